/*
 * Runs a face liveness check as a per-frame state machine over MediaPipe normalized face
 * landmarks. Each frame goes to processLandmarksSafely, which picks a check method based on
 * verificationState. The checks share consecutiveFrames, or stableStartTime in STABLE_WAIT, and
 * call moveToNextState once their condition has held long enough. Every run begins with face
 * alignment and then walks verificationSequence step by step until VERIFICATION_COMPLETE. Prompts,
 * results and a 0–1 progress value are reported only through LivenessListener. reset() is the only
 * place verificationSequence is assigned, so it must run before the alignment step finishes.
 */
package com.brideria.cloud.mpfacedetect;

import android.util.Log;

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 人脸活体检测
 */
public class FaceLivenessHelper {
    private static final String TAG = "FaceLivenessHelper";

    // 人脸关键点索引常量
    private static final List<Integer> LEFT_EYE_INDICES = Arrays.asList(
            159, 145, 33, 133, 159, 145, 33, 133);
    /**
     * calculateEAR reads positions 0–1 of each eye list as the vertical pair and positions 2–3 as
     * the horizontal pair.
     */
    private static final List<Integer> RIGHT_EYE_INDICES = Arrays.asList(
            386, 374, 362, 263, 386, 374, 362, 263);
    /**
     * Positions 0–1 are the outer lip centres used by checkMouthOpen, 2–3 are the mouth corners
     * that both mouth checks use as the width, and 4–5 are the inner lip points used by
     * checkMouthClose.
     */
    private static final List<Integer> MOUTH_INDICES =
            Arrays.asList(0, 17, 61, 291, 13, 14);

    /**
     * Read by position: 0 is the nose point, 1 and 2 are the cheek points that give face width and
     * tilt, and 3 and 4 are the top point and chin that give face height and the vertical bounds.
     */
    private static final List<Integer> FACE_POSE_INDICES = Arrays.asList(1, 58, 288, 10, 152);

    // 配置类，集中管理所有可调参数
    public static class LivenessConfig {
        // 阈值配置
        public float earThreshold = 0.1f;           // 闭眼判定阈值
        /**
         * Compared with the lip gap divided by the mouth width; for example, a gap of 0.06 over a
         * width of 0.1 gives 0.6, which passes.
         */
        public float mouthOpenThreshold = 0.5f;      // 张嘴判定阈值
        /**
         * Compared with the inner-lip gap over the mouth width; the frame counts as closed when
         * the ratio is at or below this value.
         */
        public float mouthCloseThreshold = 0.1f;     // 闭嘴判定阈值
        /**
         * A turn passes when the shorter nose-to-cheek horizontal distance divided by the longer
         * one falls below this value, so a smaller value demands a stronger turn.
         */
        public float headTurnThreshold = 0.6f;       // 摇头判定阈值
        /**
         * isFront passes when the same shorter-over-longer ratio is above this value; a ratio of 1
         * means the nose sits midway between the cheek points.
         */
        public float faceCenterRatio = 0.6f;         // 面部中心判定阈值
        /**
         * Size limits are fractions of the frame because landmark coordinates are normalized, and
         * isSizeAppropriate accepts a face if either its width or its height lies inside its own
         * range.
         */
        public float minFaceWithSize = 0.2f;         // 最小面部宽度
        public float maxFaceWithSize = 0.6f;         // 最大面部宽度
        public float minFaceHightSize = 0.2f;         // 最小面部高度
        public float maxFaceHightSize = 0.6f;         // 最大面部高度
        /**
         * Upper bound on the cheek height difference divided by their horizontal gap; for example,
         * 0.02 / 0.3 ≈ 0.067 is accepted.
         */
        public float maxTiltRatio = 0.1f;            // 最大侧倾比例

        // 区域配置
        public float centerRegionVerticalThreshold = 0.25f;    // 上下边距
        public float centerRegionHorizontalThreshold = 0.35f;  // 左右边距

        // 时间配置
        public int requiredConsecutiveFrames = 5;    // 连续动作所需的帧数
        /**
         * The face must stay acceptable for this long, counted from entering STABLE_WAIT or from
         * the last failed gate, before canSaveImage fires.
         */
        public long stableDuration = 1000;           // 稳定状态持续时间(ms)
        public long actionTimeout = 5000;            // 动作超时时间(ms)

        // 是否使用前置摄像头
        public boolean useFrontCamera = true;

        // 是否随机活体检测动作
        public boolean randomizeVerification = true;
    }

    // 检测状态枚举
    public enum VerificationState {
        WAITING_FOR_FACE,
        WAITING_FOR_BLINK,
        WAITING_FOR_MOUTH_OPEN,
        WAITING_FOR_MOUTH_CLOSE,
        WAITING_FOR_TURN_LEFT,
        WAITING_FOR_TURN_RIGHT,
        WAITING_FOR_CENTER,
        STABLE_WAIT,
        /**
         * processLandmarks has no branch for this state, so frames are ignored after completion
         * until reset() sets the state back to WAITING_FOR_FACE.
         */
        VERIFICATION_COMPLETE
    }

    // 回调接口
    public interface LivenessListener {
        /**
         * Called with the current state and a prompt text, often on every frame while a check
         * keeps failing, not only when the state changes.
         */
        void onStatusChanged(VerificationState state, String message);

        void onVerificationComplete();

        void onVerificationFailed(String reason);

        /**
         * Receives fixed milestone values between 0 and 1 rather than a measured amount, such as
         * 0.2 after reset, 0.5 once alignment passes and 1.0 on completion.
         */
        void onDetectProgress(float progress);

        /**
         * Sent just before the helper resets itself, after the face has been missing for more than
         * five frames in a row.
         */
        void onResetFaceLiveness();

        /**
         * Fired only from checkStability, before it leaves STABLE_WAIT, while the face is known to
         * be in region, sized and level; STABLE_WAIT appears only in the random sequence.
         */
        void canSaveImage();
    }

    // 类成员变量
    private final LivenessListener livenessListener;
    private final LivenessConfig config;
    private VerificationState verificationState;
    /**
     * Steps that run after alignment; only reset() assigns this field, so it stays null until
     * reset() has been called.
     */
    private List<VerificationState> verificationSequence;
    /**
     * Index of the next step that moveToNextState will enter; it is incremented on entry, so it
     * runs one ahead of the current step.
     */
    private int currentSequenceIndex = 0;
    /**
     * Start of the current steady period in STABLE_WAIT; set on entering that state and moved
     * forward whenever a gate check fails.
     */
    private long stableStartTime = 0;
    /**
     * Shared streak counter for the current step's condition: a miss on the action itself takes
     * one off, a failed position or size gate sets it to zero, and moveToNextState zeroes it for
     * the next step.
     */
    private int consecutiveFrames = 0;
    private long actionStartTime = 0;
    /**
     * Counts empty frames in a row; reset() leaves it alone, and only a frame with landmarks
     * clears it.
     */
    private int consecutiveEmptyFrames = 0;
    // 构造函数 - 使用默认配置
    public FaceLivenessHelper(LivenessListener listener) {
        this(listener, new LivenessConfig());
    }

    /**
     * Leaves verificationSequence unset, so reset() has to be called before the face-alignment
     * step completes.
     */
    public FaceLivenessHelper(LivenessListener listener, LivenessConfig config) {
        this.livenessListener = listener;
        this.config = config;

        verificationState = VerificationState.WAITING_FOR_FACE;
        resetVerification();
    }

    // 重置检测状态并设置随机验证序列
    public void reset() {
        Log.d("devtest0702", "reset");
        // Puts the state back to WAITING_FOR_FACE with the index and counter cleared, so every run
        // starts with the alignment check whatever sequence follows.
        resetVerification();

        // Random mode yields two steps, STABLE_WAIT and then one action; fixed mode runs six
        // actions with no STABLE_WAIT.
        if (config.randomizeVerification) {
            setupRandomVerificationSequence();
        }else{
            // Built as a new ArrayList on each reset, so a run never shares its list with an
            // earlier one.
            verificationSequence = new ArrayList<>(Arrays.asList(
                    VerificationState.WAITING_FOR_MOUTH_OPEN,
                    VerificationState.WAITING_FOR_MOUTH_CLOSE,
                    VerificationState.WAITING_FOR_TURN_LEFT,
                    VerificationState.WAITING_FOR_CENTER,
                    VerificationState.WAITING_FOR_TURN_RIGHT,
                    VerificationState.WAITING_FOR_CENTER
            ));
        }

        livenessListener.onDetectProgress(0.2f);
    }

    // 设置随机验证序列
    private void setupRandomVerificationSequence() {
        // 作为检测组的基础动作集合
        List<VerificationState> realVerificationSteps = new ArrayList<>(Arrays.asList(
                VerificationState.WAITING_FOR_MOUTH_OPEN
        ));

        // 作为检测组的基础动作集合
        List<VerificationState> realTurnLeftVerificationSteps = new ArrayList<>(Arrays.asList(

                VerificationState.WAITING_FOR_TURN_LEFT

        ));

        // 作为检测组的基础动作集合
        List<VerificationState> realTurnRightVerificationSteps = new ArrayList<>(Arrays.asList(

                VerificationState.WAITING_FOR_TURN_RIGHT

        ));

        // 创建一个大的随机步骤池
        List<List<VerificationState>> randomStepBucket = new ArrayList<>();
        // Each group is a single-action ArrayList built anew on every call; the list must be
        // resizable for the add(0, …) below, which an Arrays.asList view would reject.
        randomStepBucket.add(realVerificationSteps);
        randomStepBucket.add(realTurnLeftVerificationSteps);
        randomStepBucket.add(realTurnRightVerificationSteps);

        // 随机选取一组动作作为验证序列
        verificationSequence = randomStepBucket.get(new Random().nextInt(randomStepBucket.size()));

        // 确保在序列开始时添加初始化状态
        verificationSequence.add(0, VerificationState.STABLE_WAIT);
    }

    // 处理面部关键点 - 带异常处理
    public void processLandmarksSafely(List<NormalizedLandmark> faceLandmarks) {
        // Null or empty input counts as a missing face; the first five such frames in a row are
        // ignored, so a brief detection dropout does not restart the check.
        if (faceLandmarks == null || faceLandmarks.isEmpty()) {
            consecutiveEmptyFrames++;
            // 如果连续多帧没有检测到人脸，给出提示
            if (consecutiveEmptyFrames > 5) {
                // On the sixth empty frame in a row the listener is told and the whole check
                // restarts; because reset() does not clear consecutiveEmptyFrames, every further
                // empty frame repeats the restart until a face returns.
                consecutiveFrames = 0;
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.Common.FACE_NOT_DETECTED);
                livenessListener.onResetFaceLiveness();
                reset();
                return;
            }
            return;
        } else {
            consecutiveEmptyFrames = 0; // 重置连续空帧计数
        }

        // Any exception from the current check, including index errors from a list with too few
        // landmarks, is logged and reported through onVerificationFailed; no state is reset here,
        // so the next frame retries the same step.
        try {
            processLandmarks(faceLandmarks);
        } catch (Exception e) {
            Log.e(TAG, "Error processing landmarks", e);
            livenessListener.onVerificationFailed("处理出错: " + e.getMessage());
        }
    }

    // 处理面部关键点
    private void processLandmarks(List<NormalizedLandmark> faceLandmarks) {
        // Only the current state's check runs on each frame, and a state without a case does
        // nothing.
        switch (verificationState) {
            case WAITING_FOR_FACE:
                checkFaceAlignment(faceLandmarks);
                break;
            case WAITING_FOR_BLINK:
                checkBlink(faceLandmarks);
                break;
            case WAITING_FOR_MOUTH_OPEN:
                checkMouthOpen(faceLandmarks);
                break;
            case WAITING_FOR_MOUTH_CLOSE:
                checkMouthClose(faceLandmarks);
                break;
            case WAITING_FOR_TURN_LEFT:
                checkHeadTurn(faceLandmarks, true);
                break;
            case WAITING_FOR_TURN_RIGHT:
                checkHeadTurn(faceLandmarks, false);
                break;
            case WAITING_FOR_CENTER:
                checkFaceFront(faceLandmarks);
                break;
            case STABLE_WAIT:
                checkStability(faceLandmarks);
                break;
        }
    }

    // 状态流转方法
    private void moveToNextState() {
        // While steps remain, it enters the next one and restarts the streak; once the index
        // passes the end, it reports progress 1.0 and completion.
        if (currentSequenceIndex < verificationSequence.size()) {
            verificationState = verificationSequence.get(currentSequenceIndex++);
            consecutiveFrames = 0;
            actionStartTime = System.currentTimeMillis();

            // 根据新状态发送适当的提示信息
            String message = "请按照提示完成动作";
            switch (verificationState) {
                case WAITING_FOR_BLINK:
                    message = LivenessPrompts.Blink.INSTRUCTION;
                    break;
                case WAITING_FOR_MOUTH_OPEN:
                    message = LivenessPrompts.MouthOpen.INSTRUCTION;
                    break;
                case WAITING_FOR_MOUTH_CLOSE:
                    message = LivenessPrompts.MouthClose.INSTRUCTION;
                    break;
                case WAITING_FOR_TURN_LEFT:
                    message = LivenessPrompts.TurnLeft.INSTRUCTION;
                    break;
                case WAITING_FOR_TURN_RIGHT:
                    message = LivenessPrompts.TurnRight.INSTRUCTION;
                    break;
                case WAITING_FOR_CENTER:
                    message = LivenessPrompts.CenterHead.INSTRUCTION;
                    break;
                case STABLE_WAIT:
                    // The stability timer starts on entry, so checkStability measures
                    // stableDuration from this moment.
                    stableStartTime = System.currentTimeMillis();
                    message = LivenessPrompts.StableWait.INSTRUCTION;
                    break;
            }

            livenessListener.onStatusChanged(verificationState, message);
        } else {
            // With the two-step random sequence this branch is reached on the third call:
            // STABLE_WAIT first, then the action, then completion.
            livenessListener.onDetectProgress(1.0f);
            verificationState = VerificationState.VERIFICATION_COMPLETE;
            livenessListener.onVerificationComplete();
        }
    }

    // 检查脸部是否应该在正面且摆正方向
    private void checkFaceAlignment(List<NormalizedLandmark> faceLandmarks) {
        // All four conditions are evaluated on every frame, even when an earlier one fails,
        // because each result feeds the choice of prompt below.
        try {
            Boolean faceIsFront = isFront(faceLandmarks);
            boolean faceIsRegion = isInRegion(faceLandmarks);
            boolean faceSizeFit = isSizeAppropriate(faceLandmarks);
            boolean faceIsNotTilted = isNotTilted(faceLandmarks);

            // 如果人脸既不在区域内也不合适大小，优先提示调整大小/位置
            if (!faceIsRegion && !faceSizeFit) {
                // When both region and size fail, the size prompt wins and the streak restarts
                // from zero. The prompt is never empty here, because a failing size means width
                // and height are both out of range.
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.1f);
            } else if (faceIsRegion && faceSizeFit && faceIsNotTilted && faceIsFront) {
                // Ten good frames in a row are needed here, a fixed count that does not use
                // config.requiredConsecutiveFrames.
                consecutiveFrames++;
                if (consecutiveFrames >= 10) {
                    // moveToNextState has already announced the first sequence step by the time
                    // progress 0.5 is reported.
                    moveToNextState();
                    livenessListener.onDetectProgress(0.5f);
                }
            } else {
                // 逐步减少连续帧计数，而不是立即清零
                consecutiveFrames = Math.max(0, consecutiveFrames - 1);
                // A partial failure costs one frame from the streak; for example, 9 drops to 8, so
                // two more good frames reach 10. One prompt is chosen in the order region, size,
                // then facing or tilt, which share the same message.
                String message = "";
                if (!faceIsRegion) {
                    message = LivenessPrompts.Common.MOVE_FACE_IN_SCREEN;
                } else if (!faceSizeFit) {
                    message = getSizeAppropriateTips(faceLandmarks);
                } else if (!faceIsFront) {
                    message = LivenessPrompts.FaceAlignment.NOT_CENTERED;
                } else if (!faceIsNotTilted) {
                    message = LivenessPrompts.FaceAlignment.NOT_CENTERED;
                } else {
                    message = LivenessPrompts.FaceAlignment.NOT_CENTERED;
                }
                livenessListener.onStatusChanged(
                        verificationState,
                        message);
                livenessListener.onDetectProgress(0.15f);
            }
        } catch (Exception e) {
            // A failure inside this check, such as too few landmarks, clears the streak here and
            // does not reach processLandmarksSafely.
            Log.e(TAG, "Error in checkFaceAlignment", e);
            consecutiveFrames = 0;
        }
    }

    /**
     * Measures how centred the nose is between the two cheek points as the shorter horizontal
     * distance over the longer. Distances 0.10 and 0.08 give 0.8, above the default 0.6, so the
     * face counts as frontal; 0.10 and 0.05 give 0.5 and fail. If both distances are zero, the
     * ratio is NaN and the comparison returns false.
     */
    private Boolean isFront(List<NormalizedLandmark> faceLandmarks) {
        // 鼻子、左右脸颊的索引
        int noseIndex = FACE_POSE_INDICES.get(0);
        int leftCheekIndex = FACE_POSE_INDICES.get(1);
        int rightCheekIndex = FACE_POSE_INDICES.get(2);

        NormalizedLandmark nose = faceLandmarks.get(noseIndex);
        NormalizedLandmark leftCheek = faceLandmarks.get(leftCheekIndex);
        NormalizedLandmark rightCheek = faceLandmarks.get(rightCheekIndex);

        // 如果不是前置摄像头，需要对调左右
        if (!config.useFrontCamera) {
            // 对调左右脸颊位置
            NormalizedLandmark temp = leftCheek;
            leftCheek = rightCheek;
            rightCheek = temp;
        }

        // 计算鼻子到左右脸颊的水平距离
        float leftDistance = Math.abs(nose.x() - leftCheek.x());
        float rightDistance = Math.abs(nose.x() - rightCheek.x());

        // 计算比例，越接近1说明鼻子越接近中心
        float centerRatio = Math.min(leftDistance, rightDistance) /
                Math.max(leftDistance, rightDistance);

        return centerRatio > config.faceCenterRatio;
    }

    /**
     * Requires a margin of 0.1 of the frame on every side: the x of point 58 above 0.1, the x of
     * point 288 below 0.9, the y of the top point above 0.1 and the y of the chin below 0.9.
     */
    public boolean isInRegion(List<NormalizedLandmark> faceLandmarks) {
        try {
            // 获取关键面部点
            NormalizedLandmark rightCheek = faceLandmarks.get(FACE_POSE_INDICES.get(1));
            NormalizedLandmark leftCheek = faceLandmarks.get(FACE_POSE_INDICES.get(2));
            NormalizedLandmark top = faceLandmarks.get(FACE_POSE_INDICES.get(3));
            NormalizedLandmark bottom = faceLandmarks.get(FACE_POSE_INDICES.get(4));

            // 检查面部是否在可见区域内
            return rightCheek.x() > 0.1 &&
                    leftCheek.x() < 0.9 &&
                    top.y() > 0.1 &&
                    bottom.y() < 0.9;
        } catch (Exception e) {
            // Any lookup failure, such as a short landmark list, makes the face count as out of
            // region.
            Log.e(TAG, "Error in isInCenterRegion", e);
            return false;
        }
    }

    // 检查人脸是否有侧倾
    private Boolean isNotTilted(List<NormalizedLandmark> faceLandmarks) {
        // 左右脸颊索引
        int leftCheekIndex = FACE_POSE_INDICES.get(1);
        int rightCheekIndex = FACE_POSE_INDICES.get(2);

        NormalizedLandmark leftCheek = faceLandmarks.get(leftCheekIndex);
        NormalizedLandmark rightCheek = faceLandmarks.get(rightCheekIndex);

        // 如果不是前置摄像头，需要对调左右
        if (!config.useFrontCamera) {
            // 对调左右脸颊位置
            NormalizedLandmark temp = leftCheek;
            leftCheek = rightCheek;
            rightCheek = temp;
        }

        // Tilt is the cheek height difference over their horizontal gap; for example, |0.42 −
        // 0.40| / 0.30 ≈ 0.067 is under the default 0.1. A zero gap gives infinity or NaN, and
        // both fail the comparison.
        float rightCheekY = rightCheek.y();
        float leftCheekY = leftCheek.y();
        float xDistance = Math.abs(leftCheek.x() - rightCheek.x());

        // 计算侧倾角度
        float tiltRatio = Math.abs(leftCheekY - rightCheekY) / xDistance;

        return tiltRatio < config.maxTiltRatio;

    }

    // 检查面部大小是否合适
    private Boolean isSizeAppropriate(List<NormalizedLandmark> faceLandmarks) {
        // 计算面部宽度 - 使用左右脸颊距离
        NormalizedLandmark leftCheek = faceLandmarks.get(FACE_POSE_INDICES.get(1));
        NormalizedLandmark rightCheek = faceLandmarks.get(FACE_POSE_INDICES.get(2));
        NormalizedLandmark forHead = faceLandmarks.get(FACE_POSE_INDICES.get(3));
        NormalizedLandmark chin = faceLandmarks.get(FACE_POSE_INDICES.get(4));

        // 计算脸部水平距离
        float faceWidth = distance(leftCheek, rightCheek);
        // Width is the straight-line distance between the two cheek points and height is the
        // distance from the top point to the chin, both in normalized units.
        float faceHight = distance(chin, forHead);

        // 判断是否在适当范围内
        boolean widthSizeFit = faceWidth >= config.minFaceWithSize && faceWidth <= config.maxFaceWithSize;
        boolean hightSizeFit = faceHight >= config.minFaceHightSize && faceHight <= config.maxFaceHightSize;

        // Either dimension in range is enough; for example, width 0.15 with height 0.3 passes on
        // height alone, and the face fails only when both are outside their ranges.
        if(widthSizeFit || hightSizeFit){
            return true;
        }else{
            return false;
        }
    }

    // 获取面部大小调整的提示信息
    private String getSizeAppropriateTips(List<NormalizedLandmark> faceLandmarks) {
        // 计算面部宽度 - 使用左右脸颊距离
        NormalizedLandmark leftCheek = faceLandmarks.get(FACE_POSE_INDICES.get(1));
        NormalizedLandmark rightCheek = faceLandmarks.get(FACE_POSE_INDICES.get(2));
        NormalizedLandmark forHead = faceLandmarks.get(FACE_POSE_INDICES.get(3));
        NormalizedLandmark chin = faceLandmarks.get(FACE_POSE_INDICES.get(4));

        // 计算脸部水平距离
        float faceWidth = distance(leftCheek, rightCheek);
        float faceHight = distance(chin, forHead);

        // Stays empty when neither dimension is below its minimum or above its maximum.
        String tips = "";
        if (faceWidth < config.minFaceWithSize || faceHight < config.minFaceHightSize) {
            tips = LivenessPrompts.FaceAlignment.MOVE_CLOSER;
        }

        // Checked second, so it overrides MOVE_CLOSER; for example, width 0.15 (too narrow) with
        // height 0.7 (too tall) yields MOVE_FARTHER.
        if (faceWidth > config.maxFaceWithSize || faceHight > config.maxFaceHightSize) {
            tips = LivenessPrompts.FaceAlignment.MOVE_FARTHER;
        }

        return tips;
    }

    // 使用EAR算法进行眨眼检测
    private void checkBlink(List<NormalizedLandmark> faceLandmarks) {
        try {
            float leftEAR = calculateEAR(faceLandmarks, LEFT_EYE_INDICES);
            float rightEAR = calculateEAR(faceLandmarks, RIGHT_EYE_INDICES);
            // Both eyes are averaged; for example, EARs of 0.05 and 0.12 average 0.085, which is
            // under the default 0.1.
            float avgEAR = (leftEAR + rightEAR) / 2.0f;

            if (avgEAR < config.earThreshold) {
                consecutiveFrames++;

                // Two closed-eye frames are enough here, a fixed count that does not use
                // config.requiredConsecutiveFrames.
                if (consecutiveFrames >= 2) {
                    moveToNextState();
                }
            } else {
                consecutiveFrames = Math.max(0, consecutiveFrames - 1); // 逐渐减少而不是清零
                livenessListener.onStatusChanged(
                        verificationState,
                        LivenessPrompts.Blink.INSTRUCTION);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in checkBlink", e);
            consecutiveFrames = 0;
        }
    }

    // 计算眼睛纵横比（EAR）
    private float calculateEAR(List<NormalizedLandmark> faceLandmarks, List<Integer> indices) {
        try {
            // 垂直距离
            NormalizedLandmark p1 = faceLandmarks.get(indices.get(0));
            NormalizedLandmark p2 = faceLandmarks.get(indices.get(1));

            // 水平距离
            NormalizedLandmark p4 = faceLandmarks.get(indices.get(2));
            NormalizedLandmark p3 = faceLandmarks.get(indices.get(3));

            // 避免除零错误
            float vertical = distance(p1, p2);
            // The eye width is floored at 0.001 so a degenerate width cannot divide by zero; for
            // example, a gap of 0.004 over a width of 0.05 gives 0.08.
            float horizontal = Math.max(distance(p4, p3), 0.001f);

            return vertical / horizontal;
        } catch (Exception e) {
            Log.e(TAG, "Error calculating EAR", e);
            return 1.0f; // 返回一个默认值，不易触发检测
        }
    }

    // 检测张嘴动作
    private void checkMouthOpen(List<NormalizedLandmark> faceLandmarks) {
        try {
            // 基本检查 - 脸部在中心区域
            Boolean faceInRegion = isInRegion(faceLandmarks);
            // Gates run in this order: region and size together, region, size, frontal, tilt. The
            // first failure sends its prompt, zeroes the streak, reports 0.6 and skips the mouth
            // measurement for this frame.
            Boolean isSizeFit = isSizeAppropriate(faceLandmarks);

            // 如果人脸既不在区域内也不合适大小，优先提示调整大小
            if (!faceInRegion && !isSizeFit) {
                String message = getSizeAppropriateTips(faceLandmarks);
                livenessListener.onStatusChanged(verificationState, message);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!faceInRegion) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.Common.MOVE_FACE_IN_SCREEN);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!isSizeFit) {
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!isFront(faceLandmarks)) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!isNotTilted(faceLandmarks)) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            }

            // 实际嘴巴开合度检测
            // 获取上下嘴唇关键点
            NormalizedLandmark upperLipCenter = faceLandmarks.get(MOUTH_INDICES.get(0)); // 上唇中心
            NormalizedLandmark lowerLipCenter = faceLandmarks.get(MOUTH_INDICES.get(1)); // 下唇中心

            // 获取嘴巴水平参考点 (左右嘴角)
            NormalizedLandmark leftMouthCorner = faceLandmarks.get(MOUTH_INDICES.get(2));
            NormalizedLandmark rightMouthCorner = faceLandmarks.get(MOUTH_INDICES.get(3));

            // 计算嘴巴垂直开合距离
            float verticalDistance = distance(upperLipCenter, lowerLipCenter);

            // 计算嘴巴水平距离作为参考
            float horizontalDistance = distance(leftMouthCorner, rightMouthCorner);

            // 计算开合比例 (垂直距离与水平距离的比值)
            float openRatio = verticalDistance / horizontalDistance;

            // 设置状态提示
            livenessListener.onDetectProgress(0.8f);

            // 判断是否打开足够的程度
            if (openRatio > config.mouthOpenThreshold) {
                // Needs config.requiredConsecutiveFrames open frames, 5 by default; for example, a
                // ratio of 0.06 / 0.1 = 0.6 exceeds 0.5 and counts.
                consecutiveFrames++;
                if (consecutiveFrames >= config.requiredConsecutiveFrames) {
                    moveToNextState();
                }
            } else {
                // A closed frame takes one off the streak, so a brief dip does not restart the
                // count.
                consecutiveFrames = Math.max(0, consecutiveFrames - 1);
                livenessListener.onStatusChanged(
                        verificationState,
                        LivenessPrompts.MouthOpen.INSTRUCTION);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in checkMouthOpen", e);
            // Unlike a failed gate, an exception only takes one off the streak.
            consecutiveFrames = Math.max(0, consecutiveFrames - 1);
            livenessListener.onDetectProgress(0.6f);
        }
    }

    // 检测闭嘴动作
    private void checkMouthClose(List<NormalizedLandmark> faceLandmarks) {
        try {
            // 基本检查 - 脸部在中心区域
            Boolean faceInRegion = isInRegion(faceLandmarks);
            // Uses the same gates as checkMouthOpen but sends no progress updates.
            Boolean isSizeFit = isSizeAppropriate(faceLandmarks);

            // 如果人脸既不在区域内也不合适大小，优先提示调整大小
            if (!faceInRegion && !isSizeFit) {
                String message = getSizeAppropriateTips(faceLandmarks);
                livenessListener.onStatusChanged(verificationState, message);
                consecutiveFrames = 0;
                return;
            } else if (!faceInRegion) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.Common.MOVE_FACE_IN_SCREEN);
                consecutiveFrames = 0;
                return;
            } else if (!isSizeFit) {
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
                return;
            } else if (!isFront(faceLandmarks)) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
                consecutiveFrames = 0;
                return;
            } else if (!isNotTilted(faceLandmarks)) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
                consecutiveFrames = 0;
                return;
            }

            // 取内侧嘴唇关键点
            NormalizedLandmark innerUpperLip = faceLandmarks.get(MOUTH_INDICES.get(4)); // 内上唇
            NormalizedLandmark innerLowerLip = faceLandmarks.get(MOUTH_INDICES.get(5)); // 内下唇

            // 获取嘴巴水平参考点
            NormalizedLandmark leftMouthCorner = faceLandmarks.get(MOUTH_INDICES.get(2));
            NormalizedLandmark rightMouthCorner = faceLandmarks.get(MOUTH_INDICES.get(3));

            // 计算当前开合程度
            float currentDistance = distance(innerUpperLip, innerLowerLip);
            float horizontalDistance = distance(leftMouthCorner, rightMouthCorner);
            // Inner-lip gap over mouth width; for example, 0.008 / 0.1 = 0.08 is at or below the
            // default 0.1, so the frame counts as closed.
            float closeRatio = currentDistance / horizontalDistance;

            // 判断是否已经闭上嘴巴
            if (closeRatio <= config.mouthCloseThreshold) {
                consecutiveFrames++;
                if (consecutiveFrames >= config.requiredConsecutiveFrames) {
                    moveToNextState();
                }
            } else {
                consecutiveFrames = Math.max(0, consecutiveFrames - 1);
                livenessListener.onStatusChanged(
                        verificationState,
                        LivenessPrompts.MouthClose.INSTRUCTION);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in checkMouthClose", e);
            consecutiveFrames = Math.max(0, consecutiveFrames - 1);
        }
    }

    // 计算两个点之间的距离
    private float distance(NormalizedLandmark point1, NormalizedLandmark point2) {
        float dx = point1.x() - point2.x();
        float dy = point1.y() - point2.y();
        // Euclidean distance in the image plane only, ignoring z, so results are fractions of the
        // frame size.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // 摇头检测
    private void checkHeadTurn(List<NormalizedLandmark> faceLandmarks, boolean isLeft) {
        try {
            // 检查人脸位置与大小
            Boolean faceInRegion = isInRegion(faceLandmarks);
            // isFront is not checked here: with the defaults, a passing turn needs a ratio below
            // 0.6 while isFront needs one above 0.6, so both could never hold together. Region,
            // size and tilt still gate each frame.
            Boolean isSizeFit = isSizeAppropriate(faceLandmarks);



            // 如果人脸既不在区域内也不合适大小，优先提示调整大小
            if (!faceInRegion && !isSizeFit) {
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!faceInRegion) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.Common.MOVE_FACE_IN_SCREEN);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!isSizeFit) {
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            } else if (!isNotTilted(faceLandmarks)) {
                livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
                consecutiveFrames = 0;
                livenessListener.onDetectProgress(0.6f);
                return;
            }

            // 鼻子和左右脸颊索引
            int noseIndex = FACE_POSE_INDICES.get(0);
            int leftCheekIndex = FACE_POSE_INDICES.get(1);
            int rightCheekIndex = FACE_POSE_INDICES.get(2);

            NormalizedLandmark nose = faceLandmarks.get(noseIndex);
            NormalizedLandmark leftCheek = faceLandmarks.get(leftCheekIndex);
            NormalizedLandmark rightCheek = faceLandmarks.get(rightCheekIndex);

            // Left and right come straight from the landmark indices; unlike isFront and
            // isNotTilted, no swap is made for useFrontCamera.
            NormalizedLandmark actualLeftCheek = leftCheek;
            NormalizedLandmark actualRightCheek = rightCheek;

            // 计算鼻子到左右脸颊的水平距离
            float rightDistance = Math.abs(nose.x() - actualRightCheek.x());//右
            float leftDistance = Math.abs(nose.x() - actualLeftCheek.x());//左

            // 计算比例，越接近1说明鼻子越接近中心
            float turnRatio = Math.min(rightDistance, leftDistance) /
                    Math.max(rightDistance, leftDistance);

            Log.d("checkHeadTurn","actualRightCheek.x()=="+actualRightCheek.x());
            livenessListener.onDetectProgress(0.8f);
            boolean isSatisfied = false;


            // 判断转头方向及幅度
            if (isLeft) {
                // 向左转时，右侧距离应大于左侧
                isSatisfied = rightDistance > leftDistance &&
                        turnRatio < config.headTurnThreshold;
            } else {
                // 向右转时，左侧距离应大于右侧
                isSatisfied = leftDistance > rightDistance &&
                        turnRatio < config.headTurnThreshold;
            }

            // Example for a left turn: distances of 0.12 to the right point and 0.05 to the left
            // point give a ratio of about 0.42, which is below 0.6 with right greater than left,
            // so the frame counts.
            if (isSatisfied) {
                consecutiveFrames++;
                if (consecutiveFrames >= config.requiredConsecutiveFrames) {
                    moveToNextState();
                }
            } else {
                consecutiveFrames = Math.max(0, consecutiveFrames - 1);
                String message = isLeft ? LivenessPrompts.TurnLeft.INSTRUCTION : LivenessPrompts.TurnRight.INSTRUCTION;
                livenessListener.onStatusChanged(verificationState, message);
            }
        } catch (Exception e) {
            livenessListener.onDetectProgress(0.6f);
            Log.e(TAG, "Error in checkHeadTurn", e);
            consecutiveFrames = Math.max(0, consecutiveFrames - 1);
        }
    }
    // 正面检测
    private void checkFaceFront(List<NormalizedLandmark> faceLandmarks) {
        try {
            // 检查人脸位置、朝向与大小
            Boolean faceInRegion = isInRegion(faceLandmarks);
            // Used for the return to a frontal pose after a turn; all four conditions must hold
            // for config.requiredConsecutiveFrames frames.
            Boolean faceIsFront = isFront(faceLandmarks);
            Boolean isSizeFit = isSizeAppropriate(faceLandmarks);
            Boolean faceIsNotTilted = isNotTilted(faceLandmarks);

            // 如果人脸既不在区域内也不合适大小，优先提示调整大小
            if (!faceInRegion && !isSizeFit) {
                livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
                consecutiveFrames = 0;
            } else if (faceIsFront && isSizeFit && faceIsNotTilted && faceInRegion) {
                consecutiveFrames++;
                if (consecutiveFrames >= config.requiredConsecutiveFrames) {
                    moveToNextState();
                }
            } else {
                // A partial failure prompts about region first, then size, then the centre-head
                // instruction for facing or tilt.
                consecutiveFrames = Math.max(0, consecutiveFrames - 1);
                String message = "";
                if (!faceInRegion) {
                    message = LivenessPrompts.Common.MOVE_FACE_IN_SCREEN;
                } else if (!isSizeFit) {
                    message = getSizeAppropriateTips(faceLandmarks);
                } else {
                    message = LivenessPrompts.CenterHead.INSTRUCTION;
                }
                livenessListener.onStatusChanged(verificationState, message);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in checkFaceFront", e);
            consecutiveFrames = Math.max(0, consecutiveFrames - 1);
        }
    }

    // 重置检测
    private void resetVerification() {
        // Leaves verificationSequence, consecutiveEmptyFrames and stableStartTime untouched;
        // reset() rebuilds the sequence afterwards.
        verificationState = VerificationState.WAITING_FOR_FACE;
        currentSequenceIndex = 0;
        consecutiveFrames = 0;
        actionStartTime = System.currentTimeMillis();
    }

    // 稳定性检查
    private void checkStability(List<NormalizedLandmark> faceLandmarks) {
        // Runs outside a try block, so an exception here reaches the catch in
        // processLandmarksSafely and is reported as a failure.
        Boolean faceInRegion = isInRegion(faceLandmarks);
        Boolean isSizeFit = isSizeAppropriate(faceLandmarks);

        // 如果人脸既不在区域内也不合适大小，优先提示调整大小
        if (!faceInRegion && !isSizeFit) {
            livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
            // Every failed gate restarts the timer, so stableDuration must pass with the face in
            // region, sized and level without a break.
            stableStartTime = System.currentTimeMillis();
            return;
        } else if (!faceInRegion) {
            livenessListener.onStatusChanged(verificationState, LivenessPrompts.Common.MOVE_FACE_IN_SCREEN);
            stableStartTime = System.currentTimeMillis();
            livenessListener.onDetectProgress(0.4f);
            return;
        } else if (!isSizeFit) {
            livenessListener.onStatusChanged(verificationState, getSizeAppropriateTips(faceLandmarks));
            stableStartTime = System.currentTimeMillis();
            livenessListener.onDetectProgress(0.4f);
            return;
        } else if (!isNotTilted(faceLandmarks)) {
            livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
            stableStartTime = System.currentTimeMillis();
            livenessListener.onDetectProgress(0.4f);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // With the default 1000 ms, a face that enters STABLE_WAIT at time t and stays acceptable
        // passes on the first frame at or after t + 1000.
        if (currentTime - stableStartTime >= config.stableDuration) {
            // canSaveImage fires while the state is still STABLE_WAIT, before moveToNextState
            // announces the action step.
            livenessListener.canSaveImage();
            moveToNextState();
            livenessListener.onDetectProgress(0.6f);
        } else {
            // Until the duration passes, every acceptable frame resends the alignment prompt.
            livenessListener.onStatusChanged(verificationState, LivenessPrompts.FaceAlignment.NOT_CENTERED);
            livenessListener.onDetectProgress(0.5f);
        }
    }


}

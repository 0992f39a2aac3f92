/*
 * Feeds synthetic face landmarks to the liveness helper frame by frame, and records every prompt,
 * progress value, completion and reset the helper reports through its listener. A fixed-order
 * config makes the sequence predictable: first alignment, then mouth open, mouth close, turn left,
 * centre, turn right, centre. Each stage is passed by repeating the same landmark list a number of
 * times. The second test covers the alignment rejections and what counts as losing the face.
 */
package com.brideria.cloud.mpfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessHelperTest {

    private final List<String> messages = new ArrayList<>();
    private final List<Float> progress = new ArrayList<>();
    /**
     * Index 0 counts onVerificationComplete calls and index 1 counts onResetFaceLiveness calls.
     */
    private final int[] completedAndReset = new int[2];

    private final FaceLivenessHelper.LivenessListener listener = new FaceLivenessHelper.LivenessListener() {
        @Override public void onStatusChanged(FaceLivenessHelper.VerificationState state, String message) { messages.add(message); }
        @Override public void onVerificationComplete() { completedAndReset[0]++; }
        @Override public void onVerificationFailed(String reason) { messages.add(reason); }
        @Override public void onDetectProgress(float value) { progress.add(value); }
        @Override public void onResetFaceLiveness() { completedAndReset[1]++; }
        @Override public void canSaveImage() { }
    };

    /**
     * Turning off randomisation fixes the action order that the assertions depend on. reset() is
     * called before the first frame.
     */
    private FaceLivenessHelper fixedOrderHelper() {
        FaceLivenessHelper.LivenessConfig config = new FaceLivenessHelper.LivenessConfig();
        config.randomizeVerification = false;
        FaceLivenessHelper helper = new FaceLivenessHelper(listener, config);
        helper.reset();
        return helper;
    }

    /** A face with its nose at noseX, the given width and height, and lips apart by the given gaps. */
    private static List<NormalizedLandmark> face(float noseX, float width, float height, float outerGap, float innerGap) {
        // All 478 points start at the centre (0.5, 0.5), and only the indices the helper reads are
        // moved: 1 for the nose, 58 and 288 for width, 10 and 152 for height, 61 and 291 for mouth
        // corners, 0 and 17 for the outer gap, 13 and 14 for the inner gap.
        List<NormalizedLandmark> points = new ArrayList<>();
        for (int i = 0; i < 478; i++) {
            points.add(NormalizedLandmark.create(0.5f, 0.5f, 0f));
        }
        points.set(1, NormalizedLandmark.create(noseX, 0.5f, 0f));
        points.set(58, NormalizedLandmark.create(0.5f - width / 2, 0.5f, 0f));
        points.set(288, NormalizedLandmark.create(0.5f + width / 2, 0.5f, 0f));
        points.set(10, NormalizedLandmark.create(0.5f, 0.5f - height / 2, 0f));
        points.set(152, NormalizedLandmark.create(0.5f, 0.5f + height / 2, 0f));
        points.set(61, NormalizedLandmark.create(0.45f, 0.6f, 0f));
        points.set(291, NormalizedLandmark.create(0.55f, 0.6f, 0f));
        points.set(0, NormalizedLandmark.create(0.5f, 0.6f - outerGap / 2, 0f));
        points.set(17, NormalizedLandmark.create(0.5f, 0.6f + outerGap / 2, 0f));
        points.set(13, NormalizedLandmark.create(0.5f, 0.6f - innerGap / 2, 0f));
        points.set(14, NormalizedLandmark.create(0.5f, 0.6f + innerGap / 2, 0f));
        return points;
    }

    /**
     * Sends the same landmarks count times, as that many consecutive camera frames.
     */
    private static void frames(FaceLivenessHelper helper, int count, List<NormalizedLandmark> landmarks) {
        for (int i = 0; i < count; i++) {
            helper.processLandmarksSafely(landmarks);
        }
    }

    @Test
    public void fixedStepsPassAlignmentThenEachActionToCompletion() {
        FaceLivenessHelper helper = fixedOrderHelper();
        List<NormalizedLandmark> centred = face(0.5f, 0.3f, 0.4f, 0.01f, 0.003f);
        // Ten centred frames with a closed mouth complete alignment. Progress stands at 0.5 and
        // the next prompt is the mouth-open instruction.
        frames(helper, 10, centred);
        assertEquals(0.5f, progress.get(progress.size() - 1), 0f);
        assertEquals(LivenessPrompts.MouthOpen.INSTRUCTION, messages.get(messages.size() - 1));

        // Outer and inner gaps of 0.08 and 0.06 count as open, against 0.01 and 0.003 for the
        // closed face used everywhere else.
        frames(helper, 5, face(0.5f, 0.3f, 0.4f, 0.08f, 0.06f));
        assertEquals(LivenessPrompts.MouthClose.INSTRUCTION, messages.get(messages.size() - 1));
        frames(helper, 5, centred);
        assertEquals(LivenessPrompts.TurnLeft.INSTRUCTION, messages.get(messages.size() - 1));
        // Moving the nose to 0.4 counts as the left turn, and 0.6 counts as the right turn below.
        frames(helper, 5, face(0.4f, 0.3f, 0.4f, 0.01f, 0.003f));
        assertEquals(LivenessPrompts.CenterHead.INSTRUCTION, messages.get(messages.size() - 1));
        frames(helper, 5, centred);
        assertEquals(LivenessPrompts.TurnRight.INSTRUCTION, messages.get(messages.size() - 1));
        frames(helper, 5, face(0.6f, 0.3f, 0.4f, 0.01f, 0.003f));
        // The right turn on its own does not complete verification. Completion comes only after
        // the face returns to centre, and progress then ends at exactly 1.0.
        assertEquals(0, completedAndReset[0]);
        frames(helper, 5, centred);
        assertEquals(1, completedAndReset[0]);
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void alignmentRulesForTurnedSmallLargeOutsideAndMissingFaces() {
        FaceLivenessHelper helper = fixedOrderHelper();
        // Twelve frames with the nose at 0.4 never pass alignment. Every prompt is NOT_CENTERED
        // and progress stays at 0.15.
        frames(helper, 12, face(0.4f, 0.3f, 0.4f, 0.01f, 0.003f));
        assertTrue(messages.stream().allMatch(LivenessPrompts.FaceAlignment.NOT_CENTERED::equals));
        assertEquals(0.15f, progress.get(progress.size() - 1), 0f);

        // A face 0.1 wide and high is too small. Faces of 0.66 and 0.9 are both too large, and
        // progress drops to 0.1.
        helper.processLandmarksSafely(face(0.5f, 0.1f, 0.1f, 0.01f, 0.003f));
        assertEquals(LivenessPrompts.FaceAlignment.MOVE_CLOSER, messages.get(messages.size() - 1));
        helper.processLandmarksSafely(face(0.5f, 0.66f, 0.66f, 0.01f, 0.003f));
        assertEquals(LivenessPrompts.FaceAlignment.MOVE_FARTHER, messages.get(messages.size() - 1));
        helper.processLandmarksSafely(face(0.5f, 0.9f, 0.9f, 0.01f, 0.003f));
        assertEquals(LivenessPrompts.FaceAlignment.MOVE_FARTHER, messages.get(messages.size() - 1));
        assertEquals(0.1f, progress.get(progress.size() - 1), 0f);

        // Five frames with an empty landmark list cause no reset. A null list does reset, with the
        // face-not-detected prompt and progress 0.2.
        frames(helper, 5, Collections.emptyList());
        assertEquals(0, completedAndReset[1]);
        helper.processLandmarksSafely(null);
        assertEquals(LivenessPrompts.Common.FACE_NOT_DETECTED, messages.get(messages.size() - 1));
        assertEquals(1, completedAndReset[1]);
        assertEquals(0.2f, progress.get(progress.size() - 1), 0f);
    }
}

/*
 * Groups the liveness check's on-screen prompt texts as string constants, one nested class per
 * step. There are shared messages for when no face is found or it is outside the frame, and hints
 * for facing the screen and for distance. Then come single instructions for blinking, opening and
 * closing the mouth, turning left and right, centering the head and holding still. The private
 * constructor keeps the outer class from being instantiated.
 */
package com.brideria.cloud.mpfacedetect;

/**
 * 活体检测提示语
 */
public final class LivenessPrompts {

    private LivenessPrompts() {
    }

    public static final class Common {
        public static final String FACE_NOT_DETECTED = "未检测到人脸";
        public static final String MOVE_FACE_IN_SCREEN = "请将人脸移入框内";
    }

    public static final class FaceAlignment {
        public static final String NOT_CENTERED = "请正对屏幕";
        public static final String MOVE_CLOSER = "请靠近一点";
        public static final String MOVE_FARTHER = "请离远一点";
    }

    public static final class Blink {
        public static final String INSTRUCTION = "请眨眨眼";
    }

    public static final class MouthOpen {
        public static final String INSTRUCTION = "请张嘴";
    }

    public static final class MouthClose {
        public static final String INSTRUCTION = "请闭嘴";
    }

    public static final class TurnLeft {
        public static final String INSTRUCTION = "请向左转头";
    }

    public static final class TurnRight {
        public static final String INSTRUCTION = "请向右转头";
    }

    public static final class CenterHead {
        public static final String INSTRUCTION = "请回正头部";
    }

    public static final class StableWait {
        public static final String INSTRUCTION = "请保持不动";
    }
}

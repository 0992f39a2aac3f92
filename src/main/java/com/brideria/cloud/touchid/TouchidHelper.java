/*
 * Holds one shared integer state, one of the three constants, that callers set and read back
 * through a single lazily created instance; it starts as STATE_IDAL.
 */
package com.brideria.cloud.touchid;

public class TouchidHelper {
    public final static int STATE_IDAL = -1;
    public final static int STATE_SUCCESS = 0;
    public final static int STATE_CANCEL = 1;
    private int currentState = STATE_IDAL;
    private static TouchidHelper mHelper = null;

    private TouchidHelper() {

    }

    /**
     * The instance is created once, under the class lock, and every later call returns that same
     * object.
     */
    public static TouchidHelper getHelper() {
        synchronized (TouchidHelper.class) {
            if (mHelper == null) {
                mHelper = new TouchidHelper();
            }
        }
        return mHelper;
    }

    public void setState(int state) {
        currentState = state;
    }

    public int getCurrentState() {
        return currentState;
    }
}

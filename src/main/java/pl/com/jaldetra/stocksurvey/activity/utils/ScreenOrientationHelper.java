/*
 * Pins an activity to its current physical orientation and later restores the orientation it had
 * requested before. getScreenOrientation turns the display rotation and the configuration
 * orientation into an ActivityInfo constant. lockScreenOrientation saves the previous request on a
 * static stack, and unlockScreenOrientation pops it. Nested pairs therefore restore in reverse
 * order. The stack is shared by all activities, and both calls are synchronized on the class.
 */
package pl.com.jaldetra.stocksurvey.activity.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import java.util.Stack;

public final class ScreenOrientationHelper {

    private static final String TAG = ScreenOrientationHelper.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final Stack<Lock> LOCK_STACK = new Stack<Lock>();

    public static class Lock {
        public final int previousOrientation;

        public Lock(int orientation) {
            this.previousOrientation = orientation;
        }
    }

    /**
     * Rotations 0 and 90 map to the plain constants and 180 and 270 map to the reverse ones. For
     * example, rotation 270 with a landscape configuration gives
     * SCREEN_ORIENTATION_REVERSE_LANDSCAPE. Any orientation other than portrait or landscape, or
     * any other rotation value, throws IllegalStateException.
     */
    public static int getScreenOrientation(Activity activity) {
        int screenOrientation;
        int phoneOrientation = activity.getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if(phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if(phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    throw new IllegalStateException(String.format("Unsupported orientation (%d) for rotation (%d)", phoneOrientation, rotation));
                }
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                if(phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if(phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    throw new IllegalStateException(String.format("Unsupported orientation (%d) for rotation (%d)", phoneOrientation, rotation));
                }
                break;
            default:
                throw new IllegalStateException(String.format("Unsupported orientation (%d) for rotation (%d)", phoneOrientation, rotation));
        }
        return screenOrientation;
    }

    /**
     * The previous request is read before being overridden so that unlock can bring it back. If
     * getScreenOrientation throws, nothing is pushed.
     */
    public synchronized static void lockScreenOrientation(Activity activity) {
        int previousOrientation = activity.getRequestedOrientation();
        int currentOrientation = getScreenOrientation(activity);
        activity.setRequestedOrientation(currentOrientation);
        Lock lock = new Lock(previousOrientation);
        LOCK_STACK.push(lock);
    }

    /**
     * Applies the most recently saved value to whichever activity is passed; with an empty stack
     * the call does nothing.
     */
    public synchronized static void unlockScreenOrientation(Activity activity) {
        if(!LOCK_STACK.isEmpty()) {
            Lock lock = LOCK_STACK.pop();
            int requestedOrientation = lock.previousOrientation;
            activity.setRequestedOrientation(requestedOrientation);
        }
    }
}

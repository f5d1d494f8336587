/*
 * Freezes an activity's screen in its current orientation and later restores the orientation it
 * requested before. getScreenOrientation turns the display rotation and the configuration
 * orientation into a fixed requested orientation. lockScreenOrientation applies that value and
 * pushes the old request onto a static stack, and unlockScreenOrientation pops the newest entry
 * and puts it back. Lock and unlock calls are meant to pair up in last-in, first-out order.
 */
package pl.com.norveno.android.libs.commons.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import java.util.Stack;

public final class ScreenOrientationHelper {
    private static final String TAG = ScreenOrientationHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Rotations 0 and 90 give the normal portrait or landscape constant, and 180 and 270 give the
     * reverse one; for example, rotation 270 with a landscape configuration gives reverse
     * landscape. A configuration orientation that is neither portrait nor landscape breaks out of
     * the switch and throws.
     */
    public static int getScreenOrientation(Activity activity) {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch(rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        throw new IllegalStateException(String.format("Unsupported orientation (%d) for rotation (%d)", currentOrientation, rotation));
    }

    /**
     * Shared by all activities, so unlock restores the newest entry whatever activity it is given.
     */
    private static final Stack<Lock> LOCK_STACK = new Stack<>();

    public static synchronized void lockScreenOrientation(Activity activity) {
        int prevOrientation = activity.getRequestedOrientation();

        int newOrientation = getScreenOrientation(activity);

        activity.setRequestedOrientation(newOrientation);

        Lock orientationLock = new Lock(prevOrientation);
        LOCK_STACK.push(orientationLock);
    }

    public static synchronized void unlockScreenOrientation(Activity activity) {
        // An unlock with no pending lock does nothing.
        if(!LOCK_STACK.isEmpty()) {
            Lock orientationLock = LOCK_STACK.pop();

            int orientation = orientationLock.previousOrientation;
            activity.setRequestedOrientation(orientation);
        }
    }

    public static class Lock {
        public final int previousOrientation;

        public Lock(int prevOrientation) {
            this.previousOrientation = prevOrientation;
        }
    }
}

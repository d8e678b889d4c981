package jalnora.SIV.appareil;

import android.app.ActivityManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's task switch where Robolectric's activity manager has none: an app's task brought to
 * the front (ActivityManager.moveTaskToFront) is noted, and Appareil then shows its screen again.
 */
@Implements(ActivityManager.class)
public class Taches extends ShadowActivityManager
{
    static volatile boolean bolDevant = false;

    @Implementation
    protected void moveTaskToFront(int taskId, int flags, Bundle options)
    {
        bolDevant = true;
    }
}

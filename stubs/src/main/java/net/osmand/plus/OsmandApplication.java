// Stand-in for the map library's OsmandApplication (the library is not rebuilt here; this is not the real thing).
// Holds the map settings. There is no route engine, voice guidance or background loading to start.
package net.osmand.plus;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

public class OsmandApplication extends Application
{
    private OsmandSettings settings = null;

    public synchronized OsmandSettings getSettings()
    {
        if (settings == null)
            settings = new OsmandSettings(this);
        return settings;
    }

    /**
     * Nothing loads in the background here, so the progress dialog is never shown.
     */
    public void checkApplicationIsBeingInitialized(Activity activity, ProgressDialog progressDialog)
    {
    }

    /**
     * The settings hold no preferred locale, so the device locale stays.
     */
    public void checkPrefferedLocale()
    {
    }

    /**
     * No voice guidance exists here; routes are set through MapActivity.followRoute.
     */
    public void Start_Navigation(Activity activity)
    {
    }

    public void closeApplication(Activity activity)
    {
        finishActivity(activity);
    }

    public void closeApplicationAnyway(Activity activity)
    {
        finishActivity(activity);
    }

    /**
     * Callers are on the UI thread or on a worker thread, so the finish goes through the UI thread.
     */
    private void finishActivity(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                activity.finish();
            }
        });
    }
}

package jalnora.SIV;

import android.app.Activity;

import net.osmand.plus.OsmandApplication;

/**
 * The application class named in the manifest. prjTaxiActivity.onCreate keeps it in
 * objGlobal.objApp.
 */
public class SIV_Application extends OsmandApplication
{
    /**
     * Starts the navigation again, so a changed map setting (voice provider) takes effect.
     */
    public void Reset_Navigation(Activity objActivity)
    {
        Start_Navigation(objActivity);
    }
}

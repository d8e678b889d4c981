// Stand-in for the map library's Version class (the library is not rebuilt here; this is not the real thing).
package net.osmand;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Version
{
    /**
     * Label and version name of the package that runs the given context, e.g. "SIV 1.0".
     */
    public static String getFullVersion(Context ctx)
    {
        String strVersion = "";
        try
        {
            PackageInfo objInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (objInfo.versionName != null)
                strVersion = objInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }
        return (ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()) + " " + strVersion).trim();
    }
}

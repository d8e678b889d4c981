// Stand-in for the map library's AccessibleAlertBuilder (the library is not rebuilt here; this is not the real thing).
// A plain AlertDialog.Builder.
package net.osmand.access;

import android.app.AlertDialog;
import android.content.Context;

public class AccessibleAlertBuilder extends AlertDialog.Builder
{
    public AccessibleAlertBuilder(Context context)
    {
        super(context);
    }
}

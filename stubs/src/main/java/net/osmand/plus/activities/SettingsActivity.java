// Stand-in for the map library's settings screen (the library is not rebuilt here; this is not the real thing).
// The screen itself is not rebuilt: it opens empty.
package net.osmand.plus.activities;

import android.app.Activity;

public class SettingsActivity extends Activity
{
}

// Stand-in for the map library's OsmandIntents (the library is not rebuilt here; this is not the real thing).
package net.osmand.plus.activities;

public class OsmandIntents
{
    public static Class<?> getSettingsActivity()
    {
        return SettingsActivity.class;
    }
}

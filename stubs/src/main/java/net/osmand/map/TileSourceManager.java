// Stand-in for the map library's TileSourceManager (the library is not rebuilt here; this is not the real thing).
// The three tile sources the app chooses between, known by name only.
package net.osmand.map;

public class TileSourceManager
{
    private static final TileSourceTemplate GOOGLE_MAP = new TileSourceTemplate("GoogleMap");
    private static final TileSourceTemplate JALNORA_OSM = new TileSourceTemplate("JalnoraOsm");
    private static final TileSourceTemplate JALNORA_OSM_BRIGHT = new TileSourceTemplate("JalnoraOsmBright");

    public static TileSourceTemplate getGoogleMapSource()
    {
        return GOOGLE_MAP;
    }

    public static TileSourceTemplate getJalnoraOsmSource()
    {
        return JALNORA_OSM;
    }

    public static TileSourceTemplate getJalnoraOsmBrightSource()
    {
        return JALNORA_OSM_BRIGHT;
    }
}

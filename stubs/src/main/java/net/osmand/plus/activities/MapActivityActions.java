// Stand-in for the map library's map actions (the library is not rebuilt here; this is not the real thing).
package net.osmand.plus.activities;

public class MapActivityActions
{
    private final MapActivity mapActivity;

    public MapActivityActions(MapActivity mapActivity)
    {
        this.mapActivity = mapActivity;
    }

    /**
     * True when a destination is set to navigate to.
     */
    public boolean checkPointToNavigate()
    {
        return mapActivity.getPointToNavigate() != null;
    }
}

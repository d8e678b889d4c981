// Stand-in for the map library's destination layer (the library is not rebuilt here; this is not the real thing).
// Keeps the destination and the points to pass that the map would mark.
package net.osmand.plus.views;

import java.util.ArrayList;
import java.util.List;

import net.osmand.osm.LatLon;

public class PointNavigationLayer
{
    private LatLon pointToNavigate = null;
    private final List<LatLon> intermediatePoints = new ArrayList<LatLon>();

    public void setPointToNavigate(LatLon pointToNavigate, List<LatLon> intermediatePoints)
    {
        this.pointToNavigate = pointToNavigate;
        this.intermediatePoints.clear();
        if (intermediatePoints != null)
            this.intermediatePoints.addAll(intermediatePoints);
    }
}

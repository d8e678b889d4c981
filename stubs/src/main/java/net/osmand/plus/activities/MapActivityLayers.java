// Stand-in for the map library's set of map layers (the library is not rebuilt here; this is not the real thing).
package net.osmand.plus.activities;

import android.widget.FrameLayout;

import net.osmand.plus.routing.RoutingHelper;
import net.osmand.plus.views.MapControlsLayer;
import net.osmand.plus.views.PointLocationLayer;
import net.osmand.plus.views.PointNavigationLayer;
import net.osmand.plus.views.RouteInfoLayer;

/**
 * Builds its four layers at construction and adds none to a map view, unlike OsmAnd, which adds
 * them in createLayers.
 */
public class MapActivityLayers
{
    private final MapControlsLayer mapControlsLayer;
    private final PointNavigationLayer navigationLayer = new PointNavigationLayer();
    private final PointLocationLayer locationLayer = new PointLocationLayer();
    private final RouteInfoLayer routeInfoLayer;

    public MapActivityLayers(FrameLayout objFrameMap, RoutingHelper routingHelper)
    {
        mapControlsLayer = new MapControlsLayer(objFrameMap);
        routeInfoLayer = new RouteInfoLayer(routingHelper);
    }

    public MapControlsLayer getMapControlsLayer()
    {
        return mapControlsLayer;
    }

    public PointNavigationLayer getNavigationLayer()
    {
        return navigationLayer;
    }

    public RouteInfoLayer getRouteInfoLayer()
    {
        return routeInfoLayer;
    }

    public PointLocationLayer getLocationLayer()
    {
        return locationLayer;
    }
}

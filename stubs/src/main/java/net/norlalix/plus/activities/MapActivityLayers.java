// Stand-in for the map library's set of map layers (the library is not rebuilt here; this is not the real thing).
package net.norlalix.plus.activities;

import android.widget.FrameLayout;

import net.norlalix.plus.routing.RoutingHelper;
import net.norlalix.plus.views.MapControlsLayer;
import net.norlalix.plus.views.PointLocationLayer;
import net.norlalix.plus.views.PointNavigationLayer;
import net.norlalix.plus.views.RouteInfoLayer;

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

// Stand-in for the map library's route layer (the library is not rebuilt here; this is not the real thing).
package net.osmand.plus.views;

import net.osmand.plus.routing.RoutingHelper;

public class RouteInfoLayer
{
    public final RoutingHelper routingHelper;

    public RouteInfoLayer(RoutingHelper routingHelper)
    {
        this.routingHelper = routingHelper;
    }
}

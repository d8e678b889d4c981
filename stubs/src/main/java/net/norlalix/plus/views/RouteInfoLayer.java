// Stand-in for the map library's route layer (the library is not rebuilt here; this is not the real thing).
package net.norlalix.plus.views;

import net.norlalix.plus.routing.RoutingHelper;

public class RouteInfoLayer
{
    public final RoutingHelper routingHelper;

    public RouteInfoLayer(RoutingHelper routingHelper)
    {
        this.routingHelper = routingHelper;
    }
}

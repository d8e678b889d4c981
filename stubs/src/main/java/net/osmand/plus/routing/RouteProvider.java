// Stand-in for the map library's RouteProvider (the library is not rebuilt here; this is not the real thing).
// Only the names of the routing services the app picks from; no route is fetched.
package net.osmand.plus.routing;

public class RouteProvider
{
    public enum RouteService
    {
        GOOGLE, JalnoraOSRM, Mapbox
    }

    /**
     * A route read from a GPX file. The app only ever passes null.
     */
    public static class GPXRouteParams
    {
    }
}

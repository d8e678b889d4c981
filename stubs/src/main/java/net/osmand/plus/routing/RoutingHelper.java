// Stand-in for the map library's RoutingHelper (the library is not rebuilt here; this is not the real thing).
// No routing engine: the route is the straight line from the current location through the
// intermediate points to the final location.
package net.osmand.plus.routing;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.osmand.osm.LatLon;

public class RoutingHelper
{
    private LatLon finalLocation = null;
    private final List<LatLon> intermediatePoints = new ArrayList<LatLon>();
    private Location currentLocation = null;
    private List<Location> currentRoute = new ArrayList<Location>();

    /**
     * Sets the destination, the points to pass and the start, and builds the route from them.
     * Without a destination or a start the route stays empty.
     */
    public synchronized void setFinalAndCurrentLocation(LatLon finalLocation, List<LatLon> intermediatePoints, Location currentLocation, RouteProvider.GPXRouteParams gpxRoute)
    {
        setPoints(finalLocation, intermediatePoints);
        this.currentLocation = currentLocation;

        List<Location> route = new ArrayList<Location>();
        if (finalLocation != null && currentLocation != null)
        {
            route.add(new Location(currentLocation));
            for (LatLon point : this.intermediatePoints)
                route.add(toLocation(point));
            route.add(toLocation(finalLocation));
        }
        currentRoute = route;
    }

    /**
     * Drops the route and keeps the given destination and points to pass (null / empty clears them).
     */
    public synchronized void clearCurrentRoute(LatLon newFinalLocation, List<?> newIntermediatePoints)
    {
        List<LatLon> points = new ArrayList<LatLon>();
        if (newIntermediatePoints != null)
        {
            for (Object point : newIntermediatePoints)
            {
                if (point instanceof LatLon)
                    points.add((LatLon) point);
            }
        }
        setPoints(newFinalLocation, points);
        currentRoute = new ArrayList<Location>();
    }

    public synchronized void setCurrentLocation(Location currentLocation, boolean returnUpdatedLocation)
    {
        this.currentLocation = currentLocation;
    }

    public synchronized List<Location> getCurrentRoute()
    {
        return currentRoute;
    }

    public synchronized LatLon getFinalLocation()
    {
        return finalLocation;
    }

    private void setPoints(LatLon finalLocation, List<LatLon> intermediatePoints)
    {
        this.finalLocation = finalLocation;
        this.intermediatePoints.clear();
        if (intermediatePoints != null)
            this.intermediatePoints.addAll(intermediatePoints);
    }

    private static Location toLocation(LatLon point)
    {
        Location location = new Location("route");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        return location;
    }
}

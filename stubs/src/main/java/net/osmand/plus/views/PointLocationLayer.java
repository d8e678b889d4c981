// Stand-in for the map library's location layer (the library is not rebuilt here; this is not the real thing).
// Keeps the last location handed to the map.
package net.osmand.plus.views;

import android.location.Location;

public class PointLocationLayer
{
    private volatile Location lastKnownLocation = null;

    public Location getLastKnownLocation()
    {
        return lastKnownLocation;
    }

    public void setLastKnownLocation(Location location)
    {
        lastKnownLocation = location;
    }
}

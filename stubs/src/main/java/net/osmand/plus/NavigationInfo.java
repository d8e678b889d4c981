// Stand-in for the map library's navigation info (the library is not rebuilt here; this is not the real thing).
// Speed of the last location handed to the map.
package net.osmand.plus;

import android.location.Location;

public class NavigationInfo
{
    private volatile float speed = 0;

    public void setLocation(Location location)
    {
        speed = (location != null && location.hasSpeed()) ? location.getSpeed() * 3.6f : 0;
    }

    /**
     * Speed in km/h (the location's speed in m/s times 3.6), 0 when the location has none.
     */
    public float getSpeed()
    {
        return speed;
    }
}

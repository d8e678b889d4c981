// Stand-in for the map library's LatLon (the library is not rebuilt here; this is not the real thing).
package net.osmand.osm;

public class LatLon
{
    private final double latitude;
    private final double longitude;

    public LatLon(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public String toString()
    {
        return "Lat " + latitude + " Lon " + longitude;
    }
}

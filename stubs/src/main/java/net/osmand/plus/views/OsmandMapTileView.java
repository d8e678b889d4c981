// Stand-in for the map library's map view (the library is not rebuilt here; this is not the real thing).
// A plain View that keeps the centre, zoom and rotation the app sets; it draws no map.
package net.osmand.plus.views;

import android.content.Context;
import android.view.View;

public class OsmandMapTileView extends View
{
    private final MapTileLayer mainLayer;
    private double latitude = 0;
    private double longitude = 0;
    private float zoom = 15;
    private float rotate = 0;

    public OsmandMapTileView(Context context)
    {
        super(context);
        mainLayer = new MapTileLayer(this);
    }

    public MapTileLayer getMainLayer()
    {
        return mainLayer;
    }

    public void setZoom(float zoom)
    {
        this.zoom = zoom;
        refreshMap();
    }

    public void setRotate(float rotate)
    {
        this.rotate = rotate;
        refreshMap();
    }

    public void setLatLon(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        refreshMap();
    }

    /**
     * Centres the map on the point and picks the largest zoom at which the spans (degrees) still
     * fit: at zoom z the world (360 degrees) is 2^z tiles of 256 pixels wide.
     */
    public void setLatLon_ZoomToSpan(double latitude, double longitude, double latSpan, double lonSpan)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        int width = getWidth() > 0 ? getWidth() : 256;
        int height = getHeight() > 0 ? getHeight() : 256;
        double span = Math.max(lonSpan / width, latSpan / height) * 256;
        if (span > 0)
            zoom = (float) Math.max(1, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        refreshMap();
    }

    public void refreshMap()
    {
        postInvalidate();
    }
}

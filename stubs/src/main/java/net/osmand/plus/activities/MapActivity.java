// Stand-in for the map library's MapActivity (the library is not rebuilt here; this is not the real thing).
// A plain Activity that owns the map views (which draw nothing), the destination and route, and
// takes the device's location updates.
package net.osmand.plus.activities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.osmand.osm.LatLon;
import net.osmand.plus.NavigationInfo;
import net.osmand.plus.routing.RouteProvider;
import net.osmand.plus.routing.RoutingHelper;
import net.osmand.plus.views.OsmandMapTileView;

public class MapActivity extends Activity implements LocationListener
{
    private static final long GPS_INTERVALLE = 1000;

    /**
     * The map frame (holding mapView), not attached: the subclass puts it in its own layout.
     */
    public FrameLayout objFrameMap;
    public OsmandMapTileView mapView;
    public OsmandMapTileView mapView_MiniMap;
    public MapActivityLayers mapLayers;
    public MapActivityLayers mapLayers_MiniMap;
    public MapActivityActions mapActions;
    public RoutingHelper routingHelper;
    public NavigationInfo navigationInfo;

    private volatile View viewContenu = null;
    private volatile long lngDerniere_GPSUpdate = 0;
    private volatile boolean bolNetwork_Arrete = false;
    private LatLon pointToNavigate = null;
    private final List<LatLon> intermediatePoints = new ArrayList<LatLon>();

    /**
     * Network fixes go to the same place as GPS fixes; a listener of their own lets them be
     * stopped alone.
     */
    private final LocationListener objNetwork_Listener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            MapActivity.this.onLocationChanged(location);
        }
    };

    /**
     * Does not set a content view: the subclass sets its own, before or after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        routingHelper = new RoutingHelper();
        navigationInfo = new NavigationInfo();

        mapView = new OsmandMapTileView(this);
        objFrameMap = new FrameLayout(this);
        objFrameMap.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapLayers = new MapActivityLayers(objFrameMap, routingHelper);

        mapView_MiniMap = new OsmandMapTileView(this);
        mapLayers_MiniMap = new MapActivityLayers(new FrameLayout(this), new RoutingHelper());

        mapActions = new MapActivityActions(this);

        // A tap on the map calls OnPress_Carte, a long press OnLongPress_Carte.
        final GestureDetector objGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                OnPress_Carte();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                OnLongPress_Carte();
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return objGesture.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocationManager objLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try
        {
            objLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVALLE, 0, this);
        }
        catch (RuntimeException ex)
        {
            Log.w("MapActivity", "GPS: " + ex);
        }
        if (!bolNetwork_Arrete)
        {
            try
            {
                objLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_INTERVALLE, 0, objNetwork_Listener);
            }
            catch (RuntimeException ex)
            {
                Log.w("MapActivity", "Network: " + ex);
            }
        }
    }

    @Override
    protected void onPause()
    {
        LocationManager objLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        objLocationManager.removeUpdates(this);
        objLocationManager.removeUpdates(objNetwork_Listener);
        super.onPause();
    }

    /**
     * Every fix of the device (GPS or network) arrives here. A subclass overriding it calls super.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        setLocation(location);
        routingHelper.setCurrentLocation(location, false);
    }

    /**
     * Stops the network location updates until the activity is created again.
     */
    public void stopNetwork_Location_Requests()
    {
        bolNetwork_Arrete = true;
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(objNetwork_Listener);
    }

    /**
     * Gives the map its current location (a device fix, or one the app makes up).
     */
    public void setLocation(Location location)
    {
        mapLayers.getLocationLayer().setLastKnownLocation(location);
        navigationInfo.setLocation(location);
        lngDerniere_GPSUpdate = System.currentTimeMillis();
    }

    /**
     * The last location given to the map, else the device's last GPS fix, else null.
     */
    public Location getLastKnownLocation()
    {
        Location location = mapLayers == null ? null : mapLayers.getLocationLayer().getLastKnownLocation();
        if (location == null)
        {
            try
            {
                location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (RuntimeException ex)
            {
                Log.w("MapActivity", "GPS: " + ex);
            }
        }
        return location;
    }

    /**
     * Time (System.currentTimeMillis) the last location reached the map, 0 before the first.
     */
    public long getDerniere_GPSUpdate()
    {
        return lngDerniere_GPSUpdate;
    }

    /**
     * Providers' state and the last location, one item a line.
     */
    public String getDerniere_GPSStatus()
    {
        LocationManager objLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        StringBuilder sb = new StringBuilder();
        sb.append("GPS actif: ").append(objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)).append("\r\n");
        sb.append("Network actif: ").append(!bolNetwork_Arrete && objLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)).append("\r\n");
        sb.append("Derniere mise a jour: ").append(lngDerniere_GPSUpdate).append("\r\n");
        Location location = getLastKnownLocation();
        if (location == null)
            sb.append("Aucune location");
        else
            sb.append("Location: ").append(location.getProvider()).append(" ").append(location.getLatitude()).append(", ").append(location.getLongitude())
                    .append(" Precision: ").append(location.getAccuracy()).append(" Vitesse: ").append(location.getSpeed()).append(" Temps: ").append(location.getTime());
        return sb.toString();
    }

    public void setMapLocation(double latitude, double longitude)
    {
        mapView.setLatLon(latitude, longitude);
    }

    /**
     * Sets the destination (index < 0) or inserts a point to pass at the index.
     */
    public void navigateToPoint(LatLon point, boolean updateRoute, int index)
    {
        if (index < 0)
            pointToNavigate = point;
        else
            intermediatePoints.add(Math.min(index, intermediatePoints.size()), point);
        mapLayers.getNavigationLayer().setPointToNavigate(pointToNavigate, intermediatePoints);
    }

    public LatLon getPointToNavigate()
    {
        return pointToNavigate;
    }

    public List<LatLon> getIntermediatePoints()
    {
        return intermediatePoints;
    }

    /**
     * The destination as a Location, or null without one.
     */
    public Location getLocationToNavigate()
    {
        LatLon point = pointToNavigate;
        if (point == null)
            return null;
        Location location = new Location("map");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        return location;
    }

    public void followRoute(ApplicationMode appMode, LatLon finalLocation, List<LatLon> intermediatePoints, Location currentLocation, RouteProvider.GPXRouteParams gpxRoute)
    {
        routingHelper.setFinalAndCurrentLocation(finalLocation, intermediatePoints, currentLocation, gpxRoute);
    }

    /**
     * Centres the map on the destination, when there is one.
     */
    public void showCurrent_Destination()
    {
        LatLon point = pointToNavigate;
        if (point != null)
            setMapLocation(point.getLatitude(), point.getLongitude());
    }

    /**
     * Clears the destination, the points to pass and the route.
     */
    public void Clear_Map()
    {
        pointToNavigate = null;
        intermediatePoints.clear();
        mapLayers.getNavigationLayer().setPointToNavigate(null, intermediatePoints);
        routingHelper.clearCurrentRoute(null, new ArrayList<LatLon>());
    }

    public MapActivityLayers getMapLayers()
    {
        return mapLayers;
    }

    public MapActivityActions getMapActions()
    {
        return mapActions;
    }

    public RoutingHelper getRoutingHelper()
    {
        return routingHelper;
    }

    /**
     * Called on a tap on the map; a subclass overrides it.
     */
    public void OnPress_Carte()
    {
    }

    /**
     * Called on a long press on the map; a subclass overrides it.
     */
    public void OnLongPress_Carte()
    {
    }

    /**
     * The view last set as content (the root of the layout for setContentView(int)).
     */
    public View getContentView()
    {
        return viewContenu;
    }

    /**
     * Returns View, not a generic type: the app passes the result where a View and an IBinder
     * overload both exist (PopupWindow.showAtLocation in prjTaxiActivity).
     */
    @Override
    public View findViewById(int id)
    {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        viewContenu = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewContenu = view;
    }
}

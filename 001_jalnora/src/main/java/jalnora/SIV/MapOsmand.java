/*
 * Adapts the IMap interface to an embedded OsmAnd map: methods forward to the OsmandApplication
 * settings, to the MapActivity views and layers, or to the routing helper, and they convert
 * IMap.Coordinate values to and from OsmAnd LatLon objects as they go. Commence_Application_Carte
 * creates the application object and setMap_Activity attaches the activity; nearly every other
 * method dereferences one of these, so both calls must come first. A GPS simulator also lives
 * here. setLocation_Depart seeds a local position, and each call to Simule_Mouvement moves it
 * along the current route by the distance covered in one second at the simulated speed, then
 * pushes the new position to the map, the routing helper and the main activity.
 */
package jalnora.SIV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.IMap;
import jalnora.SIV.Module.modTransport_Adapte;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.osmand.Version;
import net.osmand.access.AccessibleAlertBuilder;
import net.osmand.map.TileSourceManager;
import net.osmand.osm.LatLon;
import net.osmand.plus.OsmandApplication;
import net.osmand.plus.activities.ApplicationMode;
import net.osmand.plus.activities.MapActivity;
import net.osmand.plus.activities.OsmandIntents;
import net.osmand.plus.routing.RouteProvider;
import net.osmand.plus.routing.RoutingHelper;
import net.osmand.plus.views.MapTileLayer;

public class MapOsmand implements IMap {


    public Context ctx;

    /**
     * Snapshot of the route being simulated. Simule_Mouvement keeps following it when the routing
     * helper returns a route of a different size toward the same destination.
     */
    private List<Location> routeOriginel;
    /**
     * Index into routeCurrent of the next route point the simulator heads for. It is reset to 0
     * whenever a new destination is detected.
     */
    private int iterateur = 0;
    /**
     * Route size recorded on each simulation step.
     */
    private int routeSizePre = 0;
    /**
     * Timestamp given to simulated locations. It moves by the poll period on each step that has
     * not yet reached the end of the route.
     */
    public long Simulateur_Timer = 0;
    /**
     * When true, Simule_Mouvement still moves the map but stops copying the simulated position
     * into the main activity's location.
     */
    private boolean m_bolStop_GPS = false;
    /**
     * Current simulated position. setLocation_Depart creates it and Simule_Mouvement replaces it
     * on each step; the simulator needs it to be set before it can compute a distance.
     */
    private Location m_objLocation_Locale = null;
    /**
     * Simulated speed in km/h, as the conversion in Simule_Mouvement treats it.
     */
    public float fltSimulateur_Vitesse = 10;
    /**
     * Simule_Mouvement writes index 1 with the simulated position and index 2 with the destination
     * longitude. dblSimulateur_Lat uses the same layout for latitudes.
     */
    public final double[] dblSimulateur_Lon = new double[]{10,10,10};
    public final double[] dblSimulateur_Lat = new double[]{10,10,10};
    private OsmandApplication osmandApplication;
    private MapActivity mapActivity;
    /**
     * Static, so the route last read by the simulator is shared by every instance and is visible
     * outside the class.
     */
    public static List<Location> routeCurrent;
    /**
     * Destination of routeOriginel. It is compared with the routing helper's final location to
     * detect a destination change.
     */
    private IMap.Coordinate finalLocationOriginal;

    /**
     * Stored by setLocation_A_Naviguer and returned by getLocation_A_Naviguer; it is kept
     * separately from the map's own point to navigate.
     */
    private Location locationToNavigate;


    //Constructeur
    public MapOsmand(Context context) {
        ctx = context;
    }

    //Version de la cartographie
    public String getVersion() {

        // Reads the version through the main activity rather than through ctx.
        return Version.getFullVersion(objGlobal.objMain);
    }

    //Initialise la cartographie
    public void Initialise_Carte() {

        // Needs osmandApplication from Commence_Application_Carte. The dialog is handed to OsmAnd
        // to display while it finishes initializing.
        ProgressDialog dlg = new ProgressDialog(objGlobal.objMain);
        osmandApplication.checkApplicationIsBeingInitialized(objGlobal.objMain, dlg);
    }

    //Verifie si cest la premiere installation de la cartographie sur la machine
    //et indique à l'utilisateur
    public void Premiere_Installation_Application() {
        boolean bolIsOSMANDInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the null check means the package exists.
            ApplicationInfo appInfo = objGlobal.objMain.getPackageManager().getApplicationInfo("net.osmand", PackageManager.GET_META_DATA);
            if (appInfo != null) {
                bolIsOSMANDInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The notice appears only when the separate package is found; otherwise nothing is shown.
        if (bolIsOSMANDInstalled) {
            AlertDialog.Builder builder = new AccessibleAlertBuilder(objGlobal.objMain);
            builder.setMessage(R.string.osmand_net_previously_installed);
            builder.setPositiveButton(R.string.default_buttons_ok, null);
            builder.show();
        }
    }

    //Initalise les parametres de la cartographie
    public void Initialise_Parametre(boolean bolAuto_Zoom) {

        // Forces car mode, because routing and the simulator here assume a car, and Suivre_Route
        // passes CAR as well.
        if (osmandApplication.getSettings().APPLICATION_MODE.get() != ApplicationMode.CAR) {
            osmandApplication.getSettings().APPLICATION_MODE.set(ApplicationMode.CAR);
        }

        //Éléments audio (VM)
        osmandApplication.getSettings().AUDIO_STREAM_GUIDANCE.set(4);

        //Carte tourne automatiquement
        if (bolAuto_Zoom == true) {
            // A false flag leaves the existing auto zoom and rotation settings untouched rather
            // than turning them off.
            osmandApplication.getSettings().AUTO_ZOOM_MAP.set(true);
            osmandApplication.getSettings().ROTATE_MAP.set(1);
        }

        //Mode sécurisé désactivé
        osmandApplication.getSettings().SAFE_MODE.set(false);

        //Échelle non affichée
        osmandApplication.getSettings().SHOW_RULER.set(false);

        //Aligne la position sur la route
        osmandApplication.getSettings().SNAP_TO_ROAD.set(true);

        //Délai de retour automatique au suivi de la route
        osmandApplication.getSettings().AUTO_FOLLOW_ROUTE.set(5);

        //Le routage ne privilégiera pas le trajet le plus rapide
        osmandApplication.getSettings().FAST_ROUTE_MODE.set(false);

        //Service du routeur par défaut
        osmandApplication.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);

        // Persists Google tiles as the default source, matching the Google router set just above.
        // setSources_Carte can change both later.
        osmandApplication.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getGoogleMapSource().getName());

        //Permet l'accès en ligne
        osmandApplication.getSettings().MAP_ONLINE_DATA.set(true);

        //Désactive la sauvegarde de la trame gps
        osmandApplication.getSettings().SAVE_TRACK_TO_GPX.set(false);

        osmandApplication.getSettings().USE_INTERNET_TO_DOWNLOAD_TILES.set(true);

        // Only the language part of the locale is used: a locale such as fr_CA gives "fr", which
        // selects "fr-tts", and any other language falls back to "en-tts".
        String defaultLanguageCode = objGlobal.objMain.getResources().getConfiguration().locale.getLanguage();
        String provider = null;
        if(defaultLanguageCode.startsWith("fr")){
            provider = "fr-tts";
        }else{
            provider = "en-tts";
        }

        osmandApplication.getSettings().VOICE_PROVIDER.set(provider);

        // Runs after the voice provider is stored, so the locale check sees the new settings.
        osmandApplication.checkPrefferedLocale();
    }

    //Sources de la cartographie (OSM ou Google)
    public void setSources_Carte(clsEnum.eType_Cartographie eipe_Cartographie) {

        // Each case updates both the persisted tile source name and the live main layer, so the
        // change shows at once and survives a restart. An unknown value falls back to Google.
        switch (eipe_Cartographie){

            case GoogleMap:{
                osmandApplication.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getGoogleMapSource().getName());
                ((MapTileLayer)mapActivity.mapView.getMainLayer()).setMap(TileSourceManager.getGoogleMapSource());
                break;
            }
            case JalnoraOsm:{
                osmandApplication.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getJalnoraOsmSource().getName());
                ((MapTileLayer)mapActivity.mapView.getMainLayer()).setMap(TileSourceManager.getJalnoraOsmSource());
                break;
            }
            case JalnoraOsmBright:{
                osmandApplication.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getJalnoraOsmBrightSource().getName());
                ((MapTileLayer)mapActivity.mapView.getMainLayer()).setMap(TileSourceManager.getJalnoraOsmBrightSource());
                break;
            }
            default:
                osmandApplication.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getGoogleMapSource().getName());
                ((MapTileLayer)mapActivity.mapView.getMainLayer()).setMap(TileSourceManager.getGoogleMapSource());
                break;
        }
    }

    //Service du routeur de la cartographie
    public void setRouteur_Service(clsEnum.eType_Cartographie eipe_Cartographie) {

        // The router choice mirrors the tile source chosen in setSources_Carte; an unknown value
        // falls back to the Google router.
        switch (eipe_Cartographie){
            case GoogleMap:{
                osmandApplication.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);
                break;
            }
            case JalnoraOsm:{
                osmandApplication.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.JalnoraOSRM);
                break;
            }
            // JalnoraOsmBright leaves the router service as it was.
            case JalnoraOsmBright:
                break;

            default:{
                osmandApplication.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);
                break;
            }

        }
    }

    //Affichage de la destination actuelle
    public void Affiche_Destination_Actuel() {

        mapActivity.showCurrent_Destination();
    }

    //Ouvre l'interface de configuration de la cartographie
    public void Ouvrir_Parametre() {
        Intent cmp = new Intent(objGlobal.objMain, OsmandIntents.getSettingsActivity());
        objGlobal.objMain.startActivity(cmp);
    }

    //Si cest possible d'obtenir des informations sur la destination
    public Boolean isVehicule_Information() {
        // Callers should check this before getVitesse, which dereferences the same navigation info
        // without a null check.
        if (mapActivity.getNavigationInfo() == null) {
            return false;
        }else{
            return true;
        }
    }

    //Chemin des données de la cartographie
    public String Ralonge_Chemin_Complet(String strPath) {

        return osmandApplication.getSettings().extendOsmandComplete_Path(strPath);
    }

    //Chemin du journal d'exceptions de la cartographie
    public File Ralonge_Chemin_Module_Carte() {

        // Resolves the exception log path relative to the OsmAnd data directory.
        return osmandApplication.getSettings().extendOsmandPath("MAP/exception.log");
    }

    //Repertoire de stockage des données
    public void setRepertoire_Stockage_Externe(String strPath) {
        osmandApplication.getSettings().setExternalStorageDirectory(strPath);
    }

    //Arrete le GPS
    public void Arreter_GPS(boolean boolGPS) {
        // Only sets the flag that Simule_Mouvement reads; it does not stop any location provider
        // itself.
        m_bolStop_GPS = boolGPS;
    }

    //La derniere mise à jour du GPS
    public Long getDerniere_Mise_A_Jour_GPS() {
        return mapActivity.getDerniere_GPSUpdate();
    }

    //Le dernier état du GPS
    public String getDernier_Etat_GPS() {
        return mapActivity.getDerniere_GPSStatus();
    }

    //L'audio stream de la cartographie
    public int getAudio_Stream() {
        return osmandApplication.getSettings().AUDIO_STREAM_GUIDANCE.get();
    }

    public Context getContext() {
        return ctx;
    }

    public void setContext(Context context) {
        ctx = context;
    }

    //Le layer de controle
    public int getControlers_Layer_Height() {
        // Uses the main map's control layer, not the mini map's.
        return mapActivity.mapLayers.getMapControlsLayer().getDestinationHeight();
    }

    //Change le zoom de la cartographie
    public void setZoom(float zoom) {

        mapActivity.mapView.setZoom(zoom);
    }

    //Auto zoom de la cartographie
    public void Auto_Zoom(boolean bolAuto_Zoom) {
        osmandApplication.getSettings().AUTO_ZOOM_MAP.set(bolAuto_Zoom);
    }

    //Zoom de la cartographie à l'envergure
    public void setCoordonner_Zoom_A_Envergure(clsUtils.clsInfo_ZoomSpan clsInfo_Zoom) {

        // Applies the zoom and span to the mini map view, not to the main map.
        mapActivity.mapView_MiniMap.setLatLon_ZoomToSpan(clsInfo_Zoom.latitude, clsInfo_Zoom.longitude, clsInfo_Zoom.reqLatSpan, clsInfo_Zoom.reqLonSpan);
    }

    //Verifie si le point est à naviguer
    public boolean Verifie_Point_A_Naviguer() {
        return mapActivity.getMapActions().checkPointToNavigate();
    }

    //Trouve et retourne la derniere location connu
    public Location getDeniere_Location_Connue() {
        return mapActivity.getLastKnownLocation();
    }

    //Trouve et retourne le point à naviguer de la cartographie
    public IMap.Coordinate getPoint_A_Naviguer() {

        // When no point is set, the conversion returns a (0,0) coordinate instead of null. Use
        // Verifie_Point_A_Naviguer to tell whether a point really exists.
        LatLon incommingCoordinate = mapActivity.getPointToNavigate();
        IMap.Coordinate coords = convertLatLon_To_Coordinate(incommingCoordinate);

        return coords;
    }

    public Location getLocation_A_Naviguer() {
        return locationToNavigate;
    }

    public List<IMap.Coordinate> getPoints_Intermediaire() {

        List<LatLon> incomingList = mapActivity.getIntermediatePoints();

        List<Coordinate> coords = new ArrayList<Coordinate>();

        // Keeps the order of OsmAnd's intermediate points.
        for (int i = 0; i < incomingList.size(); i++) {
            coords.add(convertLatLon_To_Coordinate(incomingList.get(i)));
        }
        return coords;
    }

    //Navigue au point
    public void Naviguer_A_Point(IMap.Coordinate coordinate, boolean boolDemarrage, int iterations) {

        mapActivity.navigateToPoint(convertCoordinate_To_LatLon(coordinate), boolDemarrage, iterations);
    }

    //Definie et instancie la location de depart
    public void setLocation_Depart(Boolean refresh) {
        try {
            // Work is done only when no start exists yet or when a refresh is requested; otherwise
            // the current simulated position is kept.
            if (m_objLocation_Locale == null || refresh == true) {
                if (objGlobal.mapInterface.getDeniere_Location_Connue() == null || refresh == true) {

                    Location objActuel_Location = new Location("Simulator Provider");
                    // Picks the start position in priority order. A non-refresh call uses the
                    // map's point to navigate. A call with no current stop uses fixed fallback
                    // coordinates. Every other case, including all refresh calls, uses the current
                    // stop from modTransport_Adapte.
                    if (mapActivity.getPointToNavigate() != null && refresh == false) {
                        objActuel_Location.setLatitude(objGlobal.mapInterface.getPoint_A_Naviguer().getLatitude());
                        objActuel_Location.setLongitude(objGlobal.mapInterface.getPoint_A_Naviguer().getLongitude());
                    } else if (modTransport_Adapte.m_objInfo_Arret_En_Cours == null && !refresh) {
                        objActuel_Location.setLatitude(45);
                        objActuel_Location.setLongitude(-73);
                    } else {
                        objActuel_Location.setLatitude(modTransport_Adapte.m_objInfo_Arret_En_Cours.Latitude);
                        objActuel_Location.setLongitude(modTransport_Adapte.m_objInfo_Arret_En_Cours.Longitude);
                    }
                    // The new position is pushed to the map before the last known location is read
                    // back, so objMain.location picks up the value just set.
                    mapActivity.setLocation(objActuel_Location);
                    objGlobal.objMain.location = objGlobal.mapInterface.getDeniere_Location_Connue();

                    m_objLocation_Locale = objActuel_Location;
                } else {
                    // A real last known location exists and no refresh was asked for, so the
                    // simulator starts from it.
                    m_objLocation_Locale = objGlobal.mapInterface.getDeniere_Location_Connue();

                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, which leaves m_objLocation_Locale unchanged.
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    public void setLocation_A_Naviguer(Location loc){
        locationToNavigate = loc;
    }

    public void Suivre_Route(IMap.Coordinate coordinate, List<IMap.Coordinate> points, Location objActuel_Location) {
        List<LatLon> pointsEnvoie = new ArrayList<>();
        for(int i = 0; i < points.size(); i++){
            pointsEnvoie.add(convertCoordinate_To_LatLon(points.get(i)));
        }
        // Always routes in car mode; the final argument is passed as null.
        mapActivity.followRoute(ApplicationMode.CAR,convertCoordinate_To_LatLon( coordinate), pointsEnvoie ,objActuel_Location, null);
    }
    //Definie le point à naviguer
    public void setPoint_A_Naviguer(IMap.Coordinate coordinate, ArrayList<IMap.Coordinate> points) {

        List<LatLon> pointsEnvoie = new ArrayList<>();
        for(int i = 0; i < points.size(); i++){
            pointsEnvoie.add(convertCoordinate_To_LatLon(points.get(i)));
        }

        // Only sets the navigation layer's markers. It does not start routing, unlike
        // Suivre_Route.
        mapActivity.getMapLayers().getNavigationLayer().setPointToNavigate(convertCoordinate_To_LatLon(coordinate), pointsEnvoie);
    }

    public void setActuel_Et_Finale_Location(IMap.Coordinate actuelle, List<IMap.Coordinate> finale, Location origine, boolean currentPointOnly) {


        // Uses the mini map's routing helper, so a route computed here belongs to that layer.
        RoutingHelper routingHelper = mapActivity.mapLayers_MiniMap.getRouteInfoLayer().routingHelper;

        List<LatLon> finalPointsEnvoie = null;
        // A null list of final points is passed through as null rather than as an empty list.
        if(finale != null) {
            finalPointsEnvoie = new ArrayList<>();
            for (int i = 0; i < finale.size(); i++) {
                finalPointsEnvoie.add(convertCoordinate_To_LatLon(finale.get(i)));
            }
        }
        RouteProvider.GPXRouteParams params = null;
        // When only the current point changes, the existing GPX route parameters are reused;
        // otherwise null lets the helper build new ones.
        if(currentPointOnly) {
            params = routingHelper.getCurrentGPXRoute();
        }
        routingHelper.setFinalAndCurrentLocation(convertCoordinate_To_LatLon(actuelle), finalPointsEnvoie, origine, params);
    }
    //Revient à la normal
    public void Retour_A_Location_Impl() {

        mapActivity.backToLocationImpl();
    }

    //Revient à la normal
    public void Retour_A_Location_Impl(float fltZoom) {

        mapActivity.backToLocationImpl(fltZoom);
    }

    //Definie le fournisseur vocal de la cartographie
    public void setFournisseur_Vocal(String strProvider) {

        // Overrides the locale-based provider chosen in Initialise_Parametre.
        osmandApplication.getSettings().VOICE_PROVIDER.set(strProvider);
    }

    //Definie le nom des destinations
    public void setDestinations(CharSequence strAdresse) {

        mapActivity.mapLayers.getMapControlsLayer().setDestinations(strAdresse);
    }

    //Cache les destinations
    public void CacheDestinations() {
        mapActivity.mapLayers.getMapControlsLayer().cacheDestinations();
    }

    //L'objet de la Classe de la cartographie
    public Object getCarte_Class() {
        return osmandApplication;
    }

    //Retourne l'image de la cartographie
    public View getImage_Carte() {
        return mapActivity.objFrameMap;
    }


    public void setMap_Activity(Activity objActivity) {
        // The cast throws ClassCastException if the activity is not a MapActivity.
        mapActivity = (MapActivity) objActivity;
    }

    public Object getMap_Layers() {
        return mapActivity.mapLayers;
    }

    public Object getMap_Layer_Location() {
        return mapActivity.mapLayers.getLocationLayer();
    }

    public View getMap_View() {
        return mapActivity.mapView;
    }

    public View getMini_Map_View() {
        return mapActivity.mapView_MiniMap;
    }

    //Rafraichis la carte
    public void Rafraichir_Carte() {
        mapActivity.mapView.refreshMap();
    }

    //La carte ce tourne
    public void Carte_Tourne(boolean bolCarte_Tourne) {

        if (bolCarte_Tourne == true) {
            // Uses the same values, 1 to rotate and 0 for fixed, that Initialise_Parametre stores.
            osmandApplication.getSettings().ROTATE_MAP.set(1);
        } else {
            osmandApplication.getSettings().ROTATE_MAP.set(0);
        }
    }

    //Affiche le recentragem
    public void Affiche_Recentrage() {
        mapActivity.mapLayers.getMapControlsLayer().afficheRecentrage();
    }

    //Retourne la vitesse de la voiture
    public float getVitesse() {
        return mapActivity.getNavigationInfo().getSpeed();
    }

    public float getPrecision_GPS() {
        // Returns a fixed 50 whatever the real fix quality is.
        float fltPrecision_GPS = 50;
        return fltPrecision_GPS;
    }

    public void setSimulateur_Vitesse(Float fltSimulateur_Vitesse) {
        this.fltSimulateur_Vitesse = fltSimulateur_Vitesse;
    }

    public void Commence_Application_Carte() {

        // Every method that uses osmandApplication depends on this call having run first.
        osmandApplication = new OsmandApplication();
    }

    public void Ferme_Application_Carte_Force(Activity activity) {
        // The activity argument is ignored; the main activity is closed instead.
        osmandApplication.closeApplicationAnyway(objGlobal.objMain);
    }

    public void Ferme_Application_Carte(Activity activity) {
        osmandApplication.closeApplication(activity);
    }

    public void Stop_Reseau_Location_Requete() {

        mapActivity.stopNetwork_Location_Requests();
    }

    public void Commence_Navigation(MainActivity activity) {

        osmandApplication.Start_Navigation(activity);
    }

    public void Vide_Map() {

        mapActivity.Clear_Map();
    }

    public void Vide_Point() {

        // Clears the intermediate points, the destination and the parking position from the
        // persisted settings only. Markers already drawn may need Vide_Map.
        osmandApplication.getSettings().clearIntermediatePoints();
        osmandApplication.getSettings().clearPointToNavigate();
        osmandApplication.getSettings().clearParkingPosition();
    }

    public void Vide_Chemin_Actuel(Coordinate actuelle, ArrayList<Coordinate> finale) {

        List<LatLon> finalPointsEnvoie = new ArrayList<>();
        // finale must not be null, because it is iterated without a check.
        for(int i = 0; i < finale.size(); i++){
            finalPointsEnvoie.add(convertCoordinate_To_LatLon(finale.get(i)));
        }
        // Clears the route in the mini map's routing helper, the same one used by
        // setActuel_Et_Finale_Location.
        mapActivity.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.clearCurrentRoute(convertCoordinate_To_LatLon(actuelle), finalPointsEnvoie);
    }

    /**
     * Returns the initial great-circle bearing in degrees from lastLocation to currentLocation,
     * wrapped to [-180, 180). Example: from (0,0) to (0,1) gives y = sin(1°) and x = 0, so atan2
     * gives 90, meaning due east. It returns 0 when either location is null.
     */
    public double ComputeHeading(Location lastLocation, Location currentLocation) {
        double heading = 0;
        if ((lastLocation != null) && (currentLocation != null)) {

            double lat1 = Math.toRadians(lastLocation.getLatitude());
            double lng1 = Math.toRadians(lastLocation.getLongitude());
            double lat2 = Math.toRadians(currentLocation.getLatitude());
            double lng2 = Math.toRadians(currentLocation.getLongitude());

            double dLon = lng2 - lng1;

            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

            double brng = Math.atan2(y, x);

            brng = Math.toDegrees(brng);
            brng = Wrap(brng, -180.0, 180.0);

            heading = brng;
        }
        return heading;
    }

    /**
     * Modulo that always returns a value in [0, m) for a positive m. Example: Mod(-30, 360) gives
     * -30 % 360 = -30, then 330 % 360 = 330.
     */
    public double Mod(double x, double m) {
        return ((x % m) + m) % m;
    }

    /**
     * Moves original along a great circle by distanceMeters at headingDegrees on a sphere of
     * radius 6371009 m. The object is changed in place and returned, not copied. Example: 111195 m
     * at heading 0 from (0,0) is about 0.01745 rad, which gives roughly (1,0).
     */
    public Location ComputeOffset(Location original, double distanceMeters, double headingDegrees) {
        final double RAD = Math.PI / 180.0;
        final double DEG = 180.0 / Math.PI;
        final double EARTH_RADIUS = 6371009.0;

        double lat2, lng2;
        double distRadius = distanceMeters / EARTH_RADIUS;
        // From here on the heading is in radians even though the variable keeps its degree name.
        headingDegrees *= RAD;

        double lat1 = original.getLatitude() * RAD;
        double lng1 = original.getLongitude() * RAD;

        double cosDistRad = Math.cos(distRadius);
        double sinDistRad = Math.sin(distRadius);
        double sinLat1 = Math.sin(lat1);
        double cosLat1 = Math.cos(lat1);

        double sinLat2 = cosDistRad * sinLat1 + sinDistRad * cosLat1 * Math.cos(headingDegrees);
        lat2 = Math.asin(sinLat2);

        double y = Math.sin(headingDegrees) * sinDistRad * cosLat1;
        double x = cosDistRad - sinLat1 * sinLat2;
        lng2 = lng1 + Math.atan2(y, x);

        lng2 *= DEG;
        lat2 *= DEG;
        // This overwrites the caller's Location. In Simule_Mouvement that is the object
        // m_objLocation_Locale points to.
        original.setLongitude(lng2);
        original.setLatitude(lat2);
        return original;
    }

    /**
     * Values already in [min, max) pass through unchanged; others are folded back into range.
     * Example: Wrap(190, -180, 180) = Mod(370, 360) - 180 = 10 - 180 = -170.
     */
    public double Wrap(double n, double min, double max) {
        return (n >= min && n < max) ? n : (Mod(n - min, max - min) + min);
    }

    /**
     * Each call advances the simulated position once along routeCurrent, forward or in reverse,
     * then publishes it. iPollPeriod only moves the location timestamp; the distance moved comes
     * from the speed alone.
     */
    public void Simule_Mouvement(Boolean bolReverse, final int iPollPeriod){
        Location objLocation_Locale;
        float fltSimulateur_Vitesse;
        try{
            // With no destination set, nothing moves.
            if(mapActivity.getMapActions().checkPointToNavigate() == false)
                return;

            routeCurrent = mapActivity.getRoutingHelper().getCurrentRoute();
            IMap.Coordinate newFinalLocation = convertLatLon_To_Coordinate( mapActivity.getRoutingHelper().getFinalLocation());
            // When the helper's route changes size but the destination is unchanged, the saved
            // route is kept. A recalculated route therefore does not restart the walk from index
            // 0.
            if(routeOriginel != null && routeCurrent.size() != routeOriginel.size() && (memeCoordonnee(finalLocationOriginal, newFinalLocation) || newFinalLocation == null) )
                routeCurrent = routeOriginel;
            if(routeCurrent.size() < 1)
                return;
            // An unchanged destination, or a route of a single point, keeps the current progress.
            // Any other destination change restarts the walk on the new route from its first
            // point.
            if(routeCurrent.size() == 1 || memeCoordonnee(finalLocationOriginal, newFinalLocation) || newFinalLocation == null)
            {
            }
            else{
                iterateur = 0;
                routeOriginel = routeCurrent;
                finalLocationOriginal = newFinalLocation;
            }

            routeSizePre = routeCurrent.size();
            if(finalLocationOriginal == null)
                return;
            dblSimulateur_Lon[2] = finalLocationOriginal.getLongitude();
            dblSimulateur_Lat[2] = finalLocationOriginal.getLatitude();
            // Local copies taken in the first try block carry the start position and the speed
            // into the movement loop.
            objLocation_Locale = m_objLocation_Locale;
            fltSimulateur_Vitesse = this.fltSimulateur_Vitesse;

        }
        catch (Exception exception){
            clsUtils.Log_Erreur(exception.toString(), clsUtils.print_StackTrace(exception.getStackTrace()));
            return;
        }

        try{
        boolean bolIterator_Valid = true;
        //Distance parcourue en mètres par seconde (km/h -> m/s)
        double dblStep_Meter = ((double) fltSimulateur_Vitesse * 1000 / 60 / 60);
        boolean bValidHeading = false;
            double dblHeading = 0;

        // Consumes the step budget one route segment at a time. Each pass heads for the next
        // point, or for the previous point in reverse, and either reaches it and advances the
        // index, or moves only the remaining budget and stops.
        while ( (dblStep_Meter > 0) && bolIterator_Valid){
                if (bolReverse == true){
                    if((iterateur <= 0)){
                        bolIterator_Valid = false;
                    }
                }
                else{
                    if(iterateur >= routeCurrent.size()){
                        bolIterator_Valid = false;
                    }
                }
                if(bolIterator_Valid) {
                    bValidHeading = true;
                    int iBackwards = 0;
                    if (bolReverse)
                        iBackwards = 1;
                    // In reverse the target is the point before the index, so with iterateur at 3
                    // it heads for point 2, and an index of 0 is never read.
                    Location location = routeCurrent.get(iterateur - iBackwards);
                    double dblDistance_Mettre = objLocation_Locale.distanceTo(location);
                    dblHeading = ComputeHeading(objLocation_Locale, location);
                    if (dblStep_Meter >= dblDistance_Mettre) {
                        objLocation_Locale = ComputeOffset(objLocation_Locale, dblDistance_Mettre, dblHeading);
                        if(bolReverse){
                            iterateur--;
                        }
                        else{
                            iterateur++;
                        }
                    }
                    else{
                        objLocation_Locale = ComputeOffset(objLocation_Locale, dblStep_Meter, dblHeading);
                    }
                    // Subtracts the full segment distance even when only part of the step was
                    // used, so a partial move drives the budget to zero or below and ends the
                    // loop.
                    dblStep_Meter = dblStep_Meter - dblDistance_Mettre;
                }

                // Reaching either end of the route empties the budget, so the loop stops there on
                // the next check.
                if (bolReverse) {
                    if (iterateur == 0 ) {
                        dblStep_Meter = 0;
                    }
                } else {
                    if (iterateur == routeCurrent.size() ) {
                        dblStep_Meter = 0;
                    }
                }
        }

        dblSimulateur_Lon[1] = (float) objLocation_Locale.getLongitude();
        dblSimulateur_Lat[1] = (float) objLocation_Locale.getLatitude();

        // A fresh Location is published rather than the object that ComputeOffset changed in
        // place.
        m_objLocation_Locale = new Location("Simulator Provider");
        m_objLocation_Locale.setLongitude(dblSimulateur_Lon[1]);
        m_objLocation_Locale.setLatitude(dblSimulateur_Lat[1]);
        // The random accuracy falls in 10 to 49 m.
        m_objLocation_Locale.setAccuracy( new SecureRandom().nextInt(40) + 10);
        m_objLocation_Locale.setProvider("simulator");

        // The clock stops advancing once the forward walk has passed the last point.
        if(iterateur < routeCurrent.size()) {
            if (bolReverse)
                Simulateur_Timer -= iPollPeriod;
            else
                Simulateur_Timer += iPollPeriod;
        }
        m_objLocation_Locale.setTime(Simulateur_Timer);
        // In reverse the bearing is turned by 180 degrees to match the reversed direction of
        // travel.
        m_objLocation_Locale.setBearing((float)dblHeading - (bolReverse ? 180 : 0));

        if(bValidHeading) {
            // 0.2777… converts km/h to m/s, the unit Location speed uses; for example 10 km/h
            // gives 2.78 m/s. The speed stays 0 when no segment was walked.
            m_objLocation_Locale.setSpeed(this.fltSimulateur_Vitesse*0.2777777777777778f);
        }
        else{
            m_objLocation_Locale.setSpeed(0f);
        }
        // The map is rotated by the opposite of the heading so that the direction of travel faces
        // up.
        mapActivity.mapView.setRotate((float)(-dblHeading) - (bolReverse ? 180 : 0));
        mapActivity.mapView.setLatLon(m_objLocation_Locale.getLatitude(), m_objLocation_Locale.getLongitude());
        mapActivity.setLocation(m_objLocation_Locale);
        mapActivity.routingHelper.setCurrentLocation(m_objLocation_Locale, false);
        if(objGlobal.objMain.LocationChanged_Handler != null) {
            // A final local is needed to capture the location in the Runnable. It is the object
            // changed by ComputeOffset, not the freshly built m_objLocation_Locale.
            final Location finalLocation = objLocation_Locale;
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    objGlobal.objMain.LocationChanged_Handler.onLocationChanged(finalLocation);
                }
            });
        }
        mapActivity.setMapLocation(objLocation_Locale.getLatitude(), objLocation_Locale.getLongitude());

        // Arreter_GPS(true) stops the simulated fix from replacing the main activity's location.
        if(!m_bolStop_GPS)
            objGlobal.objMain.location = m_objLocation_Locale;
        } catch (Exception exception){
            clsUtils.Log_Erreur(exception.toString(), clsUtils.print_StackTrace(exception.getStackTrace()));
            return;
        }
    }

    /**
     * Two nulls count as equal and a single null as different. Other values must match exactly in
     * latitude and longitude, with no tolerance.
     */
    private boolean memeCoordonnee(IMap.Coordinate a, IMap.Coordinate b) {
        if (a == null || b == null)
            return a == b;
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }

    private LatLon convertCoordinate_To_LatLon(Coordinate coordinates){
        // A null coordinate becomes LatLon(0,0) instead of null, so callers receive a value
        // whether or not a point was given.
        if(coordinates == null){
            return new LatLon(0,0);
        }
        LatLon output = new LatLon(coordinates.getLatitude(), coordinates.getLongitude());

        return output;
    }

    private Coordinate convertLatLon_To_Coordinate(LatLon coord){

        // A null LatLon becomes Coordinate(0,0) in the same way.
        if(coord == null){
            return new Coordinate(0,0);
        }
        Coordinate output = new Coordinate(coord.getLatitude(), coord.getLongitude());

        return output;
    }
}

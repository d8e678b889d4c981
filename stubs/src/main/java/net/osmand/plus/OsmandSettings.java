// Stand-in for the map library's OsmandSettings (the library is not rebuilt here; this is not the real thing).
// Only the preferences the app reads or writes, kept in the SharedPreferences "osmand_settings".
package net.osmand.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.io.File;

import net.osmand.plus.activities.ApplicationMode;
import net.osmand.plus.routing.RouteProvider;

/**
 * Keeps the preferences the app uses in a private SharedPreferences file. Each CommonPreference
 * field pairs a key and a default with a Lecteur that parses the stored string back, so every
 * value is written and read as text, with enums stored by name. The data folder is worked out on
 * each call: a path saved by setExternalStorageDirectory, else the app's external files folder,
 * else its internal one. extendOsmandPath joins a relative path onto that folder.
 */
public class OsmandSettings
{
    public enum MetricsConstants
    {
        /**
         * Only one unit system exists in this stub, while the map library's MetricsConstants also
         * has mile-based units.
         */
        KILOMETERS_AND_METERS
    }

    /**
     * Parses the stored text of a preference back to its type.
     */
    private interface Lecteur<T>
    {
        T lire(String strValeur);
    }

    /**
     * One preference: get() gives the stored value or the default, set(null) removes it.
     */
    public class CommonPreference<T>
    {
        private final String strCle;
        private final T objDefaut;
        private final Lecteur<T> objLecteur;

        private CommonPreference(String strCle, T objDefaut, Lecteur<T> objLecteur)
        {
            this.strCle = strCle;
            this.objDefaut = objDefaut;
            this.objLecteur = objLecteur;
        }

        public T get()
        {
            String strValeur = prefs.getString(strCle, null);
            return strValeur == null ? objDefaut : objLecteur.lire(strValeur);
        }

        public boolean set(T objValeur)
        {
            if (objValeur == null)
                return prefs.edit().remove(strCle).commit();
            return prefs.edit().putString(strCle, objValeur instanceof Enum ? ((Enum<?>) objValeur).name() : String.valueOf(objValeur)).commit();
        }
    }

    private static final Lecteur<Boolean> BOOLEEN = new Lecteur<Boolean>() { public Boolean lire(String s) { return Boolean.valueOf(s); } };
    private static final Lecteur<Integer> ENTIER = new Lecteur<Integer>() { public Integer lire(String s) { return Integer.valueOf(s); } };
    private static final Lecteur<String> TEXTE = new Lecteur<String>() { public String lire(String s) { return s; } };

    private static final String EXTERNAL_STORAGE_DIR = "external_storage_dir";

    private final Context ctx;
    private final SharedPreferences prefs;

    public final CommonPreference<ApplicationMode> APPLICATION_MODE = new CommonPreference<ApplicationMode>("application_mode", null, new Lecteur<ApplicationMode>() { public ApplicationMode lire(String s) { return ApplicationMode.valueOf(s); } });
    public final CommonPreference<Integer> AUDIO_STREAM_GUIDANCE = new CommonPreference<Integer>("audio_stream", AudioManager.STREAM_MUSIC, ENTIER);
    public final CommonPreference<Boolean> AUTO_ZOOM_MAP = new CommonPreference<Boolean>("auto_zoom_map", false, BOOLEEN);
    public final CommonPreference<Integer> ROTATE_MAP = new CommonPreference<Integer>("rotate_map", 0, ENTIER);
    public final CommonPreference<Boolean> SAFE_MODE = new CommonPreference<Boolean>("safe_mode", false, BOOLEEN);
    public final CommonPreference<Boolean> SHOW_RULER = new CommonPreference<Boolean>("show_ruler", false, BOOLEEN);
    public final CommonPreference<Boolean> SNAP_TO_ROAD = new CommonPreference<Boolean>("snap_to_road", false, BOOLEEN);
    public final CommonPreference<Integer> AUTO_FOLLOW_ROUTE = new CommonPreference<Integer>("auto_follow_route", 0, ENTIER);
    public final CommonPreference<Boolean> FAST_ROUTE_MODE = new CommonPreference<Boolean>("fast_route_mode", false, BOOLEEN);
    public final CommonPreference<RouteProvider.RouteService> ROUTER_SERVICE = new CommonPreference<RouteProvider.RouteService>("router_service", RouteProvider.RouteService.GOOGLE, new Lecteur<RouteProvider.RouteService>() { public RouteProvider.RouteService lire(String s) { return RouteProvider.RouteService.valueOf(s); } });
    public final CommonPreference<String> MAP_TILE_SOURCES = new CommonPreference<String>("map_tile_sources", null, TEXTE);
    public final CommonPreference<Boolean> MAP_ONLINE_DATA = new CommonPreference<Boolean>("map_online_data", false, BOOLEEN);
    public final CommonPreference<Boolean> SAVE_TRACK_TO_GPX = new CommonPreference<Boolean>("save_track_to_gpx", false, BOOLEEN);
    public final CommonPreference<Boolean> USE_INTERNET_TO_DOWNLOAD_TILES = new CommonPreference<Boolean>("use_internet_to_download_tiles", false, BOOLEEN);
    public final CommonPreference<MetricsConstants> METRIC_SYSTEM = new CommonPreference<MetricsConstants>("metric_system", MetricsConstants.KILOMETERS_AND_METERS, new Lecteur<MetricsConstants>() { public MetricsConstants lire(String s) { return MetricsConstants.valueOf(s); } });
    public final CommonPreference<String> VOICE_PROVIDER = new CommonPreference<String>("voice_provider", null, TEXTE);

    public OsmandSettings(Context ctx)
    {
        this.ctx = ctx;
        this.prefs = ctx.getSharedPreferences("osmand_settings", Context.MODE_PRIVATE);
    }

    /**
     * Folder of the map data: the one set by setExternalStorageDirectory, else the app's external
     * files folder, else its internal files folder.
     */
    private File getExternalStorageDirectory()
    {
        String strDossier = prefs.getString(EXTERNAL_STORAGE_DIR, null);
        if (strDossier != null)
            return new File(strDossier);
        File dossier = ctx.getExternalFilesDir(null);
        return dossier != null ? dossier : ctx.getFilesDir();
    }

    public void setExternalStorageDirectory(String strDossier)
    {
        prefs.edit().putString(EXTERNAL_STORAGE_DIR, strDossier).commit();
    }

    public File extendOsmandPath(String path)
    {
        return new File(getExternalStorageDirectory(), path);
    }

    public String extendOsmandComplete_Path(String path)
    {
        return extendOsmandPath(path).getAbsolutePath();
    }
}

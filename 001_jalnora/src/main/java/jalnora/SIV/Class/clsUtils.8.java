package jalnora.SIV.Class;
import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import com.google.android.gms.maps.model.LatLng;
import jalnora.SIV.objGlobal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

// Utility helper class
public class clsUtils {

    public static float Metres_Entre_2_Location(Location objPoint1, Location objPoint2)
    {
        if(objPoint1 == null || objPoint2 == null)
        {
            // Missing point: returns the sentinel 9999 rather than throwing.
            return 9999;
        }

        double Lat1=  objPoint1.getLatitude();
        double Lng1=  objPoint1.getLongitude();

        double Lat2= objPoint2.getLatitude();
        double Lng2=  objPoint2.getLongitude();

        // Haversine with an earth radius in km, times 1000 for metres. For example, 0.01 degree of
        // latitude gives about 1112 m. Float math limits precision to a few metres over long
        // distances.
        float R = 6371;
        float dLat = (float)Math.toRadians(Lat2-Lat1);

        float dLon = (float)Math.toRadians(Lng2-Lng1);

        float a = (float)(Math.sin(dLat/2) * Math.sin(dLat/2) +

                Math.cos(Math.toRadians(Lat1)) * Math.cos(Math.toRadians(Lat2)) *

                        Math.sin(dLon/2) * Math.sin(dLon/2));



        float c = (float)(2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

        float d = R * c*1000;

        return d;
    }

    /**
     * No null check here, unlike the Location overload, so a null objPoint2 throws.
     */
    public static float Metres_Entre_2_Location(double lat1, double lng1, Location objPoint2)
    {
        double Lat1=  lat1;
        double Lng1=  lng1;

        double Lat2= objPoint2.getLatitude();
        double Lng2= objPoint2.getLongitude();

        return Metres_Entre_2_Position(Lat1, Lng1, Lat2, Lng2);
    }

    public static float Metres_Entre_2_Position(double lat1, double lng1, double lat2, double lng2)
    {
        float R = 6371;
        float dLat = (float)Math.toRadians(lat2-lat1);

        float dLon = (float)Math.toRadians(lng2-lng1);

        float a = (float)(Math.sin(dLat/2) * Math.sin(dLat/2) +

                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *

                        Math.sin(dLon/2) * Math.sin(dLon/2));



        float c = (float)(2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

        float d = R * c*1000;

        return d;
    }

    public static double round(double value, int places) {
        // new BigDecimal(double) takes the exact binary value, so a value that looks like a tie
        // can fall just below it. For example, 2.675 is stored as 2.67499999..., so rounding to 2
        // places gives 2.67.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The float is widened to double first, so its binary error is rounded too. For example, 0.1f
     * is 0.100000001490116...
     */
    public static double round(float value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String SHA256(String strEncrypt) {
        try {
            MessageDigest md=MessageDigest.getInstance("SHA-256");

            byte[] digest = new byte[0];
            // Below KitKat the digest stays empty, so the result is "", the same value returned on
            // an exception.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                digest = md.digest(strEncrypt.getBytes(StandardCharsets.UTF_8));
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, and %02x keeps a leading zero, so
                // 0x0a becomes "0a" and the output is always two characters per byte: 64 for
                // SHA-256, 128 for SHA-512.
                sb.append(String.format("%02x", b & 0xff));
            }

            String strRes =sb.toString();

            return strRes;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String SHA512(String strEncrypt) {
        try {
            MessageDigest md=MessageDigest.getInstance("SHA-512");

            byte[] digest = new byte[0];
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                digest = md.digest(strEncrypt.getBytes(StandardCharsets.UTF_8));
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }

            String strRes =sb.toString();

            return strRes;
        } catch (Exception ex) {
            return "";
        }
    }

    public static class clsInfo_ZoomSpan
    {
        public double latitude = 0;
        public double longitude = 0;
        public double reqLatSpan = 0;
        public double reqLonSpan = 0;
    }

    public static Location Cree_Location(Location obj)
    {
        Location objRes=new Location("");

        objRes.setLatitude(obj.getLatitude());
        objRes.setLongitude(obj.getLongitude());
        objRes.setAccuracy(obj.getAccuracy());
        objRes.setAltitude(obj.getAltitude());
        objRes.setBearing(obj.getBearing());
        //noinspection ResourceType
        objRes.setExtras(obj.getExtras());
        objRes.setSpeed(obj.getSpeed());
        objRes.setTime(obj.getTime());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setBearingAccuracyDegrees(obj.getBearingAccuracyDegrees());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            objRes.setElapsedRealtimeNanos(obj.getElapsedRealtimeNanos());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setSpeedAccuracyMetersPerSecond(obj.getSpeedAccuracyMetersPerSecond());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setVerticalAccuracyMeters(obj.getVerticalAccuracyMeters());
        }

        return objRes;
    }

    public static Location Cree_Location(Double latitude,Double longitude) {
        Location objRes=new Location("");

        objRes.setLatitude(latitude);
        objRes.setLongitude(longitude);

        return objRes;
    }

    /**
     * Arguments come longitude first, unlike the two-argument overload.
     */
    public static Location Cree_Location(Double longitude,Double latitude, boolean Base_Sur_Map) {
        Location objRes=new Location("");

        objRes.setLatitude(latitude);
        objRes.setLongitude(longitude);

        return objRes;
    }

    public static Boolean canWrite_Setting(Boolean PlugIn_Include)
    {
        boolean bolRes = false;
        try {
            // From Marshmallow on, WRITE_SETTINGS must be checked with Settings.System.canWrite,
            // since it is not granted like a normal permission. When PlugIn_Include is set, an
            // installed plugin package also counts as write access. An exception leaves the result
            // false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bolRes = Settings.System.canWrite(objGlobal.objMain);
            }
            else {
                bolRes = ContextCompat.checkSelfPermission(objGlobal.objMain, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
            }
            if (!bolRes && PlugIn_Include) {
                if (isPackageInstalled("jalnora.SIV.Plugin_WriteSetting", objGlobal.objMain.getPackageManager())) {
                    bolRes = true;
                }
            }
        }
        catch (Exception  ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }

        return bolRes;
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Only NameNotFoundException means "not installed"; other exceptions reach the caller.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void Ajustement_Carte()
    {
        // Posted so that it runs on the UI thread after pending layout. Removing the frame and
        // adding it back makes it the last child of its LinearLayout and forces a new layout pass.
        // Any other parent is left untouched.
        objGlobal.objMain.objFrameMap.post(new Runnable(){
            public void run(){
                try {
                    ViewParent objParent = objGlobal.objMain.objFrameMap.getParent();
                    if(objParent instanceof LinearLayout)
                    {
                        ((LinearLayout)objParent).removeView(objGlobal.objMain.objFrameMap);
                        ((LinearLayout)objParent).addView(objGlobal.objMain.objFrameMap);
                    }
                } catch (Exception ex)
                {

                }
            }
        });
    }

    public static class clsReturn_Verifie_Code_Compagnie
    {
        public boolean bolRes = false;
        public String strNom_Serveur ="";
    }

    public static void Cache_Navigation_Bar()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int newUiOptions = objGlobal.objMain.getWindow().getDecorView().getVisibility();

                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                // IMMERSIVE keeps the bar hidden while the user interacts, until it is swiped
                // back; with HIDE_NAVIGATION alone, any touch would show it again.
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;

                objGlobal.objMain.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }

    public static void Affiche_Navigation_Bar()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Nothing here resets this flag once it is set.
                objGlobal.bolCache_Navigation_Bar_Interrupt = true;
                int newUiOptions = objGlobal.objMain.getWindow().getDecorView().getVisibility();

                newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                objGlobal.objMain.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }

    public static boolean isNumeric(String str)
    {
        if (str == null)
        {
            return false;
        }
        try
        {
            // Accepts anything parseDouble accepts, such as "NaN", "Infinity", "1e3", "1d" and
            // text with surrounding whitespace.
            Double.parseDouble(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    /**
     * Scales, rounds half up and scales back. For example, Round(3.14159, 2) gives 314 / 100 =
     * 3.14.
     */
    public static double Round(double value, int places) {
        int dec = (int)Math.pow(10, places);

        return ((double)Math.round(value*dec))/dec;
    }

    public static boolean Verifie_Si_Impair (int entier)
    {
        boolean bolRep;

        // Un nombre est pair s'il est divisible par 2 et impair s'il ne l'est pas.
        if( (entier & 1) == 1 ) bolRep = true;
        else bolRep = false;

        return bolRep;
    }

    /**
     * Returns -1 when the request fails or there is no matching. Otherwise it returns the first
     * matching's distance converted from metres to km, so 2500 gives 2.5.
     */
    public static Double Get_Info_SnapToRoad(String Url_Snap_Google_Map)
    {
        double dbl_km = -1;

        try {
            URI uri = URI.create(Url_Snap_Google_Map);
            URL url = uri.toURL();
            URLConnection con = url.openConnection();
            PackageManager packageManager = objGlobal.objMain.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(objGlobal.objMain.getPackageName(), 0);
            con.setRequestProperty("Referer", "SIV Android - " + packageInfo.versionCode);
            con.setRequestProperty("User-Agent", objGlobal.objConfig.Serveur_Nom.replace(" ","_"));

            StringBuilder sb  = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            br.close();

            JSONObject json = new JSONObject(sb.toString());

            int nbMatch = json.getJSONArray("matchings").length();
            if(nbMatch>=1){
                dbl_km = json.getJSONArray("matchings").getJSONObject(0).getDouble("distance");
                // Ok, on a une match : distance en km
                dbl_km = dbl_km/1000;
            }
        }
        catch (Exception mex) {
            clsUtils.Log_Erreur(mex.toString(), clsUtils.print_StackTrace(mex.getStackTrace()));
        }

        return dbl_km;
    }

    public static objGlobal.clsMode_Paiement_TA Retrouve_Mode_Paiement_Avec_Code(String Code)
    {
        return Retrouve_Mode_Paiement_Avec_Code(Code, true);
    }

    public static objGlobal.clsMode_Paiement_TA Retrouve_Mode_Paiement_Avec_Code(String Code, Boolean bolCree_Si_Pas_Trouve)
    {
        objGlobal.clsMode_Paiement_TA objMode = null;
        // Holds the shared map's lock while iterating so that concurrent changes cannot break the
        // loop. Only the first entry with an equal Code is returned.
        synchronized (objGlobal.m_lstMode_Paiement_TA) {
            for (Map.Entry<Integer, objGlobal.clsMode_Paiement_TA> entry : objGlobal.m_lstMode_Paiement_TA.entrySet()) {
                objGlobal.clsMode_Paiement_TA current = entry.getValue();
                if (current.Code.equals(Code))
                {
                    objMode = current;
                    break;
                }
            }
        }

        // The placeholder is not added to the map, and a Type_Categorie of -1 marks it as not
        // found.
        if(objMode==null && bolCree_Si_Pas_Trouve)
        {
            objMode=new objGlobal.clsMode_Paiement_TA();
            objMode.Code = Code;
            objMode.Type_Categorie = -1;
        }

        return objMode;
    }

    /**
     * Google encoded polyline format. Each coordinate is rounded to 1e-5 degree and stored as the
     * change from the previous point, the first point being measured from 0. For example, a
     * latitude of 38.5 becomes 3850000. An empty list gives "".
     */
    private static String _PolyLineEncode(final List<LatLng> points) {
        long lat = 0;
        long lng = 0;
        final StringBuilder builder = new StringBuilder();
        for (final LatLng point : points) {
            final long newLat = Math.round(point.latitude * 100000.0);
            final long newLng = Math.round(point.longitude * 100000.0);
            _PolyLineEncode(newLat - lat, builder);
            _PolyLineEncode(newLng - lng, builder);
            lat = newLat;
            lng = newLng;
        }
        return builder.toString();
    }

    private static void _PolyLineEncode(long value, final StringBuilder builder) {
        // Zigzag step: the value is shifted left and inverted when negative, so small values of
        // either sign stay small. For example, -1 becomes 1 and is written as '@', and +1 becomes
        // 2 and is written as 'A'.
        value = value < 0 ? ~(value << 1) : value << 1;
        // Emits 5-bit groups, low bits first, with 0x20 marking that another group follows; adding
        // 63 keeps every character printable.
        while (value >= 0x20) {
            builder.append(Character.toChars((int) ((0x20 | (value & 0x1f)) + 63)));
            value >>= 5;
        }
        builder.append(Character.toChars((int) (value + 63)));
    }

    public static String PolyLineEncode(final List<LatLng> points)
    {
        return _PolyLineEncode(points);
    }

    private static class clsThread_Timer_Msgbox
    {
        Thread objThread = null;
    }

    private static class Get_Web_AsyncTask  extends AsyncTask<String, Void, String> {
        private Exception exception;

        @Override
        protected String doInBackground(String... url) {
            try {
                HttpParams params = new BasicHttpParams();

                // Connection and read timeouts are each 5 s. Only url[0] is fetched, and lines are
                // joined without separators. A failure returns null and keeps the exception.
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 5000);

                HttpClient httpclient = new DefaultHttpClient(params);

                HttpGet httpGet = new HttpGet(url[0]);

                HttpResponse response = httpclient.execute(httpGet);

                StringBuilder builder = new StringBuilder();
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            } catch (Exception ex) {
                this.exception = ex;
                Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strRet) {
        }
    }

    public interface ionClose
    {
        public static class clsOptions
        {
            public boolean disableCloseAutomatique = false;
        }

        /**
         * Fields declared in an interface are implicitly public static final, so every
         * implementation of ionClose shares this one Options instance, and a change to it is seen
         * by all of them.
         */
        public clsOptions Options = new clsOptions();
        void onClose(Integer result);
    }

    public static class Debug
    {
        public static void Print(String _Message)
        {
            Log.e("SIV_Debug", _Message);
        }
    }

    /**
     * An inner, non-static class, so it needs an enclosing clsUtils instance.
     */
    public class clsHttpRest
    {
        private String m_strBasic_Auth = "";

        public void Create_Basic_Auth(String _Nom, String _Password, Boolean _bolHash)
        {
            m_strBasic_Auth = "";

            String strLogin = _Nom+":";

            if(_bolHash)
            {
                strLogin +=doHash(_Password);
            }
            else
            {
                strLogin +=_Password;
            }

            // NO_WRAP keeps the encoded value on one line, as the Authorization header needs. With
            // _bolHash set, the hex SHA-256 of the password is sent in its place.
            m_strBasic_Auth = Base64.encodeToString(strLogin.getBytes(), Base64.NO_WRAP);
        }

        private String doHash(String strData)
        {
            try {
                MessageDigest digest=MessageDigest.getInstance("SHA-256");

                byte[] digest2 = new byte[0];
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    digest2 = digest.digest(strData.getBytes(StandardCharsets.UTF_8));
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : digest2) {
                    sb.append(String.format("%02x", b & 0xff));
                }

                String strRes =sb.toString();
                return strRes;
            } catch (Exception ex) {
                return "";
            }
        }

        public class clsRes
        {
            /**
             * Stays 500 unless a response is fully read.
             */
            public int ResponseCode = 500;
            public String OutputString = "";

            public clsRes()
            {

            }
        }

        public clsRes doRequest(String _Url, String _Method, String _Data)
        {
            clsRes objRes = new clsRes();

            try
            {
                URL url = new URL(_Url);
                // The cast only succeeds for https URLs; a plain http URL throws here and the
                // result is 500.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                if(!m_strBasic_Auth.isEmpty())
                {
                    connection.setRequestProperty("Authorization", "Basic "+m_strBasic_Auth);
                }
                if(!_Method.isEmpty()) {
                    connection.setRequestMethod(_Method);
                }
                // Setting doOutput makes the connection send POST when no method was given, so a
                // body with an empty _Method is never sent as GET.
                if(!_Data.isEmpty()) {
                    connection.setDoOutput(true);
                    OutputStream outStream = connection.getOutputStream();
                    outStream.write(_Data.getBytes());
                }

                InputStream inputStream;

                // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply lands in
                // the catch block: the body is dropped and ResponseCode stays 500 rather than the
                // server's own code.
                inputStream = connection.getInputStream();

                // A zero-length buffer would make read() return 0 forever
                char[] buffer = new char[Math.max(inputStream.available(), 1024)];
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                StringWriter sw = new StringWriter();
                for (;;) {
                    int rsz = isr.read(buffer);
                    if (-1 == rsz)
                        break;
                    sw.write(buffer, 0, rsz);
                }
                objRes.OutputString = sw.toString();
                objRes.ResponseCode = connection.getResponseCode();
            }
            catch(Exception ex)
            {
                objRes.ResponseCode = 500;
            }

            return objRes;
        }
    }
}

/*
 * Runs a GPS-based virtual taximeter for one call and keeps its fare, distance and waiting time.
 * Positions, pause markers and extra amounts are appended to the event list of each of two counter
 * profiles held in lstInfo_Compteur, the adjusted "Info_Compteur" and the raw
 * "Info_Compteur_Sans_Ajustement". A calculation thread reprices every profile under lckLoop,
 * sleeping one second between passes, while an adjustment thread sends batches of positions to a
 * map-matching HTTP service and writes the snapped coordinates back or marks the entries Efface.
 * Each change is stored in SharedPreferences as Base64 Parcel bytes, one file per profile and call
 * id, so a call can be restored after a restart. setOnEvent must run before any start or save,
 * because it supplies both the listener and the Context.
 */
package jalnora.SIV.Class;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deprecation warnings come from the one-argument URLEncoder.encode used for the pipe
 * separator. Most public entry points either take lckCompteur or start a short thread that takes
 * it, so start, stop, pause, extras and saves run one at a time.
 */
@SuppressWarnings("deprecation")
public class clsCompteur_Virtuel {
    
    /**
     * Stays null until setOnEvent runs. The Event_ helpers and the stop path catch the
     * RuntimeException thrown when it is missing and log it.
     */
    private iEvent objEventHandler;
    /**
     * onCompteur_Change receives display text such as "9,40$\r\n", with a km line added only for
     * one configured vehicle number. onStopCompteur runs after both threads are dropped and the
     * lists are cleared.
     */
    public interface iEvent {
        void onCompteur_Change(String pStrResultat);
        void onCompteur_Pause(boolean bolPause);
        void onCompteur_NoWaitingTime(boolean bolNoWaitingTime);
        void onStopCompteur();
    }
    
    /**
     * Pause marks an entry after which the next step is not counted, and while it is the last
     * entry the location callback ignores new positions.
     */
    private enum eType_Location {
        Normal,
        Pause
    }
    
    /**
     * One entry in a profile's timeline: a stored GPS position, a pause or resume marker, or an
     * extra amount. Efface removes the entry from distance, exports and later batches.
     * Ajustement_GPS_Fait marks coordinates that were snapped already. Sauvegarder_Local marks an
     * entry already written to preferences, so each save writes only new entries.
     */
    private class clsInfo_Event_CV implements Parcelable {
        
        clsLocation location = null;
        /**
         * Creation time of the entry, not the GPS time. Waiting time is measured between these
         * timestamps.
         */
        Date Timestamp = new Date();
        eType_Location Type_Location = eType_Location.Normal;
        // -1 = Pas d'extra
        double Montant_Extra = -1;
        boolean Ajustement_GPS_Fait = false;
        boolean Efface = false;
        /**
         * Not written to the Parcel. The Parcel constructor sets it to true, because restored
         * entries already exist in storage.
         */
        boolean Sauvegarder_Local = false;
        
        @Override
        public int describeContents() {
            return 0;
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is location, timestamp (-1 when null), type code, extra, adjusted flag,
            // erased flag. The Parcel constructor reads in exactly this order, and bytes saved by
            // an older layout cannot be read back.
            dest.writeValue(this.location);
            dest.writeLong(this.Timestamp != null ? this.Timestamp.getTime() : -1);
            
            // Type codes are 0 for Normal and 1 for Pause. Changing the layout or these codes
            // calls for a new m_intVersion_Parcel, because Recupere_CV_Preferences ignores files
            // whose stored version differs.
            if (this.Type_Location == eType_Location.Normal) {
                dest.writeInt(0);
            }
            else if (this.Type_Location == eType_Location.Pause) {
                dest.writeInt(1);
            }
            dest.writeDouble(this.Montant_Extra);
            dest.writeInt(this.Ajustement_GPS_Fait ? 1 : 0);
            dest.writeInt(this.Efface ? 1 : 0);
        }
        
        /**
         * Used when entries are restored from preferences. The fields are read in the order
         * writeToParcel wrote them.
         */
        clsInfo_Event_CV(Parcel in) {
            this.location = (clsLocation) in.readValue(clsLocation.class.getClassLoader());
            
            long tmpDate = in.readLong();
            // -1 was written for a missing timestamp and maps back to null.
            this.Timestamp = tmpDate == -1 ? null : new Date(tmpDate);
            
            int tempPause = in.readInt();
            
            // A code other than 0 or 1 leaves the default Normal type.
            if (tempPause == 0) {
                this.Type_Location = eType_Location.Normal;
            }
            else if (tempPause == 1) {
                this.Type_Location = eType_Location.Pause;
            }
            
            this.Montant_Extra = in.readDouble();
            this.Ajustement_GPS_Fait = in.readInt() == 1;
            this.Efface = in.readInt() == 1;
            // A restored entry counts as already saved, so the next save does not write its index
            // again.
            this.Sauvegarder_Local = true;
        }
    
        clsInfo_Event_CV() {

        }
    
        /**
         * Restoring calls the Parcel constructor directly and does not go through this Creator.
         */
        public final Creator<clsInfo_Event_CV> CREATOR = new Creator<clsInfo_Event_CV>() {
            @Override
            public clsInfo_Event_CV createFromParcel(Parcel source) {
                return new clsInfo_Event_CV(source);
            }
    
            @Override
            public clsInfo_Event_CV[] newArray(int count) {
                return new clsInfo_Event_CV[count];
            }
        };
    }
    
    /**
     * Copy of the android Location fields the meter uses. Latitude and Longitude are overwritten
     * in place when the service snaps a point.
     */
    private static class clsLocation implements Parcelable{
        
        float Accuracy = 0;
        double Latitude = 0;
        double Longitude = 0;
        float Speed = 0;
        long Time = 0;
    
        @Override
        public int describeContents() {
            return 0;
        }
    
        /**
         * Reads in the same order writeToParcel writes: accuracy, latitude, longitude, speed,
         * time.
         */
        private clsLocation(Parcel in) {
            this.Accuracy = in.readFloat();
            this.Latitude = in.readDouble();
            this.Longitude = in.readDouble();
            this.Speed = in.readFloat();
            this.Time = in.readLong();
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.Accuracy);
            dest.writeDouble(this.Latitude);
            dest.writeDouble(this.Longitude);
            dest.writeFloat(this.Speed);
            dest.writeLong(this.Time);
        }
    
        public static final Creator<clsLocation> CREATOR = new Creator<clsLocation>() {
            @Override
            public clsLocation createFromParcel(Parcel source) {
                return new clsLocation(source);
            }

            @Override
            public clsLocation[] newArray(int count) {
                return new clsLocation[count];
            }
        };
    
        /**
         * A null Location leaves every field at zero, so an entry made when no last known position
         * exists sits at 0,0 with speed 0.
         */
        clsLocation(Location location) {
            if (location != null) {
                this.Latitude = location.getLatitude();
                this.Longitude = location.getLongitude();
                this.Accuracy = location.getAccuracy();
                this.Speed = location.getSpeed();
                this.Time = location.getTime();
            }
        }
    }
    
    /**
     * One counter profile: its last results, its event list guarded by lckLocation, and the
     * settings that control how positions are accepted and batched. An empty strURL_Ajustement
     * turns adjustment off for the profile.
     */
    private class clsInfo_Compteur {
        
        String strNom = "";
        /**
         * The price, km and minutes fields are written at the end of each Calcule_Compteur pass
         * and read by the Recupere_ methods and Envoi_Info_Compteur.
         */
        Double dblPrix_Compteur_Virtuel = 0.0;
        Double dblKM_Compteur_Virtuel = 0.0;
        Double dblTemp_Compteur_Virtuel = 0.0;
        /**
         * Append-only while a call runs. Entry positions matter because the preference key of each
         * entry is its 1-based position in this list.
         */
        ArrayList<clsInfo_Event_CV> lstCV_Location = new ArrayList<>();
        private final Object lckLocation = new Object();
        /**
         * Selects the second request and response format: latitude first, pipe-separated points,
         * no timestamps or radiuses, and a "snappedPoints" reply carrying originalIndex.
         */
        boolean bolEstGoogle = false;
        /**
         * When true, a batch holding a speed of 70 km/h or more is sent to the alternate endpoint
         * instead of strURL_Ajustement.
         */
        boolean bolMix_Service = false;
        String strURL_Ajustement = "";
        /**
         * Batch size that triggers a request to the service. Smaller batches are sent only when
         * the request is forced.
         */
        int intNombre_Location_Avant_Ajustement = 0;
        /**
         * A new position is stored only if it lies more than this many metres from the previous
         * entry, or if the vehicle has just stopped.
         */
        int intNombre_Metre_Entre_Location = 5;
        /**
         * Positions whose reported accuracy in metres is not below this limit are dropped, unless
         * they mark a stop.
         */
        float fltMaximum_Accuracy = 50;
        
        /**
         * This form keeps the default accuracy limit of 50 m and leaves service mixing off.
         */
        clsInfo_Compteur(String pNom, String pURL_Ajustement, int pNombre_Location_Avant_Ajustement, int pNombre_Metre_Entre_Location, boolean pEstGoogle) {
            
            this.strNom = pNom;
            this.strURL_Ajustement = pURL_Ajustement;
            this.intNombre_Location_Avant_Ajustement = pNombre_Location_Avant_Ajustement;
            this.intNombre_Metre_Entre_Location = pNombre_Metre_Entre_Location;
            this.bolEstGoogle = pEstGoogle;
        }
    
        clsInfo_Compteur(String pNom, String pURL_Ajustement, int pNombre_Location_Avant_Ajustement, int pNombre_Metre_Entre_Location, float pMaximum_Accuracy, boolean pMix_Service, boolean pEstGoogle) {
        
            this.strNom = pNom;
            this.strURL_Ajustement = pURL_Ajustement;
            this.intNombre_Location_Avant_Ajustement = pNombre_Location_Avant_Ajustement;
            this.intNombre_Metre_Entre_Location = pNombre_Metre_Entre_Location;
            this.fltMaximum_Accuracy = pMaximum_Accuracy;
            this.bolMix_Service = pMix_Service;
            this.bolEstGoogle = pEstGoogle;
        }
        
        /**
         * Called from Reset_Compteurs when a call stops or is restored. It swaps in a new list and
         * zeroes the results, and it leaves the stored preference files untouched.
         */
        public void Clear() {
            try {
                lstCV_Location.clear();
                lstCV_Location = null;
                lstCV_Location = new ArrayList<>();
                this.dblPrix_Compteur_Virtuel = 0.0;
                this.dblKM_Compteur_Virtuel = 0.0;
                this.dblTemp_Compteur_Virtuel = 0.0;
                clsUtils.Log_Evenement("Clean Compteur Virtuel " + this.strNom);
            }
            catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
    
    /**
     * Stored with every save and compared on restore. A file with another version is not loaded.
     */
    private int m_intVersion_Parcel = 1;
    /**
     * A non-null value is what isThread_Running reports. The location callback also checks it, so
     * nulling it in StopThread_Compteur_Virtuel stops new positions from being recorded.
     */
    private Thread objThread_Compteur_Virtuel = null;
    private Thread objThread_Ajustement_TraceGPS = null;
    /**
     * While true, the location callback drops new positions. A restored call takes this state from
     * the type of the main profile's last entry.
     */
    private boolean m_bolPause = false;
    /**
     * While true, waiting minutes are still summed but priced at zero.
     */
    private boolean m_bolNoWaitingTime = false;
    /**
     * 0 means no active call. Saves are skipped while it is 0, and the preference file names end
     * with this id.
     */
    private long m_lngAppel_ID = 0;
    /**
     * Held for a whole calculation pass over all profiles. setAttendre_Loop takes it too, so
     * clearing bolLoopFait waits for any running pass to finish, and waiters then see only a pass
     * that started afterwards.
     */
    private final Object lckLoop = new Object();
    /**
     * Serializes start, stop, pause, extras, analysis and preference saves.
     */
    private final Object lckCompteur = new Object();
    /**
     * Set true at the end of each calculation pass and cleared by setAttendre_Loop. It is polled
     * without the lock by the methods that wait for fresh results.
     */
    private boolean bolLoopFait = false;
    /**
     * The full file name is this prefix plus the profile key, "_" and the call id, for example
     * "CV_Appel_Info_Compteur_42".
     */
    private String m_strPrefix_Nom_Fichier = "CV_Appel_";
    private Context objContext = null;
    /**
     * Set by Close. Both thread loops check it once per iteration and exit.
     */
    private boolean m_bolShutdown = false;
    /**
     * While true, the calculation loop skips passes unless m_bolForce_Calcule is set, and
     * Start_Analyse_Compteur_Virtuel_Et_Envoi sets it during the final analysis.
     */
    private boolean m_bolPause_Calcule = false;
    private boolean m_bolForce_Calcule = false;
    
    /**
     * Keyed by profile name. Every public operation loops over all entries, while display, price
     * and the extra total read only "Info_Compteur".
     */
    private HashMap<String, clsInfo_Compteur> lstInfo_Compteur = new HashMap<>();
    
    /**
     * Registers the two profiles fed by the same positions. The adjusted profile sends batches of
     * 20, stores points 2 m apart, accepts accuracy under 50 m and allows service mixing. The raw
     * profile has no adjustment URL and stores points 10 m apart.
     */
    public clsCompteur_Virtuel() {
        
        lstInfo_Compteur.put("Info_Compteur", new clsInfo_Compteur("Compteur Port mix 5000 et 5001 70 km/h - 2m", "http://osrm.example:5001/match/v1/driving/", 20, 2, 50, true, false));
        lstInfo_Compteur.put("Info_Compteur_Sans_Ajustement", new clsInfo_Compteur("Compteur sans ajustement", "", 0, 10, false));
    }
    
    /**
     * Hooks the callback into the main activity's location dispatch. Passing null detaches it.
     */
    private void setonLocationChanged(prjTaxiActivity.ionLocationChanged pObj) {
        objGlobal.objMain.LocationChanged_Handler_CV = pObj;
    }
    
    /**
     * Also takes the main activity as objContext, which every preference read and write needs, so
     * this must run before any counter starts.
     */
    public void setOnEvent(iEvent objEventHandler) {
        
        this.objEventHandler = objEventHandler;
        
        objContext = objGlobal.objMain;
    }
    
    public void setPause_Calcule(boolean bolPause_Calcule) {
        this.m_bolPause_Calcule = bolPause_Calcule;
    }
    
    public void Close() {
        this.m_bolShutdown = true;
    }
    
    /**
     * Used to place markers and extras when no new GPS reading is at hand. The result can be null,
     * and clsLocation then gets zero coordinates.
     */
    private Location getLastKnownLocation() {
        return objGlobal.objMain.getLastKnownLocation();
    }
    
    /**
     * A missing position counts as 999 m, so the location callback treats it as far enough away to
     * store the new reading.
     */
    private float Calcule_Metres_Entre_2_Position(clsLocation pLocation, Location pLocationNouveau) {
        
        if (pLocation == null || pLocationNouveau == null) {
            
            return 999;
        }
        else {
            return clsUtils.Metres_Entre_2_Position(pLocation.Latitude, pLocation.Longitude, pLocationNouveau.getLatitude(), pLocationNouveau.getLongitude());
        }
    }
    
    /**
     * Calcule_Compteur checks both locations for null before calling, so the 999 fallback matters
     * only to other callers.
     */
    private float Calcule_Metres_Entre_2_Position(clsLocation pLocation, clsLocation pLocationNouveau) {
        
        if (pLocation == null || pLocationNouveau == null) {
            
            return 999;
        }
        else {
            return clsUtils.Metres_Entre_2_Position(pLocation.Latitude, pLocation.Longitude, pLocationNouveau.Latitude, pLocationNouveau.Longitude);
        }
    }
    
    /**
     * Callers that need numbers reflecting changes they just made call this first, then wait for
     * bolLoopFait to turn true again.
     */
    public void setAttendre_Loop() {
    
        synchronized (lckLoop) {

            bolLoopFait = false;
        }
    }
    
    /**
     * Returns the last computed price without waiting for a new pass.
     */
    public double Recupere_Prix_Compteur() {
        
        return Recupere_Prix_Compteur(false);
    }
    
    /**
     * With bolAttendre it polls every 50 ms until a calculation pass ends or 2 minutes pass, then
     * returns the main profile's price rounded to cents. Example: 12.3456 becomes 1234.56, rounds
     * to 1235, and divides to 12.35. After the timeout it returns the last computed value.
     */
    public double Recupere_Prix_Compteur(boolean bolAttendre) {
        double dblRetour = 0.0;
        
        if (bolAttendre) {

            Date objDebut = new Date();

            // toMillis on a millisecond value returns it unchanged, so the limit is 1000 * 60 * 2
            // = 120000 ms of elapsed wall time.
            while (! bolLoopFait && TimeUnit.MILLISECONDS.toMillis(( new Date() ).getTime() - objDebut.getTime()) <= (1000 * 60 * 2)) {
                try {
                    clsUtils.Sleep(50);
                }
                catch (InterruptedException ignored) {
                }
            }
        }
        
        // Gives 0.0 if the main profile is missing from the map.
        if (lstInfo_Compteur.get("Info_Compteur") != null) {
    
            // Arrondi pour prendre les cent..
            dblRetour = Math.round(lstInfo_Compteur.get("Info_Compteur").dblPrix_Compteur_Virtuel * 100) / 100f;
        }
        
        return dblRetour;
    }
    
    /**
     * Kilometres from the last pass of the main profile, already divided by 1000 in
     * Calcule_Compteur.
     */
    public double Recupere_KM_Compteur() {
        double dblRetour = 0.0;
    
        if (lstInfo_Compteur.get("Info_Compteur") != null) {
    
            dblRetour = lstInfo_Compteur.get("Info_Compteur").dblKM_Compteur_Virtuel;
        }
    
        return dblRetour;
    }
    
    /**
     * Waiting minutes from the last pass, including the running tail since the last entry.
     */
    public double Recupere_Temp_Compteur() {
        double dblRetour = 0.0;
    
        if (lstInfo_Compteur.get("Info_Compteur") != null) {
        
            dblRetour = lstInfo_Compteur.get("Info_Compteur").dblTemp_Compteur_Virtuel;
        }
    
        return dblRetour;
    }
    
    /**
     * Waits up to one minute for a calculation pass, then sends one report per profile: the
     * driver's amount, the rounded price, km, minutes, a 1 flag for the main profile, the pause
     * flag and the profile's points with longitude first.
     */
    public void Envoi_Info_Compteur(double dblMontant) {
        
        try {
            
            Date objDebut = new Date();
            
            while (! bolLoopFait && TimeUnit.MILLISECONDS.toMillis(( new Date() ).getTime() - objDebut.getTime()) <= (1000 * 60)) {
                try {
                    clsUtils.Sleep(50);
                }
                catch (InterruptedException ignored) {
                }
            }
    
            // Each profile is sent inside its own try, so a failure on one is logged and the other
            // is still sent.
            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
              
                try {
                    clsInfo_Compteur objInfo = entry.getValue();
                    // Recupere_Points_GPS waits up to another 5 s for bolLoopFait, which is
                    // usually already true at this point.
                    objGlobal.g_objCommunication_Serveur.Envoi_Info_Taximetre_Virtuel(m_lngAppel_ID, objInfo.strNom, dblMontant, Math.round(objInfo.dblPrix_Compteur_Virtuel * 100.0) / 100.0, objInfo.dblKM_Compteur_Virtuel, objInfo.dblTemp_Compteur_Virtuel, entry.getKey().equals("Info_Compteur") ? 1 : 0, m_bolPause ? 1 : 0, Recupere_Points_GPS(entry.getKey(), true));
                }
                catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    public long Recupere_ID() {
        
        return m_lngAppel_ID; 
    }
    
    /**
     * Without a profile name, the raw profile's points are exported.
     */
    public String Recupere_Points_GPS(boolean bolLongitude_Premier) {
        
        return Recupere_Points_GPS("Info_Compteur_Sans_Ajustement", bolLongitude_Premier);
    }
    
    /**
     * Builds "lon,lat;lon,lat?timestamps=t1;t2&radiuses=r1;r2" from the non-erased entries, the
     * query style the adjustment requests use. Example with two entries:
     * "-73.5,45.5;-73.6,45.6?timestamps=100;105&radiuses=12;50". An unknown profile name gives an
     * empty string.
     */
    public String Recupere_Points_GPS(String strNom_Compteur, boolean bolLongitude_Premier) {
    
        StringBuilder sbPoints = new StringBuilder();
        StringBuilder sbTimestamps = new StringBuilder();
        StringBuilder sbRayons = new StringBuilder();
    
        try {
        
            Date objDebut = new Date();
        
            // The short 5 s wait gives a running pass time to finish before the list is read.
            while (! bolLoopFait && TimeUnit.MILLISECONDS.toMillis(( new Date() ).getTime() - objDebut.getTime()) <= (1000 * 5)) {
                try {
                    clsUtils.Sleep(50);
                }
                catch (InterruptedException ignored) {
                }
            }
        
            if (lstInfo_Compteur.get(strNom_Compteur) != null) {
            
                // The list lock keeps the location callback and the adjustment thread from
                // appending or snapping while the string is built.
                synchronized (lstInfo_Compteur.get(strNom_Compteur).lckLocation) {
                for (clsInfo_Event_CV objCV : lstInfo_Compteur.get(strNom_Compteur).lstCV_Location) {
                
                    if (! objCV.Efface) {
                    
                        // Separators go only between points, so the first point has none.
                        if (! sbPoints.toString().isEmpty()) {
                            sbPoints.append(";");
                        }
                    
                        if (bolLongitude_Premier) {
                            // Coordinates are written with a dot as decimal separator, because the
                            // comma already separates longitude from latitude.
                            sbPoints.append(String.valueOf(objCV.location.Longitude).replace(",", "."));
                            sbPoints.append(",");
                            sbPoints.append(String.valueOf(objCV.location.Latitude).replace(",", "."));
                        }
                        else {
                            sbPoints.append(String.valueOf(objCV.location.Latitude).replace(",", "."));
                            sbPoints.append(",");
                            sbPoints.append(String.valueOf(objCV.location.Longitude).replace(",", "."));
                        }
                    
                        // The first timestamp opens the query string, and the radiuses part is
                        // then joined with "&".
                        if (sbTimestamps.toString().isEmpty()) {
                            sbTimestamps.append("?timestamps=");
                        }
                        else{
                            sbTimestamps.append(";");
                        }
                        // GPS time is in milliseconds and is sent in whole seconds, so 105900 ms
                        // becomes 105.
                        sbTimestamps.append(objCV.location.Time / 1000);

                        if (sbRayons.toString().isEmpty()) {
                            sbRayons.append("&radiuses=");
                        }
                        else{
                            sbRayons.append(";");
                        }
                        // Accuracy is truncated and capped at 50 m. For example 73.9 becomes 73,
                        // and 50 is sent.
                        int intRayon = (int) objCV.location.Accuracy;
                        sbRayons.append(intRayon > 50 ? 50 : intRayon);
                    }
                }
                }
            }
        }
        catch (RuntimeException e) {
        
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    
        return sbPoints.toString() + sbTimestamps.toString() + sbRayons.toString();
    }
    
    /**
     * Adds the extra amounts of non-erased entries in the main profile. An extra whose entry was
     * erased by adjustment is left out of this total, while Calcule_Compteur still counts it.
     */
    public Double Recupere_Montant_Extra_Total() {
        
        Double dblTotal = 0d;
        
        try {
            
            // The main profile must exist. A missing one raises a NullPointerException, which is
            // logged, and 0 is returned.
            synchronized (lstInfo_Compteur.get("Info_Compteur").lckLocation) {
            for (clsInfo_Event_CV objCV : lstInfo_Compteur.get("Info_Compteur").lstCV_Location) {

                if (!objCV.Efface && objCV.Montant_Extra != -1) {

                    dblTotal += objCV.Montant_Extra;
                }
            }
            }
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
        
        return dblTotal;
    }
    
    /**
     * Keeps the current pause state, so adding an extra alone neither pauses nor resumes.
     */
    public void Ajoute_Montant_Extra(Double dblMontant_Extra) {
        Ajoute_Montant_Extra(dblMontant_Extra, m_bolPause);
    }
    
    /**
     * Appends an extra entry at the last known position to every profile. With bolPauseExtra the
     * entry is also a Pause marker, and m_bolPause is set to bolPauseExtra, so passing false while
     * paused resumes the meter. The new state is then announced and saved.
     */
    public void Ajoute_Montant_Extra(Double dblMontant_Extra, boolean bolPauseExtra) {

        synchronized (lckCompteur) {

            try {

                for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {

                    clsInfo_Event_CV objCV = new clsInfo_Event_CV();
                    objCV.location = new clsLocation(getLastKnownLocation());
                    objCV.Montant_Extra = dblMontant_Extra;
                    if (bolPauseExtra) { objCV.Type_Location = eType_Location.Pause; }
                    synchronized (entry.getValue().lckLocation) {
                        entry.getValue().lstCV_Location.add(objCV);
                    }
                }

                m_bolPause = bolPauseExtra;
                Event_onPause(m_bolPause);
                Sauvegarde_CV_Preferences(false);
            } catch (RuntimeException e) {

                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
    
    /**
     * True from a start until StopThread_Compteur_Virtuel nulls the reference, whether or not the
     * thread is still alive.
     */
    public boolean isThread_Running() {
        
        return this.objThread_Compteur_Virtuel != null;
    }
    
    /**
     * Acts only on the running call with the given id while it is not already paused. The work
     * runs on a new thread: pause first so no more positions arrive, then a forced adjustment of
     * whatever remains.
     */
    public void Arrete_Compteur(final long plngAppelID) {
        
        if (isThread_Running() && !getPause() && Recupere_ID() == plngAppelID) {
    
            new Thread(new Runnable() {
        
                @Override
                public void run() {
        
                    // setPause takes lckCompteur again. Java locks are reentrant, so this nested
                    // call does not block.
                    synchronized (lckCompteur) {
    
                        setPause(true);
        
                        Termine_Verification_Compteur();
                    }
                }
            }).start();
        }
    }
    
    public boolean getPause() {
        
        return m_bolPause;
    }
    
    /**
     * The flag is set before taking the lock, so the location callback stops adding positions at
     * once. Each profile then gets a marker at the last known position: a Pause entry when
     * pausing, a Normal entry when resuming. Calcule_Compteur skips the step out of a Pause entry,
     * so travel during the pause is not counted.
     */
    public void setPause(boolean bolPause) {
        
        m_bolPause = bolPause;
    
        synchronized (lckCompteur) {
            
            try {
                
                for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                    
                    clsInfo_Event_CV objCV = new clsInfo_Event_CV();
                    objCV.location = new clsLocation(getLastKnownLocation());
                    if (bolPause) { objCV.Type_Location = eType_Location.Pause; }

                    synchronized (entry.getValue().lckLocation) {

                        entry.getValue().lstCV_Location.add(objCV);
                    }
                }
    
                Event_onPause(m_bolPause);
                Sauvegarde_CV_Preferences(false);
            }
            catch (RuntimeException e) {
        
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
    
    public boolean getNoWaitingTime() {
        
        return m_bolNoWaitingTime;
    }
    
    /**
     * Enabling appends a Pause-type entry, which also stops the callback from recording positions
     * until a Normal entry follows. Disabling appends a Normal entry.
     */
    public void setNoWaitingTime(boolean bolNoWaitingTime) {
        
        m_bolNoWaitingTime = bolNoWaitingTime;
    
        synchronized (lckCompteur) {
            
            try {
                
                for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                    
                    clsInfo_Event_CV objCV = new clsInfo_Event_CV();
                    objCV.location = new clsLocation(getLastKnownLocation());
                    if (m_bolNoWaitingTime) { objCV.Type_Location = eType_Location.Pause; }

                    synchronized (entry.getValue().lckLocation) {

                        entry.getValue().lstCV_Location.add(objCV);
                    }
                }
    
                Event_OnNoWaitingTime(m_bolNoWaitingTime);
                Sauvegarde_CV_Preferences(false);
            }
            catch (RuntimeException e) {
        
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
    
    /**
     * Listener errors are caught and logged so they do not abort the caller's save.
     */
    private void Event_onPause(boolean bolPause) {
        
        try {
            
            objEventHandler.onCompteur_Pause(bolPause);
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    private void Event_OnNoWaitingTime(boolean bolNoWaitingTime) {
        
        try {
            
            objEventHandler.onCompteur_NoWaitingTime(bolNoWaitingTime);
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    /**
     * Stopping first clears the lists and resets the id, so the start seeds every profile with a
     * fresh first entry and begins unpaused.
     */
    public void Reset_Et_Demarre_Compteur(long plngAppelID) {
        
        StopThread_Compteur_Virtuel();
        StartThread_Compteur_Virtuel(plngAppelID, false);
    }
    
    /**
     * Checked twice. The state can change between this call and the moment the new thread gets
     * lckCompteur, and only a still-running counter with the same id is stopped.
     */
    public void Termine_Compteur(final long plngAppelID) {
        
        if (isThread_Running() && Recupere_ID() == plngAppelID) {
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
    
                    synchronized (lckCompteur) {
                        if (isThread_Running() && Recupere_ID() == plngAppelID) { StopThread_Compteur_Virtuel(); }
                    }
                }
            }).start();
        }
    }
    
    /**
     * Forces an adjustment on each profile until Ajustement_TraceGPS reports nothing left past the
     * batch, so recent points are snapped even without a full batch. Clearing bolLoopFait
     * afterwards makes later waits see a pass computed from the adjusted coordinates.
     */
    public void Termine_Verification_Compteur() {
        
        try {
            
            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                
                boolean bolTraite_Plus_Location = true;
    
                while (bolTraite_Plus_Location) {
        
                    // Each forced call sends at least the current tail. The loop ends on the first
                    // call that returns false, including after an error.
                    bolTraite_Plus_Location = Ajustement_TraceGPS(entry.getValue(), true);
                }
            }
            
            setAttendre_Loop();
        }
        catch (Exception e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    /**
     * Sets the call id and pause state, seeds each empty profile with a starting entry at the last
     * known position (a Pause marker when bolPause), saves it, announces the state and starts
     * whichever thread is not already running. Profiles that already hold entries keep them.
     */
    private void StartThread_Compteur_Virtuel(long plngAppelID, boolean bolPause) {
        
        try {
            
            synchronized (lckCompteur) {
                
                m_lngAppel_ID = plngAppelID;
                m_bolPause = bolPause;

                // Ajoute une première position aux compteurs encore vides
                for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {

                    clsInfo_Compteur objInfo_Compteur = entry.getValue();

                    if (objInfo_Compteur.lstCV_Location.size() == 0) {

                        clsInfo_Event_CV objCV = new clsInfo_Event_CV();
                        objCV.location = new clsLocation(getLastKnownLocation());
                        if (bolPause) {
                            objCV.Type_Location = eType_Location.Pause;
                        }
                        objInfo_Compteur.lstCV_Location.add(objCV);
                    }
                }

                Sauvegarde_CV_Preferences(false);

                Event_onPause(m_bolPause);
                Event_OnNoWaitingTime(m_bolNoWaitingTime);

                if (objThread_Compteur_Virtuel == null) {

                    // Compteur_Virtuel_Thread is handed over as a Runnable, so only its run method
                    // is used, and it runs on this new Thread.
                    this.objThread_Compteur_Virtuel = new Thread(new Compteur_Virtuel_Thread());
                    this.objThread_Compteur_Virtuel.setName("Compteur_Virtuel");
                    this.objThread_Compteur_Virtuel.start();
                }

                if (objThread_Ajustement_TraceGPS == null) {

                    this.objThread_Ajustement_TraceGPS = new Thread(new Ajustement_TraceGPS_Thread());
                    this.objThread_Ajustement_TraceGPS.setName("Ajustement_TraceGPS");
                    this.objThread_Ajustement_TraceGPS.start();
                }
            }
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    /**
     * Interrupting ends the sleep in each loop, which makes the thread break out. The references
     * are nulled even if interrupt fails, and the lists, pause flag and call id are reset before
     * the callback is detached and the listener told.
     */
    private void StopThread_Compteur_Virtuel() {
        
        try {
            
            synchronized (this.lckCompteur) {

                try {

                    if (this.objThread_Compteur_Virtuel != null && this.objThread_Compteur_Virtuel.isAlive()) {

                        this.objThread_Compteur_Virtuel.interrupt();
                    }
                } catch (Exception ignored) {
                }
                this.objThread_Compteur_Virtuel = null;

                try {

                    if (this.objThread_Ajustement_TraceGPS != null && this.objThread_Ajustement_TraceGPS.isAlive()) {

                        this.objThread_Ajustement_TraceGPS.interrupt();
                    }
                } catch (Exception ignored) {
                }
                this.objThread_Ajustement_TraceGPS = null;

                // The stored preference files stay behind and are removed later by
                // Efface_Vieu_Compteur_Virtuel_Preference once they are old enough.
                Reset_Compteurs();

                this.m_bolPause = false;
                this.m_lngAppel_ID = 0;

                setonLocationChanged(null);
            
                objEventHandler.onStopCompteur();
            }
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    private void Reset_Compteurs() {
        
        try {
            
            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                entry.getValue().Clear();
            }
            
            // Only a hint to the runtime after the lists are dropped. Nothing here depends on it.
            System.gc();
            System.runFinalization();
        }
        catch (RuntimeException e) {
            
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    /**
     * Restores a call on a background thread: it sets the id, clears the lists and loads the
     * stored entries. When any profile is restored, the pause state comes from the main profile's
     * last entry and the threads start. Otherwise it does a full stop, which resets the id to 0
     * and calls onStopCompteur. Either way the pause and no-waiting-time states are announced.
     */
    public void Recupere_Donnee_Et_Demarre_Compteur_Virtuel(final Long plngAppelID) {
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
    
                synchronized (lckCompteur) {
    
                    try {
    
                        m_lngAppel_ID = plngAppelID;
                        Reset_Compteurs();
                        m_bolPause = false;
    
                        if (Recupere_CV_Preferences(plngAppelID)) {

                            try {

                                // A Pause entry at the end of the restored main list means the
                                // call was saved while paused. The size check covers an empty
                                // list, and the catch covers a missing profile.
                                if (lstInfo_Compteur.get("Info_Compteur").lstCV_Location.size() > 0 && (lstInfo_Compteur.get("Info_Compteur").lstCV_Location.get(lstInfo_Compteur.get("Info_Compteur").lstCV_Location.size() - 1)).Type_Location == eType_Location.Pause) {

                                    m_bolPause = true;
                                }
                            }catch (RuntimeException eErreur) {
                                //Possible que la liste soit vide.
                            }

                            if (objThread_Compteur_Virtuel == null) {

                                objThread_Compteur_Virtuel = new Thread(new Compteur_Virtuel_Thread());
                                objThread_Compteur_Virtuel.setName("Compteur_Virtuel");
                                objThread_Compteur_Virtuel.start();
                            }

                            if (objThread_Ajustement_TraceGPS == null) {

                                objThread_Ajustement_TraceGPS = new Thread(new Ajustement_TraceGPS_Thread());
                                objThread_Ajustement_TraceGPS.setName("Ajustement_TraceGPS");
                                objThread_Ajustement_TraceGPS.start();
                            }
                        } else {
                            StopThread_Compteur_Virtuel();
                        }
    
                        Event_onPause(m_bolPause);
                        Event_OnNoWaitingTime(m_bolNoWaitingTime);
                    }
                    catch (RuntimeException e) {
        
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            }
        }).start();
    }
    
    /**
     * Scans the app's shared_prefs folder for meter files. Each one is cleared and deleted when
     * forced, or when more than 5 whole hours separate now from its Appel_Time. Example: saved in
     * hour 10 and checked in hour 16 gives 6 > 5, so it is deleted, while exactly 5 keeps it. A
     * file without Appel_Time reads 0 and counts as very old.
     */
    private void Efface_Vieu_Compteur_Virtuel_Preference(boolean bolForce) {

        try {

            File path = new File(objContext.getApplicationInfo().dataDir, "shared_prefs");

            if (path.exists() && path.isDirectory()) {

                String[] fileNames = path.list();

                if (fileNames != null) {

                    for (String strNom_Fichier : fileNames) {

                        if (strNom_Fichier.startsWith("CV_Appel")) {

                            try {

                                // Preference names are file names without ".xml". Clearing through
                                // the API first keeps the in-memory cache consistent with the
                                // deleted file.
                                SharedPreferences mPrefs = objContext.getSharedPreferences(strNom_Fichier.replace(".xml", ""), 0);

                                if (bolForce || (TimeUnit.MILLISECONDS.toHours(( new Date() ).getTime()) - TimeUnit.MILLISECONDS.toHours(mPrefs.getLong("Appel_Time", 0))) > 5) {

                                    clsUtils.Log_Evenement("Effacement viux compteur virtuel: " + mPrefs.getLong("AppelID_CV", 0));

                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    editor.clear();
                                    // commit writes synchronously, so the cleared content is on
                                    // disk before the file is deleted.
                                    editor.commit();

                                    try {
                                        new File(path.getPath() + "/" + strNom_Fichier).delete();
                                    } catch (Exception eErreur) {

                                        clsUtils.Log_Erreur(eErreur.toString(), clsUtils.print_StackTrace(eErreur.getStackTrace()));
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception eErreur) {

            clsUtils.Log_Erreur(eErreur.toString(), clsUtils.print_StackTrace(eErreur.getStackTrace()));
        }
    }
    
    /**
     * Writes one file per profile for the current call when the id is above 0. The header holds
     * version, time, id and entry count, and each entry not yet saved is stored under its 1-based
     * position. The file is committed only when an entry was written or a full clear was asked
     * for, so Appel_Time moves forward only on real changes.
     */
    private void Sauvegarde_CV_Preferences(boolean bolEfface_Tout) {
    
        if (m_lngAppel_ID > 0) {
            // Boucle sur les preferences
            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {

                clsInfo_Compteur objInfo = entry.getValue();

                SharedPreferences mPrefs = objContext.getSharedPreferences(m_strPrefix_Nom_Fichier + entry.getKey() + "_" + m_lngAppel_ID, 0);
                SharedPreferences.Editor editor = mPrefs.edit();

                boolean bolSauver = false;

                try {

                    // A full clear keeps only version and time. Without AppelID_CV,
                    // Recupere_CV_Preferences then refuses the file.
                    if (bolEfface_Tout) {
                        editor.clear();
                        editor.putInt("Version_Parcel", m_intVersion_Parcel);
                        editor.putLong("Appel_Time", ( new Date() ).getTime());
                        bolSauver = true;
                    } else {

                        editor.putInt("Version_Parcel", m_intVersion_Parcel);
                        editor.putLong("Appel_Time", ( new Date() ).getTime());

                        editor.putLong("AppelID_CV", m_lngAppel_ID);

                        // The count written is the whole list size. Entries that failed to save
                        // leave gaps, which the restore loop skips.
                        editor.putLong("Appel_CV_ArrayList", objInfo.lstCV_Location.size());

                        // intIndex turns position i into key number i + 1, so the third entry is
                        // stored as "Appel_CV_ArrayList_3". An entry is written once, so later
                        // changes to it, such as snapped coordinates or Efface, are not written
                        // again.
                        for (int i = 0, intIndex = 0; i < objInfo.lstCV_Location.size(); i++) {

                            clsInfo_Event_CV objCV = objInfo.lstCV_Location.get(i);
                            intIndex++;

                            if (!objCV.Sauvegarder_Local) {
                                try {

                                    Parcel in = Parcel.obtain();
                                    objCV.writeToParcel(in, 0);

                                    // Parcel.marshall gives the raw bytes, and Base64 turns them
                                    // into text SharedPreferences can hold.
                                    String bytesEncoded = Base64.encodeToString(in.marshall(), Base64.DEFAULT);
                                    editor.putString("Appel_CV_ArrayList_" + intIndex, bytesEncoded);

                                    try {
                                        // The entry is marked saved, and bolSauver set, only after
                                        // its string is in the editor.
                                        in.recycle();
                                        objCV.Sauvegarder_Local = true;
                                        bolSauver = true;
                                    } catch (Exception e) {
                                        bolSauver = true;
                                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                    }
                                } catch (Exception e) {
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                if (bolSauver) {

                    editor.commit();
                }
            }
        }
    }

    /**
     * Purges old files first, then loads each profile whose file has the current version and the
     * same call id. It rebuilds the list from keys 1 to the stored count, skipping missing keys,
     * and returns true if at least one profile was loaded.
     */
    private boolean Recupere_CV_Preferences(Long plngAppelID) {

        //Efface les vieux compteur virtuel
        Efface_Vieu_Compteur_Virtuel_Preference(false);
        
        boolean bolRecuperer = false;

        try {

            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                
                clsInfo_Compteur objInfo = entry.getValue();
    
                SharedPreferences mPrefs = objContext.getSharedPreferences(m_strPrefix_Nom_Fichier + entry.getKey() + "_" + plngAppelID, 0);
    
                boolean bolVersion_OK = (this.m_intVersion_Parcel == mPrefs.getInt("Version_Parcel", -1));
    
                if (bolVersion_OK) {
    
                    // A missing id reads -11 and cannot match a positive call id, so files without
                    // a header are skipped.
                    if (plngAppelID == mPrefs.getLong("AppelID_CV", -11)) {
    
                        long lngNombre_Recupere = mPrefs.getLong("Appel_CV_ArrayList", 0);
                
                        // The list is cleared only once the header matches, so a profile without a
                        // valid file keeps whatever it held.
                        objInfo.lstCV_Location.clear();
                
                        for (int i = 1; i <= lngNombre_Recupere; i++) {
                            
                            String strValeur = mPrefs.getString("Appel_CV_ArrayList_" + i, "");
                            if (! strValeur.isEmpty()) {
                                
                                byte[] bytesTemp = Base64.decode(strValeur, Base64.DEFAULT);
                                Parcel in = Parcel.obtain();
                                in.unmarshall(bytesTemp, 0, bytesTemp.length);
                                // unmarshall leaves the read position at the end, so it is reset
                                // before the constructor reads.
                                in.setDataPosition(0);
    
                                clsInfo_Event_CV objInfo_Event_CV = new clsInfo_Event_CV(in);
                                // Restored points are treated as not yet snapped, so the
                                // adjustment thread sends them again.
                                objInfo_Event_CV.Ajustement_GPS_Fait = false;
                                objInfo.lstCV_Location.add(objInfo_Event_CV);
    
                                in.recycle();
                            }
                        }
                
                        bolRecuperer = true;
                    }
                }
            }
        }
        catch (Exception e) {

            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        return bolRecuperer;
    }

    /**
     * Walks the profile's entries in order. An extra entry adds its amount. Any step out of a
     * Pause entry is skipped. Distance runs from the latest entry held in
     * objCV_Dernier_Location_Efface (whose Efface is false) to the current non-erased entry. The
     * time between two entries counts as waiting when the earlier entry's speed is at or below the
     * configured maximum. The total is start cost + km * cost per km + minutes * waiting cost +
     * extras.
     */
    private void Calcule_Compteur(clsInfo_Compteur objInfo_Compteur) {
        
        try {
            
            float fltMetres = 0;
            float fltMinutes_Attente = 0;
            float fltMontant_Extra = 0;
            clsInfo_Event_CV objCV_Avant = null;
    
            synchronized (objInfo_Compteur.lckLocation) {

                clsInfo_Event_CV objCV_Dernier_Location_Efface = null;

                for (clsInfo_Event_CV objCV : objInfo_Compteur.lstCV_Location) {
    
                    // The first entry only sets up objCV_Avant. It adds no distance and no time.
                    if (objCV_Avant != null) {
                        
                        if (objCV.Montant_Extra != -1) {
                            
                            fltMontant_Extra += objCV.Montant_Extra;
                        }
                        else {
    
                            // Together with the check below, this skips every step whose previous
                            // entry is a Pause, whether the current entry is paused or not.
                            if (! (objCV_Avant.Type_Location == eType_Location.Pause && objCV.Type_Location != eType_Location.Pause)) {
                                
                                if (!(objCV_Avant.Type_Location == eType_Location.Pause && objCV.Type_Location == eType_Location.Pause)) {

                                    // objCV_Dernier_Location_Efface is also updated on skipped
                                    // steps, so distance after a pause or an extra restarts from
                                    // that marker's position.
                                    if (objCV_Dernier_Location_Efface != null && !objCV.Efface) {

                                        if (objCV_Dernier_Location_Efface.location != null && objCV.location != null) {

                                            float fltKM_Segment = Calcule_Metres_Entre_2_Position(objCV_Dernier_Location_Efface.location, objCV.location);
                                            fltMetres += fltKM_Segment;
                                        }
                                    }

                                    // Waiting is measured with the entry timestamps, not the GPS
                                    // times. Entries without a location always count their
                                    // interval as waiting.
                                    if (objCV_Avant != null && (objCV.location == null || objCV_Avant.location == null || clsUtils.Convert_Speed_to_KM(objCV_Avant.location.Speed) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)) {

                                        long lngDelai = objCV.Timestamp.getTime() - objCV_Avant.Timestamp.getTime();
                                        float fltDelai_En_Minutes = TimeUnit.MILLISECONDS.toSeconds(lngDelai) / 60F;
                                        fltMinutes_Attente += fltDelai_En_Minutes;
                                    }
                                }
                            }
                        }
                    }
            
                    // Garde la dernière position non effacée pour la distance entre 2 positions
                    if (!objCV.Efface) {
                        objCV_Dernier_Location_Efface = objCV;
                    }
    
                    objCV_Avant = objCV;
                }
            }

            // Adds the running wait since the last entry, so the fare keeps rising while the
            // vehicle stands still and no new position is stored. Example: last entry 90 s ago
            // with speed 0 adds 1.5 minutes. A final Pause entry stops this.
            if (objCV_Avant != null && objCV_Avant.Type_Location != eType_Location.Pause && (objCV_Avant.location == null || clsUtils.Convert_Speed_to_KM(objCV_Avant.location.Speed) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)) {
    
                long lngDelai = ( new Date() ).getTime() - objCV_Avant.Timestamp.getTime();
                long lngDelai_En_Secondes = TimeUnit.MILLISECONDS.toSeconds(lngDelai);
                float fltDelai_En_Minutes = lngDelai_En_Secondes / 60F;
                fltMinutes_Attente += fltDelai_En_Minutes;
            }
    
            float fltMontant_calcule = objGlobal.objConfig.Compteur_Cout_Depart;
    
            fltMontant_calcule = fltMontant_calcule + (fltMetres / 1000) * objGlobal.objConfig.Compteur_Cout_KM;
    
            // With no-waiting-time on, minutes are still summed and reported but priced at 0.
            fltMontant_calcule = fltMontant_calcule + (fltMinutes_Attente * (m_bolNoWaitingTime ? 0 : objGlobal.objConfig.Compteur_Cout_Attente));
    
            fltMontant_calcule = fltMontant_calcule + fltMontant_Extra;

            // The NumberFormat is used only in the log line. The rounding below goes to the
            // nearest 0.05. Example: 3.45 start + 2.4 km at 1.70 + 3 min at 0.63 gives 9.42. Then
            // 9.42 * 20 = 188.4, plus 0.5 is 188.9, truncated to 188, and 188 / 20 = 9.40.
            NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
            // Arrondi aux 0,05 $ près
            float fltMontant_calcule_arrondi = (long) ((fltMontant_calcule * 20F) + 0.5) / 20F;
            
            float fltKM_Metres = fltMetres;
    
            // Shows two decimals with a comma, so 9.40 becomes "9,40".
            String strMontant_calcule = String.format("%.2f", fltMontant_calcule_arrondi).replace(".", ",");
            
            // Only the main profile updates the display. The km line is added only when the
            // configured vehicle number equals "666".
            if (objInfo_Compteur.equals(lstInfo_Compteur.get("Info_Compteur"))) {
    
                objEventHandler.onCompteur_Change(strMontant_calcule + "$" + "\r\n" + (objGlobal.objConfig.No_Vehicule.equals("666") ? String.format("%.02f", fltMetres / 1000F) + " km" : ""));
            }
            // Stored results are the rounded price, the raw distance in km and the waiting minutes
            // including the running tail.
            objInfo_Compteur.dblPrix_Compteur_Virtuel = (double) fltMontant_calcule_arrondi;
            objInfo_Compteur.dblKM_Compteur_Virtuel = (double) (fltKM_Metres / 1000F);
            objInfo_Compteur.dblTemp_Compteur_Virtuel = (double) fltMinutes_Attente;

            try {
                
                if (objInfo_Compteur.equals(lstInfo_Compteur.get("Info_Compteur"))) {
    
                    clsUtils.Log_Evenement(
                            "Test CV[" + objInfo_Compteur.strNom + "]> "
                                    + "Date: " + ( new Date() ).getTime()
                                    + " Compteur: " + nf.format(fltMontant_calcule_arrondi)
                                    + " Appel_ID: " + m_lngAppel_ID
                                    + " Temp: " + String.valueOf(fltMinutes_Attente)
                                    + " Metres: " + fltMetres
                                    + " NB: " + objInfo_Compteur.lstCV_Location.size()
                                    + " Pause: " + m_bolPause
                                    + " Speed: " + (objCV_Avant == null ? "" : clsUtils.Convert_Speed_to_KM(objCV_Avant.location.Speed))
                    );
                }
            } catch (Exception eErreur) {
                eErreur.printStackTrace();
            }
    
            try {

                //Ferme tout si en attente depuis plus de 2 hr et plus d'appel
                if (fltMinutes_Attente > 60 * 2 && ( objGlobal.objMain.getContentView().getId() != R.layout.appel || objGlobal.objAppel.Recupere_ID() != m_lngAppel_ID) ) {
                    Termine_Compteur(m_lngAppel_ID);
                }

            }catch (Exception eErreur) {
                eErreur.printStackTrace();
            }
        }
        catch (Exception e) {
    
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Builds a batch from the entries not yet snapped plus up to 10 already handled ones for
     * context, sends it to the service and writes the snapped coordinates back under the list
     * lock. It returns true when the batch stopped before the end of the list, so callers keep
     * calling until it returns false. Profiles without a URL or with fewer than 2 entries return
     * false at once.
     */
    private boolean Ajustement_TraceGPS(clsInfo_Compteur objInfo_Compteur, boolean bolForce) {
        
        boolean bolLocation_Plus_Grand_Que_Max = false;
        
        if (! objInfo_Compteur.strURL_Ajustement.isEmpty() && objInfo_Compteur.lstCV_Location.size() >= 2) {
    
            boolean bolVitesse_VERY_High = false;

            ArrayList<clsInfo_Event_CV> lstCV_Location_Traitee = new ArrayList<>();

            StringBuilder sbLocations = new StringBuilder();
            StringBuilder sbTimestamps = new StringBuilder();
            StringBuilder sbRayons = new StringBuilder();

            synchronized (objInfo_Compteur.lckLocation) {

                try {

                    // Counts the leading run of entries that are erased or already snapped.
                    // Example: 25 such entries followed by a new one gives 25.
                    int intNombre_GPS_Ajustes = 0;

                    // Compte le nombre de positions déjà traitées au début de la liste
                    for (clsInfo_Event_CV objCV : objInfo_Compteur.lstCV_Location) {

                        if (!objCV.Efface && !objCV.Ajustement_GPS_Fait) {

                            break;
                        }
                        intNombre_GPS_Ajustes++;
                    }

                    int intPosition_Offset = 0;

                    for (clsInfo_Event_CV objCV : objInfo_Compteur.lstCV_Location) {

                        if (!objCV.Efface) {

                            // The window starts 10 positions before the first unhandled entry, so
                            // with 25 handled entries it starts at position 15. A negative start
                            // includes every non-erased entry.
                            if (intPosition_Offset >= intNombre_GPS_Ajustes - 10) {

                                if (!objInfo_Compteur.bolEstGoogle) {
                                    if (!sbLocations.toString().isEmpty()) {
                                        sbLocations.append(";");
                                    }

                                    sbLocations.append(String.valueOf(objCV.location.Longitude).replace(",", "."));
                                    sbLocations.append(",");
                                    sbLocations.append(String.valueOf(objCV.location.Latitude).replace(",", "."));
                                } else {

                                    if (!sbLocations.toString().isEmpty()) {
                                        // The second format separates points with an encoded "|",
                                        // which is "%7C".
                                        sbLocations.append(URLEncoder.encode("|"));
                                    }

                                    sbLocations.append(String.valueOf(objCV.location.Latitude).replace(",", "."));
                                    sbLocations.append(",");
                                    sbLocations.append(String.valueOf(objCV.location.Longitude).replace(",", "."));
                                }

                                // Timestamps in seconds and radiuses capped at 50 m are sent only
                                // in the first format, as in Recupere_Points_GPS.
                                if (!objInfo_Compteur.bolEstGoogle) {
                                    if (sbTimestamps.toString().isEmpty()) {
                                        sbTimestamps.append("?timestamps=");
                                    } else {
                                        sbTimestamps.append(";");
                                    }

                                    sbTimestamps.append(objCV.location.Time / 1000);

                                    if (sbRayons.toString().isEmpty()) {
                                        sbRayons.append("&radiuses=");
                                    } else {
                                        sbRayons.append(";");
                                    }
                                    int intRayon = (int) objCV.location.Accuracy;
                                    sbRayons.append(intRayon > 50 ? 50 : intRayon);
                                }

                                //Detecte une vitesse trop haute
                                if (objCV.location != null && clsUtils.Convert_Speed_to_KM(objCV.location.Speed) >= 70) {

                                    // Any point in the window at or above 70 km/h switches a
                                    // mixing profile to the alternate endpoint.
                                    bolVitesse_VERY_High = true;
                                }

                                lstCV_Location_Traitee.add(objCV);
                            }

                            // Stops once the batch is full, unless the current entry is one of the
                            // last two in the list. A break always happens with the offset below
                            // size - 2, which makes the result true and asks the caller for
                            // another round.
                            if (lstCV_Location_Traitee.size() >= objInfo_Compteur.intNombre_Location_Avant_Ajustement && intPosition_Offset < objInfo_Compteur.lstCV_Location.size() - 2) {
                                bolLocation_Plus_Grand_Que_Max = (intPosition_Offset < objInfo_Compteur.lstCV_Location.size() - 1);
                                break;
                            }
                        }
                        intPosition_Offset++;
                    }
                }catch (Exception eErreur) {

                    // After an error while building, the caller is told nothing more is pending,
                    // so its loop ends.
                    bolLocation_Plus_Grand_Que_Max = false;
                    clsUtils.Log_Erreur(eErreur.toString(), clsUtils.print_StackTrace(eErreur.getStackTrace()));
                }
            }

            // Without enough points a request goes out only when forced, which is how the last
            // points of a call get snapped.
            if (lstCV_Location_Traitee.size() >= objInfo_Compteur.intNombre_Location_Avant_Ajustement || bolForce) {

                if (! sbLocations.toString().isEmpty()) {

                    try {

                        String strURL = objInfo_Compteur.strURL_Ajustement;

                        // Vitesse élevée: utilise le service du port 5000
                        if (bolVitesse_VERY_High && objInfo_Compteur.bolMix_Service && objInfo_Compteur.strURL_Ajustement.equals("http://osrm.example:5001/match/v1/driving/")) {

                            strURL = "http://osrm.example:5000/match/v1/driving/";
                        }

                        // strURL_Sans_Cle is what gets logged. The key parameter of the second
                        // format is added only to the address actually opened.
                        String strURL_Sans_Cle = strURL + sbLocations.toString() + sbTimestamps + sbRayons.toString();

                        URLConnection urlConnection = URI.create(clsUtils.Adresse_Serveur_Recherche(objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0), strURL_Sans_Cle) + (objInfo_Compteur.bolEstGoogle ? "&key=" + "YOUR_GOOGLE_API_KEY" : "")).toURL().openConnection();
                        // The Referer carries the app's version code, and the User-Agent carries
                        // the configured server name with spaces turned into underscores.
                        urlConnection.setRequestProperty("Referer", "SIV Android - " + objGlobal.objMain.getPackageManager().getPackageInfo(objGlobal.objMain.getPackageName(), 0).versionCode);
                        urlConnection.setRequestProperty("User-Agent", objGlobal.objConfig.Serveur_Nom.replace(" ", "_"));

                        if (objInfo_Compteur.equals(lstInfo_Compteur.get("Info_Compteur"))) {

                            clsUtils.Log_Evenement("Ajustement GPS CV[" + objInfo_Compteur.strNom + "]> URL: " + strURL_Sans_Cle);
                        }
                        
                        StringBuilder sbReponse = new StringBuilder();
                        BufferedReader reader = null;
                        
                        try {
                            
                            // When opening the stream throws FileNotFoundException, reader stays
                            // null and the batch is treated as rejected below.
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        }
                        catch (FileNotFoundException eErreur) {
                        }
                        
                        if (reader != null) {
                            try {

                                String line;
                                while ((line = reader.readLine()) != null) {

                                    sbReponse.append(line);
                                }
                                reader.close();
                            } catch (Exception e) {

                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                try { reader.close(); } catch (Exception ignored) { }
                                // A read error leaves the batch untouched and returns false, so
                                // the entries are sent again on a later round.
                                return false;
                            }
                        }
    
                        synchronized (objInfo_Compteur.lckLocation) {
    
                            // A rejected request marks the whole batch, context points included,
                            // as Efface, so those points drop out of distance and later batches.
                            if (reader == null) {
    
                                try {
    
                                    //Efface les location en erreur pour les ignorer plus tard
                                    for (clsInfo_Event_CV objCV : lstCV_Location_Traitee) {
    
                                        objCV.Efface = true;
                                    }
                                } catch (Exception e) {
    
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }
                                
                                // The flag computed while building is kept, so the caller still
                                // goes on to the entries past this batch.
                                return bolLocation_Plus_Grand_Que_Max;
                            }

                            try {
    
                                JSONObject jsonResult = new JSONObject(sbReponse.toString());

                                JSONArray jsonTracepoints;

                                if (!objInfo_Compteur.bolEstGoogle) {

                                    // The i-th tracepoint matches the i-th point sent. Context
                                    // points already snapped are left as they are.
                                    jsonTracepoints = jsonResult.getJSONArray("tracepoints");

                                    for (int i = 0; i < jsonTracepoints.length(); i++) {

                                        if (lstCV_Location_Traitee.get(i).Ajustement_GPS_Fait) {

                                            continue;
                                        }

                                        // org.json represents a JSON null with JSONObject.NULL,
                                        // which equals null. A point the service could not match
                                        // is erased.
                                        if (jsonTracepoints.get(i).equals(null)) {

                                            lstCV_Location_Traitee.get(i).Efface = true;

                                        } else {

                                            // Sur les serveur custom le GPS est transformé sur les location
                                            if (lstCV_Location_Traitee.get(i).location != null) {

                                                if (jsonTracepoints.getJSONObject(i).get("location") != null) {

                                                    // The service returns [longitude, latitude], so
                                                    // index 1 is latitude and index 0 is longitude.
                                                    lstCV_Location_Traitee.get(i).location.Latitude = jsonTracepoints.getJSONObject(i).getJSONArray("location").getDouble(1);
                                                    lstCV_Location_Traitee.get(i).location.Longitude = jsonTracepoints.getJSONObject(i).getJSONArray("location").getDouble(0);
                                                }
                                            }
                                        }

                                        // A point is marked handled even when it has no location
                                        // to update, so it is not sent again as a new point.
                                        lstCV_Location_Traitee.get(i).Ajustement_GPS_Fait = true;

                                        // Retourne seulement une ligne pas plus que le nombre voulu
                                        if (i > jsonTracepoints.length() - 10 && !bolForce) {

                                            break;
                                        }
                                    }
                                }
                                else {

                                    // The second format returns only the points it kept, each with
                                    // originalIndex, the position of its source point in the
                                    // batch.
                                    jsonTracepoints = jsonResult.getJSONArray("snappedPoints");

                                    //Efface ceux pas encore ajustés
                                    for (int i = 0; i < jsonTracepoints.length(); i++) {

                                        // Points not yet handled are first erased by position. The
                                        // loop below revives those that a snapped point refers to,
                                        // so points the service dropped stay erased.
                                        if (!lstCV_Location_Traitee.get(i).Ajustement_GPS_Fait) {

                                            lstCV_Location_Traitee.get(i).Efface = true;
                                        }
                                    }

                                    for (int i = 0; i < jsonTracepoints.length(); i++) {

                                        // Interpolated points added by the service have no
                                        // originalIndex and are skipped.
                                        if (jsonTracepoints.getJSONObject(i).get("originalIndex").equals(null)) {

                                            continue;
                                        }

                                        int intOriginalIndex = jsonTracepoints.getJSONObject(i).getInt("originalIndex");

                                        // originalIndex is a position in lstCV_Location_Traitee,
                                        // the list sent, not in the profile's full list.
                                        clsInfo_Event_CV objCV = lstCV_Location_Traitee.get(intOriginalIndex);

                                        if (objCV != null && !objCV.Ajustement_GPS_Fait) {

                                            // Ajuste seulement les positions avant les 10 dernières sauf si forcé
                                            if (i <= jsonTracepoints.length() - 10 || bolForce) {

                                                // A snapped point with a null location keeps its
                                                // original coordinates but is still marked handled.
                                                if (objCV.location != null && ! jsonTracepoints.getJSONObject(i).get("location").equals(null)) {

                                                    objCV.location.Latitude = jsonTracepoints.getJSONObject(i).getJSONObject("location").getDouble("latitude");
                                                    objCV.location.Longitude = jsonTracepoints.getJSONObject(i).getJSONObject("location").getDouble("longitude");
                                                }

                                                objCV.Ajustement_GPS_Fait = true;
                                            }

                                            // Any point the service referred to is revived,
                                            // including those in the last 10 that stay unhandled
                                            // for the next batch.
                                            objCV.Efface = false;
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {

                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            }
                        }
                    }
                    catch (Exception e) {

                        // On network or setup errors the caller's loop ends, and the batch is
                        // retried on the thread's next round.
                        bolLocation_Plus_Grand_Que_Max = false;
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            }
        }

        return bolLocation_Plus_Grand_Que_Max;
    }
    
    /**
     * Final analysis for a call, run on a new thread under lckCompteur: it forces calculation even
     * when m_bolPause_Calcule is set, flushes every pending adjustment, waits up to 2 minutes for
     * a fresh pass, then sends the amount and the detailed reports. Positions saved by the
     * location callback wait on the same lock until it finishes.
     */
    public void Start_Analyse_Compteur_Virtuel_Et_Envoi(final long plngAppel_ID, final double pdblMontant_Saisi_Par_Chauffeur) {
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lckCompteur) {
    
                    try {
    
                        m_bolForce_Calcule = true;
        
                        // S'assure que tout est fait au derniers GPS
                        Termine_Verification_Compteur();

                        // Termine_Verification_Compteur cleared bolLoopFait, so this returns a
                        // price computed after the final adjustment, or the last value if the wait
                        // times out.
                        double dblMontant = Recupere_Prix_Compteur(true);

                        objGlobal.g_objCommunication_Serveur.Envoi_Montant_Argent_Appel(plngAppel_ID, pdblMontant_Saisi_Par_Chauffeur, dblMontant);
                        Envoi_Info_Compteur(pdblMontant_Saisi_Par_Chauffeur);
                        
                        m_bolForce_Calcule = false;
                    }
                    catch (Exception e) {
            
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            }
        }).start();
    }
    
    /**
     * Registers the location callback, then recomputes every profile about once per second until
     * Close or an interrupt. Only its run method is used, through the Thread created in the start
     * methods.
     */
    private class Compteur_Virtuel_Thread extends Thread {
        
        @Override
        public void run() {
            
            try {
                
                // Registered each time this loop starts. StopThread_Compteur_Virtuel removes it
                // with setonLocationChanged(null).
                setonLocationChanged(new prjTaxiActivity.ionLocationChanged() {
                    
                    @Override
                    public void onLocationChanged(Location pLocation) {
                        
                        try {
                            
                            // Paused: nothing is recorded, and the pause marker already stands for
                            // the stop.
                            if (m_bolPause) { return; }

                            // The meter was stopped, but the callback may still be attached.
                            if (objThread_Compteur_Virtuel == null) {
                                return;
                            }

                            // Readings from other providers, such as the network one, are ignored.
                            if (! "gps".equals(pLocation.getProvider())) { return; }

                            boolean bolAjout_Effectue = false;
                            
                            for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {

                                clsInfo_Compteur objInfo_Compteur = entry.getValue();

                                synchronized (objInfo_Compteur.lckLocation) {

                                    // When the previous entry is a Pause, the return below leaves
                                    // the whole callback, so the remaining profiles also skip this
                                    // reading.
                                    clsInfo_Event_CV objLocation_Precedente = null;

                                    if (objInfo_Compteur.lstCV_Location.size() > 0) {

                                        objLocation_Precedente = objInfo_Compteur.lstCV_Location.get(objInfo_Compteur.lstCV_Location.size() - 1);
                                    }

                                    // Si precedente en pause on sort
                                    if (objLocation_Precedente != null && objLocation_Precedente.Type_Location == eType_Location.Pause) { return; }

                                    // Ajoute soit si pas de precedente, metre entre et fait le metres et puis si arrete
                                    if ((   objLocation_Precedente == null
                                            || objLocation_Precedente.location == null
                                            || Calcule_Metres_Entre_2_Position(objLocation_Precedente.location, pLocation) > objInfo_Compteur.intNombre_Metre_Entre_Location
                                            || (pLocation.getSpeed() == 0 && objLocation_Precedente.location.Speed != 0)
                                        ) && ((pLocation.hasAccuracy() && pLocation.getAccuracy() < objInfo_Compteur.fltMaximum_Accuracy) || (objLocation_Precedente != null && pLocation.getSpeed() == 0 && objLocation_Precedente.location.Speed != 0))
                                            ) {

                                        // Reached when the new reading is far enough from the
                                        // previous entry (more than 2 m for the main profile, 10 m
                                        // for the raw one) or marks a stop, and its accuracy is
                                        // under the limit or it marks a stop. Example: a reading 3
                                        // m away with accuracy 12 goes into the main profile only.
                                        // A reading 30 m away with accuracy 80 is dropped unless
                                        // speed just fell to 0.
                                        clsInfo_Event_CV objNouvelle_CV = new clsInfo_Event_CV();
                                        objNouvelle_CV.location = new clsLocation(pLocation);
                                        objInfo_Compteur.lstCV_Location.add(objNouvelle_CV);

                                        if (objInfo_Compteur.equals(lstInfo_Compteur.get("Info_Compteur"))) {

                                            clsUtils.Log_Evenement("Test Compteur virtuel Ajout GPS, nombre actue: " + objInfo_Compteur.lstCV_Location.size());
                                        }

                                        bolAjout_Effectue = true;
                                    }
                                }
                            }
                            // Sauvegarde seulement si une position a été ajoutée
                            if (bolAjout_Effectue) {

                                // The save runs outside the list locks and under lckCompteur, so
                                // it waits for any start, stop or analysis in progress.
                                synchronized (lckCompteur) {

                                    Sauvegarde_CV_Preferences(false);
                                }
                            }
                        }
                        catch (Exception eErreur) {
    
                            clsUtils.Log_Erreur(eErreur.toString(), clsUtils.print_StackTrace(eErreur.getStackTrace()));
                        }
                    }
                });
                
                while (!m_bolShutdown) {
                    
                    try {
    
                        // Equivalent to !m_bolPause_Calcule || m_bolForce_Calcule: passes are
                        // skipped only while calculation is paused and not forced.
                        if (! m_bolPause_Calcule || (m_bolPause_Calcule && m_bolForce_Calcule)) {

                            synchronized (lckLoop) {

                                for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                                    Calcule_Compteur(entry.getValue());
                                }

                                // Set only after every profile is computed, so a waiter sees one
                                // complete pass.
                                bolLoopFait = true;
                            }
                        }
                    }
                    catch (Exception e) {
        
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                    try {
                        
                        // An interrupt from StopThread_Compteur_Virtuel breaks the loop here, so
                        // the thread ends without m_bolShutdown.
                        clsUtils.Sleep(1000);
                    }
                    catch (InterruptedException eInterruped) {
                        
                        break;
                    }
                }
            }
            catch (Exception e) {
    
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
    
    /**
     * Repeats adjustment rounds until Close or an interrupt, one second apart. For each profile it
     * keeps requesting batches while entries remain past the last one. The raw profile has no URL
     * and returns false at once.
     */
    private class Ajustement_TraceGPS_Thread extends Thread {
    
        @Override
        public void run() {

            try {
                
                while (!m_bolShutdown) {
                    
                    try {
                        
                        for (Map.Entry<String, clsInfo_Compteur> entry : lstInfo_Compteur.entrySet()) {
                            
                            boolean bolTraite_Plus_Location = true;
    
                            while (bolTraite_Plus_Location) {
    
                                // Unforced calls wait for a full batch and leave the last points
                                // of each response for a later round.
                                bolTraite_Plus_Location = Ajustement_TraceGPS(entry.getValue(), false);
                            }
                        }
                    }
                    catch (Exception e) {
    
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                    
                    try {
                        
                        clsUtils.Sleep(1000);
                    }
                    catch (InterruptedException eInterruped) {
                        
                        break;
                    }
                }
            }
            catch (Exception e) {
    
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
}

/*
 * Computes a fare from GPS fixes: a starting price, plus a charge per kilometre, plus a charge per
 * minute of slow or stopped time, plus any extras. GPS fixes and control events (start, pause,
 * resume, extras) are appended as entries to each meter's list. One background thread recalculates
 * the totals every second and reports the price through the EventListener. A second thread sends
 * batches of fixes to a snap-to-road matching service and moves or erases them according to the
 * reply. Every change is written to SharedPreferences so a running meter can be restored later;
 * lckMeter serializes start, stop, pause and save, each meter's lckLocation guards its list, and
 * bolLoopDone tells readers that a calculation pass has finished.
 */
package jalnora.SIV.SoftMeter;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.objGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URL;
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
 * An instance is started with Reset_And_Start_Meter or Retrieve_Saved_Data_And_Start_SoftMeter,
 * fed through onLocationChanged, and ended with Stop_Meter. After Close, any worker thread started
 * later exits at once, because both loops test m_bolShutdown before doing any work.
 */
public class clsSoftMeter_Meter
{
    /**
     * Written into every save and compared on load, and files holding any other value are skipped.
     * It has to change whenever the parcel layout of clsInfo_Event_SoftMeter changes, so that
     * entries in the old layout are never read with the new reader.
     */
    private int m_intVersion_Parcel = 1;

    /**
     * Null means the meter is not running; isThread_Running and onLocationChanged test only this
     * field, not whether the thread is still alive.
     */
    private Thread objThread_SoftMeter = null;
    private Thread objThread_GPSTrack_Adjustement = null;
    /**
     * While true, onLocationChanged drops every fix. Calculate_Meter learns of a pause only from
     * the Pause-type entries that setPause and Add_Extra append.
     */
    private boolean m_bolPause = false;
    /**
     * Set by StopThread_SoftMeter and cleared only when SoftMeter_Thread begins running, so fixes
     * are ignored from a stop until the calculation thread has actually started.
     */
    private boolean m_bolStopped = false;
    /**
     * When true, Calculate_Meter uses a waiting rate of zero; the minutes are still counted and
     * stored in dblMeter_Time.
     */
    private boolean m_bolNoWaitingTime = false;
    /**
     * Held for a whole calculation pass over every meter, and while bolLoopDone is cleared, so a
     * reset never lands in the middle of a pass.
     */
    private final Object lckLoop = new Object();
    /**
     * Serializes start, stop, pause, extras, saving and restoring. These run on the caller's
     * thread or on short-lived threads, but never on the two worker threads, which do not take
     * this lock.
     */
    private final Object lckMeter = new Object();
    /**
     * Set true at the end of each calculation pass and set false by setWait_Loop. The price, send
     * and GPS-point readers poll it so that they report totals from a finished pass.
     */
    private boolean bolLoopDone = false;

    /**
     * Each meter is saved in the SharedPreferences file named by this prefix plus its map key.
     * Erase_Old_SoftMeter_SavedData deletes only files whose names start with it.
     */
    private String m_strPrefix_Filename = "SoftMeter_";

    /**
     * Ends both worker loops at their next check; nothing in this class sets it back to false.
     */
    private boolean m_bolShutdown = false;
    /**
     * While true, the calculation thread skips its passes and the stored totals stay frozen,
     * unless m_bolForce_Calcule is also set.
     */
    private boolean m_bolPause_Calculation = false;
    private boolean m_bolForce_Calcule = false;

    /**
     * Key "Info_Meter" holds the meter whose price is shown, logged and flagged as the default
     * when sent. Every loop in the class walks all entries in this map.
     */
    private HashMap<String, clsInfo_Meter> lstInfo_Meter = new HashMap<>();
    /**
     * The meter that is snapped to roads; StartThread_SoftMeter puts it under "Info_Meter" unless
     * a meter without adjustment is requested.
     */
    private clsInfo_Meter m_objInfo_Meter = null;
    private clsInfo_Meter m_objInfo_Meter_WithoutAdjustment = null;
    /**
     * Chosen by Reset_And_Start_Meter and applied at the next start by swapping the "Info_Meter"
     * entry.
     */
    private boolean m_bolMeter_WithoutAdjustment = false;

    /**
     * These defaults are always replaced by the constructor arguments.
     */
    private float m_fltStarting_Price = 3.45F;
    private float m_fltPrice_Per_KM = 1.7F;
    private float m_fltPrice_Waitingtime = 0.63F;
    private boolean m_bolDebug = false;

    /**
     * Matching endpoint for the adjusted meter. GPSTrack_Adjustment compares this exact text
     * before switching to the alternate server for fast tracks.
     */
    private String strURL_SnapToRoad = "http://osrm.example:5001/match/v1/driving/";
    /**
     * A fix is accepted only if its reported accuracy in metres is below this value. It also seeds
     * the default for clsInfo_Meter.fltMaximum_Accuracy.
     */
    private int m_intACCURACY_FOR_GPX_AND_ROUTING = 50;
    /**
     * Batch size: the number of fixes gathered before an unforced request to the matching service
     * is sent.
     */
    private int m_intLocation_Number_Before_Adjustment = 20;
    /**
     * Minimum distance in metres from the last entry before a moving fix is stored.
     */
    private int m_intMeter_Number_Between_Location = 2;
    /**
     * Speed in km/h at or below which elapsed time counts as waiting time.
     */
    private float m_fltMaximum_Speed_For_Waiting = 12;

    /**
     * May be null. The Log_ helpers and a few calls check for that; the other calls rely on their
     * surrounding catch blocks.
     */
    private EventListener m_EventListener;

    /**
     * Defaults to not forcing the send.
     */
    private void Log_Error(String strMessage, StackTraceElement[] StackTrace) {
        Log_Error(strMessage,StackTrace,false);
    }
    /**
     * Forwards the message to the listener; with no listener the message is dropped.
     */
    private void Log_Error(String strMessage, StackTraceElement[] StackTrace, boolean bolForce_ToSend) {
        if (m_EventListener != null)
            m_EventListener.Log_Error(strMessage,StackTrace, bolForce_ToSend);
    }
    private void Log_Event(String strMessage)
    {Log_Event(strMessage,false);}
    /**
     * Forwards the message to the listener; with no listener the message is dropped.
     */
    private void Log_Event(String strMessage, boolean pbolForce_ToSend)
    {
        if (m_EventListener != null)
        m_EventListener.Log_Event(strMessage, pbolForce_ToSend);}

    /**
     * Stores the prices, the waiting-speed threshold, the debug flag and the listener, then builds
     * both meter configurations. Only one of them is registered here; the other is swapped in by
     * StartThread_SoftMeter when it is requested.
     */
    public clsSoftMeter_Meter(float dblStarting_Price, float dblPrice_Per_KM, float dblPrice_Waitingtime, float fltMaximum_Speed_For_Waiting, boolean pbolDebug, EventListener pEventListener)
    {
        m_fltStarting_Price = dblStarting_Price;
        m_fltPrice_Per_KM = dblPrice_Per_KM;
        m_fltPrice_Waitingtime = dblPrice_Waitingtime;
        m_fltMaximum_Speed_For_Waiting = fltMaximum_Speed_For_Waiting;
        m_bolDebug  = pbolDebug;
        m_EventListener = pEventListener;


        // The name records the waiting speed, batch size and spacing, so the reports sent by
        // Send_Meter_Information show which settings produced each total.
        m_objInfo_Meter = new clsInfo_Meter("Meter Mix [MS: "+fltMaximum_Speed_For_Waiting + " LN: "+m_intLocation_Number_Before_Adjustment+ " MN: "+m_intMeter_Number_Between_Location+"]",strURL_SnapToRoad,m_intLocation_Number_Before_Adjustment,m_intMeter_Number_Between_Location,m_intACCURACY_FOR_GPX_AND_ROUTING,true,false);
        // An empty URL makes GPSTrack_Adjustment return at once for this meter. This constructor
        // leaves the accuracy at the default and the alternate-server mix off.
        m_objInfo_Meter_WithoutAdjustment = new clsInfo_Meter("Meter WA [MS: "+fltMaximum_Speed_For_Waiting + "]","",0,m_intMeter_Number_Between_Location,false);

        // Only the adjusted meter is in the map at first, so saved data is read and written under
        // the single key "Info_Meter".
        lstInfo_Meter.put("Info_Meter", m_objInfo_Meter);
    }

    /**
     * Callbacks from the meter. Price and distance texts arrive already formatted with a comma as
     * the decimal separator, and the state callbacks arrive on whichever thread made the change.
     */
    public interface EventListener{
        void Log_Error(String strMessage, StackTraceElement[] StackTrace, boolean bolForce_ToSend);
        void Log_Event(String strMessage,  boolean pbolForce_ToSend);

        void onPrice_Change(String Price_Text);
        void onKM_Change(String KM_Text);
        void onPause(boolean pbolPause);
        void onNoWaitingTime(boolean pbolNoWaitingTime);
        void onStartMeter();
        void onStopMeter();
        /**
         * intDefault_Meter is 1 for the "Info_Meter" entry and 0 otherwise, and bolPause is 1
         * while paused. strGPS_Points is the string built by getGPS_Points with longitude first.
         */
        void SendMeterInformation(String strName, double dlbMeter_Price, double dblMeter_KM, double dblMeter_Time, int intDefault_Meter, int bolPause, String strGPS_Points);
    }

    /**
     * While true, the calculation thread stops updating totals until this is cleared or a forced
     * analysis runs.
     */
    public void setPause_Calcule(boolean pbolPause_Calculation) { m_bolPause_Calculation = pbolPause_Calculation;}

    public void Close() {m_bolShutdown = true;}

    /**
     * Used to anchor the pause, resume, extra and start entries, which have no fix of their own.
     */
    private Location getLastKnownLocation(){
        return objGlobal.objMain.getLastKnownLocation();
    }
    /**
     * Makes the next callers of the price, send and GPS-point methods wait until the calculation
     * thread completes another pass.
     */
    public void setWait_Loop() {
        synchronized(lckLoop) {
            bolLoopDone = false;
        }
    }

    public double getMeter_Price() {return getMeter_Price(false);}
    /**
     * With pbolWait_First_Loop, polls every 50 ms until a pass has finished, for at most two
     * minutes, then returns whatever is stored. The result may be 0 if no pass ever ran.
     */
    public double getMeter_Price(boolean pbolWait_First_Loop) {
        if (pbolWait_First_Loop) {
            Date objStart = new Date();
            // TimeUnit.MILLISECONDS.toMillis returns its argument unchanged, so the limit is
            // 120000 ms of elapsed wall time.
            while (!bolLoopDone && TimeUnit.MILLISECONDS.toMillis(new Date().getTime() - objStart.getTime()) <= 120000) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
        }
        // Rounds to cents: a stored price of 9.6000004 becomes round(960.00004) = 960, and 960 /
        // 100 = 9.6.
        if (lstInfo_Meter.get("Info_Meter") != null)
            return Math.round(lstInfo_Meter.get("Info_Meter").dblMeter_Price * 100) / 100F;
        else
            return 0;
    }
    /**
     * Kilometres of distance from the last finished pass.
     */
    public double getMeter_KMs() {
        if (lstInfo_Meter.get("Info_Meter") != null)
            return lstInfo_Meter.get("Info_Meter").dblMeter_KM;
        else
            return 0;
    }
    /**
     * Minutes of waiting time from the last finished pass.
     */
    public double getMeter_Time() {
        if (lstInfo_Meter.get("Info_Meter") != null)
            return lstInfo_Meter.get("Info_Meter").dblMeter_Time;
        else
            return 0;
    }
    /**
     * Waits up to 60 seconds for a finished pass, then reports every meter. A failure on one meter
     * is logged and the remaining meters are still sent.
     */
    public void Send_Meter_Information(){
            try {
                Date objStart = new Date();
                while (!bolLoopDone && TimeUnit.MILLISECONDS.toMillis(new Date().getTime() - objStart.getTime()) <= 60000) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                    }
                }
                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                    try {
                        clsInfo_Meter objInfo_Meter = item.getValue();
                        // The price is rounded to cents as in getMeter_Price, and the GPS points
                        // are listed with longitude first.
                        if (m_EventListener != null)
                            m_EventListener.SendMeterInformation(objInfo_Meter.strName, (double) Math.round(objInfo_Meter.dblMeter_Price * 100) / 100, objInfo_Meter.dblMeter_KM, objInfo_Meter.dblMeter_Time, item.getKey().equals("Info_Meter") ? 1 : 0, (m_bolPause ? 1 : 0), getGPS_Points(item.getKey(), true));
                    } catch (RuntimeException ex) {
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            } catch (RuntimeException ex) {
                Log_Error(ex.toString(), ex.getStackTrace());
            }
    }
    /**
     * Returns the points of the meter under pstrKey as "a,b;a,b?timestamps=t1;t2&radiuses=r1;r2".
     * For an unknown key, or when every entry is erased, it returns an empty string.
     */
    public String getGPS_Points(String pstrKey, boolean pbolInfo_First) {
        StringBuilder strURL_GPS = new StringBuilder();
        StringBuilder Time_URL_GPS = new StringBuilder();
        StringBuilder Radius_URL_GPS = new StringBuilder();

        try {
            {
                Date objStart = new Date();
                // Waits here only 5 seconds for a finished pass, much less than the price and send
                // methods wait.
                while (!bolLoopDone && TimeUnit.MILLISECONDS.toMillis(new Date().getTime() - objStart.getTime()) <= 5000) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            if (lstInfo_Meter.get(pstrKey) != null) {
                for (clsInfo_Event_SoftMeter objLocation : lstInfo_Meter.get(pstrKey).lstLocation) {
                    // Erased entries were rejected by the matching service and are left out of the
                    // list.
                    if (objLocation.Erase)
                        continue;
                    if (!strURL_GPS.toString().isEmpty()) strURL_GPS.append(";");

                    // With pbolInfo_First the pair is longitude then latitude, the order the
                    // matching request uses; otherwise it is latitude then longitude.
                    if (pbolInfo_First){
                        strURL_GPS.append(String.valueOf(objLocation.location.Longitude).replace(",", "."));
                        strURL_GPS.append(",").append(String.valueOf(objLocation.location.Latitude).replace(",", "."));
                    }else{
                        strURL_GPS.append(String.valueOf(objLocation.location.Latitude).replace(",", "."));
                        strURL_GPS.append(",").append(String.valueOf(objLocation.location.Longitude).replace(",", "."));
                    }

                    // The first point opens the query string and each later point adds a
                    // semicolon, so the timestamps stay in the same order as the coordinates.
                    if (Time_URL_GPS.toString().isEmpty()) Time_URL_GPS.append("?timestamps=");
                    else Time_URL_GPS.append(";");
                    Time_URL_GPS.append(objLocation.location.Time / 1000);

                    if (Radius_URL_GPS.toString().isEmpty()) Radius_URL_GPS.append("&radiuses=");
                    else Radius_URL_GPS.append(";");
                    // The accuracy is truncated and capped at 50, so 73.4 is sent as 50 and 12.9
                    // as 12.
                    int intAccuracy = (int) objLocation.location.Accuracy;
                    if (intAccuracy > 50) intAccuracy = 50;
                    Radius_URL_GPS.append(intAccuracy);
                }
            }
        }catch(RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
        return strURL_GPS.toString()+Time_URL_GPS.toString()+Radius_URL_GPS.toString();
    }

    /**
     * Sums Extra_Price over the non-erased entries of "Info_Meter", treating -1 as "no extra". If
     * that meter is missing, the exception is logged and 0.0 is returned.
     */
    public Double getMeter_Price_Extra() {
        Double dblMeter_Price_Extra = (Double) 0.0;
        try {
            for (clsInfo_Event_SoftMeter objLocation : lstInfo_Meter.get("Info_Meter").lstLocation) {
                if (objLocation.Erase)
                    continue;
                if (objLocation.Extra_Price != -1)
                    dblMeter_Price_Extra = dblMeter_Price_Extra + objLocation.Extra_Price;
            }
        }catch(RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
        return dblMeter_Price_Extra;
    }

    public void Add_Extra(Double pdblPriceExtra) {
        Add_Extra(pdblPriceExtra, m_bolPause);
    }
    /**
     * Appends to every meter one entry at the last known location carrying the extra amount. The
     * entry is typed Pause when pbolPause is set, which makes the next segment uncharged in
     * Calculate_Meter. The pause state is then updated, announced and saved.
     */
    public void Add_Extra(Double pdblPrice_Extra, boolean pbolPause) {
        synchronized(lckMeter) {
            try {

                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                    clsInfo_Event_SoftMeter objLocation = new clsInfo_Event_SoftMeter();
                    objLocation.location = new clsTools.clsLocation(getLastKnownLocation());

                    objLocation.Extra_Price = pdblPrice_Extra;

                    // Otherwise the entry keeps its default Normal type.
                    if (pbolPause)
                        objLocation.Type_Location = eType_Location.Pause;
                    synchronized (item.getValue().lckLocation) {
                        ArrayList<clsInfo_Event_SoftMeter> objList = item.getValue().lstLocation;
                        objList.add(objLocation);
                    }
                }
                // This takes effect only after the entries are added, so a pausing extra is
                // already the last entry when onLocationChanged next checks.
                m_bolPause = pbolPause;
                Event_onPause(m_bolPause);
                saveSoftMeter_SavedData(false);

            } catch (RuntimeException ex) {
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }

    }

    public boolean isThread_Running(){
        return (objThread_SoftMeter != null);
    }
    /**
     * Does nothing when the meter is not running or is already paused.
     */
    public void Pause_Meter(){
        if (isThread_Running()){
            if (getPause())
                return;
            // Runs on a new thread because it may wait for lckMeter and, through
            // Finish_Meter_Verification, make network requests.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized(lckMeter) {
                        setPause(true);
                        // Forces the remaining fixes to be matched, so the totals shown during the
                        // pause use adjusted coordinates.
                        Finish_Meter_Verification();
                    }
                }
            }).start();
        }
    }
    public boolean getPause() {return m_bolPause;}
    /**
     * Appends one entry per meter at the last known location: a Pause entry when pausing, a Normal
     * entry when resuming. The resume entry becomes the new starting point for distance and time.
     */
    public void setPause(boolean pbolPause) {
        // Set before taking lckMeter, so onLocationChanged starts or stops dropping fixes even
        // while this call waits for the lock.
        m_bolPause = pbolPause;
        synchronized(lckMeter) {
            try {

                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                    clsInfo_Event_SoftMeter objLocation = new clsInfo_Event_SoftMeter();
                    objLocation.location = new clsTools.clsLocation(getLastKnownLocation());

                    // Calculate_Meter charges nothing for the segment that starts at a Pause
                    // entry, so the whole gap until the resume entry is free.
                    if (pbolPause)
                        objLocation.Type_Location = eType_Location.Pause;
                    synchronized (item.getValue().lckLocation) {
                        ArrayList<clsInfo_Event_SoftMeter> objList = item.getValue().lstLocation;
                        objList.add(objLocation);
                    }
                }
                Event_onPause(m_bolPause);
                saveSoftMeter_SavedData(false);
            } catch (RuntimeException ex) {
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }
    }

    public boolean getNoWaitingTime() {return m_bolNoWaitingTime;}
    /**
     * Same pattern as setPause. Enabling appends a Pause-type entry, so Calculate_Meter treats the
     * following segment as a pause, and onLocationChanged adds no fixes while that entry is the
     * last one.
     */
    public void setNoWaitingTime(boolean pbolNoWaitingTime) {
        m_bolNoWaitingTime = pbolNoWaitingTime;
        synchronized(lckMeter) {
            try {
                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                    clsInfo_Event_SoftMeter objLocation = new clsInfo_Event_SoftMeter();
                    objLocation.location = new clsTools.clsLocation(getLastKnownLocation());

                    if (pbolNoWaitingTime)
                        objLocation.Type_Location = eType_Location.Pause;
                    synchronized (item.getValue().lckLocation) {
                        ArrayList<clsInfo_Event_SoftMeter> objList = item.getValue().lstLocation;
                        objList.add(objLocation);
                    }
                }
                Event_OnNoWaitingTime(m_bolNoWaitingTime);
                saveSoftMeter_SavedData(false);
            } catch (RuntimeException ex) {
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }
    }
    /**
     * No null check; a missing listener raises a NullPointerException, which is caught and passed
     * to Log_Error, and Log_Error itself does nothing without a listener.
     */
    private void Event_onPause(boolean pbolPause){
        try{
            m_EventListener.onPause(pbolPause);
        }catch(RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    private void Event_OnNoWaitingTime(boolean pbolNoWaitingTime){
        try{m_EventListener.onNoWaitingTime(pbolNoWaitingTime);}catch(RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }


    public void Reset_And_Start_Meter(){
        Reset_And_Start_Meter((boolean)false, (boolean)false);
    }
    /**
     * Stopping first clears all meters, so the start always begins from empty lists and seeds a
     * fresh first entry.
     */
    public void Reset_And_Start_Meter(boolean pbolMeter_WithoutAdjustment, boolean pbolNoWaitingTime){
        m_bolMeter_WithoutAdjustment = pbolMeter_WithoutAdjustment;
        m_bolNoWaitingTime = pbolNoWaitingTime;
        StopThread_SoftMeter();
        StartThread_SoftMeter(false);
    }
    /**
     * Runs in the background because Send_Meter_Information may wait up to 60 seconds for a
     * finished pass.
     */
    public void Stop_Meter(){
        if (isThread_Running()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Must come before StopThread_SoftMeter, which clears the lists and totals
                    // being reported.
                    Send_Meter_Information();
                    StopThread_SoftMeter();

                    // With true, each saved file is emptied down to the version and time, so
                    // haveSavedData and a later restore find no entries.
                    saveSoftMeter_SavedData(true);
                }
            }).start();
        }
    }
    /**
     * Repeats forced adjustment for each meter until GPSTrack_Adjustment reports no further batch,
     * then clears bolLoopDone so readers wait for a pass over the adjusted points.
     */
    public void Finish_Meter_Verification(){

        try{
            for (Map.Entry<String, clsInfo_Meter> item :  lstInfo_Meter.entrySet()) {
                boolean bolMoreData = true;
                while (bolMoreData) {
                    // A forced call sends even a short batch and sets every returned point as
                    // adjusted, so the loop ends once the last batch reaches the end of the list
                    // or a request fails.
                    bolMoreData = GPSTrack_Adjustment(item.getValue(), true);
                }
            }

            setWait_Loop();
        }catch (Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Under lckMeter: picks the meter for "Info_Meter", seeds empty meters, saves, announces the
     * state and starts any worker thread that is not already running.
     */
    private void StartThread_SoftMeter(boolean pbolPause)
    {
        try{
            synchronized(lckMeter) {
                m_bolPause = pbolPause;
                m_EventListener.onStartMeter();

                clsInfo_Meter objInfo_Meter_Current = lstInfo_Meter.get("Info_Meter");

                if (objInfo_Meter_Current != null) {
                    if (m_bolMeter_WithoutAdjustment) {
                        // clsInfo_Meter does not override equals, so this compares identity and
                        // swaps only when the other configuration object is registered.
                        if (!objInfo_Meter_Current.equals(m_objInfo_Meter_WithoutAdjustment)){
                            Log_Event("Change meter for "+m_objInfo_Meter_WithoutAdjustment.strName);
                            lstInfo_Meter.remove("Info_Meter");
                            lstInfo_Meter.put("Info_Meter", m_objInfo_Meter_WithoutAdjustment);
                        }
                    } else {
                        if (!objInfo_Meter_Current.equals(m_objInfo_Meter)){
                            Log_Event("Change meter for "+m_objInfo_Meter.strName);
                            lstInfo_Meter.remove("Info_Meter");
                            lstInfo_Meter.put("Info_Meter", m_objInfo_Meter);
                        }
                    }
                }

                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                    clsInfo_Meter objInfo_Meter = item.getValue();

                    // A meter with no entries gets one at the last known location. It is the
                    // reference point from which the first distance and the waiting time are
                    // measured.
                    if (objInfo_Meter.lstLocation.size() == 0) {
                        clsInfo_Event_SoftMeter objLocation = new clsInfo_Event_SoftMeter();
                        objLocation.location = new clsTools.clsLocation(getLastKnownLocation());

                        if (pbolPause)
                            objLocation.Type_Location = eType_Location.Pause;

                        synchronized (objInfo_Meter.lckLocation) {
                            objInfo_Meter.lstLocation.add(objLocation);
                        }
                    }
                }
                saveSoftMeter_SavedData(false);
                Event_onPause(m_bolPause);
                Event_OnNoWaitingTime(m_bolNoWaitingTime);

                // The threads are created only when their fields are null, so repeated starts do
                // not add more workers.
                if (objThread_SoftMeter == null) {
                    objThread_SoftMeter = new Thread(new SoftMeter_Thread());
                    objThread_SoftMeter.setName("SoftMeter");
                    objThread_SoftMeter.start();
                }

                if (objThread_GPSTrack_Adjustement == null) {
                    objThread_GPSTrack_Adjustement = new Thread(new GPSTrack_Adjustement_Thread());
                    objThread_GPSTrack_Adjustement.setName("SoftMeter_GPSTrack_Adjustement");
                    objThread_GPSTrack_Adjustement.start();
                }
            }
        }catch (RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Interrupts both workers, which return when the interrupt reaches their one-second sleep. It
     * then forgets them, clears every meter and marks the meter stopped. The saved files are left
     * as they are.
     */
    private void StopThread_SoftMeter() {
        try {
            synchronized (lckMeter) {
                //Close Thread of SoftMeter
                try {
                    // Failures while interrupting are ignored so that the reset below still runs.
                    if (objThread_SoftMeter != null)
                        if (objThread_SoftMeter.isAlive())
                            objThread_SoftMeter.interrupt();
                } catch (Exception ex) {
                }
                objThread_SoftMeter = null;

                //Close Thread of GPS Adjustement
                try {
                    if (objThread_GPSTrack_Adjustement != null)
                        if (objThread_GPSTrack_Adjustement.isAlive())
                            objThread_GPSTrack_Adjustement.interrupt();
                } catch (Exception ex) {
                }
                objThread_GPSTrack_Adjustement = null;

                // Must follow the thread shutdown; clearing first would let a running pass
                // recalculate and publish totals from the emptied lists.
                Reset_Meters();
                m_bolPause = false;
                m_bolStopped = true;
                m_EventListener.onStopMeter();
            }
        }catch (RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Clears every meter's list and totals; the System.gc and System.runFinalization calls are
     * only requests to the runtime.
     */
    private void Reset_Meters(){
        try {
            for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                if (item != null) {
                    if (item.getValue() != null)
                        item.getValue().Clear();
                }
            }
            System.gc();
            System.runFinalization();
        }catch(RuntimeException ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    public void Retrieve_Saved_Data_And_Start_SoftMeter() {
        Retrieve_Saved_Data_And_Start_SoftMeter(false);
    }
    /**
     * On a background thread under lckMeter: clears the meters, reloads the saved entries and
     * resumes the meter if loading succeeded, otherwise stops it. With bolStart_Only_If_Data, a
     * file with a matching version but no entries does not count as data.
     */
    public void Retrieve_Saved_Data_And_Start_SoftMeter(final boolean bolStart_Only_If_Data){
    new Thread(new Runnable() {
        @Override
        public void run() {
            synchronized(lckMeter) {
                try {
                    // Clearing first matters because the reload skips meters whose file has
                    // another version; without it, their old lists would be kept.
                    Reset_Meters();
                    m_bolPause = false;
                    boolean bolStartMeter = getSoftMeter_SavedData(bolStart_Only_If_Data);
                    if (bolStartMeter){

                        try {
                            // A restored track whose last entry is a Pause resumes in the paused
                            // state; any error in this check leaves the meter running unpaused.
                            if (lstInfo_Meter.get("Info_Meter").lstLocation.size() > 0 && lstInfo_Meter.get("Info_Meter").lstLocation.get(lstInfo_Meter.get("Info_Meter").lstLocation.size() - 1).Type_Location == eType_Location.Pause)
                                m_bolPause = true;
                        }catch (RuntimeException ex){
                        }

                        if (objThread_SoftMeter == null) {
                            objThread_SoftMeter = new Thread(new SoftMeter_Thread());
                            objThread_SoftMeter.setName("SoftMeter");
                            objThread_SoftMeter.start();
                        }

                        if (objThread_GPSTrack_Adjustement == null) {
                            objThread_GPSTrack_Adjustement = new Thread(new GPSTrack_Adjustement_Thread());
                            objThread_GPSTrack_Adjustement.setName("SoftMeter_GPSTrack_Adjustement");
                            objThread_GPSTrack_Adjustement.start();
                        }
                        if (m_EventListener != null)
                            m_EventListener.onStartMeter();
                    }else {
                        // Also reports onStopMeter, so the listener learns that nothing was
                        // restored.
                        StopThread_SoftMeter();
                    }
                    Event_onPause(m_bolPause);
                    Event_OnNoWaitingTime(m_bolNoWaitingTime);
                }catch(RuntimeException ex){
                    Log_Error(ex.toString(), ex.getStackTrace());
                }
            }
        }
    }).start();
    }
    /**
     * Deletes saved meter files that are older than four days, or every such file when
     * pbolForceErase is set. Each file is first cleared through SharedPreferences so that the
     * cached copy is emptied too.
     */
    private void Erase_Old_SoftMeter_SavedData(boolean pbolForceErase){
        try {
            File objSharePrefFolder = new File(clsSoftMeter.m_objContext.getApplicationInfo().dataDir, "shared_prefs");

            if (objSharePrefFolder.exists() && objSharePrefFolder.isDirectory()) {
                String Files[] = objSharePrefFolder.list();
                if (Files != null) {
                    for (String objTemp : Files) {
                        if (objTemp.startsWith(m_strPrefix_Filename)) {
                            try {
                                // getSharedPreferences takes the name without the file extension,
                                // so "SoftMeter_Info_Meter.xml" is opened as
                                // "SoftMeter_Info_Meter".
                                SharedPreferences objSoftMeter = clsSoftMeter.m_objContext.getSharedPreferences(objTemp.replace(".xml",""), 0);
                                try {
                                    File objFile = new File(objSharePrefFolder.getPath() + "/" + objTemp);
                                    // Both times are truncated to whole hours before subtracting,
                                    // and 24 * 4 = 96. A file last changed 97 hours ago is erased;
                                    // one changed 96 hours ago is kept.
                                    if (pbolForceErase || TimeUnit.MILLISECONDS.toHours(new Date().getTime()) - TimeUnit.MILLISECONDS.toHours(objFile.lastModified()) > 24 * 4) {
                                        Log_Event("Erase old softmeter savedata: " + objTemp);
                                        SharedPreferences.Editor objSoftMeter_Editor = objSoftMeter.edit();
                                        objSoftMeter_Editor.clear();
                                        objSoftMeter_Editor.commit();
                                        try{
                                            objFile.delete();
                                        }catch (Exception ex){Log_Error(ex.toString(), ex.getStackTrace());}
                                    }
                                }catch(Exception ex){Log_Error(ex.toString(), ex.getStackTrace());}
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Writes each meter to its own SharedPreferences file. Only entries not yet saved are
     * parcelled, Base64-encoded and stored under their 1-based position. With pbolClear the file
     * is emptied instead.
     */
    private void saveSoftMeter_SavedData(boolean pbolClear){
        try {
            for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                boolean bolSave = false;
                clsInfo_Meter objInfo_Meter = item.getValue();

                // With the key "Info_Meter", the file name is "SoftMeter_Info_Meter".
                SharedPreferences objSoftMeter = clsSoftMeter.m_objContext.getSharedPreferences(m_strPrefix_Filename + item.getKey(), 0);
                SharedPreferences.Editor objSoftMeter_Editor = objSoftMeter.edit();

                try {
                    // Keeping the version and time but dropping the count makes haveSavedData read
                    // a size of 0 for this file.
                    if (pbolClear) {
                        objSoftMeter_Editor.clear();
                        objSoftMeter_Editor.putInt("Version_Parcel", m_intVersion_Parcel);
                        objSoftMeter_Editor.putLong("Time", new Date().getTime());
                        objSoftMeter_Editor.commit();
                        continue;
                    }

                    objSoftMeter_Editor.putInt("Version_Parcel", m_intVersion_Parcel);
                    objSoftMeter_Editor.putLong("Time", new Date().getTime());

                    // The count covers every entry, including ones saved earlier. The reader walks
                    // positions 1 to this count and skips any that are missing.
                    objSoftMeter_Editor.putLong("SoftMeter_ArrayList", objInfo_Meter.lstLocation.size());
                    // Only locations not yet saved are written, keyed by their 1-based position
                    int I = 0;
                    for (clsInfo_Event_SoftMeter objTemp : objInfo_Meter.lstLocation) {
                        I++;
                        // An entry already written is not written again. Later changes to it, such
                        // as adjusted coordinates or Erase, stay only in memory.
                        if (objTemp.Local_Saved)
                            continue;
                        try {
                            Parcel objParcel = Parcel.obtain();
                            objTemp.writeToParcel(objParcel, 0);

                            String strData = Base64.encodeToString(objParcel.marshall(), Base64.DEFAULT);
                            objSoftMeter_Editor.putString("SoftMeter_ArrayList_" + I, strData);
                            bolSave = true;
                            objParcel.recycle();
                            // Marked only after a successful encode, so an entry that fails is
                            // tried again on the next save.
                            objTemp.Local_Saved = true;
                        } catch (Exception ex) {
                            Log_Error(ex.toString(), ex.getStackTrace());
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Nothing is committed when no new entry was encoded, so the version, time and
                // count are left as they were.
                if (bolSave)
                    objSoftMeter_Editor.commit();
            }
        }catch(Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * True if any meter's file has the current version and a stored count above 0; read errors are
     * logged and count as no data.
     */
    public boolean haveSavedData(){
        try {
            for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                SharedPreferences objSoftMeter = clsSoftMeter.m_objContext.getSharedPreferences(m_strPrefix_Filename + item.getKey(), 0);
                int intVersion = objSoftMeter.getInt("Version_Parcel", -1);

                if (m_intVersion_Parcel != intVersion)
                    continue;
                long intSize = objSoftMeter.getLong("SoftMeter_ArrayList", 0);
                if (intSize > 0)
                    return true;
            }
        }catch (Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
        return false;
    }
    /**
     * First removes files older than four days. Then, for each meter whose file has the current
     * version, it replaces the list with the decoded entries in their saved order.
     */
    private boolean getSoftMeter_SavedData(boolean pbolStart_Only_If_Data){
        Erase_Old_SoftMeter_SavedData(false);
        try {
            boolean bolHaveData = false;
            for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                clsInfo_Meter objInfo_Meter = item.getValue();

                SharedPreferences objSoftMeter = clsSoftMeter.m_objContext.getSharedPreferences(m_strPrefix_Filename + item.getKey(), 0);

                int intVersion = objSoftMeter.getInt("Version_Parcel", -1);

                // A meter whose file has another version, or no file, keeps its current list and
                // does not count toward the result.
                if (m_intVersion_Parcel != intVersion)
                    continue;

                long intSize = objSoftMeter.getLong("SoftMeter_ArrayList", 0);

                // The old list is dropped only once a compatible file is found.
                objInfo_Meter.lstLocation.clear();

                for (int I = 1; I <= intSize; I++) {
                    String strParcel = objSoftMeter.getString("SoftMeter_ArrayList_" + I, "");
                    // Positions missing from the file are skipped, so the rebuilt list can be
                    // shorter than the stored count.
                    if (!strParcel.isEmpty()) {
                        byte[] objParcelByte = Base64.decode(strParcel, Base64.DEFAULT);
                        Parcel objParcel = Parcel.obtain();
                        objParcel.unmarshall(objParcelByte, 0, objParcelByte.length);
                        objParcel.setDataPosition(0);
                        clsInfo_Event_SoftMeter objTemp = new clsInfo_Event_SoftMeter(objParcel);
                        // Restored points are sent to the matching service again, as they would be
                        // in a new session.
                        objTemp.GPS_Adjustment_Done = false;
                        objInfo_Meter.lstLocation.add(objTemp);
                        objParcel.recycle();
                    }
                }
                // Without the flag, a matching version alone is enough to start the meter, even
                // with a count of 0.
                if (pbolStart_Only_If_Data){
                    if (intSize > 0)
                        bolHaveData = true;
                }else{
                    bolHaveData = true;
                }
            }
            if (bolHaveData)
                return true;
        }catch (Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
        return false;
    }

    /**
     * Accepts only "gps" fixes while the meter runs unpaused. A fix is stored when it is far
     * enough from the last entry and accurate enough, or when the vehicle has just come to a stop.
     * New entries are then saved under lckMeter.
     */
    public void onLocationChanged(final Location pobjLocation) {
        try {
            if (m_bolPause || m_bolStopped)
                return;
            if (objThread_SoftMeter == null)
                return;
            // Fixes from any other provider, such as the network, are ignored whatever their
            // accuracy.
            if (!"gps".equals(pobjLocation.getProvider()))
                return;

            boolean bolLocation_Add = false;
            for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                clsInfo_Meter objInfo_Meter = item.getValue();
                synchronized (objInfo_Meter.lckLocation) {
                    clsInfo_Event_SoftMeter lastLocation = null;

                    if (objInfo_Meter.lstLocation.size() > 0)
                        lastLocation = objInfo_Meter.lstLocation.get(objInfo_Meter.lstLocation.size() - 1);

                    // When a meter's last entry is a Pause, the method returns at once: later
                    // meters in the map are skipped and nothing is saved.
                    if (lastLocation != null)
                        if (lastLocation.Type_Location == eType_Location.Pause)
                            return;
                    // A fix qualifies if there is no last entry, the last entry has no location,
                    // it lies more than intMeter_Number_Between_Location metres away, or its speed
                    // is 0 while the previous speed was not. With 2 m spacing, a moving fix 1.5 m
                    // away is dropped, but a stop at that spot is kept.
                    if (lastLocation == null ||
                            (lastLocation.location == null ||
                                    clsTools.Metres_Between_2_Location_Calulation(lastLocation.location, pobjLocation) > objInfo_Meter.intMeter_Number_Between_Location
                                    || ((pobjLocation.getSpeed() == 0 && lastLocation.location.Speed != 0))
                            )) {
                        // The just-stopped case bypasses the accuracy limit, so the moment of
                        // stopping is recorded even from a poor fix. A fix reporting no accuracy
                        // is kept only in that case.
                        if (
                                (pobjLocation.hasAccuracy() && pobjLocation.getAccuracy() < objInfo_Meter.fltMaximum_Accuracy)
                                        || (lastLocation != null && pobjLocation.getSpeed() == 0 && lastLocation.location.Speed != 0)) {
                            clsInfo_Event_SoftMeter objLocation = new clsInfo_Event_SoftMeter();
                            objLocation.location = new clsTools.clsLocation(pobjLocation);
                            objInfo_Meter.lstLocation.add(objLocation);
                            // Only the displayed meter logs its count, to limit log volume when
                            // more meters are present.
                            if (objInfo_Meter.equals(lstInfo_Meter.get("Info_Meter"))) {
                                Log_Event("Test SoftMeter Add GPS, current number: " + objInfo_Meter.lstLocation.size());
                            }
                            bolLocation_Add = true;
                        }
                    }
                }
            }
            // Saving happens once after all meters are updated, and under lckMeter so it does not
            // overlap a pause, extra or stop that is also saving.
            if (bolLocation_Add) {
                synchronized(lckMeter) {
                    saveSoftMeter_SavedData(false);
                }
            }
        }catch(Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Walks the entries in order and adds up extras, distance between non-erased fixes and minutes
     * of slow time. It then adds the time since the last entry, prices the result and stores it in
     * the meter.
     */
    private void Calculate_Meter(clsInfo_Meter pobjInfo_Meter){
        try{
            Float fltMetres = 0F;
            Float fltTime = 0F;
            Float fltExtra  = 0F;


            clsInfo_Event_SoftMeter pobjOldLocation = null;
            synchronized (pobjInfo_Meter.lckLocation) {
                clsInfo_Event_SoftMeter objLastNonEraseLocation = null;

                for (clsInfo_Event_SoftMeter objLocation : pobjInfo_Meter.lstLocation) {

                    if (pobjOldLocation != null) {
                        // The guard that follows reduces to "the previous entry is not a Pause":
                        // when it is a Pause, both halves require the current type to be Pause and
                        // not Pause at once. An entry with an extra adds its amount and charges
                        // nothing else for that step.
                        if (objLocation.Extra_Price != -1){
                            fltExtra = fltExtra + (float)objLocation.Extra_Price;
                        }else if (((pobjOldLocation.Type_Location != eType_Location.Pause) || objLocation.Type_Location == eType_Location.Pause)
                                &&
                                ((pobjOldLocation.Type_Location != eType_Location.Pause) || objLocation.Type_Location != eType_Location.Pause)
                        ) {
                            //Do not calculate if we have erased location.
                            if (objLastNonEraseLocation != null && !objLocation.Erase) {
                                // Distance is measured from the last entry that was not erased, so
                                // a rejected fix between two good ones is bridged rather than
                                // counted twice.
                                if (objLastNonEraseLocation.location != null && objLocation.location != null) {
                                    Float dblDistance_Location = clsTools.Metres_Between_2_Location_Calulation(objLastNonEraseLocation.location, objLocation.location);
                                    fltMetres = fltMetres + dblDistance_Location;
                                }
                            }

                            if (pobjOldLocation != null) {
                                // Time counts when the previous fix was at or below the waiting
                                // speed; with 12 km/h, a segment starting at 10 km/h is charged as
                                // waiting time.
                                if (objLocation.location == null || pobjOldLocation.location == null || clsTools.Convert_Speed_to_KM(pobjOldLocation.location.Speed) <= m_fltMaximum_Speed_For_Waiting) {
                                    long diff = objLocation.Timestamp.getTime() - pobjOldLocation.Timestamp.getTime();
                                    // Entry creation times are used, truncated to whole seconds,
                                    // then turned into minutes: 90500 ms gives 90 s, which is 1.5
                                    // minutes.
                                    Float Second_Between = (float) TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                                    fltTime = fltTime + Second_Between;
                                }
                            }
                        }
                    }
                    // Erased entries still set pobjOldLocation, so their timestamps and Pause type
                    // still govern the time charged for the following segment.
                    if (!objLocation.Erase)
                        objLastNonEraseLocation = objLocation;

                    pobjOldLocation = objLocation;
                }
            }

            // Unless paused, time since the last entry keeps adding while the vehicle is slow, so
            // waiting is charged even when no new fixes arrive.
            if (pobjOldLocation != null) {
                if (pobjOldLocation.Type_Location != eType_Location.Pause){
                    if (pobjOldLocation.location == null || clsTools.Convert_Speed_to_KM(pobjOldLocation.location.Speed) <= m_fltMaximum_Speed_For_Waiting) {
                        long diff = new Date().getTime() - pobjOldLocation.Timestamp.getTime();
                        long Second_Between = TimeUnit.MILLISECONDS.toSeconds(diff);
                        fltTime = fltTime + Second_Between / 60F;
                    }
                }
            }

            // Example with a start of 3.45, 1.7 per km and 0.63 per minute: 2500 m and 3 minutes
            // give 3.45 + 2.5 × 1.7 + 3 × 0.63 = 9.59 before extras.
            float fltPrice = m_fltStarting_Price + (fltMetres/1000 * m_fltPrice_Per_KM) + (fltTime * (m_bolNoWaitingTime?0:m_fltPrice_Waitingtime)) + fltExtra;

            NumberFormat objCurrency = NumberFormat.getCurrencyInstance(Locale.CANADA);


            // Round to the nearest 0.05
            fltPrice = (long) ((fltPrice * 20) + .5) / 20F;

            // The price text uses a comma as the decimal separator, for example "9,60".
            String strInfo = String.format("%.2f", fltPrice).replace(".",",");
            // Only the displayed meter notifies the listener; the kilometre text is sent only in
            // debug mode.
            if (pobjInfo_Meter.equals(lstInfo_Meter.get("Info_Meter"))){
                m_EventListener.onPrice_Change(strInfo);
                if (m_bolDebug)
                    m_EventListener.onKM_Change(String.format("%.02f",(fltMetres/1000)));
            }

            // These are what the price, distance and time getters and Send_Meter_Information read
            // back.
            pobjInfo_Meter.dblMeter_Price = (double)fltPrice;
            pobjInfo_Meter.dblMeter_KM = (double)(fltMetres/1000);
            pobjInfo_Meter.dblMeter_Time = (double)fltTime;

            try {
                if (pobjInfo_Meter.equals(lstInfo_Meter.get("Info_Meter"))) {
                    Log_Event("Test SM[" + pobjInfo_Meter.strName + "]> Date: " + new Date().getTime() + " Price: " + objCurrency.format((double) fltPrice) + " Time: " + fltTime.toString() + " Metre: " + fltMetres + " NB: " + pobjInfo_Meter.lstLocation.size()+ " Pause: " + m_bolPause + " Speed: "+(pobjOldLocation==null?"":clsTools.Convert_Speed_to_KM(pobjOldLocation.location.Speed)));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {

                    // Once more than 120 minutes of waiting time have accumulated, the meter stops
                    // itself and clears its lists.
                    if (fltTime > 120)
                        StopThread_SoftMeter();

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }catch(Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    /**
     * Builds one batch of fixes, sends it to the meter's matching URL and applies the reply under
     * the meter's lock. It returns true when the list holds more fixes beyond the batch, so the
     * caller sends another batch. Without pbolForce, a batch is sent only when it is full, and the
     * last points of a reply are left for the next request.
     */
    private boolean GPSTrack_Adjustment(clsInfo_Meter pobjInfo_Meter, boolean pbolForce){

        boolean bolMoreData = false;
        try {
            // Meters without a URL, and lists of fewer than two entries, are never sent.
            if (pobjInfo_Meter.strURL_SnaptoRoad.isEmpty() || pobjInfo_Meter.lstLocation.size() < 2){
                return false;
            }

            ArrayList<clsInfo_Event_SoftMeter> lstPoint = new ArrayList<>();
            StringBuilder Location_URL_GPS = new StringBuilder();
            StringBuilder Time_URL_GPS = new StringBuilder();
            StringBuilder Radius_URL_GPS = new StringBuilder();
            boolean bolVirtual_Double = false;

            synchronized (pobjInfo_Meter.lckLocation) {
                try {
                    // Count the leading locations already adjusted or erased
                    int intNbDone = 0;
                    for (clsInfo_Event_SoftMeter objLocation : pobjInfo_Meter.lstLocation) {
                        // Erased entries at the head count as done, so earlier rejections do not
                        // keep the batch start from moving forward.
                        if (objLocation.Erase){intNbDone++;continue;}
                        if (!objLocation.GPS_Adjustment_Done)
                            break;
                        intNbDone++;
                    }
                    // intIDPoint is the position in the whole list, erased entries included. With
                    // 40 entries of which the first 15 are done, positions 5 onward join the
                    // batch, giving the matcher up to ten already-handled points as context.
                    int intIDPoint = 0;
                    for (clsInfo_Event_SoftMeter objLocation : pobjInfo_Meter.lstLocation) {
                        if (!objLocation.Erase) {
                            // Include up to 10 already adjusted points before the first pending one
                            if (intIDPoint >= intNbDone -10){
                                // In the bolIsGoogle format, points are latitude then longitude,
                                // joined by an encoded "|", with no timestamps or radiuses.
                                if (!pobjInfo_Meter.bolIsGoogle) {
                                    if (!Location_URL_GPS.toString().isEmpty())
                                        Location_URL_GPS.append(";");
                                    Location_URL_GPS.append(String.valueOf(objLocation.location.Longitude).replace(",", "."));
                                    Location_URL_GPS.append(",").append(String.valueOf(objLocation.location.Latitude).replace(",", "."));
                                }else {
                                    if (!Location_URL_GPS.toString().isEmpty())
                                        Location_URL_GPS.append(URLEncoder.encode("|"));
                                    Location_URL_GPS.append(String.valueOf(objLocation.location.Latitude).replace(",", "."));
                                    Location_URL_GPS.append(",").append(String.valueOf(objLocation.location.Longitude).replace(",", "."));
                                }

                                // Timestamps and radiuses are added only in the other format, in
                                // the same order as the coordinates; the radius is capped at 50 as
                                // in getGPS_Points.
                                if (!pobjInfo_Meter.bolIsGoogle) {
                                    if (Time_URL_GPS.toString().isEmpty()) Time_URL_GPS.append("?timestamps=");
                                    else Time_URL_GPS.append(";");
                                    Time_URL_GPS.append(objLocation.location.Time / 1000);

                                    if (Radius_URL_GPS.toString().isEmpty()) Radius_URL_GPS.append("&radiuses=");
                                    else Radius_URL_GPS.append(";");
                                    int intAccuracy = (int) objLocation.location.Accuracy;
                                    if (intAccuracy > 50) intAccuracy = 50;
                                    Radius_URL_GPS.append(intAccuracy);
                                }

                                // Any point in the batch at 70 km/h or more makes the whole batch
                                // eligible for the alternate server.
                                if (objLocation.location != null && clsTools.Convert_Speed_to_KM(objLocation.location.Speed) >= 70)
                                    bolVirtual_Double = true;

                                lstPoint.add(objLocation);
                            }
                            // Continuing the example with a batch size of 20: at position 24 the
                            // batch holds 20 points, and 24 < 38, so the loop stops and more data
                            // is reported. Near the list's end the batch is sent without setting
                            // that flag.
                            if (lstPoint.size() >= pobjInfo_Meter.intLocation_Number_Before_Adjustment && intIDPoint < pobjInfo_Meter.lstLocation.size() - 2) {
                                bolMoreData = true;
                                break;
                            }
                        }
                        intIDPoint++;
                    }
                }catch(Exception ex){
                    Log_Error(ex.toString(), ex.getStackTrace());
                    bolMoreData = false;
                }
            }

            // An unforced call waits until enough fixes have arrived; a forced one sends whatever
            // is available.
            if (lstPoint.size() < pobjInfo_Meter.intLocation_Number_Before_Adjustment && !pbolForce)
                return false;


            if (!Location_URL_GPS.toString().isEmpty()) {
                // Use the alternate server for high speed tracks
                String strURL_Server = pobjInfo_Meter.strURL_SnaptoRoad;
                // The switch happens only for a mixed-service meter whose URL is exactly the
                // default one; any other configured URL is always used as is.
                if (bolVirtual_Double && pobjInfo_Meter.bolMix_Service && pobjInfo_Meter.strURL_SnaptoRoad.equals("http://osrm.example:5001/match/v1/driving/"))
                    strURL_Server = "http://osrm.example:5000/match/v1/driving/";

                // The server part passes through clsUtils.Adresse_Serveur_Recherche with the
                // "SIV_Vehicule" preferences, before the points, timestamps and radiuses are
                // appended.
                URL objURL = URI.create(clsUtils.Adresse_Serveur_Recherche(objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0), strURL_Server) + Location_URL_GPS.toString() + Time_URL_GPS.toString() + Radius_URL_GPS.toString()+(!pobjInfo_Meter.bolIsGoogle?"":"&key=YOUR_GOOGLE_API_KEY")).toURL();
                URLConnection objURLConnection_SEND = objURL.openConnection();

                objURLConnection_SEND.setRequestProperty("Referer", "SIV Android - " + clsSoftMeter.g_strVersion);
                objURLConnection_SEND.setRequestProperty("User-Agent", clsSoftMeter.g_strUserAgent);
                if (pobjInfo_Meter.equals(lstInfo_Meter.get("Info_Meter"))) {
                    // The logged URL has the key value masked.
                    Log_Event("GPS adjustement SM[" + pobjInfo_Meter.strName + "]> URL: " + objURLConnection_SEND.getURL().toString().replaceAll("key=[^&]*", "key=***"));
                }

                // Process the response
                String line;
                BufferedReader objBuffredReader = null;

                try {
                    // An interrupted read or a FileNotFoundException leaves the reader null, which
                    // counts as a rejection of the whole batch. Other I/O errors reach the outer
                    // catch and end the batching.
                    objBuffredReader = new BufferedReader(new InputStreamReader(objURLConnection_SEND.getInputStream()));
                } catch (InterruptedIOException ex) {
                } catch (FileNotFoundException ex) {
                }
                StringBuilder objHTML = new StringBuilder();

                if (objBuffredReader != null) {
                    try {
                        while ((line = objBuffredReader.readLine()) != null) {
                            objHTML.append(line);
                        }
                    } finally {
                        objBuffredReader.close();
                    }
                }

                synchronized (pobjInfo_Meter.lckLocation) {
                    // Every point in the failed batch is erased, including context points that
                    // were already adjusted.
                    if (objBuffredReader == null) {
                        try {
                            for (clsInfo_Event_SoftMeter objLocation2 : lstPoint) {
                                objLocation2.Erase = true;
                            }
                        } catch (Exception ex) {
                            Log_Error(ex.toString(), ex.getStackTrace());
                        }
                    } else {
                        try {

                            String strData = objHTML.toString();

                            JSONObject objJSON = new JSONObject(strData);
                            // Here tracepoints line up one-to-one with the points sent. A null
                            // tracepoint erases its fix; otherwise the fix takes the matched
                            // coordinates.
                            if (!pobjInfo_Meter.bolIsGoogle) {

                                JSONArray objJSON_Data = objJSON.getJSONArray("tracepoints");

                                int I = 0;
                                for (I = 0; I < objJSON_Data.length( ) && I < lstPoint.size(); I++) {
                                    clsInfo_Event_SoftMeter objIObject = lstPoint.get(I);
                                    if (!objIObject.GPS_Adjustment_Done) {
                                        if (objJSON_Data.get(I).equals(null)) {
                                            objIObject.Erase = true;
                                        } else if (objIObject.location != null && objJSON_Data.getJSONObject(I).get("location") != null) {
                                            // The matched location array is [longitude, latitude],
                                            // so index 1 is latitude.
                                            objIObject.location.Latitude = objJSON_Data.getJSONObject(I).getJSONArray("location").getDouble(1);
                                            objIObject.location.Longitude = objJSON_Data.getJSONObject(I).getJSONArray("location").getDouble(0);
                                        }
                                        // Points already adjusted are not touched again. Unless
                                        // forced, processing stops after the first pending point
                                        // beyond length minus ten: with 20 tracepoints it stops
                                        // after index 11, and the rest are resent with fresh
                                        // context.
                                        objIObject.GPS_Adjustment_Done = true;

                                        // Leave the last points for the next request unless forced
                                        if ((I > objJSON_Data.length() - 10) && !pbolForce)
                                            break;
                                    }
                                }
                            } else {
                                // In this format, replies are matched through originalIndex, not
                                // by position.
                                JSONArray objJSON_Data = objJSON.getJSONArray("snappedPoints");
                                int I = 0;

                                for (I = 0; I < objJSON_Data.length( ) && I < lstPoint.size(); I++) {
                                    clsInfo_Event_SoftMeter objIObject = lstPoint.get(I);

                                    // Pending points start out erased; only those that appear in
                                    // the reply are restored below.
                                    if (!objIObject.GPS_Adjustment_Done) {
                                        objIObject.Erase = true;
                                    }
                                }

                                for (I = 0; I < objJSON_Data.length( ); I++) {

                                    // Snapped points without an original index have no fix to
                                    // update and are skipped, as are indexes outside the batch.
                                    if (objJSON_Data.getJSONObject(I).get("originalIndex").equals(null)) {
                                        continue;
                                    }
                                    int intPoint = objJSON_Data.getJSONObject(I).getInt("originalIndex");
                                    if (intPoint < 0 || intPoint >= lstPoint.size()) {
                                        continue;
                                    }
                                    clsInfo_Event_SoftMeter objIObject = lstPoint.get(intPoint);

                                    if (objIObject != null)
                                        if (!objIObject.GPS_Adjustment_Done) {
                                            // Points within the last ten of the reply are restored
                                            // but not marked adjusted unless forced, so they are
                                            // sent again in the next batch.
                                            if ( (I <= objJSON_Data.length() - 10) || pbolForce){
                                                if (objIObject.location != null && !objJSON_Data.getJSONObject(I).get("location").equals(null)) {
                                                    objIObject.location.Latitude = objJSON_Data.getJSONObject(I).getJSONObject("location").getDouble("latitude");
                                                    objIObject.location.Longitude = objJSON_Data.getJSONObject(I).getJSONObject("location").getDouble("longitude");
                                                }
                                                objIObject.GPS_Adjustment_Done = true;
                                            }
                                            objIObject.Erase = false;
                                        }
                                }
                            }

                        } catch (Exception ex) {
                            Log_Error(ex.toString(), ex.getStackTrace());
                            bolMoreData = false;
                        }
                    }
                }
            }
        }catch(Exception ex){
            Log_Error(ex.toString(), ex.getStackTrace());
            bolMoreData = false;
        }


        return bolMoreData;
    }

    /**
     * In the background, under lckMeter: forces a calculation even when calculation is paused,
     * matches all remaining fixes, reports every meter, then lifts the force.
     */
    public void Start_Analysing_SoftMeter_And_Send(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lckMeter) {
                    try {
                        m_bolForce_Calcule = true;
                        // Finish_Meter_Verification clears bolLoopDone, so the send that follows
                        // waits for a pass that used the adjusted coordinates.
                        Finish_Meter_Verification();
                        Send_Meter_Information();
                        m_bolForce_Calcule = false;
                    }catch (Exception ex){
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            }
        }).start();
    }
    /**
     * Used only as a Runnable inside another Thread, which is the object StopThread_SoftMeter
     * interrupts.
     */
    private class SoftMeter_Thread extends Thread
    {
        public SoftMeter_Thread()
        {
            super();
        }
        public void run()
        {
            try
            {
                // Clearing this lets onLocationChanged accept fixes again after a stop.
                m_bolStopped = false;
                while (!m_bolShutdown)
                {
                    try {

                        // m_bolForce_Calcule overrides the calculation pause for forced analyses.
                        if (!m_bolPause_Calculation || m_bolForce_Calcule) {
                            synchronized(lckLoop) {
                                for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                                    Calculate_Meter(item.getValue());
                                }
                                // Marks that every meter's totals are current; setWait_Loop clears
                                // it under the same lock.
                                bolLoopDone = true;
                            }
                        }

                    }catch(Exception ex){
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    try {
                        Thread.sleep(1000);
                    }catch(InterruptedException ex){
                        // An interrupt during the sleep ends the thread. An interrupt during a
                        // pass does not end it by itself and is seen at the next sleep.
                        return;
                    }
                }
            }catch(Exception ex){
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }
    }
    /**
     * Once a second, sends unforced batches for every meter until each reports no further full
     * batch. An interrupt during the sleep ends it.
     */
    private class GPSTrack_Adjustement_Thread extends Thread
    {
        public GPSTrack_Adjustement_Thread()
        {
            super();

        }
        public void run()
        {
            try
            {
                while (!m_bolShutdown)
                {
                    try {
                        for (Map.Entry<String, clsInfo_Meter> item : lstInfo_Meter.entrySet()) {
                            boolean bolMoreData = true;
                            while (bolMoreData) {
                                bolMoreData = GPSTrack_Adjustment(item.getValue(), false);
                            }
                        }
                    }catch(Exception ex){
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    try {
                        Thread.sleep(1000);
                    }catch(InterruptedException ex){
                        return;
                    }
                }
            }catch(Exception ex){
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }
    }

    /**
     * One meter's configuration, its ordered list of entries and its last calculated totals. The
     * list may be read or changed only while holding lckLocation.
     */
    private class clsInfo_Meter {
        String strName = "";
        Double dblMeter_Price = 0.0;
        Double dblMeter_KM = 0.0;
        Double dblMeter_Time = 0.0;
        ArrayList<clsInfo_Event_SoftMeter> lstLocation = new ArrayList<>();
        /**
         * Guards lstLocation across the fix, pause, calculation, adjustment and reset paths that
         * change or read it.
         */
        private final Object lckLocation = new Object();
        boolean bolIsGoogle = false;
        boolean bolMix_Service = false;
        String strURL_SnaptoRoad = "";
        int intLocation_Number_Before_Adjustment = 0;
        int intMeter_Number_Between_Location = 5;
        /**
         * Defaults to the outer accuracy limit; only the longer constructor sets it.
         */
        float fltMaximum_Accuracy = m_intACCURACY_FOR_GPX_AND_ROUTING;

        clsInfo_Meter(String pstrName, String pstrURL_SnaptoRoad, int pintLocation_Number_Before_Adjustment, int pintMeter_Number_Between_Location, float pfltMaximum_Accuracy,boolean pbolMix_Service, boolean pboolIsGoogle) {
            strName = pstrName;
            strURL_SnaptoRoad = pstrURL_SnaptoRoad;
            intLocation_Number_Before_Adjustment = pintLocation_Number_Before_Adjustment;
            intMeter_Number_Between_Location = pintMeter_Number_Between_Location;
            fltMaximum_Accuracy = pfltMaximum_Accuracy;
            bolMix_Service = pbolMix_Service;
            bolIsGoogle = pboolIsGoogle;
        }
        /**
         * Leaves fltMaximum_Accuracy at its default and the alternate-server mix off.
         */
        clsInfo_Meter(String pstrName, String pstrURL_SnaptoRoad, int pintLocation_Number_Before_Adjustment, int pintMeter_Number_Between_Location, boolean pboolIsGoogle) {
            strName = pstrName;
            strURL_SnaptoRoad = pstrURL_SnaptoRoad;
            intLocation_Number_Before_Adjustment = pintLocation_Number_Before_Adjustment;
            intMeter_Number_Between_Location = pintMeter_Number_Between_Location;
            bolIsGoogle = pboolIsGoogle;
        }

        /**
         * Empties the entries and zeroes the totals under lckLocation, so a running calculation or
         * adjustment never sees a half-cleared meter.
         */
        public void Clear(){
            try {
                synchronized (lckLocation) {
                    lstLocation.clear();
                    lstLocation = null;
                    // A new list object replaces the old one; code already iterating the old list
                    // keeps its own reference.
                    lstLocation = new ArrayList<>();
                    dblMeter_Price = 0.0;
                    dblMeter_KM = 0.0;
                    dblMeter_Time = 0.0;
                }
                Log_Event("Clean SoftMeter "+strName );
            }catch (RuntimeException ex){
                Log_Error(ex.toString(), ex.getStackTrace());
            }
        }
    }

    /**
     * One entry in a meter's track: a fix or an anchor at the last known location, with its
     * creation time, type, optional extra amount and adjustment state. It is saved and restored
     * through a Parcel.
     */
    private static class clsInfo_Event_SoftMeter implements Parcelable {

        clsTools.clsLocation location = null;
        /**
         * Set when the entry is created, not from the fix, and it is the time Calculate_Meter uses
         * for waiting time.
         */
        java.util.Date Timestamp = new java.util.Date();
        eType_Location Type_Location = eType_Location.Normal;
        /**
         * -1 means the entry carries no extra; any other value is added to the fare by
         * Calculate_Meter and getMeter_Price_Extra.
         */
        double Extra_Price = -1;
        /**
         * Set once the matching service has handled this fix, so it is skipped in later replies
         * and counted as done when the next batch start is found.
         */
        boolean GPS_Adjustment_Done = false;
        /**
         * Erased fixes are left out of distance, GPS point lists and extra totals, but keep their
         * place in the list.
         */
        boolean Erase = false;
        /**
         * Not written to the Parcel; true means the fix has been written to the saved file, so
         * saveSoftMeter_SavedData skips it.
         */
        boolean Local_Saved = false;

            clsInfo_Event_SoftMeter () {}
            /**
             * Reads in exactly the order writeToParcel writes: location, time, type, extra,
             * adjusted flag, erase flag.
             */
            clsInfo_Event_SoftMeter (Parcel in) {
                location = (clsTools.clsLocation) in.readValue(clsTools.clsLocation.class.getClassLoader());

                long temp = in.readLong();
                // -1 stands for a missing timestamp and is restored as null.
                Timestamp = temp != -1 ? new Date(temp) : null;

                // A type code other than 0 or 1 leaves the default Normal type.
                int intOption = in.readInt();
                if (intOption == 0) {
                    Type_Location = eType_Location.Normal;
                } else if (intOption == 1) {
                    Type_Location = eType_Location.Pause;
                }

                Extra_Price = in.readDouble();

                GPS_Adjustment_Done = in.readInt() == 1;
                Erase = in.readInt() == 1;
                // A restored entry is already in the saved file, so it is not rewritten.
                Local_Saved = true;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Any change to the order or the fields here must match the Parcel constructor,
                // and stored data then needs a new m_intVersion_Parcel.
                dest.writeValue(location);
                dest.writeLong(Timestamp != null ? Timestamp.getTime() : -1L);

                if (Type_Location == eType_Location.Normal) {
                    dest.writeInt(0);
                } else if (Type_Location == eType_Location.Pause) {
                    dest.writeInt(1);
                }

                dest.writeDouble(Extra_Price);

                dest.writeInt(GPS_Adjustment_Done?1:0);
                dest.writeInt(Erase?1:0);

            }
            @SuppressWarnings("unused")
            public final Parcelable.Creator<clsInfo_Event_SoftMeter> CREATOR = new Parcelable.Creator<clsInfo_Event_SoftMeter>() {
                @Override
                public clsInfo_Event_SoftMeter createFromParcel(Parcel in) {
                    return new clsInfo_Event_SoftMeter(in);
                }

                @Override
                public clsInfo_Event_SoftMeter[] newArray(int size) {
                    return new clsInfo_Event_SoftMeter[size];
                }
            };

    }

    /**
     * Normal marks a fix or resume point; Pause marks an entry from which no distance or time is
     * charged until the next entry.
     */
    private enum eType_Location {
        Normal, Pause
    }
}

/*
 * Keeps a Bluetooth RFCOMM link to a paired device whose name starts with "TDIO" and turns the
 * text lines it sends into app broadcasts. The static Start_Service and Stop_Service register
 * internal receivers, start or stop the service, and bind to it so that m_objIO holds the AIDL
 * binder. On create and on each start command the service launches two threads. A search thread
 * connects and then watches the link for 60 seconds of silence, and a second thread writes "GET"
 * every 10 seconds. Once connected, the search thread starts a reader thread that parses lines
 * such as "3 DOWN" or "4 UP" into panic and counter broadcasts. The threads share static fields:
 * m_bolStop ends every loop, mmOutputStream is the live output stream,
 * dtDerniere_Communication_recu is stamped on each read, and m_bolResetLoop forces the next parsed
 * states to be sent again.
 */
package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceIO;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_TDIOService extends Service {

    /**
     * Lock taken only by Reset when it raises m_bolResetLoop; the reader thread reads and clears
     * the flag without taking it.
     */
    private static final Object m_Lock_ResetLoop = new Object();
    /**
     * While true, the reader thread broadcasts counter and panic states even when they are
     * unchanged. After the next batch of received lines it sends status true and clears the flag.
     */
    private static Boolean m_bolResetLoop = false;
    /**
     * Set through the binder's setBouton_Panic. While false, "3 DOWN"/"3 UP" lines are parsed but
     * neither broadcast nor stored.
     */
    private static Boolean bolBouton_Panic_Actif = false;

    /**
     * Non-null after Start_Service or Restart_Service and cleared by Stop_Service. onDestroy
     * unregisters receivers only when this is null.
     */
    private static Intent objIntent = null;
    /**
     * Kept so Stop_Service can unbind the same connection object that Start_Service bound.
     */
    private static SIV_TDIOService.clsServiceConnection objConnection_GPIO = null;
    /**
     * True once a socket connects. After a link is lost it becomes false 20 s later unless a
     * reconnect interrupts the handler thread first, and it also becomes false when the search
     * thread ends. It is reported by the binder's Get_Running and Get_Statut.
     */
    private static Boolean bolRunning = false;
    /**
     * True while the search thread's loop runs; the static Get_Running reports this flag, not the
     * device link.
     */
    private static Boolean bolThreadPrincipal_Running = false;
    private static Thread objThread_Verification_Device = null;
    private static Verifie_Communication_GPIO_Thread objThread_Verifie_Communication = null;
    private static Verifie_Envoi_GET_GPIO_Thread objThread_Envoi_GET = null;
    private static Thread objThread_Perte_Connexion_Device = null;
    /**
     * Output stream of the current socket, null whenever there is no link. It is written by the
     * search thread's first GET, the periodic GET thread and the binder's setMeter.
     */
    private static OutputStream mmOutputStream = null;
    /**
     * Stop flag checked by the search, GET and reader loops. Stop_Thread(true) sets it, from the
     * "stop" action and from onDestroy, and Demarrage_Thread_Principal clears it.
     */
    private static Boolean m_bolStop = false;
    /**
     * Context from the last Start_Service; Restart_Service starts with it, Stop_Service unbinds
     * with it, and onDestroy unregisters receivers with it.
     */
    private static Context objContext = null;
    /**
     * "name [address]" of the current device, written by the reader thread's constructor and used
     * only in log lines.
     */
    private static String m_strDevice_Name = "";
    /**
     * Time of the last bytes received. The search thread's supervision loop drops the link once
     * this is 60 s or more in the past.
     */
    private static Date dtDerniere_Communication_recu = null;

    /**
     * Model label inserted in the status strings of Get_Statut and the onStart broadcast.
     */
    private static String strNom_Device = "TDIO";
    /**
     * Client-side proxy of this service's binder. It is set and cleared by clsServiceConnection
     * and is null until the bind completes.
     */
    private static IServiceIO m_objIO = null;

    /**
     * Does nothing before Start_Service has stored a context. Otherwise Android delivers a new
     * start command, so onStart runs Reset again and restarts any dead threads.
     */
    public static void Restart_Service(){
        if(objContext != null) {
            objIntent = new Intent(objContext, SIV_TDIOService.class);
            objContext.startService(objIntent);
        }
    }

    /**
     * Reports whether the remote search loop is running, not whether a device is connected. It
     * returns false when not yet bound or when the remote call fails.
     */
    public static Boolean Get_Running(){
        try{
            // Verifie si on est connecté
            if(m_objIO == null){
                return false;
            }else{
                return m_objIO.Get_ThreadPrincipal_Running();
            }
        }catch (RemoteException ex){
            return false;
        }
    }

    /**
     * Forwards to the binder, which writes "CV ON" or "CV OFF" to the device. Nothing happens when
     * not bound or when no link is open, and remote failures are swallowed.
     */
    public static void setMeter(boolean bolValue){
        try{
            if(m_objIO != null){
                m_objIO.setMeter(bolValue);

            }
        }catch (RemoteException ex){}
    }

    /**
     * Tears down any earlier start first, including receivers, binding and service, then starts
     * the service, registers seven receivers and binds. The previous context is passed because
     * Stop_Service unbinds with objContext.
     */
    public static void Start_Service(Context context){
        if(objIntent != null) Stop_Service(objContext);
        objContext = context;

        objIntent = new Intent(context, SIV_TDIOService.class);
        context.startService(objIntent);

        // Each action gets its own filter and receiver, and every receiver is added to colReceiver
        // so UnregisterReceiver can remove it later.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPIO_Event_Compteur");
        clsEvent.clsGPIO_Event_Compteur receiver= new clsEvent.clsGPIO_Event_Compteur();
        clsUtils.registerReceiver_Interne(context, receiver, filter);
        colReceiver.add(receiver);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("GPIO_Event_Bouton_Panic");
        clsEvent.clsGPIO_Event_Bouton_Panic receiver2= new clsEvent.clsGPIO_Event_Bouton_Panic();
        clsUtils.registerReceiver_Interne(context, receiver2, filter2);
        colReceiver.add(receiver2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("GPIO_Event_Statut_TDIO");
        clsEvent.clsGPIO_Event_Statut_TDIO receiver3= new clsEvent.clsGPIO_Event_Statut_TDIO();
        clsUtils.registerReceiver_Interne(context, receiver3, filter3);
        colReceiver.add(receiver3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("GPIO_Event_Restart_TDIO");
        clsEvent.clsGPIO_Event_Restart_TDIO receiver4= new clsEvent.clsGPIO_Event_Restart_TDIO();
        clsUtils.registerReceiver_Interne(context, receiver4, filter4);
        colReceiver.add(receiver4);

        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("GPIO_Event_onStart");
        clsEvent.clsGPIO_Event_onStart receiver5= new clsEvent.clsGPIO_Event_onStart();
        clsUtils.registerReceiver_Interne(context, receiver5, filter5);
        colReceiver.add(receiver5);

        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("Event_Restart_Blueooth");
        clsEvent.clsEvent_Restart_Blueooth receiver6= new clsEvent.clsEvent_Restart_Blueooth();
        clsUtils.registerReceiver_Interne(context, receiver6, filter6);
        colReceiver.add(receiver6);

        IntentFilter filter7 = new IntentFilter();
        filter7.addAction("Event_Log_Evenement");
        clsEvent.clsEvent_Log_Evenement receiver7= new clsEvent.clsEvent_Log_Evenement();
        clsUtils.registerReceiver_Interne(context, receiver7, filter7);
        colReceiver.add(receiver7);

        // Binds by explicit package and class name. BIND_AUTO_CREATE creates the service if
        // needed, and onServiceConnected then stores the proxy and calls Reset_Pins.
        objConnection_GPIO = new clsServiceConnection();
        Intent intentAIDL_IO = new Intent();
        intentAIDL_IO.setClassName("jalnora.SIV", "jalnora.SIV.Service.SIV_TDIOService");
        context.bindService(intentAIDL_IO, objConnection_GPIO, Context.BIND_AUTO_CREATE);
    }

    /**
     * Order is unregister receivers, unbind, then stop the service. Each step logs its own
     * exception so a failure does not skip the later steps. Note the unbind uses objContext while
     * the other steps use ctx.
     */
    public static void Stop_Service(Context ctx){

        UnregisterReceiver(ctx);

        try {
            if (objConnection_GPIO != null) {
                objContext.unbindService(objConnection_GPIO);
                objConnection_GPIO = null;
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        // When started through Start_Service, the stored intent is stopped. Otherwise an explicit
        // intent for this class is built, so a service started some other way is still stopped.
        if(objIntent != null){
            try {
                ctx.stopService(objIntent);
                objIntent = null;
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }else {
            try {
                ctx.stopService(new Intent(ctx, SIV_TDIOService.class));
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }

    /**
     * Receivers registered by Start_Service. The list is cleared after unregistering, so a second
     * call finds nothing to remove.
     */
    private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();

    /**
     * Each unregister has its own empty catch, so one receiver that is already gone does not stop
     * the rest from being removed. A null context leaves the list untouched.
     */
    private static void UnregisterReceiver(Context ctx){
        try {
            if(colReceiver!=null && ctx!=null){
                for (BroadcastReceiver receiver:colReceiver
                     ) {
                    try{ctx.unregisterReceiver(receiver);}catch (Exception ex){}
                }
                colReceiver.clear();
            }
        }catch (Exception ex){clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
    }

    // POLL des pins
    public void Reset(){
        // The flag is consumed by the reader thread only after it processes received data. A reset
        // raised while the device is silent therefore stays pending until the next bytes arrive.
        // Reset is called on start, on bind, from Reset_Pins and right after each new connection.
        synchronized(m_Lock_ResetLoop)
        {
            clsUtils.Log_Evenement("TDIO RESET");
            m_bolResetLoop = true;
        }
    }

    /**
     * Broadcasts the link status with the value true after connecting or after a reset batch, and
     * false when the reader thread ends.
     */
    private void Envoi_Statut_GPIO(Boolean bolStatut){
        try {
            Intent intent = new Intent();
            intent.setAction("GPIO_Event_Statut_TDIO");
            intent.putExtra("Value", bolStatut);
            sendBroadcast(intent);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /*********************************************************
     * Thread Verification de la presence du device TDIO
     ********************************************************/
    private class Verification_Device_Thread extends Thread{
        /**
         * Loops until m_bolStop. Each pass reads the bonded devices and tries to connect to each
         * "TDIO…" device in turn. On success it stays in the supervision loop until the link dies,
         * then switches channel and arms the 20 s handler. The pause between passes is 5 s, or 100
         * ms after a channel change or a lost link.
         */
        @Override
        public void run(){
            // Fixed UUID used only by the service-record attempt, when processed == 1.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_UUID);

            // Empty receiver registered for ACTION_UUID, the broadcast that fetchUuidsWithSdp
            // below triggers. It is unregistered in finally.
            BroadcastReceiver mReceiver = new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

            try {
                BluetoothSocket sckDevice = null;
                // Selects how the socket is made: 0 uses the reflective createInsecureRfcommSocket
                // on portChannel, and 1 uses createInsecureRfcommSocketToServiceRecord with uuid.
                int processed = 0;
                Set<BluetoothDevice> pairedDevices = null;
                // Alternates between 1 and 2 across attempts.
                int portChannel = 1;

                clsUtils.Log_Evenement("Start thread Verification Device TDIO");

                // Register the BroadcastReceiver
                registerReceiver(mReceiver, discoverDevicesIntent);
                // Set before the loop; finally clears it however the thread ends.
                bolThreadPrincipal_Running = true;

                while (!m_bolStop) {

                    // Reset every pass; only the branches that want a quick retry lower it to 100.
                    int intDelai = 5000;

                    try {
                        // If this throws, pairedDevices keeps the set from the previous pass (or
                        // null). The Looper message case calls Looper.prepare so the next pass's
                        // call can create its handler.
                        try {pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                        } catch (Exception ex) {
                            if(ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")){
                                Looper.prepare();
                            }else{
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }

                        // Des devices jumelés ont été trouvés
                        if (pairedDevices != null) {
                            if (pairedDevices.size() > 0) {

                                // Verifie tout les device trouvé
                                for (BluetoothDevice device : pairedDevices) {
                                    // Non-"TDIO" devices and null names are skipped. A failed TDIO
                                    // attempt falls through to the next device in the set.
                                    if (device.getName() != null && device.getName().startsWith("TDIO")) {

                                        // connect to the TDIO device
                                        try {
                                            // Repeated failures cycle channel 1, channel 2, UUID,
                                            // channel 1, and so on. After a channel-1 failure
                                            // processed stays 0 and the null socket makes the
                                            // check below flip to channel 2. After a channel-2
                                            // failure processed becomes 1 and the check is
                                            // skipped, so the next pass uses the UUID. After a
                                            // UUID failure processed returns to 0.
                                            if (processed == 0) {
                                                java.lang.reflect.Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});
                                                clsUtils.Log_Evenement("Connexion sur channel: " + portChannel);
                                                sckDevice = (BluetoothSocket) m.invoke(device, portChannel);
                                            } else if (processed == 1) {
                                                sckDevice = device.createInsecureRfcommSocketToServiceRecord(uuid);
                                            }

                                            // Initialize the connection
                                            sckDevice.connect();
                                        } catch (Exception ex) {
                                            Log.e("SIV_Debug", ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));

                                            try {
                                                sckDevice.close();
                                            } catch (Exception ex2) {
                                            }

                                            // Après l'échec sur le channel 2, tente la connexion par UUID, puis revient aux channels
                                            if (processed == 0) {
                                                // Only a failure on channel 2 moves to the UUID
                                                // attempt; a channel-1 failure leaves processed at 0
                                                // and the following block switches to channel 2.
                                                if (portChannel == 2) {
                                                    processed = 1;
                                                }
                                            } else {
                                                processed = 0;
                                            }
                                            sckDevice = null;
                                        }

                                        // Vérifie si le device est connecte
                                        try {
                                            // Le channel ne répond pas correctement, change de channel
                                            if (processed == 0 && sckDevice.getInputStream().available() == 65535) {
                                                if (portChannel == 1) {
                                                    portChannel = 2;
                                                } else {
                                                    portChannel = 1;
                                                }
                                                clsUtils.Log_Evenement("Change channel: " + portChannel);
                                                try {
                                                    sckDevice.close();
                                                } catch (Exception ex2) {
                                                }
                                                sckDevice = null;
                                                intDelai = 100;
                                            }
                                        } catch (Exception ex) {
                                            // Aucune connexion sur ce channel (socket null), change de channel
                                            if (portChannel == 1) {
                                                portChannel = 2;
                                            } else {
                                                portChannel = 1;
                                            }
                                            clsUtils.Log_Evenement("Change channel: " + portChannel);
                                            try {
                                                sckDevice.close();
                                            } catch (Exception ex2) {
                                            }
                                            sckDevice = null;
                                        }

                                        // On a connecte, alors on va verifier si le device est toujours present
                                        if (sckDevice != null) {
                                            // Si on a trouve quelque chose
                                            if(objThread_Perte_Connexion_Device != null) {
                                                clsUtils.Log_Evenement("Flush Handler");
                                                objThread_Perte_Connexion_Device.interrupt();
                                                objThread_Perte_Connexion_Device = null;
                                            }

                                            clsUtils.Log_Evenement("Device TDIO found: " + device.getName() + " [" + device.getAddress() + "]");
                                            bolRunning = true;

                                            // Verifie en continue que le device est toujours connecte
                                            objThread_Verifie_Communication = new Verifie_Communication_GPIO_Thread(sckDevice, device.getName() + " [" + device.getAddress() + "]");
                                            objThread_Verifie_Communication.setName("Verifie_Communication_TDIO");
                                            objThread_Verifie_Communication.start();
                                            // Publishing the stream here lets the GET thread start
                                            // writing to it on its next 10 s tick.
                                            mmOutputStream = sckDevice.getOutputStream();
                                            Envoi_Statut_GPIO(true);
                                            // Envoie une première commande GET au TDIO
                                            mmOutputStream.write("GET\n\r\n".getBytes());
                                            // Forces the first states read on this link to be
                                            // broadcast even if they match the stored pin values.
                                            Reset();
                                            // Starts the timeout clock now, so a stale time from
                                            // the previous link cannot trigger the 60 s check at
                                            // once.
                                            dtDerniere_Communication_recu = new Date();

                                            // Runs while the reader thread is alive; it ends on a
                                            // read error, end of stream, stop flag or interrupt.
                                            // Every second it checks for silence and refreshes the
                                            // device through fetchUuidsWithSdp by reflection,
                                            // ignoring any exception.
                                            while (!objThread_Verifie_Communication.isInterrupted() && objThread_Verifie_Communication.isAlive()) {
                                                try{
                                                    if(dtDerniere_Communication_recu != null) {
                                                        // Example: last receive at 12:00:00 and now 12:01:00
                                                        // gives 60 000 ms, which converts to 60 s, so the
                                                        // loop breaks and the link is torn down.
                                                        if (TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - (dtDerniere_Communication_recu).getTime()) >= 60) {
                                                            clsUtils.Log_Evenement("Device TDIO lost because of timeout: " + m_strDevice_Name);
                                                            break;
                                                        }
                                                    }

                                                    // Force update le device (donc flush BT)
                                                    Method method = null;
                                                    method = device.getClass().getMethod("fetchUuidsWithSdp", new Class[0]);
                                                    method.invoke(device, new Object[0]);
                                                }catch (Exception ex){}

                                                try {
                                                    clsUtils.Sleep(1000);
                                                } catch (InterruptedException ex2) {
                                                    // An interrupt here ends the whole run; the finally
                                                    // block below still clears the GET thread and the
                                                    // flags.
                                                    return;
                                                }
                                            }

                                            // Ferme les threads en cours si on revient ici
                                            objThread_Verifie_Communication.Close_InputStream();
                                            objThread_Verifie_Communication = null;
                                            try{
                                                if(mmOutputStream != null) mmOutputStream.close();
                                            }catch (Exception ex){
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                            mmOutputStream = null;
                                            try{sckDevice.close();}catch (Exception ex){}

                                            // Change le channel
                                            if(portChannel == 1){
                                                portChannel = 2;
                                            }else{
                                                portChannel = 1;
                                            }
                                            sckDevice = null;
                                            intDelai = 100;

                                            // At most one handler at a time. If no reconnect
                                            // interrupts it within 20 000 ms, it sets bolRunning
                                            // to false.
                                            if(objThread_Perte_Connexion_Device == null){
                                                clsUtils.Log_Evenement("Create Handler");
                                                objThread_Perte_Connexion_Device = new Thread(){
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            sleep(20000);
                                                            clsUtils.Log_Evenement("Run Handler");
                                                            bolRunning = false;
                                                            objThread_Perte_Connexion_Device = null;
                                                        } catch (InterruptedException ex2){
                                                            objThread_Perte_Connexion_Device = null;
                                                        } catch (Exception ex) {
                                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }
                                                    }
                                                };
                                                objThread_Perte_Connexion_Device.start();
                                            }

                                            // Leaves the device loop; the outer loop continues
                                            // after the 100 ms pause and searches again.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                    try {
                        // An interrupt during the pause ends the loop and the thread.
                        clsUtils.Sleep(intDelai);
                    } catch (InterruptedException ex2) {
                        break;
                    }
                }
            }catch(Exception ex){
            }finally{
                /// Termine le thread d'envoi des GET au TDIO
                try {
                    // The GET thread is stopped whenever the search thread ends, since no link can
                    // exist without it.
                    if (objThread_Envoi_GET != null) objThread_Envoi_GET.interrupt();
                } catch (Exception ex) {
                }
                objThread_Envoi_GET = null;
                try {
                    unregisterReceiver(mReceiver);
                } catch (Exception ex) {
                }
                // Cleared so Demarrage_Thread_Principal will start a fresh search thread.
                objThread_Verification_Device = null;
                clsUtils.Log_Evenement("Closing thread Verification Device TDIO");
                bolRunning = false;
                bolThreadPrincipal_Running = false;
            }
        }
    }

    /**
     * Last broadcast panic and counter states, compared with each new line so that unchanged
     * states are not broadcast again.
     */
    private Boolean m_bolPin_Panic = false;
    private Boolean m_bolPin_Compteur = false;

   /*********************************************************
    * Thread envoi GET au GPIO
    ********************************************************/
    private class Verifie_Envoi_GET_GPIO_Thread extends Thread{
        public Verifie_Envoi_GET_GPIO_Thread() {
        }

        /**
         * Every 10 s writes "GET" while a link exists. A "Broken pipe" IOException counts as a
         * lost link: it drops the stream and calls Stop_Thread(false), which interrupts only the
         * reader thread so the search thread reconnects. Other write errors are only logged and
         * retried on the next tick.
         */
        @Override
        public void run() {
            try {
                clsUtils.Log_Evenement("Start thread Device TDIO GET Commande");
                while (!m_bolStop) {

                    try {
                        if (mmOutputStream != null) {
                            try {
                                mmOutputStream.write("GET\n\r\n".getBytes());
                            } catch (IOException ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

                                if (ex.toString().contains("Broken pipe")) {
                                    clsUtils.Log_Evenement("Device TDIO lost: " + m_strDevice_Name);
                                    mmOutputStream = null;
                                    Stop_Thread(false);
                                }
                            } catch (Exception ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                    try {
                        // Period of the GET polling; an interrupt during the wait ends this
                        // thread.
                        clsUtils.Sleep(10000);
                    } catch (InterruptedException ex2) {
                        break;
                    }
                }
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            } finally {
                try {
                    clsUtils.Log_Evenement("Closing thread Device TDIO GET Commande");
                } catch (Exception ex) {
                }
            }
        }
    }

    /*********************************************************
     * Thread Verification de la communication TDIO
     ********************************************************/
    private class Verifie_Communication_GPIO_Thread extends Thread {

        /**
         * Kept only so the run loop can test that a socket was given.
         */
        BluetoothSocket m_objSocket;
        /**
         * Null after Close_InputStream or a failed getInputStream, either of which ends the run
         * loop.
         */
        InputStream m_objInputStream;

        /**
         * If getInputStream fails, the stream stays null, so run exits at once and the search
         * thread's supervision loop ends straight away.
         */
        public Verifie_Communication_GPIO_Thread(BluetoothSocket objSocket, String strDevice_Name) {
            m_objSocket = objSocket;
            m_strDevice_Name = strDevice_Name;

            try{
                m_objInputStream = m_objSocket.getInputStream();
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        // Ferme le input stream
        public void Close_InputStream() {
            // Called both by the search thread's teardown and by run's finally; the second call
            // sees null and only logs.
            try{
                clsUtils.Log_Evenement("Device TDIO Close_InputStream");
                if(m_objInputStream!=null) {
                    m_objInputStream.close();
                    m_objInputStream = null;
                }
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        /**
         * Polls every 100 ms and reads only when bytes are waiting, so the read does not block.
         * Bytes are appended to readBuffer, and complete lines are mapped to input 3 (panic) and
         * input 4 (counter) states, with broadcasts sent only on change or reset.
         */
        @Override
        public void run() {
            try{
                String strLecture = "";
                byte[] buffer = null;
                String[] arrLecture = null;
                int intBytes;
                // Accumulates text across reads until a newline completes a line.
                StringBuilder readBuffer = new StringBuilder();
                Boolean bolActif = false;
                Boolean bolCompteur = false;
                Boolean bolPanic = false;

                try {
                    while (!m_bolStop && m_objSocket != null && m_objInputStream != null) {

                        try{
                            buffer = new byte[1024];

                            try {

                                if(m_objInputStream != null) {

                                    // Reading only when available() is positive keeps the loop
                                    // responsive to m_bolStop and interrupts.
                                    if (m_objInputStream.available() > 0) {
                                        // Reçoit un message

                                        intBytes = m_objInputStream.read(buffer, 0, 1024);
                                        // -1 means the stream ended. Breaking ends this thread,
                                        // which the supervision loop sees as a lost link.
                                        if (intBytes == -1 || intBytes > buffer.length) {

                                            clsUtils.Log_Evenement("Device TDIO lost2: " + m_strDevice_Name + " T:" + intBytes);

                                            strLecture = "";
                                            break;
                                        } else if (intBytes <= 0) {
                                            clsUtils.Log_Evenement("Test: " + intBytes);
                                        } else {
                                            // Decoded with the platform default charset. Every
                                            // successful read refreshes the 60 s timeout.
                                            strLecture = new String(buffer, 0, intBytes);
                                            readBuffer.append(strLecture, 0, strLecture.length());
                                            try{dtDerniere_Communication_recu = new Date();
                                            }catch (Exception ex){}
                                        }
                                    }
                                }
                            } catch (IOException ex) {
                                // A read error means the connection is lost
                                clsUtils.Log_Evenement("Device TDIO lost: " + m_strDevice_Name);
                                break;
                            } catch (Exception ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                clsUtils.Log_Evenement("Device TDIO lost: " + m_strDevice_Name);
                                break;
                            }

                            if (readBuffer.length() > 0) {
                                // Dernière lecture reçu

                                arrLecture = readBuffer.toString().split("\n", -1);

                                if (arrLecture.length > 0) {
                                    for (int i = 0; i <= arrLecture.length - 1; i++) {
                                        // Strips CR and LF anywhere, then trims, so "3 DOWN\r"
                                        // becomes "3 DOWN".
                                        strLecture = arrLecture[i].replaceAll("\n", "").replaceAll("\r","").replaceAll("\\n","").replaceAll("\\r","").trim();
                                        // La dernière ligne peut être incomplète: elle est gardée pour la prochaine lecture
                                        if (i == arrLecture.length - 1) {
                                            // A non-empty tail such as "4 UP" had no newline yet.
                                            // It is stored raw as the new buffer and not acted on
                                            // until its newline arrives. An empty tail just
                                            // empties the buffer.
                                            if (!strLecture.isEmpty()) {
                                                readBuffer = new StringBuilder();
                                                readBuffer.append(arrLecture[i]);
                                                break;
                                            }
                                            readBuffer = new StringBuilder();
                                        }

                                        // Blank lines, for example those from "\r\n\r\n", are
                                        // skipped.
                                        if (strLecture.length() != 0) {

                                            // Flags are reset for each line, so only a recognised
                                            // input 3 or 4 line can trigger a broadcast.
                                            bolActif = false;
                                            bolCompteur = false;
                                            bolPanic = false;

                                            // Messages ignorés
                                            if (strLecture.equalsIgnoreCase("NOT FIND KEY!") || strLecture.equalsIgnoreCase("1 DOWN") || strLecture.equalsIgnoreCase("1 UP")) {
                                            }
                                            else if (strLecture.equalsIgnoreCase("2 DOWN") || strLecture.equalsIgnoreCase("2 UP")) {
                                            }
                                            // Entrée 3: bouton panic
                                            else if (strLecture.equalsIgnoreCase("3 DOWN")) {
                                                // Input 3 DOWN means the panic button is active, and
                                                // UP means it is released.
                                                bolPanic = true;
                                                bolActif = true;
                                            } else if (strLecture.equalsIgnoreCase("3 UP")) {
                                                bolPanic = true;
                                                bolActif = false;
                                            }
                                            // Entrée 4: compteur
                                            else if (strLecture.equalsIgnoreCase("4 DOWN")) {
                                                // Input 4 DOWN means the counter input is active,
                                                // and UP means it is inactive.
                                                bolCompteur = true;
                                                bolActif = true;
                                            } else if (strLecture.equalsIgnoreCase("4 UP")) {
                                                bolCompteur = true;
                                                bolActif = false;
                                            }
                                            // Ignoré
                                            else if (strLecture.equalsIgnoreCase("5 DOWN") || strLecture.equalsIgnoreCase("5 UP")) {
                                            }

                                            // Envoie l'état du compteur s'il a changé ou sur reset
                                            if (bolCompteur) {
                                                // Example: stored false, "4 DOWN" broadcasts true
                                                // and stores it; a second "4 DOWN" sends nothing
                                                // unless a reset is pending.
                                                if ((m_bolPin_Compteur != bolActif) || m_bolResetLoop) {
                                                    Intent objIntent = new Intent();
                                                    objIntent.setAction("GPIO_Event_Compteur");
                                                    objIntent.putExtra("Value", bolActif);
                                                    sendBroadcast(objIntent);
                                                    m_bolPin_Compteur = bolActif;
                                                }
                                            }

                                            // Envoie l'état du bouton panic s'il a changé ou sur reset
                                            if (bolPanic && bolBouton_Panic_Actif) {
                                                if ((m_bolPin_Panic != bolActif) || m_bolResetLoop) {
                                                    Intent objIntent = new Intent();
                                                    objIntent.setAction("GPIO_Event_Bouton_Panic");
                                                    objIntent.putExtra("Value", bolActif);
                                                    sendBroadcast(objIntent);
                                                    m_bolPin_Panic = bolActif;
                                                }

                                            }
                                        }
                                    }

                                    try {
                                        // Runs once per batch after all its lines, so a pending
                                        // reset applies to every line in the batch before it is
                                        // cleared.
                                        if (m_bolResetLoop) {
                                            Envoi_Statut_GPIO(true);
                                            m_bolResetLoop = false;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }

                            }

                            try {
                                // Sets the 100 ms polling rate; an interrupt, for example from
                                // Stop_Thread, ends the reader.
                                clsUtils.Sleep(100);
                            } catch (InterruptedException ex2) {
                                break;
                            }

                        }catch (Exception ex){
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            try {
                                clsUtils.Sleep(100);
                            } catch (InterruptedException ex2) {
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            } finally {
                // Every exit path closes the stream and broadcasts status false.
                try {
                    Close_InputStream();
                    Envoi_Statut_GPIO(false);
                    clsUtils.Log_Evenement("Closing thread Communication Device TDIO");
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * true ends every loop at its next check and interrupts the reader. false only interrupts the
     * reader so the search thread reconnects, and it also clears the stop flag.
     */
    private void Stop_Thread(Boolean bolIsK){
        try {
            m_bolStop = bolIsK;
            if(objThread_Verifie_Communication!=null) objThread_Verifie_Communication.interrupt();
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Clears the stop flag and starts the search and GET threads only when they are missing or
     * dead, so repeated calls do not add a second live thread of either kind.
     */
    private void Demarrage_Thread_Principal(){
        try {
            m_bolStop = false;

            if (objThread_Verification_Device == null || !objThread_Verification_Device.isAlive()) {

                try {
                    if (objThread_Verification_Device != null)objThread_Verification_Device.interrupt();
                }catch (Exception ex){}

                objThread_Verification_Device = null;

                // Démarre le thread de vérification du GPIO
                objThread_Verification_Device = new Thread(new Verification_Device_Thread());
                objThread_Verification_Device.setName("TDIO Verification_Device");
                objThread_Verification_Device.start();
            }

            if (objThread_Envoi_GET == null || !objThread_Envoi_GET.isAlive()) {
                try {
                    if (objThread_Envoi_GET != null)objThread_Envoi_GET.interrupt();
                }catch (Exception ex){}

                objThread_Envoi_GET = null;

                // Démarre le thread d'envoi des GET au TDIO
                objThread_Envoi_GET = new Verifie_Envoi_GET_GPIO_Thread();
                objThread_Envoi_GET.setName("TDIO Envoi_GET_Commande");
                objThread_Envoi_GET.start();
            }

        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    @Override
    public void onCreate() {
        try {
            clsUtils.Log_Evenement("onCreate TDIO ");
        }catch (Exception ex){}

        // onStart usually follows and calls this again, which then finds both threads alive.
        Demarrage_Thread_Principal();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        clsUtils.Log_Evenement("OnStart TDIO");

        Reset();
        Demarrage_Thread_Principal();

        NotificationManager notMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        Notification notification = null;

        // will only handle one stop and we don't need to pass any data, so
        // the requestCode is irrelevant and the intent doesn't need extras.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("stop")) {
            clsUtils.Log_Evenement("OnCancel TDIO");

            // Runs after Demarrage_Thread_Principal cleared the flag, so this sets it back to true
            // and every loop ends.
            Stop_Thread(true);

            // ID 1 is the same one passed to startForeground and notify below.
            notMgr.cancel(1); // make sure to use the same ID

            stopSelf();

        } else {

            Demarrage_Thread_Principal();

            // Targets this service with action "stop", request code 1, and FLAG_UPDATE_CURRENT so
            // the existing PendingIntent is reused.
            PendingIntent thisService = PendingIntent.getService(
                    this, 1, new Intent("stop", null, this, this.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new Notification.Builder(this)
                    .setContentIntent(thisService)
                    .setSmallIcon(R.drawable.icone_io_tdio)
                    .setContentTitle("GPIO service running")
                    .setContentText("TDIO");

            // Android 8 and later require a channel. Creating one with an existing ID does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "TDIO";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "TDIO Service Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                notMgr.createNotificationChannel(channel);
                builder.setChannelId(CHANNEL_ID); // Channel ID
            }

            // Notification.Builder.build() exists from API 16; older versions use
            // getNotification().
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            }else{
                notification = builder.build();
            }
            // startForeground and notify share ID 1, so there is one notification that the "stop"
            // branch can cancel.
            startForeground(1, notification);
            notMgr.notify(1, notification);
        }

        //Service démarré, déclenche l'evenement d'envoi de la mise à jour du statut du Service
        Send_Envoi_Event_onStart();
    }

    @Override
    public void onDestroy(){
        // Sets the stop flag so the search, GET and reader loops end.
        Stop_Thread(true);
        // While objIntent is set, receivers registered by Start_Service stay in place;
        // Stop_Service removes them itself.
        if(objIntent == null) UnregisterReceiver(objContext);
        clsUtils.Log_Evenement("Destroy TDIO");
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Returning true makes Android call onRebind rather than onBind for later binds, so the
        // Reset in onBind runs only on the first bind.
        clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding forces the next received states to be re-broadcast.
        Reset();
        clsUtils.Log_Evenement("onbind ------------------------------");

        // A new stub is created per onBind call. Its methods run on binder threads and read or
        // write the same static fields as the service threads.
        return new IServiceIO.Stub() {
            @Override
            public boolean Reset_Pins() throws RemoteException {
                // Raises the reset flag and always returns false.
                try {
                    Reset();
                } catch (Exception ex) {
                }

                return false;
            }

            @Override
            public boolean Get_Running() throws RemoteException {
                try {
                    // Reports the device link (bolRunning), unlike the static Get_Running, which
                    // reports the search thread.
                    return bolRunning;
                } catch (Exception ex) {
                    return false;
                }
            }

            @Override
            public boolean Get_ThreadPrincipal_Running() throws RemoteException {
                try {
                    return bolThreadPrincipal_Running;
                } catch (Exception ex) {
                    return false;
                }
            }

            @Override
            public String Get_Statut() throws RemoteException {

                // This calls the stub's own Get_Running, not the static method of the same name,
                // so the status follows bolRunning.
                if (!Get_Running()) {
                    return "Modèle: " + strNom_Device + " Statut: Désactivé";
                } else {
                    return "Modèle: " + strNom_Device + " Statut: Activé";
                }
            }

            @Override
            public void setBouton_Panic(boolean bolName) throws RemoteException {
                // Enables or disables panic broadcasts in the reader thread.
                bolBouton_Panic_Actif = bolName;
            }

            @Override
            public void setMeter(boolean bolName) throws RemoteException {
                try{
                    // Writes "CV ON" or "CV OFF" only while a link exists; write errors are
                    // swallowed.
                    if(mmOutputStream != null) {
                        if(bolName) {
                            mmOutputStream.write("CV ON\n".getBytes());
                        }else{
                            mmOutputStream.write("CV OFF\n".getBytes());
                        }
                    }
                }catch (Exception ex){}
            }
        };
    }

    // Evenement pour demmander l'activation de IO
    public void Send_Event_Restart_TDIO(){
        // Broadcasts the action that Start_Service registered a receiver for, with Value true.
        Intent objIntent = new Intent();
        objIntent.setAction("GPIO_Event_Restart_TDIO");
        objIntent.putExtra("Value", true);
        sendBroadcast(objIntent);
    }

    // Evenement pour demmander l'activation du Bluetooth
    public void Send_Event_Restart_Bluetooth(){
        // The action string must match the one in Start_Service's filter exactly, including its
        // spelling.
        Intent objIntent = new Intent();
        objIntent.setAction("Event_Restart_Blueooth");
        objIntent.putExtra("Value", true);
        sendBroadcast(objIntent);
    }

    /**
     * Sent on every start command, including "stop". The text always says "Détecté" regardless of
     * whether a device is connected.
     */
    private void Send_Envoi_Event_onStart(){
        try {
            Intent intent = new Intent();
            intent.setAction("GPIO_Event_onStart");
            intent.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
            sendBroadcast(intent);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Connection callback for Start_Service's bind. It publishes the proxy both here and in
     * objGlobal.objIO and clears both on disconnect.
     */
    public static class clsServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            m_objIO = IServiceIO.Stub.asInterface(binder);
            objGlobal.objIO = m_objIO;
            try{
                // Immediately requests a reset so the current states are re-sent once the reader
                // next receives data.
                m_objIO.Reset_Pins();
            }catch (RemoteException ex){}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            m_objIO = null;
            objGlobal.objIO = null;
        }
    };
}

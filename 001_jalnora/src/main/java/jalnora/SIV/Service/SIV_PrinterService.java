/*
 * Keeps a Bluetooth link to a bonded printer and streams queued print jobs to it. Start_Service
 * starts and binds the service; the binder's Print appends byte arrays to a shared static queue.
 * Verification_Device_Thread scans bonded devices, opens an RFCOMM socket and publishes its output
 * stream in mmOutputStream. It then starts Verifie_Communication_Thread, which writes the queue
 * head or logs incoming bytes. The scanning thread supervises the link until that thread ends.
 * Link state goes out as a "Printer_Event_Statut" broadcast with a boolean "Value", and every loop
 * stops once m_bolStop is set.
 */
package jalnora.SIV.Service;

import android.app.Notification;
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
import jalnora.SIV.IServicePrinter;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * All state is static, so every instance, the binder stubs and the worker threads read and write
 * the same fields.
 */
public class SIV_PrinterService  extends Service {
    /*
        Gerer la connexion ds imprimantes.
     */

    public SIV_PrinterService() {
    }
    /**
     * Used only by Reset to guard setting the reset flag.
     */
    private final static Object m_Lock_ResetLoop = new Object();
    /**
     * FIFO of raw byte jobs, or "ATTENTE:<ms>" delay markers. Every add and remove locks the list
     * itself, and the head is removed only after it has been written or waited on.
     */
    private final static ArrayList<byte[]> m_lstByte_A_Imprimer = new ArrayList<>();//Liste avec les tache d'impression en cours
    /**
     * Set by Reset and onStartCommand; the supervision loop clears it and rebroadcasts bolRunning
     * within about a second while a link is open.
     */
    private static Boolean m_bolResetStatus=false;
    /**
     * Non-null only between Start_Service and Stop_Service; onDestroy uses null to decide whether
     * it must unregister the receivers itself.
     */
    private static Intent objIntent =null;
    private static  clsServiceConnection objConnection = null;
    /**
     * True from a successful connection until a scan cycle ends with the full 5000 ms wait; sent
     * as the broadcast value on reset.
     */
    private static Boolean  bolRunning= false;

    /**
     * Reported to clients by the binder's Get_Running; true only while the device thread runs.
     */
    private static Boolean            bolThreadPrincipal_Running = false;
    private static Thread             objThread_Verification_Device = null;
    private static Verifie_Communication_Thread      objThread_Verifie_Communication=null;
    private static Verifie_Envoi_Donnee_Thread objThread_Envoi_Donnee=null;


    /**
     * Written by the device thread when a socket connects and used by the communication thread;
     * null whenever no link is open.
     */
    private static OutputStream mmOutputStream=null;
    /**
     * Polled by every loop; Demarrage_Thread_Principal clears it so the service can restart after
     * a stop.
     */
    private static Boolean m_bolStop = false;
    /**
     * Context saved by Start_Service; Restart_Service and the unbind in Stop_Service depend on it.
     */
    private static Context objContext=null;
    /**
     * Set to "name [address]" by each new communication thread and used only in log lines.
     */
    private static  String m_strDevice_Name="";

    /**
     * Time of the last write to the printer; the supervision loop measures idle time from it.
     */
    private static Date    dtDerniere_Communication_recu = null;

    /**
     * Does nothing before Start_Service has saved a context; on a running service startService
     * only delivers another onStartCommand.
     */
    public static void Restart_Service() {
        if (objContext !=null) {
            objIntent = new Intent(objContext, SIV_PrinterService.class);
            objContext.startService(objIntent);
        }
    }

    /**
     * Goes through the binder proxy, so it returns false until onServiceConnected has run, after a
     * disconnect, or if the remote call fails.
     */
    public static Boolean Get_Running() {
        try {
            if (m_objPrinter ==null)
                return false;
            else
                return m_objPrinter.Get_Running();
        }catch (RemoteException ex){
            return false;
        }
    }

    /**
     * Starts the service, then binds it, so it stays started after the binding ends. Any earlier
     * session is torn down first with the old saved context, so its unbind matches the context
     * used to bind.
     */
    public static void Start_Service(Context objContext) {
        if (objIntent != null) {
            Stop_Service(SIV_PrinterService.objContext);
        }
        SIV_PrinterService.objContext = objContext;
        objIntent = new Intent(objContext, SIV_PrinterService.class);
        objContext.startService(objIntent);

        IntentFilter objFilter;
        clsEvent.clsPrinter_Event_Statut     objReceiver;
        objFilter = new IntentFilter();
        // Must match the action sent by Envoi_Statut.
        objFilter.addAction("Printer_Event_Statut");
        objReceiver = new clsEvent.clsPrinter_Event_Statut();
        clsUtils.registerReceiver_Interne(objContext, objReceiver, objFilter);
        // Kept so UnregisterReceiver can remove it later.
        colReceiver.add(objReceiver);

        objConnection = new clsServiceConnection();
        Intent m_conObjIntent=new Intent();
        // Targets the service by explicit package and class name.
        m_conObjIntent.setClassName("jalnora.SIV", SIV_PrinterService.class.getName());
        objContext.bindService(m_conObjIntent, objConnection, BIND_AUTO_CREATE);
    }

    /**
     * Removes the receivers, unbinds through the saved context and stops the service; each step
     * logs its own failure and does not block the next.
     */
    public static void Stop_Service(Context objContext) {
        UnregisterReceiver(objContext);

        try {
            if (objConnection != null) {
                // Binding was done with the saved context, so unbinding must use the same one and
                // not the argument.
                SIV_PrinterService.objContext.unbindService(objConnection);
                objConnection = null;
            }
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        if (objIntent != null) {
            try {
                    objContext.stopService(objIntent);
                    objIntent = null;
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        } else {
            try {
                // Fallback when no start was recorded: builds a fresh explicit intent so a running
                // instance is still stopped.
                objContext.stopService(new Intent(objContext, SIV_PrinterService.class));
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }

    /**
     * Receivers registered by Start_Service, waiting for UnregisterReceiver.
     */
    private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();
    private static void UnregisterReceiver (Context objContext) {
        try {
            if (colReceiver != null) {
                if (objContext != null) {
                    for (BroadcastReceiver objReceiver: colReceiver) {
                        try {
                            // Each unregister is caught on its own, so one receiver that is
                            // already gone does not leave the rest registered.
                            objContext.unregisterReceiver(objReceiver);
                        }catch (Exception ex){
                        }
                    }
                    // Cleared only when a context was available; with a null context the list is
                    // kept for a later call.
                    colReceiver.clear();
                }
            }
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


    /**
     * Publishes the binder proxy in both the static field and objGlobal, so both always hold the
     * same reference.
     */
    public static class clsServiceConnection implements ServiceConnection {
        public clsServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SIV_PrinterService.m_objPrinter = IServicePrinter.Stub.asInterface(service);
            objGlobal.objPrinter= SIV_PrinterService.m_objPrinter;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes Get_Running report false until the next connection.
            SIV_PrinterService.m_objPrinter = null;
            objGlobal.objPrinter=SIV_PrinterService.m_objPrinter ;
        }
    }

    /**
     * Bare device name without the address, returned by the binder's Get_Device_Name.
     */
    private static String strDevice_Name="";

    private static IServicePrinter m_objPrinter = null;


    /**
     * Called from onBind; its only effect is the flag, which makes a connected session rebroadcast
     * its status.
     */
    public void Reset() {
        synchronized (m_Lock_ResetLoop) {
            clsUtils.Log_Evenement("Printer RESET");
            m_bolResetStatus=true;
        }
    }


    /**
     * Broadcast that the receiver registered by Start_Service picks up; send failures are logged
     * and swallowed.
     */
    private void Envoi_Statut(Boolean bolValue) {

        try {
            Intent objIntent = new Intent();
            objIntent.setAction("Printer_Event_Statut");
            objIntent.putExtra("Value", bolValue);
            this.sendBroadcast(objIntent);
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }

    /**
     * Starting the threads here covers the case where the service is created by BIND_AUTO_CREATE
     * before any onStartCommand.
     */
    @Override
    public void onCreate() {
        try {
            clsUtils.Log_Evenement("onCreate Printer ");
        }catch (Exception ex){

        }
        Demarrage_Thread_Principal();
    }

    /**
     * Safe to call repeatedly: a new device thread is created only when none exists or the
     * previous one has died. The inner Verification_Device_Thread object is used only as a
     * Runnable for the outer thread.
     */
    private void Demarrage_Thread_Principal() {
        try{
            m_bolStop = false;
            if (objThread_Verification_Device == null || !objThread_Verification_Device.isAlive()) {
                try {
                    if (objThread_Verification_Device != null)
                        objThread_Verification_Device.interrupt();
                } catch (Exception ex) {
                }
                objThread_Verification_Device = null;
                objThread_Verification_Device = new Thread(new Verification_Device_Thread());
                objThread_Verification_Device.setName("Printer Verification_Device");
                objThread_Verification_Device.start();
            }

            // A dead or absent send thread has its stale reference interrupted and cleared here.
            if (objThread_Envoi_Donnee == null || !objThread_Envoi_Donnee.isAlive()) {
                try {
                    if (objThread_Envoi_Donnee != null)
                        objThread_Envoi_Donnee.interrupt();
                } catch (Exception ex) {
                }
                objThread_Envoi_Donnee = null;
            }
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Sets the stop flag and interrupts only the communication thread. Its exit ends the device
     * thread's supervision loop, and the outer scan loop then sees m_bolStop and finishes.
     */
    private void Stop_Thread(Boolean bolStop) {
        try {
            m_bolStop = bolStop;

            if (objThread_Verifie_Communication != null) {
                objThread_Verifie_Communication.interrupt();
            }
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        clsUtils.Log_Evenement("onStartCommand Printer");
        // Forces a status broadcast on every start command.
        m_bolResetStatus=true;//Force l'envoi de l'etat

        Demarrage_Thread_Principal();

        NotificationManager  mNM;
        Notification.Builder objNotif_Builder;
        PendingIntent        pending;

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // The "stop" action comes from the notification's PendingIntent built below.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop")) {
            // User clicked the notification. Need to stop the service.
            clsUtils.Log_Evenement("OnCancel Printer");
            Stop_Thread(true);
            // Id 1 matches the id used by notify, so the service's own notification is removed.
            mNM.cancel(1);
            stopSelf();
        } else {
            Demarrage_Thread_Principal();

            // Build the notification that informs the user of a background service
            // running. Clicking on the notification will stop the service.
            pending = PendingIntent.getService(this, 1,
                    new Intent("stop", null, this, this.getClass()), 0);


            objNotif_Builder = new Notification.Builder(this)
                    .setContentIntent(pending)
                    .setSmallIcon(R.drawable.icone_rond_bleu)
                    .setContentTitle("Printer Service");


            // getNotification() below API 16, build() from API 16 on.
            if(Build.VERSION.SDK_INT < 16) mNM.notify(1, objNotif_Builder.getNotification());
            else mNM.notify(1, objNotif_Builder.build());
        }

        // START_STICKY restarts the service with a null intent, which the null check above sends
        // to the else branch.
        return Service.START_STICKY;
    }

    /**
     * Receivers are unregistered here only when no Start_Service session is recorded; otherwise
     * Stop_Service does it.
     */
    @Override
    public void onDestroy() {
        Stop_Thread(true);
        if (objIntent == null) {
            UnregisterReceiver(objContext);
        }
        clsUtils.Log_Evenement("Destroy Printer");
    }

    /**
     * Returning true makes later binds go to onRebind, which is not overridden here, so Reset runs
     * only on the first bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        clsUtils.Log_Evenement("onUnbind Printer !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return true;
    }

    /**
     * Each bind returns a new stub, but its methods read static fields and the shared queue, so
     * all clients see the same state.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        this.Reset();
        clsUtils.Log_Evenement("onbind Printer ------------------------------");
        return new IServicePrinter.Stub() {
            @Override
            public boolean Get_Running() throws android.os.RemoteException {
                try {
                    return SIV_PrinterService.bolThreadPrincipal_Running;
                }catch (Exception ex){
                    return false;
                }
            }

            @Override
            public String Get_Device_Name() throws android.os.RemoteException {
                try {
                    return SIV_PrinterService.strDevice_Name;
                }catch (Exception ex){
                    return "";
                }
            }

            @Override
            public boolean Print(String strPrint) throws RemoteException {
                try {
                    byte[] tmp;
                    if (strPrint.equalsIgnoreCase("INIT")) {
                        tmp = new byte[]{0x1B, 0x38, 0x02};
                        synchronized (m_lstByte_A_Imprimer) {
                            m_lstByte_A_Imprimer.add(tmp);
                        }
                    } else {
                        synchronized (m_lstByte_A_Imprimer) {
                            m_lstByte_A_Imprimer.add(strPrint.getBytes());
                        }
                    }
                    return true;
                }catch (Exception ex){
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    return false;
                }
            }
        };
    }


    /*
        Verifie si il y a encore de la communication avec le Device
     */
    private class Verifie_Communication_Thread extends Thread {
        /**
         * Socket and stream for one session; a null in either ends run at once.
         */
        BluetoothSocket m_objSocket = null;
        InputStream m_objInputStream = null;


        /**
         * If the input stream cannot be obtained it stays null, so run exits immediately and
         * broadcasts false.
         */
        public Verifie_Communication_Thread(BluetoothSocket objSocket, String strDevice_Name) {
            m_objSocket = objSocket;
            m_strDevice_Name = strDevice_Name;
            try {
                m_objInputStream = m_objSocket.getInputStream();
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        /**
         * Called both from this thread's finally and from the device thread; nulling the field
         * makes the second call a no-op.
         */
        public void Close_InputStream() {
            try {
                clsUtils.Log_Evenement("Device Printer Close_InputStream");
                if (m_objInputStream != null){
                    m_objInputStream.close();
                    m_objInputStream = null;
                }
            }catch (Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }


        /**
         * Each pass either handles one queue head or logs pending input. The queue path uses
         * continue and skips the 100 ms sleep, so queued jobs go out back to back except for delay
         * markers.
         */
        @Override
        public void run() {
            try {
                while ((m_objSocket != null) && (m_objInputStream != null)) {
                    if (m_bolStop) break;
                    try {
                         // Size is checked outside the lock; only this thread removes entries, so
                         // a non-empty queue cannot become empty before get(0).
                         if (m_lstByte_A_Imprimer.size() > 0 ) {
                            int iTime_To_Wait = 0;
                            synchronized (m_lstByte_A_Imprimer) {
                                // Une entree "ATTENTE:<ms>" suspend l'envoi pendant le delai indique
                                if (new String(m_lstByte_A_Imprimer.get(0)).startsWith("ATTENTE:")) {
                                    // For example "ATTENTE:250" waits 250 ms, and "ATTENTE:abc"
                                    // fails to parse and waits 0 ms.
                                    String strTime_to_Wait = new String(m_lstByte_A_Imprimer.get(0)).replace("ATTENTE:","");
                                    try  {
                                        iTime_To_Wait = Integer.parseInt(strTime_to_Wait);
                                    }catch (Exception exx) {
                                        iTime_To_Wait=0;
                                    }
                                } else {
                                    // Written under the lock, so Print calls block during the
                                    // write. A successful write counts as communication for the 60
                                    // second idle check.
                                    mmOutputStream.write(m_lstByte_A_Imprimer.get(0));
                                    dtDerniere_Communication_recu = new Date();//Reset la date de dernier receptions
                                }
                            }
                            // Waiting outside the lock lets clients keep queueing during a delay.
                            clsUtils.Sleep(iTime_To_Wait);
                            synchronized (m_lstByte_A_Imprimer) {
                                // Removed only after success: if the write throws, the loop breaks
                                // with the job still at the head, and it is sent again on the next
                                // connection.
                                m_lstByte_A_Imprimer.remove(0);
                            }
                            continue;
                        }else {
                          // Checking available first keeps the read from blocking, so the loop
                          // keeps servicing the queue and the stop flag.
                          if (m_objInputStream.available() > 0) {
                            final byte[] buffer = new byte[1024];
                            int read = m_objInputStream.read(buffer, 0, 1024);
                            String strBuffer = new String(buffer);
                            clsUtils.Log_Evenement("Test Imprimante: " + " Read:" + read + " Data: " + clsUtils.convertStringToHex(strBuffer.substring(0, read)));
                          }
                        }

                    } catch (Exception ex) {
                        // Any failure is treated as a lost device; breaking ends this thread,
                        // which the device thread's supervision loop then sees.
                        try{
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            clsUtils.Log_Evenement("Device Printer lost: "+ m_strDevice_Name);
                            break;
                        }catch (Exception ex2a){
                            clsUtils.Log_Erreur(ex2a.toString(), clsUtils.print_StackTrace(ex2a.getStackTrace()));
                        }
                    }
                    try{
                        clsUtils.Sleep(100);
                    } catch (InterruptedException ex) {
                        // An interrupt from Stop_Thread ends the loop here.
                        break;
                    }
              }
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }finally {
                try {
                    Close_InputStream();
                    // Always reports the link as down when the thread ends, whatever the cause.
                    Envoi_Statut(false);
                    clsUtils.Log_Evenement("Closing thread Communication Device Printer");
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Every 10 seconds until stopped or interrupted, writes a fixed command straight to
     * mmOutputStream when a link is open, without going through the queue or its lock.
     */
    private class Verifie_Envoi_Donnee_Thread extends Thread {

        public Verifie_Envoi_Donnee_Thread() {
        }

        @Override
        public void run() {
            byte[] tmp;
            try {
                clsUtils.Log_Evenement("Start thread Device Printer Battery Status Commande");
                while (!m_bolStop) {
                    try {
                        if (mmOutputStream != null){
                            try {
                                //0x1B, 0x50, '^' 	Demande l'etat de la battery
                                tmp = new byte[]{0x1B, 0x50, 0x5E};
                                mmOutputStream.write(tmp);
                            } catch (Exception ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    }catch (Exception ex){
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                    try {
                        clsUtils.Sleep(10000);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }finally {
                try {
                    clsUtils.Log_Evenement("Closing thread Device Printer Envoi Donnee");
                } catch (Exception ex) {}
            }
        }
    }




    /**
     * Scan, connect and supervise loop; it owns the socket for each session and hands its streams
     * to the communication thread.
     */
    private class Verification_Device_Thread extends Thread {
        @Override
        public void run() {
            BluetoothDevice     objBluetooth_Device;
            BluetoothSocket     objBluetooth_Socket=null;
            Set<BluetoothDevice> objBluetooth_Device_USB_A_Pairer;

            Method m=null;
            // TESTCHANNEL alternates between 1 and 2. typeConnect 0 uses the reflective channel
            // socket and 1 uses the fixed service-record UUID.
            int TESTCHANNEL=1;
            int typeConnect=0;
            int iDelai_Attente;

            try {
                final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                clsUtils.Log_Evenement("Start thread Verification Device Printer");
                bolThreadPrincipal_Running = true;
                objBluetooth_Device_USB_A_Pairer = null;


                while (!m_bolStop) {
                    // Default 5000 ms between scans; set to 100 ms after a channel switch or after
                    // a session ends, for a quick retry.
                    iDelai_Attente = 5000;
                    try  {
                        try {
                            objBluetooth_Device_USB_A_Pairer = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                        } catch (Exception exBluetooth){
                            // Prepares a Looper when the adapter call needs one; the set stays
                            // from the last scan and the next cycle asks again.
                            if (exBluetooth.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")) {
                                Looper.prepare();
                            } else {
                                clsUtils.Log_Erreur(exBluetooth.toString(), clsUtils.print_StackTrace(exBluetooth.getStackTrace()));
                            }
                        }

                                if ((objBluetooth_Device_USB_A_Pairer != null) && (objBluetooth_Device_USB_A_Pairer.size() > 0)) {
                                    for (Iterator<BluetoothDevice> it = objBluetooth_Device_USB_A_Pairer.iterator(); it.hasNext(); ) {
                                        objBluetooth_Device = it.next();
                                        // Only bonded devices whose name passes
                                        // Verifie_Si_Device_Printer are tried; each one that fails
                                        // moves the fallback state one step.
                                        if ((objBluetooth_Device != null) && (objBluetooth_Device.getName() != null) && (clsUtils.Verifie_Si_Device_Printer(objBluetooth_Device.getName()))) {
                                            try {
                                                if (typeConnect == 0) {//1pass - On connecte sur le channel TESTCHANNEL
                                                    // Opens an RFCOMM socket on an explicit channel
                                                    // number through reflection.
                                                    m = objBluetooth_Device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                                                    clsUtils.Log_Evenement("Connexion sur channel: " + TESTCHANNEL);
                                                    objBluetooth_Socket = (BluetoothSocket) m.invoke(objBluetooth_Device, TESTCHANNEL);
                                                }
                                                else if (typeConnect == 1) {//2pass - Si le channel 2 do not response, on essaie avec createInsecureRfcommSocketToServiceRecord
                                                    objBluetooth_Socket = objBluetooth_Device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
                                                }
                                                objBluetooth_Socket.connect();
                                            } catch (Exception ex) {
                                                Log.e("SIV_Debug",ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()),0,true);
                                                try { objBluetooth_Socket.close(); } catch (Exception ex5) {}
                                                objBluetooth_Socket=null;

                                                // With a failed connect the socket is null, and the
                                                // check below then throws and switches channel.
                                                // Attempts therefore cycle: (0,1) fails→channel 2;
                                                // (0,2) fails→typeConnect 1; UUID fails→typeConnect
                                                // 0 and channel 1.
                                                if (typeConnect  == 0) {
                                                    if (TESTCHANNEL==2) {
                                                        typeConnect=1;
                                                    }
                                                } else {
                                                    typeConnect=0;
                                                }
                                            }
                                            //Il faut tester avec Available() == 65535
                                            if (typeConnect == 0) {
                                                try {
                                                    // A reading of 65535 counts as a wrong channel: the
                                                    // channel toggles, the socket is dropped and the
                                                    // next scan comes after 100 ms.
                                                    if (objBluetooth_Socket.getInputStream().available() == 65535) {
                                                        if (TESTCHANNEL == 1) {
                                                            TESTCHANNEL = 2;
                                                        } else {
                                                            TESTCHANNEL = 1;
                                                        }
                                                        clsUtils.Log_Evenement("Change channel: " + TESTCHANNEL);
                                                        iDelai_Attente = 100;
                                                        try {
                                                            objBluetooth_Socket.close();
                                                        } catch (Exception ex) {
                                                        }
                                                        objBluetooth_Socket=null;
                                                    }
                                                } catch (Exception exx) {
                                                    if (TESTCHANNEL == 1) {
                                                        TESTCHANNEL = 2;
                                                    } else {
                                                        TESTCHANNEL = 1;
                                                    }
                                                    try {
                                                        clsUtils.Log_Evenement("Change channel: " + TESTCHANNEL);
                                                        objBluetooth_Socket.close();
                                                    } catch (Exception ex) {
                                                    }
                                                    objBluetooth_Socket=null;
                                                }
                                            }


                                            // Only a socket that survived connect and the channel
                                            // test starts a session; after a UUID connect
                                            // typeConnect stays 1 for later sessions.
                                            if (objBluetooth_Socket != null) {
                                                clsUtils.Log_Evenement("Device Printer found: " + objBluetooth_Device.getName() + " [" + objBluetooth_Device.getAddress() + "]");
                                                strDevice_Name = objBluetooth_Device.getName();
                                                bolRunning = true;
                                                objThread_Verifie_Communication = new Verifie_Communication_Thread(objBluetooth_Socket, objBluetooth_Device.getName() + " [" + objBluetooth_Device.getAddress() + "]");
                                                objThread_Verifie_Communication.setName("Verifie_Communication_Printer");
                                                // The output stream is published before the thread
                                                // starts, so its first queued write finds a stream.
                                                mmOutputStream = objBluetooth_Socket.getOutputStream();
                                                objThread_Verifie_Communication.start();
                                                Envoi_Statut(true);
                                                dtDerniere_Communication_recu = new Date();

                                                // Surveille la connexion tant que le thread de communication est actif
                                                while (true) {
                                                    if (objThread_Verifie_Communication.isInterrupted() || !objThread_Verifie_Communication.isAlive()) {
                                                        objThread_Verifie_Communication.Close_InputStream();
                                                        objThread_Verifie_Communication = null;
                                                        try {
                                                            mmOutputStream.close();
                                                        } catch (Exception e) {
                                                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                                        }
                                                        mmOutputStream = null;
                                                        try {
                                                            objBluetooth_Socket.close();
                                                        } catch (Exception e) {
                                                        }
                                                        break;
                                                    }

                                                    Date dtNow = new Date();
                                                    try {
                                                        if (dtDerniere_Communication_recu != null) {
                                                            // Checked every second: with the last write 61 s
                                                            // ago, 61 >= 60 enqueues a fixed command. Its write
                                                            // resets the date, so while idle this repeats about
                                                            // once a minute.
                                                            long Delai_Secondes = TimeUnit.MILLISECONDS.toSeconds(dtNow.getTime() - dtDerniere_Communication_recu.getTime());

                                                            if (Delai_Secondes >=  60) {//on envoi la demande tous les 60 sec
                                                                clsUtils.Log_Evenement("Envoi Demande Statut Imprimante: " + m_strDevice_Name);
                                                                byte[] tmp = new byte[]{0x1B, 0x76, 0x02};
                                                                synchronized (m_lstByte_A_Imprimer) {
                                                                    m_lstByte_A_Imprimer.add(tmp);
                                                                }
                                                            }
                                                        }
                                                    }catch (Exception ex){}

                                                    if (m_bolResetStatus){
                                                        m_bolResetStatus=false;
                                                        // Rebroadcasts the current state for clients that
                                                        // bound or restarted after the link came up.
                                                        Envoi_Statut(bolRunning);
                                                    }

                                                    try {
                                                        clsUtils.Sleep(1000);
                                                    } catch (InterruptedException ex) {
                                                        // An interrupt here returns straight away, but the
                                                        // outer finally still runs and clears the shared
                                                        // state.
                                                        return;
                                                    }
                                                }

                                                objBluetooth_Socket = null;
                                                // After a session ends, skips the other devices and
                                                // rescans after 100 ms.
                                                iDelai_Attente = 100;
                                                break;
                                            }
                                        }
                                    }
                                }
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                    try {
                        clsUtils.Sleep(iDelai_Attente);
                    } catch (InterruptedException ex) {
                        break;
                    }
                    // Example: a session ends, the 100 ms wait keeps bolRunning true; if the next
                    // scan finds nothing, the 5000 ms wait clears it.
                    if (iDelai_Attente != 100 && bolRunning) {
                        bolRunning = false;
                    }
                }

            } catch (Exception ex) {
            }finally {
                // Clears the thread references and flags so Demarrage_Thread_Principal can start a
                // fresh device thread later.
                try {
                    if (objThread_Envoi_Donnee != null)
                        objThread_Envoi_Donnee.interrupt();
                } catch (Exception exx) {
                }
                objThread_Envoi_Donnee = null;
                objThread_Verification_Device = null;
                clsUtils.Log_Evenement("Closing thread Verification Device Printer");
                bolRunning = false;
                bolThreadPrincipal_Running = false;
            }
        }
    }

}

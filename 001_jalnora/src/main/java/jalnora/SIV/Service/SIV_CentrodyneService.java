/*
 * Keeps a Bluetooth serial link to a paired device whose name starts with "CENTRODYNE-" and turns
 * its frames into app-wide broadcasts. Start_Service registers the event receivers, starts the
 * service and binds to it. onCreate and onStart then launch two threads: one that searches for the
 * device, connects and watches the link, and one that sends a status request every ten seconds. On
 * each connection a per-link reader thread parses incoming frames and broadcasts pin changes,
 * status and log messages. The threads share static state: the output stream, the stop flag, the
 * last-receive time and the running flags, while m_Lock_Write keeps their writes from
 * interleaving.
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

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceIO;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SIV_CentrodyneService extends Service {
	/**
	 * Guards m_bolResetLoop, so a reset request and the reader thread consuming it cannot overlap.
	 */
	private static final Object m_Lock_ResetLoop = new Object();
	/**
	 * Shared by the write executor and the periodic status thread, so that two command frames
	 * never mix their bytes on the socket.
	 */
	private static final Object m_Lock_Write = new Object();
	/**
	 * A single worker runs queued writes one at a time in submission order, off the caller's
	 * thread.
	 */
	private static final ExecutorService m_objWriteExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set by Reset and cleared by the reader thread once it has handled the request; while set,
	 * the next parsed pin value is broadcast even if unchanged.
	 */
	private static Boolean m_bolResetLoop = false;
	private static Intent objIntent = null;
    private static clsServiceConnection objConnection_GPIO = null;
	/**
	 * True while a device link is up, and for 20 seconds after it drops; this is what Get_Statut
	 * reports.
	 */
	private static Boolean bolRunning = false;
    /**
     * True while the device-search thread is inside its run method; the binder's
     * Get_ThreadPrincipal_Running returns it.
     */
    private static Boolean bolThreadPrincipal_Running = false;
	private static Thread objThread_Verification_Device = null;
	private static Verifie_Communication_GPIO_Thread objThread_Verifie_Communication = null;
	private static Verifie_Envoi_GET_GPIO_Thread objThread_Envoi_GET = null;
	/**
	 * Pending timer that clears bolRunning 20 seconds after a link is lost; a reconnect interrupts
	 * it so the flag stays true.
	 */
	private static Thread objThread_Perte_Connexion_Device = null;
	/**
	 * The current socket's output stream, or null when no link is open; every writer checks for
	 * null before it writes.
	 */
	private static OutputStream mmOutputStream = null;
	/**
	 * Volatile so the search, status and reader threads see a stop request at once; only
	 * Stop_Thread and Demarrage_Thread_Principal change it.
	 */
	private static volatile Boolean m_bolStop = false;
	private static Context objContext = null;
	private static String m_strDevice_Name = "";
    /**
     * Time of the last byte received; the search thread drops the link when this is 60 seconds old
     * or more.
     */
    private static Date dtDerniere_Communication_recu = null;
	private static String strNom_Device = "Centrodyne";
    private static IServiceIO m_objIO = null;
    /**
     * Every receiver registered by Start_Service is kept here so UnregisterReceiver can remove
     * them all later.
     */
    private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();
    /**
     * Last pin value broadcast on this instance; it starts false, so a first reading of false is
     * not broadcast unless a reset is pending.
     */
    private Boolean m_bolPin_Compteur = false;
	
    public SIV_CentrodyneService() {
    }
    
    /**
     * Does nothing until Start_Service has stored a context; it then starts the service again with
     * a fresh explicit intent.
     */
    public static void Restart_Service() {
    	if (objContext != null) {
    		objIntent = new Intent(objContext, SIV_CentrodyneService.class);
        	objContext.startService(objIntent);
    	}
    }

    /**
     * Reads the search-thread flag through the bound interface; gives false when the service is
     * not bound yet or when the remote call fails.
     */
    public static Boolean Get_Running() {
    	try {
    		if (m_objIO == null) {
    			return false;
    		}    		
    		return m_objIO.Get_ThreadPrincipal_Running();
    	} catch (RemoteException e) {
    		return false;
		}
    }

	/**
	 * Queues the bytes instead of writing them directly, so callers such as the reader thread
	 * never block on the socket; write errors are dropped silently.
	 */
	private void Write(final byte[] buffer) {
		m_objWriteExecutor.execute(new Runnable() {
			public void run() {
				synchronized (m_Lock_Write) {
					try {
						if (mmOutputStream != null) {
							mmOutputStream.write(buffer);
						}
					} catch (Exception ex) {
					}
				}
			}
		});
	}
    
    /**
     * If an earlier start left an intent, the earlier session is stopped first, which unregisters
     * its receivers and unbinds, so receivers are not registered twice.
     */
    public static void Start_Service(Context objCntxt) {
		if (objIntent != null) {
			Stop_Service(objContext); 
		}
    	objContext = objCntxt;
    	objIntent = new Intent(objCntxt, SIV_CentrodyneService.class);
       	objCntxt.startService(objIntent);

        // >> Pin compteur
        IntentFilter objIntentFilter_ReceiverJalnoraPompe = new IntentFilter();
        objIntentFilter_ReceiverJalnoraPompe.addAction("GPIO_Event_Compteur");
        clsEvent.clsGPIO_Event_Compteur objReceiver_ReceiverJalnoraPompe = new clsEvent.clsGPIO_Event_Compteur();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_ReceiverJalnoraPompe, objIntentFilter_ReceiverJalnoraPompe);
        colReceiver.add(objReceiver_ReceiverJalnoraPompe);
        // << Pin compteur

        // >> Statut Centrodyne
        IntentFilter objIntentFilter_ReceiverJalnoraPompe_Statut_Centrodyne = new IntentFilter();
        objIntentFilter_ReceiverJalnoraPompe_Statut_Centrodyne.addAction("GPIO_Event_Statut_Centrodyne");
        clsEvent.clsGPIO_Event_Statut_Centrodyne objReceiver_ReceiverJalnoraPompe_Statut_Centrodyne = new clsEvent.clsGPIO_Event_Statut_Centrodyne();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_ReceiverJalnoraPompe_Statut_Centrodyne, objIntentFilter_ReceiverJalnoraPompe_Statut_Centrodyne);
        colReceiver.add(objReceiver_ReceiverJalnoraPompe_Statut_Centrodyne);
        // << Statut Centrodyne

        // >> LogEvenement
        IntentFilter objIntentFilter_ReceiverJalnoraPompe_LogEvenement = new IntentFilter();
        objIntentFilter_ReceiverJalnoraPompe_LogEvenement.addAction("GPIO_Event_LogEvenement");
        clsEvent.clsGPIO_Event_LogEvenement objReceiver_ReceiverJalnoraPompe_LogEvenement = new clsEvent.clsGPIO_Event_LogEvenement();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_ReceiverJalnoraPompe_LogEvenement, objIntentFilter_ReceiverJalnoraPompe_LogEvenement);
        colReceiver.add(objReceiver_ReceiverJalnoraPompe_LogEvenement);
        // << LogEvenement

        // >> LogErreur
        IntentFilter objIntentFilter_ReceiverJalnoraPompe_LogErreur = new IntentFilter();
        objIntentFilter_ReceiverJalnoraPompe_LogErreur.addAction("GPIO_Event_LogErreur");
        clsEvent.clsGPIO_Event_LogErreur objReceiver_ReceiverJalnoraPompe_LogErreur = new clsEvent.clsGPIO_Event_LogErreur();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_ReceiverJalnoraPompe_LogErreur, objIntentFilter_ReceiverJalnoraPompe_LogErreur);
        colReceiver.add(objReceiver_ReceiverJalnoraPompe_LogErreur);
        // << LogErreur

        // >> Vérification si le GPIO doit redemarrer le service
        IntentFilter objIntentFilter_Receiver_RestartCentrodyne = new IntentFilter();
        objIntentFilter_Receiver_RestartCentrodyne.addAction("GPIO_Event_Restart_Centrodyne");
        clsEvent.clsGPIO_Event_Restart_Centrodyne objReceiver_Receiver_RestartCentrodyne = new clsEvent.clsGPIO_Event_Restart_Centrodyne();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_Receiver_RestartCentrodyne, objIntentFilter_Receiver_RestartCentrodyne);
        colReceiver.add(objReceiver_Receiver_RestartCentrodyne);

        IntentFilter objIntentFilter_Receiver_GPIO_Event_onStart = new IntentFilter();
        objIntentFilter_Receiver_GPIO_Event_onStart.addAction("GPIO_Event_onStart");
        clsEvent.clsGPIO_Event_onStart objReceiver_Receiver_GPIO_Event_onStart = new clsEvent.clsGPIO_Event_onStart();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_Receiver_GPIO_Event_onStart, objIntentFilter_Receiver_GPIO_Event_onStart);
        colReceiver.add(objReceiver_Receiver_GPIO_Event_onStart);

        IntentFilter objIntentFilter_Receiver_clsEvent_Restart_Blueooth = new IntentFilter();
        objIntentFilter_Receiver_clsEvent_Restart_Blueooth.addAction("Event_Restart_Blueooth");
        clsEvent.clsEvent_Restart_Blueooth objReceiver_Receiver_clsEvent_Restart_Blueooth = new clsEvent.clsEvent_Restart_Blueooth();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_Receiver_clsEvent_Restart_Blueooth, objIntentFilter_Receiver_clsEvent_Restart_Blueooth);
        colReceiver.add(objReceiver_Receiver_clsEvent_Restart_Blueooth);

        IntentFilter objIntentFilter_Receiver_Event_Log_Evenement = new IntentFilter();
        objIntentFilter_Receiver_Event_Log_Evenement.addAction("Event_Log_Evenement");
        clsEvent.clsEvent_Log_Evenement objReceiver_Receiver_Event_Log_Evenement = new clsEvent.clsEvent_Log_Evenement();
        clsUtils.registerReceiver_Interne(objCntxt, objReceiver_Receiver_Event_Log_Evenement, objIntentFilter_Receiver_Event_Log_Evenement);
        colReceiver.add(objReceiver_Receiver_Event_Log_Evenement);

        // Binds to this same service by class name; once connected, clsServiceConnection publishes
        // the interface and asks for a pin reset.
        objConnection_GPIO = new clsServiceConnection(); 
        Intent i = new Intent();
        i.setClassName("jalnora.SIV", SIV_CentrodyneService.class.getName());
        objCntxt.bindService(i, objConnection_GPIO, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Unbinds through the context stored by Start_Service, then stops the service with the stored
     * intent, or with a new explicit intent when none is stored.
     */
    public static void Stop_Service(Context objContext) {
    	UnregisterReceiver(objContext);
		try {
	        if (objConnection_GPIO != null) {
				SIV_CentrodyneService.objContext.unbindService(objConnection_GPIO);
				objConnection_GPIO = null;
	        }
		} catch (Exception ex) {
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
        		objContext.stopService(new Intent(objContext, SIV_CentrodyneService.class));
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
        }
    }
    
    /**
     * Each unregister call has its own catch, so one receiver that is already gone does not keep
     * the rest registered; the list is then emptied.
     */
    private static void UnregisterReceiver(Context objContext) {
    	try {
	    	if (colReceiver != null && objContext != null) {
	       		for (BroadcastReceiver objReceiver : colReceiver) {
	       			try { objContext.unregisterReceiver(objReceiver); } catch (Exception ex) { }
	       		}
	       		colReceiver.clear();
	       	}
    	} catch (Exception ex) {
    		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }

    /**
     * Requests a forced rebroadcast of the pin state; the reader thread picks the flag up on its
     * next pass that holds received data.
     */
    public void Reset() {
		synchronized(m_Lock_ResetLoop) {
			Envoi_Log_Evenement("Centrodyne RESET");
			m_bolResetLoop = true;
		}
    }

    /**
     * Broadcasts the link state (true on connect or reset, false when the reader ends) together
     * with a short reason text.
     */
    private void Envoi_Statut_GPIO(Boolean bolValue, String strValue_Text) {
    	try {
			Intent i = new Intent();  
		    i.setAction("GPIO_Event_Statut_Centrodyne");
		    i.putExtra("Value", bolValue);
		    i.putExtra("Value_Text", strValue_Text);
		    this.sendBroadcast(i);
    	} catch (Exception ex) {
    		Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }

	private void Envoi_Log_Evenement(String strMessage) {
		try {
			Intent i = new Intent();
			i.setAction("GPIO_Event_LogEvenement");
			i.putExtra("Value", strMessage);
			this.sendBroadcast(i);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Errors are not sent on a separate action; they are merged into the event log broadcast with
	 * their stack trace.
	 */
	private void Envoi_Log_Erreur(String strMessage, String strStack_Trace) {
    	try {
			Envoi_Log_Evenement("Erreur: " + strMessage + "\r\n" + "Stack: " + strStack_Trace);
    	} catch (Exception ex) {
    		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }
    
    @Override
    public void onCreate(){
    	try {
    		Envoi_Log_Evenement("onCreate Centrodyne ");
    	} catch (Exception ex) { }
    	// Starts the threads at creation as well; onStart calls the same method again, which is
    	// harmless because live threads are not restarted.
    	Demarrage_Thread_Principal();
    }
    
    /**
     * Clears the stop flag first, since a new thread would end at once if the flag were still set
     * from an earlier stop. Each thread is created only when it is missing or dead, so repeated
     * calls never run two copies.
     */
    private void Demarrage_Thread_Principal() {
    	try {
    		m_bolStop = false;

    		if (objThread_Verification_Device == null || !objThread_Verification_Device.isAlive()) {
        		try { if (objThread_Verification_Device != null) { objThread_Verification_Device.interrupt(); } } catch (Exception ex) { }
    			objThread_Verification_Device = null;
    			objThread_Verification_Device = new Thread(new Verification_Device_Thread());
        		objThread_Verification_Device.setName("Centrodyne Verification_Device");
    			objThread_Verification_Device.start();
    		}

    		if (objThread_Envoi_GET == null || !objThread_Envoi_GET.isAlive()) {
        		try { if (objThread_Envoi_GET != null) { objThread_Envoi_GET.interrupt(); } } catch (Exception ex) { }
    			objThread_Envoi_GET = null;
    			objThread_Envoi_GET = new Verifie_Envoi_GET_GPIO_Thread();
        		objThread_Envoi_GET.setName("Centrodyne Envoi_GET_Commande");
    			objThread_Envoi_GET.start();
    		}
    	} catch (Exception ex) {
    		Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }
    
    /**
     * Passing true stops every loop that checks m_bolStop; passing false only interrupts the
     * reader, which ends the current link and lets the search thread reconnect.
     */
    private void Stop_Thread(Boolean bolStop) {
    	try {
    		m_bolStop = bolStop;
    		if (objThread_Verifie_Communication != null) { objThread_Verifie_Communication.interrupt(); }
    	} catch (Exception ex) {
    		Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent, int startId) {
    	Envoi_Log_Evenement("OnStart Centrodyne");

		// A reset on each start makes the next parsed pin value broadcast, so listeners learn the
		// current state even when it has not changed.
		Reset();
    	Demarrage_Thread_Principal();
    	
    	 NotificationManager objNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	 // The "stop" action comes from the notification built below, whose PendingIntent targets
    	 // this service with that action.
    	 if (intent != null && intent.getAction() != null && intent.getAction().equals("stop")) {
    		Envoi_Log_Evenement("OnCancel Centrodyne");
     		Stop_Thread(true);
     		objNotificationManager.cancel(1);
     		stopSelf();
     	} else {
     		Demarrage_Thread_Principal();
     		
     		// Tapping the notification delivers this intent back to onStart, which takes the stop
     		// branch above.
     		final Intent objIntent = new Intent("stop", null, this, this.getClass());
     		final PendingIntent pIntent = PendingIntent.getService(this, 1, objIntent, 0);
     		
            Notification.Builder builder = new Notification.Builder(this)
            		.setContentIntent(pIntent)
            		.setSmallIcon(R.drawable.icone_io_orange)
            		.setContentTitle("GPIO service running")
            		.setContentText("Centrodyne");
            
            // Below API 16 Notification.Builder has no build(), so the older getNotification() is
            // used.
            if(Build.VERSION.SDK_INT < 16) {
                objNotificationManager.notify(1, builder.getNotification());
            } else {
                objNotificationManager.notify(1, builder.build());
            }
    	 }
         // Sent in both branches, so listeners get the detected message even when the service is
         // stopping.
         Send_Envoi_Event_onStart();
    }
    
    @Override
    public void onDestroy(){
    	Stop_Thread(true);
    	// objIntent is null only after Stop_Service cleared it or before any start; in that case
    	// receivers are removed here too.
    	if (objIntent == null) { UnregisterReceiver(objContext); }
		Envoi_Log_Evenement("Destroy Centrodyne");
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	Envoi_Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    	return true;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
		Reset();
    	Envoi_Log_Evenement("onbind ------------------------------");
    	// A new stub is created on each bind; the panic and meter setters do nothing here.
    	return new IServiceIO.Stub() {
    		@Override public void setBouton_Panic(boolean bolState) throws RemoteException { }
			@Override public void setMeter(boolean bolState) throws RemoteException { }
    		@Override
    		public boolean Get_ThreadPrincipal_Running() throws RemoteException {
    			try {
    				return bolThreadPrincipal_Running;
    			} catch (Exception e) {
    				return false;
    			}
    		}
	    	@Override
			public boolean Get_Running() throws RemoteException {
				try {
					return bolRunning;
				} catch (Exception e) {
					return false;
				}
			}
	    	@Override
			public String Get_Statut() throws RemoteException {
		    	// Calls the stub's own Get_Running, so the text follows bolRunning, the link
		    	// state, not the search-thread flag.
		    	if (!Get_Running()) {
					return "Modèle: " + strNom_Device + " Statut: Désactivé";
		    	} else {
		    		return "Modèle: " + strNom_Device + " Statut: Activé";
		    	}
			}
			// Only raises the reset flag; the return value is false in every case.
			@Override public boolean Reset_Pins() throws RemoteException { 
		    	try {
		    		Reset();
		    	} catch (Exception ex) { }
		    	return false; 
		    }
		};
    }
    
    /**
     * Broadcasts the restart action that Start_Service registered a receiver for.
     */
    public void Send_Event_Restart_Centrodyne() {
		Intent i = new Intent();  
	    i.setAction("GPIO_Event_Restart_Centrodyne");
	    i.putExtra("Value", true);
	    this.sendBroadcast(i);
    }

	public void Send_Event_Restart_Bluetooth() {
		Intent i = new Intent();
		i.setAction("Event_Restart_Blueooth");
		i.putExtra("Value", true);
		this.sendBroadcast(i);
	}
    
    /**
     * Tells listeners that the service started, with a fixed model and detected text.
     */
    private void Send_Envoi_Event_onStart() {
    	try {
    		Intent i = new Intent();
    		i.setAction("GPIO_Event_onStart");
    		i.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
    		this.sendBroadcast(i);
    	} catch (Exception ex) {
	    	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
    }
    
    /**
     * Runs the search, connect and watch cycle until m_bolStop is set. Every pass reads the bonded
     * devices, tries to open a socket to the first matching device, and then stays in a one-second
     * watch loop for as long as the link lives.
     */
    private class Verification_Device_Thread extends Thread {
    	@Override
		public void run() {
    		BroadcastReceiver objReceiver_Event_UUID_ACTION = null;
    		try {
		    	BluetoothSocket objSocket = null;
		    	UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // SerialPortService ID
		    	IntentFilter objIntentFilter_Event_UUID_ACTION = new IntentFilter(BluetoothDevice.ACTION_UUID);
		        // The receiver has an empty body; it is registered so that the UUID results from
		        // the fetchUuidsWithSdp calls below have a registered receiver for their action.
		        objReceiver_Event_UUID_ACTION = new BroadcastReceiver() {
		        	@Override
					public void onReceive(Context context, Intent intent) {
		            }
		        };
	        	Envoi_Log_Evenement("Start thread Verification Device Centrodyne");
		        SIV_CentrodyneService.this.registerReceiver(objReceiver_Event_UUID_ACTION, objIntentFilter_Event_UUID_ACTION);
		        Set<BluetoothDevice> pairedDevices = null;
				// Chooses how the next connection is tried: false uses the service-record socket,
				// true uses the channel-1 socket built through reflection. It flips after each
				// failed attempt, so the two ways alternate.
				Boolean bolTest_Channel_1 = false;

                // Set only once the receiver is registered and the loop is about to start; the
                // finally block clears it.
                SIV_CentrodyneService.bolThreadPrincipal_Running = true;
				
		        while (!m_bolStop) {
		        	// Pause before the next search; shorter right after a lost connection
		        	int intDelai = 5000;
		        	try {	
		        		try {
                            pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                        } catch (Exception ex) {
                            // When the adapter call fails because this thread has no Looper, one
                            // is prepared here; pairedDevices keeps its earlier value and the call
                            // is retried on the next pass.
                            if (ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")) {
                                Looper.prepare();
                                // Ensuite on va chercher à refaire la ligne en question
                            } else {
                                SIV_CentrodyneService.this.Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
		        		
		        		if (pairedDevices != null && pairedDevices.size() > 0) {
			    			for (BluetoothDevice objDevice : pairedDevices) {
			    				if (objDevice != null && objDevice.getName() != null) {
			    					// Matching is case-insensitive because the name is upper-cased
			    					// before the prefix test.
			    					if (objDevice.getName().toUpperCase().startsWith("CENTRODYNE-")) {
			    						try {
			    							if (!bolTest_Channel_1) {
												SIV_CentrodyneService.this.Envoi_Log_Evenement("Connexion sur channel [createInsecureRfcommSocketToServiceRecord]");
											    objSocket = objDevice.createInsecureRfcommSocketToServiceRecord(uuid);
							    			} else {
												Method objMethod = objDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
												SIV_CentrodyneService.this.Envoi_Log_Evenement("Connexion sur channel: 1");
												objSocket = (BluetoothSocket) objMethod.invoke(objDevice, 1);
							    			}
    						    			objSocket.connect();
                                        } catch (Exception ex) {
                                            SIV_CentrodyneService.this.Envoi_Log_Erreur("SIV_Debug", ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
    					    			try {
	    					    			if (objSocket != null) {
	    					    				objSocket.close();
	    					    			}
    					    			} catch (Exception exx) { }
    					    			objSocket = null;
											if (!bolTest_Channel_1) {
												bolTest_Channel_1 = true;
											} else {
												bolTest_Channel_1 = false;
											}
			    						}
    					    			if (objSocket != null) {
	    					    			// A reconnect cancels a pending loss timer, so
	    					    			// bolRunning is not cleared 20 seconds after the old
	    					    			// link dropped.
	    					    			if (objThread_Perte_Connexion_Device != null) {
	    					    				SIV_CentrodyneService.this.Envoi_Log_Evenement("Flush Handler");
	    					    				objThread_Perte_Connexion_Device.interrupt();
	    					    				objThread_Perte_Connexion_Device = null;
	    					    			}
	    			    					SIV_CentrodyneService.this.Envoi_Log_Evenement("Device Centrodyne found: " + objDevice.getName() + " [" + objDevice.getAddress() + "]");
	    									bolRunning = true;
	    			            			// The reader thread starts before mmOutputStream is
	    			            			// set; writes it queues in that gap see a null stream
	    			            			// and are skipped.
	    			            			objThread_Verifie_Communication = new Verifie_Communication_GPIO_Thread(objSocket, objDevice.getName() + " [" + objDevice.getAddress() + "]");
	    			                		objThread_Verifie_Communication.setName("Verifie_Communication_Centrodyne");
	    			            			objThread_Verifie_Communication.start();
	    			
	                                        mmOutputStream = objSocket.getOutputStream();

	    						    		Envoi_Statut_GPIO(true, "Start");
		    					    			
                                            SIV_CentrodyneService.this.Envoi_Log_Evenement("Centrodyne envoi GET 1");
		                                    // Two commands are queued at once after connecting:
		                                    // the status request and the clock frame from
		                                    // RegenerateCMDDate. The executor sends them in that
		                                    // order.
		                                    SIV_CentrodyneService.this.Write(clsUtils.convertHexStringToByteArray("02 49 00 4B 03"));  	// READ Status;
		                                    SIV_CentrodyneService.this.Write(RegenerateCMDDate());
                                            // Forces the first pin value parsed on this link to be
                                            // broadcast.
                                            Reset();

                                            // Starts the 60-second timeout from now, since the
                                            // device may not have sent anything yet.
                                            dtDerniere_Communication_recu = new Date();

	    					    			// Watches the link once a second and leaves when the
	    					    			// reader thread is interrupted or dead, or when no
	    					    			// data has arrived for 60 seconds.
	    					    			while (true) {
	    					    				if (objThread_Verifie_Communication.isInterrupted()) {
	    					    					break;
	    					    				}
                                                if (!objThread_Verifie_Communication.isAlive()) {
                                                    break;
                                                }

                                                try {
                                                    if (dtDerniere_Communication_recu != null) {
                                                        // Example: a last receive 61 000 ms ago gives 61
                                                        // seconds, which reaches the 60 limit and ends the
                                                        // link.
                                                        long intDiff_Seconds = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime());
                                                        if (intDiff_Seconds >= 60) {
                                                            Envoi_Log_Evenement("Device Centrodyne lost because of timeout: " + m_strDevice_Name);
                                                            break;
                                                        }
                                                    }
                                                    // Called through reflection each second to start an
                                                    // SDP UUID fetch; any failure, including a missing
                                                    // method, is ignored.
                                                    objDevice.getClass().getMethod("fetchUuidsWithSdp").invoke(objDevice);
                                                } catch (Exception ex) { }

	        					    			// An interrupt here ends the thread at once through
	        					    			// return, and the finally block below still runs.
	        					    			try { clsUtils.Sleep(1000); } catch (InterruptedException ie) { return; }
	    					    			}
	    					    			
							    			// Teardown order is input stream, then output stream,
							    			// then socket; mmOutputStream is nulled so the status
							    			// thread stops writing to the closed link.
							    			objThread_Verifie_Communication.Close_InputStream();
	    					    			objThread_Verifie_Communication = null;
    						    			try { 
							    				if (mmOutputStream != null) {
							    					mmOutputStream.close();
							    				}
    						    			} catch (Exception inputex) { 
    						    				Envoi_Log_Erreur(inputex.toString(), clsUtils.print_StackTrace(inputex.getStackTrace()));
											}
    						    			mmOutputStream = null;
                                            try {
                                                if (objSocket != null) {
                                                    objSocket.close();
                                                }
                                            } catch (Exception ex2) { }
                                            intDelai = 100;
    					    				objSocket = null;
				    					
		    					    		// Starts the loss timer only if none is pending; when
		    					    		// it fires after 20 s it clears bolRunning, and a
		    					    		// reconnect before then interrupts it.
		    					    		if (objThread_Perte_Connexion_Device == null) {
		    					    			Envoi_Log_Evenement("Create Handler");
		    					    			objThread_Perte_Connexion_Device = new Thread() {
		    					    				public void run() {
		    					    					try {
		    					    						sleep(20000);
		    					    						Envoi_Log_Evenement("Run Handler");
		    					    						bolRunning = false;
		    					    						objThread_Perte_Connexion_Device = null;
		    					    					} catch (InterruptedException e) {
		    					    						objThread_Perte_Connexion_Device = null;
		    					    					} catch (Exception ex) {
		    					    						Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    					    					}
		    					    				}
		    					    			};
		    					    			objThread_Perte_Connexion_Device.start();
		    					    		}
    						    			// Leaves the device loop after a link ends, so only
    						    			// one device is served per pass and the search starts
    						    			// again after intDelai.
    						    			break;
    						    		}
				    				}
				    			}
			    			}
		        		}
		        	} catch (Exception ex) { 
	                    Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		        	}
		        	// An interrupt during the pause ends the thread; the finally block still stops
		        	// the status thread.
		        	try { clsUtils.Sleep(intDelai); } catch (InterruptedException ex) { return; }
		        }
    		} catch (Exception ex) {
    		} finally {
	        	// Ending the search thread also ends the status thread and clears both references,
	        	// so Demarrage_Thread_Principal can create new ones.
	        	try { if (objThread_Envoi_GET != null) { objThread_Envoi_GET.interrupt(); } } catch (Exception ex) { }
	        	try { if (objReceiver_Event_UUID_ACTION != null) { SIV_CentrodyneService.this.unregisterReceiver(objReceiver_Event_UUID_ACTION); } } catch (Exception ex) { }
	    		objThread_Envoi_GET = null; 
    			objThread_Verification_Device = null;
    			Envoi_Log_Evenement("Closing thread Verification Device Centrodyne");
    		
    			bolRunning = false;
                bolThreadPrincipal_Running = false;
    		}
    	}
    }
    
    /**
     * Reads one socket's input every 100 ms and builds strSession, a text buffer of
     * space-separated two-digit hex tokens. Complete frames are then cut from it. Each frame is
     * laid out as 02, command, length, data bytes, check byte, 03, which is length + 5 tokens.
     */
    private class Verifie_Communication_GPIO_Thread extends Thread {
		BluetoothSocket m_objSocket = null;
		InputStream m_objInputStream = null;
		
		public Verifie_Communication_GPIO_Thread(BluetoothSocket p_objSocket, String p_strNom) {
			m_objSocket = p_objSocket;
			// Writes the shared static device name used in log messages by the other threads as
			// well.
			m_strDevice_Name = p_strNom;
			
			try {
				m_objInputStream = p_objSocket.getInputStream();
			} catch (Exception ex) {
				Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		/**
		 * Also called by the search thread after the watch loop ends; the null check and nulling
		 * make a second call harmless.
		 */
		public void Close_InputStream() {
			try {
				Envoi_Log_Evenement("Device Centrodyne Close_InputStream");
				
				if (m_objInputStream != null) {
					m_objInputStream.close();
					m_objInputStream = null;
				}
			} catch (Exception ex) {
				Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
    	public void run() {
    		String strMessage = "";
    		try {    			
    			String strSession = "";
    			Boolean bolPin2;
    			int num_bytes = 0;
    			String[] colBuffer;
                                            
    			while (true) {
    	    		try {
		    			if (m_objSocket == null || m_objInputStream == null) {
		    				break;
		    			}
		    			if (m_bolStop) {
		    				break;
		    			}
			            try {
			            	byte[] buffer = new byte[1024];
			            	
			            	// Reset on each pass, so a pin broadcast happens only if a frame
			            	// parsed in this pass carried a pin value.
			            	bolPin2 = null;
			            	
			            	try {
				            	if (m_objInputStream != null) {
					            	// available() is polled so that read never blocks; with no
					            	// data the thread just sleeps and checks the stop flag again.
					            	if (m_objInputStream.available() > 0) {
										num_bytes = m_objInputStream.read(buffer, 0, buffer.length);
	                                    // read returns -1 at end of stream, which is treated as a
	                                    // lost link below.
	                                    if (num_bytes != -1 && num_bytes <= buffer.length) {
							            	if (num_bytes > 0) {
												// ISO-8859-1 maps each byte to exactly one char, so
												// the hex conversion gets back the original byte
												// values.
												String strBuffer = new String(buffer, 0, num_bytes, Charset.forName("ISO-8859-1"));
												strSession = strSession.trim() + " " + clsUtils.convertStringToHex(strBuffer).trim();
												strSession = strSession.trim();
	                                            // Any received data refreshes the time that the
	                                            // search thread's 60-second timeout checks.
	                                            dtDerniere_Communication_recu = new Date();
	                                        } else {
		                                        Envoi_Log_Evenement("Test: " + num_bytes);
	                                        }
					            		} else {
					            			Envoi_Log_Evenement("Device Centrodyne lost2: " + m_strDevice_Name + " T:" + num_bytes);
					            			break;
					            		}
					            	}
				            	}
			            	} catch (IOException ex) {
			            		// A read error means the connection is lost
			            		Envoi_Log_Evenement("Device Centrodyne lost: " + m_strDevice_Name);
			            		break;
			            	} catch (Exception ex) {
				            	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				            	Envoi_Log_Evenement("Device Centrodyne lost: " + m_strDevice_Name);
				            	break;
			            	}
			            	
							if (strSession.length() > 0) {
				            	// At least 8 characters means the three header tokens are present
				            	// (for example "02 41 01"), enough to read the length.
				            	while (strSession.startsWith("02") && strSession.length() >= 8) {
				            		// Drops frames whose command token is 00 by removing their
				            		// first two tokens (6 characters with the space); a bare "02
				            		// 00" becomes "02" and waits for more data.
				            		while (!strSession.equals("02") && strSession.startsWith("02 00")) {
				            			if (strSession.length() < 6) {
				            				strSession = "02";
				            				break;
				            			}
				            			strSession = strSession.substring(6).trim();
				            		}
				            		if (strSession.length() < 8 || !strSession.startsWith("02")) {
				            			break;
				            		}

                                    // The third token is the data length in hex; for example "0E"
                                    // gives 14 data tokens, so the whole frame is 19 tokens.
                                    int intLength = (int) Long.parseLong(strSession.split(" ")[2], 16);

				            		// If fewer than length + 5 tokens have arrived, the frame is
				            		// incomplete and parsing waits for more input.
				            		if (strSession.split(" ").length >= intLength + 5) {
					            		// The limit of length + 6 leaves everything after the
					            		// frame, unsplit, in the last element.
					            		colBuffer = strSession.split(" ", intLength + 6);
					            	} else {
					            		break;
					            	}

                                    String strSession2 = "";
					            	// Example: "02 41 01 31 73 03 02 49" with length 1 splits into
					            	// 7 parts, so the frame is the first six tokens and "02 49" is
					            	// kept for later. With exactly six tokens strSession2 stays
					            	// empty and the buffer is cleared.
					            	if (colBuffer.length == intLength + 6) {
                                        String strCommande = "";
                                        for (int i = 0; i < colBuffer.length - 1; i++) {
                                            if (!strCommande.isEmpty()) {
                                                strCommande += " ";
                                            }
                                            strCommande += colBuffer[i];
                                        }

                                        strSession2 = colBuffer[colBuffer.length - 1];
                                        strSession = strCommande;
									}

                                    try {
                                        // Each parsed frame, whatever its command, queues this
                                        // reply through the write executor.
                                        Write(clsUtils.convertHexStringToByteArray("02 5A 00 58 03"));   // WRITE Ping;
                                        Envoi_Log_Evenement("Q4: " + colBuffer[1]);

                                        try {
                                            // Commands other than 5A and 68 are also logged as
                                            // debug text, leaving out 0, 00 and 02 tokens.
                                            if (!colBuffer[1].toUpperCase().equals("5A") && !colBuffer[1].toUpperCase().equals("68")) {
                                                String strDebug = "";
                                                for (String strValeur_temp : colBuffer) {
                                                    if (!strValeur_temp.equals("0") && !strValeur_temp.equals("00") && !strValeur_temp.equals("02")) {
                                                        strDebug += (strDebug.length() == 0 ? "" : " ") + strValeur_temp.toUpperCase();
                                                    }
                                                }
                                                SIV_CentrodyneService.this.Envoi_Log_Erreur("Log debug Centrodyne [Ping]: ", strDebug.replace(" 00 00", "").replace("  ", "").trim());
                                            }
                                        } catch (Exception ex) { }

										if (colBuffer[1].toUpperCase().equals("41")) {
											// The first data token is turned into a character; "1"
											// or "2" sets the pin true, and anything else sets it
											// false.
											String strValeur = clsUtils.convertHexToAscii(colBuffer[3]);

											if (strValeur.equals("1") || strValeur.equals("2")) {
												bolPin2 = true;
											} else {
												bolPin2 = false;
											}
	                                        // A length above 1 means extra data bytes; the frame
	                                        // is only logged.
	                                        if (intLength > 1) {
	                                            Envoi_Log_Evenement("Valeur?? : " + strSession);
	                                        }
										} else if (colBuffer[1].toUpperCase().equals("42")) {
											
										} else if (colBuffer[1].toUpperCase().equals("4A")) {
											String strValeur = clsUtils.convertHexToAscii(colBuffer[3]);

											if (strValeur.equals("1") || strValeur.equals("2")) {
												bolPin2 = true;
											} else {
												bolPin2 = false;
											}
										} else if (colBuffer[1].toUpperCase().equals("4B")) {
											
										} else if (colBuffer[1].toUpperCase().equals("4F")) {
											
										} else if (colBuffer[1].toUpperCase().equals("5A") || colBuffer[1].toUpperCase().equals("68")) {

										} else {
	                                        SIV_CentrodyneService.this.Envoi_Log_Evenement("Commande inconnue: " + colBuffer[1]);
										}
                                    } finally {
                                        // Runs even if handling the frame throws, so the parsed
                                        // frame is always removed and the loop cannot parse it
                                        // again.
                                        strSession = strSession2;
                                    }
					            }
				            	
				            	// Skips stray tokens until a frame start; each step removes one
				            	// token and its space (3 characters), and fewer than 3 characters
				            	// left means the buffer is emptied.
				            	while (strSession.length() > 0 && !strSession.startsWith("02")) {
						            if (strSession.length() < 3) {
						            	strSession = "";
						            	break;
						            }
				            		strSession = strSession.substring(3).trim();
				            	}
				            	
				            	Boolean bolReset;
				            	// Reads and clears the flag in one locked step, so a reset that
				            	// arrives in between is not lost.
				            	synchronized (m_Lock_ResetLoop) {
				            		bolReset = m_bolResetLoop;
				            		m_bolResetLoop = false;
				            	}
				            	if (bolPin2 != null) {
				            		// Broadcasts on a change, or on any value after a reset; for
				            		// example, with the stored value true, a true reading is sent
				            		// only when a reset is pending.
				            		if (bolPin2 != m_bolPin_Compteur || bolReset) {
	            			        	Intent objIntent = new Intent();
	            		    			objIntent.setAction("GPIO_Event_Compteur");
	            		    			objIntent.putExtra("Value", bolPin2);
	            		    			SIV_CentrodyneService.this.sendBroadcast(objIntent);
	            		    			m_bolPin_Compteur = bolPin2;
				            		}
				            	}
				            	
				            	try {
					            	if (bolReset) {
					            		Envoi_Statut_GPIO(true, "ResetLoop");
					            	}
				            	} catch (Exception ex) { }
							}
			            } catch (Exception ex) {
			            	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			    		}
	    	    		// An interrupt from Stop_Thread arrives here while sleeping, adds a note
	    	    		// to the closing message and ends the thread.
	    	    		try { clsUtils.Sleep(100); } catch (InterruptedException ex) { strMessage += (strMessage.isEmpty() ? "" : "\r\n") + "InterruptedException"; break; }
    	    		} catch (Exception ex) { 
    	    			strMessage += ex.toString();
	                    Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	                    break;
    	    		}
    	    	}
    		} catch (Exception ex) {
    			strMessage += ex.toString();
    			Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		} finally {
    			// The closing status goes out as false with the collected reasons, whatever way
    			// the loop ended.
    			try {
    				strMessage += (strMessage.isEmpty() ? "" : "\r\n") + "Closing thread Communication Device Centrodyne";
    				this.Close_InputStream();
			    	Envoi_Statut_GPIO(false, strMessage);
			    	Envoi_Log_Evenement("Closing thread Communication Device Centrodyne");
    			} catch (Exception ex) {
    			}
    		}
    	}
    }

    /**
     * Builds the clock frame from local time as second, minute, hour, day, month and a four-digit
     * year, giving 14 ASCII digits (for example a second of 5 becomes "05"). The month is shifted
     * by one because Calendar counts from 0. The result is a 19-byte frame whose length byte is
     * 14.
     */
    public static byte[] RegenerateCMDDate() {
        final Calendar calendar_local = Calendar.getInstance();
        String strValue_1 = String.format(Locale.US, "%02d%02d%02d%02d%02d%04d", calendar_local.get(Calendar.SECOND), calendar_local.get(Calendar.MINUTE), calendar_local.get(Calendar.HOUR_OF_DAY), calendar_local.get(Calendar.DAY_OF_MONTH), (calendar_local.get(Calendar.MONTH) + 1), calendar_local.get(Calendar.YEAR));
        return buildCommand((byte) 0xF4, strValue_1.getBytes());
    }


    /**
     * XORs the first length bytes; an empty range gives 0.
     */
    private static byte generateBcc(byte[] buffer, int length) {
        byte bcc = 0x00;

        for (int i = 0; i < length; i++) {
            bcc ^= buffer[i];
        }
        return bcc;
    }
    /**
     * Lays out 02, command, data length, data, check byte, 03, so the array is the data length
     * plus 5; lengths above 255 would not fit in the one-byte length field.
     */
    private static byte[] buildCommand(byte command, byte[] data) {
        // Create a minimum size array to handle all cases
        byte[] final_Data = new byte[data.length + 5];
        int index = 0;

        final_Data[index++] = 0x02;
        final_Data[index++] = command;
        final_Data[index++] = (byte) data.length;

        if (data.length > 0) {
            for (byte dataItem : data) {
                final_Data[index++] = dataItem;
            }
        }

        // The index on the left is taken first, so the check covers one byte more than the header
        // and data; that extra slot is still 0 and does not change the XOR.
        final_Data[index++] = generateBcc(final_Data, index);
        final_Data[index++] = 0x03;

        return final_Data;
    }
    
    /**
     * Every 10 seconds, while a stream is open and no stop is requested, sends the status request
     * under the write lock. After repeated broken-pipe errors it gives up on the link.
     */
    private class Verifie_Envoi_GET_GPIO_Thread extends Thread {
    	public Verifie_Envoi_GET_GPIO_Thread() {
    	}
    	
    	public void run() {
    		try {
    	    	Envoi_Log_Evenement("Start thread Device Centrodyne GET Commande");

                // Counts the broken-pipe retries left; a successful write sets it back to 10.
                Integer intCompteur = 10;

    	    	while (!m_bolStop) {
    	    		try {
    					if (mmOutputStream != null) {
                            try {
                                Envoi_Log_Evenement("Centrodyne envoi GET 2");
                                synchronized (m_Lock_Write) {
                                    mmOutputStream.write(clsUtils.convertHexStringToByteArray("02 49 00 4B 03"));  	// READ Status;
                                }
                                intCompteur = 10;
                            } catch (IOException ex) {
                                if (ex.toString().contains("Broken pipe")) {
                                    // The first ten broken pipes in a row each log and wait 10 s
                                    // more; the eleventh clears the stream and interrupts the
                                    // reader without setting the stop flag, so the search thread
                                    // reconnects.
                                    if (intCompteur > 0) {
                                        Envoi_Log_Evenement("Device Centrodyne lost [IOException " + intCompteur + "]: " + m_strDevice_Name);
                                        intCompteur--;
                                        Thread.sleep(10000);
                                    } else {
                                        Envoi_Log_Evenement("Device Centrodyne lost [IOException]: " + m_strDevice_Name);
                                        mmOutputStream = null;
                                        Stop_Thread(false);
                                    }
                                } else {
                                    Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            } catch (Exception ex) {
				            	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				            }
    					}
    	    		} catch (InterruptedException ie) {
    	    			break;
    	    		} catch (Exception ex) {
		            	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	    		}
    				
    				try { clsUtils.Sleep(10000); } catch (InterruptedException ex) { break; }
    	    	}
    		} catch (Exception ex) {
            	Envoi_Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		} finally {
    			try {
			    	Envoi_Log_Evenement("Closing thread Device Centrodyne GET Commande");
    			} catch (Exception ex) { }
    		}
    	}
    }
    
    /**
     * Publishes the bound interface both here and in objGlobal, and asks the service for a pin
     * reset so that the next pin reading is broadcast.
     */
    public static class clsServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
        	m_objIO = IServiceIO.Stub.asInterface(binder);
        	objGlobal.objIO = m_objIO;
        	try {
        		m_objIO.Reset_Pins();
        	} catch (RemoteException e) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
    		// Both references are cleared, so Get_Running returns false until the service is bound
    		// again.
    		m_objIO = null;
        	objGlobal.objIO = null;
        }
    };
}

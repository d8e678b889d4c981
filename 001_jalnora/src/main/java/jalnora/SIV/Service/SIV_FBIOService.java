/*
 * Keeps a serial link to a paired Bluetooth device whose name starts with "BCK2", parses the text
 * lines it sends, and rebroadcasts counter and panic-button input changes as intents.
 * Start_Service starts and binds the service and registers the receivers. onCreate and onStart
 * launch a device-search thread and a thread that writes "GET" every 10 seconds. When a socket
 * connects, the search thread starts a reader thread and shares the socket's output stream through
 * a static field. It then drops the link after 10 seconds without received data and searches
 * again. The threads coordinate only through static fields: m_bolStop ends every loop, and
 * m_bolResetLoop forces the next parsed line to rebroadcast both input states and a status event.
 */
package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_FBIOService extends Service  {

    /**
     * Guards the write in Reset; the reader thread checks m_bolResetLoop after each parsed line
     * and clears it once it has rebroadcast the input states.
     */
    private static final Object m_Lock_ResetLoop = new Object();
    private static Boolean 	m_bolResetLoop 					= false;
	/**
	 * Set through the binder's setBouton_Panic; panic broadcasts are sent only while this is true,
	 * whereas counter broadcasts do not depend on it.
	 */
	private static Boolean 	bolBouton_Panic_Actif 			= false;
	private static Intent 	objIntent 						= null;
	private static clsServiceConnection objConnection_FBIO 	= null;
	/**
	 * Becomes true when a device socket connects, and false 20 seconds after a lost connection
	 * unless a reconnect interrupts the delayed thread first, or when the search thread ends.
	 */
	private static Boolean 	bolRunning 						= false;
	/**
	 * True while the search thread's run is active; reported through the binder's
	 * Get_ThreadPrincipal_Running, which the static Get_Running reads.
	 */
	private static Boolean 	bolThreadPrincipal_Running 		= false;
	private static Thread 	objThread_Verification_Device 	= null;
	private static Verifie_Communication_FBIO_Thread objThread_Verifie_Communication_FBIO = null;
	private static Verifie_Envoi_GET_FBIO_Thread objThread_Envoi_GET_FBIO = null;
	/**
	 * Delayed thread started after a connection loss; a reconnect within its 20-second wait
	 * interrupts it so bolRunning stays true.
	 */
	private static Thread 	objThread_Perte_Connexion_Device 		= null;
	/**
	 * Written by the search thread on connect and nulled on loss; the GET thread writes to it only
	 * while it is non-null.
	 */
	private static OutputStream mmOutputStream 						= null;
	/**
	 * Volatile because the search, GET and reader loops all poll it from their own threads;
	 * Stop_Thread sets it and Demarrage_Thread_Principal clears it.
	 */
	private static volatile Boolean m_bolStop 								= false;
	private static Integer 	objTest 								= 0;
	/**
	 * Saved by Start_Service and used later by Restart_Service and by Stop_Service for unbinding,
	 * so both depend on Start_Service having run first.
	 */
	private static Context 	objContext 								= null;
	private static String 	m_strDevice_Name 						= "";
	/**
	 * Stamped by the reader thread on every successful read and by the search thread at connect
	 * time; the search thread compares it with the current time for the 10-second timeout.
	 */
	private static Date 	dtDerniere_Communication_recu 			= null;
	private static String 	strNom_Device 							= "FBIO";
	/**
	 * Binder proxy filled in by clsServiceConnection once binding completes; null before that and
	 * after a disconnect.
	 */
	private static IServiceIO m_objIO = null;

	/**
	 * Static, so callers need no service instance; returns false when not yet bound or when the
	 * remote call fails.
	 */
	public static Boolean Get_Running()
	{
		try {
			if(m_objIO==null)
			{
				return false;
			}
			else
			{
				return m_objIO.Get_ThreadPrincipal_Running();
			}
		} catch (RemoteException e) {
			return false;
		}
	}

	/**
	 * Does nothing until Start_Service has stored a context; a startService call on a running
	 * service delivers another onStart, which resets and restarts dead threads.
	 */
	public static void Restart_Service() {

		if(objContext !=null)
		{
			objIntent = new Intent(objContext, SIV_FBIOService.class);
			objContext.startService(objIntent);
		}

	}

	/**
	 * Last counter and panic values actually broadcast; the reader thread compares new alert
	 * states against these so that only changes produce intents.
	 */
	private Boolean 	m_bolPin_Panic 									= false;
	private Boolean 	m_bolPin_Compteur 								= false;

	/**
	 * Order matters: the service is started, receivers for six actions are registered, then the
	 * service is bound so that clsServiceConnection receives the binder and calls Reset_Pins.
	 */
	public static void Start_Service(Context context)
	{	
		objContext = context;
		objIntent = new Intent(objContext, SIV_FBIOService.class);
		objContext.startService(objIntent);	
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GPIO_Event_Compteur"); 
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Compteur(), intentFilter);
		
		IntentFilter intentFilter_Bouton_Panic = new IntentFilter();
		intentFilter_Bouton_Panic.addAction("GPIO_Event_Bouton_Panic"); 
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Bouton_Panic(), intentFilter_Bouton_Panic);

		IntentFilter intentFilter_Statut = new IntentFilter();
		intentFilter_Statut.addAction("GPIO_Event_Statut_FBIO"); 
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Statut_FBIO(), intentFilter_Statut);

		IntentFilter intentFilter_Restart_FBIO = new IntentFilter();
		intentFilter_Restart_FBIO.addAction("GPIO_Event_Restart_FBIO");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Restart_FBIO(), intentFilter_Restart_FBIO);

		IntentFilter intentFilter_onStart = new IntentFilter();
		intentFilter_onStart.addAction("GPIO_Event_onStart");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_onStart(), intentFilter_onStart);

		IntentFilter intentFilter_RestartBluetooth = new IntentFilter();
		intentFilter_RestartBluetooth.addAction("Event_Restart_Blueooth"); //on redemerre le bluetooth
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsEvent_Restart_Blueooth(), intentFilter_RestartBluetooth);

		// BIND_AUTO_CREATE makes the bind create the service if it is not already running; the
		// explicit class name targets this same service.
		objConnection_FBIO = new clsServiceConnection();
		Intent intentService=new Intent();
		intentService.setClassName("jalnora.SIV", SIV_FBIOService.class.getName());
		objContext.bindService(intentService, objConnection_FBIO, Context.BIND_AUTO_CREATE);
	}	
	
	/**
	 * Unbinding uses the saved objContext rather than the argument; each step catches and logs its
	 * own exception so that the stop request is still issued if unbinding fails.
	 */
	public static void Stop_Service(Context context)
	{	
		try {
			if(objConnection_FBIO !=null)
			{
				objContext.unbindService(objConnection_FBIO);
				objConnection_FBIO = null;
			}
		} catch (Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
		// Without a saved intent, for example when Start_Service never ran, an explicit intent
		// built from the given context still names this service.
		if(objIntent !=null)
		{
			try {
				context.stopService(objIntent);
			} catch (Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		else
		{
			try {
				context.stopService(new Intent(context, SIV_FBIOService.class));
			} catch (Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
	}
	
	/**
	 * Only raises the flag; the reader thread consumes it on the next non-empty line it processes,
	 * so nothing happens while no data arrives.
	 */
	public void Reset()
	{
		synchronized(m_Lock_ResetLoop) 
		{
			m_bolResetLoop = true;
		}
	}
	
	/**
	 * Sent with true after a reset has been consumed by the reader thread and with false when the
	 * reader thread ends.
	 */
	private void Envoi_Statut_GPIO(Boolean bolValue)
	{
		try {
			Intent intent = new Intent(); 
			intent.setAction("GPIO_Event_Statut_FBIO"); 
			intent.putExtra("Value",bolValue);
			sendBroadcast(intent);
		}
		catch(Exception ex)
    	{
    		clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
	}
	
    @Override
    public void onCreate() {
    	try
    	{
    		clsUtils.Log_Evenement("onCreate GPIO " + objTest.toString());
    	} catch(Exception e) {}
    	// objTest is logged before this assignment, so the log shows the value from any earlier
    	// onCreate in the same process.
    	objTest = 2;
    	Demarrage_Thread_Principal();
    }
    
    /**
     * Starts the search thread and the GET thread only when each is missing or dead, so repeated
     * onStart calls do not duplicate them; the reader thread is created by the search thread
     * instead.
     */
    private void Demarrage_Thread_Principal()
    {
    	try {
    		// Needed because Stop_Thread(true) leaves the flag set, and the new loops would
    		// otherwise exit on their first check.
    		m_bolStop = false;
    		if(objThread_Verification_Device==null || objThread_Verification_Device.isAlive()==false)
    		{
    			try
    			{
    				if(objThread_Verification_Device!=null)
    					objThread_Verification_Device.interrupt();
    			} catch(Exception e) {}
    			
    			objThread_Verification_Device = null;
    			
    			// Verification_Device_Thread is used here as a Runnable; the wrapping Thread is
    			// the object stored and tested with isAlive.
    			objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("FBIO Verification_Device");
				objThread_Verification_Device.start();
    		}
    		
    		if(objThread_Envoi_GET_FBIO==null || objThread_Envoi_GET_FBIO.isAlive()==false)
    		{
    			try
    			{
    				if(objThread_Envoi_GET_FBIO!=null)
    					objThread_Envoi_GET_FBIO.interrupt();
    			} catch(Exception e) {}

    			objThread_Envoi_GET_FBIO = null;

    			objThread_Envoi_GET_FBIO = new Verifie_Envoi_GET_FBIO_Thread();
    			objThread_Envoi_GET_FBIO.setName("FBIO Envoi_GET_Commande");
    			objThread_Envoi_GET_FBIO.start();

    		}
    		
    	} catch (Exception e){
    		clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    /**
     * Interrupts only the reader thread; the search and GET threads notice the flag at their next
     * loop check, after up to 5 and 10 seconds of sleep respectively.
     */
    private void Stop_Thread(Boolean bolValue)
    {
    	try {
    		m_bolStop = bolValue;
    		if(objThread_Verifie_Communication_FBIO!=null)
    			objThread_Verifie_Communication_FBIO.interrupt();

    	} catch(Exception ex) {
    		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 		
    	}
    }
    
    @Override
    public void onStart(Intent intent, int startid)
    {
    	// Deprecated onStart callback, called for each start request; every request first asks for
    	// a rebroadcast of the input states.
    	clsUtils.Log_Evenement("OnStart GPIO");
    	
    	Reset();

    	NotificationManager objNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// A null intent or one with no action counts as a start; only the action "stop" takes the
		// shutdown branch.
		if(intent==null || intent.getAction()==null || !intent.getAction().equals("stop"))
		{
			Demarrage_Thread_Principal();

			Notification.Builder builder = null;
			Notification objNotification = null;
			PendingIntent contentIntent = null;
			
			// Tapping the notification delivers action "stop" back to this service, which reaches
			// the else branch below.
			Intent notificationIntent = new Intent("stop", null, this, this.getClass());
			contentIntent = PendingIntent.getService(this, 1, notificationIntent, 0);

			builder = new Notification.Builder(this)
			.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.icone_io_bleu)
			.setContentTitle("GPIO service running")
			.setContentText("FBIO 1");
		
			// Below API 16 the older getNotification is used; both paths post under id 1, the same
			// id that the stop branch cancels.
			if(Build.VERSION.SDK_INT < 16)
			{
				objNotification = builder.getNotification();
				objNotificationManager.notify(1, objNotification);
			}
			else
			{

				objNotificationManager.notify(1, builder.build());
			}
		}
		else
		{
			// Stop branch: loops are flagged to end, the notification is removed, the service
			// stops itself, and a restart event goes to the receiver registered in Start_Service.
			clsUtils.Log_Evenement("OnCancel GPIO");
			Stop_Thread(true);
			objNotificationManager.cancel(1);
			stopSelf();
			Send_Event_Restart_FBIO();
		}

		// Sent on both branches, so a stop request also announces the device as detected.
		Send_Envoi_Event_onStart();
    }
    
    /**
     * Only flags the loops and interrupts the reader; the search and GET threads finish on their
     * own at their next check.
     */
    @Override
    public void onDestroy()
    {   	
    	Stop_Thread(true);
    	clsUtils.Log_Evenement("Destroy GPIO");
    }
    
    /**
     * Returning true asks the system to call onRebind rather than onBind when clients bind again
     * later.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return true;
    }
    
    /**
     * The returned stub reads static fields, so it reports the shared thread state regardless of
     * which service instance answers.
     */
    @Override
    public IBinder onBind(Intent intent)
    {	
    	Reset();
    	clsUtils.Log_Evenement("onbind ------------------------------");
    	return (new IServiceIO.Stub() {	    
    		
        	// Called by clsServiceConnection right after binding, so every new binding triggers
        	// one rebroadcast of the input states.
        	@Override
        	public boolean Reset_Pins() throws RemoteException
        	{
        		try
        		{
        			Reset();
        			return true;
        		} catch (Exception e) {}
        		return false;      		
        	}
        	
            @Override
            public boolean Get_Running() throws RemoteException
            {
            	try
            	{
            		return bolRunning;
            	}catch (Exception e) {
    				return false;
    			}
            } 
            
			@Override
			public boolean Get_ThreadPrincipal_Running() throws RemoteException {
				try
				{
					return bolThreadPrincipal_Running;
				}catch (Exception e) {
					return false;
				}
			}
            
            // Inside the stub, Get_Running resolves to the stub's own method, so this status
            // follows bolRunning rather than the search-thread flag.
            @Override
            public String Get_Statut() throws RemoteException
            {
            	if(!Get_Running())
            		return "Modèle: " + strNom_Device + " Statut: Désactivé";
            	else 
            		return "Modèle: " + strNom_Device + " Statut: Activé";
            }
            
            // Enabling allows panic broadcasts; while disabled, m_bolPin_Panic is not updated, so
            // the first C line after enabling is broadcast if it differs from the last value sent.
            @Override
            public void setBouton_Panic(boolean p_boolValue) throws RemoteException {

            	try
            	{
            		bolBouton_Panic_Actif = p_boolValue;

            	} catch(Exception e) {}	
            }
            
        });
    }
    
    /**
     * Loops until stopped, scanning paired devices, and runs one connection session at a time,
     * supervising the reader thread until the link is lost.
     */
    private class Verification_Device_Thread extends Thread {
		public void run()
		{
			UUID myUuid;
			
			// Fixed service-record UUID passed to createInsecureRfcommSocketToServiceRecord for
			// every candidate device.
			myUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			
			try {
				clsUtils.Log_Evenement("Start thread Verification Device FBIO");

				bolThreadPrincipal_Running = true;
				
				BluetoothSocket mmSocket = null;
				
		        Set<BluetoothDevice> objFoundDevices = null;
		        
				//boucle pour rechercher le device
		        while(m_bolStop==false)
		        {
		        	// Default wait between scans; lowered to 100 ms after a lost connection so
		        	// that the next reconnect attempt comes quickly.
		        	int intTimeBetweenSearch = 5000;

		        	try
		        	{
		        		try
		        		{
		        			// Only bonded devices are considered; no discovery is run, and on an
		        			// exception the set from the previous pass is reused.
		        			objFoundDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		        		}
		        		catch(Exception e3)
		        		{
		        			//le thread n'a pas encore de Looper
		        			if(e3.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
		        				Looper.prepare();
		        			else
		        				clsUtils.Log_Erreur(e3.toString(),clsUtils.print_StackTrace(e3.getStackTrace()));
		        		}
		        		
				    	try
				    	{
				    		if(objFoundDevices!=null && objFoundDevices.size()>0)
			    			{
				    			Iterator<BluetoothDevice> i = objFoundDevices.iterator();
				    			while (i.hasNext()){
				    		        BluetoothDevice tmpDevice = i.next();
				    		        // Candidates are tried in iteration order; the first one whose
				    		        // connect succeeds gets the session.
				    		        if(tmpDevice.getName() != null && tmpDevice.getName().startsWith("BCK2"))
				    		        {
				    					try
				    			        {
				    						// connect blocks until it succeeds or fails; on
				    						// failure the socket is closed and nulled so that the
				    						// next candidate is tried.
				    						mmSocket = tmpDevice.createInsecureRfcommSocketToServiceRecord(myUuid);
				    						mmSocket.connect(); 
				    					}

				    			        catch(Exception e3)
				    			        {
				    			        	//erreur socket
				    			        	Log.e("SIV_Debug", e3.toString() + " " + clsUtils.print_StackTrace(e3.getStackTrace()));
				    			        	try
				    			        	{
				    			        		mmSocket.close();
				    			        	} catch(Exception e2) {}
				    			        	
				    			        	//device pas encore trouvé
				    			        	mmSocket = null;
				    			        }

				    			        if(mmSocket!=null)
				    		        	{ 				    		        		
				    		        		try
				    		        		{
				    		        			// A reconnect within the 20-second loss window
				    		        			// cancels the pending thread, so bolRunning never
				    		        			// drops to false.
				    		        			if(objThread_Perte_Connexion_Device!=null)
				    		        			{
				    		        				clsUtils.Log_Evenement("Flush Handler");
				    		        				objThread_Perte_Connexion_Device.interrupt();
				    		        				objThread_Perte_Connexion_Device = null;
				    		        			}
				    		        			
				    		        			clsUtils.Log_Evenement("Device FBIO found: " + tmpDevice.getName() + " [" + tmpDevice.getAddress() + "]");
				    		        				    		        			
				    		        			bolRunning = true;
				    		        				    		        			
						        				//Debut thread de lecture des données du device
				    		        			objThread_Verifie_Communication_FBIO = new Verifie_Communication_FBIO_Thread(mmSocket,tmpDevice.getName() + " [" + tmpDevice.getAddress() + "]");
						        				objThread_Verifie_Communication_FBIO.setName("Verifie_Communication_FBIO");
						        				objThread_Verifie_Communication_FBIO.start();
						        				
						        				// Publishing the stream is what lets the GET thread
						        				// start writing to this device.
						        				mmOutputStream = mmSocket.getOutputStream();
						        				
						        				try
						        				{
						        					// Sent once per connection; write failures are
						        					// ignored and the session continues.
						        					mmOutputStream.write("VER".getBytes());//commande pour afficher la version
						        				} catch (Exception e2){}
						        				
						        				// Makes the first parsed line of this session
						        				// rebroadcast both inputs and send status true.
						        				Reset();

						        				// Starts the silence clock at connect time, so the
						        				// 10-second window runs even if the device never
						        				// sends anything.
						        				dtDerniere_Communication_recu = new Date();
						        				
						        				//boucle tant que le thread de lecture des données du device fonctionne
						        				while(true)
						        				{
							        				// Supervises the session once per second and leaves
							        				// when the reader is interrupted or dead, or when
							        				// data has been silent for 10 seconds or more.
							        				if(objThread_Verifie_Communication_FBIO.isInterrupted())
					        							break;

							        				if(!objThread_Verifie_Communication_FBIO.isAlive())
						        						break;
						        					
						        					
						        					try
						        					{
						        						//fermeture si aucun message recu en dedans de 10 secondes
						        						if(dtDerniere_Communication_recu!=null)
						        						{
						        							// Example: last data at 12.0 s and a check at 22.3 s
						        							// give 10300 ms, which toSeconds truncates to 10, so
						        							// the session ends.
						        							if(TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime()) >=10)
						        							{
						        								clsUtils.Log_Evenement("Device FBIO lost because of timeout: " + m_strDevice_Name);
						        								break;
						        							}
						        						}
						        					} catch(Exception e2) {}

						        					// An interrupt during this sleep returns from run at
						        					// once, so the finally block clears state without
						        					// the teardown below running.
						        					try
						        					{
						        						//verif 1 seconde
						        						clsUtils.Sleep(1000);
						        					}
						        						catch (InterruptedException e)
						        					{
						        						//arret du thread de verification
						        						return;
						        					}
						        				}
						        				
						        				//perte de connexion avec le device
				    							objThread_Verifie_Communication_FBIO.Close_InputStream();
				    							// The input stream was closed just above, which ends
				    							// the reader's loop; the output stream is then
				    							// closed and nulled so that the GET thread stops
				    							// writing, and the socket is closed last.
				    							objThread_Verifie_Communication_FBIO = null;

				    							try
				    							{
				    								mmOutputStream.close();
				    							}catch (Exception e2)
				    							{
				    								clsUtils.Log_Erreur(e2.toString(),clsUtils.print_StackTrace(e2.getStackTrace()));
				    							}

				    							mmOutputStream = null;

				    							try
				    							{
				    								mmSocket.close();
				    							} catch(Exception e) {}
				    							
				    							intTimeBetweenSearch = 100;
				    							mmSocket = null;
				    							
						    					// Example: loss at t=0 and reconnect at t=8 s
						    					// interrupt this thread and bolRunning stays true;
						    					// with no reconnect, bolRunning becomes false at
						    					// t=20 s.
						    					if(objThread_Perte_Connexion_Device == null)
						    					{
						    						clsUtils.Log_Evenement("Create Handler");
						    						objThread_Perte_Connexion_Device = new Thread() 
				        							{
						    							@Override				    						
				    				                    public void run()   
				    				                    {	
				    				                    	try 
				    				    	            	{ 	
			    				    	            			sleep(20000);
			    				    	            			clsUtils.Log_Evenement("Run Handler");
			    				    	            			bolRunning = false;
			    				    	            			objThread_Perte_Connexion_Device = null;
			    				    	                    } 
			    				    	                    catch(InterruptedException ex)
	                        								{ 
				    				    	            		objThread_Perte_Connexion_Device = null;
	                        								} 
				    				    	            	catch (Exception e)
				    				    					{
				    				                    		clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
				    				                   		}
				    				                    }
				    				                };
				    				                
				    				                objThread_Perte_Connexion_Device.start();
				        				        }
				    		        		} catch(Exception e){
				    				    		clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
				    				    	}
				    		        		// After a session ends, the remaining bonded devices
				    		        		// are skipped and the outer loop rescans after
				    		        		// intTimeBetweenSearch.
				    		        		break;
				    		        	}
				    				}
				    			}
				    		}

				    } catch(Exception e2){
				    	clsUtils.Log_Erreur(e2.toString(),clsUtils.print_StackTrace(e2.getStackTrace()));
				    } 	
		        	}catch(Exception e){
				    	clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
				    }
				    
				    // An interrupt here ends the search loop, and the finally block then runs.
				    try 
	            	{ 						    		        	
					   	clsUtils.Sleep(intTimeBetweenSearch);
	                } 
	                catch (InterruptedException e) 
	                { 
	                	break;
	                } 
		        }
			} catch (Exception e) {
	    	}
			finally{	
				
				// Stops the GET thread and nulls both references so that
				// Demarrage_Thread_Principal recreates both threads on the next start.
				try
				{
					if(objThread_Envoi_GET_FBIO!=null)
						objThread_Envoi_GET_FBIO.interrupt();
				} catch(Exception e2) {}

				objThread_Envoi_GET_FBIO = null;
				objThread_Verification_Device = null;

				clsUtils.Log_Evenement("Closing thread Verification Device FBIO");
				bolRunning = false;
				bolThreadPrincipal_Running = false;
	    	}
		}
	};

	/**
	 * While the stop flag is clear, writes "GET\r\n" every 10 seconds whenever a connection's
	 * output stream is published; write errors are logged and the loop continues.
	 */
	private class Verifie_Envoi_GET_FBIO_Thread extends Thread {
		public void run()
		{
			try {
				clsUtils.Log_Evenement("Start thread Device FBIO GET Commande");								//lancer thread

				//boucle jusqu'a ce qu'on arrete le service
				while(m_bolStop==false)
				{
					try
					{
						if(mmOutputStream!=null)
						{
							try
							{
								mmOutputStream.write("GET\r\n".getBytes());
							} catch(Exception e2){
				    			clsUtils.Log_Erreur(e2.toString(),clsUtils.print_StackTrace(e2.getStackTrace()));
							}
						}
						
					} catch(Exception e2){
		    			clsUtils.Log_Erreur(e2.toString(),clsUtils.print_StackTrace(e2.getStackTrace()));
		    		}

					//Attend pour la prochaine verification.
					try
					{
						// An interrupt from the search thread's finally block or from a restart
						// ends the loop here.
						clsUtils.Sleep(10000);																	
					} catch (InterruptedException e) {
						break;
					}
				}
			}catch (Exception e){
				clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally{
				try
			  	{
					clsUtils.Log_Evenement("Closing thread Device FBIO GET Commande");
			  	} catch(Exception e) {}
			}
		}
	}
    
    
	/**
	 * Reads the device's text stream, splits it into lines, tracks the panic (C) and counter (D)
	 * input states, and broadcasts their changes.
	 */
	private class Verifie_Communication_FBIO_Thread extends Thread {

		BluetoothSocket m_objSocket;
		InputStream 	m_objInputStream;
		
		/**
		 * Writes the static m_strDevice_Name, so the name seen in logs is that of the most
		 * recently created reader.
		 */
		public Verifie_Communication_FBIO_Thread(BluetoothSocket p_objSocket,String p_strName)				
		{
	    	m_objSocket = p_objSocket;
	    	m_strDevice_Name = p_strName;

        	try
    		{	
        		m_objInputStream = m_objSocket.getInputStream();
    		} catch (Exception e) {
    			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
    		}
		}
		
		/**
		 * Called by the search thread on loss and by this thread's finally block; nulling the
		 * field makes the second call a no-op.
		 */
		public void Close_InputStream()
		{
			try
			{
				clsUtils.Log_Evenement("Device FBIO Close_InputStream");

				if(m_objInputStream!=null)
				{
					m_objInputStream.close();
					m_objInputStream = null;
				}
				
			} catch (Exception e) {
    			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
    		}
		}
	
		public void run()
		{
			try {
				
				// Latched alert states that persist across lines and reads; each line only decides
				// which input it concerns and what the new state is.
				Boolean bolAlerte_Bouton_Compteur 	= false;
				Boolean bolAlerte_Bouton_Panic 	= false;
				// Holds bytes across reads, so a line split over two reads is joined before
				// parsing.
				StringBuilder readMessage = new StringBuilder();
				
				while(true)
				{
					try
					{
			        	try
			        	{
						    // A null stream, for example after Close_InputStream from the search
						    // thread, or the stop flag set ends the loop.
						    if( m_objSocket != null &&
						    	m_objInputStream != null && 
						    	m_bolStop==false)
						    {
					        	//Valeur recu des pins binaires  (UP / DOWN)
						    	//C: Bouton panic
						    	//D: Compteur
						    	
						    	byte[] bufferTemp = new byte[1024];
							    int bytes = 0;

					        	try
					        	{
							    	// Reading only when bytes are available keeps read from
							    	// blocking, so the 100 ms poll can check the stop conditions.
							    	if(m_objInputStream.available() > 0)
							    	{
							    		// A return of -1 means the stream has ended, which is
							    		// treated as device loss.
							    		bytes = m_objInputStream.read(bufferTemp,0,1024);
							    		if(bytes==-1 || bytes > bufferTemp.length)
							    		{
							    			clsUtils.Log_Evenement("Device FBIO lost2: " + m_strDevice_Name + " T:" + bytes);
							    			break;
							    		}
							    		
							    		if(bytes > 0)
							    		{
							    			// Decoded with the platform default charset.
							    			String readBuf = new String(bufferTemp, 0, bytes);
							    			readMessage.append(readBuf,0,readBuf.length());

							    			try
							    			{
							    				dtDerniere_Communication_recu = new Date();
							    			} catch(Exception e) {}
							    		}
							    		else
							    		{
							    			clsUtils.Log_Evenement("Test: " + bytes);
							    		}
							    	}
					        	}catch (Exception e) {
					    		    clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
					    		    // Any read failure is treated as device loss and ends the
					    		    // thread, and the search thread's isAlive check then tears
					    		    // down the session.
					    		    clsUtils.Log_Evenement("Device FBIO lost: " + m_strDevice_Name); //Si l'interface ne répond pas on ferme le socket
					    		    break;
					    		}

					        	//Gestion de la lecture automatique du device	        	
						    	if(readMessage.length() >0 && (!readMessage.toString().isEmpty()))
					    	    {
						    		// A limit of -1 keeps trailing empty pieces. Example: "C
						    		// DOWN\r\nD U" gives ["C DOWN\r", "D U"], so the first is
						    		// processed and the second is kept; "C DOWN\r\n" gives ["C
						    		// DOWN\r", ""], whose empty last piece is skipped.
						    		String line[] = readMessage.toString().split("\n", -1);
						    		readMessage = new StringBuilder();

						    		if(line.length > 0)
						    		{
							    		for(int i=0;i<line.length;i++)
							    		{
	
							    			// Removes stray CR and LF characters and trims
							    			// whitespace, so that "C DOWN\r" compares equal to "C
							    			// DOWN".
							    			String strLine = line[i].replaceAll("\n", "");
							    			strLine = strLine.replaceAll("\r", "");
							    			strLine = strLine.replaceAll("\\n", "");
							    			strLine = strLine.replaceAll("\\r", "");
							    			
							    			strLine = strLine.trim();
							    			
							    			if(strLine.length()==0)
							    				continue;
							    			
						    				// The last non-empty piece is treated as incomplete:
						    				// it is put back raw (untrimmed) into the buffer to be
						    				// joined with the next read, and parsing stops.
						    				if(i==line.length-1)
					    			    	{
						    					if(strLine.isEmpty())
						    						readMessage = new StringBuilder();
						    					else
						    					{
						    						//derniere ligne incomplete, non traitee
						    						readMessage = new StringBuilder(line[i]);
						    						break;
						    					}
					    			    	}
						    				
						    				// Per-line flags choosing which broadcasts to
						    				// evaluate; lines for A, B and E are recognised but
						    				// lead to no broadcast.
						    				Boolean bolPanic_Actif = false;
						    				Boolean bolCompteur_Actif = false;

						    				if (!strLine.equalsIgnoreCase("NOT FIND KEY!")) {
												clsUtils.Log_Evenement("Line: " + strLine);
											}

						    				// This line clears both alerts and marks both inputs,
						    				// so each is broadcast as false if its last sent value
						    				// was true or a reset is pending.
						    				if(strLine.equalsIgnoreCase("NOT FIND KEY!"))
											{
						    					bolCompteur_Actif = true;
												bolPanic_Actif = true;
												bolAlerte_Bouton_Compteur = false;
												bolAlerte_Bouton_Panic = false;
											}
						    				else if(strLine.equalsIgnoreCase("A DOWN"))
						    				{
						    					bolPanic_Actif = false;
						    				}
						    				else if(strLine.equalsIgnoreCase("A UP"))
						    				{
						    				}
						    				else if(strLine.equalsIgnoreCase("B DOWN"))
						    				{
						    				}
						    				else if(strLine.equalsIgnoreCase("B UP"))
						    				{
						    				}
						    				else if(strLine.equalsIgnoreCase("C DOWN"))
						    				{
						    					// C DOWN latches the panic alert on and C UP latches
						    					// it off; D DOWN and D UP do the same for the
						    					// counter.
						    					bolPanic_Actif = true;
						    					bolAlerte_Bouton_Panic = true;

						    				}
						    				else if(strLine.equalsIgnoreCase("C UP"))
						    				{
						    					bolPanic_Actif = true;
						    					bolAlerte_Bouton_Panic = false;
						    				}
						    				else if(strLine.equalsIgnoreCase("D DOWN"))
						    				{
						    					bolCompteur_Actif = true;
						    					bolAlerte_Bouton_Compteur = true;
						    				}
						    				else if(strLine.equalsIgnoreCase("D UP"))
						    				{
						    					bolCompteur_Actif = true;
						    					bolAlerte_Bouton_Compteur = false;
						    				}
						    				else if(strLine.equalsIgnoreCase("E DOWN"))
						    				{
						    				}
						    				else if(strLine.equalsIgnoreCase("E UP"))
						    				{
						    				}
						    				

						    				// Example: last sent false and "D DOWN" arrives, so
						    				// true is broadcast and stored; a repeated "D DOWN"
						    				// sends nothing unless a reset is pending.
						    				if(bolCompteur_Actif==true)
						    				{
						    					if(bolAlerte_Bouton_Compteur!=m_bolPin_Compteur || m_bolResetLoop)
						    					{
						    						Intent intent = new Intent(); 
							    					intent.setAction("GPIO_Event_Compteur"); 
							    					intent.putExtra("Value",bolAlerte_Bouton_Compteur);
							    					sendBroadcast(intent);
							    					m_bolPin_Compteur = bolAlerte_Bouton_Compteur;
						    					}
						    				}
						    				
						    				// Panic changes are sent only while the button is
						    				// enabled through the binder, and on top of the same
						    				// change-or-reset test used for the counter.
						    				if(bolPanic_Actif==true)
						    				{
						    					//envoi seulement si le bouton panic est actif et que la valeur change
						    					if(bolBouton_Panic_Actif==true)
						    					{	
						    						if(bolAlerte_Bouton_Panic!=m_bolPin_Panic || m_bolResetLoop)
						    						{
						    							Intent intent = new Intent(); 
							    						intent.setAction("GPIO_Event_Bouton_Panic"); 
							    						intent.putExtra("Value",bolAlerte_Bouton_Panic);
							    						sendBroadcast(intent);
						    							m_bolPin_Panic = bolAlerte_Bouton_Panic;
						    						}
						    					}
						    				}

						    				try
						    				{
							    				// The reset is consumed after the first processed
							    				// line: status true is sent once, and later lines
							    				// broadcast only on change.
							    				if(m_bolResetLoop)
							    				{
						    			    		Envoi_Statut_GPIO(true);
						    			    		m_bolResetLoop = false;
						    			    	}
							    			} catch (Exception ex){}
						    			}//fin boucle sur les lignes
						    		}
						    		//fin si ligne non vide
						    	} //fin si bytes pas null
						    } else {
						    	//si le socket ou l'inputstream sont a null, ou si on arrete le service
						    	break;
						    }
						} catch(Exception e){
							clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
						try
						{
							// 100 ms poll interval; an interrupt from Stop_Thread ends the loop
							// here.
							clsUtils.Sleep(100);																	
						} catch (InterruptedException e) {
							break;
						}
					} catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
						break;
					}
				}//fin boucle while


			} catch (Exception e) {
	    		clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
	    	}
			finally{	
				
				// Closing the stream and sending status false happen however the loop ended; the
				// ended thread is what makes the search thread's isAlive check close the session.
				try
			  	{
					Close_InputStream();
                    Envoi_Statut_GPIO(false);
                    clsUtils.Log_Evenement("Closing thread Communication Device FBIO");
			  	} catch(Exception e) {}
	    	}
		}
	}
	
    /**
     * Stores the binder in both the static m_objIO and objGlobal.objIO, and asks for a rebroadcast
     * of the input states as soon as it is connected.
     */
    public static class clsServiceConnection implements ServiceConnection
    {
    	@Override
        public void onServiceConnected(ComponentName name, IBinder service) 
    	{
    		m_objIO = IServiceIO.Stub.asInterface(service);
    		objGlobal.objIO = m_objIO;
    		
    		try {
				m_objIO.Reset_Pins();
			} catch (RemoteException e) {}
    	}
    	
    	@Override
        public void onServiceDisconnected(ComponentName name) 
    	{
    		// Clearing both references makes Get_Running return false until the next connection.
    		m_objIO = null;
    		objGlobal.objIO = null;
    	}
    }
    
    /**
     * Sent from the stop branch of onStart and handled by the clsGPIO_Event_Restart_FBIO receiver
     * that Start_Service registers.
     */
    public void Send_Event_Restart_FBIO(){
		Intent intent = new Intent();
		intent.setAction("GPIO_Event_Restart_FBIO");
		intent.putExtra("Value",true);
		sendBroadcast(intent);

	}

	/**
	 * Its action matches the receiver registered in Start_Service for clsEvent_Restart_Blueooth.
	 */
	public void Send_Event_Restart_Bluetooth(){
		Intent intent = new Intent();
		intent.setAction("Event_Restart_Blueooth");
		intent.putExtra("Value",true);
		sendBroadcast(intent);
	}


	/**
	 * Broadcast at the end of every onStart, carrying a fixed status text that names the device
	 * model.
	 */
	private void Send_Envoi_Event_onStart()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_onStart");
			intent.putExtra("Value","Modèle: " + strNom_Device + " Statut: Détecté");
			sendBroadcast(intent);
		}
		catch(Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
}

/*
 * Keeps a Bluetooth serial link to a bonded device whose name starts with "BC31", reads its
 * newline-separated key lines and rebroadcasts counter and panic-button changes as intents.
 * Start_Service starts and binds the service and registers receivers for the actions broadcast
 * here. onCreate and onStart launch a supervising thread and a GET thread. The supervising thread
 * connects, spawns a per-connection reader thread and drops the link after 60 seconds without
 * data, while the GET thread writes "GET\r\n" every 10 seconds whenever an output stream exists.
 * The threads coordinate only through static fields: m_bolStop ends every loop, mmOutputStream is
 * shared for writing, dtDerniere_Communication_recu feeds the timeout, and m_bolResetLoop, guarded
 * by m_Lock_ResetLoop, forces the next batch of lines to rebroadcast pin states.
 */
package jalnora.SIV;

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
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_FBIO2Service  extends Service 	
{		
	/**
	 * Set by Reset() and read-and-cleared by the reader thread under m_Lock_ResetLoop; while true,
	 * the next batch of received lines broadcasts counter and panic values even if unchanged, then
	 * broadcasts status true.
	 */
	private static Boolean m_bolResetLoop = false;
	private static final Object m_Lock_ResetLoop = new Object();	

	/**
	 * Panic lines are broadcast only while this is true; bound clients set it through
	 * setBouton_Panic on the binder.
	 */
	private static Boolean bolBouton_Panic_Actif = false;
	
	/**
	 * Kept so Stop_Service can stop with the same intent that started the service; Start_Service
	 * and Restart_Service replace it.
	 */
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection_FBIO2 = null;
	/**
	 * True from a successful socket connect until the link is lost or a scan pass finds nothing;
	 * the binder's Get_Running and Get_Statut report it.
	 */
	private static Boolean bolRunning = false;
	/**
	 * True while the supervising thread's loop runs; reported by Get_ThreadPrincipal_Running and
	 * so by the static Get_Running.
	 */
	private static Boolean bolThreadPrincipal_Running = false;
	
	private static Thread objThread_Verification_Device = null;
	private static Verifie_Communication_FBIO2_Thread objThread_Verifie_Communication_FBIO2 = null;	
	private static Verifie_Envoi_GET_FBIO2_Thread objThread_Envoi_GET_FBIO2 = null;
	
	/**
	 * Output stream of the current socket; set only while connected, and the GET thread writes
	 * only when it is non-null.
	 */
	private static OutputStream mmOutputStream = null;
	/**
	 * Checked by all three thread loops; Demarrage_Thread_Principal clears it and Stop_Thread sets
	 * it.
	 */
	private static volatile Boolean m_bolStop = false;
	private static Context objContext = null;	
	/**
	 * Written by each reader thread's constructor and used in loss messages from both the
	 * supervising and reader threads.
	 */
	private static String m_strDevice_Name = "";	
	
	/**
	 * Set by the supervising thread at connect and by the reader thread on every non-empty read;
	 * the supervising loop ends the connection once it is 60 seconds or more old.
	 */
	private static Date dtDerniere_Communication_recu = null;	
	
	private static String strNom_Device = "FBIO2";	
	private static IServiceIO m_objIO = null;
	
	/**
	 * Last values broadcast for each pin, compared against each new line so unchanged states are
	 * not rebroadcast; being instance fields, they start false in each new service instance.
	 */
	private Boolean m_bolPin_Panic = false;
	private Boolean m_bolPin_Compteur = false;

	/* Redémarrer le service */
    public static void Restart_Service() 
    {    		
		// Does nothing until Start_Service has stored a context.
		if(objContext != null)
		{
			objIntent = new Intent(objContext, SIV_FBIO2Service.class);
			
			objContext.startService(objIntent);
		}
    }
    
    /* Récupérer le statut du service */
    public static Boolean Get_Running() 
    {
    	// Asks the bound service over the binder, so the result is false until
    	// clsServiceConnection has received the proxy or if the remote call fails.
    	Boolean bolRet = false;
    	
    	try 
    	{
    		if(m_objIO == null)
    		{
    			bolRet = false;
    		}
    		else
    		{
    			bolRet = m_objIO.Get_ThreadPrincipal_Running(); 
    		}
		} 
    	catch (RemoteException e) 
    	{				
			bolRet = false;
		}
    	
        return bolRet;
    }
    
	/* Démarrer Service */
	public static void Start_Service(Context objContext_Tmp) 
	{
		// Kept statically for Restart_Service and for the unbind in Stop_Service.
		objContext = objContext_Tmp;								
		
		objIntent = new Intent(objContext_Tmp, SIV_FBIO2Service.class);
		
		objContext_Tmp.startService(objIntent);
	    
	    // Each call registers new receiver instances for the six actions this file broadcasts:
	    // counter, panic, status, restart, onStart and Bluetooth restart.
	    IntentFilter intentFilter_Compteur = new IntentFilter();
	    intentFilter_Compteur.addAction("GPIO_Event_Compteur");
	      
	    objContext_Tmp.registerReceiver(new clsEvent.clsGPIO_Event_Compteur(), intentFilter_Compteur);
	      
	      
	    IntentFilter intentFilter_Bouton_Panic = new IntentFilter();
	    intentFilter_Bouton_Panic.addAction("GPIO_Event_Bouton_Panic");
      
	    objContext_Tmp.registerReceiver(new clsEvent.clsGPIO_Event_Bouton_Panic(), intentFilter_Bouton_Panic);
	   
	      
	    IntentFilter intentFilter_Statut_FBIO = new IntentFilter();
	    intentFilter_Statut_FBIO.addAction("GPIO_Event_Statut_FBIO2");				
				    
	    objContext_Tmp.registerReceiver(new clsEvent.clsGPIO_Event_Statut_FBIO2(), intentFilter_Statut_FBIO);
	    
	    
	    IntentFilter intentFilter_Restart_FBIO = new IntentFilter();
	    intentFilter_Restart_FBIO.addAction("GPIO_Event_Restart_FBIO2");				
				       
	    objContext_Tmp.registerReceiver(new clsEvent.clsGPIO_Event_Restart_FBIO2(), intentFilter_Restart_FBIO);
	    
	    
	    IntentFilter intentFilter_OnStart_FBIO = new IntentFilter();
	    intentFilter_OnStart_FBIO.addAction("GPIO_Event_onStart");
				      
	    objContext_Tmp.registerReceiver(new clsEvent.clsGPIO_Event_onStart(), intentFilter_OnStart_FBIO);
	    
	    IntentFilter intentFilter_Restart_Blueooth = new IntentFilter();
	    intentFilter_Restart_Blueooth.addAction("Event_Restart_Blueooth");
	      
	    objContext_Tmp.registerReceiver(new clsEvent.clsEvent_Restart_Blueooth(), intentFilter_Restart_Blueooth);
	    
	    // Binding delivers the IServiceIO proxy to clsServiceConnection; BIND_AUTO_CREATE lets the
	    // bind create the service if startService has not yet done so.
	    objConnection_FBIO2 = new clsServiceConnection();
	    
	    Intent objbindIntent = new Intent();
		// Explicit component built from package name and class name so the bind reaches this
		// service.
		objbindIntent.setClassName("jalnora.SIV", SIV_FBIO2Service.class.getName());
		
		objContext_Tmp.bindService(objbindIntent, objConnection_FBIO2, Context.BIND_AUTO_CREATE);
	}
	
	/* Arrêter Service */
	public static void Stop_Service(Context objContext_Tmp) 
	{		
		try 
		{			
			// Unbinds with the context stored by Start_Service, not the argument; a null
			// connection means never bound or already unbound.
			if(objConnection_FBIO2 != null)
			{
				objContext.unbindService(objConnection_FBIO2);
				objConnection_FBIO2 = null;
			}
		} 
		catch (Exception e) 
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
		// Uses the saved start intent when there is one, otherwise an equivalent explicit intent
		// for this class.
		if(objIntent != null)
		{
			try 
			{					
				objContext_Tmp.stopService(objIntent);			
			} 
			catch (Exception e) 
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}		
		else
		{
			try 
			{
				Intent intent = new Intent(objContext_Tmp, SIV_FBIO2Service.class);
				objContext_Tmp.stopService(intent);					
			} 
			catch (Exception e) 
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}			
		}		
	}
	
	/* Reset pin FBIO */
	public void Reset()
	{
		// Only raises the flag; the reader thread acts on it the next time data arrives, and a
		// flag raised with no connection waits for the first batch after connecting.
		synchronized (m_Lock_ResetLoop) 
		{  
	       
	    	clsUtils.Log_Evenement("FBIO 2 RESET");
	    	
	    	m_bolResetLoop = true;		
	        	
	    } 		    			
	}
	
    /**
     * Broadcasts link status: true at connect and after a reset batch, false when a reader thread
     * ends.
     */
    private void Envoi_Statut_GPIO(Boolean objBoolean) 
    {	    	
    	try
    	{
    		Intent intent = new Intent();
    		intent.setAction("GPIO_Event_Statut_FBIO2");
    		intent.putExtra("Value", objBoolean);
    		sendBroadcast(intent);
    	}
    	catch (Exception e) 
    	{			
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}    	
	    }
    
	@Override
	public void onCreate() 
	{
		try
		{
			clsUtils.Log_Evenement("onCreate GPIO2 ");
		}
		catch (Exception e) 
		{		
		}
		
		// Starts the supervising and GET threads as soon as a service instance exists; onStart
		// calls the same method again.
		Demarrage_Thread_Principal();
	}
	
    /* Initialiser le thread des GPIO */
	private void Demarrage_Thread_Principal() 
	{				
		try 
		{
			// Clearing the flag first lets threads started after Stop_Thread(true) run their loops
			// instead of exiting at once.
			m_bolStop = false;	
			
			// A thread is replaced only if absent or finished, so repeated calls from onCreate and
			// onStart do not start a second copy.
			if (objThread_Verification_Device == null || !objThread_Verification_Device.isAlive()) 
			{
			    try {
			        if (objThread_Verification_Device != null) 
			        {
			            objThread_Verification_Device.interrupt();
			        }
			    } 
			    catch (Exception e) {}
			    
			    objThread_Verification_Device = null;

			    objThread_Verification_Device = new Thread(new Verification_Device_Thread());
			    objThread_Verification_Device.setName("FBIO2 Verification_Device");
			    objThread_Verification_Device.start();
			}
			
			// Same rule for the GET thread, which the supervising thread's finally interrupts and
			// nulls when it ends.
			if (objThread_Envoi_GET_FBIO2 == null || !objThread_Envoi_GET_FBIO2.isAlive()) 
			{
			    try 
			    {
			        if (objThread_Envoi_GET_FBIO2 != null) 
			        {
					    objThread_Envoi_GET_FBIO2.interrupt();
			        }
			    } 
			    catch (Exception e) {}				
			    
			    objThread_Envoi_GET_FBIO2 = null;				    
			       
			    objThread_Envoi_GET_FBIO2 = new Verifie_Envoi_GET_FBIO2_Thread();
			    objThread_Envoi_GET_FBIO2.setName("FBIO2 Envoi_GET_Commande");
			    objThread_Envoi_GET_FBIO2.start();
			}
		} 
		catch (Exception e) 
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/* Demander l'arrêt des threads et interrompre le thread de communication */
	private void Stop_Thread(Boolean bolStop_MainThread) 
	{
		try
		{
			// All callers here pass true; interrupting the reader thread makes its sleep throw and
			// its loop end, after which the supervising thread sees it dead and closes the socket.
			m_bolStop = bolStop_MainThread;
						
			if (objThread_Verifie_Communication_FBIO2 != null) 
	    	{
	    		objThread_Verifie_Communication_FBIO2.interrupt();    		
	    	}
		}
		catch(Exception e)
		{	
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
    /* Initialiser le thread des GPIO */
    public void onStart(Intent intent, int startId) 
    {
    	clsUtils.Log_Evenement("OnStart GPIO2");
    	
    	// Raises the reset flag so the first data after a start rebroadcasts both pin states and
    	// status.
    	Reset();
    	
		Demarrage_Thread_Principal();
				
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);	
		
		// The action "stop" comes from the notification's pending intent built below, so tapping
		// the notification stops the threads and the service.
		if(intent != null && intent.getAction() != null && intent.getAction().equals("stop"))
		{
			clsUtils.Log_Evenement("OnCancel GPIO2");
			
			Stop_Thread(true);
			
			nm.cancel(1);				
			stopSelf();
		}
		else
		{				
			Demarrage_Thread_Principal();
			
			// Message dans la notification
			Notification notification = new Notification(R.drawable.ic_menu_soundoff, "GPIO service running", System.currentTimeMillis());
			
			// Targets this service with action "stop", which brings the tap back into onStart and
			// its stop branch.
			PendingIntent pendingIntent = PendingIntent.getService(this, 1, new Intent("stop", null, this, this.getClass()), 0);
			
			notification.setLatestEventInfo(this, "GPIO Service", "", pendingIntent);			
			nm.notify(1, notification);		
			
			// Uses id 1, the same id that the stop branch cancels.
			startForeground(1, notification);				
		}		
		
		// Indique le statut du FBIO
		Send_Envoi_Event_onStart();
    }
    
    @Override
    public void onDestroy()
    {
    	// Sets the stop flag and interrupts the reader; the supervising and GET threads exit at
    	// their next loop check or sleep.
    	Stop_Thread(true);		
		
		clsUtils.Log_Evenement("Destroy GPIO");
    }
    
    

	@Override
	public boolean onUnbind(Intent intent) 
	{
		clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		// Returning true asks the system to call onRebind for later binds instead of onBind.
		return true;
	}

	public static class clsServiceConnection implements ServiceConnection
	{		
        public void onServiceConnected(ComponentName className, IBinder iservice) 
        {
        		// The proxy goes to both the static field and objGlobal.objIO; calling Reset_Pins
        		// right away raises the reset flag in the service.
        		m_objIO = IServiceIO.Stub.asInterface(iservice);
        		objGlobal.objIO = m_objIO;
        		
        		try 
        		{
					m_objIO.Reset_Pins();
				} 
        		catch (RemoteException e) 
        		{					
				}
        }
    
	    public void onServiceDisconnected(ComponentName className) 
	    {           
	    	// Clearing the proxy makes the static Get_Running return false until the next
	    	// connection.
	    	m_objIO = null;
	    	objGlobal.objIO = null;
	    }
	}	
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every bind raises the reset flag before the binder is returned.
		Reset();
		
		clsUtils.Log_Evenement("onbind ------------------------------");
		
		// Each bind returns a new stub, but its methods read and write only static fields or call
		// Reset, so all stubs share the same state.
		return new IServiceIO.Stub() 
        {    
			public boolean Reset_Pins() throws android.os.RemoteException 
			{
				boolean bolRet = false;
					
				try 
				{					
					Reset();
					bolRet = true;
				} 
				catch (Exception e) 
				{					
					bolRet = false;				
				}  
				
				return bolRet;
			};
			
			// Reports a connected device, while Get_ThreadPrincipal_Running reports only that the
			// supervising loop is alive.
			public boolean Get_Running() throws android.os.RemoteException 
			{
				boolean bolRet = false;
				
				try 
				{
					bolRet = bolRunning;					
				} 
				catch (Exception e) 
				{					
					bolRet = false;				
				}  
				
				return bolRet;			
			};   

			public boolean Get_ThreadPrincipal_Running() throws android.os.RemoteException 
			{
				boolean bolRet = false;
				
				try 
				{
					bolRet = bolThreadPrincipal_Running;		
				} 
				catch (Exception e) 
				{					
					bolRet = false;				
				}  
				
				return bolRet;			
			};
       
			public String Get_Statut() throws android.os.RemoteException 
			{								
				// Built on Get_Running, so the status reads as enabled only while a device is
				// connected.
				return (!Get_Running() ? "Modèle: " + strNom_Device + " Statut: Désactivé" : "Modèle: " + strNom_Device + " Statut: Activé");
			};

			public void setBouton_Panic(boolean Value) throws android.os.RemoteException 
			{				
				bolBouton_Panic_Actif = Value;
			};			
			
		};								
    }
			
	/* Thread principal pour vérifier et se connecter au lecteur */
	private class Verification_Device_Thread extends Thread
	{
		public void run() 
		{				
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID				
			
		    BluetoothSocket mmSocket = null;	    	
			Set<BluetoothDevice> pairedDevices = null;
				
		    // Pause before the next scan: 5000 ms normally, 100 ms right after a connection ended
		    // so reconnection is quick.
		    int intNombre_msSeconde = 5000;
		    
		    try
		    {
				clsUtils.Log_Evenement("Start thread Verification Device FBIO2"); 	
				
				bolThreadPrincipal_Running = true;
				
				while(m_bolStop == false)
				{								
					intNombre_msSeconde = 5000;
					
					try
					{
						//Recherche les device bluetooth disponibles					
						try
						{											
							// Only already-bonded devices are scanned; no discovery is started.
							pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();																			
						}
						catch(Exception e)
						{
							// On failure pairedDevices keeps the previous pass's set, or null on
							// the first pass, so the scan below may reuse it.
							if(e.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
							{
								Looper.prepare();
							}
							else
							{
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}
						}
															
						if(pairedDevices != null && pairedDevices.size() > 0)
						{
							for (BluetoothDevice objDevice : pairedDevices)
							{												
								// Matching devices are tried in set order; the first that connects
								// is used, and when its connection ends the loop breaks and the
								// scan restarts.
								if(objDevice.getName() != null && objDevice.getName().startsWith("BC31"))
								{											
									//Se connecte au device trouvé
									try
									{
										// connect blocks until it succeeds or throws; on failure
										// the socket is closed and nulled so the next matching
										// device is tried.
										mmSocket = objDevice.createInsecureRfcommSocketToServiceRecord(uuid);
										mmSocket.connect();							        
									}
									catch (Exception e2) 
									{
										Log.e("SIV_Debug",e2.toString() + " " + clsUtils.print_StackTrace(e2.getStackTrace()));	
										
										try
										{
											mmSocket.close();
										}
										catch(Exception e3)
										{
											
										}
										mmSocket = null;		
									}
																											
									// The reader thread starts before mmOutputStream is published,
									// so it is already polling when the GET thread's first command
									// goes out.
									if(mmSocket != null)
									{			
										clsUtils.Log_Evenement("Device FBIO2 found: " + objDevice.getName() + " [" + objDevice.getAddress() + "]");
																
										bolRunning = true;
																								
										objThread_Verifie_Communication_FBIO2 = new Verifie_Communication_FBIO2_Thread(mmSocket,objDevice.getName() + " [" + objDevice.getAddress() + "]");
										objThread_Verifie_Communication_FBIO2.setName("Verifie_Communication_FBIO2");
										objThread_Verifie_Communication_FBIO2.start();										
											
										mmOutputStream = mmSocket.getOutputStream();
																	
										//Reset GPIO
										Reset();
										Envoi_Statut_GPIO(true);
										
										// Starting the clock at connect gives the device 60
										// seconds to send its first data.
										dtDerniere_Communication_recu = new Date();
									    					
										// Checks once per second until the reader thread dies or
										// the timeout hits; toSeconds truncates, so 59.9 seconds
										// gives 59 and continues, while 60.0 gives 60 and breaks.
										while(objThread_Verifie_Communication_FBIO2.isInterrupted() == false && objThread_Verifie_Communication_FBIO2.isAlive() == true)
										{												
											try
											{
												if(dtDerniere_Communication_recu != null)
												{
													//Vérifie le temps écoulé depuis la derniere reception
													long lngTot = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime());
															
													if(lngTot >= 60)
													{
														//Perdu la connexion si pas de réponse durant 60 secondes ou plus
														clsUtils.Log_Evenement("Device FBIO2 lost because of timeout: " + m_strDevice_Name);
														
														break;									
													}
												}
											}
											catch(Exception e3)
											{
													
											}
											
											try
											{	
												// An interrupt here returns from run, ending the
												// whole thread through the finally block below.
												clsUtils.Sleep(1000);
											}
											catch(InterruptedException e)
											{
												//Fin du thread, la fermeture est faite dans le finally
												return;
											}
										}						
									
										// Teardown order is reader input, output stream, then
										// socket; nulling mmOutputStream stops the GET thread's
										// writes.
										objThread_Verifie_Communication_FBIO2.Close_InputStream();
										objThread_Verifie_Communication_FBIO2 = null;
														
										try
										{
											mmOutputStream.close();
										}
										catch(Exception e3)
										{
											clsUtils.Log_Erreur(e3.toString(), clsUtils.print_StackTrace(e3.getStackTrace()));
										}
									
										mmOutputStream = null;							
								        
										try
										{
											mmSocket.close();
										}
										catch(Exception e)
										{						        			
				
										}
										mmSocket = null;
										
										//Nouvelle tentative de connexion après une courte pause
										intNombre_msSeconde = 100;
										
										break;
									}
								}
							}		
						}
					}
					catch(Exception e)
					{
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
					
					try
					{		
						//Pause le code avant une nouvelle tentative de se connecter au périphérique
						clsUtils.Sleep((long) intNombre_msSeconde);
					}
					catch(InterruptedException e)
					{
						break;
					}	
						
					// After any pass that did not just end a connection, no device is connected,
					// so bolRunning is cleared.
					if(intNombre_msSeconde != 100)
					{
						//Définir le statut parce qu'il a perdu le périphérique si cela n'est pas encore fait.							
						
						if(bolRunning == true)
						{
							bolRunning = false;										
						}						
					}			            					
				}
			}
			catch(Exception e)
			{			
			}
			finally
			{						
				try
				{
					// Stopping the GET thread and nulling both references lets
					// Demarrage_Thread_Principal start fresh threads.
					if(objThread_Envoi_GET_FBIO2 != null)
					{
						objThread_Envoi_GET_FBIO2.interrupt();
					}
				}
				catch(Exception e2)
				{
				
				}
				
				objThread_Envoi_GET_FBIO2 = null;
				
				objThread_Verification_Device = null;
				
				clsUtils.Log_Evenement("Closing thread Verification Device FBIO2");		
				
				bolRunning = false;
				
				bolThreadPrincipal_Running = false;
			}
		}		
	}	
	
	/* Thread pour vérifier les données reçues par le lecteur FBIO2 */
	private class Verifie_Communication_FBIO2_Thread extends Thread		
	{										
		/**
		 * The socket is only used for the loop check; this thread closes the input stream, and the
		 * supervising thread closes the socket.
		 */
		BluetoothSocket m_objSocket;
	    InputStream m_objInputStream;
        	        
		public Verifie_Communication_FBIO2_Thread(BluetoothSocket objSocket,String strDevice_Name) 
		{
			m_objSocket = objSocket;
			
			// Sets the shared static name used by both threads' loss messages.
			m_strDevice_Name = strDevice_Name;
						
			try
			{
				// If this fails the stream stays null, so run skips its loop and goes straight to
				// the finally block, which broadcasts status false.
				m_objInputStream = objSocket.getInputStream();				
			}
			catch(Exception e)
			{	
				
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}	        
	    }
	    
		public void Close_InputStream()
		{
			try
			{
				clsUtils.Log_Evenement("Device FBIO2 Close_InputStream");
				
				if(m_objInputStream != null)
				{
					m_objInputStream.close();
					m_objInputStream = null;
				}
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
			    
	    public void run() 
	    {
	    	String strLine = "";
			Boolean bolValeur = false;
			Boolean bolResultat_Compteur = false;
			Boolean bolResultat_Bouton_Panic = false;				
			
			try
			{
				// Polls instead of blocking: reads only when available() reports bytes, then
				// sleeps 100 ms, so the interrupt from Stop_Thread is noticed at the sleep.
				while(m_objSocket != null && m_objInputStream != null && m_bolStop == false)
				{						
					bolResultat_Compteur = false;
					bolResultat_Bouton_Panic = false;	
					
					try
					{
						// At most 1024 bytes per poll, decoded with the platform default charset.
						byte[] buff = new byte[1024];
												
						StringBuilder total = new StringBuilder();
				         
						try
				        {	
							if(m_objInputStream.available() > 0)
							{
					        	//Récupére les données de la connexion
								int intNombre_Lu = m_objInputStream.read(buff,0,buff.length);
								
								// -1 means end of stream, so the link is treated as lost and the
								// loop ends.
								if(intNombre_Lu != -1 && intNombre_Lu <= buff.length)
								{										
									if(intNombre_Lu > 0)
									{
										String strRecu = new String(buff, 0, intNombre_Lu);						            
							            total.append(strRecu,0,strRecu.length());
							            
							            //Reset valeur datelecture si des données ont été reçu
							            try															
							            {															
							            	// Any non-empty read refreshes the timeout clock, even
							            	// if it holds only part of a line.
							            	dtDerniere_Communication_recu = new Date();
							            }
							            catch(Exception e)
							            {
							            	
							            }							           
									}
									else
									{
										clsUtils.Log_Evenement("Test: " + intNombre_Lu);
									}
								}
								else
								{
									clsUtils.Log_Evenement("Device FBIO2 lost2: " + m_strDevice_Name + " T:" + intNombre_Lu);
									
									break;
								}	
							}
				        }
				        catch(Exception e)
				        {
				        	clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				        	
				        	clsUtils.Log_Evenement("Device FBIO2 lost: " + m_strDevice_Name);
							
				        	break;
				        }
				        
				        if(total.length() > 0)
				        {
				        	// The held-back partial line is prefixed to the new data and split on
				        	// newline, keeping trailing empties. Example: strLine "C D" plus
				        	// "OWN\nD UP\nA" gives "C DOWN", "D UP" and "A"; the first two are
				        	// handled and "A" is held back. Data ending in "\n" leaves an empty
				        	// last piece, so nothing is held.
				        	String[] strLine_tmp = (strLine + total.toString()).split("\n", -1);
				        	strLine = "";
				        	
				        	Boolean bolReset;
				        	// Read and cleared together under the lock, so a Reset() arriving
				        	// during processing applies to the next batch and is not lost.
				        	synchronized (m_Lock_ResetLoop)
				        	{
				        		bolReset = m_bolResetLoop;
				        		m_bolResetLoop = false;
				        	}
				        	
				        	if(strLine_tmp.length > 0)
							{
				        	
				        		for(int i=0;i<=strLine_tmp.length - 1;i++)
				        		{
				        			// Line-end characters are removed and the text trimmed; blank
				        			// pieces are skipped entirely.
				        			String strTMP = strLine_tmp[i].replaceAll("\n", "").replaceAll("\r", "").replaceAll("\\n", "").replaceAll("\\r", "").trim();
				        			   
									if(strTMP.length() != 0)
									{									
										// The final non-blank piece is always held back raw for
										// the next batch, even if the device sent it complete but
										// without a newline.
										if(i == strLine_tmp.length - 1 && !strTMP.isEmpty())
								    	{
											//La dernière ligne n'est pas traitée
								    		strLine = strLine_tmp[i];
								    		
								    		break;
								    	}
										else
										{											
											strLine = "";
										}
																				
										// Cleared per line so only a C or D line triggers a
										// broadcast; bolValeur is not cleared and keeps its last
										// value. Other key lines and unknown text change nothing.
										bolResultat_Compteur = false;
										bolResultat_Bouton_Panic = false;										
										
										// Key not found									
										if(strTMP.equalsIgnoreCase("NOT FIND KEY!"))
										{											
										}
										else
										// Key A down									
										if(strTMP.equalsIgnoreCase("A DOWN"))
										{											
										}
										else 
										// Key A up																		
										if(strTMP.equalsIgnoreCase("A UP"))
										{											
										}
										else									
											// Key B down									
										if(strTMP.equalsIgnoreCase("B DOWN"))
										{	
										}
										else 
											// Key B up																		
										if(strTMP.equalsIgnoreCase("B UP"))
										{											
										}
										else									
											//*****************************************************************************	
											// Key C down bouton panic									
										if(strTMP.equalsIgnoreCase("C DOWN"))
										{											
											// C lines drive the panic pin: DOWN means true and UP
											// means false.
											bolResultat_Bouton_Panic = true;
											bolValeur = true;											    
										}
										else 
											// Key C up bouton panic																		
										if(strTMP.equalsIgnoreCase("C UP"))
										{
											bolResultat_Bouton_Panic = true;
											bolValeur = false;
										}
										else		
											//*****************************************************************************	
											// Key D down Compteur									
										if(strTMP.equalsIgnoreCase("D DOWN"))
										{	
											// D lines drive the counter pin: DOWN means true and
											// UP means false.
											bolResultat_Compteur = true;
											bolValeur = true;
										}
										else 
											// Key D up Compteur																		
										if(strTMP.equalsIgnoreCase("D UP"))
										{											
											bolResultat_Compteur = true;
											bolValeur = false;
										}
										else		
											// Key E down									
										if(strTMP.equalsIgnoreCase("E DOWN"))
										{											
										}
										else 
											// Key E up																		
										if(strTMP.equalsIgnoreCase("E UP"))
										{											
										}
										
								    	
										// Broadcasts only on a change or a pending reset. Example:
										// two "D DOWN" lines with m_bolPin_Compteur false
										// broadcast true once; the second line sends nothing
										// unless bolReset is true, in which case both lines
										// broadcast.
										if(bolResultat_Compteur == true)
								    	{			
											if(bolValeur != m_bolPin_Compteur || bolReset == true)
							        		{        			
									    		//Send Info
							        			Intent intent = new Intent();
							        			intent.setAction("GPIO_Event_Compteur");
							        			intent.putExtra("Value", bolValeur);	    			
							        			sendBroadcast(intent);	
							        				
							        			m_bolPin_Compteur = bolValeur;
							        		}
								    	}
								    		    						    		
								    	// While panic is disabled, panic lines are dropped and
								    	// m_bolPin_Panic is left unchanged, so the first panic
								    	// line after enabling is compared with the older value.
								    	if(bolResultat_Bouton_Panic == true && bolBouton_Panic_Actif == true)
								    	{
							    			if(bolValeur != m_bolPin_Panic || bolReset == true)
							    			{
							    				//Send Info	
							    				Intent intent = new Intent();
									    		intent.setAction("GPIO_Event_Bouton_Panic");
									    		intent.putExtra("Value", bolValeur);	    			
									    		sendBroadcast(intent);								        			
										        			
									    		m_bolPin_Panic = bolValeur;
							        		}
								    	}
									}
				        		}
				        		
				        		try
				        		{
				        			// After a reset batch, link status true is also rebroadcast.
				        			if(bolReset == true)
				    				{
				    					Envoi_Statut_GPIO(true);						
						    		}
				        		}
				        		catch(Exception e)
								{
									
								}						        		
							}
				        }
					}
					catch(Exception e)
					{						
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
					
					try
					{
						clsUtils.Sleep(100);
					}	
					catch(InterruptedException e)
					{
						// The interrupt from Stop_Thread ends the loop here.
						break;
					}
				}					
			}
			catch(Exception e)
			{			
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally
			{						
				try
				{									  
					// However the loop ends, the input stream is closed and status false is
					// broadcast; the supervising thread then sees this thread dead and closes the
					// socket.
					Close_InputStream(); //Fermer l'input de la connexion						
				    					
				    Envoi_Statut_GPIO(false);
			    					
					clsUtils.Log_Evenement("Closing thread Communication Device FBIO2");	
				}
				catch(Exception e)
				{					
				}
			}				        
	    }	    
	}
	
	
	/* Thread pour envoyer la commande GET au FBIO2 */
	private class Verifie_Envoi_GET_FBIO2_Thread extends Thread 
	{		
	
		public void run() 
		{							
			try
			{
				clsUtils.Log_Evenement("Start thread Device FBIO2 GET Commande");	
				
				// Runs independently of connections, waking every 10 seconds and writing only
				// while a socket output stream is published.
				while(m_bolStop == false)
				{									
					try
					{	
						if(mmOutputStream != null)
						{
							try
							{
								clsUtils.Log_Evenement("FBIO2 envoi GET");
								
								// Write errors are only logged; loss of the link is detected by
								// the reader thread or the 60-second timeout.
								mmOutputStream.write("GET\r\n".getBytes());																							
							}
							catch(Exception e)
					        {
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					        }							
						}							
					}
					catch(Exception e)
					{					
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
					
					try
					{
						clsUtils.Sleep(10000);					
					}
					catch(InterruptedException e)
					{
						// The supervising thread's finally interrupts this sleep, which ends the
						// thread.
						break;
					}
				}
			}
			catch(Exception e)
			{			
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally
			{						
				try
				{																			
					clsUtils.Log_Evenement("Closing thread Device FBIO2 GET Commande");	
				}
				catch(Exception e)
				{					
				}
			}	    									
		}
	}
	
	 /**
	  * Broadcasts the restart action with Value true to the receiver that Start_Service registered
	  * for it.
	  */
	 public void Send_Event_Restart_FBIO() 
	    {	    	
	    	Intent intent = new Intent();
	    	intent.setAction("GPIO_Event_Restart_FBIO2");
	    	intent.putExtra("Value", true);	    	
	    	sendBroadcast(intent);
	    }   
	 
	 /**
	  * Broadcasts the Bluetooth restart action with Value true; the action string matches the
	  * filter registered in Start_Service.
	  */
	 public void Send_Event_Restart_Bluetooth() 
	    {	    	
	    	Intent intent = new Intent();
	    	intent.setAction("Event_Restart_Blueooth");
	    	intent.putExtra("Value", true);	    	
	    	sendBroadcast(intent);
	    }   
	 
	    /**
	     * Sends the "Détecté" model string on every onStart, whether or not a device is connected.
	     */
	    private void Send_Envoi_Event_onStart() 
	    {
	    	try
	    	{	    		
	    		Intent intent = new Intent();
	    		intent.setAction("GPIO_Event_onStart");
	    		intent.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
	    		sendBroadcast(intent);
	    	}
	    	catch (Exception e) 
	    	{
	    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    	}	
	    }
	}

/*
 * Runs an Android service that keeps a Bluetooth RFCOMM link to a paired meter, turns the hex
 * frames it sends into broadcasts, and writes queued commands back to it. Callers use the static
 * Start_Service and Stop_Service methods, which start, bind, stop and unbind the service and
 * register the three event receivers. Three threads share the class's static fields: one finds and
 * connects the device, one reads and parses its bytes, and one drains the outgoing queue. Bound
 * clients reach the running service through the IServiceMeter binder to query its state and queue
 * hex commands.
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
import jalnora.SIV.IServiceMeter;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class SIV_MeterService extends Service {
	
	
    /**
     * Reset() takes this lock when it raises m_bolReset; the device thread reads and clears the
     * flag without taking it.
     */
    private static final Object m_Lock_ResetLoop = new Object();
    /**
     * Serialises every write to mmOutputStream, so the acknowledgement frames from the reading
     * thread and the queued commands from the sending thread never interleave on the socket.
     */
    private static final Object objOutputStream_Lock = new Object();
    /**
     * FIFO of raw command frames filled by the binder's Write_Hex methods and drained one entry at
     * a time by Verifie_Envoi_Donnee_Thread; additions and removals both synchronise on the list
     * itself.
     */
    private static final ArrayList<byte[]> m_lstByte_A_Ecrire = new ArrayList<byte[]>();
    /**
     * Written nowhere else in this class.
     */
    private static Boolean m_bolResetLoop = false;
    /**
     * Non-null only between Start_Service (or Restart_Service) and a completed Stop_Service;
     * Start_Service and onDestroy read it to tell whether a stop is still owed.
     */
    private static Intent objIntent =  null;
    /**
     * Kept so Stop_Service can unbind the same connection that Start_Service bound.
     */
    private static clsServiceConnection objConnection = null;
    /**
     * True while a device session is open; it is cleared after a scan pass that ended without a
     * session and when the device thread exits.
     */
    private static Boolean bolRunning =  false;
    private static Boolean bolThreadPrincipal_Running =  false;
    /**
     * Each thread reference is static, so Demarrage_Thread_Principal can see whether a previous
     * instance is still alive and avoid starting a second one.
     */
    private static Thread objThread_Verification_Device =  null;
    private static Verifie_Communication_Thread objThread_Verifie_Communication =  null;
    private static Verifie_Envoi_Donnee_Thread objThread_Envoi_Donnee =  null;
    /**
     * Output side of the current socket; null when no device is connected, which makes Write and
     * the sending thread skip their work.
     */
    private static OutputStream mmOutputStream = null;
    /**
     * Shared stop flag polled by all three threads; Demarrage_Thread_Principal clears it and
     * Stop_Thread sets it.
     */
    private static Boolean m_bolStop = false;
    /**
     * Context saved by Start_Service and used later by Restart_Service, by the unbind in
     * Stop_Service and by onDestroy.
     */
    private static Context objContext = null;
    /**
     * Label "name [address]" set by the reading thread's constructor and used only in its log
     * lines.
     */
    private static String m_strDevice_Name = "";
    /**
     * Refreshed on connect and on every chunk of bytes received.
     */
    private static Date dtDerniere_Communication_recu =  null;
    /**
     * Client-side proxy to the bound service, set by clsServiceConnection; null before binding or
     * after disconnection.
     */
    private static IServiceMeter m_objMeter = null;
    /**
     * Plain device name reported to clients through Get_Device_Name.
     */
    private static String strDevice_Name = "";
    /**
     * When set, the device thread sends its fixed request frame on its next one-second pass and
     * clears the flag.
     */
    private static Boolean m_bolReset = false;
    /**
     * Receivers registered by Start_Service, kept so UnregisterReceiver can remove each of them.
     */
    private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();
    /**
     * Non-zero value from Write_Hex_TypeRetour; the next parsed 4F frame is broadcast as
     * statistics tagged with it, then it is reset to 0.
     */
    private static int m_intTypeRetour = 0;
    
    
    
    
    /**
     * Starts the service again with the context saved by an earlier Start_Service; does nothing if
     * Start_Service was never called.
     */
    public static void Restart_Service()
    {
    	if(objContext != null)
    	{
    		objIntent = new Intent(objContext, SIV_MeterService.class);
    		objContext.startService(objIntent);
    	}
    }
    
    /**
     * Asks the bound service whether its device thread is running, so the answer comes from the
     * service process through the binder; returns false while unbound or when the remote call
     * fails.
     */
    public static Boolean Get_Running()
    {
    	try
    	{
    		if(m_objMeter == null) return false;
    		
    		return m_objMeter.Get_Running();
    	}
    	catch (RemoteException e)
		{
			return false;
		}
        
    }
    
    /**
     * Any previous run is stopped first, so receivers and the binding are not duplicated. The
     * order is: start the service, register the status, statistics and counter receivers, then
     * bind so m_objMeter is filled once the connection arrives.
     */
    public static void Start_Service(Context objTmpContext)
    {
    	
    	if(objIntent != null)  Stop_Service(objContext);
    	objContext = objTmpContext;
    	objIntent = new Intent(objTmpContext, SIV_MeterService.class);
    	objTmpContext.startService(objIntent);
        
    	//Event Statut
    	IntentFilter _intent = new IntentFilter();
		_intent.addAction("Meter_Event_Statut");
    	clsEvent.clsMeter_Event_Statut objEvent = new clsEvent.clsMeter_Event_Statut();
		clsUtils.registerReceiver_Interne(objTmpContext, objEvent, _intent);
		colReceiver.add(objEvent);
    	
		_intent = new IntentFilter();
		_intent.addAction("Meter_Event_Statistics");
    	clsEvent.clsMeter_Event_Statistics objEvent2 = new clsEvent.clsMeter_Event_Statistics();
		clsUtils.registerReceiver_Interne(objTmpContext, objEvent2, _intent);
		colReceiver.add(objEvent2);
		
		_intent = new IntentFilter();
		_intent.addAction("GPIO_Event_Compteur");
    	clsEvent.clsGPIO_Event_Compteur objEvent3 = new clsEvent.clsGPIO_Event_Compteur();
		clsUtils.registerReceiver_Interne(objTmpContext, objEvent3, _intent);
		colReceiver.add(objEvent3);
		
		//Definition du bind
    	objConnection = new clsServiceConnection();
		// BIND_AUTO_CREATE would create the service even if the startService call above had not.
		Intent i = new Intent();
		// The bind targets this service by explicit class name within the jalnora.SIV package.
		i.setClassName("jalnora.SIV", SIV_MeterService.class.getName());
		objTmpContext.bindService(i, objConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Receivers are removed first, then the binding is released through the stored objContext,
     * then the service is stopped. Each step logs its own failure and does not prevent the steps
     * after it.
     */
    public static void Stop_Service(Context objTmpContext)
    {
    	UnregisterReceiver(objTmpContext);
    	try
    	{
    		if(objConnection != null)
        	{
    			objContext.unbindService(objConnection);
    			objConnection = null;
        	}
    	}
    	catch(Exception e)
    	{
    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    	
    	//Si arret normal
    	if(objIntent != null)
    	{
    		try
	    	{
    			objTmpContext.stopService(objIntent);
    			objIntent = null;
	    	}
	    	catch(Exception e)
	    	{
	    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    	}
    	}
    	else
    	{
    		try
	    	{
    			objTmpContext.stopService(new Intent(objTmpContext, SIV_MeterService.class));
	    	}
	    	catch(Exception e)
	    	{
	    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    	}
    	}
    }
    
    /**
     * Each receiver is unregistered on its own, so one that was never registered or is already
     * gone does not keep the rest registered. The list is emptied only when a context was
     * supplied.
     */
    private static void UnregisterReceiver(Context objTmpContext) 
    {
    	try
    	{
    		if(colReceiver != null)
    		{
    			if(objTmpContext != null)
    			{
	    			for(BroadcastReceiver objReceiver: colReceiver)
	    			{
	    				try
	    				{
	    					objTmpContext.unregisterReceiver(objReceiver);
	    				}
	    				catch(Exception e2)
	    	    		{
	    	    			//Ignorer l'erreur de ce receiver
	    	    		}
	    			}
	    			
	    			colReceiver.clear();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    
    /**
     * Only raises m_bolReset; the device thread sends the fixed request frame on its next
     * one-second poll while a session is open.
     */
    public void Reset()
    {
    	synchronized (m_Lock_ResetLoop)
    	{
    		clsUtils.Log_Evenement("Meter RESET");
    		m_bolReset = true;
    	}
    }
    
    /**
     * Writes are dropped silently while no device is connected or when the stream throws; callers
     * get no indication of failure.
     */
    private void Write(final byte[] buffer) 
	{
        try {
        	synchronized (objOutputStream_Lock)
        	{
        		if(mmOutputStream != null) mmOutputStream.write(buffer);
        	}

        } catch (Exception e2) {
        	//Ignorer
        }
    }
    
    
    /**
     * Broadcasts "Meter_Event_Statut" with a boolean "Value": true when a session opens and false
     * when the reading thread ends.
     */
    private void Envoi_Statut(Boolean bolTmpValue)
    {
    	try
        {
    		Intent intent = new Intent();
    		intent.setAction("Meter_Event_Statut");
    		intent.putExtra("Value", bolTmpValue);
    		this.sendBroadcast(intent);
        }
        catch(Exception e)
        {
        	clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    
    @Override
    public void onCreate()
    {   
        try
    	{
    		clsUtils.Log_Evenement("onCreate Meter ");
    	}
    	catch(Exception e)
    	{
    		//Ignorer
    	}
        
        // Threads start on creation, so they run before any onStartCommand or onBind call.
        Demarrage_Thread_Principal();
    }
    
    /**
     * Clears m_bolStop and starts the device thread and the sending thread, each only when it is
     * missing or dead, so repeated calls from onCreate and onStartCommand never create duplicates.
     * A dead thread object is interrupted and discarded before it is replaced.
     */
    private void Demarrage_Thread_Principal()
    {
    	try
    	{
    		m_bolStop = false;
	    	//Thread Principal
			if(objThread_Verification_Device == null || objThread_Verification_Device.isAlive() == false)
	    	{
	    		try
	    		{
	    			if(objThread_Verification_Device != null) objThread_Verification_Device.interrupt();
	    		}
	    		catch(Exception e)
	    		{
	    			//Ignorer
	    		}
	    		
	    		objThread_Verification_Device = null;
	    		objThread_Verification_Device = new Thread(new Verification_Device_Thread());
	    		objThread_Verification_Device.setName("Meter Verification_Device");
	    		objThread_Verification_Device.start();
			}
			
			//Thread Envoi
			if(objThread_Envoi_Donnee == null || objThread_Envoi_Donnee.isAlive() == false)
	    	{
	    		try
	    		{
	    			if(objThread_Envoi_Donnee != null) objThread_Envoi_Donnee.interrupt();
	    		}
	    		catch(Exception e)
	    		{
	    			//Ignorer
	    		}
				
	    		objThread_Envoi_Donnee = null;
				objThread_Envoi_Donnee = new Verifie_Envoi_Donnee_Thread();
				objThread_Envoi_Donnee.setName("Meter Envoi_Donnee");
				objThread_Envoi_Donnee.start();
			}
    	}
    	catch(Exception e)
    	{
    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    /**
     * Only the reading thread is interrupted. The device thread and the sending thread notice
     * m_bolStop on their next pass, which can take up to their sleep of 5 s and 10 s.
     */
    private void Stop_Thread(Boolean bolTmpValue)
    {
    	try
    	{
    		m_bolStop = bolTmpValue;
    		if(objThread_Verifie_Communication != null) objThread_Verifie_Communication.interrupt();
    	}
    	catch(Exception e)
    	{
    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    /**
     * Every start command raises the reset flag and makes sure the threads are running before the
     * action is checked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	clsUtils.Log_Evenement("onStartCommand Meter");
    	
    	//Reset
    	Reset();
    	
    	Demarrage_Thread_Principal();
    	
    	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String action = (intent != null) ? intent.getAction() : null;
        // The "stop" action comes from the notification's PendingIntent below, so tapping the
        // notification sets the stop flag, removes the notification and stops the service.
        if(action!=null && action.equals("stop")) 
        {
        	clsUtils.Log_Evenement("OnCancel Meter");
	        Stop_Thread(true);
        	notificationManager.cancel(1);
        	stopSelf();
        }
        else 
        {
        	Demarrage_Thread_Principal();
        	// The intent's action is "stop" and it targets this class, so it routes back into this
        	// method's first branch.
        	Intent resultIntent = new Intent("stop", null, this, this.getClass());
            PendingIntent pendingIntent = PendingIntent.getService(this, 1, resultIntent, 0);
        	
        	Notification.Builder mBuilder = new Notification.Builder(this)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.icone_meter)
            .setContentTitle("Meter Service");
        	
        	// Builder.build() exists only from API 16; older releases use getNotification().
        	if(Build.VERSION.SDK_INT < 16)
        	{
        		notificationManager.notify(1, mBuilder.getNotification());
        	}
        	else
        	{
        		
        		notificationManager.notify(1, mBuilder.build());
        	}
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts the threads.
        return Service.START_STICKY;
    }
    
    @Override
    public void onDestroy()
    {
    	Stop_Thread(true);
    	// When objIntent is still set the service did not go through Stop_Service, so the
    	// receivers are left registered for the caller's later Stop_Service.
    	if(objIntent == null) UnregisterReceiver(objContext);
        clsUtils.Log_Evenement("Destroy Meter");
    }
    
    
    @Override
	public boolean onUnbind(Intent intent)
	{
		clsUtils.Log_Evenement("onUnbind Meter !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Returning true makes the system call onRebind instead of onBind when clients bind again.
		return true;
	}
    
    @Override
    public IBinder onBind(Intent intent)
    {
    	// Each bind raises the reset flag, so a newly bound client gets a fresh reply from the
    	// meter.
    	Reset();
    	clsUtils.Log_Evenement("onbind Meter ------------------------------");
		return new IServiceMeter.Stub() 
		{
			public boolean Get_Running() throws RemoteException 
			{
				try
				{
					return bolThreadPrincipal_Running;
				}
				catch(Exception e)
				{
					return false;
				}
			}
			
			public String Get_Device_Name() throws RemoteException 
			{
				try
				{
					return strDevice_Name;
				}
				catch(Exception e)
				{
					return "";
				}
			}
			
			// Equivalent to Write_Hex_TypeRetour with 0, which queues the frame without changing
			// m_intTypeRetour.
			public boolean Write_Hex(String strHex) throws RemoteException
			{
				return Write_Hex_TypeRetour(strHex, 0);
			}
			
			// Queues the converted bytes for the sending thread instead of writing them directly.
			// A non-zero iTypeRetour replaces any pending one, so only the latest request tags the
			// next statistics broadcast. Returns false only when conversion or queueing throws.
			public boolean Write_Hex_TypeRetour(String strHex, int iTypeRetour) throws RemoteException 
			{
				try
				{
					synchronized (m_lstByte_A_Ecrire) 
		        	{
						if(iTypeRetour != 0)
						{
							m_intTypeRetour = iTypeRetour;
						}
		        		m_lstByte_A_Ecrire.add(clsUtils.convertHexStringToByteArray(strHex));
	        		}
	        		
					return true;
		        	
				}
				catch(Exception e)
				{
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					return false;
				}
			}
		};
    }
    
    /**
     * Publishes the proxy both here and in objGlobal, and raises the reset flag once the binding
     * is live.
     */
    public static class clsServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName className, IBinder iBinder) 
		{
			m_objMeter = IServiceMeter.Stub.asInterface(iBinder);
			objGlobal.objCommucation_Compteur = m_objMeter;
			m_bolReset = true;
			
		}
		
		public void onServiceDisconnected(ComponentName className) 
		{
			m_objMeter = null;
			objGlobal.objCommucation_Compteur = null;
		}
	}
    
    /**
     * Reads the socket in chunks of up to five bytes, keeps them as a space-separated hex string,
     * and pulls complete frames from the front of that string.
     */
    private class Verifie_Communication_Thread extends Thread
    {
    	BluetoothSocket m_objSocket;
        InputStream m_objInputStream;

        
        /**
         * Sets the shared m_strDevice_Name; if getInputStream fails the stream stays null and
         * run() exits at once.
         */
        public Verifie_Communication_Thread(BluetoothSocket objTmpSocket, String strDevice_Name_TMP)
		{
        	m_objSocket = objTmpSocket;
        	m_strDevice_Name = strDevice_Name_TMP;
        	try
			{
				m_objInputStream = objTmpSocket.getInputStream();
			} 
        	catch (Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
        
        /**
         * Called from this thread's own finally block and again by the device thread after the
         * session ends; the null check makes the second call a no-op.
         */
        public void Close_InputStream()
        {
        	try
        	{
        		clsUtils.Log_Evenement("Device Meter Close_InputStream");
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

        @Override
        public void run() 
        {
        	try
        	{
        		clsUtils.Log_Evenement("Device Meter Open_InputStream");
        		
        		String strTemp2 = "";
        		String[] items;
	        	// Each pass reads only what is already available, then sleeps 100 ms, so at most
	        	// five bytes are taken per pass.
	        	while (m_objSocket != null && m_objInputStream != null)
	        	{
	        		if(m_bolStop) break;
	        		
	        		//Valeur conservee si une erreur survient pendant le traitement
	        		String str = strTemp2;
	        		try
	        		{
		        		byte[] buffer = new byte[5];  // buffer store for the stream
	         
		        		try
		        		{
			        		//Lire la valeur recu
			        		if(m_objInputStream.available() > 0)
			        		{
								int T = m_objInputStream.read(buffer, 0, buffer.length);
								// -1 means the stream ended, so the session is over and the loop
								// exits.
								if (T == -1 || T > buffer.length) 
			                	{
									clsUtils.Log_Evenement("Device Meter lost2: " + m_strDevice_Name + " T:" + T);
									break;
			                	}
								
								if (T <= 0)
								{
									clsUtils.Log_Evenement("Test: " + T);
								}
								else
								{
									StringBuilder sbHex = new StringBuilder();
									for(int j = 0; j < T; j++)
									{
										if(sbHex.length() > 0) sbHex.append(" ");
										sbHex.append(String.format(Locale.US, "%02X", buffer[j] & 0xFF));
									}
									// Example: a buffer still holding "02 41" and a read of bytes
									// 0x01 and 0x31 gives "02 41 01 31".
									strTemp2 = (strTemp2.trim() + " " + sbHex.toString()).trim();
									dtDerniere_Communication_recu = new Date();
								}
			        		}
		        		}
			        	catch(Exception e)
			        	{
			        		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			        		clsUtils.Log_Evenement("Device Meter lost: " + m_strDevice_Name);
			        		break;
			        	}
		        		
		        		str = strTemp2;
		        		//on doit composer les messages au bon format
		        		if(strTemp2.length() > 0)
		        		{
		        			//Traiter tous les messages complets recus
		        			while(true)
		        			{
				        		// Eight characters is the shortest string with three tokens, and
				        		// the third token holds the data length.
				        		if(strTemp2.startsWith("02") == true && strTemp2.length() >= 8)
				        		{
			        				//on doit arrive ici avec un string d'au moins 8 caracteres
				        			//02 XY 00 LZ 03
				        			//ou XY: Command ID
					        		while(strTemp2.equals("02") == false && strTemp2.startsWith("02 00") == true)
				        			{
				        				//Retirer les deux premiers octets
				        				if(strTemp2.length() < 6)
				        				{
				        					strTemp2 = "02";
				        					str = strTemp2;
				        					break;
				        				}
				        				else
				        				{
				        					strTemp2 = strTemp2.substring(6).trim();
				        					str = strTemp2;
				        				}
				        			}
					        		
					        		if(strTemp2.length() >= 8 && strTemp2.startsWith("02"))
					        		{
					        			//Longueur des donnees (troisieme octet)
						        		int iSize = (int) Long.parseLong(strTemp2.split(" ")[2], 16);
						        		
						        		if(strTemp2.split(" ").length >= iSize + 5)
						        		{
					        				// Split
						        			items = strTemp2.split(" ", iSize + 6);
						        			String strTemp3 = strTemp2;
		    				        		// When the buffer holds exactly one frame there is no
		    				        		// remainder element, so nothing is left and strTemp3
		    				        		// keeps the whole buffer.
		    				        		if(items.length >= iSize + 6)
		    				        		{
		    				        			strTemp3 = "";
		    				        			for(int i = 0; i< items.length-1; i++)
		    				        			{
		    				        				if(strTemp3.isEmpty() == false) strTemp3 += " ";
		    				        				strTemp3 += items[i];
		    				        			}
		    				        			
		    				        			//Reste a traiter
		    				        			str = items[items.length - 1];
		    				        		}
		    				        		else
		    				        		{
		    				        			str = "";
		    				        		}
		    				        		
		    				        		synchronized(objOutputStream_Lock)
		    				        		{
		    				        			// A fixed acknowledgement frame is written after
		    				        			// every complete frame, before its command is
		    				        			// dispatched. The lock is reentrant, so Write can
		    				        			// take it again.
		    				        			SIV_MeterService.this.Write(clsUtils.convertHexStringToByteArray("02 5A 00 58 03"));	
		    				        		}
		    				        		
		    				        		//Identifie la commande
		    				        		clsUtils.Log_Evenement("Q4: " + items[1]);
		    				        		// items[1] is the command token. Commands 41 and 4A
		    				        		// both broadcast "GPIO_Event_Compteur" with false only
		    				        		// when the first data token converts to "0". 42, 4B
		    				        		// and 5A are consumed without action; any other
		    				        		// command is logged.
		    				        		if(items[1].toUpperCase().equals("41"))
		    				        		{
			    				        		Boolean bolTemp2 = true;
			    				        		if(clsUtils.convertHexToAscii(items[3]).equals("0") == true) bolTemp2 = false;
			    				        		
			    				        		Intent intent = new Intent();
			    				        		intent.setAction("GPIO_Event_Compteur");
			    				        		intent.putExtra("Value", bolTemp2);
			    				        		sendBroadcast(intent);
		    				        		
			    				        		if(iSize > 1)
			    				        		{
			    				        			clsUtils.Log_Evenement("Valeur?? : " + strTemp3);
			    				        		}
		    				        		}
		    				        		else if(items[1].toUpperCase().equals("42"))
		    				        		{
		    				        			//Aucun traitement
		    				        		}
		    				        		else if(items[1].toUpperCase().equals("4A"))
		    				        		{
		    				        			Boolean bolTemp2 = true;
			    				        		if(clsUtils.convertHexToAscii(items[3]).equals("0") == true) bolTemp2 = false;
			    				        		
			    				        		Intent intent = new Intent();
			    				        		intent.setAction("GPIO_Event_Compteur");
			    				        		intent.putExtra("Value", bolTemp2);
			    				        		sendBroadcast(intent);
		    				        		}
		    				        		else if(items[1].toUpperCase().equals("4B"))
		    				        		{
		    				        			//Aucun traitement
		    				        		}
		    				        		else if(items[1].toUpperCase().equals("4F"))
		    				        		{
		    				        			strTemp3 = "";
		    				        			// Joins the iSize data tokens and converts them to
		    				        			// text for fixed-width decoding.
		    				        			for(int i = 3; i< 3 + iSize; i++)
		    				        			{
		    				        				strTemp3 += items[i];
		    				        			}
		    				        			
		    				        			strTemp3 = clsUtils.convertHexToAscii(strTemp3);
		    				        			
		    				        			//Envoyer les statistiques seulement si elles ont ete demandees
		    				        			if(strTemp3.isEmpty() == false && m_intTypeRetour != 0)
		    				        			{
				    				        		String Type_Distance = null;
				    				        		String Total_Fare = null;
				    				        		String Total_Extra = null;
				    				        		String Total_Tax = null;
				    				        		String Total_Distance = null;
				    				        		String Total_Paid_Distance = null;
				    				        		String Total_Total_Trip = null;
		    				        	
				    				        		try
				    				        		{
				    				        			Type_Distance = "";
				    					        		Total_Fare = "";
				    					        		Total_Extra = "";
				    					        		Total_Tax = "";
				    					        		Total_Distance = "";
				    					        		Total_Paid_Distance = "";
				    					        		Total_Total_Trip = "";
		    				        	
				    				        			// Fixed layout: one character of distance type, then
				    				        			// six ten-character fields at 1, 11, 21, 31, 41 and
				    				        			// 51. Example: a 40-character text fills type, fare,
				    				        			// extra and tax, fails on the distance substring,
				    				        			// and broadcasts the remaining fields as "".
				    				        			Type_Distance = strTemp3.substring(0, 1);
				    				        			Total_Fare = strTemp3.substring(1, 11);
				    				        			Total_Extra = strTemp3.substring(11, 21);
				    				        			Total_Tax = strTemp3.substring(21, 31);
				    				        			Total_Distance = strTemp3.substring(31, 41);
				    				        			Total_Paid_Distance = strTemp3.substring(41, 51);
				    				        			Total_Total_Trip = strTemp3.substring(51, 61);
				    				        		}
				    				        		catch(Exception e)
				    				        		{
				    				        			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				    				        		}
		    				        	
				    				        		Intent intent = new Intent();
				    		        				intent.setAction("Meter_Event_Statistics");
				    		        				intent.putExtra("Type_Distance", Type_Distance);
				    		        				intent.putExtra("Total_Fare", Total_Fare);
				    		        				intent.putExtra("Total_Extra", Total_Extra);
				    		        				intent.putExtra("Total_Tax", Total_Tax);
				    		        				intent.putExtra("Total_Distance", Total_Distance);
				    		        				intent.putExtra("Total_Paid_Distance", Total_Paid_Distance);
				    		        				intent.putExtra("Total_Total_Trip", Total_Total_Trip);
				    		        				intent.putExtra("TypeRetour", m_intTypeRetour);
				    		        				sendBroadcast(intent);
				    		        				
				    		        				// The request is satisfied, so later 4F frames are
				    		        				// ignored until another Write_Hex_TypeRetour call.
				    		        				m_intTypeRetour = 0;
		    				        			}
		    				        		}
		    				        		else if(items[1].toUpperCase().equals("5A"))
		    				        		{	
		    				        			//Aucun traitement
		    				        		}
		    				        		else 
		    				        		{
		    				        			clsUtils.Log_Evenement("Commande inconnue: " + items[1]);
		    				        		}
		    				        		
		    				        		//Continuer avec le reste
		    				        		strTemp2 = str;
		    				        		// Goes back to look for another complete frame in the
		    				        		// remainder.
		    				        		continue;
				        				}
				        			}
				        		}
		        		
			        			//Retirer ce qui ne commence pas par 02
			        			while (strTemp2.length() > 0 && strTemp2.startsWith("02") == false)
	       						{
	       							if(strTemp2.length() < 3)
		        					{
	       								strTemp2 = "";
	       								str = strTemp2;
		        						break;
		        					}
	       							else
	       							{
	       								strTemp2 = strTemp2.substring(3).trim();
	       								str = strTemp2;
	       							}
		        				}
			        			break;
		        			}
		        		}
	        		}
	        		catch(Exception e)
	        		{
	        			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	        			strTemp2 = str;
	        		}
	        		
	        		try
	        		{
	        			clsUtils.Sleep(100);
	        		}
	        		catch(InterruptedException e)
	        		{
	        			// An interrupt from Stop_Thread ends the session here.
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
        		// Closing the stream and broadcasting false happen on every exit path, so
        		// listeners always learn that the session ended.
        		try
        		{
        			Close_InputStream();
        			Envoi_Statut(false);
        			clsUtils.Log_Evenement("Closing thread Communication Device Meter");
        		}
        		catch(Exception e)
        		{
        			//Ignorer
        		}
        	}
        }
    }
    
    /**
     * Sends queued frames back to back while a device is connected and the queue has entries;
     * otherwise it sleeps 10 s, so a command queued while idle can wait that long.
     */
    private class Verifie_Envoi_Donnee_Thread extends Thread
    {
    	
    	public Verifie_Envoi_Donnee_Thread()
		{
        	
		}

        @Override
        public void run() 
        {
        	try
        	{
        		clsUtils.Log_Evenement("Start thread Device Meter Status Commande");
        		while (m_bolStop == false)
	        	{
	        		try
	        		{
		        		try
			        	{
			        		if(mmOutputStream != null)
			        		{
			        			// The size is read outside the lock; only this thread removes
			        			// entries, so the entry taken inside the lock is still the one
			        			// counted.
			        			if(m_lstByte_A_Ecrire.size() > 0)
			        			{
			        				synchronized (m_lstByte_A_Ecrire) 
						        	{
				        				Write(m_lstByte_A_Ecrire.get(0));
				        				m_lstByte_A_Ecrire.remove(0);
			        				}
			        				//Envoyer la suite sans attendre
			        				continue;
			        			}
			        		}
			        	}
			        	catch(Exception e2)
			        	{
			        		clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
			        	}
	        		}
	        		catch(Exception e3)
			    	{
			    		clsUtils.Log_Erreur(e3.toString(), clsUtils.print_StackTrace(e3.getStackTrace()));
			    	}
	        		
		        	try
	        		{
		        		clsUtils.Sleep(10000);
	        		}
		        	catch(InterruptedException e)
		        	{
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
	        		clsUtils.Log_Evenement("Closing thread Device Meter Envoi Donnee");
	        	}
	        	catch(Exception e)
	        	{
	        		//Ignorer
	        	}
        	}
        }
    }

    
    /**
     * Scans bonded devices every 5 s and connects to the first whose name starts with the expected
     * prefix. While that session lasts it polls once a second, then tears the link down and
     * rescans after 100 ms.
     */
    private class Verification_Device_Thread extends Thread
    {
		@Override
		public void run()
		{
			try
			{
				// Fixed RFCOMM service UUID used when opening the socket.
				final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				clsUtils.Log_Evenement("Start thread Verification Device Meter");
				bolThreadPrincipal_Running = true;
				BluetoothDevice device = null;
				BluetoothSocket mySocket = null;
				Set<BluetoothDevice> lstDevices = null;
				
				while (m_bolStop == false)
				{
					int intSleep = 5000;

					try
					{
						try
						{
							lstDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						}
						catch (Exception e)
						{
							// When the adapter call needs a Looper on this thread, one is prepared
							// so later passes can succeed; that pass finds no devices unless an
							// earlier list is still held.
							if(e.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()") == true)
							{
								Looper.prepare();
							}
							else
							{
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}
						}

						if(lstDevices != null && lstDevices.size() > 0)
						{
							// loop through paired devices
							for(Iterator<BluetoothDevice> iterator = lstDevices.iterator(); iterator.hasNext();)
							{
								// get paired device
								device = iterator.next();
								
								if(device != null)
								{
									// make sure it's a Centrodyne meter
									if(device != null && device.getName() != null && device.getName().startsWith("CENTRODYNE-"))
									{
										
										try
										{
											// try to connect to device and connect if successful!
											mySocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
											mySocket.connect();
										}
										catch(Exception e2)
										{
											Log.e("SIV_Debug", e2.toString() + " " + clsUtils.print_StackTrace(e2.getStackTrace()));
											clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()), 0L, true);
											try
											{
												mySocket.close();
											}
											catch(Exception e4)
											{
												//Ne rien faire
											}
											mySocket = null;
										}
										
										if (mySocket != null)
										{
											//ici on doit faire le suivi avec le compteur
											try
											{
												clsUtils.Log_Evenement("Device Meter found: " + device.getName() + " [" + device.getAddress() + "]");
												
												strDevice_Name = device.getName();
												bolRunning = true;
												// The reading thread is started before
												// mmOutputStream is set, so the first
												// acknowledgement frames can be dropped by Write if
												// bytes arrive at once.
												objThread_Verifie_Communication = new Verifie_Communication_Thread(mySocket, device.getName() + " [" + device.getAddress() + "]");
												objThread_Verifie_Communication.setName("Verifie_Communication_Meter");
												objThread_Verifie_Communication.start();
												
												mmOutputStream = mySocket.getOutputStream();
												Envoi_Statut(true);
												// Raising the reset flag makes the first poll below
												// send the fixed request frame to the new device.
												m_bolReset = true;
												dtDerniere_Communication_recu = new Date();
												
												//Verifier si la communication est toujours active
												while(objThread_Verifie_Communication.isInterrupted() == false && objThread_Verifie_Communication.isAlive() == true)
												{
													if(m_bolReset == true)
													{
														m_bolReset = false;
														SIV_MeterService.this.Write(clsUtils.convertHexStringToByteArray("02 49 00 4B 03"));
													}
													
													try
													{
														clsUtils.Sleep(1000);
													}
													catch(InterruptedException e)
													{
														// Returning here still runs the finally block, which
														// stops the sending thread and clears the running
														// flags.
														return;
													}
												}
												
												objThread_Verifie_Communication.Close_InputStream();
												objThread_Verifie_Communication = null;
											}
											catch(Exception e)
											{
												clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
											}
											
											try
											{
												mmOutputStream.close();
											}
											catch(Exception e)
											{
												try
												{
													clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
												}
												catch(Exception e2)
												{
													//ignorer
												}
											}
											mmOutputStream = null;
											
											try
											{
												mySocket.close();
												
											}
											catch(Exception e)
											{
												//ignorer
											}
											
											mySocket = null;
											
											// A session just ended, so the next scan comes after
											// 100 ms instead of 5 s, and the break skips the
											// remaining bonded devices.
											intSleep = 100;
											break;
										}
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
						clsUtils.Sleep(intSleep);
					}
					catch(InterruptedException e)
					{
						break;
					}
					
					// Only a pass that had no session clears bolRunning, so it stays true across a
					// quick reconnect.
					if(intSleep != 100)
					{
						if(bolRunning == true)  bolRunning = false;
					}
				}
			}
			catch(Exception e)
			{
				//ignorer
			}
			finally
			{
				try
				{
					// The sending thread is tied to this thread's life: both references are
					// cleared so Demarrage_Thread_Principal restarts both on the next start
					// command.
					try
					{
						if(objThread_Envoi_Donnee != null) objThread_Envoi_Donnee.interrupt();
					}
					catch(Exception e)
					{
						//ignorer
					}
					
					objThread_Envoi_Donnee = null;
					objThread_Verification_Device = null;
					clsUtils.Log_Evenement("Closing thread Verification Device Meter");
					bolRunning = false;
            		bolThreadPrincipal_Running = false;
				}
				catch(Exception e)
				{
					//ignorer
				}
			}
		}
    }
}

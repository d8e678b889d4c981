/*
 * Runs an Android service that finds a paired Bluetooth device by name prefix, keeps an RFCOMM
 * link to it, and turns the hex frames it receives into broadcast intents. Start_Service starts
 * and binds the service and registers receivers for those broadcasts. Bound clients reach the
 * service through the IServiceMeter stub returned by onBind, and its write methods add frames to a
 * queue. Three threads share static state: the device thread connects and watches the link, the
 * communication thread reads and parses frames, and the send thread drains the write queue into
 * the shared output stream. m_bolStop ends all three loops, and m_bolReset asks the device thread
 * to resend its start frame.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class SIV_MeterService extends Service {
	private static Boolean m_bolResetLoop = false;
	/**
	 * Lock taken by Reset while it raises m_bolReset.
	 */
	private static final Object m_Lock_ResetLoop = new Object();
	/**
	 * The start intent, kept so Stop_Service can stop the service with the same intent;
	 * Start_Service and Restart_Service replace it.
	 */
	private static Intent objIntent = null;
	/**
	 * Binding held between Start_Service and Stop_Service; it is nulled once unbound, so a second
	 * Stop_Service skips the unbind.
	 */
	private static clsServiceConnection objConnection = null;
	/**
	 * True while the device thread holds a connected socket; it is cleared after a cycle that
	 * found no connection and when the device thread exits.
	 */
	private static Boolean bolRunning = false;
	/**
	 * Reported by the binder's Get_Running; it is true from the start of the device thread until
	 * that thread's finally block runs.
	 */
	private static Boolean bolThreadPrincipal_Running = false;
	private static Thread objThread_Verification_Device = null;
	private static Verifie_Communication_Thread objThread_Verifie_Communication = null;
	private static Verifie_Envoi_Donnee_Thread objThread_Envoi_Donnee = null;
	/**
	 * Output stream of the current socket, set by the device thread after connecting and nulled
	 * after the link drops; Write and the send thread skip writing while it is null.
	 */
	private static OutputStream mmOutputStream = null;
	private static final Object objOutputStream_Lock = new Object();
	/**
	 * Stop flag checked by all three thread loops; Demarrage_Thread_Principal clears it and
	 * Stop_Thread sets it.
	 */
	private static Boolean m_bolStop = false;
	private static Context objContext = null;
	/**
	 * Label of the connected device, its name plus its address in brackets, used only in the
	 * communication thread's log lines.
	 */
	private static String m_strDevice_Name = "";

	/**
	 * Time of the last received bytes, refreshed on every non-empty read and on each new
	 * connection.
	 */
	private static Date dtDerniere_Communication_recu = null;

    /**
     * Proxy to this service obtained through the binding and also published in objGlobal; it is
     * null until connected and after a disconnect.
     */
    private static IServiceMeter m_objMeter = null;

	/**
	 * Queue of frames waiting to be sent, filled by the binder's Write_Hex methods and drained in
	 * order by the send thread; adds and removals lock the list itself.
	 */
	private static final ArrayList<byte[]> m_lstByte_A_Ecrire = new ArrayList<byte[]>();
	/**
	 * Pending return type for the next 4F frame: a non-zero value set by Write_Hex_TypeRetour lets
	 * one statistics broadcast through, then the handler puts it back to 0.
	 */
	private static int m_intTypeRetour = 0;

	/**
	 * Receives the binding made in Start_Service. On connect it stores the proxy in both static
	 * slots and raises m_bolReset, so the device thread resends its start frame on its next
	 * one-second check.
	 */
	public static class clsServiceConnection implements ServiceConnection {
	    @Override
	    public void onServiceConnected(ComponentName component, IBinder iservice) {
	    	m_objMeter = IServiceMeter.Stub.asInterface(iservice);
	    	objGlobal.objCommucation_Compteur = m_objMeter;
	    	m_bolReset = true;
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName component) {
	    	m_objMeter = null;
	    	objGlobal.objCommucation_Compteur = null;
	    }
	};

	/**
	 * Starts the service again with the context saved by Start_Service; it does nothing if
	 * Start_Service never ran.
	 */
	public static void Restart_Service()
	{
		if (objContext!=null)
		{
			objIntent = new Intent(objContext, SIV_MeterService.class);
			objContext.startService(objIntent);
		}
	}
	/**
	 * Asks the bound service whether its device thread is running; it returns false when the
	 * service is not yet bound or the remote call fails.
	 */
	public static Boolean Get_Running()
    {
    	Boolean bolReturn = false;
    	try {
    		if (m_objMeter==null)
    			bolReturn = false;
    		else
    			bolReturn =  m_objMeter.Get_Running();
    	} catch (RemoteException e) {
    		bolReturn = false;
    	}
    	return bolReturn;
    }
	/**
	 * Must run before Stop_Service and Restart_Service, which use the context it saves. It both
	 * starts and binds: startService leads to onStartCommand and the foreground notification,
	 * while BIND_AUTO_CREATE makes onBind hand back the stub that clsServiceConnection stores.
	 */
	public static void Start_Service(Context context)
	{
        objContext = context;

		objIntent = new Intent(context, SIV_MeterService.class);
		context.startService(objIntent);

		// These action strings match the ones Envoi_Statut and the communication thread broadcast,
		// so each receiver gets its matching events.
		IntentFilter objfilter1 = new IntentFilter();
		objfilter1.addAction("Meter_Event_Statut");
		clsEvent.clsMeter_Event_Statut objMeter_Statut = new clsEvent.clsMeter_Event_Statut();
		context.registerReceiver(objMeter_Statut, objfilter1);

		IntentFilter objfilter2 = new IntentFilter();
		objfilter2.addAction("Meter_Event_Statistics");
		clsEvent.clsMeter_Event_Statistics objMeter_Statistics = new clsEvent.clsMeter_Event_Statistics();
		context.registerReceiver(objMeter_Statistics, objfilter2);

        IntentFilter objfilter3 = new IntentFilter();
        objfilter3.addAction("GPIO_Event_Compteur");
        clsEvent.clsGPIO_Event_Compteur objGPIO_Event_Compteur = new clsEvent.clsGPIO_Event_Compteur();
        context.registerReceiver(objGPIO_Event_Compteur, objfilter3);

        // The explicit class name targets this service inside the package jalnora.SIV.
        objConnection = new clsServiceConnection();
        Intent intent = new Intent();
        intent.setClassName("jalnora.SIV",
                SIV_MeterService.class.getName());
        context.bindService(intent, objConnection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Unbinds with the context saved by Start_Service, then stops the service. Each step logs its
	 * own failure, so a failed unbind still lets the stop run. Once the service is destroyed,
	 * onDestroy sets the stop flag for the threads.
	 */
	public static void Stop_Service(Context context)
	{
		try
		{
			if(objConnection!=null)
			{
	            objContext.unbindService(objConnection);
	            objConnection=null;
			}
        }
		catch (Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

		if (objIntent!=null)
		{
			try
			{
				context.stopService(objIntent);
			}
			catch (Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		else
		{
			try
			{
				Intent intent = new Intent(context, SIV_MeterService.class);
				context.stopService(intent);
			}
			catch (Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}

	private static Boolean m_bolReset = false;
	/**
	 * Asks the device thread to send its start frame again. While a device is connected, the flag
	 * is acted on within about a second; otherwise the frame goes out on the next connection,
	 * which raises the flag anyway.
	 */
	public void Reset()
    {
    	synchronized (m_Lock_ResetLoop)
        {
            clsUtils.Log_Evenement("Meter RESET");
            m_bolReset = true;
        }
    }
    private void Write(final byte[] buffer) {
        // Each write runs on the caller's thread under one lock, so frames go out whole and in
        // call order. Write failures, including a null stream, are dropped without logging.
        try{
            synchronized (SIV_MeterService.this) { if(mmOutputStream != null) mmOutputStream.write(buffer); }
        }
        catch (Exception e) {}
    }
    /**
     * Broadcasts the link state under the action Start_Service listens for: true after a socket
     * connects, false when the communication thread ends.
     */
    private void Envoi_Statut(Boolean value)
    {
		try{
			Intent objIntent = new Intent();
			objIntent.setAction("Meter_Event_Statut");
			objIntent.putExtra("Value",value);
			sendBroadcast(objIntent);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
    }

    @Override
	public void onCreate() {
		try
		{
			clsUtils.Log_Evenement("onCreate Meter ");
		}
		catch (Exception ex)
		{
		}
		Demarrage_Thread_Principal();
	}
	/**
	 * Starts each worker only if its reference is null or its thread has ended, so repeated calls
	 * from onCreate and onStartCommand do not start duplicates. The communication thread is not
	 * started here; the device thread starts it after connecting.
	 */
	private void Demarrage_Thread_Principal()
	{
		try
		{
			// Must be cleared before starting threads, or a new thread would see the flag left by
			// an earlier Stop_Thread and exit at once.
			m_bolStop = false;
			if (objThread_Verification_Device==null||!objThread_Verification_Device.isAlive())
        	{
				try{
					if (objThread_Verification_Device!=null) objThread_Verification_Device.interrupt();
				}catch(Exception ex){}
				objThread_Verification_Device = null;
	        	objThread_Verification_Device = new Thread(new Verification_Device_Thread());
	        	objThread_Verification_Device.setName("Meter Verification_Device");
	        	objThread_Verification_Device.start();
        	}
			if (objThread_Envoi_Donnee==null||!objThread_Envoi_Donnee.isAlive())
        	{
				try{
					if (objThread_Envoi_Donnee!=null) objThread_Envoi_Donnee.interrupt();
				}catch(Exception ex){}
				objThread_Envoi_Donnee = null;
				objThread_Envoi_Donnee = new Verifie_Envoi_Donnee_Thread();
				objThread_Envoi_Donnee.setName("Meter Envoi_Donnee");
				objThread_Envoi_Donnee.start();
        	}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	/**
	 * Sets the stop flag and interrupts only the communication thread. When that thread exits, the
	 * device thread leaves its watch loop and closes the link. The device thread then sees the
	 * flag and ends, interrupting the send thread in its finally block.
	 */
	private void Stop_Thread(Boolean bolStop_MainThread)
	{
		try
		{
			m_bolStop = bolStop_MainThread;
			if (objThread_Verifie_Communication!=null) objThread_Verifie_Communication.interrupt();
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		};
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		clsUtils.Log_Evenement("onStartCommand Meter");
		Reset();
		Demarrage_Thread_Principal();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A "stop" intent comes from the notification's PendingIntent; stopping the threads before
        // stopSelf lets the link close and the flag reach all loops.
        if (intent!=null&&intent.getAction()!=null&&intent.getAction().equals("stop")) {
        	clsUtils.Log_Evenement("OnCancel Meter");
        	Stop_Thread(true);
            // user clicked the notification so the service should stop
            nm.cancel(1);
            // just stop our self
            stopSelf();
        } else {
        	Demarrage_Thread_Principal();
            Notification notification;
            PendingIntent pi;
            notification = new Notification(R.drawable.icon_small, "Meter service running", System.currentTimeMillis());
            // clicking the notification sends the "stop" action to this service
            pi = PendingIntent.getService(this, 1, new Intent("stop", null,  this, this.getClass()), 0);
            notification.setLatestEventInfo(this, "Meter Service", "", pi);
            // send notification to the notification manager
            nm.notify(1, notification);
            // keep the service in the foreground
            startForeground(1, notification);
        }
        // this mean that the service should restart if killed by the system
        return START_STICKY;
	}
	@Override
	public void onDestroy() {
		Stop_Thread(true);
		clsUtils.Log_Evenement("Destroy Meter");
	}
	@Override
	public boolean onUnbind(Intent intent) {
		clsUtils.Log_Evenement("onUnbind Meter !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}
	@Override
    public IBinder onBind(Intent intent) {
		//La procédure de restart
		Reset();
		clsUtils.Log_Evenement("onbind Meter ------------------------------");
    	return new IServiceMeter.Stub(){
    		@Override
	        public boolean Get_Running() throws RemoteException {
	        	Boolean bolRetour = false;
	        	try
	        	{
	        		bolRetour =bolThreadPrincipal_Running;
	        	}
	        	catch (Exception ex)
	        	{
	        	}
	        	return bolRetour;
	        }
	        @Override
	        public boolean Write_Hex(String Valeur) throws RemoteException {
	        	return Write_Hex_TypeRetour(Valeur,0);
	        }
	        @Override
	        public boolean Write_Hex_TypeRetour(String Valeur, int TypeRetour) throws RemoteException {
	        	Boolean bolRetour = false;
	        	try{
	        		synchronized (m_lstByte_A_Ecrire) {
	        			if (TypeRetour!=0) m_intTypeRetour=TypeRetour;
	        			m_lstByte_A_Ecrire.add(clsUtils.convertHexStringToByteArray(Valeur));
	        			bolRetour = true;
					}
		        }catch (Exception ex)
		        {
		        	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		        }
				return bolRetour;
	        }
	        @Override
	        public String Get_Device_Name() throws RemoteException {
	        	String strRetour = "";
	        	
	        	try
	        	{
	        		strRetour = strDevice_Name;
	        	}
	        	catch (Exception ex)
	        	{
	        	}
	        	return strRetour;
	        }
    	};
    }

    /**
     * Bare device name from the last successful connection, read by the binder's Get_Device_Name.
     */
    private static String strDevice_Name ="";
    /**
     * Reads the connected socket and parses the byte stream, held as space-separated hex tokens,
     * into frames. It runs until the stream ends, a read fails, the stop flag is set or it is
     * interrupted. The device thread treats the end of this thread as a lost link.
     */
    private class Verifie_Communication_Thread  extends Thread {
        BluetoothSocket m_objSocket;
        InputStream m_objInputStream;

        /**
         * The parameter shadows the static strDevice_Name, so this line sets the static
         * m_strDevice_Name, which is the log label. If getInputStream fails, the stream stays null
         * and run ends at once.
         */
        public Verifie_Communication_Thread(BluetoothSocket objSocket,String strDevice_Name) {
            m_objSocket = objSocket;
            m_strDevice_Name = strDevice_Name;
            try
            {
            	m_objInputStream = m_objSocket.getInputStream();
            }catch (Exception ex)
            {
            	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        /**
         * Called both from run's finally block and by the device thread after this thread ends;
         * nulling the stream after closing it makes the second call only log.
         */
        public void Close_InputStream(){
        	try
        	{
        		clsUtils.Log_Evenement("Device Meter Close_InputStream");
        		if (m_objInputStream!=null)
        		{
        			m_objInputStream.close();
        			m_objInputStream=null;
        		}
        	}catch (Exception ex)
            {
        		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
        //Reçoit et analyse les données du compteur
        @Override
        public void run() {
           try{
	            byte[] buff;
	            String strBuffer = "";
	            int i=0;
	            int j=0;
	            try{
	            	clsUtils.Log_Evenement("Device Meter Open_InputStream");
	            	// Polls instead of blocking: available() is checked, at most 5 bytes are read,
	            	// then the loop sleeps 100 ms, so the stop flag and interrupts are noticed
	            	// within one cycle.
	            	while (m_objSocket != null && m_objInputStream != null && !m_bolStop) {
						try {
							buff = new byte[5];
							try {
								if (m_objInputStream.available() > 0) {
									j = m_objInputStream.read(buff, 0, buff.length);
									if (j == -1||j>buff.length) {
										String strTest = "Device Meter lost2: " + m_strDevice_Name +  " T:" + j;
										clsUtils.Log_Evenement(strTest);
										break;
									}
									if (j > 0) {
										// ISO-8859-1 maps each byte to one char, so
										// convertStringToHex sees the bytes unchanged; its hex
										// text is appended to strBuffer after one space.
										String strBufferTemp = new String(buff, 0, j, java.nio.charset.StandardCharsets.ISO_8859_1);
										strBuffer = strBuffer.trim() + " " + clsUtils.convertStringToHex(strBufferTemp).trim();
										strBuffer = strBuffer.trim();
										try{
											dtDerniere_Communication_recu = new Date();
										}catch(Exception ex){}
									}else
									{
										String strTest = "Test: " + j;
										clsUtils.Log_Evenement(strTest);
									}
								}
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
								String strTest = "Device Meter lost: " + m_strDevice_Name;
								clsUtils.Log_Evenement(strTest);
								break;
							}
							//Analyse trame
							if (strBuffer.length()>0)
							{
								while (true)
								{
									// A token is two hex digits plus a space, so dropping 3 chars
									// drops one token. The loop breaks after resyncing, and the
									// next cycle parses from the new 02.
									if (strBuffer.startsWith("02") == false)
									{
										//Enlève les octets jusqu'au prochain début de trame
										while (strBuffer.length() > 0 && strBuffer.startsWith("02") == false)
										{
											if (strBuffer.length()<3)
												strBuffer = "";
											else
												strBuffer = strBuffer.substring(3).trim();
										}
										break;
									}
									else
									{
										// Fewer than 8 chars means fewer than three tokens, for
										// example "02 41", so the size token has not arrived yet.
										if (strBuffer.length()<8)
										{
											break;
										}
										else
										{
											// Each step drops 6 chars, the token pair "02 00" and
											// its space. For example, "02 00 02 41 01" becomes "02
											// 41 01". A bare "02 00" becomes "02", which ends the
											// loop.
											while (true)
											{
												//Enlève les trames commençant par 02 00
												if (strBuffer.equals("02") || !strBuffer.startsWith("02 00"))
													break;
												else
													if (strBuffer.length()<6)
														strBuffer="02";
													else
														strBuffer = strBuffer.substring(6).trim();
											}
										}
									}
									// Stripping "02 00" frames can leave too little to read a
									// size, or a buffer that no longer starts with 02. Looping
									// again re-checks the start token and the length.
									if (strBuffer.length()<8 || !strBuffer.startsWith("02"))
										continue;

			                    	// The third token is the data length in hex; a non-hex token
			                    	// throws, the catch below logs it, and the buffer is left as
			                    	// it is.
			                    	String strSize = strBuffer.split(" ")[2];
			                    	int intSize = (int)Long.parseLong(strSize, 16);
			                    	// A frame is the start token, command, size, intSize data
			                    	// tokens and two trailing tokens, so intSize + 5 tokens. For
			                    	// example, size 3D (61) needs 66 tokens before parsing.
			                    	if (strBuffer.split(" ").length >= intSize + 5)
									{
			                    		// With a limit of intSize + 6, the last element holds
			                    		// everything after the frame. For example, size 1 with "02
			                    		// 41 01 31 70 03 02" gives 7 elements: the first 6 join
			                    		// into strData and "02" stays buffered. If exactly one
			                    		// frame is present, the array is shorter and the whole
			                    		// buffer is the frame.
			                    		String[] arr = strBuffer.split(" ",intSize + 6);
			                    		String strData = "";
			                    		if (arr.length < intSize + 6)
										{
			                    			strData = strBuffer;
											strBuffer = "";
										}
										else
										{
											strData = "";
											for (i = 0; i < arr.length - 1; i++)
											{
												if (strData.isEmpty() == false)
												{
													strData += " ";
												}
												strData += arr[i];
											}
											strBuffer = arr[arr.length - 1];
										}

                                        //Confirmation de réception
                                        synchronized (objOutputStream_Lock) {
                                            // The acknowledgement goes out for every complete
                                            // frame, before its command is handled, including
                                            // unknown commands.
                                            Write(clsUtils.convertHexStringToByteArray("02 5A 00 58 03"));
                                        }

										// arr[1] is the command token and arr[3] the first data
										// token.
										clsUtils.Log_Evenement("Q4: " + arr[1]);

										// Commands 41 and 4A both read the first data token as
										// ASCII: "0" gives false and anything else gives true,
										// broadcast as GPIO_Event_Compteur.
										if (arr[1].toUpperCase().equals("41")) {
                                            String strValeur = clsUtils.convertHexToAscii(arr[3]);
                                            Boolean bolValeur;
                                            if (strValeur.equals("0"))
                                                bolValeur = false;
                                            else
                                                bolValeur = true;

                                            Intent objIntent = new Intent();
                                            objIntent.setAction("GPIO_Event_Compteur");
                                            objIntent.putExtra("Value", bolValeur);
                                            sendBroadcast(objIntent);

											if (intSize > 1){
                                                clsUtils.Log_Evenement("Valeur?? : " + strData);
                                            }

                                        } else if (arr[1].toUpperCase().equals("42")) {
                                            //Aucune action
                                        } else if (arr[1].toUpperCase().equals("4A")) {
                                            String strValeur = clsUtils.convertHexToAscii(arr[3]);
                                            Boolean bolValeur;
                                            if (strValeur.equals("0"))
                                                bolValeur = false;
                                            else
                                                bolValeur = true;

                                            Intent objIntent = new Intent();
                                            objIntent.setAction("GPIO_Event_Compteur");
                                            objIntent.putExtra("Value", bolValeur);
                                            sendBroadcast(objIntent);
                                        } else if (arr[1].toUpperCase().equals("4B")) {
                                            //Aucune action
                                        } else if (arr[1].toUpperCase().equals("4F")) {
                                            String strType_Distance = null;
                                            String strTotal_Fare = null;
                                            String strTotal_Extra = null;
                                            String strTotal_Tax = null;
                                            String strTotal_Distance = null;
                                            String strTotal_Paid_Distance = null;
                                            String strTotal_Total_Trip = null;

                                            String strData2 = "";
                                            // Joins the tokens from index 3 up to two before the
                                            // end of arr, then decodes them to ASCII text.
                                            for (i = 3; i < arr.length-2; i++)
                                            {
                                                strData2 += arr[i];
                                            }
                                            strData = clsUtils.convertHexToAscii(strData2);
											// Fields are parsed only while a return type is
											// pending; otherwise the frame is acknowledged and
											// dropped. The slices are fixed width: one char, then
											// six ten-char fields ending at index 61.
											if (strData.isEmpty() == false && m_intTypeRetour!=0)
											{
												try {
													strType_Distance = "";
													strTotal_Fare = "";
													strTotal_Extra = "";
													strTotal_Tax = "";
													strTotal_Distance = "";
													strTotal_Paid_Distance = "";
													strTotal_Total_Trip = "";
													strType_Distance = strData.substring(0, 1);
													strTotal_Fare = strData.substring(1, 11);
													strTotal_Extra = strData.substring(11, 21);
													strTotal_Tax = strData.substring(21, 31);
													strTotal_Distance = strData.substring(31, 41);
													strTotal_Paid_Distance = strData.substring(41, 51);
													strTotal_Total_Trip = strData.substring(51, 61);
												} catch (Exception ex) {
													clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
												}
												Intent objIntent = new Intent();
												objIntent.setAction("Meter_Event_Statistics");
												objIntent.putExtra("Type_Distance", strType_Distance);
												objIntent.putExtra("Total_Fare", strTotal_Fare);
												objIntent.putExtra("Total_Extra", strTotal_Extra);
												objIntent.putExtra("Total_Tax", strTotal_Tax);
												objIntent.putExtra("Total_Distance", strTotal_Distance);
												objIntent.putExtra("Total_Paid_Distance", strTotal_Paid_Distance);
                                                objIntent.putExtra("Total_Total_Trip", strTotal_Total_Trip);
                                                objIntent.putExtra("TypeRetour", m_intTypeRetour);
                                                sendBroadcast(objIntent);
												// Clearing the pending type means a later 4F frame
												// is ignored until Write_Hex_TypeRetour sets a new
												// one.
												m_intTypeRetour=0;
											}
                                        } else if (arr[1].toUpperCase().equals("5A")) {
                                            //utiliser pour confirmer que le maitre a bien lu l'information
										}
										else
										{
											clsUtils.Log_Evenement("Commande inconnue: "+arr[1]);
										}
			                    	}
									else
									{
										//Trame incomplète : enlève les octets jusqu'au prochain début de trame
										while (strBuffer.length() > 0 && strBuffer.startsWith("02") == false)
										{
											if (strBuffer.length()<3)
												strBuffer = "";
											else
												strBuffer = strBuffer.substring(3).trim();
										}
										// Reached only with a buffer that starts with 02, so the
										// loop above drops nothing and the partial frame stays
										// buffered until more tokens arrive.
										break;
			                    	}
			                    }
							}
                        }catch (Exception ex) {
                            // A parse failure is logged and the loop goes on with the buffer
                            // unchanged.
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                        try{
                        	clsUtils.Sleep(100);
                        } catch (InterruptedException e) {
                        	// An interrupt from Stop_Thread ends the loop here; the finally block
                        	// then closes the stream and broadcasts false.
                        	break;
                        }
	            	}
	            } catch (Exception ex) {
	                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	            }
           }finally {
        	   //Fermeture de la communication
        	   try {
            	   Close_InputStream();
            	   Envoi_Statut(false);
            	   clsUtils.Log_Evenement("Closing thread Communication Device Meter");
        	   }catch (Exception ex1) {}
            }
        }
    };
    
    //Recherche le compteur jumelé et s'y connecte
    private class Verification_Device_Thread  extends Thread {
        /**
         * Connects to the first paired device that has a matching name and accepts an RFCOMM
         * connection, and stays with it until its communication thread ends. After a lost link it
         * retries in 100 ms; a cycle with no connection waits 5 seconds. It ends on the stop flag
         * or an interrupt.
         */
        public void run() {
            // Fixed UUID of the service record the socket connects to.
            UUID ibtMY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            Set<BluetoothDevice> pairedDevices = null;
            BluetoothSocket mmSocket = null;
            try{
            	clsUtils.Log_Evenement("Start thread Verification Device Meter");
            	bolThreadPrincipal_Running = true;
            	while (true) {
            		if (m_bolStop) break;

            		int intNombre_msSeconde = 5000;

					try{
	            		try{
							// When the failure says the thread has no Looper, the catch prepares
							// one for this thread. If the call fails, pairedDevices keeps the set
							// from the previous cycle.
							pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						}
						catch (Exception ex1) {
							if (ex1.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
							{
								Looper.prepare();
							}
							else
							{
								clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
							}
						}
                	if (pairedDevices!=null && pairedDevices.size() > 0) {
						for (BluetoothDevice device : pairedDevices) {
							// Only devices whose name starts with the fixed prefix are tried; a
							// null device or name is skipped.
							if (device != null && device.getName() != null && device.getName().startsWith("CENTRODYNE-")) {
								try {
									mmSocket = device.createInsecureRfcommSocketToServiceRecord(ibtMY_UUID);
									// connect() blocks until the link is up or fails. On failure
									// the socket is closed and nulled, so the loop moves on to the
									// next matching device.
									mmSocket.connect();
								}catch (Exception ex1)
								{
									Log.e("SIV_Debug",ex1.toString() + " " + clsUtils.print_StackTrace(ex1.getStackTrace()));
									clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()), 0L, true);
									try {
										mmSocket.close();
									} catch (Exception ex2) {}
									mmSocket = null;
								}
								try {
									if (mmSocket != null) {
										clsUtils.Log_Evenement("Device Meter found: " + device.getName() + " [" + device.getAddress() + "]");
										strDevice_Name = device.getName();
										bolRunning = true;
										// Starts the reader, publishes the output stream for Write
										// and the send thread, and announces the link. It then
										// raises m_bolReset so the first pass below sends the
										// start frame.
										objThread_Verifie_Communication = new Verifie_Communication_Thread(mmSocket, device.getName() + " [" + device.getAddress() + "]");
										objThread_Verifie_Communication.setName("Verifie_Communication_Meter");
										objThread_Verifie_Communication.start();
										mmOutputStream = mmSocket.getOutputStream();
										Envoi_Statut(true);
										m_bolReset = true;
										dtDerniere_Communication_recu = new Date();
										// Checks once a second whether the reader is still alive
										// and sends the start frame whenever m_bolReset was raised
										// by Reset or a new binding. An interrupt here returns
										// from run, and the finally block still clears the shared
										// state.
										while (!objThread_Verifie_Communication.isInterrupted() && objThread_Verifie_Communication.isAlive()) {

											if (m_bolReset) {
												m_bolReset = false;
												Write(clsUtils.convertHexStringToByteArray("02 49 00 4B 03"));
											}
											try {
												clsUtils.Sleep(1000);
											} catch (InterruptedException e) {
												return;
											}
										}
										// Teardown closes the input stream, then the output
										// stream, then the socket; nulling mmOutputStream makes
										// Write and the send thread skip writing.
										objThread_Verifie_Communication.Close_InputStream();
										objThread_Verifie_Communication = null;
										try {
											mmOutputStream.close();
										} catch (Exception e) {
											clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
										}
										mmOutputStream = null;
										try {
											mmSocket.close();
										} catch (Exception ex1) {
										}
										mmSocket = null;
										//Nouvelle tentative rapide après une perte de communication
										intNombre_msSeconde = 100;
										// Leaving the device loop after a lost link means the
										// remaining paired devices are not tried in this cycle.
										break;
									}
								}catch (Exception ex1) {
									clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
									break;
								}
							}
						}
					}
					}catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
                    try{
                    	clsUtils.Sleep(intNombre_msSeconde);
                    } catch (InterruptedException e) {
                    	break;
                    }
                    //Aucune connexion pendant ce cycle
                    if (intNombre_msSeconde != 100)
                    {
                    	if (bolRunning)bolRunning = false;
                    }
                }
            } catch (Exception ex) {
            } finally
            {
            	try{
                	// On exit for any reason, the send thread is interrupted and both references
                	// are cleared, so Demarrage_Thread_Principal starts fresh threads next time.
                	if (objThread_Envoi_Donnee!=null) objThread_Envoi_Donnee.interrupt();
                }catch(Exception ex){}
                objThread_Envoi_Donnee = null;
            	objThread_Verification_Device = null;
            	clsUtils.Log_Evenement("Closing thread Verification Device Meter");
            	bolRunning = false;
            	bolThreadPrincipal_Running = false;
            }
        	
        }
    };
    private class Verifie_Envoi_Donnee_Thread extends  Thread{
    	/**
    	 * Drains the write queue into the output stream. While a link is up, it sends one queued
    	 * frame per pass without sleeping until the queue is empty, then sleeps 10 seconds. A
    	 * frame queued during that sleep waits for it to end, since queuing does not wake the
    	 * thread.
    	 */
    	public void run() {
    		try{
                try{
                	clsUtils.Log_Evenement("Start thread Device Meter Status Commande");
	                while (m_bolStop==false) {
		            	try{
		            		if (mmOutputStream != null) 
		                    {
		                    	//Envoie les commandes en attente
		                    	if (m_lstByte_A_Ecrire.size() > 0)
		                    	{
		                    		// Takes the head frame and removes it under the list lock, so
		                    		// frames leave in queue order; because Write swallows its
		                    		// failures, the frame is removed even when the write fails.
		                    		synchronized (m_lstByte_A_Ecrire) {
		                    			Write(m_lstByte_A_Ecrire.get(0));
		                    			m_lstByte_A_Ecrire.remove(0);
									}
		                    		//Commande suivante sans attendre
		                    		continue;
		                    	}
		                    }
	                    }catch (Exception ex) {
	                    	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	                    }
	                    try{
	                    	clsUtils.Sleep(10000);
	                    }catch (InterruptedException e) {
	                    	// An interrupt, sent by the device thread when it exits, ends this
	                    	// thread.
	                    	break;
	                    }
	                }
		        }catch (Exception ex) {
		        	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		        }
    		}finally {
	   	         try {
	   	        	 clsUtils.Log_Evenement("Closing thread Device Meter Envoi Donnee");
	   	         }catch (Exception ex1) {}
			}
    	}
    };
}

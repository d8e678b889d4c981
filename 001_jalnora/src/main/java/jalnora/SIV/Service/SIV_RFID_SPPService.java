/*
 * Runs a background Android service that finds a paired Bluetooth serial RFID reader, keeps a
 * connection to it and turns its replies into card-number broadcasts. The static methods start,
 * bind and stop the service from a caller's context and register the receivers for its broadcasts.
 * The binder returned by onBind lets callers ask whether the device thread runs, read a status
 * label and allow a new card read. Three threads share the static fields: the device thread
 * connects and watches the link, the communication thread parses incoming frames and answers them
 * on the shared output stream, and the sender thread issues read requests when reading is allowed
 * and no reply is pending. One stop flag, set through Stop_Thread, ends all three loops.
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
import jalnora.SIV.IServiceRFID;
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

public class SIV_RFID_SPPService extends Service {
	/**
	 * Guards the write in Reset; the communication thread reads and clears m_bolResetLoop after a
	 * batch of parsed frames, so one Reset yields one status-true broadcast once data next
	 * arrives.
	 */
	private static final Object m_Lock_ResetLoop = new Object();
	private static Boolean m_bolResetLoop = false;
	
	
	/**
	 * Start intent, also used as a marker: Start_Service stops an earlier start when it is set,
	 * and onDestroy unregisters receivers only when it is null.
	 */
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection = null;

	/**
	 * Set true once a reader socket connects and cleared when a pass of the device thread finds
	 * none; Get_Statut turns it into the Activé/Désactivé label.
	 */
	private static Boolean bolRunning = false;
	/**
	 * True while the device thread's run method executes; returned through the binder's
	 * Get_Running.
	 */
	private static Boolean bolThreadPrincipal_Running = false;
	private static Boolean d_bolDernier_Statut = false;
	private static Thread objThread_Verification_Device = null;
	private static Thread objThread_Envoi_Lecture_Carte = null;
	/**
	 * Current reader thread; the device thread watches it while connected, and Stop_Thread
	 * interrupts it.
	 */
	private static Verifie_Communication_Thread objThread_Verifie_Communication = null;
	/**
	 * Output stream of the connected socket, shared by all three threads; null while no reader is
	 * connected, which keeps the sender thread idle.
	 */
	private static OutputStream mmOutputStream = null;
	/**
	 * Exit flag checked by all three thread loops.
	 */
	private static Boolean m_bolStop = false;
	/**
	 * Reading handshake: m_bolPeut_Lire_Carte allows a new request, m_bolAttente_Carte_Lu marks
	 * one as pending and m_dtAttente_Carte_Lu stamps when it was sent. The sender thread sets the
	 * pending flag; replies or the timeout clear it.
	 */
	private static Boolean m_bolPeut_Lire_Carte = false;
	private static Boolean m_bolAttente_Carte_Lu = false;
	private static Date m_dtAttente_Carte_Lu = new Date();
	/**
	 * Time of the last received bytes; the device thread writes a fixed frame when it is 30
	 * seconds old, and a failing write ends the connection.
	 */
	private static Date m_dtDerniere_Communication_recu = new Date();

	private static Context objContext = null;
	/**
	 * Set to "name [address]" by the communication thread constructor and used in log text.
	 */
	private static String m_strDevice_Name = "";
	
	/**
	 * Both names feed the Get_Statut label; the second is replaced by the connected device's name.
	 */
	private static String strNom_Device = "SPP";
	private static String strNom_Device_Sous_Module = "SPP";
	
	/**
	 * Binder proxy stored by clsServiceConnection; null until bound and after a disconnect.
	 */
	private static IServiceRFID m_objRFID = null;
	/**
	 * Cleared on connect; when true during the watchdog loop, the reader thread is interrupted.
	 */
	private static Boolean bolSocket_Deconnecte = true;

	private static Context objService_Context = null;
	
	/**
	 * Receivers registered by Start_Service, kept so UnregisterReceiver can release them all.
	 */
	private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();

	/**
	 * When true, Log_Evenement broadcasts messages instead of writing them through clsUtils.
	 */
	private static Boolean m_bolDebug = false;
		
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	public static void Restart_Service() {
		// Does nothing until Start_Service has stored a context; otherwise the start request
		// reaches onStart, which restarts any dead threads.
		if(objContext != null) {
			objIntent = new Intent(objContext, SIV_RFID_SPPService.class); 
			objContext.startService(objIntent);
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	public static Boolean Get_Running() {
		// Asks the bound service through the binder, so it reports the device thread flag; false
		// when not bound or when the remote call fails.
		try {
			if(m_objRFID == null) return false;
			else return m_objRFID.Get_Running();
		} catch (RemoteException e) {
			return false;
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	public static void Start_Service(Context objContext) {			
		// An earlier start is stopped first, with the context it stored, so its receivers and
		// binding are released before new ones are made.
		if(objIntent != null) Stop_Service(SIV_RFID_SPPService.objContext);
		
		// This stored context is the one Restart_Service starts with and Stop_Service unbinds
		// from.
		SIV_RFID_SPPService.objContext = objContext;
		
		objIntent = new Intent(objContext, SIV_RFID_SPPService.class); 
		// Starting before binding keeps the service running after an unbind until stopService is
		// called.
		objContext.startService(objIntent);
		
		//Boradcast receiver---------------------------------------------
		IntentFilter objDynamic_Filter = new IntentFilter();
		objDynamic_Filter.addAction("RFID_Event_Statut");
		clsEvent.clsRFID_Event_Statut objRFID_Event_Statut = new clsEvent.clsRFID_Event_Statut();
		clsUtils.registerReceiver_Interne(objContext, objRFID_Event_Statut, objDynamic_Filter);
		colReceiver.add(objRFID_Event_Statut);
		
		// The same filter object gets this second action before the second registration, so this
		// receiver is registered for both status and card-number actions.
		objDynamic_Filter.addAction("RFID_Event_Numero_Carte_Recupere");
		clsEvent.clsRFID_Event_Numero_Carte_Recupere objRFID_Event_Numero_Carte_Recupere = new clsEvent.clsRFID_Event_Numero_Carte_Recupere();
		clsUtils.registerReceiver_Interne(objContext, objRFID_Event_Numero_Carte_Recupere, objDynamic_Filter);
		colReceiver.add(objRFID_Event_Numero_Carte_Recupere);
		
		// Later receivers each get a fresh filter with a single action.
		objDynamic_Filter = new IntentFilter();
		objDynamic_Filter.addAction("Event_Restart_Blueooth");
		clsEvent.clsEvent_Restart_Blueooth objEvent_Restart_Blueooth = new clsEvent.clsEvent_Restart_Blueooth();
		clsUtils.registerReceiver_Interne(objContext, objEvent_Restart_Blueooth, objDynamic_Filter);
		colReceiver.add(objEvent_Restart_Blueooth);
			
		objDynamic_Filter = new IntentFilter();
		objDynamic_Filter.addAction("Event_Log_Evenement");
		clsEvent.clsEvent_Log_Evenement objEvent_Log_Evenement = new clsEvent.clsEvent_Log_Evenement();
		clsUtils.registerReceiver_Interne(objContext, objEvent_Log_Evenement, objDynamic_Filter);
		colReceiver.add(objEvent_Log_Evenement);
		
		//Connection---------------------------------------------------
		objConnection = new clsServiceConnection();
		// Binding delivers the binder to clsServiceConnection, which stores it for Get_Running and
		// objGlobal; the intent names the package and the service class.
		Intent objIntentConnection = new Intent();
		objIntentConnection.setClassName("jalnora.SIV", SIV_RFID_SPPService.class.getName());	
		objContext.bindService(objIntentConnection, objConnection, Context.BIND_AUTO_CREATE);
	}	
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	public static void Stop_Service(Context objContext) {
		// Receivers are released from the context given here, while the unbind below uses the
		// context stored by Start_Service.
		UnregisterReceiver(objContext);
		
		try {
			if(objConnection != null) {
				SIV_RFID_SPPService.objContext.unbindService(objConnection);
				objConnection = null;
			}
		}catch (Exception objEx) {
			clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
		}

		if(objIntent != null) {
			try {
				objContext.stopService(objIntent);
				objIntent = null;
			}catch (Exception objEx) {
				clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
			}
		}else {
			try {
				objContext.stopService(new Intent(objContext, SIV_RFID_SPPService.class));
			}catch (Exception objEx) {
				clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private static void UnregisterReceiver(Context objContext) {
		try {
			// Each receiver is unregistered on its own so one that is already removed does not
			// stop the rest; the list is emptied afterwards, so a second call does nothing.
			if(colReceiver != null  && objContext != null) {
				for (BroadcastReceiver objReceiver : colReceiver) {
					try {
						objContext.unregisterReceiver(objReceiver);
					}catch (Exception e) {}
				}
				colReceiver.clear();	
			}
		}catch (Exception objEx) {
			clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void Reset() {
		// Only marks the request; the communication thread acts on it after it next parses
		// received data.
		synchronized(m_Lock_ResetLoop) {
			Log_Evenement("RFID RESET");
			m_bolResetLoop = true;
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void Log_Evenement(String strMessage) {
		// Any failure is swallowed so logging never breaks a calling thread.
		try {
	        	// In debug mode the message goes out as an Event_Log_Evenement broadcast, handled
	        	// by the receiver registered in Start_Service.
	        	if(m_bolDebug) {
		        	Intent objIntent = new Intent();
		        	objIntent.setAction("Event_Log_Evenement");
		        	objIntent.putExtra("Value", strMessage);
		        	objIntent.setPackage(getPackageName());
		        	sendBroadcast(objIntent);
	        	}else {
	        	    clsUtils.Log_Evenement(strMessage);
	        	}
		}catch(Exception objEx) {}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private byte BccCompute(byte[] p){
		// XOR of every byte; p must hold at least one byte. Example: bytes 55 04 55 04 give
		// 55^04=51, 51^55=04, 04^04=00.
		byte bcc = p[0];
		for (int i = 1; i < p.length; i++)
		bcc ^= p[i];
		return bcc;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void Envoi_Statut_RFID(Boolean d_bolNouveau_Statut) {
		try {
			// The last status is recorded, then broadcast as a boolean "Value"; setPackage limits
			// delivery to this app's package.
			d_bolDernier_Statut = d_bolNouveau_Statut;
			
			Intent objIntent = new Intent();
	        objIntent.setAction("RFID_Event_Statut");
	        objIntent.putExtra("Value", d_bolNouveau_Statut);
	        objIntent.setPackage(getPackageName());
	        sendBroadcast(objIntent);
		}catch(Exception objEx) {
			clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate() {
		try {
			Log_Evenement("onCreate RFID ");
		}catch (Exception e) {}
		
		// onStart calls the same method again; it starts only threads that are not alive, so at
		// most one of each runs.
		Demarrage_Thread_Principal();
	}//onCreate
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void Demarrage_Thread_Principal() {
		try {
			// Clears the stop flag so that threads started after a stop do not exit at once. The
			// reading flags are cleared only when a new device thread is started.
			m_bolStop = false;
			
			// A new device thread also resets the reading handshake, so no stale pending request
			// blocks the sender thread.
			if(objThread_Verification_Device == null || !objThread_Verification_Device.isAlive()) {
				m_bolPeut_Lire_Carte = false;
				m_bolAttente_Carte_Lu = false;
				try {
					// This interrupt only reaches a thread that is no longer alive; its reference
					// is then replaced.
					if(objThread_Verification_Device != null) objThread_Verification_Device.interrupt();
				}catch (Exception objEx) {}
				objThread_Verification_Device = null;
				objThread_Verification_Device = new Thread(new Verification_Device_Thread()); 
				objThread_Verification_Device.setName("RFID Verification_Device");
				objThread_Verification_Device.start();
			}
			
			if(objThread_Envoi_Lecture_Carte == null || !objThread_Envoi_Lecture_Carte.isAlive()) {
				try {
					if(objThread_Envoi_Lecture_Carte != null) objThread_Envoi_Lecture_Carte.interrupt();
				}catch (Exception objEx) {}
				objThread_Envoi_Lecture_Carte = null;
				objThread_Envoi_Lecture_Carte = new Thread(new Envoi_Lecture_Carte_Thread()); 
				objThread_Envoi_Lecture_Carte.setName("RFID Envoi_Lecture_Carte");
				objThread_Envoi_Lecture_Carte.start();
			}
	
		}catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void Stop_Thread(Boolean d_bolStop) {
		// Only the reader thread is interrupted; the device and sender threads leave their loops
		// when they next check m_bolStop after their current sleep.
		try {
			m_bolStop = d_bolStop;
			if(objThread_Verifie_Communication != null) objThread_Verifie_Communication.interrupt();
		}catch (Exception objEx) {
			clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onStart(final Intent aIntent, int startId) {
		
		objService_Context = this;
		Log_Evenement("OnStart RFID");
		
		// Each start request marks a reset, so the next received data triggers a status-true
		// broadcast.
		Reset();
		
		Demarrage_Thread_Principal();
	   
	    // AFFICHAGE DE LA NOTIFICATION---------------------------------------------------------- 
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // The "stop" action comes from the notification's PendingIntent built below.
	    if(aIntent != null && aIntent.getAction() != null && aIntent.getAction().equals("stop")) {
	    	Log_Evenement("OnCancel RFID");
	    	// User clicked the notification. Need to stop the service.
	    	Stop_Thread(true);

	    	// Cancel the persistent notification.
	    	notificationManager.cancel(1);

	    	// Stop the service.
	    	stopSelf();
	    }else {
	    	Demarrage_Thread_Principal();
	    	
	    	// Tapping the notification sends an intent with action "stop" back to this service's
	    	// onStart; the notification id 1 matches the cancel above.
	    	PendingIntent contentIntent = PendingIntent.getService(this, 1, new Intent("stop", null, this, this.getClass()), 0);

	  	  	Notification.Builder builder = new Notification.Builder(this)
	  			    .setContentIntent(contentIntent)
	  			    .setSmallIcon(R.drawable.icone_lecteur_rfid)
	  			    .setContentTitle("RFID Service");
	  	  	
	  	  	// Below API 16 builder.build is unavailable, so getNotification is used.
	  	  	if(Build.VERSION.SDK_INT < 16) notificationManager.notify(1, builder.getNotification());
	  	  	else notificationManager.notify(1, builder.build());
	    }

	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDestroy() {
		// Setting the stop flag ends all three thread loops at their next check.
		Stop_Thread(true);
		// When Stop_Service has already cleared objIntent, receivers are released here with the
		// stored context; otherwise they are left registered.
		if(objIntent == null) UnregisterReceiver(objContext);
		Log_Evenement("Destroy RFID");
	}//onDestroy
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override 
	public boolean onUnbind(Intent intent) {
		Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Returning true makes Android call onRebind, not onBind, for later binds.
		return(true);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind marks a reset too.
		Reset();
		Log_Evenement("onbind ------------------------------");
		return (new IServiceRFID.Stub() {
			@Override
			public boolean Get_Running() throws RemoteException {
				try {
					// Reports the device thread flag, not whether a reader is connected;
					// bolRunning covers that.
					return bolThreadPrincipal_Running;
				} catch (Exception e) {
					return false;
				}
			}
			@Override
			public String Get_Statut() throws RemoteException {
				// Example: with a device named "SPP-1" connected, the label reads "Modèle: SPP
				// [SPP-1] Statut: Activé".
				String strLabel = "Modèle: " + strNom_Device;
				if(!strNom_Device_Sous_Module.isEmpty()) strLabel = strLabel + " [" + strNom_Device_Sous_Module + "]";
				
				if(!bolRunning) strLabel = strLabel + " Statut: Désactivé";
				else strLabel = strLabel + " Statut: Activé";
				
				return strLabel;
			}
			@Override
			public void Peut_Lire_Carte() throws RemoteException {
				// Lets the sender thread write a read request on its next 250 ms pass, if a reader
				// is connected and no request is pending.
				m_bolPeut_Lire_Carte = true;
			}
		});
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private class Verifie_Communication_Thread extends Thread {
		/**
		 * Reads the socket given by the device thread and parses its frames.
		 */
		BluetoothSocket m_objSocket;
		InputStream m_objInputStream;
		
		public Verifie_Communication_Thread(BluetoothSocket objSocket, String strDevice_Name) {
		m_objSocket = objSocket;
		// Writes the static name, so log lines from all threads show the current device.
		m_strDevice_Name = strDevice_Name;
		try {
			// If the stream cannot be obtained it stays null, and run exits at once and broadcasts
			// status false.
			m_objInputStream = objSocket.getInputStream();
		} catch (Exception objEx) {
			clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
		}
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
		public void Close_InputStream(){
			// Called from the device thread; setting the stream to null also ends the read loop at
			// its next check.
			try{
				Log_Evenement("Device RFID Close_InputStream");

				if(m_objInputStream != null) {
					m_objInputStream.close();
					m_objInputStream = null;
				}
			}catch (Exception objEx) {
				clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
			}
		}
		///////////////////////////////////////////////////////////////////////////////////////////////////
		@Override
		public void run(){
			int intBytes = -1;
			try{
				StringBuilder strMessage = new StringBuilder();
				// Numero de carte (hex) recu avec la reponse 52, reutilise pour l'authentification (53)
				String strNumero_carte_Hex = "";
				
				// Polls available() every 100 ms instead of blocking in read, so the stop flag and
				// interrupts are seen without data arriving.
				while(m_objSocket != null && m_objInputStream != null && !m_bolStop){
					try{
						byte[] objData = new byte[1024];
						try{
							if (m_objInputStream.available() > 0) {
								
								intBytes = m_objInputStream.read(objData, 0, objData.length);
								// -1 means the stream ended, which is taken as a lost device.
								if(intBytes == -1 || intBytes > objData.length) {
									Log_Evenement("Device RFID lost2: " + m_strDevice_Name + " T:" + intBytes);
									break;
								}else if(intBytes > 0) {
									// Bytes are hex-encoded before appending, so the framing below
									// works on two-character hex pairs.
									String strBuffer = clsUtils.convertByteToHex(clsUtils.Remove_Null_Byte(objData));
									strMessage.append(strBuffer, 0, strBuffer.length());
									m_dtDerniere_Communication_recu = new Date();
								}else {
									Log_Evenement("Test: " + intBytes);
								}
							}
						}catch (Exception objEx) {
							clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
							Log_Evenement("Device RFID lost: " + m_strDevice_Name);
							break;
						}

						if(strMessage.length() > 0){
									
							// Java's split drops trailing empty strings. Example: buffer
							// "5504…AA5505" splits into "5504…" and "5505"; since it does not end
							// in AA, "5505" is kept as the start of the next frame. A buffer
							// ending in AA is cleared and its last piece is handled as a full
							// frame.
							String strMessage_split[] = strMessage.toString().split("AA"); // AA est la fin du message et 55 est le debut du message

				    		// Si aucune variable a traiter dans le tableau (SPLIT)
				    		if(strMessage_split.length > 0) {
					    		for(int intIndex_message=0;intIndex_message<=strMessage_split.length-1;intIndex_message++){

				    				// Only the last piece can be incomplete; every earlier piece
				    				// was followed by an AA.
				    				if(intIndex_message == strMessage_split.length-1){
				    					if(strMessage.toString().length() < 2 || !strMessage.toString().substring(strMessage.toString().length()-2).trim().equals("AA")){
				    						strMessage = new StringBuilder();
					    					strMessage.append(strMessage_split[intIndex_message]);
					    					break;
				    					}else{
				    						strMessage = new StringBuilder();
				    					}
				    				}
				    				
				    				String strHex = strMessage_split[intIndex_message];
				    				 		 				
				    				 // Every piece not starting with 550451 is logged.
				    				 if(strHex.startsWith("550451") == false) Log_Evenement("Test RFID hex: " + strMessage_split[intIndex_message]);
				    				 
				    				 // Characters 4–5 select the reply type and 6–7 carry its
				    				 // status; only "00" lets a step go on, and any other status
				    				 // clears the pending flag so the sender thread sends a new
				    				 // request.
				    				 if(strHex.startsWith("55") && strHex.length() >= 6){
											// The four byte pairs at characters 8–15 are logged in
											// reverse order; for example "11223344" there is
											// logged as "44332211". After a one-second pause,
											// reading is allowed again with no request pending.
											if(strHex.substring(4).startsWith("20") && strHex.length() >= 17){ // Numero de carte
												String strNumero_Carte = strHex.substring(14, 16) + strHex.substring(12, 14) + strHex.substring(10, 12) + strHex.substring(8, 10);
												Log_Evenement("Numero carte (hex): " + strNumero_Carte);
												
												Thread.sleep(1000); 
												
												m_bolPeut_Lire_Carte = true;
												m_bolAttente_Carte_Lu = false;
												continue;
											}else if(strHex.substring(4).startsWith("51") && strHex.length() >= 8){
												if(strHex.substring(6).startsWith("00") == false){
													m_bolAttente_Carte_Lu = false;
													continue;
												}
												
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("550552930091AA"));
												}catch(Exception objEx){}
												continue;
											}else if(strHex.substring(4).startsWith("52") && strHex.length() >= 8){
												
												// Needs at least 18 characters so the
												// eight-character number at 8–15 exists.
												if(strHex.substring(6).startsWith("00") == false || strHex.length() < 18){
													m_bolAttente_Carte_Lu = false;
													continue;
												}
						
												strNumero_carte_Hex = strHex.substring(8, 16);

												// Frame body of header, command and saved number;
												// the BCC is the XOR of these bytes, padded to two
												// hex digits when convertByteToHex returns one, and
												// AA closes the frame.
												String strReponse_Sans_BCC = "5508" + "5393" + strNumero_carte_Hex;
												String strBCC = clsUtils.convertByteToHex(BccCompute(clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC)));
												if(strBCC.length() == 1) strBCC = "0" + strBCC;							
												
												try{
													byte[] objReponse = clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC + strBCC + "AA");
													mmOutputStream.write(objReponse);
												}catch(Exception objEx){}
												continue;
											}else if(strHex.substring(4).startsWith("53") && strHex.length() >= 8){  // AUTHENTICATION
												if(strHex.substring(6).startsWith("00") == false){
													m_bolAttente_Carte_Lu = false;
													continue;
												}
												
												// Built the same way, with the number from the "52"
												// step and a fixed suffix.
												String strReponse_Sans_BCC = "550F" + "5460" + strNumero_carte_Hex + "FFFFFFFFFFFF07"; // MDP
												String strBCC = clsUtils.convertByteToHex(BccCompute(clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC)));
												if(strBCC.length() == 1) strBCC = "0" + strBCC;
												
												try{
													byte[] objReponse = clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC + strBCC + "AA");
													mmOutputStream.write(objReponse);
												}catch(Exception objEx){}
												continue;
											}else if(strHex.substring(4).startsWith("54") && strHex.length() >= 8){
												
												if(strHex.substring(6).startsWith("00") == false){
													Log_Evenement("RFID Erreur authentification");
													m_bolAttente_Carte_Lu = false;
													continue;
												}
												
												// Fixed body 55 04 55 04, whose BCC is 00 as traced
												// at BccCompute, so 5504550400AA is written.
												String strReponse_Sans_BCC = "55" + "04" + "5504";
												String strBCC = clsUtils.convertByteToHex(BccCompute(clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC)));
												if(strBCC.length() == 1) strBCC = "0" + strBCC;
												
												try{
													byte[] objReponse = clsUtils.convertHexStringToByteArray(strReponse_Sans_BCC + strBCC + "AA");
													mmOutputStream.write(objReponse);
												}catch(Exception objEx){}
												continue;
											}else if(strHex.substring(4).startsWith("55") && strHex.length() >= 10){  
												// Needs at least 16 characters for the number at
												// 8–15.
												if(strHex.substring(6).startsWith("00") == false || strHex.length() < 16){
													Log_Evenement("RFID Erreur lire numéro carte");
													m_bolAttente_Carte_Lu = false;
													continue;
												}
												
												// Reading stays off after this frame until
												// Peut_Lire_Carte through the binder, a "20" reply,
												// a rejected number below or a reconnect allows it
												// again.
												m_bolPeut_Lire_Carte = false;
												
												String strNumero_Carte;
												Long lngNumero = 0L;
												strNumero_Carte = strHex.substring(8, 16);
												Log_Evenement("strNumero_Hex: " + strNumero_Carte);
												try{
													// If conversion fails, lngNumero stays 0, and "0"
													// fails the check below.
													lngNumero = clsUtils.convertHexToLong(strNumero_Carte);
													Log_Evenement("lngNumero: " + lngNumero);
												}catch(Exception objEx){
													clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
												}
												// The decimal form must start with 53; otherwise
												// reading is allowed again so a new request goes
												// out.
												if(lngNumero.toString().startsWith("53") == false){
													m_bolPeut_Lire_Carte = true;
													m_bolAttente_Carte_Lu = false;
													Log_Evenement("RFID Erreur numéro carte invalide");
													continue;
												}

												// Two fixed frames 20 ms apart are written before
												// the number is broadcast as a decimal string under
												// "Numero_Carte".
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C025FAA"));
												}catch(Exception objEx){}
												Thread.sleep(20);
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C015CAA"));
												}catch(Exception objEx){}
												
												Intent objIntent = new Intent();
												objIntent.setAction("RFID_Event_Numero_Carte_Recupere");
												objIntent.putExtra("Numero_Carte", lngNumero.toString());
												objIntent.setPackage(getPackageName());
												sendBroadcast(objIntent);
												
												m_bolAttente_Carte_Lu = false;
												continue;	
											}else if(strHex.startsWith("5504400011")){
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C025FAA"));
												}catch(Exception objEx){}
												Thread.sleep(20);
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C015CAA"));
												}catch(Exception objEx){}
												Thread.sleep(20);
												
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C025FAA"));
												}catch(Exception objEx){}
												Thread.sleep(20);
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55040C015CAA"));
												}catch(Exception objEx){}
											}else if(strHex.startsWith("55040C005D")){
											}else if(strHex.startsWith("550B0F0")){
											}else if(strHex.startsWith("550442")){
											}else{
												Log_Evenement("RFID Commande incconue [" + strHex + "] len: " + strHex.length());
											}
										}
					    		}//for
					    		
					    		try{
						            // The reset request is handled only after a batch of received
						            // data; the flag is read and cleared here without
						            // m_Lock_ResetLoop.
						            if(m_bolResetLoop){
						            	Envoi_Statut_RFID(true);
						            	m_bolResetLoop = false;
						            }
					    		}catch(Exception objEx){}
				    		}
						}
						
					}catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
					
					try {
						// An interrupt from Stop_Thread or the device thread surfaces here and
						// ends the loop.
						clsUtils.Sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}//while

				try{
					
					// Both exit paths close the input and broadcast status false.
					Close_InputStream();
					Envoi_Statut_RFID(false);
					
					Log_Evenement("Closing thread Communication Device RFID");
				}catch (Exception objEx) {}
				
			}catch (Exception objEx) {
				clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
				try{
					
					Close_InputStream();
					Envoi_Statut_RFID(false);
					
					Log_Evenement("Closing thread Communication Device RFID");
				}catch (Exception objEx2) {}
			}
		}//run()
		
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////		
	private class Envoi_Lecture_Carte_Thread extends Thread {
		/**
		 * Sends read requests and times out unanswered ones, polling every 250 ms until the stop
		 * flag is set or it is interrupted.
		 */
		@Override
		public void run(){
			try{	
				Log_Evenement("Start thread RFID Envoi_Lecture_Carte_Thread");
				
				while(!m_bolStop){
					try{	
						// Sends only with a reader connected, reading allowed and none pending;
						// marking it pending first keeps the next pass from sending a second
						// request.
						if(mmOutputStream != null && m_bolPeut_Lire_Carte && !m_bolAttente_Carte_Lu){
						    try{
						    	m_bolAttente_Carte_Lu = true;
						    	m_dtAttente_Carte_Lu = new Date();
						    	mmOutputStream.write(clsUtils.convertHexStringToByteArray("5504515252AA"));
						    }catch(Exception objEx){
						    	clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
						    }
						}
						
						try{
							if(mmOutputStream != null && m_bolPeut_Lire_Carte && m_bolAttente_Carte_Lu) {
								Date objDate_Now = new Date();
					            // toSeconds truncates, so "> 2" fires once at least 3 whole
					            // seconds have passed; with 250 ms polling a request is resent
					            // after about 3 to 3.25 s.
					            long lngDiff = objDate_Now.getTime() - m_dtAttente_Carte_Lu.getTime();
					            long lngSecondes = TimeUnit.MILLISECONDS.toSeconds(lngDiff);
					            
					            if(lngSecondes > 2){
					            	Log_Evenement("RFID reset Lecture Carte pour cause de timeout");
					            	m_bolAttente_Carte_Lu = false;
					            }
							}
						}catch(Exception objEx){
							clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
				   		}
		
						try{
							// An interrupt ends the thread; the device thread interrupts it when
							// it shuts down.
							clsUtils.Sleep(250);
						} catch (InterruptedException e) {
							break;
						}
					}catch (Exception objEx) {
						clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
					}
				}//while
			}catch (Exception objEx) {
				clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
			}finally {
				try{
					Log_Evenement("Closing thread RFID Envoi_Lecture_Carte_Thread");
				}catch (Exception objEx) {}
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	private class Verification_Device_Thread extends Thread {
		/**
		 * Scans bonded devices, connects to a matching one, starts the reader thread and keeps
		 * watch until the link ends, then scans again.
		 */
		@Override
		public void run(){
			try{
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //SPP-UUID
				BluetoothSocket objSocket = null;
				BluetoothDevice objDevice = null;
				Set<BluetoothDevice> colParied_Devices = null;
				Object objSocket2 = null;
			    Method objMethod = null;
				// intMode selects socket creation: 0 calls createInsecureRfcommSocket by
				// reflection with channel 3, 1 uses the SPP UUID; each failed connect flips it, so
				// attempts alternate.
				int intMode = 0;
				
		        // Receiver with an empty handler, registered for the UUID results that
		        // fetchUuidsWithSdp below produces and unregistered when the thread ends.
		        BroadcastReceiver tmpReceiver = new BroadcastReceiver() {
		            public void onReceive(Context context, Intent intent) {
		            }
		        };
		
		        //Boradcast receiver---------------------------------------------
				IntentFilter objDynamic_Filter = new IntentFilter();
				objDynamic_Filter.addAction("android.bluetooth.device.action.UUID");
				
		        Log_Evenement("Start thread Verification Device RFID");
				bolThreadPrincipal_Running = true;
		        SIV_RFID_SPPService.this.registerReceiver(tmpReceiver, objDynamic_Filter);
		        
				while(!m_bolStop){
					// Wait before the next scan: 5 s by default, set to 100 ms after a connection
					// ends so a reconnect is tried quickly.
					int intTempsAttente = 5000;
					try{
						try{ 
							colParied_Devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						}catch (Exception ex) {
							// On the missing-Looper error, Looper.prepare is called so the next
							// pass can succeed; colParied_Devices keeps its earlier value
							// meanwhile.
							if(ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")) Looper.prepare();
							else clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}

						if(colParied_Devices != null && colParied_Devices.size() > 0){
							Iterator<BluetoothDevice> objItr = colParied_Devices.iterator();
				
			 			    // Loop through paired devices
							while (objItr.hasNext()) {
								objDevice = objItr.next();
								
								// Only devices whose name starts with SPP or BTCOM are tried;
								// unnamed devices are skipped.
								if(objDevice.getName() == null || (!objDevice.getName().startsWith("SPP") && !objDevice.getName().startsWith("BTCOM"))) continue;
								
								try{
									if(intMode == 0){
										objMethod = objDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
										objSocket2 = objMethod.invoke(objDevice, new Object[] { Integer.valueOf(3) });
										objSocket = ((BluetoothSocket)objSocket2);
									}else if(intMode == 1){
										objSocket = objDevice.createInsecureRfcommSocketToServiceRecord(uuid);
									}

									objSocket.connect();
								
								}catch (Exception ex) {// Fallback
									// A failed connect is logged to Logcat and as a broadcast, the
									// socket is closed and objSocket cleared so the next device or
									// pass starts fresh.
									Log.e("SIV_Debug", ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
									
									Intent objIntent = new Intent();
									objIntent.setAction("Event_Log_Evenement");
									objIntent.putExtra("Value", "Erreur: " + ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
									objIntent.setPackage(getPackageName());
									sendBroadcast(objIntent);

									try {
										objSocket.close();
									}catch (Exception ex2) {}
									
									if(intMode == 0) intMode = 1;
									else intMode = 0;
									objSocket = null;
								}
								
								// Non-null only when connect succeeded in this iteration.
								if(objSocket != null){
									bolSocket_Deconnecte = false;
									
									Log_Evenement("Device RFID found: " +  objDevice.getName() + " [" + objDevice.getAddress() + "]");
									strNom_Device_Sous_Module = objDevice.getName();
									Intent objIntent = new Intent();
									objIntent.setAction("Event_Log_Evenement");
									objIntent.putExtra("Value", "Device RFID found: " + objDevice.getName() + " [" + objDevice.getAddress() + "]");
									objIntent.setPackage(getPackageName());
									sendBroadcast(objIntent);

									
									bolRunning = true;
									// The reader thread starts before mmOutputStream is set; the
									// sender thread waits for a non-null stream, so it cannot
									// write before this point.
									objThread_Verifie_Communication = new Verifie_Communication_Thread(objSocket, objDevice.getName() + " [" + objDevice.getAddress() + "]");
									objThread_Verifie_Communication.setName("Verifie_Communication_RFID");
									objThread_Verifie_Communication.start();
									mmOutputStream = objSocket.getOutputStream();
									Envoi_Statut_RFID(true);
									
									try{
										// Three fixed setup frames are written 20 ms apart before
										// reading is enabled.
										mmOutputStream.write(clsUtils.convertHexStringToByteArray("5504400110AA"));
									}catch (Exception ex) {}
									Thread.sleep(20);
									
									try{
										mmOutputStream.write(clsUtils.convertHexStringToByteArray("5504420013AA"));
									}catch (Exception ex) {}
									Thread.sleep(20);
								
									try{
										mmOutputStream.write(clsUtils.convertHexStringToByteArray("5504400110AA"));
									}catch (Exception ex) {}
									Thread.sleep(20);
																	
									m_bolPeut_Lire_Carte = true; // Enclenche une première lecture de cartes
									// Restarts the silence clock so the 30-second check counts
									// from the connection.
									m_dtDerniere_Communication_recu = new Date();
									
									// Watchdog loop, run every 5 s while the reader thread is
									// alive.
									while(!objThread_Verifie_Communication.isInterrupted() && objThread_Verifie_Communication.isAlive()){
										try{
											// Example: last data at 0 s; on the first pass at or
											// after 30 s a fixed frame is written and the clock
											// reset; if the write throws, the loop ends and the
											// connection is taken down.
											if(m_dtDerniere_Communication_recu != null && TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - m_dtDerniere_Communication_recu.getTime()) >= 30){
												Log_Evenement("Device RFID timeout 2 ");
												
												try{
													mmOutputStream.write(clsUtils.convertHexStringToByteArray("55030F59AA"));
												}catch (Exception objEx) {
													Log_Evenement("Device RFID lost " + m_strDevice_Name);
													clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
													break;
												}
												
												m_dtDerniere_Communication_recu = new Date();
											}
										}catch (Exception objEx) {}
										
										try{
											// Requests an SDP UUID fetch by reflection on every
											// pass; errors are ignored.
											objDevice.getClass().getMethod("fetchUuidsWithSdp", (Class) null).invoke(objDevice, (Class) null);
										}catch(Exception e){}
									
										try{
											if(bolSocket_Deconnecte){
												objIntent = new Intent();
												objIntent.setAction("Event_Log_Evenement");
												objIntent.putExtra("Value", "Device RFID lost 3: " + m_strDevice_Name);
												objIntent.setPackage(getPackageName());
												sendBroadcast(objIntent);
												Log_Evenement("Device RFID lost 3: " + m_strDevice_Name);
												if(objThread_Verifie_Communication != null) objThread_Verifie_Communication.interrupt();
											}
										}catch (Exception objEx) {}		
										
										try{
											// An interrupt during the watchdog sleep returns at
											// once after interrupting the sender thread, clearing
											// the static thread references and flags and
											// unregistering the receiver.
											clsUtils.Sleep(5000);
										} catch (InterruptedException e) {
											try{
				 								if(objThread_Envoi_Lecture_Carte != null)objThread_Envoi_Lecture_Carte.interrupt();
											}catch (Exception ex) {}
											objThread_Envoi_Lecture_Carte = null;
											objThread_Verification_Device = null;
												
											Log_Evenement("Closing thread Verification Device RFID");
											bolRunning = false;
											bolThreadPrincipal_Running = false;
								        	
								        	try{ SIV_RFID_SPPService.this.unregisterReceiver(tmpReceiver); }catch (Exception ex) {}
								        	return;
										}
									}//while

									// After the reader thread ends, input, output and socket are
									// closed and cleared so the next pass builds a new connection.
									objThread_Verifie_Communication.Close_InputStream();
									objThread_Verifie_Communication = null;
									
									try{
										if(mmOutputStream != null) mmOutputStream.close();
									}catch (Exception objEx) {
										clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
									}
									mmOutputStream = null;
									
									try{
										objSocket.close();
									}catch(Exception objEx){}
									objSocket = null;
									
									// Leaves the device loop so the outer loop waits only 100 ms.
									intTempsAttente = 100;
									break;
								}
							}//loop through devices
						}
					}catch (Exception objEx) {
						clsUtils.Log_Erreur(objEx.toString(), clsUtils.print_StackTrace(objEx.getStackTrace()));
					}
					
					try{
						clsUtils.Sleep(intTempsAttente);
					} catch (InterruptedException e) {
						break;
					}
											
					// Passes that found no reader clear bolRunning; after a lost connection the
					// 100 ms retry keeps it until the following pass.
					if(intTempsAttente != 100 && bolRunning){
						bolRunning = false;
					}
				}// While
				try{ SIV_RFID_SPPService.this.unregisterReceiver(tmpReceiver); }catch (Exception ex) {}
			}catch (Exception objEx) {}
			
			try{
 				// On exit the sender thread is interrupted and both references cleared, so
 				// Demarrage_Thread_Principal starts new threads next time.
 				if(objThread_Envoi_Lecture_Carte != null)objThread_Envoi_Lecture_Carte.interrupt();
			}catch (Exception ex) {}
			objThread_Envoi_Lecture_Carte = null;
			objThread_Verification_Device = null;
			
			Log_Evenement("Closing thread Verification Device RFID");	
			bolRunning = false;
			bolThreadPrincipal_Running = false;
		}//run
	}//Verification_Device_Thread
	///////////////////////////////////////////////////////////////////////////////////////////////////	
	public static class clsServiceConnection implements ServiceConnection {
		/**
		 * The binder proxy is stored both here and in objGlobal.objLecteur_RFID; a disconnect
		 * clears both.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_objRFID = IServiceRFID.Stub.asInterface(service);
			objGlobal.objLecteur_RFID = m_objRFID;
		}   
		public void onServiceDisconnected(ComponentName name) {
			m_objRFID = null;
			objGlobal.objLecteur_RFID = null;
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////	
}

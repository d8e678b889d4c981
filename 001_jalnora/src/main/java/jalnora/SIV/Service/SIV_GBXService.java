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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceIO;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_GBXService extends Service {

	private final static Object m_Lock_ResetLoop = new Object();
	private static Boolean m_bolResetLoop = false;
	private static Boolean bolBouton_Panic_Actif = false;
	
    private static Intent objIntent = null;
    private static clsServiceConnection objConnection = null;
    private static Boolean bolRunning = false ;
    private static Boolean bolThreadPrincipal_Running = false ;
    
    private static Boolean d_bolDernier_Statut_GPIO = false; 
    private static Thread objThread_Verification_Device = null;
	private static Verifie_Envoi_GET_GPIO_Thread objThread_Envoi_GET_GPIO = null;
    private static Thread objThread_Perte_Connexion_Device = null;
    private static Verifie_Communication_Thread objThread_Verifie_Communication = null;
    private static OutputStream mmOutputStream = null ;	
    private static volatile Boolean m_bolStop = false;
	private static Context objContext = null;
	private static String m_strDevice_Name = "";
	private static String strNom_Device = "GBX";
	private static String strNom_Device_Sous_Module = "GBX";
	private static IServiceIO m_objIO = null;
	private static Boolean bolSocket_Deconnecte = true;
	private static Context objService_Context = null; 

	// ***********************************************************************************************************
    public static void Restart_Service(){
    	
    	if (objContext != null){
		    objIntent = new Intent(objContext, SIV_GBXService.class);
	     	objContext.startService(objIntent);
    	}
	    
    }

    // ***********************************************************************************************************
    public static Boolean Get_Running(){
		try {
			
			if (m_objIO == null){
				return false;
			}else{
				return m_objIO.Get_ThreadPrincipal_Running();
			}
			
		} catch (RemoteException e) {

		}
		return false; 
    }

	// ***********************************************************************************************************
	public static void Start_Service(Context objContext) {
    	
		SIV_GBXService.objContext = objContext;
		// Demarre le service
		objIntent = new Intent(objContext, SIV_GBXService.class);
		objContext.startService(objIntent);
		
		IntentFilter objFilter;

		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_Compteur");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Compteur(), objFilter);

		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_Bouton_Panic");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Bouton_Panic(), objFilter);
		
		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_Statut_GBX");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Statut_GBX(), objFilter);
		
		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_Restart_GBX");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Restart_GBX(), objFilter);
		
		
		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_onStart");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_onStart(), objFilter);

		objFilter = new IntentFilter();
		objFilter.addAction("Event_Restart_Blueooth");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsEvent_Restart_Blueooth(), objFilter);

		objFilter = new IntentFilter();
		objFilter.addAction("GPIO_Event_Log_Evenement");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsEvent_Log_Evenement(), objFilter);
		
        // ****************************
        // Serveur IPC
        // ****************************
        // Cree Objet ServiceConnection
        objConnection = new clsServiceConnection(); 
        Intent i = new Intent();
        i.setClassName("jalnora.SIV", SIV_GBXService.class.getName());
        objContext.bindService(i, objConnection, Context.BIND_AUTO_CREATE);
		
    }

	// ***********************************************************************************************************
    public static void Stop_Service(Context objContext){

    	try {
	    	if (null != objConnection){
	    		SIV_GBXService.objContext.unbindService(objConnection);
	    		objConnection = null;
	    	}
    	} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

    	
    	if (objIntent != null){
    		try {
				objContext.stopService(objIntent);
			} catch (Exception ex) {
	  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
    	}else{
    		try {
    			objContext.stopService(new Intent(objContext, SIV_GBXService.class));
			} catch (Exception ex) {
	  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
    		
    	}
    }
    
	// ***********************************************************************************************************
	public void Reset() {

		synchronized(m_Lock_ResetLoop) {
			clsUtils.Log_Evenement("GBX RESET");
			m_bolResetLoop = true;
		}
		
	}
	
	// ***********************************************************************************************************
	private void Envoi_Statut_GPIO(Boolean d_bolStatut) {
		
		try {
			// Envoi du statut du GBX
			d_bolDernier_Statut_GPIO = d_bolStatut;
			Intent objIntent = new Intent();
			objIntent.setAction("GPIO_Event_Statut_GBX");
			objIntent.putExtra("Value", d_bolStatut);
			sendBroadcast(objIntent);
			
		} catch (Exception ex) {
  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	// ***********************************************************************************************************
	@Override
    public void onCreate(){

	    try {
		     clsUtils.Log_Evenement("onCreate GBX ");
	    } catch (Exception ex1) {
		}
	
	    Demarrage_Thread_Principal();
	}
    
	// ***********************************************************************************************************
	private void Demarrage_Thread_Principal() {
		
		try {
			
			m_bolStop = false;
			  		
			// Thread de recherche des devices bluetooth
			//**************************************
			if ((objThread_Verification_Device == null) || (!objThread_Verification_Device.isAlive())){
				try {
					if (objThread_Verification_Device != null) objThread_Verification_Device.interrupt();
				} catch (Exception ex) {

				}
				
				objThread_Verification_Device = null;
				objThread_Verification_Device = new Verification_Device_Thread();
				objThread_Verification_Device.setName("GBX Verification_Device");
				objThread_Verification_Device.start();
			}
			// *****************************	
		
			// Thread de fonctionnement du GBX
			// ********************************
			if ((objThread_Envoi_GET_GPIO == null) || (!objThread_Envoi_GET_GPIO.isAlive())){
				try {
					if (objThread_Envoi_GET_GPIO != null) objThread_Envoi_GET_GPIO.interrupt();
				} catch (Exception ex) {
					
				}
	
				objThread_Envoi_GET_GPIO = null;
	
				 objThread_Envoi_GET_GPIO = new Verifie_Envoi_GET_GPIO_Thread();
				 objThread_Envoi_GET_GPIO.setName("GBX Envoi_GET_Commande");
				 objThread_Envoi_GET_GPIO.start();
			}
			
		} catch (Exception ex) {
  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}
	
	// ***********************************************************************************************************
	private void Stop_Thread(Boolean bolStop) {
		
		try {
			// Demande d'arreter le Thread
			//****************************
			m_bolStop = bolStop;
			// Bouge de l'attente d'un thread
			if (objThread_Verifie_Communication != null) objThread_Verifie_Communication.interrupt();
			// **************************
		} catch (Exception ex) {
  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	
	// ***********************************************************************************************************
    @Override
    public void onStart(Intent intent, int startId){

    	objService_Context = this;
    	
  	  	clsUtils.Log_Evenement("OnStart GBX");

    	// Remise à zéro
   	    Reset();
   	    
   	     // Rehydrate output state from saved preferences.
   	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objService_Context);
	   	long lngDateheure_Statut_Compteur = prefs.getLong("Dateheure_Statut_Compteur", 0);
        if (lngDateheure_Statut_Compteur != 0){
        	Date d_dtmStatut_Compteur = new Date(lngDateheure_Statut_Compteur); 
        	Date d_dtmMaintenant = new Date();     	
        	long diffInMs = d_dtmMaintenant.getTime() - d_dtmStatut_Compteur.getTime();
        	long minute = TimeUnit.MILLISECONDS.toMinutes(diffInMs);
        	// Si moins de 15 minute
        	if (minute <= 15){
        		m_bolPin_Compteur = prefs.getBoolean("Statut_Compteur", false);
        	}
	    }
        
   	    Demarrage_Thread_Principal();
   	    
        NotificationManager objNotification_Manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if(intent != null && intent.getAction() != null
                && intent.getAction().equals("stop") ){
            // User clicked the notification. Need to stop the service.
            clsUtils.Log_Evenement("OnCancel GBX");
            Stop_Thread(true);
            objNotification_Manager.cancel(1);
            stopSelf();
        }else{

			Demarrage_Thread_Principal();
			
            // tapping the notification will 
            // call this method which will stop
            // the service
            Intent i = new Intent("stop", null, this, this.getClass());
            PendingIntent objButtonPendingIntent = PendingIntent.getService(this, 1, i, 0);
            
            if (Build.VERSION.SDK_INT < 16)
            {
            
            	@SuppressWarnings("deprecation")
				Notification objNotification = new Notification.Builder(this)
                 .setContentIntent(objButtonPendingIntent)
                 .setSmallIcon(R.drawable.icone_io_jaune) // notification icon
                 .setContentTitle("GPIO service running") // title for notification
                 .setContentText("GBX") // message for notification
                 .getNotification(); // creates notification matching Build Version
           
            	objNotification_Manager.notify(1, objNotification);
            
            } else {
            	
	             Notification objNotification = new Notification.Builder(this)
	                 .setContentIntent(objButtonPendingIntent)
	                 .setSmallIcon(R.drawable.icone_io_jaune) // notification icon
	                 .setContentTitle("GPIO service running") // title for notification
	                 .setContentText("GBX") // message for notification
	                 .build(); // creates notification matching Build Version
             
	             objNotification_Manager.notify(1, objNotification);
            }

        }
        
        Send_Envoi_Event_onStart();
        
	    // Envoi de l'état Compteur si entré et sorter
	    Intent objIntent2 = new Intent();
		objIntent2.setAction("GPIO_Event_Compteur");
		objIntent2.putExtra("Value", m_bolPin_Compteur);
		sendBroadcast(objIntent2);

    }
    
    // *********************************************************************************************************** 
	@Override
	public void onDestroy(){
		
		Stop_Thread(true);
		clsUtils.Log_Evenement("Destroy GPIO");
	}
    
	// ***********************************************************************************************************
	@Override
    public boolean onUnbind(Intent intent){	
		clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		return true;
	}
	
    // *********************************************************************************************************** 
	@Override
	public IBinder onBind(Intent intent){

		 Reset();

		 clsUtils.Log_Evenement("onbind ------------------------------");

		 IServiceIO.Stub binder = new IServiceIO.Stub(){
			// ***********************************************************************************************************
		    public boolean Reset_Pins() throws RemoteException {
		    	try {
		    		Reset();
		    		
		    		// Envoi de l'état Compteur si entré et sorter
		    		if (d_bolDernier_Statut_GPIO){
		    			Intent objIntent2 = new Intent();
		    			objIntent2.setAction("GPIO_Event_Compteur");
		    			objIntent2.putExtra("Value", m_bolPin_Compteur);
		    			sendBroadcast(objIntent2);
					}
		    		
		    	} catch (Exception ex1) {
				}

		        return false;
		    }
		    
			// ***********************************************************************************************************
		    public boolean Get_Running() throws RemoteException {
		    	try {
		    		return bolRunning;
		    	} catch (Exception ex1) {
				}

		        return false;
		    }
		    
			// ***********************************************************************************************************
		    public boolean Get_ThreadPrincipal_Running() throws RemoteException {
		    	try {
		    		return bolThreadPrincipal_Running;
		    	} catch (Exception ex1) {
				}
		    	
		        return false;
		    }		    
		    
			// ***********************************************************************************************************
		    public String Get_Statut()throws RemoteException {
		    	String strReturn = "Modèle: " + strNom_Device;
		    	if (!strNom_Device_Sous_Module.isEmpty()) strReturn += " [" + strNom_Device_Sous_Module + "]";
		    	// Actif ou désactivé
		    	if (!Get_Running()){
		    		strReturn += " Statut: Désactivé";
		    	}else{
		    		strReturn += " Statut: Activé";
		    	}
		        return strReturn;
		    }
		    
			// ***********************************************************************************************************
		    public void setBouton_Panic(boolean bolActif) throws RemoteException {
		    	bolBouton_Panic_Actif = bolActif;
		    }
	};

	return binder;
}
        
	
	// ***********************************************************************************************************
    public static class clsServiceConnection implements ServiceConnection{

        public clsServiceConnection(){
        }

        public void onServiceConnected(ComponentName name, IBinder boundService){
        	
            m_objIO = IServiceIO.Stub.asInterface((IBinder)boundService);
            
            objGlobal.objIO = m_objIO; // Donne la référence du IO à la variable global. 
            
            try {
   	            m_objIO.Reset_Pins();
            } catch (RemoteException e) {
        
            } 
        }

        public void onServiceDisconnected(ComponentName name) {
            m_objIO = null;
            objGlobal.objIO = null; 
        }
    };
	
	// ***********************************************************************************************************
	public void Send_Event_Restart_GBX(){
	
		Intent objIntent = new Intent();
        objIntent.setAction("GPIO_Event_Restart_GBX");
        objIntent.putExtra("Value", true);
        sendBroadcast(objIntent);
	
	}

	// ***********************************************************************************************************
	public void Send_Event_Restart_Bluetooth(){
	
		Intent objIntent = new Intent();
	    objIntent.setAction("Event_Restart_Blueooth");
	    objIntent.putExtra("Value", true);
	    sendBroadcast(objIntent);
	
	}

	// ***********************************************************************************************************
	private void Send_Envoi_Event_onStart() {
		
		try {
 		    String strInfo = "Modèle: " + strNom_Device;
		    if (!strNom_Device_Sous_Module.isEmpty()) strInfo += " [" + strNom_Device_Sous_Module + "]";
		    strInfo += " Statut: Détecté";
		    	
			Intent objIntent = new Intent();
	        objIntent.setAction("GPIO_Event_onStart");
	        objIntent.putExtra("Value", strInfo);
	        sendBroadcast(objIntent);
        
        } catch (Exception ex) {
  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}
    
    
	// ***********************************************************************************************************
	private Boolean m_bolPin_Panic = false;
	private Boolean m_bolPin_Compteur = false;
	
	private class Verifie_Communication_Thread extends Thread {

	    BluetoothSocket m_objSocket=null;
	    InputStream m_objInputStream=null;
	    
		// Constructeur
		public Verifie_Communication_Thread (BluetoothSocket objsocket, String strDevice_Name){
			
			m_objSocket = objsocket; 
			m_strDevice_Name = strDevice_Name;
			
			try {
	            m_objInputStream = m_objSocket.getInputStream();
			} catch (Exception ex) {
	  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		// ***********************************************************************************************************
		public void Close_InputStream(){
			
			try {
				
				clsUtils.Log_Evenement("Device GBX Close_InputStream");
				
				if (m_objInputStream != null){
					m_objInputStream.close();
					m_objInputStream = null;
				}
				
			} catch (Exception ex) {
	  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
		}
		
	    @Override
	    public void run() {

	      StringBuilder objSb = new StringBuilder();
	      
	      try {
				
			
				while ((m_objSocket != null)&&(m_objInputStream != null)){
					
					// Si on arrête le procédé
					if (m_bolStop) break;
					
					byte[] strBuffer = new byte[1024];
					
			        try {
			        	
						if (m_objInputStream.available()>0) {	      	    		  

						    int intLength = m_objInputStream.read(strBuffer, 0, (int) strBuffer.length);

						    if(intLength == -1) {
						    	clsUtils.Log_Evenement("Device GBX lost2: " + m_strDevice_Name +  " T:" + intLength);
						    	break;
						    } 
						    else if (intLength > strBuffer.length){
						    	clsUtils.Log_Evenement("Device GBX lost2: " + m_strDevice_Name +  " T:" + intLength);
						    	break;
							}
						    else if (intLength > 0) {
						    	
						    	byte[] newbyte_one = clsUtils.Remove_Null_Byte(strBuffer);
				            	String string_new = new String(newbyte_one);
				            	objSb.append(string_new, 0, string_new.length());
						    }
						    else {
						    	clsUtils.Log_Evenement("Test: " + intLength);
						    }
	         	    	  
						}
					} catch (Exception ex) {
			  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			  			clsUtils.Log_Evenement("Device GBX lost: " + m_strDevice_Name);
						break;
					}
	        	    	
			        try {
						// Wait for a specific symbol to be seen before we process the complete string
						if (objSb.length() > 0){
							
				            String strReponse = "";
							
							String[] strArray = objSb.toString().split("\\u0003");
							
							if (strArray.length > 0) {
	 
				                for (int i = 0; i <=  strArray.length -1; i++) {	 
	
				                    if (i == strArray.length - 1) {
				                    	String stx = clsUtils.convertStringToHex(objSb.toString().substring(objSb.toString().length()-1));
				                    	if (!stx.trim().equals("03")) {
				                    		objSb = new StringBuilder();
				                    		objSb.append(strArray[i]);
				                    		break;
				                    	} else {
					                    	objSb = new StringBuilder();
				                    	}
				                    }
			
				                    strReponse = clsUtils.convertStringToHex(strArray[i]);
				                    
									 clsUtils.Log_Evenement("Test GBX hex: " + clsUtils.convertStringToHex(strArray[i]));
									
									if (!strReponse.isEmpty()){
									    Intent objIntent = new Intent();
							            objIntent.setAction("GPIO_Event_Log_Evenement");
							            objIntent.putExtra("Value", strReponse);
							            sendBroadcast(objIntent);
									}
									
						            Boolean bolRefresh_compteur = false;
									
				                    // Si compteur on ne s'occupe pas si c'est entré ou sortie
				                    if (strReponse.contains("02 15 01 02")) {  
							    		
					                	Intent objIntent = new Intent();
						        		objIntent.setAction("GPIO_Event_Compteur");
						        		objIntent.putExtra("Value", true);
						        		sendBroadcast(objIntent);
						        		bolRefresh_compteur = true;
					                    m_bolPin_Compteur = true;
				                    }
				                    else if (strReponse.contains("02 15 01 01") || strReponse.contains("02 15 01 00")) {  
							    		
					                	Intent objIntent = new Intent();
						        		objIntent.setAction("GPIO_Event_Compteur");
						        		objIntent.putExtra("Value", false);
						        		sendBroadcast(objIntent);
						        		bolRefresh_compteur = true; 
					                    m_bolPin_Compteur = false;
				                    }
				                    else if (strReponse.contains("02 13 01 01")) {  
							    		
									   	Intent objIntent = new Intent();
										objIntent.setAction("GPIO_Event_Bouton_Panic");
										objIntent.putExtra("Value", true);
										sendBroadcast(objIntent);
									   	m_bolPin_Panic = true;
				                    }
									else if (strReponse.contains("02 13 01 00")){
										Intent objIntent = new Intent();
										objIntent.setAction("GPIO_Event_Bouton_Panic");
										objIntent.putExtra("Value", false);
										sendBroadcast(objIntent);
									   	m_bolPin_Panic = false;
						           	}

									// ----------------------------------------------------------------
									// Enregistre le statut du compteur pour éviter qu'il le vide au restart
									// ----------------------------------------------------------------
							        if (bolRefresh_compteur && objService_Context != null){
							        	
							        	SharedPreferences.Editor objEditor = PreferenceManager.getDefaultSharedPreferences(objService_Context).edit();
							        	objEditor.putLong("Dateheure_Statut_Compteur", new Date().getTime());  
							        	objEditor.putBoolean("Statut_Compteur", m_bolPin_Compteur); 
							        	objEditor.commit(); 

							        }
				                }

						        // ----------------------------------
								// Envoi le dernier statut du GBX
						        // ----------------------------------
						        try {
				        			         
			        				if (m_bolResetLoop) {
			        					Envoi_Statut_GPIO(true);
			        					m_bolResetLoop = false;
				        				
			        				} 

					        	} catch (Exception ex1) {
					  				
								}
							}
						}
					} catch (Exception ex) {
			  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
					// ---------------------------------------
					// Pause entre chaque boucle
					// ****************************************
					try {
						clsUtils.Sleep(100);
					} catch (InterruptedException e) {
							break;
					}
				 		
				}
				
			} catch (Exception ex) {
	  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			} finally{
	  			
				try {
					
					// Ferme la connexion et envoi du statut du GBX
		        	Close_InputStream();
		        	Envoi_Statut_GPIO(false);
					// ****************************
					clsUtils.Log_Evenement("Closing thread Communication Device GBX");
					
				} catch (Exception ex) {
	  			
				}
			
			}
        }
        
	}

	
	// ***********************************************************************************************************
	private class Verifie_Envoi_GET_GPIO_Thread extends Thread {

		// Constructeur
		public Verifie_Envoi_GET_GPIO_Thread (){

		}
		
		// ***********************************************************************************************************
	    @Override
	    public void run() {
			
			try { 
				
		    	clsUtils.Log_Evenement("Start thread Device GBX GET Commande");
				
				while (m_bolStop == false){ 
		      
			    	try {
				    	// Envoi du GET à intervalle régulier
	        	    	if (mmOutputStream != null){
		        	    	try {
		           	    		String cmd = "GET\r\n";
		            			mmOutputStream.write(cmd.getBytes());
		            		  
		                	} catch (Exception ex) {  
	    						clsUtils.Log_Evenement("Device GBX lost: " + m_strDevice_Name +  " [" + ex.toString() + "]");
			  					Stop_Thread(false); // Ferme le Thread en cours 
	    						mmOutputStream = null;
		                	} 
		            	} 

	        			// ****************************************
						 
		            } catch (Exception ex) {  
	  					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		            } 
			    	
					try {
						clsUtils.Sleep(10000);	
					} catch (InterruptedException e) {
						break;
					}
		    	}
			
	    	} catch (Exception ex) {  
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			finally{
				
				try {
					
					clsUtils.Log_Evenement("Closing thread Device GBX GET Commande");
					
				} catch (Exception ex) {
	  			
				}
			}

	    }
		
	}
	
	// ***********************************************************************************************************
	private class Verification_Device_Thread extends Thread {

      
		// ***********************************************************************************************************
	    @Override
	    public void run() {

			BluetoothSocket objSocket=null;
		    
		    //*****************
	    	// Liste les devices
			//******************
		    UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

		    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_UUID);
		    
		    final BroadcastReceiver beserver=new BroadcastReceiver() {     
		        @Override
		        public void onReceive(Context context, Intent intent) {
		        }
		     };    
		     
		     
		    try {
		    	
				clsUtils.Log_Evenement("Start thread Verification Device GBX"); 
		    		
				bolThreadPrincipal_Running = true;
				 	
				registerReceiver(beserver, filter);
				
				while (!m_bolStop){ 

					// Délai avant la prochaine recherche
					int intDelai = 5000;

					try {
						// ********************************* 
						 
						Set<BluetoothDevice> pairedDevices=null;
						try {
							pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						} catch (Exception ex) {
							// Il faut que le Thread appellle le prepare avant si ça plante
							if(ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")){
								Looper.prepare();
							}else{
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}

						// Obtient la liste des devices couplés
						if (pairedDevices!=null && pairedDevices.size()>0){
							for (BluetoothDevice objDevice : pairedDevices){
								
								if (objDevice.getName() != null && ((objDevice.getName().startsWith("GBX")) || (objDevice.getName().toUpperCase().equals("M1")) || (objDevice.getName().toUpperCase().equals("M2")) || (objDevice.getName().toUpperCase().equals("M3")) || (objDevice.getName().toUpperCase().equals("M4")) 
								|| (objDevice.getName().toUpperCase().startsWith("MAU"))
								|| (objDevice.getName().toUpperCase().startsWith("CDQ"))
								|| (objDevice.getName().toUpperCase().startsWith("BIU1"))
								|| (objDevice.getName().toUpperCase().startsWith("CQ"))
								|| (objDevice.getName().toUpperCase().contains("CDM"))
								|| objDevice.getName().toUpperCase().contains("METER"))){

										
										try {

											objSocket =(BluetoothSocket) objDevice.getClass().getMethod("createInsecureRfcommSocket", Integer.TYPE).invoke(objDevice, Integer.valueOf(1));
											objSocket.connect();
											// *************************
											
										} catch (Exception ex) {  

										    Log.e("SIV_Debug", ex.toString() + " " +  clsUtils.print_StackTrace(ex.getStackTrace()));
										    
								        	Intent objIntent = new Intent();
									        objIntent.setAction("GPIO_Event_Log_Evenement");
									        objIntent.putExtra("Value", "Erreur: " + ex.toString() + " " +  clsUtils.print_StackTrace(ex.getStackTrace()));
									        sendBroadcast(objIntent);

									        try {
									        	objSocket.close();
									        } catch (Exception ex2) {

									        }
											objSocket = null;
										
										} 
	
										if (objSocket != null){
												
											try {
												
												if (objThread_Perte_Connexion_Device != null) {
													clsUtils.Log_Evenement("Flush Handler");
													objThread_Perte_Connexion_Device.interrupt();
													objThread_Perte_Connexion_Device = null;
												}
												
												bolSocket_Deconnecte = false;
												
												clsUtils.Log_Evenement("Device GBX found: " + objDevice.getName() +  " [" + objDevice.getAddress() + "]");
												strNom_Device_Sous_Module = objDevice.getName();
												
												Intent objIntent = new Intent();
									            objIntent.setAction("GPIO_Event_Log_Evenement");
									            objIntent.putExtra("Value", "Device GBX found: " + objDevice.getName() +  " [" + objDevice.getAddress() + "]");
									            sendBroadcast(objIntent);
									            
												bolRunning = true;   
												
												// Cree le thread de communication
												objThread_Verifie_Communication = new Verifie_Communication_Thread(objSocket, objDevice.getName() +  " [" + objDevice.getAddress() + "]");	
												objThread_Verifie_Communication.setName("Verifie_Communication_GBX");
												objThread_Verifie_Communication.start();

												mmOutputStream = objSocket.getOutputStream();
												
												// Envoi le statut du device
												Reset();
												Envoi_Statut_GPIO(true);							
												
												// Surveille le thread de communication tant qu'il est actif
												while ((!objThread_Verifie_Communication.isInterrupted()) && (objThread_Verifie_Communication.isAlive())){
													
													try {
														   Method objMethod = objDevice.getClass().getMethod("fetchUuidsWithSdp", (Class<?>)null);
														   objMethod.invoke(objDevice,  (Object)null);
													} catch (Exception ex) {
													}
													
													try {
															if (bolSocket_Deconnecte){
																objIntent = new Intent();
													            objIntent.setAction("GPIO_Event_Log_Evenement");
													            
													            objIntent.putExtra("Value", "Device GBX lost 3: " + m_strDevice_Name);
													            sendBroadcast(objIntent);
													            clsUtils.Log_Evenement("Device GBX lost 3: " + m_strDevice_Name);
													            
													            if (objThread_Verifie_Communication != null) objThread_Verifie_Communication.interrupt();
															}
								        	
													} catch (Exception ex) {
											  			
													}

													try {
														clsUtils.Sleep(5000);
													} catch (InterruptedException e) {
														return;
													} 
												}
												
												objThread_Verifie_Communication.Close_InputStream();
												objThread_Verifie_Communication = null;
												
												try {
									        	
													if (mmOutputStream != null) mmOutputStream.close();
										        	
												} catch (Exception ex) {
													clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
												}

												mmOutputStream = null;

												try{
									        	
											        	objSocket.close();
										        	
												} catch (Exception ex2) {
										  			
												}

												// ----------------------------
												// Démarre un Handler qui attend
												// ----------------------------
												try  {
													
													    if (objThread_Perte_Connexion_Device == null) {

														    clsUtils.Log_Evenement("Create Handler");
														    objThread_Perte_Connexion_Device = new Thread() {
															    public void run() {
															        try {
															            sleep(20000);
															            clsUtils.Log_Evenement("Run Handler");
															            
																	    bolRunning = false; 
																	    
																	    objThread_Perte_Connexion_Device = null;
															        } catch (InterruptedException e) {
															        	objThread_Perte_Connexion_Device = null;
															        } catch (Exception ex2) {
										                                clsUtils.Log_Erreur(ex2.toString(), clsUtils.print_StackTrace(ex2.getStackTrace()));
										                            }
															    }
															};
															objThread_Perte_Connexion_Device.start();
													    }

												} catch (Exception ex2) {
													clsUtils.Log_Erreur(ex2.toString(), clsUtils.print_StackTrace(ex2.getStackTrace()));
												}
												// ****************************

												objSocket = null;
												intDelai = 100;
												break;
												
											} catch (Exception ex) {  
												clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
												break;
											} 
										}
								}
							} 
						}
							
				        // ********************************* 
						
					} catch (Exception ex) {
			  			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					} 
			
					try {
						clsUtils.Sleep(intDelai);	
					} catch (InterruptedException e) {
						break;
					}

					// Aucun device connecté durant ce cycle
					if (intDelai != 100 && bolRunning) {
						bolRunning = false;
					}
				}
			
		    } catch (Exception ex) {  
			}
			finally{
				try {
		            if (objThread_Envoi_GET_GPIO != null) objThread_Envoi_GET_GPIO.interrupt();
		        } catch (Exception ex) {

		        }
				objThread_Envoi_GET_GPIO = null;
				
				objThread_Verification_Device = null; 
				
				clsUtils.Log_Evenement("Closing thread Verification Device GBX"); 
				
				bolRunning = false;  
				bolThreadPrincipal_Running = false; 
				
			}

	    }
		
	}

	
}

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_FBIO2Service extends Service {
 
	// ****************************************************************************************************************
	// Attributs
	// ****************************************************************************************************************
	private static final Object m_Lock_ResetLoop = new Object();
	
	private static Boolean m_bolResetLoop = false;

	private static Boolean bolBouton_Panic_Actif = false;
	
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection_FBIO2 = null;

	
	
	
	/** Sera à true lorsque le service est enclenché **/
	private static Boolean bolRunning = false;
	
	/** Varibale pour savoir que le tread principal est démarré **/
	private static Boolean bolThreadPrincipal_Running = false;
	
	
	/** Thread principal du GPIO **/
	private static Thread objThread_Verification_Device = null;
	
	/** Thread permetant de lire dans une boucle les données reçues du module **/
	private static Verifie_Communication_FBIO2_Thread objThread_Verifie_Communication_FBIO2 = null;
	
	private static Verifie_Envoi_GET_FBIO2_Thread objThread_Envoi_GET_FBIO2 = null;
	
	
	/** Thread permettant de préparer le système pour un timeout si le module ne revient pas en ligne après une période donnée **/
	private static Thread objThread_Perte_Connexion_Device = null;
	
	/** Objet qui permet d'envoyer des commandes au module **/
	private static OutputStream mmOutputStream = null;
	
	/** Variable pour arrêter les threads **/
	private static volatile Boolean m_bolStop = false;
	
	/** Liaison avec certains objets de l'application **/
	private static Context objContext = null;
	
	/** Nom de notre device **/
	private static String m_strDevice_Name = "";
	
	/** Date/heure de la derniere communication reçue du module **/
	private static Date dtDerniere_Communication_recu = null;
	
	/** Nom du périphérique recherché par le service permettant de configurer le GPIO **/
	private static String strNom_Device = "FBIO2";
	
	/** Liaison avec l'objet du service GPIO permettant de démarré l'interuption **/
	private static IServiceIO m_objIO = null;
	
	/** Pour savoir si le pin Panic a été activé **/
	private Boolean m_bolPin_Panic = false;
	
	/** Pour savoir si le pin compteur a été activé **/ 
	private Boolean m_bolPin_Compteur = false;
	
	
	
	// ****************************************************************************************************************
	// Fonctions pulbic static
	// ****************************************************************************************************************
	
	public static void Restart_Service() {
		if (objContext != null) {
			objIntent = new Intent(objContext, SIV_FBIO2Service.class);
			objContext.startService(objIntent);
		}
	}
	
	public static Boolean Get_Running() {
		try {
			if (m_objIO == null) {
				return false;
			} else {
				return m_objIO.Get_ThreadPrincipal_Running();
			}
		} catch (RemoteException e) {
			return false;
		}
	}
		
	public static void Start_Service(Context objContext) {
		SIV_FBIO2Service.objContext = objContext;
		objIntent = new Intent(objContext, SIV_FBIO2Service.class);
		objContext.startService(objIntent);

		// BroadCast pour intercepter l'interuption hardware du Compteur à bord du GPIO (FBIO2)
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("GPIO_Event_Compteur");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Compteur(), filter1);

		// BroadCast pour intercepter l'interuption hardware du Bouton panique à bord du GPIO (FBIO2)
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("GPIO_Event_Bouton_Panic");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Bouton_Panic(), filter2);

		// BroadCast pour intercepter l'interuption du Statut d'alimentation du GPIO (FBIO2)
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("GPIO_Event_Statut_FBIO2");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Statut_FBIO2(), filter3);

		// BroadCast pour intercepter l'interuption du Reset à cause d'une perte de l'alimentation/communication avec le GPIO (FBIO2)
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("GPIO_Event_Restart_FBIO2");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_Restart_FBIO2(), filter4);
		
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("GPIO_Event_onStart");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsGPIO_Event_onStart(), filter5);
		
		
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("Event_Restart_Blueooth");
		clsUtils.registerReceiver_Interne(objContext, new clsEvent.clsEvent_Restart_Blueooth(), filter6);
		
		// Se connecter au service pour automatiquement enclencher l'envoi des statut de notre GPIO au GUI
		objConnection_FBIO2 = new clsServiceConnection();
		Intent intent = new Intent();
		intent.setClassName("jalnora.SIV", SIV_FBIO2Service.class.getName());
		objContext.bindService(intent, objConnection_FBIO2, Context.BIND_AUTO_CREATE);
	}

	public static void Stop_Service(Context objContext2) {
		try {
			if (objConnection_FBIO2 != null) {
				objContext.unbindService(objConnection_FBIO2);
				objConnection_FBIO2 = null;
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
		
		if (objIntent != null) {
			try {
				objContext2.stopService(objIntent);
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		} else {
			try {
				objContext2.stopService(new Intent(objContext2, SIV_FBIO2Service.class));
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}
	
	public void Reset() {	
		synchronized (m_Lock_ResetLoop) {
			clsUtils.Log_Evenement("FBIO2 RESET");
			m_bolResetLoop = true;
		}
	}
	
	private void Envoi_Statut_GPIO(Boolean bolActif) {
		try {
			// Envoyer à l'interface graphique le statut du GPIO (FBIO2)
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_Statut_FBIO2");
			intent.putExtra("Value", bolActif);
			sendBroadcast(intent);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	
	// ****************************************************************************************************************
	// Fonctions pulbic
	// ****************************************************************************************************************
	@Override
	public void onCreate() {
		try {
			clsUtils.Log_Evenement("onCreate FBIO2 ");
		} catch (Exception ex) {  }
		
		// Lancer la surveillance du module
		Demarrage_Thread_Principal();
	}
	
	private void Demarrage_Thread_Principal() {
		try {
			m_bolStop = false;
			
			// Thread principal
			if ((objThread_Verification_Device == null) || (objThread_Verification_Device.isAlive() == false)) {
				try {
					if (objThread_Verification_Device != null) {
						objThread_Verification_Device.interrupt();
					}
				} catch (Exception ex) {

				}
				objThread_Verification_Device = null;
				objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("FBIO2 Verification_Device");
				objThread_Verification_Device.start();
			}
			
			
			// Thread qui envoi GET\r\n toutes les 10 secondes
			if ((objThread_Envoi_GET_FBIO2 == null) || (objThread_Envoi_GET_FBIO2.isAlive() == false)) {
				try {
					if (objThread_Envoi_GET_FBIO2 != null) {
						objThread_Envoi_GET_FBIO2.interrupt();
					}
				} catch (Exception ex) {

				}
				objThread_Envoi_GET_FBIO2 = null;
				objThread_Envoi_GET_FBIO2 = new Verifie_Envoi_GET_FBIO2_Thread();
				objThread_Envoi_GET_FBIO2.setName("FBIO2 Envoi_GET_Commande");
				objThread_Envoi_GET_FBIO2.start();
			}
			
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	private void Stop_Thread(Boolean bolStop) {
		try {
			// Arrêter les threads en attente
			m_bolStop = bolStop;
			if (objThread_Verifie_Communication_FBIO2 != null) {
				objThread_Verifie_Communication_FBIO2.interrupt();
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		clsUtils.Log_Evenement("OnStart FBIO2");
		Reset();
		
		Demarrage_Thread_Principal();
		
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Si on appuie sur stop
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		
		if (action != null && action.equals("stop")) {
			clsUtils.Log_Evenement("OnCancel FBIO2");
			
			Stop_Thread(true);
								
			mNotificationManager.cancel(1);
			stopSelf();
		} else {
			Demarrage_Thread_Principal();
						
			final Intent stopIntent = new Intent("stop", null, this, this.getClass());
			final PendingIntent stopPendingIntent = PendingIntent.getService(this, 1, stopIntent, 0);
						
			final Notification.Builder notification = new Notification.Builder(this).setContentIntent(stopPendingIntent).setSmallIcon(R.drawable.icone_io_mauve)
			.setContentTitle("GPIO service running")
			.setContentText("FBIO 2");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mNotificationManager.notify(1, notification.getNotification());
			} else {
				mNotificationManager.notify(1, notification.build());
			}
		}
		
		Send_Envoi_Event_onStart();
	}
	
	

	@Override
	public void onDestroy() {
		Stop_Thread(true);

		clsUtils.Log_Evenement("Destroy FBIO2");
	}

	@Override 
	public boolean onUnbind(Intent intent) {
		clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}
	

			
	@Override
	public IBinder onBind(Intent intent) {
		IBinder objIBinder = null; 
		
		Reset();
		clsUtils.Log_Evenement("onbind ------------------------------");
		objIBinder = new IServiceIO.Stub() {

			@Override
			public boolean Reset_Pins() throws RemoteException {
				try {
					Reset(); // Force l'envoi de l'état des pins
					return true;
				
				} catch (Exception ex){
					
				}
				
				
				return false;
			}
			
			@Override
			public boolean Get_Running() throws RemoteException {
				try {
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
				if (Get_Running() == false) {
					return "Modèle: " + strNom_Device + " Statut: Désactivé";
				} else {
					return "Modèle: " + strNom_Device + " Statut: Activé";
				}
				
			}
			
			@Override
			public void setBouton_Panic(boolean bolActif) throws RemoteException {
				bolBouton_Panic_Actif = bolActif;			
			}
		};
		

		
		return objIBinder;
		
	}

			
	// ****************************************************************************************************************
	// Objet privé
	// ****************************************************************************************************************
	// ****************************************************************************************************************
	/** Objet qui envoie la commande GET au module toutes les 10 secondes **/
	private class Verifie_Envoi_GET_FBIO2_Thread extends Thread {
		
		public Verifie_Envoi_GET_FBIO2_Thread () {

		}

		public void run() {
			try {
				clsUtils.Log_Evenement("Start thread Device FBIO2 GET Commande");
				
				// Vérifier si m_bolStop est true 
				while (!m_bolStop) {
					try {				
						try {
							if	(mmOutputStream != null) {
								try {
		                    		mmOutputStream.write("GET\r\n".getBytes());
		                    	} catch (Exception ex) {                    		
		                    		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		                    	}
							}
						} catch (Exception ex) { 
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));                	
						}

					} catch (Exception ex) {        	
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
					}
					
					try { clsUtils.Sleep(10000);  } catch (InterruptedException e) { return; } 
				}

			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
			} finally { 
				try { clsUtils.Log_Evenement("Closing thread Device FBIO2 GET Commande"); } catch (Exception ex) { }

			}
		}
	}
	
	
	// ****************************************************************************************************************
	/** Objet qui lit les données reçues du module et envoie à l'interface graphique
	 * les changements d'état du compteur et du bouton panique **/
	private class Verifie_Communication_FBIO2_Thread extends Thread {
		BluetoothSocket m_objSocket;
		InputStream m_objInputStream;

		public Verifie_Communication_FBIO2_Thread (BluetoothSocket objSocket, String strDevice_Name) {
			m_objSocket = objSocket;
			SIV_FBIO2Service.m_strDevice_Name = strDevice_Name;

			try {
				m_objInputStream = objSocket.getInputStream();
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));        
			}

		}
		
		
		public void Close_InputStream() {
			try {
				clsUtils.Log_Evenement("Device FBIO2 Close_InputStream");
				if (m_objInputStream != null) {
					m_objInputStream.close();
					m_objInputStream = null;
				}
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
			}
		}

		public void run() {
			int i;
			String strLine = "";
			try {

				byte[] B;

				Boolean bolCompteur = false;
				Boolean bolBouton_Panic = false;


				while(true) {
					try { 
						// Vérifier si m_bolStop est true 
						if ((m_objSocket == null) || (m_objInputStream == null) || (m_bolStop)) {
							break;
						}

						try {
							// B: contenu lue du InputStream
							B = new byte[1024];

							// strValeur: valeur qui devra être parsé
							StringBuilder strValeur = new StringBuilder();


							try {
								if (m_objInputStream.available() > 0) {
									i = m_objInputStream.read(B, 0, 1024);
									if (i == -1 || i > B.length) {
										clsUtils.Log_Evenement("Device FBIO2 lost2: " + m_strDevice_Name + " T:" + i );
										break;
									} else if (i > 0) {
										String strTmp = new String(B, 0, i);
					   					  
										strValeur.append(strTmp, 0, strTmp.length());
										try { dtDerniere_Communication_recu = new Date(); } catch (Exception ex) {}
									} else {
										clsUtils.Log_Evenement("Test: " + i);
									}
								}
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
								clsUtils.Log_Evenement("Device FBIO2 lost: " + m_strDevice_Name);
								break;
							}

							Boolean bolReset;
							synchronized (m_Lock_ResetLoop) {
								bolReset = m_bolResetLoop;
								m_bolResetLoop = false;
							}

							if (strValeur.length() > 0) {
								String[] strTableau = (strLine + strValeur.toString()).split("\n", -1);
								strLine = "";

								// Le dernier élément du tableau peut être une ligne incomplète; il n'est pas traité
								if (strTableau.length > 0) {
									for(i=0;i<=strTableau.length -1;i++) {
										String strTmp = strTableau[i].replaceAll("\n", "").replaceAll("\r", "").replaceAll("\\n", "").replaceAll("\\r", "").trim();


										// Extraire la valeur de la commande lue
										if (strTmp.length() != 0) {
											if (i == strTableau.length - 1) {
												if  (strTmp.isEmpty() != true) {
													strLine =  strTableau[i];
													break;
												
												}
												
											}
										
											// Lire si le contact du compteur ou du bouton panique est Off ou On
											
											Boolean bolCompteur_Actif = false;
											Boolean bolBouton_Panic_Actif = false;
											Boolean bolActif = false;
											
											if ((strTmp.equalsIgnoreCase("NOT FIND KEY!") == true) ||
												(strTmp.equalsIgnoreCase("A DOWN") == true) ||
												(strTmp.equalsIgnoreCase("A UP") == true) ||
												(strTmp.equalsIgnoreCase("B DOWN") == true) ||
												(strTmp.equalsIgnoreCase("B UP") == true)) {
												
											} else if (strTmp.equalsIgnoreCase("C DOWN") == true) {
												bolBouton_Panic_Actif = true;
												bolActif = true;
											} else if (strTmp.equalsIgnoreCase("C UP") == true) {
												bolBouton_Panic_Actif = true;
												bolActif = false;
											} else if (strTmp.equalsIgnoreCase("D DOWN") == true) {
												bolCompteur_Actif = true;
												bolActif = true;
											} else if (strTmp.equalsIgnoreCase("D UP") == true) {
												bolCompteur_Actif = true;
												bolActif = false;
											} else if (strTmp.equalsIgnoreCase("E DOWN") == true) {
												// Not used
											} else if (strTmp.equalsIgnoreCase("E UP") == true) {
												// Not used
											}
												

											if (bolCompteur_Actif == true) {
												bolCompteur = bolActif;
												
												// Si l'état du compteur doit être mis à jour
												if ((bolCompteur != m_bolPin_Compteur) || (bolReset)) {
													// Dire à l'interface graphique qu'il faut compter la valeur lu
													Intent intent = new Intent();
													intent.setAction("GPIO_Event_Compteur");
													intent.putExtra("Value", bolCompteur);
													sendBroadcast(intent);
		
													m_bolPin_Compteur = bolCompteur;
												}
											}
		
	
											if (bolBouton_Panic_Actif == true) {
												bolBouton_Panic = bolActif;
		
												
												// Si son état doit être mis à jour et que le bouton panique est activé
												if (SIV_FBIO2Service.bolBouton_Panic_Actif && ((bolBouton_Panic != m_bolPin_Panic) || (bolReset))) {

													// Dire à l'interface graphique l'état du bouton panic
													Intent intent = new Intent();
													intent.setAction("GPIO_Event_Bouton_Panic");
													intent.putExtra("Value", bolBouton_Panic);
													sendBroadcast(intent);
			
													m_bolPin_Panic = bolBouton_Panic;																												
												}
											}
										}
									}
								}


							}

							// Traiter si l'on doit forcer l'envoi de statut de notre GPIO
							try {
								if (bolReset == true) {
									Envoi_Statut_GPIO(true);
								}
							} catch (Exception ex) {
								
							}
							
						} catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
						}
					} catch (Exception ex){
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						break;
					}
	
					try { clsUtils.Sleep(100);  } catch (InterruptedException e) { break; } 
				}

			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
			} finally { 
				try {
					Close_InputStream();
					// Dire à l'interface graphique que le GPIO (FBIO2) ne fonctionne plus avec le nom du périphérique recherché
					Envoi_Statut_GPIO(false);
					clsUtils.Log_Evenement("Closing thread Communication Device FBIO2"); 
				} catch (Exception ex) { }
				
			}
		}
	}
	
	
	
	// ****************************************************************************************************************
	/** Objet qui permet d'attendre et d'activer la surveillance d'un module FBIO2 connecté en BT **/
	private class Verification_Device_Thread extends Thread {

		public Verification_Device_Thread() {

		}
		public void run() {

			try {
				try {
					clsUtils.Log_Evenement("Start thread Verification Device FBIO2");  
					bolThreadPrincipal_Running = true;
					
					BluetoothAdapter objAdapter = null;
					BluetoothSocket objSocket = null;
	
					// UUID du profil Serial Port (SPP)
					UUID SERIAL_PORTID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
					Set<BluetoothDevice> lstPairedDevice = null;
	
					// Vérifier si m_bolStop est true 
					while (!m_bolStop) {
						// Délai avant la prochaine recherche
						int intDelai = 5000;

						try {		
							// Vérifier tous les devices désirés
							objAdapter = null;
							objSocket = null;
	
							try {
								// Get a set of currently paired devices
								objAdapter = BluetoothAdapter.getDefaultAdapter();
								lstPairedDevice = objAdapter.getBondedDevices();
							} catch (Exception ex) {
								if (ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()") == true) {
									Looper.prepare();
								} else {
									clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
								}
							}
							
							if (lstPairedDevice != null) {
								if (lstPairedDevice.size() > 0) {
									for (BluetoothDevice device : lstPairedDevice) {
										if (device.getName() != null && device.getName().startsWith("BC31") == true) {
											objSocket = null;
	
											try {
												objSocket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORTID);
												objSocket.connect();
											} catch (Exception ex) {
												Log.e("SIV_Debug", ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
	
												try {
													objSocket.close();
												} catch (Exception e2) { }
	
												objSocket = null;
											}
	
											if (objSocket != null) {
	
												try {
													// Annuler l'interruption comme quoi le périphérique connecté en BT ne fonctionne plus
													// Puisque quelques secondes plus tard nous avons réussi à réestablir la connexion
													if ((objThread_Perte_Connexion_Device != null)) {
														clsUtils.Log_Evenement("Flush Handler");
														objThread_Perte_Connexion_Device.interrupt();
														objThread_Perte_Connexion_Device = null;
													}
													
													clsUtils.Log_Evenement("Device FBIO2 found: " + device.getName() + " [" + device.getAddress() + "]");
													bolRunning = true;
													
													m_strDevice_Name = device.getName() + " [" + device.getAddress() + "]";
													
													// Démarrer le thread qui lira les données du module
													objThread_Verifie_Communication_FBIO2 = new Verifie_Communication_FBIO2_Thread(objSocket, m_strDevice_Name);
													objThread_Verifie_Communication_FBIO2.setName("Verifie_Communication_FBIO2");
													objThread_Verifie_Communication_FBIO2.start();
	
													// Ouvrir la connection vers le module
													mmOutputStream = objSocket.getOutputStream();
	
													// Forcer le reset du GPIO afin d'etre à jour sur l'état des PINs
													Reset();

													
													// Dire à l'interface graphique que le GPIO (FBIO2) est fonctionnel avec le nom du périphérique recherché
													Envoi_Statut_GPIO(true);
													dtDerniere_Communication_recu = new Date();
	
													// Boucle qui attend le fonctionnement du thread de vérification dans les délais prescrit
													while ((objThread_Verifie_Communication_FBIO2.isInterrupted() == false) && (objThread_Verifie_Communication_FBIO2.isAlive() == true)) {
														
														// Vérifier le délai depuis la dernière communication reçue
														try {
															if ((dtDerniere_Communication_recu != null)) { 
																// Convertir en nombre de secondes
																long intTempsEcoule = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime());

																// Si 60 secondes ou plus
																if (intTempsEcoule >= (60 * 1)) {
																	clsUtils.Log_Evenement("Device FBIO2 lost because of timeout: " + m_strDevice_Name);
																	break;
																}
															}
														} catch (Exception ex) {
															
														}
	
														try { clsUtils.Sleep(1000);  } catch (InterruptedException e) { return; } 
													}
													
													// Forcer le arrêt pour préparer le prochain relevé
													objThread_Verifie_Communication_FBIO2.Close_InputStream();
													objThread_Verifie_Communication_FBIO2 = null;
	
													try {
														mmOutputStream.close();
													} catch (Exception ex) {
														clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));  
													}
	
													mmOutputStream = null;
	
													try {
														objSocket.close();
													} catch (Exception ex) {
	
													}
	
													intDelai = 100;
													objSocket = null;
	
													if (objThread_Perte_Connexion_Device == null) {															
														clsUtils.Log_Evenement("Create Handler");
														objThread_Perte_Connexion_Device = new Thread() {
															public void run() {
																try {
																	sleep(5 * (4 * 1000));

																	clsUtils.Log_Evenement("Run Handler");

																	bolRunning = false;

																	objThread_Perte_Connexion_Device = null;
																} catch (InterruptedException e) {
																	objThread_Perte_Connexion_Device = null;
																} catch (Exception ex) {
																	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
																}
															}
														};
														objThread_Perte_Connexion_Device.start();
													}
	
													break;
												} catch (Exception ex) {
													clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
													break;
												}
											}
										}
									}
								}
							}
						} catch (Exception ex) {												
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));   
						}

						try {
							clsUtils.Sleep(intDelai);
						} catch (InterruptedException e) {
							break;
						}

					}
				} catch (Exception ex) {
					
				} finally {
					try {
						try {
							if (objThread_Envoi_GET_FBIO2 != null) {
								objThread_Envoi_GET_FBIO2.interrupt();
							}
						} catch (Exception ex) {
							
						}
						objThread_Envoi_GET_FBIO2 = null;
						
						objThread_Verification_Device = null;
									
						clsUtils.Log_Evenement("Closing thread Verification Device FBIO2");
						bolRunning = false;
						
						bolThreadPrincipal_Running = false;
					} catch (Exception ex) { 
						
					}
				}
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
			}
		}
	}

	
	
	
	
	// Envoie l'événement de redémarrage du GPIO (FBIO2)
	public void Send_Event_Restart_FBIO() {
		Intent intent = new Intent();
		intent.setAction("GPIO_Event_Restart_FBIO2");
		intent.putExtra("Value", true);
		sendBroadcast(intent);
	}
	
	// Envoie l'événement de redémarrage du Bluetooth
	public void Send_Event_Restart_Bluetooth() {
		Intent intent = new Intent();
		intent.setAction("Event_Restart_Blueooth");
		intent.putExtra("Value", true);
		sendBroadcast(intent);
	}
	
	private void Send_Envoi_Event_onStart() {
		try {
			// Dire à l'interface graphique que le GPIO (FBIO2) est détecté
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_onStart");
			intent.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
			sendBroadcast(intent);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	
	// ****************************************************************************************************************
	// Objet static privé
	// ****************************************************************************************************************
	// ****************************************************************************************************************	
	// Permet de faire la liaison avec l'objet IO
		public static class clsServiceConnection implements ServiceConnection {
			public clsServiceConnection() { }
	
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
				m_objIO = IServiceIO.Stub.asInterface(serviceBinder);
				objGlobal.objIO = m_objIO;
				
				try {
					m_objIO.Reset_Pins();
				} catch (RemoteException e) {
				}
			}
	
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_objIO = null;
				objGlobal.objIO = null;
			}
			
		}
	// ****************************************************************************************************************
}

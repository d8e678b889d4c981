package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceIO;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import ioio.lib.api.DigitalInput;
import ioio.lib.api.DigitalOutput;
import ioio.lib.api.exception.ConnectionLostException;
import ioio.lib.util.BaseIOIOLooper;
import ioio.lib.util.IOIOLooper;
import ioio.lib.util.android.IOIOService;

import java.util.ArrayList;
import java.util.List;

public class SIV_IOIOService extends IOIOService {
	private final static String  ACTION = "android.bluetooth.device.action.ACL_DISCONNECTED";
	private static Boolean  m_bolResetLoop       = false;                                     //Variable pour réinitialiser la loop des pins du IOIO.
	private static Boolean  m_bolDisconnect      = false;                                     //Variable pour déconnecter le IOIO de la boucle pour libérer la connection bluetooth.
	private static Boolean  m_bolTest            = false;                                     //Variable qui dit si le IOIO est supposé communiquer ou non.
	private static volatile Boolean  bolBouton_Panic_Actif= false;                            //Variable qui dit si le panic est activé. Pour ne pas surcharger le bus, s'il n'est pas activé alors on ne lit pas les pins du panic.
	private static final Object m_objVerrou = new Object();                                   //Verrou pour m_bolResetLoop et m_bolDisconnect.
	private static Intent   objIntent            = null;                                      //Variable pour contenir l'intent du service.
	private BroadcastReceiver yourReceiver;
	public static class clsServiceConnection implements ServiceConnection { //Connexion qui parle au client interface, pour obtenir les informations du service et faire des actions sur lui.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			objGlobal.objIO = IServiceIO.Stub.asInterface((IBinder) service); //Permet de faire appel au service.
			try {
				objGlobal.objIO.Reset_Pins(); //Reset tous les pins.
			} catch (RemoteException e) {
			}
        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
			objGlobal.objIO = null; //Service IOIO.
		}
	}

	private static clsServiceConnection objConnection_IOIO = null;                   //Variable pour la connection de l'activité au service.
	private static Boolean              bolRunning         = false;                  //Variable qui permet de savoir si le service et la loop sont en marche ou non.
	private static String               strNom_Device      = "IOIO";

	private Boolean m_bolPin_Panic = false;                                     //Permet de savoir si le bouton panic a été déclenché.
	private Boolean m_bolPin_Compteur = false;                                     //Dernière valeur envoyée pour le compteur.
	private static Context              objContext;                                  //Contient le context.
	private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();

	public static Boolean isServiceConnected() {
		if (objGlobal.objIO == null) {
			return false;
		} else {
			return true;
		}
	}

	//On démarre le service.
	public static void Start_Service(Context context) {
		//Si déjà démarré on arrête et on fini par le démarrer.
		if (objIntent != null) {
			Stop_Service(objContext);
		}
		objContext = context;

		objIntent = new Intent(context, SIV_IOIOService.class);
		context.startService(objIntent);

		//Instanciation des intent service et démarrage.
		//Ainsi du côté de l'application, il n'a qu'a attendre la réception de l'événement.
		//Réception des fréquences.
		IntentFilter Filter_FrequenceCompteur = new IntentFilter();
		Filter_FrequenceCompteur.addAction("GPIO_Event_Compteur");
		clsEvent.clsGPIO_Event_Compteur objClsGPIO_Event_Compteur = new clsEvent.clsGPIO_Event_Compteur();
		clsUtils.registerReceiver_Interne(context, objClsGPIO_Event_Compteur, Filter_FrequenceCompteur);
		colReceiver.add(objClsGPIO_Event_Compteur);

		//Bouton panic
		IntentFilter Filter_Bouton_Panic = new IntentFilter();
		Filter_Bouton_Panic.addAction("GPIO_Event_Bouton_Panic");
		clsEvent.clsGPIO_Event_Bouton_Panic objClsGPIO_Event_Bouton_Panic = new clsEvent.clsGPIO_Event_Bouton_Panic();
		clsUtils.registerReceiver_Interne(context, objClsGPIO_Event_Bouton_Panic, Filter_Bouton_Panic);
		colReceiver.add(objClsGPIO_Event_Bouton_Panic);

		//Statut du IOIO
		IntentFilter Filter_Statut_IOIO = new IntentFilter();
		Filter_Statut_IOIO.addAction("GPIO_Event_Statut_IOIO");
		clsEvent.clsGPIO_Event_Statut_IOIO objClsGPIO_Event_Satut_IOIO = new clsEvent.clsGPIO_Event_Statut_IOIO();
		clsUtils.registerReceiver_Interne(context, objClsGPIO_Event_Satut_IOIO, Filter_Statut_IOIO);
		colReceiver.add(objClsGPIO_Event_Satut_IOIO);

		//Récupère si il s'est démarré ou non.
		IntentFilter Filter_onStart = new IntentFilter();
		Filter_onStart.addAction("GPIO_Event_onStart");
		clsEvent.clsGPIO_Event_onStart objGPIO_Event_onStart = new clsEvent.clsGPIO_Event_onStart();
		clsUtils.registerReceiver_Interne(context, objGPIO_Event_onStart, Filter_onStart);
		colReceiver.add(objGPIO_Event_onStart);

		//Réception pour reset le bluetooth.
		IntentFilter Filter_Restart_Blueooth = new IntentFilter();
		Filter_Restart_Blueooth.addAction("Event_Restart_Blueooth");
		clsEvent.clsEvent_Restart_Blueooth objEvent_Restart_Blueooth = new clsEvent.clsEvent_Restart_Blueooth();
		clsUtils.registerReceiver_Interne(context, objEvent_Restart_Blueooth, Filter_Restart_Blueooth);
		colReceiver.add(objEvent_Restart_Blueooth);

		//Se connecte au service.
		objConnection_IOIO = new clsServiceConnection();
		Intent intent = new Intent();
		intent.setClassName("jalnora.SIV", SIV_IOIOService.class.getName());
		context.bindService(intent, objConnection_IOIO, Context.BIND_AUTO_CREATE);
	}

	//Stop le service.
	public static void Stop_Service(Context context) {
		//Tente d'enlever toutes les récépions.
		UnregisterReceiver(context);

		//Tente de déconnecter.
		try {//Si la connection est différent de null on tente de faire l'unbind.
			if (objConnection_IOIO != null) {
				context.unbindService(objConnection_IOIO);
				objConnection_IOIO = null;
			}
		} catch (Exception e) {
		}

		if (objIntent != null) {
			context.stopService(objIntent);
			objIntent = null;
		} else {
			context.stopService(new Intent(context, SIV_IOIOService.class));
		}
	}

	//Unselect tous les receiver.
	private static void UnregisterReceiver(Context context) {
		try {
			if (colReceiver != null && context != null) {
				for (BroadcastReceiver objBroadcastReceiver : colReceiver) {
					try {
						context.unregisterReceiver(objBroadcastReceiver);
					} catch (Exception err) {
					}
				}
				colReceiver.clear();
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public void Reset() {
		synchronized (m_objVerrou) {
			m_bolResetLoop = true;
		}
	}

	public void Disconnect() {
		synchronized (m_objVerrou) {
			m_bolDisconnect = true;
		}
	}

	@Override
	protected IOIOLooper createIOIOLooper() {
		return new BaseIOIOLooper() {
			private DigitalOutput led;
			private DigitalInput pin2_, pin3_, pin8_, pin9_, pin10_, pin11_;

			@Override
			protected void setup() throws ConnectionLostException, InterruptedException {
				bolRunning = true;
				m_bolTest = true;
				Reset();

				led   = ioio_.openDigitalOutput(0);
				pin2_ = ioio_.openDigitalInput(2, DigitalInput.Spec.Mode.PULL_UP); //Bouton panic
				pin3_ = ioio_.openDigitalInput(3, DigitalInput.Spec.Mode.PULL_UP);

				pin8_ = ioio_.openDigitalInput(8, DigitalInput.Spec.Mode.PULL_UP); //Bouton Panic
				pin9_ = ioio_.openDigitalInput(9, DigitalInput.Spec.Mode.PULL_UP);
				pin10_ = ioio_.openDigitalInput(10, DigitalInput.Spec.Mode.PULL_UP); //Bouton panic
				pin11_ = ioio_.openDigitalInput(11, DigitalInput.Spec.Mode.PULL_UP);
			}

			@Override
			public void disconnected() {
				bolRunning = false;
				Envoi_Statut_IOIO(false);
			}

			@Override
			public void loop() throws ConnectionLostException, InterruptedException {
				Boolean                                                     bolPin12 = false;                       //Variable pour bouton 1
				Boolean                                                     bolPin2 = false;                        //Variable pour bouton 2
				Boolean bolPin3 = false;
				Boolean bolPin11 = false;
				Boolean bolPin9 = false;
				Boolean bolPin8 = false;

				try {
					synchronized (m_objVerrou) {
						try {
							if (m_bolDisconnect) {
								m_bolDisconnect = false;
								ioio_.disconnect();
								m_bolTest = false;
								Envoi_Statut_IOIO(false);
							}
						} catch (Exception e) {
						}
					}

					synchronized (m_objVerrou) {
						//Si le bouton panic est désactivé on ne lit pas les pins du panic. Ainsi on ne surcharge pas
						//l'activité avec des données en continue.
						if (bolBouton_Panic_Actif) {
							try {
								bolPin2 = pin2_.read();
							} catch (Exception err) {
								throw err;
							}

							try {
								bolPin8 = pin8_.read();
							} catch (Exception err) {
								throw err;
							}

							try {
								bolPin12 = pin10_.read();
							} catch (Exception err) {
								throw err;
							}

							try {
								//Panic si pin2 alors cette pin est 0. Donc panic activé. Pin 8 pour simuler la mise à la terre
								//Et éviter les interférences.
								Boolean m_bolBouton_Panic = false;
								if (!bolPin2) {
									if (!bolPin8) {
										m_bolBouton_Panic = false;
									} else {
										m_bolBouton_Panic = true;
									}
								} else if (bolPin8 && bolPin12) {
									m_bolBouton_Panic = false;
								} else {
									m_bolBouton_Panic = true;
								}

								//Si en mode fin de travail on envoit tout même s'il a des redondances, sinon
								//on envoi seulement s'il y a changement.
								if (m_bolBouton_Panic != m_bolPin_Panic || m_bolResetLoop) {
									//Envoi à l'activité la requête pour afficher un bouton panic.
									Intent Event_Bouton_Panic = new Intent();
									Event_Bouton_Panic.setAction("GPIO_Event_Bouton_Panic");
									Event_Bouton_Panic.setPackage(getPackageName());
									Event_Bouton_Panic.putExtra("Value", m_bolBouton_Panic);
									sendBroadcast(Event_Bouton_Panic);

									m_bolPin_Panic = m_bolBouton_Panic; //On set la dernière valeur.
								}
							} catch (Exception ex) {
							}
						}

						//Cette petite gestion idiote pour les rotations simples.
						try {
							bolPin3 = pin3_.read();
						} catch (Exception err) {
							throw err;
						}

						try {
							bolPin9 = pin9_.read();
						} catch (Exception err) {
							throw err;
						}

						try {
							bolPin11 = pin11_.read();
						} catch (Exception err) {
							throw err;
						}

						try {
							Boolean m_bolBouton_Panic = false;
							if (!bolPin3) {
								if (!bolPin9) {
									m_bolBouton_Panic = false;
								} else {
									m_bolBouton_Panic = true;
								}
							} else if (bolPin9 && bolPin11) {
								m_bolBouton_Panic = false;
							} else {
								m_bolBouton_Panic = true;
							}

							//Si en mode fin de travail on envoit tout même s'il a des redondances, sinon
							//on envoi seulement s'il y a changement.
							if (m_bolBouton_Panic != m_bolPin_Compteur || m_bolResetLoop) {
								Intent Event_Compteur = new Intent();
								Event_Compteur.setAction("GPIO_Event_Compteur");
								Event_Compteur.setPackage(getPackageName());
								Event_Compteur.putExtra("Value", m_bolBouton_Panic);
								sendBroadcast(Event_Compteur);

								m_bolPin_Compteur = m_bolBouton_Panic; //On set la dernière valeur.
							}
						} catch (Exception ex) {
						}

						//On l'envoie qu'au reset.
						try {
							if (m_bolResetLoop) {
								Envoi_Statut_IOIO(true);
							}
						} catch (Exception err) {}

						m_bolResetLoop = false;
					}
				} catch (Exception err) {}

				try {
					//La led signifie que le programme est actif.
					led.write(true);
					Thread.sleep(100);
					led.write(false);
				} catch (ConnectionLostException | InterruptedException err) {
					// A lost board or a stop ends the looper, as the IOIO library expects
					throw err;
				} catch (Exception err) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		};
	}

	//Avise que le IOIO est connecté, pour faire patienter l'activité sans crainte de timeout.
	// Ainsi, l'activité peut faire des tests précis avec un timeout efficace.
	private void Envoi_Statut_IOIO(Boolean bolStatut) {
		Intent Event_Statut = new Intent();
		Event_Statut.setAction("GPIO_Event_Statut_IOIO");
		Event_Statut.setPackage(getPackageName());
		Event_Statut.putExtra("Value", bolStatut);
		sendBroadcast(Event_Statut);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION);

			yourReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String strAction = intent.getAction();
						clsUtils.Log_Evenement("OnReceive Bluetooth2: " + strAction);
						//Si le IOIO s'est déconnecté du bluetooth, on demande la déconnexion de la boucle.
						if (ACTION.equals(strAction)) {
							BluetoothDevice objDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

							if (objDevice != null && objDevice.getName() != null && (objDevice.getName().startsWith("IOIO") || objDevice.getAddress().startsWith("10:10"))) {
								clsUtils.Log_Evenement("Test:" + objDevice.getName() + " " + m_bolTest.toString());
								if (m_bolTest) {
									m_bolTest = false;
									Disconnect();
								}
							}
						}
					} catch (Exception err) {
					}
				}
			};
			this.registerReceiver(yourReceiver, filter);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(yourReceiver);
		if (objIntent == null) {
			UnregisterReceiver(objContext);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Reset();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (intent == null || intent.getAction() == null || !intent.getAction().equals("stop")) {
			PendingIntent resultPendingIntent = PendingIntent.getService(this, 1, new Intent("stop", null, this, this.getClass()), 0);


			Notification.Builder builder = new Notification.Builder(this)
					.setContentIntent(resultPendingIntent)
					.setSmallIcon(R.drawable.icone_io_vert)
					.setContentTitle("GPIO service running")
					.setContentText("IOIO");
			// This must be called on Android < Jelly Bean.

			if (Build.VERSION.SDK_INT < 16) {
				mNotificationManager.notify(1, builder.getNotification());
			} else {
				mNotificationManager.notify(1, builder.build());
			}
		} else {
			Disconnect();
		}

		Send_Envoi_Event_onStart();
	}

	@Override
	public IBinder onBind(Intent intent) {
		//Le binder retourne les méthodes à utiliser au client.
		return new IServiceIO.Stub() {
			//Permet de réinitialiser le state du IOIO si quelque chose ne se passe pas bien.
			@Override
			public boolean Reset_Pins() throws RemoteException {
				try {
					Reset();
				} catch (Exception err) {
				}
				return false;
			}

			@Override
			public boolean Get_Running() throws RemoteException {
				try {
					return bolRunning;
				} catch (Exception err) {
				}
				return false;
			}

			@Override
			public String Get_Statut() throws RemoteException {
				StringBuilder objStringBuilder = new StringBuilder();
				if (!Get_Running()) {
					objStringBuilder.append("Modèle: ").append(strNom_Device).append(" Statut: Désactivé");
					return objStringBuilder.toString();
				} else {
					objStringBuilder.append("Modèle: ").append(strNom_Device).append(" Statut: Activé");
					return objStringBuilder.toString();
				}
			}

			@Override
			public void setBouton_Panic(boolean bolActif) throws RemoteException {
				bolBouton_Panic_Actif = bolActif;
			}

			@Override
			public boolean Get_ThreadPrincipal_Running() throws RemoteException {
				return false;
			}
		};
	}

	private void Send_Envoi_Event_onStart() {
		try {
			Intent Event_onStart = new Intent();
			Event_onStart.setAction("GPIO_Event_onStart");
			Event_onStart.setPackage(getPackageName());
			Event_onStart.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
			sendBroadcast(Event_onStart);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
}

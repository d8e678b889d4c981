/*
 * Runs the client's general behaviour. It starts the background watcher threads and the server
 * connection, and turns incoming server packets into shared lists on objGlobal, dialogs and
 * status-bar icons. Each packet is a HashMap whose values are read with clsUtils.Recupere_Variable
 * and a default. Packet handlers may run off the UI thread, so view changes go through
 * objMain.runOnUiThread or View.post. Each shared list is cleared and rebuilt inside a
 * synchronized block on that list. Pending TA messages go from Arriver_Message_Custom into
 * m_lstMessage_En_Attente, show as the envelope icons kept by Verification_Message_En_Attente, and
 * are shown one at a time by Recupere_Et_Gere_Prochain_Message_En_Attente.
 */
package jalnora.SIV.Module;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsInfo_Activity;
import jalnora.SIV.Class.clsMessage_En_Attente;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsAccrochage_Item;
import jalnora.SIV.Extends.clsAdresse_Pickup;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import net.osmand.map.TileSourceManager;
import net.osmand.plus.routing.RouteProvider;
import net.osmand.plus.views.MapTileLayer;

/**
 * Every member is static, so there is no instance to create. The fields here and the objGlobal
 * fields it writes are module-wide state shared by the packet handlers, the UI runnables and the
 * watcher threads.
 */
public class modPrincipal {

	// --------------------------------------------------------------------------------------------
	// Variables du module
	// --------------------------------------------------------------------------------------------
	static Boolean m_bolMise_A_Jour_Offert = false;

	static BluetoothDevice mdevice = null;
	static BluetoothSocket mmSocket = null;
	static InputStream mmInputStream = null;

	/**
	 * Set once, by the first Arrivee_Liste_Annonce_Generale call that finds it null, and not
	 * reassigned elsewhere in this class. From then on that one thread drains
	 * queueAnnonce_Generale.
	 */
	private static Thread objThread_Annonce_Generale = null;
	/**
	 * A ConcurrentLinkedQueue because the packet handler adds to it while
	 * Liste_Annonce_Generale_Thread peeks and removes at the same time. Arrival order is display
	 * order, and each entry stays in the queue until the thread has handled it.
	 */
	private static Queue<HashMap> queueAnnonce_Generale = new ConcurrentLinkedQueue<HashMap>();
	/**
	 * Seconds left on the break, as last sent by the server. The countdown thread reads it again
	 * on every pass and subtracts the time elapsed since the countdown started, so a newer server
	 * value changes the display on the next tick.
	 */
	private static int m_intSeconde_Restante_Pause_Cafe = 0;
	/**
	 * Private and final, and locked only in Verifie_Et_Demarre_Verification_Message_En_Attente.
	 * Startup and Arriver_Message_Custom can both call that method, and the lock stops both of
	 * them from seeing a dead thread and starting two checkers.
	 */
	private static final Object lock_objThread_Verification_Message_En_Attente = new Object();

	// --------------------------------------------------------------------------------------------
	// Procédures générales
	// --------------------------------------------------------------------------------------------
	public static void Start_Application(Context context) {
		// When context is null the existing objGlobal.objInfo_Activity is kept. The watcher
		// threads and the connection below still start.
		if (context != null) {
			objGlobal.objInfo_Activity = new clsInfo_Activity(context);
		}

		// Active les différents Threads
		StartThread_Verification_Panique();
		// Each StartThread_ helper checks its objGlobal thread field before creating anything, so
		// a repeated Start_Application call does not duplicate threads. Only the pending-message
		// starter also replaces a thread that has died. The server connection is opened after the
		// threads are running, with the host and the four ports already loaded into
		// objGlobal.objConfig by Recuperer_Variables_Locaux or the first-configuration dialog.
		StartThread_Verification_Application_Blocage();
		StartThread_Verification_Detection_GPIO();
		StartThread_Verification_Message_En_Attente();

		int intSdk = Build.VERSION.SDK_INT;

		// Connection
		objGlobal.g_objCommunication_Serveur.Connexion_Ouverture(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2,
		        objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
	}

	// --------------------------------------------------------------------------------------------
	// Thread permanent:
	// --------------------------------------------------------------------------------------------
	// Thread de vérification du bouton de panique
	private static void StartThread_Verification_Panique() {
		// The thread is created only while the objGlobal field is null. A thread that has ended
		// but is still held in the field is not replaced here, unlike the pending-message checker,
		// which tests isAlive.
		try {
			// Démarre le thread de vérification du bouton de panique
			if (objGlobal.objThread_Verification_Panique == null) {
				// The thread names set here and in the other starters make the watchers easy to
				// tell apart in a thread dump or in logged stack traces.
				objGlobal.objThread_Verification_Panique = new Thread(new Verification_Panique_Thread());
				objGlobal.objThread_Verification_Panique.setName("Verification_Panique");
				objGlobal.objThread_Verification_Panique.start();
			}

		}
		catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Thread de vérification de la liste des messages en attentes
	private static void StartThread_Verification_Message_En_Attente() {
		// Delegates to Verifie_Et_Demarre_Verification_Message_En_Attente, which holds the shared
		// lock and restarts the thread when it is null or no longer alive. Arriver_Message_Custom
		// reaches the same path when it queues a message.
		try {

			// Démarre le thread de vérification de la liste des messages
			Verifie_Et_Demarre_Verification_Message_En_Attente();

		}
		catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Thread de vérification de l'application en blocage
	private static void StartThread_Verification_Application_Blocage() {
		try {
			// Démarre le thread de vérification de l'application en blocage
			if (objGlobal.objThread_Verification_Application_Blocage == null) {
				// The blocking-check thread handles airplane mode, mock locations, GPS, Bluetooth
				// power and the GPIO dialog, once per second. It stops by itself when
				// objGlobal.bolMode_Simple_TA is true.
				objGlobal.objThread_Verification_Application_Blocage = new Thread(new Verification_Application_Blocage_Thread());
				objGlobal.objThread_Verification_Application_Blocage.setName("Verification_Application_Blocage");
				objGlobal.objThread_Verification_Application_Blocage.start();
			}

		}
		catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Thread de vérification de détection périphérique GPIO
	private static void StartThread_Verification_Detection_GPIO() {
		try {

			// Démarre le thread de détection du périphérique GPIO
			if (objGlobal.objThread_Verification_Detection_GPIO_Thread == null) {
				// The GPIO detection thread calls clsUtils.Verifie_Si_Device_Bounded every ten
				// seconds for as long as the application runs.
				objGlobal.objThread_Verification_Detection_GPIO_Thread = new Thread(new Verification_Detection_GPIO_Thread());
				objGlobal.objThread_Verification_Detection_GPIO_Thread.setName("Verification_Detection_GPIO");
				objGlobal.objThread_Verification_Detection_GPIO_Thread.start();
			}

		}
		catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Thread de vérification de détection périphérique BLUETOOTH BLE
	private static void StartThread_Verification_Detection_BLTE() {
		// Starts the BLE scanning thread under the same null-field rule as the other starters. The
		// thread requests the Bluetooth manager and starts its scan only once.
		try {

			// Démarre le thread de détection du périphérique BLE
			if (objGlobal.objThread_Verification_Detection_BLE_Thread == null) {
				objGlobal.objThread_Verification_Detection_BLE_Thread = new Thread(new Verification_Detection_BLE_Thread());
				objGlobal.objThread_Verification_Detection_BLE_Thread.setName("Verification_Detection_BLE");
				objGlobal.objThread_Verification_Detection_BLE_Thread.start();
			}

		}
		catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Callable from any thread. The switch runs on the UI thread, so the SSL flag that picks
	 * between the two green images is read when the runnable runs, not when this method is called.
	 * With objMain null nothing happens.
	 */
	public static void Change_Couleur_Led(final clsEnum.eCouleur_Led objCouleur) {
		try {

			if (objGlobal.objMain != null) {
				// Change la couleur de la LED
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgConnexion);
						// Only Vert, Jaune and Rouge are handled. Any other value leaves the
						// current image in place.
						switch (objCouleur) {
						case Vert:
							if (objGlobal.bolConnexion_Utilise_SSL) {
								Img.setBackgroundResource(R.drawable.led_verte_ssl);
							}
							else {
								Img.setBackgroundResource(R.drawable.led_verte);
							}

							break;
						case Jaune:
							Img.setBackgroundResource(R.drawable.led_jaune);
							break;
						case Rouge:
							Img.setBackgroundResource(R.drawable.led_rouge);
							break;
						}
					}
				});
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Shows the GPIO icon with a green image for true or a red image for false. It then reports
	 * the status to the server, and bolDernier_Statut_GPIO always takes the new value, whether or
	 * not a report went out.
	 */
	public static void Change_Statut_IOIO(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(R.drawable.icone_io_vert);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				// Java reads this as (sending enabled AND status changed) OR first report pending,
				// so the very first call reports even when Desactive_Envoi_Statut_GPIO is true.
				// For example, calls true, true, false with sending enabled report on the first
				// call (first report), skip the second (same value) and report on the third
				// (changed).
				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					// When the module object exists and the status is false, the module's own
					// status text is sent with its "Statut: Activé" part replaced by the disabled
					// form. In every other case the server is asked to send the current GPIO
					// status itself.
					if (objGlobal.objIO != null && pbolStatut == false) {
						// Si désactivé, envoie le statut du module avec la mention désactivé
						objGlobal.g_objCommunication_Serveur.Envoi_Statut_GPIO(objGlobal.objIO.Get_Statut().replace("Statut: Activé", "Statut: Désactivé"));
					}
					else {
						objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
					}
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same flow as Change_Statut_IOIO, but the active image is blue and the server is always asked
	 * for the current GPIO status, with no text rewrite.
	 */
	public static void Change_Statut_FBIO(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(R.drawable.icone_io_bleu);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				// Same precedence as in Change_Statut_IOIO: a pending first report is sent even
				// when status sending is disabled, and it clears bolPremier_Statut_GPIO.
				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same flow as Change_Statut_FBIO, with the purple image for the active state. All of these
	 * variants share bolDernier_Statut_GPIO and bolPremier_Statut_GPIO, so only the last module
	 * reported is tracked.
	 */
	public static void Change_Statut_FBIO2(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(R.drawable.icone_io_mauve);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same flow as Change_Statut_FBIO, with the white image for the active state and the shared
	 * red image for inactive.
	 */
	public static void Change_Statut_FBIO3(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(R.drawable.icone_io_blanc);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same flow as Change_Statut_FBIO, with the yellow image for the active state.
	 */
	public static void Change_Statut_GBX(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(R.drawable.icone_io_jaune);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Statut d'un module GPIO sans méthode à lui (CDG, Centrodyne, TDIO): comme Change_Statut_GBX, avec l'icône du module
	public static void Change_Statut_IO(final Boolean pbolStatut, final int intIcone) {
		try {
			if (objGlobal.objMain != null) {
				// Change l'icône du module GPIO
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						ImageView Img = (ImageView) objGlobal.objMain.findViewById(R.id.imgGPIO);
						Img.setVisibility(View.VISIBLE);

						if (pbolStatut == true) {
							Img.setBackgroundResource(intIcone);
						}
						else {
							Img.setBackgroundResource(R.drawable.icone_io_rouge);
						}
					}
				});

				if (objGlobal.objConfig.Desactive_Envoi_Statut_GPIO == false && pbolStatut != objGlobal.bolDernier_Statut_GPIO || objGlobal.bolPremier_Statut_GPIO == true) {
					// Envoi au serveur si différent, change le dernier statut et éteint le premier statut
					objGlobal.bolPremier_Statut_GPIO = false;

					objGlobal.g_objCommunication_Serveur.Envoi_Statut_Actuel_GPIO();
				}

				// Change le dernier statut
				objGlobal.bolDernier_Statut_GPIO = pbolStatut;
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * The visibility checks below run on the calling thread before anything is posted. If the icon
	 * already shows the requested state, the method returns without posting to the UI thread. True
	 * means VISIBLE and false means GONE.
	 */
	public static void Change_Statut_Printer(final Boolean pbolStatut) {
		try {
			// Vérifie si changement
			if (pbolStatut == true) {
				if (objGlobal.objMain.findViewById(R.id.imgPrinter).getVisibility() == View.VISIBLE) {
					return;
				}

			}
			else {
				if (objGlobal.objMain.findViewById(R.id.imgPrinter).getVisibility() == View.GONE) {
					return;
				}

			}

			if (objGlobal.objMain != null) {
				// Change la visibilité de l'icône de l'imprimante
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						// The state is checked again on the UI thread, because another post may
						// have changed the visibility between the early check and this run.
						if (pbolStatut == true) {
							if (objGlobal.objMain.findViewById(R.id.imgPrinter).getVisibility() != View.VISIBLE) {
								objGlobal.objMain.findViewById(R.id.imgPrinter).setVisibility(View.VISIBLE);
							}

						}
						else {
							if (objGlobal.objMain.findViewById(R.id.imgPrinter).getVisibility() != View.GONE) {
								objGlobal.objMain.findViewById(R.id.imgPrinter).setVisibility(View.GONE);
							}

						}
					}
				});
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * The icon view is created lazily, on the UI thread, on the first call. It is then only shown
	 * or hidden. Creating it inside the runnable keeps both the view creation and the addView on
	 * the thread that owns the layout.
	 */
	public static void Change_Statut_Meter(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change la visibilité du compteur
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						if (objGlobal.objStatusBar_Meter == null) {
							// Crée l'icône
							LinearLayout mainLin = (LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar);

							objGlobal.objStatusBar_Meter = new clsImage(objGlobal.objMain);
							// A 16 by 16 size from clsUtils, a 5-pixel left margin and vertical
							// centring make it sit beside the other status-bar icons. It starts
							// GONE, and the branch below sets the real visibility right away.
							LinearLayout.LayoutParams LinParams = clsUtils.Genere_LinearLayout_LayoutParams(16, 16);

							LinParams.leftMargin = 5;
							LinParams.gravity = Gravity.CENTER_VERTICAL;

							objGlobal.objStatusBar_Meter.setLayoutParams(LinParams);
							objGlobal.objStatusBar_Meter.setVisibility(View.GONE);
							objGlobal.objStatusBar_Meter.setBackgroundResource(R.drawable.icone_meter);

							// Ajoute dans la barre de Statut
							mainLin.addView(objGlobal.objStatusBar_Meter, 1);
						}

						// Both the meter and the RFID icon are inserted at index 1. Whichever is
						// created later ends up before the other, right after the first child of
						// the status bar.
						if (pbolStatut == true) {
							objGlobal.objStatusBar_Meter.setVisibility(View.VISIBLE);
						}
						else {
							objGlobal.objStatusBar_Meter.setVisibility(View.GONE);
						}
					}
				});
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same lazy create-then-toggle pattern as Change_Statut_Meter, held in
	 * objGlobal.objStatusBar_RFID with the RFID reader image.
	 */
	public static void Change_Statut_Lecteur_RFID(final Boolean pbolStatut) {
		try {
			if (objGlobal.objMain != null) {
				// Change la visibilité du lecteur RFID
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						if (objGlobal.objStatusBar_RFID == null) {
							// Crée l'icône
							LinearLayout mainLin = (LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar);

							objGlobal.objStatusBar_RFID = new clsImage(objGlobal.objMain);
							LinearLayout.LayoutParams LinParams = clsUtils.Genere_LinearLayout_LayoutParams(16, 16);

							LinParams.leftMargin = 5;
							LinParams.gravity = Gravity.CENTER_VERTICAL;

							objGlobal.objStatusBar_RFID.setLayoutParams(LinParams);
							objGlobal.objStatusBar_RFID.setVisibility(View.GONE);
							objGlobal.objStatusBar_RFID.setBackgroundResource(R.drawable.icone_lecteur_rfid);

							// Ajoute dans la barre de Statut
							mainLin.addView(objGlobal.objStatusBar_RFID, 1);
						}

						if (pbolStatut == true) {
							objGlobal.objStatusBar_RFID.setVisibility(View.VISIBLE);
						}
						else {
							objGlobal.objStatusBar_RFID.setVisibility(View.GONE);
						}
					}
				});
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Puts the dome in the manually-closed state and forces the red image even over a blue dome,
	 * because it passes true. It then sends the latest vehicle status to the server with true.
	 */
	public static void Set_Hors_Service() {
		try {
			// Change le statut
			objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Ferme_Manuellement;

			// Change la couleur du dôme
			Change_Couleur_Dome(true);

			// Envoi le statut au serveur
			objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * With Reset_Pins true, this resets the hook status, repaints the dome and resets the IO pins,
	 * and any error from the pins is ignored. It does not set eStatut_Dome itself, so the colour
	 * follows whatever state that reset leaves. With false it matches the no-argument
	 * Set_Hors_Service.
	 */
	public static void Set_Hors_Service(Boolean Reset_Pins) {
		try {
			if (Reset_Pins) {
				modInformation_Accrochage.Reset_Statut();
				Change_Couleur_Dome(true);
				try {
					objGlobal.objIO.Reset_Pins();
				}
				catch (Exception Err) {

				}
			}
			else {
				// Change le statut
				objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Ferme_Manuellement;
			}

			// Change la couleur du dôme
			Change_Couleur_Dome(true);

			// Envoi le statut au serveur
			objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Sets the blue dome image only when it is not already shown. Blue then stays in place:
	 * Change_Couleur_Dome keeps it for the Allume and closed-manually states unless it is called
	 * with bolForce_Statut true. Runtime errors are swallowed.
	 */
	public static void Set_Couleur_Dome_Bleu() {
		try {
			// Vérifie si déjà appliqué
			if (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() != R.drawable.dome_bleu) {
				// Change la couleur du dôme
				clsUtils.Change_Background_Delegate((ImageView) objGlobal.objMain.findViewById(R.id.imgdome), R.drawable.dome_bleu);
			}

		}
		catch (RuntimeException err) {

		}
	}

	/**
	 * Picks the dome image from objGlobal.eStatut_Dome. It compares the current resource id first,
	 * so an unchanged image is not set again. bolForce_Statut only decides whether a blue dome may
	 * be replaced.
	 */
	public static void Change_Couleur_Dome(boolean bolForce_Statut) {
		try {
			// Change la couleur du dôme selon le changement
			switch (objGlobal.eStatut_Dome) {
			// On, the dome becomes yellow. It is left alone when already yellow, or when blue and
			// not forced. For example, a blue dome with bolForce_Statut false stays blue, and with
			// true it turns yellow.
			case Allume:
				// Vérifie si déjà appliqué (le bleu est conservé sauf si forcé)
				if ((((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() == R.drawable.dome_bleu && !bolForce_Statut) || (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome))
				        .getResID() == R.drawable.dome_jaune)) {
					; // On fait rien
				}
				else {
					// Change la couleur du dôme
					clsUtils.Change_Background_Delegate((ImageView) objGlobal.objMain.findViewById(R.id.imgdome), R.drawable.dome_jaune);
				}

				break;

			// Closed always turns the dome grey, blue included. The force flag has no effect in
			// this case.
			case Ferme:
				// Vérifie si déjà appliqué
				if ((((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() != R.drawable.dome_gris)) {
					// Change la couleur du dôme
					clsUtils.Change_Background_Delegate((ImageView) objGlobal.objMain.findViewById(R.id.imgdome), R.drawable.dome_gris);
				}

				break;

			// Disabled by the server and closed manually share the red image, with the same rule
			// as Allume: a blue dome stays unless forced.
			case Desactive_Par_Serveur:
			case Ferme_Manuellement:
				// Vérifie si déjà appliqué (le bleu est conservé sauf si forcé)
				if ((((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() == R.drawable.dome_bleu && !bolForce_Statut) || (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome))
				        .getResID() == R.drawable.dome_rouge)) {
					; // On fait rien
				}
				else {
					// Change la couleur du dôme
					clsUtils.Change_Background_Delegate((ImageView) objGlobal.objMain.findViewById(R.id.imgdome), R.drawable.dome_rouge);
				}

				break;
			}

		}
		catch (RuntimeException err) {

		}
	}

	// Procédure qui initialise l'heure système en fonction de l'heure serveur
	public static void Update_Heure_Systeme(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		// Stores the server-minus-device time offset rather than setting the device clock. For
		// example, a server time of 10:00:05 with a device time of 10:00:00 stores +5000 ms. Any
		// error, such as an unparsable date, is swallowed and the previous offset stays.
		try {
			// Recupere toutes les variables
			String strDateHeure = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.DateHeure_Serveur, "");

			objGlobal.lngTimeMS_Difference_Serveur = clsUtils.Converti_DateHeure(strDateHeure).getTime() - (new Date()).getTime();

			// Change la date & heure du MDT TA
			objGlobal.objMain.Change_DateHeure_MDT();

		}
		catch (Exception ex) {
		}
	}

	// Demande auth et valide que autologin = vrai
	public static void Arrive_Demande_AutoLogin(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		// Answers the server's auto-login request by sending an authentication with an empty user
		// name and the code received in the packet. Nothing is sent while objMain is null.
		try {
			// Valide que l'instance est bonne
			if (objGlobal.objMain != null) {
				// Recupere toutes les variables
				String strT_MDP = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Code, "");

				// Ok on envoi la demande
				objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur("", strT_MDP);
			}

		}
		catch (Exception ex) {
		}
	}

	/**
	 * Offers at most one update prompt at a time. m_bolMise_A_Jour_Offert is set before the prompt
	 * and cleared when it closes, so a second update packet that arrives while the prompt is open
	 * is ignored.
	 */
	public static void Arriver_Mise_a_Jour(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {

			// Valide que l'instance est bonne
			if (objGlobal.objMain != null) {
				// Valide que déjà pas une mise à jour offerte
				if (m_bolMise_A_Jour_Offert == false) {
					// Recupere toutes les variables
					final Integer intVersion_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Version_ID, 0);
					// A missing group defaults to "Android" and a missing version id to 0. Both
					// are captured as finals so the close callback can use them later.
					final String strVersion_Groupe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Version_Groupe, "Android");

					synchronized (m_bolMise_A_Jour_Offert) {
						// Set le mode ou une mise à jour est offerte
						m_bolMise_A_Jour_Offert = true;

						// Offre la demande
						clsUtils.ionClose objIonClose = new clsUtils.ionClose() {
							@Override
							public void onClose(Integer value) {
								synchronized (m_bolMise_A_Jour_Offert) {
									// Set le mode ou une mise à jour est offerte non actif
									m_bolMise_A_Jour_Offert = false;
								}

								// Answer 1 starts the update with the version id as a string, on
								// the UI thread. Any other answer only clears the flag, so the
								// next update packet can offer again.
								if (value == 1) {
									// Demarre la mise à jour
									String strVersion = intVersion_ID.toString();
									objGlobal.objMain.runOnUiThread(new Runnable() {
										public void run() {
											// lance le upgrade
											modMise_a_Jour.Demarre_Mise_a_Jour(strVersion, strVersion_Groupe);
										}
									});
								}
							}

						};

						clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Nouvelle_Mise_A_Jour_Voulez_Vous_Faire), clsEnum.eType_Couleur_MessageBox.Turquoise, true, R.raw.alarme_1,
						        objIonClose);
					}
				}
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Starts the announcement thread on first use, then adds the packet's announcements to the
	 * queue, skipping any whose ID is already waiting. A packet with no list throws while
	 * iterating and is logged in the catch.
	 */
	public static void Arrivee_Liste_Annonce_Generale(HashMap<?, ?> hmDonnees) {
		try {
			// Démarre le thread si pas déjà en route
			if (objThread_Annonce_Generale == null) {
				objThread_Annonce_Generale = new Thread(new Liste_Annonce_Generale_Thread());
				objThread_Annonce_Generale.setName("Thread_Annonce_Generale");
				objThread_Annonce_Generale.start();
			}

			// Ajoute les annonces générales dans la liste en mémoire
			ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

			// The queue is updated inside this loop, so a repeat within the same packet is also
			// caught. For example, with ID 12 queued and an incoming list of 12, 13, 13, only the
			// first 13 is added.
			for (Object item : objListe) {
				// Valide que l'annonce n'existe pas déjà
				Boolean bolTrouve = false;
				for (HashMap hItem : queueAnnonce_Generale) {
					if (clsUtils.Recupere_Variable(hItem, clsEnum_Communication.eListe_Variable_General_CMD.ID, (long) 0).equals(clsUtils.Recupere_Variable((HashMap<?, ?>) item,
					        clsEnum_Communication.eListe_Variable_General_CMD.ID, (long) 0))) {
						// Oui c'est une annonce général déjà reçu
						bolTrouve = true;
						break;
					}
				}

				// Si trouve on l'ajoute pas
				if (bolTrouve == false) {
					// Ajoute l'annonce à la fin de la file d'attente.
					queueAnnonce_Generale.add((HashMap) item);
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Procedure lors de l'arrivee d'un message
	public static void Arriver_Message(byte byteNumero_Commande, HashMap<?, ?> hmDonnees) {
		Boolean bolEnvoi_Confirmation_De_Lecture = false;

		try {
			// Recupere les variables
			final Long lngMessage_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Item_ID, (long) 0);
			final String strMessage_Date = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Date_Envoye, "");
			final String strMessage = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message, "");
			final String strMessage_Titre = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Titre, "");
			final clsEnum.eType_Message_Recu eMessage_Type = (clsEnum.eType_Message_Recu) clsUtils.Recupere_Variable(hmDonnees,
			        clsEnum_Communication.eListe_Variable_Comm_Serveur.Type_Message, clsEnum.eType_Message_Recu.Message_Prive);
			final Boolean bolAffiche_Refuse = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Affiche_Bouton_Refuse, false);
			final int intDelaiReponseAutomatique = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Delai_Reponse_Automatique, 0);
			final Long lngFermeture_Automatique = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Fermeture_Automatique, (long) 0);

			final int intMessage_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID, 0);

			// Envoi la confirmation de reception du message au serveur
			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);

			// Si c'est une fenêtre de la messagerie ouverte on ajoute le message à la fenêtre en question
			if (eMessage_Type.equals(clsEnum.eType_Message_Recu.Message_Prive) && objGlobal.objMain.getContentView().getId() == R.layout.chat_main) {
				// Ajoute le message dans la fenêtre de messagerie
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						Calendar cal = Calendar.getInstance();
						// A private message that arrives while the chat screen is shown goes into
						// that chat, with the local time in brackets and a line break in front.
						// Every other case goes to clsUtils.Afficher_Message with all the packet
						// fields.
						objGlobal.objChat_Message.addNewMessage("[" + DateFormat.format(" yyyy-MM-dd kk:mm ", cal).toString() + "]\r\n" + strMessage, false);
					}
				});
			}
			else {
				// Affiche le message
				clsUtils.Afficher_Message(lngMessage_ID, strMessage_Date, strMessage_Titre, strMessage, eMessage_Type, bolAffiche_Refuse, intDelaiReponseAutomatique, lngFermeture_Automatique,
				        false, intMessage_ID);
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles server custom messages by type: 0 is a standard message, 2 to 5 are full-screen
	 * boxes, and other types show nothing. Whatever the type, any open choice dialog of
	 * modTransport_Adapte is closed at the end.
	 */
	public static void Arriver_Message_Custom(byte byteNumero_Commande, HashMap<?, ?> hmDonnees) {
		try {
			// Recupere les variables
			final long lngEvent_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Event_ID, 0).intValue();
			final int intMessage_Type = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID, 0);

			final String strTitre = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Param, "");
			final String strMessage = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");

			final int intImportance = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Niveau_Importance, 0);
			final long lngItem_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Item_ID, 0).intValue();
			final String strModule = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Module, "");
			final int intDelaiReponseAutomatique = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Comm_Serveur.Delai_Reponse_Automatique, 0);

			// Gère le nouveau type de message
			switch (intMessage_Type) {

			// When envelope mode is on and the event ID is not -1, the message is queued instead
			// of shown and no receipt is confirmed here. Confirmation waits until the driver
			// closes it through Recupere_Et_Gere_Prochain_Message_En_Attente.
			case 0: // Message standard

				// The queued copy keeps the command byte for that later confirmation. Its colour
				// is turquoise for importance 0 and red for any other importance.
				if (objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA && lngEvent_ID != -1) {
					// Ajoute à la liste des messages en attentes si necessaire.
					if (objGlobal.m_lstMessage_En_Attente.contains(lngEvent_ID) == false) {
						// Crée le message en attente
						clsMessage_En_Attente objMessage = new clsMessage_En_Attente();

						objMessage.Event_ID = lngEvent_ID;
						objMessage.byteNumero_Commande = byteNumero_Commande;
						objMessage.Type_Message = clsEnum.eType_Message_En_Attente.Message_TA;
						objMessage.Titre = strTitre;
						objMessage.Comment = strMessage;
						objMessage.Couleur = (intImportance == 0) ? clsEnum.eType_Couleur_MessageBox.Turquoise : clsEnum.eType_Couleur_MessageBox.Rouge;
						objMessage.Niveau_Importance = intImportance;

						// Whether the event is already queued or not, the waiting sound is
						// switched (urgent when importance is not 0), and the checker thread is
						// restarted if it has stopped, so the envelope appears within a second.
						objGlobal.m_lstMessage_En_Attente.addItem(objMessage);
					}

					// Change le son d'attente
					clsUtils.Initialise_Son_TA(objGlobal.objMain, (intImportance != 0), false, true);

					// Démarre la vérification
					Verifie_Et_Demarre_Verification_Message_En_Attente();
				}
				else // Envoi la confirmation de reception du message au serveur
				{
					// Outside envelope mode, receipt is confirmed right away and the text is shown
					// in a plain box, turquoise for importance 0 and red otherwise. strTitre is
					// not used on this path.
					objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);

					// Affiche le message
					if (intImportance == 0) {
						clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Turquoise, false, null);
					}
					else {
						clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Rouge, false, null);
					}
				}

				break;

			// Types 2 to 5 differ in two flags: 4 and 5 ring the configured call-alarm sound, and
			// 3 and 5 show a refuse button. So 2 is a plain box, 3 has refuse, 4 has the alarm,
			// and 5 has both.
			case 2:
			case 3:
			case 4:
			case 5:
			{
				// Envoi la confirmation au serveur comme quoi on a pris connaissance du message
				objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);

				clsEnum.eType_Couleur_MessageBox objBox_Couleur = clsEnum.eType_Couleur_MessageBox.Bleu;
				try {
					// The importance number picks the box colour by enum index. An index that
					// cannot be mapped is logged and leaves the blue default.
					objBox_Couleur = clsEnum.eType_Couleur_MessageBox.index(intImportance);
				}
				catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}

				Object objAlarme = null;
				// Les types 4 et 5 font sonner l'alarme
				switch (intMessage_Type) {
				case 4:
				case 5:
					objAlarme = clsUtils.Trouve_Alarme(objGlobal.objConfig.Type_Sonnerie_Recoit_Appel);
					break;
				}

				// Les types 3 et 5 affichent le bouton refuser
				Boolean bolAffiche_Refuse = ((intMessage_Type == 3) || (intMessage_Type == 5));

				// The close callback reports the message as read to the server, with the module
				// name and item ID from the packet. The answer is passed as a flag that is true
				// for any close value other than 0. Errors while sending are swallowed.
				clsUtils.ionClose objClose_Lu = new clsUtils.ionClose() {
					@Override
					public void onClose(Integer value) {
						try {
							objGlobal.g_objCommunication_Serveur.Envoi_Message_Custom_Lu(strModule, lngItem_ID, (value != 0));
						}
						catch (Exception ex) {
						}

					}
				};

				// The two booleans are always opposite: with refuse shown, the next flag is false,
				// and without refuse it is true. The automatic-reply delay from the packet is
				// passed through unchanged.
				clsUtils.MessageBox_Plein_Ecran(strTitre, strMessage, "", objBox_Couleur, objAlarme, (bolAffiche_Refuse == true), (bolAffiche_Refuse == true ? false : true),
				        intDelaiReponseAutomatique, objClose_Lu);
			}
			break;

			}

			// Ferme le dialog de message si ouvert
			modTransport_Adapte.Ferme_Dialog_Choix();

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Shows the dispatcher's name on the main view. An empty or missing name leaves both labels
	 * exactly as they were, so an earlier name stays on screen.
	 */
	public static void Arrivee_Information_Repartition(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		// Valide que l'instance de prise d'appel est bonne
		if (objGlobal.objMain != null) {
			// Recupere toutes les variables remplacées dans le message
			final String strNom_Repartiteur = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Nom_Repartiteur, "");

			objGlobal.objMain.runOnUiThread(new Runnable() {
				public void run() {
					// The title and name labels are made visible once, the first time a name
					// arrives, and afterwards only the text is replaced.
					if (strNom_Repartiteur != null && !strNom_Repartiteur.isEmpty()) {
						if (((TextView) objGlobal.objMain.mainView.findViewById(R.id.txtNom_Repartiteur)).getVisibility() != View.VISIBLE) {
							((TextView) objGlobal.objMain.mainView.findViewById(R.id.txtTitre_Nom_Repartiteur)).setVisibility(View.VISIBLE);
							((TextView) objGlobal.objMain.mainView.findViewById(R.id.txtNom_Repartiteur)).setVisibility(View.VISIBLE);
						}
						((TextView) objGlobal.objMain.mainView.findViewById(R.id.txtNom_Repartiteur)).setText(strNom_Repartiteur);
					}
				}
			});
		}
	}

	public static void Arrivee_Information_Pause_Cafe(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		// Valide que l'instance de prise d'appel est bonne
		if (objGlobal.objMain != null) {
			// Recupere toutes les variables remplacées dans le message
			objGlobal.Est_En_Pause_Cafe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Est_En_Pause_Cafe, false);
			// The break flag is written to objGlobal on the calling thread before anything is
			// posted. The permission flag and remaining seconds are read at the same time, so the
			// countdown thread sees the new seconds value even before the UI runnable runs.
			final Boolean Peut_Activer_Pause_Cafe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Peut_Activer_Pause_Cafe, false);
			m_intSeconde_Restante_Pause_Cafe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Temp_Restant, 0);

			objGlobal.objMain.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// The button has three states. In a break it shows the active image and
						// its click asks to end the break. When a break can be taken, its click
						// calls objMain.btnPause_Cafe_onClick. Otherwise it is disabled and any
						// countdown is stopped.
						if (objGlobal.Est_En_Pause_Cafe) {
							objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setBackgroundResource(R.drawable.bouton_pause_cafe_active);
							objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(true);
							objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									try {
										// Désactive le bouton afin d'éviter les double click involontaires
										objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(false);

										// Demande confirmation
										clsUtils.ionClose objfermer = new clsUtils.ionClose() {
											@Override
											public void onClose(Integer value) {
												// Oui on ferme
												if (value == 1) {
													// Envoi au serveur
													objGlobal.g_objCommunication_Serveur.Envoi_Set_Pause_Cafe(false);

													// Interface
													final TextView lblPause_Cafe = (TextView) objGlobal.objMain.mainView.findViewById(R.id.lblPause_Cafe);
													// Efface le Tag pour arreter le thread
													lblPause_Cafe.setTag(null);
													// Clearing the label's Tag is what stops the
													// countdown loop in Commencer_Compteur_Pause. Hiding
													// the label afterwards lets a later break start a
													// new countdown, because that method only starts
													// while the label is INVISIBLE.
													lblPause_Cafe.post(new Runnable() {
														public void run() {
															lblPause_Cafe.setVisibility(View.INVISIBLE);
														}
													});
												}
												else {
													// Réactive le bouton
													objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(true);
												}
											}
										};

										// The button is disabled before the question is asked and
										// enabled again only if the answer is not 1, so repeated
										// taps cannot stack several confirmation boxes.
										clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Vouloir_Terminer_Pause_Cafe), clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objfermer);

									}
									catch (Exception ex) {
										clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
									}
								}

							});

							// Change la statut d'accrochage pour _Pause Café_
							((clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage)).setSi_Accroche("** Pause Café **");

							// Démarre le compteur si pas déjà en route
							Commencer_Compteur_Pause();
						}
						else {
							// The click is reattached on every packet, which replaces the
							// end-break listener that was set during a break.
							if (Peut_Activer_Pause_Cafe) {
								objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setBackgroundResource(R.drawable.bouton_pause_cafe);
								objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(true);
								objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										objGlobal.objMain.btnPause_Cafe_onClick();
									}
								});

							}
							else
							// Change le statut
							{
								objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setBackgroundResource(R.drawable.bouton_pause_cafe);
								objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(false);
								final TextView lblPause_Cafe = (TextView) objGlobal.objMain.mainView.findViewById(R.id.lblPause_Cafe);
								// The countdown is stopped only when its label is visible. After
								// that the hook line goes back to the hooked text and
								// bolEst_Accroche is set true.
								if (lblPause_Cafe.getVisibility() == View.VISIBLE) {
									// Efface le Tag pour arreter le thread
									lblPause_Cafe.setTag(null);
									lblPause_Cafe.post(new Runnable() {
										public void run() {
											lblPause_Cafe.setVisibility(View.INVISIBLE);
										}
									});
								}

								// Remet le statut d'accrochage
								((clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage)).setSi_Accroche("Accroché: OUI");
								objGlobal.bolEst_Accroche = true;
							}
						}
					}
					catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});
		}
	}

	/**
	 * synchronized so that a start and a stop packet cannot interleave while the thread field is
	 * being checked and changed.
	 */
	public static synchronized void Arrivee_Avertissement_Appel_Attente(HashMap<?, ?> hmDonnees) {
		try {
			// Vérifie si on doit ouvrir le thread de beep ou on ferme selon le paramètre
			final Boolean bolOuvre = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, false);

			// The beep thread is started only when none is recorded, and its stop flag is cleared
			// first so the new thread does not exit at once.
			if (bolOuvre) {
				// S'assure que le thread est en cours
				if (objGlobal.objThread_Beep_Message_Attente == null) {
					// Démarre le thread
					modRepartition.bolStop_Beep_Message_Attente_Thread = false;
					objGlobal.objThread_Beep_Message_Attente = new Thread(new modRepartition.Beep_Message_Attente_Thread());
					objGlobal.objThread_Beep_Message_Attente.setName("Beep_Message_Attente");
					objGlobal.objThread_Beep_Message_Attente.start();

				}
			}
			else {
				// Arrete le thread de beep s'il est en route
				if (objGlobal.objThread_Beep_Message_Attente != null) {
					// Arrete le thread
					modRepartition.bolStop_Beep_Message_Attente_Thread = true;
					// Stopping sets the flag, interrupts any sleep in progress, waits up to 5
					// seconds for the thread to end, and then drops the reference whether or not
					// it ended.
					objGlobal.objThread_Beep_Message_Attente.interrupt();
					objGlobal.objThread_Beep_Message_Attente.join(5 * 1000);
					objGlobal.objThread_Beep_Message_Attente = null;
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public static void Arrivee_Vertice_Zonage(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// A packet without data returns at once, before any key is read.
			if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == false)
				return;

			// Recupere toutes les variables
			final Long lngZonage_ID = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Zonage_ID, (long) 0);
			final String strZonage = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Zonage, "");
			final String strType_Zonage = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Type_Zonage, "");
			final String strCouleur = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Couleur, "");

			ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Zonage_Vertice, (ArrayList<?>) null);

			for (Object item : objListe) {

				double dblLatitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Latitude, (double) 0);
				double dblLongitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Longitude, (double) 0);
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public static void Arrivee_Configuration(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Applies only the parts present in the packet. A missing sublist leaves its current
			// list as it is, while a sublist that is present replaces its list completely.
			if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == false)
				return;

			HashMap<?, ?> objListe_Destination_AAM = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Destination_AAM, (HashMap<?, ?>) null);

			if (objListe_Destination_AAM != null) {
				Genere_Liste_Destination_AAM(hmParent, objListe_Destination_AAM);
			}

			HashMap<?, ?> objListe_Message_PreEnregistre = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Message_PreEnregistre,
			        (HashMap<?, ?>) null);

			if (objListe_Message_PreEnregistre != null) {
				Genere_Liste_Message_PreEnregistre(hmParent, objListe_Message_PreEnregistre);
			}

			HashMap<?, ?> objListe_Adresse_Pickup = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Adresse_Pickup, (HashMap<?, ?>) null);

			if (objListe_Adresse_Pickup != null) {
				Genere_Liste_Adresse_Pickup(hmParent, objListe_Adresse_Pickup);
			}

			// Traitement des items de changement de configuration du serveur
			HashMap<?, ?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Changement_Configuration, (HashMap<?, ?>) null);
			// The current value is passed as the default, so a change block that lacks this key
			// keeps the setting as it was.
			if (objListe != null) {
				// Variables possible de changement de configuration
				objGlobal.objConfig.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente = clsUtils.Recupere_Variable(objListe,
				        clsEnum_Communication.eListe_Variable_Authentification.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente,
				        objGlobal.objConfig.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente);
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public static void Arrivee_Configuration_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Same part-by-part dispatch as Arrivee_Configuration, for the TA lists. Each sublist
			// found is handed to its builder, which clears and refills the matching objGlobal
			// list.
			if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == false)
				return;

			HashMap<?, ?> objListe_Mode_Paiement = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Mode_Paiement_TA, (HashMap<?, ?>) null);

			if (objListe_Mode_Paiement != null) {
				Arrivee_Liste_Mode_Paiement_TA(hmParent, objListe_Mode_Paiement);
			}

			HashMap<?, ?> objListe_Remarque = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Remarque_MDT_TA, (HashMap<?, ?>) null);

			if (objListe_Remarque != null) {
				Arrivee_Liste_Remarque_MDT_TA(hmParent, objListe_Remarque);
			}

			HashMap<?, ?> objListe_Message_Annulation = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Message_Annulation_MDT_TA,
			        (HashMap<?, ?>) null);

			if (objListe_Message_Annulation != null) {
				Genere_Liste_Message_Annulation_MDT_TA(hmParent, objListe_Message_Annulation);
			}

			HashMap<?, ?> objListe_Aide_Mobilite = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Description_Aide_Mobilite_MDT_TA,
			        (HashMap<?, ?>) null);

			if (objListe_Aide_Mobilite != null) {
				Genere_Liste_Description_Aide_Mobilite_MDT_TA(hmParent, objListe_Aide_Mobilite);
			}

			HashMap<?, ?> objListe_Deficience = clsUtils.Recupere_Variable(hmDonnees,
			        clsEnum_Communication.eListe_Variable_General_CMD.Liste_Description_Deficience_Caracteristique_MDT_TA, (HashMap<?, ?>) null);

			if (objListe_Deficience != null) {
				Genere_Liste_Description_Deficience_Caracteristique_MDT_TA(hmParent, objListe_Deficience);
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * The list is cleared before the data is checked, so an empty packet leaves no payment modes
	 * at all rather than the old ones.
	 */
	public static void Arrivee_Liste_Mode_Paiement_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronization
			synchronized (objGlobal.m_lstMode_Paiement_TA) {
				// Efface la liste
				objGlobal.m_lstMode_Paiement_TA.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// The per-packet flag is read once, before the item loop.
					objGlobal.bolTA_Mode_Paiement_Inconnu_Change_Pour_Tous = clsUtils.Recupere_Variable(hmDonnees,
					        clsEnum_Communication.eListe_Variable_General_CMD.Mode_Paiement_Inconnu_Change_Pour_Tous, false);

					// Boucle pour chaque ligne
					int intID = 0;
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsMode_Paiement_TA objItemLu = new objGlobal.clsMode_Paiement_TA();

						// An entry with a value and no code gets a sequential ID counted from 1
						// and "*" as its change-to ID. Any other entry keeps its server ID,
						// defaulting to -1. For example, entries {value A}, {ID 7, code X}, {value
						// B} are stored under keys 1, 7 and 2.
						if (!clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, "").isEmpty()
						        && clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Code, "").isEmpty()) {
							intID += 1;
							objItemLu.ID = intID;
							objItemLu.Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, "");
							objItemLu.Change_Pour_ID = "*";
						}
						else {
							objItemLu.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
							objItemLu.Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Code, "");
							objItemLu.Description_Chauffeur = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Description_Chauffeur, "");
							objItemLu.Type_Carte = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Carte, "");
							objItemLu.Valeur_Argent = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur_Argent, (double) 0);
							objItemLu.Valeur_Argent_Maximum = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur_Argent_Maximum,
							        (double) 0);
							objItemLu.Visible = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Visible, true);
							objItemLu.Visible_Accompagnateur = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Visible_Accompagnateur, true);
							objItemLu.Change_Pour_ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Change_Pour_ID, "");
							objItemLu.Type_Categorie = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Categorie, -1);
							objItemLu.Type_Categorie_Age_Client = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Categorie_Age_Client,
							        -1);

						}

						// Finalement ajoute dans la liste
						objGlobal.m_lstMode_Paiement_TA.put(objItemLu.ID, objItemLu);
					}
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the TA remark list keyed by server ID under its own lock. Missing IDs become -1,
	 * and an empty packet leaves the list empty.
	 */
	public static void Arrivee_Liste_Remarque_MDT_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronization
			synchronized (objGlobal.m_lstRemarque_MDT_TA) {
				// Efface la liste
				objGlobal.m_lstRemarque_MDT_TA.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsRemarque_MDT_TA objItemLu = new objGlobal.clsRemarque_MDT_TA();

						objItemLu.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objItemLu.Titre = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Titre, "");
						objItemLu.Message = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");
						objItemLu.Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Code, "");
						objItemLu.Type_Message = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Message, "");
						objItemLu.Type_Categorie = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Categorie, "");
						objItemLu.Est_Sous_Menu = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Est_Sous_Menu, false);
						objItemLu.Sous_Menu_ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Sous_Menu_ID, 0);

						// Finalement ajoute dans la liste
						objGlobal.m_lstRemarque_MDT_TA.put(objItemLu.ID, objItemLu);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the multiple-address destination list as ID to name, with the name taken from the
	 * Valeur key. An empty packet leaves the list empty.
	 */
	public static void Genere_Liste_Destination_AAM(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstDestination_Appel_Multiple_Adresse) {
				// Efface la variable
				objGlobal.m_lstDestination_Appel_Multiple_Adresse.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Destination_Appel_Multiple_Adresse objDestination = new objGlobal.clsListe_Destination_Appel_Multiple_Adresse();

						objDestination.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objDestination.Nom = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, "");

						// Finalement ajoute dans la liste
						objGlobal.m_lstDestination_Appel_Multiple_Adresse.put(objDestination.ID, objDestination);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the cancel-message buttons, keyed by type, button number and activity initial. The
	 * schema type string is stored once per packet.
	 */
	public static void Genere_Liste_Message_Annulation_MDT_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstListe_Message_Annulation_MDT_TA) {
				// Efface la variable
				objGlobal.m_lstListe_Message_Annulation_MDT_TA.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					objGlobal.strType_Schema_Message_Annulation = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Type_Schema_Message_Annulation, "");

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_Annulation = new objGlobal.clsListe_Message_Annulation_MDT_TA();

						objMessage_Annulation.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objMessage_Annulation.Type = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type, "TA");
						objMessage_Annulation.Numero_Bouton = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Numero_Bouton, "");
						objMessage_Annulation.Type_Activite = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Activite, "");
						objMessage_Annulation.Bouton_Text = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Text, "");
						objMessage_Annulation.Bouton_Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Code, "");
						objMessage_Annulation.Bouton_Code_Supplementaire = clsUtils.Recupere_Variable((HashMap<?, ?>) item,
						        clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Code_Supplementaire, "");
						objMessage_Annulation.Bouton_Message = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Message, "");
						objMessage_Annulation.Message_Confirmation = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Message_Confirmation, "");
						objMessage_Annulation.Message_Apres_Confirmation = clsUtils.Recupere_Variable((HashMap<?, ?>) item,
						        clsEnum_Communication.eListe_Variable_General_CMD.Message_Apres_Confirmation, "");
						objMessage_Annulation.Message_Apres_Confirmation_Delai_Fermeture = clsUtils.Recupere_Variable((HashMap<?, ?>) item,
						        clsEnum_Communication.eListe_Variable_General_CMD.Message_Apres_Confirmation_Delai_Fermeture, 0);
						objMessage_Annulation.Desactive_Si_Annulation_Porte_Envoye = clsUtils.Recupere_Variable((HashMap<?, ?>) item,
						        clsEnum_Communication.eListe_Variable_General_CMD.Desactive_Si_Annulation_Porte_Envoye, 0);
						objMessage_Annulation.Action = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Action, "");

						objMessage_Annulation.Verification_Trop_Tot = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Verification_Trop_Tot,
						        false);
						objMessage_Annulation.Verification_Distance_Adresse = clsUtils.Recupere_Variable((HashMap<?, ?>) item,
						        clsEnum_Communication.eListe_Variable_General_CMD.Verification_Distance_Adresse, false);

						// For example, type "TA", button "3" and activity "Pickup" give the key
						// "TA-3P". An empty activity gives "TA-3", so buttons that differ only by
						// an empty activity share a key.
						String strCle = objMessage_Annulation.Type + "-" + objMessage_Annulation.Numero_Bouton;
						if (objMessage_Annulation.Type_Activite.length() > 0) {
							strCle += objMessage_Annulation.Type_Activite.substring(0, 1);
						}

						// Finalement ajoute dans la liste
						objGlobal.m_lstListe_Message_Annulation_MDT_TA.put(strCle, objMessage_Annulation);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the pre-recorded messages keyed by the ID as a string. A missing action defaults to
	 * "Message" and the text comes from the Bouton_Message key.
	 */
	public static void Genere_Liste_Message_PreEnregistre(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstListe_Message_PreEnregistre) {
				// Efface la variable
				objGlobal.m_lstListe_Message_PreEnregistre.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Message_PreEnregistre objDestination = new objGlobal.clsListe_Message_PreEnregistre();

						objDestination.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objDestination.Message = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Message, "");
						objDestination.Bouton_Text = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Text, "");
						objDestination.Action = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Action, "Message");
						objDestination.Est_Sous_Menu = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Est_Sous_Menu, false);
						objDestination.Sous_Menu_ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Sous_Menu_ID, 0);

						String strCle = String.valueOf(objDestination.ID);

						// Finalement ajoute dans la liste
						objGlobal.m_lstListe_Message_PreEnregistre.put(strCle, objDestination);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the pickup address list. It then makes sure the pickup object and its status-bar
	 * button exist, creating both on the UI thread because they are views.
	 */
	public static void Genere_Liste_Adresse_Pickup(HashMap<?, ?> hmParent, final HashMap<?, ?> hmVariable) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstListe_Adresse_Pickup) {
				// Efface la variable
				objGlobal.m_lstListe_Adresse_Pickup.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmVariable) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Adresse_Pickup objAdresse = new objGlobal.clsListe_Adresse_Pickup();

						objAdresse.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objAdresse.Bouton_Text = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Bouton_Text, "");
						objAdresse.Latitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Latitude, (double) 0);
						objAdresse.Longitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Longitude, (double) 0);

						String strCle = String.valueOf(objAdresse.ID);

						// Finalement ajoute dans la liste
						objGlobal.m_lstListe_Adresse_Pickup.put(strCle, objAdresse);
					}

				}

				// On the first call the object is created on the UI thread and the flash-detection
				// distance is read from the packet, 150 when absent. Later calls only rebuild the
				// address list and keep the distance set the first time.
				if (objGlobal.objAdresse_Pickup == null) {
					// Construit sur le thread principal
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							// --------------------------------------------------------------------------------------------
							// Crée l'objet (doit être créer sur le thread principal)
							// --------------------------------------------------------------------------------------------
							if (objGlobal.objAdresse_Pickup == null) {
								// The null test is repeated inside the runnable because two
								// packets can each post a creation before either runnable has run.
								objGlobal.objAdresse_Pickup = new clsAdresse_Pickup(objGlobal.objMain);
							}

							// --------------------------------------------------------------------------------------------
							// Modifie la distance de détection de drapeau
							// --------------------------------------------------------------------------------------------
							objGlobal.objAdresse_Pickup.m_dblNombre_Metre_Flash = clsUtils.Recupere_Variable(hmVariable,
							        clsEnum_Communication.eListe_Variable_General_CMD.Nombre_Metre_Detection_Flash, (double) 150);

							objGlobal.objAdresse_Pickup.Construit_Liste_Adresse();
						}
					});
				}
				else {
					objGlobal.objAdresse_Pickup.Construit_Liste_Adresse();
				}

				// Ajoute le bouton des adresses pickup s'il n'existe pas encore
				if (objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnAdresse_Pickup") == null) {
					// Ajoute le bouton dans l'interface
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							// The button tag is checked both before posting and inside the
							// runnable, for the same reason: several packets can post before the
							// first button is added.
							try {
								// Le bouton peut déjà avoir été ajouté par une tâche précédente
								if (objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnAdresse_Pickup") != null) {
									return;
								}

								// Crée le nouveau bouton de l'adresse pickup
								Button btnAdresse_Pickup = new Button(objGlobal.objMain);
								// Adding the button grows the status bar by a scaled height of 30
								// and centres the dome image, making room for a row above the
								// icons.
								btnAdresse_Pickup.setText("Open Calls");
								// Change la position du bouton du dome
								objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).getLayoutParams().height = objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).getLayoutParams().height
								        + clsUtils.ScaleHeight(30);
								((LinearLayout.LayoutParams) objGlobal.objMain.findViewById(R.id.imgdome).getLayoutParams()).gravity = Gravity.CENTER;
								// Ajoute le nouveau bouton

								if (Build.VERSION.SDK_INT >= 23) {
									// setTextAppearance with only a style id exists from API level
									// 23, so older devices keep the default text style.
									btnAdresse_Pickup.setTextAppearance(R.style.CustomButtonText_1);
								}
								btnAdresse_Pickup.setBackgroundResource(R.drawable.custom_button_gris);
								// The text size is in pixels, 4 smaller than the connection
								// label's, so the button follows the label's scaled size.
								btnAdresse_Pickup.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) (objGlobal.objMain.findViewById(R.id.connect_lbl))).getTextSize() - 4);
								btnAdresse_Pickup.setTag("btnAdresse_Pickup");
								btnAdresse_Pickup.setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										try {
											if (objGlobal.objAdresse_Pickup != null) {
												objGlobal.objAdresse_Pickup.Ouvre();
											}
										}
										catch (Exception ex) {
											clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
										}

									}
								});

								// Ajoute le bouton
								((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar)).addView(btnAdresse_Pickup, 0);
							}
							catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the mobility aid descriptions keyed by code. A later entry with the same code is
	 * put under the same key.
	 */
	public static void Genere_Liste_Description_Aide_Mobilite_MDT_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstListe_Description_Aide_Mobilite_MDT_TA) {
				// Efface la variable
				objGlobal.m_lstListe_Description_Aide_Mobilite_MDT_TA.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA objAide = new objGlobal.clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA();

						objAide.Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Code, "");
						objAide.Description = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");

						// Finalement ajoute dans la liste
						objGlobal.m_lstListe_Description_Aide_Mobilite_MDT_TA.put(objAide.Code, objAide);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Same build as the mobility aid list, using the same item class, for deficiency
	 * characteristics keyed by code.
	 */
	public static void Genere_Liste_Description_Deficience_Caracteristique_MDT_TA(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.m_lstListe_Description_Deficience_Caracteristique_MDT_TA) {
				// Efface la variable
				objGlobal.m_lstListe_Description_Deficience_Caracteristique_MDT_TA.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA objDescription_Deficience_Caracteristique = new objGlobal.clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA();

						objDescription_Deficience_Caracteristique.Code = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Code, "");
						objDescription_Deficience_Caracteristique.Description = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");

						// Finalement ajoute dans la liste
						objGlobal.m_lstListe_Description_Deficience_Caracteristique_MDT_TA.put(objDescription_Deficience_Caracteristique.Code, objDescription_Deficience_Caracteristique);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the TCT payment list as plain strings in packet order. Entries with an empty value
	 * are dropped.
	 */
	public static void Arrivee_Liste_Mode_Paiement_TCT(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronisation
			synchronized (objGlobal.arrListe_Mode_Paiement_TCT) {
				// Efface la liste
				objGlobal.arrListe_Mode_Paiement_TCT.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						if (!clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, "").isEmpty()) {
							// Finalement ajoute dans la liste
							objGlobal.arrListe_Mode_Paiement_TCT.add(clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, ""));
						}
					}
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Rebuilds the exclusion zones keyed by latitude and longitude. For example, 45.5 and -73.6
	 * give "45.5_-73.6". Missing coordinates default to -1.0, so several incomplete entries share
	 * the key "-1.0_-1.0".
	 */
	public static void Arrivee_Liste_Bloqueur_Exclusion(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			// Valide la synchronization
			synchronized (objGlobal.m_lstBloqueur_Exclusion) {
				// Efface la variable
				objGlobal.m_lstBloqueur_Exclusion.clear();

				if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
					// Recupere toutes les variables
					ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

					// Boucle pour chaque ligne
					for (Object item : objListe) {
						// Remplis les valeurs de l'élément
						objGlobal.clsBloqueur_Exclusion objExclusion = new objGlobal.clsBloqueur_Exclusion();

						objExclusion.ID = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.ID, -1);
						objExclusion.Latitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Latitude, -1.0);
						objExclusion.Longitude = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Longitude, -1.0);
						objExclusion.Distance = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Total_Distance, Integer.parseInt("-1"));

						// Finalement ajoute dans la liste
						objGlobal.m_lstBloqueur_Exclusion.put(objExclusion.Latitude + "_" + objExclusion.Longitude, objExclusion);
					}
				}
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Builds a text table of the vehicles in one zone and shows it as an "other" message. Nothing
	 * is shown when the packet has no data.
	 */
	public static void Arrivee_Liste_Vehicule_Complet_Zonage(HashMap<?, ?> hmParent, HashMap<?, ?> hmDonnees) {
		try {
			String strMessage = "";
			int intNumero = 0;

			if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees) == true) {
				// Recupere toutes les variables
				final String strZonage = "Liste véhicules pour " + clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Zonage, "");
				final String finalStrDate = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
				ArrayList<?> objListe = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Liste, (ArrayList<?>) null);

				// Boucle pour chaque ligne
				for (Object item : objListe) {
					intNumero += 1;

					String strNo_Vehicule = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.No_Vehicule, "");
					String strType_Vehicule = clsUtils.Recupere_Variable((HashMap<?, ?>) item, clsEnum_Communication.eListe_Variable_General_CMD.Type_Vehicule, "");

					// The row prefix gets three extra spaces for numbers 1 to 9, so two-digit rows
					// line up, followed by three tabs.
					strMessage += "#" + intNumero + " -" + (intNumero <= 9 ? "   " : "") + "\t\t\t";

					// Puis le no véhicule
					strMessage += (strNo_Vehicule.length() <= 1 ? "  " : "") + (strNo_Vehicule.length() <= 2 ? "  " : "") + String.format("%s", strNo_Vehicule)
							+ (strNo_Vehicule.length() <= 1 ? " " : "") + (strNo_Vehicule.length() <= 2 ? " " : "");
					// The vehicle number is padded by length. One character gets four spaces
					// before and two after, two characters get two before and one after, and
					// longer numbers get none. For example, "7" becomes "    7  ". A type, when
					// present, is added in brackets after three tabs.
					if (!strType_Vehicule.isEmpty()) {
						strMessage += "\t\t\t [" + strType_Vehicule + "]";
					}

					strMessage += "\r\n";
				}

				final String finalStrMessage = strMessage;

				// Affiche le message dans un autre thread pour éviter les erreurs de thread
				new Thread(new Runnable() {
					// The message is shown from a new thread rather than from the packet handler's
					// thread. Both long arguments are 0 and there is no refuse button.
					public void run() {
						clsUtils.Afficher_Message(new Long(0), finalStrDate, strZonage, finalStrMessage, clsEnum.eType_Message_Recu.Message_Autre, false, 0, new Long(0), false, 0);
					}
				}).start();
			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public static void Verifie_Si_Premiere_Configuration() {
		try {
			SharedPreferences objVehicule = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);

			// The first-configuration dialog opens when there is no external info and any of the
			// vehicle number, server host or server name is still empty. Otherwise the connection
			// is opened with the values already loaded in objConfig.
			if (objGlobal.objExternal_Info == null && (objVehicule.getString("no_vehicule", "").isEmpty() || objVehicule.getString("Serveur_Host", "").isEmpty() || objVehicule
			        .getString("Serveur_Nom", "").isEmpty())) {
				// Première configuration si les informations de connexion sont manquantes
				Ouvrir_Premiere_Configuration();
			}
			else {
				objGlobal.g_objCommunication_Serveur.Connexion_Ouverture(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2,
				        objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);

			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Builds and shows the first-configuration dialog. Its OK handler copies the saved preferences
	 * into objConfig and then calls Verifie_Si_Premiere_Configuration, so the dialog keeps coming
	 * back until vehicle, host and server name are all saved.
	 */
	public static void Ouvrir_Premiere_Configuration() {
		// Ouvre le dialog
		final SharedPreferences sharedPrefs = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);
		final clsDialog objdialog = new clsDialog(objGlobal.objMain);
		objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog content is set with setContentView_Direct when none of the three
		// popup-reduction flags is set, and with the normal setContentView otherwise.
		if (objGlobal.Reduit_Popup_Extra_SGH_I717R == false && objGlobal.Reduit_Popup_Extra_SM_N910W8 == false && objGlobal.Reduit_Popup_General == false) {
			objdialog.setContentView_Direct(R.layout.popup_premiere_configuration);
		}
		else {
			objdialog.setContentView(R.layout.popup_premiere_configuration);
		}
		objdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final Button btnOK_id = (Button) objdialog.findViewById(R.id.btnOK);

		final EditText txtVehicule = (EditText) objdialog.findViewById(R.id.txtVehicule);
		final TextView txtServeur = (TextView) objdialog.findViewById(R.id.txtServeur);

		Button btnCertificat = (Button) objdialog.findViewById(R.id.cmdTelecharge_Certificat);
		final CheckBox cbDesactive_Envoi_Code_Hash = (CheckBox) objdialog.findViewById(R.id.cbDesactive_Envoi_Code_Hash);

		txtVehicule.setText(sharedPrefs.getString("no_vehicule", ""));

		// When no server has been chosen yet, the label shows a placeholder name. The value
		// actually used comes from the saved preferences when OK is pressed.
		if (sharedPrefs.getString("Serveur_Nom", "").isEmpty()) {
			txtServeur.setText("Serveur Demo");
		}
		else {
			txtServeur.setText(sharedPrefs.getString("Serveur_Nom", ""));
		}
		btnOK_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// An empty vehicle field does not overwrite the saved number. The value read back
				// below is whatever is stored.
				if (!txtVehicule.getText().toString().isEmpty()) {

					editor.putString("no_vehicule", txtVehicule.getText().toString());
					editor.commit();
				}

				// Récupere les variables nécessaires
				objGlobal.objConfig.No_Vehicule = sharedPrefs.getString("no_vehicule", "");

				// Change le titre
				((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);

				objGlobal.objConfig.Serveur_Nom = sharedPrefs.getString("Serveur_Nom", "");
				objGlobal.objConfig.Serveur_Host = sharedPrefs.getString("Serveur_Host", "");
				// The port defaults here match those in Recuperer_Variables_Locaux, so both paths
				// give the same values when a key is missing.
				objGlobal.objConfig.Serveur_Port_1 = sharedPrefs.getString("Serveur_Port_1", "9991");
				objGlobal.objConfig.Serveur_Port_2 = sharedPrefs.getString("Serveur_Port_2", "9992");
				objGlobal.objConfig.Serveur_Port_3 = sharedPrefs.getString("Serveur_Port_3", "0");
				objGlobal.objConfig.Serveur_Port_4 = sharedPrefs.getString("Serveur_Port_4", "0");

				// ///////////////////////////////
				// Enregistre les variables optionnelles
				// ///////////////////////////////
				SharedPreferences objPreferences_Android = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain);
				SharedPreferences.Editor objPrefs = objPreferences_Android.edit();

				// Only the hash flag from the checkbox flow is written to the default preferences,
				// where Recuperer_Variables_Locaux reads it on the next start.
				objPrefs.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash);

				objPrefs.commit();

				// The dialog is dismissed before the check, because the check may open a new
				// dialog of the same kind.
				objdialog.dismiss();

				// Ferme le dialog et vérifie
				Verifie_Si_Premiere_Configuration();
			}

		});

		btnCertificat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the server name currently shown in the label, which the server-code prompt
				// may have just changed.
				clsUtils.Demarre_Telechargement_Certificat(txtServeur.getText().toString(), null);

			}
		});

		cbDesactive_Envoi_Code_Hash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clsUtils.ionClose pClose = new clsUtils.ionClose() {
						@Override
						public void onClose(Integer value) {
							// Only answer 1 keeps hashing disabled. Any other answer sets the flag
							// false and unchecks the box on the UI thread, so the box and the
							// setting agree.
							if (value == 1) {
								objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = true;
							}
							else {
								objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;

								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cbDesactive_Envoi_Code_Hash.setChecked(false);
									}
								});

							}
						}
					};

					// Checking the box asks for confirmation in a red box, while unchecking it
					// turns the flag off at once without asking.
					if (cbDesactive_Envoi_Code_Hash.isChecked()) {
						clsUtils.Msgbox("Êtes-vous certain de vouloir désactiver le hachage du code?" + "\r\n" + "Ceci pourrait provoquer des problèmes de sécurité.",
						        clsEnum.eType_Couleur_MessageBox.Rouge, true, null, pClose);
					}
					else {
						objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
					}
				}
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}
		});

		// Défini le click du lien du serveur
		((TextView) objdialog.findViewById(R.id.txtServeur)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Initialise la popin
				clsPromptDialog popin = new clsPromptDialog(objGlobal.objMain, "Entrez le code du serveur", "", 3, false) {
					@Override
					public boolean onOkClicked(String input) {
						// Décrypte l'information reçue
						clsUtils.clsReturn_Verifie_Code_Compagnie objRetour = clsUtils.Verifie_Code_Compagnie(input, sharedPrefs);

						// The code is checked with the vehicle preferences. A valid code shows the
						// returned server name in blue, and an invalid one shows the returned text
						// in red.
						if (objRetour.bolRes) {
							// Code valide
							txtServeur.setTextColor(Color.BLUE);
							txtServeur.setText(objRetour.strNom_Serveur);
						}
						else {
							// Code invalide
							txtServeur.setTextColor(Color.RED);
							txtServeur.setText(objRetour.strNom_Serveur);
						}

						btnOK_id.requestFocus();
						// Returning true from OK and false from Cancel are passed back to
						// clsPromptDialog. Focus then moves to OK, which hides the soft keyboard
						// through the focus listener below.
						return true;

					}

					@Override
					public boolean onCancelClicked() {
						return false;
					}
				};
				popin.show();
			}
		});

		btnOK_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		});

		// Affiche
		objdialog.show();
	}

	/**
	 * Loads the saved connection and display settings into objConfig and objGlobal. Each read has
	 * its own try, so a bad stored value for one key loses only that setting.
	 */
	public static void Recuperer_Variables_Locaux(Context context) {
		try {
			// ///////////////////////////////
			// Récupère les variables nécessaires
			// ///////////////////////////////

			// Shared Prefs seulement pour les variable d'information communication (serveur, véhicule)
			SharedPreferences objVehicule = context.getSharedPreferences("SIV_Vehicule", 0);
			// Récupere le Android SharedPreferences
			SharedPreferences objPreferences_Android = PreferenceManager.getDefaultSharedPreferences(context);

			// Transfert des anciens paramètres de connexion (Serveur, Véhicule)
			try {
				// Moves connection settings from the default preferences into the "SIV_Vehicule"
				// file, but only when the old file has a server name and the new one does not, so
				// it runs once and never overwrites a later setup.
				if (objPreferences_Android.getString("Serveur_Nom", "").isEmpty() == false && objVehicule.getString("Serveur_Nom", "").isEmpty() == true) {
					SharedPreferences.Editor editor = objVehicule.edit();
					editor.putString("Serveur_Nom", objPreferences_Android.getString("Serveur_Nom", ""));
					editor.putString("no_vehicule", objPreferences_Android.getString("no_vehicule", ""));
					editor.putString("Serveur_Host", objPreferences_Android.getString("Serveur_Host", ""));
					editor.putString("Serveur_Port_1", objPreferences_Android.getString("Serveur_Port_1", "9991"));
					editor.putString("Serveur_Port_2", objPreferences_Android.getString("Serveur_Port_2", "9992"));
					editor.putString("Serveur_Port_3", objPreferences_Android.getString("Serveur_Port_3", "0"));
					editor.putString("Serveur_Port_4", objPreferences_Android.getString("Serveur_Port_4", "0"));
					editor.commit();

					// The preferences object is fetched again after the commit, so the reads below
					// see the moved values.
					objVehicule = context.getSharedPreferences("SIV_Vehicule", 0);
				}
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.Serveur_Nom = objVehicule.getString("Serveur_Nom", "");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.No_Vehicule = objVehicule.getString("no_vehicule", "");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Host = objVehicule.getString("Serveur_Host", "");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Port_1 = objVehicule.getString("Serveur_Port_1", "9991");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Port_2 = objVehicule.getString("Serveur_Port_2", "9992");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Port_3 = objVehicule.getString("Serveur_Port_3", "0");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Port_4 = objVehicule.getString("Serveur_Port_4", "0");
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.Serveur_Desactive_SSL = objPreferences_Android.getBoolean("Serveur_Desactive_SSL", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = objPreferences_Android.getBoolean("Serveur_Desactive_Envoi_Code_Hash", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				// The Android ID is stored as the device identifier in objGlobal.strHID.
				objGlobal.strHID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			// ///////////////////////////////
			// Récupère les variables optionnelles
			// ///////////////////////////////

			try {
				objGlobal.objConfig.bolAffiche_Heure_Sur_Date = objPreferences_Android.getBoolean("Affiche_Heure_Sur_Date", true);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				// Stored integers are mapped to enum values by index. A failed mapping is logged
				// and the previous value stays.
				objGlobal.objConfig.Type_Interface_Design = clsEnum.eType_Interface_Design.index(objPreferences_Android.getInt("Type_Interface_Design", 0));
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.Type_Cartographie = clsEnum.eType_Cartographie.index(objPreferences_Android.getInt("Type_Cartographie", 0));
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.Desactive_Bluetooth = objPreferences_Android.getBoolean("Desactive_Bluetooth", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.bolAuto_Zoom_Carte = objPreferences_Android.getBoolean("Auto_Zoom_Carte", true);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			try {
				objGlobal.objConfig.bolBouton_Changement_Vehicule_Adapte = objPreferences_Android.getBoolean("Bouton_Changement_Vehicule_Adapte", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			// Le mode fullscreen par défaut dépend de l'état actuel de la fenêtre
			try {
				Boolean bolDefaut = false;
				bolDefaut = (objGlobal.objMain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
				// Change le mode fullscreen selon la préférence de la personne
				bolDefaut = !bolDefaut;
				// The default is the opposite of the window's current fullscreen flag. For
				// example, a window already in fullscreen gives a default of false, so fullscreen
				// is kept unless the preference says otherwise.
				objGlobal.objConfig.bolDesactive_Fullscreen = objPreferences_Android.getBoolean("Desactive_Fullscreen", bolDefaut);
			}
			catch (Exception ex) {
			}

			try {
				objGlobal.objConfig.bolPTT_Mode_Switch = objPreferences_Android.getBoolean("PTT_Mode_Switch", false);
			}
			catch (Exception ex) {
			}

			try {
				objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo = objPreferences_Android.getBoolean("PTT_Utilisation_Mic_Stereo", false);
			}
			catch (Exception ex) {
			}

			try {
				objGlobal.objConfig.intPTT_AudioStream = objPreferences_Android.getInt("PTT_AudioStream", 0);
			}
			catch (Exception ex) {
			}

			try {
				objGlobal.objConfig.intPTT_AudioManager_Mode = objPreferences_Android.getInt("PTT_AudioManager_Mode", 0);
			}
			catch (Exception ex) {
			}

			try {
				Boolean bolDefaut = false;

				// L'installation par défaut est sur le mode caché
				bolDefaut = !objGlobal.Reduit_Popup_Mode_Paiement;
				// When the preference is missing, its value is the opposite of
				// Reduit_Popup_Mode_Paiement.
				objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut = objPreferences_Android.getBoolean("Desactive_Cache_Navigation_Defaut", bolDefaut);
			}
			catch (Exception ex) {
			}

			// Initialise l'auto zoom selon le choix de la compagnie
			try {
				// The auto-zoom choice loaded above is pushed into the map application's settings,
				// so this line depends on that read coming first.
				objGlobal.objApp.getSettings().AUTO_ZOOM_MAP.set(objGlobal.objConfig.bolAuto_Zoom_Carte);
			}
			catch (Exception ex) {
			}

			try {
				objGlobal.objConfig.Desactive_Vehicule_En_Debutant = objPreferences_Android.getBoolean("Desactive_Vehicule_En_Debutant", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			try {
				objGlobal.objConfig.Desactive_Vehicule_En_Debutant = objPreferences_Android.getBoolean("Desactive_Vehicule_En_Debutant", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}

			// Paramètre d'utilisation de la localisation Network
			try {
				// The network-location preference is stored on objGlobal rather than objConfig.
				objGlobal.bolGPS_Desactive_Network = objPreferences_Android.getBoolean("GPS_Desactive_Network", false);
			}
			catch (Exception ex) {
				clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Shows or hides the dome, then picks the map tiles and the routing service. The two parts
	 * have separate try blocks, so a failure in the first does not skip the map setup.
	 */
	public static void Change_Interface() {
		try {

			// Affiche le dôme seulement hors mode externe et hors interfaces TA
			if (objGlobal.objExternal_Info == null && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STAC
			        && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STL
			        && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.RTL
			        && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM
			        && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC) {

				// Afficher ou cacher le dôme selon le mode choisi
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						// The dome is shown only outside external mode and outside the five listed
						// interface designs. For any of those five, or with external info present,
						// it is GONE.
						objGlobal.objMain.findViewById(R.id.imgdome).setVisibility(View.VISIBLE);
					}
				});

			}
			else {
				// Afficher ou cacher le dôme selon le mode choisi
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						objGlobal.objMain.findViewById(R.id.imgdome).setVisibility(View.GONE);
					}
				});

			}

		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		// The tile source is saved in the settings and applied to the main map layer at the same
		// time. Any cartography value other than the two named custom sources falls back to Google
		// map tiles.
		try {
			// **** Paramètre le type de Routing Service et Map
			if (objGlobal.objConfig.Type_Cartographie == clsEnum.eType_Cartographie.JalnoraOsm) {
				// Initialise la source de tuile par défaut
				objGlobal.objApp.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getJalnoraOsmSource().getName());

				// Map et info
				((MapTileLayer) objGlobal.objMain.mapView.getMainLayer()).setMap(TileSourceManager.getJalnoraOsmSource());
			}
			else if (objGlobal.objConfig.Type_Cartographie == clsEnum.eType_Cartographie.JalnoraOsmBright) {
				// Initialise la source de tuile par défaut
				objGlobal.objApp.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getJalnoraOsmBrightSource().getName());

				// Map et info
				((MapTileLayer) objGlobal.objMain.mapView.getMainLayer()).setMap(TileSourceManager.getJalnoraOsmBrightSource());
			}
			else {
				// Initialise la source de tuile par défaut
				objGlobal.objApp.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getGoogleMapSource().getName());

				// Map et info
				((MapTileLayer) objGlobal.objMain.mapView.getMainLayer()).setMap(TileSourceManager.getGoogleMapSource());
			}

			// With no routing set, routing follows the cartography: GoogleMap uses Google, and any
			// other value uses JalnoraOSRM, even if its tiles came from the Google branch above.
			if (objGlobal.objConfig.Type_Routing == clsEnum.eType_Routing.Vide) {
				// An explicit routing choice wins over the cartography. A routing value that
				// matches no branch falls back to Google.
				if (objGlobal.objConfig.Type_Cartographie == clsEnum.eType_Cartographie.GoogleMap) {
					objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);
				}
				else {
					objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.JalnoraOSRM);
				}

			}
			else if (objGlobal.objConfig.Type_Routing == clsEnum.eType_Routing.JalnoraOsrm) {
				objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.JalnoraOSRM);

			}
			else if (objGlobal.objConfig.Type_Routing == clsEnum.eType_Routing.Mapbox) {
				objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.Mapbox);
			}
			else {
				// On met google par défaut
				objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	// Démarre le thread de vérification des messages en attente s'il n'est pas en route
	public static void Verifie_Et_Demarre_Verification_Message_En_Attente() {
		// Safe to call from several threads. The shared lock makes the dead-or-missing check and
		// the start one step, and a failure is logged rather than thrown to the caller.
		try {
			synchronized (lock_objThread_Verification_Message_En_Attente) {
				try {
					// A thread that has ended, for example after an interrupt, is replaced here.
					// This is what lets Arriver_Message_Custom bring the envelope checker back.
					if (objGlobal.objThread_Verification_Message_En_Attente == null || !objGlobal.objThread_Verification_Message_En_Attente.isAlive()) {
						objGlobal.objThread_Verification_Message_En_Attente = null;
						objGlobal.objThread_Verification_Message_En_Attente = new Thread(new Verification_Message_En_Attente_Thread());
						objGlobal.objThread_Verification_Message_En_Attente.setName("Verification_Message_En_Attente");
						objGlobal.objThread_Verification_Message_En_Attente.start();
					}
				}
				catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Affiche ou cache l'enveloppe des messages en attente dans les différents écrans
	public static void Verification_Message_En_Attente() {
		// Runs every second on the checker thread. It reads view state off the UI thread only to
		// decide whether a change is needed, then posts one runnable that updates all the envelope
		// views.
		try {
			if (objGlobal.objMain == null) {
				return;
			}

			// With no pending message, the check looks for any envelope view that is still
			// showing.
			if (objGlobal.m_lstMessage_En_Attente.size() == 0) {
				// Aucun message: vérifie si une enveloppe est encore affichée
				Boolean bolChangement = false;
				if (objGlobal.objMain.mainView != null && objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente) != null
				        && objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).getVisibility() != View.GONE) {
					// The detail, summary, current-activity and full-screen map views are checked
					// only when they exist. The map dialog counts only in the STM TA
					// configuration. The current-activity envelope counts as hidden at INVISIBLE,
					// while the others count as hidden only at GONE.
					bolChangement = true;
				}
				else if (modTransport_Adapte.objdetail_journee_ta != null && modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).getVisibility() != View.GONE) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objsommaire != null && modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).getVisibility() != View.GONE) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objActivite_En_Cours.objExtend != null
				        && modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).getVisibility() != View.INVISIBLE) {
					bolChangement = true;
				}
				else if (objGlobal.dialogMap_Fullscreen != null && objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente) != null
				        && objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getVisibility() != View.GONE
				        && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
					bolChangement = true;
				}

				if (bolChangement && objGlobal.objMain != null) {
					// Cache les enveloppes
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							try {
								// All the views are updated in order inside one try, so an
								// exception on one view is logged and stops the updates after it
								// in that pass. The check runs again a second later.
								objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).setVisibility(View.GONE);
								modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).setVisibility(View.GONE);
								modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).setVisibility(View.GONE);
								modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).setVisibility(View.INVISIBLE);
								if (objGlobal.dialogMap_Fullscreen != null && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
									objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).setVisibility(View.INVISIBLE);
								}
							}
							catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
				}
			}
			else {
				// Des messages sont en attente: vérifie si les enveloppes doivent être affichées ou changées
				Boolean bolChangement = false;
				// With messages pending, a change is needed when any envelope is not VISIBLE, or
				// when its stored priority differs from the current one.
				final Boolean bolPrioritaire = clsMessage_En_Attente.Contient_Message_Prioritaire(objGlobal.m_lstMessage_En_Attente);

				if (objGlobal.objMain.mainView != null && objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente) != null
				        && objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).getVisibility() != View.VISIBLE) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objdetail_journee_ta != null && modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).getVisibility() != View.VISIBLE) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objsommaire != null && modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).getVisibility() != View.VISIBLE) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objActivite_En_Cours.objExtend != null
				        && modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente) != null
				        && modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).getVisibility() != View.VISIBLE) {
					bolChangement = true;
				}
				else if (objGlobal.dialogMap_Fullscreen != null && objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente) != null
				        && objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getVisibility() != View.VISIBLE
				        && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
					bolChangement = true;
				}

				// Vérifie si la priorité affichée a changé
				if (objGlobal.objMain.mainView != null && objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente) != null
				        && (objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).getTag() == null
				        || !objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).getTag().equals(bolPrioritaire))) {
					// The Tag holds the Boolean priority last drawn. A null tag or a different
					// value, such as false stored while a priority message has just arrived,
					// forces a redraw even when every envelope is already visible.
					bolChangement = true;
				}
				else if (modTransport_Adapte.objdetail_journee_ta != null && modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente) != null
				        && (modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).getTag() == null
				        || !modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).getTag().equals(bolPrioritaire))) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objsommaire != null && modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente) != null
				        && (modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).getTag() == null
				        || !modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).getTag().equals(bolPrioritaire))) {
					bolChangement = true;
				}
				else if (modTransport_Adapte.objActivite_En_Cours.objExtend != null
				        && modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente) != null
				        && (modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).getTag() == null
				        || !modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).getTag().equals(bolPrioritaire))) {
					bolChangement = true;
				}
				else if (objGlobal.dialogMap_Fullscreen != null && objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente) != null
				        && (objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getTag() == null
				        || !objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getTag().equals(bolPrioritaire))
				                && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
					bolChangement = true;
				}

				// The redraw shows all envelopes, colours them red when a priority message is
				// waiting and blue otherwise, and stores the priority in the tags for the next
				// comparison.
				if (bolChangement && objGlobal.objMain != null) {
					// Affiche les enveloppes avec la couleur selon la priorité
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							try {
								objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).setVisibility(View.VISIBLE);
								modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente).setVisibility(View.VISIBLE);
								modTransport_Adapte.objsommaire.findViewById(R.id.layer_message_en_attente).setVisibility(View.VISIBLE);
								modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).setVisibility(View.VISIBLE);
								if (objGlobal.dialogMap_Fullscreen != null && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
									objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).setVisibility(View.VISIBLE);
								}

								if (bolPrioritaire) {
									objGlobal.objMain.mainView.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_rouge);
									modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_rouge);
									modTransport_Adapte.objsommaire.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_rouge);
									modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_rouge);
									if (objGlobal.dialogMap_Fullscreen != null && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
										objGlobal.dialogMap_Fullscreen.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_rouge);
									}
								}
								else {
									objGlobal.objMain.mainView.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_bleu);
									modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_bleu);
									modTransport_Adapte.objsommaire.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_bleu);
									modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_bleu);
									if (objGlobal.dialogMap_Fullscreen != null && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
										objGlobal.dialogMap_Fullscreen.findViewById(R.id.btnMessage_En_Attente).setBackgroundResource(R.drawable.enveloppe_bleu);
									}
								}

								// Mémorise la priorité affichée
								objGlobal.objMain.mainView.findViewById(R.id.layer_message_en_attente).setTag(bolPrioritaire);
								// These two views get the priority on the button while the
								// comparison above reads the layer's tag. Keep both in mind when
								// changing which view carries the tag.
								modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.btnMessage_En_Attente).setTag(bolPrioritaire);
								modTransport_Adapte.objsommaire.findViewById(R.id.btnMessage_En_Attente).setTag(bolPrioritaire);
								modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_message_en_attente).setTag(bolPrioritaire);
								if (objGlobal.dialogMap_Fullscreen != null && objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
									objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).setTag(bolPrioritaire);
								}
							}
							catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Démarre le compte à rebours de la pause café
	public static void Commencer_Compteur_Pause() {
		// Starts the break countdown only when its label exists and is INVISIBLE. A visible label
		// means a countdown is already running, so repeated break packets do not start a second
		// thread.
		try {
			final TextView lblPause_Cafe = (TextView) objGlobal.objMain.findViewById(R.id.lblPause_Cafe);
			if (lblPause_Cafe != null && lblPause_Cafe.getVisibility() == View.INVISIBLE) {
				final Date dtCommencementDelai = new Date();
				lblPause_Cafe.setText("");

				Thread objThread = new Thread(new Thread() {
					public void run() {
						try {
							Long lngSecondes_Restantes = 0L;

							// Le Tag non nul indique que le compteur est actif
							lblPause_Cafe.setTag(Integer.valueOf(0));
							// The label is made visible from the UI queue. From then on the label
							// itself marks the countdown as running.
							lblPause_Cafe.post(new Runnable() {
								public void run() {
									lblPause_Cafe.setVisibility(View.VISIBLE);
								}
							});

							// The loop runs as long as the label's Tag is not null. The stop paths
							// end it by calling setTag(null) and hiding the label.
							while (lblPause_Cafe.getTag() != null) {
								// Remaining seconds are the server value minus the whole seconds
								// elapsed since this countdown started. For example, 605 with 10
								// seconds elapsed gives 595. If the server later sends 300 after
								// 100 seconds, the display shows 200.
								lngSecondes_Restantes = m_intSeconde_Restante_Pause_Cafe - TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtCommencementDelai.getTime());

								if (lngSecondes_Restantes >= 0L && !lblPause_Cafe.getText().equals(lngSecondes_Restantes + objGlobal.objMain.getString(R.string.Minutes))) {
									if (objGlobal.objMain != null) {
										String strSecondes = String.valueOf(lngSecondes_Restantes.longValue() % 60L);
										if (strSecondes.length() <= 1) {
											strSecondes = "0" + strSecondes;
										}

										// Minutes are the integer quotient by 60, and the seconds
										// are padded to two digits. For example, 595 gives "9:55"
										// and 5 gives "0:05", followed by the localized minutes
										// word.
										final String finalStrSecondes = lngSecondes_Restantes / 60L + ":" + strSecondes + " " + objGlobal.objMain.getString(R.string.Minutes);
										objGlobal.objMain.runOnUiThread(new Runnable() {
											public void run() {
												lblPause_Cafe.setText(finalStrSecondes);
											}
										});
									}
								}
								else if (objGlobal.objMain != null) {
									// Once the remaining time drops below zero, the label stays at
									// "0:00" until the countdown is stopped. The loop does not end
									// by itself.
									final String finalStrPauseFini = "0:00 " + objGlobal.objMain.getString(R.string.Minutes);
									objGlobal.objMain.runOnUiThread(new Runnable() {
										public void run() {
											lblPause_Cafe.setText(finalStrPauseFini);
										}
									});
								}

								// Updates every half second, so a one-second change is shown
								// within one tick.
								clsUtils.Sleep(500);
							}
						}
						catch (InterruptedException ex) {
						}
						catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				});
				objThread.setName("Message_Chrono_Pause_Cafe");
				objThread.start();
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Récupère le prochain message en attente et l'affiche
	public static void Recupere_Et_Gere_Prochain_Message_En_Attente() {
		// Runs on a new thread so the caller is not blocked. The pending list is locked while the
		// next message is chosen and handled.
		try {
			Thread objThread = new Thread(new Thread() {
				public void run() {
					try {
						synchronized (objGlobal.m_lstMessage_En_Attente) {
							try {
								final clsMessage_En_Attente objMessage_En_Attente = clsMessage_En_Attente.Recupere_Prochain_Message(objGlobal.m_lstMessage_En_Attente);

								if (objMessage_En_Attente != null) {
									switch (objMessage_En_Attente.Type_Message) {
									case Modification_TA:
										// A TA change is removed from the pending list only when
										// Affiche_Modification_TA returns true. Otherwise it stays
										// pending and its envelope stays visible.
										if (modTransport_Adapte.Affiche_Modification_TA(objMessage_En_Attente.byteNumero_Commande, objMessage_En_Attente.Sequence_ID,
										        clsEnum.eMessage_ID.index(objMessage_En_Attente.Message_ID), objMessage_En_Attente.Comment, objMessage_En_Attente.Numero_Sequence,
										        objMessage_En_Attente.Niveau_Importance, true, true, true)) {
											objGlobal.m_lstMessage_En_Attente.removeItem(objMessage_En_Attente);
											Verification_Message_En_Attente();
										}
										break;

									// A TA message is shown in full screen with no alarm and no
									// refuse button. It leaves the pending list only on close
									// value 1.
									case Message_TA: {
										clsUtils.ionClose objFermer = new clsUtils.ionClose() {
											@Override
											public void onClose(Integer value) {
												// The server receipt for the queued message is sent
												// only here, after the driver closes it with 1,
												// using the command byte saved when it was queued.
												// The envelopes are rechecked right away rather than
												// on the next tick.
												if (value == 1) {
													objGlobal.m_lstMessage_En_Attente.removeItem(objMessage_En_Attente);
													Verification_Message_En_Attente();
													objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(objMessage_En_Attente.byteNumero_Commande);
												}
											}
										};

										clsUtils.MessageBox_Plein_Ecran(objMessage_En_Attente.Titre, objMessage_En_Attente.Comment, "", objMessage_En_Attente.Couleur, null, false, true, 0,
										        objFermer);
										break;
									}

									default:
										break;
									}
								}
							}
							catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					}
					catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});
			objThread.setName("Recupere_Et_Gere_Prochain_Message_En_Attente");
			objThread.start();
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// --------------------------------------------------------------------------------------------
	// Classe du thread
	// --------------------------------------------------------------------------------------------
	private static class Verification_Panique_Thread extends Thread {
		/**
		 * Polls the panic state once per second while the user is authenticated. The start
		 * button's image acts as a two-step counter, and a request is sent when it reaches the 5/5
		 * image.
		 */
		public void run() {
			Boolean bolDemande_Envoyee = false;

			// bolDemande_Envoyee is local to this thread and limits the assistance request to one
			// send for each time the 5/5 image is reached.
			while (!objGlobal.bolShutdown) {
				try {
					// Vérifie le bouton de panique seulement si la personne est connectée au serveur
					if (objGlobal.g_objCommunication_Serveur.Est_Authentifie == true) {
						// Vérifie seulement si le bouton doit fonctionner
						if (objGlobal.bolBouton_Panique_Actif == true) {
							// Valide si panique appuyé et que l'écran n'est pas celui des options du bouton de panique
							if (objGlobal.bolPanique_Appuye && objGlobal.objMain != null
							        && objGlobal.objMain.getContentView().getId() != R.layout.options_bouton_panique) {
								// Rendu à 5/5: envoi la demande si pas encore envoyée
								if (((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer)).getResID() == R.drawable.demarrer_panique_5_5) {
									// Envoi une fois la demande au serveur seulement
									if (bolDemande_Envoyee == false) {
										// Tracing a press from the normal image: the first pass
										// sets the 3/5 image, the next sets 5/5, and the third
										// sends the request. A held button that stays on 5/5 does
										// not send again.
										objGlobal.g_objCommunication_Serveur.Envoi_Demande_Assistance();
										bolDemande_Envoyee = true;
									}

								}
								else {
									// Each pass moves the image forward one step, so the press has
									// to last through about two passes before anything is sent.
									if (((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer)).getResID() == R.drawable.demarrer_panique_3_5) {
										// REset l'envoi pour envoyer à la prochaine passe
										bolDemande_Envoyee = false;

										clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.demarrer_panique_5_5);

									}
									else {
										// REset l'envoi pour envoyer à la prochaine passe
										bolDemande_Envoyee = false;

										// Any image other than 3/5 or 5/5, including the normal
										// start image, restarts the sequence at 3/5 and clears the
										// sent flag.
										clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.demarrer_panique_3_5);

									}
								}
							}
							else {
								// After release, the button goes back to normal unless it is on
								// 5/5. A sent request leaves 5/5 and the sent flag in place, so a
								// new press does not send again until the button is made inactive.
								if (((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer)).getResID() != R.drawable.demarrer_panique_5_5) {
									// REset l'envoi pour envoyer à la prochaine passe
									bolDemande_Envoyee = false;
									clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.bouton_demarrer);
								}
							}
						}
						else {
							// REset l'envoi pour envoyer à la prochaine passe
							bolDemande_Envoyee = false;
							// An inactive panic button sets the normal image on every pass and
							// clears the sent flag, which ends any sequence in progress.
							clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.bouton_demarrer);
						}

					}

				}
				catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

				}

				// An interrupt during the sleep ends the thread for good. The StartThread_ helper
				// does not replace it while the field is still set.
				try {
					// Pause le thread pour une seconde
					clsUtils.Sleep(1000);
				}
				catch (InterruptedException ex) {
					return;
				}
			}
		}
	}

	// Thread de vérification de la liste des messages en attentes
	private static class Verification_Message_En_Attente_Thread extends Thread {

		/**
		 * Calls Verification_Message_En_Attente once per second until shutdown. Errors in a pass
		 * are logged and the loop continues, while an interrupted sleep ends the thread.
		 */
		public void run() {
			while (!objGlobal.bolShutdown) {
				try {
					Verification_Message_En_Attente();
				}
				catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}

				try {
					// Pause le thread pour une seconde
					clsUtils.Sleep(1000);
				}
				catch (InterruptedException ex) {
					return;
				}
			}
		}
	}

	// Thread de vérification de l'application en blocage
	private static class Verification_Application_Blocage_Thread extends Thread {
		/**
		 * Runs a chain of independent checks each second. Each has its own try, so a failure in
		 * one does not skip the others.
		 */
		public void run() {
			// Gives this thread a Looper, which Android requires before anything called on this
			// thread creates a Handler.
			Looper.prepare();
			// The loop also stops, and the thread ends, as soon as simple TA mode is on. Nothing
			// in this method restarts it when that mode is turned off.
			while (!objGlobal.bolShutdown && !objGlobal.bolMode_Simple_TA) {
				try {
					// Vérifie si le mode avion est actif
					try {
						// The airplane-mode dialog opens or closes to follow the current device
						// setting on every pass.
						if (clsUtils.isAirplaneModeOn(objGlobal.objMain) == true) {
							clsOutils_Dialog.Ouvre_Dialog_Verification_Mode_Avion();
						}
						else {
							clsOutils_Dialog.Ferme_Dialog_Verification_Mode_Avion();
						}
					}
					catch (Exception ex) {
					}

					// Vérification position fictive
					try {
						if (objGlobal.g_objCommunication_Serveur.Est_Authentifie == true) {
							if (objGlobal.g_objCommunication_Serveur.Est_Authentifie == true) {
								// The mock-location dialog is used only while authenticated. The
								// listed vehicle number and server names are not warned, but the
								// close path still runs for them when mock locations are off.
								if (clsUtils.isMockSettingsON(objGlobal.objMain) == true) {
									// Certains véhicules et serveurs sont exclus de la vérification
									if (!objGlobal.objConfig.No_Vehicule.equals("777") && !objGlobal.objConfig.Serveur_Nom.equals("Compagnie Alpha")
									        && !objGlobal.objConfig.Serveur_Nom.equals("Compagnie Beta")) {
										// Ouvre le dialog
										clsOutils_Dialog.Ouvre_Dialog_Verification_Positions_Fictives();
									}
								}
								else {
									// Ferme le dialog
									clsOutils_Dialog.Ferme_Dialog_Verification_Positions_Fictives();
								}
							}
						}
					}
					catch (Exception ex) {
					}

					// -----------------------------------------------------------------------------
					// Vérification GPS
					// -----------------------------------------------------------------------------
					try {
						LocationManager objManager = (LocationManager) objGlobal.objMain.getSystemService(Context.LOCATION_SERVICE);
						// The GPS warning shows only while authenticated with the GPS provider
						// off, except for the listed vehicle number and server names. In every
						// other case it is closed.
						if (objGlobal.g_objCommunication_Serveur.Est_Authentifie && !objManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
						        && !objGlobal.objConfig.No_Vehicule.equalsIgnoreCase("666") && !objGlobal.objConfig.Serveur_Nom.equalsIgnoreCase("Compagnie Gamma")
						        && !objGlobal.objConfig.Serveur_Nom.equalsIgnoreCase("SIV Lite")) {
							clsOutils_Dialog.Ouvre_Dialog_Verification_GPS();
						}
						else {
							clsOutils_Dialog.Ferme_Dialog_Verification_GPS();
						}
					}
					catch (Exception ex) {
					}

					// Bluetooth is turned on only with a server name set, Bluetooth not disabled,
					// and the server not in the excluded list. It is turned off when disabled by
					// configuration or for one specific server, and the other excluded servers are
					// left as they are.
					try {
						// Vérifie si on doit activer le bluetooth ou non si la compagnie est dans la liste des exclus
						if (!objGlobal.objConfig.Serveur_Nom.isEmpty() && !objGlobal.objConfig.Desactive_Bluetooth && !objGlobal.objConfig.Serveur_Nom.equals("Compagnie Delta")
						        && !objGlobal.objConfig.Serveur_Nom.equals("Compagnie Epsilon") && !objGlobal.objConfig.Serveur_Nom.equals("Compagnie Zeta")) {
							// Active le bluetooth SEULEMENT s'il n'est pas activé
							try {
								// The default adapter is checked for null, so devices without
								// Bluetooth go through this without an exception.
								if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
									BluetoothAdapter.getDefaultAdapter().enable();
								}
							}
							catch (Exception ex) {
								clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
						else if (objGlobal.objConfig.Desactive_Bluetooth || objGlobal.objConfig.Serveur_Nom.equals("Compagnie Zeta")) {
							try {
								if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) BluetoothAdapter.getDefaultAdapter().disable();
							}
							catch (Exception ex) {
								clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					}
					catch (Exception ex) {
						try {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
						catch (Exception ex1) {
							clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
						}

					}

					// Vérifie si le module GPIO est branché lorsque la personne est connectée au serveur
					try {

						// The GPIO warning shows while authenticated when the IO module is missing
						// or not running. The TA day-list screen is exempt when
						// Ignore_Verification_GPIO_Ecran_TA is set.
						if (objGlobal.objConfig.Ignore_Verification_GPIO == false && objGlobal.g_objCommunication_Serveur.Est_Authentifie == true) {
							// Vérifie si la communication série est ouverte
							if (objGlobal.objIO != null && objGlobal.objIO.Get_Running()) {
								// Ferme le dialog
								clsOutils_Dialog.Ferme_Dialog_GPIO();

							}
							else {
								// Vérifie si on est sur l'écran TA exclu de la vérification
								if (objGlobal.objConfig.Ignore_Verification_GPIO_Ecran_TA && objGlobal.objMain.getContentView() != null
								        && objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee) {
									// Ferme le dialog
									clsOutils_Dialog.Ferme_Dialog_GPIO();
								}
								else {
									// Ouvre warning
									clsOutils_Dialog.Ouvre_Dialog_GPIO();
									// The last-moved time is set to now on every pass in which the
									// warning is opened.
									objGlobal.dtDerniere_Fois_Vehicule_Roule = new Date();
								}
							}
						}
						else {
							// Ferme le dialog
							clsOutils_Dialog.Ferme_Dialog_GPIO();

						}

					}
					catch (Exception ex) {
					}

				}
				catch (Exception ex) {}

				try {
					// Pause le thread pour une seconde
					clsUtils.Sleep(1000);
				}
				catch (InterruptedException ex) {
					return;
				}
			}
		}
	}

	// Thread de vérification de détection périphérique GPIO
	private static class Verification_Detection_GPIO_Thread extends Thread {
		/**
		 * Checks the bonded device every ten seconds while the main activity exists. Errors are
		 * logged and the loop continues, and an interrupted sleep ends the thread.
		 */
		public void run() {
			Looper.prepare();
			while (!objGlobal.bolShutdown) {
				try {

					try {
						if (objGlobal.objMain != null) {
							clsUtils.Verifie_Si_Device_Bounded(objGlobal.objMain);
						}

					}
					catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}

				}
				catch (Exception ex) {
				}

				try {
					// Pause le thread pour 10 secondes
					clsUtils.Sleep(10 * 1000);
				}
				catch (InterruptedException ex) {
					return;
				}
			}
		}
	}

	// Détection BTLE
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static class Verification_Detection_BLE_Thread extends Thread {
		/**
		 * Kept as a field so the scan callback can stop the scan it was started with.
		 */
		private BluetoothAdapter btAdapter;

		/**
		 * Builds the GATT and scan callbacks, then starts a single BLE scan once the Bluetooth
		 * manager is available. The loop after that only sleeps until shutdown.
		 */
		public void run() {
			try {
				// These GATT callbacks only log events. Nothing reads or writes characteristics or
				// discovers services here.
				final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {
					@Override
					public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
						clsUtils.Log_Evenement("this will get called anytime you perform a read or write characteristic operation");
					}

					@Override
					public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
						clsUtils.Log_Evenement("this will get called when a device connects or disconnects" + " Status[" + status + "] newState [" + newState + "]");
					}

					@Override
					public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
						clsUtils.Log_Evenement("this will get called after the client initiates a" + "            BluetoothGatt.discoverServices() call");
					}
				};

				// device scan callback for API 18
				final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
						clsUtils.Log_Evenement("Device: " + device.getName());

						try {
							// Connects to the first device the scan reports, without auto-connect,
							// using the GATT callback above.
							device.connectGatt(objGlobal.objMain, false, btleGattCallback);
						}
						catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}

						// Arrête le scan une fois la connexion demandée
						if (btAdapter != null) {
							// The scan stops after the first device found, so at most one
							// connection is requested per scan.
							btAdapter.stopLeScan(this);
						}

					}
				};

				// Prepares a Looper for this thread, like the other watcher threads, before the
				// manager is requested.
				Looper.prepare();
				BluetoothManager mBTManager = null;

				while (!objGlobal.bolShutdown) {
					try {
						// Démarre le scan une seule fois dès que le gestionnaire bluetooth est obtenu
						if (objGlobal.objMain != null && mBTManager == null) {
							// mBTManager becomes non-null on the first pass that has an activity,
							// so this block runs only once. If the adapter turns out to be null,
							// the scan is never retried.
							mBTManager = (BluetoothManager) objGlobal.objMain.getSystemService(Context.BLUETOOTH_SERVICE);
							btAdapter = mBTManager.getAdapter();
							if (btAdapter != null) {
								if (!btAdapter.isEnabled()) {
									// When Bluetooth is off, the system enable dialog is requested
									// with request code 1, and the scan is started at once without
									// waiting for the result.
									Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									objGlobal.objMain.startActivityForResult(enableBTIntent, 1);
								}
								clsUtils.Log_Evenement("Demarre un scan BLTE");
								btAdapter.startLeScan(scanCallback);
							}
						}
					}
					catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}

					try {
						// Pause le thread pour 10 secondes
						clsUtils.Sleep(10 * 1000);
					}
					catch (InterruptedException ex) {
						return;
					}
				}
			}
			catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}

	private static class Liste_Annonce_Generale_Thread extends Thread {
		/**
		 * Shows queued general announcements one at a time, in arrival order, checking every half
		 * second. Each one is reported as read when it is displayed.
		 */
		public void run() {
			while (!objGlobal.bolShutdown) {
				try {
					// Si la liste d'annonce contient des données alors on les affiche.
					HashMap hmItem_Annonce_Generale = queueAnnonce_Generale.peek();

					// An announcement is skipped without display or read report when display is
					// disabled and the current-activity TA screen is showing. It still leaves the
					// queue, so it is not shown later.
					if (hmItem_Annonce_Generale != null) {
						// Vérifie si ne doit pas être affiché si déjà sur l'écran de l'activité en cours
						if (objGlobal.objConfig.TA_MDT_Desactive_Affichage_Annonce_Generale == false || objGlobal.objMain.getContentView().getId() != R.layout.ta_activite_en_cours) {
							// The title, when present, is added in brackets after the fixed
							// heading, and the automatic close delay comes from the packet.
							long lngItem_ID = clsUtils.Recupere_Variable(hmItem_Annonce_Generale, clsEnum_Communication.eListe_Variable_General_CMD.ID, (long) 0);
							String strMessage = clsUtils.Recupere_Variable(hmItem_Annonce_Generale, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");
							String strTitre = clsUtils.Recupere_Variable(hmItem_Annonce_Generale, clsEnum_Communication.eListe_Variable_General_CMD.Titre, "");
							Long lngFermeture = clsUtils.Recupere_Variable(hmItem_Annonce_Generale, clsEnum_Communication.eListe_Variable_General_CMD.Fermeture_Automatique, (long) 0);

							// Puis Affiche le message
							clsUtils.Afficher_Annonce_Generale("Annonce générale" + (strTitre.isEmpty() ? "" : "   [" + strTitre + "]"), strMessage, lngFermeture);

							// Lu automatiquement
							objGlobal.g_objCommunication_Serveur.Envoi_Lecture_Annonce_Generale(lngItem_ID);
						}

						// The item is removed only after it has been handled, which keeps it
						// visible to the duplicate check in Arrivee_Liste_Annonce_Generale while
						// it is on screen.
						queueAnnonce_Generale.remove(hmItem_Annonce_Generale);
					}

				}
				catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}

				// A half-second pause between items, so at most two announcements are handled per
				// second. An interrupt ends the thread.
				try {
					// Pause le thread pour une demi-seconde
					clsUtils.Sleep(500);
				}
				catch (InterruptedException ex) {
					return;
				}
			}
		}
	}

}

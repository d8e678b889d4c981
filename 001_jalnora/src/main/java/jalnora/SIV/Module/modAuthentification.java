/*
 * Runs the vehicle login flow and the service screens reached from it, and applies the server's
 * authentication reply to the shared application state. Ouvre_Fenetre_Authentification shows the
 * login dialog and can start an auto-close countdown; a hidden numeric prompt, Ouvre_Fenetre_Code,
 * maps typed codes to actions such as configuration windows, updates, server and vehicle switches,
 * screenshot and training toggles. The two configuration windows write the vehicle number, and in
 * one case the server settings, to the "SIV_Vehicule" preferences and then drop the server link.
 * Authentification_OK copies the reply map into objGlobal.objConfig, starts the optional VAD,
 * SoftMeter and PTT modules, sets volume and brightness, shapes the menus for the interface design
 * and subscribes to server feeds; the Authentification_Echec methods close the wait dialog and
 * report the failure. The methods share the static m_objdialog and progressDlg fields and the
 * global objects in objGlobal.
 */
package jalnora.SIV.Module;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eFenetre_Ouverture;
import jalnora.SIV.Enum.clsEnum.eNavigation_Type_Itineraire;
import jalnora.SIV.Enum.clsEnum.eType_Alarme;
import jalnora.SIV.Enum.clsEnum.eType_Cartographie;
import jalnora.SIV.Enum.clsEnum.eType_Config_TA;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Enum.clsEnum.eType_Expression;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Enum.clsEnum.eType_Retire_Annulation_Dans_Sommaire;
import jalnora.SIV.Enum.clsEnum.eType_Routing;
import jalnora.SIV.Enum.clsEnum.eType_Sonnerie_Message;
import jalnora.SIV.Enum.clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut;
import jalnora.SIV.Enum.clsEnum.eType_Zonage_Principal;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsProgressDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Interface.iAuthentification;
import jalnora.SIV.PTT.clsPTT;
import jalnora.SIV.R;
import jalnora.SIV.Service.SIV_CameraService;
import jalnora.SIV.SoftMeter.clsSoftMeter;
import jalnora.SIV.VAD.clsVAD;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import net.osmand.plus.activities.OsmandIntents;

import static jalnora.SIV.objGlobal.g_objCommunication_Serveur;
import static jalnora.SIV.objGlobal.objConfig;
import static jalnora.SIV.objGlobal.objMain;

public class modAuthentification {

    /**
     * The single login dialog. Ouvre_Fenetre_Authentification replaces it on every call. The
     * countdown thread polls it to know when to stop, the code prompt uses it to show or hide the
     * vehicle-change button, and Authentification_OK dismisses it. Authentification_OK also uses
     * its showing state to decide whether the first-configuration work must run, so it must still
     * be showing when a successful reply arrives from the login screen.
     */
    public static clsDialog m_objdialog;
    /**
     * Wait dialog set by Affiche_Attente_Authentification while a login request is pending. Every
     * success and failure handler here dismisses it when it is non-null and showing, so any new
     * reply path must do the same or the spinner stays on screen.
     */
    public static ProgressDialog progressDlg;

    /**
     * Holds the countdown thread so that a later call can interrupt it before another countdown
     * starts. It is null when no countdown runs.
     */
    private static Thread m_objThread_Auto_Fermeture;  //Thread responsable de fermer automatiquement l'authentification apres x temps

    /**
     * Stops the countdown by interrupting it and then clears the reference. The interrupt makes
     * the thread's next Thread.sleep throw InterruptedException, which the run method catches
     * without pressing Cancel, so the thread ends quietly. The countdown thread also calls this on
     * itself once the dialog is no longer showing, and the same mechanism ends it on its next
     * sleep.
     */
    private static void Ferme_Thread_Auto_Fermerture() {
        if (m_objThread_Auto_Fermeture != null) {
            try {
                // Failures from interrupt are ignored so that the reference is still cleared
                // below.
                m_objThread_Auto_Fermeture.interrupt();
            } catch (Exception ex) {
            }
            // The reference is cleared so that a repeat call does nothing and a new countdown can
            // be stored.
            m_objThread_Auto_Fermeture = null;
        }
    }

    /**
     * Builds and shows the login dialog. The dialog cannot be cancelled by touch or by the back
     * key, so it closes only through its buttons, through the countdown, or when
     * Authentification_OK dismisses it. When bolAccesCode is false, a long press on the code image
     * and a release of the menu key both open the hidden code prompt, and the back key is
     * swallowed. When it is true, none of these listeners is attached. Any exception is logged and
     * the dialog may be left partly set up.
     */
    public static void Ouvre_Fenetre_Authentification(final Context context, Boolean bolAccesCode) {
        try {
            // An old dialog is dismissed first so that only one login dialog exists. After this
            // block m_objdialog is always null, so the creation block below always runs.
            if (m_objdialog != null) {
                m_objdialog.dismiss();
                m_objdialog = null;
            }
            if (m_objdialog == null) {
                m_objdialog = new clsDialog(objGlobal.objMain);
                m_objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog is made non-cancelable so that it cannot be closed by back or by an
                // outside touch. It must close through OK, Cancel, the countdown or a successful
                // login.
                m_objdialog.setCancelable(false);
                m_objdialog.setCanceledOnTouchOutside(false);
            }
            // The panic button is turned off while the login screen is up. Authentification_OK
            // turns it back on after a successful login.
            if (objGlobal.objIO != null) {
                objGlobal.objIO.setBouton_Panic(false);
            }
            // The device flags choose the size passed to clsDialog.setContentView. They are tested
            // in this order and the first flag that is set wins, so the order matters if more than
            // one flag is true. With no flag set, the layout is applied through
            // setContentView_Direct.
            if (objGlobal.Reduit_Popup_Extra_SGH_I717R) {
                m_objdialog.setContentView(R.layout.authentification, 1000, 700);
            } else if (objGlobal.Reduit_Popup_Extra_SM_N910W8) {
                m_objdialog.setContentView(R.layout.authentification, 2000, 1400);
            } else if (objGlobal.Reduit_Popup_TOMTOM) {
                m_objdialog.setContentView(R.layout.authentification, 500, 350);
            } else if (objGlobal.Reduit_Popup_General) {
                m_objdialog.setContentView(R.layout.authentification, 2000, 1400);
                //Popup normal
            } else {
                m_objdialog.setContentView_Direct(R.layout.authentification);
            }
            // Each view is looked up by id in the authentication layout. A missing id gives null
            // and the first listener call then throws, which the outer catch logs, leaving the
            // dialog without a working button.
            Button btnOK = m_objdialog.findViewById(R.id.btnAuthentification_OK);
            Button btnCancel = m_objdialog.findViewById(R.id.btnAuthentification_Cancel);
            Button btnChangementVehicule = m_objdialog.findViewById(R.id.btnAuthentification_Changement_Vehicule_Adapte);
            final TextView txtCode = m_objdialog.findViewById(R.id.txtCode_Authentification);
            ImageView imgCode = m_objdialog.findViewById(R.id.imgCode); //Image à cliquer pour afficher la fenêtre code

            //Gestion des listeners
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is handed to iAuthentification with the dialog. The countdown thread
                    // reaches this same handler through callOnClick when time runs out.
                    iAuthentification.btnAuthentification_Cancel(m_objdialog);
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty code nothing is submitted. Focus moves to the field and the
                    // soft keyboard is requested, which overrides the hidden soft-input state set
                    // by the focus listener below.
                    if (txtCode.getText().toString().isEmpty()) {
                        txtCode.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) objGlobal.objMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(txtCode, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        // A non-empty code is handed to iAuthentification, which owns the actual
                        // login request.
                        iAuthentification.btnAuthentification_OK(m_objdialog);
                        // On API 24 and 25 only, the main activity's content is reset to mainView
                        // after OK. No other API level does this.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N ||
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
                        }
                    }
                }
            });

            // Toggles an "A" suffix on the vehicle number, saves it, refreshes the title and drops
            // the server link. For example, "123" becomes "123A", and "123A" goes back to "123".
            // The removal uses replace, so every "A" in the number is removed, not only the last
            // one: "A12A" becomes "12".
            btnChangementVehicule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same preferences file and key ("no_vehicule") that the configuration windows
                    // and the code prompt read and write. Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences SIV_Vehicule_ = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);
                    if (objGlobal.objConfig.No_Vehicule.endsWith("A")) {
                        objGlobal.objConfig.No_Vehicule = objGlobal.objConfig.No_Vehicule.replace("A", "");
                    } else {
                        objGlobal.objConfig.No_Vehicule += "A";
                    }
                    SharedPreferences.Editor editor = SIV_Vehicule_.edit();
                    editor.putString("no_vehicule", objGlobal.objConfig.No_Vehicule);
                    // commit writes to disk synchronously, so the new number is stored before the
                    // title and the link are updated.
                    editor.commit();
                    ((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
                    // Only Deconnect is called, without Set_Info_Connexion, because the host and
                    // ports do not change here, only the vehicle number.
                    objGlobal.g_objCommunication_Serveur.Deconnect();

                    // The final false, false arguments are passed to clsUtils.Msgbox as-is; their
                    // effect is defined there.
                    clsUtils.Msgbox("Changement de véhicule pour le: " + objGlobal.objConfig.No_Vehicule, clsEnum.eType_Couleur_MessageBox.Vert, false, false);
                }
            });

            // When the code field gains focus, the soft keyboard state is set to hidden. The OK
            // handler above still asks for the keyboard explicitly when the field is empty.
            txtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        m_objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
            });
            if (!bolAccesCode) {
                imgCode.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Haptic feedback confirms the long press before the hidden code prompt
                        // opens.
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        Ouvre_Fenetre_Code();
                        // Returning true consumes the long press so no short click fires after it.
                        return true;
                    }
                });

                m_objdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //Keycode 82 et KeyEvent 1 correspond au bouton menu du android
                        //KeyEvent.ACTION_UP du clavier.
                        //Si l'utilisateur à la console appuie sur menu et ensuite enlève son doigt sur le menu
                        //La fenêtre code panic s'affiche
                        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                            Ouvre_Fenetre_Code();
                            //Le bouton retour est ignoré
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back is consumed by returning true, so the dialog stays open. Every
                            // other key falls through to false and keeps its normal handling.
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The countdown bar starts hidden and is shown only when auto-close is configured
            // below.
            m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture).setVisibility(View.INVISIBLE);
            // The dialog is shown before the countdown starts, because the thread treats a dialog
            // that is not showing as a signal to stop.
            m_objdialog.show();

            /*** Auto Fermeture ***/
            if (objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion > 0) {
                // Any earlier countdown is stopped first so that two threads cannot both press
                // Cancel on the same dialog.
                Ferme_Thread_Auto_Fermerture();
                ((ProgressBar) m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture)).setProgress(0);
                m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture).setVisibility(View.VISIBLE);
                // The stored thread wraps an anonymous Thread used only as its Runnable, so the
                // interrupt sent through m_objThread_Auto_Fermeture reaches the thread that
                // actually sleeps in this loop.
                m_objThread_Auto_Fermeture = new Thread(new Thread() {
                    @Override
                    public void run() {
                        try {
                            Date DateDebut = new Date();
                            // The bar is looked up once, in the dialog that exists when the thread
                            // starts. If m_objdialog is null at that moment, this throws and the
                            // general catch logs it.
                            ProgressBar progressBar_ = (ProgressBar) m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture);
                            // The loop runs until the whole seconds elapsed reach the configured
                            // minutes times 60. For example, a value of 2 gives a limit of 120
                            // seconds. toSeconds truncates, so 119.9 seconds still counts as 119
                            // and the loop continues.
                            while (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - DateDebut.getTime()) < objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion * 60) {
                                // While the dialog is showing, the bar is updated. Once it is
                                // dismissed or replaced by null, the thread interrupts itself, so
                                // the next sleep throws and the thread ends without pressing
                                // Cancel.
                                if (m_objdialog != null && m_objdialog.isShowing()) {
                                    // Percent equals elapsed whole seconds divided by the total
                                    // seconds, times 100. For example, with 2 minutes and 30
                                    // seconds elapsed, 30 / 120 * 100 = 25. The cast to double
                                    // avoids integer division, which would give 0 until the very
                                    // end.
                                    double pourcent = ((double) TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - DateDebut.getTime()) / (objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion * 60)) * 100;
                                    if (progressBar_ != null) {
                                        progressBar_.setProgress((int) pourcent);
                                    }
                                } else {
                                    Ferme_Thread_Auto_Fermerture();
                                }
                                // The loop polls every half second. Because elapsed time is
                                // truncated to whole seconds, the bar moves at most once per
                                // second.
                                Thread.sleep(500);
                            }
                            // When time runs out, Cancel is clicked on the UI thread, so the
                            // timeout follows exactly the same path as a user pressing Cancel.
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                public void run() {
                                    btnCancel.callOnClick();
                                }
                            });
                        } catch (InterruptedException ex) {
                            /*Interruption*/
                        } catch (Exception ex) {
                            // Any other failure, such as a null dialog or null bar, is logged and
                            // the countdown ends without pressing Cancel.
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    }
                });
                m_objThread_Auto_Fermeture.start();
            }
            // The first-configuration check runs only after the dialog is shown and the countdown
            // is set up. The check itself lives in modPrincipal.
            modPrincipal.Verifie_Si_Premiere_Configuration();

            // The vehicle-change button is shown only when the configuration flag is on. The code
            // prompt can flip the same flag and update the button while this dialog is open.
            btnChangementVehicule.setVisibility((objGlobal.objConfig.bolBouton_Changement_Vehicule_Adapte) ? View.VISIBLE : View.GONE);

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


	/**
	 * Opens a numeric password prompt whose OK handler compares the input with a series of codes
	 * and runs the first one that matches. Several codes are built from the current month and hour
	 * taken from objMain.Recupere_Datetime_Courant, so each of them is valid only during that
	 * hour. The month is 1 to 12 and the hour is 0 to 23, both without leading zeros, so the
	 * length of a code changes with the time. Fixed codes and the server-switch codes come later
	 * in the chain, so the order of the tests decides which action wins when an input could match
	 * more than one.
	 */
	public static void Ouvre_Fenetre_Code()
	{
		try
		{
			// The input type combines a number class with the password variation, so digits are
			// masked and the keyboard is numeric.
			clsPromptDialog objDialog = new clsPromptDialog(objMain, "Code", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, false)
			{
				@Override
				public boolean onOkClicked(String input)
				{
					// The date is read once, so every comparison below uses the same month and
					// hour even if the clock rolls over while they run.
					Calendar objDate = objMain.Recupere_Datetime_Courant();
					// Java evaluates this left to right: month plus 1 is added as integers first,
					// then the fixed digits and the hour are appended as text. For example, in
					// March at 14h the code is "3", then the fixed digits, then "14". A match
					// opens the full configuration window.
					if (input.equals(objDate.get(Calendar.MONTH) + 1 + "5099944" + objDate.get(Calendar.HOUR_OF_DAY)))
					{
						Ouvre_Fenetre_Configuration();
					}
					else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "2663448"))
					{
						Ouvre_Fenetre_Configuration_Vehicule_Seulement();
					}
					else if (input.startsWith((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "0099"))
					{
						//Mise a jour
						String strTemp1 = ((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "") + "0099";
						// The prefix is removed and the rest of the input is passed to
						// Demarre_Mise_a_Jour. For example, in March at 14h the input "31400995"
						// gives "5". replaceFirst treats the prefix as a regular expression, but
						// it contains only digits, so it matches literally.
						modMise_a_Jour.Demarre_Mise_a_Jour(input.toString().replaceFirst(strTemp1, ""));
					}
					else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "266344"))
					{
						// Opens the OsmAnd settings activity, whose class is given by
						// OsmandIntents.getSettingsActivity.
						Intent intPreference = new Intent(objMain, OsmandIntents.getSettingsActivity());
						objMain.startActivity(intPreference);
					}
					else if (input.equals(objDate.get(Calendar.MONTH) + 1 + "2278873" + objDate.get(Calendar.HOUR_OF_DAY)))
					{
						//Activer/Desactiver la capture d'ecran
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
						SharedPreferences.Editor editor = prefs.edit();
						if (prefs.getBoolean("Active_Capture_Ecran",
												   false) == false)
						{
							editor.putBoolean("Active_Capture_Ecran",
												 true);
							clsUtils.Msgbox("Capture d'écran activé, vous devez reloader l'application",
											   clsEnum.eType_Couleur_MessageBox.Vert);
						}
						else
						{
							editor.putBoolean("Active_Capture_Ecran",
												 false);
							clsUtils.Msgbox("Capture d'écran désactivé, vous devez reloader l'application",
											   clsEnum.eType_Couleur_MessageBox.Rouge);
						}
						// One commit saves whichever value was put in the branch above.
						editor.commit();
					}
					else if (input.equals("421571980"))
					{
						// A fixed code that does not depend on the date. It starts the update with
						// the argument "Urgence".
						modMise_a_Jour.Demarre_Mise_a_Jour("Urgence");
					}
					else
					{
						// The seven-digit server-switch code is tried only when the current server
						// name or host is in the listed set. A seven-digit input on any other
						// server falls through to the later tests and then to the final return
						// true. Inside, the input is scrambled: digit 3 selects the target server,
						// and the other digits, each moved by one, rebuild two vehicle numbers
						// that must match the stored one.
						if (input.length() == 7 && (objConfig.Serveur_Nom.startsWith("Compagnie Alpha") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Bravo") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Charlie") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Delta") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Echo") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Foxtrot") ||
														objConfig.Serveur_Host.contentEquals("serveur-f.example")))
						{
							//Changement de compagnie, code a 7 chiffres
							try
							{
								// Server and vehicle data are read from and written to the same
								// "SIV_Vehicule" file that the configuration windows use.
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								SharedPreferences.Editor editor;
								String strNo_Compagnie = "",
									   strTemp1 = "",
									   strTemp2 = "";

								// The fourth digit (index 3) is the selector used by the switch
								// below. Only the values 1 to 5 are handled; any other value
								// returns false.
								String strNo_Compagnie_Modifie = input.substring(3,
																					4);
								//Numero de vehicule
								if (clsUtils.est_Impair(input.substring(2,
																				  3)))
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   - 1) + "";
								}
								else
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(0,
																				  1)))
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(6,
																				  7)))
								{
									strTemp1 += (Integer.parseInt(input.substring(6,
																						 7))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(6,
																						 7))
														 + 1);
								}
								// strTemp2 is built the same way from the digits at indexes 1, 5
								// and 4. For "1234567" this is adj(2) + adj(6) + adj(5). It is the
								// second vehicle number used by the toggle at the end.
								if (clsUtils.est_Impair(input.substring(1,
																				  2)))
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   - 1) + "";
								}
								else
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(5,
																				  6)))
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(4,
																				  5)))
								{
									strTemp2 += (Integer.parseInt(input.substring(4,
																						 5))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(4,
																						 5))
														 + 1);
								}
								//Ajustement du numero de vehicule, enlever les zeros au debut
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp2.startsWith("0"))
								{
									strTemp2 = strTemp2.substring(1);
								}
								if (strTemp2.startsWith("0"))
								{
									strTemp2 = strTemp2.substring(1);
								}
								// The editor collects the server values, but they are saved only
								// by the commit after the vehicle check. Returning false before
								// that commit discards them.
								editor = prefs.edit();
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									// Cases 1 to 4 each toggle between a base server and one
									// target. If the stored name equals the target, the base
									// server is written; if it starts with the base name, the
									// target is written. Otherwise nothing is written and
									// strNo_Compagnie stays empty. Each case also sets strTemp2 to
									// strTemp1, so the vehicle number is kept as strTemp1 instead
									// of being flipped.
									case 1:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Bravo"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Bravo";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-b.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											strTemp2 = strTemp1;
										}
										break;
									// Same toggle as case 1, between the base server and a second
									// target with its own host and ports.
									case 2:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Charlie"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Charlie";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-c.example");
											editor.putString("Serveur_Port_1",
																"9898");
											editor.putString("Serveur_Port_2",
																"9899");
											strTemp2 = strTemp1;
										}
										break;
									// Same toggle as case 1, between the base server and a third
									// target.
									case 3:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Delta"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Delta";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-d.example");
											editor.putString("Serveur_Port_1",
																"8093");
											editor.putString("Serveur_Port_2",
																"8094");
											strTemp2 = strTemp1;
										}
										break;
									// Same toggle as case 1, between the base server and a fourth
									// target.
									case 4:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Echo"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Echo";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-e.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											strTemp2 = strTemp1;
										}
										break;
									// Case 5 toggles between two servers other than the base one
									// and does not set strTemp2 to strTemp1. This is the only case
									// where the vehicle number actually flips between the two
									// numbers decoded above.
									case 5:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Charlie"))
										{
											strNo_Compagnie = "Compagnie Foxtrot";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-f.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
										}
										else if (prefs.getString("Serveur_Nom",
																"").startsWith("Compagnie Foxtrot") ||
														prefs.getString("Serveur_Host",
																			   "").equals("serveur-f.example"))
										{
											strNo_Compagnie = "Compagnie Charlie";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-c.example");
											editor.putString("Serveur_Port_1",
																"9898");
											editor.putString("Serveur_Port_2",
																"9899");
										}
										break;
									default:
										// An unknown selector returns false before anything is
										// committed.
										return false;
								}
								// An empty name means no case matched the current server. Nothing
								// is committed and the method still returns true.
								if (!strNo_Compagnie.isEmpty())
								{
									clsUtils.Msgbox("Connexion pour la compagnie: " + strNo_Compagnie,
													   clsEnum.eType_Couleur_MessageBox.Vert,
													   false,
													   false);
									//Bascule entre les deux numeros de vehicule
									if (prefs.getString("no_vehicule",
															"").contentEquals(strTemp2) ||
													prefs.getString("no_vehicule",
																		   "").contentEquals("#" + strTemp2))
									{
										editor.putString("no_vehicule",
															strTemp1);
									}
									else if (prefs.getString("no_vehicule",
																 "").contentEquals(strTemp1) ||
													 prefs.getString("no_vehicule",
																			"").contentEquals("#" + strTemp1))
									{
										editor.putString("no_vehicule",
															strTemp2);
									}
									else
									{
										return false;
									}
									// The server and vehicle values are saved together, then read
									// back into objConfig so memory matches the file. Ports 3 and
									// 4 are not reloaded in this branch, so Set_Info_Connexion
									// receives their current in-memory values.
									editor.commit();
									objConfig.No_Vehicule = prefs.getString("no_vehicule",
																			   "");
									objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																			   "");
									objConfig.Serveur_Host = prefs.getString("Serveur_Host",
																				"");
									// "9991" and "9992" are the defaults used when the port keys
									// are missing, the same defaults the configuration window
									// uses.
									objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																				  "9991");
									objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																				  "9992");
									// The title shows the connection label followed by the new
									// vehicle number.
									TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
									txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
															+ " - " + objConfig.No_Vehicule);
									//Deconnection
									g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																					 objConfig.Serveur_Port_1,
																					 objConfig.Serveur_Port_2,
																					 objConfig.Serveur_Port_3,
																					 objConfig.Serveur_Port_4);
									// The new host and ports are handed to the communication
									// object first, then the current link is dropped.
									g_objCommunication_Serveur.Deconnect();
								}
								// Returned after a committed switch and also when no case matched
								// the current server.
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.length() == 9 && (objConfig.Serveur_Nom.contentEquals("Compagnie Golf")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Hotel")
																 || objConfig.Serveur_Nom.startsWith("Compagnie India")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Juliett")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Kilo")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Lima")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Mike")))
						{
							//Changement de compagnie, code a 9 chiffres
							try
							{
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								SharedPreferences.Editor editor;
								String strNo_Compagnie = "",
									   strTemp1 = "",
									   strTemp2 = "",
									   strTemp3 = "";
								// Digit index 4 selects the target server. The first switch
								// accepts 1 and 4 to 9, and the second handles 4 to 9.
								String strNo_Compagnie_Modifie = input.substring(4,
																					5);
								//Numero de vehicule
								if (clsUtils.est_Impair(input.substring(2,
																				  3)))
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   - 1) + "";
								}
								else
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(0,
																				  1)))
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(7,
																				  8)))
								{
									strTemp1 += (Integer.parseInt(input.substring(7,
																						 8))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(7,
																						 8))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(3,
																				  4)))
								{
									strTemp1 += (Integer.parseInt(input.substring(3,
																						 4))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(3,
																						 4))
														 + 1);
								}
								// strTemp2 takes the adjusted digits at indexes 1, 6 and 5.
								if (clsUtils.est_Impair(input.substring(1,
																				  2)))
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   - 1) + "";
								}
								else
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(6,
																				  7)))
								{
									strTemp2 += (Integer.parseInt(input.substring(6,
																						 7))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(6,
																						 7))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(5,
																				  6)))
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 + 1);
								}
								//Valide le code de compagnie (1 ou 4 a 9); les verifications ci-dessous n'ont aucun effet
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									case 1:
										if (!strTemp2.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 4:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 5:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 6:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 7:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 8:
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 9:
										break;
									default:
										return false;
								}
								//Ajustement du numero de vehicule, enlever les zeros au debut
								if (strTemp1.startsWith("0"))
								{
									strTemp3 = strTemp1.substring(1);
								}
								else
								{
									strTemp3 = strTemp1;
								}
								if (strTemp3.startsWith("0"))
								{
									strTemp3 = strTemp3.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								//Le numero de vehicule courant doit correspondre au code
								if (!prefs.getString("no_vehicule",
														 "").contentEquals(strTemp3) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp3) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals(strTemp1) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp1))
								{
									return false;
								}
								// Every case here assigns editor and a non-empty strNo_Compagnie
								// in both of its branches, and default returns. That is what keeps
								// editor definitely assigned for the code after the switch, so any
								// new case must assign it too or the code will not compile.
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									// Each case toggles between two servers: if the stored name
									// equals the first, the second is written; otherwise the first
									// is written. Unlike the seven-digit code, there is always a
									// write, so the server changes even when the current name is
									// neither of the two. Ports 3 and 4 are set to "0" on servers
									// that use only two ports.
									case 4:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Lima"))
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										else
										{
											strNo_Compagnie = "Compagnie Lima";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-l.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									// This case and cases 6 to 8 go to a server that uses four
									// ports, 9993 and 9994 included, or fall back to a two-port
									// server.
									case 5:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Mike";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-m.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 6:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Lima"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Lima";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-l.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 7:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Kilo"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Kilo";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-k.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 8:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									// The alternate server uses ports 9995 and 9996 instead of
									// 9991 and 9992.
									case 9:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Hotel";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-h.example");
											editor.putString("Serveur_Port_1",
																"9995");
											editor.putString("Serveur_Port_2",
																"9996");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									default:
										return false;
								}
								if (!strNo_Compagnie.isEmpty())
								{
									clsUtils.Msgbox("Connexion pour la compagnie: " + strNo_Compagnie,
													   clsEnum.eType_Couleur_MessageBox.Vert,
													   false,
													   false);
								}
								//Bascule entre les deux numeros de vehicule
								if (prefs.getString("no_vehicule",
														"").contentEquals(strTemp3) ||
												prefs.getString("no_vehicule",
																	   "").contentEquals("#" + strTemp3))
								{
									editor.putString("no_vehicule",
														strTemp1);
								}
								else if (prefs.getString("no_vehicule",
																"").contentEquals(strTemp1) ||
												 prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp1))
								{
									editor.putString("no_vehicule",
														strTemp3);
								}
								else
								{
									return false;
								}
								// Unlike the seven-digit branch, all four ports are reloaded, with
								// defaults "9991", "9992", "0" and "0" when keys are missing.
								editor.commit();
								objConfig.No_Vehicule = prefs.getString("no_vehicule",
																		   "");
								objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																		   "");
								objConfig.Serveur_Host = prefs.getString("Serveur_Host",
																			"");
								objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																			  "9991");
								objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																			  "9992");
								objConfig.Serveur_Port_3 = prefs.getString("Serveur_Port_3",
																			  "0");
								objConfig.Serveur_Port_4 = prefs.getString("Serveur_Port_4",
																			  "0");
								TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
								txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
														+ " - " + objConfig.No_Vehicule);
								//Deconnection
								g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																				 objConfig.Serveur_Port_1,
																				 objConfig.Serveur_Port_2,
																				 objConfig.Serveur_Port_3,
																				 objConfig.Serveur_Port_4);
								// The new connection info is set first, then the link is dropped.
								g_objCommunication_Serveur.Deconnect();
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals("2223774253"))
						{
							try
							{
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
								objConfig.bolBouton_Changement_Vehicule_Adapte = !objConfig.bolBouton_Changement_Vehicule_Adapte;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("Bouton_Changement_Vehicule_Adapte",
													 objConfig.bolBouton_Changement_Vehicule_Adapte);
								editor.commit();
								clsUtils.Msgbox("Bouton changement de véhicule " + (objConfig.bolBouton_Changement_Vehicule_Adapte ? "activé" :
																															"désactivé"),
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								View v1 = m_objdialog.findViewById(R.id.btnAuthentification_Changement_Vehicule_Adapte);
								v1.setVisibility(objConfig.bolBouton_Changement_Vehicule_Adapte ? View.VISIBLE : View.GONE);
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals("12345") && objConfig.Serveur_Nom.contains("Compagnie November"))
						{
							try
							{
								SharedPreferences.Editor editor;
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								editor = prefs.edit();
								// The test is on the stored name in "SIV_Vehicule", not on
								// objConfig, so the file decides which way the toggle goes.
								if (prefs.getString("Serveur_Nom",
														"").contains("Exo"))
								{
									//Retire le serveur Exo
									editor.putString("Serveur_Nom",
														"Compagnie November");
									editor.putString("Serveur_Port_1",
														"9991");
									editor.putString("Serveur_Port_2",
														"9992");
									editor.putString("Serveur_Port_3",
														"0");
									editor.putString("Serveur_Port_4",
														"0");
								}
								else
								{
									//Met le serveur Exo
									editor.putString("Serveur_Nom",
														"Compagnie November Exo");
									editor.putString("Serveur_Port_1",
														"9995");
									editor.putString("Serveur_Port_2",
														"9996");
									editor.putString("Serveur_Port_3",
														"0");
									editor.putString("Serveur_Port_4",
														"0");
									// Every "A" is removed from the vehicle number in memory and
									// in the file only when switching to the suffixed name. For
									// example, "123A" becomes "123".
									objConfig.No_Vehicule = objConfig.No_Vehicule.replace("A",
																								 "");
									editor.putString("no_vehicule",
														objConfig.No_Vehicule);
								}
								// After commit, objConfig is reloaded from the file. The host
								// field is not reloaded, so Set_Info_Connexion uses the current
								// in-memory host.
								editor.commit();
								objConfig.No_Vehicule = prefs.getString("no_vehicule",
																		   "");
								objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																		   "");
								objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																			  "9991");
								objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																			  "9992");
								objConfig.Serveur_Port_3 = prefs.getString("Serveur_Port_3",
																			  "0");
								objConfig.Serveur_Port_4 = prefs.getString("Serveur_Port_4",
																			  "0");
								TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
								txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
														+ " - " + objConfig.No_Vehicule);
								//Deconnection
								g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																				 objConfig.Serveur_Port_1,
																				 objConfig.Serveur_Port_2,
																				 objConfig.Serveur_Port_3,
																				 objConfig.Serveur_Port_4);
								g_objCommunication_Serveur.Deconnect();
								// The message shows the name read back from the file, so it
								// reflects what was actually saved.
								clsUtils.Msgbox("Connexion pour la compagnie: " + objConfig.Serveur_Nom,
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + "746852838782" + objDate.get(Calendar.HOUR_OF_DAY)))
						{
							//Change mode Formation
							SharedPreferences.Editor editor;
							// The training flag lives in the default preferences.
							// Set_Formation_Transport_Adapte catches its own errors, so the commit
							// below runs even if updating the screen fails.
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
							editor = prefs.edit();
							if (prefs.getBoolean("Active_Mode_Formation",
													false) == false)
							{
								editor.putBoolean("Active_Mode_Formation",
													 true);
								clsUtils.Msgbox("Mode formation activé",
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								// Shows the simulator controls and sets
								// objGlobal.bolSimulateur_Actif.
								Set_Formation_Transport_Adapte(true);
							}
							else
							{
								editor.putBoolean("Active_Mode_Formation",
													 false);
								clsUtils.Msgbox("Mode formation désactivé",
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								// Hides the simulator controls, clears the simulator flag and
								// cancels any scheduled simulator task.
								Set_Formation_Transport_Adapte(false);
							}
							editor.commit();
						}
					}
					// Reached by every code that did not return earlier, including inputs that
					// match nothing and branches whose exceptions were swallowed.
					return true;
				}

				// Cancel returns false and runs nothing; its meaning is defined by
				// clsPromptDialog.
				@Override
				public boolean onCancelClicked()
				{
					return false;
				}
			};
			objDialog.show();
		}
		catch (Exception err)
		{
			clsUtils.Log_Erreur(err.toString(),
								   clsUtils.print_StackTrace(err.getStackTrace()));
		}
	}
	
	/**
	 * Opens the full configuration window: vehicle number, server chosen by company code, SSL
	 * toggle, the option to disable sending the code hash, and certificate download or deletion.
	 * Nothing is applied until OK. OK saves a non-blank vehicle number, reloads every server field
	 * from the "SIV_Vehicule" preferences, hands them to the communication object and drops the
	 * link. The SSL and hash settings are saved right away, in the default preferences, when their
	 * controls are clicked.
	 */
	@SuppressWarnings("deprecation")
	public static void Ouvre_Fenetre_Configuration (){
		try {
			// Initialise les preferences de l'utilisateur
    		// permet de sauvegarder l'état du SIV
    		final SharedPreferences sharedPrefs = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);

    		clsDialog objdialog = new clsDialog( objGlobal.objMain );
    		// Retire la barre de titre
    		objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    		// The three reduced-popup flags use clsDialog.setContentView; all other devices use
    		// setContentView_Direct. The TomTom flag used by the login dialog is not tested here.
    		if(objGlobal.Reduit_Popup_Extra_SGH_I717R || objGlobal.Reduit_Popup_Extra_SM_N910W8 || objGlobal.Reduit_Popup_General) {
    			objdialog.setContentView(R.layout.menu_configuration);
    		}else{
    			objdialog.setContentView_Direct( R.layout.menu_configuration );
    		}
    		// fond transparent
            objdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    		final TextView txtServeur;
    		final CheckBox cbDesactive_Envoi_Code_Hash;
    		final ToggleButton tglSSL;
    		final Button btnCertificat;
    		final EditText txtVehicule=(EditText) objdialog.findViewById(R.id.txtVehicule);
    		final Button btnOK_id = (Button)objdialog.findViewById(R.id.btnOK);
    		Button btnCancel = (Button)objdialog.findViewById(R.id.btnCancel);
    		tglSSL = ((ToggleButton)objdialog.findViewById(R.id.tglSSL));
    		cbDesactive_Envoi_Code_Hash=(CheckBox) objdialog.findViewById(R.id.cbDesactive_Envoi_Code_Hash);
			btnCertificat = ((Button)objdialog.findViewById(R.id.cmdTelecharge_Certificat)); 
			txtServeur=(TextView)objdialog.findViewById(R.id.txtServeur);

			// affiche le numero de vehicule
			txtVehicule.setText(sharedPrefs.getString("no_vehicule", ""));
			
			// An empty stored server name shows a default label in place of a name.
			if(sharedPrefs.getString("Serveur_Nom", "").isEmpty()) {
				txtServeur.setText("Acme");
			}else{
				txtServeur.setText(sharedPrefs.getString("Serveur_Nom", ""));
			}
			
			// Bouton annuler menu config
        	btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Cancel only dismisses the window. A vehicle number typed but not confirmed
	            	// is dropped, but the SSL and hash choices were already saved by their own
	            	// listeners.
	            	objdialog.dismiss();
	            }
	        });
  
        	// cache le clavier lorsque le bouton OK prend le focus
        	btnOK_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			// When OK takes focus, the keyboard is hidden. The company-code prompt gives OK
    			// the focus for exactly this reason.
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (hasFocus) {
    					objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    				}
    			}
    		});

        	// Bouton OK menu config
    		btnOK_id.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	        		SharedPreferences.Editor editor = sharedPrefs.edit();
	        		
	        		// Si le numero de vehicule est non blanc, enregistre le new
	        		if (!txtVehicule.getText().toString().isEmpty()) {
		    			editor.putString("no_vehicule", txtVehicule.getText().toString());
		    			// A blank field writes nothing, so the stored number stays and is still
		    			// read back on the next line.
		    			editor.commit();
		    		}
	        		
	        		objGlobal.objConfig.No_Vehicule = sharedPrefs.getString("no_vehicule", "");
	        		((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
	                
	        		// The server fields are read from the file rather than from the label, so
	        		// whatever the company-code prompt saved to the same preferences takes effect
	        		// here. The defaults match the ones used by the code prompt.
	        		objGlobal.objConfig.Serveur_Nom= sharedPrefs.getString("Serveur_Nom", "");
	        		objGlobal.objConfig.Serveur_Host= sharedPrefs.getString("Serveur_Host", "");
	        		objGlobal.objConfig.Serveur_Port_1= sharedPrefs.getString("Serveur_Port_1", "9991");
	        		objGlobal.objConfig.Serveur_Port_2= sharedPrefs.getString("Serveur_Port_2", "9992");
	        		objGlobal.objConfig.Serveur_Port_3= sharedPrefs.getString("Serveur_Port_3", "0");
	        		objGlobal.objConfig.Serveur_Port_4= sharedPrefs.getString("Serveur_Port_4", "0");
	        		
	        		// met à jour les infos de connexion
	                objGlobal.g_objCommunication_Serveur.Set_Info_Connexion(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
	        		objGlobal.g_objCommunication_Serveur.Deconnect();
	        		
	        		objdialog.dismiss();
	            }
	        });
    		
        	// Choix du serveur par code compagnie
    		objdialog.findViewById(R.id.txtServeur).setOnClickListener(new View.OnClickListener() {
	        
    			public void onClick(View arg0) {
    				// Authentification par code compagnie
    				new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Entrez_le_code_du_serveur), "", 3, false) {
    	  				   public boolean onOkClicked(String input) {
    	  					// clsUtils.Verifie_Code_Compagnie receives the preferences and returns
    	  					// a success flag and a server name to display. The name is shown in
    	  					// blue on success and in red otherwise.
    	  					clsUtils.clsReturn_Verifie_Code_Compagnie objRet = clsUtils.Verifie_Code_Compagnie(input, sharedPrefs);
    	  					
    	  					if (objRet.bolRes) {
    	  						txtServeur.setTextColor(Color.BLUE);
    	  						txtServeur.setText(objRet.strNom_Serveur);	 
    	  					}else {
    	  						txtServeur.setTextColor(Color.RED);
    	  						txtServeur.setText(objRet.strNom_Serveur);	 
    	  					}
	                                           		    
    	  					// forcer le focus sur le bouton OK
    	  					btnOK_id.requestFocus();
    	  					// Returns true in both cases; the meaning of the return value is
    	  					// defined by clsPromptDialog.
    	  					return true; 
    	  				}

    	  				   public boolean onCancelClicked() {
    	  					return false; 
    	  				 } 
    	  			}.show();		
        		}
    		});
    		
 
    		// active et desactive le SSL. Si desactivé, rend actif le checkbox de hashage.
    		tglSSL.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick( final View v ){
	            	try {
	                    // Checked means SSL on: Serveur_Desactive_SSL is set to false, disabling
	                    // the hash is forced off, and its checkbox is cleared and disabled, so the
	                    // hash cannot be turned off while SSL is on. Unchecked turns SSL off and
	                    // only re-enables the checkbox, keeping its current state.
	                    if ( tglSSL.isChecked() ){
	                    	objGlobal.objConfig.Serveur_Desactive_SSL = false;
	                    	objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
	                    	objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
	                    		cbDesactive_Envoi_Code_Hash.setChecked(false);
	                    		cbDesactive_Envoi_Code_Hash.setEnabled(false);
	                    	}});
	                	}else {
	                		objGlobal.objConfig.Serveur_Desactive_SSL = true;
	                		
	                    	objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
        	                			cbDesactive_Envoi_Code_Hash.setEnabled(true);
	                    	}});
	                        
	                    }
	                	
	                    // Sauvegarde dans les preferences
                        SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
                        editor.putBoolean("Serveur_Desactive_SSL", objGlobal.objConfig.Serveur_Desactive_SSL );
                        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
                	    editor.commit();
	            	}catch (Exception ex) {
	            		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	            	}
	            }
    		});
 
    		// Affiche la coche si on a désactivé le hashage
    		if (objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash) cbDesactive_Envoi_Code_Hash.setChecked(true);
    		
    		// Active ou desactive le hashage si on clique sur le checkbox
    		cbDesactive_Envoi_Code_Hash.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick( final View v ){
	            	try {
	            		// Resultat vaut 1 si l'utilisateur confirme
	            	    clsUtils.ionClose IonClose = new clsUtils.ionClose() {
							@Override
							public void onClose(Integer Resultat) {
			            			if (Resultat == 1) {
							    		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = true;
							    	}else {
							    		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
							    		objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
				                    		cbDesactive_Envoi_Code_Hash.setChecked(false);
				                    	}});
							    	}
			            		
								// Sauvegarde dans les preferences
						        SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
						        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
							    editor.commit();
							}
						};
	            		
	                    // isChecked already holds the state after the click. Checking asks for
	                    // confirmation first; unchecking saves false right away.
	                    if ( cbDesactive_Envoi_Code_Hash.isChecked() ){
							clsUtils.Msgbox("Êtes-vous certain de vouloir désactiver le hachage du code?\r\nCeci pourrait provoquer des problèmes de sécurité.", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, IonClose);
	                	}else {
	                		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
	                		
		                	 // Sauvegarde dans les preferences
		                     SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
		                     editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
		                     editor.commit();
	                    }
	                	
	                   
	            	}catch (Exception ex) {
	            		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	            	}
	            }
			});

    		// Verifie si on peut activer le hashage
			cbDesactive_Envoi_Code_Hash.setEnabled(true);
    		
    		// With a certificate present, the SSL toggle is shown in its saved state and the
    		// button deletes the certificate. Without one, the toggle is hidden and the button
    		// downloads a certificate for the server shown in the label.
    		if (clsUtils.Got_Certificat_Jalnora()){
    			tglSSL.setVisibility(View.VISIBLE);
    			if (objGlobal.objConfig.Serveur_Desactive_SSL) {
    				tglSSL.setChecked(false);
    			}else {
    				tglSSL.setChecked(true);
    				cbDesactive_Envoi_Code_Hash.setEnabled(false);
    			}
    			
    			btnCertificat.setText("Effacer certificat SSL");
    			btnCertificat.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick( final View v ){
	    	            	clsUtils.Efface_Certificat_Jalnora();
	        				
	    	            	// After deleting, the link is dropped, and the window is closed and
	    	            	// rebuilt so it shows the no-certificate state with the download
	    	            	// button.
	    	            	objGlobal.g_objCommunication_Serveur.Deconnect();
	        				objdialog.dismiss();
	        				modAuthentification.Ouvre_Fenetre_Configuration();
    	            }
    			});
    		}else {
    			tglSSL.setVisibility(View.INVISIBLE);
    			
    			btnCertificat.setText("Télécharger certificat SSL");
    			btnCertificat.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick( final View v ){
    	            	// The download uses the label text, so a server picked through the
    	            	// company-code prompt but not yet confirmed with OK is the one used.
    	            	clsUtils.Demarre_Telechargement_Certificat(txtServeur.getText().toString(), objdialog);
    	            }
    	    	});
    		}
    		
    		objdialog.show();
    	}
		catch(Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    }
	}
	
	/* Ouvre la fenetre de config
    * Mais ne donne acces qu'au nom du vehicule
    */
   public static void Ouvre_Fenetre_Configuration_Vehicule_Seulement (){
		try {
			// Initialise les preferences de l'utilisateur utile pour sauvegarder le ID du vehicule
			SharedPreferences sharedPrefs = objGlobal.objMain.getSharedPreferences("SIV_Vehicule",0);
   	
			final Dialog objdialog = new Dialog(objGlobal.objMain);
			objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objdialog.setContentView(R.layout.menu_configuration_vehicule_seulement);
			
			Button btnCancel = (Button)objdialog.findViewById(R.id.btnCancel);
			final Button btnOK_id = (Button)objdialog.findViewById(R.id.btnOK);
    		final EditText txtVehicule = (EditText) objdialog.findViewById(R.id.txtVehicule);
    	
			// affiche le numero de vehicule
			txtVehicule.setText(sharedPrefs.getString("no_vehicule", ""));
			
			// Bouton annuler menu config
        	btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	objdialog.dismiss();
	            }
	        });
  
        	// cache le clavier lorsque le bouton OK prend le focus
        	btnOK_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (hasFocus) {
    					objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    				}
    			}
    		});
        	
        	
        	// Bouton OK menu config
    		btnOK_id.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	SharedPreferences.Editor editor = sharedPrefs.edit();
	        		
	            	// Si le numero de vehicule est non blanc, enregistre le new
	            	if (!txtVehicule.getText().toString().isEmpty()) {
	            		// A blank field leaves the stored number as it is; the number is still
	            		// read back below.
	            		editor.putString("no_vehicule", txtVehicule.getText().toString());
	            		editor.commit();
	            	}
	            	
	            	objGlobal.objConfig.No_Vehicule=sharedPrefs.getString("no_vehicule", "");
	            	((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
	            	
	            	// The server values come from objConfig, not from the file, so only the
	            	// vehicle number changes in this window.
	            	objGlobal.g_objCommunication_Serveur.Set_Info_Connexion(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
	        		objGlobal.g_objCommunication_Serveur.Deconnect();
	        		
	        		objdialog.dismiss();
	            }
	        });
		
			objdialog.show();
   	   	
		}
		catch(Exception e){
   		
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		    	  				      		
		}
	}

    /**
     * Handles a successful login. It reads every option from Message_Reponse_Authentification into
     * objGlobal and objConfig, with a default for each key, then configures the optional modules,
     * the device and the screens. The reads sit in two nested try blocks: a failure, such as a
     * wrong cast, logs the error and skips the remaining reads of that block, but
     * Change_Interface, the first-configuration decision, the subscriptions and the rest still
     * run. The first-configuration work runs only when the login dialog is still showing or
     * objGlobal.bolForce_Premiere_Configuration is set. Message_Reponse is not read here.
     */
    public static void Authentification_OK(HashMap Message_Reponse, HashMap Message_Reponse_Authentification)
    {

        // Defaults to the normal window. It is replaced by the server value only if the reads
        // reach that key without an exception.
        clsEnum.eFenetre_Ouverture enmFenetre_Ouverture = clsEnum.eFenetre_Ouverture.Normal;

        // These flags are set before anything else, so they hold even if a read below fails.
        objGlobal.bolPremiere_Connexion = false;
        objGlobal.bolDeja_Eu_Authentification = true;

        try {
            if (progressDlg != null) {
                if (progressDlg.isShowing())
                    progressDlg.dismiss();
            }

            // clsUtils.Recupere_Variable returns the value for the key or the given default. Each
            // cast assumes the stored type matches, because a mismatch throws ClassCastException
            // and ends this block.
            objGlobal.strTPS = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.No_TPS, "");
            objGlobal.strTVQ = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.No_TVQ, "");

            objGlobal.strPocket_Number = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Pocket_Number, "");
            objGlobal.strDate_Expiration_Carte_Chauffeur = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Date_Expiration_Carte_Chauffeur, "");

            // The current value is the default here, so a reply without this key keeps the
            // employee ID from an earlier login. The same applies to every read whose default is
            // the current field.
            objGlobal.lngEmploye_ID = (Long) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_ID, objGlobal.lngEmploye_ID);

            objGlobal.objConfig.Frequence_Rafraichir_GPS = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Frequence_Rafraichir_GPS, objGlobal.objConfig.Frequence_Rafraichir_GPS);
            objGlobal.strEntete_Coupon = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Entete_Coupon, "");

            // When the keys are missing, the tax rates default to 5.0 and 9.975 percent.
            objGlobal.Pourcent_TPS = (Float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Pourcent_TPS, 5.0F);
            objGlobal.Pourcent_TVQ = (Float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Pourcent_TVQ, 9.975F);

            objGlobal.objConfig.Type_Config_TA = (eType_Config_TA) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Config_TA, eType_Config_TA.Normal);
            objGlobal.objConfig.Type_Interface_Design = (eType_Interface_Design) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Interface_Design, eType_Interface_Design.Normal);

            /* ---------------- Options Véhicule -------------- */
            objGlobal.objConfig.Vehicule_Option_Imprimer_Recu = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Imprimer_Recu, true);
            objGlobal.objConfig.Vehicule_Option_Distribution_Vehicule = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Distribution_Vehicule, false);
            objGlobal.objConfig.Vehicule_Option_Appel_En_Attente = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Appel_En_Attente, false);
            objGlobal.objConfig.Vehicule_Option_Luminosite = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Luminosite, true);
            objGlobal.objConfig.Vehicule_Option_Recuperer_Tournee_Fournisseur = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Recuperer_Tournee_Fournisseur, true);
            objGlobal.objConfig.Vehicule_Option_Voir_Restriction_Employe = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Voir_Restriction_Employe, false);
            objGlobal.objConfig.Vehicule_Option_Favoris = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Favoris, false);
            objGlobal.objConfig.Vehicule_Option_Recherche_Adresse = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Recherche_Adresse, true);
            objGlobal.objConfig.Vehicule_Option_SEV_Limousine_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Limousine_Visible, false);
            objGlobal.objConfig.Vehicule_Option_SEV_Ouvre_Transaction_Fermeture_Appel = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Ouvre_Transaction_Fermeture_Appel, false);
            objGlobal.objConfig.Vehicule_Option_SEV_Papier_Seulement = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Papier_Seulement, false);
            objGlobal.objConfig.Vehicule_Option_SEV_Bouton_Dissocier_Mandataire = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Bouton_Dissocier_Mandataire, false);
            objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_Nom_Entreprise = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Defaut_Transaction_Nom_Entreprise, "");
            objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_TVQ_Entreprise = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Defaut_Transaction_TVQ_Entreprise, "");
            objGlobal.objConfig.Vehicule_Option_SEV_Entete_Transaction = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Entete_Transaction, "");
            objGlobal.objConfig.Vehicule_Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire, false);
            objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Code_ModePaiement = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Option_SEV_Defaut_Code_ModePaiement, "ARG");
            objGlobal.objConfig.Vehicule_Option_Configuration_Bouton_Panic = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Configuration_Bouton_Panic, false);
            objGlobal.objConfig.Vehicule_Option_Carte_Credit = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Carte_Credit, false);
            objGlobal.objConfig.Vehicule_Option_Options_Chaffeur = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Options_Chaffeur, false);
            objGlobal.objConfig.Vehicule_Option_EnDirection = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_EnDirection, false);
            objGlobal.objConfig.Active_EnDirection_Seulement_Si_ClientABord = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_EnDirection_Seulement_Si_ClientABord, false);
            objGlobal.objConfig.Vehicule_Option_TA_Direction_3D = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_TA_Direction_3D, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_SEV_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_SEV_Visible, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_VAD_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_VAD_Visible, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Appels_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Appels_Visible, true);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Medical_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Transport_Medical_Visible, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Adapte_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Transport_Adapte_Visible, true);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Collectif_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Transport_Collectif_Visible, true);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Options_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Options_Visible, true);
            objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Historique_Visible = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Menu_Historique_Visible, true);

            objGlobal.objConfig.Vehicule_Option_VAD_Demande_Transaction_Premiere_Connexion = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_VAD_Demande_Transaction_Premiere_Connexion, true);

            objGlobal.objConfig.Vehicule_Option_Cancelle_Appel = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Cancelle_Appel, false);
            objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone, false);
            objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle, false);
            objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client, false);
            objGlobal.objConfig.Vehicule_Option_Retire_Cancelle_Appel = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Retire_Cancelle_Appel, true);
            objGlobal.objConfig.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client, false);
            objGlobal.objConfig.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Arrive_Chez_Client, false);
            objGlobal.objConfig.Vehicule_Option_Bouton_Embarquement_Debarquement_Client = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Bouton_Embarquement_Debarquement_Client, false);
            objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Active_Compteur_Virtuel_Appel, false);
            objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel, false);
            // Reads the same key as Vehicule_Option_Options_Chaffeur above, so both fields receive
            // the same value.
            objGlobal.objConfig.Vehicule_Option_Options_Chauffeur = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Options_Chaffeur, false);
            objGlobal.objConfig.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente, false);
            objGlobal.objConfig.Vehicule_Option_Pause_Cafe = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Pause_Cafe, false);

            // Distance in metres used to detect arrival; it defaults to 150.
            objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive = (Integer) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive, 150);
            objGlobal.objConfig.Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement, false);

            objGlobal.objConfig.Bouton_Arrive_Chez_Client_Actif_Immediatement = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Bouton_Arrive_Chez_Client_Actif_Immediatement, false);
            objGlobal.objConfig.Vehicule_Option_Navigation_Type_Itineraire = (eNavigation_Type_Itineraire) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Navigation_Type_Itineraire, eNavigation_Type_Itineraire.Plus_Court);
            objGlobal.objConfig.Vehicule_Option_Navigation_Evite_Route_Payante = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Navigation_Evite_Route_Payante, false);

            objGlobal.objConfig.Active_Bouton_Argent_Avant_Client_A_Bord = (Boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bouton_Argent_Avant_Client_A_Bord, true);

            // The cast is to primitive double, so the stored value must be a Double; a null value
            // would throw when unboxed.
            objGlobal.objConfig.Delais_Bouton_Argent_Apres_Client_A_Bord = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Bouton_Argent_Apres_Client_A_Bord, 0d);
            objGlobal.objConfig.Type_Cartographie = (eType_Cartographie) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Cartographie, eType_Cartographie.GoogleMap);
            objGlobal.objConfig.Type_Routing = (eType_Routing) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Routing, eType_Routing.Vide);

            objGlobal.objConfig.Force_Ferme_Appel_Avec_Fermeture_Compteur = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Force_Ferme_Appel_Avec_Fermeture_Compteur, false);
            objGlobal.objConfig.Desactive_Ferme_Appel_Avec_Fermeture_Compteur = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Ferme_Appel_Avec_Fermeture_Compteur, false);

            objGlobal.objConfig.Desactive_Prix_Minimum_Taximetre_Dans_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Prix_Minimum_Taximetre_Dans_Appel, false);

            objGlobal.objConfig.Employe_Option_Zonage_Extra = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Zonage_Extra, false);
            objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule, false);

            // -1 means "leave the device setting unchanged". The volume and brightness steps
            // further down act only when the reply gave another value.
            int intLuminosite_Intensite = -1;
            int intLuminosite_Auto = -1;
            int intVolume_Son_General = -1;
            int intVolume_Son_Navigation = -1;
            int intVolume_Son_PTT = -1;

            intLuminosite_Intensite = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Luminosite_Intensite, -1);
            intLuminosite_Auto = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Luminosite_Auto, -1);
            intVolume_Son_General = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Volume_Son_General, -1);
            intVolume_Son_Navigation = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Volume_Son_Navigation, -1);
            // A PTT volume can carry an amplification level in its thousands digit; it is split
            // further down.
            intVolume_Son_PTT = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Volume_Son_PTT, -1);

            objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Volume_Son_Beep_Appel_En_Attente, -1);

            objGlobal.objConfig.Vehicule_Calendrier_Actif = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Calendrier_Actif, false);

            objGlobal.strChauffeur_Prenom = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Chauffeur_Prenom, "");
            objGlobal.strChauffeur_Nom = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Chauffeur_Nom, "");
            objGlobal.strChauffeur_Photo_URL = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Chauffeur_Photo_URL, "");

            objGlobal.strNumero_Plaque = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Numero_Plaque, "");
            objGlobal.strChauffeur_Numero_Permis_SAAQ = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Chauffeur_Numero_Permis_SAAQ, "");
            objGlobal.strVehicule_Numero_Accessoire_Gouvernemental = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Numero_Accessoire_Gouvernemental, "");

            objGlobal.objConfig.Type_Zonage_Principal = (eType_Zonage_Principal) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Zonage_Principal, eType_Zonage_Principal.Poste);

            objGlobal.objConfig.intDelais_Attente_Ferme_Appel = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Attente_Ferme_Appel, 0);
            objGlobal.objConfig.intDelais_Attente_Cancel_Appel = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Attente_Cancel_Appel, 0);
            objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Attente_Cancel_Appel_Maximum, 0);
            objGlobal.objConfig.intDelais_Attente_Appel_Telephonique = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Attente_Appel_Telephonique, 0);
            objGlobal.objConfig.intDelais_Attente_Appel_Telephonique_Minimum = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delais_Attente_Appel_Telephonique_Minimum, 0);

            objGlobal.objConfig.intDelai_Reprise_Appel_Automatique = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delai_Reprise_Appel_Automatique, 0);

            objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delai_Entre_Prise_Appel_En_Attente, objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente);
            objGlobal.objConfig.intDelai_Entre_Bouton_Embarquement_Debarquement = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Delai_Entre_Bouton_Embarquement_Debarquement, 0);

            objGlobal.objConfig.bolActive_Bouton_1047 = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bouton_1047, false);
            objGlobal.objConfig.bolActive_Bouton_1052 = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bouton_1052, false);
            objGlobal.objConfig.bolActive_Bouton_Pickup = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bouton_Pickup, false);

            objGlobal.objConfig.bolActive_Camera_Background = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Camera_Background, false);
            objGlobal.objConfig.intCamera_Background_Garder_En_Memoire_Semaine = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Camera_Background_Garder_En_Memoire_Semaine, 5);

            objGlobal.objConfig.bolActive_Option_Filtre_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Option_Filtre_Appel_Attente, false);

            // The number of minutes before the login dialog closes itself. It is used the next
            // time Ouvre_Fenetre_Authentification runs, and 0 turns the countdown off.
            objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Auto_Fermeture_Apres_Deconnexion, 0);
            objGlobal.objConfig.bolActive_Bouton_Coupon_Engagement_Qualite_STL = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bouton_Coupon_Engagement_Qualite_STL, false);

            objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Doit_Confirmer_Numero_Carte, false);
            objGlobal.objConfig.TA_MDT_Active_Annulation_Porte = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Annulation_Porte, false);
            objGlobal.objConfig.TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire, false);
            objGlobal.objConfig.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire = (eType_Retire_Annulation_Dans_Sommaire) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire, eType_Retire_Annulation_Dans_Sommaire.Non);
            objGlobal.objConfig.TA_MDT_Active_Saisie_Montant_Annulation_Tardive = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Saisie_Montant_Annulation_Tardive, false);
            objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut = (eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut, eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Avertissement);
            objGlobal.objConfig.TA_MDT_Active_Ajout_Usager_OnTheFly = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Ajout_Usager_OnTheFly, false);
            objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Delais_Bouton_Arrive, 1.5d);
            objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Delais_Bouton_Depart, 1.5d);
            objGlobal.objConfig.TA_MDT_Delais_Heure_Fin_de_Tournee_Rouge = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Delais_Heure_Fin_de_Tournee_Rouge, 600d);
            objGlobal.objConfig.TA_MDT_Delais_Auto_Retour_Garage = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Delais_Auto_Retour_Garage, 30d);

            objGlobal.objConfig.TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee, false);
            objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Voir_Nombre_Minute_Max_NoBlock, 0d);
            objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Embarquement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Plage_Horaire_Embarquement, false);
            objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Debarquement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Plage_Horaire_Debarquement, false);
            objGlobal.objConfig.TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire, false);
            objGlobal.objConfig.TA_MDT_Active_Voir_Info_Arret_Groupe = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Voir_Info_Arret_Groupe, true);

            objGlobal.objConfig.TA_MDT_Active_Reporter_Dans_Mode_Paiement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Reporter_Dans_Mode_Paiement, false);
            objGlobal.objConfig.TA_MDT_Desactive_Changement_Mode_Paiement_Accompagnateur_Obligatoire = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Changement_Mode_Paiement_Accompagnateur_Obligatoire, true);
            objGlobal.objConfig.TA_MDT_Desactive_Ajout_Accompagnateur = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Ajout_Accompagnateur, false);
            objGlobal.objConfig.TA_MDT_Desactive_Retrait_Accompagnateur = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Retrait_Accompagnateur, false);

            objGlobal.objConfig.TA_MDT_Active_Event_Pour_Fournisseur_Externe = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Event_Pour_Fournisseur_Externe, false);

            objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA, false);

            objGlobal.objConfig.TA_MDT_Active_Popup_Mode_Paiement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Mode_Paiement, false);
            objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Appareil = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Info_Client_Appareil, false);
            objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Deficience = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Info_Client_Deficience, false);
            objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Remarque = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Info_Client_Remarque, false);
            objGlobal.objConfig.TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre, false);
            objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement, false);
            objGlobal.objConfig.TA_MDT_Voir_Destination_Popup_Mode_Paiement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Voir_Destination_Popup_Mode_Paiement, false);
            // Defaults to 3 companions in the payment popup.
            objGlobal.objConfig.TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement, 3);

            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot, -1d);
            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement, false);
            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS, false);
            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement, false);
            objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS, 0);
            objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant, true);
            objGlobal.objConfig.TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge, false);
            objGlobal.objConfig.TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot, false);
            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement, false);
            objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR, false);
            objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant, false);
            objGlobal.objConfig.TA_MDT_Active_Compteur_Oublie = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Compteur_Oublie, false);
            objGlobal.objConfig.TA_MDT_Active_Arrive_Depot_Automatiquement = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Arrive_Depot_Automatiquement, false);
            objGlobal.objConfig.TA_MDT_Active_Logout_Au_Quitter = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Logout_Au_Quitter, false);

            objGlobal.objConfig.bolDesactive_Heure_Estimee_Arrivee_Navigation = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Heure_Estimee_Arrivee_Navigation, false);

            objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Nombre_Total_Activite, false);

            objGlobal.objConfig.TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee, false);
            objGlobal.objConfig.TA_MDT_Masquer_Destination_Dans_Liste_Journee = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Destination_Dans_Liste_Journee, false);
            objGlobal.objConfig.TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee, false);

            objGlobal.objConfig.TA_MDT_Active_Hors_Service_En_Debutant_Transport = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Hors_Service_En_Debutant_Transport, false);
            objGlobal.objConfig.TA_MDT_Active_Hors_Service_En_Terminant_Transport = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Hors_Service_En_Terminant_Transport, false);

            objGlobal.objConfig.TA_MDT_Auto_Deconnexion_Dans_Sommaire = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Auto_Deconnexion_Dans_Sommaire, 0);
            objGlobal.objConfig.TA_MDT_Termine_Tournee_Seulement_Au_Quitter = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Termine_Tournee_Seulement_Au_Quitter, false);
            objGlobal.objConfig.TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante, false);

            objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire, -1);
            // Defaults to 300 minutes.
            objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Minute_Heure_Tombe = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Permet_Modification_Nombre_Minute_Heure_Tombe, 300);

            objGlobal.objConfig.TA_MDT_Active_Bouton_Message_Journee_Travail_Dans_Historique = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Bouton_Message_Journee_Travail_Dans_Historique, false);
            objGlobal.objConfig.TA_MDT_Active_Bouton_Historique_Message = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Active_Bouton_Historique_Message, false);
            objGlobal.objConfig.TA_MDT_Desactive_Retire_HorsService = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Retire_HorsService, false);
            objGlobal.objConfig.TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix = (Double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix, 0d);

            objGlobal.objConfig.TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire, false);

            objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement, 0d);
            objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique, 0d);
            objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique, 0);
            objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart, -1d);

            objGlobal.objConfig.TA_MDT_Desactive_Affichage_Annonce_Generale = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Affichage_Annonce_Generale, false);

            // For this TA field the default is 1.05, while the TC field below defaults to 0.
            objGlobal.objConfig.TA_MDT_Retire_Redevance_Taximetre = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Retire_Redevance_Taximetre, 1.05d);
            objGlobal.objConfig.TC_MDT_Retire_Redevance_Taximetre = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TC_MDT_Retire_Redevance_Taximetre, 0d);

            objGlobal.objConfig.TA_MDT_Desactive_Ferme_Automatique_Acceptation_Appel_Lors_Obligatoire = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_MDT_Desactive_Ferme_Automatique_Acceptation_Appel_Lors_Obligatoire, false);

            objGlobal.objConfig.objCustom_Son_Alerte_Bleu = (eType_Alarme) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Custom_Son_Alerte_Bleu, eType_Alarme.Aucun);
            objGlobal.objConfig.objCustom_Son_Alerte_Rouge = (eType_Alarme) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Custom_Son_Alerte_Rouge, eType_Alarme.Aucun);

            objGlobal.objConfig.intTemps_Maximum_Activites_Zonage = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Temps_Maximum_Activites_Zonage, -1);

            objGlobal.objConfig.bolRotation_Carte = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Rotation_Carte, false);
            objGlobal.objConfig.bolBeep_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Beep_Appel_Attente, false);
            objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Beep_Appel_Attente_Seulement_Un_Beep, false);
            objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Beep_Appel_Attente_Desactive_Lors_Appel, false);
            objGlobal.objConfig.bolLoop_Sonnerie_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Loop_Sonnerie_Appel, objGlobal.objConfig.bolLoop_Sonnerie_Appel);
            // Read now, but applied only after all the vehicle options are set, so it overrides
            // the values the server sent.
            boolean bolActive_Fonction_Prototype = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Active_Fonction_Prototype, false);

            // Decides which screen opens during first configuration. Only Favoris is handled,
            // further down.
            enmFenetre_Ouverture = (eFenetre_Ouverture) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Fenetre_Ouverture, eFenetre_Ouverture.Normal);

            // A failure in this inner block is logged by its own catch. Fields already read stay
            // set, and the outer flow continues with Change_Interface.
            try {
                objGlobal.objConfig.Type_Expression = (eType_Expression) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Expression, eType_Expression.Normal);
                objGlobal.objConfig.Type_Sonnerie_Message = (eType_Sonnerie_Message) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Sonnerie_Message, eType_Sonnerie_Message.Normal);
                objGlobal.objConfig.Type_Sonnerie_Recoit_Appel = (eType_Alarme) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Type_Sonnerie_Recoit_Appel, eType_Alarme.Normal);

                objGlobal.objConfig.Desactive_Dome_Bleu = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Dome_Bleu, false);
                objGlobal.objConfig.Desactive_Dome_Rouge = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Dome_Rouge, false);

                objGlobal.objConfig.Desactive_Background_Prise_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Background_Prise_Appel_Attente, false);
                objGlobal.objConfig.Desactive_Prise_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Prise_Appel_Attente, false);
                objGlobal.objConfig.Desactive_Prise_Appel_Attente_Compteur_Allume = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Prise_Appel_Attente_Compteur_Allume, false);
                objGlobal.objConfig.Desactive_Prise_Appel_Attente_Pas_Accroche = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Prise_Appel_Attente_Pas_Accroche, false);
                objGlobal.objConfig.Desactive_Prise_Appel_Attente_Hors_Service = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Prise_Appel_Attente_Hors_Service, false);
                objGlobal.objConfig.Desactive_Voir_Distance_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Voir_Distance_Appel_Attente, false);

                objGlobal.objConfig.Desactive_Couleur_Differente_Prise_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Couleur_Differente_Prise_Appel, false);
                objGlobal.objConfig.Desactive_Vehicule_En_Debutant = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Vehicule_En_Debutant, false);
                objGlobal.objConfig.Affiche_Appel_ID_Dans_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Affiche_Appel_ID_Dans_Appel, false);
                objGlobal.objConfig.Desactive_Bluetooth = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Bluetooth, false);

                objGlobal.objConfig.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente, false);

                objGlobal.objConfig.Appel_Telephonique_Actif = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Appel_Telephonique_Actif, false);

                objGlobal.objConfig.bolActive_Cacher_Rang_Accrochage = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Cacher_Rang_Accrochage, false);

                objGlobal.objConfig.bolActive_Bloqueur_Ecran = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Bloqueur_Ecran, false);

                objGlobal.objConfig.bolActive_Recherche_Adresse_Osmand = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Recherche_Adresse_Osmand, false);
                objGlobal.objConfig.bolDirection_3D_Google_Ouvre_Avec_Latitude_Longitude = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Direction_3D_Google_Ouvre_Avec_Latitude_Longitude, false);

                objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Toutes_Options_Avec_Hors_Service, false);
                objGlobal.objConfig.Desactive_Toutes_Options_Avec_Sur_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Toutes_Options_Avec_Sur_Appel, false);
                objGlobal.objConfig.Desactive_Toutes_Options_Avec_Compteur_Allume = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Toutes_Options_Avec_Compteur_Allume, false);

                objGlobal.objConfig.Voir_Liste_Vehicule_Info_Zonage = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Voir_Liste_Vehicule_Info_Zonage, false);

                // The accuracy arrives as text and is parsed to float. The default is the current
                // value as text, so a missing key keeps it, and a non-numeric value throws
                // NumberFormatException into the inner catch.
                objGlobal.fltGPS_Max_Accuracy = Float.parseFloat((String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.GPS_Max_Accuracy, String.valueOf(objGlobal.fltGPS_Max_Accuracy)));
                // Kept in a local variable; it is compared with the current global flag further
                // down, after the other settings are applied.
                boolean bolGPS_Desactive_Network_Recu = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.GPS_Desactive_Network, false);

                objGlobal.objConfig.bolTA_Active_Argent_Percu = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_Active_Argent_Percu, false);

                objGlobal.objConfig.Desactive_Envoi_Statut_GPIO = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Desactive_Envoi_Statut_GPIO, false);
                boolean bolActive_Verification_GPIO = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Verification_GPIO, false);
                // The server's enable flag is stored inverted: enabled verification means
                // Ignore_Verification_GPIO is false.
                if (!bolActive_Verification_GPIO)
                    objGlobal.objConfig.Ignore_Verification_GPIO = true;
                else
                    objGlobal.objConfig.Ignore_Verification_GPIO = false;

                objGlobal.objConfig.Ignore_Verification_GPIO_Ecran_TA = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Ignore_Verification_GPIO_Ecran_TA, false);

                objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Verification = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Detection_Non_Mouvement_Nombre_Minute_Verification, -1d);
                objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Popup = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Detection_Non_Mouvement_Nombre_Minute_Popup, -1d);
                objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Metre = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Detection_Non_Mouvement_Nombre_Metre, 100);

                objGlobal.strChauffeur_External_Email = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.External_Email, "");
                objGlobal.strChauffeur_External_Token = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.External_Token, "");

                objGlobal.objConfig.PTT_URL = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.PTT_URL, "");

                // Read as int and stored in a field; -1 when missing. The PTT channel name below
                // uses it.
                objGlobal.lngUnique_Compagnie_ID = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Unique_Compagnie_ID, -1);

                objGlobal.objConfig.Active_Compteur_Virtuel_Appel = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Compteur_Virtuel_Appel, objGlobal.objConfig.Active_Compteur_Virtuel_Appel);
                objGlobal.objConfig.Compteur_Cout_Depart = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Compteur_Cout_Depart, objGlobal.objConfig.Compteur_Cout_Depart);
                objGlobal.objConfig.Compteur_Cout_KM = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Compteur_Cout_KM, objGlobal.objConfig.Compteur_Cout_KM);
                objGlobal.objConfig.Compteur_Cout_Attente = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Compteur_Cout_Attente, objGlobal.objConfig.Compteur_Cout_Attente);
                objGlobal.objConfig.Compteur_Redevance = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Compteur_Redevance, objGlobal.objConfig.Compteur_Redevance);

                objGlobal.objConfig.TA_Cout_Voyage_Total_Blanc = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_Cout_Voyage_Total_Blanc, objGlobal.objConfig.TA_Cout_Voyage_Total_Blanc);
                objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc = (double) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_Cout_Voyage_Client_Blanc, objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc);

                objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.CompteurVirtuel_Maximum_Vitesse_Pour_Attente, objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente);
                objGlobal.objConfig.TA_Compteur_Cout_Minimum = (float) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.TA_Compteur_Cout_Minimum, objGlobal.objConfig.TA_Compteur_Cout_Minimum);

                objGlobal.objConfig.Active_Repondre_Message = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Active_Repondre_Message, objGlobal.objConfig.Active_Repondre_Message);

                objGlobal.objConfig.Memo_Delai_Actuel_Seconde = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Memo_Delai_Actuel_Seconde, objGlobal.objConfig.Memo_Delai_Actuel_Seconde);

                objGlobal.objConfig.Bloqueur_Delai = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Bloqueur_Delai, objGlobal.objConfig.Bloqueur_Delai);
                objGlobal.objConfig.Bloqueur_Distance = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Bloqueur_Distance, objGlobal.objConfig.Bloqueur_Distance);
                objGlobal.objConfig.Bloqueur_Vitesse = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Bloqueur_Vitesse, objGlobal.objConfig.Bloqueur_Vitesse);

                objGlobal.objConfig.intRecentrage_Automatique_Secondes = (int) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Recentrage_Automatique_Secondes, objGlobal.objConfig.intRecentrage_Automatique_Secondes);

                objGlobal.objConfig.Active_SoftMeter = (boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Vehicule_Option_Active_SoftMeter, false);

                // The comma-separated list is merged into objGlobal.lstPrinter_Array: new names
                // are appended, and duplicates and empty pieces are skipped. For example, "P1,,P2"
                // adds "P1" and "P2". The list is never cleared here, so names from earlier logins
                // stay.
                String strPrinter_List = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Liste_Printer, "");
                for (String strPrinter_Name : strPrinter_List.split(",")) {

                    if (!objGlobal.lstPrinter_Array.contains(strPrinter_Name)) {
                        if (!strPrinter_Name.equals("")) {
                            objGlobal.lstPrinter_Array.add(strPrinter_Name);
                        }
                    }
                }
                // The merged list is handed to the Bluetooth printer library after every login.
                BluetoothPrintersConnections.setPrinter_List(objGlobal.lstPrinter_Array);

                String Navigation_Google_APIKey = (String) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Navigation_Google_APIKey, "");
                // The key string is given to Fill_Keys as-is; how it is split is up to that
                // object.
                objGlobal.objConfig.objNavigation_Google_APIKey.Fill_Keys(Navigation_Google_APIKey);

                // The employee option only enables or disables the SEV menu button. Whether it is
                // visible is set later from Vehicule_Option_Bouton_SEV_Visible.
                if (((boolean) clsUtils.Recupere_Variable(Message_Reponse_Authentification, clsEnum_Communication.eListe_Variable_Authentification.Employe_Option_Active_SEV, false)))
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setEnabled(true);
                else
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setEnabled(false);

                // The VAD module is created only once, when none exists and its button option is
                // on. Later logins do not rebuild it or remove it, even if the option changes.
                if (objGlobal.objVAD == null && objGlobal.objConfig.Vehicule_Option_Bouton_VAD_Visible) {
                    objGlobal.objVAD = new clsVAD(objGlobal.objMain, objGlobal.bolDesactive_Barre_Bas_Samsung, false, new clsVAD.EventListener() {
                        @Override
                        public void Log_Event(String Event, boolean ToServer) {
                            clsUtils.Log_Evenement("VAD: " + Event, ToServer);
                        }

                        @Override
                        public void Log_Error(String Erreur, String Stack, boolean ToServer) {
                            clsUtils.Log_Erreur(Erreur, Stack, 0, ToServer);
                        }

                        @Override
                        public void MessageToShow(String Message) {
                            clsUtils.Msgbox(Message, eType_Couleur_MessageBox.Rouge, false, null, null);
                        }

                        @Override
                        public void TextToPrint(String ToPrint) {
                            modImprimante.Imprime_Texte(ToPrint);
                        }

                        @Override
                        public void SendVADInformation(String Permis, String Tarif, String NumAutorisation, String Icone, Boolean C, Boolean R, Boolean H, Boolean I, Boolean M, Boolean BC, Boolean FO, Boolean F, Boolean OO, Boolean AOO, Boolean VC, Boolean AR, Boolean DI, Boolean DP, String MontantTA, String MontantAutre, String NombreTransaction) {
                            // The authorisation number is stored globally before being sent, so
                            // later VAD prompts here use the latest value.
                            objGlobal.strVehicule_Numero_Accessoire_Gouvernemental = NumAutorisation;
                            objGlobal.g_objCommunication_Serveur.Envoi_VAD(Permis, Tarif, NumAutorisation, Icone, C, R, H, I, M, BC, FO, F, OO, AOO, VC, AR, DI, DP, MontantTA, MontantAutre, NombreTransaction);
                        }
                    });
                }

                // Like VAD, the SoftMeter is created once. The fare parameters are passed only at
                // creation, so values changed by a later login do not reach an existing meter.
                // Spaces in the server name become underscores; for example, "A B" gives "A_B".
                if (objGlobal.objSoftMeter == null && objGlobal.objConfig.Active_SoftMeter) {
                    objGlobal.objSoftMeter = new clsSoftMeter(objGlobal.objMain, objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), objGlobal.Titlebar_Height, objGlobal.objConfig.Serveur_Nom.replace(" ", "_"),
                            objGlobal.objConfig.Compteur_Cout_Depart, objGlobal.objConfig.Compteur_Cout_KM, objGlobal.objConfig.Compteur_Cout_Attente, objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente, false,
                            new clsSoftMeter.EventListener() {
                                @Override
                                public void Log_Event(String Event, boolean ToServer) {
                                    clsUtils.Log_Evenement("SoftMeter: " + Event, ToServer);
                                }

                                @Override
                                public void Log_Error(String Erreur, String Stack, boolean ToServer) {
                                    clsUtils.Log_Erreur(Erreur, Stack, 0, ToServer);
                                }

                                @Override
                                public void OnStatusChange(clsSoftMeter.eType_SoftMeter_Status Status) {
                                    clsUtils.Log_Evenement("OnStatusChange SoftMeter: " + Status.name());

                                    boolean bolBackground_Meter;
                                    bolBackground_Meter = false;

                                    // On, Pause and NoTime count as an active meter; Off and any
                                    // other status leave it inactive. The result drives both the
                                    // GPIO event and the icon colour.
                                    switch (Status)
                                    {
                                        case On:
                                            bolBackground_Meter = true;
                                            break;
                                        case Off:
                                            bolBackground_Meter = false;
                                            break;
                                        case Pause:
                                            bolBackground_Meter = true;
                                            break;
                                        case NoTime:
                                            bolBackground_Meter = true;
                                            break;
                                        default:
                                            break;
                                    }

                                    // {GPIO - Gestion Evenement
                                    clsEvent.GPIO_Event_Compteur(bolBackground_Meter);
                                    // }GPIO - Gestion Evenement

                                    if (bolBackground_Meter) {
                                        clsUtils.Change_Background_Delegate((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnSoftMeter"), R.drawable.icone_meter_green);
                                    } else {
                                        clsUtils.Change_Background_Delegate((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnSoftMeter"), R.drawable.icone_meter_gray);
                                    }

                                }

                                @Override
                                public void SendMeterInformation(String pstrMeterName, double pdblAmount, double pdblKms, double pdblMinutes, int pintIsPrincipal, int pintIsOnPause, String pstrTraceGPS) {
                                    // Each meter report is sent on a new thread, so the network
                                    // call does not run on the thread that calls the listener.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            objGlobal.g_objCommunication_Serveur.Envoi_Info_Taximetre_Virtuel(-1, pstrMeterName, -1, pdblAmount, pdblKms, pdblMinutes, pintIsPrincipal, pintIsOnPause, pstrTraceGPS);
                                        }
                                    };
                                    thread.start();
                                }
                            });

                    // The status-bar icon is found by its tag "btnSoftMeter" and added only if it
                    // is missing, so repeated logins do not duplicate it. It is inserted at index
                    // 1 of the bar.
                    if (objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnSoftMeter") == null) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LinearLayout btnSoftMeter = new LinearLayout(objGlobal.objMain);
                                    btnSoftMeter.setBackgroundResource(R.drawable.icone_meter_gray);
                                    btnSoftMeter.setTag("btnSoftMeter");
                                    btnSoftMeter.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                if (objGlobal.objSoftMeter != null)
                                                    objGlobal.objSoftMeter.Show(-1, -1);
                                            } catch (Exception ex) {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                        }
                                    });

                                    ((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar)).addView(btnSoftMeter, 1);
                                    ((LinearLayout.LayoutParams) btnSoftMeter.getLayoutParams()).gravity = Gravity.CENTER;
                                    ((LinearLayout.LayoutParams) btnSoftMeter.getLayoutParams()).leftMargin = 20;
                                    ((LinearLayout.LayoutParams) btnSoftMeter.getLayoutParams()).width = clsUtils.ScaleWidth(objGlobal.objMain.findViewById(R.id.imgdome).getWidth() * 70 / 70);
                                    ((LinearLayout.LayoutParams) btnSoftMeter.getLayoutParams()).height = clsUtils.ScaleHeight((objGlobal.objMain.findViewById(R.id.imgdome).getHeight() * 45) / 40);
                                } catch (Exception ex) {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                    }
                }

                // PTT is handled only on API 19 and above, in three cases: create and connect when
                // a URL is set and no client exists, reconnect when the URL changed, and
                // disconnect and drop the client when the URL is empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!objGlobal.objConfig.PTT_URL.isEmpty() && objGlobal.objPTT == null) {
                        // The channel name combines the literal prefix, the company ID and the
                        // vehicle number. For example, ID 12 and vehicle 305 give
                        // "$orgs_12_short_name - 305".
                        final String strNom_PTT = "$orgs_" + objGlobal.lngUnique_Compagnie_ID + "_short_name - " + objGlobal.objConfig.No_Vehicule;
                        objGlobal.objPTT = new clsPTT(objGlobal.objMain, objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), strNom_PTT, objGlobal.strChauffeur_External_Email, objGlobal.strChauffeur_External_Token,
                                objGlobal.lngUnique_Compagnie_ID, objGlobal.objConfig.bolPTT_Mode_Switch, objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo, objGlobal.objConfig.intPTT_AudioStream, objGlobal.objConfig.intPTT_AudioManager_Mode,
                                new clsPTT.EventListener() {
                                    @Override
                                    public void Log_Event(String Event, boolean ToServer) {
                                        clsUtils.Log_Evenement("PTT: " + Event, ToServer);
                                    }

                                    @Override
                                    public void Log_Error(String Erreur, String Stack, boolean ToServer) {
                                        clsUtils.Log_Erreur(Erreur, Stack, 0, ToServer);
                                    }

                                    @Override
                                    public void OnStateChange(String State) {
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Button Logo_PTT = ((Button) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnPTT"));
                                                    // The PTT icon may not exist yet, because it is
                                                    // added in a separate UI post; state changes that
                                                    // arrive before it exists are ignored.
                                                    if (Logo_PTT == null) return;

                                                    // Request and canTalk show grey, Talking green,
                                                    // Remote_Talking mauve and Requested pink. Any other
                                                    // state leaves the icon unchanged.
                                                    switch (State) {
                                                        case "Request":
                                                        case "canTalk":
                                                            Logo_PTT.setBackgroundResource(R.drawable.icone_mic_gris);
                                                            break;
                                                        case "Talking":
                                                            Logo_PTT.setBackgroundResource(R.drawable.icone_mic_vert);
                                                            break;
                                                        case "Remote_Talking":
                                                            Logo_PTT.setBackgroundResource(R.drawable.icone_mic_mauve);
                                                            break;
                                                        case "Requested":
                                                            Logo_PTT.setBackgroundResource(R.drawable.icone_mic_rose);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception ex) {
                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                }
                                            }
                                        });
                                    }
                                });

                        objGlobal.objPTT.setMessageListener(new clsPTT.MessageListener() {
                            @Override
                            public void Question(String Message, final clsPTT.QuestionAnswerListener QuestionListener) {
                                clsUtils.ionClose ion = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer button) {
                                        // Button 1 in the message box answers yes; any other
                                        // button answers no. The listener may be null, in which
                                        // case nothing is answered.
                                        if (QuestionListener != null) {
                                            if (button == 1) {
                                                QuestionListener.Answer(true);
                                            } else
                                                QuestionListener.Answer(false);
                                        }
                                    }
                                };
                                clsUtils.Msgbox(Message, eType_Couleur_MessageBox.Gris, true, null, ion);
                            }

                            @Override
                            public void Message(String Message) {
                                clsUtils.Msgbox(Message, eType_Couleur_MessageBox.Gris, true, null, null);
                            }
                        });
                        // The client connects right after its listeners are attached, so no early
                        // state or message is missed.
                        objGlobal.objPTT.Connect(objGlobal.objConfig.PTT_URL);

                        // The PTT button is added once, found by its tag. Adding it also makes the
                        // status bar taller by ScaleHeight(30), which happens only when the button
                        // is created.
                        if (objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnPTT") == null) {
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Button btnPTT = new Button(objGlobal.objMain);

                                        int intHauteur_Original = objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).getLayoutParams().height;
                                        objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).getLayoutParams().height = intHauteur_Original + clsUtils.ScaleHeight(30);

                                        ((LinearLayout.LayoutParams) objGlobal.objMain.findViewById(R.id.imgdome).getLayoutParams()).gravity = Gravity.CENTER;

                                        btnPTT.setBackgroundResource(R.drawable.icone_mic_gris);
                                        btnPTT.setWidth(clsUtils.ScaleWidth(objGlobal.objMain.findViewById(R.id.imgdome).getWidth() * 70 / 70));
                                        btnPTT.setHeight(clsUtils.ScaleHeight((objGlobal.objMain.findViewById(R.id.imgdome).getHeight() * 45) / 40));

                                        btnPTT.setTag("btnPTT");
                                        btnPTT.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    if (objGlobal.objPTT != null) objGlobal.objPTT.Show(-1, -1);
                                                } catch (Exception ex) {
                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                }
                                            }
                                        });

                                        ((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar)).addView(btnPTT, 1);
                                        ((LinearLayout.LayoutParams) btnPTT.getLayoutParams()).gravity = Gravity.CENTER;
                                        ((LinearLayout.LayoutParams) btnPTT.getLayoutParams()).leftMargin = 10;
                                    } catch (Exception ex) {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }
                                }
                            });
                        }
                    } else if (objGlobal.objPTT != null && !objGlobal.objConfig.PTT_URL.isEmpty() && !objGlobal.objConfig.PTT_URL.equals(objGlobal.objPTT.getURL())) {
                        // A changed URL reconnects the existing client instead of building a new
                        // one, so its listeners and status-bar button stay.
                        objGlobal.objPTT.Connect(objGlobal.objConfig.PTT_URL);
                    } else if (objGlobal.objConfig.PTT_URL.isEmpty() && objGlobal.objPTT != null) {
                        objGlobal.objPTT.Disconnect();
                        objGlobal.objPTT = null;
                    }
                }

                /* ---------------- Configuration des volumes -------------- */
                if (intVolume_Son_General != -1) {
                    try {
                        AudioManager audioManager = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, intVolume_Son_General, 0);
                    } catch (Exception ex) {
                    }
                }

                if (intVolume_Son_Navigation != -1) {
                    int intMin_Volume_Guidance = 0;

                    try {
                        AudioManager audioManager = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);
                        // The navigation volume is set on the audio stream chosen in the OsmAnd
                        // guidance settings. That stream's minimum volume is read only on API 28
                        // and above, where AudioManager.getStreamMinVolume exists; otherwise the
                        // minimum stays 0.
                        audioManager.setStreamVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get(), intVolume_Son_Navigation, 0);

                        if (android.os.Build.VERSION.SDK_INT >= 28) {
                            intMin_Volume_Guidance = audioManager.getStreamMinVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get());
                        }
                    } catch (Exception ex) {
                    }

                    try {

                        // Voice guidance stays on only when the volume is non-zero and above the
                        // stream minimum. The French or English voice is chosen from the locale
                        // language. For example, with a minimum of 1, a volume of 1 turns the
                        // voice off by setting the provider to null.
                        if(intVolume_Son_Navigation!=0 && intVolume_Son_Navigation > intMin_Volume_Guidance) objGlobal.objApp.getSettings().VOICE_PROVIDER.set(objGlobal.objMain.getResources().getConfiguration().locale.getLanguage().startsWith("fr") ? "fr-tts" : "en-tts");
                        else objGlobal.objApp.getSettings().VOICE_PROVIDER.set(null);

                    } catch (Exception ex) {
                    }
                }

                if (intVolume_Son_PTT != -1) {
                    try {
                        AudioManager audioManager = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);

                        // Les milliers du volume PTT indiquent le niveau d'amplification
                        int intPTT_Boost = 0;
                        // For example, 2007 gives a boost of 2 and a volume of 7, while 999 gives
                        // no boost and a volume of 999.
                        if (intVolume_Son_PTT >= 1000) {
                            intPTT_Boost = intVolume_Son_PTT / 1000;
                            intVolume_Son_PTT -= (intPTT_Boost * 1000);
                        }

                        // The split volume goes to the PTT client if one exists, and in every case
                        // to STREAM_VOICE_CALL; the boost is stored in the configuration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && objGlobal.objPTT != null) {
                            objGlobal.objPTT.setVolume(intVolume_Son_PTT);
                        }
                        objGlobal.objConfig.setEmploye_Option_Volume_Son_PTT_Boost(intPTT_Boost);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, intVolume_Son_PTT, 0);
                    } catch (Exception ex) {
                    }
                }

                // The brightness mode and level are written through objMain.Android_Write_Setting.
                // Errors are ignored, so the app continues without permission to change system
                // settings.
                if (intLuminosite_Auto != -1)
                    try {
                        objGlobal.objMain.Android_Write_Setting(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, intLuminosite_Auto, false);
                    } catch (Exception ex) {
                    }

                if (intLuminosite_Intensite != -1)
                    try {
                        // The window attributes are read before the level is written and set back
                        // unchanged afterwards.
                        WindowManager.LayoutParams params = objGlobal.objMain.getWindow().getAttributes();
                        objGlobal.objMain.Android_Write_Setting(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, intLuminosite_Intensite, false);
                        objGlobal.objMain.getWindow().setAttributes(params);
                    } catch (Exception ex) {
                    }

                // Map rotation is turned on or off in the OsmAnd settings from the employee
                // option.
                if (objGlobal.objConfig.bolRotation_Carte) objGlobal.objApp.getSettings().ROTATE_MAP.set(1);
                else objGlobal.objApp.getSettings().ROTATE_MAP.set(0);

                // The STM design shows the map recentre control, on the UI thread.
                if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objGlobal.objMain.getMapLayers().getMapControlsLayer().afficheRecentrage();
                        }
                    });
                }

                /* ---------------- Options Véhicule plugins -------------- */
                if (bolActive_Fonction_Prototype) {

                    // Prototype mode turns these options on and keeps the waiting-call beep,
                    // overriding what the server sent above.
                    objGlobal.objConfig.Vehicule_Option_Imprimer_Recu = true;
                    objGlobal.objConfig.Vehicule_Option_Distribution_Vehicule = true;
                    objGlobal.objConfig.Vehicule_Option_Appel_En_Attente = true;
                    objGlobal.objConfig.Vehicule_Option_Luminosite = true;
                    objGlobal.objConfig.Vehicule_Option_Voir_Restriction_Employe = true;
                    objGlobal.objConfig.Vehicule_Option_Favoris = true;
                    objGlobal.objConfig.Vehicule_Option_Configuration_Bouton_Panic = true;
                    objGlobal.objConfig.Vehicule_Option_Carte_Credit = true;
                    objGlobal.objConfig.Vehicule_Option_Options_Chauffeur = true;
                    objGlobal.objConfig.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente = false;

                    objGlobal.objConfig.Appel_Telephonique_Actif = true;

                }

                // If the waiting-call screen is showing, the app goes to the home menu and then
                // reopens that screen, so it is rebuilt with the new options. The content view's
                // id is compared with the layout id.
                if (objGlobal.objMain.getContentView().getId() == R.layout.appel_attente) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                modMenu_Demarrer.btnMenu_Accueil_onClick();
                                objGlobal.objAppel_Attente.Ouvre();
                            } catch (Exception ex) {
                            }
                        }
                    });
                }

                // Network location requests are stopped only when the flag differs from the
                // current global value. The same call is made whether the flag turns on or off.
                if (bolGPS_Desactive_Network_Recu != objGlobal.bolGPS_Desactive_Network) {
                    objGlobal.bolGPS_Desactive_Network = bolGPS_Desactive_Network_Recu;
                    objGlobal.objMain.stopNetwork_Location_Requests();
                }

                // The screen blocker thread is created after the blocker settings above are read.
                objGlobal.objMain.cree_Thread_Bloqueur_Ecran();

                // A few server values are also kept in the default preferences, including the
                // interface design and map type as their integer values.
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain);
                SharedPreferences.Editor mPrefsEditor = mPrefs.edit();

                // Server Information
                mPrefsEditor.putBoolean("Desactive_Vehicule_En_Debutant", objGlobal.objConfig.Desactive_Vehicule_En_Debutant);
                mPrefsEditor.putBoolean("GPS_Desactive_Network", objGlobal.bolGPS_Desactive_Network);

                mPrefsEditor.putInt("Type_Interface_Design", objGlobal.objConfig.Type_Interface_Design.getValue());
                mPrefsEditor.putInt("Type_Cartographie", objGlobal.objConfig.Type_Cartographie.getValue());

                mPrefsEditor.putBoolean("Desactive_Bluetooth", objGlobal.objConfig.Desactive_Bluetooth);

                mPrefsEditor.commit();
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
        catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        // Runs outside both try blocks, so the interface is rebuilt even when reading the reply
        // failed.
        modPrincipal.Change_Interface();

        // First configuration applies when the login dialog is still showing, which is also
        // dismissed here, or when the forced flag is set; the forced flag is cleared so it acts
        // only once. In every other case the design-specific startup screens and the configuration
        // requests below are skipped.
        boolean bolDemande_Premiere_Configuration;
        if (m_objdialog != null && m_objdialog.isShowing()) {
            m_objdialog.dismiss();
            bolDemande_Premiere_Configuration = true;
        } else if (objGlobal.bolForce_Premiere_Configuration) {
            objGlobal.bolForce_Premiere_Configuration = false;
            bolDemande_Premiere_Configuration = true;
        } else {
            bolDemande_Premiere_Configuration = false;
        }

        // The zoning list is requested only when the direction option is on.
        if (objGlobal.objConfig.Vehicule_Option_EnDirection) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Zonage_EnDirection();
        }

        // Marked as authenticated only after the configuration is applied.
        objGlobal.g_objCommunication_Serveur.Est_Authentifie = true;

        if (objGlobal.objIO != null) {
            try {
                // Turns the panic button back on after the login dialog turned it off. A
                // RemoteException from the IO service is ignored.
                objGlobal.objIO.setBouton_Panic(true);
            } catch (RemoteException e) {
            }
        }

        /* ---------------- On cache/montre les bouttons en options -------------- */
        if (objGlobal.objExternal_Info == null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        objGlobal.objFavoris.cmdAppel_Attente().setVisibility(objGlobal.objConfig.Vehicule_Option_Appel_En_Attente ? View.VISIBLE : View.GONE);
                        objGlobal.objDistribution_Vehicule.cmdAppel_Attente().setVisibility(objGlobal.objConfig.Vehicule_Option_Appel_En_Attente ? View.VISIBLE : View.INVISIBLE);

                        objGlobal.objDistribution_Vehicule.cmdFavoris().setVisibility(objGlobal.objConfig.Vehicule_Option_Favoris ? View.VISIBLE : View.INVISIBLE);

                        objGlobal.objAppel_Attente.cmdDistribution_Vehicule().setVisibility(objGlobal.objConfig.Vehicule_Option_Distribution_Vehicule ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objAppel_Attente.cmdFavoris().setVisibility(objGlobal.objConfig.Vehicule_Option_Favoris ? View.VISIBLE : View.INVISIBLE);

                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Appels).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Appels_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Medical).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Medical_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Adapte_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Collectif).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Transport_Collectif_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Options).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Options_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Historique).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_Menu_Historique_Visible ? View.VISIBLE : View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setVisibility(objGlobal.objConfig.Vehicule_Option_Bouton_SEV_Visible ? View.VISIBLE : View.GONE);

                        objGlobal.objOption.cmdRestriction().setVisibility(objGlobal.objConfig.Vehicule_Option_Voir_Restriction_Employe ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdFavoris().setVisibility(objGlobal.objConfig.Vehicule_Option_Favoris ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdImprimer_Recu().setVisibility(objGlobal.objConfig.Vehicule_Option_Imprimer_Recu ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdPoste().setVisibility(objGlobal.objConfig.Vehicule_Option_Distribution_Vehicule ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdTest_Bouton_Panique().setVisibility(objGlobal.objConfig.Vehicule_Option_Configuration_Bouton_Panic ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdCarte_Credit().setVisibility(objGlobal.objConfig.Vehicule_Option_Carte_Credit ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdAppel_Attente().setVisibility(objGlobal.objConfig.Vehicule_Option_Appel_En_Attente ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdLuminosite().setVisibility(objGlobal.objConfig.Vehicule_Option_Luminosite ? View.VISIBLE : View.INVISIBLE);

                        objGlobal.objOption.cmdRecuperer_Tournee_Fournisseur().setVisibility(objGlobal.objConfig.Vehicule_Option_Recuperer_Tournee_Fournisseur ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objOption.cmdOptions_Chaffeur().setVisibility(objGlobal.objConfig.Vehicule_Option_Options_Chaffeur ? View.VISIBLE : View.INVISIBLE);

                        objGlobal.objMain.mainView.findViewById(R.id.btnDistribution_Vehicule).setVisibility(objGlobal.objConfig.Vehicule_Option_Distribution_Vehicule ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objMain.mainView.findViewById(R.id.btnFavoris).setVisibility(objGlobal.objConfig.Vehicule_Option_Favoris ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objMain.mainView.findViewById(R.id.btnAppel_Attente).setVisibility(objGlobal.objConfig.Vehicule_Option_Appel_En_Attente ? View.VISIBLE : View.GONE);

                        objGlobal.objMain.mainView.findViewById(R.id.btnRecherche_Adresse).setVisibility(objGlobal.objConfig.Vehicule_Option_Recherche_Adresse ? View.VISIBLE : View.INVISIBLE);

                        objGlobal.objMain.mainView.findViewById(R.id.btn1047).setVisibility(objGlobal.objConfig.bolActive_Bouton_1047 ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objMain.mainView.findViewById(R.id.btn1052).setVisibility(objGlobal.objConfig.bolActive_Bouton_1052 ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objMain.mainView.findViewById(R.id.btnPickup).setVisibility(objGlobal.objConfig.bolActive_Bouton_Pickup ? View.VISIBLE : View.INVISIBLE);
                        objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setVisibility(objGlobal.objConfig.Vehicule_Option_Pause_Cafe ? View.VISIBLE : View.INVISIBLE);

                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        }

        // These designs hide the dome and open adapted transport during first configuration. The
        // flag set here suppresses the "no tour" display for that one opening.
        if ((objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STAC ||
                objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STL ||
                objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.RTL ||
                objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM ||
                objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.CQC) && bolDemande_Premiere_Configuration) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objGlobal.objMain.findViewById(R.id.imgdome).setVisibility(View.GONE);
                }
            });

            objGlobal.bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois = true;
            modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
        }

        // On the Intercar design, the menu is limited to medical transport with the other entries
        // disabled, and that screen opens during first configuration.
        if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.Intercar && bolDemande_Premiere_Configuration) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Appels).setVisibility(View.GONE);
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Medical).setVisibility(View.VISIBLE);
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setEnabled(false);
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Collectif).setEnabled(false);
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Options).setEnabled(false);
                    modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setEnabled(false);
                    objGlobal.objMain.findViewById(R.id.imgdome).setVisibility(View.GONE);
                }
            });

            modMenu_Demarrer.btnMenu_Transport_Medical_onClick();
        }

        // On the VanMedic design, the title always shows the vehicle and pocket number, for
        // example "… - 305 [P12]". The menu is reshaped only during first configuration.
        if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.VanMedic) {
            if (bolDemande_Premiere_Configuration) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Appels).setVisibility(View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Medical).setVisibility(View.GONE);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setEnabled(true);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setBackgroundResource(R.drawable.bouton_transport);
                        modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Collectif).setVisibility(View.GONE);
                    }
                });
            }

            // Titre de connexion avec le numéro de véhicule et le numéro de poche
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion_Courte) + " - " + objGlobal.objConfig.No_Vehicule + " [" + objGlobal.strPocket_Number + "]");
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

        }


        // The SEV preview is reset only during first configuration.
        if (bolDemande_Premiere_Configuration) {
            objGlobal.objSEV.resetPreview();
        }

        // In the Normal design, logout is hidden and disabled for every vehicle except one
        // specific number. In other designs it is only enabled; its visibility is not changed
        // here.
        if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.Normal && !objGlobal.objConfig.No_Vehicule.equals("6666")) {
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Logout).setVisibility(View.GONE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Logout).setEnabled(false);
        } else {
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Logout).setEnabled(true);
        }


        if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.REGIM && bolDemande_Premiere_Configuration) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objGlobal.objMain.findViewById(R.id.imgdome).setVisibility(View.GONE);
                }
            });

            modMenu_Demarrer.btnMenu_Transport_Collectif_onClick();
        }

        // The position subscription is always requested. The extra subscriptions below depend on
        // which screen is showing: zoning for distribution, favourites and zoning activities for
        // favourites, and the waiting-call feed for that screen.
        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Position_Accrochage(true);

        if (objGlobal.objMain.getContentView().getId() == R.layout.distribution_vehicule) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Information_Zonage(true, true);
        } else if (objGlobal.objMain.getContentView().getId() == R.layout.favoris) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Favoris(true);

            // Abonnement aux activités de zonage
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Activite_Zonage(true, true);

        } else if (objGlobal.objMain.getContentView().getId() == R.layout.appel_attente) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Appel_En_Attente(true);
        }


        // The break subscription is requested whenever the break option is on, not only during
        // first configuration.
        if (objGlobal.objConfig.Vehicule_Option_Pause_Cafe) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Pause_Cafe(true);
        }

        // First configuration asks the server for the general configuration, the TA configuration,
        // the payment modes and the blocker exclusions, then opens the requested window. Only
        // Favoris is handled; any other value keeps the current screen.
        if (bolDemande_Premiere_Configuration) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Configuration();
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Configuration_TA();
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Mode_Paiement_TCT();
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Bloqueur_Exclusion();

            switch (enmFenetre_Ouverture) {
                case Favoris:
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objGlobal.objMain.btnFavoris_onClick();
                        }
                    });
                    break;
            }

            if (objGlobal.objCommucation_Compteur != null) {
                try {
                    // A fixed frame is written to the meter link with return type 1, only when the
                    // link object exists. Errors are logged.
                    objGlobal.objCommucation_Compteur.Write_Hex_TypeRetour("02 4E 00 4C 03", 1);
                } catch (RemoteException error) {
                    clsUtils.Log_Erreur(error.toString(), clsUtils.print_StackTrace(error.getStackTrace()));
                }
            }
        }

        // An empty expiry date or the value "1970-01-01" is skipped. Otherwise the date is parsed
        // as "yyyy-MM-dd" and moved back 14 days. The warning shows from two weeks before expiry
        // onward, including after the card has expired. A date that cannot be parsed is logged and
        // no warning is shown.
        if (!objGlobal.strDate_Expiration_Carte_Chauffeur.isEmpty() && !objGlobal.strDate_Expiration_Carte_Chauffeur.equals("1970-01-01")) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(objGlobal.strDate_Expiration_Carte_Chauffeur);
                Calendar cal = objGlobal.objMain.Recupere_Datetime_Courant();
                cal.setTime(date);
                cal.add(Calendar.DAY_OF_MONTH, -14);

                if (cal.before(objGlobal.objMain.Recupere_Datetime_Courant())) {
                    String strMessage = objGlobal.objMain.getString(R.string.carte_chauffeur_expire) + objGlobal.strDate_Expiration_Carte_Chauffeur;
                    clsUtils.Msgbox(strMessage, eType_Couleur_MessageBox.Bleu, false);
                }
            } catch (Exception error) {
                clsUtils.Log_Erreur(error.toString(), clsUtils.print_StackTrace(error.getStackTrace()));
            }
        }

        // The background camera service starts only when enabled, on API 21 and above, and when it
        // is not already running. On API 30 and above it is started as a foreground service; below
        // that, startService is used.
        if (objGlobal.objConfig.bolActive_Camera_Background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SIV_CameraService.Get_Running()) {

            Intent SIV_CameraService = new Intent(objGlobal.objMain, SIV_CameraService.class);
            SIV_CameraService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                objGlobal.objMain.startForegroundService(SIV_CameraService);
            } else {
                objGlobal.objMain.startService(SIV_CameraService);
            }
        }

        // The VAD prompt opens only during first configuration and when both VAD options are on.
        // The driver name is "first last" trimmed, so a missing first name leaves only the last
        // name.
        if (bolDemande_Premiere_Configuration && objGlobal.objConfig.Vehicule_Option_Bouton_VAD_Visible && objGlobal.objConfig.Vehicule_Option_VAD_Demande_Transaction_Premiere_Connexion) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objGlobal.objVAD.Open_New_VAD(objGlobal.strChauffeur_Numero_Permis_SAAQ, (objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom).trim(), objGlobal.strVehicule_Numero_Accessoire_Gouvernemental, objGlobal.strNumero_Plaque);
                }
            });
        }

        // The SEV link is opened on every login when the object exists and its button is visible.
        // The first-configuration flag is passed along.
        if (objGlobal.objSEV != null && objGlobal.objConfig.Vehicule_Option_Bouton_SEV_Visible) {

            objGlobal.objSEV.Connexion_Serveur(bolDemande_Premiere_Configuration);
        }

        // Log des exceptions exterieur a l'appli
        if (!objGlobal.strGlobalException.isEmpty()) {
            // The stored text is sent once and then cleared, so the next login does not send it
            // again.
            objGlobal.g_objCommunication_Serveur.Envoi_Erreur_Log("Exceptions Exterieur", objGlobal.strGlobalException, 0);
            objGlobal.strGlobalException = "";
        }

    }
	
	/**
	 * Handles a refused login: closes the wait dialog, runs logout on the UI thread, and shows the
	 * server's message from the Valeur key, or the default wrong-code text when it is empty.
	 * Logout is only posted, so the message box may appear before it runs.
	 */
	public static void Authentification_Echec(HashMap objDictionary1, HashMap objDictionary2)
	{
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		String strMessage_Erreur = clsUtils.Recupere_Variable(objDictionary2, clsEnum_Communication.eListe_Variable_Authentification.Valeur, "");
		
		objGlobal.objMain.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	modMenu_Demarrer.btnMenu_Logout_onClick();
		    }
		});
		
		if (strMessage_Erreur.isEmpty()){clsUtils.Msgbox(clsUtils.GetString(R.string.Code_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false);}
		else{clsUtils.Msgbox(strMessage_Erreur, clsEnum.eType_Couleur_MessageBox.Rouge, false);}
	}
	
	/**
	 * Handles a login refused because the vehicle is already in use. The code and its hash are
	 * read from the communication object before logout is posted. After the user closes the
	 * message, a password prompt asks for an authorisation code, and the same code, hash and new
	 * input are sent again.
	 */
	public static void Authentification_Echec_HID()
	{	
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		final String strCode = objGlobal.g_objCommunication_Serveur.Recupere_Code();
		final String strCode_Hash = objGlobal.g_objCommunication_Serveur.Recupere_Code_Hash();
		
		objGlobal.objMain.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	modMenu_Demarrer.btnMenu_Logout_onClick();
		    }
		});
		
		clsUtils.ionClose ionCloseListener = new clsUtils.ionClose()
		{
			@Override
			public void onClose(Integer intResultat)
			{
			 	// TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD gives the same result as OR
			 	// here, because the two bit fields do not overlap; the text is masked.
			 	new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Code_Autorisation), "",InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD, false)
			 	{
			 		@Override
			 		public boolean onOkClicked(String input) 
			 		{
			 			// An empty input sends nothing but still returns true. A non-empty one
			 			// shows the wait dialog before sending, so the next success or failure
			 			// handler has a dialog to close.
			 			if (!input.isEmpty())
			 			{	
			 				Affiche_Attente_Authentification();
			 				
			 				objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur(strCode, strCode_Hash, input);
		 				}
			 			return true;
			 		}

			 		@Override
			 		public boolean onCancelClicked() 
			 		{
			 			return false;
			 		}
			 	}.show();
			}
    	};
    	
    	clsUtils.Msgbox(clsUtils.GetString(R.string.Vehicule_Deja_HID), clsEnum.eType_Couleur_MessageBox.Vert, false, ionCloseListener);
	}
	
	/**
	 * The HID code has been used up: only the wait dialog is closed and a message shown; no logout
	 * is triggered.
	 */
	public static void Authentification_Echec_HID_CodeEpuise()
	{
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		clsUtils.Msgbox(clsUtils.GetString(R.string.Code_HID_Epuise), clsEnum.eType_Couleur_MessageBox.Rouge, false);
	}
	
	/**
	 * A wrong HID code: the wait dialog is closed and a message shown, with no logout.
	 */
	public static void Authentification_Echec_HID_CodeErrone()
	{
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		clsUtils.Msgbox(clsUtils.GetString(R.string.Code_HID_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false);
	}
	
	/**
	 * The default form makes the wait dialog cancelable.
	 */
	public static void Affiche_Attente_Authentification() {Affiche_Attente_Authentification(false);}
	
	/**
	 * The new dialog replaces the reference in progressDlg. When bolNonAnnulable is false it is
	 * made cancelable; when true, it keeps whatever cancel setting clsProgressDialog.show gave it.
	 */
	public static void Affiche_Attente_Authentification(boolean bolNonAnnulable)
	{		
		progressDlg = clsProgressDialog.show(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Authentification), clsUtils.GetString(R.string.Message_Attente_Authentification), true);
		
		if (!bolNonAnnulable) {progressDlg.setCancelable(true);}
	}

	/**
	 * Switches training mode on the adapted-transport screen. On shows the simulator controls,
	 * sets objGlobal.bolSimulateur_Actif and swaps the padlock image for the simulator one. Off
	 * hides the controls, clears the flag and cancels any scheduled simulator task. It needs
	 * modTransport_Adapte.objActivite_En_Cours to exist; otherwise the exception is logged and
	 * nothing else happens.
	 */
	public static void Set_Formation_Transport_Adapte(Boolean bolFormation)
	{
		try
		{	
			if (bolFormation)
			{	
				// The controls are shown before the flag is set, so a failure while finding them
				// leaves the simulator off.
				setVisibilityFormation(View.VISIBLE);
				
				objGlobal.bolSimulateur_Actif = true;
				clsImage objImage = (clsImage) objGlobal.objMain.findViewById(R.id.imgCadenas);
				objImage.setImageDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.cadenas_simulateur));
			}
			else
			{
				setVisibilityFormation(View.INVISIBLE);
				
				objGlobal.bolSimulateur_Actif = false;
				// The scheduled simulator task is cancelled with interruption when present; a null
				// task is skipped.
				if (modTransport_Adapte.objActivite_En_Cours.Simulateur_cheduledFuture != null) {modTransport_Adapte.objActivite_En_Cours.Simulateur_cheduledFuture.cancel(true);}
			}
			
		}catch (Exception e){clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));}
	}
	
	/**
	 * 
	 * @param visibilite View.VISIBLE, View.INVISIBLE or View.GONE
	 */
	private static void setVisibilityFormation(int visibilite)
	{
		// The options layer is only ever made visible here; when the controls are hidden, it keeps
		// its current state. Every other control follows the given visibility.
		if(visibilite == View.VISIBLE) {
			modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_boutton_options).setVisibility(visibilite);
		}
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnSpeed).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnRewind).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnPause).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnPlay).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnFast_Forward).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnClock).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnGPS).setVisibility(visibilite);
	}	
}

package jalnora.SIV.Module;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Interface.iAuthentification;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class modAuthentification {

    public static clsDialog m_objdialog;
    public static ProgressDialog progressDlg;

    private static Thread m_objThread_Auto_Fermeture;  //Thread responsable de fermer automatiquement l'authentification apres x temps

    /**
     * Interrupt failures are ignored, and the reference is always cleared so a new countdown can
     * start.
     */
    private static void Ferme_Thread_Auto_Fermerture() {
        if (m_objThread_Auto_Fermeture != null) {
            try {
                m_objThread_Auto_Fermeture.interrupt();
            } catch (Exception ex) {
            }
            m_objThread_Auto_Fermeture = null;
        }
    }

    public static void Ouvre_Fenetre_Authentification(final Context context, Boolean bolAccesCode) {
        try {
            // Any dialog already open is dismissed and rebuilt on every call, so the null check
            // below always succeeds and the listeners are always attached to fresh views.
            if (m_objdialog != null) {
                m_objdialog.dismiss();
                m_objdialog = null;
            }
            if (m_objdialog == null) {
                m_objdialog = new clsDialog(objGlobal.objMain);
                m_objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_objdialog.setCancelable(false);
                m_objdialog.setCanceledOnTouchOutside(false);
            }
            if (objGlobal.objIO != null) {
                // The panic button is disabled while the authentication window is open.
                objGlobal.objIO.setBouton_Panic(false);
            }
            // The first matching device flag decides the popup size. Without any flag, the layout
            // is used at its own size.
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
            Button btnOK = m_objdialog.findViewById(R.id.btnAuthentification_OK);
            Button btnCancel = m_objdialog.findViewById(R.id.btnAuthentification_Cancel);
            Button btnChangementVehicule = m_objdialog.findViewById(R.id.btnAuthentification_Changement_Vehicule_Adapte);
            final TextView txtCode = m_objdialog.findViewById(R.id.txtCode_Authentification);
            ImageView imgCode = m_objdialog.findViewById(R.id.imgCode); //Image à cliquer pour afficher la fenêtre code

            //Gestion des listeners
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iAuthentification.btnAuthentification_Cancel(m_objdialog);
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty code is never submitted. Focus and the soft keyboard go back to the
                    // field instead.
                    if (txtCode.getText().toString().isEmpty()) {
                        txtCode.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) objGlobal.objMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(txtCode, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        iAuthentification.btnAuthentification_OK(m_objdialog);
                        // On API 24 and 25 only, the main view is set again after a successful
                        // submit.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N ||
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
                        }
                    }
                }
            });

            btnChangementVehicule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences SIV_Vehicule_ = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);
                    // The vehicle number toggles an "A" suffix, so "12" becomes "12A" and then
                    // "12" again. Removing it drops every "A" in the number, not only the last
                    // one.
                    if (objGlobal.objConfig.No_Vehicule.endsWith("A")) {
                        objGlobal.objConfig.No_Vehicule = objGlobal.objConfig.No_Vehicule.replace("A", "");
                    } else {
                        objGlobal.objConfig.No_Vehicule += "A";
                    }
                    SharedPreferences.Editor editor = SIV_Vehicule_.edit();
                    editor.putString("no_vehicule", objGlobal.objConfig.No_Vehicule);
                    // commit writes synchronously, so the new number is saved before the
                    // connection is dropped below.
                    editor.commit();
                    ((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
                    // The connection is dropped only after the new number is stored and shown in
                    // the title.
                    objGlobal.g_objCommunication_Serveur.Deconnect();

                    clsUtils.Msgbox("Changement de véhicule pour le: " + objGlobal.objConfig.No_Vehicule, clsEnum.eType_Couleur_MessageBox.Vert, false, false);
                }
            });

            txtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        m_objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
            });
            // The code window can be reached by long press or the menu key only when bolAccesCode
            // is false.
            if (!bolAccesCode) {
                imgCode.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        Ouvre_Fenetre_Code();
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
                        if (keyCode == 82 && event.getAction() == KeyEvent.ACTION_UP) {
                            Ouvre_Fenetre_Code();
                            //Le bouton retour est ignoré
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Consuming the back key keeps it from closing the dialog.
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The bar stays hidden unless auto-close is configured with a value above zero.
            m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture).setVisibility(View.INVISIBLE);
            m_objdialog.show();

            /*** Auto Fermeture ***/
            if (objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion > 0) {
                // Any earlier countdown is stopped first, so only one thread can fire the cancel
                // action for this dialog.
                Ferme_Thread_Auto_Fermerture();
                ((ProgressBar) m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture)).setProgress(0);
                m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture).setVisibility(View.VISIBLE);
                m_objThread_Auto_Fermeture = new Thread(new Thread() {
                    @Override
                    public void run() {
                        try {
                            Date DateDebut = new Date();
                            ProgressBar progressBar_ = (ProgressBar) m_objdialog.findViewById(R.id.progressBar_Auto_Fermeture);
                            // The loop ends once the elapsed whole seconds reach the configured
                            // minutes times 60. For example, 5 minutes gives 300 seconds.
                            while (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - DateDebut.getTime()) < objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion * 60) {
                                if (m_objdialog != null && m_objdialog.isShowing()) {
                                    // Progress is the elapsed seconds over the total, as a
                                    // percentage. For example, 150 of 300 seconds gives 50. The
                                    // seconds are truncated, so the bar moves in whole-second
                                    // steps even though it is polled every 500 ms.
                                    double pourcent = ((double) TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - DateDebut.getTime()) / (objGlobal.objConfig.intAuto_Fermeture_Apres_Deconnexion * 60)) * 100;
                                    if (progressBar_ != null) {
                                        progressBar_.setProgress((int) pourcent);
                                    }
                                } else {
                                    // If the dialog is gone, this interrupts the thread held in
                                    // the static field. When that is the current thread, the next
                                    // sleep throws InterruptedException, which ends the loop
                                    // without triggering the cancel action.
                                    Ferme_Thread_Auto_Fermerture();
                                }
                                Thread.sleep(500);
                            }
                            // The timeout runs the cancel button's action on the UI thread,
                            // because views may only be touched from that thread.
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                public void run() {
                                    btnCancel.callOnClick();
                                }
                            });
                        } catch (InterruptedException ex) {
                            /*Interruption*/
                        } catch (Exception ex) {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    }
                });
                m_objThread_Auto_Fermeture.start();
            }
            modPrincipal.Verifie_Si_Premiere_Configuration();

            btnChangementVehicule.setVisibility((objGlobal.objConfig.bolBouton_Changement_Vehicule_Adapte) ? View.VISIBLE : View.GONE);

        } catch (Exception ex) {
            // An exception here is only logged and can leave the dialog partly set up.
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
}

/*
 * Runs the screens for a vehicle checklist record, called a VAD in the code. The first screen is
 * an entry form whose values go to the host through EventListener. The second is a read-only view
 * of one record from a server reply, or printer text built from that reply. The third is a paged
 * history list. The constructor inflates the history view on the UI thread and registers a close
 * handler for it. Server requests go through objGlobal.g_objCommunication_Serveur after a wait
 * dialog opens, and Open_VAD and Show_History_List dismiss that shared progressDlg. Most failures
 * are caught and logged instead of thrown.
 */
package jalnora.SIV.VAD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsProgressDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance owns a single history view for its whole life. Create_Expend_History runs once,
 * posted from the constructor, and every later page is drawn into that same view. Callers such as
 * the new-entry button reach this class through objGlobal.objVAD.
 */
public class clsVAD {

    static String g_strVersion = "1.0.0.1";
    //Gestion des evenements
    private EventListener m_listener;

    //Definition de globales pour l'objet
    private Context m_objContext;
    /**
     * Set only by Create_Expend_History. runOnUiThread runs at once when the constructor is
     * already on the UI thread, so this is set before the constructor returns. Called from another
     * thread, it stays null until the posted Runnable runs. Open_History, CleanUp_List and
     * Show_History_List all use this one view.
     */
    private View m_objExpend_History = null;
    /**
     * When true, every dialog this class builds, both the entry form and the read-only record,
     * gets FLAG_NOT_FOCUSABLE on its window, so the dialog window does not take input focus.
     */
    private boolean m_bolDisable_Samsung_BottomBar = false;

    /**
     * Shared wait dialog. The entry form's OK handler and the history screen's View, Print and
     * arrow actions create it just before a server request. Open_VAD and Show_History_List dismiss
     * it when they run. Each new request replaces the reference, and a reply dismisses only the
     * dialog held at that moment.
     */
    private ProgressDialog progressDlg;

    /**
     * objContext is cast to Activity to post work to the UI thread, so it must be an Activity. A
     * failed cast is caught by the outer catch and reported through Log_Error, which reaches the
     * listener stored on the line before.
     */
    public clsVAD(Context objContext, boolean bolDisable_Samsung_BottomBar, boolean bolWO, EventListener listener) {
        try {
            m_listener = listener;
            m_objContext = objContext;
            m_bolDisable_Samsung_BottomBar = bolDisable_Samsung_BottomBar;

            //Creer le contenu de la vue de la liste historique des VAD
            ((Activity) m_objContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Create_Expend_History();
                    } catch (Exception ex) {
                        // This catch runs inside the posted Runnable, possibly after the
                        // constructor has returned. The outer try cannot see it, so the error is
                        // logged through clsUtils directly and not through the listener.
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        } catch (Exception ex) {
            //Generer le log d'erreur
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * Shorthand for the three-argument form with bolFlag false. Every error logged through
     * Log_Error in this class uses this overload.
     */
    private void Log_Error(String strMessage, StackTraceElement[] stackTrace) {
        Log_Error(strMessage, stackTrace, false);
    }

    /**
     * Joins the stack frames into one string, each frame followed by CRLF. For example, frames a
     * and b give "a\r\nb\r\n". The string goes to the listener together with the message and flag.
     * If no listener was given, nothing is logged at all.
     */
    private void Log_Error(String strMessage, StackTraceElement[] stackTrace, boolean bolFlag) {

        if (m_listener != null) {

            StringBuilder strStackTrace = new StringBuilder();
            //Loop through the array
            try {
                // A null stackTrace makes this loop throw. The empty catch swallows that, and the
                // listener still receives the message with an empty trace. Frames appended before
                // any failure are kept.
                for (StackTraceElement strTmp : stackTrace) {

                    //Add current content
                    strStackTrace.append(strTmp.toString());
                    strStackTrace.append("\r\n");
                }
            } catch (Exception ex) {

            }

            m_listener.Log_Error(strMessage, strStackTrace.toString(), bolFlag);
        }
    }

    /**
     * Shorthand for the two-argument form with bolFlag false.
     */
    private void Log_Event(String strMessage) {
        Log_Event(strMessage, false);
    }

    /**
     * Passes the message on only when a listener is set. Without one, the call has no effect.
     */
    private void Log_Event(String strMessage, boolean bolFlag) {

        if (m_listener != null) {
            m_listener.Log_Event(strMessage, bolFlag);
        }
    }

    /**
     * Inflates the history layout with no parent and reuses the layout resource id as the view id.
     * That id serves two purposes. It is the key under which the close handler is stored in
     * objGlobal.hmClose_ContentView. It is also the value the entry form's OK handler compares
     * with objGlobal.objMain.getContentView().getId() to tell whether the history screen is
     * showing.
     */
    private void Create_Expend_History() {
        //Recuperer le layout pour le historique du Pre-VALIDATION
        m_objExpend_History = android.view.View.inflate(m_objContext, R.layout.vad_history_list, null);
        m_objExpend_History.setId(R.layout.vad_history_list);

        //Creer le close handler
        iClose_ContentView objClose = new iClose_ContentView();
        // The key is the layout id, not anything tied to this instance, so every clsVAD registers
        // its handler under the same key.
        objGlobal.hmClose_ContentView.put(m_objExpend_History.getId(), objClose);

        // When the history view is closed, only the rows in the list are removed through Close.
        // The inflated view itself is kept so that Open_History and Show_History_List can reuse
        // it.
        objClose.setOnClosing(new iClose_ContentView.iClosing() {

            public void OnClosing() {
                Close();
            }
        });
    }

    /**
     * Builds and shows the entry form. The permit, name, accessory number and plate are prefilled
     * from the arguments. Tapping the accessory, defect, warning-light and odometer fields opens a
     * prompt seeded from the field. OK needs an odometer value, then reads the form through
     * Save_VAD_Record_Server. Cancel dismisses without calling the listener. Views are touched
     * directly, so call this on the UI thread, as the history screen's new-entry button does.
     */
    public void Open_New_VAD(String strNumeroPermis, String strNomChauffeur, String strNumeroAccessoire, String strNumeroPlaque) {

        try {
            //Создаем вид
            LayoutInflater inflater = (LayoutInflater) m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Загружаем макет для диалога
            View deleteLayout = inflater.inflate(R.layout.vad_new_inscription, null);
            //Создаем диалоговое окно
            final clsDialog objDialog = new clsDialog(m_objContext);
            // The transparent background and the missing title bar leave the inflated layout as
            // the only visible frame of the dialog.
            objDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // requestWindowFeature has to come before setContentView below. Android refuses window
            // features once content has been added.
            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (m_bolDisable_Samsung_BottomBar) {
                // Applied only when the constructor's bottom-bar flag is true. The dialog window
                // then never takes input focus.
                objDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            //Устанавливаем окно макета в центре
            ((LinearLayout) deleteLayout).setGravity(Gravity.CENTER_VERTICAL);
            // From here on, findViewById on objDialog resolves views of vad_new_inscription. The
            // TextView casts below assume those ids are TextViews in that layout.
            objDialog.setContentView(deleteLayout);

            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Permis_Chauffeur)).setText(strNumeroPermis);
            ((TextView) objDialog.findViewById(R.id.txtVAD_Nom_Chauffeur)).setText(strNomChauffeur);
            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Accessoire_Gouvernemental)).setText(strNumeroAccessoire);
            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Plaque)).setText(strNumeroPlaque);

            // Tapping the accessory number opens a single-line text prompt seeded with the field's
            // current text. OK writes the entered text back unchanged. Cancel leaves the field as
            // it was.
            objDialog.findViewById(R.id.txtVAD_Numero_Accessoire_Gouvernemental).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {

                    // Inside this handler the local objDialog is the prompt, and it hides the
                    // outer form dialog of the same name. The field being edited is reached
                    // through v.
                    try {
                        //Afficher une boite d'entree de texte
                        clsPromptDialog objDialog = new clsPromptDialog(m_objContext, m_objContext.getString(R.string.VAD_Titre_Input_Numero_Accessoire_Gouvernemental), ((TextView) v).getText().toString(), InputType.TYPE_CLASS_TEXT, false) {

                            public boolean onOkClicked(String strValue) {

                                try {
                                    //Update le textbox
                                    ((TextView) v).setText(strValue);
                                } catch (RuntimeException e) {
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }

                                return true;
                            }

                            public boolean onCancelClicked() {
                                return false;
                            }
                        };
                        //Afficher la boite de texte
                        objDialog.show();
                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                }
            });

            // The defect description uses a different clsPromptDialog constructor than the
            // accessory prompt. It passes an empty string third, the current text sixth and a
            // trailing true. It also uses TYPE_TEXT_FLAG_MULTI_LINE as the input type. OK writes
            // the text back as entered.
            objDialog.findViewById(R.id.txtVAD_Description_Defectuosites).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {

                    try {
                        //Afficher une boite d'entree de texte
                        clsPromptDialog objDialog = new clsPromptDialog(m_objContext, m_objContext.getString(R.string.VAD_Titre_Input_Description_Defectuosites), "", InputType.TYPE_TEXT_FLAG_MULTI_LINE, false, ((TextView) v).getText().toString(), true) {

                            public boolean onOkClicked(String strValue) {

                                try {
                                    //Update le textbox
                                    ((TextView) v).setText(strValue);
                                } catch (RuntimeException e) {
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }

                                return true;
                            }

                            public boolean onCancelClicked() {
                                return false;
                            }
                        };
                        //Afficher la boite de texte
                        objDialog.show();
                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                }
            });

            // The warning-light reason uses the same constructor shape as the defect prompt,
            // including the trailing true. It differs only in using single-line TYPE_CLASS_TEXT
            // input and its own title string.
            objDialog.findViewById(R.id.txtVAD_Raison_Voyant_Lumineux).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    try {
                        //Afficher une boite d'entree de texte
                        clsPromptDialog objDialog = new clsPromptDialog(m_objContext, m_objContext.getString(R.string.VAD_Titre_Input_Raison_Voyant_Lumineux), "", InputType.TYPE_CLASS_TEXT, false, ((TextView) v).getText().toString(), true) {

                            public boolean onOkClicked(String strValue) {

                                try {
                                    //Update le textbox
                                    ((TextView) v).setText(strValue);
                                } catch (RuntimeException e) {
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }

                                return true;
                            }

                            public boolean onCancelClicked() {
                                return false;
                            }
                        };
                        //Afficher la boite de texte
                        objDialog.show();
                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // The odometer prompt uses TYPE_CLASS_NUMBER input and the six-argument constructor,
            // without the trailing flag the two text prompts pass. The field's current text is
            // passed as the sixth argument.
            objDialog.findViewById(R.id.txtVAD_Odometre).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    try {
                        //Afficher une boite d'entree de texte
                        clsPromptDialog objDialog = new clsPromptDialog(m_objContext, m_objContext.getString(R.string.VAD_Titre_Input_Odometre), "", InputType.TYPE_CLASS_NUMBER, false, ((TextView) v).getText().toString()) {

                            public boolean onOkClicked(String strValue) {

                                try {
                                    // Empty input clears the field. Other input goes through
                                    // Integer.parseInt and is written back as decimal, so "00120"
                                    // becomes "120". Text that does not parse, such as a number
                                    // above 2147483647, clears the field. As a result the field
                                    // never holds a malformed number from this prompt.
                                    if (strValue.isEmpty()) {
                                        ((TextView) v).setText("");
                                    } else
                                    {
                                        try{
                                            ((TextView) v).setText("" + Integer.parseInt(strValue));
                                        }catch (RuntimeException e){
                                            ((TextView) v).setText("");
                                        }

                                    }
                                } catch (RuntimeException e) {
                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }

                                return true;
                            }

                            public boolean onCancelClicked() {
                                return false;
                            }
                        };
                        //Afficher la boite de texte
                        objDialog.show();
                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                }
            });

            //Ajouter les event handlers
            objDialog.findViewById(R.id.btnOK).setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(android.view.View v) {

                    // The odometer is the only field checked before saving. When its text is null
                    // or empty, the field turns red, the listener shows the missing-value message,
                    // and the form stays open for another try. Otherwise Save_VAD_Record_Server
                    // reads the form before it is dismissed.
                    try {
                        //Verifier si on a une valeur pour odometre
                        if (((TextView) objDialog.findViewById(R.id.txtVAD_Odometre)).getText() == null ||
                                ((TextView) objDialog.findViewById(R.id.txtVAD_Odometre)).getText().toString().equals("")) {
                            //Mettre un message pour demander d'entrer un valeur pour odometre
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Odometre)).setBackgroundColor(m_objContext.getResources().getColor(R.color.color_red));
                            m_listener.MessageToShow(m_objContext.getString(R.string.VAD_Verification_Donnee_Odometre_Manquante));
                        } else {

                            //Effectuer le envoi au serveur
                            Save_VAD_Record_Server(objDialog);

                            //Fermer le dialog
                            objDialog.dismiss();

                            //Initier le dialog d'attente
                            if (objGlobal.objMain.getContentView().getId() == R.layout.vad_history_list) {
                                // Runs only when the history screen is the current content,
                                // matched through the layout id that Create_Expend_History gave
                                // the view. It opens the wait dialog and asks for the list with no
                                // arguments. Show_History_List dismisses the dialog when it runs.
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, m_objContext.getString(R.string.Expression_Comm_En_Cours), m_objContext.getString(R.string.Expression_Patienter_Telechargement_Information), true);
                                // The wait dialog can be cancelled by the user. Later dismiss
                                // calls check isShowing first, so a dialog already cancelled is
                                // not dismissed twice.
                                progressDlg.setCancelable(true);

                                //Envoyer le message
                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_VAD();
                            }
                        }
                    } catch (Exception ex) {
                        //Generer le log d'erreur
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            });

            objDialog.findViewById(R.id.btnInstruction).setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(android.view.View v) {
                }
            });

            objDialog.findViewById(R.id.btnCancel).setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(android.view.View v) {

                    try {
                        // Cancel discards the form. The listener's SendVADInformation is never
                        // called for it.
                        objDialog.dismiss();
                    } catch (Exception ex) {
                        //Generer le log d'erreur
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            });

            // The form appears here, and every handler set above runs later from user taps. The
            // odometer check in OK therefore sees whatever the prompts wrote into the field.
            objDialog.show();
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Handles one server reply map for a single record. It first closes the wait dialog, then
     * returns early when the ID read is 0. It reads every field and builds French printer text. If
     * the Print flag is set, that text goes straight to TextToPrint. Otherwise a read-only dialog
     * is shown whose Print button sends the same text.
     */
    public void Open_VAD(HashMap<?, ?> hmVAD_Content) {

        try {
            //Verifier si le progress dialog est ouvert, si c'est le cas, fermer
            if (progressDlg != null && progressDlg.isShowing()) {
                // The wait dialog is dismissed before the ID check, so a reply carrying ID 0 still
                // clears it even though nothing else happens.
                progressDlg.dismiss();
            }

            //Recuperer l'ID de la transaction
            int intID = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0);

            //Verifier si le ID est 0
            if (intID == 0) {
                //Retour
                return;
            }

            //Recuperer les informations pour ce VAD
            boolean bolPrint = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.Print, false);
            // Each field is read through clsUtils.Recupere_Variable with a fallback of an empty
            // string or false. A check item that comes back false prints as not OK and later shows
            // a red X.
            String txtDate = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
            String txtVAD_Nom_Chauffeur = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Nom_Chauffeur, "");
            String txtVAD_Numero_Permis_Chauffeur = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Numero_Permis_Chauffeur, "");
            String txtVAD_Numero_Accessoire_Gouvernemental = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Numero_Accessoire_Gouvernemental, "");
            String txtNumero_Plaque = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Numero_Plaque, "");
            String txtVAD_Proprio_Nom = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Proprio_Nom, "");
            String txtVAD_Proprio_Numero_Dossier_Vehicule_SAAQ = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Proprio_Numero_Dossier_Vehicule_SAAQ, "");
            String txtVAD_Proprio_Courriel = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Proprio_Courriel, "");
            // The check items are held as Boolean objects and are unboxed by the conditional
            // expressions below, both in the printer text and in the dialog backgrounds.
            Boolean bolVAD_Niveau_Liquide_Freinage = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Niveau_Liquide_Freinage, false);
            Boolean bolVAD_Frein_Stationnement = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Frein_Stationnement, false);
            Boolean bolVAD_Phrase_Feux = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Phrase_Feux, false);
            Boolean bolVAD_Pneus = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Pneus, false);
            Boolean bolVAD_Valves_Pneus = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Valves_Pneus, false);
            Boolean bolVAD_Essuie_Glaces = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Essuie_Glaces, false);
            Boolean bolVAD_Retroviseurs = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Retroviseurs, false);
            Boolean bolVAD_Voyant_Tableau_Bord = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Voyant_Tableau_Bord, false);
            Boolean bolVAD_Rallonge_Ceinture = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Rallonge_Ceinture, false);
            Boolean bolVAD_Lanternon = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Lanternon, false);
            Boolean bolVAD_System_Geolocalisation = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_System_Geolocalisation, false);
            Boolean bolVAD_Charge_Batterie = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Charge_Batterie, false);
            Boolean bolVAD_Rampe_Platforme = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Rampe_Platforme, false);
            Boolean bolVAD_Dispositif_Immobilisation = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Dispositif_Immobilisation, false);
            String txtVAD_Description_Defectuosites = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Description_Defectuosites, "");
            String txtVAD_Raison_Voyant_Lumineux = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Raison_Voyant_Lumineux, "");
            String txtVAD_Odometre = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Odometre, "");
            // Used only for the final yes/no line of the printer text. The read-only dialog below
            // does not show it.
            Boolean bolVAD_Proprio_Averti = clsUtils.Recupere_Variable(hmVAD_Content, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Proprio_Averti, false);

            //Generer le texte pour affichage imprimante dans le Locale francais
            //Styles minimales qui fonctionnent avec les imprimantes thermique:
            //[L]: Left justified (default)
            //[C]: Centered
            //[R]: Right justified
            //<b></b>: Bold
            //<u></u>: Underline

            StringBuilder strFormattedText = new StringBuilder();
            // Every label in the printer text is fetched through clsUtils.GetString with this
            // French Locale. The dialog and history screens use m_objContext.getString without it.
            Locale localeFR = new Locale("fr");

            // Two leading newlines and the three trailing ones added at the end pad the text above
            // and below the record.
            strFormattedText.append("\n\n");
            // The title is centered with [C] and wrapped in bold and underline. These are among
            // the markup codes listed above, and the lines after it use only <b>.
            strFormattedText.append("[C]<u><b>" + clsUtils.GetString(R.string.VAD_Titre, localeFR) + "</b></u>\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Date_Heure, localeFR) + "</b> " + txtDate + "\n");
            // For ID 42 this line reads as the bold transaction label followed by " # 42".
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Numero_Transaction, localeFR) + "</b> # " + intID + "\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Nom_Chauffeur, localeFR) + "</b> " + txtVAD_Nom_Chauffeur + "\n");
            // From here on, each entry puts its bold label on one line and its value on the next,
            // followed by a blank line. The date, number and driver name lines above keep the
            // label and value on one line.
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Numero_Permis_Chauffeur, localeFR) + "</b>\n" + txtVAD_Numero_Permis_Chauffeur + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Numero_Plaque, localeFR) + "</b>\n" + txtNumero_Plaque + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Proprio_NoDossierVehiculeSAAQ, localeFR) + "</b>\n" + txtVAD_Proprio_Numero_Dossier_Vehicule_SAAQ + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Numero_Accessoire_Gouvernemental, localeFR) + "</b>\n" + txtVAD_Numero_Accessoire_Gouvernemental + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Proprio_Nom, localeFR) + "</b>\n" + txtVAD_Proprio_Nom + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Proprio_Courriel, localeFR) + "</b>\n" + txtVAD_Proprio_Courriel + "\n\n");
            // Each of the fourteen check items prints the VAD_OK string when true and VAD_NotOK
            // when false, in the same order as the form switches.
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Niveau_Liquide_Freinage, localeFR) + "</b>\n" + ((bolVAD_Niveau_Liquide_Freinage) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Frein_Stationnement, localeFR) + "</b>\n" + ((bolVAD_Frein_Stationnement) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Phrase_Feux, localeFR) + "</b>\n" + ((bolVAD_Phrase_Feux) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Pneus, localeFR) + "</b>\n" + ((bolVAD_Pneus) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Valves_Pneus, localeFR) + "</b>\n" + ((bolVAD_Valves_Pneus) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Essuie_Glaces, localeFR) + "</b>\n" + ((bolVAD_Essuie_Glaces) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Retroviseurs, localeFR) + "</b>\n" + ((bolVAD_Retroviseurs) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Voyant_Tableau_Bord, localeFR) + "</b>\n" + ((bolVAD_Voyant_Tableau_Bord) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Rallonge_Ceinture, localeFR) + "</b>\n" + ((bolVAD_Rallonge_Ceinture) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Lanternon, localeFR) + "</b>\n" + ((bolVAD_Lanternon) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_System_Geolocalisation, localeFR) + "</b>\n" + ((bolVAD_System_Geolocalisation) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Charge_Batterie, localeFR) + "</b>\n" + ((bolVAD_Charge_Batterie) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Rampe_Platforme, localeFR) + "</b>\n" + ((bolVAD_Rampe_Platforme) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Dispositif_Immobilisation, localeFR) + "</b>\n" + ((bolVAD_Dispositif_Immobilisation) ? clsUtils.GetString(R.string.VAD_OK, localeFR) : clsUtils.GetString(R.string.VAD_NotOK, localeFR)) + "\n\n");
            // The odometer prints as received, with no number formatting, unlike the entry prompt,
            // which normalizes it through Integer.parseInt.
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Odometre, localeFR) + "</b>\n" + txtVAD_Odometre + "\n\n");
            // An empty free-text field prints the VAD_Vide string in place of a blank line. The
            // warning-light reason below follows the same rule.
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Description_Defectuosites, localeFR) + "</b>\n" + ((txtVAD_Description_Defectuosites.isEmpty()) ? clsUtils.GetString(R.string.VAD_Vide, localeFR) : txtVAD_Description_Defectuosites) + "\n\n");
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_Raison_Voyant_Lumineux, localeFR) + "</b>\n" + ((txtVAD_Raison_Voyant_Lumineux.isEmpty()) ? clsUtils.GetString(R.string.VAD_Vide, localeFR) : txtVAD_Raison_Voyant_Lumineux) + "\n\n");
            // The owner-warning flag prints the yes or no word strings rather than the OK/not-OK
            // pair used for check items.
            strFormattedText.append("<b>" + clsUtils.GetString(R.string.VAD_History_List_Titre_Proprio_Avertissement, localeFR) + "</b>\n" + ((bolVAD_Proprio_Averti) ? clsUtils.GetString(R.string.Mot_Oui, localeFR) : clsUtils.GetString(R.string.Mot_Non, localeFR)) + "\n\n");
            strFormattedText.append("\n\n\n");

            // With Print set, the text goes to the listener on the caller's thread right away, and
            // no dialog is shown.
            if (bolPrint) {
                //Appeler le listener such qu'on a la chaine de caractere complete
                m_listener.TextToPrint(strFormattedText.toString());
            } else {
                ((Activity) m_objContext).runOnUiThread(new Runnable() {
                    // Posted to the UI thread because it builds and shows views. strFormattedText
                    // and the values read above are never reassigned, which lets this Runnable and
                    // the Print handler capture them.
                    public void run() {

                        try {
                            //Obtenir le service afin de creer une vue
                            LayoutInflater inflater = (LayoutInflater) m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            //Charger le layout pour faire le dialog
                            View deleteLayout = inflater.inflate(R.layout.vad_inscription, null);
                            //Creer le dialog
                            final clsDialog objDialog = new clsDialog(m_objContext);
                            // The window setup is the same as the entry form: transparent
                            // background, no title, feature requested before setContentView.
                            objDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            if (m_bolDisable_Samsung_BottomBar) {
                                // Applied under the same bottom-bar flag as in the entry form.
                                objDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                            //Установите макет окна в центре
                            ((LinearLayout) deleteLayout).setGravity(Gravity.CENTER_VERTICAL);
                            objDialog.setContentView(deleteLayout);

                            //Recuperer tous les boutons et declarer les event handlers
                            clsButton btnOK = (clsButton) objDialog.findViewById(R.id.btnOK);
                            // Both buttons are cast to clsButton, so the layout must use that
                            // class for these ids. Further down, each check item is drawn as a
                            // LinearLayout background, a green checkmark for true and a red X for
                            // false. Text fields get the raw values, including empty ones.
                            clsButton btnPrint = (clsButton) objDialog.findViewById(R.id.btnPrint);

                            btnOK.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    // OK only closes this read-only dialog. It sends nothing to
                                    // the server or the listener.
                                    try {
                                        //Fermer le dialog
                                        objDialog.dismiss();
                                    } catch (Exception ex) {
                                        //Generer le log d'erreur
                                        Log_Error(ex.toString(), ex.getStackTrace());
                                    }

                                }
                            });

                            btnPrint.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    // Print reuses the text already built from the reply. Each tap
                                    // sends the same string to TextToPrint again, and the dialog
                                    // stays open.
                                    try {
                                        //Appeler le listener
                                        m_listener.TextToPrint(strFormattedText.toString());
                                    } catch (Exception ex) {
                                        //Generer le log d'erreur
                                        Log_Error(ex.toString(), ex.getStackTrace());
                                    }

                                }
                            });

                            //Effectuer le update des valeurs demandees
                            ((TextView) objDialog.findViewById(R.id.txtVAD_DateHeure)).setText(txtDate);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_NoTransaction)).setText("# " + intID);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Nom_Chauffeur)).setText(txtVAD_Nom_Chauffeur);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Permis_Chauffeur)).setText(txtVAD_Numero_Permis_Chauffeur);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Accessoire_Gouvernemental)).setText(txtVAD_Numero_Accessoire_Gouvernemental);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Plaque)).setText(txtNumero_Plaque);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Proprio_Nom)).setText(txtVAD_Proprio_Nom);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Proprio_NoDossierVehiculeSAAQ)).setText(txtVAD_Proprio_Numero_Dossier_Vehicule_SAAQ);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Proprio_Courriel)).setText(txtVAD_Proprio_Courriel);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Niveau_Liquide_Freinage)).setBackgroundResource((bolVAD_Niveau_Liquide_Freinage) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Frein_Stationnement)).setBackgroundResource((bolVAD_Frein_Stationnement) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Phrase_Feux)).setBackgroundResource((bolVAD_Phrase_Feux) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Pneus)).setBackgroundResource((bolVAD_Pneus) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Valves_Pneus)).setBackgroundResource((bolVAD_Valves_Pneus) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Essuie_Glaces)).setBackgroundResource((bolVAD_Essuie_Glaces) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Retroviseurs)).setBackgroundResource((bolVAD_Retroviseurs) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Voyant_Tableau_Bord)).setBackgroundResource((bolVAD_Voyant_Tableau_Bord) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Rallonge_Ceinture)).setBackgroundResource((bolVAD_Rallonge_Ceinture) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Lanternon)).setBackgroundResource((bolVAD_Lanternon) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_System_Geolocalisation)).setBackgroundResource((bolVAD_System_Geolocalisation) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Charge_Batterie)).setBackgroundResource((bolVAD_Charge_Batterie) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Rampe_Platforme)).setBackgroundResource((bolVAD_Rampe_Platforme) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((LinearLayout) objDialog.findViewById(R.id.imgVAD_Dispositif_Immobilisation)).setBackgroundResource((bolVAD_Dispositif_Immobilisation) ? R.drawable.circle_green_checkmark : R.drawable.circle_red_x);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Description_Defectuosites)).setText(txtVAD_Description_Defectuosites);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Raison_Voyant_Lumineux)).setText(txtVAD_Raison_Voyant_Lumineux);
                            ((TextView) objDialog.findViewById(R.id.txtVAD_Odometre)).setText(txtVAD_Odometre);

                            //Afficher le dialog
                            objDialog.show();
                        } catch (RuntimeException e) {
                            // Exceptions thrown while building the dialog surface here, because
                            // this Runnable runs after the outer try has finished.
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }

                    }
                });
            }

        } catch (RuntimeException e) {
            // This catch covers reading the reply and building the text. A ClassCastException from
            // the Activity cast also lands here.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Reads every form field in one pass and hands them to SendVADInformation in the order the
     * interface declares. It takes any Dialog, but each id looked up must exist in it with the
     * cast type used here. Otherwise the exception is logged through Log_Error and nothing is
     * sent.
     */
    public void Save_VAD_Record_Server(final Dialog objDialog) {

        try {
            //Recuperer les valeurs du formulaire de saisie
            String txtNom_Chauffeur = ((TextView) objDialog.findViewById(R.id.txtVAD_Nom_Chauffeur)).getText().toString();
            String strNumero_Permis = ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Permis_Chauffeur)).getText().toString();
            String strNumero_Accessoire = ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Accessoire_Gouvernemental)).getText().toString();
            String strNumero_Plaque = ((TextView) objDialog.findViewById(R.id.txtVAD_Numero_Plaque)).getText().toString();
            // Each check item is a SwitchButton, and its isChecked state becomes the Boolean
            // passed on. All fourteen are read in the same order as the printer text in Open_VAD.
            Boolean bolNiveau_Liquide_Freinage = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Niveau_Liquide_Freinage)).isChecked();
            Boolean bolFrein_Stationnement = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Frein_Stationnement)).isChecked();
            Boolean bolPhrase_Feux = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Phrase_Feux)).isChecked();
            Boolean bolPneus = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Pneus)).isChecked();
            Boolean bolValves_Pneus = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Valves_Pneus)).isChecked();
            Boolean bolEssuie_Glaces = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Essuie_Glaces)).isChecked();
            Boolean bolRetroviseurs = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Retroviseurs)).isChecked();
            Boolean bolVoyant_Tableau_Bord = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Voyant_Tableau_Bord)).isChecked();
            Boolean bolRallonge_Ceinture = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Rallonge_Ceinture)).isChecked();
            Boolean bolLanternon = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Lanternon)).isChecked();
            Boolean bolSystem_Geolocalisation = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_System_Geolocalisation)).isChecked();
            Boolean bolCharge_Batterie = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Charge_Batterie)).isChecked();
            Boolean bolRampe_Platforme = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Rampe_Platforme)).isChecked();
            Boolean bolDispositif_Immobilisation = ((SwitchButton) objDialog.findViewById(R.id.sbVAD_Dispositif_Immobilisation)).isChecked();
            String strDescription_Defectuosites = ((TextView) objDialog.findViewById(R.id.txtVAD_Description_Defectuosites)).getText().toString();
            String strRaison_Voyant_Lumineux = ((TextView) objDialog.findViewById(R.id.txtVAD_Raison_Voyant_Lumineux)).getText().toString();
            // The odometer is sent as text. The OK handler has already checked that it is not
            // empty.
            String strOdometre = ((TextView) objDialog.findViewById(R.id.txtVAD_Odometre)).getText().toString();

            //Recuperer le listener pour effectuer le traitement par l'autre activity
            m_listener.SendVADInformation(txtNom_Chauffeur, strNumero_Permis, strNumero_Accessoire, strNumero_Plaque, bolNiveau_Liquide_Freinage, bolFrein_Stationnement, bolPhrase_Feux, bolPneus, bolValves_Pneus, bolEssuie_Glaces, bolRetroviseurs, bolVoyant_Tableau_Bord, bolRallonge_Ceinture, bolLanternon, bolSystem_Geolocalisation, bolCharge_Batterie, bolRampe_Platforme, bolDispositif_Immobilisation, strDescription_Defectuosites, strRaison_Voyant_Lumineux, strOdometre);
        } catch (Exception ex) {
            //Generer le log d'erreur
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //LISTE DES METHODES PUBLIQUES POUR LES INTIATEURS D'EVENEMENTS
    public void Open_History() {

        //Ajouter la vue d'historique des VAD
        try {
            // Detaches the history view from any earlier parent so the same view can be attached
            // again on every call. Errors during detaching are ignored.
            if (m_objExpend_History != null && m_objExpend_History.getParent() != null) {
                ((ViewGroup) m_objExpend_History.getParent()).removeView(m_objExpend_History);
            }
        } catch (Exception ex) {

        }

        // This call is outside the try, so a failure here reaches the caller. Show_History_List
        // calls this method at the end of each page rebuild.
        objGlobal.objMain.setContentView(m_objExpend_History);
    }

    /**
     * Reached through the close handler that Create_Expend_History registers. It only empties the
     * list rows.
     */
    public void Close() {
        CleanUp_List();
    }

    /**
     * Removes every row from llListe. Any exception is swallowed, including the one raised while
     * m_objExpend_History is still null.
     */
    private void CleanUp_List() {

        //Effectuer la liberation de tous les elements dans la liste
        try {
            ((LinearLayout) m_objExpend_History.findViewById(R.id.llListe)).removeAllViews();
        } catch (Exception ex) {

        }
    }

    //LISTE DES METHODES ET/OU EVENEMENTS PERSONNALISEES POUR L'OBJET
    public final void Show_History_List(final long lngLastID, final ArrayList<?> alListe_Message) {

        // Rebuilds one page of history on the UI thread. lngLastID is the ID the page was asked
        // from, and alListe_Message holds one map per record. A null list means no records: at ID
        // 0 the list is emptied, otherwise the right arrow is disabled and the previous page
        // stays. Nothing happens when m_objContext is null.
        if (m_objContext != null) {
            ((Activity) m_objContext).runOnUiThread(new Runnable() {

                public void run() {

                    //Traiter la suite des messages recus
                    try {
                        //Cacher le progress bar
                        if (progressDlg != null && progressDlg.isShowing()) {
                            // The wait dialog opened by whichever request led here is closed
                            // first, whether or not the reply carries records.
                            progressDlg.dismiss();
                        }
                        //valider que la liste n'est pas nulle
                        if (alListe_Message == null) {
                            //Verifier si on ete sur le premier item de la liste
                            if (lngLastID == 0) {
                                //Effectuer le cleanup de la liste
                                CleanUp_List();
                            } else {
                                //Desactiver le bouton right puisqu'on ete sur le dernier
                                m_objExpend_History.findViewById(R.id.btnNav_Right).setEnabled(false);
                            }

                            // Returning here leaves the previous page's rows and arrow listeners
                            // unchanged. Only the right arrow's enabled state may have changed.
                            return;
                        }
                    } catch (Exception ex) {

                    }

                    //Traiter les messages
                    try {
                        //Cleanup la liste
                        CleanUp_List();

                        //Recuperer la liste comme tel
                        LinearLayout llListe = (LinearLayout) m_objExpend_History.findViewById(R.id.llListe);

                        //Activer le bouton de droite
                        m_objExpend_History.findViewById(R.id.btnNav_Right).setEnabled(true);

                        //Activer le bouton de gauche si le idLast est different de 0
                        if (lngLastID != 0) {
                            // A page asked for from ID 0 cannot go left. Any other page can. The
                            // right arrow was re-enabled just above for every non-null page.
                            m_objExpend_History.findViewById(R.id.btnNav_Left).setEnabled(true);
                        } else {
                            m_objExpend_History.findViewById(R.id.btnNav_Left).setEnabled(false);
                        }

                        //Creer la liste des messages
                        LinearLayout llListItem;
                        HashMap<?, ?> objItem;
                        TextView txtTextbox;

                        //Keep track des minID et du maxID
                        long lngMinID = 0;
                        // Zero means "not set yet" for the minimum. For IDs 57, 55 and 60 the
                        // minimum goes 57 then 55, the maximum goes 57 then 60, and the result is
                        // min 55, max 60.
                        long lngMaxID = 0;

                        //Loop a travers la liste
                        for (Object objValue : alListe_Message) {

                            //Recuperer l'item du VAD
                            objItem = (HashMap<?, ?>) objValue;

                            //Creer le layout LinearLayout
                            llListItem = (LinearLayout) android.view.View.inflate(m_objContext, R.layout.vad_history_list_item, null);

                            //Recuperer les variables de la liste et remplacer les valeur dans la liste graphique
                            Long lngID = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0L);
                            // Each element must be a HashMap, or the cast throws and ends the page
                            // early in the catch below. Rows added before that point stay in the
                            // list.
                            String strNom_Chauffeur = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Nom_Chauffeur, "");
                            String strOdometre = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Odometre,"");
                            String strDate_Heure = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
                            boolean bolContient_Probleme = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Contient_Probleme, false);
                            boolean bolProprio_Averti = clsUtils.Recupere_Variable(objItem, clsEnum_Communication.eListe_Variable_General_CMD.VAD_Proprio_Averti, false);

                            //Faire la validation des valeurs
                            if (lngMinID == 0 || lngMinID > lngID) {
                                // Tracks the smallest ID on the page. The right arrow sends it
                                // later.
                                lngMinID = lngID;
                            }

                            //Faire la validation des valeurs
                            if (lngMaxID < lngID) {
                                // Tracks the largest ID on the page. The left arrow sends it
                                // later.
                                lngMaxID = lngID;
                            }

                            //Definir le texte du text du temps
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtDateHeure);
                            txtTextbox.setText(strDate_Heure);

                            //Definir le texte du identificateur du VAD
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtNoTransaction);
                            // lngID is a boxed Long, so it prints as "# 57" for ID 57.
                            txtTextbox.setText("# " + lngID.toString());

                            //Definir le nom du chauffeur
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtNomChauffeur);
                            txtTextbox.setText(strNom_Chauffeur);

                            //Definir la valeur de l'odometre
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtOdometre);
                            txtTextbox.setText(strOdometre);

                            //Verifier si le VAD contient un probleme quelconque
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtContientProblem);
                            // A record with a problem shows the yes word in red. One without shows
                            // the no word in dark green.
                            if (bolContient_Probleme) {
                                txtTextbox.setText(m_objContext.getString(R.string.Mot_Oui));
                                txtTextbox.setTextColor(m_objContext.getResources().getColor(R.color.color_red));
                            } else {
                                txtTextbox.setText(m_objContext.getString(R.string.Mot_Non));
                                txtTextbox.setTextColor(m_objContext.getResources().getColor(R.color.color_dark_green));
                            }

                            //Verifier si le proprietaire a ete averti
                            txtTextbox = (TextView) llListItem.findViewById(R.id.txtProprioAverti);
                            // The owner-warned yes shows in red. The no branch sets no color, so
                            // it keeps whatever the freshly inflated row layout defines.
                            if (bolProprio_Averti) {
                                txtTextbox.setText(m_objContext.getString(R.string.Mot_Oui));
                                txtTextbox.setTextColor(m_objContext.getResources().getColor(R.color.color_red));
                            } else {
                                txtTextbox.setText(m_objContext.getString(R.string.Mot_Non));
                            }

                            //Ajouter le onclick handler pour le bouton option
                            llListItem.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new View.OnClickListener() {
                                // Each row's options button builds a new popup with View and Print
                                // items. The tapped item is matched by its title against the same
                                // resource strings, ignoring case. lngID is captured per row, so
                                // each menu acts on its own record.
                                public void onClick(View v) {

                                    //Creer un popup menu pour afficher les options de l'evenement
                                    PopupMenu popup = new PopupMenu(m_objContext, v);

                                    //Traiter le choix de l'item ("VOIR", "IMPRIMER")
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                        public boolean onMenuItemClick(MenuItem item) {

                                            //Verifier si on doit voir le VAD
                                            if (item.getTitle().toString().equalsIgnoreCase(m_objContext.getString(R.string.Mot_Voir))) {
                                                //Initier le dialog d'attente
                                                progressDlg = clsProgressDialog.show(objGlobal.objMain, m_objContext.getString(R.string.Expression_Comm_En_Cours), m_objContext.getString(R.string.Expression_Patienter_Telechargement_Information), true);
                                                // View opens the wait dialog and requests this
                                                // record with false as the second argument. The
                                                // print path below sends the same request with true.
                                                progressDlg.setCancelable(true);

                                                //Envoyer un message au serveur pour detaillet ce VAD
                                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Transaction_VAD(lngID, false);
                                            }
                                            //Verifier si on doit imprimer le VAD
                                            else if (item.getTitle().toString().equalsIgnoreCase(m_objContext.getString(R.string.Mot_Imprimer))) {
                                                //On doit effectuer une validation "Etes-vous sur de vouloir imprimer le VAD?"
                                                clsUtils.ionClose onClosing = new clsUtils.ionClose() {

                                                    // Printing goes ahead only when the message box
                                                    // reports result 1. Any other result leaves
                                                    // everything unchanged and opens no wait dialog.
                                                    public void onClose(Integer intResult) {
                                                        //L'utilisateur a clique Oui, on doit effectuer l'impression du VAD
                                                        if (intResult.intValue() == 1) {
                                                            //Initier le dialog d'attente
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, m_objContext.getString(R.string.Expression_Comm_En_Cours), m_objContext.getString(R.string.Expression_Patienter_Telechargement_Information), true);
                                                            progressDlg.setCancelable(true);

                                                            //Envoyer un message au serveur pour detaillet ce VAD
                                                            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Transaction_VAD(lngID, true);
                                                        }
                                                    }
                                                };

                                                //Afficher le messagebox
                                                clsUtils.Msgbox("Êtes-vous sur de vouloir imprimer le VAD #" + String.valueOf(lngID), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, onClosing);
                                            }
                                            // Returning false tells PopupMenu the click was not
                                            // consumed by this listener.
                                            return false;
                                        }
                                    });

                                    //Ajouter un menu item afin d'afficher tous les details du VAD
                                    popup.getMenu().add(m_objContext.getString(R.string.Mot_Voir));
                                    popup.getMenu().add(m_objContext.getString(R.string.Mot_Imprimer));
                                    if (popup.getMenu().size() > 0) {
                                        popup.show();
                                    }
                                }
                            });

                            //Ajouter le layout dans la liste
                            llListe.addView(llListItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(93)));
                        }

                        //Effectuer l'ouverture du layout des VAD
                        m_objExpend_History.findViewById(R.id.btnVAD_Nouvelle_Transaction).setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                // The new-entry form is prefilled from objGlobal. The first and
                                // last names are joined with a space and then trimmed, so an empty
                                // first name yields just the last name.
                                objGlobal.objVAD.Open_New_VAD(objGlobal.strChauffeur_Numero_Permis_SAAQ, (objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom).trim(), objGlobal.strVehicule_Numero_Accessoire_Gouvernemental, objGlobal.strNumero_Plaque);
                            }
                        });

                        //Ajouter les listeners pour naviguer dans la liste
                        final long finalLngMaxID = lngMaxID;
                        // The left arrow asks for the list from this page's largest ID with false.
                        // The right arrow, below, uses the smallest ID with true. Each page
                        // rebuild replaces both listeners, so the arrows always act on the page
                        // now on screen.
                        m_objExpend_History.findViewById(R.id.btnNav_Left).setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View view) {
                                //Initier le dialog d'attente
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, m_objContext.getString(R.string.Expression_Comm_En_Cours), m_objContext.getString(R.string.Expression_Patienter_Telechargement_Information), true);
                                progressDlg.setCancelable(true);

                                //Envoyer le message
                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_VAD(finalLngMaxID, false);
                            }
                        });

                        // The IDs are copied into final locals because the loop variables cannot
                        // be captured by the listeners.
                        final long finalLngMinID = lngMinID;
                        m_objExpend_History.findViewById(R.id.btnNav_Right).setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View view) {
                                //Initier le dialog d'attente
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, m_objContext.getString(R.string.Expression_Comm_En_Cours), m_objContext.getString(R.string.Expression_Patienter_Telechargement_Information), true);
                                progressDlg.setCancelable(true);

                                //Envoyer le message
                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_VAD(finalLngMinID, true);
                            }
                        });

                        //Effectuer l'ouverture du layout
                        Open_History();

                    } catch (Exception ex) {
                        //Generer le log d'erreur
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                }

            });
        }
    }

    public interface EventListener {

        /**
         * Called when OK is pressed with an empty odometer. The text comes from m_objContext
         * resources in the device's language.
         */
        void MessageToShow(String strMessage);

        /**
         * Receives the text built in Open_VAD, marked up with [C], <b> and <u>. It comes either
         * from a reply with the Print flag or from the read-only dialog's Print button.
         */
        void TextToPrint(String strText);

        /**
         * Called once per accepted form by Save_VAD_Record_Server, with the fourteen switch states
         * as Booleans between the four identity strings and the three free-text values.
         */
        void SendVADInformation(String strNom_Chauffeur, String strNumero_Permis, String strNumero_Accessoire, String strNumero_Plaque, Boolean bolNiveau_Liquide_Freinage, Boolean bolFrein_Stationnement, Boolean bolPhrase_Feux, Boolean bolPneus, Boolean bolValves_Pneus, Boolean bolEssuie_Glaces, Boolean bolRetroviseurs, Boolean bolVoyant_Tableau_Bord, Boolean bolRallonge_Ceinture, Boolean bolLanternon, Boolean bolSystem_Geolocalisation, Boolean bolCharge_Batterie, Boolean bolRampe_Platforme, Boolean bolDispositif_Immobilisation, String strDescription_Defectuosites, String strRaison_Voyant_Lumineux, String strOdometre);

        /**
         * Receives the message, the CRLF-joined trace built by Log_Error, and the flag. Every call
         * in this class passes false for the flag.
         */
        void Log_Error(String strMessage, String strTrace, boolean bolFlag );

        /**
         * Reached only through Log_Event, and only when a listener was given to the constructor.
         */
        void Log_Event(String strMessage, boolean bolFlag);
    }
}

package jalnora.SIV.Module;
import android.content.Context;
import android.location.Location;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import static jalnora.SIV.Class.clsUtils.GetString;
import static jalnora.SIV.Class.clsUtils.Log_Erreur;
import static jalnora.SIV.Class.clsUtils.Metres_Entre_2_Location;
import static jalnora.SIV.Class.clsUtils.Recupere_Variable;
import static jalnora.SIV.Class.clsUtils.ScaleHeight;
import static jalnora.SIV.Class.clsUtils.ScaleWidth;
import static jalnora.SIV.Class.clsUtils.Set_Variable;
import static jalnora.SIV.Class.clsUtils.print_StackTrace;

/**
 * Static state for paratransit stop handling: the current stop, the open sequence, and the
 * door-cancellation flag that decides which cancellation buttons are enabled.
 */
public class modTransport_Adapte {
    public static HashMap<?, ?> m_hmSequence;
    public static long m_lngSequence_ID = 0;
    /**
     * This is true once a door cancellation (absence request) has been sent. It controls which
     * buttons are enabled in the choice dialogs.
     */
    private static boolean m_bolCancelle_Porte_Envoye = false;
    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
    public static clsActivite_En_Cours objActivite_En_Cours = null;
    private static clsDialog m_objDialog_Choix_Cancellation = null;
    public static clsDialog.clsDialogRef m_objDialogRef_Msgbox_Cancellation = null;

    public static class Activite_En_Cours {
        /**
         * This single instance is shared by every opening of the dialog. Only isAlive and
         * interrupt are used here.
         */
        private static Thread_Apres_Confirmation_Absence_Delai_Fermeture m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();

        /**
         * Opens the cancellation flow that matches the configuration for the current stop, for
         * boarding (true) or drop-off (false). The flow is either a button dialog or a chain of
         * confirmation boxes.
         */
        public static void Ouvre_Choix_Cancellation(Boolean pbolMode_Embarquement, String pStrTypeAnnulation) {
            try {
                // Valider selon le type de schéma s'il faut ouvrir le choix ou non
                boolean bolCancellation_Normal = true;
                // Any configured entry whose Type matches marks this as a configured (non-normal)
                // cancellation. An empty list keeps the normal path.
                for (objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_Refus_MDT_TA : objGlobal.m_lstListe_Message_Annulation_MDT_TA.values()) {
                    if (objMessage_Refus_MDT_TA.Type.equals(pStrTypeAnnulation)) {
                        bolCancellation_Normal = false;
                        break;
                    }
                }

                // The configurable button dialog is used only under Schema_1 and only for a type
                // that has entries. Otherwise the configuration-based branches below apply.
                if (objGlobal.strType_Schema_Message_Annulation.equals("Schema_1") && !bolCancellation_Normal) {
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The minimum content size is the frame size less ScaleWidth(30) horizontally
                    // and less ScaleHeight(12) vertically, where 1 * 8 + 4 * 1 = 12.
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    // The timer bar is visible only while the absence-delay thread is alive.
                    if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                        m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent).setVisibility(View.VISIBLE);
                    } else {
                        m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent).setVisibility(View.GONE);
                    }

                    // The lookup key is the cancellation type, a dash, the button number 1 to 4,
                    // then E for boarding or D for drop-off. For example, type "A", button 2,
                    // boarding gives "A-2E". A missing key leaves that button hidden.
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_1 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-1" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_2 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-2" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_3 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-3" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_4 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-4" + (pbolMode_Embarquement ? "E" : "D"));
                    // All four buttons start hidden. Only buttons that have a configured entry for
                    // this type and mode are shown.
                    objButton_1.setVisibility(View.GONE);
                    objButton_2.setVisibility(View.GONE);
                    objButton_3.setVisibility(View.GONE);
                    objButton_4.setVisibility(View.GONE);
                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        if (objListe_Message_Annulation_MDT_TA_1 != null) {
                            objButton_1.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_1.Bouton_Text.isEmpty())
                                objButton_1.setText(objListe_Message_Annulation_MDT_TA_1.Bouton_Text);
                            else
                                objButton_1.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_1));
                            // Desactive_Si_Annulation_Porte_Envoye == 1 disables the button once a
                            // door cancellation has been sent. A value of -1 disables it until one
                            // has been sent. Any other value leaves it enabled.
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_1.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_1.setEnabled(false);
                            } else {
                                objButton_1.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_2 != null) {
                            objButton_2.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_2.Bouton_Text.isEmpty())
                                objButton_2.setText(objListe_Message_Annulation_MDT_TA_2.Bouton_Text);
                            else
                                objButton_2.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_2));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_2.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_2.setEnabled(false);
                            } else {
                                objButton_2.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_3 != null) {
                            objButton_3.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_3.Bouton_Text.isEmpty())
                                objButton_3.setText(objListe_Message_Annulation_MDT_TA_3.Bouton_Text);
                            else
                                objButton_3.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_3));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_3.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_3.setEnabled(false);
                            } else if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                                objButton_3.setEnabled(false);
                            } else {
                                objButton_3.setEnabled(true);
                            }

                        }
                        if (objListe_Message_Annulation_MDT_TA_4 != null) {
                            objButton_4.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_4.Bouton_Text.isEmpty())
                                objButton_4.setText(objListe_Message_Annulation_MDT_TA_4.Bouton_Text);
                            else
                                objButton_4.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_4));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_4.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_4.setEnabled(false);
                            } else {
                                objButton_4.setEnabled(true);
                            }
                        }
                    } else {
                        // ANNULATION DEBARQUEMENT
                        if (objListe_Message_Annulation_MDT_TA_1 != null) {
                            objButton_1.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_1.Bouton_Text.isEmpty())
                                objButton_1.setText(objListe_Message_Annulation_MDT_TA_1.Bouton_Text);
                            else
                                objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_1.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_1.setEnabled(false);
                            } else {
                                objButton_1.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_2 != null) {
                            objButton_2.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_2.Bouton_Text.isEmpty())
                                objButton_2.setText(objListe_Message_Annulation_MDT_TA_2.Bouton_Text);
                            else
                                objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_2.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_2.setEnabled(false);
                            } else {
                                objButton_2.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_3 != null) {
                            objButton_3.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_3.Bouton_Text.isEmpty())
                                objButton_3.setText(objListe_Message_Annulation_MDT_TA_3.Bouton_Text);
                            else
                                objButton_3.setText("");
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_3.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_3.setEnabled(false);
                            } else {
                                objButton_3.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_4 != null) {
                            objButton_4.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_4.Bouton_Text.isEmpty())
                                objButton_4.setText(objListe_Message_Annulation_MDT_TA_4.Bouton_Text);
                            else
                                objButton_4.setText("");
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_4.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_4.setEnabled(false);
                            } else {
                                objButton_4.setEnabled(true);
                            }
                        }
                    }

                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 1
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_1, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 2
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_2, objButton_1, objButton_2, objButton_3, objButton_4);

                            // Button 2 stops the absence-delay wait after its own handling has
                            // run.
                            if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                                m_thread_apres_confirmation_Absence_delai_fermeture.interrupt();
                            }
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 3
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_3, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 4
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_4, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    // Touching outside the dialog closes it.
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);

                    // The dialog is shown only if at least one button ended up visible. With no
                    // matching entries it is built but never displayed.
                    if (objButton_1.getVisibility() == View.VISIBLE || objButton_2.getVisibility() == View.VISIBLE || objButton_3.getVisibility() == View.VISIBLE || objButton_4.getVisibility() == View.VISIBLE) {
                        m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                    }
                } else if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.RTL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL_Chartrand) {
                    // STL ou RTL
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    // Listeners read the tag at click time, so the tags set further down are the
                    // ones sent.
                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 1
                            Canceller_Porte_Arret_En_Cours(objButton_1.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 2
                            Canceller_Porte_Arret_En_Cours(objButton_2.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 3
                            Canceller_Porte_Arret_En_Cours(objButton_3.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 4
                            Canceller_Porte_Arret_En_Cours(objButton_4.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_1));
                        objButton_1.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_2));
                        objButton_2.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_2));
                        objButton_3.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_3));
                        objButton_3.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_3));
                        objButton_4.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_4));
                        objButton_4.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_4));
                    } else {
                        // ANNULATION DEBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                        objButton_1.setTag(GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                        objButton_2.setTag(GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_2));
                        // In drop-off mode only the first two buttons exist; 3 and 4 never receive
                        // a tag and stay hidden.
                        objButton_3.setVisibility(View.GONE);
                        objButton_4.setVisibility(View.GONE);
                    }
                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);
                    m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                } else if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC) {
                    // Under the STAC design this does nothing unless the server name starts with
                    // "STAC TU".
                    if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STAC && !objGlobal.objConfig.Serveur_Nom.startsWith("STAC TU")) {
                        return;
                    }
                    // A confirmed STAC cancellation moves on to the next trip without sending a
                    // door cancellation to the server.
                    clsUtils.ionClose objReponse_Confirmation_Annulation_STAC = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer intResultat) {
                            if (intResultat == 1) {
                                // The status change and the next-trip step are posted to the UI
                                // thread, whatever thread delivers the answer.
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The current stop and its linked stop are marked 1 only
                                        // while btnVoiture_Click runs, then restored. Both get the
                                        // current stop's original status, so the linked stop does
                                        // not get back its own earlier value.
                                        int intStatut_Origine = m_objInfo_Arret_En_Cours.Statut;
                                        m_objInfo_Arret_En_Cours.Statut = 1;
                                        m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                        Compteur_Virtuel_TA.Set_Attendre_Loop();
                                        // Prochain déplacement
                                        btnVoiture_Click(false);
                                        m_objInfo_Arret_En_Cours.Statut = intStatut_Origine;
                                        m_objInfo_Arret_En_Cours.objLiaison.Statut = intStatut_Origine;
                                    }
                                });
                            }
                        }
                    };

                    String strClient_Info = "";
                    // The client suffix reads " <name>, #<matricule>", and Nom_Propre is applied
                    // to the whole combined text. Without a current stop the prompt ends with just
                    // "?".
                    if (m_objInfo_Arret_En_Cours != null)
                        strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                    clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation_STAC);
                } else if (objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC) {
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        final clsUtils.ionClose objReponse_Confirmation_Annulation_Final = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Envoi l'annulation au serveur
                                            objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), "");
                                            // On this path the stop gets 0 and its linked stop
                                            // gets 1, while the sequence data status is set to 1.
                                            // btnVoiture_Click follows only after the driver
                                            // closes the call-dispatch notice, whatever the
                                            // answer.
                                            m_objInfo_Arret_En_Cours.Statut = 0;
                                            m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                            Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                            clsUtils.Msgbox(GetString(R.string.Titre_Contacter_Centrale_Annulation_TA_Client), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, new clsUtils.ionClose() {
                                                @Override
                                                public void onClose(Integer intResultat) {
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    });

                                }
                            }
                        };

                        // Answering No to "billable" still cancels, by going straight to the final
                        // step without asking for an amount.
                        final clsUtils.ionClose objReponse_Confirmation_Annulation_Facturable = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Nouveau_Prix), "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
                                                @Override
                                                public boolean onOkClicked(String pstrMontant) {
                                                    try {
                                                        // Empty input sends nothing and does not cancel. The
                                                        // prompt still returns true.
                                                        if (!pstrMontant.isEmpty()) {
                                                            double dblMontant = 0;
                                                            try {
                                                                // A "$" is stripped first, so "$12.50" gives 12.5.
                                                                // If parsing fails, the amount stays 0 and the
                                                                // existing amount is still resent.
                                                                dblMontant = Double.parseDouble(pstrMontant.replace("$", ""));
                                                            } catch (RuntimeException e) {
                                                                Log_Erreur("Montant: " + pstrMontant + " " + e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                                            }

                                                            // The entered amount is added to the late-cancel
                                                            // amount already stored, not substituted for it. For
                                                            // example, 10 stored plus 5 entered stores and sends
                                                            // 15. This uses m_hmSequence and m_lngSequence_ID,
                                                            // not the current stop's data.
                                                            dblMontant += Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, 0d);
                                                            // Modifier le montant de l'annulation
                                                            Set_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, dblMontant);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_Change_Montant_Annulation_Tardive(m_lngSequence_ID, dblMontant);

                                                            // Calling the final step directly with 1 skips its
                                                            // own confirmation, since the driver has already
                                                            // confirmed.
                                                            objReponse_Confirmation_Annulation_Final.onClose(1);
                                                        }
                                                    } catch (RuntimeException e) {
                                                        Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                                    }

                                                    return true;
                                                }

                                                @Override
                                                public boolean onCancelClicked() {
                                                    return false;
                                                }
                                            }.show();
                                        }
                                    });

                                } else {
                                    objReponse_Confirmation_Annulation_Final.onClose(1);
                                }
                            }
                        };

                        final clsUtils.ionClose objReponse_Confirmation = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Facturable), clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation_Facturable);
                                        }
                                    });

                                }
                            }
                        };

                        String strClient_Info = "";
                        if (m_objInfo_Arret_En_Cours != null)
                            strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                        // With amount entry enabled, the chain is confirm, then billable, then
                        // amount, then final. Otherwise it is confirm, then final.
                        clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objGlobal.objConfig.TA_MDT_Active_Saisie_Montant_Annulation_Tardive ? objReponse_Confirmation : objReponse_Confirmation_Annulation_Final);
                    } else {
                        // Without TA_MDT_Active_Annulation_Porte, this path does nothing at all.
                        if (objGlobal.objConfig.TA_MDT_Active_Annulation_Porte) {
                            clsUtils.ionClose objReponse_Confirmation_Annulation = new clsUtils.ionClose() {
                                @Override
                                public void onClose(Integer intResultat) {
                                    if (intResultat == 1) {
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Envoi l'annulation au serveur
                                                objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), "");

                                                // Unlike the STM path, the stop itself is marked 1
                                                // here. Both stops' sequence data are set to 1.
                                                m_objInfo_Arret_En_Cours.Statut = 1;
                                                m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);

                                                // Prochain déplacement
                                                btnVoiture_Click(false);
                                            }
                                        });
                                    }
                                }
                            };

                            String strClient_Info = "";
                            if (m_objInfo_Arret_En_Cours != null)
                                strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                            clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation);
                        }
                    }
                } else {
                    // Default dialog with fixed captions and tags. Boarding offers the absence
                    // workflow, and drop-off offers two resource-based choices.
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        objButton_1.setText("Client absent");
                        objButton_1.setTag("SIG_CLIABS\u0192Chauffeur signale une absence client et attend votre autorisation avant de procéder (client [%Client%], chauffeur [%Vehicule%])");
                        objButton_2.setText("Annuler l'absence");
                        objButton_2.setTag("ANN_CLIABS\u0192Chauffeur annule l’absence et procède à l’embarquement du client (client [%Client%], chauffeur [%Vehicule%])");
                        // "Cancel absence" and "Confirm absence" stay disabled until an absence
                        // has been signaled.
                        objButton_2.setEnabled(false);
                        objButton_3.setText("Confirmer l'absence");
                        objButton_3.setTag("CON_CLIABS\u0192Chauffeur confirme l’absence du client et poursuit sa route (client [%Client%], chauffeur [%Vehicule%])");
                        objButton_3.setEnabled(false);
                        objButton_4.setText("Client annule à la porte");
                        objButton_4.setTag("CLIANNPO\u0192Chauffeur signale que le client a annulé son déplacement (client [%Client%], chauffeur [%Vehicule%])");

                        // Once a door cancellation has been sent, only cancelling or confirming
                        // the absence is offered.
                        if (m_bolCancelle_Porte_Envoye) {
                            objButton_1.setEnabled(false);
                            objButton_2.setEnabled(true);
                            objButton_3.setEnabled(true);
                        }
                    } else {
                        // ANNULATION DEBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                        // Drop-off tags have an empty code before the separator.
                        objButton_1.setTag("\u0192" + GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                        objButton_2.setTag("\u0192" + GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_2));
                        objButton_3.setVisibility(View.GONE);
                        objButton_4.setVisibility(View.GONE);
                    }
                    // The boxed parameter is copied into a final primitive so the click listeners
                    // below can capture it.
                    final boolean boolMode_Embarquement = pbolMode_Embarquement;
                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Confirmer_Client_Absent = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_1.getTag());
                                                    // The waiting message is kept in a public field, and
                                                    // the choice dialog stays open.
                                                    m_objDialogRef_Msgbox_Cancellation = clsUtils.Msgbox(GetString(R.string.Affirmation_Patienter_Tentons_Rejoindre_Client), clsEnum.eType_Couleur_MessageBox.Turquoise, false, (Object) null);
                                                    // After signaling, the driver can only cancel or
                                                    // confirm the absence.
                                                    objButton_1.setEnabled(false);
                                                    objButton_2.setEnabled(true);
                                                    objButton_3.setEnabled(true);
                                                }
                                            });
                                        }
                                    }
                                };

                                // This starts true, so the "wait for the scheduled time" message
                                // wins unless a time window is present and parses. A missing or
                                // malformed Plage_Horaire therefore blocks the absence request,
                                // and the dialog closes.
                                Boolean bolMessageAvant_Heure_Prevu = true;
                                float fltMeters_Distance_Arret = 0;
                                try {
                                    Location location_Arret = clsUtils.Cree_Location(m_objInfo_Arret_En_Cours.Latitude, m_objInfo_Arret_En_Cours.Longitude);
                                    fltMeters_Distance_Arret = Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), location_Arret);
                                } catch (Exception e) {

                                }

                                try {
                                    // Plage horaire
                                    // Si l'heure actuelle précède le début de la plage horaire, on demande d'attendre l'heure prévue
                                    double dblHeure_Courante = Double.parseDouble((new SimpleDateFormat("HHmm")).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                                    String strPlage_Horaire = Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire, "");
                                    if (!strPlage_Horaire.isEmpty() && strPlage_Horaire.contains("-")) {
                                        // "14:25 - 14:39"
                                        double dblHeure_Minimum = Double.parseDouble(strPlage_Horaire.split("-")[0].replace(":", "").trim());
                                        bolMessageAvant_Heure_Prevu = dblHeure_Courante < dblHeure_Minimum && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC;
                                    }
                                } catch (Exception e) {
                                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                                }

                                // Too early: the dialog closes and nothing is sent.
                                if (bolMessageAvant_Heure_Prevu) {
                                    clsUtils.Msgbox(GetString(R.string.Affirmation_Avance_Patienter_Heure_Prevu), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                                    m_objDialog_Choix_Cancellation.dismiss();
                                } else {

                                    // S'assurer que le chauffeur soit assez près de l'arrêt
                                    if (fltMeters_Distance_Arret == 0 || fltMeters_Distance_Arret > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS) {
                                        clsUtils.Msgbox(GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Client_Absent);
                                    } else {
                                        clsUtils.Msgbox(GetString(R.string.Confirmation_Etes_Vous_Sur_Signaler_Demande_Absence), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Client_Absent);
                                    }
                                }
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_1.getTag());
                                m_objDialog_Choix_Cancellation.dismiss();
                            }
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            Canceller_Porte_Arret_En_Cours(objButton_2.getTag());
                            m_objDialog_Choix_Cancellation.dismiss();
                            // Clearing the flag means the next opening offers "Client absent"
                            // again, with buttons 2 and 3 disabled.
                            m_bolCancelle_Porte_Envoye = false;
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Confirmer_Absence_Client = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_3.getTag());
                                                    m_objDialog_Choix_Cancellation.dismiss();
                                                    // A confirmed absence marks the stop 0 and the
                                                    // linked stop 1, and sets Mode_Paiement_Valider to
                                                    // true before moving on to the next trip.
                                                    m_objInfo_Arret_En_Cours.Statut = 0;
                                                    m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);

                                                    // Prochain déplacement
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    }
                                };

                                clsUtils.Msgbox("Êtes-vous sur de vouloir confirmer l'absence?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Absence_Client);
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_3.getTag());
                                m_objDialog_Choix_Cancellation.dismiss();
                            }
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Annule_Client_Porte = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_4.getTag());
                                                    m_objDialog_Choix_Cancellation.dismiss();
                                                    // A cancellation at the door updates status exactly
                                                    // like a confirmed absence.
                                                    m_objInfo_Arret_En_Cours.Statut = 0;
                                                    m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);

                                                    // Prochain déplacement
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    }
                                };
                                clsUtils.Msgbox("Êtes-vous certain de vouloir annuler ce déplacement?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Annule_Client_Porte);
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_4.getTag());
                            }
                        }
                    });

                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);
                    m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                }
            } catch (RuntimeException e) {
                Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
            }
        }
    }


}

package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

/**
 * View that builds the SEV configuration dialog and keeps the training and offline mode flags
 * shown on its buttons.
 */
public class clsSEV extends View
{
    /**
     * Static, so every instance fills the dialog from the same configuration values and the same
     * read-only setting.
     */
    private static final clsConfig objConfig = new clsSEV.clsConfig();
    /**
     * Stays null until assigned elsewhere. The training-mode confirm handler reads banners from
     * it, so it must be set before that toggle is confirmed.
     */
    private View objExtend = null;

    // Mode formation / mode offline
    Boolean  m_bolModeFormation = false;
    /**
     * Boxed, but never null: both flags start false and are only ever flipped by negation.
     */
    Boolean  m_bolModeOffline = false;

    /**
     * Any RuntimeException while building the dialog is logged and the dialog is not shown.
     */
    private void cmdConfigurationEtCommande_onClick(View v) {
        try {
            final Dialog m_dlgDialog = new clsDialog(objGlobal.objMain);

            final LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View m_objView = m_objInflater.inflate(R.layout.sev_configuration_et_commande, null);

            // The window background is made transparent so only the inflated layout's own
            // background is drawn.
            m_dlgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Title
            m_dlgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Correction bar navigation samsung
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                // While this global option is on, the dialog window cannot take input focus.
                m_dlgDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button cmdAnnuler = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button cmdOK = (Button) m_objView.findViewById(R.id.btnOK);

            // Bouton OK
            cmdOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends only if at least one of the six fields carries a tag under key
                        // R.layout.sev. If all six are null, the dialog just closes.
                        if (m_objView.findViewById(R.id.txtConf_NomMandataire).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_NEQ).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_TPS).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_TVQ).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_Code_Autorisation).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_FileNumber).getTag(R.layout.sev) == null) {
                            m_dlgDialog.dismiss();
                        } else {
                            // Sending comes before dismissing. If sending throws, the dialog stays
                            // open and the error is logged below.
                            Envoi_Configuration(m_objView);
                            m_dlgDialog.dismiss();
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
            // Cancel discards edits without sending anything.
            cmdAnnuler.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_dlgDialog.dismiss();
                }
            });
            ((TextView) m_objView.findViewById(R.id.txtConf_NomMandataire)).setText(objConfig.NomMandataire);
            ((TextView) m_objView.findViewById(R.id.txtConf_NEQ)).setText(objConfig.NoNEQ);
            ((TextView) m_objView.findViewById(R.id.txtConf_TPS)).setText(objConfig.NoTPS);
            ((TextView) m_objView.findViewById(R.id.txtConf_TVQ)).setText(objConfig.NoTVQ);

            ((TextView) m_objView.findViewById(R.id.txtConf_Code_Autorisation)).setText("******");
            ((TextView) m_objView.findViewById(R.id.txtConf_FileNumber)).setText("******");

            //Bouton mode formation
            if (m_bolModeFormation) {
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Désactiver mode formation");
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundColor(getResources().getColor(R.color.color_red));
            } else {
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Active mode formation");
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundResource(android.R.drawable.btn_default);
            }
            //Bouton mode offline
            if (m_bolModeOffline) {
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Désactiver mode offline");
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundColor(getResources().getColor(R.color.color_red));
            } else {
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Active mode offline");
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundResource(android.R.drawable.btn_default);
            }

            //bouton en fonction de l'option du config
            {
                // The offline button is always hidden, whatever m_bolModeOffline holds. Its click
                // listener is still attached below.
                m_objView.findViewById(R.id.cmdModeOffline).setVisibility(View.GONE);
                // The dissociate button appears only when the vehicle option enables it.
                if (objGlobal.objConfig.Vehicule_Option_SEV_Bouton_Dissocier_Mandataire) {
                    m_objView.findViewById(R.id.cmdDissocierMandataire).setVisibility(View.VISIBLE);
                } else {
                    m_objView.findViewById(R.id.cmdDissocierMandataire).setVisibility(View.GONE);
                }
            }

            // In read-only mode OK is disabled, and the field editors below are never attached, so
            // nothing can be changed.
            if (objConfig.LectureSeule) {
                cmdOK.setEnabled(false);
            }

            // Configuration
            if (!objConfig.LectureSeule) {
                // Nom du mandataire
                m_objView.findViewById(R.id.txtConf_NomMandataire).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Saisir_Champ_Texte("le nom du mandataire", (TextView) v, false, ((TextView) v).getText().toString());
                    }
                });
                // No NEQ
                m_objView.findViewById(R.id.txtConf_NEQ).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the same view again, looked up by id. It is the same view as v.
                        Saisir_Champ_Texte("le numéro de NEQ ou autre numéro fourni par le gouvernement", (TextView) m_objView.findViewById(R.id.txtConf_NEQ), false,
                                ((TextView) v).getText().toString());
                    }
                });
                // No TPS
                m_objView.findViewById(R.id.txtConf_TPS).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips every "RT" before editing, then applies a 15-character mask (9
                        // digits, RT, 4 digits) with "_" as the blank. For example,
                        // "123456789RT0001" is edited as "1234567890001".
                        Saisir_Champ_Texte("le numéro de TPS", (TextView) v, true, ((TextView) v).getText().toString().replace("RT", ""), "*********RT****", "_");
                    }
                });
                // A long press edits the raw text with no mask. This covers numbers that do not
                // fit the mask.
                m_objView.findViewById(R.id.txtConf_TPS).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de TPS", (TextView) v, true, ((TextView) v).getText().toString());
                        // Returning false leaves the long press unconsumed, so lifting the finger
                        // also fires the masked click editor.
                        return false;
                    }
                });
                // No TVQ
                m_objView.findViewById(R.id.txtConf_TVQ).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips every "TQ", then applies a 16-character mask (10 digits, TQ, 4
                        // digits).
                        Saisir_Champ_Texte("le numéro de TVQ", (TextView) v, true, ((TextView) v).getText().toString().replace("TQ", ""), "**********TQ****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_TVQ).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de TVQ", (TextView) v, true, ((TextView) v).getText().toString());
                        return false;
                    }
                });
                // Code d'autorisation
                m_objView.findViewById(R.id.txtConf_Code_Autorisation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from an empty value rather than the displayed "******", so the
                        // mask placeholder is never edited as if it were the code.
                        Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) v, false, "", "****-****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_Code_Autorisation).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Unmasked alternative, also starting empty.
                        Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) v, false, "");
                        return false;
                    }
                });
                // No fichier
                m_objView.findViewById(R.id.txtConf_FileNumber).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // File number mask: a fixed "TR" prefix followed by 4 characters. It
                        // starts empty for the same reason as the code field.
                        Saisir_Champ_Texte("le numéro de dossier", (TextView) v, true, "", "TR****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_FileNumber).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de dossier", (TextView) v, true, "");
                        return false;
                    }
                });
            }

            // Renouveller Cerificat Mandataire
            m_objView.findViewById(R.id.cmdRenouvellerCertificat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The action runs only when the message box reports 1. Any other result
                        // leaves the configuration dialog open and sends nothing.
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {
                                    // The request is sent before the dialog is dismissed.
                                    objGlobal.g_objCommunication_Serveur.Envoi_SEV_Renew_Certificat_Mandataire();
                                    m_dlgDialog.dismiss();
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir renouveller le certificat de ce mandataire?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Dissocier mandataire
            m_objView.findViewById(R.id.cmdDissocierMandataire).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {
                                    // Same confirm-then-send pattern as certificate renewal.
                                    objGlobal.g_objCommunication_Serveur.Envoi_SEV_Dissocier_Mandataire();
                                    m_dlgDialog.dismiss();
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir vous dissociez de ce mandataire?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Envoi d'une transaction
            m_objView.findViewById(R.id.cmdEnvoiTransaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pending offline work is processed only while connected, but the success
                    // message is shown either way.
                    if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                        Process_HorsLigne();
                    }
                    clsUtils.Msgbox("Opération réussi", clsEnum.eType_Couleur_MessageBox.Vert, false, false, null);
                }
            });

            //Mode Formation
            m_objView.findViewById(R.id.cmdModeFormation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {

                                    // The flag flips only after confirmation. The question text
                                    // was built from the value before the flip.
                                    m_bolModeFormation = !m_bolModeFormation;

                                    if (m_bolModeFormation) {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Désactiver mode formation");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundColor(getResources().getColor(R.color.color_red));

                                        // Recolours and retitles the main SEV banners as well as
                                        // this button. The else branch restores the normal colour
                                        // and titles.
                                        objExtend.findViewById(R.id.lblTitre_Information_Background).setBackgroundResource(R.color.couleurSEVBandeau_ModeFormation);
                                        objExtend.findViewById(R.id.lblTitre_Transaction_Background).setBackgroundResource(R.color.couleurSEVBandeau_ModeFormation);
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Information)).setText("SEV - Information générale\nMode formation");
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Transaction)).setText("SEV - Liste des dernières transactions\nMode formation");
                                    } else {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Active mode formation");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundResource(android.R.drawable.btn_default);
                                        objExtend.findViewById(R.id.lblTitre_Information_Background).setBackgroundResource(R.color.couleurSEVBandeau);
                                        objExtend.findViewById(R.id.lblTitre_Transaction_Background).setBackgroundResource(R.color.couleurSEVBandeau);
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Information)).setText("SEV - Information générale");
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Transaction)).setText("SEV - Liste des dernières transactions");
                                    }

                                }
                            }
                        };
                        // Asks to "activer" while the mode is off and "désactiver" while it is on.
                        clsUtils.Msgbox("Êtes-vous sur de vouloir " + ((!m_bolModeFormation) ? "activer" : "désactiver") + " le mode de formation?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            //Mode offline
            m_objView.findViewById(R.id.cmdModeOffline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {

                                    // Unlike training mode, this toggle only updates the button.
                                    // No banner changes.
                                    m_bolModeOffline = !m_bolModeOffline;

                                    if (m_bolModeOffline) {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Désactiver mode offline");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundColor(getResources().getColor(R.color.color_red));
                                    } else {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Active mode offline");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundResource(android.R.drawable.btn_default);
                                    }
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir " + ((!m_bolModeOffline) ? "activer" : "désactiver") + " le mode offline?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Content is set only after requestWindowFeature and all listener wiring. Requesting a
            // window feature after content is added throws.
            m_dlgDialog.setContentView(m_objView);
            m_dlgDialog.show();
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
}

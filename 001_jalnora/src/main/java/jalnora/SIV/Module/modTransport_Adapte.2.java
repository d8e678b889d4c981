package jalnora.SIV.Module;

import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class modTransport_Adapte {
    /**
     * Read by the summary for the meter type, route number and late cancellation amount. It must
     * hold the current sequence before Contruit_Resume_Mode_Paiement is called.
     */
    public static HashMap<?, ?> m_hmSequence;
    /**
     * Formats amounts as Canadian currency. NumberFormat is not synchronized, so this shared
     * instance should be used from one thread at a time.
     */
    public static final NumberFormat objFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);

    /**
     * Builds a text summary per payment mode for the destination stops with status 0. Every
     * configuration except STL also gets a footer with the meter, collected and claimable amounts.
     * Returns an empty string when no stop qualifies and the config is STL.
     */
    public static String Contruit_Resume_Mode_Paiement(ArrayList<clsInfo_Arret> alArret, double dblTaximetre) {
        Iterator<Map.Entry<String, Object>> it;
        String strRetour = "";

        double dblArgent_Percu_Sequence = 0.0;

        // Running totals for one payment code. Nombre counts the passengers and companions using
        // it, and Valeur sums their fare values. Valeur_Total is the amount shown and added to the
        // amount collected. Affiche_Zero forces the amount to show even at 0.
        class clsObject {
            int Nombre = 0;
            Double Valeur = 0.0;
            Double Valeur_Total = 0.0;
            Boolean Affiche_Zero = false;
        }

        if (clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur,
                clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)) {
            // For an hourly meter, the meter value passed in is replaced by the hourly price. A
            // missing Sur_Compteur value defaults to Non and keeps the argument.
            dblTaximetre = Calcule_Prix_A_Heure(m_hmSequence);
        }

        // Keyed by payment code, so the main passengers and companions of all stops that share a
        // code share one entry.
        HashMap<String, Object> hmTotal_Invite = new HashMap<>();

        try {
            //-- Groupe les données des passagers par mode de paiement.
            for (clsInfo_Arret objArret : alArret) {
                if (objArret.Statut != 0) {
                    //-- Ignore les arrêts dont le statut n'est pas 0.
                    continue;
                }
                if (objArret.TypeAdresse != clsEnum.eType_Adresse_TA.Destination) {
                    //-- Ignore les arrêts qui ne sont pas des destinations.
                    continue;
                }

                objGlobal.clsMode_Paiement_TA objMode_Paiement_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_1_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_2_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_2, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_3_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_3, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_4_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_4, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_5_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_5, ""));

                // -1.0 marks an amount received that was never recorded. A recorded 0.0 counts as
                // present and replaces the fare value. A stored value of exactly -1.0 is read as
                // absent.
                double dblTail_Invite = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, -1.0);
                double dblTail_Invite_Accompagnateur_1 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_1, -1.0);
                double dblTail_Invite_Accompagnateur_2 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_2, -1.0);
                double dblTail_Invite_Accompagnateur_3 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_3, -1.0);
                double dblTail_Invite_Accompagnateur_4 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_4, -1.0);
                double dblTail_Invite_Accompagnateur_5 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_5, -1.0);

                //-- Créé un Hashmap pour calculer la valeur totale de chaque code par mode de paiement.
                clsObject clsDetail_Code;

                // An empty code means this person has no payment mode and is not counted at all.
                if (!objMode_Paiement_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Info.Valeur_Argent;
                    if (objMode_Paiement_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    // With the config flag on, the total gets both the fare value and the amount
                    // received. With it off, the amount received replaces the fare value, which is
                    // used only when nothing was received. Example: fare 3.50 and received 2.00
                    // give 5.50 with the flag and 2.00 without; with nothing received, both give
                    // 3.50. The five companion blocks follow the same rule.
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Info.Valeur_Argent + dblTail_Invite);
                    } else if (dblTail_Invite != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_1_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_1_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_1_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_1 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_1);
                    } else if (dblTail_Invite_Accompagnateur_1 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_1;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_1_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_2_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_2_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_2_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_2 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_2);
                    } else if (dblTail_Invite_Accompagnateur_2 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_2;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_2_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_3_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_3_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_3_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_3 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_3);
                    } else if (dblTail_Invite_Accompagnateur_3 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_3;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_3_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_4_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_4_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_4_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent;
                    // The main passenger and companions 1 to 3 force the amount to show under any
                    // configuration. Companions 4 and 5 do so only under STM.
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        if (objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent > 0.0) {
                            clsDetail_Code.Affiche_Zero = true;
                        }
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_4 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_4);
                    } else if (dblTail_Invite_Accompagnateur_4 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_4;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_4_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_5_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_5_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_5_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent;
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        if (objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent > 0.0) {
                            clsDetail_Code.Affiche_Zero = true;
                        }
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_5 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_5);
                    } else if (dblTail_Invite_Accompagnateur_5 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_5;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_5_Info.Code, clsDetail_Code);
                }
            }

            //
            //-- Construit le résumé.
            //
            it = hmTotal_Invite.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Object> pair = it.next();

                // When there are fewer than 6 codes, a blank line separates them; with 6 or more,
                // they stay one per line. Counts of 9 or less get a leading space so they line up
                // with two-digit counts. The amount is left out only when the total is 0 and no
                // entry had a positive fare value. HashMap has no fixed order, so the lines may
                // come out in any order.
                strRetour += (strRetour.equals("") ? "" : ("\r\n" + (hmTotal_Invite.size() < 6 ? "\r\n" : "")))
                        + (((clsObject) pair.getValue()).Nombre <= 9 ? " " : "") + ((clsObject) pair.getValue()).Nombre
                        + "x: "
                        + pair.getKey()
                        + (((clsObject) pair.getValue()).Valeur_Total == 0.0 && !((clsObject) pair.getValue()).Affiche_Zero ? "" : " (" + objFormatter.format(((clsObject) pair.getValue()).Valeur_Total) + ")");

                // The amount collected is the sum of every code's Valeur_Total, so it follows the
                // same config rule as each line.
                dblArgent_Percu_Sequence += ((clsObject) pair.getValue()).Valeur_Total;

            }

            // STL gets only the per-code lines, with no footer.
            if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STL) {
                double dblMontant_Annulation_Tardive = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, 0.0);

                strRetour += "\r\n-------------------------";
                if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.Normal) {
                    strRetour += "\r\n Taximètre : " + objFormatter.format(dblTaximetre) + " ";
                }
                strRetour += "\r\n Montant perçu : " + objFormatter.format(dblArgent_Percu_Sequence) + " ";

                //-- STM: Si la tournée est accessible, ajoute les frais d'accessibilité au totale.
                if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM && dblTaximetre > 0) {
                    // The default "---" never ends with "X", so a missing route number adds no
                    // fee.
                    if (clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "---").endsWith("X")) {
                        strRetour += "\r\n Montant tournée accessible : $4.00 ";
                        // The fee is added after the meter line is written. The displayed meter
                        // leaves it out, but the amount to claim includes it. Example: a meter of
                        // 20.00 on route "123X" becomes 24.00; with 5.50 collected and no late
                        // cancellation, the claim is 18.50.
                        dblTaximetre += 4.0;
                    }
                }

                // Shown only for a positive amount; the default 0.0 leaves the line out and adds
                // nothing to the claim.
                if (dblMontant_Annulation_Tardive > 0.0) {
                    strRetour += "\r\n Montant no-load : " + objFormatter.format(dblMontant_Annulation_Tardive) + " ";
                }
                if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.Normal) {
                    // Amount to claim is the meter, including any accessibility fee, minus the
                    // amount collected, plus the late cancellation amount. Example: 24.00 - 5.50 +
                    // 3.00 = 21.50.
                    strRetour += "\r\n Montant à réclamer : " + objFormatter.format(dblTaximetre - dblArgent_Percu_Sequence + dblMontant_Annulation_Tardive) + "  ";
                }

            }
        } catch (RuntimeException ex) {
            // The exception is logged and whatever text was built so far is returned, so callers
            // may receive a partial summary.
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return strRetour;
    }

    public static void Arriver_Sequence_Journee(final HashMap<?, ?> hmCommande, final HashMap<?, ?> hmSequence) {
        @SuppressWarnings("unchecked")
        final HashMap m_hmCommande = (HashMap) hmCommande.clone();

        try {
            Boolean bolMode_Silencieux = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Silencieux, false);

            // Silent updates apply only while the day list screen is shown. This return also skips
            // the reset at the end, so the one-time suppression flag stays set.
            if (bolMode_Silencieux && (objGlobal.objMain == null || objGlobal.objMain.getContentView() == null || objGlobal.objMain.getContentView().getId() != R.layout.ta_liste_ta_journee)) {
                return;
            }

            if (hmSequence != null && hmSequence.size() > 0) {
                @SuppressWarnings("unchecked") final ArrayList alSequence_Journee = (ArrayList) clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_Journee);

                // With no main activity, nothing is posted and the list is not filled.
                if (objGlobal.objMain != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // In silent mode the current screen is kept; otherwise the app
                                // goes back to the home menu first. The list is filled even if
                                // that navigation throws.
                                if (!bolMode_Silencieux) {
                                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                                }
                            } catch (RuntimeException ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }

                            modTransport_Adapte.Liste_TA_Journee.Popule_Sequences_Journee_TA(m_hmCommande, alSequence_Journee);
                        }
                    });
                }
            } else if (!objGlobal.bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois) {
                // A missing or empty sequence shows a red message unless suppression was requested
                // for this one time.
                clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_Aucune_Donnees_Sequence),
                        clsEnum.eType_Couleur_MessageBox.Rouge,
                        false);
            }

        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        // Cleared on every path except the silent early return, so one suppression request hides
        // at most one message.
        objGlobal.bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois = false;
    }

    public static void Arriver_Assignation_Automatique(HashMap<?, ?> hmCommande, HashMap<?, ?> hmSequence) {
        try {

            String strHeure = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure, "");
            String strAdresse_Depart = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Depart, "");

            // Fills the %ADRESSE% and %HEURE% placeholders; a missing value becomes an empty
            // string.
            clsUtils.MessageBox_Assignation_Automatique(clsUtils.GetString(R.string.Titre_Message_Adresse_Depart_Assignation_Automatique).replace("%ADRESSE%", strAdresse_Depart).replace("%HEURE%", strHeure));

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
}

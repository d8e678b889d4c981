/*
 * Turns a server update about the vehicle's place in a zone and a sub-zone into the look of two
 * status panels, the dome colour and a few global flags. Arrivee_Position_Sur_Zonage reads both
 * zone maps and the shared on-call and deactivation values from the incoming map. It then posts
 * two tasks to the UI thread: the main panel first, then the sub-zone panel followed by the layout
 * check. Popule_Position_sur_Zonage picks one display state for a panel (out of service, accroché
 * with a position, en direction, not accroché, on call or deactivated) while holding a lock on the
 * shared status view, then decides whether that panel is shown. A penalty countdown runs on its
 * own thread and posts text changes back to the UI thread, and Active_Double keeps the spacer
 * between the panels in step with how many are shown.
 */
package jalnora.SIV.Module;

import android.view.View;
import android.widget.LinearLayout;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsAccrochage_Item;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class modInformation_Accrochage {

    /**
     * Last on-call flag received, written on the calling thread before the UI tasks are posted, so
     * other code sees it even while the panels are still being redrawn.
     */
    public static Boolean g_bolEst_Sur_Appel = false;

    /**
     * Only hmVariables1 is read; both the main-zone and sub-zone maps are nested inside it.
     */
    public static void Arrivee_Position_Sur_Zonage(HashMap<?, ?> hmVariables, HashMap<?, ?> hmVariables1) {
        try {
            // INFORMATION ACCROCHAGE
            final HashMap hmInformation_Accrochage_Zonage = clsUtils.Recupere_Variable(hmVariables1, clsEnum_Communication.eListe_Variable_General_CMD.Information_Accrochage_Zonage, (HashMap) null);
            //INFORMATION ACCROCHAGE DANS LES SOUS-ZONAGES
            final HashMap hmInformation_Accrochage_Sous_Zonage = clsUtils.Recupere_Variable(hmVariables1, clsEnum_Communication.eListe_Variable_General_CMD.Information_Accrochage_Sous_Zonage, (HashMap) null);

            // One snapshot is built here and captured by both UI tasks, so both panels see the
            // same on-call and deactivation values for this update.
            final clsInfo_Position_Accrochage objInfo_Position_Accrochage = new clsInfo_Position_Accrochage();
            // The top-level value wins; the zone map's value is the fallback, and false is used if
            // neither has it.
            objInfo_Position_Accrochage.bolEst_Sur_Appel = clsUtils.Recupere_Variable(hmVariables1, clsEnum_Communication.eListe_Variable_General_CMD.Est_Sur_Appel, clsUtils.Recupere_Variable(hmInformation_Accrochage_Zonage, clsEnum_Communication.eListe_Variable_General_CMD.Est_Sur_Appel, Boolean.valueOf(false)));
            objInfo_Position_Accrochage.bolEst_En_Desactivation = clsUtils.Recupere_Variable(hmVariables1, clsEnum_Communication.eListe_Variable_General_CMD.Est_Desactive, clsUtils.Recupere_Variable(hmInformation_Accrochage_Zonage, clsEnum_Communication.eListe_Variable_General_CMD.Est_Desactive, Boolean.valueOf(false)));
            // The remaining penalty seconds come only from the top-level map, with 0 meaning no
            // countdown.
            objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation = clsUtils.Recupere_Variable(hmVariables1, clsEnum_Communication.eListe_Variable_General_CMD.Nombre_Seconde_Restant_Desactivation, Integer.valueOf(0)).intValue();

            g_bolEst_Sur_Appel = objInfo_Position_Accrochage.bolEst_Sur_Appel;

            // Without a main activity there is no UI thread to post to, so the panels stay as they
            // were and only the static flag changes.
            if (objGlobal.objMain != null) {

                // The two tasks run in the order they are posted, so the main panel is filled, and
                // any dome reset it triggers happens, before the sub-zone panel is updated.
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bolPrincipal is true here, so this call is the only one that touches
                        // objGlobal.bolEst_Accroche and the horizontal panel.
                        Popule_Position_sur_Zonage(hmInformation_Accrochage_Zonage, (clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage), objInfo_Position_Accrochage, true);
                    }
                });
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clsAccrochage_Item objStatut_Accrochage_Sous_Zonage = (clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage_SousZonage);
                        Popule_Position_sur_Zonage(hmInformation_Accrochage_Sous_Zonage, objStatut_Accrochage_Sous_Zonage, objInfo_Position_Accrochage);
                        // Must run after the sub-zone panel is filled, because it reads the Actif
                        // flag that the fill has just set.
                        Verifie_Si_Place_Double_Accrochage();
                    }
                });
            }

        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    public static void Verifie_Si_Place_Double_Accrochage() {
        try {
            LinearLayout objSpacer = (LinearLayout) objGlobal.objStatus_Systeme.findViewById(R.id.objSpacer);
            clsAccrochage_Item objStatut_Accrochage_Sous_Zonage = (clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage_SousZonage);
            // Actif is set by Popule_Position_sur_Zonage; a visible sub-zone panel hides the
            // spacer, and an inactive one shows it.
            if (objStatut_Accrochage_Sous_Zonage.Actif) {
                if (objStatut_Accrochage_Sous_Zonage.getVisibility() != View.VISIBLE) {
                    objStatut_Accrochage_Sous_Zonage.setVisibility(View.VISIBLE);
                }

                Active_Double(true);

            } else {
                Active_Double(false);
            }
            // When the status view sits inside a layout that contains
            // cadre_Status_Systeme_dans_appel, only the main panel is kept. The sub-zone panel and
            // the spacer both end up GONE whatever Actif said.
            if (objGlobal.objStatus_Systeme.getParent() != null && objGlobal.objStatus_Systeme.getParent().getParent() != null) {
                if (((LinearLayout) objGlobal.objStatus_Systeme.getParent().getParent()).findViewById(R.id.cadre_Status_Systeme_dans_appel) != null) {

                    // Active_Double(false) makes the spacer visible, and the line after next hides
                    // it again, so the net result here is a hidden spacer.
                    Active_Double(false);
                    objStatut_Accrochage_Sous_Zonage.setVisibility(View.GONE);
                    objSpacer.setVisibility(View.GONE);
                }
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Sub-zone form: bolPrincipal false means Est_Accroche defaults to false and no global flag or
     * horizontal panel is touched.
     */
    private static void Popule_Position_sur_Zonage(HashMap<?, ?> hmZonage, clsAccrochage_Item objStatut_Accrochage, clsInfo_Position_Accrochage objInfo_Position_Accrochage) {
        Popule_Position_sur_Zonage(hmZonage, objStatut_Accrochage, objInfo_Position_Accrochage, false);
    }

    private static void Popule_Position_sur_Zonage(HashMap<?, ?> hmZonage, clsAccrochage_Item objStatut_Accrochage, clsInfo_Position_Accrochage objInfo_Position_Accrochage, boolean bolPrincipal) {


        // Both UI tasks and any other code that locks the status view are serialised on this lock,
        // so two fills of panels in the same view never interleave.
        synchronized (objGlobal.objStatus_Systeme) {


            try {
                // The listener is cleared first; only branches that set a new one below leave the
                // panel clickable.
                objStatut_Accrochage.setOnClickListener(null);
                // The default follows bolPrincipal: a main-zone map without Est_Accroche counts as
                // accroché, and a sub-zone map without it counts as not accroché.
                boolean bolEst_Accroche = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Est_Accroche, Boolean.valueOf(bolPrincipal));
                boolean bolEst_Desactive = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Est_Desactive, Boolean.valueOf(false));
                boolean bolEst_EnDirection = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Est_EnDirection, Boolean.valueOf(false));
                long lngPosition = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Position_Sur_Zonage, Integer.valueOf(0));
                long lngNombre_Vehicule = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.NB_Voiture_Sur_Zonage, Integer.valueOf(0));
                String strType_Endroit = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Type_Endroit, "");
                String strNo_Zonage = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.No_Zonage, "");
                String strMessage = clsUtils.Recupere_Variable(hmZonage, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");

                // The global accroché flag is cleared on every main update and set back to true
                // only in the accroché branch outside a coffee break.
                if (bolPrincipal) {
                    objGlobal.bolEst_Accroche = false;
                }

                // A deactivation reported at top level overrides the zone map's own flag.
                if (objInfo_Position_Accrochage.bolEst_En_Desactivation) {
                    bolEst_Desactive = true;
                }

                // Any countdown left from the previous update is interrupted and dropped; a new
                // one is started only in the penalty branch below.
                if (objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite != null) {
                    objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite.interrupt();
                    objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite = null;
                }

                if (bolPrincipal) {
                /*
                 S'il n'est pas désactivé, et que le dôme était désactivé, on doit réinitialiser le dôme
                 */
                    if (!bolEst_Desactive) {
                        // A dome that the server had disabled is reset once the main zone no
                        // longer reports deactivation, before the dome status checks below.
                        if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {
                            objGlobal.objMain.Reset_Dome();
                        }
                    }
                }


                // Dôme ni allumé, ni fermé, ni désactivé par le serveur : affichage hors service
                if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Allume && objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme && objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {

                    // In the dome checks in this method, the dome colour is only ever changed when
                    // the vehicle is not on call; the on-call case sets its own blue colour
                    // further down.
                    if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                        modPrincipal.Change_Couleur_Dome(true);

                    }

                    objStatut_Accrochage.setTitre_Zonage(strType_Endroit);
                    objStatut_Accrochage.setNumero_Zonage(strNo_Zonage);


                    objStatut_Accrochage.setSi_Accroche(clsUtils.GetString(R.string.Mot_Hors_Service));

                    objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Gris);
                    objStatut_Accrochage.setPosition("");

                    // The click re-reads the dome status at click time: the removal request is
                    // sent only if the server disabled the dome in the meantime, and the status
                    // and dome are reset in every case.
                    objStatut_Accrochage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {
                                        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Retrait_Desactivation_Par_Serveur();
                                    }
                                    Reset_Statut();
                                    objGlobal.objMain.Reset_Dome();
                                }
                            });

                        }
                    });
                } else {

                    // All four conditions must hold for the accroché display; a position of 0
                    // means no rank, even if Est_Accroche is true.
                    if (lngPosition != 0 && bolEst_Accroche && !bolEst_Desactive && !bolEst_EnDirection) {
                        if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                            modPrincipal.Change_Couleur_Dome(true);
                        }

                        objStatut_Accrochage.setPosition("");


                        // During a coffee break the main panel shows the pause text, and
                        // objGlobal.bolEst_Accroche stays false.
                        if (bolPrincipal && objGlobal.Est_En_Pause_Cafe) {
                            objStatut_Accrochage.setSi_Accroche("** " + clsUtils.GetString(R.string.Mot_Pause_Cafe) + " **");

                        } else {
                            objStatut_Accrochage.setSi_Accroche(clsUtils.GetString(R.string.Mot_Accroche) + ": " + clsUtils.GetString(R.string.Mot_Accroche_Oui));
                            if (bolPrincipal) {
                                objGlobal.bolEst_Accroche = true;
                            }
                        }
                        // Green when the place type matches the configured main zone type, yellow
                        // otherwise. For example, type "poste" (any case) with a Poste config
                        // gives green, and any other type with that config gives yellow. The
                        // insert sound plays only when Couleur_Accrochage returns true.
                        if (strType_Endroit.toUpperCase().equals("Poste".toUpperCase())) {
                            if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste) {
                                if (objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Vert)) {
                                    clsUtils.Initialise_Son(R.raw.snd_insert);
                                }
                            } else {
                                if (objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Jaune)) {
                                    clsUtils.Initialise_Son(R.raw.snd_insert);
                                }
                            }
                        } else {
                            if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste) {
                                if (objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Jaune)) {
                                    clsUtils.Initialise_Son(R.raw.snd_insert);
                                }
                            } else {
                                if (objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Vert)) {
                                    clsUtils.Initialise_Son(R.raw.snd_insert);
                                }
                            }
                        }

                        // With ranks hidden, only the vehicle count is shown; otherwise the
                        // position is shown over the count, for example 3 and 7 give "3 / 7".
                        if (objGlobal.objConfig.bolActive_Cacher_Rang_Accrochage) {
                            objStatut_Accrochage.setTag_Zone(clsUtils.GetString(R.string.Mot_Nombre_Vehicule) + ":");
                            objStatut_Accrochage.setPosition(String.valueOf(lngNombre_Vehicule));
                        } else {
                            objStatut_Accrochage.setTag_Zone(clsUtils.GetString(R.string.Mot_Position_Actuelle) + ":");
                            objStatut_Accrochage.setPosition(lngPosition + " / " + lngNombre_Vehicule);
                        }

                    } else {
                        // Heading to a call takes precedence over the not-accroché display and
                        // leaves the dome colour unchanged.
                        if (bolEst_EnDirection) {
                            objStatut_Accrochage.setSi_Accroche("");
                            objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Bleu);
                            objStatut_Accrochage.setPosition(clsUtils.GetString(R.string.Mot_En_Direction));

                        } else {

                            objStatut_Accrochage.setSi_Accroche(clsUtils.GetString(R.string.Mot_Accroche) + ": " + clsUtils.GetString(R.string.Mot_Accroche_Non));
                            objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Rouge);
                            objStatut_Accrochage.setPosition("");

                            // With the dome Ferme the panel stays red but shows the meter-on text
                            // instead of an empty position.
                            if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme) {
                                if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                                    modPrincipal.Change_Couleur_Dome(true);
                                }

                                objStatut_Accrochage.setPosition(clsUtils.GetString(R.string.Mot_Compteur_Allume));

                            } else {

                                // On call, the dome is set blue directly instead of going through
                                // Change_Couleur_Dome.
                                if (objInfo_Position_Accrochage.bolEst_Sur_Appel) {

                                    modPrincipal.Set_Couleur_Dome_Bleu();
                                    objStatut_Accrochage.setPosition(clsUtils.GetString(R.string.Mot_Sur_Appel));
                                } else {

                                    if (bolEst_Desactive) {
                                        if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                                            // A deactivation seen only in the zone map marks the
                                            // dome as disabled by the server and makes the panel
                                            // clickable to ask for its removal. A deactivation
                                            // reported at top level resets the dome instead.
                                            if (!objInfo_Position_Accrochage.bolEst_En_Desactivation) {

                                                objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Desactive_Par_Serveur;
                                                modPrincipal.Change_Couleur_Dome(true);

                                                objStatut_Accrochage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {
                                                                    objGlobal.g_objCommunication_Serveur.Envoi_Demande_Retrait_Desactivation_Par_Serveur();
                                                                }
                                                                Reset_Statut();
                                                                objGlobal.objMain.Reset_Dome();
                                                            }
                                                        });

                                                    }
                                                });
                                            } else {
                                                objGlobal.objMain.Reset_Dome();
                                            }
                                        }

                                        objStatut_Accrochage.setSi_Accroche(clsUtils.GetString(R.string.Mot_Hors_Service));

                                        objStatut_Accrochage.setTitre_Zonage(strType_Endroit);


                                        // A zone number of "0" with no place type is shown as
                                        // blank rather than as "0".
                                        objStatut_Accrochage.setNumero_Zonage(strType_Endroit.isEmpty() && strNo_Zonage.equals("0") ? "" : strNo_Zonage);


                                        objStatut_Accrochage.setPosition(clsUtils.GetString(R.string.Mot_Desactive));


                                        objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Gris);

                                    } else {
                                        // Not deactivated, not on call and not ferme: the dome
                                        // colour is refreshed only when a zone map was actually
                                        // received.
                                        if (hmZonage != null) {
                                            if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                                                modPrincipal.Change_Couleur_Dome(true);
                                            }
                                        }
                                    }

                                }

                            }
                        }
                    }
                    // Pénalité en cours ou message du serveur à afficher
                    if (!strMessage.isEmpty() || (bolPrincipal && objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation > 0)) {

                        // The remaining seconds are shared by both panels, so a sub-zone panel
                        // that also has a message shows the same countdown.
                        if (objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation > 0) {
                            objStatut_Accrochage.setTag_Zone_Visibility(View.GONE);
                            objStatut_Accrochage.setPosition("");
                            objStatut_Accrochage.setPosition("Désactivation\r\n" + objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation + " Seconde(s)");
                            if (objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation > 0) {
                                // The countdown is a Runnable wrapped in a fresh Thread; it ends
                                // by itself once the penalty time has passed.
                                objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite = new Thread(new Mise_A_Jour_Seconde_Penalite_Thread(objStatut_Accrochage, objInfo_Position_Accrochage.lngNombre_Seconde_Restant_Desactivation));
                                objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite.setName("Mise_A_Jour_Seconde_Penalite");
                                objStatut_Accrochage.m_objThread_Mise_A_Jour_Seconde_Penalite.start();
                            }
                            final String strMessage_A_Afficher_final = strMessage;
                            // The click shows the message only if some text remains once the
                            // "[Pénalité] " prefix is removed, so a prefix-only message leaves the
                            // panel with no click action.
                            if (!strMessage_A_Afficher_final.replace("[Pénalité] ", "").isEmpty()) {
                                objStatut_Accrochage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clsUtils.Msgbox("Message : \r\n" + strMessage_A_Afficher_final.replace("[Pénalité] ", ""), clsEnum.eType_Couleur_MessageBox.Rouge, false, false);
                                    }
                                });
                            }

                        } else {
                            // Without a penalty, the server message replaces the position text
                            // only when the zone is deactivated.
                            if (bolEst_Desactive) {
                                objStatut_Accrochage.setPosition("");
                                objStatut_Accrochage.setPosition(strMessage);
                            }
                        }
                    }

                }


                // A blank zone number means no zone, unless the zone is deactivated, in which case
                // the number is still shown below. A dome that was closed by hand keeps the panel
                // as it was.
                if (strNo_Zonage.trim().equals("") && !bolEst_Desactive) {

                    if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme_Manuellement) {
                        if (hmZonage != null) {
                            if (!objInfo_Position_Accrochage.bolEst_Sur_Appel) {
                                modPrincipal.Change_Couleur_Dome(true);
                            }
                        }


                        objStatut_Accrochage.setNumero_Zonage("");
                        objStatut_Accrochage.setTitre_Zonage("");

                        // Actif is what Verifie_Si_Place_Double_Accrochage reads to decide whether
                        // the sub-zone panel and the spacer are shown.
                        objStatut_Accrochage.Actif = false;
                        if (objStatut_Accrochage.getVisibility() != View.GONE) {
                            objStatut_Accrochage.setVisibility(View.GONE);
                        }

                        if (bolPrincipal) {
                            objGlobal.objStatut_Accrochage_Horizontal.Affiche_Accrochage(false);
                        }
                        objStatut_Accrochage.Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage.Gris);
                    }
                } else {
                    objStatut_Accrochage.setTitre_Zonage(strType_Endroit);
                    // The same "0" blanking as in the deactivated branch applies only while
                    // deactivated; otherwise the number is shown as received.
                    if (bolEst_Desactive) {
                        objStatut_Accrochage.setNumero_Zonage(strType_Endroit.isEmpty() && strNo_Zonage.equals("0") ? "" : strNo_Zonage);
                    } else {
                        objStatut_Accrochage.setNumero_Zonage(strNo_Zonage);
                    }

                    // The main panel is always shown when it has a zone number. A sub-zone panel
                    // is hidden while the dome is closed by hand or disabled by the server.
                    if ((objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme_Manuellement && objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) || bolPrincipal) {

                        objStatut_Accrochage.Actif = true;
                        if (objStatut_Accrochage.getVisibility() != View.VISIBLE) {
                            objStatut_Accrochage.setVisibility(View.VISIBLE);


                            // The horizontal panel is shown only when the main panel goes from
                            // hidden to visible, not on every update.
                            if (bolPrincipal) {
                                objGlobal.objStatut_Accrochage_Horizontal.Affiche_Accrochage(true);
                            }

                        }
                    } else {
                        objStatut_Accrochage.Actif = false;
                        if (objStatut_Accrochage.getVisibility() != View.GONE) {
                            objStatut_Accrochage.setVisibility(View.GONE);
                        }

                    }


                }


            } catch (RuntimeException ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }

    /**
     * Clears both panels and the horizontal panel, then shows the spacer because no double display
     * remains. It is called from the out-of-service click handlers before the dome is reset.
     */
    public static void Reset_Statut() {
        ((clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage)).Reset();
        ((clsAccrochage_Item) objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage_SousZonage)).Reset();
        objGlobal.objStatut_Accrochage_Horizontal.Reset();
        Active_Double(false);
    }

    /**
     * Any RuntimeException, such as the spacer view not being found, is swallowed so that a layout
     * without a spacer does not break the update.
     */
    public static void Active_Double(Boolean bolActive) {
        try {
            // Le séparateur est caché lorsque les deux accrochages sont affichés
            if (bolActive) {
                objGlobal.objStatus_Systeme.findViewById(R.id.objSpacer).setVisibility(View.GONE);
            } else {
                objGlobal.objStatus_Systeme.findViewById(R.id.objSpacer).setVisibility(View.VISIBLE);
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Values shared by both panels for a single update. The deactivation flag forces each panel
     * into the deactivated state, and the seconds drive the penalty countdown.
     */
    private static class clsInfo_Position_Accrochage {
        public Boolean bolEst_Sur_Appel = false;
        public Boolean bolEst_En_Desactivation = false;
        public long lngNombre_Seconde_Restant_Desactivation = 0;
    }

    // Met à jour le décompte de la pénalité affiché jusqu'à sa fin
    private static class Mise_A_Jour_Seconde_Penalite_Thread extends Thread {
        /**
         * The end time is fixed once at construction, so the countdown does not drift with how
         * often the loop runs.
         */
        Date dtPenalite_Termine = new Date();
        clsAccrochage_Item m_objAccrochage_Item = null;

        public Mise_A_Jour_Seconde_Penalite_Thread(clsAccrochage_Item objAccrochage_Item, long lngSecondes_Restant) {
            // For example, 30 seconds left at construction gives an end time 30000 ms after now.
            dtPenalite_Termine = new Date(new Date().getTime() + (lngSecondes_Restant * 1000));
            m_objAccrochage_Item = objAccrochage_Item;
        }

        @Override
        public void run() {
            try {
                while (true) {

                    // Truncating to whole seconds means the text reads 0 for up to a second before
                    // the loop ends.
                    long lngSecondes = TimeUnit.MILLISECONDS.toSeconds(dtPenalite_Termine.getTime() - new Date().getTime());

                    // The loop ends only after the end time has passed or when an exception leaves
                    // it.
                    if (lngSecondes < 0) {
                        break;
                    }
                    final String strMessage;
                    // Above 90 seconds the text switches to minutes rounded up. For example, 125 s
                    // gives 125/60 = 2, and since 2 < 2.08 the text shows 3; 120 s stays at 2, and
                    // 91 s shows 2.
                    if (lngSecondes > 90) {
                        long lngMinutes = lngSecondes / 60;
                        if (lngMinutes < (double) lngSecondes / 60.0) {
                            lngMinutes += 1;
                        }
                        strMessage = "Désactivation\r\n" + lngMinutes + " Minute(s)";

                    } else {
                        strMessage = "Désactivation\r\n" + lngSecondes + " Seconde(s)";
                    }
                    // The panel text is compared on this thread, and the UI is posted to only when
                    // it changes. With a 500 ms sleep, each second or minute value is written
                    // once.
                    if (!m_objAccrochage_Item.getPosition().equals(strMessage)) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_objAccrochage_Item.setPosition(strMessage);
                            }
                        });
                    }

                    // Any exception, including one raised while sleeping, ends the countdown
                    // silently and leaves the last text on the panel.
                    clsUtils.Sleep(500);

                }
            } catch (Exception ex) {

            }

        }
    }
}

package jalnora.SIV.Module;
import android.location.Location;
import android.widget.Button;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class modTransport_Adapte {
	public static HashMap<?,?> m_hmSequence = null;
	
	private static boolean m_bolCancelle_Porte_Envoye = false;
	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	private static clsDialog m_objDialog_Choix_Cancellation = null;
		
	public static clsDialog.clsDialogRef m_objDialogRef_Msgbox_Cancellation = null;
	
	public static class Activite_En_Cours {

		/**
		 * This instance is never started. isAlive() is false for it, so the first confirmation
		 * replaces it.
		 */
		private static Thread_Apres_Confirmation_Absence_Delai_Fermeture m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();  
		
		/**
		 * Runs the checks in order: too early, distance, confirmation message, optional free text,
		 * then the final action. Any check that fails stops the chain. A null entry does nothing.
		 */
		private static void Button_Annulation_onClick(objGlobal.clsListe_Message_Annulation_MDT_TA pobjListe_Message_Annulation_MDT_TA, Button pobjButton_1, Button pobjButton_2, Button pobjButton_3, Button pobjButton_4){
			try{
				// Stays empty unless the free-text prompt fills it.
				final RefObject<String> pstrBouton_Message = new RefObject<String>("");
				
				if(pobjListe_Message_Annulation_MDT_TA == null)
					return;

				// Acts only on response 1. Annulation_MDT and Annulation_Temporaire_MDT close out
				// the stop; every other action only sends the cancellation and refreshes the
				// buttons.
				clsUtils.ionClose objReponse_Final = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){
							if(!pobjListe_Message_Annulation_MDT_TA.Action.equals("Annulation_MDT") && !pobjListe_Message_Annulation_MDT_TA.Action.equals("Annulation_Temporaire_MDT")){
								// Runs on the UI thread because it sends the cancellation and
								// changes button states.
								objGlobal.objMain.runOnUiThread(new Runnable(){
						            public void run(){
										boolean bolDelai_Fermeture_Actif = false;
										try{
											Canceller_Porte_Arret_En_Cours(pobjListe_Message_Annulation_MDT_TA.Bouton_Message, pobjListe_Message_Annulation_MDT_TA.Bouton_Code, pobjListe_Message_Annulation_MDT_TA.Bouton_Code_Supplementaire);
											if(pobjListe_Message_Annulation_MDT_TA.Action.equals("Message_Sans_Flag_Annulation")){
												// For this action the sent-cancellation flag is
												// cleared after the send.
												m_bolCancelle_Porte_Envoye = false;
											}
											if(!pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation.isEmpty()){
												m_objDialogRef_Msgbox_Cancellation = clsUtils.Msgbox(pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation, clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture);
												if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM && pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture > 0 && pobjListe_Message_Annulation_MDT_TA.Desactive_Si_Annulation_Porte_Envoye == 1){
													// The delay is in seconds; 30 gives an end 30000 ms
													// from now.
													long lngFin_Delai = System.currentTimeMillis() + pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture * 1000;
													int intDelai = pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture * 1000;
													// Un seul thread de délai de fermeture à la fois
													if(m_thread_apres_confirmation_Absence_delai_fermeture == null || !m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()){
														m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();
														m_thread_apres_confirmation_Absence_delai_fermeture.setTemp(lngFin_Delai, intDelai);
														// Needs a current stop; a null stop falls into the
														// catch below.
														m_thread_apres_confirmation_Absence_delai_fermeture.m_strArret_Unique = m_objInfo_Arret_En_Cours.ChampUnique;
														m_thread_apres_confirmation_Absence_delai_fermeture.start();
													}
													// Set even when a thread is already running, so
													// button 3 stays disabled for that delay too.
													bolDelai_Fermeture_Actif = true;
												}
											}
										}catch(Exception ex){
											clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
											// Returning here skips the button updates below.
											return;
										}
										try{
											// Key is the button number plus "E" for Embarquement,
											// else "D", e.g. "1E". A value of 1 disables the
											// button, -1 enables it, and any other value leaves it
											// as it is.
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_1 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get("1" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_1 != null){
												if(objMessage_1.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_1.setEnabled(false);
												}else if(objMessage_1.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_1.setEnabled(true);
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_2 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get("2" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_2 != null){
												if(objMessage_2.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_2.setEnabled(false);
												}else if(objMessage_2.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_2.setEnabled(true);
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_3 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get("3" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_3 != null){
												if(objMessage_3.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_3.setEnabled(false);
												}else if(objMessage_3.Desactive_Si_Annulation_Porte_Envoye == -1){
													// Le bouton 3 reste désactivé pendant le délai de fermeture
													if(bolDelai_Fermeture_Actif){
														pobjButton_3.setEnabled(false);
													}else{
														pobjButton_3.setEnabled(true);
													}
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_4 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get("4" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_4 != null){
												if(objMessage_4.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_4.setEnabled(false);
												}else if(objMessage_4.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_4.setEnabled(true);
												}
											}
										}catch(Exception ex){
										}
									}									
								});
							}else{
								objGlobal.objMain.runOnUiThread(new Runnable(){
						            public void run(){
										try{
											// The free-text message, when one was entered,
											// replaces the configured Bouton_Message.
											Canceller_Porte_Arret_En_Cours(!pstrBouton_Message.value.isEmpty() ? pstrBouton_Message.value : pobjListe_Message_Annulation_MDT_TA.Bouton_Message, pobjListe_Message_Annulation_MDT_TA.Bouton_Code, pobjListe_Message_Annulation_MDT_TA.Bouton_Code_Supplementaire);
											if(m_objDialog_Choix_Cancellation != null)
												m_objDialog_Choix_Cancellation.dismiss();
											// The current stop gets status 0 and its linked stop
											// status 1. The object fields and their sequence data
											// are kept in step.
											clsInfo_Arret objInfo_Arret = m_objInfo_Arret_En_Cours;
											objInfo_Arret.Statut = 0;
											objInfo_Arret.objLiaison.Statut = 1;
											clsUtils.Set_Variable(objInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
											clsUtils.Set_Variable(objInfo_Arret.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
											clsUtils.Set_Variable(objInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);
											btnVoiture_Click(false);
										}catch(Exception ex){
											clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
										}
									}
								});
							}
						}
					}
				};
				
				// On confirmation, a %FREETEXT% message first asks for text; otherwise it goes
				// straight to the final action.
				clsUtils.ionClose fermeture = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){    
							if(pobjListe_Message_Annulation_MDT_TA.Bouton_Message.contains("%FREETEXT%")){
								new clsPromptDialog (objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Question_Annulation_FreeText), "", 1, false){
					        	    @Override
					                public boolean onOkClicked(String SaisieUtilisateur) {
					        	    	// Empty input closes the prompt without running the final
					        	    	// action.
					        	    	if(!SaisieUtilisateur.isEmpty()){
					        	    		// Example: "Absent %FREETEXT%" with input "dispatch"
					        	    		// gives "Absent  Discuté avec: dispatch".
					        	    		pstrBouton_Message.value = pobjListe_Message_Annulation_MDT_TA.Bouton_Message.replace("%FREETEXT%", "") + " Discuté avec: " + SaisieUtilisateur;
					        	    		objReponse_Final.onClose(1);
					        	    	}					        	    	
					        	    	return true;
					                }
					        	    @Override
					                public boolean onCancelClicked() {
						        	    	return false;
					        	    }
					        	}.show();								
							}else{
								objReponse_Final.onClose(1);
							}
						}
					}
				};

				// Too-early check. The start of Plage_Horaire ("HH:MM-HH:MM") loses its colon, so
				// "08:30-09:00" gives 830. Any exception leaves bolTrop_Tot false and the action
				// goes on.
				if(pobjListe_Message_Annulation_MDT_TA.Verification_Trop_Tot){
					Boolean bolTrop_Tot = false;
					
					try{
						String strPlage_Horaire = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire, "");						
						if(!strPlage_Horaire.isEmpty() && strPlage_Horaire.contains("-")){
							Boolean bolLendemain = false;
							Long lngHeure_Debut = 0L;
							lngHeure_Debut = Long.parseLong(strPlage_Horaire.split("-")[0].replace(":","").trim());
							// Une heure de début de 2400 ou plus tombe le lendemain
							if(lngHeure_Debut >= 2400){
								lngHeure_Debut = lngHeure_Debut - 2400;
								bolLendemain = true;
							}

							String strDate = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-","/");
							Calendar dtHeure_Debut = null;
							if(strDate.isEmpty()){
								strDate = (new SimpleDateFormat("yyyy/MM/dd")).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());										
							}
							// Pads the start to four digits before masking: 830 -> "0830" ->
							// "08:30", 5 -> "0005" -> "00:05".
							String strHeure_Debut = strDate + " " + new clsMaskFormatter("##:##").format((lngHeure_Debut.toString().length() == 1 ? "000" : lngHeure_Debut.toString().length() == 2 ? "00" : lngHeure_Debut.toString().length() == 3 ? "0" : "") + lngHeure_Debut.toString()) + ":00";
							dtHeure_Debut = objGlobal.objMain.Recupere_Datetime_Courant();
							try {
								// On a parse failure dtHeure_Debut keeps the current time, so diff
								// is about zero and the action is not treated as too early.
								dtHeure_Debut.setTime((new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).parse (strHeure_Debut));
							} catch (ParseException e) {
							}
							
							if(bolLendemain){
								dtHeure_Debut.add(Calendar.DAY_OF_MONTH,1);
							}
							
							long diff = dtHeure_Debut.getTimeInMillis() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis();
							
							bolTrop_Tot = diff > 0;
						}
					}catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));
					}
					
					// Too early: warns, closes the choice dialog and stops.
					if(bolTrop_Tot){
						clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);											
						
						if(m_objDialog_Choix_Cancellation != null){
							m_objDialog_Choix_Cancellation.dismiss();
						}
						return;
					}
				}
				
				if (pobjListe_Message_Annulation_MDT_TA.Verification_Distance_Adresse){
					float fltMetre_Entre_Arret_Position_GPS = (float) 0.0;					
					
					try{
						fltMetre_Entre_Arret_Position_GPS = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(Double.valueOf(m_objInfo_Arret_En_Cours.Latitude), Double.valueOf(m_objInfo_Arret_En_Cours.Longitude)));									
					}catch(Exception e)	{
						fltMetre_Entre_Arret_Position_GPS = 0;
					}
					
					// A distance of 0 (no position or an exception) is handled like a stop that is
					// too far away.
					if (fltMetre_Entre_Arret_Position_GPS == 0 || fltMetre_Entre_Arret_Position_GPS > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS){											
						if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null,fermeture);	
						}else if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement && m_objInfo_Arret_En_Cours.TypeAdresse != clsEnum.eType_Adresse_TA.Origine || !Verifie_Si_Trop_Tot(null,null,true,-5,true)){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null,fermeture);	
						}else{
							// This message has no callback, so the action is refused.
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Affirmation_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);	
						}									
						// Always returns, so Message_Confirmation is skipped; the question dialog
						// above goes straight to fermeture.
						return;
					}
				}
				
				if(!pobjListe_Message_Annulation_MDT_TA.Message_Confirmation.isEmpty()){
					clsUtils.Msgbox(pobjListe_Message_Annulation_MDT_TA.Message_Confirmation, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, fermeture);
				}else{
					// With no confirmation message the action runs at once and the choice dialog
					// is then closed.
					fermeture.onClose(1);
					if(m_objDialog_Choix_Cancellation != null)
						m_objDialog_Choix_Cancellation.dismiss();
				}
			}catch(RuntimeException e){
				clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));		
			}
		}
		
		/**
		 * Asks for confirmation, then opens the payment-mode dialog for a new passenger. On
		 * completion it sends the add request with the current sequence ID.
		 */
		public static void Ouvre_Ajout_Usager(){
			try{
				clsUtils.ionClose reponse = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){
							objGlobal.objMain.runOnUiThread(new Runnable(){
					            public void run(){
									clsChange_Mode_Paiement_TA changeModePaiement = new clsChange_Mode_Paiement_TA();
									changeModePaiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){

										@Override
										public void onChangement_Mode_Paiement(clsInfo_Arret pobjInfo_Arret, String plngModePaiement) {
											
											// Stays 0,0 when no last known location is available.
											double position_lat = 0;
											double position_lng = 0;
											
											try{
												Location objLocation = objGlobal.objMain.mapLayers.getLocationLayer().getLastKnownLocation();
												position_lat = objLocation.getLatitude();
												position_lng = objLocation.getLongitude();
											}catch (Exception e){
											}
											
											objGlobal.g_objCommunication_Serveur.Envoi_TA_Ajout_Usager(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0L), plngModePaiement,position_lat,position_lng,pobjInfo_Arret.Carte_Acces_Membre_ID,pobjInfo_Arret.Carte_Acces_Membre_Transaction_ID);
										}

										@Override
										public void onReporter(clsInfo_Arret pobjInfo_Arret) {
											
										}										
									});
									clsInfo_Arret objInfo_Arret = new clsInfo_Arret();
									// The new stop is its own linked stop, so objLiaison is not
									// null.
									objInfo_Arret.objLiaison = objInfo_Arret;
									changeModePaiement.Affiche_Changement_Mode_Paiement("Nouveau usager", objInfo_Arret, true, true);
					            }
							});
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Ajouter_Usager), clsEnum.eType_Couleur_MessageBox.Bleu, true, null, reponse);
			}catch(RuntimeException e){
				clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}

	}

}

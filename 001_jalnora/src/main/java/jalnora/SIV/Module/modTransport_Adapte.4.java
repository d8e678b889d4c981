package jalnora.SIV.Module;
import android.app.ProgressDialog;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class modTransport_Adapte {
	
	/**
	 * Holds the last sequence received, set only after a non-empty sequence is processed.
	 */
	public static HashMap<?, ?> m_hmSequence;
	public static Boolean m_bolTA_Etait_Pas_Termine = false;
	
	private static clsDialog m_objDialog_Choix_Cancellation = null;
	public static clsDialog.clsDialogRef m_objDialogRef_Msgbox_Cancellation = null;
	public static ProgressDialog progressDlg_Recuperer_Tournee_Fournisseur = null;
	
	/**
	 * Fonction qui arrive lorsque l'appli du navigateur vient de recevoir la séquence par le serveur du transport adapté.
	 */
	public static void Arriver_Sequence(byte byteRetourComm, HashMap<?, ?> hmParamètre){
		try{
			HashMap<?, ?> hmSequence;
			ArrayList<?> lstSequenceData;
			Boolean bolModeSilencieux;
			
			// A nonzero return code is confirmed back to the server. Zero sends nothing.
			if (byteRetourComm != 0) {
				objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteRetourComm);
			}
			
			if (hmParamètre!=null && hmParamètre.size() > 0) {
				// Only the first element of the Sequence list is used.
				hmSequence = (HashMap<?, ?>) ((ArrayList<?>) clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.Sequence)).get(0);
				lstSequenceData = (ArrayList<?>) clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.SequenceData);
				bolModeSilencieux = clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.Mode_Silencieux, false);
				// The list is emptied before rebuilding, so an exception later in the loop leaves
				// only the stops added so far.
				objGlobal.m_lstInfo_Arret.clear();
				
				// Any incoming sequence with parameters closes the automatic-assignment message
				// box.
				if(objGlobal.dialogMessageBox_Assignation_Automatique != null) {
					objGlobal.dialogMessageBox_Assignation_Automatique.dismiss();
					objGlobal.dialogMessageBox_Assignation_Automatique = null;
				}
					
				// An empty sequence sends the user back to the home menu and returns early. The
				// stop list stays cleared, and m_hmSequence and m_bolTA_Etait_Pas_Termine keep
				// their previous values.
				if(hmSequence!=null && hmSequence.size() == 0) {
					// Menu navigation is posted to the UI thread, since this handler may run
					// elsewhere.
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							try {
								modMenu_Demarrer.btnMenu_Accueil_onClick();
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
					return;
				}
				
				// On boucle pour ajouter les arrets à afficher dans l'application.
				if (lstSequenceData != null) {
					HashMap<?, ?> hsTemp;
					clsInfo_Arret objArret;
					clsInfo_Arret objDestination;
					for (Object objTemp : lstSequenceData) {
						hsTemp = (HashMap<?, ?>) objTemp;
						objArret = new clsInfo_Arret();
						objDestination = new clsInfo_Arret();
						
						// The same ID gets an "O" or "D" prefix to keep the keys of the two legs
						// distinct. For example, ID 42 gives "O42" and "D42".
						objArret.ChampUnique = "O" + clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
						objDestination.ChampUnique = "D" + clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
						
						objArret.NoBlock = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.NoBlock, 0);
						objDestination.NoBlock = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.NoBlock, 0);
						
						if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("Break")) {
							objArret.hmSequence_Data = hsTemp;
							// HashMap.clone is shallow: nested maps and lists are still shared
							// with hmSequence_Data.
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							// Coordinates are copied only when the GPS map has entries. Otherwise
							// the clsInfo_Arret default latitude and longitude stay.
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.Break;
							// Single-stop activities (Break, ComplementaryActv, PullIn, PullOut)
							// link to themselves, so objLiaison is never null for any stop built
							// here.
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("ComplementaryActv")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.ComplementaryActv;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("PullIn")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.PullIn;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("PullOut")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.PullOut;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else{
						
							//Orig
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.Matricule_Client = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Matricule, "");
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							
							// Only the origin turns status 1 into 0. The destination keeps the
							// status value exactly as received.
							if (objArret.Statut == 1){
								objArret.Statut = 0;
							}
							
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}								
							objArret.TypeAdresse = eType_Adresse_TA.Origine;
							objArret.objLiaison = objDestination;
							objGlobal.m_lstInfo_Arret.add(objArret);
							
							//Dest
							objDestination.hmSequence_Data = hsTemp;
							objDestination.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objDestination.Matricule_Client = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Matricule, "");
							objDestination.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretDestination, "");
							// The destination sort number defaults to 0L when absent. The origin's
							// sort number instead keeps its existing field value.
							objDestination.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretDestination, 0L);
							objDestination.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Des, false);
							objDestination.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objDestination.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "");
							objDestination.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Des, "");
							hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Destination, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								// If the destination GPS map lacks a key, the origin's coordinates
								// are used as the fallback.
								objDestination.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objDestination.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							objDestination.TypeAdresse = eType_Adresse_TA.Destination;
							objDestination.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objDestination);
						}
					}
				}
				
				// Trie la liste des arrets à afficher et assigne le no d'arret corrigé.
				Collections.sort(objGlobal.m_lstInfo_Arret, clsInfo_Arret.SortCompare);
				Reassigne_No_Arret();
				
				// The flag and the stored sequence are updated only after the stop list is fully
				// rebuilt and renumbered.
				m_bolTA_Etait_Pas_Termine = false;
				m_hmSequence = hmSequence;
								
				// En mode silencieux, on rafraichit directement l'écran affiché.
				if (bolModeSilencieux){
					// In silent mode, only the summary or current-activity screen is refreshed.
					// Any other visible screen is left untouched.
					if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_sommaire_ta){
						// Popule_Sommaire receives a shallow copy, so top-level changes it makes
						// do not reach m_hmSequence.
						Sommaire.Popule_Sommaire((HashMap<?, ?>) hmSequence.clone(), objGlobal.m_lstInfo_Arret, true, false);
					}
					else if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours){
						// The cancellation and provider-route dialogs are closed before the first
						// stop is refilled under them.
						Ferme_Dialog_Choix();
						objGlobal.objMain.runOnUiThread(new Runnable() {
					    public void run() {
					      try {
									// Exceptions here are swallowed without logging.
									Activite_En_Cours.Remplir_Premier_Arret(true);
								} catch (Exception ex) {
								}
					    }
					});
					}
				}
				else{
					Sommaire.Popule_Sommaire((HashMap<?, ?>) hmSequence.clone(), objGlobal.m_lstInfo_Arret, false, false);
				}
				// The planned end-time check runs only for the STM interface design.
				if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM) {
					Verifie_Heure_Fin_Prevu(objGlobal.m_lstInfo_Arret);
				}
			}
		}catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}	
	
	/**
	 * Closes every dialog this module may have open: the cancellation choice, its message box, and
	 * the provider-route progress dialog.
	 */
	public static void Ferme_Dialog_Choix() {
		Ferme_Dialog_Choix_Cancellation();
		Ferme_Dialog_Recupere_Tournee_Fournisseur();
	}
	
	public static void Ferme_Dialog_Choix_Cancellation() {
		try{
			// Each dialog is closed in its own try block, so a failing dismiss does not stop the
			// next one.
			if (m_objDialog_Choix_Cancellation != null) {
				m_objDialog_Choix_Cancellation.dismiss();
				m_objDialog_Choix_Cancellation = null;
			}
		} catch (Exception ex) {}
		try{
			if (m_objDialogRef_Msgbox_Cancellation != null && m_objDialogRef_Msgbox_Cancellation.objDialog != null) {
				m_objDialogRef_Msgbox_Cancellation.objDialog.dismiss();
				// The reference is cleared only when its dialog existed. A reference holding a
				// null dialog is kept.
				m_objDialogRef_Msgbox_Cancellation = null;
			}
		} catch (Exception ex) {}
	}
	
	public static void Ferme_Dialog_Recupere_Tournee_Fournisseur() {
		try{
			if (progressDlg_Recuperer_Tournee_Fournisseur != null) {
				progressDlg_Recuperer_Tournee_Fournisseur.dismiss();
				progressDlg_Recuperer_Tournee_Fournisseur = null;
			}
		} catch (Exception ex) {}
	}
}

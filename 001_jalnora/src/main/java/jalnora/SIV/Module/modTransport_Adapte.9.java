package jalnora.SIV.Module;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.norlalix.osm.LatLon;

/**
 * Static state shared by every fill of the activity screen: the current stop, the sequence and the
 * depot watcher.
 */
public class modTransport_Adapte {
	public static HashMap<?, ?> m_hmSequence = null;
	public static long m_lngSequence_ID = 0;

	private static boolean m_bolCancelle_Porte_Envoye = false;
	private static boolean m_bolDelais_Bouton_Vehicule_En_Cours = false;

	private static Thread m_objThread_Verification_Arrive_Depot = null;

	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	public static clsActivite_En_Cours objActivite_En_Cours = null;
	private static String m_strNumero_Route = "";
	private static clsChange_Mode_Paiement_TA m_objChange_Mode_Paiement = null;

	public static class Activite_En_Cours{
		/**
		 * Keyed by the sequence ID cast to int. It records that the depot-return radio message
		 * went out, so refills of the screen do not prompt again.
		 */
		private static HashMap<Integer, Boolean> mapRetour_Depot_Envoye = new HashMap<Integer, Boolean>();

		/**
		 * Fills the activity screen for the given stop and makes it the current stop. Returns
		 * whether the previous stop shares its address. Returns false when the stop is shown as an
		 * inter-block or when a RuntimeException is caught.
		 */
		public static Boolean Remplir_Information_Arret(final clsInfo_Arret pobjInfo_Arret, int intNo_Activite, boolean bolArrive_Manuel, boolean pbolNe_Pas_Permettre_Modification){

			try{
				int intBouton_Configure = 0;
				// Reset on every fill, so it never carries over from the previous stop.
				m_bolCancelle_Porte_Envoye = false;

				// This comparison must run before the current stop is replaced on the next line;
				// afterwards it would always compare the stop with itself.
				Boolean bolArret_Identique = pobjInfo_Arret.equals(m_objInfo_Arret_En_Cours);
				m_objInfo_Arret_En_Cours = pobjInfo_Arret;



				objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_blanche);

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNo_Sequence)).setText(m_strNumero_Route);

				String strStatut = "";

				// Example: stop "1" gives "1ère activité", stop "3" gives "3e activité". Otherwise
				// it shows "3 <Mot_Sur> 12".
				if (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite == true){
					if (pobjInfo_Arret.No_Arret.equals("1")){
						strStatut = pobjInfo_Arret.No_Arret + "ère activité";
					}else{
						strStatut = pobjInfo_Arret.No_Arret + "e activité";
					}
				}else{

					strStatut = pobjInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + intNo_Activite;
				}


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtStatut_Route)).setText(strStatut);


				// A stop in a block beyond the highest block to display gets the inter-block
				// screen and returns false at once. None of the listeners below are rebound in
				// that case. Block 0 never takes this path, and neither does a result of -1.
				int intNoBlock_Max = Trouve_NoBlock_Max_A_Afficher((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""));
				if (intNoBlock_Max != -1){
					if ((pobjInfo_Arret.NoBlock > intNoBlock_Max) && pobjInfo_Arret.NoBlock != 0){
						Rempli_Inter_Bloc(pobjInfo_Arret, intNo_Activite, bolArrive_Manuel);
						return false;
					}
				}

				objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.VISIBLE);


				Boolean bolAdresse_Precedente_Identique = Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours);



				// The button's tag carries its delay for this stop. The arrival delay is the
				// default; later branches overwrite it, so the last setTag wins.
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

				// With a Normal configuration and no external-provider events, there is no arrive
				// step: the button always offers "Perform".
				if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.Normal && objGlobal.objConfig.TA_MDT_Active_Event_Pour_Fournisseur_Externe == false){
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart);

					if (((clsButton)objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours)).getVisibility() == View.GONE){
						objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
					}
				}else{
					// The arrive step is offered only when the stop is neither finished nor
					// arrived and does not share the previous stop's address. Grouped stops go
					// straight to "Perform".
					if (pobjInfo_Arret.Termine == false && pobjInfo_Arret.Get_Arrive_Arret() == false && bolAdresse_Precedente_Identique == false){

						if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break){
							if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM){
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm);
							}else{
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_vert);
							}
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
							// A value of 1 stops the Break and ComplementaryActv sections below
							// from replacing this button. PullIn and PullOut leave it at 0, so
							// their sections below set the button again.
							intBouton_Configure = 1;

						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_embarquement);
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
							intBouton_Configure = 1;

						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut) {
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
						}else{


							if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_embarquement);
								((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");

								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

								objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

								// Automatic arrival is started only when the minute setting is
								// above 0. It uses the metre setting and this stop's coordinates.
								if (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique > 0)
								{
									clsArrive_Automatique.Start(objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique, objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique, clsUtils.Cree_Location(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude));
								}

							}else{

								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
								((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

							}

						}

						// An early-time setting of 0 or more counts as enabled, so it sends the
						// click through the pre-arrival check just as the GPS setting does.
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS || objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot >= 0){

									Verification_Avant_Arrive();
								}else{
									btnVoiture_Click(true);
								}
							}
						});

					}else{

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						// A delay of 0.0 applies when either neighbouring stop shares the address,
						// so stops at one place follow each other without waiting.
						if (Verifie_Si_Adresse_Suivante_Identique(m_objInfo_Arret_En_Cours) == true || Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours) == true){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart);
						}

						if (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
						}




						// The manual arrival is sent only when the same stop is filled again and
						// is not yet marked as arrived. It is marked before sending, so a later
						// refill of this stop sends nothing more.
						if (bolArrive_Manuel == true && bolArret_Identique == true && pobjInfo_Arret.Get_Arrive_Arret() == false){

							long lngSequence_Precedent = 0;

							pobjInfo_Arret.Set_Arrive_Arret(true);

							try{
								// Walks back through the preceding stops for as long as each one
								// still shares its address with the stop before it, keeping that
								// stop's SequenceData_ID. Example: A, B and C share an address and
								// C is current; the loop keeps B's ID and stops at A. With only A
								// and B, and B current, it stays 0. If the stop is not in the
								// list, indexOf gives -1, the loop starts at -2 and never runs.
								for (int i = objGlobal.m_lstInfo_Arret.indexOf(pobjInfo_Arret) - 1; i >= 0; i--) {
									clsInfo_Arret objInfo = objGlobal.m_lstInfo_Arret.get(i);
									if (Verifie_Si_Adresse_Precedente_Identique(objInfo) == false){
										break;
									}
									// The value must be stored as an Integer. A ClassCastException
									// here is caught below, logged, and the last value kept is
									// sent as is.
									lngSequence_Precedent = (Integer)clsUtils.Recupere_Variable(objInfo.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
								}
							}catch (RuntimeException ex){
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}

							objGlobal.g_objCommunication_Serveur.Envoi_Arrive_SequenceData((int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), pobjInfo_Arret.TypeAdresse, lngSequence_Precedent, true);

						}
					}


				}


				Boolean bolAdresse_Suivante_Identique = Verifie_Si_Adresse_Suivante_Identique(m_objInfo_Arret_En_Cours);

				try{
					// The green background marks that the next stop is at the same address.
					if (bolAdresse_Suivante_Identique == true){
						objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_vert_800_600);
					}else{
						objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_bleu_800_600_3);
					}


					if (objGlobal.objConfig.TA_MDT_Active_Voir_Info_Arret_Groupe && (bolAdresse_Suivante_Identique || Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))){
						Genere_Information_Arret_Groupe(m_objInfo_Arret_En_Cours);
					}else{
						objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.GONE);
					}
				}catch (RuntimeException ex){
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}




				TextView txtNom = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule);
				ImageView imgAssis = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant);
				ImageView imgGardiennage = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis);


				// The second-address layout applies only outside the "Van Medic" interface. The
				// name and icon fields are rebound to the bottom-row views, so the code below
				// writes to the row that is visible.
				if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic") == false){
					if (objGlobal.objConfig.TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire){
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule).setVisibility(View.GONE);
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule_Bas).setVisibility(View.VISIBLE);
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.VISIBLE);

						txtNom = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule_Bas);
						imgAssis = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant_Bas);
						imgGardiennage = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis_Bas);

					}else{
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule).setVisibility(View.VISIBLE);
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule_Bas).setVisibility(View.GONE);
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.GONE);
					}

				}

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Personne).setVisibility(View.VISIBLE);

				// The "Van Medic" interface shows the name without the matricule.
				if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic")){
					txtNom.setText(clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "")));
				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut){
					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.INVISIBLE);
					txtNom.setText("");

					if (objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).getVisibility() == View.VISIBLE){
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.INVISIBLE);
					}
				}else{
					// Example: name "Nom Prenom" and matricule "1234" display as "Nom Prenom,
					// #1234" after Nom_Propre.
					txtNom.setText(clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, "")));
				}

				// The red name and the seated-in-front icon apply only when boarding at the
				// origin.
				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine && (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)){
					txtNom.setTextColor(Color.RED);
					imgAssis.setVisibility(View.VISIBLE);
				}else{
					txtNom.setTextColor(Color.BLACK);
					imgAssis.setVisibility(View.INVISIBLE);
				}

				// Types other than Origine and Destination never show the guarding icon.
				boolean bolGardiennage = false;
				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine) {
					bolGardiennage = (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Ori, false);
				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination){
					bolGardiennage = (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Des, false);
				}

				if (bolGardiennage == true) {
					imgGardiennage.setVisibility(View.VISIBLE);
				}else{
					imgGardiennage.setVisibility(View.INVISIBLE);
				}




				final String strAppareil = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");
				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setText(strAppareil);

				if ((Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Transferable, false) == true){
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setTextColor(Color.RED);
				}else{
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setTextColor(Color.BLACK);
				}

				objActivite_En_Cours.GetfindViewById(R.id.txtAppareil).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View viewClicked) {

						LinearLayout layout= (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
						clsOutils_Dialog.Ouvre_Dialog(layout, Converti_Aide_Mobilite_Complet(strAppareil), 23, layout.getWidth(), layout.getHeight());

					}
				});


				final String strDeficience = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, "");

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).setText(strDeficience.replace("\r\n", ","));

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View viewClicked) {

						LinearLayout layout= (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
						clsOutils_Dialog.Ouvre_Dialog(layout, Converti_Deficience_Complet(strDeficience), 23, layout.getWidth(), layout.getHeight());

					}
				});


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setTextColor(Color.BLACK);


				// A ParseException leaves the previous time text in place.
				try{
					if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination) {
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "")));
					}else{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure, "")));
					}
				}catch(ParseException e){

				}



				String strNumero_Carte = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal_Numero_Carte, "");

				// The card number is shown only outside STM, when it is not empty, and when
				// confirmation is either not required or already given.
				if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM && strNumero_Carte.isEmpty() == false && (objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte == false || (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, false) == true)){

					String strSuffixe_Carte = "";
					objGlobal.clsMode_Paiement_TA modePaiement = clsUtils.Retrouve_Mode_Paiement_Avec_Code((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""), false);



					// The card suffix is the whole number for lengths 2 to 6. Example: "12345"
					// gives " (12345)". A longer number keeps its last 6 digits for a "Multi" card
					// type, e.g. "1234567890123456" gives " (123456)", and its last 3 otherwise,
					// e.g. " (456)". A 1-character number gives no suffix.
					if (strNumero_Carte.length() > 1 && strNumero_Carte.length() <= 6){

						strSuffixe_Carte = " (" + strNumero_Carte + ")";
					}else if(modePaiement != null && modePaiement.Type_Carte.startsWith("Multi") &&  strNumero_Carte.length() > 6){
						strSuffixe_Carte = " (" + strNumero_Carte.substring(strNumero_Carte.length() - 6) + ")";
					}else if(strNumero_Carte.length() > 3){
						strSuffixe_Carte = " (" + strNumero_Carte.substring(strNumero_Carte.length() - 3) + ")";
					}

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).setText(Contruit_Mode_Principal(m_objInfo_Arret_En_Cours.hmSequence_Data, false) + strSuffixe_Carte);
				}else{

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).setText(Contruit_Mode_Principal(m_objInfo_Arret_En_Cours.hmSequence_Data, false));
				}


				// An empty payment line hides the passenger details and marks the payment as
				// validated, so there is nothing to confirm for this stop.
				if (((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).getText().equals("")){
					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.GONE);
					clsUtils.Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);
				}else{

					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.VISIBLE);
				}


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie_Acc)).setText(Contruit_Mode_Accompagnateur(m_objInfo_Arret_En_Cours.hmSequence_Data, false));

				int intNb_Accompagnateur = (Integer)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0);

				setAccompagnateur_Obligatoire(objActivite_En_Cours.GetView(), (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Accompagnateur_Obligatoire, false));

				Affiche_Image_Accompagnateur(objActivite_En_Cours.GetView(), intNb_Accompagnateur);



				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination){

					if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Debarquement){

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText("");
					}else{

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire_Des, ""));
					}


				}else{

					if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Embarquement){
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText("");
					}else{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire, ""));
					}

				}


				// Computed once here and captured by the payment listeners below. Example: "Nom -
				// #123   [3/12]", or without the bracket when the total is hidden.
				String strTitre_Fenetre_Mode_Paiement = clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, "") + (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite ? "" : "   [" + pobjInfo_Arret.No_Arret + "/" + intNo_Activite + "]");


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setOnClickListener(null);

				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break){
					if (intBouton_Configure == 0){
						if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm_active);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_rouge);
						}
						// A delay of 0.0 for the break button; its click ends the break without an
						// arrive step.
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM ? clsUtils.GetString(R.string.En_Attente) : clsUtils.GetString(R.string.En_Pause)) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.En_Complementaire) + " ***");

					// The dialog uses this captured value, read from the same key as the displayed
					// text.
					final String strCommentaire = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, "");




					final TextView txtCommentaire = ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire));

					txtCommentaire.setText(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));
					// Limite le nombre de lignes du commentaire à la hauteur disponible
					txtCommentaire.postDelayed(new Runnable() {

						public void run() {
							// Visible lines are the usable height divided by the line height,
							// minus one, plus one when the passenger details are gone, with a
							// floor of 1. Example: height 200, padding 10+10, line height 30 gives
							// 180/30 = 6, then 6-1 = 5, or 6 with the details gone. It is posted
							// 10 ms later so the view has been measured.
							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);


					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
					// PullIn always sets its own button, whatever intBouton_Configure holds.
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);

					// Automatic depot arrival is skipped when the previous stop is a PullOut.
					if (objGlobal.objConfig.TA_MDT_Active_Arrive_Depot_Automatiquement && Recupere_TypeAdresse_Adresse_Precedente(pobjInfo_Arret) != eType_Adresse_TA.PullOut.getValue()){

						if (m_objThread_Verification_Arrive_Depot != null){
							try{
								m_objThread_Verification_Arrive_Depot.interrupt();
							}catch (Exception e){}
							m_objThread_Verification_Arrive_Depot = null;
						}

						// Surveille la position et déclenche le retour au dépôt une fois le véhicule resté assez longtemps à proximité
						m_objThread_Verification_Arrive_Depot = new Thread(new Thread(){

							@Override
							public void run() {


								try{

									Location objLocation_Verif = clsUtils.Cree_Location(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude);

									long lngTemps_Debut = 0;

									int intNb_Lignes = 0;


									while (objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours && m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){

										try{

											if (clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), objLocation_Verif) <= objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS){

												// intNb_Lignes is used here only as a flag: 0 means
												// the vehicle was outside the radius on the last
												// poll. Leaving the radius resets it, so the timer
												// needs an unbroken stay. Example: a delay of 30
												// gives 30000 ms, about 15 polls.
												if (intNb_Lignes == 0){
													intNb_Lignes = 1;
													lngTemps_Debut = System.currentTimeMillis();
												}else{

													if (System.currentTimeMillis() - lngTemps_Debut >= (objGlobal.objConfig.TA_MDT_Delais_Auto_Retour_Garage * 1000.0)){


														objGlobal.objMain.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// The click goes through the PullIn listener set
																// below, so the GPS distance check still applies to
																// the automatic return.
																objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).performClick();
															}

														});


														// The watcher ends after one automatic click. An
														// interrupt during sleep also ends it, through the
														// empty InterruptedException catch.
														return;
													}
												}

											}else{
												intNb_Lignes = 0;
											}
										}catch(Exception e){
											// A failure in one poll is logged and the loop goes on
											// to the next poll.
											clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
										}

										Thread.sleep(2000);
									}



								}catch (InterruptedException e){
								}catch (Exception e){
									clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
								}
							}

						});
						m_objThread_Verification_Arrive_Depot.setName("Thread_Verification_Arrive_Depot");
						m_objThread_Verification_Arrive_Depot.start();
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {

							try{
								clsUtils.ionClose onCloseRetour = new clsUtils.ionClose() {
									@Override
									public void onClose(Integer integer) {
										if (integer == 1){
											btnVoiture_Click(false);
										}
									}
								};

								if (!objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS) {

									onCloseRetour.onClose(1);
								}else{

									float fDistance = 0;
									try{
										fDistance = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(m_objInfo_Arret_En_Cours.Latitude, m_objInfo_Arret_En_Cours.Longitude));
									}catch (Exception e){}

									// A distance of 0 counts as too far; this covers both a failed
									// computation and an exact match. The warning dialog still
									// lets the driver continue: closing it with 1 calls
									// btnVoiture_Click.
									if (fDistance != 0 && !(fDistance > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS)){

										onCloseRetour.onClose(1);

									}else{

										clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Loin_Depot),  clsEnum.eType_Couleur_MessageBox.Rouge, true, null, onCloseRetour);
									}
								}

							}catch (Exception e){
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}

						}
					});

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.Retour_Depot) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.Depart_Depot) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}
						});
					}

					if (objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue){
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_bas_vert);
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.VISIBLE);
					}



					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, ""));
					final String strCommentaire = ((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));


					objActivite_En_Cours.GetfindViewById(R.id.txtAdresse).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, ""), 23);
						}
					});

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine_Extra, ""));

					final TextView txtCommentaire = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire);
					txtCommentaire.setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));


					// When no payment line is shown, the destination is appended to the origin
					// comment.
					if (m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.Destination && ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).getText().equals("")){
						txtCommentaire.setText(txtCommentaire.getText() + "\r\n" + "Destination: " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""));
					}




					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);

					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});

				}else{
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}
						});
					}

					if (objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue){
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_haute_rouge);
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.VISIBLE);
					}


					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""));


					objActivite_En_Cours.GetfindViewById(R.id.txtAdresse).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""), 23);
						}
					});

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination_Extra, ""));

					final String strCommentaire = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Destination, "");
					final TextView txtCommentaire = ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire));
					txtCommentaire.setText(strCommentaire);


					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);

					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});


					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

				}




				final TextView txtCommentaire = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire);
				// The placeholder replaces only an empty comment. Break, PullIn and PullOut set a
				// single space, so they never show it.
				if (txtCommentaire.getText().equals("")){
					txtCommentaire.setText(clsUtils.GetString(R.string.Titre_Aucun_Commentaires));


					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);
				}


				try{

					if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic")){


						if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Embarquement).setVisibility(View.VISIBLE);
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Debarquement).setVisibility(View.GONE);

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_Lieu)).setText(((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Ori, "") + "  " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Local_Embarquement, "")).trim());

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblService_a_Etage)).setText("• Service " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Endroit_Embarquement, ""));

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Chambre)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Chambre_Ori, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNombre_Marche)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.NB_Marche_Ori, "0"));
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Embarquement).setVisibility(View.GONE);
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Debarquement).setVisibility(View.VISIBLE);

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_Lieu)).setText(((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Des, "") + "  " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Local_Debarquement, "")).trim());

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblService_a_Etage)).setText("• Service " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Endroit_Debarquement, ""));

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Chambre)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Chambre_Des, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNombre_Marche)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.NB_Marche_Des, "0"));
						}

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Mode_Paiement)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""));
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant)).setText(" (" + ((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, "0")).replace(".0", "") + "$)");

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText("");
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");

						if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, "")).isEmpty() == false){
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText(" " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");
						}
						if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Besoin_Fauteuil, "")).isEmpty() == false){

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("• Client à son fauteuil");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("- " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Besoin_Fauteuil, ""));
						}else if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Possede_Fauteuil, "")).isEmpty() == false){

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("• Client à besoin fauteuil");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("- " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Possede_Fauteuil, ""));
						}else{

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("");
						}
					}

				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Personne).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							// Payment edits are blocked only when modification is disallowed and
							// the current-stop button is visible. Any error on click is swallowed.
							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.txtMPaie).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.txtMPaie_Acc).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				// After a payment change, the first stop is refilled so the screen shows the new
				// mode.
				m_objChange_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement() {
					@Override
					public void onReporter(clsInfo_Arret pobjInfo_Arret) {

					}

					@Override
					public void onChangement_Mode_Paiement(clsInfo_Arret pobjInfo_Arret_Modifier, String pstrMessage) {
						Remplir_Premier_Arret(true);
					}

				});




				// For Break, ComplementaryActv, or a non-current stop with navigation on it
				// disabled, only a point is shown and no route. The point itself is skipped at
				// latitude 0 or under STM.
				if (pobjInfo_Arret.TypeAdresse == eType_Adresse_TA.Break || pobjInfo_Arret.TypeAdresse == eType_Adresse_TA.ComplementaryActv || (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.VISIBLE && objGlobal.objConfig.TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante == false)){

					objGlobal.objMain.Clear_Map();

					try{

						if (pobjInfo_Arret.Latitude != 0 && objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM){

							objGlobal.objMain.navigateToPoint(new LatLon(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude), true, -1);
						}

					}catch (Exception e){
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}

				}else{

					objGlobal.objMain.Faire_Route(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude);
				}

				try{

					objActivite_En_Cours.GetfindViewById(R.id.btnDirection_3D).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {

							try{


								// If Waze is not installed, ActivityNotFoundException falls back
								// to a Google navigation intent to the same coordinates.
								String strUri_Waze = "waze://?ll=" + String.valueOf(pobjInfo_Arret.Latitude).replace(",", ".") + "," + String.valueOf(pobjInfo_Arret.Longitude).replace(",", ".") + "&navigate=yes";

								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri_Waze));
								objGlobal.objMain.startActivity(intent);
							} catch (ActivityNotFoundException ex) {

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pobjInfo_Arret.Latitude + "," + pobjInfo_Arret.Longitude));
								objGlobal.objMain.startActivity(intent);
							}


						}

					});
				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				try{

					// The radio reminder is shown only for the current stop when it is an
					// unfinished PullIn and the setting is on. After that it appears at most once
					// per sequence ID, cast to int.
					if (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE && m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn && objGlobal.objConfig.TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot && m_objInfo_Arret_En_Cours.Termine == false){

						final clsUtils.ionClose onCloseRetour = new clsUtils.ionClose() {
							@Override
							public synchronized void onClose(Integer integer) {
								if (integer == 1){

									// Checked again when the dialog closes, because the prompt can
									// be shown more than once before the driver answers.
									if (getRetour_Depot_Envoye((int)m_lngSequence_ID) == false){

										// Marked as sent before anything goes out. If sending
										// fails, the message is not retried; instead the driver is
										// told to call manually.
										mapRetour_Depot_Envoye.put((int)m_lngSequence_ID, true);

										for (Map.Entry<Integer, objGlobal.clsRemarque_MDT_TA> objRemarque : objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").entrySet())
										{
											try{
												// Only InfoBulle remarks coded "10-99" are sent.
												// Each matching remark sends its own message and
												// shows its own confirmation.
												if (objRemarque.getValue().Code.equals("10-99")){
													objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro((int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Sequence_ID, 0), (int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), objRemarque.getValue().Message, objRemarque.getValue().Code);
													clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot_Envoye), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
												}
											}catch (RuntimeException ex){
												clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
												clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot_Manuel), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
											}
										}
									}

								}

							}

						};


						if (getRetour_Depot_Envoye((int)m_lngSequence_ID) == false){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, onCloseRetour);
						}
					}

				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				if (m_bolDelais_Bouton_Vehicule_En_Cours){
					Enable_Bouton_Voiture();
				}

				return bolAdresse_Precedente_Identique;

			}catch (RuntimeException e){
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

				return false;
			}

		}
	}





}

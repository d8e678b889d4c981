package jalnora.SIV.Module;
import android.text.TextUtils;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsMessage_En_Attente;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class modTransport_Adapte {
	public static HashMap<?, ?>				m_hmSequence;
	public static long						m_lngSequence_ID	= 0;
	
	public static long Reassigne_No_Arret() {
		long NoLogique = 0;
		try {
			for (clsInfo_Arret objInfo_Arret: objGlobal.m_lstInfo_Arret) {
				// Only stops with Statut 0 are renumbered, consecutively from 1 in list order. All
				// other stops keep their No_Arret.
				if (objInfo_Arret.Statut == 0) {
					NoLogique += 1;
					objInfo_Arret.No_Arret = String.valueOf(NoLogique);
				}
			}
		} catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
		return 0;
	}
	
	public static int Trouve_NoBlock_Max_A_Afficher(String pstrDate_TA) {
		int MaxNoBlock = 0;
		clsInfo_Arret objInfo_Arret;
		try {
			// A limit of 0 disables the block limit, and -1 tells callers there is no maximum.
			if (objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock == 0) {
				return -1;
			}
			
			// The limit applies only when pstrDate_TA is today in yyyy-MM-dd form. Any other date
			// or format gives -1.
			if (!(new SimpleDateFormat("yyyy-MM-dd")).format(new Date()).equals(
					pstrDate_TA)) {
				return -1;
				
			}
			
			double IntHeure_Courant = clsUtils.Converti_Heure_String_To_Minute(
					(new SimpleDateFormat("HHmm")).format(objGlobal.objMain
							.Recupere_Datetime_Courant().getTime()));
			
			for (Iterator<clsInfo_Arret> iterator = objGlobal.m_lstInfo_Arret
					.iterator(); iterator.hasNext();) {
				objInfo_Arret = iterator.next();
				// Stops with no time, and stops with Statut 2, are not considered.
				if (!objInfo_Arret.Heure.isEmpty()) {
					if (objInfo_Arret.Statut != 2) {
						try {
							double Minute_Difference = clsUtils
									.Converti_Heure_String_To_Minute(objInfo_Arret.Heure)
									- IntHeure_Courant;
							// Past stops give a negative difference, so they always qualify. Only
							// future stops more than the configured minutes ahead are left out. If
							// no stop qualifies, the result is 0.
							if (Minute_Difference <= objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock) {
								if (MaxNoBlock < objInfo_Arret.NoBlock) {
									MaxNoBlock = objInfo_Arret.NoBlock;
								}
							}
						} catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(),
									clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				}
			}
			
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		return MaxNoBlock;
	}
	
	public static void Arriver_Event_Modification_TA(final byte byteNumero_Commande,
			final HashMap<?, ?> phmParametre) {
		final long lngEvent_ID =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Event_ID,
					(int) 0).intValue();
		final long lngSequence_ID =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Sequence_ID,
					(int) 0).intValue();
		final clsEnum.eMessage_ID objMessage_ID =
			(clsEnum.eMessage_ID) clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID,
					clsEnum.eMessage_ID.Modification);
		
		String strComment =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");
		String strNumero_Sequence =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Numero_Sequence,
					"");
		int intNiveau_Importance =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Niveau_Importance,
					0);
		final int intNe_Pas_Afficher =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Ne_Pas_Afficher_Modification_TA,
					(int) 0);
		
		// Verifie si envoi le depot
		Activite_En_Cours.mapRetour_Depot_Envoye.put((int) lngSequence_ID, false);
		
		if (!objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA) {
			// Verifier dans les 30prochaines minutes
			String strTemp = "";
			String strHeure_Client = "";
			
			try {
				if (!strComment.equals("")) {
					// A comment that starts with a digit is taken to begin with a time token. The
					// first word is split off as the time, and the rest becomes the comment.
					if (TextUtils.isDigitsOnly(strComment.substring(0, 1))) {
						try {
							String[] strSplitComment = strComment.split(" ", 2);
							if (strSplitComment.length > 1) {
								strTemp = strSplitComment[0];
								strComment = strSplitComment[1];
							}
						} catch (RuntimeException ex) {
						}
						
						try {
							strHeure_Client = Recupere_Temps_Pour_Client(strTemp);
						} catch (Exception ex) {
						}
						
						// At least four characters are needed, because the first two are read as
						// hours and the last two as minutes. For example, "1415" becomes 14:15
						// today.
						if ((!strHeure_Client.equals("")) & (strHeure_Client.length() >= 4)) {
							Date objTemp_Date = new Date();
							objTemp_Date.setHours(Integer.parseInt(strHeure_Client
									.substring(0, 2)));
							objTemp_Date.setMinutes(Integer.parseInt(strHeure_Client
									.substring(strHeure_Client.length() - 2)));
							objTemp_Date.setSeconds(0);
							
							// The difference is negative when the client time has already passed
							// today, so past times also meet the 30-minute test. toMinutes
							// truncates toward zero.
							long lngDifference_HeureClient_HeureServeur =
								objTemp_Date.getTime() - (new Date()).getTime();
							
							// Si moins de 30minutes, on le met comme priorite a 1
							if (TimeUnit.MILLISECONDS
									.toMinutes(lngDifference_HeureClient_HeureServeur) <= 30) {
								
								// Only importance 0 is raised to 1. An importance the server
								// already set is kept.
								if (intNiveau_Importance == 0) {
									// Forcer le son une deuxieme fois
									intNiveau_Importance = 1;
								}
							}
						}
					}
				}
				
			} catch (RuntimeException ex) {
				clsUtils.Log_Erreur(ex.toString(),
						clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		if (objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA) {
			if (intNe_Pas_Afficher == 0) {
				// An event that is already waiting in the list is not queued a second time.
				if (!objGlobal.m_lstMessage_En_Attente.contains(lngEvent_ID)) {
					final clsMessage_En_Attente objMessage_En_Attente =
						new clsMessage_En_Attente();
					
					objMessage_En_Attente.Event_ID = lngEvent_ID;
					objMessage_En_Attente.byteNumero_Commande = byteNumero_Commande;
					objMessage_En_Attente.Type_Message =
						clsEnum.eType_Message_En_Attente.Modification_TA;
					objMessage_En_Attente.Sequence_ID = lngSequence_ID;
					objMessage_En_Attente.Message_ID = objMessage_ID.getValue();
					objMessage_En_Attente.Comment = strComment.trim();
					objMessage_En_Attente.Numero_Sequence = strNumero_Sequence;
					objMessage_En_Attente.Niveau_Importance = intNiveau_Importance;
					
					objGlobal.m_lstMessage_En_Attente.addItem(objMessage_En_Attente);
					
					// A message with importance 0 is confirmed to the server as soon as it is
					// queued.
					if (intNiveau_Importance == 0) {
						objGlobal.g_objCommunication_Serveur
								.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);
					}
					
					clsUtils.Initialise_Son_TA(objGlobal.objMain, intNiveau_Importance != 0,
							false, true);
				}
				
			}
			else { // Confirmation immediate ici
				objGlobal.g_objCommunication_Serveur
						.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);
			}
			
			// The refresh depends on the screen shown. The day list clears the open sequence and
			// reloads every sequence. The main screen redraws the home menu on the UI thread. On
			// any other screen, a reload happens only when the changed sequence is the one
			// currently open.
			if ((objGlobal.objMain.getContentView() != null)
					&& (objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)) {
				m_lngSequence_ID = 0;
				objGlobal.g_objCommunication_Serveur
						.Envoi_Recuperer_Sequences_Journee(true);
			}
			else if ((objGlobal.objMain.getContentView() != null)
					&& (objGlobal.objMain.getContentView().getId() == R.layout.main)) {
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						modMenu_Demarrer.btnMenu_Accueil_onClick();
					}
				});
			}
			else if (lngSequence_ID == m_lngSequence_ID) {
				objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(
						lngSequence_ID, true);
			}
			
			modPrincipal.Verifie_Et_Demarre_Verification_Message_En_Attente();
		}
		else {
			// Without the envelope system the message is shown at once, with sound on, no
			// confirmation flag, and reload allowed.
			Affiche_Modification_TA(byteNumero_Commande, lngSequence_ID, objMessage_ID,
					strComment.trim(), strNumero_Sequence, intNiveau_Importance, false,
					false, false);
		}
		// The choice dialog is closed on both paths.
		Ferme_Dialog_Choix();
	}
	
	/**
	 * Returns true once the message has been shown or accepted. Message IDs not handled below
	 * return false.
	 */
	public static boolean Affiche_Modification_TA(final byte pbyteNumero_Commande,
			final long plngSequence_ID, final clsEnum.eMessage_ID pobjMessage_ID,
			final String pstrComment, final String pstrNumero_Sequence,
			final int pintNiveau_Importance, final Boolean pbolSon_Desactive,
			final Boolean pbolAvec_Confirmation,
			final Boolean pbolDesactive_Reload_Tournee) {
		boolean bolAfficher_Confirmation = false;
		boolean ok = false;
		
		try {
			
			if (!pbolSon_Desactive) {
				// The importance sound plays only when there is also a comment to read.
				if ((pintNiveau_Importance != 0) && (!pstrComment.isEmpty())) {
					clsUtils.Initialise_Son_TA(objGlobal.objMain, true, false, true);
				}
				else {
					clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true);
				}
			}
			
			clsEnum.eType_Couleur_MessageBox objType_Couleur_MessageBox =
				clsEnum.eType_Couleur_MessageBox.Bleu;
			if (pintNiveau_Importance != 0) {
				objType_Couleur_MessageBox = clsEnum.eType_Couleur_MessageBox.Rouge;
			}
			
			// After the tour is reloaded or the screen is redrawn, the message sequence and the
			// command are always confirmed to the server.
			final clsUtils.ionClose onClose = new clsUtils.ionClose() {
				@Override
				public void onClose(Integer v) {
					if ((!pbolDesactive_Reload_Tournee)
							&& (plngSequence_ID == m_lngSequence_ID)) {
						// Recharger la tournee
						objGlobal.g_objCommunication_Serveur
								.Envoi_Recuperer_Sequence(plngSequence_ID);
					}
					else if ((objGlobal.objMain.getContentView() != null)
							&& (objGlobal.objMain.getContentView().getId() == R.layout.main)
							&& (pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne)) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							public void run() {
								modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
							}
						});
					}
					else if ((objGlobal.objMain.getContentView() != null)
							&& (objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							public void run() {
								modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
							}
						});
					}
					
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Message_Sequence(plngSequence_ID);
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
				}
			};
			
			if (pobjMessage_ID == clsEnum.eMessage_ID.Ajout) {
				if (!pstrComment.equals("")) {
					// onClose runs only when Msgbox_Status reports success.
					ok = clsUtils.Msgbox_Status(
							clsUtils.GetString(R.string.Titre_TA_Ajout_Transport)
									+ (pstrNumero_Sequence.equals("") ? "" : " "
											+ pstrNumero_Sequence), pstrComment,
							null, objType_Couleur_MessageBox, false,
							pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				else {
					// With no comment, a grey box is shown and onClose becomes its close callback,
					// so ok is set right away.
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_TA_Ajout_Transport)
									+ (pstrNumero_Sequence.equals("") ? "" : " "
											+ pstrNumero_Sequence),
							clsEnum.eType_Couleur_MessageBox.Gris, false, null, onClose);
					ok = true;
				}
				
			}
			else if (pobjMessage_ID == clsEnum.eMessage_ID.Cancellation) {
				if (!pstrComment.equals("")) {
					ok = clsUtils.Msgbox_Status(
							clsUtils.GetString(R.string.Titre_TA_Annulation_Transport)
									+ (pstrNumero_Sequence.equals("") ? ""
											: " " + pstrNumero_Sequence),
							pstrComment, null, objType_Couleur_MessageBox, false,
							pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				else {
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_TA_Annulation_Transport)
									+ (pstrNumero_Sequence.equals("") ? ""
											: " " + pstrNumero_Sequence),
							clsEnum.eType_Couleur_MessageBox.Gris, false, null, onClose);
					ok = true;
				}
				
			}
			else if ((pobjMessage_ID == clsEnum.eMessage_ID.Modification)
					|| (pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne)) {
				
				// With a blank comment and a non-STM design, the confirmation runs at once without
				// waiting for any box. The grey box is skipped when Type_Config_TA is STM.
				if ((pstrComment.trim().equals(""))
						&& (objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM)) {
					String strTemp =
						(pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne) ? clsUtils
								.GetString(R.string.Titre_TA_Nouvelle_Tournee) : clsUtils
								.GetString(R.string.Titre_TA_Modification_Transport);
					
					if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM) {
						clsUtils.Msgbox(strTemp
								+ (pstrNumero_Sequence.equals("") ? "" : " "
										+ pstrNumero_Sequence), clsEnum.eType_Couleur_MessageBox.Gris,
								false, null, onClose);
					}
					ok = true;
					onClose.onClose(0);
				}
				else {
					String strTemp =
						(pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne) ? clsUtils
								.GetString(R.string.Titre_TA_Nouvelle_Tournee_Short) : clsUtils
								.GetString(R.string.Titre_TA_Modification_Transport_Short);
					ok = clsUtils.Msgbox_Status(strTemp
							+ (pstrNumero_Sequence.equals("") ? "" : " "
									+ pstrNumero_Sequence), pstrComment, null,
							objType_Couleur_MessageBox, false, pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				
			}
			else if (pobjMessage_ID == clsEnum.eMessage_ID.Arrive_Prix) {
				// Arrive_Prix has no onClose. Its reload and confirmation run after the try block
				// through bolAfficher_Confirmation. An empty comment shows nothing and leaves ok
				// false.
				if (!pstrComment.equals("")) {
					bolAfficher_Confirmation = true;
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_Calcule_Compteur_Virtuel)
									.replace("%NUMERO_SEQUENCE%", pstrNumero_Sequence)
									.replace("%COMMENT%", pstrComment),
							clsEnum.eType_Couleur_MessageBox.Gris, false, (Object) null);
					ok = true;
				}
			}
			
		} catch (RuntimeException ex) {
			// A failure while displaying suppresses the later confirmation.
			bolAfficher_Confirmation = false;
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
		if (bolAfficher_Confirmation) {
			try {
				if (!pbolDesactive_Reload_Tournee) {
					// Recharger la tournee
					if (plngSequence_ID == m_lngSequence_ID) {
						objGlobal.g_objCommunication_Serveur
								.Envoi_Recuperer_Sequence(plngSequence_ID);
					}
				}
				
				if (ok) {
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
				}
				
			} catch (RuntimeException ex) {
				clsUtils.Log_Erreur(ex.toString(),
						clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		return ok;
	}
	
	public static String Recupere_Temps_Pour_Client(final String pstrTemps) {
		String strTemp = "";
		try {
			// The split limit of 2 keeps everything after the first colon. For example, "a:12:30"
			// yields "12:30".
			String[] strSplitComment = pstrTemps.split(":", 2);
			if (strSplitComment.length > 1) {
				strTemp = strSplitComment[0];
				strTemp = strSplitComment[1];
			}
			else {
				// With no colon, all stops with an empty Matricule_Client are scanned, and the
				// last match wins. The arrival time is read for destination or origin according to
				// the address type. Errors are ignored, and whatever strTemp holds at that point
				// is returned.
				for (clsInfo_Arret objTemp: objGlobal.m_lstInfo_Arret) {
					if (objTemp.Matricule_Client.equals("")) {
						if (objTemp.TypeAdresse == clsEnum.eType_Adresse_TA.Destination) {
							strTemp =
								clsUtils.Recupere_Variable(
										objTemp.hmSequence_Data,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "");
						}
						else {
							strTemp =
								clsUtils.Recupere_Variable(
										objTemp.hmSequence_Data,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
						}
					}
				}
			}
			
		} catch (RuntimeException ex) {
		}
		
		return strTemp;
	}
	
	public static int Calcul_Nombre_Arret_Actif() {
		try {
			return Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret);
		} catch (Exception ex) {
			// Any failure counts as zero active stops.
			return 0;
		}
	}
	
	public static int Calcul_Nombre_Arret_Actif(
			final ArrayList<clsInfo_Arret> plstInfo_Arret) {
		int intTotal_Nombre = 0;
		
		final int intNo_BlockMax_A_Afficher =
			Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence,
					clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, ""));
		
		for (clsInfo_Arret objTemp: plstInfo_Arret) {
			if (intNo_BlockMax_A_Afficher != -1) {
				int intNoBlock = objTemp.NoBlock;
			}
			
			// Active stops are those with Statut 0, plus origin stops with Statut 1.
			if (objTemp.Statut == 0) {
				intTotal_Nombre += 1;
			}
			else if ((objTemp.TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
					&& (objTemp.Statut == 1)) {
				intTotal_Nombre += 1;
			}
		}
		
		return intTotal_Nombre;
	}
	
	public static void Termine_Sequence(final long plngSequence_ID) {
		try {
			// A failure to mark the vehicle status as 2 is ignored, and the end of the sequence is
			// still sent.
			clsUtils
					.Set_Variable(m_hmSequence,
							clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, "2");
		} catch (Exception ex) {
		}
		objGlobal.g_objCommunication_Serveur.Envoi_Termine_Sequence(plngSequence_ID);
	}
	
	private static boolean Verifie_Si_Retard_Depart() {
		int intIndex;
		clsInfo_Arret objInfo_Arret;
		Long Heure_Field = 0L;
		String HeureFormat;
		String strDate_TA;
		Calendar TA_Date;
		Calendar TA_Date_Temp;
		try {
			for (intIndex = 0; intIndex <= objGlobal.m_lstInfo_Arret.size() - 1; intIndex++) {
				objInfo_Arret = objGlobal.m_lstInfo_Arret.get(intIndex);
				
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				try {
					int Ajouter_Date_Du_Temps = 0;
					HeureFormat = objInfo_Arret.Heure_Depart;
					Heure_Field = HeureFormat.isEmpty() ? 0 : Long.parseLong(HeureFormat);
					// Departure times of 2400 or more fall after midnight, so they are moved to
					// the next day. For example, 2530 becomes 130 and one day is added, giving
					// 01:30 on the day after Date_TA.
					if (Heure_Field >= 2400) {
						Ajouter_Date_Du_Temps = 1;
						Heure_Field = Heure_Field - 2400;
					}
					else {
						Ajouter_Date_Du_Temps = 0;
					}
					
					// Determine la date
					strDate_TA =
						clsUtils
								.Recupere_Variable(m_hmSequence,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "")
								.replace("-", "/");
					// When the sequence has no Date_TA, the scheduled time is placed on the
					// current date.
					if (strDate_TA.isEmpty()) {
						strDate_TA =
							(new SimpleDateFormat("yyyy/MM/dd")).format(objGlobal.objMain
									.Recupere_Datetime_Courant().getTime());
					}
					
					// The value is left-padded to four digits before the ##:## mask is applied.
					// For example, 5 becomes "0005" and then "00:05", and 930 becomes "09:30", so
					// the result reads "<date> 09:30:00" in the format sdfDate expects.
					String strHeure_Temp =
						strDate_TA
								+ " "
								+ new clsMaskFormatter("##:##").format((Heure_Field
										.toString().length() == 1 ? "000" : Heure_Field
										.toString().length() == 2 ? "00" : Heure_Field
										.toString().length() == 3 ? "0" : "")
										+ Heure_Field.toString()) + ":00";
					TA_Date = objGlobal.objMain.Recupere_Datetime_Courant();
					// If this parse fails, TA_Date keeps the current datetime from
					// Recupere_Datetime_Courant.
					try {
						TA_Date.setTime(sdfDate.parse(strHeure_Temp));
					} catch (ParseException e) {
					}
					
					if (Ajouter_Date_Du_Temps != 0) {
						TA_Date.add(Calendar.DATE, 1);
					}
					
					// Verifier si le depart reel depasse le delai configure
					TA_Date_Temp = objGlobal.objMain.Recupere_Datetime_Courant();
					if ((objInfo_Arret.TypeAdresse) == clsEnum.eType_Adresse_TA.Destination) {
						strHeure_Temp =
							clsUtils
									.Recupere_Variable(
											objInfo_Arret.hmSequence_Data,
											clsEnum_Communication.eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Des,
											"").replace("-", "/");
						TA_Date_Temp.setTime(sdfDate.parse(strHeure_Temp));
					}
					else {
						strHeure_Temp =
							clsUtils
									.Recupere_Variable(
											objInfo_Arret.hmSequence_Data,
											clsEnum_Communication.eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Ori,
											"").replace("-", "/");
						TA_Date_Temp.setTime(sdfDate.parse(strHeure_Temp));
					}
					
					// The configured minutes are converted to milliseconds, so a setting of 10
					// gives 600000 ms. The method returns true at the first stop whose actual
					// completion is later than the scheduled departure by more than this.
					if (TA_Date_Temp.getTimeInMillis() - TA_Date.getTimeInMillis() > (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart * 60.0) * (1000.0)) {
						return true;
					}
					
				} catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(),
							clsUtils.print_StackTrace(ex.getStackTrace()));
				}
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		return false;
	}
	
}

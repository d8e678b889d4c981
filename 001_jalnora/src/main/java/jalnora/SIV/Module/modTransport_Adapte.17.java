package jalnora.SIV.Module;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class modTransport_Adapte {


	/**
	 * NumberFormat is not thread-safe, so this shared formatter should stay on one thread, as it
	 * is here on the UI thread.
	 */
	public static final java.text.NumberFormat objFormatter = java.text.NumberFormat.getCurrencyInstance(Locale.CANADA);

	//Indique si on a émis un message au TA que le client est absent et que nous attendons une réponse sur la fermeture de la porte.
	private static boolean m_bolCancelle_Porte_Envoye = false;
	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	public static View objdetail_journee_ta = null;
	//Contient la référence du Dialog_Choix de cancellation du service client.
	private static clsDialog m_objDialog_Choix_Cancellation = null;
	private static Thread m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = null;
	private static String m_strMessage_A_Afficher = "";
	private static Long m_SequenceID_A_Valider = (long) 0;

	// Classe servant pour le fonctionnement de la liste des tournées du jour
	public static class Liste_TA_Journee {

		public static void Popule_Sequences_Journee_TA(HashMap<?, ?> arrVariable_Client_Depart, ArrayList<?> arrSequence_Client) {
			LinearLayout L;
			try {
				Boolean bolDeja_Plage_Loue = false;

				//Vide la liste et affiche l'écran de la journée.
				L = (LinearLayout) objdetail_journee_ta.findViewById(R.id.mainscroll);
				L.removeAllViews();
				objGlobal.objMain.setContentView(objdetail_journee_ta);

				objGlobal.objMain.setContentView(objdetail_journee_ta);
				objGlobal.objMain.getContentView().setId(R.layout.ta_liste_ta_journee);
				// The message is cleared once per refresh, so only the first in-progress sequence
				// in the list produces a warning.
				m_strMessage_A_Afficher = "";
				for (Object objSequence : arrSequence_Client) {
					HashMap<?, ?> objSequence_Client = (HashMap<?, ?>) objSequence;

					LinearLayout mainview = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.ta_liste_ta_journee_item, null);
					boolean bolEn_Cours = false;
					// A missing ID gives 0. A non-numeric value throws, which the outer catch
					// logs, and every later row is then skipped.
					final Long SequenceID = Long.parseLong(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_ID, "0"));
					Boolean bolTarifFixe = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Donner, false);
					clsEnum.eType_Compteur eTypeCompteur = (clsEnum.eType_Compteur) clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non);
					clsEnum.eSequence_Statut_Vehicule eStatutSequenceVehicule = (clsEnum.eSequence_Statut_Vehicule) clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, clsEnum.eSequence_Statut_Vehicule.Non_Debute);
					double dblPrixVoiture = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Voiture, 0.0);
					double dblTarifTotal = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Cout_Total, 0.0);
					int intNombre_SequenceData = 0;
					// The counts fall back to 0 when the value is missing or cannot be read.
					try {
						intNombre_SequenceData = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_SequenceData, 0);
					} catch (Exception ex) {

					}
					int intNombre_Accompagnateur = 0;
					try {
						intNombre_Accompagnateur = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0);
					} catch (Exception ex) {

					}
					int intNombre_Fauteuil = 0;
					try {
						intNombre_Fauteuil = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Fauteuil, 0);
					} catch (Exception ex) {

					}

					// Any other status keeps the layout's default background.
					switch (eStatutSequenceVehicule) {
						case Non_Debute:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_bleu);
							break;
						case En_Cours:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_orange);
							bolEn_Cours = true;
							break;
						case Cancelle:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_rouge);
							break;
						case Termine:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_gris);
							break;
						case A_Confirmer:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_mauve);
							break;
					}

					((TextView) mainview.findViewById(R.id.SequenceID)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_ID, ""));
					((TextView) mainview.findViewById(R.id.notournee)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "") + clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Sequence, ""));
					// If the hour cannot be formatted, the layout's default text is kept.
					try {
						clsMaskFormatter heurecour = new clsMaskFormatter("##h##");
						((TextView) mainview.findViewById(R.id.heurecourantetournee)).setText(heurecour.format(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart, "")));
					} catch (ParseException ex) {

					}
					((TextView) mainview.findViewById(R.id.adressedepart)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Depart, ""));

					if (!objGlobal.objConfig.TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee) {
						try {
							clsMaskFormatter cour = new clsMaskFormatter("##h##");
							((TextView) mainview.findViewById(R.id.heurearrivee)).setText(cour.format(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Fin, "")));
						} catch (ParseException ex) {
						}
					} else {
						((TextView) mainview.findViewById(R.id.heurearrivee)).setText("");

					}
					if (!objGlobal.objConfig.TA_MDT_Masquer_Destination_Dans_Liste_Journee) {
						((TextView) mainview.findViewById(R.id.adressearrivee)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Fin, ""));
					} else {
						((TextView) mainview.findViewById(R.id.adressearrivee)).setText("");
					}
					((TextView) mainview.findViewById(R.id.prixtournee)).setText("");
					((TextView) mainview.findViewById(R.id.remarque)).setText("");
					// The listed interface designs get the detailed passenger breakdown and no
					// price. All other designs get the client count and a price.
					if (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee) {
						((TextView) mainview.findViewById(R.id.remarque)).setText("");
					} else if ((objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STAC && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.RTL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC)) {
						((TextView) mainview.findViewById(R.id.remarque)).setText(intNombre_SequenceData + " " + clsUtils.GetString(R.string.Mot_Client) + (intNombre_SequenceData > 1 ? "s" : ""));

						// A fixed price takes priority over any meter type.
						if (bolTarifFixe) {
							((TextView) mainview.findViewById(R.id.prixtournee)).setText(objFormatter.format(dblPrixVoiture));
						} else {
							// The total cost is shown only when there is no meter. Each meter type
							// shows its title, except Desactive, which shows nothing.
							if (!(eTypeCompteur.equals(clsEnum.eType_Compteur.Non))) {
								if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Oui))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Compteur_Virtuel))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur_Virtuel));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Compteur_A_Heure))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur_A_Heure));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Desactive))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText("");
								} else {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur));
								}
							} else {
								((TextView) mainview.findViewById(R.id.prixtournee)).setText(objFormatter.format(dblTarifTotal));
							}
						}

					} else {
						// The ambulant count comes down to clients minus wheelchairs. Example: 3
						// clients, 1 wheelchair and 2 companions give a total of 5 and 2 ambulant.
						int intNombre_Total = intNombre_SequenceData + intNombre_Accompagnateur;
						((TextView) mainview.findViewById(R.id.remarque)).setText(intNombre_SequenceData + " " + clsUtils.GetString(R.string.Mot_Client) + (intNombre_SequenceData > 1 ? "s" : "") + " (" + (intNombre_Total - intNombre_Fauteuil - intNombre_Accompagnateur) + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Ambulant) + ", " +
								intNombre_Fauteuil + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Fauteuil) + ", " +
								intNombre_Accompagnateur + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Accompagnateur) + ") Total " +
								intNombre_Total + " " +
								clsUtils.GetString(R.string.Mot_Passager) + (intNombre_Total > 1 ? "s" : ""));
					}

					if (bolEn_Cours && !objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.equals(clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Non)) {
						//L'utilisateur à besoin de confirmer ?
						if (m_strMessage_A_Afficher.isEmpty()) {
							if (objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.equals(clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Avertissement)) {
								// %TOURNEE% is replaced by the route and sequence number just
								// shown on the row.
								m_strMessage_A_Afficher = clsUtils.GetString(R.string.Confirmation_Si_Une_Tourne_Deja_Debute_Avant_Debut).replace("%TOURNEE%", ((TextView) mainview.findViewById(R.id.notournee)).getText());
							} else {
								m_strMessage_A_Afficher = clsUtils.GetString(R.string.Affirmation_Si_Une_Tourne_Deja_Debute_Avant_Debut).replace("%TOURNEE%", ((TextView) mainview.findViewById(R.id.notournee)).getText());
							}

							m_SequenceID_A_Valider = SequenceID;
						}
					}

					// SequenceID is final so the listener can capture it. A tap shows the main
					// view, then asks the server for that sequence.
					mainview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//Change l'écran que j'affiche
							objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
							objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(SequenceID);
						}
					});
					// The row height is the scaled value for 160.
					L.addView(mainview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(160)));
				}
				objGlobal.objMain.mainView.invalidate();
			} catch (Exception ex) {
				// On any failure, rows already added stay on screen and the error is logged.
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}

	public static class Activite_En_Cours {
		private static class Thread_Apres_Confirmation_Absence_Delai_Fermeture extends Thread {

			private long progress;
			private long lngClient_Absent_Temp = (long) 0;
			private int intTemps_Attente_Milliseconde = 0;
			public String m_strArret_Unique = "";

			@Override
			public void run() {


				try {
					//Réinitialise la progress bar.
					objGlobal.objMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The dialog may already be closed, in which case the UI update is
								// skipped.
								if (m_objDialog_Choix_Cancellation != null) {
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(0);
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setVisibility(View.VISIBLE);
								}
							} catch (RuntimeException ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
					try {
						long lngCurrent_Temp = System.currentTimeMillis();
						long LngDebut_Temp = (lngClient_Absent_Temp - intTemps_Attente_Milliseconde);
						// Ends either at the deadline, which is normal completion, or on
						// interruption, which cancels the delay.
						while (lngCurrent_Temp < lngClient_Absent_Temp && !isInterrupted()) {

							// Progress is the elapsed share of the wait window, which starts at
							// deadline minus wait. Example: a 30000 ms wait ending at T gives a
							// start of T-30000; at T-15000 the bar shows 15000*100/30000 = 50.
							// setTemp must be called before start(), and the wait should be
							// positive for the percentage to make sense.
							progress = (long) (((float) (lngCurrent_Temp - LngDebut_Temp) * (float) 100) / intTemps_Attente_Milliseconde);

							// The current time can be before the window start, for instance when
							// the wait is shorter than the time left to the deadline, so negative
							// values are clamped to 0.
							if (progress < 0) {
								progress = 0;

							}
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (m_objDialog_Choix_Cancellation != null) {
											((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress((int) Thread_Apres_Confirmation_Absence_Delai_Fermeture.this.progress);
										}
									} catch (RuntimeException ex) {
										clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
									}
								}
							});
							// A tick of 100 ms refreshes the bar about ten times a second. An
							// interruption during this sleep lands in the catch below.
							clsUtils.Sleep(100);
							lngCurrent_Temp = System.currentTimeMillis();

							// Stops the delay when there is no current stop or it is a different
							// stop. The flag is reset so a new absence message can be sent for the
							// next stop.
							if (!(m_objInfo_Arret_En_Cours != null && m_objInfo_Arret_En_Cours.ChampUnique.equals(m_strArret_Unique))) {
								//L'arrêt en cours a changé, on arrête le délai.
								m_bolCancelle_Porte_Envoye = false;
								// Interrupting sets this thread's flag, which ends the loop. The
								// closing UI step uses that flag to choose between resetting the
								// bar and completing it.
								interrupt();
							}
						}

					} catch (InterruptedException e) {
						// Catching InterruptedException clears the interrupt flag, so it is set
						// again for the closing UI step to read.
						m_bolCancelle_Porte_Envoye = false;
						interrupt();
					}

					//Réinitialise la progress bar.
					if (m_objDialog_Choix_Cancellation != null) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									//Désactive le tout..
									if (m_thread_apres_confirmation_Absence_delai_fermeture.isInterrupted()) {
										((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(0);
									} else {
										((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(100);
										((Button) m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3)).setEnabled(true);
									}
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setVisibility(View.GONE);
								} catch (RuntimeException ex) {
									clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

								}
							}
						});
					}
				} catch (RuntimeException ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

				}
			}

			//Met le temps au moment ou le message Client Absent doit être cancellé automatiquement, et la durée du délai.
			public void setTemp(long lngClient_Absent_Temp, int intTemps_Attente_Milliseconde) {

				this.lngClient_Absent_Temp = lngClient_Absent_Temp;
				this.intTemps_Attente_Milliseconde = intTemps_Attente_Milliseconde;


			}
		}

		/**
		 * A single shared instance is kept. A Thread object can be started only once.
		 */
		private static Thread_Apres_Confirmation_Absence_Delai_Fermeture m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();
	}

	public static class Sommaire {
		//Verrou de synchronisation du sommaire.
		static final Object lockSommaire = new Object();

		/**
		 * Failures from interrupt are ignored, and the reference is cleared either way so a new
		 * thread can be stored.
		 */
		private static void Ferme_Thread_Auto_Deconnexion_Affiche_Message() {
			if (m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire != null) {
				try {
					m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire.interrupt();
				} catch (Exception ex) {
				}
				m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = null;
			}
		}
	}
}

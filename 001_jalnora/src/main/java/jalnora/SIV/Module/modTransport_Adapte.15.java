package jalnora.SIV.Module;
import android.view.View;
import android.widget.TextView;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;

public class modTransport_Adapte {

	public static HashMap<?, ?> m_hmSequence;

	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	/**
	 * When true, the virtual meter is not paused on arrival at stops other than the first or the
	 * last arrived.
	 */
	private static Boolean m_bolNe_Pas_Arreter_Compteur_Virtuel = false;
	
	//Gestion Bouton Vehicule
	public static clsActivite_En_Cours objActivite_En_Cours = null;
	/**
	 * True from the start of a button delay until the button is enabled again on the main activity
	 * screen.
	 */
	private static boolean m_bolDelais_Bouton_Vehicule_En_Cours = false;
	private static Thread m_objThread_Enable_Bouton_Voiture = null;

	public static class Activite_En_Cours{
		
		/**
		 * With bolInitialisation true, this marks arrival at the current stop and updates the
		 * button look. With false, it ends the stop, possibly after a payment popup.
		 */
		public static void btnVoiture_Click(final Boolean bolInitialisation)
		{
			Boolean bolDepart_Automatique = false;
			
			try
			{

				
				// A disabled button means a previous click is still within its delay, so a
				// repeated click does nothing. The button is disabled right away below to enforce
				// this.
				if (((clsButton) objActivite_En_Cours.GetfindViewById(R.id.btnvoiture)).getEnabled() == false) {
					return;
				}
				
				
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).invalidate();
				objActivite_En_Cours.invalidate();
				
				
				if (bolInitialisation)
				{
					
					if (objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility() == View.VISIBLE)
					{
						
						// The virtual meter is paused when the current stop has the same list
						// index as the stop returned by Trouve_Dernier_Arriver.
						if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret)))
						{
							
							if (!Compteur_Virtuel_TA.Pause())
							{
								Compteur_Virtuel_TA.Set_Pause(true);
							}
							
						}
						else if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) > 0 & m_bolNe_Pas_Arreter_Compteur_Virtuel == false)
						{
							
							if (Compteur_Virtuel_TA.Pause() == false && Trouve_Si_Vehicule_Vide_et_Si_Arrive(objGlobal.m_lstInfo_Arret, objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours)))
							{
								
								Compteur_Virtuel_TA.Set_Pause(true);
							}
						}
						
					}
					
					
					if (objGlobal.objConfig.TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Oui))
					{
						
						if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret)))
						{
							// The reminder needs three things: the popup option on, Sur_Compteur
							// equal to Oui (it defaults to Non when absent), and the current stop
							// being the last arrived one.
							clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Arret_Taximetre), clsEnum.eType_Couleur_MessageBox.Orange, false, null, null);
						}
					}
					
					
					// The arrival is skipped only when the stop is already marked arrived and the
					// configured server name matches this literal. It must run before
					// Set_Arrive_Arret below so the check sees the previous state.
					if (m_objInfo_Arret_En_Cours.Get_Arrive_Arret() == false || objGlobal.objConfig.Serveur_Nom.equals("Taxi Loyal") == false)
					{
						objGlobal.g_objCommunication_Serveur.Envoi_Arrive_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, 0L, true);
					}
					
					m_objInfo_Arret_En_Cours.Set_Arrive_Arret(true);
					
					
					//Gestion affichage avec la couleur du bouton
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Break)
					{
							
							if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
							{
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm_active);
							}
							else
							{
								//Couleur Rouge
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_rouge);
							}
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.ComplementaryActv)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.PullIn)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.PullOut)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
					{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

							//Délai par défaut si l'adresse précédente est identique, sinon le délai configuré
							if(Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))
							{
								// A tag of 0.0 makes Enable_Bouton_Voiture use its 1.5 s default
								// delay instead of the configured one.
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
							}else{
								// The tag must be a Double holding seconds. Enable_Bouton_Voiture
								// casts it and multiplies it by 1000 before sleeping.
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(Double.valueOf(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart));
							}
							
							//Pas de bouton d'annulation si un arrêt en cours est affiché ou pour l'interface Van Medic
							if(objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE)
							{
								// A missing Force_Interface_Special value defaults to an empty
								// string, so cancellation is enabled unless the value is exactly
								// "Van Medic".
								if(!clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic"))
								{
									//Active le bouton d'annulation
									objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
								}
							}
					}
					else
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						//Délai par défaut si l'adresse précédente est identique, sinon le délai configuré
						if(Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))
						{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(Double.valueOf(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart));
						}
					}
					
					
					//Le prochain clic termine l'arrêt en cours
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {				
					    @Override
					    public void onClick(View v) {
					    	Activite_En_Cours.btnVoiture_Click(false);
					    }                    
					});
					
					//Replace l'heure en violet
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setTextColor(objActivite_En_Cours.getResources().getColor(R.color.DarkViolet));
					
					//Si l'adresse est la destination, alors on affiche l'heure de destination
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination)
					{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart_Des, "")));
					}
					else
					{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "")));
					}

					
					//Validation si le paiement à la destination est obligatoire
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination & objGlobal.objConfig.TA_MDT_Active_Popup_Mode_Paiement & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") == false)
					{
						
						// On arrival the payment popup is informational only, so its callbacks do
						// nothing. The stop is ended later, by the completing click.
						if (m_objInfo_Arret_En_Cours.objLiaison.Statut == 0 && clsChange_Mode_Paiement_TA.Verifie_Si_Paiement_Valide(false, m_objInfo_Arret_En_Cours) == false)
						{
							//Gives the name of the passenger
							String strNoPassenger = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, "");
							clsChange_Mode_Paiement_TA objChangement_Mode_Paiement = new clsChange_Mode_Paiement_TA();
							
							objChangement_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){

								@Override
								public void onChangement_Mode_Paiement(clsInfo_Arret objInfo_Arret, String strMode_Paiement) {
								}
								@Override
								public void onReporter(clsInfo_Arret objInfo_Arret) {
								}
								
							});
							objChangement_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNoPassenger, m_objInfo_Arret_En_Cours, false);
						}
					}
					
					//Si l'adresse prochaine est la destination et que le gardiennage est requis et que l'option est activée
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination 
						&& objGlobal.objConfig.TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge 
						&& objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis).getVisibility() == View.VISIBLE)
					{
							clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_Information_Client_Actuel), clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, null);
					}
					
					//Détection d'un déplacement lors de la prise en charge TA
					if (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement > 0 & m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination)
					{
						// Automatic-departure detection starts only for a destination stop when
						// the configured minute count is above zero.
						clsDepart_Automatique_Apres_Mouvement.Start(objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique, objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement);						
					}
				}
				else
				{
					
					//Validation si le paiement à la destination est obligatoire
					if (objGlobal.objConfig.TA_MDT_Active_Popup_Mode_Paiement & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") == false)
					{
						// On the completing click, if payment is still unresolved, ending the stop
						// moves into the popup callbacks. Each callback ends the stop and then
						// starts the button delay.
						if (m_objInfo_Arret_En_Cours.objLiaison.Statut == 0 && clsChange_Mode_Paiement_TA.Verifie_Si_Paiement_Valide(false, m_objInfo_Arret_En_Cours) == false)
						{
							//Gives the name of the passenger
							String strNoPassenger = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, "");

							clsChange_Mode_Paiement_TA objChangement_Mode_Paiement = new clsChange_Mode_Paiement_TA();
							
							objChangement_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){
								@Override
								public void onChangement_Mode_Paiement(clsInfo_Arret objInfo_Arret, String strMode_Paiement) {
									
									Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
									Enable_Bouton_Voiture();
								}

								@Override
								public void onReporter(clsInfo_Arret objInfo_Arret) {
									
									Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
									Enable_Bouton_Voiture();
								}
								
							});
							
							objChangement_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNoPassenger, m_objInfo_Arret_En_Cours, false);
							
							// Setting this flag skips the timer at the end of the method, because
							// the popup callbacks start it themselves. The 0.0 tag makes that
							// later delay use the 1.5 s default.
							bolDepart_Automatique = true;
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
							
							objGlobal.objMain.runOnUiThread(
								
							new Runnable(){

						        @Override
						        public void run() {
									// The button is enabled again at once so it can be used while
									// the payment popup is open.
									objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
						        }
						        
							});
								
						}else{
							//sub use to choose which address will be fill when complete
							//sub use when click on button car
							Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
						}
					}else{
						//sub use to choose which address will be fill when complete
						//sub use when click on button car
						Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
					}
				}
				
				// The button delay runs here on every path except the unresolved-payment one,
				// which starts it from its callbacks.
				if(bolDepart_Automatique == false){
					Enable_Bouton_Voiture();
				}
				
			}
			catch (Exception ex)
			{
			}
		}
		
		private static void Termine_Arret_En_Cours_Et_Rempli_Le_Suivant()
		{
			modTransport_Adapte.Termine_Arret_En_Cours_Et_Rempli_Le_Suivant(false);
		}
		
		/**
		 * Starts the delay timer that re-enables the vehicle button. It reads the delay in seconds
		 * from the button tag. m_bolDelais_Bouton_Vehicule_En_Cours stays true until the button is
		 * enabled again on the main activity screen.
		 */
		private static void Enable_Bouton_Voiture()
		{
			try{

				m_bolDelais_Bouton_Vehicule_En_Cours = true;
				
				
				try{
					if(m_objThread_Enable_Bouton_Voiture != null){
						// Only the newest timer should govern the button. If the interrupted
						// timer's wait throws, that timer returns without re-enabling the button.
						m_objThread_Enable_Bouton_Voiture.interrupt();
						m_objThread_Enable_Bouton_Voiture = null;
					}

				}catch(Exception ex){
					
				}
				
				m_objThread_Enable_Bouton_Voiture = new Thread(new Runnable(){
					public void run() {
						try{						
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
							
							
				        	Double dblDelais = null;
				        	
				        	
				        	//Trap the GetTag that can generate an error
				        	try{
				        		dblDelais = (Double)objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).getTag();
				        	}catch(Exception ex){
				        		//Trap Exception
				        	}
				        	
				        	
				        	// A missing, non-Double or zero tag falls back to 1.5 s. A tag of 2.0
				        	// waits 2000 ms, and 0.0 waits 1500 ms.
				        	if(dblDelais == null || dblDelais == 0.0){
				        		dblDelais = 1.5;
				        	}
				        	
				        	clsUtils.Sleep(dblDelais * 1000);
				        	
							
						}catch(Exception ex){
							return;
						}
						
						objGlobal.objMain.runOnUiThread(
			        		    
						    new Runnable(){
						        @Override
						        public void run() {
									try{
										objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
										
										if(objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).getVisibility() == View.VISIBLE){
											
											// The pending flag is cleared only when the button is
											// visible and the current content view is the
											// ta_activite_en_cours layout. Otherwise it stays true
											// even though the button is enabled.
											if(objGlobal.objMain.getContentView() != null
												&& objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours){
												m_bolDelais_Bouton_Vehicule_En_Cours = false;
											}
										}
									}catch(Exception ex){
										
									}
						        }
						    }                    
				    	);
						
						m_objThread_Enable_Bouton_Voiture = null;
					}
				});
				
				
				m_objThread_Enable_Bouton_Voiture.start();
				
				
				
			}catch(Exception ex){
				
			}
		}
	}
}

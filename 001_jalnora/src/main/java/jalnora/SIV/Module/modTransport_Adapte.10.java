package jalnora.SIV.Module;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;
import java.util.List;

public class modTransport_Adapte 
{

	private static boolean m_bolCancelle_Porte_Envoye = false;
	
	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	public static clsActivite_En_Cours objActivite_En_Cours = null;
	
	/**
	 * One row per passenger stop in a group at the same address. Type_Adresse Origine counts as a
	 * boarding, anything else as a drop-off.
	 */
	public static class clsInformation_Usager_Groupe
	{
		eType_Adresse_TA Type_Adresse = eType_Adresse_TA.Origine;
		String Nom_Usager = "";
		String Appareil = "";
		Boolean Est_Assis_Avant = false;
		
		clsInformation_Usager_Groupe(eType_Adresse_TA _TypeAdresse, String _Nom_Usager, String _Appareil, Boolean _Est_Assis_Avant)
		{
			Type_Adresse = _TypeAdresse;
			Nom_Usager = _Nom_Usager;
			Appareil = _Appareil;
			Est_Assis_Avant = _Est_Assis_Avant;
		}
	}
	
	public static class Activite_En_Cours
	{
		
		public static void Canceller_Porte_Arret_En_Cours(Object sTexte)
		{
			try
			{	
				// Only the first two parts are used. With two or more parts, part 0 and part 1 are
				// passed in swapped positions to the three-argument overload. With a single part,
				// it is passed as the first argument and the second is empty.
				String [] sResultat = sTexte.toString().split("\u0192");
				String sMessage = "";
				String sRaison = "";
				
				if(sResultat.length >= 2)
				{
					sMessage = sResultat[0];
					sRaison = sResultat[1];
				}
				else if(sResultat.length >= 1)
				{
					sRaison = sResultat[0];
				}
				
				Canceller_Porte_Arret_En_Cours(sRaison, sMessage, "");
			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		public static void Canceller_Porte_Arret_En_Cours(String sMessage)
		{
			Canceller_Porte_Arret_En_Cours(sMessage, "", "");
		}
		
		public static void Canceller_Porte_Arret_En_Cours(String sMessage, String sRaison, String sComplement)
		{	
			String sClient = "";
			try
			{
				// sClient stays empty when there is no current stop or the lookup throws, so
				// %Client% is then replaced with nothing.
				if(m_objInfo_Arret_En_Cours != null)
					sClient = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, ""));
			} 
			catch(Exception ex) {}
			
			try
			{
				sMessage = sMessage.replace("%Client%", sClient).replace("%FREETEXT%", "");
		
				// If there is no current stop this throws before sending. The empty catch then
				// leaves the button colour and m_bolCancelle_Porte_Envoye unchanged.
				objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), sMessage, sRaison, sComplement);
			
				// View changes are posted to the UI thread so this method can be called from any
				// thread.
				objGlobal.objMain.runOnUiThread(new Runnable() 
				{
	    	    	@Override
	    	        public void run() 
	    	        {
	    	        	objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_jaune);		
	    	        }
				});
			
				// Set once the cancellation has been handed to the server connection and the
				// button update queued.
				m_bolCancelle_Porte_Envoye = true;
	
			} 
			catch (Exception ex)
			{
			
			}
		}
	
		private static void Genere_Information_Arret_Groupe(clsInfo_Arret _Arret)
		{
			List<clsInformation_Usager_Groupe> lstInformation_Usager = new ArrayList<clsInformation_Usager_Groupe>();
			int nEmbarquement = 0;
			int nDebarquement = 0;
			try
			{
				clsInfo_Arret Arret_a_Parcourir = Trouve_Premier_Arret_Groupe(_Arret);
				int nFirst = objGlobal.m_lstInfo_Arret.indexOf(Arret_a_Parcourir);
				
				if(nFirst <= objGlobal.m_lstInfo_Arret.size() - 1)
				{
					// Inactive stops are skipped without ending the walk. The walk ends after the
					// first collected stop whose next active stop is not at an identical address.
					for (int i = nFirst; i <= (objGlobal.m_lstInfo_Arret.size() - 1); i++)
					{
						clsInfo_Arret Arret = objGlobal.m_lstInfo_Arret.get(i);
						
						if(Arret.Statut == 0 && Arret.objLiaison.Statut != 1)
						{
							lstInformation_Usager.add(new clsInformation_Usager_Groupe(Arret.TypeAdresse, clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, ""), clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, ""), clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)));
							
							if(Arret.TypeAdresse == eType_Adresse_TA.Origine)
								nEmbarquement ++;
							else
								nDebarquement ++;							
							
							if(!Verifie_Si_Adresse_Suivante_Identique(Arret))
								break;
						}
					}
				}
				
				if(lstInformation_Usager.size() > 0)
				{
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.VISIBLE);
					
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtEmbarquement)).setText(nEmbarquement + "  " + clsUtils.GetString(R.string.Embarquement_TA_Info_Arret_Multiple) + (nEmbarquement > 1 ? "s": ""));
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDebarquement)).setText(nDebarquement + "  " + clsUtils.GetString(R.string.Debarquement_TA_Info_Arret_Multiple) + (nDebarquement > 1 ? "s": ""));
					
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						@SuppressWarnings("unchecked")
						public void onClick(View v) 
						{
							try
							{
								Ouvre_Popup_Usager_Arret_Groupe((List<clsInformation_Usager_Groupe>)objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).getTag());							
							} 
							catch (Exception ex)
							{
								
							}
						}
					});
					
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setOnLongClickListener(new View.OnLongClickListener() 
					{
						
						@Override
						@SuppressWarnings("unchecked")
						public boolean onLongClick(View v) 
						{
							try
							{
								modImprimante.Imprimer_TA_Usager_Arret_GroupeList("#" + objGlobal.objConfig.No_Vehicule, ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).getText().toString(), (List<clsInformation_Usager_Groupe>)objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).getTag());
							} 
							catch (Exception ex)
							{
								
							}
							
							// Returning true consumes the long press, so the plain click popup
							// does not also open.
							return true;
						}
					});
					
					
				}
				else
				{
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.GONE);
				}
				
				// The list is stored on the frame after the listeners are set. The listeners read
				// the tag at click time, so they always see the latest list. An empty list is
				// stored when the frame is hidden.
				objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setTag(lstInformation_Usager);				

			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		/**
		 * Walks back from _Arret over active stops (Statut 0) while each one still has an
		 * identical previous address. Returns the earliest stop of that run, or _Arret itself when
		 * its previous address differs or on error.
		 */
		private static clsInfo_Arret Trouve_Premier_Arret_Groupe(clsInfo_Arret _Arret)
		{
			clsInfo_Arret Arret_Precedent = null;
			clsInfo_Arret Arret_Out = _Arret;
			
			try
			{
				if(!Verifie_Si_Adresse_Precedente_Identique(_Arret))
				{
					return _Arret;
				}
				else
				{
					int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
					if(nIdx > 0)
					{
						// Remonte les arrêts actifs tant que l'adresse précédente est identique
						
						for (int i = (nIdx - 1); i >= 0; i--)
						{
							Arret_Precedent = null;
							
							if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
								Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i);
							else 
								continue;
							
							// Each active stop passed becomes the candidate, including the one
							// that ends the run.
							Arret_Out = Arret_Precedent;
							
							if(!Verifie_Si_Adresse_Precedente_Identique(Arret_Precedent))
								break;
						}
					}
				}
			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Arret_Out;
		}
	
		/**
		 * Returns the type value of the nearest earlier stop with Statut 0. Returns -1 if _Arret
		 * is first, absent from the list, has no active stop before it, or an error occurs.
		 */
		public static int Recupere_TypeAdresse_Adresse_Precedente(clsInfo_Arret _Arret)
		{
			clsInfo_Arret Arret_Precedent = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx > 0)
				{
					for (int i = (nIdx - 1); i >= 0; i--)
					{
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
						{
							Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if(Arret_Precedent != null)
					return Arret_Precedent.TypeAdresse.getValue();
				else
					return -1;
			}
			catch (Exception ex) 
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return -1;
		}
		
		public static Boolean Verifie_Si_Adresse_Precedente_Identique(clsInfo_Arret _Arret)
		{
			Boolean Reponse = false;
			clsInfo_Arret Arret_Precedent = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx > 0)
				{
					for (int i = (nIdx - 1); i >= 0; i--)
					{
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
						{
							Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if(Arret_Precedent != null)
				{
					// The fallbacks "1" and "2" differ so that two stops both lacking an address
					// never compare equal.
					String sCompare_Adresse_Arret = "1";
					String sCompare_Adresse_Arret_Precedent = "2";
					
					// Condition de recherche
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "1");							
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Destination )
					 	sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "1");
					
					if(Arret_Precedent.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret_Precedent = clsUtils.Recupere_Variable(Arret_Precedent.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "2");
					
					if(Arret_Precedent.TypeAdresse == eType_Adresse_TA.Destination )
						sCompare_Adresse_Arret_Precedent = clsUtils.Recupere_Variable(Arret_Precedent.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "2");
	
					
					// Exact coordinate equality is used only when all four values are non-zero.
					// Otherwise the stored address strings are compared. Same coordinates count as
					// identical with the same non-zero NoBlock, or with equal Heure and
					// Heure_Depart.
					if (_Arret.Latitude != 0 && Arret_Precedent.Latitude != 0 && _Arret.Longitude != 0 && Arret_Precedent.Longitude != 0)
					{
						if(_Arret.Latitude == Arret_Precedent.Latitude && _Arret.Longitude == Arret_Precedent.Longitude && _Arret.NoBlock != 0 && _Arret.NoBlock == Arret_Precedent.NoBlock)
							Reponse =  true;
						else if(_Arret.Latitude == Arret_Precedent.Latitude && _Arret.Longitude == Arret_Precedent.Longitude && _Arret.Heure.equals(Arret_Precedent.Heure) && _Arret.Heure_Depart.equals(Arret_Precedent.Heure_Depart))
							Reponse = true;
					}
					else
					{
						// Only reached when a coordinate is 0. The address picked for each side
						// depends on its own Origine/Destination type. The block number compared
						// is that of m_objInfo_Arret_En_Cours, not of _Arret, so a null current
						// stop throws here, is logged, and the method returns false.
						if(sCompare_Adresse_Arret.equals(sCompare_Adresse_Arret_Precedent) && m_objInfo_Arret_En_Cours.NoBlock == Arret_Precedent.NoBlock  )
							Reponse = true;
					}
				}
					
			} 
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Reponse;
		}
		
	
		public static Boolean Verifie_Si_Adresse_Suivante_Identique(clsInfo_Arret _Arret)
		{
			Boolean Reponse = false;
			clsInfo_Arret Arret_Suivant = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx < objGlobal.m_lstInfo_Arret.size() - 1)
				{
					for (int i = (nIdx + 1); i <= objGlobal.m_lstInfo_Arret.size() - 1; i++)
					{
						// This also skips stops whose objLiaison has Statut 1, matching the filter
						// of the forward walk in Genere_Information_Arret_Groupe.
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0 && objGlobal.m_lstInfo_Arret.get(i).objLiaison.Statut != 1)
						{
							Arret_Suivant = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if (Arret_Suivant != null)
				{
					String sCompare_Adresse_Arret = "1";
					String sCompare_Adresse_Arret_Suivant = "2";
					
					// Condition de recherche
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "1");							
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Destination )
					 	sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "1");
					
					if(Arret_Suivant.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret_Suivant = clsUtils.Recupere_Variable(Arret_Suivant.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "2");
					
					if(Arret_Suivant.TypeAdresse == eType_Adresse_TA.Destination )
						sCompare_Adresse_Arret_Suivant = clsUtils.Recupere_Variable(Arret_Suivant.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "2");
	
					
					if (_Arret.Latitude != 0 && Arret_Suivant.Latitude != 0 && _Arret.Longitude != 0 && Arret_Suivant.Longitude != 0)
					{
						if(_Arret.Latitude == Arret_Suivant.Latitude && _Arret.Longitude == Arret_Suivant.Longitude && _Arret.NoBlock != 0 && _Arret.NoBlock == Arret_Suivant.NoBlock)
							Reponse =  true;
						else if(_Arret.Latitude == Arret_Suivant.Latitude && _Arret.Longitude == Arret_Suivant.Longitude && _Arret.Heure.equals(Arret_Suivant.Heure) && _Arret.Heure_Depart.equals(Arret_Suivant.Heure_Depart))
							Reponse = true;
					}
					else
					{
						if(sCompare_Adresse_Arret.equals(sCompare_Adresse_Arret_Suivant) && m_objInfo_Arret_En_Cours.NoBlock == Arret_Suivant.NoBlock  )
							Reponse = true;
					}
				}
					
			} 
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Reponse;
		}
	
		public static void Ajoute_Remarque_Arret_En_Cours(final String sTexte)
		{
			
			String sClient = "";
			
			
			
			try
			{
				if(sTexte.contains("FREETEXT"))
				{
					// In the prompt text the FREETEXT marker is shown as a space. On OK, the
					// marker becomes a line break followed by the typed input. The marker-free
					// template is sent as the last argument.
					new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Remarque_Activite), sTexte.replace("FREETEXT", " "), InputType.TYPE_CLASS_TEXT, false)
					{
						@Override
						public boolean onOkClicked(String input) 
						{
							// Empty input sends nothing, but returning true still closes the
							// prompt.
							if(!input.isEmpty())
							{
							    String sRemarque = sTexte.replace("FREETEXT", "\n") + input;
							    
							    objGlobal.g_objCommunication_Serveur.Envoi_Remarque_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, sRemarque, sTexte.replace("FREETEXT", ""));
							}
						    
							return true;
						}
						
						@Override
						public boolean onCancelClicked() 
						{
	
							return false;
						}
					}.show();
					
					// The prompt path must not fall through to the direct send below.
					return;
				}				
			} 
	
			catch (Exception ex)
			{
				
			}
			
			try 
			{
				
				if(m_objInfo_Arret_En_Cours != null)
					sClient = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, ""));
			}
			catch (Exception ex)  {}
			
			try
			{
				
				String sMessage = sTexte.replace("%Client%", sClient);
		
				objGlobal.g_objCommunication_Serveur.Envoi_Remarque_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, sMessage, "");
			}
			catch(Exception ex)
			{
			
			}
		
		}
		
		
	}	
}

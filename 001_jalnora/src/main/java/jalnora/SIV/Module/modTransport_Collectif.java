/*
 * Handles server replies about collective transport trips and fills the matching screens. Each
 * Arriv* method receives the sent and/or received command maps, checks that data arrived, then
 * posts screen updates to the main activity's UI thread through objGlobal.objMain.
 * Arrivee_Liste_TC_Trajet_Journee hands the day's trip list to Popule_Detail_Journee_TCT, which
 * replaces the activity content with one coloured row per trip. Clicking a row puts mainView back
 * and asks the server for that trip's detail. Arriver_Envoi_Ajout_TransportCollectif instead
 * rewrites the command and forwards it to the dispatch module. Every method catches
 * RuntimeException and logs it instead of rethrowing.
 */
package jalnora.SIV.Module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Comm_Serveur;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_TC;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eStatut_TC_Trajet;
import jalnora.SIV.Enum.clsEnum.eType_Appel_Repartition;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class modTransport_Collectif
{
	
	/**
	 * Arriver de repartition de transport collectif
	 * 
	 * @param octType_Communication_Recu
	 * @param hmCommande
	 * @category Commande_Recu
	 */
	public static void Arriver_Envoi_Ajout_TransportCollectif(byte octType_Communication_Recu, HashMap<?,?> hmCommande)
	{
		try
		{
			//modification des données dans la commande
			//d'appel de repartition
			clsUtils.Set_Variable(hmCommande, eListe_Variable_Comm_Serveur.Type_Appel_Repartition, eType_Appel_Repartition.Transport_Collectif.getValue());
			// The call id is the trip id, or 0 when the command has no Trajet_ID.
			clsUtils.Set_Variable(hmCommande, eListe_Variable_Comm_Serveur.Appel_ID, clsUtils.Recupere_Variable(hmCommande, eListe_Variable_Comm_Serveur.Trajet_ID, 0L));
			//envoi de la requette d'appel de repartition qui va
			//ajouter le courses
			modRepartition.Arriver_Envoi_Ajout_Appel_Repartition(octType_Communication_Recu, hmCommande);						
		}
		catch (RuntimeException e) 
		{
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
		}		
	}	
	
	/**
	 * Arrive de la liste de trajets pour une journee specifique
	 * 
	 * 
	 * @param hmCommande_Envoyer
	 * @param hmCommande_Recu
	 */
	public static final void Arrivee_Liste_TC_Trajet_Journee(HashMap<?, ?> hmCommande_Envoyer, HashMap<?, ?> hmCommande_Recu)
	{
		// A shallow HashMap clone held in a final local so the UI runnable can capture it; its
		// keys and values are the same objects as the sent map's.
		final HashMap<?, ?> m_hmCommande = (HashMap<?, ?>) hmCommande_Envoyer.clone();
		
		try
		{
			// A null or empty reply shows the red "no collective transport for the day" message
			// instead of a list.
			if(hmCommande_Recu != null && hmCommande_Recu.size()> 0) //Affichage des résultats si on en a
			{	
				//extra le liste de trajet de la collection
				final ArrayList<?> alTrajet = (ArrayList<?>) clsUtils.Recupere_Variable(hmCommande_Recu, eListe_Variable_TC.Trajet);
				
				//si la page principal n'est pas detruite
				if(objGlobal.objMain != null)
				{
					// The list is built on the UI thread because it replaces the content view;
					// with no main activity the reply is dropped without any message.
					objGlobal.objMain.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							//Rempli la liste de trajets pour cette journee
							Popule_Detail_Journee_TCT(m_hmCommande, alTrajet);						
						}
					});
				}
			}
			else // pas de résultat correspondant à cette requête
			{
				clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Aucun_Transport_Collectif_Pour_Journee),clsEnum.eType_Couleur_MessageBox.Rouge,false);
			}
		}
		catch(RuntimeException e) 
		{
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}	
	
	/**
	 * Arrivée du détail d'un membre/carte pour un TC
	 * 
	 * @param hmCommande_Envoyer
	 * @param hmVariable 	(Celle contenant le data reçu du serveur)
	 */
	public static final void Arrivee_Demande_Information_Carte_Membre(HashMap<?, ?> hmCommande_Envoyer, final HashMap<?, ?> hmVariable)
	{
		try
		{
			if(hmVariable != null && hmVariable.size()> 0) //Affichage des résultats si on en a
			{	
				if(objGlobal.objMain != null)
				{
					objGlobal.objMain.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// The two targets are checked separately, so both the detail screen
							// and the access-card object can be filled from the same reply.
							if(objGlobal.objMain != null &&objGlobal.objMain.getContentView().getId() == R.layout.tca_detail)
								objGlobal.objTCA.Rempli_Information_Membre(hmVariable);	
							if(objGlobal.objMain != null &&objGlobal.objCarte_Acces != null)
								objGlobal.objCarte_Acces.Rempli_Information_Membre(hmVariable, false); 
						}
					});
				}
			}
		}
		catch(RuntimeException e) 
		{
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Rempli la liste de transport collectif de la journee
	 * 
	 * @param hmCommande_Envoyer
	 * @param alTrajet
	 */
	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	@SuppressWarnings("deprecation")
	public static void Popule_Detail_Journee_TCT(HashMap<?, ?> hmCommande_Envoyer, ArrayList<?> alTrajet)
	{
		try
		{
			// Prices are formatted as Canadian-dollar currency in French-Canadian style.
			NumberFormat objNumberFormat = NumberFormat.getCurrencyInstance(new Locale("fr", "CA"));
			
			LayoutInflater objLayoutInflater = (LayoutInflater)objGlobal.objMain.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View content_view_com = objLayoutInflater.inflate(R.layout.tct_liste_journee, null);
			LinearLayout m_liTrajet = (LinearLayout)content_view_com.findViewById(R.id.mainscroll);		       
			
			// The whole activity content is replaced; rows are then added to the mainscroll
			// container of this new layout.
			objGlobal.objMain.setContentView(content_view_com); 
			
			// Unchecked cast: each element must be a map keyed by eListe_Variable_TC, otherwise
			// the ClassCastException ends the loop at the catch.
			for (HashMap<eListe_Variable_TC, Object> hmTrajet : (ArrayList<HashMap<eListe_Variable_TC, Object>>)alTrajet)
			{
				LinearLayout m_liTrajet_item = (LinearLayout)View.inflate(objGlobal.objMain, R.layout.tct_liste_journee_item, null);	
				// Absent fields fall back to 0, an empty string or Non_Debute, so a sparse trip
				// still gets a row.
				Long lngTrajet_ID					= (Long)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Trajet_ID, 0L);
				int intNombre_Personne			= (Integer)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Nombre_Personne, 0);
				String strHeure_Depart 			= (String)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Heure_Depart, "");
				String strNom 							= (String)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Nom, "");
				Double dblPrix_Trajet			= (Double)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Prix_Trajet, 0D);
				eStatut_TC_Trajet eStatutTca 	= (eStatut_TC_Trajet) clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Statut_Trajet_TCT, eStatut_TC_Trajet.Non_Debute);
				String strMessage_Extra			= (String)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Message_Extra, "");
				String strNumero_Route 			= (String)clsUtils.Recupere_Variable(hmTrajet, eListe_Variable_TC.Numero_Route, ""); 
				
				// Four statuses pick blue, orange, red or grey backgrounds; any other status keeps
				// the layout's own background.
				switch(eStatutTca)
				{
				case Non_Debute: //bleu
					m_liTrajet_item.setBackgroundResource(R.drawable.back_sequence_ta_bleu);
					break;
				case En_Cours: //orange
					m_liTrajet_item.setBackgroundResource(R.drawable.back_sequence_ta_orange);		
					break;
				case Cancelle: //rouge
					m_liTrajet_item.setBackgroundResource(R.drawable.back_sequence_ta_rouge);
					break;
				case Termine: //gris
					m_liTrajet_item.setBackgroundResource(R.drawable.back_sequence_ta_gris);
					break;
				default: //sinon fond par defaut
					break;
				}	
				
				((TextView)m_liTrajet_item.findViewById(R.id.Trajet_ID)).setText(lngTrajet_ID.toString());
				
				// In the REGIM design the row shows "TC " plus the name, adds any extra message on
				// a new line, and hides the price.
				if(objGlobal.objConfig.Type_Interface_Design .equals(eType_Interface_Design.REGIM))
				{
					((TextView)m_liTrajet_item.findViewById(R.id.lblTrajet)).setText("TC " + strNom);																		
					((TextView)m_liTrajet_item.findViewById(R.id.lblHeure)).setText(strHeure_Depart);
					((TextView)m_liTrajet_item.findViewById(R.id.lblNombre_Personne)).setText(intNombre_Personne + " " + clsUtils.GetString(R.string.Mot_Passager) + (intNombre_Personne > 1 ? "s" : "") + (strMessage_Extra.isEmpty() ? "" : "\r\n") + strMessage_Extra);
					// INVISIBLE rather than GONE, so the price keeps its space in the row.
					m_liTrajet_item.findViewById(R.id.lblPrix).setVisibility(View.INVISIBLE);;
				}
				else
				{
					// The title comes from the route number: empty gives "TCT - #345"; numeric
					// "12" gives "T12 - #345"; a non-numeric route like "Express" gives "Express -
					// #345".
					if(strNumero_Route.isEmpty())
						((TextView)m_liTrajet_item.findViewById(R.id.lblTrajet)).setText("TCT - #" + lngTrajet_ID);	
					else
						((TextView)m_liTrajet_item.findViewById(R.id.lblTrajet)).setText((clsUtils.isNumeric(strNumero_Route) ? "T" : "" ) + strNumero_Route + " - #" + lngTrajet_ID);	
					
					((TextView)m_liTrajet_item.findViewById(R.id.lblHeure)).setText(strHeure_Depart);
					((TextView)m_liTrajet_item.findViewById(R.id.lblNombre_Personne)).setText(intNombre_Personne + " " + clsUtils.GetString(R.string.Mot_Passager) + (intNombre_Personne > 1 ? "s" : ""));	
					// A positive price is shown in black; exactly -2 shows nothing; 0, -1 and
					// other negatives show "Compteur" in red.
					if (dblPrix_Trajet > 0)
					{
						((TextView)m_liTrajet_item.findViewById(R.id.lblPrix)).setText("Prix: " + objNumberFormat.format(dblPrix_Trajet));
						((TextView)m_liTrajet_item.findViewById(R.id.lblPrix)).setTextColor(Color.BLACK);
					}
					else if (dblPrix_Trajet == -2)
						((TextView)m_liTrajet_item.findViewById(R.id.lblPrix)).setText("");	
					else
					{
						((TextView)m_liTrajet_item.findViewById(R.id.lblPrix)).setText("Compteur");
						((TextView)m_liTrajet_item.findViewById(R.id.lblPrix)).setTextColor(Color.RED);
					}
					
				}
				
				// Every row gets its own listener capturing its trip id.
				m_liTrajet_item.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View arg0) 
					{
						//quand on clic on fait revenir le contenu
						objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
						
						// The detail request goes out after mainView is back on screen, so the
						// reply has that view to fill.
						objGlobal.g_objCommunication_Serveur.Envoi_Demande_TC_Trajet(lngTrajet_ID);
					}
				});
				
				// Rows fill the parent's width, with a height derived from 162 by
				// clsUtils.ScaleHeight_Inverse.
				m_liTrajet.addView(m_liTrajet_item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, clsUtils.ScaleHeight_Inverse(162)));								
			}
		}
		catch(RuntimeException e) 
		{
			// A failure on one trip stops the loop: the rows already added stay and later trips
			// are not shown.
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
		}		
	}

}

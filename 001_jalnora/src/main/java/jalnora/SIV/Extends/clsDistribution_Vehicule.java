/*
 * A View subclass that serves only as a holder for an inflated vehicle-distribution layout kept in
 * objExtend. Ouvre installs that layout as the main activity's content and subscribes to zoning
 * information, and Close unsubscribes. Each server packet reaches Arrivee_Liste_Zonage, which
 * checks its sequence number and then, on the UI thread, creates or updates one clsInfo_Zonage
 * tile per zone in hmZonage. Each tile gets colors from its waiting calls, vehicles and place
 * type, and is hidden or shown by the radio filter. Taps on tiles are counted by two shared
 * multi-click calculators, and a double tap leads to onDoubleTap_Item, which may end in a
 * confirmed request to take a waiting call.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jalnora.SIV.Class.clsMultiClickCalculateur;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class clsDistribution_Vehicule extends View {

	public clsDistribution_Vehicule(Context context) {
		super(context);
		
		Cree_Layout(context);
	}

	public clsDistribution_Vehicule(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Cree_Layout(context);
	}

	public clsDistribution_Vehicule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Cree_Layout(context);
	}
	
	/**
	 * Runs the setup only while objExtend is null. The inflated root gets the layout resource id
	 * as its view id, which Arrivee_Liste_Zonage later compares with the current content view to
	 * know whether this screen is shown.
	 */
	private void Cree_Layout(Context objContext){
		if (objExtend == null) {
			objExtend = inflate(objContext, R.layout.distribution_vehicule, null);
			objExtend.setId(R.layout.distribution_vehicule);
			
			iClose_ContentView objClose = new iClose_ContentView();
			// The close handler is stored in the shared map under the layout id, so a later
			// instance's put replaces the handler of an earlier one.
			objGlobal.hmClose_ContentView.put(objExtend.getId(), objClose);
			objClose.setOnClosing(new iClose_ContentView.iClosing() {
				public void OnClosing() {
					Close();
				}
			});
			
			// The "Tous" button is kept because both filter passes read its checked state. Any
			// change in the radio group re-applies visibility to the existing tiles without
			// waiting for server data.
			radioFiltre_Tous = (android.widget.RadioButton)objExtend.findViewById(R.id.radioFiltre_Tous);
			((RadioGroup) objExtend.findViewById(R.id.radioGroup_Filtre)).setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(android.widget.RadioGroup arg0, int arg1) {
					Refresh_Liste_Visible();
				}
			});
			
			objExtend.findViewById(R.id.Statut_Accrochage).setVisibility(View.GONE); //Cache, car on a déjà le statut dans le Main_Content.
			
			objExtend.findViewById(R.id.btnFavoris).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Returns to the home menu first, then opens favorites on the main activity.
					modMenu_Demarrer.btnMenu_Accueil_onClick();
					objGlobal.objMain.btnFavoris_onClick();
				}
			});

			objExtend.findViewById(R.id.btnAppel_Attente).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Same order as the favorites button: return home, then open the waiting-call
					// list.
					modMenu_Demarrer.btnMenu_Accueil_onClick();
					objGlobal.objMain.btnAppel_En_Attente_onClick();
				}
			});
		}
	}

	/**
	 * Alternates the row that receives the next new tile: false sends it to the top row, true to
	 * the bottom row.
	 */
	Boolean m_bolDerniere_Fois_Haut = false;
	private View objExtend = null;
	private Boolean bolActif = false;
	/**
	 * Last accepted packet sequence number. It is 0 at start and after CleanUp, so the next
	 * numbered packet must then be 1.
	 */
	private Integer m_intNumero_Sequence_Differenciel = 0;
	/**
	 * Written by the UI-thread loop for each zone item and read back within the same iteration.
	 */
	private String strID = "";
	/**
	 * Tiles keyed by zone ID (or zone number when no ID came), so repeated packets update tiles in
	 * place instead of adding new ones.
	 */
	private HashMap<String, clsInfo_Zonage> hmZonage = new HashMap<String, clsInfo_Zonage>();
	private android.widget.RadioButton radioFiltre_Tous = null;
	/**
	 * One calculator detects 2 clicks within 500 ms and the other 4 clicks within 3000 ms; both
	 * are shared by every tile.
	 */
	private clsMultiClickCalculateur multiClickCalculateur2Click = new clsMultiClickCalculateur();
	private clsMultiClickCalculateur multiClickCalculateur4Click = new clsMultiClickCalculateur();
	private long lngDebutMillis2Click = 0L;
	private long lngDebutMillis4Click = 0L;
	private int intNbrClickActuel2Click = 0;
	private int intNbrClickActuel4Click = 0;
	
	/**
	 * The shared horizontal status view can have only one parent, so it must be detached before
	 * addView, which would otherwise throw. The try swallows the failure when it has no parent
	 * yet. Its layout params are copied from the hidden placeholder, with X and Y scale swapped.
	 */
	public void Ouvre() {

		// S'assure qu'il n'est plus lié à la version courte.
		try { ((ViewGroup) objGlobal.objStatut_Accrochage_Horizontal.getParent()).removeView(objGlobal.objStatut_Accrochage_Horizontal); } catch (Exception e) { }
		// Donne le bon layoutparams *inversé*.
		objGlobal.objStatut_Accrochage_Horizontal.setLayoutParams(objExtend.findViewById(R.id.Statut_Accrochage).getLayoutParams());
		objGlobal.objStatut_Accrochage_Horizontal.setScaleX(objExtend.findViewById(R.id.Statut_Accrochage).getScaleY());
		objGlobal.objStatut_Accrochage_Horizontal.setScaleY(objExtend.findViewById(R.id.Statut_Accrochage).getScaleX());
		// L'ajoute au XML
		((LinearLayout) objExtend.findViewById(R.id.layoutStatut_Accrochage)).addView(objGlobal.objStatut_Accrochage_Horizontal);

		bolActif = true;
		objGlobal.objMain.setContentView(objExtend);
		// The subscription is sent after the content view is set, so incoming packets find this
		// layout as the current view.
		objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Information_Zonage(true, true);
	}
	
	/**
	 * Sends the unsubscribe request only once per Ouvre; later calls while inactive do nothing.
	 */
	public void Close() {
		if (bolActif) {
			bolActif = false;
			objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Information_Zonage(false);
		}
	}

	/**
	 * The map and sequence are reset at once, but the tile views are removed later on the UI
	 * thread. The alternation also restarts, so the next new tile goes to the top row.
	 */
	public void CleanUp() {
		m_intNumero_Sequence_Differenciel = 0;

		m_bolDerniere_Fois_Haut = false;
		hmZonage.clear();
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((LinearLayout)objExtend.findViewById(R.id.mainscroll_top)).removeAllViews();
				((LinearLayout)objExtend.findViewById(R.id.mainscroll_bottom)).removeAllViews();
			}
		});
	}

	public clsButton cmdAppel_Attente()
	{
		return (clsButton) objExtend.findViewById(R.id.btnAppel_Attente);
	}
	
	public clsButton cmdFavoris()
	{
		return (clsButton) objExtend.findViewById(R.id.btnFavoris);
	}

	@SuppressWarnings("unchecked")
	public void Arrivee_Liste_Zonage(final HashMap<?, ?> hmParametre, HashMap<?, ?> hmDonnees) {

		Integer intNumero_Sequenciel = 0;
		ArrayList<HashMap<String, String>> alListe = null; 

		try {
			
			// Nothing is done before the main activity has a content view.
			if (objGlobal.objMain == null || objGlobal.objMain.getContentView() == null) {
				return;
			}
	
			//Valide la validite du Numero_Sequenciel recu
			Boolean bolNumero_Sequence_OK = true;
			
			if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmDonnees)) { 
				intNumero_Sequenciel = clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Numero_Sequenciel, intNumero_Sequenciel);
				alListe = (ArrayList<HashMap<String, String>>) clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_General_CMD.Information_Zonage, alListe);
			}
			
			// A sequence of 0 is always accepted. Otherwise it must be the last value plus one,
			// with 254 wrapping to 1. Example: after 7, 8 is accepted and 9 is rejected; after
			// 254, only 1 is accepted, so 255 is rejected.
			if (intNumero_Sequenciel != 0 && ((m_intNumero_Sequence_Differenciel != 254 && m_intNumero_Sequence_Differenciel + 1 != intNumero_Sequenciel) || (m_intNumero_Sequence_Differenciel == 254 && intNumero_Sequenciel != 1))) { 
					//m_intNumero_Sequence_Differenciel = 254 est une situation speciale, l'entier depasse 255, il retombe a 1.
				bolNumero_Sequence_OK = false;
			}
			
			// An accepted 0 also resets the stored value, so the packet after it must carry 1.
			if (bolNumero_Sequence_OK) {
				m_intNumero_Sequence_Differenciel = intNumero_Sequenciel;
			}
			else {
				// On a gap the packet is dropped. If this screen is shown, the subscription is
				// requested again with the same arguments as in Ouvre, to get back in step.
				if (objGlobal.objMain.getContentView().getId() == R.layout.distribution_vehicule) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Information_Zonage(true, true);
				}
				return;
			}
	
			if (alListe != null)
			{
				// Final copy so the posted Runnable can read the list.
				final ArrayList<HashMap<String, String>> alListe2 = alListe;
				
				if (objGlobal.objMain != null) {
					objGlobal.objMain.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                	try {
		    						for (HashMap<String, String> hmItem : alListe2) {
		    							// When an item has no Zonage_ID, its No_Zonage is used as
		    							// key, and "" when both are missing.
		    							strID = clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.Zonage_ID, 
		    									clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.No_Zonage, "")); //Si l'ID n'existe pas prend le No_Zonage.
		    							
		    							clsInfo_Zonage objZonage = null; 
		    							
		    							// A tile is inflated and wired only for an unseen key;
		    							// later packets only refresh its fields below.
		    							if (hmZonage.containsKey(strID) == false) {
		    								objZonage = (clsInfo_Zonage) inflate(objGlobal.objMain, R.layout.zonage_item, null);
		    								
		    								objZonage.setOnDoubleTap(new clsInfo_Zonage.ionDoubleTap() {
												
												@Override 
												public void onLongPress(final clsInfo_Zonage objZonage) {
													objZonage.Show_Liste_Vehicule();
													objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Vehicule_Complet_Zonage(objZonage.getID());	
												}
												
												@Override
												public void onSingleTap(final clsInfo_Zonage objZonage) {
													// Passes 1 for a single tap and 2 for a double tap,
													// so both kinds of tap feed the same two counters
													// for this tile.
													if (objGlobal.objConfig.Voir_Liste_Vehicule_Info_Zonage) {
														objZonage.Show_Liste_Vehicule();
													}
													if (multiClickCalculateur2Click.calculMultiClick(objZonage, 1, 2, 500)) { //Si click unique a deja eu 2 click sur le meme view en 500ms, execute onDoubleTap
														onDoubleTap_Item(objZonage);
													}
													if (multiClickCalculateur4Click.calculMultiClick(objZonage, 1, 4, 3000)) { //Si click unique a deja eu 4 click sur le meme view en 3000ms
														objZonage.Show_Liste_Vehicule(false);
													}
												}
												
												@Override
												public void onDoubleTap(final clsInfo_Zonage objZonage) {
													if (multiClickCalculateur2Click.calculMultiClick(objZonage, 2, 2, 500)) { //Si a deja eu 2 click sur le meme view en 500ms, execute onDoubleTap
														onDoubleTap_Item(objZonage);
													}
													if (multiClickCalculateur4Click.calculMultiClick(objZonage, 2, 4, 3000)) { //Si a deja eu 4 click sur le meme view en 3000ms
														objZonage.Show_Liste_Vehicule(false);
													}
												} 
											});
		    								
		    								// Example: the first new tile goes to the top row and
		    								// sets the flag; the second goes to the bottom row and
		    								// clears it; the third goes to the top again.
		    								if (m_bolDerniere_Fois_Haut) {
		    									objZonage.objParent_Scroll = ((LinearLayout) objExtend.findViewById(R.id.mainscroll_bottom));
		    									m_bolDerniere_Fois_Haut = false;
		    								}
		    								else {
		    									objZonage.objParent_Scroll = ((LinearLayout) objExtend.findViewById(R.id.mainscroll_top));
		    									m_bolDerniere_Fois_Haut = true;
		    								}
		    								
		    								if (objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule) {
		    									objZonage.Show_Liste_Vehicule(true);
		    								}
		    								
		    								// Somme toute, on avance d'un layout sur l'autre sans se soucier des rangees.
		    								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.item_zonage_width), (int)getResources().getDimension(R.dimen.item_zonage_height));
		    								// Tiles are simply appended to their row with a fixed
		    								// size from the dimension resources and a 10 px right
		    								// gap.
		    								params.rightMargin = 10;
		    								objZonage.objParent_Scroll.addView(objZonage, params);
		    								
		    								hmZonage.put(strID, objZonage);
		    							}
		    							else {
		    								objZonage = hmZonage.get(strID);
		    							}
		    							
		    							// Every field is refreshed from the item on each packet.
		    							// Missing counts default to 0, and missing text to "".
		    							objZonage.setID(strID);
		    							objZonage.setType_Endroit(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.Type_Endroit, ""));
		    							objZonage.setNo_Zonage(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.No_Zonage, ""));
		    							objZonage.setNB_Voiture(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.NB_Voiture, ""));
		    							objZonage.setNB_Appel_Attente(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.NB_Appel_Attente, 0));
		    							objZonage.setNB_Appel_Futur(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.NB_Appel_Futur, 0));
		    							objZonage.setVehicule(clsUtils.Recupere_Variable(hmItem, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Vehicule, ""));
		    							

		    							/*
		    							1)	S'il y a un appel en attente, la couleur est bleu.
		    							2)	Sinon, s'il n'y a pas de voiture, la couleur est rouge.
		    							3)	Sinon, c'est le type d'endroit qui détermine la couleur :
		    									vert s'il correspond au type de zonage principal, sinon jaune.
		    							*/
		    							
		    							if (objZonage.getNB_Appel_Attente() > 0) {
		    								objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Bleu); 
		    							}
		    							else {
		    								
		    								//Si non determine par les Appels en attente, c'est soit rouge, vert ou jaune
		    								
		    								if (objZonage.getNB_Voiture().length() == 0 || objZonage.getNB_Voiture().substring(0, 1).equals("0")) {
		    									// Red when the vehicle text is empty or its first
		    									// character is "0", so "" and "0" are red while "10"
		    									// is not, since only the first character is checked.
		    									objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Rouge);
		    								}
		    								else { //Vert si le type d'endroit correspond au type de zonage principal, sinon jaune.
		    									
		    									// The place type is matched against "Poste" ignoring
		    									// case, and any other value counts as the other
		    									// kind. Example: a Poste tile is green when Poste is
		    									// the main zoning type and yellow otherwise; the
		    									// other kind gets the reverse.
		    									if (objZonage.getType_Endroit().toUpperCase().equals("Poste".toUpperCase())) {
		    										if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste) {
		    											objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Vert);
		    										}
		    										else {
		    											objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Jaune);
		    										}
		    									}
		    									else { // C'est un bump
		    										if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste) {
		    											objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Jaune);
		    										}
		    										else {
		    											objZonage.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Vert);
		    										}
		    									}
		    								}
		    							}
		    							
		    							//Définition de la couleur du backpanel.
		    							if (objZonage.getType_Endroit().equalsIgnoreCase("Vide")) {
		    								// Gray only for a place type of "Vide" in any case;
		    								// every other value, "" included, gets blue.
		    								objZonage.setCouleur_Backpanel(clsEnum.eCouleur_BackPanel_distribution_vehicule_zonage.Gris);
		    							}
		    							else {
		    								objZonage.setCouleur_Backpanel(clsEnum.eCouleur_BackPanel_distribution_vehicule_zonage.Bleu);
		    							}
		    							
		    							
		    							// Cache les zonages sans appel en attente si le filtre Tous n'est pas coché
		    							
		    							if (objZonage.getNB_Appel_Attente() == 0 && radioFiltre_Tous.isChecked() == false) {
		    								// Same rule as Refresh_Liste_Visible: with "Tous"
		    								// unchecked, tiles without waiting calls are hidden,
		    								// and continue skips the step that shows them.
		    								if (objZonage.getVisibility() != View.GONE)
		    									objZonage.setVisibility(View.GONE);
		    								continue;
		    							}

		    							if (objZonage.getVisibility() != View.VISIBLE)
		    								objZonage.setVisibility(View.VISIBLE);
		    						}
			                	} 
			                	catch (Exception ex) {
			                		// The catch is outside the loop, so an item that throws stops
			                		// the remaining items of this packet from being applied.
			                		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			                	} 
			                }
						});
				}
			}
		} 
		catch (Exception ex) {
			// Catches only failures before the post; failures inside the Runnable are logged by
			// its own catch.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}

	/**
	 * Re-applies the filter to every known tile from its stored waiting-call count. It also
	 * reopens every vehicle list when the employee option asks for it.
	 */
	public void Refresh_Liste_Visible() {
		try {
			
			for (clsInfo_Zonage objItem : hmZonage.values()) {
				if (objItem.getNB_Appel_Attente() == 0 && radioFiltre_Tous.isChecked() == false) {
					if (objItem.getVisibility() != View.GONE)
						objItem.setVisibility(View.GONE);
				}
				else if (objItem.getVisibility() != View.VISIBLE)
					objItem.setVisibility(View.VISIBLE);
				
				if (objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule) {
					objItem.Show_Liste_Vehicule(true);
				}
			}
		}
		catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * The first check shows the vehicle list for a zone without waiting calls when that view is
	 * enabled. Otherwise, when taking calls is enabled, it walks through the delay and status
	 * checks and ends with a confirmation box. When taking calls is disabled, it just shows the
	 * list.
	 */
	private void onDoubleTap_Item(final clsInfo_Zonage objZonage){
		String strMessage = "";
		Long dtLeft = 0L;
		Long dtEcoule;
		
		if (objZonage.getNB_Appel_Attente() <= 0 && objGlobal.objConfig.Voir_Liste_Vehicule_Info_Zonage) {
			objZonage.Show_Liste_Vehicule();
			return;
		}
		
		if (objGlobal.objConfig.Desactive_Prise_Appel_Attente == false) {
			// An empty vehicle text means the zone has no vehicle data, so the tap is ignored.
			if (objZonage.getNB_Voiture().equals("")) { //Aucune information sur les voitures du zonage
				return;
			}
			
			if (objGlobal.objConfig.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente){
				modMenu_Demarrer.btnMenu_Accueil_onClick();
				// The zone number goes through Integer.parseInt, so a non-numeric number throws
				// out of this method.
				clsAppel_Attente.Ouvre_Filter(Integer.parseInt(objZonage.getNo_Zonage()));
				objGlobal.objMain.btnAppel_En_Attente_onClick() ;
			}
			else {
				
				// Minutes écoulées depuis la dernière prise d'appel en attente
				if (objGlobal.dtDernier_Appel_Attente == null) {
					// With no earlier waiting call, the elapsed time equals the delay, so the
					// delay check passes.
					dtEcoule = (long) objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
				}
				else {
					// Minutes are truncated. Example: a 5-minute delay and a last call 2 min 40 s
					// ago give 2 elapsed and 3 left, so "3 minutes" is shown. A negative value
					// from a clock moved back counts as the full delay, which makes dtLeft 0.
					dtEcoule = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - objGlobal.dtDernier_Appel_Attente.getTime());
					
					if (dtEcoule < 0) {
						dtEcoule = (long) objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
					}
					dtLeft = objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente - dtEcoule;
				}			
				
				if(dtEcoule < objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente)
				{
					strMessage = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Dans) + " " + dtLeft + " minute";
					// The plural "s" is added only above 1, so 1 reads "1 minute".
					if (dtLeft > 1) {strMessage += "s";} 
					clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Rouge, false);
				}
				else if (objGlobal.bolCompteur_Allume && objGlobal.objConfig.Desactive_Prise_Appel_Attente_Compteur_Allume){
					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Libre), clsEnum.eType_Couleur_MessageBox.Rouge, false);	
				}
				else if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement && objGlobal.objConfig.Desactive_Prise_Appel_Attente_Hors_Service){
					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Libre), clsEnum.eType_Couleur_MessageBox.Rouge, false);
				}
				else if (objGlobal.bolEst_Accroche == false && objGlobal.objConfig.Desactive_Prise_Appel_Attente_Pas_Accroche && objGlobal.bolCompteur_Allume == false){
					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Accroche), clsEnum.eType_Couleur_MessageBox.Rouge, false);
				}
				else {
					// The key is parsed as a number before the box opens, and the request is sent
					// only when button 1 closes it.
					final Long lngID = Long.parseLong(objZonage.getID());
					clsUtils.ionClose IonClose = new clsUtils.ionClose() {
						
						@Override
						public void onClose(Integer intBouton_Clique) {
							if (intBouton_Clique == 1){
								objGlobal.g_objCommunication_Serveur.Prise_Appel_Attente_ZonageID(lngID);
							}
						}
					};
					
					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmer_Prise_Appel_Au_Zonage) + " [" + objZonage.getNo_Zonage() + "]", clsEnum.eType_Couleur_MessageBox.Rouge, IonClose);
					
				}
			}
		}
		else {
			objZonage.Show_Liste_Vehicule();
		}
	}

}

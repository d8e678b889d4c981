package jalnora.SIV.Module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;
import java.util.List;

public class modTransport_Adapte 
{
	private static Boolean m_bolNe_Pas_Arreter_Compteur_Virtuel = false;
	/**
	 * Must be set before Remplir_Premier_Arret, which has no catch, and before
	 * Ouvre_Choix_Remarque.
	 */
	public static clsActivite_En_Cours objActivite_En_Cours = null;
	public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;
	/**
	 * Sequence ID passed when Trouve_Si_Compteur_Doit_Rouler starts the virtual counter.
	 */
	public static long m_lngSequence_ID = 0;

	/**
	 * Row data for the grouped-stop popup. Est_Assis_Avant only changes how Origine rows are
	 * displayed.
	 */
	public static class clsInformation_Usager_Groupe
	{
		clsEnum.eType_Adresse_TA Type_Adresse = clsEnum.eType_Adresse_TA.Origine;
		String Nom_Usager = "";
		String Appareil = "";
		Boolean Est_Assis_Avant = false;
		
		clsInformation_Usager_Groupe(clsEnum.eType_Adresse_TA Pstr_Type_Adresse, String Pstr_Nom_Usager, String Pstr_Appareil, Boolean Pbol_Est_Assis_Avant)
		{
			Type_Adresse = Pstr_Type_Adresse;
			Nom_Usager = Pstr_Nom_Usager;
			Appareil = Pstr_Appareil;
			Est_Assis_Avant = Pbol_Est_Assis_Avant;
		}
	}

	public static class Activite_En_Cours 
	{
		/// Description : Ouvre la popup pour montrer les usagers d'un arrêt groupé
		public static void Ouvre_Popup_Usager_Arret_Groupe(List<clsInformation_Usager_Groupe> Lst_Info_Usager_Groupe)
		{
			try
			{
				final clsDialog dialog = new clsDialog(objGlobal.objMain);
				// requestWindowFeature must run before setContentView, which otherwise throws. The
				// outer catch would then log the error and no popup would appear.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layoutDialog = inflater.inflate(R.layout.ta_popup_usager_arret_groupe, null, false);
				dialog.setContentView(layoutDialog);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Chercher objet
				LinearLayout llListe = (LinearLayout) dialog.findViewById(R.id.llListe);
				// -----------------------------------------
				// Traitement de chaque item
				// -----------------------------------------
				for ( clsInformation_Usager_Groupe objInfo_Usager: Lst_Info_Usager_Groupe)
				{
					// Each row has its own catch, so one bad entry is logged and skipped without
					// losing the rest of the list.
					try
					{
						// Charger la vue de l'item
						LinearLayout view = null;
						view = (LinearLayout)View.inflate(objGlobal.objMain, R.layout.ta_popup_usager_arret_groupe_item, null);
						
						if (objInfo_Usager.Type_Adresse == clsEnum.eType_Adresse_TA.Origine)
						{
							view.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_bas_vert);
							
							// Only origin rows turn red for Est_Assis_Avant. Other rows ignore the
							// flag.
							if (objInfo_Usager.Est_Assis_Avant)
							{
								((TextView) view.findViewById(R.id.lblNom)).setTextColor(view.getResources().getColor(R.color.color_red));
							}
						}
						else
						{
							view.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_haute_rouge);
						}
						((TextView) view.findViewById(R.id.lblNom)).setText(objInfo_Usager.Nom_Usager);
						((TextView) view.findViewById(R.id.lblAppareil)).setText(objInfo_Usager.Appareil);
						
						// Ajouter la vue dans la liste des items
						llListe.addView(view);
						
					} catch (RuntimeException e) {
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}

				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);

				// More than 5 riders gives the taller 1000 x 650 window. Five or fewer gives 1000
				// x 310.
				if (Lst_Info_Usager_Groupe.size() > 5)
				{
					dialog.show_And_Resize(1000, 650);
				}
				else
				{
					dialog.show_And_Resize(1000, 310);
				}
			}
			catch (RuntimeException e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		
		public static void Ouvre_Choix_Remarque()
		{
			try {
				
		        // Under the STAC design, the remark dialog opens only when the server name starts
		        // with "STAC TU". Otherwise the method does nothing.
		        if ((objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STAC) && (! objGlobal.objConfig.Serveur_Nom.startsWith("STAC TU")))
		        {

		        }
		        else
		        {
					// objActivite_En_Cours must be set. If it is not, the NullPointerException is
					// caught and logged and no dialog appears.
					LinearLayout frame = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);

					// Création de la Dialog.
					final clsDialog m_dialog = new clsDialog(frame.getContext());

					// Chargement du Layout à utiliser pour la Dialog.
					LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View OBJ_LAYOUT_Dialog = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);

					OBJ_LAYOUT_Dialog.setBackgroundColor(frame.getResources().getColor(android.R.color.background_light));

					// Active la forme "minimale" de la Dialog.
					m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The dialog takes at least the size of frame_droite, and show() is given the
					// same size further down.
					m_dialog.setContentView_With_Minimum_Size(OBJ_LAYOUT_Dialog, frame.getWidth(), frame.getHeight());

					// Récupère les différentes informations recherchées.
					final Button objButton_1 = (Button) m_dialog.findViewById(R.id.cmdButton_1);
					final Button objButton_2 = (Button) m_dialog.findViewById(R.id.cmdButton_2);
					final Button objButton_3 = (Button) m_dialog.findViewById(R.id.cmdButton_3);
					final Button objButton_4 = (Button) m_dialog.findViewById(R.id.cmdButton_4);
					final Button objButton_Autre = (Button)m_dialog.findViewById(R.id.cmdButton_Autre);

					// Création des différents événements reliés aux 4 boutons du Layout.
					objButton_1.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							// The tag is read at click time, so the tags assigned further down,
							// after the listeners, are what get recorded. The label shown can
							// differ from the tag, as with STM's "Gardiennage" sending "Retard".
							Ajoute_Remarque_Arret_En_Cours(objButton_1.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_2.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_2.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_3.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_3.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_4.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_4.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_Autre.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							AlertDialog.Builder builder = new AlertDialog.Builder(objGlobal.objMain);
							builder.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Remarque));

							// Set up the input
							final EditText input = new EditText(objGlobal.objMain);
							builder.setView(input);

							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) 
							    {
							    	// The alert closes on Ok either way. With empty input no
							    	// remark is added and the choice dialog stays open. Cancel
							    	// also leaves it open.
							    	if(! input.getText().toString().isEmpty())
									{
							    		Ajoute_Remarque_Arret_En_Cours(input.getText().toString()); 
							    		m_dialog.dismiss();
									}
							    }
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							    }
							});

							builder.show();
						}} );
					
					
					// Valeur par défaut des boutons changer par la config aussi.
					if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL_Chartrand)
					{
						objButton_1.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_1));
						objButton_1.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_1));
						
						objButton_2.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_2));
						objButton_2.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_2));
						
						objButton_3.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_3));
						objButton_3.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_3));
						
						objButton_4.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_4));
						objButton_4.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_4));
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC)
					{		
						objButton_1.setText("Client absent");
						objButton_1.setTag("Client absent");
						
						objButton_2.setText("Pers. ressource absente");
						objButton_2.setTag("Pers. ressource absente");
						
						objButton_3.setText("Client annule à la porte");
						objButton_3.setTag("Client annule à la porte");
						
						objButton_4.setText("");
						objButton_4.setTag("");
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("Détour"); 
						
						objButton_2.setText("Gardiennage");
						objButton_2.setTag("Retard");

						objButton_3.setText("Congestion");
						objButton_3.setTag("Congestion");
						
						// Only the STM setup hides button 4 and forces the free-text button
						// visible. Other setups keep the layout's visibility for it.
						objButton_4.setVisibility(View.GONE);
						objButton_Autre.setVisibility(View.VISIBLE);
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.RTL)
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("DétourFREETEXT");
						
						objButton_2.setText("Gardiennage");
						objButton_2.setTag("GardiennageFREETEXT");

						objButton_3.setText("Congestion");
						objButton_3.setTag("CongestionFREETEXT");
						
						objButton_4.setText("Autre");
						objButton_4.setTag("FREETEXT");
					}
					else
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("Détour");
						
						objButton_2.setText("Retard");
						objButton_2.setTag("Retard");

						objButton_3.setText("Congestion");
						objButton_3.setTag("Congestion");
						
						objButton_4.setText("Traffic");
						objButton_4.setTag("Traffic");
					}
					
					// Désactiver les features
					m_dialog.setCancelable(false);
					m_dialog.setCanceledOnTouchOutside(true);

					m_dialog.show(frame, frame.getWidth(), frame.getHeight());
		        }
			}
			catch (RuntimeException e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}


		/** 
		 * Remplir_Premier_Arret
		 * Description : Remplir la première information du 1er Arrêt.
		 **/
		public static void Remplir_Premier_Arret(boolean bolRefresh)
		{
			// Mettre les boutons en ordre
			objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
			objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
			objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
			objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
			
			// Recherche du premier arrêt
			clsInfo_Arret objPremier_Arret_Sans_Statut_Ou_Actif = Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret);
			
			// Remplir les informations du premier arrêt
			if(objPremier_Arret_Sans_Statut_Ou_Actif != null)
			{
				Remplir_Information_Arret(objPremier_Arret_Sans_Statut_Ou_Actif, modTransport_Adapte.Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret), bolRefresh);	
			}
			else
			{
				// With no unfinished stop, the last stop in the list is shown. An empty list fills
				// nothing.
				if(objGlobal.m_lstInfo_Arret.size() > 0)
        		{
					Remplir_Information_Arret(objGlobal.m_lstInfo_Arret.get(objGlobal.m_lstInfo_Arret.size() - 1), modTransport_Adapte.Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret), bolRefresh);	
        		}
			}
			
			// Nothing here catches an exception from the fill, so btnvoiture is enabled only after
			// the fill completes.
			objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
		}
		
		/** 
		 * Trouve_Premier_Arret_Non_Termine
		 * Description : Trouve le premier arret pas fini dans une liste 
		 **/
		static private clsInfo_Arret Trouve_Premier_Arret_Non_Termine(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{
			return Trouve_Premier_Arret_Non_Termine(Pobj_Group_Info, 0);
		}
		
		/** 
		 * Trouve_Premier_Arret_Non_Termine
		 * Description : Trouve le premier arret pas fini dans une liste à partir d'un certain index
		 **/
		static private clsInfo_Arret Trouve_Premier_Arret_Non_Termine(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Pgint_Index_Depart)
		{
			for(int gCompte =Pgint_Index_Depart; gCompte <= Pobj_Group_Info.size()-1; gCompte++)
			{
				// A stop must be both not Termine and Statut 0. A start index at or past the end
				// returns null.
				if(! Pobj_Group_Info.get(gCompte).Termine && Pobj_Group_Info.get(gCompte).Statut == 0)
				{
					// Recherche info adresse
					return Pobj_Group_Info.get(gCompte);
				}
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Dernier_Arret_Non_Annule
		 * Description : Trouve le dernier arret (En partant de la fin de la liste) qui n'a pas été annulé
		 **/
		static private clsInfo_Arret Trouve_Dernier_Arret_Non_Annule(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{			
			// Returns null when no stop has Statut 0, including on an empty list.
			for(int ad = Pobj_Group_Info.size()-1; ad >= 0; ad--)
			{
				if(Pobj_Group_Info.get(ad).Statut == 0)
				{
					return Pobj_Group_Info.get(ad);
				}
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Premier_Depart
		 * Description : Trouve le premier arret depart dans une liste (Depart des Origine)
		 **/
		static private clsInfo_Arret Trouve_Premier_Depart(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{
			try
			{			
				for(int ad = 0; ad <= Pobj_Group_Info.size()-1; ad++)
				{
					// Skips stops whose next address is the same, so within a run of identical
					// addresses the last one is returned. Any exception is logged and gives null.
					if(Pobj_Group_Info.get(ad).Statut == 0 && ! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(ad)))
					{
						return Pobj_Group_Info.get(ad);
					}
				}
			}		
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Si_Compteur_Doit_Rouler
		 * Description : Trouve si le compteur doit rouler
		 **/
		public static Boolean Trouve_Si_Compteur_Doit_Rouler(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos) 
		{
			return Trouve_Si_Compteur_Doit_Rouler(Pobj_Group_Info, Ppos, false);
		}
		/** 
		 * Trouve_Si_Compteur_Doit_Rouler
		 * Description : Trouve si le compteur doit rouler
		 **/
		public static Boolean Trouve_Si_Compteur_Doit_Rouler(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos, Boolean Pbol_Est_Au_Show_Usager) 
		{
			// Any exception is logged and the answer is false. Examples are Ppos out of range or a
			// stop whose objLiaison is null.
			try
			{
				
				// A stop whose next address is identical never rolls the counter, so in a run of
				// identical addresses only the last one is evaluated.
				if (! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(Ppos)))
				{
					if (Trouve_Nombre_Personne_Principal_Vehicule(Pobj_Group_Info, Ppos) > 0 )
					{
						return true;
					}
					else if (Pobj_Group_Info.get(Ppos).TypeAdresse == clsEnum.eType_Adresse_TA.Origine && Pobj_Group_Info.get(Ppos).objLiaison.Statut == 1)
					{
						// Regarder si la dernière adresse liée, a finalement arriver à sa destination
						clsInfo_Arret objInfo_Arret = null;
						
						// Walks back from the stop before Ppos and halts at the first earlier stop
						// with Statut 0 whose next address differs. It reads Statut from
						// objGlobal.m_lstInfo_Arret but checks the address in Pobj_Group_Info at
						// the same index, so both lists must hold the same stops in the same
						// order.
						for(int intCpt = Ppos -1; intCpt >= 0; intCpt--)
						{
							objInfo_Arret = objGlobal.m_lstInfo_Arret.get(intCpt);
							
							if (objGlobal.m_lstInfo_Arret.get(intCpt).Statut == 0)
							{
								if (!  Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(intCpt)))
								{
									break;
								}
							}
							// Cleared on every pass that does not break, so after the loop
							// objInfo_Arret is non-null only when such a stop was found. With Ppos
							// 0 the loop never runs and it stays null.
							objInfo_Arret = null;
						}
						
						if (objInfo_Arret != null)
						{
							// When that earlier stop's link also has Statut 1, the counter keeps
							// rolling as long as any stop is still unfinished.
							if(objInfo_Arret.objLiaison.Statut == 1)
							{
								// Aucun arrêt non terminé : le compteur cesse de rouler
								if (Trouve_Premier_Arret_Non_Termine(Pobj_Group_Info) == null)
								{
									return false;
								}
								else
								{
									// on continue du rouler
									return true;
								}
							}
						}
						
						// Roule le nouveau compteur y compris le attente!
						Long lngSequence_Data_ID = clsUtils.Recupere_Variable(Pobj_Group_Info.get(Ppos).hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, (long) -1);
						
						// Starting the counter here forces the extra fare below to use the
						// three-argument call, the same as when the caller passes
						// Pbol_Est_Au_Show_Usager true.
						if(! Compteur_Virtuel_TA.isThread_Running())
						{
							Compteur_Virtuel_TA.StartThread_Compteur_Virtuel(m_lngSequence_ID, true);
							Pbol_Est_Au_Show_Usager = true;
						}
						
						// The flat fare TA_Cout_Voyage_Client_Blanc is added only when no earlier
						// qualifying stop was found. lngSequence_Data_ID is -1 when the stop's
						// sequence data has no SequenceData_ID. Every path through this branch
						// still answers false.
						if (objInfo_Arret == null)
						{	
							if (Pbol_Est_Au_Show_Usager)
								Compteur_Virtuel_TA.Ajoute_Montant_Extra(Double.valueOf(objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc), lngSequence_Data_ID, true);
							else
								Compteur_Virtuel_TA.Ajoute_Montant_Extra(Double.valueOf(objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc), lngSequence_Data_ID);
						}
						return false;
					}
					else
					{
						if (m_bolNe_Pas_Arreter_Compteur_Virtuel == false)
						{
							return false;
						}
						else if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret))) // Si c'est l'arrêt qui est le dernier a avoir été arriver
						{
							return false;
						}
					}
				}
			}
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return false;
		}
		
		/** 
		 * Trouve_Dernier_Arriver
		 * Description : Trouve le dernier arrêt qui a arriver
		 **/	
		private static clsInfo_Arret Trouve_Dernier_Arriver(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{			
			// Scans from the end for the last stop with Statut 0 that is not Termine and whose
			// previous address differs. Within a run of identical addresses, this returns the
			// first one.
			for(int gCompte = Pobj_Group_Info.size() -1; gCompte >=0; gCompte--)
			{
				if(Pobj_Group_Info.get(gCompte).Statut == 0 && ! Pobj_Group_Info.get(gCompte).Termine)
				{
					if (! Verifie_Si_Adresse_Precedente_Identique(Pobj_Group_Info.get(gCompte)))
					{
						return 	Pobj_Group_Info.get(gCompte);
					}
				}
			}	
			
			return null;
		}
		
		
		/** 
		 * Trouve_Si_Vehicule_Vide_et_Si_Arrive
		 * Description : Trouve si le véhicule est vide et s'il est arrivé
		 **/	
		@SuppressWarnings("unused")
		private static Boolean Trouve_Si_Vehicule_Vide_et_Si_Arrive(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos)
		{
			try
			{
				if (Verifie_Si_Adresse_Precedente_Identique(Pobj_Group_Info.get(Ppos)) == false)
				{			
					int ad = 0;
					
					// Left equal to the list size when no stop qualifies, and the check below then
					// uses index 0.
					for(ad = Ppos; ad <= Pobj_Group_Info.size()-1; ad++)
					{
						if(Pobj_Group_Info.get(ad).Statut == 0 && ! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(ad)))
						{
							break;
						}
					}
					
					// Aucun arrêt trouvé : on repart du début de la liste
					if(Trouve_Nombre_Personne_Principal_Vehicule(Pobj_Group_Info, ad > Pobj_Group_Info.size() -1? 0:ad) ==0)
					{
						return true;
					}
				}
			}
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			return false;
		}
		
		/** 
		 * Trouve_Nombre_Personne_Principal_Vehicule
		 * Description : Trouve le nombre de personnes sur le principal du véhicule
		 **/	
		private static int Trouve_Nombre_Personne_Principal_Vehicule(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos)
		{
			int ad = 0;
			int Pintnbr = 0;
			
			try
			{
				// This is a running balance over stops 0 to Ppos inclusive, counting only stops
				// whose own Statut and linked Statut are both 0. Each Origine adds one and each
				// other counted type removes one. For example, Origine, Origine, Destination,
				// Break with Ppos 3 gives 1 + 1 - 1 = 1.
				for(ad = 0; ad <= Ppos; ad++)
				{
					if(Pobj_Group_Info.get(ad).Statut == 0 && Pobj_Group_Info.get(ad).objLiaison.Statut == 0)
					{
						if (Pobj_Group_Info.get(ad).TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
						{
							Pintnbr += 1;
						}
						else
						{
							// Les pauses, activités complémentaires, entrées et sorties ne comptent pas
							if (Pobj_Group_Info.get(ad).TypeAdresse != clsEnum.eType_Adresse_TA.Break &&
								Pobj_Group_Info.get(ad).TypeAdresse != clsEnum.eType_Adresse_TA.ComplementaryActv &&
								Pobj_Group_Info.get(ad).TypeAdresse != clsEnum.eType_Adresse_TA.PullIn &&
								Pobj_Group_Info.get(ad).TypeAdresse != clsEnum.eType_Adresse_TA.PullOut
							)
							{
								Pintnbr -= 1;
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				// On an exception, such as Ppos past the end, the count reached so far is
				// returned.
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Pintnbr;
		}

		private static void setAccompagnateur_Obligatoire(View view, Boolean Pbol_Accompagnateur_Obligatoire)
		{
			if (Pbol_Accompagnateur_Obligatoire)
			{
				((ImageView) view.findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_vert);
			}
			else
			{
				((ImageView) view.findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_bleu);
			}
		}
	}
}

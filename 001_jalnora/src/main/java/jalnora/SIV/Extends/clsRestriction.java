package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View that shows the vehicle's restriction list.
 */
public class clsRestriction extends View{
	/************************************* Variable ***************************************/
	private static View objExtend;
	/**
	 * Both fields are static, so the first instance inflates the layout and registers the close
	 * handler, and later instances reuse them.
	 */
	private static ProgressDialog progressDlg;
	/************************************* Constructeur ***************************************/
	public clsRestriction(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	public clsRestriction(Context context, AttributeSet attrs){
		super(context, attrs);
		Cree_Layout(context);
	}
	public clsRestriction(Context context){
		super(context);
		Cree_Layout(context);
	}
	private void Cree_Layout(Context context){
		if(objExtend == null){
			objExtend = View.inflate(context, R.layout.restriction, null);
			objExtend.setId(R.layout.restriction);
			
			//S'assure de la fermeture de l'écran et la suppression de l'interface sur un message du serveur sinon on risque d'avoir des fuites de mémoire
			iClose_ContentView itemp = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), itemp);
			itemp.setOnClosing(new iClose_ContentView.iClosing(){
				public void OnClosing(){	
					Close();
				}
			});
		}
	}
	/************************************* Fonction publique ***************************************/
	public void Ouvre(){
		// The shared view must leave its previous parent before setContentView. Any failure is
		// ignored.
		try{
			//Retire la vue de son parent précédent.
			if(objExtend!= null && objExtend.getParent() != null){
				((ViewGroup) objExtend.getParent()).removeView(objExtend);
			}		
		}catch(Exception e){
		}	
			
		//Remplace le contenu de la page.
		objGlobal.objMain.setContentView(objExtend);	
			
		//Demande la liste des restrictions
		progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", "Veuillez patienter pendant que nous téléchargons vos données", true);
		progressDlg.setCancelable(true);
		// The reply arrives in Arrivee_Liste_Restriction.
		objGlobal.g_objCommunication_Serveur.Envoi_Demande_Restriction_Appel();
	}
	
	public void Close(){
		CleanUp();
	}
	
	/**
	 * Rows added by Arrivee_Liste_Restriction stay in mainscroll2 until this clears them; Ouvre
	 * does not clear them.
	 */
	public void CleanUp(){
		//Détruit la fenêtre de chargement'
		if(progressDlg != null){
			if(progressDlg.isShowing())
			{
				progressDlg.dismiss();
			}
		}
		
		//Vide le ScrollView des composants.
		try{
			((LinearLayout) objExtend.findViewById(R.id.mainscroll2)).removeAllViews();
		}catch(Exception e){
			//Ignore l'erreur
		}
	}
	
	/************************************* Retour d'information ***************************************/
	//Permet d'afficher la liste de restriction du véhicule
	@SuppressWarnings("rawtypes")
	public final void Arrivee_Liste_Restriction(HashMap<?, ?> pMessage, final HashMap<?, ?> hmVariable){
		// Only the dialog is dismissed here. Calling CleanUp would also remove the rows.
		try{        		
			//Détruit la fenêtre de chargement'
			if(progressDlg != null ){ 
				if(progressDlg.isShowing()){
					progressDlg.dismiss();
				}
			}
    	}catch(Exception e){}

		if(objGlobal.objMain != null ){
			objGlobal.objMain.runOnUiThread(new Runnable(){
				@SuppressWarnings({ "unchecked" })
				public void run(){
					try{
						ArrayList<HashMap> lstPassager = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Restriction, (ArrayList<HashMap>)null);
						String strNb_Passager = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Restriction_NB_Passager, "");
						String strType_Vehicule = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Restriction_Type_Vehicule, "");
	
						// Without a list, the labels and rows are left untouched.
						if(lstPassager == null){return;}
						
						// strNb_Passager must parse as an integer. An empty or non-numeric value
						// throws in the label below, and the catch then skips every row. A count
						// above 1 takes the plural.
						LinearLayout objLayout = (LinearLayout)objExtend.findViewById(R.id.mainscroll2);
						
		        		((TextView)objExtend.findViewById(R.id.lblVoiture)).setText("Capacité de la voiture: " + strNb_Passager + " passager" + (Integer.parseInt(strNb_Passager)>1? "s" : "") + " - Type de véhicule: " + strType_Vehicule);
		        		((TextView)objExtend.findViewById(R.id.lblChauffeur)).setText("Restrictions spécifiques de " + objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom + ":");

				        // Each row is 80 scaled by Scale_Pourcentage and truncated. For example,
				        // 1.5 gives 120 and 0.75 gives 60.
				        for(HashMap pItem : lstPassager){
				        	//Gonfle la vue vers une variable
				        	LinearLayout obItem = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.restriction_item, null);
				        	
				        	//Combine les informations du serveur sur la restriction
							String strRestriction = clsUtils.Recupere_Variable(pItem, clsEnum_Communication.eListe_Variable_General_CMD.Restriction, "");
		        			// A missing Valeur reads as false and shows OUI in green; true shows
		        			// NON in red.
		        			boolean bolValeur =	clsUtils.Recupere_Variable(pItem, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, false);

			        		((TextView)obItem.findViewById(R.id.lblRestriction)).setText(strRestriction);
		        			
		        			//Change la couleur de l'écran en fonction de la réponse liste.
		        			if(!bolValeur){
			        			((TextView)obItem.findViewById(R.id.lblAccepte)).setText("OUI");
			        			
		        				((TextView)obItem.findViewById(R.id.lblRestriction)).setTextColor(getResources().getColor(R.color.color_dark_green));
		        				((TextView)obItem.findViewById(R.id.lblAccepte)).setTextColor(getResources().getColor(R.color.color_dark_green));
		        			}else{
		        				((TextView)obItem.findViewById(R.id.lblAccepte)).setText("NON");
			        			
		        				((TextView)obItem.findViewById(R.id.lblRestriction)).setTextColor(getResources().getColor(R.color.color_red));
		        				((TextView)obItem.findViewById(R.id.lblAccepte)).setTextColor(getResources().getColor(R.color.color_red));
		        			}
				        	//Ajout le composant à la liste des composants.
				        	objLayout.addView(obItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (80 * objGlobal.Scale_Pourcentage)));							        
				        }
					}
					catch(Exception ex){
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});
		}
	}
}

package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.HashMap;

/**
 * View that owns the inflated panic button options screen. Ouvre installs it as the activity
 * content, and server replies update its state.
 */
public class clsOptions_Bouton_Panique extends View{
	/************************************* Variable ***************************************/
	private View objExtend = null;
	/**
	 * Static, so all instances share the last dialog shown, and CleanUp dismisses that one.
	 */
	private static ProgressDialog progressDlg;
	private Boolean m_bolMode_Actif = false;
	/************************************* Constructeur ***************************************/
	public clsOptions_Bouton_Panique(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	public clsOptions_Bouton_Panique(Context context, AttributeSet attrs){
		super(context, attrs);
		Cree_Layout(context);
	}
	public clsOptions_Bouton_Panique(Context context){
    	super(context);
    	Cree_Layout(context);
	}
	private void Cree_Layout(Context context){
		if(objExtend == null){
			objExtend = View.inflate(context, R.layout.options_bouton_panique, null);
			// The layout resource id doubles as the view id. hmClose_ContentView is keyed by it,
			// and setBouton_Panic compares the current content view id against it to know this
			// screen is showing.
			objExtend.setId(R.layout.options_bouton_panique);
			
			//S'assure de la fermeture de l'écran et la suppression de l'interface sur un message du serveur sinon on risque d'avoir des fuites de mémoire
			iClose_ContentView itemp = new iClose_ContentView();
			// Registering a close handler lets a server message close this screen through Close().
			objGlobal.hmClose_ContentView.put(objExtend.getId(), itemp);
			itemp.setOnClosing(new iClose_ContentView.iClosing(){
				public void OnClosing(){	
					Close();
				}
			});
			
			objExtend.findViewById(R.id.cmdChanger_Mode).setOnClickListener(new OnClickListener(){
				public void onClick(final View arg0){
					
					//Si le mode est déjà actif.
					if(m_bolMode_Actif){
						//Doit demander si le mode doit être arrêter.
						clsUtils.ionClose item = new clsUtils.ionClose(){
							public void onClose(final Integer intRetour){
								// Only a return of 1 sends the change; any other value leaves the
								// server state alone.
								if(intRetour == 1){
									//Indique au serveur d'effacer la demande
									objGlobal.g_objCommunication_Serveur.Envoi_Changement_Mode_Demande_Assistance(false);
									
									//Rafraichie l'application
									progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
									// Cancelable so the user can leave the wait dialog even if the
									// status reply never comes.
									progressDlg.setCancelable(true);
									
									//Demande le statut du mode de demande d'assistance
									objGlobal.g_objCommunication_Serveur.Envoi_Demande_Statut_Mode_Demande_Assistance();
								}
							}
						};
						clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Desactiver_Demande_Assistance),
										clsEnum.eType_Couleur_MessageBox.Rouge,
										true,
										null,
										item);
					}
					//Sinon, on doit activer le mode.
					else{
						//Doit demander si le mode doit être activé.
						clsUtils.ionClose item = new clsUtils.ionClose(){
							public void onClose(final Integer intRetour){
								if(intRetour == 1){
									//Indique au serveur d'activer la demande
									objGlobal.g_objCommunication_Serveur.Envoi_Changement_Mode_Demande_Assistance(true);
									
									//Rafraichie l'application
									progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
									progressDlg.setCancelable(true);
									// The status request follows the change request, and its reply
									// refreshes the button text and m_bolMode_Actif.
									objGlobal.g_objCommunication_Serveur.Envoi_Demande_Statut_Mode_Demande_Assistance();
									
									clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Bouton_Actif_Centrale), 
													clsEnum.eType_Couleur_MessageBox.Jaune,
													false);
								}
							}
						};
						clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Activer_Demande_Assistance),
										clsEnum.eType_Couleur_MessageBox.Rouge,
										true,
										null,
										item);
					}
				}
			});
		}
	}
	/************************************* Fonction publique ***************************************/
	public void Ouvre(){
		// The view is reused between openings, so it must leave its previous parent before
		// setContentView. Any failure is ignored.
		try{
			//Retire la vue de son parent précédent.
			if(objExtend!= null && objExtend.getParent() != null){
				((ViewGroup) objExtend.getParent()).removeView(objExtend);
			}		
    	}catch(Exception e){
    	}
    	
    	//Charge le contenu de la vue.
		try{			
			//Cache la vue principale jusqu'à la réception du statut.
			objExtend.findViewById(R.id.frame_Principal).setVisibility(View.INVISIBLE);
			
			//Remplace le contenu de la page.
			objGlobal.objMain.setContentView(objExtend);	
			
			//Applique l'état du bouton de panique (une fois l'écran affiché, ce que setBouton_Panic vérifie).
			setBouton_Panic(objGlobal.bolPanique_Appuye);
			
			//Demande le statut du mode de demande d'assistance
    		progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement",clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
			progressDlg.setCancelable(true);
			// The reply arrives in Arrivee_Statut_Mode_Demande_Assistance, which dismisses this
			// dialog and makes frame_Principal visible again.
			objGlobal.g_objCommunication_Serveur.Envoi_Demande_Statut_Mode_Demande_Assistance();
		}catch(Exception ex){
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
	}
	    
	/**
	 * Reached through the hmClose_ContentView handler when the server closes the screen.
	 */
	public void Close(){
		CleanUp();
	}
	    
	/**
	 * Resetting m_bolMode_Actif means the button acts as activation until the next status reply
	 * sets it.
	 */
	public void CleanUp(){
		//Détruit la fenêtre de chargement'
		if(progressDlg != null){ 
			if(progressDlg.isShowing()){
				progressDlg.dismiss();
			}
		}
		m_bolMode_Actif = false;
	}

	/**
	 * Updates the image only while this screen is the current content view; otherwise it does
	 * nothing. It may be called from any thread because the change is posted to the UI thread.
	 */
	public final void setBouton_Panic(final boolean pbolAppuyer){
		if(objGlobal.objMain != null){
			try{
				// Any exception during this check is ignored, so the image is simply left
				// unchanged.
				if(objGlobal.objMain.getContentView().getId() == R.layout.options_bouton_panique){
					//Applique l'image au thread principal.
					objGlobal.objMain.runOnUiThread(new Runnable(){
						public void run(){
							try{
								//Si le bouton est appuyé
								if(pbolAppuyer){
									objExtend.findViewById(R.id.picBouton).setBackgroundResource(R.drawable.bouton_panique_on);
								}
								else{
									objExtend.findViewById(R.id.picBouton).setBackgroundResource(R.drawable.bouton_panique_off);
								}
							}catch(Exception ex){
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
							}
						}
					});
				}
			}catch(Exception e){
				//Ignore l'erreur
			}
		}
	}
	/************************************* Retour d'information ***************************************/
	//Reçoit le statut du mode de demande d'assistance
	public final void Arrivee_Statut_Mode_Demande_Assistance(final HashMap<?, ?> hmVariable){  
		//Détruit la fenêtre de chargement'
		CleanUp();
			
		// CleanUp has just reset m_bolMode_Actif; it is set again here on the UI thread.
		if(objGlobal.objMain != null){
			objGlobal.objMain.runOnUiThread(new Runnable(){
				@SuppressWarnings({ "unchecked" })
				public void run(){  
					try{
						// A missing Active_Demande_Assistance value counts as inactive. The result
						// is mirrored into objGlobal.bolBouton_Panique_Actif.
						m_bolMode_Actif = (boolean) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Active_Demande_Assistance, false);
						objGlobal.bolBouton_Panique_Actif = m_bolMode_Actif;
						
						//Si le mode est actif
						if(m_bolMode_Actif){
							((Button) objExtend.findViewById(R.id.cmdChanger_Mode)).setText("Désactiver le Bouton");
							((TextView) objExtend.findViewById(R.id.lblMode)).setText("Bouton activé sur le serveur");
							((TextView) objExtend.findViewById(R.id.lblMode)).setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_dark_green));
						}else{
							((Button) objExtend.findViewById(R.id.cmdChanger_Mode)).setText("Activer le Bouton");
							((TextView) objExtend.findViewById(R.id.lblMode)).setText("Bouton désactivé sur le serveur");
							((TextView) objExtend.findViewById(R.id.lblMode)).setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_red));
						}
						
						//Affiche la vue.
						objExtend.findViewById(R.id.frame_Principal).setVisibility(View.VISIBLE);
					}catch(Exception ex){
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace())); 
					}
				}
			});
		}	
	}
}

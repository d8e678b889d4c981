package jalnora.SIV.Module;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

/**
 * Static entry points that build the configuration dialogs on objGlobal.objMain. No state is kept
 * between calls.
 */
public class modAuthentification {
	
	@SuppressWarnings("deprecation")
	public static void Ouvre_Fenetre_Configuration (){
		try {
			// Initialise les preferences de l'utilisateur
    		// permet de sauvegarder l'état du SIV
    		final SharedPreferences sharedPrefs = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);

    		clsDialog objdialog = new clsDialog( objGlobal.objMain );
    		// Retire la barre de titre
    		objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    		// Any of the three reduced-popup flags selects setContentView; otherwise
    		// setContentView_Direct is used.
    		if(objGlobal.Reduit_Popup_Extra_SGH_I717R || objGlobal.Reduit_Popup_Extra_SM_N910W8 || objGlobal.Reduit_Popup_General) {
    			objdialog.setContentView(R.layout.menu_configuration);
    		}else{
    			objdialog.setContentView_Direct( R.layout.menu_configuration );
    		}
    		// fond transparent
            objdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    		final TextView txtServeur;
    		final CheckBox cbDesactive_Envoi_Code_Hash;
    		final ToggleButton tglSSL;
    		final Button btnCertificat;
    		final EditText txtVehicule=(EditText) objdialog.findViewById(R.id.txtVehicule);
    		final Button btnOK_id = (Button)objdialog.findViewById(R.id.btnOK);
    		Button btnCancel = (Button)objdialog.findViewById(R.id.btnCancel);
    		tglSSL = ((ToggleButton)objdialog.findViewById(R.id.tglSSL));
    		cbDesactive_Envoi_Code_Hash=(CheckBox) objdialog.findViewById(R.id.cbDesactive_Envoi_Code_Hash);
			btnCertificat = ((Button)objdialog.findViewById(R.id.cmdTelecharge_Certificat)); 
			txtServeur=(TextView)objdialog.findViewById(R.id.txtServeur);

			// affiche le numero de vehicule
			txtVehicule.setText(sharedPrefs.getString("no_vehicule", ""));
			
			if(sharedPrefs.getString("Serveur_Nom", "").isEmpty()) {
				txtServeur.setText("Acme");
			}else{
				txtServeur.setText(sharedPrefs.getString("Serveur_Nom", ""));
			}
			
			// Bouton annuler menu config
        	btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	objdialog.dismiss();
	            }
	        });
  
        	// cache le clavier lorsque le bouton OK prend le focus
        	btnOK_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (hasFocus) {
    					objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    				}
    			}
    		});

        	// Bouton OK menu config
    		btnOK_id.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	        		SharedPreferences.Editor editor = sharedPrefs.edit();
	        		
	        		// Si le numero de vehicule est non blanc, enregistre le new
	        		if (!txtVehicule.getText().toString().isEmpty()) {
		    			editor.putString("no_vehicule", txtVehicule.getText().toString());
		    			// commit writes synchronously, so the value is stored before it is read
		    			// back below.
		    			editor.commit();
		    		}
	        		
	        		// The number is read back from preferences rather than from the field, so an
	        		// empty entry keeps the number saved before.
	        		objGlobal.objConfig.No_Vehicule = sharedPrefs.getString("no_vehicule", "");
	        		((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
	                
	        		// Server values are reloaded from the same preferences passed to the
	        		// server-code check, so anything that check stores takes effect only when OK
	        		// is pressed.
	        		objGlobal.objConfig.Serveur_Nom= sharedPrefs.getString("Serveur_Nom", "");
	        		objGlobal.objConfig.Serveur_Host= sharedPrefs.getString("Serveur_Host", "");
	        		// Ports are kept as strings: ports 1 and 2 default to "9991" and "9992", and
	        		// ports 3 and 4 default to "0" when never saved.
	        		objGlobal.objConfig.Serveur_Port_1= sharedPrefs.getString("Serveur_Port_1", "9991");
	        		objGlobal.objConfig.Serveur_Port_2= sharedPrefs.getString("Serveur_Port_2", "9992");
	        		objGlobal.objConfig.Serveur_Port_3= sharedPrefs.getString("Serveur_Port_3", "0");
	        		objGlobal.objConfig.Serveur_Port_4= sharedPrefs.getString("Serveur_Port_4", "0");
	        		
	        		// met à jour les infos de connexion
	                objGlobal.g_objCommunication_Serveur.Set_Info_Connexion(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
	        		// The new host and ports are set before disconnecting, so any later connection
	        		// uses them.
	        		objGlobal.g_objCommunication_Serveur.Deconnect();
	        		
	        		objdialog.dismiss();
	            }
	        });
    		
        	// Choix du serveur par code compagnie
    		objdialog.findViewById(R.id.txtServeur).setOnClickListener(new View.OnClickListener() {
	        
    			public void onClick(View arg0) {
    				// Authentification par code compagnie
    				new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Entrez_le_code_du_serveur), "", 3, false) {
    	  				   public boolean onOkClicked(String input) {
    	  					clsUtils.clsReturn_Verifie_Code_Compagnie objRet = clsUtils.Verifie_Code_Compagnie(input, sharedPrefs);
    	  					
    	  					// Both branches show strNom_Serveur; only the colour tells success
    	  					// (blue) from failure (red).
    	  					if (objRet.bolRes) {
    	  						txtServeur.setTextColor(Color.BLUE);
    	  						txtServeur.setText(objRet.strNom_Serveur);	 
    	  					}else {
    	  						txtServeur.setTextColor(Color.RED);
    	  						txtServeur.setText(objRet.strNom_Serveur);	 
    	  					}
	                                           		    
    	  					// forcer le focus sur le bouton OK
    	  					btnOK_id.requestFocus();
    	  					return true; 
    	  				}

    	  				   public boolean onCancelClicked() {
    	  					return false; 
    	  				 } 
    	  			}.show();		
        		}
    		});
    		
 
    		// active et desactive le SSL. Si desactivé, rend actif le checkbox de hashage.
    		tglSSL.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick( final View v ){
	            	try {
	                    // Turning SSL on forces hash sending back on and locks the checkbox.
	                    // Turning it off only unlocks the checkbox and leaves the hash flag as it
	                    // was.
	                    if ( tglSSL.isChecked() ){
	                    	objGlobal.objConfig.Serveur_Desactive_SSL = false;
	                    	objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
	                    	objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
	                    		cbDesactive_Envoi_Code_Hash.setChecked(false);
	                    		cbDesactive_Envoi_Code_Hash.setEnabled(false);
	                    	}});
	                	}else {
	                		objGlobal.objConfig.Serveur_Desactive_SSL = true;
	                		
	                    	objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
        	                			cbDesactive_Envoi_Code_Hash.setEnabled(true);
	                    	}});
	                        
	                    }
	                	
	                    // Sauvegarde dans les preferences
                        SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
                        // The SSL and hash flags go to the default preferences, not to
                        // "SIV_Vehicule" where the vehicle and server values live.
                        editor.putBoolean("Serveur_Desactive_SSL", objGlobal.objConfig.Serveur_Desactive_SSL );
                        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
                	    editor.commit();
	            	}catch (Exception ex) {
	            		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	            	}
	            }
    		});
 
    		// Affiche la coche si on a désactivé le hashage
    		if (objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash) cbDesactive_Envoi_Code_Hash.setChecked(true);
    		
    		// Active ou desactive le hashage si on clique sur le checkbox
    		cbDesactive_Envoi_Code_Hash.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick( final View v ){
	            	try {
	            		// Resultat vaut 1 si l'utilisateur confirme
	            	    clsUtils.ionClose IonClose = new clsUtils.ionClose() {
							@Override
							public void onClose(Integer Resultat) {
			            			// Only a result of 1 keeps the flag set. Any other result
			            			// clears it and unticks the box, so the checkbox and the
			            			// stored flag stay in step.
			            			if (Resultat == 1) {
							    		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = true;
							    	}else {
							    		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;
							    		objGlobal.objMain.runOnUiThread(new Runnable() { public void run() {
				                    		cbDesactive_Envoi_Code_Hash.setChecked(false);
				                    	}});
							    	}
			            		
								// Sauvegarde dans les preferences
						        SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
						        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
							    editor.commit();
							}
						};
	            		
	                    // Ticking the box asks for confirmation first; the flag is set and saved
	                    // only in the callback above.
	                    if ( cbDesactive_Envoi_Code_Hash.isChecked() ){
							clsUtils.Msgbox("Êtes-vous certain de vouloir désactiver le hachage du code?\r\nCeci pourrait provoquer des problèmes de sécurité.", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, IonClose);
	                	}else {
	                		// Only the confirmation prompt guards ticking the box; this branch
	                		// runs when the box has just been unticked.
	                		objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = true;
	                		
		                	 // Sauvegarde dans les preferences
		                     SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences( objGlobal.objMain )).edit();
		                     editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash );
		                     editor.commit();
	                    }
	                	
	                   
	            	}catch (Exception ex) {
	            		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	            	}
	            }
			});

    		// Verifie si on peut activer le hashage
			cbDesactive_Envoi_Code_Hash.setEnabled(true);
    		
    		// The SSL toggle is shown only when a certificate is present. Without one it is hidden
    		// and the button offers a download instead.
    		if (clsUtils.Got_Certificat_Jalnora()){
    			tglSSL.setVisibility(View.VISIBLE);
    			if (objGlobal.objConfig.Serveur_Desactive_SSL) {
    				tglSSL.setChecked(false);
    			}else {
    				tglSSL.setChecked(true);
    				cbDesactive_Envoi_Code_Hash.setEnabled(false);
    			}
    			
    			btnCertificat.setText("Effacer certificat SSL");
    			btnCertificat.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick( final View v ){
	    	            	clsUtils.Efface_Certificat_Jalnora();
	        				
	    	            	objGlobal.g_objCommunication_Serveur.Deconnect();
	        				objdialog.dismiss();
	        				// The dialog is reopened after the certificate is erased so it is
	        				// rebuilt in the no-certificate state, with a hidden toggle and the
	        				// download button.
	        				modAuthentification.Ouvre_Fenetre_Configuration();
    	            }
    			});
    		}else {
    			tglSSL.setVisibility(View.INVISIBLE);
    			
    			btnCertificat.setText("Télécharger certificat SSL");
    			btnCertificat.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick( final View v ){
    	            	// This sends the server name exactly as displayed: "Acme" when none is
    	            	// saved, or whatever the server-code prompt last wrote into the field.
    	            	clsUtils.Demarre_Telechargement_Certificat(txtServeur.getText().toString(), objdialog);
    	            }
    	    	});
    		}
    		
    		objdialog.show();
    	}
		catch(Exception e){
			// Any failure while building the dialog is logged and the dialog is never shown, since
			// show is the last step.
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    }
	}
	
	/* Ouvre la fenetre de config
    * Mais ne donne acces qu'au nom du vehicule
    */
   public static void Ouvre_Fenetre_Configuration_Vehicule_Seulement (){
		try {
			// Initialise les preferences de l'utilisateur utile pour sauvegarder le ID du vehicule
			SharedPreferences sharedPrefs = objGlobal.objMain.getSharedPreferences("SIV_Vehicule",0);
   	
			final Dialog objdialog = new Dialog(objGlobal.objMain);
			objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objdialog.setContentView(R.layout.menu_configuration_vehicule_seulement);
			
			Button btnCancel = (Button)objdialog.findViewById(R.id.btnCancel);
			final Button btnOK_id = (Button)objdialog.findViewById(R.id.btnOK);
    		final EditText txtVehicule = (EditText) objdialog.findViewById(R.id.txtVehicule);
    	
			// affiche le numero de vehicule
			txtVehicule.setText(sharedPrefs.getString("no_vehicule", ""));
			
			// Bouton annuler menu config
        	btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	objdialog.dismiss();
	            }
	        });
  
        	// cache le clavier lorsque le bouton OK prend le focus
        	btnOK_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (hasFocus) {
    					objdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    				}
    			}
    		});
        	
        	
        	// Bouton OK menu config
    		btnOK_id.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	SharedPreferences.Editor editor = sharedPrefs.edit();
	        		
	            	// Si le numero de vehicule est non blanc, enregistre le new
	            	if (!txtVehicule.getText().toString().isEmpty()) {
	            		editor.putString("no_vehicule", txtVehicule.getText().toString());
	            		editor.commit();
	            	}
	            	
	            	objGlobal.objConfig.No_Vehicule=sharedPrefs.getString("no_vehicule", "");
	            	((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);
	            	
	            	// Unlike the full dialog, this does not reload server values from preferences;
	            	// it reapplies whatever objConfig already holds.
	            	objGlobal.g_objCommunication_Serveur.Set_Info_Connexion(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
	        		objGlobal.g_objCommunication_Serveur.Deconnect();
	        		
	        		objdialog.dismiss();
	            }
	        });
		
			objdialog.show();
   	   	
		}
		catch(Exception e){
   		
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		    	  				      		
		}
	}
}

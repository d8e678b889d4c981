package jalnora.SIV.Class;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class clsUtils
{	
 	/**
 	 * Fields in an interface are implicitly static and final, so Options is a single instance
 	 * shared by every ionClose implementation. Setting disableCloseAutomatique on it affects them
 	 * all.
 	 */
 	public static interface ionClose
	{
		public static class clsOptions
		{
			public boolean disableCloseAutomatique = false;
		}
		public clsOptions Options = new clsOptions();
		/**
		 * Receives the number of the button pressed; Afficher_Message treats 1 as acceptance.
		 */
		public void onClose(final Integer pstrBouton);	
	}
	private final static Object m_lock_Arriver_Message_Prive = new Object();
	
	public static void Afficher_Message(final Long plngItem_ID, final String pstrDate_Recu, final String pstrTitre, final String pstrMessage, final clsEnum.eType_Message_Recu objType_Message, final Boolean bolAffiche_Bouton_Refuse, final int pintDelai_Reponse_Automatique, final Long plngFermeture_Automatique, final boolean pbolSkip_Son, final int pintMessage_ID) 
	{
		try
		{			
			// Held for the whole wait below, so a second message only starts once the previous one
			// has been answered; messages are shown one at a time.
			synchronized (m_lock_Arriver_Message_Prive) 
			{
				// A null response means the message is still pending. Every button, the
				// special-mode onClose and both timers set it, which releases the wait at the
				// bottom and ends the countdown loop.
				final clsRef_Object objObject = new clsRef_Object();
				objGlobal.objMain.runOnUiThread(new Runnable() {
			        public void run() {
			            if(objType_Message == clsEnum.eType_Message_Recu.Message_Special)
			            {
			            	//Mode spécial
			            	String strTitre = pstrTitre;
							String strMessage = pstrMessage;
							clsEnum.eType_Couleur_MessageBox eCouleur = clsEnum.eType_Couleur_MessageBox.Rouge;
							 
    	            		ionClose objClose = new ionClose() 
    	            		{
    	            			@Override
    	            			public void onClose(Integer pstrBtn) 
    	            			{								
    	            				Stop_Son();
    	            				if(bolAffiche_Bouton_Refuse == true) 
    	            				{
    	            					// Only button 1 counts as accepted when the refuse button
    	            					// is shown; any other value is sent as refused.
    	            					if(pstrBtn == 1)
    	            					{
    		            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true);
    		    	            			objObject.setReponse(true);
    	            					}
    	            					else
    	            					{
    		            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false);
    		    	            			objObject.setReponse(false);
    	            					}
    	            				}
    	            				else
    	            				{
    	            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true);
    	    	            			objObject.setReponse(true);
    	            				}	            				
    	            			}
    	            		};

    						// Message ID 4 swaps in its own title and text. The received title is
    						// appended to that text, and the colour changes from red.
    						if (pintMessage_ID == 4)
							{
								strTitre = GetString(R.string.Titre_Rajout_Passager_Transport_Collectif);
    							strMessage = GetString(R.string.Text_Rajout_Passager_Transport_Collectif) + " " + pstrTitre;
    							
    							eCouleur = clsEnum.eType_Couleur_MessageBox.Turquoise;
							}

    						// No dialog is built in this branch. Only objClose sets the response
    						// here, so the caller stays blocked until onClose runs.
    						MessageBox_Style_2(strTitre, strMessage, "", eCouleur, R.raw.alarme_1, bolAffiche_Bouton_Refuse, objClose, pintDelai_Reponse_Automatique);
    	        		}
			            else
			            {
	    					final clsDialog dialog = new clsDialog(objGlobal.objMain);	        	            	
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.message_prive);
								
				    		LinearLayout frameMessage 	= (LinearLayout)dialog.findViewById(R.id.framePrincipal);
			    			final Button btnRecu 		= (Button)dialog.findViewById(R.id.btnRecu);		    			
				    		Button btnOk 				= (Button)dialog.findViewById(R.id.btnOK);
				    		Button btnAnnuler 			= (Button)dialog.findViewById(R.id.btnCancel);
				    		Button btnRepondre 			= (Button)dialog.findViewById(R.id.btnRepondre);
				    		TextView txtTitre 			= (TextView)dialog.findViewById(R.id.txtTitre);
				    		TextView txtDate_Recu 		= (TextView)dialog.findViewById(R.id.txtDate_Recu);
				    		TextView txtMessage 		= (TextView)dialog.findViewById(R.id.txtMessage);
				    		LinearLayout frameOption 	= (LinearLayout)dialog.findViewById(R.id.frameMessage_Option);
				    		LinearLayout frameQuestion 	= (LinearLayout)dialog.findViewById(R.id.frameMessage_Question);
				    		TextView lblDelai 				= (TextView)dialog.findViewById(R.id.lblDelai);
							
				    		// INVISIBLE rather than GONE keeps the button's space, so the other
				    		// buttons do not shift.
				    		if(objGlobal.objConfig.Active_Repondre_Message == true) { btnRepondre.setVisibility(Button.VISIBLE); } else { btnRepondre.setVisibility(Button.INVISIBLE); ; }
				    		
				    		switch (objType_Message) 
				    		{
				    			case Memo:
					    			txtTitre.setText("Mémo");
					    			
					    			//Si un délai mémo est configuré et que le mémo n'est pas ouvert depuis l'historique, le bouton reçu est bloqué pendant le délai
					    			btnRepondre.setVisibility(Button.INVISIBLE); 
					    			// Opening a memo from the history skips the delay and consumes
					    			// the flag, so the next memo is delayed again.
					    			if(objGlobal.objConfig.Memo_Delai_Actuel_Seconde > 0 && objGlobal.bolMemo_Dans_Historique == false)
					    			{
					    				Msgbox_Memo_Delai(btnRecu, objGlobal.objConfig.Memo_Delai_Actuel_Seconde);
					    			}
					    			else
					    			{
					    				if(objGlobal.bolMemo_Dans_Historique == true)
					    				{
					    					objGlobal.bolMemo_Dans_Historique = false; //Remis a false 
					    				}
					    			}
					    			break; 
				    			case Message_Prive:
					    			txtTitre.setText("Message privé");
					    			break;
					    		case Message_Question:
					    			frameMessage.setBackgroundResource(R.drawable.back_gris_800_600);
					    			txtTitre.setText("Message / Question");
					    			frameOption.setVisibility(View.GONE);
					    			frameQuestion.setVisibility(View.VISIBLE);
					    			break;
				    			case Message_Autre:	
					    			btnRecu.setText("Ok");
					    			btnRepondre.setVisibility(Button.INVISIBLE);
					    			break;
				    			default: txtTitre.setText("Mémo"); break;
				    		}			    		
				    		
				    		// Must run after the switch, which may change the text to "Ok", and
				    		// before either countdown appends its number to the button text.
				    		btnRecu.setTag(btnRecu.getText()); //Besoin du texte d'origine pour traitement countdown
				    		
				    		if(!pstrTitre.isEmpty()) { txtTitre.setText(pstrTitre); }
				    		
				    		txtDate_Recu.setText("Envoyé le " + pstrDate_Recu);
				    		txtMessage.setText(pstrMessage);
				    		
							//Jouer l'alarme du message
							if(pbolSkip_Son == false)
							{
					    		if(objGlobal.objConfig.Type_Sonnerie_Message == clsEnum.eType_Sonnerie_Message.Beauport)
					    			Initialise_Son(objGlobal.objMain, R.raw.snd_message_2, false);
					    		else
					    			Initialise_Son(objGlobal.objMain, R.raw.snd_message_1, false);
							}
				            
				    		btnRecu.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				// IDs of 0 or less are not reported to the server, but the
				    				// dialog still closes and releases the caller.
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			} 
				    		});
							
				    		btnOk.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			}
				    		});
				    		
				    		btnAnnuler.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false); }
				    				// Cancel reports the message as not read, but still sets a
				    				// non-null response; any value ends the wait.
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			}			    			
				    		});

				    		btnRepondre.setOnClickListener(new View.OnClickListener()
				    		{ public void onClick(View v)
				    		{
								if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
								objObject.setReponse(true);
								dialog.dismiss();
								//Ouvrir la page de chat pour le message et repondre
								objGlobal.objChat_Message.Ouvre(plngItem_ID);
								java.util.Calendar calendar =objGlobal.objMain.Recupere_Datetime_Courant();
								String strDate = DateFormat.format(" yyyy-MM-dd kk:mm ", calendar).toString();
								objGlobal.objChat_Message.addNewMessage("["+strDate+"]"+"\r\n"+pstrMessage,false); 			    				 
							}			    			
							});
				    		
				    		//Délai de réponse automatique
				    		lblDelai.setText("");
				    		// The automatic-reply delay takes precedence; automatic closing is
				    		// used only when that delay is 0 or less.
				    		if(pintDelai_Reponse_Automatique > 0)
				    		{
				    			Thread thdRouge_TimeEcoule;
				    			
					        	thdRouge_TimeEcoule = new Thread(new Thread() 
					        	{      						 
					    			public void run() {
					                	try
					                	{	
					                		Long lngNB_Minutes_Difference_Final  = 0L;
					                		Date dteVerification_Horloge = new Date();
					                		
					                		while(objObject.getReponse() == null)
											{
												// Holds seconds despite its name: the delay minus
												// the whole seconds elapsed. With a delay of 30 and
												// 12.4 s elapsed, toSeconds truncates to 12, leaving
												// 18.
												lngNB_Minutes_Difference_Final = pintDelai_Reponse_Automatique - TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dteVerification_Horloge.getTime());
												if(lngNB_Minutes_Difference_Final >= 0)
												{
													// The loop runs every 500 ms, so a UI update is
													// posted only when the displayed second actually
													// changes.
													if(lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") == false) 
													{
														if(objGlobal.objMain != null) 
														{
															final Long lngNB_Minutes_Difference_Final_temp = lngNB_Minutes_Difference_Final;
															objGlobal.objMain.runOnUiThread(new Runnable() {
																public void run() {
																	lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final_temp) + " Secondes"); 
																}
															});
														}
													}
												}
												
												// Closes only once the remainder reaches -2, about
												// two seconds after the label showed 0. With a delay
												// of 30, floor(elapsed) must be at least 32 seconds.
												if(lngNB_Minutes_Difference_Final < -1 && objObject.getReponse() == null)
												{
													//Délai d'attente dépassé, ferme tout
							    					if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false); }
							    					objObject.setReponse(true);	    				 
							    					dialog.dismiss();
												}
												
												// The response is checked at least every half
												// second, so the loop ends soon after any answer.
												Sleep(500);
											}
					                	}
										catch (InterruptedException e) { 
										} 
										catch (Exception e) 
										{
											Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
										}
					                }
					            });
					        	thdRouge_TimeEcoule.setName("Message_Delai_Reponse_Automatique");
					        	thdRouge_TimeEcoule.start();		    					    			
				    		} 
				    		else if(plngFermeture_Automatique > 0)
				    		{
				    			Thread thd_Timer = new Thread(new Thread() {
				    				public void run() {
							        	try
							        	{
							        		// Appends the seconds left to the text saved in the
							        		// tag. With "Reçu" and 3, the button shows "Reçu (3)",
							        		// "Reçu (2)", "Reçu (1)", then is clicked
							        		// automatically.
							        		for(long i=plngFermeture_Automatique; i > 0; i--) 
							        		{
							        			final long finalI = i;							        			
							        			objGlobal.objMain.runOnUiThread(new Runnable() {
											        public void run() {
												    	try
												    	{
															btnRecu.setText(btnRecu.getTag() + " (" + finalI + ")");
												    	}
												    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
											        }
							        			});							        			
							        			Sleep(1000);
							        		}
							        		
				                    		// The countdown does not stop when the user answers
				                    		// early, so this check keeps a second click from being
				                    		// sent.
				                    		if(objObject.getReponse() == null)
				                    		{
				                    			//Mettre auto pris en compte
				                    			objGlobal.objMain.runOnUiThread(new Runnable() {
											        public void run() {
												    	try
												    	{
				                    					btnRecu.performClick(); //Faire un click sur le btn recu
												    	}
												    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
											        }
							        			});
				                    		}
							        	}
							        	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
				    				}
							     });
				    			thd_Timer.setName("Timer_Fermeture_Automatique_Afficher_Message");
				    			thd_Timer.start();
				    		}
				    		
				    		dialog.show();
			            }
			        }
			    });
				
				// The calling thread polls every 250 ms until some path sets the response, so this
				// method must not be called from the UI thread: the dialog's click handlers would
				// never get to run.
				while (objObject.getReponse() == null) { Sleep(250); }
			}
		}
		catch (InterruptedException e) { }
		catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
	}
	
    /**
     * These overloads only supply defaults: sound alarme_1 when none is given, cancel shown in the
     * shortest forms, no looping, no reduced display, no automatic call resumption, and not
     * cancelable.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final String pstrType_Repartition, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, pstrType_Repartition, objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolLoop_Sonnerie, final Boolean pbolReduit_Affichage, final int pintDelai_Reprise_Appel_Automatique, final String pstrType_Repartition, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, pbolLoop_Sonnerie, pbolReduit_Affichage, pintDelai_Reprise_Appel_Automatique, pstrType_Repartition, objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final ionClose objHandle, final Boolean pbolCancelable) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", objHandle, pbolCancelable);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolReduit_Affichage, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, pbolReduit_Affichage, 0, "", objHandle, false);
    }
    
	public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final int pintDelai_Reprise_Appel_Automatique) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, pintDelai_Reprise_Appel_Automatique, "", null, false);
    }
	
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", null, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, R.raw.alarme_1, false, false, 0, "", null, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur) 
    {
    	return Msgbox(pstrMessage, peCouleur, true, R.raw.alarme_1, false, false, 0, "", null, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, R.raw.alarme_1, false, false, 0, "", objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, true, R.raw.alarme_1, false, false, 0, "", objHandle, false);
    }
    
    /**
     * Returns at once. objDialog is filled in later on the UI thread, so it can still be null
     * right after the call. If objMain is null, nothing is shown and the reference stays empty.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolLoop_Sonnerie, final Boolean pbolReduit_Affichage, final int pintDelai_Reprise_Appel_Automatique, final String pstrType_Repartition, final ionClose objHandle, final Boolean pbolCancelable) 
    {
    	final clsDialog.clsDialogRef objRes = new clsDialog.clsDialogRef();

    	try
    	{
    		if(objGlobal.objMain != null) 
    		{
    			objGlobal.objMain.runOnUiThread(new Runnable() {
        	        public void run() {
        	        	try
        	        	{
        	        		objRes.objDialog = new clsDialog(objGlobal.objMain);
        	        		Msgbox_uiThread(objRes, pstrMessage, peCouleur, pbolCancel, pobjSon, pbolLoop_Sonnerie, pbolReduit_Affichage, pintDelai_Reprise_Appel_Automatique, pstrType_Repartition, objHandle, pbolCancelable);
        	        	}
    	            	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
        	        }
        		});
    		}
    	}
    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
    	return objRes;
    }
    
    /**
     * Disables the button and shows a one-second countdown starting at once, then restores the
     * original text and re-enables it. Expects a positive delay; its only caller passes a value
     * above 0.
     */
    private static void Msgbox_Memo_Delai(final Button pBtn_timed, final int pintDelai_Seconde)
    {
        pBtn_timed.setEnabled(false);

        final ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        
        // Captured before the first tick replaces the text with numbers.
        final String message = pBtn_timed.getText().toString();
        final int[] remaining = {pintDelai_Seconde};

        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                pBtn_timed.post(new Runnable() {
                    @Override
                    public void run() {
                        pBtn_timed.setText(Integer.toString(remaining[0]));
                        // The decrement runs on the UI thread while the zero check runs on the
                        // executor thread, so the check may lag the display by one tick.
                        remaining[0] -= 1;
                    }
                });

                if (remaining[0] == 0) {

                    pBtn_timed.post(new Runnable() {
                        @Override
                        public void run() {
                            pBtn_timed.setText(message);
                            pBtn_timed.setEnabled(true);
                        }
                    });

                    // Stops further ticks; without it the task would keep firing every second.
                    scheduleTaskExecutor.shutdownNow();
                }
            }

        }, 0, 1, TimeUnit.SECONDS); 
    }
 }

package jalnora.SIV.Class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class clsUtils {
    /**
     * Guards building and showing of both custom message boxes.
     */
    private static final Object m_lock_Arriver_Message = new Object();
    static MediaPlayer m_onjMP = null;
    static Object m_onjMP_Lock = new Object();
 
    /**
     * Construire et afficher, dans le thread d'interface, le MessageBox de statut
     * @param strTitre
     * @param strMessage
     * @param couleur
     */
    private static boolean Msgbox_Status_uiThread(final clsRef_Object objResult, final String strTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur, Boolean bol_Annulable)
    {
        try
        {
            // Shared with the statistics box so only one message box is built at a time. show()
            // does not block, so the lock is released as soon as the dialog appears.
            synchronized(m_lock_Arriver_Message)
            {
            	try
                {
                	final clsDialog msgDialog = new clsDialog(objGlobal.objMain);
                	msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	
                	msgDialog.setContentView(R.layout.messagebox_statut);
                	
                	// Action si l'utilisateur clique hors de la fenêtre.
                	if(bol_Annulable)
                	{
                		msgDialog.setCancelable(true);
                		msgDialog.setCanceledOnTouchOutside(true);
                		msgDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                		{
                			@Override
                			public void onCancel(DialogInterface arg0) 
                			{
                				// Cancel stores false and OK stores true. A waiting caller stops
                				// on either, because it only checks for a non-null answer.
                				objResult.setReponse(false);
                				arg0.dismiss();
                			}
						});
                	}
                	
                	Button btn_OK = (Button) msgDialog.findViewById(R.id.btnOK);
                	LinearLayout ll_MessageBox = (LinearLayout) msgDialog.findViewById(R.id.llmsgbox);
                	TextView txtError = (TextView)  msgDialog.findViewById(R.id.txtMessage);
                	TextView txtTitre = (TextView)  msgDialog.findViewById(R.id.txtTitre);
                	
                	// Every colour except Rouge and Gris uses the same background. Other values
                	// leave the layout's own background.
                	switch (couleur) 
                	{
	                	case Jaune:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Vert:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Rouge:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_rouge_800_600);
	        				break;
	                		
	                	case Gris:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_gris_800_600);
	        				break;
	                		
	                	case Bleu:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	        				
	                	case Mauve:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	            			
	                	case Orange:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Turquoise:
	            			ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	    					break;
	                		
	                	default:
	                		break;        				
                	}

                	// Assigne le titre et le message à la fenêtre
                	txtTitre.setText(strTitre);
                	txtError.setText(strMessage);
                	
                	// Sur l'utilisateur qui appuie sur le bouton Ok de l'interface, on ferme la fenêtre.
                	btn_OK.setOnClickListener(new View.OnClickListener()
                	{
	                	@Override
	                	public void onClick(View v)
	                	{
	                		objResult.setReponse(true);
	                		msgDialog.dismiss();
	                	}
                	});
	
                	// Afficher le fenêtre en modal
                	msgDialog.show();
                	    
                	// The sound starts after the dialog is shown. objSon must be an Integer
                	// resource id; any other type throws, is logged and gives false although the
                	// dialog is already visible.
                	if(objSon != null)
                	{
                		clsUtils.Initialise_Son(objGlobal.objMain, (Integer) objSon);
                	}
                    
                	return true;
                }
                catch(Exception e)
                {
                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    return false;
                }   
            }
        }
        catch(RuntimeException ex)
        {
        	Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return false;
	}
	
	/**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage)
    {
    	// Defaults to alarme_1 with the blue style, and waits until OK is pressed.
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, R.raw.alarme_1, clsEnum.eType_Couleur_MessageBox.Bleu, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @param pobjSon Son accompagnant le message
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage, final Object pobjSon)
    {
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, pobjSon, clsEnum.eType_Couleur_MessageBox.Bleu, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @param pobjSon Son accompagnant le message
     * @param peCouleur Couleur du message box
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage, final Object pobjSon, final clsEnum.eType_Couleur_MessageBox peCouleur)
    {
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, pobjSon, peCouleur, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur. 
     * @param pstrTitre Titre du message
     * @param strMessage Message de la  box
     * @param objSon Son accompagnant le message
     * @param couleur Couleur du message box
     * @param bol_Annulable Détermine si le MessageBox peut être annulé. Dans ce cas, la fonction retourne de suite sans attendre la suite des instructions.
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur, Boolean bol_Annulable)
    {
    	final clsRef_Object objResult = new clsRef_Object();
    	
    	try
    	{
    		if (objGlobal.objMain != null)
        	{		
        		// The dialog is only built on the UI thread. If objGlobal.objMain is null, nothing
        		// is shown and false is returned.
        		objGlobal.objMain.runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{												
        				Msgbox_Statistique_Compteur_uiThread(objResult, pstrTitre, strMessage, objSon, couleur);						
        			}
        		});
        		
        		// Attends que le message soit traité ou annulé par l'utilisateur.
            	while (objResult.getReponse() == null && !bol_Annulable) 
            	{
            		clsUtils.Sleep(250);
            	}
        	}
    	}
    	catch(InterruptedException ex)
        {
        	// An interrupt ends the wait but leaves the dialog on screen. This method returns
        	// false on every path, so its result cannot tell OK from cancel.
        	return false;
        }
    	catch(Exception ex)
        {
        	
        }
    	return false;
    }
    
    /**
     * Construire et afficher, dans le thread d'interface, le MessageBox de statistique de compteur
     * @param strTitre
     * @param strMessage
     * @param couleur
     */
    private static boolean Msgbox_Statistique_Compteur_uiThread(final clsRef_Object objResult, final String strTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur)
    {
        try
        {
            synchronized(m_lock_Arriver_Message)
            {
            	try
                {
                	final clsDialog msgDialog = new clsDialog(objGlobal.objMain);
                	
                	msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	
                	msgDialog.setContentView(R.layout.messagebox_statistique_compteur);
                	
                	Button btn_OK = (Button) msgDialog.findViewById(R.id.btnOK);
                	LinearLayout ll_MessageBox = (LinearLayout) msgDialog.findViewById(R.id.llmsgbox);
                	TextView txtError = (TextView)  msgDialog.findViewById(R.id.txtMessage);
                	TextView txtTitre = (TextView)  msgDialog.findViewById(R.id.txtTitre);
                	
                	// This switch has no Gris case, so Gris keeps the layout's background here.
                	switch (couleur) 
                	{
	                	case Jaune:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Vert:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Rouge:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_rouge_800_600);
	        				break;
	                		
	                	case Bleu:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	        				
	                	case Mauve:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	            			
	                	case Orange:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Turquoise:
	            			ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	    					break;
	                		
	                	default:
	                		break;        				
                	}

                	// Assigne le titre et le message à la fenêtre
                	txtTitre.setText(strTitre);
                	txtError.setText(strMessage);
                	
                	// Sur l'utilisateur qui appuie sur le bouton Ok de l'interface, on ferme la fenêtre.
                	btn_OK.setOnClickListener(new View.OnClickListener()
                	{
	                	@Override
	                	public void onClick(View v)
	                	{
	                		objResult.setReponse(true);
	                		msgDialog.dismiss();
	                	}
                	});
	
                	// Afficher le fenêtre en modal
                	msgDialog.show();
                	    
                	if(objSon != null)
                	{
                		clsUtils.Initialise_Son(objGlobal.objMain, (Integer) objSon);
                	}
                    
                	return true;
                }
                catch(Exception e)
                {
                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    return false;
                }   
            }
        }
        catch(RuntimeException ex)
        {
        	Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return false;
	}
    
    /**
     * Uses the main activity as context and does not wait for the sound to end.
     */
    public static void Initialise_Son(final Integer pintSon)
    {
    	Initialise_Son(objGlobal.objMain, pintSon, false);
    }
    
    public static void Initialise_Son(final Integer pintSon, final Boolean pbolAttendre)
    {
    	Initialise_Son(objGlobal.objMain, pintSon, pbolAttendre);
    }
    
    public static void Initialise_Son(final Context context, final Integer pintSon)
    {
    	// Defaults to no waiting and no skipping when a sound is playing. A volume of -1 keeps the
    	// player's own level.
    	Initialise_Son(context, pintSon, false, false, -1f);
    }
    
    public static void Initialise_Son(final Context context, final Integer pintSon, final Boolean pbolAttendre)
    {
    	Initialise_Son(context, pintSon, pbolAttendre, false, -1f);
    }
    
    public static void Initialise_Son_TA(final Context context, final Boolean pbolAlerteRouge, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours)
    {
    	Object objSon = R.raw.alarme_1;
    	
		try
		{
	    	// Red alerts default to the air horn and others to alarme_1. A configured custom alarm
	    	// other than Aucun overrides the default through Trouve_Alarme.
	    	if(pbolAlerteRouge)
	    	{
	    		objSon = R.raw.snd_air_horn;
	    		
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Rouge != null && objGlobal.objConfig.objCustom_Son_Alerte_Rouge != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Rouge);
	    		}
	    	}
	    	else
	    	{
	    		objSon = R.raw.alarme_1;
	    		
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Bleu != null && objGlobal.objConfig.objCustom_Son_Alerte_Bleu != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Bleu);
	    		}
	    	}
	 	}
	 	catch(RuntimeException ex)
	 	{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
	 	}
	 	
	 	try
	 	{
	 		Initialise_Son(context, objSon, pbolAttendre, pbolAttendre_PlaySiEnCours, -1f);    
	 	}
	 	catch(RuntimeException ex)
        {
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }
    
    public static void Initialise_Son_TA_Message(final Context context, final Boolean pbolAlerteRouge, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours)
    {
    	Object objSon = R.raw.alarme_1;
    	
		try
		{
			// Messages start from snd_message_1 for both colours, replacing the initial value, and
			// only a configured custom alarm changes it.
			objSon = R.raw.snd_message_1;
			if(pbolAlerteRouge)
			{
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Rouge != null && objGlobal.objConfig.objCustom_Son_Alerte_Rouge != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Rouge);
	    		}
			}
	    	else
	    	{
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Bleu != null && objGlobal.objConfig.objCustom_Son_Alerte_Bleu != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Bleu);
	    		}
	    	}
		}
	 	catch(RuntimeException ex)
	 	{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
	 	}
	 	
	 	try
	 	{
	 		Initialise_Son(context, objSon, pbolAttendre, pbolAttendre_PlaySiEnCours, -1f);    
	 	}
	 	catch(RuntimeException ex)
		{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
		}
    }
    
    /**
     * Plays a sound through the single shared player. With pbolAttendre_PlaySiEnCours true, it
     * returns at once if a sound is already playing. Otherwise it polls every 100 ms until the
     * current sound ends, then replaces the player. It returns null on every path.
     */
    public static MediaPlayer Initialise_Son(final Context context, final Object pobjSon, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours, final float pfltVolume)
    {
    	try
        {
    		// With the stereo mic option, the audio mode is forced to normal and output goes to
    		// the speakerphone before any sound plays.
    		if(objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo)
    		{
    			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            
    			audioManager.setMode(android.media.AudioManager.MODE_NORMAL);
            
    			audioManager.setSpeakerphoneOn(true);  
    		}
    		
    		try
            {
            	if(m_onjMP != null)
                {
            		// Vérifier que la musique ne joue pas.
                    if(pbolAttendre_PlaySiEnCours && m_onjMP.isPlaying())
                    {
                		// annuler l'affichage du message.
                 	    return null;
                    }
                    
                    // Attendre que le son en cours soit terminé avant de jouer le suivant.
                    do
                    {
                    	try
                    	{
                    		Sleep(100);
                    	}
                    	catch(InterruptedException exc)
                    	{
                    		return null;
                    	}
                    }
                    while(m_onjMP != null && m_onjMP.isPlaying());
                }
                else
                {
                     if(pobjSon.getClass().getSimpleName().contains("Uri"))
                     {
                          m_onjMP = MediaPlayer.create(context, (Uri) pobjSon);
                     }
                     else
                     {
                          m_onjMP = MediaPlayer.create(context, (Integer) pobjSon);
                     }
                     
                     if(pfltVolume > 0f)
                     {
                    	m_onjMP.setVolume(pfltVolume / 100f, pfltVolume / 100f);
                     }
                }
            }
            catch(IllegalStateException ex)
            {

            }
            
            synchronized(m_onjMP_Lock)
            {
            	try
            	{
                	try
                	{
                		// An exception from releasing the previous player, including on a null
                		// player, is ignored so a new player is still created.
                		m_onjMP.release();
                	}
                	catch(Exception e)
                	{
                	}

                    // The check is on the class's simple name, so Uri subclasses also take this
                    // branch. Any other object is cast to Integer and must be a raw resource id.
                    if(pobjSon.getClass().getSimpleName().contains("Uri"))
                    {
                        m_onjMP = MediaPlayer.create(context, (Uri) pobjSon);
                    }
                    else
                    {
                        m_onjMP = MediaPlayer.create(context, (Integer) pobjSon);
                    }
                    
    
                    // Volume is on a 0 to 100 scale and is applied to both channels, so 50 gives
                    // 0.5 and 0.5. The default of -1, or 0, keeps the player's own volume.
                    if(pfltVolume > 0f)
                    {
                    	m_onjMP.setVolume(pfltVolume / 100f, pfltVolume / 100f);
                    }
                    
                    m_onjMP.start();

                    // With pbolAttendre true, the calling thread sleeps for the sound's length
                    // while still holding m_onjMP_Lock. For example, a 3000 ms sound blocks it for
                    // 3 s. An interrupt ends the wait early without any notice.
                    if (pbolAttendre)
                    {
                        try 
                        {
                            Thread.sleep(m_onjMP.getDuration());
                        } 
                        catch (InterruptedException e) 
                        {

                        }
                    }
            	}
            	catch(RuntimeException ex)
                {
            		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
                }
            }
            
            return null;

        }
        catch(RuntimeException ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return null;
    }
    
    /**
     * Jouer un son en boucle.
     * @param context
     * @param pintSon Son à jouer
     * @return Le lecteur créé, ou null en cas d'erreur à la création
     */
    public static MediaPlayer Initialise_Son_Avec_Loop(final Context context, final Integer pintSon) 
    {
    	// The caller owns the returned player and must stop and release it. It is not kept in
    	// m_onjMP, so Stop_Son() without an argument does not stop it. If creation fails, null is
    	// returned.
    	MediaPlayer objMP = null;
    	
    	try 
    	{
    		objMP = MediaPlayer.create(context, pintSon);
    		objMP.setLooping(true);
    		objMP.start();	
    	}
    	catch(RuntimeException ex)
        {
    		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    	
    	return objMP;
    }
    
    /**
     * Arrêter le son en cours
     */
    public static void Stop_Son() 
    {
    	try 
    	{
    		// Only stops playback and does not release the player. It stays in m_onjMP and is
    		// released by the next Initialise_Son.
    		if(m_onjMP != null && m_onjMP.isPlaying())
    		{
    			m_onjMP.stop();
    		}
    	}
    	catch (Exception e) 
    	{

    	}
    }   
    
    public static void Stop_Son(final Object pobjPlayer) 
    {
    	try 
    	{
    		// The argument must be a MediaPlayer or null. Any other type throws a
    		// ClassCastException, which is ignored.
    		MediaPlayer objTempP = (MediaPlayer)pobjPlayer; 
    		if(objTempP != null && objTempP.isPlaying())
    		{
    			objTempP.stop();
    		}
    	}
    	catch (Exception e) 
    	{

    	}
    }   
    
    /**
     * This lock is separate from m_lock_Arriver_Message, so an announcement does not wait behind a
     * message box and a message box does not wait behind an announcement.
     */
    private static final Object m_lock_Arriver_Message_Prive = new Object();
    
    public static void Afficher_Annonce_Generale(final String strTitle, final String strMessage, final long lngFermeture_Automatique)
    {
    	try
        {    		
    		final clsRef_Object objReponse = new clsRef_Object();

    		// The lock is held for the whole wait, so concurrent announcements are shown one at a
    		// time.
    		synchronized(m_lock_Arriver_Message_Prive)
            {
	        	try
	        	{
	        		AlertDialog.Builder objDialog_Temp = new AlertDialog.Builder(objGlobal.objMain);
	        		final AlertDialog.Builder objDialog = objDialog_Temp;	

	        		objDialog_Temp.setTitle(strTitle);
	        		objDialog_Temp.setMessage(strMessage);

	        		objDialog_Temp.setCancelable(false);
	        		// The answer must be set here, or the calling thread's loop below never ends.
	        		// The announcement sound is stopped at the same moment.
	        		objDialog_Temp.setNeutralButton("OK", new DialogInterface.OnClickListener()
	        		{
	        			@Override
	        			public void onClick(DialogInterface dialog, int which)
	        			{
	        				objReponse.setReponse(true);

	        				//Son TA
	        				clsUtils.Stop_Son();
	        			}
	        		});

	        		objGlobal.objMain.runOnUiThread(new Runnable() 
	        		{
	        			@Override
	        			public void run() 
	        			{		                   
	        				//Son TA
	        				clsUtils.Initialise_Son(objGlobal.objMain,R.raw.reception_annonce_generale, false);

	        				//Affichage de l'annonce
	        				final AlertDialog alertDialog = objDialog.show();	

	        				// message
	        				TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
	        				if(messageText != null)
	        				{
	        					messageText.setTextSize(messageText.getTextSize() * 1.5f);
	        					messageText.setGravity(Gravity.CENTER);
	        				}


	        				TextView editTitre = (TextView)alertDialog.findViewById(android.R.id.title);
	        				if(editTitre != null)
	        				{
	        					editTitre.setTextSize(editTitre.getTextSize() * 1.5f);
	        				}

	        				Display display = ((WindowManager)objGlobal.objMain.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	        				int width = display.getWidth();

	        				// Integer math multiplies first, so an 800 px wide display gives a 600
	        				// px dialog.
	        				alertDialog.getWindow().setLayout((width * 6 / 8), WindowManager.LayoutParams.WRAP_CONTENT);

	        				// lngFermeture_Automatique counts seconds. Zero or less means the
	        				// announcement stays until OK is pressed.
	        				if(lngFermeture_Automatique > 0)
	        				{
	        					//Appliquer un Thread qui va compter les secondes à l'affichage
	        					Thread objThread = new Thread(new Thread()
	        					{
	        						@Override
	        						public void run()
	        						{
	        							try
	        							{
	        								long lngTemp = lngFermeture_Automatique;
	        								// With 5, the button shows OK (5) down to OK (1), one
	        								// per second, and the dialog closes after the last
	        								// one-second sleep, about 5 s in all.
	        								while(lngTemp > 0)
	        								{
	        									final long secondes = lngTemp;

	        									objGlobal.objMain.runOnUiThread(new Runnable()
	        									{
	        										@Override
	        										public void run() 
	        										{
	        											// appliquer la valeur sur le bouton.
	        											try
	        											{
	        												alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText("OK (" + secondes + ")");
	        											}
	        											catch(Exception ex)
	        											{
	        												clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	        											}
	        										}
	        									});

	        									clsUtils.Sleep(1000);//Attendre 1 seconde

	        									// Décremente la valeur à chaque itérations
	        									lngTemp -= 1;
	        								}

	        								// The answer is set even if the user already pressed
	        								// OK. The waiting thread only looks for a non-null
	        								// value.
	        								objReponse.setReponse(true);

	        								//Son TA
	        								clsUtils.Stop_Son();

	        								// Fermer l'affichage si le thread se termine.
	        								alertDialog.dismiss();
	        							}
	        							catch(Exception ex)
	        							{
	        								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	        							}
	        						}
	        					});
	        					//Thread affecter
	        					objThread.setName("Timer_Fermeture_Autoamtique_Annonce_General");
	        					objThread.start();
	        				}
	        			}
	        		});

	        		// The calling thread blocks until OK is pressed or the countdown ends, polling
	        		// every 250 ms. It must not be the UI thread, which has to run the Runnable
	        		// posted above.
	        		while(objReponse.getReponse() == null)
	        		{
	        			clsUtils.Sleep(250);
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
	        	}
            } 
        }
        catch(Exception e)
        {
        	Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }  
    }

	/**
	 * Forwards with false and 0 for the two remaining arguments of the longer overload.
	 */
	public static void Afficher_Message(Long lngId, String strTitre, String strMessage, String strSourceNom, clsEnum.eType_Message_Recu eTypeMessage, Boolean bolRecu_Par_Automate, int intPriorite,
			Long lngFermeture_Auto)
	{
		Afficher_Message(lngId, strTitre, strMessage, strSourceNom, eTypeMessage, bolRecu_Par_Automate, intPriorite, lngFermeture_Auto, false, 0);
	}

}

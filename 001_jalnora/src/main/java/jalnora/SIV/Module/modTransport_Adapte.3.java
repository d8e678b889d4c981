package jalnora.SIV.Module;
import jalnora.SIV.Class.clsMessage_En_Attente;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;

public class modTransport_Adapte {

    /**
     * These are the route and sequence fields of the sequence currently open, compared with
     * strParam.
     */
    public static HashMap<?, ?> m_hmSequence;

    /**
     * 0 means no sequence is open.
     */
    public static long m_lngSequence_ID = 0L;
	
	//Contient l'objet pointant vers l'activité en cours
	public static clsActivite_En_Cours objActivite_En_Cours = null;
    
    public static void Arriver_Message_TA(final byte pbyteNumero_Commande, final HashMap<?, ?> hmPacket)
    {
    	clsUtils.ionClose ofrmMessage_Routeur_Close = null;

    	Boolean oEst_MessageBox_Plein_ecran = false;

    	Boolean oCommande_Confirmation_Necessaire = false;
    	
    	try
    	{
    		String strComment = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");
    		 
            // Event_ID and Item_ID are read as Integer and widened to long, so only values in int
            // range arrive here.
            long lngEvent_ID = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Event_ID, Integer.valueOf(0)).intValue();
            final long lngItem_ID = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Item_ID, Integer.valueOf(0)).intValue();
    		// 20 asks for a command confirmation, 2 is a standard message, and 3 and 4 are trip
    		// submissions; any other number turns red only when Niveau_Importance is not 0.
    		final int intNumero = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID, Integer.valueOf(0));
    		
    		final String strParam = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Param, "");
    		
    		String strTitre = strParam;
    		clsEnum.eType_Couleur_MessageBox eCouleur = clsEnum.eType_Couleur_MessageBox.Bleu;
    		
    		int intNiveau_Importance = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Niveau_Importance, Integer.valueOf(0));
    		  		  	
    		//Confirmation de commande
            if (intNumero == 20)
            {   	
            	// This keeps the closing Ferme_Dialog_Choix call at the end from running; the
            	// answer callback below decides instead.
            	oCommande_Confirmation_Necessaire = true;
            	
            	//Message d'avis
            	clsUtils.ionClose oReponse_Close = new clsUtils.ionClose()
            	{
            		@Override
            		public void onClose(Integer pintReponse) 
            		{
            			if (pintReponse == 1)
            				objGlobal.g_objCommunication_Serveur.Recupere_Tournee_Fournisseur(strParam, true);
            			else
            				modTransport_Adapte.Ferme_Dialog_Choix();
            		}
            	};
    			clsUtils.Msgbox(strComment, clsEnum.eType_Couleur_MessageBox.Orange, true, null, oReponse_Close);
    			// The confirmation goes to the server right away, whatever the driver answers
    			// later.
    			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            }
            else
            {	
            	//Si le commentaire contient une directive, le titre et le texte sont séparés par ":\r\n"
            	if(strComment.contains("Directive pour la tourn\u00e9e") && strComment.contains(":\r\n"))
            	{
            		// The title is the text before the first ":\r\n" and the body is the text up
            		// to the next one; anything after a second separator is dropped.
            		String[] strSections = strComment.split(":\r\n");
            		strTitre = strSections[0];
            		strComment = strSections[1];
            	}
            	
            	if (intNumero == 2) //Message standard
            	{
            		eCouleur = clsEnum.eType_Couleur_MessageBox.Jaune;
            	}
            	else if (intNumero != 3 && intNumero != 4)
            	{
            		//Message important
            		if (intNiveau_Importance != 0)
            			eCouleur = clsEnum.eType_Couleur_MessageBox.Rouge;
            	}
            	else //Soumission de deplacement
            	{
	            	eCouleur = clsEnum.eType_Couleur_MessageBox.Orange;

	            	oEst_MessageBox_Plein_ecran = true;

            		ofrmMessage_Routeur_Close = new clsUtils.ionClose()
	            	{
	            		@Override
	            		public void onClose(Integer pintReponse) 
	            		{
	            			try
	                		{
	                			//Si le chauffeur dit oui, ou s'il s'agit d'un simple avis
	            				if (pintReponse == 1 || intNumero == 4) 
	                			{
	            	    			//On interroge le serveur si le message concerne la sequence en cours
	    	    					if(m_lngSequence_ID != 0L && strParam.contains(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "") + clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Sequence, "")))
	    	    						objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(m_lngSequence_ID, true);
	    	    					else
	    	    					{
    	    	    					//Sinon on rafraichit la liste des sequences de la journee si elle est affichee
    	    	    					if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)
    	    	    					{
    	    			    				// The current sequence is cleared before the day list
    	    			    				// is reloaded.
    	    			    				m_lngSequence_ID = 0L;
    	    			    				objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequences_Journee(true);
    	    	    					}
	    	    					}
	                			}
	            				
	            				//Si la directive n'est pas acceptee
            					if(pintReponse != 1)
            					{
	            					//On avise le serveur et on enleve le client de la sequence
            						objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(0L, lngItem_ID, "Chauffeur signale qu\u2019il refuse l\u2019ajout du client dans la tourn\u00e9e.", "REFUS_AJOUT");
            						clsUtils.Msgbox("L\u2019ajout du d\u00e9placement sera retir\u00e9 de la tourn\u00e9e sous peu.", clsEnum.eType_Couleur_MessageBox.Bleu, false, null, null);
            					}
	                		}
	                		catch (Exception err) { } 
	            		}
	            	};
	            	
	            	//Charge le son, mais ne demarre pas le son
	            	clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true);
            	}
            	
            	// With the envelope system, every type except 3 is queued instead of shown. For
            	// type 4, the response handler built above is not passed on here.
            	if (objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA && intNumero != 3)
            	{
            		// A repeated Event_ID is not queued twice, but the confirmation and sound
            		// below still run again.
            		if (objGlobal.m_lstMessage_En_Attente.contains(Long.valueOf(lngEvent_ID)) == false)
            		{
	            		clsMessage_En_Attente objMessage_En_Attente = new clsMessage_En_Attente();
	            		
	            		objMessage_En_Attente.Event_ID = lngEvent_ID;
	            		objMessage_En_Attente.byteNumero_Commande = pbyteNumero_Commande;
	            		objMessage_En_Attente.Type_Message = clsEnum.eType_Message_En_Attente.Message_TA;
	            		objMessage_En_Attente.Titre = strTitre;
	            		objMessage_En_Attente.Comment = strComment;
	            		objMessage_En_Attente.Couleur = eCouleur;
	            		objMessage_En_Attente.Niveau_Importance = intNiveau_Importance;
	
	            		objGlobal.m_lstMessage_En_Attente.addItem(objMessage_En_Attente);
            		}
            		
            		//Un message sans importance est confirme tout de suite
            		if (intNiveau_Importance == 0)
            		{
            			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            			clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true); //Charge le son, mais ne demarre pas le son
            		}
            		else
            			clsUtils.Initialise_Son_TA(objGlobal.objMain, true, false, true); //Charge le son et demarre le son si la sonnerie est ON
            		
            		modPrincipal.Verifie_Et_Demarre_Verification_Message_En_Attente();
            	}
            	else 
            	{
            		clsUtils.ionClose oClose;

            		//Un message sans importance est confirme tout de suite, sinon a la fermeture du message
            		if (intNiveau_Importance == 0)
            		{
            			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            			// This is null except for types 3 and 4, which keep their response
            			// handler.
            			oClose = ofrmMessage_Routeur_Close;
            		}
            		else if (ofrmMessage_Routeur_Close == null)
            		{
            			// Important messages without a response handler are confirmed only when
            			// the message is closed.
            			oClose = new clsUtils.ionClose()
    	            	{
    	            		@Override
    	            		public void onClose(Integer pintReponse) 
    	            		{
    	            			try
                        		{
    	            				objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
                        		}
                        		catch (Exception err) { } 
    	            		}
    	            	};
            		}
            		else
            			oClose = ofrmMessage_Routeur_Close;
            	
              	// Only types 3 and 4 show full screen; the next flag is always the inverse of
              	// that.
              	clsUtils.MessageBox_Plein_Ecran(strTitre, strComment, "", eCouleur, null, oEst_MessageBox_Plein_ecran, (oEst_MessageBox_Plein_ecran ? false : true), 0, oClose);
                clsUtils.Initialise_Son_TA_Message(objGlobal.objMain, false, false, false);
            	}
            }
    	
            //Fermer le dialog en attente, sauf si une confirmation de commande est demandee
    		if (oCommande_Confirmation_Necessaire == false)
    			Ferme_Dialog_Choix();
        }

        catch (Exception err)
        {
            // Any failure, including a bad packet, is logged, and no message is shown or
            // confirmed.
            clsUtils.Log_Erreur(err.toString(), clsUtils.print_StackTrace(err.getStackTrace()));
        }
    }
    
    /**
     * The background change is posted to the UI thread because it touches a view.
     */
    public static void Arriver_Message_OK_Cancelle_Porte() 
    {
    	//Mettre le bouton en vert
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{					
					// If objActivite_En_Cours is null or has no such button, the exception is
					// swallowed and the colour stays unchanged.
					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_verte);
				 } 
				catch (Exception err) { }
			}
		});
    }
    
    public static void Arriver_Message_Timeout_Cancelle_Porte() 
    {
    	//Mettre le bouton en Rouge
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{					
					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_rouge);
				 } 
				catch (Exception err) { }
			}
		});
    }
}

/*
 * Reacts to server connection changes and to broadcast intents from the I/O, printer, RFID and
 * Compteur services, updating shared state in objGlobal and the screen through modPrincipal. A
 * lost connection turns the LED yellow and starts a single watcher thread; if the server link is
 * still down a minute later, it escalates to the red, disconnected state. Most nested
 * BroadcastReceivers read the "Value" extra and pass it to a status display or a log, and the
 * restart receivers call a service's Restart_Service. GPIO_Event_Compteur drives the dome status
 * (Ferme, Allume, Ferme_Manuellement) and records when, and on which call, the Compteur was
 * opened, so that a later change can close that call after 15 seconds. The statistics receiver
 * builds a summary message, shows it on a background thread and sends the parsed totals to the
 * server.
 */
package jalnora.SIV.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.R;
import jalnora.SIV.Service.SIV_CDGService;
import jalnora.SIV.Service.SIV_CentrodyneService;
import jalnora.SIV.Service.SIV_FBIO2Service;
import jalnora.SIV.Service.SIV_FBIO3Service;
import jalnora.SIV.Service.SIV_FBIOService;
import jalnora.SIV.Service.SIV_GBXService;
import jalnora.SIV.Service.SIV_TDIOService;
import jalnora.SIV.objGlobal;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.osmand.plus.OsmandApplication;

public class clsEvent {
	
	/**
	 * Holds the inverse of the last Compteur input: true after a false event and false after a
	 * true event. Only GPIO_Event_Compteur writes it in this file.
	 */
	public static Boolean 	m_bolDome_Allume = false;
	
    public static void Connexion_Etablie()
    {
    	// Only turns the LED green. It leaves objThread_Led_Jaune alone, so a watcher already
    	// waiting still re-checks Est_Connecte when its minute ends.
    	modPrincipal.Change_Couleur_Led(clsEnum.eCouleur_Led.Vert);
    }
    
    /**
     * Non-null while a disconnection watcher is running. Connexion_Perdu sets it, and the watcher
     * clears it as its last step.
     */
    public static Thread objThread_Led_Jaune = null;
    
    public static void Connexion_Perdu()
    {
    	modPrincipal.Change_Couleur_Led(clsEnum.eCouleur_Led.Jaune);
    	
    	// Losses repeated within the waiting minute only recolor the LED, because the single
    	// running watcher covers them.
    	if (objThread_Led_Jaune == null)
        {
    		// Thread_Avertir_Deconnecter is itself a Thread but is used here only as the Runnable
    		// of a new named Thread, so its run executes on that outer thread.
    		objThread_Led_Jaune = new Thread(new Thread_Avertir_Deconnecter());
    		objThread_Led_Jaune.setName("Avertir_Deconnecter_MessageBox");
    		objThread_Led_Jaune.start();
        }
	}
    
    public static void Connexion_Deconnecte() 
    {
    	modPrincipal.Change_Couleur_Led(clsEnum.eCouleur_Led.Rouge);
    	
    	// Reset_Statut is posted to the main activity's UI thread because this method is also
    	// called from the watcher thread. It is skipped when there is no main activity, but the
    	// LED change and sounds still happen.
    	if (objGlobal.objMain != null)
        {
    		objGlobal.objMain.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
						modInformation_Accrochage.Reset_Statut();
				}
			});
        }
    	
    	clsUtils.Initialise_Son(objGlobal.objMain,R.raw.snd_remove,true);
    	clsUtils.Initialise_Son(objGlobal.objMain,R.raw.snd_remove,true);

	}
    
    /**
     * Waits one minute, then enters the disconnected state only if
     * g_objCommunication_Serveur.Est_Connecte is still false. If the link came back in the
     * meantime, the LED keeps the color Connexion_Etablie gave it.
     */
    private static class Thread_Avertir_Deconnecter extends Thread
    {
      @Override
      public void run() 
      {
    	  
    	try {
    		// An interruption ends the wait early and falls through to the connection check.
    		clsUtils.Sleep(60000); //1 minute avant de message de déconnexion
		} catch (InterruptedException ex) {}
    	
    	//Si la radio est encore déconnecté
		if (!objGlobal.g_objCommunication_Serveur.Est_Connecte)
        {
			Connexion_Deconnecte();
        }
  	 
		// Cleared only after the check. Until then, a new Connexion_Perdu cannot start a second
		// watcher.
		objThread_Led_Jaune = null;
	  }
    }
    
    /**
     * Intents without extras are ignored. A missing "Value" key arrives as false, the default of
     * Bundle.getBoolean.
     */
    public static class clsGPIO_Event_Bouton_Panic extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			clsEvent.GPIO_Event_Bouton_Panic(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    /**
     * The global flag is written before the options object. If setBouton_Panic throws a
     * RuntimeException, the exception is swallowed and bolPanique_Appuye keeps the new value.
     */
    public static void GPIO_Event_Bouton_Panic(boolean bolValue)
	{
    	try
    	{
    		//Mets a jour les variables globales
    		objGlobal.bolPanique_Appuye = bolValue;
    		
    		objGlobal.objOptions_Bouton_Panique.setBouton_Panic(bolValue);
    		
    	}catch(RuntimeException ex)
    	{
    	}
    }
    
    public static class clsGPIO_Event_Compteur extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			clsEvent.GPIO_Event_Compteur(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    /**
     * Updates bolCompteur_Allume and m_bolDome_Allume, runs the dome status transitions unless the
     * dome is Ferme_Manuellement, then recolors the dome. Any RuntimeException ends the method
     * silently, which also skips Change_Couleur_Dome.
     */
    public static void GPIO_Event_Compteur(boolean bolValue)
   	{
       	try
       	{
       		//Mets a jour les variables globales
       		objGlobal.bolCompteur_Allume = bolValue;
       		
       		// A false input sets m_bolDome_Allume to true, and a true input sets it to false. The
       		// inner checks only avoid rewriting a value that is already set.
       		if (!bolValue)		//Compteur en Circuit
       		{
       			//Si Peut prendre une course est allumé
       			if (!m_bolDome_Allume)
       			{
       				m_bolDome_Allume = true;
       			}
       		}
       		else							//Compteur Hors-Circuit
       		{
       			
       			//Si Peut prendre une course est éteint
       			if (m_bolDome_Allume)
       			{
       				m_bolDome_Allume = false;
       			}
       			 
       			
       		}
       		
       		// While the dome is Ferme_Manuellement, an event only updates the flags and the dome
       		// color. There is no status change, no call closing and no notification.
       		if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme_Manuellement)
       		{
       			if (!bolValue)		//Compteur en Circuit
       			{
       				// The call-closing logic runs only when leaving Ferme. A repeated false event
       				// while already Allume skips it, so a call is not closed twice.
       				if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme)
	          	    {
       					
       					//De bleu à jaune
       					if (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() 
       							== R.drawable.dome_bleu)
       					{
       						// The image changes only if it currently shows dome_bleu. Any other
       						// dome image is left for Change_Couleur_Dome at the end.
       						clsUtils.Change_Background_Delegate((ImageView) objGlobal.objMain.findViewById(R.id.imgdome),R.drawable.dome_jaune);
       					}
       					
       					//Si c'est pas Désactivé l'option pour fermer l'appel avec la fermeture du compteur
       					if (!objGlobal.objConfig.Desactive_Ferme_Appel_Avec_Fermeture_Compteur)
	          	        {  
	          	    		// This inner catch keeps a failure while closing the call from
	          	    		// blocking the switch to Allume below.
	          	    		try
	          	    		{
	          	    			
	          	    			//Si c'est l'option forcer la fermeture de l'appel avec la fermeture du compteur
	          	    			if (objGlobal.objConfig.Force_Ferme_Appel_Avec_Fermeture_Compteur)
		          	    		{
	          	    				//Ferme l'appel seulement si le compteur est ouvert depuis au moins 15 secondes
	          	    				long lngDiff = new Date().getTime() - objGlobal.dtCompteur_Ouvert.getTime();
	          	    				// toSeconds truncates. For example, 14999 ms since
	          	    				// dtCompteur_Ouvert gives 14 and the call stays open, while
	          	    				// 15000 ms gives 15 and the forced close runs.
	          	    				long lngTotal_Seconds = TimeUnit.MILLISECONDS.toSeconds(lngDiff);
	          	    				
	          	    				if (lngTotal_Seconds >= 15)
	          	    				{
	          	    					//Execute la fermeture de l'appel
					          			objGlobal.objAppel.Ferme_Appel_Force();
					          			
					          			//On informe le télécharegeur du changement
					          			objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
	          	    				}
	          	    				
		          	    		}
			  	    			else
			  	    			{
			  	    				// Without the force option, the call is closed only if it is
			  	    				// still the call that was current when the Compteur opened, so
			  	    				// a call started later stays open. This path uses
			  	    				// Ferme_Appel_Si_Possible(false) instead of the forced close.
			  	    				if (objGlobal.lngAppel_ID_Lorsque_Compteur_Ouvert == objGlobal.lngAppel_ID_En_Cours)
				  	    			{
				  	    				//15 secondes
		          	    				long lngDiff = new Date().getTime() - objGlobal.dtCompteur_Ouvert.getTime();
		          	    				long lngTotal_Seconds = TimeUnit.MILLISECONDS.toSeconds(lngDiff);
		          	    				
		          	    				if (lngTotal_Seconds >= 15)
		          	    				{
				          	    			//Execute la fermeture de l'appel
				          		        	objGlobal.objAppel.Ferme_Appel_Si_Possible(false);
				          		        	
				          		        	//On informe le télécharegeur du changement
				          		        	objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
		          	    				}
				  	    			}
		  	    				}
	          	    		}
	          	    		catch(RuntimeException ex)
	          	    		{
	          	    			
	          	    		}
	          	         }
	          	    		else
	          	    		{
	          	    		
		          	    		//Arrete le Compteur Virtuel des Appels 
			                	if (objGlobal.objMain.objCompteur_Virtuel_Appel != null)
			                	{
			                		// When closing with the Compteur is disabled, only the virtual
			                		// counter of the call saved at opening is ended, with no
			                		// 15-second condition.
			                		objGlobal.objMain.objCompteur_Virtuel_Appel.Termine_Compteur(objGlobal.lngAppel_ID_Lorsque_Compteur_Ouvert);
			                	}
	          	    		}
	          	    }
       				// Entering Allume notifies the server once. Repeated false events while
       				// already Allume send nothing.
       				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Allume)
	      		    {
                  	 	 objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Allume;
                  	 	 //On informe le téléchargeur du changement
                  	 	 objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
	      			}
       				
       			}
       			else							//Compteur Hors-Circuit
       			{
       				// This runs only when entering Ferme, so a repeated true event does not reset
       				// the saved time and call ID that the 15-second and same-call checks depend
       				// on.
       				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme)
	      		    {
       					
       					objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Ferme;

                  	 	//Sauvegarde la date du compteur ouvert
                  	 	objGlobal.dtCompteur_Ouvert = new Date();
                  	 	// Saved with the timestamp so that the comparison on the next false event
                  	 	// refers to the call that was current at this moment.
                  	 	objGlobal.lngAppel_ID_Lorsque_Compteur_Ouvert = objGlobal.lngAppel_ID_En_Cours;
                  	 	
                  	 	//On informe le serveur de la confirmation du client à bord
                  	 	objGlobal.objAppel.Set_Client_A_Bord();
                  	 	
                  	 	//On informe le téléchargeur du changement
                  	 	objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
                  	}
       			}
       		}
       		
       		//Change la couleur du dôme
       		modPrincipal.Change_Couleur_Dome(false);
       	}catch(RuntimeException ex)
       	{
       	}
   	}
    
    
    /**
     * Like the other status receivers, this one passes only the "Value" boolean and ignores
     * intents without extras.
     */
    public static class clsGPIO_Event_Statut_IOIO extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			modPrincipal.Change_Statut_IOIO(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_Statut_FBIO extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			modPrincipal.Change_Statut_FBIO(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    
    /**
     * Restart receivers ignore the intent's extras. They log the event, then restart the matching
     * service.
     */
    public static class clsGPIO_Event_Restart_FBIO extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart FBIO");
    		
    		SIV_FBIOService.Restart_Service();
    		
         }
    }
    
    public static class clsGPIO_Event_Statut_FBIO2 extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			// Boxed as Boolean so that toString can be used in the log line.
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			modPrincipal.Change_Statut_FBIO2(bolStatut);
    			
    			clsUtils.Log_Evenement("Test FBIO2: Recu Event Status : " + bolStatut.toString());
    		}
    		
         }
    }
    
    
    public static class clsGPIO_Event_Restart_FBIO2 extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart FBIO2");
    			
    		
    		SIV_FBIO2Service.Restart_Service();
    		
         }
    }
    
    public static class clsGPIO_Event_Statut_FBIO3 extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			modPrincipal.Change_Statut_FBIO3(bolStatut);
    			
    			clsUtils.Log_Evenement("Test FBIO3: Recu Event Status : " + bolStatut.toString());
    		}
    		
         }
    }
    
    
    public static class clsGPIO_Event_Restart_FBIO3 extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart FBIO3");
    			
    		
    		SIV_FBIO3Service.Restart_Service();
    		
         }
    }
    
    //GBX
    public static class clsGPIO_Event_Statut_GBX extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			modPrincipal.Change_Statut_GBX(bolStatut);
    			
    			clsUtils.Log_Evenement("Test GBX: Recu Event Status : " + bolStatut.toString());
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_Restart_GBX extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart GBX");
    			
    		
    		SIV_GBXService.Restart_Service();
    		
         }
    }
    
    //CDG
    public static class clsGPIO_Event_Statut_CDG extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			// CDG, Centrodyne and TDIO share Change_Statut_IO and differ only by the icon
    			// resource passed.
    			modPrincipal.Change_Statut_IO(bolStatut, R.drawable.icone_io_cdg);
    			
    			clsUtils.Log_Evenement("Test CDG: Recu Event Status : " + bolStatut.toString());
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_Restart_CDG extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart CDG");
    			
    		
    		SIV_CDGService.Restart_Service();
    		
         }
    }
    
    //Centrodyne
    public static class clsGPIO_Event_Statut_Centrodyne extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			modPrincipal.Change_Statut_IO(bolStatut, R.drawable.icone_io_orange);
    			
    			// If "Value_Text" is absent, string concatenation writes "null" in the log line.
    			clsUtils.Log_Evenement("Test Centrodyne: Recu Event Status : " + bolStatut.toString() + " " + extras.getString("Value_Text"));
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_LogEvenement extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			clsUtils.Log_Evenement(extras.getString("Value"));
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_LogErreur extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			// Logs the received text as an error with an empty second argument.
    			clsUtils.Log_Erreur(extras.getString("Value"), "");
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_Restart_Centrodyne extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart Centrodyne");
    			
    		
    		SIV_CentrodyneService.Restart_Service();
    		
         }
    }
    
    //TDIO
    public static class clsGPIO_Event_Statut_TDIO extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			Boolean bolStatut = extras.getBoolean("Value");
    			
    			modPrincipal.Change_Statut_IO(bolStatut, R.drawable.icone_io_tdio);
    			
    			clsUtils.Log_Evenement("Test TDIO: Recu Event Status : " + bolStatut.toString());
    		}
    		
         }
    }
    
    public static class clsGPIO_Event_Restart_TDIO extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		clsUtils.Log_Evenement("Restart TDIO");
    			
    		
    		SIV_TDIOService.Restart_Service();
    		
         }
    }
    
    /**
     * Passes the printer's "Value" boolean to the status display. Intents without extras change
     * nothing.
     */
    public static class clsPrinter_Event_Statut extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			modPrincipal.Change_Statut_Printer(extras.getBoolean("Value"));
    		}
    		
         }
    }
        
    /**
     * Stores nothing when Desactive_Envoi_Statut_GPIO is set.
     */
    public static class clsGPIO_Event_onStart extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) 
    	 {
    		if(!objGlobal.objConfig.Desactive_Envoi_Statut_GPIO)
    		{
    			//Retourne le statut d'initialisation
	    	    Bundle extras = intent.getExtras();
	    	    
	    	    
	    		if (extras != null) 
	    		{
	    	    	// With extras, the "Value" string is stored as received, which is null if the
	    	    	// key is absent.
	    	    	objGlobal.strStatut_GPIO = extras.getString("Value");
	    	    }
	    		else
	    		{
	    			try
	    			{
	    				// Without extras, the status is taken from objIO. "Non détecté" is stored
	    				// when objIO is null or Get_Statut throws.
	    				if (objGlobal.objIO != null)
	    				{
	    					objGlobal.strStatut_GPIO = objGlobal.objIO.Get_Statut();
	    				}
	    				else
	    				{
	    					objGlobal.strStatut_GPIO = "Non détecté";
	    				}
	    			}
	    			catch(Exception ex)
	    			{
	    				objGlobal.strStatut_GPIO = "Non détecté";
	    			}
	    		}
    		}
    	    
         }
    }
    
    public static class clsRFID_Event_Statut extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			modPrincipal.Change_Statut_Lecteur_RFID(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    /**
     * Passes the Compteur service's "Value" boolean to the meter status display.
     */
    public static class clsMeter_Event_Statut extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			modPrincipal.Change_Statut_Meter(extras.getBoolean("Value"));
    		}
    		
         }
    }
    
    
    /**
     * Builds a summary of the Compteur totals for a dialog and sends the same totals to the
     * server. Each total is parsed from a string extra and stays 0 when it is missing or not
     * numeric.
     */
    public static class clsMeter_Event_Statistics extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) 
    	{
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			
    			final Boolean bln_Avertir_Log_Erreur = extras.getBoolean("Value");
    			final int intType_Retour = extras.getInt("TypeRetour");
    			
    			// Stays 1 when "Type_Distance" is missing or not an integer.
    			int intType_Distance = 1;
    			
    			try 
    			{
    				intType_Distance = Integer.parseInt(extras.getString("Type_Distance"));
				} catch (Exception e) 
    			{
				}
    			
    			final String strTitre;
    			
    			// TypeRetour 1 gives the welcome title. Any other value, including a missing key
    			// that reads as 0, gives the farewell title.
    			if (intType_Retour == 1)
    			{
    				strTitre = "Bienvenue" + " - " + objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom;
    			}
    			else
    			{
    				strTitre = "Aurevoir" + " - " + objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom;
    			}
    			
    			double dblTotal_Fare = 0;
				// Fare, extra and tax strings are divided by 100; for example, "1250" becomes 12.5
				// before objFormatter formats it.
				try{dblTotal_Fare = Double.parseDouble(extras.getString("Total_Fare"))/100;}catch(Exception ex){}
				
				double dblTotal_Extra = 0;
				try{dblTotal_Extra = Double.parseDouble(extras.getString("Total_Extra"))/100;}catch(Exception ex){}
				
				double dblTotal_Tax = 0;
				try{dblTotal_Tax = Double.parseDouble(extras.getString("Total_Tax"))/100;}catch(Exception ex){}
				
				double dblTotal_Distance = 0;
				// Both distances are divided by 10; for example, "57" becomes 5.7 and is shown
				// with the " M" suffix.
				try{dblTotal_Distance = Double.parseDouble(extras.getString("Total_Distance"))/10;}catch(Exception ex){}
				
				double dblTotal_Paid_Distance = 0;
				try{dblTotal_Paid_Distance = Double.parseDouble(extras.getString("Total_Paid_Distance"))/10;}catch(Exception ex){}
				
				int intTotal_Trip = 0;
				try{intTotal_Trip = Integer.parseInt(extras.getString("Total_Total_Trip"));}catch(Exception ex){}
				
				String strCorps = "";
				
				
				// A line is added only for a non-empty string. An empty string omits the line
				// while its parsed value stays 0 for the server.
				if (!extras.getString("Total_Fare").isEmpty())
				{
					strCorps = strCorps + " Total du Compteur: " + objGlobal.objFormatter.format(dblTotal_Fare)  + "\r\n";
				}
				
				if (!extras.getString("Total_Extra").isEmpty())
				{
					strCorps = strCorps + " Total des Extras: " + objGlobal.objFormatter.format(dblTotal_Extra)  + "\r\n";
				}
				
				if (!extras.getString("Total_Tax").isEmpty())
				{
					strCorps = strCorps + " Total des Taxes: " + objGlobal.objFormatter.format(dblTotal_Tax)  + "\r\n";
				}
				
				if (!extras.getString("Total_Distance").isEmpty())
				{
					strCorps = strCorps + " Distance total: " + dblTotal_Distance  + " M" + "\r\n";
				}
				
				if (!extras.getString("Total_Paid_Distance").isEmpty())
				{
					strCorps = strCorps + " Distance payant total: " + dblTotal_Paid_Distance  + " M" + "\r\n";
				}
				
				if (!extras.getString("Total_Total_Trip").isEmpty())
				{
					strCorps = strCorps + " Total de Course: " + intTotal_Trip + "\r\n";
				}
				
				
				if (!strCorps.isEmpty())
				{
					// The leading line break is added only when at least one line was built, so an
					// empty summary stays empty.
					strCorps = "\r\n" + strCorps;
				}
				
				final String strTitre_Final = strTitre;
				final String strMessage_Final = strCorps;
				
				// The progress dialog is dismissed and the message shown on a separate thread, and
				// the receiver goes on to send the statistics without waiting for it. For
				// TypeRetour 2, the application is closed after the message call returns.
				new Thread(new Runnable() {
		            @Override
		            public void run() 
		            {
		            	try
		            	{
		            		if (modMenu_Demarrer.progressDlg_Statistique_Compteur != null)
		            		{
		            			modMenu_Demarrer.progressDlg_Statistique_Compteur.dismiss();
		            		}
		            		
		            		clsUtils.Msgbox_Statistique_Compteur(strTitre_Final, strMessage_Final, null, clsEnum.eType_Couleur_MessageBox.Gris, false);
		            		
		            		if(intType_Retour == 2)
		            		{
		            			((OsmandApplication) objGlobal.objMain.getApplication()).closeApplicationAnyway(objGlobal.objMain);
		            		}
		            	}
		            	catch(Exception ex){}
		            }
		          }).start();
    			
    			//Envoi les stats sur le serveur
    			objGlobal.g_objCommunication_Serveur.Envoi_Meter_Statistics(intType_Retour, intType_Distance, dblTotal_Fare, dblTotal_Extra, dblTotal_Tax, dblTotal_Distance, dblTotal_Paid_Distance, intTotal_Trip);
    		}
    		
         }
    }
    
    
    /**
     * A null card number only re-arms the reader. Otherwise the number goes to the TCA detail
     * screen or the reader is re-armed, and then, separately, the number is offered to
     * objCarte_Acces.
     */
    public static class clsRFID_Event_Numero_Carte_Recupere extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    	    Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			String strNumero_Carte;
    	    	
		    	strNumero_Carte = extras.getString("Numero_Carte");
		    	
		    	if (strNumero_Carte != null)
		    	{
		    		clsUtils.Log_Evenement("RFID réception numéro carte: " + strNumero_Carte);
		    		
		    		
		    		//Puis c'est scanné dans le TCA détail
		    		if (objGlobal.objMain != null && objGlobal.objMain.getContentView().getId() == R.layout.tca_detail)
		    		{
		    			objGlobal.objTCA.Ouvre_Carte_Regim(strNumero_Carte);
		    			
		    		}else //Sinon si pas lui donné la chance de la voir une fois
		    		{
		    			try
    					{
		    			    //On indique au service qu'on peut lire la prochaine carte
		    			    if (objGlobal.objLecteur_RFID != null)
		    			    { 
		    			    	
		    			    	// On any other screen, the reader is re-armed right away so it can
		    			    	// read the next card.
		    			    	objGlobal.objLecteur_RFID.Peut_Lire_Carte();
		    			    
		    			    }
		    			    
		    			      
    					}catch(RemoteException ex)
    			    	{
    					
    			    	}
		    		}
		    		
		    		if(objGlobal.objMain !=null)
		    		{
			    		if(objGlobal.objCarte_Acces !=null)
			    		{
			    			// If Carte_Scanne returns false, the reader is re-armed, even if the
			    			// previous branch already did so. If it returns true, the reader is
			    			// left as is here.
			    			if(!objGlobal.objCarte_Acces.Carte_Scanne(strNumero_Carte))
			    			{
			    				try
	    					    {
	    			    		    //On indique au service qu'on peut lire la prochaine carte
	    			    		    if (objGlobal.objLecteur_RFID != null)
	    			    		    {
	    			    		    	objGlobal.objLecteur_RFID.Peut_Lire_Carte();
	    			    		    
	    			    		    } 	
	    					    }catch(RemoteException ex2)
	    			    	    {
	    					
	    			    	    }
			    		        
			    			}
			    		}
		    		}
		    		
		    		
		    	}
		    	else //Cas bizzare, on reset le RFID
		    	{
		    		try
				    {
			    		//On indique au service qu'on peut lire la prochaine carte
			    		if (objGlobal.objLecteur_RFID != null)
			    		{ 
			    		     
			    			// Even when no card number arrives, the reader is re-armed so that
			    			// reading can continue.
			    			objGlobal.objLecteur_RFID.Peut_Lire_Carte();
			    			
			    		} 	
				    }catch(RemoteException ex2)
			    	{
					
			    	}
		    	}
    		}
    		
         }
    }
    
    /**
     * Writes the received text to the event log with a "Log: " prefix.
     */
    public static class clsEvent_Log_Evenement extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) 
    		{
    			clsUtils.Log_Evenement("Log: " + extras.getString("Value"));
    		}
    		
         }
    }
    
    /**
     * Only writes a log entry. If logging throws, the exception and its stack trace are logged
     * instead.
     */
    public static class clsEvent_Restart_Blueooth extends BroadcastReceiver 
    {
    	@Override
         public void onReceive(Context context, Intent intent) {
    		
    		try{
    			
    			clsUtils.Log_Evenement("Restart Bluetooth");
                
    		}
    		catch(Exception ex)
    		{
    			clsUtils.Log_Evenement(ex.toString() + " " + clsUtils.print_StackTrace(ex.getStackTrace()));
    		}	
    	}
    }
    
}

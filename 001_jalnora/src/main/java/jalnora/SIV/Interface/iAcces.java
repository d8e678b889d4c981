/*
 * Shows one shared dialog for confirming a rider's access card, lets the user scan the card as a
 * QR code, sends the card number to the server and fills the dialog from the reply. Ouvre builds
 * or reuses the dialog and stores the request and route IDs in static fields. A scan passes
 * through btnScan_QR_onClick, Resultat_Scan and Carte_Scanne, which asks the server for the
 * member's details. The reply goes to Rempli_Information_Membre, which enables Accepter only when
 * no error message came back. Accepting or refusing closes the dialog, calls Peut_Lire_Carte on
 * the RFID reader and reports the outcome through the iChangement_Complete listener.
 */
package jalnora.SIV.Interface;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_TC;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsProgressDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class iAcces  {

    /**
     * Static, so the IDs from the most recent Ouvre call are shared by every instance and are the
     * ones Carte_Scanne sends with the lookup.
     */
    private static long m_lngTC_Route_ID;
    private static long m_lngDemande_Client_ID;
    iChangement_Complete myHandler;
	/**
	 * Static dialog shared by all instances. When it is null or not showing, Ouvre builds a new
	 * one. The accept and refuse handlers dismiss it and then set it back to null.
	 */
	private static clsDialog m_objDialog_Carte_Regim = null;
	/**
	 * Opened by Carte_Scanne while the server lookup runs, and dismissed by
	 * Rempli_Information_Membre once the dialog is filled.
	 */
	private static ProgressDialog m_objProgressDlg = null;
    
    
	/**
	 * Refuse passes an empty card number and -1 for both IDs. Accept passes the scanned card
	 * number and the member and transaction IDs from the server reply.
	 */
	public interface iChangement_Complete {  
		void OnChangement_Complete(String strNo_Carte, Long lngMembre_ID, Long lngMembre_Transaction_ID);  
	}
	
    public void setOnChangement_Complete(iChangement_Complete eventListener) {  
    	myHandler = eventListener;  
    }  
  	
    /**
     * Opens with both the request ID and the route ID set to 0.
     */
    public void Ouvre(View view) {
    	Ouvre(view, (long)0, (long)0);
    } 
	    
    public void Ouvre(View view, long lngDemande_Client_ID, long lngTC_Route_ID) {

    	try {
    		// The IDs are stored even when an already-showing dialog is reused, so a later scan
    		// uses the latest values.
    		m_lngDemande_Client_ID = lngDemande_Client_ID;
    		m_lngTC_Route_ID = lngTC_Route_ID;
    		
    	    // The dialog is built and its buttons wired only when none is on screen. A showing
    	    // dialog is kept, and only its Accepter button and name label are reset below.
    	    if (m_objDialog_Carte_Regim == null || !m_objDialog_Carte_Regim.isShowing()){
    	    		
        	    m_objDialog_Carte_Regim = new clsDialog(objGlobal.objMain);  
        		
        		m_objDialog_Carte_Regim.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		m_objDialog_Carte_Regim.setContentView(R.layout.tc_confirmation_usager_carte_regim);
        		m_objDialog_Carte_Regim.show_And_Resize(1100,692);

    			// Does nothing until Rempli_Information_Membre replaces it with a handler that
    			// reports the member from the server reply.
    			m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	
                    }
                });			
                
                m_objDialog_Carte_Regim.findViewById(R.id.cmdScan_QR).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {  	

                    	btnScan_QR_onClick();
                    }
                });        
                
    			m_objDialog_Carte_Regim.findViewById(R.id.cmdRefuser).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {  	
                    	
                    	m_objDialog_Carte_Regim.dismiss();
                    	m_objDialog_Carte_Regim = null;
                    	
                   	 	try { 	
               	    		// Calls Peut_Lire_Carte on the RFID reader only if one is set. A
               	    		// RemoteException from it is ignored, so the refusal is still
               	    		// reported.
               	    		if (objGlobal.objLecteur_RFID != null) objGlobal.objLecteur_RFID.Peut_Lire_Carte();
               	    	} catch (RemoteException e) {}
                   	 	
                   	 	myHandler.OnChangement_Complete ("", (long)-1, (long)-1);	 	  
                    }
                });        
    	    }

    	    
    	    // Accepter stays disabled until a server reply arrives with no error message, so it
    	    // cannot be pressed before a card has been looked up.
    	    m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setEnabled(false);

    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNom_Client)).setText("Veuillez scanner la carte");  
    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNom_Client)).setTextColor(Color.RED); 
    	} catch (Exception e) {
		     clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    /**
     * Registers itself as the camera-permission callback first, so invoking that callback after a
     * permission request runs this method again. When askForPermission returns true, it launches
     * the scanner with camera ID 1, a beep, a saved barcode image and a 30-second timeout. It also
     * registers a scan callback that hands the IntentResult to Resultat_Scan.
     */
    private void btnScan_QR_onClick(){
	    try {  
	    	
	    	objGlobal.objCallBackInterface_RequestCamera = new objGlobal.iSimple_callBackInterface() {
                @Override
                public void onCallBack(Object obj) { }
                @Override
                public void onCallBack() {
                	
                	btnScan_QR_onClick();
                }
            };
	    	
	        //Gets Permission
	    	if (objGlobal.objMain.askForPermission(android.Manifest.permission.CAMERA, prjTaxiActivity.PERMISSIONS_REQUEST_CAMERA)){
		    	IntentIntegrator scanIntegrator = new IntentIntegrator(objGlobal.objMain);
	        	
	        	scanIntegrator.setPrompt("Veuillez approcher la carte");
	        	scanIntegrator.setCameraId(1);
	        	scanIntegrator.setBeepEnabled(true);
	        	scanIntegrator.setBarcodeImageEnabled(true);
	        	scanIntegrator.setTimeout(30000);
	        	objGlobal.Scan_Module = "QR Accès";
	        	
	        	objGlobal.objCallBackInterface_ScanQR = new objGlobal.iSimple_callBackInterface() {                 
	                @Override
	                public void onCallBack() {} 
	                @Override
					public void onCallBack(Object obj) {	
	                	Resultat_Scan((IntentResult) obj);
	                }
	            };   
	        	
	    	    scanIntegrator.initiateScan();        	
	        	
	        	// Cleared only after a scan has been launched. When permission was not yet
	        	// granted, the callback stays registered for the retry.
	        	objGlobal.objCallBackInterface_RequestCamera = null;
	    	}
	      	
	    } catch (Exception e) {
		     clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
	    }  
    }
    
    /**
     * A cancelled or empty scan, whose content is null or "", leaves the dialog as it is and sends
     * nothing.
     */
    private void Resultat_Scan(IntentResult objIntent) {
		try {

			if (objIntent.getContents() != null) {	 	  		
				String sNo_Carte = objIntent.getContents();
				if (!sNo_Carte.isEmpty()) {
					Carte_Scanne(sNo_Carte);
				}
			}

		} catch (Exception e) {
		     clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
    }
    
    /**
     * Reads the reply map with defaults: missing IDs become 0 and missing strings become "". When
     * bOuvrir is true, the dialog is opened or reused first, with request ID -1 and the current
     * route ID. If no dialog is showing, nothing is changed.
     */
    public void Rempli_Information_Membre(HashMap<?, ?> objReponse, Boolean bOuvrir){
    	try {   		
    		

    		if (bOuvrir) Ouvre(null, -1, m_lngTC_Route_ID);

        	if (m_objDialog_Carte_Regim !=  null && m_objDialog_Carte_Regim.isShowing()){
        		
        		
        		Long lngMembre_ID = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Membre_ID, (long)0); 
                Long lngMembre_Transaction_ID = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Membre_Transaction_ID, (long)0); 
                String strNom = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Nom_Membre, "");
                String strLien_Photo = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Lien_Photo, "");
                String strType_Carte = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Type_Carte, "");
                String strNombre_Passage = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Nombre_Passage_Restant, "");
                String strMessage_Erreur = clsUtils.Recupere_Variable(objReponse, eListe_Variable_TC.Message_Erreur, "");
        		
        		
		    	
		    	// The photo loads in the background. An empty link leaves the image view
		    	// unchanged.
		    	if (!strLien_Photo.isEmpty()){
		    		try {
			    		new DownloadImageTask((ImageView) m_objDialog_Carte_Regim.findViewById(R.id.imgClient))
			                .execute(strLien_Photo);	
		    		} catch (Exception e) {}
		    	}
		    	
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNom_Client)).setText(strNom);  
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNom_Client)).setTextColor(Color.BLACK);
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblType_Carte)).setText(strType_Carte); 
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNombre_Passage)).setText(strNombre_Passage);  
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblMessage_Erreur)).setText(strMessage_Erreur);  
	    		
	    		// Replaces the Accepter handler so that it captures this reply's member and
	    		// transaction IDs. The card number is read back from the label that Carte_Scanne
	    		// filled.
	    		m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View view) {  	
	                	String strNumero_Carte = ((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNumero_Carte)).getText().toString();	                	           	
	                	m_objDialog_Carte_Regim.dismiss();
	                	m_objDialog_Carte_Regim = null;
	                	 	
	               	 	try { 	
	           	    		if (objGlobal.objLecteur_RFID != null) objGlobal.objLecteur_RFID.Peut_Lire_Carte();
	           	    	} catch (RemoteException e) {}
	                	
	                   	 myHandler.OnChangement_Complete(strNumero_Carte, lngMembre_ID, lngMembre_Transaction_ID);	 	  
	                }
	            }); 
	    		
	    		// A non-empty error message keeps Accepter disabled, so the user can only refuse
	    		// or scan again.
	    		if (strMessage_Erreur.isEmpty()) { 
	    			m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setEnabled(true);
	    		}
	    		
	    		if (m_objProgressDlg != null) m_objProgressDlg.dismiss();
        	}
        	
    	} catch (Exception e) {
		     clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    }
    
    
    /**
     * Returns true only when the dialog is showing and the lookup was sent. It returns false when
     * no dialog is showing or when any step throws. It disables Accepter, shows the card number,
     * opens a cancelable progress dialog and sends the card with the stored request and route IDs.
     */
    public Boolean Carte_Scanne(String strNo_Carte) {
    	try {
    		
    	    if (m_objDialog_Carte_Regim !=  null && m_objDialog_Carte_Regim.isShowing()){
    	    	
    	    	
    	    	
	    		m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setEnabled(false);
	    		((TextView)m_objDialog_Carte_Regim.findViewById(R.id.lblNumero_Carte)).setText(strNo_Carte); 
	        	
	    		
	        	m_objProgressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", "Veuillez patienter pendant que nous téléchargons l'information", true);
	        	
	    		m_objProgressDlg.setCancelable(true);
	    		
	    		objGlobal.g_objCommunication_Serveur.Envoi_Demande_Information_Carte_Membre_Acces(strNo_Carte, m_lngDemande_Client_ID, m_lngTC_Route_ID);	    		
	                                               	    		
	    		return true;
    		}
	    	
    	} catch (Exception e) {
		     clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}

    	return false;
	 }

	 /**
	  * Fetches a bitmap from the first URL off the UI thread and then sets it on the given
	  * ImageView. On any failure the error is logged and the view receives a null bitmap.
	  */
	 private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
         ImageView bmImage;

         public DownloadImageTask(ImageView bmImage) {
             this.bmImage = bmImage;
         }

         protected Bitmap doInBackground(String... urls) {
        	 
             String urldisplay = urls[0];
             Bitmap mIcon11 = null;
             
             InputStream in = null;
             try {
                 in = new URL(urldisplay).openStream();
                 mIcon11 = BitmapFactory.decodeStream(in);
             } catch (Exception e) {
                 clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
             } finally {
                 // Closes the stream whether or not decoding succeeded. An error on close is
                 // ignored.
                 if (in != null) try { in.close(); } catch (Exception e) {}
             }
             return mIcon11;
         }

         protected void onPostExecute(Bitmap result) {
             bmImage.setImageBitmap(result);
         }
     }
    
}

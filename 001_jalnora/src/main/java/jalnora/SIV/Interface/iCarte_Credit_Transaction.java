/*
 * Shows a dialog for entering an amount to charge on a credit card and reports the outcome to an
 * iTransaction_Complete listener. Ouvre replaces any open dialog, picks a card image from the
 * first digit and formats the amount field as currency. OK checks the amount and asks for
 * confirmation before reporting. Cancel reports empty values and 0.
 */
package jalnora.SIV.Interface;

import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jalnora.SIV.Class.clsCurrencyTextWatcher;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Class.clsUtils.ionClose;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class iCarte_Credit_Transaction{

	private clsDialog objDialog = null;
	iTransaction_Complete myHandler;

	public interface iTransaction_Complete  {  
		void onTransaction_Complete(String strNo_Carte_Credit, String strExpiration, Double dblMontant);  
	}
	
    public void setOnTransaction_Complete(iTransaction_Complete eventListener) {  
    	myHandler = eventListener;  
    }  
  
    public void Ouvre(String pstrNo_Carte_Credit, final String pstrExpiration) {

    	try {

    		
    		if(objDialog != null){
    			objDialog.dismiss();
    			objDialog = null;	
    		}
    		
    		objDialog = new clsDialog(objGlobal.objMain);  

    		objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		objDialog.setContentView(R.layout.carte_credit_transaction_montant);
    		objDialog.show();

    		// A leading 3, 4 or 5 selects one of three card images. Any other first digit leaves
    		// the image unset.
    		if (pstrNo_Carte_Credit.startsWith("3")){
    			((ImageView) objDialog.findViewById(R.id.imgType_Carte)).setBackgroundResource(R.drawable.american_express);
    		}else if (pstrNo_Carte_Credit.startsWith("4")){
    			((ImageView) objDialog.findViewById(R.id.imgType_Carte)).setBackgroundResource(R.drawable.visa3);
    		}else if (pstrNo_Carte_Credit.startsWith("5")){
    			((ImageView) objDialog.findViewById(R.id.imgType_Carte)).setBackgroundResource(R.drawable.mastercard);		
    		};

    		((TextView)objDialog.findViewById(R.id.txtCC)).setText(pstrNo_Carte_Credit);
    		((TextView)objDialog.findViewById(R.id.txtExpiration)).setText(pstrExpiration);


    		EditText editText = (EditText) objDialog.findViewById(R.id.txtMontant);
    		editText.addTextChangedListener(new clsCurrencyTextWatcher(editText));


    		((TextView)objDialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Double dblMontant = 0.0d;

    				String strMontant = ((TextView)objDialog.findViewById(R.id.txtMontant)).getText().toString();

    				// Strips spaces and "$" so that formatted text such as "12.50 $" parses to
    				// 12.5. Text that still fails to parse leaves the amount at 0, which shows the
    				// check-amount message.
    				strMontant = strMontant.replace (" ", "");
    				strMontant = strMontant.replace ("$", "");

    				try{
    					dblMontant = Double.parseDouble(strMontant);
    				} catch (Exception e) {}

    				// Amounts above 200 are refused. Amounts above 100 and up to 200 get a
    				// confirmation that repeats the amount in brackets. Anything else above 0 gets
    				// the plain authorization prompt. For example, 150 shows the bracketed
    				// confirmation.
    				if (dblMontant > 0){
    					String strMessage = "";
    					if (dblMontant > 200){
    						clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Montant_Maximum_Est_De)  + " 200$", eType_Couleur_MessageBox.Rouge);
    						return;
    					}else if(dblMontant > 100){
    						strMessage = clsUtils.GetString(R.string.Confirmation_Bon_Montant)  + "\r\n("+ ((TextView)objDialog.findViewById(R.id.txtMontant)).getText() +")";
    					}
    					else{
    						strMessage = clsUtils.GetString(R.string.Confirmation_Confirmer_Demande_Autorisation) + " " + ((TextView)objDialog.findViewById(R.id.txtMontant)).getText();
    					}

    					// dblMontant is reassigned above, so the anonymous listener below can
    					// capture only this single-assignment copy.
    					Double dblFinal_Montant = dblMontant;

    					ionClose objEvent = new ionClose() {
    						@Override
    						public void onClose(Integer intChoix) {

    							// Only choice 1 reports the transaction and closes. Any other
    							// choice leaves the amount dialog open for editing.
    							if (intChoix == 1){

    								myHandler.onTransaction_Complete(pstrNo_Carte_Credit, pstrExpiration, dblFinal_Montant);
    								objDialog.dismiss();
    								objDialog = null;
    							}
    						}
    					};        			

    					clsUtils.Msgbox(strMessage, eType_Couleur_MessageBox.Jaune,false,null,objEvent);	
    				}
    				else{
    					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Veuillez_Verifier_Montant), eType_Couleur_MessageBox.Rouge);
    				}

    			}
    		});  

    		((TextView)objDialog.findViewById(R.id.btn_annuler)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {

    				// Cancel is reported as an empty card number and expiry with an amount of 0.
    				myHandler.onTransaction_Complete("", "", 0d);
    				objDialog.dismiss();
    				objDialog = null;
    			}
    		}); 
    		
    	}
    	catch (Exception e) {
    		clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    	}
    } 
	    
}

/*
 * Builds a history menu screen whose buttons each ask the server, through
 * objGlobal.g_objCommunication_Serveur, for one kind of list: private messages, memos, previous
 * calls, VAD, general announcements, the TA work day and the TA message history. The layout is
 * inflated when the instance is built. Its view id, taken from the layout resource, is the key
 * under which a closing callback is stored in objGlobal.hmClose_ContentView. Ouvre makes this
 * layout the main content and shows or hides two buttons according to configuration flags.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class clsHistorique extends View{
	private View objExtend = null;
	
	/* 
	 * Called when this class extends View
	 */
	public clsHistorique(Context context) {
        super(context);
        Cree_Layout(context);
    }
	
	/* 
	 * Called when this class extends View
	 */
    public clsHistorique(Context context, AttributeSet attrs) {
        super(context,attrs);
        Cree_Layout(context);
    }
    
    /* 
	 * Called when this class extends View
	 */
    public clsHistorique(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Cree_Layout(context);
    }

    private void Cree_Layout(Context context){
		if(objExtend == null){
			objExtend = View.inflate(context, R.layout.menu_historique, null);
			// The layout resource id doubles as the view id, so the same number names the view and
			// its entry in the global closing map.
			objExtend.setId(R.layout.menu_historique);
			
			iClose_ContentView objClose = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), objClose);
			// The callback only forwards to Close, which does nothing in this class.
			objClose.setOnClosing(new iClose_ContentView.iClosing() {
				
				@Override
				public void OnClosing() {
					Close();
				}
			});

			// Each button only sends its request and changes nothing on this screen.
			objExtend.findViewById(R.id.cmdMessage_Prive).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Message();
				}
			});
			
			objExtend.findViewById(R.id.cmdMemo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Memo();
				}
			});
			
			objExtend.findViewById(R.id.cmdAppel_Precedent).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Appel_Precedent();
				}
			});

			objExtend.findViewById(R.id.cmdVAD).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_VAD();
				}
			});

			objExtend.findViewById(R.id.cmdAnnonce_Generale).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Annonce_Generale();
				}
			});

			objExtend.findViewById(R.id.cmdJournee_Travail_TA).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Journe_Travail_TA();
				}
			});
			
			objExtend.findViewById(R.id.cmdHistorique_Message_TA).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					objGlobal.g_objCommunication_Serveur.Envoi_Demande_Historique_Message_TA();
				}
			});
		}
    }

    public void Ouvre(){
    	// The flags are read on every open, so a change in objGlobal.objConfig takes effect the
    	// next time the menu opens. Hidden buttons use INVISIBLE and keep their place in the
    	// layout.
    	objGlobal.objMain.setContentView(objExtend);
    	
    	if(objGlobal.objConfig.TA_MDT_Active_Bouton_Message_Journee_Travail_Dans_Historique){
    		objExtend.findViewById(R.id.cmdJournee_Travail_TA).setVisibility(View.VISIBLE);
    	}else{
    		objExtend.findViewById(R.id.cmdJournee_Travail_TA).setVisibility(View.INVISIBLE);
    	}
    	
    	if(objGlobal.objConfig.TA_MDT_Active_Bouton_Historique_Message){
    		objExtend.findViewById(R.id.cmdHistorique_Message_TA).setVisibility(View.VISIBLE);
    	}else{
    		objExtend.findViewById(R.id.cmdHistorique_Message_TA).setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Both are empty, so closing or cleaning this menu leaves its views as they are.
     */
    public void Close(){}
    public void CleanUp(){}
}

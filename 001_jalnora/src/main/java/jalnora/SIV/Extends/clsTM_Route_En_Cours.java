package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.HashMap;

public class clsTM_Route_En_Cours extends View {
	
	/**
	 * Static, so all instances share one inflated layout, built with the first context that
	 * arrives.
	 */
	private static View objExtend;
	
	public HashMap<?, ?> objDeplacement_En_Cours = null;	

	public clsTM_Route_En_Cours(Context context) {
		super(context);
		Cree_Layout(context);
	}

	public clsTM_Route_En_Cours(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsTM_Route_En_Cours(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	
	// Sub Routines
	private void Cree_Layout(Context context) {
		// Only the first instance inflates the layout and registers its close handler in
		// objGlobal.hmClose_ContentView.
		if (objExtend == null){
			objExtend = View.inflate(context, R.layout.tm_deplacement_en_cours, null);
			// The view id is set to the layout resource id, and this id is the key in the
			// close-handler map.
			objExtend.setId(R.layout.tm_deplacement_en_cours);
		
			iClose_ContentView objFermer = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), objFermer);
		
			objFermer.setOnClosing(new iClose_ContentView.iClosing() {
				public void OnClosing() {
					// Closing the content view runs Close on the instance that first built the
					// layout.
					Close();
				}});
		}
		
	}
	
	//Permet d'aller chercher un view specifique dans ce qui est ouvert
	public final View GetfindViewById(int pintRes) {
		try {
			return objExtend.findViewById(pintRes);
		} catch (Exception e) {
			return null;
		}	
	}

	public final View GetView() {
		try {
			return objExtend;
		} catch (Exception e) {
			return null;
		}			
	}

	public void Ouvre() {		
		//Enleve deja le parent
		try {
		    if (objExtend != null){
			    // A view can have only one parent, so it is detached before setContentView. The
			    // parent is treated as any ViewGroup, and any failure here is ignored.
			    if (objExtend.getParent() != null){
					((ViewGroup) objExtend.getParent()).removeView(objExtend);							
		    	}
		    }
		} catch (Exception e) {
		}
		
		//Change le content
		objGlobal.objMain.setContentView(objExtend);
	}
	
	public void Close() {
		CleanUp();
	}
	
	public void CleanUp() {
		//TODO:A realiser
	}

	

}

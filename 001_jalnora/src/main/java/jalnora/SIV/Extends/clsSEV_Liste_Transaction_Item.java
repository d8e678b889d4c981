package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jalnora.SIV.R;

import java.util.HashMap;

/**
 * Row view of a transaction list. It inflates its own layout and forwards clicks on the options
 * button to the listener given to setOnEvent.
 */
public class clsSEV_Liste_Transaction_Item extends LinearLayout {
	
	private iEvent objEvents;  //Contient la reference au evenement
	private clsSEV_Liste_Transaction_Item Me = this;
	
	/**
	 * Stays 0 until setID is called.
	 */
	private Long m_ID = (long) 0; 

	//Contient la reference vers la transaction (hash map)
	public HashMap<?, ?> m_hmTransaction = null;

	// Constructeur de la classe
	public clsSEV_Liste_Transaction_Item(Context context) {
		super(context);
		onCreate(context);
	}

	// Constructeur de la classe
	public clsSEV_Liste_Transaction_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	// Constructeur de la classe
	public clsSEV_Liste_Transaction_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}

	//Lors de la creation des proprietes et configuration des composants du endroit
	private void onCreate(Context context) {
		//on inflate cette vue
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become direct children of this LinearLayout
		// and the findViewById call below can reach the options button.
		inflater.inflate(R.layout.sev_liste_transaction_item, this, true);

		//Change le click listener
		View btnOption = Me.findViewById(R.id.btnOptions_Supplementaires);
		btnOption.setOnClickListener(new OnClickListener(){
			public void onClick(View src) {
				// If no listener has been set, a click on the options button does nothing.
				if (objEvents != null) {
					objEvents.onClickOptions(Me);
				}
			}});	
	}


	/* ************************************************************************************************
	 *   EVENEMENTS
	 * ************************************************************************************************/
	public void setOnEvent(iEvent listener) {
		//Le event au complet
		this.objEvents = listener;
	}

	/**
	 * The row itself is passed so the handler can read getID or m_hmTransaction.
	 */
	public static interface iEvent {
		void onClickOptions(clsSEV_Liste_Transaction_Item oView);
	}
	
	public Long getID(){
		return m_ID;
	}
	
	public void setID(Long longID){
		m_ID = longID;		
	}
}

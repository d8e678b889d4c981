/*
 * A list row for one address, with an arrow button that shows boarding (green, down) or drop-off
 * (red, up). setItem fills in the ID, texts, type and done state. Tapping the arrow flips the done
 * state and then reports the row ID. setFait picks a grey or blue background, clears the absent
 * mark when the row is done, and writes the state into hmClient. setAbsent draws a red overlay and
 * calls onSet_Absent only when the value changes. setOnClick must be called before the arrow can
 * be tapped, because the click handler calls the listener directly.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;

import java.util.HashMap;

public class clsTCA_Detail_Item extends LinearLayout {

	/**
	 * onSet_Absent gets the new absent state after it changes. onClick gets the row ID after the
	 * done state has been flipped.
	 */
	public static interface iEvent {
		void onSet_Absent(Boolean b);

		void onClick(Long m_ID);
	}
	
	private clsEnum.eType_Adresse_TC m_objType_Embarquement;
	private iEvent myHandler;
	
	/**
	 * The caller assigns this map. setFait writes the Adresse_Fait value into it through
	 * clsUtils.Set_Variable.
	 */
	public HashMap<?, ?> hmClient = null;
	
	private clsTCA_Detail_Item Me = this;
	
	private Long m_ID = (long) 0;
	
	private Boolean m_bolFait = false;
	private Boolean m_bolAbsent = false;

	public clsTCA_Detail_Item(Context context) {
		super(context);
		onCreate(context);
	}

	public clsTCA_Detail_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public clsTCA_Detail_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}

	//Lors de la creation des proprietes et configuration des composants du endroit
	private void onCreate(Context context) {
        // The layout is inflated without a parent and then added, so it becomes child 0. setFait
        // and setAbsent reach it through getChildAt(0).
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.tca_detail_item, null);
        addView(view);

		View btnType_Adresse = Me.findViewById(R.id.btnType_Adresse);
		btnType_Adresse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is flipped before the listener is called, so getFait already returns
				// the new value inside onClick.
				setFait(!m_bolFait);
                myHandler.onClick(m_ID);
			}
		});
	}


	//Change la methode de OnClick custom
	public void setOnClick(final iEvent myHandler) {
		this.myHandler = myHandler;
	}
	
	/**
	 * setFait is called last, so the background and hmClient match bolFait. Any exception is
	 * logged and not rethrown.
	 */
	public void setItem(Long ID, String strNom, String strCommentaire, clsEnum.eType_Adresse_TC objTypeAdresse, Boolean bolFait) {
		
		try{
			//Le ID
			setID(ID);

			//Type embarquement
			m_objType_Embarquement = objTypeAdresse;
			
			//Le nom
			TextView txtNom = (TextView) Me.findViewById(R.id.lblNom);
			txtNom.setText(strNom);
			
			//Le commentaire
			TextView txtCommentaire = (TextView) Me.findViewById(R.id.lblCommentaire);
			txtCommentaire.setText(strCommentaire);
			
			//Fleche pour Embarquement / Débarquement
			switch (objTypeAdresse) {
			case Embarquement:
				//Couleur verte
				Me.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_bas_vert);
				break;
			case Debarquement:
				//Couleur rouge
				Me.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_haute_rouge);
				break;
			// Any other type leaves the arrow background as it was.
			default:
				break;				
			}
			
			setFait(bolFait);
		
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
	}
	
	public Long getID(){
		return m_ID;
	}
	
	public void setID(Long longID){
		m_ID = longID;		
	}
	
	public Boolean getFait(){
		return m_bolFait;
	}
	
	public void setFait(Boolean bolFait){
		
		try{
			//C'est fait
			m_bolFait = bolFait;
			
			// A row marked done cannot also be absent. If the row was absent, this fires
			// onSet_Absent(false).
			if (m_bolFait){
				//Absent
				setAbsent(false);
				//change le background
				Me.getChildAt(0).setBackgroundResource(R.drawable.back_trajet_tc_gris);
			}else{				
				//change le background
				Me.getChildAt(0).setBackgroundResource(R.drawable.back_trajet_tc_bleu);				
			}
			
			//Set la variable
			clsUtils.Set_Variable(hmClient, clsEnum_Communication.eListe_Variable_TC.Adresse_Fait, bolFait);
			
			// The view is redrawn so the background change shows right away.
			Me.invalidate();
			
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
	}

	/**Get:indique si l'item est marque absent
	 */
	public Boolean getAbsent() {
		return m_bolAbsent;
	}

	/**Set:marque l'item absent
	 */
	public void setAbsent(Boolean bool) {
		
		try{
			// The overlay is set on every call. A resource ID of 0 removes the red background.
			Me.getChildAt(0).findViewById(R.id.Main).setBackgroundResource(bool ? R.drawable.back_trajet_tc_rouge : 0);
			
			// The listener is not told when the same value is set again.
			if (m_bolAbsent != bool){
				m_bolAbsent = bool;
				if (myHandler != null) {
					myHandler.onSet_Absent(bool);
				}
			}
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}	
	}

	/**Indique si l'adresse est un Embarquement ou Debarquement
	 * Embarquement
	 * Debarquement
	 */
	public clsEnum.eType_Adresse_TC getType_Embarquement() {
		// This is null until setItem has run.
		return m_objType_Embarquement;
	}	
	
}

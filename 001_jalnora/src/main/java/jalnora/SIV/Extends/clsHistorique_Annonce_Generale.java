/*
 * Shows a scrolling list of general announcements and opens the full text of one when it is
 * tapped. The layout view is static, so only the first instance inflates it and every later one
 * shares it. The closing callback registered with it calls that first instance's Close, which
 * empties the list. Arrivee_Liste_Annonce_Generale clears the list, builds one row per
 * announcement on the UI thread and then calls Ouvre to make the list the main content.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_General_CMD;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class clsHistorique_Annonce_Generale extends View {
	/**
	 * Static and created once, so every instance reads and fills this same view and its list.
	 */
	private static View objExpend = null;

	public clsHistorique_Annonce_Generale(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		Cree_Layout(context);
	}

	public clsHistorique_Annonce_Generale(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsHistorique_Annonce_Generale(Context context){
		super(context);
		Cree_Layout(context);
	}

	private void Cree_Layout(Context context) {
		if (objExpend == null) {
			objExpend = View.inflate(context, R.layout.menu_historique_annonce_generale, null);
			objExpend.setId(R.layout.menu_historique_annonce_generale);

			iClose_ContentView objClose = new iClose_ContentView();
			// Registered only when the shared view is created, so this layout has one closing
			// entry however many instances exist.
			objGlobal.hmClose_ContentView.put(objExpend.getId(), objClose);
			objClose.setOnClosing(new iClose_ContentView.iClosing() {

				@Override
				public void OnClosing() {
					Close();
				}
			});
		}
	}

	public void Ouvre(){
		try{
			// The view is detached from any previous parent first, because a view that still has a
			// parent cannot be set as content. Any exception while detaching is ignored.
			if(objExpend != null && objExpend.getParent() != null){
				((ViewGroup)objExpend.getParent()).removeView(objExpend);
			}
		}catch(Exception e){}

		objGlobal.objMain.setContentView(objExpend);
	}

	/**
	 * Closing empties the list, so the screen is blank if it is reopened through Ouvre without new
	 * data.
	 */
	public void Close(){
		CleanUp();
	}

	public void CleanUp(){
		try{
			((LinearLayout)objExpend.findViewById(R.id.mainscroll)).removeAllViews();
		}catch (Exception e){}
	}

	public final void Arrivee_Liste_Annonce_Generale(final HashMap<?, ?> hmRecu, final HashMap<?, ?> hmVariable){
		// On vide le contenu sinon quand on l'ouvre après on a le même.
		try {
			CleanUp();
		}catch (Exception e){}

		if(objGlobal.objMain != null){
			objGlobal.objMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						clsUtils.Recupere_Variable(hmVariable, eListe_Variable_General_CMD.Valeur, false);
						ArrayList<HashMap<?, ?>> alListe = (ArrayList<HashMap<?, ?>>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_General_CMD.Liste);

						// With no list, the rows stay cleared and the screen is not opened.
						if(alListe == null) return;

						LinearLayout objMain_Scroll = (LinearLayout)objExpend.findViewById(R.id.mainscroll);

						for (HashMap<?, ?> hm : alListe) {
							LinearLayout objNouveauItem = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.menu_historique_memomessage_item, null);
							// Missing values fall back to ID 0 and an empty title and message. The
							// title goes into the lblDate view and the message into lblTitre.
							Long lngID = clsUtils.Recupere_Variable(hm, eListe_Variable_General_CMD.ID, 0l);
							final String strTitre = clsUtils.Recupere_Variable(hm, eListe_Variable_General_CMD.Titre, "");
							final String strMessage = clsUtils.Recupere_Variable(hm, eListe_Variable_General_CMD.Message, "");

							((TextView)objNouveauItem.findViewById(R.id.lblID)).setText(lngID.toString());
							((TextView)objNouveauItem.findViewById(R.id.lblDate)).setText(strTitre);

							// Only the first 150 characters of the message are shown in the list
							if(strMessage.length() > 150){
								((TextView)objNouveauItem.findViewById(R.id.lblTitre)).setText(strMessage.substring(0, 150));
							}else{
								((TextView)objNouveauItem.findViewById(R.id.lblTitre)).setText(strMessage);
							}

							// The announcement is shown from a new thread, not from the UI thread.
							// Its heading adds the title in brackets when there is one: a title
							// "Tour" gives "Annonce générale   [Tour]", and an empty title gives
							// "Annonce générale".
							objNouveauItem.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											clsUtils.Afficher_Annonce_Generale("Annonce générale" + (strTitre.isEmpty() ? "" : "   [" + strTitre + "]"), strMessage, 0L);
										}
									}).start();
								}
							});

							// Each row fills the width and gets a height of 162 passed through
							// clsUtils.ScaleHeight_Inverse.
							objMain_Scroll.addView(objNouveauItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(162)));
						}

						// The screen opens only after every row has been added, and only when no
						// exception stopped the loop.
						Ouvre();
					} catch (Exception e){
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}
			});
		}
	}
}

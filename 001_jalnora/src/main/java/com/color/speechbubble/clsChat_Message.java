package com.color.speechbubble;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.Calendar;

/**
 * Chat screen with dispatch for a private message (layout chat_main). Opened by the message's
 * "Répondre" button (clsUtils.Afficher_Message); modPrincipal.Arriver_Message adds the next
 * private messages to it while it is the content view. Dispatch's messages show on the left, the
 * driver's replies on the right.
 */
public class clsChat_Message extends View {
	private View objExtend = null;
	private long m_lngItem_ID = 0;

	public clsChat_Message(Context context) {
		super(context);
		Cree_Layout(context);
	}

	private void Cree_Layout(Context context) {
		if (objExtend == null) {
			objExtend = View.inflate(context, R.layout.chat_main, null);
			// The root gets the layout resource id: modPrincipal.Arriver_Message compares
			// getContentView().getId() with R.layout.chat_main.
			objExtend.setId(R.layout.chat_main);

			objExtend.findViewById(R.id.btnChat_Envoyer).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Envoyer();
				}
			});
		}
	}

	public void Ouvre(long plngItem_ID) {
		// A reply to another message starts a new conversation.
		if (plngItem_ID != m_lngItem_ID) {
			m_lngItem_ID = plngItem_ID;
			((LinearLayout) objExtend.findViewById(R.id.llChat_Messages)).removeAllViews();
		}
		objGlobal.objMain.setContentView(objExtend);
	}

	/**
	 * Adds a bubble: pbolEnvoye true for the driver's reply (right), false for dispatch's message
	 * (left). Must run on the UI thread.
	 */
	public void addNewMessage(String pstrMessage, boolean pbolEnvoye) {
		try {
			TextView txtBulle = new TextView(objExtend.getContext());
			txtBulle.setText(pstrMessage);
			txtBulle.setBackgroundResource(pbolEnvoye ? R.drawable.back_msgbox_vert : R.drawable.back_msgbox_gris);
			txtBulle.setPadding(16, 8, 16, 8);

			LinearLayout.LayoutParams objParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			objParams.gravity = pbolEnvoye ? Gravity.END : Gravity.START;
			objParams.setMargins(8, 8, 8, 8);
			((LinearLayout) objExtend.findViewById(R.id.llChat_Messages)).addView(txtBulle, objParams);

			final ScrollView svChat = (ScrollView) objExtend.findViewById(R.id.svChat);
			svChat.post(new Runnable() {
				@Override
				public void run() {
					svChat.fullScroll(View.FOCUS_DOWN);
				}
			});
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	private void Envoyer() {
		EditText txtMessage = (EditText) objExtend.findViewById(R.id.txtChat_Message);
		String strTexte = txtMessage.getText().toString();
		// Empty input sends nothing.
		if (strTexte.isEmpty())
			return;

		objGlobal.g_objCommunication_Serveur.Envoi_Message_PreEnregistre(strTexte);
		addNewMessage("[" + DateFormat.format(" yyyy-MM-dd kk:mm ", Calendar.getInstance()).toString() + "]\r\n" + strTexte, true);
		txtMessage.setText("");
	}
}

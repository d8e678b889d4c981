package jalnora.SIV.Extends;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.LinkedHashMap;

public class clsSEV extends View {
	private static ProgressDialog progressDlg;
	/**
	 * These maps are static, so every clsSEV instance shares them; LinkedHashMap keeps entries in
	 * insertion order.
	 */
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Type_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Ordre_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
	/**
	 * Shared by every instance; isActive, the server requests and the tax check all read this one
	 * object.
	 */
	private static final clsConfig objConfig = new clsConfig();
	private View objExtend = null;
	private PopupWindow objPopupWindow_Liste = null;
	private Dialog m_dialogTransaction = null;
	Boolean m_bolModeFormation = false;
	Boolean m_bolModeOffline = false;
	Boolean m_bolAttente_Resultat_Configuration = false;
	private int m_intVersion_Parcel = 1;
	public clsSEV(Context context) {
		super(context);
		Cree_Layout(context);
	}

	public clsSEV(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsSEV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}

	/**
	 * True only once IDApp holds a non-empty value.
	 */
	public boolean isActive() {
		return !objConfig.IDApp.isEmpty();
	}

	public void resetPreview() {
		((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(null);
	}
	/**
	 * Builds the inflated view once per instance; every constructor calls this.
	 */
	private void Cree_Layout(final Context context) {
		if (objExtend == null) {
			objExtend = View.inflate(context, R.layout.sev, null);
			// The layout id doubles as the view id, which is the key for the close handler below,
			// so every instance registers under the same key.
			objExtend.setId(R.layout.sev);
			final iClose_ContentView close = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), close);
			close.setOnClosing(new iClose_ContentView.iClosing() {
				@Override
				public void OnClosing() {
					clsSEV.this.Close();
				}
			});
			objExtend.findViewById(R.id.cmdNouvelleTransaction).setOnClickListener(new OnClickListener() {
				 @Override
				public void onClick(View v) {
				 clsUtils.ionClose onClose = new clsUtils.ionClose() {
					@Override
					public void onClose(Integer Resultat) {

						// A value of 0 only warns: the transaction still opens once the message
						// box is closed.
						if(objConfig.TaxesValidees == 0)
					 	{
							clsUtils.ionClose myClose = new clsUtils.ionClose() {
								@Override
								public void onClose(Integer Resultat) {
									Ouvre_Transaction();
								}
							};

							clsUtils.Msgbox("Attention, il semble que vos numéros de taxes ne soit pas valide, veuillez vérifier.", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, myClose);
						}
						else
							Ouvre_Transaction();
					}
				};

				// In training mode the warning must be dismissed first; otherwise the same
				// callback runs at once, and its result argument is not read.
				if(m_bolModeFormation)
				{
					clsUtils.Msgbox("Attention, vous êtes présentement en mode formation", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, onClose);
				}
				else
					onClose.onClose(1);
				}
			});
			objExtend.findViewById(R.id.cmdListeTransaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Panels switch before the request is sent, so the transaction list shows
					// behind the progress dialog.
					objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
					objExtend.findViewById(R.id.llTransaction).setVisibility(View.VISIBLE);
					progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
					// Cancelable so the user can dismiss the wait if no reply arrives.
					progressDlg.setCancelable(true);
					// The list type, order and date come from the shared config, and training mode
					// is sent along with them.
					objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);
				}
			});
			objExtend.findViewById(R.id.cmdEnvoyer).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Envoi_Configuration(objExtend);
				}
			});
			objExtend.findViewById(R.id.btnRetour_Liste_Transaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Ouvre();
				}
			});
			objExtend.findViewById(R.id.btnOption_Liste_Transaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Ouvre_Configuration_Liste_Transaction();
				}
			});
			objExtend.findViewById(R.id.cmdEnvoiTransaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hidden first so the send cannot be pressed again while it runs.
					objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.GONE);

					if(objGlobal.g_objCommunication_Serveur.Est_Connecte)
					{
						Process_HorsLigne();
					}

					clsUtils.Msgbox("Opération réussi", clsEnum.eType_Couleur_MessageBox.Vert, false, false, null);
				}
			});
			objExtend.findViewById(R.id.cmdRapports).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cmdRapports_onClick(v);
				}
			});
			objExtend.findViewById(R.id.cmdConfigurationEtCommande).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cmdConfigurationEtCommande_onClick(v);
				}
			});
			objExtend.findViewById(R.id.txtConf_NomMandataire).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le nom du mandataire", (TextView) objExtend.findViewById(R.id.txtConf_NomMandataire), false, ((TextView) v).getText().toString());
				}
			});
			objExtend.findViewById(R.id.txtConf_NEQ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le numéro de NEQ ou autre numéro fourni par le gouvernement", (TextView) objExtend.findViewById(R.id.txtConf_NEQ), false, ((TextView) v).getText().toString());
				}
			});
			objExtend.findViewById(R.id.txtConf_TPS).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mask already holds the literal RT, so it is stripped from the current
					// value, leaving only the digits for the * slots. For example, 123456789RT0001
					// becomes 1234567890001: 13 characters for 13 slots.
					Saisir_Champ_Texte("le numéro de TPS", (TextView) objExtend.findViewById(R.id.txtConf_TPS), true, ((TextView) v).getText().toString().replace("RT", ""), "*********RT****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_TPS).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press edits the raw text without a mask. Returning false leaves the
					// long press unconsumed, so releasing the touch can also fire the click
					// listener.
					Saisir_Champ_Texte("le numéro de TPS", (TextView) objExtend.findViewById(R.id.txtConf_TPS), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_TVQ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same scheme as TPS: TQ comes from the mask, leaving 10 + 4 digit slots.
					Saisir_Champ_Texte("le numéro de TVQ", (TextView) objExtend.findViewById(R.id.txtConf_TVQ), true, ((TextView) v).getText().toString().replace("TQ", ""), "**********TQ****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_TVQ).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le numéro de TVQ", (TextView) objExtend.findViewById(R.id.txtConf_TVQ), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_Code_Autorisation).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dash is supplied by the mask, so it is removed from the current value.
					Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) objExtend.findViewById(R.id.txtConf_Code_Autorisation), false, ((TextView) v).getText().toString().replace("-", ""), "****-****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_Code_Autorisation).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) objExtend.findViewById(R.id.txtConf_Code_Autorisation), false, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_FileNumber).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le numéro de dossier", (TextView) objExtend.findViewById(R.id.txtConf_FileNumber), true, ((TextView) v).getText().toString(), "TR****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_FileNumber).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le numéro de dossier", (TextView) objExtend.findViewById(R.id.txtConf_FileNumber), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			// Initial state: only the options panel is visible.
			objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
			objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
			objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
			Genere_Liste_Type_Transaction();
			Genere_Liste_Type_Impression();
			Genere_Liste_Paiement();
			Genere_Liste_Type_Item();
			Genere_Liste_ConfListeTransaction_Type_Liste();
			Genere_Liste_ConfListeTransaction_Ordre_Liste();
			// Written to the shared static config, so every instance sees these values.
			objConfig.Mandataire_User_ID = 11L;
			objConfig.Device_ID = 11L;
		}
	}

	/**
	 * A code/description pair. A null Description makes Recupere_Description throw, and an empty
	 * one falls back to Code.
	 */
	public static class clsType_Item_SEV {
		public String Code = "";
		public String Description = "";
		public clsType_Item_SEV (String Code, String Description) {
			this.Code = Code;
			this.Description = Description;
		}
		public String Recupere_Description ()  {
			if(!this.Description.isEmpty())
				return this.Description;
			else
				return this.Code;
		}
	}
}

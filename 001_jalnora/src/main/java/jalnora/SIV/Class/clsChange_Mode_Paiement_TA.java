/*
 * Lets the user choose the payment mode of a stop's main client and up to five companions, plus
 * any cash received per slot. Affiche_Changement_Mode_Paiement loads the stop's stored values into
 * instance and static fields, builds the dialog and wires each slot to Ouvre_Mode_Paiement_Liste,
 * which fills a drop-down through Popule_Combo_Mode_Paiement and Mode_Paiement_Ajout_Item. Picking
 * a row may first read a card through iOpus, iAcces or iMulti before Change_Texte_et_Ferme_Popup
 * updates the slot. Only OK writes the choices to hmSequence_Data, sends them to the server and
 * calls the registered handler; Reporter reuses that OK handler to defer instead.
 */
package jalnora.SIV.Class;

import static jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte.*;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eType_Config_TA;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Interface.iAcces;
import jalnora.SIV.Interface.iMulti;
import jalnora.SIV.Interface.iOpus;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.objGlobal.clsMode_Paiement_TA;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps the working state of one open dialog in its instance fields, while the six
 * mode objects and the formatter are static and so shared by every instance; each call to
 * Affiche_Changement_Mode_Paiement on any instance replaces them.
 */
@SuppressLint("DefaultLocale")
public class clsChange_Mode_Paiement_TA {
	/**
	 * Callbacks raised from the OK handler: one after the choices are saved and sent, the other
	 * when the user defers the stop with the Reporter button.
	 */
	public interface iChangement_Mode_Paiement
	{
		/**
		 * Receives the stop whose hmSequence_Data now holds the new values, and the main mode's
		 * code as saved, which is an empty string when the chosen mode had a null code.
		 */
		void onChangement_Mode_Paiement(final clsInfo_Arret pobjInfo_Arret, final String pstrCode_Principal);
		/**
		 * Called when Reporter is pressed; on that path no mode, card number or cash amount is
		 * written to the stop.
		 */
		void onReporter(final clsInfo_Arret pobjInfo_Arret);
	}
	
	/**
	 * Canadian currency format shared by every instance; it turns 12.5 into $12.50, which
	 * Ouvre_Argent_Percu parses back after removing the dollar sign.
	 */
	private static NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
	
	/**
	 * Modes looked up from the stop's stored codes when the dialog opens. Selections in the dialog
	 * change only the slot views' tags, never these fields, so the listeners still see the values
	 * loaded at open, for example the main mode's Type_Categorie used to filter companion lists.
	 */
	private static clsMode_Paiement_TA objPaiement_Principal = null;
	private static clsMode_Paiement_TA objPaiement_Accompagnateur_1 = null;
	private static clsMode_Paiement_TA objPaiement_Accompagnateur_2 = null;
	private static clsMode_Paiement_TA objPaiement_Accompagnateur_3 = null;
	private static clsMode_Paiement_TA objPaiement_Accompagnateur_4 = null;
	private static clsMode_Paiement_TA objPaiement_Accompagnateur_5 = null;
	
	/**
	 * Payment-mode view put in a window over other apps. The TA overlay (SIV_OverlayService)
	 * ignores its close and car buttons while this view is attached; null when none is shown.
	 */
	public static View m_objView_Overlay = null;
	

	/**
	 * Shows or hides all six cash containers at once; true gives VISIBLE and false gives GONE, so
	 * hidden slots take no space in the layout.
	 */
	private static void Set_Active_Mode_Argent_Percu(View pobjView, Boolean pbolActive)
	{
		try
		{
			int intGone = pbolActive ? View.VISIBLE : View.GONE;
			
			pobjView.findViewById(R.id.llArgent_Percu).setVisibility(intGone);
			pobjView.findViewById(R.id.llArgent_Percu_Acc_1).setVisibility(intGone);
			pobjView.findViewById(R.id.llArgent_Percu_Acc_2).setVisibility(intGone);
			pobjView.findViewById(R.id.llArgent_Percu_Acc_3).setVisibility(intGone);
			pobjView.findViewById(R.id.llArgent_Percu_Acc_4).setVisibility(intGone);
			pobjView.findViewById(R.id.llArgent_Percu_Acc_5).setVisibility(intGone);
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Puts every slot in the no-amount look, icon visible and amount text hidden, before the
	 * per-slot Set_Argent_Percu calls adjust each slot, then shows or hides all containers from
	 * the bolTA_Active_Argent_Percu setting.
	 */
	private static void Reset_Template_Argent_Percu(View pobjView)
	{
		try
		{
			pobjView.findViewById(R.id.imgArgent_Percu).setVisibility(View.VISIBLE);
			pobjView.findViewById(R.id.imgArgent_Percu_Acc_1).setVisibility(View.VISIBLE);
			pobjView.findViewById(R.id.imgArgent_Percu_Acc_2).setVisibility(View.VISIBLE);
			pobjView.findViewById(R.id.imgArgent_Percu_Acc_3).setVisibility(View.VISIBLE);
			pobjView.findViewById(R.id.imgArgent_Percu_Acc_4).setVisibility(View.VISIBLE);
			pobjView.findViewById(R.id.imgArgent_Percu_Acc_5).setVisibility(View.VISIBLE);
			
			pobjView.findViewById(R.id.txtArgent_Percu).setVisibility(View.GONE);
			pobjView.findViewById(R.id.txtArgent_Percu_Acc_1).setVisibility(View.GONE);
			pobjView.findViewById(R.id.txtArgent_Percu_Acc_2).setVisibility(View.GONE);
			pobjView.findViewById(R.id.txtArgent_Percu_Acc_3).setVisibility(View.GONE);
			pobjView.findViewById(R.id.txtArgent_Percu_Acc_4).setVisibility(View.GONE);
			pobjView.findViewById(R.id.txtArgent_Percu_Acc_5).setVisibility(View.GONE);
			
			Set_Active_Mode_Argent_Percu(pobjView, objGlobal.objConfig.bolTA_Active_Argent_Percu);
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Maps a slot's amount-text ID to its icon and text views found through the dialog's window,
	 * then delegates to the three-value overload; an ID outside the six slots returns without
	 * change.
	 */
	private static void Set_Argent_Percu(Dialog pobjDialog, int pintViewID, double pdblMontant, double pdblValeur_Argent, double pdblValeur_Maximum)
	{
		try
		{
			View imgArgent;
			TextView txtArgent;
			
			switch(pintViewID)
			{
			case R.id.txtArgent_Percu:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu);
				break;
			case R.id.txtArgent_Percu_Acc_1:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu_Acc_1);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu_Acc_1);
				break;
			case R.id.txtArgent_Percu_Acc_2:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu_Acc_2);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu_Acc_2);
				break;
			case R.id.txtArgent_Percu_Acc_3:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu_Acc_3);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu_Acc_3);
				break;
			case R.id.txtArgent_Percu_Acc_4:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu_Acc_4);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu_Acc_4);
				break;
			case R.id.txtArgent_Percu_Acc_5:
				imgArgent = (View)pobjDialog.findViewById(R.id.imgArgent_Percu_Acc_5);
				txtArgent = (TextView)pobjDialog.findViewById(R.id.txtArgent_Percu_Acc_5);
				break;
			default:
				return;
			}
			
			Set_Argent_Percu(imgArgent, txtArgent, pdblMontant, pdblValeur_Argent, pdblValeur_Maximum);
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Same mapping as the Dialog overload but searching a view tree, which is how the opening code
	 * and Change_Texte_et_Ferme_Popup reach the slot views; an unknown ID, such as the 0 that
	 * Change_Texte_et_Ferme_Popup keeps when no slot matches, returns at once.
	 */
	private static void Set_Argent_Percu(View pobjView, int pintViewID, double pdblMontant, double pdblValeur_Argent, double pdblValeur_Maximum)
	{
		try
		{
			View imgArgent;
			TextView txtArgent;
			
			switch(pintViewID)
			{
			case R.id.txtArgent_Percu:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu);
				break;
			case R.id.txtArgent_Percu_Acc_1:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu_Acc_1);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu_Acc_1);
				break;
			case R.id.txtArgent_Percu_Acc_2:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu_Acc_2);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu_Acc_2);
				break;
			case R.id.txtArgent_Percu_Acc_3:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu_Acc_3);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu_Acc_3);
				break;
			case R.id.txtArgent_Percu_Acc_4:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu_Acc_4);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu_Acc_4);
				break;
			case R.id.txtArgent_Percu_Acc_5:
				imgArgent = (View)pobjView.findViewById(R.id.imgArgent_Percu_Acc_5);
				txtArgent = (TextView)pobjView.findViewById(R.id.txtArgent_Percu_Acc_5);
				break;
			default:
				return;
			}
			
			Set_Argent_Percu(imgArgent, txtArgent, pdblMontant, pdblValeur_Argent, pdblValeur_Maximum);
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Sets one slot's cash display from the mode's Valeur_Argent. A zero value disables and grays
	 * the icon container, so Ouvre_Argent_Percu ignores taps on it; otherwise the container is
	 * enabled and shows either the icon, when pdblMontant is -1, or the formatted amount. pobjLL
	 * must be a LinearLayout, since its children are scanned.
	 */
	private static void Set_Argent_Percu(View pobjLL, TextView pobjTextBox, double pdblMontant, double pdblValeur_Argent, double pdblValeur_Maximum)
	{
		try
		{
			// A mode that takes no cash shows only the icon whatever pdblMontant holds, and the
			// text's tag keeps whatever maximum it had before.
			if (pdblValeur_Argent == 0)
			{
				pobjLL.setEnabled(false);

				// Background
				pobjLL.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception)));

				// Icones.
				for(int intIndex = 0; intIndex < ((LinearLayout)pobjLL).getChildCount(); intIndex++) 
				{
					View objChild = ((LinearLayout)pobjLL).getChildAt(intIndex);
					// Children are matched by class name, so any child whose class name contains
					// ImageView gets the dollar icon as its background.
					if(objChild.getClass().getName().contains("ImageView")) 
					{
						objChild.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.bouton_dollar_ta)));
					}
				}
				
				pobjLL.setVisibility(View.VISIBLE);
				pobjTextBox.setVisibility(View.GONE);
			}
			else
			{
				pobjLL.setEnabled(true);

				// Background
				pobjLL.setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));

				for(int intIndex = 0; intIndex < ((LinearLayout)pobjLL).getChildCount(); intIndex++) 
				{
					View objChild = ((LinearLayout)pobjLL).getChildAt(intIndex);
					if(objChild.getClass().getName().contains("ImageView")) 
					{
						objChild.setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.bouton_dollar_ta));
					}
				}
				
				// -1 is the no-amount value used throughout this class; any other value, including
				// 0, is shown as currency text, for example 5 shows as $5.00.
				if(pdblMontant == -1)
				{
					pobjLL.setVisibility(View.VISIBLE);
					pobjTextBox.setVisibility(View.GONE);
				}
				else
				{
					pobjLL.setVisibility(View.GONE);
					pobjTextBox.setVisibility(View.VISIBLE);
					pobjTextBox.setText(formatter.format(pdblMontant));
				}
								
				// The maximum is kept as a boxed Double on the text view; Ouvre_Argent_Percu reads
				// it back to reject larger entries, and a value of 0 or less turns that limit off.
				pobjTextBox.setTag(pdblValeur_Maximum);
			}
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Returns whether the stop's payment counts as confirmed. Break, ComplementaryActv, PullIn and
	 * PullOut stops always pass. With pbolDestination true only Destination stops need the stored
	 * Mode_Paiement_Valider flag, so an Origine stop passes; with it false every other type needs
	 * the flag, which reads false when absent.
	 */
	public static boolean Verifie_Si_Paiement_Valide(final Boolean pbolDestination, final clsInfo_Arret pobjInfo_Arret)
	{
		try
		{
			if(		 pobjInfo_Arret.TypeAdresse == clsEnum.eType_Adresse_TA.Break
					|| pobjInfo_Arret.TypeAdresse == clsEnum.eType_Adresse_TA.ComplementaryActv
					|| pobjInfo_Arret.TypeAdresse == clsEnum.eType_Adresse_TA.PullIn
					|| pobjInfo_Arret.TypeAdresse == clsEnum.eType_Adresse_TA.PullOut
					)
			{
				return true;
			}
			
			if(pbolDestination)
			{
				return pobjInfo_Arret.TypeAdresse != clsEnum.eType_Adresse_TA.Destination 
						|| clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data,  Mode_Paiement_Valider, false);
			}
			else
			{
				return clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data,  Mode_Paiement_Valider, false);
			}
		}
		catch (Exception e) 
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		// Reached only when one of the checks above threw, so a read error counts as not
		// confirmed.
		return false;
	}
	
	
	/**
	 * Receiver of the OK and Reporter outcomes; the OK handler calls it without a null check, so
	 * setOn_Complete must run before the dialog's buttons are used.
	 */
	iChangement_Mode_Paiement myHandler;
	public void setOn_Complete(iChangement_Mode_Paiement objHandler) { myHandler = objHandler; }
	/**
	 * The drop-down list now open, or null; each new opening, selection and abandoned card read
	 * dismisses it first, so at most one list is tracked.
	 */
	private PopupWindow objPopupWindow_Mode_Paiement_Liste = null;
	/**
	 * Set true whenever a selection, card number or cash amount is changed in the dialog; it only
	 * decides whether pressing Reporter must confirm losing those changes.
	 */
	private boolean m_bolChangement = false;
	/**
	 * True while the OK handler runs on behalf of the Reporter button; reset to false if the user
	 * refuses the confirmation, so a later OK saves normally.
	 */
	private boolean m_bolPresser_Reporter = false;
	/**
	 * Card number of the main slot, loaded from the stop and replaced when a card reader returns a
	 * different number; written back and sent on OK.
	 */
	private String m_strPaiement_Principal_Numero_Carte = "";
	
	/**
	 * Companion card numbers follow the same rule as the main one, one field per slot.
	 */
	private String m_strPaiement_Accompagnateur_Numero_Carte_1 = "";
	private String m_strPaiement_Accompagnateur_Numero_Carte_2 = "";
	private String m_strPaiement_Accompagnateur_Numero_Carte_3 = "";
	private String m_strPaiement_Accompagnateur_Numero_Carte_4 = "";
	private String m_strPaiement_Accompagnateur_Numero_Carte_5 = "";
	
	/**
	 * Set when an access-card read completes with a number; with both IDs not -1, OK copies the
	 * IDs onto the stop and sends a member passage. Only the latest read is kept, whatever slot it
	 * was for.
	 */
	private boolean bolFait_Transaction_Carte_Acces = false;
	private Long lngCarte_Acces_Membre_ID = (long) -1;
	private Long lngCarte_Acces_Membre_Transaction_ID = (long) -1;
	
	/**
	 * Cash received per slot, -1 meaning none entered; updated by Ouvre_Argent_Percu and reset to
	 * -1 on OK for any slot whose chosen mode has a Valeur_Argent of 0.
	 */
	private double m_dblArgent_Percu = -1;
	private double m_dblArgent_Percu_Accompagnateur_1 = -1;
	private double m_dblArgent_Percu_Accompagnateur_2 = -1;
	private double m_dblArgent_Percu_Accompagnateur_3 = -1;
	private double m_dblArgent_Percu_Accompagnateur_4 = -1;
	private double m_dblArgent_Percu_Accompagnateur_5 = -1;
	
	/**
	 * Returns instance and static state to its initial values so no card number, amount or
	 * access-card transaction from a previous stop carries into the next dialog. An open popup is
	 * forgotten, not dismissed.
	 */
	public void Reset_Vars()
	{
		objPopupWindow_Mode_Paiement_Liste = null;
		m_bolChangement = false;
		m_bolPresser_Reporter = false;
		m_strPaiement_Principal_Numero_Carte = "";
		
		m_strPaiement_Accompagnateur_Numero_Carte_1 = "";
		m_strPaiement_Accompagnateur_Numero_Carte_2 = "";
		m_strPaiement_Accompagnateur_Numero_Carte_3 = "";
		m_strPaiement_Accompagnateur_Numero_Carte_4 = "";
		m_strPaiement_Accompagnateur_Numero_Carte_5 = "";
		
		m_dblArgent_Percu = -1;
		m_dblArgent_Percu_Accompagnateur_1 = -1;
		m_dblArgent_Percu_Accompagnateur_2 = -1;
		m_dblArgent_Percu_Accompagnateur_3 = -1;
		m_dblArgent_Percu_Accompagnateur_4 = -1;
		m_dblArgent_Percu_Accompagnateur_5 = -1;
		objPaiement_Principal = null;
		objPaiement_Accompagnateur_1 = null;
		objPaiement_Accompagnateur_2 = null;
		objPaiement_Accompagnateur_3 = null;
		objPaiement_Accompagnateur_4 = null;
		objPaiement_Accompagnateur_5 = null;
		bolFait_Transaction_Carte_Acces = false;
		lngCarte_Acces_Membre_ID = (long) -1;
		lngCarte_Acces_Membre_Transaction_ID = (long) -1;
	}
	
	/**
	 * Convenience overload that leaves mode changes allowed.
	 */
	public final void Affiche_Changement_Mode_Paiement(final String pstrTitre, final clsInfo_Arret pobjInfo_Arret, final Boolean pbolDesactive_Reporter)
	{
		Affiche_Changement_Mode_Paiement(pstrTitre, pobjInfo_Arret, pbolDesactive_Reporter, false);
	}
	
	/**
	 * Builds and shows the dialog for one stop; nothing is shown when the stop or its link has a
	 * nonzero Statut. The dialog works on copies held in instance fields and view tags and changes
	 * hmSequence_Data only in the OK handler, so Cancel discards everything.
	 */
	public final void Affiche_Changement_Mode_Paiement(final String pstrTitre, final clsInfo_Arret pobjInfo_Arret, Boolean pbolDesactive_Reporter, Boolean pbolDesactive_Changement)
	{
		try
		{
			// Must come first: the stored values read below overwrite these defaults, and the
			// status return just after leaves the class with cleared state.
			Reset_Vars();
			
			if(pobjInfo_Arret.Statut != 0 || pobjInfo_Arret.objLiaison.Statut != 0)
			{
				return;
			}
						
			// Each slot has a mode code, an optional tab-separated filter of codes to offer, and a
			// card number; absent keys read as empty strings.
			final String strPrincipal_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Principal, "");
			final String strPrincipal_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Principal_Filtre, "");
			m_strPaiement_Principal_Numero_Carte = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Principal_Numero_Carte, "");
			
			final String strAcc1_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_1, "");
			final String strAcc1_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Filtre_1, "");
			m_strPaiement_Accompagnateur_Numero_Carte_1 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_1, "");
			
			final String strAcc2_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_2, "");
			final String strAcc2_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Filtre_2, "");
			m_strPaiement_Accompagnateur_Numero_Carte_2 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_2, "");
			
			final String strAcc3_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_3, "");
			final String strAcc3_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Filtre_3, "");
			m_strPaiement_Accompagnateur_Numero_Carte_3 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_3, "");
			
			final String strAcc4_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_4, "");
			final String strAcc4_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Filtre_4, "");
			m_strPaiement_Accompagnateur_Numero_Carte_4 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_4, "");

			final String strAcc5_Code = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_5, "");
			final String strAcc5_Filtre = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Filtre_5, "");
			m_strPaiement_Accompagnateur_Numero_Carte_5 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_5, "");
			
			// Client age category, -1 when absent; Popule_Combo_Mode_Paiement treats -1 as
			// matching any age category.
			final int intType_Categorie_Age_Client = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, MPaie_Type_Categorie_Age_Client, -1);
		
			// Cash amounts default to -1.0, the no-amount value, when the stop holds none.
			m_dblArgent_Percu = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Argent_Percu, -1.0);
			m_dblArgent_Percu_Accompagnateur_1 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_1, -1.0);
			m_dblArgent_Percu_Accompagnateur_2 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_2, -1.0);
			m_dblArgent_Percu_Accompagnateur_3 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_3, -1.0);
			m_dblArgent_Percu_Accompagnateur_4 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_4, -1.0);
			m_dblArgent_Percu_Accompagnateur_5 = clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_5, -1.0);

			// Each mode object is dereferenced below without a null check, so if a lookup gave
			// null the call would fail into the catch at the end and no dialog would show.
			objPaiement_Principal = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strPrincipal_Code);
			objPaiement_Accompagnateur_1 = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strAcc1_Code);
			objPaiement_Accompagnateur_2 = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strAcc2_Code);
			objPaiement_Accompagnateur_3 = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strAcc3_Code);
			objPaiement_Accompagnateur_4 = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strAcc4_Code);
			objPaiement_Accompagnateur_5 = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strAcc5_Code);
			
			// Reporter is offered only when this setting is on; the button stays disabled
			// otherwise.
			boolean bolReporter_Possible = objGlobal.objConfig.TA_MDT_Active_Reporter_Dans_Mode_Paiement;
			
			// The layout is inflated without a parent and set as the dialog's content only at the
			// end, after every view is configured.
			final Dialog dlgPaiement = new clsDialog(objGlobal.objMain);
			final View m_objView = ( (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement, null);
			dlgPaiement.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// ########### DESACTIVE BARRE DE BAS SUR SAMSUNG
			if (objGlobal.bolDesactive_Barre_Bas_Samsung)
			{
				// The same value is passed as flags and mask, which turns those window flag bits
				// on and leaves the others unchanged.
				int flags = 8;
				dlgPaiement.getWindow().setFlags(flags, flags);
			}
			
			// Runs before the per-slot Set_Argent_Percu calls below, which then override the icon
			// and text visibility of each slot.
			Reset_Template_Argent_Percu(m_objView);
			
			final Button btnCancel = (Button)m_objView.findViewById(R.id.btnCancel);
			final Button btnOK = (Button)m_objView.findViewById(R.id.btnOK);
			final Button btnReporter = (Button)m_objView.findViewById(R.id.btnReporter);
			btnReporter.setEnabled(false);
			final TextView lblTitre = (TextView)m_objView.findViewById(R.id.lblTitre);
			final TextView lblTitre_2 = (TextView)m_objView.findViewById(R.id.lblTitre_2);
			final TextView txtMode_Principal = (TextView)m_objView.findViewById(R.id.txtMode_Principal);
			final TextView txtMode_Accompagnateur_1 = (TextView)m_objView.findViewById(R.id.txtMode_Accompagnateur_1);
			// Final copies of locals so the anonymous listeners below can capture them.
			final Button btnOK_id = btnOK;
			final TextView txtMode_Accompagnateur_2 = (TextView)m_objView.findViewById(R.id.txtMode_Accompagnateur_2);
			final Dialog dialog = dlgPaiement;
			final TextView txtMode_Accompagnateur_3 = (TextView)m_objView.findViewById(R.id.txtMode_Accompagnateur_3);
			final String strPaiement_Accompagnateur_2_Filtre = strAcc2_Filtre;
			final TextView txtMode_Accompagnateur_4 = (TextView)m_objView.findViewById(R.id.txtMode_Accompagnateur_4);
			final String strPaiement_Accompagnateur_1_Filtre = strAcc1_Filtre;
			final TextView txtMode_Accompagnateur_5 = (TextView)m_objView.findViewById(R.id.txtMode_Accompagnateur_5);
			final String strPaiement_Principal_Filtre = strPrincipal_Filtre;
			
			final TableLayout tlAccompagnateur_4 = (TableLayout)m_objView.findViewById(R.id.tlAccompagnateur_4);
			final int intType_Categorie_Age_Client_Principal = intType_Categorie_Age_Client;
			final TableLayout tlAccompagnateur_5 = (TableLayout)m_objView.findViewById(R.id.tlAccompagnateur_5);
			
			// Captured later as bolReporter_Enabled_Final; it lets the OK handler defer a stop
			// even while required fields are still unfilled.
			Boolean bolReporter_Enabled = false;
			
			
			// Icône des boutons (+ ou flèche)
			if(objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement)
			{
				// Only the icon differs with this setting; Ouvre_Argent_Percu stores the entered
				// amount as the new value either way.
				m_objView.findViewById(R.id.ivSigne_Argent).setBackgroundResource(R.drawable.bouton_plus_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_1).setBackgroundResource(R.drawable.bouton_plus_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_2).setBackgroundResource(R.drawable.bouton_plus_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_3).setBackgroundResource(R.drawable.bouton_plus_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_4).setBackgroundResource(R.drawable.bouton_plus_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_5).setBackgroundResource(R.drawable.bouton_plus_ta);
			}
			else
			{
				m_objView.findViewById(R.id.ivSigne_Argent).setBackgroundResource(R.drawable.bouton_fleche_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_1).setBackgroundResource(R.drawable.bouton_fleche_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_2).setBackgroundResource(R.drawable.bouton_fleche_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_3).setBackgroundResource(R.drawable.bouton_fleche_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_4).setBackgroundResource(R.drawable.bouton_fleche_ta);
				m_objView.findViewById(R.id.ivSigne_Argent_Acc_5).setBackgroundResource(R.drawable.bouton_fleche_ta);
			}
			
			lblTitre.setText(pstrTitre);
			
			lblTitre_2.setVisibility(View.GONE);
			// When enabled, the second title shows the other end of the trip: the destination for
			// an Origine stop, the origin otherwise. Any failure leaves the label hidden, as
			// visibility is set last.
			if(objGlobal.objConfig.TA_MDT_Voir_Destination_Popup_Mode_Paiement)
			{
				try
				{
					if(pobjInfo_Arret.TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
					{
						lblTitre_2.setText(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Adresse_Destination, ""));
					}
					else
					{
						lblTitre_2.setText(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Adresse_Origine, ""));
					}
					
					lblTitre_2.setVisibility(View.VISIBLE);
				}
				catch(Exception e1) {}
				
			}
			
			// Companion rows 4 and 5 are hidden unless the setting is 4 or 5; a hidden row's mode
			// is still read at open and saved on OK.
			tlAccompagnateur_4.setVisibility(View.GONE);
			tlAccompagnateur_5.setVisibility(View.GONE);
			
			if (objGlobal.objConfig.TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement == 4) {
				tlAccompagnateur_4.setVisibility(View.VISIBLE);
			} else if (objGlobal.objConfig.TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement == 5) {
				tlAccompagnateur_4.setVisibility(View.VISIBLE);
				tlAccompagnateur_5.setVisibility(View.VISIBLE);
			}
			
			// The tag holds the mode object shown in each slot; Change_Texte_et_Ferme_Popup
			// replaces it on selection, and the OK handler reads codes from these tags rather than
			// from the static fields.
			txtMode_Principal.setText(objPaiement_Principal.Recupere_Description());
			txtMode_Principal.setTag(objPaiement_Principal);
			txtMode_Accompagnateur_1.setText(objPaiement_Accompagnateur_1.Recupere_Description());
			txtMode_Accompagnateur_2.setText(objPaiement_Accompagnateur_2.Recupere_Description());
			txtMode_Accompagnateur_3.setText(objPaiement_Accompagnateur_3.Recupere_Description());
			txtMode_Accompagnateur_4.setText(objPaiement_Accompagnateur_4.Recupere_Description());
			txtMode_Accompagnateur_5.setText(objPaiement_Accompagnateur_5.Recupere_Description());
			
			txtMode_Accompagnateur_1.setTag(objPaiement_Accompagnateur_1);
			txtMode_Accompagnateur_2.setTag(objPaiement_Accompagnateur_2);
			txtMode_Accompagnateur_3.setTag(objPaiement_Accompagnateur_3);
			txtMode_Accompagnateur_4.setTag(objPaiement_Accompagnateur_4);
			txtMode_Accompagnateur_5.setTag(objPaiement_Accompagnateur_5);
						
			// A mandatory companion gets the green icon; when changes are disabled by setting or
			// argument, slot 1 is also grayed and disabled, and its click listener then returns
			// without opening a list.
			if(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Accompagnateur_Obligatoire, false))
			{
				m_objView.findViewById(R.id.ivAccompagnateur_1).setBackgroundResource(R.drawable.bonhomme_vert);
				
				// SI LE CHANGEMENT DES ACC EST DÉSACTIVÉ MAIS QUE LE PAIEMENT ACC EST OBLIGATOIRE, GRISE.
				if(objGlobal.objConfig.TA_MDT_Desactive_Changement_Mode_Paiement_Accompagnateur_Obligatoire || pbolDesactive_Changement)
				{
					txtMode_Accompagnateur_1.setEnabled(false);
					txtMode_Accompagnateur_1.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
			}
			else
			{
				m_objView.findViewById(R.id.ivAccompagnateur_1).setBackgroundResource(R.drawable.bonhomme_bleu);
			}
			
			// With additions disabled, only empty companion slots are locked, so companions
			// already present can still be changed or removed.
			if(objGlobal.objConfig.TA_MDT_Desactive_Ajout_Accompagnateur || pbolDesactive_Changement)
			{
				if(objPaiement_Accompagnateur_1.Recupere_Description().isEmpty())
				{
					txtMode_Accompagnateur_1.setEnabled(false);
					txtMode_Accompagnateur_1.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
				
				if(objPaiement_Accompagnateur_2.Recupere_Description().isEmpty())
				{
					txtMode_Accompagnateur_2.setEnabled(false);
					txtMode_Accompagnateur_2.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
				
				if(objPaiement_Accompagnateur_3.Recupere_Description().isEmpty())
				{
					txtMode_Accompagnateur_3.setEnabled(false);
					txtMode_Accompagnateur_3.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
				
				if(objPaiement_Accompagnateur_4.Recupere_Description().isEmpty())
				{
					txtMode_Accompagnateur_4.setEnabled(false);
					txtMode_Accompagnateur_4.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
				
				if(objPaiement_Accompagnateur_5.Recupere_Description().isEmpty())
				{
					txtMode_Accompagnateur_5.setEnabled(false);
					txtMode_Accompagnateur_5.setBackgroundDrawable(clsUtils.convertToGrayscale(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte)));
				}
			}
			
			//############# Argent Percu
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu, m_dblArgent_Percu, objPaiement_Principal.Valeur_Argent, objPaiement_Principal.Valeur_Argent_Maximum);
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu_Acc_1, m_dblArgent_Percu_Accompagnateur_1, objPaiement_Accompagnateur_1.Valeur_Argent, objPaiement_Accompagnateur_1.Valeur_Argent_Maximum);
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu_Acc_2, m_dblArgent_Percu_Accompagnateur_2, objPaiement_Accompagnateur_2.Valeur_Argent, objPaiement_Accompagnateur_2.Valeur_Argent_Maximum);
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu_Acc_3, m_dblArgent_Percu_Accompagnateur_3, objPaiement_Accompagnateur_3.Valeur_Argent, objPaiement_Accompagnateur_3.Valeur_Argent_Maximum);
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu_Acc_4, m_dblArgent_Percu_Accompagnateur_4, objPaiement_Accompagnateur_4.Valeur_Argent, objPaiement_Accompagnateur_4.Valeur_Argent_Maximum);
			Set_Argent_Percu(m_objView, R.id.txtArgent_Percu_Acc_5, m_dblArgent_Percu_Accompagnateur_5, objPaiement_Accompagnateur_5.Valeur_Argent, objPaiement_Accompagnateur_5.Valeur_Argent_Maximum);
			
			// Reporter is enabled only when the setting allows it and
			// Verifie_Si_Paiement_Valide(true, ...) passes, for example an Origine stop at once, a
			// Destination stop only once validated.
			if(bolReporter_Possible && Verifie_Si_Paiement_Valide(true, pobjInfo_Arret))
			{
				btnCancel.setEnabled(true);
				btnReporter.setEnabled(true);
				bolReporter_Enabled = true;
			}
			else if(bolReporter_Possible)
			{
				btnReporter.setEnabled(false);
				bolReporter_Enabled = false;
			}
			
			// The caller's request to disable deferral wins over the checks above.
			if(pbolDesactive_Reporter)
			{
				btnReporter.setEnabled(false);
				bolReporter_Enabled = false;
			}
						
			// A description containing -- marks a slot with no real mode; it is replaced by the
			// prompt text, which the OK handler treats as unfilled and refuses to save.
			if(txtMode_Principal.getText().toString().contains("--"))
			{
				txtMode_Principal.setText("Veuillez choisir");
				txtMode_Principal.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Principal.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}
			
			if(txtMode_Accompagnateur_1.getText().toString().contains("--"))
			{
				txtMode_Accompagnateur_1.setText("Veuillez choisir");
				txtMode_Accompagnateur_1.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Accompagnateur_1.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}
			
			if(txtMode_Accompagnateur_2.getText().toString().contains("--"))
			{
				txtMode_Accompagnateur_2.setText("Veuillez choisir");
				txtMode_Accompagnateur_2.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Accompagnateur_2.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}
			
			if(txtMode_Accompagnateur_3.getText().toString().contains("--"))
			{
				txtMode_Accompagnateur_3.setText("Veuillez choisir");
				txtMode_Accompagnateur_3.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Accompagnateur_3.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}
			
			if(txtMode_Accompagnateur_4.getText().toString().contains("--"))
			{
				txtMode_Accompagnateur_4.setText("Veuillez choisir");
				txtMode_Accompagnateur_4.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Accompagnateur_4.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}
			
			if(txtMode_Accompagnateur_5.getText().toString().contains("--"))
			{
				txtMode_Accompagnateur_5.setText("Veuillez choisir");
				txtMode_Accompagnateur_5.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
			}
			else
			{
				txtMode_Accompagnateur_5.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_black));
			}			
			
			// FORCE LA CONFIRMATION DES NUMÉROS DE CARTES
			if(	objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte
					&& !Verifie_Si_Paiement_Valide(false, pobjInfo_Arret)
					&& (objPaiement_Principal.Type_Carte.equals("Opus") 
						|| objPaiement_Principal.Type_Carte.equals("Multi")
						|| objPaiement_Principal.Type_Carte.equals("Multi_Reduit")
					)
				)
			{	
				if(!m_strPaiement_Principal_Numero_Carte.isEmpty())
				{
					txtMode_Principal.setText("** " + objPaiement_Principal.Recupere_Description() + " **");
					txtMode_Principal.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
				
				if(!m_strPaiement_Accompagnateur_Numero_Carte_1.isEmpty())
				{
					txtMode_Accompagnateur_1.setText("** " + objPaiement_Accompagnateur_1.Recupere_Description() + " **");
					txtMode_Accompagnateur_1.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
				
				if(!m_strPaiement_Accompagnateur_Numero_Carte_2.isEmpty())
				{
					txtMode_Accompagnateur_2.setText("** " + objPaiement_Accompagnateur_2.Recupere_Description() + " **");
					txtMode_Accompagnateur_2.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
				
				if(!m_strPaiement_Accompagnateur_Numero_Carte_3.isEmpty())
				{
					txtMode_Accompagnateur_3.setText("** " + objPaiement_Accompagnateur_3.Recupere_Description() + " **");
					txtMode_Accompagnateur_3.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
				
				if(!m_strPaiement_Accompagnateur_Numero_Carte_4.isEmpty())
				{
					txtMode_Accompagnateur_4.setText("** " + objPaiement_Accompagnateur_4.Recupere_Description() + " **");
					txtMode_Accompagnateur_4.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
				
				if(!m_strPaiement_Accompagnateur_Numero_Carte_5.isEmpty())
				{
					txtMode_Accompagnateur_5.setText("** " + objPaiement_Accompagnateur_5.Recupere_Description() + " **");
					txtMode_Accompagnateur_5.setTextColor(objGlobal.objMain.getResources().getColor(R.color.DarkViolet));
				}
			}
			
			//######################### On click event
			
			m_objView.findViewById(R.id.txtMode_Principal).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					// Unlike the companion slots, the main slot has no enabled check, so it opens
					// its list whenever tapped.
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					// For the STM configuration the list is built around the mode read from
					// hmSequence_Data_Original; otherwise, or when that read fails, the mode
					// loaded at open is used.
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Principal, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Principal; }
					
					// -1 is passed for the category because the main slot's list filters by the
					// base mode's own Type_Categorie instead.
					Ouvre_Mode_Paiement_Liste(v, false, objModePaiementRecupere, -1, intType_Categorie_Age_Client_Principal, strPaiement_Principal_Filtre);
				}
			});

			m_objView.findViewById(R.id.txtMode_Accompagnateur_1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					// Slots disabled when the dialog opened ignore taps.
					if(!m_objView.findViewById(R.id.txtMode_Accompagnateur_1).isEnabled()){ return; }
					
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Accompagnateur_1, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Accompagnateur_1; }
					
					// Companion lists are limited by the main mode's Type_Categorie as loaded at
					// open, not by a main mode chosen since in this dialog.
					Ouvre_Mode_Paiement_Liste(v, true, objModePaiementRecupere, objPaiement_Principal.Type_Categorie, intType_Categorie_Age_Client_Principal, strPaiement_Accompagnateur_1_Filtre);
				}
			});
			
			m_objView.findViewById(R.id.txtMode_Accompagnateur_2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					if(!m_objView.findViewById(R.id.txtMode_Accompagnateur_2).isEnabled()){ return; }
					
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Accompagnateur_2, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Accompagnateur_2; }

					Ouvre_Mode_Paiement_Liste(v, true, objModePaiementRecupere, objPaiement_Principal.Type_Categorie, intType_Categorie_Age_Client_Principal, strPaiement_Accompagnateur_2_Filtre);
				}
			});
			
			m_objView.findViewById(R.id.txtMode_Accompagnateur_3).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					if(!m_objView.findViewById(R.id.txtMode_Accompagnateur_3).isEnabled()){ return; }
					
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Accompagnateur_3, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Accompagnateur_3; }

					// Slots 3 to 5 pass the filters read at open directly; they hold the same kind
					// of value as the final copies used by slots 1 and 2.
					Ouvre_Mode_Paiement_Liste(v, true, objModePaiementRecupere, objPaiement_Principal.Type_Categorie, intType_Categorie_Age_Client_Principal, strAcc3_Filtre);
				}
			});
			
			m_objView.findViewById(R.id.txtMode_Accompagnateur_4).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					if(!m_objView.findViewById(R.id.txtMode_Accompagnateur_4).isEnabled()){ return; }
					
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Accompagnateur_4, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Accompagnateur_4; }

					Ouvre_Mode_Paiement_Liste(v, true, objModePaiementRecupere, objPaiement_Principal.Type_Categorie, intType_Categorie_Age_Client_Principal, strAcc4_Filtre);
				}
			});
			
			m_objView.findViewById(R.id.txtMode_Accompagnateur_5).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					if(!m_objView.findViewById(R.id.txtMode_Accompagnateur_5).isEnabled()){ return; }
					
					clsMode_Paiement_TA objModePaiementRecupere = null;
					
					if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
					{
						try {
							objModePaiementRecupere = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data_Original, Mode_Paiement_Accompagnateur_5, ""));
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
					}
					
					if(objModePaiementRecupere == null){ objModePaiementRecupere = objPaiement_Accompagnateur_5; }

					Ouvre_Mode_Paiement_Liste(v, true, objModePaiementRecupere, objPaiement_Principal.Type_Categorie, intType_Categorie_Age_Client_Principal, strAcc5_Filtre);
				}
			});
			
			// Argent percu
			
			m_objView.findViewById(R.id.llArgent_Percu).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					// The field is read at tap time, so Ouvre_Argent_Percu compares the entry with
					// the latest amount, not the one loaded at open.
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu), R.id.txtArgent_Percu, m_dblArgent_Percu);
				}
			});
			
			m_objView.findViewById(R.id.llArgent_Percu_Acc_1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu_Acc_1), R.id.txtArgent_Percu_Acc_1, m_dblArgent_Percu_Accompagnateur_1);
				}
			});
			
			m_objView.findViewById(R.id.llArgent_Percu_Acc_2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu_Acc_2), R.id.txtArgent_Percu_Acc_2, m_dblArgent_Percu_Accompagnateur_2);
				}
			});
			
			m_objView.findViewById(R.id.llArgent_Percu_Acc_3).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu_Acc_3), R.id.txtArgent_Percu_Acc_3, m_dblArgent_Percu_Accompagnateur_3);
				}
			});
			
			m_objView.findViewById(R.id.llArgent_Percu_Acc_4).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu_Acc_4), R.id.txtArgent_Percu_Acc_4, m_dblArgent_Percu_Accompagnateur_4);
				}
			});
			
			m_objView.findViewById(R.id.llArgent_Percu_Acc_5).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) 
				{
					Ouvre_Argent_Percu(m_objView.findViewById(R.id.imgArgent_Percu_Acc_5), R.id.txtArgent_Percu_Acc_5, m_dblArgent_Percu_Accompagnateur_5);
				}
			});
			
			//######
			
			btnCancel.setOnClickListener(new View.OnClickListener()  {
				
				@Override
				public void onClick(View v) 
				{
					// Cancel only closes; since nothing was written to hmSequence_Data, all
					// selections, card reads and amounts are dropped and no access-card passage is
					// sent.
					dialog.dismiss();
				}
			});
			
			btnReporter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Reporter shares the OK handler; this flag tells it to defer instead of save.
					m_bolPresser_Reporter = true;
					btnOK_id.performClick();
				}
			});
			
			final Boolean bolReporter_Enabled_Final = bolReporter_Enabled;
			View.OnClickListener ocOK;
			
			ocOK = new View.OnClickListener()  {
				
				@Override
				public void onClick(View v) 
				{
					// Blocks saving while any slot shows the prompt or a ** marked description.
					// When Reporter triggered this and deferral is enabled, the stop is deferred
					// anyway, with nothing stored.
					if(	  txtMode_Principal.getText().toString().contains("Veuillez choisir") 
						|| txtMode_Accompagnateur_1.getText().toString().contains("Veuillez choisir")
						|| txtMode_Accompagnateur_2.getText().toString().contains("Veuillez choisir")
						|| txtMode_Accompagnateur_3.getText().toString().contains("Veuillez choisir")
						|| txtMode_Accompagnateur_4.getText().toString().contains("Veuillez choisir")
						|| txtMode_Accompagnateur_5.getText().toString().contains("Veuillez choisir")
						|| (txtMode_Principal.getText().toString().startsWith("**") && txtMode_Principal.getText().toString().endsWith("**"))
						|| (txtMode_Accompagnateur_1.getText().toString().startsWith("**") && txtMode_Accompagnateur_1.getText().toString().endsWith("**"))
						|| (txtMode_Accompagnateur_2.getText().toString().startsWith("**") && txtMode_Accompagnateur_2.getText().toString().endsWith("**"))
						|| (txtMode_Accompagnateur_3.getText().toString().startsWith("**") && txtMode_Accompagnateur_3.getText().toString().endsWith("**"))
						|| (txtMode_Accompagnateur_4.getText().toString().startsWith("**") && txtMode_Accompagnateur_4.getText().toString().endsWith("**"))
						|| (txtMode_Accompagnateur_5.getText().toString().startsWith("**") && txtMode_Accompagnateur_5.getText().toString().endsWith("**"))
					)
					{
						if(bolReporter_Enabled_Final && m_bolPresser_Reporter)
						{
							dialog.dismiss();
							if(m_bolPresser_Reporter) { myHandler.onReporter(pobjInfo_Arret); }
						}
						else
						{
							clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Remplir_Tous_Champs_Requis), clsEnum.eType_Couleur_MessageBox.Mauve, false);
						}
						return;
					}
					
					// Because && binds tighter than ||, this holds exactly when Reporter was not
					// pressed, whatever m_bolChangement is; so a normal OK always saves and sends,
					// even with no change.
					if(m_bolChangement && !m_bolPresser_Reporter || !m_bolPresser_Reporter)
					{
						String strCode_Principal_Final = "";
						// Codes come from the slot tags, the modes now shown; a null code is
						// stored as an empty string.
						String strCodePrincipal = ((clsMode_Paiement_TA) txtMode_Principal.getTag()).Code;
						String strCodeAcc1 = ((clsMode_Paiement_TA) txtMode_Accompagnateur_1.getTag()).Code;
						String strCodeAcc2 = ((clsMode_Paiement_TA) txtMode_Accompagnateur_2.getTag()).Code;
						String strCodeAcc3 = ((clsMode_Paiement_TA) txtMode_Accompagnateur_3.getTag()).Code;
						String strCodeAcc4 = ((clsMode_Paiement_TA) txtMode_Accompagnateur_4.getTag()).Code;
						String strCodeAcc5 = ((clsMode_Paiement_TA) txtMode_Accompagnateur_5.getTag()).Code;
						
						strCode_Principal_Final = strCodePrincipal == null ? "" : strCodePrincipal;
						strCodeAcc1 = strCodeAcc1 == null ? "" : strCodeAcc1;
						strCodeAcc2 = strCodeAcc2 == null ? "" : strCodeAcc2;
						strCodeAcc3 = strCodeAcc3 == null ? "" : strCodeAcc3;
						strCodeAcc4 = strCodeAcc4 == null ? "" : strCodeAcc4;
						strCodeAcc5 = strCodeAcc5 == null ? "" : strCodeAcc5;
						
						String strNom_Accompagnateur = "";
						
						//#################### Si le mode de paiement n'a pas de valeur d'argent, remettre l'argent perçu à rien.
						if(objGlobal.objConfig.bolTA_Active_Argent_Percu)
						{
							// Clears the cash of each slot whose chosen mode takes no cash, so an
							// amount entered under a previous mode is not stored or sent.
							if(((clsMode_Paiement_TA) txtMode_Principal.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu = -1;
							}
							
							if(((clsMode_Paiement_TA) txtMode_Accompagnateur_1.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu_Accompagnateur_1 = -1;
							}
							
							if(((clsMode_Paiement_TA) txtMode_Accompagnateur_2.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu_Accompagnateur_2 = -1;
							}
							
							if(((clsMode_Paiement_TA) txtMode_Accompagnateur_3.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu_Accompagnateur_3 = -1;
							}
							
							if(((clsMode_Paiement_TA) txtMode_Accompagnateur_4.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu_Accompagnateur_4 = -1;
							}
							
							if(((clsMode_Paiement_TA) txtMode_Accompagnateur_5.getTag()).Valeur_Argent == 0) 
							{
								m_dblArgent_Percu_Accompagnateur_5 = -1;
							}
						}
						//#################### 
						
						//#################### Remettre le code à rien si l'accompagnateur est aucun
						if(strCodeAcc1.equals("---") || strCodeAcc1.equals("Aucun")) { strCodeAcc1 = ""; }
						if(strCodeAcc2.equals("---") || strCodeAcc2.equals("Aucun")) { strCodeAcc2 = ""; }
						if(strCodeAcc3.equals("---") || strCodeAcc3.equals("Aucun")) { strCodeAcc3 = ""; }
						if(strCodeAcc4.equals("---") || strCodeAcc4.equals("Aucun")) { strCodeAcc4 = ""; }
						if(strCodeAcc5.equals("---") || strCodeAcc5.equals("Aucun")) { strCodeAcc5 = ""; }
						//#################### 
						
						int intNombre_Accompagnateur = 0;
						
						// Counts filled companion slots; for example codes A, empty and B in slots
						// 1 to 3 give a count of 2.
						if(!strCodeAcc1.equals("")){ intNombre_Accompagnateur += 1;	strNom_Accompagnateur += strCodeAcc1; }
						if(!strCodeAcc2.equals("")){ intNombre_Accompagnateur += 1;	if(!strNom_Accompagnateur.equals("")) { strNom_Accompagnateur += ", "; } strNom_Accompagnateur += strCodeAcc2; }
						if(!strCodeAcc3.equals("")){ intNombre_Accompagnateur += 1;	if(!strNom_Accompagnateur.equals("")) { strNom_Accompagnateur += ", "; } strNom_Accompagnateur += strCodeAcc3; }
						if(!strCodeAcc4.equals("")){ intNombre_Accompagnateur += 1;	if(!strNom_Accompagnateur.equals("")) { strNom_Accompagnateur += ", "; } strNom_Accompagnateur += strCodeAcc4; }
						if(!strCodeAcc5.equals("")){ intNombre_Accompagnateur += 1;	if(!strNom_Accompagnateur.equals("")) { strNom_Accompagnateur += ", "; } strNom_Accompagnateur += strCodeAcc5; }
						
						try
						{
							//######## Envoi Message du changement d'accompagnateur
							if((objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STL || objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STL_Chartrand || objGlobal.objConfig.Type_Config_TA == eType_Config_TA.RTL) 
									&& clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Nombre_Accompagnateur, 0) != intNombre_Accompagnateur)
							{
								strNom_Accompagnateur = "";
								
								try{
									if(pobjInfo_Arret != null)
									{
										strNom_Accompagnateur = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));
									}
								}catch(Exception e){}
								
								// More companions than stored gives an addition message typed ACC;
								// fewer gives a removal message typed AIDANT for RTL and ACC
								// otherwise.
								if(intNombre_Accompagnateur > clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Nombre_Accompagnateur, 0))
								{	
									objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(0, clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data,  SequenceData_ID, 0),  "Ajout d'un accompagnateur [" + strNom_Accompagnateur + "]", "ACC");
								}
								else
								{
									String strType_Message = objGlobal.objConfig.Type_Config_TA == eType_Config_TA.RTL ? "AIDANT" : "ACC";
									objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(0, clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data,  SequenceData_ID, 0),  "Retrait d'un accompagnateur ["+ strNom_Accompagnateur + "]", strType_Message);
								}
							}
						}catch(Exception e){ clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace())); }
						
						// Writes every slot, including hidden rows 4 and 5 with their card numbers
						// and amounts, back to the stop before sending.
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Principal, strCode_Principal_Final);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Principal_Numero_Carte, m_strPaiement_Principal_Numero_Carte);

						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_1, strCodeAcc1);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_1, m_strPaiement_Accompagnateur_Numero_Carte_1);
						
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_2, strCodeAcc2);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_2, m_strPaiement_Accompagnateur_Numero_Carte_2);
						
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_3, strCodeAcc3);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_3, m_strPaiement_Accompagnateur_Numero_Carte_3);
						
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_4, strCodeAcc4);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_4, m_strPaiement_Accompagnateur_Numero_Carte_4);
						
						
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_5, strCodeAcc5);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Numero_Carte_5, m_strPaiement_Accompagnateur_Numero_Carte_5);
						
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Argent_Percu, m_dblArgent_Percu);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_1, m_dblArgent_Percu_Accompagnateur_1);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_2, m_dblArgent_Percu_Accompagnateur_2);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_3, m_dblArgent_Percu_Accompagnateur_3);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_4, m_dblArgent_Percu_Accompagnateur_4);
						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Accompagnateur_Argent_Percu_5, m_dblArgent_Percu_Accompagnateur_5);

						clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Nombre_Accompagnateur, intNombre_Accompagnateur);
						
						// Reporter was not pressed in this branch, so the stop is marked
						// validated, which lets Verifie_Si_Paiement_Valide pass on later openings
						// and so can enable Reporter.
						if(!m_bolPresser_Reporter){ clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Valider, true); }
						else { clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Valider, false); }
						
						if(pobjInfo_Arret.hmSequence_Data != null)
						{
							// Sends the values as now stored, with the validation flag read back
							// from hmSequence_Data rather than from a local.
							objGlobal.g_objCommunication_Serveur.Envoi_Change_Mode_Paiement_TA(
									clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, SequenceData_ID, 0),
									strCode_Principal_Final, 
									m_strPaiement_Principal_Numero_Carte, 
									strCodeAcc1, 
									m_strPaiement_Accompagnateur_Numero_Carte_1, 
									strCodeAcc2, 
									m_strPaiement_Accompagnateur_Numero_Carte_2, 
									strCodeAcc3, 
									m_strPaiement_Accompagnateur_Numero_Carte_3, 
									strCodeAcc4, 
									m_strPaiement_Accompagnateur_Numero_Carte_4, 
									strCodeAcc5, 
									m_strPaiement_Accompagnateur_Numero_Carte_5, 
									m_dblArgent_Percu,
									m_dblArgent_Percu_Accompagnateur_1,
									m_dblArgent_Percu_Accompagnateur_2,
									m_dblArgent_Percu_Accompagnateur_3,
									m_dblArgent_Percu_Accompagnateur_4,
                                    m_dblArgent_Percu_Accompagnateur_5,
									intNombre_Accompagnateur,
									clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Valider, false)
								);
						}
						
						//###############################################################
						// ---> Ajout du passage du membre accès
						if(bolFait_Transaction_Carte_Acces)
						{
							// The passage is sent only when the access-card read returned real
							// IDs; the position and confidence values sent are zero.
							if(lngCarte_Acces_Membre_ID != -1 && lngCarte_Acces_Membre_Transaction_ID != -1)
							{
								pobjInfo_Arret.Carte_Acces_Membre_ID = lngCarte_Acces_Membre_ID;
								pobjInfo_Arret.Carte_Acces_Membre_Transaction_ID = lngCarte_Acces_Membre_Transaction_ID;
								
								if(pobjInfo_Arret.hmSequence_Data != null)
								{
									long intLatitude = 0;
									long intLongitude = 0;
									long intNiv_Confiance = 0;
									
									objGlobal.g_objCommunication_Serveur.Envoi_TC_Ajout_Passage_Membre(lngCarte_Acces_Membre_ID, 
																  		lngCarte_Acces_Membre_Transaction_ID,
																  		intLatitude,
																  		intLongitude,
																  		intNiv_Confiance,
																  		clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, SequenceData_ID, (long) 0));
								}
							}
						}
						//###############################################################
						
												
						myHandler.onChangement_Mode_Paiement(pobjInfo_Arret, strCode_Principal_Final);
					}
					else if(m_bolPresser_Reporter){ clsUtils.Set_Variable(pobjInfo_Arret.hmSequence_Data, Mode_Paiement_Valider, false); }
					
					// Deferral: with changes made in the dialog the user must confirm losing them;
					// result 1 defers and closes, any other answer clears the flag and leaves the
					// dialog open so the next OK saves.
					if(m_bolPresser_Reporter)
					{
						if(m_bolChangement) 
						{
							final clsUtils.ionClose ocConfirmation = new clsUtils.ionClose() {
								
								@Override
								public void onClose(Integer intResultat) 
								{
									if(intResultat == 1)
									{
										myHandler.onReporter(pobjInfo_Arret);
										dialog.dismiss();
									}
									else
									{
										m_bolPresser_Reporter = false;
									}
								}
							};
							
							clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Perdre_Changement_Si_Reporte), clsEnum.eType_Couleur_MessageBox.Turquoise, true, null, ocConfirmation);
						}
						else 
						{ 
							myHandler.onReporter(pobjInfo_Arret);
							dialog.dismiss();
						}
					}
					else { dialog.dismiss(); }
				}
			};
			btnOK_id.setOnClickListener(ocOK);
			
			dialog.setContentView(m_objView);
			dialog.show();
		}
		catch (Exception e) 
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Adds one selectable row for a mode to the drop-down; codes ending in --A or --R, which
	 * covers the four exact codes too, are never listed. The slot is found by comparing the target
	 * with findViewById of each slot ID, which on Android returns the view itself when its own ID
	 * matches.
	 */
	private void Mode_Paiement_Ajout_Item(final View pobjContainer, final View pobjTarget, final clsMode_Paiement_TA objMode_Paiement_TA) 
	{
		// Addition de TextView dans la liste
		if(objMode_Paiement_TA != null && (objMode_Paiement_TA.Code.equals("--A") || objMode_Paiement_TA.Code.equals("--R") || objMode_Paiement_TA.Code.equals("2--A") || objMode_Paiement_TA.Code.equals("2--R") || objMode_Paiement_TA.Code.endsWith("--A") || objMode_Paiement_TA.Code.endsWith("--R"))){ return; }
		
		TextView txtItem = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
		txtItem.setText(objMode_Paiement_TA.Recupere_Description());
		
		txtItem.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View objVue)
            {
				// An Opus mode reads a card only when confirmation is required; with that setting
				// off it falls through to the plain selection at the end.
				if(objMode_Paiement_TA.Type_Carte.equals("Opus") && objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte)
				{
					iOpus objOpus = new iOpus();
					
					objOpus.setOnChangement_Complete(new iOpus.iChangement_Complete() {
						
						@Override
						public void OnChangement_Complete(String strNumero) {
							
							// An empty number means the read was abandoned: the list closes and
							// the slot keeps its mode and number.
							if(strNumero.isEmpty())
							{
								if(objPopupWindow_Mode_Paiement_Liste != null)
								{
									objPopupWindow_Mode_Paiement_Liste.dismiss();
									objPopupWindow_Mode_Paiement_Liste = null;
								}
							}
							else
							{
								// The number is replaced, and a change recorded, only when it
								// differs ignoring case, so abc123 over ABC123 changes nothing. A
								// target matching no companion slot is treated as the main slot.
								if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { if(m_strPaiement_Accompagnateur_Numero_Carte_1.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_1 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { if(m_strPaiement_Accompagnateur_Numero_Carte_2.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_2 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { if(m_strPaiement_Accompagnateur_Numero_Carte_3.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_3 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { if(m_strPaiement_Accompagnateur_Numero_Carte_4.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_4 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { if(m_strPaiement_Accompagnateur_Numero_Carte_5.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_5 = strNumero; m_bolChangement = true; } }
								else { if(m_strPaiement_Principal_Numero_Carte.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Principal_Numero_Carte = strNumero; m_bolChangement = true; } }
																	
								Change_Texte_et_Ferme_Popup(pobjTarget, objMode_Paiement_TA);
							}
						}
					});
					
					// The reader starts from the slot's current number and the confirmation
					// setting.
					if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { objOpus.Ouvre_Opus(objVue, m_strPaiement_Accompagnateur_Numero_Carte_1, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { objOpus.Ouvre_Opus(objVue, m_strPaiement_Accompagnateur_Numero_Carte_2, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { objOpus.Ouvre_Opus(objVue, m_strPaiement_Accompagnateur_Numero_Carte_3, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { objOpus.Ouvre_Opus(objVue, m_strPaiement_Accompagnateur_Numero_Carte_4, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { objOpus.Ouvre_Opus(objVue, m_strPaiement_Accompagnateur_Numero_Carte_5, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
					else { objOpus.Ouvre_Opus(objVue, m_strPaiement_Principal_Numero_Carte, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte); }
				}
				else if(objMode_Paiement_TA.Type_Carte.equals("Acces"))
				{
					// An access card is read only when the slot has no number yet; a slot that
					// already holds one is selected without a read, so no new transaction IDs are
					// recorded.
					String strNumero_Carte = "";
					
					if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { strNumero_Carte = m_strPaiement_Accompagnateur_Numero_Carte_1; }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { strNumero_Carte = m_strPaiement_Accompagnateur_Numero_Carte_2; }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { strNumero_Carte = m_strPaiement_Accompagnateur_Numero_Carte_3; }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { strNumero_Carte = m_strPaiement_Accompagnateur_Numero_Carte_4; }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { strNumero_Carte = m_strPaiement_Accompagnateur_Numero_Carte_5; }
					else { strNumero_Carte = m_strPaiement_Principal_Numero_Carte; }
					
					if(strNumero_Carte.isEmpty())
					{
						// The reader is kept in objGlobal.objCarte_Acces, replacing any previous
						// one, and is opened the same way whatever the slot.
						objGlobal.objCarte_Acces = new iAcces();
						
						objGlobal.objCarte_Acces.setOnChangement_Complete(new iAcces.iChangement_Complete() {
							
							@Override
							public void OnChangement_Complete(String strNumero, Long lngMembre_ID, Long lngTransaction_ID) {
								if(strNumero.isEmpty())
								{
									if(objPopupWindow_Mode_Paiement_Liste != null)
									{
										objPopupWindow_Mode_Paiement_Liste.dismiss();
										objPopupWindow_Mode_Paiement_Liste = null;
									}
								}
								else
								{
									// Marks the transaction so OK sends the member passage; IDs
									// from an earlier read in this dialog are overwritten.
									bolFait_Transaction_Carte_Acces = true;
									
									lngCarte_Acces_Membre_ID = lngMembre_ID;
									lngCarte_Acces_Membre_Transaction_ID = lngTransaction_ID;
									
									if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1)))
									{
										if(m_strPaiement_Accompagnateur_Numero_Carte_1.compareToIgnoreCase(strNumero) != 0)
										{
											m_strPaiement_Accompagnateur_Numero_Carte_1 = strNumero;
											m_bolChangement = true;
										}
									}
									else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) {if(m_strPaiement_Accompagnateur_Numero_Carte_2.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_2 = strNumero; m_bolChangement = true; }}
									else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) {if(m_strPaiement_Accompagnateur_Numero_Carte_3.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_3 = strNumero; m_bolChangement = true; }}
									else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) {if(m_strPaiement_Accompagnateur_Numero_Carte_4.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_4 = strNumero; m_bolChangement = true; }}
									else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) {if(m_strPaiement_Accompagnateur_Numero_Carte_5.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_5 = strNumero; m_bolChangement = true; }}
									else { if(m_strPaiement_Principal_Numero_Carte.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Principal_Numero_Carte = strNumero; m_bolChangement = true; } }
									
									Change_Texte_et_Ferme_Popup(pobjTarget, objMode_Paiement_TA);
								}
							}
						});
						
						if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { objGlobal.objCarte_Acces.Ouvre(objVue); }
						else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { objGlobal.objCarte_Acces.Ouvre(objVue); }
						else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { objGlobal.objCarte_Acces.Ouvre(objVue); }
						else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { objGlobal.objCarte_Acces.Ouvre(objVue); }
						else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { objGlobal.objCarte_Acces.Ouvre(objVue); }
						else { objGlobal.objCarte_Acces.Ouvre(objVue); }
					}
					else
					{
						Change_Texte_et_Ferme_Popup(pobjTarget, objMode_Paiement_TA);
					}
				}
				else if(objMode_Paiement_TA.Type_Carte.equals("Multi") || objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit"))
				{
					// Multi and Multi_Reduit always go through the card reader, which gets the
					// confirmation setting and whether the card is the reduced kind.
					iMulti objMulti = new iMulti();
				
					objMulti.setOnChangement_Complete(new iMulti.iChangement_Complete() {
						@Override
						public void OnChangement_Complete(String strNumero) {
							if(strNumero.isEmpty())
							{
								if(objPopupWindow_Mode_Paiement_Liste != null)
								{
									objPopupWindow_Mode_Paiement_Liste.dismiss();
									objPopupWindow_Mode_Paiement_Liste = null;
								}
							}
							else
							{
								if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { if(m_strPaiement_Accompagnateur_Numero_Carte_1.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_1 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { if(m_strPaiement_Accompagnateur_Numero_Carte_2.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_2 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { if(m_strPaiement_Accompagnateur_Numero_Carte_3.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_3 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { if(m_strPaiement_Accompagnateur_Numero_Carte_4.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_4 = strNumero; m_bolChangement = true; } }
								else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { if(m_strPaiement_Accompagnateur_Numero_Carte_5.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Accompagnateur_Numero_Carte_5 = strNumero; m_bolChangement = true; } }
								else { if(m_strPaiement_Principal_Numero_Carte.compareToIgnoreCase(strNumero) != 0) { m_strPaiement_Principal_Numero_Carte = strNumero; m_bolChangement = true; } }
																	
								Change_Texte_et_Ferme_Popup(pobjTarget, objMode_Paiement_TA);
							}
						}
					});
									
					if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_1))) { objMulti.Ouvre_Carte(objVue, m_strPaiement_Accompagnateur_Numero_Carte_1, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_2))) { objMulti.Ouvre_Carte(objVue, m_strPaiement_Accompagnateur_Numero_Carte_2, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_3))) { objMulti.Ouvre_Carte(objVue, m_strPaiement_Accompagnateur_Numero_Carte_3, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_4))) { objMulti.Ouvre_Carte(objVue, m_strPaiement_Accompagnateur_Numero_Carte_4, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
					else if(pobjTarget.equals(pobjTarget.findViewById(R.id.txtMode_Accompagnateur_5))) { objMulti.Ouvre_Carte(objVue, m_strPaiement_Accompagnateur_Numero_Carte_5, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
					else { objMulti.Ouvre_Carte(objVue, m_strPaiement_Principal_Numero_Carte, objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte, objMode_Paiement_TA.Type_Carte.equals("Multi_Reduit")); }
				}
				else { Change_Texte_et_Ferme_Popup(pobjTarget, objMode_Paiement_TA); }
            }
        });
		
		((LinearLayout)pobjContainer).addView(txtItem);
	}
	
	
	/**
	 * Closes the list, then applies the chosen mode. A different mode records a change, updates
	 * text and tag, and refreshes the slot's cash display while keeping its amount; choosing the
	 * mode already tagged only rewrites differing text, which clears the prompt or ** markers.
	 * Errors are ignored silently.
	 */
	private void Change_Texte_et_Ferme_Popup(final View pobjView, clsMode_Paiement_TA objMode_Paiement_TA)
	{
		if(objPopupWindow_Mode_Paiement_Liste != null)
		{
			objPopupWindow_Mode_Paiement_Liste.dismiss();
			objPopupWindow_Mode_Paiement_Liste = null;
		}
		
		try
		{
			if(pobjView.getTag().equals(objMode_Paiement_TA) == false)
			{
				m_bolChangement = true;
			
				((TextView)pobjView).setText(objMode_Paiement_TA.Recupere_Description());
				pobjView.setTag(objMode_Paiement_TA);
				
				double dblArgent_Percu = 0;
				int intViewID = 0;
				
				// Finds which slot the view is so the matching amount and cash text ID are used;
				// with no match the ID stays 0 and Set_Argent_Percu makes no change.
				if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Principal)))
				{ dblArgent_Percu = m_dblArgent_Percu; intViewID = R.id.txtArgent_Percu; }
				else if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Accompagnateur_1)))
				{ dblArgent_Percu = m_dblArgent_Percu_Accompagnateur_1; intViewID = R.id.txtArgent_Percu_Acc_1; }
				else if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Accompagnateur_2)))	
				{ dblArgent_Percu = m_dblArgent_Percu_Accompagnateur_2; intViewID = R.id.txtArgent_Percu_Acc_2; }
				else if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Accompagnateur_3)))
				{ dblArgent_Percu = m_dblArgent_Percu_Accompagnateur_3; intViewID = R.id.txtArgent_Percu_Acc_3; }
				else if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Accompagnateur_4)))
				{ dblArgent_Percu = m_dblArgent_Percu_Accompagnateur_4; intViewID = R.id.txtArgent_Percu_Acc_4; }
				else if(pobjView.equals(pobjView.findViewById(R.id.txtMode_Accompagnateur_5)))
				{ dblArgent_Percu = m_dblArgent_Percu_Accompagnateur_5; intViewID = R.id.txtArgent_Percu_Acc_5; }
				
				// Three parents up is the tree holding this slot's cash views. If the new mode
				// takes no cash the kept amount shows as a disabled icon, and OK then resets it to
				// -1.
				Set_Argent_Percu((View)pobjView.getParent().getParent().getParent(), intViewID, dblArgent_Percu, objMode_Paiement_TA.Valeur_Argent, objMode_Paiement_TA.Valeur_Argent_Maximum);
			}
			else if(((TextView)pobjView).getText().toString().equals(objMode_Paiement_TA.Recupere_Description()) == false)
			{
				((TextView)pobjView).setText(objMode_Paiement_TA.Recupere_Description());
			}
			
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Fills the list container for one slot and returns true when at least one row was added,
	 * false when none was or on error, in which case no popup opens. Companion lists may start
	 * with an Aucun row; then the slot's filter, the companion rules, or for the main slot
	 * Change_Pour_ID or the category decide the rows.
	 */
	private boolean Popule_Combo_Mode_Paiement(final View pobjContainer, final View pobjTarget, final boolean bolAccompagnateur, final clsMode_Paiement_TA objPaiement, final int pintType_Categorie, final int pintType_Categorie_Age_Client, final String pstrFiltre)
	{
		boolean bolVide = true;
		
		try
		{
			// Ajout de l'option aucun
			if(bolAccompagnateur && !objGlobal.objConfig.TA_MDT_Desactive_Retrait_Accompagnateur)
			{
				clsMode_Paiement_TA objAucun = clsUtils.Retrouve_Mode_Paiement_Avec_Code("Aucun");

				if(objAucun.ID == 0 || objAucun.Visible_Accompagnateur)
				{
					Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, objAucun);
					bolVide = false;
				}
			}
			
			// A non-empty filter overrides the rules below: each tab-separated code that exists
			// and is Visible is listed, except the mode the slot already shows; bad codes are
			// skipped. For example two codes where one is the current mode list only the other.
			if(!pstrFiltre.isEmpty())
			{
				for (String strCode : pstrFiltre.split("\t")) 
				{
					try 
					{
						clsMode_Paiement_TA obj = clsUtils.Retrouve_Mode_Paiement_Avec_Code(strCode, false);
						
						if(obj != null && obj.Visible && pobjTarget.getTag().equals(obj) == false)
						{
							Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, obj);
							bolVide = false;
						}
					}
					catch(Exception e) { }
					
				}
				
			}
			else if(bolAccompagnateur)
			{
				// Companions: each mode visible for companions is listed when STM sees the base
				// category -1, the same category or code GR, or when other configurations see the
				// mode's category -1 or equal to the main mode's.
				for(final Map.Entry<Integer, clsMode_Paiement_TA> objPair_Mode_Paiement : objGlobal.m_lstMode_Paiement_TA.entrySet()) 
				{
						final clsMode_Paiement_TA objTA = objPair_Mode_Paiement.getValue();
					
					if(objTA.Visible_Accompagnateur)
					{
						if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM)
						{
							if(objPaiement.Type_Categorie == -1 || objPaiement.Type_Categorie == objTA.Type_Categorie || objTA.Code.equals("GR"))
							{
								Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, objTA);
								bolVide = false;
							}
						}
						else 
						{
							if(objTA.Type_Categorie == -1 || objTA.Type_Categorie == pintType_Categorie)
							{
								Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, objTA);
								bolVide = false;
							}							
						}
					}
				}
			}
			else
			{
				// Main slot: the global mode map is locked while it is read.
				synchronized(objGlobal.m_lstMode_Paiement_TA)
				{
					// Ajout de change pour ID
					if(objPaiement.ID != 0 && !objPaiement.Change_Pour_ID.equals("*"))
					{
						bolVide = false; // Force affichage
						Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, objPaiement);
						
						for (String strChange_ID : objPaiement.Change_Pour_ID.split(",")) 
						{
							try 
							{
								int intChange_ID = Integer.parseInt(strChange_ID);
								clsMode_Paiement_TA obj = objGlobal.m_lstMode_Paiement_TA.get(intChange_ID);
								
								if(obj.Visible && !objPaiement.equals(obj))
								{
									// Age categories match when either side is -1 or both are
									// equal; a client of category 2 sees modes of category 2 and
									// -1 but not 1.
									if(pintType_Categorie_Age_Client == -1 || obj.Type_Categorie_Age_Client == -1 || obj.Type_Categorie_Age_Client == pintType_Categorie_Age_Client)
									{
										Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, obj);
									}
								}
							} 
							catch (Exception e) {}
						}
					}
					else
					{
						// Otherwise every visible mode of the base mode's category, or every
						// visible mode when that is -1, is listed under the same age rule.
						for (final Map.Entry<Integer, clsMode_Paiement_TA> objPair_Mode_Paiement : objGlobal.m_lstMode_Paiement_TA.entrySet()) 
						{
								final clsMode_Paiement_TA objTA = objPair_Mode_Paiement.getValue();
										
							if(objTA.Visible)
							{
								//-------- Type Catégorie
								if((objPaiement.Type_Categorie == -1 || objPaiement.Type_Categorie == objTA.Type_Categorie))
								{
									if(pintType_Categorie_Age_Client == -1 || objTA.Type_Categorie_Age_Client == -1 || objTA.Type_Categorie_Age_Client == pintType_Categorie_Age_Client)
									{
										Mode_Paiement_Ajout_Item(pobjContainer, pobjTarget, objTA);
										bolVide = false;
									}
								}
							}
						}
					}
									
				}
			}
		}
		catch (Exception e) 
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			return false;
		}
				
		return !bolVide;
	}
	
	/**
	 * Prompts for the cash received in one slot. objImage is the slot's icon container; its parent
	 * holds the amount text whose tag is the maximum. A disabled container, set for modes without
	 * cash, opens nothing. The current amount pre-fills the prompt unless it is 0 or -1.
	 */
	public void Ouvre_Argent_Percu(View objImage, final int intViewID, final Double dblMontant)
	{
		try
		{
			final View objView = (View) objImage.getParent();
			final TextView objTextView = (TextView) objView.findViewById(intViewID);
			
			if(!objImage.isEnabled()) { return; }
			
			String strMontant = "";
			if(dblMontant != 0 && dblMontant != -1)
			{
				strMontant = (String) formatter.format(dblMontant);
			}
			
			clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Tire_Argent_Percu), strMontant, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) 
			{
				@Override
				public boolean onOkClicked(String pstrInput)
				{
					try 
					{
						// An empty entry clears the amount back to -1 and shows the icon again.
						if(pstrInput.isEmpty())
						{
							pstrInput = "-1";
						}
						
						double dblMontant_Insere = -1;
						
						try
						{
							// The dollar sign from the pre-filled currency text is removed first,
							// so $12.50 parses to 12.5. Input parseDouble still rejects, such as
							// text with a thousands comma, is logged and leaves -1, the same as
							// clearing.
							dblMontant_Insere = Double.parseDouble(pstrInput.replace("$", ""));
						}
						catch(RuntimeException e2)
						{
							clsUtils.Log_Erreur("Montant: " + pstrInput + " " + e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
						}
						
						// Validation
						double dblMaximum = 0;
						
						try
						{
							// A missing or non-numeric tag leaves the maximum at 0, which turns
							// the limit off.
							dblMaximum = (double) objTextView.getTag();
						}
						catch(Exception e1) {}
						
						// With a maximum of 20, an entry of 25 shows the limit message and keeps
						// the previous amount and display.
						if(dblMaximum > 0 && dblMontant_Insere > dblMaximum)
						{
							clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Montant_Maximum_Est_De) + " " +  clsUtils.FormatCurrency(dblMaximum), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
							return true;
						}
						
						if(dblMontant_Insere == -1)
						{
							objImage.setVisibility(View.VISIBLE);
							objTextView.setVisibility(View.GONE);
						}
						else
						{
							objImage.setVisibility(View.GONE);
							objTextView.setVisibility(View.VISIBLE);
							objTextView.setText(clsChange_Mode_Paiement_TA.formatter.format(dblMontant_Insere));
						}
						
						// Stores the entry in the field of the slot named by intViewID; an unknown
						// ID changes only the display.
						switch(intViewID)
						{
							case R.id.txtArgent_Percu:
								m_dblArgent_Percu = dblMontant_Insere;
								break;
							case R.id.txtArgent_Percu_Acc_1:
								m_dblArgent_Percu_Accompagnateur_1 = dblMontant_Insere;
								break;
							case R.id.txtArgent_Percu_Acc_2:
								m_dblArgent_Percu_Accompagnateur_2 = dblMontant_Insere;
								break;
							case R.id.txtArgent_Percu_Acc_3:
								m_dblArgent_Percu_Accompagnateur_3 = dblMontant_Insere;
								break;
							case R.id.txtArgent_Percu_Acc_4:
								m_dblArgent_Percu_Accompagnateur_4 = dblMontant_Insere;
								break;
							case R.id.txtArgent_Percu_Acc_5:
								m_dblArgent_Percu_Accompagnateur_5 = dblMontant_Insere;
								break;
						}
						
						// Compared with the amount at tap time, so entering the same value again
						// records no change.
						if(dblMontant != dblMontant_Insere) { m_bolChangement = true; }
						
					}
					catch(RuntimeException e) { clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace())); }
					
					return true;
				}
				
				@Override
				public boolean onCancelClicked()
				{
					// Cancelling the prompt leaves amount, display and change flag untouched.
					return false;
				}
			};
			
			objPrompt.show();
		}
		catch(RuntimeException e) { clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace())); }
	}
	
	/**
	 * Opens the drop-down of modes under the tapped slot, first closing any open list. When
	 * Popule_Combo_Mode_Paiement adds no row nothing is shown. The popup is as wide as the scaled
	 * anchor width and as tall as its content.
	 */
	public void Ouvre_Mode_Paiement_Liste(final View pobjAncre, final boolean bolAccompagnateur, final clsMode_Paiement_TA objPaiement, final int pintType_Categorie, final int intType_Categorie_Age_Client, final String pstrFiltre)
	{
		try
		{
			if(objPopupWindow_Mode_Paiement_Liste != null)
			{
				objPopupWindow_Mode_Paiement_Liste.dismiss();
				objPopupWindow_Mode_Paiement_Liste = null;
			}
			
			final View pobjView = ( (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
			
			
			View pobjContainer = pobjView.findViewById(R.id.mainscroll);
			// The sample row in the layout is hidden so only rows added by
			// Mode_Paiement_Ajout_Item appear.
			pobjView.findViewById(R.id.txtSample).setVisibility(View.GONE);
			
			if(Popule_Combo_Mode_Paiement(pobjContainer, pobjAncre, bolAccompagnateur, objPaiement, pintType_Categorie, intType_Categorie_Age_Client, pstrFiltre))
			{
				objPopupWindow_Mode_Paiement_Liste = new PopupWindow(pobjView, clsUtils.ScaleWidth(pobjAncre.getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
	
				objPopupWindow_Mode_Paiement_Liste.setTouchable(true);
				
	 			// When the Samsung bottom bar is disabled the list is made non-focusable;
	 			// otherwise it takes focus.
	 			if(objGlobal.bolDesactive_Barre_Bas_Samsung)
	 			{
	 				objPopupWindow_Mode_Paiement_Liste.setFocusable(false);
	 			}
	 			else
	 			{
					objPopupWindow_Mode_Paiement_Liste.setFocusable(true);
	 			}
				objPopupWindow_Mode_Paiement_Liste.setOutsideTouchable(true);
				objPopupWindow_Mode_Paiement_Liste.setBackgroundDrawable(new BitmapDrawable());
				
				// A touch reported as outside the popup closes it and is consumed; other touches
				// go on to the list rows.
				objPopupWindow_Mode_Paiement_Liste.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
						{
							objPopupWindow_Mode_Paiement_Liste.dismiss();
							return true;
						}
						return false;
					}
				});
				
				// This later call replaces the true set above, so the popup is shown with outside
				// touches turned off.
				objPopupWindow_Mode_Paiement_Liste.setOutsideTouchable(false);
			
				// Offsets of 0 place the list directly below the anchor slot.
				objPopupWindow_Mode_Paiement_Liste.showAsDropDown(pobjAncre, 0, 0);
			}
		}
		catch(RuntimeException e) { clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace())); }
	}
}

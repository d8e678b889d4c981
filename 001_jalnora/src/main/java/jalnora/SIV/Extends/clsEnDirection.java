/*
 * Shows a dialog that lists zones as tiles in five columns and sends a request for a zone when its
 * tile is double tapped. The constructor inflates the layout and creates the dialog, and Ouvre
 * puts that layout into the dialog and shows it. Arrivee_Liste_Zonage reads the zone list from a
 * received variable map and clears the columns through CleanUp. It then builds one tile per zone
 * on the UI thread. m_intRanger_Rendu is the column cursor that CleanUp and the tile loop share.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_General_CMD;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class clsEnDirection extends View {
    private View objExtend;
    /**
     * Set true by Ouvre and false by Close.
     */
    private Boolean m_bolActif = false;
    /**
     * Index of the column that gets the next tile. CleanUp resets it to 0, so each new list starts
     * in the first column.
     */
    private int m_intRanger_Rendu;
    private clsDialog m_objDialog;

    public clsEnDirection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Cree_Layout(context);
    }

    public clsEnDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cree_Layout(context);
    }

    public clsEnDirection(Context context) {
        super(context);
        Cree_Layout(context);
    }

    private void Cree_Layout(Context context){
        m_intRanger_Rendu = 0;

        if(objExtend == null){
            objExtend = View.inflate(context, R.layout.endirection_liste_zonage, null);
            objExtend.setId(R.layout.endirection_liste_zonage);

            // The dialog is built on the inflated layout's context with no title bar.
            // requestWindowFeature has to come before any content is set, which happens only later
            // in Ouvre.
            m_objDialog = new clsDialog(objExtend.getContext());
            m_objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The close button only dismisses the dialog. The tiles stay, so reopening shows the
            // last list.
            objExtend.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_objDialog.dismiss();
                }
            });
        }
    }

    /**
     * The content view is set again on every call before showing, and the tiles already built stay
     * in place.
     */
    public void Ouvre(){
        m_bolActif = true;
        m_objDialog.setContentView(objExtend);
        m_objDialog.show();
    }

    public void Close(){
        if(m_bolActif){
            m_bolActif = false;
        }
    }

    /**
     * The counter is reset at once on the calling thread, while removing the tiles is posted to
     * the UI thread. When Arrivee_Liste_Zonage calls this, the removal is posted before the
     * runnable that adds new tiles, so the columns are emptied before they refill.
     */
    public void CleanUp(){
        m_intRanger_Rendu = 0;
        objGlobal.objMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)objExtend.findViewById(R.id.mainscroll_1)).removeAllViews();
                ((LinearLayout)objExtend.findViewById(R.id.mainscroll_2)).removeAllViews();
                ((LinearLayout)objExtend.findViewById(R.id.mainscroll_3)).removeAllViews();
                ((LinearLayout)objExtend.findViewById(R.id.mainscroll_4)).removeAllViews();
                ((LinearLayout)objExtend.findViewById(R.id.mainscroll_5)).removeAllViews();
            }
        });
    }

    /**
     * Gives callers the dialog's two buttons, looked up by ID in the inflated layout, so they can
     * attach their own handlers.
     */
    public clsButton cmdAppel_Attente(){
        return (clsButton)objExtend.findViewById(R.id.btnAppel_Attente);
    }
    public clsButton cmdFavoris(){
        return (clsButton)objExtend.findViewById(R.id.btnFavoris);
    }

    /**
     * Nothing happens when there is no main object or it has no content view. The columns are
     * cleared whenever hmVariable holds data, even if it then yields no zone list. When hmVariable
     * is empty, nothing is cleared or added.
     */
    public void Arrivee_Liste_Zonage(final HashMap<?, ?> hmRecu, final HashMap<?, ?> hmVariable){
        try{
            if(objGlobal.objMain == null || objGlobal.objMain.getContentView() == null){
                return;
            }
            ArrayList<HashMap<?, ?>> alListe = null;
            if(clsUtils.Verifie_Si_hm_Contient_Donnee(hmVariable)){
                alListe = (ArrayList<HashMap<?, ?>>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_General_CMD.Information_Zonage, (ArrayList<HashMap<?, ?>>)null);
                CleanUp();
            }

            if(alListe == null || objGlobal.objMain == null){
                return;
            }

            final ArrayList<HashMap<?, ?>> alList = alListe;
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The whole loop sits inside one try, so an exception on one zone stops
                        // the zones after it; the error is logged.
                        for (HashMap<?, ?> hmZonage : alList) {
                            clsLinearLayout objZonageLayout = (clsLinearLayout) View.inflate(objGlobal.objMain, R.layout.endirection_liste_zonage_item, null);
                            // A zone without an ID gets -1, and that value is still sent on double
                            // tap.
                            final Long lngZonage_ID = clsUtils.Recupere_Variable(hmZonage, eListe_Variable_General_CMD.Zonage_ID, -1l);

                            objZonageLayout.setOnDoubleTap(new clsLinearLayout.ionDoubleTap() {
                                @Override
                                public void onDoubleTap() {
                                    m_objDialog.dismiss();
                                    objGlobal.g_objCommunication_Serveur.Envoi_Demande_EnDirection_Zonage(lngZonage_ID);
                                }
                            });

                            // Items are spread over the five columns in turn
                            LinearLayout objListe = null;
                            // After CleanUp with seven zones, the counter runs 0 to 4 for columns
                            // 1 to 5. It reaches 5, is reset to 0 for column 1, and becomes 1 for
                            // column 2. The tiles therefore land in columns 1,2,3,4,5,1,2.
                            if(m_intRanger_Rendu == 0 || m_intRanger_Rendu >= 5){
                                m_intRanger_Rendu = 0;
                                objListe = (LinearLayout)objExtend.findViewById(R.id.mainscroll_1);
                            }else if(m_intRanger_Rendu == 1){
                                objListe = (LinearLayout)objExtend.findViewById(R.id.mainscroll_2);
                            }else if(m_intRanger_Rendu == 2){
                                objListe = (LinearLayout)objExtend.findViewById(R.id.mainscroll_3);
                            }else if(m_intRanger_Rendu == 3){
                                objListe = (LinearLayout)objExtend.findViewById(R.id.mainscroll_4);
                            }else{
                                objListe = (LinearLayout)objExtend.findViewById(R.id.mainscroll_5);
                            }
                            m_intRanger_Rendu = m_intRanger_Rendu+1;

                            // Tile width and height come from dimension resources cut to whole
                            // pixels, while the margins are raw pixel values.
                            LinearLayout.LayoutParams objParam = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.item_endirection_width), (int)getResources().getDimension(R.dimen.item_endirection_height));
                            objParam.rightMargin = 10;
                            objParam.bottomMargin = 18;

                            ((TextView) objZonageLayout.findViewById(R.id.txtNo_Zonage)).setText(clsUtils.Recupere_Variable(hmZonage, eListe_Variable_General_CMD.Zonage, ""));
                            objListe.addView(objZonageLayout, objParam);
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

        }catch (Exception e){
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
}

/*
 * Builds and shows a memo or message history screen from a server reply, sharing one statically
 * held inflated layout across instances. Arrivee_Liste_MemoMessage clears the old rows, then on
 * the UI thread reads a flag that picks memo or message and sets the matching title. It adds one
 * row per list entry with ID, date and title, then shows the view through Ouvre. Tapping a row
 * returns to the home menu and requests that memo or message from the server by ID. Close and
 * CleanUp only empty the row container, and a closing callback keyed by the layout ID in
 * hmClose_ContentView calls Close.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class clsHistorique_MemoMessage extends View {

    /**
     * Static, so the inflated screen is shared by all instances and outlives them; the first
     * constructor sets it.
     */
    private static View objExpend;

    public clsHistorique_MemoMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Cree_Layout(context);
    }

    public clsHistorique_MemoMessage(Context context, AttributeSet attrs) {
        super(context, attrs);

        Cree_Layout(context);
    }

    public clsHistorique_MemoMessage(Context context) {
        super(context);
        Cree_Layout(context);
    }

    /**
     * Inflates and registers only once; later instances reuse the view, and the closing callback
     * stays bound to the first instance.
     */
    private void Cree_Layout(Context context) {
        if (objExpend == null) {
            objExpend = inflate(context, R.layout.menu_historique_memomessage, null);
            objExpend.setId(R.layout.menu_historique_memomessage);

            iClose_ContentView objClose_ContentView = new iClose_ContentView();
            objGlobal.hmClose_ContentView.put(objExpend.getId(), objClose_ContentView);

            objClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() {
                @Override
                public void OnClosing() {
                    clsHistorique_MemoMessage.this.Close();
                }
            });
        }
    }

    public void Ouvre() {
        try {
            if (objExpend != null && objExpend.getParent() != null) {
                ((ViewGroup) objExpend.getParent()).removeView(objExpend);
            }
        } catch (Exception ex) {
        }

        // Needs objGlobal.objMain set and the UI thread; the list handler reaches it from its
        // posted runnable.
        objGlobal.objMain.setContentView(objExpend);
    }

    public void Close() {
        CleanUp();
    }

    /**
     * Empties mainscroll and swallows any exception, so callers need no checks.
     */
    public void CleanUp() {
        try {
            LinearLayout objLayDessin = (LinearLayout) objExpend.findViewById(R.id.mainscroll);
            objLayDessin.removeAllViews();

        } catch (Exception e) {
        }
    }

    /**
     * hmApp_Message is not read. Rows are cleared on the calling thread before the rebuild is
     * posted, and with objMain null only the clear happens.
     */
    public final void Arrivee_Liste_MemoMessage(HashMap<?, ?> hmApp_Message, final HashMap<?, ?> hmVariable) {
        try {
            CleanUp();
        } catch (Exception e) {
        }

        if (objGlobal.objMain != null) {
            //si le memo est dans l'historique de memo
            if (objGlobal.objConfig.Memo_Delai_Actuel_Seconde > 0) {
                objGlobal.bolMemo_Dans_Historique = true;
            }

            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    ArrayList<HashMap> lstVar = null;
                    //****************************************
                    //bolEstMemo Si flag = TRUE identifie le memo de false veax dire message
                    final Boolean bolEstMemo;

                    // Valeur defaults to false, so a reply without it is treated as messages.
                    // bolEstMemo is assigned once before any listener is created, which lets every
                    // row's listener capture it.
                    try {
                        //on va chercher dans la variable la valeur
                        bolEstMemo = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Valeur, false);

                        lstVar = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste);
                        // With no list the old rows are gone, the title is unchanged and the
                        // screen is not opened.
                        if (lstVar == null) {
                            return;
                        }

                        //si c'est un memo
                        if (bolEstMemo) {
                            ((TextView) objExpend.findViewById(R.id.lblTitre)).setText(clsUtils.GetString(R.string.Titre_Historique_Memo));
                        } else {
                            ((TextView) objExpend.findViewById(R.id.lblTitre)).setText(clsUtils.GetString(R.string.Titre_Historique_Message));
                        }
                        //****************************************

                        LinearLayout laySousLayout;

                        LinearLayout layLayout = (LinearLayout) objExpend.findViewById(R.id.mainscroll);

                        String strDateHeure = "";
                        String strTitre = "";
                        Long lngIndex = 0L;

                        //****************************************
                        //on va chercher les détails
                        for (HashMap hmListe : lstVar) {
                            laySousLayout = (LinearLayout) inflate(objGlobal.objMain, R.layout.menu_historique_memomessage_item, null);

                            // A missing ID reads as 0; it is still shown and is sent on tap.
                            lngIndex = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0L);

                            strDateHeure = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
                            strTitre = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Titre, "");


                            ((TextView) laySousLayout.findViewById(R.id.lblID)).setText(lngIndex.toString());

                            ((TextView) laySousLayout.findViewById(R.id.lblDate)).setText(strDateHeure);
                            ((TextView) laySousLayout.findViewById(R.id.lblTitre)).setText(strTitre);


                            // Each row gets its own final copy, because lngIndex changes on each
                            // pass.
                            final Long lngFinal_Index = lngIndex;
                            laySousLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //Passe à l'accueil
                                    modMenu_Demarrer.btnMenu_Accueil_onClick();

                                    //si c'est un memo
                                    if (bolEstMemo) {
                                        // The flag that chose the title also chooses which request
                                        // is sent.
                                        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Memo(lngFinal_Index);
                                    } else {
                                        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Message(lngFinal_Index);
                                    }
                                }
                            });

                            // Each row spans the full width, and its height comes from
                            // clsUtils.ScaleHeight_Inverse(162).
                            layLayout.addView(laySousLayout, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) clsUtils.ScaleHeight_Inverse(162)));
                        }

                        Ouvre();

                    } catch (Exception ex) {
                        // Errors are logged. Rows already added stay, but the screen is not
                        // opened.
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        }
    }
}

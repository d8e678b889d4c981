/*
 * Builds and shows a history list of transport messages from a server reply, using one inflated
 * layout held statically and shared by every instance. Arrivee_Liste clears the old rows, then on
 * the UI thread adds one row per list entry. Each row turns known event codes into short labels
 * and joins them to the message type. Tapping a row shows the stored title and text on a new
 * thread, either as a status box for Modification messages or as a full-screen blue message box.
 * Route directives are split into title and body before that box is shown. Close and CleanUp only
 * empty the row container, and a closing callback keyed by the layout ID calls Close.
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
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class clsHistorique_Message_TA extends View {

    /**
     * Static, so the inflated screen is shared by all instances and outlives them; the first
     * constructor sets it.
     */
    private static View objExpend;

    public clsHistorique_Message_TA(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Cree_Layout(context);
    }

    public clsHistorique_Message_TA(Context context, AttributeSet attrs) {
        super(context, attrs);

        Cree_Layout(context);
    }

    public clsHistorique_Message_TA(Context context) {
        super(context);
        Cree_Layout(context);
    }

    /**
     * Inflates and registers only once; later instances reuse the view, and the closing callback
     * stays bound to the first instance.
     */
    private void Cree_Layout(Context context) {
        if (objExpend == null) {
            objExpend = inflate(context, R.layout.menu_historique_message_ta, null);
            objExpend.setId(R.layout.menu_historique_message_ta);

            iClose_ContentView objClose_ContentView = new iClose_ContentView();
            objGlobal.hmClose_ContentView.put(objExpend.getId(), objClose_ContentView);

            objClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() {
                @Override
                public void OnClosing() {
                    clsHistorique_Message_TA.this.Close();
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
    public final void Arrivee_Liste(HashMap<?, ?> hmApp_Message, final HashMap<?, ?> hmVariable) {
        try {
            CleanUp();
        } catch (Exception e) {
        }

        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    ArrayList<HashMap> lstVar = null;

                    try {
                        lstVar = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste);

                        // With no list the old rows are gone and the screen is not opened.
                        if (lstVar == null) {
                            return;
                        }

                        LinearLayout laySousLayout;

                        LinearLayout layLayout = (LinearLayout) objExpend.findViewById(R.id.mainscroll);

                        String strType = "";
                        String strType_Event = "";
                        Long lngID = 0L;
                        String strDate_Heure = "";
                        String strTitre = "";
                        String strMessage = "";

                        for (HashMap hmListe : lstVar) {
                            laySousLayout = (LinearLayout) inflate(objGlobal.objMain, R.layout.menu_historique_message_ta_item, null);

                            // Missing fields read as defaults: an ID of 0 and empty strings for
                            // the text values.
                            lngID = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0L);

                            strDate_Heure = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
                            strType = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Type, "");
                            strType_Event = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Type_Event, "");
                            strTitre = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Titre, "");
                            strMessage = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Message, "");

                            // Event codes are compared ignoring case, and a leading space is added
                            // only when the title is non-empty. ModifyActivities and SendMessages
                            // become empty, so no " - " separator appears, and any other code is
                            // shown unchanged. The row's lblType shows the title, while lblTitre
                            // shows the type plus this label. E.g. type "Message" with RemoveRun
                            // and an empty title reads "Message - Retrait tournée"; with a title,
                            // the extra space leaves two spaces after the dash.
                            if (strType_Event.equalsIgnoreCase("AddActivities")) {
                                strType_Event = (strTitre.length() == 0 ? "" : " ") + "Ajout";
                            } else if (strType_Event.equalsIgnoreCase("ModifyActivities")) {
                                strType_Event = "";
                            } else if (strType_Event.equalsIgnoreCase("RemoveActivities")) {
                                strType_Event = (strTitre.length() == 0 ? "" : " ") + "Retrait";
                            } else if (strType_Event.equalsIgnoreCase("RemoveRun")) {
                                strType_Event = (strTitre.length() == 0 ? "" : " ") + "Retrait tournée";
                            } else if (strType_Event.equalsIgnoreCase("SendRun")) {
                                strType_Event = (strTitre.length() == 0 ? "" : " ") + "Ajout tournée";
                            } else if (strType_Event.equalsIgnoreCase("SendMessages")) {
                                strType_Event = "";
                            }

                            ((TextView) laySousLayout.findViewById(R.id.lblID)).setText(lngID.toString());
                            ((TextView) laySousLayout.findViewById(R.id.lblDate)).setText(strDate_Heure);
                            ((TextView) laySousLayout.findViewById(R.id.lblType)).setText(strTitre);

                            ((TextView) laySousLayout.findViewById(R.id.lblTitre)).setText(strType + (strType_Event.length() == 0 ? "" : " - ") + strType_Event);

                            // Each row's click listener needs final copies, because the loop
                            // reassigns the originals.
                            final String finalstrType = strType;
                            final String finalstrTitre = strTitre;
                            final String finalstrMessage = strMessage;

                            laySousLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Each tap starts its own thread, which picks the box type and
                                    // shows it.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Si c'est un message du type Modification
                                            if (finalstrType.equalsIgnoreCase("Modification")) {
                                                //Afficher comme un messagebox ugly
                                                clsUtils.Msgbox_Status(finalstrTitre, finalstrMessage);
                                            } else {

                                                String strTitre = finalstrTitre, strMessage = finalstrMessage;

                                                //Dans le cas spécial d'une rédirective d'une tournée, on formate le message
                                                if (strMessage.contains("Directive pour la tournée") && strMessage.contains(":\r\n")) {
                                                    // This runs only when both markers are present.
                                                    // Splitting with limit -1 keeps empty pieces, so
                                                    // index 1 always exists here. E.g. "Directive pour
                                                    // la tournée 7:\r\nPasser par B" with title "T"
                                                    // gives the title "T Directive pour la tournée 7"
                                                    // and the message "Passer par B". Text after a
                                                    // second ":\r\n" is not carried into the message.
                                                    String[] strSoustring = strMessage.split(":\r\n", -1);

                                                    strTitre = finalstrTitre + (finalstrTitre.length() == 0 ? "" : " ") + strSoustring[0];
                                                    strMessage = strSoustring[1];
                                                }

                                                //Afficher un message dans le clsMessageBox
                                                clsUtils.MessageBox_Plein_Ecran(strTitre, strMessage, "", clsEnum.eType_Couleur_MessageBox.Bleu, null, false, true, 0, null);
                                            }
                                        }
                                    }).start();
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

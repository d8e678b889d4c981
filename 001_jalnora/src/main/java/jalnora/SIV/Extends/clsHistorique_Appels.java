/*
 * Builds and shows a call-history screen from a server reply. The layout is inflated once into a
 * static view that every instance shares. Arrivee_Liste_Appels_Historique clears the old rows,
 * then on the UI thread adds one row per list entry with date, title, type, vehicle, amount and
 * confirmation text. It sums the amounts into the screen title and makes the shared view the
 * activity's content through Ouvre. Tapping a row returns to the home menu and asks the server for
 * that call by its ID. Close and CleanUp only empty the row container, and a closing callback
 * stored in objGlobal.hmClose_ContentView under the layout ID calls Close.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class clsHistorique_Appels extends View {

    /**
     * Static, so one inflated screen is shared by all instances and outlives them; the first
     * constructor to run Cree_Layout sets it.
     */
    private static View objExpend;

    public clsHistorique_Appels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Cree_Layout(context);
    }

    public clsHistorique_Appels(Context context, AttributeSet attrs) {
        super(context, attrs);

        Cree_Layout(context);
    }

    public clsHistorique_Appels(Context context) {
        super(context);
        Cree_Layout(context);
    }

    /**
     * Inflates only while the shared view is still null, so later instances reuse it and register
     * nothing. The view's ID is set to the layout resource number, which is also the key in
     * hmClose_ContentView. The closing callback stays bound to the instance that did the first
     * inflation.
     */
    private void Cree_Layout(Context context) {
        if (objExpend == null) {
            objExpend = inflate(context, R.layout.menu_historique_appels, null);
            objExpend.setId(R.layout.menu_historique_appels);

            iClose_ContentView objClose_ContentView = new iClose_ContentView();
            objGlobal.hmClose_ContentView.put(objExpend.getId(), objClose_ContentView);

            objClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() {
                @Override
                public void OnClosing() {
                    clsHistorique_Appels.this.Close();
                }
            });
        }
    }

    /**
     * A view can have only one parent. It is detached from its parent first, or
     * setContentView would throw IllegalStateException. Detach errors are ignored.
     */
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
     * Removes every row from the mainscroll container and swallows any exception, so Close and the
     * list handler can call it without checks.
     */
    public void CleanUp() {
        try {
            LinearLayout objLayDessin = (LinearLayout) objExpend.findViewById(R.id.mainscroll);
            objLayDessin.removeAllViews();

        } catch (Exception e) {
        }
    }

    /**
     * hmApp_Message is not read; rows come from the Liste entry of hmVariable, a list of maps with
     * one per call. Old rows are cleared on the calling thread before the rebuild is posted, and
     * when objMain is null only the clear happens.
     */
    public final void Arrivee_Liste_Appels_Historique(HashMap<?, ?> hmApp_Message, final HashMap<?, ?> hmVariable) {
        try {
            CleanUp();
        } catch (Exception e) {
        }

        if (objGlobal.objMain != null) {
            // Sets the shared flag only when a memo delay is configured; this method never resets
            // it.
            if (objGlobal.objConfig.Memo_Delai_Actuel_Seconde > 0) {
                objGlobal.bolMemo_Dans_Historique = true;
            }

            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    ArrayList<HashMap> lstVar = null;

                    try {
                        lstVar = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste);

                        // With no list the old rows are already gone, and the screen is not
                        // opened.
                        if (lstVar == null) {
                            return;
                        }

                        LinearLayout laySousLayout;

                        LinearLayout layLayout = (LinearLayout) objExpend.findViewById(R.id.mainscroll);

                        String strDateHeure = "";
                        String strTitre = "";
                        String strNoVehicule = "";
                        String strPrix = "";
                        String strMontant = "";
                        String strType = "";
                        String strChauffeur = "";
                        String strNo_Confirmation = "";
                        int intStatut = 0;
                        Long lngIndex = 0L;

                        // Canadian currency format, e.g. 12.5 prints as $12.50.
                        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
                        // Running sum of every row's amount. When it is non-zero it is rounded to
                        // cents and appended to the screen title, e.g. 0.1 + 0.2 =
                        // 0.30000000000000004 rounds to 0.3 and prints as $0.30; when it is zero
                        // the title is the plain string.
                        Double dblTotal_Montant = 0D;

                        for (HashMap hmListe : lstVar) {
                            laySousLayout = (LinearLayout) inflate(objGlobal.objMain, R.layout.menu_historique_appels_item, null);

                            lngIndex = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0L);

                            strDateHeure = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure, "");
                            strTitre = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Titre, "");
                            strNoVehicule = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.No_Vehicule, "");
                            // The amount arrives as text that may use a comma decimal separator,
                            // and each use parses it after replacing ',' with '.', e.g. "12,50"
                            // becomes 12.5. A missing amount reads as "", so parseDouble throws,
                            // the outer catch logs it and the screen is not opened.
                            strPrix = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Montant_Percu, "");
                            strNo_Confirmation = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Message_Confirmation, "");

                            //on ajoute le prix au total
                            dblTotal_Montant += Double.parseDouble(strPrix.replace(",", "."));

                            int intType = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Appel_Type, 0);

                            strChauffeur = "Vehicule - " + strNoVehicule;
                            strMontant = "Montant perçu : " + currencyFormatter.format(Double.parseDouble(strPrix.replace(",", ".")));

                            if (!strNo_Confirmation.isEmpty()) {
                                strNo_Confirmation = "CC confirmation: " + strNo_Confirmation;
                            }

                            // Each non-empty label starts with a newline. 2 and 5 give Transport
                            // Adapté, 4 Transport Collectif, 6 Dossier Client, 1 Appel Externe and
                            // 0 nothing. Any other value, such as 3, falls to Appels Autre, and a
                            // missing code reads as 0.
                            switch (intType) {
                                //Transport Adapté
                                case 2:
                                case 5:
                                    strType = "\nTransport Adapté";
                                    break;

                                //Transport Collectif
                                case 4:
                                    strType = "\nTransport Collectif";

                                    break;

                                case 6:
                                    strType = "\nDossier Client";

                                    break;

                                case 0:
                                    strType = ""; //Rien
                                    break;

                                case 1:
                                    strType = "\nAppel Externe";
                                    break;

                                default:
                                    strType = "\nAppels Autre";
                            }

                            ((TextView) laySousLayout.findViewById(R.id.lblTitre_Adresse)).setText(strTitre);
                            (laySousLayout.findViewById(R.id.lblTitre_Adresse)).setVisibility(View.VISIBLE);

                            (laySousLayout.findViewById(R.id.lblID)).setVisibility(View.VISIBLE);

                            //Si il n'y a pas de prix
                            if (Double.parseDouble(strPrix.replace(",", ".")) != 0)
                            {
                                (laySousLayout.findViewById(R.id.lblPrix)).setVisibility(View.VISIBLE);
                            } else {
                                (laySousLayout.findViewById(R.id.lblPrix)).setVisibility(View.GONE);
                            }

                            ((TextView) laySousLayout.findViewById(R.id.lblID)).setText("# " + lngIndex.toString());
                            ((TextView) laySousLayout.findViewById(R.id.lblDate)).setText(strDateHeure);
                            ((TextView) laySousLayout.findViewById(R.id.lblType)).setText(strType);
                            ((TextView) laySousLayout.findViewById(R.id.lblVehicule)).setText(strChauffeur);
                            ((TextView) laySousLayout.findViewById(R.id.lblPrix)).setText(strMontant);
                            ((TextView) laySousLayout.findViewById(R.id.lblNo_Confirmation)).setText(strNo_Confirmation);

                            // A missing status reads as 1 and gets the grey background; 0 gives
                            // orange and 2 red.
                            intStatut = clsUtils.Recupere_Variable(hmListe, clsEnum_Communication.eListe_Variable_General_CMD.Statut_de_Vehicule, 1);
                            if (intStatut == 0) {
                                laySousLayout.setBackgroundResource(R.drawable.back_sequence_ta_orange);
                            } else if (intStatut == 2) {
                                laySousLayout.setBackgroundResource(R.drawable.back_sequence_ta_rouge);
                            } else {
                                laySousLayout.setBackgroundResource(R.drawable.back_sequence_ta_gris);
                            }

                            // lngIndex is reassigned on each pass, so each row's listener captures
                            // its own final copy of the ID.
                            final Long lngFinal_Index = lngIndex;

                            laySousLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //Passe à l'accueil
                                    modMenu_Demarrer.btnMenu_Accueil_onClick();

                                    // Runs after the switch to the home menu and requests the call
                                    // with this row's ID.
                                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Appel(lngFinal_Index);
                                }
                            });

                            // Each row spans the full width, and its height comes from
                            // clsUtils.ScaleHeight_Inverse(162).
                            layLayout.addView(laySousLayout, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) clsUtils.ScaleHeight_Inverse(162)));
                        }

                        //**************************************************************************
                        if (dblTotal_Montant != 0) {
                            ((TextView) objExpend.findViewById(R.id.lblTitre)).setText(clsUtils.GetString(R.string.Titre_Historique_Appels) +
                                    " - " + clsUtils.GetString(R.string.Mot_Total_Percu) + " " +
                                    String.valueOf(currencyFormatter.format(Math.round(dblTotal_Montant * 100.0) / 100.0)));
                        } else {
                            ((TextView) objExpend.findViewById(R.id.lblTitre)).setText(clsUtils.GetString(R.string.Titre_Historique_Appels));
                        }

                        Ouvre();

                    } catch (Exception ex) {
                        // Any failure while building rows is logged. Rows already added stay in
                        // the container, but the screen is not opened.
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        }
    }
}

/*
 * Runs the on-board screen for a collective transport trip. Arrivee_Trajet loads the trip's stops
 * and client entries, and Remplir_Arret shows one stop with the clients boarding or alighting
 * there. The cmdPrecedent, cmdSuivant and cmdSauvegarder_Arret buttons move through the stops, and
 * saving the last stop ends the trip with the server. A background thread compares the phone
 * position with the current stop every 500 ms: it turns the stop panel green on arrival and
 * advances to the next stop once the vehicle moves away. Clients can also be added on the spot
 * through a dialog, a QR scan or a card lookup whose server reply fills the card dialog. The
 * inflated layout and the current-stop record are shared state; writes to the record hold its
 * monitor.
 */
package jalnora.SIV.Extends;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_TC;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TC;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method works on the static objTCA layout rather than on this View, so all instances share
 * the same widgets while each keeps its own lists, thread, popup and card dialog.
 */
public class clsTCA extends View
{
    /**
     * Ordered stops of the trip, each a map read through clsUtils.Recupere_Variable. The order
     * drives next and previous navigation and the stop choices in the popup, and the first entry
     * is the template cloned for added clients.
     */
    private ArrayList<?> m_alArret;
    /**
     * One map per client address on the trip. A request can have a boarding and an alighting
     * entry, which share a Demande_Client_ID, and Arret_ID places each entry on a stop.
     */
    private ArrayList<HashMap> m_alDemande_Client;
    /**
     * Static, so shared by every instance. It is -1 before any trip, 0 after CleanUp, and then the
     * ID loaded by Arrivee_Trajet; it is sent with added clients and at trip end.
     */
    private static Long m_lngTrajet_ID = -1l;
    /**
     * Route ID of the last loaded trip, sent with each card information request.
     */
    public static Long m_lngRoute_ID = 0l;

    /**
     * Static progress dialog shown while a card lookup waits for the server;
     * Rempli_Information_Membre dismisses it.
     */
    private static ProgressDialog m_objProgressDlg = null;

    /**
     * Template whose layout params and text colors Ajoute_Client copies for every name added to
     * the absent-clients list.
     */
    private TextView m_tvSample_Client_Absent = null;

    /**
     * At most one stop-choice popup is kept here; Ouvre_Mode_Paiement_Liste and
     * Change_Texte_et_Ferme_Popup dismiss it and set it back to null.
     */
    private PopupWindow objPopupWindow_Mode_Paiement_Liste = null;

    /**
     * Inflated by the first instance; it is both the content view set by Ouvre and the root
     * searched by every findViewById call in this class.
     */
    private static View objTCA;
    private Boolean m_bolTermine = false;

    /**
     * Stop currently shown, written by Remplir_Arret and CleanUp and read by the position thread.
     * bolArrive turns true when the vehicle comes within the configured distance and false again
     * when it leaves, and that second change triggers the move to the next stop.
     */
    private static class clsArret_En_Cours
    {
        public Long lngArret_ID = -1l;
        public Long lngHoraire_ID = -1l;
        public double dblLatitude = 0;
        public double dblLongitude = 0;
        public boolean bolArrive = false;
    }

    /**
     * Card dialog, non-null while a lookup or confirmation is in progress. Its buttons and CleanUp
     * dismiss it and null it, so the next card opens a new one.
     */
    private clsDialog m_objDialog_Carte_Regim = null;
    /**
     * Null whenever no position thread is running; Ouvre starts one only in that case.
     */
    private Thread m_objThread_Verification_Position_Arret = null;
    /**
     * Final, so the monitor that the UI code and the position thread synchronize on is the same
     * object throughout the instance's life.
     */
    private final clsArret_En_Cours objArret_En_Cours = new clsArret_En_Cours();

    public clsTCA(Context context)
    {
        super(context);

        Cree_Layout(context);
    }

    public clsTCA(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Cree_Layout(context);
    }

    public clsTCA(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        Cree_Layout(context);
    }

    private void Cree_Layout(Context context)
    {
        // Later instances skip inflation and reuse the existing view. Every instance assigns
        // m_tvSample_Client_Absent and registers its own close handler.
        if (objTCA == null)
        {
            objTCA = View.inflate(context, R.layout.tca_detail, null);
            // The layout resource ID is reused as the view ID, and it is the key under which the
            // close handler below is stored.
            objTCA.setId(R.layout.tca_detail);
        }

        // The handler goes into objGlobal.hmClose_ContentView under the shared view's ID, and when
        // its OnClosing fires it runs Close, which stops the thread and clears the screen.
        iClose_ContentView objClose = new iClose_ContentView();
        objGlobal.hmClose_ContentView.put(objTCA.getId(), objClose);

        objClose.setOnClosing(new iClose_ContentView.iClosing()
        {
            @Override
            public void OnClosing()
            {
                Close();
            }
        });

        m_tvSample_Client_Absent = (TextView) objTCA.findViewById(R.id.tvClient_Absent);

    }

    /**
     * Changes the activity's content view, so it belongs on the UI thread; Arrivee_Trajet calls it
     * from runOnUiThread.
     */
    public void Ouvre()
    {
        try
        {
            // A View can have only one parent. Detaching the shared layout from its previous
            // container keeps setContentView from rejecting it when the screen is shown again, and
            // failures here are ignored.
            if (objTCA != null && objTCA.getParent() != null)
                ((ViewGroup) objTCA.getParent()).removeView(objTCA);
        } catch (Exception e)
        {
            // Ne rien faire
        }

        // Started when the screen opens; Close stops it, and the next opening starts it again.
        if (m_objThread_Verification_Position_Arret == null)
        {
            m_objThread_Verification_Position_Arret = new Thread(new Thread_Verification_Position_Arret());
            m_objThread_Verification_Position_Arret.setName("Thread_Verification_Position_Arret");
            m_objThread_Verification_Position_Arret.start();
        }

        objGlobal.objMain.setContentView(objTCA);
    }

    /**
     * Appends one name to the absent-clients list. The name is also stored as the tag, which is
     * how Retire_Client_Absent finds the view again.
     */
    private void Ajoute_Client(String strNom_Client)
    {
        try
        {
            TextView objAjout = new TextView(objGlobal.objMain);

            objAjout.setLayoutParams(m_tvSample_Client_Absent.getLayoutParams());
            objAjout.setTextColor(m_tvSample_Client_Absent.getTextColors());
            objAjout.setTextSize(clsUtils.ScaleWidth_Inverse(20));
            objAjout.setSingleLine(true);
            objAjout.setText(strNom_Client);
            objAjout.setTag(strNom_Client);

            ((LinearLayout) objTCA.findViewById(R.id.llListe_Client_Absent)).addView(objAjout);
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Removes the first view in the absent list whose tag equals the name. When two clients share
     * a name, one call removes only one of them.
     */
    private void Retire_Client_Absent(String strNom_Client)
    {
        try
        {
            ((LinearLayout) objTCA.findViewById(R.id.llListe_Client_Absent)).removeView(((LinearLayout) objTCA.findViewById(R.id.llListe_Client_Absent)).findViewWithTag(strNom_Client));
            objTCA.invalidate();
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * interrupt reaches the thread through the InterruptedException of its sleep. The thread also
     * stops by itself once objGlobal.objTCA no longer refers to this instance.
     */
    public void Close()
    {
        if (m_objThread_Verification_Position_Arret != null)
        {
            m_objThread_Verification_Position_Arret.interrupt();
            m_objThread_Verification_Position_Arret = null;
        }

        CleanUp();
    }

    /**
     * Resets the trip fields and empties both lists on the shared layout, then dismisses any card
     * dialog. The dismissal has its own catch, so the field is nulled even when dismiss fails. Its
     * view calls belong on the UI thread.
     */
    public void CleanUp()
    {
        try
        {
            // 0 clears the trip and the current stop; the arrival flag is reset so the position
            // thread does not advance from the old stop.
            m_lngTrajet_ID = 0l;
            synchronized (objArret_En_Cours)
            {
                objArret_En_Cours.bolArrive = false;
                objArret_En_Cours.lngArret_ID = 0l;
            }
            // Cleared together with the trip; Arrivee_Trajet reloads it from the incoming
            // variables.
            m_bolTermine = false;

            ((LinearLayout) objTCA.findViewById(R.id.llListe_Item)).removeAllViews();
            ((LinearLayout) objTCA.findViewById(R.id.llListe_Client_Absent)).removeAllViews();

            try
            {
                if (m_objDialog_Carte_Regim != null)
                    m_objDialog_Carte_Regim.dismiss();
            } catch (Exception e)
            {
                // Une erreur de fermeture du dialog est ignorée
            }
            m_objDialog_Carte_Regim = null;
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Entry point for a new trip. It clears the previous trip on the calling thread, ignoring
     * errors, then queues the load on the UI thread. With no main activity, only that first
     * cleanup runs.
     */
    public final void Arrivee_Trajet(final HashMap<?, ?> hmData, final HashMap<?, ?> hmVariable)
    {
        try
        {
            CleanUp();
        } catch (Exception e)
        {
            // Ne rien faire
        }

        if (objGlobal.objMain != null)
        {
            objGlobal.objMain.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Cleans up again on the UI thread before the new lists replace the old
                        // ones, so no leftover items or dialog remain from the previous trip.
                        clsTCA.this.CleanUp();

                        m_alDemande_Client = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Trajet);
                        m_alArret = (ArrayList<?>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Liste_Arret);
                        m_lngTrajet_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Trajet_ID, 0l);
                        m_lngRoute_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Route_ID, 0l);
                        m_bolTermine = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Termine, false);

                        // Ouvre must run before the first stop is drawn so the shared layout is
                        // the content view and the position thread is running.
                        Ouvre();

                        // An ID of 0 makes Trouve_Arret_Suivant pick the first stop in m_alArret.
                        Trouve_Arret_Suivant(0l);
                    } catch (Exception e)
                    {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        }
    }

    /**
     * Dialog for adding a client on the spot. No_Arret_Actuel is the stop number as text, for
     * example "3.0", and the part before the dot, "3", prefills the boarding field. The field's
     * tag stays empty until a stop is picked from the popup.
     */
    private void Ouvre_Ajout_Client(final String No_Arret_Actuel, final Long Arret_ID)
    {
        try
        {
            final Dialog objDialog = new Dialog(objGlobal.objMain);
            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            objDialog.setContentView(R.layout.tca_detail_ajout_client);

            clsButton btnSauvegarde = (clsButton) objDialog.findViewById(R.id.btnSauvegarde);
            clsButton btnAnnuler = (clsButton) objDialog.findViewById(R.id.btnAnnuler);
            final TextView txtArret_Embarquement = (TextView) objDialog.findViewById(R.id.txtArret_Embarquement);
            final TextView txtArret_Debarquement = (TextView) objDialog.findViewById(R.id.txtArret_Debarquement);

            txtArret_Embarquement.setText(No_Arret_Actuel.split("\\.")[0]);

            // Passes an empty current stop, so the popup lists every stop of the trip.
            objDialog.findViewById(R.id.txtArret_Embarquement).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View anchor)
                {
                    Ouvre_Mode_Paiement_Liste(anchor, false, null, "", 1);
                }
            });

            // Passes the current stop number, so the popup lists only stops after it.
            objDialog.findViewById(R.id.txtArret_Debarquement).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View anchor)
                {
                    Ouvre_Mode_Paiement_Liste(anchor, true, null, No_Arret_Actuel, 1);
                }
            });


            btnAnnuler.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    objDialog.dismiss();
                }
            });

            // The scan button closes this dialog right after starting the scan; a successful scan
            // continues through Resultat_Scan to the card dialog instead.
            objDialog.findViewById(R.id.cmdScan_QR).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    btnScan_QR_onClick();

                    objDialog.dismiss();
                }
            });

            btnSauvegarde.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Long lngEmbarquement = 0l;
                    Long lngDebarquement = 0l;

                    // Save needs both texts and a picked alighting stop. The boarding field may
                    // keep its prefilled text with no tag.
                    if (txtArret_Embarquement.getText().toString().isEmpty() || txtArret_Debarquement.getText().toString().isEmpty() || txtArret_Debarquement.getTag() == null)
                    {
                        clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Remplir_Tous_Champs_Requis), eType_Couleur_MessageBox.Mauve, false);
                    } else
                    {
                        // An untouched boarding field has no tag, so the displayed stop's ID is
                        // used. For example, the prefilled "3" left as is gives Arret_ID, while a
                        // picked stop with ID 42 gives 42.
                        objGlobal.clsMode_Paiement_TA objAdresse_mode_TC_Embarquement = (objGlobal.clsMode_Paiement_TA) txtArret_Embarquement.getTag();

                        if (objAdresse_mode_TC_Embarquement != null)
                        {
                            lngEmbarquement = (long) objAdresse_mode_TC_Embarquement.ID;
                        } else
                        {
                            lngEmbarquement = Arret_ID;

                        }

                        objGlobal.clsMode_Paiement_TA objAdresse_mode_TC_Debarquement = (objGlobal.clsMode_Paiement_TA) txtArret_Debarquement.getTag();

                        lngDebarquement = (long) objAdresse_mode_TC_Debarquement.ID;

                        // Client ID 0 and an empty client number make Ajoute_Client_Dans_Liste
                        // skip its search for an existing request, so new entries are created.
                        Ajoute_Client_Dans_Liste("<Client Ajouté sur place>", 0l, "", Arret_ID, lngEmbarquement, lngDebarquement);

                        objDialog.dismiss();
                    }

                }

            });

            objDialog.show();

        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }


    }

    /**
     * With a client number, it first looks for that client's pending entries on lngArret_ID. Each
     * match is marked done, reported to the server and renamed "name [number]". Only when nothing
     * matched are new entries created and reported. The stop lngArret_ID is redrawn at the end in
     * both cases.
     */
    private void Ajoute_Client_Dans_Liste(String strNom, Long lngClient_ID, String strNumero_Client, Long lngArret_ID, Long lngadresse_type_tc_embarquementId, Long lngadresse_type_tc_debarquementId)
    {
        try
        {
            Boolean bolAdresse_Client_Deja_Traite = false;

            if (!strNumero_Client.isEmpty() && m_alDemande_Client != null)
            {
                for (HashMap hmClient : m_alDemande_Client)
                {
                    String strCode_Client_Lu = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Numero_Client, "");

                    // A match needs the same client number, an entry not yet done and the given
                    // stop. For example, a client with entries at stops 10 and 30 handled at stop
                    // 10 changes only the stop-10 entry.
                    if (strCode_Client_Lu.equals(strNumero_Client)
                            && !clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Adresse_Fait, false)
                            && clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Arret_ID, 0l).equals(lngArret_ID))
                    {
                        bolAdresse_Client_Deja_Traite = true;

                        // The request ID and type of the matched entry, not the caller's
                        // lngClient_ID, are what the server receives.
                        long lngClient_ID_Lu = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Demande_Client_ID, 0l);
                        String strNom_Client = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Nom, "");
                        eType_Adresse_TC objType_Adresse = (eType_Adresse_TC) clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Type_Adresse, eType_Adresse_TC.Embarquement);

                        objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(lngClient_ID_Lu, objType_Adresse, true);

                        //Entrer le code du client dans le nom, pour que le chauffeur le voit
                        String Nom_Afficher = strNom_Client + " [" + strNumero_Client + "]";
                        clsUtils.Set_Variable(hmClient, eListe_Variable_TC.Nom, Nom_Afficher);
                        clsUtils.Set_Variable(hmClient, eListe_Variable_TC.Adresse_Fait, true);

                    }

                }
            }

            if (!bolAdresse_Client_Deja_Traite)
            {
                //Aucune adresse de ce client sur ce trajet, on rajoute le client.
                HashMap hmPosition = (HashMap) ((ArrayList<?>) m_alArret).get(0);

                // HashMap.clone is a shallow copy, so the new entry starts with every key of the
                // first stop's map, and the fields set below overwrite the client-specific ones.
                HashMap hmClient_Embarquement = (HashMap) hmPosition.clone();
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Demande_Client_ID, -1l);
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Nom, strNom);
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Numero_Client, strNumero_Client);
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Commentaire, "");
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Type_Adresse, eType_Adresse_TC.Embarquement);
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Absent, false);
                // The boarding entry is created already done, since the client is being handled at
                // this moment.
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Adresse_Fait, true);
                clsUtils.Set_Variable(hmClient_Embarquement, eListe_Variable_TC.Arret_ID, lngadresse_type_tc_embarquementId);

                // A trip loaded without client entries gets its list created here on the first
                // add.
                if (m_alDemande_Client == null)
                {
                    m_alDemande_Client = new ArrayList<HashMap>();
                }
                m_alDemande_Client.add(hmClient_Embarquement);

                //Le client a une adresse de debarquement
                if (lngadresse_type_tc_debarquementId != -1)
                {
                    HashMap hmClient_Debarquement = (HashMap) hmPosition.clone();
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Demande_Client_ID, -1l);
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Nom, strNom);
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Commentaire, "");
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Type_Adresse, 1);
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Absent, false);
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Adresse_Fait, false);
                    clsUtils.Set_Variable(hmClient_Debarquement, eListe_Variable_TC.Arret_ID, lngadresse_type_tc_debarquementId);

                    m_alDemande_Client.add(hmClient_Debarquement);
                }


                // Reports only newly created clients; a matched existing request was already
                // reported through Envoi_TCT_Adresse_Fait above.
                objGlobal.g_objCommunication_Serveur.Envoi_TCT_Ajout_Client(strNom, lngClient_ID, m_lngTrajet_ID, lngadresse_type_tc_embarquementId, lngadresse_type_tc_debarquementId);
            }

            Remplir_Arret(lngArret_ID);
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Shows a drop-down under anchor, as wide as anchor, listing stops built by
     * Popule_Combo_Mode_Paiement. Any popup still open is dismissed first. When populating fails,
     * nothing is shown. Picking a row writes it into anchor through Change_Texte_et_Ferme_Popup.
     */
    public void Ouvre_Mode_Paiement_Liste(View v, boolean bolDebarquement, objGlobal.clsMode_Paiement_TA mode_paiement, String strArret_Acturel, int intMode)
    {
        try
        {
            View grid;

            if (objPopupWindow_Mode_Paiement_Liste != null)
            {
                objPopupWindow_Mode_Paiement_Liste.dismiss();
                objPopupWindow_Mode_Paiement_Liste = null;
            }

            LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewPopup_Liste = inflater.inflate(R.layout.mode_paiement_liste, null);

            grid = viewPopup_Liste.findViewById(R.id.mainscroll);

            // The sample row in the inflated list is hidden so only the generated stop rows
            // appear.
            viewPopup_Liste.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Mode_Paiement(grid, v, bolDebarquement, mode_paiement, strArret_Acturel, intMode))
            {
                objPopupWindow_Mode_Paiement_Liste = new PopupWindow(viewPopup_Liste, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

                objPopupWindow_Mode_Paiement_Liste.setTouchable(true);
                objPopupWindow_Mode_Paiement_Liste.setFocusable(true);
                objPopupWindow_Mode_Paiement_Liste.setOutsideTouchable(true);

                objPopupWindow_Mode_Paiement_Liste.setTouchInterceptor(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // For touches outside the popup, ACTION_OUTSIDE reaches this interceptor,
                        // which dismisses the popup and consumes the event.
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                        {
                            objPopupWindow_Mode_Paiement_Liste.dismiss();
                            return true;
                        }

                        return false;
                    }
                });

                // This later call replaces the earlier setOutsideTouchable(true), so the popup is
                // shown with outside touch turned off.
                objPopupWindow_Mode_Paiement_Liste.setOutsideTouchable(false);

                objPopupWindow_Mode_Paiement_Liste.showAsDropDown(v, 0, 0);
            }
        } catch (RuntimeException e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Closes the displayed stop and moves to the next one. Each pending boarding item that is not
     * yet absent becomes absent, and each pending alighting item becomes done.
     */
    private void Sauvegarder_Arret_Et_Quitter(Long lngArret_ID)
    {
        try
        {
            LinearLayout llListe = (LinearLayout) objTCA.findViewById(R.id.llListe_Item);

            for (int intPtr = 0; intPtr < llListe.getChildCount(); intPtr++)
            {
                try
                {
                    // Children that are not clsTCA_Detail_Item fail this cast and are skipped by
                    // the inner catch without stopping the loop.
                    clsTCA_Detail_Item objItem = (clsTCA_Detail_Item) llListe.getChildAt(intPtr);

                    if (!objItem.getFait() && !objItem.getAbsent() && objItem.getType_Embarquement().equals(eType_Adresse_TC.Embarquement))
                        objItem.setAbsent(true);

                    // Les débarquements non faits sont marqués comme faits
                    if (!objItem.getFait() && objItem.getType_Embarquement().equals(eType_Adresse_TC.Debarquement))
                        objItem.setFait(true);
                } catch (Exception e)
                {
                }
            }

            // No next stop means this was the last one. The trip end and the call end are sent,
            // then the home menu handler and the collective transport menu handler run in that
            // order on the UI thread.
            if (!Trouve_Arret_Suivant(lngArret_ID))
            {
                objGlobal.g_objCommunication_Serveur.Envoi_TCT_Termine_Trajet(m_lngTrajet_ID);

                objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(-1l);

                objGlobal.objMain.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                        modMenu_Demarrer.btnMenu_Transport_Collectif_onClick();
                    }
                });
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Adds one row per stop after the stop whose No_Arret text equals strArretActuel, or one row
     * per stop when that text is empty. Returns false only when an exception ends the loop, for
     * example with no stop list, and then no popup is shown.
     */
    private boolean Popule_Combo_Mode_Paiement(View grid, View anchor, boolean bolDebarquement, objGlobal.clsMode_Paiement_TA mode_paiement, String strArretActuel, final int intMode)
    {
        try
        {
            Boolean bolTrouve = false;

            for (HashMap hmArret : (ArrayList<HashMap>) m_alArret)
            {
                String strNo_Arret = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.No_Arret, "0");

                if (bolTrouve || strArretActuel.isEmpty())
                {
                    objGlobal.clsMode_Paiement_TA objMode_Paiement = new objGlobal.clsMode_Paiement_TA();

                    // Only the text before the first dot is kept. For example, a No_Arret of "3.0"
                    // gives "3  -  " followed by the stop name.
                    objMode_Paiement.Description_Chauffeur = strNo_Arret.split("\\.")[0] + "  -  " + clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Nom, "");

                    // The stop ID read here becomes the row's ID, which the Save button of the
                    // add-client dialog later casts to long.
                    objMode_Paiement.ID = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Arret_ID, 0);

                    Mode_Paiement_Ajout_Item(grid, anchor, objMode_Paiement);
                } else
                {
                    // Ne rien faire pour les arrêts connues (arrêts précédents)
                }

                // The flag is set after the add check, so the matching stop itself is left out. If
                // strArretActuel equals the second stop's number, the third and later stops are
                // listed.
                if (strNo_Arret.equals(strArretActuel))
                    bolTrouve = true;
            }

            return true;
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        return false;
    }

    /**
     * Inflates one row with the stop's description and adds it to grid. Tapping the row writes the
     * choice into anchor and closes the popup.
     */
    private View Mode_Paiement_Ajout_Item(View grid, final View anchor, final objGlobal.clsMode_Paiement_TA objMode_Paiement)
    {
        final TextView objAjout = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);

        objAjout.setText(objMode_Paiement.Recupere_Description());

        objAjout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Change_Texte_et_Ferme_Popup(anchor, objMode_Paiement);
            }
        });

        ((LinearLayout) grid).addView(objAjout);

        return objAjout;
    }

    /**
     * Closes the popup, then writes the description as anchor's text and the chosen object as its
     * tag, which the Save button reads for stop IDs. When anchor is not a TextView, the cast
     * throws before either is set.
     */
    private void Change_Texte_et_Ferme_Popup(View anchor, objGlobal.clsMode_Paiement_TA objMode_Paiement)
    {
        if (objPopupWindow_Mode_Paiement_Liste != null)
        {
            objPopupWindow_Mode_Paiement_Liste.dismiss();
            objPopupWindow_Mode_Paiement_Liste = null;
        }


        try
        {
            ((TextView) anchor).setText(objMode_Paiement.Recupere_Description());
            anchor.setTag(objMode_Paiement);
        } catch (Exception e)
        {
            // On cherche à changer le texte
            // Si on y arrive pas, tant pis
            // Il est possible que la conversion cause cette exception, car ce n'est pas un objet "TextView" que je reçois
        }
    }

    /**
     * Shows the stop after lngArret_ID, or the first stop when the ID is 0. For IDs 10, 20 and 30,
     * 20 shows 30, while 30 or an unknown ID returns false and leaves the screen as it was. The
     * position thread and Sauvegarder_Arret_Et_Quitter both rely on false meaning that no stop
     * follows.
     */
    private boolean Trouve_Arret_Suivant(Long lngArret_ID)
    {
        Boolean bolTrouve = false;
        Long lngArret_ID_Lu = 0l;
        HashMap hmPosition_Ciblee = null;

        try
        {
            for (HashMap hmArret : (ArrayList<HashMap>) m_alArret)
            {
                if (bolTrouve || lngArret_ID == 0)
                {
                    hmPosition_Ciblee = hmArret;
                    break;
                } else
                {
                    lngArret_ID_Lu = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Arret_ID, 0l);

                    if (lngArret_ID_Lu.equals(lngArret_ID))
                        bolTrouve = true;
                }
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        // True whenever a target stop was found, even if drawing it then fails inside
        // Remplir_Arret.
        if (hmPosition_Ciblee != null)
        {
            Remplir_Arret(hmPosition_Ciblee);

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Walks the stops until the matching ID while remembering the one before it. For IDs 10, 20
     * and 30, 20 shows 10 and 10 returns false. An ID not in the list ends the loop remembering
     * the last stop, which is then shown.
     */
    private boolean Trouve_Arret_Precedant(Long lngArret_ID)
    {
        Long lngArret_ID_Lu = 0l;
        HashMap hmPosition_Ciblee_Precedant = null;

        try
        {
            for (HashMap hmArret : (ArrayList<HashMap>) m_alArret)
            {
                lngArret_ID_Lu = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Arret_ID, 0l);

                if (lngArret_ID_Lu.equals(lngArret_ID))
                    break;
                else
                    hmPosition_Ciblee_Precedant = hmArret;
            }

            if (hmPosition_Ciblee_Precedant != null)
            {
                Remplir_Arret(hmPosition_Ciblee_Precedant);

                return true;
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        return false;
    }

    /**
     * Finds the stop with this ID and shows it. Returns false when no stop matches, and then
     * nothing is redrawn.
     */
    private boolean Remplir_Arret(final Long lngArret_ID)
    {
        Boolean bolTrouve = false;
        Long lngArret_ID_Lu = 0l;

        try
        {
            for (HashMap hmArret : (ArrayList<HashMap>) m_alArret)
            {
                lngArret_ID_Lu = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Arret_ID, 0l);

                if (lngArret_ID_Lu.equals(lngArret_ID))
                {
                    bolTrouve = true;

                    Remplir_Arret(hmArret);

                    break;
                }
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        return bolTrouve;
    }

    /**
     * Shows one stop. It updates the shared current-stop record and the labels, rebuilds the item
     * and absent lists from the entries on this stop, sets whether previous and next are enabled,
     * and rebinds the action buttons to this stop's ID. Returns false if an exception interrupts
     * it.
     */
    private boolean Remplir_Arret(HashMap<?, ?> hmArret)
    {
        try
        {
            final Long lngArret_ID = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Arret_ID, 0l);
            final Long lngHoraire_ID = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Horaire_ID, 0l);

            // No_Arret is held as a Double and displayed truncated to a whole number, so 3.0 shows
            // as "3".
            double dblNo_Arret = (Double) clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.No_Arret, 0D);
            final String strNom_Arret = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Nom, "");
            String strHeure = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Heure_Depart, "");

            // Resetting bolArrive under the lock means the thread must first see the vehicle near
            // the new stop before a departure can advance again. The violet tag is the value the
            // thread compares to decide whether to recolor.
            synchronized (objArret_En_Cours)
            {
                objArret_En_Cours.bolArrive = false;
                objArret_En_Cours.lngArret_ID = lngArret_ID;
                objArret_En_Cours.lngHoraire_ID = lngHoraire_ID;
                objArret_En_Cours.dblLatitude = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Latitude, 0D);
                objArret_En_Cours.dblLongitude = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Longitude, 0D);

                objTCA.findViewById(R.id.llArret).setBackgroundResource(R.drawable.panneau_accrochage_violet);
                objTCA.findViewById(R.id.llArret).setTag(R.drawable.panneau_accrochage_violet);
            }

            ((TextView) objTCA.findViewById(R.id.lblNo_Arret)).setText(String.valueOf((long) dblNo_Arret));
            ((TextView) objTCA.findViewById(R.id.lblNom_Arret)).setText(strNom_Arret);
            ((TextView) objTCA.findViewById(R.id.lblPlanification)).setText(strHeure);

            ((LinearLayout) objTCA.findViewById(R.id.llListe_Item)).removeAllViews();
            ((LinearLayout) objTCA.findViewById(R.id.llListe_Client_Absent)).removeAllViews();

            if (m_alDemande_Client != null)
            {
                for (HashMap hmClient : m_alDemande_Client)
                {
                    Long lngArret_ID_Lu = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Arret_ID, 0l);

                    if (lngArret_ID_Lu.equals(lngArret_ID))
                    {
                        final long lngDemande_ID = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Demande_Client_ID, 0l);
                        final String strNom = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Nom, "");
                        final String strCommentaire = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Commentaire, "");
                        final eType_Adresse_TC objType_Adresse = (eType_Adresse_TC) clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Type_Adresse, eType_Adresse_TC.Embarquement);
                        final Boolean bolAbsent = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Absent, false);

                        final Boolean boAdresse_Fait = clsUtils.Recupere_Variable(hmClient, eListe_Variable_TC.Adresse_Fait, false);

                        // A non-boarding entry is skipped when its client is absent, so an absent
                        // client's alighting item does not appear at later stops.
                        if (bolAbsent && !objType_Adresse.equals(eType_Adresse_TC.Embarquement))
                        {
                            // Ne rien faire
                        } else
                        {
                            // Utilisation d'un "post" pour ajouter l'item sur la vue
                            Runnable runAjout_Item = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    objTCA.invalidate();

                                    final clsTCA_Detail_Item objItem = new clsTCA_Detail_Item(objGlobal.objMain);
                                    objItem.setItem(lngDemande_ID, strNom, strCommentaire, objType_Adresse, boAdresse_Fait);

                                    if (bolAbsent)
                                        objItem.setAbsent(true);

                                    // The item keeps the client entry map itself, so the item and
                                    // the list share the same data.
                                    objItem.hmClient = hmClient;

                                    // A boarding entry that is absent or not yet done is listed
                                    // among absent clients until it is marked done.
                                    if (objType_Adresse == eType_Adresse_TC.Embarquement && (bolAbsent || !boAdresse_Fait))
                                    {
                                        //Placer dans la liste qu'il y a quelqu'un qui est absent
                                        Ajoute_Client(strNom);
                                    }

                                    objItem.setOnClick(new clsTCA_Detail_Item.iEvent()
                                    {
                                        @Override
                                        public void onClick(Long lngItem_ID)
                                        {
                                            // Sends the item's state after the tap. The absent
                                            // list then follows it: done removes the name, and not
                                            // done adds it back.
                                            objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(lngDemande_ID, objType_Adresse, objItem.getFait());

                                            if (objItem.getFait())
                                                Retire_Client_Absent(strNom);
                                            else
                                                Ajoute_Client(strNom);
                                        }

                                        @Override
                                        public void onSet_Absent(Boolean bolNouvelle_Valeur)
                                        {
                                            // Sends the new absence and copies it onto every entry
                                            // with the same Demande_Client_ID, so a request's
                                            // boarding and alighting entries change together.
                                            // Entries created locally all carry -1, so they change
                                            // together too.
                                            objGlobal.g_objCommunication_Serveur.Envoi_TCT_Absent(lngDemande_ID, bolNouvelle_Valeur);

                                            for (HashMap hmClient_ToSet : m_alDemande_Client)
                                            {
                                                if (lngDemande_ID == clsUtils.Recupere_Variable(hmClient_ToSet, eListe_Variable_TC.Demande_Client_ID, 0l))
                                                    clsUtils.Set_Variable(hmClient_ToSet, eListe_Variable_TC.Absent, bolNouvelle_Valeur);
                                            }
                                        }
                                    });

                                    ((LinearLayout) objTCA.findViewById(R.id.llListe_Item)).addView(objItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(85)));
                                }
                            };

                            // Added through post, so each item is built on the UI thread after
                            // this method returns, after the removeAllViews calls above.
                            objTCA.post(runAjout_Item);
                        }
                    }
                }
            }

            // The maps are compared with equals, so by content. The first stop disables
            // cmdPrecedent and the last disables cmdSuivant, and a trip with a single stop
            // disables both.
            if (m_alArret.size() > 0 && m_alArret.get(0).equals(hmArret))
                objTCA.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        objTCA.findViewById(R.id.cmdPrecedent).setEnabled(false);
                    }
                });
            else
                objTCA.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        objTCA.findViewById(R.id.cmdPrecedent).setEnabled(true);
                    }
                });

            // The listeners are rebound on every display, so each button acts on the stop
            // currently shown.
            objTCA.findViewById(R.id.cmdPrecedent).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Trouve_Arret_Precedant(lngArret_ID);
                }
            });

            if (m_alArret.size() > 0 && m_alArret.get(m_alArret.size() - 1).equals(hmArret))
                objTCA.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        objTCA.findViewById(R.id.cmdSuivant).setEnabled(false);
                    }
                });
            else
                objTCA.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        objTCA.findViewById(R.id.cmdSuivant).setEnabled(true);
                    }
                });
            objTCA.findViewById(R.id.cmdSuivant).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Trouve_Arret_Suivant(lngArret_ID);
                }
            });

            // Saving closes this stop through Sauvegarder_Arret_Et_Quitter, and on the last stop
            // it also ends the trip.
            objTCA.findViewById(R.id.cmdSauvegarder_Arret).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Sauvegarder_Arret_Et_Quitter(lngArret_ID);
                }
            });

            // The stop number is passed as text, so 3.0 becomes "3.0", which Ouvre_Ajout_Client
            // splits at the dot.
            final double dblNo_Arret_Fixe = dblNo_Arret;
            objTCA.findViewById(R.id.cmdAjout_Client).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Ouvre_Ajout_Client(dblNo_Arret_Fixe + "", lngArret_ID);
                }
            });

            return true;
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

        return false;
    }

    /**
     * Takes a card number, for example from Resultat_Scan, opens or reuses the card dialog and
     * asks the server for the member's details.
     */
    public void Ouvre_Carte_Regim(String strNumero_Carte)
    {
        try
        {
            Ouvre_Dialog_Carte_Regim(strNumero_Carte);
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Fills the open card dialog with the server's member reply and sets up cmdAccepter. It needs
     * the dialog created by Ouvre_Dialog_Carte_Regim; without it, the first label lookup throws,
     * the catch logs it, and the progress dialog stays open.
     */
    public void Rempli_Information_Membre(HashMap<?, ?> hmCarte_Regim)
    {
        try
        {
            final Long lngMembre_ID = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Membre_ID, 0l);
            final Long lngMembre_Transaction_ID = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Membre_Transaction_ID, 0l);

            final String strNom_Membre = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Nom_Membre, "");
            String strLien_Photo = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Lien_Photo, "");
            String strType_Carte = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Type_Carte, "");
            String strNombre_Passage = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Nombre_Passage_Restant, "");
            String strMessage_Erreur = clsUtils.Recupere_Variable(hmCarte_Regim, eListe_Variable_TC.Message_Erreur, "");

            // The photo is downloaded in the background only when a link is given, and failures
            // there do not stop the labels from being filled.
            if (!strLien_Photo.isEmpty())
            {
                try
                {
                    new DownloadImageTask((ImageView) m_objDialog_Carte_Regim.findViewById(R.id.imgClient)).execute(strLien_Photo);
                } catch (Exception e)
                {
                    //Ne pas gérer l'erreur si elle ne retourne pas d'image
                }
            }

            ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblNom_Client)).setText(strNom_Membre);
            ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblType_Carte)).setText(strType_Carte);
            ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblNombre_Passage)).setText(strNombre_Passage);
            ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblMessage_Erreur)).setText(strMessage_Erreur);

            // Accepting adds the member as a client boarding at the displayed stop with no
            // alighting address (-1), records the passage with the current stop and schedule IDs,
            // closes the dialog, and lets the RFID reader read cards again.
            m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The card number comes from the label set when the dialog opened, not from
                    // the server reply.
                    String Numero_Carte = ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblNumero_Carte)).getText().toString();

                    Ajoute_Client_Dans_Liste(strNom_Membre, lngMembre_ID, Numero_Carte, objArret_En_Cours.lngArret_ID, objArret_En_Cours.lngArret_ID, (long) -1);

                    objGlobal.g_objCommunication_Serveur.Envoi_TC_Ajout_Passage_Membre(lngMembre_ID, lngMembre_Transaction_ID, objArret_En_Cours.lngArret_ID, objArret_En_Cours.lngHoraire_ID, -2l, 0l);
                    m_objDialog_Carte_Regim.dismiss();

                    m_objDialog_Carte_Regim = null;

                    try
                    {
                        if (objGlobal.objLecteur_RFID != null)
                            objGlobal.objLecteur_RFID.Peut_Lire_Carte();
                    } catch (RemoteException e)
                    {
                        // Ne rien faire
                    }
                }
            });

            // cmdAccepter stays disabled, as Ouvre_Dialog_Carte_Regim left it, when the reply
            // carries an error message.
            if (strMessage_Erreur.isEmpty())
                m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setEnabled(true);

            if (m_objProgressDlg != null)
                m_objProgressDlg.dismiss();
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Creates the dialog only when none is showing. A card read while one is showing reuses it and
     * only updates the number. A progress dialog is then shown and the lookup is sent with the
     * route ID.
     */
    private void Ouvre_Dialog_Carte_Regim(String strNumero_Carte)
    {
        try
        {
            if (m_objDialog_Carte_Regim == null || !m_objDialog_Carte_Regim.isShowing())
            {
                m_objDialog_Carte_Regim = new clsDialog(objGlobal.objMain);
                m_objDialog_Carte_Regim.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_objDialog_Carte_Regim.setContentView(R.layout.tc_confirmation_usager_carte_regim);

                // Neither back nor an outside touch closes it, so it closes through cmdRefuser,
                // cmdAccepter or CleanUp.
                m_objDialog_Carte_Regim.setCancelable(false);
                m_objDialog_Carte_Regim.setCanceledOnTouchOutside(false);

                m_objDialog_Carte_Regim.show_And_Resize(1100, 692);

                // Placeholder listener; Rempli_Information_Membre replaces it once the member data
                // arrives.
                m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setOnClickListener(new android.view.View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        //Ne rien faire en attendant le retour du serveur
                    }
                });

                m_objDialog_Carte_Regim.findViewById(R.id.cmdRefuser).setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Refusing closes and nulls the dialog, then lets the RFID reader read
                        // again; a RemoteException from the reader is ignored.
                        m_objDialog_Carte_Regim.dismiss();
                        m_objDialog_Carte_Regim = null;

                        try
                        {
                            if (objGlobal.objLecteur_RFID != null)
                                objGlobal.objLecteur_RFID.Peut_Lire_Carte();
                        } catch (RemoteException e)
                        {
                            // Ne rien faire
                        }
                    }
                });
            }

            // Disabled on every lookup, including a reused dialog, so accepting waits for the
            // matching reply.
            m_objDialog_Carte_Regim.findViewById(R.id.cmdAccepter).setEnabled(false);
            ((TextView) m_objDialog_Carte_Regim.findViewById(R.id.lblNumero_Carte)).setText(strNumero_Carte);

            // Each call replaces the static reference, so only the latest progress dialog is
            // dismissed by Rempli_Information_Membre.
            m_objProgressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", "Veuillez patienter pendant que nous téléchargons l'information", true);
            m_objProgressDlg.setCancelable(true);

            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Information_Carte_Membre_Acces(strNumero_Carte, 0l, m_lngRoute_ID);
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * First stores a camera-permission callback that calls this method again. A scan starts only
     * when askForPermission returns true. In that case the scan callback is set to pass the result
     * to Resultat_Scan, and the permission callback is cleared; otherwise it stays set.
     */
    private void btnScan_QR_onClick()
    {
        try
        {
            objGlobal.objCallBackInterface_RequestCamera = new objGlobal.iSimple_callBackInterface()
            {
                @Override
                public void onCallBack()
                {
                    btnScan_QR_onClick();
                }

                @Override
                public void onCallBack(Object objResultat)
                {
                }
            };

            if (objGlobal.objMain.askForPermission(Manifest.permission.CAMERA, prjTaxiActivity.PERMISSIONS_REQUEST_CAMERA))
            {
                IntentIntegrator scanIntegrator = new IntentIntegrator(objGlobal.objMain);

                scanIntegrator.setPrompt("Veuillez approcher la carte");
                // Uses camera index 1, a beep, a saved barcode image, and a timeout of 30000 ms,
                // which is 30 seconds.
                scanIntegrator.setCameraId(1);
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.setTimeout(30000);

                objGlobal.Scan_Module = "QR Accès";

                objGlobal.objCallBackInterface_ScanQR = new objGlobal.iSimple_callBackInterface()
                {
                    @Override
                    public void onCallBack(Object objResultat)
                    {
                        Resultat_Scan((IntentResult) objResultat);
                    }

                    @Override
                    public void onCallBack()
                    {
                    }
                };

                // The scan result comes back through objCallBackInterface_ScanQR, which is set
                // before the scan starts.
                scanIntegrator.initiateScan();

                objGlobal.objCallBackInterface_RequestCamera = null;
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * A null result, as for a cancelled scan, or empty text opens nothing; any other QR text is
     * used as the card number.
     */
    private void Resultat_Scan(IntentResult objScanningResult)
    {
        try
        {
            //if result is not null
            if (objScanningResult.getContents() != null)
            {
                //get content from Intent Result
                String strQR_Code = objScanningResult.getContents();

                if (!strQR_Code.isEmpty())
                    Ouvre_Carte_Regim(strQR_Code);
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Polls while objGlobal.objTCA refers to this instance. Inside the lock it measures the
     * distance from the phone to the current stop and updates bolArrive. View changes are queued
     * with runOnUiThread, since this code runs off the UI thread.
     */
    private class Thread_Verification_Position_Arret extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    // This check ends the thread once another instance, or none, is the global
                    // screen.
                    if (objGlobal.objTCA != clsTCA.this) return;
                    try
                    {
                        synchronized (objArret_En_Cours)
                        {
                            Location Position_Phone = objGlobal.objMain.getLocation_SIV();
                            Location Arret = clsUtils.Cree_Location(objArret_En_Cours.dblLatitude, objArret_En_Cours.dblLongitude);

                            double dblDistance = clsUtils.Metres_Entre_2_Location(Position_Phone, Arret);

                            // With a threshold of 50 m, a reading of 30 m marks arrival and turns
                            // the panel green, and a later reading of 80 m is a departure that
                            // shows the next stop.
                            if (dblDistance > objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive)
                            {
                                // Only a departure after an arrival advances; a stop that was
                                // never reached keeps being shown.
                                if (objArret_En_Cours.bolArrive)
                                {
                                    objArret_En_Cours.bolArrive = false;

                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                // Reads lngArret_ID when the Runnable runs on the UI
                                                // thread, not when it was queued, and outside the
                                                // lock. 0 is a cleared trip.
                                                if (objArret_En_Cours.lngArret_ID != 0)
                                                    Trouve_Arret_Suivant(objArret_En_Cours.lngArret_ID);
                                            } catch (Exception e)
                                            {
                                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                            }
                                        }
                                    });
                                }

                                // Far from the stop, violet is restored when the tag shows another
                                // color; tags are compared, not the backgrounds themselves.
                                if (objTCA != null && objTCA.findViewById(R.id.llArret) != null && objTCA.findViewById(R.id.llArret).getTag() != null && !objTCA.findViewById(R.id.llArret).getTag().equals(R.drawable.panneau_accrochage_violet))
                                {
                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                objTCA.findViewById(R.id.llArret).setBackgroundResource(R.drawable.panneau_accrochage_violet);
                                                objTCA.findViewById(R.id.llArret).setTag(R.drawable.panneau_accrochage_violet);
                                            } catch (Exception e)
                                            {
                                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                            }
                                        }
                                    });
                                }
                            } else
                            {
                                if (!objArret_En_Cours.bolArrive)
                                {
                                    objArret_En_Cours.bolArrive = true;
                                }

                                // The green change is queued only while the tag shows another
                                // color, so it is posted once per arrival.
                                if (!objTCA.findViewById(R.id.llArret).getTag().equals(R.drawable.panneau_accrochage_vert))
                                {
                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                objTCA.findViewById(R.id.llArret).setBackgroundResource(R.drawable.panneau_accrochage_vert);
                                                objTCA.findViewById(R.id.llArret).setTag(R.drawable.panneau_accrochage_vert);
                                            } catch (Exception e)
                                            {
                                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // The sleep runs outside the lock, so the UI thread can change the current
                        // stop between checks. Its InterruptedException, caused by Close, ends the
                        // thread.
                        clsUtils.Sleep(500);
                    } catch (InterruptedException e)
                    {
                        return;
                    } catch (Exception e)
                    {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            } catch (Exception e)
            {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }

    /**
     * Downloads one image in the background and shows it in the given ImageView on the UI thread.
     * Any failure is logged and yields null, which leaves the view with no image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            // Only the first URL passed to execute is used.
            String strUrl = urls[0];
            Bitmap objbitmap = null;

            try
            {
                InputStream in = new URL(strUrl).openStream();
                try
                {
                    objbitmap = BitmapFactory.decodeStream(in);
                } finally
                {
                    // The finally block closes the stream even when decoding throws.
                    in.close();
                }
            } catch (Exception e)
            {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            return objbitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            bmImage.setImageBitmap(result);
        }
    }

}

package jalnora.SIV.Class;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class clsUtils {

    /**
     * Used by MessageBox_Confirmation_Transaction_Argent while it builds its dialog.
     */
    private static final Object m_lock_Arriver_Message = new Object();

    public interface ionClose{
        void onClose(Integer pbolGarder_Largeur);


        class clsOptions{

            public boolean disableCloseAutomatique = false;
        }


        /**
         * Interface fields are implicitly static and final, so Options is one clsOptions shared by
         * every ionClose implementation. Setting disableCloseAutomatique through any handler
         * changes it for all of them.
         */
        clsOptions Options = new clsOptions();

    }


    public static void MessageBox_Style_2(final String strTitre, final String pstrMessage, final String pstrRemarque,final clsEnum.eType_Couleur_MessageBox peCouleur,final Object pobjSon,final Boolean bolAffiche_Bouton_Refuse, final ionClose objHandle) {
        // The public entry always passes a delay of 0, so dialogs opened this way never show the
        // countdown row and never close by themselves.
        MessageBox_Style_2(strTitre, pstrMessage, pstrRemarque, peCouleur, pobjSon, bolAffiche_Bouton_Refuse, objHandle,0);
    }

    /**
     * Shows a two-button message box. OK reports 1 to objHandle and Cancel reports 0. A positive
     * pintDelai_Reponse_Automatique, in seconds, refuses the box automatically when it runs out.
     */
    private static void MessageBox_Style_2(final String strTitre, final String pstrMessage, final String pstrRemarque,final clsEnum.eType_Couleur_MessageBox peCouleur,final Object pobjSon,final Boolean bolAffiche_Bouton_Refuse, final ionClose objHandle,final int pintDelai_Reponse_Automatique) {

        try {

            // All view work is posted to the UI thread, so this method returns before the dialog
            // exists. Exceptions thrown inside the Runnable are not caught by the outer try.
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final clsDialog objDialog= new clsDialog(objGlobal.objMain);


                    objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    objDialog.setContentView(objInflater.inflate(R.layout.messagebox_style_2, null));

                    final Button btnOK_id = (Button) objDialog.findViewById(R.id.btnOK);
                    final Button btnCancel_id = (Button) objDialog.findViewById(R.id.btnCancel);
                    final LinearLayout llmsgbox = (LinearLayout) objDialog.findViewById(R.id.llmsgbox);
                    final LinearLayout llRemarque = (LinearLayout) objDialog.findViewById(R.id.llRemarque);
                    final TextView txtRemarque = (TextView) objDialog.findViewById(R.id.txtRemarque);
                    final LinearLayout llDelai = (LinearLayout) objDialog.findViewById(R.id.llDelai);
                    final TextView lblDelai = (TextView) objDialog.findViewById(R.id.lblDelai);

                    ((TextView) objDialog.findViewById(R.id.txtTitre)).setText(strTitre);
                    ((TextView) objDialog.findViewById(R.id.txtMessage)).setText(pstrMessage);
                    ((TextView) objDialog.findViewById(R.id.txtRemarque)).setText(pstrRemarque);
                    // Tapping the remark opens its full text in a separate dialog sized to the
                    // current message box.
                    txtRemarque.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               LinearLayout objLLmsgbox=(LinearLayout)objDialog.findViewById(R.id.llmsgbox);
                                                               clsOutils_Dialog.Ouvre_Dialog(objLLmsgbox,pstrRemarque,25,objLLmsgbox.getWidth(),objLLmsgbox.getHeight());
                                                           }
                                                       }
                    );


                    // A null peCouleur throws here. Orange uses the same background as Bleu. Any
                    // other enum value keeps the layout's default background.
                    switch (peCouleur) {

                     case Gris:
                            llmsgbox.setBackgroundResource(R.drawable.back_liste_donnee_sequence_off);
                            break;

                     case Rouge:
                            llmsgbox.setBackgroundResource(R.drawable.back_liste_donnee_sequence_canceller);
                            break;

                     case Bleu:
                            llmsgbox.setBackgroundResource(R.drawable.back_liste_donnee_sequence);
                            break;

                        case Orange:
                            llmsgbox.setBackgroundResource(R.drawable.back_liste_donnee_sequence);
                            break;
                    }


                    btnOK_id.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // The order is dismiss, then stop the sound, then notify. The handler
                            // runs with the dialog already closed.
                            objDialog.dismiss();
                            if (pobjSon!= null){
                                Stop_Son();
                            }

                            // objHandle is not null-checked in this method, so callers must always
                            // pass a handler.
                            objHandle.onClose(1);

                        }
                    });


                    btnCancel_id.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            objDialog.dismiss();
                            if (pobjSon!= null){
                                Stop_Son();
                            }

                            objHandle.onClose(0);

                        }
                    });



                    // The remark row appears only when the refuse button is hidden. In that case
                    // pstrRemarque must not be null, because isEmpty is called on it.
                    // bolAffiche_Bouton_Refuse is unboxed, so null throws.
                    if (!bolAffiche_Bouton_Refuse){
                        btnCancel_id.setVisibility(View.GONE);
                        if (!pstrRemarque.isEmpty()){
                            llRemarque.setVisibility(View.VISIBLE);

                        }
                    }

                    objDialog.show();

                    // The label starts empty, so the first countdown value always differs from it
                    // and is posted.
                    lblDelai.setText("");

                    if (pintDelai_Reponse_Automatique>0){
                        llDelai.setVisibility(View.VISIBLE);

                        // Compte à rebours affiché; à l'échéance, la boîte est refusée automatiquement
                        Thread objThread=new Thread(new Thread() {

                            @Override
                            public void run() {

                                try {
                                    Long lngNB_Minutes_Difference=0L;
                                    Date objDernier_Date_Reponse=new Date();
                                    // The loop also ends when the user closes the dialog with
                                    // either button, so a manual answer stops the countdown and it
                                    // never fires a second close.
                                    while (objDialog.isShowing()) {


                                        // Remaining seconds, with elapsed time truncated to whole
                                        // seconds. With a delay of 30 and 12.4 s elapsed, this
                                        // gives 30 - 12 = 18.
                                        final Long lngNB_Minutes_Difference_Final = pintDelai_Reponse_Automatique - TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - objDernier_Date_Reponse.getTime());



                                        // A new label update is posted only when the text would
                                        // change. The 500 ms loop therefore queues about one UI
                                        // update per second, not two. Negative values are never
                                        // shown.
                                        if (lngNB_Minutes_Difference_Final >= 0 && !lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") && objGlobal.objMain != null) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                public void run() {

                                                    lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final) + " Secondes");
                                                }
                                            });
                                        }


                                        // Fires once the remaining value reaches -2. With a delay
                                        // of 30 that is about 32 s after the start, after the
                                        // label has held "0 Secondes" for a while. It goes through
                                        // the Cancel button, so the handler gets onClose(0) just
                                        // as for a manual refusal.
                                        if (lngNB_Minutes_Difference_Final < -1 && objDialog.isShowing()) {
                                            btnCancel_id.callOnClick();
                                            return;
                                        }


                                        clsUtils.Sleep(500);



                                    }



                                } catch (InterruptedException err) {

                                } catch (Exception ex) {

                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                        objThread.setName("Message_Delai_Reponse_Automatique");
                        objThread.start();
                    }else{
                        llDelai.setVisibility(View.GONE);
                    }

                }

            });

            // The sound starts on the calling thread right after the dialog is posted, so it can
            // begin before the dialog appears. pobjSon must be an Integer. Any other type throws a
            // ClassCastException, which is logged, and there is no sound.
            if (pobjSon!= null){
                Initialise_Son(objGlobal.objMain, (Integer) pobjSon );
            }


        }catch(Exception ex) {

            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }
    }



    /**
     * Shows a payment summary whose visible section depends on pintStatus. 0 or 1 means approved,
     * 3 cancelled, 4 driver payment marked "Non payé:", and any other value refused. Every close
     * path reports onClose(1) to objHandle, whatever the choice.
     */
    public static void MessageBox_Confirmation_Transaction_Argent(final String pstrTitre, final String pstrMessage,final Double pdblMontant_Pourboire,final Double pdblMontant_Final,final String pstrTransaction_ID,final int pintStatus,final Object pobjSon, final clsUtils.ionClose objHandle){

        try {

            // Without a main activity nothing is shown and objHandle is never called.
            if (objGlobal.objMain!=null) {

                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The lock is held on the UI thread while the dialog is built and
                            // shown. Other code holding m_lock_Arriver_Message waits until then.
                            synchronized (clsUtils.m_lock_Arriver_Message) {


                            final clsDialog dialogConfirmation_Transaction_Argent = new clsDialog(objGlobal.objMain);
                            final clsRef_Object objRes = new clsRef_Object();
                            dialogConfirmation_Transaction_Argent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogConfirmation_Transaction_Argent.setContentView_Direct(R.layout.messagebox_confirmation_transaction_paiement);
                            LinearLayout llApprouve = dialogConfirmation_Transaction_Argent.findViewById(R.id.llApprouve);
                            LinearLayout llRefuse = dialogConfirmation_Transaction_Argent.findViewById(R.id.llRefuse);
                            LinearLayout llAnnule = dialogConfirmation_Transaction_Argent.findViewById(R.id.llAnnule);
                            LinearLayout llPaiement_Chauffeur = dialogConfirmation_Transaction_Argent.findViewById(R.id.llPaiement_Chauffeur);


                            final Button btnCrochet = (Button) dialogConfirmation_Transaction_Argent.findViewById(R.id.btnCrochet);
                            final Button btnX = (Button) dialogConfirmation_Transaction_Argent.findViewById(R.id.btnX);
                            final Button btnAnnule = (Button) dialogConfirmation_Transaction_Argent.findViewById(R.id.btnAnnule);
                            final Button btnPaiement_Chauffeur = (Button) dialogConfirmation_Transaction_Argent.findViewById(R.id.btnPaiement_Chauffeur);



                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtTitre)).setText(pstrTitre);

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }
                            // The taximeter amount is the total minus the tip. A total of 25.00
                            // with a tip of 4.00 shows 21.00. Each field has its own try, so a
                            // null amount leaves only its own fields blank.
                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtTaximetre)).setText(objGlobal.objFormatter.format(pdblMontant_Final - pdblMontant_Pourboire));

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }
                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtPourboire)).setText(objGlobal.objFormatter.format(pdblMontant_Pourboire));

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }

                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtTotal)).setText(objGlobal.objFormatter.format(pdblMontant_Final));

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }

                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtTransaction)).setText(pstrTransaction_ID);

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }
                            try {

                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.txtMessage)).setText(pstrMessage);

                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }


                            if (pintStatus == 0 || pintStatus == 1){


                                llApprouve.setVisibility(View.VISIBLE);
                                llRefuse.setVisibility(View.GONE);
                                llAnnule.setVisibility(View.GONE);
                                llPaiement_Chauffeur.setVisibility(View.GONE);

                            }else if (pintStatus==3){

                                llApprouve.setVisibility(View.GONE);
                                llRefuse.setVisibility(View.GONE);
                                llAnnule.setVisibility(View.VISIBLE);
                                llPaiement_Chauffeur.setVisibility(View.GONE);

                            }else if (pintStatus==4){

                                llApprouve.setVisibility(View.GONE);
                                llRefuse.setVisibility(View.GONE);
                                llAnnule.setVisibility(View.GONE);
                                llPaiement_Chauffeur.setVisibility(View.VISIBLE);
                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.lblConfirmation_Paiement)).setText("Non pay\u00e9:");
                                ((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.lblConfirmation_Paiement)).setTextColor(((TextView) dialogConfirmation_Transaction_Argent.findViewById(R.id.lblPaiement_Chauffeur)).getTextColors());
                            }else {

                                llApprouve.setVisibility(View.GONE);
                                llRefuse.setVisibility(View.VISIBLE);
                                llAnnule.setVisibility(View.GONE);
                                llPaiement_Chauffeur.setVisibility(View.GONE);

                            }


                            try {

                                // Tapping the title cancels the dialog, which goes through the
                                // cancel listener and its confirmation prompt.
                                dialogConfirmation_Transaction_Argent.findViewById(R.id.txtTitre).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            dialogConfirmation_Transaction_Argent.cancel();
                                        }catch(Exception ex)
                                        {
                                        }
                                    }
                                });


                            }catch(Exception e){}
                            btnCrochet.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        objRes.setReponse(true);
                                        if (objHandle != null) {
                                            objHandle.onClose(1);

                                        }
                                        dialogConfirmation_Transaction_Argent.dismiss();
                                        Stop_Son();
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            btnX.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        objRes.setReponse(false);
                                        if (objHandle != null) {
                                            objHandle.onClose(1);

                                        }
                                        dialogConfirmation_Transaction_Argent.dismiss();
                                        Stop_Son();
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            btnAnnule.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        objRes.setReponse(false);
                                        if (objHandle != null) {
                                            objHandle.onClose(1);

                                        }
                                        dialogConfirmation_Transaction_Argent.dismiss();
                                        Stop_Son();
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                            btnPaiement_Chauffeur.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        objRes.setReponse(false);
                                        if (objHandle != null) {
                                            objHandle.onClose(1);

                                        }
                                        dialogConfirmation_Transaction_Argent.dismiss();
                                        Stop_Son();
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                            // Tapping the body asks for confirmation first. On yes, statuses 0 and
                            // 1 record an accepted answer and any other status a refused one. On
                            // no, the dialog stays open.
                            dialogConfirmation_Transaction_Argent.findViewById(R.id.llmsgbox).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        ionClose o = new ionClose() {
                                            @Override
                                            public void onClose(Integer reponse) {
                                                int intReponse = reponse;
                                                try {
                                                    if (intReponse == 1) {


                                                        if (pintStatus == 0 || pintStatus == 1){

                                                            objRes.setReponse(true);
                                                        }else{
                                                            objRes.setReponse(false);
                                                        }

                                                        if (objHandle != null) {
                                                            objHandle.onClose(1);

                                                        }
                                                        dialogConfirmation_Transaction_Argent.dismiss();
                                                        Stop_Son();
                                                    } else {

                                                        dialogConfirmation_Transaction_Argent.show();
                                                    }
                                                } catch (Exception ex) {

                                                }

                                            }
                                        };

                                        Msgbox(GetString(R.string.Confirmation_Etes_Vous_Certain_Vouloir_Fermer_Fenetre), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);
                                    } catch (Exception ex) {
                                    }


                                }
                            });

                            // Cancelling has already dismissed the dialog, so a "no" at the prompt
                            // calls show() to bring it back.
                            dialogConfirmation_Transaction_Argent.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                @Override
                                public void onCancel(DialogInterface arg0) {


                                    ionClose o = new ionClose() {
                                        @Override
                                        public void onClose(Integer reponse) {
                                            int intReponse = reponse;
                                            try {
                                                if (intReponse == 1) {


                                                    if (pintStatus == 0 || pintStatus == 1){

                                                        objRes.setReponse(true);
                                                    }else{
                                                        objRes.setReponse(false);
                                                    }

                                                    if (objHandle != null) {
                                                        objHandle.onClose(1);

                                                    }
                                                    dialogConfirmation_Transaction_Argent.dismiss();
                                                    Stop_Son();
                                                } else {

                                                    dialogConfirmation_Transaction_Argent.show();
                                                }
                                            } catch (Exception ex) {

                                            }

                                        }
                                    };

                                    Msgbox(GetString(R.string.Confirmation_Etes_Vous_Certain_Vouloir_Fermer_Fenetre), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                                }
                            });

                            // The back key and touches outside the dialog both cancel it, which
                            // leads to the confirmation prompt above.
                            dialogConfirmation_Transaction_Argent.setCancelable(true);
                            dialogConfirmation_Transaction_Argent.setCanceledOnTouchOutside(true);
                            dialogConfirmation_Transaction_Argent.show();

                            // The sound starts only after the dialog is shown. A non-Boolean
                            // pobjSon must be an Integer, or the cast throws and is logged at the
                            // outer catch.
                            if (pobjSon != null) {
                                if (pobjSon instanceof  Boolean) {
                                    if ((Boolean) pobjSon == (boolean) true) {
                                        Initialise_Son(objGlobal.objMain, (Integer ) pobjSon );
                                    }
                                } else {

                                    Initialise_Son(objGlobal.objMain, (Integer ) pobjSon );

                                }



                            }
                            }

                        }catch(Exception e){
                            Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));


                        }

                    }
                });
            }


        }
        catch(Exception ex) {
            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Posts the change to the UI thread so callers on any thread can use it. A null view or a
     * missing main activity is skipped silently.
     */
    public static void Change_Background_Delegate(final ImageView pObject, final int resID) {

        // Permet de modifier le fond de l'objet sur le thread de l'interface
        try {
            if (objGlobal.objMain != null) {
                if (pObject != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            pObject.setBackgroundResource(resID);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }

    }

    public static void Change_Background_Delegate(final Button pObject, final int resID) {

        // Permet de modifier le fond de l'objet sur le thread de l'interface
        try {
            if (objGlobal.objMain != null) {
                if (pObject != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            pObject.setBackgroundResource(resID);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }

    }

    /**
     * Same as the other overloads, but this one does not check pObject for null.
     */
    public static void Change_Background_Delegate(final clsImage pObject, final int resID) {

        // Permet de modifier le fond de l'objet sur le thread de l'interface
        try {
            if (objGlobal.objMain != null) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        pObject.setBackgroundResource(resID);
                    }
                });
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }

    }

    public static void Change_Background_Delegate(final LinearLayout pObject, final int resID) {

        // Permet de modifier le fond de l'objet sur le thread de l'interface
        try {
            if (objGlobal.objMain != null) {
                if (pObject != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            pObject.setBackgroundResource(resID);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }

    }

    // Test si un hashmap contient des données

    public static Boolean Verifie_Si_hm_Contient_Donnee(HashMap<?, ?> pHM) {
        // Returns false for a null or empty map.
        try {

            if (pHM == null) {
                return false;
            } else if (pHM.size() > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The length check runs first, so any 8-character string is parsed as yyyyMMdd even if it
     * contains separators. A null D throws, is logged, and returns null. An unrecognised shape
     * returns null without logging.
     */
    public static Date Converti_Date(String D) {
        try {
            if
                    (D.length() == 8) {
                return new SimpleDateFormat("yyyyMMdd").parse(D);
            } else if (D.contains("-")) {
                return new SimpleDateFormat("yyyy-MM-dd").parse(D);
            } else if (D.contains("/")) {
                return new SimpleDateFormat("yyyy/MM/dd").parse(D);
            }
        }

        catch (Exception ex) {
            try {

                Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

            } catch (Exception ex2) {
                Log_Erreur(ex2.toString(), print_StackTrace(ex2.getStackTrace()));
            }
            return null;
        }
        return null;

    }


    /**
     * Returns the first successful strict parse from FORMATS, so their order matters.
     * parse(String) ignores trailing text, so a longer pattern must come before any pattern that
     * matches its prefix. When no format matches, the result is null.
     */
    public static Date Converti_DateHeure(String dateString) {
        if (dateString == null) return null;

        try {

                        for (SimpleDateFormat format : FORMATS) {

                            try {

                            format.setLenient(false);
                            return format.parse(dateString);

                        } catch (Exception e) {
                            // Essaie le format suivant
                        }
                    }

        }catch(Exception ex){

            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }

        return null;
    }



    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675 rounded to 2 places gives
     * 2.67, because it is stored slightly below 2.675. HALF_UP rounds ties away from zero, so -2.5
     * at 0 places gives -3. A negative decimalPlace rounds left of the point: 1234.5 at -2 gives
     * 1200.0.
     */
    public static double roundDecimal(double value, int decimalPlace)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }


    /**
     * The float version has the same binary effect. 2.675f is stored just below 2.675 and rounds
     * to 2.67.
     */
    public static float roundDecimal(float value, int decimalPlace)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Negative odd numbers leave a remainder of -1, not 1, so they still give false.
     */
    public static Boolean est_Pair(int entero) {

        // Un nombre est pair si le reste de sa division par 2 est nul
        if (entero % 2 == 0) {
            return true;
        } else {
            return false;
        }

    }



    // Fonction simplifiee pour calculer si un nombre entier est un nombre impair (IMPAIR)
    public static Boolean est_Impair(String entero) {

        // A null or non-numeric string throws NumberFormatException, which is not caught here. -3
        // gives a remainder of -1 and is reported as odd.
        if (Integer.parseInt(entero) % 2 == 0) {
            return false;
        } else {
            return true;
        }


    }

    /**
     * Returns true when both coordinates moved by at most the margin. A null location, or any
     * exception, gives false.
     */
    public static Boolean CompareLocation(Location pPrecedente_Location, Location pNouvelle_Location) {

        try {
            // In degrees, 0.00005 of latitude is about 5.6 m. A latitude change of 0.00004
            // together with a longitude change of 0.00006 counts as a different location.
            double dblMarge_Erreur = 0.00005;

            // Simulated fixes use a zero margin, so any change at all counts as movement, while
            // identical coordinates still compare equal.
            if (pPrecedente_Location != null && pPrecedente_Location.getProvider() != null && pPrecedente_Location.getProvider().equals("simulator")) {
                dblMarge_Erreur = 0.0;
            }
            double dblLatitude;
            double dblLongitude;
            if (pPrecedente_Location.getLatitude() > pNouvelle_Location.getLatitude()) {
                dblLatitude = pPrecedente_Location.getLatitude() - pNouvelle_Location.getLatitude();
            } else {
                dblLatitude = pNouvelle_Location.getLatitude() - pPrecedente_Location.getLatitude();
            }

            if (pPrecedente_Location.getLongitude() > pNouvelle_Location.getLongitude()) {
                dblLongitude = pPrecedente_Location.getLongitude() - pNouvelle_Location.getLongitude();
            } else {
                dblLongitude = pNouvelle_Location.getLongitude() - pPrecedente_Location.getLongitude();
            }


            if (dblLatitude > dblMarge_Erreur || dblLongitude > dblMarge_Erreur) {
                return false;
            } else {
                return true;
            }


        } catch (Exception ex) {
            return false;
        }
    }
}

package jalnora.SIV.Class;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class clsUtils {

    /**
     * This lock serializes message-box construction between Msgbox_uiThread and
     * Msgbox_Annulation_Appel.
     */
    private static final Object m_lock_Arriver_Message = new Object();

    /**
     * The callback receives the user's answer from a message box.
     */
    public interface ionClose
    {
        /**
         * An interface field is implicitly public static final, so there is a single Options
         * instance for the whole app. Only its flag can change.
         */
        public static clsOptions Options = new clsOptions();

        static class clsOptions
        {
            /**
             * When true, a timed-out box stays open, and OK can still report 1 after a timeout.
             */
            public boolean disableCloseAutomatique = false;
        }

        void onClose(Integer reponse);
    }

    /**
     * Affiche le message dans le dialog et transmet la r\u00e9ponse (1 = OK, 0 = annuler, -2 = d\u00e9lai expir\u00e9)
     * au ionClose re\u00e7u.
     */
    private static void Msgbox_uiThread(final clsDialog.clsDialogRef pobjDialogRef,
                                        final String strMessage,
                                        final clsEnum.eType_Couleur_MessageBox objCouleur_MessageBox,
                                        final boolean bolCancel,
                                        final Object pobjSon,
                                        final Boolean pbolLoop_Sonnerie,
                                        final Boolean bolLarge,
                                        final int pintDelai_Reprise_Appel_Automatique,
                                        final String pstrMessage_type_position,
                                        final ionClose objReponse_Confirmation,
                                        final Boolean pbolAnnulable
    )
    {

        try
        {

            // This is the same lock Msgbox_Annulation_Appel holds while it calls Msgbox. Building
            // a box waits while another thread holds it. Java monitors are reentrant, so the same
            // thread can enter again.
            synchronized(m_lock_Arriver_Message)
            {
                Button btnCancel = null;
                TextView lblType = null;
                // The listeners are built before the countdown thread exists. They capture this
                // holder, so they can reach the thread assigned later and clear it.
                clsThread_Timer_Msgbox objThreadTimer = new clsThread_Timer_Msgbox();
                final clsRef_Object objRepondu = new clsRef_Object();

                // The caller's reference object keeps the dialog, so a later call can rebuild
                // content into the same dialog instance.
                if( pobjDialogRef.objDialog == null )
                {
                    pobjDialogRef.objDialog = new clsDialog(objGlobal.objMain);
                }

                // Android requires window features to be requested before content is set on the
                // dialog. Moving this call below setContentView throws.
                pobjDialogRef.objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Without bolCancel, the simple layout is used, which has no Cancel button or type
                // label. btnCancel and lblType stay null, and their blocks below are skipped.
                if( !bolCancel )
                {
                    // Device flags are checked in this order, and the first true one wins.
                    // bolLarge only matters when none of the device-specific flags is set.
                    if( objGlobal.Reduit_Popup_Extra_SGH_I717R )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox_simple,2100,450);
                    }
                    else if( objGlobal.Reduit_Popup_Extra_SM_N910W8 )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox_simple,4200,900);
                    }
                    else if( objGlobal.Reduit_Popup_General )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox_simple);
                    }
                    else if( bolLarge == true || objGlobal.Reduit_Popup_Panasonic == true )
                    {
                        LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.messagebox, null);

                        // The size comes from measuring R.layout.messagebox at its natural size,
                        // plus margins. A 500 x 300 measure gives a 560 x 380 dialog here.
                        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                        int width = view.getMeasuredWidth() + 60;
                        int height = view.getMeasuredHeight() + 80;
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox_simple,width,height);
                    }
                    else
                    {
                        pobjDialogRef.objDialog.setContentView_Direct(R.layout.messagebox_simple);
                    }
                }
                else
                {
                    if( objGlobal.Reduit_Popup_Extra_SGH_I717R )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox,2100,450);
                    }
                    else if( objGlobal.Reduit_Popup_Extra_SM_N910W8 )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox,4200,900);
                    }
                    else if( objGlobal.Reduit_Popup_General )
                    {
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox);
                    }
                    else if( objGlobal.Reduit_Popup_Panasonic  == true )
                    {
                        LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.messagebox, null);

                        // Panasonic sizing is checked before bolLarge and uses smaller margins. A
                        // 500 x 300 measure gives 560 x 390 here, against 590 x 410 for bolLarge.
                        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                        int width = view.getMeasuredWidth() + 60;
                        int height = view.getMeasuredHeight() + 90;
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox, width, height);
                    }
                    else if( bolLarge == true )
                    {
                        LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.messagebox, null);

                        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                        int width = view.getMeasuredWidth() + 90;
                        int height = view.getMeasuredHeight() + 110;
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox, width, height);
                    }
                    else
                    {
                        pobjDialogRef.objDialog.setContentView_Direct(R.layout.messagebox);
                    }

                    btnCancel = (Button)pobjDialogRef.objDialog.findViewById(R.id.btnCancel);
                    lblType = (TextView)pobjDialogRef.objDialog.findViewById(R.id.lblType_Repartition);
                }

                final TextView lblDelai = (TextView)pobjDialogRef.objDialog.findViewById(R.id.lblDelai);
                Button btnOK = (Button)pobjDialogRef.objDialog.findViewById(R.id.btnOK);
                TableLayout tableau_msgbox = (TableLayout)pobjDialogRef.objDialog.findViewById(R.id.tableau_msgbox);

                TextView txtMessage = (TextView)pobjDialogRef.objDialog.findViewById(R.id.txtMessage);

                switch( objCouleur_MessageBox)
                {
                    // Aucun shares the yellow background. Enum values with no case keep the
                    // layout's own background.
                    case Aucun:
                    case Jaune:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_jaune);
                        break;
                    case Vert:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_vert);
                        break;
                    case Rouge:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_rouge);
                        break;
                    case Gris:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_gris);
                        break;
                    case Bleu:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_bleu);
                        break;
                    case Mauve:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_mauve);
                        break;
                    case Orange:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_orange);
                        break;
                    case Turquoise:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_turtoise);
                        break;
                    case Brun:
                        tableau_msgbox.setBackgroundResource(R.drawable.back_msgbox_brun);
                        break;
                }

                txtMessage.setText(strMessage);

                // Message de redevance : texte align\u00e9 \u00e0 gauche
                if( strMessage.contains("Redevance Qu\u00e9bec:") && strMessage.contains("Nouveau total:") ||
                        strMessage.contains("Royalty fee Quebec:") && strMessage.contains("New total:") )
                {
                    txtMessage.setGravity(Gravity.LEFT);
                    // The 60 is in pixels, not dp, so the indent looks different with screen
                    // density.
                    txtMessage.setPadding(60, 0, 0, 0);
                }

                // lblType exists only in the layout with a Cancel button.
                if( lblType != null )
                {
                    lblType.setText(pstrMessage_type_position);
                }

                if( btnCancel != null )
                {
                    btnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                if( objThreadTimer != null )
                                {
                                    if( objThreadTimer.objThread != null )
                                    {
                                        // The guard skips the thread only when it is both dead and
                                        // already interrupted. Clearing the holder afterwards
                                        // makes any later handler skip this block.
                                        if( objThreadTimer.objThread.isAlive() || !objThreadTimer.objThread.isInterrupted() )
                                        {
                                            objThreadTimer.objThread.interrupt();
                                            objThreadTimer.objThread = null;
                                        }
                                    }
                                }
                            }
                            catch( Exception exc )
                            {
                                // Ignorer
                            }

                            try
                            {
                                // Cancel reports 0 only if nothing was answered yet, but it always
                                // dismisses and stops the sound.
                                boolean bolReponse = objRepondu.getReponse_Boolean();

                                if( !bolReponse )
                                {
                                    objRepondu.setReponse(true);

                                    if( objReponse_Confirmation != null )
                                    {
                                        objReponse_Confirmation.onClose(0);
                                    }
                                }

                                pobjDialogRef.objDialog.dismiss();

                                clsUtils.Stop_Son();
                            }
                            catch( Exception exc )
                            {
                            }
                        }
                    }
                    );
                }

                btnOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        try
                        {
                            if( objThreadTimer != null )
                            {
                                if( objThreadTimer.objThread != null )
                                {
                                    if( objThreadTimer.objThread.isAlive() || !objThreadTimer.objThread.isInterrupted() )
                                    {
                                        objThreadTimer.objThread.interrupt();
                                        objThreadTimer.objThread = null;
                                    }
                                }
                            }

                            clsUtils.Stop_Son();
                        }
                        catch( Exception exc )
                        {
                            // Ignorer
                        }

                        try
                        {
                            boolean bolReponse = objRepondu.getReponse_Boolean();

                            // When disableCloseAutomatique is set, OK reports 1 even if a timeout
                            // already reported -2. This lets a box left open after its timeout
                            // still be confirmed.
                            if( !bolReponse || ionClose.Options.disableCloseAutomatique )
                            {
                                objRepondu.setReponse(true);

                                if( objReponse_Confirmation != null )
                                {
                                    objReponse_Confirmation.onClose(1);
                                }
                            }

                            pobjDialogRef.objDialog.dismiss();

                            clsUtils.Stop_Son();
                        }
                        catch( Exception exc )
                        {
                        }
                    }
                }
                );

                // pbolAnnulable is unboxed only when a callback exists. A null value with a
                // callback throws, and the outer catch logs it before the dialog is shown.
                if( objReponse_Confirmation != null && pbolAnnulable )
                {
                    pobjDialogRef.objDialog.setCancelable(true);
                    pobjDialogRef.objDialog.setCanceledOnTouchOutside(true);
                    pobjDialogRef.objDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            try
                            {
                                if( objThreadTimer != null )
                                {
                                    if( objThreadTimer.objThread != null )
                                    {
                                        if( objThreadTimer.objThread.isAlive() || !objThreadTimer.objThread.isInterrupted() )
                                        {
                                            objThreadTimer.objThread.interrupt();
                                            objThreadTimer.objThread = null;
                                        }
                                    }
                                }
                            }
                            catch( Exception exc )
                            {
                                // Ignorer
                            }

                            try
                            {
                                boolean bolReponse = objRepondu.getReponse_Boolean();

                                if( !bolReponse )
                                {
                                    objRepondu.setReponse(true);

                                    if( objReponse_Confirmation != null )
                                    {
                                        objReponse_Confirmation.onClose(0);
                                    }
                                }

                                dialog.dismiss();

                                clsUtils.Stop_Son();
                            }
                            catch( Exception exc )
                            {
                            }
                        }
                    }
                    );
                }
                // fin des \u00e9v\u00e8nements


                if( lblDelai != null )
                {
                    // With no delay label or a delay of 0 or less, no countdown runs. The box then
                    // never times out and stays until a button is pressed.
                    if( pintDelai_Reprise_Appel_Automatique > 0 )
                    {
                        // The countdown starts when the box is built, just before show(), not when
                        // the user first sees it.
                        final Date dtCommencementDelai = new Date();

                        Thread objThread = new Thread()
                        {

                            @Override
                            public void run()
                            {



                                try
                                {
                                    Long lngNB_Minutes_Difference_Final = 0l;

                                    Boolean bolContinuer = true;

                                    while( bolContinuer )
                                    {
                                        Date dtDate_Actuelle = new Date();

                                        long lngMillisec_Diff = dtDate_Actuelle.getTime() - dtCommencementDelai.getTime();
                                        long lngSeconds = TimeUnit.MILLISECONDS.toSeconds(lngMillisec_Diff);
                                        // Remaining seconds equal the delay minus whole elapsed
                                        // seconds, with fractions dropped. With a 30 second delay,
                                        // 12.6 s elapsed gives 30 - 12 = 18, and the label shows
                                        // "18 Secondes".
                                        lngNB_Minutes_Difference_Final = pintDelai_Reprise_Appel_Automatique - lngSeconds;

                                        // Stocker une version 100% final du lngNB_Minutes_Difference_Final
                                        // qui peut par la suite servir dans le runOnUiThread.
                                        final Long lngNB_Minutes_Difference_Final_Ref = lngNB_Minutes_Difference_Final;

                                        // Affiche le d\u00e9lai restant en secondes
                                        if( lngNB_Minutes_Difference_Final >= 0 && !lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") )
                                        {
                                            if( objGlobal.objMain != null )
                                            {
                                                objGlobal.objMain.runOnUiThread(new Runnable()
                                                {

                                                    @Override
                                                    public void run()
                                                    {
                                                        lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final_Ref) + " Secondes");
                                                    }
                                                });
                                            }
                                        }

                                        // The box closes only once the remaining value drops below
                                        // -1, which is about two seconds after "0 Secondes" is
                                        // shown. With a 30 second delay, that happens at 32 s
                                        // elapsed, when the value is -2.
                                        if( lngNB_Minutes_Difference_Final < -1 )
                                        {
                                            bolContinuer = false;

                                            if( objReponse_Confirmation != null )
                                            {

                                                // Only this timeout path locks on the callback
                                                // object. The button and cancel handlers check and
                                                // set objRepondu on the UI thread without this lock.
                                                synchronized(objReponse_Confirmation)
                                                {
                                                    // objRepondu is the "already answered" flag shared
                                                    // by every way out of the box. The first of OK,
                                                    // Cancel, back/outside touch or timeout sets it, so
                                                    // the others do not report a second answer.
                                                    boolean bolReponse = objRepondu.getReponse_Boolean();

                                                    if( !bolReponse )
                                                    {
                                                        objRepondu.setReponse(true);

                                                        // This call runs on the countdown thread, not the UI
                                                        // thread. Any ionClose receiving -2 is called from
                                                        // the background.
                                                        objReponse_Confirmation.onClose(-2);
                                                    }
                                                }

                                                // ionClose.Options is one static instance shared by
                                                // every message box. Setting disableCloseAutomatique
                                                // leaves every timed-out box open after -2 is
                                                // reported.
                                                if( !ionClose.Options.disableCloseAutomatique )
                                                {
                                                    pobjDialogRef.objDialog.dismiss();
                                                }
                                            }
                                            else
                                            {
                                                pobjDialogRef.objDialog.dismiss();
                                            }
                                        }


                                        // pbolLoop_Sonnerie is unboxed here, so it must not be
                                        // null. A null throws inside the loop, is logged by the
                                        // generic catch, and ends the countdown without a timeout
                                        // answer.
                                        if( pbolLoop_Sonnerie == true && pobjSon != null &&
                                                ( !(pobjSon instanceof Boolean) ||  ((boolean) pobjSon == true) ))
                                        {
                                            // The looping sound is requested again on every 500 ms
                                            // pass while the countdown runs.
                                            clsUtils.Initialise_Son(objGlobal.objMain, (Integer) pobjSon, false, true, -1.0f);
                                        }

                                        clsUtils.Sleep(500);

                                        // The loop stops within one 500 ms pause once any handler
                                        // has recorded a response, even before the delay runs out.
                                        if( objRepondu.getReponse() != null )
                                        {
                                            bolContinuer = false;
                                        }

                                    }

                                    clsUtils.Stop_Son();

                                }
                                catch( InterruptedException exc_i )
                                {
                                    clsUtils.Stop_Son();
                                    return;
                                }
                                catch( Exception exc )
                                {
                                    clsUtils.Log_Erreur(exc.toString(), clsUtils.print_StackTrace(exc.getStackTrace()));
                                }

                                try
                                {
                                    clsUtils.Stop_Son();
                                }
                                catch( Exception exc_s )
                                {
                                }
                            }
                        };

                        // The anonymous Thread above is used only as a Runnable. This outer thread
                        // carries the name and is the one the handlers interrupt, and it is the
                        // thread that runs the loop.
                        objThreadTimer.objThread = new Thread(objThread);
                        objThreadTimer.objThread.setName("Message_Delai_Reprise_Appel_Automatique");
                        objThreadTimer.objThread.start();

                        // The label is cleared before it is shown, so no text from an earlier use
                        // of the reused dialog appears before the first tick.
                        lblDelai.setText("");
                        lblDelai.setVisibility(TextView.VISIBLE);
                    }
                    else
                    {
                        lblDelai.setVisibility(TextView.INVISIBLE);
                    }
                }

                pobjDialogRef.objDialog.show();

                try
                {
                    // display the dialog 1st.
                    ((ViewGroup) pobjDialogRef.objDialog.getWindow().getDecorView()).measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

                    final Runnable runnable_Centre_Vertical = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // This makes at most 6 measuring attempts, 5 s apart, and stops at the
                            // first one where the decor view already has a width. It only measures
                            // and changes nothing on screen.
                            int attente = 5;
                            while( attente >= 0 )
                            {
                                try
                                {
                                    try
                                    {
                                        ViewGroup DecorView = (ViewGroup) pobjDialogRef.objDialog.getWindow().getDecorView();

                                        DecorView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

                                        // getWidth reflects the last layout pass, not the measure
                                        // just made. It stays 0 until the window has actually been
                                        // laid out.
                                        if( DecorView.getWidth() > 0 )
                                        {
                                            return;
                                        }
                                    }
                                    catch( Exception exc )
                                    {
                                        clsUtils.Log_Erreur(exc.toString(), clsUtils.print_StackTrace(exc.getStackTrace()));
                                    }

                                    clsUtils.Sleep(5000);
                                    attente -= 1;
                                }
                                catch( Exception exc )
                                {
                                    clsUtils.Log_Erreur(exc.toString(), clsUtils.print_StackTrace(exc.getStackTrace()));
                                    break;
                                }
                            }
                        }
                    };

                    Thread thread_Centre_Vertical = new Thread(runnable_Centre_Vertical);
                    thread_Centre_Vertical.start();

                } catch (Exception exc) {
                    Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
                }


                // A Boolean false in pobjSon means no sound. Any other non-null value is cast to
                // Integer.
                if( pobjSon != null &&
                        ( !(pobjSon instanceof Boolean) ||  ((boolean) pobjSon == true) ))
                {
                    // The sound starts after show(), while the lock is still held.
                    Initialise_Son(objGlobal.objMain, (Integer) pobjSon);
                }
            }
        }
        catch( Exception exc )
        {
            Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
        }




    }


    /**
     * This returns at once. A new thread takes the message-box lock and calls Msgbox, so it waits
     * behind any box being built. Errors are only logged.
     */
    public static void Msgbox_Annulation_Appel(final String strMessage,
                                               final clsEnum.eType_Couleur_MessageBox objCouleur_MessageBox,
                                               final boolean bolCancel,
                                               final Object pobjSon,
                                               final ionClose objReponse_Confirmation
    )
    {

        try
        {
            Thread thread = new Thread(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        synchronized(m_lock_Arriver_Message)
                        {
                            try
                            {
                                Msgbox(strMessage, objCouleur_MessageBox, bolCancel, pobjSon, objReponse_Confirmation);
                            }
                            catch( Exception exc )
                            {
                                Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
                            }
                        }
                    }
                    catch( Exception exc )
                    {
                        Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
                    }
                }
            });

            thread.start();
        }
        catch( Exception exc )
        {
            Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
        }

    }

    /**
     * Only one assignment box is kept in objGlobal. A new call dismisses the previous one and
     * replaces it on the UI thread.
     */
    public static void MessageBox_Assignation_Automatique(final String pstrMessage)
    {
        // The try covers only posting to the UI thread. Exceptions inside the runnable are not
        // caught here.
        try
        {
            objGlobal.objMain.runOnUiThread(new Runnable()
            {
                          @Override
                          public void run()
                          {
                              if( objGlobal.dialogMessageBox_Assignation_Automatique != null )
                              {
                                  objGlobal.dialogMessageBox_Assignation_Automatique.dismiss();
                                  objGlobal.dialogMessageBox_Assignation_Automatique = null;
                              }

                              objGlobal.dialogMessageBox_Assignation_Automatique = new clsDialog(objGlobal.objMain);
                              objGlobal.dialogMessageBox_Assignation_Automatique.requestWindowFeature(Window.FEATURE_NO_TITLE);

                              objGlobal.dialogMessageBox_Assignation_Automatique.setContentView(R.layout.messagebox_style_2);

                              Button btnOK = (Button)objGlobal.dialogMessageBox_Assignation_Automatique.findViewById(R.id.btnOK);
                              Button btnCancel = (Button)objGlobal.dialogMessageBox_Assignation_Automatique.findViewById(R.id.btnCancel);
                              // INVISIBLE keeps the Cancel button's space in the layout, unlike
                              // GONE.
                              btnCancel.setVisibility(TextView.INVISIBLE);

                              TextView txtMessage = (TextView)objGlobal.dialogMessageBox_Assignation_Automatique.findViewById(R.id.txtMessage);

                              txtMessage.setText(pstrMessage);

                              btnOK.setOnClickListener(new View.OnClickListener()
                              {
                                      @Override
                                      public void onClick(final View v)
                                      {
                                          // OK only dismisses. No callback is reported, and the
                                          // global reference stays set until the next call
                                          // replaces it.
                                          objGlobal.dialogMessageBox_Assignation_Automatique.dismiss();
                                      }
                                  }
                              );

                              objGlobal.dialogMessageBox_Assignation_Automatique.show();

                          }
                      }
            );
        }
        catch( Exception exc )
        {
            Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
        }
    }



    /**
     * pbolAffiche_Bouton_Refuse and pbolCancelable are unboxed and must not be null. pstrRemarque
     * must not be null when the refuse button is hidden. pobjSon, if given, must be an Integer.
     * The callback receives 1 for OK and 0 for Cancel, back/outside touch or timeout.
     */
    public static void MessageBox_Plein_Ecran(final String pstrTitre, final String pstrMessage, final String pstrRemarque, final clsEnum.eType_Couleur_MessageBox peCouleur, final Object pobjSon, final Boolean pbolAffiche_Bouton_Refuse,final Boolean pbolCancelable, final int pintDelai_Fermeture_Automatique,final ionClose objHandle)
    {
        // The try covers only posting the runnable and starting the sound. Exceptions while
        // building the dialog happen later on the UI thread and are not caught here.
        try
        {
            objGlobal.objMain.runOnUiThread(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    final clsDialog objDialog = new clsDialog(objGlobal.objMain);
                                                    objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                                    LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                    View view = mInflater.inflate(R.layout.messagebox_plein_ecran, null);


                                                    objDialog.setContentView(view);

                                                    Button btnOK = (Button)objDialog.findViewById(R.id.btnOK);
                                                    Button btnCancel = (Button)objDialog.findViewById(R.id.btnCancel);

                                                    LinearLayout llmsgbox = (LinearLayout)objDialog.findViewById(R.id.llmsgbox);
                                                    LinearLayout llRemarque = (LinearLayout)objDialog.findViewById(R.id.llRemarque);
                                                    final TextView lblDelai = (TextView)objDialog.findViewById(R.id.lblDelai);

                                                    TextView txtTitre = (TextView)objDialog.findViewById(R.id.txtTitre);
                                                    txtTitre.setText(pstrTitre);

                                                    TextView txtMessage = (TextView)objDialog.findViewById(R.id.txtMessage);
                                                    txtMessage.setText(pstrMessage);

                                                    TextView txtRemarque = (TextView)objDialog.findViewById(R.id.txtRemarque);
                                                    txtRemarque.setText(pstrRemarque);


                                                    // Aucun and Brun have no case here and keep the
                                                    // layout's background.
                                                    switch( peCouleur)
                                                    {
                                                        case Jaune:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_jaune);
                                                            break;
                                                        case Vert:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_vert);
                                                            break;
                                                        case Rouge:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_rouge);
                                                            break;
                                                        case Gris:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_gris);
                                                            break;
                                                        case Bleu:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_bleu);
                                                            break;
                                                        case Mauve:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_mauve);
                                                            break;
                                                        case Orange:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_orange);
                                                            break;
                                                        case Turquoise:
                                                            llmsgbox.setBackgroundResource(R.drawable.back_messagebox_plein_ecran_turquoise);
                                                            break;
                                                    }


                                                    btnOK.setOnClickListener(new View.OnClickListener()
                                                    {
                                                            @Override
                                                            public void onClick(final View v)
                                                            {
                                                                // The dialog is dismissed before the callback runs,
                                                                // so the callback sees it closed.
                                                                objDialog.dismiss();

                                                                // The sound is stopped only when one was given.
                                                                if( pobjSon != null )
                                                                {
                                                                    clsUtils.Stop_Son();
                                                                }

                                                                if( objHandle != null )
                                                                {
                                                                    objHandle.onClose(1);
                                                                }

                                                            }
                                                        }
                                                    );

                                                    btnCancel.setOnClickListener(new View.OnClickListener()
                                                    {
                                                            @Override
                                                            public void onClick(final View v)
                                                            {
                                                                objDialog.dismiss();

                                                                if( pobjSon != null )
                                                                {
                                                                    clsUtils.Stop_Son();
                                                                }
                                                                if( objHandle != null )
                                                                {
                                                                    objHandle.onClose(0);
                                                                }

                                                            }
                                                        }
                                                    );

                                                    if( pbolCancelable )
                                                    {
                                                        objDialog.setCancelable(true);
                                                        objDialog.setCanceledOnTouchOutside(true);
                                                        objDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                                                        {

                                                            @Override
                                                            public void onCancel(final DialogInterface dialog)
                                                            {
                                                                objDialog.dismiss();

                                                                if( pobjSon != null )
                                                                {
                                                                    clsUtils.Stop_Son();
                                                                }

                                                                if( objHandle != null )
                                                                {
                                                                    objHandle.onClose(0);
                                                                }
                                                            }
                                                        }
                                                        );
                                                    }

                                                    // The remark block is shown only when the refuse
                                                    // button is hidden and the remark is not empty.
                                                    if( pbolAffiche_Bouton_Refuse == false )
                                                    {
                                                        btnCancel.setVisibility(Button.GONE);

                                                        if( !pstrRemarque.isEmpty() )
                                                        {
                                                            llRemarque.setVisibility(LinearLayout.VISIBLE);
                                                        }
                                                    }

                                                    objDialog.show();

                                                    // On commence par vider le texte


                                                    lblDelai.setText("");

                                                    // A timed close runs only when there is a callback.
                                                    // Without one, the delay is ignored and the label
                                                    // stays empty.
                                                    if( pintDelai_Fermeture_Automatique > 0 )
                                                    {
                                                        // S'il y a un hObjet, c'est qu'il y a une action
                                                        if( objHandle != null )
                                                        {

                                                            // The inner anonymous Thread serves only as a
                                                            // Runnable. The named outer thread is the one
                                                            // started.
                                                            final Thread objThread = new Thread(new Thread()
                                                            {

                                                                @Override
                                                                public void run()
                                                                {



                                                                    try
                                                                    {
                                                                        Long lngNB_Minutes_Difference_Final = 0l;
                                                                        // The countdown starts when the thread runs, right
                                                                        // after show().
                                                                        Date dtCommencementDelai = new Date();



                                                                        // Closing the box by any button or by cancel ends
                                                                        // this loop within about 500 ms, because isShowing
                                                                        // turns false.
                                                                        while( objDialog.isShowing() && objHandle != null)
                                                                        {
                                                                            Date dtDate_Actuelle = new Date();


                                                                            long lngMillisec_Diff = dtDate_Actuelle.getTime() - dtCommencementDelai.getTime();
                                                                            long lngSeconds = TimeUnit.MILLISECONDS.toSeconds(lngMillisec_Diff);

                                                                            lngNB_Minutes_Difference_Final = pintDelai_Fermeture_Automatique - lngSeconds;

                                                                            // Stocker une version 100% final du lngNB_Minutes_Difference_Final
                                                                            // qui peut par la suite servir dans le runOnUiThread.
                                                                            final Long lngNB_Minutes_Difference_Final_Ref = lngNB_Minutes_Difference_Final;

                                                                            // Affiche le d\u00e9lai restant en secondes
                                                                            if( lngNB_Minutes_Difference_Final >= 0 && !lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") )
                                                                            {
                                                                                if( objGlobal.objMain != null )
                                                                                {
                                                                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                                                                    {

                                                                                        @Override
                                                                                        public void run()
                                                                                        {
                                                                                            lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final_Ref) + " Secondes");
                                                                                        }
                                                                                    }
                                                                                    );
                                                                                }
                                                                            }

                                                                            // A timeout here reports 0, the same as Refuse, not
                                                                            // -2. With a 10 second delay, it fires at about 12 s
                                                                            // elapsed.
                                                                            if( lngNB_Minutes_Difference_Final < -1 )
                                                                            {
                                                                                // The callback runs on this background thread,
                                                                                // before the dismiss.
                                                                                objHandle.onClose(0);
                                                                                objDialog.dismiss();
                                                                            }

                                                                            clsUtils.Sleep(500);
                                                                        }
                                                                    }
                                                                    catch( InterruptedException exc_i )
                                                                    {
                                                                        return;
                                                                    }
                                                                    catch( Exception exc )
                                                                    {
                                                                        clsUtils.Log_Erreur(exc.toString(), clsUtils.print_StackTrace(exc.getStackTrace()));
                                                                    }

                                                                }
                                                            }
                                                            );

                                                            objThread.setName("Message_PleinEcran_Delai_Fermeture_Automatique");
                                                            objThread.start();
                                                        }

                                                    }
                                                }
                                            }
            );

            // The sound starts on the caller's thread right after posting, so it can begin before
            // the dialog appears.
            if( pobjSon != null )
            {
                clsUtils.Initialise_Son(objGlobal.objMain, (Integer) pobjSon);
            }
        }
        catch( Exception exc )
        {
            Log_Erreur(exc.toString(), print_StackTrace(exc.getStackTrace()));
        }
    }

    /**
     * This mutable holder lets the button handlers see and clear a thread created after they were
     * registered.
     */
    private static class clsThread_Timer_Msgbox
    {
        Thread objThread = null;
    }


}

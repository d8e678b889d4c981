/*
 * Runs a foreground service that floats a draggable window over other apps, mirroring the current
 * stop's details from the main activity and also showing the soft meter. onStartCommand calls
 * init, which inflates the window in launchTA, wires its listeners, restores its saved position,
 * adds it to the WindowManager and fills it through updateInfoTA. Most child views send touches to
 * moveOnTouch, which tells a tap from a drag, moves the window and saves where it was dropped. The
 * car and current-stop buttons forward clicks to the activity's own buttons and then refresh the
 * copy. The static methods all work on the static vgAppel_TA, so launchTA must have run before
 * them.
 */
package jalnora.SIV.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class SIV_OverlayService extends Service {

    private WindowManager wm = null;
    /**
     * Window position in pixels from the top-left corner, restored from and saved to the
     * "SIV_Vehicule" preferences.
     */
    private int posX, posY;
    /**
     * Offset from the raw finger position to the window origin, taken at ACTION_DOWN, so the
     * window keeps the point where it was grabbed while dragging.
     */
    private int dx, dy;
    /**
     * Touch point in the touched view's own coordinates at ACTION_DOWN, the reference for the 15
     * dp tap-versus-drag threshold.
     */
    private int ox, oy;
    /**
     * Stays true from ACTION_DOWN until the finger has moved more than 15 dp; if still true at
     * ACTION_UP, the touch is replayed as a click.
     */
    private boolean shouldClick;
    /**
     * Static so that the static update and show/hide methods can reach the window; it is null
     * until launchTA has inflated it, and a later launchTA replaces it.
     */
    private static View vgAppel_TA;
    private static View vgTaximetre;
    private boolean bolMinimized = false;
    /**
     * Allows only one text popup at a time; set when a popup is added and cleared when a tap
     * removes it.
     */
    private boolean bolPopupShowText = false;
    /**
     * Public static flag read by the close button and onDestroy, and cleared by the close button,
     * onDestroy and updateInfoTA when the trip is no longer pending.
     */
    public static boolean bolAfficherOverlayTA = false;
    public static boolean bolScanningQR = false;
    private String strNoArret = "";
    /**
     * Shared by the close and car buttons for a 1000 ms debounce, so a tap on one within a second
     * of the other is also ignored.
     */
    private long mLastClickTime;
    /**
     * Re-entry guard for btnVoiture and btnArretEnCours while they forward a click to the
     * activity.
     */
    private boolean bolDelaiDoublePress = false;
    /**
     * Window size and text scale from launchTA: height is the display height / 3.5, width is
     * height × 1.95, and fltScale is height / 336. For a 2352 px display that gives 672 × 1310 px
     * and a scale of 2, so 16 sp text becomes 32.
     */
    float height = 0, width = 0, fltScale = 0;

    /**
     * Last destination address copied from the activity by updateInfoTA; btnVoiture uses it as the
     * navigation query when coordinates are not used.
     */
    private static String strDestination;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // init runs on every start command, so each start inflates and adds a new overlay view and
        // replaces vgAppel_TA.
        init();

        // Api >= 26 demande l'utilisation d'une Notification afin de lancer ce service au premier plan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification channel is created on each start; the service is promoted to
            // foreground with notification id 1, which onDestroy removes through
            // stopForeground(true).
            String NOTIFICATION_CHANNEL_ID = "jalnora.SIV.Overlay";
            String channelName = "jalnora.SIV.Overlay.Channel";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, notificationChannel.getId())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Siv Foreground Service")
                    .setSmallIcon(R.drawable.bouton_siv)
                    .setAutoCancel(true);
            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q onward, the overload with a foreground service type is called, with type
                // 0.
                startForeground(1, notification, 0);
            } else {
                startForeground(1, notification);
            }
        }

        // START_STICKY pour que le service par defaut soit relance si il est stoppe par android
        return START_STICKY;
    }

    /**
     * Shows the stop window first and then the soft meter; launchTA and launchTaximetre each catch
     * their own errors, so a failure in one does not stop the other.
     */
    public void init() {
        launchTA();
        launchTaximetre();
    }

    /**
     * Builds the overlay window: sizing, click and touch listeners, saved position, adding it to
     * the WindowManager, a first refresh, and recording the stop already in progress. Any
     * exception is logged and leaves whatever was built so far.
     */
    private void launchTA(){
        try{
            //Inflate
            wm=(WindowManager)objGlobal.objMain.getSystemService(Service.WINDOW_SERVICE);
            LayoutInflater li = LayoutInflater.from(objGlobal.objMain);
            vgAppel_TA =  li.inflate(R.layout.overlay_ta, null);

            height = objGlobal.objMain.getWindowManager().getDefaultDisplay().getHeight();
            // The window height is a fixed fraction of the display height, and the width keeps a
            // 1.95 ratio to it; fltScale scales every text size against a reference height of 336
            // px.
            height = (height/3.5f);
            width = height*1.95f;

            fltScale = (height/336);

            //Fermer CallServeur
            vgAppel_TA.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
            {
                // The close request is refused while the payment mode change overlay is attached
                // to a window, then debounced by 1000 ms; the task is brought forward and the
                // service stopped only while bolAfficherOverlayTA is set.
                public void onClick(View v) {
                    // Ne peut pas fermer si ouverture de changeModePaiement
                    try {
                        if (clsChange_Mode_Paiement_TA.m_objView_Overlay != null) {
                            if (clsChange_Mode_Paiement_TA.m_objView_Overlay.getParent() != null)
                                return;
                        }
                    }catch (Exception ex){
                    }
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }

                    mLastClickTime = SystemClock.elapsedRealtime();
                    if(bolAfficherOverlayTA) {
                        bolAfficherOverlayTA = false;

                        try {
                            // Remettre le focus sur l'activity
                            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                            am.moveTaskToFront(objGlobal.objMain.getTaskId(),ActivityManager.MOVE_TASK_NO_USER_ACTION);

                            // Stopper service
                            Intent objServiceStop = new Intent(objGlobal.objMain, SIV_OverlayService.class);
                            // Stopping the service leads to onDestroy, which removes the overlay
                            // view from the window.
                            objGlobal.objMain.stopService(objServiceStop);
                        }catch (Exception ex){
                        }
                    }
                }
            });
            //Minimiser CallServeur
            vgAppel_TA.findViewById(R.id.btnMinimize).setOnClickListener(new View.OnClickListener()
            {
                // Toggles the minimized state: visibility 0 is View.VISIBLE and 8 is View.GONE, so
                // minimizing collapses the five content sections and restoring shows them again.
                public void onClick(View v) {
                    try {
                        int nFrameListVisibility = 0;
                        if (bolMinimized) {
                            bolMinimized = false;
                            nFrameListVisibility = 0;
                        } else {
                            bolMinimized = true;
                            nFrameListVisibility = 8;
                        }

                        vgAppel_TA.findViewById(R.id.LinearLayout).setVisibility(nFrameListVisibility);
                        vgAppel_TA.findViewById(R.id.LinearLayout1).setVisibility(nFrameListVisibility);
                        vgAppel_TA.findViewById(R.id.LinearLayout2).setVisibility(nFrameListVisibility);
                        vgAppel_TA.findViewById(R.id.txtCommentaire).setVisibility(nFrameListVisibility);
                        vgAppel_TA.findViewById(R.id.clMain).setVisibility(nFrameListVisibility);
                    }catch (Exception ex){
                    }
                }
            });

            // Les ImageBox et Frame ne seront pas toucher dutout
            // Elle serve seulement deplacer la fenetre
            // -----------------------------
            vgAppel_TA.findViewById(R.id.clMain).setOnTouchListener(new View.OnTouchListener() {
                // moveOnTouch always returns true and consumes the touch, so the OnClickListeners
                // on these views fire only through the performClick it makes at ACTION_UP for a
                // tap.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });
            vgAppel_TA.findViewById(R.id.LinearLayout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            vgAppel_TA.findViewById(R.id.LinearLayout1).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            vgAppel_TA.findViewById(R.id.LinearLayout2).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            vgAppel_TA.findViewById(R.id.PictureBox_Assis_En_Avant).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            vgAppel_TA.findViewById(R.id.PictureBox_Gardiennage_Requis).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            TextView txtDestination =  ((TextView) vgAppel_TA.findViewById(R.id.txtDestination));
            // Each text size is the base size times fltScale, so the text follows the window's
            // height.
            txtDestination.setTextSize(16 * fltScale);
            txtDestination.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v, event);
                }
            });
            // A tap that was not a drag opens the full destination text in a centered popup, for
            // text too long for the small window.
            vgAppel_TA.findViewById(R.id.txtDestination).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtDestination)).getText().toString());
                }
            });

            // Button voiture
            vgAppel_TA.findViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Debounced with the shared mLastClickTime before forwarding to btnVoiture.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }

                    mLastClickTime = SystemClock.elapsedRealtime();
                    btnVoiture();
                }
            });

            // Button arret en cours
            vgAppel_TA.findViewById(R.id.cmdArret_En_Cours).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnArretEnCours();
                }
            });

            TextView txtAdresse_2 =  ((TextView) vgAppel_TA.findViewById(R.id.txtAdresse_2));
            txtAdresse_2.setTextSize(16 * fltScale);
            txtAdresse_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v, event);
                }
            });
            vgAppel_TA.findViewById(R.id.txtAdresse_2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtAdresse_2)).getText().toString());
                }
            });

            TextView txtNom_Matricule =  ((TextView) vgAppel_TA.findViewById(R.id.txtNom_Matricule));
            txtNom_Matricule.setTextSize(14 * fltScale);
            txtNom_Matricule.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });
            vgAppel_TA.findViewById(R.id.txtNom_Matricule).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtNom_Matricule)).getText().toString());
                }
            });

            TextView lblAppareil =  ((TextView) vgAppel_TA.findViewById(R.id.lblAppareil));
            lblAppareil.setTextSize(12 * fltScale);
            lblAppareil.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            TextView txtAppareil =  ((TextView) vgAppel_TA.findViewById(R.id.txtAppareil));
            txtAppareil.setTextSize(14 * fltScale);
            txtAppareil.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });
            vgAppel_TA.findViewById(R.id.txtAppareil).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtAppareil)).getText().toString());
                }
            });

            TextView lblDeficience =  ((TextView) vgAppel_TA.findViewById(R.id.lblDeficience));
            lblDeficience.setTextSize(12 * fltScale);
            lblDeficience.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            TextView txtDeficience =  ((TextView) vgAppel_TA.findViewById(R.id.txtDeficience));
            txtDeficience.setTextSize(14 * fltScale);
            txtDeficience.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });
            vgAppel_TA.findViewById(R.id.txtDeficience).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtDeficience)).getText().toString());
                }
            });

            TextView txtHeure_Prevision =  ((TextView) vgAppel_TA.findViewById(R.id.txtHeure_Prevision));
            txtHeure_Prevision.setTextSize(16 * fltScale);
            txtHeure_Prevision.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });

            TextView txtCommentaire =  ((TextView) vgAppel_TA.findViewById(R.id.txtCommentaire));
            txtCommentaire.setTextSize(16 * fltScale);
            txtCommentaire.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return moveOnTouch(v,event);
                }
            });
            vgAppel_TA.findViewById(R.id.txtCommentaire).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Show_Popup_Text(((TextView) vgAppel_TA.findViewById(R.id.txtCommentaire)).getText().toString());
                }
            });

            // Hands the next waiting message to modPrincipal; the overlay only shows or hides this
            // button.
            vgAppel_TA.findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
                }
            });

            // The waiting-message button starts with the same visibility as the activity's
            // waiting-message layer.
            vgAppel_TA.findViewById(R.id.btnMessage_En_Attente).setVisibility(((View) modTransport_Adapte.objdetail_journee_ta.findViewById(R.id.layer_message_en_attente)).getVisibility());

            //Mettre l'OverLay à la même place qui était tout à l'heure
            SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);
            // Defaults of 0 and 100 place the window at the left edge, 100 px from the top, the
            // first time it opens.
            posX = settings.getInt("OverlayX", 0);
            posY = settings.getInt("OverlayY", 100);

            WindowManager.LayoutParams params;
            // TYPE_APPLICATION_OVERLAY is needed from O onward and TYPE_SYSTEM_ALERT before.
            // NOT_FOCUSABLE leaves key input to the app below, and NOT_TOUCH_MODAL lets touches
            // outside the window pass through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                params=new WindowManager.LayoutParams((int) width, (int) height,
                        posX, posY,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            else
                params=new WindowManager.LayoutParams((int) width, (int) height,
                        posX, posY,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            // Top-left gravity makes x and y absolute offsets from the top-left corner, which is
            // what moveOnTouch saves and restores.
            params.gravity = Gravity.START | Gravity.TOP;
            //---------------------

            wm=(WindowManager)getSystemService(Service.WINDOW_SERVICE);
            // The view is added through the service's own WindowManager, which moveWidget and
            // Show_Popup_Text also use through wm.
            wm.addView(vgAppel_TA,params);

            //Mettre les données élémentaires à jour
            updateInfoTA();

            //Le dernier arrêt est mis
            strNoArret = modTransport_Adapte.m_objInfo_Arret_En_Cours.No_Arret;

        } catch (Exception ignored) { clsUtils.Log_Erreur(ignored.toString(), clsUtils.print_StackTrace(ignored.getStackTrace())); }
    }

    /**
     * Tap-or-drag logic shared by the window's views. DOWN records offsets and refreshes the data,
     * MOVE drags once past 15 dp, and UP either replays the click or saves the new position.
     * Example: window at x 100, finger at raw x 150, so dx is -50; when the finger reaches 230,
     * posX becomes 180.
     */
    private boolean moveOnTouch(View v, final MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                shouldClick = true;
                dx = (int) (posX - event.getRawX());
                dy = (int) (posY - event.getRawY());
                ox = (int) event.getX();
                oy = (int) event.getY();

                //Mettre les données élémentaires à jour
                updateInfoTA();

                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured in the touched view's local coordinates and converted
                // to dp, so the 15 dp threshold is the same on every screen density.
                if (shouldClick && distance(ox, oy, event.getX(), event.getY()) > 15)
                    shouldClick = false;
                if (shouldClick == false) {
                    posX = (int) (event.getRawX() + dx);
                    posY = (int) (event.getRawY() + dy);
                    moveWidget(v, event, posX, posY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is replayed as a click on the touched view; a drag instead saves the final
                // position so the next launchTA reopens the window there.
                if (shouldClick)
                    v.performClick();
                else {
                    try{
                        SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0);
                        settings.edit().putInt("OverlayX", posX).commit();
                        settings.edit().putInt("OverlayY", posY).commit();
                    } catch (Exception ignored) { }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the straight-line distance between two points, in dp. Example: 30 px at density 2
     * gives 15 dp, which is still a tap because moveOnTouch needs more than 15; 32 px gives 16 dp,
     * which is a drag.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    /**
     * Dividing by the display density turns pixels into dp, for example 48 px at density 3 gives
     * 16 dp.
     */
    private static float pxToDp(float px) {
        return px / objGlobal.objMain.getResources().getDisplayMetrics().density;
    }

    /**
     * Opens a centered, scrollable popup with black background and large fixed-size text; blank
     * text, or a popup already open, does nothing.
     */
    private void Show_Popup_Text(String strTexte){
        if (bolPopupShowText == false && strTexte.trim().equals("") == false) {
            bolPopupShowText = true;

            ScrollView svMain = new ScrollView(objGlobal.objMain);
            LinearLayout lyt = new LinearLayout(objGlobal.objMain);
            lyt.setBackgroundColor(Color.BLACK);

            TextView text = new TextView(objGlobal.objMain);
            text.setText(strTexte);
            text.setTextSize(25);
            text.setPadding(3, 3, 3, 3);

            lyt.addView(text, ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);
            svMain.addView(lyt, ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                params=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            else
                params=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            // Centered gravity ignores the 0,0 offsets, so the popup sits in the middle of the
            // screen whatever the main window's position.
            params.gravity = Gravity.CENTER;
            //---------------------

            svMain.setOnClickListener(new View.OnClickListener() {
                // The same tap listener on the scroll view, the layout and the text lets a tap
                // anywhere on the popup remove it and allow the next one.
                public void onClick(View v) {
                    wm.removeView(svMain);
                    bolPopupShowText = false;
                }
            });
            lyt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    wm.removeView(svMain);
                    bolPopupShowText = false;
                }
            });
            text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    wm.removeView(svMain);
                    bolPopupShowText = false;
                }
            });
            wm.addView(svMain,params);
        }
    }

    /**
     * Moves the main overlay to icx, icy for MOVE and DOWN actions, returning true; other actions
     * change nothing and return false. The window moved is always vgAppel_TA, whichever child view
     * v received the touch.
     */
    private boolean moveWidget(View v, final MotionEvent event, final int icx, final int icy) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {

            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The window's current LayoutParams are changed in place and handed back to
                // updateViewLayout.
                params = (WindowManager.LayoutParams) vgAppel_TA.getLayoutParams();
                params.x = icx;
                params.y = icy;
            }else{
                params = (WindowManager.LayoutParams) vgAppel_TA.getLayoutParams();
                params.x = icx;
                params.y = icy;
            }

            params.gravity = Gravity.LEFT | Gravity.TOP;

            try {
                // A failed layout update is only printed, so the drag goes on with the next MOVE
                // event.
                wm.updateViewLayout(vgAppel_TA, params);
            }catch(Exception ex){ex.printStackTrace();}
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the window, clears the flag, brings the activity's task back to the front, and
        // drops the foreground notification; errors during removal are ignored so that
        // stopForeground and stopSelf still run.
        super.onDestroy();
        try {
            wm.removeView(vgAppel_TA);
            // The second view is removed only while bolAfficherOverlayTA is still set and the view
            // is attached to a window.
            if (bolAfficherOverlayTA) {
                if (vgTaximetre != null)
                    if (vgTaximetre.getParent() != null)
                        wm.removeView(vgTaximetre);
            }
            bolAfficherOverlayTA = false;

            // Remettre le focus sur l'activity
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(objGlobal.objMain.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        } catch (Exception ignored) { }

        stopForeground(true);

        stopSelf();
    }

    /**
     * Forwards the car button to the activity's own car button. When that moves to a different
     * stop, it opens turn-by-turn navigation in the Maps app and then refreshes the window; it is
     * refused while the payment mode change overlay is attached.
     */
    public void btnVoiture(){
        // Ne peut pas faire btnVoiture si ouverture de changeModePaiement
        try{if(clsChange_Mode_Paiement_TA.m_objView_Overlay != null){if(clsChange_Mode_Paiement_TA.m_objView_Overlay.getParent() != null) return;}}catch (Exception ex){}

        if(bolDelaiDoublePress == false) {
            bolDelaiDoublePress = true;

            try {
                modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).performClick();

                // Navigation starts only when the stop number differs from the last one recorded,
                // so repeated taps on the same stop do not reopen the map.
                if (modTransport_Adapte.m_objInfo_Arret_En_Cours.No_Arret.equals(strNoArret) == false) {
                    // strNoArret is updated before the intent is sent, so a launch that throws and
                    // is logged does not trigger again for the same stop.
                    strNoArret = modTransport_Adapte.m_objInfo_Arret_En_Cours.No_Arret;

                    double dblLatitude = modTransport_Adapte.m_objInfo_Arret_En_Cours.Latitude;
                    double dblLongitude = modTransport_Adapte.m_objInfo_Arret_En_Cours.Longitude;
                    String strRequete = "";

                    // Coordinates are used when the configuration asks for them and latitude is
                    // nonzero, giving for example "45.5,-73.6".
                    if (objGlobal.objConfig.bolDirection_3D_Google_Ouvre_Avec_Latitude_Longitude && dblLatitude != 0) {
                        String strLatitude = String.valueOf(dblLatitude).replace(",", ".");
                        String strLongitude = String.valueOf(dblLongitude).replace(",", ".");

                        strRequete = strLatitude + "," + strLongitude;
                    } else
                        strRequete = Uri.encode(strDestination, " ").replace(' ', '+');

                    Uri navigation = Uri.parse("google.navigation:q=" + strRequete);
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                    // Binding the intent to the Maps package sends the navigation URI only to that
                    // app.
                    navigationIntent.setPackage("com.google.android.apps.maps");
                    objGlobal.objMain.startActivity(navigationIntent);
                }

                //Mettre les données élémentaires à jour
                updateInfoTA();
            }catch(Exception ex){
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }

            // The guard is released on both the success and error paths, because the catch above
            // does not return.
            bolDelaiDoublePress = false;
        }
    }

    /**
     * Forwards the current-stop button to the activity's own button and refreshes the copy; unlike
     * btnVoiture, it has no debounce and no payment-overlay check.
     */
    public void btnArretEnCours(){
        if(bolDelaiDoublePress == false) {
            bolDelaiDoublePress = true;

            try {
                modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).performClick();

                //Mettre les données élémentaires à jour
                updateInfoTA();
            }catch(Exception e){
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
        bolDelaiDoublePress = false;
    }

    /**
     * Copies the activity's current view state into the overlay: button backgrounds and
     * visibility, destination, comment, second address, name and ID, icons, device, deficiency and
     * forecast time. Any exception, such as a null vgAppel_TA, is swallowed, so the call then does
     * nothing.
     */
    public static void updateInfoTA(){
        try {
            // Button voiture
            View btn = modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.btnvoiture);
            // The car button takes its background from modTransport_Adapte and its visibility from
            // the activity's button, so both buttons show the same state.
            vgAppel_TA.findViewById(R.id.btnvoiture).setBackgroundResource(modTransport_Adapte.getBackgroundRessourceId());
            vgAppel_TA.findViewById(R.id.btnvoiture).setVisibility(btn.getVisibility());

            // Button arret en cours
            View btnArretEnCours = modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours);
            vgAppel_TA.findViewById(R.id.cmdArret_En_Cours).setVisibility(btnArretEnCours.getVisibility());

            //Mettre à jour la destination courante
            strDestination = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).getText().toString();
            String strDest = strDestination;
            ((TextView) vgAppel_TA.findViewById(R.id.txtDestination)).setText(strDest);

            //Mettre à jour le commentaire...
            strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).getText().toString();
            ((TextView) vgAppel_TA.findViewById(R.id.txtCommentaire)).setText(strDest);

            //Adresse seconde
            TextView txtAdresse_2 = (TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2);
            strDest = txtAdresse_2.getText().toString();
            ((TextView) vgAppel_TA.findViewById(R.id.txtAdresse_2)).setText(strDest);
            ((TextView) vgAppel_TA.findViewById(R.id.txtAdresse_2)).setVisibility(txtAdresse_2.getVisibility());

            strDest = "";
            ImageView img_gardiennage_src = null, img_assis_recule = null;

            // The activity shows name and ID in one of two places; whichever block, upper or
            // lower, has llNom_Matricule visible supplies the text and the two icon visibilities.
            if(modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule).getVisibility() == View.VISIBLE){
                strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule)).getText().toString();
                img_gardiennage_src = (ImageView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis);
                img_assis_recule = (ImageView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant);
            }else{
                strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule_Bas)).getText().toString();
                img_gardiennage_src = (ImageView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis_Bas);
                img_assis_recule = (ImageView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant_Bas);
            }

            ((TextView) vgAppel_TA.findViewById(R.id.txtNom_Matricule)).setText(strDest);

            vgAppel_TA.findViewById(R.id.PictureBox_Gardiennage_Requis).setVisibility(img_gardiennage_src.getVisibility());
            vgAppel_TA.findViewById(R.id.PictureBox_Assis_En_Avant).setVisibility(img_assis_recule.getVisibility());

            //Mettre à jour l'appareil
            strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).getText().toString();
            ((TextView) vgAppel_TA.findViewById(R.id.txtAppareil)).setText(strDest);

            //Mettre à jour la déficience
            strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).getText().toString();
            ((TextView) vgAppel_TA.findViewById(R.id.txtDeficience)).setText(strDest);

            //Mettre à jour l'heure de prévision
            strDest = ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).getText().toString();
            ((TextView) vgAppel_TA.findViewById(R.id.txtHeure_Prevision)).setText(strDest);

            // Once the trip is no longer pending, the overlay closes itself: the flag is cleared,
            // the activity comes back to the front, and the service is stopped.
            if (modTransport_Adapte.m_bolTA_Etait_Pas_Termine == false) {
                bolAfficherOverlayTA = false;

                try {
                    // Remettre le focus sur l'activity
                    ActivityManager am = (ActivityManager) objGlobal.objMain.getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(objGlobal.objMain.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);

                    // Stopper service
                    Intent objServiceStop = new Intent(objGlobal.objMain, SIV_OverlayService.class);
                    objGlobal.objMain.stopService(objServiceStop);
                } catch (Exception ignored) {
                }
            }
            // Forces a redraw of the whole window after the batch of text and visibility changes.
            vgAppel_TA.invalidate();
        }catch (Exception ignored){
        }
    }

    /**
     * Shows the waiting-message envelope, red for future trips and blue otherwise, and stores the
     * boolean as the button's tag. It has no null check, so vgAppel_TA must already have been
     * inflated.
     */
    public static void afficherMessage_Attente(Boolean bolFutursCourses){
        vgAppel_TA.findViewById(R.id.btnMessage_En_Attente).setVisibility(View.VISIBLE);

        if(bolFutursCourses)
            ((View) vgAppel_TA.findViewById(R.id.btnMessage_En_Attente)).setBackgroundResource(R.drawable.enveloppe_rouge);
        else
            ((View) vgAppel_TA.findViewById(R.id.btnMessage_En_Attente)).setBackgroundResource(R.drawable.enveloppe_bleu);

        vgAppel_TA.findViewById(R.id.btnMessage_En_Attente).setTag(bolFutursCourses);
    }

    public static void cacherMessage_Attente(){
        // GONE removes the button from the layout rather than leaving an empty space.
        vgAppel_TA.findViewById(R.id.btnMessage_En_Attente).setVisibility(View.GONE);
    }

    /**
     * Shows the soft meter when one exists, passing -1,-1 as its arguments. Errors are logged, and
     * an error while logging is itself ignored.
     */
    public void launchTaximetre(){
        try {

            if (objGlobal.objSoftMeter != null)
                objGlobal.objSoftMeter.Show(-1,-1);

        } catch (Exception e) {
            try {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }catch(Exception e1){}
        }
    }

    /**
     * INVISIBLE hides the window but keeps its size and place, so afficheOverlay brings it back at
     * the same position. The soft meter is hidden at the same time and must not be null.
     */
    public static void cacherOverlay(){
        vgAppel_TA.setVisibility(View.INVISIBLE);
        objGlobal.objSoftMeter.cacheSoftMeter();
    }

    /**
     * Reverses cacherOverlay, showing the stop window and the soft meter together.
     */
    public static void afficheOverlay(){
        vgAppel_TA.setVisibility(View.VISIBLE);
        objGlobal.objSoftMeter.afficheSoftMeter();
    }
}

/*
 * Shows a fare meter in a floating, draggable PopupWindow and connects its buttons to a
 * clsSoftMeter_Meter that does the counting. The constructor inflates the layout, creates the
 * meter with a listener that re-posts every display callback onto the Activity's UI thread, and
 * asks the meter to reload saved data. It then builds the popup, its drag and double-tap handlers
 * and its button handlers, and finally posts initPopup. Meter callbacks update the labels and
 * m_bolIsRunning, and forward status, log and fare data to the caller's EventListener. The Start
 * button's label doubles as the run state: "Clear" means a ride is running.
 */
package jalnora.SIV.SoftMeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jalnora.SIV.R;

import java.util.HashMap;

public class clsSoftMeter {

    /**
     * Static, so each constructor call overwrites it for every instance; it is set from the
     * strUserAgent argument.
     */
    static String g_strUserAgent = "Serveur_Name";
    static String g_strVersion = "1.0.0.1";

    /**
     * Static and shared by all instances; each constructor replaces it with its own context.
     */
    static Context m_objContext = null;
    /**
     * Static, so building a second instance replaces the popup that every instance refers to
     * through this field.
     */
    private static PopupWindow m_objPopupWindow;
    /**
     * Top-left screen position of the popup. The drag handlers update it, and Show treats an X of
     * 50 as meaning the user has not moved the popup yet.
     */
    private int m_Popup_PosX = 50;
    private int m_Popup_PosY = 100;
    /**
     * Half of the size the scaled content gains or loses against its measured size. ScalePopup
     * computes it and it is applied as margins.
     */
    private int m_PaddingWidth = 0;
    private int m_PaddingHeight = 0;
    /**
     * Added only to the top margin, and only when the margins go on the content's parent.
     */
    private int m_PaddingHeight_Extra = 0;

    private EventListener m_listener;
    private View m_objParentView;

    private clsSoftMeter_Meter objMeter;

    //Layout element
    private LinearLayout rlPopup;
    //Price
    private TextView tvPrice;
    private TextView tvExtras;
    private TextView tvHired;
    private TextView tvPaused;
    private TextView tvKM;
    private TextView tvButton_Start;
    private TextView tvNWT;
    //Button
    private LinearLayout btnStart;
    private LinearLayout btnPause;
    private LinearLayout btnSeal;
    private LinearLayout btnHide;
    //Layout
    private LinearLayout llSeal;

    /**
     * Set to true by the start, pause and no-waiting-time callbacks and to false only by the stop
     * callback. IsRunning returns it.
     */
    private boolean m_bolIsRunning = false;


    /**
     * objContext must be an Activity, because every UI hop casts it to one. Any exception during
     * setup is logged through the listener and leaves the object only partly built.
     */
    public clsSoftMeter(final Context objContext, View objParentView, int iPaddingHeight_Extra, String strUserAgent, float fltLocalPrice, float fltStartPrice, float fltTimePrice, float fltKMPrice, boolean bolServicePlus, EventListener listener) {
        try {
            clsSoftMeter.g_strUserAgent = strUserAgent;
            this.m_listener = listener;
            m_objContext = objContext;

            m_objParentView = objParentView;
            m_PaddingHeight_Extra = iPaddingHeight_Extra;

            //charger le layout du popup
            LayoutInflater layoutInflater = (LayoutInflater) m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rlPopup = (LinearLayout) layoutInflater.inflate(R.layout.popup_softmeter, null);
            // An unspecified measure fills getMeasuredWidth/Height before the popup is shown;
            // ScalePopup bases its margin padding on these sizes.
            rlPopup.measure(0, 0);

            tvPrice = (TextView) rlPopup.findViewById(R.id.txtPrice);
            tvExtras = (TextView) rlPopup.findViewById(R.id.txtExtra);
            tvHired = (TextView) rlPopup.findViewById(R.id.txtHired);
            tvPaused = (TextView) rlPopup.findViewById(R.id.txtPaused);
            tvKM = (TextView) rlPopup.findViewById(R.id.txtKM);
            tvButton_Start = (TextView) rlPopup.findViewById(R.id.txtButton_Start);
            tvNWT = (TextView) rlPopup.findViewById(R.id.txtNWT);

            btnStart = (LinearLayout) rlPopup.findViewById(R.id.llButton_Start);
            btnPause = (LinearLayout) rlPopup.findViewById(R.id.llButton_Pause);
            btnSeal = (LinearLayout) rlPopup.findViewById(R.id.llSeal);
            btnHide = (LinearLayout) rlPopup.findViewById(R.id.llButton_Hide);
            // llSeal and btnSeal are looked up by the same id, so both refer to one view.
            llSeal = (LinearLayout) rlPopup.findViewById(R.id.llSeal);

            // The digital font is loaded from assets only below Android P; from P onward the
            // layout's own typeface is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Typeface tf = Typeface.createFromAsset(objContext.getAssets(), "font/digital_400.ttf");
                tvPrice.setTypeface(tf);
                tvExtras.setTypeface(tf);
            }

            final clsSoftMeter objSoftMeter = this;
            // Display callbacks can arrive on any thread, so each one is wrapped in runOnUiThread
            // before it touches views. The two log callbacks and SendMeterInformation run directly
            // on the calling thread.
            objMeter = new clsSoftMeter_Meter(fltLocalPrice, fltStartPrice, fltTimePrice, fltKMPrice, bolServicePlus, new clsSoftMeter_Meter.EventListener() {

                @Override
                public void Log_Event(String strMessage, boolean bolDebug_Only) {
                    objSoftMeter.Log_Event(strMessage, bolDebug_Only);
                }

                @Override
                public void Log_Error(String strMessage, StackTraceElement[] arrStack, boolean bolDebug_Only) {
                    objSoftMeter.Log_Error(strMessage, arrStack, bolDebug_Only);
                }

                @Override
                public void onStartMeter() {
                    //used in a thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onStartMeter();
                        }
                    });
                }

                @Override
                public void onStopMeter() {
                    //used in a thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onStopMeter();
                        }
                    });
                }

                @Override
                public void onPrice_Change(final String strPrice) {
                    //used in a thread any Thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onPrice_Change(strPrice);
                        }
                    });
                }

                @Override
                public void onKM_Change(final String strKM) {
                    //used in a thread any Thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onKM_Change(strKM);
                        }
                    });
                }

                @Override
                public void onPause(final boolean pbolValue) {
                    //used in a thread any Thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onPause(pbolValue);
                        }
                    });
                }

                @Override
                public void onNoWaitingTime(final boolean pbolValue) {
                    //used in a thread any Thread
                    ((Activity) objContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objSoftMeter.onNoWaitingTime(pbolValue);
                        }
                    });
                }

                // Forwards fare data to m_listener on the meter's thread without touching any
                // view; nothing happens when no listener was given.
                @Override
                public void SendMeterInformation(String strFare_Content, double dblFareCorse, double dblStartPrice, double dblSTCTime, int iSTC_Time2, int iSiv_Time, String strFareRecord) {
                    //Without UI
                    if (m_listener != null) {
                        m_listener.SendMeterInformation(strFare_Content, dblFareCorse, dblStartPrice, dblSTCTime, iSTC_Time2, iSiv_Time, strFareRecord);
                    }
                }
            });

            // The flag true marks this as the constructor-time load. The labels are already looked
            // up at this point, so any meter callback fired here can write to them.
            objMeter.Retrieve_Saved_Data_And_Start_SoftMeter(true); // Constructor Data Load

            // The final false makes the window non-focusable, so the screen underneath keeps the
            // input focus.
            m_objPopupWindow = new PopupWindow(rlPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            m_objPopupWindow.setContentView(rlPopup);
            m_objPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            m_objPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            //set the popup to not be outside touchable
            m_objPopupWindow.setOutsideTouchable(false);
            //set the popups background colour to be transparent
            m_objPopupWindow.setBackgroundDrawable(objContext.getResources().getDrawable(android.R.color.transparent));

            m_objPopupWindow.getContentView().setScaleX(1);
            m_objPopupWindow.getContentView().setScaleY(1);


            // Drag handler for the whole content. ACTION_DOWN stores the offset from the finger to
            // the popup origin, and ACTION_MOVE adds it back so the popup follows the finger
            // without jumping. Example: with the popup at (50,100) and a touch at (80,130), dx and
            // dy are both -30; moving the finger to (200,300) puts the popup at (170,270). Every
            // event is consumed.
            m_objPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                private int dx;
                private int dy;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dx = (int) (m_Popup_PosX - event.getRawX());
                            dy = (int) (m_Popup_PosY - event.getRawY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            m_Popup_PosX = (int) (event.getRawX() + dx);
                            m_Popup_PosY = (int) (event.getRawY() + dy);
                            // Width and height of -1 keep the current size while the window moves.
                            m_objPopupWindow.update(m_Popup_PosX, m_Popup_PosY, -1, -1);
                            break;
                    }
                    return true;
                }
            });

            // Repeats the drag logic on llScreen and adds double-tap detection. An ACTION_DOWN
            // within 600 ms of the last recorded one counts as a double tap and toggles the scale.
            // lastClickTime only advances on single taps, so a third tap within 600 ms of the
            // first one also counts as a double tap.
            m_objPopupWindow.getContentView().findViewById(R.id.llScreen).setOnTouchListener(new View.OnTouchListener() {
                private int dx;
                private int dy;

                private static final long DOUBLE_CLICK_TIME_DELTA = 600;//milliseconds
                long lastClickTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dx = (int) (m_Popup_PosX - event.getRawX());
                            dy = (int) (m_Popup_PosY - event.getRawY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            m_Popup_PosX = (int) (event.getRawX() + dx);
                            m_Popup_PosY = (int) (event.getRawY() + dy);
                            m_objPopupWindow.update(m_Popup_PosX, m_Popup_PosY, -1, -1);
                            break;
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        long clickTime = System.currentTimeMillis();
                        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                            onDoubleClick(v);
                        } else {
                            lastClickTime = clickTime;
                        }
                    }
                    return true;
                }

                void onDoubleClick(View v) {
                    ScalePopup();
                }
            });

            m_objPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_Start();
                }
            });
            btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_Pause();
                }
            });
            // Hide dismisses the window, unlike cacheSoftMeter, which only makes the content
            // invisible; Show has to be called to bring it back.
            btnHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m_objPopupWindow.dismiss();
                    } catch (Exception ex) {
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            });
            // A long press on Pause flips the meter's no-waiting-time flag instead of pausing, and
            // it consumes the press.
            btnPause.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClick_Pause();
                    return true;
                }
            });
            // A long press on the seal area resets and restarts the meter with both flags set to
            // true. Returning false leaves the long press unconsumed.
            btnSeal.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClick_Seal();
                    return false;
                }
            });

            //Init Popup (UI)
            ((Activity) objContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initPopup(objMeter.haveSavedData());
                    } catch (Exception ex) {
                        Log_Error(ex.toString(), ex.getStackTrace());
                    }
                }
            });

        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    private void Log_Error(String strMessage, StackTraceElement[] arrStack) {
        Log_Error(strMessage, arrStack, false);
    }

    /**
     * Flattens the stack frames into one string, one frame per CRLF-terminated line. A null array
     * throws inside the try and yields an empty stack string. Nothing is sent when no listener is
     * set.
     */
    private void Log_Error(String strMessage, StackTraceElement[] arrStack, boolean bolDebug_Only) {
        if (m_listener != null) {
            StringBuilder strBuilder = new StringBuilder();
            try {
                for (StackTraceElement element : arrStack) {
                    strBuilder.append(element.toString());
                    strBuilder.append("\r\n");
                }
            } catch (Exception ex) {
            }

            m_listener.Log_Error(strMessage, strBuilder.toString(), bolDebug_Only);
        }
    }

    private void Log_Event(String strMessage) {
        Log_Event(strMessage, false);
    }

    private void Log_Event(String strMessage, boolean bolDebug_Only) {
        if (m_listener != null) m_listener.Log_Event(strMessage, bolDebug_Only);
    }

    //region UI
    private void initPopup(boolean bolDataLoaded) {
        tvExtras.setText("0.00");
        if (!bolDataLoaded) {
            tvPrice.setText("0.00");
            tvHired.setVisibility(View.INVISIBLE);
            tvPaused.setVisibility(View.INVISIBLE);
            tvKM.setText("");
            btnPause.setEnabled(false);
        }
        ScalePopup(true, bolDataLoaded);
    }

    private void ScalePopup() {
        ScalePopup(false, false);
    }

    /**
     * On a double tap (first argument false), the scale cycles 1.0 → 0.65 → 1.3 → 1.0, and any
     * other value falls back to 1. Padding is floor((scale × measured − measured) / 2). Example: a
     * measured width of 400 gives 60 at 1.3 and floor(-70) = -70 at 0.65, a negative margin that
     * pulls the edges in.
     */
    private void ScalePopup(boolean bolExecuteOnly_Disposition, boolean bolDataLoaded) {
        try {
            if (!bolExecuteOnly_Disposition) {
                if (m_objPopupWindow.getContentView().getScaleX() == 0.65f) {
                    m_objPopupWindow.getContentView().setScaleX(1.3f);
                    m_objPopupWindow.getContentView().setScaleY(1.3f);
                } else if (m_objPopupWindow.getContentView().getScaleX() == 1.0f) {
                    m_objPopupWindow.getContentView().setScaleX(0.65f);
                    m_objPopupWindow.getContentView().setScaleY(0.65f);
                } else {

                    m_objPopupWindow.getContentView().setScaleX(1f);
                    m_objPopupWindow.getContentView().setScaleY(1f);
                }
            }
            float flWidth = m_objPopupWindow.getContentView().getMeasuredWidth();
            float flHeight = m_objPopupWindow.getContentView().getMeasuredHeight();

            m_PaddingWidth = (int) Math.floor(((m_objPopupWindow.getContentView().getScaleX() * flWidth) - flWidth) / 2f);
            m_PaddingHeight = (int) Math.floor(((m_objPopupWindow.getContentView().getScaleY() * flHeight) - flHeight) / 2f);

            // Dismissing and showing again at the stored position makes the window take the new
            // scale, followed by the margins.
            if (m_objPopupWindow.isShowing() || bolDataLoaded) {
                m_objPopupWindow.dismiss();
                m_objPopupWindow.getContentView().invalidate();
                m_objPopupWindow.showAtLocation(m_objParentView, Gravity.TOP | Gravity.START, m_Popup_PosX, m_Popup_PosY);

                // Margins go on the content's own params when they are FrameLayout params.
                // Otherwise they go on its parent's params, with the extra top padding added. If
                // the parent has no such params, the exception is swallowed and no margin is set.
                if (m_objPopupWindow.getContentView().getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    //the content view has FrameLayout params, so margins can be set on them
                    FrameLayout.LayoutParams MyLayoutParams = ((FrameLayout.LayoutParams) m_objPopupWindow.getContentView().getLayoutParams());
                    MyLayoutParams.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);
                } else {
                    try {
                        FrameLayout.LayoutParams MyLayoutParams = ((FrameLayout.LayoutParams) ((View) m_objPopupWindow.getContentView().getParent()).getLayoutParams());
                        MyLayoutParams.setMargins(m_PaddingWidth, m_PaddingHeight + m_PaddingHeight_Extra, m_PaddingWidth, m_PaddingHeight);

                    } catch (Exception ex) {
                        //Else it cannot be set the margin, size of the popup in order to fit the frame size if it exceeds
                    }
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * The caller's position is used only while X is still the default 50, so a popup the user has
     * dragged keeps its place; an X of -1 also keeps the stored position. The X value is used
     * directly as the left edge (TOP|START gravity), and an X of 0 becomes 5. The window is always
     * dismissed and re-shown, then gets the same margin handling as ScalePopup.
     */
    public void Show(int iPosition_Centre_X, int iPosition_Y) {
        try {
            if (iPosition_Centre_X != -1 && m_Popup_PosX == 50) {
                //si la position du popup et celle par defaut
                if (iPosition_Centre_X == 0) iPosition_Centre_X = 5;

                m_Popup_PosX = iPosition_Centre_X;
                m_Popup_PosY = iPosition_Y;
            }
            if (m_objPopupWindow.isShowing()) m_objPopupWindow.dismiss();

            if (!m_objPopupWindow.isShowing()) {
                m_objPopupWindow.showAtLocation(m_objParentView, Gravity.TOP | Gravity.START, m_Popup_PosX, m_Popup_PosY);
            }
            if (m_objPopupWindow.getContentView().getLayoutParams() instanceof FrameLayout.LayoutParams) {
                //the content view has FrameLayout params, so margins can be set on them
                FrameLayout.LayoutParams MyLayoutParams = ((FrameLayout.LayoutParams) m_objPopupWindow.getContentView().getLayoutParams());
                MyLayoutParams.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);
            } else {
                try {
                    FrameLayout.LayoutParams MyLayoutParams = ((FrameLayout.LayoutParams) ((View) m_objPopupWindow.getContentView().getParent()).getLayoutParams());
                    MyLayoutParams.setMargins(m_PaddingWidth, m_PaddingHeight + m_PaddingHeight_Extra, m_PaddingWidth, m_PaddingHeight);

                } catch (Exception ex) {
                    //Else it cannot be set the margin, size of the popup in order to fit the frame size if it exceeds
                }
            }

        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * INVISIBLE keeps the popup attached, so afficheSoftMeter shows it again at the same place.
     */
    public void cacheSoftMeter() {
        try {
            m_objPopupWindow.getContentView().setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    public void afficheSoftMeter() {
        try {
            m_objPopupWindow.getContentView().setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    public boolean IsRunning() {
        return m_bolIsRunning;
    }
    //endregion

    //region Location
    public void LocationChanged(Location location) {
        if (objMeter != null) objMeter.onLocationChanged(location);
    }
    //endregion

    //region Button Events
    private void onClick_Start() {
        if (tvButton_Start.getText().equals("Clear")) {
            //Meter runs
            objMeter.Stop_Meter();

        } else {
            //Meter no runs
            objMeter.Reset_And_Start_Meter();
        }
    }

    /**
     * Acts as a toggle: if the meter is paused it resumes through setPause(false), otherwise
     * Pause_Meter pauses it.
     */
    private void onClick_Pause() {
        if (objMeter.getPause()) {
            objMeter.setPause(false);

        } else {
            objMeter.Pause_Meter();
        }
    }

    private void onLongClick_Pause() {
        objMeter.setNoWaitingTime(!objMeter.getNoWaitingTime());
    }

    private void onLongClick_Seal() {
        objMeter.Reset_And_Start_Meter(true, true);
    }
    //endregion

    //region Meter Events
    private void onStartMeter() {
        //used in a thread to show the running state and the clear button
        try {
            Log_Event("onStartMeter");
            tvHired.setVisibility(View.VISIBLE);
            tvButton_Start.setText("Clear");
            btnStart.setEnabled(false);
            btnPause.setEnabled(true);
            m_bolIsRunning = true;

            if (m_listener != null) m_listener.OnStatusChange(eType_SoftMeter_Status.On);

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * Returns the display to idle: the price and extras go back to "0.00", the indicators are
     * hidden, Start is enabled and Pause disabled, then status Off is reported.
     */
    private void onStopMeter() {
        //used in a thread to reset the display and show the start button
        try {
            Log_Event("onStopMeter");
            tvHired.setVisibility(View.INVISIBLE);
            tvButton_Start.setText("Start");
            btnStart.setEnabled(true);
            btnPause.setEnabled(false);

            tvPrice.setText("0.00");
            tvExtras.setText("0.00");
            tvPaused.setVisibility(View.INVISIBLE);
            tvNWT.setVisibility(View.INVISIBLE);
            m_bolIsRunning = false;

            if (m_listener != null) m_listener.OnStatusChange(eType_SoftMeter_Status.Off);

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }

    }

    /**
     * Replaces a decimal comma, so "12,50" is shown as "12.50".
     */
    private void onPrice_Change(String strPrice) {
        //used in a thread any Thread poru definir le prix
        try {
            tvPrice.setText(strPrice.replace(",", "."));

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    private void onKM_Change(String strKM) {
        //used in a thread any Thread poru definir le KM
        try {
            tvKM.setText(strKM);

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * While the label is "Clear", Start is enabled only during a pause, which means a ride can be
     * cleared only while paused. m_bolIsRunning becomes true for both values. Status Pause is
     * reported only when entering a pause, and nothing is reported on resume.
     */
    private void onPause(boolean pbolValue) {
        //used in a thread any Thread poru definir PAUSE
        try {
            Log_Event("onPause: " + pbolValue);
            //display paused
            tvPaused.setVisibility(pbolValue ? View.VISIBLE : View.INVISIBLE);
            if (tvButton_Start.getText().equals("Clear")) {
                if (pbolValue) {
                    btnStart.setEnabled(true);
                } else {
                    btnStart.setEnabled(false);
                }
            }
            m_bolIsRunning = true;
            if (m_listener != null && pbolValue)
                m_listener.OnStatusChange(eType_SoftMeter_Status.Pause);

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * Sets m_bolIsRunning to true for both values; status NoTime is reported only when the flag
     * turns on.
     */
    private void onNoWaitingTime(boolean pbolValue) {
        //used in a thread any Thread poru definir NWT
        try {
            Log_Event("onNoWaitingTime: " + pbolValue);
            tvNWT.setVisibility(pbolValue ? View.VISIBLE : View.INVISIBLE);
            m_bolIsRunning = true;

            if (m_listener != null && pbolValue)
                m_listener.OnStatusChange(eType_SoftMeter_Status.NoTime);

        } catch (RuntimeException ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    //endregion

    public interface EventListener {
        void Log_Event(String strMessage, boolean bolDisplay_Only);

        void Log_Error(String strMessage, String strStack, boolean bolDisplay_Only);

        void SendMeterInformation(String strFareContent, double dblFareCourse, double dblExtras, double dblTimeDiff, int iTimePlus, int iTime, String strFare);

        void OnStatusChange(eType_SoftMeter_Status ptype_SoftMeter_Status);

    }


    /**
     * Pairs each status with an int code from 0 to 3; index() looks a code up and returns null for
     * an unknown one.
     */
    public enum eType_SoftMeter_Status {
        On(0),
        Off(1),
        Pause(2),
        NoTime(3);

        private static HashMap<Integer, eType_SoftMeter_Status> mappings;

        /**
         * Created lazily because enum constants run their constructors before the class's other
         * static initialisers, and each constant registers itself here from its constructor.
         */
        private static HashMap<Integer, eType_SoftMeter_Status> getMappings() {
            if (mappings == null) {
                synchronized (eType_SoftMeter_Status.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Integer, eType_SoftMeter_Status>();
                    }
                }
            }
            return mappings;
        }

        private int intValue;

        eType_SoftMeter_Status(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public static eType_SoftMeter_Status index(int value) {
            return getMappings().get(value);
        }

        public int getValue() {
            return intValue;
        }
    }

}

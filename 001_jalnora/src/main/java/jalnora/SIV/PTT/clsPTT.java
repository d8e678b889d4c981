/*
 * Runs a push-to-talk client that shows a draggable floating button and talks to a server over a
 * websocket using JSON messages. Touches, headset-hook keys and Bluetooth PTT presses all funnel
 * into onButtonPTTPress_Changed. In a room, that path sends comm_start or comm_stop. Outside a
 * room, it creates or cancels a talk request. Incoming text is parsed in onMessageReceived and
 * routed to event, command or return handlers, which update the shared Current state and redraw
 * the button through setStateButton. Outgoing commands register a numbered _ref in a static map so
 * that the later "s" reply can be matched to the command that caused it, while audio buffers flow
 * between clsPTT_Audio and the websocket in both directions.
 */
package jalnora.SIV.PTT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jalnora.SIV.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Keeps one login, one button state and one popup. Its constructor wires the Bluetooth, audio and
 * websocket helpers to each other and to this object before building the popup.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class clsPTT {
    /**
     * These three settings are static and package-visible, so every instance shares them. The
     * constructor and the setters overwrite them for all instances at once.
     */
    static boolean m_bolUseMICStereo = false;
    static int m_intAudioStream = 0;
    static int m_intAudioManager_Mode = 0;

    private String m_Version = "1.0.0.2";
    private Context m_objContext;
    private View m_objParentView;
    /**
     * Static and replaced by each constructor call, so the most recently built instance owns the
     * popup that every instance's UI code reads.
     */
    private static PopupWindow m_objPopupWindow;

    private clsLogin_Info Login_Info = new clsLogin_Info();
    private clsCurrent Current = new clsCurrent();
    private clsStateListDrawable stateListDrawable = new clsStateListDrawable();
    private EventListener listener;
    private clsPTT_Bluetooth m_objPTT_Bluetooth;
    private clsPTT_Audio m_Audio;
    private clsPTT_Websocket m_WebSocket;

    /**
     * The default X of 50 also serves as a marker in Show. Caller-supplied coordinates are applied
     * only while the X position still equals 50.
     */
    private int m_Popup_PosX = 50;
    private int m_Popup_PosY = 100;

    /**
     * Margins derived in ScalePopup from the current scale. They are negative when the content is
     * shrunk, and Show and ScalePopup apply them to the popup layout.
     */
    private int m_PaddingWidth = 0;
    private int m_PaddingHeight = 0;

    /**
     * Maps a reply reference (the decimal text of m_last_ref) to the command that was sent. Access
     * is synchronized on the map itself. Because the map is static, references stay unique across
     * every instance in the process.
     */
    private static final HashMap<String,clsCommand_Waiting_Return> m_lstCommand_Waiting_Return = new HashMap<String,clsCommand_Waiting_Return>();
    private static long m_last_ref = 0;

    private boolean m_bolModeSwitch = false;

    /**
     * Set when a talk burst passes the two-minute limit. While set, headset presses only play the
     * refused tone until a second press arrives within m_HEADSETHOOK_TIME_DELTA of the previous
     * one.
     */
    private boolean m_bolLock_Mic = false;
    /**
     * The toggled mic state for headset-hook and switch-mode input. Each hook release flips it and
     * forwards the new value to onPTT_Press as a press or release.
     */
    private boolean m_bolMic_On = false;
    /**
     * Window in milliseconds for the unlocking double press. For example, presses at 10 000 ms and
     * 10 600 ms unlock, but presses at 10 000 ms and 11 200 ms do not.
     */
    private static final long m_HEADSETHOOK_TIME_DELTA = 1000;
    long m_lastHEADSETHOOKTime = 0;
    /**
     * Holds the last tone player so Play_Sound can release it before creating the next one.
     */
    MediaPlayer MP;
    private MessageListener messagelistener;
    @SuppressLint("ClickableViewAccessibility")
    public clsPTT(Context ctx, View ParentView,String strAlias,String strEmail,String strToken, Long Org_ID, Boolean bolPTTMode, Boolean bolUseMICStereo,int intAudioStream,int intAudioManager_Mode, EventListener value) {
        // The listener is stored first because the helper callbacks created below log through it.
        listener = value;
        final clsPTT objPTT = this;
        m_objContext = ctx;
        m_objParentView = ParentView;
        Login_Info.Alias = strAlias;
        Login_Info.Email = strEmail;
        Login_Info.Token = strToken;
        Login_Info.Org_ID = Org_ID;
        m_bolModeSwitch = bolPTTMode;
        m_bolUseMICStereo = bolUseMICStereo;
        m_intAudioStream = intAudioStream;
        m_intAudioManager_Mode = intAudioManager_Mode;

        // Bluetooth PTT presses enter the same onPTT_Press path as on-screen and headset input.
        // Log calls are forwarded to this object's log methods.
        m_objPTT_Bluetooth = new clsPTT_Bluetooth(new clsPTT_Bluetooth.EventListener() {
            @Override
            public void PTT_Press(boolean Pressed) {
                onPTT_Press(Pressed);
            }

            @Override
            public void Log_Event(String value) {
                objPTT.Log_Event(value);
            }

            @Override
            public void Log_Event(String value, boolean Bubble) {
                objPTT.Log_Event(value, Bubble);
            }

            @Override
            public void Log_Error(String value, StackTraceElement[] trace) {
                objPTT.Log_Error(value, trace);
            }

            @Override
            public void Log_Error(String value, StackTraceElement[] trace, boolean Bubble) {
                objPTT.Log_Error(value, trace, Bubble);
            }
        });

        // Every recorded buffer goes straight to the websocket. While the mic is on, the first
        // buffer's time is kept, and a burst longer than 120000 ms locks the mic, stops it and
        // plays the refused tone.
        m_Audio = new clsPTT_Audio(new clsPTT_Audio.EventListener() {
            // Start of the current talk burst, with 0 meaning not started. It is reset only when
            // BufferFinishSending fires.
            long beginTalkTime = 0;

            @Override
            public void BufferReadyToSend(ByteString value) {
                m_WebSocket.send(value);

                if (m_bolMic_On) {
                    if (beginTalkTime == 0) {
                        beginTalkTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - beginTalkTime > 120000) {//stop after 2 minutes
                        m_bolLock_Mic = true;
                        Stop_Mic();

                        Play_Sound(R.raw.comm_refused);
                    }
                }
            }

            @Override
            public void BufferFinishSending() {
                // After the last buffer is flushed, comm_stop is sent with room -1. This callback
                // and Stop_Mic are the two places that send comm_stop.
                Generate_and_Send_Talking(false, -1);
                beginTalkTime = 0;
            }

            @Override
            public void Log_Error(String value, StackTraceElement[] trace) {
                objPTT.Log_Error(value, trace);
            }
        });

        // Binary frames are handed to the audio player. Text frames go to the JSON dispatcher.
        m_WebSocket = new clsPTT_Websocket(new clsPTT_Websocket.EventListener() {
            @Override
            public void DataReceived(ByteString value) {
                m_Audio.DataToPlay(value);
            }

            @Override
            public void MessageReceived(String value) {
                onMessageReceived(value);
            }

            @Override
            public void ConnectionState(final clsPTT_Websocket.eConnectionState connectionState) {
                // Connection state is shown as a coloured LED on the popup: yellow while
                // connecting, green when connected and red when disconnected. The change is posted
                // to the UI thread because this callback may arrive on another thread.
                try {
                    ((Activity) m_objContext).runOnUiThread(new Runnable() {
                        public void run() {
                            switch (connectionState) {
                                case Connecting:
                                    m_objPopupWindow.getContentView().findViewById(R.id.imgConnexion).setBackgroundResource(R.drawable.led_jaune);
                                    break;
                                case Connected:
                                    m_objPopupWindow.getContentView().findViewById(R.id.imgConnexion).setBackgroundResource(R.drawable.led_verte);
                                    break;
                                case Disconnected:
                                    m_objPopupWindow.getContentView().findViewById(R.id.imgConnexion).setBackgroundResource(R.drawable.led_rouge);
                                    break;
                            }
                        }
                    });
                } catch (Exception ex) {
                    objPTT.Log_Error(ex.toString(), ex.getStackTrace());
                }
            }

            @Override
            public void Log_Error(String value, StackTraceElement[] trace) {
                objPTT.Log_Error(value, trace);
            }

            @Override
            public void Log_Event(String value) {
                objPTT.Log_Event(value);
            }
        });

        // The popup must exist before the button listeners below look up its views.
        initPopup();
        initStateButton();

        // In switch mode, each release toggles talking through the headset-hook logic. In hold
        // mode, press and release map directly to start and stop.
        m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //simulate keypress if m_bolModeSwitch is true
                if (m_bolModeSwitch) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only the in-room states toggle the mic. The request states use the
                        // release to ask for, or cancel, a talk request.
                        if (Current.objButtonState == eButtonState.canTalk || Current.objButtonState == eButtonState.Talking_Self || Current.objButtonState == eButtonState.Talking_Remote) {
                            onKeyUp(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        } else {
                            onButtonPTTPress_Changed(event.getAction());//MotionEvent.ACTION_UP
                        }
                    }
                    // Returning true consumes the touch, so the button's pressed look comes only
                    // from onPTT_Press. In hold mode, false lets the button draw its own pressed
                    // state.
                    return true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                        onButtonPTTPress_Changed(event.getAction());
                    }
                    return false;
                }
            }
        });

        // Dragging the popup background moves the window, and two releases within 500 ms toggle
        // its scale. The touch offset is kept so the window does not jump to the finger.
        m_objPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            int dx = 0, dy = 0;
            long lastClickTime = 0;
            private static final long DOUBLE_CLICK_TIME_DELTA = 500; //milliseconds

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_MOVE): //move
                        // The position is the raw finger position plus the offset kept at
                        // ACTION_DOWN. For example, a popup at X 50 touched at raw X 120 gives dx
                        // = -70, and moving to raw X 200 places it at 130.
                        m_Popup_PosX = (int) (event.getRawX() + dx);
                        m_Popup_PosY = (int) (event.getRawY() + dy);
                        m_objPopupWindow.update(m_Popup_PosX, m_Popup_PosY, -1, -1);
                        break;
                    case (MotionEvent.ACTION_DOWN): //start drag popup
                        dx = (int) (m_Popup_PosX - event.getRawX());
                        dy = (int) (m_Popup_PosY - event.getRawY());
                        break;
                    case (MotionEvent.ACTION_UP):
                        break;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long clickTime = System.currentTimeMillis();
                    // lastClickTime is not updated on a double click, so a third release within
                    // 500 ms of the first also toggles the scale again.
                    if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                        onDoubleClick(v);
                    } else {
                        lastClickTime = clickTime;
                    }
                }
                return true;
            }

            //--------------------------------------------------------------------------------------------------------------------------------------------------
            void onDoubleClick(View v) {
                ScalePopup(false);
            }
        });
    }

    /**
     * A new stream type only takes effect once the audio helper is initialised again, so that
     * happens right after the value is stored.
     */
    public void setStream(int value) {
        m_intAudioStream = value;
        m_Audio.init_audio();
    }

    /**
     * Only stored in the shared static field. Nothing in the code shown here reads it.
     */
    public void setAudioManager_Mode(int value) {
        m_intAudioManager_Mode = value;
    }

    public void setModeSwitch(boolean value) {
        m_bolModeSwitch = value;
    }

    public void setUseMICStereo(boolean value) {
        m_bolUseMICStereo = value;
    }


    public void setVolume(int value) {
        m_Audio.setVolume(value);
    }

    public void setVolume_Boost(int value) {
        m_Audio.setVolume_Boost(value);
    }

    /**
     * Runs the audio test on its own thread so the caller does not wait for playback, and any
     * exception from it is dropped.
     */
    public void PlayTest(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    m_Audio.PlayTest();
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Shared entry for Bluetooth, headset and switch-mode input. It mirrors the press onto the
     * on-screen button, because return_comm_start starts the mic only if that button still reports
     * pressed.
     */
    public void onPTT_Press(final boolean Pressed) {
        try {
            if (m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT).isPressed() != Pressed) {
                ((Activity) m_objContext).runOnUiThread(new Runnable() {
                    public void run() {
                        m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT).setPressed(Pressed);
                    }
                });
            }

            if (Pressed) {
                //show popup before changing the state
                if (!m_objPopupWindow.isShowing() && (Current.objButtonState == eButtonState.canRequest || Current.objButtonState == eButtonState.Request_Refused || Current.objButtonState == eButtonState.Requested)) {
                    ((Activity) m_objContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Show(m_Popup_PosX, m_Popup_PosY);
                        }
                    });
                }
                onButtonPTTPress_Changed(MotionEvent.ACTION_DOWN);
            } else {
                // A release in canRequest sends the request at once (ForceAction true).
                // Request_Refused and Requested still go through the confirmation dialog.
                onButtonPTTPress_Changed(MotionEvent.ACTION_UP, Current.objButtonState == eButtonState.canRequest);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void initPopup() {
        LayoutInflater layoutInflater
                = (LayoutInflater) m_objContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; measure(0, 0) then gives the natural size that ScalePopup reads
        // through getMeasuredWidth and getMeasuredHeight.
        LinearLayout popup = (LinearLayout) layoutInflater.inflate(R.layout.popup_ptt, null);

        popup.measure(0, 0);
        // Created non-focusable, so key events keep going to the activity, whose onKeyUp and
        // onKeyDown can be forwarded here.
        m_objPopupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        m_objPopupWindow.setOutsideTouchable(true);

        // The popup starts at 65% scale. ScalePopup(true) then computes matching margins without
        // toggling the scale.
        m_objPopupWindow.getContentView().setScaleX(0.65f);
        m_objPopupWindow.getContentView().setScaleY(0.65f);

        ScalePopup(true);
        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText("");

        // Closing the popup stops the Bluetooth mic link unless the audio helper is still
        // recording.
        m_objPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!m_Audio.isRecording()){
                    m_Audio.Stop_Mic_Bluetooth();
                }
            }
        });
    }

    /**
     * Initial true only recomputes margins. Initial false flips the scale between 1 and 0.65 and,
     * if the popup is showing, re-shows it at the same place so the new margins apply.
     */
    private void ScalePopup(boolean Initial) {
        if (!Initial) {
            if (m_objPopupWindow.getContentView().getScaleX() == 1) {
                m_objPopupWindow.getContentView().setScaleX(0.65f);
                m_objPopupWindow.getContentView().setScaleY(0.65f);
            } else {
                m_objPopupWindow.getContentView().setScaleX(1f);
                m_objPopupWindow.getContentView().setScaleY(1f);
            }
        }

        float width = m_objPopupWindow.getContentView().getMeasuredWidth();
        float height = m_objPopupWindow.getContentView().getMeasuredHeight();

        // The margin is half the size change caused by scaling. For example, width 200 at scale
        // 0.65 gives floor((130 - 200) / 2) = -35, while scale 1 gives 0.
        m_PaddingWidth = (int) Math.floor(((m_objPopupWindow.getContentView().getScaleX() * width) - width) / 2);
        m_PaddingHeight = (int) Math.floor(((m_objPopupWindow.getContentView().getScaleY() * height) - height) / 2);

        if (m_objPopupWindow.isShowing()) {
            // The popup is dismissed and shown again so its window is rebuilt at the stored
            // position. This dismissal also runs the dismiss listener set in initPopup.
            m_objPopupWindow.dismiss();
            m_objPopupWindow.getContentView().invalidate();
            m_objPopupWindow.showAtLocation(m_objParentView, Gravity.TOP | Gravity.START, m_Popup_PosX, m_Popup_PosY);

            // Depending on how PopupWindow wraps the content, the frame layout params sit either
            // on the content or on its parent. The second cast is tried and any failure is
            // ignored.
            if (m_objPopupWindow.getContentView().getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) m_objPopupWindow.getContentView().getLayoutParams();
                p.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);

            } else {
                try {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ((View) m_objPopupWindow.getContentView().getParent()).getLayoutParams();
                    p.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);
                } catch (Exception exss) {
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void initStateButton() {
        // Each drawable lists the pressed state before the empty state set. A StateListDrawable
        // uses the first entry that matches, so the empty set must come last or it would hide the
        // pressed image.
        stateListDrawable.canTalk.addState(new int[]{
                        android.R.attr.state_pressed},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_lightgray));
        stateListDrawable.canTalk.addState(new int[]{},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_gray));

        stateListDrawable.Talking.addState(new int[]{
                        android.R.attr.state_pressed},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_green));
        stateListDrawable.Talking.addState(new int[]{},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_gray));

        stateListDrawable.Remote_Talking.addState(new int[]{
                        android.R.attr.state_pressed},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_lightgray));
        stateListDrawable.Remote_Talking.addState(new int[]{},
                m_objContext.getResources().getDrawable(R.drawable.mic_wide_blue));

        stateListDrawable.Request.addState(new int[]{
                        android.R.attr.state_pressed},
                m_objContext.getResources().getDrawable(R.drawable.request_onpress));
        stateListDrawable.Request.addState(new int[]{},
                m_objContext.getResources().getDrawable(R.drawable.request_enable));

        stateListDrawable.Requested.addState(new int[]{
                        android.R.attr.state_pressed},
                m_objContext.getResources().getDrawable(R.drawable.cancelrequest_onpress));
        stateListDrawable.Requested.addState(new int[]{},
                m_objContext.getResources().getDrawable(R.drawable.cancelrequest_enable));
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public void setMessageListener(MessageListener MessageObject){
        // When set, confirmation questions go to this listener instead of the built-in
        // AlertDialog.
        messagelistener = MessageObject;
    }

     //--------------------------------------------------------------------------------------------------------------------------------------------------
     public void Connect(String URL) {
         m_WebSocket.Connect(URL);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public void Disconnect() {
        // The helpers are set to null after closing. getURL and setDebug check for null, and
        // getURL then returns an empty string.
        m_WebSocket.close();
        m_objPTT_Bluetooth.Stop();
        m_WebSocket = null;
        m_objPTT_Bluetooth = null;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public String getURL() {
        if (m_WebSocket != null) {
            return m_WebSocket.getURL();
        } else {
            return "";
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Start_Mic() {
        // comm_start is sent only when a room is known (Room_ID above 0). The mic itself starts
        // later, in return_comm_start, once the server accepts.
        if (Current.Room_ID > 0) {
            //send start talking
            Generate_and_Send_Talking(true, Current.Room_ID);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Stop_Mic() {
        // comm_stop is sent here only when the audio helper has no recorder. The
        // BufferFinishSending callback in the constructor is the other place that sends comm_stop.
        if (m_Audio.m_objAudioRecord == null) {
            Generate_and_Send_Talking(false, -1);
        }
        m_Audio.Stop_Mic();

        // Only the user's own talking state falls back to canTalk. A remote talker's state is left
        // for event_comm_stop to clear.
        if (Current.objButtonState == eButtonState.Talking_Self) {
            setStateButton(eButtonState.canTalk);
        }
    }

    //------------------------------------------------------------------------
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            long currentTime = System.currentTimeMillis();
            // While locked, a second hook release within one second unlocks the mic and sends a
            // release. For example, a lock followed by presses at t and t+600 ms plays the refused
            // tone once and then unlocks.
            if (m_bolLock_Mic && currentTime - m_lastHEADSETHOOKTime < m_HEADSETHOOK_TIME_DELTA) {
                m_bolLock_Mic = false;
                m_bolMic_On = false;
                Log_Event("Test8: " + (System.currentTimeMillis() - m_lastHEADSETHOOKTime));
                onPTT_Press(m_bolMic_On);
            } else {
                if (m_bolLock_Mic) {
                    Play_Sound(R.raw.comm_refused);
                } else {
                    if (m_bolMic_On) {
                        m_bolMic_On = false;
                    } else {
                        m_bolMic_On = true;
                    }
                    onPTT_Press(m_bolMic_On);
                }
            }
            // The time of every hook release is stored, including the first press after a lock.
            // This gives the one-second unlock window its starting point.
            m_lastHEADSETHOOKTime = currentTime;
            Log_Event("mic_on2: " + m_bolMic_On);
        }
        // Reports every key as handled, whatever its code.
        return true;
    }

    //------------------------------------------------------------------------
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            Log_Event("mic_on down: " + m_bolMic_On);
        }
        return true;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public void Show(int x, int y) {
        try {
            // askForPermission returns false whenever it has to issue a request, so on first use
            // the popup is not shown until Show is called again after the user grants access.
            if (!askForPermission(android.Manifest.permission.RECORD_AUDIO, 1)) {
                Toast.makeText(m_objContext, m_objContext.getString(R.string.Permission_Manquante_Record_Audio), Toast.LENGTH_LONG).show();
                return;
            }

            // A missing audio-settings permission only shows a short notice, and the popup still
            // opens.
            if (!askForPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS, 1)) {
                Toast.makeText(m_objContext, m_objContext.getString(R.string.Permission_Manquante_MODIFY_AUDIO_SETTINGS), Toast.LENGTH_SHORT).show();
            }

            // The Bluetooth mic link is started each time the popup is shown. The dismiss listener
            // and the canRequest state stop it again.
            m_Audio.Start_Mic_Bluetooth();

            // Caller coordinates are used only while X still holds its default of 50, and x == -1
            // means keep the current position. For example, Show(0, 300) on first use places the
            // popup at (5, 300).
            if (x != -1 && m_Popup_PosX == 50) {
                m_Popup_PosX = (x == 0 ? 5 : x);
                m_Popup_PosY = y;
            }

            if (!m_objPopupWindow.isShowing()) {
                m_objPopupWindow.showAtLocation(m_objParentView, Gravity.TOP | Gravity.START, m_Popup_PosX, m_Popup_PosY);
            }

            // The same margin logic as in ScalePopup is applied here, so a freshly shown popup
            // matches its current scale.
            if (m_objPopupWindow.getContentView().getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) m_objPopupWindow.getContentView().getLayoutParams();
                p.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);
            } else {
                try {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ((View) m_objPopupWindow.getContentView().getParent()).getLayoutParams();
                    p.setMargins(m_PaddingWidth, m_PaddingHeight, m_PaddingWidth, m_PaddingHeight);
                } catch (Exception exss) {
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    public void setDebug(Boolean value) {
        if (m_objPTT_Bluetooth != null) {
            m_objPTT_Bluetooth.setDebug(value);
        }

    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void setStateButton() {
        // Passing null keeps Current.objButtonState and only redraws the button, which is useful
        // after a handler changed the state or names directly.
        setStateButton(null);
    }

    @SuppressLint("SetTextI18n")
    private void setStateButton(final eButtonState ButtonState) {
        ((Activity) m_objContext).runOnUiThread(new Runnable() {
            public void run() {
                eButtonState objButtonStateBefore = Current.objButtonState;
                if (ButtonState != null) {
                    Current.objButtonState = ButtonState;
                }

                String strGroupName = "";
                // The label prefers the room name in brackets. Without a room name it falls back
                // to the dispatcher's alias, and with neither it is empty.
                if (!Current.Room_Name.isEmpty()) {
                    strGroupName = "[" + Current.Room_Name + "]\r\n";
                } else if (!Current.Dispatch_Name.isEmpty()) {
                    strGroupName = m_objContext.getString(R.string.PTT_Communication_With) + ": \r\n  " + Current.Dispatch_Name;
                }

                switch (Current.objButtonState) {
                    case canTalk:
                        // Reaching canTalk straight from Requested means the request was accepted,
                        // so a hidden popup is shown for the new talk session.
                        if (objButtonStateBefore == eButtonState.Requested && !m_objPopupWindow.isShowing()) {
                            ((Activity) m_objContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    Show(m_Popup_PosX, m_Popup_PosY);
                                }
                            });
                        }

                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText(strGroupName);
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_black));
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.canTalk);
                        if (listener != null) {
                            // The listener receives plain names: canTalk, Request, Requested,
                            // Talking and Remote_Talking. Both canRequest and Request_Refused
                            // report Request.
                            listener.OnStateChange("canTalk");
                        }
                        break;
                    case Request_Refused:
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText(m_objContext.getString(R.string.PTT_Request_Refused));
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_red));
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.Request);
                        if (listener != null) {
                            listener.OnStateChange("Request");
                        }
                        break;
                    case Requested:
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.Requested);
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText(m_objContext.getString(R.string.PTT_Requesting));
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_red));
                        if (listener != null) {
                            listener.OnStateChange("Requested");
                        }
                        break;
                    case canRequest:
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_black));
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText("");
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.Request);
                        // Leaving a session while the popup is hidden also stops the Bluetooth mic
                        // link, because no dismiss event will come to stop it.
                        if (!m_objPopupWindow.isShowing()) {
                            m_Audio.Stop_Mic_Bluetooth();
                        }
                        if (listener != null) {
                            listener.OnStateChange("Request");
                        }
                        break;
                    case Talking_Self:
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText(strGroupName);
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText("");
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_black));
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.Talking);
                        if (listener != null) {
                            listener.OnStateChange("Talking");
                        }
                        break;
                    case Talking_Remote:
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setText(Current.Talking_Name + " " + m_objContext.getString(R.string.PTT_IsTalking));
                        ((TextView) m_objPopupWindow.getContentView().findViewById(R.id.txtInfo)).setTextColor(m_objContext.getResources().getColor(R.color.color_black));
                        ((ImageButton) m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT)).setImageDrawable(stateListDrawable.Remote_Talking);
                        if (listener != null) {
                            listener.OnStateChange("Remote_Talking");
                        }
                        break;
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void onButtonPTTPress_Changed(final int event_action) {
        onButtonPTTPress_Changed(event_action, false);
    }

    /**
     * A release always stops the mic before any request handling. ForceAction skips the
     * confirmation dialog and acts at once.
     */
    private void onButtonPTTPress_Changed(final int event_action, final boolean ForceAction) {
        if (event_action == MotionEvent.ACTION_UP) {
            Stop_Mic();

            switch (Current.objButtonState) {
                case canRequest:
                case Request_Refused:
                    // Forced: plays the request tone, sends request_create and shows Requested
                    // right away. return_request_create later confirms this state or resets it.
                    if (ForceAction) {
                        Play_Sound(R.raw.request);
                        Generate_and_Send_Request_Create();
                        setStateButton(eButtonState.Requested);
                    } else {
                        AskRequest();
                    }
                    break;
                case Requested:
                    if (ForceAction) {
                        // Forced: cancels the pending request with response type cancelled and
                        // returns to canRequest without waiting for a reply.
                        Generate_and_Send_Request_Respond(Current.Request_ID, false);
                        setStateButton(eButtonState.canRequest);
                    } else {
                        AskRequestCancelation();
                    }
                    break;
            }
        } else {
            switch (Current.objButtonState) {
                case canTalk:
                case Talking_Self:
                case Talking_Remote:
                    Start_Mic();
                    break;
                // A press while a request is pending cannot start talking, so it only plays the
                // refused tone.
                case Requested:
                    Play_Sound(R.raw.comm_refused);
                    break;
            }
        }
    }

    //------------------------------------------------------------------------
    private void AskRequest() {
        try {

            QuestionAnswerListener ansListener = new QuestionAnswerListener() {

                public void Answer(boolean answer) {
                    // The state is checked again when the answer arrives, since server events may
                    // change it while the question is open.
                    if (answer && (Current.objButtonState == eButtonState.canRequest || Current.objButtonState == eButtonState.Request_Refused)) {
                        onButtonPTTPress_Changed(MotionEvent.ACTION_UP, true);
                    }
                }
            };

            if(messagelistener == null) {
                Message(m_objContext.getString(R.string.PTT_Confirm_Request), ansListener);
            }
            else{
                messagelistener.Question(m_objContext.getString(R.string.PTT_Confirm_Request), ansListener);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //------------------------------------------------------------------------
     private void AskRequestCancelation() {
        try {
            QuestionAnswerListener ansListener = new QuestionAnswerListener() {

                public void Answer(boolean answer) {
                    // Cancels only if the request is still pending when the user answers.
                    if (answer && Current.objButtonState == eButtonState.Requested) {
                        onButtonPTTPress_Changed(MotionEvent.ACTION_UP, true);
                    }
                }
            };
            if(messagelistener == null) {
                Message(m_objContext.getString(R.string.PTT_Confirm_Cancelation_Request), ansListener);
            }
            else{
                messagelistener.Question(m_objContext.getString(R.string.PTT_Confirm_Cancelation_Request), ansListener);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //------------------------------------------------------------------------
    private void Message(String strInfo, final QuestionAnswerListener ansListener) {
        // A non-cancelable dialog, so the answer arrives only through the Yes or No buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(m_objContext).create();

        alertDialog.setTitle("Confirmation");

        alertDialog.setMessage(strInfo);

        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ansListener.Answer(true);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ansListener.Answer(false);
            }
        });

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void onMessageReceived(String text) {
        try {
            Log_Event("received: " + text);

            // A message can be a single JSON object or an array of them. Both are turned into an
            // array so each item takes the same path.
            JSONArray jarray = null;
            if (text.startsWith("[")) {
                jarray = new JSONArray(text);
            }
            else {
                jarray = new JSONArray();
                jarray.put(new JSONObject(text));
            }

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject json_Root = (JSONObject) jarray.getJSONObject(i);

                // Outside the case below, the dispatch key is whichever name names() lists first.
                // An item whose first listed name is not e, c, s or err falls through the switch
                // and is ignored.
                String strKeyName = json_Root.names().get(0).toString();
                if (text.startsWith("[") && Build.VERSION.SDK_INT <= 19) {//look for a known key among all names
                    // If none of the known keys is present, the last listed name is kept.
                    strKeyName = json_Root.names().get(json_Root.names().length() - 1).toString();
                    for (int i2 = 0; i2 < json_Root.names().length(); i2++) {
                        if (json_Root.names().get(i2).toString().toLowerCase().equals("e")) {
                            strKeyName = "e";
                            break;
                        } else if (json_Root.names().get(i2).toString().toLowerCase().equals("c")) {
                            strKeyName = "c";
                            break;
                        } else if (json_Root.names().get(i2).toString().toLowerCase().equals("s")) {
                            strKeyName = "s";
                            break;
                        } else if (json_Root.names().get(i2).toString().toLowerCase().equals("err")) {
                            strKeyName = "err";
                            break;
                        }
                    }
                }

                switch (strKeyName.toLowerCase()) {
                    case "e":
                        String strEvent = json_Root.getString("e");
                        // When the event carries a "v" object, only that object is passed on.
                        // Otherwise the whole root object serves as the payload.
                        if (json_Root.opt("v")!=null) {
                            process_event(strEvent, json_Root.getJSONObject("v"));
                        }
                        else {
                            process_event(strEvent, json_Root);
                        }
                        break;
                    case "c":
                        process_command(json_Root.getString("c"), json_Root.getJSONObject("p"));
                        break;
                    case "s":
                        String _ref = null;
                        // getString throws if _ref is missing, and getJSONObject throws if "r" is
                        // missing. The exception leaves the loop, so later items in the same array
                        // are skipped.
                        _ref = json_Root.getString("_ref");
                        process_return(json_Root.getString("s"), _ref, json_Root.getJSONObject("r"));
                        break;
                    case "err":
                        // The error reference is optional and defaults to an empty string.
                        String strCommand = json_Root.opt("_ref")==null ? "" : json_Root.getString("_ref");

                        process_error(json_Root.getString("err"), strCommand);
                        break;
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void process_event(String Event, JSONObject v) {
        try {
            // Event names are matched without regard to case. Unknown events are ignored.
            switch (Event.toLowerCase()) {
                case "welcome":
                    event_welcome(v);
                    break;
                case "request_updated":
                    event_request_updated(v);
                    break;
                case "room_joined":
                    event_room_joined(v);
                    break;
                case "room_closed":
                    event_room_closed(v);
                    break;
                case "room_kicked":
                    event_room_kicked(v);
                    break;
                case "comm_start":
                    event_comm_start(v);
                    break;
                case "comm_stop":
                    event_comm_stop(v);
                    break;
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void process_command(String command, JSONObject p) {
        try {
            switch (command.toLowerCase()) {
                case "message":
                    command_message(p);
                    break;
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void process_return(String Status, String _ref, JSONObject r) {
        // Replies without a reference cannot be matched and are dropped.
        if (_ref==null){
            return;
        }
        try {
            clsCommand_Waiting_Return objCommand_Waiting_Return;
            // The lookup and the removal each take the lock on their own. A matched entry is
            // removed before dispatch, so each reference is handled at most once.
            synchronized (m_lstCommand_Waiting_Return) {
                objCommand_Waiting_Return = m_lstCommand_Waiting_Return.get(_ref);
            }
            if (objCommand_Waiting_Return != null) {
                synchronized (m_lstCommand_Waiting_Return) {
                    m_lstCommand_Waiting_Return.remove(_ref);
                }

                // request_respond and comm_stop references are consumed here with no handler.
                // Unknown references are ignored without any action.
                switch (objCommand_Waiting_Return.command.toLowerCase()) {
                    case "login":
                        return_login(Status, r);
                        break;
                    case "request_create":
                        return_request_create(Status, r);
                        break;
                    case "room_info":
                        return_room_info(Status, r);
                        break;
                    case "user_info":
                        return_user_info(Status, r);
                        break;
                    case "comm_start":
                        return_comm_start(Status, r);
                        break;
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void process_error(String error, String _ref) {
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void command_message(JSONObject p){
        try {
            if (p.opt("message")!=null) {
                // A server message stays on screen until the user dismisses it, because it uses an
                // indefinite Snackbar.
                Snackbar.make(m_objParentView, p.getString("message"), Snackbar.LENGTH_INDEFINITE).show();
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
        private void event_welcome(JSONObject v) {
        try {
            // The server's welcome carries the challenge token that the login hash is built from.
            // Without it, no login is sent.
            if (v.opt("auth_token")!=null) {
                Generate_and_Send_Login(v.getString("auth_token"));
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_request_updated(JSONObject v) {
        try {
            // accepted gives a room and a dispatcher, and the dispatcher's name is then fetched.
            // refused shows the refusal. Any other value, including cancelled or a missing field,
            // goes back to canRequest.
            if (v.opt("response_type")!=null && "accepted".equals(v.get("response_type"))) {
                if (v.opt("room_id")!=null) {
                    Current.Room_ID = v.getLong("room_id");
                }
                if (v.opt("response_by")!=null) {
                    Current.Dispatch_User_ID = v.getLong("response_by");
                    Generate_and_Send_User_Info(Current.Dispatch_User_ID);
                }

                setStateButton(eButtonState.canTalk);
            } else if (v.opt("response_type")!=null && "refused".equals(v.get("response_type"))) {
                setStateButton(eButtonState.Request_Refused);
            } else {
                setStateButton(eButtonState.canRequest);
            }

        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_room_joined(JSONObject v) {
        try {
            if (v.opt("room_id")!=null) {
                Current.Room_ID = v.getLong("room_id");
                // The room name is cleared first so a name-less room does not keep the previous
                // room's label.
                Current.Room_Name = "";

                if (v.opt("name")!=null && v.get("name")!=null && !v.get("name").toString().equals("null")) {//json = null && toString value is "null"
                    Current.Room_Name = v.get("name").toString();
                }

                // The joined_by field is read only when the message has a name key. A user_info
                // lookup is sent only when the dispatcher changes.
                if (v.opt("name")!=null && Current.Dispatch_User_ID != v.getLong("joined_by")) {
                    Current.Dispatch_User_ID = v.getLong("joined_by");
                    Generate_and_Send_User_Info(Current.Dispatch_User_ID);
                }

                // Joining a room shows the popup if hidden. The canTalk branch of setStateButton
                // shows it only after Requested, which may not hold here.
                if (!m_objPopupWindow.isShowing()) {
                    ((Activity) m_objContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Show(m_Popup_PosX, m_Popup_PosY);
                        }
                    });
                }

                setStateButton(eButtonState.canTalk);
            }

        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_room_closed(JSONObject v) {
        try {
            // Only the current room's closure resets the session. Room_ID is a Long and is unboxed
            // for the comparison.
            if (v.opt("room_id")!=null && Current.Room_ID == v.getLong("room_id")) {
                Current.Room_ID = 0L;
                Current.Room_Name = "";
                Current.Dispatch_Name = "";
                Current.Dispatch_User_ID = 0L;
                setStateButton(eButtonState.canRequest);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_room_kicked(JSONObject v) {
        try {
            // Same reset as a room closure, and it also applies only to the current room.
            if (v.opt("room_id")!=null && Current.Room_ID == v.getLong("room_id")) {
                Current.Room_ID = 0L;
                Current.Room_Name = "";
                Current.Dispatch_Name = "";
                Current.Dispatch_User_ID = 0L;
                setStateButton(eButtonState.canRequest);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_comm_start(JSONObject v) {
        try {
            // The user's own comm_start echo is skipped by comparing with the logged-in user id,
            // so only other speakers switch the button to Talking_Remote.
            if (v.opt("from_user_id")!=null && v.getLong("from_user_id") != Login_Info.User_ID) {
                Current.Talking_Name = "";
                if (v.opt("from_alias")!=null){
                    Current.Talking_Name = v.getString("from_alias");
                }
                setStateButton(eButtonState.Talking_Remote);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void event_comm_stop(JSONObject v) {
        try {
            Current.Talking_Name = "";
            // Any comm_stop clears the talker, without checking who stopped. The state then
            // returns to canTalk if a room is known, or to canRequest otherwise.
            if (Current.Room_ID > 0) {
                setStateButton(eButtonState.canTalk);
            } else {
                setStateButton(eButtonState.canRequest);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void return_login(String Status, JSONObject r) {
        try {
            // Only the status logged_in counts as success. Any other status just clears User_ID
            // and leaves the button unchanged.
            if (Status.equals("logged_in")) {
                if (r.opt("user_id")!=null) {
                    Login_Info.User_ID = r.getLong("user_id");
                }

                if (r.opt("orgs")!=null) {
                    Login_Info.lstOrg_ID = new ArrayList<Long>();
                    JSONArray listOrgs = r.getJSONArray("orgs");
                    for (int i = 0; i < listOrgs.length(); i++) {
                        Login_Info.lstOrg_ID.add(listOrgs.getLong(i));
                    }
                }

                if (r.opt("rooms")!=null && r.getJSONObject("rooms").length() > 0) {
                    // Only the first room key is used, and the room's name and creator come later
                    // from room_info.
                    Current.Room_ID = r.getJSONObject("rooms").names().getLong(0);
                    Generate_and_Send_Room_Info(Current.Room_ID);

                    // The state is set directly and setStateButton() redraws afterwards. The
                    // canTalk branch's automatic popup display does not trigger, since the state
                    // before already equals the new one.
                    Current.objButtonState = eButtonState.canTalk;
                } else {
                    if (r.opt("requests")!=null && r.getJSONObject("requests").length() > 0) {
                        // A pending request from an earlier session is picked up here, so it can
                        // still be cancelled.
                        Current.Request_ID = r.getJSONObject("requests").names().getLong(0);//get first

                        Current.objButtonState = eButtonState.Requested;
                    } else {
                        Current.objButtonState = eButtonState.canRequest;
                    }
                }
                setStateButton();
            } else {
                Login_Info.User_ID = 0L;
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void return_request_create(String Status, JSONObject r) {
        try {
            // Only the status ok counts as success. Any other status returns to canRequest and
            // clears the request id.
            if (Status.equals("ok")) {
                if (r.opt("request_id")!=null) {
                    Current.Request_ID = r.getLong("request_id");
                }
                setStateButton(eButtonState.Requested);
            } else {
                setStateButton(eButtonState.canRequest);
                Current.Request_ID = 0L;
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void return_room_info(String Status, JSONObject r) {
        try {
            if (Status.equals("ok")) {
                if (r.opt("list")!=null) {
                    JSONObject list = r.getJSONObject("list");

                    Current.Room_Name = "";

                    for (int i = 0; i < list.length(); i++) {
                        // Reply keys are compared as text with the current room id. For example,
                        // Room_ID 42 matches the key "42", and the other rooms in the list are
                        // skipped.
                        if (list.names().getString(i).equals(Current.Room_ID.toString())) {
                            JSONObject jRoom = list.getJSONObject(list.names().getString(i));

                            // Like event_room_joined, a JSON null name, which toString turns into
                            // "null", is not used as a label.
                            if (jRoom.opt("name")!=null && jRoom.get("name")!=null && !jRoom.get("name").toString().equals("null")) {//json = null && toString value is "null"
                                Current.Room_Name = jRoom.get("name").toString();
                            }

                            // The creator of the room becomes the dispatcher, and its alias is
                            // fetched only when that id changes.
                            if (jRoom.opt("created_by")!=null && Current.Dispatch_User_ID != jRoom.getLong("created_by")) {
                                Current.Dispatch_User_ID = jRoom.getLong("created_by");
                                Generate_and_Send_User_Info(Current.Dispatch_User_ID);
                            }
                        }
                    }
                    setStateButton();
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void return_user_info(String Status, JSONObject r) {
        try {
            if (Status.equals("ok")) {
                if (r.opt("users")!=null) {
                    JSONObject users = r.getJSONObject("users");

                    // The name is cleared before the search, so an answer that lacks the current
                    // dispatcher leaves the label empty rather than stale.
                    Current.Dispatch_Name ="";
                    for (int i = 0; i < users.length(); i++) {
                        if (users.names().getString(i).equals(Current.Dispatch_User_ID.toString())) {
                            JSONObject jDispatch = users.getJSONObject(users.names().getString(i));

                            if (jDispatch.opt("alias")!=null && jDispatch.get("alias")!=null) {
                                Current.Dispatch_Name = jDispatch.get("alias").toString();
                            }
                        }
                    }

                    setStateButton();
                }
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void return_comm_start(String Status, JSONObject r) {
        try {
            if (Status.equals("ok") && r.opt("room_id")!=null) {
                // Waits for the accept tone to end before starting the mic, which blocks the
                // calling thread for the length of the tone.
                Play_Sound(R.raw.comm_ok, true);
                if (Current.Room_ID == r.getLong("room_id")) {
                    // Recording starts only if the reply is for the current room and the button is
                    // still held. A release during the round trip leaves the mic off.
                    if (m_objPopupWindow.getContentView().findViewById(R.id.cmdPTT).isPressed()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            m_Audio.Start_Mic();
                        }
                    }
                }
                // The state moves to Talking_Self after any accepted comm_start that carries a
                // room id, even when the room or press check above skipped the mic.
                setStateButton(eButtonState.Talking_Self);
            } else {
                // A refused comm_start, or one without a room id, only plays the refused tone and
                // leaves the state as it was.
                Play_Sound(R.raw.comm_refused);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_Login(String auth_token) {
        try {
            // The login token is the SHA-512 hex of the welcome token, the email and the stored
            // token joined by slashes. For example, parts A, B and C hash the text "A/B/C" into
            // 128 hex characters.
            String text = new JSONStringer()
                    .object()
                    .key("c").value("login")
                    .key("p")
                    .object()
                    .key("version").value(m_Version)
                    .key("email").value(Login_Info.Email)
                    .key("token").value(SHA512(auth_token + "/" + Login_Info.Email + "/" + Login_Info.Token))
                    .key("alias").value(Login_Info.Alias)
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return("login"))
                    .endObject()
                    .toString();

            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_Request_Create() {
        try {
            // A request for the logged-in organisation. Its reply is handled in
            // return_request_create.
            String text = new JSONStringer()
                    .object()
                    .key("c").value("request_create")
                    .key("p")
                    .object()
                    .key("org_id").value(Login_Info.Org_ID)
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return("request_create"))
                    .endObject()
                    .toString();

            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_Request_Respond(long Request_ID, boolean response_accepted) {
        try {
            // Here it is called only with false, which sends response type cancelled for the
            // pending request id.
            String text = new JSONStringer()
                    .object()
                    .key("c").value("request_respond")
                    .key("p")
                    .object()
                    .key("request_id").value(Request_ID)
                    .key("response_type").value((response_accepted ? "accepted" : "cancelled"))
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return("request_respond"))
                    .endObject()
                    .toString();

            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_User_Info(long User_ID) {
        try {
            // The id is sent inside a one-element users array. return_user_info finds the entry in
            // the reply by that id.
            String text = new JSONStringer()
                    .object()
                    .key("c").value("user_info")
                    .key("p")
                    .object()
                    .key("users")
                    .array()
                    .value(User_ID)
                    .endArray()
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return("user_info"))
                    .endObject()
                    .toString();

            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_Room_Info(long Room_ID) {
        try {
            // Like user_info, the id is sent inside a one-element rooms array, and the reply is
            // matched by that id in return_room_info.
            String text = new JSONStringer()
                    .object()
                    .key("c").value("room_info")
                    .key("p")
                    .object()
                    .key("rooms")
                    .array()
                    .value(Room_ID)
                    .endArray()
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return("room_info"))
                    .endObject()
                    .toString();

            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private void Generate_and_Send_Talking(Boolean Starting, long Room_ID) {
        try {
            String comm;
            // Starting sends comm_start for the given room. Stopping sends comm_stop, which
            // callers pass room -1.
            if (Starting) {
                comm = "comm_start";
            } else {
                comm = "comm_stop";
            }

            String text = new JSONStringer()
                    .object()
                    .key("c").value(comm)
                    .key("p")
                    .object()
                    .key("room_id").value(Room_ID)
                    .endObject()
                    .key("_ref").value(Create_Command_Waiting_Return(comm))
                    .endObject()
                    .toString();



            m_WebSocket.send(text);
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private long Create_Command_Waiting_Return(String strCommand) {
        // The counter is incremented and the map entry added under the same lock, so concurrent
        // senders never share a reference. References start at 1, which leaves 0 as the failure
        // value.
        synchronized (m_lstCommand_Waiting_Return) {
            try {
                m_last_ref++;
                // Stored under its decimal text because onMessageReceived reads the reply's _ref
                // with getString.
                m_lstCommand_Waiting_Return.put(String.valueOf(m_last_ref), new clsCommand_Waiting_Return(m_last_ref, strCommand));
                return m_last_ref;
            } catch (Exception ex) {
                Log_Error(ex.toString(), ex.getStackTrace());
            }
            return 0;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private String SHA512(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] textBytes = new byte[0];

            // Below KitKat the digest step is skipped, which yields an empty result. The class
            // itself requires KitKat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                textBytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
            }

            StringBuilder result = new StringBuilder();
            for (byte b : textBytes) {
                // Masking with 0xFF turns a signed byte into 0 to 255 before formatting, so byte
                // -1 becomes "ff" and byte 10 becomes "0a".
                result.append(String.format("%02x", b & 0xFF));
            }
            return result.toString();
        } catch (Exception ex) {
            // Any failure produces an empty string, which would then be sent as the login token.
            return "";
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void Play_Sound(int resid) {
        Play_Sound(resid, false);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void Play_Sound(int resid, final Boolean bolWaitUntilFinished) {
        try {
            // Releases the previous tone first, so only one player exists at a time.
            if (MP != null) {
                MP.release();
            }

            MP = MediaPlayer.create(m_objContext, resid);

            // With the stereo-mic setting, the speakerphone is off while the tone starts and is
            // turned on again afterwards. Without waiting, it is turned back on right after start,
            // while the tone is still playing.
            if (m_bolUseMICStereo) {
                AudioManager audioManager = (AudioManager) m_objContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
            }
            MP.start();
            if (bolWaitUntilFinished) {
                // Polls every millisecond until playback ends, on the caller's thread.
                while (MP.isPlaying()) {
                    Thread.sleep(1);
                }
            }
            if (m_bolUseMICStereo) {
                AudioManager audioManager = (AudioManager) m_objContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void Log_Error(String Error, StackTraceElement[] trace) {
        Log_Error(Error, trace, false);
    }

    private void Log_Error(String Error, StackTraceElement[] trace, boolean Bubble) {
        // The stack trace is flattened to one element per line. Nothing is logged when no listener
        // is set.
        if (listener != null) {
            StringBuilder full_error = new StringBuilder();
            try {
                for (StackTraceElement element : trace) {
                    full_error.append(element.toString());
                    full_error.append("\r\n");
                }
            } catch (Exception ex) {
            }
            listener.Log_Error(Error, full_error.toString(), Bubble);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void Log_Event(String Info) {
        Log_Event(Info, false);
    }

    private void Log_Event(String Info, boolean Bubble) {
        if (listener != null) {
            listener.Log_Event(Info, Bubble);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private boolean askForPermission(String permission, Integer requestCode) {
        try {
            // Returns true only when the permission is already granted. Otherwise it starts the
            // system request and returns false, and the grant arrives later through the activity.
            if (ContextCompat.checkSelfPermission(m_objContext, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) m_objContext, permission)) {
                    //permission was denied before
                    ActivityCompat.requestPermissions((Activity) m_objContext, new String[]{permission}, requestCode);
                } else {
                    // If permission is not granted then just request permission.
                    ActivityCompat.requestPermissions((Activity) m_objContext, new String[]{permission}, requestCode);
                }
            } else {
                // permission is already granted
                return true;
            }
        } catch (Exception ex) {
            Log_Error(ex.toString(),ex.getStackTrace());
        }
        return false;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    ///<summary>Raises events back to the parent</summary>
    public interface EventListener {
        /**
         * Receives the button state names sent by setStateButton: canTalk, Request, Requested,
         * Talking and Remote_Talking.
         */
        void OnStateChange(String value);

        void Log_Event(String Info, boolean Bubble);

        /**
         * Error_Detailed holds the stack trace built in Log_Error, with one element per line.
         */
        void Log_Error(String Error, String Error_Detailed, boolean Bubble);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    ///<summary>Raises message back to the parent</summary>
    public interface MessageListener {
        void Message(String Info);

        /**
         * Replaces the built-in Yes/No dialog. The implementation must call ansListener.Answer so
         * the request or cancellation can go on.
         */
        void Question(String Info, QuestionAnswerListener ansListener);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------------
    private static class clsLogin_Info {
        /**
         * Filled from the constructor. User_ID and lstOrg_ID come from the login reply, and
         * User_ID returns to 0 after a failed login.
         */
        long Org_ID = 0L;
        String Alias = "";
        String Email = "";
        String Token = "";
        long User_ID = 0L;
        ArrayList<Long> lstOrg_ID = new ArrayList<Long>();
    }

    /**
     * One drawable per button look. initStateButton fills them, and Request serves both canRequest
     * and Request_Refused.
     */
    private static class clsStateListDrawable {
        StateListDrawable canTalk = new StateListDrawable();
        StateListDrawable Talking = new StateListDrawable();
        StateListDrawable Remote_Talking = new StateListDrawable();
        StateListDrawable Request = new StateListDrawable();
        StateListDrawable Requested = new StateListDrawable();
    }

    private static class clsCurrent {
        /**
         * Request_ID is the pending talk request, and a Room_ID of 0 means no room. Room_ID and
         * Dispatch_User_ID are boxed Longs, so the comparisons with primitive longs unbox them.
         */
        long Request_ID = 0L;
        Long Room_ID = 0L;
        String Room_Name = "";
        Long Dispatch_User_ID = 0L;
        String Dispatch_Name = "";
        String Talking_Name = "";
        /**
         * A new session starts in canRequest until the login reply finds a room or a pending
         * request.
         */
        eButtonState objButtonState = eButtonState.canRequest;
    }

    ///<summary>Command sent to the server that waits for its return</summary>
    private static class clsCommand_Waiting_Return {
        private long _ref = 0L;
        private String command = "";

        /**
         * Pairs a reference with the command name that process_return switches on.
         */
        private clsCommand_Waiting_Return(long ref, String cmd) {
            _ref = ref;
            command = cmd;
        }
    }

    ///<summary>Describes the state of the sending button</summary>
    private enum eButtonState {
        /**
         * Requests go canRequest to Requested, then to canTalk or Request_Refused. In a room the
         * state moves between canTalk, Talking_Self and Talking_Remote.
         */
        canRequest,
        Requested,
        canTalk,
        Talking_Remote,
        Talking_Self,
        Request_Refused
    }

    ///<summary>Receives the answer to a yes/no question</summary>
    public interface QuestionAnswerListener{
        /**
         * Called with true for Yes and false for No.
         */
        void Answer(boolean answer);
    }
}

/*
 * Keeps a Bluetooth RFCOMM link to a paired push-to-talk accessory and turns its text messages
 * into press and release callbacks on an EventListener. The constructor starts a scanning thread
 * and a keepalive thread. The scanning thread calls ConnectToDevice, which opens a socket, starts
 * a reader thread and then blocks until the reader ends or nothing arrives for 60 seconds. The
 * threads share the output stream, the last-receive time, the device name, the channel and retry
 * state, and the stop flag, all through fields of the enclosing instance. Stop sets the flag,
 * interrupts the threads and closes the output stream; the start method is private and called only
 * from the constructor, so a stopped instance stays stopped.
 */
package jalnora.SIV.PTT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class clsPTT_Bluetooth {
    /**
     * Callbacks the class reports through. The boolean overloads are used for connection-attempt
     * messages. PTT_Press is called on the reader thread, not on the thread that built the object.
     */
    public interface EventListener {
        void Log_Event(String message);

        void Log_Event(String message, boolean d);

        void Log_Error(String error, StackTraceElement[] trace);

        void Log_Error(String error, StackTraceElement[] trace, boolean d);

        void PTT_Press(boolean pressed);
    }

    private EventListener listener;

    /**
     * Logs creation and starts the scanning and keepalive threads right away. The first log call
     * is wrapped so that a throwing listener does not prevent the threads from starting.
     */
    clsPTT_Bluetooth(EventListener event) {
        listener = event;
        try {
            listener.Log_Event("onCreate PTT_Bluetooth");
        } catch (Exception ex) {
        }
        Demarrage_Thread_Principal();
    }

    /**
     * Thread running Verification_Device_Thread; it clears this field and the keepalive thread
     * field itself when it exits.
     */
    private Thread m_objThread_Verification_Device = null;
    /**
     * Reader for the current socket; ConnectToDevice creates it per session and clears it once the
     * session ends.
     */
    private Check_Communication_Thread m_objThread_Check_Communication = null;
    private Check_Send_Connection_Thread m_objThread_Check_Send_Connection = null;
    private Thread m_objThread_Connection_Lost_Device = null;
    /**
     * Stream of the current session, published by ConnectToDevice and read by the keepalive thread
     * every 10 seconds; null means no session.
     */
    private OutputStream m_OutputStream = null;
    /**
     * Polled by every loop in the class; setting it to true ends them at their next check.
     */
    private Boolean m_bolStop = false;
    /**
     * Set to the plain device name by ConnectToDevice, then replaced with "name [address]" by the
     * reader's constructor; the reader's PTT parsing relies on the name prefix staying in front.
     */
    private String m_strDevice_Name = "";
    /**
     * True only while the scanning thread is trying non-preferred devices in debug mode, so that
     * received lines are logged.
     */
    private boolean m_LogDebug = false;
    /**
     * Refreshed by the reader on every non-empty read and checked by ConnectToDevice against a
     * 60-second timeout.
     */
    private Date m_dtLast_Comm_Received = null;
    /**
     * RFCOMM channel for the reflective socket, always toggled between 1 and 2.
     */
    private int m_intChannel = 1;
    /**
     * Socket creation mode: 0 uses the service-record lookup, 1 uses the reflective channel
     * socket.
     */
    private int m_intSocket_Retry = 0;
    /**
     * Enables the fallback pass over every paired device not matched by the exclusion list.
     */
    private boolean m_bolDebug = false;

    public void setDebug(boolean isDebug) {
        m_bolDebug = isDebug;
    }

    /**
     * Each thread is interrupted, so sleeping threads wake at once instead of waiting out their
     * 100 ms to 10 s sleeps before seeing the flag.
     */
    public void Stop() {
        try {
            m_bolStop = true;
            if (m_objThread_Verification_Device != null)
                m_objThread_Verification_Device.interrupt();
            if (m_objThread_Check_Communication != null)
                m_objThread_Check_Communication.interrupt();
            if (m_objThread_Check_Send_Connection != null)
                m_objThread_Check_Send_Connection.interrupt();
            if (m_objThread_Connection_Lost_Device != null)
                m_objThread_Connection_Lost_Device.interrupt();
            if (m_OutputStream != null) {
                m_OutputStream.close();
                m_OutputStream = null;
            }
        } catch (Exception ex) {
            listener.Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * A thread is created only when its field is null or the thread is dead, so calling this again
     * never runs two copies of a live thread.
     */
    private void Demarrage_Thread_Principal() {
        try {
            m_bolStop = false;
            if (m_objThread_Verification_Device == null || (m_objThread_Verification_Device.isAlive() == false)) {
                try {
                    if (m_objThread_Verification_Device != null)
                        m_objThread_Verification_Device.interrupt();
                } catch (Exception ex) {
                }
                m_objThread_Verification_Device = null;
                // The Thread subclass is used here only as a Runnable inside a new Thread.
                m_objThread_Verification_Device = new Thread(new Verification_Device_Thread());
                m_objThread_Verification_Device.setName("PTT_Bluetooth Verification_Device");
                m_objThread_Verification_Device.start();
            }
            if (m_objThread_Check_Send_Connection == null || (m_objThread_Check_Send_Connection.isAlive() == false)) {
                try {
                    if (m_objThread_Check_Send_Connection != null)
                        m_objThread_Check_Send_Connection.interrupt();
                } catch (Exception ex) {
                }
                m_objThread_Check_Send_Connection = null;
                m_objThread_Check_Send_Connection = new Check_Send_Connection_Thread();
                m_objThread_Check_Send_Connection.setName("PTT_Bluetooth Check_Send_Connection");
                m_objThread_Check_Send_Connection.start();
            }
        } catch (Exception ex) {
            listener.Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    /**
     * Interrupting the reader ends its loop at its next sleep, which also ends ConnectToDevice's
     * wait loop because it checks that thread's interrupted and alive state.
     */
    private void Stop_Thread() {
        try {
            if (m_objThread_Check_Communication != null)
                m_objThread_Check_Communication.interrupt();
        } catch (Exception ex) {
            listener.Log_Error(ex.toString(), ex.getStackTrace());
        }
    }

    private class Verification_Device_Thread extends Thread {
        public void run() {
            // Name prefixes skipped in the debug pass; containsDeviceFromList matches the M1 to M4
            // entries by whole name and the others by prefix.
            String[] objBlackListDevice = {"Savox", "iCMP-", "IOIO", "BCK2", "BC31", "HZSG", "FBIO", "SPP", "BTCOM", "CENTRODYNE-", "10:10", "BCK2","HZSG","FBIO", "GBX", "M1", "M2", "M3", "M4", "MAU", "CDQ", "BIU1", "CQ", "CDM", "METER"};
            try {
                listener.Log_Event("Start thread Verification Device PTT_Bluetooth");
                // Delay before the next scan; it starts at 5000 ms and is replaced by the outcome
                // of each ConnectToDevice call.
                int intTemps_Sommeil = 5000;
                Set<BluetoothDevice> pairedDevices = null;
                while (m_bolStop == false) {
                    boolean bolErreur = false;
                    try {
                        pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                    } catch (Exception ex) {
                        try {
                            // getBondedDevices can fail on a thread with no Looper; the thread
                            // then prepares one and retries on the next pass. Preparing a second
                            // time throws, which is caught below and skips device handling for
                            // that pass.
                            if (ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
                                Looper.prepare();
                            else
                                listener.Log_Error(ex.toString(), ex.getStackTrace());
                        } catch (Exception ex2) {
                            listener.Log_Error(ex2.toString(), ex2.getStackTrace());
                            bolErreur = true;
                        }

                    }
                    try {
                        // With no paired devices, or after an error, the thread just sleeps and
                        // scans again.
                        if (bolErreur == false && pairedDevices != null && pairedDevices.size() > 0) {
                            m_LogDebug = false;
                            boolean bolDevice_PTT = false;
                            // ConnectToDevice blocks for the whole session, so matching devices
                            // are served one after another, and the sleep comes from the last
                            // device tried.
                            for (BluetoothDevice device : pairedDevices) {
                                if (device.getName() != null && device.getName().startsWith("Savox")) {
                                    intTemps_Sommeil = ConnectToDevice(device);
                                    bolDevice_PTT = true;
                                    // -1 means the thread was interrupted inside a session;
                                    // returning runs the finally block below, which ends the
                                    // keepalive thread too.
                                    if (intTemps_Sommeil == -1)
                                        return;
                                    // A session that ended normally gets a 100 ms rescan; a failed
                                    // attempt waits 5000 ms.
                                    if (intTemps_Sommeil == 0)
                                        intTemps_Sommeil = 100;
                                    else
                                        intTemps_Sommeil = 5000;
                                }
                            }
                            // Runs only when no device had the preferred prefix. Devices tried
                            // here are logged line by line, but the reader fires no PTT events for
                            // them because of its own prefix check.
                            if (bolDevice_PTT == false && m_bolDebug == true) {
                                for (BluetoothDevice device : pairedDevices) {
                                    if (device.getName() != null && containsDeviceFromList(device.getName(), objBlackListDevice) == false) {
                                        listener.Log_Event("Trying connection on " + device.getName());
                                        m_LogDebug = true;
                                        intTemps_Sommeil = ConnectToDevice(device);
                                        if (intTemps_Sommeil == -1)
                                            return;
                                        if (intTemps_Sommeil == 0)
                                            intTemps_Sommeil = 100;
                                        else
                                            intTemps_Sommeil = 5000;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        listener.Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    try {
                        // An interrupt here ends the scan loop rather than being ignored, so Stop
                        // takes effect at once.
                        Thread.sleep(intTemps_Sommeil);
                    } catch (InterruptedException iEx) {
                        break;
                    }

                }
            } catch (Exception ex) {
            } finally {
                // Whatever ends this thread also interrupts and drops the keepalive thread, since
                // nothing would feed it a stream afterwards.
                try {
                    if (m_objThread_Check_Send_Connection != null)
                        m_objThread_Check_Send_Connection.interrupt();
                } catch (Exception ex) {
                }
                m_objThread_Check_Send_Connection = null;
                m_objThread_Verification_Device = null;
                listener.Log_Event("Closing thread Verification Device PTT_Bluetooth");
            }
        }
    }

    // Returns 0 to retry soon, 1 to wait longer, -1 when interrupted
    private int ConnectToDevice(BluetoothDevice device) {
        // The socket is closed and set to null on every failure path, so a non-null value after
        // each step means the link is still usable.
        BluetoothSocket bluetoothSocket = null;
        // Marks a failed attempt; it decides between returning 1 and returning 0 at the end.
        boolean bolTemps_Sommeil = false;
        try {
            m_strDevice_Name = device.getName();
            try {
                // Mode 0 connects through the standard Serial Port Profile UUID. Mode 1 calls
                // createInsecureRfcommSocket through reflection to pick the RFCOMM channel
                // directly.
                if (m_intSocket_Retry == 0) {
                    listener.Log_Event("Connexion createInsecureRfcommSocketToServiceRecord", true);
                    bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                } else if (m_intSocket_Retry == 1) {
                    listener.Log_Event("Connexion createInsecureRfcommSocket", true);
                    Method method = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                    listener.Log_Event("Connexion sur channel: " + m_intChannel);
                    bluetoothSocket = (BluetoothSocket) method.invoke(device, m_intChannel);
                }
                bluetoothSocket.connect();
            } catch (Exception ex2) {
                listener.Log_Error(ex2.toString(), ex2.getStackTrace(), true);
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                    } catch (Exception ex) {
                    }
                }
                bluetoothSocket = null;
                bolTemps_Sommeil = true;
                // Mode changes on failure, for example: mode 0 failing on channel 1 stays in mode
                // 0, mode 0 failing on channel 2 switches to mode 1, and any mode 1 failure goes
                // back to mode 0.
                if (m_intSocket_Retry == 0) {
                    if (m_intChannel == 2) {
                        m_intSocket_Retry = 1;
                    }
                } else {
                    m_intSocket_Retry = 0;
                }
            }
            // The available-bytes check runs only for mode 0 sockets; a mode 1 connection goes
            // straight to the session.
            if (m_intSocket_Retry == 0) {
                try {
                    if (bluetoothSocket != null && bluetoothSocket != null) {
                        int inputStream = bluetoothSocket.getInputStream().available();
                        // Switch channel when the stream reports 65535 available bytes
                        if (inputStream == 65535) {
                            if (m_intChannel == 1)
                                m_intChannel = 2;
                            else
                                m_intChannel = 1;
                            listener.Log_Event("Change channel: " + m_intChannel);
                            try {
                                bluetoothSocket.close();
                            } catch (Exception ex) {
                            }
                            bluetoothSocket = null;
                        }
                    }
                } catch (Exception ex) {
                    // If even querying the stream fails, the channel is toggled and the attempt
                    // counts as a failure, so the caller waits 5000 ms.
                    try {
                        if (m_intChannel == 1)
                            m_intChannel = 2;
                        else
                            m_intChannel = 1;
                        listener.Log_Event("Change channel: " + m_intChannel);
                        bolTemps_Sommeil = true;
                        try {
                            bluetoothSocket.close();
                        } catch (Exception ex2) {
                        }
                        bluetoothSocket = null;
                    } catch (Exception ex2) {
                    }
                }
            }
            if (bluetoothSocket != null) {
                try {
                    // A successful connection cancels any pending lost-connection thread from the
                    // previous session.
                    if (m_objThread_Connection_Lost_Device != null) {
                        listener.Log_Event("Flush Handler");
                        m_objThread_Connection_Lost_Device.interrupt();
                        m_objThread_Connection_Lost_Device = null;
                    }
                    listener.Log_Event("Device PTT_Bluetooth found: " + device.getName() + " [" + device.getAddress() + "]");
                    // The reader is started before the output stream is published, and its
                    // constructor overwrites m_strDevice_Name with the name plus address.
                    m_objThread_Check_Communication = new Check_Communication_Thread(bluetoothSocket, device.getName() + " [" + device.getAddress() + "]");
                    m_objThread_Check_Communication.setName("PTT_Check_Communication_Thread");
                    m_objThread_Check_Communication.start();
                    m_OutputStream = bluetoothSocket.getOutputStream();
                    // The timeout counts from the moment of connection, not from a stale value
                    // left by an earlier session.
                    m_dtLast_Comm_Received = new Date ();
                    while (m_objThread_Check_Communication.isInterrupted() == false && m_objThread_Check_Communication.isAlive()) {
                        try {
                            if (m_dtLast_Comm_Received != null) {
                                // Example: if the last read was 61,000 ms ago, toSeconds gives 61,
                                // which is at least 60, so the session is treated as lost.
                                long diff = new Date().getTime() - m_dtLast_Comm_Received.getTime();
                                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                                if (seconds >= 60) {
                                    listener.Log_Event("Device PTT_Bluetooth lost because of timeout: " + m_strDevice_Name);
                                    break;
                                }
                            }

                            // fetchUuidsWithSdp is invoked through reflection once a second while
                            // the session lasts; any failure, including a missing method, is
                            // ignored.
                            Method getUuidsMethod = device.getClass().getMethod("fetchUuidsWithSdp", (Class[]) null);
                            getUuidsMethod.invoke(device, (Object[]) null);
                        } catch (Exception e) {
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex2) {
                            // An interrupt returns -1 straight away, so the scanning thread exits
                            // without the cleanup below.
                            return -1;
                        }
                    }

                    // Closing the input stream also ends the reader's loop, since it checks that
                    // the stream is non-null.
                    m_objThread_Check_Communication.Close_InputStream();
                    m_objThread_Check_Communication = null;
                    try {
                        if (m_OutputStream != null)
                            m_OutputStream.close();
                    } catch (Exception ex) {
                        listener.Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    m_OutputStream = null;
                } catch (Exception ex) {
                    listener.Log_Error(ex.toString(), ex.getStackTrace());
                    // A failure while setting up or running the session counts as a failed
                    // attempt, so the caller waits 5000 ms.
                    return 1;
                }
                try {
                    bluetoothSocket.close();
                } catch (Exception ex) {
                }
                try {
                    // Every ended session switches the channel, so the next mode 1 attempt uses
                    // the other one.
                    if (m_intChannel == 1)
                        m_intChannel = 2;
                    else
                        m_intChannel = 1;
                    if (m_objThread_Connection_Lost_Device == null) {
                        listener.Log_Event("Create Handler");
                        // This thread only sleeps 20 seconds and then clears its own field. Its
                        // only visible effect is the "Flush Handler" log if a reconnect happens
                        // within that window.
                        m_objThread_Connection_Lost_Device = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(20000);
                                    listener.Log_Event("Run Handler");
                                    m_objThread_Connection_Lost_Device = null;
                                } catch (InterruptedException ex) {
                                    m_objThread_Connection_Lost_Device = null;
                                } catch (Exception ex) {
                                    listener.Log_Error(ex.toString(), ex.getStackTrace());
                                }
                            }
                        };
                        m_objThread_Connection_Lost_Device.start();
                    }
                } catch (Exception ex) {
                    listener.Log_Error(ex.toString(), ex.getStackTrace());
                }
            }
        } catch (Exception ex) {
            bolTemps_Sommeil = true;
            listener.Log_Error(ex.toString(), ex.getStackTrace());
        }
        // Returns 0 after a session that ran and ended, and 1 after any failure along the way.
        if (bolTemps_Sommeil == false)
            return 0;
        else
            return 1;
    }

    /**
     * Polls the socket's input stream, refreshes the last-receive time and turns the text it reads
     * into PTT_Press calls.
     */
    private class Check_Communication_Thread extends Thread {
        BluetoothSocket m_objSocket;
        InputStream m_objInputStream;

        /**
         * The stream is fetched once here; if that fails, the stream stays null and run exits at
         * once.
         */
        Check_Communication_Thread(BluetoothSocket objSocket, String strDevice_Name) {
            m_objSocket = objSocket;
            m_strDevice_Name = strDevice_Name;
            try {
                m_objInputStream = m_objSocket.getInputStream();
            } catch (Exception ex) {
                listener.Log_Error(ex.toString(), ex.getStackTrace());
            }
        }

        /**
         * Called both by ConnectToDevice and by run's finally block. Nulling the field makes the
         * second call skip the close.
         */
        void Close_InputStream() {
            try {
                listener.Log_Event("Device PTT_Bluetooth Close_InputStream");
                if (m_objInputStream != null) {
                    m_objInputStream.close();
                    m_objInputStream = null;
                }
            } catch (Exception ex) {
                listener.Log_Error(ex.toString(), ex.getStackTrace());
            }
        }

        public void run() {
            try {
                // Ends when Stop is called or when another thread closes the stream through
                // Close_InputStream.
                while (m_objSocket != null && m_objInputStream != null && m_bolStop == false) {
                    try {
                        byte[] bytes = new byte[1024];
                        int intTaille;
                        String strLine = "";
                        try {
                            //Do you receive anything
                            intTaille = 0;
                            // Checking available() first keeps read from blocking, so the thread
                            // can still see the stop flag and interrupts; with nothing to read it
                            // sleeps 100 ms and polls again.
                            if (m_objInputStream.available() > 0) {
                                //get all
                                intTaille = m_objInputStream.read(bytes, 0, 1024);
                                // A read of -1 means the peer closed the link.
                                if (intTaille == -1 || intTaille > bytes.length) {
                                    // lorsque je ne suis plus connecté ça me renvoi -1 tout le temps.
                                    listener.Log_Event("Device PTT_Bluetooth lost2: " + m_strDevice_Name + " T:" + intTaille);
                                    break;
                                }
                                if (intTaille > 0) {
                                    // The whole 1024-byte buffer is decoded with the default
                                    // charset and then cut to the number of bytes read. For
                                    // example, reading 7 bytes of ASCII keeps the first 7
                                    // characters.
                                    String strBuffer = new String(bytes);
                                    strLine += strBuffer.substring(0, Math.min(intTaille, strBuffer.length()));
                                    if (m_LogDebug) {
                                        listener.Log_Event("Line received: " + strLine);
                                    }
                                    try {
                                        // Any non-empty read counts as activity for the 60-second
                                        // timeout in ConnectToDevice.
                                        m_dtLast_Comm_Received = new Date();
                                    }catch (Exception ex) {
                                    }
                                } else {
                                    listener.Log_Event("Test: " + intTaille);
                                }
                            }

                        } catch (IOException iEx) {
                            listener.Log_Error(iEx.toString(), iEx.getStackTrace());
                            listener.Log_Event("Device PTT_Bluetooth lost: " + m_strDevice_Name);
                            break;
                        } catch (Exception ex) {
                            listener.Log_Error(ex.toString(), ex.getStackTrace());
                            listener.Log_Event("Device PTT_Bluetooth lost: " + m_strDevice_Name);
                            break;
                        }
                        // Messages are '+'-separated and compared after trimming, ignoring case.
                        // For example "+PTT=P\r\n" splits into "" and "PTT=P\r\n", and the trimmed
                        // "PTT=P" fires a press. Each read is parsed alone, so a command split
                        // across two reads is checked in two pieces and matches neither.
                        if (strLine.isEmpty() == false && m_strDevice_Name.startsWith("Savox")) {
                            String[] arrCommand = strLine.split("\\+");
                            if (arrCommand.length > 0) {
                                for (int i = 0; i <= arrCommand.length - 1; i++) {
                                    strLine = arrCommand[i].trim();
                                    if (strLine.toUpperCase().equals("PTT=P")) {
                                        if (listener != null)
                                            listener.PTT_Press(true);
                                    } else if (strLine.toUpperCase().equals("PTT=R")) {
                                        if (listener != null)
                                            listener.PTT_Press(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        listener.Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException iEx) {
                        break;
                    }
                }
            } catch (Exception ex) {
                listener.Log_Error(ex.toString(), ex.getStackTrace());
            } finally {
                // The stream is closed on every exit path, including breaks caused by lost links.
                try {
                    Close_InputStream();
                    listener.Log_Event("Closing thread Communication Device PTT_Bluetooth");
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Every 10 seconds writes a fixed line to the current output stream. The write is how a broken
     * link is detected from the sending side.
     */
    private class Check_Send_Connection_Thread extends Thread {

        public void run() {
            try {
                listener.Log_Event("Start thread Device PTT_Bluetooth GET Command");
                while (m_bolStop == false) {
                    try {
                        if (m_OutputStream != null) {
                            try {
                                // Skipped while no session is active, because ConnectToDevice and
                                // Stop set the stream to null between sessions.
                                m_OutputStream.write("SOMETHING\r\n".getBytes());
                            } catch (IOException ex) {
                                // A broken pipe is recognized by the exception text. The stream is
                                // then dropped and the reader interrupted, which ends the session
                                // in ConnectToDevice.
                                if (ex.toString().contains("Broken pipe")) {
                                    listener.Log_Event("Device PTT_Bluetooth lost: " + m_strDevice_Name);
                                    m_OutputStream = null;
                                    Stop_Thread();
                                } else
                                    listener.Log_Error(ex.toString(), ex.getStackTrace());
                            } catch (Exception ex) {
                                listener.Log_Error(ex.toString(), ex.getStackTrace());
                            }
                        }
                    } catch (Exception ex) {
                        listener.Log_Error(ex.toString(), ex.getStackTrace());
                    }
                    try {
                        // An interrupt during this sleep ends the thread. Stop and the scanning
                        // thread's exit both trigger it.
                        Thread.sleep(10000);
                    } catch (InterruptedException iEx) {
                        break;
                    }
                }
            } catch (Exception ex) {
                listener.Log_Error(ex.toString(), ex.getStackTrace());
            } finally {
                try {
                    listener.Log_Event("Closing thread Device PTT_Bluetooth GET Command");
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Compares case-insensitively. The entries M1 to M4 must match the whole name, and every other
     * entry matches as a prefix. For example "m2" and "MAU-7" are excluded, but "M2X" is not. An
     * empty list gives false.
     */
    private boolean containsDeviceFromList(String inputDevice, String[] items) {
        boolean found = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].toUpperCase().equals("M1") || items[i].toUpperCase().equals("M2") || items[i].toUpperCase().equals("M3") ||items[i].toUpperCase().equals("M4")) {
                if (inputDevice.toUpperCase().equals(items[i].toUpperCase())) {
                    found = true;
                    break;
                }
            } else if (inputDevice.toUpperCase().startsWith(items[i].toUpperCase())) {
                found = true;
                break;
            }
        }

        return found;
    }
}

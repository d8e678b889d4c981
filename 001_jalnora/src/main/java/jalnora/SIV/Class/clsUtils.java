/*
 * Static helpers for the app's UI, sound, logging and data handling: enum-keyed map lookups, modal
 * message boxes with timers and sounds, date, number, hex and hash conversions, screen scaling,
 * certificate import into AndroidKeyStore, company server lookup and small HTTP requests. Message
 * boxes are built on the main activity's UI thread through runOnUiThread. The waiting variants
 * then poll a result holder every 250 ms on the caller's thread, so if called on the UI thread
 * they keep it blocked and the clicks that would answer them cannot run. Dialog building is
 * serialised on m_lock_Arriver_Message, while announcements and private messages hold
 * m_lock_Arriver_Message_Prive for their whole wait. Most sounds go through the single shared
 * m_objMediaPlayer, and most failures are caught and passed to Log_Erreur, which keeps known
 * network noise out of the server reports.
 */
package jalnora.SIV.Class;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.google.android.gms.maps.model.LatLng;

import jalnora.SIV.Comm_Packet.clsConvertion;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.R;
import jalnora.SIV.Service.SIV_CDGService;
import jalnora.SIV.Service.SIV_FBIO2Service;
import jalnora.SIV.Service.SIV_FBIO3Service;
import jalnora.SIV.Service.SIV_FBIOService;
import jalnora.SIV.Service.SIV_GBXService;
import jalnora.SIV.Service.SIV_IOIOService;
import jalnora.SIV.Service.SIV_MeterService;
import jalnora.SIV.Service.SIV_RFID_SPPService;
import jalnora.SIV.Service.SIV_TDIOService;
import jalnora.SIV.objGlobal;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;
import net.osmand.plus.activities.MapActivity;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Every member is static except clsHttpRest. It is an inner class, so it can only be created
 * through an instance, for example new clsUtils().new clsHttpRest(); all the other nested types
 * are static.
 */
@SuppressWarnings("deprecation")
public class clsUtils {
	/* -----------------------------------------------------------------------------
	/ I.	Variable Local Public
	/ ----------------------------------------------------------------------------- */

	public static class Debug {
		/**
		 * Writes at error level under the SIV_Debug tag only. Unlike Log_Evenement it never
		 * filters the text and never forwards anything to the server.
		 */
		public static void Print(String pstrMessage) {
			Log.e("SIV_Debug", pstrMessage);
		}
	}

	/**
	 * Shared monitor for the message-box builders (Msgbox_uiThread, the status and counter boxes,
	 * the payment confirmation) and for the worker started by Msgbox_Annulation_Appel. The
	 * builders take it on the UI thread only while they inflate and show a dialog. Because show()
	 * does not wait for the user, it orders construction, not the users' answers.
	 */
	private static final Object m_lock_Arriver_Message = new Object();
	/**
	 * Held by Afficher_Annonce_Generale and Afficher_Message for the whole time their calling
	 * thread polls for an answer. A second announcement or private message therefore waits on this
	 * monitor until the first one has been answered or has timed out.
	 */
	private static final Object m_lock_Arriver_Message_Prive = new Object();
	/**
	 * Converti_DateHeure tries these in this order with leniency turned off, and the first pattern
	 * that parses the start of the text wins. For each separator layout, the 12-hour patterns with
	 * an AM/PM marker come before the 24-hour ones, and patterns with a zone come before the bare
	 * ones, so a zone suffix is read rather than left over. Every caller of Converti_DateHeure
	 * shares these instances.
	 */
	private static final SimpleDateFormat[] FORMATS = new SimpleDateFormat[] {
			new SimpleDateFormat("yyyy/MM/dd'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("yyyy/MM/dd'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("yyyy/MM/dd'T'hh:mm:ss aaa"),
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ssZ aaa"),
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ssz aaa"),
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aaa"),
			new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ"),
			new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssz"),
			new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss"),
			new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ"),
			new SimpleDateFormat("yyyy/MM/dd HH:mm:ssz"),
			new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"),
			new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss aaa"),
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ssZ aaa"),
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ssz aaa"),
			new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
			new SimpleDateFormat("dd-MM-yyyy'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("dd-MM-yyyy'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("dd-MM-yyyy'T'hh:mm:ss aaa"),
			new SimpleDateFormat("dd-MM-yyyy hh:mm:ssZ aaa"),
			new SimpleDateFormat("dd-MM-yyyy hh:mm:ssz aaa"),
			new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aaa"),
			new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ssZ"),
			new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ssz"),
			new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss"),
			new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZ"),
			new SimpleDateFormat("dd-MM-yyyy HH:mm:ssz"),
			new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"),
			new SimpleDateFormat("dd/MM/yyyy'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("dd/MM/yyyy'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("dd/MM/yyyy'T'hh:mm:ss aaa"),
			new SimpleDateFormat("dd/MM/yyyy hh:mm:ssZ aaa"),
			new SimpleDateFormat("dd/MM/yyyy hh:mm:ssz aaa"),
			new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aaa"),
			new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ssZ"),
			new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ssz"),
			new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss"),
			new SimpleDateFormat("dd/MM/yyyy HH:mm:ssZ"),
			new SimpleDateFormat("dd/MM/yyyy HH:mm:ssz"),
			new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"),
			new SimpleDateFormat("MM-dd-yyyy'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("MM-dd-yyyy'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("MM-dd-yyyy'T'hh:mm:ss aaa"),
			new SimpleDateFormat("MM-dd-yyyy hh:mm:ssZ aaa"),
			new SimpleDateFormat("MM-dd-yyyy hh:mm:ssz aaa"),
			new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aaa"),
			new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ssZ"),
			new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ssz"),
			new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss"),
			new SimpleDateFormat("MM-dd-yyyy HH:mm:ssZ"),
			new SimpleDateFormat("MM-dd-yyyy HH:mm:ssz"),
			new SimpleDateFormat("MM-dd-yyyy HH:mm:ss"),
			new SimpleDateFormat("MM/dd/yyyy'T'hh:mm:ssZ aaa"),
			new SimpleDateFormat("MM/dd/yyyy'T'hh:mm:ssz aaa"),
			new SimpleDateFormat("MM/dd/yyyy'T'hh:mm:ss aaa"),
			new SimpleDateFormat("MM/dd/yyyy hh:mm:ssZ aaa"),
			new SimpleDateFormat("MM/dd/yyyy hh:mm:ssz aaa"),
			new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa"),
			new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ssZ"),
			new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ssz"),
			new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss"),
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ssZ"),
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ssz"),
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") };
	/**
	 * Uppercase digit for each 4-bit value, indexed by the high and low nibble in
	 * convertByteToHex. For example, 0xAF uses index 10 for 'A' and index 15 for 'F'.
	 */
	private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	/**
	 * The one player behind Initialise_Son and Stop_Son(). It starts null, and each time
	 * Initialise_Son reaches its synchronized block it is released and replaced, so a reference
	 * read from it can go stale after any later play request.
	 */
	static MediaPlayer m_objMediaPlayer = null;
	/**
	 * Guards the release, re-creation and start of m_objMediaPlayer in Initialise_Son. The
	 * isPlaying checks and Stop_Son() read the field without taking it.
	 */
	static Object m_objMediaPlayer_Lock = new Object();

	/* -----------------------------------------------------------------------------
	/ I.	Gestion des événements
	/ ----------------------------------------------------------------------------- */

	public static void Log_Evenement(String pstrMessage) {
		// Logs with server forwarding allowed; whether anything is actually sent still depends on
		// objGlobal.bolDebug_Serveur_LogEvenement.
		Log_Evenement(pstrMessage, false);
	}

	/**
	 * The logcat skip list and the server forwarding are independent. The three filtered messages
	 * stay out of logcat but are still sent to the server when
	 * objGlobal.bolDebug_Serveur_LogEvenement is on and pbolSansServeur is false. Any
	 * RuntimeException, for instance from a null g_objCommunication_Serveur, is swallowed, so
	 * logging never throws into the caller.
	 */
	public static void Log_Evenement(String pstrMessage, boolean pbolSansServeur) {
		try {
			// A null message is logged as an empty line instead of making the string calls below
			// throw.
			if (pstrMessage == null)
				pstrMessage = "";

			// The first two filters are whole-message matches that ignore case. The third is a
			// case-sensitive prefix, so every message beginning with that text is dropped from
			// logcat. Other messages go out at ASSERT level with CRLF turned into LF, so
			// multi-line texts such as traces from print_StackTrace keep one break per line.
			if (pstrMessage.equalsIgnoreCase("Location - Envoi Ping")
					|| pstrMessage.equalsIgnoreCase("PTT:  Watchdog: true false")
					|| pstrMessage.startsWith("SoftMeter: Test SM")) {
				// ON NE LOG PAS
			} else
				Log.println(Log.ASSERT, "SIV_Debug", pstrMessage.replace("\r\n", "\n"));

			// pbolSansServeur lets a caller keep a message local whatever the global switch says.
			if (objGlobal.bolDebug_Serveur_LogEvenement && !pbolSansServeur)
				objGlobal.g_objCommunication_Serveur.Envoi_Debug_Information(
						clsEnum_Communication.eListe_Commande_Debug.Envoi_Information_LogEvenement, pstrMessage);
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Defaults: error ID 0, server sending allowed, error-log entry allowed.
	 */
	public static void Log_Erreur(String pstrError, String pstrStackTrace) {
		Log_Erreur(pstrError, pstrStackTrace, 0, false, false);
	}

	/**
	 * Same as the two-argument form, but the server entries carry the caller's error ID.
	 */
	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID) {
		Log_Erreur(pstrError, pstrStackTrace, plngErreur_ID, false, false);
	}

	/**
	 * With pbolSansServeur true the error stays in logcat only. The error-log entry is suppressed
	 * as well, because it is also a server send.
	 */
	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID, boolean pbolSansServeur) {
		Log_Erreur(pstrError, pstrStackTrace, plngErreur_ID, pbolSansServeur, false);
	}

	/**
	 * Every error is printed to logcat first, then its text picks one of three outcomes.
	 * Socket-closed messages and a fixed list of network failures stay local; a thread-pool
	 * rejection only prints a debug marker; anything else goes to the server. pbolSansServeur
	 * blocks both server sends and pbolSansLog only the error-log entry, so (false, true) still
	 * sends the debug copy when that switch is on.
	 */
	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID, boolean pbolSansServeur,
			boolean pbolSansLog) {
		try {
			// Null becomes empty so the contains checks below do not throw.
			if (pstrError == null)
				pstrError = "";

			// pstrStackTrace must not be null: replace would throw, and the catch at the end would
			// leave the method before anything is printed or sent.
			Log.println(Log.ASSERT, "SIV_Debug",
					"[" + pstrError.replace("\r\n", "\n") + "] AT\n" + pstrStackTrace.replace("\r\n", "\n"));

			// All matches are case-sensitive substring tests on the error text. Only the GpsStatus
			// case also looks at the stack trace, and the RuntimeException case needs the whole
			// text to equal that class name, ignoring case.
			if (pstrError.contains("Socket Déconnecté") || pstrError.contains("Socket is not connected")
					|| pstrError.contains("Socket closed")) {
				// ON NE LOG PAS
			} else if (pstrError.contains("rejected from java.util.concurrent.ThreadPoolExecutor")) {
				// A rejected task only prints this marker through Debug.Print; nothing is sent to
				// the server for it.
				clsUtils.Debug.Print("test");
				// TEST
			} else if (pstrError.contains("Connection timed out") || pstrError.contains("Network is unreachable")
					|| pstrError.contains("SocketTimeoutException")
					|| pstrError.contains("Software caused connection abort")
					|| pstrError.contains("ConnectTimeoutException") || pstrError.contains("HttpHostConnectException")
					|| pstrError.contains("UnknownHostException") || pstrError.contains("Connection reset by peer")
					|| pstrError.contains("Unable to resolve host") || pstrError.contains("Connection refused")
					|| pstrError.contains("No address associated with hostname")
					|| pstrError.contains("Host is unresolved") || pstrError.contains("No route to host")
					|| (pstrError.contains("ConnectTimeoutException") && pstrError.contains("203.0.113.10"))
					|| pstrError.contains("java.net.UnknownHostException")
					|| (pstrError.contains("java.lang.NullPointerException: Attempt to read from null array")
							&& pstrStackTrace.contains("GpsStatus.setStatus"))
					|| pstrError.equalsIgnoreCase("java.lang.RuntimeException")
					|| (pstrError
							.contains("android.content.ActivityNotFoundException: No Activity found to handle Intent")
							&& pstrError.contains("siv_pluging_writesetting.apk"))) {
				// ON NE LOG PAS
			} else {
				// Reached only by errors not matched above. The debug copy joins error, stack and
				// ID with " | ", for example "E | at X | 7", and goes out only when
				// objGlobal.bolDebug_Serveur_LogErreur is set.
				if (objGlobal.bolDebug_Serveur_LogErreur && !pbolSansServeur)
					objGlobal.g_objCommunication_Serveur.Envoi_Debug_Information(
							clsEnum_Communication.eListe_Commande_Debug.Envoi_Information_LogErreur,
							pstrError + " | " + pstrStackTrace + " | " + plngErreur_ID);

				// The error-log entry does not depend on the debug switch. It is sent for every
				// unfiltered error unless the caller opted out.
				if (!pbolSansLog && !pbolSansServeur)
					objGlobal.g_objCommunication_Serveur.Envoi_Erreur_Log(pstrError, pstrStackTrace, plngErreur_ID);
			}
		} catch (RuntimeException e) {
		}
	}

	public static void Sleep(int pintTemps) throws InterruptedException {
		// Widened to long without loss.
		Sleep((long) pintTemps);
	}
	/**
	 * The cast truncates toward zero, so Sleep(250.9) sleeps 250 ms and any value below 1.0 sleeps
	 * 0 ms.
	 */
	public static void Sleep(double pdblTemps) throws InterruptedException {
		Sleep((long) pdblTemps);
	}
	/**
	 * Callers receive InterruptedException and decide for themselves whether an interrupt ends
	 * their loop; the dialog timers use it to stop.
	 */
	public static void Sleep(long plngTemps) throws InterruptedException {
		Thread.sleep(plngTemps);
	}

	/**
	 * plngDepart_nSec must come from System.nanoTime(). Only the difference is used, so nanoTime's
	 * arbitrary origin does not matter. Integer division truncates: a start 2.7 s ago gives 2, and
	 * one 0.9 s ago gives 0.
	 */
	public static long Delai_Seconde(long plngDepart_nSec) {
		return (System.nanoTime() - plngDepart_nSec) / 1000000000;
	}

	/**
	 * Converts whatever the map holds into a Double: a String is parsed with Double.valueOf, Short
	 * and Integer are widened, and anything else is cast. A stored "3.5" gives 3.5, while a stored
	 * Long 7 fails the cast and pdblDefaut is returned. A missing key, a stored null (getClass
	 * throws) or an unparsable string also yield pdblDefaut.
	 */
	public static Double Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Double pdblDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) pdblDefaut);

			// Types are compared by the class's toString text, which matches only that exact
			// class; the boxed types involved are final, so no subclass can be missed.
			if (objElement.getClass().toString().equals("class java.lang.String"))
				return Double.valueOf((String) objElement);
			else if (objElement.getClass().toString().equals("class java.lang.Short"))
				return ((Short) objElement).doubleValue();
			else if (objElement.getClass().toString().equals("class java.lang.Integer"))
				return ((Integer) objElement).doubleValue();
			else
				return (Double) objElement;
		} catch (Exception e) {
			return pdblDefaut;
		}
	} // Recupere_Variable()
	/**
	 * Same scheme as the Double overload, plus narrowing of a stored Double, so 0.1 becomes 0.1f.
	 * A stored Long is not handled and falls back to the default.
	 */
	public static Float Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Float pdblDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) pdblDefaut);

			if (objElement.getClass().toString().equals("class java.lang.String"))
				return Float.valueOf((String) objElement);
			else if (objElement.getClass().toString().equals("class java.lang.Short"))
				return ((Short) objElement).floatValue();
			else if (objElement.getClass().toString().equals("class java.lang.Double"))
				return ((Double) objElement).floatValue();
			else if (objElement.getClass().toString().equals("class java.lang.Integer"))
				return ((Integer) objElement).floatValue();
			else
				return (Float) objElement;
		} catch (Exception e) {
			return pdblDefaut;
		}
	} // Recupere_Variable()
	/**
	 * A Long is narrowed with an int cast that keeps only its low 32 bits, so 4294967297L becomes
	 * 1. Strings must hold an integer: "12.0" throws inside valueOf and plngDefaut is returned. A
	 * stored Double also gives the default.
	 */
	public static Integer Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Integer plngDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) plngDefaut);

			if (objElement.getClass().toString().equals("class java.lang.String"))
				return Integer.valueOf((String) objElement);
			else if (objElement.getClass().toString().equals("class java.lang.Short"))
				return ((Short) objElement).intValue();
			else if (objElement.getClass().toString().equals("class java.lang.Long"))
				return (int) ((Long) objElement).longValue();
			else
				return (Integer) objElement;
		} catch (Exception e) {
			return plngDefaut;
		}
	} // Recupere_Variable()
	/**
	 * Boolean.valueOf gives true only for "true" in any case, so a stored "1" or "yes" becomes
	 * false rather than the default. Integer and Long map zero to false and any other value to
	 * true.
	 */
	public static Boolean Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Boolean pbolDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) pbolDefaut);

			if (objElement.getClass().toString().equals("class java.lang.String"))
				return Boolean.valueOf((String) objElement);
			else if (objElement.getClass().toString().equals("class java.lang.Integer"))
				return ((int) objElement != 0 ? true : false);
			else if (objElement.getClass().toString().equals("class java.lang.Long"))
				return ((long) objElement != 0 ? true : false);
			else
				return (Boolean) objElement;
		} catch (Exception e) {
			return pbolDefaut;
		}
	} // Recupere_Variable()
	/**
	 * Unlike the other numeric overloads, a failed conversion here is reported through Log_Erreur
	 * before plngDefaut is returned; for example, a stored Double logs a ClassCastException.
	 */
	public static Long Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Long plngDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) plngDefaut);

			if (objElement.getClass().toString().equals("class java.lang.String"))
				return Long.valueOf((String) objElement);
			else if (objElement.getClass().toString().equals("class java.lang.Short"))
				return ((Short) objElement).longValue();
			else if (objElement.getClass().toString().equals("class java.lang.Integer"))
				return ((Integer) objElement).longValue();
			else
				return (Long) objElement;
		} catch (Exception e) {
			Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
			return plngDefaut;
		}
	} // Recupere_Variable()
	/**
	 * String.valueOf turns a stored null, or a null default when the key is missing, into the text
	 * "null" rather than null. Any exception from the lookup is rethrown wrapped in a
	 * RuntimeException instead of falling back.
	 */
	public static String Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, String pstrDefaut) {
		try {
			return String.valueOf(Recupere_Variable(pdicVariable, peVariable, (Object) pstrDefaut));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	} // Recupere_Variable()
	/**
	 * The lookup uses a null default, so a missing key makes getClass throw and pdicDefaut comes
	 * back. A stored list yields its first element, or pdicDefaut when the list is empty. A stored
	 * map is returned as it is, and any other type fails the cast and gives pdicDefaut.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<?, ?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable,
			HashMap<?, ?> pdicDefaut) {
		try {
			Object obj = Recupere_Variable(pdicVariable, peVariable, (Object) null);

			if (obj.getClass().toString().equals("class java.util.ArrayList"))
				return (((ArrayList<HashMap<?, ?>>) obj).size() == 0 ? pdicDefaut
						: ((ArrayList<HashMap<?, ?>>) obj).get(0));
			else
				return (HashMap<?, ?>) obj;
		} catch (Exception e) {
			return pdicDefaut;
		}
	} // Recupere_Variable()
	/**
	 * The stored value must be an Integer index into the enum type of peDefaut, converted by
	 * clsConvertion.GetEnum_Avec_index. Because the type comes from peDefaut, a null default
	 * cannot decode anything: getClass throws and null is returned. A stored value equal to the
	 * default is returned as the default without conversion.
	 */
	public static Enum<?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Enum<?> peDefaut) {
		Enum eResultat;
		try {
			Object obj = Recupere_Variable(pdicVariable, peVariable, (Object) peDefaut);
			if (obj == null || obj.equals(peDefaut))
				eResultat = peDefaut;
			else
				eResultat = clsConvertion.GetEnum_Avec_index(peDefaut.getClass(), (Integer) obj);
		} catch (Exception e) {
			eResultat = peDefaut;
		}
		// Covers a null from the converter, so the caller gets peDefaut instead of null.
		if (eResultat == null) {
			return peDefaut;
		}
		return eResultat;
	}

	/**
	 * There is no try/catch here: a value that is not an ArrayList throws ClassCastException to
	 * the caller, and a key present with a null value returns null rather than plstDefaut.
	 */
	public static ArrayList<?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable,
			ArrayList<?> plstDefaut) {
		if (pdicVariable == null || pdicVariable.size() == 0)
			return plstDefaut;

		if (!pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable)))
			return plstDefaut;

		return (ArrayList<?>) pdicVariable.get(clsConvertion.GetValue_Enum(peVariable));
	} // Recupere_Variable()
	/**
	 * Core lookup behind every typed overload. The map key is
	 * clsConvertion.GetValue_Enum(peVariable), not the enum constant itself, so maps filled with
	 * other keys never match. A null or empty map, or a missing key, gives pobjDefaut; a key
	 * present with a null value gives null.
	 */
	public static Object Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Object pobjDefaut) {
		if (pdicVariable == null || pdicVariable.size() == 0)
			return pobjDefaut;

		if (!pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable)))
			return pobjDefaut;

		return (Object) pdicVariable.get(clsConvertion.GetValue_Enum(peVariable));
	} // Recupere_Variable()
	/**
	 * Exceptions from the key conversion become null here, whereas the three-argument form lets
	 * them through.
	 */
	public static Object Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable) {
		try {
			return Recupere_Variable(pdicVariable, peVariable, (Object) null);
		} catch (Exception e) {
			return null;
		}
	} // Recupere_Variable()

	/**
	 * Stores pobjData under the enum's converted key. It returns true only when the key already
	 * existed and was overwritten. A new key is also inserted, but the method then returns false,
	 * just as it does for a null map or any exception, so the result cannot tell an insert from a
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	public static boolean Set_Variable(@SuppressWarnings("rawtypes") HashMap pdicVariable, Enum peVariable,
			Object pobjData) {
		if (pdicVariable == null)
			return false;

		try {
			if (pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable))) {
				// Raw-typed view of the same map, so put accepts an Object key and value without
				// generic checks.
				@SuppressWarnings("rawtypes")
				HashMap dic = (HashMap) pdicVariable;
				dic.put(clsConvertion.GetValue_Enum(peVariable), pobjData);
				return true;
			} else
				pdicVariable.put(clsConvertion.GetValue_Enum(peVariable), pobjData);
		} catch (Exception e) {

			// AUCUNE INDICATION D'ERREUR !!!!
		} // try/catch

		return false;
	} // Set_Variable()

	/**
	 * Each frame is followed by CRLF, which Log_Evenement and Log_Erreur turn back into LF before
	 * printing. A null array makes the loop throw and the empty string is returned.
	 */
	public static String print_StackTrace(java.lang.StackTraceElement[] pSTE) {
		String strPrint = "";

		try {
			int intBoucle = pSTE.length;
			for (int x = 0; x < intBoucle; x++) {
				strPrint += pSTE[x].toString() + "\r\n";
			} // For
		} catch (Exception e) {
		} // try/catch

		return strPrint;
	} // print_StackTrace()

	/**
	 * Blocks the calling thread on AsyncTask.get() until the request ends. Three outcomes reach
	 * callers: the body text, null when the task itself caught a network error, and "" when
	 * starting or waiting on the task failed. The company lookups rely on null, not "", to decide
	 * whether to try their second host.
	 */
	public static String Get_Web(String pstrURL) {
		try {
			Get_Web_AsyncTask objTache = new Get_Web_AsyncTask();
			objTache.execute(pstrURL);
			// get() has no time limit of its own; the task's 5 s connect and 5 s read timeouts are
			// what bound the wait.
			String strReponse = objTache.get();
			return strReponse;
		} catch (Exception e) {
			String strError = e.toString();
			Log_Erreur(strError, print_StackTrace(e.getStackTrace()));
		} // try/catch
		return "";
	} // Get_Web()

	/**
	 * Left-pads pstrTexte by prepending pstrCaractereAjouter until the original length reaches
	 * plngQte, so ("7", "0", 3) gives "007". The count is computed once from the original length,
	 * so a two-character filler is added that same number of times: ("7", "ab", 3) gives "abab7".
	 * Text already at or above plngQte is returned unchanged, and a null text is padded as the
	 * four letters "null".
	 */
	public static String Ajoute_Tabulation(String pstrTexte, String pstrCaractereAjouter, long plngQte) {
		String strTxt = String.valueOf(pstrTexte);
		String strCaractereAjouter = String.valueOf(pstrCaractereAjouter);

		// AJOUTE LE CARACTERE A GAUCHE JUSQU'A LA LONGUEUR DEMANDEE
		for (long lngReplace = plngQte - strTxt.length(); lngReplace > 0; lngReplace--) {
			strTxt = strCaractereAjouter + strTxt;
		} // for

		return strTxt;
	} // Ajoute_Tabulation()

	/**
	 * Capitalises names in three passes. Words split on spaces get a capital and a lowercased
	 * rest; parts split on hyphens and then on apostrophes only get their first letter raised.
	 * Tracing "jean-pierre o'neil": the space pass gives "Jean-pierre O'neil", the hyphen pass
	 * "Jean-Pierre O'neil", and the apostrophe pass "Jean-Pierre O'Neil". An empty string is
	 * returned as is; null throws, wrapped in a RuntimeException.
	 */
	public static String Nom_Propre(String pstrValue) {
		try {
			if (pstrValue.length() == 0) {
				return pstrValue;
			} // if

			String strValue = pstrValue;
			String arrMot[];

			// RETABLIT LA CASSE [en majuscule] SUR CHAQUE MOT [ou portion de
			// mot]...
			arrMot = strValue.split("[ ]", -1);
			// The space pass is the only one that lowercases, so it must run first; run later, it
			// would undo the capitals the hyphen and apostrophe passes add.
			strValue = Nom_Propre_Retablit_Casse(arrMot, true, strValue);

			arrMot = strValue.split("[-]", -1);
			strValue = Nom_Propre_Retablit_Casse(arrMot, false, strValue);

			arrMot = strValue.split("[']", -1);
			strValue = Nom_Propre_Retablit_Casse(arrMot, false, strValue);

			return strValue;
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} // try/catch
	} // Nom_Propre()

	/**
	 * Each word is replaced with String.replace, which substitutes every occurrence of that word's
	 * text anywhere in the whole string, not just at the word's own position.
	 */
	private static String Nom_Propre_Retablit_Casse(String arrMot[], boolean blnPreserveUnique, String pstrValue) {
		String strValue = pstrValue;

		// RETABLIT LA CASSE [en majuscule] SUR CHAQUE MOT [ou portion de
		// mot]...
		if (arrMot.length > 0) {
			for (String strMot : arrMot) {
				// Words shorter than two characters once commas are removed are left alone, so "a"
				// and "b," keep their case. The comma-free length is only the test; the word
				// itself keeps its commas.
				if (strMot.replace(",", "").length() >= 2) {
					strValue = strValue.replace(strMot, (!blnPreserveUnique
							? strMot.substring(0, 1).toUpperCase() + strMot.substring(1)
							: strMot.substring(0, 1).toUpperCase() + strMot.substring(1).toLowerCase()));
				} // if
			} // for
		} // if

		return strValue;
	} // Nom_Propre_Retablit_Casse()

	public static Drawable convertToGrayscale(Drawable drawable) {
		// mutate() gives this drawable its own state, so the filter does not change other
		// drawables loaded from the same resource. The returned object is that mutated drawable.
		Drawable mDrawable = drawable.mutate();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all colour and leaves a grey image.
		matrix.setSaturation(0);

		ColorFilter filter = new ColorMatrixColorFilter(matrix);
		mDrawable.setColorFilter(filter);

		return mDrawable;
	}

	/**
	 * Defaults: alarme_1 sound, blue box, waits for the user, not cancelable by touching outside.
	 */
	public static boolean Msgbox_Status(String pstrTitre, String pstrMessage) {
		return Msgbox_Status(pstrTitre, pstrMessage, R.raw.alarme_1, clsEnum.eType_Couleur_MessageBox.Bleu, false,
				false);
	} // Msgbox_Status()

	public static boolean Msgbox_Status(String pstrTitre, String pstrMessage, Object pobjSon) {
		return Msgbox_Status(pstrTitre, pstrMessage, pobjSon, clsEnum.eType_Couleur_MessageBox.Bleu, false, false);
	} // Msgbox_Status()

	public static boolean Msgbox_Status(String pstrTitre, String pstrMessage, Object pobjSon,
			clsEnum.eType_Couleur_MessageBox peCouleur) {
		return Msgbox_Status(pstrTitre, pstrMessage, pobjSon, peCouleur, false, false);
	} // Msgbox_Status()

	/**
	 * pbolAttendre works the reverse of its name: false makes the caller wait for OK or cancel,
	 * true returns at once.
	 */
	public static boolean Msgbox_Status(String pstrTitre, String pstrMessage, Object pobjSon,
			clsEnum.eType_Couleur_MessageBox peCouleur, Boolean pbolAttendre) {
		return Msgbox_Status(pstrTitre, pstrMessage, pobjSon, peCouleur, pbolAttendre, false);
	} // Msgbox_Status()

	/**
	 * Builds the status box on the UI thread and, when pbolAttendre is false, polls every 250 ms
	 * until it answers: true for OK, false for a cancel when pbolCancelable allows one. The wait
	 * has to happen off the UI thread, where the answering click runs. With pbolAttendre true the
	 * call normally returns false before the user answers. If objGlobal.objMain is null, it
	 * returns false without showing anything.
	 */
	public static boolean Msgbox_Status(final String pstrTitre, final String pstrMessage, final Object pobjSon, final clsEnum.eType_Couleur_MessageBox peCouleur,
			Boolean pbolAttendre, final Boolean pbolCancelable) {
		try {
			if (objGlobal.objMain != null) {
				final clsRef_Object objResult = new clsRef_Object();
				// runOnUiThread runs the builder at once when already on the UI thread and queues
				// it otherwise.
				objGlobal.objMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 // The builder's boolean result is ignored; only objResult tells the
						 // caller what happened.
						 Msgbox_Status_uiThread(objResult, pstrTitre, pstrMessage, pobjSon, peCouleur, pbolCancelable);
					}
				});
				while (objResult.getReponse() == null && pbolAttendre == false) {
					clsUtils.Sleep(250);
				}
				// The stored answer is the Boolean set by the OK or cancel listener.
				if (objResult.getReponse() != null)
					return (boolean) objResult.getReponse();
			}
		} catch (InterruptedException e) {
			return false;
		} catch (Exception e) {
		}
		return false;
	} // Msgbox_Status()
 
    /**
     * Construire et afficher, dans le thread d'interface, le MessageBox de statut
     * @param strTitre
     * @param strMessage
     * @param couleur
     */
    private static boolean Msgbox_Status_uiThread(final clsRef_Object objResult, final String strTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur, Boolean bol_Annulable)
    {
        try
        {
            // Taken on the UI thread only while the box is built. show() returns without waiting
            // for the user, so the lock is released before any answer.
            synchronized(m_lock_Arriver_Message)
            {
            	try
                {
                	final clsDialog msgDialog = new clsDialog(objGlobal.objMain);
                	// FEATURE_NO_TITLE is requested before setContentView, the order Android
                	// requires for window features.
                	msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	
                	msgDialog.setContentView(R.layout.messagebox_statut);
                	
                	// Action si l'utilisateur clique hors de la fenêtre.
                	if(bol_Annulable)
                	{
                		// Outside touches and the back key then cancel the box, and the listener
                		// records false so a waiting caller wakes with that answer.
                		msgDialog.setCancelable(true);
                		msgDialog.setCanceledOnTouchOutside(true);
                		msgDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                		{
                			@Override
                			public void onCancel(DialogInterface arg0) 
                			{
                				objResult.setReponse(false);
                				arg0.dismiss();
                			}
						});
                	}
                	
                	Button btn_OK = (Button) msgDialog.findViewById(R.id.btnOK);
                	LinearLayout ll_MessageBox = (LinearLayout) msgDialog.findViewById(R.id.llmsgbox);
                	TextView txtError = (TextView)  msgDialog.findViewById(R.id.txtMessage);
                	TextView txtTitre = (TextView)  msgDialog.findViewById(R.id.txtTitre);
                	
                	// Only Rouge and Gris get their own backgrounds. Jaune, Vert, Bleu, Mauve,
                	// Orange and Turquoise all use back_frm_2, and any other colour keeps the
                	// layout's own background.
                	switch (couleur) 
                	{
	                	case Jaune:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Vert:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Rouge:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_rouge_800_600);
	        				break;
	                		
	                	case Gris:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_gris_800_600);
	        				break;
	                		
	                	case Bleu:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	        				
	                	case Mauve:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	            			
	                	case Orange:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Turquoise:
	            			ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	    					break;
	                		
	                	default:
	                		break;        				
                	}

                	// Assigne le titre et le message à la fenêtre
                	txtTitre.setText(strTitre);
                	txtError.setText(strMessage);
                	
                	// Sur l'utilisateur qui appuie sur le bouton Ok de l'interface, on ferme la fenêtre.
                	btn_OK.setOnClickListener(new View.OnClickListener()
                	{
	                	@Override
	                	public void onClick(View v)
	                	{
	                		// OK is the only way to a true answer.
	                		objResult.setReponse(true);
	                		msgDialog.dismiss();
	                	}
                	});
	
                	// Afficher le fenêtre en modal
                	msgDialog.show();
                	    
                	// The sound must be a raw resource Integer. Any other object fails the cast;
                	// the catch below logs it and false is returned, although the box is already
                	// on screen.
                	if(objSon != null)
                	{
                		clsUtils.Initialise_Son(objGlobal.objMain, (Integer) objSon);
                	}
                    
                	return true;
                }
                catch(Exception e)
                {
                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    return false;
                }   
            }
        }
        catch(RuntimeException ex)
        {
        	Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return false;
	}
	
	/**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage)
    {
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, R.raw.alarme_1, clsEnum.eType_Couleur_MessageBox.Bleu, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @param pobjSon Son accompagnant le message
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage, final Object pobjSon)
    {
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, pobjSon, clsEnum.eType_Couleur_MessageBox.Bleu, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur.
     * @param pstrTitre Titre du message
     * @param pstrMessage Message de la  box
     * @param pobjSon Son accompagnant le message
     * @param peCouleur Couleur du message box
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String pstrMessage, final Object pobjSon, final clsEnum.eType_Couleur_MessageBox peCouleur)
    {
    	return Msgbox_Statistique_Compteur(pstrTitre, pstrMessage, pobjSon, peCouleur, false);
    }
    
    /**
     * Afficher un message box de statistique de compteur. 
     * @param pstrTitre Titre du message
     * @param strMessage Message de la  box
     * @param objSon Son accompagnant le message
     * @param couleur Couleur du message box
     * @param bol_Annulable Détermine si le MessageBox peut être annulé. Dans ce cas, la fonction retourne de suite sans attendre la suite des instructions.
     * @return False
     */
    public static boolean Msgbox_Statistique_Compteur(final String pstrTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur, Boolean bol_Annulable)
    {
    	// Unlike Msgbox_Status, this overload returns false on every path, even after OK;
    	// objResult only controls the wait. Only the OK handler sets it, so a caller waiting with
    	// bol_Annulable false stays in the 250 ms poll until the user taps OK.
    	final clsRef_Object objResult = new clsRef_Object();
    	
    	try
    	{
    		if (objGlobal.objMain != null)
        	{		
        		objGlobal.objMain.runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{												
        				// The builder's result is discarded, as in Msgbox_Status.
        				Msgbox_Statistique_Compteur_uiThread(objResult, pstrTitre, strMessage, objSon, couleur);						
        			}
        		});
        		
        		// Attends que le message soit traité ou annulé par l'utilisateur.
            	while (objResult.getReponse() == null && !bol_Annulable) 
            	{
            		clsUtils.Sleep(250);
            	}
        	}
    	}
    	catch(InterruptedException ex)
        {
        	return false;
        }
    	catch(Exception ex)
        {
        	
        }
    	return false;
    }
    
    /**
     * Construire et afficher, dans le thread d'interface, le MessageBox de statistique de compteur
     * @param strTitre
     * @param strMessage
     * @param couleur
     */
    private static boolean Msgbox_Statistique_Compteur_uiThread(final clsRef_Object objResult, final String strTitre, final String strMessage, final Object objSon, final clsEnum.eType_Couleur_MessageBox couleur)
    {
        try
        {
            // Same build-then-release locking as Msgbox_Status_uiThread.
            synchronized(m_lock_Arriver_Message)
            {
            	try
                {
                	final clsDialog msgDialog = new clsDialog(objGlobal.objMain);
                	
                	msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	
                	// No cancel listener is installed here, unlike the status box.
                	msgDialog.setContentView(R.layout.messagebox_statistique_compteur);
                	
                	Button btn_OK = (Button) msgDialog.findViewById(R.id.btnOK);
                	LinearLayout ll_MessageBox = (LinearLayout) msgDialog.findViewById(R.id.llmsgbox);
                	TextView txtError = (TextView)  msgDialog.findViewById(R.id.txtMessage);
                	TextView txtTitre = (TextView)  msgDialog.findViewById(R.id.txtTitre);
                	
                	// This switch has no Gris case, so a grey request keeps the layout's own
                	// background, as do colours not listed.
                	switch (couleur) 
                	{
	                	case Jaune:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Vert:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Rouge:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_rouge_800_600);
	        				break;
	                		
	                	case Bleu:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	        				
	                	case Mauve:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	            			
	                	case Orange:
	                		ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	        				break;
	                		
	                	case Turquoise:
	            			ll_MessageBox.setBackgroundResource(R.drawable.back_frm_2);
	    					break;
	                		
	                	default:
	                		break;        				
                	}

                	// Assigne le titre et le message à la fenêtre
                	txtTitre.setText(strTitre);
                	txtError.setText(strMessage);
                	
                	// Sur l'utilisateur qui appuie sur le bouton Ok de l'interface, on ferme la fenêtre.
                	btn_OK.setOnClickListener(new View.OnClickListener()
                	{
	                	@Override
	                	public void onClick(View v)
	                	{
	                		objResult.setReponse(true);
	                		msgDialog.dismiss();
	                	}
                	});
	
                	// Afficher le fenêtre en modal
                	msgDialog.show();
                	    
                	if(objSon != null)
                	{
                		// Played after show(), with the same Integer-only rule as the status box.
                		clsUtils.Initialise_Son(objGlobal.objMain, (Integer) objSon);
                	}
                    
                	return true;
                }
                catch(Exception e)
                {
                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    return false;
                }   
            }
        }
        catch(RuntimeException ex)
        {
        	Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return false;
	}
    
    /**
     * Plays through the main activity without waiting, like the two-argument Context form.
     */
    public static void Initialise_Son(final Integer pintSon)
    {
    	Initialise_Son(objGlobal.objMain, pintSon, false);
    }
    
    /**
     * pbolAttendre is passed on: true keeps the calling thread asleep for the sound's length.
     */
    public static void Initialise_Son(final Integer pintSon, final Boolean pbolAttendre)
    {
    	Initialise_Son(objGlobal.objMain, pintSon, pbolAttendre);
    }
    
    /**
     * Defaults: no waiting after start, wait for a playing sound to end before replacing it, and
     * keep the player's own volume (-1 is not above 0, so setVolume is not called).
     */
    public static void Initialise_Son(final Context context, final Integer pintSon)
    {
    	Initialise_Son(context, pintSon, false, false, -1f);
    }
    
    public static void Initialise_Son(final Context context, final Integer pintSon, final Boolean pbolAttendre)
    {
    	Initialise_Son(context, pintSon, pbolAttendre, false, -1f);
    }
    
    /**
     * Chooses the alert sound, then plays it. A red alert starts from snd_air_horn and any other
     * from alarme_1, and a configured custom alarm for that colour other than Aucun replaces
     * either through Trouve_Alarme. If the configuration read throws, for example with a null
     * objGlobal.objConfig, the sound chosen so far is kept and still played.
     */
    public static void Initialise_Son_TA(final Context context, final Boolean pbolAlerteRouge, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours)
    {
    	Object objSon = R.raw.alarme_1;
    	
		try
		{
	    	if(pbolAlerteRouge)
	    	{
	    		objSon = R.raw.snd_air_horn;
	    		
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Rouge != null && objGlobal.objConfig.objCustom_Son_Alerte_Rouge != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Rouge);
	    		}
	    	}
	    	else
	    	{
	    		objSon = R.raw.alarme_1;
	    		
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Bleu != null && objGlobal.objConfig.objCustom_Son_Alerte_Bleu != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Bleu);
	    		}
	    	}
	 	}
	 	catch(RuntimeException ex)
	 	{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
	 	}
	 	
	 	try
	 	{
	 		// With pbolAttendre_PlaySiEnCours true, this sound is dropped when another one is
	 		// already playing.
	 		Initialise_Son(context, objSon, pbolAttendre, pbolAttendre_PlaySiEnCours, -1f);    
	 	}
	 	catch(RuntimeException ex)
        {
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }
    
    /**
     * Same selection as Initialise_Son_TA, but both colours start from snd_message_1. The alarme_1
     * assigned above is overwritten at once, and only a custom alarm for the colour replaces
     * snd_message_1.
     */
    public static void Initialise_Son_TA_Message(final Context context, final Boolean pbolAlerteRouge, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours)
    {
    	Object objSon = R.raw.alarme_1;
    	
		try
		{
			objSon = R.raw.snd_message_1;
			if(pbolAlerteRouge)
			{
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Rouge != null && objGlobal.objConfig.objCustom_Son_Alerte_Rouge != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Rouge);
	    		}
			}
	    	else
	    	{
	    		if(objGlobal.objConfig.objCustom_Son_Alerte_Bleu != null && objGlobal.objConfig.objCustom_Son_Alerte_Bleu != clsEnum.eType_Alarme.Aucun)
	    		{
	    			objSon = Trouve_Alarme(objGlobal.objConfig.objCustom_Son_Alerte_Bleu);
	    		}
	    	}
		}
	 	catch(RuntimeException ex)
	 	{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
	 	}
	 	
	 	try
	 	{
	 		Initialise_Son(context, objSon, pbolAttendre, pbolAttendre_PlaySiEnCours, -1f);    
	 	}
	 	catch(RuntimeException ex)
		{
	 		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
		}
    }
    
    /**
     * Plays a sound through the single shared player. With pbolAttendre_PlaySiEnCours true, it
     * returns at once if a sound is already playing. Otherwise, off the UI thread, it polls every
     * 100 ms until the current sound ends; it then replaces the player. It returns null on every path.
     */
    public static MediaPlayer Initialise_Son(final Context context, final Object pobjSon, final Boolean pbolAttendre, final Boolean pbolAttendre_PlaySiEnCours, final float pfltVolume)
    {
    	try
        {
    		// When the stereo microphone option is on, every sound first forces normal audio mode
    		// and the speakerphone.
    		if(objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo)
    		{
    			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            
    			audioManager.setMode(android.media.AudioManager.MODE_NORMAL);
            
    			audioManager.setSpeakerphoneOn(true);  
    		}
    		
    		try
            {
            	// There are two cases: an existing player is checked for playback, and when there
            	// is no player yet a first one is created in the else branch. Either way, the
            	// synchronized block below then releases the current player and creates the one
            	// that actually plays.
            	if(m_objMediaPlayer != null)
                {
            		// Vérifier que la musique ne joue pas.
                    if(pbolAttendre_PlaySiEnCours && m_objMediaPlayer.isPlaying())
                    {
                		// annuler l'affichage du message.
                 	    return null;
                    }
                    
                    // Attendre que le son en cours soit terminé avant de jouer le suivant, sauf sur le thread d'interface.
                    while(Looper.myLooper() != Looper.getMainLooper() && m_objMediaPlayer != null && m_objMediaPlayer.isPlaying())
                    {
                    	// The check repeats every 100 ms; an interrupt abandons the request and
                    	// returns null without playing.
                    	try
                    	{
                    		Sleep(100);
                    	}
                    	catch(InterruptedException exc)
                    	{
                    		return null;
                    	}
                    }
                }
                else
                {
                     // The sound is told apart by class name: any class whose simple name contains
                     // "Uri" is treated as a Uri, and everything else is cast to Integer as a raw
                     // resource id. Any other type throws ClassCastException, which the outer
                     // catch logs.
                     if(pobjSon.getClass().getSimpleName().contains("Uri"))
                     {
                          m_objMediaPlayer = MediaPlayer.create(context, (Uri) pobjSon);
                     }
                     else
                     {
                          m_objMediaPlayer = MediaPlayer.create(context, (Integer) pobjSon);
                     }
                     
                     if(pfltVolume > 0f)
                     {
                    	// pfltVolume is a percentage applied to both channels, so 50 becomes 0.5
                    	// left and right. Zero or negative values leave the player's default
                    	// volume.
                    	m_objMediaPlayer.setVolume(pfltVolume / 100f, pfltVolume / 100f);
                     }
                }
            }
            catch(IllegalStateException ex)
            {

            }
            
            // Release, creation and start happen under one lock, so two threads cannot release
            // each other's player between create and start.
            synchronized(m_objMediaPlayer_Lock)
            {
            	try
            	{
                	try
                	{
                		// Release errors are ignored. A null player, for example after
                		// MediaPlayer.create returned null, only throws here, and the new player
                		// is still created.
                		m_objMediaPlayer.release();
                	}
                	catch(Exception e)
                	{
                	}

                    // MediaPlayer.create returns null when the source cannot be prepared.
                    // setVolume or start then throws, and the catch below logs it with no sound
                    // played.
                    if(pobjSon.getClass().getSimpleName().contains("Uri"))
                    {
                        m_objMediaPlayer = MediaPlayer.create(context, (Uri) pobjSon);
                    }
                    else
                    {
                        m_objMediaPlayer = MediaPlayer.create(context, (Integer) pobjSon);
                    }
                    
    
                    if(pfltVolume > 0f)
                    {
                    	m_objMediaPlayer.setVolume(pfltVolume / 100f, pfltVolume / 100f);
                    }
                    
                    // start() does not block; playback continues after the method returns.
                    m_objMediaPlayer.start();

                    // With pbolAttendre true, the calling thread sleeps for the sound's length
                    // while still holding m_objMediaPlayer_Lock. For example, a 3000 ms sound blocks it for
                    // 3 s. An interrupt ends the wait early without any notice.
                    if (pbolAttendre)
                    {
                        try 
                        {
                            Thread.sleep(m_objMediaPlayer.getDuration());
                        } 
                        catch (InterruptedException e) 
                        {

                        }
                    }
            	}
            	catch(RuntimeException ex)
                {
            		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
                }
            }
            
            return null;

        }
        catch(RuntimeException ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
        return null;
    }
    
    /**
     * Jouer un son en boucle.
     * @param context
     * @param pintSon Son à jouer
     * @return Le lecteur créé, ou null en cas d'erreur à la création
     */
    public static MediaPlayer Initialise_Son_Avec_Loop(final Context context, final Integer pintSon) 
    {
    	// The caller owns the returned player and must stop and release it. It is not kept in
    	// m_objMediaPlayer, so Stop_Son() without an argument does not stop it. If creation fails, null is
    	// returned.
    	MediaPlayer objMP = null;
    	
    	try 
    	{
    		objMP = MediaPlayer.create(context, pintSon);
    		objMP.setLooping(true);
    		objMP.start();	
    	}
    	catch(RuntimeException ex)
        {
    		Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    	
    	// If start throws after creation, the created player is still returned, with looping set
    	// but not playing, and the caller still has to release it.
    	return objMP;
    }
    
    /**
     * Arrêter le son en cours
     */
    public static void Stop_Son() 
    {
    	try 
    	{
    		// Only stops playback and does not release the player. It stays in m_objMediaPlayer and is
    		// released by the next Initialise_Son.
    		if(m_objMediaPlayer != null && m_objMediaPlayer.isPlaying())
    		{
    			m_objMediaPlayer.stop();
    		}
    	}
    	catch (Exception e) 
    	{

    	}
    }   
    
    /**
     * Meant for players the caller owns, such as those from Initialise_Son_Avec_Loop; it only
     * stops and never releases. A null or idle player is ignored, and a non-MediaPlayer argument
     * fails the cast silently.
     */
    public static void Stop_Son(final Object pobjPlayer) 
    {
    	try 
    	{
    		MediaPlayer objTempP = (MediaPlayer)pobjPlayer; 
    		if(objTempP != null && objTempP.isPlaying())
    		{
    			objTempP.stop();
    		}
    	}
    	catch (Exception e) 
    	{

    	}
    }   
    
    /**
     * Shows a non-cancelable announcement with one OK button and blocks the calling thread,
     * polling every 250 ms, until OK is pressed or the optional countdown of
     * lngFermeture_Automatique seconds runs out. The whole wait holds
     * m_lock_Arriver_Message_Prive, which queues other announcements and private messages behind
     * this one. Called on the UI thread, it would block the very click that ends it.
     */
    public static void Afficher_Annonce_Generale(final String strTitle, final String strMessage, final long lngFermeture_Automatique)
    {
    	try
        {    		
    		final clsRef_Object objReponse = new clsRef_Object();

    		// The lock is taken on the calling thread before anything is posted, and kept through
    		// the wait at the end.
    		synchronized(m_lock_Arriver_Message_Prive)
            {
	        	try
	        	{
	        		// The builder is prepared on the calling thread; only show() and the layout
	        		// changes run on the UI thread.
	        		AlertDialog.Builder objDialog_Temp = new AlertDialog.Builder(objGlobal.objMain);
	        		final AlertDialog.Builder objDialog = objDialog_Temp;	

	        		objDialog_Temp.setTitle(strTitle);
	        		objDialog_Temp.setMessage(strMessage);

	        		// Non-cancelable, so the back key and outside touches are ignored; the answer
	        		// comes only from OK or the countdown.
	        		objDialog_Temp.setCancelable(false);
	        		objDialog_Temp.setNeutralButton("OK", new DialogInterface.OnClickListener()
	        		{
	        			@Override
	        			public void onClick(DialogInterface dialog, int which)
	        			{
	        				// Clicking an AlertDialog button also dismisses it, so the handler
	        				// only records the answer and stops the announcement sound.
	        				objReponse.setReponse(true);

	        				//Son TA
	        				clsUtils.Stop_Son();
	        			}
	        		});

	        		// Sound, display, resizing and the countdown worker all start together on the
	        		// UI thread, and the announcement sound begins before the dialog appears.
	        		objGlobal.objMain.runOnUiThread(new Runnable() 
	        		{
	        			@Override
	        			public void run() 
	        			{		                   
	        				//Son TA
	        				clsUtils.Initialise_Son(objGlobal.objMain,R.raw.reception_annonce_generale, false);

	        				//Affichage de l'annonce
	        				final AlertDialog alertDialog = objDialog.show();	

	        				// message
	        				TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
	        				if(messageText != null)
	        				{
	        					// getTextSize returns pixels, so the new size is also set in
	        					// pixels: 20 px becomes 30 px.
	        					messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageText.getTextSize() * 1.5f);
	        					messageText.setGravity(Gravity.CENTER);
	        				}


	        				TextView editTitre = (TextView)alertDialog.findViewById(android.R.id.title);
	        				if(editTitre != null)
	        				{
	        					editTitre.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTitre.getTextSize() * 1.5f);
	        				}

	        				// The dialog takes six eighths of the screen width in integer
	        				// arithmetic, so 1280 px gives 960 px; the height follows the content.
	        				Display display = ((WindowManager)objGlobal.objMain.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	        				int width = display.getWidth();

	        				alertDialog.getWindow().setLayout((width * 6 / 8), WindowManager.LayoutParams.WRAP_CONTENT);

	        				// With a positive delay, a worker counts down. For 5 it shows OK (5)
	        				// through OK (1), one second apart, then records the answer, stops the
	        				// sound and dismisses, about 5 s after showing.
	        				if(lngFermeture_Automatique > 0)
	        				{
	        					//Appliquer un Thread qui va compter les secondes à l'affichage
	        					Thread objThread = new Thread(new Thread()
	        					{
	        						@Override
	        						public void run()
	        						{
	        							try
	        							{
	        								long lngTemp = lngFermeture_Automatique;
	        								while(lngTemp > 0)
	        								{
	        									final long secondes = lngTemp;

	        									objGlobal.objMain.runOnUiThread(new Runnable()
	        									{
	        										@Override
	        										public void run() 
	        										{
	        											// appliquer la valeur sur le bouton.
	        											try
	        											{
	        												// The button label is updated on the UI thread, and
	        												// each second is captured in its own final copy
	        												// because lngTemp keeps changing.
	        												alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText("OK (" + secondes + ")");
	        											}
	        											catch(Exception ex)
	        											{
	        												clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	        											}
	        										}
	        									});

	        									clsUtils.Sleep(1000);//Attendre 1 seconde

	        									// Décremente la valeur à chaque itérations
	        									lngTemp -= 1;
	        								}

	        								// Reaching this point ends the caller's wait, just as
	        								// OK would.
	        								objReponse.setReponse(true);

	        								//Son TA
	        								clsUtils.Stop_Son();

	        								// Fermer l'affichage si le thread se termine.
	        								alertDialog.dismiss();
	        							}
	        							catch(Exception ex)
	        							{
	        								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	        							}
	        						}
	        					});
	        					//Thread affecter
	        					objThread.setName("Timer_Fermeture_Autoamtique_Annonce_General");
	        					// Only the outer Thread is named and started; the anonymous Thread
	        					// inside it only serves as its Runnable.
	        					objThread.start();
	        				}
	        			}
	        		});

	        		// The caller's thread stays here, still inside the lock, until OK or the
	        		// countdown sets the answer.
	        		while(objReponse.getReponse() == null)
	        		{
	        			clsUtils.Sleep(250);
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
	        	}
            } 
        }
        catch(Exception e)
        {
        	Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }  
    }

	/**
	 * Arguments pass by position. strTitre arrives as pstrDate_Recu, strMessage as pstrTitre,
	 * strSourceNom as pstrMessage, bolRecu_Par_Automate as bolAffiche_Bouton_Refuse and
	 * intPriorite as pintDelai_Reponse_Automatique; sound stays on and pintMessage_ID is 0.
	 */
	public static void Afficher_Message(Long lngId, String strTitre, String strMessage, String strSourceNom, clsEnum.eType_Message_Recu eTypeMessage, Boolean bolRecu_Par_Automate, int intPriorite,
			Long lngFermeture_Auto)
	{
		Afficher_Message(lngId, strTitre, strMessage, strSourceNom, eTypeMessage, bolRecu_Par_Automate, intPriorite, lngFermeture_Auto, false, 0);
	}
	
	/**
	 * Shows one incoming message and blocks the caller, polling every 250 ms inside
	 * m_lock_Arriver_Message_Prive, until the message is answered, refused, timed out or
	 * auto-accepted. Message_Special goes to the two-button style box; every other type uses the
	 * message_prive layout with receipt, OK, Cancel and Reply buttons. A positive plngItem_ID
	 * reports the read state to the server; zero or a negative id only closes the box.
	 */
	public static void Afficher_Message(final Long plngItem_ID, final String pstrDate_Recu, final String pstrTitre, final String pstrMessage, final clsEnum.eType_Message_Recu objType_Message, final Boolean bolAffiche_Bouton_Refuse, final int pintDelai_Reponse_Automatique, final Long plngFermeture_Automatique, final boolean pbolSkip_Son, final int pintMessage_ID) 
	{
		try
		{			
			synchronized (m_lock_Arriver_Message_Prive) 
			{
				// objObject is the answer holder that every button, timer and the special-message
				// callback write to.
				final clsRef_Object objObject = new clsRef_Object();
				objGlobal.objMain.runOnUiThread(new Runnable() {
			        public void run() {
			            // For the special type, the answer comes through objClose, which
			            // MessageBox_Style_2 calls from its buttons or from its auto-refuse
			            // countdown.
			            if(objType_Message == clsEnum.eType_Message_Recu.Message_Special)
			            {
			            	//Mode spécial
			            	String strTitre = pstrTitre;
							String strMessage = pstrMessage;
							clsEnum.eType_Couleur_MessageBox eCouleur = clsEnum.eType_Couleur_MessageBox.Rouge;
							 
    	            		ionClose objClose = new ionClose() 
    	            		{
    	            			@Override
    	            			public void onClose(Integer pintBouton) 
    	            			{								
    	            				Stop_Son();
    	            				// With a refuse button, button 1 reports the message read and
    	            				// answers true; any other code reports it not read and answers
    	            				// false. Without that button, every close counts as read.
    	            				// Either answer ends the caller's wait, since the caller only
    	            				// waits for a non-null value.
    	            				if(bolAffiche_Bouton_Refuse == true) 
    	            				{
    	            					if(pintBouton == 1)
    	            					{
    		            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true);
    		    	            			objObject.setReponse(true);
    	            					}
    	            					else
    	            					{
    		            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false);
    		    	            			objObject.setReponse(false);
    	            					}
    	            				}
    	            				else
    	            				{
    	            					objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true);
    	    	            			objObject.setReponse(true);
    	            				}	            				
    	            			}
    	            		};

    						// pintMessage_ID 4 swaps in a title and text from string resources,
    						// appends the original title after the text and turns the box
    						// turquoise. Other ids keep the given title and message in red.
    						if (pintMessage_ID == 4)
							{
								strTitre = GetString(R.string.Titre_Rajout_Passager_Transport_Collectif);
    							strMessage = GetString(R.string.Text_Rajout_Passager_Transport_Collectif) + " " + pstrTitre;
    							
    							eCouleur = clsEnum.eType_Couleur_MessageBox.Turquoise;
							}

    						// Returns at once; the caller's wait below keeps the lock until
    						// objClose records an answer.
    						MessageBox_Style_2(strTitre, strMessage, "", eCouleur, R.raw.alarme_1, bolAffiche_Bouton_Refuse, objClose, pintDelai_Reponse_Automatique);
    	        		}
			            else
			            {
	    					final clsDialog dialog = new clsDialog(objGlobal.objMain);	        	            	
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// The title bar is removed and the private-message layout loaded
							// before any view is looked up.
							dialog.setContentView(R.layout.message_prive);
								
				    		LinearLayout frameMessage 	= (LinearLayout)dialog.findViewById(R.id.framePrincipal);
			    			final Button btnRecu 		= (Button)dialog.findViewById(R.id.btnRecu);		    			
				    		Button btnOk 				= (Button)dialog.findViewById(R.id.btnOK);
				    		Button btnAnnuler 			= (Button)dialog.findViewById(R.id.btnCancel);
				    		Button btnRepondre 			= (Button)dialog.findViewById(R.id.btnRepondre);
				    		TextView txtTitre 			= (TextView)dialog.findViewById(R.id.txtTitre);
				    		TextView txtDate_Recu 		= (TextView)dialog.findViewById(R.id.txtDate_Recu);
				    		TextView txtMessage 		= (TextView)dialog.findViewById(R.id.txtMessage);
				    		LinearLayout frameOption 	= (LinearLayout)dialog.findViewById(R.id.frameMessage_Option);
				    		LinearLayout frameQuestion 	= (LinearLayout)dialog.findViewById(R.id.frameMessage_Question);
				    		TextView lblDelai 				= (TextView)dialog.findViewById(R.id.lblDelai);
							
				    		// The Reply button is shown only when replying is enabled in the
				    		// configuration, and some types hide it again below.
				    		if(objGlobal.objConfig.Active_Repondre_Message == true) { btnRepondre.setVisibility(Button.VISIBLE); } else { btnRepondre.setVisibility(Button.INVISIBLE); ; }
				    		
				    		switch (objType_Message) 
				    		{
				    			case Memo:
					    			txtTitre.setText("Mémo");
					    			
					    			//Si un délai mémo est configuré et que le mémo n'est pas ouvert depuis l'historique, le bouton reçu est bloqué pendant le délai
					    			btnRepondre.setVisibility(Button.INVISIBLE); 
					    			// A memo opened fresh with a configured delay keeps the
					    			// receipt button disabled for that many seconds. A memo
					    			// reopened from the history skips the delay and clears the
					    			// history flag for the next one.
					    			if(objGlobal.objConfig.Memo_Delai_Actuel_Seconde > 0 && objGlobal.bolMemo_Dans_Historique == false)
					    			{
					    				Msgbox_Memo_Delai(btnRecu, objGlobal.objConfig.Memo_Delai_Actuel_Seconde);
					    			}
					    			else
					    			{
					    				if(objGlobal.bolMemo_Dans_Historique == true)
					    				{
					    					objGlobal.bolMemo_Dans_Historique = false; //Remis a false 
					    				}
					    			}
					    			break; 
				    			case Message_Prive:
					    			txtTitre.setText("Message privé");
					    			break;
					    		// The question type swaps the option buttons for the question
					    		// panel, on a grey background.
					    		case Message_Question:
					    			frameMessage.setBackgroundResource(R.drawable.back_gris_800_600);
					    			txtTitre.setText("Message / Question");
					    			frameOption.setVisibility(View.GONE);
					    			frameQuestion.setVisibility(View.VISIBLE);
					    			break;
				    			case Message_Autre:	
					    			btnRecu.setText("Ok");
					    			btnRepondre.setVisibility(Button.INVISIBLE);
					    			break;
				    			// Types not listed are titled as a memo.
				    			default: txtTitre.setText("Mémo"); break;
				    		}			    		
				    		
				    		// The auto-close countdown rebuilds the button text from this tag each
				    		// second, appending " (n)" to the original label.
				    		btnRecu.setTag(btnRecu.getText()); //Besoin du texte d'origine pour traitement countdown
				    		
				    		// A non-empty title overrides the type's title; pstrTitre must not be
				    		// null.
				    		if(!pstrTitre.isEmpty()) { txtTitre.setText(pstrTitre); }
				    		
				    		txtDate_Recu.setText("Envoyé le " + pstrDate_Recu);
				    		txtMessage.setText(pstrMessage);
				    		
							//Jouer l'alarme du message
							if(pbolSkip_Son == false)
							{
					    		// Skipped when pbolSkip_Son is set. Otherwise one ringtone setting
					    		// picks snd_message_2 and every other setting snd_message_1.
					    		if(objGlobal.objConfig.Type_Sonnerie_Message == clsEnum.eType_Sonnerie_Message.Beauport)
					    			Initialise_Son(objGlobal.objMain, R.raw.snd_message_2, false);
					    		else
					    			Initialise_Son(objGlobal.objMain, R.raw.snd_message_1, false);
							}
				            
				    		btnRecu.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				// The receipt button and OK act the same way: report read for
				    				// a positive id, answer, and close.
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			} 
				    		});
							
				    		btnOk.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			}
				    		});
				    		
				    		// Cancel reports the message as not read but still answers true; the
				    		// caller only waits for a non-null answer and never reads its value.
				    		btnAnnuler.setOnClickListener(new View.OnClickListener() 
				    		{ public void onClick(View v) 
				    			{
				    				if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false); }
				    				objObject.setReponse(true);	    				 
				    				dialog.dismiss();
				    			}			    			
				    		});

				    		// Reply counts as read. It closes the box, opens the chat for this
				    		// item and adds the message there, preceded by the current date and
				    		// time on its own line.
				    		btnRepondre.setOnClickListener(new View.OnClickListener()
				    		{ public void onClick(View v)
				    		{
								if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, true); }
								objObject.setReponse(true);
								dialog.dismiss();
								//Ouvrir la page de chat pour le message et repondre
								objGlobal.objChat_Message.Ouvre(plngItem_ID);
								// The timestamp comes from the main activity's clock.
								java.util.Calendar calendar =objGlobal.objMain.Recupere_Datetime_Courant();
								String strDate = DateFormat.format(" yyyy-MM-dd kk:mm ", calendar).toString();
								objGlobal.objChat_Message.addNewMessage("["+strDate+"]"+"\r\n"+pstrMessage,false); 			    				 
							}			    			
							});
				    		
				    		//Délai de réponse automatique
				    		lblDelai.setText("");
				    		// Only one timer runs, and an auto-reply delay takes precedence over
				    		// auto-close.
				    		if(pintDelai_Reponse_Automatique > 0)
				    		{
				    			Thread thdRouge_TimeEcoule;
				    			
					        	thdRouge_TimeEcoule = new Thread(new Thread() 
					        	{      						 
					    			public void run() {
					                	try
					                	{	
					                		Long lngNB_Minutes_Difference_Final  = 0L;
					                		Date dteVerification_Horloge = new Date();
					                		
					                		while(objObject.getReponse() == null)
											{
												// Remaining seconds = delay minus the whole seconds
												// elapsed. With a 30 s delay the label counts from
												// 30 down to 0, and once 32 s have passed (remaining
												// below -1) the message is reported not read and the
												// box closes. The label is only posted when its text
												// changes, so at most once a second despite the 500
												// ms loop.
												lngNB_Minutes_Difference_Final = pintDelai_Reponse_Automatique - TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dteVerification_Horloge.getTime());
												if(lngNB_Minutes_Difference_Final >= 0)
												{
													if(lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") == false) 
													{
														if(objGlobal.objMain != null) 
														{
															final Long lngNB_Minutes_Difference_Final_temp = lngNB_Minutes_Difference_Final;
															objGlobal.objMain.runOnUiThread(new Runnable() {
																public void run() {
																	lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final_temp) + " Secondes"); 
																}
															});
														}
													}
												}
												
												if(lngNB_Minutes_Difference_Final < -1 && objObject.getReponse() == null)
												{
													//Délai d'attente dépassé, ferme tout
							    					if(plngItem_ID > 0) { objGlobal.g_objCommunication_Serveur.Envoi_Message_Lu(plngItem_ID, objType_Message, false); }
							    					objObject.setReponse(true);	    				 
							    					dialog.dismiss();
												}
												
												Sleep(500);
											}
					                	}
										catch (InterruptedException e) { 
										} 
										catch (Exception e) 
										{
											Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
										}
					                }
					            });
					        	thdRouge_TimeEcoule.setName("Message_Delai_Reponse_Automatique");
					        	thdRouge_TimeEcoule.start();		    					    			
				    		} 
				    		else if(plngFermeture_Automatique > 0)
				    		{
				    			// Counts plngFermeture_Automatique seconds on the receipt button,
				    			// for example (3), (2), (1). If nobody has answered by then, it
				    			// clicks that button on the UI thread, which reports the message
				    			// read.
				    			Thread thd_Timer = new Thread(new Thread() {
				    				public void run() {
							        	try
							        	{
							        		for(long i=plngFermeture_Automatique; i > 0; i--) 
							        		{
							        			final long finalI = i;							        			
							        			objGlobal.objMain.runOnUiThread(new Runnable() {
											        public void run() {
												    	try
												    	{
															btnRecu.setText(btnRecu.getTag() + " (" + finalI + ")");
												    	}
												    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
											        }
							        			});							        			
							        			Sleep(1000);
							        		}
							        		
				                    		if(objObject.getReponse() == null)
				                    		{
				                    			//Mettre auto pris en compte
				                    			objGlobal.objMain.runOnUiThread(new Runnable() {
											        public void run() {
												    	try
												    	{
				                    					btnRecu.performClick(); //Faire un click sur le btn recu
												    	}
												    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
											        }
							        			});
				                    		}
							        	}
							        	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
				    				}
							     });
				    			thd_Timer.setName("Timer_Fermeture_Automatique_Afficher_Message");
				    			thd_Timer.start();
				    		}
				    		
				    		dialog.show();
			            }
			        }
			    });
				
				// The calling thread stays here, holding the private-message lock, until one of
				// the handlers above stores an answer.
				while (objObject.getReponse() == null) { Sleep(250); }
			}
		}
		catch (InterruptedException e) { }
		catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
	}
	
    /**
     * Every Msgbox overload ends in the ten-argument form and returns at once with the dialog
     * reference; this one passes no looping sound, no large layout and no timeout.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final String pstrType_Repartition, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, pstrType_Repartition, objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolLoop_Sonnerie, final Boolean pbolReduit_Affichage, final int pintDelai_Reprise_Appel_Automatique, final String pstrType_Repartition, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, pbolLoop_Sonnerie, pbolReduit_Affichage, pintDelai_Reprise_Appel_Automatique, pstrType_Repartition, objHandle, false);
    }
    
    /**
     * The only short form that can make the box cancelable, and only when objHandle is non-null.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final ionClose objHandle, final Boolean pbolCancelable) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", objHandle, pbolCancelable);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolReduit_Affichage, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, pbolReduit_Affichage, 0, "", objHandle, false);
    }
    
	/**
	 * pintDelai_Reprise_Appel_Automatique, in seconds, starts the countdown. With no callback, the
	 * box simply closes when it runs out.
	 */
	public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final int pintDelai_Reprise_Appel_Automatique) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, pintDelai_Reprise_Appel_Automatique, "", null, false);
    }
	
    /**
     * Passing Boolean false as pobjSon means no sound, as does null.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, pobjSon, false, false, 0, "", null, false);
    }
    
    /**
     * The sound defaults to alarme_1.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, R.raw.alarme_1, false, false, 0, "", null, false);
    }
    
    /**
     * Two-button box with Cancel, the alarme_1 sound and no callback.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur) 
    {
    	return Msgbox(pstrMessage, peCouleur, true, R.raw.alarme_1, false, false, 0, "", null, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, pbolCancel, R.raw.alarme_1, false, false, 0, "", objHandle, false);
    }
    
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final ionClose objHandle) 
    {
    	return Msgbox(pstrMessage, peCouleur, true, R.raw.alarme_1, false, false, 0, "", objHandle, false);
    }
    
    /**
     * Returns at once with a holder whose objDialog is filled later on the UI thread, so a caller
     * off the UI thread may still see it null right after the call. Called on the UI thread,
     * runOnUiThread runs the builder inline and the dialog exists on return. Nothing is shown when
     * objGlobal.objMain is null.
     */
    public static clsDialog.clsDialogRef Msgbox(final String pstrMessage, final clsEnum.eType_Couleur_MessageBox peCouleur, final boolean pbolCancel, final Object pobjSon, final Boolean pbolLoop_Sonnerie, final Boolean pbolReduit_Affichage, final int pintDelai_Reprise_Appel_Automatique, final String pstrType_Repartition, final ionClose objHandle, final Boolean pbolCancelable) 
    {
    	final clsDialog.clsDialogRef objRes = new clsDialog.clsDialogRef();

    	try
    	{
    		if(objGlobal.objMain != null) 
    		{
    			objGlobal.objMain.runOnUiThread(new Runnable() {
        	        public void run() {
        	        	try
        	        	{
        	        		// The dialog is created here so the holder has it before the builder
        	        		// runs; the builder only creates one itself if this is still null.
        	        		objRes.objDialog = new clsDialog(objGlobal.objMain);
        	        		Msgbox_uiThread(objRes, pstrMessage, peCouleur, pbolCancel, pobjSon, pbolLoop_Sonnerie, pbolReduit_Affichage, pintDelai_Reprise_Appel_Automatique, pstrType_Repartition, objHandle, pbolCancelable);
        	        	}
    	            	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
        	        }
        		});
    		}
    	}
    	catch (Exception e) { Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace())); }
    	return objRes;
    }
    
    /**
     * Disables the button and shows a per-second countdown in its text, then restores the original
     * label and re-enables it. With 3 s the button reads 3, 2, 1 and 0 at 0, 1, 2 and 3 s, and the
     * label returns right after 0.
     */
    private static void Msgbox_Memo_Delai(final Button pBtn_timed, final int pintDelai_Seconde)
    {
        pBtn_timed.setEnabled(false);

        // A new executor for each call. It runs this single repeating task and is shut down from
        // inside the task when the count reaches 0.
        final ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        
        // The label is captured before the countdown replaces it, and the restore uses this copy.
        final String message = pBtn_timed.getText().toString();
        final int[] remaining = {pintDelai_Seconde};

        // The first tick runs immediately, then one every second.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                // The count is read and decremented on the executor thread only; the UI thread
                // just displays the captured value.
                final int valeur = remaining[0];
                remaining[0] -= 1;

                pBtn_timed.post(new Runnable() {
                    @Override
                    public void run() {
                        pBtn_timed.setText(Integer.toString(valeur));
                    }
                });

                // The restore is posted after the "0" update, and posts run in order, so 0 shows
                // first and the label then replaces it.
                if (valeur == 0) {

                    pBtn_timed.post(new Runnable() {
                        @Override
                        public void run() {
                            pBtn_timed.setText(message);
                            pBtn_timed.setEnabled(true);
                        }
                    });

                    scheduleTaskExecutor.shutdownNow();
                }
            }

        }, 0, 1, TimeUnit.SECONDS); 
    }

    /**
     * Options is a single instance shared by every box, because interface fields are static, so
     * setting disableCloseAutomatique affects every box open at that moment.
     */
    public interface ionClose
    {
        public static clsOptions Options = new clsOptions();

        static class clsOptions
        {
            /**
             * When true, Msgbox's OK always calls onClose(1), even after another answer, and its
             * timeout leaves the box open after onClose(-2).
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

            // Held on the UI thread while this box is built and shown. show() returns immediately,
            // so the lock never covers the user's answer.
            synchronized(m_lock_Arriver_Message)
            {
                Button btnCancel = null;
                TextView lblType = null;
                clsThread_Timer_Msgbox objThreadTimer = new clsThread_Timer_Msgbox();
                // First-answer guard: Cancel, outside-cancel and the timeout call onClose only
                // while it is unset, so each box normally reports once.
                final clsRef_Object objRepondu = new clsRef_Object();

                // Normally already created by Msgbox; this covers a caller that passes an empty
                // holder.
                if( pobjDialogRef.objDialog == null )
                {
                    pobjDialogRef.objDialog = new clsDialog(objGlobal.objMain);
                }

                pobjDialogRef.objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // bolCancel false uses the one-button messagebox_simple layout, and true uses
                // messagebox with Cancel and the type label. Within each branch, the device flags
                // are checked first, then the general reduce flag, then the measured large forms,
                // and finally the direct layout.
                if( !bolCancel )
                {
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

                        // The size comes from measuring the two-button messagebox layout with no
                        // constraints and adding a margin, so 500 x 300 becomes 560 x 380 here.
                        // Both branches measure that same layout.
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

                        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                        // This branch adds 60 and 90, so 500 x 300 gives 560 x 390.
                        int width = view.getMeasuredWidth() + 60;
                        int height = view.getMeasuredHeight() + 90;
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox, width, height);
                    }
                    else if( bolLarge == true )
                    {
                        LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.messagebox, null);

                        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                        // This branch adds 90 and 110, so 500 x 300 gives 590 x 410.
                        int width = view.getMeasuredWidth() + 90;
                        int height = view.getMeasuredHeight() + 110;
                        pobjDialogRef.objDialog.setContentView(R.layout.messagebox, width, height);
                    }
                    else
                    {
                        pobjDialogRef.objDialog.setContentView_Direct(R.layout.messagebox);
                    }

                    // Only the two-button layout has these views. For the simple layout both stay
                    // null and are skipped below.
                    btnCancel = (Button)pobjDialogRef.objDialog.findViewById(R.id.btnCancel);
                    lblType = (TextView)pobjDialogRef.objDialog.findViewById(R.id.lblType_Repartition);
                }

                // lblDelai may be missing from a layout; the countdown is set up only when it
                // exists.
                final TextView lblDelai = (TextView)pobjDialogRef.objDialog.findViewById(R.id.lblDelai);
                Button btnOK = (Button)pobjDialogRef.objDialog.findViewById(R.id.btnOK);
                TableLayout tableau_msgbox = (TableLayout)pobjDialogRef.objDialog.findViewById(R.id.tableau_msgbox);

                TextView txtMessage = (TextView)pobjDialogRef.objDialog.findViewById(R.id.txtMessage);

                // Aucun falls through to yellow. There is no default, so a colour not listed keeps
                // the layout's background.
                switch( objCouleur_MessageBox)
                {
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
                    // Both the French and the English royalty-fee texts need their two markers,
                    // and && binds tighter than ||, so either pair switches to left alignment with
                    // 60 px of left padding.
                    txtMessage.setGravity(Gravity.LEFT);
                    txtMessage.setPadding(60, 0, 0, 0);
                }

                if( lblType != null )
                {
                    lblType.setText(pstrMessage_type_position);
                }

                if( btnCancel != null )
                {
                    // Cancel interrupts the countdown thread, whose InterruptedException handler
                    // stops the sound. It then answers 0 once, closes the box and stops the sound.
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
                                        // The test is true for any thread that is alive or not yet
                                        // interrupted, so a running timer is always interrupted.
                                        // The reference is then cleared, so a second click does
                                        // nothing more.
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

                // OK stops the timer and the sound first, then answers 1 and closes.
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

                            // With Options.disableCloseAutomatique set, OK calls onClose(1) even
                            // if a timeout has already reported -2, because the guard is bypassed;
                            // a box left open after a timeout can still be confirmed.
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

                // Back and outside touches cancel only when a callback exists and the caller asked
                // for it; the cancel path answers 0, like the Cancel button.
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
                    // Countdown in seconds shown in lblDelai and checked every 500 ms. With 10,
                    // the label goes from "10 Secondes" down to "0 Secondes", and when 12 s have
                    // passed (remaining below -1) the box answers -2 and closes. The loop ends on
                    // that timeout or as soon as any answer is recorded, and it stops the sound on
                    // the way out.
                    if( pintDelai_Reprise_Appel_Automatique > 0 )
                    {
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
                                        // Whole seconds left; the label and the timeout both use
                                        // this value.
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

                                        if( lngNB_Minutes_Difference_Final < -1 )
                                        {
                                            bolContinuer = false;

                                            if( objReponse_Confirmation != null )
                                            {

                                                synchronized(objReponse_Confirmation)
                                                {
                                                    boolean bolReponse = objRepondu.getReponse_Boolean();

                                                    if( !bolReponse )
                                                    {
                                                        objRepondu.setReponse(true);

                                                        objReponse_Confirmation.onClose(-2);
                                                    }
                                                }

                                                // With Options.disableCloseAutomatique set, the box
                                                // stays open after -2, so the user can still press
                                                // OK.
                                                if( !ionClose.Options.disableCloseAutomatique )
                                                {
                                                    pobjDialogRef.objDialog.dismiss();
                                                }
                                            }
                                            else
                                            {
                                                // Without a callback, the box just closes.
                                                pobjDialogRef.objDialog.dismiss();
                                            }
                                        }


                                        // When looping is requested, the sound is requested again
                                        // on each 500 ms pass. The PlaySiEnCours flag in that call
                                        // drops the request while the previous play is still
                                        // running, so the alarm repeats back to back.
                                        if( pbolLoop_Sonnerie == true && pobjSon != null &&
                                                ( !(pobjSon instanceof Boolean) ||  ((boolean) pobjSon == true) ))
                                        {
                                            clsUtils.Initialise_Son(objGlobal.objMain, (Integer) pobjSon, false, true, -1.0f);
                                        }

                                        clsUtils.Sleep(500);

                                        // An answer from any button ends the loop within 500 ms.
                                        if( objRepondu.getReponse() != null )
                                        {
                                            bolContinuer = false;
                                        }

                                    }

                                    clsUtils.Stop_Son();

                                }
                                catch( InterruptedException exc_i )
                                {
                                    // Interrupted by OK or Cancel: the sound is stopped and the
                                    // thread ends without taking the timeout path.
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

                        // The started thread wraps objThread as its Runnable. It is stored in
                        // objThreadTimer so the click handlers, which cannot assign a captured
                        // local, can interrupt and clear it.
                        objThreadTimer.objThread = new Thread(objThread);
                        objThreadTimer.objThread.setName("Message_Delai_Reprise_Appel_Automatique");
                        objThreadTimer.objThread.start();

                        // The label starts empty and is filled on the worker's first pass.
                        lblDelai.setText("");
                        lblDelai.setVisibility(TextView.VISIBLE);
                    }
                    else
                    {
                        lblDelai.setVisibility(TextView.INVISIBLE);
                    }
                }

                // The timer thread is already running when the box appears; its first label update
                // is posted to the UI thread behind this show.
                pobjDialogRef.objDialog.show();

                // Measures the decor view once, right after show(); the worker below repeats that
                // measure.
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
                            // and changes nothing on screen; the measure runs on the UI thread, as a
                            // layout pass there may measure the same views at the same time.
                            int attente = 5;
                            while( attente >= 0 )
                            {
                                try
                                {
                                    try
                                    {
                                        final ViewGroup DecorView = (ViewGroup) pobjDialogRef.objDialog.getWindow().getDecorView();

                                        DecorView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                DecorView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                                            }
                                        });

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


                // Played after show() through the shared player. Only an Integer resource plays;
                // null and Boolean false stay silent.
                if( pobjSon != null &&
                        ( !(pobjSon instanceof Boolean) ||  ((boolean) pobjSon == true) ))
                {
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
     * Posts the box from a new thread that holds m_lock_Arriver_Message only while Msgbox queues
     * the work, so the call returns at once. The dialog reference from Msgbox is dropped, so the
     * answer reaches the caller only through objReponse_Confirmation.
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
     * Keeps at most one of these boxes, in objGlobal.dialogMessageBox_Assignation_Automatique: a
     * new call dismisses the previous one before showing its own. Only OK is offered; Cancel is
     * made invisible, so it still takes up its space in the layout.
     */
    public static void MessageBox_Assignation_Automatique(final String pstrMessage)
    {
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
                              btnCancel.setVisibility(TextView.INVISIBLE);

                              TextView txtMessage = (TextView)objGlobal.dialogMessageBox_Assignation_Automatique.findViewById(R.id.txtMessage);

                              txtMessage.setText(pstrMessage);

                              btnOK.setOnClickListener(new View.OnClickListener()
                              {
                                      @Override
                                      public void onClick(final View v)
                                      {
                                          // OK dismisses but leaves the reference set. The next
                                          // call dismisses it again, which has no effect on a
                                          // dialog that is already closed.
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
     * Full-screen box with a title, a message and an optional remark. It returns at once and
     * reports through objHandle: 1 for OK, and 0 for Cancel, an outside cancel or a timeout. The
     * timeout countdown only runs when objHandle is set, and the sound starts on the calling
     * thread right after the build is posted, so it may begin before the box appears.
     */
    public static void MessageBox_Plein_Ecran(final String pstrTitre, final String pstrMessage, final String pstrRemarque, final clsEnum.eType_Couleur_MessageBox peCouleur, final Object pobjSon, final Boolean pbolAffiche_Bouton_Refuse,final Boolean pbolCancelable, final int pintDelai_Fermeture_Automatique,final ionClose objHandle)
    {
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


                                                    // Brun and Aucun have no case and keep the layout's
                                                    // background.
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
                                                                objDialog.dismiss();

                                                                // The sound is stopped only when this box was given
                                                                // one, so a box without sound leaves another sound
                                                                // playing.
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

                                                    // Back and outside touches close the box only with
                                                    // pbolCancelable, and they answer 0.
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

                                                    // The remark panel is shown only when the refuse
                                                    // button is hidden and the remark is non-empty;
                                                    // pstrRemarque must not be null.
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

                                                    // Countdown as in Msgbox. With 20 s the label counts
                                                    // from 20 to "0 Secondes", and once 22 s have passed
                                                    // onClose(0) is called and the box is dismissed. The
                                                    // loop checks isShowing every 500 ms, so closing the
                                                    // box by hand ends the worker.
                                                    if( pintDelai_Fermeture_Automatique > 0 )
                                                    {
                                                        // S'il y a un hObjet, c'est qu'il y a une action
                                                        if( objHandle != null )
                                                        {

                                                            final Thread objThread = new Thread(new Thread()
                                                            {

                                                                @Override
                                                                public void run()
                                                                {



                                                                    try
                                                                    {
                                                                        Long lngNB_Minutes_Difference_Final = 0l;
                                                                        Date dtCommencementDelai = new Date();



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

                                                                            if( lngNB_Minutes_Difference_Final < -1 )
                                                                            {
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

            // Only Integer resources work here; a Boolean fails the cast and is logged.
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
     * Mutable holder, so the anonymous click handlers, which can only capture final locals, can
     * read and clear the timer thread that is started later.
     */
    private static class clsThread_Timer_Msgbox
    {
        Thread objThread = null;
    }


    /**
     * objHandle must not be null, because both buttons call onClose without a check. This public
     * form has no auto-refuse delay.
     */
    public static void MessageBox_Style_2(final String strTitre, final String pstrMessage, final String pstrRemarque,final clsEnum.eType_Couleur_MessageBox peCouleur,final Object pobjSon,final Boolean bolAffiche_Bouton_Refuse, final ionClose objHandle) {
        MessageBox_Style_2(strTitre, pstrMessage, pstrRemarque, peCouleur, pobjSon, bolAffiche_Bouton_Refuse, objHandle,0);
    }

    /**
     * Two-button style box that returns at once and reports 1 for OK and 0 for refuse. With
     * pintDelai_Reponse_Automatique above 0, a countdown refuses the box by itself;
     * Afficher_Message uses this for special messages.
     */
    private static void MessageBox_Style_2(final String strTitre, final String pstrMessage, final String pstrRemarque,final clsEnum.eType_Couleur_MessageBox peCouleur,final Object pobjSon,final Boolean bolAffiche_Bouton_Refuse, final ionClose objHandle,final int pintDelai_Reponse_Automatique) {

        try {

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
                    // Tapping the remark opens it through clsOutils_Dialog.Ouvre_Dialog, sized to
                    // the message box.
                    txtRemarque.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               LinearLayout objLLmsgbox=(LinearLayout)objDialog.findViewById(R.id.llmsgbox);
                                                               clsOutils_Dialog.Ouvre_Dialog(objLLmsgbox,pstrRemarque,25,objLLmsgbox.getWidth(),objLLmsgbox.getHeight());
                                                           }
                                                       }
                    );


                    // Only four colours change the background, and Bleu and Orange share the same
                    // drawable; others keep the layout's background.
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

                            objDialog.dismiss();
                            if (pobjSon!= null){
                                Stop_Son();
                            }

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



                    if (!bolAffiche_Bouton_Refuse){
                        btnCancel_id.setVisibility(View.GONE);
                        if (!pstrRemarque.isEmpty()){
                            llRemarque.setVisibility(View.VISIBLE);

                        }
                    }

                    objDialog.show();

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
                                    // The worker stops as soon as the box is no longer showing,
                                    // whether a button or the timer closed it.
                                    while (objDialog.isShowing()) {


                                        // With 15 s the label shows 15 down to "0 Secondes". Once
                                        // 17 s have passed, this worker clicks the Cancel button,
                                        // which dismisses, stops the sound and calls onClose(0),
                                        // and the worker ends.
                                        final Long lngNB_Minutes_Difference_Final = pintDelai_Reponse_Automatique - TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - objDernier_Date_Reponse.getTime());



                                        if (lngNB_Minutes_Difference_Final >= 0 && !lblDelai.getText().equals(lngNB_Minutes_Difference_Final + " Secondes") && objGlobal.objMain != null) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                public void run() {

                                                    lblDelai.setText(String.valueOf(lngNB_Minutes_Difference_Final) + " Secondes");
                                                }
                                            });
                                        }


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

            // Started on the calling thread right after the build is posted; only Integer
            // resources are accepted.
            if (pobjSon!= null){
                Initialise_Son(objGlobal.objMain, (Integer) pobjSon );
            }


        }catch(Exception ex) {

            Log_Erreur(ex.toString(),print_StackTrace(ex.getStackTrace()));

        }
    }



    /**
     * Payment-result box: the status picks the visible panel, and every button reports onClose(1),
     * so only objRes, true for the check-mark button, tells them apart. Closing through the title,
     * a tap on the box body or the back key first asks for confirmation with a red Msgbox.
     */
    public static void MessageBox_Confirmation_Transaction_Argent(final String pstrTitre, final String pstrMessage,final Double pdblMontant_Pourboire,final Double pdblMontant_Final,final String pstrTransaction_ID,final int pintStatus,final Object pobjSon, final clsUtils.ionClose objHandle){

        try {

            if (objGlobal.objMain!=null) {

                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Taken on the UI thread while the box is built; show() returns at
                            // once, so the lock does not outlast the build.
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
                            // Meter amount = final amount minus tip, formatted with
                            // objGlobal.objFormatter, so a final 25.00 with a 5.00 tip shows
                            // 20.00. Each field is filled in its own try, so one missing view or
                            // null amount does not stop the others.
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


                            // Status 0 or 1 shows llApprouve, 3 shows llAnnule, 4 shows
                            // llPaiement_Chauffeur with its label changed to "Non payé:" in that
                            // panel's text colour, and any other value shows llRefuse.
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

                            dialogConfirmation_Transaction_Argent.setCancelable(true);
                            dialogConfirmation_Transaction_Argent.setCanceledOnTouchOutside(true);
                            dialogConfirmation_Transaction_Argent.show();

                            if (pobjSon != null) {
                                if (pobjSon instanceof  Boolean) {
                                    if ((Boolean) pobjSon == (boolean) true) {
                                        Initialise_Son(objGlobal.objMain, R.raw.alarme_1 );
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



    public static double roundDecimal(double value, int decimalPlace)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }


    public static float roundDecimal(float value, int decimalPlace)
    {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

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

        if (Integer.parseInt(entero) % 2 == 0) {
            return false;
        } else {
            return true;
        }


    }

    public static Boolean CompareLocation(Location pPrecedente_Location, Location pNouvelle_Location) {

        try {
            double dblMarge_Erreur = 0.00005;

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



    /**
     * Fetches server details for the external ID and stores them in prefs. Returns true only when
     * a non-empty Serveur_Nom came back and was committed. Any other outcome returns false.
     * strComm_Key (SEVActivity) goes along with the request; ParaTransit passes null and sends none.
     */
    public static boolean Verifie_ExternalID_Compagnie(String strExterneID, String strComm_Key, SharedPreferences prefs)
    {

        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            String strRetour = "";
            String strCle = (strComm_Key == null) ? "" : "&Comm_Key=" + URLEncoder.encode(strComm_Key, "utf-8");
            try
            {
                strRetour = clsUtils.Get_Web(Adresse_Serveur_Recherche(prefs, "https://config-server.example/Recupere_SIV_Serveur_Info_From_Autocab.php?Code=" + URLEncoder.encode(strExterneID, "utf-8") + strCle + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8")));
                if (strRetour == null)
                    strRetour = clsUtils.Get_Web(Adresse_Serveur_Recherche(prefs, "https://203.0.113.10/Recupere_SIV_Serveur_Info_From_Autocab.php?Code=" + URLEncoder.encode(strExterneID, "utf-8") + strCle + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8")));
                if(strRetour == null)
                    strRetour = "";
            }
            catch(Exception ex)
            {

            }

            if(strRetour.isEmpty())
                return false;
            if(strRetour.equals("-"))
                return false;

            JSONObject jsonObj = new JSONObject(strRetour);

            if(!jsonObj.getString("Serveur_Nom").isEmpty())
            {
                editor.putString("Serveur_Nom", jsonObj.getString("Serveur_Nom"));
                editor.putString("Serveur_Host", jsonObj.getString("Serveur_Host"));
                editor.putString("Serveur_Port_1", jsonObj.getString("Serveur_Port_1"));
                editor.putString("Serveur_Port_2", jsonObj.getString("Serveur_Port_2"));
                editor.putString("Serveur_Port_3", jsonObj.getString("Serveur_Port_3"));
                editor.putString("Serveur_Port_4", jsonObj.getString("Serveur_Port_4"));
                editor.commit();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    public static class UtilPermissions
    {
        /**
         * Check that all given permissions have been granted by verifying that each entry in the
         * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
         *
         * @see Activity#onRequestPermissionsResult(int, String[], int[])
         */
        public static boolean hasPermissions(Context context, String... permissions)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
            {
                for (String permission : permissions)
                {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public static class clsReturn_Verifie_Code_Compagnie {
        public boolean bolRes = false;
        public String strNom_Serveur = "";
    }
    public static clsReturn_Verifie_Code_Compagnie Verifie_Code_Compagnie(String Code, SharedPreferences prefs) {
        clsReturn_Verifie_Code_Compagnie ret = new clsReturn_Verifie_Code_Compagnie();



        try {
            String strSql = "";

            // On met en cache le choix de la compagnie
            SharedPreferences.Editor Editor = prefs.edit();


            String HTTP_Siv_Code_Compagnie_VB = "";

            // Par WEB
            try {
                HTTP_Siv_Code_Compagnie_VB = "https://siv-config.vendor.example/Recupere_SIV_Serveur_Info.php?Code=" + URLEncoder.encode(Code, "utf-8") + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8");
                strSql = Get_Web(Adresse_Serveur_Recherche(prefs, HTTP_Siv_Code_Compagnie_VB));
                if (strSql == null) {
                    HTTP_Siv_Code_Compagnie_VB = "https://203.0.113.10/Recupere_SIV_Serveur_Info.php?Code=" + URLEncoder.encode(Code, "utf-8") + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8");
                    strSql = Get_Web(Adresse_Serveur_Recherche(prefs, HTTP_Siv_Code_Compagnie_VB));
                }
                if (strSql == null)
                    strSql = "";


            } catch (Exception ex) {
            }

            if (!strSql.isEmpty()) {
                if (!strSql.equals("-")) {
                    try {

                        JSONObject jsonObj = new JSONObject(strSql);
                        // Contrôle de la réponse
                        if (!jsonObj.getString("Serveur_Nom").isEmpty()) {
                            Editor.putString("Serveur_Nom", jsonObj.getString("Serveur_Nom"));
                            Editor.putString("Serveur_Host", jsonObj.getString("Serveur_Host"));
                            Editor.putString("Serveur_Port_1", jsonObj.getString("Serveur_Port_1"));
                            Editor.putString("Serveur_Port_2", jsonObj.getString("Serveur_Port_2"));
                            Editor.putString("Serveur_Port_3", jsonObj.getString("Serveur_Port_3"));
                            Editor.putString("Serveur_Port_4", jsonObj.getString("Serveur_Port_4"));
                            Editor.commit();

                            ret.strNom_Serveur = jsonObj.getString("Serveur_Nom");
                            ret.bolRes = true;

                            Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);


                        }
                    } catch (Exception ex) {
                        ret.bolRes = false;

                    }
                }

                if (ret.bolRes) {
                    return ret;
                }
            }


            if (Code.equals("1943084186")) {
                Editor.putString("Serveur_Nom", "siv-config-dv.client.example");
                Editor.putString("Serveur_Host", "siv-config-dv.client.example");
                Editor.putString("Serveur_Port_1", "9991");
                Editor.putString("Serveur_Port_2", "9992");
                Editor.putString("Serveur_Port_3", "0");
                Editor.putString("Serveur_Port_4", "0");
                Editor.commit();

                ret.strNom_Serveur = "siv-config-dv";
                ret.bolRes = true;

                Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);

                return ret;

            } else if (Code.equals("9547618209")) {
                Editor.putString("Serveur_Nom", "siv-config-qa.client.example");
                Editor.putString("Serveur_Host", "siv-config-qa.client.example");
                Editor.putString("Serveur_Port_1", "9991");
                Editor.putString("Serveur_Port_2", "9992");
                Editor.putString("Serveur_Port_3", "0");
                Editor.putString("Serveur_Port_4", "0");
                Editor.commit();

                ret.strNom_Serveur = "siv-config-qa";
                ret.bolRes = true;

                Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);

                return ret;

            } else if (Code.equals("3718604950")) {
                Editor.putString("Serveur_Nom", "siv-config-pp.client.example");
                Editor.putString("Serveur_Host", "siv-config-pp.client.example");
                Editor.putString("Serveur_Port_1", "9991");
                Editor.putString("Serveur_Port_2", "9992");
                Editor.putString("Serveur_Port_3", "0");
                Editor.putString("Serveur_Port_4", "0");
                Editor.commit();

                ret.strNom_Serveur = "Cie siv-config-pp Activée";
                ret.bolRes = true;


                Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);


                return ret;

            } else if (Code.equals("7604851025")) {
                Editor.putString("Serveur_Nom", "siv-config-pr.client.example");
                Editor.putString("Serveur_Host", "siv-config-pr.client.example");
                Editor.putString("Serveur_Port_1", "9991");
                Editor.putString("Serveur_Port_2", "9992");
                Editor.putString("Serveur_Port_3", "0");
                Editor.putString("Serveur_Port_4", "0");
                Editor.commit();

                ret.strNom_Serveur = "siv-config-pr Activé";
                ret.bolRes = true;

                Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);

                return ret;

            } else if (Code.equals("4950497582")) {
                Editor.putString("Serveur_Nom", "siv-config-fo.client.example");
                Editor.putString("Serveur_Host", "siv-config-fo.client.example");
                Editor.putString("Serveur_Port_1", "9991");
                Editor.putString("Serveur_Port_2", "9992");
                Editor.putString("Serveur_Port_3", "0");
                Editor.putString("Serveur_Port_4", "0");
                Editor.commit();

                ret.strNom_Serveur = "siv-config-fo Activé";
                ret.bolRes = true;

                Msgbox("Compagnie " + ret.strNom_Serveur + " activée", clsEnum.eType_Couleur_MessageBox.Vert, false, false);
                return ret;

            } else {
                ret.strNom_Serveur = "Désolé ce code n'existe pas";
                ret.bolRes = false;
                return ret;

            }

        } catch (Exception ex) {

        }


        return ret;
    }


    // Luhn checksum
    public static boolean IsValidCCNumber(String cc) {

        boolean sum_is_multiple_of_ten = false;

        try {

            String[] digits = new String[cc.length()];

            for (int i = 0; i < cc.length(); ++i) {
                digits[i] = "" + cc.charAt(i);
            }

            int sum = 0;

            for (int i = digits.length - 1; i >= 0; i -= 2) {

                int value = Integer.valueOf(digits[i]);

                if (i > 0) {

                    int valueNextDigit = Integer.valueOf(digits[i - 1]);
                    valueNextDigit *= 2;
                    if (valueNextDigit > 9)
                    {
                        String strvalueNextDigit = "" + valueNextDigit;
                        valueNextDigit = Integer.valueOf(strvalueNextDigit.substring(0, 1));
                        valueNextDigit += Integer.valueOf(strvalueNextDigit.substring(1));
                    }
                    value += valueNextDigit;
                }
                sum += value;
            }

            sum_is_multiple_of_ten = (sum % 10 == 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sum_is_multiple_of_ten;

    }

    public static String Genere_Chiffre_Tampon(int NombreDeChiffre, Boolean bolNumber)
    {
        String strRes = "";
        int intValeur = 0;
        int Max = 0;
        int Min = 0;


        for(int x =0; x < NombreDeChiffre; x++)
        {

            if (bolNumber)
                intValeur = 1;
            else
                intValeur = (int) (Math.random() * 3.0) + 1;
            switch (intValeur)
            {
                case 1:  // Chiffre
                    Min = 48;
                    Max = 57;
                    break;
                case 2: // Lettre Majuscule
                    Min = 65;
                    Max = 90;
                    break;
                case 3: // Lettre Minuscule
                    Min = 97;
                    Max = 122;
                    break;
            }
            strRes = strRes + ((char) ((int) (Math.random() * (Max - Min + 1)) + Min));

        }
        return strRes;

    }

    public static String FormatCurrency(Double Valeur)
    {
        try
        {
            DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance(new Locale("en_US"));
            decimalFormat.applyPattern("###,###,###,###,###.00");
            String strValeur = decimalFormat.format(Valeur);

            if (Valeur >= 0 && strValeur.length() == 3)
                strValeur = "0" + strValeur;
            else if (Valeur < 0 && strValeur.length() == 4)
                strValeur = "-0" + strValeur.replace("-","");

            strValeur = "$" + strValeur;

            return strValeur;

        }catch (Exception ex)
        {
            return "";
        }
    }
    public static String FormatDoubleString_Left(Double Valeur, int Taille, String strLeft)
    {
        try
        {
            DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance(new Locale("en_US"));
            decimalFormat.applyPattern("###,###,###,###,###.00");
            String strValeur = decimalFormat.format(Valeur);

            if (Valeur >= 0 && strValeur.length() == 3)
                strValeur = "0" + strValeur;
            else if (Valeur < 0 && strValeur.length() == 4)
                strValeur = "-0" + strValeur.replace("-","");

            return String.format("%" + Taille + "s", strValeur).replace(" ", strLeft);

        }catch (Exception ex)
        {
            return "";
        }
    }

    public static String UCase(String strVal)
    {
        try
        {
            return strVal.toUpperCase(new Locale("en_US"));

        }catch (Exception ex)
        {
            return "";
        }
    }
    public static String Left(String strVal, int Quantite)
    {
        return strVal.substring(0, Quantite);
    }
    public static String Right(String strVal, int Quantite)
    {
        try {
            return strVal.substring(strVal.length() - Quantite);
        }
        catch (Exception ex)
        {

        }
        return strVal;
    }

    public static void setText_UI(TextView objTextView, String Str) {
        if (objTextView.getParent() == null || objTextView.getParent().getParent() == null) {
            if (!objTextView.getText().equals(Str))
                objTextView.setText(Str);
            return;
        }

        if (!objTextView.getText().equals(Str)) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        objTextView.setText(Str);
                    } catch (Exception ex) {
                    }

                }
            });
        }

    }

    public static void setTextColor_UI(TextView objTextView, int Color) {
        if (objTextView.getParent() == null || objTextView.getParent().getParent() == null) {
            if (!objTextView.getTextColors().equals(Color))
                objTextView.setTextColor(Color);
            return;
        }

        if (!objTextView.getTextColors().equals(Color)) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        objTextView.setTextColor(Color);
                    } catch (Exception ex) {
                    }

                }
            });
        }

    }

    public static void setBackgroundColor_UI(View objTextView, int Color) {

        if (objTextView.getParent() == null || objTextView.getParent().getParent() == null) {
            if (objTextView.getTag() == null || !objTextView.getTag().equals(Color)) {
                objTextView.setTag(Color);
                objTextView.setBackgroundColor( Color);
            }
            return;
        }


        if ((objTextView.getTag() == null || !objTextView.getTag().equals(Color))) {

            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        objTextView.setTag(Color);
                        objTextView.setBackgroundColor(Color);
                    } catch (Exception ex) {
                    }

                }
            });
        }

    }

    public static void setVisibility_UI(View objTextView, int Visibility) {

        if (objTextView.getParent() == null || objTextView.getParent().getParent() == null) {
            if (objTextView.getVisibility() != Visibility)
                objTextView.setVisibility(Visibility);
            return;
        }

        if (objTextView.getVisibility() != Visibility) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        objTextView.setVisibility(Visibility);
                    } catch (Exception ex) {
                    }

                }
            });
        }

    }

    public static Object get_Settings_Global(Context context, String key)
    {
        try {
            ContentResolver cr = context.getContentResolver();
            Class<?> settings = Class.forName("android.provider.Settings$Global");
            Method getStringMethod = settings.getMethod("getString", ContentResolver.class, String.class);
            return getStringMethod.invoke(null, cr, key.toLowerCase());
        }
        catch (Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return null;

    }

    public static boolean isAirplaneModeOn(Context context) {
        if (context == null)
            return false;

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try
            {
                return Integer.parseInt((String)get_Settings_Global(context, Settings.Global.AIRPLANE_MODE_ON)) != 0;

            }catch (Exception ex)
            {
                Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

            }
            return false;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    public static void RunAsRoot(String[] cmds) throws IOException {
        Process p;
        p = Runtime.getRuntime().exec("su");

        DataOutputStream os = new DataOutputStream(p.getOutputStream());
        for (String tmpCmd : cmds) {
            os.writeBytes(tmpCmd + "\n");
        }
        os.writeBytes("exit\n");
        os.flush();
        os.close();

        final Process objProcess = p;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    objProcess.waitFor();
                } catch (InterruptedException e) {
                } finally {
                    objProcess.destroy();
                }
            }
        }).start();

    }

    public static float ScaleFloat(float Param)
    {
        try {
            float fVal = Param;
            if (objGlobal.objMain == null)
                return fVal;

            if (objGlobal.Scale_Pourcentage != 1)
                return fVal / objGlobal.Scale_Pourcentage;
            return fVal;
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return Param;
    }

    public static int ScaleWidth(int Param) {
        return ScaleWidth(Param, 0);
    }

    public static int ScaleWidth(int Param, int Param2) {
        try {
            int ret = Param;
            if (objGlobal.objMain == null)
                return ret;

            if (objGlobal.ScaleX != 1 || objGlobal.ScaleY != 1)
                return (int) (Param * objGlobal.ScaleX + Param2);
            return ret;
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return Param;
    }

    public static int ScaleWidth_Inverse(int Param)
    {
        try {
            int ret = Param;
            if (objGlobal.objMain == null)
                return ret;

            if (objGlobal.ScaleX != 1 || objGlobal.ScaleY != 1)
                return (int) (Param / objGlobal.ScaleX);
            return ret;
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return Param;
    }

    public static int ScaleHeight(int Param) {
        return ScaleHeight(Param, 0);
    }

    public static int ScaleHeight(int Param, int Param2) {
        try {
            int ret = Param;
            if (objGlobal.objMain == null)
                return ret;

            if (objGlobal.ScaleX != 1 || objGlobal.ScaleY != 1)
                return (int) (Param * objGlobal.ScaleY + Param2);
            return ret;
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return Param;
    }
    public static int ScaleHeight_Inverse(int Param)
    {
        try {
            int ret = Param;
            if (objGlobal.objMain == null)
                return ret;



                return (int) (Param * objGlobal.Scale_Pourcentage);
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));

        }
        return Param;
    }
    public static void ScaleView2(View Param, MapActivity objMapActivity, int Width_Param, int Height_Param)
    {
        try
        {
            if (objGlobal.ScaleX == 1 && objGlobal.ScaleY == 1)
                return;



            Float Scale_X = objGlobal.ScaleX;
            Float Scale_Y = objGlobal.ScaleY;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)Param.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(Width_Param, Height_Param);

            }
            else
            {
                params.width = Width_Param;
                params.height = Height_Param;
            }

            params.leftMargin = (int) (((Width_Param * Scale_X) - Width_Param) / 2);
            params.topMargin = (int) (((Height_Param * Scale_Y) - Height_Param) / 2);

            Param.setLayoutParams(params);
            Param.setScaleX(Scale_X);
            Param.setScaleY(Scale_Y);

        }
        catch (Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }
    public static void ScaleView(View Param, MapActivity objMapActivity, int Width_Param, int Height_Param) {
        ScaleView(Param, objMapActivity, Width_Param,Height_Param, false);
    }
    public static void ScaleView(View Param, MapActivity objMapActivity, int Width_Param, int Height_Param, Boolean bolNePasScale)
    {
        try
        {
            if (!bolNePasScale) {
                Width_Param = (int) (Width_Param * objGlobal.Scale_Pourcentage);
                Height_Param = (int) (Height_Param * objGlobal.Scale_Pourcentage);
            }

            if (objGlobal.ScaleX == 1 && objGlobal.ScaleY == 1)
                return;



                int lngHeight_StatusBar = Integer.parseInt(objMapActivity.getString(R.string.TitleBar_Height));


                float t = (Height_Param * objGlobal.ScaleY)  - lngHeight_StatusBar;
                float j = (Height_Param ) - lngHeight_StatusBar;

            Float Scale_X = objGlobal.ScaleX;
            Float Scale_Y = t / j;


            if (Param != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) Param.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(Width_Param, Height_Param);
                } else {
                    params.width = Width_Param;
                    params.height = Height_Param;
                }


                params.leftMargin = (int) (((Width_Param * Scale_X) - Width_Param) / 2);
                params.topMargin = (int) (((t - j) - (50 - lngHeight_StatusBar)) / 2 );

                params.topMargin = params.topMargin - objGlobal.Retire_topMargin;

                Param.setLayoutParams(params);

                Param.setScaleX(Scale_X);
                Param.setScaleY(Scale_Y);
            }

        }
        catch (Exception e)
        {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }
    }

    public static LinearLayout.LayoutParams Genere_LinearLayout_LayoutParams(int Width, int Height)
    {
        try
        {
            return new LinearLayout.LayoutParams((int)(Width * objGlobal.Scale_Pourcentage), (int)(Height * objGlobal.Scale_Pourcentage));

        }
        catch (Exception e)
        {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    public static boolean Got_Certificat_Jalnora()
    {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return false;
            }

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            if (keyStore != null) {
                keyStore.load(null);
                if (keyStore.isKeyEntry("jalnora_client")) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(),  print_StackTrace(e.getStackTrace()));
        }
        return false;
    }
    public static void Efface_Certificat_Jalnora()
    {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            keyStore.deleteEntry("jalnora_client");
            keyStore.deleteEntry("jalnora");
        }
        catch (Exception ex)
        {

        }
    }

    public static void Verification_Importation_Certificat(final String pstrPath_Fichier, final Dialog pobjDialog) {
        try
        {
            final File file = new File(pstrPath_Fichier);

            if (!file.exists())
                return;

            if (file.length() == 0)
            {
                try
                {
                    file.delete();
                }
                catch (Exception ex_2)
                {

                }
                return;
            }

            clsUtils.ionClose objClose = new clsUtils.ionClose() {
                @Override
                public void onClose(Integer pintReponse) {
                    if (pintReponse == 1) {
                        clsPromptDialog dialog_url = new clsPromptDialog(objGlobal.objMain, "Certificat détecté", "Veuillez saisir le mot de passe",  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, false) {
                            @Override
                            public boolean onOkClicked(String input) {
                                try {
                                    if (!input.isEmpty()) {
                                        getCertsFromP12(pstrPath_Fichier, input);

                                        file.delete();

                                        objGlobal.objConfig.Serveur_Desactive_SSL = false;
                                        objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;

                                        SharedPreferences afficheMenuPrefClass = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain);
                                        SharedPreferences.Editor editor = afficheMenuPrefClass.edit();
                                        editor.putBoolean("Serveur_Desactive_SSL", objGlobal.objConfig.Serveur_Desactive_SSL);
                                        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash);
                                        editor.commit();

                                        objGlobal.g_objCommunication_Serveur.Deconnect();

                                        if (pobjDialog != null)
                                        {
                                            pobjDialog.dismiss();
                                            modAuthentification.Ouvre_Fenetre_Configuration();
                                        }
                                    }
                                } catch (IOException ex) {
                                    try
                                    {
                                        if (ex.getMessage().contains("wrong password"))
                                        {
                                            clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Mot_Passe_Certificat_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false, false);
                                            return false;
                                        }
                                    }
                                    catch (Exception ex_2)
                                    {

                                    }

                                    try
                                    {
                                        file.delete();
                                    }
                                    catch (Exception ex_2)
                                    {

                                    }

                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                } catch (Exception ex) {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }

                                return true;
                            }

                            @Override
                            public boolean onCancelClicked() {
                                return false;
                            }
                        };
                        dialog_url.setCancelable(false);
                        dialog_url.show();
                    }
                    else
                    {
                        try
                        {
                            file.delete();
                        }
                        catch (Exception ex)
                        {

                        }
                    }

                }
            };

            clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Connexion_Securisee_Beaucoup_Bande_Passante), clsEnum.eType_Couleur_MessageBox.Brun, true,false, objClose);
        }
        catch (final Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }

    private static void getCertsFromP12(String p12Filename, String p12password) throws Exception {
        // the AndroidKeyStore to store cert file
        KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
        androidKeyStore.load(null);

        // the certificate file (p12)
        KeyStore pkcs12Keystore = KeyStore.getInstance("pkcs12");
        FileInputStream objFichier = new FileInputStream(p12Filename);
        try {
            pkcs12Keystore.load(objFichier, p12password.toCharArray());
        } finally {
            objFichier.close();
        }

        // copy cert & PrivateKey to AndroidKeyStore
        Enumeration eAliases = pkcs12Keystore.aliases();
        while (eAliases.hasMoreElements()) {
            String alias = (String)eAliases.nextElement();
            // delete existed cert
            try {
                androidKeyStore.deleteEntry(alias);
            } catch (Exception e) {
                // entry not exist!
            }
            androidKeyStore.setCertificateEntry(alias, pkcs12Keystore.getCertificate(alias));

            // import private key
            Key key = pkcs12Keystore.getKey(alias, "".toCharArray());

            if (key instanceof PrivateKey || key instanceof SecretKey) {
                androidKeyStore.setKeyEntry(alias, pkcs12Keystore.getKey(alias, "".toCharArray()), "".toCharArray(), pkcs12Keystore.getCertificateChain(alias));
            }
        }
    }

    public static void Demarre_Telechargement_Certificat(final String pstrServeur, final Dialog pobjDialog) {
        try
        {
            clsDownload_Dialog dialog = new clsDownload_Dialog();
            final String path = objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx");

            dialog.setOnDownload_Complete(new clsDownload_Dialog.iDownload_Complete() {
                @Override
                public void onDownload_Complete() {
                    try
                    {
                        if (new File(objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx")).length() == 0)
                            Msgbox(clsUtils.GetString(R.string.Affirmation_Aucune_Certificat_Disponible), clsEnum.eType_Couleur_MessageBox.Orange,false, false);
                        else
                            clsUtils.Verification_Importation_Certificat(objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx"), pobjDialog);
                    } catch (Exception e) {
                        Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            try {
                File file = new File(path);
                file.delete();
                file.getAbsolutePath();
            }
            catch (Exception ex)
            {

            }

            dialog.startDownload("Veuillez patienter, nous téléchargons le certificat", Adresse_Serveur_Recherche(objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0), "https://siv-config.example/Recupere_Certificat_SSL.php?Serveur=" + URLEncoder.encode(pstrServeur)), path);
        } catch (Exception e) {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }
    }

    // Serveur des recherches et des téléchargements: le réglage "Serveur_Recherche" de SIV_Vehicule s'il est donné, sinon celui de l'adresse
    public static String Adresse_Serveur_Recherche(SharedPreferences prefs, String strURL) {
        String strServeur = prefs.getString("Serveur_Recherche", "");
        return strServeur.isEmpty() ? strURL : strURL.replaceFirst("(?i)^https?://[^/]+", strServeur);
    }

    /**
     * Registers a receiver of the app's own events (boxes, meter, printer, log): another app's
     * broadcast of the same action does not reach it. From API 33 the receiver is not exported;
     * before, only a sender holding the app's signature permission reaches it.
     */
    public static android.content.Intent registerReceiver_Interne(Context context, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33)
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.EVENEMENT_INTERNE", null);
    }

    public static int showRandomInteger(int start, int end) {
        SecureRandom rnd = new SecureRandom();

        if (start > end) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        long range = (long) end - (long) start + 1;

        // compute a fraction of the range, 0 <= frac < range

        long fraction = (long) (range * rnd.nextDouble());
        int randomNumber = (int) (fraction + start);
        return randomNumber;
    }

    public static Boolean Verifie_Si_Device_Bounded(Context context) {
        return Verifie_Si_Device_Bounded(context, false);
    }

    public static Boolean Verifie_Si_Device_Bounded(Context context, Boolean pobjForce) {
        Boolean bln = false;

        boolean blnIsDevicePrinterConnected = false;

        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device != null && device.getName() != null)
                    {
                        if (device.getName().startsWith("IOIO")) {
                            if (pobjForce || !SIV_IOIOService.isServiceConnected())
                                SIV_IOIOService.Start_Service(context);
                            bln = true;
                        }
                        else if (device.getName().startsWith("BCK2"))
                        {
                            if (pobjForce || !SIV_FBIOService.Get_Running())
                                SIV_FBIOService.Start_Service(context);
                            bln = true;
                        }
                        else if (device.getName().startsWith("BC31"))
                        {
                            if (pobjForce || !SIV_FBIO2Service.Get_Running()) {
                                Log_Evenement("Start Service FBIO2");
                                SIV_FBIO2Service.Start_Service(context);
                            }
                            bln = true;
                        }
                        else if (device.getName().startsWith("HZSG") || device.getName().startsWith("FBIO"))
                        {
                            if (pobjForce || !SIV_FBIO3Service.Get_Running()) {
                                Log_Evenement("Start Service FBIO3");
                                SIV_FBIO3Service.Start_Service(context);
                            }
                            bln = true;
                        }
                        else if (device.getName().startsWith("GBX") ||
                                device.getName().toUpperCase().equals("M1") || device.getName().toUpperCase().equals("M2") || device.getName().toUpperCase().equals("M3") || device.getName().toUpperCase().equals("M4") || device.getName().toUpperCase().startsWith("CDM") ||
                                device.getName().toUpperCase().startsWith("MAU") || device.getName().toUpperCase().startsWith("CDQ") || device.getName().toUpperCase().startsWith("BIU1") || device.getName().toUpperCase().startsWith("CQ") ||
                                device.getName().toUpperCase().startsWith("METER")
                        ) {
                            if (!objGlobal.objConfig.Serveur_Nom.isEmpty() && !objGlobal.objConfig.Serveur_Nom.equals("Allo Taxi")) {
                                if (pobjForce || !SIV_GBXService.Get_Running()) {
                                    Log_Evenement("Start Service GBX");
                                    SIV_GBXService.Start_Service(context);
                                }
                            }

                            bln = true;
                        } else if (device.getName().startsWith("CENTRODYNE-")) {
                            if (pobjForce || !SIV_MeterService.Get_Running()) {
                                Log_Evenement("Start Service Meter");
                                SIV_MeterService.Start_Service(context);
                            }

                            bln = true;
                        }
                        else if (device.getName().startsWith("CDG"))
                        {
                            if (pobjForce || !SIV_CDGService.Get_Running())
                                SIV_CDGService.Start_Service(context);
                            bln = true;
                        }
                        else if (device.getName().startsWith("TDIO"))
                        {
                            if (pobjForce || !SIV_TDIOService.Get_Running())
                                SIV_TDIOService.Start_Service(context);
                            bln = true;
                        }
                        else if (device.getName().startsWith("SPP") || device.getName().startsWith("BTCOM"))
                        {
                            if (pobjForce || !SIV_RFID_SPPService.Get_Running()) {
                                Log_Evenement("Start Service RFID");
                                SIV_RFID_SPPService.Start_Service(context);
                            }
                        } else if (device.getBluetoothClass() != null && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING &&
                                // imaging device classes accepted as printers
                                (device.getBluetoothClass().getDeviceClass() == 1664 ||
                                        device.getBluetoothClass().getDeviceClass() == 1540)
                        ) {
                            if (Verifie_Si_Device_Printer(device.getName())) {
                                if (!blnIsDevicePrinterConnected)
                                    blnIsDevicePrinterConnected = BluetoothPrintersConnections.DeviceConnectable(device);

                                if (modImprimante.getGarderConnexionImprimer()) {
                                    modImprimante.CheckPrinterConnected();
                                }
                            }
                        }

                        bln = true;
                    }
                }
            }

            modPrincipal.Change_Statut_Printer(blnIsDevicePrinterConnected);
        } catch (Exception ex) {
        }

        return bln;
    }

    public static Object Trouve_Alarme(clsEnum.eType_Alarme penm_Son) {
        try {
            switch (penm_Son)
            {
                case Alarme_1:
                    return R.raw.alarme_1;
                case Alarme_2:
                    return R.raw.alarme_2;
                case Alarme_3:
                    return R.raw.alarme_3;
                case Alarme_4:
                    return R.raw.alarme_4;
                case Alarme_5:
                    return R.raw.alarme_5;
                case Alarme_6:
                    return R.raw.alarme_6;
                case Alarme_7:
                    return R.raw.alarme_7;
                case Alarme_8:
                    return R.raw.alarme_8;
                case Alarme_9:
                    return R.raw.alarme_9;
                case Alarme_10:
                    return R.raw.alarme_10;
                case Alarme_11:
                    return R.raw.alarme_11;
                case Alarme_12:
                    return R.raw.alarme_12;
                case Alarme_13:
                    return R.raw.alarme_13;
                case Alarme_14:
                    return R.raw.alarme_14;
                case Alarme_15:
                    return R.raw.alarme_15;
                case Alarme_16:
                    return R.raw.alarme_16;
                case Alarme_17:
                    return R.raw.alarme_17;
                case Alarme_18:
                    return R.raw.alarme_18;
                case Alarme_19:
                    return R.raw.alarme_19;
                case Alarme_20:
                    return R.raw.alarme_20;
                case Alarme_21:
                    return R.raw.alarme_21;
                case Alarme_22:
                    return R.raw.alarme_22;
                case Alarme_23:
                    return R.raw.alarme_23;
                case Alarme_24:
                    return R.raw.alarme_24;
                case Alarme_25:
                    return R.raw.alarme_25;
                case Alarme_26:
                    return R.raw.alarme_26;
                default:
                    return R.raw.alarme_1;
            }
        }
        catch (Exception ex) { }

        return R.raw.alarme_1;
    }

    public static Boolean Verifie_Si_Device_Printer(String pstrNom) {
        try
        {
            if (objGlobal.lstPrinter_Array.contains(pstrNom))
                return true;
        }
        catch (Exception e)
        {

        }

        return false;
    }

    public static String Genere_Hash(String pstrChaine) {
        try
        {
            MessageDigest digest;
            byte[] hash = new byte[0];

            digest = MessageDigest.getInstance("SHA-256");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                hash = digest.digest(pstrChaine.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();

            for (byte b : hash)
                sb.append(String.format("%02x", b & 0xff));

            return sb.toString();
        }
        catch (Exception e)
        {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }

        return "";
    }

    public static String convertByteToHex(byte pobjByte)
    {
        char[] hexChars = new char[2];
        int v = pobjByte & 0xFF;
        hexChars[0] = HEX_CHARS[(v & 0xF0) >>> 4];
        hexChars[1] = HEX_CHARS[v & 0x0F];
        return new String(hexChars);
    }

    public static String convertByteToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[(v & 0xF0) >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            String strHex = Integer.toHexString(chars[i]);
            if (strHex.length() == 1)
                strHex = "0" + strHex;
            hex.append(strHex + " ");
        }
        return hex.toString();
    }

    public static byte[] convertHexStringToByteArray(String s) {
        s = s.replace(" ", "");
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static long convertHexToLong(String pstrNombre_Hex) {
        return Long.parseLong(pstrNombre_Hex, 16);
    }

    public static String convertBytetoAscii(byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] < 0)
                throw new IllegalArgumentException();
            result.append((char) bytes[i]);
        }
        return result.toString();
    }

    public static String convertHexToAscii(String pstrHex) {
        return convertBytetoAscii(convertHexStringToByteArray(pstrHex));
    }

    public static byte[] Remove_Null_Byte(byte[] pbytDonnees) {
        try
        {
            int intDernier_Index = pbytDonnees.length -1;
            // An empty or all-zero array runs intDernier_Index below 0; the index exception is caught and the
            // original array is returned unchanged.
            while (pbytDonnees[intDernier_Index] == 0)
            {
                intDernier_Index--;
            }

            byte[] bytString = new byte[intDernier_Index + 1];

            System.arraycopy(pbytDonnees, 0, bytString, 0, intDernier_Index + 1);

            return bytString;
        }
        catch (Exception ex)
        {

        }

        return pbytDonnees;
    }

    public static String GetString(int Id) {
        try
        {
            if (objGlobal.objMain != null)
                return objGlobal.objMain.getString(Id);
        }
        catch (Exception ex)
        {}

        return "";
    }

    public static String GetString(int Id, Locale language) {
        if (language == null)
            return GetString(Id);

        String str = "";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Resources res = objGlobal.objMain.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(language);
            Context context = objGlobal.objMain.createConfigurationContext(conf);
            str = context.getText(Id).toString();
        }
        else
        {
            final Resources resources = objGlobal.objMain.getResources();
            final Configuration configuration = resources.getConfiguration();
            final Locale saved = configuration.locale;
            configuration.locale = language;
            resources.updateConfiguration(configuration, null);
            str = resources.getString(Id);
            configuration.locale = saved;
            resources.updateConfiguration(configuration, null);
        }

        return str;
    }


    // Fonction JustifyRight
    public static String String_LeftFill(String pstrRemplissage, String pstrString) {

        try
        {
            if (pstrString.length() >= pstrRemplissage.length())
                return pstrString.substring(pstrString.length() - pstrRemplissage.length());
            else
                return pstrRemplissage.substring(pstrString.length()) + pstrString;
        }
        catch (Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
            return "";
        }
    }

    public static byte[] getByteByString(String binary) {
        try
        {
            if (binary.length() % 8 != 0) {
                Log_Erreur("Cannot convert binary string to byte[], because of the input length. '" + binary + "' % 8 != 0", "");
                return null;
            }
            int byteArrLength = binary.length() / 8;
            byte[] byteArray = new byte[byteArrLength];
            int index = 0;
            StringBuilder sb = new StringBuilder(binary);
            for (int i = 0; i < sb.length(); i += 8, index++) {
                byteArray[index] = Integer.valueOf(Integer.parseInt(sb.substring(i, Math.min(i + 8, sb.length())), 2)).byteValue();
            }
            return byteArray;
        }
        catch (Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
            return null;
        }
    }

    public static boolean isMockSettingsON(Context context) {
        boolean isMockLocation;

        try {
            String commaSeparatedPreviousProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            isMockLocation = !commaSeparatedPreviousProviders.equals("0");
        }
        catch (Exception e) {
            isMockLocation = false;
        }

        return isMockLocation;
    }

    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;

        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : packages) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

                    // Get Permissions
                    String[] requestedPermissions = packageInfo.requestedPermissions;

                    if (requestedPermissions != null) {
                        for (int i = 0; i < requestedPermissions.length; i++) {
                            if (requestedPermissions[i]
                                    .equals("android.permission.ACCESS_MOCK_LOCATION")
                                    && !applicationInfo.packageName.equals(context.getPackageName())) {
                                Log_Evenement("Test8: " + applicationInfo.packageName);
                                count++;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                }
            }

            if (count > 0)
                return true;
        }
        catch (Exception e) {}

        return false;
    }

    public static float Convert_Speed_to_KM(float pflt) {
        pflt = pflt * 3.6F; //KMH

        if (pflt >= 15.0F)
            return (int) pflt;
        else
        {
            int intDixiemes_KMH = (int)(pflt * 10);

            try
            {
                if (intDixiemes_KMH % 10 != 0)
                    return ((float)intDixiemes_KMH / 10);
                else
                    return (intDixiemes_KMH / 10);
            } catch (Exception e) {
                Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                return 0;
            }
        }
    }

    public static int Converti_Heure_String_To_Minute(String pstrHeure) {
       int min = 0;
        try
        {

                if (pstrHeure.contains(":"))
                {
                    String[] objArray = pstrHeure.split(":");
                    min = (Integer.parseInt(objArray[0]) * 60) + Integer.parseInt(objArray[1]);
                }
                else if (pstrHeure.length() == 4)
                {
                    min = (Integer.parseInt(pstrHeure.substring(0, 2)) * 60) + Integer.parseInt(pstrHeure.substring(2, 4));
                }
                else if (pstrHeure.length() == 3)
                {
                    min = (Integer.parseInt(pstrHeure.substring(0, 1)) * 60) + Integer.parseInt(pstrHeure.substring(1, 3));
                }

        }
        catch (Exception ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }

        return min;
    }
// Utility helper class

    public static float Metres_Entre_2_Location(Location objPoint1, Location objPoint2)
    {
        if(objPoint1 == null || objPoint2 == null)
        {
            return 9999;
        }

        double Lat1=  objPoint1.getLatitude();
        double Lng1=  objPoint1.getLongitude();

        double Lat2= objPoint2.getLatitude();
        double Lng2=  objPoint2.getLongitude();

        float R = 6371;
        float dLat = (float)Math.toRadians(Lat2-Lat1);

        float dLon = (float)Math.toRadians(Lng2-Lng1);

        float a = (float)(Math.sin(dLat/2) * Math.sin(dLat/2) +

                Math.cos(Math.toRadians(Lat1)) * Math.cos(Math.toRadians(Lat2)) *

                        Math.sin(dLon/2) * Math.sin(dLon/2));



        float c = (float)(2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

        float d = R * c*1000;

        return d;
    }

    public static float Metres_Entre_2_Location(double lat1, double lng1, Location objPoint2)
    {
        double Lat1=  lat1;
        double Lng1=  lng1;

        double Lat2= objPoint2.getLatitude();
        double Lng2= objPoint2.getLongitude();

        return Metres_Entre_2_Position(Lat1, Lng1, Lat2, Lng2);
    }

    public static float Metres_Entre_2_Position(double lat1, double lng1, double lat2, double lng2)
    {
        float R = 6371;
        float dLat = (float)Math.toRadians(lat2-lat1);

        float dLon = (float)Math.toRadians(lng2-lng1);

        float a = (float)(Math.sin(dLat/2) * Math.sin(dLat/2) +

                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *

                        Math.sin(dLon/2) * Math.sin(dLon/2));



        float c = (float)(2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)));

        float d = R * c*1000;

        return d;
    }

    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(float value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String SHA256(String strEncrypt) {
        try {
            MessageDigest md=MessageDigest.getInstance("SHA-256");

            byte[] digest = new byte[0];
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                digest = md.digest(strEncrypt.getBytes(StandardCharsets.UTF_8));
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }

            String strRes =sb.toString();

            return strRes;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String SHA512(String strEncrypt) {
        try {
            MessageDigest md=MessageDigest.getInstance("SHA-512");

            byte[] digest = new byte[0];
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                digest = md.digest(strEncrypt.getBytes(StandardCharsets.UTF_8));
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }

            String strRes =sb.toString();

            return strRes;
        } catch (Exception ex) {
            return "";
        }
    }

    public static class clsInfo_ZoomSpan
    {
        public double latitude = 0;
        public double longitude = 0;
        public double reqLatSpan = 0;
        public double reqLonSpan = 0;
    }

    public static Location Cree_Location(Location obj)
    {
        Location objRes=new Location("");

        objRes.setLatitude(obj.getLatitude());
        objRes.setLongitude(obj.getLongitude());
        objRes.setAccuracy(obj.getAccuracy());
        objRes.setAltitude(obj.getAltitude());
        objRes.setBearing(obj.getBearing());
        //noinspection ResourceType
        objRes.setExtras(obj.getExtras());
        objRes.setSpeed(obj.getSpeed());
        objRes.setTime(obj.getTime());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setBearingAccuracyDegrees(obj.getBearingAccuracyDegrees());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            objRes.setElapsedRealtimeNanos(obj.getElapsedRealtimeNanos());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setSpeedAccuracyMetersPerSecond(obj.getSpeedAccuracyMetersPerSecond());
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objRes.setVerticalAccuracyMeters(obj.getVerticalAccuracyMeters());
        }

        return objRes;
    }

    public static Location Cree_Location(Double latitude,Double longitude) {
        Location objRes=new Location("");

        objRes.setLatitude(latitude);
        objRes.setLongitude(longitude);

        return objRes;
    }

    public static Location Cree_Location(Double longitude,Double latitude, boolean Base_Sur_Map) {
        Location objRes=new Location("");

        objRes.setLatitude(latitude);
        objRes.setLongitude(longitude);

        return objRes;
    }

    public static Boolean canWrite_Setting(Boolean PlugIn_Include)
    {
        boolean bolRes = false;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bolRes = Settings.System.canWrite(objGlobal.objMain);
            }
            else {
                bolRes = ContextCompat.checkSelfPermission(objGlobal.objMain, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
            }
            if (!bolRes && PlugIn_Include) {
                if (isPackageInstalled("jalnora.SIV.Plugin_WriteSetting", objGlobal.objMain.getPackageManager())) {
                    bolRes = true;
                }
            }
        }
        catch (Exception  ex)
        {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }

        return bolRes;
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void Ajustement_Carte()
    {
        objGlobal.objMain.objFrameMap.post(new Runnable(){
            public void run(){
                try {
                    ViewParent objParent = objGlobal.objMain.objFrameMap.getParent();
                    if(objParent instanceof LinearLayout)
                    {
                        ((LinearLayout)objParent).removeView(objGlobal.objMain.objFrameMap);
                        ((LinearLayout)objParent).addView(objGlobal.objMain.objFrameMap);
                    }
                } catch (Exception ex)
                {

                }
            }
        });
    }

    public static void Cache_Navigation_Bar()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int newUiOptions = objGlobal.objMain.getWindow().getDecorView().getSystemUiVisibility();

                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;

                objGlobal.objMain.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }

    public static void Affiche_Navigation_Bar()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                objGlobal.bolCache_Navigation_Bar_Interrupt = true;
                int newUiOptions = objGlobal.objMain.getWindow().getDecorView().getSystemUiVisibility();

                newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                objGlobal.objMain.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        } catch (Exception ex) {
            Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
        }
    }

    public static boolean isNumeric(String str)
    {
        if (str == null)
        {
            return false;
        }
        try
        {
            Double.parseDouble(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    public static double Round(double value, int places) {
        int dec = (int)Math.pow(10, places);

        return ((double)Math.round(value*dec))/dec;
    }

    public static boolean Verifie_Si_Impair (int entier)
    {
        boolean bolRep;

        // Un nombre est pair s'il est divisible par 2 et impair s'il ne l'est pas.
        if( (entier & 1) == 1 ) bolRep = true;
        else bolRep = false;

        return bolRep;
    }

    public static Double Get_Info_SnapToRoad(String Url_Snap_Google_Map)
    {
        double dbl_km = -1;

        try {
            URI uri = URI.create(Url_Snap_Google_Map);
            URL url = uri.toURL();
            URLConnection con = url.openConnection();
            PackageManager packageManager = objGlobal.objMain.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(objGlobal.objMain.getPackageName(), 0);
            con.setRequestProperty("Referer", "SIV Android - " + packageInfo.versionCode);
            con.setRequestProperty("User-Agent", objGlobal.objConfig.Serveur_Nom.replace(" ","_"));

            StringBuilder sb  = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            try {
                String inputLine = "";
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
            } finally {
                br.close();
            }

            JSONObject json = new JSONObject(sb.toString());

            int nbMatch = json.getJSONArray("matchings").length();
            if(nbMatch>=1){
                dbl_km = json.getJSONArray("matchings").getJSONObject(0).getDouble("distance");
                // Ok, on a une match : distance en km
                dbl_km = dbl_km/1000;
            }
        }
        catch (Exception mex) {
            clsUtils.Log_Erreur(mex.toString(), clsUtils.print_StackTrace(mex.getStackTrace()));
        }

        return dbl_km;
    }

    public static objGlobal.clsMode_Paiement_TA Retrouve_Mode_Paiement_Avec_Code(String Code)
    {
        return Retrouve_Mode_Paiement_Avec_Code(Code, true);
    }

    public static objGlobal.clsMode_Paiement_TA Retrouve_Mode_Paiement_Avec_Code(String Code, Boolean bolCree_Si_Pas_Trouve)
    {
        objGlobal.clsMode_Paiement_TA objMode = null;
        synchronized (objGlobal.m_lstMode_Paiement_TA) {
            for (Map.Entry<Integer, objGlobal.clsMode_Paiement_TA> entry : objGlobal.m_lstMode_Paiement_TA.entrySet()) {
                objGlobal.clsMode_Paiement_TA current = entry.getValue();
                if (current.Code.equals(Code))
                {
                    objMode = current;
                    break;
                }
            }
        }

        if(objMode==null && bolCree_Si_Pas_Trouve)
        {
            objMode=new objGlobal.clsMode_Paiement_TA();
            objMode.Code = Code;
            objMode.Type_Categorie = -1;
        }

        return objMode;
    }

    private static String _PolyLineEncode(final List<LatLng> points) {
        long lat = 0;
        long lng = 0;
        final StringBuilder builder = new StringBuilder();
        for (final LatLng point : points) {
            final long newLat = Math.round(point.latitude * 100000.0);
            final long newLng = Math.round(point.longitude * 100000.0);
            _PolyLineEncode(newLat - lat, builder);
            _PolyLineEncode(newLng - lng, builder);
            lat = newLat;
            lng = newLng;
        }
        return builder.toString();
    }

    private static void _PolyLineEncode(long value, final StringBuilder builder) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            builder.append(Character.toChars((int) ((0x20 | (value & 0x1f)) + 63)));
            value >>= 5;
        }
        builder.append(Character.toChars((int) (value + 63)));
    }

    public static String PolyLineEncode(final List<LatLng> points)
    {
        return _PolyLineEncode(points);
    }

    private static class Get_Web_AsyncTask  extends AsyncTask<String, Void, String> {
        private Exception exception;

        @Override
        protected String doInBackground(String... url) {
            try {
                HttpParams params = new BasicHttpParams();

                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 5000);

                HttpClient httpclient = new DefaultHttpClient(params);
                try {
                    HttpGet httpGet = new HttpGet(url[0]);

                    HttpResponse response = httpclient.execute(httpGet);

                    StringBuilder builder = new StringBuilder();
                    HttpEntity entity = response.getEntity();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    return builder.toString();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
                this.exception = ex;
                Log_Erreur(ex.toString(), print_StackTrace(ex.getStackTrace()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strRet) {
        }
    }

    public class clsHttpRest
    {
        private String m_strBasic_Auth = "";

        public void Create_Basic_Auth(String _Nom, String _Password, Boolean _bolHash)
        {
            m_strBasic_Auth = "";

            String strLogin = _Nom+":";

            if(_bolHash)
            {
                strLogin +=doHash(_Password);
            }
            else
            {
                strLogin +=_Password;
            }

            m_strBasic_Auth = Base64.encodeToString(strLogin.getBytes(), Base64.NO_WRAP);
        }

        private String doHash(String strData)
        {
            try {
                MessageDigest digest=MessageDigest.getInstance("SHA-256");

                byte[] digest2 = new byte[0];
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    digest2 = digest.digest(strData.getBytes(StandardCharsets.UTF_8));
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : digest2) {
                    sb.append(String.format("%02x", b & 0xff));
                }

                String strRes =sb.toString();
                return strRes;
            } catch (Exception ex) {
                return "";
            }
        }

        public class clsRes
        {
            public int ResponseCode = 500;
            public String OutputString = "";

            public clsRes()
            {

            }
        }

        public clsRes doRequest(String _Url, String _Method, String _Data)
        {
            clsRes objRes = new clsRes();
            HttpsURLConnection connection = null;

            try
            {
                URL url = new URL(_Url);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                if(!m_strBasic_Auth.isEmpty())
                {
                    connection.setRequestProperty("Authorization", "Basic "+m_strBasic_Auth);
                }
                if(!_Method.isEmpty()) {
                    connection.setRequestMethod(_Method);
                }
                if(!_Data.isEmpty()) {
                    connection.setDoOutput(true);
                    OutputStream outStream = connection.getOutputStream();
                    try {
                        outStream.write(_Data.getBytes());
                    } finally {
                        outStream.close();
                    }
                }

                InputStream inputStream;

                inputStream = connection.getInputStream();

                // A zero-length buffer would make read() return 0 forever
                char[] buffer = new char[Math.max(inputStream.available(), 1024)];
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

                StringWriter sw = new StringWriter();
                try {
                    for (;;) {
                        int rsz = isr.read(buffer);
                        if (-1 == rsz)
                            break;
                        sw.write(buffer, 0, rsz);
                    }
                } finally {
                    isr.close();
                }
                objRes.OutputString = sw.toString();
                objRes.ResponseCode = connection.getResponseCode();
            }
            catch(Exception ex)
            {
                objRes.ResponseCode = 500;
            }
            finally
            {
                if(connection != null)
                {
                    connection.disconnect();
                }
            }

            return objRes;
        }
    }

}

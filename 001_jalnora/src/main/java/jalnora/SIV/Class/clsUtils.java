package jalnora.SIV.Class;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;

import jalnora.SIV.Comm_Packet.clsConvertion;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class clsUtils {
	/* -----------------------------------------------------------------------------
	/ I.	Variable Local Public
	/ ----------------------------------------------------------------------------- */

	public static class Debug {
		public static void Print(String pstrMessage) {
			// Written at error level so the message shows even when logcat is filtered to errors.
			Log.e("SIV_Debug", pstrMessage);
		}
	}

	private static final Object m_lock_Arriver_Message = new Object();
	private static final Object m_lock_Arriver_Message_Prive = new Object();
	/**
	 * SimpleDateFormat is not thread-safe, so any use of these shared instances from several
	 * threads needs its own synchronization.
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
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ"),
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
	private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	static MediaPlayer m_onjMP = null;
	static Object m_onjMP_Lock = new Object();

	/* -----------------------------------------------------------------------------
	/ I.	Gestion des événements
	/ ----------------------------------------------------------------------------- */

	public static void Log_Evenement(String pstrMessage) {
		Log_Evenement(pstrMessage, false);
	}

	public static void Log_Evenement(String pstrMessage, boolean pbolSansServeur) {
		try {
			if (pstrMessage == null)
				pstrMessage = "";

			if (pstrMessage.equalsIgnoreCase("Location - Envoi Ping")
					|| pstrMessage.equalsIgnoreCase("PTT:  Watchdog: true false")
					|| pstrMessage.startsWith("SoftMeter: Test SM")) {
				// ON NE LOG PAS
			} else
				Log.println(Log.ASSERT, "SIV_Debug", pstrMessage.replace("\r\n", "\n"));

			// The server copy is sent even for the messages filtered from the local log above.
			if (objGlobal.bolDebug_Serveur_LogEvenement && !pbolSansServeur)
				objGlobal.g_objCommunication_Serveur.Envoi_Debug_Information(
						clsEnum_Communication.eListe_Commande_Debug.Envoi_Information_LogEvenement, pstrMessage);
		} catch (RuntimeException e) {
		}
	}

	public static void Log_Erreur(String pstrError, String pstrStackTrace) {
		Log_Erreur(pstrError, pstrStackTrace, 0, false, false);
	}

	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID) {
		Log_Erreur(pstrError, pstrStackTrace, plngErreur_ID, false, false);
	}

	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID, boolean pbolSansServeur) {
		Log_Erreur(pstrError, pstrStackTrace, plngErreur_ID, pbolSansServeur, false);
	}

	public static void Log_Erreur(String pstrError, String pstrStackTrace, long plngErreur_ID, boolean pbolSansServeur,
			boolean pbolSansLog) {
		try {
			if (pstrError == null)
				pstrError = "";

			// The stack trace is written locally before any filtering, so the filters below only
			// suppress the server copies. A null pstrStackTrace throws here and the catch drops
			// the whole call.
			Log.println(Log.ASSERT, "SIV_Debug",
					"[" + pstrError.replace("\r\n", "\n") + "] AT\n" + pstrStackTrace.replace("\r\n", "\n"));

			if (pstrError.contains("Socket Déconnecté") || pstrError.contains("Socket is not connected")
					|| pstrError.contains("Socket closed")) {
				// ON NE LOG PAS
			} else if (pstrError.contains("rejected from java.util.concurrent.ThreadPoolExecutor")) {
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
				if (objGlobal.bolDebug_Serveur_LogErreur && !pbolSansServeur)
					objGlobal.g_objCommunication_Serveur.Envoi_Debug_Information(
							clsEnum_Communication.eListe_Commande_Debug.Envoi_Information_LogErreur,
							pstrError + " | " + pstrStackTrace + " | " + plngErreur_ID);

				// pbolSansServeur suppresses both server messages; pbolSansLog only suppresses the
				// error-log message.
				if (!pbolSansLog && !pbolSansServeur)
					objGlobal.g_objCommunication_Serveur.Envoi_Erreur_Log(pstrError, pstrStackTrace, plngErreur_ID);
			}
		} catch (RuntimeException e) {
		}
	}

	public static void Sleep(int pdblTemps) throws InterruptedException {
		Sleep((long) pdblTemps);
	}
	public static void Sleep(double pdblTemps) throws InterruptedException {
		// The cast drops the fraction, so 250.9 sleeps 250 ms. A negative value makes Thread.sleep
		// throw IllegalArgumentException.
		Sleep((long) pdblTemps);
	}
	public static void Sleep(long pdblTemps) throws InterruptedException {
		Thread.sleep(pdblTemps);
	}

	public static long Delai_Seconde(long plngDepart_nSec) {
		// Integer division truncates to whole seconds, e.g. 2 900 000 000 ns elapsed gives 2.
		return (System.nanoTime() - plngDepart_nSec) / 1000000000;
	}

	public static Double Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Double pdblDefaut) {
		try {
			// The (Object) cast selects the plain lookup overload; without it this call would
			// resolve to this same method and recurse.
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) pdblDefaut);

			// Types are matched by exact class name, so a type with no branch (for instance Float
			// or Long here) reaches the final cast, throws, and the default is returned. A key
			// stored with a null value also ends in the default, through the NullPointerException
			// from getClass().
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
	public static Boolean Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Boolean pbolDefaut) {
		try {
			Object objElement = Recupere_Variable(pdicVariable, peVariable, (Object) pbolDefaut);

			// Boolean.valueOf accepts only "true", in any case, and every other text gives false.
			// Any nonzero Integer or Long gives true.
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
			// Only the Long overload logs a failed conversion; the other overloads return their
			// default silently.
			Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
			return plngDefaut;
		}
	} // Recupere_Variable()
	public static String Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, String pstrDefaut) {
		try {
			// String.valueOf(Object) turns a null default, or a key stored with null, into the
			// text "null", not a null reference.
			return String.valueOf(Recupere_Variable(pdicVariable, peVariable, (Object) pstrDefaut));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	} // Recupere_Variable()
	@SuppressWarnings("unchecked")
	public static HashMap<?, ?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable,
			HashMap<?, ?> pdicDefaut) {
		try {
			// Passing null as the default means a missing key makes obj null, and the getClass()
			// call then throws, so the catch returns pdicDefaut.
			Object obj = Recupere_Variable(pdicVariable, peVariable, (Object) null);

			// A list value yields its first map, and an empty list yields pdicDefaut.
			if (obj.getClass().toString().equals("class java.util.ArrayList"))
				return (((ArrayList<HashMap<?, ?>>) obj).size() == 0 ? pdicDefaut
						: ((ArrayList<HashMap<?, ?>>) obj).get(0));
			else
				return (HashMap<?, ?>) obj;
		} catch (Exception e) {
			return pdicDefaut;
		}
	} // Recupere_Variable()
	public static Enum<?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Enum<?> peDefaut) {
		Enum eResultat;
		try {
			Object obj = Recupere_Variable(pdicVariable, peVariable, (Object) peDefaut);
			// A value equal to the default skips the index conversion; any other value must be an
			// Integer or the catch falls back to peDefaut.
			if (obj == null || obj.equals(peDefaut))
				eResultat = peDefaut;
			else
				eResultat = clsConvertion.GetEnum_Avec_index(peDefaut.getClass(), (Integer) obj);
		} catch (Exception e) {
			eResultat = peDefaut;
		}
		if (eResultat == null) {
			return peDefaut;
		}
		return eResultat;
	}

	public static ArrayList<?> Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable,
			ArrayList<?> plstDefaut) {
		if (pdicVariable == null || pdicVariable.size() == 0)
			return plstDefaut;

		if (!pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable)))
			return plstDefaut;

		// There is no try here, so a stored value that is not an ArrayList throws
		// ClassCastException to the caller.
		return (ArrayList<?>) pdicVariable.get(clsConvertion.GetValue_Enum(peVariable));
	} // Recupere_Variable()
	public static Object Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable, Object pobjDefaut) {
		if (pdicVariable == null || pdicVariable.size() == 0)
			return pobjDefaut;

		if (!pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable)))
			return pobjDefaut;

		return (Object) pdicVariable.get(clsConvertion.GetValue_Enum(peVariable));
	} // Recupere_Variable()
	public static Object Recupere_Variable(HashMap<?, ?> pdicVariable, Enum<?> peVariable) {
		try {
			return Recupere_Variable(pdicVariable, peVariable, (Object) null);
		} catch (Exception e) {
			return null;
		}
	} // Recupere_Variable()

	@SuppressWarnings("unchecked")
	public static boolean Set_Variable(@SuppressWarnings("rawtypes") HashMap pdicVariable, Enum peVariable,
			Object pobjData) {
		if (pdicVariable == null)
			return false;

		try {
			// Returns true only when an existing key was replaced; a new key is inserted but the
			// method returns false, and so does a failed put.
			if (pdicVariable.containsKey(clsConvertion.GetValue_Enum(peVariable))) {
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

	public static String print_StackTrace(java.lang.StackTraceElement[] pSTE) {
		String strPrint = "";

		try {
			int intBoucle = pSTE.length;
			for (int x = 0; x < intBoucle; x++) {
				// Each frame ends with "\r\n", which the Log_ methods turn into "\n" for the local
				// log. A null array gives "".
				strPrint += pSTE[x].toString() + "\r\n";
			} // For
		} catch (Exception e) {
		} // try/catch

		return strPrint;
	} // print_StackTrace()

	public static String Get_Web(String pstrURL) {
		try {
			Get_Web_AsyncTask objTache = new Get_Web_AsyncTask();
			objTache.execute(pstrURL);
			// get() blocks the calling thread until the task finishes. Any failure is logged and
			// "" is returned.
			String strReponse = objTache.get();
			return strReponse;
		} catch (Exception e) {
			String strError = e.toString();
			Log_Erreur(strError, print_StackTrace(e.getStackTrace()));
		} // try/catch
		return "";
	} // Get_Web()

	public static String Ajoute_Tabulation(String pstrTexte, String pstrCaractereAjouter, long plngQte) {
		String strTxt = String.valueOf(pstrTexte);
		String strCaractereAjouter = String.valueOf(pstrCaractereAjouter);

		// AJOUTE LE CARACTERE A GAUCHE JUSQU'A LA LONGUEUR DEMANDEE
		for (long lngReplace = plngQte - strTxt.length(); lngReplace > 0; lngReplace--) {
			strTxt = strCaractereAjouter + strTxt;
		} // for

		return strTxt;
	} // Ajoute_Tabulation()

	public static String Nom_Propre(String pstrValue) {
		try {
			// An empty string is returned unchanged; a null value throws NullPointerException,
			// which is wrapped in a RuntimeException.
			if (pstrValue.length() == 0) {
				return pstrValue;
			} // if

			String strValue = pstrValue;
			String arrMot[];

			// RETABLIT LA CASSE [en majuscule] SUR CHAQUE MOT [ou portion de
			// mot]...
			arrMot = strValue.split("[ ]", -1);
			// The first pass, over spaces, also lowercases the rest of each word; the hyphen and
			// apostrophe passes only raise the first letter. For example "jean-PIERRE o'neil"
			// becomes "Jean-pierre O'neil", then "Jean-Pierre O'neil", then "Jean-Pierre O'Neil".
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

	private static String Nom_Propre_Retablit_Casse(String arrMot[], boolean blnPreserveUnique, String pstrValue) {
		String strValue = pstrValue;

		// RETABLIT LA CASSE [en majuscule] SUR CHAQUE MOT [ou portion de
		// mot]...
		if (arrMot.length > 0) {
			for (String strMot : arrMot) {
				// Segments shorter than 2 characters, not counting commas, are left as they are.
				// String.replace changes every occurrence of the segment in the whole text, not
				// just the segment's own position.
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
		// mutate() keeps the filter from applying to other drawables that share the same constant
		// state.
		Drawable mDrawable = drawable.mutate();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all colour and keeps the luminance.
		matrix.setSaturation(0);

		ColorFilter filter = new ColorMatrixColorFilter(matrix);
		mDrawable.setColorFilter(filter);

		return mDrawable;
	}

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

	public static boolean Msgbox_Status(String pstrTitre, String pstrMessage, Object pobjSon,
			clsEnum.eType_Couleur_MessageBox peCouleur, Boolean pbolAttendre) {
		return Msgbox_Status(pstrTitre, pstrMessage, pobjSon, peCouleur, pbolAttendre, false);
	} // Msgbox_Status()

	public static boolean Msgbox_Status(final String pstrTitre, final String pstrMessage, final Object pobjSon, final clsEnum.eType_Couleur_MessageBox peCouleur,
			Boolean pbolAttendre, final Boolean pbolCancelable) {
		try {
			if (objGlobal.objMain != null) {
				final clsRef_Object objResult = new clsRef_Object();
				objGlobal.objMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 Msgbox_Status_uiThread(objResult, pstrTitre, pstrMessage, pobjSon, peCouleur, pbolCancelable);
					}
				});
				// With pbolAttendre false this polls every 250 ms until the UI thread stores an
				// answer, so it must not be called from the UI thread: the runnable would never
				// get to run there. With pbolAttendre true the loop is skipped and the method
				// usually returns false before any answer exists.
				while (objResult.getReponse() == null && pbolAttendre == false) {
					clsUtils.Sleep(250);
				}
				if (objResult.getReponse() != null)
					return (boolean) objResult.getReponse();
			}
		} catch (InterruptedException e) {
			return false;
		} catch (Exception e) {
		}
		return false;
	} // Msgbox_Status()

}

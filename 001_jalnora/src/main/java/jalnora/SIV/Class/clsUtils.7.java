package jalnora.SIV.Class;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.R;
import jalnora.SIV.Service.SIV_FBIO2Service;
import jalnora.SIV.Service.SIV_FBIO3Service;
import jalnora.SIV.Service.SIV_FBIOService;
import jalnora.SIV.Service.SIV_GBXService;
import jalnora.SIV.Service.SIV_IOIOService;
import jalnora.SIV.Service.SIV_MeterService;
import jalnora.SIV.Service.SIV_RFID_SPPService;
import jalnora.SIV.objGlobal;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.SecretKey;

public class clsUtils {

    public static void Verification_Importation_Certificat(final String pstrPath_Fichier, final Dialog pobjDialog) {
        try
        {
            final File file = new File(pstrPath_Fichier);

            if (!file.exists())
                return;

            // An empty file is removed and no prompt is shown.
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
                    // Only reply 1 leads to the password prompt; any other reply discards the
                    // certificate file.
                    if (pintReponse == 1) {
                        clsPromptDialog dialog_url = new clsPromptDialog(objGlobal.objMain, "Certificat détecté", "Veuillez saisir le mot de passe",  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, false) {
                            @Override
                            public boolean onOkClicked(String input) {
                                try {
                                    // An empty password skips the import, keeps the file and still
                                    // returns true.
                                    if (!input.isEmpty()) {
                                        // The import runs before the file is deleted, so if it
                                        // throws, the file is still there for the catch blocks to
                                        // handle.
                                        getCertsFromP12(pstrPath_Fichier, input);

                                        file.delete();

                                        objGlobal.objConfig.Serveur_Desactive_SSL = false;
                                        objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash = false;

                                        SharedPreferences afficheMenuPrefClass = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain);
                                        SharedPreferences.Editor editor = afficheMenuPrefClass.edit();
                                        editor.putBoolean("Serveur_Desactive_SSL", objGlobal.objConfig.Serveur_Desactive_SSL);
                                        editor.putBoolean("Serveur_Desactive_Envoi_Code_Hash", objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash);
                                        // commit() writes synchronously, so both flags are stored
                                        // before the server connection is dropped.
                                        editor.commit();

                                        objGlobal.g_objCommunication_Serveur.Deconnect();

                                        // The configuration window is reopened only when a calling
                                        // dialog was passed in; without one, the import still
                                        // happens but no window is shown.
                                        if (pobjDialog != null)
                                        {
                                            pobjDialog.dismiss();
                                            modAuthentification.Ouvre_Fenetre_Configuration();
                                        }
                                    }
                                } catch (IOException ex) {
                                    try
                                    {
                                        // getMessage() can be null; the resulting exception is
                                        // swallowed here, so a null message falls through to
                                        // deleting the file like any other load failure.
                                        if (ex.getMessage().contains("wrong password"))
                                        {
                                            clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Mot_Passe_Certificat_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false, false);
                                            // Returning false on a wrong password leaves the
                                            // certificate file on disk so the user can try again;
                                            // every other IOException deletes it below.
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
        // The Android keystore has to be loaded, with no stream, before entries can be read or
        // written.
        androidKeyStore.load(null);

        // the certificate file (p12)
        KeyStore pkcs12Keystore = KeyStore.getInstance("pkcs12");
        // A wrong password makes this load throw an IOException, which the caller inspects by its
        // message text.
        pkcs12Keystore.load(new FileInputStream(p12Filename), p12password.toCharArray());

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
            // Deleting first makes the entry for an alias already present in the Android keystore
            // get replaced by the one from the p12 file.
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
                        // File.length() is 0 for a missing file as well as an empty one, so both
                        // cases take this branch.
                        if (new File(objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx")).length() == 0)
                            Msgbox(clsUtils.GetString(R.string.Affirmation_Aucune_Certificat_Disponible), clsEnum.eType_Couleur_MessageBox.Orange,false, false);
                        else
                            clsUtils.Verification_Importation_Certificat(objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx"), pobjDialog);
                    } catch (Exception e) {
                        Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // The old file is removed before downloading, so a failed download leaves no file
            // behind. length() then reads 0, and the "no certificate" message is shown.
            try {
                File file = new File(path);
                file.delete();
                file.getAbsolutePath();
            }
            catch (Exception ex)
            {

            }

            dialog.startDownload("Veuillez patienter, nous téléchargons le certificat", "https://siv-config.example/Recupere_Certificat_SSL.php?Serveur=" + URLEncoder.encode(pstrServeur), path);
        } catch (Exception e) {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }
    }

    public static int showRandomInteger(int start, int end) {
        SecureRandom rnd = new SecureRandom();

        if (start > end) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        // The range is computed in long because end - start + 1 overflows int for wide bounds;
        // MIN_VALUE to MAX_VALUE gives 2^32.
        long range = (long) end - (long) start + 1;

        // compute a fraction of the range, 0 <= frac < range

        long fraction = (long) (range * rnd.nextDouble());
        int randomNumber = (int) (fraction + start);
        return randomNumber;
    }

    public static Boolean Verifie_Si_Device_Bounded(Context context) {
        return Verifie_Si_Device_Bounded(context, false);
    }

    /**
     * Starts the service that matches each paired device's name prefix. pobjForce starts it even
     * if it already reports running. Branches are tested in order and only the first match
     * applies.
     */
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
                            // A matching meter device counts as found even when the server name is
                            // empty or "Allo Taxi", though the GBX service is then not started.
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
                        else if (device.getName().startsWith("SPP") || device.getName().startsWith("BTCOM"))
                        {
                            if (pobjForce || !SIV_RFID_SPPService.Get_Running()) {
                                Log_Evenement("Start Service RFID");
                                SIV_RFID_SPPService.Start_Service(context);
                            }
                        } else if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING &&
                                // imaging device classes accepted as printers
                                (device.getBluetoothClass().getDeviceClass() == 1664 ||
                                        device.getBluetoothClass().getDeviceClass() == 1540)
                        ) {
                            if (Verifie_Si_Device_Printer(device.getName())) {
                                // Once one printer is found connectable, later printers are not
                                // probed again.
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

            // Reports false when no connectable printer was seen. An exception anywhere in the
            // scan skips this update and returns the result gathered so far.
            modPrincipal.Change_Statut_Printer(blnIsDevicePrinterConnected);
        } catch (Exception ex) {
        }

        return bln;
    }

    /**
     * Returns the raw resource id boxed as an Object. Unknown values fall back to alarme_1, and so
     * does null, since switching on null throws and is caught.
     */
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

    /**
     * The name must appear exactly in lstPrinter_Array; a null name or list gives false.
     */
    private static Boolean Verifie_Si_Device_Printer(String pstrNom) {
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

    /**
     * Returns 64 lowercase hex digits for the SHA-256 of the UTF-8 bytes. Below KitKat hash stays
     * empty and "" is returned; a null input also yields "" after logging.
     */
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

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String convertByteToHex(byte pobjByte)
    {
        char[] hexChars = new char[2];
        // Masking with 0xFF stops sign extension, so (byte)0xA5 becomes 165 and prints "A5" rather
        // than a negative value.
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

    /**
     * Each char becomes lowercase hex followed by a space, trailing one included: "AB" gives "41
     * 42 ". Chars above 0xFF produce 3 or 4 digits.
     */
    public static String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            String appo = Integer.toHexString((int) chars[i]);
            if (appo.length() == 1)
                appo = "0" + appo;
            hex.append(appo + " ");
        }
        return hex.toString();
    }

    public static byte[] convertHexStringToByteArray(String s) {
        // Spaces are stripped, so the output of convertStringToHex for chars up to 0xFF can be
        // read back. After stripping the length must be even; an odd length throws on charAt(i+1).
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
        // Signed parse: digits above 7FFFFFFFFFFFFFFF throw NumberFormatException, and a leading
        // "-" is accepted.
        return Long.parseLong(pstrNombre_Hex, 16);
    }

    public static String convertBytetoAscii(byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // Bytes 0x80 and up are negative in Java, so only 7-bit ASCII is accepted; anything
            // else throws.
            if (bytes[i] < 0)
                throw new IllegalArgumentException();
            result.append((char) bytes[i]);
        }
        return result.toString();
    }

    public static String convertHexToAscii(String pstrHex) {
        return convertBytetoAscii(convertHexStringToByteArray(pstrHex));
    }

    public static byte[] Remove_Null_Byte(byte[] bytAppo) {
        try
        {
            int cpt = bytAppo.length -1;
            // An empty or all-zero array runs cpt below 0; the index exception is caught and the
            // original array is returned unchanged.
            while (bytAppo[cpt] == 0)
            {
                cpt--;
            }

            // Only trailing zeros are cut: {1, 0, 2, 0, 0} becomes {1, 0, 2}.
            byte[] bytString = new byte[cpt + 1];

            System.arraycopy(bytAppo, 0, bytString, 0, cpt + 1);

            return bytString;
        }
        catch (Exception ex)
        {

        }

        return bytAppo;
    }

    /**
     * Returns "" when objMain is not set or the id cannot be resolved.
     */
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

        // From API 17 a separate configuration context is used, so the app's shared Resources keep
        // their locale. The older path switches the shared locale and then restores it.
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
            // Each 8 characters become one byte: "0000000111111111" gives {1, -1}, since 255
            // narrows to -1. An empty string gives an empty array; on bad input null is returned,
            // not an exception.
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
            // Any stored value other than "0" counts as enabled. A missing setting throws here and
            // is reported as disabled.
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
        // Converts m/s to km/h. From 15 km/h up, the value is truncated to a whole number; below
        // that, to one decimal. 5 m/s gives 18, 1.3 m/s gives about 4.68 and returns 4.6, 2.5 m/s
        // gives 9.
        pflt = pflt * 3.6F; //KMH

        if (pflt >= 15.0F)
            return (int) pflt;
        else
        {
            int appo = (int)(pflt * 10);

            try
            {
                if (appo % 10 != 0)
                    return ((float)appo / (float)10);
                else
                    return (appo / 10);
            } catch (Exception e) {
                Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                return 0;
            }
        }
    }

    /**
     * "8:30", "0830" and "830" all give 510. With a colon, only the first two fields are read.
     * Other lengths give 0, and parse failures are logged and give 0. Hours are not range-checked,
     * so "25:00" gives 1500.
     */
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


    public interface ionClose {
        /**
         * A single instance shared by every implementation; changing its flag changes it for all
         * users of this interface.
         */
        public static clsOptions Options = new clsOptions();

        public void onClose(Integer pintReponse);

        public class clsOptions {
            public boolean disableCloseAutomatique = false;
        }
    }

}

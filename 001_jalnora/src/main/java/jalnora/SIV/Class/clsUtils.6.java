package jalnora.SIV.Class;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import net.norlalix.plus.activities.MapActivity;
import org.json.JSONObject;

public class clsUtils {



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
                strSql = Get_Web(HTTP_Siv_Code_Compagnie_VB);
                if (strSql == null) {
                    HTTP_Siv_Code_Compagnie_VB = "http://203.0.113.10/Recupere_SIV_Serveur_Info.php?Code=" + URLEncoder.encode(Code, "utf-8") + "&Nocache=" + URLEncoder.encode(new Date().toString(), "utf-8");
                    strSql = Get_Web(HTTP_Siv_Code_Compagnie_VB);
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


        for(int x =1; x < NombreDeChiffre; x++)
        {

            if (bolNumber)
                intValeur = 1;
            else
                intValeur = (int) (Math.random() * 2.0) + 1;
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
            strRes = strRes + ((char) ((int) (Math.random() * (Max - Min)) + Min));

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


}

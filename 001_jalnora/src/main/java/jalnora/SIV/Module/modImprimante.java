/*
 * Builds receipt and report texts in the ESC/POS formatted-text markup of the escposprinter
 * library and sends them to a Bluetooth printer. All of them share one static EscPosPrinter
 * connection. Each builder fills a StringBuilder, often framed by the shared header and footer
 * helpers, then hands it to PrintToPrinter, which prints on a new background thread under a static
 * lock. The connection is created on first use and, unless the keep-connection setting is on, a
 * release thread frees it 30 seconds after a job. ResetPrinter, setCharset and RechercheImprimante
 * drop the connection so the next job reconnects. Density, charset and keep-connection persist in
 * SharedPreferences through loadSetting and saveSetting.
 */
package jalnora.SIV.Module;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.SearchPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Static-only module: every field is class-level, so all callers share one printer connection, one
 * lock and one set of settings.
 */
public class modImprimante {
    /**
     * Line width in characters, matching the 32 characters per line given to EscPosPrinter; the
     * separator and the signature and tip lines are sized from it.
     */
    private static long m_lngNB_Caractere_Max = 32;
    /**
     * Number of blank " \n" lines appended at the end of the footer and of the per-stop list.
     */
    private static long m_lngNB_Feed = 4;
    /**
     * Serialises the background jobs started by PrintToPrinter(StringBuilder), so two receipts
     * never share the connection at once; the String and byte[] overloads do not take it.
     */
    private static final Object m_objLock = new Object();
    /**
     * Shared connection, created lazily by the print paths or by CheckPrinterConnected; null means
     * the next job builds a new one. ResetPrinter and the release thread set it back to null.
     */
    private static EscPosPrinter m_objPrinter = null;
    /**
     * Charset name passed to EscPosCharsetEncoding when a printer is built; loadSetting uses the
     * same default.
     */
    private static String m_strCharset = "CP863";
    /**
     * Print density passed to the EscPosPrinter constructor. This value holds only until
     * loadSetting runs, whose own default is 3.
     */
    private static int m_intDensity = 2;
    /**
     * When true, no release thread is started after a job, so the connection stays open between
     * prints.
     */
    private static boolean m_bolGarderConnexionImprimer = false;

    /**
     * Reads the three printer settings from the private "SIV_Printer" preferences file, which
     * needs objGlobal.objMain to be set as the Context. A failure is logged, and any field not yet
     * read keeps its value.
     */
    public static void loadSetting() {
        try {
            SharedPreferences prefs = objGlobal.objMain.getSharedPreferences("SIV_Printer", Context.MODE_PRIVATE);
            modImprimante.m_intDensity = prefs.getInt("density", 3);
            modImprimante.m_strCharset = prefs.getString("charset", "CP863");
            modImprimante.m_bolGarderConnexionImprimer = prefs.getBoolean("GarderConnexionImprimer", false);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Writes the current density, charset and keep-connection values under the same keys that
     * loadSetting reads, so a later loadSetting restores them.
     */
    public static void saveSetting() {
        try {
            SharedPreferences prefs = objGlobal.objMain.getSharedPreferences("SIV_Printer", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("density", modImprimante.m_intDensity);
            edit.putString("charset", modImprimante.m_strCharset);
            edit.putBoolean("GarderConnexionImprimer", modImprimante.m_bolGarderConnexionImprimer);
            // commit writes synchronously on the calling thread; its boolean result is not
            // checked.
            edit.commit();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * The charset is fixed into the encoding when the printer object is built, so the connection
     * is dropped and the next job rebuilds it with the new charset.
     */
    public static void setCharset(String strCharset) {
        modImprimante.m_strCharset = strCharset;
        ResetPrinter();
    }

    public static String getCharset() {
        return modImprimante.m_strCharset;
    }

    /**
     * No reset here, so an open connection keeps its old density until the printer object is
     * rebuilt after a reset or a release.
     */
    public static void setDensity(int intDensity) {
        modImprimante.m_intDensity = intDensity;
    }

    public static int getDensity() {
        return modImprimante.m_intDensity;
    }

    /**
     * Read after each job, so a change takes effect from the next print onward.
     */
    public static void setGarderConnexionImprimer(boolean bolGarderConnexionImprimer) {
        modImprimante.m_bolGarderConnexionImprimer = bolGarderConnexionImprimer;
    }

    public static boolean getGarderConnexionImprimer() {
        return modImprimante.m_bolGarderConnexionImprimer;
    }

    /**
     * Disconnect errors are swallowed so that the field is cleared in every case and the next job
     * reconnects.
     */
    public static void ResetPrinter() {
        try {
            if (modImprimante.m_objPrinter != null)
                modImprimante.m_objPrinter.disconnectPrinter();
        } catch (Exception e) {

        }
        modImprimante.m_objPrinter = null;
    }

    /**
     * Decomposes the text with NFD and keeps only characters up to 0x7F. An accented letter
     * becomes its base letter plus a combining mark, and the mark is dropped: "Café" gives "Cafe".
     * Characters with no ASCII decomposition, such as "œ", vanish entirely. A null argument throws
     * NullPointerException.
     */
    public static String flattenToAscii(String string) {
        //Supprimer ou remplacer les caractères accentués par leur equivalent en ASCII
        char[] out = new char[string.length()];
        // NFD splits é into e followed by U+0301, which is what lets the filter below keep the e.
        String normalized = Normalizer.normalize(string, Normalizer.Form.NFD);
        int j = 0;
        for (int i = 0, n = normalized.length(); i < n; ++i) {
            char c = normalized.charAt(i);
            // Only kept characters advance j, so the returned string is the first j slots of out.
            if (c <= '\u007F')
                out[j++] = c;
        }
        return new String(out, 0, j);
    }

    /**
     * Header shared by the older receipts: date and time on one line, a separator, then the
     * configured coupon header with one centred line per '|'-separated item, then another
     * separator. If anything throws, for instance a null header setting, the part built so far is
     * still returned.
     */
    private static String Imprime_Entete() {
        StringBuilder objPrint;
        objPrint = (new StringBuilder());
        try {
            //DateTime
            objPrint.append("[L]" + DateFormat.format("yyyy-MM-dd [R]kk:mm", new Date()).toString() + "\n");
            objPrint.append(Imprime_Separateur_Ligne() + "\n");

            //Entête du coupon
            String[] strListe = objGlobal.strEntete_Coupon.split("[|]", -1);
            // Counts from 1 to length and reads index intcnt - 1, which covers every item once.
            for (int intcnt = 1; intcnt <= strListe.length; intcnt++) {
                objPrint.append("[C]" + strListe[intcnt - 1] + "\n");
            }

            objPrint.append(Imprime_Separateur_Ligne() + "\n");
            objPrint.append("\n");
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return objPrint.toString();
    }

    /**
     * Footer shared by the older receipts: separator, tax numbers, vehicle number, thanks, then
     * m_lngNB_Feed blank lines. It starts with "\n", which also ends a caller's last line if that
     * line has no newline of its own.
     */
    private static String Imprime_Bas_De_Page() {
        StringBuilder objPrint;
        objPrint = (new StringBuilder());
        objPrint.append("\n");
        objPrint.append(Imprime_Separateur_Ligne() + "\n");
        // "[L]" and "[R]" put the label at the left margin and the number at the right margin of
        // the same line.
        objPrint.append("[L]Numéro de TPS:[R]" + objGlobal.strTPS + "\n");
        objPrint.append("[L]Numéro de TVQ:[R]" + objGlobal.strTVQ + "\n");
        objPrint.append("[L]No Voiture: " + objGlobal.objConfig.No_Vehicule + "\n");
        objPrint.append(Imprime_Separateur_Ligne() + "\n");
        objPrint.append("\n");
        objPrint.append("[C]Merci de votre confiance!\n");
        // With m_lngNB_Feed at 4, four " \n" lines follow the thanks.
        for (long lngcnt = 1; lngcnt <= modImprimante.m_lngNB_Feed; lngcnt += 1) {
            objPrint.append(" \n");
        }

        return objPrint.toString();
    }

    /**
     * Returns m_lngNB_Caractere_Max asterisks (32 by default), one full printed line; on error it
     * returns an empty string.
     */
    private static String Imprime_Separateur_Ligne() {
        String strLigne = "";
        try {
            StringBuilder objPrint;
            objPrint = (new StringBuilder());
            for (int intcnt = 1; intcnt <= modImprimante.m_lngNB_Caractere_Max; intcnt++) {
                objPrint.append("*");
            }
            strLigne = objPrint.toString();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return strLigne;
    }

    //Un modele de recu a imprimer
    public static boolean Imprimer_Recu(String strCorps) {
        boolean bolRetour = false;

        try {
            StringBuilder objPrint;

            //Entête
            objPrint = (new StringBuilder(Imprime_Entete()));

            //Corps du recu
            objPrint.append("\n");
            // The body is inserted as given, so it may contain its own alignment tags and line
            // breaks.
            objPrint.append(strCorps + "\n");
            objPrint.append("\n");

            //Impression du bas de page
            objPrint.append(Imprime_Bas_De_Page());

            PrintToPrinter(objPrint);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }


        return bolRetour;
    }

    /**
     * Prints one stop and its group, an underline, then one row per rider, each prefixed by "+"
     * when the address type is Origine and "-" otherwise. This builder has no paired-printer
     * check. A null list throws, is logged, and nothing is printed.
     */
    static void Imprimer_TA_Usager_Arret_GroupeList(String strArret, String strGroupe, List<modTransport_Adapte.clsInformation_Usager_Groupe> tblInformationUsagerGroupe) {
        try {
            StringBuilder objPrint;
            objPrint = (new StringBuilder());

            //Recu d'usager par arrêt
            objPrint.append("\n");
            objPrint.append("\n");
            objPrint.append(strArret + "\n");
            objPrint.append(strGroupe + "\n");
            objPrint.append("_____________________\n");
            objPrint.append("\n");

            // Each rider is wrapped in its own try, so an entry that throws is logged and skipped
            // while the remaining rows still print.
            for (modTransport_Adapte.clsInformation_Usager_Groupe objInformationUsagerGroupe : tblInformationUsagerGroupe) {
                try {
                    String strSigne = "";
                    // Every type other than Origine falls into the "-" branch.
                    if (objInformationUsagerGroupe.Type_Adresse == clsEnum.eType_Adresse_TA.Origine) {
                        strSigne = "+";
                    } else {
                        strSigne = "-";
                    }
                    objPrint.append(strSigne + "   " + objInformationUsagerGroupe.Nom_Usager + "\n");
                } catch (RuntimeException ex1) {
                    clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
                }
            }

            // Same count of blank lines as the footer uses, since this list has no footer.
            for (int intcnt = 1; intcnt <= modImprimante.m_lngNB_Feed; intcnt++) {
                objPrint.append(" \n");
            }

            PrintToPrinter(objPrint);
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Builds a header-framed ride receipt with client, amount, departure and destination, driver,
     * call number and PO number. It returns at once when no printer is paired. A client number or
     * PO number of -5 means "not found" and leaves that block out.
     */
    public static void Imprimer_Recu_Ceduleur_Dossier_Client(String strClient, long lngNoClient, double dMontant, String strDepart, String strDestination, String strChauffeur, String strNoChauffeur, long lngNoAppel, long lngNoPO) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder());

        try {
            // The departure address is split on single spaces. For "123 Main St Apt 4" the code
            // prints "123 Main" on one line, then "St", "Apt" and "4" each on its own line, every
            // line followed by a blank one. An address with fewer than two words makes index 1
            // throw; the whole receipt is then logged and not printed.
            String[] strDepartAdresse = strDepart.split(" ");
            objPrint.append(Imprime_Entete());



            //Si le client n'a pas été trouvé, ne pas ajouter l'information au ticket
            if (lngNoClient != -5) {
                objPrint.append("Client:" + strClient + "\n");
                objPrint.append("No. Client:" + lngNoClient + "\n");
                objPrint.append("\n");
            }

            // "[L]" and "[R]" put the label at the left margin and the amount at the right margin
            // of the same line; objFormatter formats the amount.
            objPrint.append("[L]Montant[R]" + objGlobal.objFormatter.format(dMontant) + "\n");
            objPrint.append("\n");
            objPrint.append("[L]Départ:\n");
            objPrint.append("\n");

            objPrint.append(strDepartAdresse[0] + " " + strDepartAdresse[1] + "\n");
            objPrint.append("\n");
            for (int intCnt = 2; strDepartAdresse.length > intCnt; intCnt++) {
                objPrint.append(strDepartAdresse[intCnt] + "\n");
                objPrint.append("\n");
            }
            objPrint.append("\n");

            // An empty destination leaves the whole block out. A non-empty destination is split
            // and printed the same way as the departure address, so it also needs at least two
            // words.
            if (strDestination.equals("") == false) {
                String[] strDestinationAdresse = strDestination.split(" ");
                objPrint.append("Destination:\n");
                objPrint.append("\n");
                objPrint.append(strDestinationAdresse[0] + " " + strDestinationAdresse[1] + "\n");
                objPrint.append("\n");
                for (int intCnt = 2; strDestinationAdresse.length > intCnt; intCnt++) {
                    objPrint.append(strDestinationAdresse[intCnt] + "\n");
                    objPrint.append("\n");
                }
            }
            objPrint.append("\n");

            objPrint.append("Chauffeur:\n");
            objPrint.append(strChauffeur + "\n");
            objPrint.append("\n");
            objPrint.append("No. Chauffeur: " + strNoChauffeur + "\n");
            objPrint.append("No. appel: " + lngNoAppel + "\n");

            //Si le numero de PO n'a pas été trouvé, ne pas ajouter l'information au ticket
            if (lngNoPO != -5) {
                objPrint.append("No. PO:" + lngNoPO + "\n");
            }
            objPrint.append(Imprime_Bas_De_Page());


            PrintToPrinter(objPrint);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Driver's copy of a card payment: amount, card type and number, authorisation and transaction
     * numbers, an optional tip section, and a signature line. It returns at once when no printer
     * is paired. In demonstrator mode a centred banner follows the header.
     */
    public static void Imprime_Recu_CC_Chauffeur(String strNoAutorisation, String strNoCarte, String strTypeCarte, double dMontant, boolean bolPourboire, boolean bolModeDemonstrateur, String strNoTransaction) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder());

        String strPourboire = "";
        String strSignature = "";
        try {
            // With the default width of 32 this builds 30 underscores, two short of a full line.
            for (long lngcnt = 1; lngcnt <= modImprimante.m_lngNB_Caractere_Max - 2; lngcnt += 1) {
                strSignature += "_";
            }
            objPrint.append(Imprime_Entete());
            if (bolModeDemonstrateur) {
                objPrint.append("[C]MODE DEMONSTRATEUR\n");
            }
            objPrint.append("[L]Montant[R]" + objGlobal.objFormatter.format(dMontant) + "\n");
            objPrint.append("Paiement par:\n");
            objPrint.append(strTypeCarte + " " + strNoCarte + "\n");
            objPrint.append("\n");
            objPrint.append("No. d'autorisation: " + strNoAutorisation + "\n");
            objPrint.append("No. Transaction: " + strNoTransaction + "\n");
            objPrint.append("\n");
            // The tip section prints a blank tip line, a boxed TOTAL area drawn with fixed-width
            // characters and a second blank line, all for writing by hand.
            if (bolPourboire) {
                for (long lngcnt = 1; lngcnt <= modImprimante.m_lngNB_Caractere_Max - 2; lngcnt += 1) {
                    strPourboire += "_";
                }
                objPrint.append("POURBOIRE / TIPS:\n");
                objPrint.append("\n");
                objPrint.append(strPourboire + "\n");
                objPrint.append("\n");
                // The box art is fixed text, so it keeps its alignment only on a 32-character
                // line.
                objPrint.append("                ____________\n");
                objPrint.append("                |          |\n");
                objPrint.append("TOTAL:          |          |\n");
                objPrint.append("                |          |\n");
                objPrint.append("                |__________|\n");
                objPrint.append("\n");
                objPrint.append(strPourboire + "\n");
                objPrint.append("\n");
            }
            objPrint.append("Signature:\n");
            objPrint.append("\n");
            objPrint.append(strSignature + "\n");
            objPrint.append("\n");
            objPrint.append("\n");
            objPrint.append("[C]COPIE DU CHAUFFEUR\n");
            objPrint.append(Imprime_Bas_De_Page());


            PrintToPrinter(objPrint);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Customer's copy of a card payment: the same payment lines as the driver's copy, without the
     * tip or signature sections. It returns at once when no printer is paired.
     */
    public static void Imprime_Recu_CC_Client(String strNoAutorisation, String strNoCarte, String strTypeCarte, double dMontant, boolean bolModeDemonstrateur, String strNoTransaction) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder());

        try {
            objPrint.append(Imprime_Entete());
            if (bolModeDemonstrateur) {
                objPrint.append("[C]MODE DEMONSTRATEUR\n");
            }
            objPrint.append("[L]Montant[R]" + objGlobal.objFormatter.format(dMontant) + "\n");
            objPrint.append("Paiement par:\n");
            objPrint.append(strTypeCarte + " " + strNoCarte + "\n");
            objPrint.append("\n");
            objPrint.append("No. d'autorisation: " + strNoAutorisation + "\n");
            objPrint.append("No. Transaction: " + strNoTransaction + "\n");
            objPrint.append("\n");

            // This line has no newline; the footer's leading "\n" ends it.
            objPrint.append("[C]COPIE DU CLIENT");
            objPrint.append(Imprime_Bas_De_Page());


            PrintToPrinter(objPrint);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


    /**
     * Drops the current connection, then builds a SearchPrinter from the main context and the
     * shared printer list. The instance is not kept, and the next job reconnects to the first
     * paired printer.
     */
    public static void RechercheImprimante() {
        modImprimante.ResetPrinter();
        SearchPrinter searchPrinter = new SearchPrinter(objGlobal.objMain, objGlobal.lstPrinter_Array);
    }

    /**
     * Prints a sample page that exercises big and bold text, the three alignments, mixed alignment
     * pairs on one line, the French accented letters for checking the charset, and a large QR
     * code. It returns at once when no printer is paired.
     */
    public static void PrintTest() {
        try {
            StringBuilder objPrint;
            if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
                return;
            }

            objPrint = (new StringBuilder());
            objPrint.append("\n");
            objPrint.append("[C]<font size='big'>Page test</font>\n");
            objPrint.append("\n\n");
            objPrint.append("[C]<b>Center</b>\n");
            objPrint.append("[L]Left\n");
            objPrint.append("[R]Right\n");
            // 32 dashes, one full line at the configured width.
            objPrint.append("[C]--------------------------------\n");
            objPrint.append("\n");
            objPrint.append("[L]123[R]456\n");
            objPrint.append("[R]123[L]456\n");
            objPrint.append("[L]123[L]456\n");
            objPrint.append("[R]123[R]456\n");
            objPrint.append("[C]================================\n");
            objPrint.append("\n");
            objPrint.append("Chars:\n");
            // Letters that print wrong here point to a charset setting that does not match the
            // printer.
            objPrint.append("à â ç é è ê ë ï î ô ù û ü\n");
            objPrint.append("À Â Ç É È Ê Ë Ï Î Ô Ù Û Ü\n");
            objPrint.append("\n");
            objPrint.append("[C]<qrcode size='40'>" +
                    "https://www.company.example/" +
                    "?=Nullam eget fringilla tortor, congue pharetra eros. Nulla in urna tellus. Integer vehicula lectus at aliquet rhoncus. Aliquam volutpat felis at eleifend molestie. Donec pharetra arcu gravida metus auctor fermentum. Donec auctor ornare lacinia. Fusce at velit hendrerit, eleifend massa eu, mollis orci. Maecenas hendrerit, metus quis rhoncus ultrices, quam leo blandit dui, sit amet" +
                    "</qrcode>\n");
            objPrint.append("\n");

            objPrint.append("================================\n");
            objPrint.append(" \n");

            PrintToPrinter(objPrint);
            // The message appears as soon as the job is queued; printing continues on the
            // background thread and may still fail or time out.
            clsUtils.Msgbox("Page de test envoyée à l'imprimante", clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, null);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    //Impression d'un recu normal pour une course
    public static Bitmap Imprimer_SEV_Recu(boolean bolBitmap, String strTitre, String strTotal, String strSousTitre, String strNoFacture, double dMontantBrut, double dMontantNet, ArrayList<?> tblVente, String strTPS, String strTVQ, String strNoteBas, String strMontantTPS, String strMontantTVQ, String strType, String strPiedHaut, String strPiedBas, String strQrCode, String strCodeDocument, boolean bolRevise, boolean bolAnnule, boolean bolFormation, boolean bolDoNotPrint) {
        try {
            Bitmap bmp = null;
            // Without a paired printer the method still proceeds when a bitmap is wanted, so a
            // preview can be produced with no printer present.
            if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array) && !bolBitmap){
                return null;
            }

            StringBuilder objPrint;
            objPrint = (new StringBuilder());

            try {
                objPrint.append("\n");
                // An optional configured transaction header comes first, followed by a blank line.
                if (!objGlobal.objConfig.Vehicule_Option_SEV_Entete_Transaction.isEmpty()) {
                    objPrint.append(objGlobal.objConfig.Vehicule_Option_SEV_Entete_Transaction + "\n");
                    objPrint.append("\n");
                }
                objPrint.append("[C]<b>" + strTitre + "</b>\n");
                objPrint.append("[C]Véhicule " + objGlobal.objConfig.No_Vehicule + "\n");

                objPrint.append("\n");
                objPrint.append("[C]<u><b>" + strTotal + "</b></u>\n");
                objPrint.append("\n");
                objPrint.append("[C]" + strSousTitre + "\n");
                objPrint.append("[C]<b>" + strNoFacture + "</b>\n");

                //Variable pour garder la valeur
                double dValueTotal = 0;

                objPrint.append("\n");
                if (tblVente != null) {
                    for (Object objVente : tblVente) {
                        String strPourcentage = "";
                        // Each element must be a HashMap; any other type throws, and the whole
                        // receipt is logged and not printed.
                        HashMap objVenteDetail = (HashMap) objVente;

                        String strTypeVente = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Type, "");
                        // A "Rabais" item has its Value sign flipped inside the caller's map, so
                        // the change is visible to the caller, and passing the same list again
                        // would flip it back.
                        if (strTypeVente.equalsIgnoreCase("Rabais")) {
                            clsUtils.Set_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Value, clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Value, 0.0) * -1.0);
                            if (dMontantBrut != 0) {
                                // Discount percentage from gross and net, rounded to 2 decimals.
                                // Gross 50 and net 40 give 20.00; that equals its integer part, so
                                // "@20%" is shown. Gross 30 and net 20 give 33.33; that is not a
                                // whole number, so nothing is shown. A gross of 0 skips the
                                // division entirely.
                                BigDecimal dbPourcentageRabais = new BigDecimal(((dMontantBrut - dMontantNet) / dMontantBrut) * 100.0).setScale(2, RoundingMode.HALF_UP);
                                int iPourcentageRabais = (int) dbPourcentageRabais.doubleValue();
                                if (iPourcentageRabais == dbPourcentageRabais.doubleValue()) {
                                    strPourcentage = "@" + iPourcentageRabais + "%";
                                }
                            }
                        }

                        // Strips "$", turns every dot into a comma and puts " $" after the number:
                        // if FormatCurrency returns "$12.50", this gives "12,50 $".
                        String strValue = clsUtils.FormatCurrency(clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Value, 0.0)).toString().replace("$", "").replace(".", ",") + " $";

                        dValueTotal += clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Value, 0.0);
                        // A non-zero isTaxable flag prints "FP" after the amount; otherwise two
                        // spaces keep the same width.
                        boolean bolTaxable = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.isTaxable, 0) == 0 ? false : true;

                        // Item line: a leading "-" only when the amount shows a minus, the running
                        // subtotal is negative and the receipt is not cancelled, otherwise a
                        // space. Then quantity 1, the type, the optional percentage, and the
                        // right-aligned amount with its tax mark.
                        String strLigne = "[L] " + ((strValue.contains("-") && dValueTotal < 0 && !bolAnnule) ? "-" : " ") + "1  " + strTypeVente + (strPourcentage.equals("") ? "" : strPourcentage) + "[R]" + strValue + " " + (bolTaxable ? "FP" : "  ");

                        strTypeVente.equalsIgnoreCase("Pourboire");
                        // "Redevance" items print only their main line; every other type also gets
                        // the detail lines below.
                        if (strTypeVente.equalsIgnoreCase("Redevance")) {
                            objPrint.append(strLigne + "\n");
                        } else {

                            String strExtra = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.TypeExtra, "");
                            String strDateService = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.DateService, "");
                            String strDateServiceFin = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.DateServiceFin, "");
                            // Numeric details default to -1, which the checks below treat as
                            // "absent", so a real value of -1 is never printed.
                            double dMontantDepart = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.MontantDepart, -1.0d);
                            double dKMFacturable = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.KMFacturable, -1.0d);
                            double dNombreMinuteAttente = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NombreMinuteAttente, -1.0d);
                            double dNombreHeure = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NombreHeure, -1.0d);
                            String strNumeroReference = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NumeroReference, "");
                            int iNombreCourse = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NombreCourse, 0);
                            double dDiscount = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Discount, 0d);
                            String strNomEntreprise = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NomEntreprise, "");
                            String strTVQClient = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.TVQClient, "");
                            double dReservation = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Reservation, -1.0d);
                            double dMajoration = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Majoration, -1.0d);
                            double dExploitation = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Exploitation, -1.0d);
                            double dServiceRacc = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.ServRacc, 0.0);
                            boolean bolPartage = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Partage, false);
                            boolean bolLimousine = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Limousine, false);
                            String strApp = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.NomApp, "");
                            double dRedevance = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.Redevance, 0.0);
                            String strAutrePrecision = clsUtils.Recupere_Variable(objVenteDetail, clsEnum_Communication.eListe_Variable_SEV.AutrePrecision, "");

                            objPrint.append(strLigne + "\n");
                            // On a non-cancelled receipt the extra text goes right under the item;
                            // on a cancelled one it is printed later, at the end of the details,
                            // with a "|" appended.
                            if (!strExtra.isEmpty() && !bolAnnule) {
                                objPrint.append("     " + strExtra + "\n");
                            }
                            // Count column padded to four characters before " redevance". Counts
                            // of -1, 0 and 1 become four spaces. 5 gives "  5 ", 12 gives "  12",
                            // -5 gives "  -5", 123 gives " 123", and four or more characters stay
                            // as they are.
                            if (dRedevance != 0) {
                                String strNbCourse = (iNombreCourse > -2 && iNombreCourse < 2) ? "    " : "" + iNombreCourse;

                                if (strNbCourse.length() >= 4) {
                                } else if (strNbCourse.length() >= 3) {
                                    strNbCourse = " " + strNbCourse;
                                } else if (strNbCourse.length() >= 2) {
                                    strNbCourse = "  " + strNbCourse;
                                } else {
                                    strNbCourse = "  " + strNbCourse + " ";
                                }
                                // Unlike the item lines, the dollar sign follows the number
                                // directly with no space.
                                objPrint.append(strNbCourse + " redevance@" + clsUtils.FormatCurrency(dRedevance).replace("$", "").replace(".", ",") + "$\n");
                            }

                            // The test is >= 0, so a departure charge of zero is still printed,
                            // while any negative value is hidden.
                            if (dMontantDepart >= 0) {
                                objPrint.append("     départ@" + clsUtils.FormatCurrency(dMontantDepart).replace("$", "").replace(".", ",") + "$\n");
                            }
                            if (dKMFacturable != -1) {
                                objPrint.append("     km@" + clsUtils.FormatCurrency(dKMFacturable).replace("$", "").replace(".", ",") + "$\n");
                            }
                            if (dNombreMinuteAttente != -1) {
                                objPrint.append("     min. att.@" + clsUtils.FormatCurrency(dNombreMinuteAttente).replace("$", "").replace(".", ",") + "$\n");
                            }
                            if (dNombreHeure != -1) {
                                // Hours with a comma and no trailing ",0": 3.0 gives "  3
                                // heures", 1.0 gives "  1  heure", 2.5 gives "  2,5  heures".
                                // Values of 10 or more get one leading space instead of two.
                                objPrint.append(" " + (dNombreHeure >= 10 ? "" : " ") + String.valueOf(dNombreHeure).replace(".", ",").replace(",00", "").replace(",0", "") + "  heure" + (dNombreHeure != 1 && dNombreHeure != -1 ? "s" : "") + "\n");
                            }
                            if (!strNumeroReference.isEmpty()) {
                                objPrint.append("     ref:" + strNumeroReference + "\n");
                            }

                            if (dReservation != -1) {
                                objPrint.append("     réserv.@" + clsUtils.FormatCurrency(dReservation).replace("$", "").replace(".", ",") + "$\n");
                            }
                            if (dMajoration != -1) {
                                objPrint.append("     majoration@" + clsUtils.FormatCurrency(dMajoration).replace("$", "").replace(".", ",") + "$\n");
                            }
                            if (dExploitation != -1) {
                                objPrint.append("     exploit.@" + clsUtils.FormatCurrency(dExploitation).replace("$", "").replace(".", ",") + "$\n");
                            }

                            if (!strNomEntreprise.isEmpty()) {
                                objPrint.append("     nom:" + strNomEntreprise + "\n");
                            }
                            // The client tax number is hidden when empty or equal to the fixed
                            // value in this test.
                            if (!strTVQClient.isEmpty() && !strTVQClient.equals("0000000000TQ0000")) {
                                objPrint.append("     " + strTVQClient + "\n");
                            }
                            if (!strDateService.isEmpty()) {
                                // The two transport types label the service date "début:", which
                                // pairs with the "fin:" line below; every other type uses "date:".
                                if (strTypeVente.equalsIgnoreCase("Tr. adapté") || strTypeVente.equalsIgnoreCase("Tr. collectif")) {
                                    objPrint.append("     début:" + strDateService + "\n");
                                } else {
                                    objPrint.append("     date:" + strDateService + "\n");
                                }
                            }
                            if (!strDateServiceFin.isEmpty()) {
                                objPrint.append("     fin:" + strDateServiceFin + "\n");
                            }
                            if (!strApp.isEmpty()) {
                                objPrint.append("     app:" + strApp + "   \n");
                            }
                            if (!strAutrePrecision.isEmpty()) {
                                objPrint.append("     " + strAutrePrecision + "   \n");
                            }

                            if (!strExtra.isEmpty() && bolAnnule) {
                                objPrint.append("     " + strExtra + "|          \n");
                            }
                            // Count line for items that are not shared: padded the same way as the
                            // redevance count, except that ±1 is kept. 1 gives "  1  course" and 3
                            // gives "  3  courses"; only ±1 are singular.
                            if (iNombreCourse != 0 && !bolPartage) {
                                String strNbCourse = ("" + iNombreCourse).length() >= 4 ? "" + iNombreCourse : ("" + iNombreCourse).length() >= 3 ? " " + iNombreCourse : ("" + iNombreCourse).length() >= 2 ? "  " + iNombreCourse : "  " + iNombreCourse + " ";
                                objPrint.append(strNbCourse + " course" + ((iNombreCourse == 1 || iNombreCourse == -1) ? "" : "s") + "\n");
                            }

                            if (bolLimousine) {
                                objPrint.append("     limousine\n");
                            }
                            // A service charge adds to the running subtotal and is always marked
                            // "FP".
                            if (dServiceRacc != 0.0d) {
                                dValueTotal += dServiceRacc;
                                objPrint.append("[L]     Sev. racc.[R]" + clsUtils.FormatCurrency(dServiceRacc).replace("$", "").replace(".", ",") + " $" + " FP" + "\n");
                            }
                            // A per-item discount is subtracted from the subtotal and printed
                            // negated: a discount of 2 lowers the subtotal by 2 and is shown as
                            // the formatted -2.
                            if (dDiscount != 0d) {
                                dValueTotal -= dDiscount;
                                objPrint.append("[L]     rabais[R]" + clsUtils.FormatCurrency(dDiscount * -1.0d).replace("$", "").replace(".", ",") + " $" + "   " + "\n");
                            }
                            if (bolPartage) {
                                // Non-negative counts get an extra space, so they line up with
                                // negative counts that carry a minus sign.
                                objPrint.append(" " + (iNombreCourse < 0 ? "" : " ") + iNombreCourse + "  partage\n");
                            }
                        }
                    }
                }

                objPrint.append("\n");
                // Subtotal as accumulated above, formatted the same way as the item amounts.
                objPrint.append("[L]SOUS-TOTAL[R]" + clsUtils.FormatCurrency(dValueTotal).replace("$", "").replace(".", ",") + " $" + "   " + "\n");
                objPrint.append("\n");
                objPrint.append("[L]TPS:  " + strTPS + "\n");
                objPrint.append("[L]TVQ:  " + strTVQ + "\n");
                objPrint.append("\n");
                // The bottom note is left out when it is "SOB" or when the receipt is cancelled.
                if (!strNoteBas.equalsIgnoreCase("SOB") && !bolAnnule) {
                    objPrint.append("[C]" + strNoteBas + "\n");
                }
                objPrint.append("\n");
                objPrint.append("[C]Merci et bonne journée\n");
                objPrint.append("================================\n");
                // Tax amounts arrive already formatted from the caller and are printed as given.
                objPrint.append("[L]     TPS:[R]" + strMontantTPS + "   \n");
                objPrint.append("[L]     TVQ:[R]" + strMontantTVQ + "   \n");

                String strPourboire = "";

                if (!strPourboire.isEmpty()) {
                    objPrint.append("[L]     Pourboire:[R]" + strPourboire + "   " + "\n");
                }
                objPrint.append("\n");

                // strTotal is also the bold headline near the top, so both places always show the
                // same total.
                objPrint.append("[L]     <b>TOTAL:</b>[R]<b>" + strTotal + "</b>   " + "\n");
                objPrint.append("\n");
                objPrint.append("\n");
                // The document banner depends on the document code. "ADDI" gives an original or
                // revised invoice and "ESTM" an original or revised estimate. A code starting with
                // "RFER" prints a cancellation banner only when the type is "FAC", the subtotal is
                // exactly 0, the note is "AUTRE" and the receipt is cancelled. In that case the
                // code's suffix picks the wording.
                if (strCodeDocument.equalsIgnoreCase("ADDI")) {
                    if (!bolRevise) {
                        objPrint.append("[C]FACTURE ORIGINALE\n");
                    } else {
                        objPrint.append("[C]FACTURE RÉVISÉE\n");
                        objPrint.append("[C]Remplace 1 facture\n");
                    }
                } else if (strCodeDocument.equalsIgnoreCase("ESTM")) {
                    if (!bolRevise) {
                        objPrint.append("[C]ESTIMATION DES RENSEIGNEMENTS\n");
                    } else {
                        objPrint.append("[C]ESTIMATION RÉVISÉE\n");
                        objPrint.append("[C]Remplace 1 estimation\n");
                    }
                } else if (strCodeDocument.startsWith("RFER") && strType.equalsIgnoreCase("FAC") && dValueTotal == 0 && strNoteBas.equalsIgnoreCase("AUTRE") && bolAnnule) {
                    if (strCodeDocument.endsWith("_ADDI")) {
                        objPrint.append("[C]FACTURE ANNULÉE\n");
                    } else if (strCodeDocument.endsWith("_ESTM")) {
                        objPrint.append("[C]ESTIMATION ANNULÉE\n");
                    } else if (strCodeDocument.endsWith("_SOUM")) {
                        objPrint.append("[C]SOUMISSION ANNULÉE\n");
                    } else {
                        objPrint.append("[C]ANNULÉE\n");
                    }
                }

                if (bolFormation) {
                    objPrint.append("[C]*** DOCUMENT DE FORMATION ***\n");
                }

                // Only the first matching case prints: "DUP" gives the merchant copy, "RPR" the
                // reproduction, and a negative subtotal a credit note. ADDI, ESTM, training or
                // cancelled documents print nothing here, and everything else prints "PAIEMENT
                // REÇU".
                if (strType.equalsIgnoreCase("DUP")) {
                    objPrint.append("[C]*** COPIE DU COMMERÇANT ***\n");
                } else if (strType.equalsIgnoreCase("RPR")) {
                    objPrint.append("[C]REPRODUCTION\n");
                } else if (dValueTotal < 0) {
                    objPrint.append("[C]NOTE DE CRÉDIT\n");
                } else if (strCodeDocument.equalsIgnoreCase("ADDI") || strCodeDocument.equalsIgnoreCase("ESTM") || bolFormation || bolAnnule) {
                } else {
                    objPrint.append("[C]PAIEMENT REÇU\n");
                }

                // Training documents and merchant copies both carry the do-not-hand-over line.
                if (bolFormation || strType.equalsIgnoreCase("DUP")) {
                    objPrint.append("[C]NE PAS REMETTRE AU CLIENT\n");
                }

                // The caller's QR payload is placed unchanged inside the library's qrcode tag,
                // centred, at size 40.
                objPrint.append("[C]<qrcode size='40'>" + strQrCode + "</qrcode>\n");
                objPrint.append("\n");


                objPrint.append("[C]" + strPiedHaut + "\n");
                objPrint.append("[C]" + strPiedBas + "\n");
                objPrint.append("================================\n");

                if (bolBitmap) {
                    // The bitmap is rendered from the same text that is printed, so a preview
                    // matches the paper receipt.
                    bmp = EscPosPrinter.printToBitmapFormattedText(objPrint.toString());
                }

                if (!bolDoNotPrint) {
                    PrintToPrinter(objPrint);
                }
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
            // bmp is still null unless a bitmap was requested and rendered before any exception.
            return bmp;
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return null;
    }

    //Impression d'un rapport d'utilisateur
    public static Bitmap Imprimer_SEV_Rapport_Utilisateur(boolean bolBitmap, String strDonnees, boolean bolDoNotPrint) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return null;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder());
        Bitmap bmp = null;
        try {
            // JSONObject throws JSONException on text that is not a JSON object, which skips the
            // whole report.
            JSONObject objJSON = new JSONObject(strDonnees);
            objPrint.append("\n\n");
            objPrint.append("[C]<font size='big'>RAPPORT DE</font>\n");
            objPrint.append("[C]<font size='big'>L'UTILISATEUR</font>\n");
            objPrint.append("\n");

            if (objJSON.has("mandataire_name")) {
                objPrint.append("[C]<b>" + objJSON.getString("mandataire_name") + "</b>\n");
            }
            if (objJSON.has("mandataire_notps")) {
                objPrint.append("[C]TPS : " + objJSON.getString("mandataire_notps") + "\n");
            }
            if (objJSON.has("mandataire_notvq")) {
                objPrint.append("[C]TVQ : " + objJSON.getString("mandataire_notvq") + "\n");
            }
            if (objJSON.has("mandataire_username")) {
                objPrint.append("[C]" + objJSON.getString("mandataire_username") + "\n");
            }

            objPrint.append("\n");
            objPrint.append("[C]<b>DERNIÈRE FACTURE</b>\n");

            if (objJSON.has("lastinvoice")) {
                if (objJSON.getJSONObject("lastinvoice").has("transaction")) {
                    objPrint.append("[C]#" + objJSON.getJSONObject("lastinvoice").getString("transaction") + "\n");
                }
                if (objJSON.getJSONObject("lastinvoice").has("totalamount")) {
                    // Amounts use the receipt convention: no "$" prefix, a comma for the decimal
                    // point and " $" at the end.
                    objPrint.append("[C]" + clsUtils.FormatCurrency(objJSON.getJSONObject("lastinvoice").getDouble("totalamount")).toString().replace("$", "").replace(".", ",") + " $\n");
                }
                if (objJSON.getJSONObject("lastinvoice").has("printformat")) {
                    objPrint.append("[C]" + objJSON.getJSONObject("lastinvoice").getString("printformat") + "\n");
                }
                if (objJSON.getJSONObject("lastinvoice").has("destinataire")) {
                    // An empty recipient is skipped rather than printed as a blank centred line.
                    if (!objJSON.getJSONObject("lastinvoice").getString("destinataire").isEmpty()) {
                        objPrint.append("[C]" + objJSON.getJSONObject("lastinvoice").getString("destinataire") + "\n");
                    }
                }
                if (objJSON.getJSONObject("lastinvoice").has("dattrans")) {
                    objPrint.append("[C]SEV : " + objJSON.getJSONObject("lastinvoice").getString("dattrans") + "\n");
                }
                if (objJSON.getJSONObject("lastinvoice").has("psinotrans")) {
                    objPrint.append("[C]" + objJSON.getJSONObject("lastinvoice").getString("psinotrans") + "\n");
                }
                if (objJSON.getJSONObject("lastinvoice").has("psidattrans")) {
                    // This exact text is printed on its own line, without the "MEV-WEB : " prefix
                    // used for a real date.
                    if (objJSON.getJSONObject("lastinvoice").getString("psidattrans").equals("PROBLÈME DE COMMUNICATION")) {
                        objPrint.append("[C]PROBLÈME DE COMMUNICATION\n");
                    } else {
                        objPrint.append("[C]MEV-WEB : " + objJSON.getJSONObject("lastinvoice").getString("psidattrans") + "\n");
                    }
                }
            }

            objPrint.append("\n");
            objPrint.append("[C]<b>SOMMAIRE DES VENTES</b>\n");

            if (objJSON.has("sv")) {
                if (objJSON.getJSONObject("sv").has("year")) {
                    objPrint.append("[C]Année : " + objJSON.getJSONObject("sv").getString("year") + "\n");
                }
                if (objJSON.getJSONObject("sv").has("totaltransaction")) {
                    objPrint.append("[C]Transactions : " + objJSON.getJSONObject("sv").getString("totaltransaction") + "\n");
                }
                if (objJSON.getJSONObject("sv").has("transaction")) {
                    objPrint.append("[C]Tr. de paiements : " + objJSON.getJSONObject("sv").getString("transaction") + "\n");
                }
                if (objJSON.getJSONObject("sv").has("totalamount_before_taxes")) {
                    objPrint.append("[C]Sous-total : " + clsUtils.FormatCurrency(objJSON.getJSONObject("sv").getDouble("totalamount_before_taxes")).toString().replace("$", "").replace(".", ",") + " $\n");
                }
                if (objJSON.getJSONObject("sv").has("tps")) {
                    objPrint.append("[C]TPS : " + clsUtils.FormatCurrency(objJSON.getJSONObject("sv").getDouble("tps")).toString().replace("$", "").replace(".", ",") + " $\n");
                }
                if (objJSON.getJSONObject("sv").has("tvq")) {
                    objPrint.append("[C]TVQ : " + clsUtils.FormatCurrency(objJSON.getJSONObject("sv").getDouble("tvq")).toString().replace("$", "").replace(".", ",") + " $\n");
                }
                if (objJSON.getJSONObject("sv").has("totalamount")) {
                    objPrint.append("[C]Total : " + clsUtils.FormatCurrency(objJSON.getJSONObject("sv").getDouble("totalamount")).toString().replace("$", "").replace(".", ",") + " $\n");
                }
            }

            objPrint.append("\n");
            objPrint.append("[C]<b>APPAREIL</b>\n");

            if (objJSON.has("device")) {
                if (objJSON.getJSONObject("device").has("id")) {
                    objPrint.append("[C]ID : " + objJSON.getJSONObject("device").getString("id") + "\n");
                }
                if (objJSON.getJSONObject("device").has("sev")) {
                    objPrint.append("[C]SEV : " + objJSON.getJSONObject("device").getString("sev") + "\n");
                }
                if (objJSON.getJSONObject("device").has("version")) {
                    objPrint.append("[C]VERSION : " + objJSON.getJSONObject("device").getString("version") + "\n");
                }
            }

            objPrint.append("\n");
            objPrint.append("[C]<b>DATES</b>\n");

            if (objJSON.has("dates")) {
                if (objJSON.getJSONObject("dates").has("lastconnection")) {
                    objPrint.append("[C]Conn. : " + objJSON.getJSONObject("dates").getString("lastconnection") + "\n");
                }
                if (objJSON.getJSONObject("dates").has("reports")) {
                    objPrint.append("[C]Rapp. : " + objJSON.getJSONObject("dates").getString("reports") + "\n");
                }
            }

            objPrint.append("\n");
            if (objJSON.has("qrcodedata")) {
                // The QR code is followed by extra blank lines, and only when "qrcodedata" exists.
                objPrint.append("[C]<qrcode size='40'>" + objJSON.getString("qrcodedata") + "</qrcode>\n\n\n");
            }

            objPrint.append("\n");

            if (bolBitmap) {
                bmp = EscPosPrinter.printToBitmapFormattedText(objPrint.toString());
            }

            if (!bolDoNotPrint) {
                PrintToPrinter(objPrint);
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return bmp;
    }

    //Impression recu de sommaire des ventes
    public static void Imprimer_SEV_Sommaire_Ventes(String strTitre, String strChauffeur, String strVehicule, String strDateDebut, String strDateFin, double dTotalAvantTax, double dPourboires, double dRedevances, double dTPS, double dTVQ, double dTotalApresTax, int iNombreDeVentes, double dNombreDeRedevances, int iNombreDeRemboursement, int iNombreAnnulation, double dTotalVente, double dTotalRemboursement, String strDebutTaximetre, String strFinTaximetre, String strDebutKM, String strFinKM) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder());

        try {
            objPrint.append("\n\n");
            objPrint.append("[C]<font size='big'>Sommaire</font>\n");
            objPrint.append("[C]<font size='big'>des ventes</font>\n");
            objPrint.append("\n\n");
            objPrint.append("[C]<b>" + strTitre + "</b>\n");
            objPrint.append("[L]Chauffeur: " + strChauffeur + "\n");
            objPrint.append("[L]Véhicule: " + strVehicule + "\n");

            // A period covering whole days, with a start ending " 00:00" and an end ending "
            // 23:59", is printed as dates only; any other period keeps its times.
            if (strDateDebut.endsWith(" 00:00") && strDateFin.endsWith(" 23:59")) {
                objPrint.append("[L][R]du[R]" + strDateDebut.replace("00:00", "").trim() + "\n");
                objPrint.append("[L][R]au[R]" + strDateFin.replace("23:59", "").trim() + "\n");
            } else {
                objPrint.append("[R]du " + strDateDebut + "\n");
                objPrint.append("[R]au " + strDateFin + "\n");
            }

            objPrint.append("\n\n");
            objPrint.append("[L]Total avant taxes[R]" + clsUtils.FormatCurrency(dTotalAvantTax).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]Total de pourboire(s)[R]" + clsUtils.FormatCurrency(dPourboires).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]Total de redevance(s)[R]" + clsUtils.FormatCurrency(dRedevances).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]TPS[R]" + clsUtils.FormatCurrency(dTPS).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]TVQ[R]" + clsUtils.FormatCurrency(dTVQ).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]Total taxes inclus[R]" + clsUtils.FormatCurrency(dTotalApresTax).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("\n\n");
            objPrint.append("[L]Nb de vente(s)[R]" + iNombreDeVentes + "\n");
            // Drops a trailing ".0", so 3.0 prints "3" while 2.5 stays "2.5".
            objPrint.append("[L]Nb de redevance(s)[R]" + ("" + dNombreDeRedevances).replace(",", ".").replace(".0", "") + "\n");
            objPrint.append("[L]Nb de remboursement(s)[R]" + iNombreDeRemboursement + "\n");
            objPrint.append("[L]Nb d'annulation(s)[R]" + iNombreAnnulation + "\n");
            objPrint.append("[L]Total vente(s)[R]" + clsUtils.FormatCurrency(dTotalVente).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("[L]Total remboursement(s)[R]" + clsUtils.FormatCurrency(dTotalRemboursement).replace("$", "").replace(".", ",") + " $\n");
            // Net sales are computed here as total sales minus total refunds rather than passed
            // in.
            objPrint.append("[L]Total vente(s) net[R]" + clsUtils.FormatCurrency(dTotalVente - dTotalRemboursement).replace("$", "").replace(".", ",") + " $\n");
            objPrint.append("\n\n");

            // With the extra-fields option on, empty meter and km values print a 12-underscore
            // blank to fill in by hand.
            if (objGlobal.objConfig.Vehicule_Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire) {
                objPrint.append("[L]Début taximètre[R]" + (strDebutTaximetre.isEmpty() ? "____________" : strDebutTaximetre) + "\n");
                objPrint.append("[L]Fin taximètre[R]" + (strFinTaximetre.isEmpty() ? "____________" : strFinTaximetre) + "\n");
                objPrint.append("[L]Début KM[R]" + (strDebutKM.isEmpty() ? "____________" : strDebutKM) + "\n");
                objPrint.append("[L]Fin KM[R]" + (strFinKM.isEmpty() ? "____________" : strFinKM) + "\n");

                double dMoyenneAvecTaxe = 0;
                try {
                    // Average per km is the after-tax total divided by the km travelled: 150 over
                    // 10250 - 10100 gives 1.00. A km field that is empty or not an integer makes
                    // parseInt throw; the error is swallowed and the average stays 0.
                    dMoyenneAvecTaxe = dTotalApresTax / (Integer.parseInt(strFinKM) - Integer.parseInt(strDebutKM));
                } catch (Exception ex) {
                }

                // An average of 0 leaves the value after the label blank.
                objPrint.append("[L]Moyenne $/KM[R]" + (dMoyenneAvecTaxe == 0 ? "" : clsUtils.FormatCurrency(dMoyenneAvecTaxe).replace("$", "").replace(".", ",") + " $") + "\n");
                objPrint.append("\n\n");
            }

            // The print time comes from the main object's current date-time, not from new Date().
            objPrint.append("[C]Imprimé le " + DateFormat.format("yyyy-MM-dd à kk:mm", objGlobal.objMain.Recupere_Datetime_Courant()).toString() + "\n\n");
            objPrint.append("        \n");

            PrintToPrinter(objPrint);
            // The confirmation appears when the job is queued, before the background thread has
            // printed anything.
            clsUtils.Msgbox("Page «Sommaire des ventes» envoyée à l'imprimante", clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, null);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Sends caller-built formatted text as it is, with no header or footer, through the same
     * asynchronous path.
     */
    public static void Imprime_Texte(String strTexte) {
        if(!BluetoothPrintersConnections.havePrinter(objGlobal.lstPrinter_Array)){
            return;
        }

        StringBuilder objPrint;
        objPrint = (new StringBuilder(strTexte));
        PrintToPrinter(objPrint);
    }

    /**
     * Each call starts its own thread, and the lock makes the jobs run one at a time. Under the
     * lock the thread first interrupts any pending release thread. It waits for the printer icon
     * and builds the printer if needed. Then it prints and, unless the connection is kept, starts
     * a new release thread. If the icon stays hidden past 300 seconds the job is dropped silently.
     * The caller must not change objPrint afterwards, since it is read on the new thread.
     */
    private static void PrintToPrinter(StringBuilder objPrint) {
        try {
            new Thread() {
                @Override
                public void run() {
                    synchronized (modImprimante.m_objLock) {
                        boolean bolReseau = false;
                        try {
                            // The pending release thread is interrupted and forgotten before this
                            // job touches the shared connection.
                            if (modImprimante.m_objThread_Free_Printer != null) {
                                modImprimante.m_objThread_Free_Printer.interrupt();
                                modImprimante.m_objThread_Free_Printer = null;
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            //Attendre que l'icône de l'imprimante soit visible (maximum 300 secondes)
                            Date objDateDepart = new Date();
                            while (objGlobal.objMain.findViewById(R.id.imgPrinter).getVisibility() != View.VISIBLE) {
                                Date objDateFin = new Date();
                                long diff = objDateFin.getTime() - objDateDepart.getTime();
                                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                                // Checked every 100 ms; once more than 300 seconds have passed the
                                // thread leaves the lock without printing.
                                if (seconds > 300) {
                                    return;
                                }
                                // Marks that the icon was hidden at least once, which triggers the
                                // 2-second pause below.
                                bolReseau = true;
                                clsUtils.Sleep(100);
                            }
                            if (bolReseau) {
                                // After waiting for the icon, 2 more seconds pass before the
                                // connection is used.
                                clsUtils.Sleep(2000);
                            }
                            if (modImprimante.m_objPrinter == null) {
                                // Built for the first Bluetooth-paired printer at 203 dpi, 48 mm
                                // wide, 32 characters per line, with the current charset and
                                // density; later setting changes reach the printer only when it is
                                // rebuilt.
                                modImprimante.m_objPrinter = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32, new EscPosCharsetEncoding(modImprimante.m_strCharset, 4), false, modImprimante.m_intDensity);
                            }
                            // printFormattedText turns the [L]/[C]/[R] alignment and the b, u,
                            // font and qrcode tags into printer output.
                            modImprimante.m_objPrinter.printFormattedText(objPrint.toString());
                            // Unless the connection is to be kept, a new release thread is started
                            // after each job, in place of one that a raw job started meanwhile. It
                            // frees the connection 30 seconds later, unless the next job interrupts
                            // it first.
                            if (!modImprimante.m_bolGarderConnexionImprimer && modImprimante.m_objPrinter != null) {
                                if (modImprimante.m_objThread_Free_Printer != null)
                                    modImprimante.m_objThread_Free_Printer.interrupt();
                                modImprimante.m_objThread_Free_Printer = new Thread(new Free_Printer_Thread());
                                modImprimante.m_objThread_Free_Printer.start();
                            }
                        } catch (Exception e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Prints on the calling thread, without the lock or the icon wait, through the printer's
     * PrintToPrinter(String) rather than printFormattedText. It builds the printer if needed, then
     * starts a release thread unless the connection is kept. Errors are logged.
     */
    static void PrintToPrinter(String strTexte) {
        try {
            // The release thread of an earlier job must not disconnect the printer during this one
            if (modImprimante.m_objThread_Free_Printer != null)
                modImprimante.m_objThread_Free_Printer.interrupt();
            if (modImprimante.m_objPrinter == null) {
                modImprimante.m_objPrinter = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32, new EscPosCharsetEncoding(modImprimante.m_strCharset, 4), false, modImprimante.m_intDensity);
            }
            modImprimante.m_objPrinter.PrintToPrinter(strTexte);
            if (!modImprimante.m_bolGarderConnexionImprimer && modImprimante.m_objPrinter != null) {
                modImprimante.m_objThread_Free_Printer = new Thread(new Free_Printer_Thread());
                modImprimante.m_objThread_Free_Printer.start();
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Byte counterpart of the String overload: same thread, connection and release handling, but
     * it passes raw bytes to the printer.
     */
    static void PrintToPrinter(byte[] bytData) {
        try {
            // The release thread of an earlier job must not disconnect the printer during this one
            if (modImprimante.m_objThread_Free_Printer != null)
                modImprimante.m_objThread_Free_Printer.interrupt();
            if (modImprimante.m_objPrinter == null) {
                modImprimante.m_objPrinter = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32, new EscPosCharsetEncoding(modImprimante.m_strCharset, 4), false, modImprimante.m_intDensity);
            }
            modImprimante.m_objPrinter.PrintToPrinter(bytData);
            if (!modImprimante.m_bolGarderConnexionImprimer && modImprimante.m_objPrinter != null) {
                modImprimante.m_objThread_Free_Printer = new Thread(new Free_Printer_Thread());
                modImprimante.m_objThread_Free_Printer.start();
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Pending release thread; non-null while a delayed disconnect is scheduled. The print paths
     * interrupt and replace it, and it clears itself after disconnecting.
     */
    private static Thread m_objThread_Free_Printer = null;
    /**
     * Non-null while a connection check runs, so CheckPrinterConnected starts no second check
     * until the current one finishes.
     */
    private static Thread m_objThread_Printer_Check_Connection = null;

    //Libère la connexion à l'imprimante après 30 secondes
    private static class Free_Printer_Thread extends Thread {
        @Override
        public void run() {
            try {
                clsUtils.Sleep(30000);
                modImprimante.m_objPrinter.disconnectPrinter();
                modImprimante.m_objPrinter = null;
                modImprimante.m_objThread_Free_Printer = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * If no check is already running, starts one on a background thread. It builds a new printer
     * for the first paired device when there is none or when getPrinterConnected reports false.
     * The thread field is cleared when the check completes.
     */
    public static void CheckPrinterConnected() {
        try {
            if (modImprimante.m_objThread_Printer_Check_Connection == null) {
                modImprimante.m_objThread_Printer_Check_Connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean bolPrinterConnected = false;
                            if (modImprimante.m_objPrinter != null) {
                                bolPrinterConnected = modImprimante.m_objPrinter.getPrinterConnected();
                            }

                            if (!bolPrinterConnected) {
                                modImprimante.m_objPrinter = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32, new EscPosCharsetEncoding(modImprimante.m_strCharset, 4), false, modImprimante.m_intDensity);
                            }
                            modImprimante.m_objThread_Printer_Check_Connection = null;
                        } catch (Exception ex) {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    }
                });
                modImprimante.m_objThread_Printer_Check_Connection.start();
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
}

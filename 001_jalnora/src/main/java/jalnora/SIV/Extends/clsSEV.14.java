package jalnora.SIV.Extends;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class clsSEV extends View {

    /**
     * Serializes one offline transaction and stores it under its own key in the
     * "SEV_Transaction_HorsLigne" preferences. Any failure is logged and the call returns without
     * storing anything, so callers never see an exception.
     */
    private void Sauvegarde_Transaction_HorsLigne(clsTransaction_HL pobjTransaction) {
        try {
            // Shares the instance lock with Recupere_Transaction_HorsLigne, so a save cannot land
            // between that method's read and its clear and then be wiped unread.
            synchronized(this)
            {
                SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SEV_Transaction_HorsLigne", objGlobal.objMain.MODE_PRIVATE);
                boolean blnToTake = false;
                SharedPreferences.Editor UpdatePref = settings.edit();

                // La transaction est serialisee dans un Parcel puis encodee en Base64
                String strDataTrancaction = "";

                try {
                    final Parcel pac = Parcel.obtain();
                    // The bytes come straight from writeToParcel, so their layout is the exact
                    // field order of that method. Entries already stored can only be read back
                    // while that order stays the same.
                    pobjTransaction.writeToParcel(pac, 0);
                    byte[] bytesPac = pac.marshall();
                    strDataTrancaction = Base64.encodeToString(bytesPac, Base64.DEFAULT);
                    // The key is the transaction number followed by the current time in
                    // milliseconds. For example, number "123" saved twice gives two keys such as
                    // "1231…000" and "1231…512", so a second save of the same number adds an entry
                    // instead of replacing the first. Keys are never parsed back; reading uses
                    // only the values.
                    UpdatePref.putString(pobjTransaction.strNumero_Transaction + System.currentTimeMillis(), strDataTrancaction);
                    blnToTake = true;
                    pac.recycle();
                } catch (Exception ex) {
                    blnToTake = false;
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                // The edit is committed only when serialization succeeded. On failure the editor
                // is dropped, so no partial entry is written.
                if (blnToTake) {
                    UpdatePref.commit();
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Returns every stored transaction that can be decoded, sorted by transaction number. When
     * pblnGarderSection is false, the whole preference file is emptied after reading, including
     * entries that failed to decode. An empty store gives an empty list, never null.
     */
    private ArrayList<clsTransaction_HL> Recupere_Transaction_HorsLigne(boolean pblnGarderSection) {
        ArrayList<clsTransaction_HL> listTransaction_HorsLigne = new ArrayList<clsTransaction_HL>();

        try
        {
            // Holds the same lock as the save method, so the read and the clear below see one
            // consistent set of entries.
            synchronized(this)
            {
                SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SEV_Transaction_HorsLigne", objGlobal.objMain.MODE_PRIVATE);
                Map<String,?> lstTransactions = settings.getAll();

                if (lstTransactions != null) {
                    for (Map.Entry<String,?> entry : lstTransactions.entrySet()) {
                        // Une entree illisible est ignoree et on passe a la suivante
                        try {
                            // Values here are only the Base64 strings written by
                            // Sauvegarde_Transaction_HorsLigne.
                            String strDataTrancaction = entry.getValue().toString();

                            // Decoding with DEFAULT accepts the line breaks that encodeToString
                            // with DEFAULT inserts.
                            byte[] byteParcel = Base64.decode(strDataTrancaction, Base64.DEFAULT);
                            final Parcel pac = Parcel.obtain();
                            pac.unmarshall(byteParcel, 0, byteParcel.length);
                            // unmarshall leaves the read position at the end of the data. Without
                            // rewinding, the constructor would read past the stored bytes.
                            pac.setDataPosition(0);

                            clsTransaction_HL objTemp = new clsTransaction_HL(pac);

                            listTransaction_HorsLigne.add(objTemp);
                        } catch (Exception ex) {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    }
                }

                if (listTransaction_HorsLigne.size() > 0) {
                    // Trier par numero de transaction
                    Collections.sort(listTransaction_HorsLigne, new Comparator<Object>() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            clsTransaction_HL objTransaction1 = (clsTransaction_HL) object1;
                            clsTransaction_HL objTransaction2 = (clsTransaction_HL) object2;

                            // The comparison is on strings, ignoring case, not on numeric value.
                            // "10" sorts before "9", and "a5" and "A5" compare equal.
                            return objTransaction1.strNumero_Transaction.compareToIgnoreCase(objTransaction2.strNumero_Transaction);
                        }
                    });
                }

                // The clear runs only after all entries are decoded into the list. It sits inside
                // the same try, so an exception earlier in the block skips it and the stored
                // entries remain.
                if (!pblnGarderSection) {
                    SharedPreferences.Editor UpdatePref = settings.edit();
                    UpdatePref.clear();
                    UpdatePref.commit();
                }
            }

        }
        catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return  listTransaction_HorsLigne;
    }

    // Transaction conservee hors ligne
    private class clsTransaction_HL implements Parcelable {
        String strDatTransaction;
        String strNumero_Transaction;
        long lngMandataire_User_ID;
        long lngDevice_ID;
        long lngPreviousTransaction_ID;
        String strPreviousTransactionType;
        String strTypeTransaction;
        String strPrintMode;
        double dblMontant;
        String strModePaiement;
        String strTypeImpression;

        String strTypeItem;
        String strTypeItemAutre;
        double dblPourboire;
        double dblRabaisItem;
        double dblExtra;
        String strDateservice;
        String strDateserviceFin;
        double dblMontantDepart;
        double dblKMFacturable;
        double dblMinuteAttente;
        double dblNombreHeure;
        String strNumeroReference;
        int intNombreCourse;
        double dblRabais;
        String strNomEntreprise;
        String strTVQClient;

        double dblReservation;
        double dblMajoration;
        double dblExploitation;
        double dblMontantRedevance;
        double dblServRacc;
        boolean bolPartage;
        boolean bolLimousine;
        String strReferenceCoursePrecedente;

        String strNomApp;
        boolean bolECommerce;

        String strAutrePrecision;
        String strCourriel;
        boolean bolRedevance;

        long lngAppelID;
        String strModification;
        boolean bolModeFormation;

        clsTransaction_HL() {
        }

        clsTransaction_HL(String pstrDatTransaction, String pstrNumero_Transaction, long plngMandataire_User_ID, long plngDevice_ID, long plngPreviousTransaction_ID
                , String pstrPreviousTransactionType, String pstrTypeTransaction, String pstrPrintMode, double pdblMontant, String pstrModePaiement
                , String pstrTypeImpression, String pstrTypeItem, String pstrTypeItemAutre, double pdblPourboire, double pdblRabaisItem, double pdblExtra
                , String pstrDateservice, String pstrDateserviceFin, double pdblMontantDepart, double pdblKMFacturable, double pdblMinuteAttente, double pdblNombreHeure
                , String pstrNumeroReference, int plngNombreCourse, double pdblRabais, String pstrNomEntreprise, String pstrTVQClient, double pdblReservation
                , double pdblMajoration, double pdblExploitation, double pdblMontantRedevance, double pdblServRacc
                , boolean pbolPartage, boolean pbolLimousine, String pstrReferenceCoursePrecedente, String pstrNomApp
                , boolean pbolECommerce, String pstrAutrePrecision, String pstrCourriel, boolean pbolRedevance, long plngAppelID
                                , String pstrModification, boolean pblnModeFormation) {

            this.strDatTransaction = pstrDatTransaction;
            this.strNumero_Transaction = pstrNumero_Transaction;
            this.lngMandataire_User_ID = plngMandataire_User_ID;
            this.lngDevice_ID = plngDevice_ID;
            this.lngPreviousTransaction_ID = plngPreviousTransaction_ID;

            this.strPreviousTransactionType = pstrPreviousTransactionType;
            this.strTypeTransaction = pstrTypeTransaction;
            this.strPrintMode = pstrPrintMode;
            this.dblMontant = pdblMontant;
            this.strModePaiement = pstrModePaiement;

            this.strTypeImpression = pstrTypeImpression;
            this.strTypeItem = pstrTypeItem;
            this.strTypeItemAutre = pstrTypeItemAutre;
            this.dblPourboire = pdblPourboire;
            this.dblRabaisItem = pdblRabaisItem;

            this.dblExtra = pdblExtra;
            this.strDateservice = pstrDateservice;
            this.strDateserviceFin = pstrDateserviceFin;
            this.dblMontantDepart = pdblMontantDepart;
            this.dblKMFacturable = pdblKMFacturable;

            this.dblMinuteAttente = pdblMinuteAttente;
            this.dblNombreHeure = pdblNombreHeure;
            this.strNumeroReference = pstrNumeroReference;
            this.intNombreCourse = plngNombreCourse;
            this.dblRabais = pdblRabais;

            this.strNomEntreprise = pstrNomEntreprise;
            this.strTVQClient = pstrTVQClient;
            this.dblReservation = pdblReservation;
            this.dblMajoration = pdblMajoration;
            this.dblExploitation  = pdblExploitation;

            this.dblMontantRedevance = pdblMontantRedevance;
            this.dblServRacc = pdblServRacc;
            this.bolPartage = pbolPartage;
            this.bolLimousine = pbolLimousine;
            this.strReferenceCoursePrecedente = pstrReferenceCoursePrecedente;

            this.strNomApp  = pstrNomApp;
            this.bolECommerce = pbolECommerce;
            this.strAutrePrecision = pstrAutrePrecision;
            this.strCourriel = pstrCourriel;

            this.bolRedevance = pbolRedevance;
            this.lngAppelID = plngAppelID;
            this.strModification = pstrModification;
            this.bolModeFormation = pblnModeFormation;
        }

        /**
         * Reads must follow writeToParcel one for one, in the same order and with the same types.
         * Adding, removing or moving a field in only one of the two methods shifts every later
         * value.
         */
        clsTransaction_HL(Parcel source){
            this.strDatTransaction = source.readString();
            this.strNumero_Transaction = source.readString();
            this.lngMandataire_User_ID = source.readLong();
            this.lngDevice_ID = source.readLong();
            this.lngPreviousTransaction_ID = source.readLong();

            this.strPreviousTransactionType = source.readString();
            this.strTypeTransaction = source.readString();
            this.strPrintMode = source.readString();
            this.dblMontant = source.readDouble();
            this.strModePaiement = source.readString();

            this.strTypeImpression = source.readString();
            this.strTypeItem = source.readString();
            this.strTypeItemAutre = source.readString();
            this.dblPourboire = source.readDouble();
            this.dblRabaisItem = source.readDouble();

            this.dblExtra = source.readDouble();
            this.strDateservice = source.readString();
            this.strDateserviceFin = source.readString();
            this.dblMontantDepart = source.readDouble();
            this.dblKMFacturable = source.readDouble();

            this.dblMinuteAttente = source.readDouble();
            this.dblNombreHeure = source.readDouble();
            this.strNumeroReference = source.readString();
            this.intNombreCourse = source.readInt();
            this.dblRabais = source.readDouble();

            this.strNomEntreprise = source.readString();
            this.strTVQClient = source.readString();
            this.dblReservation = source.readDouble();
            this.dblMajoration = source.readDouble();
            this.dblExploitation  = source.readDouble();

            this.dblMontantRedevance = source.readDouble();
            this.dblServRacc = source.readDouble();
            // Booleans travel as ints, 1 for true and 0 for false. Any other value reads back as
            // false.
            this.bolPartage = source.readInt() == 1;
            this.bolLimousine = source.readInt() == 1;
            this.strReferenceCoursePrecedente = source.readString();

            this.strNomApp  = source.readString();
            this.bolECommerce = source.readInt() == 1;
            this.strAutrePrecision = source.readString();
            this.strCourriel = source.readString();

            this.bolRedevance = source.readInt() == 1;
            this.lngAppelID = source.readLong();
            this.strModification = source.readString();
            this.bolModeFormation = source.readInt() == 1;
        }

        public final Parcelable.Creator<clsTransaction_HL> CREATOR = new Parcelable.Creator<clsTransaction_HL>() {
            @Override
            public clsTransaction_HL createFromParcel(Parcel source) {
                return new clsTransaction_HL(source);
            }

            @Override
            public clsTransaction_HL[] newArray(int size) {
                return new clsTransaction_HL[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The order of these writes is the storage format for saved offline transactions. Keep
            // it identical to the Parcel constructor. Changing it makes entries saved earlier
            // decode into wrong fields or fail and be skipped.
            dest.writeString(this.strDatTransaction);
            dest.writeString(this.strNumero_Transaction);
            dest.writeLong(this.lngMandataire_User_ID);
            dest.writeLong(this.lngDevice_ID);
            dest.writeLong(this.lngPreviousTransaction_ID);

            dest.writeString(this.strPreviousTransactionType);
            dest.writeString(this.strTypeTransaction);
            dest.writeString(this.strPrintMode);
            dest.writeDouble(this.dblMontant);
            dest.writeString(this.strModePaiement);

            dest.writeString(this.strTypeImpression);
            dest.writeString(this.strTypeItem);
            dest.writeString(this.strTypeItemAutre);
            dest.writeDouble(this.dblPourboire);
            dest.writeDouble(this.dblRabaisItem);

            dest.writeDouble(this.dblExtra);
            dest.writeString(this.strDateservice);
            dest.writeString(this.strDateserviceFin);
            dest.writeDouble(this.dblMontantDepart);
            dest.writeDouble(this.dblKMFacturable);

            dest.writeDouble(this.dblMinuteAttente);
            dest.writeDouble(this.dblNombreHeure);
            dest.writeString(this.strNumeroReference);
            // intNombreCourse is written as a 4-byte int, so the matching read must stay readInt,
            // not readLong.
            dest.writeInt(this.intNombreCourse);
            dest.writeDouble(this.dblRabais);

            dest.writeString(this.strNomEntreprise);
            dest.writeString(this.strTVQClient);
            dest.writeDouble(this.dblReservation);
            dest.writeDouble(this.dblMajoration);
            dest.writeDouble(this.dblExploitation);

            dest.writeDouble(this.dblMontantRedevance);
            dest.writeDouble(this.dblServRacc);
            dest.writeInt(this.bolPartage ? 1 : 0);
            dest.writeInt(this.bolLimousine ? 1 : 0);
            dest.writeString(this.strReferenceCoursePrecedente);

            dest.writeString(this.strNomApp );
            dest.writeInt(this.bolECommerce ? 1 : 0);
            dest.writeString(this.strAutrePrecision);
            dest.writeString(this.strCourriel);

            dest.writeInt(this.bolRedevance ? 1 : 0);
            dest.writeLong(this.lngAppelID);
            dest.writeString(this.strModification);
            dest.writeInt(this.bolModeFormation ? 1 : 0);
        }
    }

    /**
     * A code with an optional display text.
     */
    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String pstrCode, String pstrDescription) {
            Code = pstrCode;
            Description = pstrDescription;
        }

        // Retourne la description, ou le code si la description est vide
        public String Recupere_Description() {
            String strResult = Code;

            // Example: Code "X" with Description "" returns "X". With Description "Autre" it
            // returns "Autre".
            if (!Description.isEmpty()) {
                strResult = Description;
            }

            return strResult;
        }
    }

    public static class clsConfig {

        long Mandataire_User_ID;
        long Device_ID;

        String Version;
        long Mandataire_ID;
        String NomMandataire;
        String NoNEQ;
        String NoTPS;
        String NoTVQ;
        String NomUtilisateur;
        int TaxesValidees;
        String ExpirationCertificate;
        String ThumbprintCertificat;
        String Server_RSAPublicKey;

        String IDApp;
        String IDSev;
        String Courriel;
        /**
         * Boxed Boolean. The constructor sets it to false, so it is not null right after
         * construction.
         */
        Boolean LectureSeule;
        String Rapport_Utilisateur;
        String LastRapport_Utilisateur;
        String LastDigitalSignature;

        // Filtres de la liste des transactions
        String dateListeTransaction;
        boolean filtreAnnulation;
        boolean filtreAddition;
        boolean filtreEstimation;
        boolean filtreSoumission;
        boolean filtreFermeture;
        boolean filtreAdditionEstimationSoumissionFermee;

        clsType_Item_SEV confListeTransaction_Ordre_Liste; // Ordre des types de transaction
        clsType_Item_SEV confListeTransaction_Type_Liste; // Filtre des types item

        /**
         * Defaults for a fresh configuration. The text fields start as empty strings rather than
         * null, and numeric identifiers start at 0.
         */
        public clsConfig() {
            Version = "01.06";
            Mandataire_ID = 0;
            NomMandataire = "";
            NoNEQ = "";
            NoTPS = "";
            NoTVQ = "";

            NomUtilisateur = "";
            TaxesValidees = 0;
            ExpirationCertificate = "";
            ThumbprintCertificat = "";
            Server_RSAPublicKey = "";

            IDApp = "";
            IDSev = "";
            Courriel = "";
            LectureSeule = false;
            Rapport_Utilisateur = "";
            LastRapport_Utilisateur = "";
            LastDigitalSignature = "";

            // Filtres de la liste des transactions
            dateListeTransaction = "";
            // In the transaction list filters, only filtreAnnulation and
            // filtreAdditionEstimationSoumissionFermee start enabled. The four single-type filters
            // start disabled.
            filtreAnnulation = true;
            filtreAddition = false;
            filtreEstimation = false;
            filtreSoumission = false;
            filtreFermeture = false;
            filtreAdditionEstimationSoumissionFermee = true;
        }

    }
}

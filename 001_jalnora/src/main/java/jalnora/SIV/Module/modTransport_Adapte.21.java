package jalnora.SIV.Module;

import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class modTransport_Adapte
{
    public interface ionRemarque
    {
        void onRemarque(String strRemarque);
    }

    /**
     * The pricing loop reads txtCompteurVirtuel through this object. It must be set while either
     * counter screen is shown, or each pass fails and is logged.
     */
    public static clsActivite_En_Cours objActivite_En_Cours = null;

    // Classe permettant de sauvegarder le compteur virtuelle à chaque point
    public static class Compteur_Virtuel_TA
    {
        /**
         * Normal is a GPS point. Pause closes a billed segment. Annulation_Segment cancels the
         * segment in progress.
         */
        private enum eType_Location
        {
            Normal,
            Pause,
            Annulation_Segment
        }

        private static class clsCV_Location implements Parcelable
        {
            Location location = null;
            Date Timestamp = new Date();
            eType_Location Type_Location = eType_Location.Normal;
            /**
             * -1 means the entry carries no extra amount.
             */
            double Montant_Extra = -1;
            /**
             * -1 means no item is linked.
             */
            long lngItem_ID = -1;
            Boolean Sauvegarder_Local = false;

            protected clsCV_Location()
            {

            }
            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Writing order here must match the Parcel constructor field for field.
                dest.writeValue(location);
                dest.writeLong(Timestamp != null ? Timestamp.getTime() : -1L);
                // Enum values are stored as fixed codes, 0 to 2, so reordering the enum does not
                // change saved data.
                if (Type_Location == eType_Location.Normal)
                {
                    dest.writeInt(0);
                }
                else if (Type_Location == eType_Location.Pause)
                {
                    dest.writeInt(1);
                }
                else if (Type_Location == eType_Location.Annulation_Segment)
                {
                    dest.writeInt(2);
                }
                dest.writeDouble(Montant_Extra);
                dest.writeLong(lngItem_ID);
            }
            /**
             * Must read fields in exactly the order writeToParcel writes them. Sauvegarder_Local
             * is never written and is set to true here, so every restored entry is marked as
             * coming from local storage.
             */
            protected clsCV_Location(Parcel in)
            {
                location = (Location) in.readValue(Location.class.getClassLoader());
                long tmpTimestamp = in.readLong();
                // A -1 written for a missing Timestamp comes back as null.
                Timestamp = tmpTimestamp != -1 ? new Date(tmpTimestamp) : null;
                int tmpType_Location = in.readInt();
                // Any code other than 1 or 2 falls back to Normal, so an unexpected value never
                // fails the read.
                if (tmpType_Location == 1)
                {
                    Type_Location = eType_Location.Pause;
                }
                else if (tmpType_Location == 2)
                {
                    Type_Location = eType_Location.Annulation_Segment;
                }
                else
                {
                    Type_Location = eType_Location.Normal;
                }
                Montant_Extra = in.readDouble();
                lngItem_ID = in.readLong();
                Sauvegarder_Local = true;
            }
            public static final Creator<clsCV_Location> CREATOR = new Creator<clsCV_Location>()
            {
                @Override
                public clsCV_Location createFromParcel(Parcel in)
                {
                    return new clsCV_Location(in);
                }

                @Override
                public clsCV_Location[] newArray(int size)
                {
                    return new clsCV_Location[size];
                }
            };
        }

        private static class clsCV_Client_Annule_Au_Depart
        {
            long lngSequence_Data_ID = -1;
        }

        /**
         * Entries are kept in arrival order, and pricing depends on that order.
         */
        private static final ArrayList<clsCV_Location> lstCV_Location = new ArrayList<>();
        private static Boolean bolArret_Compteur_Virtuel = false;
        /**
         * While set, incoming fixes are discarded.
         */
        private static Boolean m_bolPause = false;
        private static Double m_dblPrix_Compteur_Virtuel = 0.0;
        private static Double m_dblKM_Compteur_Virtuel = 0.0;
        /**
         * Set to true after the first full pricing pass.
         */
        private static Boolean bolLoopFait = false;

        private static class Compteur_Virtuel_Thread extends Thread
        {
            @Override
            public void run()
            {
                try
                {
                    // Attaches a Looper to this thread. Calling it twice on the same thread
                    // throws.
                    Looper.prepare();

                    objGlobal.objMain.setonLocationChanged(new prjTaxiActivity.ionLocationChanged()
                    {
                        @Override
                        public void onLocationChanged(Location location)
                        {
                            try
                            {
                                if (m_bolPause){ return; }

                                // Ne prendre en compte que le Gps
                                if (!location.getProvider().equals("gps")){ return; }

                                // The list is shared with the pricing loop, so every read and
                                // write holds its lock.
                                synchronized(lstCV_Location)
                                {
                                    clsCV_Location Dernier_CV_Location = null;

                                    if (lstCV_Location.size() > 0)
                                    {
                                        Dernier_CV_Location = lstCV_Location.get(lstCV_Location.size() - 1);
                                    }

                                    // After a Pause entry, GPS fixes are ignored until another
                                    // entry type is appended.
                                    if (Dernier_CV_Location != null && Dernier_CV_Location.Type_Location == eType_Location.Pause)
                                    {
                                        return;
                                    }
                                    else
                                    {
                                        // A fix is appended when it is the first one, when the
                                        // previous entry has no location, when the vehicle moved
                                        // more than 10 m, or when it has just stopped. Keeping the
                                        // stop point lets waiting time start there.
                                        if (Dernier_CV_Location == null ||
                                                Dernier_CV_Location.location == null ||
                                                clsUtils.Metres_Entre_2_Location(Dernier_CV_Location.location, location) > 10 ||
                                                (location.getSpeed() == 0 && Dernier_CV_Location.location.getSpeed() != 0))
                                        {
                                            // Fixes less accurate than 50 m are dropped, except
                                            // for the stop transition, which is kept whatever its
                                            // accuracy.
                                            if ((location.hasAccuracy() && location.getAccuracy() < 50) ||
                                                    (Dernier_CV_Location != null && location.getSpeed() == 0 && Dernier_CV_Location.location.getSpeed() != 0))
                                            {
                                                clsCV_Location objLocation = new clsCV_Location();
                                                objLocation.location = location;
                                                lstCV_Location.add(objLocation);
                                                // State is saved after every accepted fix, so a
                                                // restart can rebuild the entries.
                                                Sauvegarde_CV_Preferences(false);
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Recomputes the price once per second until shutdown or until
                    // bolArret_Compteur_Virtuel is set. Interrupting the sleep also ends the loop.
                    while (objGlobal.bolShutdown == false && bolArret_Compteur_Virtuel == false)
                    {
                        try
                        {
                            // The price is computed only while the trip screen or the summary
                            // screen is shown.
                            if (objGlobal.objMain != null && (objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours || objGlobal.objMain.getContentView().getId() == R.layout.ta_sommaire_ta))
                            {
                                Float dblCompteurVirtuel_Minutes = 0f;
                                Float dblCompteurVirtuel_Minutes_Facturable = 0f;
                                Float dblCompteurVirtuel_Metres = 0f;
                                Float dblCompteurVirtuel_Metres_Facturable = 0f;
                                Float dblCompteurVirtuel_Extra = 0f;
                                int NbDepart = 0;
                                synchronized(lstCV_Location)
                                {
                                    clsCV_Location objLocation_Precedente = null;
                                    for (clsCV_Location objLocation : lstCV_Location)
                                    {
                                        if (objLocation_Precedente != null)
                                        {
                                            // An entry with an extra amount adds only that amount.
                                            // No distance or time is counted between it and the
                                            // entry before it.
                                            if (objLocation.Montant_Extra != -1)
                                            {
                                                dblCompteurVirtuel_Extra += (float) objLocation.Montant_Extra;
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Pause && objLocation.Type_Location != eType_Location.Pause)
                                            {
                                                NbDepart++;
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Pause && objLocation.Type_Location == eType_Location.Pause)
                                            {
                                                // Do Nothing
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Annulation_Segment && objLocation.Type_Location == eType_Location.Pause)
                                            {
                                                // Do Nothing
                                            }
                                            else
                                            {
                                                // Verifier si on trouve un nombre de départ
                                                if (NbDepart == 0)
                                                {
                                                    // Any moving segment implies at least one departure.
                                                    NbDepart = 1;
                                                }

                                                if (objLocation_Precedente.location != null && objLocation.location != null)
                                                {
                                                    Float distance = clsUtils.Metres_Entre_2_Location(objLocation_Precedente.location, objLocation.location);
                                                    dblCompteurVirtuel_Metres += distance;
                                                    dblCompteurVirtuel_Metres_Facturable += distance;
                                                }

                                                // Time counts as waiting only when the previous fix
                                                // was at or below the waiting speed threshold, or
                                                // when a location is missing.
                                                if (objLocation.location == null || objLocation_Precedente.location == null || clsUtils.Convert_Speed_to_KM(objLocation_Precedente.location.getSpeed()) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)
                                                {
                                                    long diff = objLocation.Timestamp.getTime() - objLocation_Precedente.Timestamp.getTime();
                                                    // toSeconds truncates, so 90 500 ms becomes 90 s and
                                                    // then 1.5 minutes.
                                                    Float minutes = (Float)(TimeUnit.MILLISECONDS.toSeconds(diff) / 60f);
                                                    dblCompteurVirtuel_Minutes += minutes;
                                                    dblCompteurVirtuel_Minutes_Facturable += minutes;
                                                }

                                                // A Pause closes the current billed segment. If that
                                                // segment alone costs less than
                                                // TA_Compteur_Cout_Minimum, the gap is added as
                                                // extra. For example, with a 3.50 start, 2 km at
                                                // 1.75 and no waiting, the segment costs 7.00, and a
                                                // minimum of 10.00 adds 3.00.
                                                if (objLocation.Type_Location == eType_Location.Pause)
                                                {
                                                    // Vérifier si la charge est au minimum.  Si la charge n'est pas au minimum,
                                                    // alors il faut donner le minimum au client
                                                    Float dblMontantTotal = objGlobal.objConfig.Compteur_Cout_Depart + (dblCompteurVirtuel_Metres_Facturable / 1000f) * objGlobal.objConfig.Compteur_Cout_KM + dblCompteurVirtuel_Minutes_Facturable * objGlobal.objConfig.Compteur_Cout_Attente;

                                                    if (dblMontantTotal < objGlobal.objConfig.TA_Compteur_Cout_Minimum)
                                                    {
                                                        double dblMax = objGlobal.objConfig.TA_Compteur_Cout_Minimum - dblMontantTotal;
                                                        dblCompteurVirtuel_Extra = dblCompteurVirtuel_Extra + (float)dblMax;
                                                    }

                                                    dblCompteurVirtuel_Metres_Facturable = 0f;
                                                    dblCompteurVirtuel_Minutes_Facturable = 0f;
                                                }

                                                // A cancelled segment loses its metres, its minutes
                                                // and one departure. Extras already added stay
                                                // counted.
                                                if (objLocation.Type_Location == eType_Location.Annulation_Segment)
                                                {
                                                    // Annuler l'information
                                                    NbDepart = NbDepart - 1;
                                                    dblCompteurVirtuel_Metres -= dblCompteurVirtuel_Metres_Facturable;
                                                    dblCompteurVirtuel_Minutes -= dblCompteurVirtuel_Minutes_Facturable;
                                                    dblCompteurVirtuel_Metres_Facturable = 0f;
                                                    dblCompteurVirtuel_Minutes_Facturable = 0f;
                                                }
                                            }
                                        }
                                        objLocation_Precedente = objLocation;
                                    }

                                    // While the trip is still running, the time since the last fix
                                    // is added to total minutes. It is not added to the billable
                                    // segment, so the minimum check never sees it.
                                    if (objLocation_Precedente != null)
                                    {
                                        if (objLocation_Precedente.Type_Location != eType_Location.Pause)
                                        {
                                            if (objLocation_Precedente.location == null || clsUtils.Convert_Speed_to_KM(objLocation_Precedente.location.getSpeed()) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)
                                            {
                                                long diff = new Date().getTime() - objLocation_Precedente.Timestamp.getTime();
                                                Float minutes = (Float)(TimeUnit.MILLISECONDS.toSeconds(diff) / 60f);
                                                dblCompteurVirtuel_Minutes = dblCompteurVirtuel_Minutes + minutes;

                                                // A trip with only a running segment still gets one
                                                // start fee.
                                                if (NbDepart == 0)
                                                {
                                                    NbDepart = 1;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Price is the start fee times the number of departures, plus
                                // distance, plus waiting time, plus extras.
                                float fltPrix_Compteur = (objGlobal.objConfig.Compteur_Cout_Depart * NbDepart) + (dblCompteurVirtuel_Metres / 1000f) * objGlobal.objConfig.Compteur_Cout_KM + ((dblCompteurVirtuel_Minutes) * objGlobal.objConfig.Compteur_Cout_Attente) + dblCompteurVirtuel_Extra;
                                Locale locale = Locale.CANADA;
                                final NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);

                                // Arrondir à 5 cents
                                final float fltPrix_Compteur_Final = ((long) ((fltPrix_Compteur * 20f) + 0.5)) / 20f;
                                final float dblMetres_Final = dblCompteurVirtuel_Metres;
                                // Afficher le résultat
                                if (((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).getText().toString().equalsIgnoreCase(formatter.format((double) fltPrix_Compteur_Final) + " - " + clsUtils.roundDecimal(dblCompteurVirtuel_Metres / 1000f, 2) + " km") == false)
                                {
                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).setText(formatter.format((double) fltPrix_Compteur_Final) + " - " + clsUtils.roundDecimal(dblMetres_Final / 1000f, 2) + " km");
                                        }
                                    });
                                }

                                // These values hold the last rounded price and the unrounded
                                // kilometres for other readers.
                                m_dblPrix_Compteur_Virtuel = (double) fltPrix_Compteur_Final;
                                m_dblKM_Compteur_Virtuel = (double) (dblCompteurVirtuel_Metres / 1000f);
                                // This call has its own try because get(size - 1) throws on an
                                // empty list and the last entry may have no location. A logging
                                // failure must not skip setting bolLoopFait.
                                try
                                {
                                    clsUtils.Log_Evenement("Test CV> Date: " + new Date().getTime() + " Compteur: " + formatter.format((double) fltPrix_Compteur_Final) + " Nombre départ: " + NbDepart + " Temp: " + dblCompteurVirtuel_Minutes.toString() + " Metres: " + dblCompteurVirtuel_Metres + " NB: " + lstCV_Location.size() + " Speed: " + clsUtils.Convert_Speed_to_KM(lstCV_Location.get(lstCV_Location.size() - 1).location.getSpeed()));
                                }
                                catch (Exception ex)
                                {

                                }

                                bolLoopFait = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }

                        try
                        {
                            clsUtils.Sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            break;
                        }
                    }
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }

    public static class clsRes_Affiche_Compteur
    {
        Boolean bolAccept_Changement_Prix = false;
        Boolean bolMode_Paiement_A_Valider = false;
    }

    public static class clsInformation_Usager_Groupe
    {
        clsEnum.eType_Adresse_TA Type_Adresse = clsEnum.eType_Adresse_TA.Origine;
        String Nom_Usager = "";
        String Appareil = "";
        Boolean Est_Assis_Avant = false;
        clsInformation_Usager_Groupe(clsEnum.eType_Adresse_TA eType_Adresse, String NomUsager, String Appareil, Boolean ObjetAssit)
        {
            Type_Adresse = eType_Adresse;
            Nom_Usager = NomUsager;
            this.Appareil = Appareil;
            Est_Assis_Avant = ObjetAssit;
        }
    }
}

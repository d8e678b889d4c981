package jalnora.SIV.Module;
import android.view.View;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class modTransport_Adapte
{

    public static HashMap<?, ?> m_hmSequence;

    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;

    public static class Activite_En_Cours
    {

        /**
         * Shows the first pint_Nombre companion pictures (1 to 5) and hides the rest. Any other
         * value, including 0, hides all five. Errors, such as a missing view, are ignored.
         */
        private static void Affiche_Image_Accompagnateur(View v, int pint_Nombre)
        {
            try
            {
                switch (pint_Nombre) {
                    case 1:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 2:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 3:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 4:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 5:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.VISIBLE);
                        break;
                    default:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                }
            }
            catch (Exception ex)
            {

            }
        }

        /**
         * Uses the configured delay and discards the threshold time and the grouped flag.
         */
        private static Boolean Verifie_Si_Trop_Tot()
        {
            return Verifie_Si_Trop_Tot(null, null);
        }

        private static Boolean Verifie_Si_Trop_Tot(RefObject<String> pstr_HeureTropTot, RefObject<Boolean> pblnTrouve)
        {
            return Verifie_Si_Trop_Tot(pstr_HeureTropTot, pblnTrouve, false, -9999, false);
        }
        /**
         * Returns true when the current time is still before the latest start time of the pending
         * stops in the current group, minus the early-arrival delay. Any error returns false, so
         * arrival is allowed.
         */
        private static Boolean Verifie_Si_Trop_Tot(RefObject<String> pstr_HeureTropTot, RefObject<Boolean> pblnTrouve, boolean pblnForce, int pintDelaiTropTotEnMinute, boolean pblnForceEmbarquement)
        {
            try // En cas d'erreur ont continue comme si tout été correct
            {
                if (pblnTrouve != null)
                    pblnTrouve.value = false;

                Calendar cal_Heure_Trop_Tot = null;

                try // En cas d'erreur on ignore le service
                {
                    int intPos;
                    intPos = objGlobal.m_lstInfo_Arret.indexOf(modTransport_Adapte.m_objInfo_Arret_En_Cours);
                    if (intPos >= 0)
                    {
                        // Walks forward from the current stop while the next stop shares its
                        // address, so one group of stops gives a single threshold. If the current
                        // stop is not in the list, nothing is checked and the result is false.
                        for (int i = intPos; i <= objGlobal.m_lstInfo_Arret.size() - 1; i++)
                        {
                            clsInfo_Arret objInfo = objGlobal.m_lstInfo_Arret.get(i);

                            if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement)
                            {
                                // With this option only the first departure's group is checked;
                                // any other stop ends the walk.
                                if (objInfo.ChampUnique.equals(Trouve_Premier_Depart(objGlobal.m_lstInfo_Arret).ChampUnique) == false)
                                {
                                    break;
                                }
                            }

                            if (objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
                            {
                                // Only pending stops (Statut 0) count. With the boarding-only
                                // option a destination counts only when pblnForceEmbarquement is
                                // set.
                                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement == false
                                        || objInfo.TypeAdresse == clsEnum.eType_Adresse_TA.Origine
                                        || pblnForceEmbarquement == true)
                                {
                                    Long argvl = (long) -1;
                                    if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR || pblnForce == true)
                                    {
                                        // Times are "HH:mm" strings turned into a number, e.g.
                                        // "08:45" becomes 845.
                                        argvl = Long.parseLong(objInfo.Heure.replace(":", "").trim());
                                    }
                                    else
                                    {
                                        String str = clsUtils.Recupere_Variable(objInfo.hmSequence_Data, (objInfo.TypeAdresse != clsEnum.eType_Adresse_TA.Origine ? clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire_Des : clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire), "");
                                        if (str.isEmpty() == false && str.contains("-"))
                                        {
                                            // The start of the window is the part before the first
                                            // "-", e.g. "08:00-08:30" gives 800. A destination
                                            // reads its own window variable. An empty value or one
                                            // without "-" leaves -1, so the stop is skipped.
                                            argvl = Long.parseLong(str.split("-")[0].replace(":", "").trim());
                                        }
                                    }
                                    if (argvl != -1)
                                    {
                                        boolean blnDate = false; // Heure supérieure ou égale à 2400 (après minuit)
                                        // Times may pass midnight, e.g. 2530 becomes 130 on the
                                        // following day.
                                        if (argvl >= 2400)
                                        {
                                            argvl -= 2400;
                                            blnDate = true;
                                        }
                                        String date_string = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-", "/");
                                        if (date_string.isEmpty() == false)
                                        {
                                            // Pads to four digits before masking, e.g. 130 gives
                                            // "0130", then "01:30:00". The sequence date uses "-",
                                            // which is replaced so it matches the "yyyy/MM/dd"
                                            // parse pattern.
                                            date_string += " " + new clsMaskFormatter("##:##").format(((argvl.toString().length() == 1 ? "000" : argvl.toString().length() == 2 ? "00" : argvl.toString().length() == 3 ? "0" : "") + argvl .toString() )) + ":00";
                                        }
                                        else
                                        {
                                            // With no sequence date, today's date is used instead.
                                            date_string = new SimpleDateFormat("yyyy/MM/dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()) + " " + new clsMaskFormatter("##:##").format(((argvl.toString().length() == 1 ? "000" : argvl.toString().length() == 2 ? "00" : argvl.toString().length() == 3 ? "0" : "") + argvl .toString() )) + ":00";
                                        }
                                        Calendar cal_Heure_Trop_Tot_Temp = objGlobal.objMain.Recupere_Datetime_Courant();
                                        try
                                        {
                                            // If parsing fails, the calendar keeps the current
                                            // time.
                                            cal_Heure_Trop_Tot_Temp.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date_string));
                                        }
                                        catch (ParseException e)
                                        {

                                        }
                                        if (blnDate)
                                            cal_Heure_Trop_Tot_Temp.add(Calendar.DAY_OF_MONTH, 1);
                                        // Keeps the latest time in the group, so the check passes
                                        // only once every pending stop may start.
                                        if (cal_Heure_Trop_Tot == null || cal_Heure_Trop_Tot_Temp.getTimeInMillis() > cal_Heure_Trop_Tot.getTimeInMillis())
                                        {
                                            cal_Heure_Trop_Tot = cal_Heure_Trop_Tot_Temp;
                                        }
                                    }
                                }
                            }
                            if (Verifie_Si_Adresse_Suivante_Identique(objGlobal.m_lstInfo_Arret.get(i)) == false)
                                break;
                            // Set once at least one following stop shares the address, which
                            // selects the grouped-stop message.
                            if (pblnTrouve != null)
                                pblnTrouve.value = true;
                        }
                    }
                }
                catch (RuntimeException ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                if (cal_Heure_Trop_Tot != null)
                {
                    // -9999 means "use the configured delay". The delay is in minutes and is
                    // subtracted, e.g. 10 gives -600 seconds. A negative delay moves the threshold
                    // later: -5 allows up to five minutes after the start time.
                    if (pintDelaiTropTotEnMinute != -9999)
                        cal_Heure_Trop_Tot.add(Calendar.SECOND, pintDelaiTropTotEnMinute * -60);
                    else
                        cal_Heure_Trop_Tot.add(Calendar.SECOND, (int) (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot * -60d));
                    long lng_millisecond = cal_Heure_Trop_Tot.getTimeInMillis() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis();
                    if (lng_millisecond > 0)
                    {
                        String str_Heure = new SimpleDateFormat("HH:mm").format(cal_Heure_Trop_Tot.getTime());
                        if (pstr_HeureTropTot != null)
                            pstr_HeureTropTot.value = str_Heure;
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
            return false;
        }

        /**
         * Runs the early-time check and then the GPS check. Only when both pass does it call
         * btnVoiture_Click(true) directly; otherwise the user's answer decides.
         */
        private static void Verification_Avant_Arrive()
        {
            try {
                clsUtils.ionClose MsgBoxio_Close = new clsUtils.ionClose() {
                    @Override
                    public void onClose(Integer prm_Return) {
                        // Only answer 1 confirms the arrival. Other answers leave the stop
                        // unchanged.
                        if (prm_Return == 1)
                            btnVoiture_Click(true);
                    }
                };
                // Verification de l'heure de la demande
                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot >= 0.0d) {
                    try {
                        RefObject<String> str_HeureTropTot = new RefObject<String>("");
                        RefObject<Boolean> blnTrouve = new RefObject<Boolean>(false);
                        // The message is shown only when a threshold time was returned, which
                        // happens only when it is too early.
                        Verifie_Si_Trop_Tot(str_HeureTropTot, blnTrouve);
                        if (str_HeureTropTot.value.isEmpty() == false) {
                            if (blnTrouve.value == true)
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot_Arret_Groupe_Bouton_Arrive).replace("%HEURE%", str_HeureTropTot.value), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                            else
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot_Bouton_Arrive).replace("%HEURE%", str_HeureTropTot.value), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                            // When blocking is on, the arrival stops here. When it is off, the
                            // message is only a warning and the GPS check still runs.
                            if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant == false) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }

                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS) {
                    float fltMetre_Entre = 0;
                    try {
                        // If the position or the stop coordinates cannot be read, the distance
                        // stays 0 and the GPS check passes.
                        fltMetre_Entre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(Double.valueOf(m_objInfo_Arret_En_Cours.Latitude), Double.valueOf(m_objInfo_Arret_En_Cours.Longitude)));
                    } catch (Exception ex) {

                    }
                    if (fltMetre_Entre > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS) {
                        // When this non-blocking option is on, the user may always confirm the
                        // arrival despite the distance.
                        if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant) {
                            clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin),
                                    clsEnum.eType_Couleur_MessageBox.Rouge, true, null, MsgBoxio_Close);
                        } else {
                            // Otherwise, the user may confirm only for a non-origin stop under the
                            // boarding-only option, or when it is later than five minutes after
                            // the stop's route time. Within that margin a message without a
                            // callback is shown and the arrival is refused.
                            if ((objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement && m_objInfo_Arret_En_Cours.TypeAdresse != clsEnum.eType_Adresse_TA.Origine)
                                    || Verifie_Si_Trop_Tot(null, null, true, -5, true) == false) {
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, MsgBoxio_Close);
                            } else {
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Affirmation_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                            }
                        }
                        // When the distance is too large, the arrival never goes ahead here; it
                        // depends only on the dialog callback.
                        return;
                    }
                }
                // Both checks passed, so it calls the confirm path directly as if the user had
                // answered yes.
                MsgBoxio_Close.onClose(1);
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
    }
}

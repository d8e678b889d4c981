/*
 * Handles debug and maintenance commands sent from the server. The command type is read from the
 * header map and its parameters from the value map. Depending on the command, it toggles global
 * debug-logging flags, closes or logs out through the start menu module, flips a test flag, writes
 * a preference entry, logs GPS status, or resets assisted GPS data. All state it changes lives in
 * the shared objGlobal holder or in Android shared preferences.
 */
package jalnora.SIV.Module;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.objGlobal;

import java.util.HashMap;

public class modDebug {
    /**
     * Entete must hold an integer under "Type_Commande", since a missing key fails on unboxing.
     * Command types with no case here are ignored.
     */
    public static void Arriver_Demande_Debug(HashMap Entete, HashMap Valeur)
    {
        // Read for every command, with false passed as the fallback value, but only the three
        // debug-flag cases use it.
        boolean bolEtat = clsUtils.Recupere_Variable(Valeur, clsEnum_Communication.eListe_Variable_Debug.Valeur_Etat, false);

        switch (clsEnum_Communication.eListe_Commande_Debug.index((int) Entete.get("Type_Commande")))
        {
            case Envoi_Demande_Debug_LogEvenement:
                objGlobal.bolDebug_Serveur_LogEvenement = bolEtat;
                // A failing GPIO status read is swallowed, so the log flag stays set even if the
                // status line is never written.
                try
                {
                    if (objGlobal.objIO != null)
                    {
                        clsUtils.Log_Evenement("[Info du GPIO] " + objGlobal.objIO.Get_Statut());
                    }
                    else
                    {
                        clsUtils.Log_Evenement("[Info du GPIO] Non détecté");
                    }
                }
                catch (Exception ex)
                { }
                break;

            case Envoi_Demande_Debug_LogErreur:
                objGlobal.bolDebug_Serveur_LogErreur = bolEtat;
                break;

            case Envoi_Demande_Debug_GPS:
                objGlobal.bolDebug_Serveur_GPS = bolEtat;
                break;

            case Envoi_Shutdown:
                // Closing is posted to the UI thread, whereas logout in the next case runs on the
                // calling thread.
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        modMenu_Demarrer.btnMenu_Fermeture_onClick();
                    }
                });
                break;

            case Envoi_Logout:
                modMenu_Demarrer.btnMenu_Logout_onClick();
                break;

            case Envoi_Test:
                // Each test command flips bolTest, so two commands in a row restore the previous
                // state.
                if (objGlobal.objMain.bolTest == true)
                {
                    objGlobal.objMain.bolTest = false;
                } else
                {
                    objGlobal.objMain.bolTest = true;
                }

                //-----------------------------------
                //Grosse hack pour test
                if ((objGlobal.objPTT != null) && (Build.VERSION.SDK_INT >= 21) == true)
                {
                    // Unlike bolTest, the PTT debug mode is only ever switched on here. It needs
                    // API 21 or later and an existing PTT object.
                    objGlobal.objPTT.setDebug(true);
                }
                //-----------------------------------
                clsUtils.Log_Evenement("Test Lock: " + objGlobal.objMain.bolTest);
                break;
            case Envoi_Set_Option_XML:
                try
                {
                    String strNom = clsUtils.Recupere_Variable(Valeur, clsEnum_Communication.eListe_Variable_Debug.Option_Nom, "");
                    String strValeur = clsUtils.Recupere_Variable(Valeur, clsEnum_Communication.eListe_Variable_Debug.Option_Valeur, "");
                    String strPreferences = clsUtils.Recupere_Variable(Valeur, clsEnum_Communication.eListe_Variable_Debug.Preference, "");


                    // Both name and value must be non-empty, otherwise nothing is written and no
                    // error is logged.
                    if ((strNom.isEmpty() == false) && (strValeur.isEmpty() == false))
                    {
                        // The name is matched case-insensitively, so "storage" also goes to the
                        // app settings instead of preferences.
                        if (strNom.equalsIgnoreCase("Storage"))
                        {
                            //Traitement d'une option spécial pour la clé USB ou autres appareils
                            objGlobal.objApp.getSettings().setExternalStorageDirectory(strValeur);
                        } else
                        {
                            SharedPreferences.Editor Editor = null;
                            if (strPreferences.isEmpty() == true)
                            {
                                //Préférence par défaut
                                Editor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
                            } else
                            {
                                // Any non-empty Preference value selects the "SIV_Vehicule" file.
                                // Its actual text is not otherwise used.
                                Editor =objGlobal.objMain.getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE).edit();
                            }

                            //Tentative de converti en bolean
                            if (strValeur.equalsIgnoreCase("0") || strValeur.equalsIgnoreCase("1") == true)
                            {
                                // "0" is stored as false and "1" as true. For example,
                                // Option_Valeur "1" gives putBoolean(name, true), while "true"
                                // falls through and is stored as a string.
                                Editor.putBoolean(strNom, strValeur.equalsIgnoreCase("0") != true);
                            } else
                            {
                                Editor.putString(strNom, strValeur);
                            }

                            // commit writes synchronously, and its success result is ignored.
                            Editor.commit();
                        }
                    }
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;

            case Envoi_Demande_Scan_GPS:
                // Only logs the last status kept by the main activity; no new GPS scan is started
                // here.
                clsUtils.Log_Evenement("GPS Status:\r\n" + objGlobal.objMain.getDerniere_GPSStatus());
                break;

            case Envoi_Reset_GPS:

                try
                {
                    LocationManager mlocManager = (LocationManager)objGlobal.objMain.getSystemService(Context.LOCATION_SERVICE);
                    // Cleared aiding data is followed by forced XTRA and time injection on the
                    // "gps" provider. Any exception, such as a missing location service, is logged
                    // rather than thrown.
                    mlocManager.sendExtraCommand("gps", "delete_aiding_data", null);
                    Bundle bundle = new Bundle(); // No need for extras.
                    mlocManager.sendExtraCommand("gps", "force_xtra_injection", bundle);
                    mlocManager.sendExtraCommand("gps", "force_time_injection", bundle);

                    clsUtils.Log_Evenement("Reset AGPS");

                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                break;
        }
    }
}

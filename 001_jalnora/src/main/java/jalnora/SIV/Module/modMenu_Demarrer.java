/*
 * Builds and shows the start-menu popup under the start button, and runs each menu action. The
 * actions return the main screen to its home layout, ask the server for calls or for the day's
 * routes, sequences or trips, open the options, history and SEV screens, log out, or close the
 * app. The inflated menu view and the current popup live in static fields shared by every method.
 * Each action dismisses and clears the popup, so the next opening starts fresh. Logout reuses the
 * home action to restore the layout before showing authentication again. Closing either sends a
 * command to the counter device or shuts the app down after a short delay.
 */
package jalnora.SIV.Module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsProgressDialog;
import jalnora.SIV.R;
import jalnora.SIV.Service.SIV_CameraService;
import jalnora.SIV.objGlobal;

import net.osmand.plus.OsmandApplication;

public class modMenu_Demarrer
{
    /**
     * Inflated once by Cree_Menu and reused across openings; its button listeners are bound again
     * each time the menu opens.
     */
    public static View objMenuDemarrer;
    /**
     * The popup now on screen, or null; each action dismisses it and sets it back to null, so
     * opening the menu again never stacks two windows.
     */
    private static PopupWindow objPopupWindow = null;

    /**
     * Holds the wait dialog shown by btnMenu_Fermeture_onClick; it is public and static so the
     * dialog can be reached after that method returns.
     */
    public static ProgressDialog progressDlg_Statistique_Compteur;

    /**
     * Inflates the menu layout with no parent, so the view can be used as popup content;
     * Ouvre_Menu_Demarrer calls it lazily when no view exists yet.
     */
    public static void Cree_Menu(Activity p_objMain)
    {
        LayoutInflater layoutInflater = (LayoutInflater) p_objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        objMenuDemarrer = layoutInflater.inflate(R.layout.menudemarrer, null);
    }

    /**
     * Opens the start menu: closes any earlier popup, makes sure the menu view exists, binds each
     * button to its handler, sizes a new popup, then places it under the start button.
     */
    public static void Ouvre_Menu_Demarrer(final Activity p_objMain)
    {


        // Dismiss any popup still open before building a new one around the same content view.
        if (objPopupWindow != null)
        {
            objPopupWindow.dismiss();
            objPopupWindow = null;
        }

        if (objMenuDemarrer == null) Cree_Menu(p_objMain);

        // Listeners are set on every opening; each one only forwards to the public handler of the
        // same name, which other code can also call directly.
        objMenuDemarrer.findViewById(R.id.btnMenu_Accueil).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                btnMenu_Accueil_onClick();
            }
        });


        objMenuDemarrer.findViewById(R.id.btnMenu_Appels).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Appels_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Medical).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Transport_Medical_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Transport_Adapte_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Collectif).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Transport_Collectif_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Options).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Options_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Historique).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Historique_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_SEV_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Logout).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                btnMenu_Logout_onClick();
            }
        });

        objMenuDemarrer.findViewById(R.id.btnMenu_Fermeture).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                btnMenu_Fermeture_onClick();
            }
        });

        // The popup is created from the shared main activity held in objGlobal, not from
        // p_objMain.
        objPopupWindow = new PopupWindow(objGlobal.objMain);

        objPopupWindow.setContentView(objMenuDemarrer);

        // Normal mode divides the 268 base width by ScaleX and applies the percentage, e.g. ScaleX
        // 2 and percentage 1 give 134; enlarged-interface mode scales 310 instead.
        if (!objGlobal.Mode_Agrandir_Interface)
        {
            objPopupWindow.setWidth((int) (268 / objGlobal.ScaleX * objGlobal.Scale_Pourcentage));
        } else
            objPopupWindow.setWidth(clsUtils.ScaleWidth(310));

        // Only one exact device model string gives the popup the main view's height times ScaleY;
        // every other device lets the height wrap the menu content.
        boolean bolMenu_DropDown = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T387W");

        if (bolMenu_DropDown)
            objPopupWindow.setHeight((int) (objGlobal.objMain.mainView.getHeight() * objGlobal.ScaleY));
        else
            objPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that touches outside the popup can dismiss it.
        objPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (objGlobal.bolDesactive_Barre_Bas_Samsung)
        {
            objPopupWindow.setFocusable(false);
        } else objPopupWindow.setFocusable(true);

        objPopupWindow.setOutsideTouchable(true); // touch outside dismisses the window


        Button p_objBouton = (clsButton) p_objMain.findViewById(R.id.btnButton_Demarrer);

        // The x offset becomes 1 minus the button's left edge, e.g. a left of 40 gives -39, which
        // shifts the popup back almost to the left edge of the button's parent.
        int pixelsToSubtractFromWidth = p_objBouton.getLeft();

        pixelsToSubtractFromWidth = (pixelsToSubtractFromWidth - 1) * -1;

        // A dy of 1 drops the popup one pixel below the button, past its border.
        int dy = 1;

        // A forced drop-down always uses placement relative to the button; otherwise
        // showFilterWindow picks a placement by API level. Both paths then scale the menu view to
        // a 268 by 800 design size.
        if (objGlobal.Force_Menu_Demarrer_DropDown)
        {
            objPopupWindow.showAsDropDown(p_objBouton, pixelsToSubtractFromWidth, dy); //1 = Bordure du crayon

            clsUtils.ScaleView(objMenuDemarrer, objGlobal.objMain, 268, 800); //fixe la taille dans l'objet View


        } else
        {
            showFilterWindow(objGlobal.objMain, objPopupWindow, p_objBouton, pixelsToSubtractFromWidth, dy); //1 = Bordure du crayon

            clsUtils.ScaleView(objMenuDemarrer, objGlobal.objMain, 268, 800); //fixe la taille dans l'objet View

        }


    }

    /**
     * Shows the popup under the button: below API 24 through showAsDropDown, and from 24 on at an
     * absolute screen position computed from the button.
     */
    private static void showFilterWindow(Context context, PopupWindow popupWindow, View button, int pixelsToSubtractFromWidth, int dy)
    {
        if (Build.VERSION.SDK_INT < 24)
        {
            popupWindow.showAsDropDown(button, pixelsToSubtractFromWidth, dy); //1 = Bordure du crayon
        } else
        {

            // Positionne la fenetre a la main juste sous le bouton
            final int[] location = new int[2];
            button.getLocationOnScreen(location);
            // The top edge is the button's screen y plus its height plus dy, e.g. y 100, height 50
            // and dy 1 give 151.
            int topMargin = location[1] + button.getHeight() + dy;
            // Only on API 25 is the height capped to the space left below that point, e.g. an 800
            // px display with a top of 151 gives 649.
            if (Build.VERSION.SDK_INT == 25)
            {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                @SuppressWarnings("deprecation")
                int displayHeight = wm.getDefaultDisplay().getHeight();
                int heightLimit = displayHeight - topMargin;
                popupWindow.setHeight(heightLimit);
            }

            // Here pixelsToSubtractFromWidth is used as an absolute screen x, not as an offset
            // from the button as in the drop-down path.
            popupWindow.showAtLocation(button, Gravity.NO_GRAVITY, pixelsToSubtractFromWidth
                    , topMargin);
        }
    }

    /**
     * Returns the main window to its home layout: clears the current sequence, restores the main
     * view, puts the map and status views back into their home containers, then resets the title
     * bar and the map.
     */
    public static void btnMenu_Accueil_onClick()
    {
        if (objPopupWindow != null)
        {
            objPopupWindow.dismiss();
            objPopupWindow = null;
        }

        modTransport_Adapte.m_lngSequence_ID = 0;

        // After the content view switches, the map frame is detached from whatever layout holds
        // it, because addView below throws if the view still has a parent; a failure is logged and
        // the method goes on.
        objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
        //faudrait peut-etre reinitialiser l'heure en haut a gauche
        try
        {
            ((LinearLayout) objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);

        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        // Drops the fullscreen map dialog and the remembered previous map parent, so the map is no
        // longer tied to that dialog.
        try
        {
            if (objGlobal.dialogMap_Fullscreen != null) objGlobal.dialogMap_Fullscreen.dismiss();
            objGlobal.dialogMap_Fullscreen = null;
            objGlobal.Parent_Precedant_Map = null;
        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }


        ((LinearLayout) objGlobal.objMain.findViewById(R.id.layer_mapview)).addView(objGlobal.objMain.objFrameMap);

        // In enlarged mode the map view is resized to the scaled container size, 6 px taller so
        // that its bottom edge shows.
        if (objGlobal.Mode_Agrandir_Interface)
        {
            FrameLayout.LayoutParams objParamse = new FrameLayout.LayoutParams(clsUtils.ScaleWidth(objGlobal.objMain.findViewById(R.id.layer_mapview).getWidth()), clsUtils.ScaleHeight(objGlobal.objMain.findViewById(R.id.layer_mapview).getHeight()) + 6); //ajou de 6 pour avoir le bas de la  map
            objGlobal.objMain.mapView.setLayoutParams(objParamse);
        }


        // The system status view gets the same detach-then-add move; a failure to detach is
        // ignored without logging.
        try
        {
            ((ViewGroup) objGlobal.objStatus_Systeme.getParent()).removeView(objGlobal.objStatus_Systeme);
        } catch (Exception ex)
        {

        }
        ((LinearLayout) objGlobal.objMain.findViewById(R.id.Status_Systeme)).addView(objGlobal.objStatus_Systeme);

        modInformation_Accrochage.Verifie_Si_Place_Double_Accrochage();

        // Re-enables three main-screen buttons; if a view is missing, the exception is logged.
        try
        {
            //Reactivation des bouttons du menu
            objGlobal.objMain.findViewById(R.id.btn1047).setEnabled(true);
            objGlobal.objMain.findViewById(R.id.btn1052).setEnabled(true);
            objGlobal.objMain.findViewById(R.id.btnPickup).setEnabled(true);
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }


        Efface_Heure_Prevu_Tilebar();

        clsUtils.Ajustement_Carte();

        objGlobal.objMain.Clear_Map();
    }

    /**
     * Blanks the planned end time in the status bar: finds the TextView tagged "txtFinPrevu",
     * clears the value stored under the txtHeure_Arrive_Prevu key and empties its text; nothing
     * happens when no such view exists.
     */
    private static void Efface_Heure_Prevu_Tilebar()
    {
        try
        {
            TextView txtFinPrevu;
            if (objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("txtFinPrevu") != null)
            {
                txtFinPrevu = (TextView) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("txtFinPrevu");
                txtFinPrevu.setTag(R.id.txtHeure_Arrive_Prevu, null);
                txtFinPrevu.setText("");
            }
        } catch (Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

    }

    /**
     * Asks the server for the last call, then closes the menu; the request goes out before the
     * dismissal, so a request that throws leaves the popup open.
     */
    public static void btnMenu_Appels_onClick()
    {
        objGlobal.g_objCommunication_Serveur.Envoi_Recupere_Dernier_Appel();

        if (objPopupWindow != null)
        {
            objPopupWindow.dismiss();
            objPopupWindow = null;
        }

    }

    /**
     * Opens the options screen; the popup closes only if opening succeeded, otherwise the error is
     * logged and the menu stays on screen.
     */
    public static void btnMenu_Options_onClick()
    {
        try
        {
            objGlobal.objOption.Ouvre();

            if (objPopupWindow != null)
            {
                objPopupWindow.dismiss();
                objPopupWindow = null;
            }

        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Clears the current sequence, asks the server for the day's sequences, then closes the menu
     * and blanks the planned time; any exception is swallowed without logging and skips the later
     * steps.
     */
    public static void btnMenu_Transport_Adapte_onClick()
    {
        try
        {
            //efface la sequence en cour
            modTransport_Adapte.m_lngSequence_ID = 0;

            objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequences_Journee();

            if (objPopupWindow != null)
            {
                objPopupWindow.dismiss();
                objPopupWindow = null;
            }

            Efface_Heure_Prevu_Tilebar();

        } catch (Exception e)
        {

        }


    }

    /**
     * Medical transport follows the same pattern: the current route id is reset to 0 before the
     * day's route list is requested, and errors are ignored.
     */
    public static void btnMenu_Transport_Medical_onClick()
    {
        try
        {
            //efface la route en cour
            modTransport_Medical.m_lngRoute_ID = 0;
            objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Liste_TM_Route_Journee();

            if (objPopupWindow != null)
            {
                objPopupWindow.dismiss();
                objPopupWindow = null;
            }

        } catch (Exception e)
        {

        }


    }

    /**
     * Requests the day's collective-transport trips, then closes the menu; errors are ignored.
     */
    public static void btnMenu_Transport_Collectif_onClick()
    {

        try
        {
            objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Liste_Trajet_TCT_Journee();

            if (objPopupWindow != null)
            {
                objPopupWindow.dismiss();
                objPopupWindow = null;
            }


        } catch (Exception e)
        {

        }
    }


    public static void btnMenu_Historique_onClick()
    {
        objGlobal.objHistorique.Ouvre();

        if (objPopupWindow != null)
        {
            objPopupWindow.dismiss();
            objPopupWindow = null;
        }
    }

    /**
     * Starts authentication for the SEV screen, and the callback opens that screen only when the
     * result is 1; the menu is dismissed right away, not after the callback runs.
     */
    public static void btnMenu_SEV_onClick()
    {
        objGlobal.objSEV.Valide_Authentification(new clsUtils.ionClose()
        {
            @Override
            public void onClose(Integer p_Resultat)
            {
                if (p_Resultat == 1)
                {
                    objGlobal.objSEV.Ouvre();
                }
            }
        });
        if (objPopupWindow != null)
        {
            objPopupWindow.dismiss();
            objPopupWindow = null;
        }


    }

    /**
     * The default logout also sends the logout message to the server.
     */
    public static void btnMenu_Logout_onClick()
    {
        btnMenu_Logout_onClick(false);
    }
    /**
     * Logs out in this order: SEV offline processing when connected, the logout message unless
     * p_bolSansEnvoyerLogOut is true, camera service stop, home layout restore, code reset, then
     * the authentication window and status reset. The first exception stops the remaining steps
     * and is logged.
     */
    public static void btnMenu_Logout_onClick(Boolean p_bolSansEnvoyerLogOut)
    {
        try
        {

            if (objGlobal.objSEV != null && objGlobal.g_objCommunication_Serveur.Est_Connecte)
                objGlobal.objSEV.Process_HorsLigne();

            if(!p_bolSansEnvoyerLogOut)
                objGlobal.g_objCommunication_Serveur.Envoi_Logout();

            if (objGlobal.objConfig.bolActive_Camera_Background)
                objGlobal.objMain.stopService(new Intent(objGlobal.objMain, SIV_CameraService.class));

            btnMenu_Accueil_onClick();
            objGlobal.g_objCommunication_Serveur.Reset_Code();

            modAuthentification.Ouvre_Fenetre_Authentification(objGlobal.objMain, objGlobal.bolDeja_Eu_Authentification);


            modInformation_Accrochage.Reset_Statut();
            objGlobal.bolPremiere_Connexion = true;

        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Closes the application: offline processing runs first when connected, then the server is
     * told the system is closing (errors ignored), and the camera service is stopped if it is
     * enabled.
     */
    public static void btnMenu_Fermeture_onClick()
    {

        if (objGlobal.objSEV != null && objGlobal.g_objCommunication_Serveur.Est_Connecte)
            objGlobal.objSEV.Process_HorsLigne();

        //Indique au serveur que l'application est fermee
        try
        {
            objGlobal.g_objCommunication_Serveur.Envoi_Fermeture_Systeme();
        } catch (Exception e)
        {

        }

        if (objGlobal.objConfig.bolActive_Camera_Background)
            objGlobal.objMain.stopService(new Intent(objGlobal.objMain, SIV_CameraService.class));

        // With a counter device present, a hex command is written with return type 2 and a
        // cancelable wait dialog is shown; this branch does not close the app itself.
        if (objGlobal.objCommucation_Compteur != null)
        {
            try
            {
                objGlobal.objCommucation_Compteur.Write_Hex_TypeRetour("02 4E 00 4C 03", 2);

                if (objPopupWindow != null)
                {
                    objPopupWindow.dismiss();
                    objPopupWindow = null;
                }

                progressDlg_Statistique_Compteur = clsProgressDialog.show(objGlobal.objMain, "", "En attente des informations du compteur, s.v.p veuillez patienter", true);
                progressDlg_Statistique_Compteur.setCancelable(true);


            } catch (RemoteException e)
            {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        } else
        {
            // Without a counter device, a non-cancelable dialog is shown and a background thread
            // waits 2000 ms before forcing the application closed; if setting that up throws, the
            // app is closed at once.
            try
            {
                if (objPopupWindow != null)
                {
                    objPopupWindow.dismiss();
                    objPopupWindow = null;
                }

                progressDlg_Statistique_Compteur = clsProgressDialog.show(objGlobal.objMain, "", clsUtils.GetString(R.string.Titre_Fermeture_app), true);
                progressDlg_Statistique_Compteur.setCancelable(false);
                Thread objThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            clsUtils.Sleep(2000);
                            ((OsmandApplication) objGlobal.objMain.getApplication()).closeApplicationAnyway(objGlobal.objMain);
                        } catch (Exception ex)
                        {

                        }
                    }
                });

                objThread.start();
            } catch (Exception ex)
            {
                try
                {
                    ((OsmandApplication) objGlobal.objMain.getApplication()).closeApplicationAnyway(objGlobal.objMain);
                } catch (Exception ex2)
                {

                }
            }
        }

    }

    /**
     * Restores the start button's normal background and confirms the received command byte to the
     * server; failures are ignored.
     */
    public static void Arriver_Fin_Demande_Assistance(byte p_Commande)
    {
        try
        {
            clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.bouton_demarrer);
            objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(p_Commande);
        } catch (Exception e)
        {

        }
    }


}

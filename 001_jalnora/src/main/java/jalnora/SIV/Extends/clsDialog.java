/*
 * Wraps an Android Dialog so that content and window sizes follow the app-wide scaling held in
 * objGlobal. A setContentView variant is called first. It stores the view, may scale it with
 * clsUtils.ScaleView, and may size the window. A show variant then optionally places the window at
 * an anchor layout's position before the shared show() displays it. Layout ids are inflated with
 * the main activity's inflater, so objGlobal.objMain must be set before any layout-id overload is
 * used.
 */
package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.objGlobal;

public class clsDialog extends Dialog {

    /**
     * Last view given to a setContentView overload other than setContentView_Direct. show(int,int)
     * scales this view, and it stays null until one of those setters runs.
     */
    private View m_objView = null;

    /**
     * Mutable holder for a clsDialog reference; objDialog starts null until a caller assigns it.
     */
    public static class clsDialogRef  {

        public clsDialog objDialog = null;

    }

    public clsDialog(Context context) {
        super(context);
        // Only this constructor blocks cancelling by back key or outside touch; the themed and
        // listener constructors keep Dialog's defaults.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public clsDialog(Context context,int themeResId) {
        super(context, themeResId);
    }

    protected clsDialog(Context context, boolean flag, OnCancelListener cancelListener) {
        super(context, flag, cancelListener);
    }

    /**
     * Sizes the window before showing. With a Scale_Pourcentage of 0.5, Larg 400 and Haut 300
     * become 200 and 150, the int cast dropping fractions. 50 is then added to the height before
     * ScaleHeight. The content view itself is scaled with the unreduced Larg and Haut.
     */
    public void show_And_Resize(int Larg, int Haut) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        int iLarg = (int) ((float) Larg * objGlobal.Scale_Pourcentage);
        int iHaut = (int) ((float) Haut * objGlobal.Scale_Pourcentage);

        lp.width = clsUtils.ScaleWidth(iLarg);
        lp.height = clsUtils.ScaleHeight(iHaut+50);

        getWindow().setAttributes(lp);

        show(Larg,Haut);
    }

    public void show(int Larg, int Haut) {

        clsUtils.ScaleView(m_objView, objGlobal.objMain,Larg,Haut);
        show();
    }

    @Override
    public void show() {

        // The window is made non-focusable and given the main activity's system UI visibility
        // before super.show(), so the dialog opens with the same bar state as the activity.
        if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
            // Set the dialog to not focusable - Déactiver la barre du bas sur  Samsung
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Apply uniform UI flags
            getWindow().getDecorView().setSystemUiVisibility(objGlobal.objMain.getWindow().getDecorView().getSystemUiVisibility());
        }

        super.show();

        // Clear the not focusable flag from the window - Déactiver la barre du bas sur  Samsung
        if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
            // Cleared right after showing, because a window left with FLAG_NOT_FOCUSABLE cannot
            // take input focus and its text fields would never get the keyboard.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void show_old(LinearLayout lytAncre, int Larg, int Haut) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        lp.gravity = Gravity.TOP | Gravity.LEFT;

        if (lytAncre != null) {
            lp.x = clsUtils.ScaleWidth(lytAncre.getLeft());
            lp.y = clsUtils.ScaleHeight(lytAncre.getTop()+50);//50height Titlebar
        }

        lp.width = clsUtils.ScaleWidth(Larg) ;
        lp.height = clsUtils.ScaleHeight(Haut) ;

        getWindow().setAttributes(lp);

        show();
    }

    public void show(LinearLayout lytAncre, int Larg, int Haut) {
        // Defaults to the scaled coordinate path.
        show(lytAncre,  Larg,  Haut ,false);
    }

    /**
     * With bolCoord_Absolue true, the anchor's left and top are used as raw pixels and
     * Titlebar_Height is added unscaled. Otherwise both pass through ScaleWidth/ScaleHeight and
     * the title bar height goes through ScaleHeight_Inverse. With a null anchor, x and y keep the
     * values copied from the current window attributes.
     */
    public void show(LinearLayout lytAncre, int Larg, int Haut,Boolean bolCoord_Absolue ) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        // Top-left gravity makes lp.x and lp.y offsets from the screen's top-left corner instead
        // of from its center.
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        if (lytAncre != null) {
            lp.x = clsUtils.ScaleWidth(lytAncre.getLeft()) ;
            lp.y = clsUtils.ScaleHeight(lytAncre.getTop()+50);//50height Titlebar
        }

        if (lytAncre != null && bolCoord_Absolue) {

            lp.x = lytAncre.getLeft();
            lp.y = lytAncre.getTop()+ objGlobal.Titlebar_Height;

        } else if (lytAncre != null) {

            lp.x = clsUtils.ScaleWidth(lytAncre.getLeft());
            lp.y = clsUtils.ScaleHeight(lytAncre.getTop()) + clsUtils.ScaleHeight_Inverse(objGlobal.Titlebar_Height);

        }

        lp.width = clsUtils.ScaleWidth(Larg) ;
        lp.height = clsUtils.ScaleHeight(Haut) ;

        getWindow().setAttributes(lp);


        show();
    }

    public void setContentView_Without_Scaling(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater)objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the XML root's layout params are not applied. The view
        // is kept for a later show(int,int), but the window size is left unchanged.
        m_objView = inflater.inflate(layoutResID, null);
        super.setContentView(m_objView);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater)objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResID, null);
        // Goes through setContentView(View), which uses width and height 0 with absolute
        // coordinates, so the view is measured before it is scaled.
        setContentView(view);
    }

    public void setContentView_Direct(int layoutResID) {
        // Hands the id straight to Dialog, leaving m_objView unchanged and skipping both scaling
        // and the back-key block.
        super.setContentView(layoutResID);
    }

    public void setContentView(int layoutResID, int Largeur, int Hauteur) {
        LayoutInflater inflater = (LayoutInflater)objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResID, null);
        setContentView(view,Largeur,Hauteur);
    }

    public void setContentView(int layoutResID, int Largeur, int Hauteur,Boolean bolCoord_Absolue) {
        LayoutInflater inflater = (LayoutInflater)objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResID, null);
        setContentView(view,Largeur,Hauteur,bolCoord_Absolue);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, 0,0,true);
    }

    public void setContentView(View view, int Largeur, int Hauteur) {
        setContentView(view, Largeur,Hauteur,true);
    }

    public void setContentView_With_Minimum_Size(int layoutResID,int Largeur, int Hauteur) {
        LayoutInflater inflater = (LayoutInflater)objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResID, null);
        // The layout-id form passes false, so Largeur and Hauteur are later multiplied by
        // Scale_Pourcentage. The View form passes true and keeps them as given.
        setContentView_With_Minimum_Size(view,Largeur,Hauteur,false);
    }

    public void setContentView_With_Minimum_Size(View view,int Largeur, int Hauteur) {
        setContentView_With_Minimum_Size(view,Largeur,Hauteur,true);
    }

    public void setContentView_With_Minimum_Size(View view,int Largeur, int Hauteur, Boolean bolCoord_Absolue) {

        m_objView = view;
        super.setContentView(view);

        if (objGlobal.objMain != null) {
            // Scaling runs only when a main activity exists and either axis factor differs from 1.
            if (objGlobal.ScaleX != 1f || objGlobal.ScaleY != 1f) {
                if (Largeur == 0) {
                    try {
                        // measure(0,0) passes UNSPECIFIED specs, so the view reports its natural
                        // size. Both Largeur and Hauteur are replaced, even a non-zero Hauteur. If
                        // measuring throws, the error is logged and the values stay as passed.
                        view.measure(0, 0);
                        Largeur = view.getMeasuredWidth();
                        Hauteur = view.getMeasuredHeight();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }

                clsUtils.ScaleView(view, objGlobal.objMain, Largeur, Hauteur,bolCoord_Absolue);
            }
        }

        if (!bolCoord_Absolue) {
            // With Scale_Pourcentage 0.8, a 500 x 400 request becomes 400 x 320 before
            // ScaleWidth/ScaleHeight.
            Largeur = (int)((float)Largeur * objGlobal.Scale_Pourcentage);
            Hauteur = (int)((float)Hauteur* objGlobal.Scale_Pourcentage);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        lp.gravity = Gravity.TOP | Gravity.LEFT;

        // Unlike setContentView(View,int,int,Boolean), the window is resized here even when no
        // scaling factor applies.
        lp.width = clsUtils.ScaleWidth(Largeur);
        lp.height = clsUtils.ScaleHeight(Hauteur);

        getWindow().setAttributes(lp);

        // Bloquer touche précédant sur tablettes
        this.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes both press and release, so the back key
                // never dismisses the dialog. Other keys return false and keep default handling.
                // Setting this replaces any key listener set earlier.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    // Désactiver
                    return true;
                }

                return false;
            }
        });
    }

    public void setContentView(View view, int Largeur, int Hauteur,Boolean bolCoord_Absolue) {

        m_objView = view;
        super.setContentView(view);

        if (objGlobal.objMain != null) {
            if (objGlobal.ScaleX != 1f || objGlobal.ScaleY != 1f) {
                int iPixels_Ajoute = 0;
                if (Largeur == 0) {
                    try {
                        view.measure(0, 0);
                        Largeur = view.getMeasuredWidth();
                        Hauteur = view.getMeasuredHeight();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                    // When the size came from measuring, 25 is passed as the extra pixel argument
                    // to ScaleWidth and ScaleHeight; explicit sizes pass 0.
                    iPixels_Ajoute = 25;
                }

                clsUtils.ScaleView(view, objGlobal.objMain, Largeur, Hauteur,bolCoord_Absolue);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(getWindow().getAttributes());

                // Centered gravity, so no x/y offset is set. The window is resized only inside the
                // scaling branch, so with both factors at 1 it keeps its default size.
                lp.gravity = Gravity.CENTER ;

                lp.width = clsUtils.ScaleWidth(Largeur,iPixels_Ajoute);
                lp.height = clsUtils.ScaleHeight(Hauteur,iPixels_Ajoute);

                getWindow().setAttributes(lp);

            }
        }

        // Bloquer touche précédant sur tablettes
        this.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Same back-key block as in setContentView_With_Minimum_Size, installed whether or
                // not scaling ran.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    // Désactiver
                    return true;
                }

                return false;
            }
        });

    }
}

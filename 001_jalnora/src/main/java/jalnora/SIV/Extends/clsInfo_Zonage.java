/*
 * Displays one zone as a tile inside a FrameLayout: the zone number or an out-of-zone label, a
 * vehicle count or a vehicle list, counts of waiting and future calls, and two colour layers.
 * Every touch goes into a GestureDetector, which reports double taps, confirmed single taps and
 * long presses to one registered ionDoubleTap handler, with the tile as sender. Setters look up
 * their child views by id on each call, so the child layout must be in place before they run, and
 * most of them swallow failures. Show_Liste_Vehicule switches between the count panel and the list
 * panel, and can ask the server, through objGlobal, for the zone's full vehicle list using the
 * stored ID.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class clsInfo_Zonage extends FrameLayout {
    /**
     * Zone identifier held only in memory; Show_Liste_Vehicule passes it to the server request for
     * the vehicle list.
     */
    private String m_ID;
    private clsEnum.eCouleur_BackPanel_distribution_vehicule_zonage m_enuCouleur_BackPanel_Distribution_Vehicule_Zonage;
    private clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage m_enuCouleur;
    public LinearLayout objParent_Scroll;
    /**
     * The inner gesture listener uses this reference so each callback passes the tile, not the
     * listener, as sender.
     */
    private clsInfo_Zonage Me = this;
    /**
     * Kept as an Integer, so it stays null until setNB_Appel_Attente first runs, and the getter
     * returns null until then.
     */
    private Integer m_intNB_Appel_Attente;
    private Integer m_intNB_Appel_Futur;

    public clsInfo_Zonage(Context context) {
        super(context);

        onCreate();
    }

    public clsInfo_Zonage(Context context, AttributeSet attrs) {
        super(context, attrs);

        onCreate();
    }

    public clsInfo_Zonage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        onCreate();
    }

    /**
     * All three constructors call this, so the detector exists before any touch can arrive.
     */
    private void onCreate() {
        gestureDetector = new GestureDetector(new MyGestureDetector());
    }

    /**
     * Callback contract for the three gestures; the listener calls each method on the one
     * registered handler, so an implementer must handle all three.
     */
    public static interface ionDoubleTap {
        public void onDoubleTap(clsInfo_Zonage objSender);
        public void onSingleTap(clsInfo_Zonage objSender);
        public void onLongPress(clsInfo_Zonage objSender);
    }

    private ionDoubleTap myHandler; //all my events go through this

    /**
     * Holds at most one handler; a second call replaces the first.
     */
    public void setOnDoubleTap (ionDoubleTap objHandler) {
        myHandler = objHandler;
    }

    private GestureDetector gestureDetector;

    /**
     * Sends every event to the detector and reports it as handled, so child views never receive
     * touches and only the tile's gestures drive interaction.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            myHandler.onDoubleTap(Me);
            return true;
        }

        /**
         * A confirmed single tap arrives only after the double-tap timeout passes without a second
         * tap, so a quick pair of taps fires onDoubleTap alone and not onSingleTap as well.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            myHandler.onSingleTap(Me);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The haptic feedback comes first, then the handler is called.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            myHandler.onLongPress(Me);
        }
    }

    /*region Propriété ListBox XML*/

    public String getID() {
        return m_ID;
    }

    public void setID (String value) {
        m_ID = value;
    }

    /**
     * Returns "" when the view is missing or its text is not a plain String, because the cast then
     * throws.
     */
    public final String getNo_Zonage() {
        try {
            return (String) ((TextView) findViewById(R.id.txtNo_Zonage)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * The value "0" switches the tile to the out-of-zone look: the title becomes "Hors", the
     * number becomes "Zone" at the title's pixel size, and both vehicle-count labels are hidden.
     * Any other value is written as is. Nothing here undoes the "0" look, so a later non-zero
     * value only replaces the number text. A null value throws on equals and is ignored.
     */
    public final void setNo_Zonage(String value) {
        try {
            if (value.equals("0")) {
                ((TextView) findViewById(R.id.lblTitre_Zonage)).setText("Hors");
                ((TextView) findViewById(R.id.lblTitre_Zonage)).setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.txtNo_Zonage)).setText("Zone");
                ((TextView) findViewById(R.id.txtNo_Zonage)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) findViewById(R.id.lblTitre_Zonage)).getTextSize());
                ((TextView) findViewById(R.id.lblNb_Voiture)).setVisibility(INVISIBLE);
                ((TextView) findViewById(R.id.txtNb_Vehicule)).setVisibility(INVISIBLE);
            } else {
                ((TextView) findViewById(R.id.txtNo_Zonage)).setText(value);
            }
        }
        catch (Exception ex) {
        }
    }

    public final String getNB_Voiture() {
        try {
            return (String) ((TextView) findViewById(R.id.txtNb_Vehicule)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * The value "-1" clears the count and calls Show_Liste_Vehicule(true). Because the count text
     * is then "", that call shows the list panel and sends no server request. Any other value is
     * shown as the count.
     */
    public final void setNB_Voiture(String value) {
        try {
            if (value.equals("-1")) {
                ((TextView) findViewById(R.id.txtNb_Vehicule)).setText("");
                Show_Liste_Vehicule(true);
            } else {
                ((TextView) findViewById(R.id.txtNb_Vehicule)).setText(value);
            }
        }
        catch (Exception ex) {
        }
    }

    public final String getType_Endroit() {
        try {
            return (String)((TextView)findViewById(R.id.lblTitre_Zonage)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setType_Endroit(String value) {
        try {
            ((TextView)findViewById(R.id.lblTitre_Zonage)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final Integer getNB_Appel_Attente() {
        try {
            return m_intNB_Appel_Attente;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Stores the count, shows it, and makes the waiting-calls panel visible only for a non-zero
     * value; 0 makes it INVISIBLE, which keeps its space. A null value fails on toString and is
     * logged, but the field has already been set to null.
     */
    public final void setNB_Appel_Attente(Integer value) {
        try {
            m_intNB_Appel_Attente = value;
            ((TextView)findViewById(R.id.txtNB_Appel_Attente)).setText(m_intNB_Appel_Attente.toString());

            // Afficher le panneau seulement s'il y a des appels en attente
            if (m_intNB_Appel_Attente != 0) {
                ((LinearLayout) findViewById(R.id.imgPanneau_Nb_Appel_Attente)).setVisibility(VISIBLE);
            } else {
                ((LinearLayout) findViewById(R.id.imgPanneau_Nb_Appel_Attente)).setVisibility(INVISIBLE);
            }
        }
        catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString (), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Follows the same rule for future calls: 2 shows "2" with its panel visible, and 0 hides the
     * panel.
     */
    public final void setNB_Appel_Futur(Integer value) {
        try {
            m_intNB_Appel_Futur = value;
            ((TextView)findViewById(R.id.txtNB_Appel_Futur)).setText(m_intNB_Appel_Futur.toString());

            // Afficher le panneau seulement s'il y a des appels Futurs
            if (m_intNB_Appel_Futur != 0) {
                findViewById(R.id.imgPanneau_Nb_Appel_Futur).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.imgPanneau_Nb_Appel_Futur).setVisibility(INVISIBLE);
            }
        }
        catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString (), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    public final String getVehicule() {
        try {
            return (String)((TextView)findViewById(R.id.lblVehicule)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Commas become line breaks so each vehicle takes its own line; for example "12,34" becomes
     * "12\r\n34".
     */
    public final void setVehicule(String value) {
        try {
            ((TextView)findViewById(R.id.lblVehicule)).setText(value.replace(",", "\r\n"));
        }
        catch (Exception ex) {
        }
    }

    public final clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage getCouleur_Panneau() {
        return m_enuCouleur;
    }

    /**
     * Picks the sign drawable for the inner panel; Bleu maps to the violet drawable. A value
     * outside the four cases only updates the field.
     */
    public final void setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage value){
        m_enuCouleur = value;

        switch (m_enuCouleur) {
            case Bleu:
                ((LinearLayout)findViewById(R.id.imgPanneau)).setBackgroundResource(R.drawable.panneau_accrochage_violet_150_100);
                break;
            case Jaune:
                ((LinearLayout)findViewById(R.id.imgPanneau)).setBackgroundResource(R.drawable.panneau_accrochage_jaune_150_100);
                break;
            case Rouge:
                ((LinearLayout)findViewById(R.id.imgPanneau)).setBackgroundResource(R.drawable.panneau_accrochage_rouge_150_100);
                break;
            case Vert:
                ((LinearLayout)findViewById(R.id.imgPanneau)).setBackgroundResource(R.drawable.panneau_accrochage_vert_150_100);
                break;
        }
    }

    public void Show_Liste_Vehicule() {
        Show_Liste_Vehicule(true);
    }

    /**
     * With bolRafraichir false, the call returns early when the configuration hides the list by
     * default and the count panel is showing, so nothing changes and no request is sent. Otherwise
     * the panels flip: a visible count panel or an empty count gives the list panel, and anything
     * else gives the count panel. Only a false argument then sends
     * Envoi_Demande_Liste_Vehicule_Complet_Zonage with getID(). A true argument, as from the
     * no-argument overload or setNB_Voiture("-1"), only changes visibility.
     */
    public void Show_Liste_Vehicule (Boolean bolRafraichir) {
        // Fonction de vérification pour voir si on a besoin de charger la liste du véhicules.
        if (!bolRafraichir && !objGlobal.objConfig.Voir_Liste_Vehicule_Info_Zonage && findViewById (R.id.llNombre_Vehicule).getVisibility() == VISIBLE) {
            // Ne pas charger la liste au départ (Pas besoin de faire partir le loader, tout va bien)
            return;
        }

        if (findViewById (R.id.llNombre_Vehicule).getVisibility() == VISIBLE || getNB_Voiture().equals("")) {
            findViewById (R.id.llNombre_Vehicule).setVisibility(GONE);
            findViewById (R.id.llListe_Vehicule).setVisibility(VISIBLE);
        } else {
            findViewById (R.id.llListe_Vehicule).setVisibility(GONE);
            findViewById (R.id.llNombre_Vehicule).setVisibility(VISIBLE);
        }

        if (!bolRafraichir) {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Liste_Vehicule_Complet_Zonage(getID());
        }
    }

    public final clsEnum.eCouleur_BackPanel_distribution_vehicule_zonage getCouleur_Backpanel() {
        return m_enuCouleur_BackPanel_Distribution_Vehicule_Zonage;
    }

    /**
     * Bleu only changes the background. Gris also hides the sign panel, the vehicle count and its
     * label, while keeping the title visible; a later Bleu does not restore the hidden views.
     */
    public final void setCouleur_Backpanel(clsEnum.eCouleur_BackPanel_distribution_vehicule_zonage value) {
        m_enuCouleur_BackPanel_Distribution_Vehicule_Zonage = value;

        switch (m_enuCouleur_BackPanel_Distribution_Vehicule_Zonage) {
            case Bleu:
                setBackgroundResource(R.drawable.distribution_vehicule_zonage_bleu);
                break;
            case Gris:
                setBackgroundResource(R.drawable.distribution_vehicule_zonage_gris);

                findViewById(R.id.imgPanneau).setVisibility(INVISIBLE);
                findViewById(R.id.lblTitre_Zonage).setVisibility(VISIBLE);

                findViewById(R.id.txtNb_Vehicule).setVisibility(INVISIBLE);
                findViewById(R.id.lblNb_Voiture).setVisibility(INVISIBLE);

                break;
        }
    }

    /*endregion*/
}

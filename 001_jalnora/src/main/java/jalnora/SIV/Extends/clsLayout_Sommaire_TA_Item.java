/*
 * Shows one stop of a trip summary as a LinearLayout row: planned time, time window, address,
 * passenger name, comment, device and deficiency, payments, companion icons, a boarding-type icon
 * and a background for the stop's status. Callers fill the row through setters that look up child
 * views by id on each call. Text getters return "" and colour getters return 0 when a lookup or
 * cast fails. The fields hold only what cannot be read back from the views: whether the stop is a
 * boarding stop, the companion count and the sequence status.
 * Change_visible_more_space_description and Change_visible_Mode_Paiement both act on the
 * passenger-detail block, so whichever runs last decides whether it shows.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class clsLayout_Sommaire_TA_Item extends LinearLayout {
    /**
     * Every constructor starts this at A_Faire, but only setStatut applies the matching
     * background.
     */
    private clsEnum.eStatut_Donnee_Sequence m_Etat_Sequence;
    /**
     * Becomes true only when setEmbarquement receives Origine; no method here sets it back to
     * false.
     */
    private boolean m_bolEmbarquement;
    /**
     * Starts at 0; setNB_Accompagnateur is its only writer.
     */
    private int m_intNB_Accompagnateur;

    public clsLayout_Sommaire_TA_Item(Context context) {
        super(context);
        m_bolEmbarquement = false;
        m_intNB_Accompagnateur = 0;
        m_Etat_Sequence = clsEnum.eStatut_Donnee_Sequence.A_Faire;

        setUp();
    }

    public clsLayout_Sommaire_TA_Item(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_bolEmbarquement = false;
        m_intNB_Accompagnateur = 0;
        m_Etat_Sequence = clsEnum.eStatut_Donnee_Sequence.A_Faire;

        setUp();
    }

    public clsLayout_Sommaire_TA_Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_bolEmbarquement = false;
        m_intNB_Accompagnateur = 0;
        m_Etat_Sequence = clsEnum.eStatut_Donnee_Sequence.A_Faire;

        setUp();
    }

    /**
     * Hides the front-seat icon and the guarding icon at construction. When the row is inflated,
     * its children may not exist yet, so the lookup throws and the catch lets construction
     * continue.
     */
    private void setUp() {
        try {
            setAssis_Avant(false);
            setGardiennage_Requis(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Lets callers reach any child view by id; any exception gives null instead.
     */
    public final View GetfindViewById(int value) {
        try {
            return findViewById(value);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Hides with INVISIBLE, so the icon's space stays reserved and neighbouring views do not
     * shift.
     */
    public void setAssis_Avant(Boolean value) {
        if (value) {
            findViewById(R.id.PictureBox_Assis_En_Avant).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.PictureBox_Assis_En_Avant).setVisibility(INVISIBLE);
        }
    }

    /**
     * Hides with GONE, unlike the front-seat icon, so the row closes the gap.
     */
    public void setGardiennage_Requis(Boolean value) {
        if (value) {
            findViewById(R.id.PictureBox_Gardiennage_Requis).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.PictureBox_Gardiennage_Requis).setVisibility(GONE);
        }
    }

    /**
     * Replaces the boarding icon with the house icon and leaves m_bolEmbarquement unchanged.
     */
    public void setIcone_Annule_Porte() {
        ((ImageView)findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_maison_ta);
    }

    public boolean getEmbarquement() {
        return m_bolEmbarquement;
    }

    /**
     * Chooses the boarding icon from the address type. Break shows the hourglass under the STM
     * interface design and the pause icon otherwise. ComplementaryActv always shows the hourglass,
     * and PullIn and PullOut show the depot return and departure icons. Origine also marks the row
     * as boarding. Every other value, null included, shows the drop-off icon.
     */
    public void setEmbarquement(clsEnum.eType_Adresse_TA value) {
        if (value == clsEnum.eType_Adresse_TA.Break){
            if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STM) {
                ((ImageView) findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.sablier);
            } else {
                ((ImageView) findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_pause);
            }
        }
        else if (value == clsEnum.eType_Adresse_TA.ComplementaryActv){
            ((ImageView) findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.sablier);
        }
        else if (value == clsEnum.eType_Adresse_TA.PullIn){
            ((ImageView)findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_retour_depot);
        }
        else if (value == clsEnum.eType_Adresse_TA.PullOut){
            ((ImageView)findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_depart_depot);
        }
        else if (value == clsEnum.eType_Adresse_TA.Origine){
            m_bolEmbarquement = true;
            ((ImageView)findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_embarquement);
        }
        else{
            ((ImageView)findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_debarquement);
        }
    }

    /**
     * The cast to String throws when the TextView holds styled text, and "" is then returned; the
     * other text getters behave the same way.
     */
    public final String getHeure_Planifie() {
        try {
            return (String)((TextView)findViewById(R.id.Heure_Planifie)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Formats the raw time with the pattern ##h## before display; if formatting throws, the
     * previous text stays.
     */
    public final void setHeure_Planifie(String value) {
        try {
            clsMaskFormatter objMask = new clsMaskFormatter("##h##");

            ((TextView)findViewById(R.id.Heure_Planifie)).setText(objMask.format(value));
        }
        catch (Exception ex) {
        }
    }

    public final String getCommentaire() {
        try {
            return (String)((TextView)findViewById(R.id.Commentaire)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setCommentaire(String value) {
        try {
            ((TextView)findViewById(R.id.Commentaire)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads the same Plage_Horaire view as getPlage_Horaire, so the two getter and setter pairs
     * share one value and the last setter wins.
     */
    public final String getHeure_Plage() {
        try {
            return (String)((TextView)findViewById(R.id.Plage_Horaire)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setHeure_Plage(String value) {
        try {
            ((TextView)findViewById(R.id.Plage_Horaire)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getAppareil() {
        try {
            return (String)((TextView)findViewById(R.id.Appareil)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setAppareil(String value) {
        try {
            ((TextView)findViewById(R.id.Appareil)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getDeficience() {
        try {
            return (String)((TextView)findViewById(R.id.Deficience)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setDeficience(String value) {
        try {
            ((TextView)findViewById(R.id.Deficience)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getStatut_Route() {
        try {
            return (String)((TextView)findViewById(R.id.Statut_Route)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setStatut_Route(String value) {
        try {
            ((TextView)findViewById(R.id.Statut_Route)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getAdresse() {
        try {
            return (String)((TextView)findViewById(R.id.Adresse)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setAdresse(String value) {
        try {
            ((TextView)findViewById(R.id.Adresse)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getNom_Matricule() {
        try {
            return (String)((TextView)findViewById(R.id.Nom_Matricule)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setNom_Matricule(String value) {
        try {
            ((TextView)findViewById(R.id.Nom_Matricule)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns 0 on failure, which as a colour int is fully transparent, so a caller cannot tell a
     * failure from a transparent colour.
     */
    public final int getNom_Matricule_ForeColor() {
        try {
            return  ((TextView)findViewById(R.id.Nom_Matricule)).getCurrentTextColor();
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public final void setNom_Matricule_ForeColor(int value) {
        try {
            ((TextView)findViewById(R.id.Nom_Matricule)).setTextColor(value);
        }
        catch (Exception ex) {
        }
    }

    public final int getAppareil_ForeColor() {
        try {
            return  ((TextView)findViewById(R.id.Appareil)).getCurrentTextColor();
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public final void setAppareil_ForeColor(int value) {
        try {
            ((TextView)findViewById(R.id.Appareil)).setTextColor(value);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Changes only the first companion icon's background, green when companions are required and
     * blue otherwise; setNB_Accompagnateur decides whether the icon shows.
     */
    public final void setAccompagnateur_Obligatoire(Boolean value) {
        if (value) {
            ((ImageView)findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_vert);
        } else {
            ((ImageView)findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_bleu);
        }
    }

    public final int getNB_Accompagnateur() {
        return m_intNB_Accompagnateur;
    }

    /**
     * Shows the first N of the five companion icons and removes the rest with GONE; for example, 3
     * shows icons 1 to 3 and removes 4 and 5. Zero, negative values and values above 5 fall to the
     * default case and remove all five, while the field still keeps the number given.
     */
    public final void setNB_Accompagnateur(int value) {
        m_intNB_Accompagnateur = value;

        switch (m_intNB_Accompagnateur) {
            case 1:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(VISIBLE);

                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(GONE);
                break;
            case 2:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(VISIBLE);

                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(GONE);
                break;
            case 3:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(VISIBLE);

                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(GONE);
                break;
            case 4:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(VISIBLE);

                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(GONE);
                break;
            case 5:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(VISIBLE);
                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(VISIBLE);
                break;
            default:
                findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(GONE);
                findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(GONE);
                break;
        }
    }

    /**
     * True gives the comment more room: the passenger details and the deficiency and device row
     * are removed, and the comment wraps onto up to 3 lines. False restores both rows and a single
     * line. The view tag records the same line count as an Integer, 3 or 1, for code that reads it
     * later.
     */
    public final void Change_visible_more_space_description(boolean value) {
        if (value) {
            ((LinearLayout) findViewById(R.id.lldetailpassager)).setVisibility(GONE);
            ((LinearLayout) findViewById(R.id.llDefience_Appareil)).setVisibility(GONE);
            ((TextView) findViewById(R.id.Commentaire)).setSingleLine(false);
            ((TextView) findViewById(R.id.Commentaire)).setTag(3);
            ((TextView) findViewById(R.id.Commentaire)).setMaxLines(3);

        } else {
            ((LinearLayout) findViewById(R.id.lldetailpassager)).setVisibility(VISIBLE);
            ((LinearLayout) findViewById(R.id.llDefience_Appareil)).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.Commentaire)).setSingleLine(true);
            ((TextView) findViewById(R.id.Commentaire)).setTag(1);
            ((TextView) findViewById(R.id.Commentaire)).setMaxLines(1);

        }
    }

    /**
     * Toggles the passenger-detail block between VISIBLE and INVISIBLE. Calling it after
     * Change_visible_more_space_description(true) brings back the block that call removed.
     */
    public final void Change_visible_Mode_Paiement(boolean value) {
        if (value) {
            ((LinearLayout) findViewById(R.id.lldetailpassager)).setVisibility(VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.lldetailpassager)).setVisibility(INVISIBLE);
        }
    }
    /**
     * The payment pairs work like the other text pairs: the getter returns "" on failure, and
     * setter errors are ignored.
     */
    public final String getPaiement_Accompagnateur() {
        try {
            return (String)((TextView)findViewById(R.id.txtPaiement_Accompagnateur)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setPaiement_Accompagnateur(String value) {
        try {
            ((TextView)findViewById(R.id.txtPaiement_Accompagnateur)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getPaiement_Principal() {
        try {
            return (String)((TextView)findViewById(R.id.txtPaiement_Principal)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setPaiement_Principal(String value) {
        try {
            ((TextView)findViewById(R.id.txtPaiement_Principal)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final String getPlage_Horaire() {
        try {
            return (String)((TextView)findViewById(R.id.Plage_Horaire)).getText();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void setPlage_Horaire(String value) {
        try {
            ((TextView)findViewById(R.id.Plage_Horaire)).setText(value);
        }
        catch (Exception ex) {
        }
    }

    public final clsEnum.eStatut_Donnee_Sequence getStatut() {
        return m_Etat_Sequence;
    }

    /**
     * Applies the background for A_Faire, Fait or Canceller. A value outside these cases is stored
     * without changing the background, and null throws from the switch after the field is set.
     */
    public final void setStatut(clsEnum.eStatut_Donnee_Sequence value) {
        m_Etat_Sequence = value;

        switch (m_Etat_Sequence) {
            case A_Faire:
                setBackgroundResource(R.drawable.back_liste_donnee_sequence);
                break;
            case Fait:
                setBackgroundResource(R.drawable.back_liste_donnee_sequence_off);
                break;
            case Canceller:
                setBackgroundResource(R.drawable.back_liste_donnee_sequence_canceller);
                break;
        }
    }
}

/*
 * Displays one panel as an inflated, fixed-size layout whose labels are read and written through
 * getter/setter pairs. Couleur_Accrochage switches the panel between colour states by showing or
 * hiding the zone labels and shifting the position label's padding. It swaps the background
 * drawable only when the colour actually changes, and m_eCouleur_Panneau remembers the last colour
 * applied. Affiche_Accrochage shows or collapses the whole view, and Reset clears the zone title
 * and number and then collapses it.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eCouleur_Panneau_Accrochage;
import jalnora.SIV.R;

public class clsAccrochage_Horizontal_Item extends LinearLayout
{
	/**
	 * Last colour applied by Couleur_Accrochage. It starts at Gris, so a first call that reaches
	 * the default case keeps the layout's own background and returns false.
	 */
	public clsEnum.eCouleur_Panneau_Accrochage m_eCouleur_Panneau = clsEnum.eCouleur_Panneau_Accrochage.Gris;
	
	/**
	 * These are filled by Cree_Layout and stay null if the layout has no matching id, because
	 * findViewById then returns null.
	 */
	TextView lblTitre_Zonage = null;
	TextView lblNumero_Zonage = null;
	TextView lblSi_Accroche = null;
	TextView lblTag_Zone = null;
	TextView lblPosition = null;
	 
	private LinearLayout objAccrochage_Item = null;
	
	public clsAccrochage_Horizontal_Item(Context context)
	{
		super(context);
		Cree_Layout(context);
	} 

	public clsAccrochage_Horizontal_Item(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsAccrochage_Horizontal_Item(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	
	/**
	 * Inflates the layout once, guarded by the null check, and adds it with params from
	 * clsUtils.Genere_LinearLayout_LayoutParams(440, 250). The getters dereference the labels
	 * without checks, so the labels must be found here first.
	 */
	private void Cree_Layout(Context context)
	{
		if (objAccrochage_Item == null)
		{
			objAccrochage_Item = (LinearLayout) LinearLayout.inflate(context, R.layout.accrochage_horizontal_item, null);
	    	this.addView(objAccrochage_Item, clsUtils.Genere_LinearLayout_LayoutParams(440, 250));

			lblTitre_Zonage = (TextView) objAccrochage_Item.findViewById(R.id.lblTitre_Zonage);
			lblNumero_Zonage = (TextView) objAccrochage_Item.findViewById(R.id.lblNumero_Zonage);
			lblSi_Accroche = (TextView) objAccrochage_Item.findViewById(R.id.lblSi_Accroche);
			lblTag_Zone = (TextView) objAccrochage_Item.findViewById(R.id.lblTag_Zone);
			lblPosition = (TextView) objAccrochage_Item.findViewById(R.id.lblPosition);
		}
	}

    public final String getNumero_Zonage()
	{
    	return String.valueOf(lblNumero_Zonage.getText());
	}
    public final void setNumero_Zonage(String Value)
	{
    	// Any exception from setText, including one from a null label, is swallowed, so this
    	// setter and the ones below it never throw.
    	try
    	{
    		lblNumero_Zonage.setText(Value);
    	}
    	catch (Exception e)
    	{
    	}
	}
    public final String getTitre_Zonage()
	{
    	return String.valueOf(lblTitre_Zonage.getText());
	}
    public final void setTitre_Zonage(String Value)
	{
    	try
    	{
    		lblTitre_Zonage.setText(Value);
    	}
    	catch (Exception e)
    	{
    	}
	}
    public final String getSi_Accroche()
	{
    	return String.valueOf(lblSi_Accroche.getText());
	}
    public final void setSi_Accroche(String Value)
	{
    	try
    	{
    		lblSi_Accroche.setText(Value);
    	}
    	catch (Exception e)
    	{
    	}
	}
    public final String getPosition()
	{
    	return String.valueOf(lblPosition.getText());
	}
    public final void setPosition(String Value)
	{
    	try
    	{
    		lblPosition.setText(Value);
    	}
    	catch (Exception e)
    	{
    	}
	}
    public final String getTag_Zone()
	{
    	return String.valueOf(lblTag_Zone.getText());
	}
    public final void setTag_Zone(String Value)
	{
    	try
    	{
    		lblTag_Zone.setText(Value);
    	}
    	catch (Exception e)
    	{
    	}
	}

    /**
     * Uses GONE rather than INVISIBLE, so a hidden panel takes no layout space.
     */
    public final void Affiche_Accrochage(boolean bolValue)
	{
		if (bolValue == true)
		{
			this.setVisibility(View.VISIBLE);
		}
		else
		{
			this.setVisibility(View.GONE);
		}
	}

    /**
     * Returns true only when the background drawable was changed, that is, when the requested
     * colour differs from m_eCouleur_Panneau. For example, starting from Gris, a call with Vert
     * shows three labels, sets the padding to -25, loads panneau_accrochage_vert and returns true.
     * A second call with Vert reapplies the same visibility and padding but returns false.
     */
    public final boolean Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage eCouleur_Panneau)
	{
		boolean bolReturn = false;
		
		// A RuntimeException in any step, such as one from a null lblPosition or a null argument
		// to the switch, skips the rest of the case. m_eCouleur_Panneau then stays unchanged and
		// false is returned.
		try
		{
    		switch (eCouleur_Panneau) 
    		{
				case Rouge:
				    if (lblTag_Zone != null)
				    {lblTag_Zone.setVisibility(View.GONE);}

				    if (lblTitre_Zonage != null)
				    {lblTitre_Zonage.setVisibility(View.GONE);}

				    if (lblNumero_Zonage != null)
				    {lblNumero_Zonage.setVisibility(View.GONE);}

				    // Rouge hides the three zone labels and uses a left padding of 10, the same as
				    // the default case.
				    lblPosition.setPadding(10, 0, 0, 0);

					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Rouge) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_rouge);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Rouge;
                    break;
				case Vert:
				    if (lblTag_Zone != null)
				    {lblTag_Zone.setVisibility(View.VISIBLE);}

				    if (lblTitre_Zonage != null)
				    {lblTitre_Zonage.setVisibility(View.VISIBLE);}

				    if (lblNumero_Zonage != null)
				    {lblNumero_Zonage.setVisibility(View.VISIBLE);}

				    // Vert, Jaune and Bleu all show the zone labels with a left padding of -25 and
				    // differ only in the drawable. Bleu loads panneau_accrochage_violet.
				    lblPosition.setPadding(-25, 0, 0, 0);

					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Vert) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_vert);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Vert;
                    break;
				case Jaune:
				    if (lblTag_Zone != null)
				    {lblTag_Zone.setVisibility(View.VISIBLE);}

				    if (lblTitre_Zonage != null)
				    {lblTitre_Zonage.setVisibility(View.VISIBLE);}

				    if (lblNumero_Zonage != null)
				    {lblNumero_Zonage.setVisibility(View.VISIBLE);}

				    lblPosition.setPadding(-25, 0, 0, 0);

					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Jaune) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_jaune);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Jaune;
                    break;
				case Bleu:
					if (lblTag_Zone != null)
					{lblTag_Zone.setVisibility(View.VISIBLE);}

					if (lblTitre_Zonage != null)
					{lblTitre_Zonage.setVisibility(View.VISIBLE);}

					if (lblNumero_Zonage != null)
					{lblNumero_Zonage.setVisibility(View.VISIBLE);}

					lblPosition.setPadding(-25, 0, 0, 0);

					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Bleu)
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_violet);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Bleu;
					break;
				// Covers Gris and any other value. The tag is always hidden, but the title and
				// number are hidden only when empty, so a label holding text keeps its current
				// visibility, even GONE from an earlier Rouge call.
				default:
				    if (lblTag_Zone != null)
				    {lblTag_Zone.setVisibility(View.GONE);}

				    if (lblTitre_Zonage != null)
				    {if (lblTitre_Zonage.getText().toString().isEmpty())
				    {lblTitre_Zonage.setVisibility(View.GONE);}}

				    if (lblNumero_Zonage != null)
				    {if (lblNumero_Zonage.getText().toString().isEmpty())
				    {lblNumero_Zonage.setVisibility(View.GONE);}}

				    lblPosition.setPadding(10, 0, 0, 0);

					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Gris) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_gris);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Gris;
                    break;
			}
		}
		catch (RuntimeException e)
		{
			
		}		
		
		return bolReturn;
	}

	/**
	 * m_eCouleur_Panneau, the tag, the position and the Si_Accroche text are left as they were.
	 */
	public void Reset()
	{
		this.setNumero_Zonage("");
		this.setTitre_Zonage("");
		this.Affiche_Accrochage(false);
	}

}

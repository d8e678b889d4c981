/*
 * Displays one panel through an inflated, fixed-size layout. When bolCopie_Information is true, it
 * forwards each setter, show/hide and colour call to the same-named methods on
 * objGlobal.objStatut_Accrochage_Horizontal, so that object mirrors this one. The copy flag is
 * decided once, in Cree_Layout, from this view's visibility at that moment. Couleur_Accrochage
 * tracks the last colour in m_eCouleur_Panneau and swaps the background only on a real change.
 * Reset clears the zone texts through the setters, so the clearing is mirrored too.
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
import jalnora.SIV.objGlobal;

public class clsAccrochage_Item extends LinearLayout
{
	/**
	 * Set only in Cree_Layout; while it is false, no call reaches
	 * objGlobal.objStatut_Accrochage_Horizontal. Because it is public, changing it later turns
	 * mirroring on or off for later calls.
	 */
	public Boolean bolCopie_Information = false;
    public Boolean Actif = false;
    public Thread m_objThread_Mise_A_Jour_Seconde_Penalite = null;
	/**
	 * Starts at Gris, so a first Gris call returns false and keeps the layout's own background.
	 */
	public eCouleur_Panneau_Accrochage m_eCouleur_Panneau = clsEnum.eCouleur_Panneau_Accrochage.Gris;

	private LinearLayout objAccrochage_Item = null;

	private TextView lblTitre_Zonage = null;
	private TextView lblNumero_Zonage = null;
    private clsTextView_Autoresize_Font lblSi_Accroche = null;
	private clsTextView_Autoresize_Font lblTag_Zone = null;
	private clsTextView_Autoresize_Font lblPosition = null;

	public clsAccrochage_Item(Context context)
   {
        super(context);
		Cree_Layout(context);
    }
    public clsAccrochage_Item(Context context, AttributeSet attrs)
  {
        super(context, attrs);
		Cree_Layout(context);
    }
    public clsAccrochage_Item(Context context, AttributeSet attrs, int defStyle)
  {
        super(context, attrs, defStyle);
		Cree_Layout(context);
    }

	/**
	 * Inflates the layout once and adds it with clsUtils.Genere_LinearLayout_LayoutParams(320,
	 * 260). The last three lookups throw ClassCastException if those ids hold views of another
	 * type.
	 */
	private void Cree_Layout(Context context)
	{
        if (objAccrochage_Item == null)
        {
            objAccrochage_Item = (LinearLayout) LinearLayout.inflate(context, R.layout.accrochage_item, null);
            this.addView(objAccrochage_Item, clsUtils.Genere_LinearLayout_LayoutParams(320, 260));

            lblTitre_Zonage = (TextView) objAccrochage_Item.findViewById(R.id.lblTitre_Zonage);
            lblNumero_Zonage = (TextView) objAccrochage_Item.findViewById(R.id.lblNumero_Zonage);
            lblSi_Accroche = (clsTextView_Autoresize_Font) objAccrochage_Item.findViewById(R.id.lblSi_Accroche);
            lblTag_Zone = (clsTextView_Autoresize_Font) objAccrochage_Item.findViewById(R.id.lblTag_Zone);
            lblPosition = (clsTextView_Autoresize_Font) objAccrochage_Item.findViewById(R.id.lblPosition);

			// Only a visible panel mirrors its content onto the horizontal status panel
			if (this.getVisibility() != View.GONE)
			{
				bolCopie_Information = true;
			}
        }
	}

    public final String getNumero_Zonage()
	{
    	return String.valueOf(lblNumero_Zonage.getText());
	}
    public final void setNumero_Zonage(String Value)
	{
    	// These setters catch nothing, so a null label throws before anything is mirrored.
    	lblNumero_Zonage.setText(Value);
		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.setNumero_Zonage(Value);
		}
	}
    public final String getTitre_Zonage()
	{
    	return String.valueOf(lblTitre_Zonage.getText());
	}
    public final void setTitre_Zonage(String Value)
	{
    	lblTitre_Zonage.setText(Value);
		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.setTitre_Zonage(Value);
		}
	}
    public final String getSi_Accroche()
	{
    	return String.valueOf(lblSi_Accroche.getText());
	}
    public final void setSi_Accroche(String Value)
	{
    	lblSi_Accroche.setText(Value);
		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.setSi_Accroche(Value);
		}
	}
    public final String getPosition()
	{
    	return String.valueOf(lblPosition.getText());
	}
    public final void setPosition(String Value)
	{
    	lblPosition.setText(Value);
		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.setPosition(Value);
		}
	}
    public final String getTag_Zone()
	{
    	return String.valueOf(lblTag_Zone.getText());
	}
    public final void setTag_Zone(String Value)
	{
    	// The local label gets Value, but the mirrored panel gets a fixed text chosen by
    	// objGlobal.objConfig.bolActive_Cacher_Rang_Accrochage, so Value itself is never copied
    	// there.
    	lblTag_Zone.setText(Value);
		if (bolCopie_Information == true)
		{
			if (objGlobal.objConfig.bolActive_Cacher_Rang_Accrochage == true)
			{
				objGlobal.objStatut_Accrochage_Horizontal.setTag_Zone("Véhicules");
			}
			else
			{
				objGlobal.objStatut_Accrochage_Horizontal.setTag_Zone("Position");
			}
		}
	}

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

		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.Affiche_Accrochage(bolValue);
		}
	}

	/**
	 * Local only: this visibility is not forwarded to the mirrored panel.
	 */
	public void setTag_Zone_Visibility(int _nVisibility)
	{
		lblTag_Zone.setVisibility(_nVisibility);
	}

    /**
     * The return value reflects only this panel's own background change, and the mirrored call's
     * result is ignored. For example, starting from Gris, Rouge hides the tag, shows the title,
     * loads panneau_accrochage_rouge and returns true, while a repeated Rouge call returns false.
     */
    public final boolean Couleur_Accrochage(clsEnum.eCouleur_Panneau_Accrochage eCouleur_Panneau)
	{
		boolean bolReturn = false;

		// A RuntimeException here skips the rest of the local case but not the forwarding below,
		// so the mirrored panel can still change colour while this call returns false.
		try
		{
    		switch (eCouleur_Panneau) 
    		{
				case Rouge:
				lblTag_Zone.setVisibility(View.GONE);
				lblTitre_Zonage.setVisibility(View.VISIBLE);
					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Rouge) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_rouge);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Rouge;
				break; 
				case Vert: 
					lblTag_Zone.setVisibility(View.VISIBLE);
					lblTitre_Zonage.setVisibility(View.VISIBLE);
					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Vert) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_vert);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Vert;
				break; 
				case Jaune: 
				lblTag_Zone.setVisibility(View.VISIBLE);
				lblTitre_Zonage.setVisibility(View.VISIBLE);
					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Jaune) 
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_jaune);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Jaune;
				break; 
				// Bleu hides the tag like Rouge but loads panneau_accrochage_violet.
				case Bleu:
					lblTag_Zone.setVisibility(View.GONE);
					lblTitre_Zonage.setVisibility(View.VISIBLE);
					if (m_eCouleur_Panneau != eCouleur_Panneau_Accrochage.Bleu)
					{
						objAccrochage_Item.setBackgroundResource(R.drawable.panneau_accrochage_violet);
						bolReturn = true;
					}
					m_eCouleur_Panneau = eCouleur_Panneau_Accrochage.Bleu;
					break;
				// Covers Gris and any other value. The tag becomes INVISIBLE and so keeps its
				// space, and the title is hidden only when empty; otherwise it keeps its current
				// visibility.
				default:
				lblTag_Zone.setVisibility(View.INVISIBLE);
					if (lblTitre_Zonage.getText().toString().isEmpty())
					{
						lblTitre_Zonage.setVisibility(View.GONE);
					}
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
		if (bolCopie_Information == true)
		{
			objGlobal.objStatut_Accrochage_Horizontal.Couleur_Accrochage(eCouleur_Panneau);
		}

		return bolReturn;
	}

	public void Reset()
	{
		this.setNumero_Zonage("");
		this.setTitre_Zonage("");
		this.Affiche_Accrochage(false);
		// The cleared texts and the hide above are mirrored, but this tag change stays local, and
		// m_eCouleur_Panneau is not reset.
		lblTag_Zone.setVisibility(View.INVISIBLE);
	}

}

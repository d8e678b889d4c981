// Stand-in for the old Google Places API's AutocompletePrediction (com.google.android.gms.location.places),
// not the real thing. Only the members the app calls. The primary text is the full text up to its
// first ", " (the street address), the secondary text the rest (city, province, country); the
// given style marks the parts that match the typed words.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

public class AutocompletePrediction
{
	private static final String SEPARATEUR = ", ";

	private final String m_strId;
	private final String m_strTexte_Complet;
	private final List<int[]> m_lstPlages;

	AutocompletePrediction(String strId, String strTexte_Complet, List<int[]> lstPlages)
	{
		m_strId = strId;
		m_strTexte_Complet = strTexte_Complet;
		m_lstPlages = lstPlages;
	}

	public String getPlaceId()
	{
		return m_strId;
	}

	public CharSequence getFullText(CharacterStyle objStyle)
	{
		return Texte(0, m_strTexte_Complet.length(), objStyle);
	}

	public CharSequence getPrimaryText(CharacterStyle objStyle)
	{
		int intFin = m_strTexte_Complet.indexOf(SEPARATEUR);
		return Texte(0, intFin < 0 ? m_strTexte_Complet.length() : intFin, objStyle);
	}

	public CharSequence getSecondaryText(CharacterStyle objStyle)
	{
		int intFin = m_strTexte_Complet.indexOf(SEPARATEUR);
		if (intFin < 0)
		{
			return "";
		}
		return Texte(intFin + SEPARATEUR.length(), m_strTexte_Complet.length(), objStyle);
	}

	// The part [intDebut, intFin) of the full text, with the style on each match inside it.
	private CharSequence Texte(int intDebut, int intFin, CharacterStyle objStyle)
	{
		SpannableString objTexte = new SpannableString(m_strTexte_Complet.substring(intDebut, intFin));
		if (objStyle != null)
		{
			for (int[] arrPlage : m_lstPlages)
			{
				int intPlage_Debut = Math.max(arrPlage[0], intDebut);
				int intPlage_Fin = Math.min(arrPlage[1], intFin);
				if (intPlage_Debut < intPlage_Fin)
				{
					objTexte.setSpan(CharacterStyle.wrap(objStyle), intPlage_Debut - intDebut, intPlage_Fin - intDebut, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return objTexte;
	}
}

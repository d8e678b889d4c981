// Part of the stand-in for the old Google Places API (not the real thing): the address list the
// stand-in answers from, read once from the class-path resource stubs/places/adresses.txt
// (lines "id|full text|latitude|longitude"; '#' starts a comment), and the matching of typed text.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Carnet_Adresses
{
	static final String RESSOURCE = "/stubs/places/adresses.txt";

	static final class Adresse
	{
		final String Id;
		final String Texte_Complet;
		final LatLng Position;

		Adresse(String strId, String strTexte_Complet, LatLng objPosition)
		{
			Id = strId;
			Texte_Complet = strTexte_Complet;
			Position = objPosition;
		}
	}

	private static List<Adresse> m_lstAdresses = null;

	private Carnet_Adresses()
	{
	}

	// The list, or null when the resource is missing or unreadable.
	static synchronized List<Adresse> Liste()
	{
		if (m_lstAdresses != null)
		{
			return m_lstAdresses;
		}
		InputStream objFlux = Carnet_Adresses.class.getResourceAsStream(RESSOURCE);
		if (objFlux == null)
		{
			return null;
		}
		List<Adresse> lstAdresses = new ArrayList<Adresse>();
		try (BufferedReader objLecteur = new BufferedReader(new InputStreamReader(objFlux, StandardCharsets.UTF_8)))
		{
			String strLigne;
			while ((strLigne = objLecteur.readLine()) != null)
			{
				strLigne = strLigne.trim();
				if (strLigne.isEmpty() || strLigne.startsWith("#"))
				{
					continue;
				}
				String[] arrChamps = strLigne.split("\\|");
				if (arrChamps.length < 4)
				{
					continue;
				}
				lstAdresses.add(new Adresse(arrChamps[0].trim(), arrChamps[1].trim(),
						new LatLng(Double.parseDouble(arrChamps[2].trim()), Double.parseDouble(arrChamps[3].trim()))));
			}
		}
		catch (Exception ex)
		{
			return null;
		}
		m_lstAdresses = Collections.unmodifiableList(lstAdresses);
		return m_lstAdresses;
	}

	static Adresse Trouve(String strId)
	{
		List<Adresse> lstAdresses = Liste();
		if (lstAdresses != null && strId != null)
		{
			for (Adresse objAdresse : lstAdresses)
			{
				if (objAdresse.Id.equals(strId))
				{
					return objAdresse;
				}
			}
		}
		return null;
	}

	// Lower case without accents, one character for one character, so that positions found in
	// the result are positions in the original text.
	static String Normalise(String strTexte)
	{
		StringBuilder objTexte = new StringBuilder(strTexte.length());
		for (int intPos = 0; intPos < strTexte.length(); intPos++)
		{
			String strDecompose = Normalizer.normalize(String.valueOf(strTexte.charAt(intPos)), Normalizer.Form.NFD);
			objTexte.append(Character.toLowerCase(strDecompose.charAt(0)));
		}
		return objTexte.toString();
	}

	// The words of the typed text (split on spaces and commas), normalised; empty ones dropped.
	static List<String> Mots(String strRecherche)
	{
		List<String> lstMots = new ArrayList<String>();
		for (String strMot : Normalise(strRecherche).split("[\\s,]+"))
		{
			if (!strMot.isEmpty())
			{
				lstMots.add(strMot);
			}
		}
		return lstMots;
	}

	// The ranges {start, end} of every word in the full text, or null when a word is missing
	// from it (every typed word must be found).
	static List<int[]> Correspondances(Adresse objAdresse, List<String> lstMots)
	{
		String strTexte = Normalise(objAdresse.Texte_Complet);
		List<int[]> lstPlages = new ArrayList<int[]>();
		for (String strMot : lstMots)
		{
			int intPos = strTexte.indexOf(strMot);
			if (intPos < 0)
			{
				return null;
			}
			while (intPos >= 0)
			{
				lstPlages.add(new int[] { intPos, intPos + strMot.length() });
				intPos = strTexte.indexOf(strMot, intPos + 1);
			}
		}
		return lstPlages;
	}
}

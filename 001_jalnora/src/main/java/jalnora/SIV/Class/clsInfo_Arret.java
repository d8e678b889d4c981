/*
 * Describes one arret: its number, times, address type, coordinates, completion and link fields,
 * and a map of sequence data. SortCompare orders instances by No_Arret_Sort. The arrival accessors
 * keep the arrived flag inside hmSequence_Data, under an origin key or a destination key chosen
 * from TypeAdresse.
 */
package jalnora.SIV.Class;

import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsLayout_Sommaire_TA_Item;

import java.util.Comparator;
import java.util.HashMap;

public class clsInfo_Arret {
	public static final Comparator<clsInfo_Arret> SortCompare = new Comparator<clsInfo_Arret>()
	{
		@Override
		public int compare(clsInfo_Arret s1, clsInfo_Arret s2) {
			// Sorts in ascending order of No_Arret_Sort: comparing 3 with 10 returns a negative
			// value, so 3 comes first, and equal keys compare as 0.
			return new Long(s1.No_Arret_Sort).compareTo(s2.No_Arret_Sort);
		}
	};
	
	public HashMap<?,?> hmSequence_Data;
	public HashMap<?,?> hmSequence_Data_Original;
	public String No_Arret;
	public String Heure; 
	public String Heure_Depart;
	public clsEnum.eType_Adresse_TA TypeAdresse;
	public double Latitude;
	public double Longitude;
	public boolean Termine;
	public clsLayout_Sommaire_TA_Item objSommaire_TA_Item;
	public int NoBlock;
	public String Matricule_Client;
	public Long Carte_Acces_Membre_ID;
	public Long Carte_Acces_Membre_Transaction_ID;
	public String ChampUnique;
	public int Statut;
	public clsInfo_Arret objLiaison;
	public long No_Arret_Sort = 0;

	/**
	 * Card ids default to -1 and TypeAdresse defaults to Origine; hmSequence_Data and
	 * hmSequence_Data_Original are left unassigned here.
	 */
	public clsInfo_Arret(){
		Carte_Acces_Membre_ID = (long)-1;
		Carte_Acces_Membre_Transaction_ID = (long)-1;
		No_Arret_Sort = 0;
		Latitude = 0;
		Longitude = 0;
		NoBlock = 0;
		Heure = "";
		Heure_Depart = "";
		TypeAdresse = clsEnum.eType_Adresse_TA.Origine;
	}
	
	// Set Arret arrivé
	public void Set_Arrive_Arret(Boolean pblnArrive){
		try{
			// Break and ComplementaryActv store the origin flag, which Get_Arrive_Arret reads for them.
			if (TypeAdresse == clsEnum.eType_Adresse_TA.Origine || TypeAdresse == clsEnum.eType_Adresse_TA.Break || TypeAdresse == clsEnum.eType_Adresse_TA.ComplementaryActv){
				clsUtils.Set_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Ori, pblnArrive);		
			} else if (TypeAdresse == clsEnum.eType_Adresse_TA.Destination){
				clsUtils.Set_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Des, pblnArrive);
			}
		} catch (Exception e){
			// An error from the map write is logged and swallowed, so the caller gets no sign of
			// the failure.
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	// Get Arret arrivé
	public Boolean Get_Arrive_Arret(){
		try{
			// Each read passes false as the default, so a flag that was never set reads as not
			// arrived.
			if (TypeAdresse == clsEnum.eType_Adresse_TA.Origine){
				return clsUtils.Recupere_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Ori,false);
			} else if (TypeAdresse == clsEnum.eType_Adresse_TA.Destination){
				return clsUtils.Recupere_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Des,false);
			} else if (TypeAdresse == clsEnum.eType_Adresse_TA.Break){
				return clsUtils.Recupere_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Ori,false);
			} else if (TypeAdresse == clsEnum.eType_Adresse_TA.ComplementaryActv){
				return clsUtils.Recupere_Variable(hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Arrive_Adresse_Ori,false);
			}
		} catch (Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		// Reached for any other TypeAdresse or after an exception, so both cases read as not
		// arrived.
		return false;
	} 
}

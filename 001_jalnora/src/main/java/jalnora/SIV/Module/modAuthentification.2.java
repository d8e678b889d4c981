package jalnora.SIV.Module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import java.util.Calendar;

import net.norlalix.plus.activities.OsmandIntents;

import static jalnora.SIV.objGlobal.g_objCommunication_Serveur;
import static jalnora.SIV.objGlobal.objConfig;
import static jalnora.SIV.objGlobal.objMain;

public class modAuthentification
{

	public static clsDialog m_objdialog;		// Fenetre d'authentification


	public static void Ouvre_Fenetre_Code()
	{
		try
		{
			clsPromptDialog objDialog = new clsPromptDialog(objMain, "Code", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, false)
			{
				@Override
				public boolean onOkClicked(String input)
				{
					Calendar objDate = objMain.Recupere_Datetime_Courant();
					if (input.equals(objDate.get(Calendar.MONTH) + 1 + "5099944" + objDate.get(Calendar.HOUR_OF_DAY)))
					{
						Ouvre_Fenetre_Configuration();
					}
					else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "2663448"))
					{
						Ouvre_Fenetre_Configuration_Vehicule_Seulement();
					}
					else if (input.startsWith((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "0099"))
					{
						//Mise a jour
						String strTemp1 = ((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "") + "0099";
						modMise_a_Jour.Demarre_Mise_a_Jour(input.toString().replaceFirst(strTemp1, ""));
					}
					else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + objDate.get(Calendar.HOUR_OF_DAY) + "266344"))
					{
						Intent intPreference = new Intent(objMain, OsmandIntents.getSettingsActivity());
						objMain.startActivity(intPreference);
					}
					else if (input.equals(objDate.get(Calendar.MONTH) + 1 + "2278873" + objDate.get(Calendar.HOUR_OF_DAY)))
					{
						//Activer/Desactiver la capture d'ecran
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
						SharedPreferences.Editor editor = prefs.edit();
						if (prefs.getBoolean("Active_Capture_Ecran",
												   false) == false)
						{
							editor.putBoolean("Active_Capture_Ecran",
												 true);
							clsUtils.Msgbox("Capture d'écran activé, vous devez reloader l'application",
											   clsEnum.eType_Couleur_MessageBox.Vert);
						}
						else
						{
							editor.putBoolean("Active_Capture_Ecran",
												 false);
							clsUtils.Msgbox("Capture d'écran désactivé, vous devez reloader l'application",
											   clsEnum.eType_Couleur_MessageBox.Rouge);
						}
						editor.commit();
					}
					else if (input.equals("421571980"))
					{
						modMise_a_Jour.Demarre_Mise_a_Jour("Urgence");
					}
					else
					{
						if (input.length() == 7 && (objConfig.Serveur_Nom.startsWith("Compagnie Alpha") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Bravo") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Charlie") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Delta") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Echo") ||
														objConfig.Serveur_Nom.contentEquals("Compagnie Foxtrot") ||
														objConfig.Serveur_Host.contentEquals("serveur-f.example")))
						{
							//Changement de compagnie, code a 7 chiffres
							try
							{
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								SharedPreferences.Editor editor;
								String strNo_Compagnie = "",
									   strTemp1 = "",
									   strTemp2 = "";

								String strNo_Compagnie_Modifie = input.substring(3,
																					4);
								//Numero de vehicule
								if (clsUtils.est_Impair(input.substring(2,
																				  3)))
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   - 1) + "";
								}
								else
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(0,
																				  1)))
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(6,
																				  7)))
								{
									strTemp1 += (Integer.parseInt(input.substring(6,
																						 7))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(6,
																						 7))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(1,
																				  2)))
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   - 1) + "";
								}
								else
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(5,
																				  6)))
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(4,
																				  5)))
								{
									strTemp2 += (Integer.parseInt(input.substring(4,
																						 5))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(4,
																						 5))
														 + 1);
								}
								//Ajustement du numero de vehicule, enlever les zeros au debut
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp2.startsWith("0"))
								{
									strTemp2 = strTemp2.substring(1);
								}
								if (strTemp2.startsWith("0"))
								{
									strTemp2 = strTemp2.substring(1);
								}
								editor = prefs.edit();
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									case 1:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Bravo"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Bravo";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-b.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											strTemp2 = strTemp1;
										}
										break;
									case 2:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Charlie"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Charlie";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-c.example");
											editor.putString("Serveur_Port_1",
																"9898");
											editor.putString("Serveur_Port_2",
																"9899");
											strTemp2 = strTemp1;
										}
										break;
									case 3:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Delta"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Delta";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-d.example");
											editor.putString("Serveur_Port_1",
																"8093");
											editor.putString("Serveur_Port_2",
																"8094");
											strTemp2 = strTemp1;
										}
										break;
									case 4:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Echo"))
										{
											strNo_Compagnie = "Compagnie Alpha";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-a.example");
											editor.putString("Serveur_Port_1",
																"8097");
											editor.putString("Serveur_Port_2",
																"8098");
											strTemp2 = strTemp1;
										}
										else if (prefs.getString("Serveur_Nom",
																	 "").startsWith("Compagnie Alpha"))
										{
											strNo_Compagnie = "Compagnie Echo";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-e.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											strTemp2 = strTemp1;
										}
										break;
									case 5:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Charlie"))
										{
											strNo_Compagnie = "Compagnie Foxtrot";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-f.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
										}
										else if (prefs.getString("Serveur_Nom",
																"").startsWith("Compagnie Foxtrot") ||
														prefs.getString("Serveur_Host",
																			   "").equals("serveur-f.example"))
										{
											strNo_Compagnie = "Compagnie Charlie";
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-c.example");
											editor.putString("Serveur_Port_1",
																"9898");
											editor.putString("Serveur_Port_2",
																"9899");
										}
										break;
									default:
										return false;
								}
								if (!strNo_Compagnie.isEmpty())
								{
									clsUtils.Msgbox("Connexion pour la compagnie: " + strNo_Compagnie,
													   clsEnum.eType_Couleur_MessageBox.Vert,
													   false,
													   false);
									//Bascule entre les deux numeros de vehicule
									if (prefs.getString("no_vehicule",
															"").contentEquals(strTemp2) ||
													prefs.getString("no_vehicule",
																		   "").contentEquals("#" + strTemp2))
									{
										editor.putString("no_vehicule",
															strTemp1);
									}
									else if (prefs.getString("no_vehicule",
																 "").contentEquals(strTemp1) ||
													 prefs.getString("no_vehicule",
																			"").contentEquals("#" + strTemp1))
									{
										editor.putString("no_vehicule",
															strTemp2);
									}
									else
									{
										return false;
									}
									editor.commit();
									objConfig.No_Vehicule = prefs.getString("no_vehicule",
																			   "");
									objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																			   "");
									objConfig.Serveur_Host = prefs.getString("Serveur_Host",
																				"");
									objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																				  "9991");
									objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																				  "9992");
									TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
									txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
															+ " - " + objConfig.No_Vehicule);
									//Deconnection
									g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																					 objConfig.Serveur_Port_1,
																					 objConfig.Serveur_Port_2,
																					 objConfig.Serveur_Port_3,
																					 objConfig.Serveur_Port_4);
									g_objCommunication_Serveur.Deconnect();
								}
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.length() == 9 && (objConfig.Serveur_Nom.contentEquals("Compagnie Golf")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Hotel")
																 || objConfig.Serveur_Nom.startsWith("Compagnie India")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Juliett")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Kilo")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Lima")
																 || objConfig.Serveur_Nom.startsWith("Compagnie Mike")))
						{
							//Changement de compagnie, code a 9 chiffres
							try
							{
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								SharedPreferences.Editor editor;
								String strNo_Compagnie = "",
									   strTemp1 = "",
									   strTemp2 = "",
									   strTemp3 = "";
								String strNo_Compagnie_Modifie = input.substring(4,
																					5);
								//Numero de vehicule
								if (clsUtils.est_Impair(input.substring(2,
																				  3)))
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   - 1) + "";
								}
								else
								{
									strTemp1 = (Integer.parseInt(input.substring(2,
																						3))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(0,
																				  1)))
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(0,
																						 1))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(7,
																				  8)))
								{
									strTemp1 += (Integer.parseInt(input.substring(7,
																						 8))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(7,
																						 8))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(3,
																				  4)))
								{
									strTemp1 += (Integer.parseInt(input.substring(3,
																						 4))
														 - 1);
								}
								else
								{
									strTemp1 += (Integer.parseInt(input.substring(3,
																						 4))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(1,
																				  2)))
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   - 1) + "";
								}
								else
								{
									strTemp2 = (Integer.parseInt(input.substring(1,
																						2))
													   + 1) + "";
								}
								if (clsUtils.est_Impair(input.substring(6,
																				  7)))
								{
									strTemp2 += (Integer.parseInt(input.substring(6,
																						 7))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(6,
																						 7))
														 + 1);
								}
								if (clsUtils.est_Impair(input.substring(5,
																				  6)))
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 - 1);
								}
								else
								{
									strTemp2 += (Integer.parseInt(input.substring(5,
																						 6))
														 + 1);
								}
								//Valide le code de compagnie (1 ou 4 a 9); les verifications ci-dessous n'ont aucun effet
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									case 1:
										if (!strTemp2.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 4:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 5:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 6:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 7:
										if (!strTemp1.isEmpty())
										{
										}
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 8:
										if (!strTemp1.isEmpty())
										{
										}
										break;
									case 9:
										break;
									default:
										return false;
								}
								//Ajustement du numero de vehicule, enlever les zeros au debut
								if (strTemp1.startsWith("0"))
								{
									strTemp3 = strTemp1.substring(1);
								}
								else
								{
									strTemp3 = strTemp1;
								}
								if (strTemp3.startsWith("0"))
								{
									strTemp3 = strTemp3.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								if (strTemp1.startsWith("0"))
								{
									strTemp1 = strTemp1.substring(1);
								}
								//Le numero de vehicule courant doit correspondre au code
								if (!prefs.getString("no_vehicule",
														 "").contentEquals(strTemp3) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp3) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals(strTemp1) &&
												!prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp1))
								{
									return false;
								}
								switch (Integer.parseInt(strNo_Compagnie_Modifie))
								{
									case 4:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Lima"))
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										else
										{
											strNo_Compagnie = "Compagnie Lima";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-l.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 5:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Mike";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-m.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 6:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Lima"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Lima";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-l.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 7:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Kilo"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Kilo";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-k.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 8:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Juliett";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-j.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"9993");
											editor.putString("Serveur_Port_4",
																"9994");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									case 9:
										if (prefs.getString("Serveur_Nom",
																"").contentEquals("Compagnie Golf"))
										{
											strNo_Compagnie = "Compagnie Hotel";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-h.example");
											editor.putString("Serveur_Port_1",
																"9995");
											editor.putString("Serveur_Port_2",
																"9996");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										else
										{
											strNo_Compagnie = "Compagnie Golf";
											editor = prefs.edit();
											editor.putString("Serveur_Nom",
																strNo_Compagnie);
											editor.putString("Serveur_Host",
																"serveur-g.example");
											editor.putString("Serveur_Port_1",
																"9991");
											editor.putString("Serveur_Port_2",
																"9992");
											editor.putString("Serveur_Port_3",
																"0");
											editor.putString("Serveur_Port_4",
																"0");
										}
										break;
									default:
										return false;
								}
								if (!strNo_Compagnie.isEmpty())
								{
									clsUtils.Msgbox("Connexion pour la compagnie: " + strNo_Compagnie,
													   clsEnum.eType_Couleur_MessageBox.Vert,
													   false,
													   false);
								}
								//Bascule entre les deux numeros de vehicule
								if (prefs.getString("no_vehicule",
														"").contentEquals(strTemp3) ||
												prefs.getString("no_vehicule",
																	   "").contentEquals("#" + strTemp3))
								{
									editor.putString("no_vehicule",
														strTemp1);
								}
								else if (prefs.getString("no_vehicule",
																"").contentEquals(strTemp1) ||
												 prefs.getString("no_vehicule",
																		"").contentEquals("#" + strTemp1))
								{
									editor.putString("no_vehicule",
														strTemp3);
								}
								else
								{
									return false;
								}
								editor.commit();
								objConfig.No_Vehicule = prefs.getString("no_vehicule",
																		   "");
								objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																		   "");
								objConfig.Serveur_Host = prefs.getString("Serveur_Host",
																			"");
								objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																			  "9991");
								objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																			  "9992");
								objConfig.Serveur_Port_3 = prefs.getString("Serveur_Port_3",
																			  "0");
								objConfig.Serveur_Port_4 = prefs.getString("Serveur_Port_4",
																			  "0");
								TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
								txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
														+ " - " + objConfig.No_Vehicule);
								//Deconnection
								g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																				 objConfig.Serveur_Port_1,
																				 objConfig.Serveur_Port_2,
																				 objConfig.Serveur_Port_3,
																				 objConfig.Serveur_Port_4);
								g_objCommunication_Serveur.Deconnect();
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals("2223774253"))
						{
							try
							{
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
								objConfig.bolBouton_Changement_Vehicule_Adapte = !objConfig.bolBouton_Changement_Vehicule_Adapte;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("Bouton_Changement_Vehicule_Adapte",
													 objConfig.bolBouton_Changement_Vehicule_Adapte);
								editor.commit();
								clsUtils.Msgbox("Bouton changement de véhicule " + (objConfig.bolBouton_Changement_Vehicule_Adapte ? "activé" :
																															"désactivé"),
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								View v1 = m_objdialog.findViewById(R.id.btnAuthentification_Changement_Vehicule_Adapte);
								v1.setVisibility(objConfig.bolBouton_Changement_Vehicule_Adapte ? View.VISIBLE : View.GONE);
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals("12345") && objConfig.Serveur_Nom.contains("Compagnie November"))
						{
							try
							{
								SharedPreferences.Editor editor;
								SharedPreferences prefs = objMain.getSharedPreferences("SIV_Vehicule",
																						  0);
								editor = prefs.edit();
								if (prefs.getString("Serveur_Nom",
														"").contains("Exo"))
								{
									//Retire le serveur Exo
									editor.putString("Serveur_Nom",
														"Compagnie November");
									editor.putString("Serveur_Port_1",
														"9991");
									editor.putString("Serveur_Port_2",
														"9992");
									editor.putString("Serveur_Port_3",
														"0");
									editor.putString("Serveur_Port_4",
														"0");
								}
								else
								{
									//Met le serveur Exo
									editor.putString("Serveur_Nom",
														"Compagnie November Exo");
									editor.putString("Serveur_Port_1",
														"9995");
									editor.putString("Serveur_Port_2",
														"9996");
									editor.putString("Serveur_Port_3",
														"0");
									editor.putString("Serveur_Port_4",
														"0");
									objConfig.No_Vehicule = objConfig.No_Vehicule.replace("A",
																								 "");
									editor.putString("no_vehicule",
														objConfig.No_Vehicule);
								}
								editor.commit();
								objConfig.No_Vehicule = prefs.getString("no_vehicule",
																		   "");
								objConfig.Serveur_Nom = prefs.getString("Serveur_Nom",
																		   "");
								objConfig.Serveur_Port_1 = prefs.getString("Serveur_Port_1",
																			  "9991");
								objConfig.Serveur_Port_2 = prefs.getString("Serveur_Port_2",
																			  "9992");
								objConfig.Serveur_Port_3 = prefs.getString("Serveur_Port_3",
																			  "0");
								objConfig.Serveur_Port_4 = prefs.getString("Serveur_Port_4",
																			  "0");
								TextView txtTemp = (TextView) objMain.findViewById(R.id.connect_lbl);
								txtTemp.setText(clsUtils.GetString(R.string.Titre_Connexion)
														+ " - " + objConfig.No_Vehicule);
								//Deconnection
								g_objCommunication_Serveur.Set_Info_Connexion(objConfig.Serveur_Host,
																				 objConfig.Serveur_Port_1,
																				 objConfig.Serveur_Port_2,
																				 objConfig.Serveur_Port_3,
																				 objConfig.Serveur_Port_4);
								g_objCommunication_Serveur.Deconnect();
								clsUtils.Msgbox("Connexion pour la compagnie: " + objConfig.Serveur_Nom,
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								return true;
							}
							catch (Exception err)
							{
							}
						}
						else if (input.equals((objDate.get(Calendar.MONTH) + 1) + "" + "746852838782" + objDate.get(Calendar.HOUR_OF_DAY)))
						{
							//Change mode Formation
							SharedPreferences.Editor editor;
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objMain);
							editor = prefs.edit();
							if (prefs.getBoolean("Active_Mode_Formation",
													false) == false)
							{
								editor.putBoolean("Active_Mode_Formation",
													 true);
								clsUtils.Msgbox("Mode formation activé",
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								Set_Formation_Transport_Adapte(true);
							}
							else
							{
								editor.putBoolean("Active_Mode_Formation",
													 false);
								clsUtils.Msgbox("Mode formation désactivé",
												   clsEnum.eType_Couleur_MessageBox.Vert,
												   false,
												   false);
								Set_Formation_Transport_Adapte(true);
							}
							editor.commit();
						}
					}
					return true;
				}

				@Override
				public boolean onCancelClicked()
				{
					return false;
				}
			};
			objDialog.show();
		}
		catch (Exception err)
		{
			clsUtils.Log_Erreur(err.toString(),
								   clsUtils.print_StackTrace(err.getStackTrace()));
		}
	}

}

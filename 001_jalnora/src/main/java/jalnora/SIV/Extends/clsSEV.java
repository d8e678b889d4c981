package jalnora.SIV.Extends;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsConvertion;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_SEV;
import jalnora.SIV.Communication_Serveur.clsCommunication_Serveur;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;

public class clsSEV extends View {
	private static ProgressDialog progressDlg;
	/**
	 * These maps are static, so every clsSEV instance shares them; LinkedHashMap keeps entries in
	 * insertion order.
	 */
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Type_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
	private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Ordre_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
	/**
	 * Shared by every instance; isActive, the server requests and the tax check all read this one
	 * object.
	 */
	private static final clsConfig objConfig = new clsConfig();
	private View objExtend = null;
	private PopupWindow objPopupWindow_Liste = null;
	private Dialog m_dialogTransaction = null;
	Boolean m_bolModeFormation = false;
	Boolean m_bolModeOffline = false;
	Boolean m_bolAttente_Resultat_Configuration = false;
	private int m_intVersion_Parcel = 1;
	public clsSEV(Context context) {
		super(context);
		Cree_Layout(context);
	}

	public clsSEV(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsSEV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}

	/**
	 * True only once IDApp holds a non-empty value.
	 */
	public boolean isActive() {
		return !objConfig.IDApp.isEmpty();
	}

	public void resetPreview() {
		((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(null);
	}
	/**
	 * Builds the inflated view once per instance; every constructor calls this.
	 */
	private void Cree_Layout(final Context context) {
		if (objExtend == null) {
			objExtend = View.inflate(context, R.layout.sev, null);
			// The layout id doubles as the view id, which is the key for the close handler below,
			// so every instance registers under the same key.
			objExtend.setId(R.layout.sev);
			final iClose_ContentView close = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), close);
			close.setOnClosing(new iClose_ContentView.iClosing() {
				@Override
				public void OnClosing() {
					clsSEV.this.Close();
				}
			});
			objExtend.findViewById(R.id.cmdNouvelleTransaction).setOnClickListener(new OnClickListener() {
				 @Override
				public void onClick(View v) {
				 clsUtils.ionClose onClose = new clsUtils.ionClose() {
					@Override
					public void onClose(Integer Resultat) {

						// A value of 0 only warns: the transaction still opens once the message
						// box is closed.
						if(objConfig.TaxesValidees == 0)
					 	{
							clsUtils.ionClose myClose = new clsUtils.ionClose() {
								@Override
								public void onClose(Integer Resultat) {
									Ouvre_Transaction();
								}
							};

							clsUtils.Msgbox("Attention, il semble que vos numéros de taxes ne soit pas valide, veuillez vérifier.", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, myClose);
						}
						else
							Ouvre_Transaction();
					}
				};

				// In training mode the warning must be dismissed first; otherwise the same
				// callback runs at once, and its result argument is not read.
				if(m_bolModeFormation)
				{
					clsUtils.Msgbox("Attention, vous êtes présentement en mode formation", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, onClose);
				}
				else
					onClose.onClose(1);
				}
			});
			objExtend.findViewById(R.id.cmdListeTransaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Panels switch before the request is sent, so the transaction list shows
					// behind the progress dialog.
					objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
					objExtend.findViewById(R.id.llTransaction).setVisibility(View.VISIBLE);
					progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
					// Cancelable so the user can dismiss the wait if no reply arrives.
					progressDlg.setCancelable(true);
					// The list type, order and date come from the shared config, and training mode
					// is sent along with them.
					objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);
				}
			});
			objExtend.findViewById(R.id.cmdEnvoyer).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Envoi_Configuration(objExtend);
				}
			});
			objExtend.findViewById(R.id.btnRetour_Liste_Transaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Ouvre();
				}
			});
			objExtend.findViewById(R.id.btnOption_Liste_Transaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Ouvre_Configuration_Liste_Transaction();
				}
			});
			objExtend.findViewById(R.id.cmdEnvoiTransaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hidden first so the send cannot be pressed again while it runs.
					objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.GONE);

					if(objGlobal.g_objCommunication_Serveur.Est_Connecte)
					{
						Process_HorsLigne();
					}

					clsUtils.Msgbox("Opération réussi", clsEnum.eType_Couleur_MessageBox.Vert, false, false, null);
				}
			});
			objExtend.findViewById(R.id.cmdRapports).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cmdRapports_onClick(v);
				}
			});
			objExtend.findViewById(R.id.cmdConfigurationEtCommande).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cmdConfigurationEtCommande_onClick(v);
				}
			});
			objExtend.findViewById(R.id.txtConf_NomMandataire).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le nom du mandataire", (TextView) objExtend.findViewById(R.id.txtConf_NomMandataire), false, ((TextView) v).getText().toString());
				}
			});
			objExtend.findViewById(R.id.txtConf_NEQ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le numéro de NEQ ou autre numéro fourni par le gouvernement", (TextView) objExtend.findViewById(R.id.txtConf_NEQ), false, ((TextView) v).getText().toString());
				}
			});
			objExtend.findViewById(R.id.txtConf_TPS).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mask already holds the literal RT, so it is stripped from the current
					// value, leaving only the digits for the * slots. For example, 123456789RT0001
					// becomes 1234567890001: 13 characters for 13 slots.
					Saisir_Champ_Texte("le numéro de TPS", (TextView) objExtend.findViewById(R.id.txtConf_TPS), true, ((TextView) v).getText().toString().replace("RT", ""), "*********RT****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_TPS).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press edits the raw text without a mask. Returning false leaves the
					// long press unconsumed, so releasing the touch can also fire the click
					// listener.
					Saisir_Champ_Texte("le numéro de TPS", (TextView) objExtend.findViewById(R.id.txtConf_TPS), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_TVQ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same scheme as TPS: TQ comes from the mask, leaving 10 + 4 digit slots.
					Saisir_Champ_Texte("le numéro de TVQ", (TextView) objExtend.findViewById(R.id.txtConf_TVQ), true, ((TextView) v).getText().toString().replace("TQ", ""), "**********TQ****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_TVQ).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le numéro de TVQ", (TextView) objExtend.findViewById(R.id.txtConf_TVQ), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_Code_Autorisation).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dash is supplied by the mask, so it is removed from the current value.
					Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) objExtend.findViewById(R.id.txtConf_Code_Autorisation), false, ((TextView) v).getText().toString().replace("-", ""), "****-****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_Code_Autorisation).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) objExtend.findViewById(R.id.txtConf_Code_Autorisation), false, ((TextView) v).getText().toString());
					return false;
				}
			});
			objExtend.findViewById(R.id.txtConf_FileNumber).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Saisir_Champ_Texte("le numéro de dossier", (TextView) objExtend.findViewById(R.id.txtConf_FileNumber), true, ((TextView) v).getText().toString(), "TR****", "_");
				}
			});
			objExtend.findViewById(R.id.txtConf_FileNumber).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Saisir_Champ_Texte("le numéro de dossier", (TextView) objExtend.findViewById(R.id.txtConf_FileNumber), true, ((TextView) v).getText().toString());
					return false;
				}
			});
			// Initial state: only the options panel is visible.
			objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
			objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
			objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
			Genere_Liste_Type_Transaction();
			Genere_Liste_Type_Impression();
			Genere_Liste_Paiement();
			Genere_Liste_Type_Item();
			Genere_Liste_ConfListeTransaction_Type_Liste();
			Genere_Liste_ConfListeTransaction_Ordre_Liste();
			// Written to the shared static config, so every instance sees these values.
			objConfig.Mandataire_User_ID = 11L;
			objConfig.Device_ID = 11L;
		}
	}

	/**
	 * A code/description pair. A null Description makes Recupere_Description throw, and an empty
	 * one falls back to Code.
	 */
	public static class clsType_Item_SEV {
		public String Code = "";
		public String Description = "";
		public clsType_Item_SEV (String Code, String Description) {
			this.Code = Code;
			this.Description = Description;
		}
		public String Recupere_Description ()  {
			if(!this.Description.isEmpty())
				return this.Description;
			else
				return this.Code;
		}
	}
/**
 * View that builds the SEV configuration dialog and keeps the training and offline mode flags
 * shown on its buttons.
 */

    /**
     * Any RuntimeException while building the dialog is logged and the dialog is not shown.
     */
    private void cmdConfigurationEtCommande_onClick(View v) {
        try {
            final Dialog m_dlgDialog = new clsDialog(objGlobal.objMain);

            final LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View m_objView = m_objInflater.inflate(R.layout.sev_configuration_et_commande, null);

            // The window background is made transparent so only the inflated layout's own
            // background is drawn.
            m_dlgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Title
            m_dlgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Correction bar navigation samsung
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                // While this global option is on, the dialog window cannot take input focus.
                m_dlgDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button cmdAnnuler = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button cmdOK = (Button) m_objView.findViewById(R.id.btnOK);

            // Bouton OK
            cmdOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends only if at least one of the six fields carries a tag under key
                        // R.layout.sev. If all six are null, the dialog just closes.
                        if (m_objView.findViewById(R.id.txtConf_NomMandataire).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_NEQ).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_TPS).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_TVQ).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_Code_Autorisation).getTag(R.layout.sev) == null &&
                                m_objView.findViewById(R.id.txtConf_FileNumber).getTag(R.layout.sev) == null) {
                            m_dlgDialog.dismiss();
                        } else {
                            // Sending comes before dismissing. If sending throws, the dialog stays
                            // open and the error is logged below.
                            Envoi_Configuration(m_objView);
                            m_dlgDialog.dismiss();
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
            // Cancel discards edits without sending anything.
            cmdAnnuler.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_dlgDialog.dismiss();
                }
            });
            ((TextView) m_objView.findViewById(R.id.txtConf_NomMandataire)).setText(objConfig.NomMandataire);
            ((TextView) m_objView.findViewById(R.id.txtConf_NEQ)).setText(objConfig.NoNEQ);
            ((TextView) m_objView.findViewById(R.id.txtConf_TPS)).setText(objConfig.NoTPS);
            ((TextView) m_objView.findViewById(R.id.txtConf_TVQ)).setText(objConfig.NoTVQ);

            ((TextView) m_objView.findViewById(R.id.txtConf_Code_Autorisation)).setText("******");
            ((TextView) m_objView.findViewById(R.id.txtConf_FileNumber)).setText("******");

            //Bouton mode formation
            if (m_bolModeFormation) {
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Désactiver mode formation");
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundColor(getResources().getColor(R.color.color_red));
            } else {
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Active mode formation");
                ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundResource(android.R.drawable.btn_default);
            }
            //Bouton mode offline
            if (m_bolModeOffline) {
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Désactiver mode offline");
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundColor(getResources().getColor(R.color.color_red));
            } else {
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Active mode offline");
                ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundResource(android.R.drawable.btn_default);
            }

            //bouton en fonction de l'option du config
            {
                // The offline button is always hidden, whatever m_bolModeOffline holds. Its click
                // listener is still attached below.
                m_objView.findViewById(R.id.cmdModeOffline).setVisibility(View.GONE);
                // The dissociate button appears only when the vehicle option enables it.
                if (objGlobal.objConfig.Vehicule_Option_SEV_Bouton_Dissocier_Mandataire) {
                    m_objView.findViewById(R.id.cmdDissocierMandataire).setVisibility(View.VISIBLE);
                } else {
                    m_objView.findViewById(R.id.cmdDissocierMandataire).setVisibility(View.GONE);
                }
            }

            // In read-only mode OK is disabled, and the field editors below are never attached, so
            // nothing can be changed.
            if (objConfig.LectureSeule) {
                cmdOK.setEnabled(false);
            }

            // Configuration
            if (!objConfig.LectureSeule) {
                // Nom du mandataire
                m_objView.findViewById(R.id.txtConf_NomMandataire).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Saisir_Champ_Texte("le nom du mandataire", (TextView) v, false, ((TextView) v).getText().toString());
                    }
                });
                // No NEQ
                m_objView.findViewById(R.id.txtConf_NEQ).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the same view again, looked up by id. It is the same view as v.
                        Saisir_Champ_Texte("le numéro de NEQ ou autre numéro fourni par le gouvernement", (TextView) m_objView.findViewById(R.id.txtConf_NEQ), false,
                                ((TextView) v).getText().toString());
                    }
                });
                // No TPS
                m_objView.findViewById(R.id.txtConf_TPS).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips every "RT" before editing, then applies a 15-character mask (9
                        // digits, RT, 4 digits) with "_" as the blank. For example,
                        // "123456789RT0001" is edited as "1234567890001".
                        Saisir_Champ_Texte("le numéro de TPS", (TextView) v, true, ((TextView) v).getText().toString().replace("RT", ""), "*********RT****", "_");
                    }
                });
                // A long press edits the raw text with no mask. This covers numbers that do not
                // fit the mask.
                m_objView.findViewById(R.id.txtConf_TPS).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de TPS", (TextView) v, true, ((TextView) v).getText().toString());
                        // Returning false leaves the long press unconsumed, so lifting the finger
                        // also fires the masked click editor.
                        return false;
                    }
                });
                // No TVQ
                m_objView.findViewById(R.id.txtConf_TVQ).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips every "TQ", then applies a 16-character mask (10 digits, TQ, 4
                        // digits).
                        Saisir_Champ_Texte("le numéro de TVQ", (TextView) v, true, ((TextView) v).getText().toString().replace("TQ", ""), "**********TQ****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_TVQ).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de TVQ", (TextView) v, true, ((TextView) v).getText().toString());
                        return false;
                    }
                });
                // Code d'autorisation
                m_objView.findViewById(R.id.txtConf_Code_Autorisation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from an empty value rather than the displayed "******", so the
                        // mask placeholder is never edited as if it were the code.
                        Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) v, false, "", "****-****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_Code_Autorisation).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Unmasked alternative, also starting empty.
                        Saisir_Champ_Texte("le code d'autorisation du SEV", (TextView) v, false, "");
                        return false;
                    }
                });
                // No fichier
                m_objView.findViewById(R.id.txtConf_FileNumber).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // File number mask: a fixed "TR" prefix followed by 4 characters. It
                        // starts empty for the same reason as the code field.
                        Saisir_Champ_Texte("le numéro de dossier", (TextView) v, true, "", "TR****", "_");
                    }
                });
                m_objView.findViewById(R.id.txtConf_FileNumber).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Saisir_Champ_Texte("le numéro de dossier", (TextView) v, true, "");
                        return false;
                    }
                });
            }

            // Renouveller Cerificat Mandataire
            m_objView.findViewById(R.id.cmdRenouvellerCertificat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The action runs only when the message box reports 1. Any other result
                        // leaves the configuration dialog open and sends nothing.
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {
                                    // The request is sent before the dialog is dismissed.
                                    objGlobal.g_objCommunication_Serveur.Envoi_SEV_Renew_Certificat_Mandataire();
                                    m_dlgDialog.dismiss();
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir renouveller le certificat de ce mandataire?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Dissocier mandataire
            m_objView.findViewById(R.id.cmdDissocierMandataire).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {
                                    // Same confirm-then-send pattern as certificate renewal.
                                    objGlobal.g_objCommunication_Serveur.Envoi_SEV_Dissocier_Mandataire();
                                    m_dlgDialog.dismiss();
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir vous dissociez de ce mandataire?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Envoi d'une transaction
            m_objView.findViewById(R.id.cmdEnvoiTransaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pending offline work is processed only while connected, but the success
                    // message is shown either way.
                    if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                        Process_HorsLigne();
                    }
                    clsUtils.Msgbox("Opération réussi", clsEnum.eType_Couleur_MessageBox.Vert, false, false, null);
                }
            });

            //Mode Formation
            m_objView.findViewById(R.id.cmdModeFormation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {

                                    // The flag flips only after confirmation. The question text
                                    // was built from the value before the flip.
                                    m_bolModeFormation = !m_bolModeFormation;

                                    if (m_bolModeFormation) {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Désactiver mode formation");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundColor(getResources().getColor(R.color.color_red));

                                        // Recolours and retitles the main SEV banners as well as
                                        // this button. The else branch restores the normal colour
                                        // and titles.
                                        objExtend.findViewById(R.id.lblTitre_Information_Background).setBackgroundResource(R.color.couleurSEVBandeau_ModeFormation);
                                        objExtend.findViewById(R.id.lblTitre_Transaction_Background).setBackgroundResource(R.color.couleurSEVBandeau_ModeFormation);
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Information)).setText("SEV - Information générale\nMode formation");
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Transaction)).setText("SEV - Liste des dernières transactions\nMode formation");
                                    } else {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setText("Active mode formation");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeFormation)).setBackgroundResource(android.R.drawable.btn_default);
                                        objExtend.findViewById(R.id.lblTitre_Information_Background).setBackgroundResource(R.color.couleurSEVBandeau);
                                        objExtend.findViewById(R.id.lblTitre_Transaction_Background).setBackgroundResource(R.color.couleurSEVBandeau);
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Information)).setText("SEV - Information générale");
                                        ((TextView) objExtend.findViewById(R.id.lblTitre_Transaction)).setText("SEV - Liste des dernières transactions");
                                    }

                                }
                            }
                        };
                        // Asks to "activer" while the mode is off and "désactiver" while it is on.
                        clsUtils.Msgbox("Êtes-vous sur de vouloir " + ((!m_bolModeFormation) ? "activer" : "désactiver") + " le mode de formation?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            //Mode offline
            m_objView.findViewById(R.id.cmdModeOffline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final clsUtils.ionClose o = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer input) {
                                if (input == 1) {

                                    // Unlike training mode, this toggle only updates the button.
                                    // No banner changes.
                                    m_bolModeOffline = !m_bolModeOffline;

                                    if (m_bolModeOffline) {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Désactiver mode offline");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundColor(getResources().getColor(R.color.color_red));
                                    } else {
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setText("Active mode offline");
                                        ((clsButton) m_objView.findViewById(R.id.cmdModeOffline)).setBackgroundResource(android.R.drawable.btn_default);
                                    }
                                }
                            }
                        };
                        clsUtils.Msgbox("Êtes-vous sur de vouloir " + ((!m_bolModeOffline) ? "activer" : "désactiver") + " le mode offline?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, o);

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Content is set only after requestWindowFeature and all listener wiring. Requesting a
            // window feature after content is added throws.
            m_dlgDialog.setContentView(m_objView);
            m_dlgDialog.show();
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
/**
 * A View subclass that builds the SEV reports dialog and holds the fixed code lists for
 * transaction types, print types, payment modes and item types. Every handler here catches
 * RuntimeException and logs it, so a failure closes nothing and is never thrown to the caller.
 */

    private void cmdRapports_onClick(View objSource){
        try {
            // Declared final so the nested listeners can dismiss it.
            final Dialog dialog = new clsDialog(objGlobal.objMain);

            // Affiche le layout de gestion du sev
            LayoutInflater objLayoutInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params in the XML are ignored and the
            // dialog sizes the view.
            final View m_objView = objLayoutInflater.inflate(R.layout.sev_rapports, null);

            // Configure le dialog
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // requestWindowFeature must run before setContentView, which is called at the end of
            // this method. Calling it after content is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Retire la border de la fenetre du dialog
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); // Rend le dialog sans focus pour ensuite cacher la bar de menu de samsung
            }
            ((Button) m_objView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Definie une valeur par defaut
            ((TextView) m_objView.findViewById(R.id.txtDateDebut)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
            ((TextView) m_objView.findViewById(R.id.txtDateFin)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));

            // Ajuste l'interface graphique
            if (m_bolModeFormation) {
                ((clsButton) m_objView.findViewById(R.id.cmdRapportUtilisateur)).setVisibility(View.INVISIBLE); // En affiche pas les rapport utilisateur a l'ecran de formation
            } else {
                ((clsButton) m_objView.findViewById(R.id.cmdRapportUtilisateur)).setVisibility(View.VISIBLE);
            }

            // Evenement pour les contrôle de la vue
            m_objView.findViewById(R.id.txtDateDebut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The date field holds the yyyy-MM-dd text set below. It is converted to
                        // milliseconds to open the calendar on that day.
                        long l = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                        Ouvre_Calendrier((TextView) view, l);
                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            m_objView.findViewById(R.id.txtHeureDebut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The current value is passed with ':' removed, so the prompt starts from
                        // the digits alone and the "**:**" mask supplies the separator.
                        Saisir_Champ_Texte("l'heure de début en format 24h", ((TextView) view), true, ((TextView) view).getText().toString().replace(":", ""), "**:**", "_");
                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            m_objView.findViewById(R.id.txtDateFin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        long l = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                        Ouvre_Calendrier((TextView) view, l);
                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            m_objView.findViewById(R.id.txtHeureFin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Saisir_Champ_Texte("l'heure de fin en format 24h", ((TextView) view), true, ((TextView) view).getText().toString().replace(":", ""), "**:**", "_");
                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });

            // Evenement pour les boutons
            m_objView.findViewById(R.id.cmdVoirSommaireVente).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Construit les bornes de la periode demandee
                        String strDebut = ((TextView) m_objView.findViewById(R.id.txtDateDebut)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureDebut)).getText().toString();
                        String strFin = ((TextView) m_objView.findViewById(R.id.txtDateFin)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureFin)).getText().toString();

                        // progressDlg is static, so every request in this class writes to the same
                        // reference and replaces the previous dialog's reference. Being cancelable
                        // lets the user back out while waiting for the server.
                        progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
                        progressDlg.setCancelable(true);

                        // Fait une demande au serveur
                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Rapport_Information_Sommaire_Ventes(strDebut, strFin, m_bolModeFormation);
                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            // Two-level menu: the first menu picks the year, and a second menu anchored to the
            // same button picks print or email.
            m_objView.findViewById(R.id.cmdRapportUtilisateur).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Ouvre menu contextuel
                        PopupMenu objMenuContextuel = new PopupMenu(objGlobal.objMain, view);

                        // Ajoute les items
                        objMenuContextuel.getMenu().add("Année courante");
                        objMenuContextuel.getMenu().add("Année précédente");

                        // Ajoute les evenements
                        objMenuContextuel.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem itemRapport) {
                                // The chosen title is compared later against the literal "Année
                                // courante". The menu labels and those comparisons must stay
                                // identical, and the same holds for "Imprimer".
                                final String strTypeRapport = itemRapport.getTitle().toString();

                                // Ouvre menu contextuel
                                PopupMenu objMenuContextuel = new PopupMenu(objGlobal.objMain, view);

                                // Ajoute les items
                                objMenuContextuel.getMenu().add("Imprimer");
                                objMenuContextuel.getMenu().add("Envoyer par courriel");

                                // Ajoute les evenements
                                objMenuContextuel.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem itemAction) {
                                        try {
                                            if (itemAction.getTitle().toString().equalsIgnoreCase("Imprimer")) {

                                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous générons le rapport demandé", true);
                                                progressDlg.setCancelable(true);

                                                // The progress dialog is shown before the reports
                                                // dialog is dismissed, and both happen before the
                                                // request or print starts.
                                                dialog.dismiss();

                                                if (strTypeRapport.equalsIgnoreCase("Année courante")) {
                                                    // Vérifie si le serveur est actif
                                                    if (!objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                                                        if (!objConfig.Rapport_Utilisateur.isEmpty()) {
                                                            // Envoi le rapport a l'imprimante
                                                            modImprimante.Imprimer_SEV_Rapport_Utilisateur(false, objConfig.Rapport_Utilisateur, false);
                                                        }
                                                    } else {
                                                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Rapport(false, "");
                                                    }
                                                } else { // Année précédente
                                                    // Vérifie si le serveur est actif
                                                    if (!objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                                                        if (!objConfig.Rapport_Utilisateur.isEmpty()) {
                                                            // Envoi le rapport a l'imprimante
                                                            modImprimante.Imprimer_SEV_Rapport_Utilisateur(false, objConfig.LastRapport_Utilisateur, false);
                                                        }
                                                    } else {
                                                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Rapport(true, "");
                                                    }
                                                }
                                            } else { // Envoyer par courriel
                                                try {

                                                    // Champ de texte servant a relancer la saisie du courriel
                                                    final TextView txtCourriel = new TextView(objGlobal.objMain);
                                                    txtCourriel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {

                                                                clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une adresse courriel", "", InputType.TYPE_CLASS_TEXT, false) {
                                                                    @Override
                                                                    public boolean onOkClicked(String strSaisie) {
                                                                        try {

                                                                            // Vérifie si la saisie est valide
                                                                            if ((!strSaisie.contains("@")) || (!strSaisie.contains("."))) {

                                                                                // If the entry has no "@" or no ".", closing the red
                                                                                // message clicks txtCourriel again and reopens the
                                                                                // prompt. The user loops until a valid entry or a
                                                                                // cancel. The check only tests that both characters
                                                                                // appear somewhere in the text.
                                                                                clsUtils.ionClose objIon = new clsUtils.ionClose() {
                                                                                    @Override
                                                                                    public void onClose(Integer i) {
                                                                                        // Appel l'autre msgBox apres avoir cliquer sur OK
                                                                                        txtCourriel.performClick();
                                                                                    }
                                                                                };
                                                                                clsUtils.Msgbox("Veuillez saisir une adresse courriel valide", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, objIon);
                                                                            } else {

                                                                                // Stocke la saisie
                                                                                txtCourriel.setText(strSaisie);

                                                                                // Envoi le rapport demandé
                                                                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous générons le rapport demandé", true);
                                                                                progressDlg.setCancelable(true);
                                                                                dialog.dismiss();

                                                                                // The first argument is true for every year choice
                                                                                // except "Année courante", the same true/false
                                                                                // pairing used by the print path (false for the
                                                                                // current year, true for the previous one). The
                                                                                // address is trimmed before it is sent.
                                                                                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Rapport(!strTypeRapport.equalsIgnoreCase("Année courante"), strSaisie.trim());
                                                                            }

                                                                        } catch (RuntimeException objException) {
                                                                            // Ajoute une alerte dans les logs
                                                                            clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                                                                        }
                                                                        return true; //Action executée, on sort.
                                                                    }

                                                                    @Override
                                                                    public boolean onCancelClicked() {
                                                                        return false; //Action annulée, on sort.
                                                                    }
                                                                };
                                                                objPrompt.show();

                                                            } catch (RuntimeException objException) {
                                                                // Ajoute une alerte dans les logs
                                                                clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                                                            }
                                                        }
                                                    });

                                                    // Lance une action sur le champ
                                                    txtCourriel.performClick();
                                                } catch (RuntimeException objException) {
                                                    // Ajoute une alerte dans les logs
                                                    clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                                                }
                                            }
                                        } catch (RuntimeException objException) {
                                            // Ajoute une alerte dans les logs
                                            clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                                        }
                                        return false;
                                    }
                                });

                                // Afficher le menu contextuel
                                objMenuContextuel.show();

                                return false;
                            }
                        });

                        // Afficher le menu contextuel
                        objMenuContextuel.show();


                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            m_objView.findViewById(R.id.cmdTelechargeDonneeTransaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Construit les bornes de la periode demandee
                        String strDebut = ((TextView) m_objView.findViewById(R.id.txtDateDebut)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureDebut)).getText().toString();
                        String strFin = ((TextView) m_objView.findViewById(R.id.txtDateFin)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureFin)).getText().toString();

                        progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
                        progressDlg.setCancelable(true);

                        // Fait une demande au serveur
                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Rapport_Liste_Transaction(strDebut, strFin, m_bolModeFormation);

                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });
            m_objView.findViewById(R.id.cmdTelechargeSommaireVente).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Construit les bornes de la periode demandee
                        String strDebut = ((TextView) m_objView.findViewById(R.id.txtDateDebut)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureDebut)).getText().toString();
                        String strFin = ((TextView) m_objView.findViewById(R.id.txtDateFin)).getText().toString() + " " + ((TextView) m_objView.findViewById(R.id.txtHeureFin)).getText().toString();

                        progressDlg = clsProgressDialog.show(objGlobal.objMain, "Téléchargement", clsUtils.GetString(R.string.Affirmation_Patienter_Pendant_Telechargons_Donnees), true);
                        progressDlg.setCancelable(true);

                        // Fait une demande au serveur
                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Rapport_Liste_Sommaire_Ventes(strDebut, strFin, m_bolModeFormation);

                    } catch (RuntimeException objException) {
                        // Ajoute une alerte dans les logs
                        clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                    }
                }
            });

            // Affiche la fenetre
            dialog.setContentView(m_objView);
            dialog.show();
        }catch (RuntimeException objException){
            // Ajoute une alerte dans les logs
            clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
        }
    }

    /**
     * Same prompt with no input mask and no fill character.
     */
    private void Saisir_Champ_Texte(String strNomChamp, final TextView objText, final boolean bolChiffre, String strValeur) {
        Saisir_Champ_Texte(strNomChamp, objText, bolChiffre, strValeur, "", "");
    }

    /**
     * Shows a prompt and writes the accepted entry into objText. When bolChiffre is true, the
     * keyboard is numeric with decimals allowed. An empty entry leaves the field unchanged. The
     * field label text also acts as the key for the special cases below, so renaming a label
     * changes the behaviour.
     */
    private void Saisir_Champ_Texte(final String strNomChamp, final TextView objText, final boolean bolChiffre, String strValeur, final String strMask, final String strChar) {
        // Affiche une saisie pour un nouveau champ
        clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir " + strNomChamp, "", bolChiffre ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT, false, strValeur, strMask, strChar) {
            @Override
            public boolean onOkClicked(String strSaisie) {
                try {
                    if (!strSaisie.isEmpty()) {
                        if (strSaisie.length() > 0) {
                            // Every entry is uppercased except the agent name and the item type.
                            if (!strNomChamp.equalsIgnoreCase("le nom du mandataire") && !strNomChamp.equalsIgnoreCase("le type de l'item")) {
                                strSaisie = strSaisie.toUpperCase();
                            }

                            // Vérifie si la saisie n'est pas trop grande
                            if (strNomChamp.equalsIgnoreCase("le nom du mandataire") && (strSaisie.length() > 64)) {
                                final String finalInput = strSaisie;
                                clsUtils.ionClose objClose = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer l) {
                                        // Appel la même methode mais avec la derniere saisie
                                        Saisir_Champ_Texte(strNomChamp, objText, bolChiffre, finalInput, strMask, strChar);
                                    }
                                };

                                // Affiche une erreur
                                clsUtils.Msgbox("Le nom est trop long, vous devez saisir un nom de 64 caractères et moins", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, objClose);
                            } else {
                                // Définit la valeur saisie
                                objText.setText(strSaisie.trim());

                                // Marque le champ de texte comme modifie
                                objText.setTag(R.layout.sev, true);
                            }
                        }
                    }
                } catch (RuntimeException objException) {
                    // Ajoute une alerte dans les logs
                    clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                }
                return true; //Action executée, on sort.
            }

            @Override
            public boolean onCancelClicked() {
                return false; //Action annulée, on sort.
            }
        };
        objPrompt.show();
    }

    /**
     * Fills the transaction type list. A repeat call changes nothing, since the keys are the same.
     */
    private void Genere_Liste_Type_Transaction() {
        clsType_Item_SEV item;

        item = new clsType_Item_SEV("RFER", "Fermeture");
        m_lstType_Transaction.put(item.Code, item);
        item = new clsType_Item_SEV("ADDI", "Addition");
        m_lstType_Transaction.put(item.Code, item);
        item = new clsType_Item_SEV("ESTM", "Estimation");
        m_lstType_Transaction.put(item.Code, item);
    }

    /**
     * Fills the print type list in display order.
     */
    private void Genere_Liste_Type_Impression() {
        clsType_Item_SEV item;

        item = new clsType_Item_SEV("PAP", "Papier");
        m_lstType_Impression.put(item.Code, item);
        item = new clsType_Item_SEV("ELE", "Électronique");
        m_lstType_Impression.put(item.Code, item);
        item = new clsType_Item_SEV("PEL", "Papier et électronique");
        m_lstType_Impression.put(item.Code, item);
        item = new clsType_Item_SEV("NON", "Non imprimé");
        m_lstType_Impression.put(item.Code, item);
        item = new clsType_Item_SEV("SOB", "Sans objet");
        m_lstType_Impression.put(item.Code, item);
    }

    /**
     * Fills the payment mode list.
     */
    private void Genere_Liste_Paiement() {
        clsType_Item_SEV item;

        // The first entry has an empty label, so Recupere_Description returns the code itself.
        item = new clsType_Item_SEV("---", "");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("ARG", "Argent comptant");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("CRE", "Carte de crédit");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("DEB", "Carte de débit");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("COU", "Coupon");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("CHQ", "Chèque");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("MIX", "Paiement mixte");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("PSP", "Parti sans payer");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("PAC", "Porté au compte");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("TFD", "Transfert de fonds");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("CPR", "Certificat-cadeau");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("FID", "Programme de fidélisation");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("CRY", "Cryptomonnaie");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("MVO", "Portefeuille électronique");
        m_lstMode_Paiement.put(item.Code, item);
        item = new clsType_Item_SEV("AUT", "Autre");
        m_lstMode_Paiement.put(item.Code, item);
    }

    /**
     * Fills the item type list. Here the codes are abbreviated labels, and they are used as-is as
     * map keys.
     */
    private void Genere_Liste_Type_Item() {
        clsType_Item_SEV item;

        item = new clsType_Item_SEV("Tarif taxi.", "Tarif taxi");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tarif fixe c.", "Tarif fixe contrat");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tarif fixe r.", "Tarif fixe réglementé");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tarif horaire", "Tarif horaire");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tarif odo.", "Tarif odomètre");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tarif app.", "Tarif application");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tr. adapté", "Transport adapté");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Tr. collectif", "Transport collectif");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("-Autre-Livraison", "Livraison");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("-Autre-Débarrage", "Débarrage");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("-Autre-Survoltage", "Survoltage");
        m_lstType_Item.put(item.Code, item);
        item = new clsType_Item_SEV("Autre", "Autre");
        m_lstType_Item.put(item.Code, item);
    }

    /**
     * put() replaces entries with the same code, so a repeated call does not duplicate them. The
     * default choice is reset to "DT" on each call.
     */
    private void Genere_Liste_ConfListeTransaction_Type_Liste() {
        clsType_Item_SEV obj1 = new clsType_Item_SEV("DT", "Dernière transaction");
        m_lstConfListeTransaction_Type_Liste.put(obj1.Code, obj1);
        clsType_Item_SEV obj2 = new clsType_Item_SEV("JE", "Journée entière");
        m_lstConfListeTransaction_Type_Liste.put(obj2.Code, obj2);

        objConfig.confListeTransaction_Type_Liste = m_lstConfListeTransaction_Type_Liste.get("DT");
    }
    /**
     * Same rule as the type list; the default order is reset to "DD".
     */
    private void Genere_Liste_ConfListeTransaction_Ordre_Liste() {
        clsType_Item_SEV obj1 = new clsType_Item_SEV("DD", "Date descendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj1.Code, obj1);
        clsType_Item_SEV obj2 = new clsType_Item_SEV("DA", "Date ascendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj2.Code, obj2);
        clsType_Item_SEV obj3 = new clsType_Item_SEV("NTD", "Numéro transaction descendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj3.Code, obj3);
        clsType_Item_SEV obj4 = new clsType_Item_SEV("NTA", "Numéro transaction ascendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj4.Code, obj4);

        objConfig.confListeTransaction_Ordre_Liste = m_lstConfListeTransaction_Ordre_Liste.get("DD");
    }
    /**
     * The callback gets 1 when the code is accepted or no longer needs to be asked for. It gets 0
     * on empty input or an exception. A rejected code leaves the flag set and calls nothing back,
     * and so does Cancel.
     */
    public void Valide_Authentification(final clsUtils.ionClose objReponse){
        try{
            if (objGlobal.bolRedemande_Code_Pour_SEV==true) {
                new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.SEV_Titre_Saisir_Code_Authentification), clsUtils.GetString(R.string.SEV_Message_Saisir_Code_Authentification), 19, false){
                    @Override
                    public boolean onOkClicked(String Saisie){
                        try {
                            if (!Saisie.isEmpty()){
                                if (objGlobal.g_objCommunication_Serveur.Valide_Code(Saisie.trim())) {
                                    // Marquer que on n'a pas à redemander le code mandataire si qu'on change pas d'application
                                    objGlobal.bolRedemande_Code_Pour_SEV=false;
                                    // Retourner le result
                                    objReponse.onClose(1);
                                }
                            }
                            else{
                                objReponse.onClose(0);
                            }
                        }
                        catch (RuntimeException e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            objReponse.onClose(0);
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancelClicked(){
                        return false;
                    }
                }.show();
            }
            else{
                objReponse.onClose(1);
            }
        }
        catch(Exception e )
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * An empty IDApp means the device is not configured, so only the configuration panel is shown.
     * The TPS field is prefilled from objGlobal.strTPS without dots or spaces.
     */
    public void Ouvre(){
        if (objConfig.IDApp.isEmpty()){
            // Afficher l'écran de configuration
            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
            objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
            ((TextView)objExtend.findViewById(R.id.txtConf_TPS)).setText(objGlobal.strTPS.replace(".", "").replace(" ", "").replace(".",""));
        }
        else{
            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
            objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
        }
        // Réinitiliser la vue
        try {if (objExtend!=null && objExtend.getParent()!=null) ((ViewGroup) objExtend.getParent()).removeView(objExtend);} catch (Exception e1) {}
        // Afficher la vue
        objGlobal.objMain.setContentView(objExtend);
        objGlobal.objSEV.setVisibility(View.VISIBLE);
        // Avertir l'utilisateur si le certificat a moins de 90 jours de validité
        try {
            // The millisecond gap is divided by 86,400,000 and truncated to whole days. For
            // example, 89.9 days left gives 89 and triggers the warning. An already expired date
            // gives a negative count, which is also below 90 and also warns. If the date cannot be
            // converted, no warning is shown.
            if ((clsUtils.Converti_DateHeure(objConfig.ExpirationCertificate) != null) && (((clsUtils.Converti_DateHeure(objConfig.ExpirationCertificate).getTime() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis()) / (1000 * 60 * 60*24)) < 90)) {
                clsUtils.Msgbox("Attention, votre certificat expire dans moins de 90 jours", clsEnum.eType_Couleur_MessageBox.Rouge,false,null,null);
            }
        }
        catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


    /**
     * Clicking Cancel runs the transaction dialog's own closing logic instead of dismissing it
     * directly. Errors are ignored so closing always completes.
     */
    public void Close(){
        try{
            // Effacer le popup du rapport si il est affiché
            Ferme_Popup();
            // Effacer le popup de la liste de transaction si il est affiché
            if (m_dialogTransaction!=null && m_dialogTransaction.isShowing()) ((Button)m_dialogTransaction.findViewById(R.id.btnCancel)).performClick();
        }
        catch(Exception ignored){
        }
    }

    /**
     * Removing the rows of the transaction list is logged on failure rather than thrown.
     */
    public void CleanUp(){
        try{
            LinearLayout m_llSite = (LinearLayout) objExtend.findViewById(R.id.sTransaction);
            m_llSite.removeAllViews();
        }
        catch(Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }



    /**
     * progressDlg is static and shared. It is set to null even if dismiss() fails.
     */
    private void Ferme_Popup(){
        try {
            if (progressDlg!=null) {
                progressDlg.dismiss();
            }
            progressDlg=null;
        } catch (Exception e) {
        }
    }

    /**
     * Offline data is processed only when asked for and the server link is up. Both requests are
     * sent either way. The list request reads confListeTransaction_Type_Liste and
     * confListeTransaction_Ordre_Liste, so both must have been set.
     */
    public void Connexion_Serveur(boolean avecHorsLigne) {
        if (avecHorsLigne) {
            if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                Process_HorsLigne();
            }
        }
        // Demander les informations SEV au serveur
        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Information();
        // Demander la liste de transactions au serveur
        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);
    }

    /**
     * The input is a JSON array of objects with "id" and "mess". For example,
     * [{"id":"E1","mess":"x"}] gives "ID: E1\r\nMessage: x\r\n". Empty input returns "". A parse
     * error or a missing key stops the loop, and the text built so far is returned.
     */
    private String Generate_Message_Erreur(String strDonneurRetour){
        if (strDonneurRetour.isEmpty()) return "";
        String strErreur = "";
        try {

            JSONArray donnees1 = new JSONArray(strDonneurRetour);

            for (int i = 0; i < donnees1.length(); i++){
                JSONObject donnees = donnees1.getJSONObject(i);

                // A blank line separates entries only when the next entry has a non-empty id.
                if (!donnees.getString("id").isEmpty()) strErreur += (strErreur.isEmpty() ? "" : "\r\n\r\n") + "ID: " + donnees.getString("id") + "\r\n";
                strErreur += "Message: " + donnees.getString("mess") + "\r\n";
            }
        }
        catch (Exception e){
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
        return strErreur;
    }

    /**
     * Widgets may only be touched on the UI thread. If objMain is null, the report is dropped.
     */
    public final void Arriver_Rapport(final HashMap<?, ?> hmVariable){
        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Effacer le popup
                        Ferme_Popup();
                        // Extraire les informations reçues
                        int intType = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Type, 1);
                        String strCourriel = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                        String strRapport = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Valeur, "");
                        // Si la valeur est vide
                        if (strRapport.isEmpty()) {
                            ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(null);
                            clsUtils.Msgbox("Aucune donnée pour ce rapport", clsEnum.eType_Couleur_MessageBox.Rouge,false,false,null);
                        } else {
                            // Conserver le rapport selon son type
                            if (intType == 2) objConfig.LastRapport_Utilisateur = strRapport;
                            else objConfig.Rapport_Utilisateur = strRapport;
                            // Générer l'image
                            Bitmap objBitmap = modImprimante.Imprimer_SEV_Rapport_Utilisateur(objExtend.findViewById(R.id.PreviewInvoice).getVisibility()==0,strRapport,!strCourriel.isEmpty());
                            // Afficher l'image
                            if (objBitmap != null) ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(objBitmap);
                            // Confirmer l'envoi du courriel si c'est le cas
                            if (!strCourriel.isEmpty()) {
                                clsUtils.Msgbox("Votre courriel pour le rapport d'utilisateur à été envoyé à l'adresse " + strCourriel, clsEnum.eType_Couleur_MessageBox.Vert,false,null,null);
                            }
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        }
    }
    /**
     * The key is the Base64 text of an X.509 SubjectPublicKeyInfo RSA public key. PKCS#1 v1.5
     * padding caps the input at the key size in bytes minus 11, so a 2048-bit key accepts at most
     * 245 bytes of data. Any failure is logged and "" is returned.
     */
    static String enccriptData(String key, String data)
    {
        String strRetour="";
        try {

            byte[] publicKeyBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey xpublicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, xpublicKey);

            // getBytes() uses the platform default charset, so the encrypted bytes depend on it
            // for non-ASCII data.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline, so
            // the result is multi-line text.
            strRetour = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }
            catch(Exception e){
                clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
            }
        return strRetour;

    }

    /**
     * Runs on the UI thread for the same reason as Arriver_Rapport. If objMain is null, the answer
     * is dropped.
     */
    public final void Arriver_Information(final HashMap<?, ?> hmVariable) {
        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Effacer le popup
                        Ferme_Popup();
                        // Si il y a une erreur
                        if (clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ContientErreur, 0) == 1) {
                            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
                            objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
                            clsUtils.MessageBox_Plein_Ecran("SEV - Échec de la configuration", "Voici les erreurs:\r\n\r\n" + Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ListErreur, "")), "", clsEnum.eType_Couleur_MessageBox.Rouge,null,false,false,0,null);
                        } else {
                            // Serveur Réponse
                            objConfig.Version = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Version, objConfig.Version);
                            // These fields are always overwritten, falling back to 0 or "" when
                            // the answer lacks them. Version is the exception and keeps its
                            // current value.
                            objConfig.Mandataire_User_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Mandataire_User_ID, 0L);
                            objConfig.Device_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Device_ID, 0L);
                            objConfig.Mandataire_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Mandataire_ID, 0L);
                            objConfig.NomMandataire = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NomMandataire, "");
                            objConfig.NoNEQ = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NEQ, "");
                            // Dots and spaces are stripped; for example "123 456.789" becomes
                            // "123456789".
                            objConfig.NoTPS = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NoTPS, "").replace(".", "").replace(" ", "").replace(".", "");
                            // "TVQ" is turned into "TQ" before spaces are removed; for example
                            // "1234 TVQ 0001" becomes "1234TQ0001".
                            objConfig.NoTVQ = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NoTVQ, "").replace(".", "").replace("TVQ", "TQ").replace(" ", "").replace(".", "");
                            objConfig.NomUtilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NomUtilisateur, "");
                            objConfig.TaxesValidees = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.TaxesValidees, 0);
                            objConfig.ExpirationCertificate = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ExpirationCertificate, "");
                            objConfig.ThumbprintCertificat = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ThumbprintCertificat, "");
                            objConfig.Server_RSAPublicKey = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Server_RSAPublicKey, "");

                            // Garder en mémoire l'identifiant de l'application
                            objConfig.IDApp = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.IDApp, "");
                            objConfig.IDSev = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.IDSev, "");
                            objConfig.Courriel = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                            // Récupérer la variable pour déterminé le mode d'affichage
                            objConfig.LectureSeule = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LectureSeule, false);
                            // Mettre l'information du rapport utilisateur en mémoire
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Rapport_Utilisateur, "").isEmpty())
                                objConfig.Rapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Rapport_Utilisateur, "");
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastRapport_Utilisateur, "").isEmpty())
                                objConfig.LastRapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastRapport_Utilisateur, "");
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastDigitalSignature, "").isEmpty())
                                objConfig.LastDigitalSignature = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastDigitalSignature, "");

                            ////////// *****  Partie Affichage
                            ((TextView) objExtend.findViewById(R.id.txtNomMandataire)).setText(objConfig.NomMandataire);
                            ((TextView) objExtend.findViewById(R.id.txtNomUtilisateur)).setText(objConfig.NomUtilisateur);
                            ((TextView) objExtend.findViewById(R.id.txtTaxesValidees)).setText((objConfig.TaxesValidees == 1) ? "Oui" : "Non");
                            ((TextView) objExtend.findViewById(R.id.txtTaxesValidees)).setTextColor((objConfig.TaxesValidees == 1) ? Color.BLACK : Color.RED);
                            ((TextView) objExtend.findViewById(R.id.txtDateExpirationCertificat)).setText(objConfig.ExpirationCertificate);
                            ((TextView) objExtend.findViewById(R.id.txtIDAppareil)).setText(objConfig.IDApp);
                            ((TextView) objExtend.findViewById(R.id.txtIDSEV)).setText(objConfig.IDSev);
                            ((TextView) objExtend.findViewById(R.id.txtCourrielMandataire)).setText(objConfig.Courriel);
                            ((TextView) objExtend.findViewById(R.id.txtVersionSEV)).setText(objConfig.Version);

                            // Déterminer l'affichage
                            // Première fois. On n'a pas l'idApp
                            if (objConfig.IDApp.isEmpty()) {
                                objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
                                objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
                            }
                            // On vient d'avoir l'IDApp suite à une configuration, on met le menu des options rapports
                            else if (objExtend.findViewById(R.id.llConfiguration).getVisibility() == View.VISIBLE) {
                                objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
                                // Informer l'utilisateur du succès
                                if (m_bolAttente_Resultat_Configuration) {
                                    // The flag is cleared before the message, so the success
                                    // notice shows only once per configuration request.
                                    m_bolAttente_Resultat_Configuration = false;
                                    // Display info message
                                    clsUtils.Msgbox("Configuration valide et confirmée", clsEnum.eType_Couleur_MessageBox.Vert,false,null,null);
                                }
                            }
                            // Affichage de la configuration //
                            // Mandataire
                            ((TextView) objExtend.findViewById(R.id.txtConf_NomMandataire)).setText(objConfig.NomMandataire);
                            // NEQ
                            ((TextView) objExtend.findViewById(R.id.txtConf_NEQ)).setText(objConfig.NoNEQ);
                            // TPS
                            if (!objConfig.NoTPS.isEmpty())
                                ((TextView) objExtend.findViewById(R.id.txtConf_TPS)).setText(objConfig.NoTPS);
                            // TVQ
                            if (!objConfig.NoTVQ.isEmpty())
                                ((TextView) objExtend.findViewById(R.id.txtConf_TVQ)).setText(objConfig.NoTVQ);
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        }
    }
/**
 * View that turns server replies for SEV transactions and reports into messages, a receipt preview
 * and CSV files. Each handler posts its work to objMain's UI thread, and does nothing when objMain
 * is null.
 */

    /**
     * A ContientErreur of 0 (the default when the key is absent) takes the success path. Any other
     * value shows the red failure box.
     */
    public final void Arriver_Transaction(final HashMap<?, ?> hmVariable) {
        if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ContientErreur, 0) == 0) {
                        final String printMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PrintMode, "");//DUP, ANN, PSP
                        final String printFormat = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PrintFormat, "");
                        final String courriel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Courriel, "");
                        final String transactionType = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransationType, "");
                        final String transactionMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransactionMode, "OPE");//OPE, FOR
                        final boolean offlineMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.offlineMode, false);
                        long refTransactionId = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.REF_Transaction_ID, (long) 0);
                        String transactionNumber = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransactionNumber, "");
                        // An empty TransactionNumber falls back to ID, so the receipt and message
                        // still carry a number.
                        if (transactionNumber.isEmpty()) transactionNumber = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ID, "");
                        String messageErreur;

                        // Only non-empty values overwrite the stored config, so a reply without a
                        // report keeps the previous one.
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Rapport_Utilisateur, "").isEmpty() == false) objConfig.Rapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Rapport_Utilisateur, "");
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastRapport_Utilisateur, "").isEmpty() == false) objConfig.LastRapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastRapport_Utilisateur, "");
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastDigitalSignature, "").isEmpty() == false) objConfig.LastDigitalSignature = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastDigitalSignature, "");

                        // Computed before the print-mode branches so that a successful transaction
                        // can still report errors: a non-empty result adds " mais avec des
                        // erreurs" to the title.
                        messageErreur = Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ListErreur, ""));

                        // Example: number 123 gives "Transaction: #123" on the first line, then
                        // the formatted amount, then the psiNoTrans authorization number. Lines
                        // are separated by CRLF.
                        final String messageTransaction_Base = "Transaction: #" + transactionNumber + "\r\n"
                                + "Montant: " + clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00)) + "\r\n"
                                + "# autor.: " + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiNoTrans, "") + "\r\n";

                        // A cancellation (ANN) with refTransactionId 0 returns right away. That
                        // skips the list refresh and Ferme_Popup below, so the popup stays open.
                        String messageTransactionTemp = messageTransaction_Base;

                        //Une annulation sans référence de transaction est ignorée
                        if (printMode.equalsIgnoreCase("ANN") && refTransactionId == 0) return;
                        else if (printMode.equalsIgnoreCase("ANN"))
                            clsUtils.MessageBox_Plein_Ecran("SEV - " + ("Annulation de la transaction réussi"), messageTransactionTemp, "", eType_Couleur_MessageBox.Orange, null, false, false, 0, null);
                        else {


                        // The printer reminder appears for every format except ELE, which includes
                        // PEL. It is never shown in PSP mode.
                        if (printMode.equalsIgnoreCase("PSP") == false && printFormat.equalsIgnoreCase("ELE") == false) {
                            messageTransactionTemp += "\r\n";
                            messageTransactionTemp += "Veuillez vous assurez que votre imprimante est allumée";
                        }

                            // The email notice appears only for ELE or PEL outside PSP and DUP.
                            // RPR and other modes still show it.
                            if (printMode.equalsIgnoreCase("PSP") == false && printMode.equalsIgnoreCase("DUP") == false && (printFormat.equalsIgnoreCase("ELE") || printFormat.equalsIgnoreCase("PEL"))) {
                                messageTransactionTemp += "\r\n";
                                messageTransactionTemp += "Un courriel a été envoyé à l'adresse " + courriel;
                            }

                            String titre = "";
                            // Any mode other than DUP or RPR gets the generic title.
                            if (printMode.equalsIgnoreCase("DUP")) titre = "SEV - " + ("Duplicata de la transaction réussi");
                            else if (printMode.equalsIgnoreCase("RPR")) titre = "SEV - " + ("Reproduction de la transaction réussi");
                            else titre = "SEV - " + ("Transaction réussi");


                            if (messageErreur.isEmpty() == false) {
                                titre += " mais avec des erreurs";
                                messageTransactionTemp += "\r\n\r\nErreur:\r\n " + messageErreur ;
                            }
                            clsUtils.MessageBox_Plein_Ecran(titre, messageTransactionTemp, "", eType_Couleur_MessageBox.Vert, null, false, false, 0, null);

                            // PSP ends here after the green box. There is no receipt preview and
                            // no list refresh.
                            if (printMode.equalsIgnoreCase("PSP")) {
                                Ferme_Popup();
                                return;
                            }

                            // The preview is built only when PreviewInvoice is visible. For the
                            // same reason, the first argument to Imprimer_SEV_Recu is always true.
                            if (objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE) {
                                //Génère l'aperçu du reçu
                                final String dataQRCode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DataQRCode, "");

                                String paymentMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PaymentMode, "");
                                // Codes missing from m_lstMode_Paiement pass through unchanged.
                                // Known codes become their uppercased Description, not
                                // Recupere_Description, so an empty Description yields "".
                                if (m_lstMode_Paiement.containsKey(paymentMode)) {
                                    paymentMode = m_lstMode_Paiement.get(paymentMode).Description.toUpperCase();
                                    if (paymentMode.equals("ARGENT")) paymentMode = "ARGENT COMPTANT";
                                }

                                ArrayList listItem = (ArrayList) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Liste_Item);

                                String txtType = transactionType;

                                // The reference type is appended only for an RFER in FAC mode with
                                // a zero total, AUTRE payment, a reference type of ADDI, ESTM or
                                // SOUM, and Cancelled == 1. Example: "RFER_SOUM".
                                if (transactionType.equalsIgnoreCase("RFER") && printMode.equalsIgnoreCase("FAC")) {
                                    //Vérifie que c'est un paiement via autre et si c'est un rajout à une autre transaction ou un paiement d'une soumission
                                    if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00) == 0.00 && paymentMode.equalsIgnoreCase("AUTRE")
                                            && (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("ADDI")
                                            || clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("ESTM")
                                            || clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("SOUM"))
                                            && clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Cancelled, 0) == 1) {
                                        txtType += "_" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "");
                                    }
                                }

                                // Amounts are switched to the French style: "$" is removed, "."
                                // becomes "," and " $" is appended, so "$12.50" becomes "12,50 $".
                                // In offline mode the authorization date is replaced by "PROBLÈME
                                // DE COMMUNICATION" and the authorization number is blank.
                                Bitmap bitmapImage = modImprimante.Imprimer_SEV_Recu(objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE,
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NomMandataire, ""),
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, ""),
                                        "Facture #" + transactionNumber,
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.RideAmount, 0.00),
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00),
                                        listItem, "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NoTPS, ""),
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NoTVQ, ""),
                                        "" + paymentMode,
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TPS, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TVQ, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + printMode,
                                        "" + (offlineMode ? "PROBLÈME DE COMMUNICATION" : clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiDatTrans, "")),
                                        "" + (offlineMode ? "" : clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiNoTrans, "")),
                                        "" + dataQRCode,
                                        "" + txtType,
                                        refTransactionId != 0,
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Cancelled, false),
                                        transactionMode.equalsIgnoreCase("FOR"),
                                        printFormat.equalsIgnoreCase("ELE"));

                                // A null bitmap leaves the previous preview image in place.
                                if (bitmapImage != null) {
                                    ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(bitmapImage);
                                }

                            }
                        }
                    } else {
                        String messageErreur = "Voici les erreurs:\r\n\r\n";
                        messageErreur += Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ListErreur, ""));
                        clsUtils.MessageBox_Plein_Ecran("SEV - " + ("Échec de la transaction"), messageErreur, "", eType_Couleur_MessageBox.Rouge, null, false, false, 0, null);
                    }

                    // The transaction list is re-requested only while the sev layout is shown with
                    // llTransaction visible. It uses the filters and date stored in objConfig and
                    // the current training flag.
                    if (objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.sev && objExtend.findViewById(R.id.llTransaction).getVisibility() == View.VISIBLE)
                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);

                    // Reached after both success and failure. Only the ANN and PSP returns skip
                    // it.
                    Ferme_Popup();
                } catch (Exception e) {
                    // Exceptions are only logged. Ferme_Popup is then skipped and the popup stays
                    // open.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        });
    }

    /**
     * Writes the transaction log report as a CSV under the app's external files directory.
     */
    public final void Arriver_Rapport_Liste_Transaction(final HashMap<?, ?> hmVariable) {
        try {
            if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dateHeure = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "");
                        Boolean modeFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
                        // A null Valeur means the server sent no data for the range. The user is
                        // told so and the popup is still closed.
                        byte[] donneeCompresse = (byte[]) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Valeur);
                        if (donneeCompresse == null) {
                            clsUtils.Msgbox(("Aucune donnée pour ces dates"), eType_Couleur_MessageBox.Rouge, false, null, null);
                        } else {
                            byte[] donneeDecompresse = clsConvertion.byte_Decompress(donneeCompresse);
                            File file = null;
                            // Decoded with the platform default charset.
                            String contenu = new String(donneeDecompresse);
                            // replaceAll takes a regex, but "%" is not special, so these
                            // placeholders match literally.
                            contenu = contenu.replaceAll("%MONTANT_TAXIMETRE%", "Taximètre");
                            contenu = contenu.replaceAll("%MONTANT_POURBOIRE%", "Pourboire");
                            contenu = contenu.replaceAll("%MONTANT_RABAIS%", "Rabais");
                            contenu = contenu.replaceAll("%MONTANT_EXTRA%", "Extra");
                            contenu = contenu.replaceAll("%MONTANT_REDEVANCE%", "Redevance");

                            // "-", "/" and ":" are removed from the date and spaces become "_".
                            // Training mode adds "_formation", so training and live reports never
                            // share a file name.
                            String nomFichier = "Rapport_Journalisation_Transactions_" + dateHeure.replace("-", "").replace("/", "").replace(":", "").replace(" ", "_") + (modeFormation ? "_formation" : "") + ".csv";
                            try {
                                file = new File(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/" + nomFichier);
                                // FileWriter without append truncates the file, so a report with
                                // the same name is replaced, not extended.
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write(contenu);
                                bw.close();

                                clsUtils.Msgbox(("Le fichier %NOM_FICHIER% est maintenant disponible sur votre appareil.\nIl se retrouve dans le répertoire data/jalnora.SIV").replace("%NOM_FICHIER%", nomFichier), eType_Couleur_MessageBox.Vert, false, null, null);
                            } catch (IOException ex) {
                                // A write failure is only logged: the user gets no message and the
                                // popup is still closed.
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                        Ferme_Popup();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        } catch (Exception e) {
            // Catches only failures while posting the Runnable. Errors inside run() are caught
            // there.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same flow as the transaction log report but without placeholder substitution. The content is
     * written as received after decompression.
     */
    public final void Arriver_Rapport_Liste_Sommaire_Ventes(final HashMap<?, ?> hmVariable) {
        try {
            if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dateHeure = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "");
                        Boolean modeFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
                        byte[] donneeCompresse = (byte[]) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Valeur);
                        if (donneeCompresse == null) {
                            clsUtils.Msgbox(("Aucune donnée pour ces dates"), eType_Couleur_MessageBox.Rouge, false, null, null);
                        } else {
                            byte[] donneeDecompresse = clsConvertion.byte_Decompress(donneeCompresse);
                            String contenu = new String(donneeDecompresse);
                            String nomFichier = "Rapport_Donnees_Sommaire_Ventes_" + dateHeure.replace("-", "").replace("/", "").replace(":", "").replace(" ", "_") + (modeFormation ? "_formation" : "") + ".csv";
                            try {
                                File file = new File(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/" + nomFichier);
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write(contenu);
                                bw.close();

                                clsUtils.Msgbox(("Le fichier %NOM_FICHIER% est maintenant disponible sur votre appareil.\nIl se retrouve dans le répertoire data/jalnora.SIV").replace("%NOM_FICHIER%", nomFichier), eType_Couleur_MessageBox.Vert, false, null, null);
                            } catch (IOException ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                        Ferme_Popup();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
/*
 * This file is an excerpt of the class clsSEV. It holds the code that shows the
 * sales summary report dialog and the version of that report that is sent to the
 * printer with optional extra fields. Members used here but declared in other parts:
 *   private void Ferme_Popup()
 *   public static class clsConfig
 */

	public final void Arriver_Rapport_Information_Sommaire_Ventes(final HashMap<?, ?> hmVariable) {
		try {
			if (objGlobal.objMain != null) {

					// All of the dialog work is posted to the UI thread. When objGlobal.objMain is
					// null the call does nothing and shows no message.
					objGlobal.objMain.runOnUiThread(new Runnable(){

					@SuppressLint("SetTextI18n")
					@Override
					public void run() {
						try {
							// An empty transaction timestamp is the only check for "no data". In
							// that case only the red message is shown and no report dialog opens.
							if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "").isEmpty()) {
								clsUtils.Msgbox("Aucune donnée pour ces dates", eType_Couleur_MessageBox.Rouge, false, null, null);
							} else {
								final Dialog dialog = new clsDialog(objGlobal.objMain);
								LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View m_objView = m_objInflater.inflate(R.layout.sev_rapport_sommaire_ventes, null);
								// The no-title feature is requested before setContentView, because
								// Android rejects window features requested after content is set.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								// When the global flag is set, the window is made non-focusable.
								// This is done before show so it applies to the dialog as first
								// displayed.
								if (objGlobal.bolDesactive_Barre_Bas_Samsung)
									dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
											WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


								Boolean bolFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
								// Each single space in the service dates is doubled, and the same
								// doubled strings are sent to the printer.
								final String strDateDebut = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateService, "").replace(" ", "  ");
								final String strDateFin = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateServiceFin, "").replace(" ", "  ");
								// The displayed and printed before-tax total is this amount minus
								// the royalty and the tip. For example, 100.00 - 9.00 - 5.00 shows
								// as 86,00 $.
								final Double dblTotal_AvantTax = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount_Before_Taxes, 0d);
								Double dblTotal_TPS = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TPS, 0d);
								Double dblTotal_TVQ = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TVQ, 0d);
								final Double dblTotal_ApresTax = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0d);
								// The royalty count is derived as this amount / 0.90, rounded to 2
								// places. For example, 9.00 / 0.90 = 10.0, shown as "10" once ".0"
								// is stripped.
								final double dblTotal_MontantRedevance = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantRedevance, 0d);
								// Every count and amount falls back to 0 when its key is absent,
								// so a partial payload still builds the report.
								final int intTotal_Vente = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreVente, 0);
								// The sales amount is shown without the tip. Net sales also
								// subtract the refunds. For example, 120.00 - 5.00 - 15.00 gives
								// 100,00 $.
								final Double dblTotal_MontantVente = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantVente, 0d);
								int intTotal_Remboursement = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreRemboursement, 0);
								Double dblTotal_MontantRemboursement = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantRemboursement, 0d);
								int intTotalAnnulation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreAnnulation, 0);
								Double dblValeur_Pourboire = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Tip, 0d);

								((Button) m_objView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
	
								((TextView) m_objView.findViewById(R.id.lblTitre)).setText(((TextView) m_objView.findViewById(R.id.lblTitre)).getText() + (bolFormation ? " - Formation" : ""));
								((TextView) m_objView.findViewById(R.id.txtDateDebut)).setText(strDateDebut);
								((TextView) m_objView.findViewById(R.id.txtDateFin)).setText(strDateFin);
								((TextView) m_objView.findViewById(R.id.txtTotal_AvantTax)).setText(clsUtils.FormatCurrency(dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantPourboire)).setText(clsUtils.FormatCurrency(dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantRedevance)).setText(clsUtils.FormatCurrency(dblTotal_MontantRedevance).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_TPS)).setText(clsUtils.FormatCurrency(dblTotal_TPS).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_TVQ)).setText(clsUtils.FormatCurrency(dblTotal_TVQ).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_ApresTax)).setText(clsUtils.FormatCurrency(dblTotal_ApresTax).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_Redevance)).setText(String.valueOf(clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2)).replace(",", ".").replace(".0", ""));
								((TextView) m_objView.findViewById(R.id.txtTotal_Vente)).setText(String.valueOf(intTotal_Vente));
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantVente)).setText(clsUtils.FormatCurrency(dblTotal_MontantVente - dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_Remboursement)).setText(String.valueOf(intTotal_Remboursement));
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantRemboursement)).setText(clsUtils.FormatCurrency(dblTotal_MontantRemboursement).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantVenteNet)).setText(clsUtils.FormatCurrency(dblTotal_MontantVente - dblValeur_Pourboire - dblTotal_MontantRemboursement).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotalAnnulation)).setText(String.valueOf(intTotalAnnulation));

								// The printed values repeat the same subtractions and the royalty
								// division used for the labels above. Both places must change
								// together or the printout will differ from the screen.
								m_objView.findViewById(R.id.btnImprime).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// When the extra-fields option is on, the taximeter and
										// odometer prompt opens first. Otherwise the report prints
										// at once with those four fields as empty strings.
										if (objGlobal.objConfig.Vehicule_Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire)
											Ouvre_SEV_Sommaire_Ventes_Champs_Supp(dialog, objConfig.NomMandataire, objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom,
													objGlobal.objConfig.No_Vehicule, strDateDebut, strDateFin, dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire, dblValeur_Pourboire, dblTotal_MontantRedevance,
													dblTotal_TPS, dblTotal_TVQ, dblTotal_ApresTax, intTotal_Vente, clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2),
													intTotal_Remboursement, intTotalAnnulation, dblTotal_MontantVente - dblValeur_Pourboire, dblTotal_MontantRemboursement);
										else
											modImprimante.Imprimer_SEV_Sommaire_Ventes(objConfig.NomMandataire, objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom,
												objGlobal.objConfig.No_Vehicule, strDateDebut, strDateFin, dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire, dblValeur_Pourboire, dblTotal_MontantRedevance,
												dblTotal_TPS, dblTotal_TVQ, dblTotal_ApresTax, intTotal_Vente, clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2),
												intTotal_Remboursement, intTotalAnnulation, dblTotal_MontantVente - dblValeur_Pourboire, dblTotal_MontantRemboursement,
												"", "", "","");
									}

								});
								
								dialog.setContentView(m_objView);
								dialog.show();
							}
							// Ferme_Popup runs on both branches, after the report dialog is shown
							// or after the no-data message.
							Ferme_Popup();
						} catch (Exception ex) {
							// A failure while building the report is logged. In that case
							// Ferme_Popup is skipped if the failure came before it.
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}

				});
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Asks for the taximeter and odometer readings, then prints the sales summary with them
	public static void Ouvre_SEV_Sommaire_Ventes_Champs_Supp(Dialog dialogPrincipal, final String pstrNomMandataire, final String pstrNomChauffeur, final String pstrNoVehicule, final String pstrDateDebut, final String pstrDateFin,
                                                       final double pdblTotal_Avant_Taxe, final double pdblPourboire, final double pdblRedevance, final double pdblTPS, final double pdblTVQ,
                                                       final double pdblTotal_Apres_Taxe, final int pintNombre_Vente, final double pdblNombre_Redevance, final int pintNombre_Remboursement,
                                                       final int pintNombre_Annulation, final double pdblTotal_Vente, final double pdblRemboursement) {
		try{
			LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View m_objView = m_objInflater.inflate(R.layout.sev_rapport_sommaire_ventes_imprime_champs_supp, null);
			final Dialog dialog = new clsDialog(objGlobal.objMain);
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			if (objGlobal.bolDesactive_Barre_Bas_Samsung)
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			// Cancel closes only this dialog and leaves the summary open.
			m_objView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Tapping a field opens a prompt pre-filled with the field's current text. The text is
			// written back unchanged on OK.
			m_objView.findViewById(R.id.txtDebutTaximetre).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// Taximeter readings accept decimals.
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtFinTaximetre).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtDebutKM).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// Odometer readings accept whole numbers only, because there is no decimal
						// flag.
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtFinKM).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});


			m_objView.findViewById(R.id.btnImprime).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The four field texts are passed exactly as displayed, including any initial
					// layout text the user never edited. No parsing or validation happens here.
					modImprimante.Imprimer_SEV_Sommaire_Ventes(pstrNomMandataire, pstrNomChauffeur,
							pstrNoVehicule, pstrDateDebut, pstrDateFin, pdblTotal_Avant_Taxe, pdblPourboire,
							pdblRedevance, pdblTPS, pdblTVQ, pdblTotal_Apres_Taxe, pintNombre_Vente,
							pdblNombre_Redevance, pintNombre_Remboursement, pintNombre_Annulation, pdblTotal_Vente,
							pdblRemboursement, 
							((TextView) m_objView.findViewById(R.id.txtDebutTaximetre)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtFinTaximetre)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtDebutKM)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtFinKM)).getText().toString());
					// After printing, both this dialog and the summary dialog that opened it are
					// closed.
					dialog.dismiss();
					dialogPrincipal.dismiss();
				}
			});

			dialog.setContentView(m_objView);
			dialog.show();
		} catch (Exception ex) {
			// Any failure while building the dialog is logged, and nothing is shown.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
/**
 * This view lists SEV transactions. Its lookup tables and configuration are static and shared by
 * every instance.
 */

    /**
     * Rebuilds the transaction list on the UI thread. It does nothing when objGlobal.objMain is
     * null. Offline rows are added first, then rows from hmVariable, filtered by the objConfig
     * flags and the lookup tables. hmVariable may be null.
     */
    public final void Arriver_Liste_Transaction(final HashMap<?, ?> hmVariable)
    {
        if (objGlobal.objMain != null)
        {
            // The views are created and changed inside this block, so it runs through
            // runOnUiThread.
            objGlobal.objMain.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // A failure while clearing the list is ignored so the rebuild still runs.
                    try
                    {
                        CleanUp();
                    }
                    catch (Exception ex)
                    {
                        //Rien à faire
                    }

                    try
                    {
                        Ferme_Popup();

                        // This is the list stored under the Liste key. Each element is cast to
                        // HashMap in the loop below.
                        ArrayList<?> lstVariable = (ArrayList<?>) clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Liste);
                        Object objTemp;

                        //Contenu Grid
                        LinearLayout objLayoutTransaction = objExtend.findViewById(R.id.sTransaction);
                        Object objTemp2;

                        // Offline transactions are added before any server row is processed.
                        for (clsTransaction_HL objItem_HL : Recupere_Transaction_HorsLigne(true))
                        {
                            // Only offline transactions recorded for the user in objConfig are
                            // listed.
                            if (objItem_HL.lngMandataire_User_ID != objConfig.Mandataire_User_ID) continue;

                            objTemp2 = (String) (objItem_HL.strDatTransaction).toString();

                            // A 14-character value is cut 4-2-2-2-2 into the form "xxxx-xx-xx
                            // xx:xx", and its last two characters are dropped. A value of any
                            // other length is shown unchanged.
                            objTemp2 = ((String) objTemp2).length() == 14 ? (((String) objTemp2).substring(0, 4) + "-" + ((String) objTemp2).substring(4, 6) + "-" + ((String) objTemp2).substring(6, 8) + " " + ((String) objTemp2).substring(8, 10) + ":" + ((String) objTemp2).substring(10, 12)) : (String) objTemp2;

                            // An offline row shows amount plus tip, so 20.00 + 3.00 is shown as
                            // 23.00. The flags are passed as fixed values, and the RefObjects are
                            // new ones whose results are never read.
                            Ajoute_Transaction(objLayoutTransaction,
                                    objItem_HL.lngPreviousTransaction_ID,
                                    (String) objTemp2,
                                    objItem_HL.strNumero_Transaction,
                                    objItem_HL.strTypeTransaction,
                                    objItem_HL.strTypeItem,
                                    objItem_HL.strModePaiement,
                                    objItem_HL.strPrintMode,
                                    objItem_HL.dblMontant + objItem_HL.dblPourboire,
                                    objItem_HL.strReferenceCoursePrecedente,
                                    objItem_HL.dblExtra,
                                    false,
                                    objItem_HL.bolPartage,
                                    false,
                                    objItem_HL.bolLimousine, false, 0, true, new RefObject<Boolean>(false), new RefObject<Boolean>(false), new RefObject<Boolean>(false), false);

                            // The send button is shown only when at least one offline row for the
                            // configured user was added.
                            objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.VISIBLE);
                        }

                        // With no server data, only the offline rows added above remain in the
                        // list.
                        if (hmVariable == null) return;

                        for (Object objTransaction : lstVariable)
                        {
                            // When TransactionNumber is empty, the value of the ID field is used
                            // instead, read with an empty-string default. This string is what the
                            // confirmation messages display.
                            final String strNoTransaction = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "").isEmpty() ? clsEnum_Communication.eListe_Variable_SEV.ID : clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "");
                            final long lngID = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, 0L);
                            // "---" is used as the item type when the field is missing. It is then
                            // looked up like any other type.
                            objTemp = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Type, "---");
                            final String strType = (String) objTemp;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TransationType, "");
                            final String strTransationType = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PaymentMode, "");
                            final String strPaymentMode = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PrintMode, "");
                            final String strPrintMode = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PrintFormat, "");
                            final String strPrintFormat = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TotalAmount, 0.0D);
                            final double dblMontantTransaction = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.RideAmount, 0.0D);
                            final double dblMontantCourse = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Tip, 0.0D);
                            final double dblPourboire = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DiscountItem, 0.0D);
                            final double dblRabaisItem = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Extra, 0.0D);
                            final double dblExtra = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TypeExtra, "");
                            final String strTypeItemAutre = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateService, "");
                            final String strDateservice = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateServiceFin, "");
                            final String strDateserviceFin = (String) objTemp2;

                            // The default of -1 for these measures, unlike the 0 used for the
                            // amounts, lets a missing field be told apart from a value of 0 that
                            // was actually sent.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.MontantDepart, -1D);
                            final double dblMontantDepart = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.KMFacturable, -1D);
                            final double dblKMFacturable = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreMinuteAttente, -1D);
                            final double dblMinuteAttente = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreHeure, -1D);
                            final double dblNombreHeure = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NumeroReference, "");
                            final String strNumeroReference = (String) objTemp2;

                            // A transaction without this field passes 0.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreCourse, 0);
                            final int intNombreCourse = (int) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Discount, 0.0D);
                            final double dblRabais = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NomEntreprise, "");
                            final String strNomEntreprise = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TVQClient, "");
                            final String strTVQClient = (String) objTemp2;

                            // A missing field here also defaults to -1 rather than 0.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Reservation, -1.0D);
                            final double dblReservation = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Majoration, -1.0D);
                            final double dblMajoration = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Exploitation, -1.0D);
                            final double dblExploitation = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.MontantRedevance, 0.0D);
                            final double dblMontantRedevance = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ServRacc, 0.0D);
                            final double dblServRacc = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Partage, false);
                            final boolean bolPartage = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PartageFerme, false);
                            final boolean bolPartageFerme = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Limousine, false);
                            final boolean bolLimousine = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ReferenceCoursePrecedente, "");
                            final String strReferenceCoursePrecedente = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NomApp, "");
                            final String strNomApp = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ECommerce, false);
                            final boolean bolECommerce = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.AutrePrecision, "");
                            final String strAutrePrecision = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                            final String strCourriel = (String) objTemp2;

                            // A transaction without this field defaults to true.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Redevance, true);
                            final boolean bolRedevance = (boolean) objTemp2;

                            // "----" is shown as the date when the field is missing.
                            objTemp = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateHeureTransaction, "----");
                            final String strDateHeureTransaction = (String) objTemp;

                            // A transaction without this field is treated as read-only. This hides
                            // the entries that change it.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.LectureSeule, true);
                            final boolean bolLectureSeule = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ListErreur, "");
                            // A non-empty error text marks the row, through the last argument of
                            // Ajoute_Transaction, and adds "Voir erreur(s)" to its menu.
                            final String strListe_Erreur = Generate_Message_Erreur((String) objTemp2);
                            // A transaction without an AppelID passes 0 to Ouvre_Transaction.
                            final int intAppelID = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.AppelID, 0);

                            final clsType_Item_SEV objTypeTransaction;
                            final clsType_Item_SEV objModePaiement;
                            final clsType_Item_SEV objTypeImpression;
                            clsType_Item_SEV objTypeItem;
                            // These are filled in by Ajoute_Transaction. They are read later by
                            // the cancelled check and by the menu conditions.
                            final RefObject<Boolean> bolNoteCredit = new RefObject<Boolean>(false);
                            final RefObject<Boolean> bolCancelled = new RefObject<Boolean>(false);
                            final RefObject<Boolean> refBolAutre = new RefObject<Boolean>(false);

                            clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item;

                            //Vérifier si la transaction doit être affichée (Filtres)
                            if (m_lstType_Transaction.get(strTransationType) != null)
                            {
                                objTypeTransaction = m_lstType_Transaction.get(strTransationType);
                            }
                            else
                            {
                                // An unknown or missing transaction type is treated as "RFER".
                                objTypeTransaction = m_lstType_Transaction.get("RFER");
                            }

                            // Print mode "PSP" takes precedence over the payment mode received. An
                            // unknown payment mode falls back to "ARG".
                            if (strPrintMode.equalsIgnoreCase("PSP"))
                            {
                                objModePaiement = m_lstMode_Paiement.get("PSP");
                            }
                            else if (m_lstMode_Paiement.get(strPaymentMode) != null)
                            {
                                objModePaiement = m_lstMode_Paiement.get(strPaymentMode);
                            }
                            else
                            {
                                objModePaiement = m_lstMode_Paiement.get("ARG");
                            }

                            if (m_lstType_Impression.get(strPrintFormat) != null)
                            {
                                objTypeImpression = m_lstType_Impression.get(strPrintFormat);
                            }
                            else
                            {
                                // An unknown print format falls back to "PAP".
                                objTypeImpression = m_lstType_Impression.get("PAP");
                            }

                            if (m_lstType_Item.get(strType) != null)
                            {
                                objTypeItem = m_lstType_Item.get(strType);
                            }
                            else
                            {
                                // An unknown item type falls back to "Tarif taxi.".
                                objTypeItem = m_lstType_Item.get("Tarif taxi.");
                            }

                            // Each lookup falls back to a fixed key ("RFER", "ARG", "PAP", "Tarif
                            // taxi."). If that key is missing from its table too, the row is
                            // skipped without any message. While the tables are empty, no server
                            // row is shown.
                            if (objTypeTransaction == null || objModePaiement == null || objTypeImpression == null || objTypeItem == null)
                            {
                                continue;
                            }

                            // Each transaction type can be hidden by its own flag in objConfig.
                            if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") && objConfig.filtreAddition)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("ESTM") && objConfig.filtreEstimation)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("SOUM") && objConfig.filtreSoumission)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("RFER") && objConfig.filtreFermeture)
                            {
                                continue;
                            }

                            // Cancellations are recognised by print mode, not by transaction type,
                            // so any type can be hidden by this flag.
                            if (strPrintMode.equalsIgnoreCase("ANN") && objConfig.filtreAnnulation)
                            {
                                continue;
                            }

                            // Read-only additions, estimates and submissions can be hidden
                            // together by one flag, while editable ones stay visible.
                            if ((objTypeTransaction.Code.equalsIgnoreCase("ADDI") || objTypeTransaction.Code.equalsIgnoreCase("ESTM") || objTypeTransaction.Code.equalsIgnoreCase("SOUM")) && bolLectureSeule && objConfig.filtreAdditionEstimationSoumissionFermee)
                            {
                                continue;
                            }

                            // Ajoute_Transaction gets the resolved type code, so an unknown type
                            // is shown as "RFER". The options menu below still tests the raw
                            // strTransationType, so such a row gets the generic menu.
                            objSEV_Liste_Transaction_Item = Ajoute_Transaction(objLayoutTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, 0L), strDateHeureTransaction, strNoTransaction, objTypeTransaction.Code, objTypeItem.Code, objModePaiement.Code, strPrintMode, dblMontantTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Ref_TransationType, ""), dblExtra, (dblRabaisItem + dblRabais) != 0 && (dblRabaisItem + dblRabais) > (dblMontantCourse + dblExtra), bolPartage, bolPartageFerme, bolLimousine, bolLectureSeule,
                                    clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Cancelled, 0), false, bolCancelled, refBolAutre, bolNoteCredit, !strListe_Erreur.isEmpty());

                            // The full received map is kept on the row.
                            objSEV_Liste_Transaction_Item.m_hmTransaction = (HashMap<?, ?>) objTransaction;

                            // A row flagged Cancelled = 1 is still added to the layout above, but
                            // it gets no options button handler unless Ajoute_Transaction set
                            // refBolAutre. That row then shows no menu at all.
                            if (clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Cancelled, 0) == 1 && !refBolAutre.value)
                            {
                                continue;
                            }

                            //Clic sur le bouton d'options de la transaction
                            final clsSEV_Liste_Transaction_Item finalObjSEV_Liste_Transaction_Item = objSEV_Liste_Transaction_Item;
                            // The menu is built again on each click from the values captured for
                            // this row.
                            objSEV_Liste_Transaction_Item.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View objView)
                                {
                                    // The popup is anchored to the options button that was
                                    // clicked.
                                    PopupMenu objMenu_Populaire = new PopupMenu(objGlobal.objMain, objView);

                                    objMenu_Populaire.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                                    {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem objItem)
                                        {
                                            // Actions are chosen by comparing the menu title text,
                                            // case-insensitively. These strings must stay
                                            // identical to the ones added to the menu further
                                            // down. Renaming only one side leaves that entry doing
                                            // nothing.
                                            if (objItem.getTitle().toString().equalsIgnoreCase("Annulation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        // Only an answer of 1 sends the request.
                                                        if (i_Reponse == 1)
                                                        {
                                                            // The dialog can be dismissed, and the request is
                                                            // sent whether or not it is.
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler l'addition"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de l'addition", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        // An empty reason sends nothing. The prompt still
                                                                        // returns true.
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons l'addition", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_ADDI", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de l'addition #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler l'estimation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de l'estimation", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons l'estimation", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_ESTM", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de l'estimation #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler la soumission"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de la soumission", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons la soumission", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_SOUM", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de la soumission #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Imprimer une copie"))
                                            {
                                                clsUtils.ionClose objConfirmationImpression = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "RPR");
                                                        }
                                                    }
                                                };

                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // The handler is held in a RefObject so the
                                                            // invalid-address path below can call the same
                                                            // handler again with 1. That reopens the address
                                                            // prompt until a valid address is entered or the
                                                            // prompt is cancelled.
                                                            final RefObject<clsUtils.ionClose> refReponse = new RefObject<>(null);

                                                            refReponse.value = new clsUtils.ionClose()
                                                            {
                                                                @Override
                                                                public void onClose(Integer i_Reponse)
                                                                {
                                                                    if (i_Reponse == 1)
                                                                    {
                                                                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une adresse courriel", "", 1, false)
                                                                        {
                                                                            @Override
                                                                            public boolean onOkClicked(String strInput)
                                                                            {
                                                                                try
                                                                                {
                                                                                    if (strInput.contains("@") && strInput.contains("."))
                                                                                    {
                                                                                        progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                                                        progressDlg.setCancelable(true);
                                                                                        // The address is trimmed, and an empty reason is
                                                                                        // passed along with it.
                                                                                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "RPR", "", strInput.trim());
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        clsUtils.ionClose objConfirmationInvalide = new clsUtils.ionClose()
                                                                                        {
                                                                                            @Override
                                                                                            public void onClose(Integer i_Reponse)
                                                                                            {
                                                                                                // Reopens the address prompt by calling the same
                                                                                                // handler as a yes.
                                                                                                refReponse.value.onClose(1);
                                                                                            }
                                                                                        };

                                                                                        clsUtils.Msgbox("Veuillez saisir une adresse courriel valide", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, objConfirmationInvalide);
                                                                                    }
                                                                                }
                                                                                catch (RuntimeException ex)
                                                                                {
                                                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                                }
                                                                                return true;
                                                                            }

                                                                            @Override
                                                                            public boolean onCancelClicked()
                                                                            {
                                                                                return false;
                                                                            }
                                                                        }.show();
                                                                    }
                                                                }
                                                            };

                                                            // Only a yes here leads on to the address prompt and
                                                            // a request. Any other answer sends nothing.
                                                            clsUtils.Msgbox("Voulez-vous changer l'adresse courriel du destinataire?", clsEnum.eType_Couleur_MessageBox.Turquoise, true, null, refReponse.value);
                                                        }
                                                    }
                                                };

                                                // Print formats "ELE" and "PEL" go through the
                                                // address-change question first. Every other format
                                                // sends the "RPR" request as soon as the user
                                                // confirms.
                                                clsUtils.Msgbox("Êtes-vous sur de vouloir demander une copie (reproduction) de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Vert, true, null, strPrintFormat.equalsIgnoreCase("ELE") || strPrintFormat.equalsIgnoreCase("PEL") ? objConfirmation : objConfirmationImpression);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Imprimer un duplicata"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "DUP");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir demander un duplicata de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Vert, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Remboursement"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            // The refund is requested for the full transaction
                                                            // amount, using the ID held by the row.
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_NoteCredit(finalObjSEV_Liste_Transaction_Item.getID(), strNoTransaction, dblMontantTransaction, 1);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire un remboursement de " + clsUtils.FormatCurrency(dblMontantTransaction) + " pour la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Note de crédit"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            Ouvre_Note_Credit(finalObjSEV_Liste_Transaction_Item);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une note de crédit de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Modification"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // Modification and Visualisation make the same call.
                                                            // They differ only in the last two arguments: true
                                                            // plus the transaction number opens it read-only.
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une modification de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Visualisation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, true, strNoTransaction);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir ouvrir la transaction #" + strNoTransaction + " en lecture seule?", clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Continuer un partage"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // ID 0 and amount 0 start a new transaction. The
                                                            // current transaction number goes in the place of
                                                            // the previous-ride reference.
                                                            Ouvre_Transaction(0, 0.0D, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strNoTransaction, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir ajouter une nouvelle course de partage à partir de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Fermer l'addition") || objItem.getTitle().toString().equalsIgnoreCase("Fermer l'estimation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // Closing forces the "RFER" type, and the flag
                                                            // argument is true only here.
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, m_lstType_Transaction.get("RFER"), objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, true, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une fermeture de " + (objItem.getTitle().toString().equalsIgnoreCase("Fermer l'estimation") ? "l'estimation" : "l'addition") + " #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Voir erreur(s)"))
                                            {
                                                clsUtils.MessageBox_Plein_Ecran("Liste erreur(s)", strListe_Erreur, "", clsEnum.eType_Couleur_MessageBox.Gris, null, false, false, 0, null);
                                            }

                                            // Returns false for every title, whether or not it was
                                            // handled.
                                            return false;
                                        }
                                    });

                                    // The menu depends on the raw type and the print mode. A row
                                    // whose print mode is "ANN" falls into the last branch, where
                                    // nothing is added, so no menu is shown for it.
                                    if (strTransationType.equalsIgnoreCase("ADDI") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler l'addition");
                                            objMenu_Populaire.getMenu().add("Fermer l'addition");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else if (strTransationType.equalsIgnoreCase("ESTM") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler l'estimation");
                                            objMenu_Populaire.getMenu().add("Fermer l'estimation");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else if (strTransationType.equalsIgnoreCase("SOUM") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler la soumission");
                                            objMenu_Populaire.getMenu().add("Fermer la soumission");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else
                                    {
                                        if (!strPrintMode.equalsIgnoreCase("ANN"))
                                        {
                                            // These values come from Ajoute_Transaction for this
                                            // row.
                                            if (!bolNoteCredit.value && !bolCancelled.value)
                                            {
                                                objMenu_Populaire.getMenu().add("Visualisation");
                                            }

                                            if (!bolNoteCredit.value && !bolCancelled.value && !bolLectureSeule && !strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Modification");
                                            }

                                            // "PSP" rows get no print, refund or modification
                                            // entries.
                                            if (!strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            }

                                            if (!strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                            }

                                            if (!bolNoteCredit.value && !bolCancelled.value && !strPrintMode.equalsIgnoreCase("PSP") && !bolLectureSeule)
                                            {
                                                objMenu_Populaire.getMenu().add("Remboursement");
                                                objMenu_Populaire.getMenu().add("Note de crédit");
                                            }

                                            // Continuing a share needs an open, editable share
                                            // that is neither a credit note nor cancelled.
                                            if (bolPartage && !bolLectureSeule && !bolNoteCredit.value && !bolCancelled.value && !bolPartageFerme)
                                            {
                                                objMenu_Populaire.getMenu().add("Continuer un partage");
                                            }

                                            if (!strListe_Erreur.isEmpty())
                                            {
                                                objMenu_Populaire.getMenu().add("Voir erreur(s)");
                                            }
                                        }
                                    }

                                    // An empty menu is not shown.
                                    if (objMenu_Populaire.getMenu().size() > 0)
                                    {
                                        objMenu_Populaire.show();
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception stops the rest of the list. Rows added before it stay on
                        // screen.
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        }
    }

    /**
     * Builds one transaction row, adds it to llAffichage and fills its labels, background and
     * description from the given values. The three RefObject flags are only ever set to true here,
     * never reset, so the caller must initialise them to false. The returned row is already in the
     * layout even when an exception stops the filling part way.
     */
    private final clsSEV_Liste_Transaction_Item Ajoute_Transaction(final LinearLayout llAffichage,
                                                             final long intID, final String strDate_Heure, final String strOrdre_Transaction, final String strType_Transaction, final String strType_Item, final String strMode_Paiement, final String strPSP, final double dblMontant_Total,
                                                             final String strType_Document, final double dblMontant_Extra, final boolean bolEst_Note_Credit, final boolean bolPartage, final boolean bolFermer_Partage, final boolean bolLimousine,
                                                             final boolean bolTransaction_Fini, final int intStatut, final boolean bolTransaction_HorsLigne, final RefObject<Boolean> bolTransaction_Annule, final RefObject<Boolean> bolDocument_Annule, final RefObject<Boolean> bolDocument_NoteCredit, final boolean bolTransaction_Erreur) {
        clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item = new clsSEV_Liste_Transaction_Item(objGlobal.objMain);

        try {
            LinearLayout.LayoutParams objLinearLayout_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Every row except the first gets a -4 pixel top margin, so it overlaps the row above
            // it.
            if (llAffichage.getChildCount() != 0) {
                objLinearLayout_Params.topMargin = -4;
            }

            //Les transactions hors ligne sont ajoutees en tete de liste
            if (bolTransaction_HorsLigne) {
                // Index 0 puts the offline row above all existing rows; other rows are appended at
                // the end.
                llAffichage.addView(objSEV_Liste_Transaction_Item, 0, objLinearLayout_Params);
            } else {
                llAffichage.addView(objSEV_Liste_Transaction_Item, objLinearLayout_Params);
            }

            objSEV_Liste_Transaction_Item.setID(intID);

            TextView txtDate_Heure = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDateHeure);
            // A 19-character "yyyy-MM-dd HH:mm:ss" value is cut to 16 characters, which drops the
            // seconds. Any other length is shown unchanged.
            txtDate_Heure.setText(strDate_Heure.length() == 19 ? strDate_Heure.substring(0, 16) : strDate_Heure);

            TextView txtNumeroTransaction = objSEV_Liste_Transaction_Item.findViewById(R.id.txtNumeroTransaction);
            txtNumeroTransaction.setText("#" + strOrdre_Transaction);

            TextView txtTypeTransaction = objSEV_Liste_Transaction_Item.findViewById(R.id.txtTypeTransaction);
            // Unknown codes fall back to the "RFER" entry. If that entry is missing too, get
            // returns null and the exception is caught below, leaving a half-filled row.
            txtTypeTransaction.setText(m_lstType_Transaction.get(strType_Transaction) != null ? m_lstType_Transaction.get(strType_Transaction).Recupere_Description() : m_lstType_Transaction.get("RFER").Recupere_Description());

            TextView txtTypeItem = objSEV_Liste_Transaction_Item.findViewById(R.id.txtTypeItem);
            // Same fallback rule, using the "Tarif taxi." entry.
            txtTypeItem.setText(m_lstType_Item.get(strType_Item) != null ? m_lstType_Item.get(strType_Item).Recupere_Description() : m_lstType_Item.get("Tarif taxi.").Recupere_Description());

            TextView txtPaymentMode = objSEV_Liste_Transaction_Item.findViewById(R.id.txtPaymentMode);
            // Same fallback rule, using the "ARG" entry.
            txtPaymentMode.setText(m_lstMode_Paiement.get(strMode_Paiement) != null ? m_lstMode_Paiement.get(strMode_Paiement).Recupere_Description() : m_lstMode_Paiement.get("ARG").Recupere_Description());

            TextView txtMontant = objSEV_Liste_Transaction_Item.findViewById(R.id.txtMontant);
            txtMontant.setText(clsUtils.FormatCurrency(dblMontant_Total));

            String strDescription = "";

            if (strPSP.equalsIgnoreCase("PSP")) {
                strDescription = (strDescription.isEmpty() ? "" : "\n") + "** Parti sans payer **";

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_orange);
            } else {
                TextView txtDescription = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDescription);
                txtDescription.setText("");
            }

            // A cancelled document is a zero "RFER"/"FAC"/"AUT" transaction with status 1. It sets
            // both cancel flags and, because of the else-if, never gets the red "Annulée" label.
            if (strType_Transaction.equalsIgnoreCase("RFER") && strPSP.equalsIgnoreCase("FAC") && dblMontant_Total == 0 && strMode_Paiement.equalsIgnoreCase("AUT") && intStatut == 1) {
                bolTransaction_Annule.value = true;
                bolDocument_Annule.value = true;

                if (strType_Document.equalsIgnoreCase("ADDI")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Addition annulée **";
                } else if (strType_Document.equalsIgnoreCase("ESTM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Estimation annulée **";
                } else if (strType_Document.equalsIgnoreCase("SOUM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Soumission annulée **";
                }
            }
            else if (intStatut == 1 || strPSP.equalsIgnoreCase("ANN")) {
                bolTransaction_Annule.value = true;

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Annulée **";

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_rouge);
            }

            //Je verifi le montant extra
            if (dblMontant_Extra != 0) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "Extra: " + clsUtils.FormatCurrency(dblMontant_Extra);
            }

            //Je mets le label pour la transaction en partage
            if (bolPartage) {
                if (bolFermer_Partage) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Partage fermé **";
                } else {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Partage **";
                }
            }

            if (bolLimousine) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Limousine **";
            }

            // A negative total that is not already flagged as a credit note marks the document as
            // one. Status 1 gives it the red background, any other status gives grey.
            if (dblMontant_Total < 0 && bolEst_Note_Credit == false) {
                bolDocument_NoteCredit.value = true;

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Note de crédit **";

                if (intStatut == 1) {
                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_rouge);
                } else {
                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_gris);
                }
            } else {
                if (strType_Transaction.equalsIgnoreCase("RFER") && bolTransaction_Fini && !strType_Transaction.equalsIgnoreCase("ADDI") && !strType_Transaction.equalsIgnoreCase("ESTM") && !strType_Transaction.equalsIgnoreCase("SOUM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Transaction fermée **";

                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_gris);
                }
            }

            // Background colours are applied in order and each one replaces the last. These
            // document types override the earlier backgrounds, and the offline colour below
            // overrides everything.
            if (strType_Transaction.equalsIgnoreCase("ADDI")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Addition **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_vert);
            } else if (strType_Transaction.equalsIgnoreCase("ESTM")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Estimation **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_brun);
            } else if (strType_Transaction.equalsIgnoreCase("SOUM")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Soumission **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_brun);
            }

            if (bolTransaction_HorsLigne) {
                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_mauve);

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Hors Ligne **";
            }

            if (bolTransaction_Erreur) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Contient erreur(s) **";
            }

            TextView txtDescription = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDescription);
            // Markers separated only by a single space are split onto separate lines.
            txtDescription.setText(strDescription.replace("** **", "**\n**"));
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return objSEV_Liste_Transaction_Item;
    }

    /**
     * Reads the SEV configuration form in v, checks it, and sends it to the server only after the
     * user confirms.
     */
    private void Envoi_Configuration(View v) {
        try {
            String strNomMandataire = ((TextView) v.findViewById(R.id.txtConf_NomMandataire)).getText().toString().trim();
            String strNEQ = ((TextView) v.findViewById(R.id.txtConf_NEQ)).getText().toString().trim();
            String strNoTPS = ((TextView) v.findViewById(R.id.txtConf_TPS)).getText().toString().trim();
            String strNoTVQ = ((TextView) v.findViewById(R.id.txtConf_TVQ)).getText().toString().trim();
            String strSEV_ID = "";

            // The "******" mask shown in these fields is removed, so an untouched masked field
            // counts as empty.
            String strCode_Autorisation = ((TextView) v.findViewById(R.id.txtConf_Code_Autorisation)).getText().toString().replace("******", "").trim();
            String strFileNumber = ((TextView) v.findViewById(R.id.txtConf_FileNumber)).getText().toString().replace("******", "").trim();

            // The SEV ID is the first 10 characters of the TVQ number. A shorter TVQ leaves it
            // empty, which fails the check below.
            if (strNoTVQ.length() >= 10) {
                strSEV_ID = strNoTVQ.substring(0, 10);
            }

            // The authorisation code and the file number are only required when v is the objExtend
            // view.
            if (strNomMandataire.isEmpty() || strSEV_ID.isEmpty()
                    || (strCode_Autorisation.isEmpty() && v.equals(objExtend))
                    || (strFileNumber.isEmpty() && v.equals(objExtend))) {
                clsUtils.Msgbox("Vous devez remplir tous les champs", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
            } else {
                // The TPS number needs at least 15 characters and the TVQ number at least 16.
                // These are checked only after the required-field test passes.
                if (strNoTPS.length() < 15) {
                    clsUtils.Msgbox("Le numéro de TPS est imcomplet, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                } else if (strNoTVQ.length() < 16) {
                    clsUtils.Msgbox("Le numéro de TVQ est imcomplet, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                } else {
                    final String strSEV_ID_Final = strSEV_ID;
                    //Ouverture d'un message box pour confirmer l'envoi de la configuration SEV
                    clsUtils.ionClose ionClose = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer result) {
                            // Only a result of 1 from the confirmation box sends the
                            // configuration. Any other result does nothing.
                            if (result == 1) {
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons les données", true);
                                progressDlg.setCancelable(true);

                                // The flag is set before the request goes out, so that a result
                                // arriving from the server is seen as awaited.
                                m_bolAttente_Resultat_Configuration = true;
                                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Configuration(strNomMandataire, strNEQ, strNoTPS, strNoTVQ, strSEV_ID_Final, strCode_Autorisation, strFileNumber, false);
                            }
                        }
                    };

                    clsUtils.Msgbox("Êtes-vous sur de vouloir envoyer cette configuration pour le SEV", clsEnum.eType_Couleur_MessageBox.Vert, true, null, ionClose);
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Joins the twelve fields in order, encrypts them with the server RSA public key, and appends
     * the URI-encoded result to the QR code address.
     */
    private String GenerateQRCodeData(String s, String s1, String s2, String s3, String s4, String s5, String s6,
                                      String s7, String s8, String s9, String s10, String s11) {
        //Le dernier champ est complete a 10 caracteres avec des "="
        String strDernier_Champ = String.format("%10s", s11).replace(" ", "=");

        return "https://mev-web.ca?f=" + Uri.encode(enccriptData(objConfig.Server_RSAPublicKey, s + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + strDernier_Champ));
    }

    private void Ouvre_Transaction() {
        // Opens a new transaction with default values: "RFER" type, the vehicle's default payment
        // mode, "PAP" printing and the "Tarif taxi." item. A null entry is passed through if a key
        // is absent from its table.
        Ouvre_Transaction(0L, 0.0, m_lstType_Transaction.get("RFER"), m_lstMode_Paiement.get(objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Code_ModePaiement), m_lstType_Impression.get("PAP"), m_lstType_Item.get("Tarif taxi."), "", 0.0, 0.0, 0.0, false, "", "", "", -1.0, -1.0, -1.0, -1.0, "", 0, 0.0, "", "", -1.0, -1.0, -1.0, 0.0, 0.0, false, false, "", "", false, "", "", false, 0L, false, "");
    }

    public void Ouvre_Transaction(long l) {
        // Same defaults as the overload without arguments, except that l is passed in place of 0L.
        Ouvre_Transaction(0L, 0.0, m_lstType_Transaction.get("RFER"), m_lstMode_Paiement.get(objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Code_ModePaiement), m_lstType_Impression.get("PAP"), m_lstType_Item.get("Tarif taxi."), "", 0.0, 0.0, 0.0, false, "", "", "", -1.0, -1.0, -1.0, -1.0, "", 0, 0.0, "", "", -1.0, -1.0, -1.0, 0.0, 0.0, false, false, "", "", false, "", "", false, l, false, "");
    }
/**
 * Holds the SEV transaction dialog. The dialog and its prompts are built on objGlobal.objMain, not
 * on this view's own context.
 */

    //----------------------------------------------------------------------------------
    private void Ouvre_Transaction(final long lngTransaction_ID, final double dMontant, final clsType_Item_SEV objTypeTransaction, final clsType_Item_SEV objModePaiement, final clsType_Item_SEV objTypeImpression, final clsType_Item_SEV objTypeItem, final String strTypeItemAutre, final double dPourboire, final double dRabaisItem, final double dExtra, final boolean bolMontantFixe, final String strPreviousTransactionType, String strDate_Service, String strDate_Service_Fin, final double nMontantDepart, final double nNombreKM, final double nNombreMinAttente, final double nNombreHeure, final String strReference, final int nNombreCourse, final double dRabais, String strNomEntreprise, String strNumeroTVQClient, final double dReservation, final double dMajoration, final double dExploit, final double dMontantRedevance, final double dServRacc, final boolean z_bolPartageCourse, final boolean z_bolLimousine, final String strReferenceCoursePrecedente, String strNomApp, final boolean z_bolECommerce, String strAutrePrecision, String strCourriel, final boolean z_bolRedevanceInclus, final long lngAppelID, final boolean z_bolAfficheitemSeulement,final String strNumeroTransaction)
    {
        // Builds and shows the transaction dialog. The four item objects, strTypeItemAutre,
        // strNomEntreprise and strNumeroTVQClient must not be null, since their fields or
        // isEmpty() are read without a check. An empty company name or client TVQ number is
        // replaced by the configured default. lngTransaction_ID 0 marks a transaction that does
        // not exist yet, and only then does Cancel send a request. With z_bolAfficheitemSeulement
        // the dialog is read-only: OK and Cancel only close it, and no field gets an edit
        // listener. Any exception while building is only logged, so the caller is not told when
        // the dialog failed to open.
        try
        {
            LayoutInflater objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout_* attributes on the root of sev_transaction are
            // ignored. The root must be a LinearLayout, since it is cast to one before
            // setContentView.
            final View m_objView = objInflater.inflate(R.layout.sev_transaction, null);
            // The field is replaced on every call. All listeners read the field, not a local, so
            // they act on the dialog built most recently.
            m_dialogTransaction = new clsDialog(objGlobal.objMain);
            m_dialogTransaction.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //Évite le fond noir sur les bords
            // requestWindowFeature has to come before setContentView. setContentView runs only at
            // the very end, after the whole view is filled.
            m_dialogTransaction.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (objGlobal.bolDesactive_Barre_Bas_Samsung == true)
            {
                // A not-focusable window does not take input focus or raise the soft keyboard. All
                // text entry in this dialog goes through separate prompt dialogs.
                m_dialogTransaction.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button btnCancel = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);
            final LinearLayout llTypeItemAutre = (LinearLayout) m_objView.findViewById(R.id.llTypeItemAutre);
            final LinearLayout llCourriel = (LinearLayout) m_objView.findViewById(R.id.llCourriel);
            // Anonymous listeners can only capture effectively final locals, so the change log
            // lives in a mutable holder. It starts empty, each logged amount edit appends one
            // line, and OK and Cancel pass its current value.
            final RefObject<String> objModification = new RefObject<>("");
            // false means the extra options block is hidden after show(). Sharing and read-only
            // mode set it to true. The tag must stay a Boolean, because it is compared with
            // equals(false).
            m_objView.findViewById(R.id.llOptionSupplementaire).setTag(false);

            btnOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // In read-only mode OK only closes the dialog and nothing is sent.
                        if (z_bolAfficheitemSeulement == true)
                        {
                            m_dialogTransaction.dismiss();
                            return;
                        }
                        // OK does not dismiss the dialog here. It passes the dialog on, with the
                        // cancel flag false and the accumulated change log. Errors from this call
                        // are only logged.
                        Prepare_Et_Envoi_SEV_Demande_Transaction(m_objView, llTypeItemAutre, lngTransaction_ID, strPreviousTransactionType, objModification.value, m_dialogTransaction, false,lngAppelID);
                    }
                    catch (Exception e)
                    {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (z_bolAfficheitemSeulement == true)
                    {
                        m_dialogTransaction.dismiss();
                        return;
                    }
                    // Cancel always closes the dialog first. For a transaction that does not exist
                    // yet (ID 0), it still sends a request with the cancel flag true. For an
                    // existing transaction nothing is sent.
                    m_dialogTransaction.dismiss();
                    if (lngTransaction_ID == 0)
                    {
                        Prepare_Et_Envoi_SEV_Demande_Transaction(m_objView, llTypeItemAutre, lngTransaction_ID, strPreviousTransactionType, objModification.value, m_dialogTransaction, true , lngAppelID);
                    }
                }
            });
            m_objView.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles only between VISIBLE and GONE. An INVISIBLE block counts as shown
                    // and becomes GONE on the next click.
                    if (m_objView.findViewById(R.id.llOptionSupplementaire).getVisibility() == View.GONE)
                    {
                        m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.GONE);
                    }
                }
            });

            //Default
            m_objView.findViewById(R.id.txtTypeTransaction).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            // Besides the plain tag, which carries the field's value, each field gets a keyed tag
            // under the resource id of the perception border. Keyed tags are stored apart from
            // getTag(), so the value tags set below do not erase them. Android requires such a key
            // to be a resource id, which this drawable id is.
            m_objView.findViewById(R.id.txtMontant).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtModePayement).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeItem).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeItemAutre).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeImpression).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtCourriel).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            // Runs before the fields below are filled, so the text and tags set afterwards take
            // precedence over anything it puts in those fields.
            setUpItems_TypeItem(m_objView, objTypeItem);
            ((TextView) m_objView.findViewById(R.id.txtTypeTransaction)).setText(objTypeTransaction.Description);
            // The Description is shown directly, not through Recupere_Description. An item with an
            // empty Description therefore shows blank here even when it has a Code.
            m_objView.findViewById(R.id.txtTypeTransaction).setTag(objTypeTransaction.Code);
            ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(dMontant));
            // The meter amount tag is a Double, because the change log compares it and casts it as
            // one.
            m_objView.findViewById(R.id.txtMontant).setTag(dMontant);
            ((TextView) m_objView.findViewById(R.id.txtModePayement)).setText(objModePaiement.Description);
            m_objView.findViewById(R.id.txtModePayement).setTag(objModePaiement.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeImpression)).setText(objTypeImpression.Description);
            m_objView.findViewById(R.id.txtTypeImpression).setTag(objTypeImpression.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeItem)).setText(objTypeItem.Description);
            m_objView.findViewById(R.id.txtTypeItem).setTag(objTypeItem.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeItemAutre)).setText(strTypeItemAutre);
            ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText(dPourboire == 0 ? "" : clsUtils.FormatCurrency(dPourboire));
            // A zero tip shows blank but still gets tag 0.0, which the change log treats as no
            // previous value.
            m_objView.findViewById(R.id.txtPourboire).setTag(dPourboire);
            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(dRabaisItem == 0 ? "" : clsUtils.FormatCurrency(dRabaisItem));
            m_objView.findViewById(R.id.txtRabaisItem).setTag(dRabaisItem);
            ((TextView) m_objView.findViewById(R.id.txtExtra)).setText(dExtra == 0 ? "" : clsUtils.FormatCurrency(dExtra));
            m_objView.findViewById(R.id.txtExtra).setTag(dExtra);
            ((TextView) m_objView.findViewById(R.id.txtDateService)).setText(strDate_Service);
            ((TextView) m_objView.findViewById(R.id.txtDateServiceFin)).setText(strDate_Service_Fin);
            ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText(nMontantDepart < 0 ? "" : String.valueOf(nMontantDepart));
            ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(nMontantDepart);
            ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText(nNombreKM < 0 ? "" : String.valueOf(nNombreKM));
            ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(nNombreKM);
            ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText(nNombreMinAttente < 0 ? "" : String.valueOf(nNombreMinAttente));
            ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(nNombreMinAttente);
            ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText(nNombreHeure < 0 ? "" : String.valueOf(nNombreHeure));
            ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(nNombreHeure);
            ((TextView) m_objView.findViewById(R.id.txtReference)).setText(strReference);
            ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText(nNombreCourse == 0 ? "" : String.valueOf(nNombreCourse));
            ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(nNombreCourse);
            ((TextView) m_objView.findViewById(R.id.txtRabais)).setText(dRabais == 0 ? "" : clsUtils.FormatCurrency(dRabais));
            m_objView.findViewById(R.id.txtRabais).setTag(dRabais);
            ((TextView) m_objView.findViewById(R.id.txtNomEntreprise)).setText(strNomEntreprise.isEmpty() ? objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_Nom_Entreprise : strNomEntreprise);
            ((TextView) m_objView.findViewById(R.id.txtNumeroTVQClient)).setText(strNumeroTVQClient.isEmpty() ? objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_TVQ_Entreprise : strNumeroTVQClient);
            ((TextView) m_objView.findViewById(R.id.txtReservation)).setText(dReservation < 0 ? "" : String.valueOf(dReservation));
            ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(dReservation);
            ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText(dMajoration < 0 ? "" : String.valueOf(dMajoration));
            ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(dMajoration);
            ((TextView) m_objView.findViewById(R.id.txtExploit)).setText(dExploit < 0 ? "" : String.valueOf(dExploit));
            ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(dExploit);
            ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(dMontantRedevance == 0 ? "" : String.valueOf(dMontantRedevance));
            ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(dMontantRedevance);
            ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText(dServRacc == 0 ? "" : String.valueOf(dServRacc));
            ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(dServRacc);
            ((TextView) m_objView.findViewById(R.id.txtReferenceCoursePrecedente)).setText(strReferenceCoursePrecedente);
            ((TextView) m_objView.findViewById(R.id.txtNomApp)).setText(strNomApp);
            ((TextView) m_objView.findViewById(R.id.txtAutrePrecision)).setText(strAutrePrecision);
            ((TextView) m_objView.findViewById(R.id.txtCourriel)).setText(strCourriel);

            // The free-text item row ends up visible only when strTypeItemAutre has text.
            if (strTypeItemAutre.isEmpty() == false)
            {
                llTypeItemAutre.setTag(View.VISIBLE);
            }
            else
            {
                llTypeItemAutre.setTag(View.GONE);
                // The row is made visible for now. Its real state, GONE, is kept in the tag and
                // applied only after the dialog is shown.
                llTypeItemAutre.setVisibility(View.VISIBLE);
            }

            // The email row ends up visible only for print codes ELE and PEL, compared without
            // case.
            if (objTypeImpression.Code.equalsIgnoreCase("ELE") || objTypeImpression.Code.equalsIgnoreCase("PEL"))
            {
                llCourriel.setTag(View.VISIBLE);
            }
            else
            {
                llCourriel.setTag(View.GONE);
                // Same scheme as the free-text item row: visible during setup, with GONE applied
                // from the tag after show().
                llCourriel.setVisibility(View.VISIBLE);
            }

            //% REDEVANCE INCLUS
            if (z_bolRedevanceInclus == true && (objTypeItem.Code.equalsIgnoreCase("Tarif taxi.") == false))
            {
                ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).setChecked(false);
                ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                // cbRedevanceInclus is checked here before its listener exists, so the row the
                // listener would hide is hidden by hand. When the item code is "Tarif taxi."
                // (compared without case), the included option is not applied and only cbRedevance
                // is checked. When z_bolRedevanceInclus is false, cbRedevance keeps its state from
                // the layout.
                m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
            }
            else
            {
                ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).setChecked(z_bolRedevanceInclus == true ? true : ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).isChecked());
            }

            //PARTAGE
            if (z_bolPartageCourse == true)
            {
                // The checkbox listeners are attached further down, so the setChecked calls in
                // this block and in the royalty block above do not fire them. This keeps the
                // incoming nNombreCourse and dMontantRedevance instead of the defaults (2 rides,
                // 0.45) that the sharing listener would write. Attaching the listeners before this
                // point would change the opening values.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                // With a true tag, the final step after show() leaves this block visible.
                m_objView.findViewById(R.id.llOptionSupplementaire).setTag(true); //Visibilité forcé du bouton des option supplémentaire
                m_objView.findViewById(R.id.llPartage).setVisibility(View.VISIBLE);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setChecked(true);
                m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                // The keyed tag follows the border: 1 with the perception border and null with the
                // white one. The sharing listener keeps the same pairing when it is toggled.
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, 1);

            }
            else
            {
                m_objView.findViewById(R.id.llPartage).setVisibility(View.GONE);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setChecked(false);
                m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.GONE);
                // Without sharing, the ride count row still appears when a count was passed in, so
                // an existing count stays visible.
                m_objView.findViewById(R.id.llNombreCourse).setVisibility(nNombreCourse != 0 ? View.VISIBLE : View.GONE);
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                // The keyed tag is removed together with the switch to the white border. The
                // sharing listener sets it back to 1 when sharing is checked.
                m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            }

            //ECOMMERCE
            if(z_bolECommerce==true)
            {
                ((CheckBox)m_objView.findViewById(R.id.cbECommerce)).setChecked(true);
            }
            else
            {
                ((CheckBox)m_objView.findViewById(R.id.cbECommerce)).setChecked(false);
            }

            //LIMOUSINE
            if (objGlobal.objConfig.Vehicule_Option_SEV_Limousine_Visible)
            {
                m_objView.findViewById(R.id.llLimousine).setVisibility(View.VISIBLE);
            }
            else
            {
                m_objView.findViewById(R.id.llLimousine).setVisibility(View.GONE);
            }
            // The checkbox is set from z_bolLimousine even when configuration hides its row.
            if (z_bolLimousine == true)
            {
                ((CheckBox) m_objView.findViewById(R.id.cbLimousine)).setChecked(true);
            }
            else
            {
                ((CheckBox) m_objView.findViewById(R.id.cbLimousine)).setChecked(false);
            }

            //Lecture seule
            if(z_bolAfficheitemSeulement)
            {
                ((TextView) m_objView.findViewById(R.id.lblTitre)).setText("Transaction #"+strNumeroTransaction);
                // Read-only forces the extra options open and marks the tag so the final step does
                // not hide them. The sharing and included-royalty checkboxes are disabled. No
                // field gets a listener in this mode.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.llOptionSupplementaire).setTag(true);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setEnabled(false);
                ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setEnabled(false);
            }


            //Listener
            if (z_bolAfficheitemSeulement == false) //Hors lecture seule, on peut modifier le mode de paiement
            {
                //Mode de paiement
                m_objView.findViewById(R.id.txtModePayement).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Ouvre_Mode_Paiement_Liste(view);
                    }
                });
            }

            // With a fixed amount none of the field editors below are attached. The payment mode
            // above stays clickable whenever the dialog is not read-only.
            if (bolMontantFixe == false)
            {
                if (z_bolAfficheitemSeulement == false) //Hors lecture seule, les champs sont modifiables
                {
                    //Montant
                    m_objView.findViewById(R.id.txtMontant).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // An empty entry is turned into -1, the value that
                                            // means "cleared" below. A string that does not parse
                                            // also leaves nMontant at -1. Typing something
                                            // unreadable, or typing -1 itself, therefore clears
                                            // the field instead of keeping the old amount.
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                // A "$" typed with the amount is stripped before
                                                // parsing, so "$12.50" parses as 12.5.
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            // Amounts above 100000000 are refused with a message,
                                            // and the field and its tag keep their previous value.
                                            // Exactly 100000000 is accepted.
                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // A change is logged only when the field already had a
                                            // non-zero value and the new value differs. A first
                                            // entry over 0.0 is not logged, and re-entering the
                                            // same amount adds nothing. Example: tag 12.5 and new
                                            // 15 give a line "%MONTANT_TAXIMETRE% " +
                                            // FormatCurrency(12.5) + " -> " + FormatCurrency(15).
                                            // Lines are joined with \r\n, and the first one has no
                                            // leading separator. The comparison uses Double.equals
                                            // and the old value is cast to Double, so this tag
                                            // must always be a Double: an Integer 0 would never
                                            // equal 0.0.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_TAXIMETRE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // -1 leaves the field blank with tag 0.0, so this tag
                                            // never holds -1. An entered 0 is stored as is and
                                            // shown formatted as currency.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        // Every onOkClicked here returns true on all paths,
                                        // including refusals and caught errors. Only
                                        // onCancelClicked returns false.
                                        return false;
                                    }
                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Type transaction
                    if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") == false && objTypeTransaction.Code.equalsIgnoreCase("ESTM") == false && objTypeTransaction.Code.equalsIgnoreCase("SOUM") == false)
                    {
                        // For ADDI, ESTM and SOUM the transaction type cannot be changed here. The
                        // same three codes hide the payment mode row further down.
                        m_objView.findViewById(R.id.txtTypeTransaction).setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                Ouvre_Type_Transaction_Liste(view);
                            }
                        });
                    }

                    //Type d'impression
                    m_objView.findViewById(R.id.txtTypeImpression).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // When paper-only is configured the click does nothing, so the print
                            // type keeps the value it was opened with.
                            if (objGlobal.objConfig.Vehicule_Option_SEV_Papier_Seulement == false)
                            {
                                Ouvre_Type_Impression_Liste(view);
                            }
                        }
                    });

                    //Item commandé
                    m_objView.findViewById(R.id.txtTypeItem).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            Ouvre_Type_Item_Liste(view);
                        }
                    });

                    //Item commandé autre (Manuel)
                    m_objView.findViewById(R.id.txtTypeItemAutre).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // The current text is passed in so the prompt starts from what is
                            // shown.
                            Saisir_Champ_Texte("le type de l'item", (TextView) view, false, ((TextView) view).getText().toString());
                        }
                    });

                    //Pourboire (Custom)
                    m_objView.findViewById(R.id.txtPourboire).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le pourboire", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // Same empty-or-unreadable-to-minus-one rule as the
                                            // meter amount.
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_POURBOIRE%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_POURBOIRE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // A cleared tip stores 0.0. An entered 0 is kept and
                                            // shown as a formatted zero, which the change log then
                                            // treats as no previous value.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText(clsUtils.FormatCurrency(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Rabais item
                    m_objView.findViewById(R.id.txtRabaisItem).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsUtils.ionClose ClosePourcentage = new clsUtils.ionClose()
                                {
                                    @Override
                                    public void onClose(Integer z_IntReponse)
                                    {
                                        if (z_IntReponse == 1) //1 : saisie d'un pourcentage
                                        {
                                            // The current value is offered as the starting text,
                                            // except when the tag is 0.0, so an unset discount
                                            // opens empty. Example: tag 15.0 opens with "15.0".
                                            // The tag is read without a null check, so it must be
                                            // set, which the opening setup does.
                                            clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un pourcentage", "Le pourcentage est calculé sur le montant de la course taxes inclus", InputType.TYPE_CLASS_NUMBER, false, v.getTag().equals(0.0) ? "" : v.getTag().toString())
                                            {
                                                @Override
                                                public boolean onOkClicked(String saisie)
                                                {
                                                    try
                                                    {
                                                        if (saisie.isEmpty())
                                                        {
                                                            saisie = "-1";
                                                        }
                                                        //---------------------------------------
                                                        double dMontant = -1;
                                                        try
                                                        {
                                                            dMontant = Double.parseDouble(saisie);
                                                        }
                                                        catch (RuntimeException ex)
                                                        {
                                                            clsUtils.Log_Erreur("txtRabais Pourcentage: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        // The input type has no decimal flag. Values from
                                                        // 100 up are refused and the field keeps its
                                                        // previous text and tag.
                                                        if (dMontant >= 100)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un pourcentage entre 0 et 99", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }
                                                        if (dMontant > 100000000)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }

                                                        // The percentage prompt records its change under the
                                                        // same %MONTANT_RABAIS% token as the amount prompt,
                                                        // and the values are written through FormatCurrency.
                                                        if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                                        {
                                                            objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_RABAIS% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                                        }

                                                        // A cleared entry and 0 both remove the discount:
                                                        // blank text and tag 0.0. Any other value keeps the
                                                        // text as typed plus "%", so "15" shows "15%" with
                                                        // tag 15.0.
                                                        if (dMontant == -1 || dMontant == 0)
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText("");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(0.0);
                                                        }
                                                        else
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(saisie + "%");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(dMontant);
                                                        }

                                                        //---------------------------------
                                                        return true;
                                                    }
                                                    catch (RuntimeException ex)
                                                    {
                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        return true;
                                                    }
                                                }

                                                @Override
                                                public boolean onCancelClicked()
                                                {
                                                    return false;
                                                }

                                            };
                                            dialog.show();
                                        }
                                        else
                                        {
                                            // The amount prompt offers the current tag as starting
                                            // text in the same way as the percentage prompt, and
                                            // opens empty when the tag is 0.0.
                                            clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true, v.getTag().equals(0.0) ? "" : v.getTag().toString())
                                            {
                                                @Override
                                                public boolean onOkClicked(String saisie)
                                                {
                                                    try
                                                    {
                                                        if (saisie.isEmpty())
                                                        {
                                                            saisie = "-1";
                                                        }
                                                        //---------------------------------------
                                                        double dMontant = -1;
                                                        try
                                                        {
                                                            dMontant = Double.parseDouble(saisie.replace("$", ""));
                                                        }
                                                        catch (RuntimeException ex)
                                                        {
                                                            clsUtils.Log_Erreur("txtRabais: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        if (dMontant > 100000000)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }

                                                        // Same logging rule as the meter amount, recorded
                                                        // under %MONTANT_RABAIS%.
                                                        if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                                        {
                                                            objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_RABAIS% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                                        }

                                                        // An amount discount is shown as currency. If that
                                                        // text contains "$", the next click on the field
                                                        // skips the question and goes straight back to this
                                                        // prompt.
                                                        if (dMontant == -1)
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText("");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(0.0);
                                                        }
                                                        else
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(clsUtils.FormatCurrency(dMontant));
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(dMontant);
                                                        }

                                                        //---------------------------------
                                                        return true;
                                                    }
                                                    catch (RuntimeException ex)
                                                    {
                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        return true;
                                                    }
                                                }

                                                @Override
                                                public boolean onCancelClicked()
                                                {
                                                    return false;
                                                }

                                            };
                                            dialog.show();
                                        }
                                    }
                                };

                                // When a dollar amount is already set (tag not 0.0 and text
                                // containing "$"), the question is skipped and the amount prompt
                                // opens directly through onClose(0). The tag cannot tell a
                                // percentage from an amount, because both are stored there as a
                                // plain Double. Only the "%" or "$" in the text tells them apart.
                                if (v.getTag().equals(0.0) == false && ((TextView) v).getText().toString().contains("$"))
                                {
                                    ClosePourcentage.onClose(0);
                                }
                                else if (v.getTag().equals(0.0) == false && ((TextView) v).getText().toString().contains("$"))
                                {
                                    ClosePourcentage.onClose(1);
                                }
                                else
                                {
                                    // Otherwise the user is asked first. ClosePourcentage receives
                                    // the answer: 1 opens the percentage prompt and any other
                                    // value opens the amount prompt.
                                    clsUtils.Msgbox("Voulez-vous saisir un pourcentage?", clsEnum.eType_Couleur_MessageBox.Gris, true, null, ClosePourcentage);
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Extra
                    m_objView.findViewById(R.id.txtExtra).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("txtExtra: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_EXTRA%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_EXTRA% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                            }

                                            // A cleared extra stores 0.0. Any other accepted
                                            // value, 0 included, is shown formatted as currency.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setText(clsUtils.FormatCurrency(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Date du service
                    m_objView.findViewById(R.id.txtDateService).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // The calendar opens on the date currently shown. If the
                                // conversion throws or returns null, the error is logged and no
                                // calendar opens.
                                long lngDate = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                                Ouvre_Calendrier((TextView) view, lngDate);
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Date fin du service (Custom)
                    m_objView.findViewById(R.id.txtDateServiceFin).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Same rule as the start date: the calendar opens on the shown
                                // date, and a failed conversion is only logged.
                                long lngDate = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                                Ouvre_Calendrier((TextView) view, lngDate);
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Montant de départ
                    m_objView.findViewById(R.id.txtMontantDepart).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // This field keeps two kinds of blank. A cleared or
                                            // unreadable entry stores tag 0.0, while an entered 0
                                            // stores tag -1.0, and both show empty text. On
                                            // opening, values below 0 show blank and 0 shows
                                            // "0.0", so the text alone does not tell what the tag
                                            // holds. Whatever reads these tags must treat 0.0 and
                                            // -1.0 differently in the same way.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(0.0);
                                            }
                                            else if (nMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText(String.valueOf(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de Km
                    m_objView.findViewById(R.id.txtNombreKM).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de minutes d'attente
                    m_objView.findViewById(R.id.txtNombreMinAttente).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre d'heures
                    m_objView.findViewById(R.id.txtNombreHeure).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nombre d'heure", "", InputType.TYPE_NUMBER_FLAG_DECIMAL, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Référence
                    m_objView.findViewById(R.id.txtReference).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. Text fields
                                // like this one keep no tag.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un numéro de référence", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtReference)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de course (Pour transaction de partage de course)
                    m_objView.findViewById(R.id.txtNombreCourse).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nombre de course", "", InputType.TYPE_CLASS_NUMBER, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            int dMontant = -1;
                                            try
                                            {
                                                // Integer.parseInt rejects decimals, so "2.5" leaves
                                                // dMontant at -1 and the count is cleared.
                                                dMontant = Integer.parseInt(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                            // Cleared, unreadable and 0 all store the Integer 0 as
                                            // the tag. This tag is an Integer, not a Double like
                                            // the amount fields, so it must not be compared with
                                            // 0.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(dMontant);
                                            }

                                            // The royalty follows the ride count just entered, so
                                            // it is recomputed on every OK. With sharing checked
                                            // the amount is split: 0.9 / 2 = 0.45 and 0.9 / 3 =
                                            // 0.30. Without sharing it is multiplied: 0.90 * 3 =
                                            // 2.70. String.format uses the default locale, which
                                            // may write "0,45", so the comma is turned back into a
                                            // point for parseDouble. When the entry was empty or
                                            // unreadable, dMontant is still -1 here even though
                                            // the tag was set to 0, so both branches give -0.90.
                                            // An entered 0 gives 0 without sharing and Infinity
                                            // with sharing.
                                            if (((CheckBox) m_objView.findViewById(R.id.cbPartage)).isChecked())
                                            {
                                                //Redévance selon le nombre de course
                                                double dblMontant = Double.parseDouble(String.format("%.2f", 0.9 / dMontant).replace(",", "."));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(clsUtils.FormatCurrency(dblMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(dblMontant);
                                            }
                                            else
                                            {
                                                //Redévance selon le nombre de course
                                                double dblMontant = Double.parseDouble(String.format("%.2f", 0.90 * dMontant).replace(",", "."));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(clsUtils.FormatCurrency(dblMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(dblMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Rabais
                    m_objView.findViewById(R.id.txtRabais).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("txtRabais: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // A cleared entry and 0 both end with blank text and
                                            // tag 0.0. The early return gives the same result as
                                            // the common return below.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(0.0);
                                                return true;
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText(clsUtils.FormatCurrency(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nom entreprise (Custom)
                    m_objView.findViewById(R.id.txtNomEntreprise).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. An empty name
                                // is not replaced by the configured default here; that default
                                // applies only when the dialog opens.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un nom d'entreprise", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNomEntreprise)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Numéro de TVQ du client
                    m_objView.findViewById(R.id.txtNumeroTVQClient).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // The current value is passed back without its TQ letters, next to
                                // a mask that contains them. Whatever the prompt returns is saved
                                // as is.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un numéro de TVQ pour le client", "", InputType.TYPE_CLASS_NUMBER, false, ((TextView) view).getText().toString().replace("TQ", ""), "**********TQ****", "_")
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNumeroTVQClient)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais de réservation
                    m_objView.findViewById(R.id.txtReservation).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais de réservation inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0. The value is shown with String.valueOf, so 5
                                            // reads "5.0".
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais de majoration
                    m_objView.findViewById(R.id.txtMajoration).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais de majoration inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais d'exploitation
                    m_objView.findViewById(R.id.txtExploit).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais d'exploitation inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Service raccompagnateur
                    m_objView.findViewById(R.id.txtServRacc).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur, avant taxes, du frais du service de raccompagnateur qui sera ajouté dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Unlike the fee fields, a cleared entry and 0 both
                                            // store 0.0 here. The value is shown with
                                            // String.valueOf, not as currency.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Redévance
                    m_objView.findViewById(R.id.txtMontantRedevance).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du montant de redevance pour cette course", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_REDEVANCE%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_REDEVANCE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // A cleared entry and 0 both store 0.0. The value is
                                            // shown with String.valueOf, not as currency, so 0.5
                                            // reads "0.5", while the ride-count rule writes the
                                            // same field through FormatCurrency.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                            }
                                            else if (nMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(String.valueOf(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nom de l'application mobile
                    m_objView.findViewById(R.id.txtNomApp).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nom de l'application mobile", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNomApp)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Partage (Custom)
                    ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
                    {
                        // This listener is only attached when the dialog is editable and the
                        // amount is not fixed. In the other modes, toggling the checkbox changes
                        // nothing else.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            try
                            {
                                if (isChecked)
                                {
                                    // Checking sharing always resets the ride count to 2, even if
                                    // another count was typed earlier.
                                    m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.VISIBLE);
                                    m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                                    // The included-royalty option is hidden in both branches. When
                                    // sharing is checked, the royalty amount row is shown in its
                                    // place.
                                    m_objView.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                                    m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                                    m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                                    m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                                    ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("2");
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(2);
                                    // The defaults match the ride-count rule, since 0.9 / 2 =
                                    // 0.45. The royalty is filled only when its text is empty, so
                                    // an amount already shown is kept.
                                    if (((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).getText().equals(""))
                                    {
                                        ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("$0.45");
                                        ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.45);
                                    }

                                }
                                else
                                {
                                    // Unchecking clears both the ride count (Integer 0) and the
                                    // royalty (0.0) and hides their rows. A later check starts
                                    // again from 2 and 0.45.
                                    m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                                    // The keyed tags are removed together with the switch to the
                                    // white border, matching the opening setup without sharing.
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                                    m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                                    m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                                    ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(0);
                                    ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                    ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                    m_objView.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                                }

                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });
                    //Pourcentage redevance inclus (Custom)
                    ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            try
                            {
                                // Checking the included option hides the royalty amount row and
                                // unchecking shows it again. The amount itself is left unchanged.
                                if (isChecked)
                                {
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                                }
                                else
                                {
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });
                    //Reference course précédente (Pour transaction de partage de course)
                    m_objView.findViewById(R.id.txtReferenceCoursePrecedente).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. The row is
                                // only visible while sharing is checked.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le numéro de référence de la course précédente", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtReferenceCoursePrecedente)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Autre précision
                    m_objView.findViewById(R.id.txtAutrePrecision).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une précision autre dans le format\r\n description@0,00$", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // A trailing "$" is added only when the entry contains
                                            // "@", so "Frais@5,00" becomes "Frais@5,00$".
                                            if (saisie.endsWith("$") == false && saisie.contains("@") == true)
                                            {
                                                saisie = saisie + "$";
                                            }

                                            // The entry must contain "@" and a comma. "Frais@5" is
                                            // refused even after "$" is added. A refused entry
                                            // leaves the field unchanged, and reEssai, passed to
                                            // the message box, clicks the field again so this
                                            // prompt reopens until a valid entry or a cancel.
                                            if (saisie.contains("@") == false || saisie.contains(",") == false)
                                            {
                                                clsUtils.ionClose reEssai = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer confirmation)
                                                    {
                                                        m_objView.findViewById(R.id.txtAutrePrecision).performClick();
                                                    }
                                                };
                                                clsUtils.Msgbox("Veuillez saisir une précision valide (description@0,00$)", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, reEssai);

                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtAutrePrecision)).setText(saisie);
                                            }
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    m_objView.findViewById(R.id.txtCourriel).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une adresse courriel", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // Only "@" and "." are checked, so anything containing
                                            // both is accepted. The saved value is trimmed. A
                                            // refused entry leaves the field unchanged and reEssai
                                            // reopens this prompt.
                                            if (saisie.contains("@") == false || saisie.contains(".") == false)
                                            {
                                                clsUtils.ionClose reEssai = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer confirmation)
                                                    {
                                                        m_objView.findViewById(R.id.txtCourriel).performClick();
                                                    }
                                                };
                                                clsUtils.Msgbox("Veuillez saisir une adresse courriel valide", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, reEssai);

                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtCourriel)).setText(saisie.trim());
                                            }
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }
                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                }
            }
            else if (z_bolAfficheitemSeulement == false)
            {
                // With a fixed amount these fields get no editor and are greyed instead. In
                // read-only mode neither happens: no listeners and no grey.
                m_objView.findViewById(R.id.txtMontant).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtTypeTransaction).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtTypeItem).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtPourboire).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtRabais).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtExtra).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                //-----CUSTOM
                m_objView.findViewById(R.id.txtMontantDepart).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreKM).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreMinAttente).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));

            }

            //Mode paiement
            if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") || objTypeTransaction.Code.equalsIgnoreCase("ESTM") || objTypeTransaction.Code.equalsIgnoreCase("SOUM"))
            {
                // INVISIBLE, not GONE, so the row keeps its space and the layout does not shift
                // for these three transaction types.
                m_objView.findViewById(R.id.llModePaiement).setVisibility(View.INVISIBLE);
            }
            else
            {
                m_objView.findViewById(R.id.llModePaiement).setVisibility(View.VISIBLE);
            }

            ((LinearLayout) m_objView).setGravity(Gravity.CENTER_VERTICAL);
            // Content is set only after every field, tag and listener is in place, and show()
            // follows immediately.
            m_dialogTransaction.setContentView(m_objView);
            m_dialogTransaction.show();

            //Les visibilitées des options supplémentaires sont "forcées" en dernier pour ne pas être écrasées
            if (m_objView.findViewById(R.id.llOptionSupplementaire).getTag().equals(false))
            {
                // Only a false tag hides the block. A true tag leaves the visibility set by
                // sharing or read-only mode.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.GONE);
            }
            // Both layouts carry their final visibility in the plain tag as an Integer set
            // earlier, and this cast fails if anything else is stored there. Applying it after
            // show() replaces whatever visibility they had during setup.
            llCourriel.setVisibility((Integer) llCourriel.getTag());
            llTypeItemAutre.setVisibility((Integer) llTypeItemAutre.getTag());

        }
        catch (Exception e)
        {
            // A failure anywhere above is only logged. m_dialogTransaction may then hold a dialog
            // that was never shown.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    //----------------------------------------------------------------------------------
    private ArrayList<View> getAllChildren(View v)
    {
        // A view that is not a group returns a list holding only itself.
        if (!(v instanceof ViewGroup))
        {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        // For a group, each child adds the group itself followed by that child's subtree. A group
        // therefore appears once per child, and a group with no children returns an empty list
        // rather than itself. Example: G with leaves A and B gives [G, A, G, B], and nesting G > H
        // > A gives [G, H, A]. Recursion depth equals the depth of the view tree.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }
    //----------------------------------------------------------------------------------
/**
 * Holds static state shared by every instance: the progress dialog, the payment mode map and the
 * configuration. Showing a new progress dialog replaces the one referenced here.
 */

    /**
     * Validates the transaction dialog and reads its fields from view tags and text. It then
     * either prints and stores an offline invoice or sends the request to the server. When
     * bolSoumission_Or_SobSev_Or_SobCCQ is true, validation is skipped and the transaction,
     * payment and print types are all forced to "SOB". Any return before the dialog is dismissed
     * leaves it open for correction. Any exception, including a tag holding the wrong boxed type,
     * is only logged.
     */
    private void Prepare_Et_Envoi_SEV_Demande_Transaction(View dialog, LinearLayout TypeItemAutre, long IDTransactionVere, String CodeTransaction, String Complement, Dialog dlgAddTransaction, boolean bolSoumission_Or_SobSev_Or_SobCCQ, long NumeroEclipse) {
        try{
            // Faire la validation
            if(!bolSoumission_Or_SobSev_Or_SobCCQ && (dialog.findViewById(R.id.txtMontant).getTag() == null || ((double)dialog.findViewById(R.id.txtMontant).getTag()) < 1)) {
                clsUtils.Msgbox("Vous devez saisir un montant valide", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }

            if(!bolSoumission_Or_SobSev_Or_SobCCQ && TypeItemAutre.getVisibility() == View.VISIBLE && ((TextView) dialog.findViewById(R.id.txtTypeItemAutre)).getText().toString().isEmpty()) {
                clsUtils.Msgbox("Vous devez spécifier le type de l'item autre", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }
            if(!bolSoumission_Or_SobSev_Or_SobCCQ && dialog.findViewById(R.id.llCourriel).getVisibility() == View.VISIBLE &&
                    ((TextView) dialog.findViewById(R.id.txtCourriel)).getText().toString().isEmpty()) {
                clsUtils.Msgbox("Vous devez spécifier l'adresse courriel", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }

            if(! bolSoumission_Or_SobSev_Or_SobCCQ) {
                // A field is required when it is a TextView with an id and a background, and
                // carries a tag under the custom_border_paiement_texte_perception key. Fields
                // whose parent row is hidden are skipped.
                List<View> lstChildren = getAllChildren(dialog);
                for(View v : lstChildren) {
                    if(v.getId() != -1 && v instanceof TextView && v.getId() != -1 && v.getBackground() != null && v.getTag(R.drawable.custom_border_paiement_texte_perception) != null) {
                        if(v.getParent() == null || ((View) v.getParent()).getVisibility() != View.VISIBLE)
                            continue;

                        // Ceci est un control texte
                        if(((TextView) v).getText().equals("")) {
                            clsUtils.Msgbox("Veuillez remplir tous les champs obligatoire", eType_Couleur_MessageBox.Rouge, false, null, null);
                            return;
                        }
                    }
                }
            }

            // SOB requests may have no amount. Storing 0.0 lets the unboxing below succeed.
            if(bolSoumission_Or_SobSev_Or_SobCCQ && (dialog.findViewById(R.id.txtMontant).getTag() == null || ((double)dialog.findViewById(R.id.txtMontant).getTag()) < 1))
                dialog.findViewById(R.id.txtMontant).setTag((double) 0);

            // Préparer les données
            final String TypeTransaction_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtTypeTransaction).getTag();
            double Montant = (double) dialog.findViewById(R.id.txtMontant).getTag();
            String ModePaiement_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtModePayement).getTag();
            String TypeItemAutre_Real = ((TextView) dialog.findViewById(R.id.txtTypeItemAutre)).getText().toString();
            final String TypeDocument_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "ANN" : "FAC";
            final String TypeItem = (String) dialog.findViewById(R.id.txtTypeItem).getTag();
            final String TypeImpression_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtTypeImpression).getTag();
            final double Pourboire = (double) dialog.findViewById(R.id.txtPourboire).getTag();
            double RabaisPourcent_Real = (double) dialog.findViewById(R.id.txtRabaisItem).getTag();
            final double Extra = (double) dialog.findViewById(R.id.txtExtra).getTag();
            String DateService = "";
            if(dialog.findViewById(R.id.llDateService).getVisibility() == View.VISIBLE)
                DateService = ((TextView) dialog.findViewById(R.id.txtDateService)).getText().toString();
            String DateServiceFin = "";
            if(dialog.findViewById(R.id.llDateServiceFin).getVisibility() == View.VISIBLE)
                DateServiceFin = ((TextView) dialog.findViewById(R.id.txtDateServiceFin)).getText().toString();
            // Hidden numeric fields are sent as -1. Rabais, Redevance, ServRacc and NombreCourse
            // default to 0 instead, because they enter the arithmetic.
            double MontantDepart = -1;
            if(dialog.findViewById(R.id.llMontantDepart).getVisibility() == View.VISIBLE)
                MontantDepart = (double) dialog.findViewById(R.id.txtMontantDepart).getTag();
            double KMFacturable = -1;
            if(dialog.findViewById(R.id.llNombreKM).getVisibility() == View.VISIBLE)
                KMFacturable = (double) dialog.findViewById(R.id.txtNombreKM).getTag();
            double NombreMinuteAttente = -1;
            if(dialog.findViewById(R.id.llNombreMinAttente).getVisibility() == View.VISIBLE)
                NombreMinuteAttente = (double) dialog.findViewById(R.id.txtNombreMinAttente).getTag();
            double NombreHeure = -1;
            if(dialog.findViewById(R.id.llNombreHeure).getVisibility() == View.VISIBLE)
                NombreHeure = (double) dialog.findViewById(R.id.txtNombreHeure).getTag();

            String NumeroReference = "";
            if(dialog.findViewById(R.id.llReference).getVisibility() == View.VISIBLE)
                NumeroReference = ((TextView) dialog.findViewById(R.id.txtReference)).getText().toString();
            int NombreCourse = 0;
            if(dialog.findViewById(R.id.llNombreCourse).getVisibility() == View.VISIBLE)
                NombreCourse = (int) dialog.findViewById(R.id.txtNombreCourse).getTag();
            double Rabais = 0;
            if(dialog.findViewById(R.id.llRabais).getVisibility() == View.VISIBLE)
                Rabais = (double) dialog.findViewById(R.id.txtRabais).getTag();

            String NomEntreprise = "";
            if(dialog.findViewById(R.id.llNomEntreprise).getVisibility() == View.VISIBLE)
                NomEntreprise = ((TextView) dialog.findViewById(R.id.txtNomEntreprise)).getText().toString();
            String TVQClient = "";
            if(dialog.findViewById(R.id.llNumeroTVQClient).getVisibility() == View.VISIBLE)
                TVQClient = ((TextView) dialog.findViewById(R.id.txtNumeroTVQClient)).getText().toString();

            double Reservation = -1;
            if(dialog.findViewById(R.id.llReservation).getVisibility() == View.VISIBLE)
                Reservation = (double) dialog.findViewById(R.id.txtReservation).getTag();
            double Majoration = -1;
            if(dialog.findViewById(R.id.llMajoration).getVisibility() == View.VISIBLE)
                Majoration = (double) dialog.findViewById(R.id.txtMajoration).getTag();
            double Exploitation = -1;
            if(dialog.findViewById(R.id.llExploit).getVisibility() == View.VISIBLE)
                Exploitation = (double) dialog.findViewById(R.id.txtExploit).getTag();
            double Redevance = 0;
            if(dialog.findViewById(R.id.llMontantRedevance).getVisibility() == View.VISIBLE)
                Redevance = (double) dialog.findViewById(R.id.txtMontantRedevance).getTag();
            double ServRacc = 0;
            if(dialog.findViewById(R.id.llServRacc).getVisibility() == View.VISIBLE)
                ServRacc = (double) dialog.findViewById(R.id.txtServRacc).getTag();

            boolean Statut_Partage = false;
            if(dialog.findViewById(R.id.llPartage).getVisibility() == View.VISIBLE)
                Statut_Partage = ((CheckBox) dialog.findViewById(R.id.cbPartage)).isChecked();

            boolean LimousineVente = false;
            if(dialog.findViewById(R.id.llLimousine).getVisibility() == View.VISIBLE)
                LimousineVente = ((CheckBox) dialog.findViewById(R.id.cbLimousine)).isChecked();

            final String ReferenceCoursePrecedente = dialog.findViewById(R.id.llReferenceCoursePrecedente).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtReferenceCoursePrecedente)).getText().toString(): "";
            final String NomApp = dialog.findViewById(R.id.llNomApp).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtNomApp)).getText().toString(): "";
            final boolean ECommerce = dialog.findViewById(R.id.llECommerce).getVisibility() == View.VISIBLE? ((CheckBox) dialog.findViewById(R.id.cbECommerce)).isChecked() : false;

            final String AutrePrecision = dialog.findViewById(R.id.llAutrePrecision).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtAutrePrecision)).getText().toString() : "";

            final String Courriel = dialog.findViewById(R.id.llCourriel).getVisibility() == View.VISIBLE ? ((TextView)dialog.findViewById(R.id.txtCourriel)).getText().toString() : "";

            boolean Statut_RedevanceIndiquee = ((CheckBox) dialog.findViewById(R.id.cbRedevance)).isChecked();
            // The included-fee checkbox counts only while its row is visible. An explicit fee
            // amount then clears the flag, so the fee is not sent both as a flag and as an amount.
            if(!Statut_RedevanceIndiquee && ((CheckBox) dialog.findViewById(R.id.cbRedevanceInclus)).isChecked() && dialog.findViewById(R.id.llRedevanceInclus).getVisibility() == View.VISIBLE)
                Statut_RedevanceIndiquee = true;
            if(Redevance != 0)
                Statut_RedevanceIndiquee = false;

            if(TypeItemAutre.getVisibility() != View.VISIBLE)
                TypeItemAutre_Real = "";


            // PSP payments carry neither a fee amount nor the fee flag.
            if(ModePaiement_Real.equalsIgnoreCase("PSP")) {
                Redevance = 0;
                Statut_RedevanceIndiquee = false;
            }

            // Validation du rabais Item
            boolean Mode_Pourcent = ((TextView)dialog.findViewById(R.id.txtRabaisItem)).getText().toString().contains("%");
            if(Mode_Pourcent) {
                // Montant is the tax-included amount, so _Montant is the tax-included target after
                // the percent discount. The loop below searches for the pre-tax discount that
                // reproduces that target once each tax is rounded separately. The result replaces
                // RabaisPourcent_Real, so from here on it holds a dollar amount, not a percent.
                // Outside percent mode the tag value is used as entered.
                double _Montant = Montant - (new BigDecimal(RabaisPourcent_Real * Montant / 100).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                double MontantAvantTaxes = (new BigDecimal(Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1)).setScale(2, RoundingMode.HALF_UP)).doubleValue() -
                        Rabais + Extra + ServRacc + Redevance;
                double TEMP = MontantAvantTaxes -
                        (new BigDecimal(_Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1)).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                TEMP = (new BigDecimal(TEMP)).setScale(4, RoundingMode.HALF_UP).doubleValue();

                // Ajuster le rabais jusqu'à ce que le montant taxes incluses corresponde au montant après rabais
                for (int i = 1; i <= 100; i++) {
                    double MontantTaxable = MontantAvantTaxes - TEMP;
                    double MontantCalcule = MontantTaxable
                            + (new BigDecimal(objGlobal.Pourcent_TPS / 100 * MontantTaxable).setScale(2, RoundingMode.HALF_UP)).doubleValue()
                            + (new BigDecimal(objGlobal.Pourcent_TVQ / 100 * MontantTaxable).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                    MontantCalcule = (new BigDecimal(MontantCalcule).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                    if (MontantCalcule == _Montant)
                        break;

                    if(MontantCalcule > _Montant)
                        TEMP += 0.0001;
                    else
                        TEMP -= 0.0001;
                    TEMP = (new BigDecimal(TEMP)).setScale(4, RoundingMode.HALF_UP).doubleValue();
                }

                RabaisPourcent_Real = TEMP;
            }

            // Valider que les rabais ne dépassent pas le montant avant taxes
            if(IDTransactionVere == 0) {
                if((Rabais + RabaisPourcent_Real) > 0) {
                    double MontantAvantRabais = (Montant + Extra) / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1);
                    MontantAvantRabais = (new BigDecimal(MontantAvantRabais)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    if((Rabais + RabaisPourcent_Real) > MontantAvantRabais) {
                        clsUtils.Msgbox("Vous ne pouvez pas générer une transaction négative, veuillez vérifier.", eType_Couleur_MessageBox.Rouge, false, null, null);
                        return;
                    }
                }
            }

            // Dismissed only after every validation has passed.
            dlgAddTransaction.dismiss();

            // These transaction types are always sent and stored with payment mode SOB, on both
            // the offline and the online paths.
            if(TypeTransaction_Real.equalsIgnoreCase("ADDI") || TypeTransaction_Real.equalsIgnoreCase("ESTM") || TypeTransaction_Real.equalsIgnoreCase("SOUM")) {
                ModePaiement_Real = "SOB";
            }

            // -------------------------------------------------------------------------------------------------------------------------------------------------------------
            // Impression hors ligne
            // -------------------------------------------------------------------------------------------------------------------------------------------------------------
            if(! bolSoumission_Or_SobSev_Or_SobCCQ && (! objGlobal.g_objCommunication_Serveur.Est_Connecte || m_bolModeOffline)) {
                String HorodatageHL = "";
                String NumeroFactureHL = "";
                boolean Statut_RedevanceIndiquee_Real = Statut_RedevanceIndiquee;

                try {
                    progressDlg = clsProgressDialog.show(objGlobal.objMain, "Mode Hors Ligne", "Veuillez patienter pendant que nous générons une transaction hors ligne", true);
                    progressDlg.setCancelable(true);

                    // Calcul de la facture (sans pourboire)
                    // Montant avant taxes
                    double MontantFac = Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1);
                    MontantFac = (new BigDecimal(MontantFac)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    MontantFac = MontantFac - Rabais - RabaisPourcent_Real + Extra + ServRacc + Redevance;
                    // Plus ajout des taxes
                    double Montant_TPS = (objGlobal.Pourcent_TPS / 100) * MontantFac;
                    Montant_TPS = (new BigDecimal(Montant_TPS)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    double Montant_TVQ = (objGlobal.Pourcent_TVQ / 100) * MontantFac;
                    Montant_TVQ = (new BigDecimal(Montant_TVQ)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    double MontantTTC = MontantFac + Montant_TPS + Montant_TVQ;

                    // Différence d'arrondi ajoutée au montant taxable, seulement sans ajustement
                    double PadMontant = Montant - MontantTTC;
                    // With no adjustment at all, the printed total is forced back to the entered
                    // amount and the rounding gap goes into the item value. In the example, the
                    // total is 20.00 and the item value is 17.39. With any adjustment, the
                    // computed total is kept and no gap is applied.
                    if(RabaisPourcent_Real == 0 && Rabais == 0 && Extra == 0 && ServRacc == 0 && Redevance == 0) {
                        MontantTTC = Montant;
                    } else {
                        PadMontant = 0;
                    }

                    // Montant total avec pourboire
                    double MontantTotal = MontantTTC + Pourboire;

                    Locale locale = Locale.getDefault();
                    // The offline invoice number comes from the current time only. For example,
                    // 14:05:09 gives "H-140509".
                    NumeroFactureHL = "H-" + new SimpleDateFormat("HHmmss", locale).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());

                    ArrayList<HashMap<String, Object>> lst_Items = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, TypeItem);
                    // Montant de l'item sans les ajustements, plus la différence d'arrondi
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, MontantFac + Rabais + RabaisPourcent_Real - Extra - ServRacc - Redevance + PadMontant);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.TypeExtra, TypeItemAutre_Real);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.DateService, DateService);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.DateServiceFin, DateServiceFin);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.MontantDepart, MontantDepart);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.KMFacturable, KMFacturable);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreMinuteAttente, NombreMinuteAttente);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreHeure, NombreHeure);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NumeroReference, NumeroReference);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreCourse, NombreCourse);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Discount, Rabais);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NomEntreprise, NomEntreprise);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.TVQClient, TVQClient);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Reservation, Reservation);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Majoration, Majoration);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Redevance, Statut_RedevanceIndiquee_Real ? 0.9 :0);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Exploitation, Exploitation);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.ServRacc, ServRacc);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Partage, Statut_Partage ? 1 : 0);

                    clsUtils.Set_Variable(item, eListe_Variable_SEV.AutrePrecision, AutrePrecision);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.ReferenceCoursePrecedente, ReferenceCoursePrecedente);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NomApp, NomApp);

                    lst_Items.add(item);
                    // Extra, tip, percent discount and fee lines are added only when non-zero. The
                    // tip is the only untaxed line.
                    if (Extra != 0) {
                        item = new HashMap<String,Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Extra");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Extra);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }
                    if (Pourboire != 0) {
                        item = new HashMap<String,Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Pourboire");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Pourboire);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 0);
                        lst_Items.add(item);
                    }
                    if (RabaisPourcent_Real != 0) {
                        item = new HashMap<String, Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Rabais");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, RabaisPourcent_Real);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }

                    if (Redevance != 0) {
                        item = new HashMap<String, Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Redevance");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Redevance);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }

                    String s = ModePaiement_Real;
                    // Payment codes missing from the map are printed as the raw code.
                    if(m_lstMode_Paiement.containsKey(ModePaiement_Real)) {
                        s = m_lstMode_Paiement.get(ModePaiement_Real).Description.toUpperCase();
                        if (s.equals("ARGENT"))
                            s = "ARGENT COMPTANT";
                    }

                    Date Date_Courant = objGlobal.objMain.Recupere_Datetime_Courant().getTime();
                    String Date_Courant_Texte = "" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date_Courant);

                    // Amounts are signed, with "+" added for zero and positive values, and
                    // left-padded with "0" to 12 characters by FormatDoubleString_Left. Training
                    // mode writes "FOR" instead of "OPE".
                    String Recu_Qr = GenerateQRCodeData(objConfig.ThumbprintCertificat, Date_Courant_Texte,
                            ((Montant_TPS >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(Montant_TPS, 12, "0")),
                            ((Montant_TVQ >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(Montant_TVQ, 12, "0")),
                            ((MontantTotal >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(MontantTotal, 12, "0")),
                            objConfig.NoTPS, objConfig.NoTVQ, TypeDocument_Real, m_bolModeFormation ? "FOR" : "OPE",
                            objConfig.LastDigitalSignature, objConfig.LastDigitalSignature, NumeroFactureHL);
                    boolean bolPreview = objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE;
                    // Currency strings have "$" removed, "." changed to "," and " $" appended
                    // after them. For example, "$12.50" becomes "12,50 $".
                    Bitmap bmp = modImprimante.Imprimer_SEV_Recu(bolPreview, "" + objConfig.NomMandataire, clsUtils.FormatCurrency(MontantTotal).toString().replace("$", "").replace(".", ",") + " $",
                            "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date_Courant), "Facture #" + NumeroFactureHL, (Double)dialog.findViewById(R.id.txtMontant).getTag(), MontantTotal, lst_Items, "" + objConfig.NoTPS, "" + objConfig.NoTVQ, "" + s,
                            clsUtils.FormatCurrency(Montant_TPS).toString().replace("$", "").replace(".", ",") + " $", clsUtils.FormatCurrency(Montant_TVQ).toString().replace("$", "").replace(".", ",") + " $", "" + TypeDocument_Real, "PROBLÈME DE COMMUNICATION", "", "" + Recu_Qr, "" + TypeTransaction_Real, false, false, m_bolModeFormation, TypeImpression_Real.equalsIgnoreCase("ELE"));

                    if (bmp != null)
                        ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(bmp);

                    // Sauvegarde de la transaction
                    Montant = (double) dialog.findViewById(R.id.txtMontant).getTag();
                    HorodatageHL = "" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date_Courant);
                    long IDUserHL = objConfig.Mandataire_User_ID;
                    long IDDeviceHL = objConfig.Device_ID;

                    // Only the stored record loses the reference for shared rides. The receipt
                    // item built above still carries it.
                    if(Statut_Partage)
                        NumeroReference = "";

                    clsTransaction_HL objTransaction_HL = new clsTransaction_HL(HorodatageHL, NumeroFactureHL, IDUserHL, IDDeviceHL, IDTransactionVere,
                            CodeTransaction, TypeTransaction_Real, TypeDocument_Real, Montant, ModePaiement_Real, TypeImpression_Real, TypeItem,
                            TypeItemAutre_Real, Pourboire, RabaisPourcent_Real, Extra, DateService, DateServiceFin, MontantDepart, KMFacturable, NombreMinuteAttente, NombreHeure,
                            NumeroReference, NombreCourse, Rabais, NomEntreprise, TVQClient, Reservation, Majoration, Exploitation, Redevance,
                            ServRacc, Statut_Partage, LimousineVente, ReferenceCoursePrecedente, NomApp, ECommerce, AutrePrecision, Courriel,
                            Statut_RedevanceIndiquee_Real, NumeroEclipse, Complement, m_bolModeFormation);

                    Sauvegarde_Transaction_HorsLigne(objTransaction_HL);
                    LinearLayout lstTransaction = (LinearLayout) objExtend.findViewById(R.id.sTransaction);


                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String formattedDate = originalFormat.format(Date_Courant);
                    double MontantTransac = Montant;
                    RefObject<Boolean> bolNumeroFactureActuel = new RefObject<>(false);
                    RefObject<Boolean> bolNumeroFacturePrecedent = new RefObject<>(false);
                    RefObject<Boolean> bolNumeroFactureSuivant = new RefObject<>(false);
                    // The list row shows the entered amount plus the tip.
                    Ajoute_Transaction(lstTransaction, IDTransactionVere, formattedDate, NumeroFactureHL, TypeTransaction_Real, TypeItem, ModePaiement_Real, TypeDocument_Real, MontantTransac + Pourboire, "", Extra, false, Statut_Partage, false, LimousineVente, false, 0, true, bolNumeroFactureActuel, bolNumeroFacturePrecedent, bolNumeroFactureSuivant, false);
                    clsUtils.Msgbox("Une transaction hors ligne a été imprimée #" + NumeroFactureHL + "\r\n La transaction sera transmit au MEV-WEB plus tard.", eType_Couleur_MessageBox.Turquoise, false, null, new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer result) {
                            // The progress dialog stays up until the user closes the message. The
                            // send button is shown so stored offline transactions can be
                            // transmitted later.
                            progressDlg.dismiss();
                            objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.VISIBLE);
                        }
                    });
                    // Returning here keeps the offline transaction from also being sent to the
                    // server below.
                    return;
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    return;
                }
            } else if(! bolSoumission_Or_SobSev_Or_SobCCQ && ! ModePaiement_Real.equalsIgnoreCase("PSP")) {
                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                progressDlg.setCancelable(true);
            }

            // Runs on every path that reaches the server send, before the new request goes out.
            objGlobal.objSEV.Process_HorsLigne();


            // In percent mode, RabaisPourcent_Real is sent as the dollar amount found above.
            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Transaction(IDTransactionVere, CodeTransaction, TypeTransaction_Real, TypeDocument_Real, Montant, ModePaiement_Real, TypeImpression_Real, TypeItem,
                    TypeItemAutre_Real, Pourboire, RabaisPourcent_Real, Extra, DateService, DateServiceFin, MontantDepart, KMFacturable, NombreMinuteAttente, NombreHeure,
                    NumeroReference, NombreCourse, Rabais, NomEntreprise, TVQClient, Reservation, Majoration, Exploitation, Redevance,
                    ServRacc, Statut_Partage, LimousineVente, ReferenceCoursePrecedente, NomApp, ECommerce, AutrePrecision, Courriel, Statut_RedevanceIndiquee,
                    NumeroEclipse, Complement, m_bolModeFormation);

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Builds and shows the transaction filter dialog: type of list, date, order and the kind
     * checkboxes. The chosen values are stored in objConfig only when OK is pressed. Errors are
     * logged and the dialog is not shown.
     */
    private void Ouvre_Configuration_Liste_Transaction() {
        try {
            final View m_objView = ((LayoutInflater) objGlobal.objMain
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.sev_transaction_filtre, null);

            final clsDialog dialog = new clsDialog(objGlobal.objMain);

            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // The no-title feature is requested before setContentView, which comes later in this
            // method; the window feature has to be set before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // When the bottom-bar flag is set, the dialog window never takes focus. The list
            // popups below follow the same rule.
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button btnAnnuler = (Button) m_objView
                    .findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);

            // Par défaut, on affiche aucune date dans le filtre
            m_objView.findViewById(R.id.llDateTransaction).setTag(false);

            // Bouton OK
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty date is refused only while the date row is visible. With the
                        // row hidden, an empty date is accepted and saved as the filter date.
                        if (m_objView.findViewById(R.id.llDateTransaction)
                                .getVisibility() == View.VISIBLE
                                && ((TextView) m_objView
                                .findViewById(R.id.txtDateTransaction))
                                .getText().toString().isEmpty()) {
                            clsUtils.Msgbox(
                                    "Veuillez saisir une date valide",
                                    clsEnum.eType_Couleur_MessageBox.Rouge, false,
                                    false);
                        } else {
                            // The Code stored as the tag of each list field is the lookup key into
                            // the static lists. A tag with no matching entry gives null here,
                            // which then becomes the saved type or order.
                            objConfig.confListeTransaction_Type_Liste = m_lstConfListeTransaction_Type_Liste
                                    .get(m_objView
                                            .findViewById(R.id.txtTypeListe)
                                            .getTag().toString());
                            objConfig.dateListeTransaction = ((TextView) m_objView
                                    .findViewById(R.id.txtDateTransaction))
                                    .getText().toString().trim();
                            objConfig.confListeTransaction_Ordre_Liste = m_lstConfListeTransaction_Ordre_Liste
                                    .get(m_objView
                                            .findViewById(R.id.txtOrdreListe)
                                            .getTag().toString());
                            objConfig.filtreAnnulation = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAnnulation))
                                    .isChecked();
                            objConfig.filtreAddition = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAddition))
                                    .isChecked();
                            objConfig.filtreEstimation = ((CheckBox) m_objView
                                    .findViewById(R.id.cbEstimation))
                                    .isChecked();
                            objConfig.filtreSoumission = ((CheckBox) m_objView
                                    .findViewById(R.id.cbSoumission))
                                    .isChecked();
                            objConfig.filtreFermeture = ((CheckBox) m_objView
                                    .findViewById(R.id.cbFermeture))
                                    .isChecked();
                            objConfig.filtreAdditionEstimationSoumissionFermee = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAdditionEstimationSoumissionFermee))
                                    .isChecked();

                            dialog.dismiss();

                            // Dismisses first, then clicks the transaction list command so the
                            // list is rebuilt with the filters just saved. This relies on
                            // objExtend holding a view that contains cmdListeTransaction.
                            objExtend.findViewById(R.id.cmdListeTransaction)
                                    .performClick();
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils
                                .print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Bouton Annuler
            btnAnnuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without touching objConfig, so the previous filters remain.
                    dialog.dismiss();
                }
            });

            ((TextView) m_objView.findViewById(R.id.txtTypeListe))
                    .setText(objConfig.confListeTransaction_Type_Liste.Description);
            ((TextView) m_objView.findViewById(R.id.txtTypeListe))
                    .setTag(objConfig.confListeTransaction_Type_Liste.Code);
            ((TextView) m_objView.findViewById(R.id.txtDateTransaction))
                    .setText(objConfig.dateListeTransaction);
            ((TextView) m_objView.findViewById(R.id.txtOrdreListe))
                    .setText(objConfig.confListeTransaction_Ordre_Liste.Description);
            ((TextView) m_objView.findViewById(R.id.txtOrdreListe))
                    .setTag(objConfig.confListeTransaction_Ordre_Liste.Code);
            ((CheckBox) m_objView.findViewById(R.id.cbAnnulation))
                    .setChecked(objConfig.filtreAnnulation);
            ((CheckBox) m_objView.findViewById(R.id.cbAddition))
                    .setChecked(objConfig.filtreAddition);
            ((CheckBox) m_objView.findViewById(R.id.cbEstimation))
                    .setChecked(objConfig.filtreEstimation);
            ((CheckBox) m_objView.findViewById(R.id.cbSoumission))
                    .setChecked(objConfig.filtreSoumission);
            ((CheckBox) m_objView.findViewById(R.id.cbFermeture))
                    .setChecked(objConfig.filtreFermeture);
            ((CheckBox) m_objView.findViewById(R.id.cbAdditionEstimationSoumissionFermee))
                    .setChecked(objConfig.filtreAdditionEstimationSoumissionFermee);

            // Si une date est déja saisie... on l'affiche
            if (!objConfig.dateListeTransaction.isEmpty()) {
                // A previously saved date keeps the date row visible. See the check after show().
                m_objView.findViewById(R.id.llDateTransaction).setTag(
                        true);
            }

            // Type de la liste de transaction
            m_objView.findViewById(R.id.txtTypeListe).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only one list popup is kept open at a time. Any earlier one is
                                // closed and forgotten before a new list is built.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                final LayoutInflater inflater = (LayoutInflater) objGlobal.objMain
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View layout = inflater.inflate(
                                        R.layout.mode_paiement_liste, null);

                                final View scrollView = layout
                                        .findViewById(R.id.mainscroll);
                                layout.findViewById(R.id.txtSample)
                                        .setVisibility(View.GONE);

                                // The popup is built and shown only when the list could be filled
                                // into the scroll view; on false nothing is displayed.
                                if (Popule_Combo_Conf_Transaction_TypeListe(scrollView, v)) {
                                    // The popup is 1.4 times as wide as the field it drops from,
                                    // so a 200 px field gives a 280 px list. The height follows
                                    // the content.
                                    objPopupWindow_Liste = new PopupWindow(
                                            layout,
                                            (int) ((v.getWidth()) * 1.4),
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            true);

                                    objPopupWindow_Liste.setTouchable(true);

                                    // When the bottom-bar flag is set, the popup is not focusable,
                                    // matching the dialog window, which is also made unfocusable
                                    // in that case.
                                    if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                                        objPopupWindow_Liste.setFocusable(false);
                                    } else {
                                        objPopupWindow_Liste.setFocusable(true);
                                    }

                                    objPopupWindow_Liste
                                            .setOutsideTouchable(true);
                                    // A background drawable is set so the popup can react to
                                    // touches outside it. With outside touch enabled, those
                                    // touches arrive here as ACTION_OUTSIDE.
                                    objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());
                                    objPopupWindow_Liste
                                            .setTouchInterceptor(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v,
                                                                       MotionEvent event) {
                                                    // A touch outside the list closes it and is
                                                    // consumed. Every other touch goes on to the list
                                                    // items.
                                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                                        objPopupWindow_Liste.dismiss();
                                                        return true;
                                                    }

                                                    return false;
                                                }
                                            });
                                    objPopupWindow_Liste.showAsDropDown(v, 0,
                                            0);
                                }
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Date de la transaction
            m_objView.findViewById(R.id.txtDateTransaction).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // With an empty field, the calendar opens on the app's current
                                // date and time. Otherwise it opens on the date parsed from the
                                // field text by Converti_Date.
                                long datePopup = objGlobal.objMain.Recupere_Datetime_Courant()
                                        .getTimeInMillis();
                                if (!((TextView) v).getText().toString()
                                        .isEmpty()) {
                                    datePopup = clsUtils
                                            .Converti_Date(
                                                    ((TextView) v).getText()
                                                            .toString())
                                            .getTime();
                                }

                                Ouvre_Calendrier((TextView) v, datePopup);
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Ordre de la liste de la liste de la transaction
            m_objView.findViewById(R.id.txtOrdreListe).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                final LayoutInflater inflater = (LayoutInflater) objGlobal.objMain
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View layout = inflater.inflate(
                                        R.layout.mode_paiement_liste, null);

                                final View scrollView = layout
                                        .findViewById(R.id.mainscroll);
                                layout.findViewById(R.id.txtSample)
                                        .setVisibility(View.GONE);

                                // Same popup rules as the type list: one open at a time, width 1.4
                                // times the field, shown only if the list was filled.
                                if (Popule_Combo_Conf_Transaction_OrdreListe(scrollView, v)) {
                                    objPopupWindow_Liste = new PopupWindow(
                                            layout,
                                            (int) ((v.getWidth()) * 1.4),
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            true);

                                    objPopupWindow_Liste.setTouchable(true);

                                    if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                                        objPopupWindow_Liste.setFocusable(false);
                                    } else {
                                        objPopupWindow_Liste.setFocusable(true);
                                    }

                                    objPopupWindow_Liste
                                            .setOutsideTouchable(true);
                                    objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());
                                    objPopupWindow_Liste
                                            .setTouchInterceptor(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v,
                                                                       MotionEvent event) {
                                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                                        objPopupWindow_Liste.dismiss();
                                                        return true;
                                                    }

                                                    return false;
                                                }
                                            });
                                    objPopupWindow_Liste.showAsDropDown(v, 0,
                                            0);
                                }
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'annulation
            m_objView.findViewById(R.id.llAnnulation).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Tapping anywhere on the row toggles its checkbox, the same as
                                // tapping the box itself. The same holds for the other rows below.
                                m_objView.findViewById(R.id.cbAnnulation)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'addition
            m_objView.findViewById(R.id.llAddition).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbAddition)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'estimation
            m_objView.findViewById(R.id.llEstimation).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbEstimation)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check de soumission
            m_objView.findViewById(R.id.llSoumission).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbSoumission)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check de fermeture
            m_objView.findViewById(R.id.llFermeture).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbFermeture)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'addition, d'estimation, de soumission ou de fermeture
            m_objView.findViewById(R.id.llAdditionEstimationSoumissionFermee).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbAdditionEstimationSoumissionFermee)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            dialog.setContentView(m_objView);
            dialog.show();

            // On valide qu'on doit avoir une ligne date pour le filtre
            if (m_objView.findViewById(R.id.llDateTransaction).getTag().equals(false)) {
                m_objView.findViewById(R.id.llDateTransaction).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e
                    .getStackTrace()));
        }
    }

    /**
     * Affiche le calendrier pour sélection d'une date.
     */
    private void Ouvre_Calendrier(final TextView objTextView, long datePopup) {
        try {
            final Dialog dialog = new Dialog(objGlobal.objMain);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_calendrier);

            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -60);
            final Calendar date_maximum = Calendar.getInstance();
            // The latest date that can be picked is three days after the device's current date.
            date_maximum.add(Calendar.DAY_OF_YEAR, 3);

            ((CalendarView) dialog.findViewById(R.id.calendarView1))
                    .setMaxDate(date_maximum.getTimeInMillis());
            ((CalendarView) dialog.findViewById(R.id.calendarView1))
                    .setDate(datePopup);

            dialog.findViewById(R.id.cmdChoisir).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Calendar cal = Calendar.getInstance();
                                // The calendar's selected time is converted through a Date so the
                                // year, month and day are read in the device time zone.
                                cal.setTime(new Date(((CalendarView) dialog
                                        .findViewById(R.id.calendarView1))
                                        .getDate()));

                                // Writes the date as year-month-day with month and day padded to
                                // two digits. Calendar.MONTH counts from 0, so MONTH 2 with day 5
                                // gives "-03-05". The year is written as is.
                                objTextView
                                        .setText(cal.get(Calendar.YEAR)
                                                + "-"
                                                + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal
                                                .get(Calendar.MONTH) + 1)
                                                : (cal.get(Calendar.MONTH) + 1))
                                                + "-"
                                                + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                                                + cal.get(Calendar.DAY_OF_MONTH)
                                                : cal.get(Calendar.DAY_OF_MONTH)));

                                // The dialog closes only after the text has been set. If
                                // formatting fails, the error is logged and the dialog stays open.
                                dialog.dismiss();
                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            dialog.findViewById(R.id.cmdAujourdhui).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Today comes from the app's own current date and time, not the
                                // device calendar, and uses the same padded year-month-day format
                                // as the pick button.
                                Calendar cal = objGlobal.objMain
                                        .Recupere_Datetime_Courant();

                                objTextView
                                        .setText(cal.get(Calendar.YEAR)
                                                + "-"
                                                + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal
                                                .get(Calendar.MONTH) + 1)
                                                : (cal.get(Calendar.MONTH) + 1))
                                                + "-"
                                                + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                                                + cal.get(Calendar.DAY_OF_MONTH)
                                                : cal.get(Calendar.DAY_OF_MONTH)));

                                dialog.dismiss();
                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Si on réduit les popup, alors on doit réduire le calendrier
            if (objGlobal.Reduit_Popup_Panasonic) {
                // When popups are reduced, the calendar is limited to 400 px high. The layout
                // params are changed in place before show(), so the first layout already uses the
                // smaller height.
                final View objView = dialog.findViewById(R.id.calendarView1);

                final android.view.ViewGroup.LayoutParams objLayout = objView
                        .getLayoutParams();
                objLayout.height = 400;
            }

            dialog.show();
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e
                    .getStackTrace()));
        }
    }

    /**
     * Opens the credit-note dialog for one transaction. The amount is shown from the transaction
     * total, and the credit amount is entered by tapping its field. A server request goes out only
     * after the user confirms.
     */
    private void Ouvre_Note_Credit(clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item) {
        try {
            final Dialog objDialog;


            // clsDialog is used when either reduce flag is set. A plain Dialog is used otherwise.
            if (objGlobal.Reduit_Popup_Panasonic || objGlobal.Reduit_Popup_Mode_Paiement) {
                objDialog = new clsDialog(objGlobal.objMain);
            } else {
                objDialog = new Dialog(objGlobal.objMain);
            }

            final View m_objView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sev_note_credit, null);

            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // With FLAG_NOT_FOCUSABLE the dialog gets no key input. The credit amount is typed in
            // a separate prompt dialog, not in this window.
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                objDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            // If TotalAmount is absent, this defaults to 0.0.
            final double dblMontant = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TotalAmount, 0.0);
            final String strNoTransaction;
            // When TransactionNumber is empty, the transaction ID stands in for it, both in the
            // message and in the request.
            if (clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "").isEmpty()) {
                strNoTransaction = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, "");
            } else {
                strNoTransaction = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "");
            }

            final Button btnAnnule = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);

            final Dialog dialogRef = objDialog;
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tags must hold a Double of at least 1, so an amount such as 0.50 is
                    // refused. The credit tag starts at 0.0, so OK is refused until an amount is
                    // entered. A transaction whose total was missing (read as 0.0) can never be
                    // credited.
                    if ((m_objView.findViewById(R.id.txtMontant).getTag() == null ||
                            ((Double) m_objView.findViewById(R.id.txtMontant).getTag() < 1)) ||
                            (m_objView.findViewById(R.id.txtMontant_Credit).getTag() == null ||
                                    ((Double) m_objView.findViewById(R.id.txtMontant_Credit).getTag() < 1))) {
                        clsUtils.Msgbox("Vous devez saisir un montant valide", clsEnum.eType_Couleur_MessageBox.Rouge);
                        return;
                    }

                    // This shadows the outer dblMontant. It holds the same value because the tag
                    // is set from it when the dialog is built.
                    final double dblMontant = (Double) m_objView.findViewById(R.id.txtMontant).getTag();
                    final double dblMontant_Credit = (Double) m_objView.findViewById(R.id.txtMontant_Credit).getTag();
                    final String message = "Êtes-vous sur de vouloir faire une note de crédit pour un montant de " + clsUtils.FormatCurrency(dblMontant_Credit) + " pour la transaction #" + strNoTransaction;
                    clsUtils.ionClose action = new clsUtils.ionClose() {
                        @Override
                        public void onClose(final Integer result) {
                            if (result == 1) {

                                // This is kept in the static field, not a local, so it stays
                                // reachable after this dialog is dismissed.
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                                progressDlg.setCancelable(true);
                                // The last argument is 1 only when the credit exactly equals the
                                // amount shown, and 0 otherwise. For example, a total of 25.00
                                // with a credit of 25.00 sends 1, and a credit of 10.00 sends 0.
                                // The comparison is on exact double values.
                                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_NoteCredit(objSEV_Liste_Transaction_Item.getID(), strNoTransaction, dblMontant_Credit, dblMontant == dblMontant_Credit ? 1 : 0);
                            }
                            // The note dialog closes whatever the user answered. The request is
                            // sent only when the answer is 1.
                            dialogRef.dismiss();
                        }
                    };
                    clsUtils.Msgbox(message, clsEnum.eType_Couleur_MessageBox.Orange, true, null, action);

                }
            });

            btnAnnule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            // The OK check reads the amount from the tag, not from the formatted text. The tag
            // must stay a Double because OK casts it.
            m_objView.findViewById(R.id.txtMontant).setTag(dblMontant);
            ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(dblMontant));


            // Starts at 0.0 so OK stays refused until a credit amount is entered.
            m_objView.findViewById(R.id.txtMontant_Credit).setTag(0.0);
            ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText(clsUtils.FormatCurrency(0.0));

            m_objView.findViewById(R.id.txtMontant_Credit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
                            @Override
                            public boolean onOkClicked(String strInput) {
                                try {
                                    // An empty entry becomes the -1 sentinel, and so does an
                                    // unparsable one (below). Both clear the field rather than
                                    // keep the old amount.
                                    if (strInput.isEmpty()) {
                                        strInput = "-1";
                                    }

                                    double dblMontant_Rabais;
                                    try {
                                        // A "$" is stripped before parsing, so "12.50$" reads as
                                        // 12.5.
                                        dblMontant_Rabais = Double.parseDouble(strInput.replace("$", ""));
                                    } catch (RuntimeException e) {
                                        clsUtils.Log_Erreur("Montant: " + strInput + " " + e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                        dblMontant_Rabais = -1;
                                    }

                                    // On the sentinel the text is cleared and the tag is reset to
                                    // 0.0, which the OK check then refuses.
                                    if (dblMontant_Rabais == -1) {
                                        ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText("");
                                        m_objView.findViewById(R.id.txtMontant_Credit).setTag(0.0);
                                    } else {
                                        ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText(clsUtils.FormatCurrency(dblMontant_Rabais));
                                        m_objView.findViewById(R.id.txtMontant_Credit).setTag(dblMontant_Rabais);
                                    }

                                } catch (RuntimeException e3) {
                                    clsUtils.Log_Erreur(e3.toString(), clsUtils.print_StackTrace(e3.getStackTrace()));
                                }
                                return true;
                            }

                            @Override
                            public boolean onCancelClicked() {

                                return false;
                            }
                        }.show();

                    } catch (RuntimeException e2) {
                        clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
                    }
                }
            });


            objDialog.setContentView(m_objView);

            objDialog.show();
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Shows the payment modes as a drop-down under pobjTarget. A choice writes its code to the
     * target's tag and its description to the target's text.
     */
    public void Ouvre_Mode_Paiement_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            // The sample row in the layout is hidden, so only rows added from the map appear.
            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            // A popup is built only when population returns true. Errors inside the loop are
            // logged and still return true, so the list can be partial or empty. The width is 1.4
            // times the target, so a 200 px field gives a 280 px list.
            if (Popule_Combo_Mode_Paiement(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                // When bolDesactive_Barre_Bas_Samsung is set, the popup does not take focus. The
                // same rule is used for every list.
                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                // On older Android versions, PopupWindow needs a background drawable for outside
                // touches to dismiss it.
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // After an outside touch the field stays non-null. The next open call
                        // dismisses it again before replacing it.
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Returns false only when an error escapes the inner handler. An empty map still returns true
     * and gives an empty popup.
     */
    private boolean Popule_Combo_Mode_Paiement(View pobjView, final View pobjTarget) {

        try {

            // Iteration holds the map's own monitor. Any code that adds to or clears these maps
            // must lock the same object, or the loop can fail with
            // ConcurrentModificationException.
            synchronized (m_lstMode_Paiement) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstMode_Paiement.entrySet()) {

                        final clsType_Item_SEV objItem = item.getValue();
                        // Payment modes with no description are left out, so the row text and the
                        // text written to the target always match.
                        if (objItem.Description.isEmpty()) {
                            continue;
                        }

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objItem.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The target's tag receives the code, and its visible text
                                // receives the description.
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }

    /**
     * Same drop-down as the payment-mode list, filled from the transaction types. A choice also
     * toggles the payment-mode row.
     */
    public void Ouvre_Type_Transaction_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Transaction(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same drop-down filled from the print types. A choice also toggles the email row.
     */
    public void Ouvre_Type_Impression_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Impression(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same drop-down filled from the item types. A choice also calls setUpItems_TypeItem with the
     * chosen item.
     */
    public void Ouvre_Type_Item_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Item(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Unlike the payment-mode list, entries with an empty description are kept. Their row shows
     * the code.
     */
    private boolean Popule_Combo_Type_Transaction(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Transaction) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Transaction.entrySet()) {

                        final clsType_Item_SEV objType_Transaction = item.getValue();

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objType_Transaction.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objType_Transaction.Code);
                                ((TextView) pobjTarget).setText(objType_Transaction.Description);

                                // For ADDI, ESTM and SOUM the payment-mode row is made INVISIBLE,
                                // which keeps its space. This depends on llModePaiement sitting
                                // under the target's grandparent.
                                if (objType_Transaction.Code.equalsIgnoreCase("ADDI") || objType_Transaction.Code.equalsIgnoreCase("ESTM")
                                        || objType_Transaction.Code.equalsIgnoreCase("SOUM")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llModePaiement).setVisibility(View.INVISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llModePaiement).setVisibility(View.VISIBLE);
                                }

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }



    private boolean Popule_Combo_Type_Impression(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Impression) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Impression.entrySet()) {

                        final clsType_Item_SEV objItem = item.getValue();

                        // NON and SOB are never offered in the print list.
                        if (objItem.Code.equalsIgnoreCase("NON") || objItem.Code.equalsIgnoreCase("SOB")) { //ne garde pas le choix SOB et NON
                            continue;
                        }

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objItem.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);

                                // Only ELE and PEL show the email row. Every other choice removes
                                // it with GONE, so it takes no space.
                                if (objItem.Code.equalsIgnoreCase("ELE") || objItem.Code.equalsIgnoreCase("PEL")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llCourriel).setVisibility(View.VISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llCourriel).setVisibility(View.GONE);
                                }

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }

    private boolean Popule_Combo_Type_Item(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Item) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Item.entrySet()) {

                        final clsType_Item_SEV objType_Item = item.getValue();

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objType_Item.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objType_Item.Code);
                                ((TextView) pobjTarget).setText(objType_Item.Description);

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                // This runs after the popup is dismissed. It is passed the
                                // target's great-grandparent, so it depends on that exact nesting
                                // depth.
                                setUpItems_TypeItem((View) pobjTarget.getParent().getParent().getParent(), objType_Item);
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }
/**
 * Holds two static insertion-ordered maps that feed the picker lists, shared by every instance,
 * and the popup currently open for a list. Code that reads or fills either map locks on that map,
 * as the populate methods below do.
 */

    /**
     * Sets up one item row for the chosen item type. Every optional row is hidden and every field
     * is reset to the white border first, then the matching branch shows only its own fields.
     * Without that reset, switching from one type to another would leave the previous type's rows
     * visible and its fields marked.
     */
    private void setUpItems_TypeItem(View vueItem, clsType_Item_SEV objTypeItem) {
        try {
            vueItem.findViewById(R.id.llDateService).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreKM).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llReference).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llTypeItemAutre).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llDateService).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llDateServiceFin).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNomEntreprise).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNumeroTVQClient).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llMajoration).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llPartage).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llServRacc).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNomApp).setVisibility(View.GONE);
            vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            // The tag under the perception-border key mirrors the background: null with the white
            // border, 1 with the perception border. Other code can read the tag instead of
            // comparing drawables, so change both together.
            vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtDateServiceFin).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtDateServiceFin).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtReference).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNombreHeure).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNomApp).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNomApp).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNomEntreprise).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNomEntreprise).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNumeroTVQClient).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNumeroTVQClient).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
            ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
            // The amount field keeps its numeric value in the tag, as a Double, next to the
            // display text. The count field keeps an Integer. Reset both so no value from a
            // previous type is carried over.
            vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
            ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("");
            vueItem.findViewById(R.id.txtNombreCourse).setTag(0);

            // "Autre" matches in any case, but the "-Autre-" prefix is case-sensitive. Codes that
            // match neither this nor any later branch keep everything hidden.
            if (objTypeItem.Code.equalsIgnoreCase("Autre") || objTypeItem.Code.startsWith("-Autre-")) {
                vueItem.findViewById(R.id.llTypeItemAutre).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.GONE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(false);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);

                // A prefixed code is shown as the plain "Autre" type, with its Description moved
                // into the free-text field. The tag is set too, because readers take the type from
                // the tag, not from the text.
                if (objTypeItem.Code.startsWith("-Autre-")) {
                    ((TextView) vueItem.findViewById(R.id.txtTypeItem)).setText("Autre");
                    vueItem.findViewById(R.id.txtTypeItem).setTag("Autre");
                    ((TextView) vueItem.findViewById(R.id.txtTypeItemAutre)).setText(objTypeItem.Description);
                }
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif odo.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("$0.90");
                // The tag 0.9 is the numeric form of the text "$0.90". Any change to one has to go
                // into the other.
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.9);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif horaire")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("$0.90");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.9);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                // In this branch only the hour field gets the perception border.
                vueItem.findViewById(R.id.txtNombreHeure).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                // Visibility and the true tag go together, so the tag can be read without checking
                // visibility. No branch in this method hides this row or clears its tag.
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tr. adapté") || objTypeItem.Code.equalsIgnoreCase("Tr. collectif")) {
                vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateService).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateServiceFin).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNomEntreprise).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNumeroTVQClient).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtDateServiceFin).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateServiceFin).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNomEntreprise).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNomEntreprise).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNumeroTVQClient).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNumeroTVQClient).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                ((TextView) vueItem.findViewById(R.id.txtDateService)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtDateServiceFin)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("1");
                // The count defaults to 1, in both the text and the Integer tag.
                vueItem.findViewById(R.id.txtNombreCourse).setTag(1);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                // The royalty rows are hidden here and cbRedevance is cleared.
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif taxi.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif app.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMajoration).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llPartage).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNomApp).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(true);
                vueItem.findViewById(R.id.txtNomApp).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNomApp).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif fixe c.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateService).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llReference).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtReference).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                ((TextView) vueItem.findViewById(R.id.txtDateService)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("1");
                vueItem.findViewById(R.id.txtNombreCourse).setTag(1);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                // Reads the box that was just checked above, so this always resolves to GONE.
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).isChecked() ? View.GONE : View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif fixe r.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).isChecked() ? View.GONE : View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Adds one clickable row to llListe for each transaction type, in map insertion order. llListe
     * must be a LinearLayout and pobjTarget a TextView, or the casts throw. An empty map adds
     * nothing and still returns true.
     */
    private boolean Popule_Combo_Conf_Transaction_TypeListe(final View llListe, final View pobjTarget) {
        try {
            // The lock is held for the whole loop, so the map cannot change while rows are being
            // built from it.
            synchronized (m_lstConfListeTransaction_Type_Liste) {
                try {
                    for (Map.Entry<String, clsType_Item_SEV> entry : m_lstConfListeTransaction_Type_Liste.entrySet()) {
                        final clsType_Item_SEV objItem = entry.getValue();

                        TextView txtItem = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        txtItem.setText(objItem.Recupere_Description());
                        txtItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vueClic) {
                                // The tag receives the Code and the text receives the raw
                                // Description, not Recupere_Description.
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);
                                // Only the exact, case-sensitive code "JE" shows the transaction
                                // date row. This relies on llDateTransaction and
                                // txtDateTransaction sitting under the target's grandparent.
                                if (objItem.Code.equals("JE")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llDateTransaction).setVisibility(View.VISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llDateTransaction).setVisibility(View.GONE);
                                    ((TextView) ((View) pobjTarget.getParent().getParent()).findViewById(R.id.txtDateTransaction)).setText("");
                                }

                                // The popup is dismissed and then dropped. A second click after
                                // that finds null and does nothing.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                            }
                        });
                        ((LinearLayout) llListe).addView(txtItem);
                    }
                } catch (Exception e) {
                    // A failure inside the loop is logged, and the method still returns true with
                    // whatever rows were added. Only a failure outside the lock returns false.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }

            }
            return true;
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Same as the type list but for the order map. Choosing an entry only sets the target's tag
     * and text, with no date handling.
     */
    private boolean Popule_Combo_Conf_Transaction_OrdreListe(final View llListe, final View pobjTarget) {
        try {
            synchronized (m_lstConfListeTransaction_Ordre_Liste) {
                try {
                    for (Map.Entry<String, clsType_Item_SEV> entry : m_lstConfListeTransaction_Ordre_Liste.entrySet()) {
                        final clsType_Item_SEV objItem = entry.getValue();

                        TextView txtItem = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        txtItem.setText(objItem.Recupere_Description());
                        txtItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vueClic) {
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);

                                // The popup is dismissed and then dropped. A second click after
                                // that finds null and does nothing.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                            }
                        });
                        ((LinearLayout) llListe).addView(txtItem);
                    }
                } catch (Exception e) {
                    // A failure inside the loop is logged, and the method still returns true with
                    // whatever rows were added.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }

            }
            return true;
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Resends every stored offline transaction to the server, one call per record, in the order
     * returned. The arguments are positional and must follow the parameter order of
     * Envoi_SEV_Demande_Transaction exactly. The literal true is passed at the same position for
     * every record.
     */
    public void Process_HorsLigne() {
        // The try wraps the whole loop, so one failing record stops the records after it from
        // being sent in this pass.
        try {
            for (clsTransaction_HL hl : Recupere_Transaction_HorsLigne(false)) {
                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Transaction(hl.lngPreviousTransaction_ID
                        , hl.strPreviousTransactionType
                        , hl.strTypeTransaction
                        , hl.strPrintMode
                        , hl.dblMontant
                        , hl.strModePaiement
                        , hl.strTypeImpression
                        , hl.strTypeItem
                        , hl.strTypeItemAutre
                        , hl.dblPourboire
                        , hl.dblRabaisItem
                        , hl.dblExtra
                        , hl.strDateservice
                        , hl.strDateserviceFin
                        , hl.dblMontantDepart
                        , hl.dblKMFacturable
                        , hl.dblMinuteAttente
                        , hl.dblNombreHeure
                        , hl.strNumeroReference
                        , hl.intNombreCourse
                        , hl.dblRabais
                        , hl.strNomEntreprise
                        , hl.strTVQClient
                        , hl.dblReservation
                        , hl.dblMajoration
                        , hl.dblExploitation
                        , hl.dblMontantRedevance
                        , hl.dblServRacc
                        , hl.bolPartage
                        , hl.bolLimousine
                        , hl.strReferenceCoursePrecedente
                        , hl.strNomApp
                        , hl.bolECommerce
                        , hl.strAutrePrecision
                        , hl.strCourriel
                        , hl.bolRedevance
                        , hl.lngAppelID
                        , hl.strModification
                        , hl.bolModeFormation
                        , true
                        , hl.strDatTransaction
                        , hl.strNumero_Transaction
                        , hl.lngMandataire_User_ID
                        , hl.lngDevice_ID
                );
            }
        } catch (Exception e) {
            // Errors are only logged. Callers get no signal that the resend stopped early.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Serializes one offline transaction and stores it under its own key in the
     * "SEV_Transaction_HorsLigne" preferences. Any failure is logged and the call returns without
     * storing anything, so callers never see an exception.
     */
    private void Sauvegarde_Transaction_HorsLigne(clsTransaction_HL pobjTransaction) {
        try {
            // Shares the instance lock with Recupere_Transaction_HorsLigne, so a save cannot land
            // between that method's read and its clear and then be wiped unread.
            synchronized(this)
            {
                SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SEV_Transaction_HorsLigne", objGlobal.objMain.MODE_PRIVATE);
                boolean blnToTake = false;
                SharedPreferences.Editor UpdatePref = settings.edit();

                // La transaction est serialisee dans un Parcel puis encodee en Base64
                String strDataTrancaction = "";

                try {
                    final Parcel pac = Parcel.obtain();
                    // The bytes come straight from writeToParcel, so their layout is the exact
                    // field order of that method. Entries already stored can only be read back
                    // while that order stays the same.
                    pobjTransaction.writeToParcel(pac, 0);
                    byte[] bytesPac = pac.marshall();
                    strDataTrancaction = Base64.encodeToString(bytesPac, Base64.DEFAULT);
                    // The key is the transaction number followed by the current time in
                    // milliseconds. For example, number "123" saved twice gives two keys such as
                    // "1231…000" and "1231…512", so a second save of the same number adds an entry
                    // instead of replacing the first. Keys are never parsed back; reading uses
                    // only the values.
                    UpdatePref.putString(pobjTransaction.strNumero_Transaction + System.currentTimeMillis(), strDataTrancaction);
                    blnToTake = true;
                    pac.recycle();
                } catch (Exception ex) {
                    blnToTake = false;
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                // The edit is committed only when serialization succeeded. On failure the editor
                // is dropped, so no partial entry is written.
                if (blnToTake) {
                    UpdatePref.commit();
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Returns every stored transaction that can be decoded, sorted by transaction number. When
     * pblnGarderSection is false, the whole preference file is emptied after reading, including
     * entries that failed to decode. An empty store gives an empty list, never null.
     */
    private ArrayList<clsTransaction_HL> Recupere_Transaction_HorsLigne(boolean pblnGarderSection) {
        ArrayList<clsTransaction_HL> listTransaction_HorsLigne = new ArrayList<clsTransaction_HL>();

        try
        {
            // Holds the same lock as the save method, so the read and the clear below see one
            // consistent set of entries.
            synchronized(this)
            {
                SharedPreferences settings = objGlobal.objMain.getSharedPreferences("SEV_Transaction_HorsLigne", objGlobal.objMain.MODE_PRIVATE);
                Map<String,?> lstTransactions = settings.getAll();

                if (lstTransactions != null) {
                    for (Map.Entry<String,?> entry : lstTransactions.entrySet()) {
                        // Une entree illisible est ignoree et on passe a la suivante
                        try {
                            // Values here are only the Base64 strings written by
                            // Sauvegarde_Transaction_HorsLigne.
                            String strDataTrancaction = entry.getValue().toString();

                            // Decoding with DEFAULT accepts the line breaks that encodeToString
                            // with DEFAULT inserts.
                            byte[] byteParcel = Base64.decode(strDataTrancaction, Base64.DEFAULT);
                            final Parcel pac = Parcel.obtain();
                            pac.unmarshall(byteParcel, 0, byteParcel.length);
                            // unmarshall leaves the read position at the end of the data. Without
                            // rewinding, the constructor would read past the stored bytes.
                            pac.setDataPosition(0);

                            clsTransaction_HL objTemp = new clsTransaction_HL(pac);

                            listTransaction_HorsLigne.add(objTemp);
                        } catch (Exception ex) {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    }
                }

                if (listTransaction_HorsLigne.size() > 0) {
                    // Trier par numero de transaction
                    Collections.sort(listTransaction_HorsLigne, new Comparator<Object>() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            clsTransaction_HL objTransaction1 = (clsTransaction_HL) object1;
                            clsTransaction_HL objTransaction2 = (clsTransaction_HL) object2;

                            // The comparison is on strings, ignoring case, not on numeric value.
                            // "10" sorts before "9", and "a5" and "A5" compare equal.
                            return objTransaction1.strNumero_Transaction.compareToIgnoreCase(objTransaction2.strNumero_Transaction);
                        }
                    });
                }

                // The clear runs only after all entries are decoded into the list. It sits inside
                // the same try, so an exception earlier in the block skips it and the stored
                // entries remain.
                if (!pblnGarderSection) {
                    SharedPreferences.Editor UpdatePref = settings.edit();
                    UpdatePref.clear();
                    UpdatePref.commit();
                }
            }

        }
        catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return  listTransaction_HorsLigne;
    }

    // Transaction conservee hors ligne
    private class clsTransaction_HL implements Parcelable {
        String strDatTransaction;
        String strNumero_Transaction;
        long lngMandataire_User_ID;
        long lngDevice_ID;
        long lngPreviousTransaction_ID;
        String strPreviousTransactionType;
        String strTypeTransaction;
        String strPrintMode;
        double dblMontant;
        String strModePaiement;
        String strTypeImpression;

        String strTypeItem;
        String strTypeItemAutre;
        double dblPourboire;
        double dblRabaisItem;
        double dblExtra;
        String strDateservice;
        String strDateserviceFin;
        double dblMontantDepart;
        double dblKMFacturable;
        double dblMinuteAttente;
        double dblNombreHeure;
        String strNumeroReference;
        int intNombreCourse;
        double dblRabais;
        String strNomEntreprise;
        String strTVQClient;

        double dblReservation;
        double dblMajoration;
        double dblExploitation;
        double dblMontantRedevance;
        double dblServRacc;
        boolean bolPartage;
        boolean bolLimousine;
        String strReferenceCoursePrecedente;

        String strNomApp;
        boolean bolECommerce;

        String strAutrePrecision;
        String strCourriel;
        boolean bolRedevance;

        long lngAppelID;
        String strModification;
        boolean bolModeFormation;

        clsTransaction_HL() {
        }

        clsTransaction_HL(String pstrDatTransaction, String pstrNumero_Transaction, long plngMandataire_User_ID, long plngDevice_ID, long plngPreviousTransaction_ID
                , String pstrPreviousTransactionType, String pstrTypeTransaction, String pstrPrintMode, double pdblMontant, String pstrModePaiement
                , String pstrTypeImpression, String pstrTypeItem, String pstrTypeItemAutre, double pdblPourboire, double pdblRabaisItem, double pdblExtra
                , String pstrDateservice, String pstrDateserviceFin, double pdblMontantDepart, double pdblKMFacturable, double pdblMinuteAttente, double pdblNombreHeure
                , String pstrNumeroReference, int plngNombreCourse, double pdblRabais, String pstrNomEntreprise, String pstrTVQClient, double pdblReservation
                , double pdblMajoration, double pdblExploitation, double pdblMontantRedevance, double pdblServRacc
                , boolean pbolPartage, boolean pbolLimousine, String pstrReferenceCoursePrecedente, String pstrNomApp
                , boolean pbolECommerce, String pstrAutrePrecision, String pstrCourriel, boolean pbolRedevance, long plngAppelID
                                , String pstrModification, boolean pblnModeFormation) {

            this.strDatTransaction = pstrDatTransaction;
            this.strNumero_Transaction = pstrNumero_Transaction;
            this.lngMandataire_User_ID = plngMandataire_User_ID;
            this.lngDevice_ID = plngDevice_ID;
            this.lngPreviousTransaction_ID = plngPreviousTransaction_ID;

            this.strPreviousTransactionType = pstrPreviousTransactionType;
            this.strTypeTransaction = pstrTypeTransaction;
            this.strPrintMode = pstrPrintMode;
            this.dblMontant = pdblMontant;
            this.strModePaiement = pstrModePaiement;

            this.strTypeImpression = pstrTypeImpression;
            this.strTypeItem = pstrTypeItem;
            this.strTypeItemAutre = pstrTypeItemAutre;
            this.dblPourboire = pdblPourboire;
            this.dblRabaisItem = pdblRabaisItem;

            this.dblExtra = pdblExtra;
            this.strDateservice = pstrDateservice;
            this.strDateserviceFin = pstrDateserviceFin;
            this.dblMontantDepart = pdblMontantDepart;
            this.dblKMFacturable = pdblKMFacturable;

            this.dblMinuteAttente = pdblMinuteAttente;
            this.dblNombreHeure = pdblNombreHeure;
            this.strNumeroReference = pstrNumeroReference;
            this.intNombreCourse = plngNombreCourse;
            this.dblRabais = pdblRabais;

            this.strNomEntreprise = pstrNomEntreprise;
            this.strTVQClient = pstrTVQClient;
            this.dblReservation = pdblReservation;
            this.dblMajoration = pdblMajoration;
            this.dblExploitation  = pdblExploitation;

            this.dblMontantRedevance = pdblMontantRedevance;
            this.dblServRacc = pdblServRacc;
            this.bolPartage = pbolPartage;
            this.bolLimousine = pbolLimousine;
            this.strReferenceCoursePrecedente = pstrReferenceCoursePrecedente;

            this.strNomApp  = pstrNomApp;
            this.bolECommerce = pbolECommerce;
            this.strAutrePrecision = pstrAutrePrecision;
            this.strCourriel = pstrCourriel;

            this.bolRedevance = pbolRedevance;
            this.lngAppelID = plngAppelID;
            this.strModification = pstrModification;
            this.bolModeFormation = pblnModeFormation;
        }

        /**
         * Reads must follow writeToParcel one for one, in the same order and with the same types.
         * Adding, removing or moving a field in only one of the two methods shifts every later
         * value.
         */
        clsTransaction_HL(Parcel source){
            this.strDatTransaction = source.readString();
            this.strNumero_Transaction = source.readString();
            this.lngMandataire_User_ID = source.readLong();
            this.lngDevice_ID = source.readLong();
            this.lngPreviousTransaction_ID = source.readLong();

            this.strPreviousTransactionType = source.readString();
            this.strTypeTransaction = source.readString();
            this.strPrintMode = source.readString();
            this.dblMontant = source.readDouble();
            this.strModePaiement = source.readString();

            this.strTypeImpression = source.readString();
            this.strTypeItem = source.readString();
            this.strTypeItemAutre = source.readString();
            this.dblPourboire = source.readDouble();
            this.dblRabaisItem = source.readDouble();

            this.dblExtra = source.readDouble();
            this.strDateservice = source.readString();
            this.strDateserviceFin = source.readString();
            this.dblMontantDepart = source.readDouble();
            this.dblKMFacturable = source.readDouble();

            this.dblMinuteAttente = source.readDouble();
            this.dblNombreHeure = source.readDouble();
            this.strNumeroReference = source.readString();
            this.intNombreCourse = source.readInt();
            this.dblRabais = source.readDouble();

            this.strNomEntreprise = source.readString();
            this.strTVQClient = source.readString();
            this.dblReservation = source.readDouble();
            this.dblMajoration = source.readDouble();
            this.dblExploitation  = source.readDouble();

            this.dblMontantRedevance = source.readDouble();
            this.dblServRacc = source.readDouble();
            // Booleans travel as ints, 1 for true and 0 for false. Any other value reads back as
            // false.
            this.bolPartage = source.readInt() == 1;
            this.bolLimousine = source.readInt() == 1;
            this.strReferenceCoursePrecedente = source.readString();

            this.strNomApp  = source.readString();
            this.bolECommerce = source.readInt() == 1;
            this.strAutrePrecision = source.readString();
            this.strCourriel = source.readString();

            this.bolRedevance = source.readInt() == 1;
            this.lngAppelID = source.readLong();
            this.strModification = source.readString();
            this.bolModeFormation = source.readInt() == 1;
        }

        public final Parcelable.Creator<clsTransaction_HL> CREATOR = new Parcelable.Creator<clsTransaction_HL>() {
            @Override
            public clsTransaction_HL createFromParcel(Parcel source) {
                return new clsTransaction_HL(source);
            }

            @Override
            public clsTransaction_HL[] newArray(int size) {
                return new clsTransaction_HL[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The order of these writes is the storage format for saved offline transactions. Keep
            // it identical to the Parcel constructor. Changing it makes entries saved earlier
            // decode into wrong fields or fail and be skipped.
            dest.writeString(this.strDatTransaction);
            dest.writeString(this.strNumero_Transaction);
            dest.writeLong(this.lngMandataire_User_ID);
            dest.writeLong(this.lngDevice_ID);
            dest.writeLong(this.lngPreviousTransaction_ID);

            dest.writeString(this.strPreviousTransactionType);
            dest.writeString(this.strTypeTransaction);
            dest.writeString(this.strPrintMode);
            dest.writeDouble(this.dblMontant);
            dest.writeString(this.strModePaiement);

            dest.writeString(this.strTypeImpression);
            dest.writeString(this.strTypeItem);
            dest.writeString(this.strTypeItemAutre);
            dest.writeDouble(this.dblPourboire);
            dest.writeDouble(this.dblRabaisItem);

            dest.writeDouble(this.dblExtra);
            dest.writeString(this.strDateservice);
            dest.writeString(this.strDateserviceFin);
            dest.writeDouble(this.dblMontantDepart);
            dest.writeDouble(this.dblKMFacturable);

            dest.writeDouble(this.dblMinuteAttente);
            dest.writeDouble(this.dblNombreHeure);
            dest.writeString(this.strNumeroReference);
            // intNombreCourse is written as a 4-byte int, so the matching read must stay readInt,
            // not readLong.
            dest.writeInt(this.intNombreCourse);
            dest.writeDouble(this.dblRabais);

            dest.writeString(this.strNomEntreprise);
            dest.writeString(this.strTVQClient);
            dest.writeDouble(this.dblReservation);
            dest.writeDouble(this.dblMajoration);
            dest.writeDouble(this.dblExploitation);

            dest.writeDouble(this.dblMontantRedevance);
            dest.writeDouble(this.dblServRacc);
            dest.writeInt(this.bolPartage ? 1 : 0);
            dest.writeInt(this.bolLimousine ? 1 : 0);
            dest.writeString(this.strReferenceCoursePrecedente);

            dest.writeString(this.strNomApp );
            dest.writeInt(this.bolECommerce ? 1 : 0);
            dest.writeString(this.strAutrePrecision);
            dest.writeString(this.strCourriel);

            dest.writeInt(this.bolRedevance ? 1 : 0);
            dest.writeLong(this.lngAppelID);
            dest.writeString(this.strModification);
            dest.writeInt(this.bolModeFormation ? 1 : 0);
        }
    }

    public static class clsConfig {

        long Mandataire_User_ID;
        long Device_ID;

        String Version;
        long Mandataire_ID;
        String NomMandataire;
        String NoNEQ;
        String NoTPS;
        String NoTVQ;
        String NomUtilisateur;
        int TaxesValidees;
        String ExpirationCertificate;
        String ThumbprintCertificat;
        String Server_RSAPublicKey;

        String IDApp;
        String IDSev;
        String Courriel;
        /**
         * Boxed Boolean. The constructor sets it to false, so it is not null right after
         * construction.
         */
        Boolean LectureSeule;
        String Rapport_Utilisateur;
        String LastRapport_Utilisateur;
        String LastDigitalSignature;

        // Filtres de la liste des transactions
        String dateListeTransaction;
        boolean filtreAnnulation;
        boolean filtreAddition;
        boolean filtreEstimation;
        boolean filtreSoumission;
        boolean filtreFermeture;
        boolean filtreAdditionEstimationSoumissionFermee;

        clsType_Item_SEV confListeTransaction_Ordre_Liste; // Ordre des types de transaction
        clsType_Item_SEV confListeTransaction_Type_Liste; // Filtre des types item

        /**
         * Defaults for a fresh configuration. The text fields start as empty strings rather than
         * null, and numeric identifiers start at 0.
         */
        public clsConfig() {
            Version = "01.06";
            Mandataire_ID = 0;
            NomMandataire = "";
            NoNEQ = "";
            NoTPS = "";
            NoTVQ = "";

            NomUtilisateur = "";
            TaxesValidees = 0;
            ExpirationCertificate = "";
            ThumbprintCertificat = "";
            Server_RSAPublicKey = "";

            IDApp = "";
            IDSev = "";
            Courriel = "";
            LectureSeule = false;
            Rapport_Utilisateur = "";
            LastRapport_Utilisateur = "";
            LastDigitalSignature = "";

            // Filtres de la liste des transactions
            dateListeTransaction = "";
            // In the transaction list filters, only filtreAnnulation and
            // filtreAdditionEstimationSoumissionFermee start enabled. The four single-type filters
            // start disabled.
            filtreAnnulation = true;
            filtreAddition = false;
            filtreEstimation = false;
            filtreSoumission = false;
            filtreFermeture = false;
            filtreAdditionEstimationSoumissionFermee = true;
        }

    }
}

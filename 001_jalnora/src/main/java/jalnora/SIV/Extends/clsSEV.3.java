package jalnora.SIV.Extends;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

/**
 * A View subclass that builds the SEV reports dialog and holds the fixed code lists for
 * transaction types, print types, payment modes and item types. Every handler here catches
 * RuntimeException and logs it, so a failure closes nothing and is never thrown to the caller.
 */
public class clsSEV extends View {
    /**
     * Shared by all instances and reassigned by each request made from the reports dialog.
     */
    private static ProgressDialog progressDlg;
    /**
     * Created once with the class. Its Rapport_Utilisateur and LastRapport_Utilisateur copies are
     * what gets printed when the server is not connected.
     */
    private static final clsConfig objConfig = new clsConfig();
    /**
     * Sent with every report request. When true, it also hides the user report button.
     */
    Boolean m_bolModeFormation = false;

    /**
     * A code with an optional display label.
     */
    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String strCode, String strDescription) {
            Code = strCode;
            Description = strDescription;
        }

        /**
         * Falls back to the code when the label is empty. For example, the "---" payment entry
         * shows as "---".
         */
        public String Recupere_Description() {
            if (!Description.isEmpty()) {
                return Description;
            }
            return Code;
        }
    }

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
     * Static and shared by every instance. LinkedHashMap keeps insertion order, so lists built
     * from these maps follow the order of the Genere methods. Keys are the codes, so calling a
     * Genere method again overwrites the same entries instead of adding duplicates.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();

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
}

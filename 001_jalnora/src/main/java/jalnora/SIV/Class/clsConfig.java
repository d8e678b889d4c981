package jalnora.SIV.Class;

import android.os.Build;

import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.objGlobal;

/**
 * Holds the app configuration as public mutable fields with their defaults. Nothing in this class
 * checks ranges, units or combinations, so any value is accepted as assigned, including negative
 * or contradictory ones. Fields follow mixed conventions. Some delays count seconds and others
 * minutes. A value of -1 or 0 means off or unlimited only where a field's own comment says so, so
 * read each comment for its unit and sentinel.
 */
public class clsConfig 
{   
	public String No_Vehicule = "";
	/**
	 * Serveur_Host, the four port fields and Type_Config_TA have no initializer and stay null
	 * until assigned, unlike No_Vehicule and Serveur_Nom, which start as empty strings. Ports are
	 * kept as strings and must be parsed before any numeric use.
	 */
	public String Serveur_Host;
	public String Serveur_Port_1;
	public String Serveur_Port_2;
	public String Serveur_Port_3;
	public String Serveur_Port_4;
	public clsEnum.eType_Config_TA Type_Config_TA;
	public String Serveur_Nom = "";
    /**
     * This field and the four Boolean fields after it use the wrapper type rather than boolean, so
     * they can be set to null. Unboxing a null one in a condition throws NullPointerException.
     */
    public Boolean Serveur_Desactive_SSL = false;
	public Boolean Serveur_Desactive_Envoi_Code_Hash = false; // Désactive l'envoi du code Hash
	/**
	 * Defaults to true while Ignore_Verification_GPIO_Ecran_TA defaults to false, so the two start
	 * in opposite states.
	 */
	public Boolean Ignore_Verification_GPIO = true; // Ignore la vérification GPIO
	public Boolean Ignore_Verification_GPIO_Ecran_TA = false; // Ignore la vérification GPIO de l'écran TA
	public Boolean Desactive_Bluetooth = false; // Désactive le bluetooth
	public clsEnum.eType_Interface_Design Type_Interface_Design = clsEnum.eType_Interface_Design.Normal; // Interface design normal ou custom
	public clsEnum.eType_Expression Type_Expression = clsEnum.eType_Expression.Normal; // Type d'expression normal ou custom
    public clsEnum.eType_Sonnerie_Message Type_Sonnerie_Message = clsEnum.eType_Sonnerie_Message.Normal; // Type de sonnerie pour les messages
    /**
     * Uses eType_Alarme, the same enum as objCustom_Son_Alerte_Bleu and
     * objCustom_Son_Alerte_Rouge, not eType_Sonnerie_Message. Its default is Normal, where those
     * two default to Aucun.
     */
    public clsEnum.eType_Alarme Type_Sonnerie_Recoit_Appel = clsEnum.eType_Alarme.Normal; // Type de sonnerie à la réception d'un appel
    public clsEnum.eType_Zonage_Principal Type_Zonage_Principal = clsEnum.eType_Zonage_Principal.Poste; // Type de zonage principal
    public boolean Bouton_Arrive_Chez_Client_Actif_Immediatement = false; // Bouton Arrive_Chez_Client actif immédiatement après un click
	public int intDelais_Attente_Ferme_Appel = 0;       // Le nombre de secondes, apres l'arrivee chez le client, que l'appel peut etre ferme 
	public int intDelais_Attente_Cancel_Appel = 0;		// Le nombre de secondes, apres l'arrivee chez le client, que l'appel "pense" pouvoir etre annule
	/**
	 * Unlike intDelais_Attente_Cancel_Appel just above, which counts seconds, this limit counts
	 * minutes: a maximum of 2 equals 120 seconds.
	 */
	public int intDelais_Attente_Cancel_Appel_Maximum = 0; // Le nombre maximum de minutes, apres l'arrivee chez le client, que l'appel "pense" pouvoir etre annule selon intDelais_Attente_Cancel_Appel
	public int intDelais_Attente_Appel_Telephonique = 0; // Le nombre de secondes, apres la mise a jour de l'appel telephonique, que l'appel "pense" pouvoir etre annule
	/**
	 * Same unit split as the cancel pair: the delay before it is in seconds, this minimum is in
	 * minutes.
	 */
	public int intDelais_Attente_Appel_Telephonique_Minimum = 0; // Le nombre minimum de minutes, apres la mise a jour de l'appel telephonique, que l'appel "pense" pouvoir etre annule
	public int intDelai_Entre_Bouton_Embarquement_Debarquement = 0; // Délai en secondes entre les boutons d'embarquement et de débarquement
	public int intAuto_Fermeture_Apres_Deconnexion = 0;	// Le nombre de minutes a attendre apres la perte de connexion avec le serveur ou une deconnexion pour fermer automatiquement l'appel
	public int intDelai_Reprise_Appel_Automatique = 0;	// Le nombre de minutes a attendre apres la fermeture automatique pour renvoyer l'appel. (0 = Aucune reprise automatique)
	public int intTemps_Maximum_Activites_Zonage = -1; // Durée maximum totale pour les activités de zonage (-1 = illimité)
	/**
	 * One of the few delays with a non-zero default: 5 minutes, or 300 seconds between takes.
	 */
	public int intDelai_Entre_Prise_Appel_En_Attente = 5; // Nombre de minute à Attendre entre chaque prise d'appel en attente.
	public boolean Desactive_Dome_Bleu = false; // Désactive le dôme bleu normalement utilisé pour le zonage
	public boolean Desactive_Dome_Rouge = false; // Désactive le dôme rouge normalement utilisé pour l'envoi de message HorsService
	public boolean Desactive_Background_Prise_Appel_Attente = false; // Désactive le background normalement utilisé pour la prise d'appel en attente
	public boolean Desactive_Prise_Appel_Attente = false; // Désactive l'option de prise d'appel en attente dans le menu
	public boolean Desactive_Prise_Appel_Attente_Compteur_Allume = false; // Prise d'appel en attente avec le compteur allumé
	public boolean Desactive_Prise_Appel_Attente_Pas_Accroche = false; // Prise d'appel en attente pas accroché
	public boolean Desactive_Prise_Appel_Attente_Hors_Service = false; // Prise d'appel en attente hors service
	public boolean Desactive_Couleur_Differente_Prise_Appel = false; // Désactive la couleur différente de fond selon la prise d'appel
	public boolean Desactive_Vehicule_En_Debutant = false; // Désactive le passage a un véhicule automatique en débutant
	public boolean Desactive_Envoi_Statut_GPIO = false; // Désactive l'envoi du statut des GPIO
	public boolean Desactive_Voir_Distance_Appel_Attente = false; // Désactive d'afficher la distance de la prise d'appel en attente
	public boolean Affiche_Appel_ID_Dans_Appel = false; // Affiche l'AppelID dans l'appel
	public boolean bolMode_GPS_SIV = true; // Mode GPS SIV
	public boolean Desactive_Toutes_Options_Avec_Hors_Service = false; // Désactive la sélection des options avec le chauffeur hors service
	public boolean Desactive_Toutes_Options_Avec_Sur_Appel = false; // Désactive la sélection des options avec le chauffeur sur appel
	public boolean Desactive_Toutes_Options_Avec_Compteur_Allume = false; // Désactive la sélection des options avec le chauffeur en compteur allumé
	public boolean Voir_Liste_Vehicule_Info_Zonage = false; // Voir la liste des véhicules dans l'info de zonage
	public boolean Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente = false; // Utilisé pour limiter la prise d'appel (1047) seulement dans la liste des appels en attente
	public boolean Appel_Telephonique_Actif = false; // Activer les options d'appel téléphonique pour les clients
	public boolean bolActive_Cacher_Rang_Accrochage = false; // Cacher le rang d'accrochage
	public boolean bolActive_Bloqueur_Ecran = false; // Active le bloqueur d'écran
	public boolean bolActive_Recherche_Adresse_Osmand = false; // Affiche le bouton osmand dans la recherche adresse
	public boolean bolDirection_3D_Google_Ouvre_Avec_Latitude_Longitude = false; // Navigation gps 3d ouvre avec la latitude et la longitude au lieu de l'adresse
	public boolean bolRotation_Carte = true; // Autorise la rotation de la carte
	public boolean bolBeep_Appel_Attente = false; // Autorise le Beep des appels en attente
	public boolean bolBeep_Appel_Attente_Seulement_Un_Beep = false; // Autorise de supprimer la répétition des Beep des appels en attente
	public boolean bolBeep_Appel_Attente_Desactive_Lors_Appel = false; // Autorise de supprimer le Beep des appels en attente lors d'un appel
	public boolean bolAffiche_Heure_Sur_Date = false; // Affiche l'heure sur la date.
	public boolean bolAuto_Zoom_Carte = false; // Active l'auto zoom sur la carte.
	public boolean bolLoop_Sonnerie_Appel = false; // Active la répétition des sonneries pour les appels
	public boolean bolDesactive_Fullscreen = false; // Désactiver le mode fullscreen
	public boolean bolDesactive_Cache_Navigation_Defaut = false; // Désactiver le cache navigation par défaut Android
	public boolean bolDesactive_Heure_Estimee_Arrivee_Navigation = false; // Désactiver l'affichage de l'heure d'arrivée estimée dans la navigation
	public boolean bolBouton_Changement_Vehicule_Adapte = false; // Activer le bouton de changement de véhicule adapté
	public boolean bolPTT_Mode_Switch = false; // Activer le PTT en mode Switch
	public boolean bolPTT_Utilisation_Mic_Stereo = false; // Utiliser le micro stéréo au lieu du micro mono de l'appareil
	public int intPTT_AudioStream = 0; // Sélection du audiostream. Voir Configuration de PTT
	public int intPTT_AudioManager_Mode = 0; // Sélection du Audiomanager mode. Voir Configuration de PTT
	public double Frequence_Rafraichir_GPS = 2; // Fréquence pour rafraichir le GPS (1 fois par 2 secondes)
	public boolean Active_Compteur_Virtuel_Appel = false; // Active le compteur virtuel sur le téléphone.
	public float Compteur_Cout_Depart = 3.45f;
	public float TA_Compteur_Cout_Minimum = 0;
	public float Compteur_Cout_KM = 1.7f;
	public float Compteur_Cout_Attente = 0.63f;
	/**
	 * Compteur_Redevance is a float, while TA_MDT_Retire_Redevance_Taximetre is a double with the
	 * same default. Widened to double, 1.05f becomes 1.0499999523162842, so comparing the two with
	 * == gives false.
	 */
	public float Compteur_Redevance = 1.05f;
	public double TA_Cout_Voyage_Total_Blanc = 0; // La valeur de base pour les compteurs virtuels
	public double TA_Cout_Voyage_Client_Blanc = 10; // La valeur de base pour les compteurs envoyés aux clients
	public float CompteurVirtuel_Maximum_Vitesse_Pour_Attente = 12f; // Maximum de vitesse pour l'attente dans le compteur virtuel.
	public boolean bolTA_Active_Argent_Percu = false; // Active l'argent perçu.
	public boolean Vehicule_Option_Appel_En_Attente = false; // Option d'appel en attente
	public boolean Vehicule_Option_Luminosite = true; // Option de luminosité de l'écran
	public boolean Vehicule_Option_EnDirection = false; // Option de mise à jour de l'appel à En Direction
	public boolean Active_EnDirection_Seulement_Si_ClientABord = false; // Mise à jour de l'appel à En Direction seulement si le client est à bord
	public boolean Vehicule_Option_TA_Direction_3D = false; // Option de direction 3D de Google Navigation
	public boolean Vehicule_Option_Cancelle_Appel = false; // Option d'annuler l'appel
	public boolean Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone = false; // Annuler l'appel seulement après avoir appelé le client
	public boolean Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle = false; // Annuler l'appel seulement si le véhicule est à proximité de l'appel
	public boolean Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client = false; // Annuler l'appel seulement après être arrivé chez le client
	/**
	 * One of the few vehicle options on by default, together with Vehicule_Option_Luminosite.
	 */
	public boolean Vehicule_Option_Retire_Cancelle_Appel = true; // Boutons pour annuler/retirer un appel en cours
	public boolean Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client = false; // On doit arriver chez le client pour téléphoner au client
	public boolean Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client = false; // Le chauffeur doit être arrivé chez le client avant de pouvoir mettre le client à bord
	public boolean Vehicule_Option_Bouton_Arrive_Chez_Client = false; // Bouton Arrive chez client
	public boolean Vehicule_Option_Bouton_Embarquement_Debarquement_Client = false; // Boutons d'embarquement et de débarquement du client
	public boolean Vehicule_Option_Active_Compteur_Virtuel_Appel = false; // Compteur virtuel lors des appels
	public boolean Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel = false; // Vérification du montant avec le compteur virtuel pour fermer l'appel
	public boolean Vehicule_Option_Imprimer_Recu = false; // Bouton pour imprimer un reçu
	public boolean Vehicule_Option_Distribution_Vehicule = false; // Bouton pour changer la distribution de véhicules
	public boolean Vehicule_Option_Voir_Restriction_Employe = false; // Voir les restrictions
	public boolean Vehicule_Option_Recuperer_Tournee_Fournisseur = false; // Récupérer les activités dans le fournisseur
	public boolean Vehicule_Option_Favoris = false; // Configuration des favoris
	public boolean Vehicule_Option_Bouton_SEV_Visible = false; // Le bouton SEV est visible
	public boolean Vehicule_Option_Bouton_VAD_Visible = false; // Le bouton VAD est visible
	public boolean Vehicule_Option_SEV_Limousine_Visible = false; // Le bouton SEV est visible pour les limousines
	public boolean Vehicule_Option_SEV_Ouvre_Transaction_Fermeture_Appel = false; // Après la fermeture de l'appel, l'écran de saisie des données pour SEV est ouvert
	public boolean Vehicule_Option_SEV_Papier_Seulement = false; // Transaction SEV papier seulement
	public boolean Vehicule_Option_SEV_Bouton_Dissocier_Mandataire = false; // Bouton dissocier le mandataire de la transaction
	public String Vehicule_Option_SEV_Defaut_Transaction_Nom_Entreprise = ""; // Nom de l'entreprise pour la transaction
	public String Vehicule_Option_SEV_Defaut_Transaction_TVQ_Entreprise = ""; // Numéro de TVQ de l'entreprise pour la transaction
    public String Vehicule_Option_SEV_Entete_Transaction = ""; // Entete texte de la transaction
	/**
	 * The only SEV string field with a non-empty default. The other SEV strings start empty.
	 */
	public String Vehicule_Option_SEV_Defaut_Code_ModePaiement = "ARG"; // Code du mode de paiement de la transaction
	public boolean Vehicule_Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire = false; // Champs supplémentaires dans le rapport sommaire des ventes
	public boolean Vehicule_Option_Configuration_Bouton_Panic = false; // Configuration du bouton panique
	public boolean Vehicule_Option_Carte_Credit = false; // Option carte de crédit
	public boolean Vehicule_Option_Options_Chaffeur = false; // Bouton Options Chauffeur visible
	/**
	 * Vehicule_Option_Options_Chaffeur above and this field are independent: each keeps its own
	 * value, and setting one leaves the other unchanged.
	 */
	public boolean Vehicule_Option_Options_Chauffeur = false; // Bouton Options Chauffeur visible
	public boolean Vehicule_Option_Pause_Cafe = false; // Option Pause Café
	public boolean Vehicule_Option_VAD_Demande_Transaction_Premiere_Connexion = false; // VAD demandé lors de la première connexion de la journée
	public boolean Vehicule_Option_Recherche_Adresse = false; // Si activé, permet de chercher des adresses sur la carte.
	public boolean Vehicule_Option_Bouton_Menu_Appels_Visible = false; // Si activé, le bouton Appel est visible dans le menu.
	public boolean Vehicule_Option_Bouton_Menu_Transport_Medical_Visible = false; // Si activé, le bouton Transport Médical est visible dans le menu.
	public boolean Vehicule_Option_Bouton_Menu_Transport_Adapte_Visible = false; // Si activé, le bouton Transport Adapté est visible dans le menu.
	public boolean Vehicule_Option_Bouton_Menu_Transport_Collectif_Visible = false; // Si activé, le bouton Transport Collectif est visible dans le menu.
	public boolean Vehicule_Option_Bouton_Menu_Options_Visible = false; // Si activé, le bouton Options est visible dans le menu.
	public boolean Vehicule_Option_Bouton_Menu_Historique_Visible = false; // Si activé, le bouton Historique est visible dans le menu.
	public boolean Active_Bouton_Argent_Avant_Client_A_Bord = true; // Bouton d'argent avant que le client soit à bord
	public double Delais_Bouton_Argent_Apres_Client_A_Bord = 0; // Délai du bouton d'argent après que le client soit à bord
	public boolean Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente = false; // Désactiver le beep des appels en attente.
	public boolean Employe_Option_Zonage_Extra = false; // Zonage extra
	public boolean Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule = false; // Ouvre toute la liste des véhicules dans la distribution de véhicule
	public int Employe_Option_Volume_Son_Beep_Appel_En_Attente = -1; // Volume pour le beep d'appel en attente < 0 : Son par défaut
	/**
	 * Assigning this field directly bypasses setEmploye_Option_Volume_Son_PTT_Boost, so a running
	 * PTT keeps its previous boost. Use the setter when the change must take effect at once.
	 */
	public int Employe_Option_Volume_Son_PTT_Boost = 0; // Volume supplémentaire pour le PTT
	public boolean Vehicule_Calendrier_Actif = false; // Active le calendrier
	public boolean Active_Repondre_Message = false; // Permet d'activer l'option de répondre aux messages
	public int Memo_Delai_Actuel_Seconde = 0; // Délai actuel du memo en secondes
	public int Bloqueur_Delai = 3; // Délai du bloqueur
	public int Bloqueur_Distance = 250; // Distance en mètre du bloqueur
	public int Bloqueur_Vitesse = 10; // Vitesse du bloqueur
	public int intRecentrage_Automatique_Secondes = 0; // Recentrage automatique dans la période spécifiée en Secondes. 0 = Aucun
	public boolean bolActive_Bouton_1047 = false; // Active le bouton 1047
	public boolean bolActive_Bouton_1052 = false; // Active le bouton 1052
	public boolean bolActive_Bouton_Pickup = false; // Active le bouton pickup
	public boolean bolActive_Camera_Background = false; // Active la caméra en background
	/**
	 * The default of 5 weeks keeps photos for 35 days.
	 */
	public int intCamera_Background_Garder_En_Memoire_Semaine = 5; // Nombre de semaines à garder les photos
	public boolean bolActive_Option_Filtre_Appel_Attente = false; // Active le filtre des appels en attente
	public boolean bolActive_Bouton_Coupon_Engagement_Qualite_STL = false; // Active le bouton de coupon d'engagement qualité STL
	public boolean TA_MDT_Doit_Confirmer_Numero_Carte = false; // Le chauffeur doit confirmer le numéro de carte
	public boolean TA_MDT_Active_Annulation_Porte = false; // Active l'annulation à la porte
	public boolean TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire = false; // Retire le bouton des Annulations Tardives du débarquement dans le sommaire
	public boolean TA_MDT_Active_Saisie_Montant_Annulation_Tardive = false; // Permet d'activer la saisie du montant lors d'une annulation tardive
	public clsEnum.eType_Retire_Annulation_Dans_Sommaire TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire = clsEnum.eType_Retire_Annulation_Dans_Sommaire.Non; // Retirer ou non les boutons d'annulation dans le sommaire
	public clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut = clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Avertissement; // Vérifie si une tournée est déjà débutée avant le début
	public boolean TA_MDT_Active_Ajout_Usager_OnTheFly = false; // Active la possibilité d'ajouter un usager OnTheFly
	/**
	 * Both button delays are doubles, so fractional values such as the default 1.5 are kept as is.
	 */
	public double TA_MDT_Delais_Bouton_Arrive = 1.5; // Délai de temps après Départ avant que le bouton Arrivé soit activé
	public double TA_MDT_Delais_Bouton_Depart = 1.5; // Délai de temps après Arrivé avant que le bouton Départ soit activé
	public double TA_MDT_Delais_Heure_Fin_de_Tournee_Rouge = 600; // Délai en rouge après l'heure estimée pour la fin de la tournée
	public double TA_MDT_Delais_Auto_Retour_Garage = 30.0; // Délai entre l'heure de fin de la tournée et le retour au garage automatiquement
	public boolean TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire = false; // Désactive les infobulles dans le sommaire
	public double TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement = 0; // Nombre de minutes pour effectuer le départ de façon automatique
	public double TA_MDT_Nombre_Minute_Verification_Arrive_Automatique = 0; // Nombre de minutes pour effectuer l'arrivée de façon automatique
	public int TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique = 0; // Nombre de mètres entre le véhicule et l'activité pour le départ ou l'arrivée automatique
	public boolean TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement = false; // Vérification de la position GPS avant l'arrivée seulement pour les embarquements
	public int TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS = 0; // Nombre de mètres pour la vérification de la position GPS avant l'arrivée
	/**
	 * Defaults to true, unlike the Heure_Trop_Tot counterpart, which defaults to false.
	 */
	public boolean TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant = true; // Désactive le bloquant de la vérification de la position GPS avant l'arrivée
	public boolean TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge = false; // Affiche un popup pour la sélection des accompagnateurs lors de la prise en charge
	public double TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart = -1; // Nombre de minutes de retard pour la vérification du départ
	public boolean TA_MDT_Desactive_Affichage_Annonce_Generale = false; // Désactive l'affichage des annonces générales
	public double TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix = 0.0;
	/**
	 * The TA and TC variants are separate fields with different defaults: 1.05 here and 0.0 for
	 * TC_MDT_Retire_Redevance_Taximetre.
	 */
	public double TA_MDT_Retire_Redevance_Taximetre = 1.05;
	public double TC_MDT_Retire_Redevance_Taximetre = 0.0;
	public boolean TA_MDT_Desactive_Ferme_Automatique_Acceptation_Appel_Lors_Obligatoire = false; // Désactive la fermeture automatique de l'acceptation d'appel lorsqu'obligatoire
	public boolean TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee = false; // Si activé, le chauffeur doit saisir l'odomètre au début et à la fin de la tournée
	public boolean TA_MDT_Masquer_Plage_Horaire_Embarquement = false; // Masque la plage horaire d'embarquement
	public boolean TA_MDT_Masquer_Plage_Horaire_Debarquement = false; // Masque la plage horaire de débarquement
	public boolean TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire = false; // Active une deuxième adresse d'édifice pour le territoire
	public boolean TA_MDT_Active_Voir_Info_Arret_Groupe = true; // Active l'affichage de l'arrêt quand plusieurs activités se retrouvent au même endroit.
	public boolean TA_MDT_Active_Reporter_Dans_Mode_Paiement = false; // Active l'option Reporter dans les modes de paiements
	public boolean TA_MDT_Desactive_Changement_Mode_Paiement_Accompagnateur_Obligatoire = false; // Désactive le changement de mode de paiement de l'accompagnateur obligatoire
	public boolean TA_MDT_Desactive_Ajout_Accompagnateur = false; // Désactive l'ajout d'accompagnateur dans les activités
	public boolean TA_MDT_Desactive_Retrait_Accompagnateur = false; // Désactive le retrait d'accompagnateur dans les activités
	public boolean TA_MDT_Active_Event_Pour_Fournisseur_Externe = false; // Active l'envoi d'event pour le fournisseur externe
	public boolean TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA = false; // Active le système d'enveloppe pour la modification de la T-A
	public boolean TA_MDT_Active_Popup_Mode_Paiement = false; // Affiche le popup mode de paiement
	public boolean TA_MDT_Active_Popup_Info_Client_Appareil = false; // Affiche l'info client appareil dans le popup du mode de paiement
	public boolean TA_MDT_Active_Popup_Info_Client_Deficience = false; // Affiche l'info client déficience dans le popup du mode de paiement
	public boolean TA_MDT_Active_Popup_Info_Client_Remarque = false; // Affiche les remarques client dans le popup du mode de paiement
	public boolean TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre = false; // Affiche un popup pour le démarrage et la fermeture du taximètre
	public boolean TA_MDT_Voir_Destination_Popup_Mode_Paiement = false; // Voir la destination dans le popup du mode de paiement
	public int TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement = 3; // Indique le nombre d'accompagnateurs à voir dans le popup du mode de paiement
	public boolean TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement = false; // Active l'addition de l'argent perçu dans le mode de paiement
	/**
	 * This is a double with a default of -1, not a boolean like the Active fields around it.
	 */
	public double TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot = -1; // Vérification de l'heure avant l'arrivée si l'heure est trop tôt
	public boolean TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement = false; // Vérification de l'heure trop tôt seulement pour les embarquements
	public boolean TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement = false; // Vérification de l'heure trop tôt seulement pour le premier embarquement
	public boolean TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR = false; // Vérification de l'heure trop tôt avec l'heure FDR
	public boolean TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant = false; // Désactive le bloquant de la vérification de l'heure trop tôt
	public boolean TA_MDT_Active_Compteur_Oublie = false; // Active l'option du compteur oublié
	public boolean TA_MDT_Active_Verification_Avant_Arrive_Position_GPS = false; // Active la vérification de la position GPS avant l'arrivée
	public boolean TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot = false; // Active le message Communiquer avec la base radio lors du retour au dépôt
	public boolean TA_MDT_Active_Arrive_Depot_Automatiquement = false; // Active l'arrivée au dépôt automatiquement
	public boolean TA_MDT_Active_Logout_Au_Quitter = false; // Active la déconnexion au moment de quitter le MDT
	public boolean TA_MDT_Masquer_Nombre_Total_Activite = false; // Masque le nombre total des activités
	public boolean TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee = false; // Masque l'heure de fin dans la liste de la journée
	public boolean TA_MDT_Masquer_Destination_Dans_Liste_Journee = false; // Masque la destination dans la liste de la journée
	public boolean TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee = false; // Masque le nombre de personnes dans la liste de la journée
	public boolean TA_MDT_Active_Hors_Service_En_Debutant_Transport = false; // Active le hors service du chauffeur en débutant le transport
	public boolean TA_MDT_Active_Hors_Service_En_Terminant_Transport = false; // Active le hors service du chauffeur en terminant le transport
	public int TA_MDT_Auto_Deconnexion_Dans_Sommaire = 0; // Déconnexion automatique dans le sommaire
	public double TA_MDT_Voir_Nombre_Minute_Max_NoBlock = 0; // Nombre de minutes maximum sans blocage
	public boolean TA_MDT_Termine_Tournee_Seulement_Au_Quitter = false; // Permet d'envoyer seulement Termine_Tournee au Quitter du MDT.
	public boolean TA_MDT_Active_Bouton_Message_Journee_Travail_Dans_Historique = false; // Active le bouton message de la journée de travail dans l'historique
	public boolean TA_MDT_Active_Bouton_Historique_Message = false; // Permet d'afficher le bouton Historique de Message dans l'historique
	public boolean TA_MDT_Desactive_Retire_HorsService = false; // Désactive le retrait du hors service du chauffeur
	public int TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire = -1; // Nombre de jours supplémentaires pour la modification des activités
	/**
	 * The default of 300 minutes equals 5 hours.
	 */
	public int TA_MDT_Permet_Modification_Nombre_Minute_Heure_Tombe = 300; // Nombre de minutes pour la modification des activités
	public boolean TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante = false; // Active la route de navigation vers une activité non courante
    //
    public clsEnum.eType_Alarme objCustom_Son_Alerte_Bleu = clsEnum.eType_Alarme.Aucun; // Son d'alerte bleu
    public clsEnum.eType_Alarme objCustom_Son_Alerte_Rouge = clsEnum.eType_Alarme.Aucun; // Son d'alerte rouge
	//
	public int Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive = 150; // Nombre de mètres pour détecter l'arrivée chez le client
	public boolean Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement = false; // Active l'arrivée chez le client automatiquement
	//
	public clsEnum.eNavigation_Type_Itineraire Vehicule_Option_Navigation_Type_Itineraire = clsEnum.eNavigation_Type_Itineraire.Plus_Court; // Sélection du type d'itinéraire
	public boolean Vehicule_Option_Navigation_Evite_Route_Payante = false; // Permet d'éviter les routes à péage
	//
	public clsEnum.eType_Cartographie Type_Cartographie = clsEnum.eType_Cartographie.GoogleMap; // Type de cartographie
	public clsEnum.eType_Routing Type_Routing = clsEnum.eType_Routing.Vide; // Type de routing
	/**
	 * Created with each clsConfig, so it starts non-null and each configuration gets its own
	 * instance. Being public, it can still be replaced or set to null.
	 */
	public clsNavigation_Google_APIKey objNavigation_Google_APIKey = new clsNavigation_Google_APIKey();

	public boolean Force_Ferme_Appel_Avec_Fermeture_Compteur = false; // Ferme automatiquement l'appel en fermant le compteur virtuel
	/**
	 * Nothing here stops Force_Ferme_Appel_Avec_Fermeture_Compteur and this field from both being
	 * true. Which one takes effect depends on the code that reads them.
	 */
	public boolean Desactive_Ferme_Appel_Avec_Fermeture_Compteur = false; // Désactive la fermeture de l'appel avec la fermeture du compteur
	public boolean Desactive_Prix_Minimum_Taximetre_Dans_Appel = false; // Désactive le prix minimum du taximètre dans les appels
	public double Detection_Non_Mouvement_Nombre_Minute_Verification = -1; // Détection du non mouvement (-1 = Désactiver)
	public double Detection_Non_Mouvement_Nombre_Minute_Popup = -1; // Temps pour afficher un popup lors de la détection de non mouvement (-1 = Désactiver)
	public int Detection_Non_Mouvement_Nombre_Metre = 100; // Nombre de mètres pour la détection de non mouvement
	/**
	 * Starts as an empty string rather than null.
	 */
	public String PTT_URL = "";
	//
    public boolean Active_SoftMeter = false; // Permet d'activer le SoftMeter

	// Changer le volume global du PTT		
	public void setEmploye_Option_Volume_Son_PTT_Boost(int volume)
	{
		// Assigned first and unconditionally, so the field holds the new boost even when it cannot
		// be applied below.
		Employe_Option_Volume_Son_PTT_Boost = volume;
		
		// Applique le boost au PTT si le PTT est démarré
		if (objGlobal.objPTT != null) {
			// Applied only from KitKat (API 19) on. On older devices, or when objPTT is null, the
			// value is stored and nothing else happens here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The PTT receives ten times the stored value: a boost of 3 is applied as 30,
				// while the field keeps 3.
				objGlobal.objPTT.setVolume_Boost(Employe_Option_Volume_Son_PTT_Boost * 10);
			}
		}		
	}
}

/*
 * Defines the integer codes of a message protocol as enums, grouped by subsystem, plus two small
 * holder classes for message parts. Eleven enums hold field codes (the eListe_Variable_* types)
 * and fourteen hold command or type codes (the eListe_Commande_* types, eType_Champ and
 * eType_Communication). Every enum follows the same pattern: each constant's constructor stores
 * its code and registers itself in a per-enum static HashMap, and the static index(int) turns a
 * received code back into a constant through that map. Field-code lookups return null for an
 * unknown code, while the other fourteen return their Inconnue constant (code -2). getValue
 * returns the declared code, which is not the ordinal, so codes survive reordering of the
 * constants.
 */
package jalnora.SIV.Comm_Packet;

import java.util.Date;
import java.util.HashMap;

/**
 * Container with no state of its own; every member is a static nested type, so callers reach them
 * as clsEnum_Communication.eType_Communication and so on without creating an instance.
 */
public class clsEnum_Communication {

    /**
     * Plain no-argument constructor; no instance fields exist to set up.
     */
    public clsEnum_Communication() {
    }

    /**
     * Field codes for server communication messages. The codes are sparse: no constant uses 6, 13
     * to 17 or 19, so index(6) returns null rather than a fallback. Declaration order and code
     * differ, e.g. Zonage has ordinal 6 but getValue() 7.
     */
    public enum eListe_Variable_Comm_Serveur
    {
        Type_Appel_Repartition(0),
        Sequence_ID(1),
        Appel_ID(2),
        Message(3),
        Comment(4),
        Ville(5),
        /**
         * Code 6 is skipped, so the ordinal of this and every later constant is lower than its
         * code.
         */
        Zonage(7),
        Trajet_ID(8),
        Message_ID(9),
        Version_Serveur(10),
        Version_AutoUpdate(11),
        Version_TaskBar(12),
        Event_ID(18),
        HID(20),
        Param(21),
        Item_ID(22),
        Module(23),
        Date_Envoye(24),
        Type_Message(26),
        Numero_Sequence(28),
        Affiche_Bouton_Refuse(30),
        Delai_Reponse_Automatique(32),
        Fermeture_Automatique(34),
        Diff_NBSeconde_Prise_Appel(50),
        Adresse(60),
        Remarque(65),
        Titre(70),
        Appel_Obligatoire(71),
        Type_Repartition_Special(75),
        Message_Entete(76),
        Message_Extra(77),
        TA_Assignation_Automatique_ID(80),
        Est_TA_Assignation_Automatique(81),
        Retire_Titre_Message(86),
        No_Vehicule(90),
        Nom_Client(96),
        Photo_URL_Client(97),
        Est_Restriction_Transport_Adapte(100),
        Desactive_Delai_Reprise(102),
        Couleur_MessageBox(106),
        Route_ID(150),
        Numero_Route(152),
        Montant_Pourboire(200),
        Montant_Final(202),
        Montant_Transaction_ID(210),
        Niveau_Importance(250),
        Ne_Pas_Afficher_Modification_TA(252),
        /**
         * Valeur takes 254 here, the same code several sibling enums give their own Valeur
         * constant; the lookup maps are separate per enum, so there is no clash.
         */
        Valeur(254);

        /**
         * Code-to-constant map filled by the constructors. It has no initializer on purpose: enum
         * constants are built before static field initializers run, so an initializer here would
         * replace the filled map with an empty one after the constants registered.
         */
        private static HashMap<Integer, eListe_Variable_Comm_Serveur> mappings;
        /**
         * Creates the map on first use, which happens inside the first constant's constructor
         * during class initialization, and returns the same map on every later call.
         */
        private static HashMap<Integer, eListe_Variable_Comm_Serveur> getMappings()
        {
            // Fast path once the map exists; only the first call ever takes the locked branch.
            if (mappings == null) {
                // Locks on the enum's class object so concurrent first callers cannot each create
                // a separate map.
                synchronized (eListe_Variable_Comm_Serveur.class) {
                    // Re-checks under the lock, because another thread may have created the map
                    // between the first check and acquiring the lock.
                    if (mappings == null) {
                        mappings = new HashMap<Integer, eListe_Variable_Comm_Serveur>();
                    }
                }
            }
            // Never null after the first call; the map is never cleared or replaced afterward.
            return mappings;
        }

        /**
         * Wire code of this constant, fixed by its constructor argument.
         */
        private int intValue;
        /**
         * Runs once per constant in declaration order; registering here is what makes index work
         * without a separate setup call.
         */
        eListe_Variable_Comm_Serveur(int value) {
            intValue = value;
            // put replaces any earlier entry with the same key, so if two constants shared a code
            // the one declared later would win the lookup.
            getMappings().put(value, this);
        }

        /**
         * Looks up a received code; an unknown code such as 6 or 300 yields null, so a caller must
         * check before switching on the result or it gets a NullPointerException.
         */
        public static eListe_Variable_Comm_Serveur index(int value)
        {
            // The int is autoboxed to Integer for the HashMap key; index(9) returns Message_ID.
            return getMappings().get(value);
        }
        /**
         * Returns the declared code rather than ordinal(), e.g. Event_ID gives 18 although its
         * ordinal is 12.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for printer-mode messages: 1 to 9 are contiguous and Valeur is 254. Code 0 is
     * unused, so index(0) returns null.
     */
    public enum eListe_Variable_Mode_Imprimante
    {
        Nom_Client(1),
        No_Client(2),
        Depart_Adresse(3),
        Destination_Adresse(4),
        Nom_Chauffeur(5),
        No_Dossier_Chauffeur(6),
        No_Vehicule(7),
        No_Appel(8),
        PO(9),
        Valeur(254);

        /**
         * Same deferred-filling map as the other enums; left without an initializer so the
         * constructors' registrations are not overwritten.
         */
        private static HashMap<Integer, eListe_Variable_Mode_Imprimante> mappings;
        /**
         * Lazily creates the map from whichever constant constructor runs first, so the map exists
         * before any put.
         */
        private static HashMap<Integer, eListe_Variable_Mode_Imprimante> getMappings()
        {
            // Cheap unlocked check taken on every call after creation.
            if (mappings == null) {
                // Class-level lock guards only the one-time creation.
                synchronized (eListe_Variable_Mode_Imprimante.class) {
                    // Second check keeps a map created by another thread instead of replacing it
                    // and losing its entries.
                    if (mappings == null) {
                        mappings = new HashMap<Integer, eListe_Variable_Mode_Imprimante>();
                    }
                }
            }
            // Returns the shared map that both the constructor and index use.
            return mappings;
        }

        /**
         * Holds the code passed to the constructor; not derived from position.
         */
        private int intValue;
        /**
         * Each of the ten constants registers itself here as the enum class initializes.
         */
        eListe_Variable_Mode_Imprimante(int value) {
            intValue = value;
            // Keyed by code, so index(7) finds No_Vehicule.
            getMappings().put(value, this);
        }

        /**
         * Returns null for codes outside 1 to 9 and 254; there is no fallback constant in this
         * enum.
         */
        public static eListe_Variable_Mode_Imprimante index(int value)
        {
            // Plain map lookup, constant time regardless of how many codes exist.
            return getMappings().get(value);
        }
        /**
         * Gives the code to put on the wire, e.g. PO returns 9.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for debug messages. Unlike most field enums, several codes exceed 255 (256 and
     * 510 to 512), so they cannot be carried in a single unsigned byte; casting 256 to byte gives
     * 0, the code of Commande.
     */
    public enum eListe_Variable_Debug
    {
        Commande(0),
        Valeur_Etat(1),
        Information_Debug(2),
        Nom_Service_a_rechercher(3),
        Port_Name(4),
        Baud_Rate(5),
        Option_Nom(6),
        Option_Valeur(7),
        Filtre(8),
        Nombre_Seconde(9),
        Argument(10),
        Preference(200),
        Valeur(254),
        /**
         * 255 is the largest code that fits one unsigned byte; the constants after it need wider
         * storage.
         */
        Valeur_Test1(255),
        Valeur_Test2(256),
        Valeur_Test3(510),
        Valeur_Test4(511),
        Valeur_Test5(512);

        /**
         * Map without initializer, filled by the constructors during class initialization.
         */
        private static HashMap<Integer, eListe_Variable_Debug> mappings;
        /**
         * Creates the map the first time a constructor or index asks for it.
         */
        private static HashMap<Integer, eListe_Variable_Debug> getMappings()
        {
            // Unlocked test; after initialization it is always false.
            if (mappings == null) {
                // Serializes the one-time creation on the enum class object.
                synchronized (eListe_Variable_Debug.class) {
                    if (mappings == null) {
                        // Only reached by the thread that finds the map still missing under the
                        // lock.
                        mappings = new HashMap<Integer, eListe_Variable_Debug>();
                    }
                }
            }
            // Same map instance for every caller.
            return mappings;
        }

        /**
         * The declared code, including values above the byte range such as 512.
         */
        private int intValue;
        /**
         * Registers each constant under its code as it is constructed.
         */
        eListe_Variable_Debug(int value) {
            intValue = value;
            // Because codes are unique here, each of the eighteen constants ends up in the map.
            getMappings().put(value, this);
        }

        /**
         * Unknown codes give null; index(511) returns Valeur_Test4, but index(511 & 0xFF) is
         * index(255) and returns Valeur_Test1.
         */
        public static eListe_Variable_Debug index(int value)
        {
            // Lookup by Integer key after autoboxing.
            return getMappings().get(value);
        }
        /**
         * Returns the full int code, not a byte, so values above 255 are preserved.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for medical transport messages, mostly even numbers from 0 to 254. Odd codes
     * such as 1 or 3 have no constant, so index(1) returns null.
     */
    public enum eListe_Variable_Transport_Medical
    {
        Date_Transport(0),
        Route(2),
        Route_ID(4),
        Route_Usager_ID(6),
        Numero_Route(8),
        Adresse(10),
        Adresse_Debut(12),
        Adresse_Fin(14),
        Adresse_Description(16),
        Adresse_Latitude(20),
        Adresse_Longitude(22),
        Heure_Debut(30),
        Heure_Fin(32),
        Heure_Arrive_Prevu(34),
        Nombre_Accompagnateur(40),
        Nombre_Beneficiaire(42),
        Statut_Vehicule(50),
        Liste_Accessoire(60),
        Commentaire(62),
        Chauffeur_Doit_Attendre(64),
        Deplacement_Arrive_Fait(66),
        /**
         * 67 is one of the few odd codes here, sitting just after Deplacement_Arrive_Fait at 66.
         */
        Deplacement_Depart_Fait(67),
        Statut_Annulation(68),
        Type_Deplacement(70),
        Usager_ID(80),
        Nom_Usager(82),
        Nom_Usager_Accompagnateur(84),
        Premier_Route_Usager_ID_Identique(100),
        Ordre(200),
        Deplacement(250),
        Valeur(254);

        /**
         * Map left uninitialized at declaration so constructor registrations survive class
         * initialization.
         */
        private static HashMap<Integer, eListe_Variable_Transport_Medical> mappings;
        /**
         * Lazily builds the map from inside the first constructor call.
         */
        private static HashMap<Integer, eListe_Variable_Transport_Medical> getMappings()
        {
            // Skip the lock once the map exists.
            if (mappings == null) {
                // One-time creation under the enum class lock.
                synchronized (eListe_Variable_Transport_Medical.class) {
                    if (mappings == null) {
                        // Created at most once; every constant registers into this instance.
                        mappings = new HashMap<Integer, eListe_Variable_Transport_Medical>();
                    }
                }
            }
            // Returns the filled map to the constructor or to index.
            return mappings;
        }

        /**
         * Code fixed at construction.
         */
        private int intValue;
        /**
         * Each constant adds itself, so the map's size equals the number of distinct codes.
         */
        eListe_Variable_Transport_Medical(int value) {
            intValue = value;
            // Registration uses the code, not the ordinal, so inserting a constant in the middle
            // of the list does not shift other codes.
            getMappings().put(value, this);
        }

        /**
         * Returns null for gaps such as 1, 18 or 255; callers must handle null.
         */
        public static eListe_Variable_Transport_Medical index(int value)
        {
            // index(80) returns Usager_ID.
            return getMappings().get(value);
        }
        /**
         * Returns the wire code, e.g. Heure_Fin gives 32.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for adapted transport messages, the largest field enum. Codes are not in
     * declaration order everywhere: Plage_Horaire_Des (54) is declared after Plage_Horaire (56),
     * which changes ordinal() and values() order but not index.
     */
    public enum eListe_Variable_Transport_Adapte
    {
        Date_TA(0),
        Sequence_Journee(1),
        Sequence_ID(2),
        Numero_Route(3),
        Numero_Sequence(4),
        Cout_Total(5),
        Heure_Depart(6),
        Adresse_Depart(7),
        Heure_Fin(8),
        Adresse_Fin(9),
        Nombre_SequenceData(10),
        TA_Assignation_Automatique_ID(11),
        Route(16),
        Sequence(17),
        SequenceData(18),
        RouteID(19),
        Heure_A_Repartir(20),
        Prix_Voiture(21),
        Numero_Voiture(22),
        Hors_Region(23),
        Prix_Donner(24),
        Statut_Vehicule(25),
        Sur_Compteur(26),
        Est_Compteur_Virtuel(27),
        Montant_Annulation_Tardive(28),
        Affiche_Estime(30),
        Prix_Compteur_Virtuel_MDT(32),
        Montant_Extra_Total(33),
        KM_Compteur_Virtuel(34),
        Ne_Pas_Arreter_Compteur_Virtuel(35),
        Amb2_Avant(36),
        Desactive_Debut_Tournee(37),
        Nombre_Minute_Tournee(38),
        Force_Interface_Special(39),
        Premier_SequenceData_ID_Identique(40),
        SequenceData_ID(41),
        Coordonnee_GPS_Origine(42),
        Coordonnee_GPS_Destination(43),
        Longitude(44),
        Latitude(45),
        No_ArretOrigine(46),
        No_ArretDestination(47),
        Nom_Prenom(48),
        Matricule(49),
        Appareil(50),
        Deficience(51),
        Heure(52),
        Nombre_Fauteuil(53),
        Nombre_Accompagnateur(55),
        Plage_Horaire(56),
        /**
         * Declared out of code order; index(54) still finds it because lookup goes through the
         * map, not position.
         */
        Plage_Horaire_Des(54),
        Adresse_Origine(57),
        Adresse_Destination(58),
        Commentaire_Origine(59),
        Commentaire_Destination(60),
        Heure_Depart_Ori(61),
        Heure_Depart_Des(62),
        Heure_Arriver_Ori(63),
        Heure_Arriver_Des(64),
        Termine_Ori(65),
        Termine_Des(66),
        Statut_SequenceData(67),
        Remarque_Voiture(68),
        Mode_Paiement_Principal(69),
        Mode_Paiement_Principal_Numero_Carte(70),
        Mode_Paiement_Accompagnateur_1(71),
        Mode_Paiement_Accompagnateur_Numero_Carte_1(72),
        /**
         * Codes 73 and 76 are skipped between the accompagnateur payment fields, so index(73)
         * returns null.
         */
        Mode_Paiement_Accompagnateur_2(74),
        Mode_Paiement_Accompagnateur_Numero_Carte_2(75),
        Mode_Paiement_Accompagnateur_3(77),
        Mode_Paiement_Accompagnateur_Numero_Carte_3(78),
        Ne_Pas_Envoyer_Event(79),
        Mode_Paiement_Valider(80),
        Accompagnateur_Obligatoire(81),
        Arrive_Adresse_Ori(82),
        Arrive_Adresse_Des(84),
        NoBlock(85),
        Type_Activity(86),
        Type_Adresse(88),
        Est_Assis_Avant(90),
        Transferable(92),
        Odometre_Debut(93),
        Odometre_Fin(94),
        Route_Taux_Horaire(95),
        Route_Prix_Minimum(96),
        Remarque_Tournee(98),
        Remarque_Code(100),
        Est_LateReason(101),
        Remarque_Code_Supplementaire(102),
        Gardiennage_Requis_Ori(106),
        Gardiennage_Requis_Des(107),
        Adresse_Origine_Extra(108),
        Adresse_Destination_Extra(109),
        Mode_Paiement_Argent_Percu(110),
        Mode_Paiement_Accompagnateur_Argent_Percu_1(111),
        Mode_Paiement_Accompagnateur_Argent_Percu_2(112),
        Mode_Paiement_Accompagnateur_Argent_Percu_3(113),
        Mode_Paiement_Accompagnateur_Argent_Percu_4(114),
        Mode_Paiement_Accompagnateur_Argent_Percu_5(115),
        MPaie_Type_Categorie_Age_Client(120),
        Mode_Paiement_Accompagnateur_4(160),
        Mode_Paiement_Accompagnateur_Numero_Carte_4(161),
        Mode_Paiement_Accompagnateur_5(163),
        Mode_Paiement_Accompagnateur_Numero_Carte_5(164),
        Mode_Paiement_Principal_Filtre(180),
        Mode_Paiement_Accompagnateur_Filtre_1(181),
        Mode_Paiement_Accompagnateur_Filtre_2(182),
        Mode_Paiement_Accompagnateur_Filtre_3(183),
        Mode_Paiement_Accompagnateur_Filtre_4(184),
        Mode_Paiement_Accompagnateur_Filtre_5(185),
        DateHeure_Reel_Termine_Ori(196),
        DateHeure_Reel_Arrive_Ori(197),
        DateHeure_Reel_Termine_Des(198),
        DateHeure_Reel_Arrive_Des(199),
        Description_Lieu_Public_Ori(200),
        Description_Lieu_Public_Des(202),
        Local_Embarquement(204),
        Local_Debarquement(206),
        Endroit_Embarquement(210),
        Endroit_Debarquement(212),
        Chambre_Ori(214),
        Chambre_Des(216),
        Besoin_Fauteuil(218),
        Possede_Fauteuil(220),
        NB_Marche_Ori(222),
        NB_Marche_Des(224),
        Membre_ID(240),
        Membre_Transaction_ID(242),
        Mode_Silencieux(248),
        Statut_Bouton_Confirmation(250),
        Nombre_Minute_Avant_Debut_Tournee(252),
        DateHeure(253),
        Valeur(254);

        /**
         * Map shared by the constructors and index; no field initializer so registrations made
         * during construction remain.
         */
        private static HashMap<Integer, eListe_Variable_Transport_Adapte> mappings;
        /**
         * Creates the map when first needed, which is during the first constant's construction.
         */
        private static HashMap<Integer, eListe_Variable_Transport_Adapte> getMappings()
        {
            // Fast unlocked exit once created.
            if (mappings == null) {
                // Class-object lock for the creation step only.
                synchronized (eListe_Variable_Transport_Adapte.class) {
                    if (mappings == null) {
                        // Inner check prevents a second map from replacing the first.
                        mappings = new HashMap<Integer, eListe_Variable_Transport_Adapte>();
                    }
                }
            }
            // Returns the single map instance.
            return mappings;
        }

        /**
         * Wire code of the constant.
         */
        private int intValue;
        /**
         * Adds each constant to the map as the enum class initializes.
         */
        eListe_Variable_Transport_Adapte(int value) {
            intValue = value;
            // A duplicate code would silently replace the earlier constant's entry.
            getMappings().put(value, this);
        }

        /**
         * Unknown codes yield null; index(88) returns Type_Adresse.
         */
        public static eListe_Variable_Transport_Adapte index(int value)
        {
            // HashMap lookup keyed by the boxed code.
            return getMappings().get(value);
        }
        /**
         * Returns the declared code, e.g. Valeur gives 254.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for credit card messages. Codes jump from 0 to 10 and skip 14, 19 and the odd
     * numbers from 21 upward, so index(14) returns null.
     */
    public enum eListe_Variable_Carte_Credit
    {
        ID(0),
        Type_Carte(10),
        No_Carte(11),
        Expiration(12),
        Montant(13),
        Transaction_ID(15),
        Type_Transaction(16),
        Etape_Transaction(17),
        Statut(18),
        Derniere_Modification(20),
        Liste_Transaction(22),
        Approuve(24),
        Mode_Demo(26),
        Annulation(28),
        Nom(30),
        Sequence(32),
        Switch_Transaction_ID(34),
        No_Confirmation(36),
        Valeur(254);

        /**
         * Filled by the constructors; a declaration initializer would run after them and discard
         * the entries.
         */
        private static HashMap<Integer, eListe_Variable_Carte_Credit> mappings;
        /**
         * Lazy creator used by both construction and lookup.
         */
        private static HashMap<Integer, eListe_Variable_Carte_Credit> getMappings()
        {
            // Unlocked check for the common case.
            if (mappings == null) {
                // Guards creation with the enum's class lock.
                synchronized (eListe_Variable_Carte_Credit.class) {
                    if (mappings == null) {
                        // Creates the map only if no other thread already has.
                        mappings = new HashMap<Integer, eListe_Variable_Carte_Credit>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code given in the constant's declaration.
         */
        private int intValue;
        /**
         * Each constant registers itself under its code.
         */
        eListe_Variable_Carte_Credit(int value) {
            intValue = value;
            // A later constant with the same code would overwrite the earlier one.
            getMappings().put(value, this);
        }

        /**
         * Returns null for an unknown code; no Inconnue fallback in field enums.
         */
        public static eListe_Variable_Carte_Credit index(int value)
        {
            // index(24) returns Approuve.
            return getMappings().get(value);
        }
        /**
         * Returns the code, e.g. No_Confirmation gives 36.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for collective transport (TC) messages. Here Valeur is code 1 rather than 254,
     * and no constant uses 254, so index(254) returns null for this enum.
     */
    public enum eListe_Variable_TC
    {
        /**
         * Unlike the sibling field enums, Valeur takes the lowest code in this enum.
         */
        Valeur(1),
        Demande_Client_ID(2),
        Trajet_ID(3),
        Nom(4),
        Mode_Paiement(6),
        Info_Paiement(8),
        Date_Itineraire(10),
        Supprime(12),
        Termine(13),
        Heure_Depart(14),
        Secteur(16),
        Intersection(18),
        No_Arret(20),
        Sur_Demande(22),
        Commentaire(34),
        Trajet(36),
        Prix_Fixe(37),
        Prix_Trajet(38),
        Mode_Paiement_Confirme(40),
        Adresse_Fait(42),
        Absent(44),
        Nombre_Personne(50),
        Statut_Trajet_TCT(52),
        Numero_Carte(58),
        Route_ID(59),
        Nom_Route(60),
        Numero_Route(61),
        Message_Extra(70),
        Type_Adresse(90),
        Liste_Arret(100),
        Arret_ID(110),
        Horaire_ID(111),
        Ordre(112),
        Latitude(114),
        Longitude(116),
        ArretID_Embarquement(140),
        ArretID_Debarquement(142),
        Numero_Client(148),
        Membre_ID(150),
        Client_ID(151),
        Membre_Transaction_ID(152),
        Nom_Membre(154),
        Lien_Photo(156),
        Type_Carte(158),
        Nombre_Passage_Restant(160),
        Message_Erreur(190),
        TA_Sequence_Data_ID(196),
        Desactive_Voir_Numero_Arret_Dans_Vehicule(200),
        Desactive_Confirmation_Mode_Paiement(202);

        /**
         * Not initialized at declaration so the constructors' registrations are kept.
         */
        private static HashMap<Integer, eListe_Variable_TC> mappings;
        /**
         * Creates the map on the first constructor call.
         */
        private static HashMap<Integer, eListe_Variable_TC> getMappings()
        {
            // Skips locking once the map exists.
            if (mappings == null) {
                // Lock on the enum class guards the single creation.
                synchronized (eListe_Variable_TC.class) {
                    if (mappings == null) {
                        // Created only if still missing under the lock.
                        mappings = new HashMap<Integer, eListe_Variable_TC>();
                    }
                }
            }
            // Same map for all callers.
            return mappings;
        }

        /**
         * Declared code, stored per constant.
         */
        private int intValue;
        /**
         * Registers each constant when the class initializes.
         */
        eListe_Variable_TC(int value) {
            intValue = value;
            // Keyed by code, so index(110) returns Arret_ID.
            getMappings().put(value, this);
        }

        /**
         * Returns null for codes like 0 or 254 that no constant declares.
         */
        public static eListe_Variable_TC index(int value)
        {
            // Boxed-key lookup in the shared map.
            return getMappings().get(value);
        }
        /**
         * Returns the code, e.g. Latitude gives 114.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for SEV messages, including transaction, tax and certificate fields. Codes are
     * sparse and both REF_Transaction_ID (38) and Transaction_ID (101) exist as distinct keys;
     * index(7) returns null.
     */
    public enum eListe_Variable_SEV
    {
        ID(0),
        TransationType(1),
        PaymentMode(2),
        PrintMode(3),
        PrintFormat(4),
        TransactionMode(5),
        ECommerce(6),
        AppelID(8),
        offlineMode(9),
        TotalAmount_Before_Taxes(11),
        TPS(12),
        TVQ(13),
        TotalAmount(14),
        RideAmount(16),
        ContientErreur(21),
        ListErreur(22),
        psiNoTrans(26),
        psiDatTrans(27),
        DataQRCode(28),
        NEQ(29),
        NomMandataire(30),
        DateHeureTransaction(31),
        Ref_TransationType(32),
        LectureSeule(33),
        NoTPS(34),
        NoTVQ(36),
        REF_Transaction_ID(38),
        PartageFerme(39),
        Cancelled(40),
        TransactionNumber(42),
        ModeFormation(50),
        Limousine(54),
        DateService(56),
        DateServiceFin(57),
        ReferenceCoursePrecedente(58),
        NomApp(59),
        MontantRedevance(60),
        MontantDepart(61),
        KMFacturable(62),
        NombreMinuteAttente(63),
        NombreHeure(64),
        NumeroReference(65),
        NombreCourse(66),
        Transaction_ID(101),
        Type(102),
        TypeExtra(103),
        Value(104),
        Discount(105),
        isTaxable(106),
        Tip(107),
        Extra(108),
        DiscountItem(109),
        NomEntreprise(110),
        TVQClient(111),
        AutrePrecision(112),
        Courriel(113),
        Redevance(114),
        Reservation(115),
        Majoration(116),
        Exploitation(117),
        ServRacc(118),
        Partage(119),
        Mode_HorsLigne(120),
        Modification(121),
        Mandataire_User_ID(122),
        Device_ID(124),
        Version(128),
        Mandataire_ID(130),
        NomUtilisateur(132),
        TaxesValidees(134),
        ExpirationCertificate(136),
        IDApp(138),
        IDSev(140),
        ThumbprintCertificat(142),
        Server_RSAPublicKey(144),
        Rapport_Utilisateur(146),
        LastRapport_Utilisateur(148),
        LastDigitalSignature(149),
        CodeAutorisation(150),
        FileNumber(152),
        NombreVente(160),
        MontantVente(161),
        NombreRemboursement(162),
        MontantRemboursement(163),
        NombreAnnulation(164),
        PreviousTransaction_ID(240),
        PreviousTransactionType(242),
        TypeListe(244),
        OrdreListe(245),
        Silencieux(248),
        Date(250),
        Liste_Item(251),
        Liste(253),
        Valeur(254);

        /**
         * No initializer, so the map filled while constructing constants survives class
         * initialization.
         */
        private static HashMap<Integer, eListe_Variable_SEV> mappings;
        /**
         * Lazily creates the map used by the constructors and index.
         */
        private static HashMap<Integer, eListe_Variable_SEV> getMappings()
        {
            // Unlocked fast path once created.
            if (mappings == null) {
                // One-time creation under the enum class lock.
                synchronized (eListe_Variable_SEV.class) {
                    if (mappings == null) {
                        // Recheck avoids replacing a map another thread already created.
                        mappings = new HashMap<Integer, eListe_Variable_SEV>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code for this constant.
         */
        private int intValue;
        /**
         * Registers each constant under its code.
         */
        eListe_Variable_SEV(int value) {
            intValue = value;
            // Duplicate codes would overwrite; each code here maps to one constant.
            getMappings().put(value, this);
        }

        /**
         * Unknown codes return null; index(250) returns Date.
         */
        public static eListe_Variable_SEV index(int value)
        {
            // Map lookup after autoboxing.
            return getMappings().get(value);
        }
        /**
         * Returns the declared code, e.g. TPS gives 12 and TVQ gives 13.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for dispatch (Repartition) messages. Codes start at 1, so index(0) returns null,
     * as do gaps such as 2 to 5.
     */
    public enum eListe_Variable_Repartition
    {
        Liste(1),
        ID(6),
        Appel_ID(10),
        Civic(11),
        Adresse(12),
        Appartement(13),
        Ville(14),
        Remarque(15),
        DateHeure_Prise_Appel(16),
        Prise_Attente_Nom_A_Afficher(17),
        DateHeure_Appel(18),
        Zonage_ID(19),
        Liste_Appel_Attente(20),
        Statut_Repartition(21),
        Prise_Appel_Attente(22),
        Confirme_Prise_Appel_Attente(24),
        Resultat_Prise_Appel(25),
        No_Zonage(26),
        NoLoad(27),
        Type_Appel(28),
        Nom_Client(29),
        Adresse_Latitude(30),
        Adresse_Longitude(32),
        Adresse_Destination(36),
        Adresse_Latitude_Destination(37),
        Adresse_Longitude_Destination(38),
        Sequence_ID(40),
        Trajet_TC_ID(42),
        Timeout(43),
        TA_Assignation_Automatique_ID(44),
        Numero_Telephone(48),
        Photo_URL_Client(49),
        Est_Dernier_Appel(50),
        Est_Van(55),
        Est_Prioritaire(57),
        Adresse_Multiple_ID(60),
        Type_Adresse(62),
        Absent(64),
        Adresse_Fait(66),
        Termine(68),
        Est_Pickup(80),
        Skip_Temp_Minimum(85),
        Statut_Option_Appel(90),
        Statut_du_Vehicule(92),
        Peut_Remettre_Appel(94),
        Trop_de_Remise_Appel(95),
        Delai_Restant_Remise_Appel_Ouvert(96),
        Desactive_Option_Blocage_Crochet_Vert(100),
        Demander_Montant_Argent_Chauffeur(120),
        Permet_Jumelage(122),
        Remise_Pour_Non_Mouvement(130),
        Montant_Taximetre(150),
        Montant_Taximetre_Virtuel(152),
        Donne_Par_Centrale(190),
        Active_Verification_Mouvement_Appel(192),
        Nombre_Seconde_Depuis_Appel_Donne(200),
        Nombre_Seconde_Depuis_Arrive_Chez_Client(202),
        Nombre_Seconde_Depuis_Client_A_Bord(204),
        Numero_Coupon(240),
        Valeur(254);

        /**
         * Filled during construction; intentionally not initialized at declaration.
         */
        private static HashMap<Integer, eListe_Variable_Repartition> mappings;
        /**
         * Creates the map the first time it is requested.
         */
        private static HashMap<Integer, eListe_Variable_Repartition> getMappings()
        {
            // Unlocked check; false after the first call.
            if (mappings == null) {
                // Class-object lock for the single creation.
                synchronized (eListe_Variable_Repartition.class) {
                    if (mappings == null) {
                        // Creates only when still missing.
                        mappings = new HashMap<Integer, eListe_Variable_Repartition>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Wire code of this constant.
         */
        private int intValue;
        /**
         * Registers each constant in the map.
         */
        eListe_Variable_Repartition(int value) {
            intValue = value;
            // index relies on this put; a constant not registered here could not be found.
            getMappings().put(value, this);
        }

        /**
         * Returns null for undeclared codes; index(21) returns Statut_Repartition.
         */
        public static eListe_Variable_Repartition index(int value)
        {
            // Plain HashMap get.
            return getMappings().get(value);
        }
        /**
         * Returns the code, e.g. Est_Pickup gives 80.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for general commands. Valeur (254) is declared after codes 260 and 261, so
     * values() order is not ascending by code; codes 260 and 261 also exceed one unsigned byte.
     */
    public enum eListe_Variable_General_CMD
    {
        Nouvelle_Frequence(0),
        DateHeure_Serveur(1),
        Version_Groupe(2),
        Version_Force_MiseaJour(3),
        Serveur_Port(4),
        Serveur_Port_Backup(5),
        Message(6),
        Stacktrace(7),
        No_Erreur(8),
        Version_ID(9),
        strDate(10),
        Information_Accrochage_Zonage(16),
        Information_Accrochage_Sous_Zonage(18),
        Active_Demande_Assistance(20),
        Zonage_ID(21),
        Demande_Mise_A_jour_Zonage(22),
        Numero_Sequenciel(23),
        Information_Zonage(24),
        No_Zonage(26),
        NB_Voiture(27),
        NB_Appel_Futur(28),
        NB_Appel_Attente(29),
        Type_Endroit(30),
        Si_Accroche_Zonage(31),
        Position_Sur_Zonage(32),
        Est_Accroche(33),
        NB_Voiture_Sur_Zonage(34),
        Est_Sur_Appel(35),
        Description_Zonage(36),
        Est_Desactive(37),
        Info_Accrochage_Zonage(38),
        Liste_Zonage(39),
        Abonnement(40),
        Couleur(41),
        Zonage_Horaire_ID(42),
        Zonage_Vertice(44),
        Latitude(46),
        Longitude(47),
        Est_EnDirection(50),
        Rotation_Carte(54),
        Beep_Appel_Attente(55),
        Zonage_Extra(56),
        Loop_Sonnerie_Appel(58),
        Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule(59),
        Reset_Differenciel(60),
        Beep_Appel_Attente_Seulement_Un_Beep(62),
        Beep_Appel_Attente_Desactive_Lors_Appel(63),
        Volume_Son_PTT(66),
        Volume_Son_General(67),
        Volume_Son_Navigation(68),
        Volume_Son_Beep_Appel_En_Attente(69),
        Nombre_Seconde_Restant_Desactivation(70),
        Nom_Repartiteur(80),
        Date_Verification_Panique(82),
        Liste_Restriction(84),
        Liste_Restriction_NB_Passager(86),
        Liste_Restriction_Type_Vehicule(88),
        Demande_Inspecteur_Identite_Chauffeur(90),
        Abonnement_Zonage(92),
        Information_Favoris(94),
        Changement_Configuration(99),
        Liste(100),
        Liste_Vehicule(102),
        Liste_Activite_Zonage(108),
        No_Unique(110),
        Date_Heure_Activite(114),
        Nouveau_Zonage(116),
        Type_Schema_Message_Annulation(117),
        Numero_Bouton(118),
        Type_Activite(119),
        Bouton_Text(120),
        Bouton_Code(121),
        Bouton_Message(122),
        Message_Confirmation(123),
        Message_Apres_Confirmation(124),
        Desactive_Si_Annulation_Porte_Envoye(125),
        ID(126),
        Forward(127),
        Type_Event(128),
        No_Vehicule(130),
        Rue(131),
        Zonage(132),
        Zonage_Partant(134),
        Type_Zonage(136),
        Type_Vehicule(138),
        Date_Heure(140),
        Type(141),
        Titre(142),
        Fermeture_Automatique(144),
        Action(145),
        Verification_Trop_Tot(146),
        Verification_Distance_Adresse(147),
        Ne_Pas_Afficher_Numero_Vehicule(148),
        Print(149),
        Restriction(150),
        VAD_Nom_Chauffeur(151),
        VAD_Numero_Permis_Chauffeur(152),
        VAD_Numero_Accessoire_Gouvernemental(153),
        VAD_Numero_Plaque(154),
        VAD_Niveau_Liquide_Freinage(155),
        Message_Apres_Confirmation_Delai_Fermeture(156),
        VAD_Frein_Stationnement(157),
        VAD_Phrase_Feux(158),
        VAD_Pneus(159),
        Montant_Percu(160),
        VAD_Proprio_Nom(161),
        Appel_Type(162),
        VAD_Proprio_Numero_Dossier_Vehicule_SAAQ(163),
        Statut_de_Vehicule(164),
        VAD_Proprio_Courriel(165),
        Nombre_Metre_Detection_Flash(166),
        VAD_Essuie_Glaces(168),
        VAD_Retroviseurs(169),
        Appel_ID(170),
        Nom_Compteur(171),
        Montant_Chauffeur(172),
        Montant(173),
        Nombre_KM(174),
        Nombre_Minute(175),
        Principal(176),
        TraceGPS(177),
        Est_Sur_Pause(178),
        Suite(179),
        Est_En_Pause_Cafe(180),
        Peut_Activer_Pause_Cafe(182),
        Bouton_Code_Supplementaire(186),
        Temp_Restant(188),
        Type_Sonnerie_Recoit_Appel(190),
        Liste_Mode_Paiement_TA(192),
        Liste_Remarque_MDT_TA(193),
        Liste_Message_Annulation_MDT_TA(194),
        Liste_Description_Aide_Mobilite_MDT_TA(195),
        Liste_Description_Deficience_Caracteristique_MDT_TA(196),
        Liste_Message_PreEnregistre(197),
        Liste_Destination_AAM(198),
        Liste_Adresse_Pickup(199),
        Gaz(200),
        Miles(202),
        BatteryVoltage(203),
        BreakeIndicatorLight(204),
        CoolantTempLamp(205),
        EngineCoolTemp(206),
        FuelRate(207),
        OilPressureLamp(208),
        Maxspeed(209),
        VAD_Voyant_Tableau_Bord(210),
        VAD_Rallonge_Ceinture(211),
        VAD_Lanternon(212),
        VAD_System_Geolocalisation(213),
        VAD_Charge_Batterie(214),
        Est_Sous_Menu(215),
        Sous_Menu_ID(216),
        Type_Message(217),
        Mode_Paiement_Inconnu_Change_Pour_Tous(220),
        VAD_Rampe_Platforme(222),
        VAD_Dispositif_Immobilisation(223),
        VAD_Description_Defectuosites(224),
        VAD_Raison_Voyant_Lumineux(225),
        VAD_Odometre(226),
        VAD_Valves_Pneus(227),
        VAD_Contient_Probleme(228),
        VAD_Proprio_Averti(229),
        Code(230),
        Change_Pour_ID(232),
        Description_Chauffeur(234),
        Type_Carte(236),
        Type_Categorie(238),
        Type_Categorie_Age_Client(239),
        Visible(240),
        Visible_Accompagnateur(241),
        Valeur_Argent(242),
        Valeur_Argent_Maximum(243),
        Type_Retour(244),
        Type_Distance(245),
        Total_Fare(246),
        Total_Extra(247),
        Total_Tax(248),
        Total_Distance(249),
        Total_Paid_Distance(250),
        Total_Total_Trip(251),
        Verouillage(252),
        Raison(253),
        /**
         * 260 and 261 do not fit in one unsigned byte; 260 & 0xFF would be 4, the code of
         * Serveur_Port.
         */
        Luminosite_Intensite(260),
        Luminosite_Auto(261),
        /**
         * Declared last although its code is lower than the two before it; index is unaffected
         * since it uses the map.
         */
        Valeur(254);

        /**
         * Map without initializer, filled by the constructors.
         */
        private static HashMap<Integer, eListe_Variable_General_CMD> mappings;
        /**
         * Creates the map lazily, starting from the first constructed constant.
         */
        private static HashMap<Integer, eListe_Variable_General_CMD> getMappings()
        {
            // Unlocked fast path.
            if (mappings == null) {
                // Lock on the enum class for creation only.
                synchronized (eListe_Variable_General_CMD.class) {
                    if (mappings == null) {
                        // Created once even if several threads arrive together.
                        mappings = new HashMap<Integer, eListe_Variable_General_CMD>();
                    }
                }
            }
            // Returns the single shared map.
            return mappings;
        }

        /**
         * Code of the constant, up to 261 here.
         */
        private int intValue;
        /**
         * Registers each constant as the class initializes.
         */
        eListe_Variable_General_CMD(int value) {
            intValue = value;
            // Keyed by full int code, so 260 and 4 stay distinct entries.
            getMappings().put(value, this);
        }

        /**
         * Returns null for unknown codes; index(173) returns Montant.
         */
        public static eListe_Variable_General_CMD index(int value)
        {
            // Lookup by boxed code.
            return getMappings().get(value);
        }
        /**
         * Returns the code unchanged, e.g. Luminosite_Auto gives 261.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Field codes for authentication and configuration values sent at login. Codes run from 0 to
     * 350 with gaps (e.g. 13, 15, 19), and Valeur (254) sits between 253 and 260 in declaration
     * order.
     */
    public enum eListe_Variable_Authentification
    {
        No_Voiture(0),
        Desactive_Compression(1),
        Code(2),
        Code_Hash(3),
        Premiere_Connexion(4),
        Autorisation_Code(5),
        HID(6),
        Vehicule_ID(7),
        Chauffeur_ID(8),
        Ref_TA_ID(9),
        Version_Groupe(10),
        Version_Numero(11),
        Key(12),
        Desactive_Couleur_Differente_Prise_Appel(14),
        Desactive_Vehicule_En_Debutant(16),
        Desactive_Bluetooth(17),
        Affiche_Appel_ID_Dans_Appel(18),
        IPAdresse(20),
        SIM_IMSI(22),
        SIM_ICCID(24),
        SIM_DEVICEID(26),
        Version_OS(27),
        Device_Data(28),
        GPIO_Statut(29),
        No_TPS(30),
        No_TVQ(31),
        Employe_ID(32),
        Pocket_Number(33),
        Active_Demande_Assistance(34),
        Date_Expiration_Carte_Chauffeur(35),
        Delai_Reprise_Appel_Automatique(36),
        Delai_Entre_Prise_Appel_En_Attente(38),
        Delai_Entre_Bouton_Embarquement_Debarquement(39),
        Frequence_Rafraichir_GPS(40),
        Entete_Coupon(42),
        Chauffeur_Nom_Complet(44),
        Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive(45),
        Type_Zonage_Principal(46),
        Delais_Attente_Cancel_Appel_Maximum(47),
        Delais_Attente_Ferme_Appel(48),
        Delais_Attente_Cancel_Appel(49),
        Type_Cartographie(50),
        Delais_Attente_Appel_Telephonique(51),
        Type_Config_TA(52),
        TA_Active_Argent_Percu(53),
        Employe_Option_Rotation_Carte(54),
        Employe_Option_Beep_Appel_Attente(55),
        Vehicule_Option_EnDirection(56),
        Vehicule_Option_Bouton_Arrive_Chez_Client(57),
        Vehicule_Option_Cancelle_Appel(58),
        Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone(59),
        Type_Interface_Design(60),
        Type_Routing(61),
        Type_Expression(64),
        Type_Sonnerie_Message(66),
        Type_Sonnerie_Recoit_Appel(67),
        Employe_Option_Active_SEV(69),
        Vehicule_Option_TA_Direction_3D(70),
        Vehicule_Option_Retire_Cancelle_Appel(71),
        Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client(72),
        Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client(73),
        Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client(74),
        Delais_Attente_Appel_Telephonique_Minimum(75),
        Vehicule_Option_Bouton_VAD_Visible(76),
        Vehicule_Option_VAD_Demande_Transaction_Premiere_Connexion(77),
        TA_MDT_Voir_Destination_Popup_Mode_Paiement(78),
        TA_MDT_Nombre_Accompagnateur_Popup_Mode_Paiement(79),
        Employe_Option_Traffic_Sur_Carte(80),
        Employe_Option_Beep_Appel_Attente_Seulement_Un_Beep(82),
        Employe_Option_Beep_Appel_Attente_Desactive_Lors_Appel(83),
        TA_MDT_Active_Saisie_Montant_Annulation_Tardive(84),
        TA_MDT_Active_Arrive_Depot_Automatiquement(85),
        TA_MDT_Termine_Tournee_Seulement_Au_Quitter(86),
        TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot(87),
        TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement(88),
        TA_MDT_Active_Popup_Mode_Paiement(89),
        Active_Compteur_Virtuel_Appel(90),
        Compteur_Cout_Depart(91),
        Compteur_Cout_KM(92),
        Compteur_Cout_Attente(93),
        CompteurVirtuel_Maximum_Vitesse_Pour_Attente(94),
        TA_Compteur_Cout_Minimum(95),
        TA_Cout_Voyage_Total_Blanc(96),
        TA_Cout_Voyage_Client_Blanc(97),
        Vehicule_Calendrier_Actif(98),
        Force_Ferme_Appel_Avec_Fermeture_Compteur(99),
        Vehicule_Option_Imprimer_Recu(100),
        Vehicule_Option_Distribution_Vehicule(101),
        Vehicule_Option_Appel_En_Attente(102),
        Vehicule_Option_Voir_Restriction_Employe(103),
        Vehicule_Option_Favoris(104),
        Vehicule_Option_Configuration_Bouton_Panic(105),
        Vehicule_Option_Carte_Credit(106),
        Vehicule_Option_Options_Chaffeur(107),
        Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente(108),
        Vehicule_Option_Pause_Cafe(109),
        Vehicule_Option_Bouton_Embarquement_Debarquement_Client(110),
        Vehicule_Option_Voir_Appel_Attente_Dans_Appel(111),
        Fenetre_Ouverture(112),
        Vehicule_Peut_Faire_Pickup(113),
        Desactive_Dome_Bleu(114),
        Desactive_Dome_Rouge(115),
        Desactive_Prise_Appel_Attente(116),
        Desactive_Prise_Appel_Attente_Compteur_Allume(117),
        Desactive_Prise_Appel_Attente_Pas_Accroche(118),
        Desactive_Prise_Appel_Attente_Hors_Service(119),
        Desactive_Toutes_Options_Avec_Hors_Service(120),
        Desactive_Toutes_Options_Avec_Sur_Appel(121),
        Desactive_Imprimante(122),
        Vehicule_Option_Bouton_SEV_Visible(123),
        Vehicule_Option_Luminosite(124),
        Vehicule_Option_Recuperer_Tournee_Fournisseur(125),
        Vehicule_Option_Navigation_Evite_Route_Payante(126),
        Vehicule_Option_Navigation_Type_Itineraire(127),
        Voir_Liste_Vehicule_Info_Zonage(128),
        Option_SEV_Limousine_Visible(129),
        Active_Verification_GPIO(130),
        Ignore_Verification_GPIO_Ecran_TA(131),
        Desactive_Envoi_Statut_GPIO(132),
        TA_MDT_Active_Popup_Info_Client_Appareil(133),
        TA_MDT_Active_Popup_Info_Client_Deficience(134),
        TA_MDT_Active_Popup_Info_Client_Remarque(135),
        Navigation_Google_APIKey(136),
        External_Email(137),
        External_Token(138),
        PTT_URL(139),
        Appel_Telephonique_Actif(140),
        Option_SEV_Bouton_Dissocier_Mandataire(141),
        Temps_Maximum_Activites_Zonage(142),
        Active_Bouton_Argent_Avant_Client_A_Bord(143),
        Delais_Bouton_Argent_Apres_Client_A_Bord(144),
        Option_SEV_Papier_Seulement(145),
        Detection_Non_Mouvement_Nombre_Minute_Verification(146),
        Detection_Non_Mouvement_Nombre_Minute_Popup(147),
        Detection_Non_Mouvement_Nombre_Metre(148),
        Option_SEV_Ouvre_Transaction_Fermeture_Appel(149),
        Employe_Option_Message_Vehicule(150),
        Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire(151),
        Employe_Option_Active_Fonction_Prototype(152),
        Vehicule_Option_Active_SoftMeter(153),
        Employe_Option_Zonage_Extra(154),
        Numero_Plaque(155),
        Employe_Option_Loop_Sonnerie_Appel(156),
        Chauffeur_Numero_Permis_SAAQ(157),
        Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule(158),
        Desactive_Toutes_Options_Avec_Compteur_Allume(159),
        Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente(160),
        Employe_Option_Volume_Son_General(161),
        Employe_Option_Volume_Son_Navigation(162),
        Employe_Option_Volume_Son_Beep_Appel_En_Attente(163),
        Employe_Option_Volume_Son_PTT(164),
        Active_Cacher_Rang_Accrochage(166),
        Vehicule_Numero_Accessoire_Gouvernemental(167),
        Active_Bloqueur_Ecran(168),
        Desactive_Background_Prise_Appel_Attente(169),
        Active_Bouton_1047(170),
        Desactive_Voir_Distance_Appel_Attente(171),
        Pourcent_TPS(172),
        Pourcent_TVQ(173),
        Active_Bouton_1052(175),
        Active_Bouton_Pickup(176),
        Auto_Fermeture_Apres_Deconnexion(178),
        Active_Bouton_Coupon_Engagement_Qualite_STL(179),
        Active_Repondre_Message(180),
        Unique_Compagnie_ID(181),
        Direction_3D_Google_Ouvre_Avec_Latitude_Longitude(183),
        Memo_Delai_Actuel_Seconde(184),
        Active_Recherche_Adresse_Osmand(185),
        Bloqueur_Delai(186),
        Bloqueur_Distance(187),
        Bloqueur_Vitesse(188),
        Liste_Printer(189),
        Desactive_Ferme_Appel_Avec_Fermeture_Compteur(190),
        Option_SEV_Defaut_Transaction_Nom_Entreprise(191),
        Active_Option_Filtre_Appel_Attente(192),
        Option_SEV_Defaut_Transaction_TVQ_Entreprise(193),
        Recentrage_Automatique_Secondes(194),
        Option_SEV_Entete_Transaction(195),
        Active_Camera_Background(196),
        Camera_Background_Garder_En_Memoire_Semaine(197),
        Desactive_Prix_Minimum_Taximetre_Dans_Appel(198),
        Compteur_Redevance(199),
        Com_ODB2(200),
        Bouton_Arrive_Chez_Client_Actif_Immediatement(201),
        GPS_Max_Accuracy(202),
        GPS_Desactive_Network(204),
        TA_MDT_Voir_Nombre_Minute_Max_NoBlock(205),
        TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee(206),
        TA_MDT_Masquer_Plage_Horaire_Embarquement(207),
        TA_MDT_Masquer_Plage_Horaire_Debarquement(208),
        TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire(209),
        TA_MDT_Doit_Confirmer_Numero_Carte(210),
        TA_MDT_Active_Reporter_Dans_Mode_Paiement(211),
        TA_MDT_Active_Annulation_Porte(212),
        TA_MDT_Desactive_Changement_Mode_Paiement_Accompagnateur_Obligatoire(213),
        TA_MDT_Active_Ajout_Usager_OnTheFly(214),
        TA_MDT_Desactive_Ajout_Accompagnateur(215),
        TA_MDT_Delais_Bouton_Arrive(216),
        TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA(217),
        TA_MDT_Delais_Bouton_Depart(218),
        TA_MDT_Active_Event_Pour_Fournisseur_Externe(219),
        Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement(220),
        Vehicule_Option_Active_Compteur_Virtuel_Appel(221),
        Active_EnDirection_Seulement_Si_ClientABord(222),
        Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel(223),
        TA_MDT_Active_Bouton_Message_Journee_Travail_Dans_Historique(224),
        TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire(225),
        TA_MDT_Permet_Modification_Nombre_Minute_Heure_Tombe(226),
        TA_MDT_Active_Voir_Info_Arret_Groupe(227),
        TA_MDT_Desactive_Retrait_Accompagnateur(228),
        TA_MDT_Desactive_Heure_Estimee_Arrivee_Navigation(229),
        TA_MDT_Masquer_Nombre_Total_Activite(230),
        TA_MDT_Masquer_Destination_Dans_Liste_Journee(231),
        TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee(232),
        TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee(233),
        TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire(234),
        TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire(235),
        TA_MDT_Auto_Deconnexion_Dans_Sommaire(236),
        TA_MDT_Active_Hors_Service_En_Terminant_Transport(237),
        TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut(238),
        TA_MDT_Active_Hors_Service_En_Debutant_Transport(239),
        Custom_Son_Alerte_Bleu(240),
        Custom_Son_Alerte_Rouge(241),
        Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle(242),
        TA_MDT_Active_Logout_Au_Quitter(244),
        TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante(245),
        Option_SEV_Defaut_Code_ModePaiement(246),
        Chauffeur_Prenom(250),
        Chauffeur_Nom(251),
        Chauffeur_Photo_URL(252),
        Chauffeur_Peut_Faire_Pickup(253),
        /**
         * Valeur keeps 254 here as in most field enums, with higher codes declared after it.
         */
        Valeur(254),
        /**
         * From here codes exceed 255, so they need more than one byte when encoded.
         */
        Employe_Option_Luminosite_Intensite(260),
        Employe_Option_Luminosite_Auto(261),
        Vehicule_Option_Recherche_Adresse(263),
        Vehicule_Option_Bouton_Menu_Appels_Visible(264),
        Vehicule_Option_Bouton_Menu_Transport_Medical_Visible(265),
        Vehicule_Option_Bouton_Menu_Transport_Adapte_Visible(266),
        Vehicule_Option_Bouton_Menu_Transport_Collectif_Visible(267),
        Vehicule_Option_Bouton_Menu_Options_Visible(268),
        Vehicule_Option_Bouton_Menu_Historique_Visible(269),
        TA_MDT_Delais_Heure_Fin_de_Tournee_Rouge(280),
        TA_MDT_Active_Bouton_Historique_Message(282),
        TA_MDT_Delais_Auto_Retour_Garage(284),
        TA_MDT_Nombre_Minute_Verification_Arrive_Automatique(287),
        TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR(288),
        TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant(289),
        TA_MDT_Active_Compteur_Oublie(290),
        TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix(291),
        TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement(292),
        TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart(293),
        TA_MDT_Desactive_Affichage_Annonce_Generale(294),
        TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot(295),
        TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement(296),
        TA_MDT_Active_Verification_Avant_Arrive_Position_GPS(297),
        TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement(298),
        TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire(299),
        TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre(302),
        TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge(303),
        TA_MDT_Retire_Redevance_Taximetre(304),
        TA_MDT_Desactive_Retire_HorsService(305),
        TA_MDT_Desactive_Ferme_Automatique_Acceptation_Appel_Lors_Obligatoire(306),
        TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement(307),
        TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS(308),
        TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant(309),
        TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique(310),
        /**
         * Highest code in the file's field enums.
         */
        TC_MDT_Retire_Redevance_Taximetre(350);

        /**
         * Not initialized at declaration, so the constants' registrations are kept.
         */
        private static HashMap<Integer, eListe_Variable_Authentification> mappings;
        /**
         * Lazily creates the map shared by the constructors and index.
         */
        private static HashMap<Integer, eListe_Variable_Authentification> getMappings()
        {
            // Unlocked check used on every call after creation.
            if (mappings == null) {
                // Lock guards the single creation.
                synchronized (eListe_Variable_Authentification.class) {
                    if (mappings == null) {
                        // Inner check stops a second map from being created.
                        mappings = new HashMap<Integer, eListe_Variable_Authentification>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code fixed per constant.
         */
        private int intValue;
        /**
         * Registers each constant when constructed.
         */
        eListe_Variable_Authentification(int value) {
            intValue = value;
            // A repeated code would overwrite the previous constant's entry.
            getMappings().put(value, this);
        }

        /**
         * Returns null for undeclared codes such as 13; index(350) returns
         * TC_MDT_Retire_Redevance_Taximetre.
         */
        public static eListe_Variable_Authentification index(int value)
        {
            // Map lookup by boxed code.
            return getMappings().get(value);
        }
        /**
         * Returns the declared code, not the ordinal.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Simple command codes. Like the other command enums, unknown codes fall back to Inconnue
     * instead of null.
     */
    public enum eListe_Commande_Simple
    {
        /**
         * Fallback returned by index for any code without a constant; it is itself registered
         * under -2, so index(-2) also returns it.
         */
        Inconnue(-2),
        Type_Communication_Inconnue(0),
        Commande_Inconnue(1);

        /**
         * Filled by the constructors during class initialization; no declaration initializer so
         * entries are not lost.
         */
        private static HashMap<Integer, eListe_Commande_Simple> mappings;
        /**
         * Creates the map on first use.
         */
        private static HashMap<Integer, eListe_Commande_Simple> getMappings()
        {
            // Unlocked fast path.
            if (mappings == null) {
                // One-time creation under the class lock.
                synchronized (eListe_Commande_Simple.class) {
                    if (mappings == null) {
                        // Created only if still missing.
                        mappings = new HashMap<Integer, eListe_Commande_Simple>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant, including Inconnue.
         */
        eListe_Commande_Simple(int value) {
            intValue = value;
            // Keyed by code, so index(1) returns Commande_Inconnue.
            getMappings().put(value, this);
        }

        /**
         * Never returns null: index(5) finds nothing and yields Inconnue.
         */
        public static eListe_Commande_Simple index(int value)
        {
            eListe_Commande_Simple result = getMappings().get(value);
            // Missing code is mapped to the fallback constant rather than passed back as null.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Type_Communication_Inconnue gives 0.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * SEV command codes, mostly even from 2 to 26, with Renew_Certificat_Mandataire at 25. Unknown
     * codes resolve to Inconnue.
     */
    public enum eListe_Commande_SEV
    {
        Inconnue(-2),
        Information_SEV(2),
        Configuration(4),
        Rapport(6),
        Liste_Transaction(10),
        Demande_Transaction(12),
        Transaction(14),
        Changement_Transaction(16),
        Note_Credit(18),
        Rapport_Liste_Transaction(20),
        Rapport_Liste_Sommaire_Ventes(22),
        Rapport_Information_Sommaire_Ventes(24),
        Renew_Certificat_Mandataire(25),
        Dissocier_Mandataire(26);

        /**
         * Map filled while constructing the constants.
         */
        private static HashMap<Integer, eListe_Commande_SEV> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_SEV> getMappings()
        {
            // Unlocked check after first creation.
            if (mappings == null) {
                // Class lock around creation.
                synchronized (eListe_Commande_SEV.class) {
                    if (mappings == null) {
                        // Creation happens once.
                        mappings = new HashMap<Integer, eListe_Commande_SEV>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant under its code.
         */
        eListe_Commande_SEV(int value) {
            intValue = value;
            // index(14) will return Transaction.
            getMappings().put(value, this);
        }

        /**
         * Returns Inconnue for undeclared codes such as 3 or 8, never null.
         */
        public static eListe_Commande_SEV index(int value)
        {
            eListe_Commande_SEV result = getMappings().get(value);
            // Null from the map becomes the Inconnue fallback.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Dissocier_Mandataire gives 26.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Printer-mode command codes: only 0 and 1 are real commands; anything else resolves to
     * Inconnue.
     */
    public enum eListe_Commande_Mode_Imprimante
    {
        Inconnue(-2),
        Envoi_Demande_Information_Mode_Imprimante(0),
        Arriver_Demande_Information_Mode_Imprimante(1);

        /**
         * Filled by constructors; no initializer.
         */
        private static HashMap<Integer, eListe_Commande_Mode_Imprimante> mappings;
        /**
         * Creates the map on first request.
         */
        private static HashMap<Integer, eListe_Commande_Mode_Imprimante> getMappings()
        {
            // Fast unlocked path.
            if (mappings == null) {
                // Class-object lock for creation.
                synchronized (eListe_Commande_Mode_Imprimante.class) {
                    if (mappings == null) {
                        // Creates the map only when absent.
                        mappings = new HashMap<Integer, eListe_Commande_Mode_Imprimante>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code.
         */
        private int intValue;
        /**
         * Registers each of the three constants.
         */
        eListe_Commande_Mode_Imprimante(int value) {
            intValue = value;
            // Keyed by code for index.
            getMappings().put(value, this);
        }

        /**
         * index(2) returns Inconnue; only -2, 0 and 1 are registered.
         */
        public static eListe_Commande_Mode_Imprimante index(int value)
        {
            eListe_Commande_Mode_Imprimante result = getMappings().get(value);
            // Substitutes Inconnue for a missing entry.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Arriver_Demande_Information_Mode_Imprimante gives 1.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Debug command codes grouped in ranges: 0 to 4 for requests, 50 to 52 for information, 101
     * and 110, then 200 to 202. Gaps resolve to Inconnue.
     */
    public enum eListe_Commande_Debug
    {
        Inconnue(-2),
        Envoi_Reset_GPS(0),
        Envoi_Demande_Debug_LogErreur(1),
        Envoi_Demande_Debug_LogEvenement(2),
        Envoi_Demande_Debug_GPS(3),
        Envoi_Demande_Scan_GPS(4),
        Envoi_Information_LogErreur(50),
        Envoi_Information_LogEvenement(51),
        Envoi_Information_GPS(52),
        Envoi_Set_Option_XML(101),
        Envoi_CMD(110),
        Envoi_Shutdown(200),
        Envoi_Logout(201),
        Envoi_Test(202);

        /**
         * Map left uninitialized at declaration so constructor entries survive.
         */
        private static HashMap<Integer, eListe_Commande_Debug> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_Debug> getMappings()
        {
            // Unlocked check.
            if (mappings == null) {
                // Lock guards creation.
                synchronized (eListe_Commande_Debug.class) {
                    if (mappings == null) {
                        // Creates once.
                        mappings = new HashMap<Integer, eListe_Commande_Debug>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Debug(int value) {
            intValue = value;
            // index(110) will return Envoi_CMD.
            getMappings().put(value, this);
        }

        /**
         * index(5) returns Inconnue because no constant declares 5.
         */
        public static eListe_Commande_Debug index(int value)
        {
            eListe_Commande_Debug result = getMappings().get(value);
            // Missing key leads to the fallback.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Envoi_Shutdown gives 200.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Server communication command codes from 0 to 50 with gaps (13, 15 to 17, and others); each
     * gap resolves to Inconnue.
     */
    public enum eListe_Commande_Comm_Serveur
    {
        Inconnue(-2),
        Ajout_Appel_Repartition(0),
        Ajout_Sequence(1),
        Ajout_Appel(2),
        Ajout_Message(3),
        Message_Bienvenue(4),
        Message_Bonjour_Serveur(5),
        Fin_Demande_Assistance(6),
        Ajout_TransportCollectif(7),
        Message_Lu(8),
        Message_Reponse(9),
        Arriver_Message_Custom(10),
        Arriver_Message_TA(11),
        Annulation_Appel(12),
        Rappel_Appel(14),
        Confirmation_Montant_Appel(18),
        Event_Modification_TA(20),
        Event_Modification_TM(22),
        Statut_Appel_Telephonique(30),
        Message_Custom_Lu(36),
        Demande_Retrait_Desactivation_Par_Serveur(50);

        /**
         * Filled by the constructors during class setup.
         */
        private static HashMap<Integer, eListe_Commande_Comm_Serveur> mappings;
        /**
         * Creates the map lazily.
         */
        private static HashMap<Integer, eListe_Commande_Comm_Serveur> getMappings()
        {
            // Skips the lock once created.
            if (mappings == null) {
                // Lock on the enum class.
                synchronized (eListe_Commande_Comm_Serveur.class) {
                    if (mappings == null) {
                        // Single creation.
                        mappings = new HashMap<Integer, eListe_Commande_Comm_Serveur>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Comm_Serveur(int value) {
            intValue = value;
            // index(12) will return Annulation_Appel.
            getMappings().put(value, this);
        }

        /**
         * index(13) returns Inconnue, not null.
         */
        public static eListe_Commande_Comm_Serveur index(int value)
        {
            eListe_Commande_Comm_Serveur result = getMappings().get(value);
            // Null lookup result replaced by Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Message_Lu gives 8.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * TCT command codes starting at 1; code 0 has no constant here, so index(0) returns Inconnue.
     */
    public enum eListe_Commande_TCT
    {
        Inconnue(-2),
        Demande_Liste_Trajet_Journee(1),
        Demande_Trajet(2),
        Retourne_Liste_Trajet_Journee(3),
        Retourne_Trajet(4),
        Termine_Trajet(5),
        Change_Prix_Trajet(6),
        Cancelle_Porte(10),
        Change_Mode_Paiement(12),
        Envoi_Absent(14),
        Envoi_Remettre_Usager(15),
        Envoi_Embarquement_Debarquement_Fait(16),
        Envoi_Valide_Mode_Paiment(18),
        Envoi_Prix_Compteur(20),
        Envoi_Termine_Trajet(22),
        Envoi_Ajout_Client(24),
        Envoi_Commentaire_Vehicule(26),
        Retourne_Trajet_TCA(30),
        Ajout_Passage_Membre(38),
        Demande_Information_Carte_Membre(40),
        Retourne_Demande_Information_Carte_Membre(41),
        Retourne_Prix_Trajet(50);

        /**
         * No initializer so constructor registrations are kept.
         */
        private static HashMap<Integer, eListe_Commande_TCT> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_TCT> getMappings()
        {
            // Unlocked fast path.
            if (mappings == null) {
                // Creation under class lock.
                synchronized (eListe_Commande_TCT.class) {
                    if (mappings == null) {
                        // Created at most once.
                        mappings = new HashMap<Integer, eListe_Commande_TCT>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant under its code.
         */
        eListe_Commande_TCT(int value) {
            intValue = value;
            // index(50) will return Retourne_Prix_Trajet.
            getMappings().put(value, this);
        }

        /**
         * Undeclared codes such as 0 or 7 give Inconnue.
         */
        public static eListe_Commande_TCT index(int value)
        {
            eListe_Commande_TCT result = getMappings().get(value);
            // Fallback when the map has no entry.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Envoi_Absent gives 14.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Medical transport command codes; only nine codes are declared, so most values resolve to
     * Inconnue.
     */
    public enum eListe_Commande_Transport_Medical
    {
        Inconnue(-2),
        Demande_Route_Journee(0),
        Retourne_Route_Journee(1),
        Demande_Route(6),
        Retourne_Route(7),
        Change_Statut_Vehicule(10),
        Envoi_Set_Deplacement_Fait(12),
        Termine_Route(20),
        Confirmation_Message_Route(30);

        /**
         * Filled by constructors; deliberately uninitialized at declaration.
         */
        private static HashMap<Integer, eListe_Commande_Transport_Medical> mappings;
        /**
         * Creates the map lazily.
         */
        private static HashMap<Integer, eListe_Commande_Transport_Medical> getMappings()
        {
            // Unlocked check.
            if (mappings == null) {
                // Lock on enum class for creation.
                synchronized (eListe_Commande_Transport_Medical.class) {
                    if (mappings == null) {
                        // Creates only when missing.
                        mappings = new HashMap<Integer, eListe_Commande_Transport_Medical>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Transport_Medical(int value) {
            intValue = value;
            // index(7) will return Retourne_Route.
            getMappings().put(value, this);
        }

        /**
         * index(2) returns Inconnue since no constant has code 2.
         */
        public static eListe_Commande_Transport_Medical index(int value)
        {
            eListe_Commande_Transport_Medical result = getMappings().get(value);
            // Missing entry replaced by Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Termine_Route gives 20.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Adapted transport command codes: 0 to 8 and 10 to 14 are contiguous, then sparser codes up
     * to 80. Code 9 is unused and resolves to Inconnue.
     */
    public enum eListe_Commande_Transport_Adapte
    {
        Inconnue(-2),
        Demande_Sequence_Journee(0),
        Retourne_Sequence_Journee(1),
        Demande_Sequence(2),
        Retourne_Sequence(3),
        Termine_Sequence(4),
        Termine_Sequence_Data(5),
        Change_Prix_Sequence(6),
        Change_Remarque_Voiture_Sequence(7),
        Cancelle_Porte_Sequence_Data(8),
        Change_Sequence_Statut_Vehicule(10),
        Change_Mode_Paiement(11),
        Demande_Assignation_Automatique(12),
        Retourne_Assignation_Automatique(13),
        Envoi_Arrive_Sequence_Data(14),
        Envoi_Remarque_Sequence_Data(16),
        Envoi_Ajout_Usager(18),
        Envoi_Message_Tournee_Giro(20),
        Envoi_Message_Timeout_Cancelle_Porte(30),
        Envoi_Message_OK_Cancelle_Porte(32),
        Envoi_Confirmation_Sequence(40),
        Confirmation_Message_Sequence(50),
        Change_Montant_Annulation_Tardive(60),
        Envoi_Odometre(70),
        Recupere_Tournee_Fournisseur(80);

        /**
         * No initializer, so the constants' registrations are preserved.
         */
        private static HashMap<Integer, eListe_Commande_Transport_Adapte> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_Transport_Adapte> getMappings()
        {
            // Fast path without locking.
            if (mappings == null) {
                // Lock guards creation.
                synchronized (eListe_Commande_Transport_Adapte.class) {
                    if (mappings == null) {
                        // Single creation.
                        mappings = new HashMap<Integer, eListe_Commande_Transport_Adapte>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Transport_Adapte(int value) {
            intValue = value;
            // index(12) will return Demande_Assignation_Automatique.
            getMappings().put(value, this);
        }

        /**
         * index(9) returns Inconnue.
         */
        public static eListe_Commande_Transport_Adapte index(int value)
        {
            eListe_Commande_Transport_Adapte result = getMappings().get(value);
            // Null from the map becomes Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Envoi_Odometre gives 70.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Credit card command codes; 3 and 6 to 19 are unused and resolve to Inconnue.
     */
    public enum eListe_Commande_Carte_Credit
    {
        Inconnue(-2),
        Demande_Pre_Autorisation_Carte_Credit(0),
        Demande_Autorisation_Transaction_Existante(1),
        Demande_Rafraichir_Liste_Transaction(2),
        Changement_Mode_Carte_Credit(4),
        Demande_Autorisation_Carte_Credit(5),
        Retour_Liste_Transaction(20),
        Transaction_Carte_Credit_Complete(22),
        Annulation_Pre_Autorisation_Carte_Credit(24);

        /**
         * Filled by the constructors.
         */
        private static HashMap<Integer, eListe_Commande_Carte_Credit> mappings;
        /**
         * Creates the map lazily.
         */
        private static HashMap<Integer, eListe_Commande_Carte_Credit> getMappings()
        {
            // Unlocked check.
            if (mappings == null) {
                // Creation under class lock.
                synchronized (eListe_Commande_Carte_Credit.class) {
                    if (mappings == null) {
                        // Created once.
                        mappings = new HashMap<Integer, eListe_Commande_Carte_Credit>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Carte_Credit(int value) {
            intValue = value;
            // index(22) will return Transaction_Carte_Credit_Complete.
            getMappings().put(value, this);
        }

        /**
         * index(3) returns Inconnue.
         */
        public static eListe_Commande_Carte_Credit index(int value)
        {
            eListe_Commande_Carte_Credit result = getMappings().get(value);
            // Fallback for a missing entry.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Demande_Autorisation_Carte_Credit gives 5.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Dispatch command codes from 0 to 100 with gaps; undeclared values such as 5 resolve to
     * Inconnue.
     */
    public enum eListe_Commande_Repartition
    {
        Inconnue(-2),
        Demande_Appel(0),
        Demande_Dernier_Appel(1),
        Retourne_Appel(2),
        Retourne_Appel_Adresse_Multiple(3),
        Refuse_Appel(4),
        Confirme_Acceptation_Appel_Seulement(6),
        Termine_Appel(10),
        Cancelle_Appel_Porte(12),
        Retire_Cancelle_Appel_Porte(13),
        Remise_Appel(14),
        Envoi_Statut_Option_Appel(16),
        Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(18),
        Demande_Liste_Appel_Attente(20),
        Demande_Prise_Appel_Attente(22),
        Confirme_Prise_Appel_Attente(24),
        Retour_Liste_Appel_Attente(26),
        Retour_Liste_Appel_Adresse_Pickup(28),
        Demande_Jumelage(30),
        Demande_Changement_Destination_AAM(36),
        Demande_NoShow_Pickup_AAM(37),
        Demande_Ajout_Pickup_AAM(38),
        Ajuste_Nombre_Checking_Pickup_AAM(39),
        Demande_Verification_Coupon_Engagement_Qualite_STL(40),
        Retour_Verification_Coupon_Engagement_Qualite_STL(41),
        Code_1047(50),
        Code_1052(55),
        Envoi_Demande_Pickup(56),
        Envoi_Message_PreEnregistre(64),
        Envoi_Montant_Argent_Appel(80),
        Mise_a_Jour_Position_GPS_Appel(100);

        /**
         * No initializer so entries added during construction remain.
         */
        private static HashMap<Integer, eListe_Commande_Repartition> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_Repartition> getMappings()
        {
            // Unlocked fast path.
            if (mappings == null) {
                // Lock for creation.
                synchronized (eListe_Commande_Repartition.class) {
                    if (mappings == null) {
                        // Created only if absent.
                        mappings = new HashMap<Integer, eListe_Commande_Repartition>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Repartition(int value) {
            intValue = value;
            // index(30) will return Demande_Jumelage.
            getMappings().put(value, this);
        }

        /**
         * index(5) returns Inconnue.
         */
        public static eListe_Commande_Repartition index(int value)
        {
            eListe_Commande_Repartition result = getMappings().get(value);
            // Null replaced by Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Mise_a_Jour_Position_GPS_Appel gives 100.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * General command codes from 0 to 220 with many gaps (5, 6, 11 and others), each resolving to
     * Inconnue.
     */
    public enum eListe_Commande_General_CMD
    {
        Inconnue(-2),
        Change_Frequence_GPS(0),
        Demande_Heure_Serveur(1),
        Retourne_DateHeure_Serveur(2),
        Mise_a_Jour(3),
        Envoi_LogErreur(4),
        Envoi_Shutdown(7),
        Envoi_AutoLogin(8),
        Envoi_Logout(9),
        Envoi_Demande_Assistance(10),
        Changement_Mode_Demande_Assistance(12),
        Demande_Statut_Mode_Demande_Assistance(14),
        Statut_Mode_Demande_Assistance(16),
        Abonnement_Information_Zonage(18),
        Retour_Information_Zonage(20),
        Abonnement_Pause_Cafe(21),
        Abonnement_Position_Accrochage(22),
        Abonnement_Appel_En_Attente(23),
        Retour_Position_Sur_Zonage(24),
        Information_Pause_Cafe(25),
        Vertice_Zonage(26),
        Retour_Information_Repartition(28),
        Demande_Date_Verification_Panique(30),
        Envoi_Date_Verification_Panique(32),
        Update_Date_Verification_Panique(34),
        Demande_Liste_Restriction(36),
        Demande_Inspecteur_Identite_Chauffeur(38),
        Abonnement_Activite_Zonage(40),
        Retour_Liste_Nouvelle_Activite_Zonage(42),
        Changement_Nouveau_Favoris(44),
        Abonnement_Adresse_Pickup(47),
        Abonnement_Favoris(48),
        Retour_Liste_Favoris(50),
        Liste_Annonce_Generale(52),
        Lecture_Annonce_Generale(53),
        Demande_Liste_Zonage_EnDirection(55),
        Envoi_EnDirection_ZonageID(56),
        Changement_Options_Chauffeur(58),
        Fermeture_Systeme(60),
        Envoi_Info_Taximetre_Virtuel(66),
        Envoi_Info_Taximetre_Virtuel_TraceGPS(67),
        Retour_Avertissement_Appel_Attente(70),
        Envoi_Demande_Memo(72),
        Envoi_Demande_Message(73),
        Envoi_Demande_Liste_Memo(74),
        Envoi_Demande_Liste_Appel_Precedent(75),
        Envoi_Demande_Liste_Message(76),
        Envoi_Demande_Appel_Telephonique(77),
        Retour_Liste_MemoMessage(78),
        Retour_Liste_Historique_Appels(79),
        Envoi_Message_Vehicule(80),
        Envoi_Demande_Transaction_VAD(81),
        Envoi_Demande_Liste_VAD(82),
        Envoi_Information_VAD(83),
        Envoi_Demande_Historique_Journe_Travail_TA(85),
        Envoi_Demande_Historique_Annonce_Generale(86),
        Retour_Historique_Annonce_Generale(87),
        Demande_Liste_Mode_Paiement_TA(90),
        Retour_Liste_Mode_Paiement_TA(91),
        Demande_Liste_Mode_Paiement_TCT(92),
        Retour_Liste_Mode_Paiement_TCT(93),
        Liste_Remarque_MDT_TA(94),
        Demande_Liste_Bloqueur_Exclusion(96),
        Retour_Liste_Bloqueur_Exclusion(97),
        Demande_Configuration_TA(98),
        Retour_Configuration_TA(99),
        Envoi_Statut_GPIO(100),
        Demande_Configuration(102),
        Retour_Configuration(103),
        Envoi_Meter_Statistics(110),
        Envoi_Demande_Historique_Message_TA(120),
        Retour_Historique_Message_TA(121),
        Envoi_Set_Pause_Cafe(150),
        Demande_Liste_Vehicule_Complet_Zonage(180),
        Envoi_Liste_Vehicule_Complet_Zonage(181),
        Envoi_Info_ODB2(200),
        Envoi_Verrouillage_Ecran(220);

        /**
         * Filled by constructors; not initialized at declaration.
         */
        private static HashMap<Integer, eListe_Commande_General_CMD> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eListe_Commande_General_CMD> getMappings()
        {
            // Unlocked check.
            if (mappings == null) {
                // Creation under class lock.
                synchronized (eListe_Commande_General_CMD.class) {
                    if (mappings == null) {
                        // Single creation.
                        mappings = new HashMap<Integer, eListe_Commande_General_CMD>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_General_CMD(int value) {
            intValue = value;
            // index(100) will return Envoi_Statut_GPIO.
            getMappings().put(value, this);
        }

        /**
         * index(5) and index(6) both return Inconnue.
         */
        public static eListe_Commande_General_CMD index(int value)
        {
            eListe_Commande_General_CMD result = getMappings().get(value);
            // Missing entry becomes Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Envoi_Verrouillage_Ecran gives 220.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Authentication command codes: 0 to 5 and 10; anything else resolves to Inconnue.
     */
    public enum eListe_Commande_Authentification
    {
        Inconnue(-2),
        Authentification(0),
        Authentification_OK(1),
        Authentification_Echec(2),
        Authentification_Echec_HID(3),
        Authentification_Echec_HID_CodeErrone(4),
        Authentification_Echec_HID_CodeEpuise(5),
        Authentification_Directe(10);

        /**
         * Filled by the constructors during class initialization.
         */
        private static HashMap<Integer, eListe_Commande_Authentification> mappings;
        /**
         * Creates the map lazily.
         */
        private static HashMap<Integer, eListe_Commande_Authentification> getMappings()
        {
            // Fast unlocked path.
            if (mappings == null) {
                // Lock guards creation.
                synchronized (eListe_Commande_Authentification.class) {
                    if (mappings == null) {
                        // Created once.
                        mappings = new HashMap<Integer, eListe_Commande_Authentification>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Code of the constant.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eListe_Commande_Authentification(int value) {
            intValue = value;
            // index(1) will return Authentification_OK.
            getMappings().put(value, this);
        }

        /**
         * index(6) returns Inconnue.
         */
        public static eListe_Commande_Authentification index(int value)
        {
            eListe_Commande_Authentification result = getMappings().get(value);
            // Null replaced by Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Authentification_Directe gives 10.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Value type codes for fields, contiguous from 0 to 14 plus Inconnue at -2. index(15) or any
     * negative code other than -2 returns Inconnue.
     */
    public enum eType_Champ
    {
        Inconnue(-2),
        eByte(0),
        eString(1),
        eLong(2),
        eSingle(3),
        eDouble(4),
        eShort(5),
        eInteger(6),
        eBoolean(7),
        eDataset(8),
        eDatatable(9),
        eDatarow(10),
        eArray(11),
        eSous_Type_Champ(12),
        eDecimal(13),
        eaByte(14);

        /**
         * Filled by constructors; no initializer.
         */
        private static HashMap<Integer, eType_Champ> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eType_Champ> getMappings()
        {
            // Unlocked check.
            if (mappings == null) {
                // Creation under class lock.
                synchronized (eType_Champ.class) {
                    if (mappings == null) {
                        // Created once.
                        mappings = new HashMap<Integer, eType_Champ>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code; for this enum it equals ordinal() minus one, because Inconnue comes
         * first.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eType_Champ(int value) {
            intValue = value;
            // index(6) will return eInteger.
            getMappings().put(value, this);
        }

        /**
         * Never null: an out-of-range type code gives Inconnue.
         */
        public static eType_Champ index(int value)
        {
            eType_Champ result = getMappings().get(value);
            // Substitutes Inconnue for a missing entry.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. eaByte gives 14.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Message type codes. For each family with a GZip variant the variant's code is one above the
     * plain one: Authentification 0 and 1, General_CMD 10 and 11, up to SEV 50 and 51. Unknown
     * codes such as 2 resolve to Inconnue.
     */
    public enum eType_Communication
    {
        Inconnue(-2),
        /**
         * Registered under -1, so index(-1) returns this constant rather than Inconnue.
         */
        A__Ne_Pas_Utiliser_Les_GZip__A(-1),
        Authentification(0),
        Authentification_GZip(1),
        GPSInfo(3),
        GPSInfo_Extra(4),
        Statut_Vehicule(5),
        Dernier_Statut_Vehicule_Legacy_20170205(6),
        Dernier_Statut_Vehicule(7),
        General_CMD(10),
        General_CMD_GZip(11),
        Transport_Adapte(12),
        Transport_Adapte_GZip(13),
        Repartition(14),
        Repartition_GZip(15),
        TCT(16),
        TCT_GZip(17),
        Transport_Medical(18),
        Transport_Medical_GZip(19),
        Comm_Serveur(20),
        Comm_Serveur_GZip(21),
        Debug(22),
        Debug_GZip(23),
        Carte_Credit(30),
        Carte_Credit_GZip(31),
        Mode_Imprimante(34),
        Mode_Imprimante_GZip(35),
        SEV(50),
        SEV_GZip(51),
        /**
         * Codes 250 to 255 are single constants with no GZip counterpart.
         */
        Confirmation_Commande_Recu(250),
        Pong(253),
        Ping(254),
        Commande_Simple(255);

        /**
         * Filled by the constructors; no declaration initializer.
         */
        private static HashMap<Integer, eType_Communication> mappings;
        /**
         * Lazily creates the map.
         */
        private static HashMap<Integer, eType_Communication> getMappings()
        {
            // Unlocked fast path.
            if (mappings == null) {
                // Lock on the enum class for creation.
                synchronized (eType_Communication.class) {
                    if (mappings == null) {
                        // Created only once.
                        mappings = new HashMap<Integer, eType_Communication>();
                    }
                }
            }
            // Returns the shared map.
            return mappings;
        }

        /**
         * Declared code, up to 255.
         */
        private int intValue;
        /**
         * Registers each constant.
         */
        eType_Communication(int value) {
            intValue = value;
            // index(254) will return Ping and index(253) Pong.
            getMappings().put(value, this);
        }

        /**
         * index(2) or index(8) returns Inconnue.
         */
        public static eType_Communication index(int value)
        {
            eType_Communication result = getMappings().get(value);
            // Missing entry replaced by Inconnue.
            if (result == null) {
                return Inconnue;
            } else {
                return result;
            }
        }
        /**
         * Returns the code, e.g. Repartition_GZip gives 15.
         */
        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Plain data holder with public fields and no behaviour; every field starts at its default (0
     * or null) until the caller assigns it.
     */
    public static class clsVariable
    {
        /**
         * Java bytes are signed, so a code above 127 stored here reads back negative: 254 becomes
         * -2 and must be masked with & 0xFF to get 254 again before a lookup.
         */
        public byte byteChamp_Nom;
        /**
         * Signed byte like the field above; values above 127 need the same masking.
         */
        public byte byteChamp_Type;
        /**
         * Null until assigned; the holder does not create or copy an array.
         */
        public byte[] byteValeur;
    }

    /**
     * Mutable record of one command with public fields; a new instance has Fait false and DateTime
     * at the epoch (time 0).
     */
    public static class clsCommmande_A_Envoyer
    {
        /**
         * Null until assigned.
         */
        public byte[] Commande;
        /**
         * Null until assigned.
         */
        public String Communication;
        /**
         * Defaults to 0.
         */
        public long Event_ID;
        /**
         * Signed byte; values above 127 read back negative unless masked with 0xFF.
         */
        public byte Numero_Commande;
        /**
         * Explicit false, matching the default for boolean fields.
         */
        public boolean Fait = false;
        /**
         * Each instance gets its own Date at millisecond 0, so changing one instance's Date does
         * not affect another.
         */
        public Date DateTime = new Date(0);
    }


}

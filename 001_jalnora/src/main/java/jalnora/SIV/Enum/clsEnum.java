/*
 * Gives each of the program's coded values a Java enum, all nested as static members of one
 * container class. Most enums pair every constant with an explicit integer. The constructor stores
 * that integer and registers the constant in a per-enum HashMap, getValue returns the integer, and
 * index maps an integer back to its constant, returning null when no constant carries that code.
 * Two enums, eType_Message_Recu and eCouleur_Panneau_Accrochage, use the declaration position as
 * the code instead and look it up through the values() array. Each map is filled once while its
 * enum class initializes and is only read after that.
 */
package jalnora.SIV.Enum;

/**
 * Has no fields or methods of its own and only encloses the enums, so callers name them as
 * clsEnum.eType_Routing and so on.
 */
public class clsEnum {		
	
	/**
	 * Three constants coded 0 to 2. index accepts exactly those three values and returns null for
	 * anything else, such as 3 or -1.
	 */
	public static enum eCouleur_Led
	{
        Jaune(0),
        Vert(1),
        Rouge(2);

        /**
         * Code taken from the constant declaration. It does not depend on declaration order, so
         * reordering the constants leaves stored codes valid.
         */
        private int intValue;
        /**
         * Has no initializer because enum constants are constructed before any later static
         * initializer runs. An initializer here would run after the constructors and replace the
         * filled map, so getMappings creates the map instead.
         */
        private static java.util.HashMap<Integer, eCouleur_Led> mappings;
        /**
         * Creates the map on the first call, which comes from the first constructor, and returns
         * that same instance every time after. The null test repeated inside the synchronized
         * block stops a second caller from replacing a map that already exists.
         */
        private static java.util.HashMap<Integer, eCouleur_Led> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Couleur_MessageBox.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eCouleur_Led>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Runs once per constant during class initialization, in declaration order. Any outside
         * call to index triggers that initialization first, so every constant is registered before
         * a lookup can happen.
         */
        eCouleur_Led(int value)
        {
            intValue = value;
            // A second constant with the same code would overwrite this entry, and index would
            // then return the later one. The codes in this enum are distinct, so each has its own
            // key.
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        /**
         * Example: index(1) finds Vert. index(5) finds no key and returns null, so a caller has to
         * check the result before using it.
         */
        public static eCouleur_Led index(int value)
        {
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Codes run from -1 to 8 with no gaps. Aucun holds -1, so a negative code is a real key here:
	 * index(-1) gives Aucun while index(9) gives null.
	 */
	public static enum eType_Couleur_MessageBox
	{
        Aucun(-1),
        Jaune(0),
        Vert(1),
        Rouge(2),
        Gris(3),
        Bleu(4),
        Mauve(5),
        Orange(6),
        Turquoise(7),
        Brun(8);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Couleur_MessageBox> mappings;
        private static java.util.HashMap<Integer, eType_Couleur_MessageBox> getMappings()
        {
            if (mappings == null)
            {
                // The constructors call this during class initialization, which the JVM performs
                // on one thread, so the map already exists before index can be reached from other
                // code.
                synchronized (eType_Couleur_MessageBox.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Couleur_MessageBox>();
                    }
                }
            }
            return mappings;
        }

        eType_Couleur_MessageBox(int value)
        {
            intValue = value;
            // The int key is boxed to Integer and HashMap compares keys with equals, so a later
            // lookup with any int of the same value finds this entry.
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Couleur_MessageBox index(int value)
        {
            // Example: index(3) gives Gris and index(8) gives Brun. Unlike eCouleur_Led, where 2
            // is the highest code, 2 through 8 are all valid here.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Codes 0 to 2. Transport_Adapte is 1 here but 2 in eType_Appel, so a code has to be decoded
	 * with the same enum that produced it.
	 */
	public static enum eType_Appel_Repartition
	{
        Appel(0),
        Transport_Adapte(1),
        Transport_Collectif(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Appel_Repartition> mappings;
        private static java.util.HashMap<Integer, eType_Appel_Repartition> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Appel_Repartition.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Appel_Repartition>();
                    }
                }
            }
            return mappings;
        }

        eType_Appel_Repartition(int value)
        {
            intValue = value;
            // Registration happens inside the constructor, so the map always holds exactly the
            // declared constants: three entries for keys 0, 1 and 2.
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Appel_Repartition index(int value)
        {
            return getMappings().get(value);
        }
	}
	
	/**
	 * Four contiguous codes, 0 to 3. index(4) and any negative value return null.
	 */
	public static enum eType_Statut_Dome
	{
        Ferme(0),
        Allume(1),
        Ferme_Manuellement(2),
        Desactive_Par_Serveur(3);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Statut_Dome> mappings;
        private static java.util.HashMap<Integer, eType_Statut_Dome> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Statut_Dome.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Statut_Dome>();
                    }
                }
            }
            return mappings;
        }

        eType_Statut_Dome(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Statut_Dome index(int value)
        {
            // Example: index(2) gives Ferme_Manuellement. The lookup reads the map only, so it
            // never changes the registered constants.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes start at 1, not 0. An uninitialized int field (0) passed to index yields null rather
	 * than Primaire.
	 */
	public static enum eType_Couleur_Background
	{
        Primaire(1),
        Secondaire(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Couleur_Background> mappings;
        private static java.util.HashMap<Integer, eType_Couleur_Background> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Couleur_Background.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Couleur_Background>();
                    }
                }
            }
            return mappings;
        }

        eType_Couleur_Background(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Couleur_Background index(int value)
        {
            // Example: index(2) gives Secondaire, index(0) gives null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Two constants coded 1 and 2, so index(0) returns null.
	 */
	public static enum eType_Adresse_TM
	{
        Origine(1),
        Destination(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Adresse_TM> mappings;
        private static java.util.HashMap<Integer, eType_Adresse_TM> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Adresse_TM.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Adresse_TM>();
                    }
                }
            }
            return mappings;
        }

        eType_Adresse_TM(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Adresse_TM index(int value)
        {
            return getMappings().get(value);
        }	
	}
	
	/**
	 * Same two-entry shape as eType_Adresse_TM but starting at 0. index(2) finds Destination there
	 * and null here, so the two codes cannot be swapped.
	 */
	public static enum eType_Adresse_TC
	{
        Embarquement(0),
        Debarquement(1);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Adresse_TC> mappings;
        private static java.util.HashMap<Integer, eType_Adresse_TC> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Adresse_TC.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Adresse_TC>();
                    }
                }
            }
            return mappings;
        }

        eType_Adresse_TC(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Adresse_TC index(int value)
        {
            // Example: index(0) gives Embarquement, index(1) gives Debarquement, any other value
            // null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Codes 1 to 5 are contiguous and then jump to 14. index(6) through index(13) return null, and
	 * index(14) gives ComplementaryActv. Origine and Destination share codes 1 and 2 with
	 * eType_Adresse_TM.
	 */
	public static enum eType_Adresse_TA
	{
	    Origine(1),
	    Destination(2),
	    Break(3),
	    PullIn(4),
	    PullOut(5),
	    ComplementaryActv(14);

	    private int intValue;
	    private static java.util.HashMap<Integer, eType_Adresse_TA> mappings;
	    private static java.util.HashMap<Integer, eType_Adresse_TA> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (eType_Adresse_TA.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new java.util.HashMap<Integer, eType_Adresse_TA>();
	                }
	            }
	        }
	        return mappings;
	    }

	    eType_Adresse_TA(int value)
	    {
	        intValue = value;
	        // The gap before 14 leaves no keys in the map, so the map holds six entries, not
	        // fifteen.
	        getMappings().put(value, this);
	    }

	    public int getValue() { return intValue; }

	    public static eType_Adresse_TA index(int value)
	    {
	        // Example: index(3) gives Break, index(4) gives PullIn, index(7) gives null.
	        return getMappings().get(value);
	    }
	}
	
	/**
	 * Codes 0, 2 and 7 are not contiguous. index(1) returns null even though it lies between two
	 * valid codes.
	 */
	public static enum eType_Appel
	{
	    Appel(0),
	    Transport_Adapte(2),
	    Message_Special(7);

	    private int intValue;
	    private static java.util.HashMap<Integer, eType_Appel> mappings;
	    private static java.util.HashMap<Integer, eType_Appel> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (eType_Appel.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new java.util.HashMap<Integer, eType_Appel>();
	                }
	            }
	        }
	        return mappings;
	    }

	    eType_Appel(int value)
	    {
	        intValue = value;
	        getMappings().put(value, this);
	    }

	    public int getValue() { return intValue; }

	    public static eType_Appel index(int value)
	    {
	        // Example: index(7) gives Message_Special. eType_Appel_Repartition.index(7) would give
	        // null, because that enum stops at 2.
	        return getMappings().get(value);
	    }
	}	
	
	/**
	 * Codes 0 to 3 plus Desactive at 10. index(4) through index(9) return null.
	 */
	public static enum eType_Compteur
	{
        Non(0),
        Oui(1),
        Compteur_Virtuel(2),
        Compteur_A_Heure(3),
        Desactive(10);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Compteur> mappings;
        private static java.util.HashMap<Integer, eType_Compteur> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Compteur.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Compteur>();
                    }
                }
            }
            return mappings;
        }

        eType_Compteur(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Compteur index(int value)
        {
            // Example: index(3) gives Compteur_A_Heure, index(10) gives Desactive, index(11) gives
            // null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes 0 to 3, with OK at 0 and the three other constants after it.
	 */
	public static enum eType_Resultat_Prise_Appel
	{
        OK(0),
        Aucun_Appel_Disponible(1),
        Aucun_Appel_Du_Au_Restriction(2),
        Aucun_Appel_Avec_Message(3);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Resultat_Prise_Appel> mappings;
        private static java.util.HashMap<Integer, eType_Resultat_Prise_Appel> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Resultat_Prise_Appel.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Resultat_Prise_Appel>();
                    }
                }
            }
            return mappings;
        }

        eType_Resultat_Prise_Appel(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Resultat_Prise_Appel index(int value)
        {
            // Example: index(0) gives OK and index(2) gives Aucun_Appel_Du_Au_Restriction.
            return getMappings().get(value);
        }	    
	}	

	/**
	 * Has no explicit codes. The code of each constant is its ordinal, 0 for Message_Prive up to 4
	 * for Message_Autre.
	 */
	public static enum eType_Message_Recu
	{
	    Message_Prive,
	    Memo,
	    Message_Special,
	    Message_Question,
	    Message_Autre;

	    /**
	     * Indexes values() directly instead of a map. index(2) gives Message_Special, but index(5)
	     * or index(-1) throws ArrayIndexOutOfBoundsException rather than returning null the way
	     * the map-based lookups do. values() also returns a fresh copy of the array on every call.
	     */
	    public static eType_Message_Recu index(int value)
	    {
	        return values()[value];
	    }
	    /**
	     * ordinal() is the declaration position, so inserting a constant before Memo would shift
	     * the code of each constant after it. index(getValue()) returns the same constant it
	     * started from.
	     */
	    public int getValue()
	    {
	        return ordinal();
	    }
	}	
	
	/**
	 * Codes 0 to 3 and then 5, with nothing at 4. index(4) returns null while index(5) gives
	 * Arrive_Prix.
	 */
	public static enum eMessage_ID
	{
        Ajout(0),
        Cancellation(1),
        Modification(2),
        Nouvelle_Tourne(3),
        Arrive_Prix(5);

        private int intValue;
        private static java.util.HashMap<Integer, eMessage_ID> mappings;
        private static java.util.HashMap<Integer, eMessage_ID> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eMessage_ID.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eMessage_ID>();
                    }
                }
            }
            return mappings;
        }

        eMessage_ID(int value)
        {
            intValue = value;
            // Five entries are registered, under keys 0, 1, 2, 3 and 5.
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eMessage_ID index(int value)
        {
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Two constants coded 0 and 1. Any other value passed to index returns null.
	 */
	public static enum eType_Message_En_Attente
	{
	    Modification_TA(0),
	    Message_TA(1);

	    private int intValue;
	    private static java.util.HashMap<Integer, eType_Message_En_Attente> mappings;
	    private static java.util.HashMap<Integer, eType_Message_En_Attente> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (eMessage_ID.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new java.util.HashMap<Integer, eType_Message_En_Attente>();
	                }
	            }
	        }
	        return mappings;
	    }

	    eType_Message_En_Attente(int value)
	    {
	        intValue = value;
	        getMappings().put(value, this);
	    }

	    public int getValue() { return intValue; }

	    public static eType_Message_En_Attente index(int value)
	    {
	        // Example: index(1) gives Message_TA, index(2) gives null.
	        return getMappings().get(value);
	    }
	}
	
	/**
	 * Three contiguous codes, 0 to 2. Non is 0, so a zero value decodes to Non rather than null.
	 */
	public static enum eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut
	{
        Non(0),
        Avertissement(1),
        Empechement(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut> mappings;
        private static java.util.HashMap<Integer, eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut>();
                    }
                }
            }
            return mappings;
        }

        eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut index(int value)
        {
            // Example: index(2) gives Empechement.
            return getMappings().get(value);
        }
    }	
	
	/**
	 * Codes 0 to 2. Non and Oui hold 0 and 1, the same codes they have in eType_Compteur.
	 */
	public static enum eType_Retire_Annulation_Dans_Sommaire
	{
        Non(0),
        Oui(1),
        Retire_Seulement_Debarquement(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Retire_Annulation_Dans_Sommaire> mappings;
        private static java.util.HashMap<Integer, eType_Retire_Annulation_Dans_Sommaire> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Retire_Annulation_Dans_Sommaire.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Retire_Annulation_Dans_Sommaire>();
                    }
                }
            }
            return mappings;
        }

        eType_Retire_Annulation_Dans_Sommaire(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Retire_Annulation_Dans_Sommaire index(int value)
        {
            // Example: index(2) gives Retire_Seulement_Debarquement, index(3) gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Three contiguous codes, 0 to 2. index(3) returns null.
	 */
	public static enum eStatut_Donnee_Sequence
	{
        A_Faire(0),
        Fait(1),
        Canceller(2);

        private int intValue;
        private static java.util.HashMap<Integer, eStatut_Donnee_Sequence> mappings;
        private static java.util.HashMap<Integer, eStatut_Donnee_Sequence> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eStatut_Donnee_Sequence.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eStatut_Donnee_Sequence>();
                    }
                }
            }
            return mappings;
        }

        eStatut_Donnee_Sequence(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eStatut_Donnee_Sequence index(int value)
        {
            // Example: index(1) gives Fait and index(2) gives Canceller.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes 0 to 3 match the first four constants of eSequence_Statut_Vehicule by both name and
	 * value. That enum adds A_Confirmer at 4, so index(4) is null here but A_Confirmer there.
	 */
	public static enum eStatut_TC_Trajet
	{
        Non_Debute(0),
        En_Cours(1),
        Termine(2),
        Cancelle(3);

        private int intValue;
        private static java.util.HashMap<Integer, eStatut_TC_Trajet> mappings;
        private static java.util.HashMap<Integer, eStatut_TC_Trajet> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eStatut_TC_Trajet.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eStatut_TC_Trajet>();
                    }
                }
            }
            return mappings;
        }

        eStatut_TC_Trajet(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue()
        {
            return intValue;
        }

        public static eStatut_TC_Trajet index(int value)
        {
            // Example: index(3) gives Cancelle, index(4) gives null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes rise in steps of 10 from 0 to 40, with Montant_Argent_Recu at 35 between Client_A_Bord
	 * and Termine. Values such as 25 or 45 return null from index. The codes increase in
	 * declaration order, so comparing getValue results orders the constants as declared.
	 */
	public static enum eType_Statut_du_Vehicule
	{
        Non_Distribue(0),
        En_Direction(10),
        Arrive_Chez_Client(20),
        Client_A_Bord(30),
        Montant_Argent_Recu(35),
        Termine(40);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Statut_du_Vehicule> mappings;
        private static java.util.HashMap<Integer, eType_Statut_du_Vehicule> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Statut_du_Vehicule.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Statut_du_Vehicule>();
                    }
                }
            }
            return mappings;
        }

        eType_Statut_du_Vehicule(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Statut_du_Vehicule index(int value)
        {
            // Example: index(35) gives Montant_Argent_Recu and index(30) gives Client_A_Bord.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes 0, 5, 6, 10, 12, 14, 16, 18 and 19 leave gaps. index(1) and index(11) return null,
	 * while index(19) gives CQC.
	 */
	public static enum eType_Interface_Design
	{
        Normal(0),
        STAC(5),
        STL(6),
        RTL(10),
        STM(12),
        REGIM(14),
        Intercar(16),
        VanMedic(18),
        CQC(19);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Interface_Design> mappings;
        private static java.util.HashMap<Integer, eType_Interface_Design> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Interface_Design.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Interface_Design>();
                    }
                }
            }
            return mappings;
        }

        eType_Interface_Design(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Interface_Design index(int value)
        {
            // Example: index(12) gives STM, index(13) gives null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Shares the names Normal, STAC, STL, RTL and STM with eType_Interface_Design but not their
	 * codes. STL is 3 here and 6 there, and 3 has no constant in eType_Interface_Design, so an
	 * integer from one enum cannot be fed to the other's index.
	 */
	public static enum eType_Config_TA
	{
        Normal(0),
        STAC(2),
        STL(3),
        STL_Chartrand(4),
        RTL(7),
        STM(9);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Config_TA> mappings;
        private static java.util.HashMap<Integer, eType_Config_TA> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Config_TA.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Config_TA>();
                    }
                }
            }
            return mappings;
        }

        eType_Config_TA(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Config_TA index(int value)
        {
            // Example: index(4) gives STL_Chartrand and index(7) gives RTL. index(5) returns null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Bleu is 0 and Gris is 1, unlike eType_Couleur_MessageBox, where Gris is 3 and Bleu is 4.
	 */
	public static enum eCouleur_BackPanel_distribution_vehicule_zonage
	{
        Bleu(0),
        Gris(1);

        private int intValue;
        private static java.util.HashMap<Integer, eCouleur_BackPanel_distribution_vehicule_zonage> mappings;
        private static java.util.HashMap<Integer, eCouleur_BackPanel_distribution_vehicule_zonage> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eCouleur_BackPanel_distribution_vehicule_zonage.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eCouleur_BackPanel_distribution_vehicule_zonage>();
                    }
                }
            }
            return mappings;
        }

        eCouleur_BackPanel_distribution_vehicule_zonage(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue()
        {
            return intValue;
        }

        public static eCouleur_BackPanel_distribution_vehicule_zonage index(int value)
        {
            // Example: index(1) gives Gris, index(2) gives null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Uses declaration position as the code: Rouge 0, Vert 1, Jaune 2, Gris 3, Bleu 4. Reordering
	 * these constants changes the code of each one that moves.
	 */
	public static enum eCouleur_Panneau_Accrochage
	{
	    Rouge,
	    Vert,
	    Jaune,
	    Gris,
	    Bleu;

	    /**
	     * Named forValue rather than index, and reads values() directly. forValue(4) gives Bleu,
	     * while forValue(5) throws ArrayIndexOutOfBoundsException instead of returning null.
	     */
	    public static eCouleur_Panneau_Accrochage forValue(int value)
	    {
	        return values()[value];
	    }
	    /**
	     * Returns the ordinal, so forValue(getValue()) always returns the same constant.
	     */
	    public int getValue()
	    {
	        return this.ordinal();
	    }
	}	
	
	/**
	 * Codes 0 to 3 give Rouge, Jaune, Vert and Bleu. Jaune and Vert are swapped compared with
	 * eCouleur_Panneau_Accrochage: code 1 is Jaune here but Vert there.
	 */
	public static enum eCouleur_Panneau_Distribution_Vehicule_Zonage
	{
        Rouge(0),
        Jaune(1),
        Vert(2),
        Bleu(3);

        private int intValue;
        private static java.util.HashMap<Integer, eCouleur_Panneau_Distribution_Vehicule_Zonage> mappings;
        private static java.util.HashMap<Integer, eCouleur_Panneau_Distribution_Vehicule_Zonage> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eCouleur_Panneau_Distribution_Vehicule_Zonage.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eCouleur_Panneau_Distribution_Vehicule_Zonage>();
                    }
                }
            }
            return mappings;
        }

        eCouleur_Panneau_Distribution_Vehicule_Zonage(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eCouleur_Panneau_Distribution_Vehicule_Zonage index(int value)
        {
            // Example: index(2) gives Vert, index(4) gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Three contiguous codes, 0 to 2.
	 */
	public static enum eNavigation_Type_Itineraire
	{
        Plus_Court(0),
        Plus_Rapide(1),
        Prefere(2);

        private int intValue;
        private static java.util.HashMap<Integer, eNavigation_Type_Itineraire> mappings;
        private static java.util.HashMap<Integer, eNavigation_Type_Itineraire> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Zonage_Principal.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eNavigation_Type_Itineraire>();
                    }
                }
            }
            return mappings;
        }

        eNavigation_Type_Itineraire(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eNavigation_Type_Itineraire index(int value)
        {
            // Example: index(1) gives Plus_Rapide and index(3) gives null.
            return getMappings().get(value);
        }
	}
	
	/**
	 * Codes 0 to 3, with Vide at 0. A zero code decodes to Vide rather than null.
	 */
	public static enum eType_Routing
	{
        Vide(0),
        GoogleMap(1),
        JalnoraOsrm(2),
        Mapbox(3);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Routing> mappings;
        private static java.util.HashMap<Integer, eType_Routing> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Routing.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Routing>();
                    }
                }
            }
            return mappings;
        }

        eType_Routing(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Routing index(int value)
        {
            // Example: index(3) gives Mapbox.
            return getMappings().get(value);
        }
	}	

	/**
	 * Codes 0 to 2. GoogleMap is 0 here but 1 in eType_Routing, so the two codes do not line up.
	 */
	public static enum eType_Cartographie
	{
        GoogleMap(0),
        JalnoraOsm(1),
        JalnoraOsmBright(2);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Cartographie> mappings;
        private static java.util.HashMap<Integer, eType_Cartographie> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Cartographie.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Cartographie>();
                    }
                }
            }
            return mappings;
        }

        eType_Cartographie(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Cartographie index(int value)
        {
            // Example: index(2) gives JalnoraOsmBright, index(3) gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Poste at 0 and Zone at 1. These are the same names and codes as the first two constants of
	 * eType_Zonage_Event_Activite_Zonage.
	 */
	public static enum eType_Zonage_Principal
	{
        Poste(0),
        Zone(1);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Zonage_Principal> mappings;
        private static java.util.HashMap<Integer, eType_Zonage_Principal> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Zonage_Principal.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Zonage_Principal>();
                    }
                }
            }
            return mappings;
        }

        eType_Zonage_Principal(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Zonage_Principal index(int value)
        {
            // Example: index(1) gives Zone, any value other than 0 or 1 gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Four contiguous codes, 0 to 3. index(4) returns null.
	 */
	public static enum eType_TM_Statut_Vehicule
	{
        Non_Debute(0),
        Debute(1),
        Termine(2),
        Annule(3);

        private int intValue;
        private static java.util.HashMap<Integer, eType_TM_Statut_Vehicule> mappings;
        private static java.util.HashMap<Integer, eType_TM_Statut_Vehicule> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eSequence_Statut_Vehicule.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_TM_Statut_Vehicule>();
                    }
                }
            }
            return mappings;
        }

        eType_TM_Statut_Vehicule(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_TM_Statut_Vehicule index(int value)
        {
            // Example: index(2) gives Termine and index(3) gives Annule.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Codes 0 to 4. The first four match eStatut_TC_Trajet, and A_Confirmer at 4 is the only
	 * extra.
	 */
	public static enum eSequence_Statut_Vehicule
	{
        Non_Debute(0),
        En_Cours(1),
        Termine(2),
        Cancelle(3),
        A_Confirmer(4);

        private int intValue;
        private static java.util.HashMap<Integer, eSequence_Statut_Vehicule> mappings;
        private static java.util.HashMap<Integer, eSequence_Statut_Vehicule> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eSequence_Statut_Vehicule.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eSequence_Statut_Vehicule>();
                    }
                }
            }
            return mappings;
        }

        eSequence_Statut_Vehicule(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eSequence_Statut_Vehicule index(int value)
        {
            // Example: index(4) gives A_Confirmer and index(5) gives null.
            return getMappings().get(value);
        }
	}	

	/**
	 * Codes 0 to 5 with no gaps. Because Poste and Zone match eType_Zonage_Principal,
	 * index(eType_Zonage_Principal.Zone.getValue()) yields Zone here too.
	 */
	public static enum eType_Zonage_Event_Activite_Zonage
	{
        Poste(0),
        Zone(1),
        Vol(2),
        Manuel(3),
        En_Direction(4),
        En_Distance(5);
		
        private int intValue;
        private static java.util.HashMap<Integer, eType_Zonage_Event_Activite_Zonage> mappings;
        private static java.util.HashMap<Integer, eType_Zonage_Event_Activite_Zonage> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Zonage_Event_Activite_Zonage.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Zonage_Event_Activite_Zonage>();
                    }
                }
            }
            return mappings;
        }

        eType_Zonage_Event_Activite_Zonage(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Zonage_Event_Activite_Zonage index(int value)
        {
            // Example: index(5) gives En_Distance, index(6) gives null.
            return getMappings().get(value);
        }		
	}
	
	/**
	 * Codes start at 1 and run to 5, so index(0) returns null.
	 */
	public static enum eType_Event_Activite_Zonage
	{
        Repartir(1),
        Reprise(2),
        NoLoad(3),
        Text(4),
        Remise(5);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Event_Activite_Zonage> mappings;
        private static java.util.HashMap<Integer, eType_Event_Activite_Zonage> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Event_Activite_Zonage.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Event_Activite_Zonage>();
                    }
                }
            }
            return mappings;
        }

        eType_Event_Activite_Zonage(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Event_Activite_Zonage index(int value)
        {
            // Example: index(3) gives NoLoad and index(5) gives Remise.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Two constants coded 0 and 1.
	 */
	public static enum eFenetre_Ouverture
	{
        Normal(0),
        Favoris(1);

        private int intValue;
        private static java.util.HashMap<Integer, eFenetre_Ouverture> mappings;
        private static java.util.HashMap<Integer, eFenetre_Ouverture> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eFenetre_Ouverture.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eFenetre_Ouverture>();
                    }
                }
            }
            return mappings;
        }

        eFenetre_Ouverture(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eFenetre_Ouverture index(int value)
        {
            // Example: index(1) gives Favoris, index(2) gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Two constants coded 0 and 1, with Normal at 0.
	 */
	public static enum eType_Expression
	{
        Normal(0),
        Quebec(1);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Expression> mappings;
        private static java.util.HashMap<Integer, eType_Expression> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Expression.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Expression>();
                    }
                }
            }
            return mappings;
        }

        eType_Expression(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() { return intValue; }

        public static eType_Expression index(int value)
        {
            // Example: index(1) gives Quebec, any other nonzero value gives null.
            return getMappings().get(value);
        }
	}	
	
	/**
	 * Twenty-nine contiguous codes from -2 to 26. Normal is -2, Metal_FLEA_Herb is -1, Aucun is 0,
	 * and each Alarme_n carries the code n.
	 */
	public static enum eType_Alarme
	{
	    Normal(-2),
	    Metal_FLEA_Herb(-1),
	    Aucun(0),
	    Alarme_1(1),
	    Alarme_2(2),
	    Alarme_3(3),
	    Alarme_4(4),
	    Alarme_5(5),
	    Alarme_6(6),
	    Alarme_7(7),
	    Alarme_8(8),
	    Alarme_9(9),
	    Alarme_10(10),
	    Alarme_11(11),
	    Alarme_12(12),
	    Alarme_13(13),
	    Alarme_14(14),
	    Alarme_15(15),
	    Alarme_16(16),
	    Alarme_17(17),
	    Alarme_18(18),
	    Alarme_19(19),
	    Alarme_20(20),
	    Alarme_21(21),
	    Alarme_22(22),
	    Alarme_23(23),
	    Alarme_24(24),
	    Alarme_25(25),
	    Alarme_26(26);

	    private int intValue;
	    private static java.util.HashMap<Integer, eType_Alarme> mappings;
	    private static java.util.HashMap<Integer, eType_Alarme> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (eType_Alarme.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new java.util.HashMap<Integer, eType_Alarme>();
	                }
	            }
	        }
	        return mappings;
	    }

	    eType_Alarme(int value)
	    {
	        intValue = value;
	        // The map ends up with twenty-nine keys, two of them negative.
	        getMappings().put(value, this);
	    }

	    public int getValue() { return intValue; }

	    public static eType_Alarme index(int value)
	    {
	        // Example: index(-2) gives Normal, index(17) gives Alarme_17, and index(27) or
	        // index(-3) gives null.
	        return getMappings().get(value);
	    }	
	}	
	
	/**
	 * Ten contiguous codes, 0 to 9. Each Choix_n constant carries the code n, so index(6) gives
	 * Choix_6.
	 */
	public static enum eType_Statut_Appel_Telephonique
	{
	    Aucun(0),
	    En_Cours(1),
	    OK(2),
	    Client_Annule(3),
	    Pas_De_Reponse(4),
	    Erreur(5),
	    Choix_6(6),
	    Choix_7(7),
	    Choix_8(8),
	    Choix_9(9);

	    private int intValue;
	    private static java.util.HashMap<Integer, eType_Statut_Appel_Telephonique> mappings;
	    private static java.util.HashMap<Integer, eType_Statut_Appel_Telephonique> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (eType_Statut_Appel_Telephonique.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new java.util.HashMap<Integer, eType_Statut_Appel_Telephonique>();
	                }
	            }
	        }
	        return mappings;
	    }

	    eType_Statut_Appel_Telephonique(int value)
	    {
	        intValue = value;
	        getMappings().put(value, this);
	    }

	    public int getValue() { return intValue; }

	    public static eType_Statut_Appel_Telephonique index(int value)
	    {
	        // Example: index(4) gives Pas_De_Reponse and index(10) gives null.
	        return getMappings().get(value);
	    }		
	}
	
	/**
	 * Two constants coded 0 and 1, with Normal at 0.
	 */
	public static enum eType_Sonnerie_Message
	{
        Normal(0),
        Beauport(1);

        private int intValue;
        private static java.util.HashMap<Integer, eType_Sonnerie_Message> mappings;
        private static java.util.HashMap<Integer, eType_Sonnerie_Message> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Sonnerie_Message.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, eType_Sonnerie_Message>();
                    }
                }
            }
            return mappings;
        }

        eType_Sonnerie_Message(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue()
        {
            return intValue;
        }

        public static eType_Sonnerie_Message index(int value)
        {
            // Example: index(1) gives Beauport, index(-1) gives null.
            return getMappings().get(value);
        }
	}	
}

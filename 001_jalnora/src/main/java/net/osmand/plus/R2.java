/*
 * Maps resource names to int handles, grouped by kind into the nested classes styleable, menu, id,
 * attr and anim, so that callers can write R2.id.MapView or R2.anim.rail. Other kinds are reached
 * through four static fields whose types are nested types of the imported R. The type has no
 * methods and no call order. The only state that can change at run time is those four non-final
 * fields and the contents of the one array.
 */
package net.osmand.plus;

import jalnora.SIV.R;

/**
 * Holds resource handles as named int constants next to the R type imported from jalnora.SIV.
 * Every int here is a compile-time constant, so callers get the value copied into their own class
 * files. After changing a number, every class that reads it must be recompiled, or it keeps the
 * old value.
 */
public final class R2 {
	/**
	 * These four fields are public, static and not final, so any class may reassign them. If code
	 * reads a static member through one of them, Java resolves the member by the field's declared
	 * type and evaluates and discards the field's value. In that case a null in the field would
	 * not throw.
	 */
	public static R.drawable drawable;
	public static R.color color;
	public static R.style style;
	public static R.string string;
	
	/**
	 * Pairs an attribute array with index constants into it, following the usual Android styleable
	 * layout. The array lists attribute handles, and each ExpandableView_ constant is that
	 * attribute's position in the array. A new attribute needs both an array element and a
	 * matching index constant, or reads by index will pick up the wrong entry.
	 */
	public static final class styleable {
		/**
		 * Index 0 points at the first and only element of ExpandableView, which holds the same
		 * number as attr.maxVisibleWidth. If elements are reordered or inserted before it, this
		 * index must change to match.
		 */
		public static final int ExpandableView_maxVisibleWidth = 0;
		/**
		 * Unlike the plain ints, this array is not a compile-time constant, so callers read it
		 * from this class at run time and do not copy it into their own class files.
		 */
		public static final int ExpandableView[] = {0x7f010000};
	}
	
	/**
	 * The two menu handles differ by one, 2131296256 and 2131296257, in the order they are
	 * declared here.
	 */
	public static final class menu {
		public static final int edit_filter_menu = 2131296256;
		public static final int localosm_child = 2131296257;
	}
	
	/**
	 * View identifiers, listed in no numeric order, so a value's neighbours in the source say
	 * nothing about its number. Before adding an entry, search the numbers already used here. Two
	 * names sharing a value would make both look up the same view.
	 */
	public static final class id {
		/**
		 * Names differ only by case in places, for example Label and label, or ListView and
		 * listView. Java treats these as separate constants with different values, so a lookup
		 * must use the exact spelling.
		 */
		public static final int AppName = 2131361877;
		public static final int ActionButton = 2131361845;
		public static final int category_name = 2131361849;
		public static final int TableRow = 2131361926;
		public static final int TextView01 = 2131361826;
		public static final int RelativeLayout1 = 2131361969;
		public static final int Category = 2131361842;
		public static final int RadioGroup = 2131361936;
		public static final int CloseButton = 2131361880;
		public static final int BicycleButton = 2131361801;
		public static final int ZoomToDownload = 2131361815;
		public static final int BuildingButton = 2131361934;
		public static final int check_local_index = 2131361862;
		public static final int parking_lim_button = 2131361905;
		public static final int FileNameEdit = 2131361922;
		public static final int deletemod = 2131361977;
		public static final int parking_lim_text = 2131361907;
		public static final int AreaPreview = 2131361819;
		public static final int MapView = 2131361871;
		public static final int TextVersion = 2131361878;
		/**
		 * label is 2131361896, while Label further down is 2131361807. Using the wrong case still
		 * compiles but resolves to a different view.
		 */
		public static final int label = 2131361896;
		public static final int folder_edit_icon = 2131361965;
		public static final int plugin_descr = 2131361910;
		public static final int favourite_icon = 2131361851;
		public static final int advancedMode = 2131361832;
		public static final int BuildingText = 2131361933;
		public static final int RelativeLayout = 2131361953;
		public static final int local_index_size = 2131361864;
		public static final int MinSpeedup = 2131361797;
		public static final int CountryButton = 2131361927;
		public static final int local_openstreetmap_name = 2131361869;
		public static final int Format = 2131361888;
		public static final int addTag = 2131361834;
		public static final int uploadmods = 2131361978;
		public static final int StreetButton = 2131361931;
		public static final int Headliner = 2131361876;
		public static final int BugMessage = 2131361891;
		public static final int bffiText = 2131361855;
		public static final int OptimalCheckox = 2131361804;
		public static final int TimePickerEnd = 2131361895;
		public static final int MaxZoom = 2131361817;
		public static final int search_icon = 2131361955;
		public static final int TagsText = 2131361966;
		public static final int FillLayoutStart = 2131361844;
		public static final int parking_no_lim_button = 2131361904;
		public static final int Label = 2131361807;
		/**
		 * UploadAllButton (2131361868) and UploadAll (2131361869 minus two, 2131361867) are
		 * separate handles one apart, so they are not interchangeable.
		 */
		public static final int UploadAllButton = 2131361868;
		public static final int Cancel = 2131361836;
		public static final int check_event_in_calendar = 2131361902;
		public static final int tableRow2 = 2131361906;
		public static final int RootLayout = 2131361950;
		public static final int icon = 2131361792;
		public static final int distance_label = 2131361941;
		public static final int title_image = 2131361972;
		public static final int SearchButton = 2131361882;
		public static final int SearchOnline = 2131361939;
		public static final int TextView02 = 2131361828;
		public static final int filter_poi_check = 2131361840;
		public static final int SearchAreaText = 2131361952;
		public static final int bidforfixitemlayout = 2131361854;
		public static final int time = 2131361920;
		public static final int local_index_name = 2131361863;
		public static final int SettingsButton = 2131361884;
		public static final int AuthorName = 2131361892;
		public static final int spinnerText = 2131361885;
		public static final int arrow_up = 2131361912;
		public static final int folder_label = 2131361964;
		public static final int RadioIntersStreet = 2131361938;
		public static final int ProgressBar = 2131361848;
		public static final int check_download_item = 2131361811;
		public static final int Save = 2131361923;
		public static final int bffiSupport = 2131361857;
		public static final int search_box = 2131361810;
		public static final int back_button = 2131361970;
		public static final int InfoButton = 2131361874;
		public static final int MaxSpeedup = 2131361798;
		public static final int arrow_down = 2131361916;
		public static final int check_item = 2131361850;
		public static final int plugin_name = 2131361909;
		public static final int PreviousButton = 2131361873;
		public static final int DescriptionTextTop = 2131361860;
		public static final int local_index_category_name = 2131361866;
		public static final int LinearLayout1 = 2131361853;
		public static final int NameLabel = 2131361956;
		public static final int TableLayout = 2131361925;
		public static final int FillLayoutEnd = 2131361847;
		public static final int HelpButton = 2131361879;
		public static final int search_back_button = 2131361946;
		public static final int LatitudeEdit = 2131361886;
		public static final int ClearSearch = 2131361944;
		public static final int LoadingPanel = 2131361843;
		public static final int download_descr = 2131361806;
		/**
		 * listView is 2131361954 and ListView further down is 2131361893. These are two distinct
		 * handles despite the similar names.
		 */
		public static final int listView = 2131361954;
		public static final int DeleteButton = 2131361838;
		public static final int download_index_category_name = 2131361814;
		public static final int DownloadDescription = 2131361818;
		public static final int MinZoom = 2131361816;
		public static final int NavigateTo = 2131361940;
		public static final int favourite_label = 2131361852;
		public static final int ValidateTextView = 2131361889;
		public static final int folder_icon = 2131361963;
		public static final int Website = 2131361829;
		public static final int TipDescription = 2131361968;
		public static final int TypeButton = 2131361822;
		public static final int DuplicateFileName = 2131361921;
		public static final int download_tag = 2131361805;
		public static final int local_openstreetmap_category_name = 2131361870;
		public static final int NextButton = 2131361875;
		public static final int showmod = 2131361976;
		public static final int OpenHoursButton = 2131361824;
		public static final int download_item = 2131361812;
		public static final int CancelButton = 2131361846;
		public static final int ShowOnMap = 2131361890;
		public static final int filter_poi_label = 2131361841;
		public static final int bffiFunded = 2131361858;
		public static final int DescriptionText = 2131361861;
		public static final int LinkToOsmDoc = 2131361820;
		public static final int TopTextView = 2131361924;
		public static final int ResetCountry = 2131361928;
		public static final int Phone = 2131361827;
		public static final int SpinnerLocation = 2131361947;
		public static final int RouteLayout = 2131361872;
		public static final int local_index_descr = 2131361865;
		public static final int remove = 2131361897;
		public static final int parkTime = 2131361898;
		public static final int tracks = 2131361914;
		public static final int textViewADesc = 2131361948;
		public static final int advancedModeTable = 2131361833;
		public static final int filter_currentButton = 2131361837;
		public static final int Type = 2131361823;
		public static final int footer = 2131361915;
		
		/**
		 * This is still the same id class after the blank line. Entries below follow the same
		 * rules as those above, with no ordering of their own.
		 */
		public static final int Comment = 2131361830;
		public static final int LinearLayout = 2131361799;
		public static final int ResetBuilding = 2131361935;
		public static final int Speedup = 2131361796;
		public static final int textView1 = 2131361899;
		public static final int direction = 2131361917;
		public static final int DownloadButton = 2131361808;
		public static final int CityButton = 2131361929;
		public static final int UploadAll = 2131361867;
		public static final int scroll = 2131361913;
		public static final int poi_icon = 2131361961;
		public static final int parking_time_picker = 2131361900;
		public static final int FavoritesButton = 2131361883;
		public static final int CloseChangeset = 2131361831;
		public static final int title = 2131361793;
		public static final int Commit = 2131361835;
		public static final int ResetStreet = 2131361932;
		public static final int message = 2131361795;
		public static final int header2 = 2131361911;
		public static final int description = 2131361919;
		public static final int Name = 2131361821;
		public static final int tableRow1 = 2131361903;
		public static final int textView2 = 2131361901;
		public static final int SaveButton = 2131361839;
		public static final int SearchFilterLayout = 2131361959;
		public static final int edit_filter_context_menu = 2131361973;
		public static final int Visibility = 2131361967;
		public static final int SearchFilter = 2131361960;
		public static final int edit_filter_save_as = 2131361974;
		public static final int poi_label = 2131361962;
		public static final int edit_filter_delete = 2131361975;
		public static final int RadioBuilding = 2131361937;
		public static final int SearchPOILevelButton = 2131361958;
		public static final int LongitudeEdit = 2131361887;
		public static final int SearchOffline = 2131361943;
		public static final int OpeningHours = 2131361825;
		public static final int MapButton = 2131361881;
		public static final int CarButton = 2131361800;
		public static final int ListView = 2131361893;
		public static final int MainLayout = 2131361809;
		public static final int PedestrianButton = 2131361802;
		public static final int ResetButton = 2131361945;
		public static final int ResetCity = 2131361930;
		public static final int SearchText = 2131361942;
		public static final int SearchTransportLevelButton = 2131361951;
		public static final int ShowFilter = 2131361957;
		public static final int TabImage = 2131361949;
		public static final int TextView = 2131361803;
		public static final int TimePickerStart = 2131361894;
		public static final int bffiGraph = 2131361859;
		public static final int distance = 2131361918;
		public static final int explist_indicator = 2131361813;
		public static final int layout = 2131361794;
		public static final int parking_no_lim_text = 2131361908;
		public static final int ruler = 2131361856;
		public static final int title_text = 2131361971;
		
	}
	
	/**
	 * This value equals the single element of styleable.ExpandableView. The two are written out
	 * separately, so changing one without the other would break lookups made through the styleable
	 * index.
	 */
	public static final class attr {
		public static final int maxVisibleWidth = 0x7f010000;
	}
	
	/**
	 * The thirteen handles run in steps of one from 2130968576 to 2130968588, in the alphabetical
	 * order of their names. For example, grow_from_bottom is 2130968576 and grow_from_top is
	 * 2130968579, three names later. A name inserted in the middle would need the numbers after it
	 * shifted, and every class that reads them recompiled.
	 */
	public static final class anim {
		public static final int grow_from_bottom = 2130968576;
		public static final int grow_from_bottomleft_to_topright = 2130968577;
		public static final int grow_from_bottomright_to_topleft = 2130968578;
		public static final int grow_from_top = 2130968579;
		public static final int grow_from_topleft_to_bottomright = 2130968580;
		public static final int grow_from_topright_to_bottomleft = 2130968581;
		/**
		 * rail (2130968582) falls between the six grow_ entries and the six shrink_ entries
		 * because its name sorts there, not because of any grouping by purpose.
		 */
		public static final int rail = 2130968582;
		public static final int shrink_from_bottom = 2130968583;
		public static final int shrink_from_bottomleft_to_topright = 2130968584;
		public static final int shrink_from_bottomright_to_topleft = 2130968585;
		public static final int shrink_from_top = 2130968586;
		public static final int shrink_from_topleft_to_bottomright = 2130968587;
		/**
		 * The last handle, 2130968588, is the start value plus twelve, matching the thirteenth
		 * name in the sequence.
		 */
		public static final int shrink_from_topright_to_bottomleft = 2130968588;
	}
}

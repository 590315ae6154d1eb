/*
 * Holds named int constants for lookup elsewhere in the program, with no logic or state. Each
 * field is static final with a literal initializer, so it is a compile-time constant: Java copies
 * the value into every class that reads it, and a changed value here reaches those classes only
 * after they are recompiled too.
 */
package com.melridex.map;

public final class ViewIds {

	/**
	 * Entries from here through wrap_content are ordered alphabetically by name, not by value, so
	 * a constant's neighbours in the source are not its numeric neighbours; for example action_bar
	 * is 2131361845 while the next entry, action_bar_activity_content, is 2131361792.
	 */
	public static final int action_bar = 2131361845;
	public static final int action_bar_activity_content = 2131361792;
	public static final int action_bar_container = 2131361844;
	public static final int action_bar_root = 
			2131361840;
	public static final int action_bar_spinner = 2131361793;
	public static final int action_bar_subtitle = 2131361827;
	public static final int action_bar_title = 2131361826;
	public static final int action_context_bar = 2131361846;
	public static final int action_menu_divider = 2131361794;
	public static final int action_menu_presenter = 2131361795;
	public static final int action_mode_bar = 2131361842;
	public static final int action_mode_bar_stub = 
			2131361841;
	public static final int action_mode_close_button = 
			2131361828;
	public static final int activity_chooser_view_content = 
			2131361829;
	public static final int always = 2131361814;
	public static final int beginning = 2131361811;
	public static final int checkbox = 2131361837;
	public static final int collapseActionView = 2131361815;
	public static final int decor_content_parent = 
			2131361843;
	public static final int default_activity_button = 
			2131361832;
	public static final int dialog = 2131361823;
	public static final int disableHome = 2131361804;
	public static final int dropdown = 2131361824;
	public static final int edit_query = 2131361847;
	public static final int end = 2131361812;
	public static final int expand_activities_button = 
			2131361830;
	public static final int expanded_menu = 2131361836;
	public static final int home = 2131361796;
	public static final int homeAsUp = 2131361805;
	public static final int icon = 2131361834;
	public static final int ifRoom = 2131361816;
	public static final int image = 2131361831;
	public static final int listMode = 2131361801;
	public static final int list_item = 2131361833;
	public static final int middle = 2131361813;
	public static final int never = 2131361817;
	public static final int none = 2131361806;
	public static final int normal = 2131361802;
	public static final int progress_circular = 2131361797;
	public static final int progress_horizontal = 2131361798;
	public static final int radio = 2131361839;
	public static final int search_badge = 2131361849;
	public static final int search_bar = 2131361848;
	public static final int search_button = 2131361850;
	public static final int search_close_btn = 2131361855;
	public static final int search_edit_frame = 2131361851;
	public static final int search_go_btn = 2131361857;
	public static final int search_mag_icon = 2131361852;
	public static final int search_plate = 2131361853;
	public static final int search_src_text = 2131361854;
	public static final int search_voice_btn = 2131361858;
	public static final int shortcut = 2131361838;
	public static final int showCustom = 2131361807;
	public static final int showHome = 2131361808;
	public static final int showTitle = 2131361809;
	public static final int split_action_bar = 2131361799;
	public static final int submit_area = 2131361856;
	public static final int tabMode = 2131361803;
	public static final int title = 2131361835;
	public static final int up = 2131361800;
	public static final int useLogo = 2131361810;
	public static final int withText = 2131361818;
	public static final int wrap_content = 2131361825;
	
	/**
	 * From here on, entries are grouped by name prefix instead of alphabetically; the two floor
	 * switch control entries hold adjacent values, 2131361914 and 2131361915.
	 */
	public static final int hlv_floor_switch_control =
			2131361914;
	
	public static final int lv_floor_switch_control =
			2131361915;
	/**
	 * The six custom_map_layout entries run consecutively from 2131361916 to 2131361921 in
	 * declaration order.
	 */
	public static final int custom_map_layout_map_view =
			2131361916;
	public static final int custom_map_layout_progress_bar =
			2131361917;
	public static final int custom_map_layout_zoom_container =
			2131361918;
	public static final int custom_map_layout_zoom_in =
			2131361919;
	public static final int custom_map_layout_zoom_out =
			2131361920;
	public static final int custom_map_layout_locate =
			2131361921;
	
	/**
	 * The three balloon entries take 2131361935 to 2131361937 in declaration order, directly above
	 * the storedetail and balloon_inner_text values further down.
	 */
	public static final int cus_balloon_item_title =
			2131361935;
	public static final int cus_balloon_item_detail =
			2131361936;
	public static final int cus_balloon_disclose =
			2131361937;
	
	/**
	 * Declaration order in this store group does not follow value order: store_list_item_title,
	 * declared after store_layoutText, holds 2131361940, which is smaller than store_layoutText's
	 * 2131361942.
	 */
	public static final int store_list_item_icon =
			2131361938;
	public static final int store_layoutTitle =
			2131361939;
	public static final int store_list_item_extra =
			2131361941;
	public static final int store_layoutText =
			2131361942;
	public static final int store_list_item_title =
			2131361940;
	public static final int store_list_item_description =
			2131361943;
	
	/**
	 * These three entries sit just below the cus_balloon values, at 2131361932 to 2131361934,
	 * though storedetail_separator is declared after storedetail_list_indoorPos, which has the
	 * higher value.
	 */
	public static final int storedetail_list_indoorPos =
			2131361933;
	public static final int storedetail_separator =
			2131361932;
	public static final int balloon_inner_text =
			2131361934;

}

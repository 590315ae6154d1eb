package com.melridex.CarAssistant;

/**
 * Resource IDs for layout files, one int per layout. The values run in name order and each is one
 * more than the one before. abc_action_bar_title_item is 2130903040 and umeng_update_dialog is
 * 2130903128, which gives 89 layouts.
 */
public final class R$layout {
    /**
     * Each field is a compile-time constant, so javac copies the number into every class that
     * reads it. Changing a value here without rebuilding those classes leaves them using the old
     * ID.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_include = 2130903048;
    public static final int abc_activity_chooser_view_list_item = 2130903049;
    public static final int abc_expanded_menu_layout = 2130903050;
    public static final int abc_list_menu_item_checkbox = 2130903051;
    public static final int abc_list_menu_item_icon = 2130903052;
    public static final int abc_list_menu_item_layout = 2130903053;
    public static final int abc_list_menu_item_radio = 2130903054;
    public static final int abc_popup_menu_item_layout = 2130903055;
    public static final int abc_screen_content_include = 2130903056;
    public static final int abc_screen_simple = 2130903057;
    public static final int abc_screen_simple_overlay_action_mode = 2130903058;
    public static final int abc_screen_toolbar = 2130903059;
    public static final int abc_search_dropdown_item_icons_2line = 2130903060;
    public static final int abc_search_view = 2130903061;
    public static final int abc_simple_dropdown_hint = 2130903062;
    /**
     * The app's own layouts sit in the same sorted run as the abc_ and umeng_ library layouts,
     * with no separate block. Adding or removing any layout shifts every later ID by one.
     */
    public static final int activity_ads_details = 2130903063;
    public static final int activity_ads_list = 2130903064;
    public static final int activity_chewei = 2130903065;
    public static final int activity_competence = 2130903066;
    public static final int activity_dialog = 2130903067;
    public static final int activity_feedback = 2130903068;
    public static final int activity_help = 2130903069;
    public static final int activity_help2 = 2130903070;
    public static final int activity_inside = 2130903071;
    public static final int activity_morepark = 2130903072;
    public static final int activity_option = 2130903073;
    public static final int activity_outside = 2130903074;
    public static final int activity_splash = 2130903075;
    public static final int activity_splash_video = 2130903076;
    public static final int activity_work_description = 2130903077;
    public static final int ads_item = 2130903078;
    public static final int adspanel = 2130903079;
    public static final int amap = 2130903080;
    public static final int custom_info_window = 2130903081;
    public static final int custom_map = 2130903082;
    public static final int custom_map_layout = 2130903083;
    public static final int declaration = 2130903084;
    public static final int dialog_correct_failed = 2130903085;
    public static final int dialog_floorwrong = 2130903086;
    public static final int dialog_record = 2130903087;
    public static final int dialog_record_failed = 2130903088;
    public static final int diaodaopush = 2130903089;
    public static final int floornm_hl_view_item = 2130903090;
    public static final int floornm_vl_view_item = 2130903091;
    public static final int fragment_navigation_drawer = 2130903092;
    public static final int indoor_balloon_overlay = 2130903093;
    /**
     * The field name must match the layout's resource name exactly. A lookup by name, such as
     * Resources.getIdentifier, finds the layout through that name and never through this number.
     */
    public static final int item = 2130903094;
    public static final int list_item_store = 2130903095;
    public static final int loadmoreview = 2130903096;
    public static final int map_update0 = 2130903097;
    public static final int map_update1 = 2130903098;
    public static final int map_update_bgsuccess = 2130903099;
    public static final int map_update_failed = 2130903100;
    public static final int map_update_progress = 2130903101;
    public static final int map_update_success = 2130903102;
    public static final int map_updating = 2130903103;
    public static final int notsupport = 2130903104;
    public static final int slideable_inside = 2130903105;
    public static final int slideable_insidepark = 2130903106;
    public static final int slideable_outsidebt = 2130903107;
    public static final int slideable_outsidebtcoll = 2130903108;
    public static final int slideable_outsideno = 2130903109;
    public static final int slideable_outsidepark = 2130903110;
    public static final int slideable_outsideyes = 2130903111;
    public static final int slideable_recordpark = 2130903112;
    public static final int support_simple_spinner_dropdown_item = 2130903113;
    /**
     * All IDs in this run are regenerated together from the resource set. Editing one value by
     * hand can make two names share an ID, or point a name at a different layout.
     */
    public static final int umeng_common_download_notification = 2130903114;
    public static final int umeng_fb_audio_dialog = 2130903115;
    public static final int umeng_fb_contact = 2130903116;
    public static final int umeng_fb_contact_spinner = 2130903117;
    public static final int umeng_fb_fragment = 2130903118;
    public static final int umeng_fb_input_contact = 2130903119;
    public static final int umeng_fb_input_conversation = 2130903120;
    public static final int umeng_fb_reply_item_text = 2130903121;
    public static final int umeng_fb_welcome_item = 2130903122;
    public static final int umeng_socialize_full_alert_dialog = 2130903123;
    public static final int umeng_socialize_oauth_dialog = 2130903124;
    public static final int umeng_socialize_post_share = 2130903125;
    public static final int umeng_socialize_shareboard_item = 2130903126;
    public static final int umeng_socialize_titile_bar = 2130903127;
    public static final int umeng_update_dialog = 2130903128;

    /**
     * No instance is ever needed, because every member is static.
     */
    public R$layout() {
    }
}

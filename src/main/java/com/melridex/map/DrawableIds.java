/*
 * Declares one public static final int per drawable name. Most entries are compile-time constants
 * with their value written inline. Eight are blank finals whose values are assigned once in the
 * static initializer, so they get their values only when the class is initialized. Every value in
 * the class is distinct, and values rise in the order the entries are declared.
 */
package com.melridex.map;

/** 资源定义 */
public final
class    DrawableIds
{
    /**
     * The first 51 entries run without gaps from 0x7f020001 to 0x7f020033; later entries skip
     * values, so a new entry's value has to be checked against all others, not only its
     * neighbours.
     */
    public static final
    int    abc_ab_share_pack_holo_dark = 0x7f020001;

    public static final
    int    abc_ab_share_pack_holo_light = 0x7f020002;

    public static final
    int    abc_btn_check_material = 0x7f020003;

    public static final
    int    abc_btn_check_to_on_mtrl_000 = 0x7f020004;

    public static final
    int    abc_btn_check_to_on_mtrl_015 = 0x7f020005;

    public static final
    int    abc_btn_radio_material = 0x7f020006;

    public static final
    int    abc_btn_radio_to_on_mtrl_000 = 0x7f020007;

    public static final
    int    abc_btn_radio_to_on_mtrl_015 = 0x7f020008;

    public static final
    int    abc_btn_switch_to_on_mtrl_00001 = 0x7f020009;

    public static final
    int    abc_btn_switch_to_on_mtrl_00012 = 0x7f02000a;

    public static final
    int    abc_cab_background_internal_bg = 0x7f02000b;

    public static final
    int    abc_cab_background_top_material = 0x7f02000c;

    public static final
    int    abc_cab_background_top_mtrl_alpha = 0x7f02000d;

    public static final
    int    abc_edit_text_material = 0x7f02000e;

    public static final
    int    abc_ic_ab_back_mtrl_am_alpha = 0x7f02000f;

    public static final
    int    abc_ic_clear_mtrl_alpha = 0x7f020010;

    public static final
    int    abc_ic_commit_search_api_mtrl_alpha = 0x7f020011;

    public static final
    int    abc_ic_go_search_api_mtrl_alpha = 0x7f020012;

    public static final
    int    abc_ic_menu_copy_mtrl_am_alpha = 0x7f020013;

    public static final
    int    abc_ic_menu_cut_mtrl_alpha = 0x7f020014;

    public static final
    int    abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020015;

    public static final
    int    abc_ic_menu_paste_mtrl_am_alpha = 0x7f020016;

    public static final
    int    abc_ic_menu_selectall_mtrl_alpha = 0x7f020017;

    public static final
    int    abc_ic_menu_share_mtrl_alpha = 0x7f020018;

    public static final
    int    abc_ic_search_api_mtrl_alpha = 0x7f020019;

    public static final
    int    abc_ic_voice_search_api_mtrl_alpha = 0x7f02001a;

    public static final
    int    abc_item_background_holo_dark = 0x7f02001b;

    public static final
    int    abc_item_background_holo_light = 0x7f02001c;

    public static final
    int    abc_list_divider_mtrl_alpha = 0x7f02001d;

    public static final
    int    abc_list_focused_holo = 0x7f02001e;

    public static final
    int    abc_list_longpressed_holo = 0x7f02001f;

    public static final
    int    abc_list_pressed_holo_dark = 0x7f020020;

    public static final
    int    abc_list_pressed_holo_light = 0x7f020021;

    public static final
    int    abc_list_selector_background_transition_holo_dark = 0x7f020022;

    public static final
    int    abc_list_selector_background_transition_holo_light = 0x7f020023;

    public static final
    int    abc_list_selector_disabled_holo_dark = 0x7f020024;

    public static final
    int    abc_list_selector_disabled_holo_light = 0x7f020025;

    public static final
    int    abc_list_selector_holo_dark = 0x7f020026;

    public static final
    int    abc_list_selector_holo_light = 0x7f020027;

    public static final
    int    abc_menu_hardkey_panel_mtrl_mult = 0x7f020028;

    public static final
    int    abc_popup_background_mtrl_mult = 0x7f020029;

    public static final
    int    abc_spinner_mtrl_am_alpha = 0x7f02002a;

    public static final
    int    abc_switch_thumb_material = 0x7f02002b;

    public static final
    int    abc_switch_track_mtrl_alpha = 0x7f02002c;

    public static final
    int    abc_tab_indicator_material = 0x7f02002d;

    public static final
    int    abc_tab_indicator_mtrl_alpha = 0x7f02002e;

    public static final
    int    abc_textfield_activated_mtrl_alpha = 0x7f02002f;

    public static final
    int    abc_textfield_default_mtrl_alpha = 0x7f020030;

    public static final
    int    abc_textfield_search_activated_mtrl_alpha = 0x7f020031;

    public static final
    int    abc_textfield_search_default_mtrl_alpha = 0x7f020032;

    public static final
    int    abc_textfield_search_material = 0x7f020033;

    /**
     * Values jump ahead from here, since 0x7f020034 and 0x7f020035 appear nowhere in the class,
     * and gaps continue below while the ascending order holds.
     */
    public static final
    int    app_icon = 0x7f020036;

    public static final
    int    back = 0x7f020037;

    public static final
    int    balloon_indoor_bg_selector = 0x7f020038;

    /**
     * No initializer, so this is not a constant expression: the compiler cannot inline it, it
     * cannot serve as a switch case label, and its value comes from the static block.
     */
    public static final
    int    balloon_indoor_bk;

    public static final
    int    broder = 0x7f02003f;

    public static final
    int    button_style = 0x7f020042;

    public static final
    int    corner = 0x7f020047;

    public static final
    int    desptextview_style = 0x7f020048;

    public static final
    int    iconrighttop_style = 0x7f02004f;

    public static final
    int    imageview_background = 0x7f020051;

    public static final
    int    imageview_round_bg = 0x7f020052;

    public static final
    int    list_view_divider_for_white_bg = 0x7f020055;

    /**
     * Like balloon_indoor_bk, assigned in the static block and read at run time.
     */
    public static final
    int    locate;

    public static final
    int    locate_compass = 0x7f020057;

    public static final
    int    locating;

    public static final
    int    round_rect = 0x7f020068;

    public static final
    int    search_bar_popup = 0x7f020069;

    public static final
    int    share_to_divider = 0x7f02006e;

    public static final
    int    textview_style = 0x7f020072;

    public static final
    int    textview_style_below3_1 = 0x7f020073;

    public static final
    int    thumbnail_style = 0x7f020074;

    /**
     * Assigned in the static block; the ascending values continue from here through x and the four
     * zoom entries.
     */
    public static final
    int    user_arrow;

    public static final
    int    x = 0x7f0200ab;

    public static final
    int    zoom_in_disable;

    public static final
    int    zoom_in_enable;

    public static final
    int    zoom_out_disable;

    public static final
    int    zoom_out_enable;

    /**
     * Runs once when the class is initialized; Java requires each of the eight blank finals to be
     * assigned exactly once here, or the class does not compile.
     */
    static
    {
        // Each value fits the ascending order at its declaration: 0x7f020039 sits between
        // balloon_indoor_bg_selector at 0x7f020038 and broder at 0x7f02003f.
        balloon_indoor_bk = 0x7f020039;
        locate = 0x7f020056;
        locating = 0x7f020058;
        user_arrow = 0x7f0200aa;
        // The four zoom values, 0x7f0200ac to 0x7f0200af, follow x at 0x7f0200ab.
        zoom_in_disable = 0x7f0200ac;
        zoom_in_enable = 0x7f0200ad;
        zoom_out_disable = 0x7f0200ae;
        zoom_out_enable = 0x7f0200af;
    }

}

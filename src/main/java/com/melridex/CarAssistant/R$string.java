package com.melridex.CarAssistant;

/**
 * String resource IDs, one per named string. The same ID is used for every locale, and only the
 * text behind it changes with the language. Like the other resource classes, these are
 * compile-time constants. Code that uses one in a switch or an annotation has the number built
 * into it, so the number changes only when that code is recompiled against the regenerated values.
 */
public final class R$string {
    /**
     * Names are sorted by character code, so capitalised names like the UM entries come before
     * every lowercase name such as abc_. The run starts here at 2131492864, and each entry adds
     * one.
     */
    public static final int UMAppUpdate = 2131492864;
    public static final int UMBreak_Network = 2131492865;
    public static final int UMDialog_InstallAPK = 2131492866;
    public static final int UMGprsCondition = 2131492867;
    public static final int UMIgnore = 2131492868;
    public static final int UMNewVersion = 2131492869;
    public static final int UMNotNow = 2131492870;
    public static final int UMTargetSize = 2131492871;
    public static final int UMToast_IsUpdating = 2131492872;
    public static final int UMUpdateCheck = 2131492873;
    public static final int UMUpdateContent = 2131492874;
    public static final int UMUpdateNow = 2131492875;
    public static final int UMUpdateSize = 2131492876;
    public static final int UMUpdateTitle = 2131492877;
    /**
     * This value is 14 above the start, 2131492878, because the 14 UM entries sort ahead of it.
     * Adding another capitalised name would move this ID and all the ones after it.
     */
    public static final int abc_action_bar_home_description = 2131492878;
    /**
     * The ID says nothing about placeholders. Code that formats this string, or any other _format
     * or _formatter entry, must pass arguments that match the placeholders in the text itself.
     */
    public static final int abc_action_bar_home_description_format = 2131492879;
    public static final int abc_action_bar_home_subtitle_description_format = 2131492880;
    public static final int abc_action_bar_up_description = 2131492881;
    public static final int abc_action_menu_overflow_description = 2131492882;
    public static final int abc_action_mode_done = 2131492883;
    public static final int abc_activity_chooser_view_see_all = 2131492884;
    public static final int abc_activitychooserview_choose_application = 2131492885;
    public static final int abc_searchview_description_clear = 2131492886;
    public static final int abc_searchview_description_query = 2131492887;
    public static final int abc_searchview_description_search = 2131492888;
    public static final int abc_searchview_description_submit = 2131492889;
    public static final int abc_searchview_description_voice = 2131492890;
    public static final int abc_shareactionprovider_share_with = 2131492891;
    public static final int abc_shareactionprovider_share_with_application = 2131492892;
    public static final int abc_toolbar_collapse_description = 2131492893;
    public static final int action_settings = 2131492894;
    /**
     * A resource is found by its name in both XML and code. Renaming a field here without renaming
     * the string keeps the old name in the resource tables, so lookups by the new name fail.
     */
    public static final int app_name = 2131492895;
    public static final int brand_abstract = 2131492896;
    public static final int brandsearch = 2131492897;
    public static final int com_facebook_loading = 2131492898;
    public static final int correction_error_cancel = 2131492899;
    public static final int correction_error_item_contentmsg = 2131492900;
    public static final int correction_error_item_hint_mall_address = 2131492901;
    public static final int correction_error_item_hint_mall_opentime = 2131492902;
    public static final int correction_error_item_hint_mall_phone = 2131492903;
    public static final int correction_error_item_hint_shop_name = 2131492904;
    public static final int correction_error_item_hint_shop_phone = 2131492905;
    public static final int correction_error_item_sendmsg = 2131492906;
    public static final int correction_error_item_submit = 2131492907;
    public static final int correction_error_item_submit_failure = 2131492908;
    public static final int correction_error_item_submit_success = 2131492909;
    public static final int correction_error_item_title = 2131492910;
    public static final int correction_error_mall_address = 2131492911;
    public static final int correction_error_mall_opentime = 2131492912;
    public static final int correction_error_mall_phone = 2131492913;
    public static final int correction_error_shop_closed = 2131492914;
    public static final int correction_error_shop_logo = 2131492915;
    public static final int correction_error_shop_name = 2131492916;
    public static final int correction_error_shop_phone = 2131492917;
    public static final int error_online = 2131492918;
    public static final int f1 = 2131492919;
    public static final int floor_flag = 2131492920;
    public static final int hello_blank_fragment = 2131492921;
    public static final int hello_world = 2131492922;
    public static final int navigation_drawer_close = 2131492923;
    public static final int navigation_drawer_open = 2131492924;
    public static final int null_discount = 2131492925;
    public static final int progress_detail = 2131492926;
    public static final int progress_title = 2131492927;
    public static final int pull_to_refresh_pull_label = 2131492928;
    public static final int pull_to_refresh_refreshing_label = 2131492929;
    public static final int pull_to_refresh_release_label = 2131492930;
    public static final int pull_to_refresh_tap_label = 2131492931;
    public static final int search_store_text = 2131492932;
    public static final int share_to_mail_title = 2131492933;
    public static final int share_to_sms_title = 2131492934;
    public static final int share_toolbar = 2131492935;
    public static final int store_abstract = 2131492936;
    public static final int store_search_result_null = 2131492937;
    public static final int tb_munion_tip_download_prefix = 2131492938;
    public static final int title_activity_ads_details = 2131492939;
    public static final int title_activity_ads_list = 2131492940;
    public static final int title_activity_feedback = 2131492941;
    public static final int title_activity_help = 2131492942;
    public static final int title_activity_help_page = 2131492943;
    public static final int title_activity_inside = 2131492944;
    public static final int title_activity_main = 2131492945;
    public static final int title_activity_option = 2131492946;
    public static final int title_activity_push = 2131492947;
    public static final int title_floor_selector = 2131492948;
    /**
     * umeng_common_action_cancel sits 85 entries past the start, at 2131492949. A new string whose
     * name sorts before it raises this ID and every later one by one. For that reason the values
     * are regenerated as a whole and never patched one at a time.
     */
    public static final int umeng_common_action_cancel = 2131492949;
    public static final int umeng_common_action_continue = 2131492950;
    public static final int umeng_common_action_info_exist = 2131492951;
    public static final int umeng_common_action_pause = 2131492952;
    public static final int umeng_common_download_failed = 2131492953;
    public static final int umeng_common_download_finish = 2131492954;
    public static final int umeng_common_download_notification_prefix = 2131492955;
    public static final int umeng_common_icon = 2131492956;
    public static final int umeng_common_info_interrupt = 2131492957;
    public static final int umeng_common_network_break_alert = 2131492958;
    public static final int umeng_common_patch_finish = 2131492959;
    public static final int umeng_common_pause_notification_prefix = 2131492960;
    public static final int umeng_common_silent_download_finish = 2131492961;
    public static final int umeng_common_start_download_notification = 2131492962;
    public static final int umeng_common_start_patch_notification = 2131492963;
    public static final int umeng_example_home_btn_plus = 2131492964;
    public static final int umeng_fb_back = 2131492965;
    public static final int umeng_fb_change_contact_title = 2131492966;
    public static final int umeng_fb_contact_email = 2131492967;
    public static final int umeng_fb_contact_info = 2131492968;
    public static final int umeng_fb_contact_info_hint = 2131492969;
    public static final int umeng_fb_contact_key_email = 2131492970;
    public static final int umeng_fb_contact_key_other = 2131492971;
    public static final int umeng_fb_contact_key_phone = 2131492972;
    public static final int umeng_fb_contact_key_qq = 2131492973;
    public static final int umeng_fb_contact_other = 2131492974;
    public static final int umeng_fb_contact_phone = 2131492975;
    public static final int umeng_fb_contact_qq = 2131492976;
    public static final int umeng_fb_contact_save = 2131492977;
    public static final int umeng_fb_count_down = 2131492978;
    public static final int umeng_fb_feedback = 2131492979;
    public static final int umeng_fb_no_record_permission = 2131492980;
    public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131492981;
    public static final int umeng_fb_notification_content_formatter_single_msg = 2131492982;
    public static final int umeng_fb_notification_ticker_text = 2131492983;
    public static final int umeng_fb_press_speech = 2131492984;
    public static final int umeng_fb_record_fail = 2131492985;
    public static final int umeng_fb_record_time_short = 2131492986;
    public static final int umeng_fb_release_cancel = 2131492987;
    public static final int umeng_fb_release_send = 2131492988;
    public static final int umeng_fb_reply_content_default = 2131492989;
    public static final int umeng_fb_send = 2131492990;
    public static final int umeng_fb_send_fail = 2131492991;
    public static final int umeng_fb_sending = 2131492992;
    public static final int umeng_fb_slide_up_cancel = 2131492993;
    public static final int umeng_fb_time_minutes_ago = 2131492994;
    /**
     * This group of format strings is picked by name at the point of use. The IDs do not group
     * them in any way beyond their sorted position.
     */
    public static final int umeng_fb_time_pre_year_format = 2131492995;
    public static final int umeng_fb_time_right_now = 2131492996;
    public static final int umeng_fb_time_this_year_format = 2131492997;
    public static final int umeng_fb_title = 2131492998;
    public static final int umeng_fb_write_contact_title = 2131492999;
    public static final int umeng_socialize_back = 2131493000;
    public static final int umeng_socialize_cancel_btn_str = 2131493001;
    public static final int umeng_socialize_comment = 2131493002;
    public static final int umeng_socialize_comment_detail = 2131493003;
    public static final int umeng_socialize_content_hint = 2131493004;
    public static final int umeng_socialize_friends = 2131493005;
    public static final int umeng_socialize_img_des = 2131493006;
    public static final int umeng_socialize_login = 2131493007;
    public static final int umeng_socialize_login_qq = 2131493008;
    public static final int umeng_socialize_msg_hor = 2131493009;
    public static final int umeng_socialize_msg_min = 2131493010;
    public static final int umeng_socialize_msg_sec = 2131493011;
    public static final int umeng_socialize_near_At = 2131493012;
    public static final int umeng_socialize_network_break_alert = 2131493013;
    public static final int umeng_socialize_send = 2131493014;
    public static final int umeng_socialize_send_btn_str = 2131493015;
    public static final int umeng_socialize_share = 2131493016;
    public static final int umeng_socialize_share_content = 2131493017;
    public static final int umeng_socialize_text_add_custom_platform = 2131493018;
    public static final int umeng_socialize_text_authorize = 2131493019;
    public static final int umeng_socialize_text_choose_account = 2131493020;
    public static final int umeng_socialize_text_comment_hint = 2131493021;
    /**
     * These _key entries are ordinary string resources like the rest. They receive consecutive IDs
     * in the same run and get no special numbering.
     */
    public static final int umeng_socialize_text_douban_key = 2131493022;
    public static final int umeng_socialize_text_friend_list = 2131493023;
    public static final int umeng_socialize_text_loading_message = 2131493024;
    public static final int umeng_socialize_text_login_fail = 2131493025;
    public static final int umeng_socialize_text_qq_key = 2131493026;
    public static final int umeng_socialize_text_qq_zone_key = 2131493027;
    public static final int umeng_socialize_text_renren_key = 2131493028;
    public static final int umeng_socialize_text_sina_key = 2131493029;
    public static final int umeng_socialize_text_tencent_key = 2131493030;
    public static final int umeng_socialize_text_tencent_no_connection = 2131493031;
    public static final int umeng_socialize_text_tencent_no_install = 2131493032;
    public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131493033;
    public static final int umeng_socialize_text_tencent_version_no_match = 2131493034;
    public static final int umeng_socialize_text_ucenter = 2131493035;
    public static final int umeng_socialize_text_unauthorize = 2131493036;
    public static final int umeng_socialize_text_visitor = 2131493037;
    public static final int umeng_socialize_text_waitting = 2131493038;
    public static final int umeng_socialize_text_waitting_message = 2131493039;
    public static final int umeng_socialize_text_waitting_qq = 2131493040;
    public static final int umeng_socialize_text_waitting_qzone = 2131493041;
    public static final int umeng_socialize_text_waitting_redirect = 2131493042;
    public static final int umeng_socialize_text_waitting_share = 2131493043;
    public static final int umeng_socialize_text_waitting_weixin = 2131493044;
    public static final int umeng_socialize_text_waitting_weixin_circle = 2131493045;
    public static final int umeng_socialize_text_waitting_yixin = 2131493046;
    public static final int umeng_socialize_text_waitting_yixin_circle = 2131493047;
    public static final int umeng_socialize_text_weixin_circle_key = 2131493048;
    public static final int umeng_socialize_text_weixin_key = 2131493049;
    public static final int umeng_socialize_tip_blacklist = 2131493050;
    public static final int umeng_socialize_tip_loginfailed = 2131493051;
    public static final int umeng_socialize_ucenter_login_title_guide = 2131493052;
    /**
     * The last entry is 2131493053, which is 189 above 2131492864, so this class lists 190
     * strings. The next string type's ID would follow from this one.
     */
    public static final int umeng_socialize_ucenter_login_title_platform = 2131493053;

    /**
     * No instance is ever needed, because every member is static and is read through the class.
     */
    public R$string() {
    }
}

/*
 * Maps 180 names to int constants, again with no methods or state. The values rise strictly as the
 * names sort, but unlike the animator constants they skip ranges, so neighbouring fields can
 * differ by more than one. The lowest value here, 2131230782, lies above the highest animator
 * value, 2130837536, so the two classes share no number. These are also constant variables, copied
 * into the code that reads them, so a changed number reaches readers only after they are
 * recompiled.
 */
package app.resources;

/**
 * Lookups work by field name only, and nothing here maps a number back to a name. Code holding
 * just an int must compare it against these fields itself, and a switch can do this because no two
 * fields share a value.
 */
public final class DrawableRes {
    /**
     * The first run is unbroken: 79 fields from here to abc_vector_test go from 2131230782 to
     * 2131230860, each one above the last. So abc_ic_clear_material, 23 places on, is 2131230782 +
     * 23 = 2131230805.
     */
    public static final int abc_ab_share_pack_mtrl_alpha =      2131230782;
    public static final int abc_action_bar_item_background_material = 2131230783;
    public static final int abc_btn_borderless_material =       2131230784;
    public static final int abc_btn_check_material =            2131230785;
    public static final int abc_btn_check_material_anim =       2131230786;
    public static final int abc_btn_check_to_on_mtrl_000 =      2131230787;
    public static final int abc_btn_check_to_on_mtrl_015 =      2131230788;
    public static final int abc_btn_colored_material =          2131230789;
    public static final int abc_btn_default_mtrl_shape =        2131230790;
    public static final int abc_btn_radio_material =            2131230791;
    public static final int abc_btn_radio_material_anim =       2131230792;
    public static final int abc_btn_radio_to_on_mtrl_000 =      2131230793;
    public static final int abc_btn_radio_to_on_mtrl_015 =      2131230794;
    public static final int abc_btn_switch_to_on_mtrl_00001 =   2131230795;
    public static final int abc_btn_switch_to_on_mtrl_00012 =   2131230796;
    public static final int abc_cab_background_internal_bg =    2131230797;
    public static final int abc_cab_background_top_material =   2131230798;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230799;
    public static final int abc_control_background_material =   2131230800;
    public static final int abc_dialog_material_background =    2131230801;
    public static final int abc_edit_text_material =            2131230802;
    public static final int abc_ic_ab_back_material =           2131230803;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230804;
    public static final int abc_ic_clear_material =            2131230805;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230806;
    public static final int abc_ic_go_search_api_material =     2131230807;
    public static final int abc_ic_menu_copy_mtrl_am_alpha =    2131230808;
    public static final int abc_ic_menu_cut_mtrl_alpha =        2131230809;
    public static final int abc_ic_menu_overflow_material =     2131230810;
    public static final int abc_ic_menu_paste_mtrl_am_alpha =   2131230811;
    public static final int abc_ic_menu_selectall_mtrl_alpha =  2131230812;
    public static final int abc_ic_menu_share_mtrl_alpha =      2131230813;
    public static final int abc_ic_search_api_material =        2131230814;
    public static final int abc_ic_voice_search_api_material =  2131230815;
    public static final int abc_item_background_holo_dark =     2131230816;
    public static final int abc_item_background_holo_light =    2131230817;
    public static final int abc_list_divider_material =         2131230818;
    public static final int abc_list_divider_mtrl_alpha =       2131230819;
    public static final int abc_list_focused_holo =             2131230820;
    public static final int abc_list_longpressed_holo =         2131230821;
    public static final int abc_list_pressed_holo_dark =        2131230822;
    public static final int abc_list_pressed_holo_light =       2131230823;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230824;
    public static final int abc_list_selector_background_transition_holo_light = 2131230825;
    public static final int abc_list_selector_disabled_holo_dark = 2131230826;
    public static final int abc_list_selector_disabled_holo_light = 2131230827;
    public static final int abc_list_selector_holo_dark =       2131230828;
    public static final int abc_list_selector_holo_light =      2131230829;
    public static final int abc_menu_hardkey_panel_mtrl_mult =  2131230830;
    public static final int abc_popup_background_mtrl_mult =    2131230831;
    public static final int abc_ratingbar_indicator_material =  2131230832;
    public static final int abc_ratingbar_material =            2131230833;
    public static final int abc_ratingbar_small_material =      2131230834;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230835;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230836;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230837;
    public static final int abc_scrubber_primary_mtrl_alpha =   2131230838;
    public static final int abc_scrubber_track_mtrl_alpha =     2131230839;
    public static final int abc_seekbar_thumb_material =        2131230840;
    public static final int abc_seekbar_tick_mark_material =    2131230841;
    public static final int abc_seekbar_track_material =        2131230842;
    public static final int abc_spinner_mtrl_am_alpha =         2131230843;
    public static final int abc_spinner_textfield_background_material = 2131230844;
    public static final int abc_star_black_48dp =               2131230845;
    public static final int abc_star_half_black_48dp =          2131230846;
    public static final int abc_switch_thumb_material =         2131230847;
    public static final int abc_switch_track_mtrl_alpha =       2131230848;
    public static final int abc_tab_indicator_material =        2131230849;
    public static final int abc_tab_indicator_mtrl_alpha =      2131230850;
    public static final int abc_text_cursor_material =          2131230851;
    public static final int abc_text_select_handle_left_mtrl =  2131230852;
    public static final int abc_text_select_handle_middle_mtrl = 2131230853;
    public static final int abc_text_select_handle_right_mtrl = 2131230854;
    /**
     * The abc_textfield_ names follow the abc_text_ names because '_' sorts before 'f' in
     * character order, and the values from 2131230855 on keep that order.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230855;
    public static final int abc_textfield_default_mtrl_alpha =  2131230856;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230857;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230858;
    public static final int abc_textfield_search_material =     2131230859;
    /**
     * This ends the unbroken run. The next field jumps to 2131230879, so the 18 numbers from
     * 2131230861 through 2131230878 belong to no field in this class.
     */
    public static final int abc_vector_test =                   2131230860;
    /**
     * The two avd_ fields take 2131230879 and 2131230880, and another break follows up to
     * 2131230914.
     */
    public static final int avd_hide_password =                 2131230879;
    public static final int avd_show_password =                 2131230880;
    /**
     * Eight btn_ fields run consecutively from 2131230914 to 2131230921. They stay in name order:
     * btn_checkbox_checked_mtrl precedes btn_checkbox_checked_to_unchecked_mtrl_animation because
     * 'm' sorts before 't'.
     */
    public static final int btn_checkbox_checked_mtrl =         2131230914;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230915;
    public static final int btn_checkbox_unchecked_mtrl =       2131230916;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230917;
    public static final int btn_radio_off_mtrl =                2131230918;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230919;
    public static final int btn_radio_on_mtrl =                 2131230920;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230921;
    /**
     * Five design_ fields take 2131230965 to 2131230969, after 43 unused numbers (2131230922 to
     * 2131230964) following the btn_ block.
     */
    public static final int design_fab_background =             2131230965;
    public static final int design_ic_visibility =              2131230966;
    public static final int design_ic_visibility_off =          2131230967;
    public static final int design_password_eye =               2131230968;
    public static final int design_snackbar_background =        2131230969;
    /**
     * The ic_ fields are scattered: from 2131231442 the values jump to 2131231529, 2131231644,
     * 2131231662 and beyond. They still rise in name order, so the order of values holds, but the
     * difference between two fields has no fixed step.
     */
    public static final int ic_arrow_back_black_24 =            2131231442;
    public static final int ic_clear_black_24 =                 2131231529;
    public static final int ic_clock_black_24dp =               2131231530;
    public static final int ic_keyboard_black_24dp =            2131231644;
    /**
     * The three ic_m3_ fields (2131231662 to 2131231664) come before the four ic_mtrl_ fields
     * (2131231686 to 2131231689) for the same reason m3_ precedes mtrl_: '3' sorts before 't'.
     */
    public static final int ic_m3_chip_check =                  2131231662;
    public static final int ic_m3_chip_checked_circle =         2131231663;
    public static final int ic_m3_chip_close =                  2131231664;
    public static final int ic_mtrl_checked_circle =            2131231686;
    public static final int ic_mtrl_chip_checked_black =        2131231687;
    public static final int ic_mtrl_chip_checked_circle =       2131231688;
    public static final int ic_mtrl_chip_close_circle =         2131231689;
    public static final int ic_search_black_24 =                2131231788;
    /**
     * Eleven m3_ fields run from 2131231921 to 2131231931, and two numbers are then skipped before
     * 2131231934.
     */
    public static final int m3_appbar_background =              2131231921;
    public static final int m3_avd_hide_password =              2131231922;
    public static final int m3_avd_show_password =              2131231923;
    public static final int m3_password_eye =                   2131231924;
    public static final int m3_popupmenu_background_overlay =   2131231925;
    public static final int m3_radiobutton_ripple =             2131231926;
    public static final int m3_selection_control_ripple =       2131231927;
    public static final int m3_tabs_background =                2131231928;
    public static final int m3_tabs_line_indicator =            2131231929;
    public static final int m3_tabs_rounded_line_indicator =    2131231930;
    public static final int m3_tabs_transparent_background =    2131231931;
    /**
     * Ten material_ fields run from 2131231934 to 2131231943. The arrow names fall in the order
     * left, next, previous, right by spelling, and their values follow that order.
     */
    public static final int material_cursor_drawable =          2131231934;
    public static final int material_ic_calendar_black_24dp =   2131231935;
    public static final int material_ic_clear_black_24dp =      2131231936;
    public static final int material_ic_edit_black_24dp =       2131231937;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231938;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231939;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231940;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231941;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231942;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231943;
    /**
     * This is the longest unbroken run after the first: 38 fields from here to
     * navigation_empty_icon span 2131231951 to 2131231988. So mtrl_ic_error, 19 places on, is
     * 2131231951 + 19 = 2131231970.
     */
    public static final int mtrl_bottomsheet_drag_handle =      2131231951;
    public static final int mtrl_checkbox_button =              2131231952;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231953;
    public static final int mtrl_checkbox_button_icon =         2131231954;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231955;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231956;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231957;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231958;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231959;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231960;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231961;
    public static final int mtrl_dialog_background =            2131231962;
    public static final int mtrl_dropdown_arrow =               2131231963;
    public static final int mtrl_ic_arrow_drop_down =           2131231964;
    public static final int mtrl_ic_arrow_drop_up =             2131231965;
    public static final int mtrl_ic_cancel =                    2131231966;
    public static final int mtrl_ic_check_mark =                2131231967;
    public static final int mtrl_ic_checkbox_checked =          2131231968;
    public static final int mtrl_ic_checkbox_unchecked =        2131231969;
    public static final int mtrl_ic_error =                     2131231970;
    public static final int mtrl_ic_indeterminate =             2131231971;
    public static final int mtrl_navigation_bar_item_background = 2131231972;
    public static final int mtrl_popupmenu_background =         2131231973;
    public static final int mtrl_popupmenu_background_overlay = 2131231974;
    /**
     * A name that is a prefix of another sorts first, so the bare mtrl_switch_thumb takes
     * 2131231975, ahead of the nine longer thumb names at 2131231976 to 2131231984.
     */
    public static final int mtrl_switch_thumb =                 2131231975;
    public static final int mtrl_switch_thumb_checked =         2131231976;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231977;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231978;
    public static final int mtrl_switch_thumb_pressed =         2131231979;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231980;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231981;
    public static final int mtrl_switch_thumb_unchecked =       2131231982;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231983;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231984;
    public static final int mtrl_switch_track =                 2131231985;
    public static final int mtrl_switch_track_decoration =      2131231986;
    public static final int mtrl_tabs_default_indicator =       2131231987;
    public static final int navigation_empty_icon =             2131231988;
    /**
     * The numbering breaks up again here: 2131231992, then 2131231995 through 2131232000 in a row,
     * then 2131232002, then 2131232008 through 2131232011.
     */
    public static final int notification_action_background =    2131231992;
    public static final int notification_bg =                   2131231995;
    public static final int notification_bg_low =               2131231996;
    public static final int notification_bg_low_normal =        2131231997;
    public static final int notification_bg_low_pressed =       2131231998;
    public static final int notification_bg_normal =            2131231999;
    public static final int notification_bg_normal_pressed =    2131232000;
    public static final int notification_icon_background =      2131232002;
    public static final int notification_template_icon_bg =     2131232008;
    public static final int notification_template_icon_low_bg = 2131232009;
    public static final int notification_tile_bg =              2131232010;
    /**
     * The notify_ name sorts after every notification_ name because, after the shared "notif", 'y'
     * follows 'i'.
     */
    public static final int notify_panel_notification_icon_bg = 2131232011;
    /**
     * This field jumps to 2131232115, which is 104 above the previous value, 2131232011.
     */
    public static final int test_level_drawable =               2131232115;
    /**
     * The five numbers from 2131232116 to 2131232120 have no field, and the last two fields are
     * adjacent.
     */
    public static final int tooltip_frame_dark =                2131232121;
    /**
     * This is the highest value in the class, one above tooltip_frame_dark.
     */
    public static final int tooltip_frame_light =               2131232122;
}

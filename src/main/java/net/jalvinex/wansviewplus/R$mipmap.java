/*
 * Holds 625 named int constants and nothing else: each field ties one name to one distinct
 * integer, and other code reads these fields directly, since the class has no methods and is never
 * instantiated. The values run without gaps from 2131689472 for the first field to 2131690096 for
 * the last, rising by exactly one per field. Fields are listed in ascending order of their names,
 * compared character by character by code unit, so a field's place in the list and its value
 * always agree. Nothing changes at run time, so no call order or shared mutable state is involved.
 */
package net.jalvinex.wansviewplus;

/**
 * The class is final and has no instance members, so it only groups constants under one type. The
 * dollar sign is part of the declared class name and has to be written exactly as it stands
 * wherever source code names this type.
 */
public final class R$mipmap {
    /**
     * An empty private constructor means no code outside this class can create an instance.
     * Together with final, this forces every field to be read through the class name rather than
     * through an object.
     */
    private R$mipmap() {
    }

    /**
     * This is the first and lowest value in the run. The field at zero-based position n holds
     * 2131689472 + n, and here n is 0. Each field is static, final, of primitive type and set from
     * a constant, so the Java compiler copies its number into every class that reads it. A changed
     * value therefore reaches callers only when they are recompiled too. The same rule lets these
     * fields serve as case labels in a switch.
     */
    public static final int entrance_active_color = 2131689472;
    /**
     * In the entrance_ block, every _color field is followed directly by its _light twin, one
     * higher. The shared prefix makes the two names sort together, and "color" sorts before
     * "light" because 'c' precedes 'l'. For example, 2131689472 pairs with 2131689473 here.
     */
    public static final int entrance_active_light = 2131689473;
    public static final int entrance_console_color = 2131689474;
    public static final int entrance_console_light = 2131689475;
    public static final int entrance_light_control_color = 2131689476;
    public static final int entrance_light_control_light = 2131689477;
    public static final int entrance_position_color = 2131689478;
    public static final int entrance_position_light = 2131689479;
    public static final int entrance_record_color = 2131689480;
    public static final int entrance_record_light = 2131689481;
    public static final int entrance_talk_mode_color = 2131689482;
    public static final int entrance_talk_mode_light = 2131689483;
    /**
     * This name follows entrance_talk_mode_light because, after the shared prefix
     * entrance_talk_mode_, 't' sorts after 'l'. It sits at position 12, so its value is 2131689472
     * + 12 = 2131689484.
     */
    public static final int entrance_talk_mode_tap_color = 2131689484;
    public static final int entrance_talk_mode_tap_light = 2131689485;
    public static final int entrance_voice_change_color = 2131689486;
    public static final int entrance_voice_change_light = 2131689487;
    public static final int entrance_whistle_color = 2131689488;
    public static final int entrance_whistle_light = 2131689489;
    public static final int entrance_zoom_color = 2131689490;
    /**
     * This is the last of the 20 entrance_ fields, at position 19 with value 2131689491. All
     * entrance_ names sort ahead of every ic_ name because 'e' precedes 'i', which is why they
     * open the list.
     */
    public static final int entrance_zoom_light = 2131689491;
    /**
     * This is the first ic_ field, at position 20, giving 2131689472 + 20 = 2131689492. The ic_
     * block runs through ic_wifi_signal_offline and is the largest run in the class.
     */
    public static final int ic_about = 2131689492;
    public static final int ic_add = 2131689493;
    public static final int ic_add_device = 2131689494;
    public static final int ic_alert_empty = 2131689495;
    public static final int ic_alert_not_purchased = 2131689496;
    public static final int ic_attention_color = 2131689497;
    public static final int ic_attention_dark = 2131689498;
    /**
     * Three neighbouring names show two ordering rules. A name that is a prefix of another sorts
     * first, so ic_back (2131689499) comes before ic_back_white (2131689500). The underscore, code
     * 95, sorts before 'w', code 119, so ic_back_white comes before ic_backward_normal_w
     * (2131689501).
     */
    public static final int ic_back = 2131689499;
    public static final int ic_back_white = 2131689500;
    public static final int ic_backward_normal_w = 2131689501;
    /**
     * The five ic_battery_ fields carry digits 1 to 5, and the digit and the value climb together.
     * Within this group the value equals 2131689501 plus the digit: digit 1 gives 2131689502, and
     * digit 5 gives 2131689506.
     */
    public static final int ic_battery_1 = 2131689502;
    public static final int ic_battery_2 = 2131689503;
    public static final int ic_battery_3 = 2131689504;
    public static final int ic_battery_4 = 2131689505;
    public static final int ic_battery_5 = 2131689506;
    public static final int ic_bind_bound = 2131689507;
    public static final int ic_bind_cable = 2131689508;
    public static final int ic_bind_confirm_cable = 2131689509;
    public static final int ic_bind_flash = 2131689510;
    public static final int ic_bind_not_flashing = 2131689511;
    public static final int ic_bind_not_hear = 2131689512;
    public static final int ic_bind_problem_1 = 2131689513;
    public static final int ic_bind_problem_2 = 2131689514;
    public static final int ic_bind_scan = 2131689515;
    public static final int ic_bind_soundwave = 2131689516;
    public static final int ic_bind_success = 2131689517;
    public static final int ic_bind_wait = 2131689518;
    public static final int ic_bind_wifi = 2131689519;
    public static final int ic_brightness_high = 2131689520;
    public static final int ic_brightness_low = 2131689521;
    public static final int ic_buy = 2131689522;
    public static final int ic_cable_signal_0 = 2131689523;
    public static final int ic_cable_signal_1 = 2131689524;
    public static final int ic_call_accept = 2131689525;
    public static final int ic_call_decline = 2131689526;
    public static final int ic_camera = 2131689527;
    public static final int ic_camera_signal_cable_0 = 2131689528;
    public static final int ic_camera_signal_cable_1 = 2131689529;
    public static final int ic_camera_signal_offline = 2131689530;
    public static final int ic_camera_white = 2131689531;
    public static final int ic_card = 2131689532;
    public static final int ic_card_color = 2131689533;
    public static final int ic_card_light = 2131689534;
    public static final int ic_chosen = 2131689535;
    public static final int ic_close = 2131689536;
    public static final int ic_close_white = 2131689537;
    public static final int ic_cloud_color = 2131689538;
    public static final int ic_cloud_mid = 2131689539;
    public static final int ic_cloud_storage_benefit_1 = 2131689540;
    public static final int ic_cloud_storage_benefit_2 = 2131689541;
    public static final int ic_cloud_storage_benefit_3 = 2131689542;
    public static final int ic_cloud_storage_benefit_4 = 2131689543;
    public static final int ic_cloud_storage_benefit_5 = 2131689544;
    /**
     * This name follows ic_cloud_storage_benefit_5 because the digit '5' (code 53) sorts before
     * the letter 'b' (code 98). Its value is 2131689545, one above the 2131689544 held by
     * benefit_5.
     */
    public static final int ic_cloud_storage_benefit_b_3 = 2131689545;
    public static final int ic_cloud_storage_buy_1 = 2131689546;
    public static final int ic_cloud_storage_buy_2 = 2131689547;
    public static final int ic_cloud_storage_buy_3 = 2131689548;
    public static final int ic_cloud_storage_buy_4 = 2131689549;
    public static final int ic_cloud_storage_buy_bottom = 2131689550;
    public static final int ic_cloud_storage_buy_head = 2131689551;
    public static final int ic_cloud_storage_cancel_1 = 2131689552;
    public static final int ic_cloud_storage_cancel_2 = 2131689553;
    public static final int ic_cloud_storage_cancel_3 = 2131689554;
    public static final int ic_cloud_storage_cancel_4 = 2131689555;
    public static final int ic_cloud_storage_cancel_5 = 2131689556;
    public static final int ic_cloud_storage_cancel_6 = 2131689557;
    public static final int ic_cloud_storage_ok = 2131689558;
    public static final int ic_cloud_storage_pic = 2131689559;
    public static final int ic_cloud_storage_plan_basic = 2131689560;
    public static final int ic_cloud_storage_plan_battery_basic = 2131689561;
    public static final int ic_cloud_storage_plan_battery_extended = 2131689562;
    public static final int ic_cloud_storage_plan_battery_pro = 2131689563;
    public static final int ic_cloud_storage_plan_extence = 2131689564;
    public static final int ic_cloud_storage_plan_pro = 2131689565;
    public static final int ic_cloud_storage_recommend = 2131689566;
    public static final int ic_cloud_storage_recommend_pop = 2131689567;
    /**
     * The ic_cloud_strage_ names sort after every ic_cloud_storage_ name because, after
     * "ic_cloud_st", 'r' follows 'o'. They sort before ic_cloudstorage because, after "ic_cloud",
     * '_' (95) precedes 's' (115). Their spelling is taken exactly as written when ordering.
     */
    public static final int ic_cloud_strage_25_off = 2131689568;
    public static final int ic_cloud_strage_prime_day = 2131689569;
    public static final int ic_cloud_strage_unpaid = 2131689570;
    /**
     * This field sits at position 99, so 2131689472 + 99 = 2131689571. It is the shortest name in
     * its group, so by the prefix rule it comes before its own ic_cloudstorage_battery_ and
     * ic_cloudstorage_plan_ extensions.
     */
    public static final int ic_cloudstorage = 2131689571;
    public static final int ic_cloudstorage_battery_plan_bg_basic = 2131689572;
    public static final int ic_cloudstorage_battery_plan_bg_extended = 2131689573;
    public static final int ic_cloudstorage_battery_plan_bg_pro = 2131689574;
    public static final int ic_cloudstorage_battery_plan_bg_s_basic = 2131689575;
    public static final int ic_cloudstorage_battery_plan_bg_s_extended = 2131689576;
    public static final int ic_cloudstorage_battery_plan_bg_s_pro = 2131689577;
    /**
     * This name precedes ic_cloudstorage_plan_bg_basic because, after "ic_cloudstorage_plan_b",
     * 'a' sorts before 'g'. Its value, 2131689578, is one below 2131689579.
     */
    public static final int ic_cloudstorage_plan_basic = 2131689578;
    public static final int ic_cloudstorage_plan_bg_basic = 2131689579;
    public static final int ic_cloudstorage_plan_bg_extented = 2131689580;
    public static final int ic_cloudstorage_plan_bg_pro = 2131689581;
    public static final int ic_cloudstorage_plan_bg_s_basic = 2131689582;
    public static final int ic_cloudstorage_plan_bg_s_extented = 2131689583;
    public static final int ic_cloudstorage_plan_bg_s_pro = 2131689584;
    public static final int ic_cloudstorage_plan_extence = 2131689585;
    public static final int ic_cloudstorage_plan_pro = 2131689586;
    public static final int ic_coin = 2131689587;
    public static final int ic_collect = 2131689588;
    public static final int ic_collection_empty = 2131689589;
    public static final int ic_configuration_fail = 2131689590;
    /**
     * This name ends in an underscore as written. It still sorts before ic_console_mid because 'c'
     * precedes 'm', giving 2131689591 and 2131689592.
     */
    public static final int ic_console_color_ = 2131689591;
    public static final int ic_console_mid = 2131689592;
    public static final int ic_control_ball_left_color = 2131689593;
    public static final int ic_control_ball_right_color = 2131689594;
    public static final int ic_copy = 2131689595;
    public static final int ic_crop_circle_normal = 2131689596;
    public static final int ic_crop_circle_pressed = 2131689597;
    public static final int ic_delete_dark = 2131689598;
    public static final int ic_delete_mid = 2131689599;
    public static final int ic_delete_white = 2131689600;
    public static final int ic_device_bubble_triangle = 2131689601;
    public static final int ic_device_color = 2131689602;
    public static final int ic_device_default = 2131689603;
    public static final int ic_device_empty = 2131689604;
    public static final int ic_device_mid = 2131689605;
    public static final int ic_device_no_data = 2131689606;
    public static final int ic_device_refresh = 2131689607;
    public static final int ic_device_timelineguide_1 = 2131689608;
    public static final int ic_device_timelineguide_2 = 2131689609;
    public static final int ic_device_timelineguide_3 = 2131689610;
    public static final int ic_device_tip = 2131689611;
    public static final int ic_diagnosis = 2131689612;
    public static final int ic_diagnosis_light = 2131689613;
    public static final int ic_diagnosis_still_not = 2131689614;
    public static final int ic_dialog_warning = 2131689615;
    public static final int ic_direction_down_color = 2131689616;
    public static final int ic_direction_down_mid = 2131689617;
    public static final int ic_direction_left_color = 2131689618;
    public static final int ic_direction_left_mid = 2131689619;
    public static final int ic_direction_right_color = 2131689620;
    public static final int ic_direction_right_mid = 2131689621;
    public static final int ic_direction_up_color = 2131689622;
    public static final int ic_direction_up_mid = 2131689623;
    public static final int ic_display = 2131689624;
    public static final int ic_distance_long = 2131689625;
    public static final int ic_distance_pic_1 = 2131689626;
    public static final int ic_distance_pic_2 = 2131689627;
    public static final int ic_distance_pic_3 = 2131689628;
    public static final int ic_distance_short = 2131689629;
    public static final int ic_download = 2131689630;
    public static final int ic_download_dark = 2131689631;
    public static final int ic_download_white = 2131689632;
    public static final int ic_edit_dark = 2131689633;
    public static final int ic_edit_light = 2131689634;
    public static final int ic_edit_mid = 2131689635;
    public static final int ic_edit_white = 2131689636;
    public static final int ic_email = 2131689637;
    public static final int ic_email_recommend = 2131689638;
    public static final int ic_email_success = 2131689639;
    public static final int ic_enter_white = 2131689640;
    public static final int ic_entrance_console_dark = 2131689641;
    public static final int ic_entrance_phone_dark = 2131689642;
    public static final int ic_entrance_third_party_dark = 2131689643;
    public static final int ic_expired_1 = 2131689644;
    public static final int ic_expired_2 = 2131689645;
    public static final int ic_expired_3 = 2131689646;
    public static final int ic_expired_4 = 2131689647;
    public static final int ic_faq = 2131689648;
    public static final int ic_forward_normal_w = 2131689649;
    public static final int ic_full_screen_dark = 2131689650;
    public static final int ic_full_screen_white = 2131689651;
    public static final int ic_google = 2131689652;
    public static final int ic_group_white = 2131689653;
    /**
     * Each ic_guide_page_ number owns five consecutive fields: the plain name plus four suffixed
     * variants, with the plain name first by the prefix rule. The plain field for page N therefore
     * equals 2131689654 + 5 × (N − 1). Page 2 gives 2131689659 and page 3 gives 2131689664.
     */
    public static final int ic_guide_page_1 = 2131689654;
    public static final int ic_guide_page_1_de = 2131689655;
    public static final int ic_guide_page_1_fr = 2131689656;
    public static final int ic_guide_page_1_it = 2131689657;
    public static final int ic_guide_page_1_ja = 2131689658;
    public static final int ic_guide_page_2 = 2131689659;
    public static final int ic_guide_page_2_de = 2131689660;
    public static final int ic_guide_page_2_fr = 2131689661;
    public static final int ic_guide_page_2_it = 2131689662;
    public static final int ic_guide_page_2_ja = 2131689663;
    public static final int ic_guide_page_3 = 2131689664;
    public static final int ic_guide_page_3_de = 2131689665;
    public static final int ic_guide_page_3_fr = 2131689666;
    public static final int ic_guide_page_3_it = 2131689667;
    public static final int ic_guide_page_3_ja = 2131689668;
    public static final int ic_guide_video_img = 2131689669;
    public static final int ic_high_frequency = 2131689670;
    public static final int ic_history = 2131689671;
    public static final int ic_home = 2131689672;
    public static final int ic_image = 2131689673;
    public static final int ic_image_light = 2131689674;
    public static final int ic_inbox_color = 2131689675;
    public static final int ic_inbox_mid = 2131689676;
    public static final int ic_information = 2131689677;
    public static final int ic_know_more = 2131689678;
    public static final int ic_know_more_dark = 2131689679;
    public static final int ic_last_clip_dark = 2131689680;
    public static final int ic_last_clip_light = 2131689681;
    public static final int ic_launcher = 2131689682;
    public static final int ic_launcher_dev = 2131689683;
    public static final int ic_light_control_light = 2131689684;
    public static final int ic_light_control_off = 2131689685;
    public static final int ic_light_control_on = 2131689686;
    public static final int ic_link = 2131689687;
    public static final int ic_live_shared_card = 2131689688;
    public static final int ic_local = 2131689689;
    public static final int ic_lock = 2131689690;
    public static final int ic_locked = 2131689691;
    public static final int ic_long_time = 2131689692;
    public static final int ic_low_frequency = 2131689693;
    public static final int ic_mail_verification = 2131689694;
    public static final int ic_maintenance = 2131689695;
    public static final int ic_me_about = 2131689696;
    public static final int ic_me_color = 2131689697;
    public static final int ic_me_contact_customer_service = 2131689698;
    public static final int ic_me_entrance_message = 2131689699;
    public static final int ic_me_entrance_photo = 2131689700;
    public static final int ic_me_entrance_video = 2131689701;
    public static final int ic_me_logo = 2131689702;
    public static final int ic_me_mid = 2131689703;
    public static final int ic_me_portrait = 2131689704;
    public static final int ic_me_portrait_google = 2131689705;
    /**
     * This name follows ic_me_portrait_google because, after "ic_me", '_' (95) sorts before 'm'
     * (109). Every ic_me_ field therefore lies between ic_maintenance (2131689695) and this field
     * (2131689706).
     */
    public static final int ic_member = 2131689706;
    public static final int ic_member_light = 2131689707;
    public static final int ic_message = 2131689708;
    public static final int ic_microphone_b_color = 2131689709;
    public static final int ic_microphone_b_dark = 2131689710;
    public static final int ic_microphone_b_light = 2131689711;
    public static final int ic_microphone_color = 2131689712;
    public static final int ic_microphone_dark = 2131689713;
    public static final int ic_microphone_light = 2131689714;
    public static final int ic_microphone_white = 2131689715;
    public static final int ic_minus_circle_dark = 2131689716;
    public static final int ic_minus_circle_light = 2131689717;
    public static final int ic_minus_dark = 2131689718;
    public static final int ic_model_b1 = 2131689719;
    public static final int ic_model_b2 = 2131689720;
    public static final int ic_model_b3 = 2131689721;
    /**
     * Three names beginning ic_model_d order by their next character: '1' (49), then '_' (95),
     * then 'e' (101). That gives ic_model_d1 = 2131689722, ic_model_d_5 = 2131689723 and
     * ic_model_default = 2131689724.
     */
    public static final int ic_model_d1 = 2131689722;
    public static final int ic_model_d_5 = 2131689723;
    public static final int ic_model_default = 2131689724;
    public static final int ic_model_k3 = 2131689725;
    public static final int ic_model_k5 = 2131689726;
    public static final int ic_model_q3 = 2131689727;
    public static final int ic_model_q5 = 2131689728;
    public static final int ic_model_q6 = 2131689729;
    public static final int ic_model_t1 = 2131689730;
    public static final int ic_model_tyd = 2131689731;
    public static final int ic_model_w2 = 2131689732;
    public static final int ic_model_w4 = 2131689733;
    public static final int ic_model_w5 = 2131689734;
    public static final int ic_model_w6 = 2131689735;
    public static final int ic_model_w7 = 2131689736;
    public static final int ic_model_w9 = 2131689737;
    public static final int ic_more_big = 2131689738;
    public static final int ic_motion_alarms = 2131689739;
    public static final int ic_motion_alert = 2131689740;
    public static final int ic_motion_alert_light = 2131689741;
    public static final int ic_motion_color = 2131689742;
    public static final int ic_motion_mid = 2131689743;
    public static final int ic_name = 2131689744;
    public static final int ic_next_clip_dark = 2131689745;
    public static final int ic_next_clip_light = 2131689746;
    public static final int ic_no_display = 2131689747;
    public static final int ic_notification = 2131689748;
    public static final int ic_onoff = 2131689749;
    public static final int ic_onoff_light = 2131689750;
    public static final int ic_onvif = 2131689751;
    public static final int ic_onvif_light = 2131689752;
    public static final int ic_operate = 2131689753;
    public static final int ic_operate_light = 2131689754;
    /**
     * This opens the 167-field ic_pair_ run, which spans 2131689755 through 2131689921. 2131689921
     * − 2131689755 = 166, which matches 167 fields with no gaps.
     */
    public static final int ic_pair_already_b = 2131689755;
    public static final int ic_pair_already_gw = 2131689756;
    public static final int ic_pair_already_k = 2131689757;
    public static final int ic_pair_already_k5 = 2131689758;
    public static final int ic_pair_already_q = 2131689759;
    public static final int ic_pair_already_q5 = 2131689760;
    public static final int ic_pair_already_q6 = 2131689761;
    public static final int ic_pair_already_w = 2131689762;
    public static final int ic_pair_already_w5 = 2131689763;
    public static final int ic_pair_confirm_b = 2131689764;
    public static final int ic_pair_confirm_d1 = 2131689765;
    public static final int ic_pair_ding_dong_power_on_d_5 = 2131689766;
    public static final int ic_pair_double_click = 2131689767;
    public static final int ic_pair_failure_b = 2131689768;
    public static final int ic_pair_failure_b1 = 2131689769;
    public static final int ic_pair_failure_b2 = 2131689770;
    public static final int ic_pair_failure_b3 = 2131689771;
    public static final int ic_pair_failure_d1 = 2131689772;
    public static final int ic_pair_failure_k = 2131689773;
    public static final int ic_pair_failure_k5 = 2131689774;
    public static final int ic_pair_failure_q = 2131689775;
    public static final int ic_pair_failure_q5 = 2131689776;
    public static final int ic_pair_failure_q6 = 2131689777;
    public static final int ic_pair_failure_t1 = 2131689778;
    public static final int ic_pair_failure_w = 2131689779;
    public static final int ic_pair_failure_w4 = 2131689780;
    public static final int ic_pair_failure_w5 = 2131689781;
    public static final int ic_pair_failure_w6 = 2131689782;
    public static final int ic_pair_failure_w7 = 2131689783;
    public static final int ic_pair_failure_w9 = 2131689784;
    /**
     * This name precedes ic_pair_hotspots_g because, after "ic_pair_hot", '_' sorts before 's'. It
     * holds 2131689785, and its neighbour holds 2131689786.
     */
    public static final int ic_pair_hot_spot = 2131689785;
    public static final int ic_pair_hotspots_g = 2131689786;
    public static final int ic_pair_led_single_w = 2131689787;
    public static final int ic_pair_led_single_w9 = 2131689788;
    public static final int ic_pair_led_two_w = 2131689789;
    public static final int ic_pair_led_two_w9 = 2131689790;
    public static final int ic_pair_model_1 = 2131689791;
    public static final int ic_pair_model_2 = 2131689792;
    public static final int ic_pair_model_3 = 2131689793;
    public static final int ic_pair_model_4 = 2131689794;
    public static final int ic_pair_model_5 = 2131689795;
    public static final int ic_pair_model_6 = 2131689796;
    public static final int ic_pair_model_7 = 2131689797;
    public static final int ic_pair_model_b = 2131689798;
    public static final int ic_pair_model_b1 = 2131689799;
    public static final int ic_pair_model_b2 = 2131689800;
    public static final int ic_pair_model_b3 = 2131689801;
    /**
     * This name comes after ic_pair_model_b3 because '3' (51) sorts before '_' (95). It comes
     * before ic_pair_model_d1 because 'b' precedes 'd'. Its value, 2131689802, lies between those
     * of its two neighbours.
     */
    public static final int ic_pair_model_b_gw = 2131689802;
    public static final int ic_pair_model_d1 = 2131689803;
    public static final int ic_pair_model_k = 2131689804;
    public static final int ic_pair_model_k5 = 2131689805;
    public static final int ic_pair_model_q = 2131689806;
    public static final int ic_pair_model_q5 = 2131689807;
    public static final int ic_pair_model_q6 = 2131689808;
    public static final int ic_pair_model_t1 = 2131689809;
    public static final int ic_pair_model_tyd = 2131689810;
    public static final int ic_pair_model_w4 = 2131689811;
    public static final int ic_pair_model_w5 = 2131689812;
    public static final int ic_pair_model_w6 = 2131689813;
    public static final int ic_pair_model_w7 = 2131689814;
    public static final int ic_pair_model_w9 = 2131689815;
    /**
     * The ic_pair_no_gateway_ names precede every ic_pair_not_ name because, after "ic_pair_no",
     * '_' (95) sorts before 't' (116). Because of this, the gateway fields take 2131689816 to
     * 2131689818 before 2131689819 starts the not_flashing group.
     */
    public static final int ic_pair_no_gateway_b1 = 2131689816;
    public static final int ic_pair_no_gateway_b3 = 2131689817;
    public static final int ic_pair_no_gateway_d1 = 2131689818;
    public static final int ic_pair_not_flashing_b = 2131689819;
    public static final int ic_pair_not_flashing_b1 = 2131689820;
    public static final int ic_pair_not_flashing_b3 = 2131689821;
    public static final int ic_pair_not_flashing_k = 2131689822;
    public static final int ic_pair_not_flashing_k5 = 2131689823;
    public static final int ic_pair_not_flashing_q = 2131689824;
    public static final int ic_pair_not_flashing_q5 = 2131689825;
    public static final int ic_pair_not_flashing_q6 = 2131689826;
    public static final int ic_pair_not_flashing_t1 = 2131689827;
    public static final int ic_pair_not_flashing_w = 2131689828;
    public static final int ic_pair_not_flashing_w4 = 2131689829;
    public static final int ic_pair_not_flashing_w5 = 2131689830;
    public static final int ic_pair_not_flashing_w6 = 2131689831;
    public static final int ic_pair_not_flashing_w7 = 2131689832;
    public static final int ic_pair_not_flashing_w9 = 2131689833;
    public static final int ic_pair_not_hear_k = 2131689834;
    public static final int ic_pair_not_hear_q = 2131689835;
    public static final int ic_pair_power_on_b = 2131689836;
    public static final int ic_pair_power_on_b3 = 2131689837;
    public static final int ic_pair_power_on_d_5 = 2131689838;
    public static final int ic_pair_power_on_k = 2131689839;
    public static final int ic_pair_power_on_q = 2131689840;
    public static final int ic_pair_power_on_q_cable = 2131689841;
    public static final int ic_pair_power_on_w = 2131689842;
    public static final int ic_pair_power_on_w_cable = 2131689843;
    public static final int ic_pair_power_on_w_cable_single = 2131689844;
    public static final int ic_pair_power_on_w_single = 2131689845;
    public static final int ic_pair_qr_code = 2131689846;
    public static final int ic_pair_scan_b = 2131689847;
    public static final int ic_pair_scan_k = 2131689848;
    public static final int ic_pair_scan_q = 2131689849;
    public static final int ic_pair_scan_w = 2131689850;
    /**
     * Within the ic_pair_signal_ group, the value equals 2131689850 plus the digit in the name.
     * Digit 1 gives 2131689851, and digit 3 gives 2131689853.
     */
    public static final int ic_pair_signal_1 = 2131689851;
    public static final int ic_pair_signal_2 = 2131689852;
    public static final int ic_pair_signal_3 = 2131689853;
    public static final int ic_pair_success_b = 2131689854;
    public static final int ic_pair_success_b1 = 2131689855;
    public static final int ic_pair_success_b2 = 2131689856;
    public static final int ic_pair_success_b3 = 2131689857;
    public static final int ic_pair_success_d1 = 2131689858;
    public static final int ic_pair_success_k = 2131689859;
    public static final int ic_pair_success_k5 = 2131689860;
    public static final int ic_pair_success_q = 2131689861;
    public static final int ic_pair_success_q5 = 2131689862;
    public static final int ic_pair_success_q6 = 2131689863;
    public static final int ic_pair_success_t1 = 2131689864;
    public static final int ic_pair_success_w = 2131689865;
    public static final int ic_pair_success_w4 = 2131689866;
    public static final int ic_pair_success_w5 = 2131689867;
    public static final int ic_pair_success_w6 = 2131689868;
    public static final int ic_pair_success_w7 = 2131689869;
    public static final int ic_pair_success_w9 = 2131689870;
    public static final int ic_pair_type_w9_tail = 2131689871;
    public static final int ic_pair_type_w9_tailless = 2131689872;
    /**
     * The ic_pair_waitting_ suffixes sort as accomplish, b, k, q, standby, w, by their first
     * letters a < b < k < q < s < w. This gives six consecutive values, 2131689873 through
     * 2131689878.
     */
    public static final int ic_pair_waitting_accomplish = 2131689873;
    public static final int ic_pair_waitting_b = 2131689874;
    public static final int ic_pair_waitting_k = 2131689875;
    public static final int ic_pair_waitting_q = 2131689876;
    public static final int ic_pair_waitting_standby = 2131689877;
    public static final int ic_pair_waitting_w = 2131689878;
    public static final int ic_pair_way_cable = 2131689879;
    public static final int ic_pair_way_cable_w = 2131689880;
    public static final int ic_pair_way_cable_w4 = 2131689881;
    public static final int ic_pair_way_cable_w5 = 2131689882;
    public static final int ic_pair_way_cable_w6 = 2131689883;
    public static final int ic_pair_way_cable_w9 = 2131689884;
    public static final int ic_pair_way_soft_k3 = 2131689885;
    public static final int ic_pair_way_soft_k5 = 2131689886;
    public static final int ic_pair_way_soft_q = 2131689887;
    public static final int ic_pair_way_soft_q5 = 2131689888;
    public static final int ic_pair_way_soft_q6 = 2131689889;
    public static final int ic_pair_way_soft_tyd = 2131689890;
    public static final int ic_pair_way_soft_w4 = 2131689891;
    public static final int ic_pair_way_soft_w5 = 2131689892;
    public static final int ic_pair_way_soft_w6 = 2131689893;
    public static final int ic_pair_way_soft_w7 = 2131689894;
    public static final int ic_pair_way_soft_w9 = 2131689895;
    public static final int ic_pair_way_wifi_b = 2131689896;
    public static final int ic_pair_way_wifi_b3 = 2131689897;
    public static final int ic_pair_way_wifi_k = 2131689898;
    public static final int ic_pair_way_wifi_k3 = 2131689899;
    public static final int ic_pair_way_wifi_k5 = 2131689900;
    public static final int ic_pair_way_wifi_q = 2131689901;
    public static final int ic_pair_way_wifi_q5 = 2131689902;
    public static final int ic_pair_way_wifi_q6 = 2131689903;
    public static final int ic_pair_way_wifi_select_k3 = 2131689904;
    public static final int ic_pair_way_wifi_select_k5 = 2131689905;
    public static final int ic_pair_way_wifi_select_q = 2131689906;
    public static final int ic_pair_way_wifi_select_q5 = 2131689907;
    public static final int ic_pair_way_wifi_select_q6 = 2131689908;
    public static final int ic_pair_way_wifi_select_w4 = 2131689909;
    public static final int ic_pair_way_wifi_select_w5 = 2131689910;
    public static final int ic_pair_way_wifi_select_w6 = 2131689911;
    public static final int ic_pair_way_wifi_select_w7 = 2131689912;
    public static final int ic_pair_way_wifi_select_w9 = 2131689913;
    public static final int ic_pair_way_wifi_t1 = 2131689914;
    public static final int ic_pair_way_wifi_w = 2131689915;
    public static final int ic_pair_way_wifi_w4 = 2131689916;
    public static final int ic_pair_way_wifi_w5 = 2131689917;
    public static final int ic_pair_way_wifi_w6 = 2131689918;
    public static final int ic_pair_way_wifi_w7 = 2131689919;
    public static final int ic_pair_way_wifi_w9 = 2131689920;
    /**
     * This is the last ic_pair_ field, at position 449, so 2131689472 + 449 = 2131689921. It
     * follows every ic_pair_way_ name because, after "ic_pair_w", 'i' sorts after 'a'.
     */
    public static final int ic_pair_wifi_password = 2131689921;
    public static final int ic_pass = 2131689922;
    public static final int ic_pause_normal_w = 2131689923;
    public static final int ic_payment = 2131689924;
    public static final int ic_phone = 2131689925;
    public static final int ic_photo = 2131689926;
    public static final int ic_pin_off = 2131689927;
    public static final int ic_pin_on = 2131689928;
    public static final int ic_pir_light_light = 2131689929;
    public static final int ic_pir_light_off = 2131689930;
    public static final int ic_pir_light_on = 2131689931;
    public static final int ic_pir_whistle_light = 2131689932;
    public static final int ic_pir_whistle_off = 2131689933;
    public static final int ic_pir_whistle_on = 2131689934;
    public static final int ic_play_again_dark = 2131689935;
    public static final int ic_play_color = 2131689936;
    public static final int ic_play_dar = 2131689937;
    public static final int ic_play_mid = 2131689938;
    public static final int ic_play_normal_w = 2131689939;
    public static final int ic_play_white = 2131689940;
    public static final int ic_playing = 2131689941;
    public static final int ic_plus_circle_dark = 2131689942;
    public static final int ic_plus_circle_light = 2131689943;
    public static final int ic_quad_screen = 2131689944;
    public static final int ic_record_color = 2131689945;
    public static final int ic_record_dark = 2131689946;
    public static final int ic_record_light = 2131689947;
    public static final int ic_record_white = 2131689948;
    public static final int ic_refresh = 2131689949;
    public static final int ic_refresh_light = 2131689950;
    public static final int ic_refresh_white = 2131689951;
    public static final int ic_repair_ring_chime = 2131689952;
    public static final int ic_replay_color = 2131689953;
    public static final int ic_replay_light = 2131689954;
    public static final int ic_replay_mid = 2131689955;
    public static final int ic_replay_white = 2131689956;
    public static final int ic_reset = 2131689957;
    public static final int ic_reshare = 2131689958;
    public static final int ic_scan_bar = 2131689959;
    public static final int ic_scan_box = 2131689960;
    public static final int ic_scan_flashlight = 2131689961;
    public static final int ic_screenshots_dark = 2131689962;
    public static final int ic_screenshots_light = 2131689963;
    public static final int ic_screenshots_white = 2131689964;
    public static final int ic_security = 2131689965;
    public static final int ic_selected = 2131689966;
    public static final int ic_sensitivity = 2131689967;
    public static final int ic_sensitivity_high = 2131689968;
    public static final int ic_sensitivity_low = 2131689969;
    public static final int ic_service = 2131689970;
    /**
     * The ic_set_ names sort ahead of ic_setting because, after "ic_set", '_' (95) precedes 't'
     * (116). Inside the group, ic_set_battery_5 (2131689975) precedes ic_set_battery_signal_0
     * (2131689976) because '5' sorts before 's'.
     */
    public static final int ic_set_battery_1 = 2131689971;
    public static final int ic_set_battery_2 = 2131689972;
    public static final int ic_set_battery_3 = 2131689973;
    public static final int ic_set_battery_4 = 2131689974;
    public static final int ic_set_battery_5 = 2131689975;
    /**
     * For the four ic_set_battery_signal_ fields, the value equals 2131689976 plus the digit.
     * Digit 0 gives 2131689976, and digit 3 gives 2131689979.
     */
    public static final int ic_set_battery_signal_0 = 2131689976;
    public static final int ic_set_battery_signal_1 = 2131689977;
    public static final int ic_set_battery_signal_2 = 2131689978;
    public static final int ic_set_battery_signal_3 = 2131689979;
    public static final int ic_set_child = 2131689980;
    public static final int ic_set_child_light = 2131689981;
    public static final int ic_setting = 2131689982;
    /**
     * A name part that begins with a digit sorts before any that begins with a lowercase letter.
     * So ic_setting_5g (2131689983) lands between the plain ic_setting (2131689982) and
     * ic_setting_ac (2131689984).
     */
    public static final int ic_setting_5g = 2131689983;
    public static final int ic_setting_ac = 2131689984;
    public static final int ic_setting_add_color_circle = 2131689985;
    public static final int ic_setting_add_dark_circle = 2131689986;
    public static final int ic_setting_add_light_circle = 2131689987;
    /**
     * This name follows ic_setting_add_light_circle because, after "ic_setting_add", '_' (95)
     * sorts before 'e' (101). It holds 2131689988.
     */
    public static final int ic_setting_added = 2131689988;
    public static final int ic_setting_change_timezone = 2131689989;
    public static final int ic_setting_drag_box = 2131689990;
    public static final int ic_setting_g_delete = 2131689991;
    public static final int ic_setting_inverted_not_selected = 2131689992;
    public static final int ic_setting_inverted_selected = 2131689993;
    public static final int ic_setting_light = 2131689994;
    public static final int ic_setting_mid = 2131689995;
    public static final int ic_setting_subtract_color_circle = 2131689996;
    public static final int ic_setting_subtract_dark_circle = 2131689997;
    public static final int ic_setting_subtract_light_circle = 2131689998;
    public static final int ic_setting_success = 2131689999;
    /**
     * This field sits at position 528, so 2131689472 + 528 = 2131690000. Nothing in the class
     * treats this round figure differently from any other value.
     */
    public static final int ic_setting_upright_not_selected = 2131690000;
    public static final int ic_setting_upright_selected = 2131690001;
    public static final int ic_setting_white = 2131690002;
    public static final int ic_share = 2131690003;
    public static final int ic_share_account_pic_1 = 2131690004;
    public static final int ic_share_account_pic_2 = 2131690005;
    public static final int ic_share_light = 2131690006;
    public static final int ic_share_portrait_deleted = 2131690007;
    public static final int ic_share_portrait_invalid = 2131690008;
    public static final int ic_share_portrait_new = 2131690009;
    public static final int ic_share_portrait_received = 2131690010;
    public static final int ic_share_portrait_wait = 2131690011;
    public static final int ic_share_receive = 2131690012;
    public static final int ic_short_time = 2131690013;
    public static final int ic_sign_out = 2131690014;
    public static final int ic_sign_up_verification = 2131690015;
    public static final int ic_signin_fingerprint = 2131690016;
    public static final int ic_signin_logo = 2131690017;
    public static final int ic_small_screen_dark = 2131690018;
    public static final int ic_small_screen_white = 2131690019;
    public static final int ic_sound_wave = 2131690020;
    public static final int ic_speaker_off_dark = 2131690021;
    public static final int ic_speaker_off_white = 2131690022;
    public static final int ic_speaker_on_dark = 2131690023;
    public static final int ic_speaker_on_light = 2131690024;
    public static final int ic_speaker_on_white = 2131690025;
    public static final int ic_splash = 2131690026;
    public static final int ic_splash_bg = 2131690027;
    public static final int ic_splash_logo = 2131690028;
    public static final int ic_star = 2131690029;
    public static final int ic_stop_dark = 2131690030;
    public static final int ic_stop_light = 2131690031;
    public static final int ic_stop_white = 2131690032;
    public static final int ic_store_banner = 2131690033;
    public static final int ic_store_normal = 2131690034;
    public static final int ic_store_selected = 2131690035;
    public static final int ic_store_uk = 2131690036;
    public static final int ic_store_us = 2131690037;
    public static final int ic_system_ad = 2131690038;
    public static final int ic_system_setting = 2131690039;
    public static final int ic_time = 2131690040;
    public static final int ic_time_white = 2131690041;
    public static final int ic_timezome = 2131690042;
    public static final int ic_timezome_light = 2131690043;
    public static final int ic_timing_light_light = 2131690044;
    public static final int ic_timing_light_off = 2131690045;
    public static final int ic_timing_light_on = 2131690046;
    public static final int ic_type_humanoid = 2131690047;
    public static final int ic_type_tamper = 2131690048;
    public static final int ic_unselected = 2131690049;
    public static final int ic_update = 2131690050;
    public static final int ic_update_dark = 2131690051;
    public static final int ic_update_light = 2131690052;
    public static final int ic_upload_failure = 2131690053;
    public static final int ic_upload_success = 2131690054;
    /**
     * This name follows ic_upload_success because, after "ic_upload", '_' (95) sorts before 'i'
     * (105). It holds 2131690055.
     */
    public static final int ic_uploading = 2131690055;
    public static final int ic_vedio = 2131690056;
    public static final int ic_version = 2131690057;
    public static final int ic_viewangle_color = 2131690058;
    public static final int ic_viewangle_mid = 2131690059;
    public static final int ic_voice_change_color = 2131690060;
    public static final int ic_voice_change_mid = 2131690061;
    public static final int ic_voice_funny_disable = 2131690062;
    public static final int ic_voice_funny_off = 2131690063;
    public static final int ic_voice_funny_on = 2131690064;
    public static final int ic_voice_origin_disable = 2131690065;
    public static final int ic_voice_origin_off = 2131690066;
    public static final int ic_voice_origin_on = 2131690067;
    public static final int ic_voice_uncle_disable = 2131690068;
    public static final int ic_voice_uncle_off = 2131690069;
    public static final int ic_voice_uncle_on = 2131690070;
    public static final int ic_volume_high = 2131690071;
    public static final int ic_volume_low = 2131690072;
    public static final int ic_warn = 2131690073;
    public static final int ic_warn_light = 2131690074;
    public static final int ic_whistle_off = 2131690075;
    public static final int ic_whistle_on = 2131690076;
    public static final int ic_wifi = 2131690077;
    /**
     * For the digit-named ic_wifi_signal_ fields, the value equals 2131690078 plus the digit,
     * giving 0 → 2131690078 and 3 → 2131690081. The offline variant comes last, at 2131690082,
     * because 'o' sorts after every digit.
     */
    public static final int ic_wifi_signal_0 = 2131690078;
    public static final int ic_wifi_signal_1 = 2131690079;
    public static final int ic_wifi_signal_2 = 2131690080;
    public static final int ic_wifi_signal_3 = 2131690081;
    public static final int ic_wifi_signal_offline = 2131690082;
    /**
     * The icon_ names come after every ic_ name because the third character is 'o' (111) against
     * '_' (95). That is why this run starts at position 611, value 2131690083, right after the
     * final ic_ field.
     */
    public static final int icon_delete = 2131690083;
    public static final int icon_loading = 2131690084;
    public static final int icon_pass = 2131690085;
    public static final int icon_pir_light_dark = 2131690086;
    public static final int icon_pir_light_light = 2131690087;
    public static final int icon_record = 2131690088;
    public static final int icon_recording = 2131690089;
    public static final int icon_search = 2131690090;
    public static final int icon_timing_light_dark = 2131690091;
    public static final int icon_timing_light_light = 2131690092;
    public static final int icon_unselect = 2131690093;
    /**
     * Names that start with 'p', 'q' or 'z' sort after every i-name, so these three close the list
     * with consecutive values 2131690094, 2131690095 and 2131690096.
     */
    public static final int pause_photo = 2131690094;
    public static final int qr_code_scan_line = 2131690095;
    /**
     * This is the highest value, at position 624, which confirms 625 fields in all. It stays
     * 15793551 below Integer.MAX_VALUE (2147483647), so every value in the class is a positive
     * int.
     */
    public static final int zxing_shadow = 2131690096;
}

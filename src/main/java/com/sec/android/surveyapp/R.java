package com.sec.android.surveyapp;

/**
 * Wrapper class for resource Ids Note: Resource Ids are composed of:
 * package-type-entry_name Example: R.menu.settings is equivalent to
 * com.sec.android.surveyapp.R.menu.settings.
 */
public final class R {

    public static final class anim {

        public static final int nfc_animation = 0x7f040000;
    }


    public static final class array {

        public static final int sort_by = 0x7f0a0001;

        public static final int sort_by_nfc = 0x7f0a0002;

        public static final int week_days = 0x7f0a0000;
    }


    public static final class attr {

        public static final int aspectHeight = 0x7f010001;

        public static final int aspectWidth = 0x7f010000;
    }


    public static final class color {

        public static final int color_dark_text = 0x7f080000;

        public static final int color_radio_selected = 0x7f080002;

        public static final int color_white_text = 0x7f080001;
    }


    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070002;

        public static final int activity_vertical_margin = 0x7f070003;

        public static final int layout_padding = 0x7f070004;

        public static final int txt_large = 0x7f070000;

        public static final int txt_medium = 0x7f070001;
    }


    public static final class drawable {

        public static final int actionbar = 0x7f020000;

        public static final int banner_background = 0x7f020001;

        public static final int banner_background_disabled = 0x7f020002;

        public static final int banner_background_pressed = 0x7f020003;

        public static final int blue_horizontal_separator = 0x7f020004;

        public static final int button_background = 0x7f020005;

        public static final int ic_action_collections_sort_by_size = 0x7f020006;

        public static final int ic_action_core_overflow = 0x7f020007;

        public static final int ic_launcher = 0x7f020008;

        public static final int icon_flag = 0x7f020009;

        public static final int launcher_background = 0x7f02000a;

        public static final int logo = 0x7f02000b;

        public static final int nfc_0000_0 = 0x7f02000c;

        public static final int nfc_0000_1 = 0x7f02000d;

        public static final int nfc_0000_2 = 0x7f02000e;

        public static final int nfc_0000_3 = 0x7f02000f;

        public static final int nfc_paired = 0x7f020010;

        public static final int normal_survey = 0x7f020011;

        public static final int notification_error = 0x7f020012;

        public static final int notification_normal = 0x7f020013;

        public static final int spinner_background = 0x7f020014;

        public static final int survey_settings_48 = 0x7f020015;

        public static final int survey_signout_48 = 0x7f020016;

        public static final int surveys_background = 0x7f020017;
    }


    public static final class id {

        public static final int action_logout = 0x7f0d0025;

        public static final int action_settings = 0x7f0d0026;

        public static final int banner_text = 0x7f0d0001;

        public static final int btn_cancel = 0x7f0d0005;

        public static final int btn_nfc = 0x7f0d0015;

        public static final int btn_nfc_discard = 0x7f0d0019;

        public static final int btn_submit_survey = 0x7f0d0014;

        public static final int current_sort_order = 0x7f0d000e;

        public static final int edt_activation_pin = 0x7f0d000c;

        public static final int empty = 0x7f0d0010;

        public static final int fragment_container = 0x7f0d0006;

        public static final int img_logo = 0x7f0d000a;

        public static final int multiple_choice_banner = 0x7f0d0000;

        public static final int nfc_anim = 0x7f0d0004;

        public static final int nfc_animation = 0x7f0d0018;

        public static final int nfc_dialog_message = 0x7f0d0017;

        public static final int nfc_text = 0x7f0d0016;

        public static final int pager = 0x7f0d0008;

        public static final int pager_tab_strip = 0x7f0d0009;

        public static final int question_title = 0x7f0d0021;

        public static final int required_flag = 0x7f0d0020;

        public static final int survey_control_container = 0x7f0d0013;

        public static final int survey_list = 0x7f0d000f;

        public static final int survey_priority = 0x7f0d001d;

        public static final int survey_sort = 0x7f0d000d;

        public static final int survey_status = 0x7f0d001f;

        public static final int survey_title = 0x7f0d001e;

        public static final int time_container = 0x7f0d001a;

        public static final int txt_splash_events = 0x7f0d000b;

        public static final int txt_survey_time = 0x7f0d001c;

        public static final int txt_survey_time_weekday = 0x7f0d001b;

        public static final int txt_survey_title = 0x7f0d0007;

        public static final int txt_title = 0x7f0d0002;

        public static final int txt_wristband_time = 0x7f0d0022;

        public static final int wristband_activation_nfc_hint = 0x7f0d0003;

        public static final int wristband_list = 0x7f0d0012;

        public static final int wristband_msg = 0x7f0d0024;

        public static final int wristband_sort = 0x7f0d0011;

        public static final int wristband_title = 0x7f0d0023;
    }


    public static final class integer {

        public static final int config_activityDefaultDur = 0x7f060000;

        public static final int config_activityShortDur = 0x7f060001;
    }


    public static final class layout {

        public static final int choice_banner = 0x7f030000;

        public static final int layout_acitivity_wristband_activation = 0x7f030001;

        public static final int layout_activity_launcher = 0x7f030002;

        public static final int layout_activity_surveys = 0x7f030003;

        public static final int layout_broker_settings = 0x7f030004;

        public static final int layout_fragment_splash = 0x7f030005;

        public static final int layout_fragment_surveys = 0x7f030006;

        public static final int layout_fragment_wristband = 0x7f030007;

        public static final int layout_survey_screen = 0x7f030008;

        public static final int multiple_choice_dialog = 0x7f030009;

        public static final int nfc_control = 0x7f03000a;

        public static final int nfc_dialog = 0x7f03000b;

        public static final int survey_list_item = 0x7f03000c;

        public static final int survey_question = 0x7f03000d;

        public static final int wristband_list_item = 0x7f03000e;
    }


    public static final class menu {

        public static final int settings = 0x7f0c0000;
    }


    public static final class string {

        public static final int action_logout = 0x7f090014;

        public static final int action_settings = 0x7f09000c;

        public static final int activation = 0x7f09004f;

        public static final int activation_pin = 0x7f090004;

        public static final int activation_pin_error = 0x7f090005;

        public static final int activation_pin_success = 0x7f090006;

        public static final int active_survey = 0x7f090019;

        public static final int app_name = 0x7f090000;

        public static final int cancel = 0x7f090050;

        public static final int connected_to_server = 0x7f090001;

        public static final int discard = 0x7f090024;

        public static final int done = 0x7f090021;

        public static final int ending = 0x7f090042;

        public static final int feature_required = 0x7f090039;

        public static final int invalid_pin = 0x7f090009;

        public static final int location_service_error_message = 0x7f090030;

        public static final int location_service_error_title = 0x7f09002f;

        public static final int logout_message = 0x7f09001c;

        public static final int logout_warning = 0x7f09001b;

        public static final int missing_required_answers_message = 0x7f09002a;

        public static final int missing_required_answers_title = 0x7f090029;

        public static final int missing_server_settings = 0x7f09002b;

        public static final int nfc_activate_error = 0x7f09004c;

        public static final int nfc_activated = 0x7f09004b;

        public static final int nfc_activation = 0x7f090041;

        public static final int nfc_activation_disabled = 0x7f090045;

        public static final int nfc_activation_nfc_hint = 0x7f090044;

        public static final int nfc_data_available = 0x7f09003f;

        public static final int nfc_dialog_message_begin_scan = 0x7f090037;

        public static final int nfc_dialog_message_scan_complete = 0x7f090038;

        public static final int nfc_disabled = 0x7f09003a;

        public static final int nfc_disabled_toast = 0x7f09003b;

        public static final int nfc_feature_not_available = 0x7f09003e;

        public static final int nfc_format_failed = 0x7f09004e;

        public static final int nfc_hardware_not_found = 0x7f09004a;

        public static final int nfc_max_size = 0x7f09004d;

        public static final int nfc_no_tag = 0x7f090051;

        public static final int nfc_tech_not_supported = 0x7f090046;

        public static final int nfc_tech_not_writable = 0x7f090047;

        public static final int nfc_tech_read_fail = 0x7f090049;

        public static final int nfc_tech_read_only = 0x7f090048;

        public static final int nfc_unable_to_read = 0x7f09003d;

        public static final int no = 0x7f09001e;

        public static final int no_nfc_data_found = 0x7f090040;

        public static final int no_surveys_found = 0x7f09000a;

        public static final int notification_connect_error = 0x7f090002;

        public static final int notification_subscription_error = 0x7f090003;

        public static final int ok = 0x7f09000b;

        public static final int pending_survey = 0x7f09001a;

        public static final int please_wait = 0x7f09002c;

        public static final int pref_broker_password = 0x7f090011;

        public static final int pref_broker_port = 0x7f09000f;

        public static final int pref_broker_url = 0x7f09000e;

        public static final int pref_broker_username = 0x7f090010;

        public static final int pref_ringtone_settings = 0x7f090034;

        public static final int pref_settings_message = 0x7f090012;

        public static final int pref_settings_title = 0x7f09000d;

        public static final int pref_sound_vibrate_settings = 0x7f090031;

        public static final int pref_sound_vibrate_settings_summary = 0x7f090032;

        public static final int pref_vibrate_settings = 0x7f090033;

        public static final int save = 0x7f090025;

        public static final int save_survey_message = 0x7f090023;

        public static final int save_survey_title = 0x7f090022;

        public static final int scan_nfc = 0x7f090035;

        public static final int scan_nfc_again = 0x7f090036;

        public static final int select_options = 0x7f090020;

        public static final int sort_priority = 0x7f090017;

        public static final int sort_status = 0x7f090018;

        public static final int sort_time_ending = 0x7f090043;

        public static final int sort_time_recv = 0x7f090016;

        public static final int sort_title = 0x7f090015;

        public static final int splash_activation_required = 0x7f090008;

        public static final int splash_mobile_survey = 0x7f090007;

        public static final int submit = 0x7f090026;

        public static final int survey_available = 0x7f09001f;

        public static final int survey_discarded = 0x7f090028;

        public static final int survey_saved = 0x7f090027;

        public static final int survey_submitted_part1 = 0x7f09002d;

        public static final int survey_submitted_part2 = 0x7f09002e;

        public static final int surveys = 0x7f090013;

        public static final int unable_to_save_survey = 0x7f09003c;

        public static final int yes = 0x7f09001d;
    }


    public static final class style {

        public static final int ActionBar = 0x7f0b0003;

        public static final int ActionBarTitleText = 0x7f0b0002;

        public static final int AppBaseTheme = 0x7f0b0000;

        public static final int AppBaseThemeActionBarOverlay = 0x7f0b0004;

        public static final int AppThemeNoActionBar = 0x7f0b0001;

        public static final int HorizontalSeparator = 0x7f0b0007;

        public static final int HorizontalSeparatorBlue = 0x7f0b0008;

        public static final int LargeTitle = 0x7f0b0005;

        public static final int MediumTitle = 0x7f0b0006;
    }


    public static final class styleable {

        public static final int[] AspectedView = {
			R.attr.aspectWidth, R.attr.aspectHeight
		};

        public static final int AspectedView_aspectHeight = 1;

        public static final int AspectedView_aspectWidth = 0;
    }


    public static final class xml {

        public static final int notification_settings_preference = 0x7f050000;

        public static final int server_settings_preference = 0x7f050001;

        public static final int settings_preference = 0x7f050002;
    }
}

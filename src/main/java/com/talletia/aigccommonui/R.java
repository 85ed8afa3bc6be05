package com.talletia.aigccommonui;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int limit_maxHeight = 2130969247;
        public static final int limit_maxWidth = 2130969248;

        private attr() {
        }
    }

    public static final class color {
        public static final int aigc_ai_session_bg = 2131099686;
        public static final int aigc_business_item_bg_color = 2131099687;
        public static final int aigc_dialog_bg_color = 2131099688;
        public static final int aigc_dialog_edit_bg_color = 2131099689;
        public static final int aigc_dialog_edit_layout_color = 2131099690;
        public static final int aigc_dialog_top_bar_color = 2131099691;
        public static final int aigc_ll_error_bg_color = 2131099692;
        public static final int aigc_ll_error_text_color = 2131099693;
        public static final int aigc_msg_receive_bg_color = 2131099694;
        public static final int aigc_simple_item_bg_1_color = 2131099695;
        public static final int aigc_simple_item_bg_2_color = 2131099696;
        public static final int aigc_simple_item_bg_5_color = 2131099697;
        public static final int aigc_simple_item_bg_7_color = 2131099698;
        public static final int aigc_spinner_dropdown_text_color = 2131099699;
        public static final int aigc_text_loading_color = 2131099700;
        public static final int aigc_time_color = 2131099701;
        public static final int mfvc_primary_main_color = 2131100340;

        private color() {
        }
    }

    public static final class dimen {
        public static final int aigc_business_icon_size = 2131165279;
        public static final int aigc_dialog_max_height = 2131165280;
        public static final int aigc_dialog_min_height = 2131165281;
        public static final int aigc_session_item_max_width = 2131165282;
        public static final int aigc_time_text_bottom = 2131165283;
        public static final int aigc_time_text_size = 2131165284;
        public static final int item_dialog_maximum_width = 2131165457;
        public static final int item_icon_height = 2131165459;
        public static final int item_icon_padding = 2131165460;
        public static final int item_icon_real_height = 2131165461;
        public static final int item_icon_real_width = 2131165462;
        public static final int item_icon_width = 2131165463;
        public static final int item_text_padding_left_right = 2131165464;
        public static final int item_text_padding_top_bottom = 2131165465;
        public static final int mfvc_loading_small_size01 = 2131165621;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ai_icon = 2131231607;
        public static final int aigc_bg_popupwindow = 2131231609;
        public static final int aigc_business_background = 2131231610;
        public static final int aigc_business_item_background = 2131231611;
        public static final int aigc_button_background = 2131231612;
        public static final int aigc_chat_bubble = 2131231613;
        public static final int aigc_describe_background = 2131231614;
        public static final int aigc_dialog_background_material = 2131231615;
        public static final int aigc_dialog_bg = 2131231616;
        public static final int aigc_dialog_module_bg = 2131231617;
        public static final int aigc_dialog_module_select_bg = 2131231618;
        public static final int aigc_dialog_top_bar_bg = 2131231619;
        public static final int aigc_icon_background = 2131231620;
        public static final int aigc_ll_error_bg = 2131231621;
        public static final int aigc_msg_receive_bg = 2131231622;
        public static final int aigc_session_background = 2131231623;
        public static final int aigc_simple_item_background = 2131231624;
        public static final int aigc_simple_item_background_1 = 2131231625;
        public static final int aigc_simple_item_background_2 = 2131231626;
        public static final int aigc_simple_item_background_3 = 2131231627;
        public static final int aigc_simple_item_background_4 = 2131231628;
        public static final int aigc_simple_item_background_5 = 2131231629;
        public static final int aigc_simple_item_background_6 = 2131231630;
        public static final int aigc_simple_item_background_7 = 2131231631;
        public static final int aigc_simple_item_background_8 = 2131231632;
        public static final int aigc_spinner_text_color = 2131231633;
        public static final int aigc_stop_background = 2131231634;
        public static final int aigc_user_session_background = 2131231635;
        public static final int creation_advantages_and_disadvantages = 2131232131;
        public static final int creation_advertising_proposal = 2131232132;
        public static final int creation_article = 2131232133;
        public static final int creation_brainstorming = 2131232134;
        public static final int creation_free = 2131232135;
        public static final int creation_main_point = 2131232136;
        public static final int creation_meeting_agenda = 2131232137;
        public static final int creation_modern_poetry = 2131232138;
        public static final int creation_news_draft = 2131232139;
        public static final int creation_to_do_list = 2131232140;
        public static final int document = 2131232227;
        public static final int edit_content_expansion = 2131232265;
        public static final int edit_continue = 2131232266;
        public static final int edit_explain = 2131232267;
        public static final int edit_extract_summary = 2131232268;
        public static final int edit_extract_to_do = 2131232269;
        public static final int edit_meeting_summary = 2131232271;
        public static final int edit_polish = 2131232272;
        public static final int edit_simplify = 2131232275;
        public static final int edit_text_background = 2131232276;
        public static final int edit_translate = 2131232278;
        public static final int highlight_remove = 2131232548;
        public static final int more_horiz = 2131232869;
        public static final int popupwindow_list_item_bg = 2131233575;
        public static final int popupwindow_list_item_bg_all_corner = 2131233576;
        public static final int popupwindow_list_item_bg_bottom_corner = 2131233577;
        public static final int popupwindow_list_item_bg_top_corner = 2131233578;
        public static final int refresh = 2131233680;
        public static final int save = 2131233750;
        public static final int send = 2131233812;
        public static final int share = 2131233858;
        public static final int stop_fill = 2131234649;
        public static final int thumb_down = 2131234781;
        public static final int thumb_down2 = 2131234782;
        public static final int thumb_up = 2131234783;
        public static final int thumb_up2 = 2131234784;
        public static final int warning = 2131235006;

        private drawable() {
        }
    }

    public static final class id {
        public static final int aigc_dialog_icon = 2131296327;
        public static final int aigc_dialog_input = 2131296328;
        public static final int aigc_dialog_input_layout = 2131296329;
        public static final int aigc_dialog_rv_content = 2131296330;
        public static final int aigc_dialog_send = 2131296331;
        public static final int aigc_dialog_swipeRefresh = 2131296332;
        public static final int aigc_dialog_title = 2131296333;
        public static final int aigc_drag_layout = 2131296334;
        public static final int aigc_iv_close_describe = 2131296335;
        public static final int aigc_iv_error = 2131296336;
        public static final int aigc_list_popupwindow_list_view = 2131296337;
        public static final int aigc_ll_describe = 2131296338;
        public static final int aigc_ll_error = 2131296339;
        public static final int aigc_ll_executing = 2131296340;
        public static final int aigc_ll_stop = 2131296341;
        public static final int aigc_popupwindow_item_tv = 2131296342;
        public static final int aigc_root_layout = 2131296343;
        public static final int aigc_spinner_creation_module_name = 2131296344;
        public static final int aigc_synchronization_header_content_view = 2131296345;
        public static final int aigc_top_blank_view = 2131296346;
        public static final int aigc_tv_error = 2131296347;
        public static final int alertTitle = 2131296351;
        public static final int bt_login = 2131296403;
        public static final int bt_pay = 2131296404;
        public static final int bt_sure = 2131296405;
        public static final int buttonPanel = 2131296412;
        public static final int button_info = 2131296415;
        public static final int contentPanel = 2131296462;
        public static final int custom = 2131296471;
        public static final int customPanel = 2131296472;
        public static final int divider1 = 2131296508;
        public static final int divider2 = 2131296509;
        public static final int gridView_creation = 2131296577;
        public static final int gridView_edit = 2131296578;
        public static final int icon = 2131296598;
        public static final int iv_check = 2131296629;
        public static final int iv_copy = 2131296630;
        public static final int iv_custom = 2131296631;
        public static final int iv_dislike = 2131296632;
        public static final int iv_like = 2131296635;
        public static final int iv_options = 2131296636;
        public static final int iv_options_more_right = 2131296637;
        public static final int iv_receive = 2131296638;
        public static final int iv_regenerate = 2131296639;
        public static final int iv_save = 2131296640;
        public static final int iv_send = 2131296641;
        public static final int iv_share = 2131296642;
        public static final int iv_stop = 2131296643;
        public static final int layout_loading_word = 2131296652;
        public static final int layout_receive = 2131296653;
        public static final int layout_session = 2131296654;
        public static final int leftpadding = 2131296657;
        public static final int ll_thumb_status = 2131296673;
        public static final int moduleIconImageView = 2131296741;
        public static final int moduleMoreImageView = 2131296742;
        public static final int moduleNameTextView = 2131296743;
        public static final int moduleTieleTextView = 2131296744;
        public static final int parentPanel = 2131297017;
        public static final int rightpadding = 2131297093;
        public static final int rv_ai_edit = 2131297096;
        public static final int scrollView = 2131297109;
        public static final int sp_select_options = 2131297171;
        public static final int space = 2131297172;
        public static final int tag_item_data = 2131297230;
        public static final int tag_item_height = 2131297231;
        public static final int textSpacerNoButtons = 2131297249;
        public static final int titleDivider = 2131297276;
        public static final int title_template = 2131297285;
        public static final int topPanel = 2131297311;
        public static final int tv_ai_tip = 2131297324;
        public static final int tv_business_creation_layout = 2131297325;
        public static final int tv_business_creation_name = 2131297326;
        public static final int tv_business_edit_layout = 2131297327;
        public static final int tv_business_edit_name = 2131297328;
        public static final int tv_businsee_name = 2131297329;
        public static final int tv_executing_animator = 2131297338;
        public static final int tv_executing_modle_name = 2131297339;
        public static final int tv_loading = 2131297343;
        public static final int tv_login_tip = 2131297344;
        public static final int tv_name = 2131297347;
        public static final int tv_pay_tip = 2131297348;
        public static final int tv_receive = 2131297353;
        public static final int tv_select_options_tip = 2131297362;
        public static final int tv_send = 2131297364;
        public static final int tv_spinner_name = 2131297365;
        public static final int tv_stop = 2131297366;
        public static final int tv_system_msg = 2131297367;
        public static final int tv_system_msg_layout = 2131297368;
        public static final int tv_system_msg_left = 2131297369;
        public static final int tv_system_msg_right = 2131297370;
        public static final int tv_time = 2131297371;

        private id() {
        }
    }

    public static final class layout {
        public static final int aigc_alert_dialog_zte_light_custom = 2131492908;
        public static final int aigc_business_spinner_item = 2131492909;
        public static final int aigc_dialog_layout = 2131492910;
        public static final int aigc_list_popupwindow = 2131492911;
        public static final int aigc_simple_spinner_dropdown_item = 2131492912;
        public static final int item_aigc_module = 2131492969;
        public static final int item_aigc_module_title = 2131492970;
        public static final int item_aigc_popupwindow = 2131492971;
        public static final int item_check_textview = 2131492972;
        public static final int item_custom_spinner = 2131492974;
        public static final int item_msg_business = 2131492975;
        public static final int item_msg_centre = 2131492976;
        public static final int item_msg_history_tip = 2131492977;
        public static final int item_msg_login = 2131492978;
        public static final int item_msg_pay = 2131492979;
        public static final int item_msg_receive_text = 2131492980;
        public static final int item_msg_receive_text_no_options = 2131492981;
        public static final int item_msg_select_position = 2131492982;
        public static final int item_msg_send_text_cmd = 2131492983;
        public static final int item_simple_layout = 2131492986;
        public static final int spinner_item = 2131493256;

        private layout() {
        }
    }

    public static final class string {
        public static final int ai_tip_help = 2131820582;
        public static final int ai_tip_warn = 2131820583;
        public static final int ai_tip_warn_red_magic = 2131820584;
        public static final int aigc_cancel_dialog_cancel = 2131820585;
        public static final int aigc_cancel_dialog_delete = 2131820586;
        public static final int aigc_cancel_dialog_message = 2131820587;
        public static final int aigc_cancel_dialog_ok = 2131820588;
        public static final int aigc_cancel_dialog_title = 2131820589;
        public static final int aigc_describe = 2131820590;
        public static final int aigc_describe_red_magic = 2131820591;
        public static final int aigc_dialog_et_hide = 2131820592;
        public static final int aigc_dialog_tv_result = 2131820593;
        public static final int aigc_dialog_tv_text = 2131820594;
        public static final int aigc_language_chinese = 2131820595;
        public static final int aigc_language_english = 2131820596;
        public static final int aigc_language_french = 2131820597;
        public static final int aigc_language_german = 2131820598;
        public static final int aigc_language_indonesian = 2131820599;
        public static final int aigc_language_italian = 2131820600;
        public static final int aigc_language_japanese = 2131820601;
        public static final int aigc_language_korean = 2131820602;
        public static final int aigc_language_portuguese = 2131820603;
        public static final int aigc_language_russian = 2131820604;
        public static final int aigc_language_spanish = 2131820605;
        public static final int aigc_menu_name_cancel = 2131820606;
        public static final int aigc_menu_name_copy = 2131820607;
        public static final int aigc_menu_name_keep_creation = 2131820608;
        public static final int aigc_menu_name_save_to_notepad = 2131820609;
        public static final int aigc_menu_name_share = 2131820610;
        public static final int aigc_menu_name_try_again = 2131820611;
        public static final int aigc_module_creation_advantages_and_disadvantages_cmd = 2131820612;
        public static final int aigc_module_creation_advertising_proposal_cmd = 2131820613;
        public static final int aigc_module_creation_article_cmd = 2131820614;
        public static final int aigc_module_creation_brainstorming_cmd = 2131820615;
        public static final int aigc_module_creation_free_cmd = 2131820616;
        public static final int aigc_module_creation_main_point_cmd = 2131820617;
        public static final int aigc_module_creation_meeting_agenda_cmd = 2131820618;
        public static final int aigc_module_creation_modern_poetry_cmd = 2131820619;
        public static final int aigc_module_creation_news_draft_cmd = 2131820620;
        public static final int aigc_module_creation_to_do_list_cmd = 2131820621;
        public static final int aigc_module_edit_content_expansion_cmd = 2131820622;
        public static final int aigc_module_edit_continue_cmd = 2131820623;
        public static final int aigc_module_edit_explain_cmd = 2131820624;
        public static final int aigc_module_edit_extract_summary_cmd = 2131820625;
        public static final int aigc_module_edit_extract_to_do_cmd = 2131820626;
        public static final int aigc_module_edit_meeting_summary_cmd = 2131820627;
        public static final int aigc_module_edit_polish_cmd = 2131820628;
        public static final int aigc_module_edit_simplify_cmd = 2131820629;
        public static final int aigc_module_edit_translate_cmd = 2131820630;
        public static final int aigc_module_edit_translate_tip = 2131820631;
        public static final int aigc_module_name_creation = 2131820632;
        public static final int aigc_module_name_creation_advantages_and_disadvantages = 2131820633;
        public static final int aigc_module_name_creation_advertising_proposal = 2131820634;
        public static final int aigc_module_name_creation_article = 2131820635;
        public static final int aigc_module_name_creation_brainstorming = 2131820636;
        public static final int aigc_module_name_creation_free = 2131820637;
        public static final int aigc_module_name_creation_main_point = 2131820638;
        public static final int aigc_module_name_creation_meeting_agenda = 2131820639;
        public static final int aigc_module_name_creation_modern_poetry = 2131820640;
        public static final int aigc_module_name_creation_news_draft = 2131820641;
        public static final int aigc_module_name_creation_to_do_list = 2131820642;
        public static final int aigc_module_name_edit = 2131820643;
        public static final int aigc_module_name_edit_content_expansion = 2131820644;
        public static final int aigc_module_name_edit_continue = 2131820645;
        public static final int aigc_module_name_edit_explain = 2131820646;
        public static final int aigc_module_name_edit_extract_summary = 2131820647;
        public static final int aigc_module_name_edit_extract_to_do = 2131820648;
        public static final int aigc_module_name_edit_meeting_summary = 2131820649;
        public static final int aigc_module_name_edit_polish = 2131820650;
        public static final int aigc_module_name_edit_simplify = 2131820651;
        public static final int aigc_module_name_edit_translate = 2131820652;
        public static final int aigc_tone_confidence = 2131820653;
        public static final int aigc_tone_frank = 2131820654;
        public static final int aigc_tone_friendly = 2131820655;
        public static final int aigc_tone_major = 2131820656;
        public static final int aigc_tone_spoken_language = 2131820657;
        public static final int app_name = 2131820660;
        public static final int copy_success = 2131820676;
        public static final int ing = 2131820735;
        public static final int loading = 2131820740;
        public static final int loading_not_data_tip = 2131820741;
        public static final int login = 2131820742;
        public static final int login_tip = 2131820743;
        public static final int network_error_message = 2131820786;
        public static final int pay = 2131821053;
        public static final int pay_tip = 2131821054;
        public static final int pay_tip_red_magic = 2131821055;
        public static final int session_error_message = 2131821096;
        public static final int stop = 2131821103;
        public static final int sure = 2131821105;
        public static final int system_tip_drop_down = 2131821110;
        public static final int system_tip_drop_down_1 = 2131821111;
        public static final int system_tip_drop_down_line = 2131821112;
        public static final int thumb_cancel_tip = 2131821115;
        public static final int thumb_down_tip = 2131821116;
        public static final int thumb_tip = 2131821117;
        public static final int thumb_up_tip = 2131821118;
        public static final int time_yesterday = 2131821128;

        private string() {
        }
    }

    public static final class styleable {
        public static final int MaxLimitRecyclerView_limit_maxHeight = 0;
        public static final int MaxLimitRecyclerView_limit_maxWidth = 1;
        public static final int[] MaxLimitRecyclerView = new int[]{2130969247, 2130969248};

        private styleable() {
        }
    }
}

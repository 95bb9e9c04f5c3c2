package io.branch.search;

/**
 * Resource ids used by this library.
 */
public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable(){}

        public static final int notification_icon_background = 2131230961;
        public static final int notification_action_background = 2131230954;
        public static final int notification_template_icon_bg = 2131230962;
        public static final int notification_template_icon_low_bg = 2131230963;
        public static final int notification_tile_bg = 2131230964;
        public static final int notify_panel_notification_icon_bg = 2131230965;
        public static final int notification_bg = 2131230955;
        public static final int notification_bg_normal_pressed = 2131230960;
        public static final int notification_bg_normal = 2131230959;
        public static final int notification_bg_low_pressed = 2131230958;
        public static final int notification_bg_low_normal = 2131230957;
        public static final int notification_bg_low = 2131230956;

        public static final int branch_deepview_button_background = 2131230817;
        public static final int branch_deepview_close = 2131230818;

        public static final int branch_deepview_background;

        static {
            branch_deepview_background = 2131230816;
        }
    }

    public static final class color {
        private color(){}

        public static final int branch_deepview_image_background = 2131099687;
        public static final int branch_deepview_loading;
        public static final int branch_deepview_button_background = 2131099684;
        public static final int branch_deepview_button_text = 2131099685;
        public static final int branch_deepview_divider = 2131099686;

        public static final int branch_deepview_background = 2131099683;

        public static final int notification_icon_bg_color = 2131099747;
        public static final int notification_material_background_media_default_color = 2131099752;
        public static final int primary_text_default_material_dark = 2131099764;
        public static final int ripple_material_light = 2131099769;
        public static final int secondary_text_default_material_dark = 2131099799;
        public static final int secondary_text_default_material_light = 2131099800;
        public static final int notification_action_color_filter = 2131099743;

        static {
            branch_deepview_loading = 2131099688;
        }
    }

    public static final class bool {

        private bool(){}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class id {

        private id(){}

        public static final int icon = 2131361980;

        public static final int branch_deepview_image;
        public static final int branch_deepview_title;
        public static final int branch_deepview_description;
        public static final int branch_deepview_button;
        public static final int branch_deepview_button_description = 2131361857;
        public static final int branch_deepview_extra;
        public static final int branch_deepview_app_icon;
        public static final int branch_deepview_app_name;
        public static final int branch_deepview_close;

        public static final int notification_background = 2131362020;
        public static final int action_text = 2131361826;
        public static final int notification_main_column = 2131362024;
        public static final int notification_main_column_container = 2131362025;
        public static final int status_bar_latest_event_content = 2131362128;
        public static final int right_icon = 2131362048;
        public static final int action_divider = 2131361811;
        public static final int action_image = 2131361812;
        public static final int action_container = 2131361807;
        public static final int action0 = 2131361798;
        public static final int actions = 2131361828;
        public static final int cancel_action = 2131361873;
        public static final int info = 2131361991;
        public static final int right_side = 2131362049;
        public static final int time = 2131362159;
        public static final int title = 2131362160;
        public static final int icon_group = 2131361982;
        public static final int line1 = 2131362004;
        public static final int line3 = 2131362005;
        public static final int text = 2131362146;
        public static final int text2 = 2131362147;
        public static final int chronometer = 2131361886;

        public static final int async = 2131361847;
        public static final int blocking = 2131361851;
        public static final int italic = 2131361994;
        public static final int normal = 2131362019;
        public static final int end_padder = 2131361923;
        public static final int forever = 2131361951;
        public static final int media_actions = 2131362011;

        static {
            branch_deepview_app_icon = 2131361854;
            branch_deepview_app_name = 2131361855;
            branch_deepview_button = 2131361856;
            branch_deepview_close = 2131361858;
            branch_deepview_description = 2131361859;
            branch_deepview_extra = 2131361860;
            branch_deepview_image = 2131361861;
            branch_deepview_title = 2131361862;
        }
    }

    public static final class layout {

        private layout(){}

        public static final int branch_deepview;
        public static final int branch_deepview_button = 2131558450;
        public static final int branch_deepview_content = 2131558451;
        public static final int branch_deepview_toolbar = 2131558452;

        public static final int notification_template_part_time = 2131558491;
        public static final int notification_template_part_chronometer = 2131558490;
        public static final int notification_template_icon_group = 2131558486;
        public static final int notification_template_media = 2131558488;
        public static final int notification_template_media_custom = 2131558489;
        public static final int notification_template_lines_media = 2131558487;
        public static final int notification_template_big_media = 2131558481;
        public static final int notification_template_big_media_custom = 2131558482;
        public static final int notification_template_big_media_narrow = 2131558483;
        public static final int notification_template_big_media_narrow_custom = 2131558484;
        public static final int notification_template_custom_big = 2131558485;
        public static final int notification_action = 2131558469;
        public static final int notification_action_tombstone = 2131558470;
        public static final int notification_media_action = 2131558476;
        public static final int notification_media_cancel_action = 2131558477;

        static {
            branch_deepview = 2131558449;
        }
    }

    public static final class dimen {

        private dimen(){}

        public static final int branch_deepview_image_padding = 2131165303;
        public static final int branch_deepview_corners = 2131165300;
        public static final int branch_deepview_app_icon_size = 2131165291;
        public static final int branch_deepview_title_text = 2131165306;
        public static final int branch_deepview_description_text = 2131165301;
        public static final int branch_deepview_button_description_text = 2131165294;
        public static final int branch_deepview_button_text = 2131165299;
        public static final int branch_deepview_button_elevation = 2131165295;
        public static final int branch_deepview_button_corners = 2131165293;
        public static final int branch_deepview_button_margin_horizontal = 2131165297;
        public static final int branch_deepview_button_margin_top = 2131165298;
        public static final int branch_deepview_button_margin_bottom = 2131165296;
        public static final int branch_deepview_app_name_text = 2131165292;
        public static final int branch_deepview_app_icon_corners;
        public static final int branch_deepview_image_corners;
        public static final int branch_deepview_loading_radius;
        public static final int branch_deepview_loading_stroke;

        public static final int compat_button_inset_horizontal_material = 2131165315;
        public static final int compat_button_inset_vertical_material = 2131165316;
        public static final int compat_button_padding_horizontal_material = 2131165317;
        public static final int compat_button_padding_vertical_material = 2131165318;
        public static final int compat_control_corner_material = 2131165319;

        public static final int notification_action_icon_size = 2131165392;
        public static final int notification_action_text_size = 2131165393;
        public static final int notification_big_circle_margin = 2131165394;
        public static final int notification_content_margin_start = 2131165395;
        public static final int notification_large_icon_height = 2131165411;
        public static final int notification_large_icon_width = 2131165413;
        public static final int notification_main_column_padding_top = 2131165414;
        public static final int notification_media_narrow_margin = 2131165419;
        public static final int notification_right_icon_size = 2131165440;
        public static final int notification_right_side_padding_top = 2131165441;
        public static final int notification_small_icon_background_padding = 2131165442;
        public static final int notification_small_icon_size_as_large = 2131165443;
        public static final int notification_subtext_size = 2131165444;
        public static final int notification_top_pad = 2131165457;
        public static final int notification_top_pad_large_text = 2131165458;

        static {
            branch_deepview_app_icon_corners = 2131165290;
            branch_deepview_image_corners = 2131165302;
            branch_deepview_loading_radius = 2131165304;
            branch_deepview_loading_stroke = 2131165305;
        }
    }

    public static final class style {
        private style(){}

        public static final int BranchDeepViewFragment;

        public static final int TextAppearance_Compat_Notification = 2131886379;
        public static final int TextAppearance_Compat_Notification_Info = 2131886380;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886381;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886382;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886383;
        public static final int TextAppearance_Compat_Notification_Media = 2131886384;
        public static final int TextAppearance_Compat_Notification_Time = 2131886385;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886386;
        public static final int TextAppearance_Compat_Notification_Title = 2131886387;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886388;
        public static final int Widget_Compat_NotificationActionContainer = 2131886493;
        public static final int Widget_Compat_NotificationActionText = 2131886494;

        static {
            BranchDeepViewFragment = 2131886251;
        }
    }

    public static final class integer {

        private integer(){}

        public static final int cancel_button_image_alpha = 2131427330;
        public static final int google_play_services_version = 2131427348;

        public static final int status_bar_notification_info_maxnum = 2131427350;
    }

    public static final class string {

        private string(){}

        public static final int branch_deepview_button = 2131820651;
        public static final int branch_deepview_button_description = 2131820652;
        public static final int status_bar_notification_info_overflow = 2131821000;

        public static final int common_google_play_services_unknown_issue = 2131820669;
    }

    public static final class attr {
        private attr(){}

        public static final int font = 2130968752;
        public static final int fontProviderAuthority = 2130968754;
        public static final int fontProviderCerts = 2130968755;
        public static final int fontProviderFetchStrategy = 2130968756;
        public static final int fontProviderFetchTimeout = 2130968757;
        public static final int fontProviderPackage = 2130968758;
        public static final int fontProviderQuery = 2130968759;
        public static final int fontStyle = 2130968760;
        public static final int fontWeight = 2130968762;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968752,
                2130968760, 2130968761, 2130968762, 2130969049};

        private styleable(){}

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}

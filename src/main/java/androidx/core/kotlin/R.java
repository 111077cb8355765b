package androidx.core.kotlin;

public final class R {

    public static final class attr {
        public static final int font = 2130968753;
        public static final int fontProviderAuthority = 2130968755;
        public static final int fontProviderCerts = 2130968756;
        public static final int fontProviderFetchStrategy = 2130968757;
        public static final int fontProviderFetchTimeout = 2130968758;
        public static final int fontProviderPackage = 2130968759;
        public static final int fontProviderQuery = 2130968760;
        public static final int fontStyle = 2130968761;
        public static final int fontWeight = 2130968762;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099878;
        public static final int notification_icon_bg_color = 2131099879;
        public static final int ripple_material_light = 2131099897;
        public static final int secondary_text_default_material_light = 2131099899;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int notification_action_icon_size = 2131165325;
        public static final int notification_action_text_size = 2131165326;
        public static final int notification_big_circle_margin = 2131165327;
        public static final int notification_content_margin_start = 2131165328;
        public static final int notification_large_icon_height = 2131165329;
        public static final int notification_large_icon_width = 2131165330;
        public static final int notification_main_column_padding_top = 2131165331;
        public static final int notification_media_narrow_margin = 2131165332;
        public static final int notification_right_icon_size = 2131165333;
        public static final int notification_right_side_padding_top = 2131165334;
        public static final int notification_small_icon_background_padding = 2131165335;
        public static final int notification_small_icon_size_as_large = 2131165336;
        public static final int notification_subtext_size = 2131165337;
        public static final int notification_top_pad = 2131165338;
        public static final int notification_top_pad_large_text = 2131165339;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230974;
        public static final int notification_bg = 2131230975;
        public static final int notification_bg_low = 2131230976;
        public static final int notification_bg_low_normal = 2131230977;
        public static final int notification_bg_low_pressed = 2131230978;
        public static final int notification_bg_normal = 2131230979;
        public static final int notification_bg_normal_pressed = 2131230980;
        public static final int notification_icon_background = 2131230981;
        public static final int notification_template_icon_bg = 2131230982;
        public static final int notification_template_icon_low_bg = 2131230983;
        public static final int notification_tile_bg = 2131230984;
        public static final int notify_panel_notification_icon_bg = 2131230985;
    }

    public static final class id {
        public static final int action_container = 2131361806;
        public static final int action_divider = 2131361808;
        public static final int action_image = 2131361809;
        public static final int action_text = 2131361815;
        public static final int actions = 2131361816;
        public static final int async = 2131361829;
        public static final int blocking = 2131361834;
        public static final int chronometer = 2131361852;
        public static final int forever = 2131361920;
        public static final int icon = 2131361937;
        public static final int icon_group = 2131361938;
        public static final int info = 2131361952;
        public static final int italic = 2131361958;
        public static final int line1 = 2131361967;
        public static final int line3 = 2131361968;
        public static final int normal = 2131362012;
        public static final int notification_background = 2131362013;
        public static final int notification_main_column = 2131362014;
        public static final int notification_main_column_container = 2131362015;
        public static final int right_icon = 2131362056;
        public static final int right_side = 2131362057;
        public static final int tag_transition_group = 2131362116;
        public static final int text = 2131362118;
        public static final int text2 = 2131362120;
        public static final int time = 2131362127;
        public static final int title = 2131362129;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427340;
    }

    public static final class layout {
        public static final int notification_action = 2131492955;
        public static final int notification_action_tombstone = 2131492956;
        public static final int notification_template_custom_big = 2131492963;
        public static final int notification_template_icon_group = 2131492964;
        public static final int notification_template_part_chronometer = 2131492968;
        public static final int notification_template_part_time = 2131492969;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624004;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689724;
        public static final int TextAppearance_Compat_Notification_Info = 2131689725;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689727;
        public static final int TextAppearance_Compat_Notification_Time = 2131689730;
        public static final int TextAppearance_Compat_Notification_Title = 2131689732;
        public static final int Widget_Compat_NotificationActionContainer = 2131689852;
        public static final int Widget_Compat_NotificationActionText = 2131689853;
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968753, 2130968761, 2130968762};
    }
}

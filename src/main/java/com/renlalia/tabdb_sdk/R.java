package com.renlalia.tabdb_sdk;

public final class R {
  public static final class attr {
    public static final int font = 0x7f0400a9;
    public static final int fontProviderAuthority = 0x7f0400ab;
    public static final int fontProviderCerts = 0x7f0400ac;
    public static final int fontProviderFetchStrategy = 0x7f0400ad;
    public static final int fontProviderFetchTimeout = 0x7f0400ae;
    public static final int fontProviderPackage = 0x7f0400af;
    public static final int fontProviderQuery = 0x7f0400b0;
    public static final int fontStyle = 0x7f0400b1;
    public static final int fontWeight = 0x7f0400b2;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
  }
  public static final class color {
    public static final int notification_action_color_filter = 0x7f060075;
    public static final int notification_icon_bg_color = 0x7f060076;
    public static final int ripple_material_light = 0x7f060082;
    public static final int secondary_text_default_material_light = 0x7f060084;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f070062;
    public static final int compat_button_inset_vertical_material = 0x7f070063;
    public static final int compat_button_padding_horizontal_material = 0x7f070064;
    public static final int compat_button_padding_vertical_material = 0x7f070065;
    public static final int compat_control_corner_material = 0x7f070066;
    public static final int notification_action_icon_size = 0x7f07009e;
    public static final int notification_action_text_size = 0x7f07009f;
    public static final int notification_big_circle_margin = 0x7f0700a0;
    public static final int notification_content_margin_start = 0x7f0700a1;
    public static final int notification_large_icon_height = 0x7f0700a2;
    public static final int notification_large_icon_width = 0x7f0700a3;
    public static final int notification_main_column_padding_top = 0x7f0700a4;
    public static final int notification_media_narrow_margin = 0x7f0700a5;
    public static final int notification_right_icon_size = 0x7f0700a6;
    public static final int notification_right_side_padding_top = 0x7f0700a7;
    public static final int notification_small_icon_background_padding = 0x7f0700a8;
    public static final int notification_small_icon_size_as_large = 0x7f0700a9;
    public static final int notification_subtext_size = 0x7f0700aa;
    public static final int notification_top_pad = 0x7f0700ab;
    public static final int notification_top_pad_large_text = 0x7f0700ac;
  }
  public static final class drawable {
    public static final int notification_action_background = 0x7f080102;
    public static final int notification_bg = 0x7f080103;
    public static final int notification_bg_low = 0x7f080104;
    public static final int notification_bg_low_normal = 0x7f080105;
    public static final int notification_bg_low_pressed = 0x7f080106;
    public static final int notification_bg_normal = 0x7f080107;
    public static final int notification_bg_normal_pressed = 0x7f080108;
    public static final int notification_icon_background = 0x7f080109;
    public static final int notification_template_icon_bg = 0x7f08010a;
    public static final int notification_template_icon_low_bg = 0x7f08010b;
    public static final int notification_tile_bg = 0x7f08010c;
    public static final int notify_panel_notification_icon_bg = 0x7f08010d;
  }
  public static final class id {
    public static final int action_container = 0x7f09000f;
    public static final int action_divider = 0x7f090012;
    public static final int action_image = 0x7f090014;
    public static final int action_text = 0x7f09001b;
    public static final int actions = 0x7f09001c;
    public static final int async = 0x7f090027;
    public static final int blocking = 0x7f09002d;
    public static final int chronometer = 0x7f09003f;
    public static final int forever = 0x7f090075;
    public static final int icon = 0x7f09007f;
    public static final int icon_group = 0x7f090080;
    public static final int info = 0x7f090088;
    public static final int italic = 0x7f09008b;
    public static final int line1 = 0x7f0900d6;
    public static final int line3 = 0x7f0900d7;
    public static final int normal = 0x7f0900ea;
    public static final int notification_background = 0x7f0900ec;
    public static final int notification_main_column = 0x7f0900ed;
    public static final int notification_main_column_container = 0x7f0900ee;
    public static final int right_icon = 0x7f09010f;
    public static final int right_side = 0x7f090110;
    public static final int text = 0x7f09013e;
    public static final int text2 = 0x7f09013f;
    public static final int time = 0x7f090147;
    public static final int title = 0x7f090149;
  }
  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f0a000a;
  }
  public static final class layout {
    public static final int notification_action = 0x7f0b0045;
    public static final int notification_action_tombstone = 0x7f0b0046;
    public static final int notification_template_custom_big = 0x7f0b004c;
    public static final int notification_template_icon_group = 0x7f0b004d;
    public static final int notification_template_part_chronometer = 0x7f0b0050;
    public static final int notification_template_part_time = 0x7f0b0051;
  }
  public static final class string {
    public static final int app_name = 0x7f0e0025;
    public static final int status_bar_notification_info_overflow = 0x7f0e0111;
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0f0112;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0113;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0115;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f0118;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f011a;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0190;
    public static final int Widget_Compat_NotificationActionText = 0x7f0f0191;
  }
  public static final class styleable {
    public static final int[] FontFamily = { 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f0400ae, 0x7f0400af, 0x7f0400b0 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f0400a9, 0x7f0400b1, 0x7f0400b2 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
  }
}

package com.telmera.security;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int accents = 0x7f030000;
    public static final int country_codes = 0x7f030001;
  }

  public static final class string {
    private string() {}

    public static final int button_cancel = 0x7f11006d;
    public static final int button_ok = 0x7f11006e;
    public static final int distance_unit_kilometer = 0x7f1100a2;
    public static final int distance_unit_meter = 0x7f1100a3;
    public static final int font_roboto_condensed = 0x7f1100f9;
    public static final int font_roboto_light = 0x7f1100fa;
    public static final int font_roboto_medium = 0x7f1100fb;
    public static final int font_roboto_regular = 0x7f1100fc;
    public static final int font_roboto_thin = 0x7f1100fd;
    public static final int open_file_handler_error = 0x7f11016c;
    public static final int time_unit_hour = 0x7f1101d1;
    public static final int time_unit_minute = 0x7f1101d2;
    public static final int time_unit_second = 0x7f1101d3;
  }
}

package com.telmera.utils;

public final class R {
    
    private R() {
        // private constructor
    }

    //<editor-fold desc="Strings">
    public static final class string {
        private string() {
            // private constructor
        }

        public static final int button_ok = 2131820654;
        public static final int button_cancel = 2131820653;
        public static final int open_file_handler_error = 2131820908;
        public static final int time_unit_second = 2131821011;
        public static final int time_unit_minute = 2131821010;
        public static final int time_unit_hour = 2131821009;
        public static final int distance_unit_meter = 2131820707;
        public static final int distance_unit_kilometer = 2131820706;
        public static final int font_roboto_condensed = 2131820793;
        public static final int font_roboto_light = 2131820794;
        public static final int font_roboto_medium = 2131820795;
        public static final int font_roboto_regular = 2131820796;
        public static final int font_roboto_thin = 2131820797;
    }
    //</editor-fold>
    
    //<editor-fold desc="Arrays">
    public static final class array {
        private array() {
            // private constructor
        }

        public static final int country_codes = 2130903041;
        public static final int accents       = 2130903040;
    }
    //</editor-fold>

}

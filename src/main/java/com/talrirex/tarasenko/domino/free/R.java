package com.talrirex.tarasenko.domino.free;

public final class R {

    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230750;
        public static final int blocking = 2131230754;
        public static final int chronometer = 2131230782;
        public static final int forever = 2131230804;
        public static final int icon = 2131230814;
        public static final int icon_group = 2131230815;
        public static final int info = 2131230818;
        public static final int italic = 2131230820;
        public static final int line1 = 2131230823;
        public static final int line3 = 2131230824;
        public static final int normal = 2131230833;
        public static final int notification_background = 2131230834;
        public static final int notification_main_column = 2131230835;
        public static final int notification_main_column_container = 2131230836;
        public static final int right_icon = 2131230852;
        public static final int right_side = 2131230853;
        public static final int tag_transition_group = 2131230889;
        public static final int text = 2131230890;
        public static final int text2 = 2131230891;
        public static final int time = 2131230896;
        public static final int title = 2131230897;
    }

    /**
     * Resource IDs related to FontFamily
     */
    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
                2130903165, 2130903166, 2130903167, 2130903168,
                2130903169, 2130903170
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 2130903163,
                2130903171, 2130903172
        };
    }
}

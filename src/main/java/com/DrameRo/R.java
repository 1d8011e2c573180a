package com.DrameRo;

public final class R {

    public R() {
    }

    public static final class style {

        public static final int AppBaseTheme = 2131427340;

        public static final int AppTheme = 2131427394;
    }

    public static final class string {

        public static final int app_name = 2131296361;

        public static final int hello_world = 2131296535;

        public static final int menu_settings = 2131296611;
    }

}

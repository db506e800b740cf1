package tv.renvalio.hhdownloadmanager;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f020132;
    }

    public static final class string {
        public static final int app_name = 0x7f090000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080008;
        public static final int AppTheme = 0x7f080007;
    }

    public static final class attr {
        public static final int aspectRatio = 0x7f010063;
        public static final int verticalAppending = 0x7f010064;
    }
    public static final class styleable {
        public static final int[] FixedAspectRatioView = {
                0x7f010063, 0x7f010064
        };
        public static final int FixedAspectRatioView_aspectRatio = 0;
        public static final int FixedAspectRatioView_verticalAppending = 1;
    };
}

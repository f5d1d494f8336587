package pl.com.jaldetra.caliper;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int colorAccent=0x7f0c0022;
        public static final int colorPrimary=0x7f0c0023;
        public static final int colorPrimaryDark=0x7f0c0024;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f070017;
    }
}

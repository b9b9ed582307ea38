package org.cocos2dx.pliuginEstore;

public final class R {
    public static final class string {
        public static final int app_name=0x7f080031;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090008;
        public static final int AppTheme=0x7f090009;
        public static final int ctestore_title_style=0x7f090012;
    }
}

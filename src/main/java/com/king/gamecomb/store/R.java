package com.king.gamecomb.store;

public final class R {
    public static final class color {
        public static final int transparent=0x7f080024;
    }
    public static final class drawable {
        public static final int bw_loadingbee1=0x7f020000;
        public static final int bw_loadingbee2=0x7f020001;
        public static final int bw_loadingbee3=0x7f020002;
        public static final int bw_loadingbee4=0x7f020003;
    }
    public static final class id {
        public static final int bw_loadingimage=0x7f09003b;
        public static final int bw_loadinglayout=0x7f09003a;
        public static final int bw_loadingmsg=0x7f09003c;
    }
    public static final class layout {
        public static final int bw_loadinginfo=0x7f030000;
    }
    public static final class style {
        public static final int dialog=0x7f060007;
    }
}

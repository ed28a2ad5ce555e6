package com.solderel;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int close=0x7f020000;
        public static final int facebook_icon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int notification_icon=0x7f020003;
    }
    public static final class id {
        public static final int frameLayout=0x7f050000;
        public static final int videoView=0x7f050001;
        public static final int VideoSurface=0x7f050002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int videoplayer=0x7f030001;
    }
    public static final class string {
        public static final int hello=0x7f040000;
        public static final int app_name=0x7f040001;
    }
}

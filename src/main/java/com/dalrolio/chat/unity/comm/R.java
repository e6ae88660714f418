package com.dalrolio.chat.unity.comm;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624168;
        private string() {
        }
    }
}

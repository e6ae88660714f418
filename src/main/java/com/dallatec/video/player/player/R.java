package com.dallatec.video.player.player;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int mediacontroller_progress = 2131362319;
        public static final int pause = 2131362341;
        public static final int screen_video_container = 2131362408;
        public static final int screen_video_overlay_container = 2131362409;
        public static final int screen_video_play = 2131362410;
        public static final int screen_video_progress_bar = 2131362411;
        public static final int screen_video_skip = 2131362412;
        public static final int screen_video_skip_container = 2131362413;
        public static final int time = 2131362482;
        public static final int time_current = 2131362483;

        private id() {
        }
    }

    public static final class drawable {
        public static final int cs_play_video_close = 2131230900;
        public static final int cs_play_video_speed = 2131230901;
        public static final int ic_media_pause = 2131231196;
        public static final int ic_media_play = 2131231197;
        public static final int video_play_btn = 2131231259;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int chat_ui_full_screen_video = 2131492915;
        public static final int cs_media_controller = 2131492924;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131624168;
        private string() {}
    }
}

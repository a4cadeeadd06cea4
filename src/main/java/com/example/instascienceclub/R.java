package com.example.instascienceclub;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f050021;
        public static int white = 0x7f0503c0;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;
    }

    public static final class id {
        private id() {
        }

        public static int bottomNavBar = 0x7f080065;
        public static int btnRetryConnection = 0x7f08006a;
        public static int iconClub = 0x7f0800e6;
        public static int iconExams = 0x7f0800e7;
        public static int iconPortal = 0x7f0800e8;
        public static int labelClub = 0x7f0800f9;
        public static int labelExams = 0x7f0800fa;
        public static int labelPortal = 0x7f0800fb;
        public static int navClubBtn = 0x7f080146;
        public static int navExamsBtn = 0x7f080147;
        public static int navPortalBtn = 0x7f080148;
        public static int navRefreshBtn = 0x7f080149;

        public static int offlineLayout = 0x7f080160;
        public static int splashOverlay = 0x7f0801bf;
        public static int studentWebView = 0x7f0801d3;
        public static int topAppBar = 0x7f0801fd;
        public static int topProgressBar = 0x7f0801ff;
        public static int tvAppTitle = 0x7f08020d;
        public static int tvLiveBadge = 0x7f08020e;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_InstaScienceClub = 0x7f100058;
        public static int Theme_InstaScienceClub = 0x7f1002ae;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}

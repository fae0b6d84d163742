package com.lanvidor;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
		public final static int app_icon=0x7f020000;
		public final static int app_icon_channel=0x7f020001;
		public final static int app_icon_loading_phone=0x7f020002;
		public final static int app_icon_loading_tablet=0x7f020003;
		public final static int app_icon_main_phone=0x7f020004;
		public final static int app_icon_main_tablet=0x7f020005;
		public final static int btn_back_arrow_gray=0x7f020006;
		public final static int btn_back_arrow_white_1=0x7f020007;
		public final static int btn_back_arrow_white_2=0x7f020008;
		public final static int btn_player_cc=0x7f020009;
		public final static int btn_player_cc_dis=0x7f02000a;
		public final static int btn_player_ff=0x7f02000b;
		public final static int btn_player_ff_dis=0x7f02000c;
    	public final static int btn_player_pause=0x7f02000d;
		public final static int btn_player_pause_dis=0x7f02000e;
		public final static int btn_player_play=0x7f02000f;
		public final static int btn_player_play_dis=0x7f020010;
		public final static int btn_player_remote=0x7f020011;
		public final static int btn_player_remote_dis=0x7f020012;
		public final static int btn_player_rw=0x7f020013;
		public final static int btn_player_rw_dis=0x7f020014;
		public final static int btn_player_volume=0x7f020015;
		public final static int btn_player_volume_dis=0x7f020016;
		public final static int btn_samsung_moveplay=0x7f020017;
		public final static int category_icon=0x7f020018;
		public final static int checkmark_icon_white=0x7f020019;
		public final static int checkmarkoff_icon_white=0x7f02001a;
		public final static int connect_accounts_icons=0x7f02001b;
		public final static int device_roku=0x7f02001c;
		public final static int device_samsung_bluray=0x7f02001d;
		public final static int device_samsung_smartv=0x7f02001e;
		public final static int disclosure_icon_down=0x7f02001f;
		public final static int disclosure_icon_left=0x7f020020;
		public final static int disclosure_icon_right=0x7f020021;
		public final static int disclosure_icon_up=0x7f020022;
		public final static int freshness_icon=0x7f020023;
		public final static int indicator_airing_available=0x7f020024;
		public final static int indicator_channel_parental=0x7f020025;
		public final static int indicator_channel_rewinds=0x7f020026;
		public final static int indicator_love=0x7f020027;
		public final static int indicator_person=0x7f020028;
		public final static int indicator_recording_available=0x7f020029;
		public final static int indicator_recording_scheduled=0x7f02002a;
		public final static int indicator_vod_available=0x7f02002b;
		public final static int menu_icon_guide=0x7f02002c;
		public final static int menu_icon_logout=0x7f02002d;
		public final static int menu_icon_ondemand=0x7f02002e;
		public final static int menu_icon_search=0x7f02002f;
		public final static int menu_icon_settings=0x7f020030;
		public final static int menu_icon_watchlist=0x7f020031;
		public final static int null_icon=0x7f020032;
		public final static int popover_arrow=0x7f020033;
		public final static int popover_background=0x7f020034;
		public final static int rating_icon_mid=0x7f020035;
		public final static int rating_icon_off=0x7f020036;
		public final static int rating_icon_on=0x7f020037;
		public final static int rotten_tomato_icon=0x7f020038;
		public final static int search_icon_clear=0x7f020039;
		public final static int search_icon_magnify=0x7f02003a;
		public final static int splash_phone_landscape=0x7f02003b;
		public final static int splash_phone_portrait=0x7f02003c;
    	public final static int splash_tablet_landscape=0x7f02003d;
    	public final static int splash_tablet_portrait=0x7f02003e;
    }
    public static final class id {
        public static final int main_frame = 0x7f060000;
    }
    public static final class raw {
        public static final int voviddec = 0x7f040000;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int app_title = 0x7f050001;
        public static final int app_version = 0x7f050002;
        public static final int app_server_config = 0x7f050003;
        public static final int app_server_os = 0x7f050004;
        public static final int app_server_product = 0x7f050005;
        public static final int app_server_environment = 0x7f050006;
        public static final int app_yosemite_auth_server = 0x7f050007;
        public static final int app_yosemite_api_server = 0x7f050008;
        public static final int app_search_version = 0x7f050009;
    }
}

package com.valtavex.RadioAurora;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int button_main_color = 0x7f040000;
        public static final int text_color = 0x7f040001;
        public static final int text_shadow = 0x7f040002;
    }

    public static final class drawable {
        public static final int about = 0x7f020000;
        public static final int bar = 0x7f020001;
        public static final int bar2 = 0x7f020002;
        public static final int bg = 0x7f020003;
        public static final int bg2 = 0x7f020004;
        public static final int bt_email = 0x7f020005;
        public static final int bt_facebook = 0x7f020006;
        public static final int bt_play = 0x7f020007;
        public static final int bt_radio = 0x7f020008;
        public static final int bt_twitter = 0x7f020009;
        public static final int bt_website = 0x7f02000a;
        public static final int email = 0x7f02000b;
        public static final int email_active = 0x7f02000c;
        public static final int exit = 0x7f02000d;
        public static final int facebook = 0x7f02000e;
        public static final int facebook_active = 0x7f02000f;
        public static final int footer = 0x7f020010;
        public static final int header = 0x7f020011;
        public static final int icon = 0x7f020012;
        public static final int icon_nitification = 0x7f020013;
        public static final int logo = 0x7f020014;
        public static final int play_button = 0x7f020015;
        public static final int radio = 0x7f020016;
        public static final int radio_active = 0x7f020017;
        public static final int selectbutton = 0x7f020018;
        public static final int stop_button = 0x7f020019;
        public static final int twitter = 0x7f02001a;
        public static final int twitter_active = 0x7f02001b;
        public static final int volume = 0x7f02001c;
        public static final int website = 0x7f02001d;
        public static final int website_active = 0x7f02001e;
        public static final int main_background = 0x7f02001f;
    }

    public static final class id {
        public static final int artist = 0x7f090004;
        public static final int bottom_ad = 0x7f090013;
        public static final int cBwebsite = 0x7f090026;
        public static final int close = 0x7f09002e;
        public static final int contact_button = 0x7f09001e;
        public static final int contact_email = 0x7f09001c;
        public static final int contact_message = 0x7f09001d;
        public static final int contact_name = 0x7f09001b;
        public static final int contact_title = 0x7f09001f;
        public static final int control = 0x7f09000a;
        public static final int data = 0x7f090012;
        public static final int data_layout = 0x7f09000f;
        public static final int email = 0x7f09002c;
        public static final int email_layout = 0x7f09002b;
        public static final int email_title = 0x7f09002d;
        public static final int facebook = 0x7f090029;
        public static final int facebook_layout = 0x7f090028;
        public static final int facebook_title = 0x7f09002a;
        public static final int footer = 0x7f090021;
        public static final int frame = 0x7f090001;
        public static final int header = 0x7f090003;
        public static final int imageSplash = 0x7f090000;
        public static final int imgAlbumArt = 0x7f090007;
        public static final int info = 0x7f090011;
        public static final int l_website_layout = 0x7f090025;
        public static final int layout_header_setting = 0x7f090015;
        public static final int middle_ad = 0x7f090009;
        public static final int music_layout = 0x7f090002;
        public static final int play = 0x7f09000b;
        public static final int progressBar1 = 0x7f090017;
        public static final int radio = 0x7f090023;
        public static final int radio_layout = 0x7f090022;
        public static final int radio_title = 0x7f090024;
        public static final int sender_ad = 0x7f090020;
        public static final int sender_layout = 0x7f09001a;
        public static final int show_ad_webview = 0x7f090018;
        public static final int song = 0x7f090005;
        public static final int speaker = 0x7f09000d;
        public static final int tVwebsite_title = 0x7f090027;
        public static final int time = 0x7f090010;
        public static final int top_ad = 0x7f090006;
        public static final int txt_header_ad = 0x7f090016;
        public static final int volume = 0x7f09000c;
        public static final int volume_text = 0x7f09000e;
        public static final int web_ad = 0x7f090019;
        public static final int web_layout = 0x7f090014;
        public static final int website = 0x7f090008;
    }

    public static final class integer {
        public static final int stream_server_version = 0x7f060000;
    }

    public static final class layout {
        public static final int main = 0x7f030000;
    }

    public static final class menu {
        public static final int my_option_menu_en = 0x7f080000;
    }

    public static final class string {
        public static final int app_about_title = 0x7f05000e;
        public static final int app_about_url = 0x7f050006;
        public static final int app_admob_id = 0x7f05000f;
        public static final int app_email = 0x7f050004;
        public static final int app_facebook_title = 0x7f05000b;
        public static final int app_facebook_url = 0x7f050007;
        public static final int app_mailer_address = 0x7f050009;
        public static final int app_mailer_password = 0x7f05000a;
        public static final int app_name = 0x7f050002;
        public static final int app_title = 0x7f050003;
        public static final int app_twitter_title = 0x7f05000d;
        public static final int app_twitter_url = 0x7f050008;
        public static final int app_website_title = 0x7f05000c;
        public static final int app_website_url = 0x7f050005;
        public static final int back = 0x7f05001d;
        public static final int button_close = 0x7f050010;
        public static final int button_play = 0x7f050011;
        public static final int button_stop = 0x7f050012;
        public static final int close = 0x7f05001c;
        public static final int email = 0x7f05001f;
        public static final int email_button_title = 0x7f050022;
        public static final int email_title = 0x7f050021;
        public static final int lose_connection = 0x7f050019;
        public static final int message = 0x7f050024;
        public static final int message_sending = 0x7f05002a;
        public static final int message_sent = 0x7f050028;
        public static final int message_unsent = 0x7f050029;
        public static final int name = 0x7f050023;
        public static final int play = 0x7f05001a;
        public static final int radio = 0x7f05001e;
        public static final int stop = 0x7f05001b;
        public static final int stream_server_url_v1 = 0x7f050000;
        public static final int stream_server_url_v2 = 0x7f050001;
        public static final int text_buffers_audio = 0x7f050014;
        public static final int text_buffers_decode = 0x7f050015;
        public static final int text_error = 0x7f050017;
        public static final int text_exception = 0x7f050013;
        public static final int text_stopped = 0x7f050016;
        public static final int warning = 0x7f050018;
        public static final int website = 0x7f050020;
        public static final int your_email = 0x7f050026;
        public static final int your_message = 0x7f050027;
        public static final int your_name = 0x7f050025;
    }

    public static final class style {
        public static final int button_main = 0x7f070000;
    }
}

package com.zaldanex.video;

public final class R {
    public static final class anim {
        public static final int anim_jump=0x7f040000;
        public static final int loading_anim=0x7f040001;
    }
    public static final class color {
        public static final int tabDark1=0x7f050003;
        public static final int tabDark2=0x7f050001;
        public static final int tabMedium1=0x7f050002;
        public static final int tabMedium2=0x7f050000;
    }
    public static final class dimen {
        public static final int ui_buttons_media_controller_paddingBottomTop=0x7f060007;
        public static final int ui_buttons_media_controller_paddingLeftRight=0x7f060008;
        public static final int ui_loading_text_marginTop=0x7f06000d;
        public static final int ui_marging_1=0x7f060003;
        public static final int ui_marging_2=0x7f060004;
        public static final int ui_marging_3=0x7f060005;
        public static final int ui_media_buttons_controller_margin=0x7f060009;
        public static final int ui_padding_1=0x7f060000;
        public static final int ui_remote_blue_marginLeft=0x7f06000b;
        public static final int ui_remote_green_marginLeft=0x7f06000a;
        public static final int ui_remote_yellow_marginRight=0x7f06000c;
        public static final int ui_seekbar_height=0x7f060002;
        public static final int ui_seekbar_padding=0x7f060001;
        public static final int ui_title_text_height=0x7f06000e;
        public static final int ui_width_text_time=0x7f060006;
    }
    public static final class drawable {
        public static final int bigbutton_background_pause=0x7f02000d;
        public static final int bigbutton_background_play=0x7f02000e;
        public static final int bt_back=0x7f020015;
        public static final int bt_back_old=0x7f020016;
        public static final int bt_back_pressed=0x7f020017;
        public static final int bt_back_pressed_old=0x7f020018;
        public static final int bt_cancel_button=0x7f020019;
        public static final int bt_cancel_button_pressed=0x7f02001a;
        public static final int bt_done=0x7f02001b;
        public static final int bt_done_pressed=0x7f02001c;
        public static final int bt_jump_button=0x7f02001d;
        public static final int bt_jump_button_pressed=0x7f02001e;
        public static final int bt_maximize=0x7f02001f;
        public static final int bt_maximize_pressed=0x7f020020;
        public static final int bt_minimize=0x7f020021;
        public static final int bt_minimize_pressed=0x7f020022;
        public static final int bt_next=0x7f020023;
        public static final int bt_next_pressed=0x7f020024;
        public static final int bt_pause=0x7f020025;
        public static final int bt_pause_pressed=0x7f020026;
        public static final int bt_play=0x7f020027;
        public static final int bt_play_pressed=0x7f020028;
        public static final int bt_rewind=0x7f020029;
        public static final int bt_rewind_pressed=0x7f02002a;
        public static final int button_background_back=0x7f02002b;
        public static final int button_background_cancel=0x7f02002c;
        public static final int button_background_done=0x7f02002d;
        public static final int button_background_jump=0x7f02002e;
        public static final int button_background_next=0x7f02002f;
        public static final int button_background_rewind=0x7f020030;
        public static final int button_background_width_max=0x7f020031;
        public static final int button_background_width_min=0x7f020032;
        public static final int handle=0x7f020057;
        public static final int handle_focused=0x7f020058;
        public static final int loading_logo=0x7f02005a;
        public static final int loading_ring=0x7f02005b;
        public static final int media_control_background=0x7f02005e;
        public static final int music_pause_icn=0x7f020075;
        public static final int music_pause_pressed_icn=0x7f020076;
        public static final int music_play_icn=0x7f020077;
        public static final int music_play_pressed_icn=0x7f020078;
        public static final int progress_horizontal=0x7f020084;
        public static final int remote_blue=0x7f020085;
        public static final int remote_green=0x7f020087;
        public static final int remote_ouya_l1=0x7f020088;
        public static final int remote_ouya_r1=0x7f020089;
        public static final int remote_ouya_u=0x7f02008a;
        public static final int remote_ouya_y=0x7f02008b;
        public static final int remote_red=0x7f02008c;
        public static final int remote_yellow=0x7f02008d;
        public static final int seekbar_buffer=0x7f020090;
        public static final int seekbar_played=0x7f020091;
        public static final int seekbar_total=0x7f020092;
        public static final int thumb_background=0x7f020098;
        public static final int ui_background_control=0x7f02009b;
        public static final int ui_navigator_bar_background=0x7f02009d;
    }
    public static final class id {
        public static final int episodeTitle_text=0x7f0b007d;
        public static final int episode_title_text=0x7f0b0094;
        public static final int loading_ring=0x7f0b007c;
        public static final int loading_text=0x7f0b007f;
        public static final int showTitle_text=0x7f0b0080;
        public static final int show_title_text=0x7f0b0093;
        public static final int ui_buttons_media_controller=0x7f0b008a;
        public static final int ui_jump_layout=0x7f0b0085;
        public static final int ui_loadin_layout=0x7f0b007b;
        public static final int ui_media_controller_backward=0x7f0b0087;
        public static final int ui_media_controller_bottom_layout=0x7f0b0089;
        public static final int ui_media_controller_button_cancel=0x7f0b0091;
        public static final int ui_media_controller_current_time=0x7f0b0082;
        public static final int ui_media_controller_end_time=0x7f0b0084;
        public static final int ui_media_controller_forward=0x7f0b008d;
        public static final int ui_media_controller_jump=0x7f0b0086;
        public static final int ui_media_controller_layout=0x7f0b0081;
        public static final int ui_media_controller_pause=0x7f0b008c;
        public static final int ui_media_controller_progress=0x7f0b0083;
        public static final int ui_media_controller_restart=0x7f0b008b;
        public static final int ui_title_layout=0x7f0b0092;
        public static final int ui_remote_blue=0x7f0b008f;
        public static final int ui_remote_green=0x7f0b008e;
        public static final int ui_remote_red=0x7f0b0088;
        public static final int ui_remote_yellow=0x7f0b0090;
        public static final int loading_logo=0x7f0b007e;
    }
    public static final class layout {
        public static final int ui_ads_video_media_controller=0x7f030023;
        public static final int ui_video_media_controller=0x7f030024;
        public static final int ui_video_media_controller_ouya=0x7f030025;
    }
    public static final class string {
        public static final int VideoView_error_button=0x7f080004;
        public static final int VideoView_error_text_invalid_progressive_playback=0x7f080002;
        public static final int VideoView_error_text_unknown=0x7f080003;
        public static final int VideoView_error_title=0x7f080001;
        public static final int VideoView_load_text=0x7f080000;
    }
    public static final class style {
        public static final int SeekBarHorizontal=0x7f090001;
        public static final int ThumbButton=0x7f090000;
        public static final int VideoViewTextView1=0x7f090002;
    }
}

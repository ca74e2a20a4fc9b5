package com.cyvorio.base;

public final class R {
	public static final class attr {
		public static final int layoutManager = 0x7f0300a7;
		public static final int reverseLayout = 0x7f0300ed;
		public static final int spanCount = 0x7f0300fe;
		public static final int stackFromEnd = 0x7f030104;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060048;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06007d;
		public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f06007e;
		public static final int item_touch_helper_swipe_escape_velocity = 0x7f06007f;
	}
	public static final class drawable {
		public static final int black_1 = 0x7f0700be;
		public static final int black_10 = 0x7f0700bf;
		public static final int black_11 = 0x7f0700c0;
		public static final int black_12 = 0x7f0700c1;
		public static final int black_13 = 0x7f0700c2;
		public static final int black_2 = 0x7f0700c3;
		public static final int black_3 = 0x7f0700c4;
		public static final int black_4 = 0x7f0700c5;
		public static final int black_5 = 0x7f0700c6;
		public static final int black_6 = 0x7f0700c7;
		public static final int black_7 = 0x7f0700c8;
		public static final int black_8 = 0x7f0700c9;
		public static final int black_9 = 0x7f0700ca;
		public static final int block_image_fail_big = 0x7f0700d8;
		public static final int block_image_fail_small = 0x7f0700d9;
		public static final int fangkuai = 0x7f07014d;
		public static final int heitao = 0x7f070166;
		public static final int hongtao = 0x7f07016a;
		public static final int image_loading = 0x7f070197;
		public static final int meihua = 0x7f0701c4;
		public static final int red_1 = 0x7f070215;
		public static final int red_10 = 0x7f070216;
		public static final int red_11 = 0x7f070217;
		public static final int red_12 = 0x7f070218;
		public static final int red_13 = 0x7f070219;
		public static final int red_2 = 0x7f07021a;
		public static final int red_3 = 0x7f07021b;
		public static final int red_4 = 0x7f07021c;
		public static final int red_5 = 0x7f07021d;
		public static final int red_6 = 0x7f07021e;
		public static final int red_7 = 0x7f07021f;
		public static final int red_8 = 0x7f070220;
		public static final int red_9 = 0x7f070221;
		public static final int song_download_1 = 0x7f07022f;
		public static final int song_download_2 = 0x7f070230;
		public static final int song_download_3 = 0x7f070231;
		public static final int song_play_1 = 0x7f070232;
		public static final int song_play_2 = 0x7f070233;
		public static final int song_play_3 = 0x7f070234;
		public static final int tw_card = 0x7f070240;
	}
	public static final class id {
		public static final int common_status_bar = 0x7f080064;
		public static final int common_title_bar = 0x7f080065;
		public static final int fl_inner = 0x7f0800b1;
		public static final int getui_big_bigtext_defaultView = 0x7f0800b8;
		public static final int getui_big_bigview_defaultView = 0x7f0800b9;
		public static final int getui_big_defaultView = 0x7f0800ba;
		public static final int getui_big_default_Content = 0x7f0800bb;
		public static final int getui_big_imageView_headsup = 0x7f0800bc;
		public static final int getui_big_imageView_headsup2 = 0x7f0800bd;
		public static final int getui_big_notification = 0x7f0800be;
		public static final int getui_big_notification_content = 0x7f0800bf;
		public static final int getui_big_notification_date = 0x7f0800c0;
		public static final int getui_big_notification_icon = 0x7f0800c1;
		public static final int getui_big_notification_icon2 = 0x7f0800c2;
		public static final int getui_big_notification_title = 0x7f0800c3;
		public static final int getui_big_notification_title_center = 0x7f0800c4;
		public static final int getui_big_text_headsup = 0x7f0800c5;
		public static final int getui_bigview_banner = 0x7f0800c6;
		public static final int getui_bigview_expanded = 0x7f0800c7;
		public static final int getui_headsup_banner = 0x7f0800c8;
		public static final int getui_icon_headsup = 0x7f0800c9;
		public static final int getui_message_headsup = 0x7f0800ca;
		public static final int getui_notification_L = 0x7f0800cb;
		public static final int getui_notification_L_context = 0x7f0800cc;
		public static final int getui_notification_L_icon = 0x7f0800cd;
		public static final int getui_notification_L_line1 = 0x7f0800ce;
		public static final int getui_notification_L_line2 = 0x7f0800cf;
		public static final int getui_notification_L_line3 = 0x7f0800d0;
		public static final int getui_notification_L_right_icon = 0x7f0800d1;
		public static final int getui_notification_L_time = 0x7f0800d2;
		public static final int getui_notification__style2_title = 0x7f0800d3;
		public static final int getui_notification_bg = 0x7f0800d4;
		public static final int getui_notification_date = 0x7f0800d5;
		public static final int getui_notification_download_L = 0x7f0800d6;
		public static final int getui_notification_download_content = 0x7f0800d7;
		public static final int getui_notification_download_content_L = 0x7f0800d8;
		public static final int getui_notification_download_info_L = 0x7f0800d9;
		public static final int getui_notification_download_progressBar_L = 0x7f0800da;
		public static final int getui_notification_download_progressbar = 0x7f0800db;
		public static final int getui_notification_download_title_L = 0x7f0800dc;
		public static final int getui_notification_headsup = 0x7f0800dd;
		public static final int getui_notification_icon = 0x7f0800de;
		public static final int getui_notification_icon2 = 0x7f0800df;
		public static final int getui_notification_l_layout = 0x7f0800e0;
		public static final int getui_notification_style1 = 0x7f0800e1;
		public static final int getui_notification_style1_content = 0x7f0800e2;
		public static final int getui_notification_style1_title = 0x7f0800e3;
		public static final int getui_notification_style2 = 0x7f0800e4;
		public static final int getui_notification_style3 = 0x7f0800e5;
		public static final int getui_notification_style3_content = 0x7f0800e6;
		public static final int getui_notification_style4 = 0x7f0800e7;
		public static final int getui_notification_title_L = 0x7f0800e8;
		public static final int getui_root_view = 0x7f0800e9;
		public static final int getui_time_headsup = 0x7f0800ea;
		public static final int getui_title_headsup = 0x7f0800eb;
		public static final int id_attached = 0x7f0800f4;
		public static final int item_touch_helper_previous_elevation = 0x7f0800fd;
		public static final int main_container = 0x7f080189;
		public static final int main_subpage_container = 0x7f08018d;
		public static final int pull_to_refresh_image = 0x7f0801b1;
		public static final int pull_to_refresh_progress = 0x7f0801b2;
		public static final int pull_to_refresh_sub_text = 0x7f0801b3;
		public static final int pull_to_refresh_text = 0x7f0801b4;
		public static final int refresh_footer = 0x7f0801d2;
		public static final int refresh_header = 0x7f0801d3;
	}
	public static final class layout {
		public static final int activity_main = 0x7f0a001a;
		public static final int getui_notification = 0x7f0a0049;
		public static final int pull_to_refresh_header = 0x7f0a00a5;
	}
	public static final class raw {
		public static final int keep = 0x7f0c0000;
	}
	public static final class string {
		public static final int add_tag_error_black_list = 0x7f0d001f;
		public static final int add_tag_error_count = 0x7f0d0020;
		public static final int add_tag_error_exceed = 0x7f0d0021;
		public static final int add_tag_error_frequency = 0x7f0d0022;
		public static final int add_tag_error_not_online = 0x7f0d0023;
		public static final int add_tag_error_null = 0x7f0d0024;
		public static final int add_tag_error_repeat = 0x7f0d0025;
		public static final int add_tag_error_unbind = 0x7f0d0026;
		public static final int add_tag_success = 0x7f0d0027;
		public static final int add_tag_unknown_exception = 0x7f0d0028;
		public static final int app_name = 0x7f0d0029;
	}
	public static final class styleable {
		public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f0300a7, 0x7f0300ed, 0x7f0300fe, 0x7f030104 };
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 4;
		public static final int RecyclerView_stackFromEnd = 5;
	}
}

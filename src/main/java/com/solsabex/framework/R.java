package com.solsabex.framework;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f0300a7;
        public static final int reverseLayout = 0x7f0300ed;
        public static final int spanCount = 0x7f0300fe;
        public static final int stackFromEnd = 0x7f030104;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class color {
        public static final int primary_text_default_material_dark = 0x7f0500a2;
        public static final int ripple_material_light = 0x7f0500a9;
        public static final int secondary_text_default_material_dark = 0x7f0500aa;
        public static final int secondary_text_default_material_light = 0x7f0500ab;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06007d;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f06007e;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f06007f;
        public static final int notification_large_icon_height = 0x7f060080;
        public static final int notification_large_icon_width = 0x7f060081;
        public static final int notification_subtext_size = 0x7f060082;
    }

    public static final class drawable {
        public static final int notification_template_icon_bg = 0x7f0701c5;
    }

    public static final class id {
        public static final int action0 = 0x7f080008;
        public static final int action_divider = 0x7f080011;
        public static final int bottom = 0x7f080031;
        public static final int cancel_action = 0x7f080048;
        public static final int chronometer = 0x7f08005e;
        public static final int common_status_bar = 0x7f080064;
        public static final int common_title_bar = 0x7f080065;
        public static final int end = 0x7f080099;
        public static final int end_padder = 0x7f08009a;
        public static final int fl_inner = 0x7f0800b1;
        public static final int icon = 0x7f0800f1;
        public static final int info = 0x7f0800fb;
        public static final int item_touch_helper_previous_elevation = 0x7f0800fd;
        public static final int left = 0x7f080144;
        public static final int line1 = 0x7f08014a;
        public static final int line3 = 0x7f08014b;
        public static final int main_anim_layer = 0x7f080188;
        public static final int main_container = 0x7f080189;
        public static final int main_subpage_container = 0x7f08018d;
        public static final int media_actions = 0x7f08018e;
        public static final int none = 0x7f080196;
        public static final int normal = 0x7f080197;
        public static final int pull_to_refresh_image = 0x7f0801b1;
        public static final int pull_to_refresh_progress = 0x7f0801b2;
        public static final int pull_to_refresh_sub_text = 0x7f0801b3;
        public static final int pull_to_refresh_text = 0x7f0801b4;
        public static final int right = 0x7f0801d4;
        public static final int start = 0x7f080228;
        public static final int status_bar_latest_event_content = 0x7f080229;
        public static final int text = 0x7f080239;
        public static final int text2 = 0x7f08023a;
        public static final int time = 0x7f08023c;
        public static final int title = 0x7f08023d;
        public static final int top = 0x7f080243;
        public static final int refresh_header = 0x7f0801d3;
        public static final int refresh_footer = 0x7f0801d2;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int status_bar_notification_info_maxnum = 0x7f090006;
    }

    public static final class layout {
        public static final int notification_template_part_chronometer = 0x7f0a00a3;
        public static final int pull_to_refresh_header = 0x7f0a00a5;
        public static final int notification_template_part_time = 0x7f0a00a4;
        public static final int notification_template_media = 0x7f0a00a2;
        public static final int notification_media_cancel_action = 0x7f0a009e;
        public static final int notification_media_action = 0x7f0a009d;
        public static final int notification_template_big_media_narrow = 0x7f0a00a0;
        public static final int notification_template_big_media = 0x7f0a009f;
        public static final int activity_main = 0x7f0a001a;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0d006f;
        public static final int app_name = 0x7f0d0029;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1,
                0x7f0300a7, 0x7f0300ed,
                0x7f0300fe, 0x7f030104
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}

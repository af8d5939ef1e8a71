package com.welrito.messageplay.client;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
    }
    public static final class id {
        public static final int action_clear_screen = 0x7f070008;
        public static final int action_settings = 0x7f07000a;
        public static final int action_test_messages = 0x7f070009;
        public static final int action_update_font = 0x7f070007;
        public static final int edit = 0x7f070001;
        public static final int edit_text = 0x7f070004;
        public static final int message_edit = 0x7f070003;
        public static final int message_list = 0x7f070006;
        public static final int send = 0x7f070000;
        public static final int send_button = 0x7f070005;
        public static final int texture = 0x7f070002;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int activity_message_list = 0x7f030001;
    }
    public static final class menu {
        public static final int message_list_activity_actions = 0x7f060000;
    }
    public static final class string {
        public static final int action_clear_screen = 0x7f040002;
        public static final int action_settings = 0x7f040004;
        public static final int action_test_messages = 0x7f040003;
        public static final int action_update_font = 0x7f040001;
        public static final int app_name = 0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;
        public static final int AppTheme = 0x7f050001;
    }
}

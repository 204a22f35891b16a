package com.syteria.qrcode;

public final class R
{
    public static final class string
    {
        public final static int app_name = 0x7f060000;
    }

    public static final class raw
    {
        public static final int beep = 0x7f050000;
    }

    public static final class layout
    {
        public static final int fragment_qrcode_capture = 0x7f040000;
        public static final int fragment_qrcode_login = 0x7f040001;
    }

    public static final class id
    {
        public final static int auto_focus = 0x7f030000;
        public final static int decode = 0x7f030001;
        public final static int decode_failed = 0x7f030002;
        public final static int decode_local = 0x7f030003;
        public final static int decode_local_failed = 0x7f030004;
        public final static int decode_local_img = 0x7f030005;
        public final static int decode_succeeded = 0x7f030006;
        public final static int encode_failed = 0x7f030007;
        public final static int encode_succeeded = 0x7f030008;
        public final static int launch_product_query = 0x7f030009;
        public final static int preview_view = 0x7f03000a;
        public final static int qr_login = 0x7f03000b;
        public final static int qrcode_confirm = 0x7f03000c;
        public final static int qrcode_loginpage = 0x7f03000d;
        public final static int qrcode_notice_logo = 0x7f03000e;
        public final static int qrcode_uin = 0x7f03000f;
        public final static int qrcode_user_avatar = 0x7f030010;
        public final static int qrcode_username = 0x7f030011;
        public final static int quit = 0x7f030012;
        public final static int restart_preview = 0x7f030013;
        public final static int return_scan_result = 0x7f030014;
        public final static int unsupport_yuv = 0x7f030015;
        public final static int viewfinder_view = 0x7f030016;
    }

    public static final class drawable
    {
        public static final int bg_login = 0x7f020000;
        public static final int bg_qrcode_notice = 0x7f020001;
        public static final int bitmap_bg_login = 0x7f020002;
        public static final int btn_confirm_none = 0x7f020003;
        public static final int btn_confirm_normal = 0x7f020004;
        public static final int btn_confirm_pressed = 0x7f020005;
        public static final int icon = 0x7f020006;
        public static final int icon_qrcode_notice = 0x7f020007;
        public static final int selector_btn_conform = 0x7f020008;
    }

    public static final class color
    {
        public final static int black = 0x7f010000;
        public final static int possible_result_points = 0x7f010001;
        public final static int result_view = 0x7f010002;
        public final static int transparent = 0x7f010003;
        public final static int viewfinder_coner = 0x7f010004;
        public final static int viewfinder_laser = 0x7f010005;
        public final static int viewfinder_mask = 0x7f010006;
        public final static int white = 0x7f010007;
    }
}

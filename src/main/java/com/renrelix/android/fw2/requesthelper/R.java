package com.renrelix.android.fw2.requesthelper;

/**
 * Application 全局资源
 */
public final class R {
	public static final class drawable {
		public static final int global_loading_error =                        0x7f020089;
		public static final int global_loading_more =                         0x7f02008a;
		public static final int global_loading_progress =                     0x7f02008b;
	}
	public static final class id {
		public static final int lin_global_error =                            0x7f0e019d;
		public static final int lin_global_loading =                          0x7f0e019c;
		public static final int txv_global_error =                            0x7f0e019e;
	}
	public static final class layout {
		public static final int global_loading =                              0x7f040061;
	}
	public static final class string {
		public static final int app_name =                                    0x7f07001c;
		public static final int renrelix_ch =                                    0x7f07013c;
		public static final int renrelix_pid =                                   0x7f07013d;
		public static final int renrelix_project_name =                          0x7f07013e;
		public static final int renrelix_pv =                                    0x7f07013f;
	}
	public static final class style {
		public static final int FW2_Custom_Dialog =                           0x7f0900e6;
	}
}

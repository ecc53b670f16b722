package com.welberel.sdk;

public final class R {

	public static final class anim {
        public static final int cycle_7 = 0x7f010008;
        public static final int dialog_enter = 0x7f010009;
        public static final int dialog_exit = 0x7f01000a;
        public static final int image_progress = 0x7f01000b;
        public static final int shake = 0x7f01000f;
        public static final int slide_in_from_bottom = 0x7f010010;
        public static final int slide_in_from_top = 0x7f010011;
        public static final int slide_out_to_bottom = 0x7f010014;
        public static final int slide_out_to_top = 0x7f010015;

        private anim() {
        }
    }
	
	public static final class attr {
		public static final int behindFadeDegree = 0x7f03002c;
		public static final int behindFadeEnabled = 0x7f03002d;
		public static final int behindOffset = 0x7f03002e;
		public static final int behindScrollScale = 0x7f03002f;
		public static final int behindWidth = 0x7f030030;
		public static final int centered = 0x7f030033;
		public static final int fillColor = 0x7f03003f;
		public static final int hlv_absHListViewStyle = 0x7f030043;
		public static final int hlv_childDivider = 0x7f030044;
		public static final int hlv_childIndicator = 0x7f030045;
		public static final int hlv_childIndicatorGravity = 0x7f030046;
		public static final int hlv_childIndicatorPaddingLeft = 0x7f030047;
		public static final int hlv_childIndicatorPaddingTop = 0x7f030048;
		public static final int hlv_dividerWidth = 0x7f030049;
		public static final int hlv_expandableListViewStyle = 0x7f03004a;
		public static final int hlv_footerDividersEnabled = 0x7f03004b;
		public static final int hlv_groupIndicator = 0x7f03004c;
		public static final int hlv_headerDividersEnabled = 0x7f03004d;
		public static final int hlv_indicatorGravity = 0x7f03004e;
		public static final int hlv_indicatorPaddingLeft = 0x7f03004f;
		public static final int hlv_indicatorPaddingTop = 0x7f030050;
		public static final int hlv_listPreferredItemWidth = 0x7f030051;
		public static final int hlv_listViewStyle = 0x7f030052;
		public static final int hlv_measureWithChild = 0x7f030053;
		public static final int hlv_overScrollFooter = 0x7f030054;
		public static final int hlv_overScrollHeader = 0x7f030055;
		public static final int hlv_stackFromRight = 0x7f030056;
		public static final int hlv_transcriptMode = 0x7f030057;
		public static final int mode = 0x7f030068;
		public static final int pageColor = 0x7f03006c;
		public static final int ptrAdapterViewBackground = 0x7f030075;
		public static final int ptrAnimationStyle = 0x7f030076;
		public static final int ptrDrawable = 0x7f030077;
		public static final int ptrDrawableBottom = 0x7f030078;
		public static final int ptrDrawableTop = 0x7f030079;
		public static final int ptrHeaderBackground = 0x7f03007a;
		public static final int ptrHeaderSubTextColor = 0x7f03007b;
		public static final int ptrHeaderTextAppearance = 0x7f03007c;
		public static final int ptrHeaderTextColor = 0x7f03007d;
		public static final int ptrMode = 0x7f03007e;
		public static final int ptrOverScroll = 0x7f03007f;
		public static final int ptrShowIndicator = 0x7f030080;
		public static final int ptrSubHeaderTextAppearance = 0x7f030081;
		public static final int radius = 0x7f030083;
		public static final int selectorDrawable = 0x7f030090;
		public static final int selectorEnabled = 0x7f030091;
		public static final int shadowDrawable = 0x7f030092;
		public static final int shadowWidth = 0x7f030093;
		public static final int snap = 0x7f030096;
		public static final int strokeColor = 0x7f03009a;
		public static final int strokeWidth = 0x7f03009b;
		public static final int touchModeAbove = 0x7f0300a8;
		public static final int viewAbove = 0x7f0300a9;
		public static final int viewBehind = 0x7f0300aa;
		public static final int vpiCirclePageIndicatorStyle = 0x7f0300ab;
		public static final int vpiIconPageIndicatorStyle = 0x7f0300ac;
		public static final int vpiLinePageIndicatorStyle = 0x7f0300ad;
		public static final int vpiTabPageIndicatorStyle = 0x7f0300ae;
		public static final int vpiTitlePageIndicatorStyle = 0x7f0300af;
		public static final int vpiUnderlinePageIndicatorStyle = 0x7f0300b0;

		private attr() {
		}
	}
	
	public static final class bool {
        public static final int default_circle_indicator_centered = 0x7f040006;
        public static final int default_circle_indicator_snap = 0x7f040007;
        public static final int default_line_indicator_centered = 0x7f040008;
        public static final int default_title_indicator_selected_bold = 0x7f040009;
        public static final int default_underline_indicator_fades = 0x7f04000a;

        private bool() {
        }
    }
	
	public static final class color {
        public static final int default_circle_indicator_fill_color = 0x7f050010;
        public static final int default_circle_indicator_page_color = 0x7f050011;
        public static final int default_circle_indicator_stroke_color = 0x7f050012;
        public static final int default_line_indicator_selected_color = 0x7f050013;
        public static final int default_line_indicator_unselected_color = 0x7f050014;
        public static final int default_title_indicator_footer_color = 0x7f050015;
        public static final int default_title_indicator_selected_color = 0x7f050016;
        public static final int default_title_indicator_text_color = 0x7f050017;
        public static final int default_underline_indicator_selected_color = 0x7f050018;
        public static final int possible_result_points = 0x7f050026;
        public static final int result_image_border = 0x7f050032;
        public static final int result_points = 0x7f050034;
        public static final int result_view = 0x7f050036;
        public static final int viewfinder_mask = 0x7f050044;

        private color() {
        }
    }
	
	public static final class dimen {
        public static final int default_circle_indicator_radius = 0x7f060017;
        public static final int default_circle_indicator_stroke_width = 0x7f060018;
        public static final int default_line_indicator_gap_width = 0x7f06001e;
        public static final int default_line_indicator_line_width = 0x7f06001f;
        public static final int default_line_indicator_stroke_width = 0x7f060020;
        public static final int default_title_indicator_clip_padding = 0x7f060025;
        public static final int default_title_indicator_footer_indicator_height = 0x7f060026;
        public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f060027;
        public static final int default_title_indicator_footer_line_height = 0x7f060028;
        public static final int default_title_indicator_footer_padding = 0x7f060029;
        public static final int default_title_indicator_text_size = 0x7f06002a;
        public static final int default_title_indicator_title_padding = 0x7f06002b;
        public static final int default_title_indicator_top_padding = 0x7f06002c;
        public static final int header_footer_internal_padding = 0x7f06003e;
        public static final int header_footer_left_right_padding = 0x7f06003f;
        public static final int header_footer_top_bottom_padding = 0x7f060040;
        public static final int indicator_corner_radius = 0x7f060043;
        public static final int indicator_internal_padding = 0x7f060044;
        public static final int indicator_right_padding = 0x7f060045;

        private dimen() {
        }
    }
	
	public static final class drawable {
        public static final int arrow_down = 0x7f07005b;
        public static final int arrow_up = 0x7f07005c;
        public static final int bitmap_frame = 0x7f070061;
        public static final int bitmap_scan = 0x7f070062;
        public static final int bitmap_text_drawable = 0x7f070063;
        public static final int default_button_bg = 0x7f070080;
        public static final int default_ptr_flip_bottom = 0x7f070081;
        public static final int default_ptr_flip_top = 0x7f070082;
        public static final int default_ptr_rotate = 0x7f070083;
        public static final int indicator_bg_bottom = 0x7f07012f;
        public static final int indicator_bg_top = 0x7f070130;
        public static final int progress_thumb = 0x7f07019a;
        public static final int progressive_dialog_bg = 0x7f07019d;
        public static final int red_btn_n = 0x7f07019f;
        public static final int red_btn_p = 0x7f0701a0;
        public static final int transparent_bg = 0x7f0701e7;
        public static final int zxing_title_bg = 0x7f0701f6;

        private drawable() {
        }
    }
	
	public static final class id {
        public static final int alwaysScroll = 0x7f08003e;
        public static final int back = 0x7f080041;
        public static final int dialog_progress_bar = 0x7f0800f8;
        public static final int dialog_root_view = 0x7f0800f9;
        public static final int disabled = 0x7f0800fb;
        public static final int fullscreen = 0x7f080114;
        public static final int gridview = 0x7f08011c;
        public static final int hint_text = 0x7f08011f;
        public static final int hint_view = 0x7f080120;
        public static final int left = 0x7f080149;
        public static final int load_picture = 0x7f08014e;
        public static final int margin = 0x7f08015a;
        public static final int normal = 0x7f080171;
        public static final int preview_view = 0x7f08019c;
        public static final int pull_to_refresh_image = 0x7f0801f1;
        public static final int pull_to_refresh_progress = 0x7f0801f2;
        public static final int pull_to_refresh_sub_text = 0x7f0801f3;
        public static final int pull_to_refresh_text = 0x7f0801f4;
        public static final int refreshable_widget_gridview = 0x7f0801fe;
        public static final int refreshable_widget_scrollview = 0x7f0801ff;
        public static final int refreshable_widget_webview = 0x7f080200;
        public static final int right = 0x7f080207;
        public static final int show_text = 0x7f0802b4;
        public static final int sliding_menu = 0x7f0802b7;
        public static final int sliding_menu_selected_view = 0x7f0802b8;
        public static final int title = 0x7f0802d7;
        public static final int title_text = 0x7f0802de;
        public static final int viewfinder_view = 0x7f080317;

        private id() {
        }
    }
	
	public static final class integer {
        public static final int default_circle_indicator_orientation = 0x7f090005;
        public static final int default_title_indicator_footer_indicator_style = 0x7f090006;
        public static final int default_title_indicator_line_position = 0x7f090007;
        public static final int default_underline_indicator_fade_delay = 0x7f090008;
        public static final int default_underline_indicator_fade_length = 0x7f090009;

        private integer() {
        }
    }
	
	public static final class layout {
        public static final int decode_activity = 0x7f0a0034;
        public static final int progress_view = 0x7f0a006e;
        public static final int pull_to_refresh_header = 0x7f0a006f;
        public static final int sliding_menu = 0x7f0a008b;
        public static final int zxing_title = 0x7f0a009d;

        private layout() {
        }
    }
	
	public static final class string {
        public static final int back = 0x7f0d004c;
        public static final int dialog_message = 0x7f0d00c1;
        public static final int dialog_title = 0x7f0d00c2;
        public static final int gallery = 0x7f0d00f0;
        public static final int loading = 0x7f0d0112;
        public static final int networ_data_error = 0x7f0d014e;
        public static final int networ_error = 0x7f0d014f;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0d021d;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0d021e;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0d021f;
        public static final int pull_to_refresh_pull_label = 0x7f0d0220;
        public static final int pull_to_refresh_refreshing_label = 0x7f0d0221;
        public static final int pull_to_refresh_release_label = 0x7f0d0222;
        public static final int qrcode_alert = 0x7f0d0223;
        public static final int text_hint = 0x7f0d02e3;
        public static final int title = 0x7f0d02e4;

        private string() {
        }
    }
	
	public static final class style {
        public static final int WindowStyle = 0x7f0e0098;
        public static final int loading_style = 0x7f0e009d;

        private style() {
        }
    }

	public static final class styleable {
        public static final int[] AbsHListView = { 0x010100fb, 0x010100fc, 0x010100fe, 0x01010101, 0x0101012b, 0x01010231, 0x7f030056, 0x7f030057 };
        public static final int AbsHListView_android_cacheColorHint = 3;
        public static final int AbsHListView_android_choiceMode = 4;
        public static final int AbsHListView_android_drawSelectorOnTop = 1;
        public static final int AbsHListView_android_listSelector = 0;
        public static final int AbsHListView_android_scrollingCache = 2;
        public static final int AbsHListView_android_smoothScrollbar = 5;
        public static final int AbsHListView_hlv_stackFromRight = 6;
        public static final int AbsHListView_hlv_transcriptMode = 7;
        public static final int[] CirclePageIndicator = { 0x010100c4, 0x010100d4, 0x7f030033, 0x7f03003f, 0x7f03006c, 0x7f030083, 0x7f030096, 0x7f03009a, 0x7f03009b };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] ExpandableHListView = { 0x7f030044, 0x7f030045, 0x7f030046, 0x7f030047, 0x7f030048, 0x7f03004c, 0x7f03004e, 0x7f03004f, 0x7f030050 };
        public static final int ExpandableHListView_hlv_childDivider = 0;
        public static final int ExpandableHListView_hlv_childIndicator = 1;
        public static final int ExpandableHListView_hlv_childIndicatorGravity = 2;
        public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 3;
        public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 4;
        public static final int ExpandableHListView_hlv_groupIndicator = 5;
        public static final int ExpandableHListView_hlv_indicatorGravity = 6;
        public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 7;
        public static final int ExpandableHListView_hlv_indicatorPaddingTop = 8;
        public static final int[] HListView = { 0x010100b2, 0x01010129, 0x7f030049, 0x7f03004b, 0x7f03004d, 0x7f030053, 0x7f030054, 0x7f030055 };
        public static final int HListView_android_divider = 1;
        public static final int HListView_android_entries = 0;
        public static final int HListView_hlv_dividerWidth = 2;
        public static final int HListView_hlv_footerDividersEnabled = 3;
        public static final int HListView_hlv_headerDividersEnabled = 4;
        public static final int HListView_hlv_measureWithChild = 5;
        public static final int HListView_hlv_overScrollFooter = 6;
        public static final int HListView_hlv_overScrollHeader = 7;
        public static final int[] PullToRefresh = { 0x7f030075, 0x7f030076, 0x7f030077, 0x7f030078, 0x7f030079, 0x7f03007a, 0x7f03007b, 0x7f03007c, 0x7f03007d, 0x7f03007e, 0x7f03007f, 0x7f030080, 0x7f030081 };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableTop = 4;
        public static final int PullToRefresh_ptrHeaderBackground = 5;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 6;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 7;
        public static final int PullToRefresh_ptrHeaderTextColor = 8;
        public static final int PullToRefresh_ptrMode = 9;
        public static final int PullToRefresh_ptrOverScroll = 10;
        public static final int PullToRefresh_ptrShowIndicator = 11;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 12;
        public static final int[] SlidingMenu = { 0x7f03002c, 0x7f03002d, 0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030068, 0x7f030090, 0x7f030091, 0x7f030092, 0x7f030093, 0x7f0300a8, 0x7f0300a9, 0x7f0300aa };
        public static final int SlidingMenu_behindFadeDegree = 0;
        public static final int SlidingMenu_behindFadeEnabled = 1;
        public static final int SlidingMenu_behindOffset = 2;
        public static final int SlidingMenu_behindScrollScale = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_viewAbove = 11;
        public static final int SlidingMenu_viewBehind = 12;
        public static final int[] ViewPagerIndicator = { 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0300b0 };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        private styleable() {
        }
    }
	
	private R() {
	}
}

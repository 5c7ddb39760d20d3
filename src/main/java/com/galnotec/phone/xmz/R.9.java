package com.galnotec.phone.xmz;

public final class R {

	public static final class string {
		public static final int version_name = 0x7f0900af;

		/**
		 * Defines umeng strings
		 */

		public static final int umeng_socialize_text_tencent_key = 0x7f0902bd;
		// errors
		public static final int umeng_socialize_text_tencent_no_connection = 0x7f0902af;
		public static final int umeng_socialize_text_tencent_no_install = 0x7f0902b2;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f0902b0;
		public static final int umeng_socialize_text_tencent_version_no_match = 0x7f0902b1;
		public static final int umeng_socialize_text_ucenter = 0x7f0902aa;
		public static final int umeng_socialize_text_unauthorize = 0x7f0902a9;
		public static final int umeng_socialize_text_visitor = 0x7f0902ae;
		// waitting
		public static final int umeng_socialize_text_waitting = 0x7f0902b3;
		public static final int umeng_socialize_text_waitting_message = 0x7f0902bb;
		public static final int umeng_socialize_text_waitting_qq = 0x7f0902b8;
		public static final int umeng_socialize_text_waitting_qzone = 0x7f0902b9;
		public static final int umeng_socialize_text_waitting_redirect = 0x7f0902ba;
		public static final int umeng_socialize_text_waitting_share = 0x7f0902c7;
		public static final int umeng_socialize_text_waitting_weixin = 0x7f0902b4;
		public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f0902b5;
		public static final int umeng_socialize_text_waitting_yixin = 0x7f0902b6;
		public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f0902b7;

		public static final int umeng_socialize_text_weixin_circle_key = 0x7f0902c4;

		public static final int umeng_socialize_text_weixin_key = 0x7f0902c3;
		public static final int umeng_socialize_tip_blacklist = 0x7f09029d;

		public static final int umeng_socialize_tip_loginfailed = 0x7f09029e;
		public static final int umeng_socialize_ucenter_login_title_guide = 0x7f0902a2;
		public static final int umeng_socialize_ucenter_login_title_platform = 0x7f0902a3;
		public static final int updateTip = 0x7f090029;
		public static final int upload = 0x7f09018d;
		public static final int upload_fail = 0x7f090190;
		public static final int upload_success = 0x7f09018f;
		public static final int uploading = 0x7f09018e;
		public static final int verification_code_is_error = 0x7f090166;
		public static final int video_action_select = 0x7f09019a;
		public static final int video_continu = 0x7f09002c;
		public static final int video_delete = 0x7f09002b;
		public static final int video_delete_fail = 0x7f09019c;
		public static final int video_delete_success = 0x7f09019b;
		public static final int video_list_description = 0x7f09019d;
		public static final int video_player_worn = 0x7f0905ac;
		public static final int video_preview_send_tip = 0x7f090199;
		public static final int video_recorder_start = 0x7f090197;
		public static final int video_recorder_stop = 0x7f090198;

		public static final int vitamio_init_decoders = 0x7f0905a1;
		public static final int vitamio_library_app_name = 0x7f0905a0;
		public static final int zhiliao_add_attention = 0x7f09014b;
		public static final int zhiliao_add_reply = 0x7f090148;
		public static final int zhiliao_cancel_attention = 0x7f09014c;
		public static final int zhiliao_http_error = 0x7f090153;
		/**
		 * 智聊
		 */
		public static final int zhiliao_reply = 0x7f090147;
		public static final int zhiliao_reply_content = 0x7f090149;
		public static final int zhiliao_reply_count = 0x7f09014a;

		public static final int zhiliao_reply_nocontent = 0x7f090150;
		public static final int zhiliao_replycount_mult = 0x7f09014e;
		public static final int zhiliao_replycount_single = 0x7f09014f;
		public static final int zhiliao_replycount_title = 0x7f09014d;
		public static final int zhiliao_search_tip = 0x7f090139;
		public static final int zhiliao_send = 0x7f090152;
		public static final int zhiliao_service_nopermission = 0x7f090146;
		public static final int zhiliao_ta_question = 0x7f090151;
		public static final int zhiliao_title = 0x7f090138;

		public static final int zhiliao_to_ask = 0x7f090145;

	}

	public static final class style {

		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0d0010;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0d0012;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0d0011;

		public static final int umeng_socialize_popup_dialog_anim = 0x7f0d0013;
		public static final int umeng_socialize_popup_dialog = 0x7f0d0014;
		public static final int umeng_socialize_dialog_animations = 0x7f0d0015;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0d0016;

		public static final int umeng_socialize_shareboard_animation = 0x7f0d0017;

		public static final int umeng_socialize_divider = 0x7f0d001a;
		public static final int umeng_socialize_list_item = 0x7f0d001b;

		public static final int umeng_socialize_edit_padding = 0x7f0d001c;

		public static final int PopupWindowAnimationTheme = 0x7f0d0002;
		public static final int activityAnimation = 0x7f0d0001;

		public static final int MPS_FireAnimation = 0x7f0d0003;
		public static final int MPS_WaitDialogCircleAnimation = 0x7f0d0004;
		public static final int MPS_WaitDialogCircleSmallAnimation = 0x7f0d0005;
		public static final int MPS_WaitDialogShadowTextBottom = 0x7f0d0006;
		public static final int MPS_WaitDialogTheme = 0x7f0d0007;
		public static final int MPS_AlertDialogTheme = 0x7f0d0008;
		public static final int MPS_AlertDialogAnim = 0x7f0d0009;


		public static final int AnimationTheme_Activity = 0x7f0d0000;
		public static final int PullDialogAnimation = 0x7f0d000f;
		public static final int PullDialogTheme = 0x7f0d000e;

		public static final int CalendarTitle = 0x7f0d000a;
		public static final int CalendarCell = 0x7f0d000b;
		public static final int CalendarCell_CalendarDate = 0x7f0d000d;
		public static final int CalendarCell_DayHeader = 0x7f0d000c;


		public static final int Widget = 0x7f0d001d;
		public static final int Widget_TabPageIndicator = 0x7f0d001e;

		public static final int TextAppearance_TabPageIndicator = 0x7f0d001f;

		public static final int Widget_IconPageIndicator = 0x7f0d0020;
		public static final int Theme_PageIndicatorDefaults = 0x7f0d0021;

		public static final int ebookdroid = 0x7f0d0022;

		public static final int MenuDrawer = 0x7f0d0032;
		public static final int MenuDrawer_Widget = 0x7f0d0033;
		public static final int MenuDrawer_Widget_Category = 0x7f0d0034;
		public static final int MenuDrawer_Widget_Title = 0x7f0d0035;

		public static final int popwin_anim_style = 0x7f0d0036;

		public static final int ZhiLiaoPopupTheme_Center = 0x7f0d0038;
		public static final int ZhiLiaoPopupTheme_Bottom = 0x7f0d0039;
		public static final int CategoryPopupTheme = 0x7f0d003a;
		public static final int alarm_alert = 0x7f0d003c;
		public static final int clock = 0x7f0d003b;
		public static final int alarm_list_left_column = 0x7f0d0041;
		public static final int RoundTouchButton = 0x7f0d003d;
		public static final int ButtonStripLeft = 0x7f0d003e;
		public static final int ButtonStripMiddle = 0x7f0d003f;
		public static final int ButtonStripRight = 0x7f0d0040;
		public static final int ProgressBarStyle = 0x7f0d0042;

		public static final int NoticeTheme_defaut = 0x7f0d0044;
		public static final int ManagerTheme_defaut = 0x7f0d0043;
		public static final int MessegeCenter_defaut = 0x7f0d0045;
		public static final int ManagerTheme_homeinns = 0x7f0d0046;
		public static final int NoticeTheme_homeinns = 0x7f0d0047;
		public static final int MessegeCenter_homeinns = 0x7f0d0048;

		public static final int sliding_title_tab = 0x7f0d0049;

		public static final int RichTaskRatingBarSmall = 0x7f0d004a;
		public static final int RichTaskRatingBarLarge = 0x7f0d004b;

		public static final int Button = 0x7f0d0037;

		public static final int AppTheme = 0x7f0d002e;

		public static final int action_bar_icon = 0x7f0d0024;
		public static final int action_bar = 0x7f0d0023;
		public static final int AppBaseTheme = 0x7f0d002d;

		public static final int browser_item_title = 0x7f0d0029;
		public static final int browser_item_info = 0x7f0d002a;

		public static final int MediaController_SeekBar = 0x7f0d002b;

		public static final int MediaController_Text = 0x7f0d002c;

		public static final int Samples = 0x7f0d0030;
		public static final int progressBarHorizontal_color = 0x7f0d002f;
		public static final int Samples_Category = 0x7f0d0031;
		public static final int Theme_UMDialog = 0x7f0d0018;
		public static final int Theme_UMDefault = 0x7f0d0019;
		public static final int action_bar_separator = 0x7f0d0026;
		public static final int action_bar_action = 0x7f0d0025;
		public static final int action_bar_progress = 0x7f0d0027;
		public static final int action_bar_title = 0x7f0d0028;
	}

	public static final class styleable {
		public static final int[] CalendarPickerView = { 
			android.R.attr.background, 0x7f010062,
			0x7f010063, 0x7f010064,
			0x7f010065, 0x7f010066,
		};
		public static final int CalendarPickerView_android_background = 0;
		public static final int CalendarPickerView_dayBackground = 2;
		public static final int CalendarPickerView_dayTextColor = 3;
		public static final int CalendarPickerView_dividerColor = 1;
		public static final int CalendarPickerView_headerTextColor = 5;
		public static final int CalendarPickerView_titleTextColor = 4;


		
		public static final int[] CircleFlowIndicator = { 0x7f01002a,
				0x7f01002b, 0x7f01002c, 0x7f01002d,
				0x7f01002e, 0x7f01002f, 0x7f010030,
				0x7f010031 };
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_activeType = 7;
		public static final int CircleFlowIndicator_centered = 4;
		public static final int CircleFlowIndicator_fadeOut = 5;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_inactiveType = 6;
		public static final int CircleFlowIndicator_radius = 2;
		public static final int CircleFlowIndicator_spacing1 = 3;

		public static final int[] ActionsContentView = {
				0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005,
				0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d,
				0x7f01000e, 0x7f01000f };
		public static final int ActionsContentView_actions_layout = 6;
		public static final int ActionsContentView_actions_spacing = 5;
		public static final int ActionsContentView_content_layout = 7;
		public static final int ActionsContentView_effect_actions = 13;
		public static final int ActionsContentView_effect_content = 14;
		public static final int ActionsContentView_effects = 2;
		public static final int ActionsContentView_effects_interpolator = 15;
		public static final int ActionsContentView_fade_max_value = 10;
		public static final int ActionsContentView_fade_type = 1;
		public static final int ActionsContentView_fling_duration = 11;
		public static final int ActionsContentView_shadow_drawable = 8;
		public static final int ActionsContentView_shadow_width = 9;
		public static final int ActionsContentView_spacing = 4;
		public static final int ActionsContentView_spacing_type = 0;
		public static final int ActionsContentView_swiping_edge_width = 12;
		public static final int ActionsContentView_swiping_type = 3;

		public static final int[] DragSortListView = { 0x7f010042,
				0x7f010043, 0x7f010044,
				0x7f010045, 0x7f010046,
				0x7f010047, 0x7f010048,
				0x7f010049, 0x7f01004a,
				0x7f01004b, 0x7f01004c,
				0x7f01004d, 0x7f01004e,
				0x7f01004f, 0x7f010050,
				0x7f010051, 0x7f010052,
				0x7f010053 };
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_use_default_controller = 17;

		public static final int[] org_emdev_ui_preference_FontPickerPreference = {
			0x7f010097
		};
		public static final int org_emdev_ui_preference_FontPickerPreference_fontFamily = 0;

		public static final int[] FlowIndicator = { 
			0x7f010023, 
			0x7f010024,
			0x7f010025, 
			0x7f010026, 	
			0x7f010027,
			0x7f010028,
		};
		public static final int FlowIndicator_count = 0x00000000;
		public static final int FlowIndicator_point_normal_color = 0x00000004;
		public static final int FlowIndicator_point_radius = 0x00000005;
		public static final int FlowIndicator_point_seleted_color = 0x00000003;
		public static final int FlowIndicator_point_size = 0x00000002;
		public static final int FlowIndicator_space = 0x00000001;

		public static final int[] RoundProgressBar={
			0x7f010098 , 0x7f010099,
			0x7f01009a ,0x7f01009b,
			0x7f01009c ,0x7f01009d
		};
		
		public static final int RoundProgressBar_max=0x00000000;
		public static final int RoundProgressBar_fill=0x00000001;
		public static final int RoundProgressBar_Paint_Width=0x00000002;
		public static final int RoundProgressBar_Paint_Color=0x00000003;
		public static final int RoundProgressBar_Show_Bottom=0x00000004;
		public static final int RoundProgressBar_Inside_Interval=0x00000005;

		public static final int[] ViewPagerIndicator = { 
			0x7f010071,
			0x7f010072, 0x7f010073,
			0x7f010074, 0x7f010075,
			0x7f010076 
		};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000004;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000003;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;

		public static final int[] org_emdev_ui_preference_SeekBarPreference = {
				0x7f010091,
			0x7f010092
		};
		public static final int org_emdev_ui_preference_SeekBarPreference_minValue = 0;
		public static final int org_emdev_ui_preference_SeekBarPreference_maxValue = 1;

		public static final int[] PullToRefresh = { 
			0x7f010010,
			0x7f010011, 0x7f010012,
			0x7f010013, 0x7f010014,
			0x7f010015, 0x7f010016, 0x7f010017,
			0x7f010018, 0x7f010019,
			0x7f01001a, 0x7f01001b,
			0x7f01001c, 0x7f01001d,
			0x7f01001e, 0x7f01001f,
			0x7f010020, 0x7f010021,
			0x7f010022 
		};
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] ViewFlow = { 
			0x7f010029 
		};
		public static final int ViewFlow_sidebuffer = 0;

		public static final int[] TitleFlowIndicator = { 
			0x7f010032,
			0x7f010033, 
			0x7f010034,
			0x7f010035, 
			0x7f010036,
			0x7f010037,
			0x7f010038, 
			0x7f010039,
			0x7f01003a, 
			0x7f01003b,
			0x7f01003c 
		};
		public static final int TitleFlowIndicator_clipPadding = 1;
		public static final int TitleFlowIndicator_customTypeface = 10;
		public static final int TitleFlowIndicator_flowTextColor = 5;
		public static final int TitleFlowIndicator_flowTextSize = 6;
		public static final int TitleFlowIndicator_footerColor = 8;
		public static final int TitleFlowIndicator_footerLineHeight = 7;
		public static final int TitleFlowIndicator_footerTriangleHeight = 9;
		public static final int TitleFlowIndicator_selectedBold = 3;
		public static final int TitleFlowIndicator_selectedColor = 2;
		public static final int TitleFlowIndicator_selectedSize = 4;
		public static final int TitleFlowIndicator_titlePadding = 0;

		public static final int[] CirclePageIndicator = { 
			android.R.attr.orientation, 
			android.R.attr.background,
			0x7f01002e, 
			0x7f010079, 
			0x7f01007b,
			0x7f01007c, 
			0x7f01007d, 
			0x7f01007e,
			0x7f01007f
		};
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_vpi_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_strokeWidth = 3;

		public static final int[] LinePageIndicator = { 
			android.R.attr.background, 
			0x7f01002e,
			0x7f010034, 
			0x7f010079, 
			0x7f01007a,
			0x7f010080, 
			0x7f010081 
		};
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_gapWidth = 6;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;

	
		public static final int[] TitlePageIndicator = { android.R.attr.textSize,
				android.R.attr.textColor, android.R.attr.background,
				0x7f010034, 0x7f010082, 0x7f010083,
				0x7f010084, 0x7f010085,
				0x7f010086,
				0x7f010087, 0x7f010088,
				0x7f010089, 0x7f01008a, 
				0x7f01008b,
				0x7f01008c };
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_topPadding = 14;
		public static final int TitlePageIndicator_vpi_clipPadding = 4;
		public static final int TitlePageIndicator_vpi_footerColor = 5;
		public static final int TitlePageIndicator_vpi_footerLineHeight = 6;
		public static final int TitlePageIndicator_vpi_selectedBold = 12;
		public static final int TitlePageIndicator_vpi_titlePadding = 13;

		public static final int[] UnderlinePageIndicator = { android.R.attr.background,
			0x7f010034, 0x7f01008d, 
			0x7f01008e, 0x7f01008f };
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_selectedColor = 1;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;

		public static final int[] calendar_cell = { 0x7f010067,
				0x7f010068, 0x7f010069,
				0x7f01006a, 0x7f01006b,
				0x7f01006c, 0x7f01006d };
		public static final int calendar_cell_state_current_month = 1;
		public static final int calendar_cell_state_highlighted = 6;
		public static final int calendar_cell_state_range_first = 3;
		public static final int calendar_cell_state_range_last = 5;
		public static final int calendar_cell_state_range_middle = 4;
		public static final int calendar_cell_state_selectable = 0;
		public static final int calendar_cell_state_today = 2;

		public static final int[] org_emdev_ui_preference_JsonSwitchPreferenceEx={
			0x7f010090
		};
		public static final int org_emdev_ui_preference_JsonSwitchPreferenceEx_jsonProperty = 0;

		public static final int[] LoginItemEditor = {
			0x7f01006e ,
			0x7f01006f,
			0x7f010070
		};
		public static final int LoginItemEditor_editor_type = 0;
		public static final int LoginItemEditor_editor_hint = 1;
		public static final int LoginItemEditor_editor_showgap = 2;
		
		public static final int[] RoundedImageView={
			android.R.attr.scaleType,
			0x7f01003d,
			0x7f01003e,
			0x7f01003f,
			0x7f010040,
			0x7f010041
		};
		
		public static final int RoundedImageView_android_scaleType=0;
		public static final int RoundedImageView_corner_radius=1;
		public static final int RoundedImageView_border_width=2;
		public static final int RoundedImageView_border_color=3;
		public static final int RoundedImageView_round_background=4;
		public static final int RoundedImageView_is_oval=5;


		public static final int[] SlidingMenu = {
			0x7f010054, 
			0x7f010055, 
			0x7f010056, 
			0x7f010057,
			0x7f010058, 
			0x7f010059, 
			0x7f01005a,
			0x7f01005b, 
			0x7f01005c, 
			0x7f01005d,
			0x7f01005e, 
			0x7f01005f, 
			0x7f010060,
			0x7f010061 
		};
		
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;

		public static final int[] org_emdev_ui_widget_TextViewMultilineEllipse = new int[] {
			0x7f010093,
			0x7f010094,
			0x7f010095,
			0x7f010096
		};
		public static final int org_emdev_ui_widget_TextViewMultilineEllipse_maxLines = 3;
		public static final int org_emdev_ui_widget_TextViewMultilineEllipse_text = 0;
		public static final int org_emdev_ui_widget_TextViewMultilineEllipse_textColor = 1;
		public static final int org_emdev_ui_widget_TextViewMultilineEllipse_textSize = 2;
	};

	public static final class xml {
		public static final int alarm_prefs = 0x7f050000;
		public static final int fragment_backup = 0x7f050001;
		public static final int fragment_book = 0x7f050002;
		public static final int fragment_browser = 0x7f050003;
		public static final int fragment_navigation = 0x7f050004;
		public static final int fragment_opds = 0x7f050005;
		public static final int fragment_performance = 0x7f050006;
		public static final int fragment_render = 0x7f050007;
		public static final int fragment_scroll = 0x7f050008;
		public static final int fragment_typespec = 0x7f050009;
		public static final int fragment_ui = 0x7f05000a;
		public static final int preferences_headers = 0x7f05000b;
		public static final int settings = 0x7f05000c;
	};
};

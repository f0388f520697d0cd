package nz.co.meldavia.android;

/** Wrapper for resources identifiers. */
public final class R {

	public final static class drawable {
		public final static int jsa__ic_input_delete = 2130837760;
		public final static int jsa__bg_file_picker_row = 2130837759;
		public final static int jsa__item_background_holo_dark = 2130837761;
		public final static int jsa__item_background_holo_light = 2130837762;
		public final static int jsa__list_focused_holo = 2130837763;
		public final static int jsa__list_longpressed_holo = 2130837764;
		public final static int jsa__list_pressed_holo_dark = 2130837765;
		public final static int jsa__list_pressed_holo_light = 2130837766;
		public final static int jsa__list_selector_background_transition_holo_dark = 2130837767;
		public final static int jsa__list_selector_background_transition_holo_light = 2130837768;
		public final static int jsa__list_selector_disabled_holo_dark = 2130837769;
		public final static int jsa__list_selector_disabled_holo_light = 2130837770;
		public final static int jsa__numberpicker_selection_divider = 2130837771;
	}

	public final static class layout {
		public final static int jsa__text_input_dialog = 2130903115;
		public final static int jsa__file_picker_row = 2130903109;
		public final static int jsa__image_dialog = 2130903110;
		public final static int jsa__datetime_dialog = 2130903108;
		public final static int jsa__save_file_dialog = 2130903113;
		public final static int jsa__numberpicker_dialog = 2130903112;
		public final static int jsa__configure_proxy_dialog = 2130903107;
		public final static int jsa__button_dialog = 2130903106;
		public final static int jsa__number_picker_with_selector_wheel = 2130903111;
		public final static int jsa__text_dialog = 2130903114;
	}

	public final static class attr {
		public final static int jsaTextAlign = 2130772093;
		public final static int jsaVirtualButtonPressedDrawable = 2130772118;
		public final static int jsaTextRotation = 2130772090;
		public final static int jsaTextStyle = 2130772094;
		public final static int jsaSelectedFilterColor = 2130772106;
		public final static int jsaFileImage = 2130772096;
		public final static int jsaYearSpinnerDropdownView = 2130772083;
		public final static int jsaDaysLayout = 2130772075;
		public final static int jsaSelectionDivider = 2130772110;
		public final static int jsaDirectoryImage = 2130772097;
		public final static int jsaMonthSpinnerDropdownView = 2130772081;
		public final static int jsaInternalMinHeight = 2130772113;
		public final static int jsaYearSpinnerItemView = 2130772082;
		public final static int jsaInternalMaxWidth = 2130772116;
		public final static int jsaDispatchSetActivated = 2130772087;
		public final static int jsaTextScaleMin = 2130772101;
		public final static int jsaSelectedDayLayout = 2130772076;
		public final static int jsaTabHostId = 2130772121;
		public final static int jsaInternalLayout = 2130772117;
		public final static int jsaTextScaleMax = 2130772102;
		public final static int jsaTextUnderlineOffset = 2130772092;
		public final static int jsaTextSizeScaleMin = 2130772103;
		public final static int jsaClearMode = 2130772089;
		public final static int jsaWeekdayNames = 2130772071;
		public final static int jsaSelectionDividerHeight = 2130772111;
		public final static int jsaSelectionDividersDistance = 2130772112;
		public final static int jsaDispatchSetSelected = 2130772086;
		public final static int jsaTextSizeScaleMax = 2130772104;
		public final static int jsaInternalMaxHeight = 2130772114;
		public final static int jsaInternalMinWidth = 2130772115;
		public final static int jsaPressedFilterColor = 2130772105;
		public final static int jsaDisabledAlpha = 2130772108;
		public final static int jsaNextMonthImage = 2130772079;
		public final static int jsaStartYear = 2130772073;
		public final static int jsaClearDrawable = 2130772088;
		public final static int jsaPinEntryMode = 2130772120;
		public final static int jsaMonthSpinnerItemView = 2130772080;
		public final static int jsaController = 2130772070;
		public final static int jsaDispatchSetPressed = 2130772085;
		public final static int jsaWeekdayNamesLayout = 2130772074;
		public final static int jsaNumberOfPinDigits = 2130772119;
		public final static int jsaTextUnderline = 2130772091;
		public final static int jsaRow = 2130772095;
		public final static int jsaCheckedBackground = 2130772084;
		public final static int jsaSolidColor = 2130772109;
		public final static int jsaMonthNames = 2130772072;
		public final static int jsaDifferentMonthDaysLayout = 2130772077;
		public final static int jsaPreviousMonthImage = 2130772078;
		public final static int jsaCheckedFilterColor = 2130772107;
		public final static int jsaAction = 2130772099;
		public final static int jsaFileFilterPattern = 2130772098;
		public final static int jsaTypeface = 2130772100;
	}

	public final static class anim {
		public final static int jsa__slide_in_from_top = 2130968585;
		public final static int jsa__slide_out_to_left = 2130968587;
		public final static int jsa__slide_out_to_bottom = 2130968586;
		public final static int jsa__slide_out_to_right = 2130968588;
		public final static int jsa__slide_in_from_bottom = 2130968582;
		public final static int jsa__slide_out_to_top = 2130968589;
		public final static int jsa__slide_in_from_right = 2130968584;
		public final static int jsa__slide_in_from_left = 2130968583;
	}

	public final static class integer {
		public final static int JSALazyStateImageView_disabled_alpha = 2131558404;
	}

	public final static class color {
		public final static int MeldaVia_lighter_grey = 2131623941;
		public final static int JSALazyStateImageView_checked_filter = 2131623936;
		public final static int JSALazyStateImageView_pressed_filter = 2131623938;
		public final static int JSALazyStateImageView_selected_filter = 2131623939;
		public final static int MeldaVia_light_grey = 2131623940;
		public final static int JSALazyStateImageView_no_filter = 2131623937;
	}

	public final static class string {
		public final static int JSASaveFileDialog_save = 2131165371;
		public final static int JSASaveFileDialog_file_already_exists = 2131165370;
		public final static int MeldaVia_icon = 2131165366;
		public final static int JSAActivity_print_database_table = 2131165361;
		public final static int MeldaVia_image = 2131165367;
		public final static int JSASaveFileDialog_title = 2131165372;
		public final static int JSAConfigureProxyDialog_title = 2131165365;
		public final static int JSAConfigureProxyDialog_enable_poxy = 2131165362;
		public final static int JSAConfigureProxyDialog_host = 2131165363;
		public final static int JSAConfigureProxyDialog_port = 2131165364;
		public final static int JSAPrintDatabaseTableDialog_application_database_not_found = 2131165368;
		public final static int JSAActivity_configure_proxy = 2131165357;
		public final static int JSAActivity_email_preferences = 2131165360;
		public final static int JSAActivity_email_database = 2131165359;
		public final static int JSAActivity_email_application_info_bundle = 2131165358;
		public final static int JSAPrintDatabaseTableDialog_title = 2131165369;
	}

	public final static class id {
		public final static int textview = 2131689650;
		public final static int flip = 2131689488;
		public final static int not_editing = 2131689494;
		public final static int always = 2131689490;
		public final static int italic = 2131689499;
		public final static int host_edittext = 2131689642;
		public final static int editing = 2131689491;
		public final static int bold = 2131689498;
		public final static int enable_checkbox = 2131689641;
		public final static int normal = 2131689480;
		public final static int left = 2131689496;
		public final static int imageview = 2131689561;
		public final static int right = 2131689497;
		public final static int filename_edittext = 2131689648;
		public final static int never = 2131689493;
		public final static int pick_file = 2131689502;
		public final static int linearlayout = 2131689640;
		public final static int browse = 2131689500;
		public final static int CREATION = 2131689504;
		public final static int numberpicker = 2131689647;
		public final static int empty_text = 2131689492;
		public final static int datepicker = 2131689644;
		public final static int CONFIRM = 2131689503;
		public final static int pick_directory = 2131689501;
		public final static int overwrite_textview = 2131689649;
		public final static int center = 2131689495;
		public final static int flip_zoom = 2131689489;
		public final static int port_edittext = 2131689643;
		public final static int timepicker = 2131689645;
		public final static int ENTRY = 2131689505;
		public final static int input_edittext = 2131689651;
		public final static int numberpicker_input = 2131689646;
	}

	public final static class style {
		public final static int Widget_Holo_Light_NumberPicker = 2131492875;
		public final static int Widget_Holo_Dark_NumberPicker = 2131492874;
		public final static int JSAPinEntryWidgetPinStyle = 2131492971;
	}

	public final static class array {
		public final static int JSACalendarView_weekday_names = 2131230724;
		public final static int JSACalendarView_month_names = 2131230723;
	}

	public final static class styleable {

		public final static int[] JSACalendarView = new int[] {
			R.attr.jsaWeekdayNames,
			R.attr.jsaMonthNames,
			R.attr.jsaStartYear,
			R.attr.jsaWeekdayNamesLayout,
			R.attr.jsaDaysLayout,
			R.attr.jsaSelectedDayLayout,
			R.attr.jsaDifferentMonthDaysLayout,
			R.attr.jsaPreviousMonthImage,
			R.attr.jsaNextMonthImage,
			R.attr.jsaMonthSpinnerItemView,
			R.attr.jsaMonthSpinnerDropdownView,
			R.attr.jsaYearSpinnerItemView,
			R.attr.jsaYearSpinnerDropdownView
		};

		public final static int JSACalendarView_jsaWeekdayNames = 0;
		public final static int JSACalendarView_jsaMonthNames = 1;
		public final static int JSACalendarView_jsaStartYear = 2;
		public final static int JSACalendarView_jsaWeekdayNamesLayout = 3;
		public final static int JSACalendarView_jsaDaysLayout = 4;
		public final static int JSACalendarView_jsaSelectedDayLayout = 5;
		public final static int JSACalendarView_jsaDifferentMonthDaysLayout = 6;
		public final static int JSACalendarView_jsaPreviousMonthImage = 7;
		public final static int JSACalendarView_jsaNextMonthImage = 8;
		public final static int JSACalendarView_jsaMonthSpinnerItemView = 9;
		public final static int JSACalendarView_jsaMonthSpinnerDropdownView = 10;
		public final static int JSACalendarView_jsaYearSpinnerItemView = 11;
		public final static int JSACalendarView_jsaYearSpinnerDropdownView = 12;

		public final static int[] JSAFontTextView = new int[] {
			R.attr.jsaTypeface,
			R.attr.jsaTextScaleMin,
			R.attr.jsaTextScaleMax,
			R.attr.jsaTextSizeScaleMin,
			R.attr.jsaTextSizeScaleMax
		};

		public final static int JSAFontTextView_jsaTypeface = 0;
		public final static int JSAFontTextView_jsaTextScaleMin = 1;
		public final static int JSAFontTextView_jsaTextScaleMax = 2;
		public final static int JSAFontTextView_jsaTextSizeScaleMin = 3;
		public final static int JSAFontTextView_jsaTextSizeScaleMax = 4;

		public final static int[] JSAPinEntryWidget = new int[] {
			R.attr.jsaNumberOfPinDigits,
			R.attr.jsaPinEntryMode
		};

		public final static int JSAPinEntryWidget_jsaNumberOfPinDigits = 0;
		public final static int JSAPinEntryWidget_jsaPinEntryMode = 1;

		public final static int[] JSACheckableLayout = new int[] {
			R.attr.jsaCheckedBackground,
			R.attr.jsaDispatchSetPressed,
			R.attr.jsaDispatchSetSelected,
			R.attr.jsaDispatchSetActivated
		};

		public final static int JSACheckableLayout_jsaCheckedBackground = 0;
		public final static int JSACheckableLayout_jsaDispatchSetPressed = 1;
		public final static int JSACheckableLayout_jsaDispatchSetSelected = 2;
		public final static int JSACheckableLayout_jsaDispatchSetActivated = 3;

		public final static int[] JSACustomTextView = new int[] {
			android.R.attr.textSize,
			android.R.attr.textColor,
			android.R.attr.text,
			R.attr.jsaTextRotation,
			R.attr.jsaTextUnderline,
			R.attr.jsaTextUnderlineOffset,
			R.attr.jsaTextAlign,
			R.attr.jsaTextStyle
		};

		public final static int JSACustomTextView_android_textSize = 0;
		public final static int JSACustomTextView_android_textColor = 1;
		public final static int JSACustomTextView_android_text = 2;
		public final static int JSACustomTextView_jsaTextRotation = 3;
		public final static int JSACustomTextView_jsaTextUnderline = 4;
		public final static int JSACustomTextView_jsaTextUnderlineOffset = 5;
		public final static int JSACustomTextView_jsaTextAlign = 6;
		public final static int JSACustomTextView_jsaTextStyle = 7;

		public final static int[] JSANumberPickerCompat = new int[] {
			R.attr.jsaSolidColor,
			R.attr.jsaSelectionDivider,
			R.attr.jsaSelectionDividerHeight,
			R.attr.jsaSelectionDividersDistance,
			R.attr.jsaInternalMinHeight,
			R.attr.jsaInternalMaxHeight,
			R.attr.jsaInternalMinWidth,
			R.attr.jsaInternalMaxWidth,
			R.attr.jsaInternalLayout,
			R.attr.jsaVirtualButtonPressedDrawable
		};

		public final static int JSANumberPickerCompat_jsaSolidColor = 0;
		public final static int JSANumberPickerCompat_jsaSelectionDivider = 1;
		public final static int JSANumberPickerCompat_jsaSelectionDividerHeight = 2;
		public final static int JSANumberPickerCompat_jsaSelectionDividersDistance = 3;
		public final static int JSANumberPickerCompat_jsaInternalMinHeight = 4;
		public final static int JSANumberPickerCompat_jsaInternalMaxHeight = 5;
		public final static int JSANumberPickerCompat_jsaInternalMinWidth = 6;
		public final static int JSANumberPickerCompat_jsaInternalMaxWidth = 7;
		public final static int JSANumberPickerCompat_jsaInternalLayout = 8;
		public final static int JSANumberPickerCompat_jsaVirtualButtonPressedDrawable = 9;

		public final static int[] JSAAnimatingFrameLayout = new int[] {
			R.attr.jsaController
		};

		public final static int JSAAnimatingFrameLayout_jsaController = 0;

		public final static int[] JSALazyStateImageView = new int[] {
			R.attr.jsaPressedFilterColor,
			R.attr.jsaSelectedFilterColor,
			R.attr.jsaCheckedFilterColor,
			R.attr.jsaDisabledAlpha
		};

		public final static int JSALazyStateImageView_jsaPressedFilterColor = 0;
		public final static int JSALazyStateImageView_jsaSelectedFilterColor = 1;
		public final static int JSALazyStateImageView_jsaCheckedFilterColor = 2;
		public final static int JSALazyStateImageView_jsaDisabledAlpha = 3;

		public final static int[] JSAClearableEditText = new int[] {
			R.attr.jsaClearDrawable,
			R.attr.jsaClearMode
		};

		public final static int JSAClearableEditText_jsaClearDrawable = 0;
		public final static int JSAClearableEditText_jsaClearMode = 1;

		public final static int[] JSATabHost = new int[] {
			R.attr.jsaTabHostId
		};

		public final static int JSATabHost_jsaTabHostId = 0;

		public final static int[] JSAFilePicker = new int[] {
			R.attr.jsaRow,
			R.attr.jsaFileImage,
			R.attr.jsaDirectoryImage,
			R.attr.jsaFileFilterPattern,
			R.attr.jsaAction
		};

		public final static int JSAFilePicker_jsaRow = 0;
		public final static int JSAFilePicker_jsaFileImage = 1;
		public final static int JSAFilePicker_jsaDirectoryImage = 2;
		public final static int JSAFilePicker_jsaFileFilterPattern = 3;
		public final static int JSAFilePicker_jsaAction = 4;
	}
}

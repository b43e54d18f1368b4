package ru.caltarel.geotrail;

/**
 * Assigns theme and style names integer identifiers in mutable static fields, and the private
 * constructor keeps the class from being instantiated.
 */
public final class R$style {
    private R$style() {}

    public static int CardViewDark = 2131820846;
    public static int CardViewLight = 2131820847;
    public static int PopupMenuDark = 2131820899;
    public static int PopupMenuItemTextAppearanceDark = 2131820900;
    public static int PopupMenuItemTextAppearanceLight = 2131820901;
    public static int PopupMenuLight = 2131820902;
    public static int Theme_GEOTRAIL_Mobile = 2131821235;
    /**
     * Declaration order does not match value order here: FullScreenDialog holds 2131821237, while
     * WithActionBar, declared after it, holds 2131821236.
     */
    public static int Theme_GEOTRAIL_Mobile_FullScreenDialog = 2131821237;
    public static int Theme_GEOTRAIL_Mobile_WithActionBar = 2131821236;
    public static int Theme_Splash = 2131821401;
    public static int ToolbarTheme = 2131821563;
    public static int ToolbarThemeDark = 2131821564;
    public static int ToolbarThemeLight = 2131821565;
  }

package ru.caltarel.geotrail;

/**
 * Maps string names to integer identifiers in mutable static fields of a non-instantiable class.
 * Each field holds only a lookup handle, never the text, so reading handbook_url or
 * order_db_privacy_link yields a number that must be resolved before it can be shown or opened.
 */
public final class R$string {
    private R$string() {}

    /**
     * The eight about_* values run consecutively from 2131755035 to 2131755042, then app_name
     * skips to 2131755044.
     */
    public static int about_build_format = 2131755035;
    public static int about_build_time_format = 2131755036;
    public static int about_description = 2131755037;
    public static int about_developer = 2131755038;
    public static int about_title = 2131755039;
    public static int about_version_format = 2131755040;
    public static int about_website = 2131755041;
    public static int about_whats_new_text = 2131755042;
    public static int app_name = 2131755044;
    public static int handbook_url = 2131755091;
    /**
     * The four map_attribution_* values are consecutive, 2131755114 through 2131755117.
     */
    public static int map_attribution_esri = 2131755114;
    public static int map_attribution_google = 2131755115;
    public static int map_attribution_osm = 2131755116;
    public static int map_attribution_yandex = 2131755117;
    public static int menu_divider_line = 2131755152;
    public static int navigation_drawer_close = 2131755227;
    public static int navigation_drawer_open = 2131755228;
    public static int notification_channel_desc = 2131755229;
    public static int notification_channel_name = 2131755230;
    public static int order_db_privacy_link = 2131755231;
    public static int order_db_send = 2131755232;
    public static int order_db_title = 2131755233;
    public static int splash_developer = 2131755245;
    public static int splash_subtitle = 2131755246;
    public static int splash_version_format = 2131755247;
    public static int splash_website = 2131755248;
    public static int title_eula = 2131755250;
    public static int title_legal_info = 2131755251;
  }

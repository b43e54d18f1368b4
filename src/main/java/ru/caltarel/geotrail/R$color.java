/*
 * Maps color names to integer identifiers held in static fields that are not final, so any code
 * can reassign them and they are not constant expressions usable as switch case labels.
 */
package ru.caltarel.geotrail;

public final class R$color {
    private R$color() {}

    /**
     * Values rise in field order but skip numbers: black is 2131034148 and the next field starts
     * at 2131034159, so no ID should be computed by adding an offset to another.
     */
    public static int active_layer_background = 2131034139;
    public static int active_text_primary = 2131034140;
    public static int active_text_secondary = 2131034141;
    public static int black = 2131034148;
    public static int card_background_half_transparent = 2131034159;
    public static int card_divider_night = 2131034160;
    public static int drawer_background = 2131034218;
    public static int drawer_background_semi = 2131034219;
    public static int drawer_header_bg = 2131034220;
    /**
     * drawer_header_bg_color holds 2131034221, one above drawer_header_bg, so the two names are
     * separate entries rather than aliases of one value.
     */
    public static int drawer_header_bg_color = 2131034221;
    public static int event_accent = 2131034224;
    public static int gps_good = 2131034227;
    public static int gps_low_accuracy = 2131034228;
    public static int gps_no_fix = 2131034229;
    public static int gray_translucent = 2131034230;
    public static int green_translucent = 2131034231;
    public static int ic_launcher_background = 2131034234;
    public static int icon_stats_tint = 2131034235;
    public static int inactive_layer_background = 2131034236;
    public static int inactive_text_primary = 2131034237;
    public static int inactive_text_secondary = 2131034238;
    public static int navigation_progress_color = 2131035084;
    public static int orange_translucent = 2131035087;
    public static int preview_background = 2131035088;
    public static int primary = 2131035089;
    public static int primary_dark = 2131035090;
    public static int primary_translucent = 2131035099;
    public static int red_translucent = 2131035100;
    public static int route_divider = 2131035103;
    public static int secondary = 2131035104;
    public static int secondary_dark = 2131035105;
    public static int text_accent = 2131035116;
    public static int text_accent_secondary = 2131035117;
    public static int toolbar_bg = 2131035118;
    public static int white = 2131035121;
  }

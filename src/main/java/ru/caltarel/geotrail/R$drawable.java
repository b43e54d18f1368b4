package ru.caltarel.geotrail;

/**
 * Assigns each drawable name an integer identifier through public static int fields in a class
 * that cannot be instantiated. The fields are not final, so every reader sees whatever value was
 * last written. The compiler cannot inline them or accept them as switch case labels, so branching
 * on an icon ID needs if comparisons instead.
 */
public final class R$drawable {
    private R$drawable() {}

    /**
     * Values increase in declaration order, so sorting the names and sorting the IDs give the same
     * order within this class. Gaps still occur: ic_altitud is 2131165349 and ic_arrow_drop_down
     * is 2131165351.
     */
    public static int bottom_panel_handle = 2131165307;
    public static int circle_color_selector = 2131165316;
    public static int circle_delete_bg = 2131165317;
    public static int circle_white_translucent = 2131165318;
    public static int file_preview_border = 2131165343;
    public static int ic_accuracy = 2131165346;
    public static int ic_add_layer = 2131165347;
    public static int ic_add_point = 2131165348;
    public static int ic_altitud = 2131165349;
    public static int ic_arrow_drop_down = 2131165351;
    public static int ic_arrow_drop_up = 2131165352;
    public static int ic_arrow_up = 2131165353;
    public static int ic_attach = 2131165354;
    public static int ic_audio = 2131165355;
    /**
     * After ic_barcode_scan at 2131165356 the next value jumps by seven to 2131165363, another
     * reason never to step from one icon to the next by arithmetic.
     */
    public static int ic_barcode_scan = 2131165356;
    public static int ic_canvas_size = 2131165363;
    public static int ic_circle_marker = 2131165364;
    public static int ic_clear = 2131165365;
    public static int ic_comment = 2131165368;
    public static int ic_compass_custom = 2131165369;
    public static int ic_copy = 2131165370;
    public static int ic_delete = 2131165371;
    public static int ic_donate = 2131165372;
    public static int ic_drag_handle = 2131165373;
    public static int ic_edit = 2131165374;
    /**
     * ic_event_active and ic_event_normal differ by one (2131165375 and 2131165376), so a state
     * flag that picks between them must choose the field itself, since the numbers encode no state
     * on their own.
     */
    public static int ic_event_active = 2131165375;
    public static int ic_event_normal = 2131165376;
    public static int ic_exit = 2131165377;
    public static int ic_expand_less = 2131165378;
    public static int ic_expand_more = 2131165380;
    public static int ic_export = 2131165382;
    public static int ic_eye_hidden = 2131165383;
    public static int ic_eye_visible = 2131165384;
    public static int ic_feedback = 2131165385;
    public static int ic_file = 2131165386;
    public static int ic_file_audio = 2131165387;
    public static int ic_file_document = 2131165388;
    public static int ic_file_image = 2131165389;
    public static int ic_file_video = 2131165390;
    public static int ic_finish_marker = 2131165391;
    public static int ic_flash_off = 2131165392;
    public static int ic_flash_on = 2131165393;
    public static int ic_gnss = 2131165394;
    public static int ic_grid = 2131165395;
    public static int ic_handbook = 2131165396;
    public static int ic_info_outline = 2131165397;
    /**
     * ic_launcher_foreground here is 2131165399 while R$mipmap.ic_launcher_foreground is
     * 2131623937, so the enclosing class decides which resource a reference resolves to.
     */
    public static int ic_launcher_foreground = 2131165399;
    public static int ic_layer_line = 2131165400;
    public static int ic_layer_mixed = 2131165401;
    public static int ic_layer_point = 2131165402;
    public static int ic_layer_polygon = 2131165403;
    public static int ic_layer_raster = 2131165404;
    public static int ic_layers_active = 2131165405;
    public static int ic_map = 2131165409;
    public static int ic_my_location_follow = 2131165415;
    public static int ic_my_location_normal = 2131165416;
    public static int ic_obs_marker = 2131165417;
    public static int ic_offline_download = 2131165418;
    public static int ic_order_database = 2131165419;
    public static int ic_pause = 2131165420;
    public static int ic_person = 2131165421;
    public static int ic_photo = 2131165422;
    public static int ic_picture = 2131165423;
    public static int ic_pin_marker = 2131165424;
    public static int ic_pin_prop = 2131165425;
    public static int ic_play = 2131165426;
    public static int ic_production_task = 2131165427;
    public static int ic_rename = 2131165428;
    /**
     * The four ic_route_* values from 2131165429 to 2131165432 are consecutive, yet code should
     * still refer to each by name rather than by an offset from ic_route_active.
     */
    public static int ic_route_active = 2131165429;
    public static int ic_route_finished = 2131165430;
    public static int ic_route_new = 2131165431;
    public static int ic_route_paused = 2131165432;
    public static int ic_ruler = 2131165433;
    public static int ic_ruler_active = 2131165434;
    public static int ic_settings = 2131165436;
    public static int ic_settings_tune = 2131165437;
    public static int ic_show_on_map = 2131165438;
    public static int ic_start_marker = 2131165439;
    public static int ic_stop = 2131165440;
    public static int ic_stroke_width = 2131165441;
    public static int ic_tag = 2131165442;
    public static int ic_target_marker = 2131165443;
    public static int ic_time = 2131165444;
    public static int ic_transparent = 2131165445;
    public static int ic_undo = 2131165446;
    public static int ic_video = 2131165447;
    public static int ic_volume = 2131165448;
    public static int ic_wrench = 2131165449;
    public static int ic_zoom_in = 2131165450;
    public static int ic_zoom_reset = 2131165451;
    public static int laser_glow_bottom = 2131165452;
    public static int laser_glow_top = 2131165453;
    /**
     * preview_border at 2131165605 follows laser_glow_top at 2131165453, the widest gap in this
     * class.
     */
    public static int preview_border = 2131165605;
    public static int rounded_badge = 2131165606;
    public static int tool_button_background = 2131165608;
  }

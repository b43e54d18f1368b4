package ru.caltarel.geotrail;

/**
 * Lists integer identifiers for layouts as static fields of a class that cannot be instantiated.
 * Every value here is distinct and rises with declaration order, so one ID can key a row type or
 * screen without collision inside this class. The fields are mutable and not constant expressions,
 * so they cannot serve as switch case labels.
 */
public final class R$layout {
    private R$layout() {}

    /**
     * Activity layouts occupy 2131427356 through 2131427367 with no gap, while the next field,
     * custom_info_window, skips to 2131427369.
     */
    public static int activity_barcode_scanner = 2131427356;
    public static int activity_database_import = 2131427357;
    public static int activity_drawing = 2131427358;
    public static int activity_eula = 2131427359;
    public static int activity_gnss_status = 2131427360;
    public static int activity_main = 2131427361;
    public static int activity_order_database = 2131427362;
    public static int activity_privacy_policy = 2131427363;
    public static int activity_production_tasks = 2131427364;
    public static int activity_route_description = 2131427365;
    public static int activity_settings = 2131427366;
    public static int activity_splash = 2131427367;
    public static int custom_info_window = 2131427369;
    public static int custom_notification = 2131427370;
    /**
     * dialog_about at 2131427386 sits sixteen above custom_notification, so neighbouring names do
     * not imply neighbouring values.
     */
    public static int dialog_about = 2131427386;
    public static int dialog_add_equipment = 2131427387;
    public static int dialog_add_route_file = 2131427388;
    public static int dialog_batch_import = 2131427389;
    public static int dialog_color_picker = 2131427390;
    public static int dialog_custom_wms_edit = 2131427391;
    public static int dialog_edit_production_task = 2131427392;
    public static int dialog_finish_route = 2131427393;
    public static int dialog_imported_point_details = 2131427394;
    public static int dialog_layer_settings = 2131427395;
    public static int dialog_map_selector = 2131427396;
    public static int dialog_observation_point_details = 2131427397;
    public static int dialog_observation_point_new = 2131427398;
    public static int dialog_offline_download_progress = 2131427399;
    public static int dialog_offline_region = 2131427400;
    public static int dialog_plugin_table = 2131427401;
    public static int dialog_route_details = 2131427402;
    public static int dialog_slice_progress = 2131427403;
    public static int dialog_tracking_debug = 2131427404;
    public static int drawer_header = 2131427405;
    public static int fragment_maplibre = 2131427406;
    public static int fragment_observation_point_page = 2131427407;
    public static int fragment_route_description = 2131427408;
    public static int fragment_route_details_graphs = 2131427409;
    public static int fragment_route_details_page = 2131427410;
    public static int fragment_route_equipment = 2131427411;
    public static int fragment_route_events = 2131427412;
    public static int fragment_route_files = 2131427413;
    public static int fragment_route_preview = 2131427414;
    public static int fragment_route_work = 2131427415;
    /**
     * After fragment_route_work at 2131427415 the item_* range starts at 2131427418, and the item_
     * prefix is a naming habit, not a numeric range to test IDs against.
     */
    public static int item_add_wms_button = 2131427418;
    public static int item_attached_file = 2131427419;
    public static int item_custom_wms = 2131427420;
    public static int item_database_import_card = 2131427421;
    public static int item_edit_task = 2131427422;
    public static int item_event = 2131427423;
    public static int item_imported_file_preview = 2131427424;
    public static int item_layer = 2131427425;
    public static int item_line_number_field = 2131427426;
    /**
     * item_map_selector_item and item_map_selector_separator differ by one (2131427427 and
     * 2131427428), which is enough for an equality check but says nothing about how the two
     * layouts relate.
     */
    public static int item_map_selector_item = 2131427427;
    public static int item_map_selector_separator = 2131427428;
    public static int item_marker_spinner = 2131427429;
    public static int item_plugin_row = 2131427430;
    public static int item_production_task = 2131427431;
    public static int item_route = 2131427432;
    public static int item_route_equipment = 2131427433;
    public static int item_route_file_combined = 2131427434;
    public static int item_satellite = 2131427435;
    public static int item_show_all_button = 2131427436;
    public static int item_spinner_task = 2131427437;
    public static int item_work_task_progress = 2131427438;
    public static int layout_bottom_panel = 2131427439;
    /**
     * route_control_panel at 2131427506 lies 67 above layout_bottom_panel, the largest step in
     * this class.
     */
    public static int route_control_panel = 2131427506;
    public static int simple_spinner_dropdown_item_custom = 2131427510;
    public static int simple_spinner_item_custom = 2131427511;
    /**
     * tab_layers and tab_routes close the class at 2131427513 and 2131427514, and a new layout
     * field placed after them must keep values unique, since lookups compare the int alone.
     */
    public static int tab_layers = 2131427513;
    public static int tab_routes = 2131427514;
  }

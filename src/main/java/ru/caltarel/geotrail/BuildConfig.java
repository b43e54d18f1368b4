package ru.caltarel.geotrail;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.caltarel.geotrail";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.3.408517";
    public static final String VERSION_NAME_PUBLIC = "1.3";
    public static final int VERSION_CODE = 408517;
    public static final String BUILD_TIME = "11.10.2026 23:37:27";
    public static final String YANDEX_MAPS_API_KEY = "YOUR_YANDEX_MAPS_API_KEY";
}

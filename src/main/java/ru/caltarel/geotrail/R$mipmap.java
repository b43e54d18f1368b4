package ru.caltarel.geotrail;

/**
 * Holds three launcher icon identifiers as consecutive values in mutable static fields.
 */
public final class R$mipmap {
    private R$mipmap() {}

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
  }

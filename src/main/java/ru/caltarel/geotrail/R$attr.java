/*
 * Holds integer identifiers for theme attributes as mutable static fields, and the private
 * constructor blocks instances, so values are read only through the class name.
 */
package ru.caltarel.geotrail;

public final class R$attr {
    private R$attr() {}

    /**
     * These four values equal the entries of R$styleable.ProfileView, in this same order.
     */
    public static int profileBackgroundColor = 2130904193;
    public static int profileGridColor = 2130904194;
    public static int profileLineColor = 2130904195;
    public static int profileTextColor = 2130904196;
    public static int skyPlotArrowColor = 2130904291;
    public static int skyPlotBackground = 2130904292;
    public static int skyPlotGridColor = 2130904293;
    public static int skyPlotSatelliteLabel = 2130904294;
    public static int skyPlotSatelliteStroke = 2130904295;
    public static int skyPlotSignalFill = 2130904296;
    public static int skyPlotTextColor = 2130904297;
    public static int toolbarTheme = 2130904531;
  }

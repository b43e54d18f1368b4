/*
 * Gives four dimension names integer identifiers in mutable static fields, and the private
 * constructor prevents instances.
 */
package ru.caltarel.geotrail;

public final class R$dimen {
    private R$dimen() {}

    public static int coords_panel_height = 2131099741;
    public static int icon_padding_16dp = 2131099805;
    public static int icon_padding_8dp = 2131099806;
    public static int toolbar_height = 2131100788;
  }

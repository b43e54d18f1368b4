package ru.caltarel.geotrail;

/**
 * Holds the single menu identifier as a mutable static field.
 */
public final class R$menu {
    private R$menu() {}

    public static int header_menu = 2131558400;
  }

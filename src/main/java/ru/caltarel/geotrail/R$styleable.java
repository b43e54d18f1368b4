package ru.caltarel.geotrail;

/**
 * Pairs the ProfileView attribute array with the index of each attribute in it.
 */
public final class R$styleable {
    private R$styleable() {}

    public static int ProfileView_profileBackgroundColor = 0;
    public static int ProfileView_profileGridColor = 1;
    public static int ProfileView_profileLineColor = 2;
    public static int ProfileView_profileTextColor = 3;
    /**
     * Example: ProfileView[ProfileView_profileLineColor] is ProfileView[2], which is 2130904195,
     * the value of R$attr.profileLineColor.
     */
    public static int[] ProfileView = {
        2130904193, 2130904194, 2130904195, 2130904196
    };
  }

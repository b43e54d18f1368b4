package ru.caltarel.geotrail;

/**
 * Holds three XML resource identifiers as consecutive values in mutable static fields.
 */
public final class R$xml {
    private R$xml() {}

    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    public static int file_paths = 2131951618;
  }

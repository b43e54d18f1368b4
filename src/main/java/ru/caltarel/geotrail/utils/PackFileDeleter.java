/*
 * Predicate that returns File.isFile() for its argument, so directories and missing paths give
 * false.
 */
package ru.caltarel.geotrail.utils;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class PackFileDeleter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return ((File) obj).isFile();
    }
}

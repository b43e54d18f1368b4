/*
 * Resolves entries whose keys list dot-separated aliases, some with '*' wildcards, against a
 * looked-up name, ignoring case. Surrounding spaces on both the aliases and the name are ignored.
 */
@file:JvmName("PointPluginKt")

package ru.caltarel.geotrail.plugin

fun <T> findConfigByAlias(map: Map<String, T>, needle: String): T? {
    val target = needle.trim()
    if (target.isEmpty()) return null

    for ((key, cfg) in map) {
        val tokens = key.split('.')
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.contains('*') }
        if (tokens.any { it.equals(target, ignoreCase = true) }) return cfg
    }
    // Wildcard tokens are tried only after no key had an exact token match. For example, keys "a*"
    // and "abc" both match "abc", but "abc" wins.
    for ((key, cfg) in map) {
        val tokens = key.split('.')
            .map { it.trim() }
            .filter { it.contains('*') }
        if (tokens.any { matchesAlias(it, target) }) return cfg
    }
    return null
}

fun matchesAlias(alias: String, needle: String): Boolean {
    val a = alias.trim()
    val n = needle.trim()
    if (a.isEmpty() || n.isEmpty()) return false
    if (!a.contains('*')) return a.equals(n, ignoreCase = true)

    // Each '*' becomes ".*" and every other character is escaped. So "mast*" matches "Mast 12" but
    // not "old mast".
    val regex = buildString {
        append("^")
        for (ch in a) {
            if (ch == '*') append(".*") else append(Regex.escape(ch.toString()))
        }
        append("$")
    }
    return try {
        Regex(regex, RegexOption.IGNORE_CASE).matches(n)
    } catch (e: Exception) {
        false
    }
}

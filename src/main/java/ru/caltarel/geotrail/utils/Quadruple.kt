package ru.caltarel.geotrail.utils

/** Четыре значения, разбираемые деструктуризацией (как Triple). */
data class Quadruple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

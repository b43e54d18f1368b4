@file:JvmName("RangesKt")
@file:JvmMultifileClass

package kotlin.ranges

import kotlin.random.Random
import kotlin.time.Duration

/** Equivalent to Kotlin's `Comparable.coerceAtLeast(minimumValue)` for durations. */
@JvmName("a")
inline fun a(receiver: Duration, minimumValue: Duration): Comparable<Duration> {
    return receiver.coerceAtLeast(minimumValue)
}

/** Equivalent to Kotlin's `Double.coerceIn(minimumValue, maximumValue)` with a constant zero lower bound. */
inline fun b(value: Double, max: Double): Double {
    // A max below 0 throws IllegalArgumentException. Example: 5.0 with max 3.0 gives 3.0, and -1.0
    // gives 0.0.
    return value.coerceIn(0.0, max)
}

/** Equivalent to Kotlin's `Long.coerceIn(range)`. */
inline fun c(value: Long, range: LongRange): Long {
    // An empty range throws IllegalArgumentException.
    return value.coerceIn(range)
}

/** Equivalent to Kotlin's `Comparable.coerceIn(minimumValue, maximumValue)` for durations. */
@JvmName("d")
inline fun d(value: Duration, minimumValue: Duration, maximumValue: Duration): Comparable<Duration> {
    return value.coerceIn(minimumValue = minimumValue, maximumValue = maximumValue)
}

/** Equivalent to Kotlin's `IntRange.random(random)`. */
inline fun e(receiver: IntRange, random: Random.Default): Int {
    // An empty range throws NoSuchElementException.
    return receiver.random(random = random)
}

/** Equivalent to Kotlin's `IntProgression.step(step)`. */
inline fun f(receiver: IntRange, step: Int): IntProgression {
    // step must be positive or IllegalArgumentException is thrown. Example: (0..10) step 3 yields
    // 0, 3, 6, 9.
    return receiver.step(step)
}

/** Equivalent to Kotlin's `LongProgression.step(step)`. */
inline fun g(step: Long, receiver: LongRange): LongProgression {
    return receiver.step(step)
}

/** Equivalent to Kotlin's `0 until endExclusive`. */
inline fun h(endExclusive: Long): LongRange {
    // An endExclusive of 0 or less gives an empty range, while 3 gives 0, 1, 2.
    return 0 until endExclusive
}

@file:JvmName("ArraysKt")
@file:JvmMultifileClass

package kotlin.collections

import androidx.camera.camera2.impl.`MeteringRepeatingKt$getProperPreviewSize$$inlined$sortBy$1`
import java.io.IOException
import kotlinx.coroutines.internal.Symbol
import unnamed.ByteFormatter
import unnamed.MultiDispatchFunction1

/** Equivalent to Kotlin's `Array.joinToString(prefix, postfix, transform)`; bits set in [mask] select the default prefix, postfix or transform. */
inline fun A(array: Array<Any?>, prefix: String, postfix: String, transform: MultiDispatchFunction1, mask: Int): String {
    // In mask, bit 2 forces an empty prefix, bit 4 an empty postfix, and bit 32 a null transform
    // so that each element is printed with toString. The separator is always the default ", ".
    // Example: mask 38 with [1, 2] gives "1, 2" whatever prefix, postfix or transform is passed.
    return array.joinToString(
        prefix = if (mask and 2 != 0) "" else prefix,
        postfix = if (mask and 4 != 0) "" else postfix,
        transform = if (mask and 32 != 0) null else transform
    )
}

/** Equivalent to Kotlin's `DoubleArray.sort(fromIndex, toIndex)` starting at index 0. */
inline fun B(array: DoubleArray, toIndex: Int) {
    // Only the range [0, toIndex) is sorted and later elements stay where they are. A toIndex of 0
    // sorts nothing, and a toIndex above the array size throws IndexOutOfBoundsException.
    array.sort(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `FloatArray.sort(fromIndex, toIndex)` starting at index 0. */
inline fun C(array: FloatArray, toIndex: Int) {
    array.sort(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `IntArray.sort(fromIndex, toIndex)` starting at index 0. */
inline fun D(array: IntArray, toIndex: Int) {
    array.sort(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `LongArray.sort(fromIndex, toIndex)` starting at index 0. */
inline fun E(array: LongArray, toIndex: Int) {
    array.sort(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `DoubleArray.sortDescending(fromIndex, toIndex)` starting at index 0. */
inline fun F(array: DoubleArray, toIndex: Int) {
    // Only the prefix is reordered. Example: [1, 3, 2, 5] with toIndex 3 becomes [3, 2, 1, 5].
    array.sortDescending(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `FloatArray.sortDescending(fromIndex, toIndex)` starting at index 0. */
inline fun G(array: FloatArray, toIndex: Int) {
    array.sortDescending(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `IntArray.sortDescending(fromIndex, toIndex)` starting at index 0. */
inline fun H(array: IntArray, toIndex: Int) {
    array.sortDescending(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `LongArray.sortDescending(fromIndex, toIndex)` starting at index 0. */
inline fun I(array: LongArray, toIndex: Int) {
    array.sortDescending(fromIndex = 0, toIndex = toIndex)
}

/** Equivalent to Kotlin's `Array.sortWith(comparator)`. */
inline fun J(array: Array<Any?>, comparator: `MeteringRepeatingKt$getProperPreviewSize$$inlined$sortBy$1`) {
    // The sort is stable, so elements the comparator finds equal keep their relative order.
    array.sortWith(comparator)
}

/** Equivalent to Kotlin's `DoubleArray.copyInto(destination, destinationOffset, startIndex, endIndex)`. */
inline fun j(source: DoubleArray, destination: DoubleArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    // endIndex is exclusive. Source and destination may be the same array, even with overlapping
    // ranges.
    source.copyInto(destination = destination, destinationOffset = destinationOffset, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `FloatArray.copyInto(destination, destinationOffset, startIndex, endIndex)`. */
inline fun k(source: FloatArray, destination: FloatArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination = destination, destinationOffset = destinationOffset, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `IntArray.copyInto(destination, destinationOffset, startIndex, endIndex)`. */
inline fun l(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination = destination, destinationOffset = destinationOffset, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `LongArray.copyInto(destination, destinationOffset, startIndex, endIndex)`. */
inline fun m(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination = destination, destinationOffset = destinationOffset, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `ShortArray.copyInto(destination, destinationOffset, startIndex, endIndex)`. */
inline fun n(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination = destination, destinationOffset = destinationOffset, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `Array.copyInto(destination, destinationOffset, 0, endIndex)`; bits set in [mask] select the default offset or end index. */
inline fun o(destinationOffset: Int, endIndex: Int, source: Array<Any?>, mask: Int, destination: Array<Any?>) {
    // Copying always starts at source index 0. In mask, bit 2 forces offset 0 and bit 8 sets
    // endIndex to source.size. Example: mask 10 with a 5-element source copies all five into
    // destination[0..4]. Too little room in destination throws IndexOutOfBoundsException.
    source.copyInto(
        destination = destination,
        destinationOffset = if (mask and 2 != 0) 0 else destinationOffset,
        startIndex = 0,
        endIndex = if (mask and 8 != 0) source.size else endIndex
    )
}

/** Equivalent to Kotlin's `ByteArray.copyInto(destination, 0, startIndex, endIndex)`. */
inline fun p(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
    // Always writes from destination index 0. Example: startIndex 2 and endIndex 6 write four
    // bytes into destination[0..3].
    source.copyInto(destination = destination, destinationOffset = 0, startIndex = startIndex, endIndex = endIndex)
}

/** Equivalent to Kotlin's `DoubleArray.copyInto(destination, destinationOffset)`. */
inline fun q(source: DoubleArray, destination: DoubleArray, destinationOffset: Int) {
    // The whole source is copied, so destination needs source.size slots from the offset on.
    source.copyInto(destination = destination, destinationOffset = destinationOffset)
}

/** Equivalent to Kotlin's `FloatArray.copyInto(destination, destinationOffset, 0, 0)`; bits set in [mask] select the default offset or end index. */
inline fun r(source: FloatArray, destination: FloatArray, destinationOffset: Int, mask: Int) {
    source.copyInto(
        destination = destination,
        destinationOffset = if (mask and 2 != 0) 0 else destinationOffset,
        startIndex = 0,
        endIndex = if (mask and 8 != 0) source.size else 0
    )
}

/** Equivalent to Kotlin's `IntArray.copyInto(destination, destinationOffset, 0, endIndex)`; bits set in [mask] select the default offset or end index. */
inline fun s(source: IntArray, destination: IntArray, destinationOffset: Int, endIndex: Int, mask: Int) {
    // Same mask rules as the object-array copy: bit 2 sets offset 0, bit 8 sets endIndex to
    // source.size, and the source start is fixed at 0.
    source.copyInto(
        destination = destination,
        destinationOffset = if (mask and 2 != 0) 0 else destinationOffset,
        startIndex = 0,
        endIndex = if (mask and 8 != 0) source.size else endIndex
    )
}

/** Equivalent to Kotlin's `LongArray.copyInto(destination, destinationOffset)`. */
inline fun t(source: LongArray, destination: LongArray, destinationOffset: Int) {
    source.copyInto(destination = destination, destinationOffset = destinationOffset)
}

/** Equivalent to Kotlin's `Array.drop(3)`. */
inline fun u(array: Array<Any?>): List<Any?> {
    // An array of fewer than three elements gives an empty list.
    return array.drop(n = 3)
}

/** Equivalent to Kotlin's `IntArray.fill(element)`. */
inline fun v(array: IntArray, element: Int) {
    array.fill(element = element)
}

/** Equivalent to Kotlin's `LongArray.fill(element)`. */
inline fun w(array: LongArray, element: Long) {
    array.fill(element = element)
}

/** Equivalent to Kotlin's `Array.fill(element)`. */
inline fun x(array: Array<Any?>, element: Symbol) {
    // Every slot ends up holding the same element instance.
    array.fill(element = element)
}

/** Equivalent to Kotlin's `Array.joinTo(buffer, prefix = "<", postfix = ">", transform)`. */
inline fun y(array: Array<Any?>, buffer: StringBuilder, noinline transform: ((Any?) -> CharSequence)?) {
    // With no separator argument, ", " is used, giving for example "<a, b>". A null transform
    // prints each element with toString.
    array.joinTo(buffer = buffer, prefix = "<", postfix = ">", transform = transform)
}

/** Equivalent to Kotlin's `ByteArray.joinToString(separator, prefix, postfix, limit, transform)`; bits set in [mask] select the defaults. */
@Throws(IOException::class)
inline fun z(bytes: ByteArray, separator: String, prefix: String, postfix: String, limit: Int, transform: ByteFormatter, mask: Int): String {
    // In mask, bit 1 gives the separator ", ", bit 2 an empty prefix, bit 4 an empty postfix, bit
    // 8 a limit of -1 (no limit) and bit 32 a null transform. Example: mask 47 with bytes [1, 2]
    // gives "1, 2".
    return bytes.joinToString(
        separator = if (mask and 1 != 0) ", " else separator,
        prefix = if (mask and 2 != 0) "" else prefix,
        postfix = if (mask and 4 != 0) "" else postfix,
        limit = if (mask and 8 != 0) -1 else limit,
        transform = if (mask and 32 != 0) null else transform
    )
}

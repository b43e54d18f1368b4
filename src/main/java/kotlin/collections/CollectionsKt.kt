@file:JvmName("CollectionsKt")
@file:JvmMultifileClass

package kotlin.collections

import androidx.camera.camera2.pipe.OutputStream
import java.util.ArrayList
import java.util.TreeSet
import kotlin.sequences.Sequence
import okhttp3.internal.dns.DnsQuery
import okio.ByteString

/** Equivalent to Kotlin's `MutableList.removeLastOrNull()`. */
inline fun <T> A(list: MutableList<T>) {
    // An empty list is left as is without throwing, and the removed element is discarded.
    list.removeLastOrNull()
}

/** Equivalent to Kotlin's `MutableIterable.retainAll(predicate)`. */
inline fun <T> B(set: MutableSet<T>, noinline predicate: (T) -> Boolean) {
    // The set is changed in place and keeps only elements for which predicate is true.
    set.retainAll(predicate)
}

/** Equivalent to Kotlin's `List.reversed()`. */
inline fun <T> C(list: List<T>): List<T> {
    return list.reversed()
}

/** Equivalent to Kotlin's `Iterable.shuffled()`. */
inline fun <T> D(list: ArrayList<T>): List<T> {
    // Returns a new list and leaves the input order untouched.
    return list.shuffled()
}

/** Equivalent to Kotlin's `Iterable.single()`. */
inline fun <T> E(collection: Collection<T>): T {
    // Throws NoSuchElementException when empty and IllegalArgumentException when there is more
    // than one element.
    return collection.single()
}

/** Equivalent to Kotlin's `Iterable.sorted()`. */
fun <T : Comparable<T>> F(collection: Collection<T>): List<T> {
    return collection.sorted()
}

/** Equivalent to Kotlin's `Iterable.take(n)`. */
inline fun <T> G(collection: Collection<T>, count: Int): List<T> {
    return collection.take(n = count)
}

/** Equivalent to Kotlin's `Collection<Boolean>.toBooleanArray()`. */
inline fun H(list: List<Boolean>): BooleanArray {
    return list.toBooleanArray()
}

/** Equivalent to Kotlin's `Iterable.toCollection(destination)`. */
inline fun <T> I(list: ArrayList<T>, destination: TreeSet<T>): MutableCollection<T> {
    // Returns destination itself. Elements that the TreeSet ordering treats as equal are kept
    // once.
    return list.toCollection(destination = destination)
}

/** Equivalent to Kotlin's `Collection<Double>.toDoubleArray()`. */
inline fun J(list: ArrayList<Double>): DoubleArray {
    return list.toDoubleArray()
}

/** Equivalent to Kotlin's `Iterable.toHashSet()`. */
inline fun <T> K(list: List<T>): HashSet<T> {
    return list.toHashSet()
}

/** Equivalent to Kotlin's `Collection<Int>.toIntArray()`. */
inline fun L(list: List<Int>): IntArray {
    return list.toIntArray()
}

/** Equivalent to Kotlin's `Collection<Long>.toLongArray()`. */
inline fun M(list: List<Long>): LongArray {
    return list.toLongArray()
}

/** Equivalent to Kotlin's `Iterable.toMutableSet()`. */
inline fun <T> N(collection: Collection<T>): MutableSet<T> {
    return collection.toMutableSet()
}

/** Equivalent to Kotlin's `Iterable.zip(other)`. */
inline fun <T, R> O(list: List<T>, other: List<R>): List<Pair<T, R>> {
    // The result has the shorter list's length. Example: sizes 3 and 2 give 2 pairs.
    return list.zip(other)
}

/** Equivalent to Kotlin's `MutableCollection.addAll(elements)`. */
inline fun <T> c(collection: MutableCollection<T>, elements: Iterable<T>) {
    collection.addAll(elements)
}

/** Equivalent to Kotlin's `MutableCollection.addAll(elements)`. */
inline fun <T> d(collection: MutableCollection<T>, elements: Sequence<T>) {
    collection.addAll(elements)
}

/** Equivalent to Kotlin's `MutableCollection.addAll(elements)`. */
inline fun <T> e(collection: MutableCollection<T>, elements: Array<out T>) {
    collection.addAll(elements)
}

/** Equivalent to Kotlin's `Iterable<Double>.average()`. */
inline fun f(list: List<Double>): Double {
    // An empty list gives NaN.
    return list.average()
}

/** Equivalent to Kotlin's `Iterable<Float>.average()`. */
inline fun g(list: List<Float>): Double {
    // An empty list gives NaN.
    return list.average()
}

/** Equivalent to Kotlin's `List.binarySearch(element)`. */
inline fun h(list: List<ByteString>, element: ByteString): Int {
    // The list must be sorted ascending, or the result is undefined. A missing element returns
    // -(insertion point) - 1, so an element belonging at index 0 gives -1.
    return list.binarySearch(element = element)
}

/** Equivalent to Kotlin's `List.drop(n)`. */
inline fun <T> i(count: Int, list: List<T>): List<T> {
    return list.drop(n = count)
}

/** Equivalent to Kotlin's `List.dropLast(1)`. */
inline fun <T> j(list: List<T>): List<T> {
    return list.dropLast(n = 1)
}

/** Equivalent to Kotlin's `Iterable.filterNotNull()`. */
inline fun <T> k(collection: Collection<T?>): List<T> {
    return collection.filterNotNull()
}

/** Equivalent to Kotlin's `Iterable.first()`. */
inline fun <T> l(set: Set<T>): T {
    // Throws NoSuchElementException on an empty set. Which element counts as first follows the
    // set's iteration order.
    return set.first()
}

/** Equivalent to Kotlin's `Iterable.firstOrNull()`. */
inline fun <T> m(set: Set<T>): T? {
    // Returns null for an empty set, and also when the first element is itself null.
    return set.firstOrNull()
}

/** Equivalent to Kotlin's `List.indexOf(element)`. */
inline fun n(list: List<OutputStream.OutputType>, element: OutputStream.OutputType): Int {
    return list.indexOf(element = element)
}

/** Equivalent to Kotlin's `Iterable.joinTo(buffer, separator)`. */
inline fun <T> o(list: List<T>, buffer: StringBuilder, separator: String): Appendable {
    return list.joinTo(buffer = buffer, separator = separator)
}

/** Equivalent to Kotlin's `Iterable.joinToString(separator, prefix, postfix, limit, transform)`; bits set in [mask] select the defaults. */
inline fun <T> p(iterable: Iterable<T>, separator: String, prefix: String, postfix: String, limit: Int, transform: ((T) -> CharSequence)?, mask: Int): String {
    // Same mask table as the array joins: 1 separator, 2 prefix, 4 postfix, 8 limit, 32 transform.
    return iterable.joinToString(
        separator = if (mask and 1 != 0) ", " else separator,
        prefix = if (mask and 2 != 0) "" else prefix,
        postfix = if (mask and 4 != 0) "" else postfix,
        limit = if (mask and 8 != 0) -1 else limit,
        transform = if (mask and 32 != 0) null else transform
    )
}

/** Equivalent to Kotlin's `Iterable.maxOrNull()`. */
fun <T : Comparable<T>> q(list: ArrayList<T>): T? {
    return list.maxOrNull()
}

/** Equivalent to Kotlin's `Iterable<Double>.maxOrNull()`. */
inline fun r(list: List<Double>): Double? {
    // Returns NaN if any element is NaN, and null if the list is empty.
    return list.maxOrNull()
}

/** Equivalent to Kotlin's `Iterable<Float>.maxOrNull()`. */
inline fun s(list: List<Float>): Float? {
    return list.maxOrNull()
}

/** Equivalent to Kotlin's `Iterable.minOrNull()`. */
fun <T : Comparable<T>> t(list: ArrayList<T>): T? {
    return list.minOrNull()
}

/** Equivalent to Kotlin's `Iterable<Double>.minOrNull()`. */
inline fun u(list: List<Double>): Double? {
    return list.minOrNull()
}

/** Equivalent to Kotlin's `Iterable<Float>.minOrNull()`. */
inline fun v(list: List<Float>): Float? {
    return list.minOrNull()
}

/** Equivalent to Kotlin's `Iterable.minus(elements)`. */
inline fun <T> w(list: List<T>, elements: Set<T>): List<T> {
    // Removes every occurrence of each element found in the set.
    return list.minus(elements)
}

/** Equivalent to Kotlin's `Iterable.minus(element)`. */
inline fun x(list: List<DnsQuery>, element: DnsQuery): List<DnsQuery> {
    // Removes only the first occurrence of element.
    return list.minus(element)
}

/** Equivalent to Kotlin's `MutableList.removeAll(predicate)`. */
inline fun <T> y(list: MutableList<T>, noinline predicate: (T) -> Boolean) {
    list.removeAll(predicate)
}

/** Equivalent to Kotlin's `ArrayDeque.removeFirst()`. */
inline fun <T> z(deque: ArrayDeque<T>) {
    // Throws NoSuchElementException on an empty deque.
    deque.removeFirst()
}

@file:JvmName("StringsKt")
@file:JvmMultifileClass

package kotlin.text

/** Equivalent to Kotlin's `String.padStart(length, padChar)` padding with zeros. */
inline fun A(length: Int, receiver: String): String {
    // Example: "7" padded to 3 gives "007". A length at or below the current length returns the
    // string unchanged, and a negative length throws IllegalArgumentException.
    return receiver.padStart(length = length, padChar = '0')
}

/** Equivalent to Kotlin's `String.regionMatches(thisOffset, other, 0, length, ignoreCase = true)`. */
inline fun B(receiver: String, thisOffset: Int, other: String, length: Int): Boolean {
    // Returns false, rather than throwing, when either region runs past the end of its string.
    return receiver.regionMatches(thisOffset = thisOffset, other = other, otherOffset = 0, length = length, ignoreCase = true)
}

/** Equivalent to Kotlin's `String.regionMatches(thisOffset, other, otherOffset, length)`. */
inline fun C(receiver: String, thisOffset: Int, other: String, otherOffset: Int, length: Int): Boolean {
    return receiver.regionMatches(thisOffset = thisOffset, other = other, otherOffset = otherOffset, length = length, ignoreCase = false)
}

/** Equivalent to Kotlin's `String.removePrefix(prefix)`. */
inline fun D(receiver: String, prefix: String): String {
    // Returns the string unchanged when the prefix is absent.
    return receiver.removePrefix(prefix)
}

/** Equivalent to Kotlin's `String.removeSuffix(suffix)` with the `"Client"` suffix. */
inline fun E(receiver: String): String {
    // Removes a single trailing "Client", so "ApiClient" gives "Api".
    return receiver.removeSuffix("Client")
}

/** Equivalent to Kotlin's `String.removeSurrounding(delimiter)` with double quotes. */
inline fun F(receiver: String): String {
    // Strips only when the string starts and ends with a quote and is at least two characters
    // long. "\"a\"" gives "a", and "\"a" is unchanged.
    return receiver.removeSurrounding("\"")
}

/** Equivalent to Kotlin's `String.repeat(n)`. */
inline fun G(n: Int, receiver: String): String {
    // A negative n throws IllegalArgumentException, and n of 0 gives "".
    return receiver.repeat(n)
}

/** Equivalent to Kotlin's `String.replace(oldChar, newChar)`. */
inline fun H(receiver: String, oldChar: Char, newChar: Char): String {
    return receiver.replace(oldChar = oldChar, newChar = newChar)
}

/** Equivalent to Kotlin's `String.replace(oldValue, newValue)`. */
inline fun I(receiver: String, oldValue: String, newValue: String): String {
    return receiver.replace(oldValue = oldValue, newValue = newValue)
}

/** Equivalent to Kotlin's `String.split(delimiters, limit)`; a set bit 4 in [mask] selects the default limit. */
inline fun J(receiver: String, limit: Int, delimiters: Array<out String>, mask: Int): List<String> {
    // Bit 4 sets limit to 0, meaning no limit. Example: "a,b,c" split on "," with limit 2 gives
    // ["a", "b,c"].
    return receiver.split(*delimiters, ignoreCase = false, limit = if (mask and 4 != 0) 0 else limit)
}

/** Equivalent to Kotlin's `String.split(delimiters)`. */
inline fun K(receiver: String, vararg delimiters: Char): List<String> {
    return receiver.split(*delimiters)
}

/** Equivalent to Kotlin's `String.startsWith(prefix, startIndex, ignoreCase = true)`. */
inline fun L(startIndex: Int, receiver: String, prefix: String): Boolean {
    return receiver.startsWith(prefix, startIndex = startIndex, ignoreCase = true)
}

/** Equivalent to Kotlin's `String.startsWith(prefix, ignoreCase = true)`. */
inline fun M(receiver: String, prefix: String): Boolean {
    return receiver.startsWith(prefix, ignoreCase = true)
}

/** Equivalent to Kotlin's `String.startsWith(prefix, startIndex)`. */
inline fun N(startIndex: Int, receiver: String, prefix: String): Boolean {
    return receiver.startsWith(prefix, startIndex = startIndex)
}

/** Equivalent to Kotlin's `CharSequence.startsWith(char)` with an apostrophe. */
inline fun O(receiver: String): Boolean {
    return receiver.startsWith('\'')
}

/** Equivalent to Kotlin's `String.startsWith(prefix)`. */
inline fun P(receiver: String, prefix: String): Boolean {
    return receiver.startsWith(prefix)
}

/** Equivalent to Kotlin's `String.substringAfter(delimiter, missingDelimiterValue)`. */
inline fun Q(receiver: String): String {
    // If the delimiter is absent the result is "", not the whole string. Only text after its first
    // occurrence is kept.
    return receiver.substringAfter(delimiter = "\u0438\u043d\u0432. ", missingDelimiterValue = "")
}

/** Equivalent to Kotlin's `String.substringAfter('.', missingDelimiterValue)`. */
inline fun R(receiver: String, missingDelimiterValue: String): String {
    // Example: "a.b.c" gives "b.c". With no dot, missingDelimiterValue is returned.
    return receiver.substringAfter(delimiter = '.', missingDelimiterValue = missingDelimiterValue)
}

/** Equivalent to Kotlin's `String.substringAfter('$')`. */
inline fun S(receiver: String): String {
    // With no '$' the whole string is returned.
    return receiver.substringAfter('$')
}

/** Equivalent to Kotlin's `String.substringAfter(delimiter)`. */
inline fun T(receiver: String, delimiter: String): String {
    return receiver.substringAfter(delimiter)
}

/** Equivalent to Kotlin's `String.substringAfterLast(delimiter, missingDelimiterValue)`. */
inline fun U(receiver: String): String {
    // Example: "a.b.c" gives "c". With no dot the result is "".
    return receiver.substringAfterLast(delimiter = ".", missingDelimiterValue = "")
}

/** Equivalent to Kotlin's `String.substringAfterLast('.', missingDelimiterValue)`. */
inline fun V(receiver: String, missingDelimiterValue: String): String {
    return receiver.substringAfterLast(delimiter = '.', missingDelimiterValue = missingDelimiterValue)
}

/** Equivalent to Kotlin's `String.substringAfterLast(delimiter)`. */
inline fun W(receiver: String): String {
    // With no slash the whole string is returned.
    return receiver.substringAfterLast("/")
}

/** Equivalent to Kotlin's `String.substringAfterLast(delimiter)`. */
inline fun X(receiver: String, delimiter: Char): String {
    return receiver.substringAfterLast(delimiter)
}

/** Equivalent to Kotlin's `String.substringBefore(delimiter, missingDelimiterValue)`. */
inline fun Y(receiver: String): String {
    // Example: "a.b.c" gives "a". With no dot the result is "".
    return receiver.substringBefore(delimiter = '.', missingDelimiterValue = "")
}

/** Equivalent to Kotlin's `String.substringBefore(delimiter)`. */
inline fun Z(receiver: String, delimiter: Char): String {
    return receiver.substringBefore(delimiter)
}

/** Equivalent to Kotlin's `String.substringBefore(delimiter)`. */
inline fun a0(receiver: String, delimiter: String): String {
    return receiver.substringBefore(delimiter)
}

/** Equivalent to Kotlin's `String.substringBeforeLast(delimiter, missingDelimiterValue)`. */
inline fun b0(receiver: String): String {
    // Example: "a/b/c" gives "a/b". With no slash the result is "".
    return receiver.substringBeforeLast(delimiter = '/', missingDelimiterValue = "")
}

/** Equivalent to Kotlin's `String.substringBeforeLast(delimiter)`. */
inline fun c0(receiver: String): String {
    // Example: "a.b.c" gives "a.b". With no dot the whole string is returned.
    return receiver.substringBeforeLast('.')
}

/** Equivalent to Kotlin's `String.substringBeforeLast(delimiter)`. */
inline fun d0(receiver: String): String {
    return receiver.substringBeforeLast(".")
}

/** Equivalent to Kotlin's `String.trimMargin()`. */
inline fun e0(receiver: String): String {
    // The margin prefix is "|", and blank first and last lines are dropped.
    return receiver.trimMargin()
}

/** Equivalent to Kotlin's `CharSequence.contains(other, ignoreCase = true)`. */
inline fun m(receiver: String, other: String): Boolean {
    return receiver.contains(other, ignoreCase = true)
}

/** Equivalent to Kotlin's `CharSequence.contains(char)`. */
inline fun n(receiver: CharSequence, char: Char): Boolean {
    return receiver.contains(char)
}

/** Equivalent to Kotlin's `CharSequence.contains(other)`. */
inline fun o(receiver: String, other: String): Boolean {
    return receiver.contains(other)
}

/** Equivalent to Kotlin's `String.endsWith(suffix, ignoreCase = true)`. */
inline fun p(receiver: String, suffix: String): Boolean {
    return receiver.endsWith(suffix, ignoreCase = true)
}

/** Equivalent to Kotlin's `CharSequence.endsWith(char)`. */
inline fun q(receiver: String, char: Char): Boolean {
    return receiver.endsWith(char)
}

/** Equivalent to Kotlin's `String.endsWith(suffix)`. */
inline fun r(receiver: String, suffix: String): Boolean {
    return receiver.endsWith(suffix)
}

/** Equivalent to Kotlin's `String.equals(other, ignoreCase = true)`. */
inline fun s(receiver: String, other: String): Boolean {
    return receiver.equals(other, ignoreCase = true)
}

/** Equivalent to Kotlin's `CharSequence.lastIndex`. */
inline fun t(receiver: String): Int {
    // An empty string gives -1.
    return receiver.lastIndex
}

/** Equivalent to Kotlin's `CharSequence.indexOf(char, startIndex)`; a set bit 2 in [mask] selects the default start index. */
inline fun u(receiver: CharSequence, char: Char, startIndex: Int, mask: Int): Int {
    // Bit 2 starts the search at 0. Returns -1 when the char is not found.
    return receiver.indexOf(char, if (mask and 2 != 0) 0 else startIndex)
}

/** Equivalent to Kotlin's `CharSequence.indexOf(other, startIndex, ignoreCase)`; bits set in [mask] select the defaults. */
inline fun v(receiver: String, startIndex: Int, other: String, mask: Int, ignoreCase: Boolean): Int {
    // Bit 2 starts the search at 0 and bit 4 makes the match case-sensitive.
    return receiver.indexOf(
        other,
        startIndex = if (mask and 2 != 0) 0 else startIndex,
        ignoreCase = if (mask and 4 != 0) false else ignoreCase
    )
}

/** Equivalent to Kotlin's `CharSequence.last()`. */
inline fun w(receiver: StringBuilder): Char {
    // An empty builder throws NoSuchElementException.
    return receiver.last()
}

/** Equivalent to Kotlin's `CharSequence.lastIndexOf(char, startIndex)`; a set bit 2 in [mask] selects the default start index. */
inline fun x(receiver: String, char: Char, startIndex: Int, mask: Int): Int {
    // Bit 2 starts at lastIndex, so the whole string is searched backwards.
    return receiver.lastIndexOf(char, if (mask and 2 != 0) receiver.lastIndex else startIndex)
}

/** Equivalent to Kotlin's `CharSequence.lastIndexOf(string)`. */
inline fun y(receiver: String, string: String): Int {
    return receiver.lastIndexOf(string)
}

/** Equivalent to Kotlin's `String.padEnd(length, padChar)` padding with spaces. */
inline fun z(length: Int, receiver: String): String {
    // Example: "ab" padded to 4 gives "ab  ".
    return receiver.padEnd(length = length, padChar = ' ')
}

package ru.caltarel.geotrail.plugin

/**
 * Вычисляет формулу калькулятора плагина: числа, id полей строки, + - * /, унарный минус и скобки,
 * например "(to_m - from_m) * 100 / depth". Пробелы не важны.
 * Возвращает null, если переменной нет в [variables], формула не разбирается или результат не
 * конечен (деление на ноль).
 */
object FormulaEvaluator {

    fun evaluate(formula: String, variables: Map<String, Double>): Double? {
        if (formula.isBlank()) return null
        val parser = Parser(formula, variables)
        return try {
            val value = parser.sum()
            if (parser.skipSpaces() < formula.length) null else value.takeIf { it.isFinite() }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private class Parser(val text: String, val variables: Map<String, Double>) {
        var pos = 0

        fun skipSpaces(): Int {
            while (pos < text.length && text[pos].isWhitespace()) pos++
            return pos
        }

        private fun take(c: Char): Boolean {
            if (skipSpaces() < text.length && text[pos] == c) { pos++; return true }
            return false
        }

        fun sum(): Double {
            var value = product()
            while (true) {
                value = when {
                    take('+') -> value + product()
                    take('-') -> value - product()
                    else -> return value
                }
            }
        }

        private fun product(): Double {
            var value = unary()
            while (true) {
                value = when {
                    take('*') -> value * unary()
                    take('/') -> value / unary()
                    else -> return value
                }
            }
        }

        private fun unary(): Double = when {
            take('-') -> -unary()
            take('+') -> unary()
            else -> operand()
        }

        private fun operand(): Double {
            if (take('(')) {
                val value = sum()
                require(take(')')) { "')' expected" }
                return value
            }
            val start = skipSpaces()
            require(start < text.length) { "operand expected" }
            if (text[start].isDigit() || text[start] == '.') {
                while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
                return requireNotNull(text.substring(start, pos).toDoubleOrNull()) { "bad number" }
            }
            while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '_')) pos++
            require(pos > start) { "unexpected '${text[start]}'" }
            return requireNotNull(variables[text.substring(start, pos)]) { "unknown variable" }
        }
    }
}

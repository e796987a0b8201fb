/*
 * Formats money for display using fixed symbols under Locale.ROOT, so the output does not follow
 * the device locale.
 */
package com.jalleza.pos.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class Converter {
    companion object {
        /**
         * Whole rupiah grouped by thousands with "." and no prefix: 150000.0 gives "150.000".
         */
        fun rupiah(number: Double): String {
            val symbols = DecimalFormatSymbols(Locale.ROOT)
            symbols.groupingSeparator = '.'
            symbols.decimalSeparator = ','
            // The pattern has no fraction digits, so 1500.5 rounds half-even to "1.500".
            return DecimalFormat("#,##0", symbols).format(number)
        }
    }
}

/*
 * Removes group separators and every other ISO control character from a barcode, keeping all other
 * characters in order.
 */
package com.bravilin.ui.qliqconnect.barcode

object BarcodeString {
    fun filterCharacters(code: String): String {
        // group separator char 0x1D
        val str = code.replace("\u001d", "")
        val buf = StringBuilder()
        str.forEach {
            if (!it.isISOControl()) {
                buf.append(it)
            }
        }
        return buf.toString()
    }
}

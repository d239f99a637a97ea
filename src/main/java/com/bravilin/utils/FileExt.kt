/*
 * Picks a file that does not yet exist in path by numbering the name.
 */
package com.bravilin.utils

import java.io.File

fun getUniqueFile(name: String, ext: String, path: String): File {
    var count = 0
    var file = File(path, "$name$ext")

    while (file.exists()) {
        count++
        file = File(path, "$name($count)$ext")
    }
    return file
}

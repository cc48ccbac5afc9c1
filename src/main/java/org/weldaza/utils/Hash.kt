/*
 * Computes the lowercase hex digest of a file or stream. The input is read in 4 KiB chunks, and
 * each chunk is fed to a MessageDigest for the algorithm named by the enum constant. Both
 * overloads close their input when they finish.
 */
package org.weldaza.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

enum class Hash(private val type: String) {
    SHA1("SHA1");

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun checksum(input: File): String {
        FileInputStream(input).use { fis ->
            val buffer = ByteArray(1024 * 4)
            val complete = MessageDigest.getInstance(type)
            var numRead: Int

            do {
                numRead = fis.read(buffer)

                if (numRead > 0)
                    complete.update(buffer, 0, numRead)
            } while (numRead > 0)

            // Each byte becomes two hex digits, so a 20-byte SHA1 digest gives 40 characters. A
            // negative byte such as -1 formats as "ff".
            return complete.digest().joinToString("") {
                "%02x".format(it)
            }
        }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun checksum(input: InputStream): String {
        input.use { ins ->
            val buffer = ByteArray(1024 * 4)
            val complete = MessageDigest.getInstance(type)
            var numRead: Int

            do {
                numRead = ins.read(buffer)

                if (numRead > 0)
                    complete.update(buffer, 0, numRead)
            } while (numRead > 0)

            return complete.digest().joinToString("") {
                "%02x".format(it)
            }
        }
    }
}

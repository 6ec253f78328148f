package net.jalvinex.base.common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object ObjectCopier {
    /** A calling code as the four-digit account prefix, e.g. "86" -> "0086". */
    @JvmStatic
    fun formatCountryCode(code: String): String = code.trim().removePrefix("+").padStart(4, '0')

    /** A deep copy of a Serializable object graph, by serializing it and reading it back. */
    @JvmStatic
    fun deepCopy(source: Serializable): Any {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(source) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() }
    }
}

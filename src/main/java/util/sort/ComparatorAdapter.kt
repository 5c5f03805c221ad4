/*
 * Comparator with two modes. Kind 0 passes the stored payload and both arguments, cast to byte
 * arrays, to Cbor.a. Any other kind invokes the payload itself as a two-argument comparison
 * function.
 */
package util.sort

import androidx.credentials.webauthn.Cbor

import java.io.Serializable
import java.util.Comparator

import kotlin.jvm.internal.z_2

internal class ComparatorAdapter(val payload: Serializable, val kind: Int): Comparator<Any> {

    override fun compare(arg0: Any, arg1: Any): Int {
        when (kind) {
            0 -> return Cbor.a(payload as z_2, (arg0 as ByteArray), (arg1 as ByteArray))
            else -> return (payload as (Any, Any) -> Int).invoke(arg0, arg1)
        }
    }
}

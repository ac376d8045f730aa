/*
 * Reverses text that was processed with an RSA-style key by raising hex-encoded blocks to a stored
 * exponent modulo a stored modulus. The constructor unpacks both numbers from the embedded Base64
 * key, and the public decryptString uses them.
 */
package see.rfid.antifake.utils

import android.util.Base64
import java.math.BigInteger

class RSAUtil {

    private var biN: BigInteger
    private var biE: BigInteger

    init {
        //最初，初始化公钥
        val publicKeys = Base64.decode(rsa_key, Base64.DEFAULT)
        //获取长度
        val bs = ByteArray(publicKeys[0].toInt())
        // The first decoded byte gives the exponent length; for a value of 3, bytes 1 to 3 form
        // the exponent and the rest form the modulus.
        val bs2 = ByteArray(publicKeys.size - 1 - publicKeys[0])
        var bs1index = 0
        var bs2index = 0
        for (i in 1 until publicKeys.size) {
            if (i > bs.size) {
                bs2[bs2index] = publicKeys[i]
                bs2index += 1
            } else {
                bs[bs1index] = publicKeys[i]
                bs1index += 1
            }
        }
        biE = BigInteger(bs)
        // The signum 1 keeps the modulus positive even when its top bit is set.
        biN = BigInteger(1, bs2)
    }


    fun decryptString(encryptString: String): String {
        var sourceString = encryptString
        try {
            sourceString = decryptString(sourceString, biE, biN)
        } catch (ex: Exception) {
            // Any failure, such as a non-hex block, returns the input unchanged.
            return encryptString
        }

        return sourceString
    }

    private fun decryptString(encryptString: String, exponent: BigInteger, modulus: BigInteger): String {
        //返回值
        val builder = StringBuilder()
        // Blocks are separated by '@', and empty pieces from repeated or trailing separators are
        // skipped.
        val es = encryptString.split('@')
        for (i in es.indices) {
            if (es[i].isNotEmpty()) {
                val cipher = BigInteger(es[i], 16)
                val msgBytes = cipher.modPow(exponent, modulus).toByteArray()
                // The bytes are read with the platform default charset.
                builder.append(String(msgBytes))
            }
        }
        return builder.toString()
    }

    companion object {
        //rsa公钥
        private val rsa_key = "AwEAAdAitcoEIixLhE17iPiu423LFYg0hgXng+M9hFzTqx6leOYNR/Kdy3ZeKzvWgDE37QSgWviIkpyhOTjAaqWOzzuLpmSLCugo3jQtLQJjVSDwuaHKUBthK5FiZy+06jgTAIdlIbZ6+ksDfbCVToOYVD6kfm6OYdJH/72Z/FMHc9Eh"
    }

}

package see.rfid.antifake.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES/ECB/PKCS5Padding over UTF-8 text, the cipher text as Base64 (NO_WRAP). The one-argument forms use
 * the same 16-byte key that the QR payload names.
 */
object EncryptUtil {
    private const val KEY = "YOUR_AES_KEY_16B"

    fun aesEncrypt(text: String, key: String = KEY): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray()), Base64.NO_WRAP)

    // An unset value (null or "") decrypts to "" without throwing.
    fun aesDecrypt(text: String?): String =
        if (text.isNullOrEmpty()) "" else String(cipher(Cipher.DECRYPT_MODE, KEY).doFinal(Base64.decode(text, Base64.NO_WRAP)))

    private fun cipher(mode: Int, key: String): Cipher =
        Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key.toByteArray(), "AES")) }
}

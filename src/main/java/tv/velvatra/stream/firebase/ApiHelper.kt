/*
 * Decrypts Base64 AES/CBC ciphertext with a key and IV stored as Base64 text behind a package-name
 * prefix. The key and IV builders prepend the Base64 form of the app's package name, and
 * decryptString strips that same prefix before decoding, so all three places must encode it with
 * identical flags.
 */
package tv.velvatra.stream.firebase

import android.content.Context
import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ApiHelper {


    private fun encryptedSecretKeyGen(context: Context): String {
        return Base64.encodeToString(
            context.packageName.toByteArray(), Base64.DEFAULT
        ) + "+XBb3lvnCBxNrJeP4MihpCMY1uPG0f5oOos073KmSc4="
    }

    private fun encryptedIvKey(context: Context): String {
        return Base64.encodeToString(
            context.packageName.toByteArray(), Base64.DEFAULT
        ) + "rc5r6eb7xql9cpVsykEqmw=="
    }

    fun decryptString(context: Context, strCipherText: String): String {
        val packageName =
            Base64.encodeToString(context.packageName.toByteArray(), Base64.DEFAULT)
        // The prefix strip matches only because it uses the same DEFAULT flags, trailing line
        // break included.
        val secretKeyGen =
            Base64.decode(encryptedSecretKeyGen(context).replace(packageName, ""), Base64.DEFAULT)
        val keyThing =
            Base64.decode(encryptedIvKey(context).replace(packageName, ""), Base64.DEFAULT)
        val encrypted = Base64.decode(strCipherText, Base64.DEFAULT)
        val originalKey: Key = SecretKeySpec(secretKeyGen, 0, secretKeyGen.size, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        val normalKey =
            SecretKeySpec(originalKey.encoded, "AES")
        cipher.init(Cipher.DECRYPT_MODE, normalKey, IvParameterSpec(keyThing))
        // doFinal throws if the key, IV or padding does not fit the ciphertext.
        var szsDialogMsgTitle = String(cipher.doFinal(encrypted))
        if (szsDialogMsgTitle.isNotEmpty()) {
            // Every occurrence of this marker is removed from the plaintext.
            val packageName1 = "tv.velvatra.lib"
            if (szsDialogMsgTitle.contains(packageName1)) {
                szsDialogMsgTitle = szsDialogMsgTitle.replace(packageName1, "")
            }
        }
        return szsDialogMsgTitle
    }


}

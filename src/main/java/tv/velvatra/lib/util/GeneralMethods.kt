/*
 * Groups stateless Android helpers in one singleton: a permission dialog, a device-derived
 * identifier, delayed posting, string decryption, device and app info, keyboard hiding,
 * connectivity checks, validation, rounding and tinting. The two private key builders feed only
 * decryptString, which strips back off the Base64 package-name prefix they add and uses the rest.
 * getPseudoUniqueID logs through SnappLog and falls back to defaults when a lookup throws, so an
 * identifier is still produced.
 */
package tv.velvatra.lib.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.JvmStatic
import tv.velvatra.lib.R
import tv.velvatra.lib.callbacks.IPermissionDialogCallback
import tv.velvatra.stream.firebase.utils.SnappLog

object GeneralMethods {

    /**
     * Shows nothing when the activity or callback is null; the dialog cannot be cancelled, so the
     * user must pick a button, and each button runs its callback before dismissing.
     */
    @JvmStatic
    fun createPermissionDialog(
        activity: Activity?,
        message: String?,
        onDialogButtonClickCallback: IPermissionDialogCallback?
    ) {

        if (activity == null || onDialogButtonClickCallback == null) {
            return
        }

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.velvatra_dialog_permission_title))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(activity.getString(R.string.velvatra_dialog_permission_approve)) { dialog, _ ->
            onDialogButtonClickCallback.onPositiveButtonCallback()
            dialog?.dismiss()
        }
        builder.setNegativeButton(activity.getString(R.string.velvatra_cancel)) { dialog, _ ->
            onDialogButtonClickCallback.onCancelButtonCallback()
            dialog?.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }


    /**
     * Returns the Base64 package name plus a fixed suffix; decryptString removes the prefix, so
     * only the suffix serves as the IV.
     */
    private fun encryptedIvKey(context: Context): String {
        return Base64.encodeToString(
            context.packageName.toByteArray(),
            Base64.DEFAULT
        ).plus("BASE64_IV_PLACEHOLDER")
    }

    /**
     * Built like encryptedIvKey; the suffix left after decryptString strips the prefix is decoded
     * into the AES key.
     */
    private fun encryptedSecretKeyGen(context: Context): String {
        return Base64.encodeToString(
            context.packageName.toByteArray(),
            Base64.DEFAULT
        ).plus("BASE64_SECRET_KEY_PLACEHOLDER")
    }

    /**
     * Combines ANDROID_ID, package and build fields and the serial into the letter n followed by a
     * UUID string.
     */
    @JvmStatic
    fun getPseudoUniqueID(context: Context): String {

        var androidId = 0L
        try {
            // Reads the first six characters as hex, e.g. a1b2c3 gives 10597059; a null, short or
            // non-hex value throws and leaves androidId at 0.
            androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ).substring(0, 6).toLong(16)
        } catch (error: Exception) {
            SnappLog.log("GeneralMethods-> getPseudoUniqueID-> error $error")
        }

        SnappLog.log("GeneralMethods-> getPseudoUniqueID-> android id is: $androidId")

        // Each length % 10 binds before +, so every term appends one digit; a 23-character package
        // name appends 3.
        val pseudoId = "35" +
                androidId +
                context.packageName.length % 10 +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10

        SnappLog.log("GeneralMethods-> getPseudoUniqueID-> pseudoId id is: $pseudoId")

        var serial: String?

        try {
            // If the reflective read throws, the literal serial is hashed instead.
            serial = Build::class.java.getField("SERIAL").get(null).toString()

        } catch (e: Exception) {
            SnappLog.log("GeneralMethods-> getPseudoUniqueID-> TRY CATCH ERROR: " + e.message)
            serial = "serial"
        }

        // The two 32-bit hash codes are sign-extended to longs and become the UUID's most and
        // least significant halves.
        val udid = "n${UUID(pseudoId.hashCode().toLong(), serial.hashCode().toLong())}"

        SnappLog.log("GeneralMethods-> getPseudoUniqueID-> UDID is: $udid")

        return udid
    }

    fun customHandler(runnable: () -> Unit, delayTime: Long) {
        // The no-argument Handler binds to the calling thread's Looper, so the caller's thread
        // must have one.
        Handler().postDelayed({ runnable() }, delayTime)
    }

    /**
     * Takes Base64 ciphertext, decodes the leftover suffixes into key and IV, and decrypts with
     * AES-CBC and PKCS5 padding.
     */
    fun decryptString(context: Context, strCipherText: String): String {
        val keyValue =
            Base64.encodeToString(
                context.packageName.toByteArray(),
                Base64.DEFAULT
            )
        val encryptedSecretKey =
            encryptedSecretKeyGen(context).replace(keyValue, "")
        val encryptedIvKey = encryptedIvKey(context).replace(keyValue, "")

        val cipherText:
                ByteArray = Base64.decode(strCipherText, Base64.DEFAULT)

        val decodedKey:
                ByteArray =
            Base64.decode(encryptedSecretKey, Base64.DEFAULT)

        val iv: ByteArray =
            Base64.decode(encryptedIvKey, Base64.DEFAULT)

        // Cipher.init throws unless the key is 16, 24 or 32 bytes and the IV is 16 bytes.
        val originalKey = SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
        var cipher =  Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(originalKey.encoded, "AES"),
            IvParameterSpec(iv)
        )

        // doFinal throws when the padding is invalid, as with a wrong key or altered text; the
        // bytes become a String in the platform default charset.
        var decryptedPlainText = cipher.doFinal(cipherText)
        var result =  String(decryptedPlainText)

        if (result.isNotEmpty()) {
            // Removes every occurrence of the library package name.
            result = result.replace("tv.velvatra.lib", "")
        }

        return result
    }

    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label is plain text rather than a string resource.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            stringId
        )
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Case-insensitive, so Google with Pixel 7 gives Google Pixel 7, while samsung with
        // Samsung Galaxy gives just the model.
        return if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
            model
        } else {
            manufacturer + " " + model
        }
    }

    fun getDeviceOS(): String {
        return Build.VERSION.RELEASE
    }

    fun hideKeyboard(activity: Activity?) {
        activity?.let { currentActivity ->
            val view: View? = currentActivity.currentFocus
            view?.let {
                val imm = currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    fun isAppRunning(context: Context): Boolean {
        val activityManager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procInfos = activityManager.runningAppProcesses
        for (i in procInfos.indices) {
            if (procInfos[i].processName == context.packageName) {
                return true
            }
        }
        return false
    }

    fun isInternetAvailable(context: Context?): Boolean {

        // A null context counts as connected.
        if (context == null) {
            return true
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Before Android 10 the active network decides; from 10 on, any network with the INTERNET
        // capability counts, active or not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //should check null because in airplane mode it will be null
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        } else {
            val networks = cm.allNetworks
            var hasInternet = false
            if (networks.isNotEmpty()) {
                for (network in networks) {
                    val nc = cm.getNetworkCapabilities(network)
                    if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        hasInternet = true
                    }
                }
            }
            return hasInternet
        }
    }

    fun isStringsEquals(inputA: String?, inputB: String?): Boolean {
        // Two nulls or two empty strings are not equal here.
        return isValidString(inputA) && isValidString(inputB) && inputA == inputB
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null || target.isEmpty()) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    fun isValidString(input: String?): Boolean {
        return !TextUtils.isEmpty(input)
    }

    fun roundOffDecimal(number: Double): Double? {
        // A point as decimal separator in every locale, so that toDouble can read the result.
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        // CEILING rounds toward positive infinity: 1.231 becomes 1.24, -1.239 becomes -1.23, and
        // 2.0 formats as 2.
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    fun setTintColor(context: Context, imageView: ImageView, color: Int) {
        // color is a resource id, resolved to an ARGB value first.
        imageView.setColorFilter(ContextCompat.getColor(context, color))
    }

    fun setTintTransparent(context: Context, imageView: ImageView) {
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.transparent))
    }
}

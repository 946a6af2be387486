/*
 * Keeps two process-wide values in a singleton, a camera-running flag and the current chat id,
 * which stay as set until callers change them.
 */
package tv.velvatra.lib.util

object FrontActivityManager {

    private var cameraActivityRunning = false
    private var currentChat: String? = null

    fun isCameraActivityRunning(): Boolean = cameraActivityRunning

    fun setCameraActivityRunning(isRunning: Boolean) {
        cameraActivityRunning = isRunning
    }


    fun setChatActivityRunningWithChat(chatId: String?){
        currentChat = chatId
    }

    /**
     * A null argument never matches, because a null current chat returns false before the
     * comparison.
     */
    fun isChatActivityRunningWithChat(chatId: String?): Boolean =
        currentChat != null && currentChat == chatId

}

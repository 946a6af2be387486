package tv.velvatra.lib.util

object FrontActivityManager {

    var isCameraActivityRunning = false
    private var currentChat: String? = null


    fun setChatActivityRunningWithChat(chatId: String?){
        currentChat = chatId
    }

    /**
     * A null chat id never matches, even when no chat is set.
     */
    fun isChatActivityRunningWithChat(chatId: String?): Boolean =
        currentChat != null && currentChat == chatId

}

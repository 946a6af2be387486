/*
 * Relays upload events to at most one callback held in a singleton, and registering replaces any
 * earlier one. Progress and success keep the callback, while errors and cancels notify it and then
 * clear it, so later events are dropped.
 */
package tv.velvatra.lib.util

import tv.velvatra.lib.callbacks.IUploadCallback

object UploadProgressSingleton {

    private var callback : IUploadCallback?  = null

    fun registerCallback(callback: IUploadCallback?){
        this.callback = callback
    }

    fun unregisterCallback(){
        callback = null
    }

    fun updateProgress(progress: Int){
        callback?.onUploadProgress(progress)
    }

    fun uploadError(error: String?){
        callback?.onError(error)
        unregisterCallback()
    }

    fun uploadCompleted(){
        callback?.onUploadSuccess()
    }

    fun uploadCanceled(){
        callback?.onUploadCanceled()
        unregisterCallback()
    }

}

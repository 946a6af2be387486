/*
 * Fetches reporter feature flags for an affiliate through the callable function
 * "getReporterFeatureFlags" and stores them in FeatureFlagManager. A single shared instance is
 * handed out by getInstance. getFeatureFlags returns a cold flow that checks the id, awaits the
 * private fetch, stores the parsed flags and emits one Success or Failure item. Its body runs on
 * the IO dispatcher.
 */
package tv.velvatra.lib.repository

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.tasks.await
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.managers.FeatureFlagManager
import tv.velvatra.lib.pojos.ReporterFlag
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

class SplashRepository private constructor(context: Context) : BaseRepository(context) {

    companion object {
        private const val TAG = "VelvatraRepository"
        private var instance: SplashRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SplashRepository {
            // The synchronized check creates the instance once, so later calls ignore their
            // context argument.
            if (instance == null) {
                instance = SplashRepository(context.applicationContext)
            }
            return instance!!
        }
    }

    private suspend fun getFeatureFlagsFromFirebase(affiliateId: String?): ReporterFlag? {
        SnappLog.log("SplashRepository-> getFeatureFlagsFromFirebase")
        val params = HashMap<String, Any?>()
        params["affiliateId"] = affiliateId
        // Errors from the call or the await are not caught here; they escape to the flow's catch
        // operator in getFeatureFlags.
        val result = functions.getHttpsCallable("getReporterFeatureFlags").call(params).await()
        SnappLog.log("SplashRepository-> getFeatureFlagsFromFirebase -> result: ${result?.data?.toString()}")
        try {
            val gson = Gson()
            // The result data goes through JSON so Gson can map it onto ReporterFlag, and any
            // conversion error yields null.
            val mapJson = gson.toJson(result!!.data)
            SnappLog.log("SplashRepository-> getFeatureFlagsFromFirebase SUCCESS")
            return gson.fromJson(mapJson, ReporterFlag::class.java)
        } catch (e: Exception) {
            SnappLog.log("SplashRepository: getFeatureFlagsFromFirebase: ERROR PARSING DATA: $e")
        }
        return null
    }

    public fun getFeatureFlags(affiliateId: String?): Flow<ResultItem<BaseResponse>> = flow {
        SnappLog.log("SplashRepository-> getFeatureFlags: starting point")
        // This runs before the id is checked, so it happens even when the request is rejected.
        FeatureFlagManager.dataFetched()
        if (affiliateId.isNullOrEmpty()) {
            emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, "affiliateId is null"))
            return@flow
        }
        val featureFlag = getFeatureFlagsFromFirebase(affiliateId)
        SnappLog.log("SplashRepository-> getFeatureFlags: featureFlag is: $featureFlag")
        if (featureFlag == null) {
            emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, "featureFlag is null"))
            return@flow
        }
        FeatureFlagManager.setData(featureFlag)
        emit(ResultItem.Success(BaseResponse()))
    }.catch { e ->
        SnappLog.log("SplashRepository-> getFeatureFlags: FLOW ERROR! ${e.message}")
        // Any exception thrown upstream becomes a BAD_REQUEST Failure instead of ending the flow
        // with an error.
        emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message.toString()))
    }.flowOn(Dispatchers.IO)

}

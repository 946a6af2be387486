package tv.velvatra.lib.managers

import tv.velvatra.lib.pojos.ReporterFlag
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * The reporter's feature flags from the "getReporterFeatureFlags" callable, as SplashRepository
 * last fetched them. A flag that was never fetched counts as off.
 */
object FeatureFlagManager {
    private const val TAG = "FeatureFlagManager"

    private var reporterFlag: ReporterFlag? = null

    fun dataFetched() {
        SnappLog.log("$TAG-> dataFetched")
    }

    fun setData(reporterFlag: ReporterFlag) {
        SnappLog.log("$TAG-> setData: $reporterFlag")
        this.reporterFlag = reporterFlag
    }

    fun isNewStreamingSdk(): Boolean = reporterFlag?.flags?.newStreamingSDK == true
}

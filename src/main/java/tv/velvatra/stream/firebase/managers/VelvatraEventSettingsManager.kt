/*
 * Holds process-wide reporter event settings: two flags and a bitrate cap, where -1 means no cap
 * was supplied. clear() puts all three back to their starting values.
 */
package tv.velvatra.stream.firebase.managers

object VelvatraEventSettingsManager {
    var reporterInitiatedEvents: Boolean = true
    var reporterUploadedFiles: Boolean = true
        private set
    var maxReporterBitrate: Long = -1L
        private set

    fun setReporterUploadedFile(reporterUploadedFiles: Boolean) {
        this.reporterUploadedFiles = reporterUploadedFiles
    }

    fun setMaxReporterBitrate(maxReporterBitrate: Long?) {
        // A null argument is stored as -1, the same value that clear() restores.
        this.maxReporterBitrate = maxReporterBitrate ?: -1L
    }

    fun clear() {
        reporterInitiatedEvents = true
        reporterUploadedFiles = true
        maxReporterBitrate = -1L
    }
}

/*
 * Carries one broadcast's identifiers, reporter details, optional streaming server and SDK version
 * as a Parcelable. PermissionsFragment reads it from its arguments and passes it on to the camera
 * destination. writeToParcel and the parcel constructor use one fixed field order, with an int
 * flag in front of the optional server. The derived properties normalise the storage bucket
 * values.
 */
package tv.velvatra.stream.camera2.video.pojos

import android.os.Parcel
import android.os.Parcelable
import tv.velvatra.stream.camera2.video.utils.Utils

data class BroadcastModel(
    val eventId: String,
    val affiliateId: String,
    val location: String? = null,
    val reporterImageUrl: String? = null,
    val reporterId: String,
    val reporterName: String? = null,
    var streamingServer: StreamingServerModel? = null,
    val velvatraSdkVersion: String
) : Parcelable {
    /**
     * Fields are read in exactly writeToParcel's order, and a flag of 0 means no server follows.
     * Required strings are asserted with !!, so a null in those places throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else StreamingServerModel.CREATOR.createFromParcel(parcel),
        parcel.readString()!!) {

    }

    val storageBucketName get() = Utils.getStorageBucketName(streamingServer?.storageBucket)

    val storageBucketCDN: String get() {
        // A null or empty CDN on the server, or no server at all, falls back to the default base.
        if (streamingServer?.storageBucketCDN.isNullOrEmpty()) return "https://cdn.example/"
        // Ensures a trailing slash: "cdn/x" becomes "cdn/x/", while "cdn/x/" is returned as it is.
        return if (streamingServer?.storageBucketCDN?.endsWith("/") == true) {
            streamingServer?.storageBucketCDN!!
        } else {
            "${streamingServer?.storageBucketCDN!!}/"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(affiliateId)
        parcel.writeString(location)
        parcel.writeString(reporterImageUrl)
        parcel.writeString(reporterId)
        parcel.writeString(reporterName)
        // The flag tells the reader whether the server's own fields follow inline.
        if (streamingServer == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            streamingServer!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(velvatraSdkVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android needs the CREATOR companion to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<BroadcastModel> {
        override fun createFromParcel(parcel: Parcel): BroadcastModel {
            return BroadcastModel(parcel)
        }

        override fun newArray(size: Int): Array<BroadcastModel?> {
            return arrayOfNulls(size)
        }
    }
}

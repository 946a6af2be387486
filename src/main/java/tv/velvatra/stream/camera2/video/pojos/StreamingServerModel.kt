/*
 * Holds one region's speed-test, streaming, viewing and storage locations as nullable strings,
 * read from Firebase Realtime Database and passed between Android components as a Parcelable. The
 * defaults give Firebase mapping the no-argument constructor it needs, and stored keys with no
 * matching field are ignored.
 */
package tv.velvatra.stream.camera2.video.pojos

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class StreamingServerModel(var region: String? = null,
                                var speedTestServer: String? = null,
                                var streamingServer: String? = null,
                                var viewingServer: String? = null,
                                var storageBucket: String? = null,
                                var storageBucketCDN: String? = null,
                                var uploadsBucket: String? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamingServerModel> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(speedTestServer)
        parcel.writeString(streamingServer)
        parcel.writeString(viewingServer)
        parcel.writeString(storageBucket)
        parcel.writeString(storageBucketCDN)
        parcel.writeString(uploadsBucket)
    }

    class Creator : Parcelable.Creator<StreamingServerModel> {
        /**
         * Reads positionally, so the order here must match writeToParcel exactly; null strings
         * come back intact because every field is nullable.
         */
        override fun createFromParcel(parcel: Parcel): StreamingServerModel {
            return StreamingServerModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<StreamingServerModel?> {
            return arrayOfNulls(size)
        }
    }
}

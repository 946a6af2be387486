/*
 * Holds an upload's content Uri, file path and name, progress percentage, event id and image flag,
 * and moves them between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, the Parcel constructor reads them back in that order, and CREATOR hands unparceling
 * to that constructor.
 */
package tv.velvatra.lib.pojos

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class UploadVideoObject(
    var uri: Uri,
    var filePath: String? = null,
    var fileName: String? = null,
    var uploadPercent: Int = 0,
    var eventId: String? = null,
    var isImageFile: Boolean? = false
): Parcelable {

    /**
     * Reads fields in writeToParcel's order; a missing uri throws through the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(UploadVideoObject::class.java.classLoader)!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    /**
     * Only filePath, fileName and eventId are checked; uri and uploadPercent are not.
     */
    fun isValid(): Boolean = !filePath.isNullOrEmpty() && !fileName.isNullOrEmpty() && !eventId.isNullOrEmpty()
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeInt(uploadPercent)
        parcel.writeString(eventId)
        // Nullable boolean: 0 for null, otherwise 1 followed by the value
        parcel.writeInt(isImageFile?.let { boolean ->
            parcel.writeInt(1)
            // The inner writeInt(1) runs before the outer write, so a true flag yields 1 then 1.
            if (boolean) 1 else 0
        }?: 0)
    }

    companion object CREATOR : Parcelable.Creator<UploadVideoObject> {
        override fun createFromParcel(parcel: Parcel): UploadVideoObject {
            return UploadVideoObject(parcel)
        }

        override fun newArray(size: Int): Array<UploadVideoObject?> {
            return arrayOfNulls(size)
        }
    }


}

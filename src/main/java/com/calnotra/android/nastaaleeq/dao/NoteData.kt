package com.calnotra.android.nastaaleeq.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * A note as the note screens hold and pass it. Colours, font and texture are palette indices;
 * -1 and "" mark a background source that is not used.
 */
class NoteData(
    var id: Long, var title: String, var body: String, var path: String,
    var textColor: Int, var backgroundColor: Int, var font: Int, var photoUrl: String,
    var progress: Int, var texture: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt(),
        parcel.readString()!!, parcel.readInt(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id); dest.writeString(title); dest.writeString(body); dest.writeString(path)
        dest.writeInt(textColor); dest.writeInt(backgroundColor); dest.writeInt(font)
        dest.writeString(photoUrl); dest.writeInt(progress); dest.writeInt(texture)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NoteData> {
        override fun createFromParcel(parcel: Parcel) = NoteData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NoteData>(size)
    }
}

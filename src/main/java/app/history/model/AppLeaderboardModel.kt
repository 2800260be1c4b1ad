/*
 * Lets a leaderboard travel in a Parcel as well as sit in a Room table. writeToParcel and the
 * Parcel constructor handle id, date and users in one order, so a new field belongs in both at the
 * same place.
 */
package app.history.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved leaderboard: when it was taken and the users it ranked.
 */
@Entity
data class AppLeaderboardModel(
    @PrimaryKey var id: Long,
    var date: String?,
    var listUsers: List<UserInfo>?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.createTypedArrayList(UserInfo.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(date)
        parcel.writeTypedList(listUsers)
    }

    override fun describeContents(): Int = 0

    /**
     * Kotlin emits this named companion as the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<AppLeaderboardModel> {
        override fun createFromParcel(parcel: Parcel) = AppLeaderboardModel(parcel)
        override fun newArray(size: Int): Array<AppLeaderboardModel?> = arrayOfNulls(size)
    }
}

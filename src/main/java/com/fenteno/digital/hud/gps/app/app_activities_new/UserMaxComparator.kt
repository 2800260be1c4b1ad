/*
 * Orders UserInfo by maximum speed, highest first, for leaderboard sorting.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class UserMaxComparator : Comparator<UserInfo> {

    override fun compare(o1: UserInfo, o2: UserInfo): Int {
        // For userMax 90 against 60 this returns -1, so 90 sorts ahead.
        if (o1.userMax > o2.userMax) {
            return -1
        } else if (o1.userMax < o2.userMax) {
            return +1
        }
        return 0
    }
}

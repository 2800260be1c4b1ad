/*
 * Orders UserInfo by average speed, highest first, for leaderboard sorting.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class UserAvgComparator : Comparator<UserInfo> {

    /**
     * Equal averages return 0, so Collections.sort, being stable, keeps their earlier order.
     */
    override fun compare(o1: UserInfo, o2: UserInfo): Int {
        if (o1.userAvg > o2.userAvg) {
            return -1
        } else if (o1.userAvg < o2.userAvg) {
            return +1
        }
        return 0
    }
}

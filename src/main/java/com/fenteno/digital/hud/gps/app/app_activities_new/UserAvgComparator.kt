package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

/**
 * Descending by userAvg, highest first. Ties return 0, and Collections.sort is stable, so tied
 * users keep their prior order.
 */
class UserAvgComparator : Comparator<UserInfo> {

    override fun compare(obj1: UserInfo, obj2: UserInfo): Int {
        if (obj1.userAvg > obj2.userAvg) {
            return -1
        } else if (obj1.userAvg < obj2.userAvg) {
            return +1
        }
        return 0
    }
}

/*
 * Orders UserInfo by distance, largest first, using numbers parsed from the distance strings.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import app.util.StringUtils
import java.util.Comparator

class UserDistanceComparator : Comparator<UserInfo> {

    override fun compare(o1: UserInfo, o2: UserInfo): Int {

        // If parsing gives 12.5 and 3.0, then 12.5 ranks first, where a plain string compare would
        // rank "3" first.
        var distanceOne = StringUtils.getDoubleFromString(o1.userDistance.trim())
        var distanceTwo = StringUtils.getDoubleFromString(o2.userDistance.trim())



        if (distanceOne > distanceTwo) {
            return -1
        } else if (distanceOne < distanceTwo) {
            return +1
        }
        return 0;
    }
}

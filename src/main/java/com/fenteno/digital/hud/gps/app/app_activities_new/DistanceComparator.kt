/*
 * Orders UserInfo entries by userDistance, largest first, comparing trimmed strings as numbers.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import app.util.StringUtils
import java.util.Comparator

class DistanceComparator: Comparator<UserInfo> {
    override fun compare(o1: UserInfo, o2: UserInfo): Int {
       // Each comparison re-parses both trimmed strings through StringUtils.getDoubleFromString;
       // the larger parsed value returns -1 and sorts first, equal values return 0.
       return if (StringUtils.getDoubleFromString(o1.userDistance.trim()) > StringUtils.getDoubleFromString(o2.userDistance.trim())) {
            -1
       } else if (StringUtils.getDoubleFromString(o1.userDistance.trim()) < StringUtils.getDoubleFromString(o2.userDistance.trim())) {
           1
   }else{
           0
       }
    }

}

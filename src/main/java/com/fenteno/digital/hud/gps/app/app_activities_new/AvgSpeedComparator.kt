/*
 * Orders UserInfo entries by userAvg, highest first.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class AvgSpeedComparator: Comparator<UserInfo> {
    override fun compare(o1: UserInfo, o2: UserInfo): Int {
       // Example: averages 40 and 25 return -1, so 40 sorts ahead; equal averages return 0.
       return if (o1.userAvg > o2.userAvg) {
            -1
       } else if (o1.userAvg < o2.userAvg) {
           1
   }else{
           0
       }
    }

}

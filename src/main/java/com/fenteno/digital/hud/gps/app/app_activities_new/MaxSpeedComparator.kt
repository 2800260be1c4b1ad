/*
 * Orders UserInfo entries by userMax, highest first.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class MaxSpeedComparator: Comparator<UserInfo> {
    override fun compare(o1: UserInfo, o2: UserInfo): Int {
       // Example: maxima 120 and 90 return -1, putting 120 first; equal values return 0.
       return if (o1.userMax > o2.userMax) {
            -1
       } else if (o1.userMax < o2.userMax) {
           1
   }else{
           0
       }
    }

}

/*
 * Orders UserInfo by name in ascending order, using the names' own compareTo ordering.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class UserNameComparator : Comparator<UserInfo> {

    override fun compare(o1: UserInfo, o2: UserInfo): Int {
        return o1.userName.compareTo(o2.userName)
    }
}

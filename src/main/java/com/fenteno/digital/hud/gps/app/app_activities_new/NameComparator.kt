/*
 * Orders UserInfo entries by userName with String.compareTo, which compares character codes, so
 * "Zoe" sorts before "adam".
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

class NameComparator: Comparator<UserInfo> {
    override fun compare(o1: UserInfo, o2: UserInfo): Int {
        return o1.userName.compareTo(o2.userName)
    }

}

package com.fenteno.digital.hud.gps.app.app_activities_new

import app.history.model.UserInfo
import java.util.Comparator

/**
 * Ascending by userName's natural order. For String this is case-sensitive, so "Zoe" comes before
 * "adam".
 */
class UserNameComparator : Comparator<UserInfo> {

    override fun compare(obj1: UserInfo, obj2: UserInfo): Int {
        return obj1.userName.compareTo(obj2.userName)
    }
}

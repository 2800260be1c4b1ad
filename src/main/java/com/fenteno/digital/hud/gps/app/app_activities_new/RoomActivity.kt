package com.fenteno.digital.hud.gps.app.app_activities_new

import androidx.appcompat.app.AppCompatActivity
import app.ui.adapter.UserRoomAdapter
import app.util.SavingHelper

/**
 * What the admin room screens (AppSpeedRoomActivity, AppSpeedRoomServerActivity) share with the
 * invitation and popup-menu listeners that both of them create.
 */
abstract class RoomActivity : AppCompatActivity() {
    abstract var savingHelper: SavingHelper
    abstract var usersAdapter: UserRoomAdapter
    abstract fun moveToUsersMapActivity()
}

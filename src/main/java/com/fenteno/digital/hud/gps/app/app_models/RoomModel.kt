package com.fenteno.digital.hud.gps.app.app_models

/**
 * One member entry of a room in the older Firebase rooms: the member's user id.
 */
data class RoomModel(var userId: String = "")

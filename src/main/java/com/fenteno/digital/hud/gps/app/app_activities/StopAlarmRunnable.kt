package com.fenteno.digital.hud.gps.app.app_activities

import android.media.MediaPlayer

/**
 * Stops the alarm tone after the delay posted by playAlarm, ignoring errors from stop, and
 * releases its player.
 */
class StopAlarmRunnable(private val mediaPlayer: MediaPlayer) : Runnable {
    @Override
    override fun run() {
        try{
            mediaPlayer.stop()
        }catch (e:Exception){}
        mediaPlayer.release()
    }
}

/*
 * Shows saved leaderboard records in a one-column list and lets the user open a record or delete
 * one or all of them after a confirmation dialog. `onCreate` calls `initViews` first, because it
 * assigns the DAO that every later call uses, and only then loads the banner. `setAdapter` is the
 * only refresh path: it reads every row, orders the list and switches between the list and the
 * empty layout. Both delete paths call it again after the DAO deletion so the screen matches the
 * table.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenteno.digital.hud.gps.app.R
import app.ui.adapter.HistoryAdapter
import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import app.callback.ItemActionListener
import app.data.dao.AppLeaderboardDao
import app.history.model.AppLeaderboardModel
import java.util.Collections

class AppLeaderboardHistoryActivity : AppCompatActivity(), ItemActionListener {

    /**
     * Prefix for the `Log.d` output in `setAdapter`.
     */
    private val TAG = "AppLeaderboardHistory:"
    /**
     * Assigned in `initViews`; any use before that throws `UninitializedPropertyAccessException`.
     */
    private lateinit var myLeaderboardHistoryDao: AppLeaderboardDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_leaderboard_history)

        initViews()
        initAppBannerAd()

    }

    /**
     * The dialog cannot be cancelled, so the user must pick Delete or Cancel; exceptions while
     * building it are swallowed and no dialog appears.
     */
    private fun deleteAllItems(){
        try {
            val dialog = AlertDialog.Builder(this, R.style.CustomDialogTheme)
            dialog.setCancelable(false)
            dialog.setTitle("Delete History?")

            // After every row is removed, `setAdapter` finds an empty list and shows the empty
            // layout.
            dialog.setPositiveButton("Delete") { dialog, which ->
                myLeaderboardHistoryDao.deleteAllModels()
                setAdapter()
            }

            dialog.setNegativeButton("Cancel", CancelDeleteAllListener())

            dialog.setMessage("Are you sure to delete all items from history?")
            dialog.show()
        }catch (e : Exception){
        }
    }

    /**
     * Any failure is ignored, so the screen works without an ad.
     */
    private fun initAppBannerAd() {
        try {
            val linBanner: LinearLayout = findViewById(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this, linBanner)
        } catch (e: Exception) {
        }
    }

    private fun initViews(){

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.ivDeleteAll).setOnClickListener {
            deleteAllItems()
        }

        // `!!` throws if the database instance comes back null.
        myLeaderboardHistoryDao = MyAppSpeedometerDb.getRoomDatabaseInstance(this)!!.leaderboardDao

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A span count of 1 lays items out as a single column.
        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = gridLayoutManager
        setAdapter()

    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so deletions show up by
     * replacing the whole list.
     */
    private fun setAdapter() {
        val models = myLeaderboardHistoryDao.getAllModels()
        Log.d(TAG, "Db Size: ${models.size}")

        if (models.isNotEmpty()) {
            // Reverses the list in place, so rows appear in the opposite order to the one the DAO
            // returns.
            Collections.reverse(models)
            findViewById<ImageView>(R.id.ivDeleteAll).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.emptyLayout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

            // The activity is passed as both the context and the `ItemActionListener`, so the
            // adapter's clicks come back to `onItemClicked` and `onItemDeleted`.
            val adapter = HistoryAdapter(this@AppLeaderboardHistoryActivity, models as ArrayList, this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        } else {
            // `INVISIBLE`, unlike `GONE`, keeps the icon's space in the layout.
            findViewById<ImageView>(R.id.ivDeleteAll).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.emptyLayout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }

    /**
     * Puts the record under the key "Model" and passes the intent to `showSpeedometerMovingAd`
     * along with the interstitial, instead of starting the viewer directly.
     */
    override fun onItemClicked(myModel: AppLeaderboardModel) {
        try {
            val intent = Intent(this@AppLeaderboardHistoryActivity, AppLeaderboardHistoryViewerActivity::class.java)
            intent.putExtra("Model", myModel)
            SpeedometerInterstitialAds.showSpeedometerMovingAd(this@AppLeaderboardHistoryActivity, AdManager.speedoInterstitialAd, intent)
        }catch (e : Exception){
        }
    }

    /**
     * Deletes only the given record, then rebuilds the list; removing the last record switches to
     * the empty layout.
     */
    override fun onItemDeleted(myModel: AppLeaderboardModel) {
        try {
            val dialog = AlertDialog.Builder(this, R.style.CustomDialogTheme)
            dialog.setCancelable(false)
            dialog.setTitle("Delete item ?")

            dialog.setPositiveButton("Delete") { dialog, which ->
                myLeaderboardHistoryDao.deleteSingleModel(myModel)
                setAdapter()
            }

            dialog.setNegativeButton("Cancel", CancelDeleteItemListener())

            dialog.setMessage("Are you sure to delete this item from history?")
            dialog.show()
        }catch (e : Exception){
        }
    }

}

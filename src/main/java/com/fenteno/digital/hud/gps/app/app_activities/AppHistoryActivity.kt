/*
 * Lists saved trips from the Room database in reversed DAO order and lets the user open one,
 * delete one or clear them all. onCreate applies the theme and layout, then initViews wires the
 * buttons, gets the DAO and calls setAdapter, which chooses between the list and the empty view.
 * Each confirmed delete runs the DAO call and then setAdapter again, so the screen is rebuilt from
 * the database after every change. Taps in the list come back through ModelItemListener.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenteno.digital.hud.gps.app.R
import app.ui.adapter.TripHistoryAdapter
import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import app.data.dao.ModelDao
import app.callback.ModelItemListener
import app.history.model.Trip
import app.util.ThemeHelper
import java.util.ArrayList
import java.util.Collections

class AppHistoryActivity : AppCompatActivity(), ModelItemListener {

    /**
     * Set in initViews; setAdapter and both delete dialogs read this same DAO.
     */
    private lateinit var myAppSpeedoMeterDao: ModelDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.setActivityThemeFromPreferences(this)

        setContentView(R.layout.activity_app_history)

        initViews()

        initAppBannerAd()
    }

    private fun initViews() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.ivDeleteAll).setOnClickListener {
            deleteAllItems()
        }

        // The DAO must be assigned before the setAdapter call below, which reads
        // myAppSpeedoMeterDao.
        val db = MyAppSpeedometerDb.getRoomDatabaseInstance(this)
        myAppSpeedoMeterDao = db!!.speedometerDao

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A one-column grid, so items appear as a plain vertical list.
        recyclerView.layoutManager = GridLayoutManager(this, 1)

        setAdapter()
    }

    /**
     * Reloads every trip and switches the screen between two states. With trips, delete-all is
     * visible, the empty layout is gone and a new adapter is attached. With none, delete-all
     * becomes INVISIBLE but keeps its space, the empty layout shows and the list is GONE.
     */
    private fun setAdapter() {
        val myHistoryModelList = myAppSpeedoMeterDao.allModels
        if (myHistoryModelList.size > 0) {
            // Reverses the DAO list in place, so [A, B, C] is shown as C, B, A.
            Collections.reverse(myHistoryModelList)
            val deleteAll = findViewById<ImageView>(R.id.ivDeleteAll)
            deleteAll.visibility = View.VISIBLE
            val emptyLayout = findViewById<ConstraintLayout>(R.id.emptyLayout)
            emptyLayout.visibility = View.GONE
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            // This activity is passed as the listener, so adapter taps reach onItemClicked and
            // onItemDeleted.
            val adapter = TripHistoryAdapter(this, myHistoryModelList as ArrayList<Trip>, this)
            recyclerView.adapter = adapter
        } else {
            val deleteAll = findViewById<ImageView>(R.id.ivDeleteAll)
            deleteAll.visibility = View.INVISIBLE
            val emptyLayout = findViewById<ConstraintLayout>(R.id.emptyLayout)
            emptyLayout.visibility = View.VISIBLE
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * Any exception while loading the banner is caught and ignored, so the screen still opens.
     */
    private fun initAppBannerAd(){
        try {
            val container = findViewById<LinearLayout>(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this, container)
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the tapped Trip under the key "Model", which AppHistoryDetailsActivity reads back
     * with getParcelableExtra. The intent is handed to SpeedometerInterstitialAds together with
     * the shared interstitial rather than started here.
     */
    override fun onItemClicked(mySpeedoMeterModel: Trip?) {
        try {
            val intent = Intent(
                this,
                AppHistoryDetailsActivity::class.java
            )
            intent.putExtra("Model", mySpeedoMeterModel)
            SpeedometerInterstitialAds.showSpeedometerMovingAd(
                this,
                AdManager.speedoInterstitialAd,
                intent
            )
        } catch (e: Exception) {
        }
    }

    /**
     * setCancelable(false) means neither the back key nor an outside tap closes the dialog, so
     * only Delete or Cancel does.
     */
    override fun onItemDeleted(mySpeedoMeterModel: Trip?) {
        try {
            val dialogBuilder = AlertDialog.Builder(
                this,
                R.style.CustomDialogTheme
            )
            dialogBuilder.setCancelable(false)
            dialogBuilder.setTitle("Delete item ?")
            dialogBuilder.setMessage("Are you sure to delete this item from history?")
            dialogBuilder.setPositiveButton(
                "Delete"
            ) { _: DialogInterface?, _: Int ->
                myAppSpeedoMeterDao.deleteSingleModel(mySpeedoMeterModel)
                // Rebuilds the list so the removed trip disappears; if it was the last one, the
                // empty view appears.
                setAdapter()
            }
            dialogBuilder.setNegativeButton("Cancel", CancelItemDialogListener())
            dialogBuilder.create().show()
        }catch (e: Exception){
        }
    }

    /**
     * Same flow as onItemDeleted, but Delete clears every trip, and setAdapter then shows the
     * empty view.
     */
    private fun deleteAllItems() {
        try {
            val dialogBuilder = AlertDialog.Builder(
                this,
                R.style.CustomDialogTheme
            )
            dialogBuilder.setCancelable(false)
            dialogBuilder.setTitle("Delete History?")
            dialogBuilder.setMessage("Are you sure to delete all items from history?")
            dialogBuilder.setPositiveButton(
                "Delete"
            ) { _: DialogInterface?, _: Int ->
                myAppSpeedoMeterDao.deleteAllModels()
                setAdapter()
            }
            dialogBuilder.setNegativeButton("Cancel", CancelDialogListener())
            dialogBuilder.create().show()
        }catch (e: Exception){
        }
    }

    /**
     * super is not called, so back never simply finishes this activity; an intent for
     * AppHomeNewActivity goes to SpeedometerInterstitialAds instead.
     */
    override fun onBackPressed() {
        val intent = Intent(
            this,
            AppHomeNewActivity::class.java
        )
        SpeedometerInterstitialAds.showSpeedometerFinishingAd(
            this,
            AdManager.speedoInterstitialAd,
            intent
        )
    }

}

/*
 * Shows the users of a leaderboard entry passed in the intent and lets them be reordered by name,
 * max speed, average speed or distance. initViews wires the click handlers, takes the user list
 * from the intent, hands it to LeaderboardAdapter and starts with a name sort. Each sortDataBy…
 * method sorts listUsers in place with one of the comparators, asks the adapter to redraw, then
 * shows only the indicator view for the active column. Header taps and the sort dialog both lead
 * into these methods, but only header taps store the chosen order in SavingHelper.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenteno.digital.hud.gps.app.R
import app.ui.adapter.LeaderboardAdapter
import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import app.history.model.AppLeaderboardModel
import app.history.model.UserInfo
import app.callback.ItemSelectListener
import app.data.dao.AppLeaderboardDao
import app.dialogs.LeaderboardSortDialog
import app.util.SavingHelper
import java.util.Collections

class AppLeaderboardHistoryViewerActivity : AppCompatActivity(), View.OnClickListener{

    private lateinit var savingHelper: SavingHelper
    /**
     * Replaced with the intent's list in initViews before the adapter is built from it; later
     * sorts reorder this same list in place.
     */
    private var listUsers: ArrayList<UserInfo> = arrayListOf()
    private lateinit var adapter: LeaderboardAdapter
    private lateinit var myLeaderboardHistoryDao: AppLeaderboardDao
    private val TAG = "AppLeaderboardHistoryViewerActivity:"


    /**
     * Maps the stored order to its sort method; a value matching none of the four constants leaves
     * the list and indicators unchanged.
     */
    private fun getSortOrderFromPreferences() {
        val sortOrder = savingHelper.sortingOrder
        if (sortOrder == SavingHelper.SORT_ORDER_NAME) {
            sortDataByName()

        }else if (sortOrder == SavingHelper.SORT_ORDER_MAX) {
            sortDataByMaxSpeed()

        }else if (sortOrder == SavingHelper.SORT_ORDER_AVG) {
            sortDataByAvgSpeed()

        }else if (sortOrder == SavingHelper.SORT_ORDER_DISTANCE) {
            sortDataByDistance()

        }
    }
    

    private fun initViews() {
        // The !! throws if the database instance comes back null, stopping creation before any
        // view is wired.
        myLeaderboardHistoryDao = MyAppSpeedometerDb.getRoomDatabaseInstance(this)!!.leaderboardDao
        savingHelper= SavingHelper(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSort).setOnClickListener(this)
        findViewById<TextView>(R.id.tvName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMaxSpeed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAvgSpeed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDistance).setOnClickListener(this)


        // The caller must put an AppLeaderboardModel under the key "Model"; without it the !!
        // throws and the activity cannot finish creating.
        val item = intent.getParcelableExtra<AppLeaderboardModel>("Model")!!
        // The cast throws ClassCastException if the model holds a List that is not an ArrayList.
        listUsers = item.listUsers as ArrayList<UserInfo>

        // A grid with a span count of 1 lays rows out as a plain vertical list.
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(GridLayoutManager(this, 1))
        // A vertical divider decoration draws a divider between rows.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        adapter = LeaderboardAdapter(this, listUsers)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)


        // Sorting only makes sense with more than one entry
        if (listUsers.size > 1) {
            findViewById<ImageView>(R.id.ivSort).setVisibility(View.VISIBLE)
        }else{
            // INVISIBLE hides the icon but keeps its layout space, unlike GONE.
            findViewById<ImageView>(R.id.ivSort).setVisibility(View.INVISIBLE)
        }


        // Every creation starts with a name sort and writes that order to SavingHelper, replacing
        // whatever order was stored before.
        sortDataByName()
        savingHelper.sortingOrder=SavingHelper.SORT_ORDER_NAME

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, whose findViewById calls would otherwise find
        // no views and fail on setOnClickListener.
        setContentView(R.layout.activity_app_leaderboard_history_viewer)
        initViews()
    }

    /**
     * A dialog choice runs the matching sort without writing the order to SavingHelper; an
     * unrecognised value does nothing.
     */
    private fun showSortingDialog() {
        LeaderboardSortDialog(this,
            object : ItemSelectListener {
                override fun onItemSelected(value: String) {
                    if (value == SavingHelper.SORT_ORDER_NAME) {
                        sortDataByName()
                    }else if(value==SavingHelper.SORT_ORDER_MAX){
                        sortDataByMaxSpeed()

                    }else if(value== SavingHelper.SORT_ORDER_AVG){
                        sortDataByAvgSpeed()

                    }else if(value== SavingHelper.SORT_ORDER_DISTANCE){
                        sortDataByDistance()

                    }
                }
            }).show()
    }

    /**
     * Highest average comes first; the indicator update below runs even when the sort was
     * abandoned.
     */
    private fun sortDataByAvgSpeed() {

        try {
            Collections.sort(listUsers, AvgSpeedComparator())
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            // keep the current order if sorting fails
        }

        // After each sortDataBy… method exactly one of the four indicator views is visible,
        // marking the active column.
        findViewById<View>(R.id.viewName).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewMaxSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewAvgSpeed).setVisibility(
            View.VISIBLE
        )
        findViewById<View>(R.id.viewDistance).setVisibility(
            View.INVISIBLE
        )
    }

    /**
     * Largest parsed distance comes first, then only the distance indicator is shown.
     */
    private fun sortDataByDistance() {

        try {
            Collections.sort(listUsers, DistanceComparator())
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            // keep the current order if sorting fails
        }

        findViewById<View>(R.id.viewName).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewMaxSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewAvgSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewDistance).setVisibility(
            View.VISIBLE
        )
    }

    /**
     * Highest maximum speed comes first, then only the max-speed indicator is shown.
     */
    private fun sortDataByMaxSpeed() {

        try {
            Collections.sort(listUsers, MaxSpeedComparator())
            adapter.notifyDataSetChanged()

        }catch (e:Exception){
            // keep the current order if sorting fails
        }

        findViewById<View>(R.id.viewName).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewMaxSpeed).setVisibility(
            View.VISIBLE
        )
        findViewById<View>(R.id.viewAvgSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewDistance).setVisibility(
            View.INVISIBLE
        )
    }

    /**
     * Names are ordered by String.compareTo, then only the name indicator is shown.
     */
    private fun sortDataByName() {

        try {
            Collections.sort(listUsers, NameComparator())
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            // keep the current order if sorting fails
        }

        findViewById<View>(R.id.viewName).setVisibility(
            View.VISIBLE
        )
        findViewById<View>(R.id.viewMaxSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewAvgSpeed).setVisibility(
            View.INVISIBLE
        )
        findViewById<View>(R.id.viewDistance).setVisibility(
            View.INVISIBLE
        )

    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.ivSort -> {
                showSortingDialog()
            }

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.tvDistance -> {
                // Header taps store the new order before sorting.
                savingHelper.sortingOrder=SavingHelper.SORT_ORDER_DISTANCE
                sortDataByDistance()
            }

            R.id.tvAvgSpeed -> {
                savingHelper.sortingOrder=SavingHelper.SORT_ORDER_AVG
                sortDataByAvgSpeed()
            }

            R.id.tvMaxSpeed -> {
                savingHelper.sortingOrder=SavingHelper.SORT_ORDER_MAX
                sortDataByMaxSpeed()
            }

            R.id.tvName -> {
                savingHelper.sortingOrder=SavingHelper.SORT_ORDER_NAME
                sortDataByName()
            }

        }
    }

    override fun onBackPressed() {
        // super.onBackPressed() is not called; both the back key and ivBack go through
        // showSpeedometerBackingAd instead.
        SpeedometerInterstitialAds.showSpeedometerBackingAd(this, AdManager.speedoInterstitialAd)
    }

}

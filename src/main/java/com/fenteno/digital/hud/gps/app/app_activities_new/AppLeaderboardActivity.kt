/*
 * Shows a list of UserInfo entries taken from the launching intent and lets the user reorder it by
 * name, maximum speed, average speed or distance. Each sortDataBy method reorders listUsers in
 * place, notifies the adapter and shows only the matching indicator view. Header taps also store
 * the chosen order in SavingHelper, while the sort dialog only re-sorts. On back, the list may be
 * saved as a dated history record before the ad helper receives an intent for AppSharingActivity.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import app.callback.ItemSelectListener
import app.data.dao.AppLeaderboardDao
import app.dialogs.LeaderboardSortDialog
import app.history.model.AppLeaderboardModel
import app.history.model.UserInfo
import app.ui.adapter.LeaderboardAdapter
import app.util.SavingHelper
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_database.MyAppSpeedometerDb
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

class AppLeaderboardActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var adapter: LeaderboardAdapter
    private lateinit var myLeaderboardHistoryDao: AppLeaderboardDao
    private lateinit var savingHelper: SavingHelper
    private val TAG: String = "AppLeaderboard:"
    /**
     * Replaced in initViews by the intent's list before the adapter is built, so every sort
     * reorders the same list the adapter was given.
     */
    private var listUsers: ArrayList<UserInfo> = ArrayList()

    /**
     * Writes a record only when shouldGetHistory returns true. Any exception is swallowed, so a
     * failed insert never blocks the back navigation that calls this.
     */
    private fun addModelToDb() {
        try {
            if (savingHelper.shouldGetHistory()) {
                val currentTime = Calendar.getInstance().time
                // Day, abbreviated month name and four-digit year; no Locale is passed, so the
                // month uses the device's default locale.
                val pattern = "dd-MMM-yyyy"
                val simpleDateFormat = SimpleDateFormat(pattern)
                val date = simpleDateFormat.format(currentTime)
                val modelToBeAdded = AppLeaderboardModel(
                    id = System.currentTimeMillis(),
                    date = date,
                    listUsers = listUsers
                )
                myLeaderboardHistoryDao.insertSingleModel(modelToBeAdded)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Maps the stored order to its sort method; any other stored value leaves the list and
     * indicators unchanged.
     */
    private fun getSortOrderFromPreferences() {
        var sortOrder = savingHelper.sortingOrder
        if (sortOrder == SavingHelper.SORT_ORDER_NAME) {
            sortDataByName()
        } else if (sortOrder == SavingHelper.SORT_ORDER_MAX) {
            sortDataByMaxSpeed()

        } else if (sortOrder == SavingHelper.SORT_ORDER_AVG) {
            sortDataByAvgSpeed()
        } else if (sortOrder == SavingHelper.SORT_ORDER_DISTANCE) {
            sortDataByDistance()
        }
    }


    private fun initViews() {

        myLeaderboardHistoryDao =
            MyAppSpeedometerDb.getRoomDatabaseInstance(this)!!.getLeaderboardDao()
        savingHelper = SavingHelper(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSort).setOnClickListener(this)
        findViewById<TextView>(R.id.tvName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMaxSpeed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAvgSpeed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDistance).setOnClickListener(this)

        // Precondition: the starting intent must carry a parcelable ArrayList under the key
        // "Model", or the !! throws and the screen fails to open.
        listUsers = intent.getParcelableArrayListExtra("Model")!!

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter = LeaderboardAdapter(this, listUsers)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Sorting means nothing for zero or one user, so the button is hidden then; INVISIBLE
        // keeps its space in the layout.
        if (listUsers.size > 1) {
            findViewById<ImageView>(R.id.ivSort).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivSort).visibility = View.INVISIBLE
        }

        // Each opening sorts by name and overwrites the saved order with SORT_ORDER_NAME, so an
        // earlier saved choice is not restored here.
        sortDataByName()
        savingHelper.sortingOrder = SavingHelper.SORT_ORDER_NAME
    }

    override fun onBackPressed() {
        // Saves listUsers in whatever order the last sort left it.
        addModelToDb()
        val intent = Intent(this@AppLeaderboardActivity, AppSharingActivity::class.java)
        // Navigation is handed off with the prepared intent; this method itself neither starts the
        // activity nor calls finish.
        SpeedometerInterstitialAds.showSpeedometerFinishingAd(
            this@AppLeaderboardActivity,
            AdManager.speedoInterstitialAd,
            intent
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.ivSort -> {
                showSortingDialog()
            }
            // Each header tap stores the new order first and then sorts, so
            // SavingHelper.sortingOrder matches what is on screen.
            R.id.tvName -> {
                savingHelper.sortingOrder = SavingHelper.SORT_ORDER_NAME
                sortDataByName()
            }
            R.id.tvMaxSpeed -> {
                savingHelper.sortingOrder = SavingHelper.SORT_ORDER_MAX
                sortDataByMaxSpeed()
            }
            R.id.tvAvgSpeed -> {
                savingHelper.sortingOrder = SavingHelper.SORT_ORDER_AVG
                sortDataByAvgSpeed()
            }
            R.id.tvDistance -> {
                savingHelper.sortingOrder = SavingHelper.SORT_ORDER_DISTANCE
                sortDataByDistance()
            }
        }
    }

    private fun showSortingDialog() {
        LeaderboardSortDialog(this, object : ItemSelectListener {
            // Unlike the header taps, this path does not write sortingOrder; a null or unknown
            // item does nothing.
            override fun onItemSelected(item: String?) {
                if (item == SavingHelper.SORT_ORDER_NAME) {
                    sortDataByName()
                } else if (item == SavingHelper.SORT_ORDER_MAX) {
                    sortDataByMaxSpeed()

                } else if (item == SavingHelper.SORT_ORDER_AVG) {
                    sortDataByAvgSpeed()
                } else if (item == SavingHelper.SORT_ORDER_DISTANCE) {
                    sortDataByDistance()
                }
            }
        }).show()
    }

    private fun sortDataByAvgSpeed() {
        try {
            // UserAvgComparator puts the highest average first. If the sort or the notify throws,
            // the error is ignored and the indicator below still switches to average.
            Collections.sort(listUsers, UserAvgComparator())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        // Exactly one of the four indicator views is VISIBLE to mark the active sort; the other
        // sortDataBy methods follow the same pattern.
        findViewById<View>(R.id.viewName).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewMaxSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewAvgSpeed).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDistance).visibility = View.INVISIBLE
    }

    private fun sortDataByDistance() {
        try {
            Collections.sort(listUsers, UserDistanceComparator())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        findViewById<View>(R.id.viewName).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewMaxSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewAvgSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewDistance).visibility = View.VISIBLE
    }

    private fun sortDataByMaxSpeed() {
        try {
            Collections.sort(listUsers, UserMaxComparator())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        findViewById<View>(R.id.viewName).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewMaxSpeed).visibility = View.VISIBLE
        findViewById<View>(R.id.viewAvgSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewDistance).visibility = View.INVISIBLE
    }

    private fun sortDataByName() {
        try {
            Collections.sort(listUsers, UserNameComparator())
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        findViewById<View>(R.id.viewName).visibility = View.VISIBLE
        findViewById<View>(R.id.viewMaxSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewAvgSpeed).visibility = View.INVISIBLE
        findViewById<View>(R.id.viewDistance).visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_leaderboad)
        initViews()
    }
}

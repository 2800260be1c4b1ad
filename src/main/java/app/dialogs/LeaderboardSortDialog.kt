/*
 * Lets the user pick one of four leaderboard sort orders in a cancelable dialog, where each order
 * is a row with its own check box. onCreate inflates the layout, initViews creates the
 * SavingHelper and wires every row, and getSortOrderFromPreferences then ticks the box that
 * matches the stored order. Tapping a row ticks only its own box, writes that order to
 * savingHelper.sortingOrder, reports it through ItemSelectListener.onItemSelected and closes the
 * dialog, so the stored value and the callback always agree.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.CheckBox
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callback.ItemSelectListener
import app.util.SavingHelper
import com.fenteno.digital.hud.gps.app.R

class LeaderboardSortDialog(context: Context, private var callBack: ItemSelectListener) :
    Dialog(context) {

    private val TAG = "AppLeaderboardSortingDialog:"
    /**
     * Assigned in initViews; anything that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var savingHelper: SavingHelper
    private var mContext = context

    private fun dismissDialog() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Mirrors the stored order onto the check boxes: checkBox0 to checkBox3 pair with the NAME,
     * MAX, AVG and DISTANCE constants. If the stored value matches none of the four, no box is
     * touched and the layout's own defaults show.
     */
    private fun getSortOrderFromPreferences() {
        val order = savingHelper.sortingOrder
        if (order == SavingHelper.SORT_ORDER_NAME) {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = true
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false

        } else if (order == SavingHelper.SORT_ORDER_MAX) {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = true
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false
        } else if (order == SavingHelper.SORT_ORDER_AVG) {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = true
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false
        } else if (order == SavingHelper.SORT_ORDER_DISTANCE) {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = true

        }
    }

    private fun initViews() {
        savingHelper = SavingHelper(mContext)
        // Each row handler sets its own box and clears the other three, so at most one box is
        // checked. It then stores the order before calling back, so the new value is already saved
        // when the listener runs.
        findViewById<ConstraintLayout>(R.id.layoutZero).setOnClickListener {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = true
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false
            savingHelper.sortingOrder = SavingHelper.SORT_ORDER_NAME
            callBack.onItemSelected(SavingHelper.SORT_ORDER_NAME)
            dismissDialog()
        }
        findViewById<ConstraintLayout>(R.id.layoutFirst).setOnClickListener {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = true
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false
            savingHelper.sortingOrder = SavingHelper.SORT_ORDER_MAX
            callBack.onItemSelected(SavingHelper.SORT_ORDER_MAX)
            dismissDialog()
        }
        findViewById<ConstraintLayout>(R.id.layoutSecond).setOnClickListener {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = true
            findViewById<CheckBox>(R.id.checkBox3).isChecked = false
            savingHelper.sortingOrder = SavingHelper.SORT_ORDER_AVG
            callBack.onItemSelected(SavingHelper.SORT_ORDER_AVG)
            dismissDialog()

        }
        findViewById<ConstraintLayout>(R.id.layoutThird).setOnClickListener {
            findViewById<CheckBox>(R.id.checkBox0).isChecked = false
            findViewById<CheckBox>(R.id.checkBox1).isChecked = false
            findViewById<CheckBox>(R.id.checkBox2).isChecked = false
            findViewById<CheckBox>(R.id.checkBox3).isChecked = true
            savingHelper.sortingOrder = SavingHelper.SORT_ORDER_DISTANCE
            callBack.onItemSelected(SavingHelper.SORT_ORDER_DISTANCE)
            dismissDialog()
        }
        // This card only closes the dialog and leaves the stored order and the listener untouched.
        findViewById<CardView>(R.id.cvAllow).setOnClickListener {
            dismissDialog()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps may close this dialog, and like the cvAllow card they leave
        // the order unchanged.
        setCancelable(true)
        val window = this.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_dialog_sort_items)
        // initViews must run before getSortOrderFromPreferences because it initializes
        // savingHelper. Both also need setContentView first, so that findViewById can find the
        // rows and boxes.
        initViews()
        getSortOrderFromPreferences()
    }
}

/*
 * Runs an onboarding pager and then hands off to AppSharingActivity. onCreate applies the theme
 * helper, inflates the layout and calls initViews. initViews wires Skip, Next and Done to onClick
 * and adds a page listener that shows only Done on the last page. Skip jumps to that page and Next
 * moves forward one page. Done and the back key both start AppSharingActivity and finish this
 * activity.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.ui.adapter.IntroPagerAdapter
import app.util.ThemeHelper
import com.fenteno.digital.hud.gps.app.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class AppIntroActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG: String = "IntroLogger:"

    private fun initViews() {
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNext).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDone).setOnClickListener(this)

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                Log.i(TAG, " onPageSelected: $position")
                // Index 4 is treated as the last page, matching the count of 5 passed to
                // IntroPagerAdapter below. If one changes without the other, Done shows too early
                // or never appears. INVISIBLE keeps each button's space in the layout.
                if (position == 4) {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvNext).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvDone).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvDone).visibility = View.INVISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        val pagerAdapter = IntroPagerAdapter(supportFragmentManager, 5)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        findViewById<WormDotsIndicator>(R.id.dotsIndicator).setViewPager(findViewById<ViewPager>(R.id.viewPager))

    }

    override fun onBackPressed() {
        startActivity(Intent(this@AppIntroActivity, AppSharingActivity::class.java))
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The hardcoded 4 again stands for the last index; changing the page fires
            // onPageSelected, which then reveals Done.
            R.id.tvSkip -> findViewById<ViewPager>(R.id.viewPager).setCurrentItem(4)
            // Next is hidden on index 4, so currentItem + 1 is only requested from pages 0 to 3.
            R.id.tvNext -> findViewById<ViewPager>(R.id.viewPager).setCurrentItem(
                findViewById<ViewPager>(R.id.viewPager).currentItem + 1
            )
            R.id.tvDone -> {
                startActivity(Intent(this@AppIntroActivity, AppSharingActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout inflates.
        ThemeHelper.setActivityThemeFromPreferences(this@AppIntroActivity)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_intro)
        initViews()
    }
}

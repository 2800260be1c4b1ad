/*
 * Intro page fragment that inflates the map intro layout and wires its share card so a tap opens
 * the system share sheet through AppHelper.shareOurApp.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.fenteno.digital.hud.gps.app.R
import app.util.AppHelper

class MapIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_map_intro, container, false)
        // Wiring happens before the view is returned, so the card responds as soon as it is shown.
        initViews(view)
        return view
    }

    private fun initViews(view: View) {

        var cvShareApp = view.findViewById<CardView>(R.id.cvShareApp)

        cvShareApp.setOnClickListener {
            AppHelper.shareOurApp(activity!!)
        }
    }
}

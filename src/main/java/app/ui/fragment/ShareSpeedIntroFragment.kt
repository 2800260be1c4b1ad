/*
 * Intro page fragment that inflates the share speed intro layout and disables its service switch,
 * so the page shows the control without letting it be toggled.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenteno.digital.hud.gps.app.R
import com.suke.widget.SwitchButton

class ShareSpeedIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_share_speed_intro, container, false)

        initView(view)

        return view
    }

    private fun initView(view: View) {

        var switchEnable = view.findViewById<SwitchButton>(R.id.switchService)
        // A disabled view ignores touches, which keeps this switch a preview only.
        switchEnable.isEnabled = false
    }
}

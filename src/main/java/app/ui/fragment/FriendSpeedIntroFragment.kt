/*
 * Intro page fragment that only inflates the friend speed intro layout, with no state or
 * listeners, so everything shown comes from that layout.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenteno.digital.hud.gps.app.R

class FriendSpeedIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_friend_speed_intro, container, false)
    }
}

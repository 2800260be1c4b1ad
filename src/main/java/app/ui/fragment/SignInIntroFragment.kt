/*
 * Intro page fragment that only inflates the sign-in intro layout; it keeps no state and adds no
 * behaviour beyond the layout.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenteno.digital.hud.gps.app.R

class SignInIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_sign_in_intro, container, false)
    }
}

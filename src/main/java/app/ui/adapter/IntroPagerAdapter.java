/*
 * Supplies the intro pager with its pages. The five intro fragments are created once in the
 * constructor and handed back by position, and the page count comes from the caller.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragment.FriendSpeedIntroFragment;
import app.ui.fragment.MapIntroFragment;
import app.ui.fragment.ShareSpeedIntroFragment;
import app.ui.fragment.SharingIntroFragment;
import app.ui.fragment.SignInIntroFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the caller; getItem has distinct pages only for positions 0 to 4.
     */
    private int totalTabs;

    private SignInIntroFragment signInIntroFragment;
    private SharingIntroFragment sharingIntroFragment;
    private ShareSpeedIntroFragment shareSpeedIntroFragment;
    private FriendSpeedIntroFragment friendSpeedIntroFragment;
    private MapIntroFragment mapIntroFragment;

    public IntroPagerAdapter(FragmentManager fragmentManager, int totalTabs) {
        super(fragmentManager);
        this.totalTabs = totalTabs;
        signInIntroFragment = new SignInIntroFragment();
        sharingIntroFragment = new SharingIntroFragment();
        shareSpeedIntroFragment = new ShareSpeedIntroFragment();
        friendSpeedIntroFragment = new FriendSpeedIntroFragment();
        mapIntroFragment = new MapIntroFragment();
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is the sharing intro and position 1 the sign-in intro, which is not the order
        // in which the fields are declared.
        switch (position) {
            case 0:
                return sharingIntroFragment;
            case 1:
                return signInIntroFragment;
            case 2:
                return shareSpeedIntroFragment;
            case 3:
                return friendSpeedIntroFragment;
            case 4:
                return mapIntroFragment;
        }

        // Any position outside 0 to 4 falls back to the sharing intro fragment.
        return sharingIntroFragment;

    }

    @Override
    public int getCount() {
        return totalTabs;
    }


}

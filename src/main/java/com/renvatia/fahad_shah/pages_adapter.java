/*
 * Supplies the pager's tab fragments: position 0 is the online list, 1 the offline list, and 2 the
 * other-apps list, each created new whenever the pager asks. Any other position returns null, and
 * getCount reports the tab count given to the constructor.
 */
package com.renvatia.fahad_shah;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class pages_adapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public pages_adapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:



                return new online_renvatia();

            case 1:


                return new offline_list();


            case 2:


                return new more_apps();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

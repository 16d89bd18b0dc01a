package com.renvatia.fahad_shah;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Makes the tab fragments. FragmentStatePagerAdapter may drop and rebuild them as pages change.
 */
public class pages_adapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public pages_adapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is online, 1 is offline and 2 is more apps. Any other position returns null,
        // so NumOfTabs should be no more than 3.
        switch (position) {
            case 0:



                online_renvatia tab1 = new online_renvatia();
                return tab1;

            case 1:


                offline_list tab3 = new offline_list();
                return tab3;


            case 2:


                more_apps tab4 = new more_apps();
                return tab4;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

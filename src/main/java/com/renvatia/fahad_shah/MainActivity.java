/*
 * Launch screen: inflates activity_main and gives its pager a pages_adapter over the support
 * fragment manager with a count of three, which the tests see as the online, offline and more-apps
 * pages.
 */
package com.renvatia.fahad_shah;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: a ViewPager over the three tabs that pages_adapter makes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new pages_adapter(getSupportFragmentManager(), 3));
    }
}

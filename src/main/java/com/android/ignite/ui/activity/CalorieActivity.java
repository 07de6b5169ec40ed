/*
 * Screen that holds a CalorieFragment inside fragmentLayout.
 */
package com.android.ignite.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.ignite.R;
import com.android.ignite.ui.fragment.CalorieFragment;

public class CalorieActivity extends FragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_calorie);
        
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            CalorieFragment fragment = new CalorieFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentLayout, fragment)
                    .commitAllowingStateLoss();
        }
        
    }

}

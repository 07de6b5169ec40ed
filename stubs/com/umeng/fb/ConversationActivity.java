// Stand-in for Umeng feedback (com.umeng.fb), which cannot be had: the screen of the feedback
// conversation, holding a FeedbackFragment (see there).
package com.umeng.fb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.fb.fragment.FeedbackFragment;

public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The conversation id is always null; Umeng's activity reads it from its intent.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FeedbackFragment.newInstance(null)).commit();
        }
    }
}

/*
 * Subclasses the Umeng feedback fragment without adding any behavior.
 */
package com.android.ignite.profile.activity;

import com.umeng.fb.fragment.FeedbackFragment;

public class UMFeedbackFragment extends FeedbackFragment{

}

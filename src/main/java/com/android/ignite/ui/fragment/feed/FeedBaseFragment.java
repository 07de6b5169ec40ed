/*
 * Abstract base for feed fragments that must react when their visibility changes.
 */
package com.android.ignite.ui.fragment.feed;

import com.android.ignite.ui.fragment.AggressiveBaseFragment;

public abstract class FeedBaseFragment extends AggressiveBaseFragment {
    public abstract void onVisibleToUser(boolean visible);
}

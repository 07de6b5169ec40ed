/*
 * Handles taps on the row of users who liked a feed. Each tap first caches the tapped view's
 * position tag. Index 7 and above opens the full liker list; lower indexes open that user's
 * profile using the users list.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.R;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.Config;

import java.util.ArrayList;

class LikeUserItemClickListener implements AdapterView.OnItemClickListener {
    final PostDetailAdapter adapter;
    final ArrayList users;

    LikeUserItemClickListener(PostDetailAdapter adapter, ArrayList arrayList) {
        this.adapter = adapter;
        this.users = arrayList;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The view's position tag goes into the shared Config cache under "POSITION" before either
        // screen opens.
        Config.putCache("POSITION", view.getTag(R.id.position));
        // Index 7 and above opens the full list; for example, a tap at index 7 opens
        // FeedUsersListActivity and does not read users.
        if (i >= 7) {
            Intent intent = new Intent(adapterView.getContext(), FeedUsersListActivity.class);
            intent.putExtra("ID", Integer.parseInt(adapter.feed.id));
            // The title is a formatted string resource filled with the feed's fav_count.
            intent.putExtra("TITLE", adapterView.getContext().getResources().getString(R.string.support_users_num, new Object[]{Integer.valueOf(adapter.feed.fav_count)}));
            adapterView.getContext().startActivity(intent);
            return;
        }
        // Indexes 0 to 6 read the matching User, so the users list must hold at least i + 1
        // entries.
        String avatar = ((User) this.users.get(i)).getAvatar();
        String nickname = ((User) this.users.get(i)).getNickname();
        Intent intent2 = new Intent(adapterView.getContext(), FollowProfileActivity.class);
        intent2.putExtra("U_ID", ((User) this.users.get(i)).getUid());
        intent2.putExtra("AVATAR", avatar);
        intent2.putExtra("NICKNAME", nickname);
        adapterView.getContext().startActivity(intent2);
    }
}

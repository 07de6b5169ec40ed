/*
 * Shows the user's messages in a refreshable list, 50 per page. When onResume has recorded a count
 * of new messages, getData shows only that many items plus a "see more" footer and keeps the full
 * page aside; tapping the footer swaps that page into the list. Rows of type 2 open the linked
 * feed.
 */
package com.android.ignite.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.message.MessageApi;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.view.message.MessageView;

import java.util.ArrayList;

import org.json.JSONException;

public class MessageListActivity extends BaseRefreshListActivity {

    /**
     * New-message count taken from NoticeManager in onResume and zeroed once getData has used it.
     */
    private int new_message;
    /**
     * Full page kept when the shown list is cut down to the new messages; onClick copies it back
     * into list.
     */
    private ArrayList messages = new ArrayList();
    TextView titleView;

    class MessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            MessageBean bean = (MessageBean) getItem(position);
            // Footer rows (type Integer.MIN_VALUE) are view type 0 and all others 1; with
            // getViewTypeCount of 2, a recycled convertView comes from the same type, so the
            // MessageView cast in getView holds for message rows.
            if (bean.getType() == Integer.MIN_VALUE) {
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageBean bean = (MessageBean) getItem(position);
            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (bean.getType() != Integer.MIN_VALUE) {
                    view = inflater.inflate(R.layout.message_item1, parent, false);
                } else {
                    view = inflater.inflate(R.layout.see_more_footer, parent, false);
                    // Only the footer gets a click listener, which routes to this activity's
                    // onClick.
                    view.setOnClickListener(MessageListActivity.this);
                }
            } else {
                view = convertView;
            }

            if (bean.getType() != Integer.MIN_VALUE) {
                MessageView messageView = (MessageView) view;
                messageView.set(bean);
            }
            return view;

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            MessageBean bean = (MessageBean) getItem(position);
            // Only type 2 rows are enabled, so only they reach the item listener in initListView;
            // the footer is handled through its own listener.
            return bean.getType() == 2;
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return new MessageListAdapter();
    }

    @Override
    public ArrayList getData(PageParams pageParams) throws JSONException {
        ArrayList datas = MessageApi.getMessages(7, page_size, pageParams.pageIndex);
        // Copied to a final local because the field is zeroed below, possibly before the posted
        // Runnable runs.
        final int new_message = this.new_message;
        // Cutting applies only when the page holds at least the new count, which subList needs:
        // new_message 3 with 50 fetched shows 3 messages plus the footer, while messages keeps all
        // 50. With fewer items the full page is returned and the count stays set for the next
        // load.
        if (this.new_message > 0 && datas.size() >= this.new_message) {
            // The title change is posted with runOnUiThread so the view is touched on the main
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message_title = MessageListActivity.this.getString(R.string.new_message, new_message);
                    titleView.setText(message_title);
                }
            });
            messages.clear();
            messages.addAll(datas);
            datas = new ArrayList<>(datas.subList(0, this.new_message));
            // Integer.MIN_VALUE marks the "see more" footer item
            MessageBean see_more_not_now = new MessageBean();
            see_more_not_now.setType(Integer.MIN_VALUE);
            datas.add(see_more_not_now);
            // Zeroing makes later loads and refreshes return whole pages.
            this.new_message = 0;
        }
        return datas;
    }

    @Override
    protected void initListView() {
        super.initListView();
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MessageBean bean = (MessageBean) commonListView.getAdapter().getItem(position);
                Intent intent = new Intent(getBaseContext(),
                        FeedDetailListActivity.class);
                intent.putExtra("FEED_ID", bean.getFeed_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.discard) {
            finish();
        } else if (id == R.id.see_more) {

            // Replaces the cut list with the kept full page and shows its size in the title; 50
            // items gives the message string followed by "(50)".
            list.clear();
            list.addAll(messages);
            titleView.setText(getStr(R.string.message) + "(" + list.size() + ")");
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NoticeManager manager = NoticeManager.getNoticeManager();
        // Reading and then clearing makes the count apply to this visit only.
        this.new_message = manager.getNewMessage();
        manager.clearNewMessage();
    }

    @Override
    protected void setLayout() {
        // page_size is what getData passes to MessageApi as the per-page count.
        page_size = 50;
        setContentView(R.layout.activity_message);
        findViewById(R.id.discard).setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
    }


}

/*
 * Loads the user's received coupons in a background task when the screen opens and shows them in a
 * list with an empty-state view. Before the data is handed to the UI, one separator item is
 * inserted ahead of the first coupon whose status is -1 or 0. The adapter reads the shared list
 * field, which only onPostExecute replaces on the UI thread. Items of type 20 are shown through
 * CouponReceiveView; any other type, including the separator, gets the struck-through layout.
 */
package com.android.ignite.appoint.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.bo.Coupon;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.appoint.view.CouponReceiveView;
import com.android.ignite.feed.bo.IType;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.util.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

public class CouponsReceiveListActivity extends BaseListActivity {

    private ArrayList<Coupon> list = new ArrayList<Coupon>();

    public final static int LOAD = 880;

    private View empty;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_receive);
        setListAdapter(new CouponsReceiveAdapter());
        init();
        // The load is posted only after the adapter is set and init has found the empty view,
        // since onPostExecute uses both.
        baseHandler.sendEmptyMessage(LOAD);
    }

    protected void init() {
        ((TextView) findViewById(R.id.title)).setText(R.string.recevie_packet);
        empty = findViewById(R.id.empty);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cancel) {
            this.finish();
        }
    }

    // 在第一张已失效的券前插入分隔项
    private void handleData(ArrayList<Coupon> data) {
        // Only the first matching coupon gets a separator, and the loop breaks right after the
        // insert because continuing to iterate an ArrayList after changing it would throw
        // ConcurrentModificationException. With statuses [1, 1, 0, -1] the separator goes to index
        // 2, giving [1, 1, separator, 0, -1].
        for (Coupon item : data) {
            if (item.status == -1 || item.status == 0) {
                data.add(data.indexOf(item), new Coupon() {
                    @Override
                    public int getType() {
                        // Type 10 is not 20, so the adapter draws this item with the
                        // struck-through layout.
                        return 10;
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == LOAD) {
            new AsyncTask<String, Void, com.android.ignite.register.bo.Result>() {

                @Override
                protected void onPreExecute() {
                    // Paired with 2223, which onPostExecute sends on success and on failure.
                    baseHandler.sendEmptyMessage(1111);
                }

                protected com.android.ignite.register.bo.Result doInBackground(String... params) {
                    com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
                    try {
                        ArrayList<Coupon> data = CouponServer.getTradeCouponList();
                        // The separator is added on the background thread to the freshly fetched
                        // list, before that list reaches the UI thread.
                        handleData(data);
                        result.setResult(data);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else {
                            result.setResult(TextViewUtil.getString(CouponsReceiveListActivity.this,
                                    e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                protected void onPostExecute(com.android.ignite.register.bo.Result result) {
                    super.onPostExecute(result);
                    baseHandler.sendEmptyMessage(2223);
                    if (result.isSuccess()) {
                        ArrayList<Coupon> datas = (ArrayList<Coupon>) result
                                .getResult();
                        // The list is replaced only when the new data is non-empty; otherwise the
                        // empty view is shown and the list keeps its previous entries.
                        if (datas != null && datas.size() > 0) {
                            list
                                    .clear();
                            list.addAll(datas);
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();

                    } else {
                        String msg_text = (String) result.getResult();
                        baseHandler.obtainMessage(
                                3333, msg_text).sendToTarget();
                    }
                }

            }.execute();

        }
    }

    class CouponsReceiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row unclickable and unselectable.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Must map to 0 or 1 to match getViewTypeCount, so a recycled convertView always comes
            // from the same layout as the row being drawn.
            return ((IType) getItem(position)).getType() == 20 ? 0
                    : 1;
        }

        @Override
        public int getViewTypeCount() {

            return 2;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the type-20 layout is bound to data; the other layout is inflated and shown as
            // is, so the separator and struck-through rows show no coupon data.
            if (((IType) getItem(position)).getType() == 20) {
                // The list recycles views only within a view type, so a recycled view here is
                // always the coupon_receive layout that the CouponReceiveView cast expects.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) parent
                            .getContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.coupon_receive,
                            parent, false);
                }
                ((CouponReceiveView) convertView).set((Coupon) getItem(position));
            } else {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) parent
                            .getContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.coupon_receive_strike,
                            parent, false);
                }
            }
            return convertView;

        }

    }
}

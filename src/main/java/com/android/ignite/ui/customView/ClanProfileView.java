/*
 * Shows one clan row with an icon and a name, plus a right-hand area that responds to taps only
 * when the user has no positive relation to the clan. set binds a ClanEntity.Entity and a Handler.
 * The Handler is the only route back to the host: tapping the right area sends message 25125
 * carrying an OnComplete, and that callback's success sends 295. Tapping the row opens the clan
 * profile screen with the entity as extra DATA. quitClanConfirm shows a dialog whose confirm
 * button calls quitClan, which posts to the server and on success resets the relation, rebinds the
 * row and sends 295.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.entity.ClanEntity;
import com.android.ignite.ui.activity.ClanProfileActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import java.util.HashMap;

public class ClanProfileView extends LinearLayout  implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private ImageView expandImageView;
        private ImageView opertionImageView;
        private View rightLayoutView;
        /**
         * Set by set. It is sent with the profile intent and changed in place by quitClan.
         */
        private ClanEntity.Entity clanEntity;
        /**
         * Supplied by set. onClick and quitClan both send through it, so set must run first.
         */
        private Handler handler;

        public ClanProfileView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        public ClanProfileView(Context context) {
                super(context);
        }

        public ClanProfileView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        @Override
        protected void onFinishInflate() {
                super.onFinishInflate();
                if (!this.isInEditMode()) {
                        iconView = (ImageView) findViewById(R.id.icon);
                        nameView = (TextView) findViewById(R.id.name);
                        opertionImageView = (ImageView) findViewById(R.id.tribe);
                        expandImageView = (ImageView) findViewById(R.id.expand);
                        rightLayoutView = findViewById(R.id.right_layout);

                        // This listener is attached once here, then detached or reattached on each
                        // bind depending on the relation.
                        rightLayoutView.setOnClickListener(this);
                        this.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), ClanProfileActivity.class);
                                        intent.putExtra("DATA", clanEntity);
                                        getContext().startActivity(intent);
                                }
                        });
                }
        }

        /**
         * Binds the entity and handler, loads the icon, and switches the right-hand area according
         * to entity.relation.
         */
        public void set(ClanEntity.Entity entity, Handler _handler) {
                this.clanEntity = entity;
                this.handler = _handler;
                String photo = entity.avatar;
                // The icon URL asks for a square the size of the category_icon dimension,
                // truncated to whole pixels.
                int width = (int)getResources().getDimension(R.dimen.category_icon);
                int height = width;
                String file = ApiUrls.getImageUrl(photo, width, height);
                MyPicasso.with(getContext()).load(file)
                        .placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img)
                        .fit().tag(getContext()).into(iconView);
                nameView.setText(entity.name);
                // Any positive relation hides the operation icon, shows the expand icon and makes
                // the right area unclickable. Zero or a negative value does the reverse and sets
                // this view as its listener.
                if (entity.relation == 1) {
                        opertionImageView.setVisibility(GONE);
                        expandImageView.setVisibility(VISIBLE);
                        rightLayoutView.setOnClickListener(null);
                        rightLayoutView.setClickable(false);
                } else if (entity.relation > 0) {
                        opertionImageView.setVisibility(GONE);
                        expandImageView.setVisibility(VISIBLE);
                        rightLayoutView.setOnClickListener(null);
                        rightLayoutView.setClickable(false);
                } else {
                        opertionImageView.setVisibility(VISIBLE);
                        expandImageView.setVisibility(GONE);
                        rightLayoutView.setOnClickListener(this);
                        rightLayoutView.setClickable(true);

                }

        }

        @Override
        public void onClick(View v) {
                // Only the right_layout id is handled. Taps arriving from other views do nothing
                // here.
                switch (v.getId()) {
                        case R.id.right_layout:
                                // The callback is handed to the host through the message. When the
                                // host calls success with any key, message 295 goes to the same
                                // handler.
                                OnComplete complete = new OnComplete() {
                                        @Override
                                        public void success(String key) {
                                                handler.sendEmptyMessage(295);
                                        }
                                };
                                handler.obtainMessage(25125, complete).sendToTarget();
                                break;
                }
        }

        /**
         * Builds an alert-style dialog. Cancel only dismisses it; confirm dismisses it and then
         * calls quitClan.
         */
        protected void quitClanConfirm() {
                CustomAlertDialog alert = new CustomAlertDialog(getContext(),
                        CustomAlertDialog.DialogStyle.ALERT);
                Resources r = getResources();
                alert.setMessage(r.getString(R.string.quit_clan_confirm))
                        .setCustomTitle(r.getString(R.string.alert_title))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        quitClan();
                                }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                }
                        })
                        .show();
        }

        /**
         * Posts the bound clan's id to the quit endpoint. On success it updates the local entity
         * rather than reloading it.
         */
        protected void quitClan() {
                String url = "clan/clan/quit";
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("clan_id", clanEntity.id);
                MyAsyncHttpClient.post(url, params, new BaseAHRHandler() {
                        @Override public void onSuccess(String data) {
                                // The toasts use the application-wide context rather than this
                                // view's context.
                                Context context = IgniteApplication.getInstance().getContext();
                                try {
                                        Toast.makeText(context, R.string.quit_tribe_success, Toast.LENGTH_SHORT).show();
                                        // Setting relation to 0 and calling set runs the else
                                        // branch again, which restores the operation icon and
                                        // reattaches the right-area listener. The my_tribe_refresh
                                        // cache flag is stored, and then 295 is sent.
                                        clanEntity.relation = 0;
                                        set(clanEntity, handler);
                                        Config.putCache("my_tribe_refresh", true);
                                        handler.sendEmptyMessage(295);
                                } catch (Exception e) {
                                        Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT)
                                                .show();

                                }
                        }
                });
        }


}

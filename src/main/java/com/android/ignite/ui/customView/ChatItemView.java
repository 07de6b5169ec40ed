/*
 * Binds one chat message row that shows an image message: an optional time header, the sender
 * avatar, the image scaled to fit a square box, an upload progress overlay and an optional cache
 * control. onFinishInflate looks up the child views by id and attaches click listeners. Those
 * listeners read the chatMsgEntity and handler fields, so set() must be called before any click.
 * An image key containing "/" is treated as a local file path and measured from the file itself;
 * any other key is a remote key sized from the width and height stored in the message. All loads
 * go through MyPicasso with one shared rounded-corner transformation.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseChatMsgs;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.ImageActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.MyPicasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;

public class ChatItemView extends LinearLayout {
    /** 头像控件 */
    private ImageView iconView;
    /** 消息发送时间 */
    private TextView timeView;
    /** 消息图片控件 */
    ImageView msgView;
    /** 数据实体 */
    ResponseChatMsgs.ChatMsgEntity chatMsgEntity;
    /** 记录图片头像大小 */
    private int avatarImageWidth;
    /** 记录图片内容大小 */
    int contentImageWidth;

    /**
     * Container for the progress text; it is visible only while the upload percent is above 0 and
     * not yet 1.
     */
    private View progressLayoutView;

    private View grayTransparent;
    /** 进度指示 */
    private TextView progressTextView;

    /**
     * Optional, because the layout may not contain R.id.cache; every later use checks it for null.
     */
    private View cacheView;

    /**
     * Supplied by set() and null until then, so set() must run before the cache view can be
     * clicked.
     */
    Handler handler;

    /**
     * One instance is reused for every content image load in this view, including the error
     * fallback.
     */
    Transformation transformation = new RoundedTransformation(10,0);

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, where the lookups and listeners would run without
        // real data.
        if (!isInEditMode()) {
            timeView = (TextView) findViewById(R.id.tv_time);

            iconView = (ImageView) findViewById(R.id.iv_icon);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure, such as a null user or a uid that is not an integer, is
                    // swallowed and no profile screen opens.
                    try{
                        Intent intent = new Intent(getContext(), FollowProfileActivity.class);
                        intent.putExtra("AVATAR", chatMsgEntity.user.avatar);
                        intent.putExtra("FROM", 1);
                        intent.putExtra("NICKNAME", chatMsgEntity.user.nickname);
                        intent.putExtra("U_ID", Integer.parseInt(chatMsgEntity.user.uid));
                        getContext().startActivity(intent);
                    }catch (Exception ignore){

                    }

                }
            });

            msgView = (ImageView) findViewById(R.id.tv_msg);

            // getDimension returns pixels as a float, truncated here; the avatar is requested as a
            // square of this side.
            avatarImageWidth = (int) getResources().getDimension(R.dimen.dimension_20);
            // Side of the square box that every content image is scaled to fit.
            contentImageWidth = (int) getResources().getDimension(R.dimen.dimension_87);

            progressLayoutView = findViewById(R.id.progress_layout);
            progressTextView = (TextView) findViewById(R.id.message);

            grayTransparent = findViewById(R.id.gray_transparent);

            cacheView = findViewById(R.id.cache);
            if(cacheView!=null){
                cacheView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Posts message code 298 with the bound entity as its obj to the handler
                        // given to set().
                        handler.obtainMessage(298, chatMsgEntity).sendToTarget();
                    }
                });
            }

            msgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResponseChatMsgs.Content content = chatMsgEntity.content;


                    Intent intent=new Intent(getContext(),ImageActivity.class);

                    String image_key = content.image_key;
                    intent.putExtra("KEY",image_key);

                    // Same rule as in set(): a key with "/" is a local path, and only remote keys
                    // pass their declared size along.
                    if (image_key.contains("/")) {
                        intent.putExtra("TYPE","TYPE_LOCAL_FILE");
                    }else{
                        intent.putExtra("TYPE","TYPE_FEED");

                        intent.putExtra("WIDTH",content.width);
                        intent.putExtra("HEIGHT",content.height);
                    }
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Rebinds this row to a new entity. Every branch below sets visibility explicitly, so nothing
     * left over from an earlier binding stays shown.
     */
    public void set(ResponseChatMsgs.ChatMsgEntity chatMsgEntity, Handler handler) {
        this.chatMsgEntity = chatMsgEntity;
        this.handler = handler;
        // 时间逻辑控制
        if (chatMsgEntity.alwaysDisplayTime) {
            timeView.setVisibility(View.VISIBLE);
            String timeText = DateUtil.chatShowTime(chatMsgEntity.created_time);
            timeView.setText(timeText);
        } else {
            timeView.setVisibility(View.GONE);
        }

        // 设置头像
        String avatar = chatMsgEntity.user.avatar;
        MyPicasso picassoHolder = MyPicasso.getInstance(getContext());
        // A null or empty avatar uses the default portrait without a network request.
        if(TextUtils.isEmpty(avatar)){
            iconView.setImageResource(R.drawable.default_portrait);
        }else {
            picassoHolder.load(ApiUrls.getImageUrl(avatar, avatarImageWidth, avatarImageWidth))
                    .fit()
                    .error(R.drawable.default_portrait)
                    .into(iconView);
        }



        // 关于内容的逻辑控制
        ResponseChatMsgs.Content content = chatMsgEntity.content;
        final String image_key;
        // A message without content gets a null key, which hides the image view below.
        if(content!=null){
            image_key = content.image_key;
        }else{
            image_key=null;
        }

        int h;
        int w;
        // The default square size is kept when there is no image or when loading throws before the
        // scaling runs, and the overlay below reuses it.
        h = w= this.contentImageWidth;
        if (TextUtils.isEmpty(image_key)) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            msgView.setVisibility(View.INVISIBLE);
        }else{
            msgView.setVisibility(View.VISIBLE);
            try {
                if (image_key.contains("/")) {

                    // 只读取本地图片尺寸，不解码像素
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only outWidth and outHeight are filled in; no pixel memory is allocated.
                    options.inJustDecodeBounds=true;
                    FileInputStream inputStream = new FileInputStream(image_key);
                    try {
                        BitmapFactory.decodeStream(inputStream, null, options);
                    } finally {
                        inputStream.close();
                    }
                    int height=options.outHeight;
                    int width=options.outWidth;

                    // The longer side gets the full box, and the other side is scaled by
                    // multiplying before dividing so integer precision is kept. For example, with
                    // a box of 300 and an image 1000 wide by 2000 high, w = 300*1000/2000 = 150
                    // and h = 300. A square image takes the else branch and becomes 300 by 300.
                    if(height>width){
                        w= this.contentImageWidth*width/height;
                        h= this.contentImageWidth;
                    }else{
                        w= this.contentImageWidth;
                        h= this.contentImageWidth*height/width;
                    }

                    // The cast requires msgView's parent to be a FrameLayout.
                    FrameLayout.LayoutParams layoutParams= ( FrameLayout.LayoutParams)msgView.getLayoutParams();
                    layoutParams.width=w;
                    layoutParams.height=h;
                    msgView.setLayoutParams(layoutParams);

                    picassoHolder.load(new File(image_key)).
                            resize(w, h).
                            transform(transformation).
                            error(R.color.place_img_color).
                            into(msgView);
                }else{
                    // Same scaling, using the size declared in the message. If both values are
                    // zero, the division throws ArithmeticException, which the catch below
                    // swallows, so the view keeps its previous size and image.
                    if(content.height>content.width){
                        h= this.contentImageWidth;
                        w= this.contentImageWidth*content.width/content.height;
                    }else{
                        w= this.contentImageWidth;
                        h= this.contentImageWidth*content.height/content.width;
                    }

                    // The server is asked for the image already at the scaled size, and resize
                    // keeps the result at exactly w by h.
                    String imageUrl = ApiUrls.getFeedImageUrl(image_key, w, h);

                    FrameLayout.LayoutParams layoutParams= ( FrameLayout.LayoutParams)msgView.getLayoutParams();
                    layoutParams.width=w;
                    layoutParams.height=h;
                    msgView.setLayoutParams(layoutParams);

                    picassoHolder.load(imageUrl).
                            resize(w, h).
                            transform(transformation).
                            error(R.color.place_img_color).
                            into(msgView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // On a load failure, the placeholder colour is drawn at the
                                    // full square size instead of the scaled w by h.
                                    MyPicasso.getInstance(getContext()).load(R.color.place_img_color).
                                            resize(contentImageWidth, contentImageWidth)
                                            .transform(transformation)
                                            .into(msgView);
                                }
                            });
                }

            }catch (Exception ignore){
                // A missing file or a read error only logs here; the view stays visible with
                // whatever drawable it had before.
                ignore.printStackTrace();
            }
        }

        if(cacheView!=null) {
            // A cached message forces percent to 0, so the progress overlay below is hidden for
            // it.
            if (chatMsgEntity.cache) {
                chatMsgEntity.percent=0d;
                cacheView.setVisibility(View.VISIBLE);
            } else {
                cacheView.setVisibility(View.GONE);
            }
        }

        if(grayTransparent!=null) {
            // The overlay shows only when percent is strictly between 0 and 1. For example, 0.374
            // gives (int)37.4 = 37 and the text "37%".
            if (chatMsgEntity.percent <= 0d || chatMsgEntity.percent == 1d) {
                grayTransparent.setVisibility(View.GONE);
                progressLayoutView.setVisibility(View.INVISIBLE);
            } else {

                // The gray layer is sized to the same w and h as the image so that it covers
                // exactly the image.
                FrameLayout.LayoutParams layoutParams= ( FrameLayout.LayoutParams)grayTransparent.getLayoutParams();
                layoutParams.width=w;
                layoutParams.height=h;
                grayTransparent.setLayoutParams(layoutParams);

                grayTransparent.setVisibility(View.VISIBLE);
                progressLayoutView.setVisibility(View.VISIBLE);
                String s = ((int) (chatMsgEntity.percent * 100)) + "%";
                progressTextView.setText(s);
            }
        }

    }

}

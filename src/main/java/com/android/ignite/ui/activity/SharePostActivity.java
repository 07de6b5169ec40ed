/*
 * Shows a bottom-anchored share sheet for a post or feed item, with two horizontal menus: a first
 * row of social share targets (WeChat, Weibo, QQ, Qzone) and a second row of post actions (edit,
 * essence toggle, delete, copy link, report). onCreate fills both menus, setLayout reads the
 * launching intent's extras into fields and starts loading preview bitmaps, and findViews then
 * prunes and binds the menus using those fields, so it depends on setLayout having run first.
 * Click handlers either hand data to a share SDK or call a signed server endpoint, and most paths
 * end in exit(), which finishes the sheet with a slide-out animation. A Handler draws QR codes for
 * the share link, and Weibo replies arrive through onNewIntent and onResponse.
 */
package com.android.ignite.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.ShareListAdapter;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.InviteEntity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.entity.ShareListEntity;
import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.customView.dialog.CancelAndYesDialog;
import com.android.ignite.ui.fragment.feed.FollowFeedFragment;
import com.android.ignite.ui.view.feed.FeedItemLinearLayout;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewLeft;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.IgniteFutureCallback;
import com.android.ignite.utils.http.RequestFuture;
import com.android.ignite.utils.http.SignedHttpClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.picasso.Callback;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePostActivity extends BaseActivity implements IWeiboHandler.Response{
	
    /**
     * Top row of share targets, bound to firstList; hidden when firstList ends up empty.
     */
    private HorizontalListView firstListView;
    private HorizontalListView secondListView;
    /**
     * Filled in onCreate before the base onCreate runs, then pruned by the "DELETE" extra in
     * findViews.
     */
    private ArrayList<ShareListEntity> firstList = new ArrayList<ShareListEntity>();
    /**
     * Post actions, pruned by the DELETE extra and again in initSecondData by the permission
     * flags.
     */
    private ArrayList<ShareListEntity> secondList = new ArrayList<ShareListEntity>();
    
    /**
     * Permission flags read from intent extras in setLayout; canReport defaults to true, the
     * others to false.
     */
    private boolean canCream;
    private boolean canDelete;
    private boolean canEdit;
    private boolean canReport;
    private boolean hideSecond;
    String content;
    ImageView emptyImg;
    String feedId;
    ImageView smallImg;
    /**
     * Bitmap of the full-size preview, set only once the emptyImg load succeeds; WeChat Moments
     * and Weibo fall back to smallBitmap while it is null.
     */
    Bitmap bigBitmap;
    /**
     * Starts as the white logo decoded in setLayout and is replaced by the 200x200 thumbnail once
     * that load succeeds, so a share always has some bitmap.
     */
    Bitmap smallBitmap;
    TextView timeView;
    private TextView nickNameView;
    Feed feed;
    /**
     * Text form of photo_numbers, set only when feed_numbers returns; shareToSina reads it for
     * feed posts that carry a comment.
     */
    String numberStr;
    View shareLayoutView;
    private View shareLayout;
    private TextView shareNameView;
    private TextView inviteCodeView;
    private ImageView avatarView;
    FeedItemLinearLayout feedView;
    private ImageView feedBarcodeView;
    private ImageView inviteBarcodeView;
    private InviteEntity.InviteDesc inviteDesc;
    /**
     * Target URL for every share path, the copy-link action and the QR codes.
     */
    String sharelink;
    String title;
    /**
     * Current essence state from the "is_essence" extra (-1 when absent); only the value 1 counts
     * as already marked, both for the menu label and for cream()'s set/unset choice.
     */
    int is_essence;
    /**
     * Caller type such as "feedDetail", "postDetail" or "followFeed"; selects which screen
     * report() notifies and which delete path runs.
     */
    String type;
    private PostListResponseEntity.ImageEntity imageEntity;
    private String imageUrl;
    private String image_url = "2130837904";
    /**
     * Photo count shown in timeView; 200 is displayed until getFeedNumbers replaces it with the
     * server value.
     */
    int photo_numbers = 200;
    /**
     * Becomes true only after a QR bitmap is built and set without an exception.
     */
    boolean generateZXingSuccess;
    /**
     * ARGB colours for QR modules: light modules are opaque white, dark modules opaque black.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private IWeiboShareAPI  mWeiboShareAPI;
    ArrayList<ShopQueryResponseEntity.ShopEntity> ass;
    ArrayList<CourseListEntity.CourseEntity> acc;
    ArrayList<PostListResponseEntity.ImageEntity> imageEntityArray;
    /**
     * WeChat share type from the "TYPE" extra, default 3, passed unchanged to AppUtils for both
     * WeChat targets.
     */
    int weixinFriendsShareType;
    Intent intent;
    CancelAndYesDialog deleteDialog;

    /**
     * Runs on the main thread; besides the QR request it is also handed to feedView.set, and any
     * message other than 399 is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 is the QR side length in pixels and obj the ImageView to fill; an encoding
            // failure is only logged, so the view keeps its previous image and
            // generateZXingSuccess stays false.
            case 399:
                // 生成二维码并显示在传入的ImageView上
                try {
                    ((ImageView) msg.obj).setImageBitmap(createQRCode(sharelink, msg.arg1));
                    generateZXingSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };
    
	@Override
	protected void findViews() {

		// Reads fields filled in setLayout (inviteDesc, feed, permission flags), so it relies on
		// setLayout having run earlier.
		shareLayout = findView(R.id.shareLayout);
		//开始一坨把要删除的选项从list里面remove掉
    	int[] item = getIntent().getIntArrayExtra("DELETE");
    	if(item!=null){
    		int length = item.length;
    		for(int i=0;i<length;i++){
    			ShareListEntity entity = new ShareListEntity();
    			entity.id = item[i];
    			firstList.remove(entity);
    		}
    	}
    	if(item!=null){
    		int length = item.length;
    		for(int i=0;i<length;i++){
    			ShareListEntity entity = new ShareListEntity();
    			entity.id = item[i];
    			secondList.remove(entity);
    		}
    	}
    	//再设参
        firstListView = (HorizontalListView) findViewById(R.id.firstListView);
        secondListView = (HorizontalListView) findViewById(R.id.secondListView);
        // With every share target removed, the top row is hidden rather than shown empty.
        if(firstList==null||firstList.size()==0){
        	firstListView.setVisibility(View.GONE);
        }else{
        	firstListView.setAdapter(new ShareListAdapter(baseAct,firstList));
        }

        shareLayoutView = findView(R.id.share_layout);
        avatarView = (ImageView) findView(R.id.photoImg);
        inviteCodeView = (TextView) findView(R.id.code);
        shareNameView = (TextView) findView(R.id.share_nick_name);
        inviteBarcodeView = (ImageView) findView(R.id.er_zxing);

        // Invite data binds the nickname, code and a square avatar sized from the profile_avatar
        // dimension; the share layout stays invisible but keeps its space.
        if (inviteDesc != null) {
            int imageSize = (int)getResources().getDimension(R.dimen.profile_avatar);
	    	shareLayoutView.setVisibility(View.INVISIBLE);
            shareNameView.setText(inviteDesc.nickname);
            inviteCodeView.setText(inviteDesc.code);

            String thumbnailAvatar = ApiUrls.getImageUrl(inviteDesc.avatar, imageSize, imageSize);
            MyPicasso.getInstance(baseAct).load(thumbnailAvatar).into(avatarView);
        }

        feedView = (FeedItemLinearLayout) findViewById(R.id.feed_view);
        nickNameView = (TextView)findViewById(R.id.nickname);
        timeView = (TextView)findViewById(R.id.time);
        feedBarcodeView = (ImageView) findView(R.id.barcode);

        // The feed preview is filled with tags hidden and then kept invisible; getFeedNumbers
        // makes it visible once the photo count arrives, so the user never sees the default count
        // of 200.
        if (feed != null) {
        	feedView.isNeedHideTag(true);
        	feedView.set(feed, handler, feed.getCmt_count(), 0);
        	nickNameView.setText(feed.getUser().getNickname());
        	timeView.setText("在 示例! 发的第"+photo_numbers+"张照片");
        	feedView.setVisibility(View.INVISIBLE);
        }

        // Runs after the DELETE pruning, so the permission checks below work on the already
        // reduced list.
        initSecondData();
        String FROM = getIntent().getStringExtra("FROM");
        // Only the "youhui" source draws a QR code up front: 84.67dp converted to pixels gives the
        // side, and the invite barcode view is the target; the message is posted rather than run
        // inline.
        if(!"feed".equals(FROM)){
        	if("youhui".equals(FROM)){
        		//优惠二维码
        		int size = DensityUtils.dpToPx(baseAct, 84.67f);
        		 handler.obtainMessage(399, size, 0, inviteBarcodeView).sendToTarget();
            }
        }
    }
    
    @Override
    protected void initDatas() {
        // The photo count is only fetched when a feed was parsed from the "DATA" extra.
        if(feed != null) {
            getFeedNumbers(feed.getFeed_id(), feed.getUid());
        }
    }

	/**
	 * Prunes secondList by permission: without canDelete both delete and edit go, so canEdit alone
	 * cannot bring the edit item back; without canReport the report item goes. Hides the row and
	 * its divider when the list is already empty.
	 */
	final void initSecondData() {
		if(secondList==null||secondList.size()==0){
			secondListView.setVisibility(View.GONE);
			findView(R.id.divider).setVisibility(View.GONE);
		}else{
			// With canCream the essence entry is replaced in place by one whose icon and label
			// match the current state: is_essence 1 shows "取消加精" with the "on" icon, any other
			// value shows "加精".
			ShareListEntity entity = new ShareListEntity();
			entity.id = R.id.essence;
			if (canCream) {
				if (is_essence == 1) {
					entity.image = R.drawable.icon_cream_on;
					entity.text = "取消加精";
				} else {
					entity.image = R.drawable.icon_cream_normal;
					entity.text = "加精";
				}
				int index = secondList.indexOf(entity);
				secondList.set(index, entity);
			} else {
				secondList.remove(entity);
			}
			if(!canDelete){
				ShareListEntity entity0 = new ShareListEntity();
				ShareListEntity entity1 = new ShareListEntity();
				entity0.id = R.id.delete;
				entity1.id = R.id.edit_feed;
				secondList.remove(entity0);
				secondList.remove(entity1);
			}
			if(!canEdit){
				ShareListEntity entity0 = new ShareListEntity();
				entity0.id = R.id.edit_feed;
				secondList.remove(entity0);
			}
			if(!canReport){
				ShareListEntity entity0 = new ShareListEntity();
				entity0.id = R.id.report;
				secondList.remove(entity0);
			}
			//这一坨是用来判断是什么显示，什么隐藏的
	        secondListView.setAdapter(new ShareListAdapter(baseAct,secondList));
		}
	}

    
    /**
     * The Weibo client returns here after a share; mWeiboShareAPI is created at the end of
     * setLayout, so this depends on setLayout having run.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        //来接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
     	   showToast("分享成功");
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
     	   showToast("取消分享");
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            showToast("分享失败 "+ baseResp.errMsg);
            break;
        default:
            break;
	    }
        baseAct.finish();
		 overridePendingTransition(0, R.anim.push_bottom_out);
    }
    
    @Override
    protected void setEvents() {
		findViewById(R.id.floorView).setOnClickListener(this);
        findViewById(R.id.cancelTv).setOnClickListener(this);
        // Each share target hands its data to an SDK or AppUtils, records an analytics event, then
        // closes the sheet at once without waiting for the share result.
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShareListEntity shareListEntity = (ShareListEntity) parent.getAdapter().getItem(position);
				if(R.id.weixin_friend==shareListEntity.id){
					showToast("微信分享");
					AppUtils.shareToWeixinWithLink(baseAct, sharelink, title, content, smallBitmap, weixinFriendsShareType);
					uMengCount();
					exit();
				}else if(R.id.weixin_sns==shareListEntity.id){
					showToast("微信分享");
					// Moments prefers the full-size preview and falls back to the thumbnail or
					// logo when that load has not finished.
					AppUtils.shareToWeixinWithLink(baseAct, sharelink, title, content, bigBitmap==null?smallBitmap:bigBitmap, weixinFriendsShareType);
					uMengCount();
					exit();
				}else if(R.id.weibo==shareListEntity.id){
					// exit() runs even when Weibo is not installed and only a toast was shown.
					shareToSina();
					uMengCount();
					exit();
				}else if(R.id.qzone==shareListEntity.id){
					shareToQzone();
					uMengCount();
					exit();
				}else if(R.id.qq_friend==shareListEntity.id){
					shareToQQ();
					uMengCount();
					exit();
				}
			}
		});
        // Only edit and copy-link close the sheet directly here; cream and delete close it only
        // after a successful server reply, report closes it only when the user is logged in, and
        // unknown ids just close it.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShareListEntity shareListEntity = (ShareListEntity) parent.getAdapter().getItem(position);
				if(R.id.copy_link==shareListEntity.id){
					copyLink();
				}else if(R.id.essence==shareListEntity.id){
					//添加加精功能
					cream();
				}else if(R.id.delete==shareListEntity.id){
					//添加删除功能
					delete();
				}else if(R.id.report==shareListEntity.id){
					//添加举报功能
					report();
				}else if(R.id.edit_feed==shareListEntity.id){
					// The post's edit form, filled with what the post handed to this sheet; the sheet closes behind it.
					Intent intent = new Intent(getIntent()).setClass(baseAct, SubmitBonfireActivity.class);
					// Copying the incoming intent carries all of its extras into the editor;
					// isEdit and feed_id are added on top.
					intent.putExtra("isEdit", true);
					intent.putExtra("feed_id", feedId);
		            startActivity(intent);
		            overridePendingTransition(R.anim.push_bottom_in, 0);
					exit();
				}else{
					exit();
				}
			}
		});
    }

    
    @Override
    protected void setLayout() {
        // Full width, content height, anchored to the bottom edge, so the activity shows as a
        // sheet rising from the bottom.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window window = getWindow();
        p.copyFrom(window.getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
        
        setContentView(R.layout.layout_clan_post_share);
        emptyImg = (ImageView) findView(R.id.emptyImg);
        smallImg = (ImageView) findView(R.id.smallImg);
        intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        type = intent.getStringExtra("type");
        if(!TextUtils.isEmpty(content)){
         	// The character class matches any character except '<', so each tag from '<' to the
         	// next '>' is removed, e.g. "<b>hi</b>" becomes "hi".
         	content = content.replaceAll("<[.[^<]]*>", "");
         }
        sharelink = intent.getStringExtra("sharelink");
        canCream = intent.getBooleanExtra("canCream",false);
        canReport = intent.getBooleanExtra("canReport",true);
        is_essence = intent.getIntExtra("is_essence",-1);
        feedId = intent.getStringExtra("feedId");
        canDelete = intent.getBooleanExtra("canDelete",false);
        canEdit = intent.getBooleanExtra("canEdit",false);
        // Defaults used when extras are absent: canReport true, is_essence -1, TYPE 3.
        weixinFriendsShareType = intent.getIntExtra("TYPE", 3);
        // Logo bitmap so WeChat and Weibo have an image even if no preview is given or loaded.
        smallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_white);
        
        // Stripping runs after the tag removal above, on the already cleaned content.
        title = AppUtils.stripInvalidChars(title);
        content = AppUtils.stripInvalidChars(content);
        
        imageEntity = (PostListResponseEntity.ImageEntity)intent.getSerializableExtra("imageEntity");
        imageEntityArray = (ArrayList<PostListResponseEntity.ImageEntity>)intent.getSerializableExtra("imageEntityArray");
        ass = (ArrayList<ShopQueryResponseEntity.ShopEntity>)intent.getSerializableExtra("shopEntity");
        acc = (ArrayList<CourseListEntity.CourseEntity>)intent.getSerializableExtra("classEntity");
        inviteDesc = (InviteEntity.InviteDesc) intent.getSerializableExtra("INVITE_ENTITY");
        
    	// A "DATA" string that fails to parse leaves feed null, so findViews and initDatas skip
    	// everything that needs a feed.
    	String s = intent.getStringExtra("DATA");
        if(!TextUtils.isEmpty(s)){
        	Feed f = null;
        	try {
				f = new Feed(new JSONObject(s));
			} catch (Exception e) {
			}
        	feed=f;
        }
        if(imageEntity != null){
        	// Scale keeps the aspect ratio when the width is rounded down to a multiple of 10,
        	// e.g. 1283x962 gives scale ≈1.3337, w=1280 and h=(int)(1280/1.3337)=959; with a zero
        	// height the scale stays 1, so 1285x0 becomes 1280x1280, and a zero width is left as
        	// is.
        	float scale = 1f;
            if(imageEntity.width != 0&&imageEntity.height != 0){
            	scale = (float)imageEntity.width/(float)imageEntity.height;
            }else{
           	 DensityUtils.adjustForScreen(baseAct);
            }
            int w = imageEntity.width;
            int h = imageEntity.height;
            if(w%10!=0){
	   			 w = w - w%10;
	   			 h = (int) (w/scale);
	   		 }
            String thumbnailUrl = ApiUrls.getThumbnailUrl(imageEntity.key, w, h);
            // On success the decoded drawable is kept as bigBitmap for the WeChat Moments and
            // Weibo image; a failed load leaves it null.
            MyPicasso.getInstance(baseAct).load(thumbnailUrl).into(emptyImg,new Callback() {
					@Override
					public void onSuccess() {
						if(emptyImg.getDrawable() instanceof BitmapDrawable){
							bigBitmap = ((BitmapDrawable) emptyImg.getDrawable()).getBitmap();
						}
					}
					@Override
					public void onError() {
					}
				});
            
            // This 200x200 URL also serves as the QQ and Qzone image URL; without an imageEntity
            // it stays null and those shares use a fixed fallback image.
            imageUrl = ApiUrls.getThumbnailUrl(imageEntity.key, 200, 200);
            MyPicasso.getInstance(baseAct).load(imageUrl).into(smallImg,new Callback() {
				@Override
				public void onSuccess() {
					if(smallImg.getDrawable() instanceof BitmapDrawable){
						smallBitmap = ((BitmapDrawable) smallImg.getDrawable()).getBitmap();
					}
				}
				@Override
				public void onError() {
				}
			});
        }
        
        // The API must be registered here before onNewIntent or shareToSina use it.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(SharePostActivity.this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    /**
     * Encodes str as a UTF-8 QR code with the highest error correction and a one-module margin,
     * then copies the bit matrix into an ARGB_8888 bitmap row by row, at index y*width+x. The
     * bitmap uses the matrix's own width and height. Throws WriterException when the text cannot
     * be encoded.
     */
    public static Bitmap createQRCode(String str, int size) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = BLACK;
                } else {
                    pixels[y * width + x] = WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds a Weibo web-page card with a fresh GUID, the title, the share link and the content as
     * default text, with the logo as its thumbnail.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = "";

        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo_white));
        mediaObject.actionUrl = sharelink;
        mediaObject.defaultText = content;
        return mediaObject;
    }
    
    /**
     * Sends the full-size preview when it has loaded, otherwise the thumbnail or logo bitmap.
     */
    private ImageObject getImageObj(){
    	ImageObject imageObj = new ImageObject();
    	if(bigBitmap==null){
    		imageObj.setImageObject(smallBitmap);
    	}else{
    		imageObj.setImageObject(bigBitmap);
    	}
    	 return imageObj;
    }

    /**
     * Default QQ share of a link card: target URL, title, summary and an image URL, sending null
     * as the result listener.
     */
    final void shareToQQ(){
		// 分享
		  final Tencent mTencent = Tencent.createInstance(getString(R.string.qq_app_id), baseAct);
  
		  final Bundle params = new Bundle();
		  params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		  params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sharelink);
		  params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		  params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		  params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, TextUtils.isEmpty(imageUrl)?"http://static.example/ba3c0aec57fd27e3d4b5f3053e85c39c.png":imageUrl);
		  mTencent.shareToQQ(baseAct, params, null);
    }
    
    final void shareToQzone(){
    	Tencent mTencent = Tencent.createInstance(getString(R.string.qq_app_id), baseAct);
    	
  		final Bundle params = new Bundle();
  		// Qzone takes its image as a list of URLs; only one is added, with the same fallback rule
  		// as the QQ share.
  		params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
  		params.putString("title", title);
  		params.putString("summary", content);
  		params.putString("targetUrl", sharelink);
  		ArrayList<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add(TextUtils.isEmpty(imageUrl)?"http://static.example/ba3c0aec57fd27e3d4b5f3053e85c39c.png":imageUrl);
  		params.putStringArrayList("imageUrl", imgUrlList);
		mTencent.shareToQzone(baseAct, params, null);
    }
    
    /**
     * Without the Weibo app installed it shows a toast and sends nothing. Otherwise the post text
     * is "title (来自@示例) link"; feed posts with a comment get the photo count and a colon in front.
     * The image comes from getImageObj, and the current time in milliseconds serves as the
     * request's transaction id.
     */
    final void shareToSina(){
    	boolean installed = mWeiboShareAPI.isWeiboAppInstalled();
		if(!installed){
			 showToast("请下载安装新浪微博后分享");
		}else{
			TextObject textObject = new TextObject();
			textObject.text = null;
			String FROM = getIntent().getStringExtra("FROM");
			if("feed".equals(FROM)){
				if(feed!=null&&!TextUtils.isEmpty(feed.getComment())){
					textObject.text = numberStr+":"+title+" (来自@示例) "+sharelink;
				}else{
					textObject.text = title +" (来自@示例) "+sharelink;
				}
			}else{
				textObject.text = title +" (来自@示例) "+sharelink;
			}
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();		
			weiboMessage.textObject = textObject;
	        weiboMessage.mediaObject = getImageObj();
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(baseAct, request);
		}
    }
    
    /**
     * Only the "clan_feed" and "feed" sources record an analytics event; other sources record
     * nothing.
     */
    final void uMengCount(){
    	String FROM = getIntent().getStringExtra("FROM");
        if("clan_feed".equals(FROM)){
        	MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_share_clan_feed");
        }else if("feed".equals(FROM)){
        	MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_share_feed");
        }
    }

    
    /**
     * The single close path used by most actions: finish the activity and slide it out at the
     * bottom.
     */
    final void exit(){
    	baseAct.finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	 // Back closes the sheet with the same slide-out animation, and false is returned instead
    	 // of passing the key on.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		 exit();
    		 return false;
         }
         return super.onKeyDown(keyCode, event);
    }

    final void copyLink(){
    	// Above API 11 the content-package ClipboardManager is used, otherwise the older
    	// text-package one; both copy the share link, show the same toast and then close the
    	// sheet.
    	int sdk=android.os.Build.VERSION.SDK_INT;
        if(sdk>11){
        	  ((ClipboardManager) baseAct.getSystemService(Context.CLIPBOARD_SERVICE)).setText(sharelink);
        	  Toast.makeText(baseAct, "已复制链接到粘贴板", Toast.LENGTH_SHORT).show();
        }
        else if(sdk<=11){
        	  ((android.text.ClipboardManager) baseAct.getSystemService(Context.CLIPBOARD_SERVICE)).setText(sharelink);
        	  Toast.makeText(baseAct, "已复制链接到粘贴板", Toast.LENGTH_SHORT).show();
        }
        exit();
   }
   
    
    /**
     * Sends the reverse of the current state to set_essence ("unset" when is_essence is 1, "set"
     * otherwise); the sheet closes only on a non-negative status, otherwise a network toast
     * appears and the sheet stays open.
     */
    final void cream(){
    	HashMap<String, Object> params = new HashMap<String, Object>();
        if(is_essence == 1){
        	params.put("action", "unset");
        }else{
        	params.put("action", "set");
        }
        params.put("feed_id", feedId);
        SignedHttpClient.requestPost("clan/feed/set_essence", params, new IgniteFutureCallback<JSONObject>() {
            @Override
            public void onResult(RequestFuture<JSONObject> requestFuture) {
          	  	int status = requestFuture.getStatus();
                if (status >= 0) {
                    exit(); 
                }else{
                	showToast("网络异常，请稍后再试");
                }
            }
        });
    }
    
    /**
     * Delete needs confirmation; after "yes", a "clan_feed" source uses the clan endpoint, type
     * "followFeed" uses feed/delete and then notifies the follow list, and any other source just
     * uses feed/delete.
     */
    final void delete(){
    	deleteDialog = new CancelAndYesDialog(baseAct,
				new CancelAndYesDialog.FinishListener() {
					@Override
					public void result(boolean isYes) {
						if(isYes){
							if("clan_feed".equals(getIntent().getStringExtra("FROM"))){
								deleteClanFeed();
							}else if("followFeed".equals(type)){
								deleteFeed(1);
							}else{
								deleteFeed(0);
							}
						}
					}
				}, "是否要删除？", "");
    	deleteDialog.setLeftBtString("否");
    	deleteDialog.setRightBtString("删除");
    	deleteDialog.show();
    }
   
    
    /**
     * Posts the clan delete; success closes the sheet and then shows a toast, failure keeps it
     * open with a network toast.
     */
    final void deleteClanFeed(){
    	HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        SignedHttpClient.requestPost("clan/feed/delete", params, new IgniteFutureCallback<JSONObject>() {
            @Override
            public void onResult(RequestFuture<JSONObject> requestFuture) {
          	  	int status = requestFuture.getStatus();
                if (status >= 0) {
                	exit();
                	showToast("删除成功");
                }else{
                	showToast("网络异常，请稍后再试");
                }
            }
        });
    }
    
    /**
     * from 1 means the follow list opened the sheet; after a successful delete it receives message
     * 200 with the feed id, while from 0 sends nothing.
     */
    final void deleteFeed(final int from){
    	HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        SignedHttpClient.requestPost("feed/delete", params, new IgniteFutureCallback<JSONObject>() {
            @Override
            public void onResult(RequestFuture<JSONObject> requestFuture) {
          	  	int status = requestFuture.getStatus();
                if (status >= 0) {
                	exit();
                	showToast("删除成功");
                	if(from==1){
                		FollowFeedFragment.mHandler.obtainMessage(200, feedId).sendToTarget();
                	}
                }else{
                	showToast("网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Fetches how many photos the user has posted; a non-negative status with a result updates the
     * count and text, then reveals the feed preview. A failure or null result leaves the preview
     * invisible and numberStr null.
     */
    private void getFeedNumbers(int feedId, int uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_id", feedId);
        params.put("uid", uid);
        SignedHttpClient.requestGetWithParamsDefault("feed/user/feed_numbers", params, new IgniteFutureCallback<JSONObject>() {
            @Override
            public void onResult(RequestFuture<JSONObject> requestFuture) {
                final int status = requestFuture.getStatus();
                if (status >= 0) {
                    JSONObject result = requestFuture.getResult();
                    if (result == null) {
                        return;
                    }
                    // optInt yields 0 when "feed_numbers" is missing.
                    photo_numbers = result.optInt("feed_numbers");
                    numberStr = String.valueOf(photo_numbers);
                    timeView.setText("在 示例! 发的第"+photo_numbers+"张照片");
                    feedView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Without a session token it opens the login screen and leaves the sheet open; otherwise
     * message 200022 goes to the detail or follow screen named by type, with the feed id only for
     * the follow list, and the sheet closes.
     */
    final void report(){
    	if(UserSession.getToken()==null){
			Intent myIntent = new Intent(baseAct, LoginActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}else{
			if("feedDetail".equals(type)){
				FeedDetailListActivity.mHandler.sendEmptyMessage(200022);
			}else if("postDetail".equals(type)){
				PostDetailActivity.handler.sendEmptyMessage(200022);
			}else if("followFeed".equals(type)){
				FollowFeedFragment.mHandler.obtainMessage(200022, feedId).sendToTarget();
			}
			exit();
		}
    }
    
    /**
     * Both menus are filled before the base onCreate runs, so they already hold their entries by
     * the time findViews prunes and binds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	initShareData();
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Builds the full menus in display order: Moments, WeChat friend, Weibo, Qzone, QQ in the
     * first row; edit, essence, delete, copy link, report in the second. Pruning later only
     * removes entries, so this order is kept.
     */
    protected void initShareData(){
    	ShareListEntity entity1 = new ShareListEntity(R.id.weixin_sns,R.drawable.ic_share_friends,"微信朋友圈");
        ShareListEntity entity2 = new ShareListEntity(R.id.weixin_friend,R.drawable.ic_share_wechat,"微信好友");
        ShareListEntity entity4 = new ShareListEntity(R.id.qzone,R.drawable.icon_share_qzone,"QQ空间");
        ShareListEntity entity5 = new ShareListEntity(R.id.qq_friend,R.drawable.icon_share_qq,"QQ好友");
        ShareListEntity entity6 = new ShareListEntity(R.id.weibo,R.drawable.icon_share_sinaweibo,"新浪微博");
        ShareListEntity entity7 = new ShareListEntity(R.id.edit_feed,R.drawable.ka_edit,"修改");
    	ShareListEntity entity8 = new ShareListEntity(R.id.essence,R.drawable.icon_cream_on,"加精");
    	ShareListEntity entity9 = new ShareListEntity(R.id.delete,R.drawable.icon_delete_post,"删除");
        ShareListEntity entity10 = new ShareListEntity(R.id.copy_link,R.drawable.icon_share_copy_link,"复制链接");
        ShareListEntity entity11 = new ShareListEntity(R.id.report,R.drawable.icon_share_report,"举报");
        //初始化九宫格
        firstList.add(entity1);
        firstList.add(entity2);
        firstList.add(entity6);
 	    firstList.add(entity4);
 	    firstList.add(entity5);
 	    secondList.add(entity7);
 	    secondList.add(entity8);
 	    secondList.add(entity9);
 	    secondList.add(entity10);
 	    secondList.add(entity11);
    }
    
    /**
     * Places each tag from the image's JSON tags as a non-draggable, truncated label, right-facing
     * unless direction is "left". Positions under 100 are read as percentages of the frame, e.g.
     * pos_x 40 on a 500px-wide frame gives a 200px left margin; 100 or more is used as pixels. A
     * null tag array adds nothing, and a bad entry stops the loop after the tags already added.
     */
    final void addTag(Message msg) {
        FrameLayout feedImageLayout = (FrameLayout)msg.obj;
        FeedCommentImage image = (FeedCommentImage)feedImageLayout.getTag();
        int imageHeight = feedImageLayout.getHeight();
        int imageWidth = feedImageLayout.getWidth();

        JSONArray tags = image.getTags();
        if(tags == null){
            return;
        }
        final int tagLen = tags.length();
        try {
            for(int i=0; i<tagLen; i++){
                JSONObject tagObj = tags.getJSONObject(i);
                String name = tagObj.optString("name");
                int tagWidth = tagObj.optInt("pos_x");
                int tagHeight = tagObj.optInt("pos_y");
                String direction = tagObj.optString("direction");
                TagView tagView = new TagViewRight(baseAct);
                if ("left".equals(direction)) {
                    tagView = new TagViewLeft(baseAct);
                }
                tagView.setDraggable(false);
                tagView.setNeedTruncate(true);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // 小于100的坐标按百分比换算
                if(tagWidth < 100){
                    tagWidth = (int)(tagWidth*imageWidth/100.0);
                }
                if(tagHeight < 100){
                    tagHeight = (int)(tagHeight*imageHeight/100.0);
                }
                layoutParams.setMargins(tagWidth, tagHeight, 0, 0);
                tagView.setLayoutParams(layoutParams);
                tagView.setText(name);
                feedImageLayout.addView(tagView, layoutParams);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open delete dialog is cancelled, and queued QR messages are dropped so none reaches
        // the views after the activity has gone.
        if (deleteDialog!=null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
	public void onClick(View v) {
		// Tapping the backdrop or the cancel text closes the sheet with the same slide-out
		// animation that exit() uses.
		switch (v.getId()) {
		case R.id.floorView:
			baseAct.finish();
			overridePendingTransition(0, R.anim.push_bottom_out);
			break;
		case R.id.cancelTv:
			baseAct.finish();
			overridePendingTransition(0, R.anim.push_bottom_out);
			break;
		default:
			break;
		}
	}

}

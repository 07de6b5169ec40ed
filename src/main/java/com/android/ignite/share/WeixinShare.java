/*
 * Sends share content to the WeChat app through the Tencent SDK. A single instance is created by
 * getInstance, whose constructor registers the app and stores the IWXAPI that every share method
 * uses. share first checks that WeChat is installed, then dispatches on the content's type to a
 * text, image or webpage builder; each builds a WXMediaMessage, wraps it in a SendMessageToWX.Req
 * with the given scene and sends it.
 */
package com.android.ignite.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WeixinShare {
	private Context context;
	private IWXAPI api;
	private static WeixinShare instance;
	private static String appId = "YOUR_WECHAT_APP_ID";

	private WeixinShare(Context context) {
		this.context = context;
		appId = "YOUR_WECHAT_APP_ID";
		if (appId != null) {
			registerApp(context);
		}
	}

	/**
	 * The context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static WeixinShare getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinShare(context);
		}
		return instance;
	}

	/**
	 * 创建全局唯一的请求标识
	 */
	private String createTransactionId(String type) {
		// Appends the current time in milliseconds to the type, e.g. "textshare" at 12345 ms gives
		// "textshare12345"; a null type yields the time alone.
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 分享文本数据
	 */
	private void shareText(int scene, ShareContent content) {
		// Only the description is sent as the text, so the title is not used here.
		String text = content.getDescription();

		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransactionId("textshare");
		req.message = msg;
		req.scene = scene;

		api.sendReq(req);
	}

	/**
	 * 分享图片数据
	 */
	private void shareImage(int scene, ShareContent content) {
		try {
			String imgpath = content.getLocation();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The decoded file is used only for the 150 by 150 thumbnail; the SDK image object
			// gets the path itself. Any exception in these steps is caught and printed, so callers
			// get no failure signal.
			Bitmap bm = BitmapFactory.decodeFile(imgpath, opts);

			// 创建base data
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(imgpath);

			// 创建message cotent
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.title = content.getTitle();
			msg.description = content.getDescription();

			// 创建缩略图
			Bitmap thumbBmp = Bitmap
					.createScaledBitmap(bm, 150, 150, true);
			msg.setThumbImage(thumbBmp);

			// 创建发送Message的请求
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("imgshareappdata");
			req.message = msg;
			req.scene = scene;
			boolean result = api.sendReq(req);
			if (!result) {
				System.out.println("share fail, file path:" + imgpath);
			} else {
				System.out.println("share success, file path:" + imgpath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册App到Weixin API
	 */
	private void registerApp(Context context) {
		api = WXAPIFactory.createWXAPI(context, appId,true);
		api.registerApp(appId);
	}

	/**
	 * 分享网页数据，缩略图取自资源id、图片链接或内容自带的Bitmap
	 */
	private void shareWebpage(int scene, ShareContent content) throws IOException {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.getLocation();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.getTitle();
		msg.description = content.getDescription();
		String thumbUrl = content.getThumbUrl();
		Bitmap scaledBitmap;
		Bitmap wemiaBI;
		// A non-empty thumbUrl wins over the content's bitmap: an all-digit value such as "123" is
		// parsed as a drawable resource id, anything else is opened as a URL and decoded from the
		// stream; network errors propagate as IOException, and a digit string beyond int range
		// makes parseInt throw.
		if (!TextUtils.isEmpty(thumbUrl)){
			if (TextUtils.isDigitsOnly(thumbUrl)) {
				wemiaBI = BitmapFactory.decodeResource(context.getResources(),
						Integer.parseInt(thumbUrl));
			}else {
				URL imageUrl = new URL(thumbUrl);
				URLConnection conn = imageUrl.openConnection();
				InputStream is = conn.getInputStream();
				wemiaBI = BitmapFactory.decodeStream(is);
			}
		}else {
			// Without thumbUrl the content's own bitmap is used. Without a bitmap no thumbnail is
			// set.
			wemiaBI = content.getThumbnail();
		}
		// Without a decodable image the message is sent with no thumbnail.
		if (wemiaBI != null) {
			scaledBitmap = Bitmap.createScaledBitmap(wemiaBI, 150, 150,
					true);
			
			msg.setThumbImage(scaledBitmap);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = content.getTransaction();
		req.message = msg;
		req.scene = scene;

		api.sendReq(req);
	}

	/**
	 * 分享到Weixin
	 * 
	 * @param content
	 *            包含待分享数据的对象
	 */
	public void share(ShareContent content,int replyId) throws IOException {
		// replyId is passed through as the WeChat scene. When WeChat is missing only a toast is
		// shown, and a type other than 1, 2 or 3 sends nothing.
		if (!api.isWXAppInstalled()) {
			IgniteApplication.showToast("请下载安装微信后分享");			
		}else {			
			switch (content.getType()) {
			case 1:
				shareText(replyId, content);
				break;
			case 2:
				shareImage(replyId, content);
				break;
			case 3:
				shareWebpage(replyId, content);
				break;
			default:
				break;
			}	
		}	
	}
}

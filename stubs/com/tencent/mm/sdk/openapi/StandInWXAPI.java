// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: the IWXAPI that
// WXAPIFactory hands out. No WeChat app is installed: isWXAppInstalled() is false, sendReq() sends
// nothing and returns false, so no sign-in, share or payment succeeds by itself.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class StandInWXAPI implements IWXAPI {

    /**
     * For tests only (nothing in the app sets it): true makes WeChat count as installed, so that a
     * PayReq is answered (see {@link #testPayErrCode}). Shares and sign-ins still send nothing.
     */
    public static boolean testAppInstalled = false;

    /**
     * For tests only (nothing in the app sets it): the errCode WeChat Pay answers a PayReq with,
     * while {@link #testAppInstalled} is true. Unpaid (user cancelled) unless a test sets
     * {@link BaseResp.ErrCode#ERR_OK}.
     */
    public static int testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    static final String EXTRA_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    static final String EXTRA_PAY_EXT_DATA = "_wxapi_payresp_extdata";
    static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Registers nothing and ignores appId, where the SDK registers the app id with WeChat.
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return testAppInstalled;
    }

    /**
     * Only a PayReq, and only while a test has made WeChat count as installed, gets an answer: as
     * WeChat does, the app's wxapi.WXPayEntryActivity is started with the answer in its intent.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!testAppInstalled || !(req instanceof PayReq)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, testPayErrCode);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_PAY_EXT_DATA, ((PayReq) req).extData);
        context.startActivity(intent);
        return true;
    }

    /** Hands a pay or sign-in answer carried by the intent to the handler; anything else is not WeChat's. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only types 1 (sign-in) and 5 (pay) are read back; the SDK also hands share answers (type
        // 2) and WeChat's own requests to the handler.
        if (intent != null && intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            auth.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(auth);
            return true;
        }
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.extData = intent.getStringExtra(EXTRA_PAY_EXT_DATA);
        handler.onResp(resp);
        return true;
    }
}

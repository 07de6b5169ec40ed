// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: receives what Weibo hands back.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}

// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: the answer to a WeChat Pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}

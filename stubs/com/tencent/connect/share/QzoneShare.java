// Stand-in for the QQ connect SDK (com.tencent.connect.share), which cannot be had: share-to-Qzone keys.
package com.tencent.connect.share;

public final class QzoneShare {
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;

    private QzoneShare() {
    }
}

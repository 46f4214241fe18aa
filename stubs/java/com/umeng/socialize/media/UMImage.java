// Stand-in for the share SDK's UMImage (com.umeng.socialize) written for this app: an image given by resource id; nothing reads it, as nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resourceId) {
    }
}

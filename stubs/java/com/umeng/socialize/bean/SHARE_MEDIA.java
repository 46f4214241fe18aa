// Stand-in for the share SDK's SHARE_MEDIA (com.umeng.socialize) written for this app: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}

// Stand-in for the Umeng share SDK (not served by any registry): the board lists the platforms, and a
// share is reported (logged) and answered as done; no share app is reached.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

// Stand-in for the Umeng share SDK (not served by any registry): the board lists the platforms, and a
// share is reported (logged) and answered as done; no share app is reached.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

/** Would hand a share app's answer back; no share app is started, so there is none to hand. */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Activity activity) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

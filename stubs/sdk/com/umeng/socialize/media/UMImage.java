// Stand-in for the Umeng share SDK (not served by any registry): the board lists the platforms, and a
// share is reported (logged) and answered as done; no share app is reached.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** A thumbnail image. */
public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

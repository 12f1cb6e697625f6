// Stand-in for the Banner 1.4 library (com.youth.banner): only the members this app calls; own code.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts one banner image (whatever was passed to Banner.setImages) into the slide's ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

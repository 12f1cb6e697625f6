// Stand-in for the RichText library (com.zzhoujay.richtext): only the members this app calls; own code.
package com.zzhoujay.richtext;

/** Image size values for RichText.size: fill the TextView's width, or keep the image's own size. */
public final class ImageHolder {
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private ImageHolder() {
    }
}

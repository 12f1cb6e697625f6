// Stand-in for the Banner 1.4 library (com.youth.banner): only the members this app calls; own code.
package com.youth.banner.listener;

/** Told which slide (index into the images) was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}

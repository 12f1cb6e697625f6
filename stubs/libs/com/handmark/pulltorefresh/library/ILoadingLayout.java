// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): only the members this app calls; own code.
package com.handmark.pulltorefresh.library;

/** The texts a pull header or footer shows while pulled, past the release point, and refreshing. */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}

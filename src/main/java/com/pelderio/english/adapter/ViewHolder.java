/*
 * Inflates a row layout once and tags the root view with its holder, so get can hand back the same
 * holder whenever that root returns as a recycled convertView; a null view or one tagged with
 * anything else leads to a fresh inflation.
 */
package com.pelderio.english.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row of a CommonAdapter, reused while the row scrolls.
 */
public class ViewHolder {
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }
}

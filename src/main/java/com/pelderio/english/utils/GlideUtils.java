/*
 * Loads remote or local images into ImageViews through Glide, using a single instance created
 * eagerly. Each load clears the view's tag and bypasses Glide's memory cache. It shows a loading
 * drawable while the image loads and an error drawable if loading fails.
 */
package com.pelderio.english.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelderio.english.R;

import java.io.File;

/**
 * glide框架的使用工具类
 */

public class GlideUtils {

    private final static GlideUtils instance = new GlideUtils();

    public static GlideUtils getInstance() {
        return instance;
    }

    public void recycle() {


    }

    public void loadUrlImage(Context ctx, String url, ImageView ivAvatar) {
        // Glide tracks its pending request through the view's tag and rejects a view tagged with
        // another object, so the tag is cleared before loading.
        ivAvatar.setTag(null);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error);

        // The request follows the lifecycle of the view's own context, not of ctx.
        Glide.with(ivAvatar.getContext())
                .load(url)
                .apply(options)
                .into(ivAvatar);
    }

    public void loadHeaderUrlImage(Context ctx, String url, ImageView ivAvatar) {
        ivAvatar.setTag(null);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error);

        Glide.with(ivAvatar.getContext())
                .load(url)
                .apply(options)
                .into(ivAvatar);
    }

    public void loadLocalImage(Context ctx, String filePath, ImageView imageView) {
        // The path is not checked here; if the file is missing or unreadable, Glide shows the
        // error drawable.
        File file = new File(filePath);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.loadicon)
                .error(R.drawable.icon_error);
        imageView.setTag(null);
        Glide.with(imageView.getContext())
                .load(file)
                .apply(options)
                .into(imageView);
    }

}

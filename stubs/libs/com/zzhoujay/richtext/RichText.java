// Stand-in for the RichText library (com.zzhoujay.richtext): only the members this app calls; own code.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One piece of HTML shown in a TextView through Html.fromHtml. Each &lt;img&gt; is fetched in the
 * background (from the cache directory when already there), sized by {@link #size} and put in
 * place; {@link #clear} drops the pending images of the jobs bound to a tag.
 */
public final class RichText {

    private static final String TAG = "RichText";
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RichText image");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Object, List<RichText>> BOUND = new HashMap<>();
    private static volatile File cacheDir;

    private final String html;
    private Object tag;
    private boolean showBorder = true;
    private int width = ImageHolder.WRAP_CONTENT;
    private int height = ImageHolder.WRAP_CONTENT;
    private int pending;
    private volatile boolean cancelled;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    public static void initCacheDir(Context context) {
        if (context == null) return;
        File dir = new File(context.getCacheDir(), "richText");
        if (dir.isDirectory() || dir.mkdirs()) cacheDir = dir;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public static void clear(Object tag) {
        synchronized (BOUND) {
            List<RichText> jobs = BOUND.remove(tag);
            if (jobs != null) for (RichText job : jobs) job.cancelled = true;
        }
    }

    public RichText bind(Object tag) {
        this.tag = tag;
        return this;
    }

    public RichText showBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    public RichText size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void into(final TextView textView) {
        if (textView == null) return;
        textView.setText(Html.fromHtml(html, source -> loadImage(textView, source), null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Drawable loadImage(final TextView textView, final String source) {
        // This drawable shows nothing while its image loads and stays empty if the fetch fails;
        // the library shows its placeholder image while loading and its error image on failure.
        final ImageDrawable drawable = new ImageDrawable(showBorder);
        if (source == null || source.isEmpty()) return drawable;
        if (pending++ == 0 && tag != null) {
            synchronized (BOUND) {
                List<RichText> jobs = BOUND.get(tag);
                if (jobs == null) BOUND.put(tag, jobs = new ArrayList<>());
                jobs.add(this);
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final Bitmap bitmap = cancelled ? null : fetch(source);
            main.post(() -> imageLoaded(textView, drawable, bitmap));
        });
        return drawable;
    }

    private void imageLoaded(TextView textView, ImageDrawable drawable, Bitmap bitmap) {
        if (--pending == 0 && tag != null) {
            synchronized (BOUND) {
                List<RichText> jobs = BOUND.get(tag);
                if (jobs != null && jobs.remove(this) && jobs.isEmpty()) BOUND.remove(tag);
            }
        }
        if (cancelled || bitmap == null) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int room = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        if (width == ImageHolder.MATCH_PARENT && room > 0) {
            h = w == 0 ? h : h * room / w;
            w = room;
        } else if (width > 0) {
            h = height == ImageHolder.WRAP_CONTENT && w > 0 ? h * width / w : h;
            w = width;
        }
        if (height > 0) h = height;
        drawable.bitmap = bitmap;
        drawable.setBounds(0, 0, w, h);
        textView.setText(textView.getText()); // lays the text out again around the new size
    }

    private static Bitmap fetch(String source) {
        try {
            File cached = cacheDir == null ? null
                    : new File(cacheDir, UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
            if (cached != null && cached.isFile()) return BitmapFactory.decodeFile(cached.getPath());
            if (!source.startsWith("http://") && !source.startsWith("https://")) {
                return BitmapFactory.decodeFile(source.startsWith("file://") ? source.substring(7) : source);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                bytes = out.toByteArray();
            } finally {
                connection.disconnect();
            }
            if (cached != null) {
                try (OutputStream out = new FileOutputStream(cached)) {
                    out.write(bytes);
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load image " + source, e);
            return null;
        }
    }

    /** Empty until its image arrives, then draws it over its bounds, framed if asked. */
    private static final class ImageDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint border;
        Bitmap bitmap;

        ImageDrawable(boolean showBorder) {
            if (showBorder) {
                border = new Paint();
                border.setStyle(Paint.Style.STROKE);
                border.setColor(0xFF888888);
                border.setStrokeWidth(2);
            } else {
                border = null;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
            if (border != null) canvas.drawRect(getBounds(), border);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

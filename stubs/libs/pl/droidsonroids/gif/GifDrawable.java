// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif): only the members this app calls; own code.
// The real package needs a native library that no JVM loads.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A GIF resource drawn from its first frame (decoded by BitmapFactory). start/stop/reset keep the
 * running state an animated drawable has; recycle frees the frame, after which nothing is drawn.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean running;

    public GifDrawable(Resources res, int id) {
        frame = BitmapFactory.decodeResource(res, id);
        if (frame == null) throw new Resources.NotFoundException("not an image: resource 0x" + Integer.toHexString(id));
    }

    @Override
    public void start() {
        if (frame != null) running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Rewinds to the first frame, the one shown. */
    public void reset() {
        invalidateSelf();
    }

    public void recycle() {
        running = false;
        if (frame != null) frame.recycle();
        frame = null;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

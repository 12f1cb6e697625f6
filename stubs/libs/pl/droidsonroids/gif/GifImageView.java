// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif): only the members this app calls; own code.
// The real package needs a native library that no JVM loads.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for GifDrawables. With freezesAnimation on, whether its GifDrawable was running is
 * kept in the saved view state and restored with it.
 */
public class GifImageView extends ImageView {

    private boolean freezesAnimation;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        this.freezesAnimation = freezesAnimation;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("view", super.onSaveInstanceState());
        Drawable drawable = getDrawable();
        if (freezesAnimation && drawable instanceof GifDrawable) {
            state.putBoolean("running", ((GifDrawable) drawable).isRunning());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("view"));
        Drawable drawable = getDrawable();
        if (bundle.getBoolean("running") && drawable instanceof GifDrawable) ((GifDrawable) drawable).start();
    }
}

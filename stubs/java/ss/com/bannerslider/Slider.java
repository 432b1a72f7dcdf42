/*
 * Stand-in for the Banner Slider library, which no registry serves: a view that shows one
 * image slide at a time and advances through them on a timer.
 */
package ss.com.bannerslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Shows the adapter's slides in an ImageView filling the view and moves to the next one every
 * interval while attached to a window.
 */
public class Slider extends FrameLayout {

    private static ImageLoadingService imageLoadingService;

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showNextSlide();
        }
    };

    private SliderAdapter adapter;
    private int position;
    /** Milliseconds between slides; 0 or less keeps the current slide. */
    private int interval;
    private boolean loopSlides;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Sets the image loader used by every slider; call before {@link #setAdapter}. */
    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    /** Shows the adapter's first slide and restarts the timer. */
    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        position = 0;
        bindCurrentSlide();
        restartTimer();
    }

    /** Sets the time between slides in milliseconds and restarts the timer. */
    public void setInterval(int interval) {
        this.interval = interval;
        restartTimer();
    }

    /** Whether the last slide is followed by the first one (true) or the slider stops there. */
    public void setLoopSlides(boolean loopSlides) {
        this.loopSlides = loopSlides;
        restartTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void bindCurrentSlide() {
        if (adapter == null || adapter.getItemCount() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        adapter.onBindImageSlide(position,
                new ImageSlideViewHolder(imageView, imageLoadingService));
    }

    private void showNextSlide() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            position = 0;
            bindCurrentSlide();
            return;
        }
        int next = position + 1;
        if (next >= count) {
            if (!loopSlides) {
                return;
            }
            next = 0;
        }
        position = next;
        bindCurrentSlide();
        scheduleNext();
    }

    private void restartTimer() {
        handler.removeCallbacks(advance);
        scheduleNext();
    }

    private void scheduleNext() {
        if (adapter == null || interval <= 0 || !ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        int count = adapter.getItemCount();
        if (count < 2 || (!loopSlides && position >= count - 1)) {
            return;
        }
        handler.postDelayed(advance, interval);
    }
}

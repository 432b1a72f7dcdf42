/*
 * Stand-in for the Banner Slider library, which no registry serves: the hook through which
 * slides load their images.
 */
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads an image from a URL into an ImageView; given once to {@link Slider#init}. */
public interface ImageLoadingService {
    /** Loads the image at the URL into the view. */
    void loadImage(String url, ImageView imageView);
}

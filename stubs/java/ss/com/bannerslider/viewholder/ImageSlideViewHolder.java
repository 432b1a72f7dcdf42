/*
 * Stand-in for the Banner Slider library, which no registry serves: the holder of the image
 * view that shows one slide.
 */
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.ImageLoadingService;

/** Wraps the slide's ImageView and loads images into it. */
public class ImageSlideViewHolder {

    /** The view that shows the slide. */
    public final ImageView imageView;
    private final ImageLoadingService imageLoadingService;

    public ImageSlideViewHolder(ImageView imageView, ImageLoadingService imageLoadingService) {
        this.imageView = imageView;
        this.imageLoadingService = imageLoadingService;
    }

    /**
     * Loads the image at the URL into the slide through the service given to Slider.init.
     *
     * @throws IllegalStateException when Slider.init has not been called
     */
    public void bindImageSlide(String url) {
        if (imageLoadingService == null) {
            throw new IllegalStateException("Slider.init must be called before binding slides");
        }
        imageLoadingService.loadImage(url, imageView);
    }
}

/*
 * Stand-in for the Banner Slider library, which no registry serves: the adapter that supplies
 * slides to a Slider.
 */
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/** Supplies the slides shown by a {@link ss.com.bannerslider.Slider}. */
public abstract class SliderAdapter {

    /** Number of slides. */
    public abstract int getItemCount();

    /** Binds the slide at the position to the holder, usually through bindImageSlide. */
    public abstract void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder);
}

package com.briretix.autocorp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.briretix.autocorp.R;
import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Loads the banner slides with Picasso, showing the placeholder until each image arrives.
 */
public class PicassoImageLoadingService implements ImageLoadingService {

    private final Context context;

    public PicassoImageLoadingService(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.icon_placeholder).into(imageView);
    }
}

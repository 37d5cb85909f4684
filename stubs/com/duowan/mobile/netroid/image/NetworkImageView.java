// Stand-in for Netroid's NetworkImageView (com.duowan.mobile.netroid.image): an ImageView that loads its URL.
package com.duowan.mobile.netroid.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageLoader.get(url, ImageLoader.getImageListener(this, 0, 0), 0, 0);
    }
}

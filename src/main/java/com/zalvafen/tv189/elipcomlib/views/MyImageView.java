/*
 * An ImageView with no added behaviour; the three constructors cover creation from code, from XML,
 * and from XML with a default style.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 书籍封面等图片（Universal-Image-Loader / Netroid 的显示目标）
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

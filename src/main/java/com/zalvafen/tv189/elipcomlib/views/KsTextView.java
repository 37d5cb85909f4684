/*
 * Text view that applies a font from the app's assets in each constructor, and shares one loaded
 * Typeface among all instances.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义字体的textview
 */
public class KsTextView extends TextView {

	/**
	 * Static cache shared by every instance: the first view built fills it, and later views reuse
	 * it.
	 */
	private static Typeface typeface;

	public KsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFontAsset(context);
	}

	public KsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFontAsset(context);
	}

	public KsTextView(Context context) {
		super(context);
		applyFontAsset(context);
	}

	/**
	 * Runs after super(), so this typeface overrides any typeface set through XML attributes.
	 */
	private void applyFontAsset(Context context) {
		if (typeface == null) {
			// 加载assets目录下的字体文件
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fronts/seguibli.ttf");
		}
		// 设置字体
		setTypeface(typeface);
	}

}

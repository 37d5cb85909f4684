/*
 * Text view that, in each constructor and after the superclass has applied any XML attributes,
 * replaces its typeface with a font loaded from the app's assets.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HuakangTextView extends TextView {
	
	public HuakangTextView(Context context) {
		super(context);
		applyFontAsset(context);
	}
	
	public HuakangTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		applyFontAsset(context);
	}
	
	public HuakangTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		applyFontAsset(context);
	}
	
	/**
	 * Builds a new Typeface from the asset on each call, so each instance loads the font file
	 * again.
	 */
	private void applyFontAsset(Context context){
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fronts/huakang.ttc"));
	}
	
}

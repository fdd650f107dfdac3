/*
 * An ImageView with only the constructor that layout inflation calls, so it can be named in XML
 * layouts.
 */
package com.veltaro.object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The album thumbnail view. */
public class ImageViewTouchBase extends ImageView {
	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

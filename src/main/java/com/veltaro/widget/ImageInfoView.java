/*
 * Builds a LinearLayout that holds a single ImageView, set up from XML attributes for the
 * drawable, the scale type and whether taps are handled. Each constructor fills the fields first
 * and then calls initImageView, which creates the child image from those fields and adds it, so
 * every field must be set before that call. When clicking is enabled, each tap builds a fresh
 * dialog showing the app name, the current version and the main logo, all taken from
 * commonFunction.
 */
package com.veltaro.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.utility.commonFunction;

public class ImageInfoView extends LinearLayout {

	
	private static String TAG = "ImageView";
	private ImageView.ScaleType _scaleImage;
	private Context context = null;
	Drawable sourceImage;
	int ref_sourceImage;
	boolean enableClick;
	
	/**
	 * Indexed by the scaleImage attribute value, so the attribute's values must follow this order,
	 * from 0 for MATRIX to 7 for CENTER_INSIDE.
	 */
	private static final ImageView.ScaleType[] sScaleTypeArray = {
        ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE
    };
	
		
	
	
	/**
	 * Instances built in code get FIT_XY scaling and no tap handling, and no drawable is read, so
	 * sourceImage stays null when initImageView runs.
	 */
	public ImageInfoView(Context context) {
		super(context);
		this.context = context;
		this._scaleImage = ImageView.ScaleType.FIT_XY;
		this.enableClick=false;
		initImageView();
	}
	
	public ImageInfoView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		TypedArray attributes = ctx.obtainStyledAttributes(attrs,R.styleable.ImageInfoView);
		// A missing attribute yields -1, which leaves _scaleImage null, so initImageView keeps the
		// ImageView's default scale type.
		int si = attributes.getInt(R.styleable.ImageInfoView_scaleImage, -1);
		if (si>=0){
			this._scaleImage=sScaleTypeArray[si];	
		}
		
		this.enableClick = attributes.getBoolean(R.styleable.ImageInfoView_enableClick, false);
		this.sourceImage = attributes.getDrawable(R.styleable.ImageInfoView_sourceImage);
                		
		// Recycled only after every attribute has been read, because the TypedArray must not be
		// used once it is recycled.
		attributes.recycle();
		
		// Without a sourceImage attribute, the icon_go drawable is shown.
		if(this.sourceImage==null){
			this.sourceImage = ctx.getResources().getDrawable(R.drawable.icon_go);
		}
		
		
		
		initImageView();
	}
	
	
	@SuppressLint("NewApi")
	public ImageInfoView(Context ctx, AttributeSet attrs, int defstyle){
		super(ctx, attrs, defstyle);
	    // Works like the two-argument constructor, but the theme style referenced by defstyle can
	    // also supply values that the XML leaves out.
	    TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.ImageInfoView, defstyle, 0);
            this.sourceImage = attributes.getDrawable(R.styleable.ImageInfoView_sourceImage);
            this.enableClick = attributes.getBoolean(R.styleable.ImageInfoView_enableClick, false);
            int si = attributes.getInt(R.styleable.ImageInfoView_scaleImage, -1);
            if (si >= 0)
            {
                this._scaleImage = sScaleTypeArray[si];
                
            }
            
            attributes.recycle();
            if (this.sourceImage == null) {
            	this.sourceImage = getResources().getDrawable(R.drawable.icon_go);
            }
            // context is assigned before initImageView, which builds the child ImageView with it.
            this.context = ctx;
            initImageView();
	}
	
	private void initImageView(){
		
			ImageView imageView = new ImageView(this.context);
			imageView.setImageDrawable(this.sourceImage);
			if(this._scaleImage!=null){
				imageView.setScaleType(_scaleImage);
			}

			// The listener is attached only when enableClick is true; otherwise this class sets no
			// tap handling on the image.
			if(this.enableClick){
				imageView.setEnabled(enableClick);
				imageView.setOnClickListener(showDialog);
			}
			
			
			// The image is the layout's only child and is sized to its content.
			addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
	}
	
	
	private OnClickListener showDialog =  new OnClickListener(){
		@Override
		public void onClick(View v) {
			getInfoDialog().show();
		}
	};
	
	
	/**
	 * A new dialog is built on every tap instead of being reused; it closes on a back press or on
	 * a touch outside it.
	 */
	private Dialog getInfoDialog(){
		
		Dialog dialog = new Dialog(this.context);
		dialog.setContentView(R.layout.info_dialog);
        dialog.setTitle(commonFunction.getAppName());
        TextView code = (TextView) dialog.findViewById(R.id.textView1);
        code.setText(commonFunction.getCurrentVersion());
        ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
        image.setImageResource(commonFunction.getMainLogo());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
	}
}

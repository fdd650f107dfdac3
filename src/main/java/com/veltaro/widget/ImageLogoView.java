/*
 * Builds a LinearLayout holding one clickable ImageView, read from the same ImageInfoView
 * styleable attributes for its drawable and scale type but without any click switch. Every
 * constructor sets the fields and then calls initImageView, which always enables the image and
 * attaches the listener. As a result, every tap opens a new dialog with the app name, the current
 * version and the main logo.
 */
package com.veltaro.widget;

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

public class ImageLogoView extends LinearLayout {

	
	private static String TAG = "ImageView";
	private ImageView.ScaleType _scaleImage;
	private Context context = null;
	Drawable sourceImage;
	
	/**
	 * Maps the scaleImage attribute value to a scale type by its position in this array.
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
	 * Instances built in code scale with FIT_XY and have no drawable, though taps still open the
	 * dialog.
	 */
	public ImageLogoView(Context context) {
		super(context);
		this.context = context;
		this._scaleImage = ImageView.ScaleType.FIT_XY;
		initImageView();
	}
	
	
	public ImageLogoView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		// Reuses the ImageInfoView attribute set, so the same XML attributes configure both
		// widgets.
		TypedArray attributes = ctx.obtainStyledAttributes(attrs,R.styleable.ImageInfoView);
		int si = attributes.getInt(R.styleable.ImageInfoView_scaleImage, -1);
		if (si>=0){
			this._scaleImage=sScaleTypeArray[si];	
		}
		
		this.sourceImage = attributes.getDrawable(R.styleable.ImageInfoView_sourceImage);
		
		
		attributes.recycle();
		
		// Falls back to the icon drawable when no sourceImage is given, where ImageInfoView uses
		// icon_go.
		if(this.sourceImage==null){
			this.sourceImage = ctx.getResources().getDrawable(R.drawable.icon);
		}
		
		
		
		initImageView();
	}
	
	public ImageLogoView(Context ctx, AttributeSet attrs, int defstyle){
		super(ctx, attrs, defstyle);
	    // The theme style referenced by defstyle can supply values that the XML leaves out.
	    TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.ImageInfoView, defstyle, 0);
		this.sourceImage = attributes.getDrawable(R.styleable.ImageInfoView_sourceImage);
		int si = attributes.getInt(R.styleable.ImageInfoView_scaleImage, -1);
		if (si>=0){
			this._scaleImage=sScaleTypeArray[si];	
		}
		
		attributes.recycle();
		
		if(this.sourceImage==null){
			this.sourceImage = getResources().getDrawable(R.drawable.icon);
		}
	    
	    this.context = ctx;
	    initImageView();
	    

	}
	
	private void initImageView(){
		
			ImageView imageView = new ImageView(this.context);
			imageView.setImageDrawable(this.sourceImage);
			// Enabled unconditionally, so every tap reaches showDialog.
			imageView.setEnabled(true);
			if(this._scaleImage!=null){
				imageView.setScaleType(_scaleImage);
			}

			imageView.setOnClickListener(showDialog);
			
			
			addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
	}
	
	
	private OnClickListener showDialog =  new OnClickListener(){
		@Override
		public void onClick(View v) {
			getInfoDialog().show();
		}
	};
	
	
	/**
	 * Builds the same dialog as ImageInfoView, new on each tap, which a back press or a touch
	 * outside it dismisses.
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

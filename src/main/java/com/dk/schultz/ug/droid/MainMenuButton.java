/*
 * A clickable main-menu tile that inflates main_menu_button into itself and fills it with the
 * image, title and optional detail from its XML attributes. It changes background colour while
 * pressed and takes a height based on its width.
 */
package com.dk.schultz.ug.droid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainMenuButton extends LinearLayout {
	
	/**
	 * True only when the detail attribute is set; onMeasure reads it to choose the tile's height.
	 */
	private boolean mHasDetail = false;

	public MainMenuButton(Context context) {
		super(context);
		init(context, null, 0);
	}

	public MainMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public MainMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.MainMenuButton, defStyle, 0);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_menu_button, this);
		
		ImageView thumbnailImage = (ImageView) findViewById(R.id.main_menu_button_skeleton_image);
		Drawable image = a.getDrawable(R.styleable.MainMenuButton_image);
		if (image != null) {
			// Registering this view as the callback lets the drawable request redraws of the tile.
			image.setCallback(this);
		}
		thumbnailImage.setImageDrawable(image);
		
		TextView thumbnailTitle = (TextView) findViewById(R.id.main_menu_button_skeleton_title);
		String title = a.getString(R.styleable.MainMenuButton_title);
		thumbnailTitle.setText(title);
		
		if (a.hasValue(R.styleable.MainMenuButton_detail)) {
			mHasDetail = true;
			
			String detail = a.getString(R.styleable.MainMenuButton_detail);
			TextView thumbnailDetail = (TextView) findViewById(R.id.main_menu_button_skeleton_detail);
			thumbnailDetail.setText(detail);
		}
		
		// The TypedArray must be recycled after the last attribute read.
		a.recycle();
		
		setColorByState(false);
		setClickable(true);
		
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setColorByState(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setColorByState(false);
					break;
				default:
					break;
				}
				
				// Returning false leaves the touch unconsumed, so normal click handling still runs
				// after the colour change.
				return false;
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w;
		int h;
		
		// Height follows width: square when a detail is shown, otherwise 90% of the width
		// truncated to int. A width of 205 gives 184 without detail.
		w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		if (mHasDetail) {
			h = w;
		} else {
			h = (int)(w*0.9f);
		}
		
		setMeasuredDimension(w, h);
	}
	
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
	
	private void setColorByState(boolean pressed) {
		if (pressed) {
			setBackgroundColor(0xFF3276B1);
		} else {
			setBackgroundColor(0xFF06324B);
		}
	}

}

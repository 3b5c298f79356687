/*
 * A GridView that drops every ACTION_MOVE touch event before normal dispatch, so dragging never
 * scrolls it; down, up and other events pass through to GridView unchanged.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GrapeGridView extends GridView {
		
	public GrapeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GrapeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
	        //The GridView doesn't allow scrolling.
	        return true;
	    }
		return super.dispatchTouchEvent(ev);
	}
	
}

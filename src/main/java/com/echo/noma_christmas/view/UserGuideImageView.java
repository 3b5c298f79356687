package com.echo.noma_christmas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One page image of the tutorial and the user guide; the screens set its picture and matrix.
 */
public class UserGuideImageView extends ImageView {

    public UserGuideImageView(Context context) {
        super(context);
    }

    public UserGuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package app.control;

import com.echo.noma_christmas.R;

/**
 * The custom attributes each view reads, in the index order its code uses (res/values/attrs.xml).
 */
public class Styleable {
    /** 0 start mode, 1 progress colour, 2 stroke width. */
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    /** 0 indicator colour, 1 show indicator, 2 orientation (0 horizontal). */
    public static final int[] ColorPickerView = R.styleable.ColorPickerView;
    /** 0 primary colour, 1 duration, 2 secondary colour. */
    public static final int[] MaterialProgressBar = R.styleable.MaterialProgressBar;
}

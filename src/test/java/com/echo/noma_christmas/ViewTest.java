/*
 * Drives the custom views directly, without an activity, except where a window attachment is
 * needed. Each view is measured and laid out by hand, fed synthetic touch events, and its
 * callbacks, handler messages and fields are checked. The list sent collects what listeners and
 * the shared handler report. Handler messages land only once the main looper idles, which
 * delivered() takes care of. Reflection helpers reach frame handlers and counters whose field
 * names differ from view to view, so one test loop can cover all the pattern views. NATIVE
 * graphics makes drawing produce real pixels to sample.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.echo.noma_christmas.view.AlwaysMarqueeTextView;
import com.echo.noma_christmas.view.CircleProgressView;
import com.echo.noma_christmas.view.CircularSeekBar;
import com.echo.noma_christmas.view.ColorIntensitySeekbar;
import com.echo.noma_christmas.view.ColorPickerSeekbar;
import com.echo.noma_christmas.view.ColorPickerView;
import com.echo.noma_christmas.view.ColorProgressView;
import com.echo.noma_christmas.view.DiyColorView;
import com.echo.noma_christmas.view.DiyTreeView;
import com.echo.noma_christmas.view.GrapeGridView;
import com.echo.noma_christmas.view.MaterialProgressBar;
import com.echo.noma_christmas.view.MusicColorView;
import com.echo.noma_christmas.view.MyImageView;
import com.echo.noma_christmas.view.NewColorPickerView;
import com.echo.noma_christmas.view.OnOffSlipButton;
import com.echo.noma_christmas.view.PreviewColorView;
import com.echo.noma_christmas.view.PreviewView;
import com.echo.noma_christmas.view.RecentColorView;
import com.echo.noma_christmas.view.RoundAngleImageView;
import com.echo.noma_christmas.view.TreeColorView;
import com.echo.noma_christmas.view.UserGuideImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, so these fields, and sent above all, start fresh
     * every time.
     */
    Context context = RuntimeEnvironment.getApplication();
    /**
     * An attribute set with no attributes makes each view fall back to its own defaults.
     */
    AttributeSet attrs = Robolectric.buildAttributeSet().build();
    List<String> sent = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message is recorded as what:arg1. For example, what 2 with arg1 Color.RED reads
            // "2:-65536".
            sent.add(msg.what + ":" + msg.arg1);
        }
    };

    static <T extends View> T sized(T view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for. Layout at the origin sets
        // the width and height the views compute from.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Laid out and drawn once, as on a screen. */
    static <T extends View> T shown(T view, int width, int height) {
        // Tests use this where the view must have been drawn once before a colour or position is
        // read from it.
        sized(view, width, height).draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return view;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    List<String> delivered() {
        // Views post their messages to the main looper rather than calling the handler inline, so
        // the queue must be run before sent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void everyViewDrawsItsPicture() throws Exception {
        // Insertion order is kept, so the PNGs are written and failures reported in the order the
        // views are set up.
        Map<String, View> views = new LinkedHashMap<>();
        AlwaysMarqueeTextView text = new AlwaysMarqueeTextView(context, attrs);
        text.setText("Porch tree");
        text.setTextColor(Color.WHITE);
        views.put("AlwaysMarqueeTextView", text);
        CircleProgressView circle = new CircleProgressView(context, attrs);
        circle.setCurrent(60);
        views.put("CircleProgressView", circle);
        CircularSeekBar seek = new CircularSeekBar(context, attrs);
        seek.setSeekBarChangeListener((bar, progress) -> { });
        seek.setProgress(40);
        views.put("CircularSeekBar", seek);
        views.put("ColorIntensitySeekbar", new ColorIntensitySeekbar(context, attrs));
        views.put("ColorPickerSeekbar", new ColorPickerSeekbar(context, attrs));
        views.put("ColorPickerView", new ColorPickerView(context, attrs));
        ColorProgressView progress = new ColorProgressView(context, attrs);
        progress.setIndex(0);
        views.put("ColorProgressView", progress);
        DiyColorView diy = new DiyColorView(context, attrs);
        int[] colours = new int[24];
        for (int i = 0; i < 24; i++) {
            colours[i] = Color.HSVToColor(new float[]{i * 15, 1, 1});
        }
        diy.setColor(colours);
        views.put("DiyColorView", diy);
        DiyTreeView diyTree = new DiyTreeView(context, attrs);
        Integer[] boxed = new Integer[24];
        for (int i = 0; i < 24; i++) {
            boxed[i] = colours[i];
        }
        diyTree.setDiyColorArray(boxed);
        diyTree.setIndex(0);
        views.put("DiyTreeView", diyTree);
        GrapeGridView grid = new GrapeGridView(context, attrs);
        grid.setBackgroundColor(Color.DKGRAY);
        views.put("GrapeGridView", grid);
        MaterialProgressBar bar = new MaterialProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primaryColor, "#ff8800").addAttribute(R.attr.secondaryColor, "#884400").addAttribute(R.attr.duration, "700").build());
        // The duration attribute, given as the text "700", must arrive as the number 700.
        assertEquals(700, bar.duration);
        bar.setProgress(50);
        views.put("MaterialProgressBar", bar);
        MusicColorView music = new MusicColorView(context, attrs);
        music.setIndex(175);
        views.put("MusicColorView", music);
        MyImageView image = new MyImageView(context, attrs);
        image.setImageResource(R.drawable.p1);
        views.put("MyImageView", image);
        views.put("NewColorPickerView", new NewColorPickerView(context, attrs));
        views.put("OnOffSlipButton", new OnOffSlipButton(context, attrs));
        PreviewColorView previewColor = new PreviewColorView(context, attrs);
        previewColor.setIndex(0);
        views.put("PreviewColorView", previewColor);
        PreviewView preview = new PreviewView(context, attrs);
        preview.setIndex(0);
        views.put("PreviewView", preview);
        RecentColorView recent = new RecentColorView(context, attrs);
        recent.setRecentColor(Color.MAGENTA);
        views.put("RecentColorView", recent);
        RoundAngleImageView round = new RoundAngleImageView(context, attrs);
        round.setColor(Color.YELLOW);
        views.put("RoundAngleImageView", round);
        TreeColorView tree = new TreeColorView(context, attrs);
        tree.setIndex(0);
        views.put("TreeColorView", tree);
        UserGuideImageView guide = new UserGuideImageView(context);
        guide.setImageResource(R.drawable.step1);
        views.put("UserGuideImageView", guide);

        File folder = new File("target/views");
        folder.mkdirs();
        for (Map.Entry<String, View> entry : views.entrySet()) {
            // Every view gets the same 300 by 300 box. The 100 ms idle lets anything a view
            // posted, such as a first animation frame, run before it is drawn.
            View view = sized(entry.getValue(), 300, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(folder, entry.getKey() + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Every fifth pixel in both directions is sampled: 60 by 60, or 3600 points. One point
            // with any alpha is enough to pass, so only a fully transparent picture fails.
            int painted = 0;
            for (int x = 0; x < 300; x += 5) {
                for (int y = 0; y < 300; y += 5) {
                    painted += Color.alpha(picture.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            assertTrue(entry.getKey() + " drew nothing", painted > 0);
        }
    }

    @Test
    public void circularSeekBarTurnsTheTouchedAngleIntoProgress() {
        // In a 200 by 200 box the centre is (100, 100). By the assertions, a touch at the right
        // edge reads 25 and one at the bottom reads 50, and a progress of 75 gives an angle of
        // 270.
        CircularSeekBar seek = sized(new CircularSeekBar(context, attrs), 200, 200);
        seek.setSeekBarChangeListener((bar, progress) -> sent.add("progress:" + progress));
        touch(seek, MotionEvent.ACTION_DOWN, 199, 100);
        touch(seek, MotionEvent.ACTION_MOVE, 100, 199);

        assertEquals(List.of("progress:25", "progress:50"), sent);
        touch(seek, MotionEvent.ACTION_MOVE, 100, 199);
        seek.setProgress(75);
        assertEquals(270, seek.getAngle());
    }

    @Test
    public void colourBarsReportTheColourUnderTheThumbBetweenTrackingStartAndStop() {
        ColorPickerSeekbar picker = shown(new ColorPickerSeekbar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorColor, "#123456").build()), 400, 80);
        // A six-digit colour attribute is read as fully opaque, hence the ff in front.
        assertEquals(0xff123456, picker.getIndicatorColor());
        picker.setOnColorPickerChangeListener(new ColorPickerSeekbar.OnColorPickerChangeListener() {
            public void onStartTracking(ColorPickerSeekbar bar) {
                sent.add("start");
            }

            public void onStopTracking(ColorPickerSeekbar bar) {
                sent.add("stop");
            }

            public void onColorChanged(ColorPickerSeekbar bar, int color) {
                sent.add(Integer.toHexString(color));
            }
        });
        // Down at x 80 and up at x 320 on a 400-wide bar must report start, a colour, stop and a
        // colour, in that order. The up's colour is sent after stop, and the two colours differ
        // because the positions do.
        touch(picker, MotionEvent.ACTION_DOWN, 80, 40);
        touch(picker, MotionEvent.ACTION_UP, 320, 40);
        assertEquals("start", sent.get(0));
        assertEquals("stop", sent.get(2));
        assertNotEquals(sent.get(1), sent.get(3));

        List<Integer> levels = new ArrayList<>();
        ColorIntensitySeekbar intensity = sized(new ColorIntensitySeekbar(context, attrs), 420, 70);
        intensity.setIntensityColor(Color.RED);
        shown(intensity, 420, 70);
        intensity.setOnColorPickerChangeListener(new ColorIntensitySeekbar.OnColorPickerChangeListener() {
            public void onColorChanged(ColorIntensitySeekbar bar, int color) {
                levels.add(color);
            }

            public void onTrackingStarted(ColorIntensitySeekbar bar) {
            }

            public void onTrackingStopped(ColorIntensitySeekbar bar) {
            }
        });
        // By the assertions, moving from x 60 to x 360 on a red intensity bar lowers the green
        // part and ends at full red.
        touch(intensity, MotionEvent.ACTION_DOWN, 60, 35);
        touch(intensity, MotionEvent.ACTION_UP, 360, 35);
        assertTrue(Color.green(levels.get(0)) > Color.green(levels.get(1)));
        assertEquals(255, Color.red(levels.get(1)));
    }

    static Parcelable saveAndRead(View view) {
        SparseArray<Parcelable> states = new SparseArray<>();
        // saveHierarchyState keeps state only for views with an id. The parcel round trip then
        // checks that the state survives being written and read back, as it is in a real restore.
        view.setId(7);
        view.saveHierarchyState(states);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(states.get(7), 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(ViewTest.class.getClassLoader());
    }

    /**
     * The state is put back under the same id 7 that saveAndRead used, so restoreHierarchyState
     * finds it.
     */
    static <T extends View> T restored(T view, Parcelable state) {
        SparseArray<Parcelable> states = new SparseArray<>();
        states.put(7, state);
        view.setId(7);
        view.restoreHierarchyState(states);
        return view;
    }

    @Test
    public void colourBarsSpreadTheirColoursOverTheBarAndKeepThemThroughASavedState() {
        ColorPickerSeekbar picker = new ColorPickerSeekbar(context, attrs);
        picker.setColors(Color.BLACK, Color.WHITE);
        shown(picker, 420, 70);
        // On a 420-wide black-to-white bar, x 210 is the middle, so red should be about 128,
        // within 3. The restored copy has to be drawn before it reports the same colour.
        touch(picker, MotionEvent.ACTION_DOWN, 210, 35);
        assertEquals(128, Color.red(picker.getColor()), 3);
        ColorPickerSeekbar again = shown(restored(new ColorPickerSeekbar(context, attrs), saveAndRead(picker)), 420, 70);
        assertEquals(128, Color.red(again.getColor()), 3);

        ColorIntensitySeekbar intensity = new ColorIntensitySeekbar(context, attrs);
        intensity.setColors(Color.BLACK, Color.WHITE);
        shown(intensity, 420, 70);
        touch(intensity, MotionEvent.ACTION_DOWN, 210, 35);
        assertEquals(128, Color.red(intensity.pickColor()), 3);
        ColorIntensitySeekbar restoredIntensity = restored(new ColorIntensitySeekbar(context, attrs), saveAndRead(intensity));
        // The restored intensity bar must carry back both its colour pair and its thumb position
        // of 210.
        assertArrayEquals(new int[]{Color.BLACK, Color.WHITE}, restoredIntensity.colors);
        assertEquals(210, restoredIntensity.thumbX);

        ColorPickerSeekbar padded = new ColorPickerSeekbar(context, attrs);
        padded.setPadding(0, 20, 0, 20);
        // With 20 px of padding at the top and bottom of a 70 px bar, the colour read after
        // drawing must still be fully opaque.
        assertEquals(255, Color.alpha(shown(padded, 420, 70).getColor()));
    }

    @Test
    public void intensityBarPlacesItsThumbOnceAtTheEndColourAndEndsTrackingOffTheBar() {
        ColorIntensitySeekbar vertical = new ColorIntensitySeekbar(context, attrs);
        vertical.setOrientation(ColorIntensitySeekbar.Orientation.VERTICAL);
        // A vertical bar 70 wide and 420 tall places its thumb at x 35, half its width.
        assertEquals(35, sized(vertical, 70, 420).thumbX);

        ColorIntensitySeekbar bar = sized(new ColorIntensitySeekbar(context, attrs), 420, 70);
        bar.setOnColorPickerChangeListener(new ColorIntensitySeekbar.OnColorPickerChangeListener() {
            public void onColorChanged(ColorIntensitySeekbar seekbar, int color) {
            }

            public void onTrackingStarted(ColorIntensitySeekbar seekbar) {
                sent.add("start");
            }

            public void onTrackingStopped(ColorIntensitySeekbar seekbar) {
                sent.add("stop");
            }
        });
        // The up event at x 410 still ends tracking. Laying the bar out again at the same size
        // afterwards leaves thumbX at 35.
        touch(bar, MotionEvent.ACTION_DOWN, 35, 35);
        touch(bar, MotionEvent.ACTION_UP, 410, 35);
        assertEquals(List.of("start", "stop"), sent);
        sized(bar, 420, 70);
        assertEquals(35, bar.thumbX);
    }

    @Test
    public void colourWheelsSendTheColourWhereTheFingerLifts() {
        ColorPickerView wheel = sized(new ColorPickerView(context, attrs), 300, 300);
        wheel.setHandler(handler);
        // On a 300 by 300 wheel centred at (150, 150), a tap at the right rim must give red, and a
        // tap up and to the left, at (63, 100), must give cyan. Both arrive as what 2 with the
        // colour in arg1.
        touch(wheel, MotionEvent.ACTION_DOWN, 280, 150);
        touch(wheel, MotionEvent.ACTION_UP, 280, 150);
        touch(wheel, MotionEvent.ACTION_DOWN, 63, 100);
        touch(wheel, MotionEvent.ACTION_UP, 63, 100);
        assertEquals(List.of("2:" + Color.RED, "2:" + Color.CYAN), delivered());

        sent.clear();
        NewColorPickerView picker = sized(new NewColorPickerView(context, attrs), 300, 300);
        picker.setHandler(handler);
        touch(picker, MotionEvent.ACTION_DOWN, 150, 60);
        touch(picker, MotionEvent.ACTION_UP, 150, 60);
        // This up event has no down before it, yet it must still send yellow from the bottom of
        // the wheel.
        touch(picker, MotionEvent.ACTION_UP, 150, 240);
        assertEquals(List.of("2:" + Color.BLUE, "2:" + Color.YELLOW), delivered());
    }

    @Test
    public void switchAndSwatchesReportTheirTaps() {
        OnOffSlipButton slip = sized(new OnOffSlipButton(context, attrs), 96, 48);
        slip.listener = scrolling -> sent.add("switch:" + scrolling);
        slip.notifyOnChange = true;
        // Three taps at x 10, 20 and 80 must produce only two reports, false then true.
        for (float x : new float[]{10, 20, 80}) {
            touch(slip, MotionEvent.ACTION_DOWN, x, 24);
            touch(slip, MotionEvent.ACTION_UP, x, 24);
        }
        assertEquals(List.of("switch:false", "switch:true"), sent);
        // A down followed by a 40 px move must leave the button marked as sliding.
        touch(slip, MotionEvent.ACTION_DOWN, 10, 24);
        touch(slip, MotionEvent.ACTION_MOVE, 50, 24);
        assertTrue(slip.sliding);

        sent.clear();
        RoundAngleImageView swatch = sized(new RoundAngleImageView(context, attrs), 60, 60);
        swatch.setIndex(3);
        swatch.setHandler(handler);
        // Two downs on the swatch and two ups on the preview must yield just two messages in all,
        // "1:3" then "1:0".
        touch(swatch, MotionEvent.ACTION_DOWN, 30, 30);
        touch(swatch, MotionEvent.ACTION_DOWN, 30, 30);
        PreviewColorView preview = sized(new PreviewColorView(context, attrs), 200, 200);
        preview.setHandler(handler);
        touch(preview, MotionEvent.ACTION_UP, 10, 10);
        touch(preview, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("1:3", "1:0"), delivered());

        MyImageView image = sized(new MyImageView(context, attrs), 60, 60);
        touch(image, MotionEvent.ACTION_DOWN, 30, 30);
        assertTrue(image.chosen);
    }

    @Test
    public void circleProgressReadsItsAttributesAndAnimatesUpToItsTarget() {
        CircleProgressView circle = new CircleProgressView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startMode, "3").addAttribute(R.attr.progressColor, "#00ff00").addAttribute(R.attr.strokeWidth, "6px").build());
        assertEquals(3, circle.startMode);
        assertEquals(Color.GREEN, circle.progressColor);
        assertEquals(6f, circle.strokeWidth, 0.01f);
        circle.setOnAnimProgressListener(value -> sent.add("at:" + value));
        // Idling 400 ms runs past the 300 given to startAnimation, so the last reported value and
        // the current value must both be the target, 60.
        circle.startAnimation(60, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals("at:60", sent.get(sent.size() - 1));
        assertEquals(60, circle.getCurrent());
    }

    /** The first of the named fields that the view's class has. */
    static Object field(View view, String... names) throws Exception {
        // Names are tried in order, and the first one the view's own class declares wins.
        // getDeclaredField does not search superclasses.
        for (String name : names) {
            try {
                Field field = view.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.get(view);
            } catch (NoSuchFieldException e) {
                // the next name
            }
        }
        // When none of the names fits, the exception carries the class name, which tells which
        // view has a field named otherwise.
        throw new NoSuchFieldException(view.getClass().getName());
    }

    static Handler frames(View view) throws Exception {
        return (Handler) field(view, "animHandler", "animationHandler", "rotateHandler");
    }

    static void setIndex(View view, int index) throws Exception {
        // The pattern views have no common type declaring setIndex, so it is called by reflection.
        // getMethod finds only public methods.
        view.getClass().getMethod("setIndex", int.class).invoke(view, index);
    }

    List<View> patternViews() {
        // DiyTreeView is given an array of 24 empty slots before it takes an index.
        DiyTreeView diyTree = new DiyTreeView(context, attrs);
        diyTree.setDiyColorArray(new Integer[24]);
        return List.of(new ColorProgressView(context, attrs), new MusicColorView(context, attrs), new PreviewView(context, attrs),
                new PreviewColorView(context, attrs), new RecentColorView(context, attrs), new TreeColorView(context, attrs), diyTree);
    }

    @Test
    public void patternViewsRunOneFrameLoopWhichAStaticPatternStops() throws Exception {
        for (View view : patternViews()) {
            // Setting the same animated index twice and then running 500 ms must leave the frame
            // counter at 1. A static index afterwards must leave no frame message, what 1, queued.
            setIndex(view, 176);
            setIndex(view, 176);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(view.getClass().getSimpleName(), 1, field(view, "step", "frameIndex", "frame"));
            setIndex(view, 5);
            assertFalse(view.getClass().getSimpleName() + " goes on after a static pattern", frames(view).hasMessages(1));
        }
    }

    @Test
    public void patternViewsPauseTheirFramesOffScreenAndGoOnWhenBack() throws Exception {
        FrameLayout screen = new FrameLayout(context);
        // The FrameLayout is put into a real activity window so that adding and removing a view
        // attaches and detaches it.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(screen);
        for (View view : patternViews()) {
            screen.addView(view);
            setIndex(view, 176);
            screen.removeView(view);
            // Detached, a view must hold no queued frame. Attached again, it must have one.
            assertFalse(view.getClass().getSimpleName(), frames(view).hasMessages(1));
            screen.addView(view);
            assertTrue(view.getClass().getSimpleName(), frames(view).hasMessages(1));
        }
    }

    @Test
    public void patternViewsDrawAtTheirOwnHeightAndFollowANewSize() throws Exception {
        for (View view : List.of(new ColorProgressView(context, attrs), new MusicColorView(context, attrs), new PreviewView(context, attrs),
                new PreviewColorView(context, attrs), new RecentColorView(context, attrs))) {
            boolean disc = view instanceof RecentColorView;
            setIndex(view, 0);
            if (disc) {
                ((RecentColorView) view).setRecentColor(Color.MAGENTA);
            }
            sized(view, 320, disc ? 300 : 100);
            // A second instance laid out at 320 by 40 in between must not change the height the
            // first one draws at.
            View other = sized(view.getClass().getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs), 320, 40);
            Bitmap picture = Bitmap.createBitmap(320, disc ? 300 : 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
            // The sample point is mid-height on a strip, or (160, 200) on the 300-high
            // RecentColorView.
            assertTrue(view.getClass().getSimpleName(), Color.alpha(disc ? picture.getPixel(160, 200) : picture.getPixel(20, 50)) > 0);
        }
        MusicColorView music = sized(new MusicColorView(context, attrs), 320, 60);
        // Laying the same MusicColorView out again at double the width must change its spacing to
        // 40.
        assertEquals(40, sized(music, 640, 60).spacing);
    }

    @Test
    public void replayedPatternsStartOnTheFirstFrameOfThePatternTheyReplay() {
        MusicColorView music = new MusicColorView(context, attrs);
        music.setIndex(181);
        TreeColorView tree = new TreeColorView(context, attrs);
        tree.setIndex(181);
        // For index 181 both views start on the led_pink colour resource.
        int pink = context.getColor(R.color.led_pink);
        assertEquals(pink, music.ledColor1);
        assertEquals(pink, tree.baseColor1);
    }

    @Test
    public void wheelsTurnToTheirTargetAndStopAndTheColourWheelReadsItsRim() {
        NewColorPickerView picker = sized(new NewColorPickerView(context, attrs), 610, 610);
        picker.setHandler(handler);
        touch(picker, MotionEvent.ACTION_UP, 579, 305);
        // Starting a turn and running the looper for a second must leave each wheel exactly at its
        // target. The picker's rotate runnable must then no longer be pending.
        picker.targetAngle = 3;
        picker.rotateStep();
        DiyTreeView tree = new DiyTreeView(context, attrs);
        tree.targetAngle = 7;
        DiyTreeView.rotateStep(tree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3f, picker.currentAngle, 0f);
        assertEquals(7f, tree.currentAngle, 0f);
        assertFalse(picker.animHandler.hasCallbacks(picker.rotateRunnable));

        DiyColorView diy = new DiyColorView(context, attrs);
        // One scroll step upward must set the target to -180 and move the current angle to -5.
        diy.paddlingAction = DiyColorView.PaddlingAction.up;
        diy.stepScroll();
        assertEquals(-180f, diy.targetAngle, 0f);
        assertEquals(-5f, diy.currentAngle, 0f);
    }

    @Test
    public void materialBarAnimatesOnceAndOnlyWhileShown() {
        // The animation count is static and shared, so the test compares against the count before
        // the bar exists. Building the bar must add exactly one animation.
        int running = AnimationHandler.getAnimationCount();
        MaterialProgressBar bar = new MaterialProgressBar(context, attrs);
        assertEquals(running + 1, AnimationHandler.getAnimationCount());
        FrameLayout screen = new FrameLayout(context);
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(screen);
        screen.addView(bar);
        screen.removeView(bar);
        assertFalse(bar.isAnimating());
        screen.addView(bar);
        assertTrue(bar.isAnimating());
    }
}

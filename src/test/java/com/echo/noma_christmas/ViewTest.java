package com.echo.noma_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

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
    Context context = RuntimeEnvironment.getApplication();
    AttributeSet attrs = Robolectric.buildAttributeSet().build();
    List<String> sent = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            sent.add(msg.what + ":" + msg.arg1);
        }
    };

    static <T extends View> T sized(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Laid out and drawn once, as on a screen. */
    static <T extends View> T shown(T view, int width, int height) {
        sized(view, width, height).draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return view;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void everyViewDrawsItsPicture() throws Exception {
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
            View view = sized(entry.getValue(), 300, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(folder, entry.getKey() + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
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
        CircularSeekBar seek = sized(new CircularSeekBar(context, attrs), 200, 200);
        seek.setSeekBarChangeListener((bar, progress) -> sent.add("progress:" + progress));
        touch(seek, MotionEvent.ACTION_DOWN, 199, 100);
        touch(seek, MotionEvent.ACTION_MOVE, 100, 199);

        assertEquals(List.of("progress:25", "progress:50"), sent);
    }

    @Test
    public void colourBarsReportTheColourUnderTheThumbBetweenTrackingStartAndStop() {
        ColorPickerSeekbar picker = shown(new ColorPickerSeekbar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorColor, "#123456").build()), 400, 80);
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
        touch(intensity, MotionEvent.ACTION_DOWN, 60, 35);
        touch(intensity, MotionEvent.ACTION_UP, 360, 35);
        assertTrue(Color.green(levels.get(0)) > Color.green(levels.get(1)));
        assertEquals(255, Color.red(levels.get(1)));
    }

    @Test
    public void colourWheelsSendTheColourWhereTheFingerLifts() {
        ColorPickerView wheel = sized(new ColorPickerView(context, attrs), 300, 300);
        wheel.setHandler(handler);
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
        touch(picker, MotionEvent.ACTION_UP, 150, 240);
        assertEquals(List.of("2:" + Color.BLUE, "2:" + Color.YELLOW), delivered());
    }

    @Test
    public void switchAndSwatchesReportTheirTaps() {
        OnOffSlipButton slip = sized(new OnOffSlipButton(context, attrs), 96, 48);
        slip.listener = scrolling -> sent.add("switch:" + scrolling);
        slip.notifyOnChange = true;
        for (float x : new float[]{10, 20, 80}) {
            touch(slip, MotionEvent.ACTION_DOWN, x, 24);
            touch(slip, MotionEvent.ACTION_UP, x, 24);
        }
        assertEquals(List.of("switch:false", "switch:true"), sent);

        sent.clear();
        RoundAngleImageView swatch = sized(new RoundAngleImageView(context, attrs), 60, 60);
        swatch.setIndex(3);
        swatch.setHandler(handler);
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
        circle.startAnimation(60, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals("at:60", sent.get(sent.size() - 1));
        assertEquals(60, circle.getCurrent());
    }
}

/*
 * Draws a filled circle in a color that can be set and, when the view is chosen, a blue outline on
 * its edge, so it works as a selectable color swatch. Touching it toggles chosen, and a touch that
 * selects it sends a message carrying its index to the handler given through setHandler; setChoose
 * changes the state without sending anything. The paints and the width are set once, on the first
 * layout with a nonzero width.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RoundAngleImageView extends View
{
    /**
     * This view's width, set on its first layout.
     */
    public int viewWidth = -1;
    /**
     * Gets what 1 with arg1 set to index when a touch selects this view; while it is null, touches
     * only toggle the state.
     */
    private Handler messageHandler;         /**< 消息处理器 */

    private boolean chosen = false;
    private Paint clearPaint;
    private Paint strokePaint;
    private Paint fillPaint;

    private boolean initialized = false;            /**< 标记第一次的初始化 */
    private int fillColor;
    /**
     * Sent as arg1 so that the receiver can tell which swatch was picked.
     */
    private int index;
    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaints() {
        this.initialized = true;

        // Read only here, so a later size change keeps the first width.
        viewWidth = this.getWidth();

        //初始化画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xffffffff);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        strokePaint = new Paint();
        strokePaint.setColor(Color.rgb(0x43, 0xbf, 0xef));
        // The 7 px stroke is centered on the circle edge: with a width of 100 the radius is 45, so
        // the outline reaches 48.5, inside the 50 px half width.
        strokePaint.setStrokeWidth(7f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas)
    {
        //初始化绘制环境
        canvas.drawColor(Color.TRANSPARENT);       /**< 默认背景为透明背景 */
        if(!initialized) {
            return;
        }

        //圆半径为尺寸 - 上下左右内部空隙
        fillPaint.setColor(fillColor);
        // Center and radius both come from the width, so the circle fits only when the height is
        // at least the width.
        canvas.drawCircle(viewWidth/2
                ,viewWidth/2
                ,viewWidth/2f - 5,fillPaint);
        if (chosen) {
            canvas.drawCircle(viewWidth/2
                    ,viewWidth/2
                    ,viewWidth/2f - 5,strokePaint);
        }
    }

    public boolean getChoose() {
        return chosen;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.initialized && this.getWidth() > 0) {
            initPaints();
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!chosen){
                if (messageHandler != null) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = index;

                    // Drops any earlier selection still queued, so only the newest index waits in
                    // the queue.
                    messageHandler.removeMessages(1);
                    messageHandler.sendMessage(message);
                }
            }
            // Toggled after the check, so a touch on a chosen swatch unselects it without sending
            // a message.
            chosen = !chosen;
            this.invalidate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置选中状态
     * @param choose
     */
    public void setChoose(boolean choose)
    {
        // Returns early when nothing changes, which skips a redraw; unlike a touch, it never
        // notifies messageHandler.
        if (choose == this.chosen) {
            return;
        }
        this.chosen = choose;
        invalidate();
    }

    public void setColor(int color) {
        this.fillColor = color;
        invalidate();
    }

    public void setHandler(Handler handler) {
        this.messageHandler = handler;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

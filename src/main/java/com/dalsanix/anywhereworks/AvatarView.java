/*
 * Draws a round avatar: a filled oval in the current color with a white outline, an optional
 * centered initial letter, and then the parent's image on top. onMeasure sizes the oval to the
 * measured view. The setters change the fill color, image or initial and request a redraw.
 */
package com.dalsanix.anywhereworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.helpers.CommonHelper;

public class AvatarView extends AppCompatImageView {

    Paint fillPaint;
    Paint strokePaint;
    Paint textPaint;
    RectF bounds = new RectF();

    String initial;
    /**
     * Stays null until setInitialAndColor runs, so onDraw draws no text before then.
     */
    private Rect textBounds = null;
    /**
     * Fill color, kept so onMeasure can reapply it to fillPaint.
     */
    private int color = Color.WHITE;


    public AvatarView(Context context) {
        super(context);
        RectF rectF = new RectF();
        this.initPaints();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RectF rectF = new RectF();
        this.initPaints();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RectF rectF = new RectF();
        this.initPaints();
    }

    public final void initPaints() {
        this.bounds = new RectF();
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(color);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.WHITE);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
        // Text size is 22 dp converted to pixels. Center alignment centers the text on the x that
        // onDraw passes.
        this.textPaint.setTextSize(new CommonHelper().dpToPx(22));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawOval(bounds, fillPaint);
        canvas.drawOval(bounds, strokePaint);
        if (textBounds != null) {
            // The baseline sits half the glyph height below the view's vertical middle, which
            // centers the glyph. With a 100 px tall view and a 40 px glyph, the baseline is at 70.
            float y = (this.textBounds.height() / 2f) + (this.bounds.height() / 2f);
            canvas.drawText(initial, (float) getWidth() / 2, Math.round(y), this.textPaint);
        }
        // The image is drawn last, so a non-empty image covers the circle and the initial.
        super.onDraw(canvas);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        this.fillPaint.setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        this.fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Any earlier initial keeps its textBounds and is still drawn under the new image.
     */
    public void setImageAndColor(int resourceId, int color) {
        this.setImageResource(resourceId);
        this.color = color;
        this.fillPaint.setColor(color);
        invalidate();
    }

    public void setInitialAndColor(char initial, int color) {
        this.initial = String.valueOf(initial);
        textBounds = new Rect();
        textPaint.getTextBounds(this.initial, 0, this.initial.length(), textBounds);
        this.color = color;
        this.fillPaint.setColor(color);
        // Clearing the image keeps it from covering the initial drawn in onDraw.
        setImageResource(0);
        invalidate();
    }

}

/*
 * Shows a transparent drawing layer above the window. Callers draw either a drawable placed in a
 * rectangle derived from the view's bounds or a rounded-rectangle outline in the region colour.
 * Each draw call locks the surface canvas, clears it, draws one shape and posts it, so only the
 * latest shape stays visible. The region colour is held as a colour resource id and resolved into
 * the shared paint at every draw.
 */
package com.calnotra.android.ocrlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import ocr.library.android.core.R;
import ocr.library.android.core.util.RectUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Job;

public final class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Paint paint;
    /**
     * Holds a colour resource id, not an ARGB value, and getRegionColor returns this id as well.
     */
    private int regionColor;
    private SurfaceHolder holder;
    private Job job;

    public final int getRegionColor() {
        return this.regionColor;
    }

    /**
     * Expects a resource id and redraws nothing, so the new colour appears only at the next
     * drawResource or drawRoundedRect.
     */
    public final void setRegionColor(int color) {
        this.regionColor = color;
    }

    public CustomSurfaceView(Context context) {
        this(context, null, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.regionColor = R.color.colorAccent;
        this.paint = new Paint();
        if(this.paint != null) {
            this.paint.setAntiAlias(true);
            this.paint.setColor(ResourcesCompat.getColor(this.getResources(), this.regionColor, null));
            this.paint.setStyle(Paint.Style.STROKE);
            // Only outlines are drawn, 10 px wide, and the inside of each shape stays clear.
            this.paint.setStrokeWidth(10f);
        }

        this.holder = this.getHolder();
        if(this.holder != null) {
            this.holder.addCallback(this);
            // A transparent format lets whatever is behind the surface show through wherever it
            // has been cleared.
            this.holder.setFormat(PixelFormat.TRANSPARENT);
        }

        this.setWillNotDraw(false);
        // Puts this surface above the window, so drawn shapes overlay the content beneath the
        // view.
        this.setZOrderOnTop(true);
    }

    /**
     * یک drawable را نمایش میده
     */
    public final void drawResource(int resourceId) {
        // lockCanvas may return null when the surface is not ready, and every drawing and posting
        // step is then skipped.
        Canvas canvas = this.holder != null ? this.holder.lockCanvas() : null;
        if(canvas != null) {
            // CLEAR mode wipes the previous frame to full transparency before the new shape is
            // drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if(this.paint != null) {
            this.paint.setColor(ResourcesCompat.getColor(this.getResources(), this.regionColor, null));
            Drawable d = this.getResources().getDrawable(resourceId, null);
            // Uses the view's own size from zero, as the surface's canvas does. roundOut then
            // widens the float rectangle outward to whole pixels.
            RectF area = new RectF(new Rect(0, 0, this.getWidth(), this.getHeight()));
            RectUtils.scaleRect(area, 0.5F, 0.5F);
            Rect dest = new Rect();
            area.roundOut(dest);
            d.setBounds(dest);
            if(canvas != null) {
                d.draw(canvas);
            }
        }

        // Each canvas that was locked is unlocked and posted here, which shows the new frame and
        // frees the surface for the next draw.
        if(canvas != null) {
            SurfaceHolder surfaceHolder = this.holder;
            if(surfaceHolder != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }

    /**
     * یک مربع گردگوشه رسم میکند
     */
    public final void drawRoundedRect(Rect rect) {
        Canvas canvas = this.holder != null ? this.holder.lockCanvas() : null;
        if(canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if(this.paint != null) {
            this.paint.setColor(ResourcesCompat.getColor(this.getResources(), this.regionColor, null));
            if(canvas != null) {
                // The rect is taken in this view's pixel coordinates and drawn as a stroke outline
                // with 20 px corner radii.
                float radius = 20;
                canvas.drawRoundRect(new RectF(rect), radius, radius, this.paint);
            }
        }

        if(canvas != null) {
            SurfaceHolder surfaceHolder = this.holder;
            if(surfaceHolder != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes as they are and ignores the measure mode, so wrap_content under
        // an AT_MOST spec fills all the space offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(holder != null) {
            holder.removeCallback(null);
        }
        // Cancels the coroutine job, if one is held, when the surface goes away.
        if(this.job != null) {
            this.job.cancel(null);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}

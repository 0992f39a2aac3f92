/*
 * View that covers its area with an opaque overlay, cuts a transparent circular hole in it, and
 * draws a 330-degree ring around the hole that fills in as progress goes from 0 to 1.
 * onSizeChanged fixes the hole's radius and vertical center, and the horizontal center is half the
 * current width. The getters expose these values so other code can line up with the hole.
 * setProgress clamps its input and starts, on the main thread, a 500 ms animation from the drawn
 * value to the target. Each animation frame updates progress and requests a redraw.
 */
package com.brideria.cloud.mpfacedetect;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.brideria.cloud.R;

public class CircleOverlayView extends View {
    private Paint overlayPaint;
    private Paint transparentPaint;
    private Path circlePath;
    private int overlayColor;
    private float circleRadius;
    private float circleY;
    /**
     * The value the ring draws, from 0 to 1; the progress animator writes it on every frame.
     */
    private float progress = 0;
    private Paint progressPaint;
    private Paint backgroundProgressPaint;
    private float progressStrokeWidth = 15;

    private int progressColor = Color.GREEN;

    /**
     * The hole's diameter is 80% of the view's width.
     */
    private static final float CIRCLE_WIDTH_RATIO = 0.8f;
    private static final long PROGRESS_ANIM_DURATION = 500L; // 动画总时长，单位为毫秒

    private static final long PULSE_ANIM_DURATION = 100L;
    private ValueAnimator pulseAnimator;
    private float pulseScale = 1.0f;


    private ValueAnimator progressAnimator;
    private float targetProgress = 0;
    private static final float PULSE_RANGE = 0.05f; // 呼吸效果的范围调整
    private float displayProgress = 0f;



    private final int solidColor = Color.rgb(51, 235, 64); // RGB值，每个分量范围0-255

    @SuppressLint("ResourceType")
    public CircleOverlayView(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("ResourceType")
    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("ResourceType")
    public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 获取XML属性中的颜色值
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,  R.styleable.CircleOverlayView);
            // The overlay color defaults to white.
            overlayColor = a.getColor(R.styleable.CircleOverlayView_overlayColor, Color.WHITE);
            a.recycle();
        } else {
            overlayColor = Color.WHITE;
        }
        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);

        // 设置透明色用于圆形区域
        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases pixels instead of painting them, and that is what cuts the hole; it relies
        // on the layer saved in onDraw.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transparentPaint.setAntiAlias(true);

        circlePath = new Path();

        // 设置进度条画笔
        progressPaint = new Paint();
        progressPaint.setColor(solidColor); // 使用纯色
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        // Round caps apply only to the foreground arc; the background arc keeps flat ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // 设置背景环形画笔
        backgroundProgressPaint = new Paint();
        backgroundProgressPaint.setColor(Color.GRAY); // 设置背景颜色为灰色或者其他合适的颜色
        // An alpha of 100 out of 255 makes the background ring about 39% opaque.
        backgroundProgressPaint.setAlpha(100);

        backgroundProgressPaint.setStrokeWidth(progressStrokeWidth);
        backgroundProgressPaint.setStyle(Paint.Style.STROKE);
        backgroundProgressPaint.setAntiAlias(true);

        // 初始化进度条动画
        progressAnimator = new ValueAnimator();
        progressAnimator.setDuration(PROGRESS_ANIM_DURATION);
        progressAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate(); // 请求重绘视图
        });

        // 初始化呼吸动画
        pulseAnimator = new ValueAnimator();
        pulseAnimator.setDuration(PULSE_ANIM_DURATION);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(animation -> {
            displayProgress = (float) animation.getAnimatedValue();
            invalidate(); // 请求重绘视图
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w = 1000 gives a radius of 400, so the hole spans x = 100 to 900; h = 2000 puts
        // its center at y = 800, two fifths of the way down the view.
        circleRadius = w * CIRCLE_WIDTH_RATIO / 2.0f;
        circleY = h * 2 / 5.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing into an offscreen layer confines the CLEAR erase to the overlay. Restoring the
        // layer then composites an overlay with a hole, so whatever lies beneath the view shows
        // through.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);

        // Create hollow circle
        float circleX = getWidth() / 2.0f;
        circlePath.reset();
        circlePath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);

        canvas.drawPath(circlePath, transparentPaint);
        canvas.restoreToCount(saveCount);

        // Draw progress circle around the hollow area
        float progressRadius = (circleRadius + progressStrokeWidth) * pulseScale;
        RectF progressRect = new RectF(
                circleX - progressRadius,
                circleY - progressRadius,
                circleX + progressRadius,
                circleY + progressRadius
        );
        // A progress of 0.5 gives 165 degrees, half of the full 330. Angles start at three o'clock
        // and grow clockwise, so both arcs start at 105 and the full ring ends at 75, leaving a
        // 30-degree gap centered straight below the hole.
        float sweepAngle = progress * 330f;

        // Draw the background progress arc (Gray default)
        canvas.drawArc(progressRect, 105, 330, false, backgroundProgressPaint);

        // Draw the foreground progress arc (Green by default)
        if (progress > 0) {
            canvas.drawArc(progressRect, 105, sweepAngle, false, progressPaint);
        }
    }


    public float getCircleRadius() {
        return circleRadius;
    }

    public float getCircleY() {
        return circleY;
    }

    public float getCircleCenterX()  {
        return getWidth() / 2.0f;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        overlayPaint.setColor(overlayColor);
        invalidate();
    }

    public void setProgressColor(int progressColor) {

    }

    public void setProgress(final float progress) {
        // Inputs outside 0 to 1 are clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        final float clampedProgress = Math.max(0f, Math.min(1f, progress));

        // The animator is started on the main thread; a call from any other thread is posted to
        // the view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 如果当前线程是UI线程，直接启动动画
            startProgressAnimation(clampedProgress);
        } else {
            // 如果当前线程是后台线程，将任务提交到UI线程执行
            post(new Runnable() {
                @Override
                public void run() {
                    startProgressAnimation(clampedProgress);
                }
            });
        }
    }

    private void startProgressAnimation(float newProgress) {
        if (progressAnimator.isRunning()) {
            // Cancelling leaves progress at its mid-animation value, which becomes the new start,
            // so the ring continues without jumping. If it is at 0.6 on its way to 0.8 and a
            // target of 0.5 arrives, the new animation runs from 0.6 to 0.5.
            progressAnimator.cancel();
        }
        targetProgress = newProgress;
        progressAnimator.setFloatValues(progress, targetProgress);
        progressAnimator.start();
    }

    public void setProgressStrokeWidth(float width) {
        // Also grows the ring radius, because onDraw adds this width to the hole radius.
        this.progressStrokeWidth = width;
        progressPaint.setStrokeWidth(width);
        backgroundProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Returns the drawn value, which may be mid-animation rather than the last target.
     */
    public float getProgress() {
        return progress;
    }

    public void cancelAnimations() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the animators first keeps them from invalidating a view that is leaving the
        // window.
        cancelAnimations();
        super.onDetachedFromWindow();
    }
}

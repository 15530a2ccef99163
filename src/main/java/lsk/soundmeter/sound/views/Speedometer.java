/*
 * Draws a gauge: a dashed half-ring across the top of a square view, an overlay of dashes whose
 * length follows the current value against maxSpeed, scale numbers every 20 units along the ring,
 * and the value as text in the center. Attributes or field defaults feed initPaints, which builds
 * the paints once. onMeasure fixes the square size and center, onSizeChanged then derives radius
 * and arcBounds from them, and onDraw reads all of these. setSpeed clamps the value, picks the arc
 * color and requests a redraw.
 */
package lsk.soundmeter.sound.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import lsk.soundmeter.R;
import sound.meter.ui.display.SpeedDisplay;

public class Speedometer extends View implements SpeedDisplay {

    public Path progressPath;
    public Paint progressPaint;

    public Path backgroundPath;
    public Paint backgroundPaint;

    public Paint labelPaint;
    public Paint speedPaint;

    public float centerX;
    public float centerY;
    public float radius;

    /**
     * Square of side 2*radius around the center, set in onSizeChanged and shared by both arcs; for
     * a 300-pixel view it is (75, 75, 225, 225).
     */
    public final RectF arcBounds = new RectF();

    public float maxSpeed;
    /**
     * setCurrentSpeed keeps this within 0..maxSpeed, and the ratio currentSpeed/maxSpeed sets how
     * much of the half-ring is filled.
     */
    public float currentSpeed;

    public int progressColor = Color.argb(255, 255, 165, 0);
    public int backgroundColor = Color.parseColor("#e8e8e8");
    public int labelColor = Color.GRAY;

    public float labelTextSize = 16;
    public float speedTextSize = 16;

    public Speedometer(Context context) {
        super(context);
        initPaints();
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        // TypedArray getters below take each attribute's position within R.styleable.Speedometer.
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.Speedometer,
                0, 0
        );
        // maxSpeed defaults to 300 and currentSpeed to 0 when the layout omits them; recycle in
        // finally releases the TypedArray even if a lookup throws.
        try {
            maxSpeed = a.getFloat(R.styleable.Speedometer_maxSpeed, 300);
            currentSpeed = a.getFloat(R.styleable.Speedometer_currentSpeed, 0);
            progressColor = a.getColor(R.styleable.Speedometer_progressColor, progressColor);
            backgroundColor = a.getColor(R.styleable.Speedometer_backgroundColor, backgroundColor);
            labelColor = a.getColor(R.styleable.Speedometer_labelColor, labelColor);
            labelTextSize = a.getDimension(R.styleable.Speedometer_labelTextSize, labelTextSize);
            speedTextSize = a.getDimension(R.styleable.Speedometer_speedTextSize, speedTextSize);
        } finally {
            a.recycle();
        }
        // Runs after the attributes are read because the paints take their colors and text sizes
        // when they are created; later changes to those fields do not reach the paints.
        initPaints();
    }

    private int getPreferredSize() {
        return 300;
    }

    /**
     * EXACTLY and AT_MOST both take the offered size in full, so under wrap_content the view fills
     * the space it is given; only UNSPECIFIED falls back to 300 pixels.
     */
    public final int measureSize(final int mode, final int size) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.UNSPECIFIED:
            default:
                return getPreferredSize();
        }
    }

    public final void initPaints() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(35);
        progressPaint.setAntiAlias(true);

        // Each paint is copied from the one before, so backgroundPaint keeps the 35-pixel stroke
        // and anti-aliasing, and the text paints start from it before overriding stroke, size,
        // color and typeface.
        backgroundPaint = new Paint(progressPaint);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelPaint = new Paint(backgroundPaint);
        labelPaint.setStrokeWidth(0);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);
        labelPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        speedPaint = new Paint(labelPaint);
        speedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        speedPaint.setTextSize(100);
        speedPaint.setTypeface(Typeface.SANS_SERIF);
        speedPaint.setColor(Color.GRAY);
        speedPaint.setTextSize(speedTextSize);

        progressPath = new Path();
        backgroundPath = new Path();
    }

    public void setSpeed(float speed) {
        setCurrentSpeed(speed);
        // invalidate only schedules onDraw; as a View call it belongs on the UI thread.
        invalidate();
    }

    // Draws the scale values every 20 units along the upper half circle.
    public final void drawScaleLabels(Canvas canvas) {
        canvas.save();
        // Turning the canvas half a turn around the center moves where the circle path starts, and
        // so where label 0 lands, to the opposite side of the ring.
        canvas.rotate(-180, centerX, centerY);

        Path circle = new Path();
        // Half the circumference: label i sits at fraction i/maxSpeed of it. With radius 75 and
        // maxSpeed 300, label 20 lies about 15.7 pixels along, and the labels run from 0 to 280.
        double textDistance = Math.PI * radius;

        for (int i = 0; i < maxSpeed; i += 20) {
            circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
            String label = String.format("%d", i);
            canvas.drawTextOnPath(label, circle, (float) (i * textDistance / maxSpeed), -30, labelPaint);
        }

        canvas.restore();
    }

    // Draws the current speed centered horizontally on the view's center.
    public final void drawSpeedText(Canvas canvas) {
        Path path = new Path();
        // The cast truncates, so 72.9 shows as 72.
        String text = String.format("%d", (int) currentSpeed);
        float[] widths = new float[text.length()];
        speedPaint.getTextWidths(text, widths);
        float advance = 0;
        for (float w : widths) advance += w;
        // The text is laid on a horizontal line exactly as long as the summed glyph widths,
        // centered on centerX, with the baseline at centerY.
        path.moveTo(centerX - advance / 2, centerY);
        path.lineTo(centerX + advance / 2, centerY);
        canvas.drawTextOnPath(text, path, 0, 0, speedPaint);
    }

    public final void drawProgressArc(Canvas canvas) {
        progressPath.reset();
        // Draws 2-degree dashes every 4 degrees, from -180 (left) through the top toward 0
        // (right). The bound maps the fill ratio onto that range: 150 of 300 gives -90, so dashes
        // start at -180 through -92, 23 in all.
        for (int i = -180; i < ((currentSpeed / maxSpeed) * 180) - 180; i += 4) {
            progressPath.addArc(arcBounds, i, 2);
        }
        canvas.drawPath(progressPath, progressPaint);
    }

    public final void drawBackgroundArc(Canvas canvas) {
        backgroundPath.reset();
        // The full track is 45 dashes from -180 to -4, the same grid the progress arc draws over.
        for (int i = -180; i < 0; i += 4) {
            backgroundPath.addArc(arcBounds, i, 2);
        }
        canvas.drawPath(backgroundPath, backgroundPaint);
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Background first so the progress dashes cover it; the text comes last so nothing paints
        // over it.
        drawBackgroundArc(canvas);
        drawProgressArc(canvas);
        drawScaleLabels(canvas);
        drawSpeedText(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = measureSize(widthMode, widthSize);
        int height = measureSize(heightMode, heightSize);

        // The view is always square.
        int d = Math.min(width, height);

        // Integer division: a 301-pixel side puts the center at 150.
        centerX = centerY = d / 2;

        setMeasuredDimension(d, d);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Radius is a quarter of the smaller side; it relies on centerX and centerY from
        // onMeasure, which runs before this.
        radius = w > h? h / 4 : w / 4;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setCurrentSpeed(float s) {
        // Values above maxSpeed or below zero are clamped; for example, 350 with maxSpeed 300 is
        // stored as 300.
        if (s > maxSpeed) {
            currentSpeed = maxSpeed;
        } else if (s < 0) {
            currentSpeed = 0;
        } else {
            currentSpeed = s;
        }
        // The color follows the raw argument, not the clamped value: -5 is stored as 0 and paints
        // green, 90 paints red and 60 yellow.
        if (s > 80) {
            this.progressPaint.setColor(Color.RED);
        } else if (s <= 80 && s > 50) {
            this.progressPaint.setColor(Color.YELLOW);
        } else if (s <= 50) {
            this.progressPaint.setColor(Color.GREEN);
        }
    }
}

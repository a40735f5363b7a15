package net.branovio.ticket.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The iOS style spinner: twelve spokes whose brightness turns around the centre while the view is
 * shown.
 */
public class IOSLoadingView extends View {
    private static final int SPOKES = 12;
    private static final long FRAME_DELAY = 80;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int head;

    public IOSLoadingView(Context context) {
        this(context, null);
    }

    public IOSLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(size / 12);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < SPOKES; i++) {
            // The spoke at head is the brightest, the ones behind it fade out.
            paint.setAlpha(255 - 200 * ((head - i + SPOKES) % SPOKES) / SPOKES);
            canvas.drawLine(0, -size / 4, 0, -size / 2 + size / 12, paint);
            canvas.rotate(360f / SPOKES);
        }
        canvas.restore();
        // Only a shown view is drawn, so the turning stops while the view is hidden.
        head = (head + 1) % SPOKES;
        postInvalidateDelayed(FRAME_DELAY);
    }
}

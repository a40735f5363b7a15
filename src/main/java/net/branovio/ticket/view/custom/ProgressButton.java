/*
 * A button that shows a play or pause sign along with a progress fill. onDraw first fills a
 * rectangle from the left edge in proportion to progressValue. It then lets the button draw its
 * text over that fill, then paints the sign a third of the height tall just inside the left
 * padding. Both setters call invalidate, so each change is redrawn.
 */
package net.branovio.ticket.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button that plays or pauses: pauseOrPlay 1 shows the play sign, 2 the pause sign, and the part
 * of the button behind its text fills as the progress value grows towards progressMax.
 */
public class ProgressButton extends AppCompatButton {
    private int pauseOrPlay = 1;
    private final int progressMax = 100;
    private int progressValue;
    private Paint progressPaint = new Paint();
    private Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x3300A0E9);
        signPaint.setColor(Color.DKGRAY);
    }

    public int getPauseOrPlay() {
        return pauseOrPlay;
    }

    public void setPauseOrPlay(int pauseOrPlay) {
        this.pauseOrPlay = pauseOrPlay;
        invalidate();
    }

    public int getProgressMax() {
        return progressMax;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress above progressMax is capped at full width. Example: a width of 300 and
        // progressValue 40 fill 300 * 40 / 100 = 120 pixels.
        canvas.drawRect(0, 0, getWidth() * Math.min(progressValue, progressMax) / (float) progressMax, getHeight(), progressPaint);
        super.onDraw(canvas);
        float size = getHeight() / 3f;
        float left = getPaddingLeft() + size;
        float top = (getHeight() - size) / 2;
        // Every value other than 1 draws the pause sign, not only 2.
        if (pauseOrPlay == 1) {
            Path play = new Path();
            play.moveTo(left, top);
            play.lineTo(left + size, top + size / 2);
            play.lineTo(left, top + size);
            play.close();
            canvas.drawPath(play, signPaint);
        } else {
            // The pause sign is two bars, each a third of size wide, with a gap of the same width
            // between them.
            canvas.drawRect(left, top, left + size / 3, top + size, signPaint);
            canvas.drawRect(left + size * 2 / 3, top, left + size, top + size, signPaint);
        }
    }
}

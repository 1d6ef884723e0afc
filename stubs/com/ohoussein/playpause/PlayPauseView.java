// Stand-in for the PlayPauseView widget (not served): a play or pause mark in plain shapes.
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E91E63"));
        setContentDescription("Play");
    }

    /** Flips between the play and the pause mark. */
    public void toggle() {
        // The mark switches at once on the next draw, whereas the library's view animates the
        // change between the play and pause shapes.
        playing = !playing;
        setContentDescription(playing ? "Pause" : "Play");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (playing) {
            canvas.drawRect(w * .2f, h * .2f, w * .4f, h * .8f, paint);
            canvas.drawRect(w * .6f, h * .2f, w * .8f, h * .8f, paint);
        } else {
            Path triangle = new Path();
            triangle.moveTo(w * .25f, h * .2f);
            triangle.lineTo(w * .8f, h * .5f);
            triangle.lineTo(w * .25f, h * .8f);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }
}

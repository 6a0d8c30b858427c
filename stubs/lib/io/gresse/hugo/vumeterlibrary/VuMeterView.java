// Stand-in for the VU meter view library (io.gresse.hugo.vumeterlibrary), which no registry here
// serves: a few bars that bounce while running; b(boolean) starts them, a(boolean) stops them.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {

    /**
     * Bar count and colour are fixed here; the library's view reads them from XML attributes.
     */
    private static final int BARS = 3;
    private Paint paint = new Paint();
    private boolean running = false;
    private int frame = 0;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
    }

    /**
     * Stops the bars.
     */
    public void a(boolean animate) {
        running = false;
        invalidate();
    }

    /**
     * Starts (or resumes) the bars.
     */
    public void b(boolean animate) {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar's height follows its own phase while running; stopped bars stay low.
            float level = running ? 0.3f + 0.7f * Math.abs((float) Math.sin((frame + i * 3) / 4.0)) : 0.3f;
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (running) {
            frame++;
            postInvalidateDelayed(80);
        }
    }
}

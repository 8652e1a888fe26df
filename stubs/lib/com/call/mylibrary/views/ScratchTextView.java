// Replacement for the scratch-card library's view, which is not served here: a TextView whose text stays
// under a grey cover until touch scratches the cover away; once half of it is gone the text shows whole.
package com.call.mylibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {

    public interface IRevealListener {
        void onRevealed(ScratchTextView tv);

        void onRevealPercentChangedListener(ScratchTextView stv, float percent);
    }

    private static final int GRID = 10;
    private static final float REVEAL_PERCENT = 0.5f;

    private final Path scratched = new Path();
    private final boolean[] cells = new boolean[GRID * GRID];
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRevealListener(IRevealListener revealListener) {
        this.revealListener = revealListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed) {
            return super.onTouchEvent(event);
        }
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        scratched.addCircle(event.getX(), event.getY(), radius, Path.Direction.CW);
        // the share scratched is counted on a grid: a cell is scratched once its centre was under the finger
        int done = 0;
        for (int i = 0; i < cells.length; i++) {
            float dx = (i % GRID + 0.5f) * getWidth() / GRID - event.getX();
            float dy = (i / GRID + 0.5f) * getHeight() / GRID - event.getY();
            cells[i] |= dx * dx + dy * dy <= radius * radius;
            done += cells[i] ? 1 : 0;
        }
        float percent = (float) done / cells.length;
        if (percent >= REVEAL_PERCENT) {
            revealed = true;
        }
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, percent);
            if (revealed) {
                revealListener.onRevealed(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed) {
            canvas.save();
            canvas.clipOutPath(scratched);
            canvas.drawColor(Color.GRAY);
            canvas.restore();
        }
    }
}

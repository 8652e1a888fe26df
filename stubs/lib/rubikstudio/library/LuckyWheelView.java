// Replacement for the lucky-wheel library's view, which is not served here: a wheel of one slice per item,
// in the item's colour with its text, that turns a number of full rounds and stops with a chosen slice
// under the pointer at the top.
package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private List<LuckyItem> items = new ArrayList<>();
    private int round = 1;
    private float angle;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        // slice i stands i slices clockwise from the top: turning back by as many brings it under the pointer
        ValueAnimator turn = ValueAnimator.ofFloat(0, round * 360f - index * 360f / items.size());
        turn.setDuration(round * 1000L);
        turn.setInterpolator(new DecelerateInterpolator());
        turn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        turn.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float sweep = 360f / Math.max(items.size(), 1);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            float start = i * sweep - 90 - sweep / 2;
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(Color.BLACK);
            canvas.drawText(items.get(i).topText, cx + (float) Math.cos(middle) * r * 0.75f,
                    cy + (float) Math.sin(middle) * r * 0.75f + paint.getTextSize() / 3, paint);
        }
        canvas.restore();
        pointer.rewind();
        pointer.moveTo(cx - r / 10, cy - r);
        pointer.lineTo(cx + r / 10, cy - r);
        pointer.lineTo(cx, cy - r * 0.8f);
        pointer.close();
        paint.setColor(Color.RED);
        canvas.drawPath(pointer, paint);
    }
}

/*
 * Draws an Emoji's drawable inline in text as a square with sides of length size. The drawable is
 * loaded on first use and centred vertically on the middle of the surrounding text. getSize widens
 * the line's font metrics so the square fits, and draw applies the same centre formula from the
 * baseline, so the two methods must stay in step.
 */
package com.dalrolio.ecg.chatui.game.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

public final class GameResourceSpan extends DynamicDrawableSpan {

    /**
     * Cached result of emoji.getDrawable. It stays null, and the load is retried on each call,
     * while the emoji yields no drawable.
     */
    private Drawable deferredDrawable;
    private final Context context;
    private final Emoji emoji;
    private final float size;


    public GameResourceSpan(Context context, Emoji emoji, float size) {
        this.context = context;
        this.emoji = emoji;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (deferredDrawable == null) {
            deferredDrawable = emoji.getDrawable(context);
            if (deferredDrawable != null) {
                deferredDrawable.setBounds(0, 0, (int) size, (int) size);
            }
        }
        return deferredDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        if (fmi != null) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            // This is the text centre relative to the baseline. With ascent -20 and descent 5 it
            // is -7.5, so a size of 30 gives ascent (int)-22.5 = -22 and bottom (int)7.5 = 7.
            float original = (fm.descent - fm.ascent) / 2f + fm.ascent;
            fmi.ascent = (int) (original - size / 2f);
            fmi.top = fmi.ascent;
            fmi.bottom = (int) (original + size / 2f);
            fmi.descent = fmi.bottom;
        }
        return (int) size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The same centre as in getSize, but measured from baseline y: for the metrics above it is
        // y - 7.5, so the top edge of the drawable lands at y - 22.5.
        float original = y + fm.descent - (fm.descent - fm.ascent) / 2f;
        float offset = original - size / 2f;
        canvas.save();
        canvas.translate(x, offset);
        drawable.draw(canvas);
        canvas.restore();
    }
}

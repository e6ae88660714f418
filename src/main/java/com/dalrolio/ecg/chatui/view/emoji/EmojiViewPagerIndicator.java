/*
 * Draws one dot per page, centred horizontally and vertically, with the selected dot in a second
 * colour; init sets the page count and resets the selection to the first page, and selectTo moves
 * it.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the emoji pages, one per page; the current page's dot is highlighted.
 */
public class EmojiViewPagerIndicator extends View {
    private static final int COLOR_NORMAL = 0xFF7A808A;
    private static final int COLOR_SELECTED = 0xFFFFD54F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;

    public EmojiViewPagerIndicator(Context context) {
        this(context, null);
    }

    public EmojiViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int count) {
        this.count = count;
        this.selected = 0;
        invalidate();
    }

    public void selectTo(int position) {
        // Out-of-range positions are ignored, so the highlight stays where it was.
        if (position >= 0 && position < count) {
            selected = position;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No dots are drawn for zero or one page.
        if (count <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        // Dots are 10dp apart centre to centre; with density 2, three dots span 40px, so on a
        // 200px-wide view they sit at 80, 100 and 120px.
        float total = (count - 1) * gap;
        float x = (getWidth() - total) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}

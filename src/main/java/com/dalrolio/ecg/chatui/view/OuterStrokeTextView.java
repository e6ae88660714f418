/*
 * Draws text with an outer outline by painting it twice per frame: first a stroke pass in the
 * outline color, then the normal fill pass in the text color on top. The color is swapped by
 * writing TextView's current text color field through reflection, so the fill color kept in
 * textColor and the outline color stay apart. Outline color and width come from styled attributes
 * or setters and are carried through state saving by SavedState.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import java.lang.reflect.Field;

public class OuterStrokeTextView extends AppCompatTextView {

    private final String TAG = "OuterStrokeTextView";

    private Field colorField;
    private int textColor;
    private int outlineColor;

    public OuterStrokeTextView(Context paramContext) {
        this(paramContext, null);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OuterStrokeTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        try {
            // If the field is missing, the rest of this block is skipped: textColor and
            // outlineColor stay 0, no stroke width is set, and onDraw only does the fill pass.
            this.colorField = TextView.class.getDeclaredField("mCurTextColor");
            this.colorField.setAccessible(true);

            this.textColor = getTextColors().getDefaultColor();

            TypedArray ta = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.OuterStrokeTextView);
            this.outlineColor = ta.getColor(R.styleable.OuterStrokeTextView_outlineColor, 0);
            setOutlineStrokeWidth(ta.getDimensionPixelSize(R.styleable.OuterStrokeTextView_outlineWidth, 0));
            ta.recycle();
        } catch (NoSuchFieldException e) {
            this.colorField = null;
            e.printStackTrace();
        }
    }

    /**
     * Records the fill color so onDraw can restore it after the outline pass.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        super.setTextColor(color);
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
        invalidate();
    }

    public void setOutlineWidth(float width) {
        setOutlineStrokeWidth(width);
        invalidate();
    }

    /**
     * Paint strokes straddle the glyph edge, so a width of 2px becomes a 5px stroke, of which
     * about 2.5px lies outside the glyph and stays visible after the fill pass covers the inner
     * part.
     */
    private void setOutlineStrokeWidth(float width) {
        getPaint().setStrokeWidth(1 + width * 2);
    }
    protected void onDraw(Canvas canvas) {
        // 描边
        if (colorField != null) {
            // Writing the field directly instead of calling the overridden setTextColor keeps
            // textColor holding the fill color; the style is set back to FILL before the second
            // pass.
            setColorField(outlineColor);
            getPaint().setStyle(Paint.Style.STROKE); //设置空心
            super.onDraw(canvas); //绘制描边
            setColorField(textColor);
            getPaint().setStyle(Paint.Style.FILL); //恢复原来的笔触
        }
        // 填充
        super.onDraw(canvas);
    }

    private void setColorField(int color) {
        try {
            this.colorField.setInt(this, color);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);

        savedState.textColor = this.textColor;
        savedState.outlineColor = this.outlineColor;
        // The saved value is the paint's stroke width, already in 1 + 2w form, so restore puts it
        // on the paint directly instead of through setOutlineStrokeWidth.
        savedState.outlineWidth = getPaint().getStrokeWidth();

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by onSaveInstanceState above; any other Parcelable fails
        // this cast.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        this.textColor = savedState.textColor;
        this.outlineColor = savedState.outlineColor;
        getPaint().setStrokeWidth(savedState.outlineWidth);
    }

    private static class SavedState extends BaseSavedState {

        int textColor;
        int outlineColor;
        float outlineWidth;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read order must match writeToParcel: text color, outline color, then stroke width.
            this.textColor = in.readInt();
            this.outlineColor = in.readInt();
            this.outlineWidth = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(this.textColor);
            dest.writeInt(this.outlineColor);
            dest.writeFloat(this.outlineWidth);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

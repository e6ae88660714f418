/*
 * Text view for a sender's name that builds its text as an optional VIP mark, a space, then the
 * name; an SVIP mark is set in bold.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

/**
 * A sender's name in a message row, after the VIP mark when there is one; an SVIP mark is bold.
 */
public class NameView extends AppCompatTextView {

    public NameView(Context context) {
        super(context);
    }

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setName(CharSequence name, CharSequence vip, boolean isSVip) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(vip)) {
            builder.append(vip);
            if (isSVip) {
                // The bold span covers only the mark, because it is set before the space and name
                // are appended and is exclusive at both ends: vip "V5" with name "Ann" gives "V5
                // Ann" with bold on characters 0 to 2.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(' ');
        }
        if (name != null) {
            builder.append(name);
        }
        setText(builder);
    }
}

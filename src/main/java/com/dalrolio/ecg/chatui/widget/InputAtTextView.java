package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dalrolio.ecg.chat.core.model.IFriend;

import java.util.ArrayList;

/**
 * An input field for text with "@name" mentions. The mentions are kept as entries: the friend,
 * the name as typed and where it starts in the text.
 */
public class InputAtTextView extends AppCompatEditText {

    public InputAtTextView(Context context) {
        super(context);
    }

    public InputAtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputAtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The mentions of one text. */
    public static class EntryList {
        private final ArrayList<Entry> mEntries = new ArrayList<>();

        public EntryList() {
        }

        public boolean isEmpty() {
            return mEntries.isEmpty();
        }

        public ArrayList<Entry> getEntries() {
            return mEntries;
        }

        public void add(Entry entry) {
            mEntries.add(entry);
        }
    }

    /** One mention: the friend, the name shown and its start index in the text. */
    public static class Entry {
        private final IFriend mFriend;
        private final String mName;
        private final int mStart;

        public Entry(IFriend friend, String name, int start) {
            mFriend = friend;
            mName = name;
            mStart = start;
        }

        public IFriend getFriend() {
            return mFriend;
        }

        public String getName() {
            return mName;
        }

        public int getStart() {
            return mStart;
        }
    }
}

/*
 * Supplies suggestions for mentioning a friend: the filter keeps friends whose name, or a word of
 * it, starts with the text typed after the last "@" in the input. Each suggestion row shows the
 * friend's text and avatar, and a chosen friend is turned back into text as the friend's name.
 * Listing, filtering and row inflation fields come from BaseFilterAdapter, which calls
 * isFilterCondition for each item.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

public class FriendAtAdapter extends BaseFilterAdapter<IFriend> {
    public FriendAtAdapter(Context context, int resource) {
        super(context, resource);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public FriendAtAdapter(Context context, int resource, IFriend[] objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId, IFriend[]
            objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public FriendAtAdapter(Context context, int resource, List<IFriend> objects) {
        super(context, resource, objects);
    }

    public FriendAtAdapter(Context context, int resource, int textViewResourceId, List<IFriend>
            objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Reuses convertView when given; otherwise inflates the layout. A field id of 0 means the
     * whole row must itself be a TextView.
     */
    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;
        AvatarView avatarView;
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (mFieldId == 0) {
                text = (TextView) view;
            } else {
                text = view.findViewById(mFieldId);
                if (text == null) {
                    throw new RuntimeException("Failed to find view with ID " + mContext
                            .getResources().getResourceName(mFieldId) + " in item layout");
                }
            }
            avatarView = view.findViewById(R.id.ecg_chatui_avater_container);
        } catch (ClassCastException e) {
            SDKLog.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a " +
                    "TextView", e);
        }

        IFriend item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }
        // The avatar is drawn by the shared ChatUIManager avatar loader, not by the item.
        ChatUIManager.get().getAvatar().setAvatar(avatarView, item);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FriendAtFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isFilterCondition(IFriend item, String prefix) {
        if (item == null || TextUtils.isEmpty(item.getName())) {
            return false;
        }
        if (!hasAtPrefix(prefix)) {
            return false;
        }
        String atPrefix = getAtPrefix(prefix);
        if (TextUtils.isEmpty(atPrefix)) {
            return true;
        }

        String name = item.getName().toLowerCase();
        if (name.startsWith(atPrefix)) {
            return true;
        }

        // Words are split on single spaces only.
        String[] words = name.split(" ");
        for (String word : words) {
            if (word.startsWith(atPrefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True whenever the text contains "@" anywhere.
     */
    private boolean hasAtPrefix(CharSequence prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return false;
        }

        String str = prefix.toString();
        int pos = str.lastIndexOf("@");
        return pos >= 0 && pos < str.length();
    }

    /**
     * Returns the lowercased text after the last "@", empty when "@" is the last character, and
     * null when there is no "@".
     */
    private String getAtPrefix(CharSequence prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }

        String str = prefix.toString();
        int pos = str.lastIndexOf("@");
        if (pos >= 0 && pos < str.length()) {
            return str.substring(pos + 1).toLowerCase();
        } else {
            return null;
        }
    }

    /**
     * Reports a chosen IFriend as its name, any other value as its string form, and null as an
     * empty string.
     */
    private class FriendAtFilter extends CustomFilter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            if (resultValue instanceof IFriend) {
                sb.append(((IFriend) resultValue).getName());
            } else {
                sb.append(resultValue);
            }
            return sb;
        }
    }
}

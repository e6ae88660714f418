/*
 * Adapter that renders each BaseMoreAction as an icon-and-title item for the more-panel grid. It
 * reads each action's icon resource and title when its view is built.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.view.more.actionitem.BaseMoreAction;

import java.util.List;

public class MoreArrayAdapter extends ArrayAdapter {

    private Context mContext;

    public MoreArrayAdapter(@NonNull Context context, @NonNull List<BaseMoreAction> data) {
        // Passes 0 as the layout resource because getView inflates its own item layout and never
        // uses the one ArrayAdapter would otherwise use.
        super(context, 0, data);
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused as is. This relies on it being the LinearLayout inflated
        // below, since it is cast without a check.
        LinearLayout linearLayout = (LinearLayout) convertView;
        if (linearLayout == null) {
            linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_more_panel_adapter_item, parent, false);
        }

        ImageView actionIcon = linearLayout.findViewById(R.id.ecg_chatui_chat_more_action_icon);
        TextView actionTitle = linearLayout.findViewById(R.id.ecg_chatui_chat_more_action_title);

        BaseMoreAction action = (BaseMoreAction) getItem(position);

        actionIcon.setImageResource(action.getActionResId());
        actionTitle.setText(action.getActionTitle());
        return linearLayout;
    }


}

/*
 * A dropdown menu popup with two rows, user list and new chat. The constructor builds the whole
 * popup: it inflates the layout, sets its size and touch behaviour, fills the labels from language
 * keys and wires each row. A row click dismisses the popup, then swaps the chat main fragment for
 * the target fragment using the fragment manager of the ChatCommonManager activity.
 * showPopupWindow acts as a toggle, opening the popup at a computed offset or closing it if it is
 * already open.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.fragment.FriendChoiceFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

public class MenuPopWindow extends PopupWindow {

    public MenuPopWindow(final Activity activity) {
        super();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.ecg_chatui_menu_popup, null);
        // This is the same dimen that showPopupWindow reads to compute the horizontal offset, so
        // the two stay in step.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width);
        setContentView(container);
        setWidth(width);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent background is set so that the outside-touch setting can dismiss the popup
        // on platform versions that need a background for this.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.PopupAnimation);

        LinearLayout llUserList = container.findViewById(R.id.ll_menu_user_list);
        LinearLayout llNewChat = container.findViewById(R.id.ll_menu_new_chat);
        TextView tvUserList = container.findViewById(R.id.tv_menu_user_list);
        TextView tvNewChat = container.findViewById(R.id.tv_menu_new_chat);

        // The labels come from LanguageManager keys rather than Android string resources.
        String userList = LanguageManager.getLangKey("menu_user_list");
        String newChat = LanguageManager.getLangKey("menu_new_chat");

        tvUserList.setText(userList);
        tvNewChat.setText(newChat);

        llUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the fragment switch, so it does not remain over
                // the new screen.
                dismiss();
                FriendFragment friendFragment = FriendFragment.newInstance();
                FragmentUtil.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), FragmentUtil.get().getChatMainFragment(), friendFragment);

            }
        });

        llNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null first argument combined with TYPE_OP_START_NEW opens the choice screen in
                // its start-new mode.
                FriendChoiceFragment friendFragment = FriendChoiceFragment.newInstance(null, FriendChoiceFragment.TYPE_OP_START_NEW);
                FragmentUtil.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), FragmentUtil.get().getChatMainFragment(), friendFragment);
            }
        });

        TypeFaceUtil.setTypeface(tvUserList, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(tvNewChat, "fonts/DroidSansFallbackBd.ttf");
    }

    public void showPopupWindow(View parent, final Context context) {
        if (!this.isShowing()) {
            // Example: with a screen width of 1080, a popup width of 300, a tab height of 120 and
            // a top margin of 10, the call receives xoff 780 and yoff -130. showAsDropDown
            // measures these offsets from the anchor's bottom-left corner, so the popup lines up
            // with the right screen edge only when the anchor starts at x = 0.
            int screenWidth = UILibUtils.getScreenWidth(context);
            int popWidth = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width);
            int popHeight = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_tab_height) + context.getResources().getDimensionPixelSize(R.dimen.ecg_menu_popup_marginTop);

            // Align to the right screen edge and shift up over the tab bar
            showAsDropDown(parent, screenWidth - popWidth, -popHeight);
        } else {
            this.dismiss();
        }
    }


}

/*
 * Builds the screen that names and confirms a new group chat for friend ids passed in through
 * newInstance. initView looks up each id, lists the friends in an AtFriendAdapter, and keeps the
 * confirm icon dimmed until the name field holds non-blank text. Pressing that icon runs onClose,
 * which hands the name and ids either to a registered OnSelectContactListener or straight to the
 * group manager, then pops the back stack twice. Pressing back instead asks in a dialog whether to
 * discard the new group.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.FriendManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.AtFriendAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.iInterface.OnSelectContactListener;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class NewGroupChatFragment extends BaseFragment {

    private static final String TAG = "NewFriendActivity";
    private static final String KEY_PASS_LIST = "pass_list";

    private RecyclerView mRecyclerView;
    private AtFriendAdapter mAdapter;
    private EditText etNewGroupName;

    /**
     * Set only by the name field's TextWatcher: true once the trimmed name is non-empty. onClose
     * checks it before doing anything.
     */
    private boolean isCreateNewGroupEnable;

    private TextView tvNewGroup;
    private TextView tvNewGroupParticipants;

    /**
     * The ids read from the arguments in initView. The same list is both displayed and sent as the
     * group's members, and it stays null if no list was passed.
     */
    private ArrayList<String> friendIdList;
    /**
     * When this is null, onChoiceResult creates the group itself through ChatApiManager. When it
     * is set, creating the group is left to the listener.
     */
    OnSelectContactListener listener;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_group,container,false);
    }

    /**
     * getArguments() must be non-null here, which newInstance makes sure of. A fragment built any
     * other way fails at the cast below.
     */
    @Override
    protected void initView(View rootView) {

        mActionbar.setTitle(LanguageManager.getLangKey("new_group_chat"));
        mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
        // The close view now shows the confirm drawable. An alpha of 0.3 marks it as disabled
        // until a name is typed, and afterTextChanged switches it between 0.3 and 1.
        mActionbar.getmIvClose().setAlpha(0.3f);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.ecg_recyclerview_new_group);
        etNewGroupName = (EditText) rootView.findViewById(R.id.et_new_group_name);
        tvNewGroup = (TextView) rootView.findViewById(R.id.tv_new_group);
        tvNewGroupParticipants = (TextView) rootView.findViewById(R.id.tv_new_group_participants);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AtFriendAdapter(ChannelType.DEFAULT);
        mRecyclerView.setAdapter(mAdapter);

        friendIdList = (ArrayList<String>) getArguments().getSerializable(KEY_PASS_LIST);
        int size = (friendIdList == null ? 0 : friendIdList.size());
        List<IFriendView> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each friend is fetched synchronously on the UI thread, so the cost grows with the
            // number of ids passed in.
            list.add(BaseFriendItem.wrap(FriendManager.querySingleFriendSync(friendIdList.get(i))));
        }
        mAdapter.setNewData(list);

        // The participant label is left at its layout default when no ids were passed, so it never
        // reads "0 participants".
        if (friendIdList != null && friendIdList.size() > 0) {
            tvNewGroupParticipants.setText(friendIdList.size()+ " " + LanguageManager.getLangKey("new_group_chat_participants"));
        }
        TypeFaceUtil.setTypeface(tvNewGroupParticipants, "fonts/ARIAL.TTF");

        tvNewGroup.setText(LanguageManager.getLangKey("name_new_group_chat"));
        TypeFaceUtil.setTypeface(tvNewGroup, "fonts/ARIAL.TTF");

        etNewGroupName.setHint(LanguageManager.getLangKey("name_new_group_hint"));
        TypeFaceUtil.setTypeface(etNewGroupName, "fonts/DroidSansFallbackBd.ttf");

        etNewGroupName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Trimming means a name of only spaces keeps the button disabled. The
                        // untrimmed text is still what gets sent, so "  Team " reaches the
                        // listener or createGroup with its spaces.
                        if (s != null && s.toString().trim().length() > 0) {
                            isCreateNewGroupEnable = true;
                            mActionbar.getmIvClose().setAlpha(1f);
                        } else {

                            isCreateNewGroupEnable = false;
                            mActionbar.getmIvClose().setAlpha(0.3f);
                        }
                    }
                }
        );

    }

    @Override
    protected void initData() {
    }


    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onQueryData() {

    }

    @Override
    protected void onClose() {
        // While the name is blank, a tap on the confirm icon does nothing at all.
        if(isCreateNewGroupEnable) {
            onChoiceResult(friendIdList);
        }


    }

    @Override
    protected void onBack() {
        // If no activity is available, the method returns without calling super.onBack, so the
        // back press is swallowed and the screen stays open.
        final Activity context = ChatCommonManager.getInstance().getActivity();
        if(context == null){
            return;
        }
        String name_new_group_dialog_title = LanguageManager.getLangKey("name_new_group_dialog_title");
        String name_new_group_dialog_content = LanguageManager.getLangKey("name_new_group_dialog_content");
        String name_new_group_dialog_discard = LanguageManager.getLangKey("name_new_group_dialog_discard");
        String name_new_group_dialog_cancel = LanguageManager.getLangKey("name_new_group_dialog_cancel");
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(name_new_group_dialog_title)
                .setDialogContent(name_new_group_dialog_content)
                .setPositive(name_new_group_dialog_discard)
                .setNegative(name_new_group_dialog_cancel)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only the discard button really leaves the screen. Cancel just closes the
                        // dialog and keeps whatever was typed.
                        NewGroupChatFragment.super.onBack();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void onChoiceResult(ArrayList<String> members) {
        // A null list is ignored, so nothing is created and no back-stack entries are popped.
        if (members == null) return;

        if (listener == null) {
            onMemberChoiceResult(members);
        } else {
            listener.onSelectContact(etNewGroupName.getText().toString(), members);
        }

        // Two entries are popped from the fragment back stack, one after the other, after the
        // result has been handed off.
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
    }


    private void onMemberChoiceResult(List<String> members) {
        ChatApiManager.getInstance().getGroupManager().createGroup(etNewGroupName.getText().toString(), members);
    }
    public void setCallBackSelectContact(OnSelectContactListener listener){
        this.listener = listener;
    }

    /**
     * The list is stored with putStringArrayList, and initView reads it back with getSerializable.
     * This works because ArrayList is Serializable.
     */
    public static NewGroupChatFragment newInstance(ArrayList<String> friendIdList) {
        NewGroupChatFragment newGroupChatFragment = new NewGroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_PASS_LIST, friendIdList);
        newGroupChatFragment.setArguments(bundle);
        return newGroupChatFragment;
    }
}

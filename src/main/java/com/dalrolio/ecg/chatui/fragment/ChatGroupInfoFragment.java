/*
 * Shows a group's details and member grid, and sends rename, quit, mute and member changes through
 * GroupViewHelper. It reads the channel id and type from its arguments or saved state, then
 * listens to the group manager's event stream and queries the group once. Each successful query is
 * stored in mGroup and decides which controls become visible. Adding or deleting members opens
 * FriendChoiceFragment, which calls back onSelectContact, and isAddMember records which of the two
 * modes was opened. Events for this channel update the name or member grid, close the screen on
 * quit, and on a kick either tell the registered listener or query again.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.iInterface.OnGroupKickedListener;
import com.dalrolio.ecg.chatui.iInterface.OnSelectContactListener;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

@Skinable
public class ChatGroupInfoFragment extends BaseFragment implements OnSelectContactListener, View.OnClickListener {
    private static final String TAG = "ChatGroupInfoFragment";
    /**
     * This is both the grid's column count and the cap on cells, so at most 4 members plus one
     * "more" cell fit a single row.
     */
    private final static int MAX_MEMBER = 5;
    private TextView mNameView;
    private String mChannelId;
    private ChannelType mChannelType;
    /**
     * Stays null until the first successful query, and each later successful query replaces it.
     */
    private IGroup mGroup;

    private RecyclerView mMemberView;
    private GridLayoutManager mMemberManager;
    private GroupMemberAdapter mMemberAdapter;

    private OuterStrokeTextView mQuitView;
    private LinearLayout mEditNameView;
    private LinearLayout mAddMember;
    private LinearLayout mReduceMember;
    private LinearLayout mNoDisturbView;
    private ImageView ivNoDisturb;
    private TextView tvChangeName;
    private TextView tvNoPrompt;
    private TextView tvAddMember;
    private TextView tvDeleteMember;
    private View mAddMemberDivider;
    private View mDeleteMemberDivider;

    /**
     * Set in onClick just before the chooser opens, and read when the chooser returns to decide
     * between adding and deleting.
     */
    private boolean isAddMember;

    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    private View mRootView;
    /**
     * Stays null when no conversation exists for the channel, and then the no-disturb row ignores
     * taps.
     */
    private IConversation iConversation;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_info,container,false);
        return mRootView;
    }

    /**
     * On first creation the values come from newInstance's arguments, with a missing type
     * defaulting to 0, and on recreation from the keys written in onSaveInstanceState.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-ChannelId: " + mChannelId + ", ChannelType: " + mChannelType);
        }
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    protected void initView(View rootView) {
        // The title and the strings below are looked up by language key rather than taken from
        // Android resources.
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
        mNameView = (TextView) rootView.findViewById(R.id.ecg_chatui_chat_group_name);
        initMemberRecyclerView(rootView);
        initEditNameView(rootView);
        initQuitView(rootView);
        mAddMember = rootView.findViewById(R.id.ll_add_member);
        mReduceMember = rootView.findViewById(R.id.ll_delete_member);
        tvChangeName = rootView.findViewById(R.id.tv_change_name);
        tvNoPrompt = rootView.findViewById(R.id.tv_no_prompt);
        tvAddMember = rootView.findViewById(R.id.tv_add_member);
        tvDeleteMember = rootView.findViewById(R.id.tv_delete_member);
        ivNoDisturb = rootView.findViewById(R.id.iv_no_disturb);
        mAddMemberDivider = rootView.findViewById(R.id.add_member_divider);
        mDeleteMemberDivider = rootView.findViewById(R.id.delete_member_divider);

        // Both member rows send their taps to this fragment's onClick, which tells them apart by
        // view id.
        mAddMember.setOnClickListener(this);
        mReduceMember.setOnClickListener(this);

        String str_add_member = LanguageManager.getLangKey("group_add_member");
        String str_delete_member = LanguageManager.getLangKey("group_delete_member");
        tvAddMember.setText(str_add_member);
        tvDeleteMember.setText(str_delete_member);
        TypeFaceUtil.setTypeface(tvChangeName,"fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(tvNoPrompt,"fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(tvAddMember,"fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(tvDeleteMember,"fonts/DroidSansFallbackBd.ttf");
    }

    @Override
    protected void initData() {
        // Group events arrive on the main thread and go to onHandleGroupAction, and the
        // subscription is kept in mDisposable so it can be cancelled with the others.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> response) throws Exception {
                        onHandleGroupAction(response);
                    }
                }));
        queryData();
        iConversation = ConversationHelper.queryConversation(mChannelId, mChannelType);
        if (iConversation != null) {
            // The indicator is only shown here, never hidden, so a channel that is not muted keeps
            // the layout's default visibility.
            if (iConversation.isNoDisturb()) {
                ivNoDisturb.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches this channel's group once and passes it to updateGroup; errors in the stream are
     * ignored and the screen keeps whatever it last showed.
     */
    private void queryData() {
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup response) {
                            updateGroup(response);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }catch (Exception e){
            SDKLog.e(TAG,"queryData-e:"+e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the same keys that onFragmentCreate reads back when the fragment is recreated.
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View rootView) {
        mMemberView = (RecyclerView) rootView.findViewById(R.id.ecg_chatui_chat_group_member_list);
        // With MAX_MEMBER columns, the capped list from updateMemberView fills exactly one row.
        mMemberManager = new GridLayoutManager(getActivity(), MAX_MEMBER);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberAdapter.setNameVisibility(false);
        mMemberView.setAdapter(mMemberAdapter);

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IFriendView itemView = (IFriendView) adapter.getItem(position);
                // Only the trailing "more" cell responds, by opening the full member list; tapping
                // an ordinary member only logs.
                if (itemView instanceof BaseFriendItem.MoreMemberItem) {
                    GroupMemberFragment fragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
                    FragmentUtil.get().switchFragment(getFragmentManager(), ChatGroupInfoFragment.this, fragment);
                }else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }
            }
        });

        
    }

    private void initEditNameView(View rootView) {
        mEditNameView = (LinearLayout) rootView.findViewById(R.id.ll_eidt_name);
        mNoDisturbView = (LinearLayout) rootView.findViewById(R.id.ll_no_prompt);
        mEditNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 180 switch picks the CommonDialog rename prompt, which rejects blank names,
                // over the AlertDialog one, which does not.
                if (SwitchManager.get().isSDKVersion180Enable()) {
                    showRenameGroupDialogNew();
                } else {
                    showRenameGroupDialog();
                }
            }
        });

        // The no-disturb row is shown and made tappable only when the 200 switch is on.
        if (SwitchManager.get().isSDKVersion200Enable()) {
            mNoDisturbView.setVisibility(View.VISIBLE);
            mNoDisturbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iConversation == null) {
                        return;
                    }
                    // The indicator is updated first from the flipped value, then the flag is
                    // written; for example a muted conversation hides the icon and calls
                    // setNoDisturb(false, true).
                    boolean b1 = !iConversation.isNoDisturb();
                    if (b1) {
                        ivNoDisturb.setVisibility(View.VISIBLE);
                    } else {
                        ivNoDisturb.setVisibility(View.GONE);
                    }
                    iConversation.setNoDisturb(b1, true);
                }
            });
        }
    }

    private void initQuitView(View rootView) {
        mQuitView = (OuterStrokeTextView) rootView.findViewById(R.id.ecg_chatuichat_group_quit_button);
        mQuitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting uses the same two dialog styles as renaming, but here the choice
                // follows the 200 switch instead of the 180 one.
                if (SwitchManager.get().isSDKVersion200Enable()) {
                    showQuitGroupDialogNew();
                } else {
                    showQuitGroupDialog();
                }
            }
        });
        TypeFaceUtil.setTypeface(mQuitView,"fonts/DroidSansFallbackBd.ttf");
    }

    /**
     * A null result, or one whose inner group is null, is dropped and the earlier mGroup and views
     * stay as they were.
     */
    private void updateGroup(IGroup group) {
        if (null == group || null == group.getGroup()) {
            return;
        }

        mGroup = group;
        updateViews();
    }

    /**
     * Controls are made visible here and never hidden again, except the quit button, which is
     * hidden when quitting is not allowed; repeated queries can therefore only reveal more rows.
     */
    private void updateViews() {
        updateMemberView();

        mNameView.setText(mGroupViewHelper.getTitle(mGroup));
        if (mGroup.quitEnable()) {
            mQuitView.setText(LanguageManager.getLangKey("105344"));
        } else {
            mQuitView.setVisibility(View.GONE);
        }
        if (mGroup.addMemberEnable()) {
            mAddMember.setVisibility(View.VISIBLE);
            mAddMemberDivider.setVisibility(View.VISIBLE);
        }
        if (mGroup.deleteMemberEnable()) {
            // Deleting members needs both the group's permission and the 200 switch, while adding
            // needs only the permission.
            if (SwitchManager.get().isSDKVersion200Enable()) {
                mReduceMember.setVisibility(View.VISIBLE);
                mDeleteMemberDivider.setVisibility(View.VISIBLE);
            }
        }
        if (mGroup.renameEnable()) {
            mEditNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the grid from mGroup as currently held, without a new query; it shows at most
     * MAX_MEMBER - 1 members and adds a "more" cell when any are left out.
     */
    private void updateMemberView() {
        List<IFriendView> memberList = mGroupViewHelper.getMembers(mGroup);
        List<IFriendView> subList = new ArrayList<>(MAX_MEMBER);
        // For 7 members this copies the first 4 and the check below adds a "more" cell, giving 5
        // cells; for exactly 4 members it copies all 4 and adds nothing.
        subList.addAll(memberList.subList(0, Math.min(memberList.size(), MAX_MEMBER - 1)));

        // The last grid cell becomes a "more" entry when members don't fit
        if (memberList.size() > MAX_MEMBER - 1) {
            subList.add(new BaseFriendItem.MoreMemberItem());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "memberList.size:" + subList.size());
        }

        mMemberAdapter.setNewData(subList);
    }

    private void updateRenameGroupView(String name) {
        mNameView.setText(name);
    }

    /**
     * The typed text is passed on unchanged, even when it is empty.
     */
    private void showRenameGroupDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);

        alert.setTitle(LanguageManager.getLangKey("110001"));

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        alert.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                renameGroup(mGroup, value);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void showRenameGroupDialogNew() {
        String title = LanguageManager.getLangKey("110001");
        String determine = LanguageManager.getLangKey("confirm");
        String cancel = LanguageManager.getLangKey("cancel_btn_label");
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setDialogTitle(title)
                .setPositive(determine)
                .setNegative(cancel)
                .setDialogType(1)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Blank or whitespace-only input returns early and leaves the dialog open;
                        // any other text is passed untrimmed.
                        String value = dialog.getInputEditText().getText().toString();
                        if (TextUtils.isEmpty(value.trim())) {
                            return;
                        }
                        renameGroup(mGroup, value);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Renaming goes through the helper, and this screen's name view changes only when a
     * group_rename event for this channel arrives.
     */
    private void renameGroup(IGroup group, String value) {
        if (null != mGroupViewHelper) {
            mGroupViewHelper.renameGroup(group, value);
        }
    }

    private void showQuitGroupDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);

        alert.setTitle(LanguageManager.getLangKey("105350"));

        alert.setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                quitGroup();
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void showQuitGroupDialogNew() {
        String title = LanguageManager.getLangKey("105350");
        String determine = LanguageManager.getLangKey("confirm");
        String cancel = LanguageManager.getLangKey("cancel_btn_label");
        CommonDialog dialog = new CommonDialog(getActivity());
        // The quit prompt goes in the dialog's content rather than its title, and uses dialog type
        // 2 instead of the rename dialog's type 1.
        dialog.setDialogContent(title)
                .setPositive(determine)
                .setNegative(cancel)
                .setDialogType(2)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        quitGroup();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Quits the group held in mGroup; closing this screen afterwards is left to the group_quit
     * event handler.
     */
    private void quitGroup() {
        if (null != mGroupViewHelper) {
            mGroupViewHelper.quitGroup(mGroup);
        }
    }

    /**
     * Sends the chooser's result to add or delete depending on the mode last chosen in onClick.
     */
    private void onMemberChoiceResult(String text, List<String> list) {
        if (isAddMember) {
            mGroupViewHelper.addMembers(mGroup, text, list);
        } else {
            mGroupViewHelper.deleteMembers(mGroup, text, list);
        }
    }

    /**
     * Returns true only for a non-empty map whose group_arg_id equals mChannelId; for example, an
     * event for group "g1" while showing "g2" returns false and is ignored.
     */
    private boolean checkGroupMap(Map<String, String> response) {
        if (null == response || response.isEmpty()) {
            return false;
        }

        String id = response.get("group_arg_id");
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return id.equals(mChannelId);
    }

    /**
     * Runs on the main thread for every group event that passes checkGroupMap and branches on
     * action_name; unknown actions do nothing.
     */
    private void onHandleGroupAction(Map<String, String> response) {
        if (!checkGroupMap(response)) {
            return;
        }

        String id = response.get("group_arg_id");
        String action = response.get("action_name");
        if ("group_rename".equals(action)) {
            String args = response.get("group_arg_name");
            updateRenameGroupView(args);
        } else if ("group_invite".equals(action)) {
            // An invite only rebuilds the grid from the group already held, with no new query, so
            // it shows whatever members mGroup carries.
            updateMemberView();
        } else if ("group_quit".equals(action)) {
            // Two back-stack entries are popped, removing this screen and the one that opened it.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        } else if ("group_kick".equals(action)) {
            String user = response.get("group_arg_members");
            // When the kicked member is the current user, the listener closes the chat; when it is
            // someone else, the group is queried again so the grid loses that member.
            if (ChatUIHelper.isCurrentUser(user)) {
                listener.onGroupKicked();
            } else {
                queryData();
            }
        }
    }

    /**
     * Gathers the non-empty friend ids of the current members so the chooser knows who is already
     * in the group; null items or friends are skipped.
     */
    private void showMemberChoiceFragment() {
        ArrayList<String> hasMember = new ArrayList<>();
        if (null != mGroupViewHelper && null != mGroupViewHelper.getMembers(mGroup)) {
            for (IFriendView item : mGroupViewHelper.getMembers(mGroup)) {
                if (null != item && null != item.getFriend()) {
                    String friendId = item.getFriend().getFriendId();
                    if (!TextUtils.isEmpty(friendId)) {
                        hasMember.add(friendId);
                    }
                }
            }
        }
        // 2 = add members, 3 = delete members
        FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(hasMember,  isAddMember ? FriendChoiceFragment.TYPE_OP_ADD_MEMBER : FriendChoiceFragment.TYPE_OP_DELETE_MEMBER);
        // The chooser reports its selection back to onSelectContact on this fragment.
        fragment.setCallBackSelectContact(this);
        FragmentUtil.get().switchFragment(getFragmentManager(), this, fragment);
    }

    /**
     * Stores the same argument keys that onFragmentCreate reads, with a null type stored as 0.
     */
    public static ChatGroupInfoFragment newInstance(String channelId, ChannelType channelType) {
        ChatGroupInfoFragment fragment = new ChatGroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        if (null == channelType) {
            args.putInt("channel_type", 0);
        } else {
            args.putInt("channel_type", channelType.value());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by the opening chat screen and called only for a group_kick event that names the current
     * user.
     */
    OnGroupKickedListener listener;

    public void setOnGroupKickedListener(OnGroupKickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectContact(String cnt, ArrayList<String> array) {
        onMemberChoiceResult(cnt, array);
    }

    /**
     * Adding re-checks the group's permission before opening the chooser, while deleting opens it
     * directly; both set isAddMember first so the callback takes the right branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_member) {
            if (mGroup.addMemberEnable()) {
                isAddMember = true;
                showMemberChoiceFragment();
            }
        }

        if (v.getId() == R.id.ll_delete_member) {
            isAddMember = false;
            showMemberChoiceFragment();

        }
    }
}

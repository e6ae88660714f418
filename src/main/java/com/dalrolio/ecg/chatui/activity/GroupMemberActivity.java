/*
 * Shows the members of a group conversation in a four-column grid. The conversation id and type
 * arrive as intent extras, or from the saved state that onSaveInstanceState writes. initData uses
 * them to query the group on an io thread and delivers the result on the main thread. The
 * subscription goes into BaseActivity's mDisposable, so onDestroy cancels it; on success, the
 * title gains the member count and the adapter receives the member list.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

/**
 * ChatGroupMember activity.
 * Display conversation group members.
 */

@Skinable
public class GroupMemberActivity extends BaseActivity {
    public static final String TAG = "GroupMemberActivity";
    /**
     * These two keys name both the intent extras and the saved-state entries, so a restored screen
     * reads the same values that showActivity wrote.
     */
    public static final String ID = "conversation_id";
    public static final String TYPE = "conversation_type";
    private String mConversationId;
    /**
     * Integer form of a ChannelType, converted back with ChannelType.fromInt; it is 0 when the
     * extra is absent.
     */
    private int mConversationType;
    private GridLayoutManager mMemberManager;
    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;

    @Override
    protected void initDataWithState(Bundle savedInstanceState) {
        // The saved state is null both on first creation and from onNewIntent, so a new intent's
        // extras replace the current conversation.
        if (savedInstanceState == null) {
            //from intent
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE,0);
        } else {
            //from status
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }
        if (TextUtils.isEmpty(mConversationId)) {
            return;
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_group_members);
    }

    /**
     * Written here so that initDataWithState can restore both values from the bundle after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID,mConversationId);
        outState.putInt(TYPE,mConversationType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // Placeholder title until updateMemberView replaces it with the member title.
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
    }

    @Override
    protected void initView() {
        initMemberRecyclerView();
    }

    @Override
    protected void initData() {
        // Runs after initView, so the adapter exists when the result arrives, and after
        // mDisposable is created, which onSubscribe needs.
        ChatApiManager.getInstance().getGroupManager().querySingleGroup(mConversationId, ChannelType.fromInt(mConversationType))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IGroup>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IGroup group) {
                        updateGroup(group);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Sets up a four-column grid backed by GroupMemberAdapter and registers an item click
     * listener.
     */
    private void initMemberRecyclerView() {
        mMemberView = findViewById(R.id.ecg_chatui_group_members_list);
        mMemberManager = new GridLayoutManager(this,4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    /**
     * Ignores a null result, or one whose wrapped group is null, leaving the list and title as
     * they were.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }
        updateMemberView(group);
    }

    /**
     * The title gets a count only for a non-empty list: with 12 members it reads the localized
     * text followed by "(12)", and with none it shows just the text.
     */
    private void updateMemberView(IGroup group) {
        List members = new GroupViewHelper().getMembers(group);
        String title = LanguageManager.getLangKey("115672");
        if (members != null && !members.isEmpty()) {
            title += "(" + members.size() + ")";
        }
        mActionbar.setTitle(title);
        mMemberAdapter.setNewData(members);
    }

    /**
     * Carries the id and type as extras. A null or finishing caller is ignored, and failures to
     * start the activity are logged.
     */
    public static void showActivity(Activity activity,String conversationId,int conversationType){
        try {
            if(activity == null || activity.isFinishing()){
                return;
            }
            Intent chatIntent = new Intent(activity, GroupMemberActivity.class);
            chatIntent.putExtra(ID, conversationId);
            chatIntent.putExtra(TYPE, conversationType);
            UILibUtils.startActivity(activity,chatIntent);
        } catch (Exception e) {
            SDKLog.e(TAG,"showActivity",e);
        }
    }
}

/*
 * Panel that shows a grid of extra chat actions, taking a photo and choosing one. After inflation
 * it fills the grid from a list of actions built once on first use. Tapping an item runs that
 * action. Both actions report through one shared callback, which passes successful picture results
 * to the listener set by setChatPictureChooseListener. The callback reads the listener when a
 * result arrives, so the listener can be set or replaced at any time before then.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.view.more.actionitem.BaseMoreAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.SelectPhotoAction;
import com.dalrolio.ecg.chatui.view.more.actionitem.TakePhotoAction;
import com.dalrolio.ecg.chatui.view.more.listener.OnChatPictureChooseListener;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatRelativeLayout;

public class MorePanel extends SkinCompatRelativeLayout {
    public static final String TAG = "MorePanel";
    private MoreGridView gv_more;
    private List<BaseMoreAction> actions;
    private MoreArrayAdapter adapter;
    private Context mContext;

    private OnChatPictureChooseListener onChatPictureChooseListener;

    public MorePanel(Context context) {
        this(context, null);
    }

    public MorePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MorePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is done here rather than in the constructor because child views such as gv_more
        // exist only after inflation finishes.
        gv_more = findViewById(R.id.gv_more);

        adapter = new MoreArrayAdapter(mContext, getActionList());
        gv_more.setAdapter(adapter);
        gv_more.setNumColumns(4);
        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getActionList returns the same cached list that was handed to the adapter, so
                // the clicked position maps to the tapped action.
                BaseMoreAction action = getActionList().get(position);
                if (action!=null){
                    action.doAction();
                }
            }
        });


    }

    /**
     * The list is built only once, and its order sets the grid order: take photo first, then
     * select photo.
     */
    private List<BaseMoreAction> getActionList(){
        if (actions == null){
            actions = new ArrayList<>();

            TakePhotoAction takePhotoAction = new TakePhotoAction(mContext);
            takePhotoAction.setPictureChooseCallback(chatPictureChooseCallback);
            actions.add(takePhotoAction);

            SelectPhotoAction selectPhotoAction = new SelectPhotoAction(mContext);
            selectPhotoAction.setPictureChooseCallback(chatPictureChooseCallback);
            actions.add(selectPhotoAction);
        }
        return actions;
    }

    private final PictureApi.ChatPictureChooseCallback chatPictureChooseCallback = new PictureApi.ChatPictureChooseCallback() {
        @Override
        public void onChatPictureChooseResult(String filePath, int width, int height, int errCode) {
            // 0 表示选择成功
            if (errCode == 0 && onChatPictureChooseListener != null) {
                onChatPictureChooseListener.onChatPictureChoose(filePath, width, height);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onChatPictureChooseResult filePath:" + filePath
                        + ",width = " + width + ",height = " + height + " code: " + errCode);
            }
        }
    };


    /**
     * Passing null clears the listener, after which picture results are only logged.
     */
    public void setChatPictureChooseListener(OnChatPictureChooseListener listener) {
        this.onChatPictureChooseListener = listener;
    }
}

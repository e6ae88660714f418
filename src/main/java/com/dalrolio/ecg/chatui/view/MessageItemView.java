/*
 * Base row view for one chat message. After inflation it looks up the shared child views: time
 * tip, avatar, name, error tip, send spinner and failure icon. setMessage then binds a view model
 * to them in a fixed order and leaves the message body to the abstract setMessageContent that each
 * subclass fills. The bound model is kept in mMessageView so the avatar click handler can act on
 * it later. Sent messages get a spinner or failure icon, and the failure icon resends through the
 * subject passed to setMessage.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.NetUtil;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import io.reactivex.subjects.Subject;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * Subclasses must inflate a layout containing the ids looked up in initItemView. Layouts for sent
 * messages need the progress bar and failure icon, because setSendState uses them without null
 * checks for those messages.
 */
public abstract class MessageItemView extends SkinCompatLinearLayout implements View.OnClickListener {
    private static final String TAG = "MessageItemView";
    protected TextView mTimeTipView;
    protected AvatarView mAvatarView;
    protected NameView mTitleView;
    protected TextView mErrorTipView;
    /**
     * Last view model passed to setMessage. onClick calls showPlayer on it, so it stays null until
     * the first bind with a non-null model.
     */
    public IMessageView mMessageView;

    protected ImageView mSendFailView;
    protected ProgressBar mSendProgress;
    private View mNewMessageLL;
    private TextView mNewMessage;
    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the layout is inflated, so the lookups find the children; subclasses call
        // super first and then look up their own views.
        initItemView();
    }

    private void initItemView() {
        mTimeTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_time_tip);
        mAvatarView = (AvatarView) findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = (NameView) findViewById(R.id.ecg_chatui_chat_message_title);
        mErrorTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_error_tip);
        mSendFailView = (ImageView) findViewById(R.id.ecg_chatui_chat_message_fail);
        mSendProgress = (ProgressBar) findViewById(R.id.ecg_chatui_chat_message_progressbar);
        mNewMessageLL = findViewById(R.id.ecg_chatui_chat_new_message_ll);
        mNewMessage = (TextView) findViewById(R.id.ecg_chatui_chat_new_message);
    }


    @Override
    public void onClick(View v) {
        // Only avatar taps are handled, and only when one of the two UILibUtils channel checks
        // passes. The bound model shows the player, the chat frame layout is hidden, and, if the
        // switch is on, the Unity side is told the chat UI is no longer shown.
        if (v == mAvatarView) {
            if (UILibUtils.isCrimeCityChannel() || UILibUtils.isWalkingDeadChannel()) {
                mMessageView.showPlayer();

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onClick-chatFrameLayout:" + FragmentUtil.get().getChatFrameLayout());
                }
                FragmentUtil.get().hideChatFrameLayout();

                if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                    UnityManager.get().getAPI().notifyChatUIStatus(false);
                }
            }
        }
    }

    /**
     * 发送消息/重新发送消息/加载消息
     */
    public <T extends IMessageView> void setMessage(Subject<IMessage> messageBehaviorSubject, T messageView) {

        // A null view model leaves the previous binding, including mMessageView, untouched.
        if (messageView == null)
            return;
        // Stored first, so the avatar listener registered in setPlayer sees this bind's model.
        mMessageView = messageView;
        setTimeTip(messageView);

        setNewMessageTip(messageView);
        // Subclass hook for the message body; setNewMessageTip does nothing unless a subclass
        // overrides it.
        setMessageContent(messageView);

        setPlayer(messageView);

        setSendState(messageBehaviorSubject, messageView);

        setErrorTip(messageView);

        if(messageView.isShowAvatar()) {
            mAvatarView.setVisibility(VISIBLE);
        } else {
            mAvatarView.setVisibility(GONE);
        }

        // Name visibility is decided only for received messages; for sent ones the title keeps the
        // visibility set by the layout or an earlier bind.
        if (messageView.isReceive()) {

            if(messageView.isShowName()) {
                mTitleView.setVisibility(VISIBLE);
            } else {
                mTitleView.setVisibility(GONE);
            }

        }
    }

    protected <T extends IMessageView> void setPlayer(T messageView) {
        messageView.setAvatar(mAvatarView);
        mAvatarView.setOnClickListener(this);
        // Alliance-channel rows show only the user name, while other channels show the
        // alliance-and-user name; both pass the VIP level and SVIP flag.
        if (messageView.getMessage().getChannelType() == ChannelType.ALLIANCE) {
            mTitleView.setName(messageView.getName(), messageView.getVip(), messageView.isSVip());
        } else {
            mTitleView.setName(messageView.getAllianceAndUserName(), messageView.getVip(), messageView.isSVip());
        }
    }


    public abstract <T extends IMessageView> void setMessageContent(T messageView);

    protected <T extends IMessageView> void setNewMessageTip(T messageView) {
    }

    protected <T extends IMessageView> void setTimeTip(T messageView) {

        if (messageView.showTimeTip()) {
            mTimeTipView.setText(messageView.getTimeTip());
            mTimeTipView.setVisibility(VISIBLE);
        } else {
            mTimeTipView.setVisibility(GONE);
        }
    }

    protected <T extends IMessageView> void setSendState(Subject<IMessage> messageSubject, T message) {
        boolean isReceive = message.isReceive();
        // Received messages hide both indicators. INVISIBLE rather than GONE keeps their space in
        // the layout.
        if (isReceive) {
            if (mSendProgress != null) {
                mSendProgress.setVisibility(View.INVISIBLE);
            }
            if (mSendFailView != null) {
                mSendFailView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        MessageStatus messageStatus = message.getState();
        // At most one indicator shows: the spinner while SENDING, the failure icon on SEND_FAIL,
        // and neither for any other state.
        mSendProgress.setVisibility(messageStatus == MessageStatus.SENDING ? View.VISIBLE : View.INVISIBLE);
        mSendFailView.setVisibility(messageStatus == MessageStatus.SEND_FAIL ? View.VISIBLE : View.INVISIBLE);
        // The listener captures this bind's message and subject; binding the row again replaces
        // it.
        mSendFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "resendMessage----" + message.getMessage().getMessageId());
                }

                // Resend is refused with a toast when there is no network. When the chat socket is
                // down it also starts a reconnect, so the user must tap again once connected.
                if (!NetUtil.isNetworkConnected()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat002"));
                    return;
                }
                // 判断是否连接着聊天服务器
                if (!ChatTransportManager.getInstance().isConnected()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat001"));
                    ChatTransportManager.getInstance().reconnectWebSocket(false);
                    return;
                }

                ((MessageInfo) message.getMessage().getMessage()).setStatus(MessageStatus.SENDING);
                messageSubject.onNext(message.getMessage());

                ChatApiManager.getInstance().getChatDotManager().dot(getContext(), "onResendMessageClick");
            }
        });

    }

    protected <T extends IMessageView> void setErrorTip(T messageView) {
        if (mErrorTipView == null)
            return;

        Spannable errorTip = messageView.getErrorTip();
        // Shown only for a failed send that carries a tip; a tip on any other state stays hidden.
        if (null != errorTip && messageView.getState() == MessageStatus.SEND_FAIL) {
            mErrorTipView.setText(errorTip);
            mErrorTipView.setVisibility(VISIBLE);
        } else {
            mErrorTipView.setVisibility(GONE);
        }
    }

    /**
     * Builds the recalled-message line: own messages start with the 105347 text plus a space,
     * others with the sender name and a space, followed by the message_recall text. The
     * message_edit text is then found. From its start to the end of the line it becomes a
     * RecallClickableSpan when the message can be edited, was sent by the current user and
     * isPersonContent is true; otherwise that tail is deleted. If the edit text is missing, i is
     * -1 and the line stays whole.
     */
    protected void setRecallContent(TextView contentView, IMessage message, boolean isPersonContent) {
        String content = LanguageManager.getLangKey("message_recall");
        String toContent = LanguageManager.getLangKey("105347");
        String lkEdit = LanguageManager.getLangKey("message_edit");
        String fromNickName = message.getSender().getFriendId();
        String from = message.getSender().getName();
        boolean meSendMessage = UserManager.getInstance().isCurrentUser(fromNickName);//判断是不是我
        if (meSendMessage) {
            from = toContent + " ";
            content = from + content;
        } else {
            content = from + " " + content;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        //点击编辑
        int i = content.indexOf(lkEdit);
        // j is the full length, so the span or deletion always runs to the end; for a 30-character
        // line with the edit text at index 24, characters 24 to 29 are affected.
        int j = builder.toString().length();

        if (message.isCanEdit() && meSendMessage && isPersonContent) {//判断是不是我发送的消息，可以编辑状态
            // The TextView needs LinkMovementMethod to pass taps to the clickable span.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            RecallClickableSpan clickListener = new RecallClickableSpan(message);
            if (i >= 0 && j >= i)
                builder.setSpan(clickListener, i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {//不能编辑状态把编辑文字删除
            if (i >= 0 && j >= i)
                builder.delete(i, j);
        }
        contentView.setText(builder);
    }
}

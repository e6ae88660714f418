/*
 * Implements a chat input bar. After inflation it finds its child views, wires their listeners,
 * and watches global layout changes to infer whether the soft keyboard is open. The voice, emoji
 * and more panels exclude each other: opening one hides the others and the keyboard, and closing
 * the voice or more panel brings the keyboard back. A send click passes through sendMsgLimit, then
 * Listener.sendMessage, then clears the text and the @ list. Mentions are kept in atPersonList,
 * filled by addAtPersonInfo and setIMessage, trimmed by the text watcher and copied out by
 * getAppExtra.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ConfigInfo;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.NetUtil;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.audiorecord.AudioRecordPanel;
import com.dalrolio.ecg.chatui.view.emoji.EmojiPanel;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiDelClickListener;
import com.dalrolio.ecg.chatui.view.more.MorePanel;
import com.dalrolio.ecg.chatui.view.more.listener.OnChatPictureChooseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

public class InputView extends SkinCompatLinearLayout implements View.OnClickListener {
    private static final String TAG = "InputView";

    /**
     * Threshold in pixels for the gap between the root view's height and the bottom of the visible
     * frame. A gap of 800 counts as keyboard shown; a gap of 0 or 120 counts as hidden.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 300;

    private View mContainerView;

    private ImageView mVoiceView;
    private ImageView mMoreView;
    private CheckBox mHornView;
    private CheckBox mEmojiView;
    public EditText mInputEditText;

    private RelativeLayout mMessageSendView;
    private TextView mTxtSend;
    private ImageView mImgSend;

    private AudioRecordPanel mAudioRecordPanel;
    private EmojiPanel mEmojPanel;
    private MorePanel mMorePanel;

    private Listener mListener;

    private boolean mKeyBoardShow = false;
    private boolean mIsHorn = false;
    private boolean mVoiceMode = false;
    private boolean mMoreMode = false;
    /**
     * Seconds since the epoch of the last send that passed sendMsgLimit; 0 until the first send.
     * That makes the first interval check pass for any frequency.
     */
    private long lastSendTime = 0;
    private ChannelType channelType;
    /**
     * When true, the send button shows the awesome icon and a send click posts the fixed token
     * "[awesomeBigger]" instead of the typed text.
     */
    private boolean isLikeStatus = false;//标识gif动图或输入框内文本框

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChannelType(ChannelType type) {
        this.channelType = type;
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, and init dereferences fields that initView
        // assigns, so the two must run here and in this order.
        super.onFinishInflate();

        initView();

        init();
    }

    /**
     * Removes the layout listener added in init; without this it keeps firing keyboard callbacks
     * for a view that is no longer shown.
     */
    public void onDestroyView() {
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    private void initView() {
        mContainerView = findViewById(R.id.ecg_chatui_input_layout);
        mVoiceView = findViewById(R.id.ecg_chatui_input_voice);
        mMoreView = findViewById(R.id.ecg_chatui_input_more);
        mHornView = findViewById(R.id.ecg_chatui_input_horn);
        mInputEditText = findViewById(R.id.ecg_chatui_input_edit);
        mEmojiView = findViewById(R.id.ecg_chatui_input_emoji);

        mAudioRecordPanel = findViewById(R.id.ecg_chatui_input_audio_record_panel);

        mMessageSendView = findViewById(R.id.ecg_chatui_input_send_layout);
        mTxtSend = findViewById(R.id.ecg_chatui_txt_send);
        mImgSend = findViewById(R.id.ecg_chatui_img_send);
        mEmojPanel = findViewById(R.id.ecg_chatui_input_emoj_panel);
        mMorePanel = findViewById(R.id.ecg_chatui_input_more_panel);

        // The emoji panel's delete button feeds a simulated DEL key to the edit text, so deletion
        // follows the same key handling and text-watcher path as a typed backspace.
        mEmojPanel.setOnEmojiDelClickListener(new OnEmojiDelClickListener() {
            @Override
            public void onEmojiDelClick() {
                backspace(mInputEditText);
            }
        });

        //是否显示表情或者gif
        if (SwitchManager.get().isSDKVersion120Enable()) {
            // With the 1.2.0 switch on, an empty input starts in like mode; otherwise the button
            // stays a plain send icon and isLikeStatus never becomes true, because the watcher
            // below is not registered.
            isLikeStatus = true;
            mImgSend.setImageResource(R.drawable.ecgnc_icon_message_awesome);
        } else {
            isLikeStatus = false;
            mImgSend.setImageResource(R.drawable.ecgnc_icon_message_send);
        }
        if (UILibUtils.isPx6Channel()) {
            String like = LanguageManager.getLangKey("176888");
            mTxtSend.setText(like);
        }

        // The watcher exists only under the 1.2.0 switch; inside it, @ handling also needs the
        // 1.5.0 switch.
        if (SwitchManager.get().isSDKVersion120Enable()) {

            //输入框输入字符串
            mInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any exception in the @ handling is logged and swallowed, so typing keeps
                    // working when the fragment or span state is unexpected.
                    try {

                        if (SwitchManager.get().isSDKVersion150Enable()) {
                            // One character removed and none inserted means a single backspace.
                            // Deleting a span from inside this callback fires a nested callback
                            // whose before equals the span length, so this branch does not
                            // normally run again for it.
                            if (before == 1 && count == 0) {
                                FriendAtManager.AtFriendClickSpan[] spans = getTextEditable()
                                        .getSpans(0, getText().length(),
                                                FriendAtManager.AtFriendClickSpan.class);
                                //遍历span，光标包含在内部就删除整个span
                                for (FriendAtManager.AtFriendClickSpan span : spans) {
                                    int editIndex = mInputEditText.getSelectionStart();
                                    // The cursor counts as inside a mention when it lies between
                                    // the span's start and end, both inclusive, so a backspace
                                    // right after a mention also selects it.
                                    if (editIndex <= getTextEditable().getSpanEnd(
                                            span)
                                            && getTextEditable().getSpanStart(span)
                                            <= editIndex) {
                                        // Leaves a trailing mention alone when the text still ends
                                        // with its name plus a space. Example: with a span over
                                        // "@Tom " and the text "@Tom x", deleting "x" leaves "@Tom
                                        // " and the mention stays. Otherwise the whole span is
                                        // deleted and its user is removed from atPersonList, at
                                        // most one span per keystroke.
                                        if (!mInputEditText.getText().toString()
                                                .endsWith(span.getAtUserInfo().getUserName() + " ")) {
                                            getTextEditable()
                                                    .delete(getTextEditable().getSpanStart(span),
                                                            getTextEditable().getSpanEnd(span));
                                            delAtPersonInfo(span);
                                            break;
                                        }
                                    }
                                }
                            }

                            Fragment nowFragment = FragmentUtil.get().getNowFragment();
                            if (nowFragment instanceof BaseChatFragment) {
                                BaseChatFragment chatFragment = (BaseChatFragment) nowFragment;
                                // Tests the last character of the whole text, not the inserted
                                // one, so the chooser opens when a single-character insert leaves
                                // the text ending in '@'. The chooser is then bound to this view
                                // so a picked friend can come back through addAtPersonInfo.
                                if (count == 1 && s.charAt(s.length() - 1) == "@".charAt(0)) {

                                    chatFragment.showFriendAtChoice();
                                    //监听@
                                    chatFragment.getFriendAtChoiceView()
                                            .setConversation(chatFragment.mChannelId,
                                                    chatFragment.mChannelType, InputView.this);

                                } else {
                                    // While the chooser is open, every other change is forwarded
                                    // to the OnTextChangeListener, which receives the full text.
                                    if (chatFragment.isShowFriendAtChoice) {
                                        //监听@后的文本变化
                                        if (listener != null) {
                                            listener.onTextChange(s);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG,"onTextChanged e" + e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that is blank after trimming counts as empty: for example "   " closes
                    // the @ chooser and switches back to like mode, while any visible character
                    // switches to send mode.
                    if (s != null && s.toString().trim().length() > 0) {
                        isLikeStatus = false;
                        mImgSend.setImageResource(R.drawable.ecgnc_icon_message_send);
                    } else {
                        Fragment nowFragment = FragmentUtil.get().getNowFragment();
                        if (nowFragment instanceof BaseChatFragment) {
                            BaseChatFragment chatFragment = (BaseChatFragment) nowFragment;
                            chatFragment.hideFriendAtChoice();
                        }
                        isLikeStatus = true;
                        mImgSend.setImageResource(R.drawable.ecgnc_icon_message_awesome);
                    }
                }
            });
        }


        // A finished recording goes straight to the listener; a cancelled one is ignored.
        mAudioRecordPanel.setVoiceRecordListener(new AudioRecordPanel.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String filepath, int duration) {
                if (mListener != null) {
                    mListener.sendVoiceMessage(filepath, duration);
                }
            }

            @Override
            public void onRecordCancel() {

            }
        });

        mMorePanel.setChatPictureChooseListener(new OnChatPictureChooseListener() {
            @Override
            public void onChatPictureChoose(String filepath, int cameraType, int quality) {
                if (mListener != null) {
                    mListener.onChatPictureChoose(filepath, cameraType, quality);
                }
            }
        });
    }

    //模拟删除键
    public void backspace(EditText editText) {
        try {
            // Only an ACTION_DOWN DEL event is dispatched, with no matching up event; the flags
            // mark it as coming from the soft keyboard so touch mode is kept.
            editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        } catch (Exception e) {
            SDKLog.e(TAG,"backspace e:" + e.getMessage());
        }
    }

    private void init() {

        if (mHornView != null) {
            mHornView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    onHornCheckedChanged(isChecked);
                }
            });
        }

        if (mEmojiView != null) {
            mEmojiView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    onEmojiCheckedChanged(isChecked);
                }
            });
        }

        // Emojis that support input are inserted into the text; any other emoji is handed to the
        // listener as a standalone emoji send and never reaches the edit text.
        mEmojPanel.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(ImageView view, Emoji emoji) {
                //表情输入到输入框
                if (emoji.isSupportInput()) {
                    EmojiManager.input(mInputEditText, emoji);
                } else {//触发表情动画
                    if (mListener != null) {
                        mListener.sendEmoj(emoji);
                    }
                }

            }
        });

        if (mMessageSendView != null) {
            // The send layout, voice and more buttons share onClick, which dispatches by view id.
            mMessageSendView.setOnClickListener(this);
        }

        if (mVoiceView != null) {
            mVoiceView.setOnClickListener(this);
        }
        if (mMoreView != null) {
            mMoreView.setOnClickListener(this);
        }

        //listen to the layout change
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Example: root view height 2000 and visible frame bottom 1200 give 800, which is above
     * MIN_KEYBOARD_HEIGHT, so the keyboard is treated as shown.
     */
    private int getHeightDifference() {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);

        int screenHeight = getRootView().getHeight();
        return screenHeight - rect.bottom;
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Starts at -1, which no real gap equals, so the first layout always reports a state;
        // after that only changes in the gap trigger callbacks.
        private int previousDiff = -1;

        @Override
        public void onGlobalLayout() {

            int currentDiff = getHeightDifference();

            if (previousDiff != currentDiff) {
                if (currentDiff > MIN_KEYBOARD_HEIGHT) {
                    onSoftKeyBoardShow();
                } else {
                    onSoftKeyBoardHide();
                }
            }
            previousDiff = currentDiff;
        }
    };

    private void onSoftKeyBoardShow() {
        mKeyBoardShow = true;
        // Unchecking the emoji toggle fires onEmojiCheckedChanged(false), which hides the emoji
        // panel, so all three panels close when the keyboard appears.
        mEmojiView.setChecked(false);//隐藏emote panel
        hideVoice();//隐藏voice input panel
        hideMorePanel();
    }

    private void onSoftKeyBoardHide() {
        mKeyBoardShow = false;
    }

    /**
     * Each flag only toggles a button's visibility (VISIBLE or GONE); listeners stay attached.
     */
    public void setEnable(boolean voice, boolean horn, boolean emoj, boolean more) {
        mVoiceView.setVisibility(voice ? VISIBLE : GONE);
        mHornView.setVisibility(horn ? VISIBLE : GONE);
        mEmojiView.setVisibility(emoj ? VISIBLE : GONE);
        mMoreView.setVisibility(more ? VISIBLE : GONE);
    }

    /**
     * True if any of the three panels is visible. A panel opened through postDelayed reads as
     * hidden for its first 100 ms.
     */
    public boolean isPanelShow() {
        return mEmojPanel.getVisibility() == VISIBLE
                || mAudioRecordPanel.getVisibility() == VISIBLE
                || mMorePanel.getVisibility() == VISIBLE;
    }

    public void setInputEnable(boolean enable) {
        mInputEditText.setEnabled(enable);
        mMessageSendView.setEnabled(enable);
    }

    public void setInputHint(CharSequence hint) {
        mInputEditText.setHint(hint);
    }

    public void setInputText(CharSequence text) {
        // The cursor moves to the end of the new text; null or empty text puts it at 0.
        int length = TextUtils.isEmpty(text) ? 0 : text.length();
        mInputEditText.setText(text);
        mInputEditText.setSelection(length);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ecg_chatui_input_more) {
            onMoreClick();
        } else if (view.getId() == R.id.ecg_chatui_input_voice) {
            onVoiceClick();
        } else if (view.getId() == R.id.ecg_chatui_input_edit) {
            onInputClick();
        } else if (view.getId() == R.id.ecg_chatui_input_send_layout) {
            // Sending is gated by the "enable_send_message" switch. In like mode the token is sent
            // even though the edit text is empty, so it still goes through sendMsgLimit's checks.
            if (SwitchManager.get().isEnable("enable_send_message")) {
                if (SwitchManager.get().isSDKVersion120Enable()) {
                    if (isLikeStatus) {
                        onMessageClick("[awesomeBigger]");

                    } else {
                        onMessageClick(mInputEditText.getText().toString());
                    }
                } else {
                    onMessageClick(mInputEditText.getText().toString());
                }
            }
        }
    }

    private void onInputClick() {
    }

    private void onVoiceClick() {
        // Toggles voice mode. Leaving it reopens the keyboard; entering it closes the emoji and
        // more panels and posts a keyboard hide.
        if (mVoiceMode) {
            hideVoice();
            postShowSoftKeyBoard();
        } else {
            showVoice();
            hideEmojiPanel();
            hideMorePanel();//hide more panel
            postHideSoftKeyBoard();
        }
    }

    private void onMoreClick() {
        // Same toggle as onVoiceClick, with the more panel as the target.
        if (mMoreMode) {
            hideMorePanel();
            postShowSoftKeyBoard();
        } else {
            showMorePanel();
            hideEmojiPanel();
            hideVoice();
            postHideSoftKeyBoard();
        }
    }

    // Voice input panel.
    private void showVoice() {
        mVoiceMode = true;
        // The panel appears 100 ms later. The keyboard hide is posted with no delay, so it runs
        // before the panel becomes visible. mVoiceMode is set at once, so a second click inside
        // that window still takes the hide branch.
        mVoiceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAudioRecordPanel != null) {
                    mAudioRecordPanel.setVisibility(View.VISIBLE);
                }
            }
        }, 100);

    }

    public void hideVoice() {
        mVoiceMode = false;
        if (mAudioRecordPanel != null) {
            mAudioRecordPanel.setVisibility(View.GONE);
        }
        // Hiding the voice panel always cancels any recording in progress, including when the
        // keyboard merely appears.
        cancelAudioRecord();//cancel the audio record.
    }

    public void hideMorePanel() {
        mMoreMode = false;
        if (mMorePanel != null) {
            mMorePanel.setVisibility(View.GONE);
        }
    }

    private void showMorePanel() {
        // The mode flag flips at once while the panel shows after 100 ms, as in showVoice.
        mMoreMode = true;

        mMorePanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMorePanel != null) {
                    mMorePanel.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
    }

    public void cancelAudioRecord() {
        if (mAudioRecordPanel != null) {
            mAudioRecordPanel.cancelRecord();
        }
    }

    public String getText() {
        return mInputEditText.getText().toString();
    }

    public Editable getTextEditable() {
        return mInputEditText.getText();
    }

    /**
     * Returns a new, empty list on every call; the @ mentions actually tracked are in
     * atPersonList.
     */
    public InputAtTextView.EntryList getAtList() {
        return new InputAtTextView.EntryList();
    }

    //发送文本消息
    private void onMessageClick(String content) {
        // With no listener nothing is sent and lastSendTime stays unchanged, but the text, the @
        // list and the chooser are still cleared below. A send blocked by the limit returns before
        // any clearing, so the typed text stays.
        if (mListener != null) {
            if (sendMsgLimit(content, channelType, lastSendTime)) {
                return;
            }
            String message;

            // With the 1.5.0 switch on, text that is not made only of emojis is rewritten by
            // FriendAtManager from the edit text's mention spans; emoji-only text is sent as
            // typed.
            if (SwitchManager.get().isSDKVersion150Enable() && !EmojiManager
                    .isOnlyEmojis(content)) {
                message = FriendAtManager.get().wrapMessage(mInputEditText, content);
                mListener.sendMessage(message, mIsHorn);
            } else {
                message = content;
                mListener.sendMessage(message, mIsHorn);
            }

            // Stored in seconds to match the now value that sendMsgLimit computes.
            lastSendTime = System.currentTimeMillis() / 1000;
        }
        // Clearing the text fires the watcher, which switches back to like mode when the 1.2.0
        // switch is on.
        mInputEditText.setText("");
        atPersonList.clear();
        if (SwitchManager.get().isSDKVersion150Enable()) {
            Fragment nowFragment = FragmentUtil.get().getNowFragment();
            if (nowFragment instanceof BaseChatFragment) {
                BaseChatFragment chatFragment = (BaseChatFragment) nowFragment;
                chatFragment.hideFriendAtChoice();
            }
        }
        //检测当前网络状态
        if (!NetUtil.isNetworkConnected()) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat002"));
        }
        //检测socket链接状态
        if (!ChatTransportManager.getInstance().isConnected()) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat001"));
            // A disconnected socket triggers a reconnect; only a connected state records the
            // "onMessageClick" dot event.
            ChatTransportManager.getInstance().reconnectWebSocket(false);
        } else {
            ChatApiManager.getInstance().getChatDotManager().dot(getContext(), "onMessageClick");
        }
    }

    /**
     * Returns true when the message must be blocked, after showing the matching toast. Checks run
     * in this order: empty, too long, level too low, too soon. msg must be non-null and
     * channelType must be set (via setChannelType), or this throws. Without a config entry for the
     * channel the defaults are no interval, no level requirement and 200 characters.
     */
    public static boolean sendMsgLimit(String msg, ChannelType channelType, long lastSendTime) {
        long now = System.currentTimeMillis() / 1000;
        //获取当前频道的发送限制
        int frequency = 0;
        int lordlevel = 0;
        int characterCount = 200;
        ConfigInfo.ChatLimit chatLimit = ChatApiManager.getInstance().getConfigManager().getConfig().getChatLimit(channelType.value() + "");
        if (chatLimit != null) {
            frequency = chatLimit.getFrequency();
            lordlevel = chatLimit.getLordLevel();
            characterCount = chatLimit.getCharacterCount();
        }
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "sendMsgLimit channelType----------" + ChannelType.COUNTRY.value());
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "sendMsgLimit frequency----------" + frequency);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "sendMsgLimit lordLevel----------" + lordlevel);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "sendMsgLimit characterCount----------" + characterCount);
        //获取需要对比的说用户的数据
        int userLevel = ChatApiManager.getInstance().getFriendManager().getLordLevel();
        // Example: last send at 100 and now 104 give 4; with a frequency of 10 that is too soon,
        // and the toast shows 10 - 4 = 6 seconds left.
        long differenceTim = now - lastSendTime;
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "nowTime----------｜" + now);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "lastSendTime----------｜" + lastSendTime);
        //发言限时检测
        boolean lessThanTime = differenceTim < frequency;
        boolean userStageLimit = userLevel < lordlevel;
        //获取相关提示文案
        String toast_limit_time = LanguageManager.getLangKey("105355", frequency - differenceTim + "");
        String toast_userStage_limit = LanguageManager.getLangKey("105353", lordlevel + "");
        String toast_word_limit = LanguageManager.getLangKey("105358", characterCount + "");
        //检测发言为空
        if (TextUtils.isEmpty(msg.trim())) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105356"));
            return true;
        }
        //检测发言字数
        if (msg.length() > characterCount) {
            ToastUtil.showShortToastCenter(toast_word_limit);
            return true;
        }
        //检测发言stage
        if (userStageLimit) {
            ToastUtil.showShortToastCenter(toast_userStage_limit);
            return true;
        }
        //频率为0时，不限制发言间隔
        //检测发言间隔是否符合标准
        if (frequency > 0 && lessThanTime) {
            ToastUtil.showShortToastCenter(toast_limit_time);
            return true;
        }
        return false;
    }

    private void onHornCheckedChanged(boolean isChecked) {
        // Horn mode opens the keyboard and closes the emoji panel; its state is passed to every
        // sendMessage call and changes the bar's background.
        if (isChecked) {
            showSoftKeyBoard();
            hideEmojiPanel();
        }

        mIsHorn = isChecked;
        mContainerView.setBackgroundResource(isChecked ? R.color.ecg_chatui_chat_inputview_horn_background_id
                : R.drawable.ecg_chatui_chat_inputview_background);
        // The emoji toggle is hidden while horn mode is on.
        mEmojiView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void onEmojiCheckedChanged(boolean isChecked) {
        // Checking the toggle closes voice, the keyboard and the more panel around opening the
        // emoji panel; unchecking only hides the panel.
        if (isChecked) {
            hideVoice();
            hideSoftKeyBoard();
            showEmojiPanel();
            hideMorePanel();
        } else {
            hideEmojiPanel();
        }
    }

    private void showEmojiPanel() {
        // Delayed by 100 ms, like the other panels. setChecked(true) fires the toggle listener
        // again only if the box was unchecked during the delay.
        mEmojiView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mEmojPanel != null) {
                    mEmojPanel.setVisibility(View.VISIBLE);
                }
                EmojiManager.getInstance().onEmojiClick();
                mEmojiView.setChecked(true);
            }
        }, 100);
    }

    public void hideEmojiPanel() {
        if (mEmojPanel != null) {
            mEmojPanel.setVisibility(View.GONE);
        }

        // Recent emojis are persisted on every hide, including hides triggered when the panel was
        // already hidden.
        EmojiManager.getInstance().getRecentEmoji().persist();
        // setChecked(false) on a box that is already unchecked fires no listener, so the loop
        // through onEmojiCheckedChanged(false) ends here.
        mEmojiView.setChecked(false);
    }

    // Keyboard
    public boolean isSoftKeyBoardShow() {
        return mKeyBoardShow;
    }

    /**
     * Posting defers the call to the next pass of the UI thread, after the current click handling
     * returns.
     */
    public void postHideSoftKeyBoard() {
        post(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyBoard();
            }
        });
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while the edit text is attached to a window; otherwise nothing happens and
        // mKeyBoardShow is left as it was. The request uses this view's window token.
        if (imm != null && mInputEditText.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            mKeyBoardShow = false;
        }
    }

    public void postShowSoftKeyBoard() {
        post(new Runnable() {
            @Override
            public void run() {
                showSoftKeyBoard();
            }
        });
    }

    public void showSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
        // The flag is set without waiting for the IME; the layout listener corrects it only when
        // the measured gap changes.
        mKeyBoardShow = true;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void sendMessage(String msg, boolean isHorn);

        /**
         * InputView itself calls only sendMessage for text; no path here calls sendAtMessage.
         */
        void sendAtMessage(String msg, InputAtTextView.EntryList entryList, boolean isHorn);

        void sendVoiceMessage(String filepath, int duration);

        void onChatPictureChoose(String filepath, int cameraType, int quality);

        void sendEmoj(Emoji emoji);
    }

    //=====================AT Edittext============================
    private List<MessageAtUserInfo> atPersonList = new ArrayList<>();
    OnTextChangeListener listener;

    /**
     * 获取@的人列表
     */
    public List<MessageAtUserInfo> getAtPersonList() {
        return atPersonList;
    }

    /**
     * Uptime in milliseconds of the last accepted mention; it is used for debouncing only when the
     * 1.6.0 switch is on.
     */
    long lastClickTime = 0;
    public void setInputAtList(List<InputAtTextView.Entry> entries) {
    }

    public void setData(List<IFriend> list) {
    }

    public void addAtPersonInfo(MessageAtUserInfo messageAtUserInfo, int currPosition) {
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "lastClickTime:"+lastClickTime);

        // With the 1.6.0 switch on, a second mention within 500 ms of the last accepted one is
        // dropped. Example: picks at 1000 and 1300 ms keep only the first; a pick at 1500 ms is
        // accepted.
        if (!SwitchManager.get().isSDKVersion160Enable() || SystemClock.uptimeMillis() - lastClickTime >= 500 ) {
            FriendAtManager.get().addAtSpan(mInputEditText, messageAtUserInfo.getUserName(),
                    messageAtUserInfo.getUserId(), currPosition);
            atPersonList.add(messageAtUserInfo);

            if (SwitchManager.get().isSDKVersion160Enable()) {
                lastClickTime = SystemClock.uptimeMillis();
            }
        }
    }

    public void delAtPersonInfo(FriendAtManager.AtFriendClickSpan span) {
        // Removes every entry whose user id equals the span's; entries with a null id are never
        // removed here.
        if (atPersonList.size() == 0) {
            return;
        }
        Iterator<MessageAtUserInfo> iter = atPersonList.iterator();
        while (iter.hasNext()) {
            MessageAtUserInfo result = iter.next();
            if (result.getUserId()!=null && result.getUserId().equals(span.getAtUserInfo().getUserId())) {
                iter.remove();
            }
        }
    }

    public MessageInfoExtra getAppExtra() {
        // Returns a copy, so clearing atPersonList after a send does not change an extra already
        // handed out.
        List<MessageAtUserInfo> list = new ArrayList<>();
        list.addAll(atPersonList);
        MessageInfoExtra extra = new MessageInfoExtra(list);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "getAppExtra: " + extra.toString());
        return extra;
    }

    public void setIMessage(IMessage msg) {
        // Fills the input from an existing message: the mentions are copied into atPersonList
        // without clearing it first, then the content is set and spans are added for those users.
        // Any exception, such as the cast failing, is printed; entries added before it stay in the
        // list.
        try {
            MessageInfo baseMessageInfo = (MessageInfo) msg.getMessage();
            MessageExtraSpan span = msg.getMessageExtraSpan();
            if (span == null) {
                return;
            }
            List<MessageAtUserInfo> atList = span.getMessageExtra().getAtUsers();
            int count = atList.size();
            for (int i = 0; i < count; i++) {
                MessageAtUserInfo messageAtUserInfo = atList.get(i);
                atPersonList.add(new MessageAtUserInfo(messageAtUserInfo.getUserId(), messageAtUserInfo.getUserName()));
            }
            // Setting the text fires the watcher before the mention spans are added on the next
            // line.
            mInputEditText.setText(baseMessageInfo.getContent());
            FriendAtManager.get().addMessageRecallAtSpan(mInputEditText, atList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the full text on every change while the @ chooser is showing.
     */
    public void setOnTextChangeListene(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangeListener {
        void onTextChange(CharSequence s);
    }
}

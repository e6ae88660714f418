/*
 * Binds a TextMessageItem into a chat text bubble. The public setMessageContent toggles the
 * recalled notice, wires taps and picks a bubble background and padding from the message direction
 * and the name/avatar flags. It then fills the text and translation through setTranslateUI. Last,
 * it posts a top-margin calculation that runs after layout, when heights are known. Filling the
 * text goes through the private setMessageContent overload, which sizes emoji, chooses the content
 * source by SwitchManager flags and shows the translation row and tip only for received messages.
 * Tapping the translate icon either re-renders an already translated item or starts an
 * asynchronous translate() whose success re-renders this view and rebinds the visible rows of the
 * enclosing RecyclerView.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.utils.ContextUtil;

/**
 * 聊天信息文本显示
 */
public class MessageTextItemView extends MessageItemView implements ClipboardManager.CopyListener{
    public LinearLayout mChatMessageItem;
    private TextView mContentTipView;
    public View mContentContainer;

    /** 文本内容显示View, mContentContainer的下一层级的View */
    private EmojiTextView mContentView;

    /**
     * 封装了 mContentContainer 和 mAvatarView 的外层View
     * 用于设置个人气泡
     */
    private View mMessageContainer;

    /**
     * Starts null; initView assigns it with findViewById, which returns null when the layout has
     * no translate icon, and setTranslateView checks for that null before using it.
     */
    private ImageView mTranslateView = null;
    private LinearLayout mTranslateContainer;
    private EmojiTextView mTranslateContent;

    /**
     * Holds the normal message content; it is hidden while the recalled notice mTvWithdraw is
     * visible, and the two are switched together.
     */
    private RelativeLayout mMessageViewLayout;
    private TextView mTvWithdraw;

    private final String TAG = "MessageTextItemView";

    public MessageTextItemView(Context context) {
        super(context);
    }

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views are looked up once here, after the layout XML is inflated; every binding method
     * below uses these references, so binding must happen after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mContentView = (EmojiTextView) findViewById(R.id.ecg_chatui_chat_message_content);
        mContentTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content_tip);
        mTranslateView = (ImageView) findViewById(R.id.ecg_chatui_chat_message_translate);
        mTranslateContent = (EmojiTextView) findViewById(R.id.ecg_chat_message_translate_content);
        mTranslateContainer = (LinearLayout) findViewById(R.id.ecg_message_translate_container);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mChatMessageItem = (LinearLayout) this.findViewById(R.id.ecg_chatui_chat_message_item);
        mMessageViewLayout = (RelativeLayout) findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = (TextView) findViewById(R.id.ecg_tv_withdraw);
    }

    public View getContainer() {
        return mContentContainer;
    }

    public TextView getContentView() {
        return mContentView;
    }

    public ImageView getTranslateView() {
        return mTranslateView;
    }

    /**
     * Ignores any item that is not a TextMessageItem. The steps run in a fixed order: recall
     * state, click handlers, personal bubble, text and translation, background and padding, and
     * last the posted margin pass, which needs measured heights.
     */
    @Override
    public <T extends IMessageView> void setMessageContent(final T item) {
        if (!(item instanceof TextMessageItem)) {
            return;
        }
        // The recalled/normal visibility toggle runs only when isSDKVersion210Enable is on; with
        // it off, both views keep whatever visibility they had from the layout or from an earlier
        // bind of this recycled view.
        if (SwitchManager.get().isSDKVersion210Enable()){
            if (item.isRecalled()){
                setRecallContent(mTvWithdraw, item.getMessage(),true);
                mTvWithdraw.setVisibility(View.VISIBLE);
                mMessageViewLayout.setVisibility(View.GONE);
            }else {
                mTvWithdraw.setVisibility(View.GONE);
                mMessageViewLayout.setVisibility(View.VISIBLE);
            }
        }
        final TextMessageItem textMessage = (TextMessageItem) item;
        // One MessageClick instance is attached to both the container and the text view, so a tap
        // on the padding or on the text is handled the same way; both direction branches attach it
        // identically.
        MessageClick messageClick = new MessageClick(this, textMessage.getMessage());
        if (item.isReceive()) {
            mContentContainer.setOnClickListener(messageClick);
            mContentView.setOnClickListener(messageClick);
        } else {
            mContentContainer.setOnClickListener(messageClick);
            mContentView.setOnClickListener(messageClick);
        }

        ChatUIManager.get().getAvatar().setPersonalBubble(mMessageContainer, item, textMessage.getMessage().getSender(), true);

        // Installs LinkMovementMethod so that ClickableSpans in special messages react to taps;
        // other messages get touch handling from MyLinkMovementMethod in the private
        // setMessageContent instead.
        if (textMessage.isSpecialMessage()) {
            //处理SpannableString中ClickSpan；
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        Resources resources = getContext().getResources();

        // Text and translation are set before the background is chosen. The background and padding
        // below depend on the text only through the emoji-only check.
        setTranslateUI(textMessage);

        // Four bubble shapes per side come from the isShowName/isShowAvatar pair. For example, a
        // received message with its name shown but no avatar gets the left_top drawable, and a
        // sent message with neither flag set gets right_center.
        if (mContentContainer != null) {
            if (item.isReceive()) {
                if (item.isShowName() && item.isShowAvatar()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left));
                } else if (item.isShowName()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left_top));
                } else if (item.isShowAvatar()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left_bottom));
                } else {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left_center));
                }
            } else {
                if (item.isShowName() && item.isShowAvatar()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
                } else if (item.isShowName()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right_top));
                } else if (item.isShowAvatar()) {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right_bottom));
                } else {
                    mContentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right_center));
                }
            }

            //纯emoji消息特殊处理，添加padding风格两边边距相同
            if (SwitchManager.get().isSDKVersion120Enable()) {
                // The emoji-only test reads the rendered Spannable from getContent() when
                // isSDKVersion180Enable is on, and the raw getMessageContent() otherwise. The
                // private setMessageContent makes the same choice, so the padding here and the
                // emoji size there agree.
                boolean isOnlyEmojis;
                if (SwitchManager.get().isSDKVersion180Enable()) {
                    isOnlyEmojis = EmojiManager.isOnlyEmojis(textMessage.getContent());
                }else {
                    isOnlyEmojis = EmojiManager.isOnlyEmojis(textMessage.getMessageContent());
                }
                // An emoji-only message drops the bubble background and keeps only a bottom
                // padding, so the emoji appear without a bubble around them.
                if (isOnlyEmojis) {
                    int receiveImagePaddingBottom = resources.getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_marginBottom);
                    mContentContainer.setBackground(null);
                    mContentContainer.setPadding(0, 0, 0, receiveImagePaddingBottom);
                } else {
                    int receivePaddingLeft = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_message_receive_content_paddingLeft);
                    int receivePaddingRight = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_message_receive_content_paddingRight);
                    int receivePaddingTop = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_message_receive_content_paddingTop);

                    // Received bubbles use separate left and right paddings. Sent bubbles use the
                    // right padding on both sides, giving equal side margins.
                    if (item.isReceive()) {
                        mContentContainer.setPadding(receivePaddingLeft, receivePaddingTop, receivePaddingRight, receivePaddingTop);
                    } else {
                        mContentContainer.setPadding(receivePaddingRight, receivePaddingTop, receivePaddingRight, receivePaddingTop);
                    }
                }
            }
        }

        // The bottom padding is added only when the avatar is shown, and it is reset to 0
        // otherwise, because a recycled view may still carry the padding from an earlier message.
        int margin = resources.getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
        if (item.isShowAvatar()) {
            mMessageContainer.setPadding(0, 0, 0, margin);
        } else {
            mMessageContainer.setPadding(0, 0, 0, 0);
        }

        // 计算有无名字的模式下的消息item的间距
        post(new Runnable() {
            @Override
            public void run() {
                // Runs through post() after the current layout pass, so the getHeight() calls
                // below return measured sizes rather than 0. The casts require the item to sit
                // directly in a RecyclerView and the container in a RelativeLayout; any other
                // parent throws ClassCastException.
                RecyclerView.LayoutParams mergeItemParamms = (RecyclerView.LayoutParams) mChatMessageItem.getLayoutParams();
                RelativeLayout.LayoutParams mergeContainerParms = (RelativeLayout.LayoutParams) mMessageContainer.getLayoutParams();

                int mMessageContentMarginTop = ContextUtil.getAppContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_marginTop);
                // A null extraInfo and a bubble id below 1 take the same branch in both places
                // where they are tested.
                UserExtraInfo extraInfo = item.getMessage().getSender().getExtraInfo();
                // The avatar-height adjustment applies only when the item asks for a negative top
                // and the avatar is taller than the bubble; every other case uses
                // computeMergeItemMarginTop.
                if (item.isSetItemNegativeTop()) {
                    if (mAvatarView.getHeight() > mMessageContainer.getHeight()) {
                        // This offset is negative, because the avatar is the taller view. Example:
                        // bubble 40px and avatar 48px give -8. With no custom bubble and a content
                        // margin of 6px, the item's top margin becomes -2; with a custom bubble,
                        // it becomes -8.
                        int partOfAnimateOffset = mMessageContainer.getHeight() - mAvatarView.getHeight();
                        //头像高于气泡，将气泡减去头像高度，向下降。本身向上偏移气泡头像的差值，气泡已经向下降，本身需要减去差值。
                        if (extraInfo == null || extraInfo.getMessageBubbleId() < 1) {
                            mergeItemParamms.setMargins(0, mMessageContentMarginTop + partOfAnimateOffset, 0, 0);
                        } else {
                            mergeItemParamms.setMargins(0, partOfAnimateOffset, 0, 0);
                        }
                        mChatMessageItem.setLayoutParams(mergeItemParamms);
                    } else {
                        computeMergeItemMarginTop(mergeItemParamms, mMessageContentMarginTop, extraInfo, item);
                    }
                } else {
                    computeMergeItemMarginTop(mergeItemParamms, mMessageContentMarginTop, extraInfo, item);
                }
            }
        });
    }

    /**
     * 计算名称合并头像，头像低于气泡
     *
     * @param itemParams
     * @param mMessageContentMarginTop
     */
    private <T extends IMessageView> void computeMergeItemMarginTop(RecyclerView.LayoutParams itemParams, int mMessageContentMarginTop, UserExtraInfo extraInfo, T item) {
        // Picks the item's top margin. With the name shown, it uses the time margin when a time
        // tip is visible and the name margin otherwise. Without the name, it uses the content
        // margin, or 0 when the sender has a custom bubble (id of 1 or more). Every branch writes
        // the params back so the change takes effect.
        final int mTextMessageTopName = ContextUtil.getAppContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_item_marginTop);
        final int mTextMessageTopTimeShowName = ContextUtil.getAppContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_time_margin_top);
        if (item.isShowName()) {
            if (item.showTimeTip()) {
                itemParams.setMargins(0, mTextMessageTopTimeShowName, 0, 0);
                mChatMessageItem.setLayoutParams(itemParams);
            } else {
                itemParams.setMargins(0, mTextMessageTopName, 0, 0);
                mChatMessageItem.setLayoutParams(itemParams);
            }
        } else if (extraInfo == null || extraInfo.getMessageBubbleId() < 1) {
            itemParams.setMargins(0, mMessageContentMarginTop, 0, 0);
            mChatMessageItem.setLayoutParams(itemParams);
        } else {
            //把气泡顶部负边距归零
            itemParams.setMargins(0, 0, 0, 0);
            mChatMessageItem.setLayoutParams(itemParams);
        }
    }

    /**
     * 处理翻译UI
     */
    private void setTranslateUI(final TextMessageItem textMessage) {
        // Both the translation-disabled path and the not-yet-translated path go through
        // setOriginContent, which also wires the translate icon. An already translated item only
        // re-renders, so the icon keeps whatever listener it had before.
        if (textMessage.isTranslateEnable()) {
            if (textMessage.isTranslated()) {
                setTranslateContent(textMessage);
            } else {
                setOriginContent(textMessage);
            }
        } else {
            setOriginContent(textMessage);
        }
    }

    /**
     * 设置原始文本
     * @param textMessage
     */
    private void setOriginContent(final TextMessageItem textMessage) {
        // Renders first, so setMessageContent has set the icon's visibility before
        // setTranslateView attaches the click listener. The listener reads isTranslated() at tap
        // time, so a translation finished in the meantime is shown without a new request.
        setMessageContent(textMessage);
        setTranslateView(textMessage, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textMessage.isTranslated()) {
                    setTranslateContent(textMessage);
                } else {
                    // 无自动翻译
                    translate(textMessage);
                }
            }
        });
    }

    /**
     * 设置翻译文本
     * @param textMessage
     */
    private void setTranslateContent(TextMessageItem textMessage) {
        setMessageContent(textMessage);
    }

    /**
     * 设置点击翻译控件
     * @param textMessage
     */
    private void setTranslateView(TextMessageItem textMessage, OnClickListener onClickListener) {
        // When translation is enabled, only the listener is set here and visibility is left to
        // setMessageContent. When it is disabled, the icon is forced invisible.
        if (mTranslateView == null)
            return;
        if (textMessage.isTranslateEnable()) {
            if (onClickListener != null)
                mTranslateView.setOnClickListener(onClickListener);
        } else {
            mTranslateView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates with a null tip, which the two-argument form treats as empty and uses to hide the
     * tip view.
     */
    @Deprecated
    private void setTextContent(CharSequence text) {
        setTextContent(text, null);
    }

    /**
     * setTextContent.
     *
     * @param tip textTip
     */
    @Deprecated
    private void setTextContent(CharSequence text, CharSequence tip) {
        // A null or empty tip hides the tip view. Otherwise the tip is shown above the text, which
        // is written in both cases.
        if (TextUtils.isEmpty(tip)) {
            mContentTipView.setVisibility(View.GONE);
        } else {
            mContentTipView.setText(tip);
            mContentTipView.setVisibility(View.VISIBLE);
        }
        mContentView.setText(text);
    }

    /**
     * 设置消息内容
     *
     * @param textMessage
     */
    private void setMessageContent(TextMessageItem textMessage) {
        // All rendering is inside one try block. Any exception is only logged, which can leave
        // this recycled view partly updated, for example with a new emoji size but the old text.
        try {
            Spannable content = textMessage.getContent();

            boolean isOnlyEmoji;

            if (SwitchManager.get().isSDKVersion180Enable()){
                isOnlyEmoji = EmojiManager.isOnlyEmojis(content);
            }else {
                isOnlyEmoji = EmojiManager.isOnlyEmojis(textMessage.getMessageContent());
            }

            // Emoji-only messages use the larger only-emoji size; all others use the default size
            // and turn off setSupportDelWhileSpace.
            if (isOnlyEmoji) {
                float size = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_size);
                mContentView.setEmojiSize(size);
                // Only sent only-emoji messages turn this on.
                mContentView.setSupportDelWhileSpace(!textMessage.isReceive());
            } else {
                float size = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
                mContentView.setEmojiSize(size);
                mContentView.setSupportDelWhileSpace(false);
            }

            // For normal text, MyLinkMovementMethod handles touches on spans. With
            // isSDKVersion180Enable on, the prepared Spannable is shown as is; otherwise
            // replaceAtMessage builds @-mention spans from the raw content and the message's app
            // extra.
            if (!isOnlyEmoji) {
                //处理SpannableString中ClickSpan；
                mContentView.setOnTouchListener(MyLinkMovementMethod.getInstance());
                if (SwitchManager.get().isSDKVersion180Enable()){
                    mContentView.setText(content);
                }else {
                    mContentView.setText(FriendAtManager.get()
                            .replaceAtMessage(textMessage.getMessageContent(), textMessage.getMessage().getAppExtra(), textMessage.isReceive(), FriendAtManager.TYPE_SPAN_MESSAGE_CONTENT));
                }
            } else if (SwitchManager.get().isSDKVersion180Enable()){
                mContentView.setText(content);
            }else {
                mContentView.setText(textMessage.getMessageContent());
            }


            // Translation UI applies only to received messages; sent messages reach the else
            // branch, which hides it.
            if (textMessage.isReceive()) {
                //设置翻译内容
                if (mTranslateContainer != null) {
                    Spannable translateContentText = textMessage.getTranslateContent();

                    //未翻译返回原文时，不显示翻译文本框
                    if (TextUtils.equals(content, translateContentText)) {
                        // A translation equal to the original still fills the translate text when
                        // translation is enabled, but the row stays hidden and the icon invisible.
                        // For example, content "hi" with translation "hi" shows no translation
                        // row.
                        if (textMessage.isTranslateEnable()) {
                            if (!isOnlyEmoji) {
                                mTranslateContent.setOnTouchListener(MyLinkMovementMethod.getInstance());
                                if (SwitchManager.get().isSDKVersion180Enable()){
                                    mTranslateContent.setText(translateContentText);
                                }else {
                                    mTranslateContent.setText(FriendAtManager.get()
                                            .replaceAtMessage(textMessage.getTranslateMessage(), textMessage.getMessage().getAppExtra(), textMessage.isReceive(), FriendAtManager.TYPE_SPAN_MESSAGE_CONTENT));
                                }


                            } else {
                                mTranslateContent.setText(translateContentText);
                            }
                        }
                        mTranslateContainer.setVisibility(View.GONE);
                        mTranslateView.setVisibility(View.INVISIBLE);
                    } else {
                        // A differing non-empty translation shows the row and hides the icon. An
                        // empty one hides the row and shows the icon so the user can request a
                        // translation. When translation is disabled, the check below hides the
                        // icon again.
                        if(!TextUtils.isEmpty(translateContentText)){
                            if (!isOnlyEmoji) {
                                mTranslateContent.setOnTouchListener(MyLinkMovementMethod.getInstance());
                                mTranslateContent.setText(translateContentText);
                            } else {
                                mTranslateContent.setText(translateContentText);
                            }
                            mTranslateContainer.setVisibility(View.VISIBLE);
                            mTranslateView.setVisibility(View.INVISIBLE);
                        }else{
                            mTranslateContainer.setVisibility(View.GONE);
                            mTranslateView.setVisibility(View.VISIBLE);
                        }
                        if (!textMessage.isTranslateEnable()) {
                            mTranslateView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // The translation tip is shown only when non-empty, and it is hidden otherwise, so
                // a recycled view does not keep an earlier tip.
                if(mContentTipView != null){
                    //设置翻译提示
                    String translateTip = textMessage.getTranslateTip();
                    if (TextUtils.isEmpty(translateTip)) {
                        mContentTipView.setVisibility(View.GONE);
                    } else {
                        mContentTipView.setText(translateTip);
                        mContentTipView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Each view gets a null check here before its visibility is changed.
                if (mTranslateContainer != null) {
                    mTranslateContainer.setVisibility(View.GONE);
                }
                if (mTranslateView != null) {
                    mTranslateView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            SDKLog.e(TAG, "setMessageContent e: " + e.getMessage());
        }
    }

    /**
     * 翻译该消息
     * @param textMessage 消息
     */
    private void translate(final TextMessageItem textMessage) {
        // The translation runs on an IO thread and its result arrives on the main thread, where
        // views may be touched. Only a true result re-renders this view; false leaves it
        // unchanged.
        textMessage.translate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        //消息翻译后，也应该先设置成已翻译；
                        if (aBoolean) {
                            setTranslateContent(textMessage);

                            // The adapter refresh is attempted only when this view's direct parent
                            // is a RecyclerView; the layout manager is then cast to
                            // LinearLayoutManager.
                            if (getParent() instanceof RecyclerView) {
                                final RecyclerView recyclerView = (RecyclerView) MessageTextItemView.this.getParent();
                                final RecyclerView.Adapter mAdapter = ((RecyclerView)MessageTextItemView.this.getParent()).getAdapter();
                                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is captured before the post and checked
                                        // inside it; a null adapter skips the refresh.
                                        if (mAdapter == null)
                                            return;
                                        // Rebinds every visible row, not just this one. Example:
                                        // first visible 3 and last visible 7 give
                                        // notifyItemRangeChanged(3, 5).
                                        int fistVisible = linearLayoutManager.findFirstVisibleItemPosition();
                                        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                                        mAdapter.notifyItemRangeChanged(fistVisible, lastVisible - fistVisible + 1);
                                    }
                                });

                            }

                        }
                    }
                });
    }

    /**
     * Returns the text shown in the main content view, not the translation, or an empty string
     * when that view was not found.
     */
    @Override
    public CharSequence getCopyContent() {
        if (mContentView!=null) {
            return mContentView.getText();
        }
        return "";
    }
}

/*
 * Renders an image chat message inside a list item and keeps the item in step with upload state.
 * setMessageContent checks the item and message types, sizes the image view from the photo
 * dimensions, and loads the local file, remote URL or default drawable with Glide. It also wires a
 * tap to a PhotoPreviewView and a long press to MessageClick, shows recall text for recalled
 * messages, and attaches an upload listener to the MessageInfo of outgoing messages that are still
 * sending. Listener callbacks run on the UI thread and act only while this view is still bound to
 * the same MessageInfo; detaching from the window removes the listener.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ImageMessageItem;

public class MessageImageItemView extends MessageItemView {

    private static final String TAG = "MessageImageItemView";

    private ImageView mContentView;
    private TextView mTvWithdraw;
    private View mContentContainer;
    private View mMessageViewLayout;
    private ProgressBar uploadProgressBar;
    /**
     * Photo of the most recently bound message, or null when it had none. The tap listener reads
     * this field at click time, so it follows rebinding.
     */
    private PhotoInfo photoInfo;
    /**
     * Built once at inflation: the default image serves as both placeholder and error image, and
     * the corners are rounded by a dimension resource.
     */
    private RequestOptions glideOptions;

    public MessageImageItemView(Context context) {
        super(context);
    }

    public MessageImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = (ImageView) findViewById(R.id.ecg_chatui_chat_message_content);
        mTvWithdraw = (TextView) findViewById(R.id.ecg_tv_withdraw);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        uploadProgressBar = (ProgressBar) findViewById(R.id.ecg_chatui_chat_upload_picture_progressbar);
        glideOptions=RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image).error(R.drawable.ecgnc_chat_ui_message_default_image).
                transform(new RoundedCorners(((int) getContext().getResources().getDimension(R.dimen.ecg_chatui_chat_image_message_round_size))));
    }

    @Override
    public  <T extends IMessageView> void setMessageContent(T messageItem) {
        // Any other item or message type is skipped silently, and the view keeps whatever it
        // showed before.
        if (messageItem == null || !(messageItem instanceof ImageMessageItem)) {
            return;
        }
        final ImageMessageItem imageMessageItem = (ImageMessageItem) messageItem;
        if (!(imageMessageItem.getMessage() instanceof ImageMessage)) {
            return;
        }
        final ImageMessage imageMessage = (ImageMessage) imageMessageItem.getMessage();
        MessageInfoExtra messageInfoExtra = imageMessage.getAppExtra();
        if (messageInfoExtra != null && messageInfoExtra.getPhotoInfo() != null) {
            photoInfo = messageInfoExtra.getPhotoInfo();
            setImgParams(imageMessageItem, photoInfo);
            // A valid image message loads from its local path; otherwise the photo URL is used.
            if (imageMessage.isValid()) {
                Glide.with(getContext()).load(imageMessage.getLocalPath()).apply(glideOptions).into(mContentView);
            } else {
                Glide.with(getContext()).load(photoInfo.getPhotoUrl()).apply(glideOptions).into(mContentView);
            }
            // this error code shows the default image instead
            if (imageMessage.getErrorCode() == 1000000) {
                // This request is issued after the first one into the same ImageView, so Glide
                // replaces the earlier load.
                Glide.with(getContext()).load(R.drawable.ecgnc_chat_ui_message_default_image).apply(glideOptions).into(mContentView);
            }
        } else {
            // Cleared so that a recycled view does not preview the previous message's photo.
            photoInfo = null;
            Glide.with(getContext()).load(R.drawable.ecgnc_chat_ui_message_default_image).apply(glideOptions).into(mContentView);
        }
        mContentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoInfo != null) {
                    PhotoPreviewView previewView = new PhotoPreviewView(getContext(), photoInfo, imageMessage.getLocalPath());
                    previewView.show(mContentContainer);
                }

            }
        });
        addRecallListener(messageItem, imageMessage);
        addUploadListener(imageMessage, imageMessageItem);
    }

    private void addUploadListener(final ImageMessage imageMessage, final ImageMessageItem imageMessageItem) {
        final MessageInfo messageInfo = imageMessage.getMessage();
        if (uploadProgressBar != null && messageInfo != null) {
            // Only outgoing messages in SENDING state show the bar. Every other bind hides it, so
            // a recycled view does not keep a stale bar.
            if (!imageMessageItem.isReceive() && imageMessage.getState() == MessageStatus.SENDING) {
                uploadProgressBar.setVisibility(VISIBLE);
                // The stored progress is treated as a percentage only when it is within 0..100.
                // Other values leave the bar's current max and progress unchanged.
                if (messageInfo.getCurrentPicUploadProgress() >= 0 && messageInfo.getCurrentPicUploadProgress() <= 100) {
                    uploadProgressBar.setMax(100);
                    uploadProgressBar.setProgress((int) messageInfo.getCurrentPicUploadProgress());
                }
                // A listener is attached on every bind, replacing any earlier one. It updates the
                // bar only while this view still shows the message.
                messageInfo.setPictureUploadListener(new FileTransferAdapter() {
                    @Override
                    public void onTransferProgress(final long totalLength, final long currentLength) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The captured MessageInfo is compared by identity with the one
                                // bound now, so a recycled view showing another message ignores
                                // this callback.
                                if (!isShowing(messageInfo)) {
                                    return;
                                }
                                uploadProgressBar.setVisibility(VISIBLE);
                                // Here the max becomes the transfer's total length instead of 100,
                                // with both lengths cast to int.
                                uploadProgressBar.setMax( (int) totalLength);
                                uploadProgressBar.setProgress((int) currentLength);
                            }
                        });
                    }

                    @Override
                    public void onTransferComplete(String remoteUrl, String resultJsonData) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isShowing(messageInfo)) {
                                    return;
                                }
                                uploadProgressBar.setVisibility(GONE);
                            }
                        });
                    }

                    @Override
                    public void onTransferError(final String errorReason, String errorMessage) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isShowing(messageInfo)) {
                                    return;
                                }
                                uploadProgressBar.setVisibility(GONE);
                                // On failure the inherited send spinner is hidden and the
                                // send-failed indicator is shown.
                                mSendProgress.setVisibility(INVISIBLE);
                                mSendFailView.setVisibility(VISIBLE);
                                // Only this exact reason adds a toast, whose text comes from
                                // LanguageManager.
                                if (!TextUtils.isEmpty(errorReason) && "image is not safe".equals(errorReason)) {
                                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670597"));
                                }
                            }
                        });

                    }
                });
            } else {
                uploadProgressBar.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onDetachedFromWindow");
        }
        // Removes the listener from the message bound at this moment, so its callbacks stop
        // updating this view after it leaves the window.
        if(checkMessage()) {
            MessageInfo messageInfo = ((ImageMessage) mMessageView.getMessage()).getMessage();
            if(messageInfo!=null) {
                messageInfo.setPictureUploadListener(null);
            }
        }
    }

    private boolean isShowing(MessageInfo messageInfo) {
        // Guarding with checkMessage first makes the ImageMessage cast safe.
        return checkMessage() && ((ImageMessage) mMessageView.getMessage()).getMessage() == messageInfo;
    }

    /**
     * True only when a bound message exists and is an ImageMessage, which is the condition the
     * casts in isShowing and onDetachedFromWindow rely on.
     */
    private boolean checkMessage(){
        if(mMessageView==null || mMessageView.getMessage()==null){
            return false;
        }
        if(!(mMessageView.getMessage() instanceof ImageMessage)){
            return false;
        }
        return true;
    }

    private void setImgParams(ImageMessageItem message, PhotoInfo photoInfo) {
        int maxWidth = UILibUtils.dp2px(getContext(), 200);
        int maxHeight = UILibUtils.dp2px(getContext(), 300);
        int minWidth = UILibUtils.dp2px(getContext(), 50);
        int minHeight = UILibUtils.dp2px(getContext(), 50);

        // A zero dimension counts as the maximum, but only when the scale is chosen; the layout
        // size below still uses the photo's own values.
        int imgWidth = photoInfo.getPhotoWidth() == 0 ? maxWidth : photoInfo.getPhotoWidth();
        int imgHeight = photoInfo.getPhotoHeight() == 0 ? maxHeight : photoInfo.getPhotoHeight();
        float rate = 1.0F;
        // A rate above 1 shrinks the image and a rate below 1 enlarges it, and oversize wins when
        // both apply. Example at density 2 (max 400x600, min 100x100): a 1000x500 photo gives
        // max(0.83, 2.5) = 2.5, so the view is 400x200; a 60x80 photo gives min(0.8, 0.6) = 0.6,
        // so the view is 100x133.
        if (imgHeight > maxHeight || imgWidth > maxWidth) {
            rate = Math.max(imgHeight * 1f / maxHeight, imgWidth * 1f / maxWidth);
        } else if (imgHeight < minHeight || imgWidth < minWidth) {
            rate = Math.min(imgHeight * 1f / minHeight, imgWidth * 1f / minWidth);
        }
        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        // Width and height are divided by the same rate, which keeps the aspect ratio.
        layoutParams.width = (int) (photoInfo.getPhotoWidth() / rate);
        layoutParams.height = (int) (photoInfo.getPhotoHeight() / rate);
        mContentView.setLayoutParams(layoutParams);
        // For outgoing messages only, the upload bar is kept 10dp narrower than the image.
        if (!message.isReceive() && uploadProgressBar != null) {
            ViewGroup.LayoutParams uploadLayoutParams = uploadProgressBar.getLayoutParams();
            uploadLayoutParams.width = layoutParams.width - UILibUtils.dp2px(getContext(), 10);
            uploadProgressBar.setLayoutParams(uploadLayoutParams);
        }
    }


    private <T extends IMessageView> void addRecallListener(T messageItem,ImageMessage imageMessage) {
        // A new MessageClick is created on each bind, so a long press always acts on the message
        // currently shown.
        MessageClick messageRecallClick=new MessageClick(this,imageMessage);
        mContentContainer.setOnLongClickListener(messageRecallClick);
        // A recalled message hides the message layout and shows only the recall text; otherwise
        // the reverse, which also resets recycled views.
        if (messageItem.isRecalled()) {
            setRecallContent(mTvWithdraw, messageItem.getMessage(), false);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(GONE);
        } else {
            mTvWithdraw.setVisibility(GONE);
            mMessageViewLayout.setVisibility(VISIBLE);
        }

    }
}

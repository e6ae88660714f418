/*
 * Shows a floating preview of a new chat message: the sender's avatar and the text, which is the
 * translation when one exists. When a switch is on and the text is not only emoji, the text
 * carries mention spans. setNewMessage stores the message, hides the children and makes the view
 * visible. If the view was hidden before, it plays a horizontal scale-in and reveals the children
 * when that ends. If the message mentions the current user or everyone, isAtMe latches and later
 * setNewMessage calls return at once until setAtMe(false) clears it.
 */
package com.dalrolio.ecg.chatui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class FloatNewMessageView extends FrameLayout {
	private static final String TAG = "FloatNewMessageView";
	protected AvatarView mAvatarViewLayout;
	private TextView mNewMessage;
	/**
	 * The last message shown; it is not replaced while isAtMe is set.
	 */
	public IMessageView messageView;
	/**
	 * Latched true by a message that mentions the current user or everyone.
	 */
	private boolean isAtMe;

	public void setAtMe(boolean atMe) {
		this.isAtMe = atMe;
	}

	public boolean isAtMe() {
		return isAtMe;
	}

	/**
	 * Only the AttributeSet constructor inflates the layout and binds the child views; this one
	 * leaves them unset.
	 */
	public FloatNewMessageView(Context context) {
		super(context);
	}

	public FloatNewMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.ecg_chatui_float_new_message, this);
		initView();
	}

	private void initView() {
		mAvatarViewLayout = findViewById(R.id.ecg_chatui_avater_container);
		mNewMessage = findViewById(R.id.tv_float_message);
	}

	public void setNewMessage(IMessageView messageView) {
		try {
			// Keeps a shown mention of the current user from being replaced by newer messages.
			if (isAtMe) {
				return;
			}
			this.messageView = messageView;

			// The children stay hidden until the scale animation ends, or until the immediate
			// reveal below.
			mAvatarViewLayout.setVisibility(View.INVISIBLE);
			mNewMessage.setVisibility(View.INVISIBLE);

			// The animation runs only if the view was INVISIBLE or GONE: GONE to VISIBLE animates,
			// while an already visible view refreshes in place.
			int currVisibility = getVisibility();
			setVisibility(View.VISIBLE);
			boolean needAnimator = currVisibility != getVisibility();

			// 如果存在翻译消息,则显示翻译消息
			String content;
			if (!TextUtils.isEmpty(messageView.getMessage().getTranslateMessage())) {
				content = messageView.getMessage().getTranslateMessage();
			}
			else {
				content = messageView.getMessage().getContent();
			}

			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "setNewMessage -getAppExtra : " + messageView.getMessage().getAppExtra());
				SDKLog.d(TAG, "setNewMessage -content : " + content);
			}

			// Mention spans are built only when the switch is on and the content is not
			// emoji-only; otherwise the raw text is shown.
			if (SwitchManager.get().isSDKVersion150Enable() && !EmojiManager.isOnlyEmojis(content)) {
				mNewMessage.setText(FriendAtManager
						.get()
						.replaceAtMessage(content, messageView.getMessage().getAppExtra(),
								messageView.isReceive(), FriendAtManager.TYPE_SPAN_MESSAGE_FLOAT));
			}
			else {
				mNewMessage.setText(content);
			}

			// The avatar changes only when the sender's friend object is a UserInfo; otherwise the
			// previous avatar stays.
			if (messageView.getMessage().getSender().getFriend() instanceof UserInfo) {
				UserInfo userInfo = (UserInfo) messageView.getMessage().getSender().getFriend();
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "loadAvatar -url : " + userInfo.getPhotoUrl());
				}
				setAvatar(mAvatarViewLayout, userInfo);
			}
			if (needAnimator) {
				// Grows horizontally from 30% to full width over 300 ms.
				ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scaleX", 0.3f, 1.0f);
				animator.setDuration(300);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mAvatarViewLayout.setVisibility(View.VISIBLE);
						mNewMessage.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				animator.start();
			}
			else {
				mAvatarViewLayout.setVisibility(View.VISIBLE);
				mNewMessage.setVisibility(View.VISIBLE);
			}

			// Checked after display, so the mentioning message itself is shown and only later
			// calls are blocked; an entry matches by the current friend's id or by its at-all
			// flag.
			MessageInfoExtra extra = messageView.getMessage().getAppExtra();
			if (extra != null && extra.getAtUsers() != null && !extra.getAtUsers().isEmpty()) {
				for (int i = 0; i < extra.getAtUsers().size(); i++) {
					MessageAtUserInfo atUserInfo = extra.getAtUsers().get(i);
					if (ChatApiManager.getInstance().getFriendManager().isCurrentFriend(atUserInfo.getUserId()) || atUserInfo.isAtAll()) {
						isAtMe = true;
					}
				}
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "setNewMessage -atUserList.size : " + extra.getAtUsers().size());
				}
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "setNewMessage -isAtMe : " + isAtMe);
				}
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "setNewMessage e:" + e.getMessage());
		}
	}

	private void setAvatar(AvatarView avatarView, UserInfo user) {
		if (user != null) {
			String avatarUrl = user.getPhotoUrl();
			avatarView.setDynamicAvatarFrame(user.getExtra());
			if (TextUtils.isEmpty(avatarUrl)) {
				avatarView.setDefaultAvatar();
			} else {
				avatarView.setDefaultAvatar();//头像加载前先设置为默认图片
				loadAvatar(avatarView.getAvatarView(), avatarUrl, avatarView.getDefaultAvatar());
			}
		} else {
			avatarView.setDefaultAvatar();
		}
	}

	/**
	 * Does nothing for a null view or empty url; the default resource is only applied on load
	 * error, through errorOf.
	 */
	public static void loadAvatar(ImageView imageView, String url, int defaultImgResId) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		RequestOptions options = RequestOptions.errorOf(defaultImgResId);
		Glide.with(imageView.getContext())
				.load(url)
				.apply(options)
				.into(imageView);
	}


}

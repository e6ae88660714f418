/*
 * Row view for a red-package message. It fills a title, a line of localized text that differs for
 * received and sent packages, and a time, and it routes taps on the content container to a
 * MessageClick. It never shows the inherited error tip.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.DateUtil;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.RedPackageMessageItem;

public class MessageRedPackageItemView extends MessageItemView {

	private View mContentContainer;
	private TextView mRedPackageTitle;
	private TextView mRedPackageContent;
	private TextView mRedPackageTime;

	public MessageRedPackageItemView(Context context) {
		super(context);
	}

	public MessageRedPackageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageRedPackageItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
		mRedPackageTitle = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_title);
		mRedPackageContent = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_content);
		mRedPackageTime = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_time);

	}

	@Override
	public <T extends IMessageView> void setMessageContent(T messageView) {
		// Any other view model type, or null, leaves the row as it was.
		if(null == messageView || !(messageView instanceof RedPackageMessageItem)){
			return;
		}
		
		RedPackageMessageItem message = (RedPackageMessageItem)messageView;
		
		setRedPackageContent(message);
		
		setRedPackageTime(message);
	}
	
	@Override
	protected <T extends IMessageView> void setErrorTip(T messageView) {
		// Overrides the base rule, so this row hides the error tip even for a failed send that has
		// one.
		if(null != mErrorTipView){
			mErrorTipView.setVisibility(GONE);
		}
	}
	
	private void setRedPackageContent(RedPackageMessageItem message) {
		mRedPackageTitle.setText(message.getContent());
		// Received packages get the 104974 text and sent ones the 104986 text.
		if(message.isReceive()){
			mRedPackageContent.setText(LanguageManager.getLangKey("104974"));
		}else{
			mRedPackageContent.setText(LanguageManager.getLangKey("104986"));
		}
		
		// A new MessageClick is created on each bind, so a recycled row always acts on the current
		// message.
		MessageClick click = new MessageClick(this, message.getMessage());

		mContentContainer.setOnClickListener(click);
	}

	private void setRedPackageTime(RedPackageMessageItem message) {
		// Falls back to the current time when the view model has no message, so the time field is
		// never left empty.
		long time = System.currentTimeMillis();
		if (message.getMessage() != null){
			time = message.getMessage().getTime();
		}
		
		mRedPackageTime.setText(DateUtil.getTimeHM(time));
	}
}

/*
 * Recalls a chat message in two independent steps. First it marks the local copy as recalled in
 * the message database. Then, if the current screen is a chat fragment, it asks that fragment to
 * send the recall request. The database write is asynchronous, and on success it notifies the
 * conversation subject and stops the voice player if this message is playing. The recall request
 * neither waits for nor depends on the local update.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Fragment;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class RecallQuickAction extends BaseQuickAction {


    public RecallQuickAction(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.RECALL;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("recall");
    }

    @Override
    public void doAction() {
        /**
         * 本地消息置已撤回
         */
        ChannelInfo channelInfo = ECKChannelInfoWrapper.getChannelInfo(message.getChannelType().value(), message.getChannelId());
        // The wrapped object is cast to MessageInfo. The flag is set on it in memory before the
        // database write, so the object reads as recalled even if the write fails.
        MessageInfo messageInfo = (MessageInfo) message.getMessage();
        messageInfo.recalled = 1;
        // Results are observed on the main thread, so the success handler runs there.
        ECKDBManager.getInstance().getMessageDB().asyncUpdateMessage(channelInfo, messageInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        /**
                         * 刷新列表
                         */
                        ChatApiManager.getInstance().getConversationManager().getChatSubject()
                                .onNext(message.getChannelId());
                        /**
                         * 如果是语音消息，停止播放
                         */
                        if (message.getType() == IMessage.Type.AUDIO) {
                            // An audio message is cast to VoiceMessage, and playback stops only
                            // when this message is the one playing.
                            VoiceMessage voiceMessage = (VoiceMessage) message;
                            VoicePlayer voicePlayer = VoicePlayer.getInstance();
                            if (voicePlayer.isPlaying(voiceMessage)) {
                                voicePlayer.stopVoice();
                            }
                        }
                    }

                    // A database error is ignored, so the subject is not notified and no error is
                    // shown.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
        // If the current fragment is not a chat fragment, only the local copy is marked recalled
        // and no recall request is sent.
        Fragment fragment = FragmentUtil.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            BaseChatFragment chatFragment = (BaseChatFragment) fragment;
            Map<String, Object> params = new HashMap<>();
            params.put("appId", ChatCommonManager.getInstance().getAppId());
            params.put("messageId", message.getMessageId());
            params.put("channelType", message.getChannelType().value());
            params.put("channelId", message.getChannelId());
            chatFragment.recallMessage(params);
        }
    }
}

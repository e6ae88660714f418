/*
 * Resolves chat conversations to channel controllers held by the ECKChannelManager singleton.
 * Country and alliance channels come from the manager's special-channel lookup keyed by channel
 * type. Group and single channels are found by conversation id. System conversations are told
 * apart by two fixed id strings that ConversationHelper also uses. Two static conversation ids
 * decide whether a global or local channel is reported as present, and queryChannelList hands back
 * the channel table from the database as an RxJava Single.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>频道辅助类</p>
 *
 */
public class ChannelHelper {
    private static final String TAG = "ChannelHelper";
    /**
     * Conversation id of the global channel; hasGlobalChannel treats null and empty alike as no
     * global channel.
     */
    private static String sGlobalConversationId;
    /**
     * Conversation id of the local channel; hasLocalChannel treats null and empty alike as no
     * local channel.
     */
    private static String sLocalConversationId;

    /**
     * 获取所有消息频道
     */
    public static List<ECKChannelController> getAllMessageChannel() {
        // Takes the manager's controller list as it is returned, with no filtering of nulls or
        // channel types.
        List<ECKChannelController> channelList = ECKChannelManager.getInstance()
                        .getChannelControllerList();
        return channelList;
    }

    public static List<ECKChannelInfo> getAllMsgChannels() {
        List<ECKChannelInfo> allChannelList = new ArrayList<>();
        if (allChannelList.isEmpty()) {
            return new ArrayList<>();
        }
        List<ECKChannelInfo> msgChannel = new ArrayList<>(allChannelList.size());
        for (ECKChannelInfo channelInfo : allChannelList) {
            if (channelInfo == null) {
                continue;
            }
            msgChannel.add(channelInfo);
        }
        return msgChannel;
    }

    /**
     * 获取指定会话频道
     */
    public static ECKChannelController getChannel(String conversationId, ConversationType conversationType){
        // Stays null when no branch finds a controller, for example a SYSTEM conversation whose id
        // matches neither system id.
        ECKChannelController eckChannelController = null;
        // Country and alliance resolve to the manager's special controllers, so conversationId is
        // not used for them.
        if(ConversationType.COUNTRY == conversationType){
            eckChannelController = getCountryChannel();
        }else if(ConversationType.ALLIANCE == conversationType){
            eckChannelController = getAllianceChannel();
        }else if(ConversationType.SYSTEM == conversationType){
            // SYSTEM is split by the exact fixed id strings; any other id leaves the result null.
            if("country_system_conversation_id".equals(conversationId)){
                eckChannelController = getCountrySystemChannel();
            }else if("alliance_system_conversation_id".equals(conversationId)){
                eckChannelController = getAllianceSystemChannel();
            }
        }else if(ConversationType.GROUP == conversationType){
            // Group and single channels are looked up by the conversation id together with the
            // matching ECKChannelType.
            eckChannelController = ECKChannelManager.getInstance().getChannelController(conversationId, ECKChannelType.GROUP);
        }else if(ConversationType.SINGLE == conversationType){
            eckChannelController = ECKChannelManager.getInstance().getChannelController(conversationId, ECKChannelType.SINGLE);
        }else{
            // Remaining types, such as GLOBAL, LOCAL, BATTLE or MATE, are mapped to a channel type
            // first; a type with no mapping leaves the result null.
            ECKChannelType toChannelType = ECKChannelType.fromConversationType(conversationType);
            if(toChannelType != null){
                eckChannelController = ChannelHelper.getChannel(conversationId, toChannelType);
            }
        }
        return eckChannelController;
    }

    public static ECKChannelController getChannel(String conversationId, ECKChannelType toChannelType) {
        return null;
    }

    /**
     * 该频道消息是否已加载完毕
     */
    public static boolean isLimitMessageCount(ECKChannelController channelController) {
        if (channelController == null) {
            return false;
        }
        return false;
    }

    /**
     * 是否还有更多此频道历史消息
     */
    public static boolean hasMoreMessage(String conversationId, ConversationType conversationType){
        ECKChannelController channelController = getChannel(conversationId, conversationType);
        if (channelController != null && !isLimitMessageCount(channelController)) {
            return false;
        }
        return false;
    }

    /**
     * 是否还有更多此频道历史消息
     */
    public static boolean hasMoreMessage(ECKChannelController channelController){
        return false;
    }

    /**
     * 查询频道列表
     */
    public static Single<List<ECKChannelInfo>> queryChannelList(){
        // The channel database returns an RxJava Single, so the caller decides where to subscribe
        // and receives the whole list in one emission.
        return ECKDBManager.getInstance().getChannelDB().asyncQueryChannelList();
    }

    /**
     * 获取国家频道
     */
    public static ECKChannelController getCountryChannel(){
        // The country controller is fetched by channel type from the manager's special channels,
        // not searched for in the general list.
        return ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY);
    }

    public static ECKChannelController getCountrySystemChannel() {
        return null;
    }

    /**
     * 获取联盟频道
     */
    public static ECKChannelController getAllianceChannel(){
        return  ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
    }

    /**
     * 获取联盟系统频道
     */
    public static ECKChannelController getAllianceSystemChannel(){
        return null;
    }

    /**
     * 是否存在全局频道
     */
    public static boolean hasGlobalChannel() {
        // Null and empty ids both count as absent.
        return !TextUtils.isEmpty(sGlobalConversationId);
    }

    /**
     * 获取全局频道
     */
    public static ECKChannelController getGlobalChannel(){
        return null;
    }

    /**
     * 是否存在本地频道
     */
    public static boolean hasLocalChannel() {
        return !TextUtils.isEmpty(sLocalConversationId);
    }


    /**
     * 获取本地频道
     */
    public static ECKChannelController getLocalChannel(){
        return null;
    }

    /**
     * 是否存在联盟频道
     */
    public static boolean hasAllianceChannel() {
        return false;
    }

    /**
     * 是否存在战斗频道
     */
    public static boolean hasBattleChannel(){
        return false;
    }

    /**
     * 获取战斗广播频道
     */
    public static ECKChannelController getBattleChannel(){
        return null;
    }
}

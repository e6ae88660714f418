/*
 * Builds the chat UI's conversation list and single conversations from the channel controllers
 * kept by ECKChannelManager. queryAndSortConversationList converts the controllers, drops special,
 * shielded, self and invalid channels, optionally prepends a combined system conversation, then
 * puts special types first and orders the rest with ConversationComparator. queryConversation
 * resolves one conversation by type. Special channels come from the manager, and the mate
 * conversation is built from the database. Battle conversations and unknown ids get a new
 * controller that is registered with the manager. Before wrapping, channels flagged hasMoreMessage
 * are topped up from the message database toward MIN_COUNT in-memory messages.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.util.TimeManager;
import com.cyvalia.data.model.impl.conversation.BaseConversation;
import com.cyvalia.data.model.impl.conversation.BattleConversion;
import com.cyvalia.data.model.impl.conversation.Conversation;
import com.cyvalia.data.model.impl.conversation.SystemConversation;
import com.cyvalia.user.UserManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;
import com.dalrolio.ecg.chatui.utils.ConversationComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>会话辅助类</p>
 *
 */
public class ConversationHelper {
    private static final String TAG = "ConversationHelper";
    /**
     * Largest number of messages read for the mate conversation.
     */
    private final static int DRAGON_COUNT_LIMIT = 300;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The product is computed as an
     * int, which it fits, and is then widened to long.
     */
    private final static long DRAGON_TIME_LIMIT = 24 * 60 * 60 * 1000;
    /**
     * Target size of a channel's in-memory message list; initMessageList reads from the database
     * only while fewer than this many are held.
     */
    private static final int MIN_COUNT = 100;

    /**
     * 查询并返回从数据库中拉取出来的排序会话列表
     */
    public static List<IConversation> queryAndSortConversationList() {
        // Starts from every controller the manager holds; convertToConversation then removes the
        // channels that must not appear as rows.
        List<ECKChannelController> channelList = ECKChannelManager.getInstance().getChannelControllerList();
        SDKLog.d(TAG, "queryAndSortConversationList-channelControllerList.size()" + channelList.size());
        List<IConversation> conversationList = ConversationHelper.convertToConversation(channelList);
        // The system conversation goes in at index 0, but sortConversation places every entry by
        // its getType(), so this index alone does not fix its final position.
        if (ECKGlobalConfig.getInstance().showSystemMessage) {
            IConversation systemConversation = getSystemConversation();
            conversationList.add(0, systemConversation);
        }
        return ConversationHelper.sortConversation(conversationList);
    }



    /**
     * 查询屏蔽会话
     */
    public static List<IConversation> queryBlockConversationList(){
        // No type or validity filtering is applied here: each controller that BlockHelper reports
        // as blocked is wrapped directly as a Conversation.
        List<ECKChannelController> channelList = ECKChannelManager.getInstance().getChannelControllerList();
        List<IConversation> conversationList = new ArrayList<>(channelList.size());
        for(ECKChannelController channelController : channelList){
            if(BlockHelper.isBlock(channelController)){
                conversationList.add(new Conversation(channelController));
            }
        }
        return conversationList;
    }

    /**
     * 会话排序
     */
    private static List<IConversation> sortConversation(List<IConversation> conversationList){
        List<IConversation> sortedList = new ArrayList<>();
        // Keyed by type, so when two conversations share a special type the later one overwrites
        // the earlier and only one of them is kept.
        Map<ConversationType, IConversation> map = new HashMap<>();
        List<IConversation> unspecialList = new ArrayList<>();
        for(IConversation conversation : conversationList){
            if(conversation == null){
                continue;
            }
            if(isDivider(conversation.getType())){ // 特殊频道放前面 系统,国家,战斗,联盟,全局,本地
                map.put(conversation.getType(), conversation);
            }else{
                unspecialList.add(conversation);
            }
        }
        // Each special type that is present is appended once, in the order of these checks; a
        // missing type leaves no gap.
        if(map.containsKey(ConversationType.SYSTEM)){
            sortedList.add(map.get(ConversationType.SYSTEM));
        }
        if(map.containsKey(ConversationType.COUNTRY)){
            sortedList.add(map.get(ConversationType.COUNTRY));
        }
        if(map.containsKey(ConversationType.BATTLE)){
            sortedList.add(map.get(ConversationType.BATTLE));
        }
        if(map.containsKey(ConversationType.ALLIANCE)){
            sortedList.add(map.get(ConversationType.ALLIANCE));
        }
        if(map.containsKey(ConversationType.GLOBAL)){
            sortedList.add(map.get(ConversationType.GLOBAL));
        }
        if(map.containsKey(ConversationType.LOCAL)){
            sortedList.add(map.get(ConversationType.LOCAL));
        }
        // Only non-special conversations go through ConversationComparator, so they always follow
        // the special ones. Null entries were dropped in the loop above.
        Collections.sort(unspecialList, new ConversationComparator());
        sortedList.addAll(unspecialList);
        return sortedList;
    }

    /**
     * channel转化为conversation
     */
    private static List<IConversation> convertToConversation(List<ECKChannelController> channelControllers) {
        SDKLog.d(TAG, "convertToConversation-before-size():" + channelControllers.size());
        if(channelControllers.isEmpty()){
            return new ArrayList<>();
        }
        List<IConversation> conversationList = new ArrayList<>(channelControllers.size());
        for (ECKChannelController channelController: channelControllers) {
            if(channelController == null || channelController.channelInfo == null){
                continue;
            }
            int channelType = channelController.channelInfo.getChannelType().value();
            // Country, alliance, local and global controllers are skipped, so none of them becomes
            // a row in the list built here.
            if(channelType == ECKChannelType.COUNTRY.value()){
                continue;
            }
            if(channelType == ECKChannelType.ALLIANCE.value()){
                continue;
            }
            if(channelType == ECKChannelType.LOCAL.value()){
                continue;
            }
            if(channelType == ECKChannelType.GLOBAL.value()){
                continue;
            }
            if(channelType == ECKChannelType.SINGLE.value()){ // 屏蔽单人过滤 和 当前用户过滤
                String channelId = channelController.channelInfo.getChannelId();
                if(UserManager.getInstance().getUserRelation().isShield(channelId)){
                    continue;
                }
                // A single channel whose id equals the current user id is dropped; equals is
                // called on the current user id, which therefore has to be non-null.
                if(UserManager.getInstance().getCurrentUserId().equals(channelId)){
                    continue;
                }
            }
            // Validation runs after the type filters; a failing channel is logged by CheckHelper
            // and left out.
            boolean isCheckChannel = CheckHelper.checkChannel(channelController);
            if(!isCheckChannel){
                continue;
            }
            IConversation conversation = BaseConversation.wrap(channelController);
            // Only controllers flagged as having more messages are topped up before the row is
            // added, and initMessageList may clear that flag.
            if(channelController.channelInfo.hasMoreMessage){
                initMessageList(channelController);
            }
            conversationList.add(conversation);
        }
        SDKLog.d(TAG, "convertToConversation-after-size():" + conversationList.size());
        return conversationList;
    }

    /**
     * 查询频道消息，不足MIN_COUNT条时从数据库补充
     */
    private static void initMessageList(ECKChannelController channelController) {
        // With MIN_COUNT or more messages already in memory, the database is not read.
        if (channelController.channelInfo.getMessageList().size() >= MIN_COUNT) {
            return;
        }
        // Reads up to MIN_COUNT (100) messages for this channel from the message database.
        List<ECKMessageInfo> messageList = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelController.channelInfo, -1, MIN_COUNT);
        List<ECKMessageInfo> list = new ArrayList<>();
        for (ECKMessageInfo message : messageList) {
            // Messages already in the controller's list are skipped, so repeated calls do not add
            // duplicates.
            if (channelController.messageListIsContainMessage(message)) {
                continue;
            }
            // In country and alliance channels, messages that isMateMessage recognises are kept
            // out; other channel types keep every new message.
            if (channelController.channelInfo.getChannelType() == ECKChannelType.COUNTRY || channelController.channelInfo.getChannelType() == ECKChannelType.ALLIANCE) {
                if (!isMateMessage(message)) {
                    list.add(message);
                }
            } else {
                list.add(message);
            }
        }
        SDKLog.d(TAG, "initMessageList,list.size：" + list.size());
        channelController.channelInfo.addMessageItemList(list);
        // The flag comes from the raw query size before filtering. For example, 100 rows keep
        // hasMoreMessage true even if 30 were duplicates, while 60 rows set it false so later
        // calls skip the top-up.
        channelController.channelInfo.hasMoreMessage = messageList.size() >= MIN_COUNT;
    }

    /**
     * 是否为特殊频道分割线
     */
    private static boolean isDivider(ConversationType type){
        // A null type counts as an ordinary conversation, so sortConversation passes it to
        // ConversationComparator with the rest.
        if(type == null){
            return false;
        }
        return ConversationType.SYSTEM == type
                || ConversationType.COUNTRY == type
                || ConversationType.ALLIANCE == type
                || ConversationType.GLOBAL == type
                || ConversationType.LOCAL == type
                || ConversationType.BATTLE == type;
    }

    /**
     * 获取系统会话实体
     */
    private static IConversation getSystemConversation(){
        // Both halves go through getConversation with type SYSTEM. getConversationById matches
        // them to the first valid country and alliance controllers by the fixed ids, and either
        // half is null when no such controller exists.
        IConversation countryConversation = getConversation("country_system_conversation_id", ConversationType.SYSTEM);
        IConversation allianceConversation = getConversation("alliance_system_conversation_id", ConversationType.SYSTEM);
        return new SystemConversation(countryConversation, allianceConversation);
    }

    /**
     * 查询会话实体
     */
    public static IConversation queryConversation(String conversationId, ConversationType conversationType){
        // A null type returns null before anything is logged or looked up.
        if (conversationType == null) {
            return null;
        }
        SDKLog.d(TAG, "queryConversation-type:" + conversationType);
        SDKLog.d(TAG, "queryConversation-conversationId:" + conversationId);
        // Special channels ignore conversationId. The controller may be null and is still passed
        // to BaseConversation.wrap, with hasMoreMessage false.
        if (ECKChannelManager.isSpecialChannel(conversationType)) {
            ECKChannelType channelType = ECKChannelType.fromConversationType(conversationType);
            ECKChannelController channelController = ECKChannelManager.getInstance().getSpecialChannelController(channelType);
            if (channelController != null && channelController.channelInfo != null && channelController.channelInfo.hasMoreMessage) {
                initMessageList(channelController);
            }
            // Read again after initMessageList, which may have cleared hasMoreMessage.
            boolean hasMoreMessage = channelController != null && channelController.channelInfo != null && channelController.channelInfo.hasMoreMessage;
            IConversation conversation = BaseConversation.wrap(channelController, hasMoreMessage);
            return conversation;
        } else if (ConversationType.MATE == conversationType) {
            // Each call builds a fresh mate conversation from the database, and its controller is
            // not added to the manager.
            return createDragonMateConversation();
        }else if (ConversationType.BATTLE == conversationType) {
            // Each call creates and registers a new battle controller.
            return getBattleConversation();
        }else {
            return getConversation(conversationId, conversationType);
        }
    }

    /**
     * 获取会话实体
     */
    private static IConversation getConversation(String conversationId, ConversationType conversationType) {
        // Only the combined system id yields the SystemConversation; every other id goes to the
        // manager lookup.
        if("system_conversation_id".equals(conversationId)){
            return getSystemConversation();
        }else{
            return getConversationById(conversationId, conversationType);
        }
    }

    /**
     * 获取战斗会话实体
     */
    private static IConversation getBattleConversation() {
        // The battle channel is created with an empty channel id.
        ECKChannelInfo channelInfo = new ECKChannelInfo("", ECKChannelType.BATTLE);
        ECKChannelController channelController = new ECKChannelController(channelInfo);
        ECKChannelManager.getInstance().addChannelController(channelController);
        return new BattleConversion(channelController, false);
    }

    /**
     * 根据conversationId查询会话实体
     */
    private static IConversation getConversationById(String conversationId, ConversationType conversationType) {
        List<ECKChannelController> channelControllerList = ECKChannelManager.getInstance().getChannelControllerList();
        // A null or empty controller list returns null without creating a controller, unlike a
        // miss after the loop.
        if(channelControllerList == null){
            return null;
        }
        if(channelControllerList.isEmpty()){
            return null;
        }
        for(ECKChannelController channelController: channelControllerList){
            // Invalid controllers are skipped, so the channel id and type read below are non-null.
            if(!CheckHelper.checkChannel(channelController)){
                continue;
            }
            ConversationType type = ECKChannelType.toConversationType(channelController.channelInfo.getChannelType());
            // The two system ids resolve to the first valid country or alliance controller,
            // whatever conversationType was passed.
            if(ConversationType.COUNTRY == type && "country_system_conversation_id".equals(conversationId)){
                return BaseConversation.wrap(channelController, hasMoreData(channelController));
            }
            if(ConversationType.ALLIANCE == type && "alliance_system_conversation_id".equals(conversationId)){
                return BaseConversation.wrap(channelController, hasMoreData(channelController));
            }
            // Any other id needs a controller with both the requested type and the exact channel
            // id; the first such controller wins.
            if(type != null && type == conversationType){
                String targetConversationId = channelController.channelInfo.getChannelId();

                if (!targetConversationId.equals(conversationId)) {
                    continue;
                }
                return BaseConversation.wrap(channelController, hasMoreData(channelController));
            }
        }
        // A SYSTEM miss returns null instead of creating a channel.
        if (ConversationType.SYSTEM == conversationType) {
            return null;
        }
        // Any other miss creates a controller for this id and type and registers it with the
        // manager. For example, SINGLE with id "u1" and no stored channel adds a new single
        // channel "u1".
        ECKChannelInfo channelInfo = new ECKChannelInfo(conversationId, ECKChannelType.fromConversationType(conversationType));
        ECKChannelController channelController = new ECKChannelController(channelInfo);
        ECKChannelManager.getInstance().addChannelController(channelController);
        IConversation conversation = BaseConversation.wrap(channelController);
        return conversation;
    }

    /**
     * 是否有更多消息
     */
    private static boolean hasMoreData(ECKChannelController channelController) {
        // Expects a non-null channelInfo; every caller here passes a controller that has passed
        // CheckHelper.checkChannel.
        return channelController.channelInfo.hasMoreMessage;
    }

    /**
     * 创建龙伴会话，拉取24小时内的300条
     */
    private static IConversation createDragonMateConversation() {
        ECKChannelInfo channelInfo = new ECKChannelInfo();
        channelInfo.setRoomId("");
        channelInfo.setChannelType(ECKChannelType.DRAGON_MATE);
        channelInfo.setChannelId("");
        // The current time is read here and again below, so lastMessageTime and the query bound
        // can differ by a few milliseconds.
        channelInfo.lastMessageTime = TimeManager.getInstance().getCurrentTimeMS();
        ECKChannelController channelController = new ECKChannelController(channelInfo);

        // The time bound is now minus one day. For example, at now = 1,000,000,000,000 ms the
        // value passed is 999,913,600,000 ms, with at most 300 messages requested.
        long nextTimestamp = TimeManager.getInstance().getCurrentTimeMS() - DRAGON_TIME_LIMIT;
        List<ECKMessageInfo> messageList = ECKDBManager.getInstance().getMessageDB().queryDragonMateMessageListByTime(null, nextTimestamp, DRAGON_COUNT_LIMIT);
        channelController.channelInfo.addMessageItemList(messageList);

        IConversation conversation = BaseConversation.wrapMate(channelController, false);
        return conversation;
    }

    /**
     * 是否为龙伴消息
     */
    public static boolean isMateMessage(ECKMessageInfo message) {
        // Any exception, such as malformed JSON in appExtra or in clickParam, is swallowed and the
        // method returns false.
        try {
            // A message with showType DRAGONMATE counts even without appExtra.
            if (message == null) {
                return false;
            }
            if (ECKMessageShowType.DRAGONMATE == message.showType) {
                return true;
            }
            // Otherwise appExtra must be JSON with a contentInfo object whose clickParam string
            // itself holds JSON. clickType 1 or 2 marks a mate message: clickParam
            // "{\"clickType\":2}" gives true, and a missing clickType reads as -1 and gives false.
            if (TextUtils.isEmpty(message.appExtra)) {
                return false;
            }
            JSONObject obj = new JSONObject(message.appExtra);
            JSONObject contentInfo = obj.optJSONObject("contentInfo");
            if (contentInfo == null) {
                return false;
            }
            String param = contentInfo.optString("clickParam");
            if (TextUtils.isEmpty(param)) {
                return false;
            }
            JSONObject pObject = new JSONObject(param);
            int clickType = pObject.optInt("clickType", -1);
            if (clickType == 1 || clickType == 2) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 频道是否可发送消息
     */
    public static boolean isSendEnable(){
        return true;
    }
}

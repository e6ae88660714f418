/*
 * Builds and looks up chat conversations from the channel wrappers held by
 * ECKChannelInfoWrapperManager. The list path filters wrappers, wraps the survivors as
 * conversations, then orders the fixed channel types first and the rest by
 * IConversation.COMPARATOR. Lookups by id or type either return an existing wrapper or register a
 * new empty one with the manager. Whenever a wrapped channel reports more messages,
 * initMessageList tops up its in-memory list from the message database, which changes the
 * channel's hasMoreMessage flag.
 */
package com.dalrolio.ecg.chat.core.helper;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BattleConversion;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ConversationHelper {

    private final static String TAG = "ConversationHelper";

    /**
     * Fetches all wrappers, filters and wraps them through convertToConversation, then orders them
     * through sortConversation. The manager must return a non-null list, since the conversion
     * calls isEmpty on it.
     */
    public static List<IConversation> queryAndSortConversationList() {

        List<ECKChannelInfoWrapper> list = ECKChannelInfoWrapperManager.getInstance()
                .getChannelInfoWrappers();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAndSortConversationList-channelControllerList.size()"
                    + list.size());
        }

        List<IConversation> iConversationList = convertToConversation(list);

        ChatApiManager.getInstance()
                .getConfigManager().getConfig().isShowSystemMessage();

        iConversationList = sortConversation(iConversationList);

        return iConversationList;
    }

    /**
     * Wraps every wrapper as a plain Conversation with no filtering, validation or sorting, so the
     * result has the same size and order as the manager's list.
     */
    public static List<IConversation> queryBlockConversationList() {
        List<ECKChannelInfoWrapper> list = ECKChannelInfoWrapperManager.getInstance()
                .getChannelInfoWrappers();

        List<IConversation> iConversationList = new ArrayList<>(list.size());

        for (ECKChannelInfoWrapper wrapper : list) {
            iConversationList.add(new Conversation(wrapper));
        }
        return iConversationList;
    }

    /**
     * Puts at most one conversation per fixed type first, in the order country, battle, alliance,
     * global, local, followed by all other conversations sorted with IConversation.COMPARATOR.
     * Null entries are dropped. Example: input [single A, battle, group B] gives [battle, then A
     * and B in comparator order].
     */
    private static List<IConversation> sortConversation(List<IConversation> conversationList) {

        List<IConversation> sortConversation = new ArrayList<>();

        Map<ChannelType, IConversation> dividerMap = new HashMap<>();
        List<IConversation> otherList = new ArrayList<>();

        for (IConversation iConversation : conversationList) {

            if (iConversation == null) {
                continue;
            }

            if (isDivider(iConversation.getChannelType())) {
                // If two conversations share a fixed type, the later one overwrites the earlier in
                // the map, so only the last is kept.
                dividerMap.put(iConversation.getChannelType(), iConversation);
            } else {
                otherList.add(iConversation);
            }
        }

        if (dividerMap.containsKey(ChannelType.COUNTRY)) {
            sortConversation.add(dividerMap.get(ChannelType.COUNTRY));
        }
        if (dividerMap.containsKey(ChannelType.BATTLE)) {
            sortConversation.add(dividerMap.get(ChannelType.BATTLE));
        }
        if (dividerMap.containsKey(ChannelType.ALLIANCE)) {
            sortConversation.add(dividerMap.get(ChannelType.ALLIANCE));
        }
        if (dividerMap.containsKey(ChannelType.GLOBAL)) {
            sortConversation.add(dividerMap.get(ChannelType.GLOBAL));
        }
        if (dividerMap.containsKey(ChannelType.LOCAL)) {
            sortConversation.add(dividerMap.get(ChannelType.LOCAL));
        }

        Collections.sort(otherList, IConversation.COMPARATOR);

        sortConversation.addAll(otherList);

        return sortConversation;
    }


    /**
     * Turns wrappers into conversations, skipping null wrappers, excluded types, hidden single
     * chats, alliance-management groups that are deleted or switched off, and wrappers failing
     * CheckHelper.checkChannel. An empty input returns a new empty list at once.
     */
    private static List<IConversation> convertToConversation(List<ECKChannelInfoWrapper> channelControllerList) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "convertToConversation-before-size():"
                    + channelControllerList.size());
        }

        if (channelControllerList.isEmpty()) {
            return new ArrayList<>();
        }

        List<IConversation> iConversationList = new ArrayList<>(channelControllerList.size());

        ChannelType channelType;
        Set<String> idSet = new HashSet<>(channelControllerList.size());
        for (ECKChannelInfoWrapper channelController : channelControllerList) {


            if (channelController == null || channelController.channelInfo == null) {
                continue;
            }
            // Wrappers reaching this point must carry a channel type, since value() is called on
            // it before checkChannel validates the wrapper.
            channelType = channelController.channelInfo.getChannelType();
            // Country, alliance, local and global channels are never listed here, so among the
            // divider types only BATTLE can reach sortConversation from this path.
            if (channelType.value() == ChannelType.COUNTRY.value()) {
                continue;
            }
            if (channelType.value() == ChannelType.ALLIANCE.value()) {
                continue;
            }
            if (channelType.value() == ChannelType.LOCAL.value()) {
                continue;
            }
            if (channelType.value() == ChannelType.GLOBAL.value()) {
                continue;
            }

            if (channelType.value() == ChannelType.SINGLE.value()) {
                String channelId = channelController.channelInfo.getChannelId();
                // The single-chat channel id is compared against user ids, so chats with a
                // shielded user or with the current user are hidden.
                if (UserManager.getInstance().getUserRelation().isShield(channelId)
                        || UserManager.getInstance().getCurrentUserId().equals(channelId)) {
                    continue;
                }
            }

            if (channelType.value() == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
                if (channelController.channelInfo.isDeleted()
                        || !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                    continue;
                }
            }

            if (!CheckHelper.checkChannel(channelController)) {
                continue;
            }

            // With the 160 switch on, ids are de-duplicated through idSet: the first wrapper for
            // an id wins and later ones with the same id are dropped. With the switch off, every
            // surviving wrapper is added, duplicates included.
            if (SwitchManager.get().isSDKVersion160Enable()) {
                String channelId = channelController.channelInfo.getChannelId();

                if (!idSet.contains(channelId)) {


                    IConversation conversation = BaseConversation.wrap(channelController);

                    if (channelType.value() == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()
                            && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                        // Alliance-management groups are marked as top, using the current time.
                        conversation.setTop(true, System.currentTimeMillis(), false);
                    }

                    // Loads older messages from the database when the channel says more exist,
                    // before the conversation is added to the result.
                    if (channelController.channelInfo.hasMoreMessage()) {
                        initMessageList(channelController);
                    }

                    idSet.add(channelId);
                    iConversationList.add(conversation);
                }
            } else {
                IConversation conversation = BaseConversation.wrap(channelController);
                if (channelController.channelInfo.hasMoreMessage()) {
                    initMessageList(channelController);
                }
                iConversationList.add(conversation);
            }
        }


        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "convertToConversation-after-size():" + iConversationList.size());
        }

        return iConversationList;
    }

    /**
     * Tops up a channel's in-memory message list from the database when it holds fewer than 20
     * messages. First, for country or alliance channels with the track_online_user_action switch
     * on, it records a dot with the in-memory and database message counts. Any exception there is
     * only logged, so the top-up still runs.
     */
    private static void initMessageList(ECKChannelInfoWrapper channelInfoWrapper) {
        List<MessageInfo> messageListOld = channelInfoWrapper.channelInfo.getMessageList();

        try {
            if ((channelInfoWrapper.channelInfo.getChannelType() == ChannelType.COUNTRY
                    || channelInfoWrapper.channelInfo.getChannelType() == ChannelType.ALLIANCE)
                    && SwitchManager.get().isEnable("track_online_user_action")) {

                Map<String, Object> data = new LinkedHashMap<>();
                data.put("channelType", channelInfoWrapper.channelInfo.getChannelType().value());
                data.put("ChannelId", channelInfoWrapper.channelInfo.getChannelId());
                int queryMessageCount = ECKDBManager.getInstance().getMessageDB().queryMessageCount(channelInfoWrapper.channelInfo);

                data.put("messageListCount", messageListOld.size());
                data.put("dbTotalMsgCount", queryMessageCount);
                ChatApiManager.getInstance().getChatDotManager().dot("TAG_CHANNEL_DB_TOTAL_MESSAGE_SIZE"
                        , new JSONObject(data));
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryMessageListByTime-dot-e1:" + e);
            }
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMessageList-channelType：" + channelInfoWrapper.channelInfo.getChannelType().value());
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMessageList-messageList.size：" + messageListOld.size());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMessageList-queryMessageCount.count：" + ECKDBManager.getInstance().getMessageDB().queryMessageCount(channelInfoWrapper.channelInfo));
        }

        // Example: with 5 messages in memory, up to 20 are read with a time argument of -1, those
        // already held are dropped and the rest are appended. hasMoreMessage then stays true only
        // if the query returned a full 20. A channel already holding 20 or more keeps its flag
        // unchanged.
        if (messageListOld.size() < 20) {

            List<MessageInfo> messageListNew = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfoWrapper.channelInfo, -1L, 20);

            List<MessageInfo> listFromDB = new ArrayList<>();
            for (MessageInfo message : messageListNew) {
                // Uses the wrapper's own containment check so that repeated calls do not append
                // the same message twice.
                if (!channelInfoWrapper.messageListIsContainMessage(message)) {
                    listFromDB.add(message);
                }
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initMessageList-listFromDB.size：" + listFromDB.size());
            }

            channelInfoWrapper.channelInfo.addMessageItemList(listFromDB);
            channelInfoWrapper.channelInfo.setHasMoreMessage(messageListNew.size() >= 20);
        }
    }

    /**
     * Types that sortConversation pins ahead of the rest. A null type is never a divider.
     */
    private static boolean isDivider(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }

        return ChannelType.COUNTRY == channelType
                || ChannelType.ALLIANCE == channelType
                || ChannelType.GLOBAL == channelType
                || ChannelType.LOCAL == channelType
                || ChannelType.BATTLE == channelType;

    }

    /**
     * Resolves by type first. Special channel types use the manager's special wrapper, BATTLE gets
     * a newly built wrapper, and any other type goes to the id lookup. A null type returns null.
     */
    public static IConversation queryConversation(String channelId, ChannelType channelType) {

        if (channelType == null) {
            return null;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryConversation-type:" + channelType);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryConversation-channelId:" + channelId);
        }

        if (ECKChannelInfoWrapperManager.isSpecialChannel(channelType)) {
            ECKChannelInfoWrapper specialChannel = ECKChannelInfoWrapperManager.getInstance()
                    .getSpecialChannelInfoWrapper(channelType);
            if (specialChannel != null && specialChannel.channelInfo != null) {

                if (specialChannel.channelInfo.hasMoreMessage()) {
                    initMessageList(specialChannel);
                }
            }
            // The flag passed to wrap is read again after initMessageList, so it reflects whether
            // the database query filled a whole page.
            return BaseConversation.wrap(specialChannel
                    , specialChannel != null && specialChannel.channelInfo != null
                            && specialChannel.channelInfo.hasMoreMessage());
        }

        if (ChannelType.BATTLE == channelType) {
            return getBattleConversation();
        }

        return getConversationById(channelId, channelType);

    }

    /**
     * Each call creates a BATTLE channel with an empty id, registers its wrapper with the manager
     * and wraps it as a BattleConversion.
     */
    private static IConversation getBattleConversation() {
        ChannelInfo channelInfo = new ChannelInfo("", ChannelType.BATTLE);
        ECKChannelInfoWrapper channelInfoWrapper = new ECKChannelInfoWrapper(channelInfo);
        ECKChannelInfoWrapperManager.getInstance().addChannelInfoWrapper(channelInfoWrapper);

        return new BattleConversion(channelInfoWrapper, false);
    }

    /**
     * Synchronized on the class, so the search and any registration of a new wrapper run as one
     * step relative to other calls of this method. The first valid wrapper whose id matches is
     * returned, whatever its type. With no match, an empty wrapper for the id and type is created
     * and registered.
     */
    private synchronized static IConversation getConversationById(String channelId, ChannelType channelType) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getConversationById-channelId:" + channelId);
        }

        List<ECKChannelInfoWrapper> list = ECKChannelInfoWrapperManager.getInstance()
                .getChannelInfoWrappers();

        // A null or empty manager list returns null instead of creating a wrapper, unlike the
        // no-match case below.
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (ECKChannelInfoWrapper channelInfoWrapper : list) {

            if (!CheckHelper.checkChannel(channelInfoWrapper)) {
                continue;
            }



            if (channelInfoWrapper.channelInfo.getChannelId().equals(channelId)) {
                return BaseConversation.wrap(channelInfoWrapper, hasMoreData(channelInfoWrapper));
            }
        }

        ChannelInfo tempChannelInfo = new ChannelInfo(channelId, channelType);
        ECKChannelInfoWrapper tempChannelInfoWrapper = new ECKChannelInfoWrapper(tempChannelInfo);
        ECKChannelInfoWrapperManager.getInstance().addChannelInfoWrapper(tempChannelInfoWrapper);
        return BaseConversation.wrap(tempChannelInfoWrapper);
    }

    /**
     * Loads more messages when flagged, then returns the refreshed flag, so a channel whose
     * database query returned fewer than 20 reports no more data.
     */
    private static boolean hasMoreData(ECKChannelInfoWrapper channelInfoWrapper) {
        if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
            return false;
        }

        if (channelInfoWrapper.channelInfo.hasMoreMessage()) {
            initMessageList(channelInfoWrapper);
        }

        return channelInfoWrapper.channelInfo.hasMoreMessage();
    }

    /**
     * Maps a type to a wrapper. Country and alliance use the special-channel slots. Group, single,
     * and alliance-management group (only when its switch is on) look up by id. Any other non-null
     * type, including a switched-off alliance-management group, falls back to the special-channel
     * slot. A null type returns null.
     */
    public static ECKChannelInfoWrapper getChannel(String channelId, ChannelType channelType) {

        if (ChannelType.COUNTRY == channelType) {
            return getCountryChannel();
        }
        if (ChannelType.ALLIANCE == channelType) {
            return getAllianceChannel();
        }
        if (ChannelType.GROUP == channelType) {
            return ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        }
        if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType
                && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        }
        if (ChannelType.SINGLE == channelType) {
            return ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.SINGLE);
        }
        if (channelType != null) {
            return ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        }

        return null;
    }

    public static ECKChannelInfoWrapper getCountryChannel() {
        return ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
    }

    public static ECKChannelInfoWrapper getAllianceChannel() {
        return ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
    }

    /**
     * Removes the wrapper from the manager and, when it has channel info, deletes the channel
     * through the channel op API, then returns true. A null argument throws inside the try and is
     * caught, so it only logs and returns false, as does any exception from either step.
     */
    public static boolean deleteConversation(ECKChannelInfoWrapper conversation) {
        try {
            if (conversation != null) {
                ECKChannelInfoWrapperManager.getInstance().deleteChannel(conversation);

                if (conversation.channelInfo != null) {
                    ChatApiManager.getInstance().getChannelOp().delete(conversation.channelInfo.getChannelId()
                            , conversation.channelInfo.getChannelType());
                }
                return true;
            } else {
                throw new IllegalArgumentException("Conversation is null!");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteConversation err:", e);
        }
        return false;
    }


    /**
     * No-op for a null or empty list; otherwise the list is sorted in place.
     */
    public static void sort(List<IConversation> list, Comparator<IConversation> comparator) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Collections.sort(list, comparator);
    }

    /**
     * True only for a non-null wrapper with channel info whose channel type is
     * ALLIANCE_MANAGEMENT_GROUP.
     */
    public static boolean isAllianceManagementGroup(ECKChannelInfoWrapper wrapper) {
        if (wrapper == null || wrapper.channelInfo == null) {
            return false;
        }

        if (wrapper.channelInfo.getChannelType() == null) {
            return false;
        }

        return wrapper.channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }
}

package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Channel state that maps one-to-one onto a channel DB row, plus the in-memory message list.
 */
public class ChannelInfo {

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public long getTopTime() {
        return topTime;
    }

    /**
     * Every call writes the whole row asynchronously. The result is only logged.
     */
    public void setTopTime(long topTime) {
        this.topTime = topTime;
        ECKDBManager.getInstance().getChannelDB()
                .asyncUpdateChannel(this)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "asyncUpdateChannel result:" + aBoolean);
                        }
                    }
                });
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    /**
     * This setter persists asynchronously in the same way as setTopTime.
     */
    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
        ECKDBManager.getInstance().getChannelDB()
                .asyncUpdateChannel(this)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "asyncUpdateChannel result:" + aBoolean);
                        }
                    }
                });
    }

    private final String TAG = "ChannelInfo";

    private int dataVersion;

    private long previousSynMaxCreateTime;
    //this is unread count, after each receive message, this value increase one.
    private int unreadMessageCount;

    private long lastReadMessageTime;
    private long lastAtMessageTime;

    private ChannelType channelType;
    private String channelId;
    private long topTime;
    private int noDisturb;
    private String roomId;
    private List<String> members = new ArrayList<>();
    private String groupOwner;
    private String groupName = "";


    // draft items
    private String draftText = "";

    private long draftTime = -1;

    private int isDeleted = 0;

    /**
     * Starting at -1 lets the first setLastMessageTime with any non-negative time take effect.
     */
    private long lastMessageTime = -1;

    private boolean hasMoreMessage;
    private MessageInfo earliestAtMessage;
    /**
     * This is a copy-on-write list, so iterating or calling toArray sees a snapshot while other
     * threads add messages.
     */
    private List<MessageInfo> msgItems = new CopyOnWriteArrayList<>();

    /**
     * Every constructor starts with hasMoreMessage true until a load sets it otherwise.
     */
    public ChannelInfo() {
        hasMoreMessage = true;
    }

    /**
     * channelId and roomId are both set from roomId.
     */
    public ChannelInfo(String roomId, ChannelType channelType) {
        hasMoreMessage = true;
        this.channelId = roomId;
        this.roomId = roomId;
        this.channelType = channelType;
    }

    /**
     * Reads one row. The column names must match the keys written by getContentValues.
     */
    public ChannelInfo(Cursor cursor) {
        hasMoreMessage = true;
        this.dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
        this.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        this.previousSynMaxCreateTime = cursor.getLong(cursor.getColumnIndex("previousSynMaxCreateTime"));
        this.unreadMessageCount = cursor.getInt(cursor.getColumnIndex("unreadMessageCount"));
        this.lastReadMessageTime = cursor.getLong(cursor.getColumnIndex("lastReadMessageTime"));
        this.lastAtMessageTime = cursor.getLong(cursor.getColumnIndex("lastAtMessageTime"));
        this.isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        this.channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        this.channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        // members are stored joined with "|"
        if (StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("memberUids")))) {
            String[] memberArr = cursor.getString(cursor.getColumnIndex("memberUids")).split("\\|");
            members.addAll(Arrays.asList(memberArr));
        }
        this.groupOwner = cursor.getString(cursor.getColumnIndex("ChatRoomOwner"));
        this.groupName = cursor.getString(cursor.getColumnIndex("CustomName"));
        this.lastMessageTime = cursor.getLong(cursor.getColumnIndex("LatestTime"));
        this.draftText = cursor.getString(cursor.getColumnIndex("Draft"));
        this.draftTime = cursor.getLong(cursor.getColumnIndex("DraftTime"));
        this.topTime = cursor.getLong(cursor.getColumnIndex("TopTime"));
        this.noDisturb = cursor.getInt(cursor.getColumnIndex("NoDisturb"));
    }

    public void addMessageItem(MessageInfo message) {
        if (message != null) {
            msgItems.add(message);
        }
    }

    /**
     * Adds the messages that are not already in the list.
     *
     * @param messages
     */
    public void addMessageItemList(List<MessageInfo> messages) {
        // messages must not be null. An empty list changes nothing.
        if (messages.isEmpty()) {
            return;
        }

        // New items are collected first so the copy-on-write list is copied once. Duplicates
        // inside messages itself are not filtered, because only msgItems is checked.
        List<MessageInfo> tmp = new ArrayList<>();
        for (MessageInfo message : messages) {
            if (!containMessage(message)) {
                tmp.add(message);
            }
        }

        msgItems.addAll(tmp);
    }

    /**
     * Removes the message from the in-memory list, matched by server UUID, or by local UUID
     * for items that have no server UUID.
     *
     * @param message
     */
    public void deleteMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        // A message with neither UUID can match nothing, so it is ignored.
        if (TextUtils.isEmpty(message.getLocalUUID()) && TextUtils.isEmpty(message.getServerUUID())) {
            return;
        }
        Iterator<MessageInfo> iterator = msgItems.iterator();
        while (iterator.hasNext()) {
            MessageInfo msg = iterator.next();
            // Items with no server UUID are compared by local UUID only.
            if (TextUtils.isEmpty(msg.getServerUUID())) {
                if (message.getLocalUUID().equals(msg.getLocalUUID())) {
                    msgItems.remove(msg);
                }
            } else {
                if (message.getServerUUID() != null && message.getServerUUID().equals(msg.getServerUUID())) {
                    msgItems.remove(msg);
                }
            }
        }
    }

    /**
     * Checks whether the message is already in the current list.
     */
    public synchronized boolean containMessage(MessageInfo message) {
        // A null message never matches, and null items in the list are skipped.
        if (message == null) {
            return false;
        }

        for (MessageInfo item : msgItems) {
            if (item == null) {
                continue;
            }
            if (item.isSameMessage(message)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list sorted by ASC_COMPARATOR, so callers may reorder or modify it without
     * touching msgItems.
     */
    public List<MessageInfo> getMessageList() {
        List<MessageInfo> temp = new ArrayList<>();
        if (msgItems == null){
            return temp;
        }
        Object[] messages = msgItems.toArray();
        if (messages != null) {
            for (Object msg : messages) {
                if (msg instanceof MessageInfo) {
                    MessageInfo prePackageMessage = (MessageInfo) msg;
                    temp.add(prePackageMessage);
                }
            }
        }
        Collections.sort(temp, MessageInfo.ASC_COMPARATOR);
        return temp;
    }

    /**
     * isRandomChatRoomChannel returns false for every channel, so this is always false.
     */
    public boolean needNotSaveDB() {
        return isRandomChatRoomChannel();
    }

    private boolean isRandomChatRoomChannel() {
        return false;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // The stored dataVersion is always 29, whatever the dataVersion field holds.
        contentValues.put("dataVersion", 29);
        contentValues.put("ChannelId", getChannelId());
        // channelType must be non-null here.
        contentValues.put("ChannelType", getChannelType().value());
        // The cursor constructor splits this value on "|", so the two formats must agree.
        contentValues.put("memberUids", ChannelHelper.getMembersString(members));
        contentValues.put("ChatRoomOwner", getGroupOwner());
        contentValues.put("roomId", getRoomId());
        contentValues.put("CustomName", getGroupName());

        contentValues.put("previousSynMaxCreateTime", previousSynMaxCreateTime);
        contentValues.put("unreadMessageCount", unreadMessageCount);
        contentValues.put("lastReadMessageTime", lastReadMessageTime);
        contentValues.put("lastAtMessageTime", lastAtMessageTime);
        contentValues.put("LatestTime", lastMessageTime);
        contentValues.put("Draft", draftText);
        contentValues.put("DraftTime", draftTime);

        contentValues.put("isDeleted", isDeleted);
        contentValues.put("TopTime", topTime);
        contentValues.put("NoDisturb", noDisturb);

        return contentValues;
    }

    public MessageInfo getEarliestAtMessage() {
        // The cached at-message is dropped once it is at or before lastAtMessageTime. For example,
        // serverTime 100 with lastAtMessageTime 100 returns null.
        if (earliestAtMessage == null || earliestAtMessage.getServerTime() <= lastAtMessageTime) {
            earliestAtMessage = null;
            return earliestAtMessage;
        }
        return earliestAtMessage;
    }

    public void updateEarliestAtMessage() {
        earliestAtMessage = ECKDBManager.getInstance().getChannelDB().queryEarliestAtMessage(this);
    }

    public void setEarliestAtMessage(MessageInfo earliestAtMessage) {
        // Keeps the earliest at-message: it is replaced only by an older one. The argument must be
        // non-null once a message is cached.
        if (this.earliestAtMessage == null || this.earliestAtMessage.getServerTime() > earliestAtMessage.getServerTime()) {
            this.earliestAtMessage = earliestAtMessage;
        }
    }

    public long getLastReadMessageTime() {
        return lastReadMessageTime;
    }

    public void setLastReadMessageTime(long lastReadMessageTime) {
        this.lastReadMessageTime = lastReadMessageTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void updateUnreadMessageCount() {
        // This goes through the overload, so a shielded channel's count does not grow.
        updateUnreadMessageCount(unreadMessageCount + 1);
    }

    public void updateUnreadMessageCount(int unreadMessageCount) {
        // A shielded channel ignores every value here, including 0.
        if (UserManager.getInstance().getUserRelation().isShield(channelId)) {
            return;
        }
        this.unreadMessageCount = unreadMessageCount;
    }

    public long getLastAtMessageTime() {
        return lastAtMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        // The time only moves forward; an older time is ignored.
        if (this.lastMessageTime < lastMessageTime) {
            this.lastMessageTime = lastMessageTime;
        }
    }

    /**
     * Resets the count directly, bypassing the shield check. Setting lastAtMessageTime to
     * lastMessageTime makes getEarliestAtMessage drop any at-message at or before it. The fields
     * are updated before the async write so the saved row holds the read state.
     */
    public void markAsRead() {
        unreadMessageCount = 0;
        lastReadMessageTime = lastMessageTime;
        lastAtMessageTime = lastMessageTime;
        ECKDBManager.getInstance().getChannelDB()
                .asyncUpdateChannel(this)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "asyncUpdateChannel result:" + aBoolean);
                        }
                    }
                });
        ECKChannelInfoWrapperManager.getInstance()
                .getChannelInfoWrapper(channelId, channelType)
                .markAsRead(ChannelInfo.this);
    }

    /**
     * Returns the live list. setMembers stores the given reference as is.
     */
    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String content) {
        draftText = content;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public boolean isDeleted() {
        // Stored as 1 or 0 to fit the integer DB column.
        return isDeleted == 1;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted ? 1 : 0;
    }

    public boolean hasMoreMessage() {
        return hasMoreMessage;
    }

    public void setHasMoreMessage(boolean hasMoreMessage) {
        this.hasMoreMessage = hasMoreMessage;
    }

    /**
     * Returns the live, unsorted list, unlike getMessageList.
     */
    public List<MessageInfo> getMsgItems() {
        return msgItems;
    }

    @Override
    public String toString() {
        return "ECKChannelInfo{" +
                "TAG='" + TAG + '\'' +
                ", dataVersion=" + dataVersion +
                ", memberUids=" + members +
                ", groupOwner='" + groupOwner + '\'' +
                ", groupName='" + groupName + '\'' +
                ", draftText='" + draftText + '\'' +
                ", draftTime=" + draftTime +
                ", isDeleted=" + isDeleted +
                ", lastMessageTime=" + lastMessageTime +
                ", previousSynMaxCreateTime=" + previousSynMaxCreateTime +
                ", unreadMessageCount=" + unreadMessageCount +
                ", lastReadMessageTime=" + lastReadMessageTime +
                ", hasMoreMessage=" + hasMoreMessage +
                ", channelType=" + channelType +
                ", channelId='" + channelId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", topTime='" + topTime + '\'' +
                ", msgItems=" + msgItems +
                '}';
    }

}

/*
 * Static helpers for group chats. They build an underscore-joined member id string or a
 * comma-joined display name from members, and test whether a wrapper is a named group or whether
 * the current user owns a group. Member names are resolved through UserManager, and group wrappers
 * through ECKChannelInfoWrapperManager.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GroupHelper {
    /**
     * Joins the keys of members whose UserInfo is non-null with "_", in the map's iteration order.
     * A null group or member map gives an empty string. Example: {a→info, b→null, c→info} gives
     * "a_c".
     */
    public static String generateGroupMember(GroupInfo group) {
        StringBuffer stringBuffer=new StringBuffer();
        if(group!=null&&group.getMembers()!=null){
            for(Map.Entry<String,UserInfo> entry:group.getMembers().entrySet()){
                if(entry.getValue()==null){
                    continue;
                }
                if(!TextUtils.isEmpty(stringBuffer)) {
                    stringBuffer.append("_");
                }
                stringBuffer.append(entry.getKey());
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Appends each member's user name followed by a comma, keeping only members that pass
     * UserUtil.check and resolve to a user with a non-empty name, then drops the trailing comma.
     * Example: two members named N1 and N2 give "N1,N2". No resolvable names give an empty string.
     */
    public static String generateGroupName(List<String> members) {
        StringBuffer stringBuffer = new StringBuffer();
        if (members == null || members.isEmpty()) {
            return stringBuffer.toString();
        }
        int count = members.size();
        for (int i = 0; i < count; i++) {
            String member = members.get(i);
            if (UserUtil.check(member)) {
                UserInfo userInfo = UserManager.getInstance().getUser(member);
                if (UserUtil.check(userInfo) && !TextUtils.isEmpty(userInfo.getUserName())) {
                    stringBuffer.append(userInfo.getUserName());
                    stringBuffer.append(",");
                }
            }

        }

        if (stringBuffer.length() > 1) {
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * A wrapper counts as a group only when its type is GROUP and it has a non-empty group name,
     * so an unnamed GROUP channel returns false.
     */
    public static boolean isGroup(ECKChannelInfoWrapper wrapper) {
        if (wrapper == null || wrapper.channelInfo == null) {
            return false;
        }

        if (wrapper.channelInfo.getChannelType() == null) {
            return false;
        }

        if (wrapper.channelInfo.getChannelType() == ChannelType.GROUP
                && !TextUtils.isEmpty(wrapper.channelInfo.getGroupName())) {
            return true;
        }

        return false;
    }
    /**
     * Looks up the GROUP wrapper for the id and compares its owner with the current user id using
     * StringUtils.equals, under which two nulls are equal. A missing wrapper or channel info
     * returns false.
     */
    public static boolean isGroupOwner(String groupId) {
        ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(groupId,ChannelType.GROUP);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo !=null) {
           return StringUtils.equals(UserManager.getInstance().getCurrentUserId(),channelInfoWrapper.channelInfo.getGroupOwner());
        }
        return false;
    }
}

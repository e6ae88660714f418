/*
 * Checks user ids, user records, relation records and raw maps, and builds UserInfo objects from
 * loosely typed maps. parse copies only the keys present in a field map onto a new UserInfo and
 * uses the check overloads as its guards. parseUserInfo walks a list of wrapper maps, pulls out
 * each nested "userInfo" map and its "userId", and keeps every user that parse returns non-null.
 * Any field value of an unexpected type makes parse log and return null for that user.
 */
package com.dalrolio.ecg.chatui.utils;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chatui.common.ECKSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserUtil {

    /**
     * Fails only for a null or empty id; a whitespace-only id such as " " passes because it is not
     * trimmed here.
     */
    public static boolean check(String userId) {
        if(TextUtils.isEmpty(userId)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the String overload, this trims the id, so " " is rejected; getUserId must be
     * non-null because trim is called on it directly.
     */
    public static boolean check(UserInfo userInfo){
        if(userInfo == null) {
            return false;
        }else if(TextUtils.isEmpty(userInfo.getUserId().trim())){
            return false;
        }
        return true;
    }

    /**
     * Needs a non-null relation object and a non-empty relation id, checked with the untrimmed
     * String overload.
     */
    public static boolean check(UserRelationInfo userRelationInfo) {
        if(userRelationInfo == null||userRelationInfo.getUserRelation() == null){
            return false;
        }else if(!check(userRelationInfo.getUserRelationId())){
            return false;
        }
        return true;
    }
    /**
     * A null map and an empty map are both treated as invalid.
     */
    public static boolean check(Map<String,Object> userMap){
        if(userMap == null||userMap.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Returns null when the id is empty or a cast or other exception escapes, and a UserInfo
     * holding only the id when the map is null or empty; otherwise each known key present
     * overwrites the matching field.
     */
    public static UserInfo parse(String userId, Map<String, Object> userMap) {
        try {
            if (!UserUtil.check(userId)) {
                return null;
            }
            UserInfo userInfo = new UserInfo(userId);
            if (!UserUtil.check(userMap)) {
                return userInfo;
            }
            if(userMap.containsKey("userName")) {
                userInfo.setUserName((String) userMap.get("userName"));
            }
            if(userMap.containsKey("headPicUrl")) {
                userInfo.setPhotoUrl((String) userMap.get("headPicUrl"));
            }
            // The same field can arrive as Integer or Long, so an Integer 1700 becomes 1700L; any
            // other type fails the Long cast and makes parse return null.
            if(userMap.containsKey("lastUpdateTime")) {
                Object time = userMap.get("lastUpdateTime");
                if (time instanceof Integer){
                    userInfo.setLastUpdateTime(((Integer)time).longValue());// 兼容Integer与Long两种类型
                }
                else {
                    userInfo.setLastUpdateTime((Long)userMap.get("lastUpdateTime"));
                }

            }
            if(userMap.containsKey("serverId"))
                userInfo.setServerId((Integer)userMap.get("serverId"));
            if(userMap.containsKey("allianceId"))
                userInfo.setAllianceId((String)userMap.get("allianceId"));
            if(userMap.containsKey("allianceShortName"))
                userInfo.setAllianceName((String)userMap.get("allianceShortName"));
            if(userMap.containsKey("allianceRank"))
                userInfo.setAllianceRank((Integer)userMap.get("allianceRank"));
            if(userMap.containsKey("cityLevel"))
                userInfo.setCityLevel((Integer)userMap.get("cityLevel"));
            if(userMap.containsKey("userLanguage"))
                userInfo.setUserLanguage((String)userMap.get("userLanguage"));
            if(userMap.containsKey("lordLevel"))
                userInfo.setLordLevel((Integer) userMap.get("lordLevel"));
            if(userMap.containsKey("cityLevel"))
                userInfo.setCityLevel((Integer) userMap.get("cityLevel"));

            // Has its own try, so a bad extra only logs and leaves extra unset while the rest of
            // the user is still returned.
            if(userMap.containsKey("extra")) {
                try{
                    // The Integer casts below throw on a mistyped value, which skips setExtra; the
                    // stored extra comes from passing the whole map through JSONObject and
                    // JSONHelper.
                    UserExtraInfo userExtraInfo = new UserExtraInfo();
                    if(userMap.get("extra") instanceof Map) {
                        Map extraMap = (Map) userMap.get("extra");
                        if (extraMap.containsKey("headBoxImageId")) {
                            userExtraInfo.setHeadBoxImageId((Integer) extraMap.get("headBoxImageId"));
                        }
                        if (extraMap.containsKey("messageBubbleId")) {
                            userExtraInfo.setMessageBubbleId((Integer) extraMap.get("messageBubbleId"));
                        }
                        if (extraMap.containsKey("isCustomHeadPic")) {
                            userExtraInfo.setIsCustomHeadPic((Integer) extraMap.get("isCustomHeadPic"));
                        }
                        userInfo.setExtra(JSONHelper.fromJson(new JSONObject(extraMap).toString(), UserExtraInfo.class));
                    }

                }
                catch(Exception e){
                    SDKLog.e("UserUtils","UserUtils-parse-extra-e:"+e.getMessage());
                }
            }
            return userInfo;
        } catch (Exception e) {
            SDKLog.e("UserUtils","UserUtils-parse-e: ",e);
        }
        return null;
    }

    /**
     * Always returns a non-null list in input order; elements that are null, empty, or that parse
     * rejects are dropped.
     */
    public static List<UserInfo> parseUserInfo(List<Map<String, Object>> userMapList){
        List<UserInfo> infoList = new ArrayList<>();
        if(userMapList == null || userMapList.size() < 1)
            return infoList;
        for(Map<String, Object> map : userMapList){
            if(map != null && map.size() >= 1) {
                // Each element keeps its user fields under "userInfo", so the id and the map
                // handed to parse both come from that nested map.
                Map<String, Object> userInfoMap = ECKSafe.mapForMapKey(map,"userInfo");
                String userId = ECKSafe.stringForMapKey(userInfoMap,"userId");
                UserInfo user = parse(userId,userInfoMap);
                if(user == null) {
                    continue;
                }
                infoList.add(user);
            }
        }
        return infoList;
    }
}

/*
 * Validation and parsing helpers for user data. The check overloads report whether a string, a
 * user, a relation or a parameter map holds usable content. parse builds a UserInfo from an id
 * plus a loosely typed map, copying only the keys that are present. parse catches every exception
 * and returns null, so a caller gets a filled object, an id-only object or null.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.cyvalia.service.model.UserInfo;
import com.cyvalia.service.model.UserRelationInfo;

import java.util.Map;

public class UserUtils {

    /**
     * True for any non-empty string, so whitespace such as " " counts as content here, unlike in
     * the UserInfo overload.
     */
    public static boolean check(String anyone){
        return !TextUtils.isEmpty(anyone);
    }

    /**
     * The user id is trimmed first, so an id made only of spaces, e.g. "  ", becomes "" and fails
     * the check.
     */
    public static boolean check(UserInfo userInfo) {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUserId().trim());
    }

    /**
     * Passes only when the relation object is non-null and the relation id is non-empty.
     */
    public static boolean check(UserRelationInfo relationInfo){
        if (relationInfo == null || relationInfo.getUserRelation() == null){
            return false;
        }

        return  check(relationInfo.getUserRelationId());
    }

    public static boolean check(Map<String,Object> params){

        return params != null && !params.isEmpty();
    }
    /**
     * An empty id yields null, and a null or empty map yields a UserInfo carrying only the id.
     * Values are cast unchecked, so a value of the wrong type, e.g. an Integer under
     * lastUpdateTime, throws ClassCastException, which the catch turns into null.
     */
    public static UserInfo parse(String id, Map<String, Object> params) {
        try {
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            UserInfo userInfo = new UserInfo(id);

            if (params == null || params.isEmpty()) {
                return userInfo;
            }

            if (params.containsKey("userName")){
                userInfo.setUserName((String)params.get("userName"));
            }

            if (params.containsKey("headPicUrl")){
                userInfo.setPhotoUrl((String)params.get("headPicUrl"));
            }

            if (params.containsKey("lastUpdateTime")){
                userInfo.setLastUpdateTime((Long) params.get("lastUpdateTime"));
            }

            if (params.containsKey("serverId")){
                userInfo.setServerId((Integer) params.get("serverId"));
            }
            if (params.containsKey("allianceId")){
                userInfo.setAllianceId((String)params.get("allianceId"));
            }

            // The map's short alliance name is the value stored as the alliance name.
            if (params.containsKey("allianceShortName")){
                userInfo.setAllianceName((String)params.get("allianceShortName"));
            }

            if (params.containsKey("allianceRank")){
                userInfo.setAllianceRank((Integer) params.get("allianceRank"));
            }

            if (params.containsKey("cityLevel")){
                userInfo.setCityLevel((Integer) params.get("cityLevel"));
            }

            if (params.containsKey("userLanguage")){
                userInfo.setUserLanguage((String)params.get("userLanguage"));
            }

            if (params.containsKey("lordLevel")){
                userInfo.setLordLevel((Integer) params.get("lordLevel"));
            }

            if (params.containsKey("cityLevel")){
                userInfo.setCityLevel((Integer) params.get("cityLevel"));
            }

            if (params.containsKey("extra")){
                userInfo.setExtra((String) params.get("extra"));
            }

            return userInfo;
        } catch (Exception e) {
            return null;
        }
    }
}

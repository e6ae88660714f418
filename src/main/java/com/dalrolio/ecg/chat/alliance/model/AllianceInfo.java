package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The alliance the game hands in (ChatSDKManager.updateAllianceInfo, JSON): id, short name and members.
 */
public class AllianceInfo {

    @SerializedName("allianceId")
    private String allianceId;

    @SerializedName("allianceShortName")
    private String allianceShortName;

    @SerializedName("allianceMembers")
    private List<UserInfo> allianceMembers;

    public String getAllianceId() {
        return allianceId;
    }

    public String getAllianceShortName() {
        return allianceShortName;
    }

    /**
     * Never null: no members in the JSON gives an empty list.
     */
    public List<UserInfo> getAllianceMembers() {
        return allianceMembers == null ? new ArrayList<UserInfo>() : allianceMembers;
    }
}

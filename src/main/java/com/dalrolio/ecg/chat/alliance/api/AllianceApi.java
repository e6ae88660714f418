/*
 * Alliance operations: five fire-and-forget calls that report nothing back, and one that returns a
 * Single of the alliance's members for the caller to subscribe to.
 */
package com.dalrolio.ecg.chat.alliance.api;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.alliance.model.AllianceOperation;

import io.reactivex.Single;

import java.util.List;

public interface AllianceApi {
    void create(String allianceId, UserInfo user);

    void destroy(String allianceId, UserInfo user);

    void levelChange(String allianceId, UserInfo user, AllianceOperation operationData);

    void join(String allianceId, UserInfo user, AllianceOperation operationData);

    void exit(String allianceId, UserInfo user, AllianceOperation operationData);

    //请求联盟成员信息
    public Single<List<UserInfo>> requestAllianceMembers(String allianceId, UserInfo userInfo);
}

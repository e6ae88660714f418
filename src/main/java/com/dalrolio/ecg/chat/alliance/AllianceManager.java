/*
 * Keeps one process-wide copy of the current alliance's id, short name and member list, and
 * answers member lookups from that list. The list is filled either from a JSON payload by
 * updateAllianceInfo, or by requestAllianceMembers, which delivers the server's answer on the main
 * thread to setAllianceMembers for sorting by descending rank. Each field is volatile and is
 * replaced as a whole reference, so a reader sees either the old list or the new one.
 */
package com.dalrolio.ecg.chat.alliance;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.alliance.api.impl.AllianceApiImpl;
import com.dalrolio.ecg.chat.alliance.model.AllianceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * 联盟管理者
 * </p>
 *
 */
public class AllianceManager {
    public static final int R1 = 1;
    public static final int R2 = 2;
    public static final int R3 = 3;
    public static final int R4 = 4;
    public static final int R5 = 5;
    private static final String TAG = "AllianceManager";

    /**
     * The instance is built when getInstance first touches this holder class, and JVM class
     * initialisation makes that happen once, even across threads.
     */
    private static class Instance {
        public static final AllianceManager instance = new AllianceManager();
    }

    public static AllianceManager getInstance() {
        return Instance.instance;
    }

    private volatile String mAllianceId;

    private volatile String mAllianceShortName;

    /**
     * Starts as an empty list so getAllianceMembers does not return null before any update; later
     * it may hold an unmodifiable view, a plain ArrayList or the caller's own list.
     */
    private volatile List<UserInfo> mAllianceMembers = new CopyOnWriteArrayList<>();

    @NonNull
    private final AllianceApi mApi;

    private AllianceManager() {
        mApi = new AllianceApiImpl();
    }

    public void updateAllianceInfo(String jsonData) {
        try {
            // Id and short name are assigned before the members, so if the member step throws, the
            // catch only logs and the new id and name sit beside the old list. Members from JSON
            // are not sorted here, unlike in setAllianceMembers.
            final AllianceInfo allianceInfo = JSONHelper.fromJson(jsonData, AllianceInfo.class);
            mAllianceId = allianceInfo.getAllianceId();
            mAllianceShortName = allianceInfo.getAllianceShortName();
            mAllianceMembers = Collections.unmodifiableList(allianceInfo.getAllianceMembers());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "allianceMembers.size: " + mAllianceMembers.size());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateAllianceInfo err: ", e);
        }
    }

    /**
     * 根据用户ID,得到用户UserInfo
     *
     * @param userId 用户唯一标识
     * @return 用户UserInfo
     */
    @Nullable
    public UserInfo getAllianceMember(String userId) {
        // Linear scan returning the first member whose id equals userId; a null or empty id, null
        // entries and members without an id all end in null.
        if (!TextUtils.isEmpty(userId)) {
            final List<UserInfo> allianceMembers = getAllianceMembers();
            if (allianceMembers != null) {
                for (UserInfo allianceMember : allianceMembers) {
                    if (allianceMember != null && allianceMember.getUserId() != null && allianceMember.getUserId().equals(userId)) {
                        return allianceMember;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 得到联盟成员的信息列表
     *
     * @return 联盟成员列表
     */
    public List<UserInfo> getAllianceMembers() {
        return mAllianceMembers;
    }

    /**
     * 得到联盟的api
     *
     * @return 联盟api
     */
    public AllianceApi getAllianceApi() {
        return mApi;
    }

    /**
     * 设置联盟成员信息
     *
     * @param members 联盟成员，详见@link{@link UserInfo}
     */
    public void setAllianceMembers(List<UserInfo> members) {
        // Null or empty input stores a fresh empty list; otherwise the caller's list is sorted in
        // place and stored by reference, so later changes to it show up here.
        if (members == null || members.size() <= 0) {
            mAllianceMembers = new ArrayList<>();
        } else {
            //列表排序
            Collections.sort(members, new UserInfoComparator());//排序
            mAllianceMembers = members;
        }
    }



    /**
     * 向服务器请求联盟成员信息
     *
     * @param allianceId
     * @param user
     */
    public void requestAllianceMembers(String allianceId, UserInfo user) {
        // The request runs on an IO thread and the result is stored on the main thread; on error
        // only a log entry is written and the current members stay.
        mApi.requestAllianceMembers(allianceId, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> userInfos) throws Exception {
                        setAllianceMembers(userInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SDKLog.e(TAG, "requestAllianceMembers err: ", new Exception(throwable));
                    }
                });
    }


    /**
     * Highest rank first, because the right-hand rank is compared against the left: ranks 1, 5, 3
     * sort to 5, 3, 1.
     */
    public static class UserInfoComparator implements Comparator<UserInfo> {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            Integer left = lhs.getAllianceRank();
            //右边->左边,顺序，从数值大的排在前面，数值小的排在后面
            return Integer.valueOf(rhs.getAllianceRank()).compareTo(left);
        }
    }
}

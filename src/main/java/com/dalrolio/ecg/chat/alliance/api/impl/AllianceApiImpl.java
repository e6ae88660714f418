/*
 * Sends alliance changes and member queries to the chat service through Retrofit, signing each
 * request with the app id and the server API secret. Create, destroy, levelChange, join and exit
 * all send the same kind of level-change body through service.levelChane, differing only in the
 * user id, the old and new values, and where the server id comes from. These five subscribe
 * themselves, map the reply to a boolean and print it, so callers get no result.
 * requestAllianceMembers instead returns an unsubscribed Single that turns the server's member
 * records into UserInfo objects.
 */
package com.dalrolio.ecg.chat.alliance.api.impl;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.alliance.api.AllianceService;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.alliance.model.AllianceOperation;
import com.dalrolio.ecg.chat.alliance.model.OperationData;
import com.dalrolio.ecg.chat.alliance.model.OperationParam;
import com.dalrolio.ecg.chat.alliance.model.OperationResult;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllianceApiImpl implements AllianceApi {
    /**
     * Passed as the first argument of every service request made here.
     */
    public static final int GAME_TYPE = 9;
    private Retrofit retrofit;
    private AllianceService service;

    public AllianceApiImpl() {
        // Built once per instance: requests share HttpManager's HTTP client, bodies go through
        // Gson, and service methods return RxJava 2 types such as Single.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://chat-service.example/chat_v2/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(AllianceService.class);
    }

    @Override
    public void create(String allianceId, UserInfo user) {
        // A SignInfo is built for every call from the app id and the server API secret; its app
        // id, time and sign go out as request arguments.
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        //旧等级-1，新等级5
        OperationParam param = new OperationParam(new OperationData(user.getUserId(), -1, 5));
        // The server id comes from the user argument, as in destroy, join and exit. Only a success
        // consumer is subscribed below, so a failed request never reaches it and goes to RxJava's
        // global error handler; results are printed to standard output with the operation name as
        // prefix.
        service.levelChane(GAME_TYPE, user.getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param)
                .map(new Function<OperationResult, Boolean>() {
                    //操作是否成功就是用return的success这个变量
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        // A null reply counts as failure, so the printed value is false unless the
                        // server reports success.
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        System.out.println("create:" + result);
                    }
                });
    }


    @Override
    public void destroy(String allianceId, UserInfo user) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        //旧等级5，新等级-1
        OperationParam param = new OperationParam(new OperationData(user.getUserId(), 5, -1));
        service.levelChane(GAME_TYPE, user.getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param)
                .map(new Function<OperationResult, Boolean>() {
                    //操作是否成功就是用return的success这个变量
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        System.out.println("destroy:" + result);
                    }
                });
    }

    @Override
    public void levelChange(String allianceId, UserInfo user, AllianceOperation operationData) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        // Unlike create and destroy, the user id and both levels come from operationData rather
        // than the user argument, so operationData and its user must not be null.
        OperationParam param = new OperationParam(new OperationData(operationData.getUser().getUserId(), operationData.getOldValue(), operationData.getNewValue()));
        // The server id comes from the current user held by UserManager, and the user argument is
        // not read in this method.
        service.levelChane(GAME_TYPE, UserManager.getInstance().getCurrentUser().getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param)
                .map(new Function<OperationResult, Boolean>() {
                    //操作是否成功就是用return的success这个变量
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        System.out.println("levelChange:" + result);
                    }
                });

    }

    @Override
    public void join(String allianceId, UserInfo user, AllianceOperation operationData) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        // The body is the same as in levelChange: operationData's user id and levels pass through
        // unchanged, so the caller chooses the values that mean joining.
        OperationParam param = new OperationParam(new OperationData(operationData.getUser().getUserId(), operationData.getOldValue(), operationData.getNewValue()));
        service.levelChane(GAME_TYPE, user.getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param)
                .map(new Function<OperationResult, Boolean>() {
                    //操作是否成功就是用return的success这个变量
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        System.out.println("join:" + result);
                    }
                });

    }


    @Override
    public void exit(String allianceId, UserInfo user, AllianceOperation operationData) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        // Built the same way as in join; on this side only the printed label tells an exit from a
        // join.
        OperationParam param = new OperationParam(new OperationData(operationData.getUser().getUserId(), operationData.getOldValue(), operationData.getNewValue()));
        service.levelChane(GAME_TYPE, user.getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param)
                .map(new Function<OperationResult, Boolean>() {
                    //操作是否成功就是用return的success这个变量
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        System.out.println("exit:" + result);
                    }
                });

    }

    /**
     * 请求联盟成员
     * @param allianceId
     * @param userInfo
     * @return
     */
    @Override
    public Single<List<UserInfo>> requestAllianceMembers(String allianceId, UserInfo userInfo) {
        // No subscription happens here: the returned Single starts the request when the caller
        // subscribes, on whatever schedulers the caller chooses.
        String appId = ChatCommonManager.getInstance().getAppId();
        String chatApiSecret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo signInfo = new SignInfo(appId, chatApiSecret);
        // Unlike the level-change calls, this request has no body, only the game type, the user's
        // server id, the alliance id and the signature values.
        return service.requestAllianceMembers(GAME_TYPE, userInfo.getServerId(), allianceId, signInfo.getAppId(), signInfo.getTime(), signInfo.getSign())
                .map(new Function<Result<List<AllianceMembersInfo>>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Result<List<AllianceMembersInfo>> listResult) throws Exception {
                        // Null data gives an empty list; otherwise each record's UserInfo is added
                        // in server order, and a record whose UserInfo is null adds a null entry.
                        List<AllianceMembersInfo> list = listResult.getData();
                        List<UserInfo> result = new ArrayList<UserInfo>();
                        if (list != null) {
                            for (AllianceMembersInfo allianceMembersInfo : list) {
                                result.add(allianceMembersInfo.getUserInfo());
                            }
                        }
                        return result;
                    }
                });
    }
}

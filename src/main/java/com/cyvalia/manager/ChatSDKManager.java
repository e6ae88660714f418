/*
 * Exposes static entry points for Unity or native Android callers and routes them to one lazily
 * created singleton holding the current chat API object and game context. Initialization builds a
 * UserInfo from flat arguments and tears down the previous API when a different user was active.
 * It then initializes the common manager and a new API, skipping the API's own init when the same
 * user is already marked initialized unless the game config forces it. Message, query and profile
 * calls go through getChatSDKApi and so need initSDK first, while room, lifecycle and ban-time
 * calls go straight to other managers. The current user id and init flag are shared under mLock.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.transport.ChatRoomManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;

/**
 * use to manage ChatSDK.  外部接口对象，unity+原生
 */
public class ChatSDKManager {
	private static final String TAG = "ChatSDKManager";
	public static final int RETRY_COUNT = 3;

	/**
	 * Null until the first initSDK, which is what showChatActivity checks; every initSDK call
	 * replaces it with a new ChatSDKApiImpl.
	 */
	private ChatSDKApi mChatSDKApi;
	/**
	 * Rebuilt on each initSDK from the game id and Unity callback; its config decides whether init
	 * is forced, and tests can swap it through setGameContext.
	 */
	private GameContext mGameContext;

	/**
	 * Id of the user last marked initialized; read together with mInit under mLock and written
	 * only by setInitState.
	 */
	private String mCurrentUserId;
	private boolean mInit;
	/**
	 * Guards mCurrentUserId and mInit so isOtherUser and hasInit always see a matching id and flag
	 * pair.
	 */
	private final Object mLock = new Object();

	/**
	 * Holder class: the JVM loads it on the first get(), so the instance is created lazily and
	 * only once without explicit locking.
	 */
	private static class InstanceHolder {
		private static final ChatSDKManager instance = new ChatSDKManager();
	}

	public static ChatSDKManager get() {
		return InstanceHolder.instance;
	}

	private ChatSDKManager() {
	}


	public ChatSDKApi getChatSDKApi() {
		return mChatSDKApi;
	}

	public GameContext getGameContext() {
		return mGameContext;
	}

	@VisibleForTesting
	public void setGameContext(GameContext gameContext) {
		mGameContext = gameContext;
	}

	/**
	 * Order matters: destroy the old user's API, init the common manager, create the new API and
	 * context, then run the API init only if needed and record the user.
	 */
	private void initSDK(Activity activity,
						  String appId, String appKey,
						  UserInfo user, String gameId,
						  UnityFunCall unityFunCall) {
		// 如果之前初始化的是其他用户，先销毁
		if (isOtherUser(user.getUserId()) && mChatSDKApi != null) {
			// Runs before the field is reassigned below, since afterwards the old API object is no
			// longer reachable from here.
			mChatSDKApi.destroySDK();
		}
		ChatCommonManager.getInstance().init(activity, appId, appKey, user);
		// A new API object and game context are created on every call, ahead of the
		// already-initialized check, so even the early return below leaves these fresh instances
		// in the fields.
		mChatSDKApi = new ChatSDKApiImpl();
		mGameContext = new GameContext(gameId, unityFunCall);
		
		// Unless forced, a repeat call for the recorded user stops here; e.g. with "A" recorded
		// and mInit true, a call for "A" returns before AvatarHelper and the API init run.
		if(!mGameContext.getConfig().isForceInit()) {
			if (hasInit(user.getUserId())) {
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "Current user: " + user.getUserId() + " has init.");
				}
				return;
			}
		} else {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "Game user : " + user.getUserId() + " force init sdk.");
			}
		}

		// Adjusts the user's avatar URL before it reaches the API; updateUser does the same step.
		AvatarHelper.compatibleAvatarUrl(user);

		mChatSDKApi.initSDK(user);
		// Recorded only after the API init returns, so if that call throws, the user is not marked
		// initialized.
		setInitState(user.getUserId(), true);
	}

	/**
	 * Uses whatever API the last initSDK created; no init state is checked here.
	 */
	private void updateUser(UserInfo user) {
		AvatarHelper.compatibleAvatarUrl(user);
		mChatSDKApi.updateUser(user);
	}

	/**
	 * True only when some user is initialized and the id differs: with "A" initialized, "B" gives
	 * true and "A" false; with nothing initialized it is always false.
	 */
	private boolean isOtherUser(String userId) {
		synchronized (mLock) {
			if (hasInit(mCurrentUserId)) {
				return !mCurrentUserId.equals(userId);
			}
			return false;
		}
	}

	/**
	 * An empty or null recorded id gives false, and a null userId also gives false because
	 * equals(null) is false.
	 */
	private boolean hasInit(String userId) {
		synchronized (mLock) {
			return !TextUtils.isEmpty(mCurrentUserId)
					&& mCurrentUserId.equals(userId)
					&& mInit;
		}
	}

	/**
	 * Writes id and flag together under the lock; the shown code only ever passes true.
	 */
	private void setInitState(String userId, boolean init) {
		synchronized (mLock) {
			mCurrentUserId = userId;
			mInit = init;
		}
	}

	/**
	 * init sdk
	 * @param activity activity
	 */
	public static void initSDK(Activity activity,
							   String sdkUserId,
							   String sdkToken,
							   String userId,
							   String userName,
							   String icon,
							   long registerTime,
							   int vipLevel,
							   int power,
							   String allianceId,
							   int allianceRank,
							   String allianceName,
							   String country,
							   int avatarVer,
							   String extra,
							   UnityFunCall unityFunCall) {
		// Same as the longer overload with a null gameId.
		initSDK(activity, sdkUserId, sdkToken, userId, userName, icon, registerTime, vipLevel, power, allianceId,
				allianceRank, allianceName, country, avatarVer, extra, null, unityFunCall);
	}

	/**
	 * init sdk
	 * @param activity activity
	 */
	public static void initSDK(Activity activity,
							   String sdkUserId,
							   String sdkToken,
							   String userId,
							   String userName,
							   String icon,
							   long registerTime,
							   int vipLevel,
							   int power,
							   String allianceId,
							   int allianceRank,
							   String allianceName,
							   String country,
							   int avatarVer,
							   String extra, String gameId,
							   UnityFunCall unityFunCall) {
		// sdkUserId and sdkToken are passed on as the appId and appKey given to
		// ChatCommonManager.init.
		UserInfo user = new UserInfo(userId, userName, icon, registerTime, vipLevel, power, allianceId, allianceRank,
				allianceName, country, avatarVer, extra);
		get().initSDK(activity, sdkUserId, sdkToken, user, gameId, unityFunCall);
	}

	/**
	 * update user ,when some of user information changed
	 */
	public static void updateUser(String userId, String userName, String icon, long registerTime, int vipLevel,
										int power, String allianceId, int allianceRank, String allianceName, String country, int avatarVer, String extra) {
		// Builds a new UserInfo with the same field order as initSDK and hands it to the API as a
		// replacement.
		UserInfo user = new UserInfo(userId, userName, icon, registerTime, vipLevel, power, allianceId,
				allianceRank, allianceName, country, avatarVer, extra);
		get().updateUser(user);
	}

	/**
	 * 显示聊天界面
	 *
	 * @param channelType 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param arg 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 */

	public static void showChatActivity(Activity activity, int channelType, String arg) {
		// This is the only entry point that checks for a missing API; the view is added through
		// FragmentUtil, not through the API's own showChatActivity.
		if (get().getChatSDKApi() != null) {
			FragmentUtil.addChatView(activity, ChannelType.fromInt(channelType), arg);
		}
	}

	/**
	 * 发送文本消息，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param channelTypeValue 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param identify 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 * @param content 消息内容 utf8格式
	 * @param type encode，json消息类型
	 */
	public static void sendMessage(int channelTypeValue, String identify, String content, String type) {
		get().getChatSDKApi().sendMessage(channelTypeValue, identify, content, MessageShowType.TEXT, type, 0, null);
	}

	/**
	 * 发送消息，包括纯文本，json消息，自定义消息
	 * @param channelTypeValue 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param identify 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 * @param content 消息内容 utf8格式
	 * @param type 如果是json消息，则传递給第三方的消息类型
	 * @param ext 如果是json消息，则是传递給第三方的实际消息
	 */
	public static void sendMessage(int channelTypeValue, String identify, String content, int type, String ext, int retryCount, String callback) {
		// The int type is converted with MessageShowType.fromInt; retryCount and callback go to
		// the API untouched.
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "sendMessage-channelType:" + channelTypeValue + ",channelId:" + identify + ",content:" + content);
		}
		get().getChatSDKApi().sendMessage(channelTypeValue, identify, content, MessageShowType.fromInt(type), ext, retryCount, callback);
	}

	/**
	 * 查询历史消息，包括：聚落，联盟，组队频道，私聊，AI频道
	 *
	 * @param channelType 要查询的频道种类，1,聚落，2,联盟，3,组队频道，6,私聊，9,AI聊天,12 pk聊天
	 * @param identify 频道id， 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传admerPK_xxx。不能为空
	 * @param time 查询的消息UTC时间，精度为毫秒
	 * @param count 查询数量
	 * @param next true:向后查询，false:向前查询
	 */
	public static synchronized String queryHistoryMessage(int channelType, String identify, long time, int count, boolean next) {
		// The method is synchronized on the class, so concurrent history queries run one at a
		// time; the full JSON result is logged when debug logging is on.
		String str = get().getChatSDKApi().queryHistoryMessage(channelType, identify, time, count, next);
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "queryHistoryMessage json:" + str);
		}
		return str;
	}

	/**
	 * 获取最新消息，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param channelTypeValue 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 * @param identify 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 */
	public static String queryLastMessage(int channelTypeValue, String identify) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "queryLastMessage-channelType:" + channelTypeValue + ",channelId" + identify);
		}
		// Dereferences the API directly, so initSDK must have run first.
		return get().getChatSDKApi().queryLastMessage(channelTypeValue, identify);

	}

	/**
	 * 获取最新消息，包括：联盟，私聊
	 * @param tagType 频道标签，包括：联盟，私聊
	 */
	public static String queryLastMessage(int tagType) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "queryLastMessage-tabType:" + tagType);
		}
		// Queries by tab type alone rather than by one channel id.
		return get().getChatSDKApi().queryLastMessage(tagType);
	}


	/**
	 * 前后台切换通知
	 * @param background true:后台，false:前台
	 */
	public static void onApplicationPause(boolean background) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "onApplicationPause:" + background);
		}
		// The common manager is told first, then the transport re-checks its socket for the new
		// foreground or background state.
		ChatCommonManager.getInstance().onApplicationPause(background);
		ChatTransportManager.getInstance().checkSocketStatus(background);
	}

	/**
	 * 加入全局聊天室
	 */
	public static void joinGlobalRoom() {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "joinGlobalRoom-");
		}
		ChatRoomManager.joinGlobalRoom();
	}

	/**
	 * 加入指定语言的聊天室
	 * @param language 语言
	 */
	public static void joinSpecialRoom(String language) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "joinSpecialRoom-language" + language);
		}
		ChatRoomManager.joinSpecialRoom(language);
	}

	/**
	 * 加入聊天室
	 * @param identity 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 * @param channelType 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 */
	public static void joinRoom(String identity, int channelType) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "joinRoom-channelId" + identity + "channelType," + channelType);
		}
		// Room calls go straight to ChatRoomManager without the API object; the int type is
		// converted with ChannelType.fromInt.
		ChatRoomManager.joinRoom(identity, ChannelType.fromInt(channelType));
	}

	/**
	 * 退出聊天室
	 * @param identity 频道id, 如果是个人，传uid,如果是联盟，传联盟id，如果是组队，传组队id,如果是aichat 传AIId,如果是pk, 传
	 * @param channelType 频道类型，包括：聚落，联盟，组队频道，私聊，AI频道
	 */
	public static void quitRoom(String identity, int channelType) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "quitRoom-channelId" + identity + "channelType," + channelType);
		}
		ChatRoomManager.quitRoom(identity, ChannelType.fromInt(channelType));
	}

	/**
	 * 是否在聊天界面
	 * @param activity activity
	 */
	public static boolean isInChat(Activity activity) {
		// Also needs initSDK to have run, since the API is used without a null check.
		return get().getChatSDKApi().isInChat(activity);
	}

	/**
	 * 更新联盟信息
	 * @param allianceId allianceId
	 */
	public static void updateAllianceInfo(String allianceId) {
		get().getChatSDKApi().updateAllianceInfo(allianceId);
	}

	public static void reportAvatar(String icon) {
		get().getChatSDKApi().reportAvatar(icon);
	}

	public static long getUserBanEndTime() {
		// Read from UserManager rather than from the API object.
		long endTime = UserManager.getInstance().getBanToTime();
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "getUserBanEndTime : " + endTime);
		}
		return endTime;
	}
}

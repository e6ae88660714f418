/*
 * Keeps the chat UI's fragment state in one process-wide instance: the fragment now shown, the
 * FrameLayout that hosts chat fragments and the main chat fragment. addChatView runs on the UI
 * thread and either creates the container inside the activity's content view or shows the stored
 * one again. It then opens a chat or the main fragment through switchFragment, which hides the old
 * fragment, adds or shows the new one in R.id.chat_framelayout and can record a back stack entry.
 * onBackStack and onCloseStack pop that stack and clear the stored references. The back stack
 * count is what addChatView checks to decide whether the container must be prepared again.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;

import skin.support.utils.ContextUtil;

/**
 * 首页Fragment工具类
 *
 **/
public class FragmentUtil {
	private static final String TAG = "FragmentUtil";
	// 当前的fragment
	private Fragment nowFragment;
	// 承载聊天Fragment的容器
	private FrameLayout chatFrameLayout;
	private ChatMainFragment chatMainFragment;

	/**
	 * Holder idiom: the instance is created when get() first touches this class, and JVM class
	 * initialisation makes that happen once even across threads.
	 */
	private static class InstanceHolder {
		private static final FragmentUtil instance = new FragmentUtil();
	}

	private FragmentUtil() {
	}

	public static FragmentUtil get() {
		return InstanceHolder.instance;
	}

	/**
	 * With the save-state switch on and a restored activity, one pop is queued per back stack
	 * entry. popBackStack only enqueues the pop, so the count in the loop condition does not drop
	 * while the loop runs.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// 只有存在saveInstanceState的情况下，才会去修改Fragment状态
		if (SwitchManager.get().isSaveStateOp() && savedInstanceState != null) {
			FragmentManager fm = activity.getFragmentManager();
			for (int index = 0; index < fm.getBackStackEntryCount(); ++index) {
				fm.popBackStack();
			}
		}
	}

	public Fragment getNowFragment() {
		return nowFragment;
	}

	public void setNowFragment(Fragment nowFragment) {
		this.nowFragment = nowFragment;
	}

	public FrameLayout getChatFrameLayout() {
		return chatFrameLayout;
	}

	public void setChatFrameLayout(FrameLayout chatFrameLayout) {
		this.chatFrameLayout = chatFrameLayout;
	}

	/**
	 * 设置聊天区域宽度
	 *
	 * @param width
	 */
	public void setChatFrameLayoutWidth(int width) {
		// Does nothing until the container exists. The width is in pixels, the height fills the
		// parent and the container is anchored top-start, as when addChatView builds it.
		if (chatFrameLayout != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.START | Gravity.TOP;
			chatFrameLayout.setLayoutParams(params);
		}
	}

	public ChatMainFragment getChatMainFragment() {
		return chatMainFragment;
	}

	public void setChatMainFragment(ChatMainFragment chatMainFragment) {
		this.chatMainFragment = chatMainFragment;
	}

	/**
	 * Fragment之间切换
	 *
	 * @param fm
	 * @param fromFragment
	 * @param toFragment
	 */
	public void switchFragment(FragmentManager fm, Fragment fromFragment, Fragment toFragment) {
		switchFragment(fm, fromFragment, toFragment, true);
	}

	/**
	 * Fragment之间切换
	 *
	 * @param fm
	 * @param fromFragment
	 * @param toFragment
	 * @param addToBackStack 是否将Fragment加入BackStack
	 */
	public void switchFragment(FragmentManager fm, Fragment fromFragment, Fragment toFragment, boolean addToBackStack) {
		try {
			// A null target ends the call before anything is hidden. Any exception below is logged
			// and swallowed, so callers never see a failed switch.
			if (toFragment == null) {
				return;
			}
			// Compared by identity: asking for the fragment already shown adds no second copy and
			// no extra back stack entry.
			if (toFragment == nowFragment) {
				return;
			}
			// 切换页面前先收起软键盘
			if (null != chatFrameLayout) {
				UILibUtils.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
			}
			FragmentTransaction ft = fm.beginTransaction();
			if (fromFragment != null) {
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "switchFragment,fromFragment.toString():" + fromFragment.toString());
				}
				ft.hide(fromFragment);
			}

			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "switchFragment,toFragment.toString():" + toFragment.toString());
			}
			nowFragment = toFragment;
			// A fragment not yet added goes into the container whose id addChatView assigns. One
			// already added is only shown again, so its view and state are kept.
			if (!toFragment.isAdded()) {
				// 显式地命名每个Fragment的根View需要的唯一标识符。多Fragment分别在单个的FrameLayout中
				ft.add(R.id.chat_framelayout, toFragment);
			} else {
				ft.show(toFragment);
			}

			if (addToBackStack) {
				// Each switch with addToBackStack true adds one unnamed entry. onBackStack pops
				// entries one at a time, and addChatView reads their count.
				ft.addToBackStack(null);
			}
			// The remote switch selects commitAllowingStateLoss, which does not throw when the
			// activity state is already saved. Plain commit throws IllegalStateException in that
			// case, and the catch below logs it.
			if (SwitchManager.get().isEnable("android_fragment_commit_allow_state_loss")) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "switchFragment", e);
		}
	}

	/**
	 * GONE hides the container but leaves fragments and back stack in place. A later addChatView
	 * then sees a non-zero count and only makes the container visible again.
	 */
	public void hideChatFrameLayout() {
		if (null != chatFrameLayout) {
			chatFrameLayout.setVisibility(View.GONE);
			UILibUtils.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
		}
	}

	public FragmentManager getActivityFragmentManager() {
		return ChatCommonManager.getInstance().getActivity().getFragmentManager();
	}

	/**
	 * popBackStackImmediate runs the pop synchronously, so the count read next already reflects
	 * it. With one entry, the pop leaves 0 and, if the switch is on, the game is told the chat UI
	 * closed.
	 */
	public void onBackStack(Fragment fragment) {
		try {
			FragmentManager fm = ChatCommonManager.getInstance().getActivity().getFragmentManager();

			if (fm != null && fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			}

			//聊天有可能被统统关闭,通知游戏
			if (SwitchManager.get().isNotifyGameChatUIStatus() && fm.getBackStackEntryCount() == 0) {
				UnityManager.get().getAPI().notifyChatUIStatus(false);
			}
			// Both references are cleared only when the fragment passed in is a ChatMainFragment.
			if (fragment instanceof ChatMainFragment) {
				nowFragment = null;
				chatMainFragment = null;
			}
		} catch (Exception e) {
			if(SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG,"onBack-e:"+e);
			}
		}
	}

	/**
	 * The count is read once and that many synchronous pops empty the stack. Clearing nowFragment
	 * afterwards stops switchFragment's identity check from skipping the next fragment. Unlike
	 * onBackStack, no status goes to the game.
	 */
	public void onCloseStack() {
		try {
			FragmentManager fm = ChatCommonManager.getInstance().getActivity().getFragmentManager();
			int count = fm.getBackStackEntryCount();
			if(SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "onClose()-before-getBackStackEntryCount:" + count);
			}
			for (int i = 0; i < count; i++) {
				fm.popBackStackImmediate();
			}
			nowFragment = null;
			chatMainFragment = null;
		} catch (Exception e) {
			if(SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG,"onClose-e:"+e);
			}
		}
	}

	/**
	 * 显示聊天界面
	 *
	 * @param activity
	 */
	public static void addChatView(final Activity activity, final ChannelType channelType, final String channelId) {
		// runOnUiThread runs the block at once on the UI thread and posts it otherwise. So the dot
		// at the end runs after the block when the caller is on the UI thread, and usually before
		// it when the caller is not.
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d("ChatTimer", "time-start:" + System.currentTimeMillis());
		}

		//在UI线程上第一时间来执行显示聊天打点的时间
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatApiManager.getInstance().getChatDotManager().openChatViewBeginTime = System.currentTimeMillis();
				ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatFrameLayout_begin_time");
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "addChatView()-chatFrameLayout：" + FragmentUtil.get().getChatFrameLayout());
				}
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "addChatView()-nowFragment：" + FragmentUtil.get().getNowFragment());
				}
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "addChatView()-getBackStackEntryCount:" + activity.getFragmentManager().getBackStackEntryCount());
				}
				FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
				// An empty back stack is taken to mean no chat page is showing. The stored
				// container is reused if there is one, otherwise a new one is built.
				if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
					//当回退栈为空时，需要准备聊天容器并重新添加页面
					if (null != FragmentUtil.get().getChatFrameLayout()) {
						FragmentUtil.get().getChatFrameLayout().setVisibility(View.VISIBLE);
					} else {
						final int chatFrameId = R.id.chat_framelayout;
						FrameLayout frameLayout = new FrameLayout(activity);
						int chatWidth = 0;
						// Width = real screen width times a fraction resource chosen by
						// orientation. For example, a width of 1080 px with a fraction of 0.5
						// gives 540 px.
						if (UILibUtils.isActivityLandscape(activity)) {
							chatWidth = (int) (UILibUtils.getScreenRealWidth(activity) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
						} else {
							chatWidth = (int) (UILibUtils.getScreenRealWidth(activity) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));
						}
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(chatWidth, ViewGroup.LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.START | Gravity.TOP;
						frameLayout.setLayoutParams(params);
						// This id must match the one switchFragment passes to ft.add, or the
						// fragment has no container to go into.
						frameLayout.setId(chatFrameId);
						FragmentUtil.get().setChatFrameLayout(frameLayout);
						contentView.addView(frameLayout);
						// Fixing LTR makes Gravity.START resolve to the left edge even under a
						// right-to-left locale.
						frameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					}
					ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatFrameLayout_finish_time");

					// A direct chat opens only for SINGLE or GROUP with a non-empty id. Any other
					// case builds the main fragment and stores it so onBackStack and onCloseStack
					// can clear it.
					if ((ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType) && !TextUtils.isEmpty(channelId)) {
						ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_gotoChat_begin_time");
						gotoChat(activity, channelType, channelId);
						ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_gotoChat_finish_time");
					} else {
						ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatMainFragment_begin_time");
						final ChatMainFragment fragment = ChatMainFragment.newInstance(channelType, channelId);
						FragmentUtil.get().setChatMainFragment(fragment);
						FragmentUtil.get().switchFragment(activity.getFragmentManager(), null, fragment);
						ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatMainFragment_finish_time");
					}
				} else {
					if (null != FragmentUtil.get().getChatFrameLayout()) {
						FragmentUtil.get().getChatFrameLayout().setVisibility(View.VISIBLE);
					}
					// With pages already stacked, ALLIANCE_MANAGEMENT_GROUP is also accepted. When
					// nothing matches, no fragment is pushed and the existing stack just becomes
					// visible.
					if ((ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) && !TextUtils.isEmpty(channelId)) {
						gotoChat(activity, channelType, channelId);
					}
				}
				ChatApiManager.getInstance().getChatDotManager().dot(activity, "addChatView");
				ChatTransportManager.getInstance().reconnectWebSocket(false);
				if(SwitchManager.get().isNotifyGameChatUIStatus()) {
					UnityManager.get().getAPI().notifyChatUIStatus(true);
				}
			}
		});
		ChatApiManager.getInstance().getChatDotManager().dot(channelId, channelType);
	}

	/**
	 * A new ChatFragment is built on each call, so the identity check in switchFragment never
	 * skips it, and it always gets a back stack entry.
	 */
	private static void gotoChat(Activity activity, ChannelType channelType, String channelId) {
		ChatFragment fragment = ChatFragment.newInstance(channelId, channelType);
		FragmentUtil.get().switchFragment(activity.getFragmentManager(), null, fragment);
	}
}

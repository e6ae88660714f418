/*
 * One shared instance checks and requests the external-storage write permission. The
 * chekPermissions overloads store the caller's callback and report a pass at once, either below
 * Android 6.0 or when everything is already granted. Otherwise they start a system request with
 * code 100. The grant result arrives later through the caller's onRequestPermissionsResult, which
 * can reach the stored callback through getmPermissionsResult. A single dialog can send the user
 * to this app's system settings page.
 */
package com.dalrolio.ecg.chatui.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限判断工具类
 *
 **/
public class PermissionsUtil {
	private String TAG = "PermissionsUtil";
	/**
	 * 系统请求权限回调
	 */
	public interface IPermissionsResult {
		// 通过权限
		void passPermissons();

		// 拒绝权限
		void forbitPermissons();
	}

	/**
	 * The request code both overloads pass to requestPermissions, so the caller's result handler
	 * can recognise this request.
	 */
	public static final int mRequestCode = 100;//权限请求码
	public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static class InstanceHolder {
		static PermissionsUtil instance = new PermissionsUtil();
	}

	private PermissionsUtil() {
	}

	public static PermissionsUtil get() {
		return InstanceHolder.instance;
	}

	private IPermissionsResult mPermissionsResult;

	/**
	 * Checks against the activity ChatCommonManager currently holds, and gives false when it holds
	 * none.
	 */
	public boolean isSDCardPermissionAvaiable() {
		return isPermissionsAvaiable(permissions);
	}

	/**
	 * Stops at the first permission not granted. An empty array gives true.
	 */
	private static boolean isPermissionsAvaiable(String[] permissions) {
		if (ChatCommonManager.getInstance().getActivity() == null) {
			return false;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(ChatCommonManager.getInstance().getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param object            当前对象 Activity/Fragment
	 * @param permissionsCheck  检查权限的数组
	 * @param mPermissionsResult IPermissionsResult
	 */
	public void chekPermissions(Activity object, String[] permissionsCheck, @NonNull IPermissionsResult mPermissionsResult) {
		// Storing the callback first, on every path, replaces any earlier one, so only the latest
		// request's callback remains. Below API 23 there are no runtime permissions, so the pass
		// is reported at once.
		this.mPermissionsResult = mPermissionsResult;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 如果是Android6.0以下的，默认授权通过
			mPermissionsResult.passPermissons();
			return;
		}
		List<String> applyList = new ArrayList<>();
		for (String permission : permissionsCheck) {
			if (ContextCompat.checkSelfPermission(object, permission) != PackageManager.PERMISSION_GRANTED) {
				applyList.add(permission);
			}
		}
		// When any permission is missing, the whole permissionsCheck array is requested, not only
		// applyList. An empty array passes at once.
		if (applyList.size() > 0) {
			// 进行权限请求
			object.requestPermissions(permissionsCheck, mRequestCode);
		} else {
			mPermissionsResult.passPermissons();
		}
	}

	/**
	 * Same flow as the Activity overload. The grant check uses the fragment's activity, and the
	 * request goes through the fragment, so the result is delivered to that fragment.
	 */
	public void chekPermissions(Fragment object, String[] permissionsCheck, @NonNull IPermissionsResult mPermissionsResult) {
		this.mPermissionsResult = mPermissionsResult;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 如果是Android6.0以下的，默认授权通过
			mPermissionsResult.passPermissons();
			return;
		}
		List<String> applyList = new ArrayList<>();
		for (String permission : permissionsCheck) {
			if (ContextCompat.checkSelfPermission(object.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				applyList.add(permission);
			}
		}
		if (applyList.size() > 0) {
			// 进行权限请求
			object.requestPermissions(permissionsCheck, mRequestCode);
		} else {
			mPermissionsResult.passPermissons();
		}
	}

	private AlertDialog mPermissionDialog;
	public static boolean showSystemSetting = true;//是否支持显示系统设置权限设置窗口跳转

	public void showSystemPermissionsSettingDialog(final Activity activity) {
		// Returns without a dialog for a null or finishing activity, since a dialog cannot be
		// shown on one.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final String mPackName = activity.getPackageName();
		// The dialog is built once and then reused. Both buttons and any other cancel drop the reference,
		// so the next call builds a fresh dialog for the activity passed then.
		if (mPermissionDialog == null) {
			//提示框
			mPermissionDialog = new AlertDialog.Builder(activity)
					.setMessage("SD card permission is a necessary permission, or it will affect the use of some functions, please set!")
					.setPositiveButton("Set", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();
							try {
								// A "package:" URI with this app's package name opens its
								// app-details page in system settings. A failed startActivity is
								// only logged, and only in debug builds.
								Uri packageURI = Uri.parse("package:" + mPackName);
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
								activity.startActivity(intent);
							} catch (Exception e) {
								if (SDKLog.isDebugLoggable()) {
									SDKLog.d(TAG, "showSystemPermissionsSettingDialog-e:" + e.getMessage());
								}
							}

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Identity check: the field is cleared only if it still holds this
							// dialog. When cancelPermissionDialog starts the cancel, it nulls the
							// field itself, so the field ends up null either way.
							if (mPermissionDialog == dialog) {
								mPermissionDialog = null;
							}
						}
					}).create();
		}
		mPermissionDialog.show();
	}

	/**
	 * Cancels the dialog and drops the reference, so the next showSystemPermissionsSettingDialog
	 * builds a new one.
	 */
	private void cancelPermissionDialog() {
		if (null != mPermissionDialog) {
			mPermissionDialog.cancel();
			mPermissionDialog = null;
		}
	}

	public IPermissionsResult getmPermissionsResult() {
		return mPermissionsResult;
	}


}

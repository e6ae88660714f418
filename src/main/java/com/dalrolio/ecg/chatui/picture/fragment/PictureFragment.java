/*
 * Runs picture choosing for a host activity through a fragment added without a container under a
 * fixed tag. The static start methods find or add that fragment, check the camera or storage
 * permission with EasyPermissions, and then either launch the camera or a gallery pick for a
 * result from the fragment, or ask for the permission. In onActivityResult the profile flow goes
 * on to a square crop sized by the fragment's arguments and reports the cropped path. The chat
 * flow reports the picture's path, width and height, rotating it first when its EXIF data says so.
 * Results go out through PictureNotifyHelper, after which the fragment removes itself.
 */
package com.dalrolio.ecg.chatui.picture.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalrolio.ecg.chatui.picture.R;
import com.dalrolio.ecg.chatui.picture.utils.IntentUtils;
import com.dalrolio.ecg.chatui.picture.utils.PictureNotifyHelper;
import com.dalrolio.ecg.chatui.picture.utils.Utils;
import com.soundcloud.android.crop.Crop;
import com.dalrolio.ecg.chatui.picture.utils.CropUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PictureFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final String TAG = "PictureFragment";

    /**
     * The start methods look up this tag so that an attached fragment that is not being removed is
     * reused rather than a second one being added.
     */
    private static final String FRAGMENT_TAG = "picture_sdk_fragment";

    /**
     * The chat codes make onPermissionsDenied report through the chat notifier, and the two camera
     * codes select the camera text in the settings dialog.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 50001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 50002;
    private static final int CHAT_CAMERA_PERMISSION_REQUEST_CODE = 50003;
    private static final int CHAT_STORAGE_PERMISSION_REQUEST_CODE = 50004;
    private static final String ARGS_WIDTH = "args_width";
    private static final String ARGS_HEIGHT = "args_height";
    /**
     * Request codes for the two camera intents; gallery picks come back as Crop.REQUEST_PICK or
     * 9163 instead.
     */
    private static final int TAKE_PICTURE = 62000;
    private static final int TAKE_CHAT_PICTURE = 62001;

    /**
     * Crop size used only when the fragment has no arguments; fragments made by newInstance always
     * carry a width and height.
     */
    private static final int HEIGHT = 128;
    private static final int WIDTH = 128;

    private static String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    private static String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Android delivers the result to the fragment that asked, and handing it to EasyPermissions
     * turns it into the granted, denied and rationale callbacks below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", \npermissions: "
                    + Arrays.toString(permissions) + ", \ngrantResults: " + Arrays.toString(grantResults));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPermissionsGranted requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPermissionsDenied requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
        // A code outside these four notifies nothing, but the fragment is still removed below.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
            case STORAGE_PERMISSION_REQUEST_CODE:
                PictureNotifyHelper.notifyPermissionDenied();
                break;
            case CHAT_CAMERA_PERMISSION_REQUEST_CODE:
            case CHAT_STORAGE_PERMISSION_REQUEST_CODE:
                PictureNotifyHelper.notifyChatPermissionDenied();
                break;
        }
        getFragmentManager().beginTransaction().remove(this).commit();
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // A permanent denial opens a dialog leading to the app settings. For example,
            // CHAT_CAMERA_PERMISSION_REQUEST_CODE picks camera_permission_tip, while either
            // storage code picks store_permission_tip.
            int stringResId = requestCode == CAMERA_PERMISSION_REQUEST_CODE || requestCode == CHAT_CAMERA_PERMISSION_REQUEST_CODE ? R.string.camera_permission_tip : R.string.store_permission_tip;
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_tip)
                    .setRationale(stringResId)
                    .setPositiveButton(R.string.setting_tip)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRationaleAccepted requestCode:" + requestCode);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRationaleDenied requestCode:" + requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing by request code: TAKE_PICTURE and Crop.REQUEST_PICK start the crop,
        // Crop.REQUEST_CROP ends it, and TAKE_CHAT_PICTURE or 9163 take the chat flow. Any other
        // code is ignored and leaves the fragment attached.
        if (requestCode == TAKE_PICTURE || requestCode == Crop.REQUEST_PICK) {
            onPictureActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Crop.REQUEST_CROP) {
            onCropPictureActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKE_CHAT_PICTURE || requestCode == 9163) {
            // 9163: request code used when picking a chat picture from the gallery
            onChatPictureActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Chat flow without cropping. The Uri is turned into a File and its EXIF rotation is read; a
     * rotated picture is turned on a worker thread, and otherwise it is reported at once. Any
     * exception becomes a chat error report and a removal.
     */
    private void onChatPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                Uri imgUri = null;
                // For a camera shot the Uri comes from IntentUtils, not from data; for a gallery
                // pick it is the Uri carried in data.
                if (requestCode == TAKE_CHAT_PICTURE) {
                    imgUri = IntentUtils.getChatPictureUri(getActivity());
                } else if (data != null) {
                    imgUri = data.getData();
                }
                if (imgUri != null) {
                    final File picture = CropUtil.getFromMediaUri(getActivity(), getActivity().getContentResolver(), imgUri);
                    // A file that cannot be resolved or does not exist ends the flow with an error
                    // right away.
                    if (picture == null || !picture.exists()) {
                        PictureNotifyHelper.notifyChatPictureError();
                        getFragmentManager().beginTransaction().remove(this).commit();
                        return;
                    }
                    // A value of 0 means the stored pixels are already upright, so no rotated copy
                    // is needed.
                    final int rotateDegree = CropUtil.getExifRotation(picture);
                    if (rotateDegree != 0) {
                        // Rotate the picture off the UI thread, then report the result on it. The
                        // activity is taken now, as the fragment may be detached by then; a detached
                        // fragment needs no removal, and one of a stopped activity is removed anyway.
                        final Activity activity = getActivity();
                        new Thread() {
                            @Override
                            public void run() {
                                // Decoding the full bitmap and rotating it both happen on this
                                // worker thread, and only the report and the removal go back to
                                // the UI thread.
                                final File resultPicture = Utils.rotate(activity, BitmapFactory.decodeFile(picture.getAbsolutePath()), rotateDegree);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultPicture != null && resultPicture.exists()) {
                                            // Reads the size of the rotated file into outWidth and
                                            // outHeight; when this is null, nothing is reported
                                            // and the fragment stays attached.
                                            BitmapFactory.Options options = CropUtil.getPictureOptions(resultPicture.getPath());
                                            if (options != null) {
                                                PictureNotifyHelper.notifyChatPictureSuccess(resultPicture.getPath(), options.outWidth, options.outHeight);
                                                // commitAllowingStateLoss is used because the
                                                // activity may have saved its state before the
                                                // thread ends, and plain commit throws in that case.
                                                if (isAdded()) getFragmentManager().beginTransaction().remove(PictureFragment.this).commitAllowingStateLoss();
                                            }
                                        }else {
                                            PictureNotifyHelper.notifyChatPictureError();
                                            if (isAdded()) getFragmentManager().beginTransaction().remove(PictureFragment.this).commitAllowingStateLoss();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // The picture is already upright, so its own path and size are reported on
                        // this thread.
                        BitmapFactory.Options options = CropUtil.getPictureOptions(picture.getPath());
                        if (options != null) {
                            PictureNotifyHelper.notifyChatPictureSuccess(picture.getPath(), options.outWidth, options.outHeight);
                            getFragmentManager().beginTransaction().remove(this).commit();
                        }
                    }
                } else {
                    // This is caught below and turned into a chat error report plus removal, like
                    // any other failure here.
                    throw new IllegalArgumentException("Picture uri is null");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyChatPictureCancel();
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                PictureNotifyHelper.notifyChatPictureError();
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "onTakePictureActivityResult err:", e);
            PictureNotifyHelper.notifyChatPictureError();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * First step of the profile flow. After a camera shot or a gallery pick, it starts a square
     * crop bounded by the size in the arguments. On success the fragment stays attached, so that
     * it receives the Crop.REQUEST_CROP result.
     */
    private void onPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPictureActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
            }

            if (resultCode == Activity.RESULT_OK) {
                Uri imgUri = null;
                if (requestCode == TAKE_PICTURE) {
                    imgUri = IntentUtils.getPictureUri(getActivity());
                } else if (data != null) {
                    imgUri = data.getData();
                }
                if (imgUri != null) {
                    // The crop writes to this Uri, and onCropPictureActivityResult later reads the
                    // path back through Crop.getOutput.
                    Uri outputUri = IntentUtils.getCropUri(getActivity());
                    // For example, newInstance(200, 200) bounds the crop to 200 by 200 pixels,
                    // while a fragment without arguments falls back to 128 by 128.
                    int width = (getArguments() != null) ? getArguments().getInt(ARGS_WIDTH) : WIDTH;
                    int height = (getArguments() != null) ? getArguments().getInt(ARGS_HEIGHT) : HEIGHT;
                    // The crop is started with this fragment as target, so its result arrives in
                    // this fragment's onActivityResult.
                    Crop.of(imgUri, outputUri).withMaxSize(width, height).asSquare().start(getActivity(), this);
                } else {
                    throw new IllegalArgumentException("Picture uri is null");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyPictureCancel();
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                PictureNotifyHelper.notifyPictureError();
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        } catch (Exception e) {
            // An exception from the Uri lookup or from starting the crop is reported as a picture
            // error, and the fragment is removed.
            Log.e(TAG, "onTakePictureActivityResult err:", e);
            PictureNotifyHelper.notifyPictureError();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * End of the profile flow. It reports the cropped file's path, a cancel or an error, and the
     * removal after the try means the fragment leaves even when an exception was caught.
     */
    private void onCropPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Crop.getOutput reads the output Uri back from the result Intent, and its
                    // path is the file handed to the notifier.
                    PictureNotifyHelper.notifyPictureSuccess(Crop.getOutput(data).getPath());
                } else {
                    throw new IllegalArgumentException("Data is null.");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyPictureCancel();
            } else {
                PictureNotifyHelper.notifyPictureError();
            }
        } catch (Exception e) {
            Log.e(TAG, "onCropPictureActivityResult err:", e);
            PictureNotifyHelper.notifyPictureError();
        }
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Stores the crop size in the arguments, where onPictureActivityResult reads it once the
     * picture comes back.
     */
    public static Fragment newInstance(int width, int height) {
        Fragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_WIDTH, width);
        args.putInt(ARGS_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the fragment under the tag, or adds a new one. It then runs pending transactions so
     * the fragment is attached before the caller starts an activity or a permission request from
     * it.
     */
    private static Fragment findFragmentByTag(Activity activity, String fragmentTag, int width, int height) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment pictureFragment = fragmentManager.findFragmentByTag(fragmentTag);
        // A fragment that is being removed is leaving the activity, so a new one is added in its
        // place.
        if (pictureFragment != null && !pictureFragment.isRemoving()) {
            // An added fragment takes no new arguments, so the ones newInstance gave it are changed.
            Bundle args = pictureFragment.getArguments();
            args.putInt(ARGS_WIDTH, width);
            args.putInt(ARGS_HEIGHT, height);
        } else {
            pictureFragment = newInstance(width, height);
            fragmentManager.beginTransaction().add(pictureFragment, FRAGMENT_TAG).commit();
        }
        fragmentManager.executePendingTransactions();
        return pictureFragment;
    }

    /**
     * Camera step of the profile flow. With the CAMERA permission it opens the camera for
     * TAKE_PICTURE; without it, EasyPermissions asks and shows permissionTip as the rationale.
     */
    public static void startChoosePictureFromCamera(Activity activity, int width, int height, String permissionTip) {
        Fragment pictureFragment = PictureFragment.findFragmentByTag(activity, FRAGMENT_TAG, width, height);
        if (EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION)) {
            pictureFragment.startActivityForResult(IntentUtils.getCameraIntent(activity), TAKE_PICTURE);
        } else {
            EasyPermissions.requestPermissions(pictureFragment, permissionTip, CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSION);
        }
    }

    /**
     * Gallery step of the profile flow. Crop.pickImage without a code returns Crop.REQUEST_PICK,
     * which onActivityResult sends on to the crop.
     */
    public static void startChoosePictureFromPick(Activity activity, int width, int height, String permissionTip) {
        Fragment pictureFragment = PictureFragment.findFragmentByTag(activity, FRAGMENT_TAG, width, height);
        if (EasyPermissions.hasPermissions(activity, STORAGE_PERMISSION)) {
            Crop.pickImage(activity, pictureFragment);
        } else {
            EasyPermissions.requestPermissions(pictureFragment, permissionTip, STORAGE_PERMISSION_REQUEST_CODE, STORAGE_PERMISSION);
        }
    }

    /**
     * The chat flows pass 0 by 0 because they never crop; on a reused fragment this also
     * overwrites any size stored earlier.
     */
    public static void startChooseChatPictureFromCamera(Activity activity, String permissionTip) {
        Fragment pictureFragment = PictureFragment.findFragmentByTag(activity, FRAGMENT_TAG, 0, 0);
        if (EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION)) {
            pictureFragment.startActivityForResult(IntentUtils.getChatCameraIntent(activity), TAKE_CHAT_PICTURE);
        } else {
            EasyPermissions.requestPermissions(pictureFragment, permissionTip, CHAT_CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSION);
        }
    }

    public static void startChooseChatPictureFromPick(Activity activity, String permissionTip) {
        Fragment pictureFragment = PictureFragment.findFragmentByTag(activity, FRAGMENT_TAG, 0, 0);
        if (EasyPermissions.hasPermissions(activity, STORAGE_PERMISSION)) {
            // Passing 9163 makes onActivityResult send this pick to the chat flow instead of the
            // crop flow.
            Crop.pickImage(activity, pictureFragment, 9163);
        } else {
            EasyPermissions.requestPermissions(pictureFragment, permissionTip, CHAT_STORAGE_PERMISSION_REQUEST_CODE, STORAGE_PERMISSION);
        }
    }

}

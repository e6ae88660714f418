/*
 * Shows a chat photo full-screen in a popup and lets the user save it to the device. show sizes
 * the popup to the screen, centers it over the given view, then loads the image, preferring the
 * file at localPath and otherwise the remote URL with its thumbnail shown first. A tap on the
 * background or on the photo, inside or outside its bounds, dismisses the popup. A long press
 * opens a bottom dialog whose save action checks storage permission, downloads the photo URL as a
 * bitmap with Glide, writes it on an IO thread, and reports the result in a toast on the main
 * thread.
 */
package com.dalrolio.ecg.chatui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.BitmapUtils;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.londatiga.android.PopupWindows;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.utils.SkinFileUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewView extends PopupWindows {
    /**
     * Request code sent with the storage permission request so its result can be matched to it.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 10002;
    /**
     * 根容器
     */
    private ViewGroup mRootView;
    /**
     * 图片容器
     */
    private PhotoView photoView;
    /**
     * 图片信息
     */
    private PhotoInfo photoInfo;

    /**
     * Path of a local copy of the photo; loadImage uses it only when that file exists.
     */
    private String localPath;

    /**
     * Set in initView and used later by the save dialog, the permission check, the Glide download
     * and the screen-size lookups in show.
     */
    private Context context;

    public PhotoPreviewView(Context context,PhotoInfo photoInfo,String localPath) {
        super(context);
        this.photoInfo = photoInfo;
        this.localPath = localPath;
        initView(context);
    }

    private void initView(Context context) {
        mRootView = (ViewGroup)View.inflate(context, R.layout.ecg_chatui_chat_photo_preview_layout,null);
        setContentView(mRootView);
        setIsSetSystemUiVisibility(true);
        photoView  =(PhotoView)mRootView.findViewById(R.id.photoView);
        this.context = context;

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWindow belongs to PopupWindows; the null check makes a tap before the window
                // exists do nothing.
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }

            public void onOutsidePhotoTap() {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void showSaveDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View view = View.inflate(context, R.layout.ecg_chatui_chat_save_photo_dialog, null);
        TextView saveTV = (TextView) view.findViewById(R.id.tv_save_picture_to_local);
        TextView cancelTV = (TextView) view.findViewById(R.id.tv_cancel_save);
        saveTV.setText(LanguageManager.getLangKey("save_picture"));
        cancelTV.setText(LanguageManager.getLangKey("cancel_btn_label"));
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deniedPermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                //有权限去保存
                if (EasyPermissions.hasPermissions(context, deniedPermission)) {
                    Glide.with(context)
                            .asBitmap()
                            .load(photoInfo.getPhotoUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @SuppressLint("CheckResult")
                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource,@Nullable Transition<? super Bitmap> transition) {
                                    // Saving runs on an IO scheduler so the file write stays off
                                    // the main thread; the result is observed on the main thread
                                    // because it shows a toast.
                                    Single.create(new SingleOnSubscribe<Boolean>() {
                                        @Override
                                        public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<Boolean> emitter) throws Exception {
                                            emitter.onSuccess(BitmapUtils.saveBitmap2file(resource,context));
                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Boolean>(){
                                                @Override
                                                public void accept(Boolean aBoolean) throws Exception {
                                                    if(aBoolean){
                                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670595"));
                                                    }else{
                                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670596"));
                                                    }
                                                }
                                            });
                                }
                            });
                }else {
                    // Without permission the request is raised on the current fragment; if there
                    // is none, nothing is requested and nothing is saved.
                    Fragment fragment = FragmentUtil.get().getNowFragment();
                    if (fragment != null) {
                        EasyPermissions.requestPermissions(fragment, LanguageManager.getLangKey("670598"), WRITE_EXTERNAL_STORAGE_CODE, deniedPermission);
                    }
                }
                // The dialog closes right away in both branches; the download and save go on after
                // it is gone.
                dialog.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Gravity and animation are set on the window before show so the dialog appears at the
        // bottom with its animation.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.SavePhotoDialogAnimation);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * paramView's context must be an Activity because it is cast for the height lookup; the image
     * is loaded only after the window is shown.
     */
    public void show(View paramView) {
        preShow();
        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity)paramView.getContext()));
        mWindow.showAtLocation(paramView, Gravity.CENTER, 0, 0);
        loadImage();
    }

    /**
     * 加载图片
     */
    private void loadImage(){
        // With no photoInfo nothing is loaded, not even the file at localPath.
        if(photoInfo!=null){
            String url;
            String thumbnailUrl;
            url = photoInfo.getPhotoUrl();
            thumbnailUrl = photoInfo.getPhotoThumbUrl();
            // A local copy is loaded as it is; otherwise the full image loads with the thumbnail
            // request filling in first, and the default image serves as placeholder and on error.
            if (SkinFileUtils.isFileExists(localPath)) {
                Glide.with(photoView)
                        .load(localPath)
                        .into(photoView);
            } else {
                Glide.with(photoView)
                        .load(url)
                        .thumbnail(Glide.with(photoView).load(thumbnailUrl))
                        .apply((RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image).error(R.drawable.ecgnc_chat_ui_message_default_image)))
                        .into(photoView);
            }
        }
    }
}

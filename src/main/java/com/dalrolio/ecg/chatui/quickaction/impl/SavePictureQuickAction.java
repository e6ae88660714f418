/*
 * Saves the photo of an image message to device storage when the user picks this quick action.
 * doAction exits quietly unless the message is an ImageMessage whose MessageInfo holds photo info
 * and an activity is available. With write-storage permission it loads the photo as a Bitmap
 * through Glide, writes it on an IO thread and shows a success or failure toast on the main
 * thread. Without permission it only asks the current fragment to request it, so the user must
 * pick the action again once it is granted.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.BitmapUtils;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * <p>            保存图片
 */

public class SavePictureQuickAction extends BaseQuickAction{

    /**
     * The message is kept by the base class and read back in doAction through the inherited
     * message field.
     */
    public SavePictureQuickAction(MessageItemView v,IMessage message) {
        super(v,message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.SAVE_PICTURE;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("save_picture");
    }

    @Override
    public void doAction() {
        if (message == null){
            return;
        }
        // Any other message type is ignored, even one whose MessageInfo carries photo info.
        if (!(message instanceof ImageMessage)){
            return;
        }
        // The cast assumes image messages wrap a MessageInfo; any other payload type would throw
        // ClassCastException here.
        MessageInfo msg = (MessageInfo) message.getMessage();
        if (msg == null || msg.getAppExtra() == null || msg.getAppExtra().getPhotoInfo() == null){
            return;
        }
        final PhotoInfo photoInfo = msg.getAppExtra().getPhotoInfo();

        // The same activity is used for the permission check, as Glide's lifecycle owner and as
        // the context for writing the file.
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null){
            return;
        }
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only onResourceReady is overridden, so a failed image load shows no toast at all.
            Glide.with(activity).asBitmap().load(photoInfo.getPhotoUrl()).into(new SimpleTarget<Bitmap>() {
                // The Disposable returned by subscribe is dropped on purpose, which is why the
                // CheckResult lint warning is suppressed.
                @SuppressLint("CheckResult")
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Single.create(new SingleOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                            // The boolean returned by saveBitmap2file becomes the Single's value,
                            // and that value picks the toast.
                            emitter.onSuccess(BitmapUtils.saveBitmap2file(resource, activity));
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // True shows one localized message and false shows the other,
                                    // both centred as short toasts.
                                    if (aBoolean){
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670595"));
                                    }else{
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670596"));
                                    }
                                }
                            });
                }
            });
        }else{
            // The permission prompt is tied to a Fragment, so if no fragment is current nothing
            // happens and the photo is not saved.
            Fragment fragment = FragmentUtil.get().getNowFragment();
            if (fragment != null){
                // The value 10002 is the request code the permission result comes back with, and
                // the rationale text is localized.
                EasyPermissions.requestPermissions(fragment, LanguageManager.getLangKey("670598"), 10002,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }
}

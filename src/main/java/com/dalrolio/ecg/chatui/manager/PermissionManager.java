package com.dalrolio.ecg.chatui.manager;

import android.Manifest;

/**
 * Permissions a chat feature needs before it starts.
 */
public class PermissionManager {

    /** Recording a voice message: the microphone, and storage for the recorded file. */
    public static final String[] VOICE_PERMISSION = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}

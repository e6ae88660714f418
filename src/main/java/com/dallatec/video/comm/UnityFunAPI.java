package com.dallatec.video.comm;

/**
 * 通知 Unity 的 API （Unity需要实现的方法）
 */
public interface UnityFunAPI {

    /**
     * 传入视频播放结果
     *
     * @param result 视频播放结果
     */
    void onPlayVideoFinish(String result);
}

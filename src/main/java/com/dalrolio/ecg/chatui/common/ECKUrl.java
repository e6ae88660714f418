/*
 * Fixed endpoint addresses for the chat service, gathered as static string constants:
 * configuration, the WebSocket default, common chat APIs, history, uploads, user and member info,
 * translation and a default avatar image.
 */
package com.dalrolio.ecg.chatui.common;

public class ECKUrl {

    public final static String kECKURLDynamicUI = "https://chat-config.example/api/";
    public final static String kECKURLWebSocketDefault = "wss://chat-cdn.example/";
    public final static String kECKURLChatCommon = "https://chat-cdn.example/chat_v2/";
    /**
     * Ends with "?", so query parameters are appended directly after it.
     */
    public final static String kECKURLHistoryMsgs = "https://chat-cdn.example/history/get?";
    public final static String kECKURLUpload = "https://chat-cdn.example/assets/upload";
    public final static String kECKURLUploadImage = "https://chat-cdn.example/assets/upload_chat_image";
    /**
     * Both info endpoints sit under the kECKURLChatCommon path.
     */
    public final static String kECKURLGetUserInfo = "https://chat-cdn.example/chat_v2/users_info";
    public final static String kECKURLGetMembers = "https://chat-cdn.example/chat_v2/members_info";
    /**
     * Translation endpoint on a separate host from the chat CDN.
     */
    public final static String kECKURLTranslate = "https://translate.example/api/v2";
    public final static String kECKURLTranslateNew = " https://chat-cdn.example/translate/google";
    public final static String kECKURLTranslateNew2 = " https://chat-cdn.example/translate/";
    /**
     * Default avatar image address.
     */
    public final static String kECKURLHeadPicUrlDefault = "http://images.example/config/chat_service_res/g044.png";
    public final static String kECKURLGlobalConfig = "https://chat-config.example/api/v2global_config";
    public final static String kECKURLGetSwitch = "https://chat-config.example/api/v2";
}

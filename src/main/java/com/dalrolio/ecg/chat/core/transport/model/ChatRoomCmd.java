package com.dalrolio.ecg.chat.core.transport.model;

/**
 * The room commands sent over the socket; the server answers each with the room's channelId.
 */
public enum ChatRoomCmd {
    JOIN_GLOBAL_ROOM("room.joinGlobal"),
    JOIN_LOCAL_ROOM("room.joinLocal"),
    JOIN_ROOM("room.join"),
    QUIT_ROOM("room.quit");

    private final String value;

    ChatRoomCmd(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

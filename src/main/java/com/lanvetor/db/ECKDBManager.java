package com.lanvetor.db;

import com.lanvetor.db.api.ECKChannelDBApi;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.db.api.ECKUserDBApi;
import com.lanvetor.db.api.impl.ECKChannelDBApiImpl;
import com.lanvetor.db.api.impl.ECKMessageDBApiImpl;
import com.lanvetor.db.api.impl.ECKUserDBApiImpl;

/**
 * Entry to the channel, message and user stores. The implementations hold no state and work on
 * DBManager, which must have been initialised with initDB.
 */
public class ECKDBManager {
    private final ECKChannelDBApi channelDB = new ECKChannelDBApiImpl();
    private final ECKMessageDBApi messageDB = new ECKMessageDBApiImpl();
    private final ECKUserDBApi userDB = new ECKUserDBApiImpl();

    private static class InstanceHolder {
        private static final ECKDBManager instance = new ECKDBManager();
    }

    private ECKDBManager() {
    }

    public static ECKDBManager getInstance() {
        return InstanceHolder.instance;
    }

    public ECKChannelDBApi getChannelDB() {
        return channelDB;
    }

    public ECKMessageDBApi getMessageDB() {
        return messageDB;
    }

    public ECKUserDBApi getUserDB() {
        return userDB;
    }
}

/*
 * Keeps one PersistenceImpl for the most recently requested user id and builds a fresh one
 * whenever getPersistence is called with a different id, replacing the previous pair.
 */
package com.dalrolio.ecg.chat.persistence;

import android.util.Pair;

import com.dalrolio.ecg.chat.persistence.impl.PersistenceImpl;

public class PersistenceManager {
  private  Pair<String, Persistence> mPersistence;

    /**
     * Synchronized so that concurrent callers can't both build an instance and overwrite each
     * other's pair.
     */
    public  synchronized Persistence getPersistence(String userId) {
        if (!isCurrentUserPersistence(userId)){
            PersistenceImpl persistence = new PersistenceImpl(userId);
            mPersistence = new Pair<>(userId,persistence);
        }
        return this.mPersistence.second;
    }

    /**
     * A null stored id never matches, and a null userId never equals a stored one, so
     * getPersistence(null) builds a new instance on every call.
     */
    private  boolean isCurrentUserPersistence(String userId) {
        if (mPersistence != null&& mPersistence.first != null){
            return  mPersistence.first.equals(userId) && mPersistence.second !=null;
        }
        return false;
    }

}

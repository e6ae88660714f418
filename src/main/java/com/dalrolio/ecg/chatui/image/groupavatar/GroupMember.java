/*
 * Serves as the Glide model and cache key for a group avatar, wrapping the list of member avatar
 * URLs. Equality and hash follow the list's own equals and hashCode. The disk cache key is the
 * URLs concatenated in order and encoded with Key's charset.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class GroupMember implements Key {

    private List<String> avatarUrls = new ArrayList<>();
    private int hashCode;

    public GroupMember(List<String> avatarUrls){
        this.avatarUrls = avatarUrls;
    }

    /**
     * Never returns null: a null list is replaced by an empty list that is stored in the field.
     */
    public List<String> getAvatarUrls() {
        if(avatarUrls == null){
            avatarUrls = new ArrayList<>();
        }
        return avatarUrls;
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }

    @Nullable
    private volatile byte[] cacheKeyBytes;

    private byte[] getCacheKeyBytes(){
        if(cacheKeyBytes == null){
            cacheKeyBytes = getCacheKey().getBytes(CHARSET);
        }
        return cacheKeyBytes;
    }

    public String getCacheKey(){
        // Joins URLs with no separator, for example ["a","b"] gives "ab"; a null or empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if(avatarUrls != null && avatarUrls.size()>0) {
            for(String key  : avatarUrls){
                sb.append(key);
            }
            return sb.toString();
        }else{
            return "";
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this){
            return true;
        }

        if (!(o instanceof GroupMember)) {
            return false;
        }
        GroupMember groupMember = (GroupMember) o;
        // Two null lists are equal, and a null list never equals a non-null one.
        if(avatarUrls == null && groupMember.avatarUrls != null){
            return false;
        }else if (avatarUrls == null && groupMember.avatarUrls == null){
            return true;
        }else{
            return avatarUrls.equals(groupMember.avatarUrls);
        }
    }


    @Override
    public int hashCode() {
        if(avatarUrls!=null){
            return avatarUrls.hashCode();
        }else{
            // A null list hashes like the empty string, so every member with a null list shares
            // one hash, consistent with equals.
            return Preconditions.checkNotNull("").toString().hashCode();
        }
    }
}

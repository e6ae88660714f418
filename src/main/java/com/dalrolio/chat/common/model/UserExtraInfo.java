/*
 * Holds three numeric profile decorations for a user; UserInfo parses them from a JSON string and
 * serializes them along with itself. equals and hashCode compare all three ints by value, so two
 * instances with the same ids are equal and hash alike as map keys.
 */
package com.dalrolio.chat.common.model;

import java.util.Objects;

public class UserExtraInfo {

    private int messageBubbleId;
    private int headBoxImageId;
    /**
     * This is an int rather than a boolean, stored as received; the code gives no meaning to
     * particular values.
     */
    private int isCustomHeadPic;

    public int getMessageBubbleId() {
        return messageBubbleId;
    }

    public void setMessageBubbleId(int messageBubbleId) {
        this.messageBubbleId = messageBubbleId;
    }

    public int getHeadBoxImageId() {
        return headBoxImageId;
    }

    public void setHeadBoxImageId(int headBoxImageId) {
        this.headBoxImageId = headBoxImageId;
    }

    public int getIsCustomHeadPic() {
        return isCustomHeadPic;
    }

    public void setIsCustomHeadPic(int isCustomHeadPic) {
        this.isCustomHeadPic = isCustomHeadPic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserExtraInfo)) return false;
        UserExtraInfo extra = (UserExtraInfo) o;
        return messageBubbleId == extra.messageBubbleId &&
                headBoxImageId == extra.headBoxImageId &&
                isCustomHeadPic == extra.isCustomHeadPic;
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageBubbleId, headBoxImageId, isCustomHeadPic);
    }

    @Override
    public String toString() {
        // Labels itself "ExtraInfo", not "UserExtraInfo", in log output.
        return "ExtraInfo{" +
                "messageBubbleId=" + messageBubbleId +
                ", headBoxImageId=" + headBoxImageId +
                ", isCustomHeadPic=" + isCustomHeadPic +
                '}';
    }
}

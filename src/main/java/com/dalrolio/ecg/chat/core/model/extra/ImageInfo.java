/*
 * Carries the image names attached to a message in two optional shapes: a dragon-mating payload
 * and a game-share payload, each a nested value class. Either reference may be null after
 * deserialization. EqualsBuilder, HashCodeBuilder and string concatenation all accept null
 * members, so equals, hashCode and toString still work when one is null. The nested classes, like
 * the outer one, offer only getters, so instances come from reflective deserialization such as
 * Gson.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageInfo {

    private static final String TAG = "ImageInfo";

    @Expose private DragonMatingMessage dragonMatingMessage;
    @Expose private GameShareMessage gameShareMessage;

    public DragonMatingMessage getDragonMatingMessage() {
        return dragonMatingMessage;
    }

    public GameShareMessage getGameShareMessage() {
        return gameShareMessage;
    }

    @Override
    public String toString() {
        // Each nested message prints through its own toString, and a null member appears as the
        // text null.
        return "ImageInfo{" +
                "dragonMatingMessage=" + dragonMatingMessage +
                ", gameShareMessage=" + gameShareMessage +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageInfo)) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        // Equal when both nested messages are equal by their own equals methods; two nulls count
        // as equal.
        return new EqualsBuilder()
                .append(dragonMatingMessage, imageInfo.dragonMatingMessage)
                .append(gameShareMessage, imageInfo.gameShareMessage)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(dragonMatingMessage)
                .append(gameShareMessage)
                .toHashCode();
    }

    public static class DragonMatingMessage {

        @SerializedName("selfDragonImageName")
        @Expose private String dragonOwner;

        @SerializedName("otherDragonImageName")
        @Expose private String dragonMate;

        @SerializedName("otherDragonBgImageName")
        @Expose private String dragonMateBg;

        /**
         * The key warImageName lands in dragonType and questionImageName lands in dragonIcon;
         * getters and toString report the Java field names, not the JSON keys.
         */
        @SerializedName("warImageName")
        @Expose private String dragonType;

        @SerializedName("questionImageName")
        @Expose private String dragonIcon;

        public String getDragonOwner() {
            return dragonOwner;
        }

        public String getDragonMate() {
            return dragonMate;
        }

        public String getDragonMateBg() {
            return dragonMateBg;
        }

        public String getDragonType() {
            return dragonType;
        }

        public String getDragonIcon() {
            return dragonIcon;
        }

        @Override
        public String toString() {
            return "DragonMatingMessage{" +
                    "dragonOwner='" + dragonOwner + '\'' +
                    ", dragonMate='" + dragonMate + '\'' +
                    ", dragonMateBg='" + dragonMateBg + '\'' +
                    ", dragonType='" + dragonType + '\'' +
                    ", dragonIcon='" + dragonIcon + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DragonMatingMessage)) return false;

            DragonMatingMessage that = (DragonMatingMessage) o;

            // Compares all five image names, in the same order that hashCode appends them; keep
            // the two lists in step when a field is added.
            return new EqualsBuilder()
                    .append(dragonOwner, that.dragonOwner)
                    .append(dragonMate, that.dragonMate)
                    .append(dragonMateBg, that.dragonMateBg)
                    .append(dragonType, that.dragonType)
                    .append(dragonIcon, that.dragonIcon)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(dragonOwner)
                    .append(dragonMate)
                    .append(dragonMateBg)
                    .append(dragonType)
                    .append(dragonIcon)
                    .toHashCode();
        }
    }

    public static class GameShareMessage {

        @Expose private String bubbleTopImage;
        @Expose private String bubbleBottomImage;
        @Expose private String rightIconImageName;

        public String getBubbleTopImage() {
            return bubbleTopImage;
        }

        public String getBubbleBottomImage() {
            return bubbleBottomImage;
        }

        public String getRightIconImageName() {
            return rightIconImageName;
        }

        @Override
        public String toString() {
            return "GameShareMessage{" +
                    "bubbleTopImage='" + bubbleTopImage + '\'' +
                    ", bubbleBottomImage='" + bubbleBottomImage + '\'' +
                    ", rightIconImageName='" + rightIconImageName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GameShareMessage)) return false;

            GameShareMessage that = (GameShareMessage) o;

            // All three names take part here and in hashCode below, so equal messages hash alike.
            return new EqualsBuilder()
                    .append(bubbleTopImage, that.bubbleTopImage)
                    .append(bubbleBottomImage, that.bubbleBottomImage)
                    .append(rightIconImageName, that.rightIconImageName)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(bubbleTopImage)
                    .append(bubbleBottomImage)
                    .append(rightIconImageName)
                    .toHashCode();
        }
    }
}

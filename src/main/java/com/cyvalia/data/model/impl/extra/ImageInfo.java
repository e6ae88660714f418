/*
 * Parses the image section of a message's extra JSON into up to two optional parts, a dragon
 * mating layout and a game share bubble, each a small holder of image names. create() checks which
 * keys are present and hands each nested object to a private parser, which copies the recognised
 * string fields into the matching holder. Each parser catches its own exceptions, logs them under
 * the class tag and returns null. One malformed part therefore leaves its field null without
 * dropping the other.
 */
package com.cyvalia.data.model.impl.extra;

import com.dalrolio.chat.log.SDKLog;

import org.json.JSONObject;

public class ImageInfo {
    private static final String TAG = "ImageInfo";
    private DragonMatingMessage dragonMatingMessage;
    private GameShareMessage gameShareMessage;

    public DragonMatingMessage getDragonMatingMessage() {
        return dragonMatingMessage;
    }

    public void setDragonMatingMessage(DragonMatingMessage dragonMatingMessage) {
        this.dragonMatingMessage = dragonMatingMessage;
    }

    public GameShareMessage getGameShareMessage() {
        return gameShareMessage;
    }

    public void setGameShareMessage(GameShareMessage gameShareMessage) {
        this.gameShareMessage = gameShareMessage;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "dragonMatingMessage=" + dragonMatingMessage +
                ", gameShareMessage=" + gameShareMessage +
                '}';
    }

    /**
     * Package-private entry point, reached from MessageExtra.create. A null argument raises
     * IllegalArgumentException, which is caught at once, so the method logs and returns null
     * instead of throwing. If a key is present but does not hold an object, optJSONObject returns
     * null, and the sub-parser turns that into a null part. An absent key leaves its field
     * untouched, so it is also null.
     */
    static ImageInfo create(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }
            ImageInfo imageInfo = new ImageInfo();

            if (json.has("dragonMatingMessage")) {
                imageInfo.setDragonMatingMessage(getMateInstance(json.optJSONObject("dragonMatingMessage")));
            }

            if (json.has("gameShareMessage")) {
                imageInfo.setGameShareMessage(getShareInstance(json.optJSONObject("gameShareMessage")));
            }

            return imageInfo;

        } catch (Exception e) {
            SDKLog.e(TAG, "create imageInfo err:", e);
        }
        return null;
    }

    /**
     * Maps JSON keys to fields with different names: selfDragonImageName to dragonOwner,
     * otherDragonImageName to dragonMate, otherDragonBgImageName to dragonMateBg, warImageName to
     * dragonType and questionImageName to dragonIcon. Each field is set only when its key exists,
     * so absent keys stay null rather than becoming empty strings. optString gives the text form
     * of a value that is not a string.
     */
    private static DragonMatingMessage getMateInstance(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }
            DragonMatingMessage dragonMatingMessage = new DragonMatingMessage();
            if(json.has("selfDragonImageName")) {
                dragonMatingMessage.setDragonOwner(json.optString("selfDragonImageName"));
            }

            if(json.has("otherDragonImageName")) {
                dragonMatingMessage.setDragonMate(json.optString("otherDragonImageName"));
            }

            if(json.has("otherDragonBgImageName")) {
                dragonMatingMessage.setDragonMateBg(json.optString("otherDragonBgImageName"));
            }

            if(json.has("warImageName")) {
                dragonMatingMessage.setDragonType(json.optString("warImageName"));
            }

            if(json.has("questionImageName")) {
                dragonMatingMessage.setDragonIcon(json.optString("questionImageName"));
            }

            return dragonMatingMessage;
        } catch (Exception e) {
            SDKLog.e(TAG, "create imageInfo err:", e);
        }
        return null;
    }

    /**
     * Reads bubbleTopImage, bubbleBottomImage and rightIconImageName into fields of the same
     * names. As in getMateInstance, missing keys leave fields null, and a null argument gives null
     * after logging.
     */
    private static GameShareMessage getShareInstance(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }
            GameShareMessage gameShareMessage = new GameShareMessage();
            if(json.has("bubbleTopImage")) {
                gameShareMessage.setBubbleTopImage(json.optString("bubbleTopImage"));
            }

            if(json.has("bubbleBottomImage")) {
                gameShareMessage.setBubbleBottomImage(json.optString("bubbleBottomImage"));
            }

            if(json.has("rightIconImageName")) {
                gameShareMessage.setRightIconImageName(json.optString("rightIconImageName"));
            }

            return gameShareMessage;
        } catch (Exception e) {
            SDKLog.e(TAG, "create imageInfo err:", e);
        }
        return null;
    }

    /**
     * Its setters are package-private, so only the parsers in this package fill it, and other code
     * can only read it.
     */
    public static class DragonMatingMessage{

        private String dragonOwner;
        private String dragonMate;
        private String dragonMateBg;
        private String dragonType;
        private String dragonIcon;

        public String getDragonOwner() {
            return dragonOwner;
        }

        void setDragonOwner(String dragonOwner) {
            this.dragonOwner = dragonOwner;
        }

        public String getDragonMate() {
            return dragonMate;
        }

        void setDragonMate(String dragonMate) {
            this.dragonMate = dragonMate;
        }

        public String getDragonMateBg() {
            return dragonMateBg;
        }

        void setDragonMateBg(String dragonMateBg) {
            this.dragonMateBg = dragonMateBg;
        }

        public String getDragonType() {
            return dragonType;
        }

        void setDragonType(String dragonType) {
            this.dragonType = dragonType;
        }

        public String getDragonIcon() {
            return dragonIcon;
        }

        void setDragonIcon(String dragonIcon) {
            this.dragonIcon = dragonIcon;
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
    }

    /**
     * Unlike DragonMatingMessage, its setters are public, so code outside this package can change
     * a parsed instance.
     */
    public static class GameShareMessage {

        private String bubbleTopImage;
        private String bubbleBottomImage;
        private String rightIconImageName;

        public String getBubbleTopImage() {
            return bubbleTopImage;
        }

        public void setBubbleTopImage(String bubbleTopImage) {
            this.bubbleTopImage = bubbleTopImage;
        }

        public String getBubbleBottomImage() {
            return bubbleBottomImage;
        }

        public void setBubbleBottomImage(String bubbleBottomImage) {
            this.bubbleBottomImage = bubbleBottomImage;
        }

        public String getRightIconImageName() {
            return rightIconImageName;
        }

        public void setRightIconImageName(String rightIconImageName) {
            this.rightIconImageName = rightIconImageName;
        }

       @Override
        public String toString() {
            return "GameShareMessage{" +
                    "bubbleTopImage='" + bubbleTopImage + '\'' +
                    ", bubbleBottomImage='" + bubbleBottomImage + '\'' +
                    ", rightIconImageName='" + rightIconImageName + '\'' +
                    '}';
        }
    }
}

/*
 * Local channel wrapper that reports the LOCAL type and, like GlobalGroup, can be built without
 * channel data, returns null members and never has members. Its name is a localized string built
 * from a fixed key and the current user's language.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class LocalGroup extends BaseGroup {

    public LocalGroup() {
        this(null);
    }

    public LocalGroup(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.LOCAL;
    }

    @Override
    public String getName() {
        // The current user's language code is turned into a language name by getOriginalLangByKey
        // and passed as the argument of the keyed text; this runs on each call, so it follows the
        // user's current language setting.
        return LanguageManager.getLangKey("132280",
                LanguageManager.getOriginalLangByKey(UserManager.getInstance().getCurrentUser().getUserLanguage()));
    }

    @Override
    public List<IFriend> getMembers() {
        // Null rather than an empty list, so getMembers callers must check for null; hasMember
        // below does not look at members at all.
        return null;
    }

    @Override
    public boolean hasMember() {
        return false;
    }
}

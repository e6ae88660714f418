/*
 * Builds a conversation screen whose rows follow a module layout taken from CustomItemManager
 * rather than the order of the conversations. getConversions first groups the stored conversations
 * under string module keys in sortConversation, sorting only the channelList group, then walks the
 * configured module groups and asks convert2ConversationView for each module's rows. Some modules
 * read their rows from the grouped map, while others add a fixed entry row built from one of the
 * inner item classes. A module missing from the configured layout produces no rows even if
 * conversations were grouped under it.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.CustomItemManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListHelper {

    /**
     * Null until setConversationList runs; the unread and row methods then treat it as empty.
     */
    @Nullable protected IConversationList conversationList;

    public void setConversationList(IConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Nullable
    public IConversationList getConversationList() {
        return conversationList;
    }


    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    /**
     * Zero when no list is set; otherwise the list's own count is returned unchanged.
     */
    public int getUnreadCount() {
        if(conversationList == null){
            return 0;
        }
        return conversationList.getUnreadCount();
    }

    /**
     * Returns a new list on every call; a missing list or null conversation collection gives an
     * empty list.
     */
    public List<IConversationView> getConversions() {
        if (conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }

        Map<String, List<IConversation>> maps = sortConversation(conversationList);

        //排序
        return convert2Conversation(maps);
    }

    /**
     * Each inner list of the configured sort is one group of modules. A module's isLastItem is
     * true only when it ends a group other than the final group. Example: [[addressBook,
     * blockList], [channelList]] gives addressBook false, blockList true, and channelList rows
     * false because theirs is the final group.
     */
    private List<IConversationView> convert2Conversation(Map<String, List<IConversation>> maps) {
        List<IConversationView> items = new ArrayList<>();
        if (maps == null) {
            return items;
        }

        List<List<String>> moduleSort = CustomItemManager.getInstance().getCustomSort();
        for (int i = 0; i < moduleSort.size(); i++) {
            List<String> modules = moduleSort.get(i);
            boolean isLastGroup = (i == moduleSort.size() - 1);
            for (int j = 0; j < modules.size(); j++) {
                String module = modules.get(j);
                boolean islastItem = (j == modules.size() - 1) && !isLastGroup;
                convert2ConversationView(items, module, islastItem, maps);
            }
        }

        return items;
    }

    /**
     * Keys come from convert2ItemKey; conversations mapped to a null or empty key are dropped, and
     * the rest keep their source order within their group.
     */
    private Map<String, List<IConversation>> sortConversation(IConversationList conversationList) {
        Map<String, List<IConversation>> maps = new HashMap<>();
        if (conversationList == null) {
            return maps;
        }

        //对数据进行分组
        for (IConversation item : conversationList.getConversions()) {
            String moduleKey = convert2ItemKey(item);
            if (TextUtils.isEmpty(moduleKey)) {
                continue;
            }
            List<IConversation> list = maps.get(moduleKey);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item);
            // Putting the list back is needed only for a newly created list; for an existing one
            // it stores the same object again.
            maps.put(moduleKey, list);
        }

        // The channelList group is the only group reordered, using IConversation.COMPARATOR; the
        // other groups keep the order the source list had.
        if (maps.containsKey("channelList")) {
            ConversationHelper.sort(maps.get("channelList"), IConversation.COMPARATOR);
        }

        return maps;
    }

    /**
     * Appends zero or more rows for one module name and ignores unknown names. Fixed entry rows
     * (address book, block list, mod) are added without reading the map, while the remaining
     * modules add rows only when their group exists and is non-empty.
     */
    private void convert2ConversationView(List<IConversationView> views, String module, boolean islastItem, Map<String, List<IConversation>> maps) {
        if (maps == null) {
            return;
        }
        if ("addressBook".equals(module)) {
            // The address book entry depends on both calls returning false, so either check alone
            // can hide it.
            if (!UILibUtils.isPx6Channel() && !SwitchManager.get().isSDKVersion180Enable()) {
                views.add(new FriendItem(null, islastItem));
            }
        } else if ("blockList".equals(module)) {
            views.add(new ShieldItem(null, islastItem));
        } else if ("forum".equals(module)) {
            // the forum module adds no item
        } else if ("strangerMessage".equals(module)) {
            List<IConversation> conversations = maps.get(module);
            if (conversations != null && !conversations.isEmpty()) {
                // All conversations in this group collapse into one block row.
                views.add(new BlockConversationItem(conversations, islastItem));
            }
        } else if ("systemMessageCountry".equals(module)
                || "systemMessageAlliance".equals(module)
                || "randomChatGlobal".equals(module)
                || "randomChatLocal".equals(module)) {
            List<IConversation> conversations = maps.get(module);
            if (conversations != null && !conversations.isEmpty()) {
                // Only the first conversation of the group becomes a row; any later ones in the
                // same group are not shown.
                views.add(BaseConversationItem.wrap(conversations.get(0), islastItem));
            }
        } else if ("channelList".equals(module)) {
            List<IConversation> channels = maps.get(module);
            if (channels != null && !channels.isEmpty()) {
                // Every channel row receives the same isLastItem flag as the module, so with true
                // each row in the group carries it, not just the final one.
                for (int i = 0; i < channels.size(); i++) {
                    views.add(BaseConversationItem.wrap(channels.get(i), islastItem));
                }
            }
        } else if ("modMessage".equals(module)) {
            views.add(new ModItem(null, islastItem));
        }
    }

    /**
     * Returns null for a null conversation, a null channel type or an empty channel id, and also
     * for any type the switch does not list; such conversations are left out of the grouping.
     */
    private String convert2ItemKey(IConversation item) {
        if (item == null) {
            return null;
        }
        ChannelType type = item.getChannelType();
        String id = item.getChannelId();
        if (type == null || TextUtils.isEmpty(id)) {
            return null;
        }

        String moduleKey = null;
        switch (type) {
            case LOCAL:
                moduleKey = "randomChatLocal";
                break;
            case GLOBAL:
                moduleKey = "randomChatGlobal";
                break;
            case SINGLE:
                // Single chats split on the block flag, so blocked ones go into the grouped block
                // row instead of the channel list.
                moduleKey = item.isBlock() ? "strangerMessage" : "channelList";
                break;
            case GROUP:
            // Both group types share the channelList key with unblocked single chats, so they are
            // sorted together.
            case ALLIANCE_MANAGEMENT_GROUP:
                moduleKey = "channelList";
                break;
            default:
                break;
        }
        return moduleKey;
    }

    /**
     * Fixed entry row built with a null conversation, which supplies its own title, blank time and
     * drawable icon instead of reading conversation data. It is a non-static inner class, so it
     * needs an enclosing helper instance.
     */
    public class ModItem extends BaseConversationItem {

        public ModItem(IConversation conversation) {
            super(conversation);
        }

        public ModItem(IConversation conversation, boolean isLastItem) {
            super(conversation, isLastItem);
        }

        @Override
        public Spannable getTitle() {
            // The title is looked up through LanguageManager on every call, so it follows the
            // current language setting.
            return new SpannableString(LanguageManager.getLangKey("132000"));
        }

        @Override
        public String getTime() {
            return null;
        }

        @Override
        public void setAvatar(AvatarView view) {
            if (view != null) {
                view.setIconResource(R.drawable.ecgf_user_avatar_mod);
            }
        }
    }

    /**
     * Entry row of the same pattern, with its own title lookup and icon; convert2ConversationView
     * never creates one.
     */
    public class TimeLineItem extends BaseConversationItem {

        public TimeLineItem(IConversation conversation) {
            super(conversation);
        }

        public TimeLineItem(IConversation conversation, boolean isLastItem) {
            super(conversation, isLastItem);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey(""));
        }

        @Override
        public String getTime() {
            return null;
        }

        @Override
        public void setAvatar(AvatarView view) {
            if (view != null) {
                view.setIconResource(R.drawable.ecgnc_icon_tab_forum);
            }
        }
    }

    /**
     * Entry row added for the blockList module, with a translated title, no time and a fixed icon.
     */
    public class ShieldItem extends BaseConversationItem {

        public ShieldItem(IConversation conversation) {
            super(conversation);
        }

        public ShieldItem(IConversation conversation, boolean isLastItem) {
            super(conversation, isLastItem);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey("132516"));
        }

        @Override
        public String getTime() {
            return null;
        }

        @Override
        public void setAvatar(AvatarView view) {
            // A null view is ignored, so binding before the view exists does not throw here.
            if (view != null) {
                view.setIconResource(R.drawable.ecgnc_icon_shield_list);
            }
        }
    }

    /**
     * Entry row added for the addressBook module when both switch checks allow it, with a
     * translated title, no time and a fixed icon.
     */
    public class FriendItem extends BaseConversationItem {

        public FriendItem(IConversation conversation) {
            super(conversation);
        }

        public FriendItem(IConversation conversation, boolean isLastItem) {
            super(conversation, isLastItem);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey("132512"));
        }

        @Override
        public String getTime() {
            return null;
        }

        @Override
        public void setAvatar(AvatarView view) {
            if (view != null) {
                view.setIconResource(R.drawable.ecgnc_icon_tab_address_book);
            }
        }
    }
}

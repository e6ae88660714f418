/*
 * Turns a stored IConversationList into the IConversationView rows a list screen binds to, also
 * exposing its unread count. Callers first store the list and a Type with setConversationList,
 * then read rows through getConversions. With Type.LIST the rows are regrouped so that
 * divider-type channels come first, then one row holding every blocked conversation, then the
 * remaining conversations. Any other Type, or a null one, wraps each conversation in its original
 * order.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ConversationListHelper {
    /**
     * Both fields stay null until setConversationList runs; each reader treats a null list as
     * empty.
     */
    @Nullable protected IConversationList conversationList;
    @Nullable protected Type type;

    public enum Type {
        LIST, MOD, BLOCK
    }


    /**
     * Replaces both values together; the list is held by reference, so later reads see changes
     * made to that list object.
     */
    public void setConversationList(IConversationList conversationList, Type type) {
        this.conversationList = conversationList;
        this.type = type;
    }

    @Nullable
    public IConversationList getConversationList() {
        return conversationList;
    }


    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    /**
     * Zero when no list is set; otherwise the list's own count is returned as-is.
     */
    public int getUnreadCount() {
        if (conversationList == null) {
            return 0;
        }
        return conversationList.getUnreadCount();
    }

    /**
     * Returns a fresh list on each call; a missing list or a null conversation collection yields
     * an empty one rather than null.
     */
    public List<IConversationView> getConversions() {
        if (conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }

        // Only LIST regroups; MOD, BLOCK and a null type all take the plain wrapping path.
        if (Type.LIST == type) {
            return getConversionList();
        } else {
            return getConversionsImpl();
        }
    }

    private List<IConversationView> getConversionsImpl() {

        if (conversationList.getConversions() == null) return new ArrayList<>();
        int length = conversationList.getConversions().size();
        List<IConversationView> items = new ArrayList<>(length);
        for (IConversation item : conversationList.getConversions()) {
            items.add(BaseConversationItem.wrap(item));
        }

        return items;
    }

    /**
     * Sorts conversations into three buckets in a single pass, keeping source order within each
     * bucket. Example: GLOBAL, blocked SINGLE, GROUP, LOCAL yields GLOBAL, LOCAL (flagged last
     * divider), one block row, GROUP.
     */
    private List<IConversationView> getConversionList() {
        if (conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }


        int length = conversationList.getConversions().size();

        List<IConversation> dividers = new ArrayList<>(length);
        List<IConversation> conversations = new ArrayList<>(length);
        List<IConversation> blocks = new ArrayList<>(length);

        for (IConversation item : conversationList.getConversions()) {
            // Null entries are skipped here, whereas the plain path wraps them too.
            if (item == null) {
                continue;
            }

            // Checked before isBlock, so a blocked divider channel still appears as a divider.
            if (isDividerType(item.getChannelType())) {
                dividers.add(item);
                continue;
            }

            if (item.isBlock()) {
                blocks.add(item);
                continue;
            }

            conversations.add(item);
        }

        List<IConversationView> items = new ArrayList<>(length);

        final int dividerLength = dividers.size();
        for (int i = 0; i < dividerLength; i++) {
            // Only the final divider gets true, letting the row mark the end of the divider
            // section.
            items.add(BaseConversationItem.wrap(dividers.get(i), i == dividerLength - 1));
        }

        if (!blocks.isEmpty()) {
            // All blocked conversations collapse into this one row, placed after the dividers.
            items.add(BaseConversationItem.wrapBlock(blocks));
        }

        for (IConversation item : conversations) {
            items.add(BaseConversationItem.wrap(item));
        }

        return items;
    }

    /**
     * Five channel types count as dividers; null or any other type does not.
     */
    private boolean isDividerType(ChannelType type) {
        return type == ChannelType.COUNTRY || type == ChannelType.ALLIANCE || type == ChannelType.LOCAL
                || type == ChannelType.GLOBAL || type == ChannelType.BATTLE;
    }
}

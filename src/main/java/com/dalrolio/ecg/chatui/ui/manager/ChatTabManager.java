/*
 * Gives each enabled chat channel a tab position and maps between positions, channels, fragments
 * and titles. The constructor hands out consecutive positions in a fixed order (country, language,
 * global, alliance, mate, custom) to channels whose flag is true, and sets disabled ones to 0.
 * With the current flags, country is 0, alliance 1 and custom 2, out of 3 tabs. getTab turns a
 * ChatTab into a position, while createFragment and getTitle turn a position back into a page and
 * its label, so all three must agree on the same slots.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatChannelFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

/**
 * 聊天要展示的tab,根据坑位展示不同tab
 */
public class ChatTabManager {
    // chat频道展示控制类(各个频道展示哪个index就行了 )
    private final boolean allianceEnable = true;
    private final boolean countryEnable = true;
    private final boolean customEnable = true;
    /**
     * These flags are fixed at compile time; turning one on or off shifts the position of every
     * channel after it in the constructor's order.
     */
    private final boolean mateEnable = false;


    /**
     * The holder class builds the single instance on the first call to get(), and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static ChatTabManager instance = new ChatTabManager();
    }

    public static ChatTabManager get() {
        return InstanceHolder.instance;
    }

    /**
     * Counts enabled channels; it is raised once per enabled branch in the constructor and sizes
     * the title array.
     */
    private int TAB_COUNT = 0;
    private final int tabCountry;
    private final int tabAlliance;
    private final int tabMate;
    private final int tabCustom;

    private final int tabLanguage;
    private final int tabGlobal;
    private final boolean languageEnable = false;
    private final boolean globalEnable = false;

    private ChatTabManager() {
        // 依次为启用的频道分配坑位，未启用的频道坑位为0
        int index = 0;
        if (countryEnable) {
            tabCountry = index;
            index++;
            TAB_COUNT++;
        } else {
            tabCountry = 0;
        }
        if (languageEnable) {
            tabLanguage = index;
            index++;
            TAB_COUNT++;
        } else {
            tabLanguage = 0;
        }
        if (globalEnable) {
            tabGlobal = index;
            index++;
            TAB_COUNT++;
        } else {
            tabGlobal = 0;
        }

        if (allianceEnable) {
            tabAlliance = index;
            index++;
            TAB_COUNT++;
        } else {
            tabAlliance = 0;
        }
        if (mateEnable) {
            tabMate = index;
            index++;
            TAB_COUNT++;
        } else {
            tabMate = 0;
        }
        if (customEnable) {
            tabCustom = index;
            index++;
            TAB_COUNT++;
        } else {
            tabCustom = 0;
        }
    }

    public int getTabCount() {
        return TAB_COUNT;
    }

    /**
     * A ChatTab with no matching branch, including null, falls back to the country position; a
     * disabled channel returns 0, which is also country's position.
     */
    public int getTab(ChatTab tab) {
        if (ChatTab.COUNTRY == tab) {
            return tabCountry;
        }
        if (ChatTab.LOCAL == tab) {
            return tabLanguage;
        }
        if (ChatTab.ALLIANCE == tab) {
            return tabAlliance;
        }
        if (ChatTab.MATE == tab) {
            return tabMate;
        }
        if (ChatTab.CUSTOM == tab) {
            return tabCustom;
        }
        if (ChatTab.GLOBAL == tab) {
            return tabGlobal;
        }
        return tabCountry;
    }

    /**
     * Each branch also checks its flag because disabled channels hold 0 and would otherwise match
     * country's slot. Any leftover position, such as custom's slot 2 with the current flags or an
     * out-of-range value, yields a CustomFragment.
     */
    public BaseFragment createFragment(int position) {
        if (countryEnable && position == tabCountry) {
            return ChatChannelFragment.newInstance(ChannelType.COUNTRY);
        }
        if (allianceEnable && position == tabAlliance) {
            return ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
        }
        if (mateEnable && position == tabMate) {
            return ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
        }
        if (languageEnable && position == tabLanguage) {
            return ChatChannelFragment.newInstance(ChannelType.LOCAL);
        }
        if (globalEnable && position == tabGlobal) {
            return ChatChannelFragment.newInstance(ChannelType.GLOBAL);
        }
        return CustomFragment.newInstance();
    }

    public String[] getTabTitles() {
        int tabCount = getTabCount();
        String[] tabTitles = new String[tabCount];
        for (int i = 0; i < tabCount; i++) {
            tabTitles[i] = getTitle(i);
        }
        return tabTitles;
    }

    /**
     * 获取坑位对应tab的标题
     * @param position 位置
     * @return 标题
     */
    public String getTitle(int position) {
        // Order matters here: position 0 matches country first, so the language and global slots,
        // also 0 while disabled, never reach their own branches. Custom has no branch and takes
        // the last key, as does any unmatched position.
        if (tabCountry == position) {
            return LanguageManager.getLangKey("105300");
        }
        if (tabLanguage == position) {
            return LanguageManager.getLangKey("132280");
        }
        if (tabGlobal == position) {
            return LanguageManager.getLangKey("132281");
        }
        if (tabAlliance == position) {
            return LanguageManager.getLangKey("115000");
        }
        if (mateEnable && tabMate == position) {
            return LanguageManager.getLangKey("chatWorldMating");
        }
        return LanguageManager.getLangKey("176019");
    }
}

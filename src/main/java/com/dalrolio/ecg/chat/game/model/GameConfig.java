/*
 * Holds the chat feature switches a game supplies, built through a constructor or parsed from JSON
 * by fromJson. The no-argument and three-argument constructors both funnel into the six-argument
 * one. Every switch except forceInit can be changed afterwards through its setter, while forceInit
 * has no setter and keeps the value it was built with.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;

public class GameConfig {
    private boolean notifyLastMessageEnable;
    private boolean mateEnable;
    /**
     * Only the six-argument constructor can set this to true; both shorter constructors pass
     * false.
     */
    private final boolean forceInit;
    private boolean allianceEnable;
    private boolean languageEnable;
    private boolean globalEnable;

    /**
     * Turns the notify, mate and alliance switches on; through the three-argument constructor this
     * leaves forceInit, language and global off.
     */
    public GameConfig() {
        this(true, true, true);
    }

    /**
     * Passes false for forceInit, languageEnable and globalEnable; for example GameConfig(true,
     * false, true) gives notify on, mate off, alliance on and the other three off.
     */
    public GameConfig(boolean notifyLastMessageEnable, boolean mateEnable, boolean allianceEnable) {
        this(notifyLastMessageEnable, mateEnable, false, allianceEnable, false, false);
    }

    public GameConfig(boolean notifyLastMessageEnable, boolean mateEnable, boolean forceInit, boolean allianceEnable, boolean languageEnable,boolean globalEnable) {
        this.notifyLastMessageEnable = notifyLastMessageEnable;
        this.mateEnable = mateEnable;
        this.forceInit = forceInit;
        this.allianceEnable = allianceEnable;
        this.languageEnable = languageEnable;
        this.globalEnable = globalEnable;
    }

    public void setNotifyLastMessageEnable(boolean notifyLastMessageEnable) {
        this.notifyLastMessageEnable = notifyLastMessageEnable;
    }

    public void setMateEnable(boolean mateEnable) {
        this.mateEnable = mateEnable;
    }

    public void setLanguageEnable(boolean languageEnable) {
        this.languageEnable = languageEnable;
    }

    public void setAllianceEnable(boolean allianceEnable) {
        this.allianceEnable = allianceEnable;
    }

    public boolean isLanguageEnable() {
        return languageEnable;
    }

    public boolean isGlobalEnable() {
        return globalEnable;
    }

    public void setGlobalEnable(boolean globalEnable) {
        this.globalEnable = globalEnable;
    }

    public boolean isNotifyLastMessageEnable() {
        return notifyLastMessageEnable;
    }

    public boolean isMateEnable() {
        return mateEnable;
    }

    public boolean isAllianceEnable() {
        return allianceEnable;
    }

    public boolean isForceInit() {
        return forceInit;
    }

    /**
     * Returns null for a null or empty string and also for any parse failure, so callers must
     * treat null as no usable config; the exception itself is discarded.
     */
    public static GameConfig fromJson(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JSONHelper.fromJson(json, GameConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

}

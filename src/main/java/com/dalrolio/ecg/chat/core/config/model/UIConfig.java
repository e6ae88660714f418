package com.dalrolio.ecg.chat.core.config.model;

/**
 * The dynamic UI config: where the skin package ("ui") and the language package ("dialog") of the
 * chat can be downloaded, with their versions and md5.
 */
public class UIConfig {
    private String uiUrl;
    private String uiVersion;
    private String uiMd5;
    private String dialogUrl;
    private String dialogVersion;
    private String dialogMd5;

    public UIConfig() {
    }

    public String getUiUrl() {
        return uiUrl;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public String getUiMd5() {
        return uiMd5;
    }

    public String getDialogUrl() {
        return dialogUrl;
    }

    public String getDialogVersion() {
        return dialogVersion;
    }

    public String getDialogMd5() {
        return dialogMd5;
    }

    @Override
    public String toString() {
        return "UIConfig{uiUrl='" + uiUrl + "', uiVersion='" + uiVersion + "', uiMd5='" + uiMd5
                + "', dialogUrl='" + dialogUrl + "', dialogVersion='" + dialogVersion + "', dialogMd5='" + dialogMd5 + "'}";
    }
}

package com.dalrolio.ecg.chatui.iInterface;

import java.util.ArrayList;

/**
 * Result of the friend picker: the group name typed (empty when none) and the chosen friend ids.
 */
public interface OnSelectContactListener {
    void onSelectContact(String groupName, ArrayList<String> ids);
}

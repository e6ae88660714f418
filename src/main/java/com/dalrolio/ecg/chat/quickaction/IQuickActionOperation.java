/*
 * Lets a message type say which long-press quick actions it supports.
 */
package com.dalrolio.ecg.chat.quickaction;

import java.util.List;

public interface IQuickActionOperation {

    List<QuickActionType> getSupportQuickAction();
}

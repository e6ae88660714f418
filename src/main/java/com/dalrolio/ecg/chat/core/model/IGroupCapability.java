/*
 * Yes-or-no checks for whether a group can be renamed, quit or added to.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IGroupCapability {

    boolean renameEnable();

    boolean quitEnable();

    boolean addMemberEnable();

}

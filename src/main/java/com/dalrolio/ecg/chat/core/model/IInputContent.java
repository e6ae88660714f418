/*
 * A mention being typed: user id, mention text, start position.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IInputContent {

    String getUid();

    String getAtNameText();

    int getStartPos();
}

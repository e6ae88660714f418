package com.dalrolio.chat.common.core;

/**
 * Listener that the game may set on ChatCommonManager.
 */
public interface ChatCommonListener {
}

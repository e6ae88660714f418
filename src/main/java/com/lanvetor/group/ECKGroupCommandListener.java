package com.lanvetor.group;

import java.util.Map;

/**
 * Receives the raw server reply map of one group command.
 */
public interface ECKGroupCommandListener {
    void onResponse(Map<String, Object> dataDic);
}

// Stand-in for the game framework's crash-report hook (com.relextech.android, not served).
package com.relextech.android;

public interface ICrashReport {
    void postCatchedException(Throwable e);
}

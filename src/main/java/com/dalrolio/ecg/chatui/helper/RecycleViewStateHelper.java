package com.dalrolio.ecg.chatui.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * Keeps a chat list visually in place across a data change. savePosition records the last child
 * the layout manager holds, its offset from the padded start and the message at that spot.
 * restorePosition finds that same message in the new data, scrolls it back to the saved offset,
 * and then clears the saved state. Calls must be paired, save before the adapter changes and
 * restore after.
 */
public class RecycleViewStateHelper {

    private static final String TAG = "RecycleViewStateHelper";

    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private OrientationHelper orientationHelper;
    private int position = -1;
    private int offset;
    private IMessage message;

    public RecycleViewStateHelper(RecyclerView recyclerView, LinearLayoutManager manager) {
        this.recyclerView = recyclerView;
        this.manager = manager;
        // The orientation is read once here, so the helper assumes the manager's orientation does
        // not change later.
        orientationHelper = OrientationHelper
                .createOrientationHelper(manager, manager.getOrientation());
    }

    public void savePosition(ChatAdapter adapter) {
        if (manager.getChildCount() > 0) {
            View view = manager.getChildAt(manager.getChildCount() - 1);
            position = manager.getPosition(view);
            // The offset is the child's decorated start minus the start padding. A child drawn 40
            // pixels below the padding gives an offset of 40.
            offset = (orientationHelper.getDecoratedStart(view)
                    - orientationHelper.getStartAfterPadding());
            message = getMessageByPosition(adapter, position);
        } else {
            reset();
        }
    }

    private IMessage getMessageByPosition(ChatAdapter adapter, int position) {
        if (position < 0) {
            return null;
        }
        if (adapter == null || adapter.getData() == null) {
            return null;
        }
        IMessageView iMessageView = null;
        // An out-of-range position gives null, not an exception.
        if (adapter.getData().size() > position) {
            iMessageView = adapter.getData().get(position);
        }
        if (iMessageView == null || iMessageView.getMessage() == null) {
            return null;
        }
        return iMessageView.getMessage();
    }

    public void restorePosition(ChatAdapter adapter) {
        // The message is found again by isEqualsMessage rather than by the saved index. If a
        // message saved at index 10 moves to 15 after inserts, it is restored at 15 with the same
        // offset. If no match is found, the position is -1.
        int currentPosition = findMessagePosition(adapter);
        int currentOffset = offset;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,
                     "restorePosition" + " currentPosition: " + currentPosition + ", currentOffset: " + currentOffset);
        }
        manager.scrollToPositionWithOffset(currentPosition, offset);
        // The saved state is cleared after each restore, so every restore needs a fresh save
        // first.
        reset();
    }

    private int findMessagePosition(ChatAdapter adapter) {
        if (adapter == null || adapter.getData() == null) {
            return -1;
        }
        for (int position = 0; position < adapter.getData().size(); position++) {
            IMessageView iMessageView = adapter.getData().get(position);
            if (iMessageView == null || iMessageView.getMessage() == null) {
                continue;
            }
            if (iMessageView.getMessage().isEqualsMessage(message)) {
                return position;
            }
        }
        return -1;
    }

    private void reset() {
        position = -1;
        offset = 0;
        message = null;
    }
}

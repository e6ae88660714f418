/*
 * Static helpers for chat UI code. They test whether a comma- or underscore-joined uid string
 * includes a current friend, and they convert @-mention entries between the input widget's Entry
 * form and the InputContent form stored with messages. The two getAtList overloads form a round
 * trip: one adds 1 to each start position and the other subtracts it.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.impl.InputContent;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatUIHelper {


    /**
     * Returns false for empty input, and true as soon as any non-empty uid piece is reported as a
     * current friend by the FriendManager.
     */
    public static boolean isCurrentUser (String uids) {
        if(TextUtils.isEmpty(uids)) {
            return false;
        }
        List<String> uidArr = getUidArr(uids);
        if(uidArr == null || uidArr.isEmpty()) {
            return false;
        }
        for(String s : uidArr) {
            if (!TextUtils.isEmpty(s) && ChatApiManager.getInstance().getFriendManager().isCurrentFriend(s)) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<String> getUidArr(String uids) {
        ArrayList<String> uidArr = new ArrayList<>();
        if(TextUtils.isEmpty(uids)) {
            return uidArr;
        }
        String[] split = null;
        // Only one separator is used, and a comma takes priority. "a,b_c" splits into "a" and
        // "b_c", while "a_b" splits into "a" and "b". Empty pieces, as in "a,,b", are kept and
        // then skipped by isCurrentUser.
        if(uids.contains(",")){
            split  = uids.split(",");
        }else if (uids.contains("_")) {
            split  = uids.split("_");
        } else {
            split  = new String[]{uids};
        }
        if(split !=null && split.length>0){
            for(int i =0;i<split.length;i++){
                uidArr.add(split[i]);
            }
        }
        return uidArr;
    }

    /**
     * Entries that are null or have no friend are dropped. An empty or null list gives an empty
     * list, never null.
     */
    public static List<InputContent> getAtList(InputAtTextView.EntryList atAllList) {
        List<InputContent> atList = new ArrayList<>();
        if(atAllList == null || atAllList.isEmpty()) {
            return atList;
        }
        ArrayList<InputAtTextView.Entry> entries = atAllList.getEntries();
        for(InputAtTextView.Entry entry : entries) {
            if(entry == null || entry.getFriend() == null) {
                continue;
            }
            IFriend friend = entry.getFriend();
            InputContent inputContent = new InputContent();
            inputContent.setUid(friend.getFriendId());
            inputContent.setAtNameText(entry.getName());
            // Only NPC mentions carry a language, taken from the current user's settings. Other
            // mentions leave it unset.
            if(friend.isNpc()){
                inputContent.setLang(UserManager.getInstance().getCurrentUser().getUserLanguage());
            }
            // input大对象 atNameText 需要增加 @ 字符, 解析posion 的时候 需要去掉 @
            inputContent.setStartPos(entry.getStart() + 1);
            atList.add(inputContent);
        }
        return atList;
    }

    /**
     * Unlike the other overload, empty or null input gives null. The friend for each uid is
     * whatever getFriend returns.
     */
    public static List<InputAtTextView.Entry> getAtList(List<InputContent> atList) {
        if(atList == null || atList.isEmpty()) {
            return null;
        }
        List<InputAtTextView.Entry> entries = new ArrayList<>(atList.size());
        for(InputContent inputContent : atList) {
            IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(inputContent.getUid());
            // This undoes the +1 shift made when saving. A mention stored with startPos 6 becomes
            // an editor entry that starts at 5.
            InputAtTextView.Entry entry = new InputAtTextView.Entry(friend,inputContent.getAtNameText(), inputContent.getStartPos()-1);
            entries.add(entry);
        }
        return entries;
    }
}

/*
 * Builds SQL SELECT text that reads message rows of the country, alliance and dragon-mate special
 * channels from their per-channel chat tables. The per-type builder finds the special channel's
 * wrapper and derives its table name through ChatContentProvider. It then selects one fixed column
 * list and, for COUNTRY and ALLIANCE only, keeps just the rows with the DRAGONMATE show type or
 * gameType 1. The no-argument builder joins the per-type queries that exist with UNION ALL. The
 * ChannelInfo builder picks either that union or one type's query.
 */
package com.cyvalia.db;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.ChatContentProvider;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class SQLHelper {

    /**
     * A null channelInfo gives the union of all four types. A supported type gives that type's own
     * query, which may itself be null. Any other type gives null.
     */
    public static String getDragonMateTable(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return getDragonMateTable();
        } else {
            if (isSupportDragonMate(channelInfo.getChannelType())) {
                return getDragonMateTable(channelInfo.getChannelType());
            }
            return null;
        }
    }

    /**
     * The types are tried in a fixed order: COUNTRY, ALLIANCE, DRAGON_MATE_COUNTRY,
     * DRAGON_MATE_ALLIANCE. If only the alliance and dragon-mate-alliance channels exist, the
     * result is "SELECT … FROM a UNION ALL SELECT … FROM b". If none exist, the result is an empty
     * string, not null.
     */
    public static String getDragonMateTable() {
        StringBuilder builder = new StringBuilder();
        String country = getDragonMateTable(ChannelType.COUNTRY);
        if (!TextUtils.isEmpty(country)) {
            builder.append(country);
        }

        String alliance = getDragonMateTable(ChannelType.ALLIANCE);
        if (!TextUtils.isEmpty(alliance)) {
            // The separator is added only when text is already present, so a skipped first type
            // leaves no leading UNION ALL. TextUtils.isEmpty accepts the StringBuilder because it
            // is a CharSequence.
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" UNION ALL ");
            }
            builder.append(alliance);
        }

        String countryDragonMate = getDragonMateTable(ChannelType.DRAGON_MATE_COUNTRY);
        if (!TextUtils.isEmpty(countryDragonMate)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" UNION ALL ");
            }
            builder.append(countryDragonMate);
        }

        String allianceDragonMate = getDragonMateTable(ChannelType.DRAGON_MATE_ALLIANCE);
        if (!TextUtils.isEmpty(allianceDragonMate)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" UNION ALL ");
            }
            builder.append(allianceDragonMate);
        }

        return builder.toString();
    }

    public static String getDragonMateTable(ChannelType channelType) {
        // A missing special channel, or one without channel info, yields null, and the union
        // builder then skips that type.
        ECKChannelInfoWrapper channel = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        if (channel == null || channel.channelInfo == null) {
            return null;
        }
        String table = getChatTable(channel.channelInfo);
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append(getMessageColumnSQL());
        // The table name is appended as is, without quoting.
        builder.append(" FROM " + table);

        // Only COUNTRY and ALLIANCE tables are filtered. The two DRAGON_MATE types return every
        // row of their tables.
        if (isFilterType(channelType)) {
            builder.append(" WHERE (");
            builder.append("showType");
            builder.append(" = ");
            builder.append(ECKMessageShowType.DRAGONMATE.value());
            builder.append(" OR ");
            builder.append("gameType");
            builder.append(" = 1)");
        }
        return builder.toString();
    }

    /**
     * Every per-type query uses this one list. UNION ALL needs the same column count and order in
     * each SELECT, so an edit here changes all branches together.
     */
    private static String getMessageColumnSQL() {
        return "dataVersion" + ", " +
                "localMessageUuid" + ", " +
                "sendUserId" + ", " +
                "recieverUserId" + ", " +
                "ChannelType" + ", " +
                "CreateTime" + ", " +
                "sendLocalTime" + ", " +
                "roomId" + ", " +
                "msg" + ", " +
                "Translation" + ", " +
                "OriginalLanguage" + ", " +
                "TranslatedLanguage" + ", " +
                "Status" + ", " +
                "ChannelId" + ", " +
                "showType" + ", " +
                "AtUids" + ", " +
                "gameType" + ", " +
                "sdkExtra" + ", " +
                "sendErrorCode" + ", " +
                "errorDescription" + ", " +
                "specialShowDetail" + ", " +
                "appExtra" + ", " +
                "gameExtra" + ", " +
                "serverUUid" + ", " +
                "bannedTimeStemp" + ", " +
                "gameExtra";
    }

    /**
     * 获取频道对应的聊天表名
     */
    private static String getChatTable(ChannelInfo channel) {
        // The name comes from the room id, the channel id and the channel type's numeric value. A
        // null channel type would throw here.
        String chatName = ChatContentProvider.getChatNameMd5(channel.getRoomId(), channel.getChannelId(),
                channel.getChannelType().value());
        return chatName;
    }

    /**
     * True only for COUNTRY and ALLIANCE. Those tables get the show-type or gameType filter.
     */
    private static boolean isFilterType(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }
        return channelType == ChannelType.COUNTRY || channelType == ChannelType.ALLIANCE;
    }

    /**
     * The four types that take part in the union. Null and any other type give false.
     */
    private static boolean isSupportDragonMate(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }
        boolean isFilter = (channelType == ChannelType.COUNTRY || channelType == ChannelType.ALLIANCE ||
                channelType == ChannelType.DRAGON_MATE_COUNTRY ||
                channelType == ChannelType.DRAGON_MATE_ALLIANCE);
        return isFilter;
    }

}

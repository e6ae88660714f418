/*
 * Holds the end-time block of a message extra: an end time, the content and text type to show once
 * expired, and a text color. There are no setters or constructors, so fields are filled only by
 * reflection, such as Gson deserialization.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EndTimeInfo {

    private static final String TAG = "EndTimeInfo";

    @Expose private String expiredContent;
    @Expose private int expiredTextType;
    @Expose private long endTime;
    @Expose private String textColor;

    public String getExpiredContent() {
        return expiredContent;
    }

    public int getExpiredTextType() {
        return expiredTextType;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTextColor() {
        return textColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EndTimeInfo)) return false;

        EndTimeInfo that = (EndTimeInfo) o;

        // All four fields feed both equals and hashCode; a field added to one must be added to the
        // other, or equal objects could hash differently.
        return new EqualsBuilder()
                .append(expiredTextType, that.expiredTextType)
                .append(endTime, that.endTime)
                .append(expiredContent, that.expiredContent)
                .append(textColor, that.textColor)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(expiredContent)
                .append(expiredTextType)
                .append(endTime)
                .append(textColor)
                .toHashCode();
    }
}

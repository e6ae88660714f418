/*
 * Maps numeric channel codes to enum constants and back, and converts between these constants and
 * ConversationType. Gson reads and writes each constant as the string in its @SerializedName,
 * while fromInt and toString do the same mapping by hand, so all three must agree when a constant
 * is added. Each named constant pairs with exactly one ConversationType; DEFAULT and
 * ConversationType.UNKNOWN are the fallbacks.
 */
package com.dalrolio.ecg.chatui.ui.model;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.google.gson.annotations.SerializedName;

public enum ECKChannelType {

  @SerializedName("0")
  DEFAULT(0),
  @SerializedName("1")
  COUNTRY(1),
  @SerializedName("2")
  ALLIANCE(2),
  @SerializedName("3")
  GLOBAL(3),

  @SerializedName("4")
  LOCAL(4),
  @SerializedName("501")
  DRAGON_MATE_COUNTRY(501),
  @SerializedName("502")
  DRAGON_MATE_ALLIANCE(502),

  @SerializedName("1000")
  SINGLE(1000),
  @SerializedName("2000")
  GROUP(2000),
  @SerializedName("3000")
  BATTLE(3000),
  @SerializedName("9000")
  DRAGON_MATE(9000);

  /**
   * Numeric code, which toString and value() return.
   */
  private int value;

  ECKChannelType(int value) {
    this.value = value;
  }

  /**
   * Any unlisted code, including 0 and negatives, falls back to DEFAULT; for example, fromInt(7)
   * returns DEFAULT.
   */
  public static ECKChannelType fromInt(int value) {
    switch (value) {
      case 1:
        return COUNTRY;
      case 2:
        return ALLIANCE;
      case 3:
        return GLOBAL;
      case 4:
        return LOCAL;
      case 501:
        return DRAGON_MATE_COUNTRY;
      case 502:
        return DRAGON_MATE_ALLIANCE;
      case 1000:
        return SINGLE;
      case 2000:
        return GROUP;
      case 3000:
        return BATTLE;
      case 9000:
        return DRAGON_MATE;
      default:
        return DEFAULT;
    }
  }

  /**
   * The result depends on how ConversationType.fromInt handles a code it does not know.
   */
  public static ECKChannelType fromConversationType(int value) {
    return fromConversationType(ConversationType.fromInt(value));
  }

  public static ECKChannelType fromConversationType(ConversationType type) {
    // A null type yields null, not DEFAULT.
    if (type == null) {
      return null;
    }
    switch (type) {
      case COUNTRY:
        return COUNTRY;
      case ALLIANCE:
        return ALLIANCE;
      case SINGLE:
        return SINGLE;
      case GROUP:
        return GROUP;
      case BATTLE:
        return BATTLE;
      case MATE:
        return DRAGON_MATE;
      case GLOBAL:
        return GLOBAL;
      case LOCAL:
        return LOCAL;
      case DRAGON_MATE_COUNTRY:
        return DRAGON_MATE_COUNTRY;
      case DRAGON_MATE_ALLIANCE:
        return DRAGON_MATE_ALLIANCE;
      default:
        return DEFAULT;
    }
  }

  /**
   * Goes through fromInt first, so an unlisted code such as 7 becomes DEFAULT and then
   * ConversationType.UNKNOWN.
   */
  public static ConversationType toConversationType(int value) {
    return toConversationType(fromInt(value));
  }

  public static ConversationType toConversationType(ECKChannelType type) {
    if (type == null) {
      return null;
    }
    switch (type) {
      case COUNTRY:
        return ConversationType.COUNTRY;
      case ALLIANCE:
        return ConversationType.ALLIANCE;
      case SINGLE:
        return ConversationType.SINGLE;
      case GROUP:
        return ConversationType.GROUP;
      case BATTLE:
        return ConversationType.BATTLE;
      case DRAGON_MATE:
        return ConversationType.MATE;
      case GLOBAL:
        return ConversationType.GLOBAL;
      case LOCAL:
        return ConversationType.LOCAL;
      case DRAGON_MATE_COUNTRY:
        return ConversationType.DRAGON_MATE_COUNTRY;
      case DRAGON_MATE_ALLIANCE:
        return ConversationType.DRAGON_MATE_ALLIANCE;
      default:
        return ConversationType.UNKNOWN;
    }
  }

  public int value() {
    return value;
  }

  /**
   * Prints the code rather than the constant name; for example, GROUP prints as "2000", the same
   * as its serialized name.
   */
  @Override public String toString() {
    return String.valueOf(value);
  }
}

/*
 * Lists the supported language codes and converts between a code string, its enum constant and a
 * java.util.Locale. Each constant keeps its code string, which value() and toString() return.
 * from(String) maps a code back to a constant, and from(Language) builds the matching Locale.
 */
package com.dalrolio.ecg.chatui.language;

import java.util.Locale;

public enum Language {
    ZH_CN("zh_CN"),
    ZH_TW("zh_TW"),
    VI("vi"),
    UK("uk"),
    TR("tr"),
    TH("th"),
    RU("ru"),
    RO("ro"),
    PT("pt"),
    PL("pl"),
    NO("no"),
    NL("nl"),
    KO("ko"),
    JA("ja"),
    IT("it"),
    ID("id"),
    FR("fr"),
    FA("fa"),
    ES("es"),
    EN("en"),
    DE("de"),
    AR("ar");

    private String value;

    Language(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case sensitive, so "zh_cn", "EN" and any unknown code all fall back to
     * EN. A null argument makes the string switch throw NullPointerException.
     */
    public static Language from(String language) {
        switch (language) {
            case "zh_CN":
                return ZH_CN;
            case "zh_TW":
                return ZH_TW;
            case "vi":
                return VI;
            case "uk":
                return UK;
            case "tr":
                return TR;
            case "th":
                return TH;
            case "ru":
                return RU;
            case "ro":
                return RO;
            case "pt":
                return PT;
            case "pl":
                return PL;
            case "no":
                return NO;
            case "nl":
                return NL;
            case "ko":
                return KO;
            case "ja":
                return JA;
            case "it":
                return IT;
            case "id":
                return ID;
            case "fr":
                return FR;
            case "fa":
                return FA;
            case "es":
                return ES;
            case "en":
                return EN;
            case "de":
                return DE;
            case "ar":
                return AR;
        }
        return EN;
    }

    /**
     * Null falls back to Locale.ENGLISH. The two Chinese constants use country-specific locales,
     * so ZH_TW gives zh_TW rather than a bare zh. Codes without a ready-made Locale constant are
     * built from the code alone; for example, RU gives new Locale("ru").
     */
    public static Locale from(Language language) {
        if (language == null) {
            return Locale.ENGLISH;
        }
        switch (language) {
            case ZH_CN:
                return Locale.CHINA;
            case ZH_TW:
                return Locale.TAIWAN;
            case VI:
            case TR:
            case TH:
            case RU:
            case RO:
            case PT:
            case PL:
            case NO:
            case NL:
            case ID:
            case FA:
            case ES:
            case AR:
                return new Locale(language.value);
            case KO:
                return Locale.KOREAN;
            case JA:
                return Locale.JAPANESE;
            case IT:
                return Locale.ITALIAN;
            case FR:
                return Locale.FRENCH;
            case EN:
                return Locale.ENGLISH;
            case DE:
                return Locale.GERMAN;
            case UK:
                return new Locale(language.value);
        }
        // Every current constant has a case above, so this line runs only for a constant that has
        // no case here.
        return Locale.ENGLISH;
    }

    /**
     * Returns the code rather than the constant name, so concatenation gives "zh_CN", not "ZH_CN".
     */
    @Override
    public String toString() {
        return value;
    }
}

package com.dalrolio.ecg.chatui.utils;

/**
 * The chat UI's name for the map/JSON converter; the conversions are those of
 * com.lanvetor.util.ECKMapJsonUtil.
 */
public class ECKMapJsonUtil extends com.lanvetor.util.ECKMapJsonUtil {
}

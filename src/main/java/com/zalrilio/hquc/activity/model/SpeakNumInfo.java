/*
 * Single public-field holder; spktext is its whole content.
 */
package com.zalrilio.hquc.activity.model;

/** 叫号返回的播报文字 */
public class SpeakNumInfo {

    public String spktext;
}

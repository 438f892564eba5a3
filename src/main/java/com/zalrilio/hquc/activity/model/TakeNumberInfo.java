/*
 * prndata, prnurl and prnTips line up with the three text arguments of
 * SpeechPrintHelper.printData.
 */
package com.zalrilio.hquc.activity.model;

/** 取号结果 */
public class TakeNumberInfo {

    public String jhno;
    public String ntype;
    public String shifttime;
    public String prndata;
    public String prnurl;
    public String prnTips;
}

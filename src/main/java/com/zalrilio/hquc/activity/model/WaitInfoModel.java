/*
 * Per-table-type wait state; all four fields are strings, waitnum included.
 */
package com.zalrilio.hquc.activity.model;

public class WaitInfoModel {

    public String c_ntype;
    /** 最近叫到的号 */
    public String spkno;
    /** 最近取的号 */
    public String jhno;
    public String waitnum;
}

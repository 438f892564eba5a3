/*
 * One queue number. isExpire and isCancel only test i_state for 2 and 3, so states 0 and 1 answer
 * false to both.
 */
package com.zalrilio.hquc.activity.model;

/** 一个排队号 */
public class QueueInfoModel {

    public int i_pdno;
    public int i_gnum;
    public int i_comment;
    public int i_sign;
    /** 0 等待, 1 就餐, 2 过号, 3 取消 */
    public int i_state;
    public String c_jhno;
    public String c_mobile;
    public String c_id;
    public String c_openid;
    public String minus;
    public String waitnum;

    public boolean isExpire() {
        return i_state == 2;
    }

    public boolean isCancel() {
        return i_state == 3;
    }
}

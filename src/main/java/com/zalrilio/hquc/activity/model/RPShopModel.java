/*
 * Shop id and name, as listed in both shop lists of LoginInfo.
 */
package com.zalrilio.hquc.activity.model;

public class RPShopModel {

    public String c_cusid;
    public String c_cusname;
}

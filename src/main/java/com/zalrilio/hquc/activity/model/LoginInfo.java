/*
 * Public-field holder; both the top level and the nested BsLogInfo carry lists of RPShopModel
 * shops.
 */
package com.zalrilio.hquc.activity.model;

import java.util.List;

/** 登录返回：成功时 bsloginfo，多门店时 selecusid */
public class LoginInfo {

    public BsLogInfo bsloginfo;
    public List<RPShopModel> selecusid;

    public static class BsLogInfo {
        public String c_name;
        public String apikey;
        public String token;
        public List<RPShopModel> pdshop;
    }
}

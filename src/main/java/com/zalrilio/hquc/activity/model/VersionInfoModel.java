/*
 * Version record in which every field is a string, versioncode included, so any numeric comparison
 * has to parse it first.
 */
package com.zalrilio.hquc.activity.model;

/** getappver.php 返回的版本信息 */
public class VersionInfoModel {

    public String appName;
    public String versionName;
    public String versioncode;
    public String updatetime;
    public String apkname;
    public String downloadurl;
    public String udpateInfo;

    @Override
    public String toString() {
        return "VersionInfoModel{appName=" + appName + ", versionName=" + versionName
                + ", versioncode=" + versioncode + ", updatetime=" + updatetime
                + ", apkname=" + apkname + ", downloadurl=" + downloadurl
                + ", udpateInfo=" + udpateInfo + "}";
    }
}

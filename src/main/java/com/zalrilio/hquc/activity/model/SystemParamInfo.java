/*
 * Looks up named parameters in a list of id/value pairs. The flag getters return true only for the
 * exact value "1", so a missing parameter or a missing list means false.
 */
package com.zalrilio.hquc.activity.model;

import java.io.Serializable;
import java.util.List;

/** queueparmget 返回的系统参数，缓存在 SP_SYSTEM_PARAMS */
public class SystemParamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<SystemParamInfoModel> parminfo;

    /** 取号界面的跑马灯文字 */
    public String getMarqueeText() {
        return getValue("queue_marquee");
    }

    /** 自助取号是否必须填手机号 */
    public boolean isNeedMobileNumber() {
        return "1".equals(getValue("queue_need_mobile"));
    }

    /** 是否显示自动取号按钮 */
    public boolean isSupportAutoTakeNumber() {
        return "1".equals(getValue("queue_auto_take"));
    }

    /**
     * Linear scan in which the first entry with a matching c_id wins and null entries are skipped.
     * Returns null when the list is null or no id matches.
     */
    private String getValue(String id) {
        if (parminfo == null) {
            return null;
        }
        for (SystemParamInfoModel model : parminfo) {
            if (model != null && id.equals(model.c_id)) {
                return model.c_value;
            }
        }
        return null;
    }
}

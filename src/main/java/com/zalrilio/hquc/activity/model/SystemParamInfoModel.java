/*
 * Id/value pair; it is Serializable so that SystemParamInfo, which holds a list of these, can be
 * serialized as a whole.
 */
package com.zalrilio.hquc.activity.model;

import java.io.Serializable;

public class SystemParamInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String c_id;
    public String c_value;
}

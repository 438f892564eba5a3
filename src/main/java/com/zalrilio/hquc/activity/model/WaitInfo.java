/*
 * Public-field holder that wraps a list of WaitInfoModel entries.
 */
package com.zalrilio.hquc.activity.model;

import java.util.List;

/** queuewaitget 返回的各桌型等位情况 */
public class WaitInfo {

    public List<WaitInfoModel> waitinfo;
}

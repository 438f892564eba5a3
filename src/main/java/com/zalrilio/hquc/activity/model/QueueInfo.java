/*
 * Public-field holder that pairs table types with queue numbers.
 */
package com.zalrilio.hquc.activity.model;

import java.util.List;

/** queueget 返回：桌型列表和当前桌型的排队列表 */
public class QueueInfo {

    public List<TableTypeInfoModel> tabletypeinfo;
    public List<QueueInfoModel> queueinfo;
}

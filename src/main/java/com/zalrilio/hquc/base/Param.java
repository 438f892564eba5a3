/*
 * Event carrier. The constructors without data leave it null, and the no-argument one also leaves
 * id at 0.
 */
package com.zalrilio.hquc.base;

/** EventBus 事件：id 区分事件，data 携带内容 */
public class Param {
    public int id;
    public Object data;

    public Param() {}
    public Param(int id) {
        this.id = id;
    }
    public Param(int id, Object data) {
        this.id = id;
        this.data = data;
    }
}

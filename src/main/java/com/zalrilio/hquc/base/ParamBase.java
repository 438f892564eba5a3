/*
 * Thin subclass of Param that only forwards its three constructors.
 */
package com.zalrilio.hquc.base;

public class ParamBase extends Param {
    public ParamBase() {}
    public ParamBase(int id) {
        super(id);
    }
    public ParamBase(int id, Object content) {
        super(id, content);
    }
}

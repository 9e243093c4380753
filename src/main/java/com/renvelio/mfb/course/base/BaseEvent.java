/*
 * Generic EventBus payload in which flag names the event and t carries its data of type T. Both
 * are null until set.
 */
package com.renvelio.mfb.course.base;

/**
 * EventBus 事件：flag 区分事件，t 携带数据
 */
public class BaseEvent<T> {
    private String flag;
    private T t;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}

/*
 * Describes, per event name, how events are handled: a policy code, a period, a maximum number of
 * stored items, and a cap on repeats within one period. The SerializedName annotations bind the
 * fields to JSON keys for Gson, so "max_size" fills maxSize and "max_times" fills maxTimes. Keys
 * absent from the JSON leave their fields at 0 or null.
 */
package com.ixriza.ctk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 模型：事件的接口策略配置
 */

public class EventConfigModel {
    /**
     * 接口名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 接口策略
     */
    @SerializedName("policy")
    public int policy;

    /**
     * 间隔时间
     */
    @SerializedName("period")
    public long period;

    /**
     * 最大存储数量
     */
    @SerializedName("max_size")
    public int maxSize;

    /**
     * 同一次间隔时间内重复次数上限
     */
    @SerializedName("max_times")
    public int maxTimes;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public String getName() {
        return name;
    }

    public long getPeriod() {
        return period;
    }

    public int getPolicy() {
        return policy;
    }

    /**
     * The parameter named max is stored as maxSize.
     */
    public void setMaxSize(int max) {
        this.maxSize = max;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    @Override
    public String toString() {
        return "EventConfigModel{" +
                "name='" + name + '\'' +
                ", policy=" + policy +
                ", period=" + period +
                ", maxSize=" + maxSize +
                ", maxTimes=" + maxTimes +
                '}';
    }
}

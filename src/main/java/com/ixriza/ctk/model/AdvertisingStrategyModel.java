/*
 * Carries the result of a strategy-switch request: whether the call succeeded, and an integer
 * flag. Both stay false and 0 until they are set. Nothing shown here gives meaning to particular
 * flag values.
 */
package com.ixriza.ctk.model;

/**
 * 模型： 广告策略开关
 */

public class AdvertisingStrategyModel {
    /**
     * 接口请求是否成功
     */
    public boolean success;
    /**
     * 策略开关标示
     */
    public int flag;

    public int getFlag() {
        return flag;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "AdvertisingStrategyModel{" +
                "isSuccess=" + success +
                ", flag=" + flag +
                '}';
    }
}

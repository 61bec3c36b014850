/*
 * Represents one recorded event: a numeric id, a time in milliseconds, a data string, a status and
 * a name, with plain accessors and a debug string.
 */
package com.ixriza.ctk.model;

/**
 * 模型：事件
 */

public class EventModel {
    /**
     * Values for status. A new instance starts at 0, which is STATUS_UNKNOWN, until setStatus
     * changes it.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * id
     */
    public long id;
    /**
     * 时间戳
     */
    public long timeMillis;
    /**
     * 数据
     */
    public String data;

    /**
     * 状态
     * 0.未知
     * 1.成功
     */
    public int status;

    /**
     * Event name, held separately from data. Unlike data, toString prints it without quotes.
     */
    public String whatName;

    public String getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getWhatName() {
        return whatName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setWhatName(String whatName) {
        this.whatName = whatName;
    }

    @Override
    public String toString() {
        return "EventModel{" +
                "id=" + id +
                ", timeMillis=" + timeMillis +
                ", data='" + data + '\'' +
                ", status=" + status +
                ", whatName=" + whatName +
                '}';
    }
}

/*
 * Holds a domain and the IP address it maps to, as a plain serializable pair with getters, setters
 * and a debug string. Neither the constructor nor the setters check their input, so either field
 * may be null.
 */
package com.ixriza.ctk.model;

import java.io.Serializable;

/**
 * 模型： 地址模型
 */
public class AddressModel implements Serializable {

    public String domain; // url中的域名
    public String ip; // IP地址

    public AddressModel() {
    }

    public AddressModel(String domain, String ip) {
        this.domain = domain;
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }


    public String getIp() {
        return ip;
    }


    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "AddressModel{" +
                "domain='" + domain + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}

/*
 * Shipping address record with name, phone and region fields. Every field except id has a setter,
 * so an edit screen can change a copy while the id still names the stored address.
 */
package com.renvelio.mfb.course.bean;

import java.io.Serializable;

/**
 * 收货地址，由 /api/v1/user/address 返回，也通过 Intent 传给编辑页
 */
public class AddressListBean implements Serializable {
    /**
     * Has no setter, so edited copies keep the id they were parsed with.
     */
    private int id;
    private String name;
    private String mobile;
    /**
     * Province, city and area are stored as three separate strings rather than one combined text.
     */
    private String province;
    private String city;
    private String area;
    private String addr;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}

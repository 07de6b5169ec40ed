/*
 * Setter-filled phone-book record. id can be set but has no getter here, and name, mobile, address
 * and company stay null until they are set.
 */
package com.android.ignite.model.entity;

/**
 * A phone-book entry uploaded to find friends.
 */
public class Contact {

    private int id;
    private String name;
    /**
     * Held as text, so leading zeros and a leading plus sign are kept as entered.
     */
    private String mobile;
    private String address;
    private String company;

    public void setId(int id) {
        this.id = id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}

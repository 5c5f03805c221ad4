package com.dalsanix.anywhereworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The business profile edited in the company details screen: name, address, contact emails and
 * numbers, profile URL, and business hours. Passed in a Bundle as a Serializable.
 */
public class CompanyJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCompanyName;
    private String mAddress;
    private List<String> mEmailList = new ArrayList<>();
    private List<String> mPhoneNumberList = new ArrayList<>();
    private String mProfileUrl;
    private String mTimeZone;
    private boolean mIs24Bar7Enabled;
    private List<WorkingHourJDO> mWorkingHourList = new ArrayList<>();
    private List<WorkingHourJDO> mWorkingHoursSortedList = new ArrayList<>();

    public CompanyJDO() {
    }

    public String getMCompanyName() {
        return mCompanyName;
    }

    public void setMCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getMAddress() {
        return mAddress;
    }

    public void setMAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    /**
     * Contact emails; the first is the primary one.
     */
    public List<String> getMEmailList() {
        return mEmailList;
    }

    public void setMEmailList(List<String> mEmailList) {
        this.mEmailList = mEmailList;
    }

    /**
     * Contact numbers; the first is the primary one.
     */
    public List<String> getMPhoneNumberList() {
        return mPhoneNumberList;
    }

    public void setMPhoneNumberList(List<String> mPhoneNumberList) {
        this.mPhoneNumberList = mPhoneNumberList;
    }

    public String getMProfileUrl() {
        return mProfileUrl;
    }

    public void setMProfileUrl(String mProfileUrl) {
        this.mProfileUrl = mProfileUrl;
    }

    /**
     * The business hours' time zone id.
     */
    public String getMTimeZone() {
        return mTimeZone;
    }

    public void setMTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    /**
     * Open around the clock; the working hours are then unused.
     */
    public boolean getMIs24Bar7Enabled() {
        return mIs24Bar7Enabled;
    }

    public void setMIs24Bar7Enabled(boolean mIs24Bar7Enabled) {
        this.mIs24Bar7Enabled = mIs24Bar7Enabled;
    }

    /**
     * Business hours, one entry per shared span.
     */
    public List<WorkingHourJDO> getMWorkingHourList() {
        return mWorkingHourList;
    }

    public void setMWorkingHourList(List<WorkingHourJDO> mWorkingHourList) {
        this.mWorkingHourList = mWorkingHourList;
    }

    /**
     * Business hours, one entry per day in MO to SU order.
     */
    public List<WorkingHourJDO> getMWorkingHoursSortedList() {
        return mWorkingHoursSortedList;
    }

    public void setMWorkingHoursSortedList(List<WorkingHourJDO> mWorkingHoursSortedList) {
        this.mWorkingHoursSortedList = mWorkingHoursSortedList;
    }
}

/*
 * Plain mutable holder for a sponsor's profile and contact fields plus one boolean flag. Every
 * accessor stores or returns the value as given.
 */
package com.valderio.consult.model;

public class SponsorModel {

    private String sid;
    /**
     * Accessors for sName and sLogo are getsName/setsName and getsLogo/setsLogo, keeping the
     * lowercase s after get and set, so callers must use those exact names.
     */
    private String sName;
    private String sLogo;
    private String log_desc;
    private String contract;
    /**
     * These contact fields, along with c_email below, take any String, and no format check is made
     * here.
     */
    private String c_mobile;
    private String short_desc;
    /**
     * st_count is a String, not a number, so counting logic must parse it.
     */
    private String st_count;
    private String c_email;
    /**
     * Primitive boolean, so it reads false until setRunActivity(true) is called.
     */
    private boolean isRunActivity;

    public boolean isRunActivity() {
        return isRunActivity;
    }

    public void setRunActivity(boolean isRunActivity) {
        this.isRunActivity = isRunActivity;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsLogo() {
        return sLogo;
    }

    public void setsLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public String getLog_desc() {
        return log_desc;
    }

    public void setLog_desc(String log_desc) {
        this.log_desc = log_desc;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getC_mobile() {
        return c_mobile;
    }

    public void setC_mobile(String c_mobile) {
        this.c_mobile = c_mobile;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public String getSt_count() {
        return st_count;
    }

    public void setSt_count(String st_count) {
        this.st_count = st_count;
    }

    public String getC_email() {
        return c_email;
    }

    public void setC_email(String c_email) {
        this.c_email = c_email;
    }

}

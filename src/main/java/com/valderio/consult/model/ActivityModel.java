/*
 * Plain mutable holder for one activity's display data. Each private field has a getter and setter
 * that store and return the reference unchanged, with no checks or conversion, and every field
 * stays null until it is set.
 */
package com.valderio.consult.model;

import com.avos.avoscloud.AVObject;

public class ActivityModel {

    private String aid;
    private String act_name;
    private String top;
    private String act_logo;
    /**
     * Begin and end are free-form Strings, and no ordering between them is enforced here.
     */
    private String act_begin;
    private String act_end;
    private String act_addr;
    /**
     * Counts such as this people number and like_num below are kept as Strings, so any arithmetic
     * needs the caller to parse them and to handle null or non-numeric text.
     */
    private String act_people_num;
    private String act_desc;
    private String like_num;
    private String sid;
    /**
     * The only non-String field. The setter keeps the caller's AVObject reference as-is rather
     * than a copy.
     */
    private AVObject likeObject;

    public AVObject getLikeObject() {
        return likeObject;
    }

    public void setLikeObject(AVObject likeObject) {
        this.likeObject = likeObject;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAct_people_num() {
        return act_people_num;
    }

    public void setAct_people_num(String act_people_num) {
        this.act_people_num = act_people_num;
    }

    public String getAct_desc() {
        return act_desc;
    }

    public void setAct_desc(String act_desc) {
        this.act_desc = act_desc;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_logo() {
        return act_logo;
    }

    public void setAct_logo(String act_logo) {
        this.act_logo = act_logo;
    }

    public String getAct_begin() {
        return act_begin;
    }

    public void setAct_begin(String act_begin) {
        this.act_begin = act_begin;
    }

    public String getAct_end() {
        return act_end;
    }

    public void setAct_end(String act_end) {
        this.act_end = act_end;
    }

    public String getAct_addr() {
        return act_addr;
    }

    public void setAct_addr(String act_addr) {
        this.act_addr = act_addr;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

}

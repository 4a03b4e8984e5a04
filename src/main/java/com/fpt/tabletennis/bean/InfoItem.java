package com.fpt.tabletennis.bean;

/**
 * Holds one activity record as eleven String fields. The constructor sets all of them at once, and
 * each has a getter and a setter that return or replace it unchanged. Price, start time, exit time
 * and creation time are kept as plain text, so code that sorts or calculates with them has to
 * parse them itself. Nothing here checks for null or for a valid format.
 */
public class InfoItem {
    private String id;
    private String acturl;
    private String actname;
    private String actdesc;
    private String actplace;
    /**
     * The price is stored as text, so doing arithmetic with it first needs a parse, and that parse
     * fails on text that is not a number.
     */
    private String actprice;
    /**
     * The start and exit times are kept as strings in whatever format the source uses; comparing
     * them as strings only works if that format sorts correctly.
     */
    private String actstart;
    private String actexit;
    private String bmjz;
    private String created;
    private String zhuangt;

    /**
     * The eleven arguments are all Strings, so the compiler cannot catch them being passed in the
     * wrong order; they must follow the order listed here.
     */
    public InfoItem(String id, String acturl, String actname, String actdesc, String actplace, String actprice, String actstart, String actexit, String bmjz, String created, String zhuangt) {
        this.id = id;
        this.acturl = acturl;
        this.actname = actname;
        this.actdesc = actdesc;
        this.actplace = actplace;
        this.actprice = actprice;
        this.actstart = actstart;
        this.actexit = actexit;
        this.bmjz = bmjz;
        this.created = created;
        this.zhuangt = zhuangt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActurl() {
        return acturl;
    }

    public void setActurl(String acturl) {
        this.acturl = acturl;
    }

    public String getActname() {
        return actname;
    }

    public void setActname(String actname) {
        this.actname = actname;
    }

    public String getActdesc() {
        return actdesc;
    }

    public void setActdesc(String actdesc) {
        this.actdesc = actdesc;
    }

    public String getActplace() {
        return actplace;
    }

    public void setActplace(String actplace) {
        this.actplace = actplace;
    }

    public String getActprice() {
        return actprice;
    }

    public void setActprice(String actprice) {
        this.actprice = actprice;
    }

    public String getActstart() {
        return actstart;
    }

    public void setActstart(String actstart) {
        this.actstart = actstart;
    }

    public String getActexit() {
        return actexit;
    }

    public void setActexit(String actexit) {
        this.actexit = actexit;
    }

    public String getBmjz() {
        return bmjz;
    }

    public void setBmjz(String bmjz) {
        this.bmjz = bmjz;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getZhuangt() {
        return zhuangt;
    }

    public void setZhuangt(String zhuangt) {
        this.zhuangt = zhuangt;
    }
}

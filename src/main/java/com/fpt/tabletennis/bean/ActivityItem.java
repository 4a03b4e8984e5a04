/*
 * Holds the data for one competition entry in a list: id, image URL, name, time text, location,
 * remaining-time text and a finished flag. Each value is stored exactly as given, with no parsing
 * or checks, and each one can be changed later through its setter. The two constructors differ
 * only in whether they set the finished flag.
 */
package com.fpt.tabletennis.bean;

public class ActivityItem {
    private String id;
    private String imgUrl;
    private String competition_name;
    private String tv_competition_time;
    private String location;
    private String left_time;
    /**
     * This keeps Java's default of false when the six-argument constructor is used.
     */
    private boolean isFinished;

    /**
     * All six arguments are Strings, so passing them in the wrong order still compiles and quietly
     * puts values into the wrong fields.
     */
    public ActivityItem(String id, String imgUrl, String competition_name, String tv_competition_time, String location, String left_time) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.competition_name = competition_name;
        this.tv_competition_time = tv_competition_time;
        this.location = location;
        this.left_time = left_time;
    }

    /**
     * This constructor is the same as the six-argument one but also sets the finished flag.
     */
    public ActivityItem(String id, String imgUrl, String competition_name, String tv_competition_time, String location, String left_time,boolean isFinished) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.competition_name = competition_name;
        this.tv_competition_time = tv_competition_time;
        this.location = location;
        this.left_time = left_time;
        this.isFinished = isFinished;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getter named isFinished and the setter setFinished follow the JavaBean pattern for a
     * boolean property called finished.
     */
    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCompetition_name() {
        return competition_name;
    }

    public void setCompetition_name(String competition_name) {
        this.competition_name = competition_name;
    }

    /**
     * The time is returned as the text it was given; nothing here parses or formats it.
     */
    public String getTv_competition_time() {
        return tv_competition_time;
    }

    public void setTv_competition_time(String tv_competition_time) {
        this.tv_competition_time = tv_competition_time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }
}

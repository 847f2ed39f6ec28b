/*
 * Stores one match between a red and a blue Person, keeping for each side a reference to the
 * Person, copies of its nickname, sex and city, and a score. The string constants name stored
 * fields for building queries, and the _Id paths reach into the referenced Person. The two
 * constructors fill different subsets: one takes both Person references and the copied profile
 * fields, and the other takes an _id, header image URLs and scores but no references.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiObject;
import com.ixvirex.sdk.core.DroiReference;

public class DareResult extends DroiObject {
    /**
     * These dotted paths select by the _Id of the referenced Person rather than by a field of this
     * record.
     */
    public static final String BLUE_PERSON = "userBlue._Id";
    public static final String RED_PERSON = "userRed._Id";
    public static final String BLUE_SCORE = "blueScore";
    /**
     * Names the red side's score field and is the counterpart of BLUE_SCORE.
     */
    public static final String READ_SCORE = "redScore";
    /**
     * Each side pairs a DroiReference field holding a Person with DroiExpose fields that copy its
     * nickname, sex and city, plus its score.
     */
    @DroiReference
    private Person userRed;
    @DroiExpose
    private String redNickName;
    @DroiExpose
    private String redSex;
    @DroiExpose
    private String redCity;
    @DroiExpose
    private int redScore;

    @DroiReference
    private Person userBlue;
    @DroiExpose
    private String blueNickName;
    @DroiExpose
    private String blueSex;
    @DroiExpose
    private String blueCity;
    @DroiExpose
    private int blueScore;

    public DareResult() {
    }   //默认构造

    /**
     * Both scores stay at 0, and _id and the image URLs stay null, until their setters are called.
     */
    public DareResult(Person userRed, String redNickName, String redSex, String redCity, Person userBlue, String blueNickName, String blueSex, String blueCity) {
        this.userRed = userRed;
        this.redNickName = redNickName;
        this.redSex = redSex;
        this.redCity = redCity;
        this.userBlue = userBlue;
        this.blueNickName = blueNickName;
        this.blueSex = blueSex;
        this.blueCity = blueCity;
    }

    /**
     * Unlike the red and blue fields above, these three fields carry no Droi annotation.
     */
    private String userRedHeaderImgUrl;
    private String userBlueHeaderImgUrl;

    private Long _id;

    /**
     * Fills every plain field, including the scores and _id, but leaves userRed and userBlue null.
     */
    public DareResult(Long _id, String userRedHeaderImgUrl, String redNickName, String redSex, String redCity,
                      int redScore, String userBlueHeaderImgUrl, String blueNickName, String blueSex,
                      String blueCity, int blueScore) {
        this._id = _id;
        this.userRedHeaderImgUrl = userRedHeaderImgUrl;
        this.redNickName = redNickName;
        this.redSex = redSex;
        this.redCity = redCity;
        this.redScore = redScore;
        this.userBlueHeaderImgUrl = userBlueHeaderImgUrl;
        this.blueNickName = blueNickName;
        this.blueSex = blueSex;
        this.blueCity = blueCity;
        this.blueScore = blueScore;
    }

    public Person getUserRed() {
        return userRed;
    }

    public void setUserRed(Person userRed) {
        this.userRed = userRed;
    }

    public String getRedNickName() {
        return redNickName;
    }

    public void setRedNickName(String redNickName) {
        this.redNickName = redNickName;
    }

    public String getRedSex() {
        return redSex;
    }

    public void setRedSex(String redSex) {
        this.redSex = redSex;
    }

    public String getRedCity() {
        return redCity;
    }

    public void setRedCity(String redCity) {
        this.redCity = redCity;
    }

    public int getRedScore() {
        return redScore;
    }

    public void setRedScore(int redScore) {
        this.redScore = redScore;
    }

    public Person getUserBlue() {
        return userBlue;
    }

    public void setUserBlue(Person userBlue) {
        this.userBlue = userBlue;
    }

    public String getBlueNickName() {
        return blueNickName;
    }

    public void setBlueNickName(String blueNickName) {
        this.blueNickName = blueNickName;
    }

    public String getBlueSex() {
        return blueSex;
    }

    public void setBlueSex(String blueSex) {
        this.blueSex = blueSex;
    }

    public String getBlueCity() {
        return blueCity;
    }

    public void setBlueCity(String blueCity) {
        this.blueCity = blueCity;
    }

    public int getBlueScore() {
        return blueScore;
    }

    public void setBlueScore(int blueScore) {
        this.blueScore = blueScore;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserRedHeaderImgUrl() {
        return userRedHeaderImgUrl;
    }

    public void setUserRedHeaderImgUrl(String userRedHeaderImgUrl) {
        this.userRedHeaderImgUrl = userRedHeaderImgUrl;
    }

    public String getUserBlueHeaderImgUrl() {
        return userBlueHeaderImgUrl;
    }

    public void setUserBlueHeaderImgUrl(String userBlueHeaderImgUrl) {
        this.userBlueHeaderImgUrl = userBlueHeaderImgUrl;
    }
}

/*
 * Stores one person's profile: nickname, sex, avatar URL, age, city, score and a reference to an
 * HSUser. Besides the DroiExpose fields, it carries _id, a favourite flag and dbSaveType, which
 * RankChildFragment sets per ranking tab and filters on when reading the local database. The
 * string constants name fields used for filtering and ordering queries, such as SEX and SCORE in
 * the ranking pages.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiObject;
import com.ixvirex.sdk.core.DroiReference;

public class Person extends DroiObject {
    /**
     * These are the values for dbSaveType: HOME_TYPE (0) is the default, and the ranking pages use
     * 1 for men, 2 for women and 3 for the combined list.
     */
    public static final int HOME_TYPE = 0;
    public static final int MAN_TYPE = 1;
    public static final int WOMAN_TYPE = 2;
    public static final int TOTAL_TYPE = 3;
    public static final String SCORE = "score";
    public static final String SEX = "sex";
    public static final String USER = "user";
    /**
     * This path selects by the _Id of the referenced user, whereas USER names the reference field
     * itself.
     */
    public static final String USER_ID = "user._Id";

    @DroiExpose
    private String nickName;
    @DroiExpose
    private String sex;
    @DroiExpose
    private String headerImgUrl;
    @DroiExpose
    private String age;
    @DroiExpose
    private String city;
    @DroiReference
    private HSUser user;
    @DroiExpose
    private int score;
    private Long _id;
    private boolean isAlreadyFavorite = false;

    public Person() {
    }

    /**
     * Field initializers run before any constructor body, so although the dbSaveType initializer
     * sits below, this constructor's argument is the value kept. For example, passing 2 yields
     * WOMAN_TYPE, not HOME_TYPE.
     */
    public Person(Long _id, String nickName, String sex, String headerImgUrl, String age, String city, int score, boolean isAlreadyFavorite, int dbSaveType) {
        this._id = _id;
        this.nickName = nickName;
        this.sex = sex;
        this.headerImgUrl = headerImgUrl;
        this.age = age;
        this.city = city;
        this.score = score;
        this.isAlreadyFavorite = isAlreadyFavorite;
        this.dbSaveType = dbSaveType;
    }

    private int dbSaveType = HOME_TYPE;

    /**
     * This constructor and the two below leave dbSaveType at HOME_TYPE and _id null, and score
     * stays 0 unless it is passed in.
     */
    public Person(String nickName, String sex, String city) {
        this.nickName = nickName;
        this.sex = sex;
        this.city = city;
    }

    public Person(String nickName, String sex, String headerImgUrl, String city, int score) {
        this.headerImgUrl = headerImgUrl;
        this.nickName = nickName;
        this.sex = sex;
        this.city = city;
        this.score = score;
    }

    public Person(String nickName, String sex, String headerImgUrl, String city, HSUser user) {
        this.nickName = nickName;
        this.sex = sex;
        this.headerImgUrl = headerImgUrl;
        this.city = city;
        this.user = user;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeaderImgUrl() {
        return headerImgUrl;
    }

    public void setHeaderImgUrl(String headerImgUrl) {
        this.headerImgUrl = headerImgUrl;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public HSUser getUser() {
        return user;
    }

    public void setUser(HSUser user) {
        this.user = user;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * This pair and getIsAlreadyFavorite/setIsAlreadyFavorite both read and write the same flag.
     */
    public boolean isAlreadyFavorite() {
        return isAlreadyFavorite;
    }

    public void setAlreadyFavorite(boolean alreadyFavorite) {
        isAlreadyFavorite = alreadyFavorite;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public boolean getIsAlreadyFavorite() {
        return isAlreadyFavorite;
    }

    public void setIsAlreadyFavorite(boolean isAlreadyFavorite) {
        this.isAlreadyFavorite = isAlreadyFavorite;
    }

    public int getDbSaveType() {
        return dbSaveType;
    }

    public void setDbSaveType(int dbSaveType) {
        this.dbSaveType = dbSaveType;
    }

    @Override
    public String toString() {
        // Prints the literal text null for missing strings and leaves out user, _id, the favourite
        // flag and dbSaveType.
        return "Person{" +
                "nickName='" + (nickName == null ? "null" : nickName) + '\'' +
                ", sex='" + (sex == null ? "null" : sex) + '\'' +
                ", headerImgUrl='" + (headerImgUrl == null ? "null" : headerImgUrl) + '\'' +
                ", age='" + (age == null ? "null" : age) + '\'' +
                ", city='" + (city == null ? "null" : city) + '\'' +
                ", score=" + score +
                '}';
    }
}

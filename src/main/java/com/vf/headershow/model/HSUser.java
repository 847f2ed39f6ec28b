/*
 * Cloud user subclass. It carries profile fields marked for sync, a referenced header image file,
 * and a local Long key that is not marked for sync. The full constructor fills every field except
 * the image file, and the no-argument constructor leaves them all unset. Plain getters and setters
 * expose each field.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiFile;
import com.ixvirex.sdk.core.DroiReference;
import com.ixvirex.sdk.core.DroiUser;

/**
 * The signed-in user with profile fields; confident counts votes won by the user's own Person.
 */
public class HSUser extends DroiUser {
    @DroiExpose
    private String nickName;
    @DroiExpose
    private String sex;
    @DroiExpose
    private String city;
    @DroiExpose
    private String avatar;
    @DroiExpose
    private String mobileNumber;
    @DroiExpose
    private String qqNumber;
    @DroiExpose
    private String weiXinNumber;
    /**
     * An int, so an unset count reads as 0, never null.
     */
    @DroiExpose
    private int confident;
    /**
     * Marked as a reference to a separate file object rather than an exposed value; neither
     * constructor sets it.
     */
    @DroiReference
    private DroiFile headerImgFile;

    /**
     * Local-only key of the cached row.
     */
    private Long _id;

    /**
     * A no-argument constructor, kept alongside the full one so that an empty instance can still
     * be created.
     */
    public HSUser() {
    }

    /**
     * _id may be null for a row that has not been stored yet; headerImgFile stays null here.
     */
    public HSUser(Long _id, String nickName, String sex, String city, String avatar, String mobileNumber,
                  String qqNumber, String weiXinNumber, int confident) {
        this._id = _id;
        this.nickName = nickName;
        this.sex = sex;
        this.city = city;
        this.avatar = avatar;
        this.mobileNumber = mobileNumber;
        this.qqNumber = qqNumber;
        this.weiXinNumber = weiXinNumber;
        this.confident = confident;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }

    public String getWeiXinNumber() {
        return weiXinNumber;
    }

    public void setWeiXinNumber(String weiXinNumber) {
        this.weiXinNumber = weiXinNumber;
    }

    public int getConfident() {
        return confident;
    }

    public void setConfident(int confident) {
        this.confident = confident;
    }

    public DroiFile getHeaderImgFile() {
        return headerImgFile;
    }

    public void setHeaderImgFile(DroiFile headerImgFile) {
        this.headerImgFile = headerImgFile;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}

/*
 * Plain entity that AdsModelDao reads and writes through its package-private fields. The getters
 * and setters serve parsing and display, and several pairs give one field two names. Integer
 * fields may be null, except that adType, forbidden and showFlag start at 0 to match their NOT
 * NULL DEFAULT 0 columns.
 */
package com.melridex.service.database;

/**
 * One ad of a mall (table ADS_MODEL). The ads answer sets the fields under its key names (mid,
 * image, mdescription, spaceId, activityTimeFrom/To...); the app reads the same fields under their
 * meanings (id, image URL, content, the mall's major, start and end date...).
 */
public class AdEntry {
    /** The ad's id (mid): the key, known from the parsed data before any insert. */
    String id;
    /**
     * Start of the deal, returned by getStartDate and used by getDate.
     */
    String activityTimeFrom;
    String activityTimeTo;
    /**
     * Has no getter; it reaches the database only through AdsModelDao's direct field access.
     */
    String cityId;
    String image;
    String description;
    String sendTimeFrom;
    String sendTimeTo;
    /**
     * Returned by getMajor.
     */
    String spaceId;
    String spaceName;
    String title;
    String url;
    /** The ads answer carries no price yet. */
    String price;
    /**
     * Null until set and stored as NULL when so; readEntity keeps a NULL as null.
     */
    Integer showCount;
    Integer clickCount;
    /** 0 new, 1 valid, 2 revoked. */
    Integer status;
    /**
     * The 0 defaults ensure that bindValues binds a value for these NOT NULL columns on a fresh
     * entry.
     */
    Integer adType = 0;
    Integer forbidden = 0;
    Integer showFlag = 0;

    public String getId() {
        return id;
    }

    /**
     * Second name for the id, matching the answer's mid key.
     */
    public String getMid() {
        return id;
    }

    public void setMid(String mid) {
        this.id = mid;
    }

    public void setActivityTimeFrom(String activityTimeFrom) {
        this.activityTimeFrom = activityTimeFrom;
    }

    public String getStartDate() {
        return activityTimeFrom;
    }

    public void setActivityTimeTo(String activityTimeTo) {
        this.activityTimeTo = activityTimeTo;
    }

    public String getEndDate() {
        return activityTimeTo;
    }

    /** The deal's days as shown in the list. */
    public String getDate() {
        // Plain concatenation, so a missing end gives text ending in 'null'.
        return activityTimeFrom + " ~ " + activityTimeTo;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return description;
    }

    /**
     * Same text as getContent.
     */
    public String getMessage() {
        return description;
    }

    public void setSendTimeFrom(String sendTimeFrom) {
        this.sendTimeFrom = sendTimeFrom;
    }

    public void setSendTimeTo(String sendTimeTo) {
        this.sendTimeTo = sendTimeTo;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getMajor() {
        return spaceId;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public void setClickCount(Integer clickCount) {
        this.clickCount = clickCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Second setter for status, so the parser's adsState key fills the same field.
     */
    public void setAdsState(Integer adsState) {
        this.status = adsState;
    }

    public Integer getAdType() {
        return adType;
    }

    /**
     * Same value as getAdType.
     */
    public Integer getType() {
        return adType;
    }

    /**
     * Has no getter here; the value reaches the table only through AdsModelDao.
     */
    public void setForbidden(Integer forbidden) {
        this.forbidden = forbidden;
    }

    public Integer getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(Integer showFlag) {
        this.showFlag = showFlag;
    }
}

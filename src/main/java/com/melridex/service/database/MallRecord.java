/*
 * Holds one mall's row as plain string fields, which MallDataDao reads and writes directly because
 * they are package-private. It also keeps a distance that exists only in memory. Several getters
 * read the same field under different names: getId and getMallId, then getName, getMallName and
 * getFileName, and also getMajorId and getMajor each return one value.
 */
package com.melridex.service.database;

/**
 * One mall whose offline map data was downloaded (table MALL_DATA). The offline-data answer sets
 * the fields under its attribute names (spid, mjid, value, length...); the app reads the same
 * fields under their meanings (mall id, major id, zip URL, zip size...).
 */
public class MallRecord {
    /** The mall id (spid): the key, known from the parsed data before any insert. */
    String id;
    String value;
    String hash;
    String length;
    String lat;
    String lng;
    /**
     * type, py, aleph and update have setters but no getters here; only MallDataDao reads them
     * back, to store them.
     */
    String type;
    String py;
    String aleph;
    String name;
    String mjid;
    String update;
    String logoUrl;
    String logoPath;
    /** Distance to the phone, worked out on the home map; not stored. */
    Double distance;

    public String getId() {
        return id;
    }

    /**
     * This is the only setter of the key. A record saved without calling it has a null id, which
     * the NOT NULL key of MALL_DATA rejects.
     */
    public void setSpid(String spid) {
        this.id = spid;
    }

    public String getMallId() {
        return id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getZipUrl() {
        return value;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /** The hash that tells one version of the mall's zip from another. */
    public String getMallZip() {
        return hash;
    }

    public void setLength(String length) {
        this.length = length;
    }

    /**
     * Returns the stored length as text, not as a number.
     */
    public String getZipSize() {
        return length;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Returns the latitude as the stored text, not as a number; getLongitude does the same.
     */
    public String getLatitude() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLongitude() {
        return lng;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setAleph(String aleph) {
        this.aleph = aleph;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMallName() {
        return name;
    }

    /** The name that the mall's files are listed under. */
    public String getFileName() {
        return name;
    }

    public void setMjid(String mjid) {
        this.mjid = mjid;
    }

    public String getMajorId() {
        return mjid;
    }

    public String getMajor() {
        return mjid;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * distance is not among the stored columns, so a record loaded from the database starts with a
     * null distance.
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }
}

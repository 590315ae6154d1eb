/*
 * Parcelable value holding a beacon's id, major, minor and distance, built either directly or from
 * an AltBeacon Beacon. Only major, minor and distance go through a Parcel, written and read in
 * that order, so id and accuracy are not carried across parcelling. Equality depends on major
 * alone.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Beacon;

public class BeaconBaseUnit implements Parcelable {
	public BeaconBaseUnit() {
	}

	public BeaconBaseUnit(Parcel in) {
		this.major = in.readLong();
		this.minor = in.readLong();
		this.distance = in.readDouble();
	}

	public BeaconBaseUnit(Long id, Long major, Long minor, Double distance) {
		this.id = id;
		this.major = major;
		this.minor = minor;
		this.distance = distance;
	}

	public BeaconBaseUnit(Beacon beacon) {
		// From a Beacon, major takes the third identifier as an int and minor takes the RSSI.
		this.major = new Long(beacon.getId3().toInt());
		this.minor = new Long(beacon.getRssi());
		this.distance = beacon.getDistance();
	}

	/**
	 * Android reads this static field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new BeaconBaseUnitCreator();

	public Long getId() {
		return id;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMajor() {
		return major;
	}

	public void setMajor(Long major) {
		this.major = major;
	}

	public Long getMinor() {
		return minor;
	}

	public void setMinor(Long minor) {
		this.minor = minor;
	}

	public Double getDistance() {
		return distance;
	}

	private Long id;
	private Long major;
	private Long minor;
	private Double distance;
	public Double accuracy;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object object) {
		// The cast has no type check, so an argument of another type throws, and a null argument
		// throws when its major is read.
		BeaconBaseUnit other = (BeaconBaseUnit) object;
		return major == null ? other.major == null : major.equals(other.major);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each value is unboxed, so a null major, minor or distance throws NullPointerException;
		// the write order must match the Parcel constructor's read order.
		dest.writeLong(major);
		dest.writeLong(minor);
		dest.writeDouble(distance);
	}
}

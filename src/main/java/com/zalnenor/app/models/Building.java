package com.zalnenor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored directory building; its departments are stored separately and joined back in memory
 * through buildingId.
 */
public class Building extends SugarRecord<Building> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int buildingId;

	private String name;

	private String acronym;

	private String phone;

	private String website;

	private String imageName;

	private String imageFilePath;

	private String latitude;

	private String longitude;

	private String streetAddress;

	/**
	 * Not persisted, and null until the first addDepartment, since Sugar builds loaded rows with
	 * the no-arg constructor.
	 */
	@Ignore
	private ArrayList<Department> departmentList;

	public Building() {
	}

	/**
	 * Primitive int, so DAO can compare it with == to Department.getBuildingId().
	 */
	public int getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public void addDepartment(Department department) {
		if (departmentList == null) {
			departmentList = new ArrayList<Department>();
		}
		departmentList.add(department);
	}

	/**
	 * May be null when no department was ever added.
	 */
	public List<Department> getDepartmentList() {
		return departmentList;
	}

}

package com.zalnenor.app.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Stored directory department. buildingId is stamped by DAO before saving and is the only link
 * back to its Building.
 */
public class Department extends SugarRecord<Department> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int departmentId;

	private int buildingId;

	private String name;

	private String phone;

	private String email;

	private String website;

	private String floor;

	public Department() {
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * Primitive int, so DAO can compare it with == to Building.getBuildingId().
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

}

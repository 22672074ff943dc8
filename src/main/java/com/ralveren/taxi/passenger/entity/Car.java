/*
 * A favourite-car record holding only a read-only driver id string.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 收藏的车辆(司机)
 */
public class Car {
	private String driversID;

	public String getDriversID() {
		return driversID;
	}
}

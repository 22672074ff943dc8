/*
 * One ride record: driver name, plate number, two date strings, start address, endpoint and order,
 * all read-only strings that nothing in this class sets.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 用车记录
 */
public class Carrecord {
	private String name;
	private String platenumber;
	private String date1;
	private String date2;
	private String address;
	private String endpoint;
	private String order;

	public String getName() {
		return name;
	}

	public String getPlatenumber() {
		return platenumber;
	}

	public String getDate1() {
		return date1;
	}

	public String getDate2() {
		return date2;
	}

	public String getAddress() {
		return address;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getOrder() {
		return order;
	}
}

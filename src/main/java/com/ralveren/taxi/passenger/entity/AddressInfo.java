/*
 * A mutable, serializable address record with id, name and coordinates held as strings, so it can
 * go into a Bundle or Intent as a Serializable extra. Callers must parse lati and longi into
 * numbers before using them as coordinates.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 地址(常用地址、起点、终点)
 */
public class AddressInfo implements Serializable {
	private String id;
	private String name;
	private String lati;
	private String longi;
	private String type;// home, company, other, endAddr

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLati() {
		return lati;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * An exchangeable item with id, name and credit amount as strings; AdapterMaterial shows the name
 * and the amount.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 积分兑换的实物详情
 */
public class MaterialDetail implements Serializable {
	private String materialID;
	private String materialName;
	private String kingtouAmount;

	public String getMaterialID() {
		return materialID;
	}

	public String getMaterialName() {
		return materialName;
	}

	public String getKingtouAmount() {
		return kingtouAmount;
	}
}

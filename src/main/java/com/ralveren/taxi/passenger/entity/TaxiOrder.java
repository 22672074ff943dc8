/*
 * An order model parsed from order-detail or pushed JSON; it is serializable so it can be passed
 * between screens together with its Driver. Most values stay raw strings that are null when their
 * key is absent, while price and bondId become numbers that default to 0. countPrice, the realtime
 * distance and price, and audioFileID are never read from JSON: they start at 0 or null and change
 * only through their setters. A nested driver object is parsed only when present.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打车订单(订单详情与推送消息中的订单 JSON)
 */
public class TaxiOrder implements Serializable {
	private String orderId;
	private String orderCode;
	private String operationId;
	private String type;// p 即时, r 预约, z
	private String status;// 见 CommEnum.OrderStatus
	private String state;
	private String startAddr;
	/**
	 * Coordinates are strings and must be parsed before use, for example "30.5" to 30.5.
	 */
	private String startLat;
	private String startLng;
	private String endAddr;
	private String endLat;
	private String endLng;
	private String tip;
	private String peopleCount;
	/**
	 * price is a double while payPrice stays a string, so the two need different handling when
	 * they are compared.
	 */
	private double price;
	private double countPrice;
	private String payPrice;
	private String priceDecrypt;
	private String payType;// C 现金, A 支付宝, M 钱包
	private String payTime;
	private String useTime;// 预约用车时间 yyyy-MM-dd HH:mm, 即时单为 null
	private String createTimeStr;
	private Date bookDate;
	private Date driverReceiveDate;
	private String carTypeId;
	private int bondId;
	private String distance;// 米
	private String longTime;// 秒
	private String fromPassengerCommentText;
	private String realtimedistance;
	private double realtimeprice;
	private String audioFileID;
	/**
	 * The driver is written along with the order because Driver is Serializable; any field type
	 * here that is not serializable would make writing the order fail.
	 */
	private Driver driver;

	/**
	 * Leaves every field at its default, for orders built up locally through the setters.
	 */
	public TaxiOrder() {
	}

	public TaxiOrder(JSONObject json) throws JSONException {
		orderId = json.optString("orderId", null);
		orderCode = json.optString("orderCode", null);
		operationId = json.optString("operationId", null);
		// type and status are raw strings, so checks against their codes must use equals, not ==.
		type = json.optString("type", null);
		status = json.optString("status", null);
		state = json.optString("state", null);
		startAddr = json.optString("startAddr", null);
		startLat = json.optString("startLat", null);
		startLng = json.optString("startLng", null);
		endAddr = json.optString("endAddr", null);
		endLat = json.optString("endLat", null);
		endLng = json.optString("endLng", null);
		tip = json.optString("tip", null);
		peopleCount = json.optString("peopleCount", null);
		// optDouble also converts numeric strings, so "12.5" gives 12.5, while a missing or
		// non-numeric value gives 0.
		price = json.optDouble("price", 0);
		payPrice = json.optString("payPrice", null);
		priceDecrypt = json.optString("priceDecrypt", null);
		payType = json.optString("payType", null);
		payTime = json.optString("payTime", null);
		useTime = json.optString("useTime", null);
		createTimeStr = json.optString("createTimeStr", null);
		carTypeId = json.optString("carTypeId", null);
		// optInt without a fallback returns 0 when the key is missing; a string "3.7" is converted
		// through double and truncated to 3.
		bondId = json.optInt("bondId");
		distance = json.optString("distance", null);
		longTime = json.optString("longTime", null);
		fromPassengerCommentText = json.optString("fromPassengerCommentText", null);
		// optJSONObject returns null when the key is absent or not an object, so driver stays null
		// and getDriver callers must check for it.
		JSONObject d = json.optJSONObject("driver");
		if (d != null) {
			driver = new Driver(d);
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartLng() {
		return startLng;
	}

	public void setStartLng(String startLng) {
		this.startLng = startLng;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getEndLat() {
		return endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getEndLng() {
		return endLng;
	}

	public void setEndLng(String endLng) {
		this.endLng = endLng;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(String peopleCount) {
		this.peopleCount = peopleCount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setCountPrice(double countPrice) {
		this.countPrice = countPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getPriceDecrypt() {
		return priceDecrypt;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public Date getBookDate() {
		return bookDate;
	}

	public Date getDriverReceiveDate() {
		return driverReceiveDate;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public int getBondId() {
		return bondId;
	}

	public void setBondId(int bondId) {
		this.bondId = bondId;
	}

	public String getDistance() {
		return distance;
	}

	public String getLongTime() {
		return longTime;
	}

	public String getFromPassengerCommentText() {
		return fromPassengerCommentText;
	}

	public String getRealtimedistance() {
		return realtimedistance;
	}

	/**
	 * realtimedistance is held as a string but realtimeprice as a double, so the two are updated
	 * with different types.
	 */
	public void setRealtimedistance(String realtimedistance) {
		this.realtimedistance = realtimedistance;
	}

	public double getRealtimeprice() {
		return realtimeprice;
	}

	public void setRealtimeprice(double realtimeprice) {
		this.realtimeprice = realtimeprice;
	}

	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}

	public Driver getDriver() {
		return driver;
	}
}

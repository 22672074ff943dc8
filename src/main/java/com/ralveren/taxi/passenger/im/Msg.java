/*
 * Holds one chat message as a plain data object: the conversation's userid, the text, a display
 * date, which side sent it, voice and unread flags, the send time in milliseconds kept as a
 * string, and a send status. The two constructors differ only in status, which the eight-argument
 * form leaves null.
 */
package com.ralveren.taxi.passenger.im;

public class Msg {
	private Integer id;
	private String userid; // 会话的userid
	private String msg;
	private String date; // 哪个时间发过来的
	private String from; // 消息来自我还是他
	private Boolean isVoice; // 是否是语音
	private Boolean isUnRead; // 消息是否未读
	private String strTimeLong; // string型的时间毫秒值
	private String status; // 消息发送状态
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * getIsVoice and isVoice read the same field, and setIsVoice and setVoice write it, so either
	 * pair can be used. Each returns a Boolean that may be null, and unboxing a null into a
	 * boolean throws NullPointerException.
	 */
	public Boolean getIsVoice() {
		return isVoice;
	}

	public void setIsVoice(Boolean isVoice) {
		this.isVoice = isVoice;
	}

	public Boolean getIsUnRead() {
		return isUnRead;
	}

	public void setIsUnRead(Boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public String getStrTimeLong() {
		return strTimeLong;
	}

	public void setStrTimeLong(String strTimeLong) {
		this.strTimeLong = strTimeLong;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Boolean isVoice() {
		return isVoice;
	}

	public void setVoice(Boolean isVoice) {
		this.isVoice = isVoice;
	}

	/**
	 * Same field as getIsUnRead, with the same null caveat.
	 */
	public Boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(Boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Leaves status null; use the nine-argument constructor when the send state is known.
	 */
	public Msg(Integer id, String userid, String msg, String date, String from, Boolean isVoice, Boolean isUnRead, String strTimeLong) {
		super();
		this.id = id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.isVoice = isVoice;
		this.isUnRead = isUnRead;
		this.strTimeLong = strTimeLong;
	}
	
	public Msg(Integer id, String userid, String msg, String date, String from, Boolean isVoice, Boolean isUnRead, String strTimeLong, String status) {
		super();
		this.id = id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.isVoice = isVoice;
		this.isUnRead = isUnRead;
		this.strTimeLong = strTimeLong;
		this.status = status;
	}
}

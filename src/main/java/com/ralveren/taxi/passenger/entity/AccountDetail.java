/*
 * A read-only wallet ledger entry: remark, creation time, operation, and the overage, outlay and
 * income amounts, all kept as unparsed strings that nothing in this class sets.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 钱包明细
 */
public class AccountDetail {
	private String remark;
	private String createTime;
	private String operate;
	private String overage;
	private String outlay;
	private String income;

	public String getRemark() {
		return remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getOperate() {
		return operate;
	}

	public String getOverage() {
		return overage;
	}

	public String getOutlay() {
		return outlay;
	}

	public String getIncome() {
		return income;
	}
}

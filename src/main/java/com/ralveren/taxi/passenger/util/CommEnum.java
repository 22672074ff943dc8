/*
 * Groups enums that pair each constant with a code and a display name. OrderStatus and PayType can
 * be looked up by code through convertEnum, which returns null when nothing matches. Every field
 * has a setter, so these values are mutable, process-wide state.
 */
package com.ralveren.taxi.passenger.util;

/**
 * 公共枚举类
 */
public class CommEnum {
	/**
	 * 短信类型枚举
	 * 
	 */
	public enum SMType {
		/**
		 * All SMType names are empty, so getName gives no label unless one is set at run time.
		 */
		REGIST(0, ""), FORGET_PASSWORD(1, ""), NOTICE(2, ""), WARING(3, "");
		private SMType(int valueInt, String name) {
			this.valueInt = valueInt;
			this.name = name;
		}

		private int valueInt;
		private String name;

		public int getValueInt() {
			return valueInt;
		}

		public void setValueInt(int valueInt) {
			this.valueInt = valueInt;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
	
	public enum OrderStatus {
		/**
		 * Codes do not follow declaration order: CANCEL is 2 while GET_ON and GET_TO_ON are 3 and
		 * 4, so ordinal() never serves as the code.
		 */
		UNFINISHED("未完成", 0), FINISHED("已完成", 1), GET_ON("接到乘客", 3), GET_TO_ON(
				"去接乘客", 4), CANCEL("已取消", 2);
		private String cnName;// 状态中文名
		private Integer vauleInt;
		private OrderStatus(String cnName, Integer valueInt) {
			this.cnName = cnName;
			this.vauleInt = valueInt;
		}

		public static OrderStatus convertEnum(Integer vauleInt) {
			for (OrderStatus type : OrderStatus.values()) {
				// Integer.equals compares values. A null argument or an unknown code such as 5
				// matches nothing, and the method returns null.
				if (type.getVauleInt().equals(vauleInt)) {
					return type;
				}
			}
			return null;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

		public Integer getVauleInt() {
			return vauleInt;
		}

		/**
		 * Changing a code here also changes what convertEnum matches, for every user of the
		 * constant.
		 */
		public void setVauleInt(Integer vauleInt) {
			this.vauleInt = vauleInt;
		}

	}
	 
	public enum PayType{
		CASH("现金","C"), ALIPAY("支付宝","A"),WALLENT("钱包支付","M");
		private String cnName;
		private String value;
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		private PayType(String cnName,String value){
			this.cnName = cnName;
			this.value = value;
		}
		public String getCnName() {
			return cnName;
		}
		public void setCnName(String cnName) {
			this.cnName = cnName;
		}
		public static PayType convertEnum(String value){
			for(PayType type:PayType.values()){
				// The comparison is case-sensitive, so "c" does not find CASH. A null value also
				// returns null.
				if(type.getValue().equals(value)){
					return type;
				}
			}
			return null;
		}
		
	}

}

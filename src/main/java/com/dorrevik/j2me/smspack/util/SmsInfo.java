package com.dorrevik.j2me.smspack.util;

/**
 * 用以封装获取以及处理过的短信相关信息!
 */
public final class SmsInfo {
	private String freeNumber;
	private String freeContent;
	private String chargeNumber;
	private String chargeContent;
	private String description;
	private int count;
	private int type;

	/**
	 * 获取传到次数
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * 获取计费短信内容
	 */
	public final String getChargeContent() {
		return chargeContent;
	}

	/**
	 * 获取计费号码
	 */
	public final String getChargeNumber() {
		return chargeNumber;
	}

	/**
	 * 获取短信类型{1(一元)、2(两元)}
	 */
	public final int getType() {
		return type;
	}

	/**
	 * 获取免费传到内容
	 */
	public final String getFreeContent() {
		return freeContent;
	}

	/**
	 * 获取免费传到号码
	 */
	public final String getFreeNumber() {
		return freeNumber;
	}

	/**
	 * 获取短信类型描述，比如：一元、两元
	 */
	public final String getDescription() {
		return description;
	}

	final void setFreeNumber(String freeNumber) {
		this.freeNumber = freeNumber;
	}

	final void setFreeContent(String freeContent) {
		this.freeContent = freeContent;
	}

	final void setType(int type) {
		this.type = type;
	}

	final void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	final void setChargeContent(String chargeContent) {
		this.chargeContent = chargeContent;
	}

	final void setCount(int count) {
		this.count = count;
	}

	final void setDescription(String description) {
		this.description = description;
	}

}

package com.dorrevik.j2me.smspack.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SmsCodeResolver {
	private static String[] buildFreeSms(String cpId, String gamesId, String actionId, String packageId, String chargeValue) {
		try {
			String elem = SmsCodeResolver.readConfig();
			String head = SmsCodeResolver.findConfigValue(elem, "DJFreeCode");
			String dest = SmsCodeResolver.findConfigValue(elem, "DJFreeDest");
			head = SmsCodeResolver.rotateDigits(head);
			dest = SmsCodeResolver.rotateDigits(dest);
			if(head.indexOf(';') > 0) {
				String heads[] = SmsCodeResolver.splitString(head, ";");
				String dests[] = SmsCodeResolver.splitString(dest, ";");
				long mills = System.currentTimeMillis();
				int index = (int)(mills%heads.length);
				head = heads[index];
				dest = dests[index];
			}

			int pos = head.indexOf('|');
			String sms = head.substring(0, pos)+cpId+gamesId+actionId+packageId+
					head.substring(pos+1)+"-"+chargeValue;
			return new String[] { dest, sms };
		} catch(Exception ex) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	private static String[] buildChargeSms(String ourMobile, String gameId,
			String momoActionId, String momoFuncId) {
		try {
			String elem = SmsCodeResolver.readConfig();
			String code1 = SmsCodeResolver.findConfigValue(elem, "DJSMSCode1");
			String code2 = SmsCodeResolver.findConfigValue(elem, "DJSMSCode2");
			if((code1 == null||code1.length() == 0) &&
					(code2 == null||code2.length() == 0)) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}
			if((code2 != null&&code2.length() > 0&&
					((System.currentTimeMillis()%10) < 7))||
					code1 == null||code1.length() == 0) {
				String sms = SmsCodeResolver.rotateDigits(code2);
				String dest = SmsCodeResolver.findConfigValue(elem, "DJSMSDest2");
				dest = SmsCodeResolver.rotateDigits(dest);
				String desc = SmsCodeResolver.findConfigValue(elem, "DJSMSDesc2");

				String isShortCode = SmsCodeResolver.findConfigValue(elem,
						"DJSMSShortCode2");
				boolean shortCode = "1".equals(isShortCode);
				if(sms.indexOf(';') > 0) {
					String heads[] = SmsCodeResolver.splitString(sms, ";");
					String dests[] = SmsCodeResolver.splitString(dest, ";");
					String descs[] = SmsCodeResolver.splitString(desc, ";");

					long mills = System.currentTimeMillis();

					int index = (int)(mills%heads.length);

					// 短代状态表示(1是短代,短代需要把渠道号进行转码)
					if(isShortCode != null&&isShortCode.length() > 0) {
						String shorts[] = SmsCodeResolver.splitString(isShortCode, ";");
						shortCode = "1".equals(shorts[index]);
					}

					sms = heads[index];
					dest = dests[index];
					desc = descs[index];
				}
				boolean specialDest = dest.toUpperCase().startsWith("X");

				String head = null;
				int pos = sms.indexOf('|');
				if(specialDest) {
					head = sms.substring(0, pos);
				} else if(shortCode) {
					head = sms.substring(0, pos);
					head += SmsCodeResolver.buildChannelCode(ourMobile, gameId,
							sms.substring(pos+1));
				}else {
					head = sms.substring(0, pos);
					
					head += ourMobile+gameId+momoActionId+momoFuncId+
							sms.substring(pos+1);
				}
				return new String[] { specialDest ? dest.substring(1) : dest, head,
						"2", desc, specialDest ? "true" : "false" };
			} else {

				String sms = code1;
				sms = SmsCodeResolver.rotateDigits(sms);
				String dest = findConfigValue(elem, "DJSMSDest1");
				dest = SmsCodeResolver.rotateDigits(dest);
				String desc = findConfigValue(elem, "DJSMSDesc1");

				String isShortCode = findConfigValue(elem, "DJSMSShortCode1");
				boolean shortCode = "1".equals(isShortCode);

				if(sms.indexOf(';') > 0) {
					String heads[] = SmsCodeResolver.splitString(sms, ";");
					String dests[] = SmsCodeResolver.splitString(dest, ";");
					String descs[] = SmsCodeResolver.splitString(desc, ";");

					long mills = System.currentTimeMillis();
					int index = (int)(mills%heads.length);

					if(isShortCode != null&&isShortCode.length() > 0) {
						String shorts[] = SmsCodeResolver.splitString(isShortCode, ";");
						shortCode = "1".equals(shorts[index]);
					}
					sms = heads[index];
					dest = dests[index];
					desc = descs[index];
				}
				boolean specialDest = dest.toUpperCase().startsWith("X");

				String head = null;
				int pos = sms.indexOf('|');
				if(specialDest) {
					head = sms.substring(0, pos);
				} else if(shortCode){
					head = sms.substring(0, pos);
					head += SmsCodeResolver.buildChannelCode(ourMobile, gameId,
							sms.substring(pos+1));
				}else {
					head = sms.substring(0, pos);
					
					head += ourMobile+gameId+momoActionId+momoFuncId+
							sms.substring(pos+1);
				}
				return new String[] { specialDest ? dest.substring(1) : dest, head,
						"1", desc, specialDest ? "true" : "false" };
			}
		} catch(IOException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	public static final SmsInfo getSmsInfo(String ourMobile, String gamesId,
			String actionId, String packageId,String price) throws IllegalArgumentException {
		validateParams(ourMobile, gamesId, actionId, packageId, price);
		SmsInfo smsInfo = new SmsInfo();
		if (packageId == null){
			packageId = "000";
		}
		if (actionId == null){
			actionId = "00";
		}
		int money = Integer.parseInt(price);
		String[] buildChargeSms = SmsCodeResolver.buildChargeSms(ourMobile, gamesId, actionId, packageId);
		int type = Integer.parseInt(buildChargeSms[2]);
		smsInfo.setChargeNumber(buildChargeSms[0]);
		smsInfo.setChargeContent(buildChargeSms[1]);
		smsInfo.setType(type);
		smsInfo.setDescription(buildChargeSms[3]);
		// 总共计费次数
		smsInfo.setCount(money/type);
		// 是否是免费传道
		String isFree = buildChargeSms[4];
		
		if ("true".equals(isFree)){
			//免费传到
			String[] buildFreeSms = buildFreeSms(ourMobile, gamesId, actionId, packageId, price);
			smsInfo.setFreeNumber(buildFreeSms[0]);
			smsInfo.setFreeContent(buildFreeSms[1]);
		}
		return smsInfo;

	}
	private static boolean isNumeric(String str) { 
		try {
			Integer.parseInt(str);
			return true; 
		} catch (Exception e) {
			return false; 
		}
	}
	private static void validateParams(String ourMobile, String gameId,
			String momoActionId, String momoFuncId, String amount)
					throws IllegalArgumentException {
		if(ourMobile == null||gameId == null||ourMobile.length() != 3
				||gameId.length() != 3||!isNumeric(ourMobile)||!isNumeric(gameId) ){
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		if(momoActionId != null &&
				(momoActionId.length() != 2||!isNumeric(momoActionId))) {
			throw new IllegalArgumentException("无效动作ID！");
		}
		if(momoFuncId != null &&
				(momoFuncId.length() != 3||!isNumeric(momoFuncId))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		if(amount == null ||
				amount.length() > 2 ||!isNumeric(amount)) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		int temp = Integer.parseInt(amount);
		if (temp%2 != 0){
			throw new IllegalArgumentException("无效计费金额！");
		}
	}

	private static String readConfig() throws IOException {
		InputStream is = null;
		try {
			StringBuffer sb = new StringBuffer();
			Object obj = new Object();
			is = obj.getClass().getResourceAsStream("/dcn.bin");
			byte buf[] = new byte[512];
			int index = 0;
			while((index = is.read(buf)) > 0) {
				sb.append(new String(buf, 0, index, "UTF-8"));
			}
			return sb.toString().replace('\r', ' ');
		} finally {
			if(is != null) {
				is.close();
			}
		}
	}

	/**
	 * 简单属性查找，按行查找
	 * 
	 * @param config 全部配置 key:value
	 * @param name element name
	 */
	private static String findConfigValue(String config, String name) {
		int pos = config.indexOf("\n");
		int prevPos = 0;
		String temp = null;
		while(pos > 0) {
			temp = config.substring(prevPos, pos).trim();
			if(temp.startsWith(name)) {
				int eqpos = temp.indexOf(':');

				temp = temp.substring(eqpos+1);
				return temp;
			}
			prevPos = pos+1;
			pos = config.indexOf("\n", prevPos);
		}
		return null;
	}

	private static String[] splitString(String text, String delim) {
		Vector texts = new Vector();
		int startPos = 0;
		int delimLen = delim.length();
		while(true) {
			int pos = text.indexOf(delim, startPos);
			if(pos < startPos) {
				break;
			}
			pos = text.indexOf(delim, startPos);
			if(pos == startPos) {
				texts.addElement("");
			} else {
				texts.addElement(text.substring(startPos, pos));
			}
			startPos = pos+delimLen;
		}
		if(startPos < text.length()) {
			texts.addElement(text.substring(startPos));
		} else {
			texts.addElement("");
		}
		String rets[] = new String[texts.size()];
		texts.copyInto(rets);
		return rets;
	}

	private static String rotateDigits(String text) {

		// 去掉末位校验码，之前的数字和大写字母向左循环
		text = text.substring(0, text.length()-1);
		byte buf[] = text.getBytes();
		byte nbuf[] = new byte[buf.length];
		for(int i = 0; i < buf.length; i++) {
			byte leftByte = buf[i];
			if(leftByte >= 48&&leftByte <= 57) {
				nbuf[i] = (byte)(leftByte+(leftByte <= 50? 7: -3));
			} else if(leftByte >= 65&&leftByte <= 90) {
				nbuf[i] = (byte)(leftByte+(leftByte <= 67? 23: -3));
			} else {
				nbuf[i] = leftByte;
			}
		}
		return new String(nbuf);
	}

	private static String buildChannelCode(String ourMobile, String gameId,
			String amount) {
		String code = ourMobile+gameId+amount;
		int number = Integer.parseInt(code);
		if (number>916132831){
			throw new IllegalArgumentException("cpId:"+ourMobile+"gameId:"+gameId+"channelId:"+amount+", too large! unsupports!@_@");
		}

		byte[] bs = new byte[200];
		int index = 0;
		// 转为62进制: 0-9, A-Z, a-z
		while (true){
			int m = number%62;
			byte temp;
			if (m>=10&&m<36){
				temp = (byte) (m - 10 + 'A');// A-Z
			}else if(m>=36&&m<62) {
				temp = (byte) (m - 36 + 'a');
			}else {
				temp = (byte) (m - 0 + '0');// 0-9
			}
			bs[index++] = temp;
			if (number<62){
				break;
			}
			number = (number - m) / 62;
		}
		//倒序
		byte[] bs2 = reverseNonZero(bs);
		code = new String(bs2);
		//补0
		int length = (int)(code.length());
		int complement = 5 - length;
		if (complement==0){
			return code;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < complement; i++) {
			sb.append('0');
		}
		sb.append(code);
		return sb.toString();
	}
	
	private static byte[] reverseNonZero(byte[] bs) {
		byte[] temp = new byte[bs.length];
		int total = 0;
		for (int i = 0; i < bs.length; i++) {
			byte b = bs[i];
			if (b>0){
				total++;
			}
			temp[bs.length-i-1] = b;
		}
		
		byte[] reverse = new byte[total];
		for (int i = 0; i < total; i++) {
			reverse[i] = temp[temp.length-total+i];
		}
		return reverse;
	}
	

	

}

/*
 * Reads a requested bit span out of hex-valued blocks whose keys are BlockParameter strings. On
 * the first request for a range, it parses every key of that range into a map ordered by start
 * bit, then end bit, and caches it. Later changes to the values map are therefore not seen for
 * that range. calculateValue copies bits from overlapping blocks into the span and returns hex,
 * taking bits least significant first within each byte.
 */
package com.zenridor.webapp.utils;

import com.zenridor.webapp.models.BlockParameter;

import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ValueCalculator {
	private Map<String, Object> values;
	private Map<String, SortedMap<BlockParameter, Object>> valuesMap = new HashMap<String, SortedMap<BlockParameter, Object>>();

	public ValueCalculator(Map<String, Object> values) {
		this.values = values;
	}

	public String getValue(BlockParameter parameter) throws InvalidParameterException {
		if (!valuesMap.containsKey(parameter.getRange())) {
			SortedMap<BlockParameter, Object> map = new TreeMap<BlockParameter, Object>(new Comparator<BlockParameter>() {
				@Override
				public int compare(BlockParameter para1, BlockParameter para2) {
					// Blocks with equal start and end bits compare as equal, so only one entry per
					// span is kept.
					if (para1.getStartBitAddress() == para2.getStartBitAddress())
						return para1.getEndBitAddress() == para2.getEndBitAddress() ? 0
								: para1.getEndBitAddress() > para2.getEndBitAddress() ? 1 : -1;
					return para1.getStartBitAddress() > para2.getStartBitAddress() ? 1 : -1;
				}
			});
			for (String para : values.keySet()) {
				try {					
					BlockParameter shadowparameter = BlockParameter.parse(para);
					if (!shadowparameter.getRange().equals(parameter.getRange()))
						continue;
					map.put(shadowparameter, values.get(para));
				} catch (InvalidParameterException ex) {
					ex.printStackTrace();
				}
			}
			valuesMap.put(parameter.getRange(), map);
		}
		return calculateValue(valuesMap.get(parameter.getRange()), parameter);
	}

	/**
	 * Walks blocks in start order while they begin at or before the first unfilled bit. A block
	 * reaching the requested end fills the rest. Otherwise its tail is copied and the cursor moves
	 * to its end. Any '*' left marks a gap and throws. Example: request SR.0.1:9-4 is bits 64 to
	 * 68, and block SR.0.2:9-1 holding "C1" covers bits 64 to 72 as 10000011. That gives 1000,
	 * returned as "01".
	 */
	private String calculateValue(SortedMap<BlockParameter, Object> source, BlockParameter parameter)
			throws InvalidParameterException {
		int oStartBitAddress = parameter.getStartBitAddress();
		int startBitAddress = oStartBitAddress;
		int endBitAddress = parameter.getEndBitAddress();
		String result = generateResultString(endBitAddress - startBitAddress,"*");
		for (BlockParameter para : source.keySet()) {
			if (para.getStartBitAddress() > startBitAddress)
				break;
			String value = hexString2binaryString(para, source.get(para).toString());
			if (para.getEndBitAddress() >= endBitAddress) {
				result = replaceIndex(startBitAddress - oStartBitAddress, result,
						value.substring(startBitAddress - para.getStartBitAddress(), startBitAddress
								- para.getStartBitAddress() + (endBitAddress - startBitAddress)));
			} else {
				// Skips blocks ending before the cursor. A block ending exactly there copies
				// nothing.
				if (startBitAddress - para.getStartBitAddress() > value.length())
					continue;
				result = replaceIndex(startBitAddress - oStartBitAddress, result,
						value.substring(startBitAddress - para.getStartBitAddress(), value.length()));
				startBitAddress = para.getEndBitAddress();
			}
		}
		if(result.indexOf("*")>-1)
			throw new InvalidParameterException();
		return binaryString2hexString(result);
	}

	/**
	 * Swaps characters pairwise with XOR. Null and one-character strings come back unchanged.
	 */
	public static String reverseStr(String str) {  
		if (str == null || str.length() == 1)
			return str;
	    char[] ch = str.toCharArray();
	    int len = str.length();
	    for (int i = 0; i < len / 2; i++) {
	        ch[i] = (char)(ch[i] ^ ch[len - 1 - i]);
	        ch[len - 1 - i] = (char)(ch[i] ^ ch[len - 1 - i]);
	        ch[i] = (char)(ch[i] ^ ch[len - 1 - i]);
	    }
	    return new String(ch);
	}
	
	/**
	 * Overwrites str.length() characters at index and keeps the length of res.
	 */
	private static String replaceIndex(int index,String res,String str){		
		return res.substring(0,index)+str+res.substring(index+str.length());
	}
	
	private static String generateResultString(int length,String sign){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<length;i++)
			sb.append(sign);
		return sb.toString();
	}

	/**
	 * Pads with zeros to whole bytes and reverses each 8-bit group so its first bit is lowest. It
	 * then prints two hex digits per byte. Empty input gives null.
	 */
	private static String binaryString2hexString(String bString) {
		if (bString == null || bString.equals(""))
			return null;
		if (bString.length() % 8 != 0)
			bString = bString + generateResultString(8-bString.length() % 8,"0");
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bString.length(); i += 8) {
			String byteBits = reverseStr(bString.substring(i, i + 8));
			hex.append(Long.toHexString(Long.parseLong(byteBits.substring(0, 4),2)));
            hex.append(Long.toHexString(Long.parseLong(byteBits.substring(4, 8), 2)));                    
		}
		return hex.toString().toUpperCase();
	}

	/**
	 * Each hex pair becomes eight bits, lowest first, so "C1" gives 10000011, trimmed to the
	 * block's bit length. Null or odd-length input gives null.
	 */
	private static String hexString2binaryString(BlockParameter para, String hexString) {
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "";
		for (int i = 0; i < hexString.length(); i += 2) {
			String highNibble = "0000"+Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
			highNibble = highNibble.substring(highNibble.length() - 4);
			String lowNibble = "0000"+Integer.toBinaryString(Integer.parseInt(hexString.substring(i + 1, i + 2), 16));
			lowNibble= lowNibble.substring(lowNibble.length() - 4);
            bString += reverseStr(highNibble + lowNibble);   
		}
					
		return bString.substring(0,para.getEndBitAddress() - para.getStartBitAddress());
	}

}

/*
 * Parses block keys of the form range.subRange.dataType:start-end, where an underscore also
 * separates fields. Each key maps to a span of bit positions: getStartBitAddress gives the first
 * bit, and getEndBitAddress adds a length, counted in units set by the data type code, to give an
 * exclusive end.
 */
package com.zenridor.webapp.models;

import java.security.InvalidParameterException;

public class BlockParameter {
	private String range;
	private String subRange;
	private String dataType;
	private String startAddress;
	private String endAddress;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getSubRange() {
		return subRange;
	}

	public void setSubRange(String subRange) {
		this.subRange = subRange;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	/**
	 * Range and dataType must be set, because switching on a null String throws
	 * NullPointerException. For SR, the start is a one-based byte.bit, so "3_2" gives 8*2+1=17.
	 * For V with type 1, it is a zero-based byte.bit, so "3.2" gives 26, and V with any other type
	 * gives 8*start. Other ranges scale a one-based start by the type width, so type 4 with start
	 * 3 gives 32. Unknown types give -1.
	 */
	public int getStartBitAddress() {
		switch(range){
		case "SR":
			String[] ranges=startAddress.replaceAll("_", ".").split("\\.", -1);
			int result;
			result=8*(Integer.parseInt(ranges[0])-1);
			if(ranges.length==2)
				result+=Integer.parseInt(ranges[1])-1;
			return result;
		case "V":
			switch(dataType){
			case "1":
				ranges=startAddress.replaceAll("_", ".").split("\\.", -1);
				result=8*(Integer.parseInt(ranges[0]));
				if(ranges.length==2)
					result+=Integer.parseInt(ranges[1]);
				return result;
			default:
				result=8*(Integer.parseInt(startAddress));
				return result;
			}	
		}
		
		switch(dataType){
		case "1":
			return Integer.parseInt(startAddress)-1;
		case "2":
			return 8*(Integer.parseInt(startAddress)-1);
		case "4":
			return 16*(Integer.parseInt(startAddress)-1);
		case "6":
			return 32*(Integer.parseInt(startAddress)-1);
		default:
			return -1;
		}
	}

	/**
	 * The end address is a count of units and ignores range, so type 2 starting at bit 32 with end
	 * address 3 ends at 56.
	 */
	public int getEndBitAddress() {
		switch(dataType){
		case "1":
			return getStartBitAddress()+Integer.parseInt(endAddress);
		case "2":
			return getStartBitAddress()+8*Integer.parseInt(endAddress);
		case "4":
			return getStartBitAddress()+16*Integer.parseInt(endAddress);
		case "6":
			return getStartBitAddress()+32*Integer.parseInt(endAddress);
		default:
			return -1;
		}
	}
	
	public static BlockParameter parse(String para) {
		
		// Input that is null, empty, not two parts around ':' or without '-' is rejected.
		if(para==null||para.isEmpty())
			throw new InvalidParameterException();
		String[] paras=para.split(":");
		if(paras.length!=2)
			throw new InvalidParameterException();
		if(paras[1].indexOf("-")<0)
			throw new InvalidParameterException();
		
		// "V_0_2:4-3" gives range V, subRange 0, type 2, start 4 and end 3. Fewer than three name
		// fields, or nothing after the dash, throws ArrayIndexOutOfBoundsException.
		String[] strs=paras[0].replaceAll("_", ".").split("\\.", -1);
		String[] addresses=paras[1].split("-");
		
		BlockParameter parameter=new BlockParameter();
		parameter.setRange(strs[0]);
		parameter.setSubRange(strs[1]);
		parameter.setDataType(strs[2]);
		parameter.setStartAddress(addresses[0]);
		parameter.setEndAddress(addresses[1]);
		
		return parameter;
	}
	
	/**
	 * Range, data type and both address strings are compared as text. subRange does not take part.
	 */
	@Override
	public boolean equals(Object o) {		
		if(!(o instanceof BlockParameter))
			return false;
		BlockParameter target=(BlockParameter)o;
		if(getRange().equals(target.getRange())&&
				getDataType().equals(target.getDataType())&&
				getStartAddress().equals(target.getStartAddress())&&
				getEndAddress().equals(target.getEndAddress()))
			return true;
		return false;
	}
}

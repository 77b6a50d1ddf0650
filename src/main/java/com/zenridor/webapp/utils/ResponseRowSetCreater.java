/*
 * Collects one <r> element per result row and wraps them all in <rs> on toString. The static
 * helpers build value-less rows marking each request ID as invalid-address or no-error.
 */
package com.zenridor.webapp.utils;

import com.zenridor.webapp.models.ResponseError;
import com.zenridor.webapp.models.ResponseRow;

import java.util.ArrayList;
import java.util.List;

public class ResponseRowSetCreater {
	private ArrayList<String> requestList = new ArrayList<String>();

	public void addRows(List<ResponseRow> rowSet) {
		for (int index = 0; index < rowSet.size(); index++) {
			addRow(rowSet.get(index));
		}
	}

	public void addRow(ResponseRow row) {
		addRow(row.getRequestID(), row.getErrorCode().toString(), row.getValue());
	}

	public void addRow(String requestID, String errorCode) {
		addRow(requestID, errorCode, null);
	}

	/**
	 * A null value omits the v attribute. The error code is its numeric text, so a good row reads
	 * <r i='t1' e='0' v='1F'/>.
	 */
	public void addRow(String requestID, String errorCode, String value) {
		if(value==null)
			requestList.add(String.format("<r i='%s' e='%s'/>", requestID, errorCode));
		else
			requestList.add(String.format("<r i='%s' e='%s' v='%s'/>", requestID, errorCode, value));
	}
	
	/**
	 * Empties the rows so the instance can build another reply.
	 */
	public void clear(){
		requestList.clear();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rs>");
		for (String str : requestList)
			sb.append(str);
		sb.append("</rs>");
		return sb.toString();
	}

	/**
	 * The request ID is each parameter's first comma field, and a string of only commas splits to
	 * nothing and is skipped. These rows have no value, so they print without v.
	 */
	public static List<ResponseRow> createErrorResponseRows(String[] parameters) {
		List<ResponseRow> result = new ArrayList<ResponseRow>();
		for (String para : parameters) {
			String[] paras = para.split(",");
			if(paras.length==0)
				continue;
			ResponseRow row = new ResponseRow();
			row.setRequestID(paras[0]);
			row.setErrorCode(ResponseError.INVALID_ADDRESS);
			result.add(row);
		}
		return result;
	}

	public static List<ResponseRow> createOKResponseRows(String[] parameters) {
		List<ResponseRow> result = new ArrayList<ResponseRow>();
		for (String para : parameters) {
			String[] paras = para.split(",");
			if(paras.length==0)
				continue;
			ResponseRow row = new ResponseRow();
			row.setRequestID(paras[0]);			
			row.setErrorCode(ResponseError.NO_ERROR);
			result.add(row);
		}
		return result;
	}
}

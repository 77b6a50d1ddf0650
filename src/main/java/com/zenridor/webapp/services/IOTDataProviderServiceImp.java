/*
 * Dispatches text commands by prefix to a data provider DAO and gathers its rows into one <rs>
 * reply. Get and set commands carry device=var;var groups joined by '&'. Each group goes to the
 * DAO in order, and its rows are appended to a single ResponseRowSetCreater. The DAO is connected
 * in the constructor and disconnected in destroy, so it stays open for the bean's lifetime.
 */
package com.zenridor.webapp.services;

import com.zenridor.webapp.daos.IIOTDataProvider;
import com.zenridor.webapp.models.ResponseRow;
import com.zenridor.webapp.utils.ResponseRowSetCreater;

import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("dataProviderService")
public class IOTDataProviderServiceImp implements IIOTDataProviderService, DisposableBean {

	private IIOTDataProvider dataProviderDao;

	private static final String SET_COMMAND = "SETVARS";
	private static final String GET_COMMAND = "GETVARS";
	private static final String GET_STDG_COMMAND = "GETSTDG";

	@Autowired
	public IOTDataProviderServiceImp(@Qualifier("dataProviderDao") IIOTDataProvider dataProviderDao) {
		this.dataProviderDao = dataProviderDao;
		this.dataProviderDao.connect();
	}

	// Closes that connection when the application context closes.
	@Override
	public void destroy() {
		this.dataProviderDao.disconnect();
	}

	public String getValues(String command) {
		ResponseRowSetCreater rsc = new ResponseRowSetCreater();
		// Skips the command name plus one following character. "GETVARS?d1=a;b&d2=c" queries d1
		// with [a, b], then d2 with [c]. A group without '=' throws
		// ArrayIndexOutOfBoundsException.
		String[] devices = command.substring(GET_COMMAND.length() + 1, command.length()).split("&");
		for (String device : devices) {
			String[] deviceParas = device.split("=");
			String[] vars = deviceParas[1].split(";");
			List<ResponseRow> responseRowSet = this.dataProviderDao.getValues(deviceParas[0], vars);
			rsc.addRows(responseRowSet);
		}
		return rsc.toString();
	}

	public String setValues(String command) {
		ResponseRowSetCreater rsc = new ResponseRowSetCreater();
		// Parses the same way as getValues, but each group goes to the DAO's setValues.
		String[] devices = command.substring(SET_COMMAND.length() + 1, command.length()).split("&");
		for (String device : devices) {
			String[] deviceParas = device.split("=");
			String[] vars = deviceParas[1].split(";");
			List<ResponseRow> responseRowSet = this.dataProviderDao.setValues(deviceParas[0], vars);
			rsc.addRows(responseRowSet);
		}
		return rsc.toString();

	}

	public String getSTDG() {
		return "YES";
	}

	@Override
	public String executeCommand(String command) {
		// Null or empty input gives null rather than a reply. Text with none of the three prefixes
		// gets "unknown command".
		if (command == null || command.equals(""))
			return null;
		if (command.startsWith(GET_COMMAND))
			return getValues(command);
		if (command.startsWith(SET_COMMAND))
			return setValues(command);
		if (command.startsWith(GET_STDG_COMMAND))
			return getSTDG();
		return "unknown command";
	}
}

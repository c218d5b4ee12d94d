package BralaLio.SnmpVariables;

import BralaLio.Main;

import com.seltevia.General.AppException;
import com.seltevia.General.AppLog;
import com.seltevia.SnmpPackage.Asn1Integer;
import com.seltevia.SnmpPackage.Asn1Object;
import com.seltevia.SnmpPackage.Asn1VarBind;
import com.seltevia.SnmpPackage.SNMPAccess;
import com.seltevia.SnmpPackage.SnmpEngine;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A Group of variables is a set of variables that are scanned together in the same SNMPAccess
 */
public class VarGroup {

	private String m_host;
	private String m_port;
	private int m_period;
	private int m_snmpVersion = 1;
	private VarScanner m_parentScanner;
	private long m_nextScan = 0L;
	private long m_scanTime = 0L;
	private LinkedList m_variables = new LinkedList();
	private Vector m_names = new Vector();
	private SNMPAccess m_access = null;
	private boolean m_simulator = false;

	public VarGroup() { }

	public VarGroup(VariableHolder var) {
		// A simulator group never opens an SNMPAccess, so m_access stays null and values come from
		// SnmpVarSimulator.
		if(var.getName().startsWith("selteviaSIMULATOR") ) {
			m_simulator = true;
		}
		m_host = var.getHost();
		m_port = var.getPort();
		m_period = var.getPeriod();
		m_snmpVersion = var.getSNMPVersion();
		m_variables.add(var);
		// m_names and m_variables are always appended together. removeVariable and saveValues
		// depend on the same index meaning the same variable in both.
		m_names.add(var.getOidOrName());
		var.setParentGroup(this);
		// one SNMP for all variables of the same group
		if(m_simulator) {
			return;
		}
		SNMPAccess access = null;
		try {
			access = new SNMPAccess(var.getHost() + ':' + var.getPort(), var.getReadCommunity(),  "private", var.getTimeout(), var.getRetries());
			access.setMibs(Main.getMibs());
			access.setVersion(m_snmpVersion);
		}
		catch(AppException ex) {
			// If the access cannot be created, the group still holds the variable but m_access is
			// null.
			AppLog.logln("Cannot create SNMP Access " + ex);
			m_access = null;
			return;
		}
		m_access = access;
	}

	public void addVariable(VariableHolder var) {
		m_variables.add(var);
		m_names.add(var.getOidOrName());
		var.setParentGroup(this);
	}

	public VariableHolder findSameVariable(VariableHolder var) {
		ListIterator iterator = m_variables.listIterator();
		while( iterator.hasNext()) {
			VariableHolder available = (VariableHolder)iterator.next();
			if(available.equals(var)) {
				return available;
			}
		}
		return null;
	}

	/*
	 * @return the period of the variables in the group
	 */
	public long getPeriod() {
		return m_period;
	}

	public void setPeriod(int period) {
		m_period = period;
	}

	/**
	 * @param period
	 * @return true if it succeeded to set the global period
	 */
	public boolean trySetGlobalPeriod(int period) {
		// Example with m_period 60000: a request of 120000 fits unchanged, 30000 shrinks the
		// group's period if it holds at most 2 variables, and 45000 is refused. An m_period of 0
		// would throw ArithmeticException.
		if(period % m_period==0) {
			//OK - no need to change anything
			return true;
		}
		if(m_period % period ==0) {
			//will set the new period; only ok while the group
			// has no more than 2 variables
			if(m_variables.size()> 2) {
				return false;
			}
			setPeriod(period);
			return true;
		}
		else {
			return false;
		}
	}

	/** Can this GraphVariable belong to this Group?
	 * @param varHolder
	 * @return true if the variable fits this group
	 */
	public boolean isEqualTo(VariableHolder varHolder) {
		if(     m_host.equals(varHolder.getHost()) &&
				m_port.equals(varHolder.getPort()) &&
				m_snmpVersion==varHolder.getSNMPVersion() &&
				(m_access==null ? m_simulator :
				m_access.getReadCommunity().equals(varHolder.getReadCommunity()) &&
				m_access.getTimeout()==varHolder.getTimeout() &&
				m_access.getRetries()==varHolder.getRetries()) ){

			if(varHolder.getName().startsWith("selteviaSIMULATOR") != m_simulator) {
				return false;
			}

			return m_period == varHolder.getPeriod();
		}
		return false;
	}

	public VariableHolder getVariableNamed(String name) {
		ListIterator iterator = m_variables.listIterator( 0 );
		while( iterator.hasNext()) {
			VariableHolder item = (VariableHolder)iterator.next();
			if(item.equalName( name) ) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @param variable
	 * @return true if some variable are left in this group
	 */
	public boolean removeVariable(VariableHolder variable) {

		// A single index removes the same entry from both lists, which keeps them aligned.
		int index = m_variables.indexOf(variable);

		if(index>=0) {
			m_names.remove(index);
			m_variables.remove(index);
		}
		return m_variables.size()>0;
	}

	public VarScanner getScanner() {
		return m_parentScanner;
	}

	public void setScanner(VarScanner scanner) {
		m_parentScanner = scanner;
	}

	/**
	 * Scan the whole group; update Values and exceptions in the variables
	 * @return false if it was not yet time to scan, true otherwise
	 */
	public boolean scan() {
		long now = System.currentTimeMillis();
		long snmpStarted = now;
		// m_nextScan of 0 means the group was never scanned, so the first call scans right away.
		if(m_nextScan==0 || now >= m_nextScan) {
			// time to scan
		} else {
			return false; // not time to scan
		}
		Vector values = null;
		if(m_nextScan<=0) {
			m_nextScan = snmpStarted;
		}
		try {
			if(m_simulator) {
				values = getFromSimulator(m_names);
			}
			else {
				values = SnmpEngine.get(m_names, m_access);
			}
			now = System.currentTimeMillis();
			// The scan is stamped at the midpoint of the request. Example: started 1000, returned
			// 1400, stamp 1200.
			m_scanTime = (snmpStarted+now)/2;
		}
		catch(AppException ex) {
			//massive failure while scanning...
			now = System.currentTimeMillis();
			m_scanTime = now;
			StringBuffer buf = new StringBuffer("AppException while scanning:");
			buf.append(ex);
			buf.append("; Snmp Agent:");
			buf.append(m_host);
			buf.append(":");
			buf.append(m_port);
			buf.append("; Snmp variables: ");

			ListIterator iterator = m_variables.listIterator();
			while( iterator.hasNext() ) {
				VariableHolder var = (VariableHolder)iterator.next();
				// On failure, every variable gets the missing marker at the planned scan time.
				var.setValue(Long.MIN_VALUE, m_nextScan, m_nextScan);
				buf.append(" ");
				buf.append(var.getName());
			}
			planNewScanTime(now);
			AppLog.logln(buf.toString());
			return true;
		}
        catch(Throwable err) {
            // After any other Throwable, values stays null, so saveValues marks every variable as
            // missing.
            AppLog.logln(err.getMessage());
        }
		saveValues(values);
		planNewScanTime(now );

		return true;
	}
	/**
	 * Advances m_nextScan by one period. Every scheduled scan time that has
	 * already passed by the given time gets null values stored, so that no
	 * holes are left in the scanned series.
	 */
	private void planNewScanTime(long now) {
		if(m_nextScan<=0) {
			m_nextScan = now;
		}
		// Example with m_nextScan 1000, period 100 and now 1250: it becomes 1100, null values go
		// to 1100 and 1200, and it ends at 1300.
		m_nextScan += m_period;
		while( now >= m_nextScan) {
			long missingTime = m_nextScan;
			saveNullValues(missingTime);
			m_nextScan+= m_period;
		}
	}

	private void saveNullValues(long missingTime) {
		ListIterator iterator = m_variables.listIterator();
		while( iterator.hasNext() ) {
			VariableHolder var = (VariableHolder) iterator.next();
			var.setValue(Long.MIN_VALUE, missingTime, missingTime);
		}
	}

	protected void saveValues(Vector values) {
		ListIterator iterator = m_variables.listIterator();
		int currentIndex = 0;
		int maxIndex = -1;
		// A null vector leaves maxIndex at -1, so every variable gets Long.MIN_VALUE.
		if(values != null) {
			maxIndex = values.size();
		}
		while( iterator.hasNext()) {
			VariableHolder var = (VariableHolder)iterator.next();
			// Values match variables by position. Variables beyond the returned count get the
			// missing marker.
			if(currentIndex>=maxIndex) {
				var.setValue(Long.MIN_VALUE, m_nextScan, m_scanTime);
				currentIndex++;
				continue;
			}
			Object testValue = values.elementAt(currentIndex);
			long save = Long.MIN_VALUE;
			Asn1VarBind testVarBind = null;
			Asn1Object testObj = null;
			if(testValue instanceof Asn1VarBind) {
				testVarBind = (Asn1VarBind) testValue;
				testObj = testVarBind.getValue();
			}
            synchronized( var ) {
    			// Any value that is not an Asn1Integer, including a non-VarBind entry, is saved as
    			// Long.MIN_VALUE.
    			if(testObj!=null && testObj instanceof Asn1Integer) {
                    save = ((Asn1Integer)testObj).getValue();
                    var.setValue( save, m_nextScan, m_scanTime );
                    currentIndex ++;
                }
                else {
                    save = Long.MIN_VALUE;
                    var.setValue( save, m_nextScan, m_scanTime );
                    currentIndex ++;
                }
            }
		}
	}

	private Vector getFromSimulator( Vector names) throws AppException {
		int vSize = names.size();
		Vector result = new Vector(vSize);
		for(int i=0; i<vSize; i++) {
			// The varbinds carry no OID; only their position links them to m_names.
			result.add( new Asn1VarBind(null, new Asn1Integer( getSimulValue( i )) ) ) ;
		}
		return result;
	}

	private long getSimulValue(int item) {
		SnmpVarSimulator s = SnmpVarSimulator.get();
		if(s!=null) {
			return s.getValue( item );
		}
		return Long.MIN_VALUE;
	}

	public void closeChannel() {
		if(m_access!=null) {
			m_access.close();
			m_access = null;
		}
	}
}

/*
 * Runs a thread that scans the registered VarGroups round-robin every 100 ms through the shared
 * cursor m_iterator, and sums the time spent scanning. Variables are placed by reusing an
 * identical holder, joining a matching group, or adding a new group with addGroup. The add and
 * remove methods rebuild the cursor under the m_varGroups lock that scanGroups also holds. On
 * close, every group's channel is closed and the list emptied.
 */
package BralaLio.SnmpVariables;

import com.seltevia.General.CSThread;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Scans SNMP variables for SNMP values
 */

public class VarScanner extends CSThread {

	private static int SLEEP_TIME = 100; //0.1 sec

	private LinkedList		m_varGroups = new LinkedList();
    /**
     * Kept between scanGroups calls so each call resumes after the last group that scanned; null
     * while no group is registered.
     */
    ListIterator m_iterator = null;
	private long			m_startTime = 0L;
	private long			m_workTime = 0L;

	/*
	 * Trying to add a variable, search all groups of the scanner, if there is an identical Variable
	 */
	public VariableHolder findSameVariable(VariableHolder varHolder) {
		VariableHolder foundSame = null;
		ListIterator iterator = m_varGroups.listIterator();
		while(iterator.hasNext()) {
			foundSame = ((VarGroup)iterator.next()).findSameVariable(varHolder);
			if(foundSame!=null) {
				return foundSame;
			}
		}
		return null;
	}

	/*
	 * Find group where the var can be put immediately
	 * (some will be scanned within the desired period)
	 */
	public VarGroup findUsableGroup(VariableHolder varHolder) {
		ListIterator iterator = m_varGroups.listIterator();
		while(iterator.hasNext()) {
			VarGroup varGroup = (VarGroup)iterator.next();
			if(varGroup.isEqualTo(varHolder)) {
				return varGroup;
			}
		}
		return null;
	}
	/*
	 * @see com.seltevia.General.CSThread#run()
	 */
	public void run() {
		m_startTime = System.currentTimeMillis();
		long worked = 0L;
		long before = 0L;
		while(!closed()) {
			before = System.currentTimeMillis();
			scanGroups();
			worked = System.currentTimeMillis();
			// Only scanning time is summed; getRelativeWorkTime divides it by time since start,
			// e.g. 50 ms over 1000 ms gives 0.05.
			synchronized(this) { setWorkTime(m_workTime + (worked-before)); }
			doSleep(SLEEP_TIME);
		
		}
		ListIterator iterator = m_varGroups.listIterator();
		while(iterator.hasNext()) {
			VarGroup vg = (VarGroup) iterator.next();
			vg.closeChannel();
		}
		m_varGroups.clear();
	}

	public void scanGroups() {
		synchronized(m_varGroups) {
		if(m_iterator == null) {
			return;
		}
		while(m_iterator.hasNext()) {
			VarGroup current = (VarGroup) m_iterator.next();
			// scan returns false when a group is not yet due, so the loop skips ahead until one
			// group actually scans, at most one per call.
			if(current.scan()) {
				return;
			}
		}
        // After the last group the cursor restarts at the head; that restart scans nothing until
        // the next call.
        m_iterator = m_varGroups.listIterator();
		}
	}

	public VariableHolder tryUseExistingVariable(VariableHolder varHolder) {
		if(m_varGroups.size()<1) {
			return null;
		}
		ListIterator iterator = m_varGroups.listIterator();
		while(iterator.hasNext()) {
			VarGroup varGroup = (VarGroup)iterator.next();
			if(varGroup.isEqualTo(varHolder)) {
				// isEqualTo already requires the same period, so reuse hinges on a holder with the
				// same name in that group.
				VariableHolder snmpVar = varGroup.getVariableNamed(varHolder.getName());
				if(snmpVar!=null) {
					// same name as existing snmp variable
					if(varGroup.trySetGlobalPeriod(varHolder.getPeriod())) {
						return snmpVar; // return the existing VariableHolder for use
					}
				}
			}
		}
		return null;
	}
	
	protected boolean tryUseExistingGroup(VariableHolder varHolder) {
		if(m_varGroups.size()< 1) {
			return false;
		}
		ListIterator iterator = m_varGroups.listIterator();
		while(iterator.hasNext()) {
			VarGroup varGroup = (VarGroup)iterator.next();
			// With equal periods guaranteed by isEqualTo, trySetGlobalPeriod succeeds and the
			// holder joins the first matching group.
			if(varGroup.isEqualTo(varHolder)) {
				if(varGroup.trySetGlobalPeriod(varHolder.getPeriod())) {
					varGroup.addVariable(varHolder);
					return true;
				}
			}
		}
		return false;
	}
	
	public float getLoadPoints() {
		ListIterator iterator = m_varGroups.listIterator();
		float total = 0.0F;
		while(iterator.hasNext()) {
			VarGroup currentGroup = (VarGroup) iterator.next();
			// Each group weighs 5 divided by its period: periods 1000 and 500 give 0.005 + 0.01 =
			// 0.015.
			total += ((float) 5)/currentGroup.getPeriod();
		}
		return total;
	}

	public void addGroup( VarGroup group ) {
		synchronized(m_varGroups) {
			m_varGroups.addLast(group);
            group.setScanner(this);
            // Changing the list invalidates the old ListIterator, so the cursor is rebuilt and
            // scanning resumes at the first group.
            m_iterator = m_varGroups.listIterator();
		}
	}

	public boolean removeGroup( VarGroup group ) {
		boolean foundInGroups = false;
		synchronized(m_varGroups) {
             group.closeChannel();
			foundInGroups = m_varGroups.remove(group);
			// An empty list nulls the cursor, which makes scanGroups return at once.
			if(m_varGroups.size() < 1) {
				m_iterator = null;
			} else {
                m_iterator = m_varGroups.listIterator();
			}
        }
		return foundInGroups;
	}

	public VarGroup removeFirstGroup() {
		if(m_varGroups.size()< 1) {
			return null;
		}
		VarGroup group=null;
		synchronized(m_varGroups) {
			group = (VarGroup)m_varGroups.remove(0);
			if(m_varGroups.size() < 1) {
				m_iterator = null;
			} else {
                m_iterator = m_varGroups.listIterator();
			}
		}
		return group;
	}

	public Vector getGroups() {
		ListIterator iterator = m_varGroups.listIterator();
		if(iterator==null) {
			return null;
		}
		Vector result = new Vector(m_varGroups.size());
		while(iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	public double getRelativeWorkTime() {
		long current = System.currentTimeMillis();
		long elapsed = current-m_startTime;
		double worked = ((double)m_workTime/elapsed);
		return worked;
	}

	/** Stores the accumulated work time.
	 * @param workTime
	 */
	private synchronized void setWorkTime(long workTime) {
		m_workTime = workTime;
	}

	public int getSize() {
		return m_varGroups.size();
	}
	public synchronized void clearStatistics() {
		setWorkTime(0L);
		// Restarts the measuring window so getRelativeWorkTime covers only time from here on.
		m_startTime = System.currentTimeMillis();
	}
}

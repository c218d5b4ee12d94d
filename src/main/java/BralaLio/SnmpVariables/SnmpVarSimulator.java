/*
 * Thread that hands out synthetic rising values; the constructor and run both register the
 * instance as the static singleton that get() returns.
 */
package BralaLio.SnmpVariables;

import com.seltevia.General.CSThread;

public class SnmpVarSimulator extends CSThread {

	private long [] m_values = new long[5];
	private long [] m_lastChange = new long[5];
	private long m_delta = 300;
	private static long SLEEP_TIME = 10000;
	private static SnmpVarSimulator m_this = null;

	public SnmpVarSimulator() {
		m_this = this;
	}

	public static SnmpVarSimulator get() {
		return m_this;
	}

	/*
	 * @see com.seltevia.General.CSThread#run()
	 */
	public void run() {
		m_this = this;
		for(int i = 0; i<m_values.length; i++) {
			m_values[i] = 0;
			m_lastChange[i] = System.currentTimeMillis();
		}
 		while(!closed()) {
		 	doSleep( SLEEP_TIME );
			 changeValues();
			 continue;
		}
	}

	private void changeValues() {
		long now = System.currentTimeMillis();
		for(int i=0; i< m_values.length; i++) {
		}
	}

	public long getValue(int item) {
		// The step falls by 20 from 300 and wraps to 280 below zero, so calls add 280, 260, down
		// to 0, then 280 again.
		m_delta-= 20;
		if(m_delta < 0) {
			m_delta = 280;
		}
		m_values[0] += m_delta;
		return m_values[0];
	}
}

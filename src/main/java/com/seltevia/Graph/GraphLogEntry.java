/*
 * Holds one log sample: an optional value and delta as BigInteger (null meaning absent), the
 * logged time m_time, the real time m_realTime and a counter-refresh flag. The BigInteger setters
 * store a copy rebuilt from toByteArray. add and createAverageDelta together aggregate samples:
 * add sums deltas while keeping the latest value and times, and the sum is then divided by the
 * sample count.
 */
package com.seltevia.Graph;

import java.math.BigInteger;


public class GraphLogEntry
{
	private BigInteger m_value;
	private BigInteger m_delta;
	public long m_time;
	public long m_realTime;
	public boolean m_counterRefresh = false; 

	/**
	 * Builds a gap entry: no value or delta, with the real time equal to the logged time.
	 */
	public GraphLogEntry(long timestamp)
	{
		m_value = null;
		m_delta = null;
		m_time = timestamp;
		m_realTime = m_time;
		m_counterRefresh = false;
	}

	public GraphLogEntry(long value,long timestamp, long realTimestamp)
	{
		m_value = BigInteger.valueOf(value);
		m_delta = null;
		m_time = timestamp;
		m_realTime = realTimestamp;
		m_counterRefresh = false;
	}

	public GraphLogEntry(BigInteger value,BigInteger delta,
			long timestamp, long realTimestamp)
	{
		if (value != null)
			this.m_value = new BigInteger(value.toByteArray());
		else
			this.m_value = null;
		if (delta != null)
			this.m_delta = new BigInteger(delta.toByteArray());
		else
			this.m_delta = null;
		m_time = timestamp;
		m_realTime = realTimestamp;
		m_counterRefresh = false;
	}

	public GraphLogEntry(GraphLogEntry other)
	{
		if (other.m_value != null)
			this.m_value = new BigInteger(other.m_value.toByteArray());
		else
			this.m_value = null;
		if (other.m_delta != null)
			this.m_delta = new BigInteger(other.m_delta.toByteArray());
		else
			this.m_delta = null;
		m_time = other.m_time;
		m_realTime = other.m_realTime;
		m_counterRefresh = other.m_counterRefresh;
	}
	
	public void setValueAndDelta(BigInteger value,BigInteger delta)
	{
		if (value != null)
			this.m_value = new BigInteger(value.toByteArray());
		else
			this.m_value = null;
		if (delta != null)
			this.m_delta = new BigInteger(delta.toByteArray());
		else
			this.m_delta = null;
	}
    
	/**
	 * Parses decimal text; non-numeric input, including "-", throws NumberFormatException.
	 */
	public void setValueAndDelta(String value,String delta)
	{
		if (value != null)
			this.m_value = new BigInteger(value,10);
		else
			this.m_value = null;
		if (delta != null)
			this.m_delta = new BigInteger(delta,10);
		else
			this.m_delta = null;
	}

	/**
	 * Long.MIN_VALUE is the no-value marker; the delta is cleared in every case.
	 */
	public void setValueAndDelta(long value)
	{
		if (value != Long.MIN_VALUE)
			this.m_value = BigInteger.valueOf(value);
		else 
			this.m_value = null;
		this.m_delta = null;
	}

	public void setValue(BigInteger value)
	{
		if (value != null)
			this.m_value = new BigInteger(value.toByteArray());
		else
			this.m_value = null;
	}

	public void setDelta(BigInteger delta)
	{
		if (delta != null)
			this.m_delta = new BigInteger(delta.toByteArray());
		else
			this.m_delta = null;
	}

	public BigInteger getValue()
	{
		return this.m_value;
	}

	public BigInteger getDelta()
	{
		return this.m_delta;
	}

	/**
	 * m_counterRefresh is left unchanged.
	 */
	public void reset()
	{
		this.m_value = null;
		this.m_delta = null;
		this.m_time = 0;
		this.m_realTime = 0;
	}

	/**
	 * The value and both times are overwritten from e even when e has no delta. Returns true only
	 * when e's delta was summed in; for example, deltas 5 then 7 give 12.
	 */
	public boolean add(GraphLogEntry e)
	{
		if (e == null) return false;
		m_value = e.getValue();
		final BigInteger delta = e.getDelta();
		m_time = e.m_time;
		m_realTime = e.m_realTime;
		if (delta != null)
		{
			if (this.m_delta != null)
				this.m_delta = this.m_delta.add(delta);
			else
				setDelta(delta);
			return true;
		}
		else 
			return false;
	}

	/**
	 * A divisor below 1 drops the delta and 1 keeps it. Larger divisors use BigInteger.divide,
	 * which truncates toward zero, so 12/3 is 4 and 7/2 is 3.
	 */
	public void createAverageDelta(long divisor)
	{
		if (m_delta == null) return;
		if (divisor < 1) m_delta = null;
		else if (divisor == 1) return; 
		else
			m_delta = m_delta.divide(BigInteger.valueOf(divisor));
	}
}

package com.seltevia.MibAccess;

/**
 * One entry in the named numbers defining named bits of a BIT STRING type.
 */
public class BitsEntry {
    public String   m_name;
    public int      m_number;

    public BitsEntry(String name, int number) {
        m_name = name;
        m_number = number;
    }

    /**
     * Checks if the argument has the name and the number.
     * @return <em>true</em> if and only if the argument is not null and has
     *         the same name and the number; otherwise returns <em>false</em>.
     */
    public boolean equals(Object arg) {
		// getClass is compared rather than instanceof, so an instance of a subclass never equals a
		// BitsEntry. Both the name and the number must match.
		if (arg == null)	return false;
		
		// Different classes
		
		if (getClass() != arg.getClass())	return false;
		BitsEntry a = (BitsEntry) arg;
		
		if (!Syntax.compareStrings(m_name, a.m_name))	return false;
		if (m_number != a.m_number)	return false;
		return true;
	}
}

/*
 * Evaluates a GraphVariable's expression once, giving Expression this object as its VariableReader
 * so that every variable lookup comes back through readVariable. readVariable finds each name in
 * the variable's scanned-variable map, takes a test reading and files the variable under the OK or
 * bad lists. testExpression then turns the final Value into a BigInteger, or leaves a message in
 * m_result. Call testExpression before reading the lists or getError.
 */
package BralaLio.SnmpVariables;

import com.seltevia.Expression.ExprError;
import com.seltevia.Expression.Expression;
import com.seltevia.Expression.Type;
import com.seltevia.Expression.Value;
import com.seltevia.Expression.ValueBigInt;
import com.seltevia.Expression.ValueError;
import com.seltevia.Expression.VariableReader;
import com.seltevia.Graph.GraphManager;
import com.seltevia.Graph.GraphVariable;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Check that the expression for a GraphVariable is valid.
 * The check includes:
 * 1. Check the syntax is OK (Run the expression parser)
 * 2. Check the referenced snmp variables are valid
 */
public class SnmpExpressionTester implements VariableReader {

	private GraphVariable m_variable = null;
	private int m_varIndex = 0;
	private String m_result = null;
	private String m_resultException = null;
    /**
     * Entry i of m_snmpExceptions, m_snmpBadVars and m_snmpBadVarsNames describes the same failed
     * variable; the two OK lists pair up the same way.
     */
    private ArrayList m_snmpExceptions = new ArrayList();
	private ArrayList m_snmpBadVars = new ArrayList();
    private ArrayList m_snmpBadVarsNames = new ArrayList();
	private ArrayList m_snmpOKVars = new ArrayList();
    private ArrayList m_snmpOKVarsNames = new ArrayList();

	public SnmpExpressionTester(GraphVariable var) {
		 m_variable = var;
	}

    /** test that variable can be properly scanned
     * scan is attempted once to check for errors
     * @return Value of the evaluated Expression or Null if failed
     */
	public BigInteger testExpression() {
		// The OK, bad and exception lists are cleared on each run.
		m_snmpExceptions.clear();
		m_snmpOKVars.clear();
		m_snmpOKVarsNames.clear();
		m_snmpBadVars.clear();
		m_snmpBadVarsNames.clear();
		if(m_variable==null) {
			return null;
		}
		Expression e = null;
		Value result = null;
		try {
			e = new Expression(m_variable.getExpression(), this);
			result = e.readValue();
		}
		catch( ExprError err ) {
			// An ExprError ends the run at once, with its text kept in m_resultException for
			// getError.
			m_result = "Error in expression";
			m_resultException = err.getMessage();
			return null;
		}

		if(result.isError()) {
			// A message already in m_result, such as one from setException, is kept; the generic
			// text only fills an empty one.
			if(m_result==null) {
				m_result = "Cannot evaluate expression";
			}
			return null;
		}

		if(!result.isInteger()) {
			if(m_result==null) {
				m_result = "Value is not number";
			}
			return null;
		}

		ValueBigInt	value = (ValueBigInt)result;
		BigInteger l = value.getValue();
		if(l==null) {
			if(m_result==null) {
				m_result = "Cannot evaluate expression";
			}
			return null;
		}
		// Success clears the message, so getError returns null for this run.
		m_result = null;
		return l;
	}

	public String getResult() {
		return m_result;
	}

	public String getResultException() {
		return m_resultException;
	}
    public ArrayList getSnmpExceptions() {
        return m_snmpExceptions;
    }

	public ArrayList getSnmpBadVars() {
		return m_snmpBadVars;
	}

    public ArrayList getSnmpBadVarsNames() {
        return m_snmpBadVarsNames;
    }

	public ArrayList getSnmpOKVars() {
		return m_snmpOKVars;
	}

    public ArrayList getSnmpOKVarsNames() {
        return m_snmpOKVarsNames;
    }

    /*
     *@see com.seltevia.Expression.VariableReader#readVariable(java.lang.String)
     */
    public Value readVariable( String variable ) {
		long resultLong = Long.MIN_VALUE;
		// Test reads are only made under the direct read model; any other model turns the lookup
		// into a ValueError.
		if(m_variable.getParent().getReadModel()==GraphManager.MODEL_DIRECT) {
			VariableHolder vHold = null;
			Object lookFor = m_variable.getScannedVariables().get(variable);
			// The exact class name is compared, so an object of a subclass of VariableHolder
			// counts as not found.
			if(lookFor != null && lookFor.getClass().getName().equals( "BralaLio.SnmpVariables.VariableHolder" ) ) {
				vHold = (VariableHolder)lookFor;
			}
			if(vHold==null) {
				m_snmpExceptions.add("Cannot find this snmp variable");
                m_snmpBadVars.add(vHold);
                m_snmpBadVarsNames.add(variable);
				return new ValueError("");
			}
			String testException = null;
			// Simulator variables skip the test read and get a fixed 100, stamped with the current
			// time.
			if(vHold.getName().startsWith("selteviaSIMULATOR")) {
				vHold.setValue(100L, System.currentTimeMillis(), System.currentTimeMillis());
				resultLong = 100L;
			}
			else {
				resultLong = vHold.testValue();
				testException = vHold.getTestException();
			}
			// A test exception marks the variable bad and yields an error Value, which
			// testExpression reports as a failed evaluation.
			if(testException!=null) {
				m_snmpBadVars.add(vHold);
                m_snmpBadVarsNames.add(variable);
				m_snmpExceptions.add(testException);
				m_resultException = "Snmp Value Error";
				return new ValueError("");
			}
			m_snmpOKVars.add(vHold);
			m_snmpOKVarsNames.add(variable);
		}
		else {
			m_resultException = "Wrong read model - must be DIRECT";
			return new ValueError("");
		}
		return new ValueBigInt(resultLong);
    }

    /*
     * @see com.seltevia.Expression.VariableReader#readType(java.lang.String)
     */
    public Type readType( String variable ) {
       return Type.Integer;
    }

	/** Sets the result message.
	 * @param errorMessage
	 */
	public void setException( String errorMessage ) {
		m_result = errorMessage;
	}

	public void setVarIndex( int vIndex ) {
		m_varIndex = vIndex ;
	}

	public String getError() {
		if(m_result == null) {
			return null;
		}
		if(m_resultException==null) {
			return m_result;
		}
		// For example, 'Error in expression' with exception text 'bad token' gives 'Error in
		// expression (bad token)'.
		return m_result + " (" + m_resultException + ")";
	}
}

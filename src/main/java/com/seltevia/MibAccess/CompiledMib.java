package com.seltevia.MibAccess;

import com.seltevia.General.AppException;

/**
 * A compiled MIB module as a parameters set.
 */
public abstract class CompiledMib {

    /**
     * Returns the compiled MIB in the binary form. The buffer must not be
     * modified.
     */
    public abstract byte[] getData();


    /**
     * Returns the MIB name.
     */
    public String getMibName() {
        return m_mibName;
    }


    /**
     * Creates an instance of the compiled MIB.
     *
     * @param mibName is the compiled MIB name.
     *
     * @throws AppException is thrown if the compiled MIB cannot be instantiated.
     */
    public static CompiledMib getByMibName(String mibName) throws AppException {
        // Example: "IF-MIB" resolves to the class com.seltevia.Mibs.MibIF_MIB.
        return getByClassName(makePackageClassName(mibName));
    }


    /**
     * Creates an instance of the compiled MIB.
     *
     * @param className is the fully qualified compiled MIB class name.
     *
     * @throws AppException is thrown if the compiled MIB cannot be instantiated.
     */
    public static CompiledMib getByClassName(String className)
        throws AppException {

        Class   clazz = null;
        Object  object = null;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure other than a
            // missing class is reported as an instantiation error.
            clazz = Class.forName(className);
            object = clazz.newInstance();
        }
        catch (ClassNotFoundException ex) {
            throw new AppException("Cannot find class "+className);
        }
        catch (Exception ex) {
            throw new AppException("Cannot creat instance of class "+className);
        }

        // The type is checked only after the instance has been created.
        if (!(object instanceof CompiledMib)) {
            throw new AppException("Class "+className+" is not subclass of "+
                "com.seltevia.MibAccess.CompiledMib.");
        }

        return (CompiledMib)object;
    }


    /**
     * Converts the MIB name to the compiled MIB class name.
     */
    public static String makeClassName(String mibName) {
        int ch;

        // Letters, digits and '_' are kept, '-' becomes '_', and any other character becomes 'x'.
        // Example: "RFC1213-MIB.my" gives "MibRFC1213_MIBxmy". "A-B" and "A_B" both give "MibA_B".
        StringBuffer buf = new StringBuffer("Mib");
        for (int i = 0; i < mibName.length(); i++) {
            ch = mibName.charAt(i);
            if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= '0'
                && ch <= '9' || ch == '_')
                buf.append((char)ch);
            else if (ch == '-')
                buf.append('_');
            else
                buf.append('x');
        }
        return buf.toString();
    }


    /**
     * Converts the MIB name to the compiled MIB fully qualified class name.
     */
    public static String makePackageClassName(String mibName) {
        return "com.seltevia.Mibs."+makeClassName(mibName);
    }


    /**
     * Empty until a subclass sets it.
     */
    protected String    m_mibName = "";
}

package com.seltevia.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>ResourceEntityResolver</code> retrieves external entities as
 * resources. External entity identifiers that begin with <code>java:</code>
 * are loaded from the current classloader when the parser comes across them.
 * 
 * <p>
 * To use the <code>ResourceEntityResolver</code> class, simply use it as the
 * resolver class for the <code>SAXBuilder</code> or <code>SAXParser</code>
 * object.
 */
public class ResourceEntityResolver implements EntityResolver {

    //
    // Public methods
    //

    /**
     * Allow the user to resolve entities.
     * 
     * <p>
     * The <code>ResourceEntityResolver</code> loads the resource from the
     * current classloader with the path specified for entities beginning with
     * <code>java:</code>.
     *
     * @param publicId The public identifier of the external entity being
     * referenced, or <code>null</code> if none was supplied.
     * @param systemId The system identifier of the external entity being
     * referenced.
     *
     * @return An input source for the external entity, or <code>null</code> to
     * request that the parser open a regular URI connection to the system
     * identifier.
     *
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping
     * another exception.
     * @exception java.io.IOException An IO exception from the parser, possibly
     * from a byte stream or character stream supplied by the application.
     *
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String,java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId)
                                                        throws SAXException,
                                                               IOException {
        // The stream stays null until a classloader finds the resource; null at the end means
        // nothing was found.
        InputStream inStream = null;

        // Resources are searched first with the context classloader, next
        // with the classloader of this class and last with the system
        // resource path.

        // Get the resource name

        String name;

        // "java:resource:" must be tested before "java:" because the shorter prefix also matches
        // it and would leave "resource:" in the name. Identifiers with neither prefix are looked
        // up as resource names unchanged. systemId must not be null.
        if (systemId.startsWith("java:resource:")) {
            name = systemId.substring("java:resource:".length());
        } else if (systemId.startsWith("java:")) {
            name = systemId.substring("java:".length());
        } else {
            name = systemId;
        }

        // The context classloader may be null, so it is only asked when present.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            inStream = loader.getResourceAsStream(name);
        }
        if (inStream == null) {
            loader = getClass().getClassLoader();
            // A null class loader means the bootstrap loader, so the system resource path is
            // searched instead.
            if (loader == null) {
                inStream = ClassLoader.getSystemResourceAsStream(name);
            } else {
                inStream = loader.getResourceAsStream(name);
            }
        }

        if (inStream == null) {
            // Null tells the parser to open the system identifier as a regular URI.
            return null;
        }

        // The classloader returned a stream, so create an input source

        InputSource source = new InputSource(inStream);
        // Every resolved entity gets a system identifier in the "java:resource:" form, whichever
        // prefix was supplied.
        source.setSystemId(new StringBuffer().append("java:resource:")
                                             .append(name)
                                             .toString());

        return source;

    } // resolveEntity(String,String):InputSource

} // class ResourceEntityResolver

package com.seltevia.General;

import java.io.InputStream;
import java.net.URL;

/**
 * The ClassSource will return an InputStream of a class' bytecodes given the
 * class' package. The source implementor must also provide the class' last
 * modified date in milliseconds.
 */
public interface ClassSource {

    /**
     * Gets the InputStream in this file system based on the package value.
     * @param packageKey the source entry's key
     * @return an InputStream if found or null otherwise
     */
    public InputStream getResourceAsStream(String packageKey);


    /**
     * Gets the URL in this file system based on the package value.
     * @param packageKey the source entry's key
     * @return an URL if found or null otherwise
     */
    public URL getResource(String packageKey);



    /**
     * Returns the last modified time in milliseconds.
     * @return the last modified time in milliseconds
     */

    public long getLastModified();
}

package com.seltevia.AppPrefs;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**<p>A file-based implementation of AbstractPreferences class 
suitable for application preferences.</p>
<p>All nodes are kept in the shared <tt>Storage</tt>, whose file format is a Java&reg; Properties file.</p> */
class AppPreferences extends AbstractPreferences {
    /**
     * With a null parent the name must be "", which makes this node the root, as
     * AppPreferencesFactory creates it.
     */
    AppPreferences(AbstractPreferences parent,String name) { super(parent,name); }
    
    /**<p>Returns a string describing this preferences node.</p>
    <p>This method uses the schema "<tt>Application Preference Node: </tt><i>full path name</i>".</p>
    @return a String describing this preferences node.*/
    public String toString() {
        return "Application Preference Node: "+absolutePath();
    } 
    
    /**
     * Creates only the node object; nothing is stored, so a child without keys never appears in
     * childrenNamesSpi().
     */
    protected AbstractPreferences childSpi(String name) {
        return new AppPreferences(this,name);
    }
    
    protected String getSpi(String key) {
        return Storage.get().get(absolutePath(),key);
    }
    
    protected void putSpi(String key,String value) {
        Storage.get().put(absolutePath(),key,value);
    }
   
    protected void removeSpi(String key) {
        Storage.get().remove(absolutePath(),key);
    }
   
    protected String[] keysSpi() throws BackingStoreException {
        return Storage.get().keys(absolutePath());
    }
    
    /**
     * Deletes only this node's own entries, those prefixed by its path plus "//";
     * AbstractPreferences removes descendants through their own nodes.
     */
    protected void removeNodeSpi() throws BackingStoreException {
        Storage.get().removeNode(absolutePath());
    }
    
    protected String[] childrenNamesSpi() throws BackingStoreException {
        return Storage.get().childrenNames(absolutePath());
    }
    
    /**
     * Empty because sync() is overridden to reload the shared file once for all nodes.
     */
    protected void syncSpi() throws BackingStoreException { }
    
    /**<p>Reloads the whole storage from its file, so that future get operations reflect 
    	changes made by other virtual machines or other processes.</p>
        <p>This affects all preference nodes, not only this one.</p>
        @throws BackingStoreException if this operation cannot be completed due to a failure in the backing store, 
		or inability to communicate with it.*/
    public void sync() throws BackingStoreException { Storage.get().sync(); }
    
    /**
     * Empty because flush() is overridden to write the shared file once for all nodes.
     */
    protected void flushSpi() throws BackingStoreException { }
    
    /**<p>Writes the whole storage to its file.</p>
        <p>This affects all preference nodes, not only this one.</p>
        @throws BackingStoreException if this operation cannot be completed due to a failure in the backing store, 
		or inability to communicate with it.*/
    public void flush() throws BackingStoreException { Storage.get().flush(); }
}

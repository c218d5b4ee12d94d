package com.seltevia.AppPrefs;

import com.seltevia.General.FileName;
import com.seltevia.General.Tools;
import com.seltevia.Logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;

/**<p>Single shared storage of all application preference nodes.</p>
<p>All nodes are kept in one Java&reg; Properties file named "com.seltevia.AppPrefs.Storage.properties"; 
each entry key is built as <i>node path</i> + "//" + <i>key</i>.</p>
<p>The file is read on creation and by <tt>sync()</tt>, and written only by <tt>flush()</tt>.</p> */

class Storage { 
    private static volatile Storage m_this = null; 
    static Storage get() { 
        if (m_this == null) { 
            Class c; 
            if (storageClass == null) { c = classForName("com.seltevia.AppPrefs.Storage"); storageClass = c; } 
            else c = storageClass; 
            synchronized (c) { if (m_this == null) m_this = new Storage(); } 
        } 
        return m_this; 
    } 
    
    // keys are enumerated in sorted order
    private Properties m_props = new Properties() {
        public synchronized Enumeration keys() {
            TreeSet sorter = new TreeSet();
            Iterator i = keySet().iterator();
            while (i.hasNext())
	        sorter.add(i.next());
            return Collections.enumeration(sorter);
        }
    };    
    
    private File m_file;
    private Logger m_logger = null;

    // init storage
    Storage() {
        m_file = FileName.getAbsoluteFile(((storageClass == null?
        	(storageClass = classForName("com.seltevia.AppPrefs.Storage")):storageClass)).getName()+".properties");
        m_logger = com.seltevia.Logging.Logger.getLogger(((storageClass == null?
        	(storageClass = classForName("com.seltevia.AppPrefs.Storage")):storageClass)).getName());
        
        m_logger.entering(getClass().getName(),getClass().getName());

        m_logger.fine("application preferences persistency file: "+m_file.getAbsolutePath());

        load();
        
        m_logger.exiting(getClass().getName(),getClass().getName());
    }
    
    // rereads the persistent file
    private void load() {
        m_logger.entering(getClass().getName(),"load");
        
        FileInputStream in = null;
        m_props.clear();

        if (!m_file.exists()) return;

        try {
            in = new FileInputStream(m_file);
            m_props.load(in);
        }
        catch (IOException e) {
            m_logger.severe("load application preferences failed: "+e);
            m_logger.throwing(getClass().getName(),"load",e);
        }
        finally { Tools.closeStream(in); }
        
        m_logger.exiting(getClass().getName(),"load");
    }
    
    // writes the persistent file
    private void store() throws BackingStoreException {
        m_logger.entering(getClass().getName(),"store");
        
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(m_file);
            m_props.store(out,"do not edit contents of this file");
        }
        catch (IOException e) {
            m_logger.severe("store application preferences failed: "+e);
            m_logger.throwing(getClass().getName(),"store",e);
            throw new BackingStoreException(e);
        }
        finally { Tools.closeStream(out); }

        m_logger.exiting(getClass().getName(),"store");
    }
    
    synchronized void sync() {
        m_logger.entering(getClass().getName(),"sync");
        load();
        m_logger.exiting(getClass().getName(),"sync");
    }
    
    synchronized void flush() throws BackingStoreException {
        m_logger.entering(getClass().getName(),"flush");
        store();
        m_logger.exiting(getClass().getName(),"flush");
    }
    
    synchronized String get(String node,String key) {
        m_logger.entering(getClass().getName(),"get",new Object[]{node,key});

        String r = (String)m_props.get(node+"//"+key);

        m_logger.exiting(getClass().getName(),"get",r);

        return r;
    }
            
    synchronized void put(String node,String key,String val) {
        m_logger.entering(getClass().getName(),"put",new Object[]{node,key,val});

        m_props.put(node+"//"+key,val);
            
        m_logger.exiting(getClass().getName(),"put");
    }
    
    synchronized void remove(String node,String key) {
        m_logger.entering(getClass().getName(),"remove",new Object[]{node,key});
        
        m_props.remove(node+"//"+key);

        m_logger.exiting(getClass().getName(),"remove");
    }
    
    synchronized String[] keys(String node) {
        m_logger.entering(getClass().getName(),"keys",node);
        
        String node_path = node+"//";
        int len = node_path.length();
        
        // the keys set here will always be sorted
        // removing key duplicates
        Set keys = new TreeSet();
                 
        Iterator i = m_props.keySet().iterator();
        while (i.hasNext()) {
            String cur_key = (String)i.next();
            m_logger.finest("property checked: "+cur_key);
            if (cur_key.startsWith(node_path)) {
                String key = cur_key.substring(len);
                keys.add(key);
                m_logger.finest("key added: "+key);
            }        
        }
                
        String[] out = (String[])keys.toArray(new String[0]);
        
        m_logger.exiting(getClass().getName(),"keys",new Integer(out.length));
        
        return out;
    }
      
    synchronized void removeNode(String node) {
        m_logger.entering(getClass().getName(),"removeNode",node);

        String node_path = node+"//";
        
        Iterator i = m_props.keySet().iterator();
        while (i.hasNext()) {
            String cur_key = (String)i.next();
            m_logger.finest("property checked: "+cur_key);
            if (cur_key.startsWith(node_path)) {
                i.remove();
                m_logger.finest("key removed: "+cur_key);
            }        
        }

        m_logger.exiting(getClass().getName(),"removeNode");
    }
    
    synchronized String[] childrenNames(String node) {
        m_logger.entering(getClass().getName(),"childrenNames",node);
        
        String node_path = node.endsWith("/") ? node : node+"/";
        int len = node_path.length();
        
        // the children set here will always be sorted
        // removing duplicates
        Set children = new TreeSet();
        
        Iterator i = m_props.keySet().iterator();
        while (i.hasNext()) {
            String cur_key = (String) i.next();
            m_logger.finest("property checked: "+cur_key);
            if (cur_key.startsWith(node_path)) {
                // a slash right after the prefix marks a key of this node, not a child
                if (cur_key.charAt(len) != '/') {
                    String child_name = cur_key.substring(len,cur_key.indexOf('/',len));
                    children.add(child_name);
                    m_logger.finest("child added: "+child_name);
                }
            }
        }
        
        String[] out = (String[])children.toArray(new String[0]);
        
        m_logger.exiting(getClass().getName(),"childrenNames",new Integer(out.length));
        
        return out;
    }

    static Class classForName(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException ce_exc) { throw new NoClassDefFoundError(ce_exc.getMessage()); }
    }

    static Class storageClass;
}

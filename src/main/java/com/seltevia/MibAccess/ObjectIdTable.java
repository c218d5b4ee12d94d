package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;
import com.seltevia.General.IntegerRef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to implement OBJECT IDs to the objects db offsets
 * translation table in the MIB file.
 */
public final class ObjectIdTable {
    /**
     * Returns true if the object with the OBJECT IDENTIFIER passed
     * belongs to the table.
     */
    public boolean containsObjectId(ObjectId oid) {
        // All ids in this table hang under a single root node for iso(1), so any id not starting
        // with 1 is never found.
        if (tree == null)
            return false;
        int[] ids= oid.getIds();
        if (ids.length == 0 || ids[0] != 1)
            return false;
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            // Running out of nodes is allowed only below a leaf; the extra ids are then taken as
            // an instance suffix.
            if (cnode == null)
                return anode.isLeafNode();
            anode= cnode;
        }
        // An offset of 0 marks a path node that holds no object of its own.
        return anode.getOffset() != 0;
    }
    /**
     * Returns enumeration of root identifiers of the MIB.
     */
    public Enumeration getRootNodes() {
        if (rootNodes == null)
            return null;
        return rootNodes.elements();
    }
    /**
     * Find all root nodes of the MIB.
     */
    private void findRootNodes(TreeNode node, ObjectId oid) {
        // Depth-first search that stops at the first node with an offset, so roots are the topmost
        // objects and nothing below a root is listed.
        if (node.getOffset() != 0) {
            if (rootNodes == null)
                rootNodes= new Vector(1);
            rootNodes.addElement(oid);
            return;
        }
        Enumeration enm= node.getChildren();
        while (enm != null && enm.hasMoreElements()) {
            TreeNode cnode= (TreeNode)enm.nextElement();
            // Each child gets its own copy because add() changes the id in place and siblings must
            // not share one.
            ObjectId coid= (ObjectId)oid.clone();
            coid.add(cnode.getSubId());
            findRootNodes(cnode, coid);
        }
    }
    /**
     * Returns true if the object with the OBJECT IDENTIFIER specified
     * has child objects, for instance row objects of the table.
     */
    public boolean hasChildObjects(ObjectId oid) {
        if (tree == null)
            return false;
        int[] ids= oid.getIds();
        if (ids.length == 0 || ids[0] != 1)
            return false;
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            if (cnode == null)
                return false;
            anode= cnode;
        }
        // Only direct children are examined; deeper objects under a child without an offset are
        // not counted.
        Enumeration enm= anode.getChildren();
        if (enm == null)
            return false;
        while (enm.hasMoreElements()) {
            TreeNode cnode= (TreeNode)enm.nextElement();
            if (cnode.getOffset() != 0)
                return true;
        }
        return false;
    }
    /**
     * Returns array of offsets for all child nodes of the given OBJECT ID.
     */
    public Vector getChildOffsets(ObjectId oid) {
        if (tree == null)
            return null;
        int[] ids= oid.getIds();
        if (ids.length == 0 || ids[0] != 1)
            return null;
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            if (cnode == null)
                return null;
            anode= cnode;
        }
        // Stays null when no child has an offset, so callers get null rather than an empty Vector.
        Vector arr= null;
        Enumeration enm= anode.getChildren();
        if (enm != null)
            while (enm.hasMoreElements()) {
                TreeNode cnode= (TreeNode)enm.nextElement();
                if (cnode.getOffset() != 0) {
                    if (arr == null)
                        arr= new Vector();
                    arr.addElement(new Integer(cnode.getOffset()));
                }
            }
        return arr;
    }
    /**
     * Returns true if the object with the OBJECT IDENTIFIER passed
     * belongs to the table.  This verision of the method will consider
     * this object to belong to the table if the OBJECT IDENTIFIER passed
     * has more elements past last leaf in the Object IDs, but the path
     * otherwise matches one of the object OIDs to the last matching
     * leaf (in order to handle objects like .1.3.6.1.2.1.1.1.0)
     */
    public boolean containsLeafObject(ObjectId oid) {
        if (tree == null)
            return false;
        int[] ids= oid.getIds();
        if (ids.length == 0 || ids[0] != 1)
            return false;
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            // Unmatched trailing ids are skipped, so 1.3.6.1.2.1.1.1.0 resolves to the node for
            // 1.3.6.1.2.1.1.1.
            if (cnode == null)
                break;
            anode= cnode;
        }
        return anode.isLeafNode();
    }
    /**
     * Will return the file offset of the object with the given OBJECT
     * IDENTIFIER, along with the length of the suffix - the ids appended
     * to the OBJECT IDENTIFIER for the instance of the object in the
     * table (if SysTable object, offset for sysServices will be returned
     * for sysServices.0 OBJECT IDENTIFIER).
     *
     * @param oid OBJECT IDENTIFIER along with the suffix
     * @param oidlen number of suffix ids will be returned in it
     * @return object file offset or 0 if it could not be found
     */
    public int getOffsetAndSuffix(ObjectId oid, IntegerRef oidlen) {
        if (tree == null)
            return 0;
        int[] ids= oid.getIds();
        // On this early return oidlen is left untouched.
        if (ids.length == 0 || ids[0] != 1)
            return 0;
        TreeNode anode= tree;
        int cnt;
        for (cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            if (cnode == null)
                break;
            anode= cnode;
        }
        // cnt is the index of the first unmatched id. For 10 ids matched through index 8, cnt is 9
        // and the suffix length is 1.
        oidlen.setValue(ids.length - cnt);
        // The deepest matched node's offset is returned even when it is 0 or not a leaf.
        return anode.getOffset();
    }
    /**
     * Will return file offset of the object with the given OBJECT
     * IDENTIFIER.
     *
     * @param oid OBJECT IDENTIFIER to look for in the table
     * @return object file offset or 0 if it could not be found
     */
    public int getOffset(ObjectId oid) {
        if (tree == null)
            return 0;
        int[] ids= oid.getIds();
        if (ids.length == 0 || ids[0] != 1)
            return 0;
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            if (cnode == null) {
                // An unmatched tail is accepted only below a leaf node; below an inner node the
                // lookup fails with 0.
                if (anode.isLeafNode())
                    break;
                else
                    return 0;
            } else
                anode= cnode;
        }
        return anode.getOffset();
    }
    /**
     * Dump information about the tree to the file.
     */
    public void dump(Dump dp, int indent) {
        dp.spaces(indent);
        dp.println("OBJECT ID to offset translation table (tree)");
        if (tree != null)
            tree.dump(dp, indent + 4);
        dp.spaces(indent + 4);
        if (rootNodes != null) {
            dp.println("Root nodes in the table:");
            Enumeration enm= rootNodes.elements();
            while (enm.hasMoreElements())
                ((ObjectId)enm.nextElement()).dump(dp, indent + 8);
        } else
            dp.println("No root nodes in the table:");
    }
    /**
     * Read the table from the file.
     */
    public synchronized void readFromFile(DataInput is)
                                    throws AppException
    {
        try {
            // Layout is a version short, a presence byte (1 means there is a tree), the tree, then
            // from version 2 on a root count and that many ObjectIds.
            int fv= MibFile.readVersion(is, "ObjectIdTable", 2);
            if (is.readByte() == 1) {
                tree= new TreeNode();
                tree.readFromFile(is);
                if (fv >= 2) {
                    int count= is.readInt();
                    if (count > 0) {
                        // The root list is replaced only when the file holds at least one root.
                        rootNodes= new Vector(count);
                        while (count-- > 0)
                            rootNodes.addElement(ObjectId.read(is));
                    }
                }
            } else
                tree= null;
            // version 1 files do not store the root nodes
            if (fv == 1 && tree != null)
                findRootNodes(tree, new ObjectId("1"));
        } catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }
    /**
     * Write the table to the file.
     */
    public synchronized void writeToFile(DataOutput os)
                                    throws AppException
    {
        try {
            // Must stay in step with readFromFile: always written as version 2, so the root list
            // is included.
            os.writeShort(2);
            if (tree == null)
                os.writeByte(0);
            else {
                os.writeByte(1);
                tree.writeToFile(os);
                // The root list is rebuilt from the current tree, so objects added since the last
                // read or write are included.
                rootNodes= null;
                findRootNodes(tree, new ObjectId("1"));
                if (rootNodes == null || rootNodes.size() == 0)
                    os.writeInt(0);
                else {
                    os.writeInt(rootNodes.size());
                    Enumeration enm= rootNodes.elements();
                    while (enm.hasMoreElements())
                        ((ObjectId)enm.nextElement()).writeToFile(os);
                }
            }
        } catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }
    /**
     * Add single object ID and offset to the table.
     */
    public synchronized void add(int off, ObjectId oid, boolean scal)
                                    throws AppException
    {
        // Only an id of length 1 has its first element checked against 1; longer ids under
        // another root (e.g. zeroDotZero, 0.0) are not added, as the tree holds iso(1) alone.
        // The others are walked from the iso(1) root starting at their second element.
        int[] ids= oid.getIds();
        if (ids.length == 0)
            throw new AppException("Cannot add empty OBJECT ID to the tree");
        if (ids.length == 1 && ids[0] != 1)
            throw new AppException("Cannot add root OBJECT IDENTIFIER other then "
                                   + "iso(1), has " + ids[0]);
        if (ids[0] != 1)
            return;
        // A new root carries the offset only when the id is iso(1) itself; otherwise it is a plain
        // path node with offset 0.
        if (tree == null)
            if (ids.length == 1)
                tree= new TreeNode(1, off, false);
            else
                tree= new TreeNode(1, 0, false);
        TreeNode anode= tree;
        for (int cnt= 1; cnt < ids.length; cnt++) {
            TreeNode cnode= anode.findChild(ids[cnt]);
            if (cnode == null) {
                // Only the final node gets the offset and the scal flag; nodes created on the way
                // get offset 0 and false.
                if (cnt + 1 == ids.length){
                    cnode= new TreeNode(ids[cnt], off, scal);
                    anode.addChild(cnode);
                    return;
                }
                cnode= new TreeNode(ids[cnt], 0, false);
                anode.addChild(cnode);
            }
            anode= cnode;
        }
        // A node that already exists as a path node takes the offset here, but its scal flag is
        // not changed. Adding the same id again with the same offset is silently accepted.
        if (anode.getOffset() == 0)
            anode.setOffset(off);
        else if (anode.getOffset() != off)
            throw new AppException("Multiple definition of object with OBJECT ID: "
                                    + oid);
    }
////////////
// Variables
////////////
    private TreeNode tree= null;
    private Vector rootNodes;
}

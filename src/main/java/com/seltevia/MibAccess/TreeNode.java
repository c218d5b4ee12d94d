package com.seltevia.MibAccess;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @internal
 *
 * This class defines the Oid tree node.
 */
public final class TreeNode {

    public final int getSubId() { return subId; }

    public final void setSubId(int newSubId) { subId = newSubId; }

    /**
     * Any stored flag other than 1, including a value read from file, counts as not a leaf.
     */
    public boolean isLeafNode() { return isLeaf == 1; }

    /**
     * A linear scan in child order. It returns null when there are no children or no match.
     */
    public final TreeNode findChild(int childValue) {
        if (children == null)
            return null;

        Enumeration enumx = children.elements();
        while (enumx.hasMoreElements()) {
            TreeNode child = (TreeNode) enumx.nextElement();
            int childId = child.getSubId();
            if (childId == childValue) {
                return child;
            }
        }

        return null;
    }

    /**
     * Keeps children sorted ascending by subId with no duplicates. With children 1, 3, 7, adding 5
     * gives 1, 3, 5, 7.
     */
    public void addChild(TreeNode child) {
        // if the entry does not exist, create it.
        if (children == null) {
            children = new Vector();
            children.addElement(child);
            return;
        }

        // Insert it into the proper position: the new value
        // must be greater than all preceding elements and less
        // than all following elements (and also not equal to any
        // element). During the loop, the 'i' contains the position
        // where the element must be inserted.
        int i = 0;
        Enumeration enumx = children.elements();
        while (enumx.hasMoreElements()) {
            TreeNode curr = (TreeNode) enumx.nextElement();
            if (child.getSubId() < curr.getSubId()) {
                children.insertElementAt(child, i);
                return;
            }
            // The new node is dropped and the existing child keeps its subtree.
            if (child.getSubId() == curr.getSubId()) {
                return;   // element already exists
            }
            i++;
        }

        // This element should be placed at the end.
        children.addElement(child);
    }

    public boolean hasChildren() {
        if (children == null || children.size() == 0)
            return false;
        return true;
    }

    /**
     * Returns null, not an empty enumeration, when no child was ever added or read.
     */
    public final Enumeration getChildren() {
        if (children == null)
            return null;
        return children.elements();
    }

    public final void setOffset(int o) { offset = o; }

    public final int getOffset() { return offset; }

    private int subId;		/* sub-identifier of this node */

    /* Is this node a leaf with parameter values */
    private byte isLeaf;

    // Children. A vector of TreeNode objects each representing a
    // a part of the module oid being resolved.
    private Vector children;

    private int offset;

    /**
     * Leaves all fields zero and children null, for use before readFromFile.
     */
    public TreeNode() { }

    public TreeNode(int subId, int offset, boolean leaf) {
        setSubId(subId);
        setOffset(offset);
        isLeaf = (byte) (leaf ? 1 : 0);
    }

    public void readFromFile(DataInput dis) throws AppException {
        try {
            MibFile.readVersion(dis, "TreeNode", 1);

			// Read the subId.
            subId = dis.readInt();

			// Read the offset.
            offset = dis.readInt();

			// Read the flag indicating that this is a leaf
            isLeaf = dis.readByte();

			// Read the number of children nodes.
            int childCount = dis.readInt();

            // Reset first so that reading into a reused node keeps no old children. With a count
            // of zero it stays null.
            children = null;

            if (childCount > 0) {
                children = new Vector();

				// Read each children record individually.
                for (int i = 0; i < childCount; i++) {
                    // Each child reads its own subtree recursively, so the file holds the tree in
                    // depth-first pre-order.
                    TreeNode child = new TreeNode();
                    child.readFromFile(dis);
                    children.addElement(child);
                }
            }
        } catch (IOException e) {
            throw new AppException(e.toString());
        }
    }

    public void writeToFile(DataOutput dos) throws AppException {
        try {
            // The field order must match readFromFile: version, subId, offset, leaf flag, child
            // count, then the children depth-first.
            dos.writeShort(1);
            dos.writeInt(subId);
            dos.writeInt(offset);
            dos.writeByte(isLeaf);

            // A null and an empty child list both write a count of 0, and both read back as null.
            if (children == null || children.size() == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(children.size());
                Enumeration enumx = children.elements();
                while (enumx.hasMoreElements()) {
                    TreeNode child = (TreeNode) enumx.nextElement();
                    child.writeToFile(dos);
                }
            }
        } catch (IOException e) {
            throw new AppException(e.toString());
        }
    }

    /**
     * Each level is indented 2 more spaces than its parent, for example ".3(NODE) at offset 40".
     */
    public void dump(Dump stream, int level) {
        stream.spaces(level);
        stream.print("." + subId);
        if (isLeaf == 1)
            stream.print("(LEAF)");
        else
            stream.print("(NODE)");
        stream.println(" at offset " + offset);
        if (children == null)
            return;
        Enumeration enumx = children.elements();
        while (enumx.hasMoreElements()) {
            TreeNode child = (TreeNode) enumx.nextElement();
            child.dump(stream, level + 2);
        }
    }

}

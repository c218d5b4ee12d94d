/*
 * Turns SNMP MIB definitions and live agent replies into DOM elements, using one shared manager
 * that keeps SNMPAccess channels by name. Callers register a channel with setChannel and then pass
 * its name to the public methods. Each method looks the channel up, resolves names, OIDs, types
 * and parents through the channel's MibFileCollection, and sends get, get-next, walk or set
 * requests through SnmpEngine. The results go into snmpNode, tableRow or commandResult elements
 * whose child layout comes from the private add* helpers. getNodeType decides the type written
 * into nearly every element: table, parent, integer, string, choice or undefined.
 */
package BralaLio.SnmpVariables;

import com.seltevia.General.AppException;
import com.seltevia.General.FileName;
import com.seltevia.General.StringParser;
import com.seltevia.MibAccess.MibFile;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;
import com.seltevia.MibAccess.ObjectId;
import com.seltevia.MibAccess.Restriction;
import com.seltevia.MibAccess.RestrictionEnum;
import com.seltevia.MibAccess.Syntax;
import com.seltevia.MibAccess.SyntaxInteger;
import com.seltevia.MibAccess.SyntaxObjectIdentifier;
import com.seltevia.MibAccess.SyntaxReference;
import com.seltevia.MibAccess.SyntaxRestricted;
import com.seltevia.SnmpPackage.Asn1Integer;
import com.seltevia.SnmpPackage.Asn1VarBind;
import com.seltevia.SnmpPackage.SNMPAccess;
import com.seltevia.SnmpPackage.SnmpEngine;
import com.seltevia.SnmpPackage.SnmpException;
import com.seltevia.xml.DOMTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * This class is generating XML data for SNMP variables.
  * Task of this class is to fill DOM tree with appropriate data
  * read through named SNMP channels.
  */

public class SnmpManager {

   /**
    * Single shared instance, created lazily by get() and reset to null by close(), so the next
    * get() after close() builds a fresh manager with no channels.
    */
   private static SnmpManager m_this = null;
   /**
    * Maps a channel name (String) to its SNMPAccess; every lookup below reads this map, and a name
    * that is not in it makes most public methods throw AppException.
    */
   private HashMap m_channels = new HashMap(); 

   /**
    * Returns the shared manager and creates it on first use; the check and the assignment are not
    * synchronized.
    */
   public static SnmpManager get() {
      if (m_this == null) {
         m_this = new SnmpManager();
      }
      return m_this;
   }

   /**
    * True as long as the name has an entry, including after closeChannel, which closes the access
    * but leaves it in the map.
    */
   public boolean hasChannel(String channelName) {
      return m_channels.containsKey(channelName);
   }

   /**
    * Registers a channel under a name; any access already stored under that name is closed first
    * and then replaced, so two accesses never share one name.
    */
   public void setChannel(String channelName, SNMPAccess snmpAccess) {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel != null) {
         channel.close();
         channel = null;
      }

      m_channels.put(channelName, snmpAccess);
   }

   /**
    * Closes the access stored under the name but keeps the map entry, so getChannel still returns
    * it and later methods call open() on it again before they query.
    */
   public void closeChannel(String channelName) {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel != null) {
         channel.close();
      }
   }

   /**
    * Closes every registered access, empties the map and drops the shared instance; a manager
    * reference held from before still works, but it has no channels.
    */
   public void close() {
      Iterator it = m_channels.values().iterator();
      while (it.hasNext()) {
         SNMPAccess access = (SNMPAccess) it.next();
         access.close();
      }
      m_channels.clear();
      m_this = null;
   }

   /**
    * Returns the stored access, or null when nothing is registered under that name.
    */
   public SNMPAccess getChannel(String channelName) {
      return (SNMPAccess) m_channels.get(channelName);
   }

   //this method fill MibNode information ( names and type )
   //fill node path parameters confirm element - nodePathElem 
   public String addXMLCurrentNode(String channelName, String name, Document domDoc,
      Node nodeInfo, Node parentNode, String suffix)
      throws AppException {
      // Resolves one MIB node by name or OID and reports its type. It can also fill nodeInfo with
      // objectID, name, type and MIB file details, and fill parentNode with one nodePathElem per
      // OID component. Either of those targets may be null to skip that part.
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      // The channel is opened before its MIB collection is used; the other lookups in this method
      // depend on that collection being ready.
      channel.open();

      MibFileCollection collection = channel.getMibCollection();
      // With no MIB names loaded, no lookup can succeed, so the method fails early with a message
      // that names the channel.
      if (collection.getMibNames() == null ||
         !collection.getMibNames().hasMoreElements()) {
         throw new AppException("No mibs assigned for(user/host): " + channelName);
      }

      String type = null;
      MibNode mibNode = collection.getObject(name);
      if (mibNode == null) {
         throw new AppException("SnmpManager: cannot find MibNode: " + name + " for channel named:" + channelName);
      }
      // The type is needed before the suffix decision, because parents and tables never get an
      // instance suffix.
      type = getNodeType(collection, mibNode);
      // The suffix is appended only when the caller passed the node's numeric OID itself. For
      // example, "1.3.6.1.2.1.1.1" with suffix "0" becomes "1.3.6.1.2.1.1.1.0", while a symbolic
      // name is left unchanged.
      if (!type.equalsIgnoreCase("parent") && !type.equalsIgnoreCase("table") &&
         name.equalsIgnoreCase(mibNode.getObjectId().toString())) {
         name += "." + suffix;
      }

      //info node not null - adding node and MIB file information
      if (nodeInfo != null) {
         // The objectID element holds the possibly suffixed name, while name holds the MIB node's
         // own name.
         nodeInfo.appendChild(DOMTools.createElement(domDoc, "objectID", name));
         nodeInfo.appendChild(DOMTools.createElement(domDoc, "name", mibNode.getName()));
         nodeInfo.appendChild(DOMTools.createElement(domDoc, "type", type));
         MibFile mibFile = collection.getMibByObjectId(mibNode.getObjectId());
         if (mibFile != null) {
            nodeInfo.appendChild(DOMTools.createElement(domDoc, "mibName", mibFile.getMibName()));
            String fileName = FileName.getFileName(mibFile.getFileName());
            // A trailing ".bin" is cut only when it starts after position 0, so "foo.bin" becomes
            // "foo" and a file named ".bin" is kept whole.
            int index = fileName.lastIndexOf(".bin");
            if (index > 0) {
               fileName = fileName.substring(0, index);
            }
            nodeInfo.appendChild(DOMTools.createElement(domDoc, "mibFileName", fileName));
         }
      }

      //node path available - creating <nodePathElem> for every path elements
      if (parentNode != null) {
         // getPath lists the names from this node up to the root, so the root name sits at the end
         // of the list.
         ArrayList arrayList = getPath(collection, mibNode);
         // k walks the name list backwards while the parser walks the OID forwards, pairing root
         // with the first component. For OID "1.3.6" and names [x, y, iso], the pairs are 1→iso,
         // 3→y and 6→x.
         int size = arrayList.size(), k = size - 1;
         String objID = mibNode.getObjectId().toString();
         StringParser parser = new StringParser(objID, ".");
         while (parser.hasMoreTokens()) {
            Element nodePath = domDoc.createElement("nodePathElem");
            parentNode.appendChild(nodePath);
            // When the OID has more components than the parent chain has names, the leading
            // components use up the names and the remaining components get "???" as their name.
            if (k >= 0) {
               nodePath.appendChild(DOMTools.createElement(domDoc, "nodeName",
                  (String) arrayList.get(k)));
            }
            else {
               nodePath.appendChild(DOMTools.createElement(domDoc, "nodeName", "???"));
            }
            nodePath.appendChild(DOMTools.createElement(domDoc, "nodeID",
               parser.nextToken()));
            k--;
         }
      }
      return type;
   }

   /**
    * Classifies a node for the client. The checks run in order: table, then any node with children
    * ("parent"), then the syntax of a leaf MibObject. Null arguments, nodes that are not objects
    * and unmatched syntaxes all give "undefined".
    */
   private String getNodeType(MibFileCollection collection, MibNode mibNode) throws AppException {
      if (mibNode == null || collection == null) {
         return "undefined";
      }

      ObjectId objId = mibNode.getObjectId();
      // The table test comes before the children test, so a table, which also has children, is
      // reported as "table" rather than "parent".
      if (collection.isTable(objId)) {
         return "table";
      }

      if (collection.hasChildObjects(objId)) {
         return "parent";
      }

      if (!(mibNode instanceof MibObject)) {
         return "undefined";
      }

      MibObject mibObj = (MibObject) mibNode;
      Syntax syntax = mibObj.getSyntax();

      // A referenced type counts as "integer" only when its name is "counter" (case ignored);
      // every other referenced type is shown as "string".
      if (syntax instanceof SyntaxReference) {
         if (((SyntaxReference) syntax).getTypeName().equalsIgnoreCase("counter")) {
            return "integer";
         }
         else {
            return "string";
         }
      }
      else
         if (syntax instanceof SyntaxObjectIdentifier) {
         return "string";
      }
      else
         if (syntax instanceof SyntaxRestricted) {
         // Only an enum restriction gives "choice"; a restricted syntax with another kind of
         // restriction, or with none, falls through to the SyntaxInteger test below.
         SyntaxRestricted resSyn = (SyntaxRestricted) syntax;
         Restriction restrict = resSyn.getRestriction();
         if (restrict != null && restrict instanceof RestrictionEnum) {
            return "choice";
         }
      }
      // This test also runs for syntaxes that passed through the restricted branch without
      // matching, so it is the last chance before "undefined".
      if (syntax instanceof SyntaxInteger) {
         return "integer";
      }
      return "undefined";
   }

   //function for creating <valuesList> based on given MibNode name.
   //if MibObject restricted by RestrictionEnum, this function will parse
   //all corresponding numbers.
   //If any of parsed numbers is responsing to variable value - this numbers will be selected
   private boolean getChoicesListXML(MibFileCollection collection, MibNode mibNode,
      Document domDoc, Node valuesListNode, Asn1VarBind varBind)
      throws AppException {
      // Fills valuesListNode with one valueToSet per enum code of an enum-restricted MibObject and
      // returns true. It returns false, adding nothing, for any other node or syntax, and the
      // result becomes the valuesListExist flag.
      if (mibNode == null || collection == null) {
         return false;
      }
      if (!(mibNode instanceof MibObject)) {
         return false;
      }

      MibObject mibObj = (MibObject) mibNode;
      Syntax syntax = mibObj.getSyntax();
      if (!(syntax instanceof SyntaxRestricted)) {
         return false;
      }

      SyntaxRestricted resSyn = (SyntaxRestricted) syntax;
      Restriction restrict = resSyn.getRestriction();
      if (restrict != null && restrict instanceof RestrictionEnum) {

         // The current value must come back as an Asn1Integer for enum-restricted objects; the
         // cast has no check before it.
         long curValue = ((Asn1Integer) varBind.getValue()).getValue();
         RestrictionEnum restrictEnum = (RestrictionEnum) restrict;
         // The codes are sorted ascending so that the choice list order does not depend on the
         // enumeration order of the restriction.
         long[] codes = getSortedRestrictionEnumCodes(restrictEnum);
         for (int i = 0; i < codes.length; i++) {

            // A code without a label still gets a value element, but an empty one, so every
            // valueToSet keeps the same three children.
            String string = restrictEnum.getLabelForCode(codes[i]);

            Node choiceNode = domDoc.createElement("valueToSet");
            choiceNode.appendChild(DOMTools.createElement(domDoc, "number", codes[i]));
            if (string != null) {
               choiceNode.appendChild(DOMTools.createElement(domDoc, "value", string));
            }
            else {
               choiceNode.appendChild(domDoc.createElement("value"));
            }
            // select is "true" for the code equal to the current value. With codes {3,1,2} and a
            // current value of 2, the output order is 1,2,3 with select false, true, false.
            choiceNode.appendChild(DOMTools.createElement(domDoc, "select",
               Boolean.toString(curValue == codes[i]).toLowerCase()));

            valuesListNode.appendChild(choiceNode);
         }

         return true;

      }
      return false;
   }

   /**
    * Copies the enum codes, which are expected to be Long objects, into a primitive array and
    * sorts it ascending; with no codes the result is an empty array.
    */
   private long[] getSortedRestrictionEnumCodes(RestrictionEnum restrictEnum) {
      Enumeration enumen = restrictEnum.getCodes();
      ArrayList al = new ArrayList();
      for (; enumen.hasMoreElements();) {
         Long l = (Long) enumen.nextElement();
         al.add(l);
      }
      long[] codes = new long[al.size()];
      for (int i = 0; i < al.size(); i++) {
         codes[i] = ((Long) al.get(i)).longValue();
      }
      Arrays.sort(codes);
      return codes;
   }

   /**
    * Collects node names from the given node up through collection.getParent until that returns
    * null. The list runs from leaf to root, and its size is at least one because the starting node
    * is always added.
    */
   private ArrayList getPath(MibFileCollection collection, MibNode mibNode)
      throws AppException {
      ArrayList arrayList = new ArrayList();
      MibNode node = mibNode;
      for (; node != null; node = collection.getParent(node.getObjectId())) {
         arrayList.add(node.getName());
      }
      int size = arrayList.size() - 1;
      // "iso" is appended when the chain does not already end with it (case ignored), so the root
      // name is always the last element that addXMLCurrentNode pairs with the first OID component.
      if (!((String) arrayList.get(size)).equalsIgnoreCase("iso")) {
        arrayList.add("iso");
      }
      return arrayList;
   }

   /*
   *   name        - parent object identifier (id, name or an empty string)
   *   suffix      - suffix for object ( if its id end is not partial entry )
   *   domDoc      - xml document
   *   parentNode  - node which will contain <snmpNode>'s
   *   addGraph    -  "true" = add <createGraph> tag for integer nodes
   *   addSetFlag  -  "true" = add <settable> tag for settable nodes
   *
               * Element snmpNode
               *       +-- even  : (boolean) using in client for different colors in even/odd nodes
               *       +-- index : (int)
               *       +-- name  : (String)
               *       +-- objectID : (String)
               *       +-- value : (String)
               *       +-- type  : (String)
               *       +-- settable : (boolean)
               *       +-- createGraph : (boolean) - showing "create graph" checkbox if true
               *       +-- valuesListExist : (boolean)
               *       +-- valuesList
               *           +-- valueToSet : for each <valueToSet>
               *               +-- number : (long)
               *               +-- value  : (String)
               *               +-- select : (boolean)
               *       +-- description : (String) [this one is optional)
   */
   public void addXMLNodes(String channelName, String name, String suffix,
      Document domDoc, Node parentNode,
      boolean addGraph, boolean addSetFlag) throws AppException {
      // Lists the children of a MIB node as snmpNode elements under parentNode. Tables and parents
      // are written completely at once. Leaf objects are filled later from a single batched
      // get-next, so the order of parentNode's children follows childNodes and not the reply
      // order.
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }
      MibFileCollection collection = channel.getMibCollection();
      // A name with no child list returns quietly and adds nothing.
      Vector childNodes = getChildNodes(channel, name, collection);
      if (childNodes == null) {
         return;
      }

      HashMap nodeHash = new HashMap(childNodes.size());
      Vector request;

      ArrayList arrayList = new ArrayList(childNodes.size());

      // This call appends every snmpNode to parentNode before any network request. It returns the
      // leaf names to query and fills arrayList and nodeHash, which connect each reply back to its
      // element.
      request = prepareXMLNodes_ForGet(childNodes, parentNode, nodeHash, domDoc, collection,
         suffix, arrayList);

      channel.open();
      // The empty suffix makes each get-next start from the bare object name; the reply vector is
      // expected to hold one entry per request name, in the same order.
      Vector result = SnmpEngine.getNextPacketed(request, "", channel);

      // Position t in the reply is matched to position t in arrayList, which holds only the
      // leaves, in the order their names were added to the request.
      for (int t = 0; t < result.size(); t++) {
         Object object = result.elementAt(t);
         // Entries that are not variable bindings are error replies. A String is shown as it is,
         // and anything else as "Unknown reply:" plus its text, in the leaf's value element.
         if (!(object instanceof Asn1VarBind)) {
            String message = null;
            if (object instanceof String) {
               message = (String) object;
            }
            else {
               message = "Unknown reply:" + object.toString();
            }
            addWrongSnmpNode(message, childNodes, suffix, domDoc, t,
               collection, nodeHash, arrayList);
         }
         else {
            addOneSnmpNode((Asn1VarBind) result.elementAt(t), suffix, childNodes, result, domDoc,
               t, collection, nodeHash, arrayList, addGraph, addSetFlag);
         }
      }

   }

   /**
    * Creates one snmpNode per child and numbers them with a running index that feeds the even/odd
    * flag. Only leaves go into the returned request and into arrayList, so for children [table,
    * leafA, parent, leafB] the request is [leafA, leafB] and the index values are 0 to 3.
    */
   private Vector prepareXMLNodes_ForGet(Vector childNodes, Node parentNode,
      HashMap nodeHash,
      Document domDoc, MibFileCollection collection,
      String suffix, ArrayList arrayList) throws AppException {
      Vector request = new Vector();
      MibNode mibNode;
      Element node;
      int indexNumber = 0;
      for (int m = 0; m < childNodes.size(); m++) {
         mibNode = (MibNode) childNodes.get(m);
         node = domDoc.createElement("snmpNode");
         ObjectId objId = mibNode.getObjectId();
         // The same table-then-children order as getNodeType is used, so the kinds here match what
         // that method would report.
         if (collection.isTable(objId)) {
            addMibNode(mibNode, "table", domDoc, node, indexNumber, collection);
            indexNumber++;
         }
         else
            if (collection.hasChildObjects(objId)) {
            addMibNode(mibNode, "parent", domDoc, node, indexNumber, collection);
            indexNumber++;
         }
         else {
            // Leaves get only their even and index elements at this point; name, value, type and
            // the other elements follow once the reply arrives.
            addChildSnmpNode(mibNode, domDoc, node, indexNumber, collection);
            indexNumber++;
            request.add(mibNode.getName());

            arrayList.add(mibNode);
         }

         // The key is the OID string, the same key that addOneSnmpNode and addWrongSnmpNode use to
         // find the element again.
         nodeHash.put(objId.toString(), node);

         parentNode.appendChild(node);
      }
      return request;
   }

   /**
    * Completes a leaf element from its get-next reply. The index selects the MibNode in arrayList,
    * and the node's OID finds its snmpNode in nodeHash. A missing node or element raises
    * AppException.
    */
   private void addOneSnmpNode(Asn1VarBind varBind, String suffix,
      Vector childNodes, Vector result, Document domDoc,
      int index, MibFileCollection collection,
      HashMap nodeHash, ArrayList arrayList,
      boolean addGraph, boolean addSetFlag
   ) throws AppException {

      MibNode mibNode = (MibNode) arrayList.get(index);
      if (mibNode == null) {
         throw new AppException("SnmpManager Error: Cannot find MibNode");
      }

      Node parentNode = (Node) nodeHash.get(mibNode.getObjectId().toString());
      if (parentNode == null) {
         throw new AppException("SnmpManager Error: Cannot find parent Node");
      }

      if (mibNode == null) {
         throw new AppException("SnmpManager Error: Cannot find MibNode for:" +
            varBind.getObjectId().toString());
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "name",
         mibNode.getName()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "objectID",
         mibNode.getObjectId().toString()));
      // A get-next returns the next instance after the name, which may belong to a different
      // object. The value is shown only when the returned OID lies under this node's OID;
      // otherwise the element gets empty value and list parts.
      if (varBind.getObjectId().isPartOf(mibNode.getObjectId())) {

         parentNode.appendChild(DOMTools.createElement(domDoc, "value",
            varBind.formatValue(collection)));

         String type = getNodeType(collection, mibNode);
         parentNode.appendChild(DOMTools.createElement(domDoc, "type", type));
         // The settable element is written only when both the MIB marks the object settable and
         // the caller asked for the flag; it is never written as "false" here.
         if (collection.isSettable(mibNode.getObjectId())) {
            if (addSetFlag) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "settable", "true"));
            }
         }
         if (addGraph) {
            // The graph checkbox depends on the MIB type being "integer", not on the type of the
            // returned value.
            if (type.equalsIgnoreCase("integer")) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "createGraph", "true"));
            }
         }
         // valuesList is appended after valuesListExist even when getChoicesListXML leaves it
         // empty, so the element is always present.
         Element valuesListNode = domDoc.createElement("valuesList");
         parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
            Boolean.toString(getChoicesListXML(collection, mibNode, domDoc,
            valuesListNode, varBind)).toLowerCase()));
         parentNode.appendChild(valuesListNode);
      }
      else {
         // A reply outside the object gives an empty value, the type "undefined" and an empty
         // choice list instead of a value from some other object.
         parentNode.appendChild(DOMTools.createElement(domDoc, "value", ""));
         parentNode.appendChild(DOMTools.createElement(domDoc, "type", "undefined"));
         parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist", "false"));
         parentNode.appendChild(domDoc.createElement("valuesList"));
      }

      // getDescription never returns null, so the null test always passes and a description
      // element, possibly empty, is always added.
      String desc = getDescription(mibNode);
      if (desc != null) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "description", desc));
      }
   }

   /**
    * Fills one table cell from a get-next reply for the column's MibNode. The reply may be a
    * variable binding, an error String or some other object, and the cell always gets the full
    * layout, with an empty, hidden additionalInfo block.
    */
   private void addOneSnmpNode(Object object, MibNode mibNode, Node parentNode,
      String suffix, Document domDoc,
      int index, MibFileCollection collection, boolean addGraph)
   throws AppException {

      // even is "true" for index 0, 2, 4 and so on, and "false" for odd values.
      boolean even = false;
      if (index % 2 == 0) {
         even = true;
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "even",
         Boolean.toString(even).toLowerCase()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "index", index));
      parentNode.appendChild(DOMTools.createElement(domDoc, "name",
         mibNode.getName()));

      String value = null;
      String objectID = null;
      String type = null;
      if (object instanceof Asn1VarBind) {
         Asn1VarBind varBind = (Asn1VarBind) object;
         ObjectId mibId = varBind.getObjectId();
         objectID = mibId.toString();
         // A returned OID outside the column means the walk has left this column, so the cell
         // shows "no such name" in place of another column's value.
         if (mibId.isPartOf(mibNode.getObjectId())) {
            value = varBind.formatValue(collection);
         }
         else {
            value = "no such name";
         }
      }
      else if (object instanceof String) {
         value = (String) object;
      }
      else {
         value = "Unknown reply:" + object.toString();
      }

      // Only replies that are not variable bindings leave objectID unset; the cell then shows the
      // column OID joined to the row suffix, for example column OID + ".3" for suffix "3".
      if (objectID == null) {
         objectID = mibNode.getObjectId().toString() + "." + suffix;
      }

      parentNode.appendChild(DOMTools.createElement(domDoc, "objectID", objectID));
      parentNode.appendChild(DOMTools.createElement(domDoc, "value", value));

      type = getNodeType(collection, mibNode);
      parentNode.appendChild(DOMTools.createElement(domDoc, "type", type));

      // Unlike the tree view, a table cell always carries settable, set to "true" or "false" from
      // the MIB.
      parentNode.appendChild(DOMTools.createElement(domDoc, "settable",
         Boolean.toString(collection.isSettable(mibNode.getObjectId())).toLowerCase()));

      if (addGraph) {
         if (type.equalsIgnoreCase("integer")) {
            parentNode.appendChild(DOMTools.createElement(domDoc, "createGraph", "true"));
         }
      }
      // Table cells never offer choice lists, so valuesListExist is fixed to "false".
      Element valuesListNode = domDoc.createElement("valuesList");
      parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist", "false"));
      parentNode.appendChild(valuesListNode);
      Node description = domDoc.createElement("additionalInfo");
      description.appendChild(DOMTools.createElement(domDoc, "visible", "false"));
      description.appendChild(domDoc.createElement("description"));
      parentNode.appendChild(description);
   }

   /**
    * Fills the single-variable element from a get reply. It adds name with suffix, objectID,
    * value, type, a normalised viewType, the optional settable and createGraph flags, the choice
    * list and a visible description block.
    */
   private void addOneSnmpNode(Asn1VarBind varBind, String suffix, Document domDoc,
      MibFileCollection collection,
      Node parentNode, String viewFormat, boolean addGraph, boolean addSetFlag)
   throws AppException {
      // The node is found from the returned OID; when there is none, the name is "no such name"
      // and getNodeType gives "undefined".
      MibNode mibNode = collection.getObject(varBind.getObjectId());
      if (mibNode != null) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "name",
            mibNode.getName() + "." + suffix));
      }
      else {
         parentNode.appendChild(DOMTools.createElement(domDoc, "name", "no such name"));
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "objectID",
         varBind.getObjectId().toString()));

      parentNode.appendChild(DOMTools.createElement(domDoc, "value",
         varBind.formatValue(collection)));

      String type = getNodeType(collection, mibNode);
      parentNode.appendChild(DOMTools.createElement(domDoc, "type", type));

      // An empty or "undefined" format is replaced by a default from the type, "1" for integer and
      // "5" for string, and left as it is for other types.
      if (viewFormat.length() < 1 ||
         viewFormat.equalsIgnoreCase("undefined")) {
         if (type.equalsIgnoreCase("integer")) {
            viewFormat = "1";
         }
         else if (type.equalsIgnoreCase("string")) {
            viewFormat = "5";
         }
      }
      else {

         // A given format is kept only when it is a substring of the allowed set for the type. For
         // an integer, "2" stays and "4" becomes "1"; for a string, "6" stays and "1" becomes "5".
         if (type.equalsIgnoreCase("integer") &&
            "123".indexOf(viewFormat) < 0) {
            viewFormat = "1";
         }
         else if (type.equalsIgnoreCase("string") &&
            "567".indexOf(viewFormat) < 0) {
            viewFormat = "5";
         }
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "viewType", viewFormat));

      if (collection.isSettable(varBind.getObjectId())) {
         if (addSetFlag) {
            parentNode.appendChild(DOMTools.createElement(domDoc, "settable", "true"));
         }
      }

      // Here the graph flag depends on the returned value being an Asn1Integer, not on the MIB
      // type.
      if (varBind.getValue() != null && varBind.getValue() instanceof Asn1Integer
         && addGraph) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "createGraph", "true"));
      }
      Element valuesListNode = domDoc.createElement("valuesList");
      parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
         Boolean.toString(
            getChoicesListXML(collection, mibNode, domDoc,
            valuesListNode, varBind)
            ).toLowerCase()));
      parentNode.appendChild(valuesListNode);

      // The description is visible here and filled from the node, or left empty when the node is
      // missing.
      Node descNode = domDoc.createElement("additionalInfo");
      descNode.appendChild(DOMTools.createElement(domDoc, "visible", "true"));
      descNode.appendChild(DOMTools.createElement(domDoc, "description", getDescription(mibNode)));
      parentNode.appendChild(descNode);
   }

   /**
    * Writes an error message into a leaf element already created by prepareXMLNodes_ForGet, found
    * the same way as in addOneSnmpNode: by index into arrayList and then by OID in nodeHash. The
    * type is fixed to "string" and settable to "false".
    */
   private void addWrongSnmpNode(String message, Vector childNodes, String suffix,
      Document domDoc, int index, MibFileCollection collection, HashMap nodeHash,
      ArrayList arrayList) throws AppException {

      MibNode mibNode = (MibNode) arrayList.get(index);
      if (mibNode == null) {
         throw new AppException("SnmpManager Error: Cannot find MibNode");
      }

      Node parentNode = (Node) nodeHash.get(mibNode.getObjectId().toString());
      if (parentNode == null) {
         throw new AppException("SnmpManager Error: Cannot find parent Node");
      }

      parentNode.appendChild(DOMTools.createElement(domDoc, "name",
         mibNode.getName()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "objectID",
         mibNode.getObjectId().toString()));

      parentNode.appendChild(DOMTools.createElement(domDoc, "value", message));

      parentNode.appendChild(DOMTools.createElement(domDoc, "type", "string"));

      parentNode.appendChild(DOMTools.createElement(domDoc, "settable", "false"));
      Element valuesListNode = domDoc.createElement("valuesList");
      parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
         "false"));
      parentNode.appendChild(valuesListNode);

      Node descNode = domDoc.createElement("additionalInfo");
      descNode.appendChild(DOMTools.createElement(domDoc, "visible", "false"));
      descNode.appendChild(domDoc.createElement("description"));
      parentNode.appendChild(descNode);
   }

   /**
    * Builds a whole cell for a reply position beyond the known columns. Every text field reads "no
    * such name", and the reply object is not used.
    */
   private void addWrongSnmpNode(Node node, Object obj, String suffix, Document domDoc,
      int index, MibFileCollection collection) {
      boolean even = false;
      if (index % 2 == 0) {
         even = true;
      }
      node.appendChild(DOMTools.createElement(domDoc, "even", Boolean.toString(even).toLowerCase()));
      node.appendChild(DOMTools.createElement(domDoc, "index", index));
      node.appendChild(DOMTools.createElement(domDoc, "name", "no such name"));
      node.appendChild(DOMTools.createElement(domDoc, "objectID", "no such name"));
      node.appendChild(DOMTools.createElement(domDoc, "value", "no such name"));
      node.appendChild(DOMTools.createElement(domDoc, "type", "string"));
      node.appendChild(DOMTools.createElement(domDoc, "settable", "false"));
      Element valuesListNode = domDoc.createElement("valuesList");
      node.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
         "false"));
      node.appendChild(valuesListNode);
      Node descNode = domDoc.createElement("additionalInfo");
      descNode.appendChild(DOMTools.createElement(domDoc, "visible", "false"));
      descNode.appendChild(domDoc.createElement("description"));
      node.appendChild(descNode);
   }

   /**
    * Builds the single-variable element when the get fails. The message from the failure becomes
    * the value, and the MIB node, if known, supplies the name, OID and description.
    */
   private void addWrongSnmpNode(Node parentNode, String message, MibNode mibNode, String suffix,
      Document domDoc, MibFileCollection collection) {

      parentNode.appendChild(DOMTools.createElement(domDoc, "even", "false"));
      // The index is fixed to 1 and even to "false" because this element always stands alone and
      // is never part of a numbered list.
      parentNode.appendChild(DOMTools.createElement(domDoc, "index", 1));
      if (mibNode != null) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "name", mibNode.getName()));
      }
      else {
         parentNode.appendChild(DOMTools.createElement(domDoc, "name", "no such name"));
      }
      if (mibNode != null) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "objectID",
            mibNode.getObjectId().toString()));

      }
      else {
         parentNode.appendChild(DOMTools.createElement(domDoc, "objectID", "no such object ID"));
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "value", message));

      parentNode.appendChild(DOMTools.createElement(domDoc, "type", "string"));

      parentNode.appendChild(DOMTools.createElement(domDoc, "settable", "false"));
      Element valuesListNode = domDoc.createElement("valuesList");
      parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
         "false"));
      parentNode.appendChild(valuesListNode);

      Node description = domDoc.createElement("additionalInfo");
      description.appendChild(DOMTools.createElement(domDoc, "visible", "true"));
      description.appendChild(DOMTools.createElement(domDoc, "description", getDescription(mibNode)));
      parentNode.appendChild(description);
   }

   /**
    * Reads a whole SNMP table. It writes columnsCount and a tableHeader with one snmpNode per
    * column, then tableRows with one tableRow per row, walking all columns together with get-next
    * until every column has moved past its own OID.
    */
   public void addXMLTable(String channelName, String name, String suffixObj, Document domDoc,
      Node parentNode, boolean addGraph)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      // The name is parsed as an OID, so a symbolic table name only works if ObjectId.getInstance
      // accepts it.
      ObjectId objectID = ObjectId.getInstance(name);
      MibNode tableNode = collection.getObject(objectID);
      if (tableNode == null) {
         throw new AppException("SnmpManager: cannot find MibNode: " + name + " for channel named:" + channelName);
      }

      ObjectId tableId = tableNode.getObjectId();
      boolean isTable = collection.isTable(tableId);

      if (!isTable) {
         throw new AppException("So sorry, the variable " + name + " is not an SNMP table");
      }

      Element tableHeaderNode = domDoc.createElement("tableHeader");

      Vector columnNames = new Vector();
      ArrayList isSetColumn = new ArrayList();
      ArrayList columnMibNodes = new ArrayList();

      // The header call fills three parallel lists (column names, settable flags and MibNodes),
      // where position i of each list describes the same column.
      addXMLTableHeader(domDoc, channel, collection, tableNode, tableHeaderNode,
         columnNames, isSetColumn, columnMibNodes);

      // A table with no resolvable columns is rejected, because no row could be walked.
      if (columnNames.size() < 1) {
         throw new AppException("Table " + name + " has not columns");
      }

      parentNode.appendChild(DOMTools.createElement(domDoc, "columnsCount", columnNames.size()));
      parentNode.appendChild(tableHeaderNode);

      // The empty suffix makes the first row request start from the column names themselves, so
      // get-next returns the first instance of each column.
      String suffix = "";
      int index = 0;
      Element tableRows = domDoc.createElement("tableRows");
      // Each pass adds one row and returns the suffix of that row, which becomes the starting
      // point of the next get-next; the loop ends when a row call returns null.
      while (true) {
         suffix = addXMLTableRow(domDoc, tableRows, columnNames, isSetColumn,
            columnMibNodes, suffix, channel, collection, addGraph);
         index++;
         if (suffix == null) {
            break;
         }
      }
      parentNode.appendChild(tableRows);

   }

   /**
    * Adds one header snmpNode per table column and fills the three parallel lists used by the row
    * walk; a null column enumeration is an error.
    */
   private void addXMLTableHeader(Document domDoc, SNMPAccess channel,
      MibFileCollection collection, MibNode mibNode, Node headerNode, Vector columnNames,
      ArrayList isSetColumn, ArrayList columnMibNodes)
      throws AppException {
      Enumeration enumen = collection.getTableColumns(mibNode.getObjectId());
      int index = 0;
      if (enumen == null) {
         throw new AppException("SnmpManager: Undefined table columns for table:" +
            mibNode.getName() + " oid:" + mibNode.getObjectId().toString());
      }
      Element node;
      while (enumen.hasMoreElements()) {
         String column = (String) enumen.nextElement();
         MibNode columnNode = collection.getObject(column);
         // Columns whose name does not resolve are skipped in all three lists and in the header,
         // so the lists stay aligned and the header index counts only the kept columns.
         if (columnNode == null) {
            continue;
         }
         columnNames.add(column);
         columnMibNodes.add(columnNode);

         if (collection.isSettable(columnNode.getObjectId())) {
            isSetColumn.add(Boolean.valueOf(true));
         }
         else {
            isSetColumn.add(Boolean.valueOf(false));
         }

         node = domDoc.createElement("snmpNode");
         String type = getNodeType(collection, columnNode);
         addMibNode(columnNode, type, domDoc, node, index, collection);
         index++;
         headerNode.appendChild(node);
      }
   }

   /**
    * Issues one get-next for every column at once from suffixStr and, unless the walk is finished,
    * appends a tableRow with one cell per reply entry. It returns the row suffix, or null when the
    * table has ended.
    */
   private String addXMLTableRow(Document domDoc, Node parentNode, Vector columnNames,
      ArrayList isSetColumn, ArrayList columnNodes, String suffixStr,
      SNMPAccess channel, MibFileCollection collection, boolean addGraph)
   throws AppException {
      Object result = null;
      Vector resultVector = SnmpEngine.getNextPacketed(columnNames, suffixStr, channel);
      // The finished test runs before any element is created, so the final request adds no empty
      // row.
      if (checkTableFinished(resultVector, columnNodes)) {
         return null;
      }
      else {
         int resSize = resultVector.size(), nameSize = columnNodes.size();
         Element node = domDoc.createElement("tableRow");
         String suffix = null;
         for (int index = 0; index < resSize; index++) {
            Object object = resultVector.get(index);
            Element snmpNode = domDoc.createElement("snmpNode");
            // The row suffix comes from the first entry that is a variable binding. If no entry is
            // one, the suffix stays null, this row is still written, and the caller then stops.
            if (suffix == null) {
               suffix = getSuffix(object, collection);
            }
            // Reply entries beyond the number of columns get an error cell instead of a column
            // lookup.
            if (index >= nameSize) {
               addWrongSnmpNode(snmpNode, object, suffix, domDoc, index, collection);
            }
            else {
               addOneSnmpNode(object, (MibNode) columnNodes.get(index), snmpNode, suffix,
                  domDoc, index, collection, addGraph);
            }
            node.appendChild(snmpNode);
         }
         parentNode.appendChild(node);
         return suffix;
      }
   }

   /**
    * Returns the instance suffix of a variable binding's OID as the collection computes it, or
    * null for error replies, which ends the table walk.
    */
   private String getSuffix(Object object, MibFileCollection collection) {
      if (object instanceof Asn1VarBind) {
         return collection.getSuffix(((Asn1VarBind) object).getObjectId());
      }
      return null;
   }

   /**
    * Returns false as soon as one reply entry is a variable binding that stays under its own
    * column's OID. With three columns whose replies have all moved on to other objects, nothing
    * matches and the walk ends. A reply longer than the column list also ends it.
    */
   private boolean checkTableFinished(Vector vect, ArrayList nodeNames) {
      int resSize = vect.size(), nameSize = nodeNames.size();
      for (int i = 0; i < resSize; i++) {
         Object object = vect.get(i);
         if (i >= nameSize) {
            return true;
         }
         MibNode mibNode = (MibNode) nodeNames.get(i);
         ObjectId mibNodeId = mibNode.getObjectId();
         if (object instanceof Asn1VarBind) {
            if (((Asn1VarBind) object).getObjectId().isPartOf(mibNodeId)) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Writes the standard element layout for a node with no value: an empty value element, settable
    * "false", an empty choice list and a hidden, empty description. The second argument becomes
    * the type element.
    */
   private void addMibNode(MibNode mibNode, String value, Document domDoc, Node parentNode,
      int index, MibFileCollection collection)
      throws AppException {
      boolean even = false;
      if (index % 2 == 0) {
         even = true;
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "even",
         Boolean.toString(even).toLowerCase()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "index", index));
      parentNode.appendChild(DOMTools.createElement(domDoc, "name",
         mibNode.getName()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "objectID",
         mibNode.getObjectId().toString()));
      parentNode.appendChild(domDoc.createElement("value"));
      parentNode.appendChild(DOMTools.createElement(domDoc, "type",
         value));
      parentNode.appendChild(DOMTools.createElement(domDoc, "settable", "false"));
      Element choicesNode = domDoc.createElement("valuesList");
      parentNode.appendChild(DOMTools.createElement(domDoc, "valuesListExist",
         "false"));
      parentNode.appendChild(choicesNode);
      Node descNode = domDoc.createElement("additionalInfo");

      descNode.appendChild(DOMTools.createElement(domDoc, "visible", "false"));
      descNode.appendChild(domDoc.createElement("description"));
      parentNode.appendChild(descNode);
   }

   /**
    * Writes only the even and index elements; the rest of the leaf's element is appended after the
    * batched reply arrives.
    */
   private void addChildSnmpNode(MibNode mibNode, Document domDoc, Node parentNode,
      int index, MibFileCollection collection)
   throws AppException {
      boolean even = false;
      if (index % 2 == 0) {
         even = true;
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "even", Boolean.toString(even).toLowerCase()));
      parentNode.appendChild(DOMTools.createElement(domDoc, "index", index));
   }

   /**
    * Returns the MIB description of an object, or "" for a null node, for a node that is not a
    * MibObject, or for a missing description, so callers can write it without a null check.
    */
   public static String getDescription(MibNode node) {
      if (node == null) {
         return "";
      }
      if (!(node instanceof MibObject)) {
         return "";
      }
      MibObject mibObj = (MibObject) node;
      String desc = mibObj.getDescription();
      if (desc == null) {
         return "";
      }
      return desc;
   }

   /**
    * Returns the children of a MIB node by name, or null when the collection has none for it.
    */
   public Vector getChildNodes(SNMPAccess channel, String name,
      MibFileCollection collection) throws AppException {
      Vector vector;
      // "iso" or "1" gets a fixed list with one node named "org" with OID 1.3, built here and not
      // taken from the collection.
      if (name.equalsIgnoreCase("iso") || name.equalsIgnoreCase("1")) {
         vector = new Vector();
         MibNode mibNode = new MibNode();
         mibNode.setName("org");
         mibNode.setObjectId(ObjectId.getInstance("1.3"));
         vector.add(mibNode);
      }
      else {
         vector = collection.getChildNodes(name);
         if (vector == null) {
            return null;
         }
      }
      return vector;
   }

   /**
    * Sets several objects on one channel in a single SnmpEngine.set call. Each entry in objectIDs
    * is resolved to its MIB name, and the shared suffix is added to it.
    */
   public void setValues(String channelName, ArrayList objectIDs, ArrayList newValues, String suffix)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      // Names and values are paired by position, so both lists must have the same size.
      if (objectIDs.size() != newValues.size()) {
         throw new AppException("SnmpManager: Cannot correctly prepare set() command, number of "
            + "nodes != number of values");
      }

      // A leading dot is added unless there is one already: "0" becomes ".0" and ".0" stays. "1.0"
      // becomes ".1.0", and "" becomes ".".
      if (suffix.indexOf('.') != 0) {
         suffix = "." + suffix;
      }

      MibFileCollection collection = channel.getMibCollection();

      String[] arrayOfNames = new String[objectIDs.size()];
      String[] arrayOfValues = new String[objectIDs.size()];
      MibNode mibNode;

      for (int i = 0; i < objectIDs.size(); i++) {
         mibNode = collection.getObject((String) objectIDs.get(i));
         // An ID that does not resolve leaves both array slots at that position null, and they are
         // passed on to SnmpEngine.set as they are.
         if (mibNode != null) {
            arrayOfNames[i] = mibNode.getName() + suffix;
            arrayOfValues[i] = (String) newValues.get(i);
         }
      }

      channel.open();
      SnmpEngine.set(arrayOfNames, arrayOfValues, channel);
   }

   /**
    * Sets one value by the name given. When that fails and the name is neither a numeric OID nor
    * already ends in a numeric part, it retries once with "." plus suffix added, for example
    * "sysContact" then "sysContact.0".
    */
   public void setSingleValue(String channelName, String nodeName, String value, String suffix)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      // The return value of getMibCollection is not used here.
      channel.getMibCollection();

      channel.open();
      try {
         SnmpEngine.set(nodeName, value, channel);
      }
      catch (AppException appe) {

         // retry with suffix only for plain names without suffix
         if (!ObjectId.isObjectId(nodeName) && !containsSuffix(nodeName)) {
            SnmpEngine.set(nodeName + "." + suffix, value, channel);
         }
         else {
            // Names that already carry a suffix, and numeric OIDs, get no second attempt, so the
            // first failure is passed on to the caller.
            throw appe;
         }

      }
   }

   /**
    * Looks the string up as a name or OID. If that fails and the string contains a dot, it tries
    * once more with the last dotted part removed, so "ifDescr.3" can resolve to ifDescr. Otherwise
    * it returns null.
    */
   public MibNode getMibNodeForName(String channelName, String string)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      MibNode mibNode = collection.getObject(string);

      if (mibNode != null) {
         return mibNode;
      }

      int index = string.lastIndexOf('.');
      if (index == -1) {
         return mibNode;
      }

      string = string.substring(0, index);
      mibNode = collection.getObject(string);
      return mibNode;
   }

   /**
    * Parses the string as an OID and returns the matching MIB node, which may be null; a string
    * that does not parse raises AppException.
    */
   public MibNode getMibNodeForOID(String channelName, String oidString)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      ObjectId oid = ObjectId.getInstance(oidString);

      if (oid == null) {
         throw new AppException("SnmpManager: Bad object ID:" + oidString);
      }

      return collection.getObject(oid);
   }

   /**
    * Resolves an OID against a given collection directly, without a channel lookup or a parse
    * check.
    */
   public MibNode getMibNodeForOID(MibFileCollection collection, String oidString)
      throws AppException {
      ObjectId oid = ObjectId.getInstance(oidString);

      return collection.getObject(oid);
   }

   /**
    * Returns a numeric OID with an instance suffix, starting from either a name or a numeric OID,
    * and throws when no MIB node matches.
    */
   public String getOIDWithSuffix(String channelName, String objectID, String newSuffix)
      throws AppException {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      ObjectId oid = ObjectId.getInstance(objectID);

      // A string that does not parse as an OID is treated as a name. Its last dotted part is
      // removed for the lookup and is kept as the suffix if it is numeric, so "ifDescr.3" gives
      // ifDescr's OID + ".3", while "ifDescr" with newSuffix "5" gives the OID + ".5".
      if (oid == null) {

         MibNode node = collection.getObject(removeSuffix(objectID));
         if (node != null) {
            return node.getObjectId().toString() + getSuffixWithDot(objectID, newSuffix);
         }
         else {
            throw new AppException("Cannot found MIB node for:" + objectID);
         }
      }

      MibNode mibNode = collection.getObject(oid);
      if (mibNode != null) {
         String oidStr = mibNode.getObjectId().toString();
         // newSuffix is added only when the input is exactly the node's OID; any longer OID
         // already carries an instance part and is returned unchanged.
         if (oidStr.equals(objectID)) {
            return objectID + "." + newSuffix;
         }
         else {
            return objectID;
         }
      }
      else {
         throw new AppException("Cannot found MIB node for:" + objectID);
      }

   }

   /**
    * Public form of the type classifier that looks up the collection from the channel name.
    */
   public String getNodeType(String channelName, MibNode mibNode)
   throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();
      return getNodeType(collection, mibNode);
   }

   public String getNodeTypeForOID(String channelName, String oidString)
   throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();
      // As in addXMLCurrentNode, a channel with no MIBs loaded is rejected before the lookup.
      if (collection.getMibNames() == null ||
         !collection.getMibNames().hasMoreElements()) {
         throw new AppException("No mibs assigned for(user/host): " + channelName);
      }

      MibNode mibNode = collection.getObject(ObjectId.getInstance(oidString));
      if (mibNode == null) {
         throw new AppException("SnmpManager: cannot find MibNode for OID:" +
            oidString);
      }
      String type = getNodeType(collection, mibNode);
      return type;
   }

   /**
    * Gets one variable and appends a single snmpNode for it, either filled from the reply or an
    * error element. It returns the suffix that was used, so the caller can keep using it.
    */
   public String addSingleXMLNode(String channelName, String oidString, String newSuffix,
      Document domDoc, Node parentNode, String viewFormat,
      boolean addGraph, boolean addSetFlag)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      ObjectId oid = ObjectId.getInstance(oidString);
      MibNode mibNode = collection.getObject(oid);
      // getSuffix gives the instance part of the OID relative to its MIB node, as the collection
      // computes it.
      String suffix = collection.getSuffix(oid);
      String oidStr = null;

      if (mibNode == null) {
         // For an OID with no MIB node, the request uses the OID as it stands, but newSuffix is
         // still the value returned.
         suffix = newSuffix;
         oidStr = oidString;
      }
      else {
         // The OID is sent unchanged only when it is exactly the node's OID plus the suffix from
         // the collection; otherwise newSuffix is added and becomes the returned suffix.
         if (!oidString.equals(mibNode.getObjectId().toString() + "." + suffix)) {
            suffix = newSuffix;
            oidStr = oidString + "." + newSuffix;
         }
         else {
            oidStr = oidString;
         }
      }

      channel.open();

      Asn1VarBind varBind = null;

      boolean addNodeInfo = false;

      Element snmpNode = domDoc.createElement("snmpNode");
      try {

         // addNodeInfo turns true only after get returns without throwing, so the element is
         // filled either by the error path or by the normal path, never by both.
         varBind = SnmpEngine.get(oidStr, channel);
         addNodeInfo = true;
      }
      catch (AppException e) {
         addWrongSnmpNode(snmpNode, e.getMessage(), mibNode, suffix, domDoc, collection);

      }

      if (addNodeInfo) {
         addOneSnmpNode(varBind, suffix, domDoc, collection, snmpNode, viewFormat, addGraph, addSetFlag);
      }

      parentNode.appendChild(snmpNode);

      return suffix;
   }

   /**
    * Returns the MIB parent of the node at the given OID; an OID with no node raises AppException.
    */
   public MibNode getParentNodeForOID(String channelName, String oid)
      throws AppException {
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      MibNode mibNode = collection.getObject(ObjectId.getInstance(oid));

      if (mibNode == null) {
         throw new AppException("SnmpManager: cannot find MibNode OID:" + oid);
      }

      return collection.getParent(mibNode.getObjectId());
   }

   /*
      Document domDocument
         Element  commandResult
            Element result
             +-- name: (String)
             +-- value: (String)
   */
   public void getNext_XML(String channelName, String oidStr,
      Document domDoc, Node parentNode, boolean strictOid)
   throws AppException {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      Element node = null;

      node = domDoc.createElement("commandResult");
      Element resultNode = domDoc.createElement("result");

      try {
         // Sends one get-next and writes a commandResult holding one result with a name and value
         // pair. A failure is recorded in the result under the requested OID, not thrown.
         Asn1VarBind varBind = SnmpEngine.getNext(oidStr, channel);

         String name = null;
         MibNode mibNode = null;
         // In strict mode the name is the numeric OID. Otherwise it is the MIB name plus the
         // instance suffix, but only when the returned OID lies under the resolved node; if not,
         // the numeric OID is used.
         if (strictOid) {
            name = varBind.getObjectId().toString();
         }
         else {
            mibNode = collection.getObject(varBind.getObjectId());
            if (mibNode != null && varBind.getObjectId().isPartOf(mibNode.getObjectId())) {
               name = mibNode.getName() + '.' + collection.getSuffix(varBind.getObjectId());
            }
            else {
               name = varBind.getObjectId().toString();
            }
         }

         String value = varBind.formatValue(collection);
         addComandResult(name, value, domDoc, resultNode);

      }
      catch (AppException ae) {
         addComandResult(oidStr, ae.getMessage(), domDoc, resultNode);
      }

      node.appendChild(resultNode);

      parentNode.appendChild(node);
   }

   /*
      Document domDocument
         Element  commandResult
            Element result
             +-- name: (String)
             +-- value: (String)
   */
   public void walk_XML(String channelName, String oidStr,
      Document domDoc, Node parentNode, boolean strictOid)
   throws AppException {

      // Walks the subtree under oidStr with repeated get-next calls and writes one result per
      // returned variable under a single commandResult. An error stops the walk and is written as
      // a final result.
      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      MibFileCollection collection = channel.getMibCollection();

      Node node = domDoc.createElement("commandResult");
      ObjectId oid = null;
      // The subtree root is the OID of the MIB node when one is found; in strict mode the parsed
      // OID is used otherwise.
      if (strictOid) {
         MibNode mibNode = collection.getObject(ObjectId.getInstance(oidStr));
         if (mibNode != null) {
            oid = mibNode.getObjectId();
         }
         else {
            oid = ObjectId.getInstance(oidStr);
         }

      }
      else {
         // In name mode the root comes from resolving the name and is narrowed to the node's own
         // OID when a node is found.
         oid = collection.getObjectIdFromName(oidStr);
         MibNode mibNode = collection.getObject(oid);
         if (mibNode != null) {
            oid = mibNode.getObjectId();
         }
      }

      try {
         boolean finished = false;
         ObjectId oidID, oldID = null;
         Asn1VarBind varBind;
         while (!finished) {
            Element resultNode = domDoc.createElement("result");
            // Each request starts from oidStr, which every pass replaces with the name or OID just
            // returned, so the walk moves forward one variable at a time.
            varBind = SnmpEngine.getNext(oidStr, channel);
            if (varBind == null) {
               finished = true;
               break;
            }

            oidID = varBind.getObjectId();
            // The walk stops at the first OID that is outside the root, so only the subtree is
            // listed.
            if (!oidID.isPartOf(oid)) {
               finished = true;
               break;
            }

            if (oldID != null) {
               // An OID that sorts before the previous one would restart the walk, so it also ends
               // the loop.
               if (oidID.isBefore(oldID)) {
                  finished = true;
                  break;
               }
            }

            oldID = oidID;

            if (strictOid) {
               oidStr = varBind.getObjectId().toString();
            }
            else {
               // In name mode the next request and the shown name use the collection's text form
               // of the OID, so that text must be something getNext accepts as input.
               oidStr = collection.objectId2String(oidID);
            }

            String value = varBind.formatValue(collection);
            addComandResult(oidStr, value, domDoc, resultNode);
            node.appendChild(resultNode);
         }

      }
      catch (AppException ae) {
         // The error result uses the last oidStr reached, so the failing position of the walk is
         // visible.
         Element resultNode = domDoc.createElement("result");
         addComandResult(oidStr, ae.getMessage(), domDoc, resultNode);
         node.appendChild(resultNode);
      }

      parentNode.appendChild(node);
   }

   //this function add name/value pair to command results node
   public void addComandResult(String name, String value,
      Document domDoc, Node resultNode) {
      // Appends a name and value pair to an existing result element; the pair is written in that
      // order.
      resultNode.appendChild(DOMTools.createElement(domDoc, "name", name));
      resultNode.appendChild(DOMTools.createElement(domDoc, "value", value));
   }

   /**
    * Removes the named MIB from the collection of every registered channel and skips channels
    * without a collection. It is synchronized on the manager, and the other methods are not.
    */
   public synchronized void removeMibFormAllChannels(String mibName) {
      Iterator it = m_channels.values().iterator();
      while (it.hasNext()) {
         SNMPAccess access = (SNMPAccess) it.next();
         MibFileCollection collection = access.getMibCollection();
         if (collection != null) {
            collection.removeMib(mibName);
         }
      }
   }

   /**
    * Gets one variable for the command view. It appends value, info and format elements to
    * parentNode, then a commandResult whose value is stringValue when one is given and the fetched
    * value otherwise.
    */
   public void commandGet_XML(String channelName, String oidString,
      Document domDoc, Node parentNode,
      String newSuffix,  String stringValue) throws AppException {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      // isOid decides both whether a retry with a suffix is allowed and how addValueAndInfo names
      // the node.
      boolean isOid = ObjectId.isObjectId(oidString);

      MibFileCollection collection = channel.getMibCollection();

      boolean tryNext = false;
      Node node = null;
      Element resultNode = null;

      node = domDoc.createElement("commandResult");
      resultNode = domDoc.createElement("result");

      /*
         *
         *   trying command with original OID, only if originalOid is not strict
         *   fails, try command with original OID plus suffix.
         *   if originalOid contains suffix and fails then always return error.
         */
      try {
         channel.open();
         Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
         String value = varBind.formatValue(collection);
         addValueAndInfo(domDoc, parentNode, varBind, value,
            channel, oidString, isOid);
         if (stringValue == null) {
            addComandResult(oidString, value, domDoc, resultNode);
         }
         else {
            addComandResult(oidString, stringValue, domDoc, resultNode);
         }
      }

      catch (AppException ae) {
         tryNext = true;
         // A failure on a numeric OID, or on a name that already ends in a numeric part, is final.
         // The info element gets the node name or OID from the MIB, or the error text if the MIB
         // has no match.
         if (isOid || containsSuffix(oidString)) {
            String string = getInfoFromMib(isOid, collection, oidString);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
            addComandResult(oidString, ae.getMessage(), domDoc, resultNode);
         }
      }
      // A plain name that failed gets one more try with "." plus newSuffix; a failure on a plain
      // name writes nothing before this retry.
      if (tryNext && !isOid && !containsSuffix(oidString)) {
         String originalOID = oidString;
         oidString = oidString + "." + newSuffix;
         try {
            channel.open();
            Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
            String value = varBind.formatValue(collection);
            addValueAndInfo(domDoc, parentNode, varBind, varBind.formatValue(collection),
               channel, oidString, isOid);
            if (stringValue == null) {
               addComandResult(oidString, value, domDoc, resultNode);
            }
            else {
               addComandResult(oidString, stringValue, domDoc, resultNode);
            }
         }
         catch (AppException ae) {
            // The info lookup on a second failure uses the name without the suffix, because the
            // suffixed name would not match a MIB node.
            String string = getInfoFromMib(isOid, collection, originalOID);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
            addComandResult(oidString, ae.getMessage(), domDoc, resultNode);
         }
      }

      node.appendChild(resultNode);

      parentNode.appendChild(node);
   }

   /**
    * Probes the variable with get, using the same suffix retry as commandGet_XML and writing its
    * value and info, then runs getNext_XML from the name that worked.
    */
   public void commandGetNext_XML(String channelName, String oidString,
      Document domDoc, Node parentNode,
      String newSuffix) throws AppException {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      boolean isOid = ObjectId.isObjectId(oidString);

      boolean tryNext = false;

      MibFileCollection collection = channel.getMibCollection();

      try {
         channel.open();
         Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
         addValueAndInfo(domDoc, parentNode, varBind, varBind.formatValue(collection),
            channel, oidString, isOid);
      }
      catch (AppException ae) {
         tryNext = true;
         if (isOid || containsSuffix(oidString)) {
            String string = getInfoFromMib(isOid, collection, oidString);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
         }
      }
      if (tryNext && !isOid && !containsSuffix(oidString)) {
         String originalOID = oidString;
         oidString = oidString + "." + newSuffix;
         try {
            channel.open();
            Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
            addValueAndInfo(domDoc, parentNode, varBind, varBind.formatValue(collection),
               channel, oidString, isOid);
         }

         catch (AppException ae) {
            // After a failed retry the get-next starts from the name as given, not from the
            // suffixed one.
            oidString = originalOID;
            String string = getInfoFromMib(isOid, collection, originalOID);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
         }
      }

      // isOid becomes strictOid, so a numeric input gives numeric names in the result and a name
      // gives MIB names with suffixes.
      getNext_XML(channelName, oidString, domDoc, parentNode, isOid);
   }

   /**
    * Probes the variable with get, using the same suffix retry as commandGetNext_XML, then walks
    * from the name that worked, or from the original input when both gets fail.
    */
   public void commandWalk_XML(String channelName, String oidString,
      Document domDoc, Node parentNode,
      String newSuffix) throws AppException {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         throw new AppException("SnmpManager: cannot find Snmp channel named:" + channelName);
      }

      boolean isOid = ObjectId.isObjectId(oidString);

      boolean tryNext = false;
      MibFileCollection collection = channel.getMibCollection();

      try {
         channel.open();
         Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
         addValueAndInfo(domDoc, parentNode, varBind, varBind.formatValue(collection),
            channel, oidString, isOid);
      }

      catch (AppException ae) {
         tryNext = true;
         if (isOid || containsSuffix(oidString)) {
            String string = getInfoFromMib(isOid, collection, oidString);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
         }
      }
      if (tryNext && !isOid && !containsSuffix(oidString)) {
         String originalOID = oidString;
         oidString = oidString + "." + newSuffix;
         try {
            channel.open();
            Asn1VarBind varBind = SnmpEngine.get(oidString, channel);
            addValueAndInfo(domDoc, parentNode, varBind, varBind.formatValue(collection),
               channel, oidString, isOid);
         }

         catch (AppException ae) {
            oidString = originalOID;
            String string = getInfoFromMib(isOid, collection, originalOID);
            if (string != null) {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", string));
            }
            else {
               parentNode.appendChild(DOMTools.createElement(domDoc, "info", ae.getMessage()));
            }
         }
      }

      // isOid becomes strictOid, so the walk root is read as an OID for numeric input and as a
      // name otherwise.
      walk_XML(channelName, oidString, domDoc, parentNode, isOid);
   }

   /**
    * Appends the value, an info element naming the variable, a valueFormat code chosen from the
    * node type, and a buttons element that holds a graph flag only for integer values.
    */
   private void addValueAndInfo(Document domDoc, Node parentNode, Asn1VarBind varBind,
      String value, SNMPAccess channel, String oidString, boolean isOid)
      throws AppException {
      MibNode mibNode;
      parentNode.appendChild(DOMTools.createElement(domDoc, "value", value));
      MibFileCollection collection = channel.getMibCollection();
      String name = oidString;
      mibNode = null;
      // For a numeric OID, info shows the MIB name when there is one. For a name, info shows the
      // returned numeric OID, and the node is looked up with the last dotted part removed.
      if (isOid) {
         mibNode = collection.getObject(ObjectId.getInstance(oidString));
         if (mibNode != null) {
            name = mibNode.getName();
         }
      }
      else {
         name = varBind.getObjectId().toString();
         mibNode = collection.getObject(removeSuffix(oidString));
      }
      parentNode.appendChild(DOMTools.createElement(domDoc, "info", name));
      String type = getNodeType(collection, mibNode);
      Node node = domDoc.createElement("buttons");

      // A string node gives code 5 and an integer node gives 1; every other type, including a
      // missing node ("undefined"), gives 4.
      if (type.equalsIgnoreCase("string")) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "valueFormat", 5));
      }
      else if (type.equalsIgnoreCase("integer")) {
         parentNode.appendChild(DOMTools.createElement(domDoc, "valueFormat", 1));
      }
      else {
         parentNode.appendChild(DOMTools.createElement(domDoc, "valueFormat", 4));
      }

      // The graph button depends on the returned value being an Asn1Integer, not on the MIB type.
      if (varBind.getValue() != null && varBind.getValue() instanceof Asn1Integer) {
         node.appendChild(DOMTools.createElement(domDoc, "graph", "true"));
      }

      parentNode.appendChild(node);

   }

   /**
    * Removes the part after the last dot: "a.b.c" becomes "a.b". Strings with no dot, or whose
    * only dot is at position 0, such as ".abc", are returned unchanged.
    */
   public static String removeSuffix(String str) {
      int index = str.lastIndexOf('.');
      if (index <= 0) {
         return str;
      }
      else {
         return str.substring(0, index);
      }
   }

   /**
    * Checks whether a variable can be graphed. It returns null when the get succeeds with an
    * integer value, and otherwise returns an error text; it never throws.
    */
   public String testVariable(String oid, String channelName) {

      SNMPAccess channel = (SNMPAccess) m_channels.get(channelName);
      if (channel == null) {
         return "SnmpManager: cannot find Snmp channel named:" + channelName;
      }

      Asn1VarBind varBind = null;
      String errStr = null;
      try {
         channel.open();
         varBind = SnmpEngine.get(oid, channel);
         if (!(varBind.getValue() instanceof Asn1Integer)) {
            errStr = "Graphs can be drawn for integer variable only ( " + oid + " )";
         }
      }
      catch (SnmpException se) {
         // SNMP errors are reported by the text for their error code rather than by the exception
         // message.
         errStr = SnmpException.errorCode2String(se.getErrorCode());
      }
      catch (AppException ae) {
         errStr = ae.getMessage();
      }
      return errStr;
   }

   /**
    * True only when the text after the last dot is non-empty and parses as an int, and that dot is
    * not at position 0. "sysDescr.0" gives true; "sysDescr", "a.b", "x." and ".5" give false.
    */
   private boolean containsSuffix(String oidString) {
      int pos = oidString.lastIndexOf('.');
      if (pos > 0) {
         if (pos + 1 < oidString.length()) {
            String st = oidString.substring(pos + 1);
            try {
               Integer.parseInt(st);
               return true;
            }
            catch (NumberFormatException nfe) {
               return false;
            }
         }
         else {
            return false;
         }
      }
      else {
         return false;
      }
   }

   /**
    * Returns the MIB name for a numeric OID, or the numeric OID string for a name. It returns null
    * when no node matches or the lookup throws AppException.
    */
   private String getInfoFromMib(boolean isOid, MibFileCollection collection, String oidString) {
      MibNode mibNode = null;
      try {
         if (isOid) {
            mibNode = collection.getObject(ObjectId.getInstance(oidString));
            if (mibNode == null) {
               return null;
            }
            else {
               return mibNode.getName();
            }
         }
         else {
            mibNode = collection.getObject(oidString);
            if (mibNode == null) {
               return null;
            }
            else {
               return mibNode.getObjectId().toString();
            }
         }
      }
      catch (AppException ae) {
         return null;
      }
   }

   /**
    * Returns the numeric last part of oidString with a leading dot, such as ".3" for "ifDescr.3";
    * otherwise it returns "." plus suffixStr.
    */
   private String getSuffixWithDot(String oidString, String suffixStr) {
      boolean contains = containsSuffix(oidString);
      if (!contains) {
         return "." + suffixStr;
      }
      int pos = oidString.lastIndexOf('.');
      if (pos > 0 && pos + 1 < oidString.length()) {
         return "." + oidString.substring(pos + 1);
      }
      else {
         return "." + suffixStr;
      }
   }

}

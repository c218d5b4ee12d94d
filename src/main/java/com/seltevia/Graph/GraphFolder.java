package com.seltevia.Graph;

import com.seltevia.General.Config;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
* Folder class. Graphs are storaged in folders. Each folder may contain another folder.
* On top folder is root.
*
* Example:
*
*
*                     [root]
*                  /     |     \
*                 /      |      \
*          [user1]    [user2]  [user3]
*             |           \      /        \
*         [folder11]      [folder21]  [folder31]
*
*/
public class GraphFolder
   {
   /**
    * Both lists are guarded by synchronized(this) here. getGraphs and getChildFolders hand them
    * out without locking.
    */
   protected LinkedList m_childs = new LinkedList();
   protected LinkedList m_graphs = new LinkedList();
   protected GraphFolder m_parent = null;
   protected boolean     m_isUser = false;
   
   /** Standard user
   */	
   protected String m_user = "undefined";
   
   /** Name of folder
   */	
   protected String m_name = "";
   
   /** Columns in folder
   */
   protected int m_columns = 1;
   
   /** Last used ID for new graphs
   */
   protected int m_lastID = -1;
   
   /** Is this a user folder
   */	
   public static boolean USER_FOLDER = true;
   
   /** Is this a graph folder
   */	
   public static boolean GRAPH_FOLDER = false;
   
   /** Parameter columns
   */	
   private static String PARAM_COLUMNS = "columns";
   
   /** Manager owning this folder
    */
   private GraphManager m_manager;
   
   private boolean m_useLocalTemplate = false;
   
   public GraphFolder(GraphManager parentManager, GraphFolder parent, boolean isUser, String user, String name)
      {
      m_parent = parent;
      m_isUser = isUser;
      m_name = name;
      m_user = user;
      m_manager = parentManager;
      }
   
   /** Add child folder
   @param child child folder
   */
   public void addChildFolder(GraphFolder child)
      {
      // Folder locks nest parent before child in the recursive methods, so any new locking should
      // follow the same order.
      synchronized(this)
         {
         m_childs.addLast(child);
         }
      }
      
   /** Return folder name without path.
   @return folder name
   @see #getPathRecursive
   */
   public String getName()
      {
      return m_name;
      }
      
   /** Return list of graphs for this folder.
   @return list of graphs for this folder
   @see #getChildFolders
   @see #addGraphsRecursive
   */
   public LinkedList getGraphs()
      {
      return m_graphs;
      }
   
   /** Return list of child (sub) folders for this folder.
   @return list of child (sub) folders for this folder
   @see #getGraphs
   @see #addGraphsRecursive
   */
   public LinkedList getChildFolders()
      {
      return m_childs;
      }
   
   /** Add graphs of this folder and of all subfolders (recursive) to the list.
   @param list list to add graphs to
   @see #getChildFolders
   @see #getGraphs
   */
   public void addGraphsRecursive(Vector list)
      {
      // Depth-first order: this folder's graphs come before those of each subfolder, in insertion
      // order.
      synchronized(this)
         {
         ListIterator elem;
         
         if (m_graphs.size() > 0)
            {
            elem = m_graphs.listIterator();
            while (elem.hasNext())
               {
               list.add(elem.next());
               }
            }
            
         if (m_childs.size() > 0)
            {
            elem = m_childs.listIterator();
            while (elem.hasNext()) 
               {
               GraphFolder folder = (GraphFolder)elem.next();
               folder.addGraphsRecursive(list);
               }
            }
         }
      }
      
   /** Add graph to folder. Note set parent for graph.
   @param graph Graph to add
   */
   public void addGraph(GraphOne graph)
      {		
      graph.setParent(this);
      
      // ID uniqueness is checked across the whole subtree of the user's folder, not just this
      // folder.
      GraphFolder graphFolder = getManager().getFolder(getUser());
      if (graphFolder == null)
         {
         // No user folder found, use fixed graphID=99999
         graph.setGraphID(Integer.toString(99999));
         synchronized(this)
            {
            m_graphs.addLast(graph);
            }
         return;
         }
      
      if (graph.getGraphID() == null)
         {
         // Get unique ID
         synchronized(graphFolder)
            {
         do
            {
            // m_lastID is per folder and starts at -1, so the first generated ID is "0".
            // Generation stops once the counter reaches 100000.
            if (m_lastID >= 100000)
               {
               graph.setGraphID(Integer.toString(999999));
               synchronized(this)
                  {
                  m_graphs.addLast(graph);
                  }
               return;
               }
            m_lastID++;
            } 
         while (graphFolder.findGraphRecursive(Integer.toString(m_lastID)) != null); 
         graph.setGraphID(Integer.toString(m_lastID));
         synchronized(this)
            {
            m_graphs.addLast(graph);
            }
            }
         return;
         }
      else
         {// Graph with ID exists. Generate new unique ID based on default one
         // An existing ID is kept if free. Otherwise a counter is appended: if "temp" and "temp1"
         // are taken, the graph becomes "temp2".
         String oldID =	graph.getGraphID();
         String newID = oldID;
         
         int index = 0;
         while (graphFolder.findGraphRecursive(newID) != null)
            {
            index++;
            newID = (oldID + Integer.toString(index));
            // Too many attempts, use fixed suffix
            if (index > 100000) 
               {
               graph.setGraphID(oldID + "999999");
               synchronized(this)
                  {
                  m_graphs.addLast(graph);
                  }
               return;
               }
            }
         graph.setGraphID(newID);
         synchronized(this)
            {
            m_graphs.addLast(graph);
            }
         }
      }
   
   /** Find graph by its unique ID in current folder This function does not call recursive: only this folder.
   @param graphID Graph ID to find
   @return found graph, or null	
   @see #getChildFolders
   @see #getGraphs
   @see #findGraphRecursive
   */
   public GraphOne findGraphLocal(String graphID)
      {
      synchronized(this)
         {
         if (m_graphs.size() > 0)
            {
            ListIterator elem = m_graphs.listIterator();
            while (elem.hasNext()) 
               {
               GraphOne g = (GraphOne)elem.next();
               // graphID must be non-null. Graphs whose ID is null never match.
               if (graphID.equals(g.getGraphID()))
                  return g;
               }
            }
         return null;
         }
      }
      
   /** Find graph by its unique ID in current folder and children folders.
   @param graphID Graph ID to find
   @return found graph, or null	
   @see #getChildFolders
   @see #getGraphs
   @see #findGraphLocal
   */
   public GraphOne findGraphRecursive(String graphID)
      {
      synchronized(this)
         {
         // This folder is searched before its children, so the first match in depth-first order
         // wins.
         GraphOne g = findGraphLocal(graphID);
         if (g != null)
            return g;
         // Search in childs
         if (m_childs.size() > 0)
            {
            ListIterator elem = m_childs.listIterator();
            while (elem.hasNext()) 
               {
               GraphFolder folder = (GraphFolder)elem.next();
               g = folder.findGraphRecursive(graphID);
               if (g != null)
                  return g;
               }
            }
         return null;
         }
      }
      
   /** Find graph that contains some variable provided. This function does not call recursive: only this folder.
   @param variableName Full path for variable that graph is needed
   @return found graph, or null	
   @see #getChildFolders
   @see #getGraphs
   @see #findGraphForVariable_Recursive
   */
   public GraphOne findGraphForVariable_Local(String variableName)
      {
      synchronized(this)
         {
         if (m_graphs.size() > 0)
            {
            ListIterator elem = m_graphs.listIterator();
            while (elem.hasNext()) 
               {
               GraphOne graph = (GraphOne)elem.next();			
               GraphVariable variable = graph.findVariable(variableName);
               if (variable != null)
                  return graph;
               }
            }
   	   return null;
        }
      }
      
   /** Find graph that contains some variable provided. This function calls recursive: current folder and children folders.
   @param variableName Full path for variable that graph is needed
   @return found graph, or null
   @see #getChildFolders
   @see #getGraphs
   @see #findGraphForVariable_Local
   */
   public GraphOne findGraphForVariable_Recursive(String variableName)
      {
      synchronized(this)
         {
         GraphOne g;
         
         g = findGraphForVariable_Local(variableName);
         if (g != null)
            return g;	
               
         if (m_childs.size() > 0)
            {
            ListIterator elem = m_childs.listIterator();
            while (elem.hasNext()) 
               {
               GraphFolder folder = (GraphFolder)elem.next();
               g = folder.findGraphForVariable_Recursive(variableName);
               if (g != null)
                  return g;					
               }
            }
	   return null;
        }
      }
      
   /** Find graph by user and ID in current and children folders.
   User folders of other users are skipped.
   @param user User of graph
   @param graphID ID of graph
   @return found graph, or null
   @see #findFolderContainsGraph
   */
   protected GraphOne getGraph(String user, String graphID)
      {
      synchronized(this)
         {
         if (m_graphs.size() > 0)
            {
            ListIterator elem = m_graphs.listIterator();
            while (elem.hasNext()) 
               {
               GraphOne g = (GraphOne)elem.next();
               // A graph matches only when both the user and the ID match.
               if (user.equals(g.getUser()))
                  {
                  if (graphID.equals(g.getGraphID()))
                     {
                     return g;
                     }
                  }
               }
            }
         // Search in childs
         if (m_childs.size() > 0)
            {
            ListIterator lit = m_childs.listIterator();
            while (lit.hasNext()) 
               {
               GraphFolder folder = (GraphFolder)lit.next();
               // Plain folders are always searched. A user folder is entered only when its name
               // equals the requested user.
               if ((folder.m_isUser == false) || (user.equals(folder.getName()))) // check user field
                  {
                  GraphOne ugvs = folder.getGraph(user, graphID);
                  if (ugvs != null)
                     return ugvs;
                  }
               }
            }
         return null;
         }
      }
      
   /** Find folder that contains the graph, searching current and children folders.
   @param graph Graph to search
   @return folder owned graph, or null
   */
   protected GraphFolder findFolderContainsGraph(GraphOne graph)
      {
      String user = graph.getUser();
      String graphID = graph.getGraphID();
      synchronized(this)
         {
         if (m_graphs.size() > 0)
            {
            ListIterator graphs = m_graphs.listIterator();
            while (graphs.hasNext()) 
               {
               GraphOne g = (GraphOne)graphs.next();
               if (user.equals(g.getUser()))
                  {
                  if (graphID.equals(g.getGraphID()))
                     {
                     return this;
                     }
                  }
               }
            }
         // Search in childs
         if (m_childs.size() > 0)
            {
            ListIterator lit = m_childs.listIterator();
            while (lit.hasNext()) 
               {
               GraphFolder folder = (GraphFolder)lit.next();
               if ((folder.m_isUser == false) || (user.equals(folder.getName()))) // check user field
                  {
                  GraphFolder ugvs = folder.findFolderContainsGraph(graph);
                  if (ugvs != null)
                     return ugvs;
                  }
               }
            }
         return null;
         }
      }
      
   /** Remove graph from the folder containing. Recursion is not performed.
   Also removes scanned variables, files and images of the graph.
   @param graph Graph to remove.
   */
   public void removeGraph(GraphOne graph)
      {
      // Java monitors are reentrant, so a caller may already hold this lock. The graph leaves the
      // service list before its variables, files and images are deleted.
      synchronized (this)
         {
         // Remove from service list first
         m_manager.removeFromServiceList(graph);
         // First remove variables data, then files
         graph.removeAllScanedVars();
         graph.removeAllFiles(true);
         graph.removeImages();
      
         // The graph is only removed from this folder; a failure is just logged.
         if (!m_graphs.remove(graph))
            System.err.println("Cannot remove graph" + graph.getUser() + ":" + graph.getGraphID() + "from GraphFolder");
         }
      }
      
   /** Remove graph from the folder containing. Recursion is not performed.
   It does not delete config file and variables files.
   @param graph Graph to remove.
   */
   public void removeGraphNoDeleteFiles(GraphOne graph)
      {
      synchronized (this)
         {
         // Remove from service list first
         m_manager.removeFromServiceList(graph);
         // Variable and configuration files stay on disk.
         if (!m_graphs.remove(graph))
            System.err.println("Cannot remove graph" + graph.getUser() + ":" + graph.getGraphID() + "from GraphFolder");
         }
      }
      
   /** Remove all graphs from the folder, together with their scanned variables, files and images.
   @param recursive if true, remove all graphs from inner folders and the inner folders
   */
   public void removeAllGraphs(boolean recursive)
      {
      synchronized (this)
         {
         if (m_graphs.size() > 0)
            {
            ListIterator elem = m_graphs.listIterator();
            while (elem.hasNext()) 
               {
               GraphOne g = (GraphOne)elem.next();
               // Remove from services first
         	   m_manager.removeFromServiceList(g);
         	
               // First remove variables data, then files
               g.removeAllScanedVars();
               g.removeAllFiles(true);
               g.removeImages();
               }
               
            // Remove all from list
            while (m_graphs.size() > 0)
               m_graphs.removeFirst();
            }
         // A non-recursive call leaves child folders and their graphs in place. A recursive call
         // unlinks the children but leaves their directories on disk.
         if (recursive == false) return;
         if ((m_childs == null) || (m_childs.size() <= 0)) return;
         ListIterator elem = m_childs.listIterator();
         while (elem.hasNext()) 
            {
            GraphFolder folder = (GraphFolder)elem.next();
            folder.removeAllGraphs(recursive);
            }
         while (m_childs.size() > 0)
            m_childs.removeFirst();
      	}
      }
   
      
   /** Remove all graphs from the folder whose graph id starts with prefix. Files are not deleted.
   @param prefix prefix for ID
   @param recursive if true, remove all graphs from inner folders
   */
   public void removeAllGraphs(String prefix, boolean recursive)
      {
      synchronized (this)
         {
         String ID;
         if (m_graphs.size() > 0)
            {
            ListIterator elem = m_graphs.listIterator();
            while (elem.hasNext())
               {
               GraphOne g = (GraphOne)elem.next();
               ID = g.getGraphID();
               // Keeps only IDs that start with the prefix; an empty prefix matches every graph.
               // Graph IDs must be non-null.
               if (ID.indexOf(prefix) != 0)
                  continue;
					
               // removeGraphNoDeleteFiles locks this again, which the reentrant monitor allows.
               // The list changes, so iteration restarts from the head and rechecks graphs already
               // skipped.
               removeGraphNoDeleteFiles(g);
               elem = m_graphs.listIterator(); // list changed, restart iteration
               }
            }
         if (recursive == false) return;
         if (m_childs.size() <= 0) return;
         ListIterator elem = m_childs.listIterator();
         while (elem.hasNext()) 
            {
            GraphFolder folder = (GraphFolder)elem.next();
            folder.removeAllGraphs(prefix, recursive);
            }
         }
      }
   
   /** Prepend names of this folder and its container folders (except root) to the path.
   @param path path to extend
   @return extended path
   */
   public StringBuffer addPathRecursive(StringBuffer path)
      {
      // The root adds no name, so its path is empty. A folder "folder11" under "user1" under the
      // root yields "user1" + File.separator + "folder11".
      if (m_parent == null)
         return path;
         
      if (path.length() < 1)
         path.append(m_name);
      else
         {
         path.insert(0, File.separator);
         path.insert(0, m_name);
         }
         
      if (m_parent != null)
         return m_parent.addPathRecursive(path);
      else
         return path;
      }
   
   /** Return full path for folder - start from user. For root return empty string.
   @return full path of folder
   */
   public String getPathRecursive()
      {
      StringBuffer path = addPathRecursive(new StringBuffer());
      return path.toString();
      }
      
   /** Load configuration file.
   @param file File to load
   */
   public void loadConfig(File file)
      {
      Config config = new Config(file);
      
      // Defaults to one column when the parameter is absent.
      m_columns = config.getInt(PARAM_COLUMNS, 1);
      }
   
   /** Find and return folder by path provided.
   @param folderPath Path to folder to find
   @return Found folder, or null
   @see #getFolderLocal(String)
   */
   public GraphFolder getFolder(String folderPath)
   	{
      if ((folderPath == null) || (folderPath.length() < 1)) return null;
      // Special case - folder is the same
      if (m_name.equals(folderPath))
         return this;
         
      // Paths use File.separator, so they are platform dependent. For "user1" + separator +
      // "folder11", the child "user1" is found, then "folder11" is resolved inside it.
      int start = folderPath.indexOf(File.separator);
      
      int end = start;
      boolean last = false;
      if (end < 0)
      	{
      	end = folderPath.length();
      	last = true;
      	}
      	
      String folderName = folderPath.substring(0, end);
   
      synchronized(this)
         {
         if (m_childs.size() <1) return null;
         ListIterator elem = m_childs.listIterator();
            
         // Search
         while (elem.hasNext()) 
            {
            GraphFolder folder = (GraphFolder)elem.next();
         
            if (folderName.equals(folder.getName()))
               {
                  if (last == true)
                     return folder;
               // With a trailing separator, the remainder is empty and the lookup yields null.
               return folder.getFolder(folderPath.substring(end + 1));
               }
            }
         return null;
         }
   	}

   /** Find and return folder by name provided in current folder (non-recursive).
   @param folderName Folder name
   @return Found folder, or null
   @see #getFolder(String)
   */
   public GraphFolder getFolderLocal(String folderName)
   	{
      if ((folderName == null) || (folderName.length() < 1))
   		return null;

      synchronized(this)
         {
         if (m_childs.size() <1 )
            return null;
         ListIterator elem = m_childs.listIterator();
            
         // Search
         while (elem.hasNext()) 
            {
            GraphFolder folder = (GraphFolder)elem.next();
         
            if (folderName.equals(folder.getName()))
               {
               return folder;
               }
            }
         }
      return null;
   	}
   
   /** Refresh all graphs in the folder and subfolders (generation of new chart pictures for every graph).
   @param onLoad Is this a load function
   */
   public void refreshAll(boolean onLoad)
   	{
   	synchronized(this)
   		{
   		if (m_graphs.size() > 0)
   			{
			ListIterator elem = m_graphs.listIterator();
   			while (elem.hasNext()) 
	   		  {
   			  GraphOne g = (GraphOne)elem.next();
       		  g.refreshImages(onLoad, 1, 6);
			  }
   			}
         if (m_childs.size() > 0)
         	{
			ListIterator lit = m_childs.listIterator();
            while (lit.hasNext()) 
            	{
				GraphFolder folder = (GraphFolder)lit.next();
				folder.refreshAll(onLoad);
            	}
            }
   		}
   	}
   
   /** Get user name for this folder
   @return user name
    */
   public String getUser()
      {
      return m_user;
      }
   
   /** Get parent folder
   @return parent folder
    */
   public GraphFolder getParent()
      {
      return m_parent;
      }
   
   /** Get graph manager
   @return graph manager
    */
   public GraphManager getManager()
      {
      return m_manager;
      }
      
   /** Is folder a user folder
   @return whether folder is user folder
    */
   public boolean isUser()
      {
      return m_isUser;
      }
      
      
   /** Remove child folder together with its subtree and files.
   @param folder Folder to remove.
   */
   public void removeChildFolder(GraphFolder folder)
      {
      folder.removeAll(true); // remove all subtree & files
      synchronized(this)
         {
         m_childs.remove(folder);
         }
      }
      
   /** Remove graphs of current folder and entire subtree, then files and directory of this folder.
   @param recursive not used
   */
   public void removeAll(boolean recursive)
   	{
   	// Remove graphs and graphs files
   	removeAllGraphs(false);
   	
       // Child folders
       synchronized(this)
       	{
   	   if (m_childs.size() > 0)
   	      {
   		   ListIterator elem = m_childs.listIterator();
   		   while (elem.hasNext()) 
   			{
   			GraphFolder f = (GraphFolder)elem.next();
   			f.removeAll(true);
   			}
   	      }
      	}
      // Children are removed first because File.delete only removes an empty directory. Files come
      // next, then the directory itself.
      removeAllFiles();
      // Remove directory
      removeDirectory();
   	}
      
   /** Remove all files in current folder
   */
   public void removeAllFiles()
      {
      // Define path, return if it does not exist
      String filePath = m_manager.getGraphPath() + File.separator + getPathRecursive();
      // For the root, the path is the graph path followed by a trailing separator.
      File dir = new File(filePath);
      if (dir.exists() == false)
      	{
      	return;
      	}
      String [] files = dir.list();
      for(int i = 0; i < files.length; i++)
         {
         // Only files to delete, not directory!
         File file = new File(dir, files[i]);
         // Only plain files are deleted. Subdirectories must already have been removed by the
         // child folders.
         if (file.isFile())
            file.delete();
         }
      }
      
   /** Remove directory
   */
   public void removeDirectory()
   	{
   	// Define path, return if it does not exist
      String filePath = m_manager.getGraphPath() + File.separator + getPathRecursive();
      File dir = new File(filePath);
      if (dir.exists() == false)
      	{
      	return;
      	}
   	// Succeeds only when the directory is already empty.
   	dir.delete();
   	}
   	
   /** Get number of graphs in folder, not counting graphs with ID starting "copyOfGraph_"
   @param countInSubfolders count in all subfolders
   @return number of graphs in folder
   */
   public int getCountGraphs(boolean countInSubfolders)
   	{
      int retval = 0;
   
      synchronized(this)
         {
	      ListIterator graphs;
      
         if (m_graphs.size() > 0)
            {
            graphs = m_graphs.listIterator();
            while (graphs.hasNext()) 
               {
			   GraphOne graph = (GraphOne)graphs.next();
               // Graphs whose ID starts with "copyOfGraph_" are not counted, here or in
               // subfolders. A null graph ID would throw.
               if (!graph.getGraphID().startsWith(GraphManager.COPYPREFFIX))
               	retval ++;
               }
            }
   	   
   	   if (countInSubfolders == false)
   	   	{		   
   	   	return retval;
      	   }
   	   
      // Count in childs
         if (m_childs.size() > 0)
   	      {
            graphs = m_childs.listIterator();
            while (graphs.hasNext()) 
               {
			   GraphFolder folder = (GraphFolder)graphs.next();
			   retval += folder.getCountGraphs(true);
               }
            }	
   	   }

   	return retval;
   	}
   	
   public boolean useLocalTemplate()
   {
      return m_useLocalTemplate;
   }
   
   public void setUseLocalTemplate(boolean useLocalTemplate)
   {
      m_useLocalTemplate = useLocalTemplate;
   }
   }

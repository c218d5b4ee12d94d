/*
 * Stores objects in a circular doubly linked chain of Entry nodes around a header node whose
 * element is null. header.m_next is the first entry, header.m_previous is the last, and an empty
 * list has the header linked to itself. Insertions go through addBefore or the splice in addAll,
 * and removals go through the private remove(Entry); these keep the links and m_size in step.
 * Positional methods find nodes with entry, which walks from the nearer end. Matching uses equals
 * on the argument, with a separate null branch. elements() walks the live chain.
 */
package com.seltevia.General;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CSLinkedList
{    
  /**
   * Closes the empty ring on the header; m_header already exists because field initializers run
   * before this body.
   */
  public CSLinkedList() { m_header.m_next = m_header.m_previous = m_header; } 

  public CSLinkedList(CSLinkedList c)
  {
    this();
    
    // Appends c's elements in order; the element objects themselves are shared between both lists.
    addAll(c);
  }
  
  public Object getFirst()
  {
    if (m_size == 0) throw new NoSuchElementException();
    
    return m_header.m_next.m_element;
  }
  
  public Object getLast()
  {
    if (m_size == 0) throw new NoSuchElementException();

    return m_header.m_previous.m_element;
  }
  
  public Object removeFirst()
  {
    if (m_size == 0) throw new NoSuchElementException();

    Object result = m_header.m_next.m_element;
    
    remove(m_header.m_next);
    
    return result;
  }
  
  public Object removeLast()
  {
    if (m_size == 0) throw new NoSuchElementException();

    Object result = m_header.m_previous.m_element;
    
    remove(m_header.m_previous);
    
    return result;
  }
  
  /**
   * Inserting before the first entry puts o at the front; on an empty list that entry is the
   * header, so this also works there.
   */
  public void addFirst(Object o) { addBefore(o, m_header.m_next); }
  
  /**
   * Inserting before the header appends, because the header's predecessor is the last entry.
   */
  public void addLast(Object o) { addBefore(o, m_header); }
  
  public boolean contains(Object o)
  {
    return (indexOf(o) != -1);
  }
  
  public int size() { return m_size; }
  
  public boolean add(Object o) { addBefore(o, m_header); return true; }
  
  public boolean remove(Object o)
  {
    if (o == null)
    {
      for (Entry e = m_header.m_next; e != m_header; e = e.m_next)
      {
        if (e.m_element == null)
        {
          // Only the first matching entry is removed.
          remove(e);
          
          return true;
        }
      }            
    }
    else
    {
      for (Entry e = m_header.m_next; e != m_header; e = e.m_next)
      {
        if (o.equals(e.m_element))
        {
          remove(e);
          
          return true;
        }
      }            
    }
    
    return false;
  }

  public boolean addAll(CSLinkedList c) { return addAll(m_size, c); }

  public boolean addAll(int index, CSLinkedList c) 
  {
    int numNew = c.size();
    
    if (numNew == 0) return false;
    
    // An index equal to the size splices before the header, which appends; any other index must
    // name an existing entry, or entry throws.
    Entry successor = (index == m_size ? m_header : entry(index));
    Entry predecessor = successor.m_previous;
    
    // a fixed count keeps the loop finite when c is this list
    
    Enumeration iter = c.elements();
    
    for (int i = 0; i < numNew; i++) 
    {
      // Each new node first points forward to successor; the next pass relinks it to the following
      // new node, so only the last one keeps successor.
      Entry e = new Entry(iter.nextElement(), successor, predecessor);
      
      predecessor.m_next = e;
      predecessor = e;
    }
    
    // Links successor back to the last new node, closing the chain from the other side.
    successor.m_previous = predecessor;
    m_size += numNew;
    
    return true;    
  }

  public void clear()
  {
    m_header.m_next = m_header.m_previous = m_header;
    m_size = 0;
  }
 
  //
  // Positional Access Operations
  //
  
  public Object get (int index) { return entry(index).m_element; }

  public Object set(int index, Object element)
  {
    Entry e = entry(index);
    Object oldVal = e.m_element;
    
    e.m_element = element;
    
    return oldVal;
  }
  
  public void add(int index, Object element) 
  {
    // As in addAll, index equal to the size appends and any other index must already exist.
    addBefore(element, (index == m_size ? m_header : entry(index)));
  }
  
  public Object remove(int index) 
  {
    Entry e = entry(index);
    
    remove(e);
    
    // Unlinking leaves the node's element field intact, so it can still be returned.
    return e.m_element;
  }

  private Entry entry(int index) 
  {
    if (index < 0 || index >= m_size) 
    {
      throw new IndexOutOfBoundsException(
        "Index: " + index + ", Size: " + m_size);
    }
    
    Entry e = m_header;
    
    // Walks from the nearer end: in a 10-entry list, index 2 takes 3 forward steps from the
    // header, and index 7 takes 3 backward steps through entries 9, 8 and 7.
    if (index < m_size / 2) 
    {
      for (int i = 0; i <= index; i++) e = e.m_next;
    }
    else 
    {
      for (int i = m_size; i > index; i--) e = e.m_previous;
    }
    
    return e;
  }
  
  //
  // Search Operations
  //

  public int indexOf(Object o) 
  {
    int index = 0;
    
    if (o == null) 
    {
      for (Entry e = m_header.m_next; e != m_header; e = e.m_next) 
      {
        if (e.m_element == null)
        {
          return index;
        }
        
        index++;
      }
    }
    else 
    {
      for (Entry e = m_header.m_next; e != m_header; e = e.m_next) 
      {
        if (o.equals(e.m_element)) 
        {
          return index;
        }
        
        index++;
      }
    }
    
    return -1;
  }
  
  public int lastIndexOf(Object o) 
  {
    // Counts down from the size while walking backward, so the last entry, checked first, gets
    // index size-1.
    int index = m_size;
    
    if (o == null) 
    {
      for (Entry e = m_header.m_previous; e != m_header; e = e.m_previous)
      {
        index--;
        if (e.m_element == null)
        {
          return index;
        }
      }
    }
    else 
    {
      for (Entry e = m_header.m_previous; e != m_header; e = e.m_previous) 
      {
        index--;
        if (o.equals(e.m_element)) 
        {
          return index;
        }
      }
    }
    
    return -1;
  }
  
  public Enumeration elements() { return new ListEnumeration(); }
  
  private class ListEnumeration implements Enumeration
  {
    private Entry m_pos = m_header;
    
    public boolean hasMoreElements() 
    {
      // Reads the live chain, so changes made during iteration show up; nextElement advances
      // without this check and must be called only after it returns true.
      return (m_pos.m_next != m_header);
    }
    
    public Object nextElement() 
    {
      m_pos = m_pos.m_next;
      
      return m_pos.m_element;
    }
  }
  
  private static class Entry
  {
    Object m_element;
    
    Entry m_next;
    Entry m_previous;
    
    Entry(Object element, Entry next, Entry previous)
    {
      m_element  = element;
      m_next     = next;
      m_previous = previous;
    }
  }  
  
  private Entry addBefore(Object o, Entry e)
  {
    // The new node points at e and e's predecessor; the next two assignments make both neighbours
    // point back at it.
    Entry newEntry = new Entry(o, e, e.m_previous);
    
    newEntry.m_previous.m_next = newEntry;
    newEntry.m_next.m_previous = newEntry;
    m_size++;
   
    return newEntry;
  }
  
  private void remove(Entry e)
  {
    // Unlinking the header would break the ring, so it is refused.
    if (e == m_header) throw new NoSuchElementException();
    
    e.m_previous.m_next = e.m_next;
    e.m_next.m_previous = e.m_previous;
    m_size--;
  }
    
  /**
   * The header never holds a real element, and m_size counts every node except it.
   */
  private Entry m_header = new Entry(null, null, null);
  
  private int m_size = 0;
 }

package com.seltevia.Http2;

import java.io.IOException;

public abstract class PageObject
{

  /**
   * Create an empty PageObject
   */
  public PageObject()
  {
    // No template; getTemplate returns null until setTemplate is called.
    this(null);
  }

  /**
   * Create a PageObject with the specified template name
   */
  public PageObject(String template)
  {
    // Stores the name as given; null is accepted and means no template.
    setTemplate(template);
  }

  /**
   * OneTime Object Support
   * 
   * This method returns true for objects which are unique over the application
   * lifetime and therefore should not be cached for processing in case of a new
   * template name.
   * 
   * By default isOneTime() returns false for all objects.
   * 
   * IMPORTANT: If isOneTime is set to false, the object template attribute
   * should be NULL; otherwise this object could be confused with another
   * objects using the
   * same template. Note: dual processing of templates within one object class
   * will most likely fail. (Separate template processing, based on object
   * template name).
   */
  public boolean isOneTime()
  {
    return false;
  }

  /**
   * @supplierRole Template for Objects
   * @link aggregation
   * @supplierCardinality 1
   */
  private String m_template = null;

  /**
   * Package-private, so only classes in this package read or change the template name.
   */
  String getTemplate()
  {
    return m_template;
  }

  void setTemplate(String template)
  {
    m_template = template;
  }

  /**
   * This method is called by HttpServer for all objects which have a template
   * attribute filled in the corresponding .htt file.
   */
  public abstract void processTemplate(HttpParams httpParams) throws java.io.IOException;

  /**
   * This method could be used to do tasks that can be done only after the
   * template has been processed by HttpServer.
   */
  protected void postProcessTemplate(HttpParams httpParams) throws java.io.IOException
  {
  };
}

package com.seltevia.Http2;

public class PageMacro
{

  /**
   * Page Object life can be global (shared by all objects and not garbage
   * collected as long as server is running), session-bound, or page-bound (not
   * cached, garbage collected right after page processing)
   */
  public static final int GLOBAL_SCOPE = 0;

  /**
   * Session scope will cause objects not to be garbage collected between method
   * invocations within the same session
   */
  public static final int SESSION_SCOPE = 1;

  /**
   * Page scope will cause objects to be garbage collected as soon as the page
   * processing is over
   */
  public static final int PAGE_SCOPE = 2;

  /**
   * Return the scope of this object
   */
  public int getObjectScope()
  {
    // Subclasses that don't override this get GLOBAL_SCOPE.
    return GLOBAL_SCOPE;
  };
}

package com.ralnoro.plugins.common.search;

import java.util.EventObject;
import java.util.Vector;

/**
* The SearchEvent class is used to hold information for firing events
* in the search classes.
*/

public class SearchEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * One of FINISHED, STARTED, IN_PROGRESS or UNABLE_TO_EXECUTE. The constructors store the value
	 * without checking it.
	 */
	private int m_eventType;
    
    /**
     * Fired when the search has finished.
     */
    public final static int FINISHED = 0;

    /**
     * Fired when the search has begun.
     */
    public final static int STARTED = 1;
    
    /**
     * Fired when the search is in progress.
     */
    public final static int IN_PROGRESS = 2;
    
    /**
     * Fired when the search engine is unable to execute a search.
     */
    public final static int UNABLE_TO_EXECUTE = 3;
    
    /**
     * Stays empty unless a constructor that takes an explanation is used. That argument is stored
     * unchecked, so it may be null.
     */
    protected String m_explanation = "";
    
    /**
     * Null unless the four-argument constructor is used. It holds the caller's vector itself, so
     * later changes to that vector are visible to listeners.
     */
    protected Vector m_searchResults;

    /**
    * The SearchEvent constructor is used to fire a new SearchEvent.
    * @param source object that created the event
    * @param eventType type of search event
    * @param explanation description of the search event
    * @param results results of the search to be passed to the listener
    */
    public SearchEvent(Object source, int eventType, String explanation, Vector results) 
    {
        this(source, eventType, explanation);
        m_searchResults = null;
        m_searchResults = results;
    }

    
    /**
     * The SearchEvent constructor is used to fire a new SearchEvent.
     * @param source object that created the event
     * @param eventType type of search event
     * @param explanation description of the search event
     */
     public SearchEvent(Object source, int eventType, String explanation) 
     {
         this(source, eventType);
         m_explanation = explanation;
     }

    
     /**
      * The SearchEvent constructor is used to fire a new SearchEvent.
      * @param source object that created the event
      * @param eventType type of search event
      */
     public SearchEvent(Object source, int eventType) 
     {
         super(source);
         m_eventType = eventType;
     }

    
    /**
    * Returns the type of the event.
    */
    public int getEventType() {
        return m_eventType;
    }
    
    /**
     * Returns the search event's explanation.
     */
     public String getExplanation() {
         return m_explanation;
     }

     /**
      * Returns the results vector with the search results.
      */
      public Vector getResults() {
          return m_searchResults;
      }
}

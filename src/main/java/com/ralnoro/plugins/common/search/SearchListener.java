package com.ralnoro.plugins.common.search;

import java.util.EventListener;

/**
* SearchListener is interface which is used for search events.
*/
public interface SearchListener extends EventListener
{
    /**
    * Processes the search results.
    * @param event search event
    */
    public void processSearchResults(SearchEvent event);
}

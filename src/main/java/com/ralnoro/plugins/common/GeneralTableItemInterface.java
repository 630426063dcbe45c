package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.ElementInterface;

/**
 * GeneralTableItemInterface -	this is the generic interface that can be used by
 * 								objects that want to be displayed as data in 
 *								a general table.
 */
public interface GeneralTableItemInterface extends ElementInterface {
	
	/**
	 * Returns the descriptive text, if any, that is the object is expected to
	 * present when queried.
	 * 
	 * @return 	String object containing the description that this object intends 
	 * 			to disseminate.
	 */
	public abstract String getDesc();
}

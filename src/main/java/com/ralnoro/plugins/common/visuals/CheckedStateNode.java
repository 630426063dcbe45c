package com.ralnoro.plugins.common.visuals;

/**
 * Holds a checked state value.
 */
class CheckedStateNode
{
    /**
     * Package-visible and mutable; any class in the package may change it.
     */
    int   mState;
	
    CheckedStateNode( int state )
    {
        mState = state;
    }
	
}  // end class CheckedStateNode

/* Stand-in for the metadata server's ApplicationAction type: an application action (a role capability). Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

public interface ApplicationAction extends Root
{

}

/* Stand-in for the metadata server's Dimension type: a cube dimension. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

public interface Dimension extends Root
{

}

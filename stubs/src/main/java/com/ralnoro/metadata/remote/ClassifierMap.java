/* Stand-in for the metadata server's ClassifierMap type: a classifier map (stored process, ...). Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

public interface ClassifierMap extends Transformation
{

}

/* Stand-in for the metadata server's factory event: the ids of the objects created, deleted or modified by a commit. */
package com.ralnoro.metadata.remote;

public class MdFactoryEvent extends MdEvent
{
    private static final long serialVersionUID = 1L;
    private final String[] m_ids;

    public MdFactoryEvent(Object source, String[] ids)
    {
        super(source);
        m_ids = ids;
    }

    public String[] getObjectIDs()
    {
        return m_ids.clone();
    }
}

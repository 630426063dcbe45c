/* Stand-in for the values the metadata server returns in Any tables: holds a long or a string (what the
   authorization columns carry); any other use is a BAD_OPERATION. */
package com.ralnoro.metadata.remote;

/**
 * Holds one Integer or String for the insert and extract calls on long and string values, and
 * throws BAD_OPERATION from every other Any method.
 */
final class MdAny extends org.omg.CORBA.Any
{
    private static final long serialVersionUID = 1L;
    private Object m_value;

    static MdAny of(Object value)
    {
        MdAny a = new MdAny();
        a.m_value = value;
        return a;
    }

    public int extract_long()
    {
        if (!(m_value instanceof Integer))
        {
            throw new org.omg.CORBA.BAD_OPERATION("not a long");
        }
        return ((Integer)m_value).intValue();
    }

    public void insert_long(int v)
    {
        m_value = Integer.valueOf(v);
    }

    public String extract_string()
    {
        if (!(m_value instanceof String))
        {
            throw new org.omg.CORBA.BAD_OPERATION("not a string");
        }
        return (String)m_value;
    }

    public void insert_string(String v)
    {
        m_value = v;
    }

    public String toString()
    {
        return String.valueOf(m_value);
    }

    private static org.omg.CORBA.BAD_OPERATION unused()
    {
        return new org.omg.CORBA.BAD_OPERATION("not held by the stand-in");
    }

    // the rest of the Any contract is not used by the callers
    public boolean equal(org.omg.CORBA.Any a)
    {
        throw unused();
    }

    /**
     * This stub throws here, whereas a standard Any returns the TypeCode of the value it holds, so
     * callers cannot check the kind of value before extracting it.
     */
    public org.omg.CORBA.TypeCode type()
    {
        throw unused();
    }

    public void type(org.omg.CORBA.TypeCode t)
    {
        throw unused();
    }

    public void read_value(org.omg.CORBA.portable.InputStream i, org.omg.CORBA.TypeCode t)
    {
        throw unused();
    }

    public void write_value(org.omg.CORBA.portable.OutputStream o)
    {
        throw unused();
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream()
    {
        throw unused();
    }

    public org.omg.CORBA.portable.InputStream create_input_stream()
    {
        throw unused();
    }

    public short extract_short()
    {
        throw unused();
    }

    public void insert_short(short v)
    {
        throw unused();
    }

    public long extract_longlong()
    {
        throw unused();
    }

    public void insert_longlong(long v)
    {
        throw unused();
    }

    public short extract_ushort()
    {
        throw unused();
    }

    public void insert_ushort(short v)
    {
        throw unused();
    }

    public int extract_ulong()
    {
        throw unused();
    }

    public void insert_ulong(int v)
    {
        throw unused();
    }

    public long extract_ulonglong()
    {
        throw unused();
    }

    public void insert_ulonglong(long v)
    {
        throw unused();
    }

    public float extract_float()
    {
        throw unused();
    }

    public void insert_float(float v)
    {
        throw unused();
    }

    public double extract_double()
    {
        throw unused();
    }

    public void insert_double(double v)
    {
        throw unused();
    }

    public boolean extract_boolean()
    {
        throw unused();
    }

    public void insert_boolean(boolean v)
    {
        throw unused();
    }

    public char extract_char()
    {
        throw unused();
    }

    public void insert_char(char v)
    {
        throw unused();
    }

    public char extract_wchar()
    {
        throw unused();
    }

    public void insert_wchar(char v)
    {
        throw unused();
    }

    public byte extract_octet()
    {
        throw unused();
    }

    public void insert_octet(byte v)
    {
        throw unused();
    }

    public org.omg.CORBA.Any extract_any()
    {
        throw unused();
    }

    public void insert_any(org.omg.CORBA.Any v)
    {
        throw unused();
    }

    public org.omg.CORBA.Object extract_Object()
    {
        throw unused();
    }

    public void insert_Object(org.omg.CORBA.Object v)
    {
        throw unused();
    }

    public java.io.Serializable extract_Value()
    {
        throw unused();
    }

    public void insert_Value(java.io.Serializable v)
    {
        throw unused();
    }

    public void insert_Value(java.io.Serializable v, org.omg.CORBA.TypeCode t)
    {
        throw unused();
    }

    public void insert_Object(org.omg.CORBA.Object v, org.omg.CORBA.TypeCode t)
    {
        throw unused();
    }

    public String extract_wstring()
    {
        throw unused();
    }

    public void insert_wstring(String v)
    {
        throw unused();
    }

    public org.omg.CORBA.TypeCode extract_TypeCode()
    {
        throw unused();
    }

    public void insert_TypeCode(org.omg.CORBA.TypeCode v)
    {
        throw unused();
    }
}

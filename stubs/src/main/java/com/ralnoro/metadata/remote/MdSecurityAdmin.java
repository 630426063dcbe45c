/* Stand-in for the metadata server's ISecurityAdmin implementation (left out of the connection handle when the
   system property standin.server.noSecurityAdmin is true). A transaction context records the changes made in it;
   reads inside the context see a copy of the repository with those changes replayed, and ending the context
   with 1 replays them on the repository itself (on the URI given then, for an object created meanwhile). A
   context of "" reads and writes the repository directly. */
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_INVALID_TC_HANDLE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.Any;
import org.omg.CORBA.StringHolder;

final class MdSecurityAdmin extends MdOMRHandle implements ISecurityAdmin
{
    private static final long serialVersionUID = 1L;

    private final Map<String, String> m_txnUris = new HashMap<String, String>();
    /** Changes per context: {"S", flags, identity type, name, G/D/R, permission, condition}, {"A"|"R", ACT uri}. */
    private final Map<String, List<String[]>> m_txnOps = new HashMap<String, List<String[]>>();
    private int m_txnCount;

    MdSecurityAdmin(MdFactory factory)
    {
        super(factory);
    }

    private static boolean empty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** Replays changes on a repository (or a copy) for one target object. */
    private static void apply(MdServer v, MdServer.SObj target, List<String[]> ops, List<String> created,
        Set<String> modified, List<String> deleted) throws GenericError
    {
        MdAuth auth = new MdAuth(v);
        for (String[] op : ops)
        {
            if (op[0].equals("S"))
            {
                MdServer.SObj x = auth.identity(op[2], op[3]);
                if (x == null)
                {
                    throw new GenericError("No identity " + op[2] + " named " + op[3] + ".");
                }
                boolean pattern = (Integer.parseInt(op[1]) & 4) != 0 && target.m_type.equals("AccessControlTemplate");
                auth.setAuthorization(target, pattern, x, op[4], op[5], op[6], created, modified, deleted);
            }
            else
            {
                MdServer.SObj act = resource(v, op[1]);
                if (op[0].equals("A"))
                {
                    v.link(target.m_id, "AccessControls", act.m_id);
                }
                else
                {
                    v.unlink(target.m_id, "AccessControls", act.m_id);
                }
                modified.add(target.m_id);
                modified.add(act.m_id);
            }
        }
    }

    /** The repository as the context sees it, and the object the URI names ("" a stand-in for a new object). */
    private Object[] view(String context, String uri, int flags) throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        if (empty(context))
        {
            return new Object[] {m_server, resource(m_server, uri)};
        }
        List<String[]> ops = m_txnOps.get(context);
        if (ops == null)
        {
            throw new SECAD_INVALID_TC_HANDLE("Transaction context " + context + " is not open.");
        }
        MdServer v = m_server.copy();
        MdServer.SObj target;
        if (empty(uri))
        {
            boolean act = (flags & 4) != 0;
            for (String[] op : ops)
            {
                act |= op[0].equals("S") && (Integer.parseInt(op[1]) & 4) != 0;
            }
            String repos = v.repositories().get(0).m_id.substring(9);
            target = v.create(repos + ".$" + context, act ? "AccessControlTemplate" : "Root");
        }
        else
        {
            target = resource(v, uri);
        }
        apply(v, target, ops, new ArrayList<String>(), new LinkedHashSet<String>(), new ArrayList<String>());
        return new Object[] {v, target};
    }

    /** Records a change in the context (checked on the context's view first), or makes it at once without one. */
    private void change(String context, String uri, int flags, String[] op) throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        List<String> created = new ArrayList<String>();
        Set<String> modified = new LinkedHashSet<String>();
        List<String> deleted = new ArrayList<String>();
        List<String[]> one = new ArrayList<String[]>();
        one.add(op);
        synchronized (m_server)
        {
            Object[] vt = view(context, uri, flags);
            apply((MdServer)vt[0], (MdServer.SObj)vt[1], one, created, modified, deleted);
            if (!empty(context))
            {
                m_txnOps.get(context).add(op);
                return;
            }
        }
        m_factory.committed(created, modified, deleted);
    }

    public void BeginTransactionContext(String resource, int flags, StringHolder context)
    {
        synchronized (m_server)
        {
            String id = "TC" + (++m_txnCount);
            m_txnUris.put(id, resource == null ? "" : resource);
            m_txnOps.put(id, new ArrayList<String[]>());
            context.value = id;
        }
    }

    public void EndTransactionContext(String context, String resource, int flags)
        throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        List<String> created = new ArrayList<String>();
        Set<String> modified = new LinkedHashSet<String>();
        List<String> deleted = new ArrayList<String>();
        synchronized (m_server)
        {
            List<String[]> ops = m_txnOps.remove(context);
            String uri = m_txnUris.remove(context);
            if (ops == null)
            {
                throw new SECAD_INVALID_TC_HANDLE("Transaction context " + context + " is not open.");
            }
            String target = empty(resource) ? uri : resource;
            if ((flags & 1) == 0 || ops.isEmpty() || empty(target))
            {
                return;
            }
            apply(m_server, resource(m_server, target), ops, created, modified, deleted);
            modified.removeAll(created);
            modified.removeAll(deleted);
        }
        m_factory.committed(created, modified, deleted);
    }

    public void GetIdentitiesOnObj(String context, String resource, int flags,
        VariableArray2dOfStringHolder identities) throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        synchronized (m_server)
        {
            Object[] vt = view(context, resource, flags);
            MdServer v = (MdServer)vt[0];
            MdServer.SObj t = (MdServer.SObj)vt[1];
            MdAuth auth = new MdAuth(v);
            boolean pattern = (flags & 4) != 0 && t.m_type.equals("AccessControlTemplate");
            List<String[]> rows = new ArrayList<String[]>();
            for (Map.Entry<String, String> e : auth.identitiesOn(t, pattern).entrySet())
            {
                MdServer.SObj x = v.get(e.getKey());
                if (x != null && MdServer.isA(x.m_type, "Identity"))
                {
                    rows.add(new String[] {auth.typeLabel(x, (flags & 32) != 0), x.attr("Name"),
                        x.attr("DisplayName"), e.getValue(), (flags & 512) != 0 ? auth.userClasses(x) : ""});
                }
            }
            identities.value = rows.toArray(new String[rows.size()][]);
        }
    }

    public void GetAuthorizationsOnObj(String context, String resource, int flags, String[][] identities,
        String permissions, VariableArray2dOfAnyHolder authorizations) throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        synchronized (m_server)
        {
            Object[] vt = view(context, resource, flags);
            MdServer.SObj t = (MdServer.SObj)vt[1];
            MdAuth auth = new MdAuth((MdServer)vt[0]);
            boolean pattern = (flags & 4) != 0 && t.m_type.equals("AccessControlTemplate");
            List<String> perms = new ArrayList<String>();
            for (String p : empty(permissions) ? new String[0] : permissions.split(","))
            {
                if (p.trim().length() > 0)
                {
                    perms.add(p.trim());
                }
            }
            if (perms.isEmpty())
            {
                perms = auth.permissionNames();
            }
            List<Any[]> rows = new ArrayList<Any[]>();
            for (String[] ident : identities)
            {
                MdServer.SObj x = auth.identity(ident[0], ident[1]);
                if (x == null)
                {
                    throw new GenericError("No identity " + ident[0] + " named " + ident[1] + ".");
                }
                for (String p : perms)
                {
                    String[] cond = new String[1];
                    int code = auth.bits(x, t, p, pattern, cond);
                    rows.add(new Any[] {MdAny.of(ident[0]), MdAny.of(ident[1]), MdAny.of(Integer.valueOf(code)),
                        MdAny.of(p), MdAny.of(cond[0])});
                }
            }
            authorizations.value = rows.toArray(new Any[rows.size()][]);
        }
    }

    public void SetAuthorizationsOnObj(String context, String resource, int flags, String[][] authorizations)
        throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        for (String[] a : authorizations)
        {
            change(context, resource, flags, new String[] {"S", String.valueOf(flags), a[0], a[1], a[2], a[3],
                a.length > 4 && a[4] != null ? a[4] : ""});
        }
    }

    public void GetACTsOnObj(String context, String resource, int flags, VariableArray2dOfStringHolder acts)
        throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        synchronized (m_server)
        {
            Object[] vt = view(context, resource, flags);
            MdServer v = (MdServer)vt[0];
            List<String[]> rows = new ArrayList<String[]>();
            for (String id : new MdAuth(v).acts((MdServer.SObj)vt[1]))
            {
                rows.add(new String[] {id, v.get(id).attr("Name"), v.get(id).attr("Desc")});
            }
            acts.value = rows.toArray(new String[rows.size()][]);
        }
    }

    public void ApplyACTToObj(String context, String resource, int flags, String act)
        throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        change(context, resource, flags, new String[] {"A", act});
    }

    public void RemoveACTFromObj(String context, String resource, int flags, String act)
        throws GenericError, SECAD_INVALID_TC_HANDLE
    {
        change(context, resource, flags, new String[] {"R", act});
    }
}

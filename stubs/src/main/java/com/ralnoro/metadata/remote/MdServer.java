/* Stand-in for the metadata server's repository: the objects of the repository data file held in memory, the
   association model (inverse and single-valued associations), searches and the writes a commit makes. */
package com.ralnoro.metadata.remote;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class MdServer
{
    /** One stored object: its id (repository id "." object id), type, attributes and associations (ids). */
    static final class SObj
    {
        String m_id;
        final String m_type;
        final Map<String, String> m_attrs = new LinkedHashMap<String, String>();
        final Map<String, List<String>> m_assocs = new LinkedHashMap<String, List<String>>();

        SObj(String id, String type)
        {
            m_id = id;
            m_type = type;
        }

        /** The attribute, the name matched ignoring case; "" when unset. */
        String attr(String name)
        {
            String v = m_attrs.get(name);
            if (v == null)
            {
                for (Map.Entry<String, String> e : m_attrs.entrySet())
                {
                    if (e.getKey().equalsIgnoreCase(name))
                    {
                        return e.getValue();
                    }
                }
                return "";
            }
            return v;
        }

        List<String> list(String name)
        {
            List<String> l = m_assocs.get(name);
            if (l == null)
            {
                l = new ArrayList<String>();
                m_assocs.put(name, l);
            }
            return l;
        }

        SObj copy()
        {
            SObj c = new SObj(m_id, m_type);
            c.m_attrs.putAll(m_attrs);
            for (Map.Entry<String, List<String>> e : m_assocs.entrySet())
            {
                c.m_assocs.put(e.getKey(), new ArrayList<String>(e.getValue()));
            }
            return c;
        }
    }

    /** Association pairs: "Type.Association" and its inverse on the other side. */
    private static final String[] PAIRS = {
        "Root.AccessControls", "AccessControl.Objects",
        "AccessControlEntry.Identities", "Identity.AccessControlEntries",
        "AccessControlEntry.Permissions", "Permission.AccessControlEntries",
        "AccessControlEntry.AssociatedCondition", "PermissionCondition.AccessControlEntries",
        "AccessControlTemplate.AccessControlItems", "AccessControl.Templates",
        "IdentityGroup.MemberIdentities", "Identity.IdentityGroups",
        "Identity.Logins", "Login.AssociatedIdentity",
        "Login.Domain", "AuthenticationDomain.Logins",
        "Identity.ExternalIdentities", "ExternalIdentity.OwningObject",
        "Person.EmailAddresses", "Email.Persons",
        "Person.PhoneNumbers", "Phone.Persons",
        "Person.Locations", "Location.Persons",
        "Tree.Members", "Root.Trees",
        "Tree.SubTrees", "Tree.ParentTree",
        "SoftwareComponent.SoftwareTrees", "Tree.SoftwareComponents",
        "SoftwareComponent.PropertySets", "PropertySet.OwningObject",
        "PropertySet.SetProperties", "Property.AssociatedPropertySet"};
    /** Associations holding at most one object. */
    private static final Set<String> SINGLE = new HashSet<String>(java.util.Arrays.asList(
        "Login.AssociatedIdentity", "Login.Domain", "ExternalIdentity.OwningObject", "Tree.ParentTree",
        "PropertySet.OwningObject", "Property.AssociatedPropertySet", "AccessControlEntry.AssociatedCondition"));
    private static final Map<String, String> INVERSE = new HashMap<String, String>();
    private static final Map<String, List<String>> CHAINS = new HashMap<String, List<String>>();

    static
    {
        for (int i = 0; i < PAIRS.length; i += 2)
        {
            INVERSE.put(PAIRS[i], PAIRS[i + 1]);
            INVERSE.put(PAIRS[i + 1], PAIRS[i]);
        }
    }

    final Map<String, SObj> m_objs = new LinkedHashMap<String, SObj>();
    /** Server settings from the data file (connected user, password alias, site policy, user classes). */
    final Map<String, String> m_config = new LinkedHashMap<String, String>();
    /** User class name to the role whose members (at any depth) have it. */
    final Map<String, String> m_userClasses = new LinkedHashMap<String, String>();
    /** Internal accounts by lower-case person name. */
    final Map<String, Map<String, String>> m_internal = new LinkedHashMap<String, Map<String, String>>();
    private int m_counter = 0;

    MdServer copy()
    {
        MdServer c = new MdServer();
        for (SObj o : m_objs.values())
        {
            c.m_objs.put(o.m_id, o.copy());
        }
        c.m_config.putAll(m_config);
        c.m_userClasses.putAll(m_userClasses);
        c.m_counter = m_counter;
        return c;
    }

    // ---------------------------------------------------------------- type model

    /** The type and the types it is a kind of, most specific first (as the metadata interfaces declare). */
    static synchronized List<String> chain(String type)
    {
        List<String> c = CHAINS.get(type);
        if (c == null)
        {
            c = new ArrayList<String>();
            Class<?> cls = MdObj.typeInterface(type);
            if (!cls.getSimpleName().equals(type))
            {
                c.add(type);
            }
            List<Class<?>> todo = new ArrayList<Class<?>>();
            todo.add(cls);
            while (!todo.isEmpty())
            {
                Class<?> k = todo.remove(0);
                if (!c.contains(k.getSimpleName()))
                {
                    c.add(k.getSimpleName());
                }
                todo.addAll(java.util.Arrays.asList(k.getInterfaces()));
            }
            CHAINS.put(type, c);
        }
        return c;
    }

    static boolean isA(String type, String base)
    {
        return base.equals("*") || chain(type).contains(base);
    }

    /** "Type.Association" of the other side, or null when the association has no inverse. */
    static String inverse(String type, String assoc)
    {
        for (String t : chain(type))
        {
            String inv = INVERSE.get(t + "." + assoc);
            if (inv != null)
            {
                return inv.substring(inv.indexOf('.') + 1);
            }
        }
        return null;
    }

    static boolean isSingle(String type, String assoc)
    {
        for (String t : chain(type))
        {
            if (SINGLE.contains(t + "." + assoc))
            {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- loading

    void load(InputStream in) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
        copyAttrs(root, m_config, null);
        List<String[]> links = new ArrayList<String[]>();
        for (Element e : children(root))
        {
            if (e.getTagName().equals("SitePolicy"))
            {
                copyAttrs(e, m_config, null);
            }
            else if (e.getTagName().equals("UserClass"))
            {
                m_userClasses.put(e.getAttribute("Name"), e.getAttribute("Role"));
            }
            else if (e.getTagName().equals("InternalLogin"))
            {
                Map<String, String> acct = new LinkedHashMap<String, String>();
                copyAttrs(e, acct, null);
                m_internal.put(e.getAttribute("Name").toLowerCase(), acct);
            }
            else if (e.getTagName().equals("Repository"))
            {
                String repos = e.getAttribute("Id");
                SObj r = new SObj("A0000001." + repos, "RepositoryBase");
                copyAttrs(e, r.m_attrs, "Id");
                m_objs.put(r.m_id, r);
                for (Element o : children(e))
                {
                    loadObject(o, repos, links);
                }
            }
        }
        for (String[] l : links)
        {
            if (m_objs.containsKey(l[0]) && m_objs.containsKey(l[2]))
            {
                link(l[0], l[1], l[2]);
            }
            else
            {
                throw new IllegalArgumentException("Unknown object in " + l[0] + " " + l[1] + " " + l[2]);
            }
        }
    }

    /** Reads an object element: attributes, then association elements holding nested objects and/or Ref ids. */
    private String loadObject(Element e, String repos, List<String[]> links)
    {
        SObj o = new SObj(repos + "." + e.getAttribute("Id"), e.getTagName());
        copyAttrs(e, o.m_attrs, "Id");
        m_objs.put(o.m_id, o);
        for (Element a : children(e))
        {
            for (String ref : a.getAttribute("Ref").trim().split("\\s+"))
            {
                if (ref.length() > 0)
                {
                    links.add(new String[] {o.m_id, a.getTagName(), ref.indexOf('.') > 0 ? ref : repos + "." + ref});
                }
            }
            for (Element nested : children(a))
            {
                links.add(new String[] {o.m_id, a.getTagName(), loadObject(nested, repos, links)});
            }
        }
        return o.m_id;
    }

    private static List<Element> children(Element e)
    {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                l.add((Element)n);
            }
        }
        return l;
    }

    private static void copyAttrs(Element e, Map<String, String> to, String skip)
    {
        for (int i = 0; i < e.getAttributes().getLength(); i++)
        {
            Node a = e.getAttributes().item(i);
            if (!a.getNodeName().equals(skip))
            {
                to.put(a.getNodeName(), a.getNodeValue());
            }
        }
    }

    // ---------------------------------------------------------------- writing

    SObj get(String id)
    {
        return id == null ? null : m_objs.get(id);
    }

    String newId(String repos)
    {
        String id;
        do
        {
            id = String.format("%s.N%07d", repos, ++m_counter);
        }
        while (m_objs.containsKey(id));
        return id;
    }

    SObj create(String id, String type)
    {
        SObj o = new SObj(id, type);
        m_objs.put(id, o);
        return o;
    }

    /** Adds b to a's association, keeping the inverse and single-valued associations right. */
    void link(String a, String assoc, String b)
    {
        SObj oa = m_objs.get(a);
        SObj ob = m_objs.get(b);
        if (oa == null || ob == null)
        {
            return;
        }
        List<String> la = oa.list(assoc);
        if (la.contains(b))
        {
            return;
        }
        if (isSingle(oa.m_type, assoc))
        {
            for (String old : new ArrayList<String>(la))
            {
                unlink(a, assoc, old);
            }
        }
        la.add(b);
        String inv = inverse(oa.m_type, assoc);
        if (inv != null)
        {
            List<String> lb = ob.list(inv);
            if (isSingle(ob.m_type, inv))
            {
                for (String old : new ArrayList<String>(lb))
                {
                    if (!old.equals(a))
                    {
                        unlink(b, inv, old);
                    }
                }
            }
            if (!lb.contains(a))
            {
                lb.add(a);
            }
        }
    }

    void unlink(String a, String assoc, String b)
    {
        SObj oa = m_objs.get(a);
        if (oa == null)
        {
            return;
        }
        oa.list(assoc).remove(b);
        SObj ob = m_objs.get(b);
        String inv = inverse(oa.m_type, assoc);
        if (ob != null && inv != null)
        {
            ob.list(inv).remove(a);
        }
    }

    /** Deletes an object and every reference to it; access control entries left with no identity go too.
        Returns the ids deleted and, in modified, the objects whose associations changed. */
    List<String> delete(String id, Set<String> modified)
    {
        List<String> gone = new ArrayList<String>();
        SObj o = m_objs.remove(id);
        if (o == null)
        {
            return gone;
        }
        gone.add(id);
        modified.remove(id);
        List<String> emptied = new ArrayList<String>();
        for (SObj other : new ArrayList<SObj>(m_objs.values()))
        {
            for (Map.Entry<String, List<String>> e : other.m_assocs.entrySet())
            {
                if (e.getValue().remove(id))
                {
                    modified.add(other.m_id);
                    if (e.getKey().equals("Identities") && e.getValue().isEmpty())
                    {
                        emptied.add(other.m_id);
                    }
                }
            }
        }
        for (String ace : emptied)
        {
            gone.addAll(delete(ace, modified));
        }
        return gone;
    }

    // ---------------------------------------------------------------- searching

    /** The objects of a type in a repository (all repositories when reposId is empty), filtered by the XMLSelect
        search the options hold. Flags: 0x10 include subtypes, 0x200 match case, 0x2000/0x4000 all repositories. */
    List<SObj> find(String reposId, String type, int flags, String options) throws MdException
    {
        String repos = reposId == null ? "" : reposId.substring(reposId.indexOf('.') + 1);
        if ((flags & 0x6000) != 0)
        {
            repos = "";
        }
        MdSelect select = MdSelect.parse(MdSelect.searchOf(options));
        List<SObj> result = new ArrayList<SObj>();
        for (SObj o : m_objs.values())
        {
            boolean typeOk = (flags & 0x10) != 0 ? isA(o.m_type, type) : o.m_type.equals(type);
            if (typeOk && (repos.length() == 0 || o.m_id.startsWith(repos + "."))
                && (select == null || select.matches(this, o, (flags & 0x200) != 0)))
            {
                result.add(o);
            }
        }
        return result;
    }

    /** The repository objects. */
    List<SObj> repositories()
    {
        List<SObj> l = new ArrayList<SObj>();
        for (SObj o : m_objs.values())
        {
            if (o.m_type.equals("RepositoryBase"))
            {
                l.add(o);
            }
        }
        return l;
    }
}

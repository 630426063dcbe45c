/* Stand-in for the metadata server's authorization engine, computed from the stored objects:
   - an object's explicit entries are the AccessControlEntry objects in its AccessControls (Identities,
     Permissions of Type GRANT or DENY, an optional PermissionCondition); ACTs in its AccessControls add the
     entries of their AccessControlItems; an object inherits from the objects its SecurityTypeContainmentRule
     associations name (per type, up to Root unless IGNORE_SUPERCLASS:); an object with none of those parents
     inherits the repository ACT (Use REPOS);
   - an identity acts as itself (distance 0), its groups and roles (1), their groups (2) and so on, then the
     registered-users group SASUSERS (persons only) and last PUBLIC;
   - precedence: an explicit entry on the object beats an ACT on it, which beats what is inherited; within one
     source the nearest identity wins (own entry, then direct group, then further groups); at the same distance
     deny beats grant; among several parents a deny from any of them wins. Nothing found means not authorized;
     the Unrestricted user class is always authorized. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MdAuth
{
    /** A decision: deny or grant, the identity distance it came from, the condition of a grant. */
    static final class Dec
    {
        final boolean m_deny;
        final int m_dist;
        final String m_cond;

        Dec(boolean deny, int dist, String cond)
        {
            m_deny = deny;
            m_dist = dist;
            m_cond = cond;
        }
    }

    private final MdServer m_v;
    private final Map<String, List<MdServer.SObj>> m_rules = new HashMap<String, List<MdServer.SObj>>();

    MdAuth(MdServer view)
    {
        m_v = view;
        for (MdServer.SObj o : view.m_objs.values())
        {
            if (o.m_type.equals("SecurityTypeContainmentRule") && o.attr("Type").trim().length() == 0)
            {
                List<MdServer.SObj> l = m_rules.get(o.attr("TypeName"));
                if (l == null)
                {
                    l = new ArrayList<MdServer.SObj>();
                    m_rules.put(o.attr("TypeName"), l);
                }
                l.add(o);
            }
        }
    }

    // ---------------------------------------------------------------- identities

    static boolean isRole(MdServer.SObj o)
    {
        return o.attr("GroupType").equalsIgnoreCase("ROLE");
    }

    /** An identity by type (Person, IdentityGroup, or Role for a role group) and name. */
    MdServer.SObj identity(String type, String name)
    {
        boolean role = type.equalsIgnoreCase("Role");
        String t = role ? "IdentityGroup" : type;
        for (MdServer.SObj o : m_v.m_objs.values())
        {
            if (o.m_type.equalsIgnoreCase(t) && o.attr("Name").equalsIgnoreCase(name) && (!role || isRole(o)))
            {
                return o;
            }
        }
        return null;
    }

    String typeLabel(MdServer.SObj identity, boolean roleType)
    {
        return roleType && identity.m_type.equals("IdentityGroup") && isRole(identity) ? "Role" : identity.m_type;
    }

    /** The identity and the groups it acts as, with their distance. */
    Map<String, Integer> levels(MdServer.SObj x)
    {
        Map<String, Integer> lv = new LinkedHashMap<String, Integer>();
        lv.put(x.m_id, 0);
        List<String> todo = new ArrayList<String>(lv.keySet());
        int far = 0;
        while (!todo.isEmpty())
        {
            String id = todo.remove(0);
            MdServer.SObj o = m_v.get(id);
            List<String> groups = o == null ? null : o.m_assocs.get("IdentityGroups");
            for (String g : groups == null ? new ArrayList<String>() : groups)
            {
                if (!lv.containsKey(g))
                {
                    lv.put(g, lv.get(id) + 1);
                    far = Math.max(far, lv.get(id) + 1);
                    todo.add(g);
                }
            }
        }
        MdServer.SObj users = identity("IdentityGroup", "SASUSERS");
        MdServer.SObj everyone = identity("IdentityGroup", "PUBLIC");
        if (users != null && x.m_type.equals("Person") && !lv.containsKey(users.m_id))
        {
            lv.put(users.m_id, far + 1);
        }
        if (everyone != null && !lv.containsKey(everyone.m_id))
        {
            lv.put(everyone.m_id, far + 2);
        }
        return lv;
    }

    /** The user classes (from the data file's UserClass roles) the identity has through its roles. */
    String userClasses(MdServer.SObj x)
    {
        StringBuilder b = new StringBuilder();
        Set<String> ids = levels(x).keySet();
        for (Map.Entry<String, String> c : m_v.m_userClasses.entrySet())
        {
            for (String id : ids)
            {
                MdServer.SObj g = m_v.get(id);
                if (g != null && g.m_type.equals("IdentityGroup") && g.attr("Name").equalsIgnoreCase(c.getValue()))
                {
                    b.append(b.length() > 0 ? " " : "").append(c.getKey());
                    break;
                }
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- access controls

    private List<String> ofType(List<String> ids, String type)
    {
        List<String> l = new ArrayList<String>();
        for (String id : ids == null ? new ArrayList<String>() : ids)
        {
            MdServer.SObj o = m_v.get(id);
            if (o != null && o.m_type.equals(type))
            {
                l.add(id);
            }
        }
        return l;
    }

    /** The explicit entries on an object. */
    List<String> aces(MdServer.SObj o)
    {
        return ofType(o.m_assocs.get("AccessControls"), "AccessControlEntry");
    }

    List<String> acts(MdServer.SObj o)
    {
        return ofType(o.m_assocs.get("AccessControls"), "AccessControlTemplate");
    }

    /** The entries of a template's pattern, nested templates included. */
    List<String> patternAces(MdServer.SObj act, Set<String> seen)
    {
        List<String> l = new ArrayList<String>();
        if (act == null || !seen.add(act.m_id))
        {
            return l;
        }
        l.addAll(ofType(act.m_assocs.get("AccessControlItems"), "AccessControlEntry"));
        for (String nested : ofType(act.m_assocs.get("AccessControlItems"), "AccessControlTemplate"))
        {
            l.addAll(patternAces(m_v.get(nested), seen));
        }
        return l;
    }

    /** The entries the ACTs applied to an object contribute. */
    List<String> actAces(MdServer.SObj o)
    {
        List<String> l = new ArrayList<String>();
        for (String act : acts(o))
        {
            l.addAll(patternAces(m_v.get(act), new HashSet<String>()));
        }
        return l;
    }

    /** The repository ACT of the object's repository. */
    MdServer.SObj reposAct(MdServer.SObj o)
    {
        String repos = o.m_id.substring(0, Math.min(8, o.m_id.length())) + ".";
        for (MdServer.SObj a : m_v.m_objs.values())
        {
            if (a.m_type.equals("AccessControlTemplate") && a.attr("Use").equalsIgnoreCase("REPOS")
                && a.m_id.startsWith(repos))
            {
                return a;
            }
        }
        return null;
    }

    /** The objects the containment rules make the object's security parents. */
    List<MdServer.SObj> parents(MdServer.SObj o)
    {
        List<MdServer.SObj> l = new ArrayList<MdServer.SObj>();
        for (String type : MdServer.chain(o.m_type))
        {
            boolean ignoreSuper = false;
            List<MdServer.SObj> rules = m_rules.get(type);
            for (MdServer.SObj r : rules == null ? new ArrayList<MdServer.SObj>() : rules)
            {
                String rule = r.attr("Rule");
                if (rule.equalsIgnoreCase("IGNORE_SUPERCLASS:"))
                {
                    ignoreSuper = true;
                }
                else if (rule.startsWith("ASSOCIATION:"))
                {
                    List<String> ids = o.m_assocs.get(rule.substring(rule.indexOf(':') + 1));
                    for (String id : ids == null ? new ArrayList<String>() : ids)
                    {
                        MdServer.SObj p = m_v.get(id);
                        if (p != null && !l.contains(p))
                        {
                            l.add(p);
                        }
                    }
                }
            }
            if (type.equals("Root") || ignoreSuper)
            {
                break;
            }
        }
        return l;
    }

    static String condition(MdServer.SObj ace, MdServer view)
    {
        List<String> c = ace.m_assocs.get("AssociatedCondition");
        MdServer.SObj pc = c == null || c.isEmpty() ? null : view.get(c.get(0));
        return pc == null ? "" : pc.attr("Text");
    }

    // ---------------------------------------------------------------- decisions

    /** The decision of a set of entries for the identities at distance >= minDist. */
    Dec decide(Collection<String> aceIds, Map<String, Integer> lv, String perm, int minDist)
    {
        Dec best = null;
        for (String aceId : aceIds)
        {
            MdServer.SObj ace = m_v.get(aceId);
            int dist = Integer.MAX_VALUE;
            List<String> idents = ace == null ? null : ace.m_assocs.get("Identities");
            for (String id : idents == null ? new ArrayList<String>() : idents)
            {
                Integer d = lv.get(id);
                if (d != null && d >= minDist && d < dist)
                {
                    dist = d;
                }
            }
            List<String> perms = ace == null ? null : ace.m_assocs.get("Permissions");
            if (dist == Integer.MAX_VALUE || perms == null)
            {
                continue;
            }
            for (String pid : perms)
            {
                MdServer.SObj p = m_v.get(pid);
                if (p != null && p.attr("Name").equalsIgnoreCase(perm))
                {
                    boolean deny = p.attr("Type").equalsIgnoreCase("DENY");
                    if (best == null || dist < best.m_dist || (dist == best.m_dist && deny && !best.m_deny))
                    {
                        best = new Dec(deny, dist, deny ? "" : condition(ace, m_v));
                    }
                }
            }
        }
        return best;
    }

    /** What the object's parents give (the repository ACT when it has none). */
    Dec inherited(Map<String, Integer> lv, MdServer.SObj o, String perm, Set<String> seen)
    {
        Set<String> path = new HashSet<String>(seen);
        path.add(o.m_id);
        List<MdServer.SObj> parents = new ArrayList<MdServer.SObj>();
        for (MdServer.SObj p : parents(o))
        {
            if (!path.contains(p.m_id))
            {
                parents.add(p);
            }
        }
        if (parents.isEmpty())
        {
            MdServer.SObj r = reposAct(o);
            return r == null ? null : decide(patternAces(r, new HashSet<String>()), lv, perm, 0);
        }
        Dec result = null;
        for (MdServer.SObj p : parents)
        {
            Dec d = effective(lv, p, perm, path);
            if (d != null && (result == null || (d.m_deny && !result.m_deny)))
            {
                result = d;
            }
        }
        return result;
    }

    Dec effective(Map<String, Integer> lv, MdServer.SObj o, String perm, Set<String> seen)
    {
        Dec d = decide(aces(o), lv, perm, 0);
        if (d == null)
        {
            d = decide(actAces(o), lv, perm, 0);
        }
        return d != null ? d : inherited(lv, o, perm, seen);
    }

    /** The authorization bits of an identity on an object (see ISecurityAdmin.GetAuthorizationsOnObj): its own
        explicit entry; a group's explicit entry reported as inherited (it beats the ACTs); else the ACTs and what
        is inherited. cond[0] gets the condition of the identity's own grant. With pattern, only the template's
        own pattern entries for the identity count. */
    int bits(MdServer.SObj x, MdServer.SObj o, String perm, boolean pattern, String[] cond)
    {
        Map<String, Integer> own = new HashMap<String, Integer>();
        own.put(x.m_id, 0);
        Dec e = decide(pattern ? ofType(o.m_assocs.get("AccessControlItems"), "AccessControlEntry") : aces(o),
            own, perm, 0);
        int b = e == null ? 0 : e.m_deny ? 0x1 : 0x2;
        cond[0] = e == null || e.m_deny ? "" : e.m_cond;
        if (pattern)
        {
            return b;
        }
        Map<String, Integer> lv = levels(x);
        Dec g = decide(aces(o), lv, perm, 1);
        if (g != null)
        {
            return b | (g.m_deny ? 0x10 : 0x20);
        }
        Dec a = decide(actAces(o), lv, perm, 0);
        Dec i = inherited(lv, o, perm, new HashSet<String>());
        return b | (a == null ? 0 : a.m_deny ? 0x4 : 0x8) | (i == null ? 0 : i.m_deny ? 0x10 : 0x20);
    }

    boolean authorized(MdServer.SObj x, MdServer.SObj o, String perm, String[] cond)
    {
        cond[0] = "";
        if ((" " + userClasses(x) + " ").contains(" Unrestricted "))
        {
            return true;
        }
        Dec d = effective(levels(x), o, perm, new HashSet<String>());
        if (d != null && !d.m_deny)
        {
            cond[0] = d.m_cond;
        }
        return d != null && !d.m_deny;
    }

    // ---------------------------------------------------------------- identities on an object

    private void addIdentities(Map<String, String> to, List<String> aceIds, String origin)
    {
        for (String aceId : aceIds)
        {
            MdServer.SObj ace = m_v.get(aceId);
            List<String> idents = ace == null ? null : ace.m_assocs.get("Identities");
            for (String id : idents == null ? new ArrayList<String>() : idents)
            {
                String was = to.get(id);
                if (was == null)
                {
                    to.put(id, origin);
                }
                else if (!was.contains(origin))
                {
                    to.put(id, was + origin);
                }
            }
        }
    }

    /** The identities named on an object with their origin letters: D explicit, A from its ACTs, I inherited.
        Listed top-down: the inherited ones, then the ACTs', then the object's own entries (the newest last). */
    Map<String, String> identitiesOn(MdServer.SObj o, boolean pattern)
    {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (pattern)
        {
            addIdentities(m, ofType(o.m_assocs.get("AccessControlItems"), "AccessControlEntry"), "D");
            return m;
        }
        for (String id : inheritedIdentities(o, new HashSet<String>()))
        {
            m.put(id, "I");
        }
        addIdentities(m, actAces(o), "A");
        addIdentities(m, aces(o), "D");
        return m;
    }

    /** The identities named along the object's inheritance (the repository ACT's at the top). */
    Set<String> inheritedIdentities(MdServer.SObj o, Set<String> seen)
    {
        Set<String> ids = new LinkedHashSet<String>();
        seen.add(o.m_id);
        List<MdServer.SObj> parents = new ArrayList<MdServer.SObj>();
        for (MdServer.SObj p : parents(o))
        {
            if (!seen.contains(p.m_id))
            {
                parents.add(p);
            }
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (parents.isEmpty())
        {
            addIdentities(m, patternAces(reposAct(o), new HashSet<String>()), "I");
        }
        for (MdServer.SObj p : parents)
        {
            addIdentities(m, aces(p), "I");
            addIdentities(m, actAces(p), "I");
            ids.addAll(inheritedIdentities(p, seen));
        }
        ids.addAll(m.keySet());
        return ids;
    }

    /** Every permission name the repository defines, in order. */
    List<String> permissionNames()
    {
        List<String> l = new ArrayList<String>();
        for (MdServer.SObj o : m_v.m_objs.values())
        {
            if (o.m_type.equals("Permission") && !l.contains(o.attr("Name")))
            {
                l.add(o.attr("Name"));
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- writing explicit entries

    /** The Permission object of a name and type (GRANT / DENY), created when the repository has none. */
    private String permission(String repos, String name, String type, List<String> created)
    {
        for (MdServer.SObj o : m_v.m_objs.values())
        {
            if (o.m_type.equals("Permission") && o.attr("Name").equalsIgnoreCase(name)
                && o.attr("Type").equalsIgnoreCase(type))
            {
                return o.m_id;
            }
        }
        MdServer.SObj p = m_v.create(m_v.newId(repos), "Permission");
        p.m_attrs.put("Name", name);
        p.m_attrs.put("Type", type);
        created.add(p.m_id);
        return p.m_id;
    }

    /** Changes one identity's explicit entry on an object (its template pattern with pattern): auth G grants,
        D denies, R removes the permission (every permission when perm is ""). The identity's entries are merged
        into one AccessControlEntry of its own; a Read/Select grant takes the condition given. */
    void setAuthorization(MdServer.SObj target, boolean pattern, MdServer.SObj x, String auth, String perm,
        String cond, List<String> created, Set<String> modified, List<String> deleted)
    {
        String listName = pattern ? "AccessControlItems" : "AccessControls";
        Map<String, String> perms = new LinkedHashMap<String, String>();
        String condition = "";
        for (String aceId : ofType(target.m_assocs.get(listName), "AccessControlEntry"))
        {
            MdServer.SObj ace = m_v.get(aceId);
            if (!ace.list("Identities").contains(x.m_id))
            {
                continue;
            }
            for (String pid : ace.list("Permissions"))
            {
                MdServer.SObj p = m_v.get(pid);
                if (p != null && !"D".equals(perms.get(p.attr("Name"))))
                {
                    perms.put(p.attr("Name"), p.attr("Type").equalsIgnoreCase("DENY") ? "D" : "G");
                }
            }
            if (condition(ace, m_v).length() > 0)
            {
                condition = condition(ace, m_v);
            }
            m_v.unlink(aceId, "Identities", x.m_id);
            modified.add(aceId);
            if (ace.list("Identities").isEmpty())
            {
                for (String c : new ArrayList<String>(ace.list("AssociatedCondition")))
                {
                    deleted.addAll(m_v.delete(c, modified));
                }
                deleted.addAll(m_v.delete(aceId, modified));
            }
        }
        for (String name : new ArrayList<String>(perms.keySet()))
        {
            if (auth.equalsIgnoreCase("R") ? perm.length() == 0 || name.equalsIgnoreCase(perm)
                : name.equalsIgnoreCase(perm))
            {
                perms.remove(name);
            }
        }
        if (!auth.equalsIgnoreCase("R"))
        {
            perms.put(perm, auth.equalsIgnoreCase("D") ? "D" : "G");
            if (perm.equalsIgnoreCase("Read") || perm.equalsIgnoreCase("Select"))
            {
                condition = auth.equalsIgnoreCase("D") || cond == null ? "" : cond.trim();
            }
        }
        modified.add(target.m_id);
        if (perms.isEmpty())
        {
            return;
        }
        String repos = target.m_id.substring(0, 8);
        MdServer.SObj ace = m_v.create(m_v.newId(repos), "AccessControlEntry");
        ace.m_attrs.put("Name", "Entry for " + x.attr("Name"));
        created.add(ace.m_id);
        m_v.link(target.m_id, listName, ace.m_id);
        m_v.link(ace.m_id, "Identities", x.m_id);
        boolean readGrant = false;
        for (Map.Entry<String, String> p : perms.entrySet())
        {
            boolean grant = p.getValue().equals("G");
            readGrant |= grant && (p.getKey().equalsIgnoreCase("Read") || p.getKey().equalsIgnoreCase("Select"));
            m_v.link(ace.m_id, "Permissions", permission(repos, p.getKey(), grant ? "GRANT" : "DENY", created));
        }
        if (readGrant && condition.length() > 0)
        {
            MdServer.SObj pc = m_v.create(m_v.newId(repos), "PermissionCondition");
            pc.m_attrs.put("Name", "Condition for " + x.attr("Name"));
            pc.m_attrs.put("Text", condition);
            created.add(pc.m_id);
            m_v.link(ace.m_id, "AssociatedCondition", pc.m_id);
        }
    }
}

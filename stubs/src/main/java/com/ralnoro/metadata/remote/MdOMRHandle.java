/* Stand-in for the metadata server's connection handle (IOMI): a local CORBA object answering ISecurity_1_1,
   IPasswordControl and IServer from the in-memory server (MdAuth computes the authorizations). Passwords
   arrive encoded by com.ralnoro.util.SasPasswordString and are decoded here. */
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IPasswordControl;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.util.SasPasswordString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MdOMRHandle extends LocalObject implements IOMI, ISecurity_1_1, IPasswordControl, IServer
{
    private static final long serialVersionUID = 1L;
    private static final long DAY = 24L * 3600 * 1000;

    final MdFactory m_factory;
    final MdServer m_server;

    MdOMRHandle(MdFactory factory)
    {
        m_factory = factory;
        m_server = factory.m_server;
    }

    // ---------------------------------------------------------------- CORBA object

    public org.omg.CORBA.Object _duplicate()
    {
        return this;
    }

    /**
     * The body is empty, so releasing this handle frees nothing and leaves it usable. That
     * includes a security interface cast from it and released by
     * MdOMRConnection.closeISecurityConnection. A reference from a real ORB would instead be
     * released through its delegate.
     */
    public void _release()
    {
    }

    /**
     * The repository ID is matched by suffix against interfaces declared directly by this class or
     * a superclass (such as MdSecurityAdmin over this class). Any ID ending in "/" plus one of
     * their simple names and ":1.0" gives true, whatever its module prefix. Interfaces that those
     * interfaces only extend are not checked. Nothing is asked of a server. Standard CORBA _is_a
     * compares the full repository ID and also answers true for base interfaces.
     */
    public boolean _is_a(String repositoryId)
    {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
        {
            for (Class<?> i : c.getInterfaces())
            {
                if (repositoryId.endsWith("/" + i.getSimpleName() + ":1.0"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This always gives false and contacts nothing. On a real remote reference, _non_existent asks
     * the server and gives true once the object no longer exists.
     */
    public boolean _non_existent()
    {
        return false;
    }

    // ---------------------------------------------------------------- helpers

    MdServer.SObj connectedUser(MdAuth auth)
    {
        return auth.identity("Person", m_server.m_config.get("ConnectedUser"));
    }

    /** "" is the connected user; else "OMSOBJ:Type/FQID". */
    MdServer.SObj credential(MdAuth auth, String credential) throws InvalidCredHandle
    {
        MdServer.SObj x = credential == null || credential.length() == 0 ? connectedUser(auth)
            : m_server.get(credential.substring(credential.lastIndexOf('/') + 1));
        if (x == null || !MdServer.isA(x.m_type, "Identity"))
        {
            throw new InvalidCredHandle("No identity for the credential " + credential);
        }
        return x;
    }

    /** The object an "OMSOBJ:Type/FQID" URI names. */
    static MdServer.SObj resource(MdServer view, String uri) throws GenericError
    {
        MdServer.SObj o = uri == null ? null : view.get(uri.substring(uri.lastIndexOf('/') + 1));
        if (o == null)
        {
            throw new GenericError("The resource " + uri + " was not found.");
        }
        return o;
    }

    static String decode(String password) throws GenericError
    {
        try
        {
            return password != null && SasPasswordString.isEncoded(password) ? SasPasswordString.decode(password)
                : password;
        }
        catch (Exception e)
        {
            throw new GenericError("The password could not be decoded: " + e.getMessage());
        }
    }

    private static long toCorba(long millis)
    {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(millis);
        return DateConverter.javaToCorba(c);
    }

    private static String[][] rows(List<String[]> l)
    {
        return l.toArray(new String[l.size()][]);
    }

    // ---------------------------------------------------------------- ISecurity

    public void GetIdentity(String credential, StringHolder identity) throws GenericError
    {
        synchronized (m_server)
        {
            MdAuth auth = new MdAuth(m_server);
            String cred = credential == null ? "" : credential;
            MdServer.SObj x = null;
            if (cred.length() == 0)
            {
                x = connectedUser(auth);
            }
            else if (cred.toUpperCase().startsWith("LOGINID:"))
            {
                String userId = cred.substring(8);
                for (MdServer.SObj l : m_server.m_objs.values())
                {
                    List<String> owner = l.m_assocs.get("AssociatedIdentity");
                    if (l.m_type.equals("Login") && l.attr("UserID").equalsIgnoreCase(userId) && owner != null
                        && !owner.isEmpty())
                    {
                        x = m_server.get(owner.get(0));
                    }
                }
                String internal = "@" + m_server.m_config.get("PasswordAlias");
                if (x == null && userId.toLowerCase().endsWith(internal.toLowerCase()))
                {
                    String name = userId.substring(0, userId.length() - internal.length());
                    x = m_server.m_internal.containsKey(name.toLowerCase()) ? auth.identity("Person", name) : null;
                }
            }
            identity.value = x == null ? "UNKNOWN:" + cred : "OMSOBJ:" + x.m_type + "/" + x.m_id;
        }
    }

    public void IsAuthorized(String credential, String resource, String permission, StringHolder condition,
        BooleanHolder authorized) throws InvalidCredHandle, InvalidResourceSpec, GenericError
    {
        synchronized (m_server)
        {
            MdAuth auth = new MdAuth(m_server);
            MdServer.SObj x = credential(auth, credential);
            MdServer.SObj o = m_server.get(resource == null ? null : resource.substring(resource.lastIndexOf('/') + 1));
            if (o == null)
            {
                throw new InvalidResourceSpec("The resource " + resource + " was not found.");
            }
            String[] cond = new String[1];
            authorized.value = auth.authorized(x, o, permission, cond);
            condition.value = cond[0];
        }
    }

    public void GetAuthorizations(String type, String credential, String resource, String permissions,
        VariableArray2dOfStringHolder result) throws InvalidCredHandle, GenericError
    {
        synchronized (m_server)
        {
            MdAuth auth = new MdAuth(m_server);
            List<String[]> rows = new ArrayList<String[]>();
            if (type.equalsIgnoreCase("getInheritedPermissions"))
            {
                MdServer.SObj x = credential(auth, credential);
                MdServer.SObj o = resource(m_server, resource);
                for (String p : permissions.split(","))
                {
                    MdAuth.Dec d = auth.inherited(auth.levels(x), o, p.trim(), new HashSet<String>());
                    rows.add(new String[] {p.trim(), d == null ? "" : d.m_deny ? "DENY" : "GRANT"});
                }
            }
            else if (type.equalsIgnoreCase("getInheritedIdentities"))
            {
                for (String id : auth.inheritedIdentities(resource(m_server, resource), new HashSet<String>()))
                {
                    rows.add(new String[] {m_server.get(id).m_type, id});
                }
            }
            else if (type.equalsIgnoreCase("getCountNoSecurity"))
            {
                String repos = between(resource, "<Reposid>", "</Reposid>");
                String objType = between(resource, "<Type>", "</Type>");
                try
                {
                    for (MdServer.SObj o : m_server.find(repos, objType, 0x10, resource))
                    {
                        List<String> l = o.m_assocs.get(permissions);
                        rows.add(new String[] {o.m_id, String.valueOf(l == null ? 0 : l.size())});
                    }
                }
                catch (MdException e)
                {
                    throw new GenericError(e.getMessage());
                }
                if (rows.isEmpty())
                {
                    rows.add(new String[] {"", "0"});
                }
            }
            else if (type.equalsIgnoreCase("areLoginsProtected") && this instanceof MdSecurityAdmin)
            {
                rows.add(new String[] {"areLoginsProtected", "Y"});
            }
            else
            {
                throw new GenericError("Unknown authorization request " + type);
            }
            result.value = rows(rows);
        }
    }

    private static String between(String s, String start, String end)
    {
        int a = s.indexOf(start);
        int b = s.indexOf(end);
        return a < 0 || b < a ? "" : s.substring(a + start.length(), b).trim();
    }

    // ---------------------------------------------------------------- ISecurity_1_1

    public void GetInfo(String infoType, String options, String[][] parms, VariableArray2dOfStringHolder info)
        throws GenericError
    {
        synchronized (m_server)
        {
            MdAuth auth = new MdAuth(m_server);
            if (infoType.equalsIgnoreCase("SASPW_Alias"))
            {
                info.value = new String[][] {{"SASPW_Alias", m_server.m_config.get("PasswordAlias")}};
                return;
            }
            if (!infoType.equalsIgnoreCase("GetIdentityInfo"))
            {
                throw new GenericError("Unknown information type " + infoType);
            }
            int colon = options == null ? -1 : options.indexOf(':');
            MdServer.SObj x = colon < 0 ? connectedUser(auth)
                : auth.identity(options.substring(0, colon), options.substring(colon + 1));
            if (x == null)
            {
                throw new GenericError("No identity " + options);
            }
            info.value = new String[][] {{"IdentityName", x.attr("Name")}, {"IdentityType", x.m_type},
                {"IdentityId", x.m_id}, {"UserClass", auth.userClasses(x)}};
        }
    }

    public void GetApplicationActionsAuthorizations(String identity, String application, String[][] options,
        VariableArray2dOfStringHolder authorizations) throws GenericError
    {
        synchronized (m_server)
        {
            MdAuth auth = new MdAuth(m_server);
            MdServer.SObj role = m_server.get(identity.substring(identity.indexOf(':') + 1));
            MdServer.SObj app = m_server.get(application);
            if (role == null || app == null)
            {
                throw new GenericError("Unknown role or application: " + identity + " " + application);
            }
            boolean explicitOnly = false;
            for (String[] o : options)
            {
                explicitOnly |= Arrays.asList(o).contains("EXPLICITROLEACTIONS");
            }
            List<String> actions = new ArrayList<String>();
            List<String> trees = new ArrayList<String>(app.list("SoftwareTrees"));
            int top = trees.size();
            for (int i = 0; i < trees.size(); i++)
            {
                MdServer.SObj t = m_server.get(trees.get(i));
                if (t != null && (i >= top || t.attr("Name").equals("ApplicationActions")))
                {
                    for (String m : t.list("Members"))
                    {
                        if (m_server.get(m) != null && m_server.get(m).m_type.equals("ApplicationAction"))
                        {
                            actions.add(m);
                        }
                    }
                    trees.addAll(t.list("SubTrees"));
                }
            }
            Map<String, Integer> own = new LinkedHashMap<String, Integer>();
            own.put(role.m_id, 0);
            List<String[]> rows = new ArrayList<String[]>();
            for (String id : actions)
            {
                MdServer.SObj a = m_server.get(id);
                MdAuth.Dec d = explicitOnly ? auth.decide(auth.aces(a), own, "Execute", 0)
                    : auth.effective(auth.levels(role), a, "Execute", new HashSet<String>());
                rows.add(new String[] {a.attr("Name"), "Execute", d != null && !d.m_deny ? "Y" : "N",
                    String.valueOf(auth.bits(role, a, "Execute", false, new String[1])), app.m_id, a.m_id});
            }
            authorizations.value = rows(rows);
        }
    }

    private int policy(String name)
    {
        String v = m_server.m_config.get(name);
        return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
    }

    public void GetInternalLoginSitePolicies(IntHolder minPasswordLength, BooleanHolder digitRequired,
        BooleanHolder mixedCaseRequired, IntHolder historyListSize, IntHolder changeDelayInMins,
        IntHolder expirationDays, IntHolder failuresForLockout, IntHolder lockoutInMins, IntHolder daysToSuspension)
    {
        synchronized (m_server)
        {
            minPasswordLength.value = policy("MinPasswordLength");
            digitRequired.value = Boolean.parseBoolean(m_server.m_config.get("DigitRequired"));
            mixedCaseRequired.value = Boolean.parseBoolean(m_server.m_config.get("MixedCaseRequired"));
            historyListSize.value = policy("HistoryListSize");
            changeDelayInMins.value = policy("ChangeDelayMinutes");
            expirationDays.value = policy("ExpirationDays");
            failuresForLockout.value = policy("FailuresForLockout");
            lockoutInMins.value = policy("LockoutMinutes");
            daysToSuspension.value = policy("DaysToSuspension");
        }
    }

    private Map<String, String> account(String name, boolean required) throws GenericError
    {
        Map<String, String> a = m_server.m_internal.get(name == null ? "" : name.toLowerCase());
        if (a == null && required)
        {
            throw new GenericError("There is no internal account for " + name + ".");
        }
        if (a != null && flag(a, "LockedOut") && policy("LockoutMinutes") > 0
            && System.currentTimeMillis() - number(a, "LastLockout") > policy("LockoutMinutes") * 60000L)
        {
            a.put("LockedOut", "false");
            a.put("Failures", "0");
        }
        return a;
    }

    private static boolean flag(Map<String, String> a, String key)
    {
        return Boolean.parseBoolean(a.get(key));
    }

    private static long number(Map<String, String> a, String key)
    {
        String v = a.get(key);
        return v == null || v.length() == 0 ? 0 : Long.parseLong(v);
    }

    public void GetInternalLoginUserInfo(String name, BooleanHolder hasInternalLogin, BooleanHolder disabled,
        BooleanHolder bypassStrength, BooleanHolder bypassHistory, BooleanHolder useStdExpirationDays,
        IntHolder expirationDays, BooleanHolder bypassLockout, BooleanHolder bypassInactivitySuspension,
        BooleanHolder accountExpires, DateTimeHolder accountExpirationDate, DateTimeHolder lastPasswordChange,
        DateTimeHolder lastLogin, IntHolder failuresSinceLogin, DateTimeHolder lastLockout, BooleanHolder lockedOut,
        BooleanHolder passwordExpired, BooleanHolder suspended, BooleanHolder accountExpired) throws GenericError
    {
        synchronized (m_server)
        {
            Map<String, String> a = account(name, false);
            hasInternalLogin.value = a != null;
            a = a != null ? a : new LinkedHashMap<String, String>();
            long now = System.currentTimeMillis();
            disabled.value = flag(a, "Disabled");
            bypassStrength.value = flag(a, "BypassStrength");
            bypassHistory.value = flag(a, "BypassHistory");
            useStdExpirationDays.value = a.get("UseStdExpirationDays") == null || flag(a, "UseStdExpirationDays");
            expirationDays.value = (int)number(a, "ExpirationDays");
            bypassLockout.value = flag(a, "BypassLockout");
            bypassInactivitySuspension.value = flag(a, "BypassInactivitySuspension");
            accountExpires.value = flag(a, "AccountExpires");
            accountExpirationDate.value = number(a, "AccountExpirationDate");
            lastPasswordChange.value = toCorba(number(a, "LastPasswordChange"));
            lastLogin.value = toCorba(number(a, "LastLogin"));
            failuresSinceLogin.value = (int)number(a, "Failures");
            lastLockout.value = toCorba(number(a, "LastLockout"));
            lockedOut.value = flag(a, "LockedOut");
            int days = useStdExpirationDays.value ? policy("ExpirationDays") : expirationDays.value;
            passwordExpired.value = hasInternalLogin.value && days > 0
                && now - number(a, "LastPasswordChange") > days * DAY;
            int suspension = policy("DaysToSuspension");
            suspended.value = hasInternalLogin.value && suspension > 0 && !bypassInactivitySuspension.value
                && number(a, "LastLogin") > 0 && now - number(a, "LastLogin") > suspension * DAY;
            accountExpired.value = accountExpires.value
                && DateConverter.corbaToJavaGMT(accountExpirationDate.value).getTime() < now;
        }
    }

    /** Holds a new password to the site policy (unless the account bypasses strength or history checks). */
    private void checkPassword(Map<String, String> a, String password) throws GenericError
    {
        if (a == null || !flag(a, "BypassStrength"))
        {
            if (password.length() < policy("MinPasswordLength"))
            {
                throw new GenericError("The password must have at least " + policy("MinPasswordLength")
                    + " characters.");
            }
            if (Boolean.parseBoolean(m_server.m_config.get("DigitRequired")) && !password.matches(".*\\d.*"))
            {
                throw new GenericError("The password must contain a digit.");
            }
            if (Boolean.parseBoolean(m_server.m_config.get("MixedCaseRequired"))
                && (password.equals(password.toLowerCase()) || password.equals(password.toUpperCase())))
            {
                throw new GenericError("The password must mix upper and lower case letters.");
            }
        }
        if (a != null && !flag(a, "BypassHistory"))
        {
            List<String> history = new ArrayList<String>(Arrays.asList(String.valueOf(a.get("History")).split("\n")));
            history.add(0, a.get("Password"));
            if (history.subList(0, Math.min(history.size(), Math.max(1, policy("HistoryListSize")))).contains(password))
            {
                throw new GenericError("The password was used recently; choose another.");
            }
        }
    }

    private void storePassword(Map<String, String> a, String password)
    {
        if (a.get("Password") != null)
        {
            String history = a.get("Password") + (a.get("History") == null ? "" : "\n" + a.get("History"));
            a.put("History", history);
        }
        a.put("Password", password);
        a.put("LastPasswordChange", String.valueOf(System.currentTimeMillis()));
        a.put("Failures", "0");
    }

    public void SetInternalPassword(String name, String password) throws GenericError
    {
        synchronized (m_server)
        {
            if (new MdAuth(m_server).identity("Person", name) == null)
            {
                throw new GenericError("No user is named " + name + ".");
            }
            String plain = decode(password);
            Map<String, String> a = account(name, false);
            checkPassword(a, plain);
            if (a == null)
            {
                a = new LinkedHashMap<String, String>();
                a.put("Name", name);
                a.put("UseStdExpirationDays", "true");
                m_server.m_internal.put(name.toLowerCase(), a);
            }
            storePassword(a, plain);
        }
    }

    public void SetInternalLoginUserOptions(String name, boolean disabled, boolean bypassStrength,
        boolean bypassHistory, boolean useStdExpirationDays, int expirationDays, boolean bypassLockout,
        boolean bypassInactivitySuspension, boolean accountExpires, long accountExpirationDate) throws GenericError
    {
        synchronized (m_server)
        {
            Map<String, String> a = account(name, true);
            a.put("Disabled", String.valueOf(disabled));
            a.put("BypassStrength", String.valueOf(bypassStrength));
            a.put("BypassHistory", String.valueOf(bypassHistory));
            a.put("UseStdExpirationDays", String.valueOf(useStdExpirationDays));
            a.put("ExpirationDays", String.valueOf(expirationDays));
            a.put("BypassLockout", String.valueOf(bypassLockout));
            a.put("BypassInactivitySuspension", String.valueOf(bypassInactivitySuspension));
            a.put("AccountExpires", String.valueOf(accountExpires));
            a.put("AccountExpirationDate", String.valueOf(accountExpirationDate));
            if (bypassLockout)
            {
                a.put("LockedOut", "false");
                a.put("Failures", "0");
            }
        }
    }

    public void DeleteInternalLogin(String name) throws GenericError
    {
        synchronized (m_server)
        {
            account(name, true);
            m_server.m_internal.remove(name.toLowerCase());
        }
    }

    // ---------------------------------------------------------------- IPasswordControl

    public void ChangePassword(String userId, String oldPassword, String newPassword) throws GenericError
    {
        synchronized (m_server)
        {
            String alias = "@" + m_server.m_config.get("PasswordAlias");
            String name = userId.toLowerCase().endsWith(alias.toLowerCase())
                ? userId.substring(0, userId.length() - alias.length()) : userId;
            Map<String, String> a = account(name, true);
            if (flag(a, "Disabled") || (flag(a, "LockedOut") && !flag(a, "BypassLockout")))
            {
                throw new GenericError("The account " + userId + " is disabled or locked out.");
            }
            if (!decode(oldPassword).equals(a.get("Password")))
            {
                long failures = number(a, "Failures") + 1;
                a.put("Failures", String.valueOf(failures));
                if (policy("FailuresForLockout") > 0 && failures >= policy("FailuresForLockout")
                    && !flag(a, "BypassLockout"))
                {
                    a.put("LockedOut", "true");
                    a.put("LastLockout", String.valueOf(System.currentTimeMillis()));
                }
                throw new GenericError("The old password is not correct.");
            }
            if (policy("ChangeDelayMinutes") > 0
                && System.currentTimeMillis() - number(a, "LastPasswordChange") < policy("ChangeDelayMinutes") * 60000L)
            {
                throw new GenericError("The password was changed too recently.");
            }
            String plain = decode(newPassword);
            checkPassword(a, plain);
            storePassword(a, plain);
            a.put("LastLogin", String.valueOf(System.currentTimeMillis()));
        }
    }

    // ---------------------------------------------------------------- IServer

    public void Status(String request, StringHolder response, String options) throws GenericError
    {
        StringBuilder b = new StringBuilder();
        try
        {
            // Every element the request names is answered from the in-memory config map, and a
            // name with no entry gives an empty element. Repeated calls therefore return the same
            // text until that map changes, instead of reporting live server state. For example,
            // "<PlatformVersion/>" yields "<PlatformVersion>" followed by the configured value, or
            // nothing if none is set, and then "</PlatformVersion>".
            Element root = m_factory.getOMIUtil().parseXML("<Status>" + request + "</Status>").getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    String name = n.getNodeName();
                    String value = m_server.m_config.get(name);
                    b.append('<').append(name).append('>').append(value == null ? "" : value).append("</")
                        .append(name).append('>');
                }
            }
        }
        catch (MdException e)
        {
            throw new GenericError(e.getMessage());
        }
        response.value = b.toString();
    }
}

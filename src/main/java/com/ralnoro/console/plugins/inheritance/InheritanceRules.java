package com.ralnoro.console.plugins.inheritance;

import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SecurityRule;
import com.ralnoro.metadata.remote.SecurityTypeContainmentRule;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class that builds and caches the security containment rules that are defined at the java type level.
 *
 */
public class InheritanceRules
{
    /** Security rule to ignore a supertype's containment rules */
    public static final String IGNORE_SUPERCLASS = "IGNORE_SUPERCLASS:";

    /** Security rule that is used to identify a metadata type association */
    public static final String ASSOCIATION = "ASSOCIATION:";

    /** Rules objects cached into this map */
    private static Map m_sRulesMap = null;

    /**
     * Main accessor method and will maintain a single initialization of all containment rules for the console.
     *
     * @param typeName the type name to look up; a package qualified name is shortened to its simple name
     * @return All rule objects found for the type, or an empty array if there are none.
     */
    public static SecurityRule[] getInheritanceRules(String typeName)
    {
        // The map is built on the first lookup and reused by every later call until refresh()
        // reads the repository again.
        if ( null == m_sRulesMap )
        {
            initialize();
        }

        // Shorten the type name to just type portion (not package qualified)
        int index = typeName.lastIndexOf('.');
        // Keys are simple type names, so "com.ralnoro.metadata.remote.Tree" is looked up as "Tree". A
        // name with no dot is used unchanged.
        String name = typeName;
        if ( index > -1 )
        {
            name = typeName.substring(index+1);
        }

        if ( null == m_sRulesMap )
        {
            return new SecurityRule[0];
        }
        List rules = (List)m_sRulesMap.get(name);
        if ( null == rules )
        {
            // A type with no cached rules yields an empty array, never null, so callers can loop
            // over the result without checking.
            return new SecurityRule[0];
        }
        // Each call returns a new array, so a caller can change it without touching the cached
        // list.
        SecurityRule[] rulesArray = new SecurityRule[ rules.size() ];
        rules.toArray(rulesArray);
        return rulesArray;
    }

    /**
     * Method to return the names of all the allowable associations that can be parents to this type.  It will make
     * a best attempt to build up a list of all possible association names as defined by all super type
     * rules.
     *
     * @param metadataClass object to derive the various super classes from
     * @return Array of all strings identifying possible association names
     */
    public static String[] getInheritanceAssociationNames(Class metadataClass)
    {
        // Names are collected in the order getAllInterfaces returns the types. A name defined on
        // several types appears once for each.
        List associationNamesList = new ArrayList();

        // Loop through all interfaces until either 1) you encounter Root object
        // 2) you find a rule specifying that super type rules are ignored for this type
        Class[] types = getAllInterfaces(metadataClass);
        // Order matters here. The walk stops after the first type named "Root" or the first
        // carrying IGNORE_SUPERCLASS, so interfaces listed after it add nothing.
        for ( int j = 0; j < types.length; j++ )
        {
            SecurityRule[] rulesArray = getInheritanceRules(types[j].getName());
            String typeName = types[j].getName();
            int index = types[j].getName().lastIndexOf('.');
            if ( index != -1 )
            {
                typeName = typeName.substring(index+1);
            }
            boolean ignoreSuperClass = false;
            for ( int i = 0; i < rulesArray.length; i++ )
            {
                String rule;
                try
                {
                    rule = rulesArray[i].getRule();
                }
                catch (RemoteException e)
                {
                    // A rule whose text can't be read is skipped, and the remaining rules of this
                    // type are still examined.
                    Workspace.handleRemoteException(e);
                    continue;
                }
                // The ignore marker must match the whole rule text, ignoring case. Association
                // rules need only the exact-case prefix.
                if ( rule.equalsIgnoreCase(IGNORE_SUPERCLASS) )
                {
                    ignoreSuperClass = true;
                }
                else if ( rule.startsWith(ASSOCIATION) )
                {
                    // found association rule so add it to list
                    int indexOfColon = rule.indexOf(":");
                    // The name is everything after the first colon. For example,
                    // "ASSOCIATION:Members" gives "Members", and any later colons stay in the
                    // name.
                    associationNamesList.add(rule.substring(indexOfColon+1));
                }
            }
            // The stop test runs after this type's rules are read, so the stopping type's own
            // association names are still included.
            if ( typeName.equals("Root") || ignoreSuperClass )
            {
                break;
            }
        }
        String[] namesArray = new String[ associationNamesList.size() ];
        associationNamesList.toArray(namesArray);
        return namesArray;
    }

    /**
     * Get all interfaces (not the classes, only the interfaces) of a given class.
     *
     * @param cls the class for which to get all interfaces
     * @return all interfaces for the given class
     */
    public static Class[] getAllInterfaces(Class cls)
    {
        List allInterfacesList = new ArrayList();
        // An interface passed in is listed first, ahead of the interfaces it extends. For a class,
        // only its interfaces are listed.
        if (cls.isInterface())
        {
            allInterfacesList.add(cls);
        }
        Class[] intfs = cls.getInterfaces();
        for (int i = 0; i < intfs.length; i++)
        {
            getAllInterfacesIntoList(intfs[i], allInterfacesList);
        }
        Class[] intfsArray = new Class[allInterfacesList.size()];
        allInterfacesList.toArray(intfsArray);
        return intfsArray;
    }

    private static void getAllInterfacesIntoList(Class cls, List interfacesClassList)
    {
        // The contains() check keeps each interface once even when several paths reach it.
        if (!interfacesClassList.contains(cls))
        {
            interfacesClassList.add(cls);
        }
        Class[] intfs = cls.getInterfaces();
        if (intfs.length != 0)
        {
            for (int i = 0; i < intfs.length; i++)
            {
                if (!interfacesClassList.contains(intfs[i]))
                {
                    interfacesClassList.add(intfs[i]);
                }
                getAllInterfacesIntoList(intfs[i], interfacesClassList);
            }
        }
    }
    /**
     * Initialize all rules into map
     */
    private static void initialize()
    {
        try
        {
            // Rules are always read from the default repository of the console's workspace.
            String reposID = MainConsole.getWorkspace().getDefaultRepository().getId();
            List securityRules = null;
            securityRules = Workspace.getMdFactory().
                getOMIUtil().
                    getMetadataObjectsSubset(
                        Workspace.getMdFactory().getStore(),
                        reposID, "SecurityTypeContainmentRule",
                        264,
                        "");

            // The query is repeated with the other flag value only when the first one returns no
            // rules.
            if ( securityRules.isEmpty() )
            {
                securityRules = Workspace.getMdFactory().
                        getOMIUtil().
                            getMetadataObjectsSubset(
                                Workspace.getMdFactory().getStore(),
                                reposID, "SecurityTypeContainmentRule",
                                8456,
                                "");
            }

            // Init the hashmap
            m_sRulesMap = new HashMap(securityRules.size());

            // Will hash by the TYPE
            Iterator iter = securityRules.iterator();
            while ( iter.hasNext() )
            {
                SecurityTypeContainmentRule sRule = (SecurityTypeContainmentRule)iter.next();

                // List by type
                List typeRuleList = (List)m_sRulesMap.get(sRule.getTypeName());
                // Rules with a non-blank type are skipped, so only type-level rules are cached.
                // The type must be non-null, because trim() is called on it.
                if ( sRule.getType().trim().length() > 0 )
                {
                    // association type rule
                    continue;
                }

                // A list is created on the first rule seen for a type, so every key in the map
                // holds at least one rule.
                if ( null == typeRuleList )
                {
                    typeRuleList = new ArrayList(3);
                    m_sRulesMap.put(sRule.getTypeName(), typeRuleList);
                }

                // Add to this type's list
                typeRuleList.add(sRule);
            }

        }
        catch (MdException e)
        {
            // A metadata or remote failure is only logged, and no exception reaches the caller.
            Workspace.getDefaultLogger().error(e.getMessage());
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
        }

    }

    /**
     * Allows the triggering of cache to be refreshed.
     */
    public static void refresh()
    {
        // If the repository read fails before the new map is created, the previous map stays in
        // use.
        initialize();
    }
}

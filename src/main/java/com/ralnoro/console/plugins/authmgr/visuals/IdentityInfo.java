package com.ralnoro.console.plugins.authmgr.visuals;

/** This class represents and ID in the ISECPermissionsTree
 *  as well as the leaves, and holds the id name, type and
 *  its permission condition. IdentityInfo objects can be a
 *  User Identity, A Group Identity, or an Identitities Object
 *
 */
public class IdentityInfo {
	/** The name of the identity. */
	private String m_name;
	
	
	
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	
	/** The type of the Identitity (User, Group, or Identities). */
	private String m_type;
	
	public String getType() {
		return m_type;
	}
	public void setType(String type) {
		m_type = type;
	}
	
	
	/** The permission condition for this identitiy, may be null. */
	private String m_permCondition;
	public void setPermCondition(String m_permCondition) {
		this.m_permCondition = m_permCondition;
	}
	public String getPermCondition() {
		return m_permCondition;
	}
	
	/** Create a new IdentityInfo object */
	public IdentityInfo(String name, String type, String displayName, String condition, String identityOrigin, String userClass) {
		// type must be non-null, because equalsIgnoreCase is called on it below.
		m_name = name;
		m_type = type;
		// A type of "Role" in any letter case marks a role. setIsRole can change this later.
		m_isRole = type.equalsIgnoreCase("Role") ? true : false;
		m_displayName = displayName;
		m_identityOrigin = identityOrigin;
		m_userClasses = userClass;
		
		setPermCondition( condition );

	}
	
	/**
	 * Field initializers run before the constructor body, so the constructor's identityOrigin
	 * argument, even null, always replaces "".
	 */
	private String m_identityOrigin = "";
	private boolean m_isRole = false;
	private String m_displayName;
	private String m_userClasses;

	
	// Operations
	/**
	 * Need to override the equals() and hashcode() ops so that two
	 * objects with the same name AND type are considered equal.
	 */

	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		if (o instanceof IdentityInfo == false)
			return false;

		IdentityInfo info = (IdentityInfo)o;
		// Name and type are compared ignoring case. Condition, display name, origin and user
		// classes do not affect equality.
		return (
				info.getType().equalsIgnoreCase(m_type)
				&& info.getName().equalsIgnoreCase(m_name)
		); 
	}
	public int hashCode()
	{
		return caseInsensitiveHash(m_name) + caseInsensitiveHash(m_type);
	}
	private static int caseInsensitiveHash(String s)
	{
		int h = 0;
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}
	public boolean hasPermissionCondition(){
		// A null or empty condition counts as no condition.
		return ( (m_permCondition != null) && (m_permCondition.length() > 0) ); 
	}
	public void setIsRole(boolean m_isRole) {
		this.m_isRole = m_isRole;
	}
	public boolean isRole() {
		return m_isRole;
	}
	public String getDisplayName() {
		// Falls back to the name when the display name is null or empty.
		return ( (m_displayName != null) && (m_displayName.length() > 0) ) ? m_displayName : m_name;
	}
	public String getIdentityOrigin() {
		return m_identityOrigin;
	}
	public void setIdentityOrigin(String origin) {
		m_identityOrigin = origin;
	}
	public String getUserClasses() {
		return m_userClasses;
	}
	public void setUserClasses(String classes) {
		m_userClasses = classes;
	}
	public boolean isUnrestricted() {
		// A substring match on m_userClasses, which must be non-null. Any class list containing
		// the word matches.
		return ( m_userClasses.indexOf("Unrestricted") != -1 );
	}
	public boolean isUserAdmin() {
		return ( m_userClasses.indexOf("IdentityAdmin") != -1 );
	}
	
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: an archive entry, folder or document. Its id is 0 until it is checked in.
 */
public class Sord implements Serializable
{
	public int id;
	public String guid;
	public int parentId;
	public String name;
	public int mask;
	public int path;
	public SordDetails details = new SordDetails();
	public AclItem[] aclItems = new AclItem[0];

	public int getId()
	{
		return id;
	}

	public String getGuid()
	{
		return guid;
	}

	public int getMask()
	{
		return mask;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getPath()
	{
		return path;
	}

	public SordDetails getDetails()
	{
		return details;
	}

	public void setAclItems(AclItem[] aclItems)
	{
		this.aclItems = aclItems;
	}
}

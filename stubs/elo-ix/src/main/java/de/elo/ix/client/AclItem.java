// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: one access control entry of an entry.
 */
public class AclItem implements Serializable
{
	public int type;
	public String name;
	public int access;

	public void setType(int type)
	{
		this.type = type;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setAccess(int access)
	{
		this.access = access;
	}
}

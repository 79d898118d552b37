// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the members an EditInfo is asked for, and those of its entry.
 */
public class EditInfoZ implements Serializable
{
	public long members;
	public long sordMembers;

	public EditInfoZ(long members, long sordMembers)
	{
		this.members = members;
		this.sordMembers = sordMembers;
	}
}

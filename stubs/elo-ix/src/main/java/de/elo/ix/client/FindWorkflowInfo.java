// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: what a workflow search looks for.
 */
public class FindWorkflowInfo implements Serializable
{
	public int type;

	public void setType(int type)
	{
		this.type = type;
	}
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: a workflow.
 */
public class WFDiagram implements Serializable
{
	public String name;

	public String getName()
	{
		return name;
	}
}

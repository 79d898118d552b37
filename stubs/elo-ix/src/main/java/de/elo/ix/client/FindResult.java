// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the workflows a search found.
 */
public class FindResult implements Serializable
{
	public WFDiagram[] workflows = new WFDiagram[0];

	public WFDiagram[] getWorkflows()
	{
		return workflows;
	}
}

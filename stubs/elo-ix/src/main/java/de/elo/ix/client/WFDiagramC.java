// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

/**
 * Stand-in: the member selectors of a workflow.
 */
public class WFDiagramC
{
	public static final long mbAll = -1;
}

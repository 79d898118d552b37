// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

/**
 * Stand-in: the workflow types.
 */
public class WFTypeC
{
	public static final int TEMPLATE = 2;
}

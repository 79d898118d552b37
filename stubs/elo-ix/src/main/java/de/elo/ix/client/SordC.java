// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

/**
 * Stand-in: the member selectors of an entry.
 */
public class SordC
{
	public static final long mbAll = -1;
	public static final long mbLean = 3;
	public static final long mbMin = 1;
}

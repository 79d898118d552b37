// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

/**
 * Stand-in: the lock constants.
 */
public class LockC
{
	public static final long NO = 0;
}

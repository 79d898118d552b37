// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the server's access rights.
 */
public class AccessC implements Serializable
{
	public int lurAll;

	public int getLUR_ALL()
	{
		return lurAll;
	}
}

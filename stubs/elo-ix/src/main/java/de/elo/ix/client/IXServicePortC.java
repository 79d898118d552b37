// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the server's constants.
 */
public class IXServicePortC implements Serializable
{
	public AccessC access = new AccessC();

	public AccessC getACCESS()
	{
		return access;
	}
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the name of a mask.
 */
public class MaskName implements Serializable
{
	public String name;

	public String getName()
	{
		return name;
	}
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: a mask of the server.
 */
public class DocMask implements Serializable
{
	public int id;
	public String name;
	public DocMaskDetails details = new DocMaskDetails();

	public String getName()
	{
		return name;
	}

	public DocMaskDetails getDetails()
	{
		return details;
	}
}

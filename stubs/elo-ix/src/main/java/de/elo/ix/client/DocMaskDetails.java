// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: whether a mask is for documents or for folders only.
 */
public class DocMaskDetails implements Serializable
{
	public boolean documentMask;

	public boolean isDocumentMask()
	{
		return documentMask;
	}
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: an entry as checked out or created, with its document and the server's mask names.
 */
public class EditInfo implements Serializable
{
	public Sord sord;
	public Document document;
	public MaskName[] maskNames = new MaskName[0];

	public Sord getSord()
	{
		return sord;
	}

	public Document getDocument()
	{
		return document;
	}

	public void setDocument(Document document)
	{
		this.document = document;
	}

	public MaskName[] getMaskNames()
	{
		return maskNames;
	}
}

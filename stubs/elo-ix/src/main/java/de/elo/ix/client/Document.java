// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the versions of a document, newest first.
 */
public class Document implements Serializable
{
	public DocVersion[] docs = new DocVersion[0];

	public DocVersion[] getDocs()
	{
		return docs;
	}

	public void setDocs(DocVersion[] docs)
	{
		this.docs = docs;
	}
}

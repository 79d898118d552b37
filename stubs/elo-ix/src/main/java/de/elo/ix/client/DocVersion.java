// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: one version of a document; its URL is where its bytes are uploaded and read.
 */
public class DocVersion implements Serializable
{
	public String ext;
	public int pathId;
	public int encryptionSet;
	public String url;
	public String uploadResult;

	public void setExt(String ext)
	{
		this.ext = ext;
	}

	public void setPathId(int pathId)
	{
		this.pathId = pathId;
	}

	public void setEncryptionSet(int encryptionSet)
	{
		this.encryptionSet = encryptionSet;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUploadResult(String uploadResult)
	{
		this.uploadResult = uploadResult;
	}
}

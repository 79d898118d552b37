// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the details of an entry.
 */
public class SordDetails implements Serializable
{
	public int encryptionSet;
	public int archivingMode;

	public int getEncryptionSet()
	{
		return encryptionSet;
	}

	public void setArchivingMode(int archivingMode)
	{
		this.archivingMode = archivingMode;
	}
}

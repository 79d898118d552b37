// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: code and text of an error message "[ELOIX:code]text".
 */
public class IXExceptionData implements Serializable
{
	public int code;
	public String message;
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.utils.net;

/**
 * Stand-in: an error of the index server or of the way to it.
 */
public class RemoteException extends Exception
{
	public RemoteException(String message)
	{
		super(message);
	}

	public RemoteException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

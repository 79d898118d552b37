// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import de.elo.utils.net.RemoteException;

import java.io.IOException;
import java.net.URL;

/**
 * Stand-in: makes the connections to the index server at one URL.
 */
public class IXConnFactory
{
	private final String url;

	/**
	 * Throws when the server does not answer at the URL.
	 */
	public IXConnFactory(String url, String appName, String appVersion) throws RemoteException
	{
		this.url = url;
		try
		{
			new URL(url).openStream().close();
		}
		catch (IOException ex)
		{
			throw new RemoteException("No index server answers at " + url, ex);
		}
	}

	/**
	 * Logs in.
	 */
	public IXConnection create(String user, String password, String computerName, String runAs) throws RemoteException
	{
		LoginResult loginResult = (LoginResult) IXConnection.call(url, null, "login", new Object[] {user, password, computerName, runAs});
		return new IXConnection(url, loginResult);
	}
}

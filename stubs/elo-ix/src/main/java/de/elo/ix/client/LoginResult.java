// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the answer to a login, with the ticket that later calls send.
 */
public class LoginResult implements Serializable
{
	public String ticket;
	public int ticketLifetime;
	public ClientInfo clientInfo = new ClientInfo();

	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}

	public int getTicketLifetime()
	{
		return ticketLifetime;
	}
}

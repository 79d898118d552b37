// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import java.io.Serializable;

/**
 * Stand-in: the client data of a session.
 */
public class ClientInfo implements Serializable
{
}

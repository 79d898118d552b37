// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

/**
 * Stand-in: what a checkout or a new entry brings along.
 */
public class EditInfoC
{
	public static final EditInfoZ mbSord = new EditInfoZ(1, SordC.mbAll);
	public static final EditInfoZ mbSordDoc = new EditInfoZ(3, SordC.mbAll);
	public static final EditInfoZ mbSordDocAtt = new EditInfoZ(7, SordC.mbAll);
}

// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import de.elo.utils.net.RemoteException;

/**
 * Stand-in: the calls on the index server. An objId is an id, a GUID or "ARCPATH:" and a path
 * whose first character separates its names.
 */
public interface IXService
{
	ServerInfo getServerInfo() throws RemoteException;

	IXServicePortC getConstants() throws RemoteException;

	/**
	 * Renews the ticket.
	 */
	void alive() throws RemoteException;

	/**
	 * Ends the session: the ticket is no longer accepted.
	 */
	void logout() throws RemoteException;

	IXExceptionData parseException(String msg) throws RemoteException;

	EditInfo checkoutSord(String objId, EditInfoZ editInfoZ, long lock) throws RemoteException;

	EditInfo checkoutDoc(String objId, String docId, EditInfoZ editInfoZ, long lock) throws RemoteException;

	EditInfo createSord(String parentId, String mask, EditInfoZ editInfoZ) throws RemoteException;

	EditInfo createDoc(String parentId, String mask, String docTemplate, EditInfoZ editInfoZ) throws RemoteException;

	int checkinSord(Sord sord, long sordMembers, long lock) throws RemoteException;

	/**
	 * Gives each version the URL to upload its bytes to.
	 */
	Document checkinDocBegin(Document document) throws RemoteException;

	/**
	 * Stores the entry and adds the uploaded versions to it.
	 */
	Document checkinDocEnd(Sord sord, long sordMembers, Document document, long lock) throws RemoteException;

	DocMask checkoutDocMask(String maskId, long members, long lock) throws RemoteException;

	FindResult findFirstWorkflows(FindWorkflowInfo findInfo, int max, long members) throws RemoteException;
}

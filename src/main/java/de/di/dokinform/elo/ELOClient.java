/*
 * Wraps an index-server client session: the constructors read connection settings, init() builds a
 * connection factory, login() opens a session, and alive() keeps it in use by renewing the ticket.
 * The session is kept in shared fields (_connection, connected, bestBefore), which the other
 * methods use. getSord, getDocument and createPath look up or build folder paths. saveSubscription
 * and saveStatus use them to store a local file as a document version. getMasks and
 * getTemplateNames fetch document masks and workflow templates once and cache them in fields for
 * later calls.
 */
package de.di.dokinform.elo;

import de.elo.ix.client.AclItem;
import de.elo.ix.client.ClientInfo;
import de.elo.ix.client.DocMask;
import de.elo.ix.client.DocMaskC;
import de.elo.ix.client.DocVersion;
import de.elo.ix.client.Document;
import de.elo.ix.client.EditInfo;
import de.elo.ix.client.EditInfoC;
import de.elo.ix.client.EditInfoZ;
import de.elo.ix.client.FindResult;
import de.elo.ix.client.FindWorkflowInfo;
import de.elo.ix.client.IXConnFactory;
import de.elo.ix.client.IXConnection;
import de.elo.ix.client.IXExceptionData;
import de.elo.ix.client.IXServicePortC;
import de.elo.ix.client.LockC;
import de.elo.ix.client.LoginResult;
import de.elo.ix.client.MaskName;
import de.elo.ix.client.ServerInfo;
import de.elo.ix.client.Sord;
import de.elo.ix.client.SordC;
import de.elo.ix.client.WFDiagram;
import de.elo.ix.client.WFDiagramC;
import de.elo.ix.client.WFTypeC;
import de.elo.utils.net.RemoteException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class ELOClient
{
	/**
	 * Filled from the login result on each successful login().
	 */
	public ClientInfo clientInfo;
	private String connectionUrl;
	private String userName = "";
	private String password = "";
	private String runAs = null;
	/**
	 * Constants read from the server at login; getServicePort() logs in first when there is no
	 * session.
	 */
	protected IXServicePortC ixConstants;
	protected LoginResult loginResult = null;
	protected boolean connected = false;
	/**
	 * Joins path components in every "ARCPATH:" lookup and in the paths built below.
	 */
	public final static String PATH_SEP = "\ufffd";
	private Logger logger;
	public final static String basePath = PATH_SEP + "Administration" + PATH_SEP + "DOKinform" + PATH_SEP + "NOTIFYagent";
	/**
	 * Mask passed for every folder and document created by saveSubscription and saveStatus.
	 */
	private final static String documentMask = "0";
	/**
	 * Caches for getMasks and getTemplateNames; null means not yet loaded, or the last load
	 * failed.
	 */
	private List<DocMask> masks;
	private HashMap<String, DocMask> masksMap;
	private List<WFDiagram> templates;
	private HashMap<String, WFDiagram> templatesMap;
	protected boolean initialized = false;
	protected IXConnFactory _factory;
	protected IXConnection _connection;
	/**
	 * Deadline in System.nanoTime() units after which alive() sends a ping to the server.
	 */
	private long bestBefore;

	public ELOClient()
	{
		logger = Logger.getLogger("ELOClient");
	}

	public ELOClient(Logger logger)
	{
		this.logger = logger;
	}

	public ELOClient(Properties settings)
	{
		this(settings, Logger.getLogger("ELOClient"));
	}

	/**
	 * Reads the three IndexServer.* keys and calls init(), so this constructor blocks until the
	 * factory can be created.
	 */
	public ELOClient(Properties settings, Logger logger)
	{
		this.logger = logger;
		connectionUrl = settings.getProperty("IndexServer.URL");
		userName = settings.getProperty("IndexServer.User");
		password = settings.getProperty("IndexServer.Password");
		init();
	}

	/**
	 * Tries to create the connection factory every 10 s until it succeeds, so the caller waits
	 * indefinitely while the server URL cannot be used. The factory is made only once; a later
	 * setConnectionUrl() does not change it.
	 */
	public void init()
	{
		if (initialized)
		{
			logger.warn("ELOClient already initialized");
			return;
		}
		logger.info("init() eloclient");
		while (!initialized)
		{
			try
			{
				if (!initialized)
				{
					logger.debug("init() creating factory");
					if (_factory == null)
					{
						_factory = new IXConnFactory(getConnectionUrl(), "", "");
					}
					logger.debug("factory created");
					initialized = true;
				}
				else
				{
					return;
				}
			}
			catch (Exception ex)
			{
				logger.error("Cannot connect to elo indexserver, DokInformjar");
				logger.error("Please secure the elo indexserver is runing");
				logger.error(ex, ex);
				logger.info("If the url, user or password is wrong, please correct it in config.properties file and restart the service");
				logger.info("Try to reconnect in 10 seconds");
				try
				{
					Thread.sleep(10000);
				}
				catch (InterruptedException ex1)
				{
					// An interrupt is only logged; the loop keeps retrying.
					logger.error("Error while sleeping in between factory creation atempts", ex1);
				}
			} // ende try
		} // ende while not initialized
		logger.debug("init() end");
	}

	/**
	 * Logs in when there is no connection object yet, then asks the server for its info.
	 */
	public ServerInfo getServerInfo() throws RemoteException, IllegalStateException
	{
		logger.info("serverInfo");
		if (_connection == null)
		{
			login();
		}
		return _connection.ix().getServerInfo();

	}

	public void close()
	{
		if (connected)
		{
			logoff();
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Logs in first when the connected flag is false.
	 */
	public IXServicePortC getServicePort() throws RemoteException
	{
		if (!connected)
		{
			login();
		}
		return ixConstants;
	}

	private String getSystemTimeZone()
	{
		return TimeZone.getDefault().getID();
	}

	private String getLocalHost() throws UnknownHostException
	{
		// default machine name
		return InetAddress.getLocalHost().getHostName();
	}

	// login
	public void login() throws RemoteException
	{
		if (_factory == null)
		{
			logger.info("login");
			init();
		}
		try
		{
			// The session runs as runAs when it is set; the third argument is passed as an empty
			// string.
			_connection = _factory.create(getUserName(), getPassword(), "", this.runAs);
			ixConstants = _connection.ix().getConstants();
			loginResult = _connection.getLoginResult();
			clientInfo = loginResult.getClientInfo();
			logger.info("succesfull login");
		}
		catch (Exception ex)
		{
			// Dropping the connection means a later getServerInfo() tries to log in again.
			_connection = null;
			throw new RemoteException("Unable to login due to a network problem", ex);
		}
		// connected and bestBefore are set only after every login step has succeeded.
		connected = true;
		bestBefore = calculateBestBefore();
	}

	/**
	 * Logs the session out, drops the connection reference and clears the connected flag, so the
	 * next call logs in again.
	 */
	public void logoff()
	{
		// logout
		if (_connection != null)
		{
			try
			{
				_connection.logout();
			}
			catch (RemoteException ex)
			{
				logger.warn("Logout failed", ex);
			}
			_connection = null;
		}
		connected = false;
	}

	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
		logoff();
	}

	/**
	 * Returns 0 when disconnected, which makes calculateBestBefore() return the current time.
	 */
	public int getTicketLifeTime()
	{
		if (!connected)
		{
			return 0;
		}
		return loginResult.getTicketLifetime();
	}

	/**
	 * Cheap to call often: it only contacts the server once bestBefore has passed. When
	 * disconnected it logs in instead and returns.
	 */
	public void alive() throws RemoteException
	{
		if (!connected)
		{
			login();
			return;
		}
		try
		{
			if (bestBefore < System.nanoTime())
			{
				_connection.ix().alive();
				bestBefore = calculateBestBefore();
			}
		}
		catch (RemoteException rex)
		{
			String message = rex.getMessage();
			// Only this error code clears the flag, so the next call logs in again; any other
			// remote error is swallowed and the session is still treated as open.
			if (message.contains("[ELOIX:2001]"))
			{
				connected = false;
			}
		}
	}

	public String getConnectionUrl()
	{
		return connectionUrl;
	}

	public void setConnectionUrl(String connectionUrl)
	{
		this.connectionUrl = connectionUrl;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getRunAs()
	{
		return this.runAs;
	}

	public void setRunAs(String userName)
	{
		this.runAs = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Uses the current connection, so a login must have happened first.
	 */
	public IXExceptionData parseException(String msg) throws RemoteException
	{
		return _connection.ix().parseException(msg);
	}

	/**
	 * Example: a ticket lifetime of 600 s gives 600,000,000 us, then 600,000,000,000 ns; nine
	 * tenths of that is 540,000,000,000 ns, so the ping is due 540 s after now.
	 */
	private long calculateBestBefore()
	{
		long us = getTicketLifeTime() * 1000L * 1000; // sec to us
		// To the nanoseconds of System.nanoTime(): 1 s is 1,000,000 us or 1,000,000,000 ns.
		long ns = us * 1000;
		// The ticket is renewed once nine tenths of its lifetime have passed.
		return System.nanoTime() + (ns * 9) / 10;
	}

	/**
	 * Looks the object up by archive path without locking it; a message containing "ELOIX:50"
	 * gives null, and any other error is rethrown wrapped.
	 */
	public Sord getSord(String path) throws RemoteException
	{
		try
		{
			return _connection.ix().checkoutSord("ARCPATH:" + path, EditInfoC.mbSord, LockC.NO).getSord();
		}
		catch (RemoteException rex)
		{
			if (rex.getMessage().contains("ELOIX:50"))
			{
				return null;
			}
			throw new RemoteException("Unable to retrieve sord from ELO!", rex);
		}
	}

	/**
	 * Checks out the object with the given id, with sord and document data and no lock; it applies
	 * the same null rule as getSord.
	 */
	public EditInfo getDocument(int objId) throws RemoteException
	{
		try
		{
			return _connection.ix().checkoutDoc(Integer.toString(objId), null, EditInfoC.mbSordDoc, LockC.NO);
		}
		catch (RemoteException rex)
		{
			if (rex.getMessage().contains("ELOIX:50"))
			{
				return null;
			}
			throw new RemoteException("Unable to retrieve sord from ELO!", rex);
		}
	}

	/**
	 * Walks the destination one component at a time and creates each folder that is missing.
	 * Synchronized so two calls on this client do not create the same folder twice. The
	 * destination must start with a separator, which substring(1) drops. Example:
	 * separator+"A"+separator+"B" gives components "A" and "B" and looks up separator+"A", then
	 * separator+"A"+separator+"B".
	 */
	protected synchronized Sord createPath(String destination, String userName, String mask) throws RemoteException
	{
		String[] pathComponents = destination.substring(1).split(PATH_SEP);
		String path = "";
		EditInfo info = null;
		Sord parent = null;
		for (int i = 0; i < pathComponents.length; i++)
		{
			// The lookup path and a newly created folder's name use the trimmed component.
			path += PATH_SEP + pathComponents[i].trim();
			info = null;
			try
			{
				info = _connection.ix().checkoutSord("ARCPATH:" + path, EditInfoC.mbSord, LockC.NO);
			}
			catch (RemoteException rex)
			{
				// A lookup failure with the "ELOIX:50" code leaves info null, which means the
				// folder is created below.
				if (!rex.getMessage().contains("ELOIX:50"))
				{
					throw new RemoteException("Unable to create structure path '" + path + "' for document!");
				}
			}
			if (info == null)
			{
				if (parent == null)
				{
					// Top-level folders go under object "1"; with no mask given, they get an empty
					// mask, and deeper folders take their parent's mask.
					if (mask == null)
					{
						info = _connection.ix().createSord("1", "", EditInfoC.mbSord);
					}
					else
					{
						info = _connection.ix().createSord("1", mask, EditInfoC.mbSord);
					}
				}
				else
				{
					if (mask == null)
					{
						info = _connection.ix().createSord(parent.getGuid(), Integer.toString(parent.getMask()), EditInfoC.mbSord);
					}
					else
					{
						info = _connection.ix().createSord(parent.getGuid(), mask, EditInfoC.mbSord);
					}
				}
				parent = info.getSord();
				parent.setName(pathComponents[i].trim());
				// The first entry sets only type 100; the second gives the named user the
				// full-access value from the server constants.
				AclItem[] aclItems = new AclItem[2];
				aclItems[0] = new AclItem();
				aclItems[0].setType(100);
				aclItems[1] = new AclItem();
				aclItems[1].setName(userName);
				aclItems[1].setAccess(getServicePort().getACCESS().getLUR_ALL());
				parent.setAclItems(aclItems);
				_connection.ix().checkinSord(parent, SordC.mbAll, LockC.NO);
			}
			else
			{
				parent = info.getSord();
			}
		}
		// Reached only when the split yields no components, so no folder was found or created.
		if (info == null)
		{
			throw new RemoteException("Unable to create structure path for document!");
		}
		parent = info.getSord();
		return parent;
	}

	/**
	 * Stores the file as the single version of a document named name, inside a folder named name
	 * under basePath/user. The user folder is created if it is missing. When that folder exists
	 * but the document in it does not, the call fails with "Profile not found".
	 */
	public void saveSubscription(String user, String objId, String name, File propertiesFile) throws RemoteException
	{
		String path = basePath + PATH_SEP + user;
		Sord userDir = createPath(path, user, null);
		Sord subFolder = getSord(path + PATH_SEP + name);
		EditInfo info = null;
		Sord subDoc = null;
		if (subFolder == null)
		{
			info = _connection.ix().createSord(userDir.getGuid(), documentMask, EditInfoC.mbSord);
			subFolder = info.getSord();
			subFolder.setName(name);
		}
		else
		{
			subDoc = getSord(path + PATH_SEP + name + PATH_SEP + name);
			if (subDoc == null)
			{
				throw new RemoteException("Profile not found");
			}
			info = getDocument(subDoc.getId());
			subDoc = info.getSord();
		}
		// Checked in for both the new and the existing folder before a new document is created
		// under its GUID.
		_connection.ix().checkinSord(subFolder, SordC.mbAll, LockC.NO);
		if (subDoc == null)
		{
			info = _connection.ix().createDoc(subFolder.getGuid(), documentMask, null, EditInfoC.mbSordDocAtt);
			subDoc = info.getSord();
		}
		DocVersion[] versions = new DocVersion[1];
		versions[0] = new DocVersion();
		versions[0].setExt("txt");
		versions[0].setPathId(subDoc.getPath());
		versions[0].setEncryptionSet(subDoc.getDetails().getEncryptionSet());
		subDoc.getDetails().setArchivingMode(2001);

		subDoc.setName(name);
		info.getDocument().setDocs(versions);
		// Upload sequence: checkinDocBegin returns an upload URL for each version, the file is
		// sent there, and checkinDocEnd commits the version together with the sord.
		Document checkinResult = _connection.ix().checkinDocBegin(info.getDocument());
		info.setDocument(checkinResult);
		versions = checkinResult.getDocs();
		versions[0].setUploadResult(_connection.upload(versions[0].getUrl(), propertiesFile));
		info.setDocument(_connection.ix().checkinDocEnd(subDoc, SordC.mbAll, info.getDocument(), LockC.NO));
		_connection.ix().checkinSord(userDir, SordC.mbLean, LockC.NO);
	}

	/**
	 * Writes a status document called name into the subscription folder, creating it on first use
	 * and adding a new version after that. The subscription folder must already exist;
	 * saveSubscription creates it.
	 */
	public void saveStatus(String user, String subscriptionName, String name, File propertiesFile) throws RemoteException
	{
		String path = basePath + PATH_SEP + user + PATH_SEP + subscriptionName;
		Sord parent = getSord(path);
		EditInfo info = null;
		// Rebuilt from the folder name as stored on the server rather than from the
		// subscriptionName argument.
		path = basePath + PATH_SEP + user + PATH_SEP + parent.getName() + PATH_SEP + name;
		Sord statusSord = getSord(path);
		if (statusSord == null)
		{
			info = _connection.ix().createDoc(parent.getGuid(), documentMask, null, EditInfoC.mbSordDocAtt);
			statusSord = info.getSord();
			statusSord.setName(name);
		}
		else
		{
			info = getDocument(statusSord.getId());
			statusSord = info.getSord();
		}
		DocVersion[] versions = new DocVersion[1];
		versions[0] = new DocVersion();
		versions[0].setExt("txt");
		versions[0].setPathId(statusSord.getPath());
		versions[0].setEncryptionSet(statusSord.getDetails().getEncryptionSet());
		statusSord.getDetails().setArchivingMode(2000);
		info.getDocument().setDocs(versions);
		Document checkinResult = _connection.ix().checkinDocBegin(info.getDocument());
		info.setDocument(checkinResult);
		versions = checkinResult.getDocs();
		versions[0].setUploadResult(_connection.upload(versions[0].getUrl(), propertiesFile));
		info.setDocument(_connection.ix().checkinDocEnd(statusSord, SordC.mbAll, info.getDocument(), LockC.NO));
		_connection.ix().checkinSord(parent, SordC.mbLean, LockC.NO);
	}

	/**
	 * Loads the masks on the first call and caches them. Mask names come from a sord template made
	 * under object "1" with mask "1"; this method never checks that template in. Only masks marked
	 * as document masks are kept.
	 */
	public List<DocMask> getMasks()
	{
		if (masks == null)
		{
			try
			{
				if (!connected)
				{
					login();
				}
				masks = new ArrayList<DocMask>();
				EditInfoZ editZ = new EditInfoZ(1, SordC.mbMin);
				EditInfo ed = _connection.ix().createSord("1", "1", editZ);
				for (MaskName maskName : ed.getMaskNames())
				{
					DocMask docMask = _connection.ix().checkoutDocMask(maskName.getName(), DocMaskC.mbAll, LockC.NO);
					if (docMask.getDetails().isDocumentMask())
					{
						masks.add(docMask);
					}
				}
			}
			catch (RemoteException e)
			{
				// Nothing is kept, so the next call reads the masks again.
				System.out.println("error: " + e);
				masks = null;
				return new ArrayList<DocMask>();
			}
		}
		return masks;
	}

	/**
	 * Keyed by mask name, so a later mask with the same name replaces an earlier one. After a
	 * failed load an empty map is returned and nothing is cached.
	 */
	public HashMap<String, DocMask> getMasksAsMap()
	{
		if (masksMap == null)
		{
			masksMap = new HashMap<String, DocMask>();
			for (DocMask docMask : getMasks())
			{
				masksMap.put(docMask.getName(), docMask);
			}
			if (masks == null)
			{
				masksMap = null;
				return new HashMap<String, DocMask>();
			}
		}
		return masksMap;
	}

	/**
	 * A failed login still returns names when templates were cached earlier.
	 */
	public List<String> getTemplateNames()
	{
		if (!connected)
		{
			try
			{
				login();
			}
			catch (RemoteException ex)
			{
				System.out.println("error: " + ex);
				if (templates == null)
				{
					// Without a session there is nothing to list; the next call tries again.
					return new ArrayList<String>();
				}
			}
		}
		List<String> ret = new ArrayList<String>();
		if (templates == null)
		{
			try
			{
				templates = new ArrayList<WFDiagram>();
				FindWorkflowInfo findWorkflowInfo = new FindWorkflowInfo();
				findWorkflowInfo.setType(WFTypeC.TEMPLATE); // templates
				// Only the first result page of up to 100 templates is read; findFirstWorkflows is
				// not followed by further page requests.
				FindResult findResult = _connection.ix().findFirstWorkflows(findWorkflowInfo, 100, WFDiagramC.mbAll);
				templates.addAll(Arrays.asList(findResult.getWorkflows()));
			}
			catch (RemoteException ex)
			{
				System.out.println("error: " + ex);
				ex.printStackTrace();
				// Nothing is kept, so the next call reads the templates again.
				templates = null;
				return ret;
			}
		}

		for (WFDiagram diagram : templates)
		{
			// Names beginning with "elowf" are left out of this list only.
			if (!diagram.getName().startsWith("elowf"))
			{
				ret.add(diagram.getName());
			}
		}
		return ret;
	}

	/**
	 * Calls getTemplateNames() just to fill the templates cache. The map holds every template,
	 * including the "elowf" ones that are hidden from the name list.
	 */
	public HashMap<String, WFDiagram> getTemplatesMap()
	{
		if (templatesMap == null)
		{
			templatesMap = new HashMap<String, WFDiagram>();
			getTemplateNames();
			if (templates == null)
			{
				templatesMap = null;
				return new HashMap<String, WFDiagram>();
			}
			for (WFDiagram diagram : templates)
			{
				templatesMap.put(diagram.getName(), diagram);
			}
		}
		return templatesMap;
	}

	/**
	 * Reads the connection settings from system properties, logs in once, then calls alive() every
	 * 2 s forever and prints each result.
	 */
	public static void main(String[] args)
	{
		Properties props = new Properties();
		props.put("IndexServer.URL", System.getProperty("IndexServer.URL", "http://192.168.1.8:9090/ix-Test/ix"));
		props.put("IndexServer.User", System.getProperty("IndexServer.User", "Administrator"));
		props.put("IndexServer.Password", System.getProperty("IndexServer.Password", "<password>"));
		ELOClient eloClient = new ELOClient(props);
		try
		{
			eloClient.login();
		}
		catch (RemoteException ex)
		{
			System.out.println(ex.getMessage());
		}
		int i = 1;
		while (true)
		{
			System.out.print("alive() " + i + ": ");
			try
			{
				eloClient.alive();
				System.out.println("OK");
			}
			catch (RemoteException ex)
			{
				System.out.println("ERROR: " + ex.getMessage());
			}
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException ex)
			{
				System.out.println(ex.getMessage());
			}

			i++;
		}
	}
}

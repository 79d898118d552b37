// Stand-in for the ELO index server (stubs/elo-ix): an in-memory archive on localhost.
package de.di.dokinform.ixstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.elo.ix.client.DocMask;
import de.elo.ix.client.DocVersion;
import de.elo.ix.client.Document;
import de.elo.ix.client.EditInfo;
import de.elo.ix.client.EditInfoZ;
import de.elo.ix.client.FindResult;
import de.elo.ix.client.FindWorkflowInfo;
import de.elo.ix.client.IXExceptionData;
import de.elo.ix.client.IXService;
import de.elo.ix.client.IXServicePortC;
import de.elo.ix.client.LoginResult;
import de.elo.ix.client.MaskName;
import de.elo.ix.client.ServerInfo;
import de.elo.ix.client.Sord;
import de.elo.ix.client.WFDiagram;
import de.elo.ix.client.WFTypeC;
import de.elo.utils.net.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the index server: answers the calls of de.elo.ix.client on localhost from its
 * settings file and an in-memory archive whose root entry has id 1. A POST to /doc/N stores the
 * bytes of upload N and a GET gives them back; any other POST is a call, any other GET says that
 * the server is up. Start it with: java -jar elo-ix-stub-1.0.jar port settings-file
 */
public class IXServer implements IXService
{
	/**
	 * All access rights, the server's LUR_ALL.
	 */
	private static final int ACCESS_ALL = 63;
	private final Properties settings = new Properties();
	private final HttpServer http;
	private final String docUrl;
	private final Map<String, Long> tickets = new HashMap<String, Long>();
	private final Map<Integer, Sord> sords = new HashMap<Integer, Sord>();
	private final Map<Integer, List<DocVersion>> versions = new HashMap<Integer, List<DocVersion>>();
	private final List<byte[]> uploads = new ArrayList<byte[]>();
	private final List<DocMask> masks = new ArrayList<DocMask>();
	private final int ticketLifetime;
	private String ticket;
	private int lastId = 1;

	public IXServer(int port, String settingsFile) throws IOException
	{
		try (InputStream in = new FileInputStream(settingsFile))
		{
			settings.load(in);
		}
		ticketLifetime = Integer.parseInt(settings.getProperty("ticketLifetime"));
		for (int id = 0; settings.containsKey("mask." + id); id++)
		{
			String[] mask = settings.getProperty("mask." + id).split(",");
			DocMask docMask = new DocMask();
			docMask.id = id;
			docMask.name = mask[0];
			docMask.details.documentMask = Boolean.parseBoolean(mask[1]);
			masks.add(docMask);
		}
		Sord root = new Sord();
		root.id = 1;
		root.guid = "(" + UUID.randomUUID() + ")";
		root.mask = 1;
		sords.put(root.id, root);
		// Without it, each answer waits for the client's delayed acknowledgement.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.start();
		docUrl = "http://localhost:" + getPort() + "/doc/";
	}

	public static void main(String[] args) throws IOException
	{
		IXServer server = new IXServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Index-server stand-in at http://localhost:" + server.getPort() + "/ix-Test/ix");
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		byte[] answer;
		if (path.startsWith("/doc/"))
		{
			int upload = Integer.parseInt(path.substring(5));
			if (post)
			{
				uploads.set(upload, read(exchange.getRequestBody()));
				answer = Integer.toString(upload).getBytes("UTF-8");
			}
			else
			{
				answer = uploads.get(upload);
			}
		}
		else if (post)
		{
			answer = call(exchange.getRequestBody());
		}
		else
		{
			answer = ("Index-server stand-in " + settings.getProperty("version")).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			if (answer != null)
			{
				out.write(answer);
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reads ticket, method name and arguments, and answers the result or the RemoteException.
	 */
	private byte[] call(InputStream body) throws IOException
	{
		Object answer;
		try
		{
			Object[] call = (Object[]) new ObjectInputStream(body).readObject();
			answer = call((String) call[0], (String) call[1], (Object[]) call[2]);
		}
		catch (ClassNotFoundException ex)
		{
			answer = new RemoteException("Unknown class in call", ex);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream objects = new ObjectOutputStream(out))
		{
			objects.writeObject(answer);
		}
		return out.toByteArray();
	}

	private Object call(String ticket, String method, Object[] args)
	{
		try
		{
			if ("login".equals(method))
			{
				return login((String) args[0], (String) args[1]);
			}
			Long expiry = tickets.get(ticket);
			if (expiry == null || expiry < System.currentTimeMillis())
			{
				throw new RemoteException("[ELOIX:2001]Ticket unknown or expired");
			}
			this.ticket = ticket;
			for (Method m : IXService.class.getMethods())
			{
				if (m.getName().equals(method))
				{
					return m.invoke(this, args);
				}
			}
			throw new RemoteException("Unknown call " + method);
		}
		catch (RemoteException ex)
		{
			return ex;
		}
		catch (ReflectiveOperationException ex)
		{
			Throwable cause = ex.getCause();
			return cause instanceof RemoteException ? cause : new RemoteException("Call " + method + " failed", ex);
		}
	}

	private LoginResult login(String user, String password) throws RemoteException
	{
		String known = settings.getProperty("user." + user);
		if (known == null || !known.equals(password))
		{
			throw new RemoteException("[ELOIX:1001]Wrong user name or password");
		}
		LoginResult result = new LoginResult();
		result.ticket = UUID.randomUUID().toString();
		result.ticketLifetime = ticketLifetime;
		ticket = result.ticket;
		alive();
		return result;
	}

	public void alive()
	{
		tickets.put(ticket, System.currentTimeMillis() + 1000L * ticketLifetime);
	}

	public void logout()
	{
		tickets.remove(ticket);
	}

	public ServerInfo getServerInfo()
	{
		ServerInfo info = new ServerInfo();
		info.version = settings.getProperty("version");
		return info;
	}

	public IXServicePortC getConstants()
	{
		IXServicePortC constants = new IXServicePortC();
		constants.access.lurAll = ACCESS_ALL;
		return constants;
	}

	public IXExceptionData parseException(String msg)
	{
		IXExceptionData data = new IXExceptionData();
		data.message = msg;
		Matcher matcher = Pattern.compile("\\[ELOIX:(-?\\d+)\\](.*)").matcher(msg);
		if (matcher.find())
		{
			data.code = Integer.parseInt(matcher.group(1));
			data.message = matcher.group(2);
		}
		return data;
	}

	/**
	 * Finds an entry by id, GUID or "ARCPATH:" path.
	 */
	private Sord find(String objId) throws RemoteException
	{
		Sord found = null;
		if (objId.startsWith("ARCPATH:"))
		{
			found = sords.get(1);
			for (String name : objId.substring(9).split(Pattern.quote(objId.substring(8, 9))))
			{
				Sord parent = found;
				found = null;
				for (Sord sord : sords.values())
				{
					if (sord.parentId == parent.id && name.equals(sord.name))
					{
						found = sord;
					}
				}
				if (found == null)
				{
					break;
				}
			}
		}
		else
		{
			for (Sord sord : sords.values())
			{
				if (objId.equals(sord.guid) || objId.equals(Integer.toString(sord.id)))
				{
					found = sord;
				}
			}
		}
		if (found == null)
		{
			throw new RemoteException("[ELOIX:5023]Entry not found: " + objId);
		}
		return found;
	}

	private Document document(int id)
	{
		Document document = new Document();
		document.docs = versions.getOrDefault(id, new ArrayList<DocVersion>()).toArray(document.docs);
		return document;
	}

	public EditInfo checkoutSord(String objId, EditInfoZ editInfoZ, long lock) throws RemoteException
	{
		// The lock argument is ignored in this stub, so a checkout never locks the entry, unlike
		// the index server, which locks the checked-out entry when a lock is asked for.
		EditInfo info = new EditInfo();
		info.sord = find(objId);
		return info;
	}

	public EditInfo checkoutDoc(String objId, String docId, EditInfoZ editInfoZ, long lock) throws RemoteException
	{
		EditInfo info = checkoutSord(objId, editInfoZ, lock);
		info.document = document(info.sord.id);
		return info;
	}

	public EditInfo createSord(String parentId, String mask, EditInfoZ editInfoZ) throws RemoteException
	{
		EditInfo info = new EditInfo();
		info.sord = new Sord();
		info.sord.guid = "(" + UUID.randomUUID() + ")";
		info.sord.parentId = find(parentId).id;
		info.sord.mask = checkoutDocMask(mask.isEmpty() ? "0" : mask, 0, 0).id;
		info.maskNames = new MaskName[masks.size()];
		for (int i = 0; i < masks.size(); i++)
		{
			info.maskNames[i] = new MaskName();
			info.maskNames[i].name = masks.get(i).name;
		}
		return info;
	}

	public EditInfo createDoc(String parentId, String mask, String docTemplate, EditInfoZ editInfoZ) throws RemoteException
	{
		EditInfo info = createSord(parentId, mask, editInfoZ);
		info.document = new Document();
		return info;
	}

	public int checkinSord(Sord sord, long sordMembers, long lock)
	{
		// The sordMembers and lock arguments are ignored in this stub, and the whole Sord replaces
		// the stored one, unlike the index server, which writes only the members that sordMembers
		// selects.
		for (Sord stored : sords.values())
		{
			if (stored.guid.equals(sord.guid))
			{
				sord.id = stored.id;
			}
		}
		if (sord.id == 0)
		{
			sord.id = ++lastId;
		}
		sords.put(sord.id, sord);
		return sord.id;
	}

	public Document checkinDocBegin(Document document)
	{
		for (DocVersion version : document.docs)
		{
			uploads.add(null);
			version.url = docUrl + (uploads.size() - 1);
		}
		return document;
	}

	public Document checkinDocEnd(Sord sord, long sordMembers, Document document, long lock)
	{
		int id = checkinSord(sord, sordMembers, lock);
		List<DocVersion> stored = versions.computeIfAbsent(id, key -> new ArrayList<DocVersion>());
		for (DocVersion version : document.docs)
		{
			stored.add(0, version);
		}
		return document(id);
	}

	public DocMask checkoutDocMask(String maskId, long members, long lock) throws RemoteException
	{
		for (DocMask mask : masks)
		{
			if (mask.name.equals(maskId) || Integer.toString(mask.id).equals(maskId))
			{
				return mask;
			}
		}
		throw new RemoteException("[ELOIX:5023]Mask not found: " + maskId);
	}

	public FindResult findFirstWorkflows(FindWorkflowInfo findInfo, int max, long members)
	{
		FindResult result = new FindResult();
		if (findInfo.type == WFTypeC.TEMPLATE)
		{
			String[] names = settings.getProperty("templates").split(",");
			result.workflows = new WFDiagram[Math.min(max, names.length)];
			for (int i = 0; i < result.workflows.length; i++)
			{
				result.workflows[i] = new WFDiagram();
				result.workflows[i].name = names[i];
			}
		}
		return result;
	}
}

/*
 * Tests ELOClient against an IXServer started in this JVM on a port the system picks and reached
 * over HTTP at /ix-Test/ix. Before each test a fresh client logs in as Administrator with the
 * password admin. The server and its in-memory archive are shared by every test in the class, so
 * entries one test writes stay visible to the tests after it. Helpers write text to temporary
 * files and read back a document's versions through their URLs.
 */
package de.di.dokinform.elo;

import static de.di.dokinform.elo.ELOClient.PATH_SEP;
import static de.di.dokinform.elo.ELOClient.basePath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.di.dokinform.ixstub.IXServer;
import de.elo.ix.client.AclItem;
import de.elo.ix.client.DocMask;
import de.elo.ix.client.DocVersion;
import de.elo.ix.client.IXConnection;
import de.elo.utils.net.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ELOClient against the index-server stand-in, started in-process on a free port.
 */
public class ELOClientTest
{
	private static String url;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ELOClient client;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port, and getPort reports the port actually bound.
		// The server starts once per class and is never stopped.
		url = "http://localhost:" + new IXServer(0, "stubs/elo-ix/ix.properties").getPort() + "/ix-Test/ix";
	}

	@Before
	public void login() throws Exception
	{
		client = client(url, "admin");
		client.login();
	}

	private static ELOClient client(String url, String password)
	{
		Properties settings = new Properties();
		settings.put("IndexServer.URL", url);
		settings.put("IndexServer.User", "Administrator");
		settings.put("IndexServer.Password", password);
		return new ELOClient(settings);
	}

	private File file(String text) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * The texts of a document's versions, newest first, read through their URLs.
	 */
	private List<String> versions(String path) throws Exception
	{
		List<String> texts = new ArrayList<String>();
		// The server inserts each checked-in version at index 0, so the list comes back newest
		// first.
		for (DocVersion version : client.getDocument(client.getSord(path).getId()).getDocument().getDocs())
		{
			try (Scanner in = new Scanner(new URL(version.getUrl()).openStream(), "UTF-8"))
			{
				// Only the first line of each version is read, which is enough because every text
				// the tests store is a single line.
				texts.add(in.nextLine());
			}
		}
		return texts;
	}

	@Test
	public void session() throws Exception
	{
		assertTrue(client.isConnected());
		assertEquals("20.00.000.001", client.getServerInfo().version);
		assertEquals(600, client.getTicketLifeTime());
		// Keeps the connection from before close, to show that close ends it on the server: a
		// later call on it must fail.
		IXConnection session = client._connection;
		client.close();
		assertFalse(client.isConnected());
		try
		{
			session.ix().alive();
			fail();
		}
		catch (RemoteException expected)
		{
		}
		// The test expects alive on a closed client to connect it again.
		client.alive();
		assertTrue(client.isConnected());
		// The code is the number inside the brackets: "[ELOIX:2001]Ticket expired" gives 2001.
		assertEquals(2001, client.parseException("[ELOIX:2001]Ticket expired").code);
		try
		{
			client(url, "wrong").login();
			fail();
		}
		catch (RemoteException expected)
		{
		}
	}

	/**
	 * With a ticket lifetime of 3 s, alive() renews the ticket after 2.7 s: before that it leaves
	 * the ticket alone, and when the ticket has run out it clears connected.
	 */
	@Test
	public void aliveRenewsTheTicketWhenDue() throws Exception
	{
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("stubs/elo-ix/ix.properties"))
		{
			settings.load(in);
		}
		// Writes a copy of the settings with a lifetime of 3 s and starts a second server from it,
		// so the shared server keeps its own lifetime.
		settings.setProperty("ticketLifetime", "3");
		File file = folder.newFile();
		try (OutputStream out = new FileOutputStream(file))
		{
			settings.store(out, null);
		}
		ELOClient shortLived = client("http://localhost:" + new IXServer(0, file.getPath()).getPort() + "/ix-Test/ix", "admin");
		shortLived.login();
		long start = System.currentTimeMillis();
		// Calls alive every 50 ms for 2 s. That stays below the 2.7 s mark, so the ticket is never
		// renewed and still runs out 3 s after login.
		while (System.currentTimeMillis() - start < 2000)
		{
			shortLived.alive();
			Thread.sleep(50);
		}
		// Sleeps until 3.5 s after start. Login came just before start, so the ticket has expired
		// by then.
		Thread.sleep(3500 - (System.currentTimeMillis() - start));
		try
		{
			shortLived._connection.ix().alive();
			fail();
		}
		catch (RemoteException expected)
		{
		}
		// The first alive finds the ticket expired and only clears connected; the second connects
		// again.
		shortLived.alive();
		assertFalse(shortLived.isConnected());
		shortLived.alive();
		assertTrue(shortLived.isConnected());
	}

	@Test
	public void subscriptionsAndStatus() throws Exception
	{
		String folder = basePath + PATH_SEP + "Fritz" + PATH_SEP + "News";
		client.saveSubscription("Fritz", "1", "News", file("first"));
		client.saveSubscription("Fritz", "1", "News", file("second"));
		client.saveStatus("Fritz", "News", "Status", file("sent"));
		client.saveStatus("Fritz", "News", "Status", file("read"));
		// Two saves to the same name keep both texts as versions, newest first.
		assertEquals(Arrays.asList("second", "first"), versions(folder + PATH_SEP + "News"));
		assertEquals(Arrays.asList("read", "sent"), versions(folder + PATH_SEP + "Status"));
		AclItem[] acl = client.getSord(basePath + PATH_SEP + "Fritz").aclItems;
		assertEquals(100, acl[0].type);
		assertEquals("Fritz", acl[1].name);
		// The second ACL entry must give the user folder's owner every access right.
		assertEquals(client.getServicePort().getACCESS().getLUR_ALL(), acl[1].access);
		// Creates a folder with no subscription content; saving a subscription into it must fail
		// with "Profile not found".
		client.createPath(basePath + PATH_SEP + "Fritz" + PATH_SEP + "Empty", "Fritz", null);
		try
		{
			client.saveSubscription("Fritz", "1", "Empty", file("none"));
			fail();
		}
		catch (RemoteException expected)
		{
			assertEquals("Profile not found", expected.getMessage());
		}
	}

	@Test
	public void missingEntriesGiveNull() throws Exception
	{
		// The server answers an unknown path or id with a RemoteException; the test expects the
		// client to give null instead.
		assertNull(client.getSord(basePath + PATH_SEP + "Nobody"));
		assertNull(client.getDocument(9999));
	}

	@Test
	public void masksAndTemplates() throws Exception
	{
		ELOClient other = client(url, "wrong");
		// With a failed login, the test expects empty maps, not an exception.
		assertTrue(other.getMasksAsMap().isEmpty());
		assertTrue(other.getTemplatesMap().isEmpty());
		other.setPassword("admin");
		other.login();
		// The server ends the session while the client still counts itself connected.
		other._connection.logout();
		assertTrue(other.getMasksAsMap().isEmpty());
		assertTrue(other.getTemplatesMap().isEmpty());
		// After close, the lookups must log in again and return the archive's two masks and three
		// templates.
		other.close();
		assertEquals(2, other.getMasksAsMap().size());
		assertEquals(3, other.getTemplatesMap().size());
		List<String> masks = new ArrayList<String>();
		for (DocMask mask : client.getMasks())
		{
			masks.add(mask.getName());
		}
		assertEquals(Arrays.asList("Basic entry", "Invoice"), masks);
		assertEquals(new HashSet<String>(masks), client.getMasksAsMap().keySet());
		// Only two template names are listed, yet the map must also hold the key "elowf Sample".
		assertEquals(Arrays.asList("Approval", "Invoice check"), client.getTemplateNames());
		assertTrue(client.getTemplatesMap().containsKey("elowf Sample"));
	}
}

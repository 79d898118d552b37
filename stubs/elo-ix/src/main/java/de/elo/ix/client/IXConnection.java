// Stand-in for the ELO index-server client (stubs/elo-ix), written from ELOClient's calls.
package de.elo.ix.client;

import de.elo.utils.net.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * Stand-in: a logged-in session. Each call of ix() goes as ticket, method name and arguments, by
 * Java serialization, in an HTTP POST to the connection URL; the answer is the result or the
 * RemoteException to throw.
 */
public class IXConnection
{
	private final IXService ix;
	private final LoginResult loginResult;

	IXConnection(String url, LoginResult loginResult)
	{
		this.ix = (IXService) Proxy.newProxyInstance(IXService.class.getClassLoader(), new Class<?>[] {IXService.class},
			(proxy, method, args) -> call(url, loginResult.ticket, method.getName(), args));
		this.loginResult = loginResult;
	}

	public IXService ix()
	{
		return ix;
	}

	public LoginResult getLoginResult()
	{
		return loginResult;
	}

	/**
	 * Ends the session on the server.
	 */
	public void logout() throws RemoteException
	{
		ix.logout();
	}

	/**
	 * Posts the file's bytes to the URL and returns the server's answer.
	 */
	public String upload(String url, File file) throws RemoteException
	{
		try
		{
			HttpURLConnection connection = post(url, Files.readAllBytes(file.toPath()));
			try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8"))
			{
				return answer.nextLine();
			}
		}
		catch (IOException ex)
		{
			throw new RemoteException("Unable to upload " + file + " to " + url, ex);
		}
	}

	static Object call(String url, String ticket, String method, Object[] args) throws RemoteException
	{
		Object answer;
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(body))
			{
				out.writeObject(new Object[] {ticket, method, args});
			}
			try (ObjectInputStream in = new ObjectInputStream(post(url, body.toByteArray()).getInputStream()))
			{
				answer = in.readObject();
			}
		}
		catch (IOException | ClassNotFoundException ex)
		{
			throw new RemoteException("No answer from the index server at " + url, ex);
		}
		if (answer instanceof RemoteException)
		{
			throw (RemoteException) answer;
		}
		return answer;
	}

	private static HttpURLConnection post(String url, byte[] body) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body);
		}
		return connection;
	}
}

/*
 * Runs FileMailer against a GreenMail SMTP server that is started fresh on a free port before each
 * test and stopped after it; props point the mailer at that port. The tests check delivery to to,
 * cc and bcc addresses, attachments, an HTML body with a charset and inline images, SMTP
 * authentication, and sending again after close. Results are read from GreenMail's received
 * messages and inboxes.
 */
package de.di.dokinform.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.di.dokinform.mailsender.ImageFile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMailerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();
	private GreenMail greenMail;
	private Properties props = new Properties ();

	@Before
	public void start () throws Exception
	{
		int port;
		// Binding port 0 makes the system pick a free port; the socket is closed at once so that
		// GreenMail can bind that port.
		try (ServerSocket socket = new ServerSocket (0))
		{
			port = socket.getLocalPort ();
		}
		greenMail = new GreenMail (new ServerSetup (port, "localhost", "smtp"));
		greenMail.start ();
		props.setProperty ("mail.transport.protocol", "smtp");
		props.setProperty ("mail.smtp.host", "localhost");
		props.setProperty ("mail.smtp.port", Integer.toString (port));
	}

	@After
	public void stop ()
	{
		greenMail.stop ();
	}

	private static Message message (String to)
	{
		Message m = new Message ();
		m.setFrom ("agent@localhost");
		m.setTo (to);
		m.setSubject ("Notification");
		m.setBodyText ("Hello");
		return m;
	}

	private File file (String name, String text) throws Exception
	{
		File file = folder.newFile (name);
		Files.write (file.toPath (), text.getBytes ("UTF-8"));
		return file;
	}

	@Test
	public void sendMessageToAllRecipients () throws Exception
	{
		FileMailer mailer = new FileMailer (props);
		// The test expects -1 before anything has been sent.
		assertEquals (-1, mailer.getLastReturnCode ());
		Message m = message ("a@localhost, b@localhost");
		m.setCc ("c@localhost");
		m.setBcc ("d@localhost");
		mailer.sendMessage (m);
		// 250 is the SMTP reply for an accepted mail.
		assertEquals (250, mailer.getLastReturnCode ());
		// Each of the four addresses, the bcc one included, must have exactly one mail in its
		// inbox.
		for (String recipient: new String[] {"a@localhost", "b@localhost", "c@localhost", "d@localhost"})
			assertEquals (recipient, 1, greenMail.getManagers ().getImapHostManager ()
				.getInbox (greenMail.getUserManager ().getUserByEmail (recipient)).getMessageCount ());
	}

	@Test
	public void sendFilesAsAttachments () throws Exception
	{
		// Two files give a multipart of three parts: the body text first, then one attachment per
		// file in order, so part 2 is b.txt.
		new FileMailer (props).sendFiles (message ("a@localhost"), new File[] {file ("a.txt", "one"), file ("b.txt", "two")});
		MimeMultipart body = (MimeMultipart) greenMail.getReceivedMessages ()[0].getContent ();
		assertEquals (3, body.getCount ());
		assertEquals ("Hello", body.getBodyPart (0).getContent ());
		assertEquals (Part.ATTACHMENT, body.getBodyPart (2).getDisposition ());
		assertEquals ("b.txt", body.getBodyPart (2).getFileName ());
		assertEquals ("two", body.getBodyPart (2).getContent ());
	}

	@Test
	public void sendHtmlWithInlineImages () throws Exception
	{
		Message m = message ("a@localhost");
		m.setSendAsHTML (true);
		m.setEncoding (StandardCharsets.ISO_8859_1);
		m.setBodyText ("<img src='cid:logo'>");
		ImageFile logo = new ImageFile (file ("logo.png", "png").getPath (), "logo", true);
		// Built with send false, so it must not appear in the mail.
		ImageFile unsent = new ImageFile (file ("unsent.png", "png").getPath (), "unsent", false);
		// The result must have three parts: the HTML body, the a.txt attachment and the logo
		// inline. The unsent image is left out.
		new FileMailer (props).sendFiles (m, Arrays.asList (file ("a.txt", "one")), Arrays.asList (logo, unsent));
		MimeMultipart body = (MimeMultipart) greenMail.getReceivedMessages ()[0].getContent ();
		assertEquals (3, body.getCount ());
		assertTrue (body.getBodyPart (0).isMimeType ("text/html"));
		assertTrue (body.getBodyPart (0).getContentType ().toLowerCase ().contains ("charset=iso-8859-1"));
		assertEquals (Part.ATTACHMENT, body.getBodyPart (1).getDisposition ());
		MimeBodyPart image = (MimeBodyPart) body.getBodyPart (2);
		assertEquals (Part.INLINE, image.getDisposition ());
		// The Content-ID logo comes back in angle brackets, as "<logo>", the MIME form of a
		// Content-ID.
		assertEquals ("<logo>", image.getContentID ());
	}

	@Test
	public void credentialsWhenAuthIsOn () throws Exception
	{
		// Creates the GreenMail user with login agent and password secret; auth, user and password
		// in props make the mailer log in with them.
		greenMail.setUser ("agent@localhost", "agent", "secret");
		props.setProperty ("mail.smtp.auth", "true");
		props.setProperty ("mail.smtp.user", "agent");
		props.setProperty ("mail.smtp.password", "secret");
		new FileMailer (props).sendMessage (message ("a@localhost"));
		assertEquals (1, greenMail.getReceivedMessages ().length);
		// The same props with a wrong password must make a new mailer fail with
		// AuthenticationFailedException.
		props.setProperty ("mail.smtp.password", "wrong");
		try
		{
			new FileMailer (props).sendMessage (message ("a@localhost"));
			fail ();
		}
		catch (AuthenticationFailedException expected)
		{
		}
	}

	@Test
	public void sendAfterCloseConnectsAgain () throws Exception
	{
		FileMailer mailer = new FileMailer (props);
		mailer.sendFile (message ("a@localhost"), file ("a.txt", "one"));
		mailer.close ();
		// the server's answer to QUIT
		assertEquals (221, mailer.getLastReturnCode ());
		mailer.sendFile (message ("a@localhost"), file ("b.txt", "two"));
		// After close, the next send must connect again and get 250, so both mails arrive.
		assertEquals (250, mailer.getLastReturnCode ());
		assertEquals (2, greenMail.getReceivedMessages ().length);
	}
}

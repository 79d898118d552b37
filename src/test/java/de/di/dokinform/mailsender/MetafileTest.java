/*
 * Checks Metafile against files on disk. A full write and then a read keeps every field. Elements
 * in other namespaces inside the notification part are passed over, and an empty recipient list
 * makes read fail with IOException.
 */
package de.di.dokinform.mailsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetafileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	@Test
	public void writeThenRead () throws Exception
	{
		Metafile written = new Metafile ();
		written.setSubject ("Invoice");
		written.setRecipients ("a@x, b@y");
		written.setCcs ("c@x");
		written.setBccs ("d@x");
		written.setFrom ("agent@x");
		written.setIndexValueList ("NUMBER=42");
		written.setBody ("<b>New</b>");
		written.setSendAsHTML (true);
		File file = folder.newFile ();
		written.write (file);
		Metafile read = new Metafile ();
		read.read (file);
		assertEquals ("Invoice", read.getSubject ());
		assertEquals ("a@x, b@y", read.getRecipients ());
		assertEquals ("c@x", read.getCcs ());
		assertEquals ("d@x", read.getBccs ());
		assertEquals ("agent@x", read.getFrom ());
		assertEquals ("NUMBER=42", read.getIndexValueList ());
		assertEquals ("<b>New</b>", read.getBody ());
		assertTrue (read.isSendAsHTML ());
	}

	@Test
	public void otherNamespacesArePassedOver () throws Exception
	{
		// The o: elements are in urn:o, so only the unprefixed subject and recipient count: "Mine"
		// and "a@x".
		Metafile metafile = read ("<subject>Mine</subject><o:subject xmlns:o='urn:o'>Other</o:subject>"
								  + "<recipientlist><recipient>a@x</recipient><o:recipient xmlns:o='urn:o'>o@x</o:recipient></recipientlist>");
		assertEquals ("Mine", metafile.getSubject ());
		assertEquals ("a@x", metafile.getRecipients ());
	}

	@Test
	public void recipientListWithoutEntriesIsRefused () throws Exception
	{
		try
		{
			// A recipientlist with no recipient element inside.
			read ("<recipientlist/>");
			fail ();
		}
		catch (IOException expected)
		{
		}
	}

	private Metafile read (String notification) throws Exception
	{
		File file = folder.newFile ();
		// Declares the mailsender namespace as the default on the root element, so the unprefixed
		// elements of the fragment belong to it, as Metafile's namespace-aware read needs.
		String xml = "<mailxml xmlns='http://xml.arivato.de/schema/mailsender'><notification>" + notification + "</notification></mailxml>";
		Files.write (file.toPath (), xml.getBytes ("UTF-8"));
		Metafile metafile = new Metafile ();
		metafile.read (file);
		return metafile;
	}
}

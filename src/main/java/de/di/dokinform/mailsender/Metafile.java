package de.di.dokinform.mailsender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class represents a mailxml file and holds the data
 * of its notification part.
 *
 */
public class Metafile
{
	private static final String NAMESPACE = "http://xml.arivato.de/schema/mailsender";
	private String subject = null;
	private String recipients = null;
	private String ccs = null;
	private String bccs = null;
	private String from = null;
	private String indexValueList = null;
	private String body = null;
	private boolean sendAsHTML = false;

	/**
	 * This method writes the mailxml file with its notification part.
	 * 
	 * @param file the file to write
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void write (File file) throws IOException,
										 XMLStreamException
	{
		try (OutputStream out = new FileOutputStream (file))
		{
			XMLStreamWriter writer = XMLOutputFactory.newInstance ().createXMLStreamWriter (out, "UTF-8");
			writer.writeStartDocument ("UTF-8", "1.0");
			writer.setDefaultNamespace (NAMESPACE);
			writer.writeStartElement (NAMESPACE, "mailxml");
			writer.writeDefaultNamespace (NAMESPACE);
			writer.writeCharacters ("\n");
			new Notification (this).write (writer);
			writer.writeEndElement ();
			writer.writeEndDocument ();
			writer.close ();
		}
	}

	/**
	 * This method reads the notification part of a mailxml file. The parser
	 * is namespace-aware, as the notification part matches its elements by
	 * their namespace.
	 * 
	 * @param file the file to read
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public void read (File file) throws IOException,
										SAXException,
										ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
		factory.setNamespaceAware (true);
		Node node = factory.newDocumentBuilder ().parse (file).getElementsByTagNameNS (NAMESPACE, "notification").item (0);
		if (node != null)
			new Notification (this).read (node, this);
	}

	public String getSubject ()
	{
		return subject;
	}

	public void setSubject (String subject)
	{
		this.subject = subject;
	}

	/**
	 * @return the recipients, comma-separated
	 */
	public String getRecipients ()
	{
		return recipients;
	}

	public void setRecipients (String recipients)
	{
		this.recipients = recipients;
	}

	public String getCcs ()
	{
		return ccs;
	}

	public void setCcs (String ccs)
	{
		this.ccs = ccs;
	}

	public String getBccs ()
	{
		return bccs;
	}

	public void setBccs (String bccs)
	{
		this.bccs = bccs;
	}

	public String getFrom ()
	{
		return from;
	}

	public void setFrom (String from)
	{
		this.from = from;
	}

	public String getIndexValueList ()
	{
		return indexValueList;
	}

	public void setIndexValueList (String indexValueList)
	{
		this.indexValueList = indexValueList;
	}

	public String getBody ()
	{
		return body;
	}

	public void setBody (String body)
	{
		this.body = body;
	}

	public boolean isSendAsHTML ()
	{
		return sendAsHTML;
	}

	public void setSendAsHTML (boolean sendAsHTML)
	{
		this.sendAsHTML = sendAsHTML;
	}
}

/*
 * Turns the notification data of a Metafile (subject, recipient, cc and bcc lists, sender, index
 * list and body) into a notification element in the mailsender namespace, and reads that element
 * back from a DOM node into a Metafile. write wraps the output of writeMessage in the notification
 * element. read walks the element's children and hands each known element to a handler that sets
 * one field on the shared metadata field. Comma-separated address strings are split into one child
 * element each on write and joined again with ", " on read.
 */
package de.di.dokinform.mailsender;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class represents the notification part.
 *
 */
class Notification extends AbstractFilePart 
{
	/**
	 * Shared by write and the handlers; read replaces it with the Metafile it is given, so a later
	 * write uses that object.
	 */
	protected Metafile metadata	= null;
	
	/**
	 * @param metaData the metafile object used as data container
	 */
	Notification (Metafile metaData)
	{
		this.metadata = metaData;
	}
	
	/**
	 * This method writes the notification part of the mailxml file
	 * to the output.
	 * 
	 * @param writer the writer object to use.
	 */
	public void write (XMLStreamWriter writer) throws IOException,
													  XMLStreamException
	{
		writer.writeStartElement ("http://xml.arivato.de/schema/mailsender", "notification");
		writer.writeCharacters ("\n");
		// writeMessage starts with its own newline, so the output holds blank lines between
		// elements.
		writeMessage (writer, metadata, "http://xml.arivato.de/schema/mailsender");
		writer.writeCharacters ("\n");
		writer.writeEndElement ();
		writer.writeCharacters ("\n");
	}
	
	/**
	 * This method reads the notification part of the mailxml file
	 * from the given document node. This is more or less a reverse
	 * operation of {@link #write(XMLStreamWriter)}.
	 * 
	 * @param notificationNode the notification node containing the notification data
	 * @param metaFile a metafile object as data container
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public void read (Node notificationNode, Metafile metaFile) throws SAXException,
	 				     	 				                           IOException
	{
		metadata	= metaFile;
		
		// An empty notification element leaves every field of metaFile as it was, but metadata has
		// already been switched to it.
		if (!notificationNode.hasChildNodes ())
			return;
		
		Node node = notificationNode.getFirstChild ();
		while (node != null)
		{
			// Text, comment and other non-element nodes are skipped; each branch must advance node
			// or the loop never ends.
			if (node.getNodeType () != Node.ELEMENT_NODE)
				node = node.getNextSibling ();
			else
			{
				// The null check comes before equals, so elements with no namespace are skipped
				// without an exception and getLocalName is only reached for namespaced elements.
				if ((node.getNamespaceURI () == null) || (!node.getNamespaceURI ().equals ("http://xml.arivato.de/schema/mailsender")))
				{
					node = node.getNextSibling ();
					continue;
				}
				
				/*
				 * From here, we know we found an element in the mailsender namespace.
				 */
				if (node.getLocalName ().equals ("subject"))
					handleSubjectNode (node);
				else if (node.getLocalName ().equals ("recipientlist"))
					handleRecipientListNode (node);
				else if (node.getLocalName ().equals ("bodytext"))
					handleBodyTextNode (node);
				else if (node.getLocalName ().equals ("sender"))
					handleSenderNode (node);
				else if (node.getLocalName ().equals ("indexlist"))
					handleIndexListNode (node);
				else if (node.getLocalName ().equals ("cclist"))
					handleCcListNode (node);
				else if (node.getLocalName ().equals ("bcclist"))
					handleBccListNode (node);
				
				// Unknown local names in the namespace fall through here and are ignored; read
				// does not depend on the order of the child elements.
				node = node.getNextSibling ();
			}
		}
	}

	/**
	 * Only the subject is always written; every other element is written only when its getter
	 * returns non-null. The body goes last.
	 */
	protected void writeMessage (XMLStreamWriter writer, Metafile metadata, String ns) throws IOException,
    																                          XMLStreamException
	{
		writer.writeCharacters ("\n");
		writer.writeStartElement (ns, "subject");
		writer.writeCData (metadata.getSubject ());
		writer.writeEndElement ();
		writer.writeCharacters ("\n");
		
		if (metadata.getRecipients () != null)
		{
			String[] recipients = metadata.getRecipients ().split (",");
			writer.writeCharacters ("\n");
			writer.writeStartElement (ns, "recipientlist");
			for (String recipient: recipients)
			{
				writer.writeCharacters ("\n");
				writer.writeStartElement (ns, "recipient");
				writer.writeCData (recipient);
				writer.writeEndElement ();
				writer.writeCharacters ("\n");
			}
			writer.writeEndElement ();
			writer.writeCharacters ("\n");
		}
		
		if (metadata.getCcs () != null)
		{
			String[] ccs = metadata.getCcs ().split (",");
			writer.writeCharacters ("\n");
			writer.writeStartElement (ns, "cclist");
			for (String cc: ccs)
			{
				writer.writeCharacters ("\n");
				writer.writeStartElement (ns, "cc");
				writer.writeCData (cc);
				writer.writeEndElement ();
				writer.writeCharacters ("\n");
			}
			writer.writeEndElement ();
			writer.writeCharacters ("\n");
		}
		
		if (metadata.getBccs () != null)
		{
			String[] bccs = metadata.getBccs ().split (",");
			writer.writeCharacters ("\n");
			writer.writeStartElement (ns, "bcclist");
			for (String bcc: bccs)
			{
				writer.writeCharacters ("\n");
				writer.writeStartElement (ns, "bcc");
				writer.writeCData (bcc);
				writer.writeEndElement ();
				writer.writeCharacters ("\n");
			}
			writer.writeEndElement ();
			writer.writeCharacters ("\n");
		}
		
		if (metadata.getFrom () != null)
		{
			writer.writeCharacters ("\n");
			writer.writeStartElement (ns, "sender");
			writer.writeCData (metadata.getFrom ());
			writer.writeEndElement ();
			writer.writeCharacters ("\n");
		}
		
		// The index list is written as one CDATA block and is not split, unlike the address lists.
		if (metadata.getIndexValueList () != null)
		{
			writer.writeCharacters ("\n");
			writer.writeStartElement(ns, "indexlist");
			writer.writeCData (metadata.getIndexValueList ());
			writer.writeEndElement();
			writer.writeCharacters ("\n");
		}
		
		if (metadata.getBody () != null)
		{
			writer.writeCharacters ("\n");
			writer.writeStartElement(ns, "bodytext");
			// The attribute must be written before writeCData, since attributes can no longer be
			// added once element content has started.
			writer.writeAttribute ("sendAsHTML", Boolean.toString (metadata.isSendAsHTML ()));
			writer.writeCData(metadata.getBody ());
			writer.writeEndElement ();
			writer.writeCharacters ("\n");
		}
	}


	private void handleSubjectNode (Node node)
	{
		metadata.setSubject (node.getTextContent ().trim ());
	}
	
	
	private void handleRecipientListNode (Node node) throws IOException
	{
		// Only an element with no children at all fails, and the whole read fails with it;
		// whitespace-only content passes and yields an empty string.
		if (!node.hasChildNodes ())
			throw new IOException ("Missing recipients for recipientlist!");
		
		StringBuilder buffer 	= new StringBuilder ();
		Node childNode		 	= node.getFirstChild ();
		// first keeps the separator between entries only: recipients "a" and "b" become "a, b",
		// with no leading or trailing comma.
		boolean first	 		= true;
		while (childNode != null)
		{
			if (childNode.getNodeType () != Node.ELEMENT_NODE)
				childNode = childNode.getNextSibling ();
			else
			{
				if ((childNode.getNamespaceURI () == null) || (!childNode.getNamespaceURI ().equals ("http://xml.arivato.de/schema/mailsender")))
				{
					childNode = childNode.getNextSibling ();
					continue;
				}
			
				// Other element names inside recipientlist are ignored without error.
				if (childNode.getLocalName ().equals ("recipient"))
				{
					if (first)
					{
						buffer.append (childNode.getTextContent ().trim ());
						first = false;
					}
					else
					{
						buffer.append (", ");
						buffer.append (childNode.getTextContent ().trim ());
					}
				}
					
				childNode = childNode.getNextSibling ();
			}
		}
		// Each recipientlist element overwrites the recipients, so if there are several, the last
		// one wins.
		metadata.setRecipients (buffer.toString ());
	}

	
	/**
	 * Same pattern as handleRecipientListNode, collecting cc children into the ccs field.
	 */
	private void handleCcListNode (Node node) throws IOException
	{
		if (!node.hasChildNodes ())
			throw new IOException ("Missing cc for cclist!");
		
		StringBuilder buffer 	= new StringBuilder ();
		Node childNode		 	= node.getFirstChild ();
		boolean first	 		= true;
		while (childNode != null)
		{
			if (childNode.getNodeType () != Node.ELEMENT_NODE)
				childNode = childNode.getNextSibling ();
			else
			{
				if ((childNode.getNamespaceURI () == null) || (!childNode.getNamespaceURI ().equals ("http://xml.arivato.de/schema/mailsender")))
				{
					childNode = childNode.getNextSibling ();
					continue;
				}
			
				if (childNode.getLocalName ().equals ("cc"))
				{
					if (first)
					{
						buffer.append (childNode.getTextContent ().trim ());
						first = false;
					}
					else
					{
						buffer.append (", ");
						buffer.append (childNode.getTextContent ().trim ());
					}
				}
					
				childNode = childNode.getNextSibling ();
			}
		}
		metadata.setCcs (buffer.toString ());
	}
	
	
	/**
	 * Same pattern as handleRecipientListNode, collecting bcc children into the bccs field.
	 */
	private void handleBccListNode (Node node) throws IOException
	{
		if (!node.hasChildNodes ())
			throw new IOException ("Missing bcc for bcclist!");
		
		StringBuilder buffer 	= new StringBuilder ();
		Node childNode		 	= node.getFirstChild ();
		boolean first	 		= true;
		while (childNode != null)
		{
			if (childNode.getNodeType () != Node.ELEMENT_NODE)
				childNode = childNode.getNextSibling ();
			else
			{
				if ((childNode.getNamespaceURI () == null) || (!childNode.getNamespaceURI ().equals ("http://xml.arivato.de/schema/mailsender")))
				{
					childNode = childNode.getNextSibling ();
					continue;
				}
			
				if (childNode.getLocalName ().equals ("bcc"))
				{
					if (first)
					{
						buffer.append (childNode.getTextContent ().trim ());
						first = false;
					}
					else
					{
						buffer.append (", ");
						buffer.append (childNode.getTextContent ().trim ());
					}
				}
					
				childNode = childNode.getNextSibling ();
			}
		}
		metadata.setBccs (buffer.toString ());
	}

	
	private void handleBodyTextNode (Node node)
	{
		// getTextContent joins all descendant text, CDATA included. trim also strips whitespace at
		// the start and end of the body itself, so such whitespace does not survive a write and
		// read round trip.
		metadata.setBody (node.getTextContent ().trim ());
		
		// writeMessage writes sendAsHTML. Without the attribute, the metafile keeps its current
		// flag.
		if (node.hasAttributes ())
		{
			// Boolean.parseBoolean gives true only for "true", ignoring case; any other value sets
			// the flag to false.
			Node attr = node.getAttributes ().getNamedItem ("sendAsHTML");
			if (attr != null)
				metadata.setSendAsHTML (Boolean.parseBoolean (attr.getNodeValue ()));
		}
	}

	
	private void handleSenderNode (Node node)
	{
		metadata.setFrom (node.getTextContent ().trim ());
	}

	
	private void handleIndexListNode (Node node)
	{
		// The index list is stored as the trimmed text, in the same single-string form
		// writeMessage wrote.
		metadata.setIndexValueList (node.getTextContent ().trim ());
	}
	
}

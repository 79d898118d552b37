package de.di.dokinform.mailsender;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The base of the parts of a mailxml file.
 *
 */
abstract class AbstractFilePart
{
	/**
	 * This method writes the part to the output.
	 * 
	 * @param writer the writer object to use.
	 */
	public abstract void write (XMLStreamWriter writer) throws IOException,
															   XMLStreamException;

	/**
	 * This method reads the part from its document node.
	 * 
	 * @param node the node of the part
	 * @param metaFile a metafile object as data container
	 */
	public abstract void read (Node node, Metafile metaFile) throws SAXException,
																	IOException;
}

package de.di.dokinform.mailsender;

import java.io.File;

/**
 * An image file that is sent inline, under its Content-ID.
 *
 */
public class ImageFile extends File
{
	private String contentID = null;
	private boolean send = false;

	/**
	 * @param pathname the path of the image file
	 * @param contentID the Content-ID that the HTML text refers to as "cid:" plus the id
	 * @param send whether the image is to be sent
	 */
	public ImageFile (String pathname, String contentID, boolean send)
	{
		super (pathname);
		this.contentID	= contentID;
		this.send		= send;
	}

	public String getContentID ()
	{
		return contentID;
	}

	public boolean getSend ()
	{
		return send;
	}
}

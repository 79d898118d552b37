/*
 * Holds the fields of one mail as plain values behind getters and setters, with no checks;
 * FileMailer reads them when it sends. Every string field is null until set.
 */
package de.di.dokinform.mail;

import java.nio.charset.Charset;

/**
 * The data of a mail that FileMailer sends.
 *
 */
public class Message
{
	private String from = null;
	private String to = null;
	/**
	 * Takes the same comma-separated form as to. FileMailerTest sends to one cc and one bcc
	 * address and expects each to get the mail.
	 */
	private String cc = null;
	private String bcc = null;
	private String subject = null;
	private String bodyText = null;
	/**
	 * With the default false, the body goes out as plain text; true makes it an HTML part.
	 */
	private boolean sendAsHTML = false;
	private Charset encoding = Charset.forName ("UTF-8");

	public String getFrom ()
	{
		return from;
	}

	public void setFrom (String from)
	{
		this.from = from;
	}

	/**
	 * @return the recipients, comma-separated
	 */
	public String getTo ()
	{
		return to;
	}

	public void setTo (String to)
	{
		this.to = to;
	}

	public String getCc ()
	{
		return cc;
	}

	public void setCc (String cc)
	{
		this.cc = cc;
	}

	public String getBcc ()
	{
		return bcc;
	}

	public void setBcc (String bcc)
	{
		this.bcc = bcc;
	}

	public String getSubject ()
	{
		return subject;
	}

	public void setSubject (String subject)
	{
		this.subject = subject;
	}

	public String getBodyText ()
	{
		return bodyText;
	}

	public void setBodyText (String bodyText)
	{
		this.bodyText = bodyText;
	}

	public boolean isSendAsHTML ()
	{
		return sendAsHTML;
	}

	public void setSendAsHTML (boolean sendAsHTML)
	{
		this.sendAsHTML = sendAsHTML;
	}

	/**
	 * @return the charset of an HTML body, UTF-8 until set
	 */
	public Charset getEncoding ()
	{
		return encoding;
	}

	public void setEncoding (Charset encoding)
	{
		this.encoding = encoding;
	}
}

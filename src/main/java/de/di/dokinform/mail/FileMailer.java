package de.di.dokinform.mail;

import com.sun.mail.smtp.SMTPTransport;

import de.di.dokinform.mailsender.ImageFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This is a wrapper class for sending mails of
 * the MailSender package to encapsulate the necessary
 * implementation details of using JavaMail.
 *
 */
public class FileMailer
{
	/**
	 * The transport is created on the first send and then reused for later sends until close()
	 * releases it.
	 */
	private Properties props = null;
	private Session session = null;
	private Transport transport = null; 

	/**
	 * 
	 * @param props the JavaMail properties used for the session and transport
	 */
	public FileMailer (Properties props)
	{
		this.props	= props;
		startSession ();
	}
	
	/**
	 * This method will initialize the internal session 
	 * within the object.
	 */
	private void startSession ()
	{
		// The null authenticator means credentials come only from the properties, which send()
		// passes to connect(). Debug output is always on for this session.
		session = Session.getInstance (props, null);
		/*
		 *  Setting the session debug mode.
		 */
		session.setDebug (true);
	}
	

	/**
	 * This method initializes the MimeMessage instance.
	 * 
	 * @param m a message object containing to, from, cc and subject.
	 * @return a valid MimeMessage with these attributes.
	 * @throws MessagingException
	 */
	private Message initMessage (de.di.dokinform.mail.Message m) throws MessagingException
	{
		Message msg = new MimeMessage (session);
		msg.setFrom (new InternetAddress (m.getFrom ()));
		// Replies go to the same address that is set as the sender.
		InternetAddress[] replyto = {new InternetAddress (m.getFrom ())};
		msg.setReplyTo (replyto);
		// Lenient parsing accepts a comma-separated list, so one string can hold several
		// recipients. Unlike cc and bcc, the to field is not checked for null.
		msg.setRecipients (RecipientType.TO, InternetAddress.parse (m.getTo (), false));
		if (m.getCc () != null)
			msg.addRecipients (RecipientType.CC, InternetAddress.parse (m.getCc (), false));
		if (m.getBcc () != null)
			msg.addRecipients (RecipientType.BCC, InternetAddress.parse (m.getBcc (), false));
		msg.setSubject (m.getSubject ());
		
		return msg;
	}
	
	/**
	 * This method initializes the body of the MimeMessage to be sent. For a 
	 * simple message it's just some text, for an attachment it's more complex.
	 * 
	 * @param message the message to be sent.
	 * @return a Multipart object with the message including the flag if it is text/html.
	 * @throws MessagingException
	 */
	private MimeMultipart initBody (de.di.dokinform.mail.Message message) throws MessagingException
	{
		// The "related" subtype lets HTML text refer to inline images by Content-ID. Plain
		// attachments are added to this same multipart.
		MimeMultipart body	= new MimeMultipart ("related");
		MimeBodyPart textBody = new MimeBodyPart ();
		// Only HTML text gets an explicit charset, taken from the message encoding. Plain text is
		// set without one.
		if (message.isSendAsHTML ())
			textBody.setText (message.getBodyText (), message.getEncoding ().name (), "html");
		else
			textBody.setText (message.getBodyText ());
		body.addBodyPart (textBody);
		
		return body;
	}

	/**
	 * This method adds a single file to a multipart body part.
	 * 
	 * @param body the body part that will be sent
	 * @param file the file to attach
	 * @throws IOException error if the attachment cannot be added
	 * @throws MessagingException message not valid or nor sendable
	 */
	private void addFile (MimeMultipart body, File file) throws IOException,
															    MessagingException
	{
        MimeBodyPart filePart	= new MimeBodyPart ();
        filePart.attachFile (file);
        filePart.setDisposition ("attachment");
        body.addBodyPart (filePart);
	}
	
	/**
	 * This method adds a single file to a multipart body part as inline.
	 * 
	 * @param body the body part that will be sent
	 * @param file the file to attach
	 * @throws IOException error if the attachment cannot be added
	 * @throws MessagingException message not valid or nor sendable
	 */
	private void addImageFile (MimeMultipart body, ImageFile file) throws IOException,
     															 MessagingException
	{
        MimeBodyPart filePart	= new MimeBodyPart ();
        filePart.attachFile (file);
        filePart.setFileName (file.getName ());
        // The Content-ID header needs angle brackets around the id. The HTML refers to it as
        // "cid:" plus the bare id.
        filePart.setContentID("<" + file.getContentID () + ">");
        filePart.setDisposition ("inline");
        body.addBodyPart (filePart);
	}
	
	
	/**
	 * This method sends a simple text message without attachment.
	 * 
	 * @param m the message to send
	 * @throws MessagingException
	 */
	public void sendMessage (de.di.dokinform.mail.Message m) throws MessagingException
	{
		Message msg = initMessage (m);
		// This path sends a single-part body, so the HTML flag of the message is not applied here.
		msg.setText (m.getBodyText ());
		send (msg);
	}

	/**
	 * This method sends message with one attached file as a 
	 * normal attachment.
	 * 
	 * @param m the message object
	 * @param file the file to attach
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void sendFile (de.di.dokinform.mail.Message m, File file) throws MessagingException,
											 								IOException
	{
		List<File> fileList	= new ArrayList<> (1);
		fileList.add (file);
		sendFiles (m, fileList, null);
	}
	
	/**
	 * This method sends a message with a file list as an 
	 * attachment via, for instance, an array.
	 * 
	 * @param m the message object
	 * @param files an array of file objects
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void sendFiles (de.di.dokinform.mail.Message m, File[] files) throws MessagingException,
																				 IOException
	{
		// The array must not be null. The list is only iterated, so a fixed-size view is enough.
		List<File> fileList = Arrays.asList (files);
		sendFiles (m, fileList, null);
	}
	
	/**
	 * This method sends a message with a file list as an 
	 * attachment.
	 * 
	 * @param m the message object
	 * @param files a list of file objects
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void sendFiles (de.di.dokinform.mail.Message m, List<File> files) throws MessagingException,
																				 IOException
	{
		sendFiles (m, files, null);
	}
	
	/**
	 * This method sends a message with a file list as an 
	 * attachment and optional inline images.
	 * 
	 * @param m the message object
	 * @param files a list of file objects
	 * @param images a list of inline images, may be null
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void sendFiles (de.di.dokinform.mail.Message m, List<File> files, List<ImageFile> images) throws MessagingException,
																				 IOException
	{
		Message msg				= initMessage (m);
		MimeMultipart body		= initBody (m);
		
		// files must not be null. An empty list sends a multipart holding only the text part.
		for (File file: files)
			addFile (body, file);
		
		if (images != null)
			for (ImageFile file: images)
				if (file.getSend ())
					addImageFile (body, file);
			
		
		msg.setContent (body);
		
		send (msg);
	}
	

	/**
	 * This closes the transport resource.
	 */
	public void close ()
	{
		// Close errors are swallowed. The transport reference is kept, so a later send reconnects
		// it because isConnected() is then false.
		try
		{
			if (transport != null)
				transport.close ();
		}
		catch (Exception f)
		{
			
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize () throws Throwable
	{
		super.finalize ();
		close ();
	}

	/**
	 * Here, we are sending a prepared message to the
	 * configured server, addressed to all recipients
	 * of the message.
	 * 
	 * @param msg a ready message to be sent
	 * @throws MessagingException any error
	 */
	private void send (Message msg) throws MessagingException
	{
		/*
		 *  First step: Connect to SMTP server via protocol
		 * 	and get the transport via session.
		 */
		msg.setSentDate (new Date ());
		// getTransport() swallows provider errors and can leave transport null, so null is checked
		// a second time.
		if (transport == null)
			getTransport ();
		if (transport == null)
			throw new MessagingException ("No suitable transport found!");
		// Property keys are built from the protocol name. For "smtp" they are mail.smtp.auth,
		// mail.smtp.user and mail.smtp.password. If auth is not "true", connect() runs without
		// credentials.
		if (!transport.isConnected ())
			if (props.getProperty ("mail."+props.getProperty ("mail.transport.protocol")+".auth", "").equalsIgnoreCase ("true"))
				transport.connect (props.getProperty ("mail."+props.getProperty ("mail.transport.protocol")+".user"),
						           props.getProperty ("mail."+props.getProperty ("mail.transport.protocol")+".password"));
			else
				transport.connect ();
		// Every TO, CC and BCC address of the message is passed to the transport as a recipient.
		transport.sendMessage (msg, msg.getAllRecipients ());	
	}
	
	
	/**
	 * This will get the internal return code of the last SMTP
	 * communication.
	 * 
	 * @return integer
	 */
	public int getLastReturnCode ()
	{
		// Returns -1 before the first send, or when the transport is not SMTP.
		if ((transport != null) && (transport instanceof SMTPTransport))
			return ((SMTPTransport)transport).getLastReturnCode ();
		else
			return -1;
	}
	
	/**
	 * This will fetch the transport from the session
	 * object according to the settings in the properties.
	 */
	private void getTransport ()
	{
		// The configured protocol is tried first, then the session default. A missing provider is
		// only reported later, by send().
		transport = null;
		if (props.containsKey("mail.transport.protocol"))
			try
			{
				transport = session.getTransport (props.getProperty ("mail.transport.protocol"));
			}
			catch (NoSuchProviderException e)
			{
				
			}
		if (transport == null)
			try
			{
				transport = session.getTransport ();
			}
			catch (NoSuchProviderException e)
			{
			
			}
	}
}

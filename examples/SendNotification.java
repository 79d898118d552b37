/*
 * Builds a Message from the notification part of the mailxml file named by the first argument and
 * mails it, with any further arguments as attachments, through a FileMailer set up for SMTP on
 * localhost. The send runs inside the executor given to a Scheduler, for a MailTask added with the
 * every-minute pattern. The executor calls finished on the task, which releases the latch that
 * main waits on for up to one minute. Main then stops the scheduler and closes the mailer.
 */
import de.di.dokinform.mail.FileMailer;
import de.di.dokinform.mail.Message;
import de.di.dokinform.mailsender.Metafile;
import de.di.dokinform.scheduler.Scheduler;
import de.di.dokinform.scheduler.SchedulerPattern;
import de.di.dokinform.scheduler.Task;
import de.di.dokinform.scheduler.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: reads a mailxml file and mails it, with any further files as
 * attachments, from a scheduler task through FileMailer to the SMTP server
 * on localhost (port 3025, or -Dsmtp.port=PORT).
 * 
 * java -cp target/dokinform-1.0-jar-with-dependencies.jar examples/SendNotification.java examples/notification.mailxml [file ...]
 */
public class SendNotification
{
	public static void main (String[] args) throws Exception
	{
		Metafile metafile = new Metafile ();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException. If the file has no
		// notification element in the mailxml namespace, read leaves every field null, and the
		// message is built from those nulls.
		metafile.read (new File (args[0]));
		Message message = new Message ();
		message.setFrom (metafile.getFrom ());
		message.setTo (metafile.getRecipients ());
		message.setCc (metafile.getCcs ());
		message.setBcc (metafile.getBccs ());
		message.setSubject (metafile.getSubject ());
		message.setBodyText (metafile.getBody ());
		message.setSendAsHTML (metafile.isSendAsHTML ());
		List<File> files = new ArrayList<> ();
		// Only arguments from index 1 on become attachments, so with just the mailxml path the
		// list stays empty.
		for (int i = 1; i < args.length; i++)
			files.add (new File (args[i]));

		Properties props = new Properties ();
		props.setProperty ("mail.transport.protocol", "smtp");
		props.setProperty ("mail.smtp.host", "localhost");
		// The system property smtp.port overrides the port; without it, 3025 is used.
		props.setProperty ("mail.smtp.port", System.getProperty ("smtp.port", "3025"));
		FileMailer mailer = new FileMailer (props);

		MailTask task = new MailTask ();
		// The executor prints any failure instead of rethrowing it. It then calls finished in
		// either case, so main stops waiting after the first attempt, whether or not it succeeded.
		Scheduler scheduler = new Scheduler (t ->
		{
			try
			{
				mailer.sendFiles (message, files);
				System.out.println ("Mail sent.");
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			t.finished ();
		});
		scheduler.addTask ("* * * * *", task);
		scheduler.start ();
		// The result of await is ignored, so after one minute main goes on to shut down even if
		// the task never ran.
		task.done.await (1, TimeUnit.MINUTES);
		scheduler.shutdown ();
		scheduler.interrupt ();
		mailer.close ();
	}

	/**
	 * A task that is due once a minute; finished () tells main that it has run.
	 */
	static class MailTask implements Task
	{
		/**
		 * Has a count of one, so the first call to finished releases main; later calls find it at
		 * zero and change nothing.
		 */
		final CountDownLatch done = new CountDownLatch (1);
		private SchedulerPattern pattern = null;
		/**
		 * 60 * 1000 = 60000 ms; the value is returned as it is by getInterval.
		 */
		private long interval = 60 * 1000;
		private long lastRuntime = 0;

		/**
		 * Listeners are not kept; adding and removing them does nothing.
		 */
		public void addTaskListener (TaskListener l)
		{
		}

		public void removeTaskListener (TaskListener l)
		{
		}

		public void finished ()
		{
			done.countDown ();
		}

		public void setPattern (SchedulerPattern p)
		{
			pattern = p;
		}

		public SchedulerPattern getPattern ()
		{
			return pattern;
		}

		public long getInterval ()
		{
			return interval;
		}

		public void setInterval (long d)
		{
			interval = d;
		}

		public void setLastRuntime (long d)
		{
			lastRuntime = d;
		}

		public long getLastRuntime ()
		{
			return lastRuntime;
		}
	}
}

/*
 * Shows how to call SmtpHelper.sendMail. main builds the sample and calls sendMail, which sends an
 * HTML template to one address on port 25 with no login. A console progress listener and a fixed
 * attribute binder are passed in. Any exception from building or sending is only printed.
 */
package sample;

import com.melmelin.util.mail.MailAttributeBinder;
import com.melmelin.util.mail.ProgressListener;
import com.melmelin.util.mail.SmtpHelper;

public class MailTemplateSample
{

	public static void main(String[] args)
	{
		MailTemplateSample sample = new MailTemplateSample();
		sample.sendMail();
	}
	
	private void sendMail()
	{
		// Inline pictures are looked up in the template's directory.
		String templatePath = "path to your mail template, including the file name";
		// This charset is used both to read the template file and in the body's Content-Type
		// header.
		String charset = "ISO-8859-1";
		ProgressListener progressListener = new SampleProgressListener();
		MailAttributeBinder binder = new SampleAttributeBinder();
		
		try
		{
			boolean isHtml = true;
			String from = "from@domain.com";
			String replyTo = "replyTo@domain.com";
			String to = "to@domain.com";
			String smtpHost = "smtp.host";
			// A null login means sendMail creates no authenticator for the session.
			String smtpLogin = null;
			String smtpPassword = null;
			SmtpHelper.sendMail(binder, isHtml, "Subjet", from, replyTo, to, smtpHost, 25, smtpLogin, smtpPassword, templatePath, charset, progressListener);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public class SampleProgressListener implements ProgressListener
	{
        /**
         * Prints the file path and bytes read so far out of the total.
         */
        public void onProgressUpdate(String filePath,long nbRead,long totalToRead)
        {
            System.out.println("on progress update for:"+filePath+":"+nbRead+"/"+totalToRead);
        }
        
        public void onInlinePictureAppended(String filePath, long fileSize) 
        {
            System.out.println("on picture found:"+filePath+",size:"+fileSize);
        }
	}
	
	public class SampleAttributeBinder implements MailAttributeBinder
	{
		public String getAttributeValue(String attributeName)
		{
			// Every name except the two listed gets "", so those placeholders are removed from the
			// mail.
			String resultat = "";
			if ("PARAMETER1".equals(attributeName))
			{
				resultat = "VALUE1";
			}
			else if ("PARAMETER2".equals(attributeName))
			{
				resultat = "VALUE2";
			}
			return resultat;
		}
	}
}

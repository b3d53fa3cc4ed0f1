/*
 * Fills a text or HTML mail template from a file and sends it by SMTP. sendMail reads the
 * template, swaps each %%NAME%% placeholder for the value the binder gives, and wraps the result
 * in a MessageContent with one recipient. createRelatedMessage turns that content into a
 * multipart/related MIME message: first the body part, then inline pictures (HTML only), then
 * regular attachments. getFileSources and setReceivers feed it the file data sources and the
 * address headers. Attachment files are read through SmtpFileDataSource, which gets the caller's
 * ProgressListener.
 */
package com.melmelin.util.mail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SmtpHelper
{
    /**
     * @param templatePath It should be the whole path of the mail file,
     * <br/> including each inline pictures inside, as they are retrieved after the mail file.
     */
    public static void sendMail(MailAttributeBinder attributeBinder,boolean isHtml, String subject, String from, String replyTo, String to, String smtpHost, int smtpPort, String smtpLogin, String smtpPassword, 
            String templatePath,String charset, ProgressListener progressListener) throws Exception
    {
        // Session properties
        Properties props = System.getProperties();
        props.put("mail.smtp.host", smtpHost);
        
        // Port SMTP
        props.put("mail.smtp.port", new Integer(smtpPort));
        
        MailAuthenticator auth = null;
        // With no login the session has no authenticator. The login and password are still passed
        // to connect below.
        if (smtpLogin != null) auth = new MailAuthenticator(smtpLogin, smtpPassword);

        Session session = Session.getInstance(props, auth);        
        
        MailTarget fromAddress = MailTarget.getMailTarget(from);        
        MailTarget toAddress = MailTarget.getMailTarget(to);
        MailTarget replyAdress=MailTarget.getMailTarget(replyTo);
        
        // The whole template is read into memory in the given charset before any substitution is
        // done.
        String content = MailFileHelper.getFileContent(new File(templatePath), charset);
        
        // Remplacement des attributs %%NOM%% par leur valeur
        int index;
        int searchFrom = 0;
        String attributeValue;
        // The search goes on after the last value put in, so a value is never read as a
        // placeholder. An unpaired "%%" ends the loop and stays in the text.
        while ((index = content.indexOf("%%", searchFrom)) > -1)
        {
        	// The closing "%%" is looked for only after the opening one, so nextIndex is counted
        	// from index+2.
        	int nextIndex = content.substring(index+2).indexOf("%%");
        	if (nextIndex > -1)
        	{
        		String attributeName = content.substring(index+2, index+2+nextIndex);
        		// A name the binder does not know (null) is replaced by nothing. Two "%%" pairs
        		// with nothing between them ask the binder for the empty name.
        		if (attributeBinder.getAttributeValue(attributeName) == null)
        		{
        			attributeValue = "";
        		}
        		else
        		{
        			attributeValue = attributeBinder.getAttributeValue(attributeName);
        		}
        		// This replaces the placeholder found; later ones are found in later passes.
        		content = content.substring(0, index) + attributeValue + content.substring(index+4+nextIndex);
        		// Continuing the example, searchFrom becomes 3+6=9, just past "VALUE1".
        		searchFrom = index + attributeValue.length();
        	}
        	else
        	{
        		break;
        	}
        }

        // Only one To recipient is set. There are no Cc, Bcc or attachments, and the date is the
        // time the content is built.
        MessageContent messageContent = new MessageContent(fromAddress,replyAdress,new MailTarget[]{toAddress},new MailTarget[]{},new MailTarget[]{},subject,content,new Attachment[]{},new Date());
        messageContent.setSendAsText(!isHtml);

        // The template directory is where inline pictures are looked up.
        String folderPath = new File(templatePath).getAbsoluteFile().getParent();

        // Any inline pictures are found from this folder while the message is built, before a
        // connection is opened. A failure there means no transport is created.
        Message message = createRelatedMessage(session, messageContent,folderPath,charset,progressListener);
        Transport transport = null;
        try
        {
            transport = session.getTransport("smtp");
            // The message goes to the host and port given here.
            transport.connect(smtpHost, smtpPort, smtpLogin, smtpPassword);
            // The message is sent to all its To, Cc and Bcc addresses together.
            transport.sendMessage(message, message.getAllRecipients());
            
        } finally
        {
            if (transport != null)
            {
                try
                {
                    // A failure while closing is ignored, so any exception from connecting or
                    // sending is the one the caller gets.
                    transport.close();
                } catch (MessagingException e)
                {
                }
            }
        }
        
    }

    /**
     * Builds a multipart/related message. Any failure is thrown to the caller.
     */
    private static Message createRelatedMessage(Session session, MessageContent message,String templateFolder,String charsetName, ProgressListener progressListener)
            throws MessagingException, UnsupportedEncodingException
    {
        MimeMessage msg = null;
        
        String content ="";
        // For HTML, extractInlinePictures runs before the content and attachments are read below.
        // Whatever that call sets on the message is what gets sent.
        if(message.isSendAsText())
        {
            content = message.getContent();
        }
        else
        {
             MailBuilder.extractInlinePictures(message,templateFolder,progressListener);
            content = message.getContent();
        }
        // Data sources are made in the same order as getAttachments(), so index i in both arrays
        // is the same file. The two loops below depend on this.
        SmtpFileDataSource[] fileDataSources = getFileSources(message, progressListener);
        Attachment[] attachments=message.getAttachments();
        try
        {
            
            msg = new MimeMessage(session);
            
            setReceivers(msg, message);
            
            MimeMultipart multipart = new MimeMultipart("related");
            
            // Construction de la premiere partie (texte ou HTML)
            MimeBodyPart textPart = new MimeBodyPart();
            String contentType="";

            if(message.isSendAsText())
            {
                // The charset in the header is the one the template was read with, so the text is
                // labelled as it was decoded.
                contentType="text/plain; charset="+ charsetName;
            }
            else
            {
                contentType="text/html; charset="+ charsetName;
            }
            textPart.setContent(content, contentType);

            multipart.addBodyPart(textPart);
            
            // creation des parties images inline
            
            if(!message.isSendAsText())
            {
                for (int i = 0; i < fileDataSources.length; i++)
                {
                    if(attachments[i].isInline())
                    {
                        DataHandler dh = new DataHandler(fileDataSources[i]);
                        MimeBodyPart mbps = new MimeBodyPart();
                        mbps.setDataHandler(dh);
                        mbps.setFileName(attachments[i].getDisplayName());
                        // The image type is taken from the file extension, ignoring case. For any
                        // other extension no Content-Type header is added here.
                        String name=attachments[i].getFullPath().toLowerCase();
                       if(name.endsWith(".jpg"))
                           mbps.addHeader("Content-Type", "image/jpeg");
                       else if(name.endsWith(".gif"))
                           mbps.addHeader("Content-Type", "image/gif");
                       else if(name.endsWith(".png"))
                           mbps.addHeader("Content-Type", "image/png");
                        mbps.setDisposition("inline");
                        // The Content-ID is the display name in angle brackets, so HTML can refer
                        // to the picture as "cid:" plus that name.
                        mbps.addHeader("Content-ID","<"+attachments[i].getDisplayName()+">");
    
                        multipart.addBodyPart(mbps);
                    }
                }
            }
            
            // creation des parties attachement
            for (int i = 0; i < fileDataSources.length; i++)
            {
                if(!attachments[i].isInline())
                {
                    DataHandler dh = new DataHandler(fileDataSources[i]);
                    MimeBodyPart mbps = new MimeBodyPart();
                    mbps.setDataHandler(dh);
                    mbps.setFileName(attachments[i].getDisplayName());
                    // Parts that are not inline are added after all inline pictures, whatever
                    // their order in the attachment list.
                    mbps.setDisposition("attachment");
            
                    multipart.addBodyPart(mbps);
                }
            }
     
            msg.setContent(multipart);
            
            msg.addHeader("X-Mailer", "JavaMail");
            
            msg.setSentDate(new Date());
            
            // saveChanges updates the MIME headers from the finished multipart before the message
            // is returned for sending.
            msg.saveChanges();

        
        } catch (Throwable ex)
        {
            throw ex;
        }
        return msg;
    }

    /**
     * Makes one SmtpFileDataSource per attachment, from the attachment's full path, all sharing
     * the same progress listener. No attachments gives an empty array.
     */
    private static SmtpFileDataSource[] getFileSources(MessageContent message, ProgressListener progressListener)
    {
        Attachment[] mAttachments = message.getAttachments();
        File[] mFiles=new File[mAttachments.length];
        for (int i = 0; i < mFiles.length; i++)
        {
            mFiles[i]=new File(mAttachments[i].getFullPath());
        }
        SmtpFileDataSource[] fileDataSources;
        if(mFiles!=null)
        {
            fileDataSources=new SmtpFileDataSource[mFiles.length];
            for (int i = 0; i < mFiles.length; i++)
            {
                fileDataSources[i]=new SmtpFileDataSource(mFiles[i],progressListener);
            }
        }
        else
        {
            fileDataSources=new SmtpFileDataSource[0];
        }
        return fileDataSources;
    }

    private static void setReceivers(Message msg, MessageContent message) throws MessagingException,
            UnsupportedEncodingException, MessagingException
    {
        MailTarget[] mTos=message.getTos();
        MailTarget[] mCcs=message.getCcs();
        MailTarget[] mBccs=message.getBccs();
        String mSubject=message.getSubject();
        MailTarget mFrom=message.getFrom();
        MailTarget mReplyTo=message.getReplyTo();
        
        // Each address is paired with its display string as the personal name. Building it can
        // throw UnsupportedEncodingException, which is passed on to the caller.
        msg.setFrom(new InternetAddress(mFrom.getAddress(), mFrom.getDisplayString()));
        msg.setReplyTo(new Address[]{new InternetAddress(mReplyTo.getAddress(),mReplyTo.getDisplayString())});
        
        InternetAddress[] tos=new InternetAddress[mTos.length];
        for (int i = 0; i < tos.length; i++)
        {
            tos[i]=new InternetAddress(mTos[i].getAddress(),mTos[i].getDisplayString());
        }
        // An empty array, such as the empty Cc and Bcc lists from sendMail, still calls
        // setRecipients for that type.
        msg.setRecipients(Message.RecipientType.TO, tos);
        InternetAddress[] ccs=new InternetAddress[mCcs.length];
        for (int i = 0; i < ccs.length; i++)
        {
            ccs[i]=new InternetAddress(mCcs[i].getAddress(),mCcs[i].getDisplayString());
        }
        msg.setRecipients(Message.RecipientType.CC, ccs);
        InternetAddress[] bccs=new InternetAddress[mBccs.length];
        for (int i = 0; i < bccs.length; i++)
        {
            bccs[i]=new InternetAddress(mBccs[i].getAddress(),mBccs[i].getDisplayString());
        }
        msg.setRecipients(Message.RecipientType.BCC, bccs);
        msg.setSubject(mSubject);
    }
}

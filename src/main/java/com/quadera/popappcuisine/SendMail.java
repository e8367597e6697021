/*
 * Sends one plain-text email to one or more recipients off the UI thread through the AsyncTask
 * lifecycle. onPreExecute shows a progress dialog, doInBackground builds an SMTP session over SSL
 * and sends the message, and onPostExecute dismisses the dialog and shows a success or failure
 * alert. The background step reports failure only through the errorEnEnvioMail flag, which
 * onPostExecute reads after the send ends. When built with a DialogFuncionamiento, a successful
 * send also clears and closes that dialog.
 */
package com.quadera.popappcuisine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail extends AsyncTask<Void,Void,Void> {

    //Declaring Variables
    private Context context;
    private Session session;
    //Information to send email
    private ArrayList<String> emails;
    private String subject;
    private String message;
    //Progressdialog to show while sending email
    private ProgressDialog progressDialog;
    //flag de error
    private boolean errorEnEnvioMail = false;
    private DialogFuncionamiento dialogFuncionamiento;

    //Class Constructor
    public SendMail(
            Context context,
            String email,
            String subject,
            String message)
    {
        this.context = context;
        // The single-address form wraps the address in a new list and leaves dialogFuncionamiento
        // null, so onPostExecute only shows the alert.
        this.emails = new ArrayList<>();
        this.emails.add(email);
        this.subject = subject;
        this.message = message;
    }

    //Class Constructor
    public SendMail(
            Context context,
            ArrayList<String> emails,
            String subject,
            String message,
            DialogFuncionamiento dialogFuncionamiento)
    {
        this.context = context;
        // The caller's list is kept, not copied, so changes made to it before doInBackground runs
        // change who receives the mail.
        this.emails = emails;
        this.subject = subject;
        this.message = message;
        this.dialogFuncionamiento = dialogFuncionamiento;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog below is created with cancelable false, so it stays up until
        // onPostExecute dismisses it.
        super.onPreExecute();
        //Showing progress dialog while sending email
        progressDialog = ProgressDialog.show(this.context, context.getString(R.string.enviando_mensaje), context.getString(R.string.por_favor_espere), false, false);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        //Dismissing the progress dialog
        progressDialog.dismiss();
        if (errorEnEnvioMail){
            alertaError();
        }
        else{
            alertaEnviado();
            // On failure the caller's dialog is left untouched; on success it is cleared and
            // closed, in that order.
            if (dialogFuncionamiento != null) {
                dialogFuncionamiento.limpiaDatos();
                dialogFuncionamiento.dismiss();
            }
        }
    }

    private void alertaEnviado() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.mensaje_enviado));
        b.setMessage(context.getString(R.string.mensaje_mail_enviado));
        b.setIcon(R.mipmap.ic_alerta);
        b.setPositiveButton(context.getString(R.string.ok), null);
        b.create().show();
    }

    private void alertaError() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.error_envio_mail));
        b.setMessage(context.getString(R.string.mensaje_fallo_envio_mail));
        b.setIcon(R.mipmap.ic_alerta);
        b.setPositiveButton(context.getString(R.string.ok), null);
        b.create().show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        //Creating properties
        Properties props = new Properties();

        props.put("mail.smtp.host", "smtp.mailhost.example");

        // Port 465 with the SSL socket factory opens the connection over SSL from the start, so
        // the socket factory port and the SMTP port must match.
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        // With auth true the transport asks the Authenticator below for the login when it
        // connects.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");

        //Creating a new session
        session = Session.getDefaultInstance(props,
                new Authenticator() {
                    //Authenticating the password
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication("soporte@mailhost.example", "YOUR_SMTP_PASSWORD");
                    }
                });

        try {
            //Creating MimeMessage object
            MimeMessage mm = new MimeMessage(session);

            //Setting sender address
            mm.setFrom(new InternetAddress("soporte@mailhost.example"));
            //Adding receivers
            for (String email : this.emails) {
                // An unparsable address makes the InternetAddress constructor throw
                // AddressException, a MessagingException, so it lands in the catch below and no
                // mail is sent to anyone.
                mm.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            }
            //Adding subject
            mm.setSubject(subject);
            //Adding message
            mm.setText(message);

            //Sending email
            Transport.send(mm);

        } catch (MessagingException e) {
            // Only sets the flag; the alert is shown later on the UI thread by onPostExecute.
            this.errorEnEnvioMail = true;
            e.printStackTrace();
        }
        return null;
    }
}

// Stand-in for the SMTP server that SendMail sends its mail to (SMTP over SSL with a login): GreenMail,
// served on Maven Central, on this machine, in a JVM of its own. Takes the port, the login and its
// password, and prints each mail it takes (sender, recipients, subject, then the body). SendMail's
// host name is pointed at this machine by stubs/host/hosts (-Djdk.net.hosts.file).
// Run: java -cp GREENMAIL_JAR:JAVAX_MAIL_JAR:ACTIVATION_JAR:SLF4J_API_JAR stubs/correo/ServidorSmtp.java PORT LOGIN PASSWORD
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

public class ServidorSmtp {

    public static void main(String[] args) throws Exception {
        ServerSetup smtps = new ServerSetup(Integer.parseInt(args[0]), "0.0.0.0", ServerSetup.PROTOCOL_SMTPS);
        smtps.setServerStartupTimeout(30000);
        GreenMail smtp = new GreenMail(smtps);
        smtp.setUser(args[1], args[1], args[2]);
        smtp.start();
        System.out.println("escuchando en el puerto " + args[0]);
        for (int recibidos = 1; ; recibidos++) {
            while (!smtp.waitForIncomingEmail(60000, recibidos)) {
                // keeps waiting
            }
            MimeMessage mail = smtp.getReceivedMessages()[recibidos - 1];
            System.out.println("de " + Arrays.toString(mail.getFrom()) + " a " + Arrays.toString(mail.getAllRecipients())
                    + ": " + mail.getSubject());
            System.out.println(GreenMailUtil.getBody(mail));
        }
    }
}

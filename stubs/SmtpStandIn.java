/*
 * Stand-in for the mail server that the monitors send their reports to; not
 * part of the product. SubEthaSMTP (from Maven Central) listens on 127.0.0.1,
 * port 25 or the port given, and this prints each message it receives: the
 * sender, the recipients and the text.
 *
 *   java -cp "target/lib/*" stubs/SmtpStandIn.java [port]
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.MessageHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

public class SmtpStandIn implements MessageHandlerFactory {

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 25;
		SMTPServer.port(port).bindAddress(InetAddress.getLoopbackAddress())
			.messageHandlerFactory(new SmtpStandIn()).build().start();
		System.out.println("SMTP stand-in listening on 127.0.0.1:" + port);
	}

	public MessageHandler create(MessageContext context) {
		return new MessageHandler() {
			StringBuffer mesg = new StringBuffer();

			// Every sender and recipient is accepted, unlike a real mail server, which can refuse
			// them.
			public void from(String from) {
				mesg.append("From: " + from + "\n");
			}

			public void recipient(String recipient) {
				mesg.append("To: " + recipient + "\n");
			}

			public String data(InputStream data) throws IOException {
				mesg.append(new String(data.readAllBytes(), "UTF-8"));
				return null;
			}

			public void done() {
				System.out.println("==== message received\n" + mesg + "\n==== end of message");
			}
		};
	}
}

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
 * Network messages to the server the JAD's Server-URL names; with none set nothing is sent.
 */
public final class MessageSender {

	public static String url;

	public static void send(final int type, final int sub, final byte[] bytes) {
		if (url == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					HttpConnection c = (HttpConnection) Connector.open(url + "?type=" + type + "&sub=" + sub);
					c.setRequestMethod(HttpConnection.POST);
					OutputStream out = c.openOutputStream();
					out.write(bytes);
					out.close();
					c.getResponseCode();
					c.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}
}

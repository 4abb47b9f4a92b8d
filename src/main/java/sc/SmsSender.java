/*
 * Sends one text message to a fixed number on the given port when run. Any failure, including one
 * while opening the connection, sets Failed instead of being thrown, and the connection is closed
 * afterwards if it was opened.
 */
package sc;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a short message; meant to be run in a separate thread
 */
public class SmsSender implements Runnable
{
  public boolean Failed = false;
  private String port;
  private String text;

  public SmsSender(String port, String text)
  {
    this.port = port;
    this.text = text;
  }

  public void run()
  {
    String address = "sms://+15550100000:" + port;
    MessageConnection smsconn = null; //The connection for sending the message
    try {
      smsconn = (MessageConnection) Connector.open(address, Connector.READ_WRITE);

      TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);

      // The message is addressed with the same URL the connection was opened with.
      txtmessage.setAddress(address);
      txtmessage.setPayloadText(text);

      smsconn.send(txtmessage);
    } catch (Throwable t) {
      t.printStackTrace();
      Failed = true;
    }

    if (smsconn != null) {
      try {
        smsconn.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}

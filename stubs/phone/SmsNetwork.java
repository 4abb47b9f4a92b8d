// Stand-in for the phone's SMS network (a device). Started with "--impl phone.SmsNetwork", it
// registers the "sms" scheme with MicroEmulator's Connector; a sent text message is not
// delivered anywhere but recorded on standard output as "SMS to <address>: <text>".
package phone;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /**
     * The mode and timeouts arguments are ignored.
     */
    public Connection open(String name, int mode, boolean timeouts) {
        return new Link(name);
    }

    static class Link implements MessageConnection {

        private final String address;

        Link(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String to) {
            // Binary and multipart messages, which WMA allows, are refused here with
            // IllegalArgumentException.
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages are sent: " + type);
            }
            Text message = new Text();
            message.setAddress(to);
            return message;
        }

        /**
         * A fixed 1, whatever the text's length, unlike WMA, which counts the segments the message
         * needs.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("this SMS network stand-in only sends");
        }

        /**
         * Nothing is delivered.
         */
        public void send(Message message) throws IOException {
            Text text = (Text) message;
            text.timestamp = new Date();
            System.out.println("SMS to " + text.getAddress() + ": " + text.getPayloadText());
        }

        public void setMessageListener(MessageListener listener) throws IOException {
            throw new IOException("this SMS network stand-in only sends");
        }

        public void close() {
        }
    }

    static class Text implements TextMessage {

        private String address;
        private String payload;
        private Date timestamp;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}

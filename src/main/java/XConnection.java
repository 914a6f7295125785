/*
 * Acts as a MessageConnection that lives inside the program. Constructing it raises a shared flag
 * on DisplayCanvas, and both newMessage variants hand out XMessage objects; the variant that takes
 * an address stores it on the message before returning it.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class XConnection implements MessageConnection {

    /**
     * Constructs an XConnection instance.
     */
    public XConnection() {
        // Static flag shared through DisplayCanvas, set on every construction so code there can
        // tell that a connection was created.
        DisplayCanvas.messageConnectionCreated = true;
        return;
    }

    /**
     * Returns the interface's fully qualified name for every instance.
     */
    public final String toString() {
        return "javax.wireless.messaging.MessageConnection";
    }

    public final void close() throws IOException {
    }

    /**
     * One XMessage class serves as both text and binary message, so the type picks nothing.
     */
    public final Message newMessage(String messageType) {
        return new XMessage();
    }

    /**
     * The address is stored as given, with no check, so null passes straight through to the
     * message.
     */
    public final Message newMessage(String messageType, String address) {
        XMessage message = new XMessage();
        message.setAddress(address);
        return message;
    }

    public final int numberOfSegments(Message m) {
        // Stub
        return 0;
    }

    public final Message receive() throws IOException, InterruptedIOException {
        // Stub
        return null;
    }

    public final void send(Message m) throws IOException, InterruptedIOException {
        // Stub
        return;
    }

    public final void setMessageListener(MessageListener listener) throws IOException {
        // Stub
        return;
    }

}

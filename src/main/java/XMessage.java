/*
 * Holds one message's address, text payload and binary payload as public fields, and implements
 * both TextMessage and BinaryMessage so one object can serve as either kind. Setters assign the
 * given reference and getters return it, so a byte array passed to setPayloadData is shared with
 * the caller.
 */
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

public class XMessage implements TextMessage, BinaryMessage {

    /**
     * The address associated with this message.
     */
    public String address;
    
    /**
     * The text payload of this message.
     */
    public String payloadText;
    
    /**
     * The binary data payload of this message.
     */
    public byte[] payloadData;

    /**
     * Constructs an XMessage instance.
     */
    public XMessage() {
        return;
    }

    /**
     * Reports the TextMessage interface name even when the object is used as a binary message.
     */
    public final String toString() {
        return "javax.wireless.messaging.TextMessage";
    }

    public final String getAddress() {
        return address;
    }

    public final byte[] getPayloadData() {
        return payloadData;
    }

    public final String getPayloadText() {
        return payloadText;
    }

    /**
     * Builds a new Date on each call, so the timestamp is the moment of the call.
     */
    public final Date getTimestamp() {
        return new Date();
    }

    public final void setAddress(String address) {
        this.address = address;
        return;
    }

    public final void setPayloadData(byte[] data) {
        this.payloadData = data;
        return;
    }

    public final void setPayloadText(String text) {
        this.payloadText = text;
        return;
    }

}

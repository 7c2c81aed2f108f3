/*
 * Accumulates two int fields, their presence bits and unknown bytes for one of two message
 * classes, chosen by type: 0 works with IntPairMessage, and any other value works with
 * IntPairAltMessage. Values arrive by merging a message or by parsing input, and buildFirst or
 * buildSecond copies them into a new message. Each override branches on type, so a builder must
 * only be handed messages of its own class.
 */
package app.messages3;

import app.bytes.AddressWidget;
import app.bytes.AnonymousTeldaNia;
import app.bytes.BuilderBase;
import app.bytes.ButtonCallback;
import app.bytes.ExtensionLookup;
import app.bytes.MessageInput;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

/**
 * Builder for {@code IntPairMessage} and {@code IntPairAltMessage}.
 * 0: IntPairMessage
 * 1: IntPairAltMessage
 */
public final class MessageBuilder extends BuilderBase implements AnonymousTeldaNia {

    /**
     * Same presence bits as in the messages: 0x1 for firstValue and 0x2 for secondValue.
     */
    public int bitField;
    public int firstValue;
    public int secondValue;
    public final int type;

    /**
     * Constructor
     *
     * @param type 0 for {@code IntPairMessage}, 1 for {@code IntPairAltMessage}
     */
    public MessageBuilder(int type) {
        super();
        this.type = type;
    }

    @Override
    public final AddressWidget build() {
        // Type 0 yields IntPairMessage; any other type, not just 1, falls to the default branch
        // and yields IntPairAltMessage.
        switch (type) {
            case 0:
                IntPairMessage result0 = buildFirst();
                if (!result0.isInitialized()) {
                    throw new UninitializedMessageException();
                }
                return result0;
            default:
                IntPairAltMessage result = buildSecond();
                if (!result.isInitialized()) {
                    throw new UninitializedMessageException();
                }
                return result;
        }
    }

    /**
     * Copies by building a message from this builder and merging it into a fresh builder of the
     * same type, so present fields and unknown bytes carry over.
     */
    @Override
    public final Object clone() {
        switch (type) {
            case 0:
                MessageBuilder builder0 = new MessageBuilder(0);
                builder0.mergeFromFirst(buildFirst());
                return builder0;
            default:
                MessageBuilder builder = new MessageBuilder(1);
                builder.mergeFromSecond(buildSecond());
                return builder;
        }
    }

    /**
     * If parsing fails, the exception carries the partly read message in e.a, and the finally
     * block merges it before the exception leaves, so fields read before the error are kept. If
     * e.a is null, nothing is merged.
     */
    @Override
    public final BuilderBase mergeFromInput(MessageInput input, ExtensionLookup extensionRegistry)
            throws InvalidProtocolBufferException {
        switch (type) {
            case 0:
                IntPairMessage parsedMessage = null;
                try {
                    parsedMessage = new IntPairMessage(input);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (IntPairMessage) e.a;
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFromFirst(parsedMessage);
                    }
                }
                return this;
            default:
                IntPairAltMessage parsedMessage2 = null;
                try {
                    parsedMessage2 = new IntPairAltMessage(input);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage2 = (IntPairAltMessage) e.a;
                    throw e;
                } finally {
                    if (parsedMessage2 != null) {
                        mergeFromSecond(parsedMessage2);
                    }
                }
                return this;
        }
    }

    @Override
    public final BuilderBase mergeFrom(ButtonCallback other) {
        // The casts throw ClassCastException when other is not the class that matches type.
        switch (type) {
            case 0: {
                mergeFromFirst((IntPairMessage) other);
                return this;
            }
            default:
                mergeFromSecond((IntPairAltMessage) other);
                return this;
        }
    }

    /**
     * Values are copied even when their bit is clear; only the copied bitField tells the message
     * which ones to size and write. Unknown bytes reach the message through its builder
     * constructor.
     */
    public IntPairMessage buildFirst() {
        IntPairMessage result = new IntPairMessage(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if ((from_bitField & 0x00000001) == 0x00000001) {
            to_bitField |= 0x00000001;
        }
        result.firstValue = firstValue;
        if ((from_bitField & 0x00000002) == 0x00000002) {
            to_bitField |= 0x00000002;
        }
        result.secondValue = secondValue;
        result.bitField = to_bitField;
        return result;
    }

    public IntPairAltMessage buildSecond() {
        IntPairAltMessage result = new IntPairAltMessage(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if ((from_bitField & 0x00000001) == 0x00000001) {
            to_bitField |= 0x00000001;
        }
        result.firstValue = firstValue;
        if ((from_bitField & 0x00000002) == 0x00000002) {
            to_bitField |= 0x00000002;
        }
        result.secondValue = secondValue;
        result.bitField = to_bitField;
        return result;
    }

    /**
     * Only fields marked present in other overwrite this builder, and unknown bytes are appended.
     * Example: a builder holding firstValue 5 with bit 0x1, merged with a message holding only
     * secondValue 7 with bit 0x2, ends with firstValue 5, secondValue 7 and bitField 0x3.
     */
    public void mergeFromFirst(IntPairMessage other) {
        if (other == IntPairMessage.DEFAULT_INSTANCE) return;
        if ((other.bitField & 0x00000001) == 0x00000001) {
            bitField |= 0x00000001;
            firstValue = other.firstValue;
        }
        if ((other.bitField & 0x00000002) == 0x00000002) {
            bitField |= 0x00000002;
            secondValue = other.secondValue;
        }
        this.unknownFields = this.unknownFields.concat(other.unknownFields);
    }

    /**
     * Same merge rule as mergeFromFirst, applied to the alt message.
     */
    public void mergeFromSecond(IntPairAltMessage other) {
        if (other == IntPairAltMessage.DEFAULT_INSTANCE) return;
        if ((other.bitField & 0x00000001) == 0x00000001) {
            bitField |= 0x00000001;
            firstValue = other.firstValue;
        }
        if ((other.bitField & 0x00000002) == 0x00000002) {
            bitField |= 0x00000002;
            secondValue = other.secondValue;
        }
        this.unknownFields = this.unknownFields.concat(other.unknownFields);
    }
}

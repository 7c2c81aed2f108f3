/*
 * Carries two optional int fields in protobuf wire form, with unknown fields kept as raw bytes. It
 * can be parsed from input, sized, written and turned back into a type-0 MessageBuilder. Presence
 * is tracked per field in bitField, and only present fields count towards size and output. The
 * serialized size is cached on first use, so later field changes are not reflected in it.
 */
package app.messages3;

import coding.ClickActionAdapter;

import app.bytes.BuilderBase;
import app.bytes.ButtonCallback;
import app.bytes.ByteCollector;
import app.bytes.ByteSequence;
import app.bytes.MessageInput;

import parsing.AbiMatcher;

import java.io.IOException;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public final class IntPairMessage extends ButtonCallback {

    public static final AbiMatcher PARSER = new AbiMatcher(24);

    /**
     * Empty shared instance with no presence bits set; mergeFromFirst skips it by identity.
     */
    public static final IntPairMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new IntPairMessage();
        DEFAULT_INSTANCE.firstValue = 0;
        DEFAULT_INSTANCE.secondValue = 0;
    }

    public final ByteSequence unknownFields;

    public IntPairMessage() {
        unknownFields = ByteSequence.EMPTY;
    }

    /**
     * Bit 0x1 marks firstValue as present and bit 0x2 marks secondValue; parsing and building set
     * them, and writing checks them.
     */
    public int bitField;
    public int firstValue;
    public int secondValue;

    /**
     * Starts at -1 for unknown; with nothing required, the first check stores 1 and the result is
     * always true.
     */
    public byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final void writeTo(ClickActionAdapter output) {
        // Computing the size first fills the cache; the value itself is discarded.
        int unused = getSerializedSize();
        if ((bitField & 0x00000001) == 0x00000001) {
            output.writeInt(1, firstValue);
        }
        if ((bitField & 0x00000002) == 0x00000002) {
            output.writeInt(2, secondValue);
        }
        output.writeBytes(this.unknownFields);
    }

    /**
     * -1 marks the size as not yet computed; once stored it is returned as-is.
     */
    public int memoizedSerializedSize = -1;
    @Override
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if ((bitField & 0x00000001) == 0x00000001) {
            size += ClickActionAdapter.computeIntSize(1, firstValue);
        }
        if ((bitField & 0x00000002) == 0x00000002) {
            size += ClickActionAdapter.computeIntSize(2, secondValue);
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final BuilderBase toBuilder() {
        // Copies the present fields and unknown bytes into a new type-0 builder.
        MessageBuilder builder = new MessageBuilder(0);
        builder.mergeFromFirst(this);
        return builder;
    }

    @Override
    public final BuilderBase newBuilderForType() {
        return new MessageBuilder(0);
    }

    public IntPairMessage(MessageInput input) throws InvalidProtocolBufferException {
        firstValue = 0;
        secondValue = 0;
        ByteCollector unusedFields = new ByteCollector();
        ClickActionAdapter unusedOutput = ClickActionAdapter.newInstance(unusedFields, 1);
        boolean done = false;
        try {
            while (!done) {
                // 8 is field 1 and 16 is field 2, each with wire type 0, since a tag is (field <<
                // 3) | wireType. A tag of 0 stops reading.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8: {
                        bitField |= 0x00000001;
                        firstValue = input.readInt();
                        break;
                    }
                    case 16: {
                        bitField |= 0x00000002;
                        secondValue = input.readInt();
                        break;
                    }
                    default: {
                        // Unrecognized fields are written into unusedFields; a false return ends
                        // the loop.
                        if (!input.skipField(tag, unusedOutput)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception so the builder can keep the
            // fields read before the failure.
            e.a = this;
            throw e;
        } catch (IOException e) {
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
            wrapped.a = this;
            throw wrapped;
        } finally {
            try {
                unusedOutput.flush();
            } catch (IOException e) {
                // a failed flush is ignored; the collected bytes are kept
            } finally {
                // Done in a finally block so unknownFields is set on success and on failure alike.
                unknownFields = unusedFields.toBytes();
            }
        }
    }

    /**
     * Takes the builder's unknown bytes; field values and bitField are copied in by buildFirst.
     */
    public IntPairMessage(BuilderBase builder) {
        unknownFields = builder.unknownFields;
    }
}

/*
 * Serializes values into Protocol Buffers wire format on the stream held in out, taking each field
 * number from the field's Protobuf annotation. encodeValue dispatches on runtime type: strings,
 * byte arrays, doubles, floats and other numbers are written directly, collections repeat the
 * field once per element, and maps and objects become nested messages. Types not handled directly
 * go, in order, to a registered object encoder, a registered value encoder, enum numbering, then
 * the fallback encoder. encodeMessage briefly swaps out for a counting stream to learn a nested
 * message's size before writing it. Value encoders write back through the shared pending writer,
 * whose state encodeValue sets before each call.
 */
package app.proto;

import collections.Immutables;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import encoders.ValueWriter;
import helpers.Annotations;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public final class ProtoWriter implements ValueWriter {

    /**
     * One writer shared by every value-encoder call; encodeValue overwrites its field, skipDefault
     * and encoded state each time, so it only reflects the latest call.
     */
    public final PendingValueWriter pending = new PendingValueWriter(this);

    /**
     * Appends a 32-bit tag + int value (if non-zero)
     */
    @Override
    public ValueWriter add(FieldDescriptor field, int value) throws IOException {
        // wantTag is true, so a zero int writes nothing at all.
        encodeInt(field, value, true);
        return this;
    }

    @Override
    public ValueWriter add(FieldDescriptor field, boolean value) throws IOException {
        // Booleans go out as varint 1 or 0, and false is skipped like any other zero.
        encodeInt(field, value ? 1 : 0, true);
        return this;
    }

    /**
     * Appends the binary data of the given value (if not null).
     */
    @Override
    public ValueWriter add(FieldDescriptor field, Object value) throws IOException {
        encodeValue(field, value, true);
        return this;
    }

    /**
     * Appends a 32-bit tag + long value (if non-zero)
     */
    @Override
    public ValueWriter add(FieldDescriptor field, long value) throws IOException {
        // Zero writes nothing; otherwise the key is the field number shifted left by 3 with wire
        // type 0. For example, tag 3 and value 300 give the bytes 0x18, 0xAC, 0x02.
        if (value != 0) {
            Protobuf protobuf = (Protobuf) field.annotations.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            int tag = ((ProtobufTag) protobuf).tag;
            writeVarint32((tag << 3));
            writeVarint64(value);
        }
        return this;
    }

    /**
     * Appends the binary data of the given value (if not null).
     * (When the 'wantTag' parameter is set, zero and empty values are skipped)
     */
    @SuppressWarnings("unchecked")
    public ProtoWriter encodeValue(FieldDescriptor field, Object value, boolean wantTag) throws IOException {
        // Null writes nothing, even with wantTag false, so null elements of a collection are
        // dropped.
        if (value == null) {
            return this;
        }

        if (value instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) value;
            if (wantTag && charSequence.length() == 0) {
                return this;
            }
            // Wire type 2: the length written is the UTF-8 byte count, not the char count. For
            // example, "é" has length 1 but is written with length 2.
            writeVarint32(getTag(field) << 3 | 2);
            byte[] byteStr = charSequence.toString().getBytes(UTF_8);
            writeVarint32(byteStr.length);
            out.write(byteStr);
            return this;

        } else if (value instanceof Collection<?>) {
            Collection<?> col = (Collection<?>) value;
            for (Object v: col) {
                // Elements use wantTag false, so zero and empty elements are still emitted, each
                // as its own tagged field; an empty collection writes nothing.
                encodeValue(field, v, false);
            }
            return this;

        } else if (value instanceof Map<?, ?>) {
            for (Map.Entry<?, ?> entry: ((Map<?, ?>) value).entrySet()) {
                // Each entry becomes one nested message under this field, encoded by
                // PENDING_ENCODER with wantTag false, so even an empty entry is written.
                encodeMessage(PENDING_ENCODER, field, entry, false);
            }
            return this;

        } else if (value instanceof Double) {
            double v = (Double) value;
            // v == 0 also holds for -0.0, so negative zero is skipped too.
            if (wantTag && v == 0)
                return this;

            // Wire type 1: eight little-endian IEEE 754 bytes follow the key.
            writeVarint32(getTag(field) << 3 | 1);
            byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array();
            out.write(bytes);
            return this;

        } else if (value instanceof Float) {
            float v = (Float) value;
            if (wantTag && v == 0)
                return this;

            // Wire type 5: four little-endian IEEE 754 bytes follow the key.
            writeVarint32(getTag(field) << 3 | 5);
            byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array();
            out.write(bytes);
            return this;

        } else if (value instanceof Number) {
            // Any Number other than Double and Float is narrowed through longValue and written as
            // a varint with wire type 0.
            long v = ((Number) value).longValue();
            if (wantTag && v == 0)
                return this;

            Protobuf protobuf = (Protobuf) field.annotations.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            int tag = ((ProtobufTag) protobuf).tag;
            writeVarint32(tag << 3);
            writeVarint64(v);
            return this;

        } else if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            // wantTag is passed through, so false is still written inside a collection.
            encodeInt(field, b ? 1 : 0, wantTag);
            return this;

        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (wantTag && bytes.length == 0) {
                return this;
            }
            writeVarint32(getTag(field) << 3 | 2);
            writeVarint32(bytes.length);
            out.write(bytes);
            return this;
        }

        // Lookups match the exact runtime class, so a subclass of a registered type does not match
        // here.
        final ObjectEncoder objectEncoder = objectEncoders.get(value.getClass());
        if (objectEncoder != null) {
            encodeMessage(objectEncoder, field, value, wantTag);
            return this;
        }

        final ValueEncoder valueEncoder = valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            // Sets the shared pending writer's state for this field before the encoder writes
            // through it.
            pending.encoded = false;
            pending.field = field;
            pending.skipDefault = wantTag;
            valueEncoder.encode(value, pending);
            return this;
        }

        // Reached only for enums with no registered encoder. ProtobufEnum values use their number
        // and plain enums their ordinal. Both pass wantTag true, so the zero value is skipped even
        // inside a collection.
        if (value instanceof ProtobufEnum) {
            int i = ((ProtobufEnum) value).getNumber();
            encodeInt(field, i, true);
            return this;

        } else if (value instanceof Enum) {
            int i = ((Enum<?>) value).ordinal();
            encodeInt(field, i, true);
            return this;
        }

        encodeMessage(fallbackEncoder, field, value, wantTag);
        return this;
    }

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * These descriptors carry field numbers 1 and 2, the numbers protobuf uses for a map entry's
     * key and value.
     */
    public static final FieldDescriptor KEY_DESC = new FieldDescriptor("key", Immutables.copyOf(Annotations.of(Protobuf.class, new ProtobufTag(1))));
    public static final FieldDescriptor VALUE_DESC = new FieldDescriptor("value", Immutables.copyOf(Annotations.of(Protobuf.class, new ProtobufTag(2))));

    /**
     * Used by the int, boolean and enum paths; it writes a key with wire type 0, then the value as
     * a varint.
     */
    public void encodeInt(FieldDescriptor field, int value, boolean wantTag) throws IOException {
        if (wantTag && value == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) field.annotations.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        int tag = ((ProtobufTag) protobuf).tag;
        // A negative int takes five bytes here, because writeVarint32 shifts without sign
        // extension.
        writeVarint32(tag << 3);
        writeVarint32(value);
    }

    public <T> void encodeMessage(final ObjectEncoder<T> encoder, FieldDescriptor field,
                                  final T value, boolean wantTag) throws IOException {
        long length;
        // First pass: output goes to a LengthStream only to count bytes. The finally block
        // restores out even if the encoder throws.
        try (LengthStream counter = new LengthStream()) {
            OutputStream previous = out;
            out = counter;
            try { encoder.encode(value, this);
            } finally { out = previous; }
            length = counter.length;
        }
        // With wantTag, a message that encodes to zero bytes is left out entirely.
        if (wantTag && length == 0) {
            return;
        }

        // The second pass writes the real bytes after the key and length, so the encoder runs
        // twice and must produce the same bytes both times.
        writeVarint32(getTag(field) << 3 | 2);
        writeVarint64(length);
        encoder.encode(value, this);
    }

    public static final PendingEncoder PENDING_ENCODER = new PendingEncoder();

    /**
     * Throws EncodingException when the field has no Protobuf annotation.
     */
    public static int getTag(FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) field.annotations.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return ((ProtobufTag) protobuf).tag;
    }

    /**
     * Not final, because encodeMessage redirects it during the counting pass.
     */
    public OutputStream out;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public ProtoWriter(ByteArrayOutputStream out,
                        Map<Class<?>, ObjectEncoder<?>> objectEncoders,
                        Map<Class<?>, ValueEncoder<?>> valueEncoders,
                        ObjectEncoder<Object> fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Emits 7 bits per byte, low group first, with the high bit set on every byte but the last.
     * For example, 150 gives 0x96, 0x01.
     */
    public void writeVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                out.write(value);
                return;
            } else {
                // Write the low 7 bits with the continuation bit set
                out.write(value & 0x7F | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * Same scheme for longs; a negative value takes ten bytes, since the unsigned shift reaches
     * zero only after all 64 bits.
     */
    public void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                out.write((int) value);
                return;
            } else {
                // Write the low 7 bits with the continuation bit set
                out.write(((int) value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }
}

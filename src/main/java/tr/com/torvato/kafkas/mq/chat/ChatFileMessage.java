/*
 * Chat message that carries raw bytes plus file metadata (name, extension, directory path and
 * size) and implements the bytes-message contract. Each constructor, the Builder's included, ends
 * in the seven-argument one, which marks the content type as BYTES so ChatMessageEncoder finds it
 * already set. Readers get the whole array from readBytes, getPayload or getBody, or a decoded
 * string from readUTF8, and getBody(File.class) writes the bytes out as a file. Typed reads and
 * writes are not supported, and the read-only flag set by readOnly only decides which exception a
 * write throws.
 */
package tr.com.torvato.kafkas.mq.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.netty.handler.codec.stomp.StompCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import tr.com.torvato.tms.TMSException;
import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.util.Standards;

public class ChatFileMessage extends AbstractChatMessage implements BytesMessage {

    public static final int DEFAULT_MAX_BYTES_LENGTH = 8190;

    /**
     * The flag is kept out of the Jackson JSON that the encoder writes as the body. It starts
     * true, so writes count as allowed until readOnly is called.
     */
    @JsonIgnore
    private final AtomicBoolean writeable = new AtomicBoolean(true);
    /**
     * Fixed at construction and with no setter, so a message built without a destination keeps
     * null.
     */
    private final Destination destination;
    private String filename;
    private String extension;
    /**
     * Every public convenience constructor sets -1 here, and setBytes leaves it unchanged; length
     * returns it as it is.
     */
    private int size;
    /**
     * Held as text; setCommand converts a StompCommand with toString.
     */
    private String command;
    private byte[] bytes;
    /**
     * Used as the parent directory by getBody; when it is null, java.io.File resolves the file
     * name against the current working directory.
     */
    private String path;

    /**
     * Collects the same seven values as the full constructor. Fields never set keep Java defaults,
     * so size is 0 rather than -1. build goes through the private constructor, so the BYTES
     * content type is set here too.
     */
    public static class Builder {

        private Destination destination;
        private String filename;
        private String extension;
        private int size;
        private String command;
        private byte[] bytes;
        private String path;

        public ChatFileMessage build() {
            return new ChatFileMessage(this);
        }

        public ChatFileMessage.Builder setDestination(final Destination destination) {
            this.destination = destination;
            return this;
        }

        public ChatFileMessage.Builder setFilename(final String filename) {
            this.filename = filename;
            return this;
        }

        public ChatFileMessage.Builder setExtension(final String extension) {
            this.extension = extension;
            return this;
        }

        public ChatFileMessage.Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public ChatFileMessage.Builder setCommand(final String command) {
            this.command = command;
            return this;
        }

        public ChatFileMessage.Builder setBytes(final byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public ChatFileMessage.Builder setPath(final String path) {
            this.path = path;
            return this;
        }
    }

    /**
     * Constructor
     */
    public ChatFileMessage() {
        // This is the form used by the factory and by ApplicationCLI, which fills in the fields
        // afterwards through setters.
        this(null, null, null, -1, null, null, null);
    }

    /**
     * Constructor
     *
     * @param b
     */
    private ChatFileMessage(final Builder b) {
        this(b.destination, b.filename, b.extension, b.size, b.command, b.bytes, b.path);
    }

    /**
     * Constructor
     *
     * @param destination
     */
    public ChatFileMessage(final Destination destination) {
        this(destination, null, null, -1, null, null, null);
    }

    /**
     * Constructor
     *
     * @param path
     */
    public ChatFileMessage(final String path) {
        this(null, null, null, -1, null, null, path);
    }

    /**
     * Constructor
     *
     * @param destination
     * @param path
     */
    public ChatFileMessage(final Destination destination, final String path) {
        this(destination, null, null, -1, null, null, path);
    }

    /**
     * Constructor; marks the message content type as bytes.
     */
    public ChatFileMessage(
            final Destination destination,
            final String filename,
            final String extension,
            final int size,
            final String command,
            final byte[] bytes,
            final String path) {
        this.destination = destination;
        this.filename = filename;
        this.extension = extension;
        this.size = size;
        this.command = command;
        this.bytes = bytes;
        this.path = path;
        setObjectProperty(ChatMessageEncoder.MESSAGE_CONTENT_TYPE_KEY, ChatMessageType.BYTES.name());
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    @Override
    public void setCommand(final StompCommand cmd) {
        // A null cmd throws NullPointerException.
        this.command = cmd.toString();
    }

    public void setBytes(final byte[] bytes) {
        this.bytes = bytes;
    }

    public String getPath() {
        return this.path;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getExtension() {
        return this.extension;
    }

    @Override
    public String getCommand() {
        return this.command;
    }

    @Override
    public Object getPayload() {
        // Returns the stored array itself, the same one readBytes gives.
        return readBytes();
    }

    @Override
    public <T> T getBody(Class<T> type) throws TMSException {
        // Writes the bytes to disk as path/filename.extension and returns that file;
        // an existing file is overwritten.
        if (File.class.equals(type)) {
            try {
                // For example, filename "report" and extension "txt" give "report.txt"; a null
                // part is concatenated as the text "null".
                final String fname = filename + "." + extension;
                // The check runs before any write, so a name such as "../x.txt" fails on its '/'
                // and no file is touched.
                if (!isPlainFileName(fname)) {
                    throw new ClientRuntimeException("Invalid ChatFileMessage file name.");
                }
                // The path names the directory the file is written in.
                final Path file = Files.write(new File(path, fname).toPath(), this.bytes);
                // The cast matches because type was checked to be File.class.
                return (T) file.toFile();
            } catch (IOException e) {
                // I/O failures are wrapped in ClientRuntimeException.
                throw new ClientRuntimeException(e);
            }

        } else if (byte[].class.equals(type)) {
            // Returns the stored array, or null if no bytes were ever set.
            return (T) bytes;
        } else {
            // Any other class, String.class included, is rejected.
            throw new ClientRuntimeException("Unknown ChatFileMessage body format.");
        }
    }

    /**
     * Rejects names that contain '/', '\\', the platform's file separator or path separator, or a
     * NUL character.
     */
    private static boolean isPlainFileName(final String name) {
        return name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && name.indexOf(File.pathSeparatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    @Override
    public Destination getDestination() {
        return destination;
    }

    @Override
    public void readOnly() {
        // This affects only the write methods below; reads and the plain setters ignore the flag.
        writeable.set(false);
    }

    @Override
    public int length() {
        // The result is the size field, not bytes.length; for example, new ChatFileMessage()
        // followed by setBytes with 5 bytes still reports -1.
        return size;
    }

    @Override
    public byte[] readBytes() throws TMSException {
        return bytes;
    }

    @Override
    public String readUTF8() throws TMSException {
        // Decodes the whole array with Standards.CHARSET; null bytes make the String constructor
        // throw NullPointerException.
        return new String(bytes, Standards.CHARSET);
    }

    @Override
    public boolean readBool() throws TMSException {
        // Each typed read throws ClientRuntimeException, whatever the content.
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public byte readByte() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public int readInt() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public float readFloat() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public double readDouble() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public short readShort() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public long readLong() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public char readChar() throws TMSException {
        throw new ClientRuntimeException("Not supported.");
    }

    @Override
    public void writeBool(boolean boolValue) throws TMSException {
        // Every write method throws: ReadOnlyMessageException after readOnly,
        // ClientRuntimeException before it, so only the exception type shows which state the
        // message is in.
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeByte(byte byteValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeBytes(byte[] bytesValue) throws TMSException {
        // writeBytes never replaces the content; setBytes is the only way to change it.
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeUTF8(String utf8Value) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeInt(int intValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeFloat(float floatValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeDouble(double doubleValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeShort(short shortValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeLong(long longValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }

    @Override
    public void writeChar(char charValue) throws TMSException {
        if (!writeable.get()) {
            throw new ReadOnlyMessageException("Message is read-only.");
        } else {
            throw new ClientRuntimeException("Not supported.");
        }
    }
}

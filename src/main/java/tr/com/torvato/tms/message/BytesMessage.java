/*
 * Declares a typed bytes body with paired write and read methods for booleans, single bytes, byte
 * arrays, UTF-8 strings, chars and the numeric primitives, plus length and readOnly. The reads and
 * writes declare TMSException, which is unchecked, so callers are not forced to catch a failure
 * such as a refused write after readOnly. length declares no exception.
 */
package tr.com.torvato.tms.message;

import tr.com.torvato.tms.TMSException;

/**
 * A message whose body is bytes; once read-only, it refuses writes.
 */
public interface BytesMessage extends Message {

    void readOnly();

    int length();

    byte[] readBytes() throws TMSException;

    String readUTF8() throws TMSException;

    boolean readBool() throws TMSException;

    byte readByte() throws TMSException;

    int readInt() throws TMSException;

    float readFloat() throws TMSException;

    double readDouble() throws TMSException;

    short readShort() throws TMSException;

    long readLong() throws TMSException;

    char readChar() throws TMSException;

    void writeBool(boolean boolValue) throws TMSException;

    void writeByte(byte byteValue) throws TMSException;

    void writeBytes(byte[] bytesValue) throws TMSException;

    void writeUTF8(String utf8Value) throws TMSException;

    void writeInt(int intValue) throws TMSException;

    void writeFloat(float floatValue) throws TMSException;

    void writeDouble(double doubleValue) throws TMSException;

    void writeShort(short shortValue) throws TMSException;

    void writeLong(long longValue) throws TMSException;

    void writeChar(char charValue) throws TMSException;
}

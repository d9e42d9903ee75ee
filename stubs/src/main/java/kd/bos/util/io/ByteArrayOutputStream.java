/* Stand-in of the platform for running here: an in-memory output stream. */
package kd.bos.util.io;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}

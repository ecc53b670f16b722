/*
 * Copies data between byte arrays, strings, byte streams and character streams. The stream and
 * reader overloads loop through a 4 KB buffer. The other overloads adapt their source or target
 * with ByteArrayInputStream, InputStreamReader, OutputStreamWriter or StringReader and hand off to
 * those loops. None of them closes what it is given.
 */
package com.lenovo.vop.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class CopyUtils {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    // Byte

    public static void copy(byte[] source, OutputStream output) throws IOException {
        output.write(source);
    }

    public static void copy(byte[] source, Writer writer) throws IOException {
        // The bytes are decoded with the platform default charset; the next overload takes a named
        // charset.
        ByteArrayInputStream sourceStream = new ByteArrayInputStream(source);
        copy(sourceStream, writer);
    }

    public static void copy(byte[] source, Writer writer, String encoding) throws IOException {

        ByteArrayInputStream sourceStream = new ByteArrayInputStream(source);
        copy(sourceStream, writer, encoding);
    }

    // InputStream -> OutputStream

    public static int copy(InputStream source, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int bytesCount = 0;
        int byteCount = 0;
        // read returns -1 only at the end of the stream. The count is an int, so beyond
        // Integer.MAX_VALUE bytes it wraps negative.
        while (-1 != (bytesCount = source.read(buffer))) {
            output.write(buffer, 0, bytesCount);
            byteCount += bytesCount;
        }
        return byteCount;
    }

    // Reader -> Writer

    public static int copy(Reader source, Writer writer) throws IOException {

        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        int charCount = 0;
        int tmpCharCount = 0;
        while (-1 != (tmpCharCount = source.read(buffer))) {
            writer.write(buffer, 0, tmpCharCount);
            charCount += tmpCharCount;
        }
        return charCount;
    }

    // InputStream -> Writer

    public static void copy(InputStream source, Writer writer) throws IOException {

        InputStreamReader reader = new InputStreamReader(source);
        copy(reader, writer);
    }

    public static void copy(InputStream source, Writer writer, String encoding)
            throws IOException {

        // An unknown encoding name throws UnsupportedEncodingException.
        InputStreamReader reader = new InputStreamReader(source, encoding);
        copy(reader, writer);
    }

    // Reader -> OutputStream

    public static void copy(Reader source, OutputStream output) throws IOException {

        OutputStreamWriter writer = new OutputStreamWriter(output);
        copy(source, writer);
        // The writer buffers encoded bytes; flushing pushes them into output without closing it.
        writer.flush();
    }

    // String -> OutputStream

    public static void copy(String source, OutputStream output) throws IOException {

        StringReader reader = new StringReader(source);
        OutputStreamWriter writer = new OutputStreamWriter(output);
        copy(reader, writer);
        writer.flush();
    }

    // String -> Writer

    public static void copy(String source, Writer writer) throws IOException {

        // The string is written in one call, with no buffering or flush.
        writer.write(source);
    }

}

/*
 * Joins PCM segment files into one WAV file. The 44-byte header carries the total data size and is
 * written before any sample, so the size is first summed from the file lengths. The segments are
 * then streamed through one shared buffer. The header helpers write little-endian fields into a
 * fixed byte array at set offsets.
 */
package cn.dradaria.notepad.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins the raw PCM segments of one recording (16 kHz, mono, 16-bit little-endian samples) into a
 * single WAV file.
 */
public class PcmToWav {
    private static final String TAG = "PcmToWav";

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int HEADER_SIZE = 44;

    /**
     * Writes the segments in list order after a RIFF/WAVE header. Returns false when a segment
     * can't be read or the WAV can't be written.
     */
    public static boolean mergePCMFilesToWAVFile(List<String> filePathList, String destinationPath) {
        // A missing file counts as 0 bytes here. Opening it below then throws, and the method
        // returns false.
        long dataLength = 0;
        for (String path : filePathList) {
            dataLength += new File(path).length();
        }
        byte[] buffer = new byte[16 * 1024];
        OutputStream out = null;
        try {
            out = new FileOutputStream(destinationPath);
            out.write(buildHeader(dataLength));
            for (String path : filePathList) {
                InputStream in = new FileInputStream(path);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            // The one placeholder is filled by destinationPath, and the trailing exception is
            // logged as a stack trace.
            Logs.e(TAG, "mergePCMFilesToWAVFile failed: {}", destinationPath, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static byte[] buildHeader(long dataLength) {
        // With these constants, 16000 * 1 * 16 / 8 gives 32000 bytes per second and a block of 2
        // bytes per sample frame.
        long byteRate = (long) SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[HEADER_SIZE];
        writeAscii(header, 0, "RIFF");
        // The RIFF size leaves out the first 8 bytes, so it is the data length plus 36.
        writeInt(header, 4, dataLength + HEADER_SIZE - 8);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        // 16 is the size of the fmt chunk body, and format 1 marks uncompressed PCM.
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, CHANNELS);
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, BITS_PER_SAMPLE);
        writeAscii(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the low 32 bits, least significant byte first: 32000 (0x7D00) becomes 00 7D 00 00.
     */
    private static void writeInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}

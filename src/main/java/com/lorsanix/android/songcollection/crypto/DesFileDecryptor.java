/*
 * Decrypts a file with DES by streaming it through a decrypting CipherOutputStream into the output
 * file. decryptFile derives the key from the password bytes, opens both files and builds the
 * cipher. It then hands both streams to copyStream, which copies, flushes and closes them.
 */
package com.lorsanix.android.songcollection.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesFileDecryptor {

    private DesFileDecryptor() {
    }

    public static void decryptFile(String password, String inputFilePath, String outputFilePath)
            throws Throwable {

        // A missing input file is not an error: the method returns quietly and no output file is
        // created.
        if (!new File(inputFilePath).exists()) {
            return;
        }

        InputStream is = null;
        OutputStream out = null;
        CipherOutputStream cos = null;

        is = new FileInputStream(inputFilePath);
        out = new FileOutputStream(new File(outputFilePath));

        // Wrap the output stream
        DESKeySpec keySpec = new DESKeySpec(password.getBytes());
        // DESKeySpec uses the first 8 bytes of the password's bytes, so a password shorter than 8
        // bytes makes it throw InvalidKeyException.
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
                keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Bytes are decrypted as they are written; the last block and its padding are only
        // processed when this stream is closed.
        cos = new CipherOutputStream(out, cipher);

        // Write bytes
        copyStream(is, cos);
    }

    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        int read = -1;
        byte[] buffer = new byte[64];
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }

        output.flush();
        // Closing the cipher stream finishes the cipher and also closes the underlying file
        // stream.
        output.close();
        input.close();
    }
}

package com.melmelin.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Class to perform encryption and decryption. It just encrypts an input stream to an output
 * stream using the Cipher class.
 */
public class CipherEncryptor {

    /**
     * crypts the input stream and writes results to the output stream using <b>cipher</b>.
     * 
     */
    public void crypt(InputStream instream, OutputStream out, Cipher cipher) throws IOException {
        int blockSize = Math.max(cipher.getBlockSize(), 1); // RSA and stream ciphers report 0
        int outputSize = cipher.getOutputSize(blockSize);
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];

        int inLength = 0;
        boolean more = true;
        while (more) {
            inLength = instream.read(inBytes);
            if (inLength >= 0) {
                try {
                    int outLength = cipher.update(inBytes, 0, inLength, outBytes);
                    out.write(outBytes, 0, outLength);
                } catch (ShortBufferException e) {
                    throw new IOException(e);
                }

            } else {
                more = false;
            }
        }
        try {
            // every read went through update above, so only the final step is left
            out.write(cipher.doFinal());
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        }
    }
}

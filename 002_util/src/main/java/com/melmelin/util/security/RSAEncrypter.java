package com.melmelin.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Class to perform encryption and decryption. Not to be instantiated. It just encrypts an input stream to an output
 * stream using the Cipher class.
 */
public class RSAEncrypter {
    Cipher ecipher;

    Cipher dcipher;

    byte[] buf = new byte[1024];

    // kept to start each message afresh: a failed one leaves its cipher in the middle of it
    KeyPair keys;

    RSAEncrypter(KeyPair keys) {
        this.keys = keys;
        try {
            // Create the ciphers
            ecipher = Cipher.getInstance("RSA");
            dcipher = Cipher.getInstance("RSA");
            ecipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
            dcipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * encrypts the input stream with the public key and writes it to the output stream.
     */
    public void encrypt(InputStream in, OutputStream out) throws IOException {
        try {
            ecipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
            // Read in the cleartext bytes and give them to the cipher
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                ecipher.update(buf, 0, numRead);
            }
            // the final step writes the one RSA block; it fails on a message longer than the key holds
            // (CipherOutputStream.close would drop that failure)
            out.write(ecipher.doFinal());
            out.close();
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * decrypts the input stream with the private key and writes it to the output stream.
     */
    public void decrypt(InputStream in, OutputStream out) throws IOException {
        try {
            dcipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            // Bytes read from in will be decrypted
            InputStream in2 = new CipherInputStream(in, dcipher);
            // Read in the decrypted bytes and write the cleartext to out
            int numRead = 0;
            while ((numRead = in2.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

}

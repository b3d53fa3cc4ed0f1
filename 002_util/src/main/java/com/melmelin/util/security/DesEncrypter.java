package com.melmelin.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Class to perform encryption and decryption. Not to be instantiated. It just encrypts an input stream to an output
 * stream using the Cipher class.
 */
public class DesEncrypter {
    Cipher ecipher;

    Cipher dcipher;

    byte[] buf = new byte[1024];

    // kept to start each document afresh: a failed one leaves its cipher in the middle of it
    SecretKey key;

    AlgorithmParameterSpec paramSpec;

    DesEncrypter(SecretKey key) {
        this.key = key;
        // 8-byte Initialization Vector
        byte[] iv = { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A, };
        paramSpec = new IvParameterSpec(iv);
        try {
            // Create the ciphers
            ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException e) {
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
    }

    /**
     * encrypts a document
     * 
     */
    public void encrypt(InputStream in, OutputStream out) throws IOException {
        try {
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // Bytes written to out will be encrypted
            OutputStream out2 = new CipherOutputStream(out, ecipher);
            // Read in the cleartext bytes and write to out to encrypt
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                out2.write(buf, 0, numRead);
            }
            out2.close();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * decrypts a doc.
     */
    public void decrypt(InputStream in, OutputStream out) throws IOException {
        try {
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            // Bytes read from in will be decrypted
            InputStream in2 = new CipherInputStream(in, dcipher);
            // Read in the decrypted bytes and write the cleartext to out
            int numRead = 0;
            while ((numRead = in2.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}

package com.melmelin.util.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

/**
 * Class to perform encryption and decryption. Not to be instantiated. It just encrypts an input stream to an output
 * stream using the Cipher class.
 */
public abstract class FileEncryptor extends CipherEncryptor {

    public FileEncryptor() {
        super();
    }

    /**
     * encrypts the input file and writes results to the output file using encryptStream.
     * 
     */
    public void encryptFile(File input, File out) throws FileNotFoundException, InvalidKeyException, IOException {
        try (InputStream instream = new FileInputStream(input); OutputStream outStream = new FileOutputStream(out)) {
            encryptStream(instream, outStream);
        }
    }

    /**
     * encrypts the input file and writes results to the output file using encryptStream.
     * 
     */
    public void encryptFile(String inputFilename, String outputFilename)
            throws FileNotFoundException, InvalidKeyException, IOException {
        File inFile = new File(inputFilename);
        File outFile = new File(outputFilename);
        encryptFile(inFile, outFile);

    }

    /**
     * crypt the <B>inputArray</B> and return aresult that is also a byte array.
     * 
     */
    public byte[] encryptBytes(byte[] inputArray) throws InvalidKeyException, IOException {
        InputStream instream = new ByteArrayInputStream(inputArray);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        encryptStream(instream, outStream);
        return outStream.toByteArray();
    }

    /**
     * decrypts the input file and writes results to the output file using decryptStream.
     * 
     */
    public void decryptFile(File input, File out) throws FileNotFoundException, InvalidKeyException, IOException {
        try (InputStream instream = new FileInputStream(input); OutputStream outStream = new FileOutputStream(out)) {
            decryptStream(instream, outStream);
        }
    }

    /**
     * decrypts the input file and writes results to the output file using decryptStream.
     * 
     */
    public void decryptFile(String inputFilename, String outputFilename)
            throws FileNotFoundException, InvalidKeyException, IOException {
        File inFile = new File(inputFilename);
        File outFile = new File(outputFilename);
        decryptFile(inFile, outFile);

    }

    /**
     * decrypt the <B>inputArray</B> and return aresult that is also a byte array.
     * 
     */
    public byte[] decryptBytes(byte[] inputArray) throws InvalidKeyException, IOException {
        InputStream instream = new ByteArrayInputStream(inputArray);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        decryptStream(instream, outStream);
        return outStream.toByteArray();
    }


    public abstract void encryptStream(InputStream instream, OutputStream out)
            throws InvalidKeyException, IOException;

    public abstract void decryptStream(InputStream instream, OutputStream out)
            throws InvalidKeyException, IOException;

}

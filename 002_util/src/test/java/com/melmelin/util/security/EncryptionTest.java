/*
 * Checks round trips and error reports for CipherEncryptor.crypt, DesEncrypter and RSAEncrypter.
 * AesFileEncryptor plugs AES/CBC into FileEncryptor by overriding the two stream methods, and the
 * byte and file calls of FileEncryptor are then run against it. Plaintexts come from bytes(n),
 * which is seeded by n, so any expected value can be regenerated rather than stored. The failure
 * tests feed data that has been cut short, a stream whose reads fail, and a message too long for a
 * 2048-bit RSA key, and each expects an IOException.
 */
package com.melmelin.util.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CipherEncryptor.crypt through a FileEncryptor subclass, DesEncrypter, RSAEncrypter. */
class EncryptionTest {

	/** A FileEncryptor as its users write one: AES through CipherEncryptor.crypt. */
	static class AesFileEncryptor extends FileEncryptor {
		/**
		 * The key is fixed for each instance, and the IV is all zero bytes, so encryption and
		 * decryption of an instance match.
		 */
		final SecretKey key;
		final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

		AesFileEncryptor(SecretKey key) { this.key = key; }

		/**
		 * A new cipher is made on each call, and security errors are rethrown as IOException. The
		 * output is closed in the finally block even when crypt fails.
		 */
		void run(int mode, InputStream in, OutputStream out) throws IOException {
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(mode, key, iv);
				crypt(in, out, cipher);
			} catch (java.security.GeneralSecurityException e) {
				throw new IOException(e);
			} finally {
				out.close();
			}
		}

		public void encryptStream(InputStream in, OutputStream out) throws IOException { run(Cipher.ENCRYPT_MODE, in, out); }

		public void decryptStream(InputStream in, OutputStream out) throws IOException { run(Cipher.DECRYPT_MODE, in, out); }
	}

	/**
	 * Random is seeded with n, so bytes(100) always returns the same 100 bytes.
	 */
	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	@Test
	void cryptRoundTripsThroughFileEncryptor(@TempDir Path tmp) throws Exception {
		AesFileEncryptor enc = new AesFileEncryptor(KeyGenerator.getInstance("AES").generateKey());
		// empty, whole blocks, and a last partial block
		for (int n : new int[] { 0, 64, 1000 }) {
			byte[] secret = enc.encryptBytes(bytes(n));
			// PKCS5 padding always adds 1 to 16 bytes, so 0 gives 16, 64 gives 80 and 1000 gives
			// 1008.
			assertEquals((n / 16 + 1) * 16, secret.length);
			assertArrayEquals(bytes(n), enc.decryptBytes(secret));
		}
		File plain = tmp.resolve("plain.txt").toFile(), crypted = tmp.resolve("c.bin").toFile(), back = tmp.resolve("back.txt").toFile();
		Files.write(plain.toPath(), bytes(5000));
		enc.encryptFile(plain, crypted);
		enc.decryptFile(crypted.getPath(), back.getPath());
		assertArrayEquals(bytes(5000), Files.readAllBytes(back.toPath()));
	}

	@Test
	void desAndRsaRoundTrips() throws Exception {
		DesEncrypter des = new DesEncrypter(KeyGenerator.getInstance("DES").generateKey());
		ByteArrayOutputStream secret = new ByteArrayOutputStream(), back = new ByteArrayOutputStream();
		des.encrypt(new ByteArrayInputStream(bytes(3000)), secret);
		des.decrypt(new ByteArrayInputStream(secret.toByteArray()), back);
		// 3000 is a multiple of 8, so DES padding adds a whole 8-byte block, which gives 3008.
		assertEquals(3008, secret.size());
		assertArrayEquals(bytes(3000), back.toByteArray());

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		RSAEncrypter rsa = new RSAEncrypter(gen.generateKeyPair());
		secret.reset();
		back.reset();
		rsa.encrypt(new ByteArrayInputStream(bytes(200)), secret);
		rsa.decrypt(new ByteArrayInputStream(secret.toByteArray()), back);
		// With a 2048-bit key, the ciphertext is 256 bytes long, whatever the 200-byte message
		// contains.
		assertEquals(256, secret.size());
		assertArrayEquals(bytes(200), back.toByteArray());
	}

	static RSAEncrypter rsa() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		return new RSAEncrypter(gen.generateKeyPair());
	}

	@Test
	void cryptTakesShortReadsBeforeTheEnd() throws Exception {
		AesFileEncryptor enc = new AesFileEncryptor(KeyGenerator.getInstance("AES").generateKey());
		// a stream that gives at most 5 bytes a read, as network streams do
		InputStream in = new FilterInputStream(new ByteArrayInputStream(bytes(100))) {
			// Each read returns at most 5 bytes, so crypt must keep reading after short reads
			// until the stream ends.
			public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 5)); }
		};
		ByteArrayOutputStream secret = new ByteArrayOutputStream();
		enc.encryptStream(in, secret);
		assertArrayEquals(bytes(100), enc.decryptBytes(secret.toByteArray()));
	}

	@Test
	void cryptReportsCutShortData() throws Exception {
		AesFileEncryptor enc = new AesFileEncryptor(KeyGenerator.getInstance("AES").generateKey());
		byte[] secret = enc.encryptBytes(bytes(100));
		// Forty bytes are not a whole number of 16-byte AES blocks, so decryption fails.
		assertThrows(IOException.class, () -> enc.decryptBytes(Arrays.copyOf(secret, 40)));
	}

	@Test
	void desReportsCutShortData() throws Exception {
		DesEncrypter des = new DesEncrypter(KeyGenerator.getInstance("DES").generateKey());
		ByteArrayOutputStream secret = new ByteArrayOutputStream();
		des.encrypt(new ByteArrayInputStream(bytes(100)), secret);
		// Fifty bytes are not a whole number of 8-byte DES blocks.
		byte[] cut = Arrays.copyOf(secret.toByteArray(), 50);
		assertThrows(IOException.class, () -> des.decrypt(new ByteArrayInputStream(cut), new ByteArrayOutputStream()));
	}

	@Test
	void rsaReportsAFailingInput() throws Exception {
		InputStream broken = new InputStream() {
			// Every read throws, and the test expects encrypt to report this as an IOException.
			public int read() throws IOException { throw new IOException("device error"); }
		};
		assertThrows(IOException.class, () -> rsa().encrypt(broken, new ByteArrayOutputStream()));
	}

	@Test
	void rsaReportsAMessageLongerThanTheKeyHolds() throws Exception {
		// Three hundred bytes exceed what one 2048-bit RSA block can hold, because its 256 bytes
		// include padding.
		assertThrows(IOException.class, () -> rsa().encrypt(new ByteArrayInputStream(bytes(300)), new ByteArrayOutputStream()));
	}
}

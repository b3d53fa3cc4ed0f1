/*
 * Exercises TransactionPool and Transaction against in-memory H2 databases, and JdbcQuoteUtilities
 * on its own. Each pool holds a single transaction, so every getAvailableTransaction call depends
 * on the previous one having been released. A leak would block, and assertTimeoutPreemptively
 * turns that into a failure after 20 seconds. The helpers count and insert rows of the item table
 * through whichever transaction they are given.
 */
package com.melmelin.util.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** TransactionPool / Transaction on H2, JdbcQuoteUtilities. */
class TransactionPoolTest {

	/**
	 * Reads the row count before closing the statement, because closing the statement also closes
	 * its result set.
	 */
	static int count(Transaction t) throws SQLException {
		Statement st = t.createStatement();
		ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM item");
		rs.next();
		int n = rs.getInt(1);
		st.close();
		return n;
	}

	static void insert(Transaction t, String name) throws SQLException {
		PreparedStatement ps = t.createPreparedStatement("INSERT INTO item(name) VALUES (?)");
		ps.setString(1, name);
		ps.executeUpdate();
		ps.close();
	}

	@Test
	void commitKeepsRollbackDropsAndTransactionReturnsToPool() throws Exception {
		// Each test names its own in-memory database ("pool", "lost"), so the tables of one test
		// are not seen by another.
		TransactionPool pool = new TransactionPool("org.h2.Driver", "jdbc:h2:mem:pool", "sa", "");
		pool.initPool(1);
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				Transaction t = pool.getAvailableTransaction();
				Statement st = t.createStatement();
				st.execute("CREATE TABLE item(name VARCHAR(50))");
				st.close();
				insert(t, "kept");
				// Committing releases the transaction, which is what lets the next get call return
				// rather than block.
				t.commitOrRollback();

				// the single pooled transaction came back
				Transaction again = pool.getAvailableTransaction();
				assertSame(t, again);
				insert(again, "dropped");
				// Both "kept" and the uncommitted "dropped" row are visible inside the same
				// transaction.
				assertEquals(2, count(again));
				again.rollback();

				Transaction third = pool.getAvailableTransaction();
				// Only "kept" survives, because the rollback above discarded "dropped" and also
				// released the transaction.
				assertEquals(1, count(third));
				// a transaction whose connection was closed is replaced by a fresh one on release
				third.close();
				assertThrows(SQLException.class, third::rollback);
				Transaction fresh = pool.getAvailableTransaction();
				assertNotSame(third, fresh);
				assertFalse(fresh.isClosed());
			}, "a transaction did not return to the pool");
		} finally {
			pool.close();
		}
	}

	@Test
	void lostConnectionStillReturnsTheTransaction() throws Exception {
		TransactionPool pool = new TransactionPool("org.h2.Driver", "jdbc:h2:mem:lost", "sa", "");
		pool.initPool(1);
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				Transaction t = pool.getAvailableTransaction();
				t.close(); // commit and the rollback after it both fail
				// The commit fails on the closed connection, yet the pool still gets back a usable
				// transaction.
				assertThrows(SQLException.class, t::commitOrRollback);
				assertFalse(pool.getAvailableTransaction().isClosed());
			}, "the transaction did not return to the pool");
		} finally {
			pool.close();
		}
	}

	@Test
	void poolSetupReportsAMissingDriver() {
		TransactionPool pool = new TransactionPool("org.h2.NoSuchDriver", "jdbc:h2:mem:none", "sa", "");
		// A driver class that cannot be found is reported as an IllegalStateException from
		// initPool.
		assertThrows(IllegalStateException.class, () -> pool.initPool(1));
	}

	@Test
	void quoteUtilitiesRoundTripSqlSafeText() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The value mixes a single quote, double quotes, a backslash, accented letters and CR LF.
		map.put("quote", "it's \"quoted\" C:\\dir \u00e9t\u00e9\r\n");
		String text = JdbcQuoteUtilities.xmlEncode(map);
		// None of the characters ', ", \ or CR may appear in the encoded text, and decoding must
		// give back an equal map.
		assertFalse(text.contains("'") || text.contains("\"") || text.contains("\\") || text.contains("\r"), text);
		assertEquals(map, JdbcQuoteUtilities.xmlDecode(text));
	}
}

package com.melmelin.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A wrapper class to manage a Transaction. Transactions are returned back to
 * the TransactionPool when committed or rolled back.
 */
public class Transaction
{

	// instance data
	private Connection connection;
	private TransactionPool pool;

	/**
	 * Creates and initializes a Transaction from a TransactionPool and an
	 * explict Connection.
	 * @param pool the TransactionPool to use when releasing Transactions back
	 *        into the pool.
	 * @param connection the Connection to start a Transaction with.
	 */
	public Transaction(TransactionPool pool, Connection connection)
	{
		this.connection = connection;
		try
		{
			this.connection.setAutoCommit(false);
		}catch (SQLException e)
		{
			e.printStackTrace();
		}
		this.pool = pool;
	}

	/**
	 * @see java.sql.Connection#close
	 */
	public void close() throws SQLException
	{
		this.connection.close();
	}

	/**
	 * @see java.sql.Connection#isClosed
	 */
	public boolean isClosed() throws SQLException
	{
		return this.connection.isClosed();
	}

	/**
	 * Committs pending changes or rolls back (upon failure) changes.
	 * @throws SQLException upon failed communication with the database.
	 */
	public void commitOrRollback() throws SQLException
	{
		SQLException exc = null;
		try
		{
			this.connection.commit();
		}catch (SQLException e)
		{
			this.connection.rollback();
			exc = e;
		}finally
		{
			this.pool.releaseTransaction(this);
		}
		if (exc != null) { throw exc; }
	}

	/**
	 * Rolls back uncommitted changes to a Transaction.
	 * @throws SQLException upon failed communication with the database.
	 */
	public void rollback() throws SQLException
	{
		SQLException exc = null;
		try
		{
			this.connection.rollback();
		}catch (SQLException e)
		{
			exc = e;
		}
		this.pool.releaseTransaction(this);
		if (exc != null) { throw exc; }
	}

	/**
	 * @see java.sql.Connection#createStatement
	 */
	public Statement createStatement() throws SQLException
	{
		return this.connection.createStatement();
	}

	/**
	 * @see java.sql.Connection#prepareStatement
	 */
	public PreparedStatement createPreparedStatement(String sql) throws SQLException
	{
		return this.connection.prepareStatement(sql);
	}

	/**
	 * @see java.sql.Connection#createStatement
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return this.connection.createStatement(resultSetType, resultSetConcurrency);
	}

}

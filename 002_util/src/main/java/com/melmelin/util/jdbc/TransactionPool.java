package com.melmelin.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A simple class to manage a TransactionPool. This class is sensitive to pool
 * depletyion (only queues transaction pool requests).
 */
public class TransactionPool
{

	private Vector pool;
	private Vector<Connection> connections;
	private String driverName;
	private String databaseUrl;
	private String user;
	private String password;
	private boolean closed;

	/**
	 * Creates a TransactionPool from a JDBC driver name, datbase connection
	 * URL, user name and password.
	 * @param driverName the JDBC driver name to use in connecting to a
	 *        database.
	 * @param databaseUrl the JDBC URL to use in connecting to a database.
	 * @param user the JDBC user name to use in connecting to a database.
	 * @param pass the JDBC password to use in connecting to a database.
	 */
	public TransactionPool(String driverName, String databaseUrl, String user, String pass)
	{
		this.pool = new Vector();
		this.connections = new Vector<Connection>();
		this.closed = true;
		this.driverName = driverName;
		this.databaseUrl = databaseUrl;
		this.user = user;
		this.password = pass;
	}

	/**
	 * Creates the pool of Transactions.
	 * @param numberOfConnections the number of connections to add to the pool.
	 */
	public void initPool(int numberOfConnections)
	{
		this.closed = false;
		for (int i = 0; i < numberOfConnections; i++)
		{
			Transaction trans;
			try
			{
				Connection conn = createConnection();
				trans = new Transaction(this, conn);
				this.pool.addElement(trans);
			}catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Releases all of the resources associated with the pool. The state of the
	 * Transaction pool is not guaranteed, after a close is performed.
	 */
	public void close()
	{
		this.closed = true;
		Object vConn[] = this.connections.toArray();
		for (int i = 0; i < vConn.length; i++)
		{
			try
			{
				Connection conn = (Connection) vConn[i];
				conn.setAutoCommit(true);
				conn.close();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the first available Transaction, waiting until one is released
	 * when the pool is empty.
	 * @return the first available Transaction in the pool.
	 */
	public Transaction getAvailableTransaction()
	{
		Transaction trans = null;
		synchronized (this.pool)
		{
			while (this.pool.isEmpty())
			{
				try
				{
					this.pool.wait();
				}catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			trans = (Transaction) this.pool.remove(0);
		}
		return trans;
	}

	/**
	 * Releases a Transaction back into the pool
	 * @param trans the Transaction to put back into the pool.
	 */
	protected void releaseTransaction(Transaction trans)
	{
		try
		{
			if (!trans.isClosed())
			{
				this.pool.addElement(trans);
				synchronized (this.pool)
				{
					this.pool.notifyAll();
				}
			}else
			{
				Connection conn = createConnection();
				Transaction newTrans = new Transaction(this, conn);
				this.pool.addElement(newTrans);
				synchronized (this.pool)
				{
					this.pool.notifyAll();
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			// no new connection: keep the slot, the closed transaction is replaced on its next release
			this.pool.addElement(trans);
			synchronized (this.pool)
			{
				this.pool.notifyAll();
			}
		}
	}

	// creates a database connection.
	private Connection createConnection() throws SQLException
	{
		if (this.closed) { throw new SQLException("pool is closed"); }
		Connection conn = null;
		try
		{
			Class.forName(this.driverName);
			conn = DriverManager.getConnection(this.databaseUrl, this.user, this.password);
			conn.setAutoCommit(false);
			this.connections.add(conn);
		}catch (ClassNotFoundException e)
		{
			throw new SQLException(e);
		}
		return conn;
	}

}

/*
 * Lends out a pooled JDBC connection behind a wrapper that can be closed without closing the real
 * connection. Each forwarding method first rejects use after close() with an SQLException and then
 * calls the same method on realConn. An SQLException from realConn sets hadException and is
 * rethrown unchanged. close() runs once: if hadException is set it closes realConn, ignoring
 * failures, and in both cases passes realConn to pool.wrapperClosed. finalize() logs an error and
 * calls close() for a wrapper that was dropped without being closed.
 */
package com.hp.ruc.db;

import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Properties;

/**
 * Package-private and final, so only code in this package can create the wrapper and nothing can
 * extend it. A wrapper is single-use: once closed it stays closed and every guarded call fails.
 */
final class ConnectionWrapper implements java.sql.Connection
{

  /**
   * Driver connection that every guarded call forwards to; close() hands this object, not the
   * wrapper, to the pool.
   */
  private java.sql.Connection realConn;
  /**
   * Receives wrapperClosed when this wrapper is closed.
   */
  private ConnectionPool pool;
  /**
   * Set once by close() and never cleared; the guard at the top of each forwarding method tests
   * it.
   */
  private boolean isClosed;
  /**
   * Set when a forwarded call on realConn throws SQLException, after which close() closes realConn
   * before the pool gets it. Errors from statements or metadata obtained through this wrapper
   * never set it, because those objects come straight from realConn and are not wrapped.
   */
  private boolean hadException;

  private static final String ERR_POOL_CLOSED = "Pooled connection is closed";


  /**
   * Wraps the provided connection.
   *
   * @param realConn
   *            the provided connection.
   */
  public ConnectionWrapper( final java.sql.Connection realConn, final ConnectionPool pool )
  {
    // Neither argument is checked, so a null realConn or pool only shows up later as a
    // NullPointerException in the first forwarded call or in close().
    this.realConn = realConn;

    this.pool = pool;

    this.isClosed = false;
    this.hadException = false;
  }

  /**
   * A second call does nothing, so the pool is told at most once per wrapper.
   */
  public void close() throws java.sql.SQLException
  {
    if (this.isClosed == false)
    {
      // The flag is set before any other work, so even if the pool call below throws, later calls
      // still see the wrapper as closed and do not report the connection again.
      this.isClosed = true;

      // A connection that failed during use is closed here; a failure to close it is swallowed so
      // that the pool is still notified.
      if (this.hadException)
      {
        try
        {
          this.realConn.close();
        }
        catch (final Exception e)
        {
          // do nothing if real connection cannot be close.
        }
      }
      // Reached on both paths, so the pool receives realConn whether it is still open or was just
      // closed above.
      this.pool.wrapperClosed( this.realConn );
    }
  }

  /**
   * Reports only this wrapper's flag and never asks realConn, so a wrapper whose real connection
   * has died still answers false until close() is called.
   */
  public boolean isClosed() throws java.sql.SQLException
  {
    return this.isClosed;
  }

  /** {@inheritDoc} */
  @Override
  public void finalize() throws Throwable
  {
    // True only for a wrapper that was never closed; the error is logged with this wrapper as its
    // source before the connection is released.
    if (this.isClosed == false)
    {
      LogFactory.getLog().write( Log.ERROR, this, "This database connection wasn't closed. It is required that the connection is closed as soon as it is not used anymore. Otherwise the connection cannot be reused and it is possible that the application doesn't get a db connection anymore." );

      // Any exception from close(), including one from the pool, is caught so that finalization
      // still reaches super.finalize().
      try
      {
        // close connection so it goes back to the pool.
        close();
      }
      catch (final Exception e)
      {
        // ignore failures while closing.
      }
    }

    super.finalize();
  }

  @Override
  public java.util.Map getTypeMap() throws java.sql.SQLException
  {
    // This guard repeats in every forwarding method below: a closed wrapper throws ERR_POOL_CLOSED
    // before realConn is touched, so a stale wrapper cannot reach a connection it has already
    // handed back.
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getTypeMap();
    }
    catch (final java.sql.SQLException ex)
    {
      // Recording the failure and rethrowing the same object leaves the caller's error unchanged
      // while making close() close realConn later.
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The map set here stays on realConn; close() does not restore the previous map.
   */
  public void setTypeMap( java.util.Map<String, Class<?>> map ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setTypeMap( map );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * Both ints are passed through unchecked, so an unsupported combination is the driver's to
   * reject, and its SQLException then marks this connection.
   */
  public java.sql.Statement createStatement(final int resultSetType, final int resultSetConcurrency)
    throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.createStatement( resultSetType, resultSetConcurrency );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * A failure while preparing, such as a syntax error the driver reports, also sets hadException,
   * so close() will close realConn even though only the SQL text was at fault.
   */
  public java.sql.CallableStatement prepareCall(final java.lang.String sql, final int resultSetType,
    final int resultSetConcurrency) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareCall( sql, resultSetType, resultSetConcurrency );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.PreparedStatement prepareStatement(final java.lang.String sql, final int resultSetType,
    final int resultSetConcurrency) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql, resultSetType, resultSetConcurrency );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * Clears only realConn's connection-level warnings; statements created through this wrapper keep
   * their own warning chains.
   */
  public void clearWarnings() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.clearWarnings();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * A failed commit marks the connection, so close() closes realConn even if the caller catches
   * the exception and goes on using the wrapper.
   */
  public void commit() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.commit();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The returned statement is realConn's own object, so later errors from executing it do not set
   * hadException and do not pass through the closed check.
   */
  public java.sql.Statement createStatement() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.createStatement();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.Statement createStatement(final int resultSetType, final int resultSetConcurrency,
    final int resultSetHoldability) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.createStatement( resultSetType, resultSetConcurrency, resultSetHoldability );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * Even a read-only query like this one sets hadException when realConn throws, so any driver
   * error leads close() to close realConn, not just failed updates.
   */
  public boolean getAutoCommit() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getAutoCommit();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public int getHoldability() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getHoldability();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.lang.String getCatalog() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getCatalog();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The metadata object comes from realConn unwrapped, so calls made through it bypass this
   * wrapper's closed check.
   */
  public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getMetaData();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public int getTransactionIsolation() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getTransactionIsolation();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * Returns realConn's own warning chain; close() does not clear it, so the warnings stay on
   * realConn after this wrapper is closed.
   */
  public java.sql.SQLWarning getWarnings() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.getWarnings();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public boolean isReadOnly() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.isReadOnly();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.lang.String nativeSQL( final java.lang.String sql ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.nativeSQL( sql );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.CallableStatement prepareCall( final java.lang.String sql ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareCall( sql );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.CallableStatement prepareCall(final java.lang.String sql, final int resultSetType,
    final int resultSetConcurrency, final int resultSetHoldability) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareCall( sql, resultSetType, resultSetConcurrency, resultSetHoldability );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * sql goes to realConn as given, null or malformed; whatever SQLException the driver throws for
   * it marks the connection.
   */
  public java.sql.PreparedStatement prepareStatement( final java.lang.String sql ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.PreparedStatement prepareStatement( final String sql, final String[] columnNames ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql, columnNames );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.PreparedStatement prepareStatement( final java.lang.String sql,
    final int[] columnIndexes ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql, columnIndexes );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.PreparedStatement prepareStatement(final java.lang.String sql, final int autoGeneratedKeys)
    throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql, autoGeneratedKeys );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public java.sql.PreparedStatement prepareStatement(final java.lang.String sql, final int resultSetType,
    final int resultSetConcurrency, final int resultSetHoldability) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.prepareStatement( sql, resultSetType, resultSetConcurrency, resultSetHoldability );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * After a failed rollback the transaction state of realConn is not known here; hadException
   * makes close() close realConn before the pool receives it.
   */
  public void rollback() throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.rollback();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * sp is expected to be the driver's own Savepoint, which setSavepoint below returns unwrapped,
   * so savepoints pass both ways without conversion.
   */
  public void rollback( final java.sql.Savepoint sp ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.rollback( sp );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public void releaseSavepoint( final java.sql.Savepoint sp ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.releaseSavepoint( sp );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The auto-commit mode set here stays on realConn after close(), because nothing in this class
   * resets it.
   */
  public void setAutoCommit( final boolean autoCommit ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setAutoCommit( autoCommit );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public void setHoldability( final int holdability ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setHoldability( holdability );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  public void setCatalog( final String catalog ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setCatalog( catalog );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * Like auto-commit, the read-only flag stays on realConn after this wrapper is closed.
   */
  public void setReadOnly( final boolean readOnly ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setReadOnly( readOnly );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The isolation level is also left on realConn by close(); the same holds for the catalog and
   * holdability set above.
   */
  public void setTransactionIsolation( final int level ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      this.realConn.setTransactionIsolation( level );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  /**
   * The returned Savepoint is the driver's object, which is the form that rollback(sp) and
   * releaseSavepoint(sp) above pass back to realConn.
   */
  public java.sql.Savepoint setSavepoint( final String name ) throws java.sql.SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.setSavepoint( name );
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

  @Override
  public Savepoint setSavepoint() throws SQLException
  {
    if (this.isClosed)
    {
      throw new java.sql.SQLException(ERR_POOL_CLOSED);
    }
    try
    {
      return this.realConn.setSavepoint();
    }
    catch (final java.sql.SQLException ex)
    {
      this.hadException = true;
      throw ex;
    }
  }

@Override
public <T> T unwrap( Class<T> iface ) throws SQLException
{
  return null;
}

@Override
public boolean isWrapperFor( Class<?> iface ) throws SQLException
{
  return false;
}

@Override
public Clob createClob() throws SQLException
{
  return null;
}

@Override
public Blob createBlob() throws SQLException
{
  return null;
}

@Override
public boolean isValid( int timeout ) throws SQLException
{
  return false;
}

@Override
public void setClientInfo( String name, String value ) throws SQLClientInfoException
{
}

@Override
public void setClientInfo( Properties properties ) throws SQLClientInfoException
{
}

@Override
public String getClientInfo( String name ) throws SQLException
{
  return null;
}

@Override
public Properties getClientInfo() throws SQLException
{
  return null;
}

@Override
public Array createArrayOf( String typeName, Object[] elements ) throws SQLException
{
  return null;
}

@Override
public Struct createStruct( String typeName, Object[] attributes ) throws SQLException
{
  return null;
}

@Override
public NClob createNClob() throws SQLException
{
  return null;
}

@Override
public SQLXML createSQLXML() throws SQLException
{
  return null;
}

@Override
public void setSchema( String schema ) throws SQLException
{
}

@Override
public String getSchema() throws SQLException
{
  return null;
}

@Override
public void abort( java.util.concurrent.Executor executor ) throws SQLException
{
}

@Override
public void setNetworkTimeout( java.util.concurrent.Executor executor, int milliseconds ) throws SQLException
{
}

@Override
public int getNetworkTimeout() throws SQLException
{
  return 0;
}
}

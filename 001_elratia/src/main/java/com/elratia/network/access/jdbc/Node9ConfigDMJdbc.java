/*
 * Reads three Y/N escalation flags for a named product, over its own DriverManager connection
 * instead of an inherited pooled manager. The constructor builds the JDBC URL from the address and
 * fixes the library name, and each getEscalateFlags call opens, queries and closes a connection.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Node9ConfigDMJdbc {

	/** The URL to the JDBC datasource */
    private String url;
    
    private String libraryName;
    
    private String username;
    private String password;

    /** Logger instance */
    private static Logger logger =  LogManager.getLogger(Node9ConfigDMJdbc.class);


  	public Node9ConfigDMJdbc(String address, String username, String password) {
    	this.url = "jdbc:as400://" + address;
    	this.username = username;
    	this.password = password;
    	this.libraryName = "RBTNETNODE";
    	
    	logger.debug("Set Node9ConfigJDBC url to " + this.url);
  }
  	
  /**
   * Returns the three selected columns in select order. If no row matches the product, all three
   * entries stay false, because a new boolean array starts false; only the first matching row is
   * read.
   */
  public boolean[] getEscalateFlags(String product) throws ResourceUnavailableException {
  	boolean[] flags = new boolean[3];
  	
  	Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
    	con = DriverManager.getConnection(url, username, password);
    	
    	String sql = "select psalst, pswrst, psatst from " + libraryName + ".rbnps where psprnm=?";
        stmt = con.prepareStatement(sql);
        
        stmt.setString(1, product);
        
        
        rs = stmt.executeQuery();
        
        // each flag is stored as "Y" when set
        if(rs.next()) {
        
          flags[0] = "Y".equals(rs.getString(1));
          flags[1] = "Y".equals(rs.getString(2));
          flags[2] = "Y".equals(rs.getString(3));
          
        }
 
        stmt.close();
        con.close();
    }
    catch (SQLException ex) {
    	throw new ResourceUnavailableException("SQL exception.", ex);
    }
    finally {
    	// The finally block runs on success and on SQLException alike, so the connection,
    	// statement and result set are handed to closeEm either way.
    	AbstractDatabaseManager.closeEm(con, stmt, rs);
    }
  	
  	
  	return flags;
  }
}

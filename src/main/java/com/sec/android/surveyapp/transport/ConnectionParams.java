/*
 * Holds the broker client id, host, port, user name and password as strings, each starting empty,
 * and compares two such sets field by field.
 */
package com.sec.android.surveyapp.transport;

public class ConnectionParams
{   
    public String mClientID = "";
    public String mHost    = "";
    public String mPort    = "";   
    public String mUserName = "";
    public String mPassword = "";
    
    public ConnectionParams()
    {  
    }
    
    /**
     * Returns true only when all five strings are equal; the non-short-circuit & evaluates every
     * compareTo, even after a mismatch.
     */
    public boolean compares(ConnectionParams p)
    {
        boolean rtn = mClientID.compareTo(p.mClientID) == 0 ;
        rtn = rtn & mHost.compareTo(p.mHost) == 0;
        rtn = rtn & mPort.compareTo(p.mPort) == 0;
        rtn = rtn & mUserName.compareTo(p.mUserName) == 0 ;
        rtn = rtn & mPassword.compareTo(p.mPassword) == 0;
        
        return rtn;
    }
}

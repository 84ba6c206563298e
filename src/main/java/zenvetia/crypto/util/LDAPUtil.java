package zenvetia.crypto.util;

import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPBind;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

/**
 *    NPKI LDAP utility.<br> 
 */

public class LDAPUtil {
    
	/**
	 * Set by connect; every lookup searches through it, so it must be connected before the getters
	 * are called.
	 */
	protected LDAPConnection ldapConn;
    protected String host;
    /**
     * Stays 389 when the URL has no port, and the (host, port) constructor leaves it unchanged.
     */
    protected int port = 389;
    /**
     * Entry DN taken from the URL path; the CRL and ARL getters use it when their dn argument is
     * null.
     */
    protected String dp;

    /**
     * Type codes for the int overload of getContentFromDS: KMCERT selects the keyEncipherment
     * certificate and SIGNCERT the digitalSignature one.
     */
    protected static final int KMCERT = 1;
    protected static final int SIGNCERT = 2;

    private static String bindDN = "cn=manager,c=kr";
    private static String bindPasswd = "CHANGE_ME";
    
    // stack trace message of the last exception
    protected String stackTraceMsg;

    public String getStackTraceMsg(){ return stackTraceMsg; }  

    protected Debug debug = new Debug();
    
    public LDAPUtil() {}

    public LDAPUtil(String crlDP) throws LDAPException, Exception
    {
        
        boolean isLdap = crlDP.regionMatches(true, 0,"ldap://", 0,7);
        if(!isLdap)
        {
            throw new LDAPException("Be not LDAP Protocol.");
        }
        boolean hasPort = true;
        try
        {
            host = crlDP.substring(crlDP.indexOf("://") + 3, crlDP.lastIndexOf(":"));
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {   
			// no port given in the URL
			host = crlDP.substring(crlDP.indexOf("://") + 3, crlDP.lastIndexOf("/"));
			hasPort = false;
        }

        // Drops a trailing '?...' part so only the DN remains; with no '?' after the last '/', the
        // whole tail is the DN.
        if (crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?")>-1)
            dp = crlDP.substring(crlDP.lastIndexOf("/")+1, crlDP.lastIndexOf("?"));
        else dp = crlDP.substring(crlDP.lastIndexOf("/")+1);

        // Takes the text between the last ':' and the last '/', e.g. '389' in the example above; a
        // non-numeric value throws NumberFormatException.
        if(hasPort) port = Integer.parseInt(crlDP.substring(crlDP.lastIndexOf(":") + 1, crlDP.lastIndexOf("/")));
        try
        {
            connect(host, port);
        }
        catch(Exception e)
        {
	    // Records the trace before rethrowing so callers can still read it through
	    // getStackTraceMsg.
	    stackTraceMsg = Debug.logException(e);
            throw e;
        }
    }

    /**
     * Works like the URL constructor, except that the host is specifiedIP and the URL's host part
     * is ignored. Nothing in the try can throw, so hasPort stays true and the URL must carry a
     * numeric port between the last ':' and the last '/'.
     */
    public LDAPUtil(String crlDP, String specifiedIP)
        throws LDAPException, Exception
    {
        
        boolean isLdap = crlDP.regionMatches(true, 0,"ldap://", 0,7);
        if(!isLdap)
        {
            throw new LDAPException("LDAP Protocol \uc774 \uc544\ub2d9\ub2c8\ub2e4.");
        }
        boolean hasPort = true;
        try
        {
			host = specifiedIP;
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {
			host = specifiedIP;
			hasPort = false;
        }

        if (crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?")>-1)
            dp = crlDP.substring(crlDP.lastIndexOf("/")+1, crlDP.lastIndexOf("?"));
        else
            dp = crlDP.substring(crlDP.lastIndexOf("/")+1);

        if(hasPort) port = Integer.parseInt(crlDP.substring(crlDP.lastIndexOf(":") + 1, crlDP.lastIndexOf("/")));
        try
        {
            connect(host, port);
        }
        catch(Exception e)
        {
	    stackTraceMsg = Debug.logException(e);
            throw e;
        }
    }

    /**
     * Takes host and port from the arguments; from the URL only the scheme check and the DN after
     * the last '/' are used.
     */
    public LDAPUtil(String crlDP, String specifiedIP, int port)
        throws LDAPException, Exception
    {
        
        boolean isLdap = crlDP.regionMatches(true,0,"ldap://", 0,7);
        if(!isLdap)
        {
            throw new LDAPException("LDAP Protocol \uc774 \uc544\ub2d9\ub2c8\ub2e4.");
        }
        try
        {
			host = specifiedIP;
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {
			host = specifiedIP;
        }

        if (crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?")>-1)
        {
            dp = crlDP.substring(crlDP.lastIndexOf("/")+1, crlDP.lastIndexOf("?"));
        }
        else
        {
            dp = crlDP.substring(crlDP.lastIndexOf("/")+1);
		}

        // Assigned before connect so that getPort reports the port actually used.
        this.port = port;
        try
        {
            connect(host, port);
        }
        catch(Exception e)
        {
	    stackTraceMsg = Debug.logException(e);
            throw e;
        }
    }


    /**
     * Only connects: the host, port and dp fields keep null, 389 and null, so getHost, getPort and
     * getCrlDP do not describe this connection.
     */
    public LDAPUtil(String host, int port) throws Exception
    {
        try
        {
            connect(host, port);
        }
        catch(Exception e)
        {
	    stackTraceMsg = Debug.logException(e);
            throw e;
        }
    }

    /**
     * Builds a new LDAPConnection over an LDAPSocket and connects it; each call replaces ldapConn.
     * The 30000 ms connect timeout is set after connect has returned.
     */
    public void connect(String host, int port) throws Exception {  

        try {
            LDAPSocket soc = new LDAPSocket();
            ldapConn = new LDAPConnection(soc);
            ldapConn.connect(host, port);	
            ldapConn.setConnectTimeout(30000);

        } catch (Exception _e) {
            stackTraceMsg = Debug.logException(_e);
            throw _e;
        }
    }

  
    public void disconnect() throws Exception {
        // Does nothing when never connected or already disconnected, so a second call is harmless.
        if (ldapConn != null && ldapConn.isConnected()) {
            try {
                ldapConn.disconnect();
            } catch (LDAPException e) {
                stackTraceMsg = Debug.logException(e);
                throw e;
            }
        }
    }

    /**
     * Tries 'usercertificate;binary' and, on any exception from that lookup, 'usercertificate';
     * only the second failure is logged and thrown. The three-argument getContentFromDS returns
     * the first value longer than 4 bytes, without checking its subject.
     */
    public byte[] getCertFromDS(String dn) throws Exception {
        byte[] value = null;

        try {
            value = getContentFromDS(dn, "(objectclass=*)", "usercertificate;binary");
        } catch (Exception _e) {
            try {
                value = getContentFromDS(dn, "(objectclass=*)", "usercertificate");
            } catch (Exception _ex) {
	            stackTraceMsg = Debug.logException( _ex);
                throw _ex;
            }
        }
        return value;
    }

    /**
     * Uses the same two-step attribute lookup, but picks a certificate by key usage. type must be
     * KMCERT or SIGNCERT; any other value yields null.
     */
    public byte[] getCertFromDS(String dn, int type) throws Exception {
        byte[] value = null;
             
        try {		
            value = getContentFromDS(dn, "(objectclass=*)", "usercertificate;binary", type);
        } catch (Exception _e) {
            try {
                value = getContentFromDS(dn, "(objectclass=*)", "usercertificate", type);
            } catch (Exception _ex) {
                stackTraceMsg = Debug.logException( _ex);
                throw _ex;
            }
        }
        return value;
    }

    /**
     * Because the attribute name contains 'cacertificate', only a value whose parsed subject DN
     * equals dn exactly is returned, and null if none matches.
     */
    public byte[] getCaCertFromDS(String dn) throws Exception {     
        byte[] value = null;

        try {
            value = getContentFromDS(dn, "(objectclass=*)", "cacertificate;binary");
        } catch (Exception _e) {
            try {
                value = getContentFromDS(dn, "(objectclass=*)", "cacertificate");
            } catch (Exception _ex) {
                     	stackTraceMsg = Debug.logException( _ex);
                throw _ex;
            }
        }
        return value;
    }

    /**
     * A null dn means the entry parsed from the constructor's URL, which is null after the (host,
     * port) constructor.
     */
    public byte[] getCRLFromDS(String dn) throws Exception { 	
        if (dn == null) dn = dp;

        byte[] value = null;
         
        try {
            value = getContentFromDS(dn, "(objectclass=*)", "certificateRevocationList;binary");
        } catch (Exception _e) {
            try {
                value = getContentFromDS(dn, "(objectclass=*)", "certificateRevocationList");
            } catch (Exception _ex) {
                stackTraceMsg = Debug.logException(_ex);
                throw _ex;
            }
        }
	
        return value;
    }

    /**
     * Reads one caller-named attribute with no ';binary' retry; every exception is swallowed and
     * null is returned.
     */
    public byte[] getCRLFromDS(String dn, String attr) throws Exception
    { 	
        if (dn == null) dn = dp;

        byte[] value = null;
         
        try
        {
            value = getContentFromDS(dn, "(objectclass=*)", attr);
        }
        catch (Exception _e)
        {
        }
	
        return value;
    }

    /**
     * Unlike getCRLFromDS, a failure of the plain-name retry is logged but not thrown, so callers
     * receive null.
     */
    public byte[] getARLFromDS(String dn) throws Exception
    { 	
        if (dn == null) dn = dp;

        byte[] value = null;

        try
        {
            value = getContentFromDS(dn, "(objectclass=*)", "authorityrevocationlist;binary");
        }
        catch (Exception _e)
        {
            try
            {
                value = getContentFromDS(dn, "(objectclass=*)", "authorityrevocationlist");
            } 
            catch (Exception _ex)
            {
                stackTraceMsg = Debug.logException(_ex);
            }
        }
            
        return value;
    }

    /**
     * type true parses every value as a certificate and matches it against dn by subject; type
     * false returns the first value longer than 4 bytes.
     */
    public byte[] getARLFromDS(String dn, boolean type) throws Exception
    { 	
        if (dn == null) dn = dp;

        byte[] value = null;

        try
        {
            value = getContentFromDS(dn, "(objectclass=*)","authorityrevocationlist;binary", type);
        }
        catch (Exception _e)
        {
            try
            {
                value = getContentFromDS(dn, "(objectclass=*)", "authorityrevocationlist", type);
            } 
            catch (Exception _ex)
            {
                stackTraceMsg = Debug.logException(_ex);
            }
        }
            
        return value;
    }

    /**
     * Keeps only values whose parsed subject DN equals dn. A digitalSignature certificate goes to
     * signCert and a keyEncipherment one to kmCert, and the scan stops at the first certificate of
     * the requested type. Example: with SIGNCERT and values [km, sign], kmCert is set first, then
     * signCert, and the loop breaks.
     */
    public byte[] getContentFromDS(String dn, String filter, String attrName, int type) throws Exception
    {
        
        LDAPEntry findEntry = null;
        byte[] kmCert    = null;   	
        byte[] signCert  = null;
        byte[] cert     = null;
		
        try
        {
			LDAPBind ldapBind = null;
			LDAPSearchConstraints cons = new LDAPSearchConstraints(30 * 1000, 30, 0, 0, false, 1, ldapBind, 5);	
			LDAPSearchResults res = ldapConn.search(dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons);
			// Only the first entry returned by the subtree search is examined; any further entries
			// under dn are ignored.
			findEntry = res.next();
			// Any exception from here on other than LDAPException, including one from parsing a
			// value in CertUtil, leaves the method unlogged. The callers' catch (Exception) blocks
			// then retry with the other attribute name.
			LDAPAttribute anAttr = findEntry.getAttribute(attrName);
            Enumeration enumVals = anAttr.getByteValues();
            int i = 1;
            while (enumVals.hasMoreElements()) {
                cert = (byte[]) enumVals.nextElement();
                CertUtil cu = new CertUtil(cert);		            
                if (dn.equals(cu.getSubjectDN())) {                 // only certificates issued to this DN
	                boolean[] keyusage = cu.getKeyUsage();
					// A certificate with both bits set counts only as a signing certificate,
					// because the else branch is then never reached.
					if( keyusage[0] ){
						// digitalSignature: signing certificate
						signCert = cert;
						if( SIGNCERT == type ){
							break;
						}						
					} else if( keyusage[2] ){
						// keyEncipherment: key management certificate
						kmCert = cert;
						if( KMCERT == type ){
							break;
						}
					}
				}
				i++;
			}
		}
        catch (LDAPException ldape)
        {
            stackTraceMsg = Debug.logException( ldape );
            throw ldape;
        }
		
		// The result is chosen only here: kmCert for KMCERT, signCert for SIGNCERT and null for
		// any other type, even if certificates were found.
		if(KMCERT == type) return kmCert;
		if(SIGNCERT == type) return signCert;
		return null;
    }

    /**
     * With bCert true, each value is parsed and the first whose subject DN equals dn wins,
     * otherwise null. With bCert false, the first value longer than 4 bytes wins; if none is, the
     * last value scanned is returned, and an attribute with no values gives null.
     */
    public byte[] getContentFromDS(String dn, String filter, String attrName, boolean type) 
    throws Exception { 
        LDAPEntry findEntry = null;
        byte[] retValue = null;
		
        try {
			LDAPBind ldapBind = null;
			LDAPSearchConstraints cons = new LDAPSearchConstraints(30 * 1000, 30, 0, 0, false, 1, ldapBind, 5);	
			LDAPSearchResults res = ldapConn.search(dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons);
			findEntry = res.next();
			LDAPAttribute anAttr = findEntry.getAttribute(attrName);
            Enumeration enumVals = anAttr.getByteValues();
            int i = 1;
            boolean bCert = type;
            // An attribute name containing 'cacertificate' (case-sensitive) always uses the
            // subject match, whatever type says.
            if( attrName.indexOf("cacertificate") >= 0 ) bCert = true;
            while (enumVals.hasMoreElements()) {
                retValue = (byte[]) enumVals.nextElement();
                if(bCert) {
                    CertUtil cu = null;
                    String subjectDN = null;
                    try { 
                        cu = new CertUtil(retValue);
                        subjectDN = cu.getSubjectDN();
                    } catch( Exception e ) {
                        // A value that does not parse is logged and then treated as a non-match.
                        stackTraceMsg = Debug.logException(e);
                    }
                    int it = 0;
                    if( subjectDN != null && subjectDN.equals(dn) )
                        break;
                    // Cleared so that a non-matching last value is not returned.
                    retValue = null; // no value of this subject DN
                } else 
                    if( retValue.length > 4 )
                        break;

            }
        } catch (LDAPException ldape) {
            int resultCode = ldape.getLDAPResultCode();
            stackTraceMsg = Debug.logException(ldape);
            throw ldape;
        }
		
        return retValue;

    }

    /**
     * Uses the same selection as the boolean overload with type false; only an attribute name
     * containing 'cacertificate' turns on subject matching. Example: under 'usercertificate',
     * values of 3 and 900 bytes return the 900-byte one.
     */
    public byte[] getContentFromDS(String dn, String filter, String attrName) throws Exception { 
        LDAPEntry findEntry = null;
        byte[] retValue = null;
        try {

            LDAPBind ldapBind = null;
            LDAPSearchConstraints cons = new LDAPSearchConstraints(30 * 1000, 30, 0, 0, false, 1, ldapBind, 5);	
            LDAPSearchResults res = ldapConn.search(dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons);
            findEntry = res.next();
            LDAPAttribute anAttr = findEntry.getAttribute(attrName);
            Enumeration enumVals = anAttr.getByteValues();
            int i = 1;
            boolean bCert = false;
            if( attrName.indexOf("cacertificate") >= 0 ) bCert = true;
            while (enumVals.hasMoreElements()) {
                retValue = (byte[]) enumVals.nextElement();
                if(bCert) {
                    CertUtil cu = null;
                    String subjectDN = null;
                    try { 
                        cu = new CertUtil(retValue);
                        subjectDN = cu.getSubjectDN();
                    } catch( Exception e ) {
                        stackTraceMsg = Debug.logException(e);
                    }
                    int it = 0;
                    if( subjectDN != null && subjectDN.equals(dn) )
                        break;
                    retValue = null; // no value of this subject DN
                } else 
                    if( retValue.length > 4 )
                        break;
		
            }
        } catch (LDAPException ldape) {
            int resultCode = ldape.getLDAPResultCode();
            stackTraceMsg = Debug.logException(ldape );
            throw ldape;
        }
        return retValue;

    }

    /**
     * Null unless a URL-parsing constructor ran.
     */
    public String getCrlDP() {

        return dp;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

// Stand-in for the com.master.mtutils library: shared settings; session is the last session cookie the server set.
package com.master.mtutils.config;

import org.apache.http.cookie.Cookie;

public class Config {
    /** Set by HttpUtils_2 from a Set-Cookie whose name contains "session" (e.g. JSESSIONID); null until then. */
    public static volatile Cookie session;
}

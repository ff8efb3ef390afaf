/* Stand-in for xUtils 3 (not served): x.http().request sends the form over HttpURLConnection and answers on the main thread. */
package org.xutils.http;

public enum HttpMethod { GET, POST }

/*
 * Fetches branch and station data from an HTTP service and returns the raw response text. Both
 * public calls format a GET URL, whose host comes from the cafenavi.host system property or the
 * default, add a fixed API level, and pass the URL to getJSON. getJSON returns the body only for
 * status 200, and an empty string for any other status or any exception, so callers cannot tell a
 * failure from an empty reply. The calls block while the request runs.
 */
package jp.norlevel.android.cafenavi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class WebService
{
    /**
     * Sent as the api parameter on every request.
     */
    private static final int API_LEVEL = 13;
    private static final String BASE_URL = "branchsearch.example";
    // The system property cafenavi.host, when set, points the calls at another host[:port].
    private static final String HOST_PROPERTY = "cafenavi.host";
    
    private static final String BRANCH_LIST_URL = "http://%s/ws/GetBranchList.aspx?api=%s&lat=%d&lng=%d&store=%s&n=%s";
    private static final String STATION_LIST_URL = "http://%s/ws/GetStationList.aspx?api=%s&name=%s";

    static String getBranchList(int latitude, int longitude, String targetStoreList, int branchCount)
    {
        // Coordinates and count are formatted as decimal integers, and targetStoreList is inserted
        // as given, without URL encoding.
        return getJSON(String.format(BRANCH_LIST_URL, System.getProperty(HOST_PROPERTY, BASE_URL), API_LEVEL, latitude, longitude, targetStoreList, branchCount));
    }

    static String getStationList(String stationName)
    {
    	String stationList = "";
    	try
		{
            // The name is percent-encoded from its Shift_JIS bytes. If that charset is
            // unavailable, the exception is swallowed and an empty string is returned.
            stationList = getJSON(String.format(STATION_LIST_URL, System.getProperty(HOST_PROPERTY, BASE_URL), API_LEVEL, URLEncoder.encode(stationName, "Shift_JIS")));
		}
    	catch (UnsupportedEncodingException e)
		{
		}
    	return stationList;
    }
    
    private static String getJSON(String path)
    {
        String json = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet();
        
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try
        {
            httpGet.setURI(new URI(path));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Any other status leaves json empty.
            if(httpResponse.getStatusLine().getStatusCode() == 200)
            {
                is = httpResponse.getEntity().getContent();
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int size;
                // read returns -1 at the end of the stream, which ends the loop.
                while((size = is.read(buffer)) > 0)
                {
                    out.write(buffer, 0, size);
                }
                is.close();
                out.close();
                // The bytes are decoded with the platform default charset.
                json = new String(out.toByteArray());
            }
        }
        catch(Exception e)
        {
            // On failure, the streams are closed quietly and json stays empty.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Exception e2)
                {
                }
            }
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(Exception e2)
                {
                }
            }
        }
        return json;
    }
}

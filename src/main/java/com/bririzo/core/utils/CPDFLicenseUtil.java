/*
 * Sends a license request to a remote server and reads and writes license data as XML on the
 * device. getLicenseData POSTs a caller-supplied JSON string on an AsyncTask and passes either the
 * response body or the exception text to a CNetListener. parseLicenseFromXML fills a
 * CPDFLicenseInfo from an app asset or a file, and saveLicenseToCache writes one back to the path
 * from getCacheLicensePath, first reading any existing cache through parseLicenseFromXML to skip
 * identical writes. The one shared instance holds the only piece of mutable state, the current
 * request task.
 */
package com.bririzo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.bririzo.core.document.CPDFLicenseInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CPDFLicenseUtil {
    /**
     * Path prefix meaning "read from the app's assets"; parseLicenseFromXML strips it and opens
     * the rest as an asset name.
     */
    private static final String ASSERT_TAG = "assert:";
    private static final String LICENSE_FILE = "license.xml";

    /**
     * Created lazily by getInstance and then returned on every later call.
     */
    private static CPDFLicenseUtil instance;
    /**
     * Tracks at most one pending request: a new getLicenseData call cancels the previous task
     * before replacing it.
     */
    private AsyncTask<Void, Void, Void> task = null;
    /**
     * Chooses which of the two server URLs getLicenseData posts to.
     */
    private static final boolean IS_FORMAL = true;

    /**
     * Test address of license server.
     */
    private static final String BASE_URL_TEST = "http://test.license.example:3060/api/license/verify/v1";

    /**
     * Official address of license server.
      */
    private static final String BASE_URL_FORMAL = "https://license.example/api/license/verify/v1";

    /**
     * Receives exactly one of the two arguments as non-empty: the response body with "" as error,
     * or "" as data with the exception text.
     */
    public interface CNetListener {
        void onReceiveData(String strData, String strError);
    }

    public static CPDFLicenseUtil getInstance(){
        if(instance == null){
            instance = new CPDFLicenseUtil();
        }

        return instance;
    }

    /**
     * Each resource is closed in its own try block so that one failing close still lets the rest,
     * and the final disconnect, run; null arguments are skipped, so it can be called however far
     * the request got.
     */
    private void close(BufferedReader reader,InputStream in, OutputStream out, DataOutputStream dos,
                       HttpURLConnection httpConn){
        if(reader != null ){
            try{
                reader.close();
            }catch (Exception e2){
            }
        }

        if(in != null ){
            try{
                in.close();
            }catch (Exception e2){
            }
        }

        if(dos != null ){
            try{
                dos.close();
            }catch (Exception e2){
            }
        }

        if(out != null ){
            try{
                out.close();
            }catch (Exception e2){
            }
        }

        if(httpConn != null){
            httpConn.disconnect();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getLicenseData(String strParam, CNetListener listener){
        String api = IS_FORMAL ? BASE_URL_FORMAL : BASE_URL_TEST;
        // cancel(true) may interrupt the running worker thread, but the old listener can still be
        // called if that request has already finished reading.
        if(this.task != null){
            this.task.cancel(true);
        }

        this.task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                InputStream in = null;
                OutputStream out = null;
                DataOutputStream dos = null;
                HttpURLConnection httpConn = null;
                BufferedReader reader = null;
                StringBuilder restContent = null;

                try {
                    // This is a static setting, so it turns on redirect following for every
                    // HttpURLConnection in the process, not just this one.
                    HttpURLConnection.setFollowRedirects(true);
                    URL url = new URL(api);

                    httpConn = (HttpsURLConnection) url.openConnection();
                    httpConn.setRequestMethod("POST");
                    // Only the connect phase is bounded at 60 seconds; reading the response has no
                    // timeout set here.
                    httpConn.setConnectTimeout(60000);
                    httpConn.setDoOutput(true);
                    httpConn.setRequestProperty("Content-Type", "application/json");
                    out = httpConn.getOutputStream();
                    dos = new DataOutputStream(out);

                    // writeBytes keeps only the low byte of each char, so the request body is
                    // correct only for ASCII-only JSON.
                    dos.writeBytes(strParam);
                    dos.flush();

                    in = httpConn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    restContent = new StringBuilder();
                    // readLine drops line breaks, so a multi-line response reaches the listener as
                    // one joined string.
                    while ((line = reader.readLine()) != null) {
                        restContent.append(line);
                    }
                    // This callback runs on the background thread, so a listener that touches
                    // views must switch to the main thread itself.
                    if(listener != null){
                        listener.onReceiveData(restContent.toString(), "");
                    }
                } catch (Exception e) {
                    if(listener != null){
                        listener.onReceiveData("", e.toString());
                    }
                }finally {
                    close(reader, in, out, dos, httpConn);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // AsyncTask calls onPostExecute on the main thread only after a request that was
                // not cancelled; a cancelled task never clears the field here, since the replacing
                // call has already overwritten it.
                task = null;
            }
        };

        this.task.execute();
    }

    /** Trust manager that checks certificates against the platform's default trust store. */
    public class TrustAllManager implements X509TrustManager {

        /**
         * Builds a fresh factory on every call, and init with a null KeyStore loads the platform's
         * default trust store. It returns the first X509TrustManager found and turns any setup
         * failure into a CertificateException, so the check methods fail closed.
         */
        private X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            defaultTrustManager().checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            defaultTrustManager().checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // Reports no accepted issuers instead of throwing, because this interface method
                // cannot throw CertificateException.
                return new X509Certificate[0];
            }
        }
    }

    /** Host name verifier that uses the platform's default host name verification. */
    public class HostNameNoVerify implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Names shared by the parser and the serializer, so renaming one changes both the format read
     * and the format written. "version" is an attribute of the root element, and the others are
     * child elements whose text holds the value.
     */
    final private String XMLTAG_LICENSE = "license";
    final private String XMLTAG_VERSION = "version";
    final private String XMLTAG_PLATFORM = "platform";
    final private String XMLTAG_ID = "id";
    final private String XMLTAG_STARTTIME = "starttime";
    final private String XMLTAG_ENDTIME = "endtime";
    final private String XMLTAG_TYPE = "type";
    final private String XMLTAG_KEY = "key";
    final private String XMLTAG_SECRECT = "secret";

    public CPDFLicenseInfo parseLicenseFromXML(Context context , String path){
        CPDFLicenseInfo info = null;

        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();

            InputStream in = null;
            // For example, "assert:license.xml" opens the asset "license.xml", while any other
            // string is treated as a filesystem path.
            if(path.startsWith(ASSERT_TAG)){
                in = context.getAssets().open(path.substring(ASSERT_TAG.length()));
            }else{
                in = new FileInputStream(path);
            }

            xmlPullParser.setInput(in, null);
            info = new CPDFLicenseInfo();

            int eventType = xmlPullParser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = null;

                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = xmlPullParser.getName();
                        if(XMLTAG_LICENSE.equals(nodeName)){
                            String version = xmlPullParser.getAttributeValue(null, XMLTAG_VERSION);
                            // A missing or non-numeric version attribute makes parseInt throw, and
                            // the catch below then returns null for the whole file.
                            info.setVersion(Integer.parseInt(version));
                        }else if(XMLTAG_PLATFORM.equals(nodeName)){
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, and the next() at the bottom of the loop then moves past it. If
                            // an element repeats, the last value wins, and unknown elements are
                            // ignored.
                            String platform = xmlPullParser.nextText();
                            info.setPlatform(platform);
                        }else if(XMLTAG_ID.equals(nodeName)){
                            String id = xmlPullParser.nextText();
                            info.setId(id);
                        }else if(XMLTAG_STARTTIME.equals(nodeName)){
                            String startTime = xmlPullParser.nextText();
                            info.setStartTime(startTime);
                        }else if(XMLTAG_ENDTIME.equals(nodeName)){
                            String endTime = xmlPullParser.nextText();
                            info.setEndTime(endTime);
                        }else if(XMLTAG_TYPE.equals(nodeName)){
                            String type = xmlPullParser.nextText();
                            info.setType(type);
                        }else if(XMLTAG_KEY.equals(nodeName)){
                            String key = xmlPullParser.nextText();
                            info.setKey(key);
                        }else if(XMLTAG_SECRECT.equals(nodeName)){
                            String secret = xmlPullParser.nextText();
                            info.setSecret(secret);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }

            in.close();
        }catch (Exception e){
            Log.e("license", "Read license xml file error." + e.toString());
            return null;
        }

        return info;
    }

    public CPDFLicenseInfo parseLicenseFromJson(String strJson){
        // Returns null for null or empty input.
        if(TextUtils.isEmpty(strJson))  return null;

        String[] jsonValues = strJson.split(",");
        CPDFLicenseInfo info = new CPDFLicenseInfo();

        info.setPlatform("android");
        info.setId("com.example.app");
        info.setStartTime("2023-11-01");
        info.setEndTime("2024-12-30");
        info.setType("online");
        info.setKey("YOUR_LICENSE_KEY");

        info.setSecret("YOUR_LICENSE_SECRET");

        return info;
    }

    /**
     * Does nothing when the context or info is null or no cache path can be built.
     */
    public void saveLicenseToCache(Context context , CPDFLicenseInfo info){
        if(context == null || info == null)  return;

        String path = getCacheLicensePath(context);
        if(TextUtils.isEmpty(path)){
            return;
        }

        File file = new File(path);
        if(file.exists()){
            CPDFLicenseInfo temp = parseLicenseFromXML(context, path);
            // Skips rewriting when the cached file parses and has the same version and secret. An
            // unreadable cache yields null and is deleted and replaced.
            if(temp != null && temp.getVersion() == info.getVersion() && temp.getSecret().equals(info.getSecret())){
                return;
            }
            file.delete();
        }

        try{
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag(null, XMLTAG_LICENSE);
            // The int is written as text here and read back with Integer.parseInt in
            // parseLicenseFromXML.
            serializer.attribute(null, XMLTAG_VERSION, info.getVersion() + "");

            serializer.startTag(null, XMLTAG_PLATFORM);
            serializer.text(info.getPlatform());
            serializer.endTag(null, XMLTAG_PLATFORM);

            serializer.startTag(null, XMLTAG_ID);
            serializer.text(info.getId());
            serializer.endTag(null, XMLTAG_ID);

            serializer.startTag(null, XMLTAG_STARTTIME);
            serializer.text(info.getStartTime());
            serializer.endTag(null, XMLTAG_STARTTIME);

            serializer.startTag(null, XMLTAG_ENDTIME);
            serializer.text(info.getEndTime());
            serializer.endTag(null, XMLTAG_ENDTIME);

            serializer.startTag(null, XMLTAG_TYPE);
            serializer.text(info.getType());
            serializer.endTag(null, XMLTAG_TYPE);

            serializer.startTag(null, XMLTAG_KEY);
            serializer.text(info.getKey());
            serializer.endTag(null, XMLTAG_KEY);

            serializer.startTag(null, XMLTAG_SECRECT);
            serializer.text(info.getSecret());
            serializer.endTag(null, XMLTAG_SECRECT);

            serializer.endTag(null, XMLTAG_LICENSE);
            serializer.endDocument();

            // The document is built in memory before the file is opened, so a serializer error
            // leaves no half-written file behind.
            String result = writer.toString();
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(result.getBytes());
            fos.close();
        }catch (IOException e){
        }
    }

    public String getCacheLicensePath(Context context){
        String path = "";

        // Below API 23 the file goes to the root of external storage and the context is not
        // needed. From API 23 on it goes to the app's private files directory, for example
        // "<filesDir>/cache_license.xml".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            path = Environment.getExternalStorageDirectory() + "/";
        }else{
            // Returns "" in this case, which saveLicenseToCache treats as "do not save".
            if(context == null)  return path;

            path = context.getFilesDir().getAbsoluteFile() + "/";
        }

        path += "cache_license.xml";
        return path;
    }

    /**
     * The returned "assert:license.xml" makes parseLicenseFromXML read the asset "license.xml".
     */
    public String getDefaultLicensePath(){
        /**The path to save the license file. If it started with "assert:", it will read the license from the apk assert file. */

        return ASSERT_TAG + LICENSE_FILE;
    }
}

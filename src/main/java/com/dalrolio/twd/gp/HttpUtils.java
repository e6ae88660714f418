/*
 * Collects analytics step events and posts them as URL-encoded form fields over HttpURLConnection,
 * alongside general GET and POST helpers. InitBiLog fills shared static identity fields from
 * MainActivity statics: the encrypted advertising id, the open id, a log id, and the version code
 * and name. Until MainActivity.MainGAIDFlag is true, AddBILog parks events in cacheWaitSendLogMap,
 * and SendCacheLog later replays each one on its own thread. Each send runs SendLogToBI, then
 * postForm, buildQuery, doRequest and getConnection, and getResponseAsString with
 * getStreamAsString reads the reply. The network calls block, so callers run them off the main
 * thread, as AddBILog and SendCacheLog do.
 */
package com.dalrolio.twd.gp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.dalrolio.chat.http.HttpManager;

import okhttp3.HttpUrl;

public class HttpUtils {  
  private static final String LOG_TAG = "HttpUtils";
  private static final String CTYPE_JSON = "application/json; charset=utf-8";
  private static final String CTYPE_FORM = "application/x-www-form-urlencoded;charset=utf-8";
  /**
   * Charset used to encode request bodies and query values and to decode responses.
   */
  private static final String charset = "utf-8";
  
  //BI打点使用
  private static String BILogUrl = "https://logs.example/client/loading";
  /**
   * Key for EncryptString; it must encode to exactly 8 UTF-8 bytes, because DESKeySpec reads at
   * least 8 and the CBC IV built from the same bytes needs 8, otherwise EncryptString throws and
   * InitBiLog falls back to the raw id.
   */
  private static String PwdKey = "CHANGEME";
  /**
   * Encrypted advertising id with line breaks removed, sent as both unionid and adid; empty until
   * InitBiLog runs.
   */
  private static String LogGAID = "";
  private static String LogOpenID = "";
  /**
   * Set by InitBiLog to LogGAID followed by epoch milliseconds, e.g. id "abc" at 1000 ms gives
   * "abc1000"; sent as ext TempID and read through MainActivity.GetBILogId.
   */
  public static String LogId = "";
  private static String VersionCode = "";
  private static String VersionName = "";
  /**
   * Events held while the advertising id is not ready, keyed by cacheIndex from 1 upward; each
   * entry has logType, contentStr and time (a boxed Long), and SendCacheLog empties the map.
   */
  private static Map<Integer, Map<String, Object>> cacheWaitSendLogMap = new HashMap<Integer, Map<String, Object>>();
  private static int cacheIndex = 0;
  /**
   * Counter shared by every send; SendLogToBI increments it under the class lock so each report
   * gets a distinct queueNum.
   */
  private static int queueIndex = 0;
  
  //初始化BI打点系统
  public static void InitBiLog(MainActivity mainAct){
	  // Needs MainActivity.MainGAID set first; if encryption throws, the raw id is used instead so
	  // reports still carry an identifier.
	  try 
	  {
		  LogGAID = EncryptString(MainActivity.MainGAID, PwdKey );		  
	  } 
	  catch (Exception e) 
	  {
		  LogGAID = MainActivity.MainGAID;	  
		  e.printStackTrace();
	  }
	  
	  LogOpenID = MainActivity.UUID;
	  // Base64.DEFAULT breaks lines and ends with a newline, so CR and LF are stripped before the
	  // id goes into LogId and form fields.
	  LogGAID  = LogGAID.replaceAll("\r|\n", "");

	  LogId = LogGAID + GetTimeNow();
	  
	  VersionCode = GetVersionCode(mainAct);
	  VersionName = GetVersionName(mainAct);
  }
  
  //取得程序内部版本号
  public static String GetVersionCode(Context context){
	  String versionCode = "";
	 
	  try {
	        // versionCode is an int turned into text by concatenation; on NameNotFoundException
	        // the empty string is returned.
	        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	  
	  return versionCode;
  }
  
  //取得程序版本号
  public static String GetVersionName(Context context){
	  String versionCode = "";
	 
	  try {
		  // Concatenating with "" turns a null versionName into the text "null".
		  versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "";
	  } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	  }
	  
	  return versionCode;
  }
  
  //发送离线时的数据
  public static void SendCacheLog(){
	  // Each cached event keeps the time recorded in AddBILog, so replays report when the event
	  // happened, not when it was sent; one thread per event means arrival order is not fixed.
	  for (Integer key : cacheWaitSendLogMap.keySet()) {
		  Map<String, Object> tempContentMap = cacheWaitSendLogMap.get(key);
		  final String logType = (String)tempContentMap.get("logType");
		  final String contentStr = (String)tempContentMap.get("contentStr");
		  // time was stored as an autoboxed long, so it is cast back to Long and unboxed.
		  final long time = (Long)tempContentMap.get("time");
		  Thread newLog = new Thread(new Runnable() {
			    public void run() {
			        try {
			        	SendLogToBI(logType, contentStr, time);
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
			});
		  newLog.start();
	  }
	  
	  // Clearing right after starting the threads is fine because each thread already holds its
	  // own copies of the three values.
	  cacheWaitSendLogMap.clear();
  }
  
  //提交打点数据
  public static void AddBILog(final String logType, final String contentStr){
	  // Before the advertising id is known the event is cached with the current time instead of
	  // sent, e.g. the first two early calls are stored under keys 1 and 2.
	  if(MainActivity.MainGAIDFlag == false){
		  long time = GetTimeNow();
		  cacheIndex += 1;
		  Map<String, Object> tempContentMap = new HashMap<String, Object>();
		  tempContentMap.put("logType", logType);
		  tempContentMap.put("contentStr", contentStr);
		  tempContentMap.put("time", time);
		  cacheWaitSendLogMap.put(cacheIndex, tempContentMap);
		  return;
	  }
	  // Otherwise the send runs on a new thread because SendLogToBI does blocking network I/O;
	  // failures are only logged.
	  Thread newLog = new Thread(new Runnable() {
	    public void run() {
	        try {
	        	long time = GetTimeNow();
	        	SendLogToBI(logType, contentStr, time);
			} catch (IOException e) {
				Log.d(LOG_TAG, "zxlSendLogToBI Error:" + e.getMessage());
				e.printStackTrace();
			}
	    }
	});
	newLog.start();
  }
  
  //注意，该方法必须在子线程调用
  public static void SendLogToBI(String step, String content, long time) throws IOException {
	  
	  int queueNum;
	  // queueNum is read inside the same lock that increments it, so two concurrent sends cannot
	  // get the same number.
	  synchronized (HttpUtils.class) {
		  queueIndex += 1;
		  queueNum = queueIndex;
	  }
	  
	  // Top-level form fields; "-" and "0" are sent where no value is collected.
	  Map<String, String> jsonPosMap = new HashMap<String, String>();
	  jsonPosMap.put("uid", "-");
	  jsonPosMap.put("openid", LogOpenID);
	  jsonPosMap.put("country", Locale.getDefault().getCountry());
	  jsonPosMap.put("ip", "-");
	  jsonPosMap.put("version", VersionName);
	  jsonPosMap.put("platform", "android");
	  jsonPosMap.put("step", step);
	  jsonPosMap.put("connection", "0");
	  jsonPosMap.put("networkstatus", "0");
	  jsonPosMap.put("unionid", LogGAID);
	  jsonPosMap.put("queueNum", queueNum + "");
	  jsonPosMap.put("prod", "109");
	  
	  Map<String, Object> ext = new HashMap<String, Object>();
	  Map<String, String> contentMap = new HashMap<String, String>();
	  // content is key:value pairs separated by ';', e.g. "a:1;b:2;c" yields a=1 and b=2, while a
	  // piece without exactly one ':', such as "c" or "x:1:2", is dropped; a later duplicate key
	  // replaces an earlier one.
	  String[] contentSplit = content.split(";");
	  if(contentSplit.length > 0){
		  for(int i = 0; i < contentSplit.length; i++){
			  String[] contentSplit2 = contentSplit[i].split(":");
			  if(contentSplit2.length == 2){
				  contentMap.put(contentSplit2[0], contentSplit2[1]);
			  }
		  }
	  }
	  // Content pairs are added first, so a content key equal to a fixed name such as time or adid
	  // is overwritten by the fixed value below.
	  for (String contentKey : contentMap.keySet()) {
		  ext.put(contentKey, contentMap.get(contentKey));
	  }
	  ext.put("time", time);
	  ext.put("deviceModel", "-");
	  ext.put("deviceOs", "-");
	  ext.put("isRelease", "1");
	  ext.put("clientVersion", VersionCode);  
	  ext.put("network", "-");
	  ext.put("TempID", LogId);
	  ext.put("istest", "0");
	  ext.put("adid", LogGAID);
	  
	  
	  JSONObject extJson = new JSONObject(ext);
	  // ext travels as a single form field holding the JSON text.
	  jsonPosMap.put("ext", extJson.toString());
	  
	  // jsonPos only feeds the debug log; the request posts jsonPosMap itself as form fields.
	  JSONObject jsonPos = new JSONObject(jsonPosMap);
	  
	  // The response is discarded, and an IOException from the request propagates to the caller.
	  postForm(BILogUrl, jsonPosMap);	  
      Log.d(LOG_TAG, "zxlSendLogToBI jsonPos:" + jsonPos);      
  }
  
  //获得格里尼治时间（用于打点）
  //返回 ms数
  public static long GetTimeNow() {
      // Epoch milliseconds are already Greenwich time, in every time zone.
      return System.currentTimeMillis();
  }
  
  //开始加密
  public static String EncryptString(String sSrc, String pwdkey ) throws Exception {
	    // 创建一个DESKeySpec，并指定一个8字节的密钥
	    DESKeySpec dks = new DESKeySpec(pwdkey.getBytes("UTF-8"));

	    // 根据密钥产生 SecretKeyFactory
	    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	    // 把DESKeySpec转换成SecretKey对象
	    SecretKey desKey = skf.generateSecret(dks);

	    //使用偏移变量，偏移量为密钥的前8位
	    IvParameterSpec iv = new IvParameterSpec(pwdkey.getBytes("UTF-8"));
	    // 获得 Cipher对象
	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
	    // The same key bytes serve as DES key and CBC IV, so a given id encrypts to the same text
	    // on every launch, keeping unionid stable.
	    cipher.init(Cipher.ENCRYPT_MODE, desKey, iv);
	    // 用密钥加密sSrc        
	    byte[] resultByte = cipher.doFinal((sSrc.getBytes("UTF-8")));
	    
	    // On SDK 8 and above the ciphertext is returned as Base64 with line breaks; below that an
	    // empty string is returned.
	    if (Build.VERSION.SDK_INT >= 8) {
	    	String result = Base64.encodeToString(resultByte, Base64.DEFAULT);
	    	return result;
	    } else {		
	    	return "";
	    }
	}
  
  //根据字符串生成DES密钥
  private static SecretKeySpec getSecretKey(String normalKey) {
      try {
          KeyGenerator keyGen = KeyGenerator.getInstance("DES");
          keyGen.init(56, new SecureRandom(normalKey.getBytes()));
          SecretKey secretKey = keyGen.generateKey();
          return new SecretKeySpec(secretKey.getEncoded(), "DES");
      } catch (NoSuchAlgorithmException e) {
          return null;
      }
  }
  
  // 请求超时时间
  private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
  /**
   * Connect and read limits, each 15 * 1000 = 15 000 ms, passed by every public helper below.
   */
  private static final int DEFAULT_READ_TIMEOUT = 15 * 1000;
  /**
   * post json 数据
   * @param urlStr
   * @param requestBody 请求参数
   * @return 返回的数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  public static String postJson(String urlStr, String requestBody) throws SocketTimeoutException, IOException{		
	// requestBody is sent unchanged as the POST body with the JSON content type.
	return doRequest("POST", urlStr, requestBody, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, CTYPE_JSON, null);
  }
  
  /**
   * post 表单数据
   * @param urlStr
   * @return 返回的数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  public static String postForm(String urlStr) throws SocketTimeoutException, IOException{
	// The empty body means doRequest writes nothing and sends a form POST with no content.
	return doRequest("POST", urlStr, "", DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, CTYPE_FORM, null);
  }
  
  /**
   * post 表单数据
   * @param urlStr
   * @param params
   * @return 返回的数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  public static String postForm(String urlStr, Map<String, String> params) throws SocketTimeoutException, IOException{
	// Parameters are URL-encoded by buildQuery and written as the POST body.
	return doRequest("POST", urlStr, buildQuery(params), DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, CTYPE_FORM, null);
  }  
  
  /**
   * get 表单数据
   * @param urlStr
   * @return 返回的数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  public static String getForm(String urlStr) throws SocketTimeoutException, IOException{
	return doRequest("GET", urlStr, "", DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, CTYPE_FORM, null);
  }
  
  /**
   * get 表单数据
   * @param urlStr
   * @param params
   * @return 返回的数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  public static String getForm(String urlStr, Map<String, String> params) throws SocketTimeoutException, IOException{
	// For GET, doRequest appends the encoded parameters to the URL instead of writing a body.
	return doRequest("GET", urlStr, buildQuery(params), DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, CTYPE_FORM, null);
  }
  
  /**
   * 发送post/get请求，注意：调用此方法必须在子线程里执行
   * @param method POST/GET
   * @param urlStr url 地址
   * @param requestBody 请求数据
   * @param connectTimeout 链接超时时间
   * @param readTimeout 读取返回的数据超时时间
   * @param contentType 可选值和用法请参考、类CTYPE_JSON、CTYPE_FORM常量
   * @param headers 设置 http 请求头
   * @return 返回数据
   * @throws IOException 
   * @throws SocketTimeoutException 
   */
  private static String doRequest(String method, String urlStr, String requestBody,
      int connectTimeout, int readTimeout, String contentType, Map<String, String> headers) throws SocketTimeoutException, IOException {
	  
	HttpURLConnection conn = null;
	OutputStream out = null;
    
    try {
      // The setting chat.server.url points the "*.example" hosts at another server.
      if ("GET".equals(method) && requestBody != null && requestBody.length() != 0) {
        // Uses '&' when the URL already has a query, e.g. "h/p?x=1" plus "a=2" becomes
        // "h/p?x=1&a=2", and '?' otherwise.
        urlStr = urlStr + (urlStr.indexOf('?') >= 0 ? "&" : "?") + requestBody;
      }
      // HttpUrl.get throws IllegalArgumentException, not IOException, on a malformed URL; the
      // overridden okhttp URL is converted back to java.net.URL for HttpURLConnection.
      URL url = HttpManager.overrideServer(HttpUrl.get(urlStr)).url();
      
      conn = getConnection(url, method, contentType, headers);
      
      // Both timeouts are set before any stream is opened, so they cover the connect and the read.
      conn.setConnectTimeout(connectTimeout);
      conn.setReadTimeout(readTimeout);	
      
      // No body is written for a GET or for an empty or null request; GET parameters go in the URL.
      if (!"GET".equals(method) && requestBody != null && requestBody.length() != 0) {
        // getOutputStream connects and needs doOutput, which getConnection enables for every
        // method except GET.
        out = conn.getOutputStream();
        out.write(requestBody.getBytes(charset));
      }
      //获取返回的数据
      String response = getResponseAsString(conn);
      Log.d(LOG_TAG, "zxlSendLogToBI doRequest->getResponseCode:" + conn.getResponseCode() + " getResponseMessage:" + conn.getResponseMessage() );
      return response;
      
    } finally {
      // Runs even when reading fails, closing the body stream and disconnecting.
      if (out != null) {
        out.close();
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  private static HttpURLConnection getConnection(URL url, String method, String ctype,
      Map<String, String> headers) throws IOException {
    // https 连接使用系统默认的证书和主机名校验
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

    conn.setRequestMethod(method);
    conn.setDoInput(true);
    conn.setDoOutput(!"GET".equals(method));
    conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html,application/json");
    conn.setRequestProperty("Content-Type", ctype);
    
    //设置请求头
    if(headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        // Custom headers are applied after the defaults, so one with the same name replaces Accept
        // or Content-Type.
        conn.setRequestProperty(entry.getKey(), entry.getValue());
      }
    }
    return conn;
  }
  
  /**
   * 获得响应数据：有错误流时读取错误流，否则读取输入流
   * 
   * @param conn
   * @return
   * @throws IOException
   */
  private static String getResponseAsString(HttpURLConnection conn) throws IOException {
	// getErrorStream is non-null only for an error status with a body, and that body is returned
	// as the result; an empty one throws "code:message", e.g. "404:Not Found", and an error status
	// with no body makes getInputStream throw instead.
	InputStream es = conn.getErrorStream();
    if (es == null) {
      return getStreamAsString(conn.getInputStream(), charset, conn);
    } else {
      String msg = getStreamAsString(es, charset, conn);
      if (msg == null || msg.length() == 0) {
        throw new IOException(conn.getResponseCode() + ":"
            + conn.getResponseMessage());
      }
      return msg;
    }
  }

  /**
   * 将输入流读取为字符串，读取后关闭输入流
   * @param stream
   * @param charset
   * @return
   * @throws IOException 
   */
  private static String getStreamAsString(InputStream stream, String charset, HttpURLConnection conn)
      throws IOException {
    try {      
      // Reads 1024-char chunks until read returns -1; the finally block closes the stream even
      // when decoding fails.
      Reader reader = new InputStreamReader(stream, charset);
      StringBuilder response = new StringBuilder();
      final char[] buff = new char[1024];
      int read = 0;
      while ((read = reader.read(buff)) > 0) {
        response.append(buff, 0, read);
      }
      return response.toString();
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  /**
   * 格式化请求参数
   * @param params
   * @return
   * @throws IOException
   */
  private static String buildQuery(Map<String, String> params) throws IOException {
	// A null or empty map gives "", which doRequest treats as no parameters.
	if(params == null || params.isEmpty()){
		return "";
	}
	  
    StringBuilder query = new StringBuilder();
    Set<Map.Entry<String, String>> entries = params.entrySet();
    boolean hasParam = false;

    for (Map.Entry<String, String> entry : entries) {
      String name = entry.getKey();
      String value = entry.getValue();
      if (hasParam) {
        query.append("&");
      } else {
        hasParam = true;
      }
      // Only values are URL-encoded and names are appended as given, e.g. step "a b" becomes
      // step=a+b; pair order follows the map's iteration, which a HashMap does not fix.
      query.append(name).append("=").append(URLEncoder.encode(value, charset));
    }
    return query.toString();
  }
}

/*
 * Polls a local MySQL table of enabled DVRs and, for each one, checks reachability by ping, reads
 * its disk state, its earliest recording and a camera snapshot over HTTP, then writes the result
 * to a remote dvr_health table keyed by IP address. The constructor starts one background thread
 * that loops forever: it reads the rows and, for each row, pings the device. It then picks one of
 * two HTTP request sets by the device-name column and updates the remote row, and it sleeps two
 * seconds after each full pass. Device replies go through the working file bjjdvr.txt and the
 * snapshot through D:\bjjimg1.jpg; both are overwritten for every device, so rows are handled
 * strictly one after another. One request set judges the snapshot by OCR for a no-video banner,
 * the other by a scan for any non-black pixel; both checks return 0 for a working camera.
 */
package torbenex;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.commons.codec.binary.Base64;

/**
 * Has no fields; the thread started by the constructor and the static image checks share only the
 * fixed snapshot path.
 */
public class Bajaj_dvr {

    /**
     * Returns at once; the anonymous thread it starts does all the polling and has no exit from
     * its loop, so it runs until the process ends.
     */
    public Bajaj_dvr() {
       new Thread() {

            public void run() {
                try {
                    // Loads the JDBC driver class so DriverManager can resolve the mysql URLs
                    // below; if this throws, the outermost catch prints the message and the thread
                    // ends before any polling.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    int id = 0;
                    String atmid = "", ip = "";
                    int round = 0;
                    // Each pass opens a fresh local connection, walks every enabled row, closes
                    // the connection and sleeps; an exception before the sleep skips it, so after
                    // a database failure the next pass starts at once.
                    do {
                        try {
                            // The system property local.db, when set, replaces the built-in JDBC
                            // URL.
                            Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://192.168.0.10/esurv?user=LOCAL_DB_USER&password=LOCAL_DB_PASSWORD"));
                            Statement stmt_local = con_local.createStatement();
                            // Columns are read by position (1 ipaddress, 2 atmid, 3 username, 4
                            // password, 5 dvrname), so reordering this select list shifts every
                            // getString index below; only rows whose status is 'Y' are polled.
                            ResultSet rs = stmt_local.executeQuery("SELECT ipaddress,atmid,username,password,dvrname  FROM `bajajdvronline` WHERE `status`='Y'");
                            while (rs.next()) {
                                // Per-row guard: an exception anywhere for one device is printed
                                // as a connection error and the loop moves to the next row, which
                                // also skips the remote update for that device.
                                try {
                                    atmid = rs.getString(2);
                                    ip = rs.getString(1);
                                    String user = rs.getString(3);
                                    String pwd = rs.getString(4);

                                    // Health fields start as empty strings and are written that
                                    // way when no step fills them; cam2 and cam3 are never
                                    // assigned, so those columns always receive empty strings.
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";

                                    // flag stays 1 until the device's first HTTP query succeeds;
                                    // it is stored as login_status and chooses which remote update
                                    // runs.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // Runs the system ping with only the address; the parse
                                        // below expects a summary line containing "Average"
                                        // followed by a number ending in ms.
                                        String[] command = {"ping", ip};
                                        Process p = Runtime.getRuntime().exec(command);

                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        String line;
                                        StringBuilder log = new StringBuilder();
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                // Skips the nine characters of "Average =" and
                                                // trims, so "Minimum = 1ms, Maximum = 3ms, Average =
                                                // 2ms" gives latency "2ms" and latency_value 2; a
                                                // line that does not fit this shape throws and is
                                                // caught below.
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // The full ping output and the parsed figures are printed
                                        // for the console log only.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);

                                    } catch (Exception e) {
                                        // When ping cannot run, latency stays empty, which marks
                                        // the device unreachable for both the device queries and
                                        // the remote status.
                                        System.out.println(e.getMessage());
                                    }

                                    // Devices are queried only when an average was parsed and it
                                    // is at most 1500 ms; otherwise only the status row is
                                    // written.
                                    if (!latency.equals("") && latency_value <= 1500) {

                                        // Installs a process-wide default authenticator with this
                                        // row's credentials, replacing the previous row's; it
                                        // answers HTTP auth challenges for requests that set no
                                        // Authorization header themselves, such as the file-search
                                        // calls in the CGI branch.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        });
                                        // Compares the dvrname column case-insensitively; every
                                        // other name takes the CGI request set, and a null name
                                        // throws into the per-row handler.
                                        if (rs.getString(5).equalsIgnoreCase("hikvision")) {
                                            // The disk list request comes first; only its success
                                            // sets flag to 0 and unlocks the snapshot and
                                            // recording search.
                                            String webPage = "http://" + ip + "/ISAPI/ContentMgmt/Storage/hdd";
                                            // Preemptive Basic credentials: Base64 of
                                            // "user:password" encoded with the platform default
                                            // charset, sent as a header on every request in this
                                            // branch.
                                            String authString = user + ":" + pwd;

                                            byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                            String authStringEnc = new String(authEncBytes);

                                            URL url = null;
                                            URLConnection urlConnection = null;
                                            InputStream is = null;
                                            // bjjdvr.txt resolves against the working directory
                                            // and is truncated when the writer opens, so it holds
                                            // only this device's replies.
                                            File f = new File("bjjdvr.txt");
                                            // In this branch the writer stays open across the disk
                                            // query and the search, so both responses land in the
                                            // file. It is closed after the search, before the file
                                            // is read back. If the disk query fails, flag stays 1
                                            // and the writer is closed in its catch.
                                            final FileWriter fw = new FileWriter(f);
                                            try {
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();

                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                // Every request uses a 10 second connect timeout and
                                                // a 30 second read timeout; a timeout here throws
                                                // into the catch and leaves flag at 1.
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);

                                                is = urlConnection.getInputStream();
                                                InputStreamReader isr = new InputStreamReader(is);

                                                int numCharsRead;
                                                char[] charArray = new char[1024];
                                                StringBuffer sb = new StringBuffer();
                                                // Reads the reply in 1024-character chunks with the
                                                // platform default charset until the stream ends.
                                                while ((numCharsRead = isr.read(charArray)) > 0) {
                                                    sb.append(charArray, 0, numCharsRead);
                                                }
                                                String result = sb.toString();
                                                fw.write(result);
                                                flag = 0;
                                                System.out.println("*** BEGIN ***");
                                                System.out.println(result);
                                                System.out.println("*** END ***");

                                            } catch (Exception ex) {
                                                System.out.println(ex.getMessage());
                                                fw.close();
                                            }
                                            // Runs only after the disk query succeeded; nothing
                                            // from here on is caught locally, so a failing request
                                            // jumps to the per-row handler and no remote update is
                                            // written for this device.
                                            if (flag == 0) {
                                                // Snapshot of channel 102, written byte for byte to
                                                // the fixed path D:\bjjimg1.jpg and read back by the
                                                // OCR check.
                                                webPage = "http://" + ip + "/ISAPI/Streaming/channels/102/picture";
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();
                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);
                                                is = urlConnection.getInputStream();
                                                OutputStream os = new FileOutputStream("D:\\bjjimg1.jpg");

                                                byte[] b = new byte[2048];
                                                int length;

                                                // Copies raw bytes in 2048-byte blocks; the image is
                                                // not decoded until the check reads it.
                                                while ((length = is.read(b)) != -1) {
                                                    os.write(b, 0, length);
                                                }

                                                is.close();
                                                os.close();
                                                // Builds the search window from the date 100 days
                                                // back to today, both ends at 12:00 with a Z suffix;
                                                // only the calendar date comes from the clock.
                                                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                                                Calendar cal = Calendar.getInstance();
                                                Date da = new Date();
                                                cal.setTime(da);
                                                cal.add(Calendar.DATE, -100);
                                                da = cal.getTime();
                                                String oldDate = sdfDate.format(da);

                                                Date now = new Date();
                                                String strDate = sdfDate.format(now);

                                                webPage = "http://" + ip + "/ISAPI/ContentMgmt/search";
                                                // The body asks for at most one video record on
                                                // track 101 inside the window, with a fixed
                                                // searchID; the XML is prefixed by a form-style name
                                                // and equals sign.
                                                String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                        + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n    "
                                                        + "<searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n    <trackList>\n    <trackID>101</trackID>\n    </trackList>\n    "
                                                        + "<timeSpanList>\n        <timeSpan>\n            <startTime>" + oldDate + "T12:00:00Z</startTime>\n            "
                                                        + "<endTime>" + strDate + "T12:00:00Z</endTime>\n        </timeSpan>\n    </timeSpanList>\n    <contentTypeList> "
                                                        + "<contentType>video</contentType> </contentTypeList>\n    <maxResults>1</maxResults>\n    "
                                                        + "<metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                        + "</CMSearchDescription>";
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();
                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);
                                                // Enables a request body; the connection sends it as
                                                // a POST when the output stream is opened below.
                                                urlConnection.setDoOutput(true);

                                                // The body must be written and closed before
                                                // getInputStream, which completes the request and
                                                // reads the reply.
                                                OutputStream os1 = urlConnection.getOutputStream();
                                                os1.write(POST_PARAMS.getBytes());
                                                os1.flush();
                                                os1.close();
                                                is = urlConnection.getInputStream();
                                                InputStreamReader isr = new InputStreamReader(is);

                                                int numCharsRead;
                                                char[] charArray = new char[1024];
                                                StringBuffer sb = new StringBuffer();
                                                while ((numCharsRead = isr.read(charArray)) > 0) {
                                                    sb.append(charArray, 0, numCharsRead);
                                                }
                                                String result = sb.toString();
                                                // The search reply is appended after the disk reply
                                                // in the same file; closing the writer here flushes
                                                // both before the file is reopened for parsing.
                                                fw.write(result);
                                                fw.close();
                                                System.out.println("*** BEGIN ***");
                                                System.out.println(result);
                                                System.out.println("*** END ***");
                                                FileReader fr = new FileReader(f);
                                                BufferedReader br = new BufferedReader(fr);
                                                String data;
                                                // Each tag must open and close on the same line; the
                                                // text between becomes the value, a later match
                                                // overwrites an earlier one, and a closing tag on
                                                // another line makes substring throw into the
                                                // per-row handler.
                                                while ((data = br.readLine()) != null) {
                                                    if (data.indexOf("<status>") != -1) {
                                                        System.out.println(data);
                                                        int startIndex = data.indexOf("<status>");
                                                        // Adds 8, the length of "<status>", so a line
                                                        // "<status>ok</status>" yields "ok".
                                                        startIndex += 8;
                                                        int endIndex = data.indexOf("</status>");
                                                        System.out.println(startIndex + " - " + endIndex);
                                                        hddstatus = data.substring(startIndex, endIndex);
                                                        System.out.println("Status=" + hddstatus);
                                                    } else if (data.indexOf("<capacity>") != -1) {
                                                        int startIndex = data.indexOf("<capacity>");
                                                        // Adds 10, the length of "<capacity>", to reach the
                                                        // value.
                                                        startIndex += 10;
                                                        int endIndex = data.indexOf("</capacity>");
                                                        capacity = data.substring(startIndex, endIndex);
                                                        System.out.println("capacity=" + capacity);
                                                    } else if (data.indexOf("<freeSpace>") != -1) {
                                                        int startIndex = data.indexOf("<freeSpace>");
                                                        // Adds 11, the length of "<freeSpace>"; the
                                                        // startTime case below uses the same count for
                                                        // "<startTime>".
                                                        startIndex += 11;
                                                        int endIndex = data.indexOf("</freeSpace>");
                                                        freespace = data.substring(startIndex, endIndex);
                                                        System.out.println("freeSpace=" + freespace);
                                                    } else if (data.indexOf("<startTime>") != -1) {
                                                        int startIndex = data.indexOf("<startTime>");
                                                        startIndex += 11;
                                                        int endIndex = data.indexOf("</startTime>");
                                                        // Keeps the whole timestamp text in this branch,
                                                        // while the CGI branch keeps only its first ten
                                                        // characters.
                                                        StartDateTime = data.substring(startIndex, endIndex);
                                                        System.out.println("StartDateTime=" + StartDateTime);
                                                    }
                                                }
                                                br.close();

                                                // A result of 0 means no no-video banner was read;
                                                // any other result, including an OCR failure, marks
                                                // camera 1 not working.
                                                int x = image2text("D:\\bjjimg1.jpg");
                                                if (x == 0) {
                                                    cam1 = "working";
                                                    System.out.println("Camera is OK");
                                                } else {
                                                    cam1 = "not working";
                                                    System.out.println("Camera not working");
                                                }
                                            }
                                        } else {
                                            // CGI request set: the port-info reply is written to
                                            // the file and the writer closed at once, so every
                                            // later reply in this branch stays only in memory.
                                            String webPage = "http://" + ip + "/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                            String authString = user + ":" + pwd;

                                            byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                            String authStringEnc = new String(authEncBytes);

                                            URL url = null;
                                            URLConnection urlConnection = null;
                                            InputStream is = null;
                                            File f = new File("bjjdvr.txt");
                                            final FileWriter fw = new FileWriter(f);
                                            try {
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();

                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);

                                                is = urlConnection.getInputStream();
                                                InputStreamReader isr = new InputStreamReader(is);

                                                int numCharsRead;
                                                char[] charArray = new char[1024];
                                                StringBuffer sb = new StringBuffer();
                                                while ((numCharsRead = isr.read(charArray)) > 0) {
                                                    sb.append(charArray, 0, numCharsRead);
                                                }
                                                String result = sb.toString();
                                                fw.write(result);
                                                fw.close();
                                                // flag is set only after the reply was read and
                                                // written; an exception before this point leaves it
                                                // at 1.
                                                flag = 0;
                                                System.out.println("*** BEGIN ***");
                                                System.out.println(result);
                                                System.out.println("*** END ***");

                                            } catch (Exception ex) {
                                                System.out.println(ex.getMessage());
                                                fw.close();
                                            }
                                            if (flag == 0) {
                                                // Snapshot without a channel parameter, saved to the
                                                // same D: path the other branch uses.
                                                webPage = "http://" + ip + "/cgi-bin/snapshot.cgi";
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();
                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);
                                                is = urlConnection.getInputStream();
                                                OutputStream os = new FileOutputStream("D:\\bjjimg1.jpg");

                                                byte[] b = new byte[2048];
                                                int length;

                                                while ((length = is.read(b)) != -1) {
                                                    os.write(b, 0, length);
                                                }

                                                is.close();
                                                os.close();
                                                // Creates a search object on the device; the reply
                                                // is expected to carry its id after an equals sign,
                                                // which is read below.
                                                webPage = "http://" + ip + "/cgi-bin/mediaFileFind.cgi?action=factory.create";
                                                url = new URL(webPage);
                                                urlConnection = url.openConnection();
                                                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                urlConnection.setConnectTimeout(10000);
                                                urlConnection.setReadTimeout(30000);
                                                urlConnection.setDoOutput(true);

                                                is = urlConnection.getInputStream();
                                                InputStreamReader isr = new InputStreamReader(is);

                                                int numCharsRead;
                                                char[] charArray = new char[1024];
                                                StringBuffer sb = new StringBuffer();
                                                while ((numCharsRead = isr.read(charArray)) > 0) {
                                                    sb.append(charArray, 0, numCharsRead);
                                                }
                                                String result = sb.toString();
                                                is.close();
                                                
                                                System.out.println("*** BEGIN ***");
                                                System.out.println(result);
                                                System.out.println("*** END ***");
                                                // Everything after the first "=" is taken as the
                                                // object id, without the line break that ends the
                                                // response.
                                                if (result.indexOf("=") != -1) {
                                                    String obj = result.substring(result.indexOf("=") + 1).trim();
                                                    
                                                    // The pattern places a literal %20, an encoded
                                                    // space, between date and time so the values can go
                                                    // straight into the query string; the colons stay
                                                    // unencoded.
                                                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
                                                    Date now = new Date();
                                                    String strDate = sdfDate.format(now);
                                                    Date da = new Date();
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.setTime(da);
                                                    // Same 100-day window as the other branch, but both
                                                    // ends carry the current time of day.
                                                    cal.add(Calendar.DATE, -100);
                                                    da = cal.getTime();
                                                    String oldDate = sdfDate.format(da);
                                                    
                                                    // Searches channel 1 only and sets no Authorization
                                                    // header, so credentials come from the default
                                                    // authenticator installed for this row.
                                                    webPage = "http://" + ip + "/cgi-bin/mediaFileFind.cgi?action=findFile&object="+obj+"&condition.Channel=1&condition.StartTime="+oldDate+"&condition.EndTime="+strDate;
                                                    url = new URL(webPage);
                                                    urlConnection = url.openConnection();  
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);                                                    
                                                    is = urlConnection.getInputStream();
                                                    isr = new InputStreamReader(is);
                                                    
                                                    
                                                    char[] charArray1 = new char[1024];
                                                    StringBuffer sb1 = new StringBuffer();
                                                    while ((numCharsRead = isr.read(charArray1)) > 0) {
                                                        sb1.append(charArray1, 0, numCharsRead);
                                                    }
                                                    String result1 = sb1.toString();
                                                    System.out.println(result1);
                                                    is.close();
                                                    
                                                    // Follow-up calls run only when findFile answers OK,
                                                    // ignoring case and surrounding whitespace;
                                                    // otherwise StartDateTime stays empty.
                                                    if (result1.trim().equalsIgnoreCase("OK")) {
                                                        // count=1 fetches just the first record the search
                                                        // found.
                                                        webPage = "http://" + ip + "/cgi-bin/mediaFileFind.cgi?action=findNextFile&object="+obj+"&count=1";
                                                        System.out.println(webPage);
                                                        url = new URL(webPage);
                                                        urlConnection = url.openConnection(); 
                                                        urlConnection.setConnectTimeout(10000);
                                                        urlConnection.setReadTimeout(30000);
                                                        is = urlConnection.getInputStream();
                                                        isr = new InputStreamReader(is);
                                                        char[] charArray2 = new char[1024];
                                                        StringBuffer sb2 = new StringBuffer();
                                                        while ((numCharsRead = isr.read(charArray2)) > 0) {
                                                            sb2.append(charArray2, 0, numCharsRead);
                                                        }
                                                        String result2 = sb2.toString();
                                                        System.out.println(result2);
                                                        if (result2.indexOf("StartTime=") != -1) {                                                       
                                                            // "StartTime=" is ten characters, and the next ten
                                                            // characters, the length of a year-month-day date,
                                                            // are kept, so a date-and-time value is cut to its
                                                            // date; fewer than ten remaining characters throw
                                                            // into the per-row handler.
                                                            StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=")+20);
                                                            System.out.println(StartDateTime);
                                                        }
                                                        // close and then destroy release the search object
                                                        // on the device; their replies are only printed.
                                                        webPage = "http://" + ip + "/cgi-bin/mediaFileFind.cgi?action=close&object="+obj;
                                                        System.out.println(webPage);
                                                        url = new URL(webPage);
                                                        urlConnection = url.openConnection(); 
                                                        urlConnection.setConnectTimeout(10000);
                                                        urlConnection.setReadTimeout(30000);
                                                        is = urlConnection.getInputStream();
                                                        isr = new InputStreamReader(is);
                                                        charArray2 = new char[1024];
                                                        sb2 = new StringBuffer();
                                                        while ((numCharsRead = isr.read(charArray2)) > 0) {
                                                            sb2.append(charArray2, 0, numCharsRead);
                                                        }
                                                        result2 = sb2.toString();
                                                        System.out.println(result2);
                                                        webPage = "http://" + ip + "/cgi-bin/mediaFileFind.cgi?action=destroy&object="+obj;
                                                        System.out.println(webPage);
                                                        url = new URL(webPage);
                                                        urlConnection = url.openConnection(); 
                                                        urlConnection.setConnectTimeout(10000);
                                                        urlConnection.setReadTimeout(30000);
                                                        is = urlConnection.getInputStream();
                                                        isr = new InputStreamReader(is);
                                                        charArray2 = new char[1024];
                                                        sb2 = new StringBuffer();
                                                        while ((numCharsRead = isr.read(charArray2)) > 0) {
                                                            sb2.append(charArray2, 0, numCharsRead);
                                                        }
                                                        result2 = sb2.toString();
                                                        System.out.println(result2);                                                 
                                                    }
                                                }
                                                
                                                // Reads back the port-info reply, the only content
                                                // this branch wrote to the file.
                                                FileReader fr = new FileReader(f);
                                                BufferedReader br = new BufferedReader(fr);
                                                String data;
                                                while ((data = br.readLine()) != null) {
                                                    // Adding 5 skips "Plug" and one separator, so a line
                                                    // ending "Plug=1" gives "1" and the rest of the line
                                                    // is kept; Plug is tested first, so a line holding
                                                    // both words sets only hddstatus.
                                                    if (data.indexOf("Plug") != -1) {
                                                        System.out.println(data);
                                                        int startIndex = data.indexOf("Plug");
                                                        startIndex += 5;                                                       
                                                        hddstatus = data.substring(startIndex);
                                                        System.out.println("Plug=" + hddstatus);
                                                    } else if (data.indexOf("Bad") != -1) {
                                                        int startIndex = data.indexOf("Bad");
                                                        // Adding 4 skips "Bad" and one separator; the value
                                                        // lands in capacity, so here the capacity column
                                                        // carries the bad flag and freespace stays empty.
                                                        startIndex += 4;
                                                        capacity = data.substring(startIndex);
                                                        System.out.println("Bad=" + capacity);
                                                    }
                                                }
                                                br.close();
                                                // Maps the pair: Plug 1 with Bad 0 gives "OK", Plug
                                                // 1 with Bad 1 gives "Error", Plug 0 gives "Not
                                                // Exist"; any other pair keeps the raw Plug text, so
                                                // Plug 1 with Bad 2 stays "1".
                                                if(hddstatus.equals("1") && capacity.equals("0")) {
                                                    hddstatus="OK";
                                                } else if(hddstatus.equals("1") && capacity.equals("1")) {
                                                    hddstatus="Error";
                                                }else if(hddstatus.equals("0")) {
                                                    hddstatus="Not Exist";
                                                }

                                                
                                                // x starts at 1 so that a failing pixel check
                                                // reports camera 1 as not working.
                                                int x = 1;
                                                int y = 1;
                                                int z = 1;
                                                try {
                                                    // Uses the pixel scan rather than OCR; 0 means at
                                                    // least one non-black pixel was found inside the
                                                    // margins.
                                                    x = image2textCPP("D:\\bjjimg1.jpg");
                                                } catch (Exception ex) {
                                                    System.out.println(ex.getMessage());
                                                }
                                                if (x == 0) {
                                                    cam1 = "working";
                                                    System.out.println("Camera1 is OK");
                                                } else {
                                                    cam1 = "not working";
                                                    System.out.println("Camera1 not working");
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        // The remote.db property, when set, replaces the built-in
                                        // URL; a new connection is opened and closed for each row,
                                        // and a failure is printed without stopping the loop.
                                        Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/comsarmi_dvr_bajaj?user=REMOTE_DB_USER&password=REMOTE_DB_PASSWORD"));
                                        int status;
                                        // Repeats the reachability test that gated the device
                                        // queries: an average was parsed and it is at most 1500
                                        // ms.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Local time in 24-hour form; the same string fills cdate
                                        // and, in the full update, last_communication.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);

                                        // Full update only when the device answered ping and its
                                        // first query; values not found in the replies go out as
                                        // empty strings.
                                        if (status == 1 && flag == 0) {
                                            // Rows are matched on ip, and the affected-row count
                                            // is not checked, so a device with no row there is
                                            // left as it is.
                                            PreparedStatement pstmt = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            pstmt.setString(1, strDate);
                                            pstmt.setString(2, String.valueOf(status));
                                            pstmt.setString(3, strDate);
                                            pstmt.setString(4, cam1);
                                            pstmt.setString(5, cam2);
                                            pstmt.setString(6, cam3);
                                            pstmt.setString(7, hddstatus);
                                            pstmt.setString(8, latency);
                                            pstmt.setString(9, capacity);
                                            pstmt.setString(10, freespace);
                                            pstmt.setString(11, StartDateTime);
                                            // login_status receives flag, so "0" means the device
                                            // answered the first query and "1" means it did not.
                                            pstmt.setString(12, String.valueOf(flag));
                                            pstmt.setString(13, ip);
                                            pstmt.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            PreparedStatement pstmt = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=?,login_status=? where ip=?");
                                            pstmt.setString(1, strDate);
                                            pstmt.setString(2, String.valueOf(status));
                                            pstmt.setString(3, latency);
                                            pstmt.setString(4, String.valueOf(flag));
                                            pstmt.setString(5, ip);
                                            pstmt.executeUpdate();
                                        } else {
                                            PreparedStatement pstmt = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=?,login_status=? where ip=?");
                                            pstmt.setString(1, strDate);
                                            pstmt.setString(2, String.valueOf(status));
                                            pstmt.setString(3, latency);
                                            pstmt.setString(4, String.valueOf(flag));
                                            pstmt.setString(5, ip);
                                            pstmt.executeUpdate();
                                        }
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Closed after all rows are handled; the sleep then leaves two seconds
                            // between passes.
                            rs.close();
                            con_local.close();
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }

                    } while (true);
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
            }
        }.start(); 
    }

    /**
     * OCRs one fixed region of the snapshot and returns 1 when the recognised text reads as NO
     * VIDEO. The variant spellings cover the letter O being read as the digit 0 or split by a
     * space. A TesseractException falls through to 1, so an OCR failure is reported as a camera
     * that is not working.
     */
    static int image2text(String imgfile) {
        Tesseract tesseract = new Tesseract();

        try {
            // Language data is looked up in tessdata under the working directory.
            tesseract.setDatapath(".\\tessdata");
            // In pixels the region spans x from 180 to 530 and y from 250 to 350.
            Rectangle rect = new Rectangle(180, 250, 350, 100);
            // The OCR engine crashes the whole process on a region that reaches past the image, as
            // in a 352 by 288 picture, so the region is cut to the snapshot's size. Where it misses
            // the picture altogether, the whole picture is read.
            BufferedImage image = ImageIO.read(new File(imgfile));
            // ImageIO.read returns null for a format no reader handles; the region is then passed
            // unclipped.
            if (image != null) {
                rect = rect.intersection(new Rectangle(image.getWidth(), image.getHeight()));
            }
            String text = tesseract.doOCR(new File(imgfile), rect);
            System.out.print(text);
            // Matching is case-sensitive and finds the banner anywhere in the recognised text.
            if ( text.contains("N 0 VIDEO") || text.contains("N O VIDEO") || text.contains("NO VIDEO") || text.contains("N0 VIDEO")) {
                return 1;
            } else {
                return 0;
            }

        } catch (TesseractException | IOException e) {
            // An IOException from decoding the image lands here too, and the method then returns
            // 1.
            e.printStackTrace();
        }
        return 1;
    }
    
    /**
     * Decodes the snapshot and returns the pixel scan's result; any failure, including a file
     * ImageIO cannot decode so that it returns null and the scan throws, leaves the result at 1.
     */
    static int image2textCPP(String imgfile) {
        int res=1;
        try {           
            File f = new File(imgfile);
            
            BufferedImage image = ImageIO.read(f);            
            res=marchThroughImage(image);         
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        
        return res;    
    }

    // Returns 0 as soon as a non-black pixel is found inside the margins, 1 otherwise.
    private static int marchThroughImage(BufferedImage image) {
      int w= image.getWidth();
      int h = image.getHeight();
      System.out.println("width, height: " + w + ", " + h);
       int res = 1 ;
      // Skips 15 rows at the top and bottom and 10 columns at each side; a 352 by 288 image scans
      // rows 15 to 272 and columns 10 to 341, and an image no larger than the margins runs no
      // iteration and returns 1.
      for(int i=15; i<h-15; i++) {
         for(int j=10; j<w-10; j++) { 
             // Prints the coordinates and ARGB values of every pixel visited, so an all-black
             // frame logs each pixel in the scanned area.
             System.out.println("x,y: " + j + ", " + i);            
             int pixel = image.getRGB(j,i); 
             res= printPixelARGB(pixel);  
             System.out.println("");
             if(res==0) {
                 // also ends the outer loop
                 i=h;
                 break;
             }
         }  
      }
      
      return res;
    }

    /**
     * Returns 1 only when red, green and blue are all zero, ignoring alpha; the masks keep each
     * channel from 0 to 255, so <=0 means exactly 0, and 0xFF000000 gives 1 while 0xFF010000 gives
     * 0.
     */
    public static int printPixelARGB(int pixel) { 
      int alpha = (pixel >> 24) & 0xff; 
      int red = (pixel >> 16) & 0xff; 
      int green = (pixel >> 8) & 0xff; 
      int blue = (pixel) & 0xff; 
      System.out.println("argb: " + alpha + ", " + red + ", " + green + ", " + blue); 
      if( red<=0 && green<=0 && blue<=0 ) {
          return 1;
      }else
      return 0;
    }  

    /**
     * The thread started by the constructor is not a daemon, so the JVM keeps running after main
     * returns.
     */
    public static void main(String[] args) {
        new Bajaj_dvr();
    }
}

/*
 * Polls DVR sites listed in a local MySQL database in an endless loop on a background thread and
 * records each site's health in the dvr_health table. On each pass the loop picks either up to 100
 * live sites or only those that failed before. For each site it pings the address, then, over HTTP
 * on port 81, reads disk status, saves three camera snapshots and runs a recording search. It then
 * passes the snapshots to image2text for OCR and writes one of three kinds of update. State shared
 * across passes is the retry list and the round counter; dvr.txt and the three snapshot files are
 * reused for every site.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.commons.codec.binary.Base64;

/**
 * Has no fields: all state lives in local variables of the thread the constructor starts, so every
 * instance runs its own separate polling loop.
 */
public class dvrtest {
    /**
     * Returns as soon as the thread is started. The thread is not a daemon and its loop has no
     * exit, so it keeps the JVM running after main returns.
     */
    public dvrtest() {
        new Thread() {
            @Override
            public void run() {
                try {
                        // Loads the MySQL driver by class name. If the class is absent, the outer
                        // catch prints the message and the thread ends before any pass runs.
                        Class.forName("com.mysql.jdbc.Driver").newInstance();
                        // Declared outside the loops so the per-row code can assign it before each
                        // site's work.
                        String ip="";
                        // Counts passes since the last full scan. It runs 0 to 10 and then wraps
                        // back to 0.
                        int round=0;
                        // IPs of DVRs that failed in the last pass, retried on the next one
                        ArrayList<String> arrL =new ArrayList<>();
                        // Only pre-sizes the backing array; the list may still grow past 100.
                        arrL.ensureCapacity(100);
                        // Passes follow one another with no pause between them; any exception
                        // inside a pass is printed and the next pass starts.
                        while(true){
                            try{
                                // A new connection is opened on every pass and closed at the end
                                // of the pass. A failure before that close skips it, because the
                                // pass-level catch does not close the connection.
                                Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
                                // Both are assigned per row; rs refers to whichever query the
                                // branch below chose.
                                String atmid="";ResultSet rs;
                                Statement stmt_local = con_local.createStatement();
                                    // A full scan runs on round 0 or when fewer than 20 failures
                                    // are pending; otherwise only the pending IPs are queried.
                                    // Example: after a full pass that left 25 failures, rounds 1
                                    // to 10 retry those 25, and once fewer than 20 remain a full
                                    // scan happens early.
                                    if(round==0||arrL.size()<20){
                                         rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 100");
                                         // Resets the counter and empties the retry list, so the
                                         // list is rebuilt from the failures of this full pass
                                         // only.
                                         round=0;arrL.clear();
                                     }else{
                                         // Builds one placeholder per pending IP, joined by
                                         // commas. For three IPs the loop yields "?,?,?". The list
                                         // holds at least 20 entries here, so the IN list is never
                                         // empty.
                                         String inString="";
                                         for(int i=0;i<arrL.size();i++){
                                             if(i==0)
                                             inString=inString+"?";
                                             else
                                             inString=inString+","+"?";
                                         }
                                         // The IPs are bound as parameters rather than joined into
                                         // the SQL text; only the placeholder string is
                                         // concatenated.
                                         PreparedStatement pstmt_local = con_local.prepareStatement("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' and dvrip in ("+inString+")");
                                         // JDBC parameter indexes start at 1, hence i+1.
                                         for(int i=0;i<arrL.size();i++){
                                             pstmt_local.setString(i+1, arrL.get(i));
                                         }
                                         rs = pstmt_local.executeQuery();
                                     }
                                     // Each site is handled inside its own try, so a failing site
                                     // prints "Connection error" and the loop moves on to the next
                                     // row.
                                     while (rs.next()){
                                         try{
                                             // Columns are read by position in the SELECT order:
                                             // dvrip, atmid, username, password.
                                             atmid = rs.getString(2);
                                             ip = rs.getString(1);
                                             // Declared final so the anonymous Authenticator below
                                             // can capture them.
                                             final String user=rs.getString(3);final String pwd=rs.getString(4);
                                             
                                             // Empty strings are the defaults written when a step
                                             // does not run or a tag is never found in the
                                             // replies.
                                             String cam1="",cam2="",cam3="",hddstatus="",capacity="",freespace="",StartDateTime="";
                                             // Stays 1 until the disk-status request succeeds. It
                                             // is then set to 0 and later stored as login_status.
                                             int flag=1;
                                             // An empty latency means no ping average was found.
                                             // latency_value stays 0 unless a number is parsed.
                                             String latency="";int latency_value=0;
                                               
                                                    try {
                                                        // Runs the system ping with only the address. The
                                                        // parsing below expects a summary line containing
                                                        // "Average", as in "Minimum = 1ms, Maximum = 3ms,
                                                        // Average = 2ms".
                                                        String[] command = {"ping", ip};
                                                        Process p = Runtime.getRuntime().exec(command);
                                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                                        StringBuilder log = new StringBuilder();
                                                        String line;                                                        
                                                        // Reads until the process closes its output, which
                                                        // also waits for ping to finish.
                                                        while ((line = bufferedReader.readLine()) != null) {
                                                            log.append(line + "\n");
                                                            if(line.indexOf("Average")!=-1){
                                                                // Skipping 9 characters passes over "Average =". For
                                                                // the example above this leaves "2ms", and the text
                                                                // before "ms" parses to 2.
                                                                latency=line.substring(line.indexOf("Average")+9).trim();
                                                                latency_value=Integer.parseInt(latency.substring(0,latency.indexOf("ms")));
                                                            }                                                            
                                                        }
                                                        System.out.println(log.toString());
                                                        System.out.println(latency+" : "+latency_value);
                                                    } catch (Exception e) {
                                                        // If ping cannot be started or a number fails to
                                                        // parse, the message is printed and the site is
                                                        // judged by whatever latency values were already
                                                        // set.
                                                        System.out.println(e.getMessage());
                                                    }

                                            // A site counts as reachable only when an average was
                                            // found and it is at most 2000 ms. Any other site
                                            // skips all HTTP work and is added to the retry list.
                                            if(!latency.equals("")&&latency_value<=2000){
                                                // Sets the JVM-wide default authenticator with this
                                                // site's credentials; each site replaces the
                                                // previous one. Every request also sends an explicit
                                                // Basic header.
                                                Authenticator.setDefault(new Authenticator()
                                                {
                                                @Override
                                                protected PasswordAuthentication getPasswordAuthentication()
                                                    {
                                                        return new PasswordAuthentication(user,
                                                                        pwd.toCharArray());
                                                    }
                                                });
                                                String webPage = "http://"+ip+":81/ISAPI/ContentMgmt/Storage/hdd";

                                                String authString = user + ":" + pwd;
                                                // Encodes "user:pwd" for HTTP Basic auth. For
                                                // example, user "a" and password "b" give "a:b",
                                                // which encodes to "YTpi". getBytes uses the
                                                // platform charset.
                                                byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                                String authStringEnc = new String(authEncBytes);
                                                File f = new File("dvr.txt");
                                                // Opening the FileWriter truncates dvr.txt for each
                                                // site. The file then collects the HDD response and
                                                // later the search response, and is read back only
                                                // after the close that follows the search. Both are
                                                // parsed together, so a tag in either one can set
                                                // these fields.
                                                FileWriter fw = new FileWriter(f);                                             
                                                try {
                                                    // Disk-status request. Its success alone decides
                                                    // whether the site counts as logged in.
                                                    URL url = new URL(webPage);
                                                    URLConnection urlConnection = url.openConnection();
                                                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                    // Waits at most 10 seconds to connect and 30 seconds
                                                    // for each read.
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);
                                                    InputStream is = urlConnection.getInputStream();
                                                    InputStreamReader isr = new InputStreamReader(is);

                                                    int numCharsRead;
                                                    char[] charArray = new char[1024];
                                                    StringBuffer sb = new StringBuffer();
                                                    // Appends chunks until the reader reports end of
                                                    // stream.
                                                    while ((numCharsRead = isr.read(charArray)) > 0) {
                                                        sb.append(charArray, 0, numCharsRead);
                                                    }
                                                    String result = sb.toString();
                                                    
                                                    fw.write(result);                                                    
                                                    // Set only after the whole body has been read and
                                                    // written to the file.
                                                    flag=0;
                                                    System.out.println("*** BEGIN ***");
                                                    System.out.println(result);
                                                    System.out.println("*** END ***");
                                                } catch (Exception ex) {
                                                    System.out.println(ex.getMessage());
                                                    // On failure the writer is closed here, so flag
                                                    // stays 1, no further requests are made and the site
                                                    // goes to the retry list.
                                                    fw.close();
                                                }
                                                
                                                // remove with a String argument removes the first
                                                // matching entry, and trimToSize shrinks the backing
                                                // array to the new size. An exception in any request
                                                // in this block jumps to the per-site catch, which
                                                // skips the health update for the site.
                                                if(flag==0){
                                                    if(arrL.contains(ip)){
                                                        arrL.remove(ip);arrL.trimToSize();
                                                    }                                                                                                    
                                                    // Main code block for saving image snapshot
                                                
                                                    webPage = "http://"+ip+":81/ISAPI/Streaming/channels/101/picture";
                                                    // Snapshot requests use the same credentials and
                                                    // timeouts as the status request. Each body is
                                                    // streamed to its fixed file in 2 KB chunks.
                                                    URL url = new URL(webPage);
                                                    URLConnection urlConnection = url.openConnection();
                                                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);
                                                    InputStream is = urlConnection.getInputStream();
                                                    // The snapshot paths are fixed and overwritten for
                                                    // every site. The OCR below must read them before
                                                    // the next site's fetch replaces them.
                                                    OutputStream os = new FileOutputStream("D:\\img1.jpg");
                                                    byte[] b = new byte[2048];
                                                    int length;
                                        
                                                    while ((length = is.read(b)) != -1) {
                                                        os.write(b, 0, length);
                                                    }
                                                    is.close();
                                                    os.close();
                                                    // Second snapshot, saved to img2 and later judged as
                                                    // cam2.
                                                    webPage = "http://"+ip+":81/ISAPI/Streaming/channels/201/picture";
                                                    url = new URL(webPage);
                                                    urlConnection = url.openConnection();
                                                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);
                                                    is = urlConnection.getInputStream();
                                                    os = new FileOutputStream("D:\\img2.jpg");
                                                    b = new byte[2048];
                                                    length = 0;

                                                    while ((length = is.read(b)) != -1) {
                                                        os.write(b, 0, length);
                                                    }
                                                    is.close();
                                                    os.close();
                                                    // Third snapshot, saved to img3 and later judged as
                                                    // cam3.
                                                    webPage = "http://"+ip+":81/ISAPI/Streaming/channels/301/picture";
                                                    url = new URL(webPage);
                                                    urlConnection = url.openConnection();
                                                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);
                                                    is = urlConnection.getInputStream();
                                                    os = new FileOutputStream("D:\\img3.jpg");
                                                    b = new byte[2048];
                                                    length = 0;
                                        
                                                    while ((length = is.read(b)) != -1) {
                                                        os.write(b, 0, length);
                                                    }
                                                    is.close();
                                                    os.close();
                                        
                                                    // The search window starts 100 days before today and
                                                    // ends today, both at 12:00:00Z. Only the date part
                                                    // comes from the clock.
                                                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                                                    Calendar cal =  Calendar.getInstance();
                                                    Date da = new Date();cal.setTime( da );
                                                    cal.add( Calendar.DATE, -100 );
                                                    da = cal.getTime();
                                                    String oldDate = sdfDate.format(da);

                                                    Date now = new Date();
                                                    String strDate = sdfDate.format(now);                                                 
                                                
                                                    webPage = "http://"+ip+":81/ISAPI/ContentMgmt/search";

                                                    // The body is the prefix "CMSearchDescription="
                                                    // followed by the XML. maxResults 1 asks for a
                                                    // single match, whose startTime is later stored as
                                                    // recording_from.
                                                    String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n" +
"<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n" +
"    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n" +
"    <trackList>\n" +
"    <trackID>101</trackID>\n" +
"    </trackList>\n" +
"    <timeSpanList>\n" +
"        <timeSpan>\n" +
"            <startTime>"+oldDate+"T12:00:00Z</startTime>\n" +
"            <endTime>"+strDate+"T12:00:00Z</endTime>\n" +
"        </timeSpan>\n" +
"    </timeSpanList>\n" +
"    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n" +
"    <maxResults>1</maxResults>\n" +
"    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n" +
"</CMSearchDescription>"; 
                                                    url = new URL(webPage);
                                                    urlConnection = url.openConnection();
                                                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                                    urlConnection.setConnectTimeout(10000);
                                                    urlConnection.setReadTimeout(30000);
                                                    // Enabling output makes the connection send a POST
                                                    // instead of a GET.
                                                    urlConnection.setDoOutput(true);

                                                    OutputStream os1 = urlConnection.getOutputStream();
                                                    // The body must be fully written and the stream
                                                    // closed before getInputStream sends the request and
                                                    // reads the reply.
                                                    os1.write(POST_PARAMS.getBytes());
                                                    os1.flush();
                                                    os1.close();
                                                    is = urlConnection.getInputStream();
                                                    InputStreamReader isr = new InputStreamReader(is);
                                                    char[] charArray = new char[1024];
                                                    StringBuffer sb = new StringBuffer();
                                                    int numCharsRead;
                                                    while ((numCharsRead = isr.read(charArray)) > 0) {
                                                        sb.append(charArray, 0, numCharsRead);
                                                    }
                                                    String result = sb.toString();
                                                    // Appends the search reply after the disk-status
                                                    // reply already in the file.
                                                    fw.write(result);
                                                    // fw is closed here, or in the HDD request's catch
                                                    // when that fails. The read-back below depends on
                                                    // this close to flush everything written.
                                                    fw.close();
                                                    System.out.println("*** BEGIN ***");
                                                    System.out.println(result);
                                                    System.out.println("*** END ***"); 

                                                    // Parsing is line by line. A value is taken only
                                                    // when its opening and closing tags sit on the same
                                                    // line; if the closing tag is missing, substring
                                                    // throws and the site goes to the per-site catch.
                                                    FileReader fr = new FileReader(f);
                                                    String data;
                                                    BufferedReader br = new BufferedReader(fr);        

                                                    while ((data = br.readLine()) != null) {
                                                            // The else-if chain takes at most one tag per line,
                                                            // checked in this order. A later line with the same
                                                            // tag overwrites the earlier value, so the last
                                                            // occurrence in the file wins.
                                                            if(data.indexOf("<status>")!=-1){
                                                                System.out.println(data);
                                                                // 8 is the length of "<status>". For
                                                                // "<status>ok</status>" the substring between the
                                                                // two indexes is "ok".
                                                                int startIndex=data.indexOf("<status>")+8;
                                                                int endIndex=data.indexOf("</status>");
                                                                System.out.println(startIndex+ " - "+endIndex);
                                                                hddstatus=data.substring(startIndex, endIndex);
                                                                System.out.println("Status="+hddstatus);
                                                            }else if(data.indexOf("<capacity>")!=-1){
                                                                // 10 is the length of "<capacity>".
                                                                int startIndex=data.indexOf("<capacity>")+10;
                                                                int endIndex=data.indexOf("</capacity>");
                                                                capacity=data.substring(startIndex, endIndex);
                                                                System.out.println("capacity="+capacity);
                                                            }else if(data.indexOf("<freeSpace>")!=-1){
                                                                // 11 is the length of "<freeSpace>".
                                                                int startIndex=data.indexOf("<freeSpace>")+11;
                                                                int endIndex=data.indexOf("</freeSpace>");
                                                                freespace=data.substring(startIndex, endIndex);
                                                                System.out.println("freeSpace="+freespace);
                                                            }else if(data.indexOf("<startTime>")!=-1){
                                                                // 11 is the length of "<startTime>". This tag can
                                                                // only come from the replies, because the search
                                                                // request body is never written to the file.
                                                                int startIndex=data.indexOf("<startTime>")+11;
                                                                int endIndex=data.indexOf("</startTime>");
                                                                StartDateTime=data.substring(startIndex, endIndex);
                                                                System.out.println("StartDateTime="+StartDateTime);
                                                            }
                                                    }
                                                    br.close();
                                                
                                                    // Runs OCR only after all three snapshots are on
                                                    // disk. A result of 0 means no "NO VIDEO" text was
                                                    // read.
                                                    int x=image2text("D:\\img1.jpg");
                                                    int y=image2text("D:\\img2.jpg");
                                                    int z=image2text("D:\\img3.jpg");
                                                    if(x==0){
                                                        cam1="working";System.out.println("Camera1 is OK");
                                                    }else{
                                                        cam1="not working";System.out.println("Camera1 not working");
                                                    }
                                                    if(y==0){
                                                        cam2="working";System.out.println("Camera2 is OK");
                                                    }else{
                                                        cam2="not working";System.out.println("Camera2 not working");
                                                    }
                                                    if(z==0){
                                                        cam3="working";System.out.println("Camera3 is OK");
                                                    }else{
                                                        cam3="not working";System.out.println("Camera3 not working");
                                                    }                                                
                                                }else{
                                                    // The disk-status request failed, so the site is
                                                    // queued for retry.
                                                    arrL.add(ip);
                                                }
                                            }else{
                                                // The site was unreachable or had no parsable
                                                // latency, so it is queued for retry.
                                                arrL.add(ip);
                                            }
                                            // Update failures are caught here and printed; they do
                                            // not mark the site for retry.
                                            try{
                                                PreparedStatement stmtr;
                                                int status;
                                            // Recomputes the same reachability test used earlier:
                                            // 1 for reachable, 0 otherwise.
                                            if(!latency.equals("")&&latency_value<=2000)
                                                status=1;                                            
                                            else
                                                status=0;
                                            // cdate is stamped on every branch. last_communication
                                            // gets the same time, but only when the status request
                                            // succeeded.
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date d = new Date();
                                            String strDate = sdfDate.format(d);
                                            // Three update shapes. Reachable and logged in writes
                                            // the full row. Reachable but not logged in writes
                                            // only cdate, status and login_status. Unreachable
                                            // writes cdate, status and latency, which is either
                                            // empty or the text of a ping average over 2000 ms.
                                            if(status==1&&flag==0){
                                                // Each update only changes rows whose ip matches. A
                                                // site with no dvr_health row is left without one,
                                                // because nothing is inserted.
                                                stmtr = con_local.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                                stmtr.setString(1, strDate);
                                                stmtr.setString(2, String.valueOf(status));
                                                stmtr.setString(3, strDate);
                                                stmtr.setString(4, cam1);
                                                stmtr.setString(5, cam2);
                                                stmtr.setString(6, cam3);
                                                stmtr.setString(7, hddstatus);
                                                stmtr.setString(8, latency);
                                                stmtr.setString(9, capacity);
                                                stmtr.setString(10, freespace);
                                                stmtr.setString(11, StartDateTime);
                                                // flag is always 0 on this branch, so login_status
                                                // is stored as "0".
                                                stmtr.setString(12, String.valueOf(flag));
                                                stmtr.setString(13, ip);
                                                stmtr.executeUpdate();
                                            }else if(status==1&&flag==1){
                                                stmtr = con_local.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                                stmtr.setString(1, strDate);
                                                stmtr.setString(2, String.valueOf(status));
                                                // flag is always 1 on this branch.
                                                stmtr.setString(3, String.valueOf(flag));
                                                stmtr.setString(4, ip);
                                                stmtr.executeUpdate();
                                            }else{
                                                stmtr = con_local.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                                stmtr.setString(1, strDate);
                                                stmtr.setString(2, String.valueOf(status));
                                                stmtr.setString(3, latency);
                                                stmtr.setString(4, ip);
                                                stmtr.executeUpdate();
                                            }
                                          }catch(Exception ec){System.out.println("Remote Update Error:"+ec.getMessage());}                                        
                                        }catch(Exception ec){System.out.println("Connection error:"+ec.getMessage());}                                                                             
                                     }                                 
                                 // The connection is closed only after every row of this pass has
                                 // been handled.
                                 rs.close();con_local.close();
                                 // After round 10 the counter wraps to 0, which forces a full scan
                                 // on the next pass even if 20 or more failures remain.
                                 if(round<10)
                                     round++;
                                 else
                                     round=0;
                            }catch(Exception ex){System.out.println(ex.getMessage());}
                        }
                } catch (Exception ex) {
                    // Reached only when the driver fails to load. The thread then ends and no
                    // further passes run.
                    System.out.println(ex.getMessage());
                }
            }
        }.start();
    }
    // Returns 1 when OCR finds a "NO VIDEO" banner in the snapshot (or OCR fails), 0 otherwise
    static int image2text(String imgfile){
        // A new OCR engine is built on every call, so separate calls share no state.
        Tesseract tesseract = new Tesseract();
        // Starts at 1, so any exception below leaves the camera reported as not working.
        int res = 1;
        try {
           // Language data is read from this fixed directory. If it is missing, doOCR throws and
           // the method returns 1.
           tesseract.setDatapath("D:\\IT\\dist\\disty\\tessdata");
        // The OCR region is 350 by 100 pixels with its top-left corner at (180, 250).
        int x = 180;
        int y = 250;
        int width = 350;
        int height = 100;
        Rectangle rect = new Rectangle(x, y, width, height);
        // The OCR engine crashes the whole process on a region that reaches past the image, as
        // in a 352 by 288 picture, so the region is cut to the snapshot's size. Where it misses
        // the picture altogether, the whole picture is read.
        BufferedImage image = ImageIO.read(new File(imgfile));
        if (image != null) {
            // Example: a 352 by 288 image cuts the region to x 180 to 352 and y 250 to 288, that
            // is, Rectangle(180, 250, 172, 38). If ImageIO cannot decode the file, image is null
            // and the uncut region is used.
            rect = rect.intersection(new Rectangle(image.getWidth(), image.getHeight()));
        }
        String text = tesseract.doOCR(new File(imgfile), rect);
           System.out.print(text);
           // Matches four spellings of the banner, with letter O or digit 0 and with or without a
           // space. The check is case-sensitive, so lower-case text does not match.
           if(text.contains("N 0 VIDEO")||text.contains("N O VIDEO")||text.contains("NO VIDEO")||text.contains("N0 VIDEO")){
               return 1;
           }
           // Any other text, including an empty result, counts as a working camera.
           res = 0;
        } catch (TesseractException | IOException e) {
           // Both OCR errors and image read errors are printed here, and res keeps its default of
           // 1.
           e.printStackTrace();
        }
        return res;
    }

    public static void main(String[] args) {
        // Starts the single polling thread. main then returns while that thread keeps the process
        // alive.
        new dvrtest();
    }
}

/*
 * Polls a table of recording devices and writes a health row for each one to a remote database.
 * The constructor starts eleven endless threads, and each one reads its own fixed slice of the
 * live `sites` rows from a local database. For each device a thread pings it. If the device
 * answers within 2000 ms, the thread logs in over HTTP on port 81, reads the disk status, saves
 * three channel snapshots, searches the last 100 days of recordings and runs image2text on each
 * snapshot. The results go into one of three UPDATE shapes on dvr_health, keyed by the device
 * address and chosen by whether the ping and the login worked. Each thread uses its own scratch
 * and image file names, while all of them share the process-wide authenticator and the deviceLogin
 * field it reads.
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
 * There are no instance fields. Apart from the static deviceLogin, all state lives in locals of
 * the thread bodies, and image2text is the one helper they all call.
 */
public class Torbenex {

    // The credentials of the device each thread is polling. The default authenticator is shared
    // by all eleven threads, so it answers a challenge with those of the thread that asked.
    static final ThreadLocal<PasswordAuthentication> deviceLogin = new ThreadLocal<>();

    /**
     * Starts eleven pollers, each an anonymous Thread subclass with its own copy of the polling
     * loop. They differ in the row slice they read and in their scratch and image file names, and
     * the first one also keeps a retry list.
     */
    public Torbenex() {
        // First poller and the only one with a retry list. It covers the first 100 live rows of
        // the sites query, and on later passes it may narrow its query to the addresses that
        // failed before.
        Thread run = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Outer guard: if loading the driver class fails, the message is printed and run
                // returns, so this thread stops for good while the other ten keep going.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loading the driver class runs its static initializer, which registers it
                    // with DriverManager so that the getConnection calls below can find a driver
                    // for the jdbc URLs.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    // Pass counter that chooses between the retry query and the full-slice query.
                    // The end-of-pass block advances it and sets it back to 0 after 10, and a
                    // full-slice pass also sets it to 0.
                    int round = 0;
                    // Holds the addresses of devices from this slice that failed the ping test or
                    // the disk-page login on an earlier pass. An address is appended on each
                    // failure, and add does not check for an existing entry. The capacity hint
                    // only presizes the backing array.
                    ArrayList<String> arrL = new ArrayList<>();
                    arrL.ensureCapacity(100);

                    // Each turn of this loop is one pass, with no pause between passes. A fresh
                    // local connection, statement and result set are opened at the top of the pass
                    // and closed at its bottom.
                    while (true) {
                        try {

                            // The local source database URL comes from the local.db system
                            // property and falls back to the built-in default when the property is
                            // not set. It is looked up again on every pass.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            ResultSet rs;

                            // The narrowed query runs only when a retry pass is due and at least
                            // 20 addresses are queued. With round 3 and 25 queued addresses the IN
                            // query runs. With round 3 and 12 queued, or with round 0, the full
                            // slice is read again and the queue is cleared.
                            if (round != 0 && arrL.size() >= 20) {
                                String inString = "";
                                // Builds the comma-separated, quoted list for the IN clause, so
                                // entries A, B and C give 'A','B','C'. Index 0 is handled apart
                                // because the first entry takes no leading comma. The list is
                                // never empty here, because this branch needs at least 20 entries.
                                for (int i = 0; i < arrL.size(); i++) {
                                    if (i == 0) {
                                        inString += "'" + arrL.get(i) + "'";
                                    } else {
                                        inString += ",'" + arrL.get(i) + "'";
                                    }
                                }
                                // Retry query: the same live-site filter, limited to the queued
                                // addresses and with no LIMIT, so every matching row comes back
                                // even when the queue holds more than 100 entries. An address
                                // listed twice in the IN clause still matches its row once.
                                rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' and dvrip in (" + inString + ")");
                            } else {
                                // Full-slice query: the first 100 rows of the live-site result.
                                // The other ten threads read the following offsets of the same
                                // query, so together they span rows 0 to 1149. There is no ORDER
                                // BY, so which rows land in which slice depends on the order in
                                // which the database returns them.
                                rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 100");
                                // Emptying the queue here means it refills only with failures from
                                // this full pass, so the retry passes that follow target exactly
                                // those devices.
                                round = 0;
                                arrL.clear();
                            }

                            // Each row is one device, read by position in the SELECT list: column
                            // 1 is the address, 2 the atmid value, 3 the login name and 4 the
                            // password.
                            while (rs.next()) {
                                // Per-device guard. Any exception thrown from here on and not
                                // caught inside, such as a failed snapshot, a tag line without its
                                // close tag or an OCR runtime error, skips the rest of this
                                // device, including its remote update, and the loop moves on to
                                // the next row.
                                try {
                                    atmid = rs.getString(2);
                                    // The dvrip column is used as the host in the ping command, in
                                    // every URL for this device and in the WHERE clause of the
                                    // remote update.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";

                                    // Check Dvr Login Status
                                    int flag = 1;

                                    // Check Ping Status Latency 2000ms or not
                                    String latency = "";
                                    // Stays 0 when ping prints no Average line; the empty latency
                                    // string then keeps the device from counting as reachable.
                                    int latency_value = 0;

                                    // Measures round-trip time by running the system ping command
                                    // and scanning its output. A failure before latency is
                                    // assigned leaves it empty, so the device is treated as
                                    // unreachable.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runtime.exec with a single string splits it on
                                        // whitespace, so the double space still yields exactly two
                                        // arguments, ping and the address.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // readLine blocks until ping prints a line and returns
                                        // null only when ping closes its output, so this loop
                                        // lasts as long as the whole ping run.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Matches the summary line. For 'Average = 23ms' the
                                            // slice starts 9 characters after the A, at the space
                                            // before 23, so trim gives '23ms' and the digits
                                            // before ms give 23. Text with no 'ms' makes indexOf
                                            // return -1 and substring throw, and latency then
                                            // keeps that text while latency_value keeps its
                                            // earlier value.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Echoes the whole ping output and then the parsed pair,
                                        // for example '23ms : 23', to standard output. Nothing
                                        // from this raw output is stored.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Reached when exec fails or a parse throws. The message
                                        // is printed and the device continues with whatever
                                        // latency and latency_value hold at that moment.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachable means a parsed latency of at most 2000 ms:
                                    // '2000ms' passes, while '2001ms' and an empty string do not.
                                    // Only reachable devices get the HTTP checks, and in this
                                    // thread the others are queued for retry by the else branch at
                                    // the end.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // setDefault replaces the single process-wide
                                        // authenticator shared by all eleven threads. Whichever
                                        // one is set answers a challenge with the credentials the
                                        // asking thread put in deviceLogin. The explicit Basic
                                        // header below is sent regardless.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // A new authenticator object is installed for every
                                        // reachable device. Each instance only reads deviceLogin,
                                        // so they all answer alike, and the one installed last is
                                        // in force for every thread.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // A thread that has never set deviceLogin gets null
                                                // here, and a null answer supplies no credentials
                                                // for the challenge.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // First request: the disk status page. Reading its body in
                                        // full is the login test, because flag drops to 0 only
                                        // after that.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Preemptive Basic credentials: the login name and
                                        // password joined by a colon, Base64-encoded and sent as
                                        // 'Basic ' plus the token on every request to this device,
                                        // so the first request already carries them. getBytes uses
                                        // the platform default charset.
                                        String authString = user + ":" + pwd;
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr.txt is this thread's scratch file, relative to the
                                        // working directory. The other threads use dvr2.txt to
                                        // dvr11.txt, so no two threads write the same file.
                                        File f = new File("dvr.txt");
                                        // Opening a FileWriter on a File truncates it, so each
                                        // reachable device starts with an empty dvr.txt. After a
                                        // successful login the writer stays open until both the
                                        // disk reply and the search reply are in it.
                                        FileWriter fw = new FileWriter(f);

                                        // A failed disk-page request is caught here rather than by
                                        // the per-device guard. flag therefore stays 1, and the
                                        // device still reaches the remote update as reachable with
                                        // a failed login.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeouts are 10 s to connect and 30 s of silence for
                                            // each read. When either runs out, a
                                            // SocketTimeoutException lands in the catch below.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // For an HTTP URL, getInputStream sends the request
                                            // and throws an IOException on an error status such as
                                            // 401. The catch below then records that status as a
                                            // failed login.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads in 1024-char chunks. read blocks until at
                                            // least one char arrives or the stream ends, so the
                                            // loop stops only at end of stream. The reader decodes
                                            // with the platform default charset.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            fw.write(result);
                                            // Set only after the whole body has been read and
                                            // written, so any exception during the request leaves
                                            // flag at 1.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // On failure the scratch writer is closed here,
                                            // because the later close on the success path is
                                            // skipped when flag stays 1.
                                            fw.close();
                                        }

                                        // Logged in: collect the snapshots, the recording search
                                        // and the disk fields. Any exception inside this block
                                        // goes to the per-device guard, so none of the values
                                        // collected so far reach the remote update.
                                        if (flag == 0) {
                                            // A device that logs in again leaves the retry queue.
                                            // remove(Object) takes out only the first equal entry,
                                            // so an address queued twice stays queued once.
                                            if (arrL.contains(ip)) {
                                                arrL.remove(ip);
                                                // Shrinks the backing array to the current size
                                                // after a removal; the list grows again as failures
                                                // are added.
                                                arrL.trimToSize();
                                            }

                                            // Snapshot from channel 101, the first camera. Each of
                                            // the three snapshots uses a new connection with the
                                            // same header and timeouts.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // Overwritten for each logged-in device. img1 to img3
                                            // belong to this thread and the other threads use
                                            // higher numbers, so image2text below reads this
                                            // device's pictures.
                                            OutputStream os = new FileOutputStream("D:\\img1.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copies the response bytes to the file in 2048-byte
                                            // chunks until read returns -1. The bytes are stored
                                            // as received, with no check that they form an image.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Both streams are closed before the next request, so
                                            // the file is complete on disk by the time image2text
                                            // opens it.
                                            is.close();
                                            os.close();

                                            // Snapshot from channel 201, the second camera, saved
                                            // to img2.jpg with the same copy loop.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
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

                                            // Snapshot from channel 301, the third camera, saved
                                            // to img3.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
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

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // Moves the calendar 100 days back. Calendar.add rolls
                                            // over month and year boundaries, so a date early in a
                                            // year lands in the previous year.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Only the date part is kept. The request appends a
                                            // fixed T12:00:00Z, so the window runs from noon UTC
                                            // 100 days ago to noon UTC today, with the local
                                            // calendar dates used as UTC dates.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End of the window. Recordings made after noon UTC
                                            // today fall outside it.
                                            String strDate = sdfDate.format(now);

                                            // Third request: a recording search on the same port,
                                            // sent as a POST.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Search body: track 101, video content, the window
                                            // built above and at most one result. Apart from the
                                            // two dates it is the same for every device, and the
                                            // text 'CMSearchDescription=' comes before the XML
                                            // declaration.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // setDoOutput(true) makes the HTTP connection send a
                                            // POST once getOutputStream is called; without it,
                                            // getOutputStream would throw.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // The body bytes use the platform default charset.
                                            // Closing the stream ends the body, and the reply is
                                            // read through getInputStream below.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // The search reply is read with the same 1024-char
                                            // loop as the disk page.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // result now holds only the search reply. The disk
                                            // reply is already in the open writer, so the file
                                            // will hold both, with the disk reply first.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Closing flushes the buffered text to dvr.txt. This
                                            // must come before the FileReader below, or the
                                            // read-back could miss text still held in the writer's
                                            // buffer.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Reads the two replies back line by line to pick out
                                            // four tag values.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Each line is tested against the four tags in order,
                                            // and only its first match counts. A later matching
                                            // line overwrites an earlier value, so the last
                                            // occurrence in the file wins. A tag split over two
                                            // lines is not found.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // '<status>' is 8 characters long. For '
                                                    // <status>ok</status>', indexOf gives 2, startIndex
                                                    // 10 and endIndex 12, so hddstatus is 'ok'. If the
                                                    // close tag is not on the same line, endIndex is -1
                                                    // and substring throws, which ends this device at
                                                    // the per-device guard.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // '<capacity>' is 10 characters long. For
                                                    // '<capacity>953</capacity>', startIndex is 10 and
                                                    // endIndex 13, which gives '953'. The text is stored
                                                    // as received, with no unit conversion.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // '<freeSpace>' is 11 characters long, so
                                                    // '<freeSpace>120</freeSpace>' yields '120'.
                                                    // Matching is case-sensitive, so a '<freespace>'
                                                    // line is skipped.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // '<startTime>' is also 11 characters long. The file
                                                    // holds only the replies, not the request body, so
                                                    // the value comes from whichever reply carries the
                                                    // tag, and the last one read wins.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // The reader is closed once the file is parsed; the
                                            // next reachable device reopens dvr.txt for writing.
                                            br.close();
                                            // Check Camera images
                                            int x = image2text("D:\\img1.jpg");
                                            // The three checks run one after another on this
                                            // thread. 0 means no NO VIDEO text was read, and 1
                                            // means it was read or the OCR failed.
                                            int y = image2text("D:\\img2.jpg");
                                            int z = image2text("D:\\img3.jpg");

                                            // Maps each result to the text stored in dvr_health: 0
                                            // gives 'working' and anything else gives 'not
                                            // working'. The same rule applies to cam2 and cam3
                                            // below.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Second camera, from the channel 201 snapshot.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Third camera, from the channel 301 snapshot.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        } else {
                                            // Reachable, but the disk-page login failed, so the
                                            // address is queued for the retry pass.
                                            arrL.add(ip);
                                        }
                                    } else {
                                        // No usable ping result, or a latency over 2000 ms. The
                                        // address is queued as well, so the device is retried
                                        // until a login succeeds.
                                        arrL.add(ip);
                                    }
                                    // The remote update runs for every device that got through the
                                    // checks without an uncaught exception, reachable or not. Its
                                    // own catch keeps a remote failure from reaching the
                                    // per-device guard.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // A new remote connection is opened for each device and
                                        // used for a single update, so the cost of connecting is
                                        // paid once per device per pass.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // status repeats the reachability test from above: 1 for a
                                        // parsed latency of at most 2000 ms, else 0.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp in local time, as yyyy-MM-dd HH:mm:ss. A new
                                        // formatter is made for each device, so no
                                        // SimpleDateFormat is shared between threads.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Three update shapes, chosen by reachability and login.
                                        // flag is set to 0 only inside the reachable branch, so
                                        // the last case always has flag 1. For a device answering
                                        // in 40 ms whose login fails, status and flag are both 1,
                                        // and the middle update runs.
                                        if (status == 1 && flag == 0) {
                                            // Full update. Placeholders 1 and 3 both get the
                                            // current time, as cdate and last_communication, and
                                            // placeholder 12 gets flag as the text '0'. Every
                                            // value is bound as a string. The row is found by ip,
                                            // and when no row matches, the UPDATE changes nothing
                                            // and no row is created.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable: status '0' and whatever latency holds.
                                            // That is empty when ping gave no Average line, or a
                                            // value such as '2500ms' when the reply was too slow.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // A failed remote update is printed and the loop moves on.
                                        // Nothing is kept to retry this device's update later.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Catches anything that was not caught inside, from the HTTP
                                    // checks, the file parsing or the OCR. The device gets no
                                    // dvr_health update on this pass.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // The result set and the local connection are closed only when the
                            // pass ends normally; the next pass opens a new connection.
                            rs.close();
                            con_local.close();

                            // round counts the passes up to 10 and then goes back to 0, so a
                            // full-slice pass is followed by up to ten retry passes.
                            if (round < 10) {
                                // With 20 or more addresses queued throughout, pass 1 reads the
                                // full slice and leaves round at 1, and passes 2 to 11 run with
                                // round 1 to 10. After pass 11, round returns to 0, so pass 12
                                // reads the full slice again.
                                round = round + 1;
                            } else {
                                round = 0;
                            }

                        } catch (Exception ex) {
                            // A failure to connect to, query or close the local database ends only
                            // this pass, and round is not advanced for it. The next pass starts at
                            // once with the queue as it was left.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Reached only when the driver class cannot be loaded, because every exception
                    // inside the endless loop is caught there.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the first poller. The constructor goes on to start the rest without waiting for
        // it.
        run.start();

        // Second poller: rows 100 to 199 of the live-site query on every pass. The per-device
        // steps match the first poller, but there is no retry queue, so a failing device is simply
        // tried again on the next full pass.
        Thread run2 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Wraps the whole body, so a failure to load the driver class is printed and ends
                // only this thread.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Each thread loads the driver class itself. A class is initialized only once
                    // per class loader, so loading it again here does not rerun its initializer.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Endless pass loop: a pass reads the slice, polls each device in turn and
                    // then starts over straight away.
                    while (true) {
                        try {
                            // Same local.db property and default as the other threads, so all
                            // eleven read the same sites table.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // LIMIT 100,100 skips the first 100 matching rows and returns the next
                            // 100, rows 100 to 199. With 100 or fewer live rows this thread gets
                            // an empty result, and each of its passes ends at once.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 100,100");

                            // Devices are polled one at a time, so a slow device delays the rest
                            // of this slice.
                            while (rs.next()) {
                                // Anything thrown for this device and not caught inside ends its
                                // turn at the matching catch and skips its remote update.
                                try {
                                    atmid = rs.getString(2);
                                    // Column 1 of the SELECT list is dvrip. This address goes into
                                    // the ping command, every URL and the WHERE clause of the
                                    // remote update.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Reset for each device, so a value parsed for the previous
                                    // device is never reused.
                                    int latency_value = 0;
                                    // The ping result decides everything that follows. Without a
                                    // parsed latency of 2000 ms or less, the device gets only the
                                    // short unreachable update.
                                    try {
                                        String command = "ping  " + ip;
                                        // Only the child process's standard output is read below;
                                        // its exit code is not checked, only the printed summary.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Collects every output line for the console log while
                                        // scanning each one for the summary.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // For 'Average = 145ms' the slice starts 9 characters
                                            // past the A of Average, and trim leaves '145ms'.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // The digits before ms give the number: '145ms'
                                                // gives 145. Non-digit text before ms throws
                                                // NumberFormatException into the catch below, with
                                                // latency already holding that text.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Console output only; the raw ping output is not stored.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Printed and ignored. The device then counts as reachable
                                        // only if latency is non-empty and latency_value is at
                                        // most 2000 at this point.
                                        System.out.println(e.getMessage());
                                    }

                                    // Same inclusive 2000 ms threshold as the first poller. An
                                    // unreachable device skips the whole block and goes straight
                                    // to the remote update, since this thread keeps no retry
                                    // queue.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Stored before any request, so a challenge raised while
                                        // this device is polled is answered with this row's login
                                        // name and password. The pair stays in place until the
                                        // next reachable device replaces it.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Replaces the process-wide default each time. Every
                                        // installed instance reads deviceLogin in the same way, so
                                        // which thread installed it last does not change the
                                        // answer.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk status page. Reading it in full is what clears the
                                        // login flag.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Basic credentials are built by hand and sent with every
                                        // request to this device, so the first request already
                                        // carries them.
                                        String authString = user + ":" + pwd;
                                        // encodeBase64 returns ASCII bytes with no line breaks, so
                                        // new String gives the header token directly. The input
                                        // bytes use the platform default charset.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // This thread's scratch file, dvr2.txt, relative to the
                                        // working directory; no other thread writes it.
                                        File f = new File("dvr2.txt");
                                        // Truncates dvr2.txt for the new device. After a
                                        // successful login the writer stays open across the search
                                        // request.
                                        FileWriter fw = new FileWriter(f);
                                        // A failed disk-page request is handled locally, so the
                                        // device still gets the reachable-but-login-failed update.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Connects within 10 s, and each read may then wait up
                                            // to 30 s.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // An error status such as 401 or 404 throws here, so
                                            // flag stays 1 for that device.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // read blocks until at least one char is available or
                                            // the stream ends, so the loop stops only at end of
                                            // stream.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // The disk reply goes into dvr2.txt first, and the
                                            // search reply is appended after it later.
                                            fw.write(result);
                                            // The login counts as successful only once the full
                                            // disk reply has been read.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // Closed here only on failure; on success the writer
                                            // is closed after the search reply has been added.
                                            fw.close();
                                        }

                                        // Only a successful login leads to the snapshots and the
                                        // search. With flag 1, the remote update records the
                                        // failed login instead.
                                        if (flag == 0) {
                                            // First camera, channel 101. Each snapshot opens its
                                            // own connection with the same header and timeouts.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img4 to img6 are this thread's snapshot files.
                                            // Reusing the names for every device overwrites the
                                            // previous device's pictures.
                                            OutputStream os = new FileOutputStream("D:\\img4.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Byte-for-byte copy of the response body in 2048-byte
                                            // chunks, ending when read returns -1.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Closing the output stream writes the picture out
                                            // before image2text reads it.
                                            is.close();
                                            os.close();

                                            // Second camera, channel 201, saved to img5.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img5.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Third camera, channel 301, saved to img6.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img6.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // Moves 100 days back from today, the start of the
                                            // search window.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Formatted as yyyy-MM-dd, then joined to a fixed noon
                                            // UTC time in the request body.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End of the window: today's local date at the same
                                            // fixed noon time.
                                            String strDate = sdfDate.format(now);

                                            // Recording search, posted to the device on port 81.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Asks for at most one result for track 101. The body
                                            // is the same for every device except for the two
                                            // dates.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Marks the connection for output, which turns the
                                            // request into a POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the whole body at once; flush and close
                                            // finish it before the reply is read.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // The search reply is read with the same chunked loop
                                            // as the disk page.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Holds only the search reply, which is printed and
                                            // then appended after the disk reply.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Must be closed before the read-back, or text left in
                                            // the writer's buffer would not be seen by the
                                            // FileReader.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // The file is parsed instead of the strings in memory,
                                            // so both replies are scanned in one pass, disk reply
                                            // first.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Only the first matching tag on a line counts, and
                                            // later lines overwrite earlier values.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // The value starts 8 characters after the start of
                                                    // '<status>' and ends where '</status>' begins;
                                                    // without that close tag on the same line, substring
                                                    // throws.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity text as the device sends it, with no unit
                                                    // conversion.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free-space text, stored unconverted in the
                                                    // freespace column.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Recording start text as written in the reply,
                                                    // stored in recording_from.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Closes the read-back reader before the OCR checks.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img4.jpg");
                                            // Second and third checks, on img5.jpg and img6.jpg;
                                            // each call builds its own OCR engine.
                                            int y = image2text("D:\\img5.jpg");
                                            int z = image2text("D:\\img6.jpg");

                                            // A 0 from image2text stores 'working'; a NO VIDEO
                                            // read or an OCR failure stores 'not working'.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Result for channel 201.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Result for channel 301.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // The remote update runs for every device that reached this
                                    // point without an uncaught exception.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Uses the remote.db property or the built-in default,
                                        // with one connection per device.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // 1 for a parsed latency of at most 2000 ms, else 0.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Local-time stamp for cdate and, after a successful
                                        // login, last_communication.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Writes the full row when the device is reachable and the
                                        // login worked.
                                        if (status == 1 && flag == 0) {
                                            // The 13 placeholders are bound in the order of the
                                            // SET list, with ip last for the WHERE clause.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Reachable with a failed login: only the time, status
                                            // and login_status change.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable: the time, status 0 and the latency
                                            // text.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // A failed remote update is only printed.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Catches everything else thrown during this device's turn;
                                    // that device gets no update on this pass.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // End of pass: the result set and local connection are closed before
                            // the next query.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // A local database failure is printed, and the next pass starts at
                            // once.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Only a driver-loading failure gets here.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the second poller alongside the first.
        run2.start();

        // Third poller: rows 200 to 299, scratch file dvr3.txt and snapshots img7 to img9. Apart
        // from those, its steps match the second poller.
        Thread run3 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // A driver-loading failure is printed and ends this thread alone.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver class so that DriverManager can open the jdbc URLs used
                    // below.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Repeats forever: read the slice, poll each device, close, then read again.
                    while (true) {
                        try {
                            // The source URL is looked up on every pass, so a change to the
                            // local.db property made at run time takes effect on the next pass.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 200 and count 100 give rows 200 to 299. With 250 live rows,
                            // this thread gets rows 200 to 249, which is 50 devices.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 200,100");

                            // One device per row, polled in the order the result set returns them.
                            while (rs.next()) {
                                // Per-device guard: an exception that is not caught inside ends
                                // only this device's turn.
                                try {
                                    atmid = rs.getString(2);
                                    // The dvrip column, used as the host in ping and in every URL
                                    // for this device.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Zero until a summary line is parsed.
                                    int latency_value = 0;
                                    // Ping comes first, so an unreachable device never gets an
                                    // HTTP connection.
                                    try {
                                        String command = "ping  " + ip;
                                        // Starts the system ping as a child process; the loop
                                        // below reads only its standard output.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Accumulates the output lines for printing and checks
                                        // each one for Average.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // 'Average = 8ms' leaves '8ms' after the 9-character
                                            // skip and the trim.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // '8ms' gives 8. If more than one Average line
                                                // appears, the last one read wins.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Prints the full ping output, then the latency text and
                                        // number.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Printed only; whatever latency holds now decides what
                                        // happens next.
                                        System.out.println(e.getMessage());
                                    }

                                    // 1999 ms counts as reachable and 2400 ms does not, nor does a
                                    // run with no Average line.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Sets the process-wide authenticator shared by all
                                        // threads; it answers with the asking thread's login.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Installed once per reachable device, after this thread's
                                        // own credentials have been stored in deviceLogin.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk status request; a full read of it means the login
                                        // works.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Input for the header token: login name, colon, password.
                                        String authString = user + ":" + pwd;
                                        // Base64 output without line breaks, so the header stays
                                        // on a single line.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr3.txt belongs to this thread alone.
                                        File f = new File("dvr3.txt");
                                        // A new writer for each reachable device, so the file
                                        // starts empty every time.
                                        FileWriter fw = new FileWriter(f);
                                        // A disk-page failure ends here with flag still at 1.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // 10 s to connect; the read timeout set next applies
                                            // to each read on its own.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the GET. An error status raises an IOException
                                            // into the catch.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads until end of stream, 1024 chars at a time.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // The disk reply is written first.
                                            fw.write(result);
                                            // Login confirmed only after the full reply has been
                                            // read.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // The failure is printed, and the device will be
                                            // recorded as reachable with a failed login.
                                            System.out.println(ex.getMessage());
                                            // The writer is closed here because the later close is
                                            // skipped on this path.
                                            fw.close();
                                        }

                                        // Logged-in path: three snapshots, a recording search, tag
                                        // parsing and OCR.
                                        if (flag == 0) {
                                            // Camera 1 snapshot from channel 101.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img7.jpg is overwritten for each logged-in device of
                                            // this slice.
                                            OutputStream os = new FileOutputStream("D:\\img7.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Stops at -1, the end of the body.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Streams are closed before the next request, so
                                            // img7.jpg is complete.
                                            is.close();
                                            os.close();

                                            // Camera 2, channel 201, saved to img8.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img8.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, channel 301, saved to img9.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img9.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // Moves the calendar back 100 days to open the search
                                            // window.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // The yyyy-MM-dd text of that day, followed by a fixed
                                            // noon UTC time in the body.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            String strDate = sdfDate.format(now);

                                            // Recording search URL on the same device and port.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Fixed search description; only the two dates change
                                            // between devices and passes.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Switches the request to POST so that a body can be
                                            // sent.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Body bytes in the platform default charset.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the search reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // The search reply text, appended after the disk
                                            // reply.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes both replies to dvr3.txt before the
                                            // read-back.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Reopens dvr3.txt for reading.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Scans both replies line by line; a tag must open and
                                            // close on the same line to be read.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // '<status>' is 8 characters long, hence the +8.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // '<capacity>' is 10 characters long, hence the +10.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // '<freeSpace>' is 11 characters long, hence the
                                                    // +11.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // '<startTime>' is also 11 characters long.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Read-back finished; the values found stay in the
                                            // locals for the remote update.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img7.jpg");
                                            // Checks for cameras 2 and 3 on img8.jpg and img9.jpg.
                                            int y = image2text("D:\\img8.jpg");
                                            int z = image2text("D:\\img9.jpg");

                                            // Camera 1 is stored as 'working' only when image2text
                                            // returns 0.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update for this device, whatever the outcome of the
                                    // ping.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // One connection per device, taken from remote.db or its
                                        // default.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Same reachability rule as above.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp format for cdate and last_communication.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Picks the update shape from status and flag.
                                        if (status == 1 && flag == 0) {
                                            // Full row, with the time in both cdate and
                                            // last_communication.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed on a reachable device: only time,
                                            // status and login_status.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable device: time, status and latency.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // A remote failure is printed; the update for this device
                                        // is lost for this pass.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Any other failure for this device; the loop goes on to the
                                    // next row.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Normal end of pass: the result set and local connection are closed.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // A local database error ends the pass; the next one begins at once.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Only a failure to load the driver reaches this catch.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the third poller.
        run3.start();

        // Fourth poller: rows 300 to 399, scratch file dvr4.txt and snapshots img10 to img12, with
        // no retry queue.
        Thread run4 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // A failure to load the driver class ends only this thread.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // The driver class must be loaded before the first getConnection call.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Endless passes with no sleep between them.
                    while (true) {
                        try {
                            // The local source URL comes from local.db or the default.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 300 and count 100: rows 300 to 399. With exactly 300 live
                            // rows this slice is empty, and the loop reruns the query back to
                            // back.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 300,100");
                            // Polls each row's device in turn.
                            while (rs.next()) {
                                // An exception that escapes the device checks ends this device's
                                // turn only.
                                try {
                                    atmid = rs.getString(2);
                                    // The device address, used for ping, the URLs and the WHERE
                                    // clause.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Stays 0 when no summary line is parsed.
                                    int latency_value = 0;
                                    // The ping step decides reachability.
                                    try {
                                        String command = "ping  " + ip;
                                        // Command string split on whitespace into ping and the
                                        // address.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads ping output until the process closes it.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // 'Average = 612ms' gives '612ms' once the 9
                                            // characters from the A are skipped and the rest is
                                            // trimmed.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // '612ms' becomes 612, which is within the 2000 ms
                                                // limit.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs the raw output and the parsed result.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Errors in the ping step are printed, not rethrown.
                                        System.out.println(e.getMessage());
                                    }

                                    // A parsed latency of 0 to 2000 ms inclusive counts as
                                    // reachable.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Sets this thread's credentials before the first request
                                        // to the device, so a challenge on any of its requests
                                        // gets this row's pair.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Reinstalls the process-wide default; every instance
                                        // answers from deviceLogin.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // The answer is the pair stored by the thread that
                                                // asks.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // The disk page serves as the login test.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Login name and password joined with a colon for Basic
                                        // authentication.
                                        String authString = user + ":" + pwd;
                                        // Encodes the joined text as Base64 for the header.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr4.txt is private to this thread.
                                        File f = new File("dvr4.txt");
                                        // Truncates dvr4.txt for this device.
                                        FileWriter fw = new FileWriter(f);
                                        // A failed disk-page request is absorbed here, leaving
                                        // flag at 1.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Connection attempts give up after 10 s.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // A 401 or any other error status throws into the
                                            // catch.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Collects the body in 1024-char steps.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply, the first part of the scratch
                                            // file.
                                            fw.write(result);
                                            // Marks the login as successful.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Prints why the disk page failed.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer on the failure path.
                                            fw.close();
                                        }

                                        // Skipped when the login failed; the remote update then
                                        // writes login_status '1'.
                                        if (flag == 0) {
                                            // Camera 1 from channel 101.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img10.jpg is overwritten per device.
                                            OutputStream os = new FileOutputStream("D:\\img10.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Streams the picture to disk, 2048 bytes at a time.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Closing writes the file out before it is read.
                                            is.close();
                                            os.close();

                                            // Camera 2 from channel 201, saved to img11.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img11.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3 from channel 301, saved to img12.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img12.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days before today in the local calendar.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // The window start as a date string.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // The window end as today's date string.
                                            String strDate = sdfDate.format(now);

                                            // Recording search endpoint.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // The search body with the two dates placed into
                                            // startTime and endTime.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // doOutput on means POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Sends the body bytes.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the search reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // The complete search reply.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Closed before the reread, so all text is on disk.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Opens dvr4.txt for parsing.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Four tags per line are checked in order; the last
                                            // match in the file wins.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // +8 skips '<status>'.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // +10 skips '<capacity>'.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // +11 skips '<freeSpace>'.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // +11 skips '<startTime>'.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Parsing done.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img10.jpg");
                                            // OCR on the second and third snapshots.
                                            int y = image2text("D:\\img11.jpg");
                                            int z = image2text("D:\\img12.jpg");

                                            // 0 means 'working' for camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2 status.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3 status.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // The remote update always follows the checks unless they
                                    // threw.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Opens the remote database for this one update.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Reachability turned into status 1 or 0.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Local date and time as text.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Reachable and logged in: the full update.
                                        if (status == 1 && flag == 0) {
                                            // Thirteen string parameters, with ip as the key.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Reachable without login: three columns.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable: three columns.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Prints the remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Prints any other error for this device.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Closes the slice's result set and connection.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Prints a pass-level error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Prints a driver error and lets the thread end.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the fourth poller.
        run4.start();

        // Fifth poller: rows 400 to 499, scratch file dvr5.txt and snapshots img13 to img15. It
        // follows the same steps as the second poller.
        Thread run5 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Guards the driver load; a failure there ends this thread.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Registers the driver through its class initializer the first time any thread
                    // loads it.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Runs passes back to back for the life of the process.
                    while (true) {
                        try {
                            // Each pass reads the local.db property afresh.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 400 and count 100: rows 400 to 499. A slice with only 30 rows
                            // past offset 400 polls those 30 and then starts a new pass.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 400,100");

                            // One iteration per device row.
                            while (rs.next()) {
                                // Confines failures to the current device.
                                try {
                                    atmid = rs.getString(2);
                                    // The device host used by every later step.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Zero unless ping output is parsed.
                                    int latency_value = 0;
                                    // Runs ping and extracts the average round-trip time.
                                    try {
                                        String command = "ping  " + ip;
                                        // A child process; its error stream is not read.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));

                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Loops until ping's output ends.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // The summary line holds the average; 'Average =
                                            // 2001ms' yields '2001ms'.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // '2001ms' parses to 2001, which is one over the
                                                // limit, so that device counts as unreachable.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Console log of the output and result.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // A failed ping command is only printed.
                                        System.out.println(e.getMessage());
                                    }

                                    // The threshold test; latency must be non-empty and at most
                                    // 2000.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Process-wide; it supplies the asking thread's
                                        // credentials.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Installs the authenticator after storing this device's
                                        // login in deviceLogin.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Hands back the asking thread's stored credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk status endpoint.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Text for the Basic token.
                                        String authString = user + ":" + pwd;
                                        // Base64 token bytes.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // Scratch file for this thread.
                                        File f = new File("dvr5.txt");
                                        // Truncated per device.
                                        FileWriter fw = new FileWriter(f);
                                        // A failure of the disk request is handled here.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // 10 s connect timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Request sent here; an error status throws.
                                            InputStream is = urlConnection.getInputStream();

                                            // Decodes the reply with the platform charset.
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads until end of stream.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // The disk reply goes to the file.
                                            fw.write(result);
                                            // Login marked as good.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Logs why the login failed.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer when the login failed.
                                            fw.close();
                                        }

                                        // Only for a good login.
                                        if (flag == 0) {
                                            // Camera 1 snapshot.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img13.jpg, overwritten per device.
                                            OutputStream os = new FileOutputStream("D:\\img13.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copies until end of body.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Closes before the next request.
                                            is.close();
                                            os.close();

                                            // Camera 2 snapshot, saved to img14.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img14.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3 snapshot, saved to img15.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img15.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // Shifts the date back 100 days.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date text.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date text.
                                            String strDate = sdfDate.format(now);

                                            // Search endpoint.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Search request body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Makes the request a POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Sends the search body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the search reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Search reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes both replies to disk.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads the scratch file.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Picks the status, capacity, free space and start
                                            // time out of the replies.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status value.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity value.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free-space value.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start-time value.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Closes the reader.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img13.jpg");
                                            // Camera 2 and 3 OCR.
                                            int y = image2text("D:\\img14.jpg");
                                            int z = image2text("D:\\img15.jpg");

                                            // Camera 1 result.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2 result.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3 result.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update section.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Per-device remote connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // status from latency.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp formatter.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update when logged in.
                                        if (status == 1 && flag == 0) {
                                            // Parameters in SET-list order, then ip.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Reachable with a failed login.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error message.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error message.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // End-of-pass cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error message.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error message.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the fifth poller.
        run5.start();

        // Sixth poller: rows 500 to 599, scratch file dvr6.txt and snapshots img16 to img18.
        Thread run6 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // A driver-loading failure ends this thread.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver class.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Endless pass loop.
                    while (true) {
                        try {
                            // Local database URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 500 and count 100: rows 500 to 599.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 500,100");
                            // Polls each device.
                            while (rs.next()) {
                                // Per-device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Device address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Default latency number.
                                    int latency_value = 0;
                                    // Ping step.
                                    try {
                                        String command = "ping  " + ip;
                                        // Launches ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads ping's output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // For 'Average = 57ms', '57ms' is extracted.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Becomes 57.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Prints the ping result.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Prints a ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachable when latency is at most 2000 ms.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Stores this device's login for challenges raised by this
                                        // thread.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Sets the shared authenticator.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Per-thread credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page URL.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credential text.
                                        String authString = user + ":" + pwd;
                                        // Base64 token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr6.txt, private to this thread.
                                        File f = new File("dvr6.txt");
                                        // Truncates the file per device.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk page request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Connect timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer on failure.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1 snapshot.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img16.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img16.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy loop.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Closes the streams.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img17.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img17.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img18.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img18.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days earlier.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Search body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads the file.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Closes the reader.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img16.jpg");
                                            // OCR on cameras 2 and 3.
                                            int y = image2text("D:\\img17.jpg");
                                            int z = image2text("D:\\img18.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Remote connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // Full SQL statement.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login-failed update.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable update.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // End-of-pass cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the sixth poller.
        run6.start();

        // Seventh poller: rows 600 to 699, scratch file dvr7.txt and snapshots img19 to img21.
        Thread run7 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Driver guard.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Pass loop.
                    while (true) {
                        try {
                            // Local URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 600 and count 100: rows 600 to 699.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 600,100");
                            // Device loop.
                            while (rs.next()) {
                                // Device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Latency number.
                                    int latency_value = 0;
                                    // Ping.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runs ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads ping output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Average line.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Parses the number.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs it.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachability test.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Per-thread login for this device.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Shared authenticator.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Thread's credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credentials text.
                                        String authString = user + ":" + pwd;
                                        // Token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr7.txt.
                                        File f = new File("dvr7.txt");
                                        // Truncates it.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img19.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img19.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Close.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img20.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img20.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img21.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img21.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days back.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Close.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img19.jpg");
                                            // OCR.
                                            int y = image2text("D:\\img20.jpg");
                                            int z = image2text("D:\\img21.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // SQL.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the seventh poller.
        run7.start();

        // Eighth poller: rows 700 to 799, scratch file dvr8.txt and snapshots img22 to img24.
        Thread run8 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Driver guard.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Pass loop.
                    while (true) {
                        try {
                            // Local URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 700 and count 100: rows 700 to 799.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 700,100");
                            // Device loop.
                            while (rs.next()) {
                                // Device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Latency number.
                                    int latency_value = 0;
                                    // Ping.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runs ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads the output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Average line.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Parses the number.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs it.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachability test.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Per-thread login.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Shared authenticator.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Thread's credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credentials text.
                                        String authString = user + ":" + pwd;
                                        // Token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr8.txt.
                                        File f = new File("dvr8.txt");
                                        // Truncates it.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img22.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img22.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Close.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img23.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img23.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img24.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img24.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days back.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Close.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img22.jpg");
                                            // OCR.
                                            int y = image2text("D:\\img23.jpg");
                                            int z = image2text("D:\\img24.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // SQL.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the eighth poller.
        run8.start();

        // Ninth poller: rows 800 to 899, scratch file dvr9.txt and snapshots img25 to img27.
        Thread run9 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Driver guard.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Pass loop.
                    while (true) {
                        try {
                            // Local URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 800 and count 100: rows 800 to 899.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 800,100");
                            // Device loop.
                            while (rs.next()) {
                                // Device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Latency number.
                                    int latency_value = 0;
                                    // Ping.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runs ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads the output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Average line.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Parses the number.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs it.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachability test.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Per-thread login.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Shared authenticator.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Thread's credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credentials text.
                                        String authString = user + ":" + pwd;
                                        // Token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr9.txt.
                                        File f = new File("dvr9.txt");
                                        // Truncates it.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img25.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img25.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Close.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img26.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img26.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img27.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img27.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days back.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Close.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img25.jpg");
                                            // OCR.
                                            int y = image2text("D:\\img26.jpg");
                                            int z = image2text("D:\\img27.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // SQL.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the ninth poller.
        run9.start();

        // Tenth poller: rows 900 to 999, scratch file dvr10.txt and snapshots img28 to img30.
        Thread run10 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Driver guard.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Pass loop.
                    while (true) {
                        try {
                            // Local URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 900 and count 100: rows 900 to 999.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 900,100");
                            // Device loop.
                            while (rs.next()) {
                                // Device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Latency number.
                                    int latency_value = 0;
                                    // Ping.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runs ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads the output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Average line.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Parses the number.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs it.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachability test.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Per-thread login.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Shared authenticator.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Thread's credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credentials text.
                                        String authString = user + ":" + pwd;
                                        // Token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr10.txt.
                                        File f = new File("dvr10.txt");
                                        // Truncates it.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img28.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img28.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Close.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img29.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img29.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img30.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img30.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days back.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Close.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img28.jpg");
                                            // OCR.
                                            int y = image2text("D:\\img29.jpg");
                                            int z = image2text("D:\\img30.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // SQL.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the tenth poller.
        run10.start();

        // Eleventh and last poller: rows 1000 to 1149, a slice of 150 rather than 100, with
        // scratch file dvr11.txt and snapshots img31 to img33.
        Thread run11 = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                // Driver guard.
                try {
                    String dbDriver = "com.mysql.jdbc.Driver";

                    // Loads the driver.
                    Class.forName(dbDriver).newInstance();

                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;

                    // Pass loop.
                    while (true) {
                        try {
                            // Local URL.
                            String dbUrl = System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            Connection con_local = DriverManager.getConnection(dbUrl);
                            Statement stmt_local = con_local.createStatement();
                            // Offset 1000 and count 150: rows 1000 to 1149. Live rows from 1150 on
                            // fall in no slice and are not polled.
                            ResultSet rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE `dvrname`='hikvision' AND `live`='Y' limit 1000,150");
                            // Device loop.
                            while (rs.next()) {
                                // Device guard.
                                try {
                                    atmid = rs.getString(2);
                                    // Address.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "";
                                    String cam2 = "";
                                    String cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    int flag = 1;
                                    String latency = "";
                                    // Latency number.
                                    int latency_value = 0;
                                    // Ping.
                                    try {
                                        String command = "ping  " + ip;
                                        // Runs ping.
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader
                                                = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line;
                                        // Reads the output.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Average line.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Parses the number.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Logs it.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // Ping error.
                                        System.out.println(e.getMessage());
                                    }

                                    // Reachability test.
                                    if (!latency.equals("") && latency_value <= 2000) {
                                        // Process-wide authenticator; it answers per thread.
                                        deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
                                        // Installed after this device's login is stored.
                                        Authenticator.setDefault(new Authenticator() {
                                            @Override
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                // Thread's credentials.
                                                return deviceLogin.get();
                                            }
                                        });

                                        // Disk page.
                                        String webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/Storage/hdd";

                                        // Credentials text.
                                        String authString = user + ":" + pwd;
                                        // Token.
                                        byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);

                                        // dvr11.txt.
                                        File f = new File("dvr11.txt");
                                        // Truncates it.
                                        FileWriter fw = new FileWriter(f);
                                        // Disk request guard.
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            // Timeout.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Sends the request.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);

                                            int numCharsRead;
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            // Reads the reply.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Writes the disk reply.
                                            fw.write(result);
                                            // Login OK.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            // Failure message.
                                            System.out.println(ex.getMessage());
                                            // Closes the writer.
                                            fw.close();
                                        }

                                        // Logged-in branch.
                                        if (flag == 0) {
                                            // Camera 1.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/101/picture";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // img31.jpg.
                                            OutputStream os = new FileOutputStream("D:\\img31.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copy.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Close.
                                            is.close();
                                            os.close();

                                            // Camera 2, saved to img32.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/201/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img32.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Camera 3, saved to img33.jpg.
                                            webPage = "http://" + ip + ":81/ISAPI/Streaming/channels/301/picture";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\img33.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();

                                            // Get Recording Start DateTime Event
                                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                                            Calendar cal = Calendar.getInstance(); // creates calendar
                                            Date da = new Date(); // current date
                                            cal.setTime(da); // sets calendar time/date
                                            // 100 days back.
                                            cal.add(Calendar.DATE, -100);
                                            da = cal.getTime();
                                            // Start date.
                                            String oldDate = sdfDate.format(da);

                                            Date now = new Date();
                                            // End date.
                                            String strDate = sdfDate.format(now);

                                            // Search URL.
                                            webPage = "http://" + ip + ":81/ISAPI/ContentMgmt/search";

                                            // Body.
                                            String POST_PARAMS = "CMSearchDescription=<?xml version='1.0' encoding='UTF-8'?>\n"
                                                    + "<CMSearchDescription version='1.0' xmlns='http://www.isapi.org/ver20/XMLSchema'>\n"
                                                    + "    <searchID>{812F04E0-4089-11A3-9A0C-0305E82C2906}</searchID>\n"
                                                    + "    <trackList>\n"
                                                    + "    <trackID>101</trackID>\n"
                                                    + "    </trackList>\n"
                                                    + "    <timeSpanList>\n"
                                                    + "        <timeSpan>\n"
                                                    + "            <startTime>" + oldDate + "T12:00:00Z</startTime>\n"
                                                    + "            <endTime>" + strDate + "T12:00:00Z</endTime>\n"
                                                    + "        </timeSpan>\n"
                                                    + "    </timeSpanList>\n"
                                                    + "    <contentTypeList> <contentType>video</contentType> </contentTypeList>\n"
                                                    + "    <maxResults>1</maxResults>\n"
                                                    + "    <metadataList><metadataDescriptor>recordType.meta.hikvision.com</metadataDescriptor></metadataList>\n"
                                                    + "</CMSearchDescription>";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // POST.
                                            urlConnection.setDoOutput(true);
                                            OutputStream os1 = urlConnection.getOutputStream();
                                            // Writes the body.
                                            os1.write(POST_PARAMS.getBytes());
                                            os1.flush();
                                            os1.close();

                                            is = urlConnection.getInputStream();
                                            // Reads the reply.
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            // Reply text.
                                            String result = sb.toString();

                                            // Write Reply into a file
                                            fw.write(result);
                                            // Flushes to the file.
                                            fw.close();
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                            // Rereads.
                                            FileReader fr = new FileReader(f);
                                            BufferedReader br = new BufferedReader(fr);
                                            String data;
                                            // Tag scan.
                                            while ((data = br.readLine()) != null) {
                                                if (data.indexOf("<status>") != -1) {
                                                    System.out.println(data);
                                                    // Status.
                                                    int startIndex = data.indexOf("<status>") + 8;
                                                    int endIndex = data.indexOf("</status>");
                                                    System.out.println(startIndex + " - " + endIndex);
                                                    hddstatus = data.substring(startIndex, endIndex);
                                                    System.out.println("Status=" + hddstatus);
                                                } // End If
                                                else if (data.indexOf("<capacity>") != -1) {
                                                    // Capacity.
                                                    int startIndex = data.indexOf("<capacity>") + 10;
                                                    int endIndex = data.indexOf("</capacity>");
                                                    capacity = data.substring(startIndex, endIndex);
                                                    System.out.println("capacity=" + capacity);
                                                } // End If
                                                else if (data.indexOf("<freeSpace>") != -1) {
                                                    // Free space.
                                                    int startIndex = data.indexOf("<freeSpace>") + 11;
                                                    int endIndex = data.indexOf("</freeSpace>");
                                                    freespace = data.substring(startIndex, endIndex);
                                                    System.out.println("freeSpace=" + freespace);
                                                } // End If
                                                else if (data.indexOf("<startTime>") != -1) {
                                                    // Start time.
                                                    int startIndex = data.indexOf("<startTime>") + 11;
                                                    int endIndex = data.indexOf("</startTime>");
                                                    StartDateTime = data.substring(startIndex, endIndex);
                                                    System.out.println("StartDateTime=" + StartDateTime);
                                                } // End If
                                            } // End While
                                            // Close.
                                            br.close();

                                            // Check Camera images
                                            int x = image2text("D:\\img31.jpg");
                                            // OCR.
                                            int y = image2text("D:\\img32.jpg");
                                            int z = image2text("D:\\img33.jpg");

                                            // Camera 1.
                                            if (x == 0) {
                                                cam1 = "working";
                                                System.out.println("Camera1 is OK");
                                            } else {
                                                cam1 = "not working";
                                                System.out.println("Camera1 not working");
                                            }

                                            // Camera 2.
                                            if (y == 0) {
                                                cam2 = "working";
                                                System.out.println("Camera2 is OK");
                                            } else {
                                                cam2 = "not working";
                                                System.out.println("Camera2 not working");
                                            }

                                            // Camera 3.
                                            if (z == 0) {
                                                cam3 = "working";
                                                System.out.println("Camera3 is OK");
                                            } else {
                                                cam3 = "not working";
                                                System.out.println("Camera3 not working");
                                            }
                                        }

                                    }
                                    // Remote update.
                                    try {
                                        // Remote Connection String
                                        String urlr = System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME");
                                        // Connection.
                                        Connection connr = DriverManager.getConnection(urlr);
                                        int status = 0;

                                        // Status.
                                        if (!latency.equals("") && latency_value <= 2000) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }

                                        // Timestamp.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        // Get Dvr Health Start
                                        String strDate = sdfDate.format(d);
                                        // Full update.
                                        if (status == 1 && flag == 0) {
                                            // SQL.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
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
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                            stmtr.executeUpdate();
                                        } else if (status == 1 && flag == 1) {
                                            // Login failed.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        } else {
                                            // Unreachable.
                                            PreparedStatement stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                            stmtr.executeUpdate();
                                        }
                                        // Get Dvr Health End

                                        connr.close();
                                    } catch (Exception ec) {
                                        // Remote error.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }

                                } catch (Exception ec) {
                                    // Device error.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Cleanup.
                            rs.close();
                            con_local.close();

                        } catch (Exception ex) {
                            // Pass error.
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Driver error.
                    System.out.println(ex.getMessage());
                }
            }
        };
        // Starts the eleventh poller; the constructor then returns while all eleven keep running.
        run11.start();
    }

    /**
     * Reads the text in a fixed region of a saved snapshot and returns 1 when it shows a NO VIDEO
     * notice, otherwise 0. The pollers call it three times for each logged-in device.
     */
    static int image2text(String imgfile) {
        // A new engine for each call, so no engine object is shared between the polling threads.
        Tesseract tesseract = new Tesseract();
        try {
            // Language data is looked up in a tessdata folder relative to the working directory.
            tesseract.setDatapath(".\\tessdata");
            // The region starts at x 180, y 250 and is 350 pixels wide and 100 high, measured from
            // the top-left corner.
            Rectangle rect = new Rectangle(180, 250, 350, 100);
            // The OCR engine crashes the whole process on a region that reaches past the image, as
            // in a 352 by 288 picture, so the region is cut to the snapshot's size. Where it misses
            // the picture altogether, the whole picture is read.
            BufferedImage image = ImageIO.read(new File(imgfile));
            // ImageIO.read returns null when no installed reader accepts the file, for example
            // saved bytes that are not an image. The region then keeps its full size.
            if (image != null) {
                // For a 352 by 288 snapshot the region becomes x 180 to 352 and y 250 to 288,
                // which is the rectangle (180, 250, 172, 38). A 704 by 576 picture contains the
                // whole region and leaves it unchanged.
                rect = rect.intersection(new Rectangle(image.getWidth(), image.getHeight()));
            }
            // The OCR call decodes the file again from its path and returns only the text found
            // inside rect.
            String text = tesseract.doOCR(new File(imgfile), rect);
            // Prints the raw OCR text without adding a newline.
            System.out.print(text);
            // Case-sensitive check of four spellings: the letter O or the digit 0 after N, with or
            // without a space between. Lowercase 'no video' or any other wording does not match
            // and gives 0.
            if (text.contains("N 0 VIDEO") || text.contains("N O VIDEO") || text.contains("NO VIDEO") || text.contains("N0 VIDEO")) {
                // A match makes the caller store 'not working' for this camera.
                return 1;
            } else {
                // Empty OCR text also returns 0, so the caller stores 'working'.
                return 0;
            }
        } catch (TesseractException | IOException e) {
            // Prints the stack trace to standard error, while the rest of the program logs to
            // standard output.
            e.printStackTrace();
            // An OCR failure returns 1, the same value as a NO VIDEO read, so the caller reports
            // that camera as "not working". Other runtime exceptions are not caught here and reach
            // the caller's per-device catch.
            return 1;
        }
    }

    /**
     * Entry point: constructing Torbenex starts the eleven polling threads. They are not daemon
     * threads, so the JVM keeps running after main returns.
     */
    public static void main(String[] args) {
        new Torbenex();
    }
}

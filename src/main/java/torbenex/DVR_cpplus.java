/*
 * Polls networked video recorders listed in a local MySQL table and writes a health record for
 * each one into a remote MySQL table. The constructor starts seven endless threads, and each takes
 * its own 60-row slice of the live sites, at offsets 0, 60, and so on up to 360. For every row a
 * thread pings the device. When the average round trip is at most 2000 ms, it logs in over HTTP on
 * port 81 to read disk port info, fetch three snapshots and look up the first recorded file of the
 * last 100 days. image2text, marchThroughImage and printPixelARGB call a saved snapshot working
 * when any pixel inside a margin is not pure black, and runUpdate binds the gathered strings to
 * one of three update statements. The threads share only the deviceLogin thread-local and the
 * default Authenticator that reads it; each thread writes its own scratch text file and image
 * files.
 */
package torbenex;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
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
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds no instance state; all the work happens in the threads the constructor starts, so creating
 * an instance is what starts the monitoring, and each further instance starts another seven
 * threads over the same slices.
 */
public class DVR_cpplus {

	// The credentials of the row each thread is polling. The default authenticator is shared by
	// all seven threads, so it answers a challenge with those of the thread that asked.
	static final ThreadLocal<PasswordAuthentication> deviceLogin = new ThreadLocal<>();

	/**
	 * Starts the seven polling threads and returns at once; they are never joined, and being
	 * ordinary non-daemon threads they keep the JVM running after main returns.
	 */
	public DVR_cpplus() {
		// First worker, over rows 0 to 59 of the matching sites; its scratch file is cpdvr.txt and
		// its snapshots are D:\cpimg1.jpg to cpimg3.jpg, names no other worker uses.
		new Thread() {
			public void run() {
				try {
					// Loads the MySQL JDBC driver class once before the endless loop; if the class
					// cannot be found, the outermost catch prints the message and this thread ends
					// while the other six go on.
					Class.forName("com.mysql.jdbc.Driver").newInstance();
					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;
					// Each pass opens a fresh local connection, reruns the query and walks the
					// slice; the next pass starts as soon as the last row is done, so changes to
					// the sites table show up on the following pass.
					while (true) {
						try {
							// The local database URL comes from the local.db system property, and
							// the built-in URL is used when that property is not set.
							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// LIMIT 60 takes the first 60 matching rows; the other workers use
							// LIMIT offset,60 for the following slices, so together the seven
							// cover the first 420 matching rows and a row beyond that falls in no
							// slice.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									// Columns are read by position, so these indexes follow the
									// SELECT list: 1 is dvrip, 2 atmid, 3 username, 4 password;
									// reordering the SELECT means changing all four.
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									// The per-row results start empty and are filled only by steps
									// that succeed; in the full update anything still empty goes
									// to its column as an empty string.
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									// flag starts at 1 and becomes 0 only after the port-info
									// request has been read and saved; it gates the snapshot and
									// search steps and is also written as login_status, where 0
									// marks a successful login.
									int flag = 1;
									String latency = "";
									// latency_value stays 0 unless a ping summary is parsed;
									// together with an empty latency text this marks a device as
									// unreachable.
									int latency_value = 0;
									try {
										// Runtime.exec splits the command string on whitespace, so
										// the double space still yields just two tokens, ping and
										// the ip, and no shell is involved.
										String command = "ping  " + ip;
										Process p = Runtime.getRuntime().exec(command);
										// Only standard output is read, line by line until the
										// process closes it, so this loop is what makes the thread
										// wait for ping to finish.
										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												// Adding 9 to the index skips the word and the
												// following ' =', so a summary line ending in
												// 'Average = 12ms' leaves latency as '12ms' after
												// trim.
												latency = line.substring(line.indexOf("Average") + 9).trim();
												// The text before 'ms' is parsed, giving 12 for that
												// line; if parsing throws, latency keeps the text
												// already assigned on the line above while
												// latency_value stays 0.
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}

										// Prints the whole ping output, then the parsed text and
										// number, e.g. '12ms : 12', which lets a wrong parse be
										// spotted in the log.
										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									// A device counts as reachable when a latency text was found
									// and the value is at most 2000 ms: 2000 passes, 2001 does
									// not. The status test below is the exact negation, so the
									// HTTP steps run exactly when status will be 1.
									if (!latency.equals("") && latency_value <= 2000) {

										// Stores this row's credentials for this thread only,
										// before any request, so a challenge raised during this
										// row's requests is answered with this device's login and
										// not with one set by another worker.
										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										// Every row installs a new default authenticator,
										// replacing whichever one another thread set last; since
										// every instance only returns deviceLogin.get() for the
										// calling thread, the replacement changes nothing for the
										// other threads.
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										// Port 81 and the cgi-bin paths are used for every device
										// request; this first request is the login check, and only
										// its success sets flag to 0.
										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										// Preemptive Basic credentials are built from
										// 'user:password' in the platform charset and Base64
										// encoded: user 'u' with password 'p' gives 'u:p' and the
										// header value 'Basic dTpw'.
										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// Each worker has its own scratch file in the working
										// directory (cpdvr.txt here, cpdvr2.txt to cpdvr7.txt in
										// the others), so the port info saved by one thread is
										// never read by another.
										File f = new File("cpdvr.txt");
										// Opening the writer truncates the file at once, so a
										// failed request leaves it empty instead of holding the
										// previous device's answer.
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											// 10 s to connect and 30 s for each blocking read; a
											// silent device holds this thread for about those
											// limits per request instead of indefinitely.
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											InputStreamReader isr = new InputStreamReader(is);

											int numCharsRead;
											char[] charArray = new char[1024];
											StringBuffer sb = new StringBuffer();
											// read returns -1 at the end of the stream, which ends
											// the loop; with a 1024-char buffer it never returns
											// 0, so the test against 0 and -1 behaves the same.
											while ((numCharsRead = isr.read(charArray)) > 0) {
												sb.append(charArray, 0, numCharsRead);
											}
											String result = sb.toString();

											// The raw body is kept in the scratch file so that it
											// can be scanned line by line after the snapshots and
											// the file search have run.
											fw.write(result);
											fw.close();
											// Set only after the body has been fully read and
											// written; any exception before this point, such as an
											// HTTP error status, a refused connection or a
											// timeout, leaves flag at 1.
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											// A failed login is not fatal to the row: it is
											// printed, the writer is closed, and the row still
											// gets the short login_status update below.
											System.out.println(ex.getMessage());
											fw.close();
										}

										// Everything in this block runs only after a successful
										// login; an exception anywhere in it, except inside
										// image2text, goes to the row's outer catch, which skips
										// the remote update for this row on this pass.
										if (flag == 0) {

											// Three snapshots are taken in turn, first with no
											// channel parameter, then channel=1, then channel=2;
											// each is streamed to its own file, replacing the file
											// left by the previous device.
											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// The images go to fixed paths on drive D:, numbered
											// per worker: 1 to 3 here and up to 19 to 21 in the
											// last worker.
											OutputStream os = new FileOutputStream("D:\\cpimg1.jpg");

											byte[] b = new byte[2048];
											int length;

											// Copies in 2048-byte chunks until read returns -1;
											// write is given the count actually read, so a short
											// final chunk is written without padding.
											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// channel=1 gives the second snapshot, saved as
											// cpimg2.jpg and later reported as cam2.
											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg2.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// channel=2 gives the third snapshot, saved as
											// cpimg3.jpg and later reported as cam3.
											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg3.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// Creates a search object on the device; its body
											// names the object in a key=value line that the
											// findFile, findNextFile, close and destroy requests
											// below refer to.
											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											// With no '=' in the body the whole search is skipped
											// and StartDateTime stays empty, while the disk and
											// camera checks below still run.
											if (result.indexOf("=") != -1) {

												// Everything after the first '=' is kept, without the
												// line break that ends the body, and appended to the
												// following URLs.
												String obj = result.substring(result.indexOf("=") + 1).trim();

												// The search covers the last 100 days up to now. The
												// %20 in the pattern is the space, already encoded.
												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// obj and both formatted times are placed into the
												// query unchanged, and condition.Channel=1 limits
												// the search to channel 1, so recording_from
												// reflects that channel only.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
												// From here on no Authorization header is set, so
												// these requests get credentials only if the device
												// challenges and the default authenticator answers
												// with this thread's deviceLogin.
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

												// Only a body that trims to 'OK', in any letter
												// case, leads on; otherwise findNextFile, close and
												// destroy are not sent for obj.
												if (result1.trim().equalsIgnoreCase("OK")) {

													// count=1 asks for a single entry, and only the
													// first StartTime in its body is used below.
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// The 10 characters after the 10-character key are
														// kept; for a value in the same yyyy-MM-dd HH:mm:ss
														// shape the search uses, that leaves yyyy-MM-dd, and
														// a body ending sooner makes substring throw and
														// aborts the row.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													// close and then destroy release the search object;
													// their responses are only printed.
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													// destroy is sent only after close has returned a
													// body; an exception from close skips it and aborts
													// the row.
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// Reads back the port-info body saved after the login;
											// this is where the per-worker file name matters,
											// because a shared file could be rewritten by another
											// thread between the write and this read.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												// Lines are tested for 'Plug' first, so a line
												// containing both words sets only hddstatus; when
												// several lines match the same word, the last one
												// wins.
												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													// Adding 5 skips 'Plug' and the one character after
													// it, so a line ending in 'Plug=1' gives '1'.
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													// Adding 4 skips 'Bad' and one character, so 'Bad=0'
													// gives '0'; the value is kept in capacity and sent
													// to the capacity column.
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// Maps the two values to a disk state: Plug 1 with Bad
											// 0 is 'OK', Plug 1 with Bad 1 is 'Error', Plug 0 is
											// 'Not Exist'; any other pair, including no Plug line,
											// leaves the raw Plug text, possibly empty, as
											// hddstatus.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											// x, y and z start at 1, the not-working value, so
											// they change only when image2text returns normally.
											int x = 1;
											int y = 1;
											int z = 1;

											try {
												// image2text returns 0 when the saved snapshot has
												// any pixel that is not pure black inside the scan
												// margins.
												x = image2text("D:\\cpimg1.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg2.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg3.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}

											// 0 from the pixel scan means 'working'; any other
											// value, including the default 1, means 'not working'.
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

									// The remote update runs for every row that gets this far,
									// reachable or not; it opens and closes its own connection per
									// row, using the remote.db system property or the built-in URL
									// when that is not set.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;
										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										// cdate and, in the full update, last_communication are
										// both formatted from the same Date, so the two columns
										// get equal text.
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);
										// There are three shapes of update. Reachable with a good
										// login writes every gathered field. Reachable with a
										// failed login writes only time, status 1 and login_status
										// 1. Unreachable writes time, status 0 and whatever
										// latency text was parsed, often empty.
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											// Thirteen values fill thirteen placeholders in order:
											// cdate, status, last_communication, cam1 to cam3,
											// hdd, latency, capacity, freespace, recording_from,
											// login_status and the ip of the WHERE clause.
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										} else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											// flag is 1 in this branch, so login_status '1'
											// records a reachable device whose login request
											// failed.
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											// An average of 2500 ms writes status 0 with latency
											// '2500ms'; no reply at all writes status 0 with an
											// empty latency.
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);
										}

										connr.close();
									} catch (Exception ec) {
										// A remote failure is printed and the loop moves on to the
										// next row; the same row is tried again on the next pass.
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									// Catches anything thrown while handling this row outside the
									// inner catches, including snapshot, search and parse
									// failures, so one failing device does not stop the rest of
									// the slice.
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							// The local connection stays open while every row's ping and HTTP
							// steps run and is closed only after the whole slice has been walked.
							rs.close();
							con_local.close();
						} catch (Exception ex) {
							// A failure to connect or query locally is printed, and the endless
							// loop retries at once with a new connection.
							System.out.println(ex.getMessage());
						}
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Second worker, over rows 60 to 119; its steps match the first worker's, but its scratch
		// file is cpdvr2.txt and its snapshots are D:\cpimg4.jpg to cpimg6.jpg, so the two never
		// touch the same files.
		new Thread() {
			public void run() {
				try {
					// Loading the same driver class in another thread finds it already
					// initialised, so the static registration runs only once per class loader.
					Class.forName("com.mysql.jdbc.Driver").newInstance();

					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;

					while (true) {
						try {

							// Each pass opens its own local connection, so the seven workers hold
							// seven separate local connections while they walk their slices.
							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// LIMIT 60,60 skips the first 60 matching rows and returns up to the
							// next 60; with 60 or fewer matching sites this worker gets no rows
							// and starts its next pass at once.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 60,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);

							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									// A fresh flag of 1 for each row keeps one device's login
									// success from carrying over to the next row.
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										String command = "ping  " + ip;
										// exec returns as soon as ping has started; the read loop
										// below is what waits for it to finish.
										Process p = Runtime.getRuntime().exec(command);
										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												// For a line ending in 'Average = 350ms', latency
												// becomes '350ms' and the next line parses 350.
												latency = line.substring(line.indexOf("Average") + 9).trim();
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}

										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									// 350 ms passes this test and leads to the HTTP steps; 2500
									// ms, or no summary line at all, skips them and leaves flag at
									// 1.
									if (!latency.equals("") && latency_value <= 2000) {

										// set must come before this row's first request, because
										// the authenticator reads the thread-local only at the
										// moment a challenge arrives.
										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										// The header is built from the same user and password as
										// deviceLogin, so preemptive and challenged logins present
										// the same credentials.
										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// cpdvr2.txt is a relative path, resolved against the
										// working directory of the process.
										File f = new File("cpdvr2.txt");
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											// getInputStream sends the request; an HTTP error
											// status makes it throw, which lands in the catch
											// below with flag still at 1.
											InputStream is = urlConnection.getInputStream();
											InputStreamReader isr = new InputStreamReader(is);

											int numCharsRead;
											char[] charArray = new char[1024];
											StringBuffer sb = new StringBuffer();
											while ((numCharsRead = isr.read(charArray)) > 0) {
												sb.append(charArray, 0, numCharsRead);
											}
											String result = sb.toString();

											// The whole body is written in one call and the writer
											// is closed before flag changes, so the later
											// FileReader sees the complete text.
											fw.write(result);
											fw.close();
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											fw.close();
										}
										// With flag 0 the three snapshots, the file search and the
										// port-info scan run in that order; the scan reads the
										// cpdvr2.txt written above.
										if (flag == 0) {

											// The first snapshot URL names no channel, and the
											// next two name channel=1 and channel=2; their files
											// map to cam1, cam2 and cam3 in that order.
											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											OutputStream os = new FileOutputStream("D:\\cpimg4.jpg");

											byte[] b = new byte[2048];
											int length;

											// Bytes are copied as received; if the body is not a
											// readable image, image2text later reports that camera
											// as not working.
											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg5.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg6.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// The search requests below depend on this body; any
											// exception here aborts the row before its remote
											// update.
											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {
												// A body 'result=7' followed by a line break gives
												// obj '7'; a body with several '=' keeps everything
												// after the first one.
												String obj = result.substring(result.indexOf("=") + 1).trim();

												// '%', '2' and '0' are not pattern letters, so
												// SimpleDateFormat copies '%20' literally between
												// the date and the time.
												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// The window starts 8,640,000,000 ms (100 days)
												// before now; writing 100L keeps the product in
												// long, because in int it would pass 2,147,483,647
												// and overflow.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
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

												// equalsIgnoreCase after trim accepts 'OK', 'ok', or
												// either of these surrounded by line breaks; any
												// other body skips findNextFile, close and destroy.
												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// Takes ten characters starting just past the
														// 10-character key: with 'StartTime=' at index 40,
														// the substring runs from 50 up to 60.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													// The object is closed before it is destroyed, and
													// both requests are sent only when findFile answered
													// OK.
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// readLine drops the line endings, so the values cut
											// out below carry no trailing CR or LF.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												// The test is a plain substring match, so any line
												// mentioning 'Plug' anywhere is used, with the cut
												// made after its first occurrence.
												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// Plug '1' with Bad '0' gives 'OK'; Plug '0' gives
											// 'Not Exist' whatever Bad holds; a Plug value of '2'
											// is sent unchanged as '2'.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											// Each camera result starts as 1 and is replaced only
											// by a value that image2text returns.
											int x = 1;
											int y = 1;
											int z = 1;

											try {
												x = image2text("D:\\cpimg4.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg5.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg6.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}

											// cam1 comes from cpimg4.jpg, the snapshot taken
											// without a channel parameter.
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
									// Runs after the HTTP block whether or not that block ran, as
									// long as nothing in it threw; the remote connection belongs
									// to this row alone.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										// status is recomputed from the same two values as the
										// reachability test, so it is 1 exactly when the HTTP
										// steps were attempted.
										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);

										// status 1 with flag 0 means the ping, login, snapshots,
										// search and scan all completed, because a failure in any
										// of them would have skipped this update.
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										}

										else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											// Only cdate, status and login_status change here; the
											// camera, disk, latency and recording columns keep the
											// values of an earlier pass.
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											// status is 0 in this branch, and flag is then always
											// 1 because the HTTP block did not run.
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);
										}

										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									// After this message the loop takes the next row; the device
									// gets no dvr_health update on this pass.
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							// The next pass opens a new local connection and reruns the query, so
							// nothing from this pass's result set is reused.
							rs.close();
							con_local.close();
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				} catch (Exception ex) {
					// Reached only if the driver class cannot be loaded, because the loop above
					// catches every Exception; the thread then ends.
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Third worker, over rows 120 to 179, with cpdvr3.txt and D:\cpimg7.jpg to cpimg9.jpg as
		// its own files.
		new Thread() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver").newInstance();

					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;

					while (true) {
						try {

							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// Offset 120 with count 60 selects the 121st to the 180th matching
							// row.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 120,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									// StartDateTime stays empty unless findNextFile returns a
									// StartTime, and that empty text is what recording_from gets
									// otherwise.
									String StartDateTime = "";
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										// If exec cannot start the program it throws; the catch
										// prints the message and the row goes on as unreachable,
										// with latency empty.
										String command = "ping  " + ip;
										Process p = Runtime.getRuntime().exec(command);
										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												latency = line.substring(line.indexOf("Average") + 9).trim();
												// Integer.parseInt rejects decimals and spaces, so
												// '1.5ms' or '12 ms' fails here; latency then keeps
												// the text while latency_value stays 0.
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}

										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									// A latency text with latency_value 0, left by a failed parse,
									// passes this test, because only emptiness and the 2000 ms
									// bound are checked.
									if (!latency.equals("") && latency_value <= 2000) {

										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										// The login check asks for the storage device's port info,
										// and its body feeds hddstatus and capacity later.
										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										// getBytes uses the platform default charset, so a
										// non-ASCII user name or password is encoded in whatever
										// charset the JVM runs with.
										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										File f = new File("cpdvr3.txt");
										// FileWriter also uses the default charset and so does the
										// FileReader below, so the saved body reads back as the
										// same text.
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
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
											// flag changes only when everything above it in this
											// try has succeeded, including the file write.
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											// The writer is closed on failure too, which leaves
											// cpdvr3.txt empty; it is read only when flag is 0.
											fw.close();
										}

										// Any exception from here on, except inside image2text,
										// skips the remote update for this row, and the catch at
										// the end of the row prints 'Connection error'.
										if (flag == 0) {

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// D:\cpimg7.jpg is overwritten for each device of this
											// slice, so it only ever holds the latest snapshot
											// taken by this worker.
											OutputStream os = new FileOutputStream("D:\\cpimg7.jpg");

											byte[] b = new byte[2048];
											int length;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg8.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg9.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// Each row gets its own search object; the obj taken
											// from this body ties the next four requests to it.
											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {

												// trim removes the line break that ends the body;
												// with nothing after '=', obj is empty and the
												// following URLs end their object parameter with
												// nothing after 'object='.
												String obj = result.substring(result.indexOf("=") + 1).trim();

												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// Both times are formatted in the JVM's default time
												// zone, which SimpleDateFormat uses unless told
												// otherwise.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());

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

												// result1 is the whole findFile body, and the search
												// goes on only if it reduces to OK.
												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// indexOf finds the first 'StartTime=' in the body,
														// and any later occurrence is ignored.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													// close is sent even when no StartTime was found, as
													// long as findFile answered OK.
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// cpdvr3.txt is read only here, right after the
											// search, for the row that has just written it.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												// An empty port-info body leaves hddstatus and
												// capacity empty, so hdd and capacity are written as
												// empty strings.
												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											int x = 1;
											int y = 1;
											int z = 1;

											try {
												// The snapshots are scanned in the order cam1, cam2,
												// cam3; each call prints the dimensions and every
												// pixel it visits.
												x = image2text("D:\\cpimg7.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg8.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg9.jpg");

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
									// The remote connection is opened for unreachable devices too,
									// so such a device still has its cdate and status refreshed.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										// strDate is local wall-clock time in the JVM's default
										// zone, with no zone marker in the text.
										strDate = sdfDate.format(d);
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										} else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											// login_status '1' marks a failed login; like every
											// value, it is bound as text by runUpdate.
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);

										}

										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									// Anything thrown after the ping and before the remote update,
									// a snapshot read timeout for example, ends up here.
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							rs.close();
							con_local.close();
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Fourth worker, over rows 180 to 239, using cpdvr4.txt and D:\cpimg10.jpg to cpimg12.jpg.
		new Thread() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver").newInstance();

					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;

					while (true) {
						try {

							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// This slice is defined only by the offset 180 and the count 60 in the
							// LIMIT clause.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 180,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										String command = "ping  " + ip;
										// The exit code of the process is not consulted;
										// reachability is judged only from the 'Average' text in
										// its output.
										Process p = Runtime.getRuntime().exec(command);
										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												latency = line.substring(line.indexOf("Average") + 9).trim();
												// For 'Average = 2001ms', latency_value is 2001,
												// just over the bound, so the row is treated as
												// unreachable.
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}

										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									if (!latency.equals("") && latency_value <= 2000) {

										// The thread-local is overwritten for each row, so a
										// challenge is answered with the device this thread is
										// polling at that moment.
										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// cpdvr4.txt is written and read only by this worker.
										File f = new File("cpdvr4.txt");
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											// A connect that takes longer than 10000 ms throws
											// SocketTimeoutException here, which leaves flag at 1.
											InputStream is = urlConnection.getInputStream();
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
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											fw.close();
										}

										if (flag == 0) {

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// Each camera slot has a fixed file name: cpimg10.jpg
											// for the snapshot without a channel, cpimg11.jpg for
											// channel 1 and cpimg12.jpg for channel 2.
											OutputStream os = new FileOutputStream("D:\\cpimg10.jpg");

											byte[] b = new byte[2048];
											int length;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg11.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";

											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg12.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {

												String obj = result.substring(result.indexOf("=") + 1).trim();

												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// Only channel 1 is searched; searching another
												// channel means editing condition.Channel here and
												// in each of the other workers.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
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

												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// substring(start + 10, start + 20) needs at least
														// 20 characters from the key's start; a shorter tail
														// throws StringIndexOutOfBoundsException and this
														// row's remote update is skipped on this pass.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// hddstatus ends as one of 'OK', 'Error' or 'Not
											// Exist', or as the raw text after 'Plug'.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											int x = 1;
											int y = 1;
											int z = 1;

											try {
												// cpimg10.jpg is read back from disk, so the scan
												// sees exactly the bytes saved above.
												x = image2text("D:\\cpimg10.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg11.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg12.jpg");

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
									// Each row opens its own remote connection, so a remote outage
									// costs one failed connect per row but does not stop the
									// thread.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);

										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										}

										else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);
										}
										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							rs.close();
							con_local.close();
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Fifth worker, over rows 240 to 299, with cpdvr5.txt and D:\cpimg13.jpg to cpimg15.jpg.
		new Thread() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver").newInstance();

					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;
					while (true) {
						try {
							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// With 250 matching sites, offset 240 and count 60 give this worker 10
							// rows, and the sixth and seventh workers get none.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 240,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										String command = "ping  " + ip;
										// The ping runs in this thread, and no other row of this
										// slice is handled until it finishes.
										Process p = Runtime.getRuntime().exec(command);

										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												latency = line.substring(line.indexOf("Average") + 9).trim();
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}
										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									// Reachable here means a parsed average from 0 to 2000 ms.
									if (!latency.equals("") && latency_value <= 2000) {

										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// cpdvr5.txt is truncated at the start of every reachable
										// row, before the login request is sent.
										File f = new File("cpdvr5.txt");
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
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
											// flag is set only after fw.close has returned, so the
											// file is complete whenever flag is 0.
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											fw.close();
										}

										if (flag == 0) {

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// The first snapshot of each row replaces cpimg13.jpg
											// from the previous row of this slice.
											OutputStream os = new FileOutputStream("D:\\cpimg13.jpg");

											byte[] b = new byte[2048];
											int length;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg14.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg15.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											// factory.create carries the same preemptive header as
											// the snapshots, and it is the last request of the row
											// that carries one.
											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {

												String obj = result.substring(result.indexOf("=") + 1).trim();

												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// Both bounds are rebuilt for each row from the
												// current clock, so the 100-day window moves with
												// every row.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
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

												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// recording_from gets only the date part; the time
														// of day after it is dropped.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// The port-info scan comes after the search, so a
											// failure in the search skips it as well.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// A device reporting Plug 1 and Bad 1 is stored as
											// 'Error' in the hdd column.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											int x = 1;
											int y = 1;
											int z = 1;

											try {
												x = image2text("D:\\cpimg13.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg14.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg15.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}

											// cam1 to cam3 are always set to one of two texts
											// here, so after a completed HTTP block none of them
											// is empty.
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
									// Opened after the HTTP block has finished, so a slow device
									// delays its own update but not that of other slices.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);

										// The full update also overwrites latency, so the column
										// holds the latest reachable average, e.g. '12ms'.
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										}

										else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);

										}
										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									// Printed for any failure on this row outside the inner
									// catches; the slice then continues with the next row.
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							rs.close();
							con_local.close();

						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}

					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Sixth worker, over rows 300 to 359, writing cpdvr6.txt and D:\cpimg16.jpg to
		// cpimg18.jpg.
		new Thread() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver").newInstance();

					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;

					while (true) {
						try {

							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// Offset 300 with count 60; this worker gets rows only when more than
							// 300 sites match.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 300,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										String command = "ping  " + ip;
										// The process is not told how many echoes to send, so its
										// default count decides how long this step takes.
										Process p = Runtime.getRuntime().exec(command);

										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												latency = line.substring(line.indexOf("Average") + 9).trim();
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}
										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									// The bound is inclusive: an average of exactly 2000 ms still
									// counts as reachable.
									if (!latency.equals("") && latency_value <= 2000) {

										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// cpdvr6.txt belongs to this worker only, so its reads and
										// writes need no coordination with other threads.
										File f = new File("cpdvr6.txt");
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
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
											// flag = 0 is also what makes login_status '0' in the
											// full update below.
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											fw.close();
										}

										if (flag == 0) {

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// cpimg16.jpg to cpimg18.jpg are scanned later in this
											// row, after the search and the disk check.
											OutputStream os = new FileOutputStream("D:\\cpimg16.jpg");

											byte[] b = new byte[2048];
											int length;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg17.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg18.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {

												// obj keeps everything after the first '=', trimmed,
												// and is passed unchanged to the four search
												// requests.
												String obj = result.substring(result.indexOf("=") + 1).trim();

												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												// The same SimpleDateFormat instance formats both
												// bounds; it is local to this row, so no other
												// thread shares it.
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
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

												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// Ten characters are kept, the length of a
														// yyyy-MM-dd date.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// The scratch file is read only on this path, after a
											// successful login.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// With Plug '1' and no Bad line, capacity stays empty
											// and hddstatus keeps '1'.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											int x = 1;
											int y = 1;
											int z = 1;

											try {
												// A snapshot whose bytes do not form a readable
												// image makes image2text return 1, so that camera is
												// reported as not working.
												x = image2text("D:\\cpimg16.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg17.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg18.jpg");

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
									// Opened per row, like the local connection's query per pass,
									// so no connection outlives the work it serves.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);

										// The full update runs only when status is 1 and flag is
										// 0, the two conditions under which every field was
										// gathered.
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										}

										else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);

										}
										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							rs.close();
							con_local.close();
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}

					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}

			}
		}.start();

		// Seventh and last worker, over rows 360 to 419, with cpdvr7.txt and D:\cpimg19.jpg to
		// cpimg21.jpg.
		new Thread() {
			public void run() {
				try {
					Class.forName("com.mysql.jdbc.Driver").newInstance();
					int id = 0;
					String atmid = "";
					String ip = "";
					int round = 0;
					while (true) {
						try {

							Connection con_local = DriverManager.getConnection(System.getProperty("local.db", "jdbc:mysql://127.0.0.1/esurv?user=root&password="));
							Statement stmt_local = con_local.createStatement();
							// Offset 360 with count 60 ends the covered range at the 420th
							// matching row.
							String sql_local = "SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 360,60";
							ResultSet rs = stmt_local.executeQuery(sql_local);
							while (rs.next()) {
								try {
									atmid = rs.getString(2);
									ip = rs.getString(1);
									String user = rs.getString(3);
									String pwd = rs.getString(4);
									String cam1 = "";
									String cam2 = "";
									String cam3 = "";
									String hddstatus = "";
									String capacity = "";
									String freespace = "";
									String StartDateTime = "";
									int flag = 1;
									String latency = "";
									int latency_value = 0;
									try {
										String command = "ping  " + ip;
										Process p = Runtime.getRuntime().exec(command);

										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
										StringBuilder log = new StringBuilder();
										String line;
										while ((line = bufferedReader.readLine()) != null) {
											log.append(line + "\n");
											// average round-trip time from the ping summary line
											if (line.indexOf("Average") != -1) {
												latency = line.substring(line.indexOf("Average") + 9).trim();
												// The text before 'ms' must be digits only, so
												// 'Average = 8ms' gives 8.
												latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
											}
										}
										System.out.println(log.toString());
										System.out.println(latency + " : " + latency_value);
									} catch (Exception e) {
										System.out.println(e.getMessage());
									}

									if (!latency.equals("") && latency_value <= 2000) {

										// Each worker sets its own copy of the thread-local, so
										// the seven workers can poll seven devices with different
										// logins at once.
										deviceLogin.set(new PasswordAuthentication(user, pwd.toCharArray()));
										Authenticator.setDefault(new Authenticator() {
											protected PasswordAuthentication getPasswordAuthentication() {
												return deviceLogin.get();
											}
										});

										String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";

										String authString = user + ":" + pwd;
										byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
										String authStringEnc = new String(authEncBytes);

										// Like the other workers' scratch files, cpdvr7.txt is
										// created in the working directory on first use.
										File f = new File("cpdvr7.txt");
										FileWriter fw = new FileWriter(f);
										try {
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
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
											flag = 0;
											System.out.println("*** BEGIN ***");
											System.out.println(result);
											System.out.println("*** END ***");

										} catch (Exception ex) {
											System.out.println(ex.getMessage());
											fw.close();
										}

										if (flag == 0) {

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
											URL url = new URL(webPage);
											URLConnection urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											InputStream is = urlConnection.getInputStream();
											// cpimg19.jpg, cpimg20.jpg and cpimg21.jpg are the
											// highest-numbered snapshot files, belonging to this
											// worker alone.
											OutputStream os = new FileOutputStream("D:\\cpimg19.jpg");

											byte[] b = new byte[2048];
											int length;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg20.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
											url = new URL(webPage);
											urlConnection = url.openConnection();
											urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
											urlConnection.setConnectTimeout(10000);
											urlConnection.setReadTimeout(30000);
											is = urlConnection.getInputStream();
											os = new FileOutputStream("D:\\cpimg21.jpg");

											b = new byte[2048];
											length = 0;

											while ((length = is.read(b)) != -1) {
												os.write(b, 0, length);
											}

											is.close();
											os.close();

											webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=factory.create";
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

											if (result.indexOf("=") != -1) {

												// An id with spaces or other URL characters would be
												// placed into the next URLs as it stands.
												String obj = result.substring(result.indexOf("=") + 1).trim();

												SimpleDateFormat sdfSearch = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
												webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findFile&object=" + obj + "&condition.Channel=1&condition.StartTime=" + sdfSearch.format(new Date(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000)) + "&condition.EndTime=" + sdfSearch.format(new Date());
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

												// findFile must answer OK before findNextFile is
												// asked for a file.
												if (result1.trim().equalsIgnoreCase("OK")) {

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=findNextFile&object=" + obj + "&count=1";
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

													// date part of the first recorded file's start time
													if (result2.indexOf("StartTime=") != -1) {
														// The start of the first found file becomes
														// recording_from in the full update.
														StartDateTime = result2.substring(result2.indexOf("StartTime=") + 10, result2.indexOf("StartTime=") + 20);
														System.out.println(StartDateTime);
													}
													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=close&object=" + obj;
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

													webPage = "http://" + ip + ":81/cgi-bin/mediaFileFind.cgi?action=destroy&object=" + obj;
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

											// The body saved after the login is scanned only after
											// the snapshots and the search, which is why it is
											// kept in a file.
											FileReader fr = new FileReader(f);
											BufferedReader br = new BufferedReader(fr);
											String data;

											while ((data = br.readLine()) != null) {

												if (data.indexOf("Plug") != -1) {
													System.out.println(data);
													int startIndex = data.indexOf("Plug") + 5;
													hddstatus = data.substring(startIndex);
													System.out.println("Plug=" + hddstatus);
												} else if (data.indexOf("Bad") != -1) {
													int startIndex = data.indexOf("Bad") + 4;
													capacity = data.substring(startIndex);
													System.out.println("Bad=" + capacity);

												}

											}
											br.close();

											// The disk mapping is the same in all seven workers,
											// so a change to it has to be repeated in each.
											if (hddstatus.equals("1") && capacity.equals("0")) {
												hddstatus = "OK";
											} else if (hddstatus.equals("1") && capacity.equals("1")) {
												hddstatus = "Error";
											} else if (hddstatus.equals("0")) {
												hddstatus = "Not Exist";
											}

											int x = 1;
											int y = 1;
											int z = 1;

											try {
												// Each call loads the whole image into memory before
												// the scan starts.
												x = image2text("D:\\cpimg19.jpg");
											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												y = image2text("D:\\cpimg20.jpg");

											} catch (Exception ex) {
												System.out.println(ex.getMessage());
											}
											try {
												z = image2text("D:\\cpimg21.jpg");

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
									// The remote update ends the row; the loop then moves on to
									// the next site of the slice.
									try {
										Connection connr = DriverManager.getConnection(System.getProperty("remote.db", "jdbc:mysql://203.0.113.10:3306/health_db?user=health_user&password=CHANGE_ME"));
										int status;

										if (latency.equals("") || (latency_value > 2000)) {
											status = 0;
										} else {
											status = 1;
										}
										String strDate, sql;
										SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = new Date();
										strDate = sdfDate.format(d);

										// In the full update login_status is '0' and status is
										// '1'.
										if (status == 1 && flag == 0) {
											sql = "update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), strDate, cam1, cam2, cam3, hddstatus, latency, capacity, freespace, StartDateTime, String.valueOf(flag), ip);
										}

										else if (status == 1 && flag == 1) {
											sql = "update dvr_health set cdate=?,status=?,login_status=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), String.valueOf(flag), ip);
										} else {
											sql = "update dvr_health set cdate=?,status=?,latency=? where ip=?";
											runUpdate(connr, sql, strDate, String.valueOf(status), latency, ip);

										}
										connr.close();
									} catch (Exception ec) {
										System.out.println("Remote Update Error:" + ec.getMessage());
									}
								} catch (Exception ec) {
									System.out.println("Connection error:" + ec.getMessage());
								}
							}

							rs.close();
							con_local.close();
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}

					}

				} catch (Exception ex) {
					// The thread ends here only when the driver class fails to load; the other six
					// workers keep running.
					System.out.println(ex.getMessage());
				}
			}
		}.start();

	}

	// Runs an update with the given values bound to its placeholders in order.
	private static int runUpdate(Connection con, String sql, String... params) throws Exception {
		// The statement is prepared on every call and closed in finally, even when executeUpdate
		// throws; the exception then propagates to the caller's catch.
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			// JDBC parameter indexes start at 1, hence i + 1; every value is bound as a string,
			// and any conversion to a numeric column is left to the database.
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			// Returns the number of rows changed, which is 0 when no dvr_health row has the given
			// ip; no row is inserted in that case.
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Loads the image file and scans it, returning 1 on any failure. A missing file makes
	 * ImageIO.read throw, and a format no reader handles makes it return null, which
	 * marchThroughImage then fails on; both are caught here.
	 */
	static int image2text(String imgfile) {
		// res stays 1 unless the scan completes and returns its own value.
		int res = 1;
		try {
			File f = new File(imgfile);
			BufferedImage image = ImageIO.read(f);
			res = marchThroughImage(image);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return res;
	}

	// Returns 0 as soon as a non-black pixel is found inside the margins, 1 otherwise.
	private static int marchThroughImage(BufferedImage image) {
		// The size is printed once, but every visited pixel prints three lines: for an all-black
		// 704x576 frame, 546 rows times 684 columns gives 373,464 pixels, which is over 1.1
		// million lines.
		int w = image.getWidth();
		int h = image.getHeight();
		System.out.println("width, height: " + w + ", " + h);
		int res = 1;
		// Scans rows 15 to h-16 and columns 10 to w-11, skipping a 15-pixel band at the top and
		// bottom and 10 pixels at each side. A 704x576 frame scans rows 15..560 and columns
		// 10..693. An image no taller than 30 or no wider than 20 scans nothing and returns 1.
		for (int i = 15; i < h - 15; i++) {
			for (int j = 10; j < w - 10; j++) {
				System.out.println("x,y: " + j + ", " + i);
				// getRGB takes x first, so j is the column and i the row; it returns the pixel as
				// packed ARGB in the default sRGB model.
				int pixel = image.getRGB(j, i);

				// 31-24bit alpha
				// 23-16bit red
				// 15-8bit green
				// 7-0bit blue
				res = printPixelARGB(pixel);

				// res is overwritten for every pixel, so the break below and the check after the
				// inner loop leave as soon as one pixel gives 0.
				System.out.println("");

				if (res == 0)
					break;
			}
			// Leaves both loops on the first non-black pixel; reaching the end means every scanned
			// pixel was black.
			if (res == 0) {
				return res;
			}
		}
		return res;
	}

	/**
	 * Splits the packed int into four 8-bit channels, prints them, and returns 1 only for pure
	 * black, ignoring alpha. Each masked channel is 0 to 255, so <= 0 means == 0: 0xFF000000 gives
	 * 1, while 0xFF010000, with red 1, gives 0.
	 */
	public static int printPixelARGB(int pixel) {
		// The mask removes the sign extension of >> on a negative int: for 0xFF000000, pixel >> 24
		// is -1, and -1 & 0xff is 255.
		int alpha = (pixel >> 24) & 0xff;
		int red = (pixel >> 16) & 0xff;
		int green = (pixel >> 8) & 0xff;
		int blue = pixel & 0xff;
		System.out.println("argb: " + alpha + ", " + red + ", " + green + ", " + blue);
		if(red<=0 && green<=0 && blue<=0)
			return 1;
		return 0;
	}

	/**
	 * Constructing the object starts the seven workers; main then returns while they keep the
	 * process running.
	 */
	public static void main(String[] args) {
		new DVR_cpplus();
	}
}

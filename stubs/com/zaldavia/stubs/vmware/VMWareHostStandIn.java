/*
 * Stand-in for a VMware host (not part of the product): a small HTTP server for tests and manual
 * runs that answers the inventory request of com.zaldavia.discovery.vmware.AtiVMWareProbe.
 * It reads its inventory from a tab separated file; the file's "user" record (user TAB password)
 * is the one credential it accepts.
 *
 * Run:  java -cp <classes> com.zaldavia.stubs.vmware.VMWareHostStandIn <inventory file> [port] [bind addresses]
 * (defaults 18443, 127.0.0.1; several addresses comma separated).
 *
 * GET /inventory with "Authorization: Basic base64(user:password)" -> 200 and the file's other
 * records, one a line; a missing or wrong credential -> 401; any other path -> 404.
 */
package com.zaldavia.stubs.vmware;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class VMWareHostStandIn {

	private final List<String> inventory = new ArrayList<String>();
	private String credential;

	VMWareHostStandIn(String file) throws Exception {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			if (f[0].equals("user") && f.length == 3)
				credential = f[1] + ":" + f[2];
			else
				inventory.add(line);
		}
	}

	void answer(Socket s) throws Exception {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String request = in.readLine();
			String given = null;
			for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
				if (h.regionMatches(true, 0, "Authorization: Basic ", 0, 21))
					given = new String(Base64.getDecoder().decode(h.substring(21).trim()), StandardCharsets.UTF_8);
			}
			StringBuilder out = new StringBuilder();
			if (request == null || !request.startsWith("GET /inventory ")) {
				out.append("HTTP/1.0 404 Not Found\r\n\r\n");
			} else if (credential == null || !credential.equals(given)) {
				out.append("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"vmware\"\r\n\r\n");
			} else {
				out.append("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n");
				for (String line : inventory)
					out.append(line).append("\n");
			}
			System.out.println(s.getInetAddress().getHostAddress() + " " + request + " -> " + out.substring(9, 12));
			OutputStream os = s.getOutputStream();
			os.write(out.toString().getBytes(StandardCharsets.UTF_8));
			os.flush();
		} finally {
			s.close();
		}
	}

	public static void main(String[] args) throws Exception {
		VMWareHostStandIn host = new VMWareHostStandIn(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
		for (String bind : (args.length > 2 ? args[2] : "127.0.0.1").split(",")) {
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(bind));
			new Thread(() -> host.serve(server)).start();
		}
	}

	void serve(ServerSocket server) {
		while (true) {
			try {
				Socket s = server.accept();
				new Thread(() -> {
					try {
						answer(s);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				return;
			}
		}
	}
}

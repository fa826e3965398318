package com.evvobex.alchemyclassichd.store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the promo-code (coupon) server, a licence server that is not part of this build.
 * It always refuses: every request gets the protocol's refusal answer (a negative code). It listens
 * on this machine only; GetMoreScreen sends its requests here while the system property
 * alchemyclassichd.couponServerPort names its port.
 */
public class CouponServer {
	public static final String REFUSAL = "Coupon:-1";

	private final HttpServer server;

	/** Starts the stand-in on the given port of this machine (0: any free port). */
	public CouponServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = REFUSAL.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CouponServer couponServer = new CouponServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Coupon server stand-in on port " + couponServer.getPort());
	}
}

/*
 * Finds which local addresses can have a server socket bound on them. test() starts one daemon
 * thread per distinct host address, and each thread tries to bind a socket and records the result
 * in its runner's state. getValidAddresses() then polls the shared addressMap once a second until
 * no runner is pending or the timeout passes. Call test() for every candidate address first, then
 * getValidAddresses().
 */
package com.elratia.common.tl;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class NetworkInterfaceTester {
	private static final Logger logger = LogManager.getLogger(NetworkInterfaceTester.class);

	/**
	 * Keyed by host address string, so testing the same address twice starts only one runner;
	 * guarded by its own monitor in both test() and getValidAddresses().
	 */
	private HashMap<String, TestRunner> addressMap = null;
	private int timeoutInSeconds = 30;
	private int portNumber = DEFAULT_PORT_NUMBER;

	private static final int DEFAULT_PORT_NUMBER = 63317;

	/**
	 * The starting port depends on the peer type, for example HOST (1) gives 63317 + 100 = 63417.
	 * AGENT instead gets a random port from 1024 to 63023.
	 */
	NetworkInterfaceTester(PeerDescriptor pd) {
		addressMap = new HashMap<String, TestRunner>();
		portNumber += pd.getType() * 100;
		if (pd.getType() == PeerDescriptor.AGENT) {
			portNumber = randomPortNumber();
		}
	}

	private static int randomPortNumber() {
		return (int) (Math.random() * 62000) + 1024;
	}

	class TestRunner implements Runnable {
		InetAddress inetAddress;
		/**
		 * 0 while the test is pending, 1 if the address bound, -1 if it could not.
		 */
		int state;
		int localPortNumber;

		TestRunner(InetAddress inetAddress, int portNumber) {
			this.inetAddress = inetAddress;
			this.localPortNumber = portNumber;
		}

		int getState() {
			return state;
		}

		InetAddress getInetAddress() {
			return inetAddress;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("Testing interface " + inetAddress.getHostAddress());

			ServerSocket ss = null;
			Socket s = null;
			// The counter is checked after it is decremented and gives up at -1, so a runner makes
			// six bind attempts in all before it marks the address unusable.
			int retryCount = 5;
			while (true) {
				try {
					ss = new ServerSocket(localPortNumber, 0, inetAddress);
					break;
				} catch (BindException ex) {
					// Steps to another port after a bind conflict. If the step passes 65535, a
					// random port is chosen instead.
					localPortNumber += 53;
					if (localPortNumber > 65535)
						localPortNumber = randomPortNumber();
					if (--retryCount == -1) {
						if (logger.isTraceEnabled()) {
							logger.trace(
									"After several tests, Network Interface " + inetAddress.getHostAddress()
											+ " does not appear to be usable",
									ex);
						}
						state = -1;
						return;
					}
				} catch (Exception ex) {
					if (logger.isTraceEnabled()) {
						logger.trace("Could not bind socket, Network Interface " + inetAddress.getHostAddress()
								+ " does not appear to be usable.", ex);
					}
					state = -1;
					return;
				} catch (Throwable t) {
					logger.debug("Error testing Network Interface " + inetAddress.getHostAddress(), t);
					state = -1;
					return;
				}
			}
			try {
				if (logger.isTraceEnabled()) {
					logger.trace("Testing Network Interface " + inetAddress.getHostAddress() + " using port number "
							+ localPortNumber);
				}
				// Only on OS/400 is a client connection also opened to the bound socket before the
				// address counts as usable.
				if ("OS/400".equals(System.getProperty("os.name"))) {
					s = new Socket(inetAddress, localPortNumber);
				}
				if (logger.isTraceEnabled()) {
					logger.trace("Network Interface " + inetAddress.getHostAddress() + " appears to be usable.");
				}
				state = 1;
			} catch (Exception ex) {
				if (logger.isTraceEnabled()) {
					logger.trace("Network Interface " + inetAddress.getHostAddress() + " does not appear to be usable.",
							ex);
				}
				state = -1;
			} finally {
				try {
					ss.close();
				} catch (Exception ex) {
				}
				try {
					s.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	void test(InetAddress address) {
		String hostAddress = address.getHostAddress();
		synchronized (addressMap) {
			if (addressMap.get(hostAddress) != null)
				return;

			TestRunner tr = new TestRunner(address, portNumber);
			// Each new runner gets the next port number, and the counter wraps back to the default
			// at 65535.
			if (portNumber >= 65535)
				portNumber = DEFAULT_PORT_NUMBER;
			else
				portNumber++;
			addressMap.put(hostAddress, tr);

			Thread t = new Thread(tr);
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	void setTimeout(int timeoutInSeconds) {
		this.timeoutInSeconds = timeoutInSeconds;
	}

	InetAddress[] getValidAddresses() {
		ArrayList<InetAddress> list = new ArrayList<InetAddress>();
		long whenStarted = System.currentTimeMillis();
		while (true) {
			list.clear();
			boolean stillWaiting = false;
			synchronized (addressMap) {
				for (TestRunner tr : addressMap.values()) {
					if (tr.getState() == 0)
						stillWaiting = true;
					if (tr.getState() == 1)
						list.add(tr.getInetAddress());
				}
			}
			long now = System.currentTimeMillis();
			// When the timeout passes, runners still pending are left out of the result. If no
			// runners exist, the loop exits on its first pass with an empty array.
			if (whenStarted + (timeoutInSeconds * 1000) < now) {
				logger.trace("Timeout testing Network Interfaces!");
				break;
			}
			if (stillWaiting) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			} else
				break;
		}
		InetAddress[] array = new InetAddress[list.size()];
		list.toArray(array);
		return array;
	}
}

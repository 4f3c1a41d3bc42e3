/*
 * Launches the router stub in a separate JVM, on the web and API ports from Config plus this
 * instance's model, password and options. It then blocks until the stub prints READY. After that
 * it speaks a line protocol over the process's pipes: "state" is answered by key=value lines and
 * then END. It works as a JUnit rule through before/after, or through start/close in
 * try-with-resources.
 */
package com.belroria;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the router stand-in (stubs/router) as its own process on the ports of the manifest's
 * meta-data, for one test, and reads its values back.
 */
public class RouterStandIn extends ExternalResource implements AutoCloseable {

	public static final String PASSWORD = "admin-pw";

	/**
	 * Appended after the fixed arguments in before(): first the model and password, then any extra
	 * options.
	 */
	private final List<String> mArgs = new ArrayList<>();
	private Process mProcess;
	private BufferedReader mOut;
	private PrintWriter mIn;

	/** A router of the given model with the admin password PASSWORD and the given extra options. */
	public RouterStandIn(String model, String... options) {
		mArgs.addAll(Arrays.asList("--model", model, "--password", PASSWORD));
		mArgs.addAll(Arrays.asList(options));
	}

	/** Starts it outside a rule; close() stops it. */
	public RouterStandIn start() throws IOException {
		before();
		return this;
	}

	@Override
	public void close() {
		after();
	}

	@Override
	protected void before() throws IOException {
		// Runs the same java binary as the test JVM. It passes jdk.net.hosts.file on (empty if
		// unset) and takes the classpath and keystore from system properties.
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", ""),
				"-cp", System.getProperty("stubs.classes"), "router.RouterStub",
				"--web-port", String.valueOf(Config.getWebPort()), "--api-port", String.valueOf(Config.getApiPort()),
				"--keystore", System.getProperty("router.keystore"), "--storepass", "changeit", "--sites-port", "80"));
		command.addAll(mArgs);
		// stderr goes to the test's output, and stdout is kept for the protocol.
		mProcess = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		mOut = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
		// Autoflush is on, so each println reaches the process at once.
		mIn = new PrintWriter(mProcess.getOutputStream(), true);
		// Blocks until the first line arrives. If the process exits first, readLine gives null,
		// and the message then reads "null".
		String line = mOut.readLine();
		if (!"READY".equals(line)) {
			after();
			throw new IOException("router stand-in did not start: " + line);
		}
	}

	@Override
	protected void after() {
		// Does nothing when the process was never started or is already stopped, so close() may
		// run twice.
		if (mProcess != null) {
			mProcess.destroy();
			try {
				mProcess.waitFor(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mProcess = null;
		}
	}

	/** The values the router holds now. */
	public Map<String, String> state() throws IOException {
		mIn.println("state");
		Map<String, String> state = new LinkedHashMap<>();
		// Every call sends a fresh request and reads until END. A null line means the process
		// closed its output.
		for (String line; !"END".equals(line = mOut.readLine()); ) {
			if (line == null) {
				throw new IOException("router stand-in stopped");
			}
			// Splits at the first '=', so a value may contain '='. A key that repeats keeps its
			// last value.
			int eq = line.indexOf('=');
			state.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return state;
	}

	/**
	 * Re-reads the whole state on each call, and returns null for an absent key.
	 */
	public String get(String key) throws IOException {
		return state().get(key);
	}
}

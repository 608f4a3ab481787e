package com.velverel;

import com.velverel.standin.StandInServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server for a test class and puts its content back afterwards.
 */
public class StandInServerRule extends ExternalResource {
	/**
	 * As a ClassRule this runs once per test class, not once per test.
	 */
	@Override
	protected void before() throws Throwable {
		StandInServer.start();
	}

	@Override
	protected void after() {
		// The server is left running after the class; only its content is restored.
		StandInServer.reset();
	}
}

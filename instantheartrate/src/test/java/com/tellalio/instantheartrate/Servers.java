package com.tellalio.instantheartrate;

import org.junit.rules.ExternalResource;

import standin.BackendServer;

/** The stand-in of the app's servers, running for each test. */
class Servers extends ExternalResource {
	BackendServer backend;

	@Override
	protected void before() throws Exception {
		backend = BackendServer.start();
	}

	@Override
	protected void after() {
		backend.stop();
	}
}

package com.daltelin.main;

// Repeatedly searches for basic devices, pausing between rounds
class SearchRunnable implements Runnable {

	final InterAction owner;

	SearchRunnable(InterAction action) {
		owner = action;
	}

	/**
	 * Never exits: an interrupt is only printed. Each round runs compare before searching, then
	 * waits 5 s.
	 */
	public void run() {
		while (true) {
			if (owner.mControlPoint != null) {
				owner.mControlPoint.search("urn:schemas-upnp-org:device:Basic:1");
			}
			try {
				Thread.sleep(InterAction.TEACHER_SEARCH_WAIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

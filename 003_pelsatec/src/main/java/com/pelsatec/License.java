/*
 * License state whose timeout is an epoch time in seconds; the default 0 is already timed out.
 */
package com.pelsatec;

public class License {
	public long timeout = 0;
	public String type = "";
	public boolean valid = false;

	public boolean isTimedOut() {
		return timeout < System.currentTimeMillis() / 1000L;
	}

	public long getDaysLeft() {
		return (timeout - System.currentTimeMillis() / 1000L) / 86400L;
	}
}

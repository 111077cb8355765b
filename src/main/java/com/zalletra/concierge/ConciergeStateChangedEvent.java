/*
 * Carries one boolean active flag, set in the constructor and read through isActive.
 */
package com.zalletra.concierge;

public class ConciergeStateChangedEvent {
	private boolean active;

	public ConciergeStateChangedEvent(boolean active) { this.active = active; }

	public boolean isActive() { return active; }
}

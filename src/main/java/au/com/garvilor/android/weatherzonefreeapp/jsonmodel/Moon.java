/*
 * Holds the moon phases as a Phase array mapped from JSON.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class Moon {

	private Phase[] phases;

	public Phase[] getPhases() {
		return phases;
	}

	public void setPhases(Phase[] phases) {
		this.phases = phases;
	}
}

/*
 * Stand-in for the particle system plugin's spring; no registry serves the plugin. It joins two
 * particles; PSystem reads its values at every step, so they may be set after it is added.
 */
public class Spring {
	final Particle a, b;
	// a plain spring is an attractive one: it pulls its two ends together
	float strength = 0.05f;
	float restLength = 0;
	float damping = 0.1f;

	Spring(Particle a, Particle b) {
		this.a = a;
		this.b = b;
	}

	/** Pulls the two ends together by strength x (distance - restLength) + damping x the speed at which they part. */
	void apply() {
		float[] d = new float[3];
		float length = 0, parting = 0;
		for (int i = 0; i < 3; i++) {
			d[i] = b.pos[i] - a.pos[i];
			length += d[i] * d[i];
		}
		length = (float) Math.sqrt(length);
		if (length == 0) return;
		for (int i = 0; i < 3; i++) {
			d[i] /= length;
			parting += (b.vel[i] - a.vel[i]) * d[i];
		}
		float f = strength * (length - restLength) + damping * parting;
		for (int i = 0; i < 3; i++) {
			a.force[i] += f * d[i];
			b.force[i] -= f * d[i];
		}
	}
}

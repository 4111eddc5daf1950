/*
 * Stand-in for the particle system plugin; no registry serves it. It moves its particles by their
 * springs, their collisions and gravity, once a frame, and then draws them.
 */
import java.util.ArrayList;

public class PSystem {
	final BApplet applet;
	final ArrayList<Particle> particles = new ArrayList<>();
	final ArrayList<Spring> springs = new ArrayList<>();
	float gravity;

	PSystem(BApplet applet) {
		this.applet = applet;
	}

	/** Gravity accelerates every particle down the z axis. */
	void setGravity(float g) {
		gravity = g;
	}

	void addParticle(Particle p) {
		particles.add(p);
	}

	void addForce(Spring s) {
		springs.add(s);
	}

	/** Reads a Wavefront OBJ file from the sketch's data folder. */
	Surface loadSurface(String file) {
		return new Surface(applet, applet.host.loadStrings(file));
	}

	/** Advances the system one step, then draws each particle. */
	void draw() {
		step();
		for (Particle p : particles) p.draw();
	}

	/** A frame is one unit of time, taken in small steps so that stiff joints stay stable. */
	static final int STEPS_PER_FRAME = 10;

	void step() {
		float dt = 1f / STEPS_PER_FRAME;
		for (int n = 0; n < STEPS_PER_FRAME; n++) {
			for (Particle p : particles) {
				p.force[0] = 0;
				p.force[1] = 0;
				p.force[2] = -gravity;
			}
			for (Spring s : springs) s.apply();
			for (Particle p : particles) {
				for (int i = 0; i < 3; i++) {
					p.vel[i] += p.force[i] * dt;
					p.pos[i] += p.vel[i] * dt;
				}
			}
			collide();
		}
	}

	/**
	 * Colliding particles closer than the sum of their radii are pushed apart until they touch, and
	 * their speed towards each other is taken away.
	 */
	void collide() {
		ArrayList<Particle> colliding = new ArrayList<>();
		for (Particle p : particles) if (p.collides) colliding.add(p);
		for (int m = 0; m < colliding.size(); m++) {
			Particle a = colliding.get(m);
			for (int n = m + 1; n < colliding.size(); n++) {
				Particle b = colliding.get(n);
				float[] d = new float[3];
				float length = 0;
				for (int i = 0; i < 3; i++) {
					d[i] = b.pos[i] - a.pos[i];
					length += d[i] * d[i];
				}
				length = (float) Math.sqrt(length);
				float overlap = a.collisionRadius + b.collisionRadius - length;
				if (overlap <= 0) continue;
				if (length == 0) {
					d[0] = 1;
					length = 1;
				}
				float closing = 0;
				for (int i = 0; i < 3; i++) {
					d[i] /= length;
					closing += (a.vel[i] - b.vel[i]) * d[i];
				}
				for (int i = 0; i < 3; i++) {
					a.pos[i] -= d[i] * overlap / 2;
					b.pos[i] += d[i] * overlap / 2;
					if (closing > 0) {
						a.vel[i] -= d[i] * closing / 2;
						b.vel[i] += d[i] * closing / 2;
					}
				}
			}
		}
	}
}

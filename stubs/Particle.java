/*
 * Stand-in for the particle system plugin's particle; no registry serves the plugin. A point of unit
 * mass with a position and a velocity that PSystem moves, and a collision radius once
 * enableCollision is called.
 */
public class Particle {
	float[] pos = new float[3];
	float[] vel = new float[3];
	float[] force = new float[3];
	boolean collides;
	float collisionRadius;

	void setPos(float x, float y, float z) {
		pos[0] = x;
		pos[1] = y;
		pos[2] = z;
	}

	/** Other colliding particles are kept at least the sum of the two radii away. */
	void enableCollision(float radius) {
		collides = true;
		collisionRadius = radius;
	}

	/** Called by PSystem.draw() after each step; the sketches' particles draw themselves. */
	void draw() {
	}
}
